// Stand-in for SwipeBackHelper's SwipeBackPage (library not served by Maven Central): keeps the page's settings.
package com.jude.swipbackhelper;

public class SwipeBackPage {
    private boolean swipeBackEnable = true;
    private boolean disallowInterceptTouchEvent;

    /**
     * Only stored here; the real page turns the swipe-back gesture on or off.
     */
    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        return this;
    }

    public SwipeBackPage setDisallowInterceptTouchEvent(boolean disallow) {
        disallowInterceptTouchEvent = disallow;
        return this;
    }
}
