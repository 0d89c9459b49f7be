/*
 * Holds the names of the spin parameter set and the rate parameter, integer codes for spin
 * parameters, and a lookup from warning numbers reported by the lower-level controller to display
 * messages.
 */
package com.solrotra.nmr.instrument.spin.param;

import com.solrotra.nmr.instrument.spin.language.Messages;

import java.util.HashMap;
import java.util.Map;

public class SpinParamConst {
	 public static final String PARAMSET_NAME_SPINPARAM = "spinparam";//$NON-NLS-1$
	 public static final String PARAM_NAME_SPINRATE = "spinrate";//$NON-NLS-1$
	//使用这些参数时，请用SpinParamUtil.getSpinRate()转成正确的值
	 public static final int MINIMUM_AIRPRESSURE = 8;// 最小气压
	 public static final int MAXIMUM_GASHUMIDITY = 1;// 最大气湿
	 public static final int GAS_INJECT = 5;// 进动套气阀
	 public static final int PARAMS_INJECT_COUNTS = 6;// 自动进动套的次数
	 public static final int PARAMS_INJECT_STEPS = 7;// 进动套的调整步数
	 public static final int GAS_EJECT = 11;// 退样品气阀
	 public static final int GAS_BEARING = 52;// 上下底托气阀
	 public static final int GAS_FLUSH = 58;// 吹样品管气阀
	 public static final int TARGET_SPINRATE = 60;// 目标转速
	 /**
	  * Lists eight of the nine codes above, in a different order from their numeric values, and
	  * leaves out PARAMS_INJECT_STEPS.
	  */
	 public static final int[] SPINPARAMS = {
	    MINIMUM_AIRPRESSURE,
		 MAXIMUM_GASHUMIDITY,
		 PARAMS_INJECT_COUNTS,
		 GAS_EJECT,
		 GAS_BEARING,
		 GAS_FLUSH,
		 TARGET_SPINRATE,
		 GAS_INJECT
	 };
	
	/**
	 * The static block fills this once with keys 0 to 9, and key 0 maps to the no-warning message.
	 * The map is public, static and mutable, and get returns null for a key outside 0 to 9.
	 */
	public static Map<Integer, String> WARNINGMAP = new HashMap<Integer, String>();
	static {
		WARNINGMAP.put(0, Messages.Spin_Dialog_NOWarningMessage);
		//key为下位机上传的warninginfo的值，value为上位机显示的某警告信息
		WARNINGMAP.put(1, Messages.SpinWarning_TwoSamplesInUpperTube);
		WARNINGMAP.put(2, Messages.SpinWarning_FailedToEject);
		WARNINGMAP.put(3, Messages.SpinWarning_AirPressureIsTooLow);
		WARNINGMAP.put(4, Messages.SpinWarning_GasHumidityIsTooHigh);
		WARNINGMAP.put(5, Messages.SpinWarning_NoSampleInUpperTube);
		WARNINGMAP.put(6, Messages.SpinWarning_ThereIsAProblemWithGasPath);// 气路有问题
		WARNINGMAP.put(7, Messages.SpinWarning_TheRotorDoesNotRotate);
		WARNINGMAP.put(8, Messages.SpinWarning_SetSpinRateAfterInject);
		WARNINGMAP.put(9, Messages.SpinWarning_FlushGasPathError);
	
	}
	
}
