/*
 * Builds chart series for amplitude correction from an RF correction XML file. Amp records loaded
 * through RfConfigUtils are copied, in the map's iteration order, into parallel arrays of
 * amplitude, original intensity and corrected intensity. A straight line with a fixed slope is
 * drawn through the record that RfConfigUtils.getMaxAmp picks. A null map, or a failure while
 * computing the line's intercept, returns null instead of a partial result.
 */
package com.solrotra.nmr.rfcorrection.util;

import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.rfcorrection.model.Amp;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;

public class AmpChartDataUtils {
	private static Logger logger = LoggerFactory.getLogger(AmpChartDataUtils.class);

	public static Map<String, double[]> getCorrAmpChartData(String rfCorrXmlFilePath) {
		// Slope of the reference line. It is also used for the intercept, so the line passes
		// through the chosen record.
		double k = 0.05;
		// LinkedHashMap keeps the four series in the order they are put.
		Map<String, double[]> corrAmpChartData = new LinkedHashMap<>();
		double[] xAmps;
		double[] yIntensitys;
		double[] corrYIntensitys;
		double[] yIntensityAftercorr;
		double b = 0;
		int i = 0;

		Map<Integer, Object> ampMap = RfConfigUtils.getRfcorrAmpData(rfCorrXmlFilePath);
		if (ampMap == null) {
			logger.info("ampMap is null");
			return null;
		}

		xAmps = new double[ampMap.size()];
		yIntensitys = new double[ampMap.size()];
		corrYIntensitys = new double[ampMap.size()];

		Amp maxAmp = RfConfigUtils.getMaxAmp(ampMap);
		try {

			// Intercept b = intensity - k*amp, rounded to three decimals. For example, intensity
			// 12.0 at amp 100 gives 12.0 - 5.0 = 7.0. Locale.ROOT keeps a dot as the decimal
			// separator so Double.valueOf can parse the text.
			b = Double.valueOf(
					String.format(Locale.ROOT, "%.3f", maxAmp.getOriginIntensity() - k * maxAmp.getAmp().intValue()));
		} catch (Exception e) {
			logger.info("maxAmp.getIntensity() - 0.05 * maxAmp.getAmp() can not cast to be Double");
			return null;
		}

		for (Map.Entry<Integer, Object> entry : ampMap.entrySet()) {
			Amp ampInstance = (Amp) entry.getValue();
			Integer amp = ampInstance.getAmp();
			Double intensity = ampInstance.getOriginIntensity();
			Double corrYIntensity = ampInstance.getCorrectedIntensity();

			xAmps[i] = amp;
			yIntensitys[i] = intensity;
			corrYIntensitys[i] = corrYIntensity;
			i++;
		}

		// calculate corrected intensity
		yIntensityAftercorr =new double[xAmps.length];
		for (int j = 0; j < xAmps.length; j++) {
			// For the example above, amp 60 gives 60*0.05 + 7.0 = 10.0.
			yIntensityAftercorr[j] =  xAmps[j] * k + b;
		}
		corrAmpChartData.put("xAmp", xAmps);
		corrAmpChartData.put("yIntensityAftercorr", yIntensityAftercorr);
		corrAmpChartData.put("yIntensity", yIntensitys);
		corrAmpChartData.put("corrYIntensity", corrYIntensitys);
		return corrAmpChartData;
	}
}
