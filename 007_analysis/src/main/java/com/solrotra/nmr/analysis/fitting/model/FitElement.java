/*
 * Holds one x/y series for a T1, T2 or DOSY fit, together with a per-point boolean mask that
 * selects which points enter the fit. performFit filters x and yReal through getValidData, passes
 * them to the algorithm service obtained from Activator, and keeps the returned parameters in
 * fitParas. calYFit then evaluates the model over every x, and fitSuccess records the outcome.
 * Range, peak positions, unit and data source are only stored for callers; the fit does not read
 * them.
 */
package com.solrotra.nmr.analysis.fitting.model;

import com.solrotra.nmr.analysis.fitting.Activator;
import com.solrotra.nmr.analysis.fitting.model.CommonStruct.FitDataSource;
import com.solrotra.nmr.analysis.fitting.model.CommonStruct.FitType;
import com.solrotra.nmr.analysis.fitting.others.Messages;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 拟合数据类
 *
 */
public class FitElement {
	/*
	 * T1/T2:X轴为绝对时间（积分项目拟合时X轴为实验号）
	 */
	private double[] x;
	private double[] yReal;
	private double[] yFit;
	/**
	 * True means the point at that index is fitted; its length must equal both x and yReal.
	 */
	private boolean[] weight;
	/**
	 * The layout follows fitType: T1 is [I0, P, T1, …], T2 is [P, T2, …] and DOSY is [I0, D1,
	 * correlativeConst]; for T1 and T2 the last entry is tested against 0.5.
	 */
	private double[] fitParas;
	private FitType fitType;
	private double rangeStart;//积分起始位置
	private double rangeEnd;//积分结束位置
	private double[] peakPosition;//拟合使用到的峰定位
	private String xunit;
	private FitDataSource fitDataSource = FitDataSource.Peak;
	
	/**
	 * Stays false until performFit succeeds or setFitSuccess changes it.
	 */
	private boolean fitSuccess = false;
	
	public FitElement(FitType fitType, double[] x,
			double[] yReal, boolean[] weight, double rangeStart, double rangeEnd, String xunit, FitDataSource fitDataSource) { 
		this.fitType = fitType;
		this.x = x;
		this.yReal = yReal;
		this.weight = weight;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.xunit = xunit;
		this.fitDataSource = fitDataSource;
		//权重缺失时，所有x值都进行拟合
		if (weight == null) {
			// The size follows x, so a yReal of a different length later makes getValidData return
			// null and performFit report lost data.
			this.weight = new boolean[x.length];
			for (int i = 0; i < this.weight.length; i++) {
				this.weight[i] = true;
			}
		}
	}
	
	//有定峰结果的拟合创建
	public FitElement(FitType fitType, double[] x,
			double[] yReal, boolean[] weight, double rangeStart, double rangeEnd, String xunit, FitDataSource fitDataSource, double[] peakPosition) {
		// Delegates so the null-weight default still applies; peakPosition is only stored.
		this(fitType, x, yReal, weight, rangeStart, rangeEnd, xunit, fitDataSource);
		this.peakPosition = peakPosition;
	}
	
	/**
	 * 执行拟合
	 * @return 拟合是否成功
	 */
	public boolean performFit() throws Exception {
				
		// Both arrays use the same mask, so they stay aligned; null means the array length differs
		// from the mask or no point is weighted.
		double[] x = this.getValidData(this.x);
		double[] y = this.getValidData(this.yReal);
		if (x == null || y == null) {
			NmrDPLog.doubleProError(Messages.FitElement_dataLost);
			return false;
		}
		if (x.length != y.length) {
			NmrDPLog.proLogger().error("The lengths of x and y are not equal!");
			return false;
		}
		// A single weighted point is rejected; for example, mask {true,false,false} leaves a
		// length of 1 and the fit fails here.
		if (x.length <= 1) {
			NmrDPLog.doubleProError(Messages.FitElement_dataLost);
			return false;
		}
		
		try {
			if (fitType == FitType.T1) {
				IAlgorithm algorithmImp = Activator.getAlgorithm();
				if(algorithmImp == null) {
					return false;
				}
				this.fitParas = algorithmImp.t1Fit(getValidData(this.x), getValidData(this.yReal));
				// A last parameter above 0.5 rejects the fit: fitParas keeps the new values, but
				// yFit is not recomputed.
				if(this.fitParas[this.fitParas.length-1] > 0.5){
					this.fitSuccess = false;
					return false;
				}
			} else if (fitType == FitType.T2) {
				IAlgorithm algorithmImp = Activator.getAlgorithm();
				if(algorithmImp == null) {
					return false;
				}
				this.fitParas = algorithmImp.t2Fit(getValidData(this.x), getValidData(this.yReal));
				if(this.fitParas[this.fitParas.length-1] > 0.5){
					this.fitSuccess = false;
					return false;
				}
			} else if (fitType == FitType.DOSY) {
				final double gama = 4257.7;
				// The timing parameters come from the active workspace's "acquparas" set; a
				// missing set is only logged, and the method goes on to read from it.
				WorkSpace activeWorkSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
				ParameterSet parameterSet = activeWorkSpace.getParameterSet("acquparas");
				if (parameterSet == null) {
					NmrDPLog.proLogger().error("Get parameter set failed:acquparas");
				}
				// 磁化梯度脉冲宽度
				Double gTime = ParamSetUtils.getDoubleStdUniParamter(parameterSet, "gtime");
				if (gTime == null) return false;
				// 扩散延迟
				Double diffDelay = ParamSetUtils.getDoubleStdUniParamter(parameterSet, "diffdelay");
				if (diffDelay == null) return false;
				// 等待梯度恒定磁场的产生时间
				Double gstab = ParamSetUtils.getDoubleStdUniParamter(parameterSet, "gstab");
				if (gstab == null) return false;
				// 常量：纯扩散相关梯度法测量相关常数
				double correlativeConst = Math.pow(2*Math.PI*gama*gTime*2, 2)
						*(diffDelay-gstab/2-gTime*2./3.)* 10000;

				// y可能含负数，取绝对值
				for (int i = 0; i < y.length; i++) {
					// Only the filtered local copy becomes absolute; yReal keeps its signs.
					y[i] = Math.abs(y[i]);
				}
				
				IAlgorithm algorithmImp = Activator.getAlgorithm();
				if(algorithmImp == null) {
					return false;
				}
				// DOSY passes the weight-filtered arrays, and no 0.5
				// check follows. calYFit reads correlativeConst from fitParas[2], so dosyFit must
				// return it at that index.
				this.fitParas = algorithmImp.dosyFit(x, y, correlativeConst);
			}
			// The model is evaluated on every original x, unweighted points included, so yFit
			// matches yReal index for index.
			this.yFit = calYFit(this.x);
			this.fitSuccess = true;
		} catch (Exception e) {
			NmrDPLog.proLogger().error("Fit failed: " + e);
			this.fitSuccess = false;
		}
		
		return this.fitSuccess;
	}
	
	/**
	 * Evaluates the stored model: T1 as I0+P·exp(-x/T1), T2 as P·exp(-x/T2), DOSY as
	 * I0·exp(-D1·x²·const). For example, T2 with P=100 and T2=2 gives about 36.8 at x=2. fitParas
	 * must match the current fitType, and UNDEFINED yields all zeros.
	 */
	public double[] calYFit(double[] x) {
		double[] yFit = new double[x.length];
		if (this.fitType == FitType.T1) {
			double I0 = this.fitParas[0];
			double P = this.fitParas[1];
			double T1 = this.fitParas[2];
			for (int i = 0; i < yFit.length; i++) {
				yFit[i] = I0 + P * Math.exp(-x[i]/T1);
			}
		} else if (this.fitType == FitType.T2) {
			double P = this.fitParas[0];
			double T2 = this.fitParas[1];
			for (int i = 0; i < yFit.length; i++) {
				yFit[i] = P * Math.exp(-x[i]/T2);
			}
		} else if (this.fitType == FitType.DOSY) {
			double I0 = this.fitParas[0];
			double D1 = this.fitParas[1];
			double correlativeConst = this.fitParas[2];
			for (int i = 0; i < x.length; i++) {
				yFit[i] = I0 * Math.exp(-D1 * Math.pow(x[i], 2) * correlativeConst);
			}
		}
		return yFit;
	}
	
	/**
	 * Copies, in order, the entries whose weight is true; for example, {1,2,3} with mask
	 * {true,false,true} gives {1,3}. It returns null on a length mismatch with the mask or when no
	 * weight is true.
	 */
	public double[] getValidData(double[] data) {
		if (data.length != this.weight.length) {
			return null;
		}
		
		int pnum = data.length;
		List<Double> list = new CopyOnWriteArrayList<Double>();
		for (int i = 0; i < pnum; i++) {
			if (weight[i]) {
				list.add(data[i]);
			}
		}

		int num = list.size();
		if (num == 0) {
			return null;
		}
		
		double[] out = new double[num];
		for (int i = 0; i < num; i++) {
			out[i] = list.get(i);
		}
		return out;
	}
	
	public double[] getX() { return this.x; }
	public double[] getYReal() { return this.yReal; }
	public double[] getYFit() { return this.yFit; }
	public double[] getFitParas() { return this.fitParas; }
	/**
	 * Returns 0 instead of a count when x and yReal differ in length.
	 */
	public int getPointNum() {
		if (this.x.length == this.yReal.length) {
			return this.x.length;
		} else {
			return 0;
		}
	}
	
	public FitType getFitType() { return this.fitType; }
	public double getRangeStart() {
		return this.rangeStart;
	}
	public double getRangeEnd() {
		return this.rangeEnd;
	}
	public double[] getPeakPosition() {
		return this.peakPosition;
	}
	public FitDataSource getFitDataSource() {
	    return this.fitDataSource;
	}
	public String getXUnit() {
		return this.xunit;
	}
	
	/**
	 * Not length-checked; a mask that does not match x makes the next performFit fail as lost
	 * data.
	 */
	public void setWeight(boolean[] weight) {
		this.weight = weight;
	}
	/**
	 * Changing the type changes which parameter layout calYFit expects, so existing fitParas may
	 * no longer fit it.
	 */
	public void setFitType(FitType type) { this.fitType = type; }
	public boolean[] getWeight() { return this.weight; }
	
	public boolean getFitSuccess() { return this.fitSuccess; }
	/**
	 * Lets callers override the outcome without refitting, so the flag can disagree with fitParas
	 * and yFit.
	 */
	public void setFitSuccess(boolean success) { this.fitSuccess = success; }
}
