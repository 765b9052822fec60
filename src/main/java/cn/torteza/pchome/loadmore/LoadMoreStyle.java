package cn.torteza.pchome.loadmore;

import cn.torteza.pchome.adapter.base.BaseViewHolder;

/**
 * Subclasses supply the load-more layout and its child view ids. For a state from 1 to 4, applyTo
 * shows at most one of those views.
 */
public abstract class LoadMoreStyle {

    // 状态：1 全部隐藏，2 正在加载，3 加载失败，4 加载完毕
    private int state = 1;
    private boolean forceEnd = false;

    /**
     * 设置当前状态
     *
     * @param state 当前状态，取值为 1、2、3、4 中的一个
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * 获取当前状态
     *
     * @return 当前状态，取值为 1、2、3、4 中的一个
     */
    public int getState() {
        return state;
    }

    /**
     * 将当前状态应用到 Item 上
     */
    public void applyTo(BaseViewHolder holder) {
        // Any value outside 1 to 4 leaves every view as it was.
        switch (state) {
            case 1:
                showLoading(holder, false);
                showLoadFail(holder, false);
                showEnd(holder, false);
                break;
            case 2:
                showLoading(holder, true);
                showLoadFail(holder, false);
                showEnd(holder, false);
                break;
            case 3:
                showLoading(holder, false);
                showLoadFail(holder, true);
                showEnd(holder, false);
                break;
            case 4:
                showLoading(holder, false);
                showLoadFail(holder, false);
                showEnd(holder, true);
                break;
        }
    }

    /**
     * 显示或隐藏正在加载视图
     *
     * @param show 是否显示
     */
    private void showLoading(BaseViewHolder holder, boolean show) {
        holder.setVisible(getLoadingViewId(), show);
    }

    /**
     * 显示或隐藏加载失败视图
     *
     * @param show 是否显示
     */
    private void showLoadFail(BaseViewHolder holder, boolean show) {
        holder.setVisible(getLoadFailViewId(), show);
    }

    /**
     * 显示或隐藏加载完毕全部加载完成视图
     *
     * @param show 是否显示
     */
    private void showEnd(BaseViewHolder holder, boolean show) {
        int viewId = getEndViewId();
        // An end view id of 0 means the style has no end view, so there is nothing to toggle.
        if (viewId != 0) {
            holder.setVisible(viewId, show);
        }
    }

    /**
     * 获取加载更多布局
     *
     * @return 加载更多布局id
     */
    public abstract int getLayoutId();

    /**
     * 获取正在加载更多的控件 id
     *
     * @return 正在加载更多的控件 id
     */
    protected abstract int getLoadingViewId();

    /**
     * 获取加载更多失败的控件 id
     *
     * @return 加载更多失败的控件 id
     */
    protected abstract int getLoadFailViewId();

    /**
     * 获取没有更多的控件 id
     *
     * @return 没有更多的控件 id
     */
    protected abstract int getEndViewId();


    /**
     * 判断当前是否已经加载完毕：
     * 如果 getEndViewId 返回 0，则视为加载完毕（true），
     * 否则返回 forceEnd 的值
     *
     * @return 如果当前加载完毕返回 true，否则返回 false
     */
    public final boolean isAtEnd() {
        // A style without an end view always counts as being at the end.
        return 0 == getEndViewId() ? true : forceEnd;
    }
}
