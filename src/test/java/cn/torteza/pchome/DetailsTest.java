/*
 * Robolectric tests for the book details screen and the screens it leads to: the catalogue, the
 * comment list, the reader, sign-in and the main screen. They run against the local test server
 * and check both what the views show and what the server stored, reading the server back over
 * plain HTTP. Helpers read header and footer views, comment rows, guess titles and toast text.
 * Some tests change the data before the first screen opens, either with serve or by adding
 * comments through get. The screen's own load, awaited in details, then picks the changes up.
 */
package cn.torteza.pchome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.torteza.pchome.activity.AllChapterActivity;
import cn.torteza.pchome.activity.BookDetailsActivity;
import cn.torteza.pchome.activity.CommentActivity;
import cn.torteza.pchome.activity.MainActivity;
import cn.torteza.pchome.activity.ReadNovelActivity;
import cn.torteza.pchome.activity.RegisterAndLoginActivity;
import cn.torteza.pchome.adapter.GuessYouLikeAdapter;
import cn.torteza.pchome.entity.GuessYouLike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: book details, reading, shelf, catalogue, comments, reward, share and back from a push. */
public class DetailsTest extends AppTest {

    @Before
    public void signIn() {
        // User 7 is signed in before each test. Comments the tests write therefore come back under
        // the name ending in 7, and the shelf and coin queries ask for userid=7.
        BaseApplication.user.setUserId(7);
        // Recorded QQ shares and WeChat requests are cleared so the share test can index them from
        // zero.
        Tencent.shares.clear();
        IWXAPI.sentRequests.clear();
    }

    /**
     * Sends a GET to the local server and returns the whole body, because the \A delimiter makes
     * Scanner read everything up to end of input as one token. It is used both to change server
     * state (AddComment) and to read it back (MyNovel, Mine, BookDetail).
     */
    private String get(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + pathAndQuery).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }


    /**
     * The bookId extra is passed as an int. The wait ends once the book name text is non-empty, so
     * every later read sees the bound details answer and not the empty layout.
     */
    private static BookDetailsActivity details(int bookId) throws Exception {
        BookDetailsActivity a = start(BookDetailsActivity.class, new Intent().putExtra("bookId", bookId));
        waitFor("the details", () -> text(a, R.id.bookName).length() > 0);
        return a;
    }

    /**
     * Goes through part, so ids inside the list's header or footer work as well as ids on the
     * screen.
     */
    private static String text(Activity a, int id) {
        return ((TextView) part(a, id)).getText().toString();
    }

    /**
     * Joins the texts with "|" and no leading separator. For example, ids for the name and the
     * author give "name|author".
     */
    private static String texts(Activity a, int... ids) {
        StringBuilder all = new StringBuilder();
        for (int id : ids) {
            all.append(all.length() == 0 ? "" : "|").append(text(a, id));
        }
        return all.toString();
    }

    /** A view of the screen, or of the list's header or footer (which may lie off the screen). */
    private static View part(Activity a, int id) {
        // The list's adapter still wraps the header and footer, so position 0 is the header and
        // getCount() - 1 is the footer.
        ListView list = a.findViewById(R.id.commentListView);
        ListAdapter adapter = list.getAdapter();
        View found = a.findViewById(id);
        // The screen is tried first, then the header, then the footer, at most two adapter lookups
        // in all. For header and footer positions HeaderViewListAdapter hands back the added view
        // itself, so clicks reach the views the activity holds. If none has the id, the result is
        // null.
        for (int i = 0; found == null && i < 2; i++) {
            found = adapter.getView(i == 0 ? 0 : adapter.getCount() - 1, null, list).findViewById(id);
        }
        return found;
    }

    /** The comment and reply rows of the list, as "name：text". */
    private static List<String> comments(Activity a) {
        ListView list = a.findViewById(R.id.commentListView);
        // Unwrapping the header adapter makes indexes count only comment and reply rows, never the
        // header or footer.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // A row that has secondCommentDetails is a reply, and its full text is taken as it
            // stands. Any other row is built as name, a full-width colon and text, such as
            // "书友8：10".
            TextView reply = row.findViewById(R.id.secondCommentDetails);
            rows.add(reply != null ? reply.getText().toString()
                    : ((TextView) row.findViewById(R.id.commentUserName)).getText() + "：" + ((TextView) row.findViewById(R.id.commentDetails)).getText());
        }
        return rows;
    }

    private static String guesses(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Reads the adapter's data, not laid-out children, so titles that are off the screen count
        // too. The list's toString gives "[a, b, c]".
        for (GuessYouLike book : ((GuessYouLikeAdapter) list.getAdapter()).getData()) {
            titles.add(book.getTitle());
        }
        return titles.toString();
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Reads the custom toast layout's text when there is one. It falls back to the shadow's
        // plain text when there is no toast, no custom view or no such child.
        TextView custom = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.tvToastContent);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private static void writeComment(String content) throws Exception {
        // The latest dialog must be the comment dialog and must still be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.commentEdit)).setText(content);
        // Toasts are reset before the upload click, so the wait below ends only on the answer to
        // this upload and not on an earlier toast.
        ShadowToast.reset();
        dialog.findViewById(R.id.commentUpload).performClick();
        waitFor("the comment's answer", () -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void detailsShowTheBookItsCommentsAndGuesses() throws Exception {
        BookDetailsActivity a = details(1);
        // The expected string follows the order of the ids. For book 1 that gives a reward count
        // of 37, a comment count of (2) and the shelf button still offering to add the book.
        assertEquals("星河归途|林远舟|科幻| 连载中|37|860|12W|第五章 五十年前的航线|(2)|加入书架", texts(a, R.id.bookName, R.id.bookAuthor,
                R.id.bookClass, R.id.bookUpdateType, R.id.tv_rewardCount, R.id.tv_fansCount, R.id.tv_readCount, R.id.newChapter,
                R.id.commentCount, R.id.addShelf));
        // The cover image arrives later than the text, so it has its own wait.
        waitFor("the cover", () -> ((android.widget.ImageView) part(a, R.id.bookCover)).getDrawable() != null);
        assertTrue(visibleTexts(part(a, R.id.tagLayout)).toString().endsWith("星际, 冒险, 成长]"));
        TextView summary = (TextView) part(a, R.id.detailsTextView);
        assertTrue(summary.getText().toString().startsWith("补给舰"));
        // Each tap on the summary switches its line limit between 100 (open) and 3 (folded).
        summary.performClick();
        assertEquals(100, summary.getMaxLines());
        summary.performClick();
        assertEquals(3, summary.getMaxLines());
        // Two seeded comments plus one reply give three rows while the count reads (2). The reply
        // row keeps its own name prefix.
        assertEquals("[书友阿木：期待周临解开五十年前的谜团。, 书友青柠：开篇的星门熄灭写得太有画面感了！, 书友北辰：同感，一口气追到了最新章。]",
                comments(a).toString());

        RecyclerView guesses = (RecyclerView) part(a, R.id.recyclerView);
        // The replace button swaps in the next three guesses.
        assertEquals("[青石巷的猫, 剑起云州, 长安夜雨]", guesses(guesses));
        part(a, R.id.replaceView).performClick();
        assertEquals("[雾港疑案, 晚风知我意, 山中小记]", guesses(guesses));

        // a comment written elsewhere shows after pulling to refresh
        get("/android/app/AddComment?novelId=1&userId=8&commContent=10");
        ((BGARefreshLayout) a.findViewById(R.id.rl_modulename_refresh)).beginRefreshing();
        // The count goes from (2) to (3) only after the refresh reloads. The comment written by
        // user 8 with content "10" is then the first row, so newest comes first.
        waitFor("the reload", () -> text(a, R.id.commentCount).equals("(3)"));
        assertEquals("书友8：10", comments(a).get(0));
    }

    @Test
    public void detailsShowFiveCommentsAtMostOrTheEmptyText() throws Exception {
        // Drops the comments of the fourth entry in the served books array, which is the book
        // opened as book 4 below.
        serve(data -> data.getAsJsonArray("books").get(3).getAsJsonObject().remove("comments"));
        BookDetailsActivity empty = details(4);
        assertEquals("还没有评论.快来抢沙发", text(empty, R.id.tv_More));
        assertTrue(comments(empty).isEmpty());
        // Four comments are added to book 1 on top of its two seeded ones, so the count reads (6).
        // Only five rows show: the four new ones newest first, then the newest seeded comment. The
        // footer then offers more comments.
        for (int i = 1; i <= 4; i++) {
            get("/android/app/AddComment?novelId=1&userId=8&commContent=" + i);
        }
        BookDetailsActivity five = details(1);
        assertEquals("(6)", text(five, R.id.commentCount));
        assertEquals("[书友8：4, 书友8：3, 书友8：2, 书友8：1, 书友阿木：期待周临解开五十年前的谜团。]", comments(five).toString());
        assertEquals("查看更多评论", text(five, R.id.tv_More));
    }

    @Test
    public void fewerThanThreeGuessesShowThemAll() throws Exception {
        // Leaves only the first three books in the served data.
        serve(data -> {
            while (data.getAsJsonArray("books").size() > 3) data.getAsJsonArray("books").remove(3);
        });
        BookDetailsActivity a = details(1);
        RecyclerView guesses = (RecyclerView) part(a, R.id.recyclerView);
        // With three books served, two guesses come back, and replace keeps the same two.
        assertEquals("[青石巷的猫, 剑起云州]", guesses(guesses));
        part(a, R.id.replaceView).performClick();
        assertEquals("[青石巷的猫, 剑起云州]", guesses(guesses));
    }

    @Test
    public void commentsOfABookWithoutCommentsOrWithoutTheCommentBlockOpen() throws Exception {
        // Here the bookId extra is a String, unlike the int extra the details screen gets.
        CommentActivity none = start(CommentActivity.class, new Intent().putExtra("bookId", "7"));
        waitFor("the title", () -> text(none, R.id.tv_titleView).equals("山中小记"));
        assertTrue(comments(none).isEmpty());

        // With the noCommentBlock flag set, the details screen shows the empty-comments text and
        // the comment screen shows no rows, even for book 1, which has comments.
        serve(data -> data.addProperty("noCommentBlock", true));
        assertEquals("还没有评论.快来抢沙发", text(details(1), R.id.tv_More));
        CommentActivity noBlock = start(CommentActivity.class, new Intent().putExtra("bookId", "1"));
        waitFor("the title", () -> text(noBlock, R.id.tv_titleView).equals("星河归途"));
        assertTrue(comments(noBlock).isEmpty());
    }

    @Test
    public void startReadingOpensTheFirstChapter() throws Exception {
        BookDetailsActivity a = details(1);
        a.findViewById(R.id.beginReading).performClick();
        Intent next = waitForStarted(a);
        assertEquals(ReadNovelActivity.class.getName(), next.getComponent().getClassName());
        // Starting to read passes the book name, bookId 1 and chapterId 1001 to the reader.
        assertEquals("星河归途 1 1001", next.getStringExtra("bookName") + " " + next.getIntExtra("bookId", 0) + " " + next.getIntExtra("chapterId", 0));
    }

    @Test
    public void addToShelfPutsTheBookOnTheUsersShelf() throws Exception {
        BookDetailsActivity a = details(2);
        a.findViewById(R.id.addShelf).performClick();
        // The shelf label changes only after the server answers. The success toast, the user's
        // shelf on the server and a fresh details screen for the same book must all agree.
        waitFor("the shelf answer", () -> text(a, R.id.addShelf).equals("已加入书架"));
        assertEquals("书架加入成功！", toast());
        assertTrue(get("/android/app/MyNovel?userid=7").contains("青石巷的猫"));
        assertEquals("已加入书架", text(details(2), R.id.addShelf));
    }

    @Test
    public void addToShelfAsAGuestOpensSignIn() throws Exception {
        // A user id of 0 with a visitor id counts as a guest.
        BaseApplication.user.setUserId(0);
        BaseApplication.user.setVisitorid(50001);
        BookDetailsActivity a = details(2);
        a.findViewById(R.id.addShelf).performClick();
        // As a guest, the shelf tap opens sign-in in login mode and leaves the label and the
        // button's enabled state as they were.
        assertEquals(RegisterAndLoginActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
        assertEquals(RegisterAndLoginActivity.LoginMode.login, RegisterAndLoginActivity.loginMode);
        assertEquals("加入书架", text(a, R.id.addShelf));
        assertTrue(a.findViewById(R.id.addShelf).isEnabled());
    }

    @Test
    public void catalogueListsSortsAndOpensChapters() throws Exception {
        BookDetailsActivity a = details(1);
        // The catalogue entry sits in the list header, so it is found through part. The started
        // intent is then used to start the catalogue so it gets the same extras.
        part(a, R.id.linearLayout).performClick();
        Intent next = waitForStarted(a);
        AllChapterActivity catalogue = start(AllChapterActivity.class, next);
        ListView list = (ListView) catalogue.findViewById(R.id.listView);
        waitFor("the chapters", () -> list.getAdapter() != null);
        assertEquals("第一章 星门熄灭", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.novel_chapter_title)).getText());
        // Sorting changes the button's label and reverses the order, putting chapter five at
        // position 0.
        catalogue.findViewById(R.id.bt_sort).performClick();
        assertEquals("反序", ((TextView) catalogue.findViewById(R.id.bt_sort)).getText());
        assertEquals("第五章 五十年前的航线", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.novel_chapter_title)).getText());
        // In the reversed order position 1 is the second-to-last chapter, so the reader gets
        // chapterId 1004.
        shadowOf(list).performItemClick(1);
        next = waitForStarted(catalogue);
        assertEquals(ReadNovelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1 1004", next.getIntExtra("bookId", 0) + " " + next.getIntExtra("chapterId", 0));
    }

    @Test
    public void catalogueRefreshWithoutTheServerEnds() throws Exception {
        // With the server stopped, the refresh for book 99 fails. The test only passes if the
        // refresh layout still goes back to IDLE.
        server.stop();
        AllChapterActivity catalogue = start(AllChapterActivity.class, new Intent().putExtra("bookId", 99));
        BGARefreshLayout refresh = (BGARefreshLayout) catalogue.findViewById(R.id.rl_modulename_refresh);
        refresh.beginRefreshing();
        waitFor("the refresh to end", () -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
    }

    @Test
    public void commentAndReplyShowUnderTheBook() throws Exception {
        BookDetailsActivity a = details(3);
        // Writing a comment closes the dialog and adds the comment to the end of the rows already
        // shown, without a reload.
        part(a, R.id.tv_comment).performClick();
        writeComment("写得真好");
        assertEquals("评论成功！", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<String> shown = comments(a);
        assertTrue(shown.get(shown.size() - 1).endsWith("：写得真好"));
        // the server keeps it: it is the newest comment when the book is opened again
        BookDetailsActivity again = details(3);
        // Reopened, book 3 counts three comments and the new one, from user 7, comes first.
        assertEquals("(3)", text(again, R.id.commentCount));
        assertEquals("书友7：写得真好", comments(again).get(0));

        ListView list = (ListView) again.findViewById(R.id.commentListView);
        // a seeded comment (no user) and the footer row open nothing
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(list.getCount() - 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Position 1 is user 7's own comment, and the reply dialog's hint names that user.
        shadowOf(list).performItemClick(1);
        assertEquals("回复书友7:", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.commentEdit)).getHint().toString());
        writeComment("谢谢");
        assertEquals("评论成功！", toast());
        // The reply is stored right after the comment it answers, at index 1 after reopening.
        assertEquals("书友7：谢谢", comments(details(3)).get(1));
    }

    @Test
    public void emptyOrGuestCommentIsRefused() throws Exception {
        BookDetailsActivity a = details(3);
        // Both showCommentDialog and tv_comment open the comment dialog. Empty text is refused,
        // and so is any text from user 0. The count on a fresh screen stays at (2).
        part(a, R.id.showCommentDialog).performClick();
        writeComment("");
        assertEquals("评论失败", toast());
        BaseApplication.user.setUserId(0);
        part(a, R.id.tv_comment).performClick();
        writeComment("游客来了");
        assertEquals("评论失败", toast());
        assertEquals("(2)", text(details(3), R.id.commentCount));
    }

    @Test
    public void rewardTakesCoinsFromTheBalanceOnlyWhenTheyCoverIt() throws Exception {
        // The user starts with 600 coins for this test.
        serve(data -> data.addProperty("startCoin", 600));
        BookDetailsActivity a = details(1);
        part(a, R.id.rewardAuthors).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A reward of 1000 is more than the 600 coins, so it is refused. The dialog stays open and
        // the server balance is still 600.
        dialog.findViewById(R.id.rewardPrice1000).performClick();
        dialog.findViewById(R.id.reward).performClick();
        waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertTrue(toast(), toast().contains("阅币不足"));
        assertTrue(dialog.isShowing() && get("/android/app/Mine?userid=7").contains("\"coin\":600"));

        // A reward of 500 with a message succeeds and closes the dialog. The balance falls to 600
        // - 500 = 100 and the reward count goes from 37 to 38.
        dialog.findViewById(R.id.rewardPrice500).performClick();
        ((EditText) dialog.findViewById(R.id.rewardEdit)).setText("加油");
        ShadowToast.reset();
        dialog.findViewById(R.id.reward).performClick();
        waitFor("the reward", () -> ShadowToast.getLatestToast() != null);
        assertEquals("打赏成功，感谢您对作者的支持", toast());
        assertFalse(dialog.isShowing());
        assertTrue(get("/android/app/Mine?userid=7").contains("\"coin\":100"));
        assertEquals("38", text(details(1), R.id.tv_rewardCount));
    }

    @Test
    public void shareHandsTheLinkAndCoverToQqAndWeChat() throws Exception {
        BookDetailsActivity a = details(1);
        part(a, R.id.tv_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("《星河归途》", ((TextView) dialog.findViewById(R.id.share_book_name)).getText());
        dialog.findViewById(R.id.iv_shareQQ).performClick();
        dialog.findViewById(R.id.iv_shareZone).performClick();
        String link = "http://www.novelapp.example/BookDetail/?novelId=1", cover = "http://img.reader.example/cover/1.png";
        // The first share is the QQ one and the second the Qzone one. QQ takes the cover as a
        // single imageUrl string, while Qzone takes a list holding that one URL.
        Bundle qq = Tencent.shares.get(0).params, qzone = Tencent.shares.get(1).params;
        assertEquals(link + " " + cover, qq.getString("targetUrl") + " " + qq.getString("imageUrl"));
        assertEquals(link + " [" + cover + "]", qzone.getString("targetUrl") + " " + qzone.getStringArrayList("imageUrl"));
        dialog.findViewById(R.id.iv_shareWx).performClick();
        dialog.findViewById(R.id.iv_shareWxCircle).performClick();
        // The WeChat requests are sent asynchronously, so the test waits for both before reading
        // them. Each request carries the title, the web page link and a non-empty thumbnail.
        waitFor("the WeChat requests", () -> IWXAPI.sentRequests.size() == 2);
        SendMessageToWX.Req req = (SendMessageToWX.Req) IWXAPI.sentRequests.get(0);
        assertEquals("星河归途", req.message.title);
        assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);
        // one to a chat (scene 0), one to the timeline (scene 1)
        assertEquals(1, req.scene + ((SendMessageToWX.Req) IWXAPI.sentRequests.get(1)).scene);
    }

    @Test
    public void backFromAPushedBookReturnsToMain() throws Exception {
        // Opened from a push, both the back button and the back key start the main screen, and the
        // button also finishes the details screen.
        BookDetailsActivity pushed = start(BookDetailsActivity.class, new Intent().putExtra("bookId", 1).putExtra("isPush", true));
        pushed.findViewById(R.id.backHome).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(pushed).getComponent().getClassName());
        assertTrue(pushed.isFinishing());
        BookDetailsActivity viaKey = start(BookDetailsActivity.class, new Intent().putExtra("bookId", 1).putExtra("isPush", true));
        viaKey.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), waitForStarted(viaKey).getComponent().getClassName());

        // Opened normally, the back button only finishes the screen and starts nothing.
        BookDetailsActivity plain = details(1);
        plain.findViewById(R.id.backHome).performClick();
        assertTrue(plain.isFinishing());
        assertNull(shadowOf(plain).getNextStartedActivity());
    }

    @Test
    public void moreCommentsShowRepliesLoadMoreAndTakeComments() throws Exception {
        // Nine comments are added to book 1, making eleven with the two seeded ones.
        for (int i = 1; i <= 9; i++) {
            get("/android/app/AddComment?novelId=1&userId=8&commContent=" + i);
        }
        BookDetailsActivity d = details(1);
        part(d, R.id.tv_More).performClick();
        Intent next = waitForStarted(d);
        CommentActivity c = start(CommentActivity.class, next);
        waitFor("the comments", () -> text(c, R.id.tv_book_name).length() > 0);
        assertEquals("星河归途", text(c, R.id.tv_titleView));
        // The first page holds ten rows, newest first, starting with comment "9" from user 8.
        assertEquals("书评 11·", text(c, R.id.tv_commentCount));
        waitFor("the cover", () -> ((android.widget.ImageView) part(c, R.id.iv_cover)).getDrawable() != null);
        assertEquals(10, comments(c).size());
        assertEquals("书友8：9", comments(c).get(0));
        // Loading more appends the last two rows: the remaining seeded comment and its reply. That
        // makes twelve. A refresh then brings back the first page of ten.
        c.onBGARefreshLayoutBeginLoadingMore((BGARefreshLayout) c.findViewById(R.id.rl_modulename_refresh));
        waitFor("the next page", () -> comments(c).size() == 12);
        assertEquals("[书友青柠：开篇的星门熄灭写得太有画面感了！, 书友北辰：同感，一口气追到了最新章。]",
                comments(c).subList(10, 12).toString());
        ((BGARefreshLayout) c.findViewById(R.id.rl_modulename_refresh)).beginRefreshing();
        waitFor("the first page again", () -> comments(c).size() == 10);

        c.findViewById(R.id.tv_comment).performClick();
        // On this screen empty text gets its own refusal message instead of the generic failure.
        writeComment("");
        assertEquals("评论内容不能为空", toast());
        writeComment("不错");
        assertEquals("评论成功！", toast());
        // The new comment is added after the ten rows already shown, at index 10.
        assertTrue(comments(c).get(10).endsWith("：不错"));
        // Position 1 is the first comment row after the header, which is comment "9" from user 8.
        shadowOf((ListView) c.findViewById(R.id.commentListView)).performItemClick(1);
        assertEquals("回复书友8:", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.commentEdit)).getHint().toString());
        writeComment("同意");
        assertEquals("评论成功！", toast());
        // the server keeps the reply under the comment it answers
        assertTrue(java.util.regex.Pattern.compile("\"content\":\"9\",[^\\]]*\"sub\":\\[\\{[^}]*\"name\":\"书友7\",\"content\":\"同意\"")
                .matcher(get("/android/app/BookDetail?novelId=1&pageIndex=0")).find());
    }
}
