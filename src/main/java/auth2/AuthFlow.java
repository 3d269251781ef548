/*
 * Runs one IFAA authentication round and turns its outcome into an AuthInfo for the current
 * AuthManager instance. A caller builds the flow from a config, stores the server token with
 * setRequestToken, then calls sendAuthRequest. The authenticator calls back onStatusChanged with
 * progress codes, which are forwarded to the fingerprint or face screen, and then onAuthResult.
 * The result code picks a fixed error, a computed error, or, on code 100, a JSON response/auth
 * document carrying the Base64 of the authenticator's data. retryCount is shared between the two
 * callbacks, and verifyPassword separately checks a password against the secure store and records
 * a match in the AuthSession singleton.
 */
package auth2;

import app.auth.AuthManager;
import app.auth.AuthSession;
import app.auth.SecureSessionStore;

import android.os.Build;
import android.util.Base64;

import common.AuthContext;
import util.AuthUtils;
import common.KpiClient;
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

/**
 * Runs the IFAA authentication and builds the "response/auth" request data.
 */
public class AuthFlow implements AuthListener {

    /**
     * Config from the constructor, read by every other method for the auth type, screen
     * availability, authenticator and the values copied into the response document.
     */
    private IfaaConfig baseInfo = null;
    /**
     * Base64 of the authenticator's data from the last successful result, set only when
     * onAuthResult sees code 100.
     */
    public String lastResponse = null;
    /**
     * Token handed to the authenticator by sendAuthRequest, so it must be stored through
     * setRequestToken before that call.
     */
    private String requestToken;
    private AuthContext session = null;
    private String lastError = null;
    /**
     * Counts the no-match statuses (103) seen by onStatusChanged over this instance's life.
     * onAuthResult reads it for a fingerprint result of 101, and nothing here resets it.
     */
    private int retryCount = 0;
    private KpiClient kpiClient = new KpiClient("kpiBizServer");

    /**
     * A null config only logs an error and returns, leaving baseInfo and session null, so every
     * other method needs an instance built from a non-null config.
     */
    public AuthFlow(IfaaConfig ifaaBaseInfo) {
        // 检测参数合法性
        if (AuthUtils.isNull(ifaaBaseInfo)) {
            Logger.error("传入参数错误, ifaaBaseInfo == null");
            return;
        }

        this.baseInfo = ifaaBaseInfo;
        this.session = new AuthContext(ifaaBaseInfo);
    }

    @Override
    public void onStatusChanged(int status) {
        Logger.info("认证 status : " + status);
        // Codes 1 and 2 map through RegisterFlow.toStatus to waiting and inputting, and 100 maps
        // to success; 113 matches none of toStatus's checks and so ends at system block. Any other
        // code is only logged.
        switch (status) {
        case 1:
        case 2:
            notifyStatus(RegisterFlow.toStatus(status));
            break;
        case 100:
        case 113:
            notifyStatus(RegisterFlow.toStatus(status));
            break;
        // A no-match is counted in retryCount before the screen is told, which lets a later 101
        // result tell early failures from repeated ones.
        case 103:
            retryCount++;
            notifyStatus(AuthStatus.STATUS_NO_MATCH);
            break;
        default:
            Logger.error("未知状态码 ： " + status);
        }
    }

    /**
     * Handles the result of the authentication.
     * 
     * @param authResponse
     *            the authenticator's response
     */
    @Override
    public void onAuthResult(AuthResponse authResponse) {
        Logger.info("认证 AUTH Result : " + authResponse.getCode());
        // Every result ends the fingerprint or face screen's operation.
        notifyComplete();

        // Codes 103, 102, 129 and 113 each send a fixed AuthInfo. Every other code, success
        // included, falls into the final else branch.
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
            // Code 100 is the only success. Any other code here is logged before an AuthInfo is
            // chosen. The face type gets no AuthInfo, so for face the block below is skipped.
            if (authResponse.getCode() != 100) {
                Logger.error(errorMsg);

                if (baseInfo.getAuthType() == AuthType.AUTHTYPE_FINGERPRINT) {
                    // Example: after two no-match statuses, a result of 101 finds retryCount at 2,
                    // below 3, so the multi-fingerprint code is sent. After a third no-match,
                    // retryCount is 3 and the computed TEE error is sent instead.
                    if (authResponse.getCode() == 101
                            && retryCount < 3) {
                        authInfo = new AuthInfo(ErrorCode.CLIENT_ERROR_MULTI_FP_NOT_SUPPORT, lastError);
                    } else {
                        authInfo = new AuthInfo(errorCode, errorMsg);
                    }
                } else if (baseInfo.getAuthType() == AuthType.AUTHTYPE_PIN
                        || baseInfo.getAuthType() == AuthType.AUTHTYPE_GESTURE) {
                    authInfo = new AuthInfo(errorCode, errorMsg);
                }
            } else {
                // The document is named response/auth and takes its version from the SDK version.
                // Its link holds the user id as url, the app id as label and the plugin name as
                // rel.
                Document doc = new Document();
                doc.setName("response/auth");
                doc.setVersion(baseInfo.getSdkVersion());
                Link link = new Link();
                link.setUrl(baseInfo.getUserId());
                link.setLabel(baseInfo.getAppId());
                link.setRel(baseInfo.getPluginName());
                doc.setLink(link);

                Metadata metadata = new Metadata();
                String response = authResponse.getData();
                Logger.info("responseData = " + response);
                // Base64.DEFAULT wraps its output into lines, so the encoded text can contain
                // newlines. The same string is kept in lastResponse and becomes the metadata
                // summary.
                lastResponse = Base64.encodeToString(response.getBytes(), Base64.DEFAULT);
                metadata.setDescription(baseInfo.getBizKey());
                metadata.setTitle(AuthUtils.getAppName(baseInfo.getContext()
                        .getApplicationContext()));
                metadata.setId(baseInfo.getAuthType().getValue());
                metadata.setAuthor(baseInfo.getAuthenticator().getInfo());
                metadata.setSummary(lastResponse);
                metadata.setId(baseInfo.getAuthType().getValue());

                doc.setMetadata(metadata);
                // This JSON becomes the message of the SUCCESS AuthInfo delivered to AuthManager.
                String ifaaRequestData = doc.toJson();
                Logger.info("认证响应 ifaaRequestData is : \n" + ifaaRequestData);

                authInfo = new AuthInfo(ErrorCode.SUCCESS, ifaaRequestData);
            }
            if (authInfo != null) {
                AuthManager.getCurrentInstance().onResult(authInfo);
            }
        }
    }

    /** The server's IFAA request (Base64 of a TLV request) the authentication answers. */
    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    /**
     * Sends the authenticator a request to authenticate the user.
     **/
    public void sendAuthRequest() {
        // The listener passed is this object, so the authenticator's progress and result come back
        // to onStatusChanged and onAuthResult. The token sent is whatever setRequestToken last
        // stored.
        final AuthRequest authReq = new AuthRequest(3, 2);
        authReq.setToken(requestToken);
        baseInfo.getAuthenticator().authenticate(authReq, this);
    }

    /**
     * Reports the completed status to the fingerprint or face activity.
     */
    public void notifyComplete() {
        Logger.info("sendAuthStatusCodeComplete");
        notifyStatus(AuthStatus.RESULT_COMPLETED);
    }

    /**
     * Reports a status to the fingerprint or face activity.
     */
    private void notifyStatus(AuthStatus status) {
        // Screens are updated only when the config reports them available, and only for
        // fingerprint and face, so PIN and gesture see no status. This passes false where
        // RegisterFlow passes true, and gives FaceAuthActivity this object in the third argument
        // where RegisterFlow uses the second.
        if (baseInfo.getAvailable()) {
                if (baseInfo.getAuthType() == AuthType.AUTHTYPE_FINGERPRINT) {
                    FingerPrintAuthActivity.start(baseInfo, status,
                            false);
                } else if (baseInfo.getAuthType() == AuthType.AUTHTYPE_FACE) {
                    FaceAuthActivity.start(false, null, this, baseInfo, status, null);
                }
        }
    }

    /**
     * Returns true only when the context, auth type, plugin name and biz key are all set, the
     * password has at least one byte, and the store matches it to a non-empty record. That record
     * and the auth type value then go into the shared AuthSession. Each failure logs its own
     * message and returns false.
     */
    public boolean verifyPassword(byte[] password) {
        String msg = null;
        if (baseInfo.getContext() == null ||
                baseInfo.getAuthType() == null || StringUtils.isEmpty(baseInfo.getPluginName()) || 
                StringUtils.isEmpty(baseInfo.getBizKey()) || password == null || password.length < 1) {
            msg = "Failed to verify password, missing parameters.";
        } else {
            // The store is built from the context, auth type value, plugin name and biz key, the
            // same four values RegisterFlow.setPassword passes when it builds its store.
            SecureSessionStore sessionStore = new SecureSessionStore(
                    baseInfo.getContext(), baseInfo.getAuthType().getValue(), baseInfo.getPluginName(), baseInfo.getBizKey());
            byte[] authInfo = sessionStore.matchRecord(password);
            if (authInfo == null || authInfo.length < 1) {
                msg = "Failed to verify password.";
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
