/*
 * Shows a dialog-style fingerprint prompt whose icon, title and buttons follow numeric status
 * broadcasts sent by sendStatus. start launches it for STATUS_WAITING_FOR_INPUT and then
 * broadcasts the status. onCreate registers FingerPrintStatusReceiver before initViews reads the
 * titles and register flag from the intent. A press on either button, a pause or a
 * RESULT_COMPLETED status finishes the activity, and onDestroy cancels the fingerprint session and
 * unregisters the receiver. A fallback press also sets the static canceled flag, which is read
 * through getCanceled and reset only through setCanceled.
 */
package com.valmeza.etas.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AuthUtils;
import util.Logger;

import java.lang.ref.WeakReference;

import ifaa.AnimIds;
import ifaa.AuthStatus;
import ifaa.DrawableIds;
import ifaa.IfaaConfig;
import ifaa.IfaaManager;
import ifaa.LayoutIds;
import ifaa.StringIds;
import ifaa.StyleIds;
import ifaa.ViewIds;

public class FingerPrintAuthActivity extends Activity implements View.OnClickListener {
    /**
     * Shared across instances; nothing in this class sets it back to FALSE except setCanceled.
     */
    private static Boolean canceled = Boolean.FALSE;
    private LinearLayout resultLayout;
    private BroadcastReceiver statusReceiver;
    /**
     * Set by finish and reset in onCreate.
     */
    private boolean finishing = false;
    private String reasonTitle = null;
    private TextView titleView = null;
    private TextView cancelButton = null;
    private TextView fallbackButton = null;
    private TextView hintView = null;
    private ImageView fingerprintImage = null;
    private View fingerprintIcon = null;
    /**
     * While true, a no-match status never reveals the fallback button.
     */
    Boolean registerStatus = Boolean.FALSE;

    /**
     * Being static and holding only a weak reference, the receiver does not keep a destroyed
     * activity reachable; a cleared reference is logged and the broadcast dropped.
     */
    public static class FingerPrintStatusReceiver extends BroadcastReceiver {
        WeakReference<FingerPrintAuthActivity> activityRef = null;

        public FingerPrintStatusReceiver(FingerPrintAuthActivity fingerPrintAuthActivity) {
            this.activityRef = new WeakReference<>(fingerPrintAuthActivity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            FingerPrintAuthActivity fingerPrintAuthActivity = this.activityRef.get();
            if (fingerPrintAuthActivity == null) {
                Logger.log("fingerPrintAuthActivity reference object has been cleared");
                return;
            }
            // A broadcast without the extra counts as RESULT_COMPLETED and closes the prompt.
            int status = intent.getIntExtra("com.valmeza.etas.activity.FINGERPRINTSENSOR_STATUS_VALUE", AuthStatus.RESULT_COMPLETED.ordinal());
            // Input-progress statuses leave the prompt unchanged.
            if (status == AuthStatus.STATUS_INPUTTING.ordinal() || status == AuthStatus.STATUS_WAITING_FOR_INPUT.ordinal()) {
                return;
            }
            if (status == AuthStatus.STATUS_NO_MATCH.ordinal()) {
                fingerPrintAuthActivity.fingerprintImage.setBackgroundResource(DrawableIds.fingerprint_icon_error);
                // The fallback is revealed only outside registration and when initViews enabled
                // the button, meaning a fallback title was supplied.
                if (!fingerPrintAuthActivity.registerStatus && fingerPrintAuthActivity.fallbackButton.isEnabled()) {
                    fingerPrintAuthActivity.fallbackButton.setVisibility(View.VISIBLE);
                    fingerPrintAuthActivity.resultLayout.setVisibility(View.VISIBLE);
                    fingerPrintAuthActivity.fingerprintIcon.setBackgroundResource(DrawableIds.os_slogan);
                }
                fingerPrintAuthActivity.titleView.setText(StringIds.error_auth_fail);
                fingerPrintAuthActivity.titleView.startAnimation(AnimationUtils.loadAnimation(fingerPrintAuthActivity, AnimIds.anim_error));
            } else if (status == AuthStatus.RESULT_SUCCESS.ordinal()) {
                fingerPrintAuthActivity.cancelButton.setEnabled(false);
                fingerPrintAuthActivity.fingerprintImage.setBackgroundResource(DrawableIds.fingerprint_icon_success);
                // Restores the reason title in place of any earlier error text.
                fingerPrintAuthActivity.titleView.setText(fingerPrintAuthActivity.reasonTitle);
            } else if (status == AuthStatus.RESULT_COMPLETED.ordinal()) {
                fingerPrintAuthActivity.finish();
            }
        }
    }

    public static Boolean getCanceled() {
        return canceled;
    }

    private void initViews() {
        Intent intent = getIntent();
        // The key must match the one written in start.
        String reasonTitle = intent.getStringExtra("reasionTitle");
        String fallbackTitle = intent.getStringExtra("fallbackTitle");
        this.registerStatus = Boolean.valueOf(intent.getBooleanExtra("registerStatus", false));
        setContentView(LayoutIds.fingerprint_dialog);
        this.titleView = findViewById(ViewIds.fingerprint_status);
        this.cancelButton = findViewById(ViewIds.fingerprint_button_cancel);
        this.cancelButton.setOnClickListener(this);
        this.fallbackButton = findViewById(ViewIds.button_fallback);
        this.resultLayout = findViewById(ViewIds.fingerprint_result_layout);
        this.fingerprintImage = findViewById(ViewIds.fingerprint_icon);
        // With an empty or missing fallback title the button stays disabled and gets no click
        // listener, so it can neither be shown on a mismatch nor trigger a fallback.
        if (AuthUtils.isEmpty(fallbackTitle)) {
            this.fallbackButton.setEnabled(false);
        } else {
            this.fallbackButton.setEnabled(true);
            this.fallbackButton.setOnClickListener(this);
            this.fallbackButton.setText(fallbackTitle);
        }
        this.fingerprintIcon = findViewById(ViewIds.fingerprint_icon_place_holder);
        this.reasonTitle = reasonTitle;
        this.titleView.setText(reasonTitle);
        this.hintView = findViewById(ViewIds.hintView);
        if (IfaaConfig.defaultEnabled) {
            this.hintView.setVisibility(View.VISIBLE);
        } else {
            this.hintView.setVisibility(View.GONE);
        }
    }

    public static void sendStatus(Context context, int status) {
        Intent intent = new Intent("com.valmeza.etas.activity.FINGERPRINTSENSOR_STATUS_ACTION");
        intent.putExtra("com.valmeza.etas.activity.FINGERPRINTSENSOR_STATUS_VALUE", status);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void setCanceled(Boolean value) {
        canceled = value;
    }

    @Override
    public void finish() {
        // Records that finishing has begun before handing over to the platform.
        if (!this.finishing) {
            this.finishing = true;
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        // Only the fallback button sets canceled; both buttons cancel the fingerprint session and
        // close the prompt.
        if (view.getId() == this.fallbackButton.getId()) {
            canceled = Boolean.TRUE;
        }
        IfaaManager.cancel(this, IfaaConfig.AuthType.AUTHTYPE_FINGERPRINT);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Stops any method trace started through Debug before the prompt is set up.
        Debug.stopMethodTracing();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valmeza.etas.activity.FINGERPRINTSENSOR_STATUS_ACTION");
        this.statusReceiver = new FingerPrintStatusReceiver(this);
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED so broadcasts from
        // other apps cannot reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.statusReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.statusReceiver, intentFilter);
        }
        this.finishing = false;
        // Runs after registration on the main thread, where onReceive is delivered, so views exist
        // before any status is handled.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the fingerprint session on every exit path, including pause and success.
        IfaaManager.cancel(this, IfaaConfig.AuthType.AUTHTYPE_FINGERPRINT);
        unregisterReceiver(this.statusReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any loss of foreground closes the prompt, and onDestroy then cancels the session, so the
        // prompt never waits in the background.
        this.titleView.clearAnimation();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Consuming every touch that reaches the activity skips the default Activity handling,
        // which can finish a dialog-style activity on an outside touch.
        return true;
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(StyleIds.ISFullDialog);
    }

    /**
     * Launches the prompt only for STATUS_WAITING_FOR_INPUT, and broadcasts the status in every
     * case.
     */
    public static void start(IfaaConfig ifaaConfig, AuthStatus authStatus, Boolean registerStatus) {
        Context applicationContext = ifaaConfig.getContext().getApplicationContext();
        if (authStatus == AuthStatus.STATUS_WAITING_FOR_INPUT) {
            Intent intent = new Intent();
            intent.setClass(applicationContext, FingerPrintAuthActivity.class);
            // startActivity requires FLAG_ACTIVITY_NEW_TASK when called from the application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("reasionTitle", ifaaConfig.getAccessToken());
            intent.putExtra("fallbackTitle", ifaaConfig.getSignature());
            intent.putExtra("registerStatus", registerStatus);
            applicationContext.startActivity(intent);
        } else if (authStatus == AuthStatus.RESULT_SYSTEMBLOCK) {
            // For a system block the broadcast is held back 100 ms on the caller's thread. An
            // interrupt restores the thread's interrupt flag and is logged, and the status is
            // still sent.
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Logger.log("FingerPrintAuthActivity onStatus error:" + e.getMessage());
            }
        }
        sendStatus(applicationContext, authStatus.ordinal());
    }
}
