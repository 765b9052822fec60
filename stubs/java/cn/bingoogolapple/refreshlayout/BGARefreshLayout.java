// Stand-in for BGARefreshLayout (cn.bingoogolapple.refreshlayout), a library not served by Maven Central.
// A small pull-to-refresh container: a vertical LinearLayout whose first XML child is the content; the
// holder's header sits above it (hidden by a negative top margin) and a load-more footer below it.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class BGARefreshLayout extends LinearLayout {
    private static final int IDLE = 0, PULL_DOWN = 1, RELEASE_REFRESH = 2, REFRESHING = 3;

    private BGARefreshLayoutDelegate mDelegate;
    private BGARefreshViewHolder mRefreshViewHolder;
    private View mHeaderView, mFooterView, mScrollTarget;
    private int mHeaderHeight;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mPulling, mLoadingMore, mLoadMoreCalledAtEnd;
    private int mState = IDLE;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = getChildAt(0);
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.height = 0;
        lp.weight = 1;
        mScrollTarget = findScrollTarget(content);
        if (mScrollTarget == null) {
            mScrollTarget = content;
        } else if (mScrollTarget instanceof RecyclerView) {
            ((RecyclerView) mScrollTarget).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        checkLoadingMore();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        checkLoadingMore();
                    }
                }
            });
        } else {
            ((AbsListView) mScrollTarget).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        checkLoadingMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    private static View findScrollTarget(View view) {
        if (view instanceof RecyclerView || view instanceof AbsListView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View target = findScrollTarget(group.getChildAt(i));
                if (target != null) {
                    return target;
                }
            }
        }
        return null;
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
        mRefreshViewHolder = refreshViewHolder;
        mHeaderView = refreshViewHolder.getRefreshHeaderView();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeaderView.measure(unspecified, unspecified);
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = -mHeaderHeight;
        addView(mHeaderView, 0, lp);
    }

    public void beginRefreshing() {
        if (mState == REFRESHING) {
            return;
        }
        mState = REFRESHING;
        if (mHeaderView != null) {
            setHeaderTopMargin(0);
            mRefreshViewHolder.changeToRefreshing();
        }
        if (mDelegate != null) {
            mDelegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    public void endRefreshing() {
        if (mState != REFRESHING) {
            return;
        }
        if (mHeaderView != null) {
            mRefreshViewHolder.onEndRefreshing();
        }
        toIdle();
    }

    public void endLoadingMore() {
        mLoadingMore = false;
        mLoadMoreCalledAtEnd = false;
        if (mFooterView != null) {
            mFooterView.setVisibility(GONE);
        }
    }

    private void toIdle() {
        mState = IDLE;
        if (mHeaderView != null) {
            setHeaderTopMargin(-mHeaderHeight);
            mRefreshViewHolder.changeToIdle();
        }
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.topMargin = topMargin;
        mHeaderView.setLayoutParams(lp);
    }

    /** Loads more once each time the content reaches its end, and not again before endLoadingMore(). */
    private void checkLoadingMore() {
        if (mScrollTarget.canScrollVertically(1)) {
            mLoadMoreCalledAtEnd = false;
            return;
        }
        if (mLoadMoreCalledAtEnd || mLoadingMore || mState == REFRESHING || mDelegate == null
                || mRefreshViewHolder == null || !mRefreshViewHolder.mIsLoadingMoreEnabled) {
            return;
        }
        mLoadMoreCalledAtEnd = true;
        mLoadingMore = mDelegate.onBGARefreshLayoutBeginLoadingMore(this);
        if (mLoadingMore) {
            if (mFooterView == null) {
                mFooterView = mRefreshViewHolder.getLoadMoreFooterView();
                addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            mFooterView.setVisibility(VISIBLE);
        }
    }

    /** Starts a pull when the finger moved down past the touch slop while the content is at its top. */
    private boolean startPull(MotionEvent ev) {
        if (!mPulling && mState != REFRESHING && mHeaderView != null
                && ev.getY() - mDownY > mTouchSlop && !mScrollTarget.canScrollVertically(-1)) {
            mPulling = true;
            mDownY = ev.getY();
        }
        return mPulling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startPull(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startPull(ev)) {
                    pull(ev.getY() - mDownY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (mState == RELEASE_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        beginRefreshing();
                    } else {
                        toIdle();
                    }
                }
                break;
        }
        return true;
    }

    private void pull(float distance) {
        int offset = Math.max(0, (int) (distance / 2));
        setHeaderTopMargin(offset - mHeaderHeight);
        mRefreshViewHolder.handleScale(mHeaderHeight == 0 ? 1f : Math.min(1f, offset / (float) mHeaderHeight), offset);
        int state = offset >= mHeaderHeight ? RELEASE_REFRESH : PULL_DOWN;
        if (state != mState) {
            mState = state;
            if (state == PULL_DOWN) {
                mRefreshViewHolder.changeToPullDown();
            } else {
                mRefreshViewHolder.changeToReleaseRefresh();
            }
        }
    }

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }
}
