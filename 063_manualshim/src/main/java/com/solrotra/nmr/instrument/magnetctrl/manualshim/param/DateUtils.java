/*
 * Provides static date helpers built on SimpleDateFormat and Calendar. They parse and format with
 * a given pattern, shift the current time or a given date by hours, minutes or days, and read the
 * hour, minute or second by formatting the date and parsing the digits. Each call creates its own
 * formatter, so no formatter instance is shared between calls.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.param;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	
	/**
	 * Milliseconds in one day and in one minute; these fields are public and not final.
	 */
	public static long OneDayMS = 86400000;
	public static long OneMinute = 60000;
	
	public static Date getDate(String date, String pattern ) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date d = null;
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	public static String getString(Date date, String pattern){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}
	
	public static Date getLastHoursFromNow(int hours){
		Calendar cal = Calendar.getInstance();
		// Calendar is lenient by default, so an out-of-range hour rolls into the previous day: at
		// 01:xx with hours = 3, the field becomes -2, which resolves to 22:xx on the day before.
		cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY)+hours*-1);
		return cal.getTime();
	}
	
	public static Date getLastMinutesFromNow(int minutes){
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE)-minutes);
		return cal.getTime();
	}
	
	
	public static Date getNextDaysFromNow(Date data, int days){
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH)+days);
		return cal.getTime();
	}
	
	/**
	 * Compares only the day of the month, trying offsets 0, 1 and 2 from before. For example,
	 * before on the 30th of a 31-day month and after on the 1st gives 2. A gap of three or more
	 * days, or an after earlier than before, returns 0.
	 */
	public static int getDaysofTwoDate(Date before, Date after){
		int afterDay = Integer.parseInt(DateUtils.getString(after, "dd"));
		for(int i=0;i<3;i++){
			int beforei = Integer.parseInt(DateUtils.getString(DateUtils.getNextDaysFromNow(before, i), "dd"));
			if(beforei == afterDay){
				return i;
			}
		}
		return 0;
	}
	
	public static boolean isSameDay(Date date1, Date date2){
		String pattern = "yyyy-MM-dd";
		return DateUtils.getString(date1, pattern).equals(DateUtils.getString(date2, pattern));
	}
	
	public static int getHour(Date date){
		return Integer.parseInt(getString(date, "HH"));
	}
	
	public static int getMinute(Date date){
		return Integer.parseInt(getString(date, "mm"));
	}
	
	public static int getSecond(Date date){
		return Integer.parseInt(getString(date, "ss"));
	}
}
