package cn.torteza.pchome.widget.arc;

/**
 * 下拉刷新事件
 *
 */

public interface ArcRefreshListener {

    /**
     * 下拉到某一位置后执行
     */
    void onRefresh();

}
