/*
 * Converts between canvas pixels, spectrum point indices and axis values for a printed 1D diagram
 * described by a PrintDiagData. Pixel/index conversions stretch the visible index window
 * getStartX()..getEndX() across getLayout().width. Pixel/value conversions spread the axis range
 * getxMaxMin() over getSize().width. Spectrum values derive from ppm (refFrq - index * stride) and
 * FID values from seconds (index * stride). Spectrum unit changes are routed through ppm:
 * getXValue calls getPpmByUnit and then getXValueByPpm. Unrecognized units give Float.MAX_VALUE,
 * and several methods log and return 0 when the data is missing.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.process.common.editor.models.helper.FidXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.others.UnitConverter;
import com.solrotra.nmr.process.prints.models.PrintDiagData;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class PrintDiagDataUtils {
	
	/**
	 * 
	 * 获取位置处对应的值
	 * @param location
	 * @param bounds
	 * @return
	 */
	public static float getXValueByLocation(PrintDiagData dd,
			Point location, Rectangle bounds) {
		float factor;
		if (dd == null) {
			NmrDPLog.proLogger().warn("DiagData is null.");
			return 0;
		} else if (dd.getxMaxMin() == null) {
			NmrDPLog.proLogger().warn("getxMaxMin is null.");
			return 0;
		} else {
			// Axis units per pixel; for example xMaxMin {10, 0} over a width of 500 gives 0.02.
			factor = (dd.getxMaxMin()[0] - dd.getxMaxMin()[1])
					/ dd.getSize().width;
		}		
		// Offset from the left edge of bounds, so the caller passes an absolute location and the
		// bounds it sits in.
		int distance=location.x-bounds.x;		
		if (!SpecXUnit.isIndex(dd.getxUnit())) {
			// Non-index axes run from xMaxMin[0] at the left edge downward; with the numbers
			// above, a 100-pixel offset gives 10 - 100 * 0.02 = 8.
			return dd.getxMaxMin()[0] - distance * factor;
		} else {
			// Index axes run the other way, rising from xMaxMin[1] at the left edge.
			return dd.getxMaxMin()[1] + distance * factor;
		}
	}
	
	/**
	 * 
	 * 像素长度换算成索引长度
	 * @param pixelLength
	 * @return
	 */
	public static float convertPixelLengthToIndexLength(PrintDiagData dd,int pixelLength) {
		float indexLength;
		if(dd==null){
			NmrDPLog.proLogger().warn("DiagData is null.");
			return 0;
		}		
		// Pixels per index point; a layout width of 800 over the window 0..400 gives 2, so 10
		// pixels span 5 indices.
		float xScale = dd.getLayout().width * 1.0f / (dd.getEndX() - dd.getStartX());		
		indexLength=pixelLength/xScale;
			
		return indexLength;
	}
	
	/**
	 * 
	 * 索引长度换算成像素长度
	 * @param indexLength
	 * @return
	 */
	public static int convertIndexLengthToPixelLength(PrintDiagData dd,float indexLength) {
		int pixelLength;
		if(dd==null){
			NmrDPLog.proLogger().warn("DiagData is null.");
			return 0;
		}
		
		float xScale = dd.getLayout().width * 1.0f / (dd.getEndX() - dd.getStartX());
		
		// Inverse of convertPixelLengthToIndexLength, rounded to whole pixels; 5 indices at 2
		// pixels per index give 10.
		pixelLength=Math.round(indexLength*xScale);
			
		return pixelLength;
	}
	
	/**
	 * 功能：根据画布上的x像素位置得到spectrum点的索引位置（返回单位为 index）
	 * 
	 **/
	public static float getIndexByLocation(PrintDiagData dd,Point location) {
		float xScale = dd.getLayout().width * 1.0f / (dd.getEndX() - dd.getStartX());
		
		// location.x is measured from the layout origin with no bounds offset, then shifted by the
		// first visible index.
		float index = location.x / xScale + dd.getStartX();
		
		// Clamped to the valid point range 0..getDataSize() - 1, so a location outside the data
		// still yields a usable index.
		if (index < 0) {
			index = 0;
		}
		
		if (index > (dd.getDataSize() - 1)) {
			index = dd.getDataSize() - 1;
		}
		
		return index;
	}
	
	/**
	 * 根据索引得到画布中的像素点
	 * 
	 * @param index
	 *            该参数是spectrum index的值。
	 * @return pixel
	 */
	public static float getXPixelByIndex(PrintDiagData dd,float index) {

		// Inverse of getIndexByLocation without clamping, so indices outside the window give
		// pixels outside the layout.
		return dd.getLayout().width * 1.0f
				/ (dd.getEndX() - dd.getStartX()) 
				* (index - dd.getStartX());
	}
	
	/**
	 * 
	 * 根据x轴数据换算成位置
	 * @param bounds
	 * @param xValue
	 * @return
	 */
	public static int getXPixelByXValue(PrintDiagData dd,
			Rectangle bounds,float xValue) {
		float factor;
		int result;
		if (dd == null) {
			NmrDPLog.proLogger().warn("DiagData is null.");
			return 0;
		} else if (dd.getxMaxMin() == null) {
			NmrDPLog.proLogger().warn("getxMaxMin is null.");
			return 0;
		} else {
			factor = (dd.getxMaxMin()[0] - dd.getxMaxMin()[1])
					/ dd.getSize().width;
		}		
		
		if (!SpecXUnit.isIndex(dd.getxUnit())) {
			// Inverse of getXValueByLocation: value 8 with max 10 and factor 0.02 gives 100, then
			// bounds.x is added back.
			result=Math.round((dd.getxMaxMin()[0] - xValue) / factor)+bounds.x;
		} else {
			result=Math.round((xValue - dd.getxMaxMin()[1]) / factor)+bounds.x;
		}
		
		return result;
	}
	

	/**
	 * 根据索引计算ppm值或者hz值等(根据水平方向的坐标系来)
	 * @param index
	 *            spectrum的点数
	 * @return float
	 **/
	public static float getXValueByIndex(float index,PrintDiagData dd) {
		
		if (dd == null) {
			NmrDPLog.proLogger().warn("DiagData is null.");
			// Unlike the other null checks here, this returns Float.MAX_VALUE rather than 0.
			return Float.MAX_VALUE;
		}
		
		if (dd.isSpec()) {
			//ppm
			return dd.getRefFrq() - index * dd.getStride();
		} else {
			return index * dd.getStride();
		}
	}
	
	/**
	 * 
	 * 
	 * 根据x值获取所在的index
	 * @param xvalue
	 * @return float
	 */
	public static float getIndexByXValue(PrintDiagData dd,float xvalue) {
		
		float result = 0;
		
		if (dd == null) {
			NmrDPLog.proLogger().warn("DiagData is null.");			
			return result;
		}
		
		if (dd.getxMaxMin() == null) {
			NmrDPLog.proLogger().warn("getxMaxMin is null.");
			return result;
		}

		float[] maxMin = null;
		
		// The ppm range covers indices 0..getDataSize() - 1, and the result counts stride steps
		// down from maxMin[0].
		if (dd.isSpec()) {
			maxMin = UnitConverter.getXAxisMaxMinSpec(
					SpecXUnit.ppm.toString(), dd.getStride(), dd.getFrqb(), dd.getRefFrq(),
					new float[] { 0, dd.getDataSize() - 1 });
			result = (maxMin[0] - xvalue) / dd.getStride();
		} else {
			// For FIDs the index counts stride steps up from maxMin[1] instead.
			maxMin = UnitConverter.getXAxisMaxMinFid(
					FidXUnit.Sec.toString(), dd.getStride(),
					new float[] { 0, dd.getDataSize() - 1 });
			result = (xvalue - maxMin[1]) / dd.getStride();
		}
			
		return result;
	}
	
	/**
	 * 
	 * 根据指定单位下的x值获取所在的index
	 * @param xvalue
	 * @param unit
	 * @return float
	 */
	public static float getIndexByXValue(PrintDiagData dd,float xvalue, String unit) {
		
		// Index units need no conversion.
		if (SpecXUnit.isIndex(unit)) {
			return xvalue;
		}

		float[] maxMin;
		float stride;
		
		if (dd.isSpec()) {
			maxMin = UnitConverter.getXAxisMaxMinSpec(
					unit, dd.getStride(), dd.getFrqb(), dd.getRefFrq(),
					new float[] { 0, dd.getDataSize() - 1 });
			// Per-point step in the given unit, computed as the axis span divided by
			// getDataSize() - 1.
			stride = (maxMin[0] - maxMin[1]) / (dd.getDataSize() - 1);
			// The unit's own per-point step replaces dd.getStride(), so Hz or kHz values map onto
			// the same index grid as ppm.
			return (maxMin[0] - xvalue) / stride;
		} else {
			maxMin = UnitConverter.getXAxisMaxMinFid(
					unit, dd.getStride(),
					new float[] { 0, dd.getDataSize() - 1 });
			stride = (maxMin[0] - maxMin[1]) / (dd.getDataSize() - 1);
			return (xvalue - maxMin[1]) / stride;
		}
	}
	
	/**
	 * 
	 * 功能:根据点数和单位计算x的值
	 * 
	 * @param index
	 * @return float
	 */
	public static float getXValueByIndex(PrintDiagData dd,float index, String unit) {
		float result;

		if (dd.isSpec()) {
			float ppm = dd.getRefFrq() - index * dd.getStride();
			// Hz is ppm times frqb, and kHz and MHz divide that by 1000 and 1000000; ppm 2 at frqb
			// 400 gives 800 Hz, or 0.8 kHz.
			switch (SpecXUnit.getUnit(unit)) {
			case ppm:
				result = ppm;
				break;
			case Hz:
				result = ppm * dd.getFrqb();
				break;
			case KHz:
				result = (float) (ppm * dd.getFrqb() / 1000.0);
				break;
			case MHz:
				result = (float) (ppm * dd.getFrqb() / 1000000.0);
				break;
			case index:
				result = index;
				break;
			default:
				result = Float.MAX_VALUE;
				break;
			}
		} else {
			// FID times scale from seconds to milliseconds or microseconds.
			float second = index * dd.getStride();
			switch (FidXUnit.getUnit(unit)) {
			case Sec:
				result = second;
				break;
			case mSec:
				result = (float) (second * 1000.0);
				break;
			case uSec:
				result = (float) (second * 1000000.0);
				break;
			case index:
				result = index;
				break;
			default:
				result = Float.MAX_VALUE;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 通过当前单位下的坐标值，得到当前值对应ppm单位下的坐标值
	 * 
	 * @param xvalue
	 * @return float
	 */
	public static float getPpmByUnit(PrintDiagData dd,float xvalue) {		
		// Converts from the diagram's current x unit.
		return getPpmByUnit(dd,xvalue, dd.getxUnit());
	}
	
	/**
	 * 通过当前单位下的坐标值，得到当前值对应ppm单位下的坐标值
	 * 
	 * @param xvalue
	 * @return float
	 */
	private static float getPpmByUnit(PrintDiagData dd,float xvalue, String fromUnit) {
		// Reverses the scaling in getXValueByIndex: 800 Hz at frqb 400 gives 2 ppm, and an index
		// maps through refFrq - index * stride. FID data always yields Float.MAX_VALUE.
		float result;
		if (dd.isSpec()) {
			switch (SpecXUnit.getUnit(fromUnit)) {
			case index:
				result = dd.getRefFrq() - xvalue * dd.getStride();
				break;
			case ppm:
				result = xvalue;
				break;
			case Hz:
				result = xvalue / dd.getFrqb();
				break;
			case KHz:
				result = (float) (xvalue * 1000.0 / dd.getFrqb());
				break;
			case MHz:
				result = (float) (xvalue * 1000000.0 / dd.getFrqb());
				break;

			default:
				result = Float.MAX_VALUE;
				break;
			}
		} else {
			result = Float.MAX_VALUE;
		}

		return result;
	}
	
	
	/**
	 * 功能：根据两个单位间的转换，得到转换后的值
	 * 
	 * @param xvalue
	 * @param fromUnit
	 * @param toUnit
	 * @return float
	 */
	public static float getXValue(PrintDiagData dd,float xvalue, String fromUnit,
			String toUnit) {
		float result;
		
		if (dd.isSpec()) {
			// Identical units skip the round trip through ppm, avoiding float rounding.
			if (fromUnit.equals(toUnit)) {
				result=xvalue;
			}else{
					float xPpm = getPpmByUnit(dd,xvalue, fromUnit);
				result=getXValueByPpm(dd,xPpm, toUnit);				
			}			
		} else {
			result = Float.MAX_VALUE;
		}
		return result;
	}
	
	/**
	 * 
	 * 功能:根据ppm原始值，由原始的ppm单位值，转换到当前的单位
	 * @param ppm
	 * @return float
	 */
	private static float getXValueByPpm(PrintDiagData dd,float ppm,String toUnit) {
		float result;
		if (dd.isSpec()) {
			switch (SpecXUnit.getUnit(toUnit)) {
			case index:
				// The index is found through getIndexByXValue's UnitConverter range rather than
				// directly from refFrq.
				result = getIndexByXValue(dd,ppm, SpecXUnit.ppm.toString());
				break;
			case ppm:
				result = ppm;
				break;
			case Hz:
				result = ppm * dd.getFrqb();
				break;
			case KHz:
				result = (float) (ppm * dd.getFrqb() / 1000.0);
				break;
			case MHz:
				result = (float) (ppm * dd.getFrqb() / 1000000.0);
				break;

			default:
				result = Float.MAX_VALUE;
				break;
			}
		} else {
			result = Float.MAX_VALUE;
		}

		return result;
	}
}
