package cn.torteza.pchome.entity;

/**
 * Home page tab: its title and the list position count used to scroll to its section.
 */
public class BannerMenuEntity {
    private String title;
    private int count;

    public BannerMenuEntity(String title, int count) {
        this.title = title;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    /**
     * title is fixed at construction; only count can change later.
     */
    public void setCount(int count) {
        this.count = count;
    }
}
