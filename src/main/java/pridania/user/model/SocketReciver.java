/*
 * A broadcast receiver that acts as a once-a-minute watchdog for SocketService. On each time tick
 * it scans the running services for SocketService's fully qualified class name. If it finds no
 * match, it asks MyApplication to start the socket service again.
 */
package pridania.user.model;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pridania.user.MyApplication;
import pridania.user.utils.Log;

public class SocketReciver extends BroadcastReceiver {

    private final String TAG = "激活SocketService广播";

    private boolean isSocketServiceRunning = false;


    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action.equals(Intent.ACTION_TIME_TICK)) {// 每隔1分钟执行
            ActivityManager activityManager = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            // The flag is reset on each tick, so a true value left from the previous minute cannot
            // hide a service that has since stopped.
            isSocketServiceRunning = false;

            for (ActivityManager.RunningServiceInfo info : activityManager
                    .getRunningServices(Integer.MAX_VALUE)) {// 获取正在运行的service列表
                // The match uses a literal class name. If SocketService is moved or renamed, this
                // check never matches and a restart is requested every minute.
                if ("pridania.user.model.SocketService".equals(info.service
                        .getClassName()))// 判断是否正在运行
                {
                    // 如果正在运行则赋值true
                    isSocketServiceRunning = true;
                }
            }

            if (!isSocketServiceRunning) {// 如果没在运行则启动service
                Log.e(TAG, "重新启动Socket服务");
                // Starting the service is left to MyApplication. This receiver only decides when
                // to ask for it.
                MyApplication.getInstance().setSocketService(true);
            }
        }
    }
}
