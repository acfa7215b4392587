package org.jkiss.utils;

/**
 * Stand-in for the host program's string helpers: only the members this plug-in calls.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmptyTrimmed(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * "true" in any case is true; null and every other text is false.
     */
    public static boolean toBoolean(String value) {
        return Boolean.parseBoolean(value);
    }
}
