/*
 * Lays every item of a ListAdapter side by side in one row and scrolls the row with scrollTo; no
 * views are recycled when they leave the screen. fillViews rebuilds the children whenever the
 * adapter is set or reports a change, onMeasure sums their widths into contentWidth, and onLayout
 * places them left to right. The touch methods keep the scroll offset between 0 and contentWidth
 * minus the view width. Selection is not supported.
 */
package cn.torteza.pchome.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows every adapter item in one row, scrolled sideways by dragging. Taps go to the items' own
 * listeners.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Total width of all children plus horizontal padding; it is set in onMeasure and used to
     * clamp scrolling.
     */
    private int contentWidth;
    /**
     * Last x position seen, shared by onInterceptTouchEvent and onTouchEvent so the drag delta
     * carries over from interception into scrolling.
     */
    private float lastX;
    private boolean dragging;
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        // The adapter must not be null, since the observer is registered on it straight away.
        adapter.registerDataSetObserver(observer);
        fillViews();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Rebinds every item, handing the old child at the same place back as the convert view.
     */
    private void fillViews() {
        // Old children are collected before removal so each one can be passed to getView for the
        // same position; any extra old views are dropped.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) old[i] = getChildAt(i);
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, i < old.length ? old[i] : null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // The InLayout variants avoid a layout request for each child, and the requestLayout
            // below does a single one instead. The default params ensure onMeasure never sees null
            // layout params.
            addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A fixed width is measured exactly; wrap or match widths are measured without a
            // limit, so such a child takes as much width as it asks for.
            child.measure(params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        contentWidth = width + getPaddingLeft() + getPaddingRight();
        // Example: three children of 200 px with 10 px padding on each side give contentWidth 620;
        // under an at-most spec of 400, the view measures 400.
        setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // Pulls the scroll back into range when the content has shrunk: with contentWidth 620 and
        // width 400, the offset is capped at 220.
        scrollTo(Math.min(getScrollX(), Math.max(0, contentWidth - getWidth())), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastX) > touchSlop) {
            dragging = true;
            lastX = ev.getX();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Dragging left increases the scroll: lastX 300 and a current x of 250 move the
            // content by 50 px.
            int x = getScrollX() + (int) (lastX - ev.getX());
            // When contentWidth is smaller than the width, the upper bound is negative and the max
            // keeps the scroll at 0.
            scrollTo(Math.max(0, Math.min(x, contentWidth - getWidth())), 0);
        }
        lastX = ev.getX();
        // Returning true keeps this view receiving the rest of the gesture, even when the touch
        // lands on empty space.
        return true;
    }
}
