/*
 * Starts a keystore key spec builder for an alias and purpose flags, which callers finish.
 */
package app.auth;

import android.security.keystore.KeyGenParameterSpec;

public abstract class KeyGenSpecs {

    public static KeyGenParameterSpec.Builder newKeySpecBuilder(String alias, int purposes) {
        return new KeyGenParameterSpec.Builder(alias, purposes);
    }
}
