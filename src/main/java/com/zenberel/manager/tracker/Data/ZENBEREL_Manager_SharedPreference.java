package com.zenberel.manager.tracker.Data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. Screens share one instance through the
 * static field and rebind it to themselves when they start.
 */
public class ZENBEREL_Manager_SharedPreference {
    public static ZENBEREL_Manager_SharedPreference zenberel_Manager_sharedPreference;

    private final SharedPreferences sharedPreferences;

    public ZENBEREL_Manager_SharedPreference(Context context) {
        sharedPreferences = context.getSharedPreferences(ConstantData.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * Returns null for a key that was never written.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Returns 0 for a key that was never written; callers treat 0 as "not chosen".
     */
    public int getInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }
}
