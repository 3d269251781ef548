package mapper;

/**
 * Switches of serialization, enabled through SerializerConfig.
 */
public enum SerializationFeature {
    /** Makes even public accessors accessible through reflection before use. */
    OVERRIDE_PUBLIC_ACCESS_MODIFIERS
}
