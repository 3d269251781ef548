/*
 * Wraps the bytes in a little-endian ByteBuffer whose position advances with each read; a null
 * array reads as empty.
 */
package app.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads little-endian fields from bytes, in order.
 */
public class ByteParser {
    private final ByteBuffer buf;

    private ByteParser(byte[] data) {
        buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static ByteParser parse(byte[] data) {
        return new ByteParser(data == null ? new byte[0] : data);
    }

    public int remaining() {
        return buf.remaining();
    }

    public int readShort() {
        // The mask makes the 16-bit field unsigned, so bytes FF FF give 65535, not -1.
        return buf.getShort() & 0xffff;
    }

    public byte[] readBytes(int length) {
        byte[] out = new byte[length];
        buf.get(out);
        return out;
    }
}
