/*
 * Shows the signed-in user's profile header (name with a sex icon, level title, coin balance and
 * avatar) and a set of entries that open other screens. initViews binds the header views, offsets
 * the name below the status bar and calls loadUserInfo, which fetches the profile for the id held
 * in BaseApplication.user. On success the fetched entity replaces that shared user, keeping the
 * old user id and visitor id, and is saved encrypted to preferences. onClick maps each entry's
 * view id to an activity, reading the shared user for the level page and the profile editor.
 */
package cn.torteza.pchome.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.DiscountActivity;
import cn.torteza.pchome.activity.MainActivity;
import cn.torteza.pchome.activity.MeDataActivity;
import cn.torteza.pchome.activity.OfflineDownloadActivity;
import cn.torteza.pchome.activity.RechargeRecordActivity;
import cn.torteza.pchome.activity.RechargeWapActivity;
import cn.torteza.pchome.activity.SettingActivity;
import cn.torteza.pchome.activity.SignActivity;
import cn.torteza.pchome.activity.WebViewActivity;
import cn.torteza.pchome.callback.ItemCallback;
import cn.torteza.pchome.entity.UserEntity;
import cn.torteza.pchome.fragment.base.BaseFragment;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.utils.AesUtils;
import cn.torteza.pchome.utils.DeviceUtils;
import cn.torteza.pchome.utils.DimensionUtils;
import cn.torteza.pchome.utils.ImageDisplayUtils;
import cn.torteza.pchome.utils.JsonUtils;
import cn.torteza.pchome.utils.LogUtils;
import cn.torteza.pchome.utils.Md5Utils;
import cn.torteza.pchome.utils.SpUtils;

import com.makeramen.roundedimageview.RoundedImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.LitePalApplication;

/**
 * 类描述：“我的”界面对应的Fragment
 */
public class MeFragment extends BaseFragment {
    private RelativeLayout headerLayout;
    private RoundedImageView userHead;
    private TextView userNameView, levelView, moneyView;

    @Override
    protected void initViews() {
        headerLayout = (RelativeLayout)findView(R.id.relativeLayout);
        userHead = (RoundedImageView)findView(R.id.userHead);
        userNameView = (TextView)findView(R.id.userName);
        levelView = (TextView)findView(R.id.level);
        moneyView = (TextView)findView(R.id.money);

        // Each id registered here has a matching case in onClick.
        findView(R.id.recharge, true);
        findView(R.id.vipLevel, true);
        findView(R.id.signToMoney, true);
        findView(R.id.rechargeRecord, true);
        findView(R.id.setting, true);
        findView(R.id.editMeData, true);
        findView(R.id.relativeLayout, true);
        findView(R.id.share_book, true);
        findView(R.id.local_book, true);

        ((RelativeLayout.LayoutParams)userNameView.getLayoutParams()).setMargins(0, DeviceUtils.getStatusBarHeight(getActivity()) + DimensionUtils.dipToPx(8),
                0, DimensionUtils.dipToPx(30));

        // Needs BaseApplication.user to be set already, since loadUserInfo reads its id.
        loadUserInfo();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo(){
        showLoading();

        // The request carries the user id and ByKey, a salted MD5 built from the id joined with
        // Md5Utils.defaultUser.
        Map<String, String> params = new HashMap<>();
        params.put("userid", "" + BaseApplication.user.getUserId());
        params.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));

        NovelApi.getItem(getActivity(),"http://readapi.bookserver.example/android/app/Mine", params, new ItemCallback<UserEntity>() {
            @Override
            public void onSuccess(UserEntity userData, JSONObject  serverResult) {
                hideLoading();

                LogUtils.error("MeFragment", "用户名" + userData.getUsername());

                // The name gets a trailing tab before the sex icon, which is set on its right
                // side.
                userNameView.setText(userData.getUsername() + "\t");
                // Sex 0 picks the woman icon; any other value picks the man icon.
                Drawable drawable = ContextCompat.getDrawable(LitePalApplication.getContext(), userData.getSex() == 0 ? R.mipmap.woman : R.mipmap.man);
                // setCompoundDrawables draws with the bounds already set on the drawable, so they
                // are sized to its minimum width and height first; without bounds the icon would
                // draw at zero size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                userNameView.setCompoundDrawables(null, null, drawable, null);
                levelView.setText(userData.getTitle());
                moneyView.setText("" + userData.getCoin());
                // An empty image URL falls back to a local drawable URI.
                ImageDisplayUtils.display(TextUtils.isEmpty(userData.getImgurl()) ? "drawable://2130903100" : userData.getImgurl(), userHead);
                // The fetched entity becomes the shared user, so the old user id and visitor id
                // are carried onto it. visitorId must be read before the swap, because the old
                // object is no longer reachable afterwards.
                userData.setUserId(BaseApplication.user.getUserId());
                int visitorId = BaseApplication.user.getVisitorid();
                BaseApplication.user = userData;
                BaseApplication.user.setVisitorid(visitorId);
                // Saves the user as a one-element JSON array, encrypted with AesUtils, under the
                // key other. It falls back to the application context when activity is null.
                SpUtils.put(activity == null ? LitePalApplication.getContext() : activity, "other", AesUtils.encrypt(JsonUtils.toJsonString(new UserEntity[]{BaseApplication.user})));
            }

            @Override
            public void onFailure(JSONObject  serverResult) {
                // On failure the header keeps whatever it already showed; only the loading
                // indicator is hidden.
                hideLoading();
            }

            @Override
            public void onStart() {
                hideLoading();
            }
        }, UserEntity.class);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        contentView = inflater.inflate(R.layout.fragment_me, container, false);

        return contentView;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.recharge:
                intent = new Intent(MainActivity.activityContext, RechargeWapActivity.class);
                launchActivity(intent);
                break;
            case R.id.vipLevel:
                intent = new Intent(MainActivity.activityContext, WebViewActivity.class);
                intent.putExtra("webTitle", "会员等级");
                try {
                    // The level title is URL-encoded as UTF-8 for the vip query parameter. If
                    // encoding throws, webUrl is left out but the page still launches.
                    intent.putExtra("webUrl", "https://api.bookserver.example/android/Home/Grade?vip=" + URLEncoder.encode(BaseApplication.user.getTitle(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                launchActivity(intent);
                break;
            case R.id.signToMoney:
                launchActivity(new Intent(MainActivity.activityContext, SignActivity.class));
                break;
            case R.id.share_book:
                intent = new Intent(MainActivity.activityContext, DiscountActivity.class);
                intent.putExtra("tag",true);
                launchActivity(intent);
                break;
            case R.id.rechargeRecord:
                launchActivity(new Intent(MainActivity.activityContext, RechargeRecordActivity.class));
                break;
            case R.id.local_book:
                launchActivity(new Intent(MainActivity.activityContext, OfflineDownloadActivity.class));
                break;
            case R.id.setting:
                // Built from the application context, unlike the other entries, which use
                // MainActivity.activityContext.
                launchActivity(new Intent(LitePalApplication.getContext(), SettingActivity.class));
                break;
            case R.id.editMeData:
                // Passes the shared user's avatar, name, birthday and sex to the editor as extras.
                intent = new Intent(MainActivity.activityContext, MeDataActivity.class);
                intent.putExtra("userHead", BaseApplication.user.getImgurl());
                intent.putExtra("userName", BaseApplication.user.getUsername());
                intent.putExtra("userBirthday", BaseApplication.user.getBirthday());
                intent.putExtra("userSex", BaseApplication.user.getSex());
                launchActivity(intent);
                break;
            case R.id.relativeLayout:
                // Tapping the header does the same as the edit entry.
                intent = new Intent(MainActivity.activityContext, MeDataActivity.class);
                intent.putExtra("userHead", BaseApplication.user.getImgurl());
                intent.putExtra("userName", BaseApplication.user.getUsername());
                intent.putExtra("userBirthday", BaseApplication.user.getBirthday());
                intent.putExtra("userSex", BaseApplication.user.getSex());
                launchActivity(intent);
                break;
        }
    }
}
