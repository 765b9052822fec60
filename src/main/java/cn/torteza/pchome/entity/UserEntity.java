/*
 * Holds the user's profile: ids, name, sex, title, coin balance, avatar url and birthday. Only
 * userId and visitorid can be changed after the object is parsed; every other field is read-only.
 */
package cn.torteza.pchome.entity;

/**
 * User info from the Mine and tourist calls; kept in BaseApplication.user and saved to SpUtils "other".
 */
public class UserEntity {
    /**
     * Numeric id that DownloadService sends as the userid parameter and also hashes into its
     * request key.
     */
    private int userId;
    private int visitorid;
    private String username;
    private int sex;
    private String title;
    /**
     * Coin balance; with no setter, a new balance needs a freshly parsed object.
     */
    private int coin;
    private String imgurl;
    private String birthday;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getVisitorid() {
        return visitorid;
    }

    public void setVisitorid(int visitorid) {
        this.visitorid = visitorid;
    }

    public String getUsername() {
        return username;
    }

    public int getSex() {
        return sex;
    }

    public String getTitle() {
        return title;
    }

    public int getCoin() {
        return coin;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getBirthday() {
        return birthday;
    }
}
