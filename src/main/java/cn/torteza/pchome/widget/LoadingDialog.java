/*
 * Full-screen, undimmed loading overlay whose only content is an ImageView playing a frame
 * animation. The constructor builds the window and starts the animation at once, dismiss stops it
 * before closing, and pressing back both closes the dialog and finishes the owning activity.
 */
package cn.torteza.pchome.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.torteza.pchome.R;

/**
 * 描述：加载提示框
 */
public class LoadingDialog extends Dialog {

    /**
     * Taken from the ImageView's drawable, so R.drawable.progress_loading must be an
     * animation-list; any other drawable type fails the cast in the constructor.
     */
    private AnimationDrawable loadingAnimation;
    private Context ownerContext;

    public LoadingDialog(Context context) {
        super(context, R.style.transceiver_dialog);
        this.ownerContext = context;
        Window window = getWindow();

        // Clearing the decor padding together with MATCH_PARENT width and height lets the overlay
        // cover the whole window.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.dialog));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0;//dialog背景透明
        window.setAttributes(lp);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        imageView.setImageResource(R.drawable.progress_loading);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        loadingAnimation = (AnimationDrawable) imageView.getDrawable();
        loadingAnimation.start();

        this.setContentView(imageView);
    }

    /**
     * Replaces the background the constructor set from R.color.dialog; it only has an effect when
     * called after construction.
     */
    public void setBackgroundResId(int resId) {
        getWindow().setBackgroundDrawableResource(resId);
    }

    @Override
    public void dismiss() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The context passed to the constructor must be an Activity, because the back press casts
        // it and finishes it, leaving the screen that was loading rather than only closing the
        // overlay.
        super.onBackPressed();
        ((Activity)ownerContext).finish();
    }
}
