/*
 * Checks whether a string looks like an eleven-digit number starting with 1.
 */
package pridania.user.utils;

import android.text.TextUtils;

/**
 * 用户信息合法性的检查.
 */
public class ValidateUtils {
    /**
     * 检测手机号的格式。
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "^1\\d{10}$"; // "1"代表第1位为数字1，"\\d{10}"代表后面是0～9的数字，有10位。

        // Null or empty input returns false before any matching.
        return TextUtils.isEmpty(mobiles) ? false : mobiles.matches(telRegex);
    }
}
