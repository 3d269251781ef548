/*
 * Contract for an authenticator: set up with a context, verify a request, and report through a
 * listener.
 */
package authenticator;

import android.content.Context;

import callback.AuthListener;
import protocol.AuthRequest;

public interface Authenticator {

    String getInfo();

    void authenticate(AuthRequest request, AuthListener listener);

    int init(Context context);

    void cancel();
}
