/*
 * Small helpers over an Android Context and plain values: the app's package name as client id, its
 * display label, and null or empty checks.
 */
package util;

import android.content.Context;

public abstract class AuthUtils {

    // The client is the app itself, named by its package.
    public static String getClientId(Context context) {
        return context.getPackageName();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    public static String getAppName(Context context) {
        // Resolves the manifest label through the package manager rather than returning a raw
        // resource id.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
