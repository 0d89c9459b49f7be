package com.solrotra.nmr.analysis.multiplespecdisplay.ui;

/**
 * The IDs run from 0 to 11 with no gaps or repeats. Interface fields are implicitly public static
 * final.
 */
public interface IMultiSpecConstants {

	static int MULTISPEC_ID = 0;

	static int DELETE_ID = 1;

	static int DELETEALL_ID = 2;

	static int SPLIT_ID = 3;

	static int INFO_ID = 4;

	static int MULTI_ID = 5;
	
	static int MOVE_V_ID = 6;

	static int SUM_ID = 7;

	static int SUBTRACT_ID = 8;

	static int SETTINGS_ID = 9;
	
	static int PREVIOUS_ID = 10;
	
	static int NEXT_ID = 11;
	
	/**
     * A clone method ensuring our objects are clonable.
     * @return a clone of this object
     * @throws CloneNotSupportedException
     */
	Object clone() throws CloneNotSupportedException;
	
	/**
	 * These names are fixed text and are not translated.
	 */
	String SUM_NAME = "Sum"; //$NON-NLS-1$
	
	/**
     * The diff spectrum shift name
     */
	String DIFF_NAME = "Diff"; //$NON-NLS-1$
}
