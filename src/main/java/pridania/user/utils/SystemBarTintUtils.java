package pridania.user.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import pridania.user.utils.wedget.SystemBarTintManager;

/**
 * SystemBarTintUtils
 * <p/>
 * 状态栏管理
 */
public class SystemBarTintUtils {
    /**
     * Set once in the static block and stays false below API 19, which turns the tint calls into
     * no-ops.
     */
    private static boolean isKITKAT= false;

    /**
     * setColor builds it for the activity passed in; setTextColor reuses the last one built.
     */
    private static SystemBarTintManager barTintManager;

    static {

        if (Build.VERSION.SDK_INT >= 19) {

            isKITKAT = true;
        }
    }

    /**
     * SystemBarTintUtils instances are non-instantiable
     */
    public SystemBarTintUtils() {
        // Throws on any construction, so the class is used only through its static members.
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    /**
     * 设置状态栏背景
     */
    public static void setColor(Activity activity, int resource) {
        if (isKITKAT) {
            // Each call replaces the shared manager, so later setTextColor calls act through the
            // one built for this activity.
            barTintManager = new SystemBarTintManager(activity);

            // enable status bar tint
            barTintManager.setStatusBarTintEnabled(true);
            barTintManager.setStatusBarTintResource(resource);
        }
    }


    /**
     * 设置状态栏字体颜色
     */
    public static void setTextColor(boolean dark, Activity activity) {
        if (isKITKAT) {
            if (barTintManager == null) {
                barTintManager = new SystemBarTintManager(activity);
            }
            barTintManager.setStatusBarDarkMode(dark, activity);
        }
    }
    /**
     * 设置全透明状态栏
     * @param activity
     * @param on
     */
    @TargetApi(19)
    public static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            // Clearing with the complement removes only the translucent bit and leaves the other
            // window flags as they were.
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    /**
     * colorStatusBar 颜色值
     * darkmode 状态条字体颜色灰色
     */
    private void setStatusBar(int colorStatusBar, boolean darkmode, Activity activity) {
        if (isKITKAT) {
            isKITKAT = true;
            setTranslucentStatus(activity, true);
            if (barTintManager == null) {
                barTintManager = new SystemBarTintManager(activity);
            }

        }

        // enable status bar tint
        if (isKITKAT) {
            barTintManager.setStatusBarDarkMode(darkmode, activity);
            barTintManager.setStatusBarTintEnabled(true);
            // A color of 0 falls back to the platform transparent resource, and any other value is
            // passed on as a resource id.
            int color = colorStatusBar == 0 ? android.R.color.transparent : colorStatusBar;

            barTintManager.setStatusBarTintResource(color);
        }
    }

    /**
     * 模拟一个statusBar
     * @param myStatusBar 是否
     * @param view 状态栏View
     */
    public static void mySetActionBar(boolean myStatusBar, View view) {

        // APP内容,视图向上填充系统栏，就是状态栏透明的情况,系统版本大于4.4按情况情况
        if (isKITKAT && myStatusBar) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
