/*
 * Shows the settings screen. Its three clickable views either close it or open the About and
 * Feedback screens, and it loads no data of its own.
 */
package cn.torteza.pchome.activity;

import android.content.Intent;
import android.view.View;

import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.base.BaseActivity;

/**
 * 设置页面：关于我们、意见反馈
 */
public class SettingActivity extends BaseActivity {

    @Override
    public void initData() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initView() {
        // Each id registered with true gets this activity as its click listener, so onClick must
        // handle every one of them.
        findViewWithClick(R.id.backHome, true);
        findViewWithClick(R.id.settingAbout, true);
        findViewWithClick(R.id.settingFeedback, true);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome:
                finish();
                break;
            case R.id.settingAbout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.settingFeedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
        }
    }
}
