/*
 * Builds reflective JSON adapters for ordinary classes. create collects the non-excluded declared
 * fields of the class and of every superclass up to Object into a map keyed by JSON name, and
 * wraps that map with an object constructor in the nested adapter a. Each bound field carries its
 * JSON name and its read and write flags, and holds its own value adapter. That adapter comes from
 * a JsonAdapter annotation when one yields it, and otherwise from the Gson context. Writing walks
 * the map in insertion order, while reading looks up each incoming name and skips the value when
 * no deserializing entry matches.
 */
package com.google.gson.internal.a;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class i implements TypeAdapterFactory {
    /**
     * Supplies the ObjectConstructor for each created adapter and is passed along when a
     * JsonAdapter annotation is resolved.
     */
    private final ConstructorConstructor a_4;
    /**
     * Only its translateName result is used, and only for fields without a SerializedName
     * annotation.
     */
    private final com.google.gson.d b;
    private final Excluder c;

    public i(ConstructorConstructor constructorConstructor, com.google.gson.d fieldNamingPolicy, Excluder excluder) {
        this.a_4 = constructorConstructor;
        this.b = fieldNamingPolicy;
        this.c = excluder;
    }

    public boolean a(Field field, boolean serialize) {
        return a(field, serialize, this.c);
    }

    /**
     * Returns true only when the excluder rejects neither the field's declared type nor the field
     * itself for the given direction; a field gets bound when this holds for serialization,
     * deserialization or both.
     */
    static boolean a(Field f, boolean serialize, Excluder excluder) {
        return (excluder.excludeClass(f.getType(), serialize) || excluder.excludeField(f, serialize)) ? false : true;
    }

    private b a(final Gson context, final Field field, String name, final TypeToken<?> fieldType, boolean serialize, boolean deserialize) {
        // Computed once per bound field from Primitives.a, so the read path can decide whether a
        // null result may be stored into the field.
        final boolean isPrimitive = Primitives.a(fieldType.a());
        return new b(name, serialize, deserialize) {
            // The value adapter is resolved once, when the bound field is created, and reused for
            // every read and write of this field.
            final TypeAdapter<?> a = i.this.a(context, field, fieldType);

            @Override
            void a(JsonReader reader, Object object) throws IOException, IllegalAccessException {
                Object fieldValue = this.a.read(reader);
                // a null value is not assigned to a primitive field
                if (fieldValue != null || !isPrimitive) {
                    field.set(object, fieldValue);
                }
            }

            @Override
            void a(JsonWriter writer, Object object) throws IOException, IllegalAccessException {
                Object fieldValue = field.get(object);
                // Writing goes through l, built from the context, the field's adapter and the type
                // from fieldType.b(), rather than calling the field adapter directly.
                new l(context, this.a, fieldType.b()).write(writer, fieldValue);
            }

            @Override
            public boolean a(Object value) throws IllegalAccessException {
                // skips fields that reference the object itself
                return this.h && field.get(value) != value;
            }
        };
    }

    /**
     * The first name is either the SerializedName primary value or the translated field name, and
     * any SerializedName.b() entries follow in order, so the list always holds at least one entry.
     */
    static List<String> a(com.google.gson.d fieldNamingPolicy, Field field) {
        SerializedName serializedName = field.getAnnotation(SerializedName.class);
        List<String> fieldNames = new LinkedList<>();
        if (serializedName == null) {
            fieldNames.add(fieldNamingPolicy.translateName(field));
        } else {
            fieldNames.add(serializedName.a());
            for (String alternate : serializedName.b()) {
                fieldNames.add(alternate);
            }
        }
        return fieldNames;
    }

    private List<String> a(Field f) {
        return a(this.b, f);
    }

    /**
     * Walks from raw up the superclass chain, stops at Object, and returns an empty map for
     * interfaces. Each generic superclass is resolved against the current type so that inherited
     * fields get concrete types; for example, a field of type T declared in Base<T> resolves to
     * String when the walk starts from Sub extends Base<String>.
     */
    private Map<String, b> a(Gson context, TypeToken<?> type, Class<?> raw) {
        Map<String, b> result = new LinkedHashMap<>();
        if (!raw.isInterface()) {
            Type declaredType = type.b();
            while (raw != Object.class) {
                for (Field field : raw.getDeclaredFields()) {
                    boolean serialize = a(field, true);
                    boolean deserialize = a(field, false);
                    if (serialize || deserialize) {
                        // Made accessible before any get or set, which is why the adapters treat
                        // IllegalAccessException as impossible.
                        field.setAccessible(true);
                        Type fieldType = $Gson$Types.resolve(type.b(), raw, field.getGenericType());
                        List<String> fieldNames = a(field);
                        b previous = null;
                        int i = 0;
                        while (i < fieldNames.size()) {
                            String name = fieldNames.get(i);
                            // alternate names are only used for deserialization
                            if (i != 0) {
                                serialize = false;
                            }
                            // put returns the entry it replaced, so any non-null return means a
                            // name clash. The clash may be among this field's own names, with a
                            // subclass field bound earlier in the walk, or with an earlier field
                            // of the same class; previous keeps the first clash found.
                            b boundField = result.put(name, a(context, field, name, TypeToken.a(fieldType), serialize, deserialize));
                            if (previous == null) {
                                previous = boundField;
                            }
                            i++;
                        }
                        if (previous != null) {
                            // The replaced entry's name equals the colliding name, so the message
                            // reports the duplicated JSON name.
                            throw new IllegalArgumentException(declaredType + " declares multiple JSON fields named " + previous.g);
                        }
                    }
                }
                type = TypeToken.a($Gson$Types.resolve(type.b(), raw, raw.getGenericSuperclass()));
                raw = type.a();
            }
        }
        return result;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson context, TypeToken<T> type) {
        Class<? super T> raw = type.a();
        // Holds for every reference type, interfaces and arrays included, and fails for primitive
        // classes such as int.class, which get null, meaning this factory does not handle them.
        if (Object.class.isAssignableFrom(raw)) {
            return new a<T>(this.a_4.get(type), a(context, type, raw));
        }
        return null;
    }

    /**
     * A non-null adapter from d.a for the field's JsonAdapter annotation takes precedence; with no
     * annotation, or when d.a gives null, the context's adapter for the field type is used.
     */
    TypeAdapter<?> a(Gson context, Field field, TypeToken<?> fieldType) {
        JsonAdapter annotation = field.getAnnotation(JsonAdapter.class);
        TypeAdapter adapter;
        if (annotation != null) {
            adapter = d.a(this.a_4, context, fieldType, annotation);
            if (adapter != null) {
                return adapter;
            }
        }
        adapter = context.getAdapter(fieldType);
        return adapter;
    }

    /**
     * Holds the constructor and the bound-field map built by create; both the read and the write
     * direction only read the map.
     */
    public static final class a<T> extends TypeAdapter<T> {
        private final ObjectConstructor<T> a;
        private final Map<String, b> b;

        a(ObjectConstructor<T> constructor, Map<String, b> boundFields) {
            this.a = constructor;
            this.b = boundFields;
        }

        @Override
        public void write(JsonWriter writer, T value) throws IOException {
            // A null value produces only writer.f(), with no object and no field names.
            if (value == null) {
                writer.f();
            } else {
                writer.d();
                try {
                    for (b boundField : this.b.values()) {
                        // A field whose a(Object) check is false, such as one not marked for
                        // serialization, produces neither a name nor a value.
                        if (boundField.a(value)) {
                            writer.a(boundField.g);
                            boundField.a(writer, value);
                        }
                    }
                } catch (IllegalAccessException e) {
                    // Fields were made accessible when bound, so an access failure here is raised
                    // as an internal error rather than as an IOException.
                    throw new AssertionError(e);
                }
                writer.e();
            }
        }

        @Override
        public T read(JsonReader reader) throws IOException {
            T instance;
            // A JSON null consumes the token and yields null without calling the constructor.
            if (reader.f() == JsonToken.NULL) {
                reader.j();
                instance = null;
            } else {
                // The instance is created before any field is read, so fields absent from the JSON
                // keep whatever value the constructor gave them.
                instance = this.a.a();
                try {
                    reader.c();
                    while (reader.e()) {
                        String name = reader.g();
                        b boundField = this.b.get(name);
                        // Alternate names map to their own entries for the same field, so a JSON
                        // name matching an alternate sets that same field; when both the primary
                        // and an alternate appear, the one later in the input wins.
                        if (boundField != null && boundField.i) {
                            boundField.a(reader, instance);
                            continue;
                        }
                        // unknown or not deserialized field
                        reader.n();
                    }
                } catch (IllegalStateException e) {
                    // Reader state errors are rethrown as JsonSyntaxException, so they are
                    // reported as malformed input.
                    throw new JsonSyntaxException(e);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
                reader.d();
            }
            return instance;
        }
    }

    /**
     * Base for one JSON name of one field: g is the name, h the serialize flag and i the
     * deserialize flag, and the three abstract methods read into an object, write from it, and
     * decide whether to write.
     */
    abstract static class b {
        final String g;
        final boolean h;
        final boolean i;

        protected b(String name, boolean serialized, boolean deserialized) {
            this.g = name;
            this.h = serialized;
            this.i = deserialized;
        }

        abstract void a(JsonReader reader, Object object) throws IOException, IllegalAccessException;

        abstract void a(JsonWriter writer, Object object) throws IOException, IllegalAccessException;

        abstract boolean a(Object value) throws IllegalAccessException;
    }
}
