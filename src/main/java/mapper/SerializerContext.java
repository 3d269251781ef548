package mapper;

import app.serialize.ContextualSerializer;

/**
 * The state of one serialization: resolves contextual serializers and reports bad definitions.
 */
public class SerializerContext {

    /** Stops serialization: the definition of {@code type} cannot be serialized. */
    public void reportBadDefinition(Class<?> type, String msg) {
        throw new IllegalArgumentException("Invalid definition for type " + type.getName() + ": " + msg);
    }

    /** The serializer to use for {@code property}: a contextual one is asked for its resolved form. */
    public ValueSerializer contextualizeSerializer(ValueSerializer ser, SerializerBase property) {
        if (ser instanceof ContextualSerializer) {
            return ((ContextualSerializer) ser).createContextual(this, property);
        }
        return ser;
    }
}
