/*
 * Offers one static method whose call has no effect.
 */
package app.auth;

public abstract class NoOpHelper {

    public static void doNothing() {
    }
}
