/*
 * A print contract that takes data and model paths, a print type, a delay, top and bottom bounds,
 * a ratio and a naming flag.
 */
package com.solrotra.nmr.common.interfaces;

import com.solrotra.nmr.common.struct.CommonStruct;

public interface IAutoDataPrint {

	boolean execute(String datapath, String modelPath, CommonStruct.PrintType printType, double delayTime, float top,
			float bottom, double valueRatio, boolean customName);

}
