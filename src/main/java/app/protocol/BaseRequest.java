package app.protocol;

import app.tlv.TlvMessage;

import app.exception.CryptoException;
import app.exception.TlvParseException;

import app.constant.TagType;

import app.cert.CertChain;

/**
 * Holds one parsed TLV request; each getter throws CryptoException 1001 when its tag is missing
 * instead of returning null.
 */
public class BaseRequest {

    protected TlvMessage request = null;

    /**
     * For subclasses that parse the bytes themselves; request stays null until they assign it.
     */
    protected BaseRequest() {}
    /**
     * Construct BaseRequest object from requestData
     *
     * @param requestData request bytes
     * @throws CryptoException
     */
    public BaseRequest(byte[] requestData) throws CryptoException {
        request = new TlvMessage();

        try {
            request.parse(requestData);
        } catch (TlvParseException e) {
            e.printStackTrace();
            // Parse failures are reported as code 1001, the same code as the checks below.
            throw new CryptoException(1001, e);
        }

        // A zero tag, an empty value or an invalid message counts as no request at all.
        if (request.getTag() == 0 || request.getValue().length == 0 || !request.isValid()) {
            request = null;
            throw new CryptoException(1001, "request is null");
        }
    }

    /**
     * Query cert chain from request
     *
     * @return CertChain object
     * @throws CryptoException
     */
    public CertChain getCertChain() throws CryptoException {
        // The certificate chain bytes are handed to CertChain as read from the tag.
        byte[] byCerts = request.getValueOf(TagType.TAG_CERT_CHAIN.getCode());
        if (byCerts == null) {
            throw new CryptoException(1001, "Failed to read TAG_CERT_CHAIN");
        }

        return new CertChain(byCerts);
    }

    /**
     * Get challenge from request
     *
     * @return challenge bytes
     * @throws CryptoException
     */
    public byte[] getChallenge() throws CryptoException {
        // The challenge must be present; response builders copy it into the data they sign.
        byte[] challenge = request.getValueOf(TagType.TAG_CHALLENGE.getCode());
        if (challenge == null) {
            throw new CryptoException(1001, "Failed to read TAG_CHALLENGE");
        }

        return challenge;
    }

    /**
     * get signature from request
     *
     * @return signature bytes
     * @throws CryptoException
     */
    public byte[] getSignature() throws CryptoException {
        byte[] signature = request.getValueOf(TagType.TAG_SIGNATURE.getCode());
        if (signature == null) {
            throw new CryptoException(1001, "Failed to read TAG_SIGNATURE");
        }

        return signature;
    }

    /**
     * get token from request
     *
     * @return authToken bytes
     * @throws CryptoException
     */
    public byte[] getToken() throws CryptoException {
        // The token selects the user key in KeyManager, so a request without it cannot be
        // answered.
        byte[] token = request.getValueOf(TagType.TAG_TOKEN.getCode());
        if (token == null) {
            throw new CryptoException(1001, "Failed to read TAG_TOKEN");
        }

        return token;
    }



}
