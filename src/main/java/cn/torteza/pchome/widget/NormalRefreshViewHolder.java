/*
 * Pull-to-refresh header for BGARefreshViewHolder: it builds a header with a status label, an
 * arrow image and a loading image, and the state callbacks switch their text, visibility and
 * rotation animators. getRefreshHeaderView creates everything lazily on its first call, so the
 * state methods rely on it having run; before that the views and animators are null. The arrow
 * turns a full circle forward when release will refresh and back on pull-down, while the loading
 * image spins endlessly during refreshing until it is ended.
 */
package cn.torteza.pchome.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;
import cn.torteza.pchome.R;
import cn.torteza.pchome.utils.DimensionUtils;

/**
 * 描述：下拉刷新－　默认
 */
public class NormalRefreshViewHolder extends BGARefreshViewHolder {
    private TextView statusView;
    private ImageView arrowView, loadingView;
    private ObjectAnimator arrowRotateForward, arrowRotateBackward, loadingRotation;

    /**
     * Texts for the pull-down, release and refreshing states; the finished state uses its own
     * literal in onEndRefreshing.
     */
    private String pullDownText = "下拉刷新", releaseText = "释放更新", loadingText = "加载中...";

    public NormalRefreshViewHolder(Context context, boolean isLoadingMore) {
        super(context, isLoadingMore);
        initView();
        // dipToPx(100) converts 100dp to pixels, so the value passed as the spring distance scale
        // grows with screen density.
        setSpringDistanceScale(DimensionUtils.dipToPx(100));
    }

    /**
     * 初始化状态项目
     */
    private void initView() {

    }

    @Override
    public View getRefreshHeaderView() {
        // Built once and reused; later calls return the same view.
        if (mRefreshHeaderView == null) {
            mRefreshHeaderView = View.inflate(mContext, R.layout.view_refresh_header_normal, null);
            mRefreshHeaderView.setBackgroundColor(Color.argb(0, 0, 0, 0));

            // -1 means no colour or drawable resource was configured; when both are set the
            // drawable is applied last and wins.
            if (mRefreshViewBackgroundColorRes != -1) {
                mRefreshHeaderView.setBackgroundResource(mRefreshViewBackgroundColorRes);
            }
            if (mRefreshViewBackgroundDrawableRes != -1) {
                mRefreshHeaderView.setBackgroundResource(mRefreshViewBackgroundDrawableRes);
            }
            statusView = (TextView) mRefreshHeaderView.findViewById(R.id.tv_normal_refresh_header_status);

            arrowView = (ImageView) mRefreshHeaderView.findViewById(R.id.iv_normal_refresh_header_arrow);
            arrowView.getLayoutParams().height = DimensionUtils.dipToPx(20);
            // Width copies the height so the 20dp icon stays square.
            arrowView.getLayoutParams().width = arrowView.getLayoutParams().height;
            arrowView.setImageResource(R.mipmap.xialashanxin_03);

            loadingView = (ImageView) mRefreshHeaderView.findViewById(R.id.iv_normal_refresh_header_chrysanthemum);
            loadingView.getLayoutParams().height = DimensionUtils.dipToPx(20);
            loadingView.getLayoutParams().width = loadingView.getLayoutParams().height;
            // Uses the same image as the arrow; only the animator attached to each view tells them
            // apart.
            loadingView.setImageResource(R.mipmap.xialashanxin_03);


            // Both arrow animators drive the same rotation property, forward 0 to 360 and backward
            // 360 to 0, so each ends at an equivalent angle.
            arrowRotateForward = ObjectAnimator.ofFloat(arrowView, "rotation", 0, 360);
            loadingRotation = ObjectAnimator.ofFloat(loadingView, "rotation",0,360);
            loadingRotation.setDuration(2000);
            // Repeats without end until changeToReleaseRefresh or onEndRefreshing calls end on it.
            loadingRotation.setRepeatCount(ObjectAnimator.INFINITE);
            arrowRotateBackward = ObjectAnimator.ofFloat(arrowView, "rotation", 360, 0);


            statusView.setText(pullDownText);
        }

        return mRefreshHeaderView;
    }

    @Override
    public void handleScale(float scale, int moveYDistance) {

    }

    @Override
    public void changeToIdle() {

    }

    @Override
    public void changeToPullDown() {
        statusView.setText(pullDownText);
        loadingView.setVisibility(View.INVISIBLE);
        arrowView.setVisibility(View.VISIBLE);
        // A 150 ms turn back; onEndRefreshing sets the duration to 0, so this line restores it on
        // every pull-down.
        arrowRotateBackward.setDuration(150);
        arrowRotateBackward.start();
    }

    @Override
    public void changeToReleaseRefresh() {
        statusView.setText(releaseText);
        loadingView.setVisibility(View.INVISIBLE);
        loadingRotation.end();
        arrowView.setVisibility(View.VISIBLE);
        arrowRotateForward.start();
    }

    @Override
    public void changeToRefreshing() {
        statusView.setText(loadingText);
        arrowView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingRotation.start();
    }

    @Override
    public void onEndRefreshing() {
        statusView.setText("刷新完成");
        loadingView.setVisibility(View.INVISIBLE);
        loadingRotation.end();
        arrowView.setVisibility(View.VISIBLE);
        // Zero duration snaps the arrow back at once instead of animating.
        arrowRotateBackward.setDuration(0);
        arrowRotateBackward.start();
    }
}
