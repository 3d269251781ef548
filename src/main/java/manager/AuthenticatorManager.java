/*
 * init stores the application context in ContextHolder and creates the device's EC signing key
 * pair and AES encryption key when they are missing. createAuthenticator maps an auth type to
 * SessionAuthenticator, FingerprintAuthenticator or FaceAuthenticator. It caches the authenticator
 * by type and calls init on it on every call.
 */
package manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.auth.ContextHolder;
import app.auth.DeviceCrypto;
import app.auth.KeyStoreUtils;
import authenticator.Authenticator;
import authenticator.FaceAuthenticator;
import authenticator.FingerprintAuthenticator;
import authenticator.SessionAuthenticator;
import ifaa.IfaaConfig.AuthType;
import util.Logger;

/**
 * Sets up the SDK (context and device keys) and hands out one cached authenticator per auth type,
 * so a later call reaches the running one; null for a type with no authenticator.
 */
public abstract class AuthenticatorManager {
    /**
     * Keyed by auth type value. It is accessed only inside the synchronized createAuthenticator,
     * and entries are never removed.
     */
    private static final Map<Integer, Authenticator> authenticators = new HashMap<Integer, Authenticator>();

    public static void init(Context context) {
        ContextHolder.getInstance().setContext(context.getApplicationContext());
        try {
            // Each key is checked on its own, so a missing key is generated without replacing the
            // other one.
            if (!KeyStoreUtils.containsKey(DeviceCrypto.SIGN_KEY)) {
                KeyStoreUtils.generateEcKeyPair(DeviceCrypto.SIGN_KEY);
            }
            if (!KeyStoreUtils.containsKey(DeviceCrypto.CRYPT_KEY)) {
                KeyStoreUtils.generateAesKey(DeviceCrypto.CRYPT_KEY);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * clientId is used only when a type's authenticator is first made. Later calls return the
     * cached one with its first clientId, whatever clientId they pass.
     */
    public static synchronized Authenticator createAuthenticator(Context context, int authType, String clientId) {
        Authenticator authenticator = authenticators.get(authType);
        if (authenticator == null) {
            // PIN and gesture share one class but are cached under separate type keys.
            if (authType == AuthType.AUTHTYPE_PIN.getValue() || authType == AuthType.AUTHTYPE_GESTURE.getValue()) {
                authenticator = new SessionAuthenticator(authType, clientId);
            } else if (authType == AuthType.AUTHTYPE_FINGERPRINT.getValue()) {
                authenticator = new FingerprintAuthenticator(authType, clientId);
            } else if (authType == AuthType.AUTHTYPE_FACE.getValue()) {
                authenticator = new FaceAuthenticator(authType, clientId);
            } else {
                // An unknown type is not cached, so every such call returns null.
                return null;
            }
            authenticators.put(authType, authenticator);
        }
        // Runs on every call, for a new authenticator or a cached one.
        authenticator.init(context);
        return authenticator;
    }
}
