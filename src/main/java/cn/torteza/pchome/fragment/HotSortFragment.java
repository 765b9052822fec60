/*
 * Shows three ranking lists as pages of a ViewPager, with a row of three tabs above it kept in
 * step with the current page. Loading is a chain: loadBooks requests one list, appends it to
 * bookLists wrapped in a BookListHolder, and then calls itself with the next tab type. The
 * nullPoint step ends the chain by building the adapter over bookLists, and each page inflates a
 * pull-to-refresh RecyclerView bound to its holder's books. Tab taps in onClick and swipes in the
 * page listener both move the highlight, so the tab order click_hot, bestseller, collection must
 * match page positions 0, 1 and 2.
 */
package cn.torteza.pchome.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.BookHotAdapter;
import cn.torteza.pchome.adapter.base.BaseBannerAdapter;
import cn.torteza.pchome.callback.ListCallback;
import cn.torteza.pchome.entity.BookHot;
import cn.torteza.pchome.fragment.base.BaseFragment;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.utils.DeviceUtils;
import cn.torteza.pchome.utils.DimensionUtils;
import cn.torteza.pchome.widget.NormalRefreshViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 类描述：排行榜的ViewPager对应的Fragment
 */
public class HotSortFragment extends BaseFragment {
    private ViewPager viewPager;
    /**
     * Filled in request order by the loading chain, and passed to the adapter only once the
     * nullPoint step is reached.
     */
    private List<BookListHolder> bookLists = new ArrayList<>();

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findView(R.id.viewPager);

        // Starts the chain at the first list; the other lists are fetched one after another from
        // the callback, not in parallel.
        loadBooks(TabType.clickHot);
    }

    /**
     * Steps of the loading chain; nullPoint is not a list but the marker that every list has been
     * requested.
     */
    private enum TabType{
        clickHot, bestseller, collection, nullPoint
    }

    /**
     * 依次加载各榜单，全部加载完成后（nullPoint）设置ViewPager的Adapter
     */
    private void loadBooks(final TabType tabType){
        showLoading();

        // Final step: no request is made, the pages are built from whatever holders bookLists
        // contains now, and the loading indicator is hidden.
        if(tabType == TabType.nullPoint){
            viewPager.setAdapter(new BaseBannerAdapter<BookListHolder>(getActivity(), bookLists) {
                @Override
                protected View getItemView(View convertView,int position, BookListHolder data) {
                    return createPage(convertView, position, data);
                }

                protected View createPage(View convertView, int position, BookListHolder data){
                    // A fresh page layout is inflated on every call and replaces the passed
                    // convertView, so each page gets its own RecyclerView and refresh layout.
                    convertView = View.inflate(context, R.layout.recyclerview_bga_refresh__layout, null);

                    ((RecyclerView)convertView.findViewById(R.id.recyclerView)).setLayoutManager(new LinearLayoutManager(HotSortFragment.this.getActivity()));

                    initRefreshLayout((BGARefreshLayout) convertView.findViewById(R.id.rl_modulename_refresh));

                    BookHotAdapter bookAdapter = new BookHotAdapter();
                    // The holder's list goes to a new BookHotAdapter; an empty list, as added on
                    // failure, gives an empty page.
                    bookAdapter.setData(data.getBooks());
                    ((RecyclerView)convertView.findViewById(R.id.recyclerView)).setAdapter(bookAdapter);

                    return convertView;
                }

                private void initRefreshLayout(BGARefreshLayout bgaRefreshLayout) {
                    // Pull-to-refresh reloads nothing: it only ends the refreshing state 2000 ms
                    // after it starts.
                    bgaRefreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
                        @Override
                        public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
                            getActivity();
                            refreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.endRefreshing();
                                }
                            }, 2000);
                        }

                        @Override
                        public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                            // Returns false, and no load-more work is started for the page.
                            return false;
                        }
                    });
                    bgaRefreshLayout.setRefreshViewHolder(new NormalRefreshViewHolder(context, true));
                }
            });
            hideLoading();

            return;
        }

        // ClassId picks the list: clickHot sends 0, bestseller sends 1, and any other type, here
        // collection, sends 2. The results are parsed as BookHot, with neList passed as the list
        // key.
        NovelApi.getListByKey(getActivity(),"http://readapi.bookserver.example/android/app/ReadCount?ClassId=" + (tabType == TabType.clickHot ? "0" : tabType == TabType.bestseller ? "1" : "2"),
                new HashMap<String, String>(), "neList", new ListCallback<BookHot>() {
                    @Override
                    public void onLoaded(List<BookHot> result, String msg) {
                        // Numbers the books by position as 1-based ranks; for example, a list of
                        // three books gets indices 1, 2 and 3.
                        for(int i=0;i<result.size();i++){
                            result.get(i).setIndex(i+1);
                        }

                        // All three cases append the same way; nullPoint never reaches here
                        // because that step returns before any request.
                        switch (tabType){
                            case clickHot:
                                bookLists.add(new BookListHolder(result));
                                break;
                            case bestseller:
                                bookLists.add(new BookListHolder(result));
                                break;
                            case collection:
                                bookLists.add(new BookListHolder(result));
                                break;
                        }

                        // Advances the chain from clickHot to bestseller, from bestseller to
                        // collection, and from collection to nullPoint, which builds the pages.
                        loadBooks(tabType == TabType.clickHot ? TabType.bestseller : tabType == TabType.bestseller ? TabType.collection : TabType.nullPoint);
                    }

                    @Override
                    public void onFailure(JSONObject serverResult) {
                        onLoaded(new ArrayList<BookHot>(), null);// 空榜单或请求失败也占一页，继续加载后面的榜单
                    }

                    @Override
                    public void onStart() {
                        onLoaded(new ArrayList<BookHot>(), null);
                    }
                }, BookHot.class);
    }

    @Override
    protected void initListeners() {
        // Pushes the tab row below the status bar with top padding equal to the bar's height, plus
        // 30 dp on each side.
        findView(R.id.sort_line).setPadding(DimensionUtils.dipToPx(30), DeviceUtils.getStatusBarHeight(getActivity()), DimensionUtils.dipToPx(30), 0);

        ((LinearLayout.LayoutParams)findView(R.id.click_hot).getLayoutParams()).weight = 1;
        ((LinearLayout.LayoutParams)findView(R.id.bestseller).getLayoutParams()).weight = 1;
        ((LinearLayout.LayoutParams)findView(R.id.collection).getLayoutParams()).weight = 1;

        // This fragment is the click listener for all three tabs; onClick tells them apart by view
        // id.
        findView(R.id.click_hot).setOnClickListener(this);
        findView(R.id.bestseller).setOnClickListener(this);
        findView(R.id.collection).setOnClickListener(this);

        ((TextView)findView(R.id.click_hot).findViewById(R.id.tabName)).setText("点击榜");
        ((TextView)findView(R.id.bestseller).findViewById(R.id.tabName)).setText("畅销榜");
        ((TextView)findView(R.id.collection).findViewById(R.id.tabName)).setText("收藏榜");
        ((TextView)findView(R.id.bestseller).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
        ((TextView)findView(R.id.collection).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
        // The initial state matches page 0: only click_hot keeps its underline and selected color,
        // while the other two are greyed with their underlines hidden.
        findView(R.id.bestseller).findViewById(R.id.tabBottom).setVisibility(View.GONE);
        findView(R.id.collection).findViewById(R.id.tabBottom).setVisibility(View.GONE);

        // Needs viewPager already found by initViews. For the selected position, that tab shows
        // its underline and selected color and the other two are reset; for example, position 1
        // lights bestseller only.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                findView(R.id.click_hot).findViewById(R.id.tabBottom).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                ((TextView)findView(R.id.click_hot).findViewById(R.id.tabName)).setTextColor(Color.parseColor(position == 0 ? "#5bafef" : "#666666"));

                findView(R.id.bestseller).findViewById(R.id.tabBottom).setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                ((TextView)findView(R.id.bestseller).findViewById(R.id.tabName)).setTextColor(Color.parseColor(position == 1 ? "#5bafef" : "#666666"));

                findView(R.id.collection).findViewById(R.id.tabBottom).setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                ((TextView)findView(R.id.collection).findViewById(R.id.tabName)).setTextColor(Color.parseColor(position == 2 ? "#5bafef" : "#666666"));
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        contentView = inflater.inflate(R.layout.fragment_hotsort, container, false);

        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Jumps to the tapped tab's page and applies the same highlight rule as onPageSelected by
        // hand: the tapped tab is underlined and colored, the other two grey with underlines
        // hidden.
        switch (v.getId()){
            case R.id.click_hot:
                viewPager.setCurrentItem(0);
                findView(R.id.click_hot).findViewById(R.id.tabBottom).setVisibility(View.VISIBLE);
                ((TextView)findView(R.id.click_hot).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#5bafef"));
                ((TextView)findView(R.id.bestseller).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                ((TextView)findView(R.id.collection).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                findView(R.id.bestseller).findViewById(R.id.tabBottom).setVisibility(View.GONE);
                findView(R.id.collection).findViewById(R.id.tabBottom).setVisibility(View.GONE);
                break;
            case R.id.bestseller:
                viewPager.setCurrentItem(1);
                findView(R.id.bestseller).findViewById(R.id.tabBottom).setVisibility(View.VISIBLE);
                ((TextView)findView(R.id.bestseller).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#5bafef"));
                ((TextView)findView(R.id.click_hot).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                ((TextView)findView(R.id.collection).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                findView(R.id.click_hot).findViewById(R.id.tabBottom).setVisibility(View.GONE);
                findView(R.id.collection).findViewById(R.id.tabBottom).setVisibility(View.GONE);
                break;
            case R.id.collection:
                viewPager.setCurrentItem(2);
                findView(R.id.collection).findViewById(R.id.tabBottom).setVisibility(View.VISIBLE);
                ((TextView)findView(R.id.collection).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#5bafef"));
                ((TextView)findView(R.id.click_hot).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                ((TextView)findView(R.id.bestseller).findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                findView(R.id.click_hot).findViewById(R.id.tabBottom).setVisibility(View.GONE);
                findView(R.id.bestseller).findViewById(R.id.tabBottom).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Wraps one ranking list, so each page of the adapter carries its books as a single item.
     */
    private class BookListHolder {
        BookListHolder(List<BookHot> books){
            this.books = books;
        }

        private List<BookHot> books;

        List<BookHot> getBooks(){
            return books;
        }
    }
}
