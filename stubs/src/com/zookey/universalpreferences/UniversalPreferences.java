// Stand-in for UniversalPreferences: typed key/value store over the application's SharedPreferences.
package com.zookey.universalpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class UniversalPreferences {

    private static UniversalPreferences instance;
    private final SharedPreferences prefs;

    private UniversalPreferences(Context context) {
        prefs = context.getSharedPreferences("universal_preferences", Context.MODE_PRIVATE);
    }

    /** Uses the running application's context (no initialize call needed). */
    public static synchronized UniversalPreferences getInstance() {
        if (instance == null) {
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                instance = new UniversalPreferences(app);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /** A null value removes the key. */
    @SuppressWarnings("unchecked")
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object value = prefs.getAll().get(key);
        return value == null ? defaultValue : (T) value;
    }
}
