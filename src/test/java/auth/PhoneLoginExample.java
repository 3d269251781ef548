/*
 * Runs one whole one-tap login without the base class. It registers an app with a single service,
 * points the endpoint URLs at a new server and initialises AuthManager with a backend lambda. It
 * then starts the login, simulates the button press and prints the id token the callback delivers.
 * The callback completes a future, so the test thread can wait for the result however the login
 * ends.
 */
package auth;

import android.app.Activity;

import com.google.gson.Gson;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import app.util.AuthPageConfigurator;
import callback.AuthCallback;
import callback.TokenClient;
import core.ApiUrls;
import core.HttpClient;
import model.TokenResult;
import server.AuthServer;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's example: a one-tap login against the replacement server, printing the id_token. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginExample {

    @Test
    public void run() throws Exception {
        AuthServer server = new AuthServer();
        server.addApp("demo-app", "demo-secret", "PHONE_VERIFICATION");
        ApiUrls.invokeUrl = server.url("/invoke");
        ApiUrls.serviceCodeUrl = server.url("/serviceCodes");
        ApiUrls.serviceKeyUrl = server.url("/serviceKey");
        // the app's backend: takes the signed token request to the server
        Gson gson = new Gson();
        // This is the same JSON round trip to the token endpoint as the base class's backend, but
        // without a call counter.
        TokenClient backend = request -> gson.fromJson(HttpClient.call(server.url("/token"),
            gson.fromJson(gson.toJson(request), Map.class), Map.of()).body().string(), TokenResult.class);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Here the singleton is not reset first, unlike in LoginTestBase.
        AuthManager manager = AuthManager.getInstance(activity);
        manager.initAuth(activity, "demo-app", "demo-secret", backend);
        CompletableFuture<String> idToken = new CompletableFuture<>();
        manager.startPhoneLogin(activity, "demo-app", new AuthCallback() {
            @Override
            public void onSuccess(String result) {
                // The future lets the test thread block until one of the two callbacks runs.
                idToken.complete(result);
            }

            @Override
            public void onFailure(Exception e) {
                idToken.completeExceptionally(e);
            }
        }, new AuthPageConfigurator(activity));
        // the user taps the login button of the (undrawn) page
        PhoneNumberAuthHelper.getInstance(activity, null).click("700002", "{}");
        // get rethrows an onFailure exception wrapped in an ExecutionException, and it throws a
        // TimeoutException after ten seconds without a callback.
        System.out.println("id_token: " + idToken.get(10, TimeUnit.SECONDS));
        server.stop();
    }
}
