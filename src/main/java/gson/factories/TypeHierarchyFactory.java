/*
 * A Gson TypeAdapterFactory that applies one adapter to a base type and to every type assignable
 * to it. For a matching request it returns a wrapper that delegates reading and writing to that
 * adapter and checks, after each read, that the value fits the class actually requested. Types
 * outside the hierarchy get null, so Gson moves on to its next factory.
 */
package gson.factories;

import adaptadores.StringViewUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

public final class TypeHierarchyFactory implements TypeAdapterFactory {
    public final Class baseType;
    public final TypeAdapter adapter;

    public TypeHierarchyFactory(Class baseType, TypeAdapter adapter) {
        this.baseType = baseType;
        this.adapter = adapter;
    }

    @Override
    public final <T2> TypeAdapter<T2> create(Gson gson, final TypeToken<T2> type) {
        final Class requestedType = type.getRawType();
        // isAssignableFrom accepts the base class itself and any subclass or implementor; with
        // base Number, Integer matches while String returns null.
        if (!this.baseType.isAssignableFrom(requestedType)) {
            return null;
        }
        // Wraps the base adapter and checks that each read value fits the requested subtype
        return (TypeAdapter<T2>) new TypeAdapter<Object>() {
            @Override
            public final Object read(com.google.gson.stream.JsonReader reader) throws IOException {
                // Reading goes through the base adapter, which may yield any member of the
                // hierarchy.
                Object value = TypeHierarchyFactory.this.adapter.read(reader);
                // A null value is returned as is without a type check.
                if (value != null) {
                    // Example: base Number, Integer requested, the adapter reads a Double;
                    // Integer.isInstance fails, and the message reads "Expected a
                    // java.lang.Integer but was java.lang.Double".
                    if (!requestedType.isInstance(value)) {
                        StringBuilder stringBuilder = new StringBuilder("Expected a ");
                        stringBuilder.append(requestedType.getName());
                        stringBuilder.append(" but was ");
                        stringBuilder.append(value.getClass().getName());
                        throw new JsonSyntaxException(stringBuilder.toString());
                    }
                }
                return value;
            }

            @Override
            public final void write(com.google.gson.stream.JsonWriter writer, Object value) throws IOException {
                // Writes are delegated without any type check.
                TypeHierarchyFactory.this.adapter.write(writer, value);
            }
        };
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("Factory[typeHierarchy=");
        StringViewUtils.appendClassName(this.baseType, stringBuilder, ",adapter=");
        stringBuilder.append(this.adapter);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
