/*
 * Collects a feedback title, optional contact and content, checks the lengths on submit, then
 * posts them with the user's id and hashed key through NovelApi.postMessage. Clicks on the back
 * and submit views go to onClick, which validates before calling submitFeedback.
 */
package cn.torteza.pchome.activity;

import android.view.View;
import android.widget.EditText;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.callback.RequestCallback;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.utils.Md5Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

	private EditText feedbackTitleEdit;
	private EditText contactEdit;
	private EditText contentEdit;

	@Override
	public void initData() {
		setContentView(R.layout.activity_feedback);
	}

	@Override
	public boolean isLightStatusBar() {
		return true;
	}

	@Override
	public void initView() {

        findViewWithClick(R.id.postFeedback, true);
        feedbackTitleEdit = (EditText) findViewWithClick(R.id.feedBackName, false);
        contactEdit = (EditText) findViewWithClick(R.id.feedBackContact, false);
        contentEdit = (EditText) findViewWithClick(R.id.feedDetailsName, false);
        findViewWithClick(R.id.backHome, true);

	}

	@Override
	public void initListener() {


	}

	/**
	 * 点击响应事件
	 * @param v 当前view
	 * **/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backHome:
                finish();
                break;

			case R.id.postFeedback:
                // The title is checked first, so a 3-character title with a short body reports
                // only "问题少于5字".
                if (feedbackTitleEdit.getText().length() < 5
                        || contentEdit.getText().length() < 10) {
                    showToast(feedbackTitleEdit.getText().length() < 5 ? "问题少于5字"
                            : "内容少于10字");
                    return;
                }
                submitFeedback();
                break;
		}
	}

	/**
	 * 提交反馈信息
	 **/
	private void submitFeedback() {
		Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userid", BaseApplication.user.getUserId() + "");
        // The same MD5 of user id plus Md5Utils.defaultUser that other screens send as "ByKey".
        paramsMap.put("ByKey", Md5Utils.getString(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));
        // The contact is sent as "Mobile" only when the field is not empty.
        if (contactEdit.getText().length() > 0) {
            paramsMap.put("Mobile", contactEdit.getText().toString());
        }
        paramsMap.put("Content", contentEdit.getText().toString());
        paramsMap.put("Title", feedbackTitleEdit.getText().toString());
        actionSendMessage(paramsMap);
    }

	/**
	 * 接口请求方法
	 * */
	private void actionSendMessage(Map<String, String> paramsMap) {
		NovelApi.postMessage(this, "http://api.reader.example/android/app/Message", paramsMap,
			new RequestCallback() {

				@Override
				public void onFailure(String message) {
					showToast(message);
					finish();
				}

				@Override
				public void onSuccess(JSONObject jsonObject) {
					showToast("提交失败");
				}

				@Override
				public void onStart() {
					showToast("提交失败");
				}
			});
	}
}
