/*
 * Checks for a newer app version and lets the user install it, first through the Xiaomi update SDK
 * and then through the app's own update API. update turns off the SDK's popup, starts the SDK
 * check and installs a listener. A status of 0 shows a dialog whose Update button hands the
 * download to the SDK, and any other status falls through to updatePridania. updatePridania posts
 * the current version to the server and, when the reply asks for an update, shows a dialog that
 * starts DownloadService with the download URL. Either path ends by telling the optional
 * UpdateVersionListener whether an update dialog was shown.
 */
package pridania.user.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

import pridania.user.model.ApiUrl;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.model.bean.PridaniaUpdateInfo;
import pridania.user.model.service.DownloadService;
import pridania.user.utils.Log;
import pridania.user.utils.Toast;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.utils.http.HttpRequestUtils;
import pridania.user.view.activity.SettingActivity;

import org.xutils.http.RequestParams;

public class UpdateVersionPresenterImpl {
    private String TAG = "更新工具";
    private Activity activity;

    public UpdateVersionPresenterImpl(Activity activity) {
        this.activity = activity;
    }
    /**
     * The storage check is only logged; the update check goes ahead whether or not the permission
     * is held.
     */
    public void update(){
        Log.e(TAG,"读取存储卡=" + isWriteExternalStorage());
        // Auto popup is turned off so that the listener below decides which dialog to show.
        XiaomiUpdateAgent.setUpdateAutoPopup(false);
        updateMI();
        XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                boolean isUpdate = false;
                Log.e(TAG, "更新=" + GsonUtils.getInstance().toJson(updateInfo));
                switch (updateStatus) {
                    case 0: // 有更新
                        isUpdate = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("请先更新到版本" + updateInfo.versionName)
                                .setMessage(updateInfo.updateLog)
                                .setNegativeButton("取 消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Toast.showShort(activity,"取消更新");
                                    }
                                })
                                .setPositiveButton("更 新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        XiaomiUpdateAgent.arrange();
                                        dialog.dismiss();
                                    }
                                }).create().show();
                        break;
                    case 1: // 无更新
                        isUpdate = false;
                        break;
                    default:
                        break;
                }
                // Status 0 ends here with the listener told true; status 1 and every other status
                // go on to the app's own server check.
                if (isUpdate) {
                    updateVersion(isUpdate);
                } else {
                    updatePridania();
                }
            }
        });
    }

    /**
     * Starts the Xiaomi SDK check; its result is handled by the listener set in update.
     */
    public void updateMI(){
        XiaomiUpdateAgent.update(activity, Log.IS_DEBUG);
    }

    /**
     * Sends os 1 and the installed versionCode minus one, so for versionCode 12 the server
     * receives version 11.
     */
    public void updatePridania(){
        PackageManager manager = activity.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,"获取版本信息失败！",e);
        }
        RequestParams params = new RequestParams(ApiUrl.UPDATE_VERSION);
        params.addBodyParameter("os", String.valueOf(1));
        params.addBodyParameter("version", String.valueOf(info.versionCode-1));
        HttpRequestUtils.getInstance().post(params, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean httpResponseBean) {
                boolean isUpdate = false;
                final PridaniaUpdateInfo updateInfo = GsonUtils.getInstance().fromJson(httpResponseBean.getDataString(), PridaniaUpdateInfo.class);
                if (updateInfo != null) {
                    // Status 0 means no update, and any other value shows the dialog. For status 1
                    // the dialog has Update and Cancel and can be dismissed. For status 2 it has
                    // only Update and, because of setCancelable(false), cannot be closed with the
                    // back key.
                    isUpdate = updateInfo.getStatus() == 0 ? false : true;
                    if (isUpdate) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("请先更新到版本")
                                .setMessage(updateInfo.getContent())
                                .setPositiveButton("更 新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //启动更新服务
                                        Intent intent = new Intent(activity, DownloadService.class);
                                        // The download service receives the file URL and a fixed
                                        // APK file name.
                                        intent.putExtra("version_url", updateInfo.getDownloadUrl());
                                        intent.putExtra("app_name", "Pridania_user.apk");
                                        activity.startService(intent);
                                        Toast.showLong(activity, "正在更新中……");
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false);
                        // 状态2为强制更新，不提供取消
                        if (updateInfo.getStatus() != 2){
                            builder.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Toast.showShort(activity, "取消更新");
                                }
                            }).setCancelable(true);
                        }
                        builder.create().show();
                        // The listener is told true as soon as the dialog shows, before the user
                        // picks a button.
                        updateVersion(isUpdate);
                        return;
                    }
                }
                // The no-update toast appears only when the host activity is exactly
                // SettingActivity, so checks from other screens stay silent. A subclass would not
                // match, because equals compares the exact class.
                if (activity.getClass().equals(SettingActivity.class)) Toast.showLong(activity, "没有检测到新版本");
                updateVersion(isUpdate);
            }

            @Override
            public void requestFail(int status, String message, HttpResponseBean responseBean) {
                if (activity.getClass().equals(SettingActivity.class)) Toast.showLong(activity, "没有检测到新版本");
                // A failed request is treated the same as no update.
                updateVersion(false);
            }
        });
    }

    /**
     * 获取读取/写入存储器的权限
     */
    private boolean isWriteExternalStorage() {
        // Returns true only when write permission is already granted. If it is denied, it asks for
        // the permission with request code 18 and returns false, and the user's answer goes to the
        // activity's onRequestPermissionsResult, not back here.
        boolean isWriteExternalStorage = false;
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    18);
        } else {
            isWriteExternalStorage = true;
        }
        return isWriteExternalStorage;
    }

    /**
     * Forwards the outcome to the listener when one is set; with none set, the outcome is dropped.
     */
    private void updateVersion(boolean isUpdate) {
        if (updateVersionListener != null) {
            updateVersionListener.updateVersion(isUpdate);
        }
    }

    private UpdateVersionListener updateVersionListener;

    /**
     * Receives true after an update dialog has been shown, and false when none was needed or the
     * check failed.
     */
    public interface UpdateVersionListener {
        void updateVersion(boolean isUpdate);
    }
}
