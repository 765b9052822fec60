/*
 * Draws one frame of a slide flip: the current page moves left by offset, and the next page
 * follows right behind its edge.
 */
package cn.torteza.pchome.activity.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import cn.torteza.pchome.activity.readview.bean.NovelChapter;

import java.util.List;

/**
 * 平滑翻页：两页并排一起滑动
 */
public class SmoothWidget extends BaseReadView {

    public SmoothWidget(Context context, String bookId, List<NovelChapter.ListBean> chaptersList,
                        OnReadStateChangeListener listener, TextView titleView) {
        super(context, bookId, chaptersList, listener, titleView);
    }

    @Override
    protected void drawFlip(Canvas canvas, Bitmap top, Bitmap under, float offset) {
        // With a width of 1080 and an offset of 300, top spans -300 to 780, and under starts
        // exactly at 780.
        canvas.drawBitmap(top, -offset, 0, null);
        canvas.drawBitmap(under, getWidth() - offset, 0, null);
    }
}
