/*
 * Builds, edits, rescales and saves integrals over 1D traces and 2D data planes of the active NMR
 * workspace. A user-picked range is first ordered (and for 2D clamped to the displayed region),
 * then integrated by IntegratAlgorithm into a new Integration, which is then wrapped in a GEF
 * command so the editor can apply it. Before wrapping, a new 1D integral shares one max/min range
 * with every integral in the sibling containers and takes its label and zoom/move factors from the
 * first existing integral. Label values are kept relative: a reference integral holds ±1 and every
 * other label is its value divided by the reference's value, times the reference label. Finished
 * integrals are turned into an IntegralList in ppm, stored on the workspace and written to the
 * data file.
 */
package com.solrotra.nmr.analysis.integration.algorithm;

import com.solrotra.nmr.analysis.integration.command.EditIntegration2DCommand;
import com.solrotra.nmr.analysis.integration.command.EditIntegrationCommand;
import com.solrotra.nmr.analysis.integration.command.IntegrationCommand;
import com.solrotra.nmr.analysis.integration.command.IntegrationCommand2D;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.model.Integration2D;
import com.solrotra.nmr.analysis.integration.others.Messages;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.IntegralData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.model.helper.IntegratAlgorithm;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.MultiPageEditorPart;

public class IntegrateProcess {
	
	/**
	 * Finds the largest maximum and smallest minimum over every integral in the given containers,
	 * then gives each integral its own copy of that combined range; index 0 holds the maximum and
	 * index 1 the minimum.
	 */
	public static void calAllIntegrationsMaxMin(List<DiagData> dds) {
		float[] maxMin = new float[] { -Float.MAX_VALUE, Float.MAX_VALUE};
		List<Integration> totalInteg = getAllIntegrations(dds);
		// With no integrals there is nothing to update, and the ±Float.MAX_VALUE seed must not be
		// stored on anything.
		if (totalInteg.isEmpty()) return;
		for (Integration igt : totalInteg) {
			float[] currMaxMin = igt.getMaxMin();
			if (currMaxMin[0] > maxMin[0])
				maxMin[0] = currMaxMin[0];
			if (currMaxMin[1] < maxMin[1])
				maxMin[1] = currMaxMin[1];
		}
		NmrDPLog.proLogger().debug("Integration's MaxMin is " + maxMin[0] + ", " + maxMin[1]);
		for (Integration igt : totalInteg) {
			igt.setToTalMaxMin(maxMin.clone());
		}
	}
	
	/**
	 * Merges the range of newly added integrals into the shared range, which is read from the
	 * first old integral only, since all of them hold the same copy.
	 */
	public static void calAllIntegrationsMaxMin(List<DiagData> dds, List<Integration> newIgtList) {
		List<Integration> oldIntegList = getAllIntegrations(dds);
		float[] oldMaxMin = new float[] { -Float.MAX_VALUE, Float.MAX_VALUE };
		if(!oldIntegList.isEmpty()) oldMaxMin = oldIntegList.get(0).getTotalMaxMin();
		float[] newMaxMin = calIntegrationsMaxMin(newIgtList);
		// The new range lies strictly inside the old one, so only the new integrals need the old
		// range. Example: old [50, -5], new [30, 2] gives 50 > 30 and -5 < 2, so the new ones get
		// [50, -5] and the old ones are left unchanged.
		if (oldMaxMin[0] > newMaxMin[0] && oldMaxMin[1] < newMaxMin[1]) {
			for(Integration igt : newIgtList) {
				igt.setToTalMaxMin(oldMaxMin.clone());
			}
			return;
		}
		// Otherwise the union is taken and pushed to both old and new integrals. Example: old [50,
		// -5], new [80, 2] becomes [80, -5].
		newMaxMin[0] = Math.max(oldMaxMin[0], newMaxMin[0]);
		newMaxMin[1] = Math.min(oldMaxMin[1], newMaxMin[1]);
		
		for(Integration igt : newIgtList) {
			igt.setToTalMaxMin(newMaxMin.clone());
		}
		for(Integration igt : oldIntegList) {
			igt.setToTalMaxMin(newMaxMin.clone());
		}
	}
	
	/**
	 * Single-integral form of the merge above. When no integral exists yet, the new one's own
	 * range becomes the shared range.
	 */
	public static void calAllIntegrationsMaxMin(List<DiagData> dds, Integration newIgt) {
		List<Integration> totalInteg = getAllIntegrations(dds);
		if(totalInteg.isEmpty()) {
			newIgt.setToTalMaxMin(newIgt.getMaxMin().clone());
			return;
		}else {
			float[] oldMaxMin = totalInteg.get(0).getTotalMaxMin();
			float[] newMaxMin = newIgt.getMaxMin();
			if (oldMaxMin[0] > newMaxMin[0] && oldMaxMin[1] < newMaxMin[1]) {
				newIgt.setToTalMaxMin(oldMaxMin.clone());
				return;
			}
			// Widens the new integral's range to the union. It is then copied to the new integral
			// and to each existing one, so they all stay on the same scale.
			newMaxMin[0] = Math.max(oldMaxMin[0], newMaxMin[0]);
			newMaxMin[1] = Math.min(oldMaxMin[1], newMaxMin[1]);
			newIgt.setToTalMaxMin(newMaxMin.clone());
			for(Integration igt : totalInteg) {
				igt.setToTalMaxMin(newMaxMin.clone());
			}
		}
	}
	
	/**
	 * Returns the ±Float.MAX_VALUE seed untouched for a null or empty list, so a merge with it
	 * keeps the other side's range.
	 */
	private static float[] calIntegrationsMaxMin(List<Integration> totalInteg) {
		float[] maxMin = new float[] { -Float.MAX_VALUE, Float.MAX_VALUE};
		if(totalInteg == null || totalInteg.isEmpty()) return maxMin;
		for (Integration igt : totalInteg) {
			float[] currMaxMin = igt.getMaxMin();
			if (currMaxMin[0] > maxMin[0])
				maxMin[0] = currMaxMin[0];
			if (currMaxMin[1] < maxMin[1])
				maxMin[1] = currMaxMin[1];
		}
		return maxMin;
	}

	/**
	 * Recomputes reference values on stored IntegralData. The reference is the first entry whose
	 * ref value is ±1, or else the first entry, and it is reset to the sign of its absolute value.
	 */
	public static void setAllIgtRefValue(IntegralList igtList) {
		if(igtList == null || igtList.getIntegrals().isEmpty()) return;
		IntegralData referIgt = getReferIgtData(igtList);
		//如果没有参考积分，取第一个积分
		if(referIgt == null) referIgt = getFirstIgtData(igtList);
		if(referIgt == null) return;
		double referAbsValue = referIgt.getAbsValue();
		referIgt.setRefValue((float) (referAbsValue / Math.abs(referAbsValue)));
		List<IntegralData> allIgt = igtList.getIntegrals();
		for (int i = 0; i < allIgt.size(); i++) {
			IntegralData currIgt = allIgt.get(i);
			// Each value is scaled to the reference. Example: reference abs 200 with ref 1 and
			// another integral with abs 400 gives 400 / 200 * 1 = 2. The reference itself stays at
			// ±1.
			double value = currIgt.getAbsValue() / referIgt.getAbsValue() * referIgt.getRefValue();
			currIgt.setRefValue((float)value);
		}
	}

	/**
	 * With no reference, the first integral becomes one with label ±1. Every entry, the reference
	 * included, is then labelled as lastValue / reference lastValue * reference label.
	 */
	public static void setIntegrationsLabel(Integration referIgt, List<Integration> integrations) {
		if(integrations == null || integrations.size() == 0) return;
		if(referIgt == null) {
			referIgt = integrations.get(0);
			float referLastValue = referIgt.getLastValue();
			referIgt.setLabelValue(referLastValue / Math.abs(referLastValue));
		}
		for (int i = 0; i < integrations.size(); i++) {
			Integration currIgt = integrations.get(i);
			float labelValue = currIgt.getLastValue() / referIgt.getLastValue() * referIgt.getLabelValue();
			currIgt.setLabelValue(labelValue);
		}
	}
	
	/**
	 * Labels one new integral against a reference. With no reference the label is ±1 while the
	 * workspace is in the AddIntegral state, and the raw last value otherwise.
	 */
	public static void setIntegrationsLabel(Integration referIgt, Integration newIgt) {
		if (newIgt == null)
			return;
		if (referIgt == null) {
			float lastValue = newIgt.getLastValue();
			newIgt.setLabelValue(lastValue / Math.abs(lastValue));
			WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
			if (workSpace != null && ProcessState.AddIntegral == workSpace.getProcessState()) {
				newIgt.setLabelValue(lastValue / Math.abs(lastValue));
			} else {
				newIgt.setLabelValue(lastValue);
			}
		} else {
			// Example: new last value 30, reference last value 10 with label 2 gives 30 / 10 * 2 =
			// 6.
			float labelValue = newIgt.getLastValue() / referIgt.getLastValue() * referIgt.getLabelValue();
			newIgt.setLabelValue(labelValue);
		}
	}

	/**
	 * Wraps a new 1D integral for the container in an IntegrationCommand. If the range is rejected
	 * or the integration fails, the command carries an empty list.
	 */
	public static Command createCommand(DiagData dd, int start, int end) {
		//1、创建一个新的积分数组
		List<Integration> integrations = new ArrayList<Integration>();
		//2、获取参考积分值及最大最小值调整结果
		Integration integration = get1DIgtWithSet(dd, start, end);
		//3、将积分加入数组
		if (integration != null)
			integrations.add(integration);
		//4、将积分数组设置给命令字
		IntegrationCommand cmd = new IntegrationCommand();
		cmd.setParent(dd);
		cmd.setIntegrations(integrations);
		return cmd;
	}

	/**
	 * 2D counterpart. It returns null instead of a command when any input is null, so callers must
	 * check before executing.
	 */
	public static Command createCommand(DiagData2D dd2D, Point start, Point end) {
		if (dd2D == null || start == null || end == null) {
			NmrDPLog.proLogger().error("Input is null!");
			return null;
		}
		//1、创建一个新的积分数组
		List<Integration2D> integrations = new ArrayList<Integration2D>();
		//2、获取积分
		Integration2D integration = get2DIgtWithSet(dd2D, start, end);
		//3、将积分加入数组
		if (integration != null)
			integrations.add(integration);
		//4、将积分数组设置给命令字
		IntegrationCommand2D cmd = new IntegrationCommand2D();
		cmd.setParent(dd2D);
		cmd.setIntegrations(integrations);
		return cmd;
	}
	
	/**
	 * Builds an edit command that swaps oldIntegration for one recomputed over the new range. The
	 * new integration can be null when the range is rejected.
	 */
	public static Command createEditCommand(Integration oldIntegration, int start, int end) {
		//1、创建一个新的积分数组
		List<Integration> integrations = new ArrayList<Integration>();
		//2、获取参考积分值及最大最小值调整结果
		Integration integration = get1DIgtWithSet(oldIntegration, start, end);
		//3、将积分加入数组
		if (integration != null) integrations.add(integration);
		//4、将积分数组设置给命令字
		EditIntegrationCommand cmd = new EditIntegrationCommand();
		cmd.setOldIntegration(oldIntegration);
		cmd.setNewIntegration(integration);
		return cmd;
	}

	/**
	 * 2D edit command. The replacement's label is taken relative to the integral being edited.
	 */
	public static Command createEditCommand(Integration2D oldIntegration, Point start, Point end) {
		if (oldIntegration == null || start == null || end == null) {
			NmrDPLog.proLogger().error("Input is null!");
			return null;
		}
		//1、创建一个新的积分数组
		List<Integration2D> integrations = new ArrayList<Integration2D>();
		//2、获取积分
		Integration2D integration = get2DIgtWithSet(oldIntegration, start, end);
		//3、将积分加入数组
		if (integration != null) integrations.add(integration);
		//4、将积分数组设置给命令字
		EditIntegration2DCommand cmd = new EditIntegration2DCommand();
		cmd.setOldIntegration(oldIntegration);
		cmd.setNewIntegration(integration);
		return cmd;
	}
	
	/**
	 * Accepts either the 1D container or one of its integrals, whose parent is then the container,
	 * so one method serves both create and edit.
	 */
	public static Integration get1DIgtWithSet(DPElement dpElement, int start, int end) {
		DiagData dd = null;
		if(dpElement != null) {
			if(dpElement instanceof DiagData) dd = (DiagData) dpElement;
			else if(dpElement instanceof Integration) dd = (DiagData) dpElement.getParent();
		}
		if(dd == null) return null;
		
		//获取积分
		Integration integration = get1DIntegration(dd, start, end);
		if (integration == null)
			return null;
		//初始化所有的积分，才能正确计算所有积分的最大最小值
		List<DiagData> dds = IntegrateProcess.getAllDiagDatas(dd);
		
		//重新计算各积分数组的最大最小值
		IntegrateProcess.calAllIntegrationsMaxMin(dds, integration);

		// The first existing integral across those containers serves as the label and factor
		// reference. When none exists, the new integral gets label ±1 or its raw value, zoom 1 and
		// move 0.
		Integration firstIgt = getFirstIntegration(dds);
		//获取参考积分值及最大最小值调整结果
		setIntegrationsLabel(firstIgt, integration);
		setIntegrationsFactor(firstIgt, integration);
		return integration;
	}

	/**
	 * Resolves the 2D container the same way as the 1D form. Unlike 1D, there is no shared max/min
	 * and no factor setup.
	 */
	public static Integration2D get2DIgtWithSet(DPElement dpElement, Point start, Point end) {
		DiagData2D dd2D = null;
		if(dpElement != null) {
			if(dpElement instanceof DiagData2D) dd2D = (DiagData2D) dpElement;
			else if(dpElement instanceof Integration2D) dd2D = (DiagData2D) dpElement.getParent();
		}
		if(dd2D == null || start == null || end == null) return null;
		
		//获取积分
		Integration2D integration = get2DIntegration(dd2D, start, end);
		if(integration == null) return null;
		
		//获取参考积分值及最大最小值调整结果
		Integration2D referIntegration = null;
		//若参考谱图没有积分，取当前积分作为参考
		if(dpElement instanceof DiagData2D) {
			// When a new integral is created, the container's first existing 2D integral is the
			// reference. When editing, the integral being replaced is the reference, so the edited
			// label keeps its scale.
			if(dd2D.contains(Integration2D.class))
				referIntegration = dd2D.getChildren(Integration2D.class).get(0);
		}else if(dpElement instanceof Integration2D) {
			referIntegration = (Integration2D) dpElement;
		}
		if (referIntegration == null) {
			float absValue = integration.getAbsValue();
			integration.setLabelValue(absValue / Math.abs(absValue));
		} else {
			float labelValue = integration.getAbsValue() / referIntegration.getAbsValue()
					* referIntegration.getLabelValue();
			integration.setLabelValue(labelValue);
		}
		
		List<Integration2D> integrations = new ArrayList<Integration2D>();
		integrations.add(integration);
		return integration;
	}
	
	/**
	 * Orders the index range, then integrates the trace between the indices. Any exception is
	 * logged and yields null, the same as a rejected range.
	 */
	public static Integration get1DIntegration(DiagData dd, int start, int end) {
		if(dd == null) 
			return null;
		float[] values = null;
		try {
			//获取准确的起始截止点数据
			int[] indexes = getIndexes(dd, start, end);
			if (indexes == null)
				return null;
			// The stored indices are the ordered ones, so startIndex never exceeds endIndex on a
			// new Integration.
			start = indexes[0];
			end = indexes[1];
			values = IntegratAlgorithm.integrat(dd.getTrace(), start, end);
			if(values == null) return null;
		} catch (Exception e) {
			NmrDPLog.proLogger().error(e.getMessage());
		}
		
		if (values != null) {
			Integration integration = new Integration();
			integration.setStartIndex(start);
			integration.setEndIndex(end);
			integration.setValues(values);
			return integration;
		}
		return null;
	}
	
	/**
	 * The mode decides which form of the 2D data is integrated: getDatas(true) when the mode is 2,
	 * getDatas(false) otherwise.
	 */
	private static Integration2D get2DIntegration(DiagData2D dd2D, Point start, Point end) {
		if(dd2D == null) return null;
		float[][] values = null;
		//获取准确的起始截止点数据
		Point[] indexes = getIndexes(dd2D, start, end);
		if (indexes == null)
			return null;
		start = indexes[0];
		end = indexes[1];
		float[][] rawData = dd2D.getMode() == 2 ? dd2D.getDatas().getDatas(true) : dd2D.getDatas().getDatas(false);
		//积分计算
		values = IntegratAlgorithm.integrat(rawData, start, end);
		if (values == null) return null;
		if (values != null) {
			Integration2D integration = new Integration2D();
			integration.setStartPoint(start);
			integration.setEndPoint(end);
			integration.setValues(values);
			return integration;
		}
		return null;
	}
	
	/**
	 * Equal ends are refused with a warning dialog. Display.getCurrent() is only non-null on the
	 * SWT UI thread, so this path needs that thread.
	 */
	private static int[] getIndexes(DiagData dd, int start, int end) {
		//判断start和end是否相等，相等则作废
		if (start == end) {
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), Messages.integration,
					Messages.IntegrateProcess_startEndOverlap);
			return null;
		}
		// Swaps reversed ends. Example: start 120, end 40 becomes [40, 120].
		if (start > end) {
			int temp = end;
			end = start;
			start = temp;
		}
		return new int[] { start, end };
	}

	private static Point[] getIndexes(DiagData2D dd2D, Point start, Point end) {
		//判断start和end是否相等，相等则作废
		if (start.equals(end)) {
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), Messages.integration,
					Messages.IntegrateProcess_startEndOverlap);
			return null;
		}
		// Each axis is ordered on its own, so a drag from bottom-right to top-left still gives
		// start as the low corner on both X and Y.
		if (preciseX(start) > preciseX(end) || preciseY(start) > preciseY(end)) {
			float startX;float endX;
			if (preciseX(start) > preciseX(end)) {
				startX = (float) preciseX(end);
				endX = (float) preciseX(start);
			} else {
				startX = (float) preciseX(start);
				endX = (float) preciseX(end);
			}
			float startY;float endY;
			if (preciseY(start) > preciseY(end)) {
				startY = (float) preciseY(end);
				endY = (float) preciseY(start);
			} else {
				startY = (float) preciseY(start);
				endY = (float) preciseY(end);
			}
			start.setLocation(new PrecisionPoint(startX, startY));
			end.setLocation(new PrecisionPoint(endX, endY));
		}
		// The visible area in data coordinates has its Y flipped against the trace count. Example:
		// 256 traces with startY 10 and endY 100 give a Y range of 156 to 246.
		float maxY = dd2D.getDatas().getTraceNum();
		Point startPoint = new PrecisionPoint(dd2D.getStartX(), maxY - dd2D.getEndY());
		Point endPoint = new PrecisionPoint(dd2D.getEndX(), maxY - dd2D.getStartY());
		float startX = (float)preciseX(start);float endX = (float)preciseX(end);
		float startY = (float)preciseY(start);float endY = (float)preciseY(end);
		// Clamps the start up to the visible lower corner and the end down to the upper corner.
		// Only one side of each point is checked.
		if (preciseX(start) < preciseX(startPoint)) {
			startX = (float)preciseX(startPoint);
		}
		if (preciseY(start) < preciseY(startPoint)) {
			startY = (float)preciseY(startPoint);
		}
		if (preciseX(end) > preciseX(endPoint)) {
			endX = (float)preciseX(endPoint);
		}
		if (preciseY(end) > preciseY(endPoint)) {
			endY =(float) preciseY(endPoint);
		}
		start.setLocation(new PrecisionPoint(startX, startY));
		end.setLocation(new PrecisionPoint(endX, endY));
		return new Point[] { start, end };
	}
	
	/**
	 * Recomputes values from the current trace while keeping each integral's indices. If the
	 * algorithm returns null, the old values are kept.
	 */
	public static void updateIntegrationsValue(DiagData dd) {
		List<Integration> integrations = dd.getChildren(Integration.class);
		float[] values = null;
		for (int i = 0; i < integrations.size(); i++) {
			Integration integration = integrations.get(i);
			values = IntegratAlgorithm.integrat(dd.getTrace(), integration.getStartIndex(), integration.getEndIndex());
			if(values != null) {
				//重新计算积分的积分值
				integration.setValues(values);
			}
		}
	}
	
	/**
	 * Rescales stored indices by a factor, rounding to the nearest index. Example: 101 * 0.5 =
	 * 50.5 rounds to 51, and 100 * 2 becomes 200.
	 */
	public static void updateIntegrationsIndex(DiagData dd, float scale) {
		List<Integration> integrations = dd.getChildren(Integration.class);
		for (int i = 0; i < integrations.size(); i++) {
			Integration integration = integrations.get(i);
			integration.setStartIndex(Math.round(integration.getStartIndex() * scale));
			integration.setEndIndex(Math.round(integration.getEndIndex() * scale));
		}
	}

	/**
	 * The branch is chosen by the workspace's PROC dimension. Any dimension other than 1D or 2D
	 * gives an empty list.
	 */
	public static IntegralList getIntegralList(DiagCommonEditor editor){//将游离积分转换到wnmr类型的积分list中
		if(editor==null){
			return null;
		}
		IntegralList integralList = new IntegralList();
		List<DiagContainer> containers=editor.getDiagContainers();
		if(editor.getWorkSpace().getDimension(CommonStruct.ParaType.PROC)==CommonStruct.Dimension.DIM_1){
			for (DiagContainer container: containers) {
				DiagData dd = (DiagData) container.getProperty(DPElementType.DiagData1D);
				if(dd==null){
					continue;
				}
				List<Integration> integrations = dd.getChildren(Integration.class);
				// The integral number is 1-based and restarts in each container. Each integral is
				// identified by container number plus this index, and its label value is stored as
				// the reference value.
				int index = 0;
				for (Integration integration : integrations) {
					index++;
					float from = DiagDataUtils.getXValueByIndex(dd, integration.getStartIndex(), SpecXUnit.ppm.toString());
					float to = DiagDataUtils.getXValueByIndex(dd, integration.getEndIndex(), SpecXUnit.ppm.toString());
					float refValue = integration.getLabelValue();
					float absValue = integration.getAbsValue();
					IntegralData integralData = new IntegralData(container.getNo(), index, from, to, absValue, refValue);
					integralList.addIntegral(integralData);
				}
			}	
			return integralList;
		}
		if(editor.getWorkSpace().getDimension(CommonStruct.ParaType.PROC)==CommonStruct.Dimension.DIM_2){
			for (DiagContainer container: containers) {
				DiagData2D dd2D = (DiagData2D) container.getProperty(DPElementType.DiagData2D);
				if(dd2D==null){
					continue;
				}
				List<Integration2D> integrations = dd2D.getChildren(Integration2D.class);
				int index = 0;
				for (Integration2D integration : integrations) {
					index++;
					PrecisionPoint fromValue = DiagDataUtils2D.getValueByIndex(dd2D, integration.getStartPoint(), SpecXUnit.ppm.toString());
					PrecisionPoint toValue = DiagDataUtils2D.getValueByIndex(dd2D, integration.getEndPoint(), SpecXUnit.ppm.toString());
					float refValue = integration.getLabelValue();
					float absValue = integration.getAbsValue();
					// For 2D, each corner is converted to ppm on both axes and stored as X from/to
					// followed by Y from/to.
					IntegralData integralData = new IntegralData(container.getNo(), index, (float)fromValue.preciseX, (float)toValue.preciseX, (float)fromValue.preciseY, (float)toValue.preciseY, absValue, refValue);
					integralList.addIntegral(integralData);
				}
			}	
			return integralList;
		}
		return integralList;
	}
	
	/**
	 * Uses the active data set and workspace, not the editor's. Nothing is stored when either is
	 * missing.
	 */
	public static void save(DiagCommonEditor editor,IntegralList integralList){
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (id == null || workSpace==null) {
			NmrDPLog.proLogger().error("No active workspace.");
			return;
		}
		//将积分值数据设置到当前ws
		workSpace.setIntegralList(integralList);
		//将积分数据写入h5文件
		try {
			WnmrOut wnmrOut = new WnmrOut();
			// The list is written under the data set's tree path joined with the list's name, and
			// the action is recorded in the processing log.
			wnmrOut.writeIntegralListInNmrFile(new File(id.filePath), id.treePath + "/" + integralList.getName(), integralList, false);
			DPLog.write(id.filePath, id.treePath, DPLog.getConsole(workSpace), "define integrals:", integralList.getRangeInfo());
		} catch (HDFException e) {
			NmrDPLog.proLogger().error("Save IntegralList error. " + e.getMessage());
		}
		// Only a non-empty list adds page 5 to a multi-page NMREditor parent.
		if (editor != null && integralList != null && !integralList.getIntegrals().isEmpty()) {
			MultiPageEditorPart parent = editor.getParent();
			if (parent instanceof NMREditor) {
				((NMREditor) parent).addPage(5);
			}
		}
	}
	
	/**
	 * Gives every integral in the list the same zoom and move factor.
	 */
	public static void setIntegrationsFactor(List<Integration> integrations, float zoomFactor, float moveFactor) {
		if (integrations == null || integrations.isEmpty()) return;
		for(Integration integration : integrations) {
			integration.setMoveFactor(moveFactor);
			integration.setZoomFactor(zoomFactor);
		}
	}
	
	/**
	 * Copies the reference's factors so a new integral is drawn on the same scale. Without a
	 * reference it falls back to zoom 1 and move 0.
	 */
	public static void setIntegrationsFactor(Integration referIgt, Integration newIgt) {
		if(newIgt == null) return;
		if(referIgt == null){
			newIgt.setZoomFactor(1);
			newIgt.setMoveFactor(0);
		}else{
			newIgt.setZoomFactor(referIgt.getZoomFactor());
			newIgt.setMoveFactor(referIgt.getMoveFactor());
		}
	}
	
	/**
	 * Scans containers in order and returns the first child integral found, or null when none has
	 * any.
	 */
	public static Integration getFirstIntegration(List<DiagData> dds) {
		if(dds == null || dds.isEmpty()) return null;
		for(DiagData dd : dds) {
			List<Integration> igts = dd.getChildren(Integration.class);
			if(igts != null && !igts.isEmpty()) {
				return igts.get(0);
			}
		}
		return null;
	}
	
	/**
	 * Returns null rather than an empty list for null or empty input. Otherwise it concatenates
	 * children in container order into a CopyOnWriteArrayList.
	 */
	public static List<Integration> getAllIntegrations(List<DiagData> dds) {
		if(dds == null || dds.isEmpty()) return null;
		List<Integration> igts = new CopyOnWriteArrayList<Integration>();
		for(DiagData dd : dds) {
			igts.addAll(dd.getChildren(Integration.class));
		}
		return igts;
	}
	
	public static IntegralData getFirstIgtData(IntegralList igtList) {
		if(igtList == null) return null;
		if(igtList.getIntegrals().isEmpty()) return null;
		return igtList.getIntegrals().get(0);
	}

	/**
	 * A reference entry is recognised by a ref value of magnitude 1 within 1e-6, matching the ±1
	 * that setAllIgtRefValue assigns. The first match wins.
	 */
	public static IntegralData getReferIgtData(IntegralList igtLists) {
		if(igtLists == null) return null;
		List<IntegralData> igts = igtLists.getIntegrals();
		if(igts == null || igts.isEmpty()) return null;
		for(IntegralData igt : igts) {
			//参考积分的参考值为±1
			if(Math.abs(Math.abs(igt.getRefValue()) - 1.0f) < 1e-6) {
				return igt;
			}
		}
		return null;
	}
	
	/**
	 * The container's parent must be a WorkspaceContainer, else null. Only 1D data in
	 * non-illustration containers is collected.
	 */
	public static List<DiagData> getAllDiagDatas(DiagData dd) {
		if (dd == null)
			return null;
		DPElement parent = dd.getParent().getParent();
		if (parent == null || !(parent instanceof WorkspaceContainer))
			return null;
		WorkspaceContainer wsContainer = (WorkspaceContainer) parent;
		List<DiagContainer> dcList = wsContainer.getNotIllustrations();
		List<DiagData> ddList = new CopyOnWriteArrayList<DiagData>();
		for (DiagContainer dc : dcList) {
			DiagData currDD = (DiagData) dc.getProperty(DPElementType.DiagData1D);
			if (currDD != null)
				ddList.add(currDD);
		}
		return ddList;
	}
	
	
	/**
	 * Reads from the "procparas" set. The "reffrq" list comes first, then the single "reffrq1" and
	 * "reffrq2" values are appended when present. The result is null when the list is missing.
	 */
	public static List<Double> getReffrq(WorkSpace ws) {
		if (ws == null) {
			NmrDPLog.proLogger().error("Input ws is null!");
			return null;
		}
		ParameterSet statusProc = ws.getParameterSet("procparas");
		if (statusProc == null) {
			NmrDPLog.proLogger().error("Get paras set from ws failed!");
			return null;
		}
		ws.getShowPlaneInfo(true);
		String dim_first = "";
		String dim_second = "1";
		String dim_third = "2";
		List<Double> paras = new CopyOnWriteArrayList<Double>();
		List<Double> reffrq = (List<Double>) ParamSetUtils.getListParamter(statusProc, "reffrq" + dim_first);
		if(reffrq == null) return null;
		paras.addAll(reffrq);
		if(statusProc.contains("reffrq" + dim_second)) {
			Double reffrq1 = ParamSetUtils.getDoubleParamter(statusProc, "reffrq" + dim_second);
			paras.add(reffrq1);
		}
		if(statusProc.contains("reffrq" + dim_third)) {
			Double reffrq2 = ParamSetUtils.getDoubleParamter(statusProc, "reffrq" + dim_third);
			paras.add(reffrq2);
		}
		return paras;
	}


	// draw2d 3.2 form of Point.preciseX()/preciseY(): a PrecisionPoint's precise value, else the int.
	private static double preciseX(Point p) {
		return p instanceof PrecisionPoint ? ((PrecisionPoint) p).preciseX : p.x;
	}

	/**
	 * Y counterpart of preciseX, with the same fallback to the integer coordinate.
	 */
	private static double preciseY(Point p) {
		return p instanceof PrecisionPoint ? ((PrecisionPoint) p).preciseY : p.y;
	}
}
