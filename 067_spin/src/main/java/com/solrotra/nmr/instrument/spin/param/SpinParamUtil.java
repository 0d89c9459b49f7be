/*
 * Converts between controller values and UI values: spin rates are divided by 100 and rounded, and
 * raw values from 0 to 65535 are mapped to and from percentages.
 */
package com.solrotra.nmr.instrument.spin.param;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.SpinCtrlUnit;

import java.math.BigDecimal;

public class SpinParamUtil {

	/**
	 * 将转速值除以100，并按转速控制单元的精度四舍五入（默认保留小数点后1位）
	 * 
	 * @param dateValue
	 * @return
	 */
	public static double getSpinRate(Object dateValue) {
		// The argument is parsed from its string form, so a null or non-numeric value throws
		// NumberFormatException. For example, 12347 becomes 123.47, which rounds to 123.5 at the
		// default precision of 1.
		double value = Double.parseDouble(String.valueOf(dateValue)) / 100;
		BigDecimal bigDecimal = new BigDecimal(value);
		int precision=1;
		SpinCtrlUnit spinUnit= CompManager.getInstance().getSpinCtrlUtil();
		if(spinUnit!=null){
			precision=spinUnit.precision;
		}
		return bigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
	} 

	/**
	 * 四舍五入，只保留小数点后precision位
	 * 
	 * @param dateValue
	 * @param precision
	 * @return
	 */
	public static double getKeepSpecifiedDecimalsValue(Object dateValue,int precision) {
		BigDecimal bigDecimal = new BigDecimal(Double.parseDouble(String.valueOf(dateValue)));
		return bigDecimal.setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 将百分比的值换算成下位机的实际值（percentage*65535/100，向下取整）
	 * 
	 * @param percentage
	 * @return int
	 */
	public static int getActualValueByPercentage(int percentage) {
		double actValue = ((double) (percentage * 65535) / 100);
		// The product is computed in int arithmetic and the cast truncates: 50 gives 3276750 / 100
		// = 32767.5, returned as 32767.
		return (int) actValue;
	}

	/**
	 * 由下位机的实际参数值换算成UI参数的百分比值（actuatalValue*100/65535，取整后+1）
	 * 
	 * @param actuatalValue
	 * @return int
	 */
	public static int getPercentageByActuatalValue(int actuatalValue) {
		double percentage = (((double) (actuatalValue)) / 65535) * 100;
		// 32767 gives 49.999, truncated to 49, plus 1 gives 50, which matches the forward example.
		// 0 gives 1 and 65535 gives 101.
		return (int) percentage+1;
	}
}
