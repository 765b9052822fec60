/*
 * Draws a white fill under a downward arc whose depth follows the user's drag, and grows both
 * itself and an optional companion view while the finger moves down. The host forwards touch
 * events to the ArcTouchListener from getArcOnTouchListener. Moves add the tracked vertical
 * velocity to arcHeight and to the companion's height, upward moves are ignored, and release or
 * cancel restores both heights. On release, a deep enough drag calls the ArcRefreshListener.
 * arcHeight is shared by the touch handler, draw and onMeasure.
 */
package cn.torteza.pchome.widget.arc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import cn.torteza.pchome.utils.DebugLogUtils;
import cn.torteza.pchome.utils.DimensionUtils;

/**
 * 弧形View
 *
 */

public class ArcView extends View {

    /**
     * 最小高度
     */
    private int minHeight = DimensionUtils.dipToPx(40);

    /**
     * 高度
     */
    private int arcHeight = minHeight;

    /**
     * Y of the previous move event; zero counts as unset and is replaced by the current Y on the
     * next move.
     */
    private float lastY;
    /**
     * 速度追踪者
     */
    private VelocityTracker velocityTracker;

    /**
     * 回调
     */
    private ArcRefreshListener refreshListener;

    /**
     * 被拉伸布局
     */
    private View stretchView;

    /**
     * 被拉伸的布局
     * @param stretchView 被拉伸布局
     */
    public void setStretchView(View stretchView){
        this.stretchView = stretchView;
        // Captures the companion's current layout height as its original size, so the view must
        // already have layout params. That value is restored on release and cancel and is the
        // floor while dragging.
        stretchHeight = stretchView.getLayoutParams().height;
    }

    /**
     * 被拉伸的布局的原始高度
     */
    private int stretchHeight;


    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new instance always has a null tracker here, so one is obtained; the same tracker is
        // then reused for every gesture.
        if(velocityTracker == null){
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * 设置下拉回调
     * @param refreshListener 下拉回调对象
     */
    public void setArcRefreshListener(ArcRefreshListener refreshListener){
        this.refreshListener = refreshListener;
    }

    /**
     * 绘制弧形需要的路径
     * @param canvas 画布
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Path path = new Path();
        path.moveTo(0, 0);
        // The control point sits at twice arcHeight, so the quadratic curve reaches exactly
        // arcHeight at mid-width: with arcHeight 100, y at t = 0.5 is 2*0.5*0.5*200 = 100. The
        // lines below close the shape along y = arcHeight, so the filled area is the region under
        // the curve.
        path.quadTo(getMeasuredWidth() / 2, arcHeight * 2, getMeasuredWidth(), 0);
        // 封闭路径
        path.lineTo(getMeasuredWidth(), arcHeight);
        path.lineTo(0, arcHeight);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    /**
     * 控件的touch事件
     */
    public ArcTouchListener getArcOnTouchListener(){
        return new ArcTouchListener(){
            @Override
            public boolean onArcTouch(MotionEvent event) {
                if(event != null){
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN :
                            // Down only feeds the tracker; sizes do not change until movement.
                            velocityTracker.addMovement(event);
                            break;
                        case MotionEvent.ACTION_UP :
                            DebugLogUtils.info("抬起" + arcHeight);
                            // The threshold is 300 raw pixels beyond minHeight, not dp; for
                            // example, with a minHeight of 120 px the arc must exceed 420 px
                            // before the refresh callback runs.
                            if(refreshListener != null && arcHeight > minHeight + 300){
                                refreshListener.onRefresh();
                            }
                            //松手后复位
                            arcHeight = minHeight;
                            ViewGroup.LayoutParams layoutParams = getLayoutParams();
                            layoutParams.height = arcHeight < minHeight ? minHeight : arcHeight;
                            setLayoutParams(layoutParams);
                            if(stretchView != null){
                                ViewGroup.LayoutParams slayoutParams = stretchView.getLayoutParams();
                                slayoutParams.height = stretchHeight;
                                stretchView.setLayoutParams(slayoutParams);
                            }
                            invalidate();
                            break;
                        case MotionEvent.ACTION_CANCEL :
                            DebugLogUtils.info("取消" + arcHeight);
                            arcHeight = minHeight;
                            ViewGroup.LayoutParams layoutParams1 = getLayoutParams();
                            layoutParams1.height = arcHeight < minHeight ? minHeight : arcHeight;
                            setLayoutParams(layoutParams1);
                            if(stretchView != null){
                                ViewGroup.LayoutParams slayoutParams = stretchView.getLayoutParams();
                                slayoutParams.height = stretchHeight;
                                stretchView.setLayoutParams(slayoutParams);
                            }
                            try {
                                // The tracker is cleared on cancel, not recycled, because the
                                // view keeps using it for later gestures.
                                velocityTracker.clear();
                            } catch (Exception e) {
                                //do nothing
                            }
                            break;
                        case MotionEvent.ACTION_MOVE : {
                            if(lastY == 0)
                                lastY = event.getY();
                            // A move to a smaller Y than the last one only updates lastY and
                            // returns false, leaving the sizes unchanged.
                            if(lastY > event.getY()){
                                lastY = event.getY();
                                return false;
                            }
                            lastY = event.getY();
                            velocityTracker.addMovement(event);
                            // Units of 8 ms make getYVelocity the pixels moved per 8 ms: a finger
                            // going down at 1000 px/s adds 8 px to arcHeight on this event.
                            velocityTracker.computeCurrentVelocity(8);
                            arcHeight = (int) (arcHeight + velocityTracker.getYVelocity());
                            if(arcHeight < minHeight){
                                arcHeight = minHeight;
                            }
                            layoutParams1 = getLayoutParams();
                            layoutParams1.height = arcHeight < minHeight ? minHeight : arcHeight;
                            setLayoutParams(layoutParams1);
                            if(stretchView != null){
                                ViewGroup.LayoutParams slayoutParams = stretchView.getLayoutParams();
                                // The companion grows by the same velocity step as the arc, but it
                                // is clamped at its original height instead of at minHeight.
                                slayoutParams.height = slayoutParams.height + (int)velocityTracker.getYVelocity();
                                if(slayoutParams.height < stretchHeight){
                                    slayoutParams.height = stretchHeight;
                                }
                                stretchView.setLayoutParams(slayoutParams);
                            }
                            invalidate();
                            break;
                        }
                    }
                }
                // Returns true for every event, including null events, except in the upward-move
                // case.
                return true;
            };
        };
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call sets default dimensions, which are overridden only when a mode is
        // AT_MOST, using arcHeight as the desired size for that side; when neither side is
        // AT_MOST, the super result stands.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int desiredWidth = arcHeight;
        int desiredHeight = arcHeight;
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(desiredWidth, desiredHeight);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(desiredWidth, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, desiredHeight);
        }
    }
}
