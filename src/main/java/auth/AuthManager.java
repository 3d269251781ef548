/*
 * Coordinates the authentication SDK for the whole process. It holds the app credentials, a cached
 * backend access token and the phone login and verification services, and routes calls between
 * them and ApiService. initAuth must run first: it stores appId, appSecret and the TokenClient,
 * fetches the access token through that client, then asks the backend which services are enabled
 * and sets each one up. fetchIdToken later reads the cached token, and PhoneAuthService reaches
 * this object through getInstance(null), which works only once an instance exists.
 */
package auth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import callback.AuthCallback;
import callback.TokenClient;
import core.DoraemonService;
import core.PhoneNumberAuthService;
import core.PhoneVerifyService;
import util.StringUtils;
import ifaa.IfaaManager;
import com.alibaba.fastjson.JSONArray;
import model.TokenInfo;
import model.TokenRequest;
import model.TokenResult;
import page.AuthPageBase;
import state.AuthState;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public class AuthManager {
    private static final String TAG = "DoraemonManagerServiceImpl";

    private String appId;
    private String appSecret;
    private TokenClient tokenClient;
    private Context context;

    // accessToken 缓存时长（毫秒）
    public static long tokenExpireMillis = 30 * 60 * 1000;

    private TokenInfo tokenInfo;
    /**
     * Holds the time the token was fetched, not when it expires; the cache lasts until this plus
     * tokenExpireMillis.
     */
    private Long tokenExpireTime;

    private PhoneNumberAuthService phoneAuthService;
    private PhoneVerifyService phoneVerifyService;
    private DoraemonService apiService;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile AuthManager instance;

    /**
     * The services built here keep this constructor's context, even after initAuth replaces the
     * field.
     */
    private AuthManager(Context context) {
        this.context = context;
        this.apiService = new ApiService();
        this.phoneAuthService = new PhoneAuthService(context);
        this.phoneVerifyService = new PreVerifyService(context);
    }

    /**
     * 获取accessToken，缓存未过期时直接返回
     *
     * @throws Exception 获取失败或返回结果无效时抛出
     */
    private void requestAccessToken(String accessToken) throws Exception {
        // A cache hit needs every token field and the fetch time to be set. With a non-null
        // accessToken it must also match the stored user token; with null, any cached token is
        // reused. Example: a token fetched at time t is reused until t + 1,800,000 ms.
        if (tokenInfo != null
                && tokenInfo.getExpiresIn() != null
                && tokenInfo.getAccessToken() != null
                && tokenInfo.getExpiresIn() != null
                && tokenExpireTime != null) {
            if (accessToken != null) {
                if (accessToken.equals(tokenInfo.getUserAccessToken())
                    && System.currentTimeMillis() < tokenExpireTime + tokenExpireMillis) {
                    return;
                }
            } else if (System.currentTimeMillis() < tokenExpireTime + tokenExpireMillis) {
                return;
            }
        }

        // appId fills both the application id and the external user id. accessToken is null in
        // every call made from this class.
        TokenRequest tokenRequest = apiService.buildTokenRequest(
            appId,
            appId, 
            accessToken, 
            appSecret);
        // The caller-supplied TokenClient does the actual fetch; this field is null until initAuth
        // sets it.
        TokenResult callbackResult = tokenClient.fetchAccessToken(tokenRequest);
        if (callbackResult == null) {
            Log.e(TAG, "getAccessTokenInfo: callbackResult is null.");
            throw new Exception("getAccessTokenInfo: callbackResult is null.");
        }
        if (!callbackResult.isSuccess()) {
            Log.e(TAG, "getAccessTokenInfo: err=" + callbackResult.getErrorMessage());
            throw new Exception("getAccessTokenInfo: err=" + callbackResult.getErrorMessage());
        }
        if (callbackResult.getAccessTokenInfo() == null) {
            Log.e(TAG, "getAccessTokenInfo: accessTokenInfo is null.");
            throw new Exception("getAccessTokenInfo: accessTokenInfo is null.");
        }
        if (StringUtils.isEmpty(callbackResult.getAccessTokenInfo().getAccessToken())) {
            Log.e(TAG, "getAccessTokenInfo: access_token is null.");
            throw new Exception("getAccessTokenInfo: access_token is null.");
        }
        if (callbackResult.getAccessTokenInfo().getExpiresIn() == null) {
            Log.e(TAG, "getAccessTokenInfo:The expires_in is null.");
            throw new Exception("getAccessTokenInfo: expires_in is null.");
        }
        // expires_in is in seconds. 1200 gives 1,200,000 ms, which is less than 1,800,000, so it
        // is rejected; 1800 or more passes, so the server token outlives the whole cache window.
        if (callbackResult.getAccessTokenInfo().getExpiresIn() * 1000 < tokenExpireMillis) {
            Log.e(TAG, "getAccessTokenInfo:The expires_in period is too short.");
            throw new Exception("getAccessTokenInfo: The expires_in period is too short.");
        }

        // State changes only after every check passes, so a failed refresh keeps the previous
        // token.
        tokenInfo = callbackResult.getAccessTokenInfo();
        tokenExpireTime = System.currentTimeMillis();
    }

    /**
     * 获取认证管理器实例，首次调用时context为null则返回null
     */
    public static AuthManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    // A null context matters only on the first call; after that every caller,
                    // including PhoneAuthService passing null, gets the existing instance.
                    if (context == null) {
                        return null;
                    }
                    instance = new AuthManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 检验手机认证环境
     */
    public void checkPhoneEnv(int authType, final AuthCallback callback) {
        // Synchronous exceptions go to the same callback that receives the SDK's asynchronous
        // result, so callers handle both in one place.
        try {
            phoneAuthService.checkEnvironment(authType , callback);
            Log.e(TAG, "Call PhoneNumberLogin success");
        } catch (Exception e) {
            Log.e(TAG, "PhoneNumberLogin faild", e);
            callback.onFailure(e);
        }
    }

    /**
     * 初始化：获取accessToken并初始化应用已开通的服务
     * @throws Exception 获取accessToken或初始化服务失败时抛出
     */
    public void initAuth(Context context, String appId, String appSecret, TokenClient tokenClient) throws Exception {
        this.context = context;
        this.appSecret = appSecret;
        this.appId = appId;
        this.tokenClient = tokenClient;
        // The fields are set before this call because requestAccessToken reads appId, appSecret
        // and tokenClient; initServices then needs the token it stores.
        requestAccessToken(null);
        initServices(appId);
    }

    public void initServices(String appId) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // Unrecognised service codes are skipped. Each AuthState flag is set only after its setup
        // returns without throwing.
        JSONArray serviceCodes = apiService.obtainServiceCodes(appId, tokenInfo.getAccessToken());
        for (int i = 0; i < serviceCodes.size(); i++) {
            String serviceCode = serviceCodes.getJSONObject(i).getString("serviceCode");
            if (serviceCode.equals("IFAA")) {
                Log.i(TAG, "初始化生物识别");
                IfaaManager.init(context);
                AuthState.ifaaEnabled = true;
            } else if (serviceCode.equals("PHONE_VERIFICATION")) {
                Log.i(TAG, "初始化手机认证");
                initPhoneVerification(appId);
                AuthState.phoneVerificationEnabled = true;
            }
        }
    }

    public void initPhoneVerification(String appId) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // The same key configures both the login helper and the verification service.
        String authInfo = apiService.obtainServiceKey(appId, "PHONE_VERIFICATION", tokenInfo.getAccessToken());
        phoneAuthService.setAuthInfo(authInfo);
        phoneVerifyService.verifyPhone(authInfo);
        Log.i(TAG, "获取手机认证密钥成功");
    }

    /**
     * 用户登录获取用户标识
     * @param accessToken 一键登录返回的token
     * @return id_token
     */
    public String fetchIdToken(String appId,String accessToken) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // Uses the cached token without refreshing it, so tokenInfo must already be set.
        // accessTokenInfo is passed as null, and appId fills both the app id and user id slots.
        return apiService.requestIdToken(appId, appId, null, appSecret, accessToken, tokenInfo.getAccessToken());
    }

    /**
     * 启动手机认证
     * @param appId 应用ID
     * @param callback 认证结果回调
     * @param callbackListener 自定义授权页
     */
    public void startPhoneLogin(final Activity activity, final String appId , final AuthCallback callback, AuthPageBase callbackListener) {
        try {
            // Refreshes the backend token first, so fetchIdToken, called later from the login
            // success callback, finds a cached token.
            requestAccessToken(null);
            phoneAuthService.startLogin(activity, appId, callback, callbackListener);
            Log.e(TAG, "Call PhoneNumberLogin success");
        } catch (Exception e) {
            Log.e(TAG, "PhoneNumberLogin faild", e);
            callback.onFailure(e);
        }
    }

    /**
     * Only closes the login page; the singleton and the cached token are kept.
     */
    public void release(){
        if (phoneAuthService != null) {
            phoneAuthService.quitLoginPage();
        }
    }
}
