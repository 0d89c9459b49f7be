/*
 * Maps a numeric experiment type code to its command name. Codes 0 to 2 all give "acquiring", and
 * any code not listed, such as 14 to 16, gives an empty string.
 */
package com.solrotra.nmr.consolecomm.util;

public class ExpUtil {
	public static String getExpType(int expType) {
		switch (expType) {
		case 0:
			return "acquiring";
		case 1:
			return "acquiring";
		case 2:
			return "acquiring";
		case 3:
			return "again";
		case 4:
			return "alock";
		case 5:
			return "autoz0";
		case 6:
			return "stm";
		case 10:
			return "gshim3d";
		case 8:
			return "gshim1d";
		case 13:
			return "tune";
		case 7:
			return "gmap1d";
		case 12:
			return "autosample";
		case 9:
			return "gmap3d";
		case 11:
			return "searchshim";
		case 17:
			return "stmcalibrate";
		}
		return "";
	}
}
