package app.util;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Remembers the classes that registered themselves when they were loaded.
 */
public final class ClassRegistry {
    public static final Set<Class<?>> registered = new LinkedHashSet<>();

    private ClassRegistry() {
    }

    public static synchronized void register(Class<?> cls) {
        registered.add(cls);
    }
}
