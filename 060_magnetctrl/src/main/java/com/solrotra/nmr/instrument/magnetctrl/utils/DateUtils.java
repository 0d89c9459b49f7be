/*
 * Static helpers that parse and format dates with a new SimpleDateFormat per call and shift the
 * current time or a given date through Calendar. The hour, minute, second and day-of-month values
 * are obtained by formatting the date and parsing the digits back to int.
 */
package com.solrotra.nmr.instrument.magnetctrl.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	public static long OneDayMS = 86400000;

	public static long OneMinute = 60000;

	public static Date getDate(String date, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date d = null;
		try {
			// On a parse failure the stack trace is printed and null is returned.
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	public static String getString(Date date, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	public static Date getLastHoursFromNow(int hours) {
		Calendar cal = Calendar.getInstance();
		// Calendar is lenient by default, so an out-of-range hour rolls into the day before, e.g.
		// 01:00 minus 3 hours gives 22:00 of the previous day.
		cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + hours * (-1));
		return cal.getTime();
	}

	public static Date getLastMinutesFromNow(int minutes) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) - minutes);
		return cal.getTime();
	}

	public static Date getNextDaysFromNow(Date data, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + days);
		return cal.getTime();
	}

	public static int getDaysofTwoDate(Date before, Date after) {
		int afterDay = Integer.parseInt(getString(after, "dd"));
		// Only day-of-month is compared, for offsets 0, 1 and 2; when none match it returns 0,
		// e.g. before on the 30th of a 31-day month and after on the 2nd gives 30, 31, 1 and so 0.
		for (int i = 0; i < 3; i++) {
			int beforei = Integer.parseInt(getString(getNextDaysFromNow(before, i), "dd"));
			if (beforei == afterDay) {
				return i;
			}
		}
		return 0;
	}

	public static boolean isSameDay(Date date1, Date date2) {
		String pattern = "yyyy-MM-dd";
		return getString(date1, pattern).equals(getString(date2, pattern));
	}

	public static int getHour(Date date) {
		return Integer.parseInt(getString(date, "HH"));
	}

	public static int getMinute(Date date) {
		return Integer.parseInt(getString(date, "mm"));
	}

	public static int getSecond(Date date) {
		return Integer.parseInt(getString(date, "ss"));
	}

}
