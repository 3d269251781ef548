/*
 * Parses every X.509 certificate in the given bytes into a private list when constructed. Any
 * CertificateException becomes CryptoException with code 1001, the bad-request code.
 */
package app.cert;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import app.exception.CryptoException;

/**
 * The X.509 certificates a request carries.
 */
public class CertChain {
    private final List<Certificate> certificates = new ArrayList<Certificate>();

    public CertChain(byte[] data) throws CryptoException {
        try {
            certificates.addAll(CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data)));
        } catch (CertificateException e) {
            throw new CryptoException(1001, e);
        }
    }
}
