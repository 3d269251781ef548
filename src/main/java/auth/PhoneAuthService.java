/*
 * Wraps the PhoneNumberAuthHelper one-key login SDK. It installs the app's auth key, runs
 * environment checks and drives the login page. startLogin sets a result listener, shows the
 * configured authorization page and asks for a login token with a 5 second timeout. On success, a
 * background task swaps that token for an id_token through AuthManager and passes it to the
 * caller. checkEnvironment and startLogin each install their own listener on the same helper.
 */
package auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import callback.AuthCallback;
import core.PhoneNumberAuthService;
import core.TaskExecutor;
import page.AuthPageBase;

public class PhoneAuthService implements PhoneNumberAuthService {

    public static final String TAG = "PhoneNumberAuthServiceImpl";

    private Context context;

    //一键登录SDK入口类
    private PhoneNumberAuthHelper authHelper;


    public PhoneAuthService(Context context) {
        this.context = context;
        // The helper is obtained once here and reused by every method.
        this.authHelper = PhoneNumberAuthHelper.getInstance(context , null);
    }

    private void hideLoading() {
        Log.i(TAG, "mPhoneNumberAuthHelper hideLoginLoading");
        authHelper.hideLoginLoading();
    }
    

    @Override
    public void setAuthInfo(String authInfo) {
        /**
         * SDK鉴权
         */
        authHelper.setAuthSDKInfo(authInfo);
    }

    @Override
    public void startLogin(Activity activity, final String connectionKey,final AuthCallback listener, AuthPageBase authPageBase) {
        //开启一个新的线程，10秒后关闭登录loading
        HandlerThread handlerThread = new HandlerThread("doraemon-thread");
        // Each login starts its own thread. quitSafely, run after the delayed task, ends the
        // looper, so every call creates one thread and then releases it.
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.postDelayed(() -> {
            hideLoading();
            handlerThread.quitSafely();
        }, 10000);

        //设置sdk 鉴权监听
        authHelper.setAuthListener(new TokenResultListener() {
            @Override
            public void onTokenFailed(String returnObj) {
                Log.i(TAG, "onTokenFailed:" + returnObj);
                authHelper.hideLoginLoading();
                TokenRet tokenRet = TokenRet.fromJson(returnObj);
                // 700000 is treated as the user cancelling, as the log text says; any other code
                // passes on the SDK's message.
                if ("700000".equals(tokenRet.getCode())) {
                    Log.e(TAG, "用户取消本机号码一键登录" + tokenRet.getCode() + ":" + tokenRet.getMsg());
                    listener.onFailure(new Exception("用户取消本机号码一键登录"));
                }else {
                    Log.e(TAG, "一键登录失败" + tokenRet.getCode() + ":" + tokenRet.getMsg());
                    listener.onFailure(new Exception(tokenRet.getMsg()));
                }
            }

            @Override
            public void onTokenSuccess(String result) {
                TokenRet tokenRet = TokenRet.fromJson(result);
                Log.i(TAG, "Phone auth token success:" + tokenRet.getCode());
                //当一键登录成功时
                if ("600000".equals(tokenRet.getCode())) {
                    Log.i(TAG, "获取token成功");
                    // 在后台任务中用一键登录token换取用户id_token
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 一键登录返回的token
                                String accessToken = tokenRet.getToken();
                                AuthManager manager = AuthManager.getInstance(null);
                                // connectionKey is the appId passed to startLogin.
                                String idToken = manager.fetchIdToken(connectionKey , accessToken);
                                //登录成功后隐藏登录loading
                                authHelper.hideLoginLoading();
                                listener.onSuccess(idToken);
                            } catch (Exception e) {
                                Log.e(TAG, "ciam login error:", e);
                                authHelper.hideLoginLoading();
                                listener.onFailure(e);
                            }
                        }
                    });
                } else {
                    // Other success codes only hide the loading indicator and never call the
                    // listener.
                    authHelper.hideLoginLoading();
                }
            }
        });

        //检测数据连接并且赋权
        authHelper.checkEnvAvailable(2);

        // 添加自定义授权页信息
        authPageBase.configureAuthPage(authHelper);
        //拉起授权页调用该行代码
        authHelper.userControlAuthPageCancel();
        // Requests the token with a 5000 ms timeout. The result arrives in the listener set above,
        // which is why that listener is installed first.
        authHelper.getLoginToken(context, 5000);
    }

    @Override
    public void quitLoginPage() {
        //退出授权页调用该行代码
        if (authHelper != null) {
            authHelper.quitLoginPage();
        }
    }

    @Override
    public void checkEnvironment(int authType, final AuthCallback callback) {
        // Reports only the SDK message text, for both outcomes, to the given callback.
        authHelper.setAuthListener(new TokenResultListener() {
            @Override
            public void onTokenFailed(String result) {
                Log.i(TAG, "Phone auth token failed:" + result);
                TokenRet tokenRet = TokenRet.fromJson(result);
                callback.onFailure(new Exception(tokenRet.getMsg()));
            }

            @Override
            public void onTokenSuccess(String result) {
                Log.i(TAG, "Phone auth token success:" + result);
                TokenRet tokenRet = TokenRet.fromJson(result);
                callback.onSuccess(tokenRet.getMsg());
            }
        });
        // authType goes to the SDK unchanged, whereas startLogin always uses 2.
        authHelper.checkEnvAvailable(authType);
    }
}
