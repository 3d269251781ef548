/*
 * Numeric codes for the two signing algorithms, one ECDSA and one RSA.
 */
package app.constant;

public enum SignAlgorithm {
    SIGN_ALG_ECDSA_SHA256_RAW(0x0001),
    SIGN_ALG_RSA_SHA256_RAW(0x0005);

    private final int code;

    SignAlgorithm(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
