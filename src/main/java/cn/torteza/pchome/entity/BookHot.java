/*
 * Ranked book record in which every field except index has a getter only; index stays 0 until
 * setIndex writes it.
 */
package cn.torteza.pchome.entity;

/**
 * Book in the ranking lists; index is the rank set by the client.
 */
public class BookHot {
    private int id;
    private String title;
    private int baycount;
    private String summary;
    private String author;
    private int classid;
    private int index;
    private String imgurl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getBaycount() {
        return baycount;
    }

    public String getSummary() {
        return summary;
    }

    public String getAuthor() {
        return author;
    }

    public int getClassid() {
        return classid;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The only setter, so index is the one field that can change after the object is built.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public String getImgurl() {
        return imgurl;
    }
}
