// Stand-in for PageIndicatorView (cn.rd.pageindicatorview), a library not served by Maven Central:
// draws `count` dots in a row, the selected one highlighted (no animation).
package cn.rd.pageindicatorview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.rd.pageindicatorview.view.animation.AnimationType;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;
    private int radiusPx;
    private AnimationType animationType;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRadius(6);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    /** Radius in dp. */
    public void setRadius(int radiusDp) {
        radiusPx = (int) (radiusDp * getResources().getDisplayMetrics().density + 0.5f);
        requestLayout();
        invalidate();
    }

    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    public void setAnimationType(AnimationType animationType) {
        // The type is only stored and onDraw never reads it, so a new selection is drawn at once
        // with no moving dot, unlike the library, whose indicator animates the change of selection
        // in the chosen style.
        this.animationType = animationType;
    }

    private int dotsWidth() {
        return count > 0 ? count * 2 * radiusPx + (count - 1) * 3 * radiusPx : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + dotsWidth();
        int height = getPaddingTop() + getPaddingBottom() + 2 * radiusPx;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - dotsWidth()) / 2f + radiusPx;
        float y = getPaddingTop() + radiusPx;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(x + i * 5 * radiusPx, y, radiusPx, paint);
        }
    }
}
