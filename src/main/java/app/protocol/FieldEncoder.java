/*
 * Encodes one field as a little-endian int type, an int length, then the raw bytes; null data is
 * stored as an empty array, so serialize never sees null.
 */
package app.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * field 编码
 *
 */
public class FieldEncoder {
    private byte[] data = null;
    private int type;

    /**
     * 初始化类型与数据
     *
     * @param type
     * @param data
     */
    public FieldEncoder(int type, byte[] data) {
        this.type = type;
        if (data == null) {
            this.data = new byte[0];
        } else {
            this.data = data;
        }
    }

    /**
     * type、数据长度与数据按小端序编码
     *
     * @return encoded bytes
     */
    public byte[] serialize () {
        // Eight header bytes precede the data; for example, 5 data bytes give a 13-byte array.
        ByteBuffer buf = ByteBuffer.allocate(data.length + 8);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(type);
        buf.putInt(data.length);
        buf.put(data);
        return buf.array();
    }
}
