/*
 * Talks to the backend for the authentication flow. It builds signed request payloads and makes
 * three HTTP calls, which return an id_token, the list of enabled service codes and a per-service
 * key. Each call sends a Bearer Authorization header and parses the response with fastjson. When
 * "success" is true it returns a field from the "data" object; otherwise it throws an Exception.
 * Both payload builders Base64-encode a JSON object of app and device fields and sign that exact
 * Base64 string with the app secret through SignUtil.
 */
package auth;

import android.util.Base64;
import android.util.Log;

import core.ActionType;
import core.ApiUrls;
import core.DoraemonService;
import core.HttpClient;
import core.ServiceCode;
import core.SignUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import lombok.SneakyThrows;
import model.TokenRequest;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-call state; the only field is the log tag.
 */
public class ApiService implements DoraemonService {
    private static final String TAG = "DoraemonServiceImpl";

    /**
     * 构建获取TOKEN的入参
     */
    @Override
    public TokenRequest buildTokenRequest(
        String applicationExternalId,
        String externalUserId,
        String accessToken,
        String codeAppSecret) {
        // buildMobileParams puts externalUserId into both appId and applicationExternalId. Only
        // the Base64 payload and its signature are copied into the TokenRequest; the other keys of
        // the returned object are dropped here.
        JSONObject jsonObject = buildMobileParams(externalUserId, codeAppSecret);
        TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.setUserAccessToken(accessToken);
        tokenRequest.setApplicationExternalId(applicationExternalId);
        tokenRequest.setMobileExtendParamsJson(jsonObject.getString(
            "mobileExtendParamsJson"));
        tokenRequest.setMobileExtendParamsJsonSign(jsonObject.getString(
            "mobileExtendParamsJsonSign"));

        return tokenRequest;
    }

    /**
     * Exchanges the one-key login token for an id_token. Into buildRequestParams, userId becomes
     * applicationExternalId and the payload appId, accessTokenInfo becomes the request's userId,
     * and appSecret is the signing key.
     */
    @Override
    @SneakyThrows
    public  String requestIdToken(String appId, String userId, String accessTokenInfo, String appSecret,
            String accessToken, String authToken) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        String url = ApiUrls.invokeUrl;
        Log.i(TAG, "invoke call url=" + url);
        Map<String, Object> jsonParam = new HashMap<String, Object>();
        // buildRequestParams copies accessToken into the mobile payload for PHONE_VERIFICATION
        // whatever the action; ObtainPhoneNumber adds no phoneNumber.
        jsonParam.put("accessToken", accessToken);
        Map<String, Object> parameters = buildRequestParams(ServiceCode.PHONE_VERIFICATION, ActionType.ObtainPhoneNumber, userId,
            accessTokenInfo, appSecret, jsonParam);
        Map<String, String> headers = new HashMap<>();
        // authToken is the cached backend access token, not the one-key login token; the two
        // tokens travel in different places, header and signed payload.
        headers.put("Authorization", "Bearer " + authToken);

        Log.i(TAG, "invoke param:" + JSON.toJSONString(parameters));
        Log.i(TAG, "invoke header:" + JSON.toJSONString(headers));
        String body = HttpClient.invoke(url, parameters, headers).body().string();
        Log.i(TAG, "invoke responseBody=" + body);
        JSONObject jsonObject = JSON.parseObject(body);
        // getBooleanValue gives false when "success" is missing, so such a body goes to the error
        // branch.
        if (jsonObject.getBooleanValue("success")) {
            JSONObject bodyResult = jsonObject.getJSONObject("data");
            return bodyResult.getString("id_token");
        } else {
            // The arrears code gets a fixed message saying the security authentication service is
            // unavailable, instead of the server text. @SneakyThrows lets these checked Exceptions
            // escape even though they are not in the throws list.
            if ("Operation.Failure.ApiInvoke.ServiceInArrears"
                .equals(jsonObject.getString("code"))) {
                throw new Exception("安全认证服务无法使用");
            } else {
                Log.e(TAG, jsonObject.getString("message"));
                throw new Exception(jsonObject.getString("message"));
            }

        }
    }

    /**
     * 获取应用服务列表
     */
    @Override
    @SneakyThrows
    public JSONArray obtainServiceCodes(String applicationExternalId, String accessToken)
        throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // Returns data.serviceCodesInfo; AuthManager.initServices reads a "serviceCode" string
        // from each element of it.
        String url = ApiUrls.serviceCodeUrl;
        Log.i(TAG, "call url=" + url);
        Map<String, Object> params = new HashMap<>();
        params.put("applicationExternalId", applicationExternalId);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        String body = HttpClient.call(url, params, headers).body().string();
        JSONObject jsonObject = JSON.parseObject(body);
        if (jsonObject.getBooleanValue("success")) {
            JSONObject bodyResult = jsonObject.getJSONObject("data");
            return bodyResult.getJSONArray("serviceCodesInfo");
        } else {
            String errorMessage = jsonObject.getString("message");
            Log.e(TAG, "ObtainAppServiceCode faild message:" + errorMessage);
            throw new Exception("ObtainAppServiceCode faild" + errorMessage);
        }
    }

    /**
     * 获取应用密钥，如生物识别密钥，手机认证密钥
     */
    @Override
    @SneakyThrows
    public String obtainServiceKey(String applicationExternalId, String serviceCode, String accessToken) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // Same request and response handling as obtainServiceCodes, with serviceCode added.
        // AuthManager passes the returned serviceKey to the phone SDK as its auth info.
        String url = ApiUrls.serviceKeyUrl;
        Log.i(TAG, "invoke call url=" + url);
        Map<String, Object> params = new HashMap<>();
        params.put("applicationExternalId", applicationExternalId);
        params.put("serviceCode", serviceCode);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
        String body = HttpClient.call(url, params, headers).body().string();
        JSONObject jsonObject = JSON.parseObject(body);
        if (jsonObject.getBooleanValue("success")) {
            JSONObject bodyResult = jsonObject.getJSONObject("data");
            return bodyResult.getString("serviceKey");
        } else {
            String errorMessage = jsonObject.getString("message");
            Log.e(TAG, "ObtainAppServiceKey faild message:" + errorMessage);
            throw new Exception("ObtainAppServiceKey faild" + errorMessage);
        }
    }

    /**
     * 构建TOKEN请求参数
     */
    public JSONObject buildMobileParams(String applicationExternalId, String codeAppSecret) {
        // Always an empty object, so serverExtendParamsJson below is the plain text {}; unlike in
        // buildRequestParams, it is not Base64-encoded here.
        JSON serverExtendParams = new JSONObject();
        JSONObject mobileExtendParams = new JSONObject();
        mobileExtendParams.put("appId", applicationExternalId);
        mobileExtendParams.put("version", "v1.5.3");
        mobileExtendParams.put("appOS", "Android");
        // The current time makes the payload, and therefore the signature, differ on every call.
        mobileExtendParams.put("timestamp", System.currentTimeMillis());
        // NO_WRAP keeps the Base64 on one line, so the signed string is exactly the string sent.
        // getBytes() uses the platform default charset.
        String mobileExtendParamsJsonBase64 = Base64.encodeToString(mobileExtendParams.toString().getBytes(), Base64.NO_WRAP);
        JSONObject request = new JSONObject();
        request.put("code", "200");
        request.put("serviceCode", "DoraemonInit");
        request.put("action", "DoraemonFectToken");
        request.put("XClientIp", "");
        request.put("applicationExternalId", applicationExternalId);
        request.put("serverExtendParamsJson", serverExtendParams.toJSONString());
        request.put("mobileExtendParamsJson", mobileExtendParamsJsonBase64);
        Log.i(TAG, "mobileExtendParamsJsonBase64:" + mobileExtendParamsJsonBase64);
        // The signature covers the Base64 text exactly as stored under mobileExtendParamsJson, so
        // that value must not be changed after signing.
        String mobileExtendParamsJsonSign = SignUtil.sign(codeAppSecret,
            mobileExtendParamsJsonBase64);
        Log.i(TAG, "mobileExtendParamsJsonSign:" + mobileExtendParamsJsonSign);
        request.put("mobileExtendParamsJsonSign", mobileExtendParamsJsonSign);
        return request;
    }

    /**
     * 构建请求参数
     * @param externalUserId 作为 userId 传入
     * @param codeAppSecret 签名密钥
     * @param jsonParam 业务参数，如 accessToken、phoneNumber、etasSDKString
     */
    public Map<String, Object> buildRequestParams(ServiceCode serviceCode, ActionType action, String applicationExternalId, String externalUserId, String codeAppSecret, Map<String, Object> jsonParam) {
        // The business fields go into mobileExtendParams, which is encoded twice: first as
        // base64EncodedJsonParams inside the envelope, then again with the envelope. For example,
        // PHONE_VERIFICATION with VerifyPhoneNumber puts accessToken and phoneNumber in the mobile
        // part and phoneNumber in the server part. ObtainPhoneNumber puts only accessToken. A
        // service other than PHONE_VERIFICATION or IFAA leaves both objects empty, so each encodes
        // {}.
        JSONObject serverExtendParams = new JSONObject();
        JSONObject mobileExtendParams = new JSONObject();
        JSONObject mobileExtendParamsJson = new JSONObject();

        // serviceCode must be non-null because equals is called on it. action is compared by
        // identity, which holds for enum constants; name() is used on it below.
        if (serviceCode.equals(ServiceCode.PHONE_VERIFICATION)) {
            mobileExtendParams.put("accessToken", jsonParam.get("accessToken"));
            if (action == ActionType.VerifyPhoneNumber) {
                serverExtendParams.put("phoneNumber", jsonParam.get("phoneNumber"));
                mobileExtendParams.put("phoneNumber", jsonParam.get("phoneNumber"));
            }
        }

        if (serviceCode.equals(ServiceCode.IFAA)) {
            mobileExtendParams.put("etasSDKString", jsonParam.get("etasSDKString"));
        }

        mobileExtendParamsJson.put("appId", applicationExternalId);
        mobileExtendParamsJson.put("version", "v1.5.3");
        mobileExtendParamsJson.put("appOS", "Android");
        mobileExtendParamsJson.put("timestamp", System.currentTimeMillis());
        mobileExtendParamsJson.put("base64EncodedJsonParams",
            Base64.encodeToString(mobileExtendParams.toJSONString().getBytes(), Base64.NO_WRAP));
        String mobileExtendParamsJsonBase64 = Base64.encodeToString(mobileExtendParamsJson.toString().getBytes(), Base64.NO_WRAP);
        // Unlike in buildMobileParams, the server part is Base64-encoded here, and it is not
        // signed.
        String serverExtendParamsJsonBase64 = Base64.encodeToString(serverExtendParams.toJSONString().getBytes(), Base64.NO_WRAP);

        Map<String, Object> request = new HashMap<>();
        request.put("code", "200");
        request.put("serviceCode", serviceCode.name());
        request.put("action", action.name());
        request.put("XClientIp", "");
        request.put("applicationExternalId", applicationExternalId);
        request.put("serverExtendParamsJson", serverExtendParamsJsonBase64);
        request.put("mobileExtendParamsJson", mobileExtendParamsJsonBase64);
        // Only the outer mobile Base64 string is signed; serverExtendParamsJson, userId and the
        // other keys go unsigned.
        String mobileExtendParamsJsonSign = SignUtil.sign(codeAppSecret, mobileExtendParamsJsonBase64);
        request.put("mobileExtendParamsJsonSign", mobileExtendParamsJsonSign);
        // userId comes from externalUserId; requestIdToken passes its accessTokenInfo argument
        // into this slot.
        request.put("userId", externalUserId);
        return request;
    }
}
