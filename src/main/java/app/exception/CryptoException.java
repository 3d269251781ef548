package app.exception;

/**
 * A failure of the secure side, with the code the answer carries: 1000 key store, 1001 bad
 * request, 1002 key type, 1003 no device key, 1004 device signing, 1005 no user key, 1006 user
 * signing.
 */
public class CryptoException extends Exception {
    private final int code;

    public CryptoException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public CryptoException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CryptoException(String message) {
        this(1000, message);
    }

    public CryptoException(Throwable cause) {
        this(1000, cause);
    }

    public int getCode() {
        return code;
    }
}
