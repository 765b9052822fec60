/*
 * Stores string values by key through MeCacheBusiness and reads them back, either as raw text or
 * turned back into an object with JsonUtils.
 */
package cn.torteza.pchome.utils;

import android.content.Context;

import cn.torteza.pchome.db.LocalCache;
import cn.torteza.pchome.db.MeCacheBusiness;

/**
 * 网络数据缓存（Message.db 的 LocalCache 表，按 key 存取）
 */
public class CacheUtils {

    /**
     * 读取缓存，没有时返回 null；clazz 为 String 时返回原文，否则按 JSON 解析
     */
    public static Object readCache(Context context, Class<?> clazz, String key) {
        // The application context is passed so the database helper never holds on to a short-lived
        // activity.
        LocalCache cache = MeCacheBusiness.getInstance(context.getApplicationContext()).queryBykey(key);
        if (cache == null) {
            return null;
        }
        // A null result can mean either that no row exists for the key or that JsonUtils could not
        // parse the stored JSON.
        return clazz == String.class ? cache.getResult() : JsonUtils.parseObject(cache.getResult(), clazz);
    }

    public static void saveCache(Context context, String key, String value) {
        MeCacheBusiness.getInstance(context.getApplicationContext()).createOrUpdate(new LocalCache(key, value));
    }
}
