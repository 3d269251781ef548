/*
 * Names the public-key encodings PublicKeyBlob.encode accepts, each with its numeric wire code.
 */
package app.constant;

public enum KeyEncodeAlgorithm {
    KEY_ENCODE_ALG_ECC_NISTP256R1_X962_RAW(0x0100),
    KEY_ENCODE_ALG_RSA_2048_PSS_RAW(0x0102);

    private final int code;

    KeyEncodeAlgorithm(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
