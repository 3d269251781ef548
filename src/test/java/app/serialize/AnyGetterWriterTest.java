/*
 * Tests AnyGetterWriter, which writes the value of one bean accessor as extra fields inside an
 * object already being written. Each case opens an object holding id 7, lets the writer add its
 * fields, then closes it, so the output shows how fields merge. The cases cover a map serializer,
 * a plain serializer, null and non-map values, contextual resolution, and accessibility forced by
 * a feature.
 */
package app.serialize;

import static org.junit.Assert.*;

import access.Generator;
import containers.MapSerializer;
import generation.JsonGenerator;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mapper.SerializationFeature;
import mapper.SerializerBase;
import mapper.SerializerConfig;
import mapper.SerializerContext;
import mapper.ValueSerializer;
import org.junit.Test;

public class AnyGetterWriterTest {
    public static class Bean {
        Object extra;
        public Object any() { return extra; }
    }

    private static Bean bean(Object extra) {
        Bean b = new Bean();
        b.extra = extra;
        return b;
    }

    /**
     * The writer only adds fields, so the surrounding start, the id field and the end are written
     * here around its call.
     */
    private static String write(AnyGetterWriter w, Object extra) {
        JsonGenerator gen = new JsonGenerator();
        gen.writeStartObject();
        gen.writeFieldName("id");
        gen.writeValue(7);
        w.serializeAnyGetter(bean(extra), gen, new SerializerContext());
        gen.writeEndObject();
        return gen.toString();
    }

    /**
     * Generator wraps the reflected public any() method, whose result the writer hands to the
     * given serializer.
     */
    private static AnyGetterWriter writer(ValueSerializer ser) throws Exception {
        return new AnyGetterWriter(new SerializerBase(Bean.class), new Generator(Bean.class.getMethod("any")), ser);
    }

    @Test
    public void writesMapAsFields() throws Exception {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("a", 1);
        m.put("b", "x\"y");
        m.put("c", null);
        String json = write(writer(new MapSerializer()), m);
        System.out.println(json);
        // Entries keep LinkedHashMap order, the quote in x"y is escaped, and a null value is
        // written as null rather than skipped.
        assertEquals("{\"id\":7,\"a\":1,\"b\":\"x\\\"y\",\"c\":null}", json);
        Map<String, Object> nested = new LinkedHashMap<>();
        nested.put("address", Map.of("zip", 8001));
        nested.put("tags", List.of("a", 2));
        // Nested maps and lists come out as a nested JSON object and array.
        assertEquals("{\"id\":7,\"address\":{\"zip\":8001},\"tags\":[\"a\",2]}", write(writer(new MapSerializer()), nested));
    }

    @Test
    public void plainSerializerNullAndNonMap() throws Exception {
        ValueSerializer plain = (v, gen, ctx) -> { gen.writeFieldName("size"); gen.writeValue(((Map<?, ?>) v).size()); };
        assertEquals("{\"id\":7,\"size\":1}", write(writer(plain), Map.of("k", "v")));
        // A null accessor value writes nothing, leaving only id, even though this serializer would
        // fail on null.
        assertEquals("{\"id\":7}", write(writer(plain), null));
        try {
            // A String under MapSerializer must throw IllegalArgumentException whose message names
            // the bean class, the accessor and both types.
            write(writer(new MapSerializer()), "text");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(Bean.class.getName())
                    && e.getMessage().contains("any() not java.util.Map but java.lang.String"));
        }
    }

    static class Contextual implements ValueSerializer, ContextualSerializer {
        /**
         * serialize fails the test if called, so passing shows the writer used only the serializer
         * returned by createContextual.
         */
        public void serialize(Object value, JsonGenerator gen, SerializerContext ctx) { fail(); }
        public ValueSerializer createContextual(SerializerContext ctx, SerializerBase property) {
            assertEquals(Bean.class, property.getType());
            return new MapSerializer();
        }
    }

    @Test
    public void resolveSerializerSwapsInContextualMapForm() throws Exception {
        AnyGetterWriter w = writer(new Contextual());
        // resolveSerializer must run before writing for the contextual form to be used, and it
        // passes the bean type as the property.
        w.resolveSerializer(new SerializerContext());
        assertEquals("{\"id\":7,\"k\":\"v\"}", write(w, Map.of("k", "v")));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void applyConfigForcesAccessOnlyWithFeature() throws Exception {
        // The same Method object is checked both times: no features leaves it inaccessible, while
        // OVERRIDE_PUBLIC_ACCESS_MODIFIERS sets it accessible even though any() is already public.
        Method m = Bean.class.getMethod("any");
        new AnyGetterWriter(new SerializerBase(Bean.class), new Generator(m), null).applyConfig(new SerializerConfig());
        assertFalse(m.isAccessible());
        new AnyGetterWriter(new SerializerBase(Bean.class), new Generator(m), null)
                .applyConfig(new SerializerConfig(SerializationFeature.OVERRIDE_PUBLIC_ACCESS_MODIFIERS));
        assertTrue(m.isAccessible());
    }
}
