/*
 * Wraps one shared Gson instance that turns JSON into objects, or lists of a given class, and
 * objects back into JSON; a Gson instance can be shared across threads.
 */
package cn.torteza.pchome.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON 解析（Gson，按字段名映射）
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    /**
     * 解析对象，内容为空或格式不对时返回 null
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * 解析数组，格式不对时抛出 JsonParseException
     */
    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        // The parameterized type tells Gson the element class; a plain List.class would yield maps
        // instead of clazz objects.
        return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }
}
