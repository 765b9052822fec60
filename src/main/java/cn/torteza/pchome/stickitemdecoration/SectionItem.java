package cn.torteza.pchome.stickitemdecoration;

/**
 * One row of a sticky list: its view type, its payload and the tab index it belongs to.
 */
public class SectionItem {

    private Object data;
    private int itemType;
    private String title;
    private int tabIndex;

    public SectionItem(Object data, int itemType, String title, int tabIndex) {
        this.data = data;
        this.itemType = itemType;
        this.title = title;
        this.tabIndex = tabIndex;
    }

    public Object getData() {
        return data;
    }

    public int getItemType() {
        return itemType;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /**
     * Returns the tab index, the same as getTabIndex; StickyBaseAdapter passes it on as section.
     */
    public int getIndex() {
        return tabIndex;
    }
}
