/*
 * Parses a deregistration request and exposes its dereg-data field, inheriting the token,
 * challenge and other getters from BaseRequest. It reads through a ByteParser with parseFrom,
 * where its sibling requests call parse on the raw bytes.
 */
package app.protocol;

import app.util.ByteParser;

import app.tlv.TlvMessage;

import app.exception.CryptoException;
import app.exception.TlvParseException;

import app.constant.TagType;

public class DeregRequest extends BaseRequest {

    /**
     * Construct DeregRequest object
     *
     * @param requestData TLV format bytes
     * @throws CryptoException
     */
    public DeregRequest(byte[] requestData) throws CryptoException {

        // BaseRequest's no-argument constructor runs implicitly, so request starts null and is
        // assigned just below.
        ByteParser parser = ByteParser.parse(requestData);
        // parse unRegRequest
        request = new TlvMessage();
        try {

            request.parseFrom(parser);
        } catch (TlvParseException e) {
            e.printStackTrace();
            // A parse failure becomes CryptoException code 1001 with the original cause.
            throw new CryptoException(1001, e);
        }

        // The same acceptance check as the other requests, though this failure carries only a
        // message and no code.
        if (request.getTag() == 0 || request.getValue().length == 0 || !request.isValid()) {
            request = null;
            throw new CryptoException("unRegRequest is null");
        }
    }

    /**
     * get deregData from request
     *
     * @return deregData bytes
     * @throws CryptoException
     */
    public byte[] getDeregData() throws CryptoException {
        byte[] deregData = request.getValueOf(TagType.TAG_DEREG_DATA.getCode());
        // A missing dereg-data tag throws instead of returning null.
        if (deregData == null) {
            throw new CryptoException("Failed to read TAG_DEREG_DATA");
        }

        return deregData;
    }

}
