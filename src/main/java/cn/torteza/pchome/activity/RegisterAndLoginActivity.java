package cn.torteza.pchome.activity;

import android.view.View;
import android.widget.TextView;

import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.base.BaseActivity;

/**
 * Stand-in for the sign-in screen: the sign-in services (WeChat/QQ/Weibo/phone) are not rebuilt in
 * this build, so this screen only says so and signs no one in.
 */
public class RegisterAndLoginActivity extends BaseActivity {

    /**
     * Set by the caller before this screen starts. Any value other than register, including null,
     * titles it 登录.
     */
    public static LoginMode loginMode;

    public enum LoginMode {
        login, register
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_register_login);
    }

    @Override
    public void initView() {
        // The close button is the only view wired to onClick.
        findViewWithClick(R.id.closeButton, true);
        ((TextView) findViewById(R.id.titleView)).setText(loginMode == LoginMode.register ? "注册" : "登录");
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeButton:
                finish();
                break;
        }
    }
}
