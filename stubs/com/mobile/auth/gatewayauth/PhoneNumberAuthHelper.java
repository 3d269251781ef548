/*
 * Stand-in for the carrier one-tap phone-number login SDK (com.mobile.auth.gatewayauth), a sign-in
 * service no registry here serves. Only the members the app calls, plus click() for a run to play
 * the user. The login page is not drawn: the helper answers the listeners with the SDK's result
 * codes (600024 environment ready, 600000 with a one-tap token, 700000 when the user leaves).
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.UUID;

public class PhoneNumberAuthHelper {
    private static final String VENDOR = "stand-in";
    private static PhoneNumberAuthHelper instance;

    private final Reporter reporter = new Reporter();
    private TokenResultListener authListener;
    private AuthUIControlClickListener clickListener;
    private String authSDKInfo;
    /** The open login page's context; null while no page is open. */
    private Context page;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        if (listener != null) {
            instance.authListener = listener;
        }
        return instance;
    }

    public void setAuthSDKInfo(String authInfo) {
        authSDKInfo = authInfo;
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        clickListener = listener;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void checkEnvAvailable(int type) {
        if (authSDKInfo == null) {
            answer("600017", "鉴权信息未设置", null);
        } else {
            answer("600024", "终端支持认证", null);
        }
    }

    public void accelerateVerify(int timeout, PreLoginResultListener listener) {
        if (authSDKInfo == null) {
            listener.onTokenFailed(VENDOR, "鉴权信息未设置");
        } else {
            listener.onTokenSuccess(VENDOR);
        }
    }

    /** Opens the login page; it waits for the user (see click). */
    public void getLoginToken(Context context, int timeout) {
        if (authSDKInfo == null) {
            answer("600017", "鉴权信息未设置", null);
        } else {
            page = context;
        }
    }

    /** Closes the page; a page closed before the login gives 700000. */
    public void quitLoginPage() {
        if (page != null) {
            page = null;
            answer("700000", "用户取消登录", null);
        }
    }

    /**
     * Plays the user on the open page: the click goes to the app's click listener, and the login
     * button (700002) gives the one-tap token.
     */
    public void click(String code, String jsonObj) {
        if (page == null) {
            throw new IllegalStateException("no login page open");
        }
        if (clickListener != null) {
            clickListener.onClick(code, page, jsonObj);
        }
        if ("700002".equals(code) && page != null) {
            page = null;
            answer("600000", "获取token成功", UUID.randomUUID().toString());
        }
    }

    private void answer(String code, String msg, String token) {
        String json = new TokenRet(code, msg, token).toJsonString();
        if (authListener == null) {
            return;
        }
        if ("600000".equals(code) || "600024".equals(code)) {
            authListener.onTokenSuccess(json);
        } else {
            authListener.onTokenFailed(json);
        }
    }

    // The page is not drawn and closes only through quitLoginPage, so the calls below change nothing.
    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void keepAuthPageLandscapeFullSreen(boolean keep) {
    }

    public void userControlAuthPageCancel() {
    }

    public void hideLoginLoading() {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removePrivacyAuthRegisterViewConfig() {
    }

    public void removePrivacyRegisterXmlConfig() {
    }
}
