/*
 * Holds the set of serialization features switched on at construction; isEnabled is the only
 * query, and nothing outside the constructor adds to the set.
 */
package mapper;

import java.util.EnumSet;
import java.util.Set;

/**
 * The serialization features in force.
 */
public class SerializerConfig {
    private final Set<SerializationFeature> enabled = EnumSet.noneOf(SerializationFeature.class);

    /**
     * Duplicate features collapse in the set, and no arguments leaves every feature off.
     */
    public SerializerConfig(SerializationFeature... features) {
        for (SerializationFeature f : features) {
            enabled.add(f);
        }
    }

    public boolean isEnabled(SerializationFeature feature) {
        return enabled.contains(feature);
    }
}
