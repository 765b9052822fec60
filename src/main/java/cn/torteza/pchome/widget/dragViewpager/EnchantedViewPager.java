/*
 * Routes every touch through dispatchTouchEvent, which measures movement from the down point and
 * decides once per gesture whether it is vertical. Horizontal gestures pass to the ViewPager
 * unchanged. A vertical gesture is taken from the pager with a cancel event and moves the current
 * page instead; on release, the distance decides between the dismiss listener, the open listener
 * or nothing. A long-press timer runs alongside and is cancelled by any movement beyond the touch
 * slop. Adapters must tag each page with the prefix plus its position, or the drag has nothing to
 * move.
 */
package cn.torteza.pchome.widget.dragViewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * ViewPager whose current page can also be dragged up (dismiss) or down (open), and which reports
 * a long press on it. Pages are found by the tag "ENCHANTED_VIEWPAGER_POSITION" + position.
 */
public class EnchantedViewPager extends ViewPager {

    public static final String ENCHANTED_VIEWPAGER_POSITION = "ENCHANTED_VIEWPAGER_POSITION";

    private EnchantedViewPagerSwipeListener swipeListener;
    private EnchantedViewPagerIntentListener intentListener;
    private LongClickListener longClickListener;

    private float downX;
    private float downY;
    /**
     * True from the moment a gesture is judged vertical until it ends; while it is true, the
     * ViewPager receives no further events of that gesture.
     */
    private boolean vertical;
    /**
     * Set when the long-press callback fires, so the release knows to send the matching cancel
     * callback.
     */
    private boolean longPressed;
    private final int touchSlop;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            // This runnable is only posted when a listener is set, so longClickListener is
            // non-null here.
            longClickListener.onLongClickListener(getCurrentItem());
        }
    };

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Pages shrink a little while they move away from the centre.
     */
    public void useScale() {
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // The scale goes linearly from 1 at the centre to 0.9 at one page away and stays
                // at 0.9 beyond that: position 0.5 gives 0.95.
                float scale = 1 - Math.min(1, Math.abs(position)) * 0.1f;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }

    public void addSwipeToDismiss(EnchantedViewPagerSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void startIntent(EnchantedViewPagerIntentListener listener) {
        this.intentListener = listener;
    }

    /**
     * This takes the pager's own LongClickListener type, so it overloads
     * View.setOnLongClickListener rather than replacing it.
     */
    public void setOnLongClickListener(LongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Measured from the last down point; on ACTION_DOWN itself these values are stale and go
        // unused.
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                vertical = false;
                longPressed = false;
                if (longClickListener != null) postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Any movement past the touch slop, in either direction, cancels a pending long
                // press.
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) removeCallbacks(longPress);
                if (!vertical && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    // the pager loses this gesture from here on
                    vertical = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    // Sending ACTION_CANCEL to the ViewPager ends its own drag, so it does not
                    // also page sideways.
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (vertical) {
                    // The page is looked up on every move by the tag the adapter set; if no view
                    // matches, the gesture is still consumed but nothing moves.
                    View page = findViewWithTag(ENCHANTED_VIEWPAGER_POSITION + getCurrentItem());
                    if (page != null) page.setTranslationY(dy);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                // A long press that has fired is ended here with the cancel callback, whether or
                // not the finger moved afterwards.
                if (longPressed) longClickListener.onLongClickCancelListener(getCurrentItem());
                if (vertical) {
                    vertical = false;
                    View page = findViewWithTag(ENCHANTED_VIEWPAGER_POSITION + getCurrentItem());
                    if (page != null) page.setTranslationY(0);
                    // Only a release counts, and only beyond a fifth of the pager height (integer
                    // division). With height 1000 the threshold is 200, so dy -250 dismisses and
                    // dy 250 opens.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) > getHeight() / 5) {
                        if (dy < 0 && swipeListener != null) swipeListener.onSwipeFinished(getCurrentItem());
                        if (dy > 0 && intentListener != null) intentListener.onIntentScroll(getCurrentItem());
                    }
                    // Consuming the release keeps it from the ViewPager, which has already been
                    // sent a cancel.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any pending long press so it cannot fire after the pager has left the window.
        removeCallbacks(longPress);
        super.onDetachedFromWindow();
    }

    public interface EnchantedViewPagerSwipeListener {
        void onSwipeFinished(int position);
    }

    public interface EnchantedViewPagerIntentListener {
        void onIntentScroll(int position);
    }

    public interface LongClickListener {
        void onLongClickListener(int position);

        void onLongClickCancelListener(int position);
    }
}
