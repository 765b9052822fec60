/*
 * Runs the daily check-in screen. Opening it posts sign=0 to read the current state, and the sign
 * button posts sign=1 through the same loadSign. The success callback fills in the day count, the
 * coin reward and today's state from the SignEntity's signlist. Leaving by the back button or the
 * back view goes through back, which first starts MainActivity when the intent says isPush.
 */
package cn.torteza.pchome.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.callback.ItemCallback;
import cn.torteza.pchome.entity.SignBookEntity;
import cn.torteza.pchome.entity.SignEntity;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.utils.Md5Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.LitePalApplication;

/**
 * 签到页面：显示已签到天数、每次签到所得阅币和今日是否已签到，签到按钮每天可领一次阅币
 */
public class SignActivity extends BaseActivity {

    @Override
    public void initData() {
        setContentView(R.layout.activity_sign);
    }

    @Override
    public void initView() {
        findViewWithClick(R.id.backHome, true);
        findViewWithClick(R.id.signButton, true);
        loadSign("0");
    }

    @Override
    public void initListener() {

    }

    /**
     * @param sign "0" 只读取签到状态，"1" 立即签到
     */
    private void loadSign(final String sign) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", "" + BaseApplication.user.getUserId());
        // The server receives both the plain user id and this digest derived from it.
        params.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));
        params.put("sign", sign);
        NovelApi.postItem(this, "http://api.reader.example/android/app/Sign", params, new ItemCallback<SignEntity>() {
            @Override
            public void onSuccess(SignEntity data, JSONObject json) {
                // Both modes refresh the three labels, so a successful check-in shows its new
                // count and state without another request.
                SignBookEntity signBook = data.getSignlist();
                ((TextView) findViewById(R.id.signDays)).setText("已签到 " + signBook.getSigncount() + " 天");
                ((TextView) findViewById(R.id.signCoin)).setText("每次签到可得 " + signBook.getSigncoin() + " 阅币");
                ((TextView) findViewById(R.id.signState)).setText(signBook.getIssign() == 1 ? "今日已签到" : "今日未签到");
                // A plain status read stays silent; only an actual check-in reports the server's
                // message.
                if ("1".equals(sign)) {
                    showToast(json.optString("message"));
                }
            }

            @Override
            public void onFailure(JSONObject json) {
                showToast(json.optString("message"));
            }

            @Override
            public void onStart() {
                showToast("网络不给力");
            }
        }, SignEntity.class);
    }

    private void back() {
        // With isPush true, MainActivity is started with a fade before this screen finishes;
        // otherwise finish alone returns to whatever screen opened this one.
        if (getIntent().getBooleanExtra("isPush", false)) {
            launchActivity(new Intent(LitePalApplication.getContext(), MainActivity.class), android.R.anim.fade_in, android.R.anim.fade_out);
        }
        finish();
    }

    /**
     * Routes the system back key through back, so it behaves the same as the on-screen back view.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome:
                back();
                break;
            case R.id.signButton:
                loadSign("1");
                break;
        }
    }
}
