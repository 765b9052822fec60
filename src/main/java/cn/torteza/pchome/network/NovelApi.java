/*
 * Sends the app's HTTP requests through the OkHttpUtils wrapper and turns each JSON reply into
 * calls on the app's callback interfaces. The asynchronous GET and POST helpers share one pattern.
 * Each builds a cache key from the URL plus query parameters and saves the raw reply text under
 * that key after a usable response. On a network error it reads that text back, so the caller can
 * still get data. A reply is judged either by its "code" field or by whether parsing into the
 * requested bean class yields something, and onStart is what gets called when there is nothing
 * usable to deliver. loadChapters, loadCachedChapters and fetchUnionId instead make blocking calls
 * on BaseApplication's shared OkHttp client and return their results directly, with the chapter
 * list also written to and read from CacheManager.
 */
package cn.torteza.pchome.network;

import android.content.Context;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.activity.readview.bean.NovelChapter;
import cn.torteza.pchome.activity.readview.manager.CacheManager;
import cn.torteza.pchome.callback.ItemCallback;
import cn.torteza.pchome.callback.ListCallback;
import cn.torteza.pchome.callback.ProgressListener;
import cn.torteza.pchome.callback.RequestCallback;
import cn.torteza.pchome.entity.ChapterEntity;
import cn.torteza.pchome.entity.UnionId;
import cn.torteza.pchome.io.util.AppContext;
import cn.torteza.pchome.utils.CacheUtils;
import cn.torteza.pchome.utils.DebugLogUtils;
import cn.torteza.pchome.utils.JsonUtils;
import cn.torteza.pchome.utils.LogUtils;
import cn.torteza.pchome.utils.NetworkUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求工具，包括GET/POST请求、文件上传和目录加载
 */
public class NovelApi {

    /**
     * 结构仅包含code,message的GET请求
     */
    public static void requestMessage(String url, Map<String, String> map, final RequestCallback callback){
        // GET for replies that hold only code and message. The map must be non-null because it is
        // iterated without a check, and this helper neither reads nor writes the cache.
        GetBuilder okhttp = OkHttpUtils.get();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            url += url.contains("?") ? "&" : "?";
            url += entry.getKey() + "=" + entry.getValue();
        }
        okhttp.url(url);
        LogUtils.error("ceshi", url);
        okhttp.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // A transport failure goes straight to onStart, because this helper has no cached
                // copy to fall back on.
                callback.onStart();
            }

            @Override
            public void onResponse(String s, int i) {
                DebugLogUtils.info(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A code of "1" is the failure case and passes the server's message string.
                    // Any other code value, "0" included, hands the whole object to onSuccess,
                    // while a reply that is not JSON or has no "code" reaches the catch and
                    // becomes onStart.
                    if (jsonObject.getString("code").equals("1")) {
                        if (callback != null) {
                            callback.onFailure(jsonObject.getString("message"));
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess(jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            }
        });
    }

    /**
     * 数据结构为对象形式的GET请求
     * @param url 地址
     * @param map 参数
     * @param callback 回调结果
     * @param c 返回Bean的class类型
     * @param <T> 泛型，请指定与C相同
     */
    public static <T> void getItem(final Context context, String url, Map<String, String> map, final ItemCallback callback, final Class<?> c){
        // Unlike the other GET helpers, this one accepts a null map, which leaves the URL
        // unchanged.
        GetBuilder okhttp = OkHttpUtils.get();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                url += url.contains("?") ? "&" : "?";
                url += entry.getKey() + "=" + entry.getValue();
            }
        }
        okhttp.url(url);
        LogUtils.error("ReadNovelActivity", url);
        LogUtils.error("NewBookShelfFragment", url);
        // The fully built URL, query included, is the cache key shared by the save in onResponse
        // and the read in onError. A cache hit therefore needs the same parameters in the same
        // order.
        final String finalUrl = url;
        okhttp.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // Falls back to the last reply saved for this exact URL. With no saved copy the
                // caller gets onStart; otherwise the cached text is parsed into c again and
                // delivered through onSuccess like a live reply.
                String data = (String) CacheUtils.readCache(context, String.class, finalUrl);
                if (callback != null && data == null) {
                    callback.onStart();
                } else {
                    try {
                        Object t = JsonUtils.parseObject(data, c);
                        // If the cached text parses to null, no callback fires at all.
                        if (t != null && callback != null) {
                            callback.onSuccess(t, new JSONObject(data));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(String s, int i) {

                try {
                    // The parsed bean goes to onSuccess together with the whole reply as a
                    // JSONObject, so callers can read fields the bean class does not map.
                    Object t = JsonUtils.parseObject(s, c);
                    if (callback != null) {
                        // The reply is saved before onSuccess runs, and only when a callback
                        // exists, so the cache entry is refreshed only by a delivered reply.
                        CacheUtils.saveCache(context, finalUrl, s);
                        callback.onSuccess(t, new JSONObject(s));
                    }
                }catch (Exception e){
                    try {
                        // Any exception during parsing or delivery sends the raw reply to
                        // onFailure as a JSONObject. Only a reply that is not a JSON object falls
                        // through to onStart.
                        callback.onFailure(new JSONObject(s));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        if (callback != null) {
                            callback.onStart();
                        }
                    }
                }

            }
        });
    }

    /**
     * 数据结构为数组形式的GET请求
     * @param url 地址
     * @param map 参数
     * @param callback 回调结果
     * @param c 返回Bean的class类型
     * @param <T> 泛型，请指定与C相同
     */
    public static <T> void getList(final Context context, String url, Map<String, String> map, final ListCallback callback, final Class<?> c){
        // Follows the same flow as getItem, but the reply is a top-level JSON array parsed into a
        // List of c. The map must be non-null here.
        GetBuilder okhttp = OkHttpUtils.get();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            url += url.contains("?") ? "&" : "?";
            url += entry.getKey() + "=" + entry.getValue();
        }
        okhttp.url(url);
        DebugLogUtils.info("网址为："+url);
        final String finalUrl = url;
        okhttp.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                String data = (String) CacheUtils.readCache(context, String.class, finalUrl);
                if (callback != null && data == null) {
                    callback.onStart();
                } else {
                    // In the offline fallback, a cached array that parses to a non-empty list goes
                    // to onLoaded along with the cached text. An empty or null list fires no
                    // callback.
                    List ts = JsonUtils.parseArray(data, c);
                    if (ts != null && ts.size() > 0) {
                        if (callback != null) {
                            callback.onLoaded(ts, data);
                        }
                    }
                }
            }

            @Override
            public void onResponse(String s, int i) {

                DebugLogUtils.info("返回数据："+s);

                try{
                    List ts = JsonUtils.parseArray(s, c);
                    // An empty list counts as failure. For example, the reply "[]" parses to size
                    // 0, and new JSONObject("[]") then throws, so the caller gets onStart.
                    if (ts.size() == 0){
                        try {
                            callback.onFailure(new JSONObject(s));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onStart();
                            }
                        }
                    }else {
                        if (callback != null) {
                            // Only non-empty arrays are cached, so an offline read never restores
                            // an empty result.
                            CacheUtils.saveCache(context, finalUrl, s);
                            callback.onLoaded(ts, s);
                        }
                    }
                }catch (Exception e){
                    // This catch also covers a null list from parseArray, whose size() call
                    // throws. A reply that is a JSON object therefore reaches onFailure as that
                    // object, either through this catch or through the empty-list branch above.
                    if (callback != null) {
                        try {
                            callback.onFailure(new JSONObject(s));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onStart();
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * 数据结构的key名为param的GET请求
     * @param url 地址
     * @param map 参数
     * @param param param值
     * @param callback 回调结果
     * @param c 返回Bean的class类型
     * @param <T> 泛型，请指定与C相同
     */
    public static <T> void getListByKey(final Context context, String url, Map<String, String> map, final String param, final ListCallback callback, final Class<?> c){
        // Works like getList, except the array sits under the top-level field named param. The
        // whole reply, not just the inner array, is what gets cached and what onLoaded receives as
        // text.
        GetBuilder okhttp = OkHttpUtils.get();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            url += url.contains("?") ? "&" : "?";
            url += entry.getKey()+"="+entry.getValue();
        }
        okhttp.url(url);
        LogUtils.error("ReadNovelActivity", url);
        final String finalUrl = url;
        okhttp.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                String data = (String) CacheUtils.readCache(context, String.class, finalUrl);
                if (callback != null && data == null) {
                    callback.onStart();
                } else {
                    List ts = null;
                    try {
                        // The cached text is opened as an object and its param field is read
                        // again. A missing field or text that is not an object is caught and
                        // leaves ts null, so no callback fires.
                        ts = JsonUtils.parseArray(new JSONObject(data).getString(param), c);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (ts != null && ts.size() > 0) {
                        if (callback != null) {
                            callback.onLoaded(ts, data);
                        }
                    }
                }
            }

            @Override
            public void onResponse(String s, int i) {

                try{
                    // getString returns the field as JSON text even when it holds an array, and
                    // that text is what parseArray parses. A missing param field throws, and the
                    // catch below routes it to onFailure.
                    List ts = JsonUtils.parseArray(new JSONObject(s).getString(param), c);
                    if (ts.size() == 0){
                        try {
                            callback.onFailure(new JSONObject(s));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onStart();
                            }
                        }
                    }else {
                        if (callback != null) {
                            CacheUtils.saveCache(context, finalUrl, s);
                            callback.onLoaded(ts, s);
                        }
                    }
                }catch (Exception e){
                    if (callback != null) {
                        try {
                            callback.onFailure(new JSONObject(s));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onStart();
                            }
                        }
                    }
                }


            }
        });
    }

    /**
     * 数据结构的key名为param的GET请求
     * @param url 地址
     * @param map 参数
     * @param param param值
     * @param callback 回调结果
     * @param c 返回Bean的class类型
     * @param <T> 泛型，请指定与C相同
     */
    public static <T> void getItemByKey(final Context context, String url, Map<String, String> map, final String param, final ItemCallback callback, final Class<?> c){
        // Object counterpart of getListByKey: the field named param is parsed into c, and
        // onSuccess receives the whole reply object alongside the bean.
        GetBuilder okhttp = OkHttpUtils.get();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            url += url.contains("?") ? "&" : "?";
            url += entry.getKey()+"="+entry.getValue();
        }
        okhttp.url(url);
        DebugLogUtils.info("网址是："+url);
        LogUtils.error("ReadNovelActivity", url+"...");
        final String finalUrl = url;
        okhttp.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                String data = (String) CacheUtils.readCache(context, String.class, finalUrl);
                if (callback != null && data == null) {
                    callback.onStart();
                } else {
                    try {
                        // Same fallback as getItem, except the bean comes from the cached reply's
                        // param field, not from the whole text.
                        Object t = JsonUtils.parseObject(new JSONObject(data).getString(param), c);
                        if (t != null && callback != null) {
                            callback.onSuccess(t, new JSONObject(data));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(String s, int i) {

                try{
                    Object t = JsonUtils.parseObject(new JSONObject(s).getString(param), c);
                    // A field that parses to null is treated as failure, and nothing is cached.
                    if (t == null){
                        try {
                            callback.onFailure(new JSONObject(s));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onStart();
                            }
                        }
                    }else {
                        if (callback != null) {
                            CacheUtils.saveCache(context, finalUrl, s);
                            callback.onSuccess(t, new JSONObject(s));
                        }
                    }
                }catch (Exception e){
                    if (callback != null) {
                        try {
                            callback.onFailure(new JSONObject(s));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onStart();
                            }
                        }
                    }
                }


            }
        });
    }

    /**
     * 获取章节，返回数据中key为param的部分解析为ChapterEntity
     */
    public static <T> void getChapter(final Context context, String url, Map<String, String> map, final String param, final ItemCallback callback, String bookId){
        // Has the same flow as getItemByKey, with the target class fixed to ChapterEntity instead
        // of passed in.
        GetBuilder okhttp = OkHttpUtils.get();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            url += url.contains("?") ? "&" : "?";
            url += entry.getKey()+"="+entry.getValue();
        }
        okhttp.url(url);
        LogUtils.error("ReadNovelActivity", url+"...");
        final String finalUrl = url;
        okhttp.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                String data = (String) CacheUtils.readCache(context, String.class, finalUrl);
                if (callback != null && data == null) {
                    callback.onStart();
                } else {
                    try {
                        // The cached reply's param field is parsed into a ChapterEntity. A missing
                        // field is caught and only logged.
                        ChapterEntity t = JsonUtils.parseObject(new JSONObject(data).getString(param), ChapterEntity.class);
                        if (t != null && callback != null) {
                            callback.onSuccess(t, new JSONObject(data));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(String s, int i) {

                try{
                    // A reply whose param field parses to a ChapterEntity is cached under the full
                    // URL and delivered. A null result goes to onFailure with the reply.
                    ChapterEntity t = JsonUtils.parseObject(new JSONObject(s).getString(param), ChapterEntity.class);
                    if (t == null){
                        try {
                            callback.onFailure(new JSONObject(s));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onStart();
                            }
                        }
                    }else {
                        if (callback != null) {
                            CacheUtils.saveCache(context, finalUrl, s);
                            callback.onSuccess(t, new JSONObject(s));
                        }
                    }
                }catch (Exception e){
                    if (callback != null) {
                        try {
                            callback.onFailure(new JSONObject(s));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onStart();
                            }
                        }
                    }
                }



            }
        });
    }

    /**
     * 数组形式的POST请求
     * @param url 地址
     * @param map 参数
     * @param callback 回调结果
     * @param c 返回Bean的class类型
     * @param <T> 泛型，请指定与C相同
     */
    public static <T> void postList(final Context context,String url, Map<String, String> map, final ListCallback callback, final Class<?> c) {
        // Form POST: the parameters travel in the request body, and the request URL stays as
        // passed.
        PostFormBuilder okhttp = OkHttpUtils.post();
        okhttp.url(url);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            okhttp.addParams(entry.getKey(), entry.getValue());
        }
        DebugLogUtils.info("网址="+url+",map数据="+map.toString());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            url += url.contains("?") ? "&" : "?";
            url += entry.getKey()+"="+entry.getValue();
        }
        final String finalUrl = url;
        okhttp.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                String data = (String) CacheUtils.readCache(context, String.class, finalUrl);
                if (callback != null && data == null) {
                    callback.onStart();
                } else {
                    // The offline fallback is identical to getList: only a non-empty cached array
                    // reaches onLoaded.
                    List ts = JsonUtils.parseArray(data, c);
                    if (ts != null && ts.size() > 0) {
                        if (callback != null) {
                            callback.onLoaded(ts, data);
                        }
                    }
                }
            }

            @Override
            public void onResponse(String s, int i) {
                try{
                    // The reply is judged only by parsing, not by a "code" field: an empty list
                    // goes to onFailure, a non-empty one is cached and then loaded.
                    List ts = JsonUtils.parseArray(s, c);
                    if (ts.size() == 0){
                        try {
                            callback.onFailure(new JSONObject(s));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onStart();
                            }
                        }
                    }else {
                        if (callback != null) {
                            CacheUtils.saveCache(context, finalUrl, s);
                            callback.onLoaded(ts, s);
                        }
                    }
                }catch (Exception e){
                    if (callback != null) {
                        try {
                            callback.onFailure(new JSONObject(s));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onStart();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 结构形式为对象的POST请求
     * @param url 地址
     * @param map 参数
     * @param callback 回调结果
     * @param c 返回Bean的class类型
     * @param <T> 泛型，请指定与C相同
     */
    public static <T> void postItem(final Context context, String url, Map<String, String> map, final ItemCallback callback, final Class<?> c){
        PostFormBuilder okhttp = OkHttpUtils.post();
        okhttp.url(url);
        // Parameters are added to the form body first; the loop after it only builds the cache
        // key.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            okhttp.addParams(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            url += url.contains("?") ? "&" : "?";
            url += entry.getKey()+"="+entry.getValue();
        }

        LogUtils.error("MeFragment", url);

        final String finalUrl = url;

        okhttp.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                String data = (String) CacheUtils.readCache(context, String.class, finalUrl);
                if (callback != null && data == null) {
                    callback.onStart();
                } else {
                    try {
                        // The whole cached reply is parsed into c, matching what the live path
                        // parses.
                        Object t = JsonUtils.parseObject(data, c);
                        if (t != null && callback != null) {
                            callback.onSuccess(t, new JSONObject(data));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(String s, int i) {
                DebugLogUtils.info("返回的数据:"+s);
                try{
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Unlike getItem, this checks the code field first. Any value other than
                        // "0" sends the full reply to onFailure and returns before parsing or
                        // caching.
                        if (!jsonObject.getString("code").equals("0")){
                            callback.onFailure(new JSONObject(s));
                            return;
                        }
                    } catch (JSONException e) {
                        // A reply with no "code" or one that is not JSON is only logged here, and
                        // parsing continues. The outer catch then chooses between onFailure and
                        // onStart.
                        e.printStackTrace();
                    }
                    Object t = JsonUtils.parseObject(s, c);
                    if (callback != null) {
                        // Only replies with code "0" that parse without throwing are cached, so
                        // the offline fallback above can only restore a success reply.
                        CacheUtils.saveCache(context, finalUrl, s);
                        callback.onSuccess(t, new JSONObject(s));
                    }
                }catch (Exception e){
                    if (callback != null) {
                        try {
                            callback.onFailure(new JSONObject(s));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                callback.onStart();
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * 结构形式为对象的POST请求,返回的数据结构名为key
     * @param url 地址
     * @param map 参数
     * @param callback 回调结果
     * @param c 返回Bean的class类型
     * @param <T> 泛型，请指定与C相同
     */
    public static <T> void postItemByKey(final Context context, String url, Map<String, String> map, final String key, final ItemCallback callback, final Class<?> c){
        // Same as postItem, except the bean comes from the top-level field named key.
        PostFormBuilder okhttp = OkHttpUtils.post();
        okhttp.url(url);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            okhttp.addParams(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            url += url.contains("?") ? "&" : "?";
            url += entry.getKey()+"="+entry.getValue();
        }

        LogUtils.error("DownloadListActivity", url);

        final String finalUrl = url;

        okhttp.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.error("ReadNovelActivity", "请求错误");
                String data = (String) CacheUtils.readCache(context, String.class, finalUrl);
                if (callback != null && data == null) {
                    callback.onStart();
                    LogUtils.error("ReadNovelActivity", "结束");
                } else {
                    try {
                        // The offline copy is read through the same key field as the live reply. A
                        // missing field is caught and only logged, so no callback fires.
                        Object t = JsonUtils.parseObject(new JSONObject(data).getString(key), c);
                        if (t != null && callback != null) {
                            LogUtils.error("ReadNovelActivity", "成功");
                            callback.onSuccess(t, new JSONObject(data));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(String s, int i) {
                LogUtils.error("ReadNovelActivity", "请求成功" + s);
                try{
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // The code check comes before reading the key field, so a failure reply
                        // that lacks that field still reaches onFailure with the server's object.
                        if (!jsonObject.getString("code").equals("0")){
                            callback.onFailure(new JSONObject(s));
                            LogUtils.error("ReadNovelActivity", "请求失败");
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Once code "0" passes, the field named key is parsed into c, while onSuccess
                    // still gets the whole reply as its JSONObject.
                    Object t = JsonUtils.parseObject(new JSONObject(s).getString(key), c);
                    if (callback != null) {
                        CacheUtils.saveCache(context, finalUrl, s);
                        callback.onSuccess(t, new JSONObject(s));
                    }
                }catch (Exception e){
                    if (callback != null) {
                        try {
                            callback.onFailure(new JSONObject(s));
                            LogUtils.error("ReadNovelActivity", "请求半失败");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            if (callback != null) {
                                LogUtils.error("ReadNovelActivity", "请求半错误");
                                LogUtils.error("DownloadListActivity", "请求半错误");
                                callback.onStart();
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * 结构仅包含code,message的POST请求
     * @param url 地址
     * @param map 参数
     * @param callback 回调结果
     */
    public static void postMessage(final Context context,String url, Map<String, String> map, final RequestCallback callback){
        // POST for replies that hold only code and message. Form parameters go in the body, and
        // the GET-style URL built below serves only as the cache key.
        PostFormBuilder okhttp = OkHttpUtils.post();
        okhttp.url(url);
        DebugLogUtils.info("网址="+url+",map数据="+map.toString());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            okhttp.addParams(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            url += url.contains("?") ? "&" : "?";
            url += entry.getKey()+"="+entry.getValue();
        }
        final String finalUrl = url;
        okhttp.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                String data = (String) CacheUtils.readCache(context, String.class, finalUrl);
                if (callback != null && data == null) {
                    callback.onStart();
                } else {
                    try {
                        // A cached reply is read only for its message string, which goes to
                        // onFailure. A cached copy exists only for replies whose code was "0".
                        callback.onFailure(new JSONObject(data).getString("message"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(String s, int i) {
                try{
                    JSONObject jsonObject = new JSONObject(s);
                    // Code "0" is the only value that caches the reply, and its message goes to
                    // onFailure. Every other code passes the whole object to onSuccess without
                    // caching.
                    if (jsonObject.getString("code").equals("0")){
                        if (callback != null) {
                            CacheUtils.saveCache(context, finalUrl, s);
                            callback.onFailure(jsonObject.getString("message"));
                        }
                    }else {
                        if (callback != null) {
                            callback.onSuccess(jsonObject);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        // Reached when the reply is not JSON or lacks "code" or "message".
                        callback.onStart();
                    }
                }
            }
        });
    }

    /**
     * 返回code,message,visitorid,userid的POST请求
     * @param url 地址
     * @param map 参数
     * @param listener 回调结果
     */
    public static void postLogin(final Context context, String url, Map<String, String> map, final ProgressListener listener){
        // Login-style POST whose reply carries message, visitorid and sometimes userid, all handed
        // to ProgressListener.onProgress.
        PostFormBuilder okhttp = OkHttpUtils.post();
        okhttp.url(url);
        DebugLogUtils.info("网址="+url+",map数据="+map.toString());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            okhttp.addParams(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            url += url.contains("?") ? "&" : "?";
            url += entry.getKey()+"="+entry.getValue();
        }
        final String finalUrl = url;
        okhttp.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                String data = (String) CacheUtils.readCache(context, String.class, finalUrl);
                if (listener != null && data == null) {
                    listener.onStart();
                } else if (listener != null) {
                    try {
                        // code为0时没有userid
                        listener.onProgress(new JSONObject(data).getString("message"), new JSONObject(data).getInt("visitorid"), new JSONObject(data).optInt("userid"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(String s, int i) {
                try{
                    JSONObject jsonObject = new JSONObject(s);
                    // Codes "0" and "200" both count as success and are cached, and any other code
                    // ends in onStart.
                    if (jsonObject.getString("code").equals("0") || jsonObject.getString("code").equals("200")){
                        if (listener != null) {
                            CacheUtils.saveCache(context, finalUrl, s);
                            // code为0时没有userid
                            if (jsonObject.getString("code").equals("0")){
                                listener.onProgress(jsonObject.getString("message"), jsonObject.getInt("visitorid"), 0);
                            }else {
                                listener.onProgress(jsonObject.getString("message"), jsonObject.getInt("visitorid"), jsonObject.getInt("userid"));
                            }
                        }
                    }else {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            }
        });
    }

    /**
     * 上传文件，成功时回调返回的path
     */
    public static void uploadFile(File file, final RequestCallback callback){
        // Multipart POST of one file under the form field "file", named after the file, to a fixed
        // upload endpoint. Nothing is cached, so a transport error always ends in onStart.
        OkHttpUtils.post().addFile("file", file.getName(), file).url("http://admin.novelreader.example/novel/uploadfile").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onResponse(String s, int i) {
                if (callback != null) {
                    try {
                        // A reply with a "path" field passes that string through onFailure's
                        // string argument. Without that field the whole object goes to onSuccess,
                        // and a reply that is not JSON ends in onStart.
                        callback.onFailure(new JSONObject(s).getString("path"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            callback.onSuccess(new JSONObject(s));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            callback.onStart();
                        }
                    }
                }
            }
        });
    }

    /**
     * 目录加载，无网络时优先读取本地缓存
     */
    public static List<NovelChapter.ListBean> loadChapters(String bookId) throws IOException {
        // Blocking call that returns the book's chapter index. The caller must not run it on
        // Android's main thread, and network failures surface as IOException.
        List<NovelChapter.ListBean> chapters = null;
        // The cache is checked first only when there is no network, so an online call always
        // refetches. Offline with no cached file, execution falls through to the network request.
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            chapters = loadCachedChapters(bookId);
            if (chapters != null) {
                LogUtils.error("ReadNovelActivity1", "本地读取" + chapters.size());
                // The first entry is dropped in both the cached path and the fresh path, so
                // callers get the same list shape either way. For example, a saved list of 101
                // entries comes back as 100.
                chapters.remove(0);
                return chapters;
            }
        }
        // bookId goes into the query as-is, and orderBy is fixed at 0.
        String url = "http://readapi.novelreader.example/android/app/GetIndexOrderBy?novelId=" + bookId + "&orderBy=0";
        LogUtils.error("ReadNovelActivity1", "开始" + System.currentTimeMillis());
        LogUtils.error("ReadNovelActivity", url);
        Request request = new Request.Builder().get().url(url).build();
        // Runs synchronously on BaseApplication's shared client and reads the whole body as one
        // string.
        String response = BaseApplication.okHttpClient.newCall(request).execute().body().string();
        LogUtils.error("ReadNovelActivity", "response" + response);
        NovelChapter chapter = JsonUtils.parseObject(response, NovelChapter.class);
        LogUtils.error("ReadNovelActivity1", "结束" + System.currentTimeMillis());
        if (chapter != null) {
            chapters = chapter.list;
            if (chapters != null) {
                // The raw response is saved before the first entry is removed. loadCachedChapters
                // therefore gets the full list back, and the removal above trims it the same way.
                CacheManager.getInstance().saveChapterFile(bookId, response);
                chapters.remove(0);
            }
        }
        // Returns null when the reply does not parse or has no list.
        return chapters;
    }

    /**
     * 加载缓存目录
     */
    private static List<NovelChapter.ListBean> loadCachedChapters(String bookId) {
        // Returns the cached list untouched, or null if nothing is stored for bookId or the text
        // does not parse. Trimming the first entry is left to loadChapters.
        List<NovelChapter.ListBean> chapters = null;
        String json = CacheManager.getInstance().readChapterFile(bookId);
        if (json != null) {
            LogUtils.error("ReadNovelActivity", "本地读取");
            NovelChapter chapter = JsonUtils.parseObject(json, NovelChapter.class);
            if (chapter != null) {
                chapters = chapter.list;
            }
        }
        return chapters;
    }

    /**
     * 请求JSONP格式的unionid，去掉callback包装后解析
     */
    public static UnionId fetchUnionId(String url) throws IOException{
        // Blocking call: it must run off the main thread, and transport errors propagate as
        // IOException.
        LogUtils.error("MeFragment", "开始请求");
        Request request = new Request.Builder().get().url(url).build();
        String response = BaseApplication.okHttpClient.newCall(request).execute().body().string();
        // Every occurrence of "callback", "(", ")" and ";" is removed anywhere in the text, not
        // just in the wrapper. For example, callback({"a":"b"}); becomes {"a":"b"}, and a value
        // holding any of those characters loses them too.
        response = response.replace("callback", "").replace("(","").replace(")","").replace(";","").trim();
        LogUtils.error("MeFragment", "unionid"+response);
        // Whatever JsonUtils returns for the stripped text is handed back as is, without a null
        // check here.
        return JsonUtils.parseObject(response, UnionId.class);
    }
}
