/*
 * Process-wide hook for uncaught exceptions. startCaughtAllException installs one instance as the
 * default handler and remembers the handler that was there before. When a thread dies, the
 * exception can be logged and appended with a timestamp to crash.log, and is then passed to the
 * earlier handler so its normal crash handling still runs.
 */
package pridania.user.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pridania.user.MyApplication;

/**
 * 程序异常捕捉工具：记录未捕获的异常，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final boolean isDebug;
    private final boolean isSaveLog;

    private CrashHandler(boolean isDebug, boolean isSaveLog) {
        this.isDebug = isDebug;
        this.isSaveLog = isSaveLog;
        // Read at construction time, so this holds whichever handler was installed just before
        // this one. Chaining to it keeps that handler's behavior.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 开启异常捕捉（每个进程只安装一次）
     *
     * @param isDebug   true：异常写入日志
     * @param isSaveLog true：异常追加到应用文件目录下的 crash.log
     */
    public static synchronized void startCaughtAllException(boolean isDebug, boolean isSaveLog) {
        // A second call, even with different flags, changes nothing, so the flags from the first
        // call stay in effect.
        if (instance == null) {
            instance = new CrashHandler(isDebug, isSaveLog);
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (isDebug) {
            // Goes through the app's Log wrapper, so it prints only when Log.IS_DEBUG is also
            // true.
            Log.e(TAG, "未捕获的异常，线程：" + thread.getName(), ex);
        }
        if (isSaveLog) {
            saveLog(ex);
        }
        // If there was no earlier handler, the exception stops here and the dying thread simply
        // ends.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveLog(Throwable ex) {
        PrintWriter writer = null;
        try {
            File file = new File(SDCardUtlis.getDiskFilesDir(MyApplication.getInstance()), "crash.log");
            // Append mode keeps earlier crashes. Each entry is a timestamp line followed by the
            // full stack trace.
            writer = new PrintWriter(new FileWriter(file, true));
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "保存异常日志失败", e);
        } finally {
            if (writer != null) {
                // close also flushes, so the trace is on disk before the earlier handler runs.
                writer.close();
            }
        }
    }
}
