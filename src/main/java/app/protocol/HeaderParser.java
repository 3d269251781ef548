/*
 * Parses a little-endian header in its constructor, read in order as an int version, a
 * length-prefixed payload, a length-prefixed name and an int code. readLength rejects a negative
 * length, or one larger than the bytes left, with BufferUnderflowException before any array is
 * allocated.
 */
package app.protocol;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * header 解析
 *
 */
public class HeaderParser {
    private int     version = 0;
    private byte[]  payload = null;
    private String  name = null;
    private int     code = -1;
    private int     dataOffset = 0;

    /**
     * 解析HEADER
     *
     * @param buffer
     */
    public HeaderParser(byte[] buffer){
        ByteBuffer buf = ByteBuffer.wrap(buffer);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        // version
        this.version = buf.getInt();

        // payload
        int len = readLength(buf);
        this.payload = new byte[len];
        buf.get(payload);

        // name
        len = readLength(buf);
        byte[] nameBuf = new byte[len];
        buf.get(nameBuf);
        // The name bytes are decoded with the platform default charset.
        this.name = new String(nameBuf);

        // code
        this.code = buf.getInt();

        // The offset skips four bytes past the code; a 3-byte payload and 2-byte name end the
        // header at 21, giving 25.
        dataOffset = buf.position() + 4;
    }

    private static int readLength(ByteBuffer buf) {
        int len = buf.getInt();
        if (len < 0 || len > buf.remaining()) {
            throw new BufferUnderflowException();
        }
        return len;
    }

    public int getCode() {
        return code;
    }

    public int getDataOffset() {
        return dataOffset;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getName() {
        return name;
    }
}
