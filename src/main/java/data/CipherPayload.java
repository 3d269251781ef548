package data;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.auth.KeyStoreUtils;
import app.exception.CryptoException;

/**
 * The stored record of a PIN or gesture: the flag, a random salt and HMAC-SHA256 under the key
 * over salt and secret. Rebuilt against a stored record it takes that record's flag and salt, so
 * equal tags mean the same secret.
 */
public class CipherPayload {
    private static final int SALT_LENGTH = 16;
    private static final int TAG_LENGTH = 32;
    private byte flag;
    private byte[] salt;
    private byte[] tag;

    public CipherPayload() {
    }

    public CipherPayload(byte[] key, byte[] data, boolean flag) throws CryptoException {
        this(key, data, (byte) (flag ? 1 : 0), KeyStoreUtils.generateRandomBytes(SALT_LENGTH));
    }

    public CipherPayload(byte[] key, byte[] data, CipherPayload stored) throws CryptoException {
        this(key, data, stored.flag, stored.salt);
    }

    private CipherPayload(byte[] key, byte[] data, byte flag, byte[] salt) throws CryptoException {
        this.flag = flag;
        this.salt = salt;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            mac.update(salt);
            this.tag = mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        }
    }

    public boolean load(byte[] record) {
        if (record == null || record.length != 1 + SALT_LENGTH + TAG_LENGTH) {
            return false;
        }
        flag = record[0];
        salt = Arrays.copyOfRange(record, 1, 1 + SALT_LENGTH);
        tag = Arrays.copyOfRange(record, 1 + SALT_LENGTH, record.length);
        return true;
    }

    public byte[] toBytes() {
        byte[] out = new byte[1 + SALT_LENGTH + TAG_LENGTH];
        out[0] = flag;
        System.arraycopy(salt, 0, out, 1, SALT_LENGTH);
        System.arraycopy(tag, 0, out, 1 + SALT_LENGTH, TAG_LENGTH);
        return out;
    }

    public byte[] getTag() {
        return tag;
    }
}
