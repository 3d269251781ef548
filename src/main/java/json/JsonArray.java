package json;

import com.google.gson.JsonElement;

/**
 * A JSON array of objects.
 */
public class JsonArray extends JsonUtil {
    private final com.google.gson.JsonArray array;

    JsonArray(com.google.gson.JsonArray array) {
        this.array = array;
    }

    @Override
    JsonElement element() {
        return array;
    }

    public int size() {
        return array.size();
    }

    public JsonObject getJsonObject(int index) {
        return new JsonObject(array.get(index).getAsJsonObject());
    }
}
