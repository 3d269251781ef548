/*
 * Static logging over android.util.Log that writes every level under one shared tag; init may
 * rename the tag to include the app's package, and later calls use the new tag.
 */
package util;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log, over android.util.Log under one tag.
 */
public abstract class Logger {
    private static String tag = "IFAA";

    /**
     * A null context keeps the current tag, so logging before init still works under the plain
     * tag.
     */
    public static void init(Context context) {
        if (context != null) {
            tag = "IFAA-" + context.getPackageName();
        }
    }

    public static void debug(String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String msg) {
        Log.w(tag, msg);
    }

    public static void error(String msg) {
        Log.e(tag, msg);
    }

    public static void log(String msg) {
        Log.d(tag, msg);
    }

    public static void logException(Throwable e) {
        // String.valueOf turns an absent exception message into the text null.
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
