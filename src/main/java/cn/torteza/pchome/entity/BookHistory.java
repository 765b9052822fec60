/*
 * Extends Book with reading progress, a layout type code, a list of image urls and three
 * list-state flags (showSelect, isSelect, isRecommend); every inherited Book field and accessor
 * remains.
 */
package cn.torteza.pchome.entity;

import java.util.List;

public class BookHistory extends Book {
private int progress;//阅读进度

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    private int itemType;//0 一本图片
private List<String> imgUrls;

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }

    public boolean isShowSelect() {
        return showSelect;
    }

    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
    }

    private boolean  showSelect;//显示选择框

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Writes the isSelect field, which is read back through isSelect(); the flag is false until
     * set.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    private boolean  isSelect;//选择

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean recommend) {
        isRecommend = recommend;
    }

    private boolean  isRecommend;//推荐更新


}
