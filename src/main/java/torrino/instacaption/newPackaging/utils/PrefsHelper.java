/*
 * Wraps one SharedPreferences file in static getters and setters, all of which use the instance
 * that init stores.
 */
package torrino.instacaption.newPackaging.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's preferences file "instacaption", the same file that other classes
 * open directly with getSharedPreferences. init must run before any getter or setter.
 */
public class PrefsHelper {
    /**
     * Null until init runs, so any getter or setter called earlier throws a NullPointerException.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        // The application context is used so that the stored instance keeps no activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("instacaption", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, while the new value can be read at once from
        // this process.
        prefs.edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
