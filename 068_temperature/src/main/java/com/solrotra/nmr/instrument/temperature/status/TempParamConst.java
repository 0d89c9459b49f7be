/*
 * Shared constants for the temperature module: integer codes for four controller parameters,
 * gathered in TEMPPARAMS, calibration state codes numbered 0 to 6, and WARNINGMAP, which turns
 * warning codes into localized text. The static block fills the map once, when the class first
 * loads, so its entries are in place before any caller can read it.
 */
package com.solrotra.nmr.instrument.temperature.status;

import com.solrotra.nmr.instrument.temperature.language.Messages;

import java.util.HashMap;
import java.util.Map;

/**
 * Temperature parameters adjustment
 *
 */
public class TempParamConst {

	public static final String PARAM_STATUS = "●";
	
	public static final int TARGET_TEMP = 7;
	
	public static final int STATUS_VARORCOOLING = 9;
	
	// Temperature Unit: Pulse width modulation 	
	public static final int TARGET_PWM = 23;
	
	public static final int TARGET_VTGAS = 57;
	
	/**
	 * The calibration states form a consecutive run from 0 to 6 with no gaps.
	 */
	public static final int CAL_STATUS_OFF = 0;
	public static final int CAL_STATUS_READDY = 1;
	public static final int CAL_STATUS_RUNNING = 2;
	public static final int CAL_STATUS_COMPLETE = 3;
	public static final int CAL_STATUS_TIMEOUT = 4;
	public static final int CAL_STATUS_TI_LIMIT = 5;
	public static final int CAL_STATUS_R2G_LIMIT = 6;
	
	/**
	 * Lists the four parameter codes above in declaration order, for callers that iterate over
	 * them.
	 */
	public static final int []TEMPPARAMS= new int[]{
		TARGET_TEMP,
		STATUS_VARORCOOLING,
		TARGET_PWM,
		TARGET_VTGAS,
		};

	/**
	 * Keys run from 0 to 12 with no gaps; 0 holds the no-warning text, and get returns null for
	 * any code outside that range.
	 */
	public static Map<Integer, String> WARNINGMAP = new HashMap<Integer, String>();
	static{
		WARNINGMAP.put(0, Messages.TempCtrlDialog_NOWarningMessage);
		WARNINGMAP.put(1, Messages.TempWarning_OverHeat);
		WARNINGMAP.put(2, Messages.TempWarning_HeatingError);
		WARNINGMAP.put(3, Messages.TempWarning_PleaseTurnOnVTGas);
		WARNINGMAP.put(4, Messages.TempWarning_NoliquidNitrogen);
		WARNINGMAP.put(5, Messages.TempWarning_PT100ExceedsProtectionValue);
		WARNINGMAP.put(6, Messages.TempWarning_TCExceedsProtectionValue);
		WARNINGMAP.put(7, Messages.TempWarning_EUR3508Alarming);
		WARNINGMAP.put(8, Messages.TempWarning_NoCommunicationWithProbe);
		WARNINGMAP.put(9, Messages.TempWarning_UnableToCoolBecauseOFDisconnection);
		WARNINGMAP.put(10, Messages.TempWarning_UnableToCoolBecauseOFNoLiquidNitrogen);
		WARNINGMAP.put(11, Messages.TempWarning_ProbeNotConected);
		WARNINGMAP.put(12, Messages.TempWarning_WriteConfigToFlashFailed);
	}
	

}
