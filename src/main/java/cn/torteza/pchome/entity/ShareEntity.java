/*
 * Carries share content: the caller sets title, text, image url and link url before sharing. The
 * bitmap field has a getter but no setter, so nothing in this class can fill it.
 */
package cn.torteza.pchome.entity;

import android.graphics.Bitmap;

/**
 * Content handed to the share dialog and the WeChat share.
 */
public class ShareEntity {
    private String title;
    private String content;
    private String imgUrl;
    private String linkUrl;
    private Bitmap bitmap;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * No setter exists for bitmap, so callers must be ready for null here.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
