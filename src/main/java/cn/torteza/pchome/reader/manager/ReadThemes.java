/*
 * Maps reading theme ids 0 to 7 to color resources held in one table, and turns them into list
 * items, drawables, one-pixel bitmaps or view backgrounds. Every lookup indexes that table
 * directly, so an id outside 0 to 7 throws ArrayIndexOutOfBoundsException.
 */
package cn.torteza.pchome.reader.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cn.torteza.pchome.R;
import cn.torteza.pchome.io.model.ThemeItem;
import cn.torteza.pchome.io.util.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读背景：主题 0 为默认白天，1~6 为可选背景，7 为夜间
 */
public class ReadThemes {

    /**
     * Order matters: each index is a theme id, and the night color must stay last because
     * getThemeList leaves out the final entry.
     */
    private static final int[] BACKGROUNDS = {R.color.read_theme_day, R.color.read_theme_1, R.color.read_theme_2,
            R.color.read_theme_3, R.color.read_theme_4, R.color.read_theme_5, R.color.read_theme_6, R.color.read_theme_night};

    /**
     * 背景选择条里的白天主题，选中项由 ThemeAdapter 标出
     */
    public static List<ThemeItem> getThemeList(int themeId) {
        List<ThemeItem> themes = new ArrayList<>();
        // Stops one entry short of the end so the night theme is not offered; with eight entries
        // this yields ids 0 to 6.
        for (int i = 0; i < BACKGROUNDS.length - 1; i++) {
            themes.add(new ThemeItem(i));
        }
        return themes;
    }

    /**
     * 主题预览图的资源 id
     */
    public static int getThemeResId(int themeId) {
        return BACKGROUNDS[themeId];
    }

    public static Drawable getBgDrawable(int themeId) {
        return ContextCompat.getDrawable(AppContext.getContext(), BACKGROUNDS[themeId]);
    }

    public static Bitmap getBgBitmap(int themeId) {
        // A single pixel is enough to carry a solid color; it is filled with the theme color
        // resolved through AppContext.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(ContextCompat.getColor(AppContext.getContext(), BACKGROUNDS[themeId]));
        return bitmap;
    }

    public static void applyThemeBackground(int themeId, View view) {
        view.setBackgroundDrawable(getBgDrawable(themeId));
    }
}
