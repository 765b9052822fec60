/*
 * Shows a paged list of books filtered by class, progress status, attribute and sort order, with a
 * collapsible bar of tag grids for changing those filters. initView builds the grids and the
 * scroll-driven bar animation. initListener must run after it, since it reads the starting filters
 * from the intent, marks the matching tags, refreshes those grids and loads the first page. A tag
 * tap resets pageIndex and reloads with all four current ids; pull-down refresh restarts from the
 * intent filters, and load-more asks for the next 12 books. loadBooks' callbacks share pageIndex,
 * bookAdapter and hasMore to decide whether to create, replace or append the list.
 */
package cn.torteza.pchome.activity;

import android.animation.ValueAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;
import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.BookCategoryAdapter;
import cn.torteza.pchome.adapter.CategoryAdapter;
import cn.torteza.pchome.activity.base.BaseActivity;
import cn.torteza.pchome.callback.ListCallback;
import cn.torteza.pchome.entity.BookCategory;
import cn.torteza.pchome.entity.CategoryEntity;
import cn.torteza.pchome.network.NovelApi;
import cn.torteza.pchome.widget.NormalRefreshViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 书籍分类下的书城页面
 */
public class CategoryActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private RecyclerView bookList;
    private CategoryAdapter bookAdapter;
    private BGARefreshLayout refreshLayout;
    /**
     * Current filters sent by loadBooks; tag taps and initListener overwrite them.
     */
    private int classId;
    private int sortId;
    private int statusId;
    /**
     * Starts at -1, the id of the "全部" attribute tag, but initListener replaces it with the intent
     * extra, which defaults to 0.
     */
    private int attributeId = -1;
    /**
     * Page counter, not an offset: loadBooks sends pageIndex * 12 as the server's pageIndex.
     */
    private int pageIndex;
    private RecyclerView classRecycler;
    private RecyclerView statusRecycler;
    private RecyclerView attributeRecycler;
    private RecyclerView sortRecycler;
    private List<BookCategory> attributes;
    private LinearLayout filterBar;
    private TextView filterButton;
    /**
     * Whether load-more may continue; set true only when a page arrives and false on start or
     * failure.
     */
    private boolean hasMore = true;
    private boolean filterVisible = true;


    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    @Override
    public void initView() {
        initRefreshLayout();
        bookList = (RecyclerView) findViewWithClick(R.id.recyclerView, false);
        filterBar = (LinearLayout) findViewById(R.id.ll_attendance);
        filterButton = (TextView) findViewById(R.id.tv_Filter);
        bookList.setLayoutManager(new LinearLayoutManager(this));
        classRecycler = (RecyclerView) findViewById(R.id.classIdRecyclerView);//初始化分类
        // The class grid is built but hidden together with its divider, so the class normally
        // comes from the launching intent.
        classRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        classRecycler.setVisibility(View.GONE);
        findViewById(R.id.classDivider).setVisibility(View.GONE);
        statusRecycler = (RecyclerView) findViewById(R.id.statusRecyclerView);//初始化进度
        statusRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        attributeRecycler = (RecyclerView) findViewById(R.id.attributeRecyclerView);//初始化属性
        attributeRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        sortRecycler = (RecyclerView) findViewById(R.id.sortRecyclerView);//初始化排序
        sortRecycler.setLayoutManager(new GridLayoutManager(this, 4));

        setupClassFilter(BaseApplication.categories);
        setupStatusFilter(BaseApplication.progressCategories);
        setupAttributeFilter();
        setupSortFilter();

        filterBar.getMeasuredHeight();
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // measure(0, 0) passes UNSPECIFIED specs, giving the bar's full natural height
                // even while its layout height is 0, so it can be expanded from 0 to that height.
                filterBar.measure(0, 0);
                int measuredHeight = filterBar.getMeasuredHeight();
                animateFilterBar(filterBar, 0, measuredHeight);

            }
        });
        bookList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //向上滑动，隐藏条件选项卡
                if (dy > 0) {
                    // Collapses from the bar's current measured height to 0, starting a new
                    // animator for each scroll event with a positive dy.
                    int measuredHeight = filterBar.getMeasuredHeight();
                    animateFilterBar(filterBar, measuredHeight, 0);
                } else if (dy == 0 && filterBar.getHeight() == 0) {
                    //未滚动且选项卡已收起时，重新展开选项卡
                    filterBar.measure(0, 0);
                    int measuredHeight = filterBar.getMeasuredHeight();
                    animateFilterBar(filterBar, 0, measuredHeight);
                }
            }
        });
    }

    private void animateFilterBar(final LinearLayout target, final int from, final int to) {
        // Animates the bar's layout height between from and to, rounding each frame half up, so
        // 119.6 sets 120 px. Reaching 0 shows the filter button, and reaching the larger endpoint
        // hides it, in either direction.
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (Float) valueAnimator.getAnimatedValue();
                int intVal = (int) (val + 0.5f);
                ViewGroup.LayoutParams lp = target.getLayoutParams();
                lp.height = intVal;
                target.setLayoutParams(lp);
                if (intVal == 0) {
                    filterButton.setVisibility(View.VISIBLE);

                } else if (intVal == (from > to ? from : to)) {
                    filterButton.setVisibility(View.GONE);

                }
            }
        });
    }

    /**
     * 初始化按照排序条件
     */
    private void setupSortFilter() {
        BookCategoryAdapter sortAdapter = new BookCategoryAdapter();
        List<BookCategory> sorts = new ArrayList<>();
        // Builds three tags: a header "排序方式" with id -2, then ids 0 and 1 for "最近更新" and "总点击",
        // with id 0 focused to match sortId's default of 0.
        for (int i = 0; i < 3; i++) {
            BookCategory b = new BookCategory();
            b.setId(i == 0 ? -2 : i - 1);
            b.setName(i == 0 ? "排序方式" : i == 1 ? "最近更新" : "总点击");
            b.setFocus(i == 1);
            sorts.add(b);
        }
        sortAdapter.setData(sorts);
        sortAdapter.setClickListener(new BookCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(View view, BookCategory item) {
                //切换列表将分页改为0
                pageIndex = 0;
                sortId = item.getId();
                TextView titleView = (TextView) findViewById(R.id.titleView);
                titleView.setText(item.getName());
                // All four filters are resent, so changing one keeps the others; pageIndex was
                // reset first, so the reply fills the list from the top.
                loadBooks(classId, statusId, attributeId, sortId);
            }
        });
        sortRecycler.setAdapter(sortAdapter);
    }

    /**
     * 初始化按照作品属性搜索
     */
    private void setupAttributeFilter() {
        BookCategoryAdapter attributeAdapter = new BookCategoryAdapter();
        attributes = new ArrayList<>();
        // Builds four tags with ids -2 to 1: the header, "全部" (-1, focused), "免费小说" (0) and "付费小说"
        // (1). The list is kept in attributes so initListener can refocus it by id.
        for (int i = 0; i < 4; i++) {
            BookCategory b = new BookCategory();
            b.setId(i - 2);
            b.setName(i == 0 ? "作品属性" : i == 1 ? "     全部" : i == 2 ? "免费小说" : "付费小说");
            b.setFocus(i == 1);
            attributes.add(b);
        }
        attributeAdapter.setData(attributes);
        attributeAdapter.setClickListener(new BookCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(View view, BookCategory item) {
                //切换列表将分页改为0
                pageIndex = 0;
                attributeId = item.getId();
                TextView titleView = (TextView) findViewById(R.id.titleView);
                titleView.setText(item.getName());
                loadBooks(classId, statusId, attributeId, sortId);
            }
        });
        attributeRecycler.setAdapter(attributeAdapter);
    }

    /**
     * @param items 以状态搜索书籍的标签
     */
    private void setupStatusFilter(List<BookCategory> items) {
        // Uses the shared BaseApplication.progressCategories list; initListener later sets focus
        // on that list's items by status id and then notifies this grid.
        BookCategoryAdapter statusAdapter = new BookCategoryAdapter();
        statusAdapter.setData(items);
        statusAdapter.setClickListener(new BookCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(View view, BookCategory item) {
                //切换列表将分页改为0
                pageIndex = 0;
                statusId = item.getId();
                TextView titleView = (TextView) findViewById(R.id.titleView);
                titleView.setText(item.getName());
                loadBooks(classId, statusId, attributeId, sortId);
            }
        });
        statusRecycler.setAdapter(statusAdapter);
    }

    /***
     *
     * @param items 以分类搜索书籍的标签
     */
    private void setupClassFilter(List<BookCategory> items) {
        BookCategoryAdapter classAdapter = new BookCategoryAdapter();
        // Fed from BaseApplication.categories; initListener focuses every entry whose name equals
        // the className extra, so two classes with the same name would both be focused.
        classAdapter.setData(items);
        classAdapter.setClickListener(new BookCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(View view, BookCategory item) {
                classId = item.getId();
                //切换列表将分页改为0
                pageIndex = 0;
                TextView titleView = (TextView) findViewById(R.id.titleView);
                titleView.setText(item.getName());
                loadBooks(classId, statusId, attributeId, sortId);
            }
        });
        classRecycler.setAdapter(classAdapter);
    }


    @Override
    public void initListener() {
        // Every filter defaults to 0 when its extra is missing, including attributeId, which
        // overrides the field's -1.
        sortId = getIntent().getIntExtra("sort", 0);
        classId = getIntent().getIntExtra("classId", 0);
        statusId = getIntent().getIntExtra("status", 0);
        attributeId = getIntent().getIntExtra("attribute", 0);
        String className = getIntent().getStringExtra("className");
        if (BaseApplication.categories != null) {
            for (BookCategory b : BaseApplication.categories) {
                // Focus is matched by name here but by id for status and attribute; a null
                // className focuses nothing, since equals(null) is false.
                b.setFocus(b.getName().equals(className));
            }
        }
        classRecycler.getAdapter().notifyDataSetChanged();
        TextView titleView = (TextView) findViewById(R.id.titleView);
        titleView.setText(className);
        //状态
        if (BaseApplication.categories != null) {
            for (BookCategory b : BaseApplication.progressCategories) {
                b.setFocus(statusId == b.getId());
            }
        }

        statusRecycler.getAdapter().notifyDataSetChanged();
        //属性
        if (BaseApplication.categories != null) {
            for (BookCategory b : attributes) {
                b.setFocus(attributeId == b.getId());
            }
        }
        attributeRecycler.getAdapter().notifyDataSetChanged();

        // Loads the page in pageIndex, which is 0 on first open and after a refresh.
        loadBooks(classId, statusId, attributeId, sortId);
        findViewWithClick(R.id.backHome, true);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_category);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome:
                finish();
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        pageIndex = 0;
        // Clearing bookAdapter makes onLoaded take its first branch and build a new adapter for
        // the reply.
        bookAdapter = null;
        initListener(); // back to the filters the screen opened with (its class too), with their title and tags
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Advances before loading, and onFailure steps it back so the same page is asked for
        // again. The return is hasMore as it stands once loadBooks returns, which the request
        // callbacks set.
        pageIndex++;
        loadBooks(classId, statusId, attributeId, sortId);
        return hasMore;
    }

    private void loadBooks(int classId, int progress, int attribute, int sort) {
        Map<String, String> params = new HashMap<>();
        params.put("classId", classId + "");
        params.put("status", progress + "");
        params.put("attribute", attribute + "");
        params.put("sort", sort + "");
        // The server field named pageIndex takes an item offset: page 2 sends "24" with pageSize
        // "12".
        params.put("pageIndex", pageIndex * 12 + "");
        params.put("pageSize", "12");
        NovelApi.postList(this, "http://api.reader.example/android/app/CateSelect", params, new ListCallback<CategoryEntity>() {
            @Override
            public void onStart() {
                // Load-more stays off until a later onLoaded sets hasMore again; both indicators
                // stop here as well.
                hasMore = false;
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
                if (pageIndex == 0) bookList.setAdapter(bookAdapter = null); // an empty first page ("[]") ends here too
                pageIndex--;
            }

            @Override
            public void onLoaded(List<CategoryEntity> items, String json) {
                hasMore = true;
                // There are three cases. With no adapter on page 0 (first open or after refresh),
                // one is built; a later page appends; page 0 with an existing adapter (a tag
                // change) replaces the data and scrolls back to the top.
                if (bookAdapter == null && pageIndex == 0) {
                    refreshLayout.endRefreshing();
                    bookAdapter = new CategoryAdapter();
                    bookAdapter.setData(items);
                    bookList.setAdapter(bookAdapter);
                } else if (pageIndex > 0) {
                    refreshLayout.endLoadingMore();
                    bookAdapter.addData(items);
                } else if (pageIndex == 0) {
                    refreshLayout.endRefreshing();
                    bookAdapter.setData(items);
                    bookList.scrollToPosition(0);
                }
            }

            @Override
            public void onFailure(JSONObject json) {
                // Stops both indicators because the failing request may have been either a refresh
                // or a load-more.
                hasMore = false;
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
                pageIndex--;
            }
        }, CategoryEntity.class);
    }

    private void initRefreshLayout() {
        // Uses the same setup as the chapter list: a white refresh header and a white load-more
        // footer labelled "正在加载更多...".
        refreshLayout = (BGARefreshLayout) findViewWithClick(R.id.rl_modulename_refresh, false);
        refreshLayout.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new NormalRefreshViewHolder(this, true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("正在加载更多...");
        refreshViewHolder.setLoadMoreBackgroundColorRes(R.color.white);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.white);
    }
}
