/*
 * Checks that SecureSessionStore persists one encrypted record per type, plugin and business key
 * under handleStore, that a new instance for the same key matches only the original secret, that
 * another business key finds nothing, and that clearing removes the record for later instances.
 */
package app.auth;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.protocol.Requests;
import ifaa.IfaaManager;

@RunWith(RobolectricTestRunner.class)
public class SecureSessionStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final byte[] pin = "135790".getBytes();

    @Before
    public void setUp() {
        Requests.installKeyStore();
        IfaaManager.init(context);
    }

    @Test
    public void recordMatchesOnlyItsSecretAcrossInstancesUntilCleared() throws Exception {
        // encryptAndSave returns the plain record, and the file written must differ from it, so
        // the stored bytes are not the record as-is.
        byte[] record = new SecureSessionStore(context, Integer.MIN_VALUE, "IFAA", "biz").encryptAndSave(pin);
        File[] stored = new File(context.getFilesDir(), "handleStore").listFiles();
        assertEquals(1, stored.length);
        assertFalse(Arrays.equals(record, Files.readAllBytes(stored[0].toPath())));

        SecureSessionStore store = new SecureSessionStore(context, Integer.MIN_VALUE, "IFAA", "biz");
        assertArrayEquals(record, store.matchRecord(pin));
        assertNull(store.matchRecord("135791".getBytes()));
        // Same type and plugin but business key other must not find the record saved for biz.
        assertNull(new SecureSessionStore(context, Integer.MIN_VALUE, "IFAA", "other").matchRecord(pin));

        assertTrue(store.clearAndCheck());
        assertNull(store.matchRecord(pin));
        // A fresh instance also misses after clearing, so the clear reached storage and not only
        // the instance that cleared.
        assertNull(new SecureSessionStore(context, Integer.MIN_VALUE, "IFAA", "biz").matchRecord(pin));
    }
}
