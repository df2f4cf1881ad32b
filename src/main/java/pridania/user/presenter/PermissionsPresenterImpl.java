/*
 * Wraps one Activity to check, request and explain runtime permissions. lacksPermission tests a
 * single permission, and requestPermissions asks for one under PERMISSION_REQUEST_CODE. The
 * activity's result callback can then pass its grant array to hasAllPermissionsGranted. When
 * something is still denied, showMissingPermissionDialog offers a shortcut to this app's system
 * settings page.
 */
package pridania.user.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 权限检查与申请
 */
public class PermissionsPresenterImpl {

    /**
     * 权限申请的请求码（PermissionsActivity.onRequestPermissionsResult 按此处理）
     */
    public static final int PERMISSION_REQUEST_CODE = 120;

    /**
     * Serves as the context for every check, dialog and intent here. The presenter keeps this
     * reference for its whole lifetime.
     */
    private Activity activity;

    public PermissionsPresenterImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * 申请一个权限
     */
    public void requestPermissions(String permission) {
        // Wraps the single permission in a one-element array. The answer arrives later,
        // asynchronously, in the activity's onRequestPermissionsResult with code 120.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    /**
     * @return true 缺少该权限
     */
    public boolean lacksPermission(String permission) {
        // checkSelfPermission returns only GRANTED or DENIED, so testing for DENIED here is
        // equivalent to testing for "not granted".
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * @return true 全部权限已授予
     */
    public boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty array returns true because no entry is denied. For example, {GRANTED, DENIED}
        // returns false as soon as it reaches the second entry.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 提示缺少权限，可去设置界面开启
     */
    public void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Because setCancelable(false) is set, the back key and outside touches do nothing. The
        // user must choose one of the two buttons.
        builder.setTitle("帮助")
                .setMessage("当前应用缺少必要权限，部分功能无法使用。\n请点击\"设置\"-\"权限\"打开所需权限。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 打开本应用的设置界面
     */
    public void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the settings screen at this app's own details page rather than
        // at the general app list.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
