package mapper;

import generation.JsonGenerator;

/**
 * Writes one value to a JsonGenerator.
 */
public interface ValueSerializer {
    void serialize(Object value, JsonGenerator gen, SerializerContext ctx);
}
