/*
 * Blurs a bitmap by shrinking it, then running a horizontal and then a vertical box blur over its
 * pixel array, averaging each channel separately. Working on the smaller image cuts the cost, and
 * the two one-dimensional passes together make a two-dimensional box. The result is returned at
 * the reduced size.
 */
package cn.torteza.pchome.utils;

import android.graphics.Bitmap;

/**
 * 图片模糊：先按比例缩小，再做盒式模糊
 */
public class BitmapBlurUtils {

    /**
     * @param scale  缩小倍数
     * @param radius 模糊半径（像素，以缩小后的图为准）
     */
    public static Bitmap blurScaled(Bitmap source, int scale, int radius) {
        // Integer division clamped to at least 1: a 100x30 source with scale 40 gives 2x1.
        int width = Math.max(1, source.getWidth() / scale);
        int height = Math.max(1, source.getHeight() / scale);
        // copy yields a mutable ARGB_8888 bitmap, so setPixels can write the blurred pixels back
        // into it.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        // The first pass runs along each row (step 1, rows width apart) into temp; the second runs
        // down each column (step width, columns 1 apart) back into pixels.
        boxBlur(pixels, temp, width, height, radius, 1, width);
        boxBlur(temp, pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 沿一个方向求平均：lines 条线，每条 length 个像素，step 为线内相邻像素间距，lineStep 为相邻线的起点间距
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clamped at the edges, so border pixels average fewer neighbours:
                // with radius 2, pixel 0 averages indices 0 to 2, a count of 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int color = in[start + k * step];
                    // The unsigned shift keeps alpha in 0 to 255 instead of sign-extending it.
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                    count++;
                }
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
