/*
 * Collects a new PIN twice in a window anchored to the bottom of the screen and stores it once
 * both entries match. The first field rejects text that PinValidator flags; otherwise it saves the
 * text in firstPin and moves focus to the confirmation field, which is compared against firstPin.
 * A match stores the PIN through RegisterFlow, reports success and continues AuthManager at step
 * two. A failed store, a back press or an outside touch ends the activity through notifyError. A
 * wrong entry shows a tip and empties only that field after 400 ms.
 */
package com.valmeza.etas.activity;

import app.auth.AuthManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.ui.StatusBarActivity;

import auth2.RegisterFlow;

import validation.PinValidator;

import input.PasswordHelper;

import com.valmeza.etas.views.PasswordEditText;

import ifaa.IfaaConfig;
import ifaa.LayoutIds;
import ifaa.StringIds;
import ifaa.StyleIds;
import ifaa.ViewIds;

import pin.PinExtras;

import util.StringUtils;

import report.ResultReporter;

public class PinSettingActivity extends StatusBarActivity {
    private PasswordEditText newPasswordInput;
    private PasswordEditText confirmPasswordInput;
    private TextView tipView;
    private PasswordHelper passwordHelper;
    /**
     * Last accepted entry from the first field. The confirmation is compared against it, and it
     * stays set after a mismatch, so only the confirmation needs retyping.
     */
    private String firstPin;
    private IfaaConfig authHelper;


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
        setupInputListeners();
    }

    private void setupWindow() {
        Window window = getWindow();
        // Uses the same window setup as PinAuthActivity, so outside touches reach onTouchEvent as
        // ACTION_OUTSIDE.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        window.setContentView(LayoutIds.pin_setting);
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
        newPasswordInput = findViewById(ViewIds.newPinInput);
        confirmPasswordInput = findViewById(ViewIds.confirmPinInput);
        passwordHelper = new PasswordHelper(this);
        if (null != newPasswordInput) {
            passwordHelper.attachInput(newPasswordInput);
        }
        if (null != confirmPasswordInput) {
            passwordHelper.attachInput(confirmPasswordInput);
        }
    }

    private void setupInputListeners() {
        newPasswordInput.setOnPasswordChangeListener(new PasswordEditText.OnPasswordChangeListener() {
            // Each field keeps its own needsClear, so a tip shown for one field is cleared only
            // when that field becomes empty.
            boolean needsClear = false;

            @Override
            public void onInputCompleted(String text) {
                // Invalid text leaves firstPin unchanged and keeps focus in this field.
                if (PinValidator.isInvalid(text)) {
                    needsClear = true;
                    tipView.setText(StringIds.pin_too_simple);
                    clearDelayed(newPasswordInput);
                } else {
                    confirmPasswordInput.requestFocus();
                    firstPin = text;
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
        confirmPasswordInput.setOnPasswordChangeListener(new PasswordEditText.OnPasswordChangeListener() {
            boolean needsClear = false;

            @Override
            public void onInputCompleted(String text) {
                // On a match the PIN is stored. If storing fails, the activity ends with code 101
                // and the set-failed message.
                if (StringUtils.isEqual(firstPin, text)) {
                    if (saveNewPin(text)) {
                        // Success is reported before notifyComplete finishes the activity.
                        ResultReporter.reportSuccess(PinSettingActivity.this,
                                authHelper.getAuthType().getValue(), authHelper.getPluginName(),
                                authHelper.getBizKey());
                        notifyComplete();
                    } else {
                        String msg = getResources().getString(StringIds.pin_set_failed);
                        notifyError(101, msg);
                    }
                } else {
                    // A mismatch keeps firstPin, and only the confirmation field is emptied.
                    needsClear = true;
                    tipView.setText(StringIds.pin_mismatch);
                    clearDelayed(confirmPasswordInput);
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

    private boolean saveNewPin(String pin) {
        RegisterFlow auth = new RegisterFlow(authHelper);
        boolean setDefault = true;
        // The PIN becomes bytes in the platform default charset and is stored with the default
        // flag set to true.
        return auth.setPassword(pin.getBytes(), setDefault);
    }

    private void clearDelayed(final PasswordEditText input) {
        // Empties the given field 400 ms later on the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                input.setText("");
            }
        }, 400);
    }


    /**
     * Finishes the activity, then continues with step two on a new thread.
     */
    private void notifyComplete() {
        finish();
        new Thread() {
            @Override
            public void run() {
                AuthManager.getCurrentInstance().continueStepTwo();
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

    /**
     * Reports a cancel in the same way as the back key.
     */
    public void windowBack(View view) {
        onBackPressed();
    }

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
