/*
 * Runs the novel reader screen. It loads a book's chapter list on a background thread, then
 * fetches single chapters from the reading API and shows them in one of two ways: a paged
 * BaseReadView widget for flip styles 0 to 2, or, when readWidget is null, a vertical
 * StrongerScrollView built from title, content and end-of-chapter TextViews. Navigation, catalog
 * picks, flip-style switches, retries and reloads after returning from login all go through
 * loadChapter, whose response passes through handleChapterResponse to showChapter or into the
 * scroll views. currentChapterIndex is a 1-based position in chapterList, while currentChapterId
 * is the server id. chapterLoaded lets showChapter render only once after each reset, and reading
 * positions and display preferences are saved through ReadSettings and PreferenceHelper.
 */
package cn.torteza.pchome.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.ChapterListAdapter;
import cn.torteza.pchome.activity.readview.BaseActivity;
import cn.torteza.pchome.activity.readview.BaseReadView;
import cn.torteza.pchome.activity.readview.BookStatus;
import cn.torteza.pchome.activity.readview.OnReadStateChangeListener;
import cn.torteza.pchome.activity.readview.OverlappedWidget;
import cn.torteza.pchome.activity.readview.PageWidget;
import cn.torteza.pchome.activity.readview.SmoothWidget;
import cn.torteza.pchome.activity.readview.bean.NovelChapter;
import cn.torteza.pchome.activity.readview.manager.CacheManager;
import cn.torteza.pchome.activity.readview.manager.EventManager;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.callback.ItemCallback;
import cn.torteza.pchome.callback.ListCallback;
import cn.torteza.pchome.entity.ChapterEntity;
import cn.torteza.pchome.entity.DownloadMessage;
import cn.torteza.pchome.entity.DownloadProgress;
import cn.torteza.pchome.entity.NovelEntity;
import cn.torteza.pchome.entity.VipChapterEntity;
import cn.torteza.pchome.io.CachePaths;
import cn.torteza.pchome.io.adapter.ThemeAdapter;
import cn.torteza.pchome.reader.manager.ReadSettings;
import cn.torteza.pchome.reader.manager.ReadThemes;
import cn.torteza.pchome.io.util.AppContext;
import cn.torteza.pchome.reader.utils.DisplayUtils;
import cn.torteza.pchome.io.util.FileUtils;
import cn.torteza.pchome.io.util.PreferenceHelper;
import cn.torteza.pchome.utils.DeviceUtils;
import cn.torteza.pchome.utils.DimensionUtils;
import cn.torteza.pchome.utils.LogUtils;
import cn.torteza.pchome.utils.Md5Utils;
import cn.torteza.pchome.utils.NetworkUtils;
import cn.torteza.pchome.utils.ReadPositionCalculator;
import cn.torteza.pchome.utils.SpUtils;
import cn.torteza.pchome.utils.TextFormatUtils;
import cn.torteza.pchome.widget.HorizontalListView;
import cn.torteza.pchome.widget.StrongerScrollView;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePalApplication;

import rx.Observable;
import rx.functions.Action1;

/**
 * Acts as its own click listener for the bars, menus and dialogs, and as the scroll container's
 * pull/release listener, so most UI input arrives through onClick or the ScanScrollListener
 * callbacks below.
 */
public class ReadNovelActivity extends BaseActivity implements View.OnClickListener, StrongerScrollView.ScanScrollListener {

    /**
     * One-shot flag for the global-layout listener in loadCurrentChapter. That listener is never
     * removed, so clearing this flag is what stops later layouts from jumping back to the saved
     * offset.
     */
    boolean scrollPending = true;
    //上下滑动翻页提示
    private TextView topHintView, bottomHintView;
    //正序倒序
    private TextView sortView;
    /**
     * Observer of verticalScrollView's tree, kept so the release handlers can add one-shot layout
     * listeners. It is fetched again whenever isAlive() reports that the stored one is dead.
     */
    private ViewTreeObserver layoutObserver;

    //上一章
    private Button preButton;
    //下一章
    private Button nextButton;

    /**
     * Shown and hidden only by the two EventBus subscribers near the end of the class.
     */
    private TextView downloadProgressView;

    /**
     * Whether paid chapters are bought without asking. It is true only when the saved
     * "autoBuyChapter" flag is set and a user is logged in, and the buy dialog's checkbox can
     * change it later.
     */
    private boolean autoBuy = false;
    private ImageView downloadIcon;

    /**
     * Registered in setupReadWidget and unregistered in onDestroy. It routes battery and clock
     * updates to whichever reading mode is active.
     */
    private ReadNovelActivity.BatteryTimeReceiver batteryReceiver;
    /**
     * Backs the horizontal background picker. setupThemeClickListener sends picks to applyTheme,
     * and applyTheme keeps its selection in step with themeId.
     */
    private ThemeAdapter bgAdapter;
    private ImageView discussEnterIcon, themeIcon, catalogIcon, settingIcon, backHomeIcon;
    private TextView scrollBookTitle, readProgressView, timeView, emulateButton, overrideButton, netErrorView;
    private TextView smoothButton, scrollButton;

    private ListView chapterListView;
    private LinearLayout popLayout, popContent, themeLayout, settingLayout, settingItemLayout, bottomBar;
    private SimpleDateFormat timeFormat;
    private RelativeLayout rootLayout, scrollLayout, bottomLayout, topLayout;
    private View popupView, firstDivider, dashGap;
    private TextView scrollTitleView, chapterAttentionView;
    private IntentFilter receiverFilter;
    /**
     * Saved under FLIP_STYLE: 0 overlapped, 1 smooth, 2 page widget, 3 vertical scroll with no
     * widget.
     */
    private int flipStyle;
    private ImageButton dismissButton;
    private AnimationDrawable loadingAnimation;
    private ImageView loadingImage;
    private Dialog buyDialog;
    private View decorView;
    private TextView settingView;
    private TextView catalogView;
    private TextView downloadView;
    private TextView themeTextView;
    private TextView contentView;
    private TextView titleView;
    private StrongerScrollView verticalScrollView;
    private ProgressBar batteryBar;
    private HorizontalListView bgChooseList;
    private FrameLayout readWidgetContainer;
    /**
     * Null means scroll mode. Almost every display branch in this class tests this field to choose
     * between the widget and the scroll TextViews.
     */
    private BaseReadView readWidget;
    private ChapterListAdapter chapterListAdapter;
    /**
     * Chapters in the order the server returned them. Code here indexes it as chapterList.get(n -
     * 1) for 1-based chapter n, and it stays null until onChapterListLoaded runs.
     */
    private List<NovelChapter.ListBean> chapterList;
    private ChapterEntity currentChapter;
    private String bookId;
    private String promoText;
    /**
     * Server id of the chapter to show. It starts from the "chapterId" extra and is overwritten
     * with each successful loadChapter response.
     */
    private int currentChapterId;
    /**
     * 1-based chapter shown from cache when the screen is opened from the home entry with no
     * network; it defaults to 1.
     */
    private int initialChapter;
    /**
     * Keys for PreferenceHelper: night mode flag, catalog sort label, a flag set after chapter
     * content is shown or a boundary is reached, and the flip style.
     */
    private static final String READ_THEME = "isNight";
    private static final String POP_SORT = "POPSORT";
    private static final String IS_SCROLL = "isScroll";
    private static final String FLIP_STYLE = "flipStyle";

    /**
     * Guard for showChapter. Every path that wants the widget to move to a new chapter sets this
     * to false first, and showChapter sets it back to true once it renders.
     */
    private boolean chapterLoaded = false;
    private PopupWindow chapterPopup;

    /**
     * pushFlag makes leaving the reader open MainActivity first. chapterReloading holds the
     * refresh argument last passed to onBookStatusChanged.
     */
    private boolean pushFlag, chapterReloading;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, int[]> chapterPageMap = new HashMap<>();
    /**
     * Copy of the chapter list shown in the catalog popup. Sorting reorders only this list, so the
     * items' own index fields are used to map a pick back into chapterList.
     */
    private List<NovelChapter.ListBean> chapterListItems;
    private SeekBar brightnessBar, fontSizeBar;
    /**
     * Background theme index. It stays -1 until initSettings reads the saved theme, and applyTheme
     * replaces it.
     */
    private int themeId = -1;

    /**
     * Besides returning the layout, sets the window flags and the status bar colour, so these take
     * effect before the layout is inflated by the base class.
     */
    @Override
    public int getLayoutId() {
        LogUtils.error("ReadNovelActivity", "----------------------------华丽的分割线---------------------------------------");
        //让屏幕永远不能息屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //状态栏
        statusBarColor = ContextCompat.getColor(this, R.color.reader_menu_bg_color);
        return R.layout.activity_test_read;
    }

    @Override
    public void initToolBar() {

    }

    /**
     * Binds views, reads the launch extras, prepares the battery/time filter and starts the
     * chapter-list request. The list arrives later on the UI thread through onChapterListLoaded.
     */
    @Override
    public void initDatas() {
        //注册EventBus
        EventBus.getDefault().register(this);
        LogUtils.error("ReadNovelActivity", "初始化数据");
        //界面数据的初始化
        loadingImage = (ImageView) findViewById(R.id.iv_animator);
        // The loading spinner follows the saved night flag; toggleTheme swaps it the same way
        // later.
        boolean theme = PreferenceHelper.getInstance().getBoolean(READ_THEME, false);

        if (!theme) {
            loadingImage.setImageResource(R.drawable.progress_loading);
        } else {
            loadingImage.setImageResource(R.drawable.progress_loading_night);
        }
        // Requires both progress_loading drawables to be AnimationDrawables; any other type would
        // make this cast throw.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingImage.setVisibility(View.VISIBLE);
        loadingAnimation.start();

        rootLayout = (RelativeLayout) findViewById(R.id.rlBookReadRoot);
        verticalScrollView = (StrongerScrollView) findViewById(R.id.ss_vertical);
        topLayout = (RelativeLayout) findViewById(R.id.re_Top);
        scrollLayout = (RelativeLayout) findViewById(R.id.rl_scroll);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        scrollBookTitle = (TextView) findViewById(R.id.tv_ss_bookTitle);
        batteryBar = (ProgressBar) findViewById(R.id.pg_battery);
        readProgressView = (TextView) findViewById(R.id.tv_read_progress);
        timeView = (TextView) findViewById(R.id.tv_time);

        contentView = (TextView) findViewById(R.id.tv_content);
        chapterAttentionView = (TextView) findViewById(R.id.tv_chapter_atention);
        scrollTitleView = (TextView) findViewById(R.id.tv_scrollTitle);
        bottomHintView = (TextView) findViewById(R.id.tv_bottom_hint);
        topHintView = (TextView) findViewById(R.id.tv_top_hint);
        titleView = (TextView) findViewById(R.id.titleView);
        catalogView = (TextView) findViewById(R.id.tv_catalog);
        downloadView = (TextView) findViewById(R.id.tv_download);
        settingView = (TextView) findViewById(R.id.tv_setting);
        bottomBar = (LinearLayout) findViewById(R.id.lin_Bottom);
        themeIcon = (ImageView) findViewById(R.id.iv_Theme);
        catalogIcon = (ImageView) findViewById(R.id.iv_catalog);
        downloadIcon = (ImageView) findViewById(R.id.iv_download);
        settingIcon = (ImageView) findViewById(R.id.iv_setting);
        themeTextView = (TextView) findViewById(R.id.tv_Theme);
        themeLayout = (LinearLayout) findViewById(R.id.lin_Theme);
        settingLayout = (LinearLayout) findViewById(R.id.lin_Setting);
        settingItemLayout = (LinearLayout) findViewById(R.id.lin_SettingItem);
        fontSizeBar = (SeekBar) findViewById(R.id.sbFontSize);
        brightnessBar = (SeekBar) findViewById(R.id.sbBgSize);

        bgChooseList = (HorizontalListView) findViewById(R.id.hlv_BgChoose);
        smoothButton = (TextView) findViewById(R.id.tv_smoth);
        scrollButton = (TextView) findViewById(R.id.tv_scroll);
        emulateButton = (TextView) findViewById(R.id.tv_emulate);
        overrideButton = (TextView) findViewById(R.id.tv_override);
        backHomeIcon = (ImageView) findViewById(R.id.backHome);
        discussEnterIcon = (ImageView) findViewById(R.id.iv_DiscussEnter);
        netErrorView = (TextView) findViewById(R.id.tv_netError);
        titleView.setSelected(true);

        //上一章  下一章
        preButton = (Button) findViewById(R.id.bt_pre);
        nextButton = (Button) findViewById(R.id.bt_next);
        //章节预下载进度
        downloadProgressView = (TextView) findViewById(R.id.tvDownloadProgress);
        findViewById(R.id.lin_CatalogList).setOnClickListener(this);
        findViewById(R.id.lin_Download).setOnClickListener(this);
        findViewById(R.id.bt_pre).setOnClickListener(this);
        findViewById(R.id.bt_next).setOnClickListener(this);
        themeLayout.setOnClickListener(this);
        backHomeIcon.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        smoothButton.setOnClickListener(this);
        scrollButton.setOnClickListener(this);
        emulateButton.setOnClickListener(this);
        overrideButton.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        discussEnterIcon.setOnClickListener(this);
        // Routes pull, release, tap and overscroll events of the vertical reader to the
        // ScanScrollListener methods at the end of the class.
        verticalScrollView.setScanScrollChangedListener(this);

        readWidgetContainer = (FrameLayout) findViewById(R.id.flReadWidget);

        // The chapter the screen was launched for. It is read here but not used by the code shown
        // in this class.
        recommendBook = (ChapterEntity) this.getIntent().getSerializableExtra("recommendBooksBean");
        // A missing extra gives "0", which loadCurrentChapter rejects with a parameter-error
        // toast.
        bookId = this.getIntent().getIntExtra("bookId", 0) + "";
        // A missing chapterId (0) makes loadCurrentChapter call loadFirstChapter to obtain one
        // from the server.
        currentChapterId = this.getIntent().getIntExtra("chapterId", 0);
        pushFlag = this.getIntent().getBooleanExtra("isPush", false);
        initialChapter = this.getIntent().getIntExtra("chapter", 1);

        // True when the reader is opened from the home entry. showChapter clears it after its
        // first jump.
        bookTagFlag = this.getIntent().getBooleanExtra("bookTag", false);
        // Used by the battery/time receiver to format the clock for the widget.
        timeFormat = new SimpleDateFormat("HH:mm");
        // At this point themeId still has its initial -1 unless initSettings already ran.
        // applyTheme later updates the adapter's selection.
        bgAdapter = new ThemeAdapter(this, ReadThemes.getThemeList(themeId), themeId);
        bgChooseList.setAdapter(bgAdapter);

        // The receiver is only created here; registration waits for setupReadWidget, so that the
        // receiver never fires before the reading mode is decided.
        batteryReceiver = new ReadNovelActivity.BatteryTimeReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        receiverFilter.addAction(Intent.ACTION_TIME_TICK);
        // A zero-delay RxJava timer refreshes the collection list right away; RxJava 1's timer
        // emits on its computation scheduler by default.
        Observable.timer(0L, TimeUnit.MILLISECONDS).subscribe(new Action1() {
            @Override
            public void call(Object tick) {
                refreshCollections((Long) tick);
            }

            public void refreshCollections(Long tick) {
                EventManager.refreshCollectionList();
            }
        });

        // Auto-purchase needs both the saved flag and a logged-in user (userId != 0); visitors and
        // anonymous devices are always asked.
        autoBuy = false;
        if (SpUtils.getBoolean(this, "autoBuyChapter")) {
            autoBuy = true;
        }
        if (BaseApplication.user.getUserId() == 0) {
            autoBuy = false;
        }
        // Starts the asynchronous chapter-list request; the first chapter request waits until the
        // list arrives.
        loadChapterList();
    }

    /**
     * Used when no chapter id was supplied. It asks the index endpoint for a one-item page ordered
     * by "0", then loads the chapter whose id it reads from the result.
     */
    private void loadFirstChapter() {
        // Identity parameters follow the same three-way rule as loadChapter: user id plus ByKey
        // digest when logged in, else visitor id, else the device IMEI.
        Map<String, String> params = new HashMap<>();
        params.put("novelId", getIntent().getIntExtra("bookId", 0) + "");
        params.put("pageIndex", "0");
        params.put("pageSize", "1");
        if (BaseApplication.user.getUserId() != 0) {
            params.put("userid", BaseApplication.user.getUserId() + "");
            params.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));
        } else if (BaseApplication.user.getVisitorid() != 0) {
            params.put("visitorid", BaseApplication.user.getVisitorid() + "");
        } else {
            params.put("Imei", DeviceUtils.getImei(this));
        }
        params.put("orderBy", "0");
        NovelApi.getListByKey(this, "https://readapi.reader.example/android/app/GetIndexOrderBy", params, "list", new ListCallback<NovelEntity>() {
            @Override
            public void onLoaded(List<NovelEntity> result, String message) {
                // Reads the id at list position 1 of the result and makes it the current chapter
                // before requesting its content.
                currentChapterId = result.get(1).getId();
                LogUtils.error("ReadNovelActivity", "第一次加载章节" + currentChapterId);
                loadChapter(false, currentChapterId);
            }

            @Override
            public void onFailure(JSONObject errorInfo) {
            }

            @Override
            public void onStart() {

            }
        }, NovelEntity.class);
    }

    /**
     * initPopup must run before setupReadWidget because setupReadWidget calls applyTheme, which
     * styles popupView, popContent, sortView, dismissButton and the dividers created in initPopup.
     * initSettings must also run first so that themeId holds the saved theme.
     */
    @Override
    public void configViews() {
        hideStatusBar();
        setupThemeClickListener();
        decorView = getWindow().getDecorView();
        initPopup();
        initSettings();
        // The widget is built before the chapter list is known (chapterList may still be null), so
        // onChapterListLoaded passes the list to pagefactory later.
        setupReadWidget();
    }

    /**
     * Fetches the chapter list off the UI thread and posts the result back. On IOException it
     * waits three seconds, then shows a network-error toast, and no chapter is loaded.
     */
    private void loadChapterList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking network call, which is why it runs on this thread and not the UI
                    // thread.
                    final List<NovelChapter.ListBean> chapters = NovelApi.loadChapters(bookId);
                    // onChapterListLoaded touches views and chapterListItems, so it must run on
                    // the UI thread, and after initPopup has created those objects.
                    ReadNovelActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onChapterListLoaded(chapters);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        // Pauses this worker thread before the error toast; the UI thread is not
                        // blocked.
                        Thread.sleep(3000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    LitePalApplication.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ReadNovelActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    });
                    LogUtils.error("ReadNovelActivity", "请求章节完成");
                }
            }
        }).start();
    }

    /**
     * A background pick always leaves night mode (false) and stores the picked position as the new
     * theme through applyTheme.
     */
    private void setupThemeClickListener() {
        bgAdapter.setOnThemeClickListener(new ThemeAdapter.OnThemeClickListener() {
            @Override
            public void onThemeClick(int position) {
                applyTheme(false, position);
            }
        });
    }

    /**
     * Builds the full-screen catalog popup, its chapter list adapter and the sort toggle. The
     * adapter shares chapterListItems, which onChapterListLoaded fills and setupSortView reorders
     * in place.
     */
    private void initPopup() {
        chapterListItems = new ArrayList<>();
        chapterListAdapter = new ChapterListAdapter(this, chapterListItems, bookId, currentChapterIndex);
        chapterPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupView = LayoutInflater.from(this).inflate(R.layout.view_read_popupwindow, null);
        chapterPopup.setContentView(popupView);
        // Day mode darkens the page behind the popup with a half-transparent shadow (alpha 128 of
        // 255); night mode uses alpha 0, so nothing is drawn behind the popup.
        if (!PreferenceHelper.getInstance().getBoolean(READ_THEME, false)) {
            chapterPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.pop_shadow_day)));
            chapterPopup.getBackground().setAlpha(128);
        } else {
            chapterPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.white)));
            chapterPopup.getBackground().setAlpha(0);
        }

        // Focusable plus outside-touchable lets a tap outside or the back key dismiss the popup.
        chapterPopup.setFocusable(true);
        chapterPopup.setOutsideTouchable(true);
        chapterPopup.setAnimationStyle(R.style.PopupAnimation);

        firstDivider = popupView.findViewById(R.id.frist_divider);
        dashGap = popupView.findViewById(R.id.dashGap);
        sortView = (TextView) popupView.findViewById(R.id.tv_pop_sort);
        popContent = (LinearLayout) popupView.findViewById(R.id.ll_content);
        popLayout = (LinearLayout) popupView.findViewById(R.id.ll_pop);
        dismissButton = (ImageButton) popupView.findViewById(R.id.ib_dismiss);
        chapterListView = (ListView) popupView.findViewById(R.id.lv_chapterList);
        chapterListView.setAdapter(chapterListAdapter);

        dismissButton.setOnClickListener(this);

        if (!PreferenceHelper.getInstance().getBoolean(READ_THEME, false)) {
            popLayout.setBackgroundColor(Color.parseColor("#CC565450"));
        } else {
            popLayout.setBackgroundColor(Color.parseColor("#00000000"));
        }

        setupSortView();

        // Resets chapterLoaded so the widget renders the picked chapter. It then maps the item's
        // 1-based index back to chapterList: an item with index 7 loads chapterList.get(6),
        // whatever position it holds after sorting.
        chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chapterLoaded = false;
                currentChapterIndex = chapterListItems.get(position).index;
                loadChapter(false, chapterList.get(currentChapterIndex-1).id);
                // In scroll mode the new chapter should start at the top, so the scroll view is
                // reset before the content arrives.
                if (readWidget == null) {
                    verticalScrollView.scrollTo(0, 0);
                }
                chapterPopup.dismiss();
            }
        });
    }

    /**
     * Toggles the catalog between ascending and descending chapter index. The label text itself
     * records the current order, and only the descending label is written to POP_SORT.
     */
    private void setupSortView() {
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortView.getText().equals("正序")) {
                    sortView.setText("反序");
                    PreferenceHelper.getInstance().putString(POP_SORT, "反序");
                    Drawable drawable = ContextCompat.getDrawable(ReadNovelActivity.this, R.mipmap.pop_sort_down_);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortView.setCompoundDrawables(drawable, null, null, null);
                } else {
                    sortView.setText("正序");
                    Drawable drawable = ContextCompat.getDrawable(ReadNovelActivity.this, R.mipmap.pop_sort_up);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    sortView.setCompoundDrawables(drawable, null, null, null);
                }
                // The comparator reads the label after it was switched, so sorting matches the new
                // label. Indices 1, 2, 3 become 3, 2, 1 after switching to "反序", and return to 1,
                // 2, 3 after switching back.
                Collections.sort(chapterListItems, new Comparator<NovelChapter.ListBean>() {
                    @Override
                    public int compare(NovelChapter.ListBean o1, NovelChapter.ListBean o2) {
                        int ret = 0;
                        if (sortView.getText().equals("正序")) {
                            ret = o1.index - o2.index;
                        } else {
                            ret = o2.index - o1.index;
                        }
                        return ret;
                    }
                });
                chapterListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Restores the saved theme, font size and brightness, and starts watching the system
     * brightness setting.
     */
    private void initSettings() {
        themeId = ReadSettings.getInstance().getTheme();
        ReadThemes.applyThemeBackground(themeId, rootLayout);
        fontSizeBar.setMax(10);
        // Converts the saved pixel font size back to a slider step using the inverse of
        // applyFontSize: 20.5 sp gives (20.5 - 12) / 1.7 = 5.
        int fontProgress = Math.round((DisplayUtils.pxToSp(ReadSettings.getInstance().getFontSize()) - 12) / 1.7f);
        fontSizeBar.setProgress(fontProgress);
        fontSizeBar.setOnSeekBarChangeListener(new SeekBarListener());

        brightnessBar.setMax(100);
        // The listener is attached before setProgress, but the call comes from code (fromUser is
        // false), so SeekBarListener ignores it and the saved brightness is applied on the next
        // line.
        brightnessBar.setOnSeekBarChangeListener(new SeekBarListener());
        brightnessBar.setProgress(ReadSettings.getInstance().getBrightness());
        DisplayUtils.setBrightness(ReadSettings.getInstance().getBrightness(), this);
        // brightnessObserver keeps the slider in step when the system brightness changes while the
        // reader is open; onDestroy unregisters it.
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true,
                brightnessObserver);
    }

    /**
     * Creates the reader for the saved flip style, registers the battery/time receiver, applies
     * the day or night look and puts the widget into its container. The flip-style buttons in
     * onClick call it again, each time after readWidget has been set for the new mode.
     */
    private void setupReadWidget() {
        flipStyle = PreferenceHelper.getInstance().getInt(FLIP_STYLE, 0);
        // Style 3 builds no widget. readWidget keeps its current value, which is null on first
        // start and is set to null by the scroll button before it calls this method.
        switch (flipStyle) {
            case 0:
                selectFlipStyle(overrideButton, scrollButton, emulateButton, smoothButton);
                readWidget = new OverlappedWidget(this, bookId, chapterList, new ReadStateListener(), titleView);
                break;
            case 1:
                selectFlipStyle(smoothButton, scrollButton, emulateButton, overrideButton);
                readWidget = new SmoothWidget(this, bookId, chapterList, new ReadStateListener(), titleView);
                break;
            case 2:
                selectFlipStyle(emulateButton, overrideButton, scrollButton, smoothButton);
                readWidget = new PageWidget(this, bookId, chapterList, new ReadNovelActivity.ReadStateListener(), titleView);
                break;
            case 3:
                selectFlipStyle(scrollButton, overrideButton, emulateButton, smoothButton);
                // Collapses the top pull hint so the scroll reader starts without it.
                animateTopHint();
                scrollBookTitle.setVisibility(View.VISIBLE);
                contentView.setTextSize(DisplayUtils.pxToSp(ReadSettings.getInstance().getFontSize()));
                chapterAttentionView.setTextSize(DisplayUtils.pxToSp(ReadSettings.getInstance().getFontSize()));

                // Line spacing is derived from the saved pixel font size: a 40 px font gives 40 /
                // 2 + 5 = 25 px extra per line.
                contentView.setLineSpacing(ReadSettings.getInstance().getFontSize() / 2 + 5, 1);
                chapterAttentionView.setLineSpacing(ReadSettings.getInstance().getFontSize() / 2 + 5, 1);
                scrollTitleView.setLineSpacing(ReadSettings.getInstance().getFontSize() / 2 + 5, 1);

                contentView.setPadding(DisplayUtils.dipToPx(15.0f), 0, DisplayUtils.dipToPx(15.0f), 0);
                chapterAttentionView.setPadding(DisplayUtils.dipToPx(15.0f), 0, DisplayUtils.dipToPx(15.0f), 0);

                // Scroll mode hides the widget container, and the flip-style click handlers show
                // it again.
                readWidgetContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Registration happens on every call, so switching flip styles in onClick registers the
        // same receiver again.
        this.registerReceiver(batteryReceiver, receiverFilter);
        // Background bitmap 0 is used for day and 7 for night. applyTheme(-1) then reapplies the
        // saved theme to the widget or the scroll views.
        if (!PreferenceHelper.getInstance().getBoolean(READ_THEME, false)) {     //day
            if (readWidget != null) {
                readWidget.pagefactory.setBgBitmap(ReadThemes.getBgBitmap(0));
            } else {
                scrollLayout.setBackgroundResource(R.color.read_theme_day);
                contentView.setTextColor(ContextCompat.getColor(mContext, R.color.chapter_content_day));
            }
            applyTheme(false, -1);
        } else {
            if (readWidget != null) {
                readWidget.pagefactory.setBgBitmap(ReadThemes.getBgBitmap(7));
            } else {
                scrollLayout.setBackgroundResource(R.color.read_theme_night);
                contentView.setTextColor(ContextCompat.getColor(mContext, R.color.gray_5));
            }
            applyTheme(true, -1);
        }
        // Replaces any previous widget in the container, so switching flip styles leaves only the
        // new one.
        if (readWidget != null) {
            readWidgetContainer.removeAllViews();
            readWidgetContainer.addView(readWidget);
        }
    }

    /**
     * Called on the UI thread with the downloaded list. An empty or null list shows a failure
     * toast and closes the screen; otherwise it fills both lists, updates the widget and the
     * catalog count, then picks the chapter to open.
     */
    public void onChapterListLoaded(List<NovelChapter.ListBean> result) {
        if (result != null && result.size() != 0) {
            chapterList = new ArrayList<>();
            chapterList.clear();
            chapterList.addAll(result);
            // The catalog gets the same elements as chapterList, but in a separate list, so
            // sorting the popup does not change the order used for navigation.
            chapterListItems.addAll(result);
            if (readWidget != null) {
                readWidget.pagefactory.setChaptersList(chapterList);
            }
            TextView chapterSizeView = (TextView) popupView.findViewById(R.id.tv_pop_chapterSize);
            chapterSizeView.setText("共" + chapterList.size() + "章");
            loadCurrentChapter();
        } else {
            Toast.makeText(this, "请求章节失败请重新再试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Chooses the first chapter to show. A bookId of "0" only shows an error, and a chapterId of 0
     * asks the server. From the home entry it shows the requested chapter, or the cached
     * initialChapter when offline. Otherwise it resumes from the saved reading record.
     */
    public void loadCurrentChapter() {
        LogUtils.error("ReadNovelActivity", "mChapterList1" + chapterList);
        if ("0".equals(bookId) || currentChapterId == 0) {
            if ("0".equals(bookId)) {
                Toast.makeText(this, "传入参数异常！", Toast.LENGTH_SHORT).show();
            } else {
                loadFirstChapter();
            }

        } else if (currentChapterId != 0) {
            LogUtils.error("ReadNovelActivity", "currentChapter" + currentChapterId + "书籍id" + getIntent().getIntExtra("bookId", 0));
            if (bookTagFlag) {
                //如果是从首页进来
                if (!NetworkUtils.isNetworkAvailable(AppContext.getContext()) && readWidget != null) {
                    LogUtils.error("ReadNovelActivity", "没网");
                    // With no network, passes null to showChapter so that nothing is saved and the
                    // widget jumps to initialChapter using what it already has cached.
                    showChapter(null, initialChapter);
                    stopLoading();
                } else {
                    LogUtils.error("ReadNovelActivity", "有网直接请求");
                    loadChapter(false, currentChapterId);
                }
            } else {
                //阅读历史记录
                int[] readRecord = ReadSettings.getInstance().getReadRecord(bookId);
                // Index 2 of the scroll record is the saved vertical offset, and -1 there means
                // scroll to the end of the chapter text (see the layout listener below).
                final int[] scrollRecord = ReadSettings.getInstance().getScrollRecord(bookId);
                LogUtils.error("ReadNovelActivity", "有阅读记录" + readRecord[0]);
                int readChapter = 0;
                // The saved chapter is clamped to the list size: a record of 250 with 200 chapters
                // resumes at chapter 200.
                if (readRecord[0] > 0) {
                    readChapter = readRecord[0];
                }
                int chapterIndex = 0;
                if (readRecord[0] >= chapterList.size()) {
                    chapterIndex = chapterList.size();
                } else {
                    chapterIndex = readRecord[0];
                }
                // A saved chapter of 1 loads currentChapterId (the launch extra) instead of the
                // first list entry.
                if (readRecord[0] == 1) {
                    loadChapter(false, currentChapterId);
                } else {
                    //初始时滚动容器
                    currentChapterIndex = chapterIndex;
                    if (chapterList != null) {
                        scrollPending = true;
                        loadChapter(false, chapterList.get(chapterIndex - 1).id);
                        layoutObserver = verticalScrollView.getViewTreeObserver();
                        // The scroll can only be restored after the loaded text has been laid out,
                        // so this waits for a layout in which contentView holds text, then scrolls
                        // once.
                        layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (scrollPending && contentView.length() > 0) {
                                    scrollPending = false;
                                    if (scrollRecord[2] == -1) {
                                        verticalScrollView.scrollTo(0, contentView.getHeight() + chapterAttentionView.getHeight());
                                    } else {
                                        verticalScrollView.scrollTo(0, scrollRecord[2]);
                                    }
                                }
                            }
                        });
                    }
                }
            }

        }
    }

    /**
     * 显示章节
     *
     * @param data       服务器数据
     * @param chapterInt 当前章节序号
     */
    public synchronized void showChapter(ChapterEntity data, int chapterInt) {
        // Every caller in this class checks readWidget != null first, because this method uses the
        // widget without a null check. When data is given it is cached under chapterInt even if
        // nothing is rendered, which is how prefetched chapters reach CacheManager.
        if (data != null) {
            LogUtils.error("ReadNovelActivity", chapterInt + "存储" + bookId);
            CacheManager.getInstance().saveChapterFile(bookId, chapterInt, data);
        }
        LogUtils.error("ReadNovelActivity", "方法" + chapterLoaded);
        // A second response for an already rendered chapter (such as the repeat call from the
        // permission callback) stops here, so the widget is not moved twice.
        if (!chapterLoaded) {
            LogUtils.error("ReadNovelActivity", "方法进来mBook_tag" + bookTagFlag);
            chapterLoaded = true;
            this.currentChapterIndex = chapterInt;
            // The first render of an unprepared widget needs init with the theme; later renders,
            // or a start from the home entry, only jump to the chapter. The home-entry flag is
            // cleared so the next render follows the normal rule.
            if (!readWidget.isPrepared && !bookTagFlag) {
                LogUtils.error("ReadNovelActivity", "如果当前不是缓存" + themeId);
                readWidget.init(themeId, chapterInt);
            } else {
                LogUtils.error("ReadNovelActivity", "如果当前是缓存" + currentChapterIndex);
                readWidget.jumpToChapter(currentChapterIndex);
                bookTagFlag = false;
            }
            hideDialog();
        }
        LogUtils.error("ReadNovelActivity", "方法跳过了");
    }

    /**
     * Stops the spinner animation as well as hiding it, so the animation does not keep running
     * while hidden.
     */
    public void stopLoading() {
        loadingAnimation.stop();
        loadingImage.setVisibility(View.GONE);
    }

    private synchronized void hideBars() {
        topLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        discussEnterIcon.setVisibility(View.GONE);
        settingItemLayout.setVisibility(View.GONE);
    }

    /**
     * The settings panel is not reopened here; only the lin_Setting click shows it.
     */
    private synchronized void showBars() {
        topLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        discussEnterIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Handles every button in the reader chrome, the catalog popup and the buy dialog. Every path
     * that reloads the current chapter reads chapterList.get(currentChapterIndex - 1), so these
     * paths need the chapter list to be loaded.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.backHome:
                exitReader();
                break;
            case R.id.cancelButton:
                buyDialog.dismiss();
                break;
            case R.id.iv_DiscussEnter:
                intent = new Intent(this, CommentActivity.class);
                intent.putExtra("title", bookName);
                intent.putExtra("bookId", bookId);
                startActivityByAnim(intent, android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            // Hides the bars for the change. If goPreviousChapter started a load (returned false),
            // the bars come back, and in scroll mode the index is moved back at once; the
            // loadChapter response later replaces it with the chapter's own index.
            case R.id.bt_pre:
                gone(bottomBar);
                gone(discussEnterIcon);
                if (!goPreviousChapter()) {
                    visible(bottomBar);
                    visible(discussEnterIcon);
                    if (readWidget == null) {
                        currentChapterIndex -= 1;
                    }
                }
                break;
            // Mirrors the previous-chapter case: a started load shows the bars again, and in
            // scroll mode the index moves forward before the response confirms it.
            case R.id.bt_next:
                gone(bottomBar);
                gone(discussEnterIcon);
                if (!goNextChapter()) {
                    visible(bottomBar);
                    visible(discussEnterIcon);
                    if (readWidget == null) {
                        currentChapterIndex += 1;
                    }
                }
                break;
            // Refreshes the adapter's highlighted chapter before the popup opens, then scrolls the
            // list near the current index.
            case R.id.lin_CatalogList:
                chapterListAdapter.updateChapters(chapterListItems, currentChapterIndex);
                chapterPopup.showAtLocation(topLayout, Gravity.LEFT, 0, 0);
                chapterListView.setSelection(currentChapterIndex);
                break;
            case R.id.lin_Download:
                intent = new Intent(this, DownloadListActivity.class);
                intent.putExtra("bookId", bookId);
                startActivityByAnim(intent, android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.lin_Setting:
                settingItemLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.lin_Theme:
                toggleTheme();
                break;
            // Retry button: clears the render guard and requests the current chapter again.
            case R.id.tv_netError:
                chapterLoaded = false;
                loadChapter(false, chapterList.get(currentChapterIndex - 1).id);
                break;
            // Each paged flip style follows the same order: save the style, reset the render
            // guard, swap which container is visible, rebuild the widget, reload the current
            // chapter, then close the settings panel.
            case R.id.tv_emulate:
                PreferenceHelper.getInstance().putInt(FLIP_STYLE, 2);
                selectFlipStyle(emulateButton, overrideButton, scrollButton, smoothButton);
                chapterLoaded = false;
                scrollLayout.setVisibility(View.GONE);
                readWidgetContainer.setVisibility(View.VISIBLE);
                setupReadWidget();
                loadChapter(false, chapterList.get(currentChapterIndex - 1).id);
                settingItemLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_smoth:
                PreferenceHelper.getInstance().putInt(FLIP_STYLE, 1);
                selectFlipStyle(smoothButton, scrollButton, emulateButton, overrideButton);
                chapterLoaded = false;
                scrollLayout.setVisibility(View.GONE);
                readWidgetContainer.setVisibility(View.VISIBLE);
                setupReadWidget();
                loadChapter(false, chapterList.get(currentChapterIndex - 1).id);
                settingItemLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_override:
                PreferenceHelper.getInstance().putInt(FLIP_STYLE, 0);
                selectFlipStyle(overrideButton, scrollButton, emulateButton, smoothButton);
                chapterLoaded = false;
                scrollLayout.setVisibility(View.GONE);
                readWidgetContainer.setVisibility(View.VISIBLE);
                setupReadWidget();
                loadChapter(false, chapterList.get(currentChapterIndex - 1).id);
                settingItemLayout.setVisibility(View.GONE);
                break;
            // Setting readWidget to null before setupReadWidget is what selects scroll mode
            // everywhere else in the class.
            case R.id.tv_scroll:
                PreferenceHelper.getInstance().putInt(FLIP_STYLE, 3);
                selectFlipStyle(scrollButton, overrideButton, emulateButton, smoothButton);
                scrollLayout.setVisibility(View.VISIBLE);
                readWidget = null;
                setupReadWidget();
                loadChapter(false, chapterList.get(currentChapterIndex - 1).id);
                settingItemLayout.setVisibility(View.GONE);
                int[] scrollRecord = ReadSettings.getInstance().getScrollRecord(bookId);
                // These scrolls use the current view heights, which may not yet reflect the
                // chapter just requested; an offset of -1 means the end of the title, content,
                // hint and notice views.
                if (scrollRecord[2] == -1) {
                    verticalScrollView.scrollTo(0, scrollTitleView.getHeight() + contentView.getHeight() + bottomHintView.getHeight() + chapterAttentionView.getHeight());
                } else {
                    verticalScrollView.scrollTo(0, scrollRecord[2]);
                }
                break;
            // The buy button's tag holds the chapter JSON that showBuyDialog stored, and
            // buyChapter is called with showToast false so a balance failure opens recharge.
            case R.id.buyRead:
                JSONObject content = (JSONObject) v.getTag();
                buyDialog.dismiss();
                buyChapter(false,content,false);
                break;
            case R.id.ib_dismiss:
                chapterPopup.dismiss();
                break;
        }
    }

    /**
     * The first view is marked selected and the other three normal; callers list the chosen style
     * first.
     */
    private void selectFlipStyle(TextView tv1, TextView tv2, TextView tv3, TextView tv4) {
        tv1.setBackgroundResource(R.drawable.bg_border_select_shape);
        tv2.setBackgroundResource(R.drawable.bg_border_normal_shape);
        tv3.setBackgroundResource(R.drawable.bg_border_normal_shape);
        tv4.setBackgroundResource(R.drawable.bg_border_normal_shape);
        tv1.setTextColor(getResources().getColor(R.color.colorPrimary));
        tv2.setTextColor(getResources().getColor(R.color.gray_8));
        tv3.setTextColor(getResources().getColor(R.color.gray_8));
        tv4.setTextColor(getResources().getColor(R.color.gray_8));
    }

    /**
     * 点击进入下一章的方法
     */
    private boolean goNextChapter() {
        // Returns true without loading when already at or past the last chapter; otherwise
        // requests the next chapter and returns false. Since currentChapterIndex is 1-based,
        // chapterList.get(currentChapterIndex) is the next chapter: at index 3 it loads element 3,
        // chapter 4. An index of 0 or less is treated as 1.
        boolean goNext = true;
        if (currentChapterIndex >= chapterList.size()) {
            PreferenceHelper.getInstance().putBoolean(IS_SCROLL, true);
        } else {
            if (chapterList != null && chapterList.size() != 0) {

                int currentChapter = 0;
                if (currentChapterIndex <= 0) {
                    currentChapter = 1;
                } else {
                    currentChapter = currentChapterIndex;
                }
                LogUtils.error("ReadNovelActivity", chapterList.get(currentChapter).index + "当前章节下" + currentChapterIndex);
                chapterLoaded = false;
                loadChapter(false, chapterList.get(currentChapter).id);
            }
            goNext = false;
        }
        return goNext;
    }

    /**
     * 点击进入上一章的方法
     */
    private boolean goPreviousChapter() {
        // Returns true at chapter 1 or below, where there is nothing before; otherwise loads
        // element currentChapterIndex - 2, so from chapter 5 it loads element 3, which is chapter
        // 4.
        boolean goPrevious = true;
        if (currentChapterIndex <= 1) {
            PreferenceHelper.getInstance().putBoolean(IS_SCROLL, true);
        } else {
            if (chapterList != null && chapterList.size() != 0) {
                int currentChapter = 1;
                if (currentChapterIndex > 0) {
                    currentChapter = currentChapterIndex;
                }
                LogUtils.error("ReadNovelActivity", currentChapter + "当前章节上" + currentChapterIndex);
                chapterLoaded = false;
                loadChapter(false, chapterList.get(currentChapter - 2).id);
            }
            goPrevious = false;
        }
        return goPrevious;
    }

    //退出阅读器的方法
    public void exitReader() {
        // Back arrow: while the catalog popup is open it only closes the popup; after a push
        // launch it opens MainActivity before finishing.
        if (chapterPopup.isShowing()) {
            chapterPopup.dismiss();
        } else {
            if (pushFlag) {
                startActivityByAnim(new Intent(LitePalApplication.getContext(), MainActivity.class), android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Swaps the spinner drawable before applyTheme so that loadingAnimation refers to the drawable
     * now shown.
     */
    public void toggleTheme() {
        gone(settingItemLayout);
        // The new mode is the opposite of the saved flag; applyTheme then saves it.
        boolean nightMode = !PreferenceHelper.getInstance().getBoolean(READ_THEME, false);
        loadingImage.setImageResource(nightMode ? R.drawable.progress_loading_night : R.drawable.progress_loading);
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        applyTheme(nightMode, -1);
    }

    /**
     * Saves the night flag, sets AppCompat's default night mode and restyles the widget or the
     * scroll views, then the bars, the catalog popup and its dividers. newThemeId of 0 or more
     * picks and saves a new background, and -1 keeps the saved one.
     */
    private void applyTheme(boolean night, int newThemeId) {
        PreferenceHelper.getInstance().putBoolean(READ_THEME, night);
        AppCompatDelegate.setDefaultNightMode(night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        if (newThemeId >= 0) {
            themeId = newThemeId;
            ReadSettings.getInstance().setTheme(newThemeId);
        } else {
            themeId = ReadSettings.getInstance().getTheme();
        }
        // Night mode always uses background 7, and day mode uses the chosen themeId.
        if (readWidget != null) {
            readWidget.setTheme(night ? 7 : themeId);
            readWidget.setTextColor(ContextCompat.getColor(mContext, night ? R.color.gray_5 : R.color.chapter_content_day), ContextCompat.getColor(mContext, night ? R.color.gray_5 : R.color.chapter_title_day));
        } else {
            scrollLayout.setBackgroundDrawable(night ? ReadThemes.getBgDrawable(7) : ReadThemes.getBgDrawable(themeId));
            bottomLayout.setBackgroundDrawable(night ? ReadThemes.getBgDrawable(7) : ReadThemes.getBgDrawable(themeId));
            contentView.setTextColor(ContextCompat.getColor(mContext, night ? R.color.gray_5 : R.color.chapter_content_day));
            scrollTitleView.setTextColor(ContextCompat.getColor(mContext, night ? R.color.gray_5 : R.color.chapter_content_day));

            scrollBookTitle.setTextColor(ContextCompat.getColor(mContext, night ? R.color.gray_5 : R.color.chapter_content_day));
            readProgressView.setTextColor(ContextCompat.getColor(mContext, night ? R.color.gray_5 : R.color.chapter_content_day));
            timeView.setTextColor(ContextCompat.getColor(mContext, night ? R.color.gray_5 : R.color.chapter_content_day));

            topHintView.setBackgroundDrawable(night ? ReadThemes.getBgDrawable(7) : ReadThemes.getBgDrawable(themeId));
            bottomHintView.setBackgroundDrawable(night ? ReadThemes.getBgDrawable(7) : ReadThemes.getBgDrawable(themeId));
        }
        if (bgAdapter != null) {
            bgAdapter.setSelectedTheme(themeId);
        }
        rootLayout.setBackgroundDrawable(night ? ReadThemes.getBgDrawable(7) : ReadThemes.getBgDrawable(themeId));
        // Labels and icons show the mode a tap would switch to, so the night branch uses the day
        // text and icon.
        themeTextView.setText(getString(night ? R.string.book_read_mode_day_manual_setting : R.string.book_read_mode_night_manual_setting));
        themeIcon.setImageResource(night ? R.mipmap.day_night : R.mipmap.night);
        catalogIcon.setImageResource(night ? R.mipmap.catalog_night : R.mipmap.catalog);
        downloadIcon.setImageResource(night ? R.mipmap.download_night : R.mipmap.download);
        settingIcon.setImageResource(night ? R.mipmap.setting_night : R.mipmap.setting);
        backHomeIcon.setImageResource(night ? R.mipmap.pop_back_night : R.mipmap.fanhui_03);

        topLayout.setBackgroundColor(ContextCompat.getColor(mContext, night ? R.color.gray_2 : R.color.white));
        titleView.setTextColor(ContextCompat.getColor(mContext, night ? R.color.chapter_content_night : R.color.gray_3));
        preButton.setTextColor(ContextCompat.getColor(mContext, night ? R.color.chapter_content_night : R.color.gray_3));
        nextButton.setTextColor(ContextCompat.getColor(mContext, night ? R.color.chapter_content_night : R.color.gray_3));
        themeTextView.setTextColor(ContextCompat.getColor(mContext, night ? R.color.chapter_content_night : R.color.gray_3));
        catalogView.setTextColor(ContextCompat.getColor(mContext, night ? R.color.chapter_content_night : R.color.gray_3));
        settingView.setTextColor(ContextCompat.getColor(mContext, night ? R.color.chapter_content_night : R.color.gray_3));
        downloadView.setTextColor(ContextCompat.getColor(mContext, night ? R.color.chapter_content_night : R.color.gray_3));
        bottomBar.setBackgroundColor(ContextCompat.getColor(mContext, night ? R.color.gray_2 : R.color.white));

        settingItemLayout.setBackgroundColor(ContextCompat.getColor(mContext, night ? R.color.gray_2 : R.color.white));
        preButton.setBackgroundColor(ContextCompat.getColor(mContext, night ? R.color.gray_2 : R.color.white));
        nextButton.setBackgroundColor(ContextCompat.getColor(mContext, night ? R.color.gray_2 : R.color.white));

        popContent.setBackgroundColor(ContextCompat.getColor(mContext, night ? R.color.gray_2 : R.color.white));
        sortView.setTextColor(ContextCompat.getColor(mContext, night ? R.color.chapter_content_night : R.color.gray_3));
        TextView popBookName = (TextView) popupView.findViewById(R.id.tv_pop_book_name);
        popBookName.setTextColor(ContextCompat.getColor(mContext, night ? R.color.chapter_content_night : R.color.gray_3));

        dismissButton.setBackgroundResource(night ? R.drawable.bg_pop_back_night_shape : R.drawable.bg_pop_back_shape);
        dismissButton.setImageResource(night ? R.mipmap.pop_back_night : R.mipmap.pop_back);

        firstDivider.setBackgroundColor(ContextCompat.getColor(mContext, !night ? R.color.gray_3 : R.color.chapter_content_night));
        dashGap.setBackgroundResource(night ? R.drawable.line_night_shape : R.drawable.line_shape);
        popLayout.setBackgroundColor(ContextCompat.getColor(mContext, night ? R.color.pop_shadow_night : R.color.pop_shadow_day));
    }

    /**
     * @param chapterId 章节id
     */
    private synchronized void loadChapter(final boolean refreshNovel, final int chapterId) {
        // Requests one chapter by server id. On success it updates the title, progress and clock,
        // records the chapter and hands off to handleChapterResponse; onStart shows the
        // network-error state. refreshNovel is only passed through to the purchase and response
        // handlers.
        netErrorView.setVisibility(View.GONE);
        LogUtils.error("ReadNovelActivity", "方法一直在这" + chapterId);
        Map<String, String> params = new HashMap<>();
        params.put("novelId", bookId);
        params.put("chapterId", chapterId + "");
        // Identity parameters: user id plus salted ByKey digest for logged-in users, else visitor
        // id, else the device IMEI.
        if (BaseApplication.user.getUserId() != 0) {
            params.put("userid", BaseApplication.user.getUserId() + "");
            params.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));
        } else if (BaseApplication.user.getVisitorid() != 0) {
            params.put("visitorid", BaseApplication.user.getVisitorid() + "");
        } else {
            params.put("Imei", DeviceUtils.getImei(this));
        }
        LogUtils.error("ReadNovelActivity", bookId + "...." + chapterId + "..." + BaseApplication.user.getUserId());
        NovelApi.getChapter(this, "https://readapi.reader.example/android/app/CurrentChapter", params, "Red", new ItemCallback<ChapterEntity>() {
            @Override
            public void onSuccess(final ChapterEntity data, JSONObject object) {
                netErrorView.setVisibility(View.GONE);
                // In scroll mode the response decides the current index; the paged widget reports
                // chapter changes through ReadStateListener.
                if (readWidget == null) {
                    titleView.setText(data.getTitle());
                    currentChapterIndex = data.getIndex();
                    scrollLayout.setVisibility(View.VISIBLE);
                }
                loadingAnimation.stop();
                loadingImage.setVisibility(View.GONE);
                scrollBookTitle.setText(data.getTitle());
                // Reading progress is the chapter position as a percentage of the list: chapter 3
                // of 200 shows 1.50%.
                float progress = data.getIndex() * 100.0f / chapterList.size();
                DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                readProgressView.setText(decimalFormat.format(progress) + "%");
                timeView.setText(new SimpleDateFormat("HH:mm").format(new Date()));
                TextView popBookName = (TextView) popupView.findViewById(R.id.tv_pop_book_name);
                popBookName.setText(data.getNovelname());

                bookName = data.getNovelname();
                currentChapter = data;
                currentChapterId = currentChapter.getId();
                promoText = "\r\n关注书海微信，挑选更多小说吧！";
                // Only paged mode appends the promo line to the chapter text; in scroll mode the
                // text is displayed unchanged.
                if (readWidget != null) {
                    data.setCount(data.getCount() == null ? promoText : data.getCount() + promoText);

                }
                handleChapterResponse(data, object, refreshNovel, chapterId);
            }

            // Failure only hides the error banner and the spinner; the views keep whatever they
            // showed before.
            @Override
            public void onFailure(JSONObject error) {
                LogUtils.error("ReadNovelActivity", "失败");
                netErrorView.setVisibility(View.GONE);
                stopLoading();
            }

            // Treated as a network failure: decides the error banner, clears the title, and in
            // scroll mode shows the chapter title from chapterList with empty content.
            @Override
            public void onStart() {
                LogUtils.error("ReadNovelActivity", "网络错误" + chapterList.get(currentChapterIndex - 1).title);
                stopLoading();
                updateNetError();
                titleView.setText("");
                if (readWidget == null) {
                    scrollLayout.setVisibility(View.VISIBLE);
                    contentView.setText("");
                    chapterAttentionView.setText("\r\n\r\n\r\n\r\n（本章完,继续上滑加载下一章）\r\n\r\n\r\n\r\n");
                    scrollBookTitle.setText(chapterList.get(currentChapterIndex - 1).title);
                    scrollTitleView.setText("\r\n" + chapterList.get(currentChapterIndex - 1).title + "\r\n");
                } else {
                    // In paged mode, a chapter with no cache is shown as an entity holding only
                    // the promo text, so the widget has something to render.
                    if (CacheManager.getInstance().getChapterFile(bookId, currentChapterIndex) == null) {
                        ChapterEntity chapterEntity = new ChapterEntity();
                        chapterEntity.setCount("\r\n关注书海微信，挑选更多小说吧！");
                        showChapter(chapterEntity, currentChapterIndex);
                    }
                }
            }
        }, bookId);
    }

    /**
     * Decides whether the retry banner shows. It shows when offline with no cache, always in
     * scroll mode, and when offline with a cached file whose length() is exactly 59; otherwise it
     * is hidden.
     */
    private void updateNetError() {
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())
                && CacheManager.getInstance().getChapterFile(bookId, currentChapterIndex) == null) {
            netErrorView.setVisibility(View.VISIBLE);
        } else if (readWidget == null) {
            netErrorView.setVisibility(View.VISIBLE);
        } else if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())
                && CacheManager.getInstance().getChapterFile(bookId, currentChapterIndex) != null
                && CacheManager.getInstance().getChapterFile(bookId, currentChapterIndex).length() == 59) {
            netErrorView.setVisibility(View.VISIBLE);
        } else {
            netErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a loaded chapter. A "vip" message either buys automatically or shows the buy dialog
     * and returns. Otherwise the chapter is shown, and storage permission is requested so that its
     * text can be written to disk and shown again.
     */
    private synchronized void handleChapterResponse(final ChapterEntity datas, JSONObject jsonObject, boolean refreshNovel, final int chapterId) {
        if (datas != null) {
            try {
                LogUtils.error("ReadNovelActivity", "进入主线程开始"+jsonObject.getString("message"));
                // A response with no "message" key throws JSONException here and continues down
                // the normal display path.
                if (jsonObject.getString("message").contains("vip")) {
                    LogUtils.error("ReadNovelActivity", "判断条件"+jsonObject.getString("message")+"章节内容   "+datas.getCount());
                    // With auto-buy on, the purchase replaces the dialog, and this return skips
                    // the display and file-writing steps.
                    if (autoBuy) {
                        Log.e("ReadNovelActivity", "自动购买");
                        buyChapter(refreshNovel,jsonObject,false);
                        return;
                    } else {
                        //自动购买关闭
                        LogUtils.error("ReadNovelActivity", "没有设置自动购买，弹出对话框");
                        // Without auto-buy, paged mode still renders what came back, while scroll
                        // mode shows only the title and end notice and saves the position at the
                        // top of that chapter.
                        if (readWidget != null) {
                            showChapter(datas, datas.getIndex());
                        } else {
                            scrollTitleView.setText("\r\n" + datas.getTitle() + "\r\n\r\n");
                            contentView.setText("");
                            chapterAttentionView.setText("\r\n\r\n（本章完,继续上滑加载下一章）\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
                            PreferenceHelper.getInstance().putBoolean(IS_SCROLL, true);
                            ReadSettings.getInstance().saveReadRecord(bookId, datas.getIndex(), 0, 0);
                        }
                    }
                    // chapterId is passed so the dialog can tell the requested chapter from a
                    // prefetched next one.
                    showBuyDialog(chapterId, datas.getTitle(), datas.getChapterprice(), datas.getUcoin(), jsonObject);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtils.error("ReadNovelActivity", "方法1"+datas.getTopid()+datas.getDownid());
            // Saved before display for every non-vip response.
            chapterPageMap.put(chapterId, new int[]{datas.getTopid(), datas.getDownid()});
            LogUtils.error("ReadNovelActivity", datas.getIndex() + "datas.getCount()......." + datas.getCount());
            if (datas != null) {
                if (readWidget != null) {
                    showChapter(datas, datas.getIndex());
                } else {
                    scrollTitleView.setText("\r\n" + datas.getTitle() + "\r\n");
                    contentView.setText(TextFormatUtils.formatContent(datas.getCount()) + "\r\n\r\n");
                    chapterAttentionView.setText("（本章完,继续上滑加载下一章）\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
                    PreferenceHelper.getInstance().putBoolean(IS_SCROLL, true);
                }
            } else {
                stopLoading();
            }
            showReadGuide();
        }

        // Asks for external storage permission each time a normal chapter is handled. On grant,
        // the text is written to bookId/chapterId.txt under the cache directory and displayed
        // again; showChapter's guard keeps the widget from moving twice.
        requestPermission(10086, Manifest.permission.WRITE_EXTERNAL_STORAGE, new cn.torteza.pchome.activity.base.BaseActivity.PermissionCallback() {
            @Override
            public void onPermissionGranted(String permission, int requestCode) {
                if (requestCode == 10086) {
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //已获得存储权限，写入章节文件
                        FileUtils.writeToFile(CachePaths.readDogBookDir + bookId + "/", chapterId + ".txt", datas.getCount());
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (readWidget != null) {
                            showChapter(datas, datas.getIndex());
                        } else {
                            scrollTitleView.setText("\r\n" + datas.getTitle() + "\r\n");
                            contentView.setText(TextFormatUtils.formatContent(datas.getCount()) + "\r\n\r\n");
                            chapterAttentionView.setText("（本章完,继续上滑加载下一章）\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
                            PreferenceHelper.getInstance().putBoolean(IS_SCROLL, true);
                        }
                        showReadGuide();
                    }
                }
            }

            @Override
            public void onPermissionDenied(String permission, int requestCode) {
                // Refusing storage permission sends the user to this app's system details page and
                // closes the reader.
                Toast.makeText(ReadNovelActivity.this, "请去应用详情页打开存储权限！", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Set when the user leaves to log in or recharge; onResume then reloads currentChapterId once
     * and clears it.
     */
    private boolean needReload;
    private JSONObject mBuyObj;

    /**
     * Buys one chapter with the logged-in user's credentials; ifcheck mirrors the current auto-buy
     * setting. On success the bought text replaces the displayed chapter; on failure it either
     * shows a toast or, for code 100, sends the user to recharge.
     */
    private void buyChapter(boolean refreshNovel, final JSONObject jsonObject, final boolean showToast) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", BaseApplication.user.getUserId() + "");
        params.put("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""));
        params.put("requestType", "0");
        params.put("isBuy", "1");
        params.put("ifcheck", autoBuy?"1":"0");
        params.put("bookId", bookId);
        try {
            // Chapter and type ids come from the "Red" object of the original chapter response; if
            // either is missing, the exception is logged and the request goes out without them.
            params.put("chapterid", jsonObject.getJSONObject("Red").getInt("topid")+"");
            params.put("typeId", jsonObject.getJSONObject("Red").getString("id"));
            LogUtils.error("ceshi", "typeId=" + jsonObject.getJSONObject("Red").getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NovelApi.getItemByKey(this, "https://readapi.reader.example/android/app/ReadList", params, "getnj", new ItemCallback<VipChapterEntity>() {
            @Override
            public void onSuccess(VipChapterEntity data, JSONObject object) {
                LogUtils.error("ReadNovelActivity", data.getTitle() + "购买成功继续阅读");
                // Paged mode rewrites currentChapter with the bought text plus the promo line and
                // resets the guard, so showChapter renders it again even if the chapter was
                // already shown.
                if (readWidget != null) {
                    currentChapter.setCount(data.getCount() + promoText);
                    currentChapter.setIsfree(data.isfree());
                    chapterLoaded = false;
                    showChapter(currentChapter, data.getIndex());
                } else {
                    scrollTitleView.setText("\r\n" + data.getTitle() + "\r\n");
                    contentView.setText(TextFormatUtils.formatContent(data.getCount()) + "\r\n\r\n");
                    chapterAttentionView.setText("（本章完,继续上滑加载下一章）\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
                    PreferenceHelper.getInstance().putBoolean(IS_SCROLL, true);
                    // Scroll mode saves a reading record computed from the current scroll offset
                    // and the combined height of the four text views.
                    int[] position = ReadPositionCalculator.calculatePosition(bookId, contentView.getText().toString() + chapterAttentionView.getText().toString(),
                            currentChapterIndex, verticalScrollView.getScrollY(), contentView.getHeight() + scrollTitleView.getHeight() + bottomHintView.getHeight() + chapterAttentionView.getHeight());
                    ReadSettings.getInstance().saveReadRecord(bookId, currentChapterIndex, position[0], position[1]);
                }
            }

            @Override
            public void onFailure(JSONObject error) {
                // showToast true only reports the failure; false treats code 100 as low balance,
                // remembers the purchase request for onResume and closes the reader after opening
                // recharge.
                if (showToast) {
                    Toast.makeText(ReadNovelActivity.this,"您没有充值，无法阅读当前章节！", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        //失败了弹出充值框
                        if (error.getInt("code") == 100) {
                            Toast.makeText(ReadNovelActivity.this, "阅币不足，请充值！", Toast.LENGTH_SHORT).show();
                            needReload = true;
                            mBuyObj = jsonObject;
                            //跳到充值界面
                            startActivity(new Intent(ReadNovelActivity.this, RechargeWapActivity.class));
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // This callback shows the purchase network-failure toast from onStart.
            @Override
            public void onStart() {
                Toast.makeText(ReadNovelActivity.this, "网络错误，购买失败，请重新购买", Toast.LENGTH_SHORT).show();
            }
        }, VipChapterEntity.class);

    }


    /**
     * Callback for book status changes. It records the status and refresh flag, and on
     * LOAD_SUCCESS marks the chapter loaded only when its cached file is longer than 59. When
     * neither refresh nor auto-buy applies and the last failure code was 59, it requests the
     * current chapter again.
     */
    public void onBookStatusChanged(boolean refreshNovel, BookStatus bookStatus) {
        this.bookStatus = bookStatus;
        if (chapterList != null){
            netErrorView.setVisibility(View.GONE);
            LogUtils.error("ReadNovelActivity", this.bookStatus +"二次请求的currentChapterId" + currentChapterIndex);
            this.chapterReloading = refreshNovel;
            if (bookStatus == BookStatus.LOAD_SUCCESS) {
                if (CacheManager.getInstance().getChapterFile(bookId, currentChapterIndex) != null && CacheManager.getInstance().getChapterFile(bookId, currentChapterIndex).length() > 59) {
                    chapterLoaded = true;
                } else {
                    chapterLoaded = false;
                }
            } else if (bookStatus == BookStatus.NEXT_CHAPTER_LOAD_FAILURE || bookStatus == BookStatus.PRE_CHAPTER_LOAD_FAILURE) {
                chapterLoaded = false;
            }

            if (!chapterReloading && !autoBuy) {
                if (chapterList != null) {
                    if (failureCode == 59) {
                        LogUtils.error("ReadNovelActivity", "失败缓存请求下一章" + chapterList.get(currentChapterIndex - 1).index);
                        loadChapter(false, chapterList.get(currentChapterIndex - 1).id);
                    }
                }
            }
        }
    }

    /**
     * Last code from onLoadChapterFailure; onBookStatusChanged and the failure handler compare it
     * with 59.
     */
    private long failureCode;
    private ChapterEntity recommendBook;
    private BookStatus bookStatus;
    private String bookName;
    /**
     * 1-based chapter position; starts at 1 and is kept within 1..chapterList.size() by the
     * navigation checks.
     */
    private int currentChapterIndex = 1;
    private boolean bookTagFlag;

    /**
     * Anonymous users are sent to login with the chapter JSON saved for a reload on return.
     * Logged-in users get a single lazily built, non-cancelable dialog whose texts and buy tag are
     * refreshed on every call.
     */
    public void showBuyDialog(final int chapterId, String chapterName, int price, int total, final JSONObject content) {

        if (BaseApplication.user.getUserId() == 0) {
            Toast.makeText(ReadNovelActivity.this,"即将读取付费章节，请登录！",Toast.LENGTH_SHORT).show();
            needReload = true;
            mBuyObj = content;
            //跳到登陆界面
            startActivity(new Intent(ReadNovelActivity.this, RegisterAndLoginActivity.class));
        } else {
            // Listeners are attached only on first creation; later calls reuse the same dialog and
            // only update its texts and tag.
            if (buyDialog == null) {
                buyDialog = new Dialog(this, R.style.transceiver_dialog);
                buyDialog.setContentView(R.layout.view_buy_chapter_layout);
                buyDialog.findViewById(R.id.buyRead).setOnClickListener(this);
                buyDialog.findViewById(R.id.cancelButton).setOnClickListener(this);
                ((CheckBox) buyDialog.findViewById(R.id.autoBuyChapter)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The checkbox changes both the in-memory flag and the saved preference
                        // that initDatas reads on the next launch.
                        autoBuy = isChecked;
                        SpUtils.putValue(ReadNovelActivity.this, "autoBuyChapter", isChecked);
                    }
                });
                buyDialog.setCancelable(false);
            }

            // The buy button carries this call's JSON, so onClick buys the chapter last offered,
            // not the one from the first time.
            buyDialog.findViewById(R.id.buyRead).setTag(content);
            ((TextView) buyDialog.findViewById(R.id.readHead)).setText(chapterId == currentChapterId ? "码字不易，请购买后阅读" : "请购买下一章获得流畅体验");
            ((TextView) buyDialog.findViewById(R.id.chapterName)).setText(chapterName);
            ((TextView) buyDialog.findViewById(R.id.price)).setText("价格：" + price + "阅币");
            ((TextView) buyDialog.findViewById(R.id.balance)).setText("余额：" + total + "阅币");
            // Showing a dialog on a finishing activity is skipped; the bars are hidden so they do
            // not sit over the dialog.
            if (!isFinishing()) {
                buyDialog.show();
                if (isVisible(bottomBar)) {
                    gone(bottomBar);
                    gone(topLayout);
                    gone(discussEnterIcon);
                }
            }
            showPayGuide();
        }
    }

    /**
     * One-time reading guide: the flag is saved even when the dialog is skipped because the
     * activity is finishing, so it is not offered again.
     */
    private void showReadGuide() {
        if (!SpUtils.getBoolean(mContext,"readBookActivity")) {
            final Dialog dialog = new Dialog(this,R.style.custom_dialog);
            ImageView imageView = new ImageView(this);
            dialog.setContentView(imageView);
            imageView.setImageResource(R.mipmap.yueduyindao_02);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            if (!((Activity)mContext).isFinishing()) {
                dialog.show();
            }
            SpUtils.putValue(this, "readBookActivity",true);
        }

    }

    /**
     * One-time purchase guide, only for logged-in users, placed near the bottom of the screen with
     * 20 dp and 65 dp offsets.
     */
    private void showPayGuide() {
        if (!SpUtils.getBoolean(this,"payBook") && BaseApplication.user.getUserId() != 0) {
            final Dialog dialog = new Dialog(this,R.style.custom_dialog);
            ImageView imageView = new ImageView(this);
            dialog.setContentView(imageView);
            imageView.setImageResource(R.mipmap.goumaiyindao_03);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.x = DimensionUtils.dipToPx(20.0f);
            lp.y = DimensionUtils.dipToPx(65.0f);

            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            if (!((Activity)mContext).isFinishing()) {
                dialog.show();
            }
            SpUtils.putValue(this, "payBook",true);
        }
    }

    /**
     * Back first hides the bars if they are showing; otherwise it closes the reader, passing
     * through MainActivity after a push launch. Menu shows the bars.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomBar.getVisibility() == View.VISIBLE) {
                hideBars();
                return true;
            }
            if (pushFlag) {
                startActivityByAnim(new Intent(LitePalApplication.getContext(), MainActivity.class), android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            } else {
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showBars();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // When volume keys turn pages, the down event is consumed so the system does not
            // change the volume; the page turn itself happens in onKeyUp.
            if (ReadSettings.getInstance().isVolumeKeyPaging()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Volume down goes to the next page and volume up to the previous one, but only in paged mode;
     * scroll mode shows a toast and lets the key reach the base handler.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (ReadSettings.getInstance().isVolumeKeyPaging()) {
                if (readWidget != null) {
                    readWidget.nextPage();
                    return true;
                }
                Toast.makeText(this, "滑动模式暂不支持音量键翻页", Toast.LENGTH_SHORT).show();
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (ReadSettings.getInstance().isVolumeKeyPaging()) {
                if (readWidget != null) {
                    readWidget.prePage();
                    return true;
                }
                Toast.makeText(this, "滑动模式暂不支持音量键翻页", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Clears the cached chapter list, asks other screens to refresh their collection state, and
     * unregisters EventBus, the brightness observer and the receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CacheManager.getInstance().getChapterList().clear();
        EventManager.refreshCollectionIcon();
        EventManager.refreshCollectionList();
        EventBus.getDefault().unregister(this);
        getContentResolver().unregisterContentObserver(brightnessObserver);
        // unregisterReceiver throws if the receiver is not registered, for example when
        // setupReadWidget never ran, so the exception is caught and shown as a toast.
        try {
            this.unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            Toast.makeText(this, "Receiver not registered", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Releasing at the bottom of a scroll chapter collapses both hints and, after 500 ms, loads
     * the next chapter; when the load starts, it scrolls to the top of the new text once it is
     * laid out and saves that position.
     */
    @Override
    public void onBottomRelease() {
        animateTopHint();
        animateBottomHint();
        topHintView.setText("下滑加载上一章");
        bottomHintView.setText("上滑加载下一章");
        // The 500 ms delay lets the hint collapse animation play before the content changes.
        LitePalApplication.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final boolean[] isScroll = {true};
                if (!goNextChapter()) {
                    // Adding a listener to a ViewTreeObserver whose isAlive() is false throws, so
                    // a fresh observer is fetched first.
                    if (layoutObserver == null || !layoutObserver.isAlive()) {
                        layoutObserver = verticalScrollView.getViewTreeObserver();
                    }
                    layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The holder array makes the listener act only once; it also removes
                            // itself, so later layouts do not reset the scroll.
                            if (isScroll[0]) {
                                isScroll[0] = false;
                                verticalScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                verticalScrollView.scrollTo(0, 0);
                                int[] position = ReadPositionCalculator.calculatePosition(bookId, contentView.getText().toString() + chapterAttentionView.getText().toString(),
                                        currentChapterIndex, 0, contentView.getHeight() + scrollTitleView.getHeight() + bottomHintView.getHeight() + chapterAttentionView.getHeight());
                                ReadSettings.getInstance().saveReadRecord(bookId, currentChapterIndex, position[0], position[1]);
                            }
                        }
                    });
                    // Advances the index before the response; in scroll mode loadChapter's success
                    // handler then replaces it with the chapter's own index.
                    currentChapterIndex += 1;
                }
            }
        }, 500);

    }

    /**
     * Same flow as onBottomRelease in the other direction: loads the previous chapter, scrolls to
     * the end of its text once laid out and saves a position at the full height.
     */
    @Override
    public void onTopRelease() {
        animateTopHint();
        animateBottomHint();
        topHintView.setText("下滑加载上一章");
        bottomHintView.setText("上滑加载下一章");
        LitePalApplication.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final boolean[] isScroll = {true};
                if (!goPreviousChapter()) {
                    if (layoutObserver == null || !layoutObserver.isAlive()) {
                        layoutObserver = verticalScrollView.getViewTreeObserver();
                    }
                    layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (isScroll[0]) {
                                isScroll[0] = false;
                                verticalScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // Scrolls past the content and end notice so reading resumes at
                                // the bottom of the previous chapter.
                                verticalScrollView.scrollTo(0, contentView.getHeight() + chapterAttentionView.getHeight());
                                int totalHeight = contentView.getHeight() + scrollTitleView.getHeight() + bottomHintView.getHeight() + chapterAttentionView.getHeight();
                                int[] position = ReadPositionCalculator.calculatePosition(bookId,
                                        scrollTitleView.getText().toString() + contentView.getText().toString() + chapterAttentionView.getText().toString(), currentChapterIndex, totalHeight, totalHeight);
                                ReadSettings.getInstance().saveReadRecord(bookId, currentChapterIndex, position[0], position[1]);
                            }
                        }
                    });
                    currentChapterIndex -= 1;
                }
            }
        }, 500);
    }

    /**
     * A tap in scroll mode shows or hides the bars, as the widget's center click does.
     */
    @Override
    public void onTap() {
        toggleBars();
    }

    /**
     * Saves the raw scroll offset as the scroll record and a text position computed from it as the
     * reading record, so both resume paths stay in step.
     */
    @Override
    public void onOverScroll(int y) {
        ReadSettings.getInstance().saveScrollRecord(bookId, currentChapterIndex, 0, y);
        int[] position = ReadPositionCalculator.calculatePosition(bookId, contentView.getText().toString() + chapterAttentionView.getText().toString(),
                currentChapterIndex, y, contentView.getHeight() + scrollTitleView.getHeight() + bottomHintView.getHeight() + chapterAttentionView.getHeight());
        ReadSettings.getInstance().saveReadRecord(bookId, currentChapterIndex, position[0], position[1]);
    }

    /**
     * Grows the hint on the pulled side with the pull, capped at 200 px, and switches its text at
     * 300 px. A pull of 250 sets the top hint to 200 px with the pull text; 320 shows the release
     * text; -350 gives a 200 px bottom hint saying release to load next.
     */
    @Override
    public void onPull(int pullHeight) {
        if (pullHeight > 0) {
            ViewGroup.LayoutParams params = topHintView.getLayoutParams();
            params.height = Math.abs(pullHeight) < 200 ? Math.abs(pullHeight) : 200;
            topHintView.setLayoutParams(params);
        } else if (pullHeight < 0) {
            ViewGroup.LayoutParams params = bottomHintView.getLayoutParams();
            params.height = Math.abs(pullHeight) < 200 ? Math.abs(pullHeight) : 200;
            bottomHintView.setLayoutParams(params);
        }

        if (pullHeight >= 300) {
            topHintView.setText("释放加载上一章");
        } else if (pullHeight > -300 && pullHeight < 0) {
            bottomHintView.setText("上滑加载下一章");
        } else if (pullHeight > 0 && pullHeight < 300) {
            topHintView.setText("下滑加载上一章");
        } else if (pullHeight <= -300) {
            bottomHintView.setText("释放加载下一章");
        }
    }

    /**
     * Collapses the hint on the side that was pulled, or both when the distance is 0. Within 300
     * px only that side's text is reset; otherwise both texts are reset.
     */
    @Override
    public void onRelease(int pullHeight) {
        if (pullHeight > 0) {
            animateTopHint();
        } else if (pullHeight < 0) {
            animateBottomHint();
        } else {
            animateTopHint();
            animateBottomHint();
        }
        if (pullHeight > -300 && pullHeight < 0) {
            bottomHintView.setText("上滑加载下一章");
        } else if (pullHeight > 0 && pullHeight < 300) {
            topHintView.setText("下滑加载上一章");
        } else {
            topHintView.setText("下滑加载上一章");
            bottomHintView.setText("上滑加载下一章");
        }
    }

    /**
     * Shrinks from the hint's measured height down to 0, undoing the height set by onPull.
     */
    private void animateTopHint() {
        animateHeight(topHintView, topHintView.getMeasuredHeight(), 0);
    }

    private void animateBottomHint() {
        animateHeight(bottomHintView, bottomHintView.getMeasuredHeight(), 0);
    }

    /**
     * Animates a view's layout height between two values with a ValueAnimator. Each frame writes
     * the rounded value into the layout params and requests a new layout.
     */
    private void animateHeight(final TextView textView, int before, int after) {
        ValueAnimator animator = ValueAnimator.ofFloat(before, after);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Adding 0.5 before the int cast rounds to the nearest pixel: 12.6 becomes 13
                // rather than 12.
                int h = (int) ((Float) animation.getAnimatedValue() + 0.5f);
                ViewGroup.LayoutParams params = textView.getLayoutParams();
                params.height = h;
                textView.setLayoutParams(params);
            }
        });
    }

    /**
     * The top bar's visibility decides the direction, so the bottom bar and discuss icon always
     * follow it.
     */
    private synchronized void toggleBars() {
        if (isVisible(topLayout)) {
            hideBars();
        } else {
            showBars();
        }
    }


    /**
     * Shared by both sliders. Only changes made by the user act, so setProgress calls from
     * initSettings, applyFontSize and brightnessObserver never feed back into the settings.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Font steps go through applyFontSize; brightness is applied to the window and saved
            // at once.
            if (seekBar.getId() == fontSizeBar.getId() && fromUser) {
                applyFontSize(progress);
            } else if (seekBar.getId() == brightnessBar.getId() && fromUser) {
                DisplayUtils.setBrightness(progress, ReadNovelActivity.this);
                ReadSettings.getInstance().setBrightness(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Created during construction, so its Handler uses that thread's looper to deliver onChange.
     * Under automatic brightness the slider is left alone.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!DisplayUtils.isAutoBrightness(ReadNovelActivity.this)) {
                brightnessBar.setProgress(DisplayUtils.getBrightness(ReadNovelActivity.this));
            }
        }
    };

    /**
     * Maps a slider step from 0 to 10 to 12 + 1.7 × step sp: step 5 gives 20.5 sp and step 10
     * gives 29 sp. Steps outside that range are ignored.
     */
    private void applyFontSize(int progress) {
        if (progress < 0 || progress > 10) {
            return;
        }
        fontSizeBar.setProgress(progress);
        if (readWidget != null) {
            // The widget takes pixels; scroll mode sets the views in sp and saves the pixel size
            // that initSettings converts back.
            readWidget.setFontSize(DisplayUtils.dipToPx(12 + 1.7f * progress));
        } else {
            contentView.setTextSize(12 + 1.7f * progress);
            chapterAttentionView.setTextSize(12 + 1.7f * progress);
            bottomHintView.setTextSize(12 + 1.7f * progress);
            ReadSettings.getInstance().setFontSize(DisplayUtils.dipToPx(12 + 1.7f * progress));
            contentView.postInvalidate();
            chapterAttentionView.postInvalidate();
        }
    }

    /**
     * Runs on the main thread through EventBus. A null message hides the progress text, and
     * anything else replaces it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDownProgress(DownloadProgress downloadProgress) {
        if (downloadProgress.message != null) {
            visible(downloadProgressView);
            downloadProgressView.setText(downloadProgress.message);
        } else {
            gone(downloadProgressView);
        }
    }

    /**
     * Null messages are ignored. A completed download leaves its final message visible for 2.5 s
     * before hiding it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadMessage(DownloadMessage message) {
        if (message.message != null) {
            visible(downloadProgressView);
            downloadProgressView.setText(message.message);
            if (message.isComplete) {
                downloadProgressView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gone(downloadProgressView);
                    }
                }, 2500);
            }
        }
    }

    /**
     * Reloads the current chapter once after returning from login or recharge, but only when the
     * chapter list has loaded, since loadChapter's error path reads it.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (chapterList!=null){
            if (needReload) {
                chapterLoaded = false;
                loadChapter(false, currentChapterId);
                needReload = false;
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Receives events from the paged widget: chapter and page changes, load failures, center taps,
     * page flips and the promo link. It keeps currentChapterIndex in step and prefetches
     * neighbouring free chapters.
     */
    private class ReadStateListener implements OnReadStateChangeListener {
        @Override
        public void onChapterChanged(int chapter) {
            // The widget's 1-based chapter becomes the activity's current index, which the catalog
            // and retry paths use.
            currentChapterIndex = chapter;
            LogUtils.error("ReadNovelActivity",autoBuy+"chapter"+chapter+"上滑或者下滑加载章节:"+ currentChapterId);
            // Prefetching needs the current chapter and its neighbours to be free. At chapter 1 it
            // checks elements 0 and 1; at the last chapter N it checks N-2 and N-1; in between it
            // checks all three.
            if (chapterList != null && chapterList.size() > 1) {
                boolean neighboursFree = false;
                if (chapter == 1) {
                    neighboursFree = chapterList.get(chapter - 1).isfree && chapterList.get(chapter).isfree;
                } else if (chapter == chapterList.size()) {
                    neighboursFree = chapterList.get(chapter - 2).isfree && chapterList.get(chapter - 1).isfree;
                } else {
                    neighboursFree = chapterList.get(chapter - 2).isfree && chapterList.get(chapter - 1).isfree && chapterList.get(chapter).isfree;
                }
                //相邻章节都免费并且章节序号有效时预加载前后章节
                if (neighboursFree && chapter > 0 && chapter <= chapterList.size()) {
                    if (failureCode == 59) {
                    }
                    // Cache entries use 1-based chapter numbers, so chapter - 1 is the previous
                    // chapter, and its list element is chapter - 2. The response is cached through
                    // showChapter but does not move the widget while chapterLoaded is true.
                    if ((chapter - 2) >= 0 && CacheManager.getInstance().getChapterFile(bookId, chapter - 1) == null) {
                        //上一章未缓存
                        loadChapter(false, chapterList.get(chapter - 2).id);
                    }

                    // The last chapter has no next chapter to prefetch; otherwise element chapter,
                    // which is chapter + 1, is fetched when not cached.
                    if (chapter != chapterList.size()) {
                        if (CacheManager.getInstance().getChapterFile(bookId, chapter + 1) == null) {
                            loadChapter(false, chapterList.get(chapter).id);
                        }
                    }
                }
            }
        }

        @Override
        public void onPageChanged(int chapter, int page) {
            LogUtils.error("onPageChanged", chapter + "-" + page);
        }

        /**
         * Records the failed chapter and code and resets the render guard. Code 59 reloads the
         * chapter when no book status exists yet and the chapter is free, or when auto-buy is on;
         * any chapter still missing from the cache is requested as well.
         */
        @Override
        public void onLoadChapterFailure(int chapter, long code) {
            chapterLoaded = false;
            // A chapter of 0 or below is treated as 1, so the chapterList lookups below stay at
            // index 0 or higher.
            currentChapterIndex = chapter <= 0 ? 1 : chapter;
            failureCode = code;
            LogUtils.error("ReadNovelActivity", "onLoadChapterFailure:" + currentChapterIndex +"加载失败" + chapterList.size());
            if (code == 59 && bookStatus == null && chapterList.get(currentChapterIndex - 1).isfree) {
                loadChapter(false, chapterList.get(currentChapterIndex - 1).id);
                bookStatus = BookStatus.LOAD_SUCCESS;
            } else if (code == 59 && autoBuy) {
                loadChapter(false, chapterList.get(currentChapterIndex - 1).id);
            }

            if (chapterList != null && chapterList.size() != 0) {
                if (CacheManager.getInstance().getChapterFile(bookId, currentChapterIndex) == null) {
                    loadChapter(false, chapterList.get(currentChapterIndex - 1).id);
                }
            }
        }

        @Override
        public void onCenterClick() {
            toggleBars();
        }

        /**
         * Copies a fixed search text to the clipboard, then launches a fixed external app's
         * launcher activity in a new task; if that app is not installed, a toast explains instead.
         */
        @Override
        public void on2WXFocus() {
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", "书海小站");
            cmb.setPrimaryClip(clipData);
            Toast.makeText(ReadNovelActivity.this, "已复制“书海小站”,即将前往微信搜索", Toast.LENGTH_LONG).show();
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                String packageName = "com.tencent.mm";// 启动微信的包名
                String className = "com.tencent.mm.ui.LauncherUI";
                ComponentName component = new ComponentName(packageName, className);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(component);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(ReadNovelActivity.this, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Hides the bars whenever the widget turns a page.
         */
        @Override
        public void onFlip() {
            hideBars();
        }
    }

    //电量与时间广播
    class BatteryTimeReceiver extends BroadcastReceiver {
        /**
         * Battery and clock updates go to the widget in paged mode and to the scroll view's
         * battery bar and clock otherwise. A missing level extra reads as 0, and the time-tick
         * broadcast arrives once a minute.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (readWidget != null) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    readWidget.setBattery(level);
                } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                    readWidget.setTime(timeFormat.format(new Date()));
                }
            } else {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    batteryBar.setProgress(level);
                } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                    timeView.setText(new SimpleDateFormat("HH:mm").format(new Date()));
                }
            }
        }
    }


}
