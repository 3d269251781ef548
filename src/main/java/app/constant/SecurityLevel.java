/*
 * Holds the one security level, per-device keystore, with its numeric code 2.
 */
package app.constant;

public enum SecurityLevel {
    SECURITY_LEVEL_KEYSTORE_PER_DEVICE(2);

    private final int code;

    SecurityLevel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
