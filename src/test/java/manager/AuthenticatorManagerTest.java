/*
 * Checks authenticators from AuthenticatorManager against a listener that records every status and
 * every response. setUp installs the key store, initialises IfaaManager, sets the session status
 * to 0 and gives the shared AuthRequest a Base64 token. The tests cover caching by type and null
 * for iris, a PIN authenticator that answers only after the session records a PIN, fingerprint
 * driven by the shadow sensor and by cancel, and face errors from the shadow biometric prompt.
 */
package manager;

import static app.constant.TagType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import app.auth.AuthSession;
import app.auth.ContextHolder;
import app.auth.DeviceCrypto;
import app.protocol.Requests;
import app.tlv.TlvMessage;
import authenticator.Authenticator;
import callback.AuthListener;
import ifaa.IfaaConfig.AuthType;
import ifaa.IfaaManager;
import protocol.AuthRequest;
import protocol.AuthResponse;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AuthRequest request = new AuthRequest(2, 2);
    private final List<Integer> statuses = new ArrayList<>();
    private final List<AuthResponse> results = new ArrayList<>();
    private final AuthListener listener = new AuthListener() {
        public void onStatusChanged(int status) {
            statuses.add(status);
        }

        public void onAuthResult(AuthResponse response) {
            results.add(response);
        }
    };

    @Before
    public void setUp() {
        Requests.installKeyStore();
        IfaaManager.init(context);
        // The session comes from getInstance, so its status is reset for each test to keep one
        // test's value out of the next.
        AuthSession.getInstance().setStatus(0);
        request.setToken(Base64.encodeToString(Requests.request(TAG_TOKEN, "user-1", TAG_CHALLENGE, "c"), Base64.DEFAULT));
    }

    private Authenticator create(AuthType type) {
        return AuthenticatorManager.createAuthenticator(context, type.getValue(), "client");
    }

    @Test
    public void pinAuthenticatorRegistersOnlyAfterTheScreenVerifiedTheUser() throws Exception {
        assertSame(context, ContextHolder.getInstance().getContext());
        assertTrue(DeviceCrypto.hasSignatureKey());
        Authenticator pin = create(AuthType.AUTHTYPE_PIN);
        // The same type gives back the same instance, another type gives a different one, and iris
        // gives null.
        assertSame(pin, create(AuthType.AUTHTYPE_PIN));
        assertNotSame(pin, create(AuthType.AUTHTYPE_GESTURE));
        assertNull(create(AuthType.AUTHTYPE_IRIS));

        // With status 0 the first call answers 101. After the status is set to the PIN type and a
        // record is stored, the second answers 100 with Base64 data that parses to a register
        // response.
        pin.authenticate(request, listener);
        AuthSession.getInstance().setStatus(AuthType.AUTHTYPE_PIN.getValue());
        AuthSession.getInstance().setAuthInfo("record".getBytes());
        pin.authenticate(request, listener);
        assertEquals(101, results.get(0).getCode());
        assertEquals(100, results.get(1).getCode());
        TlvMessage answer = new TlvMessage();
        answer.parse(Base64.decode(results.get(1).getData(), Base64.DEFAULT));
        assertEquals(TAG_REG_RESPONSE.getCode(), answer.getTag());
    }

    @Test
    public void fingerprintAsksTheSensorFirstAndCancels() {
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        Authenticator fingerprint = create(AuthType.AUTHTYPE_FINGERPRINT);
        fingerprint.authenticate(request, listener);
        // Nothing is reported until the sensor acts.
        assertTrue(results.isEmpty());
        sensor.authenticationFails();
        sensor.authenticationSucceeds();
        // A failed touch then a successful one yields statuses 1, 103 and 100 and a single result,
        // with code 100.
        assertEquals(List.of(1, 103, 100), statuses);
        assertEquals(100, results.get(0).getCode());

        fingerprint.authenticate(request, listener);
        // Cancelling a pending fingerprint operation delivers a result with code 102.
        IfaaManager.cancel(context, AuthType.AUTHTYPE_FINGERPRINT);
        assertEquals(102, results.get(1).getCode());
    }

    @Test
    public void faceErrorsEndInLockAndFallback() {
        Authenticator face = create(AuthType.AUTHTYPE_FACE);
        face.authenticate(request, listener);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked");
        // Prompt callbacks arrive through the main looper, so it is idled before the next step
        // reads the lists.
        shadowOf(Looper.getMainLooper()).idle();
        face.authenticate(request, listener);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "back");
        shadowOf(Looper.getMainLooper()).idle();
        // Each authenticate reports status 1. Lockout adds status 113 and result 113, while user
        // cancel adds only result 129.
        assertEquals(List.of(1, 113, 1), statuses);
        assertEquals(113, results.get(0).getCode());
        assertEquals(129, results.get(1).getCode());
    }
}
