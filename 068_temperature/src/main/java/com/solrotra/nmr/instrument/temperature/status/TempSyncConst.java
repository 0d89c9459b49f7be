/*
 * Names the temperature config file, the PID file and the temperature directory; SYNCFILES groups
 * the config file and the directory but leaves out the PID file.
 */
package com.solrotra.nmr.instrument.temperature.status;

/**
 * Constants Pertaining to Temperature Synchronization Files
 *
 */
public interface TempSyncConst {

	public static final String TEMPFILE = "controlTempconfig.ini";
	
	public static final String PID_FILENAME = "3508pid.xml";
	
	public static final String TEMPDIRECTORY = "temperature";
	
	public static final String[] SYNCFILES = {TEMPFILE,TEMPDIRECTORY};
}
