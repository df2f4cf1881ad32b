/*
 * Started service that fetches one file over HTTP on a background thread, writes it into the app's
 * disk files directory, and then asks the system to open it as an Android package. onStartCommand
 * reads the address and file name from the intent. download streams the response body into the
 * file and reports success. install runs only after a true result. Each worker thread stops the
 * service when its attempt ends, whether the download worked or not.
 */
package pridania.user.model.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pridania.user.utils.Log;
import pridania.user.utils.SDCardUtlis;

/**
 * 下载新版本安装包，完成后打开安装界面
 * extras: version_url 下载地址, app_name 保存的文件名
 */
public class DownloadService extends Service {

    private static final String TAG = "下载更新服务";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes binding unsupported, so the service is driven only by start
        // requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no address or name, so the service stops at once instead of
        // starting a thread.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        final String versionUrl = intent.getStringExtra("version_url");
        final String appName = intent.getStringExtra("app_name");
        // Network and file work run on a new thread because onStartCommand itself runs on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(SDCardUtlis.getDiskFilesDir(DownloadService.this), appName);
                if (download(versionUrl, file)) {
                    install(file);
                }
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * 下载到文件
     */
    private boolean download(String versionUrl, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(versionUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Any status other than 200, for example 404 or a 206 partial reply, returns false
            // before the file is opened, so nothing is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "下载失败，响应码：" + conn.getResponseCode());
                return false;
            }
            InputStream in = conn.getInputStream();
            // FileOutputStream truncates an existing file, so an earlier download saved under the
            // same app_name is replaced.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // Closing the output first flushes every buffered byte to disk before success is
                // logged and install reads the file.
                out.close();
                in.close();
            }
            Log.i(TAG, "下载完成：" + file.getPath());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "下载失败：" + versionUrl, e);
            // An exception during the copy can leave a partly written file on disk. Returning
            // false here means install is skipped for it.
            return false;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early non-200 return and the exception path,
                // so the connection is always released.
                conn.disconnect();
            }
        }
    }

    /**
     * 打开安装界面
     */
    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 7.0 起不能把 file:// 交给别的应用，经 FileProvider 给出 content:// 地址
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
        // The package-archive MIME type is what routes this view intent to the system's package
        // installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a service context.
        // GRANT_READ_URI_PERMISSION lets the installer read the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // If no activity can handle the intent, the failure is only logged, and the service
            // still stops afterwards.
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "打开安装界面失败", e);
        }
    }
}
