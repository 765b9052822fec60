/*
 * Holds one reading-history row as read-only fields: the book id in noveid, the last chapter id
 * read, and the title and cover image url shown for it.
 */
package cn.torteza.pchome.entity;

/**
 * Reading history row.
 */
public class ReadFootprintEntity {
    private int noveid;
    private int chapterid;
    private String title;
    private String imgurl;

    public int getNoveid() {
        return noveid;
    }

    public int getChapterid() {
        return chapterid;
    }

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }
}
