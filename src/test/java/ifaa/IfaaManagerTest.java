/*
 * Checks IfaaManager's reported version and name, and that init does nothing below API 23. With
 * SDK_INT forced to 22 it stays uninitialised and no signature key exists, while at the real level
 * it initialises and creates the key.
 */
package ifaa;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.auth.DeviceCrypto;
import app.protocol.Requests;

@RunWith(RobolectricTestRunner.class)
public class IfaaManagerTest {

    @Test
    public void versionAndInitFromApi23() {
        assertEquals(3, IfaaManager.getVersion());
        assertEquals("[3.0.4.release] [release]", IfaaManager.getVersionName());
        Context context = RuntimeEnvironment.getApplication();
        Requests.installKeyStore();
        // The static flag is cleared so init really runs here, whatever earlier tests did.
        IfaaManager.initialized = false;
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        IfaaManager.init(context);
        assertFalse(IfaaManager.initialized);
        assertFalse(DeviceCrypto.hasSignatureKey());
        // The real SDK level is restored before the second init, so the device keeps the forced
        // value for no longer than this check.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        IfaaManager.init(context);
        assertTrue(IfaaManager.initialized);
        assertTrue(DeviceCrypto.hasSignatureKey());
    }
}
