package report;

import android.content.Context;

import app.auth.SecureSessionStore;
import util.Logger;

/**
 * Records how a PIN or gesture check of a (type, plugin, business) record ended.
 */
public abstract class ResultReporter {

    /** A passed check clears the record's failure record and is logged. */
    public static void reportSuccess(Context context, int type, String pluginName, String bizKey) {
        new SecureSessionStore(context, type, pluginName, bizKey).clearFailureRecord();
        Logger.info("auth success, type " + type + ", " + pluginName + "/" + bizKey);
    }

    /** A check that used up its tries is logged as locked. */
    public static void reportLocked(Context context, int type, String pluginName, String bizKey) {
        Logger.warn("auth locked, type " + type + ", " + pluginName + "/" + bizKey);
    }
}
