/*
 * Names the signature algorithm in use, mapping each enum constant to the JCA name string.
 */
package util;

public abstract class Signatures {

    public enum SignatureAlgorithm {
        SHA256_PKCS1_1_5("SHA256withRSA");

        private final String name;

        SignatureAlgorithm(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
