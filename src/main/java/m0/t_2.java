package m0;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.Map;

/** Reads JSON text into a {@link n_2} tree and writes a map as JSON text. */
public class t_2 {
    private static final Gson GSON = new Gson();

    /** Parses {@code json}; malformed text throws. */
    public n_2 s(String json) {
        return new n_2(JsonParser.parseString(json));
    }

    public String u(Map<String, Object> map) {
        return GSON.toJson(map);
    }
}
