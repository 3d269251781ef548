package app.auth;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import util.Signatures.SignatureAlgorithm;

/**
 * The device's own keys in the keystore: an EC key that signs registrations and an AES key that
 * encrypts stored records (the iv leads the encrypted bytes).
 */
public abstract class DeviceCrypto {
    public static final String SIGN_KEY = "IFAA_DEVICE_SIGN";
    public static final String CRYPT_KEY = "IFAA_DEVICE_CRYPT";
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

    public static byte[] getDeviceId(Context context) {
        return String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).getBytes();
    }

    public static boolean hasSignatureKey() {
        try {
            return KeyStoreUtils.containsKey(SIGN_KEY);
        } catch (Exception e) {
            return false;
        }
    }

    public static String getSignatureAlgorithm() throws GeneralSecurityException, IOException {
        return KeyStoreUtils.getPrivateKey(SIGN_KEY).getAlgorithm();
    }

    public static byte[] signData(String algorithm, byte[] data) throws GeneralSecurityException, IOException {
        String scheme = algorithm.contains("EC") ? "SHA256withECDSA" : SignatureAlgorithm.SHA256_PKCS1_1_5.getName();
        return KeyStoreUtils.sign(SIGN_KEY, scheme, data);
    }

    public static byte[] encryptData(byte[] data) throws GeneralSecurityException, IOException {
        byte[] iv = KeyStoreUtils.generateRandomBytes(16);
        byte[] encrypted = KeyStoreUtils.encrypt(CRYPT_KEY, iv, data, TRANSFORMATION);
        byte[] out = Arrays.copyOf(iv, 16 + encrypted.length);
        System.arraycopy(encrypted, 0, out, 16, encrypted.length);
        return out;
    }

    public static byte[] decryptData(byte[] data) throws GeneralSecurityException, IOException {
        return KeyStoreUtils.decrypt(CRYPT_KEY, Arrays.copyOf(data, 16), Arrays.copyOfRange(data, 16, data.length), TRANSFORMATION);
    }
}
