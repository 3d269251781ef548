/*
 * Runs the PIN flow end to end under Robolectric: it registers a PIN for business key pay, then
 * authenticates with it, driving the setting and verify screens and printing what the callback
 * received. Both AuthManager runs share one config and the same server request, and the start flag
 * picks setting or verifying. Each result is handed from the callback to a queue, and the test
 * waits on that queue after typing into each screen.
 */
package app.auth;

import static app.constant.TagType.TAG_CHALLENGE;
import static app.constant.TagType.TAG_TOKEN;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Security;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.protocol.Requests;
import callback.AuthCallback;
import com.valmeza.etas.activity.PinAuthActivity;
import com.valmeza.etas.activity.PinSettingActivity;
import com.valmeza.etas.activity.Screens;
import ifaa.IfaaConfig;
import ifaa.IfaaManager;
import keystore.AndroidKeyStoreProvider;

/** The README's example: register, then authenticate, with a PIN; prints what the callback receives. */
@RunWith(RobolectricTestRunner.class)
public class PinExample {

    @Test
    public void run() throws Exception {
        // The keystore provider is added before IfaaManager.init and before any key is needed.
        Security.addProvider(new AndroidKeyStoreProvider());   // the device's keystore (stand-in)
        Context context = RuntimeEnvironment.getApplication();
        IfaaManager.init(context);
        IfaaConfig config = new IfaaConfig(context);
        config.setAuthType(IfaaConfig.AuthType.AUTHTYPE_PIN);
        config.setBizKey("pay");
        // the server's IFAA request: Base64 of a TLV request for user-1 with a challenge
        String request = Base64.encodeToString(Requests.request(TAG_TOKEN, "user-1", TAG_CHALLENGE, "c-42"), Base64.NO_WRAP);
        // Each callback result lands in this queue; poll waits up to ten seconds and returns null
        // if nothing arrived, which then prints as null.
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        AuthCallback callback = new AuthCallback() {
            public void onSuccess(String result) {
                received.add("onSuccess: " + result);
            }

            public void onFailure(Exception e) {
                received.add("onFailure: " + e.getMessage());
            }
        };

        new AuthManager(config, request, callback).start(true);    // opens the PIN setting window
        // 258046 is neither one repeated digit nor a run that steps by one, so
        // PinValidator.isInvalid returns false for it.
        Screens.type(Screens.show(PinSettingActivity.class, next()), "258046258046");   // the PIN, twice
        System.out.println(received.poll(10, TimeUnit.SECONDS));
        new AuthManager(config, request, callback).start(false);   // opens the PIN verify window
        Screens.type(Screens.show(PinAuthActivity.class, next()), "258046");
        System.out.println(received.poll(10, TimeUnit.SECONDS));
    }

    /**
     * Removes and returns the next recorded started-activity intent, so each call pairs in order
     * with one AuthManager start.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
