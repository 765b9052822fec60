/*
 * Three hooks: start, loaded with a typed list and a message string, and failure carrying a
 * JSONObject.
 */
package cn.torteza.pchome.callback;

import java.util.List;

import org.json.JSONObject;

/**
 * 返回集合回调
 *
 */
public interface ListCallback<T> {

    void onStart();

    void onLoaded(List<T> list, String message);

    void onFailure(JSONObject json);

}
