package app.tlv;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.exception.TlvParseException;
import app.util.ByteParser;

/**
 * One TLV: a two-byte tag, a two-byte length (both little-endian) and the value. A tag with bit
 * 0x1000 set holds other TLVs, which parsing reads into the children.
 */
public class TlvMessage {
    private int tag;
    private byte[] value;
    private List<TlvMessage> children;
    private boolean valid;

    public TlvMessage() {
    }

    public TlvMessage(int tag) {
        this.tag = tag;
    }

    // Valid when the bytes hold exactly one TLV.
    public void parse(byte[] data) throws TlvParseException {
        ByteParser parser = ByteParser.parse(data);
        parseFrom(parser);
        valid = parser.remaining() == 0;
    }

    public void parseFrom(ByteParser parser) throws TlvParseException {
        if (parser.remaining() < 4) {
            throw new TlvParseException("TLV header truncated");
        }
        tag = parser.readShort();
        int length = parser.readShort();
        if (length > parser.remaining()) {
            throw new TlvParseException("TLV value truncated: tag " + tag + ", length " + length);
        }
        value = parser.readBytes(length);
        children = null;
        if ((tag & 0x1000) != 0) {
            children = new ArrayList<TlvMessage>();
            ByteParser inner = ByteParser.parse(value);
            while (inner.remaining() > 0) {
                TlvMessage child = new TlvMessage();
                child.parseFrom(inner);
                children.add(child);
            }
        }
        valid = true;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }

    public boolean isValid() {
        return valid;
    }

    // The children come first, then their children; null when no TLV has the tag.
    public byte[] getValueOf(int tag) {
        if (children == null) {
            return null;
        }
        for (TlvMessage child : children) {
            if (child.tag == tag) {
                return child.value;
            }
        }
        for (TlvMessage child : children) {
            byte[] found = child.getValueOf(tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public void setChildren(List<TlvMessage> children) {
        this.children = children;
    }

    // The children's bytes one after another, or the value when there are no children.
    public byte[] buildValue() {
        if (children == null) {
            return value == null ? new byte[0] : value;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TlvMessage child : children) {
            out.writeBytes(child.toBytes());
        }
        return out.toByteArray();
    }

    public byte[] toBytes() {
        byte[] v = value != null ? value : buildValue();
        byte[] out = new byte[4 + v.length];
        out[0] = (byte) tag;
        out[1] = (byte) (tag >> 8);
        out[2] = (byte) v.length;
        out[3] = (byte) (v.length >> 8);
        System.arraycopy(v, 0, out, 4, v.length);
        return out;
    }
}
