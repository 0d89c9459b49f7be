/*
 * Finds peaks in the visible region of a 2D spectrum and picks the one nearest a given point.
 * thresPickPeaks2D first initialises the peak-picking processing parameters in the workspace. It
 * then reads threshold and noisefactor from the "procpara" set, turns the relative threshold into
 * an absolute one and passes the visible row and column range to the supplied algorithm.
 * getNearestPeak searches a list of the kind it returns, with both sides using (column, row) index
 * coordinates.
 */
package com.solrotra.nmr.analysis.reference.util;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IPeakPicking2D;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PeakUtilForReference {
	/**
	 * 寻峰，在当前显示区域内使用给定算法寻峰，返回List<PrecisionPoint>,存储x,y坐标
	 * 
	 * 阈值计算规则：Math.max(最大值乘以参数框中的threshold,轮廓图的最小层次)。其中正负阈值相等。
	 * 
	 * @param targetEditPart
	 *            目标二维谱图
	 * @param peakPicking2D
	 *            二维寻峰算法
	 * 
	 * @return List<PrecisionPoint> 每一项存储{x,y}坐标，其中x,y为列，行坐标；输入无效时返回null
	 */
	public static List<PrecisionPoint> thresPickPeaks2D(DiagEditPart2D targetEditPart, IPeakPicking2D peakPicking2D) {
		// A null edit part yields null, while a null result from the algorithm yields an empty
		// list, so callers must handle both.
		if (targetEditPart == null) {
			NmrDPLog.proLogger().error("Input is invalid.");
			return null;
		}
		DiagData2D dd2D = (DiagData2D) targetEditPart.getModel();
		WorkSpace ws = targetEditPart.getWorkSpace();
		// The parameters are initialised before they are read on the next lines.
		initPeakParas(ws);
		ParameterSet procParaSet = ws.getParameterSet("procpara");
		float threshold = ParamSetUtils.getParamter(procParaSet, "threshold");
		float noisefactor = ParamSetUtils.getParamter(procParaSet, "noisefactor");
		// Threshold is relative to the largest absolute intensity, then raised to the lowest
		// displayed contour level; e.g. 0.05 × 2000 = 100, but with a lowest level of 150 the
		// algorithm gets 150.
		float absThreshold = threshold * getMaxValue(dd2D);
		float level = getMinContourLevel(dd2D);
		absThreshold = Math.max(absThreshold, level);
		int traceNumber = dd2D.getDatas().getTraceNum();
		// Rows are flipped against the display Y range; e.g. with 256 traces and a display Y range
		// of 10 to 60, rows 196 to 246 are searched.
		int startY = (int) (dd2D.getDatas().getTraceNum() - dd2D.getEndY());
		int endY = (int) (dd2D.getDatas().getTraceNum() - dd2D.getStartY());
	    int[][] indexs_array = peakPicking2D.getPeaks(noisefactor, absThreshold, IPeakPicking2D.PeakFlag.BOTH,startY,endY,(int)dd2D.getStartX(),(int)dd2D.getEndX() );
		List<PrecisionPoint> indexs = new ArrayList<PrecisionPoint>();
		if (indexs_array != null) {
			// Row 0 of the result holds row indices and row 1 column indices, so each point is
			// built as (column, row).
			for(int i=0;i<indexs_array[0].length;i++){
				PrecisionPoint p = new PrecisionPoint(indexs_array[1][i],indexs_array[0][i]);
				indexs.add(p);
			}
			
			return indexs;
		}
		return indexs;
	}

	/**
	 * @param peakList
	 *            峰列表
	 * @param currIndex
	 *            当前点坐标
	 * @return 距离当前点最近的峰；峰列表为空时返回当前点
	 */
	public static PrecisionPoint getNearestPeak(List<PrecisionPoint> peakList, PrecisionPoint currIndex) {
		if(peakList == null || peakList.isEmpty()){
			// The same object is returned, not a copy, so a caller that changes the result also
			// changes its argument.
			return currIndex;
		}
		double currDiatance, minDistance = Double.MAX_VALUE;
		PrecisionPoint nearestPeak = null;
		// Distance is Euclidean in index units; the strict comparison keeps the earlier peak on
		// ties.
		for (PrecisionPoint peak : peakList) {
			currDiatance = peak.getDistance(currIndex);
			if (currDiatance < minDistance) {
				minDistance = currDiatance;
				nearestPeak = peak;
			}
		}
		return nearestPeak;
	}

	private static void initPeakParas(WorkSpace ws) {
		if (ws == null) {
			NmrDPLog.proLogger().error("Input workspace is null.");
			return;
		}
		// Only noisefactor and threshold among these are read back in this class.
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppfrom", new Object[]{});
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppto", new Object[]{});
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppfrom1", new Object[]{});
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppto1", new Object[]{});
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "noisefactor", new Object[]{});
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "threshold", new Object[]{});
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppsign", new Object[]{});
	}
	private static float getMaxValue(DiagData2D dd2d) {
		SpectrumData spec = dd2d.getDatas();
		// Mode 2 takes the real data range, any other mode the imaginary one; e.g. max 800 and min
		// -1200 give 1200.
		if (dd2d.getMode() == 2) {
			return Math.max(Math.abs(spec.getMaxReal()), Math.abs(spec.getMinReal()));
		} else {
			return Math.max(Math.abs(spec.getMaxImag()), Math.abs(spec.getMinImag()));
		}
	}
	private static float getMinContourLevel(DiagData2D dd2d) {
		float[] levels = dd2d.getLevels();
		// Levels are taken from the end of the array; e.g. 10 levels with 4 displayed gives
		// levels[6]. The displayed count must lie between 1 and the array length.
		return levels[levels.length - dd2d.getLevelDisplay()];
	}
}
