/*
 * Builds a linear amplitude ramp between two percentage levels. Every entry point first runs
 * epgRamp to set b1t and the integral factor, then calls a Shapes base-class routine. process and
 * calcIntegration also call calcGamaB1max, passing the length both in seconds and in microseconds.
 */
package com.solrotra.nmr.algorithm.shapekit;

public class Ramp extends Shapes {
	
	public void process(int size, double pulseLength, double rotationAngle, double startAmplitude, double endAmplitude, String type, boolean isSpecReverse) {
		this.size = size;
		this.pulseLength = pulseLength;
		
		epgRamp( size,  pulseLength,  rotationAngle,  startAmplitude,  endAmplitude);
		calcGamaB1max(pulseLength * Math.pow(10,-6), rotationAngle, pulseLength);
		super.process("Ramp", pulseLength, type, isSpecReverse);
	}

	public void multipleProcess(int size, double pulseLength, double rotationAngle, double startAmplitude, double endAmplitude, double[] frequencies, double[] phases,
			double[] scaling, String type, int alignment, boolean isSpecReverse) {
		
			epgRamp( size,  pulseLength,  rotationAngle,  startAmplitude,  endAmplitude);
			double[] initialphase = calcMultiplePhaseModulationInitialphase( pulseLength,  frequencies,  scaling,  alignment,  isSpecReverse);
			super.multipleProcess(pulseLength, rotationAngle, frequencies, phases, scaling, initialphase, type, isSpecReverse);
	}

	public void singleProcess(int size, double pulseLength, double rotationAngle, double startAmplitude,
			double endAmplitude, double offsetHz, double offset_phase_alignment, double initialOffsetPhase, String type, boolean isSpecReverse) {
		
		epgRamp( size,  pulseLength,  rotationAngle,  startAmplitude,  endAmplitude);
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
		epgRamp( size,  pulseLength,  rotationAngle,  startAmplitude,  endAmplitude);
		calcGamaB1max(pulseLength * Math.pow(10,-6), rotationAngle, pulseLength);
		super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
	}

	private void epgRamp(int size, double pulseLength, double rotationAngle, double startAmplitude, double endAmplitude){
		//脉冲时间等分
		double tp = pulseLength * Math.pow(10,-6);
		// The grid runs from 0 to tp in steps of tp/(size − 1), so size must be at least 2.
		double[] time=CommonAlgorithm.getDoubleArr(0, tp, tp/(size-1));
		
		double a = ((endAmplitude/100) - (startAmplitude/100))/tp;  //形状线的斜率
		// Centring on tp/2 puts the ends at startAmplitude/100 and endAmplitude/100. For example,
		// start 20 and end 80 give slope 0.6/tp, midpoint 0.5 and ends 0.2 and 0.8.
		double b =((endAmplitude/100) + (startAmplitude/100))/2;  //中点幅度
		
		//线性变化的幅度值
		double b1t[] = new double[time.length];
		for(int i=0; i<b1t.length; i++){
			b1t[i] = (time[i]-tp/2)*a + b;
		}
		
		// The ramp is not normalized, so its peak stays at the larger amplitude divided by 100.
		setB1t(b1t);
		
		//求积分因子
		double integralFactor = CommonAlgorithm.getSum(b1t)/(CommonAlgorithm.getAbsMaxValue(b1t)*b1t.length);
		this.setIntegralFactor(integralFactor); 
	}
	

}
