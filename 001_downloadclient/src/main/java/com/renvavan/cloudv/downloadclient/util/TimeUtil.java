/*
 * Converts between epoch seconds, Date objects and formatted strings. Each method builds its own
 * SimpleDateFormat, so no formatter is shared between threads, and each uses the JVM default time
 * zone except timeStampToTimeStringWithTimeZone. The parsing methods log a ParseException and
 * return 0 or null instead of throwing.
 */
package com.renvavan.cloudv.downloadclient.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 时间工具类
 *
 */
public class TimeUtil {

    private TimeUtil() {
        throw new IllegalStateException("Utility class");
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(TimeUtil.class);

    public static final String FORMAT_HH = "HH";

    public static final String FORMAT_HH_MM = "HH:mm";

    public static final String FORMAT_HH_MM_SS = "HH:mm:ss";

    public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";

    public static final String FORMAT_YYYY_MM = "yyyy-MM";

    public static final String FORMAT_YYYYMMDD = "yyyyMMdd";

    public static final String FORMAT_YYYY_MM_DD_CN = "yyyy年MM月dd日";

    public static final String FORMAT_YYYY_MM_DD_HH = "yyyy-MM-dd HH";

    public static final String FORMAT_YYYY_MM_DD_HH_UNDERLINE = "yyyy-MM-dd_HH";

    public static final String FORMAT_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";

    public static final String FORMAT_YYYYMM = "yyyyMM";

    public static final String FORMAT_YYYYMMDDHHMM = "yyyyMMddHHmm";

    public static final String FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    public static Integer getCurrentTime() {
        // Gives whole seconds since the epoch; dividing by 1000 drops the milliseconds.
        Long now = System.currentTimeMillis() / 1000;
        return now.intValue();
    }


    /**
     * 获取5分钟时间点的时间
     *
     * @param timestamp    当前时间戳
     * @param formatString 转换格式
     */
    public static String getFormatTimeStampForFiveMinutes(long timestamp, String formatString) {
        String timeString = null;
        // Rounds down to a multiple of 300 seconds: 1000 gives 1000 - 100 = 900, which is then
        // scaled to milliseconds for Date.
        Date date = new Date((timestamp - timestamp % 300L) * 1000L);
        timeString = dateToTimeString(date, formatString);
        return timeString;
    }

    public static Date getFormatDateForFiveMinutes(Date date) {
        // Truncates to whole seconds, then down to a five-minute boundary: 1000500 ms becomes 1000
        // s, then 900 s, returned as 900000 ms.
        date = new Date((date.getTime() / 1000 - (date.getTime() / 1000) % 300) * 1000);
        return date;
    }


    /**
     * 时间戳转成时间字符串
     */
    public static String timeStampToTimeString(long timeStamp, String formatString) {
        String timeString = null;
        // timeStamp is in seconds; multiplying by 1000 gives the milliseconds that Date expects.
        Date date = new Date(timeStamp * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        timeString = sdf.format(date);
        return timeString;
    }

    public static String timeStampToTimeStringWithTimeZone(long timeStamp, String formatString,
        TimeZone timeZone) {
        String timeString = null;
        Date date = new Date(timeStamp * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);

        // Setting the zone on this formatter changes only how the instant is rendered, not the
        // instant itself.
        sdf.setTimeZone(timeZone);
        timeString = sdf.format(date);
        return timeString;
    }

    /**
     * 时间字符串转成时间戳
     */
    public static long timeStringToTimeStamp(String timeString, String formatString) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        long timeStamp = 0;
        try {
            Date date = sdf.parse(timeString);
            // On a parse failure the method returns 0, which callers cannot tell apart from the
            // epoch itself.
            timeStamp = date.getTime() / 1000;
        } catch (ParseException e) {
            LOGGER.error("long error:", e);
        }
        return timeStamp;
    }

    public static Integer timeStringToTimeStampInt(String timeString, String formatString) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        Long timeStamp = 0L;
        try {
            Date date = sdf.parse(timeString);
            timeStamp = date.getTime() / 1000;
        } catch (ParseException e) {
            LOGGER.error("error:", e);
        }
        // intValue keeps the low 32 bits of the seconds value; parse failures give 0.
        return timeStamp.intValue();
    }

    /**
     * 时间对象转成时间字符串
     */
    public static String dateToTimeString(Date date, String formatString) {
        String timeString = null;
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        timeString = sdf.format(date);
        return timeString;
    }

    /**
     * 时间字符串转成时间对象
     */
    public static Date timeStringToDate(String timeString, String formatString) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatString);
        Date date = null;
        try {
            date = sdf.parse(timeString);
        } catch (ParseException e) {
            LOGGER.error("error:", e);
        }
        // null here means the string did not match the pattern.
        return date;
    }

    public static String getChinaeseTime(Long time) {
        String result = "";

        if (time != null) {
            // Splits the seconds into days (86400), hours (3600), minutes and seconds, appending
            // only the non-zero parts: 90061 gives 1天1小时1分钟1秒, and 3600 gives 1小时.
            Long days = time / 86400, leave1 = time % 86400, hours =
                leave1 / 3600, leave2 = leave1 % 3600, minutes = leave2 / 60, leave3 =
                leave2 % 60, seconds = leave3;

            if (days != 0) {
                result = result + days + "天";
            }
            if (hours != 0) {
                result = result + hours + "小时";
            }
            if (minutes != 0) {
                result = result + minutes + "分钟";
            }
            if (seconds != 0) {
                result = result + seconds + "秒";
            }
            // When all parts are zero, as for input 0, the result is still "0秒"; a null input
            // returns the empty string.
            if ("".equals(result)) {
                result += "0秒";
            }

            return result;
        }
        return result;
    }
}
