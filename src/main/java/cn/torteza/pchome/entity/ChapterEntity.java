/*
 * Plain data holder for one chapter: ids, names, index, pricing, lock and visibility flags, view
 * counts and timestamps. Its getters and setters store and return values unchanged. Several values
 * are strings (price, oldprice, chapterindex, isvip, count, times) while chapterprice, ucoin and
 * index are ints, and the class does no conversion between these forms. title starts as an empty
 * string; other strings start null, numbers 0 and flags false.
 */
package cn.torteza.pchome.entity;

public  class ChapterEntity{

    private int id;
    private int novelid;
    //章节ID
    private String name;
    //章节索引
    private int index;
    //状态 几收费几免费
    private String title="";
    /**
     * Read with ishide(), just as isfree(), islock() and isdelete() read their own flags.
     */
    private boolean ishide;
    /**
     * String form of an index, kept apart from the int index field; nothing here keeps the two in
     * step.
     */
    private String chapterindex;
    //免费
    private boolean isfree;
    //旧价格
    private String oldprice;
    //实际价格
    private String price;
    //锁
    private boolean islock;
    //下载
    private boolean isdelete;

    public int getUcoin() {
        return ucoin;
    }

    public void setUcoin(int ucoin) {
        this.ucoin = ucoin;
    }

    private int ucoin;//付费数据

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    //阅读人次
    private String count;

    public int getTopid() {
        return topid;
    }

    public void setTopid(int topid) {
        this.topid = topid;
    }

    //顶部
    private int topid;


    public int getDownid() {
        return downid;
    }

    public void setDownid(int downid) {
        this.downid = downid;
    }

    //底部
    private int downid;

    /**
     * Returns the int index only; chapterindex is not consulted.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }



    //收费章节的价格
    public int getChapterprice() {
        return chapterprice;
    }

    public void setChapterprice(int chapterprice) {
        this.chapterprice = chapterprice;
    }

    /**
     * Integer price, independent of the String price and oldprice fields; setting one leaves the
     * others unchanged.
     */
    private int chapterprice;

    //等级
    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    private int grade;

    //是否vip
    public String getIsvip() {
        return isvip;
    }

    public void setIsvip(String isvip) {
        this.isvip = isvip;
    }

    /**
     * Held as a String, not a boolean, so getIsvip returns whatever text was set, or null if it
     * was never set.
     */
    private String isvip;

    public String getNovelname() {
        return novelname;
    }

    public void setNovelname(String novelname) {
        this.novelname = novelname;
    }

    //源小说名  给阅读历史用的
    private String novelname;


    public String getAddauditTime() {
        return addauditTime;
    }

    public void setAddauditTime(String addauditTime) {
        this.addauditTime = addauditTime;
    }

    public String getAudittime() {
        return audittime;
    }

    public void setAudittime(String audittime) {
        this.audittime = audittime;
    }

    /**
     * Two separate audit-time strings with different casing; each has its own getter and setter,
     * and neither is derived from the other.
     */
    private String addauditTime;
    private String audittime;

    public int getWords() {
        return words;
    }

    public void setWords(int words) {
        this.words = words;
    }

    private int words;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    private String addtime;

    public int getReadcount() {
        return readcount;
    }

    public void setReadcount(int readcount) {
        this.readcount = readcount;
    }

    private int readcount;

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

    /**
     * Returns "" rather than null until a title is set, because the field is initialized;
     * setTitle(null) can still make it null.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns false for a new entity until setIsfree(true) is called.
     */
    public boolean isfree() {
        return isfree;
    }

    public void setIsfree(boolean isfree) {
        this.isfree = isfree;
    }

    /**
     * Returns the String price unchanged, with no link to chapterprice or ucoin.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOldprice() {
        return oldprice;
    }

    public void setOldprice(String oldprice) {
        this.oldprice = oldprice;
    }

    public boolean isdelete() {
        return isdelete;
    }

    public void setIsdelete(boolean isdelete) {
        this.isdelete = isdelete;
    }

    /**
     * Returns false for a new entity until setIslock(true) is called.
     */
    public boolean islock() {
        return islock;
    }

    public void setIslock(boolean islock) {
        this.islock = islock;
    }

    public boolean ishide() {
        return ishide;
    }

    public void setIshide(boolean ishide) {
        this.ishide = ishide;
    }


}
