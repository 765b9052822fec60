package cn.torteza.pchome.entity;

/**
 * Book row in category and search results; id is 0 when only noveid is set.
 */
public class CategoryEntity {
    /**
     * When only noveid is set this is 0, so use noveid instead.
     */
    private int id;
    private int noveid;
    private String imgurl;
    private String title;
    private String author;
    private String summary;
    private int lchapter;

    public int getId() {
        return id;
    }

    public int getNoveid() {
        return noveid;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getSummary() {
        return summary;
    }

    public int getLchapter() {
        return lchapter;
    }
}
