/*
 * Holds the request path every authenticator shares. authenticate requires AuthSession's status to
 * equal this authenticator's type. send decodes the Base64 token, has SignedRequest produce the
 * secure side's response and clears AuthSession. It then reports code 100 with the data in Base64,
 * or the other code with the data as UTF-8 text.
 */
package authenticator;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import app.auth.AuthSession;
import callback.AuthListener;
import packet.SignedRequest;
import protocol.AuthRequest;
import protocol.AuthResponse;
import response.Response;

/**
 * The PIN and gesture authenticator: the PIN or gesture screen verified the user and left the
 * verification in AuthSession; this hands the server's request to the secure side. A
 * verification serves one request.
 */
public class SessionAuthenticator implements Authenticator {
    protected final int type;
    private final String clientId;
    protected Context context;

    public SessionAuthenticator(int type, String clientId) {
        this.type = type;
        this.clientId = clientId;
    }

    @Override
    public String getInfo() {
        return clientId;
    }

    @Override
    public int init(Context context) {
        // Keeps the application context rather than the one passed in, so a passed activity is not
        // held.
        this.context = context.getApplicationContext();
        return 0;
    }

    @Override
    public void authenticate(AuthRequest request, AuthListener listener) {
        // send leaves status 0, which matches no type unless a type is 0, so a second request
        // without a new verification gets 101.
        if (AuthSession.getInstance().getStatus() != type) {
            listener.onAuthResult(new AuthResponse(101, "user not verified", null));
            return;
        }
        send(request, listener);
    }

    protected void send(AuthRequest request, AuthListener listener) {
        byte[] token = request.getToken() == null ? null : Base64.decode(request.getToken(), Base64.DEFAULT);
        Response response = SignedRequest.requestWithPayload(context, request.getType(), token);
        // The session is cleared whatever the response code, so a failed request also uses up the
        // verification.
        AuthSession.getInstance().setStatus(0);
        AuthSession.getInstance().setAuthInfo(null);
        byte[] data = response.getData();
        if (response.getCode() == 100) {
            listener.onAuthResult(new AuthResponse(100, null, Base64.encodeToString(data, Base64.NO_WRAP)));
        } else {
            listener.onAuthResult(new AuthResponse(response.getCode(), data == null ? null : new String(data, StandardCharsets.UTF_8), null));
        }
    }

    @Override
    public void cancel() {
    }
}
