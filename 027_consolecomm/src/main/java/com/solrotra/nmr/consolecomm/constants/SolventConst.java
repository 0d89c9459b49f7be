package com.solrotra.nmr.consolecomm.constants;

/**
 * Solvent request codes run 1 to 6. Zero is not used.
 */
public interface SolventConst {

	/** reflash information to solvent */
	static final int ASK_SOLVENT_NAME = 0x01;

	/** Just display solvent information when server initial */
	static final int ASK_SOLVENT_NAME_REFLASH = 0x02;
	
	/** reflash information to solvent */
	static final int ASK_SOLVENT_INFO = 0x03;
	
	/** Request to add solvent */
	static final int ASK_ADD_SOLVENT = 0x04;	
	
	/** Request to remove solvent */
	static final int ASK_REMOVE_SOLVENT = 0x05;
	
	/** Request to save solvent information */
	static final int UPDATE_SOLVENT_INFO = 0x06;
}
