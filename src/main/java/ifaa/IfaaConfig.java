/*
 * Holds the settings one caller passes around: a Context, the chosen AuthType, identity strings
 * filled in through setters, and an Authenticator built for that type. The constructor needs the
 * Context because it also initializes Logger with it. getAuthenticator builds the Authenticator
 * lazily on its first call, and setAuthType rebuilds it when the type changes. Both go through
 * createAuthenticator, which never returns null. The two static flags are shared by every
 * instance, unlike the per-instance fields.
 */
package ifaa;

import android.content.Context;
import callback.AuthListener;
import authenticator.Authenticator;
import manager.AuthenticatorManager;
import protocol.AuthRequest;
import util.AuthUtils;
import util.Logger;

public class IfaaConfig {

    /**
     * These are class-wide switches, so a change made through any reference is seen everywhere.
     */
    public static Boolean defaultEnabled = true;
    public static boolean sdkEnabled = true;

    private String protocolVersion = "2.0";
    private String sdkVersion = "1.0.0";
    private AuthType authType = AuthType.AUTHTYPE_FINGERPRINT;
    private Authenticator authenticator = null;
    private Context context = null;

    private String appId;
    private String pluginName = "IFAA";
    private String userId;
    private String bizKey;
    private String sessionId = null;
    private String accessToken = null;
    private String signature = null;
    /**
     * available and ready are boxed Booleans: setAvailable(null) stores null and getAvailable
     * hands that null back, and ready, being public, can be written directly.
     */
    private Boolean available = false;
    public Boolean ready = true;

    public IfaaConfig(Context context) {
        this.context = context;

        Logger.init(context);
    }

    /**
     * Asks AuthenticatorManager for the type's int value with the client id from AuthUtils; on a
     * null answer it returns a no-op Authenticator, so getAuthenticator never yields null.
     */
    private Authenticator createAuthenticator(AuthType type) {
        Authenticator authenticator = AuthenticatorManager.createAuthenticator(context, type.getValue(), AuthUtils.getClientId(context));

        // 如果 authenticator 为 null，则会创建一个新的包含空实现方法的 Authenticator 对象
        if (authenticator ==null) {
            // In this fallback, authenticate ignores the listener, so no callback ever arrives;
            // init reports 0 and getInfo returns null.
            return new Authenticator() {
                @Override
                public String getInfo() {
                    return null;
                }

                @Override
                public void authenticate(AuthRequest request, AuthListener listener) {

                }

                @Override
                public int init(Context context) {
                    return 0;
                }

                @Override
                public void cancel() {

                }
            };
        }
        return authenticator;
    }

    // 验证类型
    public enum AuthType {
        /**
         * Each value is one distinct bit: 1, 2, 4, 8 and 16 for the low bits, 0x40000000 for
         * gesture, and Integer.MIN_VALUE, i.e. 0x80000000, for PIN, which makes PIN's value
         * negative.
         */
        AUTHTYPE_FINGERPRINT(1),
        AUTHTYPE_IRIS(2),
        AUTHTYPE_FACE(4),
        AUTHTYPE_HARDWARE_IC(8),
        AUTHTYPE_IN_SCREEN_FINGERPRINT(16),
        AUTHTYPE_PIN(Integer.MIN_VALUE),
        AUTHTYPE_GESTURE(0x40000000);

        private final int value;

        AuthType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }


    public AuthType getAuthType() {
        return authType;
    }

    public Authenticator getAuthenticator() {
        // The first call builds the Authenticator for the current authType, and later calls reuse
        // that same instance.
        if ( authenticator == null ) {
            authenticator = createAuthenticator(authType);
        }
        return authenticator;
    }

    public Context getContext() {
        return context;
    }

    public String getSignature() {
        return signature;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getBizKey() {
        return bizKey;
    }

    public Boolean getAvailable() {
        return available;
    }


    public void setAuthType(AuthType authType) {
        // Passing the same type keeps the existing instance. A new type builds a fresh instance
        // before authType is updated, so if creation throws, the old type stays recorded.
        if (this.authType != authType) {
            authenticator = createAuthenticator(authType);
            this.authType = authType;
        }
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setBizKey(String businessName) {
        this.bizKey = businessName;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
