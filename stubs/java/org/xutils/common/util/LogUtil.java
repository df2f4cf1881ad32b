// Working replacement for xUtils3's LogUtil (only e(String)), written for this app (stubs/).
package org.xutils.common.util;

import android.util.Log;

import org.xutils.x;

/**
 * 日志：只在 x.Ext.setDebug(true) 时输出
 */
public class LogUtil {
    private static final String TAG = "xUtils";

    public static void e(String content) {
        if (!x.isDebug()) return;
        Log.e(TAG, content);
    }
}
