/*
 * An automation contract covering parameter optimisation, temperature control, calibration and
 * quality measurements, user import and a loading-sample switch. The measurements return a boxed
 * Double or a List<Double> and take no arguments. Only optfrqoandsw declares ErrorException.
 */
package com.solrotra.nmr.common.interfaces;

import com.solrotra.nmr.common.exception.jy.ErrorException;

import java.util.List;

/**
 * 自动化，对应jy文件中的方法
 */
public interface IAutomationCommand {

	boolean optfrqoandsw(String expPath, String expName) throws ErrorException;//自动调常规参数

	boolean ctrltemp(double temperature);// 温度自动化
	
	Double calAccumulatingLinearity();// 积分曲线线性度
	
	List<Double> calB1Homogeneity();// B1均匀度
	
	Double calPowerLinearity();// 功率线性度
	
	/**
	 * The five per-nucleus calibrations share one shape, so adding a nucleus means adding another
	 * method of that form.
	 */
	List<Double> calH1Pw90AndPower();// 自动校准H1的90脉宽和发射功率
	
	List<Double> calF19Pw90AndPower();// 自动校准F19的90脉宽和发射功率
	
	List<Double> calP31Pw90AndPower();// 自动校准P31的90脉宽和发射功率
	
	List<Double> calC13Pw90AndPower();// 自动校准C13的90脉宽和发射功率
	
	List<Double> calN15Pw90AndPower();// 自动校准N15的90脉宽和发射功率
	
	List<Double> calPulseStability();// 脉宽稳定性
	
	Double calPhaseStability();// 相位稳定性
	
	Double calMinPulseWidthTime();// 最小脉冲灵敏度
	
	Double gradientStrengthCalibration();// 梯度点幅校准
	
	Double gradientStrengthRecoveryTime();// 梯度回波恢复时间
	
	Double highTemperatureCalibration();// 高温校准
	
	Double lowTemperatureCalibration();// 低温校准
	
	List<Double> waterSuppression();// 水峰压制
	
	/**
	 * The decoupling methods return a single Double, unlike the per-nucleus lists above.
	 */
	Double calH1Decoupling90Power();// H1解耦90脉宽和解耦功率
	
	Double calC13Decoupling90Power();// C13解耦90脉宽和解耦功率
	
	Double calN15Decoupling90Power();// N15解耦90脉宽和解耦功率

	void importOtherVersionAutomaitonUser(String filePath);// 导入其它版本自动化用户
	
	/**
	 * This interface has a setter for this mode but no matching getter.
	 */
	void setLoadingSampleMode(boolean loadingSampleMode);// 设置是否加载样品模式
	
}
