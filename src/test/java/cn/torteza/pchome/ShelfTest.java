/*
 * Exercises the main screen's bookshelf tab in both layouts: a looping card pager (cover mode) and
 * a three-column grid reached with the edit button. Tests seed the server's shelf with post(),
 * then open the shelf through shelfOf. shelfOf waits for the coin list and for all of the app's
 * running HTTP calls before it returns, so the views hold settled data. Cards are driven by
 * synthetic touch sequences from drag(). The server is queried again afterwards to confirm that
 * deletions and coin claims reached it.
 */
package cn.torteza.pchome;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.torteza.pchome.activity.DiscountActivity;
import cn.torteza.pchome.activity.MainActivity;
import cn.torteza.pchome.activity.ReadNovelActivity;
import cn.torteza.pchome.activity.RegisterAndLoginActivity;
import cn.torteza.pchome.activity.base.CoinCache;
import cn.torteza.pchome.adapter.BookShelfAdapter;
import cn.torteza.pchome.fragment.BookShelfFragment;
import cn.torteza.pchome.fragment.HomeFragment;
import cn.torteza.pchome.io.util.PreferenceHelper;
import cn.torteza.pchome.widget.dragViewpager.EnchantedViewPager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3, shelf tab: cover mode, grid mode, guide image. */
public class ShelfTest extends AppTest {

    /** Calls the stand-in server the way the app does (form POST), for setting up and reading its state. */
    private String post(String endpoint, String... kv) throws Exception {
        // The endpoint is appended to the app's API path on the test server's port.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/android/app/" + endpoint).openConnection();
        StringBuilder body = new StringBuilder();
        // kv alternates names and values. Values are URL-encoded and names are not. An odd-length
        // kv throws ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // With output enabled, HttpURLConnection sends a POST once the body is written, instead of
        // its default GET.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        // The whole reply is collected as bytes before decoding, so multi-byte UTF-8 characters
        // are never split.
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) res.write(b);
        }
        return res.toString("UTF-8");
    }

    private MainActivity shelfOf(int userId, int... bookIds) throws Exception {
        // Books are added on the server before the activity starts, so the shelf's first load
        // already includes them.
        for (int id : bookIds) post("AddUserBook", "userid", "" + userId, "novelId", "" + id);
        BaseApplication.user.setUserId(userId);
        MainActivity main = start(MainActivity.class, null);
        // Waits for the coin list in CoinCache before opening the tab, so the coin cards can be
        // built.
        waitFor("the coin list", () -> CoinCache.getCoinMap().containsKey("AppGetCoinEntity"));
        main.findViewById(R.id.bookshelfMenu).performClick();
        shadowOf(getMainLooper()).idle();
        // the new shelf loads its cards twice (on creation and on resume): let both answers arrive
        waitFor("the shelf's answers", () -> BaseApplication.okHttpClient.dispatcher().runningCallsCount() == 0);
        // Idling again delivers the callbacks that the finished calls posted to the main thread.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private static BookShelfFragment shelf(MainActivity main) {
        shadowOf(getMainLooper()).idle();
        // The shelf is whichever fragment sits in the main frame, so this cast fails if another
        // tab is showing.
        return (BookShelfFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** Names under the cards, page by page, as the page changes show them. */
    private static List<String> cardNames(View root, EnchantedViewPager pager) {
        List<String> names = new ArrayList<>();
        // The pager loops, and the modulo maps i = count to item 0. With 5 cards, i runs 1 to 5
        // and sets items 1, 2, 3, 4, 0. Visiting item 0 last means every step is a real page
        // change, and the names are only refreshed on page changes.
        for (int i = 1; i <= pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i % pager.getAdapter().getCount(), false);
            shadowOf(getMainLooper()).idle();
            names.add(((TextView) root.findViewById(R.id.bookName)).getText() + "|" + ((TextView) root.findViewById(R.id.bookLastUpdate)).getText());
        }
        // The name read at item 0 came last, so it is moved to the front to give the names in
        // position order.
        names.add(0, names.remove(names.size() - 1));
        return names;
    }

    /** Drags the current card up (dy < 0) or down (dy > 0) and lets go. */
    private static void drag(EnchantedViewPager pager, float dy) {
        // All four events share downTime t and are 20 ms apart: down at the pager's centre, a move
        // halfway, a move to the full offset, then up.
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Idling runs whatever the release posted, such as starting an activity or deleting a
        // card.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void coverModeShowsCardsOpensABookPulledDownAndDeletesOnePushedUp() throws Exception {
        // Books 2 and 1 give five cards: two coin cards, the two books, and the store card last.
        MainActivity main = shelfOf(7, 2, 1);
        final View root = shelf(main).getView();
        final EnchantedViewPager pager = root.findViewById(R.id.viewPager);
        waitFor("the shelf cards", () -> pager.getAdapter().getCount() == 5);
        assertEquals("[领取阅币|, 领取阅币|, 星河归途|更新至5章, 青石巷的猫|更新至4章, 前往书城|]", cardNames(root, pager).toString());

        // Position 2 holds 星河归途, book id 1. Pulling it down opens the reader with that id.
        pager.setCurrentItem(2, false);
        drag(pager, pager.getHeight() / 2f);
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadNovelActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1, read.getIntExtra("bookId", 0));

        TextView title = root.findViewById(R.id.titleView);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        // Holding a press for the long-press timeout swaps the title to the gesture hint, and
        // releasing restores 书架.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        assertEquals("上滑删除,下滑阅读", title.getText());
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 200, 200, 0));
        assertEquals("书架", title.getText());

        pager.setCurrentItem(3, false);
        // Pushing card 3 (青石巷的猫) up removes it from the pager at once. The server delete finishes
        // later, hence the wait, and the other book must remain.
        drag(pager, -pager.getHeight() / 2f);
        assertEquals(4, pager.getAdapter().getCount());
        waitFor("the server's shelf", () -> !post("MyNovel", "userid", "7").contains("青石巷的猫"));
        assertTrue(post("MyNovel", "userid", "7").contains("星河归途"));
    }

    @Test
    public void coinCardsClaimCoinsOrOpenTheActivityPageAndTheLastCardLeadsToTheStore() throws Exception {
        // One book gives four cards at positions 0 to 3: two coin cards, the book, and the store
        // card.
        MainActivity main = shelfOf(7, 1);
        final View root = shelf(main).getView();
        final EnchantedViewPager pager = root.findViewById(R.id.viewPager);
        waitFor("the shelf cards", () -> pager.getAdapter().getCount() == 4);

        // No setCurrentItem here, so this drag acts on card 0, the first coin card. Pulling it
        // down marks the card 已领取, and the toast 成功 appears once the server answers.
        drag(pager, pager.getHeight() / 2f);
        assertEquals("已领取", ((TextView) pager.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION0").findViewById(R.id.bookshelf_page_title)).getText());
        waitFor("the claim", () -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        // The claim raises user 7's coins on the server to 80, and the result text is stored in
        // preferences under discount0.
        assertTrue(post("Mine", "userid", "7").contains("\"coin\":80"));
        assertEquals("成功", PreferenceHelper.getInstance().getString("discount0"));

        // Card 1, the second coin card, opens the activity page with its link and tag false
        // instead of claiming.
        pager.setCurrentItem(1, false);
        drag(pager, pager.getHeight() / 2f);
        Intent discount = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscountActivity.class.getName(), discount.getComponent().getClassName());
        assertEquals("http://read.bookapp.example/api/buy", discount.getStringExtra("discount"));
        assertFalse(discount.getBooleanExtra("tag", true));

        // Card 3, the last card, switches the main screen to the home tab.
        pager.setCurrentItem(3, false);
        drag(pager, pager.getHeight() / 2f);
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof HomeFragment);
    }

    @Test
    public void aGuestClaimingCoinsIsSentToSignInAndSeesNoGuide() throws Exception {
        // A visitor id with no setUserId makes the user a guest. The guest shelf shows six cards.
        BaseApplication.user.setVisitorid(3);
        MainActivity main = start(MainActivity.class, null);
        waitFor("the coin list", () -> CoinCache.getCoinMap().containsKey("AppGetCoinEntity"));
        main.findViewById(R.id.bookshelfMenu).performClick();
        final EnchantedViewPager pager = shelf(main).getView().findViewById(R.id.viewPager);
        waitFor("the shelf cards", () -> pager.getAdapter().getCount() == 6);
        // Pulling the first coin card down as a guest shows a sign-in toast and starts the login
        // screen instead of claiming.
        drag(pager, pager.getHeight() / 2f);
        assertEquals("您还没登陆录，请登录后领取！", ShadowToast.getTextOfLatestToast());
        assertEquals(RegisterAndLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // No dialog was shown at all, so the guide image a signed-in user gets does not appear for
        // a guest.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void gridModeShowsNineBooksAPageLoadsMoreAndRefreshes() throws Exception {
        // Ten books means the first grid page holds nine and a second load brings the tenth.
        MainActivity main = shelfOf(7, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        View root = shelf(main).getView();
        final RecyclerView grid = root.findViewById(R.id.recyclerView);
        // The edit button hides the cover pager and shows the three-column grid.
        root.findViewById(R.id.editButton).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.gridCoverMode).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.bigCoverMode).getVisibility());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        waitFor("the first page", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 9);

        // Scrolling past the end and flinging makes the grid load its next page.
        grid.scrollBy(0, 10000);
        grid.fling(0, 10000);
        waitFor("the next page", () -> grid.getAdapter().getItemCount() == 10);
        // Book 1, added first, shows up as the tenth and last item.
        assertEquals("星河归途", ((BookShelfAdapter) grid.getAdapter()).getData().get(9).getTitle());

        // Book 10 is deleted directly on the server, so the grid can only see the change through a
        // refresh.
        post("DeleteBook", "userId", "7", "novelId", "10");
        grid.scrollToPosition(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300)); // the load-more footer hides 300 ms after the page
        View refresh = root.findViewById(R.id.gridCoverMode);
        long t = SystemClock.uptimeMillis();
        // A pull that starts near the top and drags far down with growing steps triggers the
        // refresh. Afterwards nine books remain, starting with 旧城故事.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 60, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 2000, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 2000, 0));
        waitFor("the refreshed shelf", () -> grid.getAdapter().getItemCount() == 9);
        assertEquals("旧城故事", ((BookShelfAdapter) grid.getAdapter()).getData().get(0).getTitle());
    }

    @Test
    public void backInGridModeReturnsToCoverModeAndOnlyThenAsksToExit() throws Exception {
        BaseApplication.user.setUserId(7);
        MainActivity main = start(MainActivity.class, null);
        // There is no tab click here; the shelf is the fragment shown when the main screen opens.
        View root = shelf(main).getView();
        root.findViewById(R.id.editButton).performClick();
        // In grid mode, back only returns to cover mode. The second back, now in cover mode,
        // leaves the activity running.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, root.findViewById(R.id.gridCoverMode).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.bigCoverMode).getVisibility());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
    }

    @Test
    public void editModeSelectsAllAndDeletesTheSelectedBooks() throws Exception {
        MainActivity main = shelfOf(7, 1, 2, 3);
        final View root = shelf(main).getView();
        final RecyclerView grid = root.findViewById(R.id.recyclerView);
        root.findViewById(R.id.editButton).performClick();
        // Three books, so the grid lays out three child views.
        waitFor("the grid", () -> grid.getChildCount() == 3);

        // A long press on a book enters edit mode: the title changes, and both the cancel button
        // and the shelf tools bar appear.
        grid.getChildAt(0).performLongClick();
        assertEquals("编辑模式", ((TextView) root.findViewById(R.id.titleView)).getText());
        assertEquals(View.VISIBLE, root.findViewById(R.id.cancelButton).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.shelfTools).getVisibility());
        // Select all and then a tap on the second book deselects that book. Delete removes the
        // other two and leaves edit mode.
        main.findViewById(R.id.selectAll).performClick();
        grid.getChildAt(1).performClick(); // keeps 青石巷的猫
        main.findViewById(R.id.deleteAll).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.shelfTools).getVisibility());
        assertEquals("书架", ((TextView) root.findViewById(R.id.titleView)).getText());

        // The deletions reach the server asynchronously, so both the grid and the server's list
        // are checked only after waiting.
        waitFor("the deletions", () -> grid.getAdapter().getItemCount() == 1);
        assertEquals("青石巷的猫", ((BookShelfAdapter) grid.getAdapter()).getData().get(0).getTitle());
        String left = post("MyNovel", "userid", "7");
        assertTrue(left.contains("青石巷的猫") && !left.contains("剑起云州") && !left.contains("星河归途"));
    }

    @Test
    public void anEmptyShelfShowsTheRecommendedBooks() throws Exception {
        // An empty shelf falls back to three recommended books, placed between the coin cards and
        // the store card.
        MainActivity main = shelfOf(7);
        final View root = shelf(main).getView();
        final RecyclerView grid = root.findViewById(R.id.recyclerView);
        final EnchantedViewPager pager = root.findViewById(R.id.viewPager);
        waitFor("the shelf cards", () -> pager.getAdapter().getCount() == 6);
        assertEquals("[领取阅币|, 领取阅币|, 星河归途|更新至5章, 剑起云州|更新至4章, 雾港疑案|更新至4章, 前往书城|]", cardNames(root, pager).toString());

        root.findViewById(R.id.editButton).performClick();
        // Grid mode shows the same three recommended books under the 推荐小说 title, with the
        // bookNorMal view hidden.
        waitFor("the grid", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        assertEquals("推荐小说", ((TextView) root.findViewById(R.id.titleView)).getText());
        assertEquals(View.GONE, root.findViewById(R.id.bookNorMal).getVisibility());
    }

    @Test
    public void theGuideImageShowsOnceToASignedInUser() throws Exception {
        BaseApplication.user.setUserId(7);
        MainActivity main = start(MainActivity.class, null);
        // Starting the main screen as a signed-in user shows the guide dialog straight away. Its
        // content view holds one image made from the expected mipmap.
        Dialog guide = ShadowDialog.getLatestDialog();
        ImageView image = (ImageView) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.mipmap.zhenglimoshiyindao_03, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Tapping the image dismisses the dialog. Visiting the shelf tab afterwards adds no second
        // dialog, so the shown-dialog list still holds one entry.
        image.performClick();
        assertFalse(guide.isShowing());
        main.findViewById(R.id.bookshelfMenu).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
