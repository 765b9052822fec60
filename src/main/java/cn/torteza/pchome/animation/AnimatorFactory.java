package cn.torteza.pchome.animation;

import android.animation.Animator;
import android.view.View;

/**
 * The array lets one item view run several animations at once.
 */
public interface AnimatorFactory {

    /**
     * 返回要添加到 view 上的动画
     *
     * @param view 要添加动画的 Itemview
     * @return 要添加到 Itemview 上的动画
     */
    Animator[] createAnimators(View view);
}
