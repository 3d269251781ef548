package auth2;

import static org.junit.Assert.*;

import android.hardware.fingerprint.FingerprintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import app.auth.AuthManager;
import app.constant.TagType;
import com.valmeza.etas.activity.Screens;
import ifaa.IfaaConfig.AuthType;
import ifaa.IfaaManager;
import protocol.AuthResponse;

@RunWith(RobolectricTestRunner.class)
public class FingerprintFlowTest {
    private final Screens op = new Screens(AuthType.AUTHTYPE_FINGERPRINT);
    private final ShadowFingerprintManager sensor = Shadow.extract(op.context.getSystemService(FingerprintManager.class));

    @Test
    public void registerAuthenticateCountNoMatchesAndCancel() throws Exception {
        new AuthManager(op.config, op.request, op).start(true);
        sensor.authenticationSucceeds();
        assertEquals(TagType.TAG_REG_RESPONSE.getCode(), Screens.answer(op.result(), "response/register").getTag());
        new AuthManager(op.config, op.request, op).start(false);
        sensor.authenticationFails();
        sensor.authenticationSucceeds();
        assertEquals(TagType.TAG_AUTH_RESPONSE.getCode(), Screens.answer(op.result(), "response/auth").getTag());

        // a failure after fewer than three no-matches is told apart from one after three
        AuthFlow flow = new AuthFlow(op.config);
        flow.sendAuthRequest();
        sensor.authenticationFails();
        flow.onAuthResult(new AuthResponse(101, "failed", null));
        assertTrue(op.result().contains("CLIENT_ERROR_MULTI_FP_NOT_SUPPORT"));
        sensor.authenticationFails();
        sensor.authenticationFails();
        flow.onAuthResult(new AuthResponse(101, "failed", null));
        assertTrue(op.result().contains("STATUS_RESULT_TEE_ERROR"));
        IfaaManager.cancel2(op.context, AuthType.AUTHTYPE_FINGERPRINT);
        assertTrue(op.result().contains("STATUS_RESULT_CANCELED"));
    }
}
