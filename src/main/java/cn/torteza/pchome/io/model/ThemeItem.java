/*
 * Wraps one reading background theme id, used as an index into the ReadThemes background table.
 */
package cn.torteza.pchome.io.model;

/**
 * 阅读背景主题，themeId 见 ReadThemes
 */
public class ThemeItem {

    public int themeId;

    public ThemeItem(int themeId) {
        this.themeId = themeId;
    }
}
