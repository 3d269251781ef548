/*
 * Sends operation numbers with TLV payloads to SignedRequest and checks the response codes. setUp
 * installs the key store and puts Integer.MIN_VALUE and a PIN record in the shared session. In
 * these tests, 2 returns a register response, 3 an auth response, and 4 with only a token stops
 * that user from authenticating. Code 100 is success, 1003 comes before IfaaManager.init, 1005
 * comes for an unregistered or removed user, 1001 comes for a truncated payload, and
 * requestWithCode 9 returns 405.
 */
package packet;

import static app.constant.TagType.*;
import static app.protocol.Requests.request;
import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.auth.AuthSession;
import app.auth.KeyManager;
import app.protocol.Requests;
import app.tlv.TlvMessage;
import ifaa.IfaaManager;
import response.Response;

@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final byte[] registration = request(TAG_TOKEN, "user-1", TAG_CHALLENGE, "challenge");

    @Before
    public void setUp() {
        Requests.installKeyStore();
        AuthSession.getInstance().setStatus(Integer.MIN_VALUE);
        AuthSession.getInstance().setAuthInfo("pin-record".getBytes());
    }

    @Test
    public void registersThenAuthenticatesThroughTheSecureSide() throws Exception {
        IfaaManager.init(context);
        Response response = SignedRequest.requestWithPayload(context, 2, registration);
        assertEquals(100, response.getCode());
        TlvMessage answer = new TlvMessage();
        answer.parse(response.getData());
        assertEquals(TAG_REG_RESPONSE.getCode(), answer.getTag());
        // Registration leaves a key stored under the user id's bytes.
        assertTrue(KeyManager.containsKey("user-1".getBytes()));

        response = SignedRequest.requestWithPayload(context, 3, registration);
        assertEquals(100, response.getCode());
        answer.parse(response.getData());
        assertEquals(TAG_AUTH_RESPONSE.getCode(), answer.getTag());
    }

    @Test
    public void deregisteredUserNoLongerAuthenticates() {
        IfaaManager.init(context);
        byte[] other = request(TAG_TOKEN, "user-2", TAG_CHALLENGE, "challenge");
        assertEquals(100, SignedRequest.requestWithPayload(context, 2, registration).getCode());
        assertEquals(100, SignedRequest.requestWithPayload(context, 2, other).getCode());

        assertEquals(100, SignedRequest.requestWithPayload(context, 4, request(TAG_TOKEN, "user-1")).getCode());
        // Once user-1 is removed, authenticating it fails with 1005, while user-2 registered
        // alongside it still succeeds.
        assertEquals(1005, SignedRequest.requestWithPayload(context, 3, registration).getCode());
        assertEquals(100, SignedRequest.requestWithPayload(context, 3, other).getCode());
    }

    @Test
    public void failuresKeepTheirCodes() {
        // In this test registration is attempted before IfaaManager.init, and it returns 1003.
        assertEquals(1003, SignedRequest.requestWithPayload(context, 2, registration).getCode());
        IfaaManager.init(context);
        assertEquals(1005, SignedRequest.requestWithPayload(context, 3, request(TAG_TOKEN, "nobody", TAG_CHALLENGE, "c")).getCode());
        // Dropping the last byte of a valid registration payload yields 1001.
        assertEquals(1001, SignedRequest.requestWithPayload(context, 2, Arrays.copyOf(registration, registration.length - 1)).getCode());
        assertEquals(405, SignedRequest.requestWithCode(context, 9).getCode());
    }
}
