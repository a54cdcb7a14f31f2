/*
 * A Gson TypeAdapterFactory that returns its given adapter only when the requested raw class is
 * exactly the configured one, and otherwise null so Gson tries its next factory.
 */
package gson.factories;

import adaptadores.StringViewUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class ExactTypeFactory implements TypeAdapterFactory {
    public final Class type;
    public final TypeAdapter adapter;

    public ExactTypeFactory(Class clazz, TypeAdapter adapter) {
        this.type = clazz;
        this.adapter = adapter;
    }

    @Override
    public final <T2> TypeAdapter<T2> create(Gson gson, TypeToken<T2> type) {
        // Subclasses do not match, and generics are ignored: with List.class configured,
        // List<String> and List<Integer> both get this adapter.
        return type.getRawType() == this.type ? this.adapter : null;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("Factory[type=");
        StringViewUtils.appendClassName(this.type, stringBuilder, ",adapter=");
        stringBuilder.append(this.adapter);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
