/*
 * Date helpers built on SimpleDateFormat and Calendar: Date values go out as time strings,
 * Calendars go out as date strings, and date strings come back in as Calendars set to local
 * midnight of that day.
 */
package unnamed;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：日期串 "yyyy-MM-dd"，时间串 "yyyy-MM-dd HH:mm:ss"。
 */
public class DateUtils {

	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 当前时间 */
	public static Date now() {
		return new Date();
	}

	/** 当前时间串 */
	public static String getCurrentTime() {
		return formatTime(now());
	}

	/** 时间串 */
	public static String formatTime(Date date) {
		// A new formatter is made on each call, because SimpleDateFormat keeps mutable state and
		// is not safe to share across threads.
		return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(date);
	}

	/** 日期串 */
	public static String formatDate(Calendar calendar) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(calendar.getTime());
	}

	/** 解析日期串；不能解析时返回 null */
	public static Calendar parseCalendar(String text) {
		if (text == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
		// Non-lenient, so an out-of-range field such as month 13 is rejected instead of rolling
		// into the next year.
		format.setLenient(false);
		String trimmed = text.trim();
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(trimmed, position);
		// parse stops at the first character it cannot use, so the index check rejects any text
		// with something left after the date.
		if (date == null || position.getIndex() != trimmed.length()) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	public static Calendar currentCalendar() {
		return Calendar.getInstance();
	}

	/** month 从 0 起 */
	public static Calendar toCalendar(int month, int day, int year) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the hour, minute, second and millisecond left over from getInstance(), so
		// two calls with the same arguments compare equal.
		calendar.clear();
		calendar.set(year, month, day);
		return calendar;
	}
}
