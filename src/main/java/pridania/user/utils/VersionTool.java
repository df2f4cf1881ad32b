/*
 * Reads this app's versionName from PackageManager and returns an empty string if the package
 * lookup fails.
 */
package pridania.user.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本信息
 */
public class VersionTool {

    /**
     * @return 当前版本名（versionName），取不到时返回空串
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("VersionTool", "获取版本号失败", e);
            return "";
        }
    }
}
