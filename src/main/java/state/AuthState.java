package state;

import auth.AuthManager;

/**
 * Which services initAuth set up, and leaving the login page.
 */
public class AuthState {
    public static volatile boolean ifaaEnabled;
    public static volatile boolean phoneVerificationEnabled;

    /**
     * Closes the one-tap login page.
     */
    public static void onAuthPageExit() {
        AuthManager manager = AuthManager.getInstance(null);
        if (manager != null) {
            manager.release();
        }
    }
}
