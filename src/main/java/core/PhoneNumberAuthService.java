package core;

import android.app.Activity;

import callback.AuthCallback;
import page.AuthPageBase;

/**
 * The one-tap phone-number login: its key, the login page and the environment check.
 */
public interface PhoneNumberAuthService {

    void setAuthInfo(String authInfo);

    void startLogin(Activity activity, String connectionKey, AuthCallback listener, AuthPageBase authPageBase);

    void quitLoginPage();

    void checkEnvironment(int authType, AuthCallback callback);
}
