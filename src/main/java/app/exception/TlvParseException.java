/*
 * Reports TLV bytes too short for their header or stated length.
 */
package app.exception;

public class TlvParseException extends Exception {

    public TlvParseException(String message) {
        super(message);
    }
}
