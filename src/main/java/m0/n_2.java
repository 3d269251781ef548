package m0;

import com.google.gson.JsonElement;

/** A node of a JSON tree made by {@link t_2}. */
public class n_2 {
    private final JsonElement element;

    n_2(JsonElement element) {
        this.element = element;
    }

    /** The child under {@code key}, or null when this is no object or has no such key or it is null. */
    public n_2 m(String key) {
        JsonElement child = element.isJsonObject() ? element.getAsJsonObject().get(key) : null;
        return child == null || child.isJsonNull() ? null : new n_2(child);
    }

    /** Whether this is an object with {@code key}. */
    public boolean n(String key) {
        return element.isJsonObject() && element.getAsJsonObject().has(key);
    }

    /** The text of a value; objects and arrays give their JSON. */
    public String j() {
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public int f() {
        return element.getAsInt();
    }
}
