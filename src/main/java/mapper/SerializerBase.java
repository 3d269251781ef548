package mapper;

/**
 * The bean type being serialized: errors are reported against it, and contextual serializers are
 * resolved for it.
 */
public class SerializerBase {
    private final Class<?> type;

    public SerializerBase(Class<?> type) {
        this.type = type;
    }

    public Class<?> getType() {
        return type;
    }
}
