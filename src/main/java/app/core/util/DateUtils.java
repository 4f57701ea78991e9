/*
 * Date helpers for display. isSameDay compares calendar year and day of year in the device's
 * default time zone, while the format methods use the locale's date and time patterns from the
 * Context, rendered in the time zone passed in. formatDateTime puts the date first and the time
 * after one space.
 */
package app.core.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	public static boolean isSameDay(Date a, Date b) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	public static String formatTime(Context context, Date date, TimeZone timeZone) {
		// DateFormat.getTimeFormat follows the device's 12 or 24 hour setting.
		java.text.DateFormat format = DateFormat.getTimeFormat(context);
		format.setTimeZone(timeZone);
		return format.format(date);
	}

	public static String formatDate(Context context, Date date, TimeZone timeZone) {
		java.text.DateFormat format = DateFormat.getDateFormat(context);
		format.setTimeZone(timeZone);
		return format.format(date);
	}

	public static String formatDateTime(Context context, Date date, TimeZone timeZone) {
		return formatDate(context, date, timeZone) + " " + formatTime(context, date, timeZone);
	}
}
