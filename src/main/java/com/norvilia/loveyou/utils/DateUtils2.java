/*
 * Converts between timestamps, Dates and date text, creating a new SimpleDateFormat in the default
 * locale and time zone on each call. It also renders weekday names and "today" or "yesterday"
 * labels. Parsing uses a ParsePosition, so text that cannot be parsed yields a null Date instead
 * of an exception. The methods that then call getTime on that Date throw a NullPointerException in
 * that case.
 */
package com.norvilia.loveyou.utils;

import android.content.Context;

import com.norvilia.loveyou.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils2 {
	public static Long minTime = 0L;
	public static Long maxTime = 4102416000000L;
    public static Long parseTimestamp(String time) {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time, new ParsePosition(0));
        return date.getTime();
    }

    public static String formatTime(long timestamp) {
        return formatTimeWithPattern(timestamp, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatTimeWithPattern(long timestamp, String pattern) {
        Date date = new Date(timestamp);
        return new SimpleDateFormat(pattern).format(date);
    }
    public static String getWeekdayName(Context context, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        // Starting from Sunday means any DAY_OF_WEEK value the switch does not match still
        // resolves to a name.
        int res = R.string.sunday;
        switch (weekday) {
            case Calendar.MONDAY:
                res = R.string.monday;
                break;
            case Calendar.TUESDAY:
                res = R.string.tuesday;
                break;
            case Calendar.WEDNESDAY:
                res = R.string.wednesday;
                break;
            case Calendar.THURSDAY:
                res = R.string.thursday;
                break;
            case Calendar.FRIDAY:
                res = R.string.friday;
                break;
            case Calendar.SATURDAY:
                res = R.string.saturday;
                break;
            case Calendar.SUNDAY:
                res = R.string.sunday;
            default:
                break;
        }
       // The result is the localized string resource, so its language follows the given Context.
       return  context.getString(res);

    }

	public static Date parseDate(String time, String pattern) {
		return new SimpleDateFormat(pattern).parse(time, new ParsePosition(0));
	}

    public static Long parseTimestampWithPattern(String time, String pattern) {
        Date date = new SimpleDateFormat(pattern).parse(time, new ParsePosition(0));
        return date.getTime();
    }

    public static Date parseDefaultDate(String time) {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time, new ParsePosition(0));
        return date;
    }

    public static String formatRelativeDay(String date) {
        // Compares only the first 10 characters, which are the date part of the default format, of
        // the current time and of the text. Yesterday is now minus 86,400,000 ms, which is 24
        // hours.
        String today = StringUtils.substringRange(formatTime(System.currentTimeMillis()), 0, 10);
        String dayText = StringUtils.substringRange(date, 0, 10);
        if (today.equals(dayText)) {
            // A matching text keeps everything from index 10 on, such as its time, after the
            // label. Texts for other days are returned unchanged.
            date = "今天" + StringUtils.substringFrom(date, 10);
        } else if (StringUtils.substringRange(formatTime(System.currentTimeMillis() - 86400000L), 0, 10).
                equals(dayText)) {
            date = "昨天" + StringUtils.substringFrom(date, 10);
        }
        return date;
    }

    /**
     * The "yyyy-MM-dd" part of a date text, or 未知 when there is none.
     */
    public static String formatDate(String date) {
        return StringUtils.isEmptyOrNull(date) ? "未知" : StringUtils.substringRange(date, 0, 10);
    }
}
