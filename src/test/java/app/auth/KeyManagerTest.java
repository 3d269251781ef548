/*
 * Exercises KeyManager and KeyStoreUtils against a freshly installed keystore provider: keys are
 * made per id, signatures are checked with the matching public key, AES round-trips, and deleting
 * one id leaves the others.
 */
package app.auth;

import static app.protocol.Requests.verifies;
import static org.junit.Assert.*;

import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.constant.KeyType;
import app.protocol.Requests;

@RunWith(RobolectricTestRunner.class)
public class KeyManagerTest {

    @Before
    public void setUp() {
        // Reinstalling the provider before each test gives an empty keystore, so keys left by
        // other tests cannot satisfy containsKey.
        Requests.installKeyStore();
    }

    @Test
    public void keysPerIdSignEncryptAndDelete() throws Exception {
        byte[] ec = "user-ec".getBytes(), rsa = "user-rsa".getBytes(), data = "data".getBytes();
        KeyManager.generateKey(ec, KeyType.KEY_ECDSA256);
        KeyManager.generateKey(rsa, KeyType.KEY_RSA2048);
        // The EC signature comes back as Base64 and is decoded here, while the RSA signature on
        // the next line is passed to verifies as it is.
        byte[] ecSignature = Base64.decode(KeyManager.sign(KeyManager.getAlgorithm(ec), ec, data), Base64.DEFAULT);
        assertTrue(verifies("SHA256withECDSA", KeyManager.getPublicKey(ec), data, ecSignature));
        assertTrue(verifies("SHA256withRSA", KeyManager.getPublicKey(rsa), data, KeyManager.sign(KeyManager.getAlgorithm(rsa), rsa, data)));

        KeyStoreUtils.generateAesKey("aes");
        byte[] iv = KeyStoreUtils.generateRandomBytes(16);
        byte[] encrypted = KeyStoreUtils.encrypt("aes", iv, data, "AES/CBC/PKCS7Padding");
        // Four bytes of data pad to one 16-byte AES block under PKCS7, so the ciphertext is
        // exactly 16 bytes.
        assertEquals(16, encrypted.length);
        assertArrayEquals(data, KeyStoreUtils.decrypt("aes", iv, encrypted, "AES/CBC/PKCS7Padding"));

        KeyManager.deleteKey(ec);
        assertFalse(KeyManager.containsKey(ec));
        assertTrue(KeyManager.containsKey(rsa));
    }
}
