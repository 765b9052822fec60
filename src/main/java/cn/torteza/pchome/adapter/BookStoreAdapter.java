/*
 * Drives the sectioned book store list, where each row's view type picks both a layout and a
 * binding path: a banner header, a row of category tabs, section titles and book entries. Banners
 * and tab menus are fields set from outside, and both must be set before the matching rows bind
 * because those paths read them directly. StickyDecorationHelper is attached to the recycler view
 * and again to each holder as it is attached, with 2 passed each time. Tapping a book row opens
 * its details; tapping a tab moves the highlight and notifies the tab listener.
 */
package cn.torteza.pchome.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torteza.pchome.R;
import cn.torteza.pchome.activity.BookDetailsActivity;
import cn.torteza.pchome.activity.SearchBookActivity;
import cn.torteza.pchome.activity.SignActivity;
import cn.torteza.pchome.entity.BannerEntity;
import cn.torteza.pchome.entity.BannerMenuEntity;
import cn.torteza.pchome.entity.RCountrEntity;
import cn.torteza.pchome.stickitemdecoration.SectionItem;
import cn.torteza.pchome.stickitemdecoration.StickyBaseAdapter;
import cn.torteza.pchome.stickitemdecoration.StickyDecorationHelper;
import cn.torteza.pchome.stickitemdecoration.StickyViewHolder;
import cn.torteza.pchome.utils.DeviceUtils;
import cn.torteza.pchome.utils.DimensionUtils;
import cn.torteza.pchome.utils.ImageDisplayUtils;
import cn.torteza.pchome.utils.SpUtils;
import cn.torteza.pchome.widget.autoscrollviewpager.AutoScrollViewPager;
import cn.rd.pageindicatorview.view.PageIndicatorView;

import java.util.List;

/**
 * 书城框架
 */

public class BookStoreAdapter extends StickyBaseAdapter {


    /**
     * Receives the tab index when a tab is tapped. It may be null, and then a tap only moves the
     * highlight.
     */
    private OnTabClickListener tabClickListener;
    /**
     * Banner entries for the header row; read each time a view type 4 row binds and must be
     * non-null by then.
     */
    private List<BannerEntity> banners;
    /**
     * Tab menu entries; one tab is built per entry the first time the tab row's layout binds.
     */
    private List<BannerMenuEntity> menus;

    public BookStoreAdapter(List list) {
        super(list);
    }

    /**
     * Bridges the untyped base callback to the typed overload below by casting each item to
     * RCountrEntity.
     */
    @Override
    public void bindItem(StickyViewHolder holder, int section, int position, Object item) {
        bindItem(holder, section, position, (RCountrEntity) item);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        StickyDecorationHelper.attach(recyclerView, this, 2);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Routes each attached holder through onHolderAttached so the sticky helper also sees
        // holders as they come on screen.
        onHolderAttached((StickyViewHolder) holder);
    }

    @Override
    public void onHolderAttached(StickyViewHolder holder) {
        super.onHolderAttached(holder);
        StickyDecorationHelper.attach(holder, this, 2);
    }

    /**
     * Maps a view type to its layout; any type other than 1, 2, 4 or 5 yields 0.
     */
    @Override
    public int getLayoutId(int viewType) {

        int layoutID = 0;

        // 1 推荐书籍，2 分类标签栏，4 轮播头部，5 分类标题
        switch (viewType) {

            case 2:
                layoutID = R.layout.adapter_book_store_cate_layout;
                break;
            case 1:
                layoutID = R.layout.adapter_book_store_layout;
                break;
            case 5:
                layoutID = R.layout.adapter_title_header;
                break;
            case 4:
                layoutID = R.layout.adapter_book_store_header_layout;
                break;
        }

        return layoutID;
    }

    /**
     * Binding is chosen by view type, not item content: type 2 builds or refreshes the tabs, 1
     * fills a book card, 4 binds the header from the banners field, and 5 sets a section title.
     * The entity goes unused for types 2 and 4.
     */
    public void bindItem(final StickyViewHolder holder, int section, int position, final RCountrEntity entity) {


        switch (holder.getItemViewType()) {

            case 2:
                buildTabs(holder.itemView.getContext(), holder, position);

                break;
            case 1:
                ImageDisplayUtils.display(entity.getImgurl(), ((ImageView) holder.getView(R.id.book_cover)));
                ((TextView) holder.getView(R.id.book_name)).setText(entity.getTitle());
                ((TextView) holder.getView(R.id.author)).setText("作者：" + entity.getAuthor());
                ((TextView) holder.getView(R.id.bookStatus)).setText(entity.getUpdatestatus());
                ((TextView) holder.getView(R.id.book_details)).setText(entity.getSummary());
                ((TextView) holder.getView(R.id.bookClass)).setText(entity.getNovelclassname());

                // A true isShowBottom hides the divider; INVISIBLE keeps its space, so the row
                // height does not change.
                holder.getView(R.id.bottomDivider).setVisibility(entity.isShowBottom() ? View.INVISIBLE : View.VISIBLE);
                break;
            case 4:
                bindBanner(holder, banners);
                break;
            case 5:
                bindCateTitle(holder, entity);
                break;

        }


        // Only book rows get a click listener, which passes the entity's novel id as the bookId
        // extra.
        if (holder.getItemViewType() == 1) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(holder.itemView.getContext(), BookDetailsActivity.class);
                    intent.putExtra("bookId", entity.getNovelid());
                    holder.itemView.getContext().startActivity(intent);

                }
            });
        }

    }

    /**
     * Builds the tab strip once per layout instance, then on later binds only moves the highlight.
     * In that case the item at this position is read as a SectionItem, and its index picks the
     * tab. That item must therefore be a SectionItem whose index is below the number of tabs.
     */
    private void buildTabs(Context context, StickyViewHolder holder, int position) {

        if (((LinearLayout) holder.getView(R.id.sort_line)).getChildCount() > 0) {

            int index = ((SectionItem) getData().get(position)).getIndex();
            View view = ((LinearLayout) holder.getView(R.id.sort_line)).getChildAt(index);
            selectTab(view);

        } else {

            // First build: 40dp side padding, then one tab per menu entry, each with width 0 and
            // weight 1 so the row is split evenly.
            holder.getView(R.id.sort_line).setPadding(DimensionUtils.dipToPx(40), 0, DimensionUtils.dipToPx(40), 0);

            for (int i = 0; i < menus.size(); i++) {

                View tabBar = View.inflate(context, R.layout.view_tab_bar_layout, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;

                tabBar.setLayoutParams(params);
                tabBar.findViewById(R.id.tabName).setPadding(0, DimensionUtils.dipToPx(12), 0, DimensionUtils.dipToPx(10));

                // Copied into a final local so the click listener reports this tab's own position.
                final int index = i;

                tabBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Greys every sibling tab and hides its underline, then marks the tapped
                        // tab; selectTab follows the same steps.
                        for (int i = 0; i < ((ViewGroup) v.getParent()).getChildCount(); i++) {
                            View child = ((ViewGroup) v.getParent()).getChildAt(i);
                            ((TextView) child.findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                            child.findViewById(R.id.tabBottom).setVisibility(View.GONE);
                        }
                        v.findViewById(R.id.tabBottom).setVisibility(View.VISIBLE);
                        ((TextView) v.findViewById(R.id.tabName)).setTextColor(Color.parseColor("#5bafef"));

                        if (tabClickListener != null)
                            tabClickListener.onTabSelected(v, index);

                    }
                });

                ((TextView) tabBar.findViewById(R.id.tabName)).setText(menus.get(i).getTitle());

                // Each tab's tag holds the count of the menu entry before it, and the first tab
                // holds 0, so counts 5 and 8 give tags 0 and 5. Only the first tab keeps the
                // layout's initial look; the others start grey with the underline hidden.
                if (i != 0) {
                    tabBar.setTag(menus.get(i - 1).getCount());
                    ((TextView) tabBar.findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
                    tabBar.findViewById(R.id.tabBottom).setVisibility(View.GONE);
                } else {
                    tabBar.setTag(0);
                }

                ((LinearLayout) holder.getView(R.id.sort_line)).addView(tabBar);
            }

        }

    }

    /**
     * Highlights v and resets its siblings; v must already be inside the tab strip because its
     * parent's children are walked.
     */
    private void selectTab(View v) {

        for (int i = 0; i < ((ViewGroup) v.getParent()).getChildCount(); i++) {
            View child = ((ViewGroup) v.getParent()).getChildAt(i);
            ((TextView) child.findViewById(R.id.tabName)).setTextColor(Color.parseColor("#666666"));
            child.findViewById(R.id.tabBottom).setVisibility(View.GONE);
        }
        v.findViewById(R.id.tabBottom).setVisibility(View.VISIBLE);
        ((TextView) v.findViewById(R.id.tabName)).setTextColor(Color.parseColor("#5bafef"));

    }

    public void setTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    private void bindCateTitle(StickyViewHolder holder, RCountrEntity entity) {
        ((TextView) holder.getView(R.id.cate)).setText(entity.getTitle());
    }

    public void setBanners(List<BannerEntity> banners) {
        this.banners = banners;
    }

    public void setMenus(List<BannerMenuEntity> menus) {
        this.menus = menus;
    }


    /**
     * Rebuilds the header on each bind. It creates a new BannerAdapter over banners and pads the
     * title bar top by the status bar height plus 5dp. It then shows any saved search key and
     * wires the search box and sighButton. banners must be non-null because its size sets the
     * indicator count.
     */
    private void bindBanner(final StickyViewHolder holder, List<BannerEntity> banners) {

        BannerAdapter bannerAdapter = new BannerAdapter(holder.itemView.getContext(), banners);

        holder.getView(R.id.titleBarView).setPadding(DimensionUtils.dipToPx(5), DeviceUtils.getStatusBarHeight(holder.itemView.getContext()) + DimensionUtils.dipToPx(5), DimensionUtils.dipToPx(5), DimensionUtils.dipToPx(5));

        // The stored key is shown only when one exists; otherwise the layout's own text stays.
        if (SpUtils.getString(holder.itemView.getContext(), "homeSearchKey") != null) {
            ((TextView) holder.getView(R.id.editSearchBook)).setText(SpUtils.getString(holder.itemView.getContext(), "homeSearchKey"));
        }
        holder.getView(R.id.editSearchBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.itemView.getContext().startActivity(new Intent(holder.itemView.getContext(), SearchBookActivity.class));
            }
        });

        (holder.getView(R.id.sighButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(holder.itemView.getContext(), SignActivity.class);
                holder.itemView.getContext().startActivity(intent);

            }
        });

        ((AutoScrollViewPager) holder.getView(R.id.bannerViewPager)).setAdapter(bannerAdapter);
        ((PageIndicatorView) holder.getView(R.id.pageIndicatorView)).setCount(banners.size());
        ((PageIndicatorView) holder.getView(R.id.pageIndicatorView)).setAnimationType(cn.rd.pageindicatorview.view.animation.AnimationType.WORM);
        ((PageIndicatorView) holder.getView(R.id.pageIndicatorView)).setRadius(2);
        ((AutoScrollViewPager) holder.getView(R.id.bannerViewPager)).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((PageIndicatorView) holder.getView(R.id.pageIndicatorView)).setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ((AutoScrollViewPager) holder.getView(R.id.bannerViewPager)).startAutoScroll();

    }

    /**
     * Callback for tab taps; index is the tab's position in the menu list.
     */
    public interface OnTabClickListener {
        void onTabSelected(View view, int index);
    }
}
