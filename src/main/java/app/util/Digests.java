/*
 * Hashes bytes with a MessageDigest algorithm named by a string; DigestType.SHA256 supplies the
 * name SHA-256 for callers to pass.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Digests {

    public enum DigestType {
        SHA256("SHA-256");

        private final String name;

        DigestType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static byte[] digest(String algorithm, byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm).digest(data);
    }
}
