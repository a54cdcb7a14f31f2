// Stand-in for Firebase's ComponentContainer (com.google.firebase:firebase-components, served by no
// public registry): hands out the instances registered for a type.
package components;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class DependencyContainer {
    public final Map<Class<?>, Object> instances = new HashMap<>();

    public <T> void put(Class<T> type, T instance) {
        instances.put(type, instance);
    }

    public <T> T get(Class<T> type) {
        return type.cast(instances.get(type));
    }

    public <T> Callable<T> getProvider(Class<T> type) {
        return () -> get(type);
    }
}
