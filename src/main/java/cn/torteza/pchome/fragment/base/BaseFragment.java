/*
 * Base class for fragments that builds the view in onCreateView and fixes the order of the
 * subclass hooks: createContentView, then initViews, then initListeners, all before the view is
 * returned. It lays a hidden full-size loading image over the content, and wraps the content in a
 * new RelativeLayout when the content is not already one. showLoading and hideLoading toggle that
 * image. Because it implements View.OnClickListener, subclasses can route clicks to their own
 * onClick. It keeps the attached activity in a field, reports page start and end to Umeng
 * analytics, and logs each lifecycle step.
 */
package cn.torteza.pchome.fragment.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.torteza.pchome.R;
import cn.torteza.pchome.utils.DebugLogUtils;
import cn.torteza.pchome.utils.DimensionUtils;
import cn.torteza.pchome.widget.CustomToast;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {


    /**
     * 初始化视图
     */
    protected abstract void initViews();

    /**
     * 初始化事件监听器
     */
    protected abstract void initListeners();


    /**
     * 初始化视图容器
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);


    /**
     * Root view built by createContentView. findView searches only inside it, so before
     * onCreateView runs, findView returns null.
     */
    public View contentView;

    private ImageView loadingView;

    private AnimationDrawable loadingAnimation;      //loading动画

    /**
     * Set in onAttach and again in onCreateView, then cleared to null in onDetach.
     */
    protected FragmentActivity activity;

    @Override
    public void onAttach(Activity activity) {//相当于onAttachActivity回调函数，该函数在fragment和activity绑定时候调用
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content must exist before the loading overlay is placed and before the hooks run,
        // because both the overlay placement and findView depend on it.
        contentView = createContentView(inflater, container, savedInstanceState);

        activity = getFragmentActivity();
        // 初始化loading动画
        initLoadingView();

        View rootView = null;

        // A RelativeLayout root gets the overlay added directly, and contentView itself is
        // returned. Any other root is wrapped, together with the overlay, in a new RelativeLayout,
        // and that wrapper is returned instead.
        if (contentView instanceof RelativeLayout) {

            ((RelativeLayout) contentView).addView(loadingView);
            // When a title bar is present, the overlay is placed below it, so the title stays
            // visible while loading. The rule is added to the same params object the overlay
            // already holds.
            if (contentView.findViewById(R.id.titleBarView) != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingView.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, R.id.titleBarView);
            }
        } else {
            RelativeLayout rl = new RelativeLayout(getActivity());
            rl.addView(contentView);
            rl.addView(loadingView);
            rootView = rl;
        }

        // Both hooks run while the view is not yet attached to a window, so a subclass can only
        // use values it computes itself, not measured sizes.
        initViews();
        initListeners();

        // Below KitKat, a backHome view, if the layout has one, is moved up by 7dp. Its params
        // must be RelativeLayout.LayoutParams for this cast.
        if (findView(R.id.backHome) != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ((RelativeLayout.LayoutParams) findView(R.id.backHome).getLayoutParams()).setMargins(0, DimensionUtils.dipToPx(-7), 0, 0);
        }
        return rootView == null ? contentView : rootView;
    }

    public FragmentActivity getFragmentActivity() {
        return super.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogUtils.info(this.getClass().getSimpleName() + "........onCreate");
    }

    /**
     * 初始化loading view
     */
    protected void initLoadingView() {
        // The overlay fills its parent, has a white background, shows its image centered and
        // starts hidden. The progress_loading drawable must be an animation drawable, or the cast
        // at the end fails.
        loadingView = new ImageView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(params);
        loadingView.setImageResource(R.drawable.progress_loading);
        loadingView.setBackgroundColor(Color.WHITE);
        loadingView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        loadingView.setVisibility(View.GONE);
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
    }

    /**
     * 显示loading view
     */
    protected void showLoading() {
        // Needs onCreateView to have run first, because loadingView and loadingAnimation are
        // created there.
        loadingView.setVisibility(View.VISIBLE);
        loadingAnimation.start();
    }

    /**
     * 隐藏loading view
     */
    protected void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingAnimation.stop();
    }

    /**
     * 根据id查找对应的view
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int viewId, boolean addOnClickListener) {
        // When addOnClickListener is true, the id must exist in contentView, because the found
        // view is given this fragment as its click listener.
        T view = contentView == null ? null : (T) contentView.findViewById(viewId);
        if (contentView != null && addOnClickListener)
            view.setOnClickListener(this);
        return view;
    }

    /**
     * 根据id查找对应的view
     */
    protected <T extends View> T findView(int viewId) {
        return findView(viewId, false);
    }

    protected void launchActivity(Intent intent) {
        startActivity(intent);
    }

    protected void showToast(String message) {
        // Null or empty messages show nothing.
        if (!TextUtils.isEmpty(message)) {
            CustomToast.create(getContext()).setText(message).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same simple class name, so each resumed
        // period of the fragment is reported as one page.
        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
        DebugLogUtils.info(this.getClass().getSimpleName() + "........onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        DebugLogUtils.info(this.getClass().getSimpleName() + "........onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogUtils.info(this.getClass().getSimpleName() + "........onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLogUtils.info(this.getClass().getSimpleName() + "........onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLogUtils.info(this.getClass().getSimpleName() + "........onStop");
    }

}
