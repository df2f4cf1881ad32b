/*
 * Reports whether a character sequence is null or has no characters.
 */
package pridania.user.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {

        // 空指针 或者 长度为0的情况
        return str == null || str.length() == 0;
    }

}
