/*
 * Reads and writes reader settings (theme, font size, brightness, volume-key paging) and per-book
 * reading positions through PreferenceHelper, each under a fixed key with a default when unset.
 * Each position is stored as one comma-separated string of three ints, with separate keys for page
 * mode and scroll mode.
 */
package cn.torteza.pchome.reader.manager;

import cn.torteza.pchome.io.util.PreferenceHelper;
import cn.torteza.pchome.reader.utils.DisplayUtils;

/**
 * 阅读设置与每本书的阅读记录，存在 PreferenceHelper 里
 */
public class ReadSettings {

    private static ReadSettings settings;

    /**
     * Synchronized so that concurrent first calls create only one instance; the object holds no
     * fields, and all state lives in preferences.
     */
    public static synchronized ReadSettings getInstance() {
        if (settings == null) {
            settings = new ReadSettings();
        }
        return settings;
    }

    public int getTheme() {
        return PreferenceHelper.getInstance().getInt("readTheme", 0);
    }

    public void setTheme(int themeId) {
        PreferenceHelper.getInstance().putInt("readTheme", themeId);
    }

    /**
     * 正文字号，单位 px
     */
    public int getFontSize() {
        // The default is 16 dp converted to pixels on this screen, so the stored value depends on
        // the device.
        return PreferenceHelper.getInstance().getInt("readFontSize", DisplayUtils.dipToPx(16));
    }

    public void setFontSize(int px) {
        PreferenceHelper.getInstance().putInt("readFontSize", px);
    }

    public int getBrightness() {
        // The default of 50 is on the 0 to 100 scale that DisplayUtils.setBrightness expects.
        return PreferenceHelper.getInstance().getInt("readBrightness", 50);
    }

    public void setBrightness(int brightness) {
        PreferenceHelper.getInstance().putInt("readBrightness", brightness);
    }

    public boolean isVolumeKeyPaging() {
        return PreferenceHelper.getInstance().getBoolean("volumeKeyPaging", true);
    }

    /**
     * @return {章节序号, 起始字符位置, 结束字符位置}，没有记录时为 {1, 0, 0}
     */
    public int[] getReadRecord(String bookId) {
        return getRecord("readRecord" + bookId);
    }

    public void saveReadRecord(String bookId, int chapter, int startPos, int endPos) {
        // For chapter 3, read from character 120 to 980, this stores the string 3,120,980 under
        // readRecord followed by the book id.
        PreferenceHelper.getInstance().putString("readRecord" + bookId, chapter + "," + startPos + "," + endPos);
    }

    /**
     * @return {章节序号, 0, 滚动位置（-1 为章末）}，没有记录时为 {1, 0, 0}
     */
    public int[] getScrollRecord(String bookId) {
        return getRecord("scrollRecord" + bookId);
    }

    public void saveScrollRecord(String bookId, int chapter, int x, int scrollY) {
        PreferenceHelper.getInstance().putString("scrollRecord" + bookId, chapter + "," + x + "," + scrollY);
    }

    /**
     * Parsing expects the exact format the save methods write; any other stored text throws
     * NumberFormatException or ArrayIndexOutOfBoundsException.
     */
    private int[] getRecord(String key) {
        String value = PreferenceHelper.getInstance().getString(key);
        if (value == null) {
            return new int[]{1, 0, 0};
        }
        String[] parts = value.split(",");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
    }
}
