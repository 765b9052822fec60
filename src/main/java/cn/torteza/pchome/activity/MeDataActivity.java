/*
 * Shows the signed-in user's profile from intent extras and lets the user change avatar, nickname,
 * birthday and gender before posting the changes to the server. Any edit paints the edit button
 * blue and sets its tag to true. A click on that button calls submitUserInfo only while the tag is
 * true, and every request callback turns it grey and false again. A new avatar passes through the
 * album picker, then a square crop written to headImagePath, then uploadAvatar, which can fill
 * avatarUrl for the next submit. Birthday and gender are picked in overlay layouts that the
 * matching fields toggle and that close on confirm, cancel or a tap on the backdrop.
 */
package cn.torteza.pchome.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.callback.RequestCallback;
import cn.torteza.pchome.event.TabEvent;
import cn.torteza.pchome.io.util.FileUtils;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.utils.ImageDisplayUtils;
import cn.torteza.pchome.utils.Md5Utils;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.makeramen.roundedimageview.RoundedImageView;
import com.soundcloud.android.crop.Crop;
import com.xlzhen.album.activity.AlbumActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 我的模块下的我的资料
 */

public class MeDataActivity extends BaseActivity {

    // 用户头像保存的路径
    private String headImagePath = Environment.getExternalStorageDirectory().getPath() + "/readdog/cache/headimg.jpg";
    /**
     * Set by the upload callback; submitUserInfo sends it as imgurl only when it is non-empty.
     */
    String avatarUrl;
    private WheelDatePicker wheelDatePicker;
    private EditText userNameEdit;
    /**
     * Save button whose Boolean tag is the unsaved-changes flag; the tag is null until the first
     * edit.
     */
    private TextView editButton;

    @Override
    public void initData() {
        setContentView(R.layout.activity_me_data);
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    @Override
    public void initView() {
        String userHead = getIntent().getStringExtra("userHead");// 1头像地址
        String userName = getIntent().getStringExtra("userName");// 2用户名
        String userBirthday = getIntent().getStringExtra("userBirthday");// 3用户生日
        // A value of 0, or a missing extra, shows 女; any other number, e.g. 1, shows 男.
        // submitUserInfo maps 男 back to 1 and everything else to 0.
        String userSex = getIntent().getIntExtra("userSex", 0) == 0 ? "女" : "男";// 4用户性别 0为女
        // Falls back to a bundled drawable URI when no avatar address was passed.
        String newHeadPortraitUri = TextUtils.isEmpty(userHead) ? "drawable://2130903100" : userHead;
        ImageDisplayUtils.display(newHeadPortraitUri, (RoundedImageView) findViewById(R.id.headPortrait));
        userNameEdit = (EditText) findViewById(R.id.userName);
        userNameEdit.setText(userName);
        editButton = (TextView) findViewWithClick(R.id.editMeData, true);
        ((TextView) findViewById(R.id.birthday)).setText(userBirthday);// 生日
        ((TextView) findViewById(R.id.sex)).setText(userSex);// 性别
        wheelDatePicker = (WheelDatePicker) findViewById(R.id.wheelDataPicker);
        // Only the year is preset here; the picker is read back in the yes branch of onClick.
        wheelDatePicker.setSelectedYear(1999);    // 设置初始默认值
        // The overlay layouts themselves are registered so that a tap on their backdrop closes the
        // open picker.
        findViewWithClick(R.id.headPortraitHint, true);
        findViewWithClick(R.id.birthday, true);
        findViewWithClick(R.id.sex, true);
        findViewWithClick(R.id.yes, true);
        findViewWithClick(R.id.no, true);
        findViewWithClick(R.id.wheelPickerLayout, true);
        findViewWithClick(R.id.backHome, true);
        findViewWithClick(R.id.man, true);
        findViewWithClick(R.id.woman, true);
        findViewWithClick(R.id.sexPickerLayout, true);
    }

    @Override
    public void initListener() {
        // Any text change, deletions included, marks the form dirty, so a save press after only
        // retyping still submits.
        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                editButton.setTextColor(Color.parseColor("#5cadec"));
                editButton.setTag(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome: {
                finish();
                break;
            }
            case R.id.editMeData: {
                // The null check keeps the Boolean cast from unboxing a null tag before any field
                // has changed.
                if (v.getTag() != null && (Boolean) v.getTag()) {
                    // 请求网络上传到服务端
                    submitUserInfo();
                }
                break;
            }
            case R.id.headPortraitHint: {
                // Asks for a single image; the result comes back to onActivityResult under request
                // code 10082.
                Intent intent = new Intent(this, AlbumActivity.class);
                intent.putExtra("MAX_Length", 1);
                startActivityForResult(intent, 10082);
                break;
            }
            case R.id.birthday: {
                // A visible overlay becomes GONE, and any other state becomes VISIBLE.
                findViewById(R.id.wheelPickerLayout).setVisibility(findViewById(R.id.wheelPickerLayout).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            }
            case R.id.sex: {
                findViewById(R.id.sexPickerLayout).setVisibility(findViewById(R.id.sexPickerLayout).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            }
            case R.id.wheelPickerLayout: {
                findViewById(R.id.wheelPickerLayout).setVisibility(View.GONE);
                break;
            }
            case R.id.yes: {
                ((TextView) findViewById(R.id.birthday)).setText(wheelDatePicker.getCurrentYear() + "-" + wheelDatePicker.getCurrentMonth() + "-" + wheelDatePicker.getCurrentDay());
                findViewById(R.id.wheelPickerLayout).setVisibility(View.GONE);
                editButton.setTextColor(Color.parseColor("#5cadec"));
                editButton.setTag(true);
                break;
            }
            case R.id.no: {
                // Cancel only hides the overlay and leaves the birthday text and the dirty flag
                // unchanged.
                findViewById(R.id.wheelPickerLayout).setVisibility(View.GONE);
                break;
            }
            case R.id.sexPickerLayout: {
                findViewById(R.id.sexPickerLayout).setVisibility(View.GONE);
                break;
            }
            // Writes the label that submitUserInfo later converts to 1 or 0, closes the overlay
            // and marks the form dirty.
            case R.id.man: {
                ((TextView) findViewById(R.id.sex)).setText("男");
                findViewById(R.id.sexPickerLayout).setVisibility(View.GONE);
                editButton.setTextColor(Color.parseColor("#5cadec"));
                editButton.setTag(true);
                break;
            }
            case R.id.woman: {
                ((TextView) findViewById(R.id.sex)).setText("女");
                findViewById(R.id.sexPickerLayout).setVisibility(View.GONE);
                editButton.setTextColor(Color.parseColor("#5cadec"));
                editButton.setTag(true);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album picker reports success with result code 10086 rather than RESULT_OK, and only
        // the first returned path is used.
        if (requestCode == 10082 && resultCode == 10086) {
            String[] pictureUrl = data.getStringArrayExtra("pictureSelectCount"); // 得到图片的地址
            // 清除缓存
            FileUtils.deleteDirectory(Environment.getExternalStorageDirectory().getPath()+"/readdog/cache/");
            // Must come after the directory delete above, since that delete removes the parent
            // folder of headImagePath.
            new File(headImagePath).getParentFile().mkdirs(); // Crop writes into this folder
            Uri resultUri = Uri.parse("file://" + pictureUrl[0]);
            Uri destinationUri = Uri.parse("file://" + headImagePath);
            // The square crop result returns here with Crop.REQUEST_CROP.
            Crop.of(resultUri, destinationUri).asSquare().start(this);
        }
        // 裁剪后返回
        else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            // Shows the cropped file at once, marks the form dirty and starts the upload, so
            // avatarUrl can be set before the user presses save.
            ImageDisplayUtils.display("file://" + headImagePath, (RoundedImageView) findViewById(R.id.headPortrait));
            editButton.setTextColor(Color.parseColor("#5cadec"));
            editButton.setTag(true);
            uploadAvatar();
        }
    }

    /**
     * Uploads the cropped file at headImagePath. onStart and onSuccess do nothing, while onFailure
     * stores the string it receives in avatarUrl and displays it.
     */
    private void uploadAvatar() {
        File file = new File(headImagePath);
        NovelApi.uploadFile(file, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject data) {

            }

            @Override
            public void onFailure(String path) {
                avatarUrl = path;
                ImageDisplayUtils.display(path, (RoundedImageView) findViewById(R.id.headPortrait));
            }
        });
    }


    /**
     * Builds the request from what the screen shows now, not from the intent extras. userid and
     * ByKey are always sent; imgurl, sex, birthday and nikename are sent only when non-empty.
     * ByKey is md5Salted over the user id joined with Md5Utils.defaultUser, and
     * BaseApplication.user must be set before this runs.
     */
    private void submitUserInfo() {
        String userSex = ((TextView) findViewById(R.id.sex)).getText().toString();
        String birthday = ((TextView) findViewById(R.id.birthday)).getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("userid", BaseApplication.user.getUserId() + "");
        params.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));
        if (!TextUtils.isEmpty(avatarUrl)) {
            params.put("imgurl", avatarUrl);
        }
        if (userSex.length() > 0) {
            // Any label other than 男 is sent as 0, matching the 0 default read in initView.
            params.put("sex", userSex.equals("男") ? "1" : "0");
        }
        if (birthday.length() > 0) {
            params.put("birthday", birthday);
        }
        if (userNameEdit.getText().toString().length() > 0) {
            params.put("nikename", userNameEdit.getText().toString());
        }
        NovelApi.postMessage(this, "https://api.reader.example/android/app/UpdateMine", params, new RequestCallback() {
            @Override
            public void onStart() {
                // The dirty flag is reset as soon as the request starts, so further save taps are
                // ignored while it runs. The cached avatar file is also deleted here.
                try {
                    FileUtils.deleteFile(new File(headImagePath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                editButton.setTag(false);
                editButton.setTextColor(Color.parseColor("#777777"));
            }

            @Override
            public void onSuccess(JSONObject data) {
                // Success repeats the same cleanup. Failure does too, and first shows the error
                // and posts a TabEvent for the me tab on EventBus.
                try {
                    FileUtils.deleteFile(new File(headImagePath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                editButton.setTag(false);
                editButton.setTextColor(Color.parseColor("#777777"));
            }

            @Override
            public void onFailure(String errMsg) {
                showToast(errMsg);
                EventBus.getDefault().post(new TabEvent(TabEvent.Tab.me));
                try {
                    FileUtils.deleteFile(new File(headImagePath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                editButton.setTag(false);
                editButton.setTextColor(Color.parseColor("#777777"));
            }
        });
    }

}
