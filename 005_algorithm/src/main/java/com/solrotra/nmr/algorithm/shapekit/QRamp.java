package com.solrotra.nmr.algorithm.shapekit;

/**
 * Square-root amplitude ramp between two percentages.
 */
public class QRamp extends Shapes {

	/**
	 * 激活处理函数
	 * @param size
	 * @param pulseLength
	 * @param rotationAngle
	 * @param startAmplitude
	 * @param endAmplitude
	 * @param type
	 * @param isSpecReverse 
	 */
	public void process(int size, double pulseLength, double rotationAngle, double startAmplitude, double endAmplitude, String type, boolean isSpecReverse) {
		this.size = size;
		this.pulseLength = pulseLength;

		epgQRamp(size, pulseLength, rotationAngle, startAmplitude, endAmplitude);
		// Takes tp in seconds as well as pulseLength in microseconds.
		calcGamaB1max(pulseLength * Math.pow(10,-6), rotationAngle, pulseLength);
		super.process("QRamp", pulseLength, type, isSpecReverse);
	}

	/**
	 * 多源激活处理
	 * @param size 期望输出的波形文件的点数
	 * @param pulseLength 脉冲长度，单位微秒
	 * @param rotationAngle 旋转角度
	 * @param startAmplitude 输入波形变化开始值
	 * @param endAmplitude 输入波形变化结束值
	 * @param frequencies 输入多源的频率值
	 * @param phases 输入多源的相位值
	 * @param scaling 输入多源的功率系数
	 * @param type 波形的形状
	 * @param alignment 多源的对准方式
	 * @param isSpecReverse
	 */
	public void multipleProcess(int size, double pulseLength, double rotationAngle, double startAmplitude, double endAmplitude, double[] frequencies, double[] phases,
			double[] scaling, String type, int alignment, boolean isSpecReverse) {
		
		epgQRamp(size, pulseLength, rotationAngle, startAmplitude, endAmplitude);
		
		double[] initialphase = calcMultiplePhaseModulationInitialphase( pulseLength,  frequencies,  scaling,  alignment,  isSpecReverse);
		super.multipleProcess(pulseLength, rotationAngle, frequencies, phases, scaling, initialphase, type, isSpecReverse);
	}

	/**
	 * 单源激活处理
	 * @param size 期望输出的波形文件的点数
	 * @param pulseLength 脉冲长度，单位微秒
	 * @param rotationAngle 旋转角度
	 * @param startAmplitude 输入波形变化开始值
	 * @param endAmplitude 输入波形变化结束值
	 * @param offsetHz
	 * @param offset_phase_alignment
	 * @param initialOffsetPhase
	 * @param type 波形的形状
	 * @param isSpecReverse
	 */
	public void singleProcess(int size, double pulseLength, double rotationAngle, double startAmplitude,
			double endAmplitude, double offsetHz,  double offset_phase_alignment, double initialOffsetPhase, String type, boolean isSpecReverse) {
		epgQRamp(size, pulseLength, rotationAngle, startAmplitude, endAmplitude);
		super.singleProcess(pulseLength, rotationAngle, offsetHz, offset_phase_alignment, initialOffsetPhase, type, isSpecReverse);
	}
	
	/**
	 * 比较标准波形调用的积分，在比较标准波形时调用
	 * @param size
	 * @param pulseLength 微秒
	 * @param rotationAngle
	 * @param startAmplitude
	 * @param endAmplitude
	 * @param hardPulseLength_90 微秒
	 */
	public void calcIntegration(int size, double pulseLength, double rotationAngle, double startAmplitude, double endAmplitude, double hardPulseLength_90){
		epgQRamp(size, pulseLength, rotationAngle, startAmplitude, endAmplitude);
		calcGamaB1max(pulseLength * Math.pow(10,-6), rotationAngle, pulseLength);
		super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
	}


	/**
	 * Amplitudes are kept as fractions of 100% and not normalized; integralFactor is taken
	 * relative to the absolute maximum.
	 */
	private void epgQRamp(int size, double pulseLength, double rotationAngle, double startAmplitude, double endAmplitude){
		// 设置工作常数
		double tp = pulseLength * Math.pow(10,-6);
		// size must be at least 2, since the step divides by size − 1.
		double[] time = CommonAlgorithm.getDoubleArr(0, tp, tp / (size-1));
		double a = 0;
		double b = 0;
		
		double b1t[] = new double[time.length];
		// Rising: b1 = start/100 + (end−start)/100·sqrt(t/tp), going from start at t = 0 to end at
		// tp and changing fastest near the start. For 20→100, the value at tp/4 is 0.6.
		if(startAmplitude < endAmplitude){
			 a = ((endAmplitude/100) - (startAmplitude/100)) / Math.sqrt(tp);
			 b = startAmplitude / 100;
			for (int i = 0; i < b1t.length; i++) {
				b1t[i] = (Math.sqrt(time[i]) * a + b);
			}
		}else{
			 // Falling or equal: the root runs on tp − t, so the curve still goes from start to
			 // end but changes fastest near the end. Equal amplitudes give a = 0, a constant.
			 a = -((endAmplitude/100) - (startAmplitude/100)) / Math.sqrt(tp);
			 b = endAmplitude / 100;
			for (int i = 0; i < b1t.length; i++) {
				b1t[i] = (Math.sqrt(tp - time[i]) * a + b);
			}
		}

		setB1t(b1t);
		//求积分因子
		double integralFactor = CommonAlgorithm.getSum(b1t)/(CommonAlgorithm.getAbsMaxValue(b1t)*b1t.length);
		this.setIntegralFactor(integralFactor); 
	}
}
