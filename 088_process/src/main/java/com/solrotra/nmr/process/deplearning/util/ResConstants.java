/*
 * Holds two groups of integer codes: RES_ values for start, error and finish, and Start_ values
 * from -1 to 2.
 */
package com.solrotra.nmr.process.deplearning.util;

public class ResConstants {

    public static final int RES_START = 0;
    public static final int RES_ERROR = 1;
    public static final int RES_FINISH = 2;
	
    public static final int Start_Error = -1;
    public static final int Start_First = 0;
    public static final int Start_Model = 1;
    public static final int Start_Right = 2;
}
