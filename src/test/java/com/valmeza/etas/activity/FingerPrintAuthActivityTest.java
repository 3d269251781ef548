/*
 * Drives the fingerprint dialog under Robolectric. open() starts it with a waiting-for-input
 * status, takes the intent it launched, adds a fallback title and shows that intent. send()
 * broadcasts a status by its ordinal and drains the main looper so the dialog reacts before any
 * assertion runs.
 */
package com.valmeza.etas.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ifaa.AuthStatus;
import ifaa.IfaaConfig;
import ifaa.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintAuthActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private FingerPrintAuthActivity open() {
        FingerPrintAuthActivity.start(new IfaaConfig(context), AuthStatus.STATUS_WAITING_FOR_INPUT, false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Debug.startMethodTracing(); // the dialog stops it; Robolectric refuses to stop what never started
        return Screens.show(FingerPrintAuthActivity.class, intent.putExtra("fallbackTitle", "使用密码"));
    }

    private void send(AuthStatus status) {
        FingerPrintAuthActivity.sendStatus(context, status.ordinal());
        // Without this idle the status would still be queued, and the visibility check would see
        // the dialog as it was first shown.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noMatchOffersTheFallbackThatCancels() {
        FingerPrintAuthActivity dialog = open();
        View fallback = dialog.findViewById(ViewIds.button_fallback);
        send(AuthStatus.STATUS_NO_MATCH);
        assertEquals(View.VISIBLE, fallback.getVisibility());
        fallback.performClick();
        // A click on the fallback after a no-match both sets the canceled flag and finishes the
        // dialog.
        assertTrue(FingerPrintAuthActivity.getCanceled());
        assertTrue(dialog.isFinishing());
        // The flag is read and written through static calls, so it is reset here to keep it out of
        // later tests in the same run.
        FingerPrintAuthActivity.setCanceled(false);
    }
}
