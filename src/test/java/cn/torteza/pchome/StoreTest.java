/*
 * Robolectric tests for the store side of the app. They cover the home tab with its banner,
 * sections and sticky tab bar, the ranking tab's three paged lists, the category tab and its
 * shortcuts, the category list with paging and filters, and search by name or by a book's tag.
 * Small helpers find views, read the titles an adapter holds, bring a row into layout or tap a
 * filter tag. Each test then checks the list contents, the highlighted tab or the intent that was
 * started. Tests that need other data change the served JSON with serve before starting an
 * activity.
 */
package cn.torteza.pchome;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.torteza.pchome.activity.BookDetailsActivity;
import cn.torteza.pchome.activity.CategoryActivity;
import cn.torteza.pchome.activity.MainActivity;
import cn.torteza.pchome.activity.SearchBookActivity;
import cn.torteza.pchome.adapter.base.BaseRecyclerAdapter;
import cn.torteza.pchome.entity.BookHot;
import cn.torteza.pchome.entity.CategoryEntity;
import cn.torteza.pchome.fragment.HomeFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the store tabs (home, ranking, category), the category list and search. */
public class StoreTest extends AppTest {

    /**
     * Clicks a bottom menu button and idles the looper so the fragment transaction is applied
     * before the frame is queried.
     */
    private static Fragment openTab(MainActivity main, int menu) {
        main.findViewById(menu).performClick();
        shadowOf(getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static RecyclerView homeList(MainActivity main) throws Exception {
        RecyclerView list = openTab(main, R.id.homeMenu).getView().findViewById(R.id.recyclerView);
        // More than two children means content rows are laid out beyond the banner and tab-bar
        // rows at the top of the list.
        waitFor("the home page", () -> list.getAdapter() != null && list.getChildCount() > 2);
        return list;
    }

    /** The tabs of a tab bar, the highlighted one (its underline shows) in brackets. */
    private static List<String> tabs(View bar) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) bar).getChildCount(); i++) {
            View tab = ((ViewGroup) bar).getChildAt(i);
            String name = ((TextView) tab.findViewById(R.id.tabName)).getText().toString();
            // A tab is bracketed when its tabBottom underline view is VISIBLE, so "[主编]" marks the
            // selected tab.
            names.add(tab.findViewById(R.id.tabBottom).getVisibility() == View.VISIBLE ? "[" + name + "]" : name);
        }
        return names;
    }

    private static void assertOpensBook(android.app.Activity from, int bookId) throws Exception {
        Intent next = waitForStarted(from);
        assertEquals(BookDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 means a missing bookId extra fails the check unless the expected id is
        // 0.
        assertEquals(bookId, next.getIntExtra("bookId", 0));
    }

    /**
     * The unchecked cast means a wrong view type fails with ClassCastException where the result is
     * assigned. Searching from the decor view also covers views outside the content layout.
     */
    @SuppressWarnings("unchecked")
    private static <V extends View> V find(android.app.Activity a, int id) {
        return (V) a.getWindow().getDecorView().findViewById(id);
    }

    /** Titles of the books a list holds. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // A list with no adapter yet reads as empty. Items must be BookHot or CategoryEntity, and
        // any other type throws ClassCastException.
        for (Object book : list.getAdapter() == null ? new ArrayList<>() : ((BaseRecyclerAdapter<?, ?>) list.getAdapter()).getData()) {
            titles.add(book instanceof BookHot ? ((BookHot) book).getTitle() : ((CategoryEntity) book).getTitle());
        }
        return titles;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling lets the layout pass run. findViewByPosition returns null for
        // a position that is not laid out.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void tapTag(android.app.Activity a, int filterRow, String name) {
        RecyclerView tags = find(a, filterRow);
        // Only tag views currently laid out in the filter row are searched. A name that is not
        // found ends the test with an AssertionError.
        for (int i = 0; i < tags.getChildCount(); i++) {
            TextView tag = tags.getChildAt(i).findViewById(R.id.tag);
            if (tag.getText().toString().equals(name)) {
                tag.performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + name);
    }

    private static Intent category(String name, int classId, int status, int attribute) {
        // The extras carry the same keys that filters reads back, with sort always 0.
        return new Intent().putExtra("className", name).putExtra("classId", classId).putExtra("status", status)
                .putExtra("attribute", attribute).putExtra("sort", 0);
    }

    /** Restarts the stand-in server with 12 more books of class 1 (copies of book 3): two pages. */
    private void serveMoreBooks() throws Exception {
        // Each of the 12 copies is a deep copy of books[2] with id 101 to 112 and a numbered
        // title. Adding one shared object would make every entry take the last id. With the one
        // class-1 book already served, the class holds 13 books, which shows as a page of 12 and
        // then a page of 1.
        serve(data -> {
            JsonArray books = data.getAsJsonArray("books");
            for (int i = 1; i <= 12; i++) {
                JsonObject copy = books.get(2).getAsJsonObject().deepCopy();
                copy.addProperty("id", 100 + i);
                copy.addProperty("title", "剑起云州外传" + i);
                books.add(copy);
            }
        });
    }

    @Test
    public void homeTabShowsBannersSectionsBooksAndScrollsByTab() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        RecyclerView list = homeList(main);
        ViewPager banner = list.findViewById(R.id.bannerViewPager);
        // The banner holds two pages. After 3 s of looper time it must have moved to item 1.
        assertEquals(2, banner.getAdapter().getCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, banner.getCurrentItem());
        // Items 5 and 6 of the visible texts are the first section title and its first book.
        assertEquals("[主编力荐, 剑起云州]", visibleTexts(list).subList(5, 7).toString());
        // 14 items: the banner row and the tab row, 3 section titles and 9 books.
        assertEquals(2 + 3 + 9, list.getAdapter().getItemCount()); // banner and tab rows, 3 titles, 9 books

        // The sticky tab bar sits in R.id.shc, outside the list, and is checked instead of the
        // list's own tab row.
        View sticky = main.findViewById(R.id.shc).findViewById(R.id.sort_line);
        assertEquals("[[主编], 热门, 完本]", tabs(sticky).toString());
        ((ViewGroup) sticky).getChildAt(2).performClick();
        // Idling lets the list scroll to the chosen section. The third section's title then shows
        // and the first section's is gone.
        shadowOf(getMainLooper()).idle();
        assertEquals("[主编, 热门, [完本]]", tabs(sticky).toString());
        assertTrue(visibleTexts(list).contains("完本精选") && !visibleTexts(list).contains("主编力荐"));

        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(6, 0);
        // Putting position 6 at the top of the list must move the highlight to the second tab
        // without a click.
        shadowOf(getMainLooper()).idle();
        assertEquals("[主编, [热门], 完本]", tabs(sticky).toString());

        // The refresh sets a new adapter, so comparing adapter identity shows that the reload
        // finished.
        RecyclerView.Adapter before = list.getAdapter();
        ((BGARefreshLayout) main.findViewById(R.id.rl_modulename_refresh)).beginRefreshing();
        waitFor("the reload", () -> list.getAdapter() != before);
    }

    @Test
    public void bannerAndBookRowOpenTheirBooks() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        RecyclerView list = homeList(main);
        ViewPager banner = list.findViewById(R.id.bannerViewPager);
        // This relies on the ViewPager's child order matching page indexes. Both the banner page
        // and list row 3 open book 3.
        banner.getChildAt(banner.getCurrentItem()).performClick();
        assertOpensBook(main, 3);
        list.getLayoutManager().findViewByPosition(3).performClick();
        assertOpensBook(main, 3);
    }

    @Test
    public void searchFromHomeCategoryAndTagFindsBooksByName() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // The intent from the home search box is kept for later. The category tab's search button
        // must also lead to SearchBookActivity.
        homeList(main).findViewById(R.id.editSearchBook).performClick();
        Intent next = waitForStarted(main);
        openTab(main, R.id.cateMenu).getView().findViewById(R.id.search_button).performClick();
        assertEquals(SearchBookActivity.class.getName(), waitForStarted(main).getComponent().getClassName());

        SearchBookActivity search = start(SearchBookActivity.class, next);
        RecyclerView results = find(search, R.id.searchList);
        ((EditText) find(search, R.id.searchEdit)).setText("雾港");
        find(search, R.id.searchButton).performClick();
        // A search for part of a title returns exactly one book, whose row opens book 5.
        waitFor("the results", () -> titles(results).toString().equals("[雾港疑案]"));
        row(results, 0).performClick();
        assertOpensBook(search, 5);
        ((EditText) find(search, R.id.searchEdit)).setText("没有这本书");
        find(search, R.id.searchButton).performClick();
        waitFor("no results", () -> titles(results).isEmpty());
        // A search with no match empties the list and shows the searchEmpty view.
        assertEquals(View.VISIBLE, find(search, R.id.searchEmpty).getVisibility());

        BookDetailsActivity details = start(BookDetailsActivity.class, new Intent().putExtra("bookId", 1));
        ViewGroup tags = find(details, R.id.tagLayout);
        // Book 1 shows four tags. Tapping the second one opens a search prefilled with that tag,
        // whose results list that tag's books.
        waitFor("the tags", () -> tags.getChildCount() == 4);
        tags.getChildAt(1).performClick();
        next = waitForStarted(details);
        search = start(SearchBookActivity.class, next);
        assertEquals("星际", ((EditText) find(search, R.id.searchEdit)).getText().toString());
        RecyclerView tagged = find(search, R.id.searchList);
        waitFor("the tag's books", () -> titles(tagged).toString().equals("[星河归途]"));
    }

    @Test
    public void rankingTabShowsThreeListsInStepWithItsTabs() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        View tab = openTab(main, R.id.sortMenu).getView();
        ViewPager pager = tab.findViewById(R.id.viewPager);
        // The checks are ordered so that titles is never given a null page: page returns null
        // until the pager has a width.
        waitFor("the rankings", () -> pager.getAdapter() != null && page(pager, 0) != null && titles(page(pager, 0)).size() == 6);
        RecyclerView hot = page(pager, 0);
        assertEquals("[剑起云州, 星河归途, 晚风知我意, 长安夜雨]", titles(hot).subList(0, 4).toString());
        TextView first = row(hot, 0).findViewById(R.id.book_sort), fourth = row(hot, 3).findViewById(R.id.book_sort);
        // The first rank shows the gold medal background and no number, while rank 4 shows "4".
        assertEquals("", first.getText().toString()); // a gold medal, no number
        assertEquals(R.mipmap.sort_gold, shadowOf(first.getBackground()).getCreatedFromResId());
        assertEquals("4", fourth.getText().toString());

        View bar = tab.findViewById(R.id.sort_line);
        assertEquals("[[点击榜], 畅销榜, 收藏榜]", tabs(bar).toString());
        // The tab click must move the pager, and setCurrentItem at 420 must move the tab
        // highlight, so the two stay in step both ways.
        tab.findViewById(R.id.bestseller).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("[点击榜, [畅销榜], 收藏榜]", tabs(bar).toString());
        pager.setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        assertEquals("[点击榜, 畅销榜, [收藏榜]]", tabs(bar).toString());
        // In the third list the book at index 1 opens book 6.
        waitFor("the third list", () -> page(pager, 2) != null && titles(page(pager, 2)).indexOf("晚风知我意") == 1);
        row(page(pager, 2), 1).performClick();
        assertOpensBook(main, 6);
    }

    @Test
    public void anEmptyRankingKeepsItsPageAndTheNextListsLoad() throws Exception {
        // Replaces the second ranking with an empty array. Its page must still exist, with three
        // pages in all, and the third list must load.
        serve(data -> data.getAsJsonArray("rankings").set(1, new JsonArray()));
        MainActivity main = start(MainActivity.class, null);
        ViewPager pager = openTab(main, R.id.sortMenu).getView().findViewById(R.id.viewPager);
        waitFor("the rankings", () -> pager.getAdapter() != null && page(pager, 0) != null && titles(page(pager, 0)).size() == 6);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        waitFor("the empty list", () -> page(pager, 1) != null && titles(page(pager, 1)).isEmpty());
        pager.setCurrentItem(2);
        waitFor("the third list", () -> page(pager, 2) != null && titles(page(pager, 2)).size() == 6);
    }

    /**
     * Pages of the ViewPager are laid side by side, so the page at index p starts at p times the
     * pager width. For a width of 480, page 2 starts at 960. Before layout the width is 0 and null
     * is returned.
     */
    private static RecyclerView page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getWidth() > 0 && pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i).findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    @Test
    public void categoryTabOpensItsCategoriesWithTheirFilters() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        View tab = openTab(main, R.id.cateMenu).getView();
        GridView grid = tab.findViewById(R.id.gridView);
        assertEquals("[玄幻, 都市, 言情, 历史, 科幻, 悬疑]", visibleTexts(grid).toString());
        grid.getChildAt(0).performClick();
        // Extras read as class name, className, classId, status, attribute, sort. A grid category
        // sets only its classId. The shortcuts set classId 0 with status 1 for 完本 or 0 for 连载, or
        // attribute 0 for 免费.
        assertEquals(CategoryActivity.class.getName() + " 玄幻 1 -1 -1 0", filters(waitForStarted(main)));
        tab.findViewById(R.id.wanben).performClick();
        assertEquals(CategoryActivity.class.getName() + " 完本 0 1 -1 0", filters(waitForStarted(main)));
        tab.findViewById(R.id.lianzai).performClick();
        assertEquals(CategoryActivity.class.getName() + " 连载 0 0 -1 0", filters(waitForStarted(main)));
        tab.findViewById(R.id.mianfei).performClick();
        assertEquals(CategoryActivity.class.getName() + " 免费 0 -1 0 0", filters(waitForStarted(main)));
    }

    /**
     * Missing extras default to 9, so they cannot be confused with the 0 and -1 values being
     * checked.
     */
    private static String filters(Intent i) {
        return i.getComponent().getClassName() + " " + i.getStringExtra("className") + " " + i.getIntExtra("classId", 9) + " "
                + i.getIntExtra("status", 9) + " " + i.getIntExtra("attribute", 9) + " " + i.getIntExtra("sort", 9);
    }

    @Test
    public void categoryListLoadsTwelveAPageThenMoreAndFoldsItsFilters() throws Exception {
        serveMoreBooks();
        CategoryActivity a = start(CategoryActivity.class, category("玄幻", 1, -1, -1));
        RecyclerView list = find(a, R.id.recyclerView);
        waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 12);
        assertEquals("玄幻", ((TextView) find(a, R.id.titleView)).getText());
        // A large scroll and then a fling reach the end of the list, which triggers loading the
        // next page of 1 book.
        list.scrollBy(0, 100000);
        list.fling(0, 10000);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 13);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300)); // the load-more footer hides 300 ms after the page
        // past the end nothing more comes and the list stays
        View footer = ((ViewGroup) find(a, R.id.rl_modulename_refresh)).getChildAt(2);
        list.scrollBy(0, 100000);
        list.fling(0, 10000);
        waitFor("the empty page", () -> {
            // Each poll advances the clock 300 ms, so the footer's delayed hide becomes due. The
            // count then stays at 13.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300)); // the footer hides 300 ms after the answer
            return footer.getVisibility() == View.GONE;
        });
        assertEquals(13, list.getAdapter().getItemCount());

        // scrolling folded the filter bar; its button unfolds it
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        LinearLayout filterBar = find(a, R.id.ll_attendance);
        assertEquals(0, filterBar.getLayoutParams().height);
        assertEquals(View.VISIBLE, find(a, R.id.tv_Filter).getVisibility());
        find(a, R.id.tv_Filter).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(filterBar.getLayoutParams().height > 0);
        assertEquals(View.GONE, find(a, R.id.tv_Filter).getVisibility());

        // Choosing a sort tag reloads from the first page of 12, and the title shows the tag's
        // name.
        tapTag(a, R.id.sortRecyclerView, "总点击");
        waitFor("the first page again", () -> list.getAdapter().getItemCount() == 12);
        assertEquals("总点击", ((TextView) find(a, R.id.titleView)).getText());
        shadowOf(getMainLooper()).idle();
        list.getChildAt(0).performClick();
        assertOpensBook(a, 3);
    }

    @Test
    public void filtersReloadTheListAndRefreshResetsThem() throws Exception {
        CategoryActivity a = start(CategoryActivity.class, category("完本", 0, 1, -1));
        RecyclerView list = find(a, R.id.recyclerView);
        TextView title = find(a, R.id.titleView);
        // Seven completed books in the served order. Sorting by reads reorders them, the paid
        // filter leaves one, and switching status to serials gives two.
        waitFor("the books", () -> titles(list).toString().equals("[青石巷的猫, 晚风知我意, 长安夜雨, 山中小记, 灯下集, 旧城故事, 云上书简]"));
        assertEquals("完本", title.getText());
        tapTag(a, R.id.sortRecyclerView, "总点击");
        waitFor("by reads", () -> titles(list).toString().equals("[晚风知我意, 长安夜雨, 青石巷的猫, 山中小记, 灯下集, 旧城故事, 云上书简]"));
        assertEquals("总点击", title.getText());
        tapTag(a, R.id.attributeRecyclerView, "付费小说");
        waitFor("paid books", () -> titles(list).toString().equals("[青石巷的猫]"));
        assertEquals("付费小说", title.getText());
        tapTag(a, R.id.statusRecyclerView, "连载");
        waitFor("paid serials", () -> titles(list).toString().equals("[星河归途, 雾港疑案]"));
        assertEquals("连载", title.getText());

        ((BGARefreshLayout) find(a, R.id.rl_modulename_refresh)).beginRefreshing();
        // Refreshing drops the chosen filters and returns to those of the starting intent,
        // including the "完本" title.
        waitFor("the reset list", () -> titles(list).toString().equals("[青石巷的猫, 晚风知我意, 长安夜雨, 山中小记, 灯下集, 旧城故事, 云上书简]"));
        assertEquals("完本", title.getText());
        RecyclerView status = find(a, R.id.statusRecyclerView);
        // The selected status tag uses colour 0xff5bafed and an unselected one 0xff999999. Child 3
        // is 完本 and child 2 is 连载.
        assertEquals(0xff5bafed, ((TextView) status.getChildAt(3).findViewById(R.id.tag)).getCurrentTextColor()); // 完本
        assertEquals(0xff999999, ((TextView) status.getChildAt(2).findViewById(R.id.tag)).getCurrentTextColor()); // 连载
    }

    @Test
    public void aFilterWithoutBooksEmptiesTheList() throws Exception {
        CategoryActivity a = start(CategoryActivity.class, category("玄幻", 1, -1, -1));
        RecyclerView list = find(a, R.id.recyclerView);
        waitFor("the books", () -> titles(list).toString().equals("[剑起云州]"));
        tapTag(a, R.id.statusRecyclerView, "完本");
        // A filter that matches no book must empty the list, not keep the old rows. Switching back
        // must fill it again.
        waitFor("the empty list", () -> titles(list).isEmpty());
        assertEquals("完本", ((TextView) find(a, R.id.titleView)).getText());
        tapTag(a, R.id.statusRecyclerView, "连载");
        waitFor("the books again", () -> titles(list).toString().equals("[剑起云州]"));
    }

    @Test
    public void homeWithoutTheServerEndsItsRefresh() throws Exception {
        // With the server stopped the request fails, and the refresh must still return to IDLE.
        server.stop();
        MainActivity main = start(MainActivity.class, null);
        BGARefreshLayout refresh = openTab(main, R.id.homeMenu).getView().findViewById(R.id.rl_modulename_refresh);
        refresh.beginRefreshing();
        waitFor("the refresh to end", () -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
    }
}
