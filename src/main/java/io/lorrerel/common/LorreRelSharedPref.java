/*
 * Static helpers that read, write and remove single keys in private SharedPreferences files. Each
 * picks the typed accessor from the runtime type of the default or of the value. Writes use
 * commit, so they are synchronous and finished on return.
 */
package io.lorrerel.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to a named SharedPreferences file.
 */
public class LorreRelSharedPref {

    /**
     * Returns the stored value of the default's type, or the default when none is stored.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String file, String key, T def) {
        SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // An absent key returns def as it is, including null, before any typed getter runs.
        if (!pref.contains(key)) {
            return def;
        }
        if (def instanceof Boolean) {
            return (T) Boolean.valueOf(pref.getBoolean(key, (Boolean) def));
        } else if (def instanceof Integer) {
            return (T) Integer.valueOf(pref.getInt(key, (Integer) def));
        } else if (def instanceof Long) {
            return (T) Long.valueOf(pref.getLong(key, (Long) def));
        }
        // Any other default is read as a string, so def must then be a String or null.
        return (T) pref.getString(key, (String) def);
    }

    public static void set(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other object is stored as its toString text; for example a Float 1.5f is saved
            // as "1.5" and is later read back as a String with a String default.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.commit();
    }

    public static void remove(Context context, String file, String key) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
