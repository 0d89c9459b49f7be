/*
 * Scales a value to base units by its unit prefix: M ×1e6, K ×1e3, STD ×1, u ×1e-6, m ×1e-3; any
 * other unit returns the value unchanged.
 */
package com.solrotra.nmr.consolecomm.util;

import com.solrotra.nmr.consolecomm.parameter.ParaUnit;

public class ParamUtil {
	
	public static double convert2ActualValue(double value, ParaUnit unit){
		
		double newValue = value;
		
		switch(unit)
		{
			case M:
				newValue = value * 1000000.0;
				break;
			case K:
				newValue = value * 1000.0;
				break;
			case STD:
				newValue = value * 1.0;
				break;
			case u:
				newValue = value * 0.000001;
				break;		
			case m:
				newValue = value * 0.001;
				break;
		}
		
		return newValue;
	}
}
