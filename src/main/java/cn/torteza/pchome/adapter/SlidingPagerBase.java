package cn.torteza.pchome.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import cn.torteza.pchome.widget.SlidingLayout;

/**
 * Abstract base holding a SlidingLayout, a three-slot view cache and a position. saveState stores
 * nothing. restoreState ignores the given state, resets the position to 0 and empties the three
 * slots whenever the cache exists.
 */
public abstract class SlidingPagerBase<T> {

    private SlidingLayout slidingLayout;

    private View[] views;
    private int position;

    public void setSlidingLayout(SlidingLayout slidingLayout) {
        this.slidingLayout = slidingLayout;
    }


    public Bundle saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
        position = 0;
        if (views != null) {
            views[0] = null;
            views[1] = null;
            views[2] = null;
        }
    }

}
