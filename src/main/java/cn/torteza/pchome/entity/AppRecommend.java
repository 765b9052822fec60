/*
 * Read-only book record holding a title, author, summary, image url, novel id and chapter id, with
 * getters only; unset numbers read as 0 and unset strings as null.
 */
package cn.torteza.pchome.entity;

/**
 * Book recommended on the splash screen.
 */
public class AppRecommend {
    private String title;
    private String author;
    private String summary;
    private String imgurl;
    private int novelid;
    private int chapterid;

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getSummary() {
        return summary;
    }

    public String getImgurl() {
        return imgurl;
    }

    public int getNovelid() {
        return novelid;
    }

    public int getChapterid() {
        return chapterid;
    }
}
