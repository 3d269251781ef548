/*
 * Checks how the face dialog reports to its caller. Status broadcasts change its texts, and the
 * fallback button retries after a timeout but falls back after a failure. The cancel button, the
 * back key and a system block each end the check with their own status. A second test runs
 * FaceAuthSuccessView's animation twice and expects one end callback per run. Every dialog is
 * rebuilt from the one intent captured from FaceAuthActivity.start, with a fallback title added.
 */
package com.valmeza.etas.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Debug;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.auth.AuthManager;
import auth2.AuthFlow;
import com.valmeza.etas.views.FaceAuthSuccessView;
import ifaa.AuthStatus;
import ifaa.IfaaConfig.AuthType;
import ifaa.StringIds;
import ifaa.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class FaceAuthActivityTest {
    private final Screens op = new Screens(AuthType.AUTHTYPE_FACE);
    private Intent intent;
    /**
     * This holds the controller of the dialog now shown, so open() can take that dialog through
     * pause, stop and destroy before it builds the next one.
     */
    private ActivityController<FaceAuthActivity> shown;

    /** A new face dialog; the one before it is closed. */
    private FaceAuthActivity open() {
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        Debug.startMethodTracing(); // the dialog stops it; Robolectric refuses to stop what never started
        // Each dialog is built from the same saved intent, so every one gets the same fallback
        // title and config.
        shown = Robolectric.buildActivity(FaceAuthActivity.class, intent).setup();
        return shown.get();
    }

    private void send(AuthStatus status) {
        // A status is sent as its ordinal, and idling the main looper delivers it to the open
        // dialog.
        FaceAuthActivity.sendStatus(op.context, status.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(FaceAuthActivity dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void failuresButtonsAndBackKeyReachTheCaller() throws Exception {
        // A running check is started first, so the dialog's buttons have something to retry,
        // cancel or fall back from.
        new AuthManager(op.config, op.request, op).start(false);
        FaceAuthActivity.start(false, null, new AuthFlow(op.config), op.config, AuthStatus.STATUS_WAITING_FOR_INPUT, null);
        // The dialog start() launched is taken from the app's started activities and not run
        // directly. Its intent gets a fallback title and is kept for open().
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().putExtra("fallbackTitle", "使用密码");
        FaceAuthActivity face = open();
        send(AuthStatus.RESULT_TIMEOUT);
        assertEquals(face.getString(StringIds.face_error_not_recognized), text(face, ViewIds.face_status));
        // After a timeout, the fallback button shows the error_auth_fail text and acts as a retry,
        // so clicking it keeps the dialog open.
        assertEquals(face.getString(StringIds.error_auth_fail), text(face, ViewIds.button_fallback));
        face.findViewById(ViewIds.button_fallback).performClick();
        assertFalse(face.isFinishing());
        send(AuthStatus.RESULT_FAIL);
        assertEquals(face.getString(StringIds.face_error_lip_shake_fail), text(face, ViewIds.face_status));
        // After a failure, the button shows the supplied fallback title instead, and clicking it
        // ends the flow.
        assertEquals("使用密码", text(face, ViewIds.button_fallback));
        face.findViewById(ViewIds.button_fallback).performClick();
        assertTrue(op.result().contains("STATUS_RESULT_CANCELED")); // the retry's check, which the fallback cancels
        assertTrue(op.result().contains("STATUS_RESULT_FALLBACK"));
        assertTrue(face.isFinishing());

        // A new dialog is opened for each case. The cancel button and the back key both report
        // canceled.
        open().findViewById(ViewIds.button_cancel).performClick();
        assertTrue(op.result().contains("STATUS_RESULT_CANCELED"));
        open().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(op.result().contains("STATUS_RESULT_CANCELED"));
        open();
        // A system block needs no click, because the status alone ends the check.
        send(AuthStatus.RESULT_SYSTEMBLOCK);
        assertTrue(op.result().contains("STATUS_RESULT_SYSTEM_BLOCK"));
    }

    @Test
    public void successAnimationEndsOnceEachRun() {
        FaceAuthSuccessView view = new FaceAuthSuccessView(op.context, null);
        // The count is kept in a one-element array so the callback lambda can change it.
        int[] ends = {0};
        view.setCallback(() -> ends[0]++);
        // Two runs on the same view must raise the count to 1 and then to 2, so the callback fires
        // exactly once per run.
        for (int run = 1; run <= 2; run++) {
            view.startSuccessAnimation(200);
            // One second of main-looper time is given for the animation started with 200 to end.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(run, ends[0]);
        }
    }
}
