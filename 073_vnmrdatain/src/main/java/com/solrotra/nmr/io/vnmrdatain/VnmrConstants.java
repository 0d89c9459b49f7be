/*
 * Shared constants for the Varian import: parameter type codes, the default value and type, and
 * the parameter, FID and data-file names.
 */
package com.solrotra.nmr.io.vnmrdatain;

public interface VnmrConstants {
	int TYPE_GROUP = -1;
	int TYPE_STRING = 0;
	int TYPE_REAL = 1;
	int TYPE_INTEGER = 2;
	int TYPE_LONG = 3;
	int TYPE_DELAY = 4;
	int TYPE_FREQUENCY = 5;
	int TYPE_PULSE = 6;

	String DEFAUT_VALUE = "";
	int DEFAUT_TYPE = TYPE_STRING;

	String PARAMETER_FILENAME = "procpar";
	String FID_FILENAME = "fid";
	
	String DATA_FILE_EXTENSION = ".fid";
	
}
