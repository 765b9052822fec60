/*
 * Read-only pair of a link url and an image url, with getters only.
 */
package cn.torteza.pchome.entity;

/**
 * Home page banner.
 */
public class BannerEntity {
    private String linkurl;
    private String imgurl;

    public String getLinkurl() {
        return linkurl;
    }

    public String getImgurl() {
        return imgurl;
    }
}
