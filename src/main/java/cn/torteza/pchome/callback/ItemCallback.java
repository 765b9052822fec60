/*
 * Three hooks: a start notice, success with a typed item and its JSONObject, or failure.
 */
package cn.torteza.pchome.callback;

import org.json.JSONObject;

/**
 * 返回单条数据的回调
 *
 */
public interface ItemCallback<T> {

    void onStart();

    void onSuccess(T item, JSONObject jsonObject);

    void onFailure(JSONObject jsonObject);
}
