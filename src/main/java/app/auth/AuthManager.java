package app.auth;

import android.content.Context;
import android.content.Intent;

import com.valmeza.etas.activity.GestureLockActivity;
import com.valmeza.etas.activity.PinAuthActivity;
import com.valmeza.etas.activity.PinSettingActivity;

import auth2.AuthFlow;
import auth2.RegisterFlow;
import callback.AuthCallback;
import gesture.GestureExtras;
import ifaa.AuthInfo;
import ifaa.ErrorCode;
import ifaa.IfaaConfig;
import ifaa.IfaaConfig.AuthType;
import json.JsonCodec;
import pin.PinExtras;

/**
 * Drives one IFAA operation for a config, the server's IFAA request and a callback. Step one
 * opens the screen that verifies the user (PIN or gesture; the other types go straight on), step
 * two registers through RegisterFlow, step three authenticates through AuthFlow. The final
 * AuthInfo reaches the callback as JSON: onSuccess for SUCCESS, onFailure otherwise.
 */
public class AuthManager {
    private static AuthManager currentInstance;
    private final IfaaConfig config;
    private final String request;
    private final AuthCallback callback;

    public AuthManager(IfaaConfig config, String request, AuthCallback callback) {
        this.config = config;
        this.request = request;
        this.callback = callback;
    }

    /** The operation the screens report to: the one started last. */
    public static AuthManager getCurrentInstance() {
        return currentInstance;
    }

    /** Step one: registers (true) or authenticates (false) the user of the config. */
    public void start(boolean register) {
        currentInstance = this;
        AuthType type = config.getAuthType();
        Class<?> screen;
        Intent intent = new Intent();
        if (type == AuthType.AUTHTYPE_PIN) {
            screen = register ? PinSettingActivity.class : PinAuthActivity.class;
            intent.putExtra(PinExtras.BIZ_KEY, config.getBizKey());
            intent.putExtra(PinExtras.PLUGIN_NAME, config.getPluginName());
        } else if (type == AuthType.AUTHTYPE_GESTURE) {
            screen = GestureLockActivity.class;
            intent.putExtra(GestureExtras.ENROLL, register);
            intent.putExtra(GestureExtras.BIZ_KEY, config.getBizKey());
            intent.putExtra(GestureExtras.PLUGIN_NAME, config.getPluginName());
        } else if (register) {
            continueStepTwo();
            return;
        } else {
            continueStepThree();
            return;
        }
        Context context = config.getContext();
        intent.setClass(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Step two: the user is verified, register. */
    public void continueStepTwo() {
        RegisterFlow flow = new RegisterFlow(config);
        flow.setRequestToken(request);
        flow.sendRegisterRequest();
    }

    /** Step three: the user is verified, authenticate. */
    public void continueStepThree() {
        AuthFlow flow = new AuthFlow(config);
        flow.setRequestToken(request);
        flow.sendAuthRequest();
    }

    /** An error of a screen: IFAA's 102 (cancelled) and 103 (failed), or an ErrorCode's code. */
    public void onError(int code, String msg) {
        ErrorCode errorCode = code == 102 ? ErrorCode.STATUS_RESULT_CANCELED
                : code == 103 ? ErrorCode.STATUS_RESULT_AUTH_FAIL : ErrorCode.CLIENT_ERROR;
        for (ErrorCode value : ErrorCode.values()) {
            if (value.getCode() == code) {
                errorCode = value;
            }
        }
        onResult(new AuthInfo(errorCode, msg));
    }

    /** The outcome of the operation. */
    public void onResult(AuthInfo authInfo) {
        String json = JsonCodec.getInstance().toJson(authInfo);
        if (authInfo.getResult() == ErrorCode.SUCCESS) {
            callback.onSuccess(json);
        } else {
            callback.onFailure(new Exception(json));
        }
    }
}
