/*
 * Bean for a chapter record with ids, a name, a title, a free flag, a status and a numeric index.
 * Every field is private and is reached only through its getter and setter. NovelEntityComparator
 * sorts by the index field, and toString prints every field. The title starts as an empty string,
 * while name and chapterindex start null.
 */
package cn.torteza.pchome.entity;

public class NovelEntity {

    private int id;
    private int bookid;
    private int chapterid;
    private int novelid;
    private String name;
    /**
     * This String is separate from the int index, and setting one leaves the other unchanged.
     */
    private String chapterindex;
    private String title = "";
    private boolean isfree;
    private int chapterstatus;
    private int index;

    public int getChapterid() {
        return chapterid;
    }

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }

    public int getNovelid() {
        return novelid;
    }

    public void setNovelid(int novelid) {
        this.novelid = novelid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChapterindex() {
        return chapterindex;
    }

    public void setChapterindex(String chapterindex) {
        this.chapterindex = chapterindex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isfree() {
        return isfree;
    }

    public void setIsfree(boolean isfree) {
        this.isfree = isfree;
    }

    public int getChapterstatus() {
        return chapterstatus;
    }

    public void setChapterstatus(int chapterstatus) {
        this.chapterstatus = chapterstatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBookid() {
        return bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, so a null name prints as 'null' and the default
        // title prints as ''.
        return "NovelEntity{" +
                "id=" + id +
                ", bookid=" + bookid +
                ", chapterid=" + chapterid +
                ", novelid=" + novelid +
                ", name='" + name + '\'' +
                ", chapterindex='" + chapterindex + '\'' +
                ", title='" + title + '\'' +
                ", isfree=" + isfree +
                ", chapterstatus=" + chapterstatus +
                ", index=" + index +
                '}';
    }
}
