/*
 * Numbers each kind of automatic test in bands: 0 to 30 for RF, field, gradient, suppression and
 * drift tests, 100 to 110 for system performance tests, 200 and 201 for two-dimensional tests, and
 * 250 to 259 for cross-nucleus tests. A single int identifies the test type, so values must stay
 * unique across all bands. A new type can take an unused value inside its band without renumbering
 * the others.
 */
package com.solrotra.nmr.consolecomm.constants;

public interface IAutoTestConstants {
	// 自动测试试验类型
	// RF常规测试
	public static final int AUTOTEST_TESTTYPE_INITIALAZATION = 0;
	/**
	 * Codes 1 to 10 form observe/decouple pairs for H1, C13, F19, P31 and N15 in that order. An
	 * odd code is OBS and the next even code is DEC for the same nucleus; for example, 7 is P31
	 * observe and 8 is P31 decouple.
	 */
	public static final int AUTOTEST_TESTTYPE_PW90_H1_OBS = 1;
	public static final int AUTOTEST_TESTTYPE_PW90_H1_DEC = 2;
	public static final int AUTOTEST_TESTTYPE_PW90_C13_OBS = 3;
	public static final int AUTOTEST_TESTTYPE_PW90_C13_DEC = 4;
	public static final int AUTOTEST_TESTTYPE_PW90_F19_OBS = 5;
	public static final int AUTOTEST_TESTTYPE_PW90_F19_DEC = 6;
	public static final int AUTOTEST_TESTTYPE_PW90_P31_OBS = 7;
	public static final int AUTOTEST_TESTTYPE_PW90_P31_DEC = 8;
	public static final int AUTOTEST_TESTTYPE_PW90_N15_OBS = 9;
	public static final int AUTOTEST_TESTTYPE_PW90_N15_DEC = 10;
	// B0测试
	// 分辨率测试
	public static final int AUTOTEST_TESTTYPE_RESOLUTION_H1_DEC = 11;
	// 线型测试
	public static final int AUTOTEST_TESTTYPE_LINESHAPE_H1_NONSPIN = 12;
	/**
	 * Line-shape codes alternate by spinning: an even code is NONSPIN and the next odd code is
	 * SPIN for the same nucleus.
	 */
	public static final int AUTOTEST_TESTTYPE_LINESHAPE_H1_SPIN = 13;
	public static final int AUTOTEST_TESTTYPE_LINESHAPE_C13_NONSPIN = 14;
	public static final int AUTOTEST_TESTTYPE_LINESHAPE_C13_SPIN = 15;
	// 灵敏度测试
	public static final int AUTOTEST_TESTTYPE_SENSITIVITY_H1_NONSPIN = 16;
	/**
	 * Sensitivity codes 16 to 25 follow the same even NONSPIN, odd SPIN pattern, with the nuclei
	 * in the order H1, C13, F19, P31, N15.
	 */
	public static final int AUTOTEST_TESTTYPE_SENSITIVITY_H1_SPIN = 17;
	public static final int AUTOTEST_TESTTYPE_SENSITIVITY_C13_NONSPIN = 18;
	public static final int AUTOTEST_TESTTYPE_SENSITIVITY_C13_SPIN = 19;
	public static final int AUTOTEST_TESTTYPE_SENSITIVITY_F19_NONSPIN = 20;
	public static final int AUTOTEST_TESTTYPE_SENSITIVITY_F19_SPIN = 21;
	public static final int AUTOTEST_TESTTYPE_SENSITIVITY_P31_NONSPIN = 22;
	public static final int AUTOTEST_TESTTYPE_SENSITIVITY_P31_SPIN = 23;
	public static final int AUTOTEST_TESTTYPE_SENSITIVITY_N15_NONSPIN = 24;
	public static final int AUTOTEST_TESTTYPE_SENSITIVITY_N15_SPIN = 25;
	// RF与磁场均匀性测试
	public static final int AUTOTEST_TESTTYPE_RF_HOMOGENEITY = 26;
	// 梯度测试
	// 梯度强度测试
	public static final int AUTOTEST_TESTTYPE_GRAD_STRENGTH = 27;
	// 梯度回复测试
	public static final int AUTOTEST_TESTTYPE_GRAD_RECOVERTIME = 28;
	// 溶剂抑制测试
	public static final int AUTOTEST_TESTTYPE_SOLVENT_SUPPRESSION = 29;
	// 磁体漂移测试
	public static final int AUTOTEST_TESTTYPE_MAGNET_DRIFT = 30;
	// 系统性能测试
	public static final int AUTOTEST_TESTTYPE_ROTATION_STABLE = 100;
	/**
	 * System performance tests begin at 100, so 31 to 99 are unused.
	 */
	public static final int AUTOTEST_TESTTYPE_TEMPERATURE_STABLE = 101;
	public static final int AUTOTEST_TESTTYPE_HIGHT_TEMPERATURE_CALITRATION = 102;
	public static final int AUTOTEST_TESTTYPE_LOW_TEMPERATURE_CALITRATION = 103;
	public static final int AUTOTEST_TESTTYPE_RF_AMPLIFIER_LINEARITY = 104;
	public static final int AUTOTEST_TESTTYPE_PULSE_90_STABLE = 105;
	public static final int AUTOTEST_TESTTYPE_PULSE_30_STABLE = 106;
	public static final int AUTOTEST_TESTTYPE_PULSE_1us_STABLE = 107;
	public static final int AUTOTEST_TESTTYPE_PHASE_STABLE = 108;
	public static final int AUTOTEST_TESTTYPE_FIDADD_LINEARITY = 109;
	public static final int AUTOTEST_TESTTYPE_PULSE_SHORTEST = 110;
	// 二维测试
	public static final int AUTOTEST_TESTTYPE_APPLICATIN_2D_COSY = 200;
	/**
	 * The two-dimensional tests occupy only 200 and 201.
	 */
	public static final int AUTOTEST_TESTTYPE_APPLICATIN_2D_HSQC = 201;
	// 核间测试
	public static final int AUTOTEST_TESTTYPE_APPLICATIN_C13OBS_H1DEC = 250;
	/**
	 * Cross-nucleus codes come in mirrored pairs: each even code observes one nucleus while
	 * decoupling another, and the next odd code swaps the roles. For example, 252 observes F19
	 * with H1 decoupled, and 253 observes H1 with F19 decoupled.
	 */
	public static final int AUTOTEST_TESTTYPE_APPLICATIN_H1OBS_C13DEC = 251;
	public static final int AUTOTEST_TESTTYPE_APPLICATIN_F19OBS_H1DEC = 252;
	public static final int AUTOTEST_TESTTYPE_APPLICATIN_H1OBS_F19DEC = 253;
	public static final int AUTOTEST_TESTTYPE_APPLICATIN_F19OBS_C13DEC = 254;
	public static final int AUTOTEST_TESTTYPE_APPLICATIN_C13OBS_F19DEC = 255;
	public static final int AUTOTEST_TESTTYPE_APPLICATIN_P31OBS_H1DEC = 256;
	public static final int AUTOTEST_TESTTYPE_APPLICATIN_H1OBS_P31DEC = 257;
	public static final int AUTOTEST_TESTTYPE_APPLICATIN_N15OBS_H1DEC = 258;
	public static final int AUTOTEST_TESTTYPE_APPLICATIN_H1OBS_N15DEC = 259;
}
