/*
 * Adapts the base activity for the reading screens. initData sets mContext, installs the layout
 * from getLayoutId, applies statusBarColor, then calls initToolBar and initDatas; initView calls
 * configViews. Because the parent's onCreate calls initData before initView, the toolbar and data
 * are set up before configViews runs.
 */
package cn.torteza.pchome.activity.readview;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 阅读页的基类：getLayoutId → 状态栏颜色 → initToolBar → initDatas，随后 configViews
 */
public abstract class BaseActivity extends cn.torteza.pchome.activity.base.BaseActivity {

    protected Context mContext;
    //getLayoutId 里设置，0 表示不改状态栏颜色
    protected int statusBarColor = 0;

    public abstract int getLayoutId();

    public abstract void initToolBar();

    public abstract void initDatas();

    public abstract void configViews();

    @Override
    public void initData() {
        mContext = this;
        setContentView(getLayoutId());
        // The colour is read right after getLayoutId returns, so a value set there takes effect
        // and a later change does nothing; setStatusBarColor needs Lollipop or newer.
        if (statusBarColor != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusBarColor);
        }
        initToolBar();
        initDatas();
    }

    @Override
    public void initView() {
        configViews();
    }

    @Override
    public void initListener() {
    }

    protected void hideStatusBar() {
        // FLAG_FULLSCREEN hides the status bar for the whole window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 阅读页不弹加载对话框（加载动画由子类自己停止），这里没有要关的
     */
    public void hideDialog() {
    }

    protected void gone(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    protected void visible(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public void startActivityByAnim(Intent intent, int enterAnim, int exitAnim) {
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }
}
