/*
 * Shows a home page as one RecyclerView filled by a single network load: loadHomeData fetches a
 * HomeEntity, reshapes its item list into grouped sections with inserted headers, and hands the
 * result, banners and menus to a new BookStoreAdapter. The same load rebuilds the tab row inside
 * the sticky head container (R.id.shc), and each tab carries an adapter position as its tag.
 * Sticky tab clicks (onClick), in-list tab clicks (the adapter listener) and scrolling
 * (onScrolled) keep the highlighted tab and the scroll position in step through the shared
 * layoutManager, the adapter and the RecyclerView's tag. Pull-to-refresh calls loadHomeData again.
 */
package cn.torteza.pchome.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;
import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.BookStoreAdapter;
import cn.torteza.pchome.callback.ItemCallback;
import cn.torteza.pchome.entity.BannerMenuEntity;
import cn.torteza.pchome.entity.HomeEntity;
import cn.torteza.pchome.entity.RCountrEntity;
import cn.torteza.pchome.fragment.base.BaseFragment;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.stickitemdecoration.SectionItem;
import cn.torteza.pchome.stickitemdecoration.StickyHeadContainer;
import cn.torteza.pchome.stickitemdecoration.StickyItemDecoration;
import cn.torteza.pchome.utils.DeviceUtils;
import cn.torteza.pchome.utils.DimensionUtils;
import cn.torteza.pchome.widget.NormalRefreshViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Cached in onAttach and used later for the layout manager, the status bar height, tab
     * inflation and the API call.
     */
    private Context context;
    /**
     * Shared by initViews, the scroll listener and onClick, which all scroll through it by adapter
     * position.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Null until the first successful load; each successful load replaces it with a new adapter
     * over freshly built items.
     */
    private BookStoreAdapter adapter;

    private BGARefreshLayout refreshLayout;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    protected void initViews() {

        showLoading();
        // The refresh layout must be set up before loadHomeData, because the load callbacks call
        // refreshLayout.endRefreshing.
        initRefresh();
        layoutManager = new LinearLayoutManager(context);
        ((RecyclerView) findView(R.id.recyclerView)).setLayoutManager(layoutManager);
        ((RecyclerView) findView(R.id.recyclerView)).addItemDecoration(
                new StickyItemDecoration((StickyHeadContainer) findView(R.id.shc),
                        2, DeviceUtils.getStatusBarHeight(context))

        );
        loadHomeData();

    }

    @Override
    protected void initListeners() {
        // Insets the tab row below the status bar and 40dp in from each side.
        findView(R.id.sort_line).setPadding(
                DimensionUtils.dipToPx(40.0F),
                DeviceUtils.getStatusBarHeight(context),
                DimensionUtils.dipToPx(40.0F),
                0);
        ((RecyclerView) findView(R.id.recyclerView)).addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    //当RecyclerView滚动状态改变时回调
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // A tag is only present after an in-list tab click has stored a target
                        // position. On the next scroll-state change the list jumps there with a
                        // 60dp negative offset, and the tag is cleared so the jump happens once.
                        if (recyclerView.getTag() != null) {
                            int index = (Integer)recyclerView.getTag();
                            layoutManager.scrollToPositionWithOffset(index, -DimensionUtils.dipToPx(60.0F));
                            recyclerView.setTag(null);
                        }
                    }

                    //当RecycleView滚动后调用
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        //获取顶部显示的view的对应的position
                        int pos = layoutManager.findFirstVisibleItemPosition();
                        //根据pos获取顶部显示的view
                        View topView = layoutManager.findViewByPosition(pos);
                        // Runs only when the first visible item is a section header (view type 5)
                        // whose top is within 10 pixels of the list's top. Its tabIndex then picks
                        // the sticky tab to highlight and is copied into item 1, so the in-list
                        // tab bar shows the same tab, and the whole list is redrawn.
                        if (topView != null && topView.getTop() < 10
                                && adapter.getItemViewType(pos) == 5) {
                            View v = ((LinearLayout) findView(R.id.shc).findViewById(R.id.sort_line)).getChildAt(((SectionItem) adapter.getData().get(pos)).getTabIndex());
                            selectTab(v);
                            ((SectionItem) adapter.getData().get(1)).setTabIndex(((SectionItem) adapter.getData().get(pos)).getTabIndex());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
        );
    }

    /**
     * Resets every sibling under the view's parent to gray with the underline hidden, then gives
     * only the passed view the visible underline and the highlight color. Each sibling must
     * contain tabName and tabBottom.
     */
    private void selectTab(View view) {
        for (int i = 0; i < ((ViewGroup) view.getParent()).getChildCount(); i++) {
            View childView = ((ViewGroup) view.getParent()).getChildAt(i);
            ((TextView) childView.findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
            childView.findViewById(R.id.tabBottom).setVisibility(View.GONE);
        }
        view.findViewById(R.id.tabBottom).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.tabName)).setTextColor(Color.parseColor("#5bafef"));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_home, parent, false);
        return contentView;
    }

    /**
     * Click handler for the sticky tabs built in loadHomeData. Each tab's tag is an Integer
     * adapter position, and the list scrolls so that position's top sits 60dp above the list's top
     * edge.
     */
    @Override
    public void onClick(View v) {
        selectTab(v);
        layoutManager.scrollToPositionWithOffset((int) v.getTag(), -DimensionUtils.dipToPx(60.0F));
    }

    /**
     * Requests the home page data with an empty parameter map and has NovelApi parse the reply
     * into HomeEntity. On success the item list is reshaped in place before the adapter is built,
     * so the steps below depend on running in this order.
     */
    private void loadHomeData() {
        NovelApi.getItem(context, "http://readapi.novel.example/android/app/HomePage",
                new HashMap(), new ItemCallback<HomeEntity>() {
                    @Override
                    public void onStart() {
                        // The loading indicator and the refresh spinner are dismissed as soon as
                        // the request starts, and again in onSuccess and onFailure.
                        hideLoading();
                        refreshLayout.endRefreshing();
                    }

                    @Override
                    public void onSuccess(HomeEntity homeEntity, JSONObject originalJSON) {
                        hideLoading();
                        // Bubble sort of the item list by ascending classid. Items are swapped
                        // only on a strict greater-than, so items sharing a classid keep their
                        // received order; for example classids 9, 7, 9, 7 become 7, 7, 9, 9.
                        for (int j = 0; j < homeEntity.getrCountrList().size() - 1; j++) {
                            for (int i = 0; i < homeEntity.getrCountrList().size() - 1 - j; i++) {
                                if (homeEntity.getrCountrList().get(i).getClassid() > homeEntity.getrCountrList().get(i + 1).getClassid()) {
                                    RCountrEntity temp = homeEntity.getrCountrList().get(i);
                                    homeEntity.getrCountrList().set(i, homeEntity.getrCountrList().get(i + 1));
                                    homeEntity.getrCountrList().set(i + 1, temp);
                                }
                            }
                        }
                        // For each Recorc entry, in its own order, collects at most five items
                        // whose classid equals that entry's id: count starts at 1 and an item is
                        // added only while count is at most 5. Items whose classid matches no
                        // entry are dropped, so the group order now follows the Recorc list.
                        List<RCountrEntity> rCountrEntities = new ArrayList<>();
                        for (int i = 0; i < homeEntity.getRecorcList().size(); i++) {
                            int count = 1;
                            for (int j = 0; j < homeEntity.getrCountrList().size(); j++) {
                                if (homeEntity.getrCountrList().get(j).getClassid() == homeEntity.getRecorcList().get(i).getId()) {
                                    if (count > 5) continue;
                                    rCountrEntities.add(homeEntity.getrCountrList().get(j));
                                    count++;
                                }
                            }
                        }
                        homeEntity.setrCountrList(rCountrEntities);
                        // Drops every item with classid 44, 43 or 62. After a removal i is stepped
                        // back, so the element that shifted into position i is checked too.
                        for (int i = 0; i < homeEntity.getrCountrList().size(); i++) {
                            if (homeEntity.getrCountrList().get(i).getClassid() == 44
                                    || homeEntity.getrCountrList().get(i).getClassid() == 43
                                    || homeEntity.getrCountrList().get(i).getClassid() == 62) {
                                homeEntity.getrCountrList().remove(homeEntity.getrCountrList().get(i));
                                i--;
                            }
                        }
                        // Copies each item's rtype from its matching Recorc entry, then forces it
                        // to 0 when the item's tp is 1. The span size comes from the entry's
                        // rtype, not the item's: 1 when the entry's rtype is 1, otherwise 3, so a
                        // tp 1 item in such a group keeps span 1.
                        for (int i = 0; i < homeEntity.getrCountrList().size(); i++) {
                            for (int j = 0; j < homeEntity.getRecorcList().size(); j++) {
                                if (homeEntity.getrCountrList().get(i).getClassid() == homeEntity.getRecorcList().get(j).getId()) {
                                    homeEntity.getrCountrList().get(i).setRtype(homeEntity.getRecorcList().get(j).getRtype());
                                    if (homeEntity.getrCountrList().get(i).getTp() == 1) {
                                        homeEntity.getrCountrList().get(i).setRtype(0);
                                    }
                                    if (homeEntity.getRecorcList().get(j).getRtype() == 1) {
                                        homeEntity.getrCountrList().get(i).setSpanSize(1);
                                    } else {
                                        homeEntity.getrCountrList().get(i).setSpanSize(3);
                                    }
                                }
                            }
                        }
                        // Inserts a header entity (rtype 3, span 3, titled with the item's name)
                        // before the first item of each run of equal classids, and flags that item
                        // with showBottom. After the insert the flagged item sits at i + 1 with
                        // the same classid, so the next pass does not insert again. For example,
                        // classids 7, 7, 9 become header 7, 7, 7, header 9, 9. Because classID
                        // starts at 0, a leading run with classid 0 gets no header.
                        int classID = 0;
                        for (int i = 0; i < homeEntity.getrCountrList().size(); i++) {
                            if (classID != homeEntity.getrCountrList().get(i).getClassid()) {
                                homeEntity.getrCountrList().get(i).setShowBottom(true);
                                classID = homeEntity.getrCountrList().get(i).getClassid();
                                RCountrEntity rCountrEntity = new RCountrEntity();
                                rCountrEntity.setClassid(homeEntity.getrCountrList().get(i).getClassid());
                                rCountrEntity.setRtype(3);
                                rCountrEntity.setSpanSize(3);
                                rCountrEntity.setTitle(homeEntity.getrCountrList().get(i).getName());
                                homeEntity.getrCountrList().add(i, rCountrEntity);
                            }
                        }

                        // Two fixed leading items with view types 4 and 2 and no entity. Item 1 is
                        // the one whose tabIndex onScrolled rewrites, and section items therefore
                        // start at adapter position 2.
                        List<cn.torteza.pchome.stickitemdecoration.SectionItem> beans = new ArrayList<>();
                        beans.add(new cn.torteza.pchome.stickitemdecoration.SectionItem(
                                null,
                                4, null, 0));
                        beans.add(new cn.torteza.pchome.stickitemdecoration.SectionItem(
                                null,
                                2, null, 0));

                        // Headers become view type 5 items that carry their section number as
                        // tabIndex and open a new menu. Other items become type 1 and add one to
                        // the latest menu's count, which relies on a header coming first. A menu's
                        // count starts at its header's adapter position (2 for the first menu,
                        // otherwise the previous count plus 1) and ends at its last item's
                        // position. For example, two sections of three items give header A at 2
                        // with count 5, then header B at 6 with count 9.
                        List<BannerMenuEntity> bannerMenuEntities = new ArrayList<>();
                        int viewPagerIndex = 0;
                        for (RCountrEntity rCountrEntity : homeEntity.getrCountrList()) {
                            if (rCountrEntity.getRtype() != 3) {
                                beans.add(new SectionItem(rCountrEntity, 1, rCountrEntity.getTitle(),0));
                                bannerMenuEntities.get(bannerMenuEntities.size() - 1).setCount(bannerMenuEntities.get(bannerMenuEntities.size() - 1).getCount() + 1);
                            } else {
                                beans.add(new SectionItem(rCountrEntity, 5, rCountrEntity.getTitle(), viewPagerIndex));
                                // The menu title is the first two characters of the header title,
                                // so every header title needs at least two characters.
                                bannerMenuEntities.add(
                                        new BannerMenuEntity(rCountrEntity.getTitle().substring(0, 2),
                                                bannerMenuEntities.size() == 0 ? 2 : bannerMenuEntities.get(bannerMenuEntities.size() - 1).getCount() + 1));
                                viewPagerIndex++;
                            }
                        }

                        // Rebuilds the sticky tab row from the menus. The row is cleared only when
                        // there is at least one menu, so an empty reply leaves the old tabs in
                        // place. Each tab takes an equal share of the width.
                        for (int i = 0; i < bannerMenuEntities.size(); i++) {
                            if (i == 0) {
                                ((LinearLayout) findView(R.id.shc).findViewById(R.id.sort_line)).removeAllViews();
                            }
                            View view = View.inflate(context, R.layout.view_tab_bar_layout, null);
                            view.findViewById(R.id.tabName).setPadding(0, DimensionUtils.dipToPx(12.0F), 0, DimensionUtils.dipToPx(10.0F));
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.weight = 1;
                            view.setLayoutParams(layoutParams);
                            view.setOnClickListener(HomeFragment.this);
                            ((TextView) view.findViewById(R.id.tabName)).setText(bannerMenuEntities.get(i).getTitle());
                            // Tab i's tag is the previous menu's final count, which is the
                            // position just before header i (5 in the example above). Tab 0
                            // scrolls to position 0 and keeps its inflated look, while the other
                            // tabs start gray with the underline hidden.
                            if (i != 0) {
                                view.setTag(bannerMenuEntities.get(i - 1).getCount());
                                ((TextView) view.findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                                view.findViewById(R.id.tabBottom).setVisibility(View.GONE);
                            } else {
                                view.setTag(0);
                            }
                            ((LinearLayout) findView(R.id.shc).findViewById(R.id.sort_line)).addView(view);

                        }
                        refreshLayout.endRefreshing();

                        // A new adapter replaces any earlier one on each successful load, so
                        // refreshed data is never merged with old items.
                        adapter = new BookStoreAdapter(
                                beans
                        );
                        adapter.setMenus(bannerMenuEntities);
                        adapter.setBanners(homeEntity.getBannerList());
                        // Handles an in-list tab click: it highlights the matching sticky tab,
                        // starts a 220dp smooth scroll, and stores the clicked view's tag in the
                        // RecyclerView's tag, which onScrollStateChanged turns into the final
                        // jump. That tag must be an Integer.
                        adapter.setTabClickListener(new BookStoreAdapter.OnTabClickListener() {
                            @Override
                            public void onTabSelected(View v, int position) {
                                selectTab(((LinearLayout) findView(R.id.shc).findViewById(R.id.sort_line)).getChildAt(position));
                                ((RecyclerView) findView(R.id.recyclerView)).smoothScrollBy(0, DimensionUtils.dipToPx(220.0F));
                                findView(R.id.recyclerView).setTag(v.getTag());
                            }
                        });
                        ((RecyclerView) findView(R.id.recyclerView)).setAdapter(adapter);

                    }

                    @Override
                    public void onFailure(JSONObject originalJSON) {
                        // On failure the spinners stop and the previous adapter, if any, stays
                        // shown.
                        hideLoading();
                        refreshLayout.endRefreshing();
                    }
                }, HomeEntity.class
        );
    }

    /**
     * Registers this fragment as the refresh delegate, so a pull calls back into
     * onBGARefreshLayoutBeginRefreshing, and gives the pull and load-more areas a white
     * background.
     */
    private void initRefresh() {
        refreshLayout = (BGARefreshLayout) findView(R.id.rl_modulename_refresh);
        refreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new NormalRefreshViewHolder(context, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多...");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.white);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.white);
    }

    /**
     * A pull-down refresh reruns the whole load, rebuilding the items, the menus and the tabs.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        loadHomeData();
    }

    /**
     * Returning false tells BGARefreshLayout there is nothing more to load, so no load-more
     * request is made here.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }
}
