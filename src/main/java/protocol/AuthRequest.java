package protocol;

/**
 * An operation for the authenticator: type 2 registers, 3 authenticates; the token is the
 * server's IFAA request (Base64 of a TLV request).
 */
public class AuthRequest {
    private final int type;
    private String token;

    public AuthRequest(int type, int version) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
