/*
 * Shows long or short toasts from either text or a string resource id by delegating to the
 * platform toast.
 */
package pridania.user.utils;

import android.content.Context;
import android.support.annotation.StringRes;

/**
 * Toast统一语境出现提升用户体验和友善
 */
public class Toast {

    public static void showLong(Context context, CharSequence info) {
        // The platform class is fully qualified because this class shares its simple name; each
        // call creates and shows a new toast.
        android.widget.Toast.makeText(context, info, android.widget.Toast.LENGTH_LONG)
                .show();
    }

    public static void showShort(Context context, CharSequence info) {
        android.widget.Toast.makeText(context, info, android.widget.Toast.LENGTH_SHORT)
                .show();
    }

    public static void showLong(Context context, @StringRes int resId) {
        android.widget.Toast.makeText(context, resId, android.widget.Toast.LENGTH_LONG)
                .show();
    }

    public static void showShort(Context context, int resId) {
        android.widget.Toast.makeText(context, resId, android.widget.Toast.LENGTH_SHORT)
                .show();
    }
}
