/*
 * Manages the peak-picking tools of a 1D spectrum editor and copies the peaks of one reference
 * spectrum onto every other spectrum. The tool side works through setCurrentHandler: resetAllMode
 * first disposes every mouse handler, then one handler is created and its toolbar button (looked
 * up in buttonMap by ids 16 to 20) is selected. The copy side takes each reference peak and looks
 * for the nearest local maximum of absolute intensity within peakSearchEpsilon points, either in
 * each spectrum's own trace or in the IcoShift-aligned matrix. A new peak is refitted only when
 * its reference peak had a fitting curve. The editor and buttonMap start null and are supplied
 * through setters, so they must be set before any mode or spectrum method runs.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util;

import com.solrotra.nmr.analysis.exponentialfitting.language.Messages;
import com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.IcoShiftUtil;
import com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.algorithm.Icoshift2.icoshift_2;
import com.solrotra.nmr.analysis.multiplets.curvefitting.FittingCurve;
import com.solrotra.nmr.analysis.multiplets.curvefitting.FittingCurveUtil;
import com.solrotra.nmr.analysis.multiplets.curvefitting.MultipletFittingAlgorithm;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.peak.handler.AreaPickPeakHander;
import com.solrotra.nmr.analysis.peak.handler.PeakPivotFigHandler;
import com.solrotra.nmr.analysis.peak.handler.RectPickPeakHander;
import com.solrotra.nmr.analysis.peak.handler.ThrePeakFigHandler;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil1D;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.gef.EditDomain;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;

public class PickPeakHandler {
	private DiagCommonEditor editor = null;
	/**
	 * Toolbar buttons keyed by tool id: 16 threshold, 17 manual, 18 area, 19 range, 20
	 * range-and-fit; the mode methods read this map directly.
	 */
	private HashMap<Integer, Button> buttonMap = null;
	/**
	 * The five handler fields below are the live mouse tools; after setCurrentHandler at most one
	 * of them is non-null, because resetAllMode disposes and nulls each first.
	 */
	private ThrePeakFigHandler thresFigHandler = null;
	private PeakPivotFigHandler manualFigHandler = null;
	private AreaPickPeakHander areaPickPeakHander = null;
	private RectPickPeakHander rectPickPeakHander = null;
	private RectPickPeakAndFitHandler rectPickPeakAndFitHander = null;
	
	/**
	 * With the default of 20 the window spans up to 41 points; since a peak needs two neighbours
	 * on each side, the first two and last two points of the data are never reported.
	 */
	private int peakSearchEpsilon = 20;//峰搜索范围的一半，即[peakIndex-peakSearchEpsilon,peakIndex+peakSearchEpsilon]
	
	/**
	 * Works on the spectrum of the currently targeted edit part, which becomes the reference; the
	 * user must confirm before any spectrum is changed.
	 */
	public void applyPeakToAllSpectrum() {
		DiagData refDiagData = getTargetDiagData();
		if (refDiagData == null) {
			NmrDPLog.proLogger().error("DiagData is null in applyPeakToAllSpectrum function!");
			return;
		}
		//向用户确认是否可以继续执行
		boolean confirmation = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Apply Confirm", 
				"Whether to set the current spectrum as reference and apply its peaks to all spectrum?");
		if (confirmation == false) {
			NmrDPLog.doubleProInfo("Application cancel.");
			return;
		}
		//处理过程开始
		//清除原来的peak和fittingCurve
		List<Peak> refPeakList = refDiagData.getChildren(Peak.class);
		// The empty case also clears the reference itself, so its leftover fitting curves go too.
		if (refPeakList.isEmpty()) {//如果参考谱上没有峰则清除所有谱的峰和拟合曲线
			for (DiagContainer dc : editor.getDiagContainers()) {
				DiagData dd = dc.getProperty(DPElementType.DiagData1D);
				if (dd == null) {
					continue;
				}
				dd.clearChildren(Peak.class);
				dd.clearChildren(FittingCurve.class);
			}
			NmrDPLog.doubleProInfo("Application success.");
			return;
		}
		
		// Sorted so that new peaks are generated in ascending reference order; AddAndSort re-sorts
		// the result anyway.
		Collections.sort(refPeakList);
		List<FittingCurve> refFittingCurves = refDiagData.getChildren(FittingCurve.class);
		
		for (DiagContainer dc : editor.getDiagContainers()) {
			DiagData dd = dc.getProperty(DPElementType.DiagData1D);
			// The reference is skipped, so its own peaks and curves stay as they are while every
			// other spectrum is cleared and rebuilt.
			if (dd != null && dd != refDiagData) {
				dd.clearChildren(Peak.class);
				dd.clearChildren(FittingCurve.class);
				// A null or empty result leaves the spectrum with no peaks, because it was already
				// cleared above.
				List<Peak> newPeakList = getPeakListByRefPeakList(dd, refPeakList, refFittingCurves);
				if (newPeakList != null && !newPeakList.isEmpty()) {
					dd.addChildren(newPeakList);
				}
			}
		}
		NmrDPLog.doubleProInfo("Application success.");
	}
	
	/**
	 * Same flow as applyPeakToAllSpectrum, but the peak search runs on IcoShift-aligned data, so
	 * peaks that drift between spectra still line up with the reference.
	 */
	public void applyPeakToAllSpectrumWithIcoShift() {
		DiagData refDiagData = getTargetDiagData();
		if (refDiagData == null) {
			NmrDPLog.proLogger().error("DiagData is null in applyPeakToAllSpectrum function!");
			return;
		}
		//向用户确认是否可以继续执行
		boolean confirmation = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Apply Confirm", 
				"Whether to set the current spectrum as reference and apply its peaks to all spectrum?");
		if (confirmation == false) {
			NmrDPLog.doubleProInfo("Application cancel.");
			return;
		}
		//处理过程开始
		//清除原来的peak和fittingCurve
		List<Peak> refPeakList = refDiagData.getChildren(Peak.class);
		if (refPeakList.isEmpty()) {//如果参考谱上没有峰则清除所有谱的峰和拟合曲线
			for (DiagContainer dc : editor.getDiagContainers()) {
				DiagData dd = dc.getProperty(DPElementType.DiagData1D);
				if (dd == null) {
					continue;
				}
				dd.clearChildren(Peak.class);
				dd.clearChildren(FittingCurve.class);
			}
			NmrDPLog.doubleProInfo("Application success.");
			return;
		}
		
		Collections.sort(refPeakList);
		//icoShift相关准备
		icoshift_2 icoShift = IcoShiftUtil.icoShift(editor.getDiagContainers());
		double[][] dividedRange = IcoShiftUtil.getDividedRange(editor.getDiagContainers());
		// The reference's container number selects its column when converting its peak indices
		// into aligned coordinates.
		int refDiagNum = ((DiagContainer) refDiagData.getParent()).getNo();
		int[] refPeakIndexIcoShiftArray = IcoShiftUtil.convertPeakIndexToIcoShift(icoShift, dividedRange, refPeakList, refDiagNum);
		for (DiagContainer dc : editor.getDiagContainers()) {
			int diagNum = dc.getNo();
			DiagData dd = dc.getProperty(DPElementType.DiagData1D);
			if (dd != null && dd != refDiagData) {
				dd.clearChildren(Peak.class);
				dd.clearChildren(FittingCurve.class);
				List<Peak> newPeakList = getPeakListByRefPeakIndexIcoShiftArray(icoShift, diagNum, refPeakIndexIcoShiftArray, dividedRange, dd, refDiagData);
				if (newPeakList != null && !newPeakList.isEmpty()) {
					dd.addChildren(newPeakList);
				}
			}
		}
		NmrDPLog.doubleProInfo("Application success.");
	}
	
	/**
	 * 根据给定的参考峰索引列表，从icoShift返回的cdata中找到合适的峰索引。
	 * @param icoShift icoShift返回的对象；
	 * @param diagNum 需要寻找的谱图号；
	 * @param refPeakIndexArray 参考峰索引到icoShift上转换后的索引列表；
	 * @param dividedRange 各个区间划分的记录，为了将正常的峰索引转化为icoShift的索引的传递参数；
	 * @param dd 该diagnum的diagdata；
	 * @param refDiagData 参考的diagdata；
	 * @return 根据给定的参考峰索引列表所寻找到的在另一个谱图上的峰列表；
	 */
	private List<Peak> getPeakListByRefPeakIndexIcoShiftArray(icoshift_2 icoShift, int diagNum, int[] refPeakIndexArray, double[][] dividedRange, DiagData dd, DiagData refDiagData) {
		// A null result makes the caller add nothing, so the already-cleared spectrum stays
		// without peaks.
		if (icoShift.getCdata() == null || icoShift.getIndicators_4() == null || dividedRange == null || refPeakIndexArray == null || diagNum < 0 || dd == null || refDiagData == null) {
			return null;
		}
		List<Peak> newPeakList = new ArrayList<Peak>();
		List<FittingCurve> refFittingCurves = refDiagData.getChildren(FittingCurve.class);
		for (int refPeakIndex : refPeakIndexArray) {//找到了参考峰在icoShift指定的参考谱上的索引，将其转化为正常的索引，即没有平移时候特定谱的索引
			int refPeakIndexSource = IcoShiftUtil.convertIcoShiftToPeakIndex(icoShift, dividedRange, refPeakIndex, ((DiagContainer) refDiagData.getParent()).getNo());
			//根据icoShift的平移结果找到峰
			int newPeakIndex = findNearPeakIndexWithIcoShift(icoShift.getCdata(), diagNum, refPeakIndex);
			// Falling back keeps one new peak per reference peak, even where the window holds no
			// clear maximum.
			if (newPeakIndex == -1) {//如果没找到则直接使用参考谱上的峰索引
				newPeakIndex = refPeakIndex;
			}
			//将峰索引转换为实际索引
			newPeakIndex = IcoShiftUtil.convertIcoShiftToPeakIndex(icoShift, dividedRange, newPeakIndex, diagNum);
			
			Peak newPeak = new Peak();
			newPeak.setIndex(newPeakIndex);
			newPeak.setValue(DiagDataUtils.getXValueByIndex(newPeakIndex, dd));
			newPeakList.add(newPeak);
			
			//峰参考峰列表中的峰没有生成拟合曲线则不生成新峰的拟合曲线
			final int auxIndex = refPeakIndexSource;
			FittingCurve refFittingCurve = refFittingCurves.stream().filter(fc -> fc.getPeakOrMultipletIndex() == auxIndex)
					.findFirst().orElse(null);
			if (refFittingCurve != null) {
				List<Peak> peakListToFit = new ArrayList<Peak>();
				peakListToFit.add(newPeak);
				// Each new peak is passed to the fitter in its own one-element list, so fits are
				// made per peak, not per group.
				MultipletFittingAlgorithm.PeakCurveFitting(dd, peakListToFit);
			}
		}
		List<Peak> validPeakList = new ArrayList<Peak>();
		// Reference peaks that snap to the same maximum collapse here; for example, references at
		// 100 and 104 that both find a peak at 102 yield one peak at 102.
		AddAndSort(validPeakList, newPeakList);
		return validPeakList;
	}
	
	//从参考峰列表生成相应的新的带拟合曲线的峰列表
	private List<Peak> getPeakListByRefPeakList(DiagData dd, List<Peak> refPeakList, List<FittingCurve> refFittingCurves) {
		if (dd == null || refPeakList == null || refPeakList.isEmpty() || refFittingCurves == null) {
			NmrDPLog.proLogger().error("The param is null in getPeakListByRefPeakList function!");
			return null;
		}
		
		List<Peak> newPeakList = new ArrayList<Peak>();
		for (Peak refPeak : refPeakList) {
			// The search runs around the reference index itself, so this assumes the spectra share
			// the same point grid.
			int newPeakIndex = findNearPeakIndex(dd, refPeak.getIndex());
			if (newPeakIndex == -1) {//如果没找到则直接使用参考谱上的峰索引
				newPeakIndex = refPeak.getIndex();
			}
			Peak newPeak = new Peak();
			newPeak.setIndex(newPeakIndex);
			newPeak.setValue(DiagDataUtils.getXValueByIndex(newPeakIndex, dd));
			newPeakList.add(newPeak);
			//峰参考峰列表中的峰没有生成拟合曲线则不生成新峰的拟合曲线
			FittingCurve refFittingCurve = refFittingCurves.stream().filter(fc -> fc.getPeakOrMultipletIndex() == refPeak.getIndex())
					.findFirst().orElse(null);
			if (refFittingCurve != null) {
				List<Peak> peakListToFit = new ArrayList<Peak>();
				peakListToFit.add(newPeak);
				MultipletFittingAlgorithm.PeakCurveFitting(dd, peakListToFit);
			}
		}
		List<Peak> validPeakList = new ArrayList<Peak>();
		AddAndSort(validPeakList, newPeakList);
		return validPeakList;
	}
		 
		 //将两个峰列表合并排序
		private static void AddAndSort(List<Peak> list, List<Peak> peaks) {
			if (list == null || peaks == null) {
				NmrDPLog.proLogger().error("list or peaks is null in AddAndSort function!");
				return;
			}
			for (Peak p : peaks) {
				if (!contains(list, p)) {
					list.add(p);
				}
			}
			Collections.sort(list);
		}
		
		//是否存在这个峰
		private static boolean contains(List<Peak> list, Peak peak) {
			if (list == null) {
				NmrDPLog.proLogger().error("peakList incoming is null in contains function!");
				return false;
			}
			if (peak == null) {
				NmrDPLog.proLogger().error("peak incoming is null in contains function!");
				return false;
			}
			for (Peak p : list) {
				if (p.getIndex() == peak.getIndex()) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * 根据icoShift平移得到的数据矩阵查找在特定diagNum下某个峰的附近的峰
		 * @param specData icoShift的cdata，即平移后的矩阵数据；
		 * @param diagNum 谱号；
		 * @param refPeakIndex 参考峰索引；
		 * @return 找到的峰索引，-1为未找到；
		 */
		private int findNearPeakIndexWithIcoShift(double[][] specData, int diagNum, int refPeakIndex) {
			if (specData == null || refPeakIndex < 0 || refPeakIndex >= specData.length) {
				NmrDPLog.proLogger().error("No diagdata in findNearPeakIndexWithIcoShift function!");
				return -1;
			}
			//在参考峰索引附近找到最近的峰位置
			int startIndex = refPeakIndex - peakSearchEpsilon;
			if (startIndex < 0) {
				startIndex = 0;
			}
			int endIndex = refPeakIndex + peakSearchEpsilon;
			if (endIndex > specData.length - 1) {
				endIndex = specData.length - 1;
			}
			
			List<Integer> peakIndexList = new ArrayList<Integer>();
			for (int i = startIndex; i <= endIndex; i++) {
				// Points too close to either end are skipped so that the i-2 and i+2 reads below
				// stay inside the array.
				if (i < 2 || i + 2 >= specData.length) {//前/后移至少两个索引
					continue;
				}
				// A peak must be strictly greater in magnitude than both of its neighbours on each
				// side, so a flat top of equal values gives no peak.
				boolean isLeftHigher = (Math.abs(specData[i][diagNum]) > Math.abs(specData[i-1][diagNum]) && Math.abs(specData[i][diagNum]) > Math.abs(specData[i-2][diagNum]));
				boolean isRightHigher = (Math.abs(specData[i][diagNum]) > Math.abs(specData[i+1][diagNum]) && Math.abs(specData[i][diagNum]) > Math.abs(specData[i+2][diagNum]));
				if (isLeftHigher && isRightHigher) {
					peakIndexList.add(i);//只记录单个峰
				}
			}
			int nearestIndex = -1; 
			int minDistance = Integer.MAX_VALUE;
			// Double.MIN_VALUE is the smallest positive double, not the most negative; it is
			// replaced by the first candidate's magnitude anyway.
			double maxPeakValue = Double.MIN_VALUE;
			for (int index : peakIndexList) {
				//第一步：根据索引距离最近优先级
				int distance = Math.abs(index - refPeakIndex);
				if (distance < minDistance) {
					minDistance = distance;
					nearestIndex = index;
					maxPeakValue = Math.abs(specData[index][diagNum]);
				}else if (distance == minDistance) {//索引距离相同则能量大者优先
					//第二步：根据峰能量优先级
					if (Math.abs(specData[index][diagNum]) > maxPeakValue) {
						nearestIndex = index;
						maxPeakValue = Math.abs(specData[index][diagNum]);
					}else if (Math.abs(specData[index][diagNum]) == maxPeakValue) {//能量相等则索引较小者优先
						//第三步：根据峰索引优先级
						if (index < nearestIndex) {
							nearestIndex = index;
						}
					}
				}
			}
			return nearestIndex;
		}
		
		//查找在特定dd下某个峰的附近的峰
		private int findNearPeakIndex(DiagData dd, int refPeakIndex) {
			// Returns -1 for an index outside the data, which makes the caller fall back to the
			// reference index.
			if (dd == null || refPeakIndex < 0 || refPeakIndex > dd.getDataSize() - 1) {
				NmrDPLog.proLogger().error("No diagdata in findNearPeakIndex function!");
				return -1;
			}
			float[] rawData = null;
			// The real or the imaginary part is searched, matching the part the spectrum currently
			// marks with isReal.
			if (dd.isReal()) {
				rawData = dd.getTrace().getRealData();
			}else {
				rawData = dd.getTrace().getImagData();
			}
			
			//在参考峰索引附近找到最近的峰位置
			int startIndex = refPeakIndex - peakSearchEpsilon;
			if (startIndex < 0) {
				startIndex = 0;
			}
			int endIndex = refPeakIndex + peakSearchEpsilon;
			if (endIndex > dd.getDataSize() - 1) {
				endIndex = dd.getDataSize() - 1;
			}
			
			List<Integer> peakIndexList = new ArrayList<Integer>();
			for (int i = startIndex; i <= endIndex; i++) {
				if (i < 2 || i + 2 >= dd.getDataSize()) {//前/后移至少两个索引
					continue;
				}
				boolean isLeftHigher = (Math.abs(rawData[i]) > Math.abs(rawData[i-1]) && Math.abs(rawData[i]) > Math.abs(rawData[i-2]));
				boolean isRightHigher = (Math.abs(rawData[i]) > Math.abs(rawData[i+1]) && Math.abs(rawData[i]) > Math.abs(rawData[i+2]));
				if (isLeftHigher && isRightHigher) {
					peakIndexList.add(i);//只记录单个峰
				}
			}
			int nearestIndex = -1; 
			int minDistance = Integer.MAX_VALUE;
			float maxPeakValue = Float.MIN_VALUE;
			for (int index : peakIndexList) {
				//第一步：根据索引距离最近优先级
				int distance = Math.abs(index - refPeakIndex);
				if (distance < minDistance) {
					minDistance = distance;
					nearestIndex = index;
					maxPeakValue = Math.abs(rawData[index]);
				}else if (distance == minDistance) {//索引距离相同则能量大者优先
					//第二步：根据峰能量优先级
					if (Math.abs(rawData[index]) > maxPeakValue) {
						nearestIndex = index;
						maxPeakValue = Math.abs(rawData[index]);
					}else if (Math.abs(rawData[index]) == maxPeakValue) {//能量相等则索引较小者优先
						//第三步：根据峰索引优先级
						if (index < nearestIndex) {
							nearestIndex = index;
						}
					}
				}
			}
			return nearestIndex;
		}
		
		/**
		  * 删除目标谱图上选中的峰;
		  */
		public void deleteSelectedPeak() {
			DiagData dd = getTargetDiagData();
			if (dd == null) {
				NmrDPLog.proLogger().error("No target diagdata!");
				return;
			}
			List<Peak> peaks = dd.getChildren(Peak.class);
			List<Peak> deletedPeaks = new ArrayList<Peak>();
			for (Peak peak : peaks) {
				if (peak.isSelected()) {
					deletedPeaks.add(peak);
				}
			}
			if (deletedPeaks.isEmpty()) {
				String message = Messages.PickPeak_NoSelected;
				NmrDPLog.doubleProWarn(message);
				return;
			}
			for (Peak peakToDelete : deletedPeaks) {
				MultipletFittingAlgorithm.deleteFittingCurveBypeak(dd, peakToDelete);
			}			
			dd.removeChildren(deletedPeaks);
		}
		
		/**
		 * 删除所有峰;
		 */
		public void deleteAllPeak() {
			DiagData dd = getTargetDiagData();
			if (dd == null) {
				NmrDPLog.proLogger().error("No target diagdata!");
				return;
			}	
			List<Peak> peaks = dd.getChildren(Peak.class);
			if (peaks == null || peaks.isEmpty()) {
				String message = Messages.PickPeak_NoPeak;
				NmrDPLog.doubleProWarn(message);
				return;
			}
			dd.clearChildren(FittingCurve.class);
			dd.clearChildren(Peak.class);
		}
		
		/**
		 * Returns null when no edit part is targeted; otherwise the part's model is cast to
		 * DiagData.
		 */
		private DiagData getTargetDiagData() {
			DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();
			if (editPart != null) {
				return (DiagData) editPart.getModel();
			}
			return null;
		}
		
		/**
		 * Turns off every picking tool and switches the editor back to its default tool.
		 */
		public void disposeAllHandler() {
			resetAllMode();
			zoomMode(true);
		}
		
		/**
		 * Leaves without saving: peaks stay in the model, and every fitting curve is discarded.
		 */
		public void exitPressed() {
			List<DiagContainer> dcList = editor.getDiagContainers();
			if (dcList == null || dcList.isEmpty()) {
				NmrDPLog.proLogger().error("No diagdata in current editor!");
				return;
			}
			for (DiagContainer dc : dcList) {
				DiagData dd = dc.getProperty(DPElementType.DiagData1D);
				if (dd == null) {
					NmrDPLog.proLogger().error("No diagdata in diagContainer!");
					continue;
				}
				DiagFigRender dfr = dd.getFigureRender();
				if (dfr == null) {
					NmrDPLog.proLogger().error("No diagFigRender in diagdata!");
					continue;
				}
				//强制刷新display
				dfr.setShowPeaks(false);
				dfr.setShowPeaks(true);
				dfr.setShowMultiplets(false);
				dfr.setShowMultiplets(true);
				//删除所有FittingCurve
				dd.clearChildren(FittingCurve.class);
			}
		}
		
		/**
		 * Saves the peak list and then the fitting curves under the key "peakFittingCurves", the
		 * same key initialPeak reads back, before clearing the curves from the model.
		 */
		public void saveAndExitPressed() {
			List<DiagContainer> dcList = editor.getDiagContainers();
			if (dcList == null || dcList.isEmpty()) {
				NmrDPLog.proLogger().error("No diagdata in current editor!");
				return;
			}
			NmrDPLog.proLogger().debug("Start saving peaks");
			PeakList peakList = PickPeakUtil1D.getPeakListFromEditor((DiagEditorPage)editor);
			if (peakList != null) {
				PickPeakUtil1D.savePeakList((DiagEditorPage)editor, peakList);
			}
			NmrDPLog.proLogger().debug("Finish saving peaks");
			//保存拟合曲线图表
			FittingCurveUtil.saveFittingCurveToNmrFile((DiagEditorPage)editor, "peakFittingCurves");
			for (DiagContainer dc : dcList) {
				DiagData dd = dc.getProperty(DPElementType.DiagData1D);
				if (dd == null) {
					NmrDPLog.proLogger().error("No diagdata in diagContainer!");
					continue;
				}
				DiagFigRender dfr = dd.getFigureRender();
				if (dfr == null) {
					NmrDPLog.proLogger().error("No diagFigRender in diagdata!");
					continue;
				}
				//强制刷新display
				dfr.setShowMultiplets(false);
				dfr.setShowMultiplets(true);
				//删除所有FittingCurve
				dd.clearChildren(FittingCurve.class);
			}
		}
		
		/**
		 * Reloads the saved fitting curves into each spectrum in place of its multiplets.
		 */
		public void initialPeak() {
			List<DiagContainer> dcList = editor.getDiagContainers();
			if (dcList == null || dcList.isEmpty()) {
				NmrDPLog.proLogger().error("No diagdata in current editor!");
				return;
			}
			// Containers are ordered by number so that ddList lines up with the per-spectrum lists
			// that the loader returns.
			Collections.sort(dcList, (o1, o2) -> {
				return o1.getNo() - o2.getNo();
			});//根据图谱编号升序排序
			
			List<DiagData> ddList = new ArrayList<DiagData>();
			for (DiagContainer dc : dcList) {
				DiagData dd = dc.getProperty(DPElementType.DiagData1D);
				ddList.add(dd);
			}
			List<List<FittingCurve>> fLists = FittingCurveUtil.getAllFittingCurveListFromNmrFile(ddList, "peakFittingCurves");
			int count = 0;
			for (DiagData dd : ddList) {
				if (dd == null) {
					NmrDPLog.proLogger().error("No diagdata in diagContainer!");
					// count advances even for a null spectrum, so later spectra still take their
					// own list; for example, if the second spectrum is null, the third gets
					// fLists.get(2).
					count++;
					continue;
				}
				dd.clearChildren(Multiplet.class);
				if (fLists != null && !fLists.isEmpty()) {
					dd.addChildren(fLists.get(count++));
				}
			}
		}
	
		/**
		 * Only handlers that currently exist are retargeted; a handler created later starts from
		 * the editor.
		 */
		public void updateTargetDiagEditpartForHandler(DiagEditPart targetDiagEditPart) {
			if (targetDiagEditPart == null) {
				NmrDPLog.proLogger().error("DiagEditpart is null in updateTargetDiagEditpartForHandler function.");
				return;
			}
			if (thresFigHandler != null) {
				thresFigHandler.setTargetEditPart(targetDiagEditPart);
			}
			if (manualFigHandler != null) {
				manualFigHandler.setTargetEditPart(targetDiagEditPart);
			}
			if (areaPickPeakHander != null) {
				areaPickPeakHander.setTargetEditPart(targetDiagEditPart);
			}
			if (rectPickPeakHander != null) {
				rectPickPeakHander.setTargetEditPart(targetDiagEditPart);
			}
			if (rectPickPeakAndFitHander != null) {
				rectPickPeakAndFitHander.setTargetEditPart(targetDiagEditPart);
			}
		}
		
		/**
		 * Worked case: (18, true) disposes all tools and activates area picking; (18, false)
		 * disposes all tools and restores the default tool; an unknown id with true leaves no tool
		 * active and does not restore the default tool.
		 */
		public void setCurrentHandler(int buttonId, boolean selection) {
			resetAllMode();
			if (selection == false) {//当前按钮被取消了选中则激活缺省handler到zoom状态
				zoomMode(true);
				return;
			}
			switch (buttonId) {
			case 16://阈值选峰
				threPickPeakMode(true);
				break;
			case 17://手动选峰
				 manuPickPeakMode(true);
				break;
			case 18://区域选峰
				areaPickMaxPeakMode(true);
				break;
			case 19://范围选峰
				rangePickPeakMode(true);
				break;
			case 20://范围选峰并拟合
				rectPickPeakAndFitMode(true);
				break;
			}
		}
		
		private void resetAllMode() {
			threPickPeakMode(false);
			manuPickPeakMode(false);
			areaPickMaxPeakMode(false);
			rangePickPeakMode(false);
			rectPickPeakAndFitMode(false);
		}
	
		/**
		 * The old handler is always disposed first, so repeated calls with true replace it rather
		 * than stacking handlers. With no usable button, no handler is created even when flag is
		 * true. The other four mode methods follow the same pattern.
		 */
		public void threPickPeakMode(boolean flag) {
			if (thresFigHandler != null) {
				thresFigHandler.dispose();
				thresFigHandler = null;
			}
			Button button = buttonMap.get(16);
			if (button == null || button.isDisposed()) {
				return;
			}
			if (flag == false) {
				button.setSelection(false);
			}else {
				button.setSelection(true);
				thresFigHandler = new ThrePeakFigHandler(editor);
			}
		}
		
		public void manuPickPeakMode(boolean flag) {
			if (manualFigHandler != null) {
				manualFigHandler.dispose();
				manualFigHandler = null;
			}
			Button button = buttonMap.get(17);
			if (button == null || button.isDisposed()) {
				return;
			}
			if (flag == false) {
				button.setSelection(false);
			}else {
				button.setSelection(true);
				manualFigHandler = new PeakPivotFigHandler(editor);
			}
		}
		
		public void areaPickMaxPeakMode(boolean flag) {
			if (areaPickPeakHander != null) {
				areaPickPeakHander.dispose();
				areaPickPeakHander = null;
			}
			Button button = buttonMap.get(18);
			if (button == null || button.isDisposed()) {
				return;
			}
			if (flag == false) {
				button.setSelection(false);
			}else {
				button.setSelection(true);
				areaPickPeakHander = new AreaPickPeakHander(editor);
			}
		}
		
		public void rangePickPeakMode(boolean flag) {
			if (rectPickPeakHander != null) {
				rectPickPeakHander.dispose();
				rectPickPeakHander = null;
			}
			Button button = buttonMap.get(19);
			if (button == null || button.isDisposed()) {
				return;
			}
			if (flag == false) {
				button.setSelection(false);
			}else {
				button.setSelection(true);
				rectPickPeakHander = new RectPickPeakHander(editor);
			}
		}
		
		public void rectPickPeakAndFitMode(boolean flag) {
			if (rectPickPeakAndFitHander != null) {
				rectPickPeakAndFitHander.dispose();
				rectPickPeakAndFitHander = null;
			}
			Button button = buttonMap.get(20);
			if (button == null || button.isDisposed()) {
				return;
			}
			if (flag == false) {
				button.setSelection(false);
			}else {
				button.setSelection(true);
				rectPickPeakAndFitHander = new RectPickPeakAndFitHandler(editor);
			}
		}
		
		/**
		 * Only true has an effect, and the default tool is restored unless the zoom tool is
		 * already active.
		 */
		public void zoomMode(boolean flag) {
			EditDomain editDomain = null;
			if (flag == true) {
				editDomain = editor.getEditDomain();
				if (!(editDomain.getActiveTool() instanceof DPPartZoomInTool)) {
					editDomain.setActiveTool(editDomain.getDefaultTool());
				}
			}
		}

		public DiagCommonEditor getEditor() {
			return editor;
		}

		public void setEditor(DiagCommonEditor editor) {
			this.editor = editor;
	}

	public HashMap<Integer, Button> getButtonMap() {
		return buttonMap;
	}

	public void setButtonMap(HashMap<Integer, Button> buttonMap) {
		this.buttonMap = buttonMap;
	}

	/**
	 * A negative value makes the start of the window greater than its end, so no peak is found and
	 * every new peak falls back to its reference index.
	 */
	public void setPeakSearchEpsilon(int peakSearchEpsilon) {
		this.peakSearchEpsilon = peakSearchEpsilon;
	}

	
}
