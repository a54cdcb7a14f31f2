/*
 * A Gson TypeAdapterFactory that returns one shared adapter when the requested raw class is
 * exactly either of two configured classes, and otherwise null so Gson tries its next factory.
 * toString lists subType before rawType.
 */
package gson.factories;

import adaptadores.StringViewUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class TwoTypeFactory implements TypeAdapterFactory {
    public final Class rawType;
    public final Class subType;
    public final TypeAdapter adapter;

    public TwoTypeFactory(Class clazz, Class clazz2, TypeAdapter adapter) {
        this.rawType = clazz;
        this.subType = clazz2;
        this.adapter = adapter;
    }

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class cls = type.getRawType();
        // Exact identity on both classes; a third class that extends either one gets null.
        return (cls == this.rawType || cls == this.subType) ? this.adapter : null;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("Factory[type=");
        StringViewUtils.appendClassName(this.subType, stringBuilder, "+");
        StringViewUtils.appendClassName(this.rawType, stringBuilder, ",adapter=");
        stringBuilder.append(this.adapter);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
