/*
 * Application entry point that sets up process-wide services once per process and hands them out
 * through static getters. The instance initializer creates one shared Socket.IO client for the API
 * host on port 3000 before onCreate runs. onCreate then stores the singleton, installs crash
 * capture, initialises the xUtils, statistics and location helpers, starts the socket service when
 * the network is up, and registers a once-a-minute time-tick receiver. The logged-in user is
 * cached lazily from the JSON held in AppSetting.
 */
package pridania.user;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

import pridania.user.model.AppSetting;
import pridania.user.model.Constant;
import pridania.user.model.LocationAMap;
import pridania.user.model.SocketReciver;
import pridania.user.model.SocketService;
import pridania.user.model.bean.UserEntity;
import pridania.user.utils.CoreApp;
import pridania.user.utils.CrashHandler;
import pridania.user.utils.Log;
import pridania.user.utils.PollingUtils;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.Network;

import org.xutils.x;

/**
 * 程序入口类
 * 务必在AndroidManifest文件中application标签的name属性中注册
 */
public class MyApplication extends Application {
    /**
     * Set at the start of onCreate, so getInstance returns null to any code that runs before the
     * Application is created.
     */
    private static MyApplication instance;
    /**
     * Created in initSDK; getLocationAMapInstance falls back to a fresh object if this is still
     * null.
     */
    private static LocationAMap locationAMap;
    /**
     * In-memory cache of the logged-in user; null means it has not been loaded yet or logup
     * cleared it.
     */
    private static UserEntity userEntity;
    /**
     * Static, so it is shared across the process and created at most once even if the initializer
     * runs again.
     */
    private static Socket mSocket;
    public static final String TAG = "入口";

    {
        // Runs while the Application object is constructed, before onCreate, so the socket exists
        // before any service asks for it.
        try {
            if (mSocket == null) {
                mSocket = IO.socket(Constant.API_IP + ":3000");
                Log.w(TAG, Constant.API_IP + "");
            }

        } catch (URISyntaxException e) {
            // A malformed API address aborts Application construction, so the app cannot start
            // with a bad host.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so the helpers created below can reach the Application
        // through getInstance.
        instance = this;
        //程序异常捕捉工具
        CrashHandler.startCaughtAllException(true, true);
        // Must run before setSocketService, whose network check and service start rely on the
        // initialised helpers.
        initSDK();
        //打开SocketService
        setSocketService(true);
        registerBroadCast();
    }

    /**
     * 获取MyApplication实例
     *
     * @return MyApplication实例
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 初始化SDK及第三方jar包
     */
    private void initSDK() {
        x.Ext.init(this);
        x.Ext.setDebug(false);
        initXiaoMiSDK();
        locationAMap = new LocationAMap(this);
        new CoreApp(this);//初始化Utils
    }

    /**
     * 获取高德定位控制实例
     *
     * @return LocationAMap实例
     */
    public static LocationAMap getLocationAMapInstance() {
        // Does not store the fallback, so each call made while the field is null returns a
        // different new instance.
        return locationAMap != null ? locationAMap : new LocationAMap(instance);
    }

    /**
     * 初始化小米统计sdk
     */
    private void initXiaoMiSDK() {
        // The channel is read from manifest meta-data at this moment; a missing entry reports the
        // default channel "xiaomi".
        MiStatInterface.initialize(this, "XIAOMI_APP_ID", "XIAOMI_APP_KEY", getChannelCode(this));
        // Exception capture is enabled only when logging is off, so debug builds keep their own
        // crash output.
        MiStatInterface.enableExceptionCatcher(!Log.IS_DEBUG);
        MiStatInterface.setUploadPolicy(0, 0L);
    }

    /**
     * 获取当前渠道
     *
     * @return 获取当前渠道
     */
    public static String getChannelCode(Context context) {
        String channelCode = getMetaData(context,
                "XIAOMI_CHANNEL");
        Log.e(TAG, "当前渠道=" + channelCode + "\t设备标识=" + MiStatInterface.getDeviceID(context));
        /* 未配置渠道时返回默认渠道 */
        return channelCode == null ? "xiaomi"
                : channelCode;
    }

    /**
     * 获取配置文件中的数据
     *
     * @param key 配置文件中的标识
     */
    private static String getMetaData(final Context context, final String key) {
        // Every failure path returns null: no PackageManager, no meta-data bundle, a missing key,
        // or any exception, which is swallowed.
        try {
            final PackageManager packageManager = context
                    .getPackageManager();
            if (packageManager == null) {
                return null;
            }
            ApplicationInfo applicationInfo = null;

            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            if (applicationInfo == null || applicationInfo.metaData == null) {
                return null;
            }
            final Object value = applicationInfo.metaData.get(key);
            if (value != null) {
                // toString lets non-string meta-data values through, e.g. a numeric value 5 comes
                // back as "5".
                return value.toString();
            }
        } catch (final Exception e) {
        }
        return null;
    }

    /**
     * 程序终止时调用
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * 安卓4.0以上设备，系统调用
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * 安卓4.0以下设备，系统调用
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    /**
     * 开启接受派单的Socket连接服务
     *
     * @param isStart true开启|false关闭
     */
    public void setSocketService(boolean isStart) {
        // With no network neither starting nor stopping happens, so a stop request made while
        // offline leaves the service running.
        if (!Network.isNetConnected(this)) {
            return;
        }
        if (isStart) {
            if (Build.VERSION.SDK_INT < 21) {
                // Below API 21 the service is started through PollingUtils with an interval
                // argument of 1 rather than a direct startService.
                PollingUtils.startPollingService(this, 1, SocketService.class, SocketService.ACTION);
            } else {
                //5.0以上的service调用方式
                Intent intent = new Intent();
                intent.setAction(SocketService.ACTION);

                // From Android 5.0 services must be started with explicit intents, so the action
                // is resolved to a component; if that fails the class itself is targeted.
                Intent explicitIntent = PollingUtils.getExplicitIntent(this, intent);
                if (explicitIntent != null) {
                    getApplicationContext().startService(explicitIntent);
                } else {
                    getApplicationContext().startService(new Intent(this, SocketService.class));
                }
            }
        } else {
            if (Build.VERSION.SDK_INT < 21) {
                PollingUtils.stopPollingService(this, SocketService.class, SocketService.ACTION);
            } else {
                // 5.0以上的service调用方式
                Intent intent = new Intent();
                intent.setAction(SocketService.ACTION);
                Intent explicitIntent = PollingUtils.getExplicitIntent(this, intent);
                getApplicationContext().stopService(explicitIntent != null ? explicitIntent : new Intent(this, SocketService.class));
            }
        }
    }

    /**
     * @return mSocket
     */
    public Socket getSocket() {
        return mSocket;
    }

    /**
     * 注销当前用户的登陆状态
     */
    public void logup() {
        // Clears only the memory cache; the JSON stored under Constant.USER_ENTITY is untouched,
        // so the next getUserEntity call parses it again.
        userEntity = null;
    }

    /**
     * 获取登录
     *
     * @return UserEntity
     */
    public UserEntity getUserEntity() {
        if (userEntity != null) {
            return userEntity;
        }
        Log.i(TAG, "user=" + AppSetting.getInstance().getString(Constant.USER_ENTITY, ""));
        // If nothing is stored, the empty string is parsed; a null result stays uncached and is
        // retried on the next call.
        userEntity = GsonUtils.getInstance().fromJson(AppSetting.getInstance().getString(Constant.USER_ENTITY, ""), UserEntity.class);
        return userEntity;
    }

    /**
     * 注册时间广播，每分钟发送一次
     */
    private void registerBroadCast() {
        // ACTION_TIME_TICK is delivered every minute and only to receivers registered at runtime,
        // which is why it is registered in code.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        SocketReciver socketReciver = new SocketReciver();
        // The receiver is never unregistered, so it lives as long as the application process.
        registerReceiver(socketReciver, intentFilter);
    }

}
