/*
 * Static helpers that remove fitting curves from a diagram, save them to the active NMR data file
 * and rebuild them from it. Saving walks every container of an editor and copies each FittingCurve
 * child into a FittingCurveData tagged with the container number. The list is then written as a
 * string matrix under the data set's tree path plus the peak type name. Each reader loads that
 * matrix back into FittingCurveData and keeps only rows whose spectrum number equals the number of
 * the diagram's parent container. It then builds new FittingCurve objects from them. Failures are
 * logged, not thrown, and the list-returning readers signal them with null.
 */
package com.solrotra.nmr.analysis.multiplets.curvefitting;

import com.solrotra.nmr.analysis.multiplets.others.Messages;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FittingCurveUtil {

	// 删除所有选中的拟合曲线
	public static void deleteSelectedFittingCurve(DiagData dd) {
		// A null diagram is logged as an error, while an empty diagram or one with nothing
		// selected only raises a user warning.
		if (dd == null) {
			NmrDPLog.proLogger().error("Diagdata is null in deleteSelectedFittingCurve function!");
			return;
		}

		List<FittingCurve> fittingCurveList = dd.getChildren(FittingCurve.class);
		if (fittingCurveList == null || fittingCurveList.size() == 0) {
			NmrDPLog.doubleProWarn(Messages.FittingCurve_NoFittingCurve);
			return;
		} else {
			boolean hasSelected = false;
			for (FittingCurve fittingCurve : fittingCurveList) {
				if (fittingCurve.isSelected()) {
					dd.removeChild(fittingCurve);
					hasSelected = true;
				}
			}
			if (!hasSelected) {
				NmrDPLog.doubleProWarn(Messages.FittingCurve_NoSelectedFittingCurve);
			}
		}
	}

	// 删除所有拟合曲线
	public static void deleteAllFittingCurve(DiagData dd) {
		if (dd == null) {
			NmrDPLog.proLogger().error("Diagdata is null in deleteAllFittingCurve function!");
			return;
		}

		List<FittingCurve> fittingCurveList = dd.getChildren(FittingCurve.class);
		if (fittingCurveList == null || fittingCurveList.size() == 0) {
			NmrDPLog.doubleProWarn(Messages.FittingCurve_NoFittingCurve);
			return;
		} else {
			// Clears every FittingCurve child at once; the warning above fires only when there is
			// nothing to clear.
			dd.clearChildren(FittingCurve.class);
		}
	}

	// 保存拟合曲线模型
	public static void saveFittingCurveToNmrFile(DiagEditorPage editor, String peakType) {
		if (editor == null || peakType == null) {
			NmrDPLog.proLogger().error("Editor is null in saveFittingCurveToNmrFile function!");
			return;
		}
		// 创建拟合曲线数据集
		FittingCurveList fittingCurveListSave = new FittingCurveList(peakType);

		// Curves from all containers go into one list, so a single dataset holds every spectrum's
		// curves, told apart by specNumber.
		List<FittingCurveData> fittingCurveDataList = new ArrayList<FittingCurveData>();
		List<DiagContainer> containers = editor.getDiagContainers();
		for (DiagContainer container : containers) {
			// Containers without 1D diagram data are skipped without a log entry.
			DiagData dd = (DiagData) container.getProperty(DPElementType.DiagData1D);
			if (dd == null) {
				continue;
			}

			List<FittingCurve> fittingCurveList = dd.getChildren(FittingCurve.class);
			if (fittingCurveList == null) {
				NmrDPLog.proLogger().error("FittingCurveList is null in saveFittingCurveToNmrFile function!");
				continue;
			}

			for (FittingCurve fittingCurve : fittingCurveList) {
				FittingCurveData fittingCurveData = new FittingCurveData();
				// 曲线类型（peak/multiplet）
				fittingCurveData.setPeakOrMultipletType(fittingCurve.getPeakOrMultipletType());
				// peak或multiplet的编号
				fittingCurveData.setPeakOrMultipletIndex(fittingCurve.getPeakOrMultipletIndex());
				// The container number is stored as specNumber; the readers match it against the
				// parent container's getNo() to return curves to the same container.
				fittingCurveData.setSpecNumber(container.getNo());
				fittingCurveData.setRangeLeftX(fittingCurve.getRangeLeftX());
				fittingCurveData.setRangeRightX(fittingCurve.getRangeRightX());
				fittingCurveData.setDataSubtractedValue(fittingCurve.getDataSubtractedValue());
				fittingCurveData.setFittedData(fittingCurve.getFittedData());
				fittingCurveDataList.add(fittingCurveData);
			}
		}
		fittingCurveListSave.setFittingCurves(fittingCurveDataList);

		// The active data set and workspace are looked up only after collecting, and saving stops
		// without them.
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();

		if (id == null || workSpace == null) {
			NmrDPLog.proLogger().error("No active workSpace in saveFittingCurveToNmrFile function !");
			return;
		}
		String[][] fitingCurveMatrix = fittingCurveListSave.fittingCurveListToStringMatrix();
		try {
			// The target path is the tree path joined with the dataset name, which equals
			// peakType, so readers must pass the same peakType to find it.
			new WnmrOut().writeStrMatrix(new File(id.filePath), id.treePath + "/" + fittingCurveListSave.getName(),
					fitingCurveMatrix, NmrUser.nmrfilePasswd, false);
		} catch (HDFException e) {
			// Write errors are only logged; the caller receives no signal.
			NmrDPLog.proLogger()
					.error("Save FittingCurve to nmrFile error in saveFittingCurveToNmrFile function." + e.getMessage());
		}
	}

	// 从nmr文件中读取拟合曲线
	public static void getFittingCurveFromNmrFile(DiagData dd, String peakType) {
		if (dd == null || peakType == null) {
			NmrDPLog.proLogger().error("DiagData is null in getFittingCurveFromNmrFile function!");
			return;
		}

		// Reads always target the active data set, not one tied to dd.
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (id == null || workSpace == null) {
			NmrDPLog.proLogger().error("No active workSpace in getFittingCurveFromNmrFile function!");
			return;
		}

		String[][] fittingCurveMatrix = null;
		try {
			fittingCurveMatrix = new WnmrIn().readStrMatrix(new File(id.filePath), id.treePath + "/" + peakType,
					NmrUser.nmrfilePasswd, false);
		} catch (HDFException e) {
			// After a read error the matrix stays null, and the method ends in the no-curves
			// branch below.
			NmrDPLog.proLogger().error("Read FittingCurveList error from nmrFile." + e.getMessage());
		}
		if (fittingCurveMatrix != null && fittingCurveMatrix.length > 0) {
			// The parent of dd is cast through Object to DiagContainer below; this throws
			// ClassCastException at run time if the parent is anything else.
			FittingCurveList fittingCurveList = new FittingCurveList(peakType);
			// 把StringMatrix 转换成fittingCurveList
			fittingCurveList.stringMatrixToFittingCurveList(fittingCurveMatrix);
			// 按所在diagcontainer的编号筛选曲线
			List<FittingCurveData> fittingCurveDataList = fittingCurveList
					.getFittingCurvesBySpecNumber(((DiagContainer) (Object) dd.getParent()).getNo());
			if (fittingCurveDataList == null) {
				NmrDPLog.proLogger().error("fittingCurveDataList is null!");
				return;
			}
			List<FittingCurve> fittingCurveListShow = new ArrayList<FittingCurve>();
			for (FittingCurveData fittingCurveData : fittingCurveDataList) {
				FittingCurve fittingCurve = new FittingCurve();
				// Any type string other than exactly "Multiplet", including one with different
				// case, makes the curve a peak; a null type throws here.
				if (fittingCurveData.getPeakOrMultipletType().equals("Multiplet")) {
					fittingCurve.setTypeAsMultiplet();
				} else {
					fittingCurve.setTypeAsPeak();
				}
				fittingCurve.setPeakOrMultipletIndex(fittingCurveData.getPeakOrMultipletIndex());
				fittingCurve.setRangeLeftX(fittingCurveData.getRangeLeftX());
				fittingCurve.setRangeRightX(fittingCurveData.getRangeRightX());
				fittingCurve.setDataSubtractedValue(fittingCurveData.getDataSubtractedValue());
				fittingCurve.setFittedData(fittingCurveData.getFittedData());
				fittingCurveListShow.add(fittingCurve);
			}
			// Curves already on dd are not removed before these are added.
			dd.addChildren(fittingCurveListShow);
		} else {
			NmrDPLog.proLogger().info("No FittingCurveList in nmr File!");
		}
	}

	/**
	 * Same read and filter as getFittingCurveFromNmrFile, but returns the curves instead of adding
	 * them to dd. Null means bad input, no active workspace, a failed read or no stored matrix. An
	 * empty list means the file has curves, but none for this container.
	 */
	public static List<FittingCurve> getFittingCurveListFromNmrFile(DiagData dd, String peakType) {

		if (dd == null || peakType == null) {
			NmrDPLog.proLogger().error("DiagData is null in getFittingCurveFromNmrFile function!");
			return null;
		}

		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (id == null || workSpace == null) {
			NmrDPLog.proLogger().error("No active workSpace in getFittingCurveFromNmrFile function!");
			return null;
		}

		String[][] fittingCurveMatrix = null;
		try {
			fittingCurveMatrix = new WnmrIn().readStrMatrix(new File(id.filePath), id.treePath + "/" + peakType,
					NmrUser.nmrfilePasswd, false);
		} catch (HDFException e) {
			NmrDPLog.proLogger().error("Read FittingCurveList error from nmrFile." + e.getMessage());
		}
		if (fittingCurveMatrix != null && fittingCurveMatrix.length > 0) {
			FittingCurveList fittingCurveList = new FittingCurveList(peakType);
			// 把StringMatrix 转换成fittingCurveList
			fittingCurveList.stringMatrixToFittingCurveList(fittingCurveMatrix);
			// 按所在diagcontainer的编号筛选曲线
			List<FittingCurveData> fittingCurveDataList = fittingCurveList
					.getFittingCurvesBySpecNumber(((DiagContainer) (Object) dd.getParent()).getNo());
			if (fittingCurveDataList == null) {
				NmrDPLog.proLogger().error("fittingCurveDataList is null!");
				return null;
			}
			List<FittingCurve> fittingCurveListShow = new ArrayList<FittingCurve>();
			for (FittingCurveData fittingCurveData : fittingCurveDataList) {
				FittingCurve fittingCurve = new FittingCurve();
				if (fittingCurveData.getPeakOrMultipletType().equals("Multiplet")) {
					fittingCurve.setTypeAsMultiplet();
				} else {
					fittingCurve.setTypeAsPeak();
				}
				fittingCurve.setPeakOrMultipletIndex(fittingCurveData.getPeakOrMultipletIndex());
				fittingCurve.setRangeLeftX(fittingCurveData.getRangeLeftX());
				fittingCurve.setRangeRightX(fittingCurveData.getRangeRightX());
				fittingCurve.setDataSubtractedValue(fittingCurveData.getDataSubtractedValue());
				fittingCurve.setFittedData(fittingCurveData.getFittedData());
				fittingCurveListShow.add(fittingCurve);
			}
			return fittingCurveListShow;
		} else {
			NmrDPLog.proLogger().info("No FittingCurveList in nmr File!");
			return null;
		}

	}

	/**
	 * Reads the file once and splits its curves per diagram. The outer list follows ddList in
	 * order, with one inner list per entry, possibly empty. Returns null under the same conditions
	 * as the single-diagram reader.
	 */
	public static List<List<FittingCurve>> getAllFittingCurveListFromNmrFile(List<DiagData> ddList, String peakType) {

		if (ddList == null || peakType == null) {
			NmrDPLog.proLogger().error("DiagData is null in getFittingCurveFromNmrFile function!");
			return null;
		}

		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (id == null || workSpace == null) {
			NmrDPLog.proLogger().error("No active workSpace in getFittingCurveFromNmrFile function!");
			return null;
		}

		String[][] fittingCurveMatrix = null;
		try {
			fittingCurveMatrix = new WnmrIn().readStrMatrix(new File(id.filePath), id.treePath + "/" + peakType,
					NmrUser.nmrfilePasswd, false);
		} catch (HDFException e) {
			NmrDPLog.proLogger().error("Read FittingCurveList error from nmrFile." + e.getMessage());
		}
		if (fittingCurveMatrix != null && fittingCurveMatrix.length > 0) {
			FittingCurveList fittingCurveList = new FittingCurveList(peakType);
			// 把StringMatrix 转换成fittingCurveList
			fittingCurveList.stringMatrixToFittingCurveList(fittingCurveMatrix);
			// An empty ddList yields an empty outer list once the matrix has been read.
			List<List<FittingCurve>> fittingCurveLists = new ArrayList<List<FittingCurve>>();
			for (DiagData dd : ddList) {
				// 按所在diagcontainer的编号筛选曲线
				List<FittingCurveData> fittingCurveDataList = fittingCurveList
						.getFittingCurvesBySpecNumber(((DiagContainer) (Object) dd.getParent()).getNo());
				if (fittingCurveDataList == null) {
					NmrDPLog.proLogger().error("fittingCurveDataList is null!");
					return null;
				}
				List<FittingCurve> fittingCurveListShow = new ArrayList<FittingCurve>();
				for (FittingCurveData fittingCurveData : fittingCurveDataList) {
					FittingCurve fittingCurve = new FittingCurve();
					if (fittingCurveData.getPeakOrMultipletType().equals("Multiplet")) {
						fittingCurve.setTypeAsMultiplet();
					} else {
						fittingCurve.setTypeAsPeak();
					}
					fittingCurve.setPeakOrMultipletIndex(fittingCurveData.getPeakOrMultipletIndex());
					fittingCurve.setRangeLeftX(fittingCurveData.getRangeLeftX());
					fittingCurve.setRangeRightX(fittingCurveData.getRangeRightX());
					fittingCurve.setDataSubtractedValue(fittingCurveData.getDataSubtractedValue());
					fittingCurve.setFittedData(fittingCurveData.getFittedData());
					fittingCurveListShow.add(fittingCurve);
				}
				fittingCurveLists.add(fittingCurveListShow);
			}
			return fittingCurveLists;
		} else {
			NmrDPLog.proLogger().info("No FittingCurveList in nmr File!");
			return null;
		}

	}

	/**
	 * 通过Multiplet或者Peak的编号获取拟合曲线
	 * 
	 * @param fittingCurves
	 * @param peakIndex
	 * @return 匹配的拟合曲线，没有时为null
	 */
	public static FittingCurve getFittingCurveByPeakIndex(List<FittingCurve> fittingCurves, int peakIndex) {
		// A negative index is treated like a null list; when several curves share the index, the
		// first in list order is returned.
		if (fittingCurves == null || peakIndex < 0) {
			NmrDPLog.proLogger().error("The parameters passed in are incorrect.");
			return null;
		}

		FittingCurve target = fittingCurves.stream()
				.filter(fc -> (fc.getPeakOrMultipletIndex() == peakIndex))
				.findFirst()
				.orElse(null);

		return target;
	}
}
