package com.solrotra.nmr.algorithm.shapekit;

/**
 * Constant-amplitude pulse.
 */
public class RecTangle extends Shapes {

	/**
	 * 激活处理函数
	 * @param size 输出波形的数据点数
	 * @param pulseLength 脉冲长度
	 * @param rotationAngle 旋转角度
	 * @param type 波形的形状
	 * @param isSpecReverse 频谱是否翻转
	 */
	public void process(int size, double pulseLength, double rotationAngle, String type, boolean isSpecReverse) {
		this.size = size;
		this.pulseLength = pulseLength;
		
		epgRectangle(size, pulseLength, rotationAngle);
		// Takes tp in seconds as well as pulseLength in microseconds.
		calcGamaB1max(pulseLength * Math.pow(10,-6), rotationAngle, pulseLength);
		calcSimpleShapesSweepwidth("Rectangle", type);
		super.process("Rectangle", pulseLength, type, isSpecReverse);
	}

	/**
	 * 多源激活处理
	 * @param size 输出波形的数据点数
	 * @param pulseLength 脉冲长度
	 * @param rotationAngle 旋转角度
	 * @param frequencies 多源的频率
	 * @param phases 多源的相位
	 * @param scaling 多源的功率
	 * @param type 波形的形状
	 * @param alignment 多源对准方式
	 * @param isSpecReverse 频谱是否翻转
	 */
	public void multipleProcess(int size, double pulseLength, double rotationAngle, double[] frequencies, double[] phases, 
			double[] scaling, String type, int alignment, boolean isSpecReverse) {
		
		epgRectangle(size, pulseLength, rotationAngle);
		double[] initialphase = calcMultiplePhaseModulationInitialphase( pulseLength,  frequencies,  scaling,  alignment,  isSpecReverse);
		super.multipleProcess(pulseLength, rotationAngle, frequencies, phases, scaling, initialphase, type, isSpecReverse);
	}

	
	public void singleProcess(int size, double pulseLength, double rotationAngle, double offsetHz, double offset_phase_alignment, double initialOffsetPhase, String type, boolean isSpecReverse) {
		
		epgRectangle(size, pulseLength, rotationAngle);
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
		epgRectangle(size, pulseLength, rotationAngle);
		calcGamaB1max(pulseLength * Math.pow(10,-6), rotationAngle, pulseLength);
		super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
	}


	/**
	 * 核心处理函数
	 * @param size
	 * @param pulseLength
	 * @param rotationAngle
	 */
	private void epgRectangle(int size, double pulseLength, double rotationAngle) {
		//脉冲时间等分
		double tp = pulseLength * Math.pow(10,-6);
		// size must be at least 2, since the step divides by size − 1.
		double[] time=CommonAlgorithm.getDoubleArr(0, tp, tp/(size - 1));
		
		double amplitude =100;
		
		//恒定幅度值
		double b1t[] = new double[time.length];
		for(int i = 0; i< b1t.length; i++){
			// Every point is amplitude/100 = 1.
			b1t[i] = 1 * amplitude/100;
		}
		
		b1t = CommonAlgorithm.getNormalizedResults(b1t);
		setB1t(b1t);
		
		//求积分因子
		double integralFactor = CommonAlgorithm.getSum(b1t)/(CommonAlgorithm.getAbsMaxValue(b1t)*b1t.length);
		this.setIntegralFactor(integralFactor); 
	}
}
