/*
 * Integer ids that the save-experiment page attaches to its buttons and matches on selection.
 */
package com.solrotra.nmr.common.ui.wizards;

public interface ISaveExpConstants {
	public static final int DIR_ID = 0;
	public static final int FILE_ID = 1;
	public static final int EXPDIR_ID = 2;
	public static final int EXPNAME_ID = 3;
	public static final int ENCRYPT_ID = 4;
}
