package chaser.app.controllers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import chaser.app.App;

/**
 * Reads and writes single values in the app's default shared preferences. A missing key reads as
 * null, 0, false or 0.0.
 */
public class SharedPrefsController {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    public static void persistStringValue(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static void persistIntValue(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static void persistBoolValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    // Stored as the raw bits, so the value reads back exactly.
    public static void persistDoubleValue(String key, double value) {
        prefs().edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public static String getStringValue(String key) {
        return prefs().getString(key, null);
    }

    public static int getIntValue(String key) {
        return prefs().getInt(key, 0);
    }

    public static boolean getBoolValue(String key) {
        return prefs().getBoolean(key, false);
    }

    public static double getDoubleValue(String key) {
        return Double.longBitsToDouble(prefs().getLong(key, 0L));
    }
}
