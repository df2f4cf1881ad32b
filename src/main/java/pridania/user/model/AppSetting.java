/*
 * Wraps one private SharedPreferences file, "app_setting", in a lazily created singleton so
 * callers can read and write settings without a Context; each getter returns the given default
 * when the key is absent.
 */
package pridania.user.model;

import android.content.Context;
import android.content.SharedPreferences;

import pridania.user.MyApplication;

/**
 * 本地设置（SharedPreferences）
 */
public class AppSetting {
    private static AppSetting instance;
    private final SharedPreferences preferences;

    private AppSetting(Context context) {
        preferences = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot create two instances; MyApplication.getInstance() must
     * already return the application the first time this runs.
     */
    public static synchronized AppSetting getInstance() {
        if (instance == null) {
            instance = new AppSetting(MyApplication.getInstance());
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getString right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
