/*
 * Groups three lists behind plain getters and setters that store and return the same list
 * instances, so callers share any changes. Each list is null until its setter runs.
 */
package cn.torteza.pchome.entity;

import java.util.List;

public class HomeEntity {
    private List<BannerEntity> bannerList;
    private List<RecorcEntity> recorcList;
    private List<RCountrEntity> rCountrList;

    public List<BannerEntity> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerEntity> bannerList) {
        this.bannerList = bannerList;
    }

    public List<RecorcEntity> getRecorcList() {
        return recorcList;
    }

    public void setRecorcList(List<RecorcEntity> recorcList) {
        this.recorcList = recorcList;
    }

    /**
     * The accessor names keep the field's lowercase r prefix.
     */
    public List<RCountrEntity> getrCountrList() {
        return rCountrList;
    }

    public void setrCountrList(List<RCountrEntity> rCountrList) {
        this.rCountrList = rCountrList;
    }
}
