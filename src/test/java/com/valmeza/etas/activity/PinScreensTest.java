/*
 * Exercises the PIN setting and PIN auth screens through a Screens harness set to the PIN type.
 * Keys are typed on the on-screen pad, the tip text is read after each full entry, and 400 ms of
 * main-looper time is advanced wherever a rejected entry must be cleared. The first test sets a
 * PIN, confirms it and then verifies it. The second test runs out of attempts, then cancels once
 * by back press and once by an outside touch.
 */
package com.valmeza.etas.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.constant.TagType;
import com.valmeza.etas.views.PasswordEditText;
import ifaa.IfaaConfig.AuthType;
import ifaa.StringIds;
import ifaa.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PinScreensTest {
    private final Screens op = new Screens(AuthType.AUTHTYPE_PIN);

    private static String tip(android.app.Activity screen) {
        return ((TextView) screen.findViewById(ViewIds.pinTipText)).getText().toString();
    }

    @Test
    public void setTwiceThenVerify() throws Exception {
        PinSettingActivity setting = op.start(true, PinSettingActivity.class);
        PasswordEditText first = setting.findViewById(ViewIds.newPinInput);
        // Six equal digits are rejected as too simple. After 400 ms both the field and the tip are
        // empty again.
        Screens.type(setting, "111111");
        assertEquals(setting.getString(StringIds.pin_too_simple), tip(setting));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("", first.getText().toString());
        assertEquals("", tip(setting));

        // The delete key removes the 1, so the first entry is 258046. The confirmation 258047
        // differs in its last digit and is rejected as a mismatch.
        Screens.type(setting, "2581x046");
        Screens.type(setting, "258047");
        assertEquals(setting.getString(StringIds.pin_mismatch), tip(setting));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // A single entry of 258046 after the reset completes setting, so the first entry is kept
        // and only the confirmation is typed again.
        Screens.type(setting, "258046");
        assertTrue(setting.isFinishing());
        assertEquals(TagType.TAG_REG_RESPONSE.getCode(), Screens.answer(op.result(), "response/register").getTag());

        PinAuthActivity verify = op.start(false, PinAuthActivity.class);
        Screens.type(verify, "258047");
        // The first wrong PIN leaves two tries, so three wrong entries exhaust the attempts.
        assertEquals(verify.getString(StringIds.pin_retry, 2), tip(verify));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Screens.type(verify, "258046");
        assertEquals(TagType.TAG_AUTH_RESPONSE.getCode(), Screens.answer(op.result(), "response/auth").getTag());
    }

    @Test
    public void lastWrongPinFailsAndBackOrOutsideCancels() throws Exception {
        PinAuthActivity verify = op.start(false, PinAuthActivity.class);
        // Each entry is preceded by 400 ms so the previous rejection has been cleared. The third
        // wrong entry finishes the screen with an auth failure that carries the locked message.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            Screens.type(verify, "123789");
        }
        assertTrue(verify.isFinishing());
        String failure = op.result();
        assertTrue(failure, failure.contains("STATUS_RESULT_AUTH_FAIL") && failure.contains(verify.getString(StringIds.pin_locked)));

        op.start(false, PinAuthActivity.class).onBackPressed();
        assertTrue(op.result().contains("STATUS_RESULT_CANCELED"));
        long now = SystemClock.uptimeMillis();
        // An ACTION_OUTSIDE touch on the setting screen cancels the operation just as back does on
        // the auth screen.
        op.start(true, PinSettingActivity.class).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(op.result().contains("STATUS_RESULT_CANCELED"));
    }
}
