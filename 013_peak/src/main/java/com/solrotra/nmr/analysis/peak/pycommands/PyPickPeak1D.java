/*
 * Picks peaks from every trace of a 1D spectrum held in a workspace, stores the resulting peak
 * list on the workspace and writes it into the NMR data file that the NmrDataID points to. The
 * public entry runs four steps in a fixed order: it initialises the picking parameters, makes sure
 * show_peaks is on, picks and saves the peaks, then copies the active settings into the status
 * set. Picking reads sw from acquparas, reffrq and si from procparas, and threshold, noisefactor
 * and ppsign from procpara. It passes each trace's real data to the algorithm service that
 * Activator provides.
 */
package com.solrotra.nmr.analysis.peak.pycommands;

import com.solrotra.nmr.analysis.peak.Activator;
import com.solrotra.nmr.analysis.peak.others.PPStruct;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PeakData;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.others.UnitConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to do peak picking for 1D data and save to file.
 * 
 */
public class PyPickPeak1D {

	/**
	 * do pick Peaks from 1D spectrum data And save parameters and peaks to
	 * file.
	 * 
	 * @param ws
	 * @param id
	 * @throws Exception
	 */
	public static void pickPeaksAndSave(WorkSpace ws, NmrDataID id)
			throws Exception {
		// Both arguments are needed, because id supplies the filePath and treePath used by every
		// write below.
		if (ws == null || id == null) {
			throw new Exception("Input is null!");
		}

		// Init peak parameters
		initPeakParas(ws);
		// Save some peak param to file.
		savePeakDisplayParams(ws, id);
		// This step overwrites ppfrom and ppto in procpara that initPeakParas has just set up, and
		// it may throw, which skips the last step.
		pickPeaks(ws, id);

		// This runs after picking so that the status set receives the ppfrom and ppto values that
		// pickPeaks wrote. The copy is in memory only and is not written to the file.
		saveProcStatusParams(ws);
	}

	/**
	 * Do peaks picking from 1D spectrum data in a workspace. Set a new peak
	 * list to workspace Save to file.
	 * 
	 * @param ws
	 * @throws Exception
	 */
	private static void pickPeaks(WorkSpace ws, NmrDataID id) throws Exception {

		NmrDPLog.proLogger().info("begin");

		if (ws == null) {
			throw new Exception("Get workspace from editor failed.");
		}

		// acquparas supplies the spectral width and procparas supplies the reference and size.
		// procpara holds the picking settings and is also written to below.
		ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
		ParameterSet procStatusParaSet = ws.getParameterSet("procparas");
		ParameterSet procActiveParaSet = ws.getParameterSet("procpara");

		// Get acqupara sw, procpara threshhold
		int currChannel = ws.getCurrchannel();
		// The sw key is "sw" plus a suffix chosen by the current channel for dimension D1.
		String swAppend = ParameterManager.getSpecialAcquName(currChannel,
				CommonStruct.DimensionType.D1);
		// The value is unboxed into a float, so a missing parameter throws NullPointerException
		// here.
		float swppm = ParamSetUtils.<Float> getParamter(acquStatusParaSet, "sw" + swAppend);

		// reffrq is a list: its first entry sets the ppm window and is the default reference for
		// every trace.
		List<Double> reffrqList = (List<Double>) ParamSetUtils.getListParamter(procStatusParaSet, "reffrq");

		int si = ParamSetUtils.getIntParamter(procStatusParaSet, "si");

		// Set value of ppfrom and ppto parameters.
		ParamSetUtils.setParameter(procActiveParaSet, "ppfrom", reffrqList.get(0));
		// The window runs down from reffrq by sw. For example, reffrq 12 and sw 14 give ppfrom 12
		// and ppto -2.
		ParamSetUtils.setParameter(procActiveParaSet, "ppto", reffrqList.get(0) - swppm);

		Float threshold = ParamSetUtils.<Float> getParamter(procActiveParaSet, "threshold");

		Float noiseFactor = ParamSetUtils.<Float> getParamter(procActiveParaSet, "noisefactor");

		if (noiseFactor == null || threshold == null) {
			throw new Exception("Parameter threshold or noisefactor is null.");
		}

		String ppsign_value = ParamSetUtils.<String> getStrParamter(procActiveParaSet, "ppsign");

		// Enum.valueOf needs the exact constant name, so an unknown string throws
		// IllegalArgumentException and null throws NullPointerException.
		PPStruct.PeakSign peakSign = PPStruct.PeakSign.valueOf(ppsign_value);

		PeakList peakList = new PeakList();

		// get traces from workspace
		List<Trace> traces = ws.getSpectrumData().getTraceList();

		// This holds the largest absolute peak height across all traces and is used to normalise
		// every peak afterwards.
		float maxPeakValue = 0;

		for (int i = 0; i < traces.size(); i++) {
			Trace trace = traces.get(i);
			float[] realData = trace.getRealData();
			// threshold is relative to the trace's largest absolute real value. For example, 0.05
			// with max 2000 and min -3000 gives 0.05 × 3000 = 150.
			float absoluteThreshold = threshold
					* Math.max(Math.abs(trace.getMaxReal()), Math.abs(trace.getMinReal()));

			double reffrq = reffrqList.get(0);
			// A per-trace reference is used only when the list has exactly one entry per trace.
			// Otherwise every trace uses the first entry.
			if (reffrqList.size() == traces.size()) {
				reffrq = reffrqList.get(i);
			}

			ArrayList<Integer> peakIndexes = thresPickPeaks(realData, peakSign, absoluteThreshold,
					noiseFactor);

			for (int j = 0; j < peakIndexes.size(); j++) {

				int currIndex = peakIndexes.get(j);
				// calc peakPosXInPPM
				float ppm = UnitConverter.indexToPpm(swppm, si, (float) reffrq, currIndex);
				float absValue = realData[currIndex];
				// The trace index is i and j is the peak number within that trace, so numbering
				// restarts at 0 for each trace.
				PeakData peakData = new PeakData(i, j, ppm, absValue);
				peakList.addPeak(peakData);

				if (Math.abs(absValue) > maxPeakValue) {
					maxPeakValue = Math.abs(absValue);
				}
			}
		}

		// This skips normalisation when there are no peaks or all of them are near zero, so ratio
		// and refValue are then never set.
		if (Math.abs(maxPeakValue) > 0.0001) {
			float ratio;
			for (PeakData peakData : peakList.getPeaks()) {
				// Each stored height is divided by the largest absolute height, and refValue is
				// that ratio scaled by 15. For example, -500 with max 1000 gives ratio -0.5 and
				// refValue -7.5.
				ratio = (float) peakData.getAbsValue() / maxPeakValue;
				peakData.setRatio(ratio);
				peakData.setRefValue(ratio * 15);
			}
		}

		// The list is stored on the workspace before the write, so the workspace holds it even if
		// saving fails.
		ws.setPeakList(peakList);
		File file = new File(id.filePath);

		try {
			WnmrOut out = new WnmrOut();
			// An empty result deletes the node at treePath/peaks so that earlier peaks are not
			// left in the file.
			if (peakList.getPeaksNum() > 0) {
				out.writePeakListInNmrFile(file, id.treePath + "/" + peakList.getName(), peakList,
						true);
			} else { // 如果没有peak要删除已经保存的peakslist
				out.deleteObjectInNmrFile(file, id.treePath + "/peaks");
			}
		} catch (HDFException e) {
			e.printStackTrace();
			throw new Exception("Save peak list failed!");
		}

		NmrDPLog.proLogger().info("end");
	}

	/**
	 * Peak picking algorithm.
	 * 
	 * @param data
	 *            : the dataset to do Peak picking
	 * @param peakSign
	 *            : positive, negative or both
	 * @param threshold
	 *            : absolute value of threshold
	 * @param noisefactor
	 *            : the width to calc noise for judge the peaks
	 * @return: the array that store the peaks index.
	 */
	private static ArrayList<Integer> thresPickPeaks(float[] data, PPStruct.PeakSign peakSign,
			float threshold, float noisefactor) throws Exception {
		// A null sign falls back to both. The ordinal is passed as an int, so the order of the
		// PeakSign constants decides what the service receives.
		int flag = (peakSign == null) ? PPStruct.PeakSign.both.ordinal() : peakSign.ordinal();
		ArrayList<Integer> indexs = null;
		try {
			IAlgorithm service = Activator.getAlgorithm();
			if (service == null) {
				throw new Exception("Get algorithm service failed!");
			}
			indexs = service.peakPickingGetPeaks(data, flag, threshold, noisefactor);
		}catch (Exception e) {
			throw new Exception("Pick peak failed!");
		}
		return indexs;
	}

	/**
	 * save spectrum show param in peak picking .eg show_peaks=1
	 * 
	 * @param workSpace
	 * @param id
	 * @throws Exception
	 */
	private static void savePeakDisplayParams(WorkSpace workSpace, NmrDataID id) throws Exception {
		if (workSpace == null) {
			throw new Exception("Input ws is null.");
		}

		ParameterSet specShowParaSet = workSpace.getParameterSet("specshowparas");

		// 尝试等待再次获取
		if (specShowParaSet == null) {
			// Waits once for 100 ms and looks again. If the display set is still absent, it
			// returns without touching show_peaks.
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				throw new Exception("failed at waiting for specShowParaSet update.");
			}
			specShowParaSet = workSpace.getParameterSet("specshowparas");
			if (specShowParaSet == null) {
				return;
			}
		}

		Parameter showPeakParam = specShowParaSet.getParameter("show_peaks");
		try {
			File file = new File(id.filePath);
			// parseBoolean is true only for "true" in any case, so null or any other text makes it
			// set and write the flag. The write covers that single parameter.
			if (!Boolean.parseBoolean(showPeakParam.getStringValue())) {
				showPeakParam.setValue(true);
				new WnmrOut().writeParameterInNmrFile(file, id.treePath + "/specshowparas",
						showPeakParam, false);
			}
		} catch (HDFException e) {
			// A write failure is logged only at debug level, and the in-memory flag stays set.
			NmrDPLog.proLogger().debug("save peak display params error. " + e.getMessage());
		}

	}

	/**
	 * 保存procparas值
	 * 
	 * @param ws
	 */
	private static void saveProcStatusParams(WorkSpace ws) {
		// A null workspace or a missing set is logged and returned from, without throwing, so the
		// caller still finishes normally.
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

		// These are the five values that initPeakParas set up and pickPeaks read or wrote, copied
		// one by one into procparas.
		Float ppfrom = ParamSetUtils.<Float> getParamter(procActiveParaSet, "ppfrom");
		Float ppto = ParamSetUtils.<Float> getParamter(procActiveParaSet, "ppto");
		Float threshold = ParamSetUtils.<Float> getParamter(procActiveParaSet, "threshold");
		Float noiseFactor = ParamSetUtils.<Float> getParamter(procActiveParaSet, "noisefactor");
		String ppsign = ParamSetUtils.<String> getStrParamter(procActiveParaSet, "ppsign");

		ParamSetUtils.setParameter(procStatusParaSet, "ppfrom", ppfrom);
		ParamSetUtils.setParameter(procStatusParaSet, "ppto", ppto);
		ParamSetUtils.setParameter(procStatusParaSet, "threshold", threshold);
		ParamSetUtils.setParameter(procStatusParaSet, "noisefactor", noiseFactor);
		ParamSetUtils.setParameter(procStatusParaSet, "ppsign", ppsign);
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
		// This sets up the PROC parameters that pickPeaks reads before it uses them.
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppfrom");
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppto");

		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "noisefactor");
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "threshold");
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppsign");
	}
}
