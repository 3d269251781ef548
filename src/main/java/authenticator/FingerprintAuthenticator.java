/*
 * Runs a FingerprintManager check without a crypto object and feeds its callbacks into
 * SensorAuthenticator. A success goes to matched and an error to ended; a rejected finger and help
 * messages post statuses 103 and 2 and leave the check running.
 */
package authenticator;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import callback.AuthListener;
import protocol.AuthRequest;
import protocol.AuthResponse;

/**
 * The fingerprint authenticator: FingerprintManager verifies the user, then the request goes to
 * the secure side. Statuses: 1 waiting, 2 inputting, 103 no match, 100 matched, 113 locked.
 */
public class FingerprintAuthenticator extends SensorAuthenticator {

    public FingerprintAuthenticator(int type, String clientId) {
        super(type, clientId);
    }

    @Override
    public synchronized void authenticate(final AuthRequest request, final AuthListener listener) {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        // Without the system service the listener gets result 101 at once and no check begins, so
        // no signal is set.
        if (manager == null) {
            listener.onAuthResult(new AuthResponse(101, "no fingerprint sensor", null));
            return;
        }
        final CancellationSignal current = begin(listener);
        // current is captured so that finish() drops late callbacks from a check that cancel() or
        // a newer begin() has replaced.
        manager.authenticate(null, current, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                matched(current, request, listener);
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
                ended(current, listener, errorCode, errString);
            }
        }, null);
    }
}
