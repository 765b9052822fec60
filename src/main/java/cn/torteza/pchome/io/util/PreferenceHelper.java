/*
 * Wraps the shared preferences file named by SpUtils.FILE_NAME, so values written here and values
 * written through SpUtils land in one file. Each call looks the preferences up again through
 * AppContext, so AppContext.init must have run first. Writes use apply, which updates memory at
 * once and saves to disk in the background.
 */
package cn.torteza.pchome.io.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.torteza.pchome.utils.SpUtils;

/**
 * 偏好设置（与 SpUtils 共用文件 "pchome"）
 */
public class PreferenceHelper {

    private static PreferenceHelper instance;

    /**
     * Lazy singleton without synchronization; the object keeps no state of its own, so a second
     * copy made in a race behaves the same.
     */
    public static PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    private SharedPreferences sp() {
        return AppContext.getContext().getSharedPreferences(SpUtils.FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    /**
     * 没有时返回 null
     */
    public String getString(String key) {
        return sp().getString(key, null);
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
