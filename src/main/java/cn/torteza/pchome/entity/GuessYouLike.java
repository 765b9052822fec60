package cn.torteza.pchome.entity;

/**
 * Recommended book in the "guess you like" and sign-in lists; id is 0 when only novelid is set.
 */
public class GuessYouLike {
    /**
     * Check this against 0 before treating it as the book id; otherwise use novelid.
     */
    private int id;
    private int novelid;
    private String imgurl;
    private String title;

    public int getId() {
        return id;
    }

    public int getNovelid() {
        return novelid;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getTitle() {
        return title;
    }
}
