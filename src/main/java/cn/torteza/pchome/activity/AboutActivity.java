/*
 * Shows the app's about screen. initData sets the layout; initView then fills the version label
 * from the installed package and posts one request. That request's success callback reformats and
 * shows the content, submission and contact texts, while a failed request leaves those views as
 * the layout defines them.
 */
package cn.torteza.pchome.activity;

import android.view.View;
import android.widget.TextView;

import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.callback.ItemCallback;
import cn.torteza.pchome.entity.AboutEntity;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 关于我们展示页面
 */
public class AboutActivity extends BaseActivity {

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    @Override
    public void initView() {
        // Registers this activity's onClick for the back control, which closes the screen.
        findViewWithClick(R.id.backHome, true);
        TextView version = (TextView) findViewById(R.id.versionName);
        version.setText("版本：" + DeviceUtils.getVersionName(this));
        loadAboutContent();
    }


    /**
     * 请求About网络数据
     */
    private void loadAboutContent() {
        Map<String, String> params = new HashMap<>();
        NovelApi.postItem(this, "http://api.reader.example/android/app/About", params, new ItemCallback<AboutEntity>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(AboutEntity data, JSONObject json) {
                data.setContent("　　" + data.getContent().replace("/r ", "\r\n" + "　　").trim());
                data.setSubmission(data.getSubmission().replace("/r ", "\r\n").trim());
                data.setContactus(data.getContactus().replace("/r ", "\r\n").trim());

                ((TextView) findViewById(R.id.content)).setText(data.getContent());
                ((TextView) findViewById(R.id.submission)).setText(data.getSubmission());
                ((TextView) findViewById(R.id.contactMe)).setText(data.getContactus());

            }

            @Override
            public void onFailure(JSONObject json) {

            }

        }, AboutEntity.class);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_about);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome:
                finish();
                break;
        }
    }
}
