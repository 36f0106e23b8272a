/*
 * Process-wide string store backed by a private SharedPreferences file. init must run before any
 * get or save, because preferences stays null until then.
 */
package com.zeus.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>描述：SDK缓存，保存在应用的SharedPreferences中</p>
 */
public class ZeusCache {

    private static final ZeusCache INSTANCE = new ZeusCache();
    private SharedPreferences preferences;

    private ZeusCache() {
    }

    public static ZeusCache getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Uses the application context, so the singleton never holds on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("zeus_cache", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Returns null for a key that was never saved.
        return preferences.getString(key, null);
    }

    public void saveString(String key, String value) {
        // apply writes to disk asynchronously, but the new value can be read back at once.
        preferences.edit().putString(key, value).apply();
    }
}
