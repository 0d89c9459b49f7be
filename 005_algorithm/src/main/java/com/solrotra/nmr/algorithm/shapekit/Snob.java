package com.solrotra.nmr.algorithm.shapekit;

/**
 * Snob RF Pulses
 */
public class Snob extends Shapes {

	/**
	 * 单目标频率硬脉冲形状处理方法
	 * 
	 * @param shapeType
	 *            脉冲形状
	 * @param size
	 *            形状点数
	 * @param pulseLength
	 *            形状脉冲宽度
	 * @param rotationAngle
	 *            旋转角度
	 * @param type
	 *            脉冲类别
	 * @param isSpecReverse
	 *            频谱是否反转
	 */
	public void process(String shapeType, int size, double pulseLength,
			double rotationAngle, String type, boolean isSpecReverse) {

		this.size = size;
		this.pulseLength = pulseLength;

		// The lower-cased name selects the coefficient table, while super.process receives the
		// name unchanged. A null shapeType throws NullPointerException here.
		epgSnob(shapeType.toLowerCase(), size, pulseLength, rotationAngle);
		calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle,
				pulseLength);
		super.process(shapeType, pulseLength, type, isSpecReverse);

	}

	/**
	 * 多目标频率形状脉冲相位调制计算方法
	 * 
	 * @param shapeType
	 *            脉冲形状
	 * @param size
	 *            形状点数
	 * @param pulseLength
	 *            形状脉冲宽度
	 * @param rotationAngle
	 *            旋转角度
	 * @param frequencies
	 *            频率目标
	 * @param phases
	 *            相位列表
	 * @param scaling
	 *            功率列表
	 * @param type
	 *            脉冲类别
	 * @param offset_phase_alignment
	 *            各目标频率偏移也就位置
	 * @param isSpecReverse
	 *            频谱是否反转
	 */
	public void multipleProcess(String shapeType, int size, double pulseLength,
			double rotationAngle, double[] frequencies, double[] phases,
			double[] scaling, String type, int offset_phase_alignment,
			boolean isSpecReverse) {

		epgSnob(shapeType.toLowerCase(), size, pulseLength, rotationAngle);
		double[] initialphase = calcMultiplePhaseModulationInitialphase(
				pulseLength, frequencies, scaling, offset_phase_alignment,
				isSpecReverse);
		super.multipleProcess(pulseLength, rotationAngle, frequencies, phases,
				scaling, initialphase, type, isSpecReverse);
	}

	/**
	 * 单目标频率偏移分析
	 * 
	 * @param shapeType
	 *            脉冲形状
	 * @param size
	 *            形状点数
	 * @param pulseLength
	 *            形状脉冲宽度
	 * @param rotationAngle
	 *            旋转角度
	 * @param offsetHz
	 *            目标频率偏移
	 * @param offset_phase_alignment
	 *            频谱
	 * @param initialOffsetPhase
	 *            目标频率偏移处理时的初始化相位
	 * @param type
	 *            脉冲类型
	 * @param isSpecReverse
	 *            频谱是否反转
	 */
	public void singleProcess(String shapeType, int size, double pulseLength,
			double rotationAngle, double offsetHz,
			double offset_phase_alignment, double initialOffsetPhase,
			String type, boolean isSpecReverse) {

		epgSnob(shapeType.toLowerCase(), size, pulseLength, rotationAngle);
		super.singleProcess(pulseLength, rotationAngle, offsetHz,
				offset_phase_alignment, initialOffsetPhase, type, isSpecReverse);
	}

	/**
	 * 计算Snob形状的积分因子
	 * 
	 * @param shapeType
	 *            脉冲形状
	 * @param size
	 *            形状的总点数
	 * @param pulseLength
	 *            脉冲的宽度
	 * @param rotationAngle
	 *            旋转角度
	 * @param hardPulseLength_90
	 *            90度硬脉冲宽度
	 */
	public void calcIntegration(String shapeType, int size, double pulseLength,
			double rotationAngle, double hardPulseLength_90) {

		epgSnob(shapeType.toLowerCase(), size, pulseLength, rotationAngle);
		calcGamaB1max(pulseLength * Math.pow(10, -6), rotationAngle,
				pulseLength);
		super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);

	}

	/**
	 * 生成Snob Pulse形状
	 * 
	 * @param shapeType
	 *            脉冲形状
	 * @param size
	 *            形状点数
	 * @param pulseLength
	 *            形状脉冲宽度
	 * @param rotationAngle
	 *            旋转角度
	 */
	private void epgSnob(String shapeType, int size, double pulseLength,
			double rotationAngle) {

		double tp = pulseLength * Math.pow(10, -6);

		// size must be at least 2 because the step divides by size - 1.
		double[] time = CommonAlgorithm.getDoubleArr(0.0, tp, tp / (size - 1));

		double w = 2 * Math.PI / tp;

		double[] an = null;
		double[] bn = null;

		// A name matching no case leaves an and bn null, so the first loop below throws
		// NullPointerException.
		switch (shapeType) {
		
		// In every table an is exactly one longer than bn: an[0] is the constant term and an[i+1]
		// pairs with bn[i].
		case "dsnob":
			an = new double[] { 0.5, -1.0661, 0.4466, 0.1673, -0.0049, -0.0753,0.0001, 0.0144, 0.0041 };
			bn = new double[] { -2.4513, -0.2442, 0.6025, 0.1362, -0.0521, -0.0210,0.0070, 0.0079 };
			break;

		case "isnob2":
			an = new double[] { 0.5, -0.2687, -0.2972, 0.0989, -0.0010, -0.0168,0.0009, -0.0017, -0.0013, -0.0014 };
			bn = new double[] { -1.1461, 0.4016, 0.0736, -0.0307, 0.0079, 0.0062,0.0003, -0.0002, 0.0009 };
			break;

		case "isnob3":
			an = new double[] { 0.5, 0.2801, -0.9995, 0.1928, 0.0967, -0.0480,-0.0148, 0.0088, -0.0002, -0.0030 };
			bn = new double[] { -1.199, 0.4893, 0.2439, -0.0816, -0.0409, 0.0234,0.0036, -0.0042, 0.0001 };
			break;
		case "esnob":
			an = new double[] { 0.75, -0.6176, -0.0373, -0.0005, -0.0182,-0.0058, -0.0036, -0.0051, -0.0031, -0.0017 };
			bn = new double[] { -0.4855, 0.1260, -0.0191, -0.0005, -0.0003,0.0017, -0.0013, 0.0001, -0.0025 };
			break;
		case "rsnob":
			an = new double[] { 0.5, -1.1472, 0.5572, -0.0829, 0.0525 };
			// rsnob has no sine terms, and the zero-filled bn of length 4 keeps the loop running
			// over all four cosine harmonics. Falling through into default is harmless because
			// default only breaks.
			bn = new double[an.length - 1];

		default:
			break;
		}

		double[] b1t0 = new double[time.length];
		for (int i = 0; i < b1t0.length; i++) {
			// The constant term is scaled by w like the harmonic terms, so normalisation removes
			// the common factor.
			b1t0[i] = an[0] * w;
		}

		double[] bfor = new double[time.length];
		for (int i = 0; i < bn.length; i++) {
			for (int j = 0; j < time.length; j++) {
				bfor[j] = (an[i + 1] * Math.cos((i + 1) * w * time[j]) + bn[i]
						* Math.sin((i + 1) * w * time[j]))
						* w;
				b1t0[j] += bfor[j];
			}
		}

		double[] b1t = CommonAlgorithm.getNormalizedResults(b1t0);
		setB1t(b1t);
		// Mean over peak magnitude of the normalised shape. epgSnob only builds the shape; the B1
		// values come from calcGamaB1max in process and calcIntegration.
		double integralFactor = CommonAlgorithm.getSum(b1t)
				/ (CommonAlgorithm.getAbsMaxValue(b1t) * b1t.length);
		setIntegralFactor(integralFactor);

	}
}
