package com.renritor.db.mongodb;

import java.util.Arrays;

/**
 * Helpers for the connection settings.
 */
public final class MGUtils {

    private MGUtils() {
    }

    /**
     * True for URLs of the two forms the pages accept: mongodb://... and mongodb+srv://...
     */
    public static boolean isValidURL(String url) {
        return url.startsWith("mongodb://") || url.startsWith("mongodb+srv://");
    }

    /**
     * Splits a stored legacy auth value "user:source:password" into user, source and password. The
     * password is all that follows the second colon; missing parts are empty.
     */
    public static String[] extractAuthInfo(String auth) {
        String[] tokens = Arrays.copyOf(auth.split(":", 3), 3);
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i] == null) {
                tokens[i] = "";
            }
        }
        return tokens;
    }
}
