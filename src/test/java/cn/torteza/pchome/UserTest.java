/*
 * Robolectric tests for the user tab and the screens it opens. They cover the profile and its
 * persistence, editing it with an avatar picked, cropped and uploaded, settings, about and
 * feedback, daily sign-in, the membership page, the guest sign-in screen, recharge records and the
 * reading log refresh. meTab sets a user id, opens the tab and waits for the profile name. open
 * clicks a view, checks which activity was started and creates it from that same intent. Results
 * of activities started for a result are fed back through ShadowActivity.receiveResult.
 */
package cn.torteza.pchome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;
import com.xlzhen.album.activity.AlbumActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import cn.torteza.pchome.activity.AboutActivity;
import cn.torteza.pchome.activity.FeedBackActivity;
import cn.torteza.pchome.activity.MainActivity;
import cn.torteza.pchome.activity.MeDataActivity;
import cn.torteza.pchome.activity.ReadFootprintActivity;
import cn.torteza.pchome.activity.RechargeRecordActivity;
import cn.torteza.pchome.activity.RegisterAndLoginActivity;
import cn.torteza.pchome.activity.SettingActivity;
import cn.torteza.pchome.activity.SignActivity;
import cn.torteza.pchome.activity.WebViewActivity;
import cn.torteza.pchome.entity.UserEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3, user tab: profile, editing it, settings, sign-in, membership level, sign-in stand-in, recharge records. */
public class UserTest extends AppTest {

    /**
     * Casts the found view to TextView, so an id that is missing or names another kind of view
     * fails with an exception.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The user tab of a signed-in user, once Mine has answered. */
    private static MainActivity meTab(int userId) throws Exception {
        // A nonzero user id is set before MainActivity starts, so the me button shows the profile
        // instead of sign-in.
        BaseApplication.user.setUserId(userId);
        final MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.meMenu).performClick();
        // The profile name starts with "书友" once the profile request has answered.
        waitFor("the profile", () -> text(main, R.id.userName).startsWith("书友"));
        return main;
    }

    /** Clicks a view and returns the activity it started, created as the app starts it. */
    private static <T extends Activity> T open(Activity from, View view, Class<T> type) throws Exception {
        view.performClick();
        Intent next = waitForStarted(from);
        // The class name must match before the activity is created, so a wrong screen fails here
        // instead of in a later cast.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** The picture an avatar view shows, once the image loader has put one there. */
    private static Bitmap avatar(final View view) throws Exception {
        waitFor("the avatar", () -> ((ImageView) view).getDrawable() != null);
        // The avatar must be a RoundedDrawable; any other drawable throws ClassCastException.
        return ((RoundedDrawable) ((ImageView) view).getDrawable()).getSourceBitmap();
    }

    private static int resId(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void userTabShowsTheProfileAndSavesTheUser() throws Exception {
        final MainActivity main = meTab(7);
        // The name is shown with a trailing tab character. The right-hand compound drawable, at
        // index 2, is the sex icon.
        assertEquals("书友7\t", text(main, R.id.userName));
        assertEquals(R.mipmap.man, resId(((TextView) main.findViewById(R.id.userName)).getCompoundDrawables()[2]));
        assertEquals("普通会员", text(main, R.id.level));
        assertEquals("30", text(main, R.id.money));
        // With no uploaded picture, the default avatar resource is shown, compared pixel by pixel
        // with sameAs.
        assertTrue(avatar(main.findViewById(R.id.userHead)).sameAs(BitmapFactory.decodeResource(main.getResources(), R.mipmap.default_avatar)));

        BaseApplication.user = new UserEntity();
        ((BaseApplication) RuntimeEnvironment.getApplication()).onCreate();
        // After a blank user and a fresh onCreate, the id and name come back from what the user
        // tab saved.
        assertEquals(7, BaseApplication.user.getUserId());
        assertEquals("书友7", BaseApplication.user.getUsername());
    }

    @Test
    public void editingTheProfileUploadsTheCroppedAvatarAndTheUserTabShowsTheNewValues() throws Exception {
        final MainActivity main = meTab(7);
        MeDataActivity data = open(main, main.findViewById(R.id.editMeData), MeDataActivity.class);

        data.findViewById(R.id.headPortraitHint).performClick();
        ShadowActivity.IntentForResult album = shadowOf(data).getNextStartedActivityForResult();
        // The avatar hint starts the album for a result. The reply uses request code 10086 and
        // passes the chosen paths in "pictureSelectCount".
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        File photo = new File(data.getExternalFilesDir(null), "photo.png");
        // The photo is blue and the cropped file red. A red avatar later shows that the cropped
        // file, not the original, was uploaded.
        png(new FileOutputStream(photo), Color.BLUE);
        shadowOf(data).receiveResult(album.intent, 10086, new Intent().putExtra("pictureSelectCount", new String[]{photo.getPath()}));
        ShadowActivity.IntentForResult crop = shadowOf(data).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop request names the output Uri, and the test writes the square itself before
        // returning RESULT_OK.
        png(new FileOutputStream(cropped.getPath()), Color.RED); // android-crop writes the square here
        shadowOf(data).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        // An image loader cache key containing "/upload/" shows the uploaded picture has been
        // loaded.
        waitFor("the uploaded avatar", () -> ImageLoader.getInstance().getMemoryCache().keys().toString().contains("/upload/"));

        data.findViewById(R.id.birthday).performClick();
        WheelDatePicker picker = (WheelDatePicker) data.findViewById(R.id.wheelDataPicker);
        ((NumberPicker) picker.getChildAt(1)).setValue(5);
        ((NumberPicker) picker.getChildAt(2)).setValue(20);
        data.findViewById(R.id.yes).performClick();
        assertEquals("1999-5-20", text(data, R.id.birthday));
        data.findViewById(R.id.sex).performClick();
        data.findViewById(R.id.woman).performClick();
        ((EditText) data.findViewById(R.id.userName)).setText("晚风");
        data.findViewById(R.id.editMeData).performClick();

        // Saving must refresh the user tab with the new name, the woman icon and the red avatar.
        // It must also update BaseApplication.user's image URL and birthday.
        waitFor("the saved profile on the user tab", () -> text(main, R.id.userName).equals("晚风\t"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.woman, resId(((TextView) main.findViewById(R.id.userName)).getCompoundDrawables()[2]));
        assertEquals(Color.RED, avatar(main.findViewById(R.id.userHead)).getPixel(0, 0));
        assertTrue(BaseApplication.user.getImgurl().contains("/upload/"));
        assertEquals("1999-5-20", BaseApplication.user.getBirthday());
    }

    @Test
    public void savingUnchangedDataSendsNothingAndAnEmptiedNicknameKeepsTheName() throws Exception {
        final MainActivity main = meTab(7);
        MeDataActivity data = open(main, main.findViewById(R.id.editMeData), MeDataActivity.class);
        // The first save changes nothing and must show no toast. So exactly one toast counts, the
        // one from the later save.
        data.findViewById(R.id.editMeData).performClick();
        ((EditText) data.findViewById(R.id.userName)).setText("");
        data.findViewById(R.id.sex).performClick();
        data.findViewById(R.id.woman).performClick();
        data.findViewById(R.id.editMeData).performClick();
        // The drawable is checked for null before resId is read, as the icon may be absent while
        // the tab reloads.
        waitFor("the saved sex on the user tab", () -> ((TextView) main.findViewById(R.id.userName)).getCompoundDrawables()[2] != null
                && resId(((TextView) main.findViewById(R.id.userName)).getCompoundDrawables()[2]) == R.mipmap.woman);
        // The emptied nickname is not sent, so the name stays "书友7".
        assertEquals("书友7\t", text(main, R.id.userName));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void settingsLeadToTheAboutPageAndTheFeedbackForm() throws Exception {
        MainActivity main = meTab(7);
        SettingActivity setting = open(main, main.findViewById(R.id.setting), SettingActivity.class);
        final AboutActivity about = open(setting, setting.findViewById(R.id.settingAbout), AboutActivity.class);
        waitFor("the about text", () -> text(about, R.id.content).endsWith("所有书籍均由作者授权发布。"));
        // The about page shows the version name and server-supplied texts, with "\r\n" kept inside
        // the submission text.
        assertEquals("版本：1.0", text(about, R.id.versionName));
        assertEquals("投稿邮箱：submit@reader.example\r\n来稿请注明书名与笔名", text(about, R.id.submission));
        assertTrue(text(about, R.id.contactMe).startsWith("客服邮箱"));

        final FeedBackActivity feedback = open(setting, setting.findViewById(R.id.settingFeedback), FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedBackName)).setText("目录打不开了");
        ((EditText) feedback.findViewById(R.id.feedDetailsName)).setText("点开目录以后一直在加载中");
        feedback.findViewById(R.id.postFeedback).performClick();
        // A valid form closes itself after sending, and a success toast follows.
        waitFor("the form to close", feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackNeedsFiveCharactersOfTitleAndTenOfContent() throws Exception {
        BaseApplication.user.setUserId(7);
        FeedBackActivity feedback = start(FeedBackActivity.class, null);
        ((EditText) feedback.findViewById(R.id.feedBackName)).setText("打不开");
        ((EditText) feedback.findViewById(R.id.feedDetailsName)).setText("点开目录以后一直在加载中");
        feedback.findViewById(R.id.postFeedback).performClick();
        assertEquals("问题少于5字", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedBackName)).setText("目录打不开了");
        ((EditText) feedback.findViewById(R.id.feedDetailsName)).setText("一直在加载");
        feedback.findViewById(R.id.postFeedback).performClick();
        assertEquals("内容少于10字", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void signingInCreditsCoinsOnceADay() throws Exception {
        final MainActivity main = meTab(7);
        final SignActivity sign = open(main, main.findViewById(R.id.signToMoney), SignActivity.class);
        // A user who has not signed in today has 0 days and is offered 5 coins.
        waitFor("the sign-in state", () -> text(sign, R.id.signState).equals("今日未签到"));
        assertEquals("已签到 0 天", text(sign, R.id.signDays));
        assertEquals("每次签到可得 5 阅币", text(sign, R.id.signCoin));
        sign.findViewById(R.id.signButton).performClick();
        waitFor("the sign-in", () -> text(sign, R.id.signState).equals("今日已签到"));
        assertEquals("签到成功，获得5阅币", ShadowToast.getTextOfLatestToast());
        assertEquals("已签到 1 天", text(sign, R.id.signDays));
        // A second tap gets a "今日已签到" toast and leaves the day count at 1.
        sign.findViewById(R.id.signButton).performClick();
        waitFor("the second answer", () -> "今日已签到".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已签到 1 天", text(sign, R.id.signDays));

        main.findViewById(R.id.meMenu).performClick();
        // Reopening the me tab must show the balance of 30 plus the 5 coins, which is 35.
        waitFor("the new balance", () -> text(main, R.id.money).equals("35"));
    }

    @Test
    public void signInOpensFromTheShelfAndTheStoreAndAsksAGuestToSignIn() throws Exception {
        // A guest can still open SignActivity from the shelf's attendance button, and it answers
        // with a sign-in prompt.
        BaseApplication.user.setVisitorid(3);
        final MainActivity main = start(MainActivity.class, null);
        SignActivity sign = open(main, main.findViewById(R.id.attendance), SignActivity.class);
        waitFor("the answer", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.homeMenu).performClick();
        // The store's button has the id sighButton and exists only once the home tab has loaded.
        waitFor("the store's sign button", () -> main.findViewById(R.id.sighButton) != null);
        open(main, main.findViewById(R.id.sighButton), SignActivity.class);
    }

    @Test
    public void membershipLevelOpensTheGradePage() throws Exception {
        MainActivity main = meTab(7);
        // The page title is fixed. The loaded URL carries the user's level percent-encoded as the
        // vip parameter.
        WebViewActivity web = open(main, main.findViewById(R.id.vipLevel), WebViewActivity.class);
        assertEquals("会员等级", text(web, R.id.titleView));
        assertEquals("https://api.bookserver.example/android/Home/Grade?vip=%E6%99%AE%E9%80%9A%E4%BC%9A%E5%91%98",
                shadowOf((WebView) web.findViewById(R.id.tencentWebView)).getLastLoadedUrl());
    }

    @Test
    public void aGuestsUserTabOpensTheSignInStandIn() throws Exception {
        BaseApplication.user.setVisitorid(3);
        MainActivity main = start(MainActivity.class, null);
        RegisterAndLoginActivity login = open(main, main.findViewById(R.id.meMenu), RegisterAndLoginActivity.class);
        // The guest screen holds only a title, a notice and a close button, and the close button
        // finishes it.
        assertEquals("[登录, 此版本暂不支持登录, 关闭]", visibleTexts(login.getWindow().getDecorView()).toString());
        login.findViewById(R.id.closeButton).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void rechargeRecordsListTheOrders() throws Exception {
        MainActivity main = meTab(8);
        final RechargeRecordActivity records = open(main, main.findViewById(R.id.rechargeRecord), RechargeRecordActivity.class);
        final RecyclerView list = (RecyclerView) records.findViewById(R.id.recyclerView);
        waitFor("the records", () -> list.getAdapter() != null && list.getChildCount() == 1);
        // User 8 has one order. Its row shows time, type and amount joined by tab characters, and
        // the empty view stays hidden.
        assertEquals("2024-05-01 10:20\t充值\t30元，3300阅币", visibleTexts(list).get(0));
        assertEquals(View.GONE, records.findViewById(R.id.rechargeNull).getVisibility());
    }

    @Test
    public void noRechargeRecordsShowTheEmptyView() throws Exception {
        BaseApplication.user.setUserId(7);
        final RechargeRecordActivity records = start(RechargeRecordActivity.class, null);
        // User 7 has no records, so the empty view becomes visible.
        waitFor("the empty view", () -> records.findViewById(R.id.rechargeNull).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pullingToRefreshAnEmptyReadingLogEndsTheRefresh() throws Exception {
        BaseApplication.user.setUserId(7);
        final ReadFootprintActivity footprints = start(ReadFootprintActivity.class, null);
        ((BGARefreshLayout) footprints.findViewById(R.id.bgaRefreshLayout)).beginRefreshing();
        // With an empty log the header must still reach "刷新完成" instead of staying in the
        // refreshing state.
        waitFor("the refresh to end", () -> text(footprints, R.id.tv_normal_refresh_header_status).equals("刷新完成"));
    }

    private static void png(OutputStream out, int color) throws Exception {
        // A 40 by 40 bitmap filled with one colour is written as PNG. The quality of 100 is
        // ignored for PNG, and the stream is closed here.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
