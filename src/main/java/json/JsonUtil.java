package json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * JSON values on Gson: parsing, writing, and the text of a JsonObject or JsonArray.
 */
public abstract class JsonUtil {
    static final Gson gson = new Gson();

    public static JsonObject parseObject(String text) {
        return new JsonObject(JsonParser.parseString(text).getAsJsonObject());
    }

    public static String stringify(Object value) {
        return gson.toJson(value);
    }

    abstract JsonElement element();

    public String toJsonString() {
        return element().toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
