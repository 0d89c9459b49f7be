/*
 * Holds one set of points for an exponential fit of type T1, T2 or Dosy, together with the fit's
 * results. A caller builds it with x, y and an optional per-point valid mask, then calls
 * performFit. performFit filters both axes through the mask with getValidData and sends the kept
 * points to the algorithm returned by Activator.getAlgorithm. It then checks the returned
 * parameters and, on success, fills yFit by evaluating calYFit over every original x. The fields
 * fitParas, yFit and fitSuccess are written by performFit and resetFitResult, and calYFit reads
 * fitParas. For Dosy, the acquisition parameters are read from the active workspace.
 */
package com.solrotra.nmr.analysis.exponentialfitting.model;

import com.solrotra.nmr.analysis.exponentialfitting.Activator;
import com.solrotra.nmr.analysis.exponentialfitting.constant.FittingType;
import com.solrotra.nmr.analysis.exponentialfitting.language.Messages;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FitElement {

	/** X 轴数据 **/
	private double[] x = null;

	/** Y 轴数据 **/
	private double[] y = null;

	/** 拟合曲线 Y 坐标值 **/
	private double[] yFit = null;

	/** 数据点是否有效 (即是否参与拟合) **/
	private boolean[] valid = null;

	/** 拟合参数 **/
	private double[] fitParas = null;

	/** 若针对Y轴某处两个峰的优化，则包含各个峰的位置 **/
	private double[] peakPosition = null;

	/** 若针对CT 点Y轴进行优化，包含 CT 点数据范围开始位置 **/
	private double rangeStart;

	/** 若针对CT 点Y轴进行优化，包含 CT 点数据范围结束位置 **/
	private double rangeEnd;

	/** X 轴单位 **/
	private String xunit = null;
	
	/** 拟合类型 **/
	private FittingType fittingType = null;

	/** 拟合数据类型 **/
	private String fitDataType = null;

	/**
	 * 峰的种类
	 */
	private String peakType = null;

	/** 峰所在的Multiplet的索引值 **/
	private int multipletIndex = 0;

	/** 峰在Multiplet的索引值 **/
	private int peakIndex = 0;

	/** 拟合是否成功 **/
	private boolean fitSuccess = false;

	/**
	 * @param fitType
	 *            拟合类型{@link FittingType} 
	 * @param x
	 * @param y
	 * @param valid
	 * @param rangeStart
	 * @param rangeEnd
	 * @param xunit
	 * @param dataType
	 * @param peakPosition
	 */
	public FitElement(FittingType fitType, double[] x, double[] y,
			boolean[] valid, double rangeStart, double rangeEnd, String xunit,
			String dataType, double[] peakPosition) {
		// Delegates all shared setup, including the default all-true mask, then adds the peak
		// positions.
		this(fitType,x,y,valid,rangeStart,rangeEnd,xunit,dataType);
		this.peakPosition = peakPosition;
	}

	/**
	 * @param fitType
	 *            拟合类型{@link FittingType}
	 * @param x
	 * @param valid
	 * @param rangeStart
	 * @param rangeEnd
	 * @param xunit
	 */
	public FitElement(FittingType fitType, double[] x, boolean[] valid,
			double rangeStart, double rangeEnd, String xunit) {
		// Keeps y and fitDataType null and takes valid as given, so a caller passing null must
		// call setValid and setY before performFit.
		this.fittingType = fitType;
		this.x = x;
		this.valid = valid;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.xunit = xunit;
	}

	/**
	 * @param x
	 *            x坐标值
	 * @param y
	 *            y坐标值
	 * @param fitType
	 *            拟合类型{@link FittingType}
	 * @param valid
	 * @param rangeStart
	 *            若针对CT 点Y轴进行优化，值为数据范围开始位置
	 * @param rangeEnd
	 *            若针对CT 点Y轴进行优化，值为数据范围结束位置
	 * @param xunit
	 *            xUnit
	 * @param dataType
	 *            拟合数据类型 @see {@link #fitDataType}
	 */
	public FitElement(FittingType fitType, double[] x, double[] y,
			boolean[] valid, double rangeStart, double rangeEnd, String xunit,
			String dataType) {
		this.fittingType = fitType;
		this.x = x;
		this.y = y;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.xunit = xunit;
		this.fitDataType = dataType;
		this.valid = valid;
		// A null mask means every point takes part in the fit; x must then be non-null, because
		// its length sizes the mask.
		if(this.valid == null) {
			this.valid = new boolean[x.length];
			for(int i = 0; i < this.valid.length; i++) {
				this.valid[i] = true;
			}
		}
	}

	/**
	 * 拟合操作
	 * 
	 * @return boolean 拟合是否成功
	 */
	public boolean performFit() throws Exception {
		// Both axes pass through the same mask, so each kept x stays paired with its y. A null
		// result means a length mismatch with the mask, no true entries or a null y.
		double[] xForFit = getValidData(x);
		double[] yForFit = getValidData(y);
		if (xForFit == null || yForFit == null || xForFit.length != yForFit.length) {
			// The early returns before the try block leave fitParas, yFit and fitSuccess from any
			// earlier fit as they were.
			NmrDPLog.doubleProError(Messages.Fitting_DataTooLittle);
			return false;
		}
		//要求数据不能少于总数据的50%，这时候数据太少，算出的拟合曲线也不能用
		if (xForFit.length < x.length /2) {
			NmrDPLog.doubleProError(Messages.Fitting_DataTooLittle);
			return false;
		}

		// Failures inside this block, from the algorithm or the parameter lookups, are caught and
		// reported as a false result rather than thrown.
		try {
			if (fittingType == FittingType.T1) {
				IAlgorithm algorithmImp = Activator.getAlgorithm();
				// Returns false without logging and clears the results of any earlier fit.
				if(algorithmImp == null) {
					resetFitResult();
					return false;
				}
				// calYFit later reads indexes 0 to 2 of this array as I0, P and T1. The check
				// below reads the last entry as the success status.
				fitParas = algorithmImp.t1Fit(xForFit, yForFit); 
				
				// 通过拟合结果的最后一个参数判定拟合是否成功
				if (fitParas[fitParas.length - 1] > 0.5) {
					// The rejected array stays in fitParas and yFit is not cleared here.
					this.fitSuccess = false;
					return false;
				}
			} else if (fittingType == FittingType.T2) {
				IAlgorithm algorithmImp = Activator.getAlgorithm();
				if(algorithmImp == null) {
					resetFitResult();
					return false;
				}
				// calYFit reads indexes 0 and 1 of this array as P and T2.
				fitParas = algorithmImp.t2Fit(xForFit, yForFit);
				
				// 通过拟合结果的最后一个参数判定拟合是否成功
				if (fitParas[fitParas.length - 1] > 0.5) {
					this.fitSuccess = false;
					return false;
				}
			} else if (fittingType == FittingType.Dosy) {
				// 获取数据对象
				WorkSpace activeWorkSpace = NmrDataCenter.getInstance()
						.getActiveWorkSpace();
				// 获取parameterset数据
				ParameterSet parameterSet = activeWorkSpace
						.getParameterSet("acquparas");

				// Only this check also sets fitSuccess to false. The three checks below return
				// without touching it.
				if (parameterSet == null) {
					NmrDPLog.doubleProError(Messages.Fitting_GetDosyParamSetFail);
					this.fitSuccess = false;
					return false;
				}

				double gama = 4257.7;
				// 取得参数gTime:
				Double gTime = ParamSetUtils.getDoubleStdUniParamter(
						parameterSet, "gtime");
				if (gTime == null) {
					NmrDPLog.doubleProError(Messages.Fitting_GetDosyParamGTimeFail);
					return false;
				}
				// 取得参数diffDelay:
				Double diffDelay = ParamSetUtils.getDoubleStdUniParamter(
						parameterSet, "diffdelay");
				if (diffDelay == null) {
					NmrDPLog.doubleProError(Messages.Fitting_GetDosyParamDiffDelayFail);
					return false;
				}
				// 取得参数gstab
				Double gstab = ParamSetUtils.getDoubleStdUniParamter(
						parameterSet, "gstab");
				if (gstab == null) {
					NmrDPLog.doubleProError(Messages.Fitting_GetDosyParamGStabFail);
					return false;
				}

				// The factor is (2·π·gama·2·gTime)² × (diffDelay − gstab/2 − 2·gTime/3) × 10000.
				// For example, diffDelay 0.1, gstab 0.002 and gTime 0.003 give a middle factor of
				// 0.1 − 0.001 − 0.002 = 0.097.
				double correlativeConst = Math.pow(2 * Math.PI * gama * gTime
						* 2, 2)
						* (diffDelay - (gstab / 2) - ((gTime * 2) / 3))
						* 10000;
				
				// 对y进行绝对值化
				for (int i = 0; i < yForFit.length; i++) {
					// Only yForFit changes, which is a fresh array built by getValidData, so y
					// keeps its signs.
					yForFit[i] = Math.abs(yForFit[i]);
				}
				IAlgorithm algorithmImp = Activator.getAlgorithm();
				if(algorithmImp == null) {
					resetFitResult();
					return false;
				}
				// calYFit reads indexes 0 to 2 of the result as I0, D1 and the constant, so it
				// uses the returned value rather than the local correlativeConst. Unlike T1 and
				// T2, no status entry is checked; only validateFitParas decides.
				fitParas = algorithmImp.dosyFit(xForFit, yForFit, correlativeConst);
			}
			
			// For a fitting type that matches no branch, fitParas is not assigned here and
			// whatever an earlier call left is checked.
			if(this.validateFitParas(fitParas)) {
			    // The curve is evaluated over the full x array, so yFit has one value per original
			    // point, including masked ones.
			    yFit = calYFit(x);
			    fitSuccess = true;
			} else {
                fitSuccess = false;
			}
		} catch (Exception e) {
			this.fitSuccess = false;
		}
		return this.fitSuccess;
	}
	
    /**
     * 校验拟合的参数是否合法
     * @param fitParas
     * @return
     */
    private boolean validateFitParas(double[] fitParas) {
        
        // A null or empty array is logged. Arrays holding NaN or infinite entries are rejected
        // without logging.
        if(fitParas == null || fitParas.length == 0) {
            NmrDPLog.proLogger().error("FitParas is null or empty in validateFitParas function!");
            return false;
        }
        
        for(int i = 0; i < fitParas.length; i++) {
            if(Double.isNaN(fitParas[i]) || Double.isInfinite(fitParas[i])) {
                return false;
            }
        }
        
        return true;
    }

	/**
	 * 根据拟合结果参数，产生新的拟合曲线数组
	 * 
	 * @return
	 */
	public double[] calYFit(double[] x) {
		// The size follows the x argument, not the stored x, so the curve can be evaluated at
		// other points. fitParas must already hold the parameters for the current type.
		int size = x.length;
		double[] yFit = new double[size];
		if (fittingType == FittingType.T1) {
			double I0 = fitParas[0];
			double P = fitParas[1];
			double T1 = fitParas[2];
			for (int i = 0; i < size; i++) {
				// With I0 = 1, P = −2, T1 = 1 and x = 0, this gives 1 − 2 = −1.
				yFit[i] = I0 + P * Math.exp(-x[i] / T1);
			}
			return yFit;
		} else if (fittingType == FittingType.T2) {
			double P = fitParas[0];
			double T2 = fitParas[1];
			for (int i = 0; i < size; i++) {
				// With P = 100, T2 = 2 and x = 2, this gives 100/e ≈ 36.8.
				yFit[i] = P * Math.exp(-x[i] / T2);
			}
			return yFit;
		} else if (fittingType == FittingType.Dosy) {
			double I0 = fitParas[0];
			double D1 = fitParas[1];
			double correlativeConst = fitParas[2];

			for (int i = 0; i < x.length; i++) {
				// With I0 = 1, D1 = 1, a constant of 1 and x = 1, this gives e^−1 ≈ 0.368.
				yFit[i] = I0
						* Math.exp(-D1 * Math.pow(x[i], 2) * correlativeConst);
			}
			return yFit;
		}

		// Any other fitting type gets an array of zeros with x's length.
		return yFit;
	}

	/**
	 * 根据点是否在"valid"中为true，返回参与拟合的数据
	 * 
	 * @param originalData
	 *            原始数据
	 * @return 参与拟合的原始数据
	 */
	public double[] getValidData(double[] originalData) {
		// valid must be non-null here. A length mismatch returns null, so arrays that cannot be
		// paired with the mask are refused.
		if (originalData == null || originalData.length != valid.length) {
			return null;
		}

		// For example, data {5, 6, 7} with mask {true, false, true} yields {5, 7}.
		int pointNum = originalData.length;
		List<Double> validData = new CopyOnWriteArrayList<Double>();
		// 遍历originalData，将无用数据过滤掉
		for (int i = 0; i < pointNum; i++) {
			if (valid[i] == true) {
				validData.add(originalData[i]);
			}
		}

		int validPointNum = validData.size();
		// Returns null rather than an empty array when every point is masked out, and performFit
		// treats that as too little data.
		if (validPointNum == 0) {
			return null;
		}

		// 将List型结果转换为double数组
		double[] out = new double[validPointNum];
		for (int i = 0; i < validPointNum; i++) {
			out[i] = validData.get(i);
		}
		return out;
	}

	/**
	 * 重置拟合结果
	 */
	public void resetFitResult() {
		// Clears all three results together so isFitSuccess, getFitParas and getyFit agree;
		// performFit calls this when no algorithm is available.
		this.fitParas = null;
		this.yFit = null;
		this.fitSuccess = false;
	}

	// GET 和 SET 方法实现
	public double[] getX() {
		// Returns the stored array itself, so changes made by the caller reach later fits.
		return x;
	}

	public double[] getY() {
		return y;
	}

	/**
	 * Replacing y does not clear the previous results; performFit must run again to update them.
	 */
	public void setY(double[] y) {
		this.y = y;
	}

	public double[] getyFit() {
		return yFit;
	}

	public void setyFit(double[] yFit) {
		this.yFit = yFit;
	}

	public boolean[] getValid() {
		return valid;
	}

	/**
	 * The new mask must match the length of x and y, or getValidData returns null and performFit
	 * fails.
	 */
	public void setValid(boolean[] valid) {
		this.valid = valid;
	}

	public double[] getFitParas() {
		return fitParas;
	}

	public double[] getPeakPosition() {
		return peakPosition;
	}

	public void setPeakPosition(double[] peakPosition) {
		this.peakPosition = peakPosition;
	}

	public double getRangeStart() {
		return rangeStart;
	}

	public double getRangeEnd() {
		return rangeEnd;
	}

	public String getXunit() {
		return xunit;
	}

	public FittingType getFittingType() {
		return fittingType;
	}

	public void setFittingType(FittingType fittingType) {
		this.fittingType = fittingType;
	}

	public String getFitDataType() {
		return fitDataType;
	}

	public void setFitDataType(String fitDataType) {
		this.fitDataType = fitDataType;
	}

	public String getPeakType() {
		return peakType;
	}

	public void setPeakType(String peakType) {
		this.peakType = peakType;
	}

	public int getMultipletIndex() {
		return multipletIndex;
	}

	public void setMultipletIndex(int multipletIndex) {
		this.multipletIndex = multipletIndex;
	}

	public int getPeakIndex() {
		return peakIndex;
	}

	public void setPeakIndex(int peakIndex) {
		this.peakIndex = peakIndex;
	}

	public boolean isFitSuccess() {
		return fitSuccess;
	}

	/**
	 * Sets only the flag; fitParas and yFit are left unchanged.
	 */
	public void setFitSuccess(boolean fitSuccess) {
		this.fitSuccess = fitSuccess;
	}

}
