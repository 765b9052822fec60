/*
 * Robolectric tests for the chapter download picker, the download it starts, and the offline books
 * screen. They check the picker's price column, its selection counts and the buy dialog's sums.
 * They then check the results of a download: coins spent on the server, chapter files under
 * CachePaths.bookDir, and a JSON record named after the book under CachePaths.localDir. Progress
 * collects the messages posted on EventBus while a download runs. A test deletes a book's record
 * before a download, because it waits for that file to appear.
 */
package cn.torteza.pchome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.torteza.pchome.activity.BookDetailsActivity;
import cn.torteza.pchome.activity.DownloadListActivity;
import cn.torteza.pchome.activity.MainActivity;
import cn.torteza.pchome.activity.OfflineDownloadActivity;
import cn.torteza.pchome.activity.ReadNovelActivity;
import cn.torteza.pchome.activity.RechargeWapActivity;
import cn.torteza.pchome.activity.RegisterAndLoginActivity;
import cn.torteza.pchome.activity.readview.manager.CacheManager;
import cn.torteza.pchome.entity.DownloadMessage;
import cn.torteza.pchome.entity.DownloadProgress;
import cn.torteza.pchome.io.CachePaths;
import cn.torteza.pchome.utils.Md5Utils;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, jobs 1-3: the chapter download picker, DownloadService and the offline books. */
public class DownloadTest extends AppTest {

    /** The reader's buy call made straight to the server (the test's own purchase). */
    private String buy(int book, int chapter) throws Exception {
        // The form carries the user id, a key made with Md5Utils from the user id, the book and
        // the chapter id as typeId.
        FormBody body = new FormBody.Builder().add("userid", "" + BaseApplication.user.getUserId())
                .add("ByKey", Md5Utils.md5Salted(BaseApplication.user.getUserId() + Md5Utils.defaultUser, ""))
                .add("bookId", "" + book).add("typeId", "" + chapter).build();
        // The call is synchronous. The tests look in the body for the success text or a coin
        // value.
        return new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + server.port()
                + "/android/app/ReadList").post(body).build()).execute().body().string();
    }

    /**
     * Reads only the rows laid out on screen, not all adapter rows.
     */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static DownloadListActivity picker(String bookId, boolean tag) throws Exception {
        // The bookId extra is a String here, and tag is passed as given. The wait ends once at
        // least one row is laid out.
        DownloadListActivity picker = start(DownloadListActivity.class, new Intent().putExtra("bookId", bookId).putExtra("tag", tag));
        final ListView list = (ListView) picker.findViewById(R.id.rv_Download_List);
        waitFor("the chapter list", () -> list.getChildCount() > 0);
        return picker;
    }

    private static String checkText(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_chapter)).getText().toString();
    }

    /** Opens the quick-select popup and taps one of its entries. */
    private static void quickSelect(Activity a, int id) {
        a.findViewById(R.id.bt_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // Idling the main looper lets posted updates reach the views before the caller checks
        // them.
        shadowOf(getMainLooper()).idle();
    }

    private static List<String> buyDialog(Activity a) {
        // Opens the buy dialog and returns the amount due, the single-chapter price and the
        // balance, in that order. The dialog is left open for the caller to press a button.
        a.findViewById(R.id.tv_download).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        return Arrays.asList(((TextView) d.findViewById(R.id.price)).getText().toString(),
                ((TextView) d.findViewById(R.id.all_price)).getText().toString(),
                ((TextView) d.findViewById(R.id.balance)).getText().toString());
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static File record(String bookId) {
        // A book's download record is a file named by the book id in the local folder.
        return new File(CachePaths.localDir, bookId);
    }

    @Test
    public void pickerFromDetailsLabelsSelectsTotalsAndStartsTheDownload() throws Exception {
        BaseApplication.user.setUserId(7);
        // User 7 starts with 30 coins. Buying chapter 2003 for 15 leaves 15.
        assertTrue(buy(2, 2003).contains("购买成功")); // 30 - 15 coins: 15 left
        record("2").delete();
        BookDetailsActivity details = start(BookDetailsActivity.class, new Intent().putExtra("bookId", 2));
        details.findViewById(R.id.tv_download).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        DownloadListActivity picker = start(DownloadListActivity.class, next);
        final ListView list = (ListView) picker.findViewById(R.id.rv_Download_List);
        waitFor("the chapter list", () -> list.getChildCount() == 4);
        // Book 2 has two free chapters, the one just bought and one still priced at 15.
        assertEquals(Arrays.asList("免费", "免费", "已购买", "15阅币"), column(list, R.id.tv_price));

        // Tapping one row selects one chapter. tv_chapter then selects all four and its label
        // turns into cancel.
        list.getChildAt(3).performClick();
        assertEquals("全选 （已选1章）", checkText(picker));
        picker.findViewById(R.id.tv_chapter).performClick();
        assertEquals("取消 （已选: 4章）", checkText(picker));
        // The free quick-select picks the two free chapters, so 0 coins are due. The dialog is
        // cancelled before the next selection.
        quickSelect(picker, R.id.tv_Free_Chapter);
        assertEquals("全选 （已选: 2章）", checkText(picker));
        assertEquals("应付：0阅币", buyDialog(picker).get(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        // The paid quick-select picks both paid chapters.
        quickSelect(picker, R.id.tv_Buy_Chapter);
        assertEquals("全选 （已选2章）", checkText(picker));
        // the bought chapter is not paid for again
        assertEquals(Arrays.asList("应付：15阅币", "单章：15阅币", "余额：15阅币"), buyDialog(picker));

        // Buying opens the reader for book 2 and finishes the picker. The record is written later
        // by the download, hence the wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.buyRead).performClick();
        Intent read = shadowOf(picker).getNextStartedActivity();
        assertEquals(ReadNovelActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(2, read.getIntExtra("bookId", 0));
        assertTrue(picker.isFinishing());
        waitFor("the download record", () -> record("2").exists());
    }

    /** Keeps the DownloadProgress events that the service posts. */
    public static class Progress {
        /**
         * The list is a CopyOnWriteArrayList because EventBus delivers each event on the thread
         * that posts it, which may not be the test thread reading it.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onProgress(DownloadProgress progress) {
            seen.add(progress.message);
        }

        @Subscribe
        public void onMessage(DownloadMessage message) {
            seen.add(message.message);
        }
    }

    @Test
    public void downloadFromTheReaderBuysCachesAndShowsInTheBanner() throws Exception {
        // User 7 has 30 coins again.
        BaseApplication.user.setUserId(7);
        Progress progress = new Progress();
        EventBus.getDefault().register(progress);
        record("2").delete();
        ReadNovelActivity reader = start(ReadNovelActivity.class, new Intent().putExtra("bookId", 2).putExtra("chapterId", 2001));
        reader.findViewById(R.id.lin_Download).performClick();
        DownloadListActivity picker = start(DownloadListActivity.class, waitForStarted(reader));
        final ListView list = (ListView) picker.findViewById(R.id.rv_Download_List);
        waitFor("the chapter list", () -> list.getChildCount() == 4);
        quickSelect(picker, R.id.tv_Buy_Chapter);
        // Two paid chapters at 15 each make 30 due, exactly the balance.
        assertEquals(Arrays.asList("应付：30阅币", "单章：15阅币", "余额：30阅币"), buyDialog(picker));
        ShadowDialog.getLatestDialog().findViewById(R.id.buyRead).performClick();

        final TextView banner = (TextView) reader.findViewById(R.id.tvDownloadProgress);
        // Both the banner text and all three messages are awaited, since they may arrive in either
        // order.
        waitFor("the banner", () -> "下载完成".equals(banner.getText().toString()) && progress.seen.size() == 3);
        EventBus.getDefault().unregister(progress);
        assertEquals(3, progress.seen.size());
        assertTrue(progress.seen.get(1), progress.seen.get(1).startsWith("正在下载 2/2 "));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // both paid chapters were bought on the server and cached under the book's folder
        assertTrue(text(new File(CachePaths.bookDir + "2", "3.txt")).length() > 20);
        assertTrue(new File(CachePaths.bookDir + "2", "4.txt").exists());
        JSONObject saved = new JSONObject(text(record("2")));
        assertTrue(saved.getBoolean("isFinish"));
        assertEquals("[2003,2004]", saved.getJSONArray("chapterIds").toString());
        // Chapter 2004 is already bought, so this call only reads back the balance: 30 - 30 = 0.
        assertTrue(buy(2, 2004).contains("\"coin\":0,"));
    }

    @Test
    public void leavingMainStopsARunningDownload() throws Exception {
        BaseApplication.user.setUserId(7);
        record("3").delete();
        new File(CachePaths.bookDir + "3", "2.txt").delete();
        // A running main screen is needed for its destroy, which is what stops the download.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        DownloadListActivity picker = picker("3", false);
        // Selects all chapters of book 3.
        picker.findViewById(R.id.tv_chapter).performClick();
        buyDialog(picker);
        synchronized (server) { // the server holds the first chapter's answer until the main screen is gone
            ShadowDialog.getLatestDialog().findViewById(R.id.buyRead).performClick();
            main.destroy();
        }
        waitFor("the download record", () -> record("3").exists());
        JSONObject saved = new JSONObject(text(record("3")));
        // The stopped download saves a record that is not finished.
        assertFalse(saved.getBoolean("isFinish"));
        // the record lists only the chapter saved before the stop
        assertEquals("[3001]", saved.getJSONArray("chapterIds").toString());
        // The record's list also has just one entry, and the second chapter's file was never
        // written.
        assertEquals(1, saved.getJSONArray("list").length());
        assertFalse(new File(CachePaths.bookDir + "3", "2.txt").exists());

        // a download that saves no chapter leaves no record
        record("3").delete();
        Progress progress = new Progress();
        EventBus.getDefault().register(progress);
        picker = picker("3", false);
        picker.findViewById(R.id.tv_chapter).performClick();
        buyDialog(picker);
        // The server is stopped before the buy, so no chapter can be fetched. The service posts
        // the network failure message and writes no record.
        server.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.buyRead).performClick();
        waitFor("the failure", () -> progress.seen.contains("下载失败，请检查网络"));
        EventBus.getDefault().unregister(progress);
        assertFalse(record("3").exists());
    }

    @Test
    public void buyingNeedsSignInAndEnoughCoins() throws Exception {
        // No user id is set here. With paid chapters selected, the buy shows the sign-in toast and
        // opens sign-in.
        record("1").delete();
        DownloadListActivity picker = picker("1", false);
        picker.findViewById(R.id.tv_chapter).performClick();
        buyDialog(picker);
        ShadowDialog.getLatestDialog().findViewById(R.id.buyRead).performClick();
        assertEquals("即将读取付费章节，请登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(RegisterAndLoginActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());

        BaseApplication.user.setUserId(7);
        // User 7 selects the two paid chapters of book 1 at 20 each. That makes 40 due against a
        // balance of 30, so the buy is refused and the recharge screen opens. The picker stays
        // open and no record is written.
        picker = picker("1", false);
        quickSelect(picker, R.id.tv_Buy_Chapter);
        assertEquals(Arrays.asList("应付：40阅币", "单章：20阅币", "余额：30阅币"), buyDialog(picker));
        ShadowDialog.getLatestDialog().findViewById(R.id.buyRead).performClick();
        assertEquals("阅币不足，请充值！", ShadowToast.getTextOfLatestToast());
        assertEquals(RechargeWapActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertFalse(picker.isFinishing());
        assertFalse(record("1").exists());
    }

    /** Downloads every chapter of a free book through the picker and waits for its record. */
    private static void downloadAll(String bookId) throws Exception {
        // Selects all chapters of the book before buying, and returns once the record exists.
        DownloadListActivity picker = picker(bookId, false);
        picker.findViewById(R.id.tv_chapter).performClick();
        buyDialog(picker);
        ShadowDialog.getLatestDialog().findViewById(R.id.buyRead).performClick();
        waitFor("the download record", () -> record(bookId).exists());
    }

    /** A signed-in user with books 3 and 4 downloaded opens the offline books from the user tab. */
    private static OfflineDownloadActivity offlineBooks() throws Exception {
        BaseApplication.user.setUserId(7);
        // Every file in the local folder is deleted first, so books 3 and 4 are the only records
        // and the list shows exactly two rows. The null check covers a folder that does not exist.
        File[] old = new File(CachePaths.localDir).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        downloadAll("3");
        downloadAll("4");
        // The user tab is tapped and the looper idled, so the tab's content exists before
        // local_book is tapped.
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.meMenu).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.local_book).performClick();
        return start(OfflineDownloadActivity.class, waitForStarted(main));
    }

    private static View row(Activity offline, String title) {
        // Searches the laid-out rows by title and returns null if no row shows it.
        RecyclerView list = (RecyclerView) offline.findViewById(R.id.rv_bookList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void offlineBooksShowTheirDownloadsAndOpenInTheReader() throws Exception {
        OfflineDownloadActivity offline = offlineBooks();
        assertEquals(2, ((RecyclerView) offline.findViewById(R.id.rv_bookList)).getChildCount());
        List<String> texts = visibleTexts(row(offline, "剑起云州"));
        assertEquals(Arrays.asList("剑起云州", "作者: 白衣客"), texts.subList(0, 2));
        // Book 3 shows four chapters, and its size text matches forms such as "12.5 KB" or "800B".
        // Book 4 shows three chapters.
        assertEquals("4章", texts.get(2));
        assertTrue(texts.get(3), texts.get(3).matches("[0-9.]+ ?[KM]?B"));
        assertEquals("3章", visibleTexts(row(offline, "长安夜雨")).get(2));
        final ImageView cover = (ImageView) row(offline, "剑起云州").findViewById(R.id.iv_bookCover);
        waitFor("the cover", () -> cover.getDrawable() != null);

        // A tap opens the reader at book 3's chapter 3001, and bookTag is set to true.
        row(offline, "剑起云州").performClick();
        Intent read = waitForStarted(offline);
        assertEquals(ReadNovelActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(3, read.getIntExtra("bookId", 0));
        assertEquals(3001, read.getIntExtra("chapterId", 0));
        assertTrue(read.getBooleanExtra("bookTag", false));
        // what the reader shows with no network: the downloaded chapter from the cache
        assertTrue(CacheManager.getInstance().getChapterFile("3", read.getIntExtra("chapter", 0)).length() > 59);
    }

    @Test
    public void deletingOfflineBooksRemovesOnlyTheChosenOnes() throws Exception {
        OfflineDownloadActivity offline = offlineBooks();
        // A long press enters edit mode and the tap then toggles the book's selection.
        row(offline, "剑起云州").performLongClick();
        row(offline, "剑起云州").performClick();
        offline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // leave edit mode, nothing chosen
        row(offline, "长安夜雨").performLongClick();
        // Only book 4 is chosen when delete is pressed, so only its record goes and one row
        // remains.
        row(offline, "长安夜雨").performClick();
        offline.findViewById(R.id.tv_delet).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(record("4").exists());
        assertTrue(record("3").exists());
        assertEquals(1, ((RecyclerView) offline.findViewById(R.id.rv_bookList)).getChildCount());
        // after the delete a tap reads the remaining book again
        row(offline, "剑起云州").performClick();
        assertEquals(ReadNovelActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());

        // Select-all followed by delete removes the last record, and the empty-list warning
        // appears.
        row(offline, "剑起云州").performLongClick();
        offline.findViewById(R.id.tv_all_select).performClick();
        offline.findViewById(R.id.tv_delet).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(record("3").exists());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.ll_warn).getVisibility());
    }
}
