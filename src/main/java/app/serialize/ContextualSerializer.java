package app.serialize;

import mapper.SerializerBase;
import mapper.SerializerContext;
import mapper.ValueSerializer;

/**
 * A serializer that gives the serializer to use once the property it writes is known.
 */
public interface ContextualSerializer {
    ValueSerializer createContextual(SerializerContext ctx, SerializerBase property);
}
