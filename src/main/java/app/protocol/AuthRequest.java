/*
 * Parses an authentication request from TLV bytes and exposes its auth-data field, while the token
 * and challenge getters come from BaseRequest. The constructor throws instead of returning a
 * half-built object, so getters run only on a parsed, non-empty, valid message.
 */
package app.protocol;

import app.tlv.TlvMessage;

import app.exception.CryptoException;
import app.exception.TlvParseException;

import app.constant.TagType;

public class AuthRequest extends BaseRequest {


    /**
     * Construct AuthRequest object
     *
     * @param requestData TLV format bytes
     * @throws CryptoException
     */
    public AuthRequest(byte[] requestData) throws CryptoException {
        // parse authRequest
        super();
        request = new TlvMessage();
        try {
            request.parse(requestData);
        } catch (TlvParseException e) {
            e.printStackTrace();
            // Any TLV parse failure is rethrown as CryptoException with code 1001, keeping the
            // original cause.
            throw new CryptoException(1001, e);
        }

        // A zero tag, an empty value or a message that fails isValid is rejected even though
        // parsing itself succeeded.
        if (request.getTag() == 0 || request.getValue().length == 0 || !request.isValid()) {
            request = null;
            throw new CryptoException("authRequest is null");
        }
    }

    /**
     * get authData from authRequest
     *
     * @return authData bytes
     * @throws CryptoException
     */
    public byte[] getAuthData() throws CryptoException {
        byte[] authData = request.getValueOf(TagType.TAG_AUTH_DATA.getCode());
        // A missing tag is reported as an exception rather than returned as null.
        if (authData == null) {
            throw new CryptoException("Failed to read TAG_AUTH_DATA");
        }

        return authData;
    }

}
