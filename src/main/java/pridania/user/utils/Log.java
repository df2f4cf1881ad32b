/*
 * Thin wrapper over android.util.Log whose methods print only while the static IS_DEBUG flag is
 * true. The flag starts from the build config and can be changed at runtime through setIsDebug.
 */
package pridania.user.utils;

import pridania.user.BuildConfig;

/**
 * 日志工具：仅在调试模式下输出
 */
public class Log {
    public static boolean IS_DEBUG = BuildConfig.LOG_DEBUG;

    public static boolean isDebug() {
        return IS_DEBUG;
    }

    public static void setIsDebug(boolean isDebug) {
        IS_DEBUG = isDebug;
    }

    public static void e(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null", so the platform call always
        // receives a non-null message.
        if (IS_DEBUG) android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (IS_DEBUG) android.util.Log.e(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        if (IS_DEBUG) android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (IS_DEBUG) android.util.Log.w(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        if (IS_DEBUG) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (IS_DEBUG) android.util.Log.d(tag, String.valueOf(msg));
    }
}
