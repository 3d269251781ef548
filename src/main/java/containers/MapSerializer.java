package containers;

import generation.JsonGenerator;

import java.util.Map;

import mapper.SerializerContext;
import mapper.ValueSerializer;

/**
 * Writes a Map as a JSON object; {@link #serializeFields} writes only its entries, into an object
 * already open.
 */
public class MapSerializer implements ValueSerializer {

    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerContext ctx) {
        gen.writeStartObject();
        serializeFields((Map<?, ?>) value, gen, ctx);
        gen.writeEndObject();
    }

    public void serializeFields(Map<?, ?> value, JsonGenerator gen, SerializerContext ctx) {
        for (Map.Entry<?, ?> entry : value.entrySet()) {
            gen.writeFieldName(String.valueOf(entry.getKey()));
            gen.writeValue(entry.getValue());
        }
    }
}
