/*
 * Draws one frame of a page-curl flip: the turning page is cut at a vertical fold, and the part of
 * it beyond the fold is mirrored back over the page as a tinted back side.
 */
package cn.torteza.pchome.activity.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import cn.torteza.pchome.activity.readview.bean.NovelChapter;

import java.util.List;

/**
 * 仿真翻页：翻动的那页沿竖直折线折过来，折过来的部分露出淡色的背面
 */
public class PageWidget extends BaseReadView {

    public PageWidget(Context context, String bookId, List<NovelChapter.ListBean> chaptersList,
                      OnReadStateChangeListener listener, TextView titleView) {
        super(context, bookId, chaptersList, listener, titleView);
    }

    @Override
    protected void drawFlip(Canvas canvas, Bitmap top, Bitmap under, float offset) {
        // The fold moves in from the right edge by offset. With a width of 1080 and an offset of
        // 300 it sits at 780, and the mirrored strip from 480 to 780 shows the page's columns 780
        // to 1080.
        float fold = getWidth() - offset;
        canvas.drawBitmap(under, 0, 0, null);
        canvas.save();
        canvas.clipRect(0, 0, fold, getHeight());
        canvas.drawBitmap(top, 0, 0, null);
        //折线右边的部分翻到左边，镜像画出背面
        canvas.clipRect(fold - offset, 0, fold, getHeight());
        canvas.scale(-1, 1, fold, 0);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawColor(0xAAEEEEEE);
        canvas.restore();
        drawShadow(canvas, fold);
    }
}
