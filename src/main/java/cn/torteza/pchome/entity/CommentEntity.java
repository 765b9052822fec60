/*
 * Comment record that nests replies of the same type in sub, so a thread forms a tree of
 * CommentEntity objects. id, total and sub have getters only. name, content, commaddtime, imgurl,
 * userid and the two display fields can also be set, so the adapter can adjust entries after
 * parsing.
 */
package cn.torteza.pchome.entity;

import java.util.List;

/**
 * Book comment with its replies in sub. viewType (0 comment, 1 reply) and bottomDividerIsGone are
 * set by the adapter when it flattens the replies.
 */
public class CommentEntity {
    private int id;
    private int userid;
    private String name;
    private String content;
    private String commaddtime;
    private String imgurl;
    private int total;
    /**
     * Not initialized here, so it is null unless it is filled; check it before iterating.
     */
    private List<CommentEntity> sub;
    /**
     * Defaults to 0, so an entity the adapter has not touched counts as a comment.
     */
    private int viewType;
    /**
     * Defaults to false, so the bottom divider shows unless this is set.
     */
    private boolean bottomDividerIsGone;

    public int getId() {
        return id;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommaddtime() {
        return commaddtime;
    }

    public void setCommaddtime(String commaddtime) {
        this.commaddtime = commaddtime;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public int getTotal() {
        return total;
    }

    public List<CommentEntity> getSub() {
        return sub;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isBottomDividerIsGone() {
        return bottomDividerIsGone;
    }

    public void setBottomDividerIsGone(boolean bottomDividerIsGone) {
        this.bottomDividerIsGone = bottomDividerIsGone;
    }
}
