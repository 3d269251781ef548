package callback;

import protocol.AuthResponse;

/**
 * Hears an authenticator: its statuses while the user is verified, then the result.
 */
public interface AuthListener {

    void onStatusChanged(int status);

    void onAuthResult(AuthResponse response);
}
