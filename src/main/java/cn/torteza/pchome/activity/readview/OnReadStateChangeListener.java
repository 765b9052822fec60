package cn.torteza.pchome.activity.readview;

/**
 * 阅读页状态回调，章节序号从 1 开始
 */
public interface OnReadStateChangeListener {

    //显示的章节变了
    void onChapterChanged(int chapter);

    /**
     * Also fires on the first show of a chapter, with the page it was restored to.
     */
    void onPageChanged(int chapter, int page);

    //章节不在缓存里（code 为 0）或只有占位内容（code 为缓存文件长度 59）
    void onLoadChapterFailure(int chapter, long code);

    void onCenterClick();

    //点了章末的微信提示
    void on2WXFocus();

    //开始翻页
    void onFlip();
}
