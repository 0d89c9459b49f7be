package com.solrotra.nmr.process.diagram2d.model;

import com.solrotra.nmr.core.datacenter.SpectrumData;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;

/**
 * Static helpers on 2D spectrum data. Mode 2 reads the real part, any other mode the imaginary
 * part (as DiagData2D.setMaxMin). Display rows run opposite to trace indices, so the "reverse"
 * readers take row y from trace traceNum - 1 - y.
 */
public class DiagDataUtils2D {

	public static int getTraceNum(SpectrumData data) {
		if (data == null) {
			return 0;
		}
		return data.getTraceNum();
	}

	public static int getTraceLength(SpectrumData data) {
		if (data == null || data.getTraceNum() <= 0 || data.getTrace(0) == null
				|| data.getTrace(0).getRealData() == null) {
			return 0;
		}
		return data.getTrace(0).getRealData().length;
	}

	public static boolean isAvailable(SpectrumData data) {
		return getTraceNum(data) > 0 && getTraceLength(data) > 0;
	}

	private static float[] getTraceData(SpectrumData data, int mode, int traceIndex) {
		return 2 == mode ? data.getTrace(traceIndex).getRealData() : data.getTrace(traceIndex).getImagData();
	}

	/** Value of trace y at point x. */
	public static float getValue(SpectrumData data, int mode, int y, int x) {
		return getTraceData(data, mode, y)[x];
	}

	/** Value at display row y (trace traceNum - 1 - y) and point x. */
	public static float getReverseValue(SpectrumData data, int mode, int y, int x) {
		return getValue(data, mode, getTraceNum(data) - 1 - y, x);
	}

	/**
	 * Converts an index on one axis to ppm (refFrq - index * stride) or Hz (ppm * frqb); the index
	 * unit gives the index back.
	 */
	public static float getValueByIndex(double index, float frqb, float refFrq, float stride, String unit) {
		float ppm = (float) (refFrq - index * stride);
		SpecXUnit u = SpecXUnit.getUnit(unit);
		if (u == null) {
			return ppm;
		}
		switch (u) {
		case Hz:
			return ppm * frqb;
		case KHz:
			return (float) (ppm * frqb / 1e3);
		case MHz:
			return (float) (ppm * frqb / 1e6);
		case index:
			return (float) index;
		default:
			return ppm;
		}
	}

	/** Projection value of one point under the sign style: the largest, the smallest, or the one of largest size. */
	private static float project(float current, float value, boolean first, ContourUtil.Sign style) {
		if (first) {
			current = style == ContourUtil.Sign.POS_NEG ? value : 0;
		}
		switch (style) {
		case POSITIVE:
			return value > current ? value : current;
		case NEGATIVE:
			return value < current ? value : current;
		default:
			return Math.abs(value) > Math.abs(current) ? value : current;
		}
	}

	private static void updateMaxMin(float[] datas, float[] maxMin) {
		if (maxMin == null || maxMin.length < 2) {
			return;
		}
		for (float v : datas) {
			if (v > maxMin[0]) {
				maxMin[0] = v;
			}
			if (v < maxMin[1]) {
				maxMin[1] = v;
			}
		}
	}

	/**
	 * Skyline projection along the traces: datas[j] is taken over all traces at point j. maxMin
	 * ({max, min}) is widened in place. Returns datas, or null when the data or the buffer is unfit.
	 */
	public static float[] calInHorizontalProjectionDatas(SpectrumData data, int mode, float[] datas,
			float[] maxMin, ContourUtil.Sign style) {
		int traceNum = getTraceNum(data);
		int traceLength = getTraceLength(data);
		if (traceNum <= 0 || traceLength <= 0 || datas == null || datas.length != traceLength) {
			return null;
		}
		for (int i = 0; i < traceNum; i++) {
			float[] trace = getTraceData(data, mode, i);
			for (int j = 0; j < traceLength; j++) {
				datas[j] = project(datas[j], trace[j], i == 0, style);
			}
		}
		updateMaxMin(datas, maxMin);
		return datas;
	}

	/**
	 * Skyline projection across the traces, in the map's display row order: datas[r] is taken
	 * over all points of trace traceNum - 1 - r.
	 */
	public static float[] calInVerticalProjectionDatas(SpectrumData data, int mode, float[] datas,
			float[] maxMin, ContourUtil.Sign style) {
		int traceNum = getTraceNum(data);
		int traceLength = getTraceLength(data);
		if (traceNum <= 0 || traceLength <= 0 || datas == null || datas.length != traceNum) {
			return null;
		}
		for (int i = 0; i < traceNum; i++) {
			float[] trace = getTraceData(data, mode, i);
			for (int j = 0; j < traceLength; j++) {
				datas[traceNum - 1 - i] = project(datas[traceNum - 1 - i], trace[j], j == 0, style);
			}
		}
		updateMaxMin(datas, maxMin);
		return datas;
	}

	/**
	 * Keeps the part of a 1D projection the style shows (the other sign becomes 0) and returns
	 * its {max, min}.
	 */
	public static float[] calProjectionDataAndMaxMin(float[] data, ContourUtil.Sign style) {
		float[] maxMin = { -Float.MAX_VALUE, Float.MAX_VALUE };
		for (int i = 0; i < data.length; i++) {
			if (style == ContourUtil.Sign.POSITIVE && data[i] < 0) {
				data[i] = 0;
			} else if (style == ContourUtil.Sign.NEGATIVE && data[i] > 0) {
				data[i] = 0;
			}
		}
		updateMaxMin(data, maxMin);
		return maxMin;
	}

	/** x = F2 value of index.x, y = F1 value of trace index.y, in the given unit. */
	public static PrecisionPoint getValueByIndex(DiagData2D dd, Point index, String unit) {
		return new PrecisionPoint(getValueByIndex(index.x, dd.getFrqb(), dd.getRefFrq(), dd.getStride(), unit),
				getValueByIndex(index.y, dd.getFrqb1(), dd.getRefFrq1(), dd.getStride1(), unit));
	}

	/** Inverse of getValueByIndex on one axis: the (fractional) index of value in the given unit. */
	public static double getIndexByValue(double value, float frqb, float refFrq, float stride, String unit) {
		SpecXUnit u = SpecXUnit.getUnit(unit);
		double ppm = value;
		if (u != null) {
			switch (u) {
			case Hz: ppm = value / frqb; break;
			case KHz: ppm = value * 1e3 / frqb; break;
			case MHz: ppm = value * 1e6 / frqb; break;
			case index: return value;
			default: break;
			}
		}
		return (refFrq - ppm) / stride;
	}

	/** x = index of the F2 value value.x, y = trace index of the F1 value value.y. */
	public static PrecisionPoint getIndexByValue(PrecisionPoint value, DiagData2D dd, String unit) {
		return new PrecisionPoint(getIndexByValue(value.preciseX, dd.getFrqb(), dd.getRefFrq(), dd.getStride(), unit),
				getIndexByValue(value.preciseY, dd.getFrqb1(), dd.getRefFrq1(), dd.getStride1(), unit));
	}

	/**
	 * Removes t1 noise: averages the real part of traces index[0]..index[1] (inclusive) point by
	 * point and subtracts that average from every trace, then recomputes each trace's min/max.
	 */
	public static void delT1Noise(int[] index, SpectrumData data) {
		if (index == null || data == null) {
			return;
		}
		int traceNum = index[1] - index[0] + 1;
		float[] avg = new float[data.getPointNum()];
		for (int j = 0; j < data.getPointNum(); j++) {
			float sum = 0;
			for (int i = index[0]; i <= index[1]; i++) {
				sum += data.getTrace(i).getRealData()[j];
			}
			avg[j] = sum / traceNum;
		}
		for (int i = 0; i < data.getTraceNum(); i++) {
			for (int j = 0; j < data.getPointNum(); j++) {
				data.getTrace(i).getRealData()[j] -= avg[j];
			}
			data.getTrace(i).computeMinMax();
		}
	}
}
