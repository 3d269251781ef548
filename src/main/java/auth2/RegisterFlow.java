/*
 * Runs one IFAA registration round and turns its outcome into an AuthInfo for the current
 * AuthManager instance. A caller builds the flow from a config, stores the server token with
 * setRequestToken, then calls sendRegisterRequest. The authenticator calls back onStatusChanged
 * with progress codes, which toStatus maps for the fingerprint or face screen, and then
 * onAuthResult. The result code picks a fixed error, a computed error, or, on code 100, a JSON
 * response/register document holding the Base64 of the authenticator's data. setPassword
 * separately encrypts a password through the secure store and records the result in the
 * AuthSession singleton.
 */
package auth2;

import app.auth.AuthManager;
import app.auth.AuthSession;
import app.auth.SecureSessionStore;

import android.os.Build;
import android.util.Base64;

import util.AuthUtils;
import util.Logger;

import app.model.Document;
import app.model.Link;
import app.model.Metadata;

import com.valmeza.etas.activity.FaceAuthActivity;
import com.valmeza.etas.activity.FingerPrintAuthActivity;

import ifaa.AuthInfo;
import ifaa.AuthStatus;
import ifaa.ErrorCode;
import ifaa.IfaaConfig;
import ifaa.IfaaConfig.AuthType;

import util.StringUtils;

import callback.AuthListener;

import protocol.AuthRequest;
import protocol.AuthResponse;

import app.exception.CryptoException;

/**
 * Runs the IFAA registration and builds the "response/register" request data.
 */
public class RegisterFlow implements AuthListener {

    /**
     * Config from the constructor, read by every other method for the auth type, screen
     * availability, authenticator and the values copied into the response document.
     */
    private IfaaConfig baseInfo = null;
    /**
     * Token handed to the authenticator by sendRegisterRequest, so it must be stored through
     * setRequestToken before that call.
     */
    private String requestToken;
    private RegisterFlow selfRef=null;

    /**
     * A null config only logs an error and returns, leaving baseInfo null, so every other method
     * needs an instance built from a non-null config.
     */
    public RegisterFlow(IfaaConfig ifaaBaseInfo) {
        // 检测参数合法性
        if (AuthUtils.isNull(ifaaBaseInfo)) {
            Logger.error("传入参数错误, ifaaBaseInfo == null");
            return;
        }

        this.baseInfo = ifaaBaseInfo;
        selfRef=this;
    }

    @Override
    public void onStatusChanged(int status) {
        Logger.info("注册 status : " + status);
        // Unlike AuthFlow, a no-match (103) is passed straight to the screen with no retry count.
        // All five accepted codes go through toStatus, and any other code is only logged.
        switch (status) {
        case 1:
        case 2:
        case 103:
        case 100:
        case 113:
            notifyStatus(toStatus(status));
            break;
        default:
            Logger.error("未知状态码 ： " + status);
        }
    }

    /**
     * Handles the result of the registration.
     * 
     * @param authResponse
     *            the authenticator's response
     */
    @Override
    public void onAuthResult(AuthResponse authResponse) {
        Logger.info("注册 AUTH Result : " + authResponse.getCode());
        // Every result ends the fingerprint or face screen's operation.
        notifyComplete();

        // Codes 103, 102, 129 and 113 send the same fixed AuthInfo values as authentication. Every
        // other code, success included, falls into the final else branch.
        if (authResponse.getCode() == 103) {
            AuthManager.getCurrentInstance().onResult(new AuthInfo(ErrorCode.STATUS_RESULT_AUTH_FAIL, "验证失败"));
        } else if (authResponse.getCode() == 102) {
            // When a fingerprint screen is available, its canceled flag is cleared before the
            // cancel result is reported, so the flag starts false for the next run.
            if (baseInfo.getAvailable()
                    && baseInfo.getAuthType() == AuthType.AUTHTYPE_FINGERPRINT) {
                if (FingerPrintAuthActivity.getCanceled()) {
                    FingerPrintAuthActivity.setCanceled(false);
                }
            }
            AuthManager.getCurrentInstance().onResult(new AuthInfo(ErrorCode.STATUS_RESULT_CANCELED, "认证操作已被取消"));
        } else if (authResponse.getCode() == 129) {
            AuthManager.getCurrentInstance().onResult(new AuthInfo(ErrorCode.STATUS_RESULT_FALLBACK, "认证操作已被取消并跳转到其他操作"));
        } else if (authResponse.getCode() == 113) {
            AuthManager.getCurrentInstance().onResult(new AuthInfo(ErrorCode.STATUS_RESULT_SYSTEM_BLOCK, "连续多次校验失败，验证被暂时锁定"));
        } else {
            ErrorCode errorCode;
            String errorMsg;
            // The error code and message are worked out for every code here, including 100, where
            // they go unused. The Xiaomi case needs a non-null message containing
            // NOT_SUPPORT_ERROR_TYPE and a device brand matching ignoring case.
            if (authResponse.getCode() == 405) {
                Logger.error("错误 ： RESULT_TEE_INVOKE_RETURN_NULL");
                errorCode = ErrorCode.STATUS_RESULT_TEE_ERROR;
                errorMsg = "TEE调用返回空";
            } else if (authResponse.getMessage() != null
                    && authResponse.getMessage().contains(
                            "NOT_SUPPORT_ERROR_TYPE")
                    && "Xiaomi".equalsIgnoreCase(Build.BRAND)) {
                errorCode = ErrorCode.STATUS_RESULT_SYSTEM_ERROR;
                errorMsg = "错误 : 手机系统问题, 请升级系统版本";
            } else {
                errorCode = ErrorCode.STATUS_RESULT_TEE_ERROR;
                errorMsg = "错误 : TEE 认证失败. 错误信息为 " + authResponse.getMessage();
            }

            AuthInfo authInfo = null;
            // Fingerprint, PIN and gesture get the error AuthInfo, while face gets none.
            if (authResponse.getCode() != 100) {
                if (baseInfo.getAuthType() == AuthType.AUTHTYPE_FINGERPRINT
                        || baseInfo.getAuthType() == AuthType.AUTHTYPE_PIN
                        || baseInfo.getAuthType() == AuthType.AUTHTYPE_GESTURE) {
                    authInfo = new AuthInfo(errorCode, errorMsg);
                }
            } else {
                // On success the authenticator's data is logged and then Base64-encoded with
                // Base64.DEFAULT, which wraps lines, before it becomes the metadata summary.
                // Unlike AuthFlow, no field keeps this value.
                String responseTemp = authResponse.getData();
                Logger.info("responseData : " + responseTemp);

                responseTemp = Base64.encodeToString(responseTemp.getBytes(),Base64.DEFAULT);

                // The document is named response/register and takes its version from the SDK
                // version. Its link holds the user id as url, the app id as label and the plugin
                // name as rel.
                Document doc = new Document();
                doc.setName("response/register");
                doc.setVersion(baseInfo.getSdkVersion());
                Link link = new Link();
                link.setUrl(baseInfo.getUserId());
                link.setLabel(baseInfo.getAppId());
                link.setRel(baseInfo.getPluginName());
                doc.setLink(link);

                Metadata metadata = new Metadata();
                metadata.setId(baseInfo.getAuthType().getValue());
                metadata.setAuthor(baseInfo.getAuthenticator().getInfo());
                metadata.setDescription(baseInfo.getBizKey());
                // The app name is looked up with the config's context as given, where AuthFlow
                // passes the application context.
                metadata.setTitle(AuthUtils.getAppName(baseInfo.getContext()) );
                metadata.setSummary(responseTemp);
                doc.setMetadata(metadata);

                // The JSON is logged at debug level and becomes the message of the SUCCESS
                // AuthInfo delivered to AuthManager.
                String ifaaRequestData = doc.toJson();
                Logger.debug("注册响应 ifaaRequestData is : \n" + ifaaRequestData);
                authInfo = new AuthInfo(ErrorCode.SUCCESS, ifaaRequestData);
            }
            if (authInfo != null) {
                AuthManager.getCurrentInstance().onResult(authInfo);
            }
        }
    }

    /** The server's IFAA request (Base64 of a TLV request) the registration answers. */
    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    /**
     * Sends the authenticator a request to register the user.
     **/
    public void sendRegisterRequest() {
        // Differs from AuthFlow.sendAuthRequest only in the request's first argument, 2 instead of
        // 3. Results come back to this object's onStatusChanged and onAuthResult.
        final AuthRequest regReq = new AuthRequest(2, 2);
        regReq.setToken(requestToken);
        baseInfo.getAuthenticator().authenticate(regReq, this);
    }

    /**
     * Reports the completed status to the fingerprint or face activity.
     */
    public void notifyComplete() {
        Logger.info("sendAuthStatusCodeComplete");
        notifyStatus(AuthStatus.RESULT_COMPLETED);
    }

    /** The IFAA status code as the fingerprint and face screens take it. */
    static AuthStatus toStatus(int code) {
        // Codes 1, 2, 103 and 100 map to waiting, inputting, no-match and success. Any other code
        // falls through to system block; for example, toStatus(113) fails all four checks and
        // returns RESULT_SYSTEMBLOCK.
        return code == 1 ? AuthStatus.STATUS_WAITING_FOR_INPUT : code == 2 ? AuthStatus.STATUS_INPUTTING
                : code == 103 ? AuthStatus.STATUS_NO_MATCH : code == 100 ? AuthStatus.RESULT_SUCCESS
                : AuthStatus.RESULT_SYSTEMBLOCK;
    }

    /**
     * Reports a status to the fingerprint or face activity.
     */
    private void notifyStatus(AuthStatus status) {
        // Screens are updated only when the config reports them available, and only for
        // fingerprint and face. This passes true where AuthFlow passes false, and gives
        // FaceAuthActivity this object in the second argument.
        if (baseInfo.getAvailable()) {
                if (baseInfo.getAuthType() == AuthType.AUTHTYPE_FINGERPRINT) {
                    FingerPrintAuthActivity.start(baseInfo, status,
                            true);
                } else if (baseInfo.getAuthType() == AuthType.AUTHTYPE_FACE) {
                    FaceAuthActivity.start(true, this, null, baseInfo, status, null);
                }
        }
    }

    /**
     * Returns true only when the context, auth type, plugin name and biz key are all set, the
     * password has at least one byte, and encryption yields a non-empty result. That result and
     * the auth type value then go into the shared AuthSession. Each failure logs a message and
     * returns false.
     */
    public boolean setPassword(byte[] password, boolean isChange) {    	
        String msg = null;
        if (baseInfo.getContext() == null ||
                baseInfo.getAuthType() == null || StringUtils.isEmpty(baseInfo.getPluginName()) || 
                StringUtils.isEmpty(baseInfo.getBizKey()) || password == null || password.length < 1) {
            msg = "Failed to set password, missing parameters.";
        }
        else {    		    		
            SecureSessionStore sessionStore = new SecureSessionStore(baseInfo.getContext(), baseInfo.getAuthType().getValue(),
                    baseInfo.getPluginName(), baseInfo.getBizKey());    	
            byte[] authInfo = null;
            
    		// isChange selects encryptAndSave; otherwise encryptRecord runs with false. A
    		// CryptoException logs its message and returns false at once, so the check below sees
    		// only results that returned normally.
    		try {
    			if (isChange) {
    				authInfo = sessionStore.encryptAndSave(password);
    			} else {
    				authInfo = sessionStore.encryptRecord(password, false);
    			}
    		} catch (CryptoException e) {
    			msg = "Failed to set password, error: " + e.getMessage();
                Logger.error(msg);
    			return false;
    		}
    		
            // A null or empty result counts as failure, so AuthSession is changed only when
            // encryption produced at least one byte.
            if (authInfo == null || authInfo.length < 1) {
                msg = "Failed to set password, authInfo is null.";
            } else {    		
        	    AuthSession session = AuthSession.getInstance();
                session.setStatus(baseInfo.getAuthType().getValue());
                session.setAuthInfo(authInfo);
                return true;
            }    		
        }
        Logger.error(msg);
        return false;
    }

}
