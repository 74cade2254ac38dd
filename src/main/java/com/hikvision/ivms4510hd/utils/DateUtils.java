/*
 * Builds strings for the current time in fixed formats: two SimpleDateFormat patterns, an English
 * weekday name, and a Chinese year-month-day-hour-minute-second text put together from Calendar
 * fields. Each call reads the clock afresh and uses the default time zone.
 */
package com.hikvision.ivms4510hd.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings({"MismatchedQueryAndUpdateOfStringBuilder", "StringConcatenationInLoop",
        "WeakerAccess", "unused"})
public class DateUtils {

    private DateUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 获得当前日期字符串，格式 yyyy-MM-dd-HH:mm:ss
     *
     * @return 格式化的日期字符串
     */
    public static String getTimeOne() {

        String timeZada;
        // A new formatter is made on every call, so no formatter state is shared between threads.
        // HH gives the 24-hour clock.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        timeZada = formatter.format(curDate);

        return timeZada;
    }

    /**
     * 获得当前日期字符串，格式 yyyyMMdd
     *
     * @return 格式化的日期字符串
     */
    public static String getTimeFour() {

        String timeZada;
        // Gives eight zero-padded digits, so these strings sort correctly as text.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());
        timeZada = formatter.format(curDate);

        return timeZada;
    }

    /**
     * 获取当前星期，格式 星期
     *
     * @return 格式化的日期字符串
     */
    public static String getTimeThree() {

        // Calendar numbers days from Sunday = 1 to Saturday = 7, and the branches cover all seven
        // values.
        String timeZada = null;
        Calendar cal = Calendar.getInstance();

        int dayInWeek = cal.get(Calendar.DAY_OF_WEEK);//一周中的某天（星期日--1，星期一---2 等）

        if (dayInWeek == 2) {

            timeZada = "Monday";
        } else if (dayInWeek == 3) {

            timeZada = "Tuesday";
        } else if (dayInWeek == 4) {

            timeZada = "Wednesday";
        } else if (dayInWeek == 5) {

            timeZada = "Thursday";
        } else if (dayInWeek == 6) {

            timeZada = "Friday";
        } else if (dayInWeek == 7) {

            timeZada = "Saturday";
        } else if (dayInWeek == 1) {

            timeZada = "Sunday";
        }

        return timeZada;
    }

    /**
     * 获得当前日期字符串，格式 yyyy年MM月dd日HH时mm分ss秒
     *
     * @return 格式化的日期字符串
     */
    public static String getTimeTwo() {

        String timeZada = "";

        Calendar cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January reads 0 and needs the +1.
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DATE);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        // Fields are appended without zero padding, so month 3, hour 9, minute 5 and second 3 give
        // 3月…9时5分3秒 rather than 03月…09时05分03秒.
        timeZada += year;

        timeZada += "年";

        timeZada += month;

        timeZada += "月";

        timeZada += date;

        timeZada += "日";

        timeZada += hour;

        timeZada += "时";

        timeZada += minute;

        timeZada += "分";

        timeZada += second;

        timeZada += "秒";

        return timeZada;
    }
}
