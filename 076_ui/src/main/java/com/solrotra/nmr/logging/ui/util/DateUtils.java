/*
 * Provides static date helpers on top of SimpleDateFormat and Calendar: parsing and formatting
 * with a pattern, shifting a time by hours, minutes or days, and reading single fields by
 * formatting and reparsing. All results use the default time zone.
 */
package com.solrotra.nmr.logging.ui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	public static long OneDayMS = 3600000 * 24;
	public static long OneMinute = 60 * 1000;

	/**
	 * Returns null for a null or empty string and also when parsing fails, after printing the
	 * stack trace.
	 */
	public static Date getDate (String date, String pattern) {
		if (null != date && !date.isEmpty()) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			Date d = null;
			try {
				d = sdf.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return d;
		}
		return null;
	}

	public static String getString (Date date, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	public static Date getLastHoursFromNow (int hours) {
		Calendar cal = Calendar.getInstance();
		// A lenient Calendar rolls negative hours into the previous day, e.g. at 01:30 with hours
		// 3 the field becomes -2, giving 22:30 the day before.
		cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + hours * (-1));
		return cal.getTime();
	}

	public static Date getLastMinutesFromNow (int minutes) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) - minutes);
		return cal.getTime();
	}

	public static Date getNextDaysFromNow (Date data, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		// Overflow rolls into the next month, e.g. Jan 31 plus 1 gives Feb 1.
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + days);
		return cal.getTime();
	}

	/**
	 * Compares only day-of-month, trying offsets 0, 1 and 2 from before, e.g. before on the 30th
	 * of a 31-day month and after on the 1st returns 2; with no match it returns 0.
	 */
	public static int getDaysofTwoDate (Date before, Date after) {
		int afterDay = Integer.parseInt(DateUtils.getString(after, "dd"));

		for (int i = 0; i < 3; i++) {
			String year = DateUtils.getString(getNextDaysFromNow(before, i), "dd");
			int beforei = Integer.parseInt(year);
			if (beforei == afterDay)
				return i;
		}

		return 0;
	}

	/**
	 * Equal when the yyyy-MM-dd strings match.
	 */
	public static boolean isSameDay (Date date1, Date date2) {

		String pattern = "yyyy-MM-dd";
		return getString(date1, pattern).equals(getString(date2, pattern));
	}

	public static int getYear (Date date) {
		return Integer.parseInt(getString(date, "yyyy"));
	}

	public static int getMonth (Date date) {
		return Integer.parseInt(getString(date, "MM"));
	}

	public static int getDay (Date date) {
		return Integer.parseInt(getString(date, "dd"));
	}

	public static int getHour (Date date) {
		return Integer.parseInt(getString(date, "HH"));
	}

	public static int getMinute (Date date) {
		return Integer.parseInt(getString(date, "mm"));
	}

	public static int getSecond (Date date) {
		return Integer.parseInt(getString(date, "ss"));
	}

}
