/*
 * Declares a listener base whose event handler does nothing unless a subclass overrides it.
 */
package callback;

public abstract class Callbacks {

    public static abstract class ProgressListener {
        public void onEvent(int code) {
        }
    }
}
