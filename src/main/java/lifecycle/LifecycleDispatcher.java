/*
 * Supplies one static method per LifecycleListener hook. Each takes the forwarding listener as its
 * first argument and does nothing. A body added here would run for every listener that does not
 * override that hook.
 */
package lifecycle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** The default of each {@link ActivityHooks.LifecycleListener} hook: nothing to do. */
public final class LifecycleDispatcher {

    /**
     * No instances; every member is static.
     */
    private LifecycleDispatcher() {
    }

    /**
     * No method here uses its listener argument.
     */
    public static void init(ActivityHooks.LifecycleListener l, Context context) {
    }

    public static void onActivityResult(ActivityHooks.LifecycleListener l, int requestCode, int resultCode, Intent data) {
    }

    public static void onBackPressed(ActivityHooks.LifecycleListener l) {
    }

    public static void onConfigurationChanged(ActivityHooks.LifecycleListener l, Configuration configuration) {
    }

    public static void onDestroy(ActivityHooks.LifecycleListener l) {
    }

    public static void onLowMemory(ActivityHooks.LifecycleListener l) {
    }

    public static void onNewIntent(ActivityHooks.LifecycleListener l, Intent intent) {
    }

    public static void onPause(ActivityHooks.LifecycleListener l) {
    }

    /**
     * The arrays are left untouched.
     */
    public static void onRequestPermissionsResult(ActivityHooks.LifecycleListener l, int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void onRestart(ActivityHooks.LifecycleListener l) {
    }

    public static void onRestoreInstanceState(ActivityHooks.LifecycleListener l, Bundle bundle) {
    }

    public static void onResume(ActivityHooks.LifecycleListener l) {
    }

    public static void onSaveInstanceState(ActivityHooks.LifecycleListener l, Bundle bundle) {
    }

    public static void onStart(ActivityHooks.LifecycleListener l) {
    }

    public static void onStop(ActivityHooks.LifecycleListener l) {
    }
}
