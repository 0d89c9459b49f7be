/*
 * Picks peaks on 1D spectrum traces shown in a diagram editor, stores them as Peak children of
 * each DiagData, and turns them into a PeakList that is kept in the workspace and written to the
 * data file. The main path is pickPeaksAndSave. It turns on the peak display parameter and
 * converts the chosen range into trace indexes and an absolute threshold. It then calls the
 * algorithm service on a copied slice of each trace, gathers all peaks into one normalised
 * PeakList and saves it. Last, it copies the picking parameters from the working set "procpara" to
 * the status set "procparas". Other entry points pick by rectangle, by solvent areas or on the
 * current trace alone, and convert stored peaks between index and ppm.
 */
package com.solrotra.nmr.analysis.peak.others;

import com.solrotra.nmr.analysis.peak.Activator;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PeakData;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Holds only static methods and no fields. Each call reads and writes the editor's DiagData
 * children and the workspace parameter sets directly.
 */
public class PickPeakUtil1D {

	/**
	 * Returns early when picking throws, so a failed pick leaves the previous peak list, file
	 * content and status parameters untouched. The show_peaks parameter has already been written
	 * by then.
	 */
	public static void pickPeaksAndSave(DiagEditorPage dep, PPStruct.RangeType rangeType) {
		if (dep == null)
			return;

		savePeakDisplayParams(dep.getWorkSpace());

		if (!pickPeaks(dep, rangeType))
			return;

		// The list is rebuilt from the Peak children of every container, not only the target
		// trace.
		PeakList peakList = getPeakListFromEditor(dep);
		savePeakList(dep, peakList);

		// Runs last so the status set records the range that pickPeaks may just have written into
		// procpara.
		saveProcStatusParams(dep.getWorkSpace());
	}

	/**
	 * @param rangeType
	 *            全谱、显示区域，或按照处理参数中的范围
	 * @return false when picking threw on any trace. A missing edit part, workspace or parameter
	 *         still returns true, so the caller saves as before.
	 */
	private static boolean pickPeaks(DiagEditorPage dep, PPStruct.RangeType rangeType) {
		// get diagram element
		DiagEditPart dep1D = EditPartUtils.getTargetDiagEditPart(dep);
		if (dep1D == null) {
			NmrDPLog.proLogger().error("Get targeteditpart from editor failed.");
			return true;
		}

		// get workspace
		WorkSpace ws = dep.getWorkSpace();
		if (ws == null) {
			NmrDPLog.proLogger().error("Get workspace from editor failed.");
			return true;
		}

		// get parameters
		ParameterSet procActiveParaSet = ws.getParameterSet("procpara");

		// get range
		int startIndex = 0;
		int endIndex = 0;

		// The range is measured on the target trace's model but applied to every container below,
		// so all traces are taken to share its axis.
		DiagData targetModel = (DiagData) dep1D.getModel();
		float reffrq = targetModel.getRefFrq();
		float stride = targetModel.getStride();

		// FULL and DISPLAY write the chosen range back into procpara as reffrq - index*stride. For
		// example, reffrq 10, stride 0.01 and endIndex 999 give ppto 0.01.
		if (rangeType == PPStruct.RangeType.FULL) {
			startIndex = 0;
			endIndex = targetModel.getDataSize() - 1;

			// 更新处理参数里的范围信息
			ParamSetUtils.setParameter(procActiveParaSet, "ppfrom", reffrq - startIndex * stride);
			ParamSetUtils.setParameter(procActiveParaSet, "ppto", reffrq - endIndex * stride);

		} else if (rangeType == PPStruct.RangeType.DISPLAY) {
			// Display bounds are float positions rounded to the nearest index. They may lie
			// outside the data or be reversed; the private thresPickPeaks corrects both.
			startIndex = Math.round(targetModel.getStartX());
			endIndex = Math.round(targetModel.getEndX());

			// 更新处理参数里的范围信息
			ParamSetUtils.setParameter(procActiveParaSet, "ppfrom", reffrq - startIndex * stride);
			ParamSetUtils.setParameter(procActiveParaSet, "ppto", reffrq - endIndex * stride);

		} else if (rangeType == PPStruct.RangeType.PROCPARAS) {
			float ppfrom = ParamSetUtils.getParamter(procActiveParaSet, "ppfrom");
			float ppto = ParamSetUtils.getParamter(procActiveParaSet, "ppto");
			// Inverse of the mapping above, truncated toward zero: ppfrom 5 with reffrq 10 and
			// stride 0.01 gives index 500.
			startIndex = (int) ((reffrq - ppfrom) / stride);
			endIndex = (int) ((reffrq - ppto) / stride);
		}

		// threshold is relative to the trace maximum; noisefactor is passed to the algorithm
		// unchanged.
		Float threshold = ParamSetUtils.getParamter(procActiveParaSet, "threshold");
		Float noiseFactor = ParamSetUtils.getParamter(procActiveParaSet, "noisefactor");

		if (noiseFactor == null || threshold == null) {
			NmrDPLog.proLogger().error("Parameter threshold or noisefactor is null.");
			return true;
		}

		String ppsign_value = ParamSetUtils.getStrParamter(procActiveParaSet, "ppsign");
		// Enum.valueOf needs ppsign to hold a PeakSign constant name exactly; any other string
		// throws IllegalArgumentException out of this method.
		PPStruct.PeakSign peakSign = PPStruct.PeakSign.valueOf(ppsign_value);

		boolean picked = true;
		List<DiagContainer> dcs = dep.getDiagContainers();
		// A failing trace only clears the flag; the loop still picks on the remaining containers.
		for (DiagContainer dc : dcs) {
			DiagData dd = (DiagData) dc.getProperty(DPElementType.DiagData1D);
			DiagFigRender dfr = (DiagFigRender) dd.getFigureRender();
			dfr.setShowPeaks(true);

			float absoluteThreshold = 0.0f;
			if (dd.isReal()) {
				// The absolute threshold scales by the largest magnitude of the shown part.
				// Threshold 0.05 with max 200 and min -400 gives 0.05*400 = 20.
				float maxValue = Math.max(Math.abs(dd.getTrace().getMaxReal()), Math.abs(dd.getTrace().getMinReal()));
				absoluteThreshold = threshold * maxValue;
			} else {
				float maxValue = Math.max(Math.abs(dd.getTrace().getMaxImag()), Math.abs(dd.getTrace().getMinImag()));
				absoluteThreshold = threshold * maxValue;
			}

			if (!thresPickPeaks(dd, startIndex, endIndex, peakSign, absoluteThreshold, noiseFactor))
				picked = false;
		}
		return picked;
	}

	/**
	 * 标峰（当前活动dd）
	 */
	public static void thresPickPeaksForCurrentDiagData(DiagEditorPage dep, PPStruct.PeakSign pp_sign, boolean onFull, float absoluteThreshold) {
		// get diagram part
		DiagEditPart dep1D = EditPartUtils.getTargetDiagEditPart(dep);
		if (dep1D == null) {
			NmrDPLog.proLogger().error("Get targeteditpart from editor failed.");
			return;
		}

		DiagData targetModel = (DiagData) dep1D.getModel();

		// get range
		int startIndex = 0;
		// Full range unless onFull is false, in which case the visible range of the target trace
		// is used.
		int endIndex = targetModel.getDataSize() - 1;
		if (!onFull) {
			startIndex = Math.round(targetModel.getStartX());
			endIndex = Math.round(targetModel.getEndX());
		}

		// get workspace
		WorkSpace ws = dep.getWorkSpace();
		if (ws == null) {
			NmrDPLog.proLogger().error("Get workspace from editor failed.");
			return;
		}

		DiagFigRender dfr = (DiagFigRender) targetModel.getFigureRender();
		dfr.setShowPeaks(true);

		// Only the editor's target trace is picked, with noise factor 0. The workspace check above
		// only gates this call, and a failure is not reported.
		thresPickPeaks(targetModel, startIndex, endIndex, pp_sign, absoluteThreshold, 0);

	}

	/**
	 * 标峰
	 */
	public static void thresPickPeaks(DiagEditorPage dep, PPStruct.PeakSign pp_sign, boolean onFull, float absoluteThreshold) {
		// get diagram part
		DiagEditPart dep1D = EditPartUtils.getTargetDiagEditPart(dep);
		if (dep1D == null) {
			NmrDPLog.proLogger().error("Get targeteditpart from editor failed.");
			return;
		}

		DiagData targetModel = (DiagData) dep1D.getModel();

		// get range
		int startIndex = 0;
		int endIndex = targetModel.getDataSize() - 1;
		if (!onFull) {
			startIndex = Math.round(targetModel.getStartX());
			endIndex = Math.round(targetModel.getEndX());
		}

		// get workspace
		WorkSpace ws = dep.getWorkSpace();
		if (ws == null) {
			NmrDPLog.proLogger().error("Get workspace from editor failed.");
			return;
		}

		// Every container is picked with the same index range, taken from the target trace, and
		// with noise factor 0. Failures are not reported to the caller.
		List<DiagContainer> dcs = dep.getDiagContainers();
		for (DiagContainer dc : dcs) {
			DiagData dd = (DiagData) dc.getProperty(DPElementType.DiagData1D);
			DiagFigRender dfr = (DiagFigRender) dd.getFigureRender();
			dfr.setShowPeaks(true);

			thresPickPeaks(dd, startIndex, endIndex, pp_sign, absoluteThreshold, 0);
		}
	}

	/**
	 * 在dd中从startIndex到endIndex区间搜索符合参数范围的峰，并显示在dd上
	 * 
	 * @return false when the algorithm threw; a missing algorithm service still returns true
	 */
	private static boolean thresPickPeaks(DiagData dd, int startIndex, int endIndex, PPStruct.PeakSign peakSign, float threshold, float noisefactor) {

		// 调整值
		if (startIndex > endIndex) {
			// Normalises the range by swapping, then clamping. For example, start 1200 and end -5
			// on 1000 points become 0..999.
			int temp = startIndex;
			startIndex = endIndex;
			endIndex = temp;
		}

		if (startIndex < 0) {
			startIndex = 0;
		}

		if (endIndex > dd.getDataSize() - 1) {
			endIndex = dd.getDataSize() - 1;
		}

		// The algorithm receives the sign as the enum ordinal, so the declaration order of
		// PeakSign is part of the call. Null means both.
		int flag = (peakSign != null) ? peakSign.ordinal() : PPStruct.PeakSign.both.ordinal();

		float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
		float[] data = new float[endIndex - startIndex + 1];
		// The algorithm sees only this slice, so the indexes it returns are relative to
		// startIndex.
		System.arraycopy(rawData, startIndex, data, 0, data.length);

		List<Integer> indexes = null;

		try {
			IAlgorithm service = Activator.getAlgorithm();
			// Returning before clearChildren keeps the old peaks when no service is registered or
			// when the call throws.
			if (service == null)
				return true;

			indexes = service.peakPickingGetPeaks(data, flag, threshold, noisefactor);

		} catch (Exception e) {
			NmrDPLog.doubleProError(Messages.PickPeakUtil_failed);
			return false;
		}

		// 清楚原来的峰
		dd.clearChildren(Peak.class);

		List<Peak> peaks = new ArrayList<Peak>();

		for (int j = 0; j < indexes.size(); j++) {
			Peak peak = new Peak();

			// Shifts back to a trace index: slice index 3 with startIndex 500 gives 503. The x
			// value is then derived from that index.
			int ind = indexes.get(j) + startIndex;
			peak.setIndex(ind);

			float value = DiagDataUtils.getXValueByIndex(ind, dd);
			peak.setValue(value);

			peaks.add(peak);
		}

		// 显示峰标注
		dd.addChildren(peaks);
		return true;
	}

	/**
	 * Passes thres_min and thres_max to the algorithm's rectangle picking over the range. The
	 * results are merged with the trace's existing peaks rather than replacing them.
	 */
	public static void rectPickPeaks(DiagData dd, int startIndex, int endIndex, float thres_min, float thres_max) {
		// 调整值
		if (startIndex > endIndex) {
			int temp = startIndex;
			startIndex = endIndex;
			endIndex = temp;
		}

		if (startIndex < 0)
			startIndex = 0;

		if (endIndex > dd.getDataSize() - 1)
			endIndex = dd.getDataSize() - 1;

		float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
		float[] data = new float[endIndex - startIndex + 1];
		System.arraycopy(rawData, startIndex, data, 0, data.length);

		IAlgorithm algorithm = Activator.getAlgorithm();
		if (algorithm == null)
			return;

		List<Integer> indexes = algorithm.peakPickingGetPeaksInRect(data, thres_min, thres_max, 0);

		// clear previous peaks
		List<Peak> list = dd.getChildren(Peak.class);
		dd.clearChildren(Peak.class);

		List<Peak> peaks = new ArrayList<Peak>();
		for (int j = 0; j < indexes.size(); j++) {
			Peak peak = new Peak();

			int ind = indexes.get(j) + startIndex;
			peak.setIndex(ind);

			float value = DiagDataUtils.getXValueByIndex(ind, dd);
			peak.setValue(value);

			peaks.add(peak);

		}
		// sort and add
		AddAndSort(list, peaks);

		// show
		dd.addChildren(list);

	}

	/**
	 * Recomputes each peak's ppm value from its stored index. updatePeaksIndex does the reverse
	 * and rounds to the nearest index.
	 */
	public static void updatePeaksPPM(DiagData dd) {
		List<Peak> peaks = dd.getChildren(Peak.class);
		for (int i = 0; i < peaks.size(); i++) {
			Peak peak = peaks.get(i);

			float xValue = DiagDataUtils.getXValue(dd, peak.getIndex(), SpecXUnit.index.toString(), SpecXUnit.ppm.toString());
			peak.setValue(xValue);
		}
	}

	public static void updatePeaksIndex(DiagData dd) {
		List<Peak> peaks = dd.getChildren(Peak.class);
		for (int i = 0; i < peaks.size(); i++) {
			Peak peak = peaks.get(i);

			float index = DiagDataUtils.getXValue(dd, peak.getValue(), SpecXUnit.ppm.toString(), SpecXUnit.index.toString());
			peak.setIndex(Math.round(index));
		}
	}

	public static PeakList getPeakListFromEditor(DiagEditorPage editor) {
		if (editor == null)
			return null;

		float maxValue = 0.0f;

		PeakList peakList = new PeakList();

		List<DiagContainer> containers = editor.getDiagContainers();
		for (DiagContainer container : containers) {
			DiagData dd = (DiagData) container.getProperty(DPElementType.DiagData1D);
			if (dd == null)
				continue;

			// Peak numbers restart at 1 for each container, so a container number and an index
			// together identify a peak.
			int index = 0;
			float[] data = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();

			List<Peak> peaks = dd.getChildren(Peak.class);
			for (Peak peak : peaks) {
				index++;
				float position = peak.getValue();

				// absValue holds the signed intensity at the peak's index; only the running
				// maximum uses its magnitude.
				float absValue = data[peak.getIndex()];
				PeakData peakData = new PeakData(container.getNo(), index, position, absValue);
				peakList.addPeak(peakData);

				if (Math.abs(absValue) > maxValue)
					maxValue = Math.abs(absValue);
			}
		}

		// Ratios are set only when the largest magnitude exceeds 0.0001; otherwise ratio and
		// refValue are not set. For example, intensities 50 and -200 give ratios 0.25 and -1.0 and
		// ref values 3.75 and -15.
		if (Math.abs(maxValue) > 0.0001) {
			for (PeakData peakData : peakList.getPeaks()) {
				float ratio = (float) peakData.getAbsValue() / maxValue;
				peakData.setRatio(ratio);
				peakData.setRefValue(ratio * 15);
			}

			return peakList;
		}

		return peakList;
	}

	public static void savePeakList(DiagEditorPage editor, PeakList peakList) {
		// get workspace
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		// Uses the data center's active workspace and data set, not the editor's, so the editor
		// argument only decides the page below.
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (id == null || workSpace == null) {
			NmrDPLog.proLogger().error("No active workspace.");
			return;
		}

		// add peak list to workspace
		workSpace.setPeakList(peakList);

		// The in-memory list is set before the write, so it stays updated even when the HDF write
		// fails; that failure is only logged.
		try {
			// The list is written under the data set's tree path, in a node named after the list.
			new WnmrOut().writePeakListInNmrFile(new File(id.filePath), id.treePath + "/" + peakList.getName(), peakList, false);

		} catch (HDFException e) {
			NmrDPLog.proLogger().error("Save PeakList error. " + e.getMessage());
		}

		// Page 4 of the NMREditor is added only for a non-empty list.
		if (editor != null && peakList != null && !peakList.getPeaks().isEmpty()) {
			MultiPageEditorPart parent = editor.getParent();
			if (parent instanceof NMREditor)
				((NMREditor) parent).addPage(4);
		}
	}

	/**
	 * Does what savePeakList does, without writing the file or touching the editor.
	 */
	public static void savePeakList2WorkSpace(PeakList peakList) {
		// get workspace
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (id == null || workSpace == null) {
			NmrDPLog.proLogger().error("No active workspace.");
			return;
		}

		// add peak list to workspace
		workSpace.setPeakList(peakList);

	}

	public static void areaPickPeak4SolventSuppression(DiagData dd, int[] areaIndex) {
		NmrDPLog.proLogger().debug("Start areaPickPeak4SloventSuppression");
		if (dd == null) {
			NmrDPLog.proLogger().error("DiagData is null");
			return;
		}

		// clear history peaks
		List<Peak> peaks = dd.getChildren(Peak.class);
		if ((peaks != null) && (!peaks.isEmpty()))
			dd.clearChildren(Peak.class);

		float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();

		// areaIndex holds start/end pairs: {10,40,300,280} gives two areas, and a trailing odd
		// element is ignored. Each area adds exactly one peak, at its largest magnitude.
		for (int i = 0; i < areaIndex.length / 2; i++) {
			int startIndex = areaIndex[i * 2];
			int endIndex = areaIndex[i * 2 + 1];

			// 寻找最大值 （1阶段是简单的寻找方式）
			int peakIndex = findPeakIndex(rawData, startIndex, endIndex);

			// 添加峰
			Peak peak = new Peak();
			peak.setIndex(peakIndex);
			float value = DiagDataUtils.getXValueByIndex(peakIndex, dd);
			peak.setValue(value);

			dd.addChild(peak);
		}

		// 保存activeDd的峰
		DiagEditorPage editor = (DiagEditorPage) DPUtils.getActiveGraphicalEditor();
		// The list is built from every container of the active graphical editor, not from dd
		// alone.
		PeakList peakList = getPeakListFromEditor(editor);
		if (peakList != null) {
			savePeakList2WorkSpace(peakList);
			// After saving, the peaks are removed from dd, so they remain only in the workspace
			// list and are not left drawn on the trace.
			dd.clearChildren(DPElementType.Peak);

		}
		NmrDPLog.proLogger().debug("AreaPickPeak4SloventSuppression end");
	}

	/**
	 * 在rawData中从startIndex到endIndex区间找到绝对值最大值的index
	 */
	public static int findPeakIndex(float[] rawData, int startIndex, int endIndex) {
		// 调整值
		if (startIndex > endIndex) {
			int temp = startIndex;
			startIndex = endIndex;
			endIndex = temp;
		}

		if (startIndex < 0) {
			startIndex = 0;
		}

		if (endIndex > rawData.length - 1) {
			endIndex = rawData.length - 1;
		}

		// 寻找最大值 （1阶段是简单的寻找方式）
		int peakIndex = startIndex;
		// Starting below zero lets the first element always win, since magnitudes are never
		// negative. For example, {1,-5,5,3} over 0..3 gives index 1.
		float temp = -1.0f;
		// The loop includes endIndex. Ties keep the first index. If start equals end, that
		// single index is returned.
		for (int i = startIndex; i <= endIndex; i++) {
			if (Math.abs(rawData[i]) > temp) {
				temp = Math.abs(rawData[i]);
				peakIndex = i;
			}
		}
		return peakIndex;
	}

	/** 显示参数：如果不是显示峰标注状态，那么将改为显示峰标注 */
	private static void savePeakDisplayParams(WorkSpace workSpace) {
		if (workSpace == null) {
			NmrDPLog.proLogger().error("Input ws is null.");
			return;
		}

		ParameterSet specShowParaSet = workSpace.getParameterSet("specshowparas");
		if (specShowParaSet == null)
			return;

		Parameter showPeakParam = specShowParaSet.getParameter("show_peaks");

		try {
			NmrDataID id = NmrDataCenter.getInstance().getDataSetID(workSpace);
			File file = new File(id.filePath);

			// 子目录是specshowparas，还是procpars??
			if (!Boolean.parseBoolean(showPeakParam.getStringValue())) {
				showPeakParam.setValue(true);
				new WnmrOut().writeParameterInNmrFile(file, id.treePath + "/specshowparas", showPeakParam, false);
			}

		} catch (HDFException e) {
			// Write failures are logged at debug level and do not stop the picking that follows.
			NmrDPLog.proLogger().debug("save peak display params error. " + e.getMessage());
		}
	}

	/** 标峰结束后保存参数 */
	private static void saveProcStatusParams(WorkSpace ws) {
		if (ws == null) {
			NmrDPLog.proLogger().error("Input ws is null.");
			return;
		}

		// 取出活动处理参数集和处理状态参数集
		ParameterSet procActiveParaSet = ws.getParameterSet("procpara");
		// procpara holds the working values and procparas the status values. The five picking
		// values are copied from the first to the second in memory only, with no file write.
		ParameterSet procStatusParaSet = ws.getParameterSet("procparas");
		if (procActiveParaSet == null || procStatusParaSet == null) {
			NmrDPLog.proLogger().error("Get para set from ws failed.");
			return;
		}

		// 存储相关的处理参数值
		Float ppfrom = ParamSetUtils.getParamter(procActiveParaSet, "ppfrom");
		Float ppto = ParamSetUtils.getParamter(procActiveParaSet, "ppto");
		Float threshold = ParamSetUtils.getParamter(procActiveParaSet, "threshold");
		Float noiseFactor = ParamSetUtils.getParamter(procActiveParaSet, "noisefactor");
		String ppsign = ParamSetUtils.getStrParamter(procActiveParaSet, "ppsign");

		// save
		ParamSetUtils.setParameter(procStatusParaSet, "ppfrom", ppfrom);
		ParamSetUtils.setParameter(procStatusParaSet, "ppto", ppto);
		ParamSetUtils.setParameter(procStatusParaSet, "threshold", threshold);
		ParamSetUtils.setParameter(procStatusParaSet, "noisefactor", noiseFactor);
		ParamSetUtils.setParameter(procStatusParaSet, "ppsign", ppsign);
	}

	/**
	 * Initial peak picking parameters of the workspace
	 */
	public static void initPeakParas(WorkSpace ws) {
		if (ws == null) {
			NmrDPLog.proLogger().error("Input workspace is null.");
			return;
		}

		// Each of the five picking parameters is initialised as a processing parameter with no
		// extra arguments.
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppfrom", new Object[] {});

		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppto", new Object[] {});

		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "noisefactor", new Object[] {});

		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "threshold", new Object[] {});

		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppsign", new Object[] {});
	}

	public static List<Double> getReffrq(WorkSpace ws) {
		if (ws == null) {
			NmrDPLog.proLogger().error("Input workspace is null.");
			return null;
		}

		// Reads reffrq from the status set procparas, not the working set procpara. The element
		// type of the list is an unchecked cast.
		ParameterSet procStatusParas = ws.getParameterSet("procparas");
		return (List<Double>) ParamSetUtils.getListParamter(procStatusParas, "reffrq");
	}

	/**
	 * Adds each new peak whose index is not yet in list, then sorts list by Peak's natural
	 * ordering, which Collections.sort requires Peak to provide.
	 */
	private static void AddAndSort(List<Peak> list, List<Peak> peaks) {
		for (Peak p : peaks) {
			if (!contains(list, p))
				list.add(p);
		}
		Collections.sort(list);
	}

	/**
	 * Peaks count as equal here by index alone; their x values are ignored.
	 */
	private static boolean contains(List<Peak> list, Peak peak) {
		for (Peak p : list) {
			if (p.getIndex() == peak.getIndex())
				return true;
		}

		return false;
	}

}
