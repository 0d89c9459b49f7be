package com.solrotra.nmr.algorithm.shapekit;

import org.apache.commons.math3.complex.Complex;

/**
 * Adiabatic shape with a tanh amplitude envelope and a phase sweep derived from tanK.
 */
public class TanhTan extends Shapes {

	/**
	 * 绝热形状脉冲处理的入口函数
	 * 
	 * @param size
	 *            形状数据的点数
	 * @param pulseLength
	 *            脉冲的宽度
	 * @param rotationAngle
	 *            旋转的角度
	 * @param sweepwidth
	 *            扫场的最大频率宽度
	 * @param xi
	 *            xi
	 * @param tanK
	 *            tank
	 * @param lowToHignFiled
	 *            正向扫场
	 * @param isSpecReverse
	 *            频谱是否反转
	 */
	public void process(int size, double pulseLength, double rotationAngle,
			double sweepwidth, double xi, double tanK, boolean lowToHignFiled,
			boolean isSpecReverse) {

		this.size = size;
		this.pulseLength = pulseLength;
		this.sweepWidth = sweepwidth;
		this.lowToHignFiled = lowToHignFiled;
		// rFactor is sweepwidth times tp. Sweepwidth 50000 with pulseLength 1000 gives 50.
		rFactor = sweepwidth * pulseLength * Math.pow(10, -6);

		epgTanhTan(size, pulseLength, sweepwidth, xi, tanK, rFactor);
		calcGamaB1maxForTanhtan(pulseLength, sweepwidth, tanK);
		super.process(pulseLength, rFactor, isSpecReverse);

	}

	/**
	 * 计算TANHTAN形状的基本参数
	 * 
	 * @param pulseLength
	 *            形状脉冲宽度
	 * @param sweepwidth
	 *            扫场频率宽度
	 * @param tanK
	 *            tanK
	 */
	private void calcGamaB1maxForTanhtan(double pulseLength, double sweepwidth,
			double tanK) {

		// sweepwidth and pulseLength must be positive for a real square root, and tanK must be
		// nonzero, since atan(tanK)/tanK is 0/0 at zero.
		double rb1MaxQ = Math.sqrt(sweepwidth / 2 / Math.PI / pulseLength
				* Math.pow(10, 6))
				* Math.sqrt(Math.atan(tanK) / tanK) * 0.8676;

		double q0 = 5;
		// rb1Max2PI is rb1MaxQ scaled by sqrt(q0), about 2.236 times.
		double rb1Max2PI = rb1MaxQ * Math.sqrt(q0);

		setRb1(rb1MaxQ);
		setGammaB1(rb1Max2PI);
		// A gamma B1 of 0 makes this value infinite.
		setCorresp_90_square_pulse(2.5 * Math.pow(10, 5) / getGammaB1());
	}

	/**
	 * 绝热形状脉冲多频率处理的入口函数
	 * 
	 * @param size
	 *            形状数据的点数
	 * @param pulseLength
	 *            脉冲的宽度
	 * @param rotationAngle
	 *            旋转的角度
	 * @param sweepwidth
	 *            扫场的最大频率宽度
	 * @param xi
	 *            xi
	 * @param tanK
	 *            tank
	 * @param lowToHignFiled
	 *            正向扫场
	 * @param frequencies
	 *            频率数组
	 * @param phases
	 *            相位数组
	 * @param scaling
	 *            功率数组
	 * @param offset_phase_alignment
	 *            调整多频率处理时的基准相位
	 * @param isSpecReverse
	 *            频谱反转
	 */
	public void multipleProcess(int size, double pulseLength,
			double rotationAngle, double sweepwidth, double xi, double tanK,
			boolean lowToHignFiled, double[] frequencies, double[] phases,
			double[] scaling, int offset_phase_alignment, boolean isSpecReverse) {

		// The direction flag must be set before epgTanhTan, which reads the field to pick the
		// phase sign.
		this.lowToHignFiled = lowToHignFiled;
		this.rFactor = sweepwidth * pulseLength * Math.pow(10, -6);

		epgTanhTan(size, pulseLength, sweepwidth, xi, tanK, rFactor);
		double[] initialphase = calcMultiplePhaseModulationInitialphase(
				pulseLength, frequencies, scaling, offset_phase_alignment,
				isSpecReverse);
		super.adiabaticMultipleProcessForTanhtan("tanhtan", size, pulseLength,
				rotationAngle, rFactor, frequencies, phases, xi, tanK,
				scaling, initialphase, isSpecReverse);

	}

	/**
	 * 绝热形状脉冲单频率偏移量分析的入口函数
	 * 
	 * @param size
	 *            形状数据的点数
	 * @param pulseLength
	 *            脉冲的宽度
	 * @param rotationAngle
	 *            旋转的角度
	 * @param sweepwidth
	 *            扫场的最大频率宽度
	 * @param xi
	 *            xi
	 * @param tanK
	 *            tank
	 * @param lowToHignFiled
	 *            正向扫场
	 * @param offsetHz
	 *            扫场频率
	 * @param offset_phase_alignment
	 *            扫场基准频率
	 * @param initialOffsetPhase
	 *            处理频率偏移时的基准相位
	 * @param isSpecReverse
	 *            频谱反转
	 */
	public void singleProcess(int size, double pulseLength,
			double rotationAngle, double sweepwidth, double xi, double tanK,
			boolean lowToHignFiled, double offsetHz,
			double offset_phase_alignment, double initialOffsetPhase,
			boolean isSpecReverse) {
		// As in multipleProcess, the flag must be set before epgTanhTan reads it.
		this.lowToHignFiled = lowToHignFiled;
		this.rFactor = sweepwidth * pulseLength * Math.pow(10, -6);

		epgTanhTan(size, pulseLength, sweepwidth, xi, tanK, rFactor);
		super.adiabaticSingleProcessForTanhtan("tanhtan", size, pulseLength,
				rotationAngle, rFactor, offsetHz, offset_phase_alignment, xi,
				tanK, initialOffsetPhase, isSpecReverse);

	}

	/**
	 * 生成TANHTAN Pulse形状
	 * 
	 * @param size
	 *            形状点数
	 * @param pulseLength
	 *            形状脉冲宽度
	 * @param sweepwidth
	 *            扫场频率宽度
	 * @param xi
	 *            xi
	 * @param tanK
	 *            tanK
	 * @param rFactor
	 *            rFactor
	 */
	private void epgTanhTan(int size, double pulseLength, double sweepwidth,
			double xi, double tanK, double rFactor) {

		double tp = pulseLength * Math.pow(10, -6);

		double[] time = CommonAlgorithm.getDoubleArr(0.0, tp, tp / (size - 1));

		// ESP图复数中的实数部分
		double[] b1t = new double[size];
		// time must hold at least size points, because this loop indexes it up to size - 1.
		for (int i = 0; i < b1t.length; i++) {
			// Amplitude rises as tanh from 0 at the start and mirrors that in the second half,
			// reaching tanh(xi) at the centre. An xi of 10 gives a plateau near 1.
			if (time[i] >= 0 && time[i] <= 0.5 * tp) {
				b1t[i] = Math.tanh(2 * xi * time[i] / tp);
			} else {
				b1t[i] = Math.tanh(2 * xi * (1 - time[i] / tp));
			}
		}

		// 计算k
		double k = Math.atan(tanK);

		// ESP图复数中的穿过零点的相位
		double[] pht0 = new double[time.length];
		for (int i = 0; i < pht0.length; i++) {
			// The two logs sum to log(cos(k(2t/tp - 1))), so the phase is zero at the pulse centre
			// and symmetric about it. A tanK of 0 gives NaN.
			pht0[i] = -rFactor
					* Math.PI
					/ 2
					/ k
					/ tanK
					* (Math.log(Math.cos(k))
							+ Math.log(Math.cos(k * (2 * time[i] / tp - 1))
									/ Math.cos(k)));
		}

		// ESP图复数
		Complex[] b1tu = new Complex[pht0.length];
		for (int i = 0; i < b1tu.length; i++) {
			// exp(i·phase) has magnitude 1, so the absolute values taken next equal |b1t|. This
			// product only feeds absb1t.
			b1tu[i] = new Complex(b1t[i]).multiply(new Complex(-1).sqrt()
					.multiply(pht0[i]).exp());
		}

		// ESP图复数中的绝对值部分
		double[] absb1t = getComplexAbs(b1tu);

		// Rebuilt from the stored magnitude. lowToHignFiled only flips the sign of the phase,
		// which sets the sweep direction.
		for (int i = 0; i < b1tu.length; i++) {
			if (lowToHignFiled){
				b1tu[i] = Complex.I.multiply(pht0[i]).exp().multiply(absb1t[i]);
			}else{
				b1tu[i] = Complex.I.multiply(-pht0[i]).exp().multiply(absb1t[i]);
			}
				
		}

		b1tu = CommonAlgorithm.getNormalizedResults(b1tu);

		setB1t(b1tu);
		setB1tu(b1tu);
		setPht(getAngle(b1tu));

		double integralFactor = CommonAlgorithm.getSum(b1tu)
				/ (CommonAlgorithm.getAbsMaxValue(b1tu) * b1t.length);
		setIntegralFactor(integralFactor);
	}

	/**
	 * 获得累积相位系数
	 * 
	 * @param sweepwidth
	 *            扫场的频率宽度
	 * @param pulseLength
	 *            脉冲宽度
	 * @return rfactor
	 */
	public double getrFactor(double sweepwidth, double pulseLength) {

		// Same formula process uses for rFactor.
		return sweepwidth * pulseLength * Math.pow(10, -6);
	}

	/**
	 * 计算形状的积分因子
	 * 
	 * @param size
	 *            脉冲的总点数
	 * @param pulseLength
	 *            脉冲的宽度
	 * @param rotationAngle
	 *            旋转角度
	 * @param sweepwidth
	 *            扫场频率
	 * @param xi
	 *            xi
	 * @param tanK
	 *            tank
	 * @param hardPulseLength_90
	 *            90度硬脉冲宽度
	 */
	public void calcIntegration(int size, double pulseLength,
			double rotationAngle, double sweepwidth, double xi, double tanK,
			double hardPulseLength_90) {

		epgTanhTan(size, pulseLength, sweepwidth, xi, tanK,
				getrFactor(sweepwidth, pulseLength));
		calcGamaB1maxForTanhtan(pulseLength, sweepwidth, tanK);
		super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);

	}

}
