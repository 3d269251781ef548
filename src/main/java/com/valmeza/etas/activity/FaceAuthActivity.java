/*
 * Shows a dialog-style face verification screen and turns numeric status broadcasts into UI
 * changes and a final AuthInfo result for AuthManager. start stores the register and auth flows in
 * static fields, launches the activity for STATUS_WAITING_FOR_INPUT and then broadcasts the status
 * through sendStatus. onCreate registers FaceAuthStatusReceiver for that action before initViews
 * builds the views. Timeout and failure statuses are counted, so the fallback button first resends
 * the request through the stored flow and on a later press reports a fallback. Cancel, failure,
 * block and fallback paths report a result and finish, and onDestroy cancels the face session,
 * unregisters the receiver and clears both static flows.
 */
package com.valmeza.etas.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.etas.views.FaceAuthSuccessView;

import java.lang.ref.WeakReference;

import app.auth.AuthManager;
import util.AuthUtils;
import ifaa.AnimIds;
import ifaa.AuthInfo;
import ifaa.AuthStatus;
import ifaa.DrawableIds;
import ifaa.ErrorCode;
import ifaa.IfaaConfig;
import ifaa.IfaaManager;
import ifaa.LayoutIds;
import ifaa.StringIds;
import ifaa.StyleIds;
import ifaa.ViewIds;

import auth2.AuthFlow;
import auth2.AuthParams;
import auth2.RegisterFlow;

/**
 * Dialog-style screen for face verification, driven only by status broadcasts from sendStatus.
 * start launches it when the status is STATUS_WAITING_FOR_INPUT. Both flow callbacks live in
 * static fields and are cleared in onDestroy.
 */
public class FaceAuthActivity extends Activity implements View.OnClickListener {
    /**
     * Smaller of the success view's width and height, taken when the window gains focus. Being
     * static, it keeps the value from an earlier instance and is 0 until any instance has gained
     * focus.
     */
    private static int viewSize;
    private String fallbackTitle;
    private LinearLayout resultLayout;
    /**
     * Static so that the activity instance created later by start can reach the flow. This field
     * and authCallback are null again after onDestroy.
     */
    private static RegisterFlow registerCallback = null;
    private static AuthFlow authCallback = null;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver statusReceiver = null;
    private String reasonTitle = null;
    private TextView titleView = null;
    private FaceAuthSuccessView successView = null;
    private ImageView faceImage = null;
    private LinearLayout bottomLayout = null;
    private TextView cancelButton = null;
    private TextView fallbackButton = null;
    private TextView hintView = null;
    /**
     * Set on RESULT_SUCCESS, after which a back press no longer reports a cancel.
     */
    private boolean finished = false;
    /**
     * Number of RESULT_TIMEOUT and RESULT_FAIL statuses seen so far; the receiver and onClick both
     * read it to choose between retry and fallback.
     */
    private int retryCount = 0;
    /**
     * Read from the intent; picks registerCallback over authCallback on retry and keeps the
     * fallback title from being offered.
     */
    private boolean registerStatus = false;

    /**
     * Reads views through the weak reference, but reads and updates retryCount, registerStatus and
     * fallbackTitle through the enclosing instance.
     */
    public class FaceAuthStatusReceiver extends BroadcastReceiver {
        WeakReference<FaceAuthActivity> activityRef;

        public FaceAuthStatusReceiver(FaceAuthActivity faceAuthActivity) {
            this.activityRef = new WeakReference<>(faceAuthActivity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            TextView textView;
            int messageId;
            FaceAuthActivity faceAuthActivity = this.activityRef.get();
            if (faceAuthActivity == null) {
                return;
            }
            // A broadcast without the extra counts as RESULT_COMPLETED, which matches no branch
            // below and changes nothing.
            int status = intent.getIntExtra("com.valmeza.etas.activity.FaceAuthActivity_status_value", AuthStatus.RESULT_COMPLETED.ordinal());
            // Waiting and no-match only pick a message; both fall through to the shared setText at
            // the end of onReceive.
            if (status == AuthStatus.STATUS_WAITING_FOR_INPUT.ordinal()) {
                textView = faceAuthActivity.titleView;
                messageId = StringIds.face_status_waiting;
            } else if (status == AuthStatus.STATUS_NO_MATCH.ordinal()) {
                textView = faceAuthActivity.titleView;
                messageId = StringIds.error_auth_fail;
            } else {
                // Timeout trace: with retryCount 0 the fallback button shows error_auth_fail and
                // the count becomes 1, so a press retries. With retryCount 1 the fallback title is
                // offered or authFail runs, and the count becomes 2, so the next press falls back.
                if (status == AuthStatus.RESULT_TIMEOUT.ordinal()) {
                    faceAuthActivity.titleView.setText(StringIds.face_error_not_recognized);
                    faceAuthActivity.faceImage.setVisibility(View.VISIBLE);
                    faceAuthActivity.faceImage.startAnimation(AnimationUtils.loadAnimation(faceAuthActivity, AnimIds.anim_error));
                    faceAuthActivity.bottomLayout.setVisibility(View.VISIBLE);
                    faceAuthActivity.resultLayout.setBackgroundResource(DrawableIds.os_slogan);
                    if (FaceAuthActivity.this.retryCount >= 1) {
                        // While registering, or with an empty fallback title, a second failure
                        // ends the screen through authFail instead of offering a fallback.
                        if (!FaceAuthActivity.this.registerStatus && !AuthUtils.isEmpty(FaceAuthActivity.this.fallbackTitle)) {
                            faceAuthActivity.fallbackButton.setText(FaceAuthActivity.this.fallbackTitle);
                            faceAuthActivity.resultLayout.setBackgroundResource(DrawableIds.os_slogan_l);
                        } else {
                            FaceAuthActivity.this.authFail();
                        }
                    } else {
                        faceAuthActivity.fallbackButton.setText(StringIds.error_auth_fail);
                    }
                } else if (status == AuthStatus.RESULT_SYSTEMBLOCK.ordinal()) {
                    faceAuthActivity.titleView.setText(StringIds.face_error_over_max_count);
                    FaceAuthActivity.this.systemBlock();
                    return;
                } else if (status == AuthStatus.RESULT_FAIL.ordinal()) {
                    faceAuthActivity.titleView.setText(StringIds.face_error_lip_shake_fail);
                    faceAuthActivity.faceImage.setVisibility(View.VISIBLE);
                    faceAuthActivity.faceImage.startAnimation(AnimationUtils.loadAnimation(faceAuthActivity, AnimIds.anim_error));
                    faceAuthActivity.bottomLayout.setVisibility(View.VISIBLE);
                    faceAuthActivity.resultLayout.setBackgroundResource(DrawableIds.os_slogan);
                    if (FaceAuthActivity.this.retryCount >= 1) {
                        if (!FaceAuthActivity.this.registerStatus && !AuthUtils.isEmpty(FaceAuthActivity.this.fallbackTitle)) {
                            faceAuthActivity.fallbackButton.setText(FaceAuthActivity.this.fallbackTitle);
                            faceAuthActivity.resultLayout.setBackgroundResource(DrawableIds.os_slogan_l);
                        } else {
                            FaceAuthActivity.this.authFail();
                        }
                    } else {
                        faceAuthActivity.fallbackButton.setText(StringIds.error_auth_fail);
                    }
                } else {
                    // Setting finished and disabling cancel keeps a back press or the cancel
                    // button from reporting a cancel after success.
                    if (status == AuthStatus.RESULT_SUCCESS.ordinal()) {
                        faceAuthActivity.faceImage.clearAnimation();
                        faceAuthActivity.faceImage.setVisibility(View.GONE);
                        FaceAuthActivity.this.finished = true;
                        faceAuthActivity.cancelButton.setEnabled(false);
                        faceAuthActivity.titleView.setText(StringIds.face_error_auth_success);
                        // Half the stored size is passed; for a 600 by 480 view viewSize is 480
                        // and 240 is passed.
                        faceAuthActivity.successView.startSuccessAnimation(FaceAuthActivity.viewSize / 2);
                        // When the success animation ends, the circle turns green and the activity
                        // closes about a second later.
                        faceAuthActivity.successView.setCallback(new FaceAuthSuccessView.AnimationEndListener() {
                            @Override
                            public void onFinish() {
                                faceAuthActivity.successView.setPaintColor(Color.GREEN);
                                FaceAuthActivity.this.finishDelayed();
                            }
                        });
                        return;
                    }
                    // Any other status, such as RESULT_COMPLETED, changes nothing and is not
                    // counted as a retry.
                    return;
                }
                // Count the failed attempt; from the second one on the fallback is offered
                FaceAuthActivity.this.retryCount++;
                return;
            }
            textView.setText(messageId);
        }
    }

    /**
     * Stops the face session first, then reports a canceled result to the current AuthManager
     * instance and closes the screen.
     */
    private void cancelAuth() {
        IfaaManager.cancel(this, IfaaConfig.AuthType.AUTHTYPE_FACE);
        AuthManager.getCurrentInstance().onResult(new AuthInfo(ErrorCode.STATUS_RESULT_CANCELED, "认证操作已被取消"));
        finish();
    }

    /**
     * Reports a mismatch failure without cancelling the face session here; onDestroy cancels it
     * once the activity is destroyed.
     */
    private void authFail() {
        AuthManager.getCurrentInstance().onResult(new AuthInfo(ErrorCode.STATUS_RESULT_AUTH_FAIL, "验证失败，系统人脸不匹配"));
        finish();
    }

    /**
     * Like cancelAuth, but reports STATUS_RESULT_FALLBACK so the caller can switch to another way
     * of verifying.
     */
    private void fallbackAuth() {
        IfaaManager.cancel(this, IfaaConfig.AuthType.AUTHTYPE_FACE);
        AuthManager.getCurrentInstance().onResult(new AuthInfo(ErrorCode.STATUS_RESULT_FALLBACK, "认证操作已被取消并跳转到其他操作"));
        finish();
    }

    /**
     * Sleeps one second on a background thread so the main thread can keep drawing the green
     * success view. An interrupt only prints the stack trace, and finish still runs.
     */
    private void finishDelayed() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                FaceAuthActivity.this.finish();
            }
        }.start();
    }

    /**
     * The extra keys must match those written in start. The hint is shown only when
     * IfaaConfig.defaultEnabled is set.
     */
    private void initViews() {
        Intent intent = getIntent();
        this.reasonTitle = intent.getStringExtra("reasonTitle");
        this.fallbackTitle = intent.getStringExtra("fallbackTitle");
        this.registerStatus = intent.getBooleanExtra("registerStatus", false);
        setContentView(LayoutIds.faceauth_main);
        this.titleView = findViewById(ViewIds.face_status);
        // The reason title stays visible as the status text until a broadcast replaces it.
        this.titleView.setText(this.reasonTitle);
        this.successView = findViewById(ViewIds.circle_view);
        this.faceImage = findViewById(ViewIds.imageFaceAuth);
        this.resultLayout = findViewById(ViewIds.result_layout);
        this.bottomLayout = findViewById(ViewIds.default_layout);
        this.cancelButton = findViewById(ViewIds.button_cancel);
        this.cancelButton.setOnClickListener(this);
        this.fallbackButton = findViewById(ViewIds.button_fallback);
        this.fallbackButton.setOnClickListener(this);
        this.hintView = findViewById(ViewIds.hintView);
        if (IfaaConfig.defaultEnabled) {
            this.hintView.setVisibility(View.VISIBLE);
        } else {
            this.hintView.setVisibility(View.GONE);
        }
        // The scanning animation starts at once and is replayed by onClick on each retry.
        playAnimation();
    }

    /**
     * The flows are stored for every status, replacing any earlier ones, but the activity is
     * launched only for STATUS_WAITING_FOR_INPUT. The status is broadcast in every case.
     */
    public static void start(boolean registerStatus, RegisterFlow registerFlow, AuthFlow authFlow, IfaaConfig ifaaConfig, AuthStatus authStatus, AuthParams authParams) {
        Context applicationContext = ifaaConfig.getContext().getApplicationContext();
        authCallback = authFlow;
        registerCallback = registerFlow;
        if (authStatus == AuthStatus.STATUS_WAITING_FOR_INPUT) {
            Intent intent = new Intent();
            intent.setClass(applicationContext, FaceAuthActivity.class);
            // startActivity requires FLAG_ACTIVITY_NEW_TASK when called from the application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // These extra keys are the ones initViews reads back.
            intent.putExtra("reasonTitle", ifaaConfig.getAccessToken());
            intent.putExtra("fallbackTitle", ifaaConfig.getSignature());
            intent.putExtra("registerStatus", registerStatus);
            applicationContext.startActivity(intent);
        }
        // The broadcast reaches a receiver only if one is registered when it is delivered.
        sendStatus(applicationContext, authStatus.ordinal());
    }

    public static void sendStatus(Context context, int status) {
        Intent intent = new Intent("com.valmeza.etas.activity.FaceAuthActivity_status_action");
        intent.putExtra("com.valmeza.etas.activity.FaceAuthActivity_status_value", status);
        // Restricting the intent to this app's package keeps other apps from receiving the status.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void playAnimation() {
        this.faceImage.startAnimation(AnimationUtils.loadAnimation(this, AnimIds.anim_faceauth));
    }

    /**
     * Reports that face checking is blocked after repeated failures and closes the screen.
     */
    private void systemBlock() {
        AuthManager.getCurrentInstance().onResult(new AuthInfo(ErrorCode.STATUS_RESULT_SYSTEM_BLOCK, "连续多次校验失败，人脸校验被暂时锁定"));
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == this.cancelButton.getId()) {
            cancelAuth();
        } else if (view.getId() == this.fallbackButton.getId()) {
            // Trace: before any failure or after the first one (retryCount 0 or 1) a press replays
            // the animation and resends the request. After the second failure (retryCount 2) a
            // press reports a fallback.
            if (this.retryCount <= 1) {
                playAnimation();
                if (this.registerStatus) {
                    registerCallback.sendRegisterRequest();
                } else {
                    authCallback.sendAuthRequest();
                }
            } else {
                fallbackAuth();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Stops any method trace started through Debug before the screen is set up.
        Debug.stopMethodTracing();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valmeza.etas.activity.FaceAuthActivity_status_action");
        this.statusReceiver = new FaceAuthStatusReceiver(this);
        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED so broadcasts from
        // other apps cannot reach it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.statusReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.statusReceiver, intentFilter);
        }
        // Registration and initViews both run on the main thread, where onReceive is delivered, so
        // no status is handled before the views exist.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the face session on every exit path, including after success or a reported
        // result.
        IfaaManager.cancel(this, IfaaConfig.AuthType.AUTHTYPE_FACE);
        unregisterReceiver(this.statusReceiver);
        // Clearing the static flows stops them from outliving this activity. A later start must
        // store new flows before a retry can use them.
        if (registerCallback != null) {
            registerCallback = null;
        }
        if (authCallback != null) {
            authCallback = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back is always consumed. Once success has set finished, it does nothing at all.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (!this.finished) {
                cancelAuth();
            }
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // A 600 by 480 success view gives a viewSize of 480.
            viewSize = Math.min(this.successView.getWidth(), this.successView.getHeight());
        }
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(StyleIds.ISFullDialog);
    }
}
