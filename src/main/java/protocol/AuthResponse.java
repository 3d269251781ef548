package protocol;

/**
 * The authenticator's result: a code (100 success), a message on failure, the answer as Base64.
 */
public class AuthResponse {
    private final int code;
    private final String message;
    private final String data;

    public AuthResponse(int code, String message, String data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
