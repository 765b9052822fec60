/*
 * Writes info-level messages under one fixed tag; a null message is logged as "null".
 */
package cn.torteza.pchome.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class DebugLogUtils {

    private static final String TAG = "DebugLog";

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
