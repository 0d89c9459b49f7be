/*
 * Turns a sliding-window integration request into a command that adds one integration to every 1D
 * spectrum shown beside the host in its parent container. Each spectrum is integrated over the
 * same index range, and its result is labelled relative to a reference area. A shared max/min pair
 * is then widened so that all integrations, old and new, get one common scale. The command and its
 * two parallel lists also go to the active fit view when the command is built, before it runs.
 */
package com.solrotra.nmr.analysis.editpolicy;

import com.solrotra.nmr.analysis.fitting.ui.FitView;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.request.IntegrationRequest;
import com.solrotra.nmr.process.common.editor.editparts.WSContainerEditPart;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.IntegratAlgorithm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

/**
 * 
 *划窗积分操作表现策略类，用于添加积分图像，并添加图像与谱图的父子关系
 * 
 *
 */

public class FitIntegPolicy extends AbstractEditPolicy {
	public static final String ROLE = "FitIntegrationPolicy";

	/**
	 * Only requests typed "IntegrationRequest" produce a command; any other type yields null, so
	 * this policy contributes nothing to them.
	 */
	public Command getCommand(Request request) {
		if (request.getType().equals("IntegrationRequest")) {
			return createCommand(request);
		}
		return null;
	}

	private Command createCommand(Request request) {
		IntegrationRequest req = (IntegrationRequest) request;

		int start = req.getStartIndex();
		int end = req.getEndIndex();
		
		//如果start与end重合，不绘制任何积分图像
		if(start == end){
			return null;
		}
		//如果start > end,则需要将其交换
		if(start > end){
			int temp = end;
			end = start;
			start = temp;
		}
		
		/*-获取当前编辑部件*/
		WSContainerEditPart wsContainerEditPart = (WSContainerEditPart) getHost().getParent();
		/*-获取当前编辑部件下的子编辑部件*/
		List<DiagContainerEditPart> editParts = wsContainerEditPart.getChildren();
		/*-用于存储当前编辑部件下所有子编辑部件model的谱图列表*/
		List<DiagData> diagDatas = new CopyOnWriteArrayList<DiagData>();

		for (DiagContainerEditPart editPart : editParts) {
			DiagContainer dc = (DiagContainer) editPart.getModel();
			DiagData dd = (DiagData) dc.getProperty(DPElementType.DiagData1D);
			diagDatas.add(dd);
		}
		// With no spectra there is nothing to attach, so no command is returned.
		if (diagDatas.size() == 0) {
			return null;
		}

		//存储第一张谱图的积分值
		float firstValue = 0;
		//存储当前划窗积分范围内所有谱图对应的积分对象
		List<Integration> integrations = new CopyOnWriteArrayList<Integration>();
		for (int i = 0; i < diagDatas.size(); i++) {
			/*-获取当前谱图*/
			DiagData dd = diagDatas.get(i);
			/*-获取当前谱图的积分值*/
			float values[] = IntegratAlgorithm.integrat(dd.getTrace(), start, end);
			// If any spectrum's integration returns null, no command is built, so the lists always
			// stay the same length.
			if(values == null){
				return null;
			}
			/*-创建当前谱图的积分对象*/
			Integration integration = new Integration();
			integration.setStartIndex(start);
			integration.setEndIndex(end);
			integration.setValues(values);
			
			/*-如果当前谱图的第一个Trace的积分对象不存在时，应设置它的相对值为1*/
			if(i == 0 && !dd.contains(Integration.class)){
				firstValue = values[values.length-1];
				integration.setLabelValue(firstValue/Math.abs(firstValue));
			}else if(i == 0 && dd.contains(Integration.class)){
				List<Integration> integrationsList = dd.getChildren(Integration.class);
				float firstValues[] = integrationsList.get(0).getValues();
				firstValue = firstValues[firstValues.length - 1];
				
				float labelValue = values[values.length - 1] / Math.abs(firstValue);
				integration.setLabelValue(labelValue);
			}else{
				float labelValue = values[values.length - 1] / Math.abs(firstValue);
				integration.setLabelValue(labelValue);
			}
			integrations.add(integration);
		}
		
		/*-设置当前与当前进行比较的Integration的总范围*/
		setIntegrationsMax(diagDatas,integrations);
		
		/*-创建积分图像添加命令*/
		FitIntegCommand cmd = new FitIntegCommand();
		cmd.setParent(diagDatas);
		cmd.setIntegrations(integrations);

		// The fit view receives the spectra and integrations when the command is built, not when
		// it executes.
		FitView fitView = (FitView) DPUtils.getActiveGraphicalEditor().getProcessUI();
		if(fitView != null){
			fitView.addIntegrationFitGroup(diagDatas,integrations);
		}
		return cmd;
	}
	
	/**
	 * Index 0 holds the maximum and index 1 the minimum. The starting pair of -Float.MAX_VALUE and
	 * Float.MAX_VALUE lets any real value replace it. If the first spectrum already has an
	 * integration, that integration's total pair is the start instead. After the pair is widened
	 * by each new integration's own max/min, every existing integration in every spectrum and
	 * every new one gets its own clone of it. The new integrations need their own loop because
	 * they become children only when the command executes.
	 */
	private void setIntegrationsMax(List<DiagData> diagDatas,List<Integration> integrations){
		float[] maxMin = new float[]{-Float.MAX_VALUE,Float.MAX_VALUE};
		/*-先查找当前谱图的第一个Integration,并设置其最大值与最小值*/
		List<Integration> originals = diagDatas.get(0).getChildren(Integration.class);
		if (!originals.isEmpty()) {
			maxMin = originals.get(0).getTotalMaxMin();
		}
		/*-求出之前谱图第一个Integration和当前划窗积分Integration的最大值与最小值*/
		if (integrations != null && !integrations.isEmpty()) {
			for(Integration igt:integrations){
				float[] currMaxMin = igt.getMaxMin();
				if(currMaxMin[0] > maxMin[0]){
					maxMin[0] = currMaxMin[0];
				}
				if(currMaxMin[1] < maxMin[1]){
					maxMin[1] = currMaxMin[1];
				}
			}
		}
		NmrDPLog.proLogger().debug("Integration's MaxMin is " + maxMin[0] + ", " + maxMin[1]);
		/*-更新之前谱图第一个Integration的最大值与最小值*/
		if (!diagDatas.isEmpty()) {
			for(DiagData dd:diagDatas){
				List<Integration> integrations2 = dd.getChildren(Integration.class);
				if (!integrations2.isEmpty()) {
					for(Integration igt:integrations2){
						igt.setToTalMaxMin(maxMin.clone());
					}
				}
			}
		}
		/*-重置当前Integration的最大值与最小值*/
		if (integrations != null && !integrations.isEmpty()) {
			for(Integration igt:integrations){
				igt.setToTalMaxMin(maxMin.clone());
			}
		}
	}

	/**
	 * Claims integration requests for the host; other request types fall back to the default
	 * targeting.
	 */
	public EditPart getTargetEditPart(Request request) {
		if ("IntegrationRequest".equals(request.getType())) {
			return getHost();
		}
		return super.getTargetEditPart(request);
	}

}
