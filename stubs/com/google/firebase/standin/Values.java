// Stand-in helper, not part of Firebase: turns the app's values into the plain data that the Realtime Database and
// Firestore stand-ins keep (String, Boolean, Long, Double, List, Map; model objects by field name), and plain data back
// into the app's model classes (through setX setters, else fields of the same name).
package com.google.firebase.standin;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Values {
    private Values() {
    }

    /** The database's key order: keys that are 32-bit integers first, by value, then the others as strings. */
    public static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asIndex(a), y = asIndex(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static Integer asIndex(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    /** "a/b", "/a/b/" and "" as path segments. */
    public static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    /** A value as plain data; null entries are left out. */
    public static Object toPlain(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        // Characters become strings here; Firebase's mapper rejects them.
        if (v instanceof Character) return v.toString();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        Map<String, Object> map = new LinkedHashMap<>();
        if (v instanceof Map) {
            // Keys of any type are turned into strings here; Firebase throws on a map whose keys
            // are not strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) put(map, String.valueOf(e.getKey()), e.getValue());
            return map;
        }
        // Arrays are kept as lists here; Firebase's mapper throws on arrays.
        if (v instanceof Iterable || v.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            if (v instanceof Iterable) for (Object o : (Iterable<?>) v) list.add(toPlain(o));
            else for (int i = 0; i < Array.getLength(v); i++) list.add(toPlain(Array.get(v, i)));
            return list;
        }
        // Private fields are read even without a getter; Firebase reads only public getters and
        // public fields.
        for (Class<?> c = v.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic()
                        || f.getName().contains("$") || map.containsKey(f.getName())) continue;
                f.setAccessible(true);
                try {
                    put(map, f.getName(), f.get(v));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        Object plain = toPlain(value);
        if (plain != null) map.put(key, plain);
    }

    /** Plain data as a database tree: maps in key order, lists as maps keyed 0..n-1, empty maps gone. */
    public static Object toTree(Object plain) {
        if (plain instanceof List) {
            Map<String, Object> indexed = new LinkedHashMap<>();
            List<?> list = (List<?>) plain;
            for (int i = 0; i < list.size(); i++) indexed.put(String.valueOf(i), list.get(i));
            plain = indexed;
        }
        if (!(plain instanceof Map)) return plain;
        TreeMap<String, Object> tree = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) plain).entrySet()) {
            Object child = toTree(e.getValue());
            if (child != null) tree.put((String) e.getKey(), child);
        }
        return tree.isEmpty() ? null : tree;
    }

    /** A database tree as plain data: a map keyed 0..n-1 comes back as a List, as the database gives it. */
    public static Object fromTree(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new LinkedHashMap<>();
        boolean list = true;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            list &= e.getKey().equals(String.valueOf(map.size()));
            map.put((String) e.getKey(), fromTree(e.getValue()));
        }
        // Only keys exactly 0..n-1 in order make a List here; Firebase also returns a list, with
        // nulls in the gaps, when more than half the indexes up to the largest key are present.
        return list ? new ArrayList<>(map.values()) : map;
    }

    /** Plain data as the given class (null stays null). */
    @SuppressWarnings("unchecked")
    public static <T> T convert(Object v, Class<T> type) {
        return (T) convertTo(v, type);
    }

    private static Object convertTo(Object v, Class<?> type) {
        if (v == null) return null;
        Class<?> c = box(type);
        if (c.isInstance(v)) return v;
        if (v instanceof Number) {
            Number n = (Number) v;
            // An out-of-range value wraps here (3000000000 as an int gives -1294967296); Firebase
            // throws.
            if (c == Integer.class) return n.intValue();
            if (c == Long.class) return n.longValue();
            if (c == Double.class) return n.doubleValue();
            if (c == Float.class) return n.floatValue();
            if (c == Short.class) return n.shortValue();
            if (c == Byte.class) return n.byteValue();
        }
        if (c.isEnum() && v instanceof String) return enumValue(c, (String) v);
        if (v instanceof List && Map.class.isAssignableFrom(c)) return convertTo(toTreeMap((List<?>) v), c);
        if (v instanceof Map && (c == List.class || c == ArrayList.class)) return new ArrayList<>(((Map<?, ?>) v).values());
        if (v instanceof Map && !c.isPrimitive() && !c.getName().startsWith("java.")) return toBean((Map<?, ?>) v, c);
        throw new IllegalArgumentException("Failed to convert a value of type " + v.getClass().getName() + " to " + c.getName());
    }

    private static Map<String, Object> toTreeMap(List<?> list) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) if (list.get(i) != null) map.put(String.valueOf(i), list.get(i));
        return map;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> c, String name) {
        return Enum.valueOf((Class) c, name);
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == boolean.class) return Boolean.class;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return Character.class;
    }

    private static Object toBean(Map<?, ?> data, Class<?> c) {
        try {
            java.lang.reflect.Constructor<?> make = c.getDeclaredConstructor();
            make.setAccessible(true);
            Object bean = make.newInstance();
            for (Map.Entry<?, ?> e : data.entrySet()) {
                String key = (String) e.getKey();
                Method setter = setter(c, "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1));
                if (setter != null) {
                    Object value = convertTo(e.getValue(), setter.getParameterTypes()[0]);
                    if (value != null || !setter.getParameterTypes()[0].isPrimitive()) setter.invoke(bean, value);
                    continue;
                }
                Field field = field(c, key);
                if (field == null) continue;
                Object value = convertTo(e.getValue(), field.getType());
                field.setAccessible(true);
                if (value != null || !field.getType().isPrimitive()) field.set(bean, value);
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not fill " + c.getName() + " (it needs a no-argument constructor)", e);
        }
    }

    private static Method setter(Class<?> c, String name) {
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) return m;
        }
        return null;
    }

    private static Field field(Class<?> c, String name) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) return f;
            }
        }
        return null;
    }
}
