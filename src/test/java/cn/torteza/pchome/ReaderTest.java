/*
 * Exercises ReadNovelActivity on a small 320x300dp screen against the test server, whose port
 * comes from AppTest. It covers opening books, turning pages in each flip style, scroll mode,
 * menus and back, the catalogue, night mode, settings, volume keys, paid chapters, the saved
 * position and offline reading. freshReader grants storage, sets two SpUtils flags and deletes the
 * book cache before each test, so chapters are fetched again; dayMode resets the global night mode
 * that one test changes. State is checked from several sides: TextViews and popups, the texts the
 * read view draws (captured by an overriding Canvas), ReadSettings records, chapter files in
 * CacheManager, and coin balances asked of the server directly.
 */
package cn.torteza.pchome;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.torteza.pchome.activity.BookDetailsActivity;
import cn.torteza.pchome.activity.CommentActivity;
import cn.torteza.pchome.activity.DownloadListActivity;
import cn.torteza.pchome.activity.MainActivity;
import cn.torteza.pchome.activity.ReadNovelActivity;
import cn.torteza.pchome.activity.RechargeWapActivity;
import cn.torteza.pchome.activity.RegisterAndLoginActivity;
import cn.torteza.pchome.activity.UmengMessageActivity;
import cn.torteza.pchome.activity.readview.BaseReadView;
import cn.torteza.pchome.activity.readview.OverlappedWidget;
import cn.torteza.pchome.activity.readview.PageWidget;
import cn.torteza.pchome.activity.readview.SmoothWidget;
import cn.torteza.pchome.activity.readview.manager.CacheManager;
import cn.torteza.pchome.io.CachePaths;
import cn.torteza.pchome.io.util.FileUtils;
import cn.torteza.pchome.io.util.PreferenceHelper;
import cn.torteza.pchome.reader.manager.ReadSettings;
import cn.torteza.pchome.reader.utils.DisplayUtils;
import cn.torteza.pchome.utils.SpUtils;
import cn.torteza.pchome.widget.HorizontalListView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the reader (ReadNovelActivity and its page-turning read view) against the stand-in server. */
@Config(qualifiers = "w320dp-h300dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keeps the NetworkInfo that offline(true) removed, so offline(false) can restore it; it stays
     * null until offline(true) has run.
     */
    private NetworkInfo network;

    @Before
    public void freshReader() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SpUtils.putValue(app, "readBookActivity", true);
        SpUtils.putValue(app, "payBook", true);
        // With the book directory gone, cached() sees only chapters that the current test fetched.
        FileUtils.deleteDirectory(CachePaths.bookDir);
    }

    @After
    public void dayMode() {
        // The default night mode is static in AppCompatDelegate and outlives each activity, so
        // without this reset the night test would recolour the tests after it.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    // ---------- helpers ----------

    private static BaseReadView widget(Activity a) {
        FrameLayout f = (FrameLayout) a.findViewById(R.id.flReadWidget);
        // The read view is the only child of flReadWidget; before one is added this returns null,
        // which showing checks before reading isPrepared.
        return f.getChildCount() == 0 ? null : (BaseReadView) f.getChildAt(0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int[] record(String bookId) {
        // Element 0 is the chapter number, as the tests compare it with the chapter whose title
        // shows; the whole array is compared to check that a step moved or kept the position.
        return ReadSettings.getInstance().getReadRecord(bookId);
    }

    private Intent book(int bookId, int chapterId) {
        return new Intent(app, ReadNovelActivity.class).putExtra("bookId", bookId).putExtra("chapterId", chapterId);
    }

    /** Opens the reader and waits until the read view shows a chapter titled so. */
    private static ReadNovelActivity read(Intent intent, final String title) throws Exception {
        final ReadNovelActivity a = start(ReadNovelActivity.class, intent);
        showing(a, title);
        return a;
    }

    private static void showing(final Activity a, final String title) throws Exception {
        // The wait needs three things together: a read view exists, it reports isPrepared, and the
        // title bar names the expected chapter.
        waitFor(title, () -> widget(a) != null && widget(a).isPrepared && title.equals(text(a, R.id.titleView)));
    }

    /** Lets animations and delayed steps run. */
    private static void settle() {
        // idleFor advances the main looper's clock by one second and runs the posted and delayed
        // work that falls due in that time, such as page-turn animations.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now and the meta state is 0; each event goes straight
        // to the view, so only positions distinguish gestures.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void tap(View v, float x) {
        // A down and up at one point make a tap, and its x picks the action: in these tests the
        // right edge turns forward, the left edge turns back, and the middle toggles the bars.
        touch(v, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, x, v.getHeight() / 2f);
        settle();
    }

    private static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        settle();
    }

    /** The texts the read view draws. */
    private static List<String> drawn(View w) {
        final List<String> texts = new ArrayList<>();
        // The Canvas subclass records the string passed to both drawText overloads instead of
        // drawing it; text drawn through other Canvas methods, or drawn from page bitmaps, is not
        // captured.
        w.draw(new Canvas(Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.substring(start, end));
            }
        });
        return texts;
    }

    private static boolean shows(Activity a, String text) {
        // Joining the list with toString lets a fragment of any drawn line match.
        return drawn(widget(a)).toString().contains(text);
    }

    private static long cached(String bookId, int chapter) {
        File file = CacheManager.getInstance().getChapterFile(bookId, chapter);
        // No file counts as 0. The tests treat 59 bytes as the size of a chapter file whose text
        // has not been delivered (an unbought paid chapter), so "> 59" means the text has been
        // cached.
        return file == null ? 0 : file.length();
    }

    private JSONObject get(String call) throws Exception {
        // This reads the server's state directly, bypassing the app, for example a user's coin
        // balance.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/android/app/" + call).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    private int coins(int userId) throws Exception {
        return get("Mine?userid=" + userId).getInt("coin");
    }

    private static TextView dialogText(int id) {
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static boolean dialogShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private static View popup() {
        // The most recent PopupWindow in the application; the reader's catalogue popup is found
        // this way.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Takes the device off the network (no connection, server unreachable) or back on. */
    private void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (off) {
            network = cm.getActiveNetworkInfo();
        }
        // With no active network the app's connectivity checks fail; port 1 keeps requests from
        // reaching the test server. offline(false) only restores what an earlier offline(true)
        // saved.
        shadowOf(cm).setActiveNetworkInfo(off ? null : network);
        System.setProperty("pchome.server", "http://127.0.0.1:" + (off ? 1 : server.port()));
    }

    // ---------- 1. open a book ----------

    @Test
    public void bookDetailsOpensTheCatalogueThenTheFirstChapter() throws Exception {
        final BookDetailsActivity details = start(BookDetailsActivity.class, new Intent().putExtra("bookId", 1));
        // The details screen loads asynchronously; the book name appearing shows its data has
        // arrived, so beginReading has something to open.
        waitFor("the details", () -> "星河归途".equals(text(details, R.id.bookName)));
        details.findViewById(R.id.beginReading).performClick();
        // The reader is started anew from the Intent that beginReading started, which carries the
        // details screen's extras.
        ReadNovelActivity a = read(waitForStarted(details), "第一章 星门熄灭");
        assertTrue(shows(a, "警报声在舰桥里回荡"));
        assertEquals(1, record("1")[0]);
        a.findViewById(R.id.lin_CatalogList).performClick();
        // The catalogue popup's header shows the book name, the chapter count and the current sort
        // order label.
        assertEquals(Arrays.asList("星河归途", "共5章", "正序"), visibleTexts(popup()));
    }

    @Test
    public void aShelfBookWithoutChapterOpensItsFirstChapter() throws Exception {
        // A chapterId of 0 makes the reader fall back to the book's first chapter.
        read(book(3, 0), "第一章 断剑");
    }

    @Test
    public void anUnknownBookSaysTheCatalogueFailedAndCloses() throws Exception {
        // Book 99 is absent from the server data, so the catalogue request fails and the reader
        // shows a toast and finishes itself.
        final ReadNovelActivity a = start(ReadNovelActivity.class, book(99, 1));
        waitFor("the reader to close", a::isFinishing);
        assertEquals("请求章节失败请重新再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusingStorageOpensTheAppSettingsAndClosesTheReader() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final ReadNovelActivity a = read(book(3, 3001), "第一章 断剑");
        waitFor("the storage request", () -> shadowOf(a).getLastRequestedPermission() != null);
        // Robolectric does not answer permission requests, so the test feeds a denial back with
        // the request code the reader used.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请去应用详情页打开存储权限！", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(a.isFinishing());
    }

    // ---------- 2. page mode ----------

    @Test
    public void tapsTurnPagesIntoTheNextChapterInEveryFlipStyle() throws Exception {
        final ReadNovelActivity a = read(book(1, 1001), "第一章 星门熄灭");
        BaseReadView w = widget(a);
        // OverlappedWidget is the read view that freshReader's clean state produces.
        assertTrue(w instanceof OverlappedWidget);
        // At this screen size chapter 1 of book 1 fills two pages, shown in the footer as 1/2.
        assertTrue(drawn(w).contains("1/2"));
        tap(w, w.getWidth() - 5);
        assertTrue(drawn(w).contains("2/2"));
        tap(w, 5);
        assertTrue(drawn(w).contains("1/2"));
        // From page 1, the first tap moves to page 2 and the second goes past the last page into
        // chapter 2.
        tap(w, w.getWidth() - 5);
        tap(w, w.getWidth() - 5);
        showing(a, "第二章 陌生的恒星");
        assertArrayEquals(new int[]{2, 0, 135}, record("1"));
        // Once chapter 2 shows, chapter 3 is fetched ahead in the background.
        waitFor("chapter 3 fetched ahead", () -> cached("1", 3) > 59);

        // The style buttons and widget classes pair by index. Each switch replaces the read view
        // and must leave the reading record as it was.
        int[] styles = {R.id.tv_smoth, R.id.tv_emulate, R.id.tv_override};
        Class<?>[] widgets = {SmoothWidget.class, PageWidget.class, OverlappedWidget.class};
        for (int i = 0; i < styles.length; i++) {
            String before = Arrays.toString(record("1"));
            a.findViewById(styles[i]).performClick();
            waitFor("the new read view", () -> widget(a).isPrepared);
            w = widget(a);
            assertEquals(widgets[i], w.getClass());
            assertEquals(before, Arrays.toString(record("1")));
            // a drag to the left: mid-way the frame is drawn from the two page images, then the page turns
            touch(w, MotionEvent.ACTION_DOWN, w.getWidth() - 5, 100);
            for (int x = w.getWidth() - 5; x > w.getWidth() / 2; x -= 20) {
                touch(w, MotionEvent.ACTION_MOVE, x, 100);
            }
            assertTrue(drawn(w).isEmpty());
            touch(w, MotionEvent.ACTION_UP, w.getWidth() / 2, 100);
            settle();
            assertFalse(before.equals(Arrays.toString(record("1"))));
            assertTrue(drawn(w).size() > 3);
        }
        // Three drag turns starting from chapter 2 leave the reader in chapter 3.
        assertArrayEquals(new int[]{3, 143, 162}, record("1"));
        assertEquals("第三章 第一道信号", text(a, R.id.titleView));
    }

    // ---------- 3. scroll mode ----------

    private static void pull(View v, int from, int to) {
        // x = 160 is mid-width on this 320dp screen at the default density.
        touch(v, MotionEvent.ACTION_DOWN, 160, from);
        // y moves 10 px per step toward to, so the loop ends only when to - from is a multiple of
        // 10; every call here meets that (-500, 490, 100).
        for (int y = from; y != to; y += Integer.signum(to - from) * 10) {
            touch(v, MotionEvent.ACTION_MOVE, 160, y);
        }
        touch(v, MotionEvent.ACTION_UP, 160, to);
        settle();
    }

    @Test
    public void scrollModePullsLoadTheNeighbourChaptersAndThePositionIsKept() throws Exception {
        // flipStyle 3 is saved before the activity is built, so the reader opens in scroll mode
        // with tv_scrollTitle in use.
        PreferenceHelper.getInstance().putInt("flipStyle", 3);
        // A controller is used so the first reader can be fully destroyed before the second opens.
        ActivityController<ReadNovelActivity> c = Robolectric.buildActivity(ReadNovelActivity.class, book(3, 3002)).setup();
        final ReadNovelActivity a = c.get();
        waitFor("chapter 2", () -> text(a, R.id.tv_scrollTitle).contains("第二章 青光夜现"));
        ScrollView sv = (ScrollView) a.findViewById(R.id.ss_vertical);
        // Scrolling to the bottom and then dragging upward pulls past the end of chapter 2, which
        // loads chapter 3.
        sv.scrollTo(0, sv.getChildAt(0).getHeight());
        pull(sv, 250, -250);
        waitFor("chapter 3", () -> text(a, R.id.tv_scrollTitle).contains("第三章 入宗"));
        settle();
        // The newly loaded chapter is shown from its top.
        assertEquals(0, sv.getScrollY());
        assertEquals(3, record("3")[0]);
        // A downward pull at the top loads the previous chapter.
        pull(sv, 10, 500);
        waitFor("chapter 2 again", () -> text(a, R.id.tv_scrollTitle).contains("第二章 青光夜现"));
        settle();
        // A short drag leaves a nonzero scroll offset, which the scroll record keeps as its third
        // element next to chapter 2.
        pull(sv, 100, 200);
        int y = sv.getScrollY();
        assertTrue(y > 0);
        assertArrayEquals(new int[]{2, 0, y}, ReadSettings.getInstance().getScrollRecord("3"));
        c.pause().stop().destroy();

        final ReadNovelActivity b = start(ReadNovelActivity.class, book(3, 3002));
        final ScrollView sv2 = (ScrollView) b.findViewById(R.id.ss_vertical);
        // The reopened reader must restore both the chapter and the exact offset y.
        waitFor("the kept position", () -> text(b, R.id.tv_scrollTitle).contains("第二章") && sv2.getScrollY() == y);
        sv2.scrollTo(0, 0);
        pull(sv2, 10, 500); // the reopened reader still pulls in its neighbour chapter
        waitFor("chapter 1 after reopening", () -> text(b, R.id.tv_scrollTitle).contains("第一章 断剑"));
    }

    // ---------- 4. menus and back ----------

    @Test
    public void pushMessageOpensTheChapterAndBackHidesTheBarsThenGoesToMain() throws Exception {
        Intent push = new Intent(app, UmengMessageActivity.class).putExtra("body",
                "{\"remark\":\"ReadNovelActivity\",\"nid\":3,\"cid\":3002,\"title\":\"剑起云州\"}");
        // The message arrives in the body extra; remark names the reader, and nid and cid give
        // book 3, chapter 3002.
        Activity umeng = start(UmengMessageActivity.class, push);
        ReadNovelActivity a = read(waitForStarted(umeng), "第二章 青光夜现");
        View top = a.findViewById(R.id.re_Top), bottom = a.findViewById(R.id.lin_Bottom);
        BaseReadView w = widget(a);
        // Bars start hidden, a middle tap shows both, and a second middle tap hides them. The menu
        // key shows the top bar again; the first back only hides the bars, and the second closes
        // the reader and starts MainActivity.
        assertEquals(View.GONE, top.getVisibility());
        tap(w, w.getWidth() / 2);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        tap(w, w.getWidth() / 2);
        assertEquals(View.GONE, bottom.getVisibility());
        key(a, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, top.getVisibility());
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, top.getVisibility());
        assertFalse(a.isFinishing());
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------- 5. chapter buttons ----------

    @Test
    public void chapterButtonsLoadTheNextAndPreviousChapter() throws Exception {
        ReadNovelActivity a = read(book(3, 3001), "第一章 断剑");
        a.findViewById(R.id.bt_next).performClick();
        showing(a, "第二章 青光夜现");
        a.findViewById(R.id.bt_next).performClick();
        showing(a, "第三章 入宗");
        a.findViewById(R.id.bt_pre).performClick();
        showing(a, "第二章 青光夜现");
        // Next, next, then previous ends on chapter 2, and the record follows.
        assertEquals(2, record("3")[0]);
    }

    // ---------- 6. catalogue ----------

    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        // getView with a null convertView builds a fresh row for each position, so the rows can't
        // share recycled views.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.chapter_text);
            // Only the first three characters of each title are kept. " vip" marks a visible
            // price, and " *" marks the title drawn in colorPrimaryDark, which here is the open
            // chapter 2.
            b.append(title.getText().subSequence(0, 3))
                    .append(row.findViewById(R.id.price).getVisibility() == View.VISIBLE ? " vip" : "")
                    .append(title.getCurrentTextColor() == ContextCompat.getColor(row.getContext(), R.color.colorPrimaryDark) ? " *" : "")
                    .append(';');
        }
        return b.toString();
    }

    @Test
    public void catalogueListsChaptersWithVipMarksSortsAndOpensATappedChapter() throws Exception {
        ReadNovelActivity a = read(book(1, 1002), "第二章 陌生的恒星");
        a.findViewById(R.id.lin_CatalogList).performClick();
        ListView list = (ListView) popup().findViewById(R.id.lv_chapterList);
        assertEquals("第一章;第二章 *;第三章;第四章 vip;第五章 vip;", rows(list));
        popup().findViewById(R.id.tv_pop_sort).performClick();
        assertEquals("反序", ((TextView) popup().findViewById(R.id.tv_pop_sort)).getText().toString());
        assertEquals("第五章 vip;第四章 vip;第三章;第二章 *;第一章;", rows(list));
        // Position 2 is the middle of five rows, so it is chapter 3 in either order; here the list
        // is reversed.
        list.performItemClick(null, 2, 0);
        showing(a, "第三章 第一道信号");
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    // ---------- 7. day and night ----------

    private static int background(Activity a, int id) {
        // The cast requires the view's background to be a ColorDrawable.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void nightToggleRecoloursTheReaderAndIsKept() throws Exception {
        ReadNovelActivity a = read(book(3, 3001), "第一章 断剑");
        a.findViewById(R.id.lin_Theme).performClick();
        // The toggle changes the app-wide default night mode, so the next book also opens in night
        // colours.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(ContextCompat.getColor(a, R.color.gray_2), background(a, R.id.re_Top));
        assertEquals(ContextCompat.getColor(a, R.color.read_theme_night), background(a, R.id.rlBookReadRoot));
        assertEquals("日间", text(a, R.id.tv_Theme));

        ReadNovelActivity b = read(book(4, 4001), "第一章 西市的灯");
        assertEquals(ContextCompat.getColor(a, R.color.read_theme_night), background(b, R.id.rlBookReadRoot));
        b.findViewById(R.id.lin_Theme).performClick();
        assertEquals("夜间", text(b, R.id.tv_Theme));
        // Toggling back in the second reader restores the day colours and the night label on the
        // button.
        assertEquals(ContextCompat.getColor(a, R.color.white), background(b, R.id.re_Top));
    }

    // ---------- 8. settings ----------

    private static void step(SeekBar bar, int code) {
        // The key goes straight to the SeekBar's onKeyDown; each DPAD_RIGHT raises progress by the
        // bar's key step and each DPAD_LEFT lowers it.
        bar.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void settingsTakeEffectAtOnceAndAreKeptForTheNextBook() throws Exception {
        final ReadNovelActivity a = read(book(3, 3001), "第一章 断剑");
        a.findViewById(R.id.lin_Setting).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_SettingItem).getVisibility());
        SeekBar font = (SeekBar) a.findViewById(R.id.sbFontSize), light = (SeekBar) a.findViewById(R.id.sbBgSize);
        // Font progress starts at 2, and four right steps take it to 6, as the next book checks.
        assertEquals(2, font.getProgress());
        assertTrue(drawn(widget(a)).contains("1/1"));
        for (int i = 0; i < 4; i++) {
            step(font, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        step(light, KeyEvent.KEYCODE_DPAD_LEFT);
        // The larger font spreads the same chapter over two pages instead of one.
        assertTrue(drawn(widget(a)).contains("1/2"));
        // Brightness follows the light bar's progress over 100: progress 45 gives 0.45.
        assertEquals(0.45f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        HorizontalListView themes = (HorizontalListView) a.findViewById(R.id.hlv_BgChoose);
        // The row is built by getView rather than taken from the visible list, and clicking its
        // iv_Bg must still apply theme 2.
        themes.getAdapter().getView(2, null, themes).findViewById(R.id.iv_Bg).performClick();
        assertEquals(ContextCompat.getColor(a, R.color.read_theme_2), background(a, R.id.rlBookReadRoot));
        a.findViewById(R.id.tv_emulate).performClick();
        waitFor("the emulated page", () -> widget(a) instanceof PageWidget && widget(a).isPrepared);

        // A different book opens with the flip style, font, brightness and background chosen in
        // the first one.
        ReadNovelActivity b = read(book(4, 4001), "第一章 西市的灯");
        assertTrue(widget(b) instanceof PageWidget);
        assertEquals(6, ((SeekBar) b.findViewById(R.id.sbFontSize)).getProgress());
        assertEquals(45, ((SeekBar) b.findViewById(R.id.sbBgSize)).getProgress());
        assertEquals(0.45f, b.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(ContextCompat.getColor(a, R.color.read_theme_2), background(b, R.id.rlBookReadRoot));
    }

    @Test
    @Config(qualifiers = "+xhdpi")
    public void scrollModeTextFollowsTheFontSetting() throws Exception {
        PreferenceHelper.getInstance().putInt("flipStyle", 3);
        final ReadNovelActivity a = start(ReadNovelActivity.class, book(3, 3001));
        waitFor("chapter 1", () -> text(a, R.id.tv_scrollTitle).contains("第一章 断剑"));
        TextView content = (TextView) a.findViewById(R.id.tv_content);
        assertEquals(ReadSettings.getInstance().getFontSize(), content.getTextSize(), 1);
        a.findViewById(R.id.lin_Setting).performClick();
        step((SeekBar) a.findViewById(R.id.sbFontSize), KeyEvent.KEYCODE_DPAD_RIGHT);
        // One step raises progress from 2 to 3, so the size is 12 + 1.7 × 3 = 17.1dp, about 34.2px
        // at xhdpi; the check allows 1px either way.
        assertEquals(DisplayUtils.dipToPx(12 + 1.7f * 3), content.getTextSize(), 1); // as the page modes draw it
        assertEquals(DisplayUtils.dipToPx(12 + 1.7f * 3), ReadSettings.getInstance().getFontSize()); // kept for the next book
    }

    // ---------- 9. volume keys ----------

    @Test
    public void volumeKeysTurnPagesButNotInScrollMode() throws Exception {
        ReadNovelActivity a = read(book(1, 1001), "第一章 星门熄灭");
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        // The volume-down key turns forward within chapter 1 and changes the last two record
        // fields; volume up turns back.
        assertArrayEquals(new int[]{1, 144, 197}, record("1"));
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertArrayEquals(new int[]{1, 0, 144}, record("1"));
        a.findViewById(R.id.tv_scroll).performClick();
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        // After the switch to scroll mode, the volume key does not turn pages; the reader answers
        // with a toast instead.
        assertEquals("滑动模式暂不支持音量键翻页", ShadowToast.getTextOfLatestToast());
    }

    // ---------- 10. paid chapters ----------

    @Test
    public void buyingAPaidChapterTakesTheCoinsAndShowsItsText() throws Exception {
        // User 501 has 30 coins and the chapter costs 20, so a purchase must leave 30 - 20 = 10 on
        // the server.
        BaseApplication.user.setUserId(501);
        final ReadNovelActivity a = start(ReadNovelActivity.class, book(1, 1004));
        waitFor("the buy dialog", ReaderTest::dialogShowing);
        assertEquals("第四章 废弃的前哨站", dialogText(R.id.chapterName).getText().toString());
        assertEquals("价格：20阅币", dialogText(R.id.price).getText().toString());
        assertEquals("余额：30阅币", dialogText(R.id.balance).getText().toString());
        // Before the purchase, only the 59-byte file exists for chapter 4.
        assertEquals(59, cached("1", 4));
        ShadowDialog.getLatestDialog().findViewById(R.id.buyRead).performClick();
        waitFor("the bought text", () -> shows(a, "前哨站漂浮在小行星带"));
        assertEquals(10, coins(501));
        assertEquals(4, record("1")[0]);
    }

    @Test
    public void autoBuyBuysTheNextPaidChapterWithoutTheDialog() throws Exception {
        // User 503 ticks auto-buy in the first dialog. The balance is 15 after chapter 3 is bought
        // and 0 after chapter 4, which is bought with no dialog.
        BaseApplication.user.setUserId(503);
        final ReadNovelActivity a = start(ReadNovelActivity.class, book(2, 2003));
        waitFor("the buy dialog", ReaderTest::dialogShowing);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.autoBuyChapter)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.buyRead).performClick();
        waitFor("chapter 3", () -> cached("2", 3) > 59);
        assertEquals(15, coins(503));
        a.findViewById(R.id.bt_next).performClick();
        waitFor("chapter 4", () -> shows(a, "小满是在一个下雨的晚上"));
        assertFalse(dialogShowing());
        assertEquals(0, coins(503));
    }

    @Test
    public void tooFewCoinsLeadToRechargeAndTakeNoCoins() throws Exception {
        // A direct server call for user 502 runs before the reader opens; the dialog then reports
        // a balance of 15, below the price of 20.
        BaseApplication.user.setUserId(502);
        get("ReadList?userid=502&isBuy=1&bookId=2&typeId=2003");
        ReadNovelActivity a = start(ReadNovelActivity.class, book(1, 1004));
        waitFor("the buy dialog", ReaderTest::dialogShowing);
        assertEquals("余额：15阅币", dialogText(R.id.balance).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.buyRead).performClick();
        assertEquals(RechargeWapActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
        assertEquals("阅币不足，请充值！", ShadowToast.getTextOfLatestToast());
        // The reader closes itself and opens the recharge screen; the server balance and the
        // unbought chapter file stay unchanged.
        assertTrue(a.isFinishing());
        assertEquals(15, coins(502));
        assertEquals(59, cached("1", 4));
    }

    @Test
    public void aCancelledOrFailedPurchaseTakesNoCoinsAndShowsNoText() throws Exception {
        // User 505 first cancels, then fails a purchase offline; both paths must leave the 30
        // coins and the 59-byte chapter 5 file unchanged.
        BaseApplication.user.setUserId(505);
        ReadNovelActivity a = start(ReadNovelActivity.class, book(1, 1004));
        waitFor("the buy dialog", ReaderTest::dialogShowing);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertFalse(dialogShowing());
        a.findViewById(R.id.bt_next).performClick();
        waitFor("the next buy dialog", ReaderTest::dialogShowing);
        assertEquals("第五章 五十年前的航线", dialogText(R.id.chapterName).getText().toString());
        offline(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.buyRead).performClick();
        waitFor("the failure", () -> "网络错误，购买失败，请重新购买".equals(ShadowToast.getTextOfLatestToast()));
        offline(false);
        assertEquals(30, coins(505));
        assertEquals(59, cached("1", 5));
    }

    @Test
    public void aGuestOpeningAPaidChapterIsSentToSignInEvenWithAutoBuy() throws Exception {
        // The auto-buy preference is on, but with no user signed in the reader sends the user to
        // sign in instead of buying.
        SpUtils.putValue(app, "autoBuyChapter", true);
        ActivityController<ReadNovelActivity> c = Robolectric.buildActivity(ReadNovelActivity.class, book(1, 1004)).setup();
        Intent next = waitForStarted(c.get());
        assertEquals(RegisterAndLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("即将读取付费章节，请登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(59, cached("1", 4));
        // signed in, back in the reader: the chapter reloads and asks to be bought
        BaseApplication.user.setUserId(504);
        // Pausing and resuming with a user set reloads the chapter. The buy dialog appears and no
        // further activity is started.
        c.pause().resume();
        waitFor("the buy dialog", ReaderTest::dialogShowing);
        assertEquals("余额：30阅币", dialogText(R.id.balance).getText().toString());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    // ---------- 11. reading position ----------

    @Test
    public void reopeningTheBookReturnsToTheSameChapterAndPage() throws Exception {
        ActivityController<ReadNovelActivity> c = Robolectric.buildActivity(ReadNovelActivity.class, book(1, 1001)).setup();
        showing(c.get(), "第一章 星门熄灭");
        // Waiting for the fetched-ahead chapter 2 lets the turn into it read the cached text.
        waitFor("chapter 2 fetched ahead", () -> cached("1", 2) > 59);
        BaseReadView w = widget(c.get());
        for (int i = 0; i < 3; i++) {
            // Chapter 1 has two pages, so the three taps go to page 2, then chapter 2 page 1, then
            // chapter 2 page 2, matching the 2/2 seen on reopening.
            tap(w, w.getWidth() - 5);
        }
        showing(c.get(), "第二章 陌生的恒星");
        assertArrayEquals(new int[]{2, 135, 177}, record("1"));
        c.pause().stop().destroy();
        // the closed reader no longer watches the screen brightness
        assertTrue(shadowOf(c.get().getContentResolver()).getContentObservers(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)).isEmpty());
        ReadNovelActivity b = read(book(1, 1001), "第二章 陌生的恒星");
        assertTrue(drawn(widget(b)).contains("2/2"));
        assertArrayEquals(new int[]{2, 135, 177}, record("1"));
    }

    // ---------- 12. download and comments ----------

    @Test
    public void downloadAndCommentButtonsOpenTheirScreensForThisBook() throws Exception {
        ReadNovelActivity a = read(book(3, 3001), "第一章 断剑");
        a.findViewById(R.id.lin_Download).performClick();
        Intent download = shadowOf(a).getNextStartedActivity();
        assertEquals(DownloadListActivity.class.getName(), download.getComponent().getClassName());
        // The extras are strings, "3", although the reader was opened with an int bookId.
        assertEquals("3", download.getStringExtra("bookId"));
        a.findViewById(R.id.iv_DiscussEnter).performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("3", comments.getStringExtra("bookId"));
        assertEquals("剑起云州", comments.getStringExtra("title"));
    }

    // ---------- 13. battery, clock, network error ----------

    @Test
    public void batteryAndClockAreDrawnAndTheNetworkErrorLineReloads() throws Exception {
        final ReadNovelActivity a = read(book(5, 5003), "第三章 渔船上的人");
        // The battery level of 80 and a time tick reach the reader's receivers, and settle lets
        // the redraw run.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settle();
        List<String> texts = drawn(widget(a));
        // The footer's last drawn text is the clock then the battery, as "HH:MM  80%" with two
        // spaces.
        assertTrue(texts.toString(), texts.get(texts.size() - 1).matches("\\d\\d:\\d\\d  80%"));

        offline(true);
        // A left tap on the first page of chapter 3 needs chapter 2, which can't be fetched
        // offline, so the error line appears; clicking it back online reloads chapter 2.
        tap(widget(a), 5);
        waitFor("the error line", () -> a.findViewById(R.id.tv_netError).getVisibility() == View.VISIBLE);
        offline(false);
        a.findViewById(R.id.tv_netError).performClick();
        showing(a, "第二章 灯塔");
        waitFor("its text", () -> shows(a, "灯塔已经废弃了十年"));
    }

    // ---------- 14. offline ----------

    @Test
    public void aCachedBookOpensAndReadsWithoutNetwork() throws Exception {
        ActivityController<ReadNovelActivity> c = Robolectric.buildActivity(ReadNovelActivity.class, book(3, 3001)).setup();
        showing(c.get(), "第一章 断剑");
        // The first, online reader caches chapter 1 and fetches chapter 2 ahead, so both are on
        // disk before the network is cut.
        waitFor("the next chapter cached", () -> cached("3", 2) > 59);
        c.pause().stop().destroy();
        offline(true);
        // as the offline downloads list opens a book
        ReadNovelActivity a = read(book(3, 3001).putExtra("chapter", 1).putExtra("bookTag", true), "第一章 断剑");
        assertEquals(View.GONE, a.findViewById(R.id.iv_animator).getVisibility());
        tap(widget(a), widget(a).getWidth() - 5);
        // A right tap moves into chapter 2 from the cache, and the first text drawn is its title.
        assertEquals("第二章 青光夜现", drawn(widget(a)).get(0));
        assertTrue(shows(a, "第二天一早，村口来了"));
    }
}
