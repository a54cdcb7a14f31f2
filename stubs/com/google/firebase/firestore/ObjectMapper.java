// Part of the Cloud Firestore stand-in (no public registry serves Firestore): turns the app's
// model objects into document fields (public fields and getters) and back (public fields, setters
// and the fields behind public getters, through the no-argument constructor), as Firestore's own mapper does.
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

final class ObjectMapper {
    private ObjectMapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Non-String keys become their String.valueOf text here, where Firestore's mapper rejects
        // maps with non-String keys.
        if (data instanceof Map) {
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) data).entrySet()) {
                map.put(String.valueOf(e.getKey()), toValue(e.getValue()));
            }
            return map;
        }
        for (Method m : data.getClass().getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                    || m.getDeclaringClass() == Object.class) {
                continue;
            }
            String name = m.getName();
            String property = null;
            if (name.startsWith("get") && name.length() > 3) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2 && m.getReturnType() == boolean.class) {
                property = name.substring(2);
            }
            if (property != null) {
                try {
                    map.put(Character.toLowerCase(property.charAt(0)) + property.substring(1),
                            toValue(m.invoke(data)));
                } catch (ReflectiveOperationException ignored) {
                }
            }
        }
        for (Field f : data.getClass().getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) {
                continue;
            }
            try {
                map.put(f.getName(), toValue(f.get(data)));
            } catch (IllegalAccessException ignored) {
            }
        }
        return map;
    }

    /** Values of a document: plain values stay as they are; model objects become maps. */
    static Object toValue(Object value) {
        // Arrays and Characters pass through unchanged here, while Firestore's mapper throws on
        // both.
        if (value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean || value instanceof java.util.Date
                || value instanceof java.util.List || value instanceof Map
                || value instanceof Character || value.getClass().isArray()) {
            return value;
        }
        return toMap(value);
    }

    @SuppressWarnings("unchecked")
    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        T object;
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("No public no-argument constructor in " + type.getName(), e);
        }
        for (Map.Entry<String, Object> e : data.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            boolean done = false;
            for (Method m : type.getMethods()) {
                if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                    Object converted = convert(value, m.getParameterTypes()[0]);
                    // A value that cannot be converted or set is skipped silently, where
                    // Firestore's mapper throws.
                    if (converted != null || value == null) {
                        try {
                            m.invoke(object, converted);
                            done = true;
                        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
                        }
                    }
                    break;
                }
            }
            if (!done) {
                try {
                    Field f = writableField(type, key);
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        Object converted = convert(value, f.getType());
                        if (converted != null || !f.getType().isPrimitive()) {
                            f.set(object, converted);
                        }
                    }
                } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
                }
            }
        }
        return object;
    }

    /**
     * The field a property is written to: a public field, or (as Firestore's mapper does) the
     * class's own field behind a public getter of that property.
     */
    private static Field writableField(Class<?> type, String key) throws NoSuchFieldException {
        try {
            return type.getField(key);
        } catch (NoSuchFieldException e) {
            String cap = Character.toUpperCase(key.charAt(0)) + key.substring(1);
            for (Method m : type.getMethods()) {
                if ((m.getName().equals("get" + cap) || m.getName().equals("is" + cap)) && m.getParameterTypes().length == 0) {
                    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                        try {
                            Field f = c.getDeclaredField(key);
                            f.setAccessible(true);
                            return f;
                        } catch (NoSuchFieldException ignored) {
                        }
                    }
                }
            }
            throw e;
        }
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            // Out-of-range values wrap here, where Firestore's mapper throws.
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == short.class || type == Short.class) return n.shortValue();
        }
        if (type == boolean.class && value instanceof Boolean) {
            return value;
        }
        if (value instanceof Map && !Map.class.isAssignableFrom(type) && !type.isPrimitive()
                && type != Object.class && type != String.class) {
            return toObject((Map<String, Object>) value, type);
        }
        // Any non-String value becomes its String.valueOf text here, while Firestore's mapper
        // throws when a String property gets another type.
        if (type == String.class && !(value instanceof String)) {
            return String.valueOf(value);
        }
        return type.isPrimitive() || type.isInstance(value) ? value : null;
    }
}
