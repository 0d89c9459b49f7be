/*
 * Supports printed 2D spectra. It converts between index, axis value and pixel per dimension,
 * reads traces, builds projections and subtracts T1 noise. X conversions use
 * getFrqb/getRefFrq/getStride and Y conversions use the "1" variants. The projection methods fill
 * caller-supplied arrays and a two-element maxMin array holding the maximum at [0] and the minimum
 * at [1]. They read rows bottom-up through getReverseValue, so trace traceNum - 1 comes first.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.others.Messages;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PrintDiagDataUtils2D {
	
	/**
	 * X and Y are converted independently with their own frequency, reference and stride, but in
	 * the same unit.
	 */
	public static Point getValueByIndex(PrintDiagData2D dd2D, PrecisionPoint value, String unit) {
		float X = getValueByIndex(value.preciseX, dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(), unit);
		float Y = getValueByIndex(value.preciseY, dd2D.getFrqb1(), dd2D.getRefFrq1(),  dd2D.getStride1(), unit);
		return new PrecisionPoint(X, Y);
	}

	public static float getValueByIndex(double index, float frqb,
			float reffrq, float stride, String unit) {
		// With reffrq 10, stride 0.01 and index 200 this is 8 ppm, which is 4000 Hz at frqb 500.
		double ppm = reffrq
				- index * stride;
		switch (SpecXUnit.getUnit(unit)) {
		case ppm:
			return (float) ppm;
		case Hz:
			return (float) (ppm * frqb);
		case KHz:
			return (float) (ppm * frqb / 1000);
		case MHz:
			return (float) (ppm * frqb / 1000000);
		}
		// Any unit not matched above, including index, falls through to here.
		return Float.MAX_VALUE;
	}

	public static PrecisionPoint getIndexByValue(PrecisionPoint value, PrintDiagData2D dd2D, String unit) {
		double X = getIndexByValue(value.preciseX, dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(), unit);
		double Y = getIndexByValue(value.preciseY, dd2D.getFrqb1(), dd2D.getRefFrq1(),  dd2D.getStride1(), unit);
		return new PrecisionPoint(X, Y);
	}

	public static double getIndexByValue(double value, float frqb,
			float reffrq, float stride, String unit) {
		// The value is converted to ppm first, then inverted through ppm = reffrq - index *
		// stride: 4000 Hz at frqb 500 is 8 ppm, so (10 - 8) / 0.01 = 200. An unmatched unit leaves
		// ppmValue at 0.
		double ppmValue = 0;//a temp value
		switch (SpecXUnit.getUnit(unit)) {
		case ppm:
			ppmValue =  (float) value;
			break;
		case Hz:
			ppmValue =  (float) (value / frqb);
			break;
		case KHz:
			ppmValue =  (float) (value * 1000 / frqb);
			break;
		case MHz:
			ppmValue =  (float) (value * 1000000 / frqb);
			break;
		case index:
			return value;
		}
		return (reffrq - ppmValue) / stride;
	}

	/**
	 * Converts axis values to indices in the diagram's X and Y units, then maps those indices onto
	 * the layout.
	 */
	public static PrecisionPoint getPixelByValue(PrintDiagData2D diagData,
			PrecisionPoint value) {
		double xValue = value.preciseX;
		double yValue = value.preciseY;
		
		// get index first
		double xIndex = getIndexByValue(xValue, diagData.getFrqb(), diagData.getRefFrq(), diagData.getStride(), diagData.getXUnit());
		double yIndex = getIndexByValue(yValue, diagData.getFrqb1(), diagData.getRefFrq1(), diagData.getStride1(), diagData.getYUnit());

		float endXIndex = diagData.getEndX();
		float startXIndex = diagData.getStartX();
		float endYIndex = diagData.getEndY();
		float startYIndex = diagData.getStartY();

		float xScale = diagData.getLayout().width * 1.0f / (endXIndex - startXIndex);
		float yScale = diagData.getLayout().height * 1.0f / (endYIndex - startYIndex);

		float x = (float) ((xIndex - startXIndex) * xScale);
		// Y is flipped against getTraceNum(), so larger trace indices land nearer the top of the
		// layout.
		float y = (float) ((diagData.getTraceNum() - 0.0001f - yIndex - startYIndex) * yScale);
		return new PrecisionPoint(x, y);
	}

	/**
	 * Returns -1 for null data so that callers can test the result with > 0.
	 */
	public static int getTraceNum(SpectrumData data) {
		if (data != null) {
			return data.getTraceNum();
		} else {
			NmrDPLog.proLogger().error("Spectrum data is null.");
			return -1;
		}
	}

	public static int getTraceLength(SpectrumData data) {
		try {
			// The first trace's real length serves as the length of every trace. Null data or an
			// empty trace list is logged and yields -1.
			return data.getTrace(0).getRealData().length;
		} catch (NullPointerException e) {
			NmrDPLog.proLogger().error("Spectrum data is null.");
		} catch (IndexOutOfBoundsException e) {
			NmrDPLog.proLogger().error("There is no available spectrum data.");
		}
		return -1;
	}

	public static boolean isAvailable(SpectrumData data) {
		return getTraceNum(data) > 0 && getTraceLength(data) > 0;
	}

	/**
	 * Get reverse value of the trace array
	 * 
	 * @param mode
	 *            displayType.REAL or IMAG
	 * @param r
	 * @param c
	 * @return float
	 */
	public static float getReverseValue(SpectrumData data, int mode, int r,
			int c) {
		// Mode 2 reads real data and any other mode reads imaginary data. Row r counts from the
		// last trace, so r = 0 reads trace traceNum - 1. Failures yield NaN.
		try {
			int traceNum = data.getTraceNum();
			if (2 == mode) {
				return data.getTrace(traceNum - 1 - r).getRealData()[c];
			} else {
				return data.getTrace(traceNum - 1 - r).getImagData()[c];
			}
		} catch (NullPointerException e) {
			NmrDPLog.proLogger().error("Spectrum data is null.");
		} catch (IndexOutOfBoundsException e) {
			NmrDPLog.proLogger().error("Get the out of range value.");
		}
		return Float.NaN;
	}

	// calculate horizontal projection data
	public static float[] calInHorizontalProjectionDatas(SpectrumData data,
			int mode, float[] projection, float[] maxMin, ContourUtil.Sign display) {
		NmrDPLog.proLogger().debug("setHorizontalProjectionDatas In the calculation.");
		float result;
		int traceNum = getTraceNum(data);
		int traceLength = getTraceLength(data);

		if (traceNum > 0 && traceLength > 0) {
			// The bounds start at the opposite extremes so that the first result replaces both.
			maxMin[0] = -Float.MAX_VALUE;
			maxMin[1] = Float.MAX_VALUE;

			// Each column is reduced over all rows: POSITIVE keeps the maximum, NEGATIVE the
			// minimum, and other signs sum. A column of 1, -3, 2 gives 2, -3 or 0.
			for (int i = 0; i < traceLength; i++) {
				result = 0;
				for (int j = 0; j < traceNum; j++) {
					float currValue = getReverseValue(data, mode, j, i);

					switch (display) {
					case POSITIVE:
						if (j == 0) {
							result = currValue;
						} else {
							result = Math.max(result, currValue);
						}
						break;
					case NEGATIVE:
						if (j == 0) {
							result = currValue;
						} else {
							result = Math.min(result, currValue);
						}
						break;
					default:
						result = result + currValue;
						break;
					}
				}
				// projection must hold at least traceLength entries.
				projection[i] = result;
				maxMin[0] = maxMin[0] > result ? maxMin[0] : result;
				maxMin[1] = maxMin[1] < result ? maxMin[1] : result;
			}
		} else {
			NmrDPLog.proLogger().error("Spectrum data is null or inavailable.");
			// On unusable data, maxMin is left untouched and null is returned.
			return null;
		}
		return projection;
	}

	// calculate vertical projection data
	public static float[] calInVerticalProjectionDatas(SpectrumData data,
			int mode, float[] projection, float[] maxMin, ContourUtil.Sign display) {
		NmrDPLog.proLogger().debug("setVerticalProjectionDatas In the calculation.");
		float value;
		int traceNum = getTraceNum(data);
		int traceLength = getTraceLength(data);
		if (traceNum > 0 && traceLength > 0) {
			maxMin[0] = -Float.MAX_VALUE;
			maxMin[1] = Float.MAX_VALUE;

			for (int i = 0; i < traceNum; i++) {
				value = 0;
				Trace trace = data.getTrace(i);

				// POSITIVE and NEGATIVE use each trace's cached extremes and store them at the
				// reversed slot. The sum path reads reversed rows through getReverseValue and
				// stores at i, so entry k holds trace traceNum - 1 - k in every case.
				switch (display) {
				case POSITIVE:

					if (mode == 2) {
						value = trace.getMaxReal();
					} else {
						value = trace.getMaxImag();
					}
					projection[traceNum - 1 - i] = value;
					break;
				case NEGATIVE:

					if (mode == 2) {
						value = trace.getMinReal();
					} else {
						value = trace.getMinImag();
					}
					projection[traceNum - 1 - i] = value;
					break;
				default:

					for (int j = 0; j < traceLength; j++) {
						value += getReverseValue(data, mode, i, j);
					}
					projection[i] = value;
					break;
				}
				maxMin[0] = maxMin[0] > value ? maxMin[0] : value;
				maxMin[1] = maxMin[1] < value ? maxMin[1] : value;
			}
		} else {
			NmrDPLog.proLogger().error("Spectrum data is null or inavailable.");
			return null;
		}
		return projection;
	}

	// 按显示符号截断数据并计算最大最小值
	public static float[] calProjectionDataAndMaxMin(float[] data, ContourUtil.Sign display) {

		NmrDPLog.proLogger().debug("setExternalProjectionDatas In the calculation.");
		
		if (data == null || data.length == 0) {
			NmrDPLog.proLogger().error("Spectrum data is null or inavailable.");
			return null;
		}

		// Both bounds start at 0, so a POS_NEG range always includes zero; data {3, 5} gives max 5
		// and min 0.
		float[] maxMin = new float[2];
		for (int i = 0; i < data.length; i++) {
			switch (display) {
			case POS_NEG:
				maxMin[0] = data[i] >= maxMin[0] ? data[i] : maxMin[0];
				maxMin[1] = data[i] <= maxMin[1] ? data[i] : maxMin[1];
				break;
			case POSITIVE:// negative data are set to 0
				// Clamps the caller's array in place.
				data[i] = data[i] >= 0 ? data[i] : 0;
				maxMin[1] = 0;
				maxMin[0] = data[i] >= maxMin[0] ? data[i] : maxMin[0];
				break;
			case NEGATIVE:// positive data are set to 0
				data[i] = data[i] <= 0 ? data[i] : 0;
				maxMin[0] = 0;
				maxMin[1] = data[i] <= maxMin[1] ? data[i] : maxMin[1];
				break;
			}
		}
		return maxMin;
	}
	
	/**
	 * 去T1噪音
	 * @param index
	 * @param data
	 *
	 */
	public static void delT1Noise(int[] index, SpectrumData data) {
		NmrDPLog.proLogger().debug("delT1Noise In the calculation.");
		if (index == null || data == null) {
			NmrDPLog.doubleProError(Messages.nullSpec);
			return;
		}
		// Traces index[0]..index[1] inclusive are averaged point by point; {0, 3} averages 4
		// traces.
		int traceNum = index[1] - index[0] + 1;
		float[] avg = new float[data.getPointNum()];
		for (int j = 0; j < data.getPointNum(); j++) {
			float sum = 0;
			for (int i = index[0]; i <= index[1]; i++) {
				sum += data.getTrace(i).getRealData()[j];
			}
			avg[j] = sum / traceNum;
		}
		// The average is subtracted from every trace, not only those in the averaged range.
		for(int i = 0; i < data.getTraceNum(); i++){
			for(int j = 0; j < data.getPointNum(); j++){
				data.getTrace(i).getRealData()[j] -= avg[j];
			}
			// Refreshes the cached extremes that calInVerticalProjectionDatas reads through
			// getMaxReal and getMinReal.
			data.getTrace(i).computeMinMax();
		}
	}
}
