package cn.torteza.pchome.entity;

/**
 * Chapter returned by a purchase: count is the chapter text.
 */
public class VipChapterEntity {
    private String title;
    private String count;
    /**
     * The accessor is named isfree(), not getter style; keep that name for callers.
     */
    private boolean isfree;
    private int index;

    public String getTitle() {
        return title;
    }

    public String getCount() {
        return count;
    }

    public boolean isfree() {
        return isfree;
    }

    public int getIndex() {
        return index;
    }
}
