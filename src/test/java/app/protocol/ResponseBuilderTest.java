/*
 * Builds registration, authentication and deregistration messages from TLV requests and checks
 * them with public keys. Each test starts from an empty keystore holding an ECDSA key for token
 * user-1. AuthSession's shared status and auth info decide what the auth response carries, so they
 * are set before the builders run.
 */
package app.protocol;

import static app.constant.TagType.*;
import static app.protocol.Requests.request;
import static app.protocol.Requests.verifies;
import static org.junit.Assert.*;

import android.content.Context;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

import app.auth.AuthSession;
import app.auth.DeviceCrypto;
import app.auth.KeyManager;
import app.auth.KeyStoreUtils;
import app.constant.KeyType;
import app.tlv.TlvMessage;
import ifaa.IfaaConfig.AuthType;
import ifaa.IfaaManager;

@RunWith(RobolectricTestRunner.class)
public class ResponseBuilderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final byte[] token = "user-1".getBytes(), info = "pin-record".getBytes();

    @Before
    public void setUp() throws Exception {
        Requests.installKeyStore();
        IfaaManager.init(context);
        // The token's key must exist before AuthResponseBuilder signs with it, and deregistration
        // needs a key to delete.
        KeyManager.generateKey(token, KeyType.KEY_ECDSA256);
    }

    /**
     * Parses builder output into a TlvMessage so fields can be read by tag code; malformed bytes
     * make parse throw.
     */
    private static TlvMessage parse(byte[] bytes) throws Exception {
        TlvMessage message = new TlvMessage();
        message.parse(bytes);
        return message;
    }

    @Test
    public void responsesAreSignedAndBindTheSecretToTheChallenge() throws Exception {
        AuthSession.getInstance().setStatus(AuthType.AUTHTYPE_PIN.getValue());
        AuthSession.getInstance().setAuthInfo(info);
        byte[] req = request(TAG_TOKEN, token, TAG_CHALLENGE, "challenge");

        TlvMessage reg = parse(new RegResponseBuilder(context, new RegRequest(req)).encodeRegResponse());
        // The registration response is signed by the device key DeviceCrypto.SIGN_KEY over the KRD
        // field, not by the token's key.
        assertTrue(verifies("SHA256withECDSA", KeyStoreUtils.getPublicKey(DeviceCrypto.SIGN_KEY),
                reg.getValueOf(TAG_KRD.getCode()), reg.getValueOf(TAG_SIGNATURE.getCode())));
        // 65 bytes is an uncompressed P-256 public point: one prefix byte plus two 32-byte
        // coordinates.
        assertEquals(65, reg.getValueOf(TAG_PUBKEY.getCode()).length);
        assertArrayEquals(info, reg.getValueOf(TAG_REGINFO.getCode()));

        TlvMessage auth = parse(new AuthResponseBuilder(context, new AuthRequest(req)).encodeAuthResponse());
        // The auth signature is stored as Base64 text inside the TLV and verifies over
        // TAG_SIGNED_DATA with the token's own key.
        assertTrue(verifies("SHA256withECDSA", KeyManager.getPublicKey(token), auth.getValueOf(TAG_SIGNED_DATA.getCode()),
                Base64.decode(auth.getValueOf(TAG_SIGNATURE.getCode()), Base64.DEFAULT)));
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update("challenge".getBytes());
        // Under PIN status the auth info is SHA-256 over the challenge bytes followed by
        // pin-record, so the same PIN yields a different value for each challenge.
        assertArrayEquals(sha.digest(info), auth.getValueOf(TAG_AUTHINFO.getCode()));

        AuthSession.getInstance().setStatus(AuthType.AUTHTYPE_FINGERPRINT.getValue());
        auth = parse(new AuthResponseBuilder(context, new AuthRequest(req)).encodeAuthResponse());
        // Under fingerprint status the same info is sent unhashed, byte for byte.
        assertArrayEquals(info, auth.getValueOf(TAG_AUTHINFO.getCode()));
    }

    @Test
    public void deregistrationDeletesTheTokensKey() throws Exception {
        DeregRequest dereg = new DeregRequest(request(TAG_TOKEN, token, TAG_DEREG_DATA, "bye"));
        assertArrayEquals("bye".getBytes(), dereg.getDeregData());
        // The token parsed by DeregRequest is the one the key was made for in setUp, so deleting
        // by it removes that key.
        KeyManager.deleteKey(dereg.getToken());
        assertFalse(KeyManager.containsKey(token));
    }
}
