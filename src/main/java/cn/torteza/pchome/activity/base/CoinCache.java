/*
 * Keeps one static HashMap shared across the process; getCoinMap returns that live map, so every
 * caller reads and changes the same entries.
 */
package cn.torteza.pchome.activity.base;

import cn.torteza.pchome.entity.AppGetCoinEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 阅币活动列表的内存缓存（MainActivity 写入，书架读取）
 */
public class CoinCache {

    private static final Map<String, AppGetCoinEntity> coinMap = new HashMap<>();

    public static Map<String, AppGetCoinEntity> getCoinMap() {
        return coinMap;
    }
}
