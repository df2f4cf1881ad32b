/*
 * Returns the path of the app's files directory, preferring external storage and falling back to
 * internal storage.
 */
package pridania.user.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储目录工具
 */
public class SDCardUtlis {

    /**
     * 应用文件目录：外部存储已挂载时用外部的应用文件目录，否则用内部文件目录
     */
    public static String getDiskFilesDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        // getExternalFilesDir can return null even when storage reports mounted, so the internal
        // fallback also covers that case.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getPath();
    }
}
