/*
 * The blurred view is drawn again into a fresh bitmap on every onDraw of this view. Nothing here
 * invalidates this view when the blurred view changes, so callers have to request redraws
 * themselves.
 */
package cn.torteza.pchome.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the part of another view that lies under this one, blurred by drawing it scaled down and
 * scaling it back up, and covers it with the overlay colour.
 */
public class BlurringView extends View {

    private View blurredView;
    private int overlayColor;
    /**
     * Halved to get the downscale factor; any value below 4 gives a factor of 1, which draws the
     * view without any blur.
     */
    private int blurRadius = 1;
    /**
     * Bitmap filtering smooths the small bitmap when it is scaled back up, and that smoothing is
     * what produces the blur.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        this.blurredView = blurredView;
    }

    public void setOverlayColor(int color) {
        this.overlayColor = color;
    }

    public void setBlurRadius(int radius) {
        this.blurRadius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView != null && blurredView.getWidth() > 0 && blurredView.getHeight() > 0) {
            // Example: radius 8 gives factor 4, so a 400 x 300 view is drawn into a 100 x 75
            // bitmap and then stretched back to 400 x 300.
            int factor = Math.max(1, blurRadius / 2);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, blurredView.getWidth() / factor),
                    Math.max(1, blurredView.getHeight() / factor), Bitmap.Config.ARGB_8888);
            Canvas blurCanvas = new Canvas(bitmap);
            blurCanvas.scale(1f / factor, 1f / factor);
            blurredView.draw(blurCanvas);

            canvas.save();
            // getX and getY are positions within each view's own parent, so this offset lines the
            // bitmap up correctly only when both views share a parent.
            canvas.translate(blurredView.getX() - getX(), blurredView.getY() - getY());
            canvas.scale(factor, factor);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.restore();
            // The bitmap is created and recycled within a single draw, so no bitmap is kept
            // between frames.
            bitmap.recycle();
        }
        // The overlay is drawn even when no blurred view is set or when it has no size yet.
        canvas.drawColor(overlayColor);
    }
}
