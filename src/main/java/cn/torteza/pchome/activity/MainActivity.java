/*
 * Runs the app's main screen: a bottom bar of five tab buttons that swap fragments into one frame,
 * plus the startup and resume network work around it. initData sets the layout, starts
 * DownloadService and registers with EventBus, and initView depends on that layout to find the
 * buttons. initView then opens the bookshelf tab, registers a visitor account when the user has no
 * ids, and loads the coin activity list into CoinCache and preferences. Every tab switch replaces
 * the fragment and restyles all five buttons so only the chosen one is highlighted. onResume asks
 * for an update each time, and back-key presses go to a registered listener first, then to a
 * two-second double-press exit.
 */
package cn.torteza.pchome.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.activity.base.CoinCache;
import cn.torteza.pchome.callback.ItemCallback;
import cn.torteza.pchome.callback.ProgressListener;
import cn.torteza.pchome.callback.RequestCallback;
import cn.torteza.pchome.io.util.AppContext;
import cn.torteza.pchome.io.util.FileUtils;
import cn.torteza.pchome.io.util.PreferenceHelper;
import cn.torteza.pchome.entity.AppGetCoinEntity;
import cn.torteza.pchome.entity.UserEntity;
import cn.torteza.pchome.event.Event;
import cn.torteza.pchome.event.TabEvent;
import cn.torteza.pchome.fragment.BookShelfFragment;
import cn.torteza.pchome.fragment.HomeFragment;
import cn.torteza.pchome.fragment.HotSortFragment;
import cn.torteza.pchome.fragment.MeFragment;
import cn.torteza.pchome.fragment.NewCategoryFragment;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.service.DownloadService;
import cn.torteza.pchome.utils.AesUtils;
import cn.torteza.pchome.utils.DeviceUtils;
import cn.torteza.pchome.utils.InstallApkUtils;
import cn.torteza.pchome.utils.JsonUtils;
import cn.torteza.pchome.utils.LogUtils;
import cn.torteza.pchome.utils.Md5Utils;
import cn.torteza.pchome.utils.NetworkUtils;
import cn.torteza.pchome.utils.SpUtils;

import com.jude.swipbackhelper.SwipeBackHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-instance state covers the tab buttons, the back-key listener and timestamp, and the
 * red-packet dialog and animator; only activityContext is static and shared across instances.
 */
public class MainActivity extends BaseActivity {

    /**
     * The five bottom-bar buttons, assigned in initView; each tab method rewrites the color and
     * icon of all five, not only the ones that change.
     */
    private TextView cateMenu;
    private TextView homeMenu;
    private TextView rankMenu;
    private TextView bookshelfMenu;
    private TextView meMenu;

    /**
     * Set by setBackPressListener; null means back presses are never intercepted.
     */
    private MainActivity.BackPressListener backPressListener;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always exceed the 2000 ms window.
     */
    private long lastBackPressTime = 0;

    /**
     * Dismissed by the close button and after the red-packet animation; both uses check for null
     * first.
     */
    private Dialog closeDialog;
    /**
     * Created on the first red-packet click and reused for later clicks.
     */
    private ObjectAnimator rotationAnimator;

    /**
     * Static handle to the live instance, set in initData and cleared in onDestroy.
     */
    public static Context activityContext;

    @Override
    public void initData() {
        // The layout must be set before initView looks up the tab buttons by id.
        setContentView(R.layout.activity_main);
        activityContext = this;
        // Started here and stopped in onDestroy, so the service lives as long as this activity.
        startService(new Intent(this, DownloadService.class)); //开启下载服务
        // Needed for onEventMainThread to receive events; balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Running downloads are stopped before the service itself is stopped.
        DownloadService.stopDownloads();
        stopService(new Intent(this, DownloadService.class));
        EventBus.getDefault().unregister(this);
        // Cleared only if it still points to this instance, so a newer instance that already set
        // it keeps its reference.
        if (activityContext == this) activityContext = null;
    }

    /**
     * Receives every posted Event but acts only on TabEvent, switching to the tab it names; other
     * events and other tab values are ignored.
     */
    @Subscribe
    public void onEventMainThread(Event event) {
        if (event instanceof TabEvent) {
            switch (((TabEvent) event).getTab()) {
                case home:
                    showHomeTab();
                    break;
                case shelf:
                    showShelfTab();
                    break;
                case cate:
                    showCateTab();
                    break;
                case me:
                    // The gift request is asynchronous, so the me tab is shown at once without
                    // waiting for its reply.
                    if (SpUtils.getBoolean(this, "loginGiftMoney")) {
                        requestLoginGiftCoin();
                    }
                    showMeTab();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Posts the user id, a key hashed from the user id joined with Md5Utils.defaultUser, and a
     * reward amount of 10. The success reply is ignored; the failure branch shows a dialog holding
     * one image, and tapping the image dismisses it.
     */
    private void requestLoginGiftCoin() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", "" + BaseApplication.user.getUserId());
        params.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));
        params.put("rewarCoin", "10");
        NovelApi.postMessage(this, "https://readapi.reader.example/android/app/Activity", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onFailure(String error) {
                // A fresh dialog is built per reply; the final local lets the click listener
                // dismiss that same instance.
                final Dialog dialog = new Dialog(MainActivity.this, R.style.custom_dialog);
                ImageView imageView = new ImageView(MainActivity.this);
                imageView.setImageResource(R.mipmap.linquchenggong_02);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(imageView);
                dialog.show();
            }
        });
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    @Override
    public void initView() {

        // Only warns; the setup below and its network requests still run without a connection.
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            Toast.makeText(this, "网络不给力", Toast.LENGTH_SHORT).show();
        }

        // Swipe-back is turned off for this screen, and the helper is told not to intercept touch
        // events.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        SwipeBackHelper.getCurrentPage(this).setDisallowInterceptTouchEvent(true);

        // The ids found here are the ones onClick switches on to change tabs.
        bookshelfMenu = (TextView) findViewWithClick(R.id.bookshelfMenu, true);
        homeMenu = (TextView) findViewWithClick(R.id.homeMenu, true);
        cateMenu = (TextView) findViewWithClick(R.id.cateMenu, true);
        // The rank button is bound to the sortMenu id, whose onClick case shows HotSortFragment.
        rankMenu = (TextView) findViewWithClick(R.id.sortMenu, true);
        meMenu = (TextView) findViewWithClick(R.id.meMenu, true);
        // The bookshelf is the starting tab.
        showBookshelfTab();

        // Both calls are asynchronous and run independently, so the coin list does not wait for
        // visitor registration to finish.
        registerTourist(); //游客注册
        loadCoinList(); //金币列表
    }


    /**
     * Fetches the coin activity list with no parameters, drops entries flagged isactivity == 1,
     * stores the rest in CoinCache and updates per-position discount preferences. A failed request
     * changes nothing.
     */
    private void loadCoinList() {
        NovelApi.getItem(this, "http://readapi.reader.example/android/app/CoinList", null, new ItemCallback<AppGetCoinEntity>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(AppGetCoinEntity entity, JSONObject response) {
                // The user id as a string, compared below against the user id saved for each
                // position.
                String id = "" + BaseApplication.user.getUserId();
                //剔除 isactivity 为 1 的数据
                List<Object> list = new ArrayList<>();

                // Matching items are gathered first and removed in a second pass, so the list is
                // not changed while it is being walked by index.
                for (int i = 0; i < entity.ActivityList.size(); i++) {
                    if (entity.ActivityList.get(i).isactivity == 1) {
                        list.add(entity.ActivityList.get(i));
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    // remove(Object) removes the first equal element, once for each collected
                    // item.
                    entity.ActivityList.remove(list.get(i));
                }

                // The cache holds the filtered entity under one fixed key, so each load replaces
                // the previous one.
                Map<String, AppGetCoinEntity> map = CoinCache.getCoinMap();
                map.remove("AppGetCoinEntity");
                map.put("AppGetCoinEntity", entity);

                // Preference keys are built from the list position i after filtering: "type"+i,
                // "discountUserID"+i and "discount"+i. For items with isskip == 0, the saved
                // discount is cleared when the saved ptype or the saved user id differs. Example:
                // "type0" holds 2 and the new item 0 has ptype 3, so "discount0" is set to null.
                // The type and user id are then written for every item.
                for (int i = 0; i < entity.ActivityList.size(); i++) {
                    if (entity.ActivityList.get(i).isskip == 0) {
                        int pType = PreferenceHelper.getInstance().getInt("type" + i);
                        String userid = PreferenceHelper.getInstance().getString("discountUserID" + i);
                        if (pType != entity.ActivityList.get(i).ptype || !id.equals(userid)) {
                            PreferenceHelper.getInstance().putString("discount" + i, null);
                        }
                    }
                    // Written for skipped items too, so the next load compares against the current
                    // value at every position.
                    PreferenceHelper.getInstance().putInt("type" + i, entity.ActivityList.get(i).ptype);
                    PreferenceHelper.getInstance().putString("discountUserID" + i, id);
                }
            }

            @Override
            public void onFailure(JSONObject error) {

            }
        }, AppGetCoinEntity.class);
    }

    private void registerTourist() {
        // Runs only when both the user id and the visitor id are 0, meaning no account of either
        // kind exists yet.
        if (BaseApplication.user.getUserId() == 0 && BaseApplication.user.getVisitorid() == 0) {
            Map<String, String> params = new HashMap<>();
            params.put("ChannelNo", DeviceUtils.getChannelNo(this));
            params.put("Version", DeviceUtils.getVersion(this));
            params.put("Imei", DeviceUtils.getImei(this));
            // Sends channel, version and device id. onProgress copies the returned visitor and
            // user ids into the shared user, then saves that user as an AES-encrypted JSON array
            // of one element under the "other" key.
            NovelApi.postLogin(this, "https://readapi.reader.example/android/app/UserTourist", params, new ProgressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(String message, int visitorId, int userId) {
                    BaseApplication.user.setVisitorid(visitorId);
                    BaseApplication.user.setUserId(userId);
                    SpUtils.putString(MainActivity.this, "other", AesUtils.encrypt(JsonUtils.toJsonString(new UserEntity[]{BaseApplication.user})));
                }
            });
        }
    }

    @Override
    public void initListener() {
        // Only channels whose name contains "tg" request permissions here. SMS comes first, and
        // the accounts request follows whether SMS is granted or denied.
        if (DeviceUtils.getChannelNo(this).contains("tg")) {
            requestPermission(10083, Manifest.permission.SEND_SMS, new PermissionCallback() {
                @Override
                public void onPermissionGranted(String permissionName, int requestCode) {
                    if (requestCode == 10083
                            && permissionName.equals(Manifest.permission.SEND_SMS)) {
                        showToast("权限获取完成，感谢使用！");
                    }
                    // Chained here so that the two permission prompts appear one after the other.
                    requestAccountsPermission();
                }

                @Override
                public void onPermissionDenied(String permissionName, int requestCode) {
                    showToast("您没有同意这个权限，届时可能会导致APP不稳定。");
                    requestAccountsPermission();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the update prompt can reappear each time the user returns to
        // this screen.
        checkUpdate();
    }

    /**
     * The granted branch takes no action; only a denial gives feedback, as a toast.
     */
    private void requestAccountsPermission() {
        //申请读取账号权限
        requestPermission(10084, Manifest.permission.GET_ACCOUNTS, new PermissionCallback() {
            @Override
            public void onPermissionGranted(String permissionName, int requestCode) {
                if (requestCode == 10084
                        && permissionName.equals(Manifest.permission.GET_ACCOUNTS)) {

                }
            }

            @Override
            public void onPermissionDenied(String permissionName, int requestCode) {
                showToast("您没有同意这个权限，届时可能会导致APP不稳定。");
            }
        });
    }

    /**
     * Sends the installed version. Any success reply is expected to carry "apkurl" and "details";
     * if either key is missing, the JSONException is logged and no dialog is shown. Failures are
     * ignored.
     */
    private void checkUpdate() {
        Map<String, String> params = new HashMap<>();
        params.put("ver", DeviceUtils.getVersion(this));
        NovelApi.requestMessage("https://api.reader.example/android/Wechat/NesVers", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    showUpdateDialog(response.getString("apkurl"), response.getString("details"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {
            }
        });
    }


    /**
     * "Update" wipes the download directory, then asks for storage permission. If granted, it
     * downloads and installs the APK from url; if denied, it opens this app's settings page and
     * finishes the activity. The dialog is dismissed right away, without waiting for the
     * permission result, and "Don't update" only dismisses it.
     */
    private void showUpdateDialog(final String url, String details) {
        LogUtils.error("ceshi", url);
        // Built on the context field inherited from BaseActivity.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(details)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearDownloadDir();
                        requestPermission(10086,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                                    @Override
                                    public void onPermissionGranted(String permissionName, int requestCode) {
                                        if (requestCode == 10086
                                                && permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            InstallApkUtils.downloadAndInstall(MainActivity.this, url, "com.social.readdong", "啃书星球");
                                        }

                                    }

                                    @Override
                                    public void onPermissionDenied(String permissionName, int requestCode) {
                                        showToast("请去应用详情页打开存储权限！");
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                        MainActivity.this.finish();
                                    }
                                });
                        dialog.dismiss();
                    }
                }).setNegativeButton("不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The reply comes back asynchronously and the activity may already be closing; showing a
        // dialog on a finishing window can throw, so it is skipped.
        if (!isFinishing()) {
            alertDialog.show();
        }

    }

    /**
     * 删除 Message.db，清除并重建下载目录
     */
    private void clearDownloadDir() {
        // Deletes the database first, then the directory. An IOException from the delete is only
        // logged, and the directory is created only when the path is not already a directory
        // afterward.
        deleteDatabase("Message.db");
        try {
            FileUtils.deleteDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ReadDog/"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/ReadDog");
        if (!dir.isDirectory()) {
            try {
                FileUtils.createDirectory(dir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onClick(final View view) {
        // Dispatches the bottom-bar buttons, the red-packet dialog's close button and its open
        // button by view id.
        switch (view.getId()) {
            case R.id.cateMenu:
                showCateTab();
                break;
            case R.id.homeMenu:
                showHomeTab();
                break;
            case R.id.sortMenu: {
                // The rank tab has no method of its own; this block repeats the tab pattern with
                // the rank icon selected.
                getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, new HotSortFragment()).commit();

                //切换底部导航颜色
                //my_normal   sort_normal   rank_select   bookstore_normal    bookshief_normal
                Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.bookshief_normal);
                // Every icon is sized to 4/5 of the first drawable's minimum size, e.g. 60x60
                // becomes 48x48 in integer math. Bounds must be set because setCompoundDrawables
                // draws each drawable at its current bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
                // #3899E1 marks the selected tab and #333333 the others.
                bookshelfMenu.setTextColor(Color.parseColor("#333333"));
                bookshelfMenu.setCompoundDrawables(null, drawable, null, null);

                //其余图标沿用第一个图标的尺寸
                Drawable drawable1 = ContextCompat.getDrawable(this, R.mipmap.bookstore_normal);
                drawable1.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
                homeMenu.setTextColor(Color.parseColor("#333333"));
                homeMenu.setCompoundDrawables(null, drawable1, null, null);

                Drawable drawable2 = ContextCompat.getDrawable(this, R.mipmap.rank_select);
                drawable2.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
                rankMenu.setTextColor(Color.parseColor("#3899E1"));
                rankMenu.setCompoundDrawables(null, drawable2, null, null);

                Drawable drawable3 = ContextCompat.getDrawable(this, R.mipmap.sort_normal);
                drawable3.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
                cateMenu.setTextColor(Color.parseColor("#333333"));
                cateMenu.setCompoundDrawables(null, drawable3, null, null);

                Drawable drawable4 = ContextCompat.getDrawable(this, R.mipmap.my_normal);
                drawable4.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
                meMenu.setTextColor(Color.parseColor("#333333"));
                meMenu.setCompoundDrawables(null, drawable4, null, null);
                // Called with true after every tab switch, matching isLightStatusBar.
                updateStatusBar(true); //刷新状态栏
                break;
            }
            case R.id.bookshelfMenu:
                showShelfTab();
                break;
            case R.id.meMenu:
                showMeTab();
                break;
            case R.id.closeButton:
                if (closeDialog != null) {
                    closeDialog.dismiss();
                }
                break;
            case R.id.openRedPackets:
                if (rotationAnimator == null) {
                    // Flips the clicked view around the Y axis, 0 to 180 to 0 degrees over 2000
                    // ms. At the end it opens RedPacketsActivity and, 1000 ms later, dismisses
                    // closeDialog. Because the animator is built once, it stays bound to the view
                    // from the first click.
                    rotationAnimator = ObjectAnimator.ofFloat(view, "rotationY", 0f, 180f, 0f);
                    rotationAnimator.setDuration(2000);
                    rotationAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            startActivity(new Intent(MainActivity.this, RedPacketsActivity.class));
                            // The delay lets the new activity open before the dialog behind it is
                            // closed.
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (closeDialog != null) {
                                        closeDialog.dismiss();
                                    }
                                }
                            }, 1000);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }
                // Starting it again while it is running restarts the flip from 0.
                rotationAnimator.start();
                break;
        }
    }

    public void showCateTab() {

        // replace removes the current fragment, so selecting any tab, even the current one, builds
        // a fresh fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, new NewCategoryFragment()).commit();

        //切换底部导航颜色
        //my_normal   sort_select   rank_normal   bookstore_normal    bookshief_normal
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.bookshief_normal);
        drawable.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
        bookshelfMenu.setTextColor(Color.parseColor("#333333"));
        bookshelfMenu.setCompoundDrawables(null, drawable, null, null);

        //其余图标沿用第一个图标的尺寸
        Drawable drawable1 = ContextCompat.getDrawable(this, R.mipmap.bookstore_normal);
        drawable1.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
        homeMenu.setTextColor(Color.parseColor("#333333"));
        homeMenu.setCompoundDrawables(null, drawable1, null, null);

        Drawable drawable2 = ContextCompat.getDrawable(this, R.mipmap.rank_normal);
        drawable2.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
        rankMenu.setTextColor(Color.parseColor("#333333"));
        rankMenu.setCompoundDrawables(null, drawable2, null, null);

        Drawable drawable3 = ContextCompat.getDrawable(this, R.mipmap.sort_select);
        drawable3.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
        cateMenu.setTextColor(Color.parseColor("#3899E1"));
        cateMenu.setCompoundDrawables(null, drawable3, null, null);

        Drawable drawable4 = ContextCompat.getDrawable(this, R.mipmap.my_normal);
        drawable4.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
        meMenu.setTextColor(Color.parseColor("#333333"));
        meMenu.setCompoundDrawables(null, drawable4, null, null);

        updateStatusBar(true); //刷新状态栏

    }


    /**
     * Public entry used by the TabEvent path, sharing the same body as the startup bookshelf
     * display.
     */
    public void showShelfTab() {
        showBookshelfTab();

    }

    private void showBookshelfTab() {

        // Same pattern as the other tabs, with the bookshelf icon and color selected.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, new BookShelfFragment()).commit();

        //切换底部导航颜色
        //my_normal   sort_normal   rank_normal   bookstore_normal    bookshief_select
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.bookshief_select);
        drawable.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
        bookshelfMenu.setTextColor(Color.parseColor("#3899E1"));
        bookshelfMenu.setCompoundDrawables(null, drawable, null, null);

        //其余图标沿用第一个图标的尺寸
        Drawable drawable1 = ContextCompat.getDrawable(this, R.mipmap.bookstore_normal);
        drawable1.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
        homeMenu.setTextColor(Color.parseColor("#333333"));
        homeMenu.setCompoundDrawables(null, drawable1, null, null);

        Drawable drawable2 = ContextCompat.getDrawable(this, R.mipmap.rank_normal);
        drawable2.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
        rankMenu.setTextColor(Color.parseColor("#333333"));
        rankMenu.setCompoundDrawables(null, drawable2, null, null);

        Drawable drawable3 = ContextCompat.getDrawable(this, R.mipmap.sort_normal);
        drawable3.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
        cateMenu.setTextColor(Color.parseColor("#333333"));
        cateMenu.setCompoundDrawables(null, drawable3, null, null);

        Drawable drawable4 = ContextCompat.getDrawable(this, R.mipmap.my_normal);
        drawable4.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
        meMenu.setTextColor(Color.parseColor("#333333"));
        meMenu.setCompoundDrawables(null, drawable4, null, null);

        updateStatusBar(true); //刷新状态栏
    }

    public void showHomeTab() {
        // Home shows HomeFragment with the bookstore icon selected.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, new HomeFragment()).commit();

        //切换底部导航颜色
        //my_normal   sort_normal   rank_normal   bookstore_select    bookshief_normal
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.bookshief_normal);
        drawable.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
        bookshelfMenu.setTextColor(Color.parseColor("#333333"));
        bookshelfMenu.setCompoundDrawables(null, drawable, null, null);

        //其余图标沿用第一个图标的尺寸
        Drawable drawable1 = ContextCompat.getDrawable(this, R.mipmap.bookstore_select);
        drawable1.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
        homeMenu.setTextColor(Color.parseColor("#3899E1"));
        homeMenu.setCompoundDrawables(null, drawable1, null, null);

        Drawable drawable2 = ContextCompat.getDrawable(this, R.mipmap.rank_normal);
        drawable2.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
        rankMenu.setTextColor(Color.parseColor("#333333"));
        rankMenu.setCompoundDrawables(null, drawable2, null, null);

        Drawable drawable3 = ContextCompat.getDrawable(this, R.mipmap.sort_normal);
        drawable3.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
        cateMenu.setTextColor(Color.parseColor("#333333"));
        cateMenu.setCompoundDrawables(null, drawable3, null, null);

        Drawable drawable4 = ContextCompat.getDrawable(this, R.mipmap.my_normal);
        drawable4.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
        meMenu.setTextColor(Color.parseColor("#333333"));
        meMenu.setCompoundDrawables(null, drawable4, null, null);

        updateStatusBar(true); //刷新状态栏
    }

    public void showMeTab() {

        // A user id of 0 means nobody is logged in. The login screen opens instead, and the
        // current fragment and highlight stay unchanged.
        if (BaseApplication.user.getUserId() == 0) {
            // Set before the launch so the login screen starts in login mode.
            RegisterAndLoginActivity.loginMode = RegisterAndLoginActivity.LoginMode.login;
            launchActivity(new Intent(this, RegisterAndLoginActivity.class), android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, new MeFragment()).commit();

            //切换底部导航颜色
            //my_normal_select   sort_normal   rank_normal   bookstore_normal    bookshief_normal
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.bookshief_normal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
            bookshelfMenu.setTextColor(Color.parseColor("#333333"));
            bookshelfMenu.setCompoundDrawables(null, drawable, null, null);

            //其余图标沿用第一个图标的尺寸
            Drawable drawable1 = ContextCompat.getDrawable(this, R.mipmap.bookstore_normal);
            drawable1.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
            homeMenu.setTextColor(Color.parseColor("#333333"));
            homeMenu.setCompoundDrawables(null, drawable1, null, null);

            Drawable drawable2 = ContextCompat.getDrawable(this, R.mipmap.rank_normal);
            drawable2.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
            rankMenu.setTextColor(Color.parseColor("#333333"));
            rankMenu.setCompoundDrawables(null, drawable2, null, null);

            Drawable drawable3 = ContextCompat.getDrawable(this, R.mipmap.sort_normal);
            drawable3.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
            cateMenu.setTextColor(Color.parseColor("#333333"));
            cateMenu.setCompoundDrawables(null, drawable3, null, null);

            Drawable drawable4 = ContextCompat.getDrawable(this, R.mipmap.my_normal_select);
            drawable4.setBounds(0, 0, drawable.getMinimumWidth() * 4 / 5, drawable.getMinimumHeight() * 4 / 5);
            meMenu.setTextColor(Color.parseColor("#3899E1"));
            meMenu.setCompoundDrawables(null, drawable4, null, null);

            updateStatusBar(true); //刷新状态栏
        }
    }

    /**
     * Lets a fragment show or hide the bookshelf edit toolbar in this activity's layout.
     */
    public void setShelfToolsVisible(boolean visible) {
        findViewById(R.id.shelfTools).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Select-all keeps a Boolean in the view's tag: the first click sets it to true, and each
     * later click flips it before passing the new state on. The tag lives on the view, so it
     * persists when this method is called again. Delete-all hides the toolbar before notifying the
     * listener.
     */
    public void setShelfToolsListener(final MainActivity.ShelfToolsListener listener) {
        findViewById(R.id.selectAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() == null) {
                    view.setTag(true);
                } else {
                    view.setTag(!(boolean) view.getTag());
                }
                if (listener != null) {
                    listener.onSelectAllChanged((boolean) view.getTag());
                }
            }
        });
        findViewById(R.id.deleteAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.shelfTools).setVisibility(View.GONE);
                if (listener != null) {
                    listener.onDeleteAll();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The listener goes first; default back handling runs only when there is no listener or it
        // returns false.
        if (!(null != backPressListener && backPressListener.onBackPressIntercepted())) {
            super.onBackPressed();
        }
    }

    /**
     * Holds one listener; a new call replaces the old one, and null removes interception.
     */
    public void setBackPressListener(MainActivity.BackPressListener l) {
        backPressListener = l;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On a back key-down, the listener goes first. Otherwise, a press more than 2000 ms after
        // the last toast shows the exit tip and consumes the key, while a second press within that
        // window finishes. Example: a press at 10000 ms shows the toast, and a press at 11500 ms
        // exits.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (null != backPressListener && backPressListener.onBackPressIntercepted()) {
                return true;
            } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                showToast(getString(R.string.exit_tips));
                return true;
            } else {
                finish();

            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Implemented by whoever handles back presses before this activity, registered through
     * setBackPressListener.
     */
    public interface BackPressListener {
        /**
         * 如果处理了Back按键，回调方法return true。
         *
         * @return True if the listener has consumed the event, false otherwise.
         */
        boolean onBackPressIntercepted();
    }

    /**
     * Receives the bookshelf toolbar's select-all state changes and delete-all taps, registered
     * through setShelfToolsListener.
     */
    public interface ShelfToolsListener {
        void onSelectAllChanged(boolean isSelected);

        void onDeleteAll();
    }
}
