/*
 * Defines nine button ids as consecutive ints from 0 to 8. Each id is the previous one plus one,
 * so inserting an entry in the chain renumbers every id after it.
 */
package com.solrotra.nmr.analysis.moleculestructure.constant;

public final class ButtonId {

	private ButtonId() {
	}

	public static final int DRAW_CHAIN_ID = 0;
	public static final int DELETE_SELECTED_ID = DRAW_CHAIN_ID + 1;
	public static final int CLEAR_ALL_ID = DELETE_SELECTED_ID + 1;
	public static final int IMPORT_MOLFILE_ID = CLEAR_ALL_ID + 1;
	public static final int SAVE_MOLFILE_ID = IMPORT_MOLFILE_ID + 1;
	public static final int SAVE_NMRFILE_ID = SAVE_MOLFILE_ID + 1;
	public static final int SET_DISPLAY_ID = SAVE_NMRFILE_ID + 1;
	public static final int PERIODIC_TABLE_ID = SET_DISPLAY_ID + 1;
	public static final int SET_FORMULA_ID = PERIODIC_TABLE_ID + 1;
}
