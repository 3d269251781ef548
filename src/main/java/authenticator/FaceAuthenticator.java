/*
 * Builds a BiometricPrompt titled with the app's name and routes its callbacks into
 * SensorAuthenticator. A success goes to matched, an error or the negative button goes to ended,
 * and a rejected face only posts status 103. begin runs before the prompt is shown, so the running
 * signal is set before any callback can arrive.
 */
package authenticator;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

import callback.AuthListener;
import protocol.AuthRequest;
import util.AuthUtils;

/**
 * The face authenticator: BiometricPrompt verifies the user, then the request goes to the secure
 * side. Its negative button is the user's own cancel (129).
 */
public class FaceAuthenticator extends SensorAuthenticator {

    public FaceAuthenticator(int type, String clientId) {
        super(type, clientId);
    }

    @Override
    public synchronized void authenticate(final AuthRequest request, final AuthListener listener) {
        // The button and the callbacks run through the context's main executor; context is the
        // application context that init sets, so init must run first.
        Executor executor = context.getMainExecutor();
        final CancellationSignal current = begin(listener);
        new BiometricPrompt.Builder(context)
                .setTitle(AuthUtils.getAppName(context))
                .setNegativeButton(context.getText(android.R.string.cancel), executor,
                        (dialog, which) -> ended(current, listener, BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled by user"))
                .build()
                .authenticate(current, executor, new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationFailed() {
                        // A rejected face does not call finish, so the check stays open and no
                        // result is sent.
                        listener.onStatusChanged(103);
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        ended(current, listener, errorCode, errString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        matched(current, request, listener);
                    }
                });
    }
}
