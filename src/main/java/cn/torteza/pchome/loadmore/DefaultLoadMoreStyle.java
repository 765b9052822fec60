/*
 * Supplies the stock load-more layout and its loading, failure and end view ids to LoadMoreStyle,
 * which shows one of those views per state.
 */
package cn.torteza.pchome.loadmore;

import cn.torteza.pchome.R;

public final class DefaultLoadMoreStyle extends LoadMoreStyle {
    @Override
    public int getLayoutId() {
        return R.layout.quick_view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return  R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
