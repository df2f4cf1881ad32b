/*
 * Schedules a service to be started repeatedly through AlarmManager, cancels that schedule, and
 * turns an implicit service Intent into an explicit one. Start and stop each build the same
 * Intent, made of the class plus the action, with request code 0. Because of that, the
 * PendingIntent built on stop matches the one registered on start and can be cancelled.
 */
package pridania.user.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;

import java.util.List;

/**
 * 轮询服务工具：用 AlarmManager 定时启动服务
 */
public class PollingUtils {

    /**
     * 开启轮询服务
     *
     * @param seconds 间隔秒数
     */
    public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        // Because the PendingIntent matches on each call, setRepeating replaces any earlier alarm
        // for it instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerAtTime = SystemClock.elapsedRealtime();
        // The trigger time is now, so the first start happens at once; the long multiply turns,
        // for example, 30 seconds into 30000 ms without int overflow.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, seconds * 1000L, pendingIntent);
    }

    /**
     * 停止轮询服务
     */
    public static void stopPollingService(Context context, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(pendingIntent);
        context.stopService(intent);
    }

    /**
     * 把隐式的服务 Intent 转为显式 Intent（5.0 以上不能用隐式 Intent 启动服务）
     *
     * @return 显式 Intent；没有或有多个匹配的服务时返回 null
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // Zero matches or more than one give null, since only a single service can be chosen.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }
}
