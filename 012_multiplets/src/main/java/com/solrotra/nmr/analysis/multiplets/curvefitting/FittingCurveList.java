/*
 * Holds the fitting curves of one data set as an NmrData named for peak or multiplet results. It
 * converts them to and from the string matrix form used for storage, one row per FittingCurveData,
 * and can pick out curves by spectrum number.
 */
package com.solrotra.nmr.analysis.multiplets.curvefitting;

import com.solrotra.nmr.core.datacenter.NmrData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 拟合曲线数据集
 */
public class FittingCurveList extends NmrData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Dataset names; FittingCurveUtil also uses the name as the last path element when writing or
	 * reading the matrix.
	 */
	public static final String MULTIPLET_FITTING_CURVE_NAME = "multipletFittingCurves";
	public static final String PEAK_FITTING_CURVE_NAME = "peakFittingCurves";

	/**
	 * Null until set; the methods here treat null and empty the same way.
	 */
	private List<FittingCurveData> fittingCurves = null;

	public FittingCurveList() {
		super(MULTIPLET_FITTING_CURVE_NAME);
	}

	/**
	 * 创建peak/multiplet 拟合结果数据集
	 * 
	 * @param name
	 *            peak / multiplet
	 */
	public FittingCurveList(String name) {
		super(name);
	}

	public List<FittingCurveData> getFittingCurves() {
		return fittingCurves;
	}

	public void setFittingCurves(List<FittingCurveData> fittingCurves) {
		this.fittingCurves = fittingCurves;
	}

	/**
	 * Returns null, not an empty matrix, when there are no curves.
	 */
	public String[][] fittingCurveListToStringMatrix() {
		if (this.fittingCurves == null || this.fittingCurves.isEmpty()) {
			return null;
		}

		String[][] stringMatrix;
		int maxNum = 0;
		for (FittingCurveData fittingCurveData : fittingCurves) {
			if (maxNum < fittingCurveData.getFittedData().length) {
				maxNum = fittingCurveData.getFittedData().length;
			}
		}
		// Every row gets six columns more than the longest fittedData. Example: arrays of 100 and
		// 120 values give a width of 126 for all rows.
		maxNum += 6;
		stringMatrix = new String[fittingCurves.size()][maxNum];
		for (int i = 0; i < fittingCurves.size(); i++) {
			// The preallocated row is replaced by the array the curve itself returns.
			stringMatrix[i] = fittingCurves.get(i).fittingCurveDataToStringArray(maxNum);
		}
		return stringMatrix;
	}

	/**
	 * Always replaces the current list; null or empty input leaves an empty list.
	 */
	public void stringMatrixToFittingCurveList(String[][] stringMatrix) {
		List<FittingCurveData> fittingCurveList = new ArrayList<FittingCurveData>();
		if (stringMatrix != null && stringMatrix.length > 0) {
			for (String[] stringArray : stringMatrix) {
				FittingCurveData fittingCurve = new FittingCurveData();
				fittingCurveList.add(fittingCurve.StringArrayToFittingCurveData(stringArray));
			}
		}
		this.setFittingCurves(fittingCurveList);
	}

	/**
	 * Never returns null; the result is a new list, empty when nothing matches.
	 */
	public List<FittingCurveData> getFittingCurvesBySpecNumber(int specNo) {
		List<FittingCurveData> fittingCurves = new ArrayList<FittingCurveData>();
		if (this.fittingCurves == null || this.fittingCurves.size() <= 0) {
			return fittingCurves;
		} else {
			for (FittingCurveData fittingCurveData : this.fittingCurves) {
				if (fittingCurveData.getSpecNumber() == specNo) {
					fittingCurves.add(fittingCurveData);
				}
			}
		}
		return fittingCurves;
	}

}
