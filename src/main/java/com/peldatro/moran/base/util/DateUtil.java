package com.peldatro.moran.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date texts for the message lists.
 */
public class DateUtil {

	/** The 17-character form of the timestamp column, CHAR(17). */
	private static final String TIMESTAMP_PATTERN = "yyyyMMddHHmmssSSS";

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	private DateUtil() {
	}

	/**
	 * Turns a stored timestamp into a short relative text: "刚刚", "5分钟前", "3小时前" (same day),
	 * "昨天 08:30", "03-12 08:30" (this year) or "2014-12-01". The timestamp is either
	 * yyyyMMddHHmmssSSS or epoch time in milliseconds (13 digits) or seconds (10 digits). Text in
	 * any other form is returned unchanged; null gives "".
	 */
	public static String friendlyDate(String timestamp) {
		if (timestamp == null) {
			return "";
		}
		long time = parse(timestamp.trim());
		if (time < 0) {
			return timestamp;
		}
		long now = System.currentTimeMillis();
		long diff = now - time;
		if (diff < MINUTE) {
			return "刚刚";
		}

		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		int thisYear = today.get(Calendar.YEAR);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long startOfToday = today.getTimeInMillis();

		if (time >= startOfToday) {
			if (diff < HOUR) {
				return (diff / MINUTE) + "分钟前";
			}
			return (diff / HOUR) + "小时前";
		}
		today.add(Calendar.DAY_OF_MONTH, -1);
		if (time >= today.getTimeInMillis()) {
			return "昨天 " + format("HH:mm", time);
		}
		if (then.get(Calendar.YEAR) == thisYear) {
			return format("MM-dd HH:mm", time);
		}
		return format("yyyy-MM-dd", time);
	}

	/**
	 * @return epoch milliseconds, or -1 when the text is in no known form
	 */
	private static long parse(String text) {
		if (text.length() == 0) {
			return -1;
		}
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) {
				return -1;
			}
		}
		try {
			if (text.length() == TIMESTAMP_PATTERN.length()) {
				SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US);
				sdf.setLenient(false);
				return sdf.parse(text).getTime();
			} else if (text.length() == 13) {
				return Long.parseLong(text);
			} else if (text.length() == 10) {
				return Long.parseLong(text) * 1000L;
			}
		} catch (ParseException e) {
			return -1;
		} catch (NumberFormatException e) {
			return -1;
		}
		return -1;
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.US).format(time);
	}
}
