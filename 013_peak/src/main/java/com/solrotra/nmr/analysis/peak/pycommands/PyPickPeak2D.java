/*
 * Picks peaks from the displayed plane of a 2D spectrum through a supplied IPeakPicking2D and
 * saves the results into the workspace and the NMR data file. The public entry first initialises
 * the parameters and sets ppfrom/ppto for both dimensions, writing procpara to the file. It then
 * picks peaks, stores the list, copies the settings into procparas and writes them, and finally
 * turns on show_peaks. The plane info decides which two dimensions are used: the first gives X
 * (si, reffrq) and the second gives Y (si1, reffrq1). Their names choose the key suffixes for sw
 * and for the per-dimension proc parameters.
 */
package com.solrotra.nmr.analysis.peak.pycommands;

import com.solrotra.nmr.analysis.peak.others.PPStruct;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IPeakPicking2D;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PeakData;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.others.UnitConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * This class is used to do peak picking for 2D data and save to file.
 * 
 */
public class PyPickPeak2D {

	/**
	 * do pick Peaks from 2D spectrum data And save parameters and peaks to
	 * file.
	 * 
	 * @param ws
	 * @param id
	 * @throws Exception
	 */
	public static void pickPeaksAndSave(WorkSpace ws, NmrDataID id,
			IPeakPicking2D peakPicking2D) throws Exception {
		// A null workspace is only logged by the setup steps, and thresPickPeaks is the first step
		// that throws for it.
		initPeakParas(ws);
		// procpara is written with the ppm ranges before picking starts, so the file holds them
		// even if picking throws.
		saveProcActiveParams(ws, id);

		// Peaks are picked on their own and only then passed to savePeakList, which stores them on
		// the workspace and writes them.
		PeakList peakList = thresPickPeaks(ws, peakPicking2D);
		savePeakList(ws, peakList, id);
		// saveProcStatusParams copies the current procpara values into procparas and writes the
		// whole set to the file.
		saveProcStatusParams(ws, id);
		// savePeakDisplayParams turns show_peaks on and writes it, and any write error is only
		// logged.
		savePeakDisplayParams(ws, id);

		// Both messages are logged after all saving is done, with nothing run between them.
		NmrDPLog.proLogger().debug("Start saving peaks");

		NmrDPLog.proLogger().debug("Finish saveing peaks");
	}

	private static PeakList thresPickPeaks(WorkSpace ws,
			IPeakPicking2D peakPicking2D) throws Exception {
		// Get trace and peaks
		if (ws == null || peakPicking2D == null) {
			throw new Exception("Input is invalid.");
		}

		ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");

		ParameterSet procStatusParaSet = ws.getParameterSet("procparas");

		// The same plane-info lookup is repeated in each method that needs the two dimensions.
		String planeInfo = ws.getShowPlaneInfo(true);
		CommonStruct.DimensionType dimensionType1 = DPCommUtils.getDn_First(planeInfo);
		CommonStruct.DimensionType dimensionType2 = DPCommUtils.getDn_Second(planeInfo);

		// Get acqupara sw, procpara threshhold
		int currChannel = ws.getCurrchannel();
		String swAppend_D1 = ParameterManager.getSpecialAcquName(currChannel,
				dimensionType1);
		String swAppend_D2 = ParameterManager.getSpecialAcquName(currChannel,
				dimensionType2);

		// These values are unboxed into primitives, so any missing parameter throws
		// NullPointerException.
		float reffrq = ParamSetUtils.<Float> getParamter(procStatusParaSet, "reffrq");
		float swppm = ParamSetUtils.<Float> getParamter(acquStatusParaSet, "sw" + swAppend_D1);
		int si = ParamSetUtils.<Integer> getIntParamter(procStatusParaSet, "si");

		float reffrq1 = ParamSetUtils.<Float> getParamter(procStatusParaSet, "reffrq1");
		float swppm1 = ParamSetUtils.<Float> getParamter(acquStatusParaSet, "sw" + swAppend_D2);
		int si1 = ParamSetUtils.<Integer> getIntParamter(procStatusParaSet, "si1");

		ParameterSet procActiveParaSet = ws.getParameterSet("procpara");

		float threshold = ParamSetUtils.<Float> getParamter(procActiveParaSet, "threshold");

		float noisefactor = ParamSetUtils.<Float> getParamter(procActiveParaSet, "noisefactor");

		String ppsign = ParamSetUtils.<String> getStrParamter(procActiveParaSet, "ppsign");

		PPStruct.PeakSign peakSign = PPStruct.PeakSign.valueOf(ppsign);

		SpectrumData spec = ws.getSpectrumData();

		// The relative threshold is scaled by the whole spectrum's largest absolute real value.
		float absThreshold = threshold * getMaxValue(spec);

		float level = getMinContourLevel(ws);

		// The threshold is raised to at least the lowest displayed contour level. For example,
		// 0.02 × 50000 = 1000 against a level of 1500 gives 1500.
		absThreshold = Math.max(absThreshold, level);

		// The sign is mapped by ordinal, so the PeakFlag order must match PeakSign. An ordinal
		// past PeakFlag's length throws ArrayIndexOutOfBoundsException.
		IPeakPicking2D.PeakFlag flag = IPeakPicking2D.PeakFlag.values()[peakSign
				.ordinal()];
		// The search box covers the whole plane: rows run from 0 to si1 and columns from 0 to si.
		// getPeaks takes the y range before the x range.
		PrecisionPoint startIndex = new PrecisionPoint(0, 0);
		PrecisionPoint endIndex = new PrecisionPoint(si, si1);

		// return peaks coordinates (x, y ) in the order of y, x
		int[][] indexs_array = peakPicking2D.getPeaks(noisefactor,
				absThreshold, flag, startIndex.y, endIndex.y,
				startIndex.x, endIndex.x);

		List<PrecisionPoint> indexs = new ArrayList<PrecisionPoint>();

		// change indexs_array to indexs
		if (indexs_array != null) {
			// Row 0 holds the y indexes and row 1 the x indexes, and both must be the same length.
			// Each point is rebuilt as (x, y). A null result leaves the list empty.
			for (int i = 0; i < indexs_array[0].length; i++) {
				PrecisionPoint p = new PrecisionPoint(indexs_array[1][i],
						indexs_array[0][i]);
				indexs.add(p);
			}
		}

		PeakList peakList = new PeakList();

		float[][] data = spec.getDatas(true);

		float maxPeakValue = 0;

		for (int j = 0; j < indexs.size(); j++) {
			PrecisionPoint currIndex = indexs.get(j);

			// X is converted with the first dimension's sw, si and reffrq, and Y with the second
			// dimension's values.
			float ppmX = UnitConverter.indexToPpm(swppm, si, reffrq, currIndex.x);
			float ppmY = UnitConverter.indexToPpm(swppm1, si1, reffrq1, currIndex.y);
			float absValue = data[currIndex.y][currIndex.x];// 注意，返回的峰坐标顺序是（y,x）

			// The trace index is always 0 for a plane, and j numbers the peaks in order.
			PeakData peakData = new PeakData(0, j, ppmX, ppmY, absValue);
			peakList.addPeak(peakData);
			if (Math.abs(absValue) > maxPeakValue) {
				maxPeakValue = Math.abs(absValue);
			}
		}

		// This uses the same normalisation as 1D. For example, heights 800 and -2000 give max
		// 2000, ratios 0.4 and -1, and refValues 6 and -15.
		if (Math.abs(maxPeakValue) > 0.0001) {
			float ratio;
			for (PeakData peakData : peakList.getPeaks()) {
				ratio = (float) peakData.getAbsValue() / maxPeakValue;
				peakData.setRatio(ratio);
				peakData.setRefValue(ratio * 15);
			}
		}
		return peakList;
	}

	/**
	 * The level is base × (inc/100)^(level_num − level_display_num). For example, base 1000, inc
	 * 150 and 10 − 8 give 1000 × 1.5² = 2250. Every value is read as an int.
	 */
	private static float getMinContourLevel(WorkSpace ws) throws Exception {

		ParameterSet specShowParaSet = ws.getParameterSet("specshowparas");

		if (specShowParaSet == null) {
			// Without a display set the floor is 0, so Math.max keeps the relative threshold.
			return 0;
		}

		int length = specShowParaSet.getParameter("level_num").getIntValue();
		int num = specShowParaSet.getParameter("level_display_num")
				.getIntValue();
		double baseLevel = specShowParaSet.getParameter("pos_base_level")
				.getIntValue();
		double posli = specShowParaSet.getParameter("pos_level_inc")
				.getIntValue();
		return (float) (baseLevel * Math
				.pow(posli / 100, (double) (length - num)));
	}

	private static float getMaxValue(SpectrumData spec) {
		// This is the larger magnitude of the real extremes over the whole spectrum, not of a
		// single row.
		return Math.max(Math.abs(spec.getMaxReal()), Math.abs(spec.getMinReal()));
	}

	private static void savePeakList(WorkSpace ws, PeakList peakList,
			NmrDataID id) {
		// With a null argument nothing is stored, not even on the workspace.
		if (id == null || ws == null) {
			NmrDPLog.proLogger().error("No active workspace.");
			return;
		}

		ws.setPeakList(peakList);

		File file = new File(id.filePath);

		try {
			WnmrOut out = new WnmrOut();
			// Unlike the 1D path, the list is written even when it is empty, rather than removing
			// the saved node.
			out.writePeakListInNmrFile(file, id.treePath + "/"
					+ peakList.getName(), peakList, false);
		} catch (HDFException e) {
			// A write error is only logged, and pickPeaksAndSave goes on to the next steps.
			NmrDPLog.proLogger().error("Save PeakList error. " + e.getMessage());
		}
	}

	private static void savePeakDisplayParams(WorkSpace workSpace, NmrDataID id) {
		if (id == null || workSpace == null) {
			NmrDPLog.proLogger().error("No active workspace.");
			return;
		}

		ParameterSet specShowParaSet = workSpace
				.getParameterSet("specshowparas");

		// There is no retry here: a missing display set leaves show_peaks unchanged.
		if (specShowParaSet == null) {
			return;
		}

		Parameter showPeakParam = specShowParaSet.getParameter("show_peaks");
		try {
			File file = new File(id.filePath);
			// Only a value that does not parse as true is switched on and written back.
			if (!Boolean.parseBoolean(showPeakParam.getStringValue())) {
				showPeakParam.setValue(true);
				new WnmrOut().writeParameterInNmrFile(file, id.treePath
						+ "/specshowparas", showPeakParam, false);
			}
		} catch (HDFException e) {
			NmrDPLog.proLogger().debug(
					"save peak display params error. " + e.getMessage());
		}

	}

	/**
	 * Init workspace a set of parameters for peak picking.
	 * 
	 * @param ws
	 */
	private static void initPeakParas(WorkSpace ws) {
		if (ws == null) {
			NmrDPLog.proLogger().error("Input workspace is null.");
			return;
		}
		// Both dimensions' ranges are set up (plain and "1" keys) along with the shared settings.
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppfrom");
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppto");

		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppfrom1");
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppto1");

		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "noisefactor");
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "threshold");
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppsign");
	}

	/**
	 * 保存procparas值
	 * 
	 * @param ws
	 */
	private static void saveProcStatusParams(WorkSpace ws, NmrDataID id) {
		if (ws == null) {
			NmrDPLog.proLogger().error("Input ws is null.");
			return;
		}
		ParameterSet procActiveParaSet = ws.getParameterSet("procpara");

		ParameterSet procStatusParaSet = ws.getParameterSet("procparas");

		if (procActiveParaSet == null || procStatusParaSet == null) {
			NmrDPLog.proLogger().error("Get para set from ws failed.");
			return;
		}

		// Keys are built from getProcAppendName suffixes for the displayed dimensions, for example
		// "ppfrom" plus the first dimension's suffix.
		String planeInfo = ws.getShowPlaneInfo(true);

		CommonStruct.DimensionType dimensionType1 = DPCommUtils.getDn_First(planeInfo);
		CommonStruct.DimensionType dimensionType2 = DPCommUtils.getDn_Second(planeInfo);

		String procAppend_1 = ParameterManager
				.getProcAppendName(dimensionType1);
		String procAppend_2 = ParameterManager
				.getProcAppendName(dimensionType2);

		Float ppfrom = ParamSetUtils.<Float> getParamter(procActiveParaSet, "ppfrom" + procAppend_1);

		Float ppfrom1 = ParamSetUtils.<Float> getParamter(procActiveParaSet, "ppfrom" + procAppend_2);

		Float ppto = ParamSetUtils.<Float> getParamter(procActiveParaSet, "ppto" + procAppend_1);

		Float ppto1 = ParamSetUtils.<Float> getParamter(procActiveParaSet, "ppto" + procAppend_2);

		Float threshold = ParamSetUtils.<Float> getParamter(procActiveParaSet, "threshold");

		Float noiseFactor = ParamSetUtils.<Float> getParamter(procActiveParaSet, "noisefactor");

		String ppsign = ParamSetUtils.<String> getStrParamter(procActiveParaSet, "ppsign");

		// The two ranges and three shared settings are copied into the status set, which is then
		// written as a whole.
		ParamSetUtils.setParameter(procStatusParaSet, "ppfrom" + procAppend_1, ppfrom);
		ParamSetUtils.setParameter(procStatusParaSet, "ppfrom" + procAppend_2, ppfrom1);

		ParamSetUtils.setParameter(procStatusParaSet, "ppto" + procAppend_1, ppto);
		ParamSetUtils.setParameter(procStatusParaSet, "ppto" + procAppend_2, ppto1);

		ParamSetUtils.setParameter(procStatusParaSet, "threshold", threshold);
		ParamSetUtils.setParameter(procStatusParaSet, "noisefactor", noiseFactor);
		ParamSetUtils.setParameter(procStatusParaSet, "ppsign", ppsign);

		// 保存procparas数据到文件
		try {
			File file = new File(id.filePath);
			// The whole procparas set is written to treePath/procparas, and a failure is logged
			// only at debug level.
			new WnmrOut().writeParameterSetInNmrFile(file, id.treePath + "/procparas", procStatusParaSet, false);
		} catch (HDFException e) {
			NmrDPLog.proLogger().debug("save peak display params error. " + e.getMessage());
		}

	}

	/**
	 * 保存procpara值
	 * 
	 * @param ws
	 */
	private static void saveProcActiveParams(WorkSpace ws, NmrDataID id) {
		if (ws == null) {
			NmrDPLog.proLogger().error("Input ws is null.");
			return;
		}

		ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");

		ParameterSet procStatusParaSet = ws.getParameterSet("procparas");

		ParameterSet procActiveParaSet = ws.getParameterSet("procpara");

		// acquparas is not checked here, so a missing set fails at the first sw lookup.
		if (procStatusParaSet == null || procActiveParaSet == null) {
			NmrDPLog.proLogger().error("Get para set from ws failed.");
			return;
		}

		String planeInfo = ws.getShowPlaneInfo(true);
		CommonStruct.DimensionType dimensionType1 = DPCommUtils.getDn_First(planeInfo);
		CommonStruct.DimensionType dimensionType2 = DPCommUtils.getDn_Second(planeInfo);

		// Get acqupara sw
		int currChannel = ws.getCurrchannel();
		// sw keys use channel-dependent suffixes from getSpecialAcquName, while reffrq and the
		// range keys use getProcAppendName.
		String swAppend_D1 = ParameterManager.getSpecialAcquName(currChannel, dimensionType1);

		String swAppend_D2 = ParameterManager.getSpecialAcquName(currChannel, dimensionType2);

		String procAppend_1 = ParameterManager.getProcAppendName(dimensionType1);
		String procAppend_2 = ParameterManager.getProcAppendName(dimensionType2);

		float swppm = ParamSetUtils.<Float> getParamter(acquStatusParaSet, "sw" + swAppend_D1);

		float swppm1 = ParamSetUtils.<Float> getParamter(acquStatusParaSet, "sw" + swAppend_D2);

		float reffrq = ParamSetUtils.<Float> getParamter(procStatusParaSet, "reffrq" + procAppend_1);

		float reffrq1 = ParamSetUtils.<Float> getParamter(procStatusParaSet, "reffrq" + procAppend_2);
		
		// Each range runs down from its reference by its width. For example, reffrq 10 and sw 12
		// give 10 to -2.
		float startPPM = reffrq;
		float endPPM = reffrq - swppm;
		float startPPM1 = reffrq1;
		float endPPM1 = reffrq1 - swppm1;

		ParamSetUtils.setParameter(procActiveParaSet, "ppfrom" + procAppend_1, startPPM);
		ParamSetUtils.setParameter(procActiveParaSet, "ppto" + procAppend_1, endPPM);
		ParamSetUtils.setParameter(procActiveParaSet, "ppfrom" + procAppend_2, startPPM1);
		ParamSetUtils.setParameter(procActiveParaSet, "ppto" + procAppend_2, endPPM1);

		// 保存procpara数据到文件
		try {
			File file = new File(id.filePath);
			// The whole procpara set is written to treePath/procpara, and a write error is logged
			// at debug level only.
			new WnmrOut().writeParameterSetInNmrFile(file, id.treePath + "/procpara", procActiveParaSet, false);
		} catch (HDFException e) {
			NmrDPLog.proLogger().debug("save peak display params error. " + e.getMessage());
		}

	}
}
