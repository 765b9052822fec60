/*
 * Bean for one item in a mixed list. It carries display data (name, link, title, author, image
 * URL, summary, class name and ids, update status) plus layout hints: a span size and a
 * bottom-visibility flag. There is no constructor, so every int starts at 0, the flag starts false
 * and every String starts null.
 */
package cn.torteza.pchome.entity;

public class RCountrEntity {
    /**
     * These three span-size constants are 2, 1 and 3. Nothing in this class assigns them, so
     * spanSize stays 0 until setSpanSize is called.
     */
    public static final int IMG_TEXT_SPAN_SIZE_MIN = 2;
    public static final int IMG_SPAN_SIZE = 1;
    public static final int TEXT_SPAN_SIZE = 3;
    private String name;
    private String linkurl;
    /**
     * classid, novelclassid and novelid are three independent ints, and setting one never touches
     * the others.
     */
    private int classid;
    private int rtype;
    private int spanSize;
    private int tp;
    private boolean isShowBottom;
    private String author;
    private String imgurl;
    private String novelclassname;
    private int novelclassid;
    private String title;
    private String updatestatus;
    private int novelid;
    private String summary;

    public int getNovelid() {
        return novelid;
    }

    public void setNovelid(int novelid) {
        this.novelid = novelid;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getNovelclassname() {
        return novelclassname;
    }

    public void setNovelclassname(String novelclassname) {
        this.novelclassname = novelclassname;
    }

    public int getNovelclassid() {
        return novelclassid;
    }

    public void setNovelclassid(int novelclassid) {
        this.novelclassid = novelclassid;
    }



    public String getUpdatestatus() {
        return updatestatus;
    }

    public void setUpdatestatus(String updatestatus) {
        this.updatestatus = updatestatus;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public int getClassid() {
        return classid;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public int getRtype() {
        return rtype;
    }

    public void setRtype(int rtype) {
        this.rtype = rtype;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    /**
     * Returns rtype unchanged, so after setRtype(2) this reports 2. There is no separate item-type
     * field, so changing rtype changes the item type too.
     */
    public int getItemType(){
        return rtype;
    }

    public boolean isShowBottom() {
        return isShowBottom;
    }

    /**
     * The setter drops the "is" prefix while the getter keeps it. JavaBean-style tools therefore
     * see this as a boolean property named showBottom, not isShowBottom.
     */
    public void setShowBottom(boolean showBottom) {
        isShowBottom = showBottom;
    }
}
