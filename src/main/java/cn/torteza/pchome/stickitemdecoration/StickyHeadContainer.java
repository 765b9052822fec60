package cn.torteza.pchome.stickitemdecoration;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the copy of the sticky row; StickyItemDecoration shows it while that row is scrolled past.
 */
public class StickyHeadContainer extends FrameLayout {

    /**
     * The two-argument constructor lets layout XML inflate this view.
     */
    public StickyHeadContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
