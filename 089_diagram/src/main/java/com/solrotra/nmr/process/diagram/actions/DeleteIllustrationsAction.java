/*
 * Popup action that removes a diagram region from both the NMR data file and the editor model. It
 * is enabled only when the active part is a DiagEditorPage whose workspace is in the
 * AddIllustration or Default process state, and the targeted DiagEditPart's parent container has a
 * non-null ID. run() resolves that container and first deletes its stored object through
 * deleteIllustration. It then removes from the workspace container every selected container with
 * the same ID, as gathered by getIllustrations.
 */
package com.solrotra.nmr.process.diagram.actions;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.others.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 删除图区域对象（一行或多行，不代表页面元素的全选）
 */
public class DeleteIllustrationsAction extends DPAbstractAction {

	/**
	 * Used as both the action id and the action definition id in the constructor.
	 */
	public static final String ID = "com.solrotra.nmr.process.diagram.popupactions.deleteIllustrations";

	public DeleteIllustrationsAction() {
		setId(ID);
		setActionDefinitionId(ID);
		setImageDescriptor(ResourcesBuffer.getImageDescriptor(
				"com.solrotra.nmr.process.diagram", "/resource/icos/delete16.png"));
		setText(Messages.DeleteIllustrationsAction_name);
	}
	
	@Override
	protected boolean calculateEnabled() {
		if (this.getWorkbenchPart() == null)
			return false;
		if (!(this.getWorkbenchPart() instanceof DiagEditorPage))
			return false;

		DiagEditorPage editor = (DiagEditorPage) getWorkbenchPart();
		// Any process state other than AddIllustration and Default disables deletion.
		if (ProcessState.AddIllustration != editor.getWorkSpace()
				.getProcessState() && ProcessState.Default != editor.getWorkSpace()
				.getProcessState())
			return false;

		DiagEditPart ep = EditPartUtils.getTargetDiagEditPart();
		if (ep == null)
			return false;
		
		// The region is the DiagContainer that parents the targeted DiagData. Without an ID
		// neither the file path nor the selection match can be formed, so the action stays
		// disabled.
		DiagData dd = (DiagData) ep.getModel(); 
		DiagContainer diagContainer = (DiagContainer)dd.getParent();
		if (diagContainer.getID() == null)
			return false;
		
		return true;
	}

	public void run() {
		// The target is resolved again at run time and the null-ID check repeated, so run does
		// nothing if the target has gone or lost its ID.
		DiagEditPart ep = EditPartUtils.getTargetDiagEditPart();
		if (ep == null)
			return;
		
		try {
			DiagData dd = (DiagData)ep.getModel();
			DiagContainer diagContainer = (DiagContainer)dd.getParent();	
			if (diagContainer.getID() == null)
				return;
			
			WorkspaceContainer wsContainer = (WorkspaceContainer)diagContainer.getParent();
			// The file object is deleted before the model is updated. deleteIllustration catches
			// its own HDFException, so the model removal still happens after a failed file
			// deletion.
			deleteIllustration(diagContainer);
			// Removes every selected container sharing the target's ID, not only the target
			// itself; the list is empty when no selected container matches.
			List<DiagContainer> list = getIllustrations(diagContainer.getID());
			wsContainer.removeChildren(list);	
		} 
		catch (Exception e) {
			NmrDPLog.proLogger().error(e.getMessage());
		}
	}
	
	// 获得图区域所有满足条件的节点
	public List<DiagContainer> getIllustrations(String id) {
		// Walks getSelectedObjects, skips anything that is not a DiagContainerEditPart, and keeps
		// models whose ID equals id by Objects.equals; the result follows selection order.
		List<DiagContainer> selectedContainers = new ArrayList<DiagContainer>();
		List<?> list = getSelectedObjects();
		for (Object object : list) {
			if (!(object instanceof DiagContainerEditPart))
				continue;
			
			DiagContainer container = (DiagContainer)((DiagContainerEditPart)object).getModel();
			if (Objects.equals(container.getID(), id))
				selectedContainers.add(container);
		}
		
		return selectedContainers;
	}
		
	public void deleteIllustration(DiagContainer diagContainer) {
		// The WorkSpace for this container's NmrDataID is looked up in the NmrDataCenter singleton
		// only to read the current channel, which picks the group name in the path.
		WorkspaceContainer wsContainer = (WorkspaceContainer) diagContainer.getParent();
		NmrDataID nmrDataId = wsContainer.getNmrDataID();
		WorkSpace workSpace = (WorkSpace)NmrDataCenter.getInstance().getNmrDataSet(nmrDataId);
		int currchannel = workSpace.getCurrchannel();
		
		String illustraName = "";
		try {
			illustraName = diagContainer.getID();
			// Channel 2 uses group illustrationparas2 and every other channel uses
			// illustrationparas; for example ID a on channel 2 gives illustrationparas2//a,
			// appended after treePath and a slash.
			if (currchannel == 2)
				illustraName = "illustrationparas" + currchannel
						+ "//" + illustraName;
			else 
				illustraName = "illustrationparas" + "//" + illustraName;

			// An HDFException from the deletion is logged with the path and not rethrown, so
			// callers cannot tell whether the object was removed.
			new WnmrOut().deleteObjectInNmrFile(new File(nmrDataId.filePath), nmrDataId.treePath
					+ "/" + illustraName);
		} 
		catch (HDFException e) {
			NmrDPLog.proLogger().error("Delete " + illustraName + " exception. " + e.getClass().getName() + ": " + e.getMessage());
		}		
	}
	
}
