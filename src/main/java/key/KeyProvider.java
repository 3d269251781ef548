package key;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The key an app shows the secure side: random, made once per package and kept in the app's
 * SharedPreferences (and in memory, read once per process).
 */
public abstract class KeyProvider {
    private static final Map<String, byte[]> keys = new HashMap<String, byte[]>();

    public static synchronized byte[] getKey(Context context, String packageName) {
        byte[] key = keys.get(packageName);
        if (key != null) {
            return key;
        }
        SharedPreferences prefs = context.getSharedPreferences("ifaa_keys", Context.MODE_PRIVATE);
        String stored = prefs.getString(packageName, null);
        if (stored != null) {
            key = Base64.decode(stored, Base64.NO_WRAP);
        } else {
            key = new byte[16];
            new SecureRandom().nextBytes(key);
            prefs.edit().putString(packageName, Base64.encodeToString(key, Base64.NO_WRAP)).apply();
        }
        keys.put(packageName, key);
        return key;
    }
}
