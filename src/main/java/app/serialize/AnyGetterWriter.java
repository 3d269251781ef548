package app.serialize;

import access.Generator;
import containers.MapSerializer;
import generation.JsonGenerator;

import java.util.Map;

import mapper.SerializationFeature;
import mapper.SerializerBase;
import mapper.SerializerConfig;
import mapper.SerializerContext;
import mapper.ValueSerializer;

/**
 * Helper class that is used to contain serialization logic
 * for serializing any getters.
 *
 * Delegates to a map serializer when the value serializer is one,
 * otherwise to the plain value serializer.
 */
public class AnyGetterWriter
{
    /**
     * Serializer to use for writing out value entries
     */
    protected ValueSerializer serializer;

    protected final Generator generator;

    protected final SerializerBase provider;

    protected MapSerializer mapSerializer;

    public AnyGetterWriter(SerializerBase provider,
            Generator generator, ValueSerializer ser)
    {
        this.generator = generator;
        this.provider = provider;
        this.serializer = ser;
        // Keeping the map form lets serializeAnyGetter call serializeFields on it rather than
        // serialize.
        if (ser instanceof MapSerializer) {
            mapSerializer = (MapSerializer) ser;
        }
    }

    public void applyConfig(SerializerConfig config)
    {
        // Access on the generator is forced only when OVERRIDE_PUBLIC_ACCESS_MODIFIERS is enabled.
        boolean force = config.isEnabled(SerializationFeature.OVERRIDE_PUBLIC_ACCESS_MODIFIERS);
        generator.fixAccess(force);
    }
    
    @SuppressWarnings("unchecked")
    public void serializeAnyGetter(Object bean, JsonGenerator gen, SerializerContext ctx)
    {
        Object value = generator.getValue(bean);
        if (value == null) { // null means nothing to serialize
            return;
        }

        // A non-Map value is reported through ctx against the bean's type before anything is
        // written.
        if (!(value instanceof Map)) {
            ctx.reportBadDefinition(provider.getType(), String.format(
                    "Value returned by 'any-getter' %s() not java.util.Map but %s",
                    generator.getName(), value.getClass().getName()));
        }
        // The map serializer takes precedence; the plain serializer is used only when no
        // MapSerializer was cached.
        if (mapSerializer != null) {
            mapSerializer.serializeFields((Map<?,?>)value, gen, ctx);
            return;
        }
        serializer.serialize(value, gen, ctx);
    }

    public void resolveSerializer(SerializerContext ctx)
    {
        // Only contextual serializers are replaced by their resolved form
        if (serializer instanceof ContextualSerializer) {
            serializer = ctx.contextualizeSerializer(serializer, provider);
            // Contextualizing may return a different instance, so the cached map form is refreshed
            // from the resolved serializer.
            if (serializer instanceof MapSerializer) {
                mapSerializer = (MapSerializer) serializer;
            }
        }
        
    }
}
