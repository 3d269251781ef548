/*
 * Exercises AuthManager against the test server prepared by LoginTestBase. It covers token
 * fetching and reuse in initAuth, the exact message thrown by each failing token check, and the
 * one-tap login that exchanges the SDK's token for an id token or passes the server's refusal to
 * the callback. The tests read the base class's fetches counter and its queue of callback results.
 * Each login test calls login() before simulating the SDK click, because the click is only
 * answered once startPhoneLogin has run.
 */
package auth;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonParser;

import ifaa.IfaaManager;
import model.TokenInfo;
import model.TokenResult;
import state.AuthState;

import java.lang.reflect.Method;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AuthManagerTest extends LoginTestBase {

    @Test
    public void initAuthReusesTheTokenAndSetsUpTheListedServices() throws Exception {
        // AuthState's flags are static, so they are cleared first; the assertion below then proves
        // that initAuth itself turned them on, not an earlier test in the same process.
        AuthState.ifaaEnabled = AuthState.phoneVerificationEnabled = false;
        manager.initAuth(context, "app-1", "secret-1", backend);
        // A second initAuth with the same app and secret reuses the stored token, so the backend
        // is reached only once.
        manager.initAuth(context, "app-1", "secret-1", backend);
        assertEquals(1, fetches);
        // The initialized flag and both service flags show that initAuth set up each service the
        // server lists for app-1.
        assertTrue(IfaaManager.initialized && AuthState.ifaaEnabled && AuthState.phoneVerificationEnabled);
        // the service key reached the SDK
        manager.checkPhoneEnv(2, callback);
        assertEquals("终端支持认证", result());

        // The method is reached through reflection. Asking for a token for another user must go to
        // the backend again, which takes the count from 1 to 2.
        Method request = AuthManager.class.getDeclaredMethod("requestAccessToken", String.class);
        request.setAccessible(true);
        request.invoke(manager, "user-2");
        assertEquals(2, fetches);
    }

    @Test
    public void checkPhoneEnvPassesTheSdkAnswer() throws Exception {
        // No initAuth has run in this test, so the SDK reports that no auth information is set,
        // and that text reaches onFailure unchanged.
        manager.checkPhoneEnv(2, callback);
        assertEquals("fail: 鉴权信息未设置", result());
    }

    @Test
    public void eachFailingTokenCheckThrowsItsMessage() {
        // Each row pairs the backend's answer with the text initAuth must throw after the
        // getAccessTokenInfo: prefix. The last row's expiry is one second below tokenExpireMillis
        // in seconds; a limit of 300000 ms, for example, gives 299.
        Object[][] cases = {
            {null, "callbackResult is null."},
            {result(false, null), "err=denied"},
            {result(true, null), "accessTokenInfo is null."},
            {result(true, info("", 60L)), "access_token is null."},
            {result(true, info("t", null)), "expires_in is null."},
            {result(true, info("t", AuthManager.tokenExpireMillis / 1000 - 1)), "The expires_in period is too short."},
        };
        for (Object[] c : cases) {
            try {
                // A new lambda per row returns that row's canned answer. fail() throws an
                // AssertionError, which the catch of Exception does not take, so a row that makes
                // initAuth return normally fails the test.
                manager.initAuth(context, "app-1", "secret-1", request -> (TokenResult) c[0]);
                fail();
            } catch (Exception e) {
                assertEquals("getAccessTokenInfo: " + c[1], e.getMessage());
            }
        }
    }

    @Test
    public void startPhoneLoginExchangesTheOneTapTokenForTheIdToken() throws Exception {
        login();
        sdk().click("700002", "{}");
        // The id token is split on dots, and its second part is decoded as base64url into the JSON
        // payload, whose aud must be the app id.
        String payload = result().split("\\.")[1];
        // the one-tap token stays out of the log
        assertTrue(ShadowLog.getLogsForTag(PhoneAuthService.TAG).stream().noneMatch(l -> l.msg.contains("\"token\"")));
        assertEquals("app-1", JsonParser.parseString(new String(Base64.getUrlDecoder().decode(payload), UTF_8))
            .getAsJsonObject().get("aud").getAsString());
    }

    @Test
    public void idTokenFailuresReachTheCallback() throws Exception {
        // While the app is marked in arrears, the server refuses the id token request, and the
        // refusal reaches the callback as a failure message.
        app.inArrears = true;
        login();
        sdk().click("700002", "{}");
        assertEquals("fail: 安全认证服务无法使用", result());

        app.inArrears = false;
        // With arrears cleared but the service removed from the app, login() runs again and the
        // refusal names the missing service.
        app.services.remove("PHONE_VERIFICATION");
        login();
        sdk().click("700002", "{}");
        assertEquals("fail: 应用未开通服务: PHONE_VERIFICATION", result());
    }

    /**
     * Every result carries the error message denied, but only the unsuccessful row is expected to
     * show it in the thrown text.
     */
    private static TokenResult result(boolean success, TokenInfo info) {
        TokenResult result = new TokenResult();
        result.setSuccess(success);
        result.setErrorMessage("denied");
        result.setAccessTokenInfo(info);
        return result;
    }

    private static TokenInfo info(String accessToken, Long expiresIn) {
        TokenInfo info = new TokenInfo();
        info.setAccessToken(accessToken);
        info.setExpiresIn(expiresIn);
        return info;
    }
}
