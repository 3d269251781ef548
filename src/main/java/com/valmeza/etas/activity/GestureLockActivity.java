/*
 * Drives a pattern-lock screen that either enrolls a new pattern (draw it, then redraw it to
 * confirm) or checks a drawn pattern against the stored one. A boolean intent extra chooses the
 * mode. readIntent must run before initViews, because the enroll flag decides which views are
 * shown. Each drawn pattern reaches patternListener, which picks a GestureStatus. applyStatus then
 * updates the status text, plays the shake, calls the register or verify flow, and ends the
 * activity through one of the notify methods. Those methods finish the activity and pass the
 * outcome to AuthManager on a new thread.
 */
package com.valmeza.etas.activity;

import app.auth.AuthManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import auth2.AuthFlow;
import auth2.RegisterFlow;

import app.ui.StatusBarActivity;

import com.valmeza.etas.views.GestureIndicatorGroup;
import com.valmeza.etas.views.GestureLockViewGroup;

import java.util.ArrayList;
import java.util.List;

import ifaa.AnimIds;
import ifaa.ColorIds;
import ifaa.ErrorCode;
import ifaa.IfaaConfig;
import ifaa.LayoutIds;
import ifaa.StringIds;
import ifaa.ViewIds;

import gesture.GestureExtras;

import report.ResultReporter;

public class GestureLockActivity extends StatusBarActivity {

    /**
     * Milliseconds the pattern view waits before it returns to its default state after a result is
     * shown.
     */
    private long resetDelay = 600;
    private TextView statusText;
    private GestureLockViewGroup patternView;
    private GestureIndicatorGroup indicatorView;
    private TextView retryButton;
    /**
     * Copy of the first valid enrollment drawing. Null means the next drawing is a first attempt;
     * non-null means the next drawing is the confirmation.
     */
    private List<Integer> firstPattern = null;
    private boolean isEnroll;
    private IfaaConfig authHelper;
    /**
     * Verification attempts left. It is 5 unless the intent supplies another count, and it drops
     * by one on each failed verification.
     */
    private int remainingRetries = 5;


    /**
     * Does not call super, so back ends the activity only through notifyError, which reports the
     * cancel to AuthManager.
     */
    @Override
    public void onBackPressed() {
        notifyError(ErrorCode.STATUS_RESULT_CANCELED.getCode(), "Operation cancel.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.gesture_lock);
        readIntent();
        initViews();
        bindListeners();
    }

    private void initViews() {
        setTransparentStatusBar();

        statusText = findViewById(ViewIds.gestureStatusText);
        retryButton = findViewById(ViewIds.gestureResetText);
        patternView = findViewById(ViewIds.gestureLockView);
        indicatorView = findViewById(ViewIds.gestureIndicator);

        // Both modes start with the default prompt, but resetPattern restores this text only in
        // enroll mode.
        statusText.setTextColor(getResources().getColor(GestureStatus.ENROLL_DEFAULT.colorRes));
        statusText.setText(GestureStatus.ENROLL_DEFAULT.textRes);

        TextView titleText = findViewById(ViewIds.titleText);
        int titleTextId;
        if (isEnroll) {
            indicatorView.setVisibility(View.VISIBLE);
            titleTextId = StringIds.gesture_enroll_title;
        } else {
            // Verify mode hides the confirmation indicator and shows the drawn path and the back
            // image.
            indicatorView.setVisibility(View.GONE);
            patternView.setShowPath(true);
            ImageView backImage = findViewById(ViewIds.gestureBackImage);
            backImage.setVisibility(View.VISIBLE);
            titleTextId = StringIds.gesture_verify_title;
        }
        titleText.setText(titleTextId);
    }

    private void bindListeners() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides itself before resetPattern runs; in enroll mode resetPattern hides it
                // again.
                retryButton.setVisibility(View.INVISIBLE);
                resetPattern();
            }
        });
        patternView.setOnPatternListener(patternListener);
    }

    private void readIntent() {
        Intent data = getIntent();
        isEnroll = data.getBooleanExtra(GestureExtras.ENROLL, false);
        // If the extra is missing, the current value is kept, so the default of 5 applies.
        remainingRetries = data.getIntExtra(GestureExtras.RETRIES, remainingRetries);

        authHelper = new IfaaConfig(this);
        authHelper.setAuthType(IfaaConfig.AuthType.AUTHTYPE_GESTURE);
        authHelper.setBizKey(data.getStringExtra(GestureExtras.BIZ_KEY));
        authHelper.setPluginName(data.getStringExtra(GestureExtras.PLUGIN_NAME));
    }

    void resetPattern() {
        if (isEnroll) {
            retryButton.setVisibility(View.INVISIBLE);
            statusText.setTextColor(getResources().getColor(GestureStatus.ENROLL_DEFAULT.colorRes));
            statusText.setText(GestureStatus.ENROLL_DEFAULT.textRes);
        }
        // Clearing firstPattern sends the next drawing back to the first enrollment step, even
        // after a confirmation mismatch.
        firstPattern = null;
        patternView.setPattern(GestureLockViewGroup.PatternState.DEFAULT);
        indicatorView.resetDisplayModes();
    }

    private GestureLockViewGroup.OnPatternListener patternListener = new GestureLockViewGroup.OnPatternListener() {

        @Override
        public void onPatternDetected(final List<Integer> pattern) {
            // In enroll mode a first drawing of fewer than 4 points is rejected, and one of 4 or
            // more is copied, so later changes to the view's list cannot alter it. In verify mode
            // each failure decrements remainingRetries, and the lock status is chosen once the
            // count drops below 1. With 5 retries, the fifth failure takes it from 1 to 0 and
            // locks.
            GestureStatus newStatus;
            if (isEnroll) {
                if (firstPattern == null) {
                    if (pattern.size() < 4) {
                        newStatus = GestureStatus.ENROLL_LESS_ERROR;
                    } else {
                        firstPattern = new ArrayList<>(pattern);
                        newStatus = GestureStatus.ENROLL_SUCCESS;
                    }
                } else {
                    // A mismatch keeps firstPattern, so the user redraws only the confirmation
                    // unless the retry button resets the whole flow.
                    if (firstPattern.equals(pattern)) {
                        newStatus = GestureStatus.ENROLL_CONFIRM_SUCCESS;
                    } else {
                        newStatus = GestureStatus.ENROLL_CONFIRM_ERROR;
                    }
                }
            } else {
                if (verifyPattern(pattern)) {
                    newStatus = GestureStatus.VERIFY_SUCCESS;
                } else {
                    remainingRetries--;
                    if ( remainingRetries < 1){
                        newStatus = GestureStatus.PASSWORD_HANDLE_LOCK_PROMPT;
                    }else{
                        newStatus = GestureStatus.VERIFY_RETRY_PROMPT;
                    }
                }
            }
            applyStatus(newStatus, pattern);
        }

        @Override
        public void onPatternCleared() {
            // Cancels a reset that applyStatus may have scheduled with setPatternDelayed.
            patternView.cancelPendingReset();
        }

    };

    /**
     * Each status carries a message resource and a flag saying whether the text shakes. The same
     * flag picks the error color over the normal one.
     */
    private enum GestureStatus {
        ENROLL_DEFAULT(StringIds.gesture_draw),
        ENROLL_SUCCESS(StringIds.gesture_enroll_again),
        ENROLL_LESS_ERROR(StringIds.gesture_too_short, true),
        ENROLL_CONFIRM_ERROR(StringIds.gesture_confirm_error, true),
        ENROLL_CONFIRM_SUCCESS(StringIds.gesture_enroll_success),
        ENROLL_FAILED(StringIds.gesture_enroll_failed, true),
        VERIFY_SUCCESS(StringIds.gesture_verify_success),
        VERIFY_FAILED(StringIds.gesture_verify_failed, true),
        VERIFY_RETRY_PROMPT(StringIds.gesture_retry, true),
        PASSWORD_HANDLE_LOCK_PROMPT(StringIds.gesture_locked, true);

        private int textRes;
        private int colorRes;
        private boolean shake;

        GestureStatus(int textRes) {
            this(textRes, false);
        }

        GestureStatus(int textRes, boolean shake) {
            this.textRes = textRes;
            this.shake = shake;
            this.colorRes = shake ? ColorIds.text_error : ColorIds.text_normal;
        }

    }


    /**
     * Builds a new AuthFlow on each call and checks the byte form of the pattern with it.
     */
    private boolean verifyPattern(final List<Integer> pattern) {
        AuthFlow auth = new AuthFlow(authHelper);
        return auth.verifyPassword(toBytes(pattern));
    }

    /**
     * Stores the confirmed pattern as bytes through RegisterFlow, with the default flag set to
     * true.
     */
    private boolean enrollPattern(final List<Integer> pattern) {
        RegisterFlow auth = new RegisterFlow(authHelper);
        boolean setDefault = true;
        return auth.setPassword(toBytes(pattern), setDefault);
    }

    private void applyStatus(final GestureStatus gestureStatus, final List<Integer> pattern) {
        // Every status first gets its text, its color and an optional shake. Cases that break fall
        // through to the delayed reset at the end; cases that finish the activity or schedule
        // their own reset return instead.
        statusText.setTextColor(getResources().getColor(gestureStatus.colorRes));
        statusText.setText(gestureStatus.textRes);
        if (gestureStatus.shake) {
            playShake(statusText);
        }
        switch (gestureStatus) {
            case ENROLL_DEFAULT:
                break;
            case ENROLL_SUCCESS:
                // Shows the first drawing on the indicator and reveals the retry button so the
                // user can start over.
                if (firstPattern != null) {
                    indicatorView.setIndicator(pattern);
                    retryButton.setVisibility(View.VISIBLE);
                }
                break;
            case VERIFY_SUCCESS:
                ResultReporter.reportSuccess(this, authHelper.getAuthType().getValue(), authHelper.getPluginName(),
                        authHelper.getBizKey());
                notifyVerifySuccess();
                return;
            case ENROLL_CONFIRM_SUCCESS:
                // The reset is scheduled before the result is stored, and both outcomes finish the
                // activity.
                patternView.setPatternDelayed(GestureLockViewGroup.PatternState.DEFAULT, resetDelay);
                if (enrollPattern(pattern)) {
                    notifyEnrollSuccess();
                    ResultReporter.reportSuccess(this, authHelper.getAuthType().getValue(), authHelper.getPluginName(),
                            authHelper.getBizKey());
                } else {
                    int code = ErrorCode.CLIENT_ERROR.getCode();
                    // The failure message comes from the text resource of ENROLL_FAILED.
                    String msg = getResources().getString(GestureStatus.ENROLL_FAILED.textRes);
                    notifyError(code, msg);
                }
                return;
            case PASSWORD_HANDLE_LOCK_PROMPT:
                // On lock, shows the error state, reports the lock, and ends with
                // STATUS_RESULT_SYSTEM_BLOCK and the locked message.
                patternView.setPattern(GestureLockViewGroup.PatternState.ERROR);
                ResultReporter.reportLocked(this, authHelper.getAuthType().getValue(), authHelper.getPluginName(),
                        authHelper.getBizKey());
                int code = ErrorCode.STATUS_RESULT_SYSTEM_BLOCK.getCode();
                String msg = getResources().getString(GestureStatus.PASSWORD_HANDLE_LOCK_PROMPT.textRes);
                notifyError(code, msg);
                return;
            case ENROLL_LESS_ERROR:
            case ENROLL_CONFIRM_ERROR:
                patternView.setPattern(GestureLockViewGroup.PatternState.ERROR);
                break;
            case VERIFY_RETRY_PROMPT:
                patternView.setPattern(GestureLockViewGroup.PatternState.ERROR);
                patternView.setPatternDelayed(GestureLockViewGroup.PatternState.DEFAULT, resetDelay);
                // Replaces the generic message with the retry text formatted with the remaining
                // count, for example 4 after the first failure with the default budget.
                statusText.setTextColor(getResources().getColor(GestureStatus.VERIFY_RETRY_PROMPT.colorRes));
                statusText.setText(String.format(getResources().getString(GestureStatus.VERIFY_RETRY_PROMPT.textRes),remainingRetries));
                playShake(statusText);
                return;
            // Statuses with no case here, ENROLL_FAILED and VERIFY_FAILED, leave the pattern view
            // unchanged.
            default:
                return;
        }

        // Reached only by ENROLL_DEFAULT, ENROLL_SUCCESS, ENROLL_LESS_ERROR and
        // ENROLL_CONFIRM_ERROR.
        patternView.setPatternDelayed(GestureLockViewGroup.PatternState.DEFAULT, resetDelay);

    }

    private void playShake(View view) {
        Animation shake = AnimationUtils.loadAnimation(this, AnimIds.anim_shake);
        view.startAnimation(shake);
    }

    /**
     * Narrows each cell index to one byte by a plain cast, so [0, 1, 2, 5] becomes {0, 1, 2, 5}.
     * Values outside -128..127 wrap, so 300 becomes 44.
     */
    private byte[] toBytes(final List<Integer> pattern) {
        byte[] patternBytes = new byte[pattern.size()];
        for (int i = 0; i < pattern.size(); i++) {
            patternBytes[i] = (byte) pattern.get(i).intValue();
        }
        return patternBytes;
    }

    /**
     * Finishes the activity first, then tells AuthManager to continue with step three on a new
     * thread, off the UI thread.
     */
    private void notifyVerifySuccess() {
        finish();
        new Thread() {
            @Override
            public void run() {
                AuthManager.getCurrentInstance().continueStepThree();
            }
        }.start();
    }

    /**
     * Follows the same order as notifyVerifySuccess but continues with step two after enrollment.
     */
    private void notifyEnrollSuccess() {
        finish();
        new Thread() {
            @Override
            public void run() {
                AuthManager.getCurrentInstance().continueStepTwo();
            }
        }.start();
    }

    /**
     * Passes the code and message to AuthManager.onError on a separate thread after the activity
     * finishes.
     */
    private void notifyError(int code, final String msg) {
        finish();
        new Thread() {
            @Override
            public void run() {
                AuthManager.getCurrentInstance().onError(code, msg);
            }
        }.start();
    }

    /**
     * Takes a View, the signature a layout click handler needs, and reports a cancel just as the
     * back key does.
     */
    public void windowBack(View view) {
        onBackPressed();
    }
    
}
