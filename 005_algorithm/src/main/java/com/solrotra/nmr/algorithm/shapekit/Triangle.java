package com.solrotra.nmr.algorithm.shapekit;

/**
 * Symmetric triangle shape with its peak at the pulse centre.
 */
public class Triangle extends Shapes{

	/**
	 * 单目标频率硬脉冲形状处理方法
	 * @param size 形状点数
	 * @param pulseLength 形状脉冲宽度
	 * @param rotationAngle 旋转角度
	 * @param type 脉冲类别
	 * @param isSpecReverse 频谱是否反转
	 */
	public void process(int size, double pulseLength, double rotationAngle,
			String type, boolean isSpecReverse) {
		
		this.size = size;
		this.pulseLength = pulseLength;
		
		epgTriangle(size, pulseLength, rotationAngle);
		calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);
		super.process("Triangle", pulseLength, type, isSpecReverse);
		
	}
	
	
	/**
	 * 多目标频率形状脉冲相位调制计算方法
	 * @param size 形状点数
	 * @param pulseLength 形状脉冲宽度
	 * @param rotationAngle 旋转角度
	 * @param frequencies 频率目标
	 * @param phases 相位列表
	 * @param scaling 功率列表
	 * @param type 脉冲类别
	 * @param offset_phase_alignment 各目标频率偏移也就位置
	 * @param isSpecReverse 频谱是否反转
	 */
	public void multipleProcess(int size, double pulseLength,
			double rotationAngle, double[] frequencies, double[] phases,
			double[] scaling, String type, int offset_phase_alignment, boolean isSpecReverse) {

		epgTriangle(size, pulseLength, rotationAngle);
		double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength, frequencies,
				scaling, offset_phase_alignment, isSpecReverse);
		super.multipleProcess(pulseLength, rotationAngle, frequencies, phases,
				scaling, initialphase, type, isSpecReverse);
	}

	
	/**
	 * 单目标频率偏移分析
	 * @param size 形状点数
	 * @param pulseLength 形状脉冲宽度
	 * @param rotationAngle 旋转角度
	 * @param offsetHz 目标频率偏移
	 * @param offset_phase_alignment 频谱
	 * @param initialOffsetPhase 目标频率偏移处理时的初始化相位
	 * @param type 脉冲类型
	 * @param isSpecReverse 频谱是否反转
	 */
	public void singleProcess(int size, double pulseLength,
			double rotationAngle, double offsetHz, double offset_phase_alignment,
			double initialOffsetPhase, String type, boolean isSpecReverse) {
		epgTriangle(size, pulseLength, rotationAngle);
		super.singleProcess(pulseLength, rotationAngle, offsetHz,
				offset_phase_alignment, initialOffsetPhase, type, isSpecReverse);
	}

	
	/**
	 * 计算形状的积分因子
	 * @param size 形状的总点数
	 * @param pulseLength 脉冲的宽度
	 * @param rotationAngle 旋转角度
	 * @param hardPulseLength_90 90度硬脉冲宽度
	 */
	public void calcIntegration(int size, double pulseLength,
			double rotationAngle, double hardPulseLength_90) {
		
		epgTriangle(size, pulseLength, rotationAngle);
		calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle, pulseLength);
		super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);

	}

	/**
	 * 生成三角形形状数据
	 * @param size 形状点数
	 * @param pulseLength 形状脉冲宽度
	 * @param rotationAngle 旋转角度
	 */
	private void epgTriangle(int size, double pulseLength, double rotationAngle){
		
		double tp = pulseLength * Math.pow(10, -6);
		
		// size must be at least 2 because the step divides by size - 1.
		double[] time = CommonAlgorithm.getDoubleArr(0.0, tp, tp/(size-1));
		
		double a = 0;
		double[] b1t = new double[time.length];
		
		for(int i = 0; i < b1t.length; i++){
			// Rises linearly from 0 to a peak of 1 at tp/2 and falls back to 0 at tp. t = tp/4
			// gives 0.5.
			if (time[i] < tp/2){
				a = 2.0/tp;
				b1t[i] = time[i] * a;
			}else{
				a = -2.0/tp;
				// The offset 2.0 makes the falling line reach 0 at t = tp and meet the rising line
				// at tp/2.
				b1t[i] = time[i] * a + 2.0;
			}
		}
		
		setB1t(b1t);
		
		// No normalisation is needed because the peak is already 1. Size 3 gives points 0, 1, 0
		// and a factor of 1/3, and the factor approaches 0.5 as size grows.
		double integralFactor = CommonAlgorithm.getSum(b1t)/(CommonAlgorithm.getAbsMaxValue(b1t)*b1t.length);
		setIntegralFactor(integralFactor);
	}
}
