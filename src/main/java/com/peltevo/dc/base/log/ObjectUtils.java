/*
 * Static null and emptiness tests; the private constructor keeps the class from being
 * instantiated.
 */
package com.peltevo.dc.base.log;

import java.util.Collection;

/**
 * Null and emptiness checks used across the app.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** A value worth passing on: not null. */
    public static boolean isValid(Object object) {
        // Gives the same result as isNotNull.
        return object != null;
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isEmpty(Collection<?> collection) {
        // A null collection counts as empty.
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(String text) {
        // Whitespace-only text such as "  " counts as empty because it is trimmed first.
        return text != null && text.trim().length() > 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        // True only for a non-null collection with at least one element.
        return !isEmpty(collection);
    }
}
