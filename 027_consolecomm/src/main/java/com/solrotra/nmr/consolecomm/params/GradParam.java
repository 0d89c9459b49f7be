/*
 * Holds the gradient unit info plus four-entry arrays of shift DC, pre-emphasis amplitude and
 * pre-emphasis time. These are built either with defaults or from a delimited string.
 */
package com.solrotra.nmr.consolecomm.params;

/**
 * 梯度参数
 */
public class GradParam extends BaseParam {

	public int unit_info; /* GRU unit info, such as clock_freq, max_tmr, segment_dt,
				resolution */

	public double[] preAdjust_dc = new double[4];	/* predict shift DC value */

	public double[] preemph_amp = new double[4]; /*
									 * pre-emphasis amp
									 */

	public double[] preemph_tmr = new double[4]; /*
									 * pre-emphasis time(us)
										 */
	public GradParam() {
		// Default: unit info set to a fixed constant, and each of the four entries given zero DC,
		// zero amplitude and time 1.
		unit_info = 0x20071223;

		for (int i = 0; i < 4; i++) {
			preAdjust_dc[i] = 0;
			preemph_amp[i] = 0;
			preemph_tmr[i] = 1;
		}
	}

	/**
	 * Expects four "|"-separated parts: an integer unit info, then three groups of four
	 * "*"-separated doubles for DC, amplitude and time. For example, "5|0*0*0*0|1*1*1*1|2*2*2*2"
	 * parses fully. A wrong count in any part or a bad number returns null.
	 */
	public static GradParam parseGradParam(String strGradParam) {
		String[] arrParams = strGradParam.split("\\|");
		if (arrParams.length != 4)
			return null;

		try {
			GradParam gradParam = new GradParam();
			gradParam.unit_info = Integer.parseInt(arrParams[0]);
			String[] dcParams = arrParams[1].split("\\*");
			if (dcParams.length != 4)
				return null;
			String[] ampParams = arrParams[2].split("\\*");
			if (ampParams.length != 4)
				return null;
			String[] tmrParams = arrParams[3].split("\\*");
			if (tmrParams.length != 4)
				return null;
			for (int i = 0; i < 4; i++) {
				gradParam.preAdjust_dc[i] = Double.parseDouble(dcParams[i]);
				gradParam.preemph_amp[i] = Double.parseDouble(ampParams[i]);
				gradParam.preemph_tmr[i] = Double.parseDouble(tmrParams[i]);
			}

			return gradParam;
		} catch (Exception e) {
			return null;
		}
	}
}
