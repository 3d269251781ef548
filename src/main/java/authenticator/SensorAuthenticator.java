package authenticator;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import app.auth.AuthSession;
import callback.AuthListener;
import protocol.AuthRequest;
import protocol.AuthResponse;

/**
 * An authenticator whose sensor verifies the user (fingerprint, face): one check runs at a time,
 * a match hands the request to the secure side, cancel() ends the running check with 102.
 * Statuses: 1 waiting, 103 no match, 100 matched, 113 locked.
 */
public abstract class SensorAuthenticator extends SessionAuthenticator {
    private CancellationSignal signal;
    private AuthListener listener;

    public SensorAuthenticator(int type, String clientId) {
        super(type, clientId);
    }

    /** Starts a check: the signal the sensor takes, now the running one. */
    protected synchronized CancellationSignal begin(AuthListener listener) {
        signal = new CancellationSignal();
        this.listener = listener;
        listener.onStatusChanged(1);
        return signal;
    }

    /** The sensor matched the user. */
    protected void matched(CancellationSignal current, AuthRequest request, AuthListener listener) {
        if (!finish(current)) {
            return;
        }
        listener.onStatusChanged(100);
        AuthSession.getInstance().setStatus(type);
        AuthSession.getInstance().setAuthInfo(new byte[0]);
        send(request, listener);
    }

    /**
     * The sensor ended the check with an error (FingerprintManager's error codes are
     * BiometricPrompt's): 113 locked, 102 cancelled, 129 the user's own cancel, else 101.
     */
    protected void ended(CancellationSignal current, AuthListener listener, int error, CharSequence message) {
        if (!finish(current)) {
            return;
        }
        int code = 101;
        if (error == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT || error == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT) {
            listener.onStatusChanged(113);
            code = 113;
        } else if (error == BiometricPrompt.BIOMETRIC_ERROR_CANCELED) {
            code = 102;
        } else if (error == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
            code = 129;
        }
        listener.onAuthResult(new AuthResponse(code, String.valueOf(message), null));
    }

    // True when the check is still the running one; it ends here.
    private synchronized boolean finish(CancellationSignal current) {
        if (signal != current) {
            return false;
        }
        signal = null;
        return true;
    }

    @Override
    public void cancel() {
        CancellationSignal current = signal;
        if (current == null || !finish(current)) {
            return;
        }
        current.cancel();
        listener.onAuthResult(new AuthResponse(102, "cancelled", null));
    }
}
