/*
 * Both static refresh methods are empty, so calling them has no effect.
 */
package cn.torteza.pchome.activity.readview.manager;

/**
 * 通知书架与收藏图标刷新。应用里没有页面订阅这两种刷新，书架和详情页打开时自己重新加载，所以这里没有要通知的对象。
 */
public class EventManager {

    public static void refreshCollectionList() {
    }

    public static void refreshCollectionIcon() {
    }
}
