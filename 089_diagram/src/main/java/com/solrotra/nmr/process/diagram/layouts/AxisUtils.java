/*
 * Computes tick marks for an axis of a given pixel length. getDataGap picks a step of 1, 2, 5 or
 * 10 times a power of ten, aiming at ticks about 120 pixels apart. getAxis places the first tick
 * at the smallest step multiple not below min and counts ticks up to max, and getLittleGapNum
 * picks the minor divisions per step. Results come back as Float values keyed min, minPosition,
 * factor, gap, count and count_little.
 */
package com.solrotra.nmr.process.diagram.layouts;

import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class AxisUtils {
	private static final int DEFAULT_TICK_MARK_STEP_HINT = 120;

	/**
	 * 获取坐标轴。
	 * @param lengthInPixels 在此长度上布局坐标轴。
	 * @param min 坐标轴最小值。
	 * @param max	坐标轴最大值。
	 * @return 获取布局后的坐标轴。
	 */
	public static Map<String, Float> getAxis(int lengthInPixels, double min, double max) {
		// Any exception, including the one for a non-positive length, is logged and null is
		// returned, so callers must handle a null map.
		try {
			BigDecimal tickStep = getDataGap(lengthInPixels, min, max);
			int littleGapNum = getLittleGapNum(tickStep);
			// getDataGap widens an empty or reversed range only on its own parameter copies, so
			// the widening to min ± 10 is repeated here.
			if (min >= max) {
				max = min + 10;
				min = min - 10;
			}
			BigDecimal MIN = BigDecimal.valueOf(min);
			BigDecimal firstValue;
			// BigDecimal remainder keeps the sign of min. With step 20, min 13 gives first tick
			// 20, and min -13 gives first tick 0.
			if (MIN.remainder(tickStep).doubleValue() <= 0) {
				firstValue = MIN.subtract(MIN.remainder(tickStep));
			}
			else {
				firstValue = MIN.subtract(MIN.remainder(tickStep)).add(tickStep);
			}
			
			int count = 0;
			float minTickLabPosition = 0;
			for (BigDecimal b = firstValue; (b.doubleValue() <= max); ) {
				if (count == 0) {
					minTickLabPosition = (float) ((b.doubleValue() - min) / (max - min) * lengthInPixels);
				}
				b = b.add(tickStep);
				count++;
			}
			// Example: 500 pixels, range 0 to 100 and step 20 give ticks 0 to 100, count 6, first
			// position 0 and a gap of 100 pixels.
			float gap = (float) (tickStep.doubleValue() / (max - min) * lengthInPixels);
			Map<String, Float> axis = new HashMap<String, Float>();
			axis.put("min", firstValue.floatValue());
			axis.put("minPosition", minTickLabPosition);
			axis.put("factor", tickStep.floatValue());
			axis.put("gap", gap);
			axis.put("count", (float)count);
			axis.put("count_little",(float)littleGapNum);
			return axis;
		} catch (Exception e) {
			NmrDPLog.proLogger().error(e.getMessage());
		}
		return null;
	}
	
	private static BigDecimal pow(double base, int exponent) {
		BigDecimal value;
		if (exponent > 0) {
			value = BigDecimal.valueOf(base).pow(exponent);
		}
		else {
			// With base 10, as every caller passes, dividing one by a power of ten terminates
			// exactly; exponent 0 yields 1.
			value = BigDecimal.ONE.divide(BigDecimal.valueOf(base).pow(-exponent));
		}
		return value;
	}
	
	/**
	 * 获得坐标轴数据之间的差值。
	 * @param lengthInPixels 在此长度上布局坐标轴。
	 * @param min 坐标轴最小值。
	 * @param max	坐标轴最大值。
	 * @return 每个数据之间的差值。
	 */
	private static BigDecimal getDataGap(int lengthInPixels, double min, double max) {
		if (lengthInPixels <= 0) {
			throw new IllegalArgumentException("lengthInPixels must be positive value.");
		}
		if (min >= max) {
			max = min + 10;
			min = min - 10;
		}
		double length = Math.abs(max - min);
		
		// Value span covered by 120 pixels. Example: range 0 to 100 on 500 pixels gives 24,
		// mantissa 2.4 and exponent 1, so the step is 2 * 10 = 20.
		double gridStepHint = length / lengthInPixels * DEFAULT_TICK_MARK_STEP_HINT;
		
		double mantissa = gridStepHint;
		int exponent = 0;
		
		if (mantissa < 1) {	// mantissa is < 1, multiply until >= 1
			while (mantissa < 1) {
				mantissa *= 10;
				exponent -= 1;
			}
		} else {
			// mantissa is >= 1, divide until < 10
			while (mantissa >= 10) {
				mantissa /= 10;
				exponent += 1;
			}
		}

		BigDecimal gridStep;
		// A mantissa above 7.5 rounds up to the next power of ten.
		if (mantissa > 7.5) {
			gridStep = BigDecimal.TEN.multiply(pow(10, exponent));
		} else if (mantissa > 3.5) {
			gridStep = BigDecimal.valueOf(5).multiply(pow(10, exponent));
		} else if (mantissa > 1.5) {
			gridStep = BigDecimal.valueOf(2).multiply(pow(10, exponent));
		} else {
			gridStep = pow(10, exponent);
		}
		return gridStep;
	}
	
	private static int getLittleGapNum(BigDecimal bigGap){
		double dataGap = bigGap.doubleValue();
		if(dataGap < 1){
			while(dataGap < 1){
				dataGap = dataGap*10;
			}
		}else{
			while(dataGap >= 10){
				dataGap = dataGap/10;
			}
		}
		int gapNum=1;
		// Uses a tolerance because repeated double scaling by 10 may miss 2.0 exactly. A step of
		// 20 gives 4 minor gaps; steps with a leading 1 or 5 give 5.
		if(Math.abs(dataGap-2.0) < 0.000001){
			gapNum = 4;
		}
		else{
			gapNum = 5;
		}
		return gapNum;
	}
	
}
