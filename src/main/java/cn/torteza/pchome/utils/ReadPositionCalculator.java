package cn.torteza.pchome.utils;

import cn.torteza.pchome.reader.utils.DisplayUtils;

/**
 * Estimates which character range of a chapter's text is on screen in scrolling mode, by mapping
 * the scroll offset proportionally onto a character offset.
 */
public class ReadPositionCalculator {

    /**
     * 滚动模式下估算当前一屏显示的文字范围：按滚动位置占总高度的比例折算成字符位置
     *
     * @return {起点, 终点}
     */
    public static int[] calculatePosition(String bookId, String text, int chapter, int scrollY, int totalHeight) {
        if (totalHeight <= 0) {
            return new int[]{0, 0};
        }
        long length = text.length();
        // length is a long, so the products cannot overflow int. With 1000 characters, scrollY
        // 500, screen height 800 and totalHeight 2000, start = 250 and end = 1000 * 1300 / 2000 =
        // 650. A negative scrollY counts as 0, and both ends are capped at the text length.
        int start = (int) Math.min(length, length * Math.max(scrollY, 0) / totalHeight);
        int end = (int) Math.min(length, length * (Math.max(scrollY, 0) + DisplayUtils.getScreenHeight()) / totalHeight);
        return new int[]{start, end};
    }
}
