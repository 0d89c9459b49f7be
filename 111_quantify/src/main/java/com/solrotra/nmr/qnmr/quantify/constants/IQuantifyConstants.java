/*
 * Bundle constants: two config file names, ids 0 to 4, method codes 5 to 8, and the "--" marker
 * for absent values.
 */
package com.solrotra.nmr.qnmr.quantify.constants;

public interface IQuantifyConstants {
	String MOLEFILENAME = "moleofsample.ini";
	
	int INTEGRATION_ID = 0; 
	int EDIT_ID = 1;
	int SHOWERPORT_ID = 2;
	int DELETE_ID = 3;
	int DELETEALL_ID = 4;

	int INTERNALSTANDARD = 5;
	int EXTERNALSTANDARD = 6;
	int RELATIVE = 7;
	int PURITY = 8;
	
	String CCFLIBFILENAME = "ccflibrary.xml";
	
	String DEFAULT = "--";
}
