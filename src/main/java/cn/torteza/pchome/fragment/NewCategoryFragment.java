/*
 * Shows a screen of book categories. It has a grid built from BaseApplication.categories, with the
 * first two entries skipped, three fixed tiles and a search button. Each tile click opens
 * CategoryActivity, passing a name, class id, status, attribute and sort as intent extras; the
 * search button opens SearchBookActivity. initViews must run before initListeners, because the
 * width it computes also sizes the fixed tiles. When the category list is null or empty, no grid
 * adapter is set and a TabEvent asks for the home tab instead.
 */
package cn.torteza.pchome.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torteza.pchome.BaseApplication;
import cn.torteza.pchome.R;
import cn.torteza.pchome.adapter.base.BaseListAdapter;
import cn.torteza.pchome.activity.CategoryActivity;
import cn.torteza.pchome.activity.MainActivity;
import cn.torteza.pchome.activity.SearchBookActivity;
import cn.torteza.pchome.event.TabEvent;
import cn.torteza.pchome.entity.BookCategory;
import cn.torteza.pchome.fragment.base.BaseFragment;
import cn.torteza.pchome.utils.DeviceUtils;
import cn.torteza.pchome.utils.DimensionUtils;
import cn.torteza.pchome.utils.ImageDisplayUtils;

public class NewCategoryFragment extends BaseFragment {

    /**
     * Height in pixels of each grid cell and the base width of the fixed tiles. It stays 0 until
     * initViews runs.
     */
    private int itemWidth = 0;

    @Override
    protected void initViews() {
        itemWidth = DimensionUtils.getScreenWidth(getActivity());
        // The width is one third of the screen width, minus the 18dp left padding each cell gets.
        // For example, on a 1080px-wide screen where dipToPx(18) returns 54, the result is 360 -
        // 54 = 306px.
        itemWidth = itemWidth / 3 - DimensionUtils.dipToPx(18);
        if (null != BaseApplication.categories && BaseApplication.categories.size() != 0) {

            // The grid's height is fixed to the screen width in pixels rather than measured from
            // its content.
            findView(R.id.gridView).getLayoutParams().height = DimensionUtils.getScreenWidth(getActivity());
            // 跳过前两个分类
            ((GridView) findView(R.id.gridView)).setAdapter(new BaseListAdapter<BookCategory>(getActivity(), BaseApplication.categories.subList(2, BaseApplication.categories.size())) {
                // Each cell is bound to this listener in getView. The tag set there holds the
                // BookCategory for the cell's current position, so a recycled cell opens the
                // category it now shows. Status and attribute are both -1 and sort is 0.
                @Override
                public void onClick(View v) {
                    BookCategory category = (BookCategory) v.getTag();
                    // The intent is built with MainActivity.activityContext, but it is started
                    // through the fragment.
                    Intent intent = new Intent(MainActivity.activityContext, CategoryActivity.class);
                    intent.putExtra("className", category.getName());
                    intent.putExtra("classId", category.getId());
                    intent.putExtra("status", -1);
                    intent.putExtra("attribute", -1);
                    intent.putExtra("sort", 0);
                    NewCategoryFragment.this.startActivity(intent);
                }

                @Override
                public View getView(int position, View view, ViewGroup parent) {
                    // Cells are built only when none is being recycled. The image must be added
                    // before the text, because the binding below reads them back as child 0 and
                    // child 1.
                    if (view == null) {
                        view = new RelativeLayout(NewCategoryFragment.this.getActivity());
                        // The image and the text share one LayoutParams, so the label is laid over
                        // the image at the full width and itemWidth height.
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, itemWidth);
                        ImageView imageView = new ImageView(NewCategoryFragment.this.getActivity());
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setLayoutParams(param);
                        ((RelativeLayout) view).addView(imageView);
                        TextView textView = new TextView(NewCategoryFragment.this.getActivity());
                        textView.setLayoutParams(param);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(Color.WHITE);
                        textView.setTextSize(15);
                        ((RelativeLayout) view).addView(textView);
                        // Here "this" is the adapter, so cell clicks go to the adapter's onClick
                        // above, not to the fragment's onClick.
                        view.setOnClickListener(this);
                    }
                    // Only positions 0 to 2, the first row of three, have no top padding. It is set
                    // on every bind, so a recycled view takes the padding of its new position.
                    view.setPadding(DimensionUtils.dipToPx(18), position > 2 ? DimensionUtils.dipToPx(18) : 0, 0, 0);
                    view.setTag(data.get(position));
                    ImageDisplayUtils.display(data.get(position).getImgurl(), (ImageView) ((ViewGroup) view).getChildAt(0));
                    ((TextView) ((ViewGroup) view).getChildAt(1)).setText(data.get(position).getName());
                    return view;
                }
            });
        } else {
            // With no categories loaded, a toast is shown and a home-tab TabEvent is posted on the
            // default EventBus.
            showToast("正在初始化...");
            org.greenrobot.eventbus.EventBus.getDefault().post(new TabEvent(TabEvent.Tab.home));
        }
    }

    /**
     * Moves the title and search button down by the status bar height plus 10dp and 5dp. Sets the
     * three fixed tiles to itemWidth minus 3dp, for example 306 - 9 = 297px when 3dp is 9px.
     */
    @Override
    protected void initListeners() {
        ((RelativeLayout.LayoutParams) findView(R.id.titleView).getLayoutParams()).setMargins(0, DeviceUtils.getStatusBarHeight(getActivity()) + DimensionUtils.dipToPx(10), 0, 0);
        ((RelativeLayout.LayoutParams) findView(R.id.search_button).getLayoutParams()).setMargins(0, DeviceUtils.getStatusBarHeight(getActivity()) + DimensionUtils.dipToPx(5), DimensionUtils.dipToPx(16), 0);
        // itemWidth is set in initViews, which the base class calls first, whether or not the
        // categories have been loaded.
        findView(R.id.wanben).getLayoutParams().width = itemWidth - DimensionUtils.dipToPx(3);
        findView(R.id.lianzai).getLayoutParams().width = itemWidth - DimensionUtils.dipToPx(3);
        findView(R.id.mianfei).getLayoutParams().width = itemWidth - DimensionUtils.dipToPx(3);
        // These three tiles use the fragment itself as their listener, so their clicks are handled
        // by onClick at the end of this class.
        findView(R.id.lianzai).setOnClickListener(this);
        findView(R.id.wanben).setOnClickListener(this);
        findView(R.id.mianfei).setOnClickListener(this);
        findView(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),
                        SearchBookActivity.class));
            }
        });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same value is stored again by BaseFragment.onCreateView, which assigns the return
        // value to contentView.
        return contentView = inflater.inflate(R.layout.fragment_new_category, container, false);
    }

    /**
     * Every fixed tile passes classId 0 and sort 0. They differ in the name and in which field
     * leaves -1: status 1, status 0, or attribute 0.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), CategoryActivity.class);
        switch (v.getId()) {
            case R.id.wanben:
                intent.putExtra("className", "完本");
                intent.putExtra("classId", 0);
                intent.putExtra("status", 1);
                intent.putExtra("attribute", -1);
                intent.putExtra("sort", 0);
                break;
            case R.id.lianzai:
                intent.putExtra("className", "连载");
                intent.putExtra("classId", 0);
                intent.putExtra("status", 0);
                intent.putExtra("attribute", -1);
                intent.putExtra("sort", 0);
                break;
            case R.id.mianfei:
                intent.putExtra("className", "免费");
                intent.putExtra("classId", 0);
                intent.putExtra("status", -1);
                intent.putExtra("attribute", 0);
                intent.putExtra("sort", 0);
                break;
        }
        // A click from a view with any other id reaches this line with no extras added.
        startActivity(intent);
    }
}
