package json;

import com.google.gson.JsonElement;

/**
 * A JSON object; a missing or null member reads as null (false for booleans).
 */
public class JsonObject extends JsonUtil {
    private final com.google.gson.JsonObject object;

    public JsonObject() {
        this(new com.google.gson.JsonObject());
    }

    JsonObject(com.google.gson.JsonObject object) {
        this.object = object;
    }

    @Override
    JsonElement element() {
        return object;
    }

    public JsonObject put(String key, Object value) {
        object.add(key, gson.toJsonTree(value));
        return this;
    }

    private JsonElement get(String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value;
    }

    public String getString(String key) {
        JsonElement value = get(key);
        return value == null ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public boolean getBooleanValue(String key) {
        JsonElement value = get(key);
        return value != null && value.getAsBoolean();
    }

    public JsonObject getJsonObject(String key) {
        JsonElement value = get(key);
        return value == null ? null : new JsonObject(value.getAsJsonObject());
    }

    public JsonArray getJsonArray(String key) {
        JsonElement value = get(key);
        return value == null ? null : new JsonArray(value.getAsJsonArray());
    }
}
