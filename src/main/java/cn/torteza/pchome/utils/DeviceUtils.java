/*
 * Reads identifiers for the installed app and for the device from the package manager, the
 * telephony service, secure settings and platform resources. Each method stands alone and needs
 * only a Context.
 */
package cn.torteza.pchome.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

/**
 * 设备与应用信息
 */
public class DeviceUtils {

    /**
     * 渠道号：manifest 中 meta-data "UMENG_CHANNEL"，没有时为空串
     */
    public static String getChannelNo(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, and getString
            // returns null when the key is absent; both cases end up as the empty string.
            String channel = info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
            return channel == null ? "" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getChannel(Context context) {
        return getChannelNo(context);
    }

    /**
     * 版本名 versionName（如 1.0），游客注册与检查更新时上报
     */
    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app is querying its own package, so this case is turned into an unchecked
            // exception instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 设备号：有 READ_PHONE_STATE 权限时取 IMEI，否则取 ANDROID_ID
     */
    public static String getImei(Context context) {
        String imei = null;
        // Without the runtime permission, the telephony call is skipped entirely rather than
        // attempted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        // Also reached when getDeviceId returns null, for example on devices without telephony.
        if (imei == null) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei == null ? "" : imei;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, so the method returns 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
