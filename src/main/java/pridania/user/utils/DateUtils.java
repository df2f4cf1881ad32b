/*
 * Two static date helpers using a fixed Chinese locale. Each call builds its own SimpleDateFormat,
 * so no formatter instance is shared between threads.
 */
package pridania.user.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 把 yyyy-MM-dd HH:mm:ss 格式的字符串转为时间
     *
     * @return 时间；格式不对时返回 null
     */
    public static Date strToDateLong(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // The ParsePosition overload returns null instead of throwing on bad input. Only a
        // matching prefix is read, so trailing extra text is ignored.
        return formatter.parse(strDate, new ParsePosition(0));
    }

    /**
     * @return HH:mm 格式的时间
     */
    public static String dateToHour(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.CHINA);
        return formatter.format(date);
    }
}
