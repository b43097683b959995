/*
 * Wraps one private SharedPreferences file behind static helpers, so the whole SDK shares a single
 * store. init must run with a non-null Context first. Until then isReady is false, every write is
 * silently dropped, and every read returns the caller's default, or null from getValue. Writes use
 * apply, so they are queued rather than written at once.
 */
package com.dallatro.publisher.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceStore {
    private static SharedPreferences prefs;
    private static String prefsName = "BokePublishSDK";

    /**
     * Only the first successful call opens the file; later calls keep the existing instance. If
     * opening throws, the stack trace is printed and the store stays not ready.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        try {
            if (prefs == null) {
                prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean isReady() {
        return prefs != null;
    }

    /**
     * Chooses the editor method from the value's runtime type; a null value or a key rejected by
     * StringUtil.isEmpty is ignored.
     */
    public static void put(String key, Object value) {
        if (StringUtil.isEmpty(key) || value == null) {
            return;
        }
        if (isReady()) {
            SharedPreferences.Editor editor = prefs.edit();

            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                // Other types such as Double are stored as their toString text, so they must be
                // read back with getString.
                editor.putString(key, value.toString());
            }
            editor.apply();
        }
    }

    public static void putStringSet(String key, Set<String> values) {
        if (isReady()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet(key, values);
            editor.apply();
        }
    }

    public static String getString(String key, String defValue) {
        if (isReady()) {
            return prefs.getString(key, defValue);
        } else {
            return defValue;
        }
    }

    public static int getInt(String key, int defValue) {
        if (isReady()) {
            return prefs.getInt(key, defValue);
        } else {
            return defValue;
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        if (isReady()) {
            return prefs.getBoolean(key, defValue);
        } else {
            return defValue;
        }
    }

    /**
     * When the store is ready, defValue is unboxed to a primitive, so it must be non-null; getLong
     * has the same requirement.
     */
    public static Float getFloat(String key, Float defValue) {
        if (isReady()) {
            return prefs.getFloat(key, defValue);
        } else {
            return defValue;
        }
    }

    public static Long getLong(String key, Long defValue) {
        if (isReady()) {
            return prefs.getLong(key, defValue);
        } else {
            return defValue;
        }
    }

    public static Set<String> getStringSet(String key, Set<String> defValue) {
        if (isReady()) {
            return prefs.getStringSet(key, defValue);
        } else {
            return defValue;
        }
    }

    /**
     * Picks the typed getter from the runtime type of defValue, so getValue("k", 0) reads an int.
     */
    public static Object getValue(String key, Object defValue) {
        if (StringUtil.isEmpty(key) || defValue == null) return null;

        if (isReady()) {
            if (defValue instanceof String)
                return prefs.getString(key, (String) defValue);
            else if (defValue instanceof Integer)
                return prefs.getInt(key, (Integer) defValue);
            else if (defValue instanceof Boolean)
                return prefs.getBoolean(key, (Boolean) defValue);
            else if (defValue instanceof Float)
                return prefs.getFloat(key, (Float) defValue);
            else if (defValue instanceof Long)
                return prefs.getLong(key, (Long) defValue);
        }

        // Reached when the store is not ready or defValue has another type, such as Double, so
        // null means "unreadable" here, not "absent".
        return null;
    }

    public static boolean contains(String key) {
        return isReady() && prefs.contains(key);
    }

    public static void remove(String key) {
        if (isReady()) {
            prefs.edit().remove(key).apply();
        }
    }

    /**
     * Removes only the given key, exactly like remove; it does not clear the whole file.
     */
    public static void clear(String key) {
        if (isReady()) {
            prefs.edit().remove(key).apply();
        }
    }
}
