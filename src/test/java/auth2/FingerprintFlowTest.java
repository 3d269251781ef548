/*
 * Drives the fingerprint dialog with Robolectric's fingerprint manager, once for registration and
 * once for authentication. The dialog must first show the config's token as its status, switch to
 * the error icon on a failed match, and on success close and answer with the right tag. That
 * answer must carry a link built from the config's user id and app id. AuthFlow is then called
 * directly to show that a failure reply is reported differently after one no-match than after
 * three, and that a cancel reports the canceled status.
 */
package auth2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Debug;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import app.constant.TagType;
import com.valmeza.etas.activity.FingerPrintAuthActivity;
import com.valmeza.etas.activity.Screens;
import ifaa.DrawableIds;
import ifaa.IfaaConfig.AuthType;
import ifaa.IfaaManager;
import ifaa.ViewIds;
import protocol.AuthResponse;

@RunWith(RobolectricTestRunner.class)
public class FingerprintFlowTest {
    private final Screens op = new Screens(AuthType.AUTHTYPE_FINGERPRINT);
    /**
     * Extracted from the same system service the dialog uses, so the events fired below reach the
     * dialog's listener.
     */
    private final ShadowFingerprintManager sensor = Shadow.extract(op.context.getSystemService(FingerprintManager.class));

    /** The link of the document the callback got. */
    static JsonObject link(String authInfo) {
        // The answer's message field is itself a JSON string, so it is parsed twice to reach the
        // link object.
        return JsonParser.parseString(JsonParser.parseString(authInfo).getAsJsonObject().get("message").getAsString())
                .getAsJsonObject().getAsJsonObject("link");
    }

    @Test
    public void registerAuthenticateCountNoMatchesAndCancel() throws Exception {
        op.config.setAvailable(true);
        op.config.setAccessToken("请验证指纹以完成支付");
        // The user id and app id set here must come back as the url and label of the answer's
        // link.
        op.config.setUserId("https://example.com/users/1");
        op.config.setAppId("demo-app");
        for (boolean register : new boolean[] {true, false}) {
            Debug.startMethodTracing(); // the dialog stops it; Robolectric refuses to stop what never started
            FingerPrintAuthActivity dialog = Screens.show(FingerPrintAuthActivity.class, op.open(register));
            assertEquals("请验证指纹以完成支付", ((TextView) dialog.findViewById(ViewIds.fingerprint_status)).getText().toString());
            sensor.authenticationFails();
            shadowOf(Looper.getMainLooper()).idle();
            // The icon's background records which drawable resource created it, and that must be
            // the error icon.
            assertEquals(DrawableIds.fingerprint_icon_error,
                    shadowOf(dialog.findViewById(ViewIds.fingerprint_icon).getBackground()).getCreatedFromResId());
            sensor.authenticationSucceeds();
            String result = op.result();
            assertTrue(dialog.isFinishing());
            assertEquals((register ? TagType.TAG_REG_RESPONSE : TagType.TAG_AUTH_RESPONSE).getCode(),
                    Screens.answer(result, register ? "response/register" : "response/auth").getTag());
            assertEquals("https://example.com/users/1", link(result).get("url").getAsString());
            assertEquals("demo-app", link(result).get("label").getAsString());
        }

        // a failure after fewer than three no-matches is told apart from one after three
        AuthFlow flow = new AuthFlow(op.config);
        // After sendAuthRequest, each authenticationFails counts as one no-match for this flow.
        flow.sendAuthRequest();
        sensor.authenticationFails();
        // Sent after one no-match, the failure reply is reported as the multi-fingerprint status.
        flow.onAuthResult(new AuthResponse(101, "failed", null));
        assertTrue(op.result().contains("CLIENT_ERROR_MULTI_FP_NOT_SUPPORT"));
        sensor.authenticationFails();
        sensor.authenticationFails();
        // Two more no-matches bring the count to three, so the same reply now yields the TEE error
        // status.
        flow.onAuthResult(new AuthResponse(101, "failed", null));
        assertTrue(op.result().contains("STATUS_RESULT_TEE_ERROR"));
        // A cancel with no dialog open still reports the canceled status.
        IfaaManager.cancel(op.context, AuthType.AUTHTYPE_FINGERPRINT);
        assertTrue(op.result().contains("STATUS_RESULT_CANCELED"));
    }
}
