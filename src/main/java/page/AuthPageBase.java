package page;

import android.app.Activity;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * A custom one-tap login page: it configures the SDK's page before the page is shown.
 */
public abstract class AuthPageBase {
    protected final Activity activity;

    public AuthPageBase(Activity activity) {
        this.activity = activity;
    }

    public abstract void configureAuthPage(PhoneNumberAuthHelper phoneNumberAuthHelper);
}
