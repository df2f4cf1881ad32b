/*
 * Colours an activity's status bar and switches its icons between dark and light. Tinting is
 * opt-in: setStatusBarTintEnabled(true) must be called before setStatusBarTintResource. While the
 * flag is off, setStatusBarTintResource applies nothing, and it is not reapplied when the flag
 * changes later.
 */
package pridania.user.utils.wedget;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色：设置窗口状态栏颜色与状态栏文字深浅
 */
public class SystemBarTintManager {

    private Activity activity;
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 是否启用状态栏着色
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
    }

    /**
     * 状态栏颜色（颜色资源ID），仅在启用着色时生效
     */
    public void setStatusBarTintResource(int res) {
        if (statusBarTintEnabled && Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // On API 21 and above, the window must draw the system bar backgrounds itself for
            // setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, res));
        }
    }

    /**
     * 状态栏文字颜色：true 深色文字（浅色状态栏），false 浅色文字
     */
    public void setStatusBarDarkMode(boolean darkmode, Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = activity.getWindow().getDecorView();
            // Requires API 23. It reads the current flags and changes only the light-status-bar
            // bit, so other UI visibility flags are kept.
            int flags = decorView.getSystemUiVisibility();
            if (darkmode) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
