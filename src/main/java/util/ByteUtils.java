package util;

/**
 * Integers are little-endian, like HeaderParser and FieldEncoder.
 */
public abstract class ByteUtils {

    public static void copy(byte[] src, int srcPos, int len, byte[] dst, int dstPos) {
        System.arraycopy(src, srcPos, dst, dstPos, len);
    }

    // Reads the first four bytes.
    public static int bytesToInt(byte[] b) {
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    public static byte[] intToBytes(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }
}
