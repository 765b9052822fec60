/*
 * Reads and writes booleans and strings in the private SharedPreferences file named by FILE_NAME.
 * Each call looks the file up again from the given context, and writes go through apply(), so they
 * are saved asynchronously.
 */
package cn.torteza.pchome.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具（与 PreferenceHelper 共用文件 "pchome"）
 */
public class SpUtils {

    public static final String FILE_NAME = "pchome";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return getSp(context).getBoolean(key, false);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as null.
        return getSp(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static void putValue(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 保存 boolean 或字符串
     */
    public static void put(Context context, String key, Object value) {
        // Any value that is not a Boolean is stored as its String.valueOf text: Integer 5 becomes
        // "5" and null becomes "null", so such values have to be read back with getString.
        if (value instanceof Boolean) {
            putValue(context, key, (Boolean) value);
        } else {
            putString(context, key, String.valueOf(value));
        }
    }

    /**
     * 权限是否已授予（BaseActivity.requestPermission 授权后以权限名记录）
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        // Only the boolean stored under the permission's name is checked; the system itself is not
        // asked.
        return getBoolean(context, permission);
    }
}
