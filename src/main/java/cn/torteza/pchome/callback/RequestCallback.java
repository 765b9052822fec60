/*
 * Three hooks: start, success with a JSONObject, or failure with a plain string.
 */
package cn.torteza.pchome.callback;

import org.json.JSONObject;

/**
 * 单请求回调
 *
 */
public interface RequestCallback {

    void onStart();

    void onSuccess(JSONObject json);

    void onFailure(String s);

}
