package com.solrotra.nmr.algorithm.shapekit;

/**
 * Pulse shaped by a ten-term Fourier series.
 */
public class QSneeze extends Shapes {

	/**
	 * 激活处理函数
	 * @param size 期望输出的波形文件的点数
	 * @param pulseLength 脉冲长度，单位微秒
	 * @param rotationAngle 旋转角度
	 * @param type 波形的形状
	 * @param isSpecReverse
	 */
	public void process(int size, double pulseLength, double rotationAngle, String type, boolean isSpecReverse) {
		this.size = size;
		this.pulseLength = pulseLength;
		epgQSneeze(size, pulseLength, rotationAngle);
		calcGamaB1max(pulseLength * Math.pow(10,-6), rotationAngle, pulseLength);
		super.process("QSneeze", pulseLength, type, isSpecReverse);	
	   }
	/**
	 * 多源激活处理
	 * @param size 期望输出的波形文件的点数
	 * @param pulseLength 脉冲长度，单位微秒
	 * @param rotationAngle 旋转角度
	 * @param frequencies 输入多源的频率值
	 * @param phases 输入多源的相位值
	 * @param scaling 输入多源的功率系数
	 * @param type 波形的形状
	 * @param alignment 多源的对准方式
	 * @param isSpecReverse
	 */
	public void multipleProcess(int size, double pulseLength, double rotationAngle, double[] frequencies, double[] phases, double[] scaling, 
			String type, int alignment, boolean isSpecReverse) {
		epgQSneeze(size, pulseLength, rotationAngle);
		double[] initialphase = calcMultiplePhaseModulationInitialphase( pulseLength,  frequencies,  scaling,  alignment,  isSpecReverse);
		super.multipleProcess(pulseLength, rotationAngle, frequencies, phases, scaling, initialphase, type, isSpecReverse);
	}

	/**
	 * 单源激活处理
	 * @param size 期望输出的波形文件的点数
	 * @param pulseLength 脉冲长度，单位微秒
	 * @param rotationAngle 旋转角度
	 * @param offsetHz 频率偏移
	 * @param offset_phase_alignment
	 * @param initialOffsetPhase 初始频率偏移相位
	 * @param type
	 * @param isSpecReverse
	 */
	public void singleProcess(int size, double pulseLength, double rotationAngle, double offsetHz, double offset_phase_alignment, double initialOffsetPhase, String type, boolean isSpecReverse) {
		epgQSneeze(size, pulseLength, rotationAngle);
		super.singleProcess(pulseLength, rotationAngle, offsetHz, offset_phase_alignment, initialOffsetPhase, type, isSpecReverse);
	}
	
	/**
	 * 比较标准波形调用的积分，在比较标准波形时调用
	 * @param size
	 * @param pulseLength 微秒
	 * @param rotationAngle
	 * @param hardPulseLength_90 微秒
	 */
	public void calcIntegration(int size, double pulseLength, double rotationAngle, double hardPulseLength_90){
		epgQSneeze(size, pulseLength, rotationAngle);
		calcGamaB1max(pulseLength * Math.pow(10,-6), rotationAngle, pulseLength);
		super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
	}
	
	/**
	 * 核心处理算法
	 * @param size 期望的波形文件点数
	 * @param pulseLength 脉冲长度，单位微秒
	 * @param rotationAngle 旋转角度
	 */
	private void epgQSneeze(int size, double pulseLength, double rotationAngle){
		
		//脉冲时间等分
		double tp = pulseLength * Math.pow(10,-6);
		// size must be at least 2, since the step divides by size − 1.
		double[] time = CommonAlgorithm.getDoubleArr(0, tp, tp / (size-1));
		// Fundamental angular frequency; one period spans the whole pulse.
		double w = 2 * Math.PI/tp;

		//傅里叶级数系数，N 为10
		double[] an = { 0.25, 0.934, 0.180, -1.527, 0.003, 0.143, 0.050, 0.072, -0.015, -0.04, -0.005 };
		// an holds a0..a10 and bn holds b1..b10. bn[i] pairs with an[i+1], so an must stay one
		// element longer than bn.
		double[] bn = { -0.197, -1.772, 0.204, 0.619, 0.076, 0.039, -0.025, -0.060, 0.005, 0.017 };
	
		//常数项
		double b1t0[] = new double[time.length];
		for(int i=0; i<b1t0.length;i++){
			// Constant term a0·w at every point.
			b1t0[i]=an[0]*w;
		}
		
		double bfor[] = new double[time.length];
		for(int i=0; i<bn.length; i++){
			for(int j=0; j<time.length; j++){
			// b1(t) = w·[a0 + Σ(an·cos(nwt) + bn·sin(nwt))]. bfor holds only the current term, and
			// the common factor w cancels in the normalization below.
			bfor[j] = ((an[i+1] * Math.cos((i+1) * w * time[j]))   +       (bn[i])  * Math.sin((i+1) * w * time[j])) * w;
			b1t0[j] += bfor[j];
			}
		}
	
		//最大值归一化处理
		double[] b1t = CommonAlgorithm.getNormalizedResults(b1t0);
		
		setB1t(b1t);
	
		//求积分因子
		double integralFactor = CommonAlgorithm.getSum(b1t)/(CommonAlgorithm.getAbsMaxValue(b1t)*b1t.length);
		this.setIntegralFactor(integralFactor); 
		// singleProcess and multipleProcess obtain gammaB1 only through this call.
		calcGamaB1max(pulseLength * Math.pow(10,-6), rotationAngle, pulseLength);
	}
}
