/*
 * ScrollView that, while the "isScroll" preference is true, turns each touch gesture into
 * ScanScrollListener callbacks: drags at either scroll edge, releases after a pull of 400 pixels
 * or more, plain releases, and taps in the centre of the screen. onTouchEvent sets atTop and
 * atBottom from drag direction and canRefresh from edge position and drag length; onOverScrolled,
 * and below API 9 onScrollChanged, combine those flags with the scroll position into
 * topEdgeReached and bottomEdgeReached. A listener must be set before touches arrive, since the
 * move, up and some over-scroll paths call it directly.
 */
package cn.torteza.pchome.widget;

import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import cn.torteza.pchome.io.util.PreferenceHelper;
import cn.torteza.pchome.reader.utils.DisplayUtils;

/**
 * 回弹的ScrollView，同时可以检测到触摸在何处
 */
public class StrongerScrollView extends ScrollView {

    /**
     * Coordinates are view-relative; touchDown values are the base for deltaY, lastDown values the
     * base for tap detection.
     */
    private int //手指按下时在当前 View 中的位置
            touchDownX,
            touchDownY,
            //记录按下位置，用于判断是否为点击
            lastDownX,
            lastDownY;

    //按下时是否在屏幕中间区域
    private boolean isTap;

    //定义 ScrollView 滚动距离到达边缘滚动被检测
    private boolean topEdgeReached = true;
    private boolean bottomEdgeReached = false;

    //满足 拉动控件到达边缘才算刷新
    private boolean atTop;
    /**
     * Set from drag direction during a gesture and cleared on each ACTION_DOWN; they record which
     * way the finger moved, not the scroll position.
     */
    private boolean atBottom;

    //ScrollView 是否发生 OverScroll
    private boolean overScrolled;
    //滚轮滚动是否可以实现刷新（主要用于滑动回滚的过程拉倒防止刷新）
    private boolean canRefresh = false;

    //监听 ScrollView 是否发生了滚动
    private ScrollChangeListener onScrollChangeListener;
    /**
     * Target of every gesture callback; setScanScrollChangedListener must run before the first
     * touch or mid-content over-scroll.
     */
    private ScanScrollListener scanScrollChangedListener;

    //未触摸
    private static final int TOUCH_STATE_NONE = 0;
    //触摸到了
    private static final int TOUCH_STATE_DOWN = 1;
    //当前触摸状态
    private int touchState = TOUCH_STATE_NONE;

    //Y轴移动距离
    private int deltaY;

    //当前触摸的坐标
    protected PointF touchPoint = new PointF();

    //屏幕宽高
    private int screenWidth = DisplayUtils.getScreenWidth();
    /**
     * Read once at construction; the centre-tap test compares view-relative touch coordinates with
     * thirds of these screen sizes.
     */
    private int screenHeight = DisplayUtils.getScreenHeight();

    public StrongerScrollView(Context context) {
        this(context, null);
    }

    public StrongerScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrongerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // onOverScrolled is only delivered from API 9 on, so below that the edge flags are
        // computed here instead.
        super.onScrollChanged(l, t, oldl, oldt);

        //仅在 SDK 版本低于 9 时执行（如果当前窗口滑动到极限则 View**Reached = true;否则为false）
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            // The bottom test checks scrollY plus the viewport height inside padding against the
            // child height, e.g. 1200 + 820 − 10 − 10 = 2000 for a 2000-pixel child.
            if (getScrollY() == 0 && atTop) {
                topEdgeReached = true;
                bottomEdgeReached = false;
            } else if (getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() == getChildAt(0).getHeight() && atBottom) {
                bottomEdgeReached = true;
                topEdgeReached = false;
            } else {
                topEdgeReached = false;
                bottomEdgeReached = false;
            }
            notifyScrollState();
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // scrollY 0 means the top; clampedY says the scroll was held at the limit, and atTop picks
        // which flag receives it.
        if (scrollY == 0) {
            overScrolled = false;
            //此处是 ScrollView 滚动到了顶部
            if (atTop) {
                //设置成为 Y轴是否发生重叠滚动
                topEdgeReached = clampedY;
                bottomEdgeReached = false;
            } else {
                //滚动到底部
                topEdgeReached = false;
                bottomEdgeReached = clampedY;
            }
        } else if (getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() == getChildAt(0).getHeight() && atBottom) {
            overScrolled = false;
            //滚动到底部
            topEdgeReached = false;
            bottomEdgeReached = clampedY;
        } else {
            overScrolled = false;
            topEdgeReached = false;
            bottomEdgeReached = false;
            // Away from both edges the listener is told the current scrollY.
            scanScrollChangedListener.onOverScroll(scrollY);
        }
        notifyScrollState();
    }

    private void notifyScrollState() {
        //判断能否实现滚动
        boolean isScroll = PreferenceHelper.getInstance().getBoolean("isScroll");
        if (topEdgeReached) {
            if (scanScrollChangedListener != null && isScroll && canRefresh) {

            }
        } else if (bottomEdgeReached) {
            if (scanScrollChangedListener != null && isScroll && canRefresh) {

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With the preference off every event returns false, so the view neither consumes touches
        // nor scrolls by finger.
        if (PreferenceHelper.getInstance().getBoolean("isScroll")) {
            switch (ev.getAction()) {
                //触摸到了
                case MotionEvent.ACTION_DOWN:
                    touchState = TOUCH_STATE_DOWN;
                    // canRefresh starts true on each press; the first move recomputes it.
                    canRefresh = true;

                    atTop = false;
                    atBottom = false;

                    //当前View位置
                    touchDownX = (int) ev.getX();
                    touchDownY = (int) ev.getY();

                    touchPoint.x = touchDownX;
                    touchPoint.y = touchDownY;

                    lastDownX = touchDownX;
                    lastDownY = touchDownY;

                    // Centre-third test: on a 1080 x 1920 screen a press at (540, 960) lies inside
                    // 360..720 and 640..1280, so isTap becomes true.
                    if (lastDownX >= (screenWidth / 3)
                            && lastDownX <= (screenWidth * 2) / 3
                            && lastDownY >= (screenHeight / 3)
                            && lastDownY <= (screenHeight * 2) / 3) {
                        isTap = true;
                    } else {
                        isTap = false;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    int lastMoveX = (int) ev.getX(),
                            lastMoveY = (int) ev.getY();
                    // Positive deltaY means the finger moved down since the press, negative up;
                    // the field keeps the value for onRelease.
                    deltaY = lastMoveY - touchDownY;

                    //判断是否已经到达了顶部位置
                    if (deltaY > 0)//到达顶部
                    {
                        atTop = true;
                        atBottom = false;
                    } else if (deltaY < 0)//到达底部
                    {
                        atBottom = true;
                        atTop = false;
                    } else//未移动
                    {
                        // A move with no vertical change is not passed on to ScrollView.
                        return false;
                    }

                    //判断是否已经满足回弹
                    if (getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() == getChildAt(0).getHeight()
                            || getScrollY() == 0) {
                        // At either edge only a drag of 400 pixels or more arms a refresh; e.g.
                        // deltaY −450 at the bottom sets canRefresh, −300 clears it.
                        if (deltaY >= 400 || deltaY <= -400) {
                            //当前到达边缘位置
                            canRefresh = true;
                        } else {
                            canRefresh = false;
                        }
                    } else {
                        canRefresh = false;
                    }

                    // onPull fires on every move made at either edge, with the signed drag
                    // distance.
                    if (getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() == getChildAt(0).getHeight()
                            || getScrollY() == 0) {
                        //实现拖动回调
                        scanScrollChangedListener.onPull(deltaY);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Release picks one of three callbacks: bottom refresh, top refresh, or
                    // onRelease with deltaY; since deltaY changes only on moves, a press without
                    // moves passes the previous gesture's value.
                    int lastUpX = (int) ev.getX(),
                            lastUpY = (int) ev.getY();

                    //判断 View可以在顶部回弹
                    if (canRefresh && atBottom) {
                        //底部刷新
                        scanScrollChangedListener.onBottomRelease();
                        // A bottom release reports over-scroll 0, a top release the current
                        // scrollY.
                        scanScrollChangedListener.onOverScroll(0);
                    } else if (canRefresh && atTop) {
                        //顶部刷新
                        scanScrollChangedListener.onTopRelease();
                        scanScrollChangedListener.onOverScroll(this.getScrollY());
                    } else {
                        //返回原位
                        scanScrollChangedListener.onRelease(deltaY);
                    }
                    // A tap needs the press in the centre zone and less than 5 pixels of movement
                    // on each axis; it fires after the release callback and returns false,
                    // skipping ScrollView's handling.
                    if (isTap && Math.abs(lastUpX - lastDownX) < 5 && Math.abs(lastUpY - lastDownY) < 5) {
                        //如果 View停留在原地
                        scanScrollChangedListener.onTap();
                        return false;
                    }
                    break;
            }

            // All other handled actions still reach ScrollView so normal scrolling and flinging
            // continue.
            return super.onTouchEvent(ev);

        } else {
            return false;
        }
    }

    public void setScanScrollChangedListener(ScanScrollListener listener) {
        this.scanScrollChangedListener = listener;
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        this.onScrollChangeListener = listener;
    }

    /**
     * Scroll变化监听
     */
    public interface ScanScrollListener {

        //拉动 ScrollView
        void onPull(int deltaY);

        //松开 ScrollView
        void onRelease(int deltaY);

        //在顶部刷新
        void onTopRelease();

        //底部刷新
        void onBottomRelease();

        //点击 View
        void onTap();

        //实现回弹滚动
        void onOverScroll(int y);
    }

    public interface ScrollChangeListener {

    }
}
