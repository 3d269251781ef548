/*
 * Gives each test a new server with app-1 registered for two services, points the static endpoint
 * URLs at it, and resets the two singletons so AuthManager starts empty. It also offers helpers to
 * log in, reach the SDK helper and read callback results. The backend lambda and the callback feed
 * state that subclasses read: fetches counts token requests, and results queues each callback
 * outcome as text, in the order delivered.
 */
package auth;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import app.util.AuthPageConfigurator;
import callback.AuthCallback;
import callback.TokenClient;
import core.ApiUrls;
import core.HttpClient;
import model.TokenResult;
import server.AuthServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The replacement server with app-1, ApiUrls pointed at it, a fresh AuthManager and the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginTestBase {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected AuthServer server;
    protected AuthServer.App app;
    protected AuthManager manager;
    /**
     * JUnit builds a new instance for each test method, so this count starts at zero in every
     * test.
     */
    protected int fetches;
    /**
     * The blocking queue lets result() wait for a callback delivered from any thread.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    /** The app's backend: takes the signed token request to the server. */
    protected final TokenClient backend = request -> {
        fetches++;
        Gson gson = new Gson();
        // The request is turned into JSON and back into a map so that its fields become the
        // parameters HttpClient.call posts, with an empty third map.
        Map<String, Object> params = gson.fromJson(gson.toJson(request), Map.class);
        return gson.fromJson(HttpClient.call(server.url("/token"), params, Map.of()).body().string(), TokenResult.class);
    };

    protected final AuthCallback callback = new AuthCallback() {
        @Override
        public void onSuccess(String result) {
            results.add(result);
        }

        @Override
        public void onFailure(Exception e) {
            // Failures are queued as fail: plus the message, so a test compares one string
            // whichever way the call ended.
            results.add("fail: " + e.getMessage());
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new AuthServer();
        // Both services are registered here; a test can remove one from app.services to make the
        // server refuse it.
        app = server.addApp("app-1", "secret-1", "IFAA", "PHONE_VERIFICATION");
        // These URLs are static fields, so each test rewrites them for its own server's port.
        ApiUrls.invokeUrl = server.url("/invoke");
        ApiUrls.serviceCodeUrl = server.url("/serviceCodes");
        ApiUrls.serviceKeyUrl = server.url("/serviceKey");
        // Clearing both static instance fields makes the next getInstance build a new object, so
        // no token or SDK state carries over from another test.
        for (Class<?> singleton : new Class<?>[] {PhoneNumberAuthHelper.class, AuthManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        manager = AuthManager.getInstance(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** initAuth, then startPhoneLogin with the app's page; the SDK's page waits for the user. */
    protected AuthPageConfigurator login() throws Exception {
        manager.initAuth(context, "app-1", "secret-1", backend);
        // setup() takes the activity through create, start and resume, so the page is configured
        // on a running activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AuthPageConfigurator page = new AuthPageConfigurator(activity);
        manager.startPhoneLogin(activity, "app-1", callback, page);
        return page;
    }

    protected PhoneNumberAuthHelper sdk() {
        // Returns the helper singleton that AuthManager obtained, so a test can simulate the
        // user's actions on the login page.
        return PhoneNumberAuthHelper.getInstance(context, null);
    }

    protected String result() throws InterruptedException {
        // Waits up to ten seconds and returns null if no callback came, which then fails the
        // caller's assertEquals.
        return results.poll(10, TimeUnit.SECONDS);
    }
}
