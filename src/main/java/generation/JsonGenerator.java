package generation;

import java.util.Collection;
import java.util.Map;

/**
 * Writes JSON text; {@link #toString()} gives what was written.
 */
public class JsonGenerator {
    private final StringBuilder out = new StringBuilder();

    public void writeStartObject() {
        out.append('{');
    }

    public void writeEndObject() {
        out.append('}');
    }

    /** Writes a field name, after a comma unless it is the first field of its object. */
    public void writeFieldName(String name) {
        if (out.length() > 0 && out.charAt(out.length() - 1) != '{') {
            out.append(',');
        }
        writeString(name);
        out.append(':');
    }

    /**
     * Writes null, a boolean or a number as it is, a Map as an object, a Collection as an array,
     * anything else as a string.
     */
    public void writeValue(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Number) {
            out.append(value);
        } else if (value instanceof Map) {
            writeStartObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                writeFieldName(String.valueOf(e.getKey()));
                writeValue(e.getValue());
            }
            writeEndObject();
        } else if (value instanceof Collection) {
            out.append('[');
            String sep = "";
            for (Object item : (Collection<?>) value) {
                out.append(sep);
                writeValue(item);
                sep = ",";
            }
            out.append(']');
        } else {
            writeString(value.toString());
        }
    }

    private void writeString(String s) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        out.append('"');
    }

    @Override
    public String toString() {
        return out.toString();
    }
}
