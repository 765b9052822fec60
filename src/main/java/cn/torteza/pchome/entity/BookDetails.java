/*
 * Groups the data for one book: the Book itself, a guess-you-like list, a comment list wrapper, a
 * list of NovelEntity items, a like count, a share url, a reward count and one further NovelEntity
 * in maxEntity. Getters return the stored objects themselves, so changes made to a returned list
 * show up in this object.
 */
package cn.torteza.pchome.entity;

import java.util.List;

public class BookDetails {
    private Book novel;
    private List<GuessYouLike> likeList;
    private CommentListEntity CommentList;
    private List<NovelEntity> novelList;
    public String getLikeCount() {
        return LikeCount;
    }

    public void setLikeCount(String likeCount) {
        LikeCount = likeCount;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        ShareUrl = shareUrl;
    }

    /**
     * LikeCount is a String while RewardCount is an int; these capitalised fields are reached
     * through getLikeCount, getShareUrl and getRewardCount.
     */
    private String LikeCount;
    private String ShareUrl;
    private int RewardCount;

    public int getRewardCount() {
        return RewardCount;
    }

    public void setRewardCount(int rewardCount) {
        RewardCount = rewardCount;
    }

    public Book getNovel() {
        return novel;
    }

    public void setNovel(Book novel) {
        this.novel = novel;
    }

    public List<GuessYouLike> getLikeList() {
        return likeList;
    }

    public void setLikeList(List<GuessYouLike> likeList) {
        this.likeList = likeList;
    }

    public CommentListEntity getCommentList() {
        return CommentList;
    }

    public void setCommentList(CommentListEntity commentList) {
        CommentList = commentList;
    }

    public List<NovelEntity> getNovelList() {
        return novelList;
    }

    public void setNovelList(List<NovelEntity> novelList) {
        this.novelList = novelList;
    }

    public NovelEntity getMaxEntity() {
        return maxEntity;
    }

    public void setMaxEntity(NovelEntity maxEntity) {
        this.maxEntity = maxEntity;
    }

    private NovelEntity maxEntity;
}
