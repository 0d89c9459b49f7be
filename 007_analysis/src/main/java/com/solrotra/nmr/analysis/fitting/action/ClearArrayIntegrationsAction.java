/*
 * Deletes, from every 1D diagram of the active editor, the integration at the same list position
 * as the selected one, then removes the fit element at that position from the FitView.
 * calculateEnabled allows this only in a DiagEditorPage, in Fitting state, with an
 * IntegrationEditPart selected first. run finds the selected integration's index in its own
 * diagram and gets the diagrams from getDiagData. It then removes the integration at that index
 * from each diagram, skipping diagrams that have too few integrations. Integrations are matched
 * across diagrams by position, not identity.
 */
package com.solrotra.nmr.analysis.fitting.action;

import com.solrotra.nmr.analysis.fitting.others.Messages;
import com.solrotra.nmr.analysis.fitting.ui.FitView;
import com.solrotra.nmr.analysis.integration.editpart.IntegrationEditPart;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

public class ClearArrayIntegrationsAction extends DPAbstractAction {
		
	/**
	 * Holds the array from the last collection. It is returned unchanged when the editor or its
	 * workspace is missing, so it is null until a collection succeeds.
	 */
	private DiagData[] diagDatas;
	
	public ClearArrayIntegrationsAction(){
		setId(DP_CLEAR_ARRAY_INTEGRATION);
		setActionDefinitionId(DP_CLEAR_ARRAY_INTEGRATION);	
		setText(Messages.ClearArrayIntegrationsAction_deleteArrayIntegrationsActionName);
	}
	
	@Override
	protected boolean calculateEnabled() {
		if (getWorkbenchPart() == null)
			return false;
		if (!(getWorkbenchPart() instanceof DiagEditorPage))
			return false;
		// Only the first selected object is checked below, and run also reads only the first, so
		// any further selections are ignored.
		if (getSelectedObjects().isEmpty())
			return false;
		
		//判断当前工作区状态是否为Fitting
				WorkSpace currWs = NmrDataCenter.getInstance().getActiveWorkSpace();
				// A null workspace or null process state disables the action, as does any state
				// other than Fitting.
				if (currWs == null || currWs.getProcessState() == null || !currWs.getProcessState().equals(ProcessState.Fitting)) {
					return false;
				}
				
				//判断当前选中的对象是否为Integration Edit Part
				if (!(getSelectedObjects().get(0) instanceof IntegrationEditPart)) {
					return false;
				}		

		return true;
	}
	// 获得各图区的DiagData
	private DiagData[] getDiagData(){
		DiagEditorPage part = (DiagEditorPage) getWorkbenchPart();
		WorkSpace workSpace = null;
		SpectrumData spectrum = null;
		if (part == null || part.getWorkSpace() == null)
			return diagDatas;
		workSpace = part.getWorkSpace();
		spectrum = workSpace.getSpectrumData();
		List<DiagData> dds = new ArrayList<>();
		// Without spectrum data the list stays empty, so run removes no integrations but still
		// removes the fit element.
		if(spectrum!=null){
			for (Container dc : part.getDiagContainers()) {
				// The casts throw ClassCastException if a container is not a DiagContainer or its
				// DiagData1D property is not a DiagData.
				dds.add((DiagData) ((DiagContainer)dc).getProperty(DPElementType.DiagData1D));
			}
		}
		diagDatas = dds.toArray(new DiagData[0]);
		return diagDatas;
	}
	@Override
	public void run() {
		List list = getSelectedObjects();
		IntegrationEditPart integralEdit = null;
		Integration selectIntegral = null;
		if (list != null && list.size() > 0 && list.get(0) instanceof IntegrationEditPart) {
			integralEdit = (IntegrationEditPart)list.get(0);
			selectIntegral = (Integration)integralEdit.getModel();
		}
			
		if(integralEdit != null && selectIntegral != null){
			DiagEditPart parent = (DiagEditPart)integralEdit.getParent();
			DiagData currDiagData = (DiagData) parent.getModel();
			List<Integration> currIntegrations = currDiagData.getChildren(Integration.class);
			// This position is applied to every diagram. For example, selecting the third
			// integration gives 2, so the third integration in each diagram is removed.
			int selectIndex = currIntegrations.indexOf(selectIntegral);
			if(selectIndex == -1){
				NMRLog.error(Messages.ClearArrayIntegrationsAction_findIntegral);
				return;
			}
				
			//delete
			int blockIndex = 0;
			for (DiagData dd : getDiagData()) {	
				List<Integration> integrations = dd.getChildren(Integration.class);
				// For example, with selectIndex 2, a diagram holding two integrations is logged
				// with its block number and skipped. blockIndex still advances, so it always
				// equals the diagram's position in getDiagData order.
				if (integrations.size() <= selectIndex) {
					NMRLog.info(NLS.bind(Messages.ClearArrayIntegrationsAction_findIntegral1, blockIndex));
					blockIndex ++;
					continue;
				}
				
				Integration integrationDelete = integrations.get(selectIndex);
				
				dd.removeChild(integrationDelete);
				blockIndex ++;
			}	
			
			//更新fitElment
			FitView fitView = (FitView)DPUtils.getActiveGraphicalEditor().getProcessUI();
			// The cast assumes the editor's process UI is a FitView. Fit elements are removed by
			// the same index, so their order has to follow the integration order.
			fitView.removeFitElement(selectIndex);
			
		}else {
			NMRLog.error(Messages.ClearArrayIntegrationsAction_deleteFailed);
		}
	}
	
	public static final String DP_CLEAR_ARRAY_INTEGRATION = "com.solrotra.nmr.analysis.fitting.commond.cleararrayintegrations";
}
