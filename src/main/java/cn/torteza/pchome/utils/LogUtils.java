/*
 * Writes error-level messages under a tag given by the caller; a null message is logged as "null".
 */
package cn.torteza.pchome.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
