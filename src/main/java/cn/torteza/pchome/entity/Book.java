/*
 * Plain data holder for one book, with private fields and matching getters and setters that
 * neither check nor convert values. It mixes catalogue data (title, author, category, tags,
 * summary, chapter counts), several price fields, shelf and sync state, and display flags. Unset
 * fields keep Java defaults: 0 for numbers, false for flags, null for strings.
 */
package cn.torteza.pchome.entity;

public class Book{

    private int id;
    private String title;
    private int classid;
    private String classname;
    private String author;
    private String imgurl;
    private String httpurl;
    private String keycode;
    private String summary;
    //根据updatestatus判断  2为已完结 其余为连载中
    private int updatestatus;
    private int totalchapter;
    private int lchapter;
    private String lastchapter;
    private String tags;
    private String tagids;

    //noveid 主要用于 存储 从网站获取 得到ID  id为数数据库ID   而这前置  主要是为了做  阅读历史数据对比 用
    private int noveid;

    //拥有的用户书籍id
    private int userbookid;

    //最后一章的ID（书架列表专属）
    private int chapterid;

    //是否在书架上 0：在书架上 1：从网络搜索  -1：数据库是在书架上，网络无数据（书城点击）
    private int isuserbook;

    //价格 显示
    private String price;

    //是否被删除
    private boolean isdelete;


    private int readcount;
    private int words;

    //比如path 为 .想武侠仙侠  而classname  则为 武侠仙侠
    private String path;

    //本地云同步时间
    private String updatetime;
    /**
     * addtime is a String, like updatetime, so times are kept unparsed and no accessor checks
     * their format.
     */
    private String addtime;
    private int adminid;

    //章节价格
    private int chapterprice;
    //老价格
    private int oldchapterprice;
    //vip价格
    private int vipprice;

    //连接
    private String linkUrl;

    /**
     * Read through ishide() rather than getIshide() or isIshide(); setIshide writes it.
     */
    private boolean ishide;
    private int sort;

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    /**
     * Changes only id; noveid and userbookid keep their own values.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns noveid, not id; no setter copies one into the other, so the two stay independent.
     */
    public int getNoveid() {
        return noveid;
    }

    public void setNoveid(int noveid) {
        this.noveid = noveid;
    }

    public int getClassid() {
        return classid;
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTagids() {
        return tagids;
    }

    public void setTagids(String tagids) {
        this.tagids = tagids;
    }

    public int getTotalchapter() {
        return totalchapter;
    }

    public void setTotalchapter(int totalchapter) {
        this.totalchapter = totalchapter;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Returns the raw code; a Book whose status was never set returns 0, which by the field's rule
     * means still serializing, not finished (2).
     */
    public int getUpdatestatus() {
        return updatestatus;
    }

    public void setUpdatestatus(int updatestatus) {
        this.updatestatus = updatestatus;
    }

    public int getReadcount() {
        return readcount;
    }

    public void setReadcount(int readcount) {
        this.readcount = readcount;
    }

    /**
     * Accessor named ishide() for the ishide flag; it stays false unless setIshide(true) is
     * called.
     */
    public boolean ishide() {
        return ishide;
    }

    public void setIshide(boolean ishide) {
        this.ishide = ishide;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getAdminid() {
        return adminid;
    }

    public void setAdminid(int adminid) {
        this.adminid = adminid;
    }


    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getWords() {
        return words;
    }

    public void setWords(int words) {
        this.words = words;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the display price as a String, unlike oldprice, chapterprice, oldchapterprice and
     * vipprice, which are ints.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }


    /**
     * Integer old price, declared beside its accessors; it is separate from both the String price
     * and oldchapterprice.
     */
    private int oldprice;

    public int getOldprice() {
        return oldprice;
    }

    public void setOldprice(int oldprice) {
        this.oldprice = oldprice;
    }

    public int getChapterprice() {
        return chapterprice;
    }

    public void setChapterprice(int chapterprice) {
        this.chapterprice = chapterprice;
    }

    public int getOldchapterprice() {
        return oldchapterprice;
    }

    public void setOldchapterprice(int oldchapterprice) {
        this.oldchapterprice = oldchapterprice;
    }

    public int getVipprice() {
        return vipprice;
    }

    public void setVipprice(int vipprice) {
        this.vipprice = vipprice;
    }

    public String getKeycode() {
        return keycode;
    }

    public void setKeycode(String keycode) {
        this.keycode = keycode;
    }


    //总的收藏次数
    private int baycount;

    public int getBaycount() {
        return baycount;
    }

    public void setBaycount(int baycount) {
        this.baycount = baycount;
    }

    public String getLastchapter() {
        return lastchapter;
    }

    public void setLastchapter(String lastchapter) {
        this.lastchapter = lastchapter;
    }

    public int getLchapter() {
        return lchapter;
    }

    public void setLchapter(int lchapter) {
        this.lchapter = lchapter;
    }

    /**
     * Accessor for the isdelete flag; it stays false until setIsdelete(true).
     */
    public boolean isdelete() {
        return isdelete;
    }

    public void setIsdelete(boolean isdelete) {
        this.isdelete = isdelete;
    }

    public String getHttpurl() {
        return httpurl;
    }

    public void setHttpurl(String httpurl) {
        this.httpurl = httpurl;
    }

    public int getUserbookid() {
        return userbookid;
    }

    public void setUserbookid(int userbookid) {
        this.userbookid = userbookid;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public int getChapterid() {
        return chapterid;
    }

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }

    /**
     * Returns the raw code with no range check, so values other than 0, 1 and -1 pass through. A
     * Book that was never set returns 0, which the field's comment reads as on the bookshelf.
     */
    public int getIsuserbook() {
        return isuserbook;
    }

    public void setIsuserbook(int isuserbook) {
        this.isuserbook = isuserbook;
    }
}
