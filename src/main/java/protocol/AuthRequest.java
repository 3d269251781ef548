package protocol;

/**
 * An operation for the authenticator: type 2 registers, 3 authenticates; the token is the
 * server's IFAA request (Base64 of a TLV request).
 */
public class AuthRequest {
    private final int type;
    private final int version;
    private String token;

    public AuthRequest(int type, int version) {
        this.type = type;
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
