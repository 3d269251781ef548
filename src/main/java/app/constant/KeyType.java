/*
 * Numeric codes for the two key types a message can name.
 */
package app.constant;

public enum KeyType {
    KEY_ECDSA256(1),
    KEY_RSA2048(2);

    private final int code;

    KeyType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
