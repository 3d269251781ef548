/*
 * Shows a PIN entry window anchored to the bottom of the screen, checks each completed entry and
 * reports the result to AuthManager. onCreate sets up the window first, then builds the IfaaConfig
 * from intent extras, then the views, then the listener that checks entries. A wrong PIN uses one
 * attempt, shows a retry tip and empties the input 400 ms later. Running out of attempts or
 * cancelling ends the activity through notifyError, and a correct PIN ends it through
 * notifySuccess.
 */
package com.valmeza.etas.activity;

import app.auth.AuthManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import auth2.AuthFlow;

import input.PasswordHelper;

import com.valmeza.etas.views.PasswordEditText;

import ifaa.AnimIds;
import ifaa.IfaaConfig;
import ifaa.IfaaManager;
import ifaa.LayoutIds;
import ifaa.StringIds;
import ifaa.StyleIds;
import ifaa.ViewIds;

import pin.PinExtras;

import util.StringUtils;

public class PinAuthActivity extends Activity {
    private PasswordEditText passwordInput;
    private TextView tipView;
    private PasswordHelper passwordHelper;
    private IfaaConfig authHelper;
    /**
     * Decremented once per wrong PIN; the lock is reported when it drops below 1.
     */
    private int remainingAttempts;

    public PinAuthActivity() {
        remainingAttempts = IfaaManager.getVersion();
    }

    @Override
    public void onBackPressed() {
        notifyError(102, "Operation cancel.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        initAuth();
        initViews();
        setupInputListener();
    }

    private void setupWindow() {
        Window window = getWindow();
        // Not-touch-modal plus watch-outside-touch makes touches outside the bottom window arrive
        // in onTouchEvent as ACTION_OUTSIDE, which cancels.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        window.setContentView(LayoutIds.pin_auth);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(StyleIds.PinWindowAnimation);
        window.setGravity(Gravity.BOTTOM);
    }

    private void initAuth() {
        Intent data = getIntent();
        authHelper = new IfaaConfig(this);
        authHelper.setAuthType(IfaaConfig.AuthType.AUTHTYPE_PIN);
        authHelper.setBizKey(data.getStringExtra(PinExtras.BIZ_KEY));
        authHelper.setPluginName(data.getStringExtra(PinExtras.PLUGIN_NAME));
    }

    private void initViews() {
        tipView = findViewById(ViewIds.pinTipText);
        passwordInput = findViewById(ViewIds.pinInput);
        passwordHelper = new PasswordHelper(this);
        if (null != passwordInput) {
            passwordHelper.attachInput(passwordInput, true);
        }
    }

    private void setupInputListener() {
        passwordInput.setOnPasswordChangeListener(new PasswordEditText.OnPasswordChangeListener() {
            // Set after a wrong PIN, so the tip is cleared only when the input next becomes empty,
            // not on ordinary edits.
            boolean needsClear = false;

            @Override
            public void onInputCompleted(String text) {
                if (verifyPin(text)) {
                    notifySuccess();
                } else {
                    // With 3 attempts left, a wrong PIN leaves 2 and shows the retry tip with 2.
                    // With 1 left, a wrong PIN reaches 0 and reports the lock with code 103.
                    remainingAttempts--;
                    if (remainingAttempts < 1) {
                        String errorMessage = getResources().getString(StringIds.pin_locked);
                        notifyError(103, errorMessage);
                    } else {
                        String errorMessage = getResources().getString(StringIds.pin_retry);
                        String msg = String.format(errorMessage, remainingAttempts);
                        tipView.setText(msg);
                        playShake(tipView);
                        needsClear = true;
                        clearDelayed(passwordInput);
                    }
                }
            }

            @Override
            public void onInputChanged(String text) {
                if (StringUtils.isEmpty(text) && needsClear) {
                    tipView.setText("");
                    needsClear = false;
                }
            }
        });
    }

    private boolean verifyPin(String pin) {
        AuthFlow auth = new AuthFlow(authHelper);
        // String.getBytes() encodes the PIN in the platform default charset.
        return auth.verifyPassword(pin.getBytes());

    }

    private void clearDelayed(final PasswordEditText input) {
        // A Handler built with no arguments posts to the looper of the calling thread, here the UI
        // thread, and empties the input 400 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                input.setText("");
            }
        }, 400);
    }

    private void playShake(View view) {
        Animation shake = AnimationUtils.loadAnimation(this, AnimIds.anim_shake);
        view.startAnimation(shake);
    }

    /**
     * Finishes the activity, then continues with step three on a new thread.
     */
    private void notifySuccess() {
        finish();
        new Thread() {
            @Override
            public void run() {
                AuthManager.getCurrentInstance().continueStepThree();
            }
        }.start();
    }

    /**
     * Finishes the activity, then passes the code and message to AuthManager.onError on a new
     * thread.
     */
    private void notifyError(final int code, final String msg) {
        finish();
        new Thread() {
            @Override
            public void run() {
                AuthManager.getCurrentInstance().onError(code, msg);
            }
        }.start();
    }

    public void windowBack(View view) {
        onBackPressed();
    }

    /**
     * Returning true consumes the outside touch; all other events get the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // a touch outside the bottom window cancels the operation
        if (MotionEvent.ACTION_OUTSIDE == action) {
            onBackPressed();
            return true;
        }
        return super.onTouchEvent(event);
    }
    
}
