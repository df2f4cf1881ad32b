/*
 * Opens the dialer with the given number already filled in through ACTION_DIAL; nothing is dialled
 * until the user presses call.
 */
package pridania.user.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 电话工具
 */
public class PhoneUtils {

    /**
     * 打开拨号界面
     */
    public void callService(String tel, Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        context.startActivity(intent);
    }
}
