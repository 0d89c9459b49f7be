/*
 * Integer codes 1 to 5 that mark a pending experiment request as submit, stop, delete, update or
 * query.
 */
package com.solrotra.nmr.automation.constants;

public class PendingExpTypeConstants {
	public static final int SUBMITEXP = 1;//add
	public static final int STOPEXP = 2;//stop
	public static final int DELEXP = 3;//delete
	public static final int UPDATEEXP = 4;//update
	public static final int SEARCHEXPS = 5;//query
}
