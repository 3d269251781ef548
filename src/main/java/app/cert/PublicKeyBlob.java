package app.cert;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

import app.constant.KeyEncodeAlgorithm;

/**
 * A public key in a response: EC as the raw X9.62 point (04, X, Y), RSA as the raw modulus
 * followed by the raw exponent.
 */
public class PublicKeyBlob {
    private final PublicKey key;

    public PublicKeyBlob(PublicKey key) {
        this.key = key;
    }

    // Null for an encoding it does not know.
    public byte[] encode(int encoding) {
        if (encoding == KeyEncodeAlgorithm.KEY_ENCODE_ALG_ECC_NISTP256R1_X962_RAW.getCode()) {
            ECPublicKey ec = (ECPublicKey) key;
            byte[] out = new byte[65];
            out[0] = 4;
            put(ec.getW().getAffineX(), out, 1, 32);
            put(ec.getW().getAffineY(), out, 33, 32);
            return out;
        }
        if (encoding == KeyEncodeAlgorithm.KEY_ENCODE_ALG_RSA_2048_PSS_RAW.getCode()) {
            RSAPublicKey rsa = (RSAPublicKey) key;
            int n = (rsa.getModulus().bitLength() + 7) / 8;
            int e = (rsa.getPublicExponent().bitLength() + 7) / 8;
            byte[] out = new byte[n + e];
            put(rsa.getModulus(), out, 0, n);
            put(rsa.getPublicExponent(), out, n, e);
            return out;
        }
        return null;
    }

    // Unsigned, big-endian, right-aligned in len bytes.
    private static void put(BigInteger v, byte[] out, int off, int len) {
        byte[] b = v.toByteArray();
        int n = Math.min(b.length, len);
        System.arraycopy(b, b.length - n, out, off + len - n, n);
    }
}
