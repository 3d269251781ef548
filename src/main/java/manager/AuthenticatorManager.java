package manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import authenticator.Authenticator;

/**
 * Sets up the SDK and hands out one cached authenticator per auth type.
 */
public abstract class AuthenticatorManager {
    private static final Map<Integer, Authenticator> authenticators = new HashMap<>();

    public static void init(Context context) {
    }

    public static synchronized Authenticator createAuthenticator(Context context, int authType, String clientId) {
        return authenticators.get(authType);
    }
}
