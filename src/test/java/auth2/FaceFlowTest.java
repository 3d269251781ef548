/*
 * Drives the face dialog through registration and then authentication with Robolectric's biometric
 * prompt. One failed match must show the failure text, and a success must show the success text,
 * answer with the matching response tag and close the dialog. The test ends by starting an
 * authentication without a dialog and cancelling it, expecting the canceled status and no logged
 * cancel error. Screens supplies the shared config and request, shows the dialog and returns the
 * next answer through result().
 */
package auth2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Debug;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import app.auth.AuthManager;
import app.constant.TagType;
import com.valmeza.etas.activity.FaceAuthActivity;
import com.valmeza.etas.activity.Screens;
import ifaa.IfaaConfig.AuthType;
import ifaa.IfaaManager;
import ifaa.StringIds;
import ifaa.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class FaceFlowTest {
    private final Screens op = new Screens(AuthType.AUTHTYPE_FACE);

    private static String title(FaceAuthActivity dialog) {
        // The status view holds the dialog's current title, which the tests compare after each
        // step.
        return ((TextView) dialog.findViewById(ViewIds.face_status)).getText().toString();
    }

    @Test
    public void registerAuthenticateAndCancelThroughTheDialog() throws Exception {
        op.config.setAvailable(true);
        // The access token set here is what the dialog shows as its first title.
        op.config.setAccessToken("请验证人脸以完成支付");
        for (boolean register : new boolean[] {true, false}) {
            Debug.startMethodTracing(); // the dialog stops it; Robolectric refuses to stop what never started
            FaceAuthActivity dialog = Screens.show(FaceAuthActivity.class, op.open(register));
            assertEquals("请验证人脸以完成支付", title(dialog));
            // The current session fails once, and idling the main looper lets the dialog show the
            // failure text before the success is sent.
            ShadowBiometricPrompt.failCurrentSessionOnce();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(dialog.getString(StringIds.error_auth_fail), title(dialog));
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            String result = op.result();
            assertEquals(dialog.getString(StringIds.face_error_auth_success), title(dialog));
            // The answer's tag must match the operation: the register response for registration
            // and the auth response otherwise.
            assertEquals((register ? TagType.TAG_REG_RESPONSE : TagType.TAG_AUTH_RESPONSE).getCode(),
                    Screens.answer(result, register ? "response/register" : "response/auth").getTag());
            // The main looper is advanced half a second, then the test polls for up to five
            // seconds (50 checks, 100 ms apart) until the dialog is finishing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (int i = 0; i < 50 && !dialog.isFinishing(); i++) {
                Thread.sleep(100);
            }
            assertTrue(dialog.isFinishing());
        }

        // start(false) begins a check with no dialog shown, so the cancel below has a running
        // check to end.
        new AuthManager(op.config, op.request, op).start(false);
        IfaaManager.cancel(op.context, AuthType.AUTHTYPE_FACE);
        assertTrue(op.result().contains("STATUS_RESULT_CANCELED"));
        // ShadowLog holds every message logged during this test, so this check covers both dialog
        // runs as well as the cancel.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("ifaaCancel error")));
    }
}
