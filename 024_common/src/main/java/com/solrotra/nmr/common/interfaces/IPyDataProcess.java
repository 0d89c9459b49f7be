package com.solrotra.nmr.common.interfaces;

import java.util.List;
import java.util.Map;

/**
 * 在python中提供的数据处理接口
 */
public interface IPyDataProcess {
	
	/**
	 * Results come back as string keys and values, so numbers must be parsed by the caller.
	 */
	Map<String, String> optfrqosw(); //frontpys 调用

	List<Double> calPw90AndPower(); //frontpys 调用
	
	/**
	 * The offsets are floats, while the results are Doubles.
	 */
	List<Double> calPw90AndPower(float autoPwOffset2, float autoFreqOffset);

	/**
	 * Decoupling has only this offset form, with no no-argument overload like calPw90AndPower.
	 */
	Double calDecoupling90Power(float autoPwOffset2, float autoFreqOffset); //frontpys 调用

	List<Double> calB1Homogeneity(); //frontpys 调用

	Double calPowerLinearity(); //frontpys 调用

	Double calAccumulatingLinearity(); //frontpys 调用

	Double calMinPulseWidthTime(); //frontpys 调用

	List<Double> calPulseStability(); //frontpys 调用

	Double calPhaseStability(); //frontpys 调用
	
	List<Double> waterSuppression();//frontpys 调用
	
	Double highTemperatureCalibration();//frontpys 调用
	
	Double gradientStrengthRecoveryTime();//frontpys 调用
	
	Double lowTemperatureCalibration();//frontpys 调用
	
	Double gradientStrengthCalibration();//frontpys 调用
}
