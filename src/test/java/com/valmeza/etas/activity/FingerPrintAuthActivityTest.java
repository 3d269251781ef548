package com.valmeza.etas.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ifaa.AuthStatus;
import ifaa.DrawableIds;
import ifaa.IfaaConfig;
import ifaa.StringIds;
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(FingerPrintAuthActivity dialog) {
        return shadowOf(dialog.findViewById(ViewIds.fingerprint_icon).getBackground()).getCreatedFromResId();
    }

    @Test
    public void noMatchOffersTheFallbackSuccessShowsAndCompletedCloses() {
        FingerPrintAuthActivity dialog = open();
        View fallback = dialog.findViewById(ViewIds.button_fallback);
        send(AuthStatus.STATUS_NO_MATCH);
        assertEquals(DrawableIds.fingerprint_icon_error, icon(dialog));
        assertEquals(View.VISIBLE, fallback.getVisibility());
        assertEquals(dialog.getString(StringIds.error_auth_fail), ((TextView) dialog.findViewById(ViewIds.fingerprint_status)).getText().toString());
        send(AuthStatus.RESULT_SUCCESS);
        assertEquals(DrawableIds.fingerprint_icon_success, icon(dialog));
        assertFalse(dialog.findViewById(ViewIds.fingerprint_button_cancel).isEnabled());
        send(AuthStatus.RESULT_COMPLETED);
        assertTrue(dialog.isFinishing());

        FingerPrintAuthActivity second = open();
        second.findViewById(ViewIds.button_fallback).performClick();
        assertTrue(FingerPrintAuthActivity.getCanceled());
        assertTrue(second.isFinishing());
        FingerPrintAuthActivity.setCanceled(false);
    }
}
