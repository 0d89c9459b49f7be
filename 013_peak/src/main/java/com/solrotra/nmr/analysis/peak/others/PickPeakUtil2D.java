package com.solrotra.nmr.analysis.peak.others;

import com.solrotra.nmr.analysis.peak.model.Peak2D;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IPeakPicking2D;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PeakData;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.others.EditPart2DUtils;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Utility class for pick peak
 */
public class PickPeakUtil2D {

	/**
	 * Order matters here. The range must be written to "procpara" before pickPeaks runs, because
	 * pickPeaks copies "procpara" into "procparas" once picking is done.
	 */
	public static void pickPeaksAndSave(DiagEditorPage2D editor, PrecisionPoint startIndex, 
			PrecisionPoint  endIndex, IPeakPicking2D peakPicking2D, boolean deleteOld) {

		// 1 save peak picking range to active parameter set 
		saveProcActiveParams(editor.getWorkSpace(), editor.getDiagData2d(),  startIndex, endIndex);
		// 2 pick peaks
		pickPeaks(editor, startIndex,  endIndex, peakPicking2D, deleteOld);
		// 3 Get peak list
		NmrDPLog.proLogger().debug("Start saving peaks");
		PeakList peakList = getPeakListFromEditor(editor);
		if (peakList != null) {
			save(editor, peakList);
		}
		NmrDPLog.proLogger().debug("Finish saveing peaks");
	}

	/**
	 * perform peak picking in selected area
	 * (selected part of contour plot)
	 * @param editor 								DiagEditorPage2D to be dealt with
	 * @param startIndex						start position to hold box
	 * @param  endIndex							end position to hold box
	 */
	public static void pickPeaks(DiagEditorPage2D editor, PrecisionPoint startIndex, 
			PrecisionPoint  endIndex, IPeakPicking2D peakPicking2D, boolean deleteOld) {
		//1 ensure that startIndex <= endIndex
		if (startIndex.x > endIndex.x) {
			int temp = startIndex.x;
			startIndex.x = endIndex.x;
			endIndex.x = temp;
		}
		if (startIndex.y > endIndex.y) {
			int temp = startIndex.y;
			startIndex.y = endIndex.y;
			endIndex.y = temp;
		}

		//2 get selected DiagEditPart2D when multi-DiagEditPart2D case exists
		DiagEditPart2D targetEditPart = EditPart2DUtils.getTargetDiagEditPart2D(editor);
		if (targetEditPart == null) {
			return;
		}

		//3 peak picking with given area
		thresPickPeaks(targetEditPart, startIndex, endIndex, peakPicking2D, deleteOld);
		//4 save parameters
		saveProcStatusParams(editor.getWorkSpace());
	}

	/**
	 * peak picking
	 * @param targetEditPart 				target DiagEditPart2D to be dealt with
	 * @param startIndex						start position to hold box
	 * @param  endIndex							end position to hold box
	 */
	private static void thresPickPeaks(DiagEditPart2D targetEditPart, PrecisionPoint startIndex, 
			PrecisionPoint  endIndex, IPeakPicking2D peakPicking2D, boolean deleteOld) {
		if (targetEditPart == null || startIndex == null ||  endIndex == null 
				|| peakPicking2D == null) {
			NmrDPLog.proLogger().error("Input is invalid.");
			return;
		}

		//1 obtain parameter set
		DiagData2D dd2D = (DiagData2D) targetEditPart.getModel();
		WorkSpace ws = targetEditPart.getWorkSpace();
		initPeakParas(ws);
		ParameterSet procParaSet = ws.getParameterSet("procpara");
		float threshold = ParamSetUtils.getParamter(procParaSet, "threshold");
		float noisefactor = ParamSetUtils.getParamter(procParaSet, "noisefactor");
		String ppsign = ParamSetUtils.getStrParamter(procParaSet, "ppsign");
		// valueOf throws if ppsign is not the exact name of a PeakSign constant.
		PPStruct.PeakSign peakSign = PPStruct.PeakSign.valueOf(ppsign);

		//2 obtain peak picking arguments
		float absThreshold = threshold * getMaxValue(dd2D);
		float level = getMinContourLevel(dd2D);
		absThreshold = Math.max(absThreshold, level);
		// Maps the sign by ordinal, so PPStruct.PeakSign and IPeakPicking2D.PeakFlag must keep
		// their constants in the same order. A PeakSign with an ordinal past PeakFlag's last
		// constant throws ArrayIndexOutOfBoundsException.
		IPeakPicking2D.PeakFlag flag = IPeakPicking2D.PeakFlag.values()[peakSign.ordinal()];

		//3 peak picking
		int[][] indexs_array = peakPicking2D.getPeaks(noisefactor, absThreshold, flag, 
				startIndex.y, endIndex.y, startIndex.x, endIndex.x);
		// getPeaks takes the row (y) bounds before the column (x) bounds. Its result holds rows in
		// [0] and columns in [1], so x comes from [1] and y from [0].
		List<PrecisionPoint> indexs = new ArrayList<>();
		if (indexs_array != null) {
			// The precise y is set just below row + 1. For example, row 5 becomes 5.99999999,
			// which still truncates to row 5.
			for (int i = 0; i < indexs_array[0].length; ++i) {
				//CAUTION: paras are "x" and "y", not "Y" and "X"(X is related to rows, Y represent columns)
				PrecisionPoint p = new PrecisionPoint(indexs_array[1][i], indexs_array[0][i] + 1 - 0.00000001);
				indexs.add(p);
			}
		}

		//4 renew model data
		// Peaks that already exist are skipped
		if (deleteOld) {
			// With deleteOld, every Peak2D in this diagram is removed. Without it, new points are
			// checked against the existing peaks below.
			dd2D.clearChildren(Peak2D.class);
		}
		List<Peak2D> peaks = new ArrayList<>();
		for (int j = 0; j < indexs.size(); j++) {
			// A duplicate is an exact equal focus index among the diagram's current children.
			// Peaks collected in this loop are not compared with each other.
			if (contains(dd2D, indexs.get(j))) {
				continue;
			}
			Peak2D peak = new Peak2D();
			peak.setFocusIndex(indexs.get(j));
			//value is display need in PPM, while focusIndex is related to row index.
			float ppmX = DiagDataUtils2D.getValueByIndex(indexs.get(j).preciseX, dd2D.getFrqb(), 
					dd2D.getRefFrq(), dd2D.getStride(), SpecXUnit.ppm.toString());
			float ppmY = DiagDataUtils2D.getValueByIndex(indexs.get(j).preciseY, dd2D.getFrqb(), 
					dd2D.getRefFrq1(), dd2D.getStride1(), SpecXUnit.ppm.toString());
			peak.setValue(new PrecisionPoint(ppmX, ppmY));
			peak.setLayout(dd2D.getLayout());
			peaks.add(peak);
		}
		//5 add children to diaggram2d
		dd2D.addChildren(peaks);
	}

	/**
	 * get maximum value absolute value
	 * @param dd2d 		2d diagram data
	 * @return 		max value
	 */
	public static float getMaxValue(DiagData2D dd2d) {
		SpectrumData spec = dd2d.getDatas();
		// Mode 2 reads the real part and any other mode reads the imaginary part.
		// getPeakListFromEditor and getPeakAbsValue make the same choice.
		if (dd2d.getMode() == 2) {
			return Math.max(Math.abs(spec.getMaxReal()), Math.abs(spec.getMinReal()));
		}
		return Math.max(Math.abs(spec.getMaxImag()), Math.abs(spec.getMinImag()));
	}

	/**
	 * get minimum contour level value
	 * @param dd2d 		2d diagram data
	 */
	public static float getMinContourLevel(DiagData2D dd2d) {
		// Levels run from small to large, so this picks the lowest of the displayed ones. For
		// example, 10 levels with 4 displayed gives levels[6]. getLevelDisplay() must be between 1
		// and levels.length.
		float levels[] = dd2d.getLevels();
		//levels is set down to up, i.e. with small values added to large values
		return levels[levels.length - dd2d.getLevelDisplay()];
	}

	/**
	 * get existing peak list from diaggrams in edittor
	 * @param editor 				DiagEditorPage2D where peak list is displayed and obtained
	 * @return						peak list, or null if editor is null
	 */
	public static PeakList getPeakListFromEditor(DiagEditorPage2D editor) {
		if (editor == null) {
			return null;
		}
		float maxValue = 0;
		PeakList peakList = new PeakList();
		List<DiagContainer> containers = editor.getDiagContainers();
		for (DiagContainer container : containers) {
			//get diag data
			DiagData2D dd2D = (DiagData2D) container.getProperty(DPElementType.DiagData2D);
			if (dd2D == null) {
				continue;
			}
			// Numbering restarts at 1 for each container, so a peak is identified by the container
			// number together with this index.
			int index = 0;
			//get float number matrix
			float[][] data = null;
			if (dd2D.getMode() == 2) {
				data = dd2D.getDatas().getDatas(true);
			} else {
				data = dd2D.getDatas().getDatas(false);
			}
			//get peak list
			List<Peak2D> peaks = dd2D.getChildren(Peak2D.class);
			for (Peak2D peak : peaks) {
				index++;
				//get absolute value
				PrecisionPoint position = peak.getFocusIndex();
				// The matrix is indexed [row][column], which means y comes first. Unlike
				// getPeakAbsValue, there is no bounds check here.
				float absValue = data[position.y][position.x];
				PrecisionPoint ppmValue = peak.getValue();
				//get x and y value by diag data plot
				PeakData peakData = new PeakData(container.getNo(), index, (float)ppmValue.preciseX, 
						(float)ppmValue.preciseY, absValue);
				peakList.addPeak(peakData);
				if (Math.abs(absValue) > maxValue) {
					maxValue = Math.abs(absValue);
				}
			}
		}
		//change absolute value into ratio
		if (Math.abs(maxValue) > 1e-4) {
			for (PeakData peakData : peakList.getPeaks()) {
				float ratio = (float)peakData.getAbsValue() / maxValue;
				peakData.setRatio(ratio);
				peakData.setRefValue(ratio * 15.0F);
			}
		}
		return peakList;
	}

	/**
	 * get height of given peak
	 * @param dd2D							2D diaggram data
	 * @param index							position of peak
	 * @return								peak valus
	 */
	public static Float getPeakAbsValue(DiagData2D dd2D, PrecisionPoint index) {
		if (dd2D == null || index == null) {
			return null;
		}
		SpectrumData spec = dd2D.getDatas();
		if (spec == null) {
			return null;
		}
		//get float number matrix
		float[][] data = null;
		if (dd2D.getMode() == 2) {
			data = spec.getDatas(true);
		} else {
			data = spec.getDatas(false);
		}
		// Out-of-range positions return null. An empty matrix fails the row test, so data[0] is
		// never read. The column test assumes every row is as long as row 0.
		if (index.y >= 0 && index.y < data.length) {
			if (index.x >= 0 && index.x < data[0].length) {
				return data[index.y][index.x];
			}
		}
		return null;
	}

	/**
	 * save peak list in model to .nmr file 
	 * @param editor									NMR editor
	 * @param peakList
	 */
	public static void save(DiagEditorPage2D editor, PeakList peakList) {
		// This saves to the globally active data set and workspace, not to the editor's own.
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (id == null || workSpace == null) {
			NmrDPLog.proLogger().error("No active workspace.");
			return;
		}

		// The list is stored in the workspace before the file write, so it stays in memory even if
		// the write fails.
		workSpace.setPeakList(peakList);
		try {
			new WnmrOut().writePeakListInNmrFile(new File(id.filePath), id.treePath +"/" + peakList.getName(), peakList, false);
		} catch (HDFException e) {
			NmrDPLog.proLogger().error("Save PeakList error. " + e.getMessage());
		}

		// The extra editor page is added only when at least one peak exists.
		if (editor != null && peakList != null && !peakList.getPeaks().isEmpty()) {
			MultiPageEditorPart parent = editor.getParent();
			if (parent instanceof NMREditor) {
				((NMREditor) parent).addPage(4);
			}
		}
	}

	/**
	 * save show-peak description parameter
	 */
	public static void savePeakDisplayParams() {
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (id == null || workSpace == null) {
			NmrDPLog.proLogger().error("No active workspace.");
			return;
		}
		ParameterSet specShowParaSet = workSpace.getParameterSet("specshowparas");
		if (specShowParaSet == null) {
			return;
		}
		Parameter showPeakParam = specShowParaSet.getParameter("show_peaks");
		try {
			File file = new File(id.filePath);
			// The file is written only when show_peaks is not already true.
			if (!Boolean.parseBoolean(showPeakParam.getStringValue())) {
				showPeakParam.setValue(true);
				new WnmrOut().writeParameterInNmrFile(file, id.treePath + "/specshowparas", showPeakParam, false);
			}
		} catch (HDFException e) {
			NmrDPLog.proLogger().debug("save peak display params error. " + e.getMessage());
		}
	}

	/**
	 * create peak area in work space
	 * @param  ws
	 */
	public static void initPeakParas(WorkSpace ws) {
		if (ws == null) {
			NmrDPLog.proLogger().error("Input workspace is null.");
			return;
		}
		//processing status
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppfrom");
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppto");
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppfrom1");
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppto1");
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "noisefactor");
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "threshold");
		ParameterManager.initialWsPara(ws, CommonStruct.ParaType.PROC, "ppsign");
	}

	/**
	 * get reffrq
	 * @param 	ws
	 * @return	reffrq and reffrq1, or null if either is missing
	 */
	public static List<Float> getReffrq(WorkSpace ws) {
		if (ws == null) {
			NmrDPLog.proLogger().error("Input workspace is null.");
			return null;
		}
		// This reads the status set "procparas", not the active set "procpara". The method returns
		// null unless both frequencies are present.
		ParameterSet procStatusParas = ws.getParameterSet("procparas");
		List<Float> reffrqList = new CopyOnWriteArrayList<>();
		Float reffrq = ParamSetUtils.getParamter(procStatusParas, "reffrq");
		Float reffrq1 = ParamSetUtils.getParamter(procStatusParas, "reffrq1");
		if (reffrq != null && reffrq1 != null) {
			reffrqList.add(reffrq);
			reffrqList.add(reffrq1);
			return reffrqList;
		}
		return null;
	}

	/**
	 * peak exists in 2D diaggram
	 * @param diagData2d
	 * @param focus
	 * @return
	 */
	private static boolean contains(DiagData2D diagData2d, PrecisionPoint focus) {
		List<Peak2D> peaks = diagData2d.getChildren(Peak2D.class);
		for (Peak2D peak2d : peaks) {
			if (peak2d.getFocusIndex().equals(focus)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * save procPara parameters into procParaS
	 * @param ws												WorkSpace
	 */
	private static void saveProcStatusParams(WorkSpace ws) {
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
		//1 get procPara parameters
		Float ppfrom = ParamSetUtils.getParamter(procActiveParaSet, "ppfrom");
		Float ppfrom1 = ParamSetUtils.getParamter(procActiveParaSet, "ppfrom1");
		Float ppto = ParamSetUtils.getParamter(procActiveParaSet, "ppto");
		Float ppto1 = ParamSetUtils.getParamter(procActiveParaSet, "ppto1");
		Float threshold = ParamSetUtils.getParamter(procActiveParaSet, "threshold");
		Float noiseFactor = ParamSetUtils.getParamter(procActiveParaSet, "noisefactor");
		String ppsign = ParamSetUtils.getStrParamter(procActiveParaSet, "ppsign");

		ParamSetUtils.setParameter(procStatusParaSet, "ppfrom", ppfrom);
		ParamSetUtils.setParameter(procStatusParaSet, "ppfrom1", ppfrom1);
		ParamSetUtils.setParameter(procStatusParaSet, "ppto", ppto);
		ParamSetUtils.setParameter(procStatusParaSet, "ppto1", ppto1);
		ParamSetUtils.setParameter(procStatusParaSet, "threshold", threshold);
		ParamSetUtils.setParameter(procStatusParaSet, "noisefactor", noiseFactor);
		ParamSetUtils.setParameter(procStatusParaSet, "ppsign", ppsign);
	}

	/**
	 * save peak picking range into procPara
	 * @param ws												WorkSpace
	 * @param dd2d
	 * @param startIndex									PrecisionPoint startIndex
	 * @param endIndex										PrecisionPoint endIndex
	 */
	private static void saveProcActiveParams(WorkSpace ws, DiagData2D dd2d, 
			PrecisionPoint startIndex, PrecisionPoint endIndex) {
		if (ws == null) {
			NmrDPLog.proLogger().error("Input ws is null.");
			return;
		}
		ParameterSet procActiveParaSet = ws.getParameterSet("procpara");
		if (procActiveParaSet == null) {
			NmrDPLog.proLogger().error("Get para set from ws failed.");
			return;
		}

		//1. alter startIndex and endIndex to ensure that startIndex < endIndex
		if (startIndex.x > endIndex.x) {
			int temp = startIndex.x;
			startIndex.x = endIndex.x;
			endIndex.x = temp;
		}
		if (startIndex.y > endIndex.y) {
			int temp = startIndex.y;
			startIndex.y = endIndex.y;
			endIndex.y = temp;
		}
		//2.get array index
		int startXIndex = startIndex.x;
		int startYIndex = startIndex.y;
		int endXIndex = endIndex.x;
		int endYIndex = endIndex.y;

		//3.set related ppfrom and ppto arguments for parameters
		//3.1 x-axis
		float stride = dd2d.getStride();
		float reffrq = dd2d.getRefFrq();
		// Here ppm = reffrq - index * stride. For example, 10 - 100 * 0.01 = 9.0. Since
		// startXIndex <= endXIndex and stride is positive, ppfrom >= ppto.
		float startPPM = reffrq - startXIndex * stride;
		float endPPM = reffrq - endXIndex * stride;

		//3.2 y-axis
		float stride1 = dd2d.getStride1();
		float reffrq1 = dd2d.getRefFrq1();
		float startPPM1 = reffrq1 - startYIndex * stride1;
		float endPPM1 = reffrq1 - endYIndex * stride1;

		//4.set arguments
		ParamSetUtils.setParameter(procActiveParaSet, "ppfrom", startPPM);
		ParamSetUtils.setParameter(procActiveParaSet, "ppto", endPPM);
		ParamSetUtils.setParameter(procActiveParaSet, "ppfrom1", startPPM1);
		ParamSetUtils.setParameter(procActiveParaSet, "ppto1", endPPM1);
	}
}
