/*
 * Bottom-anchored tipping dialog: it shows the user's avatar and coin balance, six preset amounts,
 * a message field, a recharge button and a submit button, all routed through one onClick. Choosing
 * a preset stores its amount in rewardCoin and highlights that view while whitening the other
 * five, so exactly one stays marked; 100 is preselected. Submitting needs setNovelId first; then
 * the dialog posts user id, a derived key, amount, message and novel id and reports results with
 * toasts. The constructor dereferences BaseApplication.user, so that object must exist before the
 * dialog is built.
 */
package cn.torteza.pchome.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.RechargeWapActivity;
import cn.torteza.pchome.callback.RequestCallback;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.utils.DimensionUtils;
import cn.torteza.pchome.utils.ImageDisplayUtils;
import cn.torteza.pchome.utils.Md5Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：打赏弹窗
 */
public class RewardDialog extends Dialog implements View.OnClickListener {

    /**
     * Used to start the recharge activity, size the window and show toasts.
     */
    private Context ownerContext;
    private View reward100View, reward500View, reward1000View,
            reward1500View, reward2000View, reward5000View;
    /**
     * Amount sent on submit; starts at 100 to match the preset highlighted at construction.
     */
    private int rewardCoin = 100;
    /**
     * Zero, the default, blocks submission, so setNovelId must be called with a non-zero id before
     * the submit button is tapped.
     */
    private int novelId;
    private EditText rewardInput;

    /**
     * Static factory equivalent to the constructor, convenient for chaining setNovelId.
     */
    public static RewardDialog create(Context context) {
        return new RewardDialog(context);
    }

    public RewardDialog(Context context) {
        super(context, R.style.custom_dialog);

        setContentView(R.layout.dialog_reward_layout);

        ownerContext = context;
        initWindow();

        priceView = ((TextView) findViewById(R.id.priceName));
        // The balance is read once here; nothing else in this class updates the label.
        priceView.setText("" + BaseApplication.user.getCoin());
        findViewById(R.id.Recharge).setOnClickListener(this);
        findViewById(R.id.reward).setOnClickListener(this);

        reward100View = findViewById(R.id.rewardPrice100);
        reward100View.setOnClickListener(this);

        reward500View = findViewById(R.id.rewardPrice500);
        reward500View.setOnClickListener(this);

        reward1000View = findViewById(R.id.rewardPrice1000);
        reward1000View.setOnClickListener(this);

        reward1500View = findViewById(R.id.rewardPrice1500);
        reward1500View.setOnClickListener(this);

        reward2000View = findViewById(R.id.rewardPrice2000);
        reward2000View.setOnClickListener(this);

        reward5000View = findViewById(R.id.rewardPrice5000);
        reward5000View.setOnClickListener(this);

        rewardInput = (EditText) findViewById(R.id.rewardEdit);

        ImageDisplayUtils.display(BaseApplication.user.getImgurl(), (RoundedImageView) findViewById(R.id.userHead));
        // Matches the initial rewardCoin of 100 so the highlight and the stored amount agree from
        // the start.
        reward100View.setBackgroundColor(Color.parseColor("#e9f6ff"));
    }

    public RewardDialog setNovelId(int novelId) {

        this.novelId = novelId;
        return this;
    }

    private TextView priceView;

    private void initWindow() {

        getWindow().setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Full screen width combined with bottom gravity makes the dialog span the bottom edge.
        lp.width = DimensionUtils.getScreenWidth(ownerContext);

        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {

        // Each preset case sets its amount and recolours all six views, so adding a preset means
        // touching every case; for example, tapping 1500 sets rewardCoin to 1500, paints that view
        // light blue and the other five white.
        switch (v.getId()) {
            case R.id.Recharge:

                // Opens the recharge screen without closing this dialog.
                ownerContext.startActivity(new Intent(ownerContext, RechargeWapActivity.class));
                break;
            case R.id.rewardPrice100:
                rewardCoin = 100;

                v.setBackgroundColor(Color.parseColor("#e9f6ff"));
                reward500View.setBackgroundColor(Color.WHITE);
                reward1000View.setBackgroundColor(Color.WHITE);
                reward1500View.setBackgroundColor(Color.WHITE);
                reward2000View.setBackgroundColor(Color.WHITE);
                reward5000View.setBackgroundColor(Color.WHITE);
                break;
            case R.id.rewardPrice500:
                rewardCoin = 500;

                v.setBackgroundColor(Color.parseColor("#e9f6ff"));
                reward100View.setBackgroundColor(Color.WHITE);
                reward1000View.setBackgroundColor(Color.WHITE);
                reward1500View.setBackgroundColor(Color.WHITE);
                reward2000View.setBackgroundColor(Color.WHITE);
                reward5000View.setBackgroundColor(Color.WHITE);
                break;
            case R.id.rewardPrice1000:
                rewardCoin = 1000;

                v.setBackgroundColor(Color.parseColor("#e9f6ff"));
                reward100View.setBackgroundColor(Color.WHITE);
                reward500View.setBackgroundColor(Color.WHITE);
                reward1500View.setBackgroundColor(Color.WHITE);
                reward2000View.setBackgroundColor(Color.WHITE);
                reward5000View.setBackgroundColor(Color.WHITE);
                break;
            case R.id.rewardPrice1500:
                rewardCoin = 1500;

                v.setBackgroundColor(Color.parseColor("#e9f6ff"));
                reward100View.setBackgroundColor(Color.WHITE);
                reward500View.setBackgroundColor(Color.WHITE);
                reward1000View.setBackgroundColor(Color.WHITE);
                reward2000View.setBackgroundColor(Color.WHITE);
                reward5000View.setBackgroundColor(Color.WHITE);
                break;
            case R.id.rewardPrice2000:
                rewardCoin = 2000;

                v.setBackgroundColor(Color.parseColor("#e9f6ff"));
                reward100View.setBackgroundColor(Color.WHITE);
                reward500View.setBackgroundColor(Color.WHITE);
                reward1000View.setBackgroundColor(Color.WHITE);
                reward1500View.setBackgroundColor(Color.WHITE);
                reward5000View.setBackgroundColor(Color.WHITE);
                break;
            case R.id.rewardPrice5000:
                rewardCoin = 5000;

                v.setBackgroundColor(Color.parseColor("#e9f6ff"));
                reward100View.setBackgroundColor(Color.WHITE);
                reward500View.setBackgroundColor(Color.WHITE);
                reward1000View.setBackgroundColor(Color.WHITE);
                reward1500View.setBackgroundColor(Color.WHITE);
                reward2000View.setBackgroundColor(Color.WHITE);
                break;
            case R.id.reward:
                //提交奖励
                submitReward();
                break;

        }
    }

    private void submitReward() {

        // Without a novel id no request is made and only a toast appears.
        if (novelId == 0) {
            showToast("无法打赏，找不到可以打赏的作者");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("userid", "" + BaseApplication.user.getUserId());
            // ByKey is computed from the user id concatenated with Md5Utils.defaultUser and passed
            // through Md5Utils.md5Salted.
            params.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));

            // Keys are sent exactly as spelled here, so renaming them changes the request.
            params.put("rewarCoin", "" + rewardCoin);
            // The message may be empty and is sent as typed.
            params.put("rewarContent", rewardInput.getText().toString());
            params.put("novelId", "" + novelId);

            // The request uses getContext() while toasts and navigation use ownerContext.
            NovelApi.postMessage(getContext(),
                    "http://api.reading.example/android/app/RewarAuthor",
                    params,
                    new RequestCallback() {
                        @Override
                        public void onFailure(String msg) {
                            showToast(msg);

                            // Only this callback closes the dialog; in the other two it stays
                            // open.
                            dismiss();
                        }

                        @Override
                        public void onSuccess(JSONObject json) {
                            showToast("很抱歉，您的阅币不足，请先充值");
                        }

                        @Override
                        public void onStart() {
                            showToast("打赏失败，请检查网络");
                        }
                    }
            );
        }
    }

    /**
     * The toast is placed at the bottom, raised 100dp from that edge.
     */
    private void showToast(String msg) {
        CustomToast.create(ownerContext)
                .setText(msg)
                .setGravity(Gravity.BOTTOM, 0, DimensionUtils.dipToPx(100))
                .show();
    }

}
