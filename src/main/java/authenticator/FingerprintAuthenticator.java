package authenticator;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import app.auth.AuthSession;
import callback.AuthListener;
import protocol.AuthRequest;
import protocol.AuthResponse;

/**
 * The fingerprint authenticator: FingerprintManager verifies the user, then the request goes to
 * the secure side. Statuses: 1 waiting, 2 inputting, 103 no match, 100 matched, 113 locked.
 */
public class FingerprintAuthenticator extends SessionAuthenticator {
    private CancellationSignal signal;
    private AuthListener listener;

    public FingerprintAuthenticator(int type, String clientId) {
        super(type, clientId);
    }

    @Override
    public synchronized void authenticate(final AuthRequest request, final AuthListener listener) {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        if (manager == null) {
            listener.onAuthResult(new AuthResponse(101, "no fingerprint sensor", null));
            return;
        }
        final CancellationSignal current = new CancellationSignal();
        signal = current;
        this.listener = listener;
        listener.onStatusChanged(1);
        manager.authenticate(null, current, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (!finish(current)) {
                    return;
                }
                listener.onStatusChanged(100);
                AuthSession.getInstance().setStatus(type);
                AuthSession.getInstance().setAuthInfo(new byte[0]);
                send(request, listener);
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onStatusChanged(103);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                listener.onStatusChanged(2);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (!finish(current)) {
                    return;
                }
                int code = 101;
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                    listener.onStatusChanged(113);
                    code = 113;
                } else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    code = 102;
                } else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
                    code = 129;
                }
                listener.onAuthResult(new AuthResponse(code, String.valueOf(errString), null));
            }
        }, null);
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
