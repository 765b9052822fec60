/*
 * Runs the launch screen and decides where the app goes next. Without a network it hands off to
 * the offline screen, and a logged-in user who has skipped before sees a static image for 1.3
 * seconds. Anyone else gets a recommended book fetched from the server. The fetch result drives a
 * chain of countdown ticks that ends in enterMainScreen. Button clicks only set the isStartRead
 * and isOpenBookShelf flags, which the next tick reads. The recommended book rides as a tag on the
 * startRead view so that enterMainScreen can open it in the reader.
 */
package cn.torteza.pchome.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.callback.ItemCallback;
import cn.torteza.pchome.entity.AppRecommend;
import cn.torteza.pchome.io.util.AppContext;
import cn.torteza.pchome.io.util.PreferenceHelper;
import cn.torteza.pchome.utils.DimensionUtils;
import cn.torteza.pchome.utils.ImageDisplayUtils;
import cn.torteza.pchome.utils.LogUtils;
import cn.torteza.pchome.utils.Md5Utils;
import cn.torteza.pchome.utils.NetworkUtils;
import cn.torteza.pchome.utils.SpUtils;
import cn.torteza.pchome.widget.BlurringView;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.LitePalApplication;

/**
 * 启动页面
 */
public class SplashActivity extends BaseActivity {

    /**
     * Set by any of the four click handlers but checked only on each countdown tick, so a tap
     * takes effect at the next tick rather than at once.
     */
    private boolean isStartRead = false;

    /**
     * Seconds shown in the skip label. Each tick decrements it before updating the label, so the
     * label begins at 5 and the last value shown is 1.
     */
    private int countdownSeconds = 5;

    /**
     * Null until the recommendation request succeeds. The bookShelfBg click reads it to ignore
     * taps made before content has loaded.
     */
    private AppRecommend appRecommend;

    /**
     * When true, enterMainScreen also opens the recommended book in the reader after starting the
     * main screen.
     */
    private boolean isOpenBookShelf = false;

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    @Override
    public void initView() {

        // Together with the empty onBackPressed, this keeps the user from leaving the splash by
        // swipe gesture or back key.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        SwipeBackHelper.getCurrentPage(this).setDisallowInterceptTouchEvent(true);

        /** 如果无网络 */
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            // With no network the recommendation request cannot succeed, so the offline screen is
            // shown instead and the rest of initView is skipped.
            launchActivity(new Intent(SplashActivity.this, OfflineDownloadActivity.class), android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
            return;
        }

        /** 已跳过过启动页且用户已登录 */
        if (PreferenceHelper.getInstance().getBoolean("isJump") && BaseApplication.user.getUserId() != 0) {
            // Returning users skip the recommendation entirely: its layout is hidden and the
            // second splash image is shown in its place.
            findViewById(R.id.relativeLayout).setVisibility(View.GONE);
            findViewById(R.id.iv_secondSplash).setVisibility(View.VISIBLE);

            /** 延时 1.3秒进入主页面 */
            LitePalApplication.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterMainScreen();
                }
            }, 1300);
            // Returning here keeps loadRecommend from running, so no countdown starts on this path
            // and the delayed call is the only way forward.
            return;
        }

        // For users who have not skipped before or are not logged in, the second image is hidden
        // so that the recommendation layout can be seen once data arrives.
        findViewById(R.id.iv_secondSplash).setVisibility(View.GONE);

        /** 加载推荐内容 */
        loadRecommend();

    }

    @Override
    public void initListener() {

        findViewById(R.id.getSmsVerCode).setOnClickListener(this);
        findViewById(R.id.startRead).setOnClickListener(this);
        findViewById(R.id.startRead1).setOnClickListener(this);
        findViewById(R.id.bookShelfBg).setOnClickListener(this);

        // On API levels below KitKat, the cover and the skip button get fixed top margins given in
        // dp and converted to pixels for the screen density.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) findViewById(R.id.cover).getLayoutParams();
            layoutParams1.setMargins(0, DimensionUtils.dipToPx(40.0F), 0, 0);


            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) findViewById(R.id.getSmsVerCode).getLayoutParams();
            layoutParams2.setMargins(0, DimensionUtils.dipToPx(5.0F), DimensionUtils.dipToPx(15.0F), 0);
        }

        /** 申请运行时权限 */
        if (!SpUtils.isPermissionGranted(this, Manifest.permission.READ_PHONE_STATE)) {
            // The toast appears only when the permission is not yet held, but the request below
            // runs on every launch; the callback then reports the outcome.
            showToast("第一次使用APP" + "," + "需要申请一些必要权限！");
        }
        requestPermission(10082, Manifest.permission.READ_PHONE_STATE, permissionCallback);
    }

    /**
     * Both callbacks only show a toast, so the splash flow continues the same way whether
     * READ_PHONE_STATE is granted or denied.
     */
    private PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted(String permission, int requestCode) {
            // Matches the request code 10082 passed to requestPermission in initListener.
            if (requestCode == 10082 && permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                showToast("权限获取完成，感谢使用！");
            }
        }

        @Override
        public void onPermissionDenied(String permission, int requestCode) {
            showToast("您没有同意这个权限，届时可能会导致APP不稳定。");
        }
    };

    @Override
    public void initData() {
        // The layout is set here, so the views that initView and initListener look up exist only
        // if this runs before them.
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onClick(View v) {
        // Clicks never navigate directly. They set flags that the running countdown acts on at its
        // next tick, so a click does nothing until a tick or another path calls enterMainScreen.
        switch (v.getId()) {
            case R.id.getSmsVerCode:
                // Remembers the skip, so later launches by a logged-in user take the short
                // 1.3-second path in initView.
                PreferenceHelper.getInstance().putBoolean("isJump", true);
                isStartRead = true;
                break;
            case R.id.bookShelfBg:
                // The tap counts only after the recommendation has loaded. Before that,
                // appRecommend is null and the tap is ignored.
                if (appRecommend != null) {
                    isStartRead = true;
                    isOpenBookShelf = true;
                }
                break;
            case R.id.startRead:
                isStartRead = true;
                // Unlike bookShelfBg, this sets both flags even before data loads. If no book has
                // loaded, enterMainScreen finds no tag and does not open the reader.
                isOpenBookShelf = true;
                break;
            case R.id.startRead1:
                isStartRead = true;
                break;
            default:
                break;
        }
    }

    /** 启动页不响应返回键 */
    @Override
    public void onBackPressed() {

    }

    /**
     * 加载启动页面的热门推荐
     */
    private void loadRecommend() {

        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.user.getUserId() + "");
        // ByKey is the value of Md5Utils.md5Salted over the user id joined with
        // Md5Utils.defaultUser, with an empty second argument, and it is sent next to the plain
        // user id.
        params.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));

        // The key "list" and AppRecommend.class are passed to NovelApi, which hands the result to
        // one of the three callbacks below.
        NovelApi.postItemByKey(SplashActivity.this, "http://api.novelreader.example/android/app/AppRecommend", params, "list", new ItemCallback<AppRecommend>() {
            @Override
            public void onSuccess(AppRecommend response, JSONObject jsonObject) {

                // Stored so that the bookShelfBg click can tell content has loaded.
                appRecommend = response;

                // The recommendation layout stays hidden until this point, because initView never
                // makes it visible on this path.
                findViewById(R.id.relativeLayout).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.startRead1)).setText(countdownSeconds + " " + "跳过");

                /** 图片放大显示 */
                ((ImageView) findViewById(R.id.imageView)).setScaleType(ImageView.ScaleType.CENTER_CROP);

                /** 设置字体 */
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/fang_zheng_song_san_jian_ti.ttf");
                ((TextView) findViewById(R.id.author)).setTypeface(tf);
                ((TextView) findViewById(R.id.title)).setTypeface(tf);
                ((TextView) findViewById(R.id.content)).setTypeface(tf);

                /** 加载信息 */
                ((TextView) findViewById(R.id.title)).setText(response.getTitle());
                ((TextView) findViewById(R.id.author)).setText(response.getAuthor());
                ((TextView) findViewById(R.id.content)).setText(response.getSummary());

                // The countdown starts once the cover bitmap has arrived, or once its load has
                // failed, so the splash never stays up without a countdown.
                ImageDisplayUtils.displayWithCallback(response.getImgurl(), ((ImageView) findViewById(R.id.imageView)), new ImageDisplayUtils.ImageLoadCallback() {
                    // The blurring view uses imageView as its source, so it is configured only
                    // once that view holds the bitmap; invalidate then forces a redraw with the
                    // blur.
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {

                        ((BlurringView) findViewById(R.id.blurringVIew)).setBlurredView(findViewById(R.id.imageView));
                        ((BlurringView) findViewById(R.id.blurringVIew)).setOverlayColor(Color.parseColor("#3fffffff"));
                        ((BlurringView) findViewById(R.id.blurringVIew)).setBlurRadius(25);
                        findViewById(R.id.blurringVIew).invalidate();

                        /** 开始倒计时 */
                        startCountdown();

                    }

                    @Override
                    public void onLoadFailed(FailReason failReason) {
                        // A failed image load still starts the countdown, leaving the title,
                        // author and summary on screen without a blurred background.
                        startCountdown();
                    }
                });

                /** 加载书籍封面 */
                ImageDisplayUtils.display(response.getImgurl(), (ImageView) findViewById(R.id.cover));

                // enterMainScreen reads this tag back to get the book's title, novel id and
                // chapter id for the reader.
                findViewById(R.id.startRead).setTag(response);
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                // On failure the bundled splash image replaces the recommendation, and the
                // countdown starts one second later so the user still leaves the splash.
                LogUtils.error("SplashActivity", "failResponse");

                ((ImageView) findViewById(R.id.imageView)).setImageResource(R.mipmap.splash);

                findViewById(R.id.imageView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        /** 开始倒计时 */
                        startCountdown();
                    }
                }, 1000);
            }

            @Override
            public void onStart() {

                LogUtils.error("SplashActivity", "endResponse");

                ((ImageView) findViewById(R.id.imageView)).setImageResource(R.mipmap.splash);

                findViewById(R.id.imageView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        /** 进入主页面 */
                        enterMainScreen();
                    }
                }, 1000);
            }
        }, AppRecommend.class);
    }

    /**
     * Each call sleeps on a new thread, then re-enters on the UI thread and schedules the next
     * tick. With countdownSeconds starting at 5 and 800 ms per tick, the label shows 4, 3, 2 and 1, and the main
     * screen opens after about 3.2 seconds.
     */
    private void startCountdown() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // countdownSeconds is changed on a worker thread and read on the UI thread without
                // synchronization. Only one tick chain should run at a time.
                countdownSeconds--;

                try {
                    // An interrupt only prints the stack trace, and the tick then continues
                    // without finishing its full 800 ms wait.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A click since the last tick ends the countdown at once, so a skip can
                        // take up to 800 ms to respond.
                        if (isStartRead) {
                            enterMainScreen();
                        } else {
                            /** 更新时间 */
                            ((TextView) findViewById(R.id.startRead1)).setText(countdownSeconds + " " + "跳过");

                            // Another tick is scheduled only while the value is above 1. Once it
                            // reaches 1, the label shows 1 and the main screen opens.
                            if (countdownSeconds > 1) {
                                startCountdown();
                            } else {
                                enterMainScreen();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 跳转到主页面
     */
    private void enterMainScreen() {

        /** 直接进入主页面 */
        launchActivity(new Intent(SplashActivity.this, MainActivity.class), android.R.anim.fade_in, android.R.anim.fade_out);
        /** 启动动画 */
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        /** 判断是否直接阅读书籍 */
        if (isOpenBookShelf) {

            // The tag is set only in onSuccess, so it is null when the request failed or has not
            // returned yet.
            AppRecommend app = ((AppRecommend) findViewById(R.id.startRead).getTag());

            if (null != app) {
                // The reader is launched after MainActivity with the book title and novel id.
                Intent intent = new Intent(SplashActivity.this, ReadNovelActivity.class);
                intent.putExtra("bookName", app.getTitle());
                intent.putExtra("bookId", app.getNovelid());
                // A chapter id of 0 is left out, so in that case the reader gets no chapterId
                // extra.
                if (app.getChapterid() != 0) {
                    intent.putExtra("chapterId", app.getChapterid());
                }
                launchActivity(intent, android.R.anim.fade_in, android.R.anim.fade_out);
                /** 启动动画 */
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                launchActivity(new Intent(SplashActivity.this, MainActivity.class), android.R.anim.fade_in, android.R.anim.fade_out);
                /** 启动动画 */
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
        // The splash closes here whichever screens were started above.
        finish();
    }
}
