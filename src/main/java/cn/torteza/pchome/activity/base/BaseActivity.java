/*
 * Serves as the base for the app's screens. onCreate runs the swipe-back setup, then setLayout,
 * initData, initView and initListener in that order, and finally applies the status bar style.
 * Subclasses must therefore set their content view in setLayout or initData before initView looks
 * up views. Views bound with a click flag report to this activity, so subclasses dispatch by view
 * id in onClick. It also wraps runtime permission requests, keeping one callback per request code
 * until the result arrives.
 */
package cn.torteza.pchome.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import cn.torteza.pchome.utils.SpUtils;

import com.jude.swipbackhelper.SwipeBackHelper;

/**
 * Activity基类：setLayout → initData → initView → initListener
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Points to this activity itself, so it is valid as soon as the instance exists.
     */
    protected Context context = this;

    /**
     * Keyed by request code; a second request with the same code before the result arrives
     * replaces the first callback.
     */
    private SparseArray<PermissionCallback> permissionCallbacks = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SwipeBackHelper is called in the matching lifecycle steps (onCreate, onPostCreate,
        // onDestroy) for the same activity.
        SwipeBackHelper.onCreate(this);
        setLayout();
        initData();
        initView();
        initListener();
        // Runs last, so a subclass's isLightStatusBar override decides the icon colour after its
        // views exist.
        updateStatusBar(isLightStatusBar());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SwipeBackHelper.onDestroy(this);
    }

    public void setLayout() {
    }

    public abstract void initData();

    public void initView() {
    }

    public abstract void initListener();

    public boolean isLightStatusBar() {
        return false;
    }

    /**
     * 浅色状态栏时使用深色图标
     */
    protected void updateStatusBar(boolean light) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 onward; on older systems the status
        // bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            // Reads the current flags and toggles only the light-status-bar bit, so other system
            // UI flags are kept.
            int flags = decorView.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    protected View findViewWithClick(int id, boolean setClickListener) {
        // The id must exist in the current layout when a listener is requested, because a missing
        // view makes setOnClickListener fail on null.
        View view = findViewById(id);
        if (setClickListener) {
            view.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Same as findViewWithClick, under another name.
     */
    protected View bindView(int id, boolean setClickListener) {
        return findViewWithClick(id, setClickListener);
    }

    protected void launchActivity(Intent intent, int enterAnim, int exitAnim) {
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    protected void startActivityWithAnim(Intent intent, int enterAnim, int exitAnim) {
        launchActivity(intent, enterAnim, exitAnim);
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 申请权限，已授予时立即回调
     */
    protected void requestPermission(int requestCode, String permission, PermissionCallback callback) {
        // When the permission is already granted, it records true under the permission name and
        // calls back at once, without showing a system dialog.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            SpUtils.put(context, permission, true);
            callback.onPermissionGranted(permission, requestCode);
        } else {
            permissionCallbacks.put(requestCode, callback);
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback callback = permissionCallbacks.get(requestCode);
        // Results for codes with no stored callback are ignored. An empty permissions array, which
        // Android sends for an interrupted request, leaves the callback registered.
        if (callback == null || permissions.length == 0) {
            return;
        }
        permissionCallbacks.remove(requestCode);
        // Only the first entry is checked, because requestPermission always asks for a single
        // permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SpUtils.put(context, permissions[0], true);
            callback.onPermissionGranted(permissions[0], requestCode);
        } else {
            callback.onPermissionDenied(permissions[0], requestCode);
        }
    }

    public interface PermissionCallback {
        void onPermissionGranted(String permission, int requestCode);

        void onPermissionDenied(String permission, int requestCode);
    }
}
