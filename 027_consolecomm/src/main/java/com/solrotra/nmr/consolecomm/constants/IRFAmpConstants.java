/*
 * Codes for RF amplifier numbers (1, 2), amplifier channels (0 to 3) and the bypass or amplifier
 * switch setting.
 */
package com.solrotra.nmr.consolecomm.constants;

public interface IRFAmpConstants {
	static final int RFAMPNO1 = 1;
	static final int RFAMPNO2 = 2;
	static final int HBAMPCHANNEL = 0;
	static final int BBAMPCHANEL = 1;
	static final int RD3AMPCHANNEL = 2;
	static final int LOCKCHANNEL = 3;
	static final int SWITCHBYPASS = 0;
	static final int SWITCHAMP = 1;
}
