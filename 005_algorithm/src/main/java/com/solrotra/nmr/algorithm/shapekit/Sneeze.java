package com.solrotra.nmr.algorithm.shapekit;

/**
 * Sneeze shape built from a fixed Fourier series. Every public entry point regenerates the shape
 * before delegating to Shapes.
 */
public class Sneeze extends Shapes {
	
	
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

		epgSneeze(size, pulseLength, rotationAngle);
		calcGamaB1max(pulseLength*Math.pow(10, -6), rotationAngle, pulseLength);
		
		super.process("Sneeze", pulseLength, type, isSpecReverse);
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
			double[] scaling, String type, int offset_phase_alignment,
			boolean isSpecReverse) {
		
		epgSneeze(size, pulseLength, rotationAngle);
		double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength,
				frequencies, scaling, offset_phase_alignment, isSpecReverse);
		super.multipleProcess(pulseLength, rotationAngle, frequencies, phases, scaling, 
				initialphase, type, isSpecReverse);
		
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
		
		
		epgSneeze(size, pulseLength, rotationAngle);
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
		
		epgSneeze(size, pulseLength, rotationAngle);
		calcGamaB1max(pulseLength*Math.pow(10, -6), rotationAngle, pulseLength);
		super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
	}
	
	/**
	 * 形状数据归一化
	 * @param size 形状点数
	 * @param pulseLength 脉冲的宽度
	 * @param rotationAngle 旋转角度
	 */
	private void epgSneeze(int size, double pulseLength, double rotationAngle){
		// pulseLength is scaled by 1e-6 into tp, and every time point and w below use that scaled
		// unit.
		double tp = pulseLength * Math.pow(10, -6);

		// The step is tp/(size-1), so size must be at least 2. Size 5 with pulseLength 100 gives
		// tp = 1e-4 and a step of 2.5e-5.
		double[] time = CommonAlgorithm.getDoubleArr(0.0, tp,
				tp / (size - 1));

		// One period of w spans the whole pulse, so harmonic n completes n cycles over tp.
		double w = 2 * Math.PI / tp;
		// an holds the constant term plus one cosine coefficient per harmonic, so it must stay
		// exactly one longer than bn. The loop reads an[i+1] for every bn[i].
		double[] an = { 0.248, 0.730, 1.091, -0.975, -1.038, -0.047, 0.083,
				-0.001, 0.036, 0.061, 0.005, -0.026, -0.013 };
		double[] bn = { 0.001, -0.927, -1.706, 0.399, 0.454, 0.089, 0.036,
				0.052, -0.017, -0.052, -0.020, 0.001 };
		
		double[] b1t0 = new double[time.length];
		for(int i = 0; i < b1t0.length; i++){
			// The constant term is scaled by w like the harmonics, and the normalisation below
			// removes that common factor.
			b1t0[i] = an[0]*w;
		}
		
		double[] bfor = new double[time.length];
		for(int i = 0; i < bn.length; i++){
			for(int j = 0; j < time.length; j++){
				// bfor is overwritten for each harmonic and only carries the current term into
				// b1t0.
				bfor[j] = (an[i+1]*Math.cos((i+1)*w*time[j]) + bn[i]*Math.sin((i+1)*w*time[j]))*w;
				b1t0[j] += bfor[j];
			}
		}
		
		double[] b1t = CommonAlgorithm.getNormalizedResults(b1t0);
		setB1t(b1t);
		
		// Ratio of mean to peak magnitude. A flat shape gives 1, and sign changes lower it.
		double integralFactor = CommonAlgorithm.getSum(b1t)/(CommonAlgorithm.getAbsMaxValue(b1t)*b1t.length);
		setIntegralFactor(integralFactor);
		
		// Setting the B1 values here means multipleProcess and singleProcess, which never call
		// calcGamaB1max themselves, still have them.
		calcGamaB1max(tp, rotationAngle, pulseLength);
	}
}
