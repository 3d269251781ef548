/*
 * Shares one Gson instance built once.
 */
package json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Writes objects as JSON from their fields.
 */
public class JsonCodec {
    private static final JsonCodec INSTANCE = new JsonCodec();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static JsonCodec getInstance() {
        return INSTANCE;
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
