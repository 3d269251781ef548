/*
 * Keeps one encrypted record per id on disk. The id is hashed into sessionKey, which names a file
 * under the app's handleStore directory and a matching failureRecord file. A CipherPayload built
 * from sessionKey and caller data is serialized, encrypted with DeviceCrypto and written to the
 * handle file, and the constructor loads it back into payload. matchRecord accepts new data when
 * its rebuilt tag equals the stored one.
 */
package app.auth;

import android.content.Context;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import app.util.Digests;
import util.Encoding;
import util.FileStore;
import util.Logger;
import data.CipherPayload;
import app.exception.CryptoException;

public class SecureSessionStore {
    private Context context;
    private byte[] sessionKey;
    private CipherPayload payload;
    private final long timeoutMillis = 60000L;
    private String storePath;
    private String failurePath;

    public SecureSessionStore(Context context, int type, String pluginName, String bizKey) {
        // The id is the fixed prefix followed by type, pluginName and bizKey with no separator, so
        // type 2, "pay" and "k1" give a prefix-2payk1 string, turned into bytes with the platform
        // default charset.
        this(context, ("IFAA_SUID_" + type + pluginName + bizKey).getBytes());
    }

    public SecureSessionStore(Context context, byte[] id) {
        init(context, id);
    }

    private String getFailureRecordPath() {
        return this.context.getFilesDir().getPath() + File.separator + "failureRecord" + File.separator + Encoding.encode(this.sessionKey);
    }

    private String getHandleStorePath() {
        return this.context.getFilesDir().getPath() + File.separator + "handleStore" + File.separator + Encoding.encode(this.sessionKey);
    }

    private void init(Context context, byte[] id) {
        this.context = context;
        try {
            // A SHA-256 digest gives every id a 32-byte key and so a fixed-length file name. If
            // SHA-256 is unavailable, the raw id is used instead.
            this.sessionKey = Digests.digest(Digests.DigestType.SHA256.getName(), id);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            this.sessionKey = id;
        }
        // sessionKey must be set before these paths are built, and storePath must be set before
        // loadRecord reads it.
        this.storePath = getHandleStorePath();
        this.failurePath = getFailureRecordPath();
        loadRecord();
    }

    private boolean loadRecord() {
        try {
            byte[] record = FileStore.read(this.storePath);
            if (record == null)
                return false;
            record = DeviceCrypto.decryptData(record);
            CipherPayload loaded = new CipherPayload();
            // payload is assigned only when the record loads.
            if (!loaded.load(record))
                return false;
            this.payload = loaded;
            return true;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    // Encrypts the record with the device key and writes it to the handle store
    private boolean saveRecord(byte[] record) throws CryptoException {
        try {
            record = DeviceCrypto.encryptData(record);
        } catch (Exception e) {
            Logger.logException(e);
            throw new CryptoException("Encrypted data failed,error:" + e.getMessage());
        }
        boolean written = FileStore.write(this.storePath, record);
        if (written)
            clearFailureRecord();
        return written;
    }

    public byte[] encryptRecord(byte[] data, boolean flag) throws CryptoException {
        if ((data == null) || (data.length < 1))
            return null;
        // This replaces the in-memory payload even though nothing is written, so a later
        // matchRecord compares against this one.
        this.payload = new CipherPayload(this.sessionKey, data, flag);
        return this.payload.toBytes();
    }

    public byte[] encryptAndSave(byte[] data) throws CryptoException {
        byte[] result = null;

        if ((data != null) && (data.length >= 1)) {
            data = encryptRecord(data, true);
            // saveRecord reassigns only its own parameter, so the caller gets the serialized
            // payload and not the device-encrypted bytes written to disk. A CryptoException from
            // encryption propagates out.
            if (saveRecord(data))
                result = data;
            else
                this.payload = null;
        }
        return result;
    }

    public boolean clearAndCheck() {

        clearFailureRecord();
        this.payload = null;

        // The result reflects only the deletion of the handle file. The failure record is deleted
        // first either way.
        return FileStore.delete(this.storePath);
    }

    public void clearFailureRecord() {
        FileStore.delete(this.failurePath);
        }

    public byte[] matchRecord(byte[] data) {
        byte[] result = null;

        if ((data != null) && (data.length >= 1)) {
            try {
                // With no payload in memory, the record is loaded from disk first, and a missing
                // or unreadable file yields null. On a tag match the candidate's serialized bytes
                // are returned; otherwise the result is null.
                if ((this.payload == null) &&
                        (!loadRecord())) return result;
                CipherPayload candidate = new CipherPayload(this.sessionKey, data, this.payload);
                if (Arrays.equals(candidate.getTag(), this.payload.getTag()))
                    result = candidate.toBytes();
                return result;
                } catch (CryptoException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
