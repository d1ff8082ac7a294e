/*
 * Singleton giving access to the private SharedPreferences file "app_preferences" for string and
 * boolean values. Each call fetches the file through the context held by AppEnvInitializer.
 */
package com.belvilor.app.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvilor.app.core.env.AppEnvInitializer;

/**
 * 应用级的 SharedPreferences
 */
public class AppPreferences {

    private static final String NAME = "app_preferences";

    private static final AppPreferences INSTANCE = new AppPreferences();

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    public SharedPreferences getPreferences() {
        // A call before AppEnvInitializer.init ends with a NullPointerException, because the
        // context is still null.
        return AppEnvInitializer.getInstance().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory value at once and writes to disk asynchronously.
        getPreferences().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return getPreferences().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // Written with apply, the same as putString.
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
