package cn.torteza.pchome.widget.arc;

import android.view.MotionEvent;

/**
 * 触摸事件监听器
 *
 */

public interface ArcTouchListener {

    /**
     * 触摸事件发生
     */
    boolean onArcTouch(MotionEvent motionEvent);



}
