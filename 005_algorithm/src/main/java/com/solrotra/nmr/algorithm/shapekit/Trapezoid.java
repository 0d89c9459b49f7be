package com.solrotra.nmr.algorithm.shapekit;

/**
 * Piecewise-linear shape made of a rising edge, a plateau and a falling edge, set by point indices
 * and percent amplitudes.
 */
public class Trapezoid extends Shapes {
	
	/**
	 * 单目标频率硬脉冲形状处理方法
	 * @param size 形状点数
	 * @param pulseLength 形状脉冲宽度
	 * @param rotationAngle 旋转角度
	 * @param startAmplitude 功率百分比
	 * @param leftLimit	升沿结束位置
	 * @param centerAmplitude 功率百分比
	 * @param rightLimit	降沿起始位置
	 * @param endAmplitude	功率百分比
	 * @param type 脉冲类别
	 * @param isSpecReverse 频谱是否反转
	 */
	public void process(int size, double pulseLength, double rotationAngle,
			double startAmplitude, int leftLimit, double centerAmplitude,
			int rightLimit, double endAmplitude, String type,
			boolean isSpecReverse) {

		this.size = size;
		this.pulseLength = pulseLength;

		epgTrapezoid(size, pulseLength, rotationAngle, startAmplitude,
				leftLimit, centerAmplitude, rightLimit, endAmplitude);
		calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle,
				pulseLength);
		super.process("Trapezoid", pulseLength, type, isSpecReverse);
	}
	
	/**
	 * 多目标频率形状脉冲相位调制计算方法
	 * @param size 形状点数
	 * @param pulseLength 形状脉冲宽度
	 * @param rotationAngle 旋转角度
	 * @param startAmplitude 功率百分比
	 * @param leftLimit	升沿结束位置
	 * @param centerAmplitude 功率百分比
	 * @param rightLimit	降沿起始位置
	 * @param endAmplitude	功率百分比
	 * @param frequencies 频率目标
	 * @param phases 相位列表
	 * @param scaling 功率列表
	 * @param type 脉冲类别
	 * @param offset_phase_alignment 各目标频率偏移也就位置
	 * @param isSpecReverse 频谱是否反转
	 */
	public void multipleProcess(int size, double pulseLength,
			double rotationAngle, double startAmplitude, int leftLimit,
			double centerAmplitude, int rightLimit, double endAmplitude,
			double[] frequencies, double[] phases, double[] scaling,
			String type, int offset_phase_alignment, boolean isSpecReverse) {

		epgTrapezoid(size, pulseLength, rotationAngle, startAmplitude,
				leftLimit, centerAmplitude, rightLimit, endAmplitude);

		double[] initialphase = calcMultiplePhaseModulationInitialphase(
				pulseLength, frequencies, scaling, offset_phase_alignment,
				isSpecReverse);
		super.multipleProcess(pulseLength, rotationAngle, frequencies, phases,
				scaling, initialphase, type, isSpecReverse);
	}

	/**
	 * 单目标频率偏移分析
	 * @param size 形状点数
	 * @param pulseLength 形状脉冲宽度
	 * @param rotationAngle 旋转角度
	 * @param startAmplitude 功率百分比
	 * @param leftLimit	升沿结束位置
	 * @param centerAmplitude 功率百分比
	 * @param rightLimit	降沿起始位置
	 * @param endAmplitude	功率百分比
	 * @param offsetHz 目标频率偏移
	 * @param offset_phase_alignment 频谱
	 * @param initialOffsetPhase 目标频率偏移处理时的初始化相位
	 * @param type 脉冲类型
	 * @param isSpecReverse 频谱是否反转
	 */
	public void singleProcess(int size, double pulseLength,
			double rotationAngle, double startAmplitude, int leftLimit,
			double centerAmplitude, int rightLimit, double endAmplitude,
			double offsetHz, double offset_phase_alignment,
			double initialOffsetPhase, String type, boolean isSpecReverse) {

		epgTrapezoid(size, pulseLength, rotationAngle, startAmplitude,
				leftLimit, centerAmplitude, rightLimit, endAmplitude);
		super.singleProcess(pulseLength, rotationAngle, offsetHz,
				offset_phase_alignment, initialOffsetPhase, type, isSpecReverse);
	}

	/**
	 * 计算形状的积分因子
	 * @param size 形状的总点数
	 * @param pulseLength 脉冲的宽度
	 * @param rotationAngle 旋转角度
	 * @param startAmplitude 功率百分比
	 * @param leftLimit	升沿结束位置
	 * @param centerAmplitude 功率百分比
	 * @param rightLimit	降沿起始位置
	 * @param endAmplitude	功率百分比
	 * @param hardPulseLength_90 90度硬脉冲宽度
	 */
	public void calcIntegration(int size, double pulseLength,
			double rotationAngle, double startAmplitude, int leftLimit,
			double centerAmplitude, int rightLimit, double endAmplitude,
			double hardPulseLength_90) {

		epgTrapezoid(size, pulseLength, rotationAngle, startAmplitude,
				leftLimit, centerAmplitude, rightLimit, endAmplitude);
		calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle,
				pulseLength);
		super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);

	}
	
	/**
	 * 生成梯形形状数据
	 * @param size 形状点数
	 * @param pulseLength 形状脉冲宽度
	 * @param rotationAngle 旋转角度
	 * @param startAmplitude 功率百分比
	 * @param leftLimit	升沿结束位置
	 * @param centerAmplitude 功率百分比
	 * @param rightLimit	降沿起始位置
	 * @param endAmplitude	功率百分比
	 */
	private void epgTrapezoid(int size, double pulseLength,
			double rotationAngle, double startAmplitude, int leftLimit,
			double centerAmplitude, int rightLimit, double endAmplitude) {
		double tp = pulseLength * Math.pow(10, -6);
		
		// 时间轴序列
		double[] time = CommonAlgorithm.getDoubleArr(0.0, tp, tp/(size-1));
		
		// 按输入点数参数,三段化时间坐标位置
		double tp0 = time[leftLimit-1];
		double tp1 = time[rightLimit-1];
		// tp2 is the length of the falling edge, from point rightLimit to the end of the pulse.
		double tp2 = tp - tp1;

		double[] b1t = new double[time.length];

		double a = 0;
		double b = 0;

		// The plateau needs leftLimit not above rightLimit. Otherwise every point from tp0 onward
		// takes the falling-edge formula.
		for (int i = 0; i < b1t.length; i++) {
			if (time[i] < tp0) {// 对升沿采用线性方程y=ax+b，将startAmplitude与centerAmplitude代入做a、b求解
				// Amplitudes are percentages, so dividing by 100 puts them on a 0..1 scale. Start
				// 0, centre 100 and tp0 2e-5 give a slope of 50000, reaching 1.0 at tp0. With
				// leftLimit 1, tp0 is 0 and no point enters this branch, so the zero divisor is
				// never used.
				a = (centerAmplitude - startAmplitude) / 100.0 / tp0;
				b = startAmplitude/100.0;
				b1t[i] = time[i] * a + b;
			} else if (time[i] >= tp0 && time[i] <= tp1) {// 对抬升段+降沿开始前将函数指向为centerAmplitude
				b1t[i] = centerAmplitude/100.0;
			} else {// 对降沿仍然采用线性函数进行解析
				a = (endAmplitude - centerAmplitude) / 100.0 / tp2;
				b = centerAmplitude/100.0;
				// Measured from tp1, so the value is centre/100 at tp1 and end/100 at tp.
				b1t[i] = ((time[i] - tp1)) * a + b;
			}
		}

		// This shape is not normalised. The integral factor divides by the peak, so it does not
		// depend on overall scale; start, centre and end all 100 give a factor of 1.
		setB1t(b1t);

		double integralFactor = CommonAlgorithm.getSum(b1t)
				/ (CommonAlgorithm.getAbsMaxValue(b1t) * b1t.length);
		setIntegralFactor(integralFactor);

	}

}
