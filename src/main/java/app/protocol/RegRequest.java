/*
 * Parses a registration request from TLV bytes and exposes its reg-data field, inheriting the
 * token and challenge getters from BaseRequest. The constructor throws on parse failure or on an
 * empty or invalid message.
 */
package app.protocol;

import app.tlv.TlvMessage;

import app.exception.CryptoException;
import app.exception.TlvParseException;

import app.constant.TagType;

public class RegRequest extends BaseRequest {


    /**
     * Construct RegRequest object
     *
     * @param requestData TLV format bytes
     * @throws CryptoException
     */
    public RegRequest(byte[] requestData) throws CryptoException {
        // parse regRequest
        request = new TlvMessage();

        try {
            // A parse failure is rethrown as CryptoException code 1001 with its cause.
            request.parse(requestData);
        } catch (TlvParseException e) {
            e.printStackTrace();
            throw new CryptoException(1001, e);
        }

        // A zero tag, an empty value or a message that fails isValid is rejected with code 1001.
        if (request.getTag() == 0 || request.getValue().length == 0 || !request.isValid()) {
            request = null;
            throw new CryptoException(1001, "regRequest is null");
        }
    }

    /**
     * get regData from request
     *
     * @return regData bytes
     * @throws CryptoException
     */
    public byte[] getRegData() throws CryptoException {
        byte[] regData = request.getValueOf(TagType.TAG_REG_DATA.getCode());
        // A missing reg-data tag is an error with code 1001, not a null result.
        if (regData == null) {
            throw new CryptoException(1001, "Failed to read TAG_REG_DATA");
        }

        return regData;
    }

}
