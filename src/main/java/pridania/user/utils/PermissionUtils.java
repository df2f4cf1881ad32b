/*
 * Checks runtime permissions for the camera, location and phone calls. When one is missing, it
 * shows a single reusable dialog that explains why and, on confirm, asks the system for it. Each
 * check returns true when the device is below API 23 or the permission is already held, and false
 * after showing the dialog. Callers should proceed only on true and handle the grant result in
 * their Activity.
 */
package pridania.user.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import pridania.user.R;

public class PermissionUtils {

    private Context context;
    private AlertDialog.Builder builder;
    private AlertDialog permissionDialog;

    public PermissionUtils(Context context) {
        this.context = context;
    }


    /**
     * Runtime permission requests exist only from API 23 (Android 6.0). Below it, manifest
     * permissions are granted at install, so every check here passes.
     */
    public  boolean isApi23(){

        return Build.VERSION.SDK_INT>=23;
    }




    /**
     * 获取权限
     */
    public boolean getPermissionsCamera() {

        boolean result=true;


        if (isApi23() && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] permission = new String[]{Manifest.permission.CAMERA};
            String msg = "你需要开启相机权限";

            showPermissionDialog(permission, msg);
            result = false;
        }

        return result;

    }
    /**
     * 获取权限
     */
    public boolean getLocationPermissions() {

        boolean result=true;


        // Only fine location is checked, but fine and coarse are both requested together.
        if (isApi23() && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String permission[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            String msg = "需要授权定位权限，才能获取位置信息";
            showPermissionDialog(permission, msg);
            result = false;
        }

        return result;

    }


    /**
     * 获取权限
     */
    public boolean getCallPhonePermissions() {


        boolean result=true;

        if (isApi23() && ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            String[] permission = new String[]{Manifest.permission.CALL_PHONE};
            String msg = "需要先授权拨打电话的权限，才能联系拔打当前电话";
            showPermissionDialog(permission, msg);
            result = false;
        }
        return  result;
    }

    /**
     * 提示用户是否同意获取权限
     */
    private void  showPermissionDialog(final String permission[], String msg ){

        // The builder is made only while no dialog exists yet, then reconfigured with this call's
        // message and buttons on every call.
        if(permissionDialog==null) {
            builder = new AlertDialog.Builder(context);
        }
          builder.setCancelable(false)
                 .setIcon(R.mipmap.ic_launcher)
                 .setMessage(msg)

                .setTitle("获取权限").setPositiveButton("获取", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The context must be an Activity for this cast; the system reports the
                        // result to that Activity with request code 1.
                        ActivityCompat.requestPermissions((Activity) context, permission, 1);
                        dialog.dismiss();

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        // A dialog not on screen is made again, so it carries this call's message and permissions.
        if(permissionDialog == null || !permissionDialog.isShowing())
            permissionDialog = builder.create();

        // A dialog already on screen is not shown again, so repeated checks do not stack dialogs.
        if(!permissionDialog.isShowing())
            permissionDialog.show();
    }


}
