/*
 * Converts between three kinds of x position on a diagram: pixel positions on the figure,
 * fractional data indices, and axis values in display units (ppm, Hz, KHz or MHz for spectra; Sec,
 * mSec or uSec for FIDs). Pixel and index conversions scale by the layout width over the visible
 * index range getStartX to getEndX. Pixel and value conversions scale by the span of getxMaxMin
 * over getSize().width. Index and value conversions use getRefFrq and getStride, and spectral unit
 * changes go through ppm. Some methods log and return 0 or Float.MAX_VALUE for a null model, while
 * others use dd without a check.
 */
package com.solrotra.nmr.process.diagram.model.helper;

import com.solrotra.nmr.process.common.editor.models.helper.FidXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.others.UnitConverter;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * 
 * <p>
 * Title: DiagDataUtils
 * </p>
 * <p>
 * Description: 谱数据工具类
 * </p>
 */
public class DiagDataUtils {

	/**
	 * 根据Figure上的位置返回相应的坐标值，此坐标值为显示单位
	 * @param dd 谱数据数据模型
	 * @param location 当前位置信息
	 * @param bounds  图形绘制区域
	 * @return 
	 */
	public static float getXValueByLocation(DiagData dd, Point location,
			Rectangle bounds) {
		if (dd == null) {
			NmrDPLog.proLogger().warn("DiagData is null.");
			return 0;
		}
		if (dd.getxMaxMin() == null) {
			NmrDPLog.proLogger().warn("getxMaxMin is null.");
			return 0;
		}
		float stride = 0;
		float offsetX = 0;
		// Axis units per pixel. For example, xMaxMin {10, 0} over a width of 500 gives 0.02 per
		// pixel.
		float xScale = (dd.getxMaxMin()[0] - dd.getxMaxMin()[1])
				/ dd.getSize().width;
		// The offset is measured from the left edge of bounds, so location and bounds must be in
		// the same coordinate space.
		offsetX = (location.x - bounds.x);

		if (!SpecXUnit.isIndex(dd.getxUnit())) {
			// 频域X轴坐标是从大到小，所以减参数值
			stride = dd.getxMaxMin()[0] - offsetX * xScale;
		} else {
			// An index axis rises from the second element. With the example above, offsetX 100
			// gives 0 + 100 * 0.02 = 2, while the frequency branch gives 10 - 2 = 8.
			stride = dd.getxMaxMin()[1] + offsetX * xScale;
		}

		return stride;
	}

	/**
	 * 根据像素长度，获取对应的索引长度
	 * @param dd 谱数据数据模型
	 * @param pixelLength 需要转换的像素长度
	 * @return 返回索引长度
	 */
	public static float convertPixelLengthToIndexLength(DiagData dd,
			int pixelLength) {
		if (dd == null) {
			NmrDPLog.proLogger().warn("DiagData is null.");
			return 0;
		}
		// Pixels per index over the visible range. The numerator is a float, so an empty range
		// gives Infinity or NaN instead of an exception.
		float xScale = dd.getLayout().width * 1.0f
				/ (dd.getEndX() - dd.getStartX());
		// For example, a width of 800 over indices 0 to 400 gives 2 pixels per index, so 10 pixels
		// is 5 indices.
		return pixelLength / xScale;
	}

	/**
	 * 根据索引长度，获取对应像素点图形的长度
	 * @param dd 谱数据数据模型
	 * @param indexLength 需要转换的索引长度
	 * @return 返回像素值
	 */
	public static int convertIndexLengthToPixelLength(DiagData dd,
			float indexLength) {
		if (dd == null) {
			NmrDPLog.proLogger().warn("DiagData is null.");
			return 0;
		}
		float xScale = dd.getLayout().width * 1.0f
				/ (dd.getEndX() - dd.getStartX());
		// This is the reverse of convertPixelLengthToIndexLength, rounded to the nearest whole
		// pixel.
		return Math.round(indexLength * xScale);
	}

	/**
	 * 根据当前的位置参数，返回相应的数据索引
	 * @param dd 谱数据数据模型
	 * @param location 当前位置信息
	 * @return 相应的数据索引
	 */
	public static float getIndexByLocation(DiagData dd, Point location) {
		// location.x is used as it is, with no bounds offset, so it must already be relative to
		// the plot's left edge. For example, width 800 over start 100 and end 500 gives 2 px per
		// index, so x = 50 maps to 25 + 100 = 125.
		float xScale = dd.getLayout().width * 1.0f
				/ (dd.getEndX() - dd.getStartX());
		float index = location.x / xScale  + dd.getStartX();
		if(index < 0) {
			index = 0;
		}
		// 允许显示最后几个点数据
		if(index > dd.getDataSize() -  0.1) {
			index = dd.getDataSize() - 0.1f;
		}
		return index;
	}

	/**
	 * 返回索引的像素位置值
	 * @param dd 谱数据数据模型
	 * @param index 索引位置
	 * @return 返回对应的像素值
	 */
	public static float getXPixelByIndex(DiagData dd, float index) {
		// This is the reverse of getIndexByLocation, but the result is not clamped, so indices
		// outside the visible range give pixels outside the layout.
		return dd.getLayout().width * 1.0f / (dd.getEndX() - dd.getStartX())
				* (index - dd.getStartX());
	}

	/**
	 * This is the reverse of getXValueByLocation, rounded and shifted by bounds.x. For example,
	 * with xMaxMin {10, 0} and width 500, a frequency value of 8 gives (10 - 8) / 0.02 = 100 +
	 * bounds.x.
	 */
	public static int getXPixelByXValue(DiagData dd, Rectangle bounds,
			float xValue) {
		if (dd == null) {
			NmrDPLog.proLogger().warn("DiagData is null.");
			return 0;
		}
		if (dd.getxMaxMin() == null) {
			NmrDPLog.proLogger().warn("getxMaxMin is null.");
			return 0;
		}
		float xScale = (dd.getxMaxMin()[0] - dd.getxMaxMin()[1])
				/ dd.getSize().width;
		int xPositon = 0;

		if (!SpecXUnit.isIndex(dd.getxUnit())) {
			// 频域X轴坐标是从大到小，所以减参数值
			xPositon = Math.round((dd.getxMaxMin()[0] - xValue) / xScale)
					+ bounds.x;
		} else {
			xPositon = Math.round((xValue - dd.getxMaxMin()[1]) / xScale)
					+ bounds.x;
		}
		return xPositon;
	}

	/**
	 * 返回索引对应的坐标值
	 * @param index 索引值
	 * @param dd 谱数据模型对象
	 * @return 相应的value
	 */
	public static float getXValueByIndex(float index, DiagData dd) {

		if (dd == null) {
			NmrDPLog.proLogger().warn("DiagData is null.");
			// A null model returns Float.MAX_VALUE here, not 0, so 0 stays a real coordinate.
			return Float.MAX_VALUE;
		}

		// Spectra fall from the reference by one stride per index; FIDs rise from zero. For
		// example, refFrq 12, stride 0.01 and index 200 give 10.
		if (dd.isSpec()) {
			return dd.getRefFrq() - index * dd.getStride();
		} else {
			return index * dd.getStride();
		}

	}

	/**
	 * 根据坐标轴的xvalue的位置返回相应的索引index
	 * @param dd 数据模型
	 * @param xvalue 坐标值
	 * @return 返回指定坐标轴索引的值， 索引值为float
	 */
	public static float getIndexByXValue(DiagData dd, float xvalue) {
		if (dd == null) {
			NmrDPLog.proLogger().warn("DiagData is null.");
			return 0f;
		}
		if (dd.getxMaxMin() == null) {
			NmrDPLog.proLogger().warn("getxMaxMin is null.");
			return 0f;
		}
		// xvalue is taken as ppm for spectra and seconds for FIDs, whatever dd.getxUnit() is. The
		// result is not clamped to the data range.
		if (dd.isSpec()) {
			float[] xaxis = UnitConverter.getXAxisMaxMinSpec(SpecXUnit.ppm
					.toString(), dd.getStride(), dd.getFrqb(), dd.getRefFrq(),
					new float[] { 0, dd.getDataSize() - 0.1f });
			return (xaxis[0] - xvalue) / dd.getStride();
		} else {
			float[] xaxis = UnitConverter.getXAxisMaxMinFid(
					FidXUnit.Sec.toString(), dd.getStride(), new float[] { 0,
							dd.getDataSize() - 0.1f });
			return (xvalue - xaxis[1]) / dd.getStride();
		}
	}

	/**
	 * 根据当前的值，和对应的单位， 返回索引值
	 * @param dd 谱数据对象
	 * @param xvalue 坐标值
	 * @param unit 坐标单位
	 * @return 索引值
	 */
	public static float getIndexByXValue(DiagData dd, float xvalue, String unit) {
		// 如果是Index 单位， 直接返回
		if (SpecXUnit.isIndex(unit)) {
			// No null check on dd is made anywhere in this overload, so a null model fails on the
			// branches below.
			return xvalue;
		}
		if (dd.isSpec()) {
			float[] xaxis = UnitConverter.getXAxisMaxMinSpec(unit, dd
					.getStride(), dd.getFrqb(), dd.getRefFrq(), new float[] { 0,
					dd.getDataSize() - 0.1f });
			// The stride in the requested unit is the axis span over size - 0.1 indices. For
			// example, xaxis {10, 0} with 1000 gives 0.01, so xvalue 4 maps to (10 - 4) / 0.01 =
			// 600.
			float stride = (xaxis[0] - xaxis[1]) / (dd.getDataSize() - 0.1f);
			return (xaxis[0] - xvalue) / stride;
		} else {
			float[] xaxis = UnitConverter.getXAxisMaxMinFid(unit, dd
					.getStride(), new float[] { 0, dd.getDataSize() - 0.1f });
			float stride = (xaxis[0] - xaxis[1]) / (dd.getDataSize() - 0.1f);
			return (xvalue - xaxis[1]) / stride;
		}
	}

	/**
	 * 根据当前的索引值，以及相应的单位返回坐标值
	 * @param dd 谱数据对象
	 * @param index 索引值
	 * @param toUnit 指定单位
	 * @return 指定单位的坐标值
	 */
	public static float getXValueByIndex(DiagData dd, float index, String toUnit) {
		if (dd.isSpec()) {
			float refFreq = dd.getRefFrq();
			// The value is first worked out in ppm and then scaled. For example, ppm 2 with frqb
			// 400 gives 800 in Hz and 0.8 in KHz. Units the switch does not match return
			// Float.MAX_VALUE.
			float xValue = refFreq - index * dd.getStride();
			switch (SpecXUnit.getUnit(toUnit)) {
			case ppm:
				return xValue;
			case Hz:
				return xValue * dd.getFrqb();
			case KHz:
				return (float) (xValue * dd.getFrqb() / 1e3);
			case MHz:
				return (float) (xValue * dd.getFrqb() / 1e6);
			case index:
				return index;
			default:
				return Float.MAX_VALUE;
			}
		} else {
			// The FID time in seconds is stride times index, then scaled up for mSec or uSec.
			float xValue = dd.getStride() * index;
			switch (FidXUnit.getUnit(toUnit)) {
			case Sec:
				return xValue;
			case mSec:
				return (float) (xValue * 1e3);
			case uSec:
				return (float) (xValue * 1e6);
			case index:
				return index;
			default:
				return Float.MAX_VALUE;
			}
		}
	}

	
	/**
	 * Converts from the model's current x unit to ppm.
	 */
	public static float getPpmByUnit(DiagData dd, float xvalue) {
		return getPpmByUnit(dd, xvalue, dd.getxUnit());
	}

	/**
	 * This is the reverse of getXValueByPpm. Non-spectral data, or a unit the switch does not
	 * match, falls through to Float.MAX_VALUE.
	 */
	private static float getPpmByUnit(DiagData dd, float xvalue, String fromUnit) {

		if (dd.isSpec()) {
			switch (SpecXUnit.getUnit(fromUnit)) {
			case ppm:
				return xvalue;
			case Hz:
				return xvalue / dd.getFrqb();
			case KHz:
				return (float) (xvalue * 1e3 / dd.getFrqb());
			case MHz:
				return (float) (xvalue * 1e6 / dd.getFrqb());
			case index:
				return dd.getRefFrq() - xvalue * dd.getStride();
			}
		}
		return Float.MAX_VALUE;
	}

	/**
	 * 转换为指定的单位值
	 * @param dd 数据模型
	 * @param xvalue 当前值
	 * @param fromUnit 值对应的单位
	 * @param toUnit 需要转换的目标单位
	 * @return
	 */
	public static float getXValue(DiagData dd, float xvalue, String fromUnit,
			String toUnit) {

		if (dd.isSpec()) {
			// Equal units short-circuit, so FIDs still return MAX_VALUE only when the units
			// differ.
			if (fromUnit.equals(toUnit))
				return xvalue;

			float ppm = getPpmByUnit(dd, xvalue, fromUnit);
			return getXValueByPpm(dd, ppm, toUnit);
		}
		return Float.MAX_VALUE;
	}

	private static float getXValueByPpm(DiagData dd, float ppm, String toUnit) {
		if (dd.isSpec()) {
			switch (SpecXUnit.getUnit(toUnit)) {
			case ppm:
				return ppm;
			case Hz:
				return ppm * dd.getFrqb();
			case KHz:
				return (float) (ppm * dd.getFrqb() / 1e3);
			case MHz:
				return (float) (ppm * dd.getFrqb() / 1e6);
			case index:
				// Index is reached by treating ppm as the source unit in the stride-based
				// getIndexByXValue overload.
				return getIndexByXValue(dd, ppm, SpecXUnit.ppm.toString());
			}
		}
		return Float.MAX_VALUE;
	}

	/**
	 * 转换为ppm值
	 * @param dd 数据模型
	 * @param df 图形信息
	 * @param pixel 像素值
	 * @return
	 */
	public static float getPpmByPixel(DiagData dd, DiagFigure df, int pixel) {
		// The figure turns the pixel into an index, which is then read out in ppm.
		float index = df.getIndexByX(pixel);
		return getXValueByIndex(dd, index, SpecXUnit.ppm.toString());
	}

	/**
	 * 转换为像素值
	 * @param dd 数据模型
	 * @param df 图形信息
	 * @param ppm ppm值
	 * @return
	 */
	public static int getPixelByPpm(DiagData dd, DiagFigure df, float ppm) {
		// The int cast truncates the fractional index toward zero before the figure maps it back
		// to a pixel.
		int index = (int) getIndexByXValue(dd, ppm);
		return df.getXPixelByIndex(index);
	}

}
