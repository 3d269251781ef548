package app.auth;

import util.ByteUtils;

/**
 * The user's last verification: its auth type and the info it yields, read by the response
 * builders.
 */
public class AuthSession {
    private static final AuthSession instance = new AuthSession();
    // The protocol version the flows' requests carry.
    private static final int PROTOCOL_VERSION = 2;
    private int status;
    private byte[] authInfo;

    public static AuthSession getInstance() {
        return instance;
    }

    public byte[] getSeed() {
        return ByteUtils.intToBytes(PROTOCOL_VERSION);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public byte[] getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(byte[] authInfo) {
        this.authInfo = authInfo;
    }
}
