/*
 * Only holds the LifecycleListener interface. Each default passes the listener itself and the
 * call's arguments to LifecycleDispatcher's method of the same name. A helper therefore overrides
 * only the hooks it needs.
 */
package lifecycle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** Hooks of the host activity that its helpers receive. */
public final class ActivityHooks {

    /**
     * No instances; the class is only a holder for the nested interface.
     */
    private ActivityHooks() {
    }

    /** A helper the activity hands itself ({@code init}) and its lifecycle calls to; the defaults are {@link LifecycleDispatcher}'s. */
    public interface LifecycleListener {
        /**
         * The default ignores the context. A helper that needs the context must override this
         * method and keep it.
         */
        default void init(Context context) {
            LifecycleDispatcher.init(this, context);
        }

        /**
         * The default drops the request code, the result code and the Intent.
         */
        default void onActivityResult(int requestCode, int resultCode, Intent data) {
            LifecycleDispatcher.onActivityResult(this, requestCode, resultCode, data);
        }

        /**
         * The default does nothing. Whether the activity still goes back is up to the activity.
         */
        default void onBackPressed() {
            LifecycleDispatcher.onBackPressed(this);
        }

        default void onConfigurationChanged(Configuration configuration) {
            LifecycleDispatcher.onConfigurationChanged(this, configuration);
        }

        default void onDestroy() {
            LifecycleDispatcher.onDestroy(this);
        }

        default void onLowMemory() {
            LifecycleDispatcher.onLowMemory(this);
        }

        default void onNewIntent(Intent intent) {
            LifecycleDispatcher.onNewIntent(this, intent);
        }

        default void onPause() {
            LifecycleDispatcher.onPause(this);
        }

        /**
         * The permissions and grant results arrive as two parallel arrays. The default ignores
         * them.
         */
        default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            LifecycleDispatcher.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }

        default void onRestart() {
            LifecycleDispatcher.onRestart(this);
        }

        default void onRestoreInstanceState(Bundle bundle) {
            LifecycleDispatcher.onRestoreInstanceState(this, bundle);
        }

        default void onResume() {
            LifecycleDispatcher.onResume(this);
        }

        /**
         * The default writes nothing into the bundle, so a helper that needs its state back must
         * override both this method and onRestoreInstanceState.
         */
        default void onSaveInstanceState(Bundle bundle) {
            LifecycleDispatcher.onSaveInstanceState(this, bundle);
        }

        default void onStart() {
            LifecycleDispatcher.onStart(this);
        }

        default void onStop() {
            LifecycleDispatcher.onStop(this);
        }
    }
}
