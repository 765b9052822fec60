package cn.torteza.pchome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Only used as a type by adapter.SlidingPagerBase.
 */
public class SlidingLayout extends View {

    /**
     * This draws nothing of its own and behaves as a plain View.
     */
    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
