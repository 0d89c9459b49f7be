/*
 * Holds integer IDs for the lock panel's controls. Buttons take 1 through 17 and text fields take
 * 18 through 21, so each number belongs to exactly one control.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.constants;

public class Constants {
	// Button \u5fc5\u987b\u4ece1\u5f00\u59cb
	public final static Integer BUTTON_SHOWPOINT = 1;
	public final static Integer BUTTON_LOCKON = 2;
	public final static Integer BUTTON_AUTOZ0 = 3;
	public final static Integer BUTTON_AUTOLOCK = 4;
	public final static Integer BUTTON_Z0SLIDER = 5;
	public final static Integer BUTTON_Z0_1 = 6;
	public final static Integer BUTTON_Z0_4 = 7;
	public final static Integer BUTTON_Z0_16 = 8;
	public final static Integer BUTTON_LOCKPOW_1 = 9;
	public final static Integer BUTTON_LOCKPOW_4 = 10;
	public final static Integer BUTTON_LOCKPOW_16 = 11;
	public final static Integer BUTTON_LOCKGAIN_3 = 12;
	public final static Integer BUTTON_LOCKGAIN_6 = 13;
	public final static Integer BUTTON_LOCKGAIN_9 = 14;
	public final static Integer BUTTON_LOCKPHASE_1 = 15;
	public final static Integer BUTTON_LOCKPHASE_4 = 16;
	public final static Integer BUTTON_LOCKPHASE_16 = 17;
	// Text
	public final static Integer TEXT_Z0 = 18;
	public final static Integer TEXT_LOCKPOW = 19;
	public final static Integer TEXT_LOCKGAIN = 20;
	public final static Integer TEXT_LOCKPHASE = 21;
	
}
