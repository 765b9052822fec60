/*
 * Turns pages by sliding: the under page stays still while the top page moves left by offset, with
 * a shadow along its right edge.
 */
package cn.torteza.pchome.activity.readview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import cn.torteza.pchome.activity.readview.bean.NovelChapter;

import java.util.List;

/**
 * 覆盖翻页：翻动的那页带着阴影盖在下面那页上滑动
 */
public class OverlappedWidget extends BaseReadView {

    public OverlappedWidget(Context context, String bookId, List<NovelChapter.ListBean> chaptersList,
                            OnReadStateChangeListener listener, TextView titleView) {
        super(context, bookId, chaptersList, listener, titleView);
    }

    @Override
    protected void drawFlip(Canvas canvas, Bitmap top, Bitmap under, float offset) {
        canvas.drawBitmap(under, 0, 0, null);
        // An offset of 0 leaves the top page covering the view; an offset equal to the width moves
        // it fully off to the left.
        canvas.drawBitmap(top, -offset, 0, null);
        drawShadow(canvas, getWidth() - offset);
    }
}
