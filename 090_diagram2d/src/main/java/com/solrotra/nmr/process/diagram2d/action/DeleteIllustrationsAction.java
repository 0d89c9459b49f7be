/*
 * Deletes the selected illustration from both the NMR data file and the diagram model of a 2D
 * editor. Enablement and run each scan the editor's container edit parts for a non-empty, selected
 * one and take its 2D data edit part. The container above that data must have an ID. Run then
 * deletes the stored entry under the workspace's tree path, clears the selected containers with
 * the same ID, and removes them from the workspace container.
 */
package com.solrotra.nmr.process.diagram2d.action;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.others.Messages;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DeleteIllustrationsAction extends DPAbstractAction {

	public final static String ID = "com.solrotra.nmr.process.diagram2d.popupactions.deleteIllustrations";

	public DeleteIllustrationsAction() {
		setId(ID);
		setActionDefinitionId(ID);
		setImageDescriptor(ResourcesBuffer.getImageDescriptor(
				"com.solrotra.nmr.process.diagram","/resource/icos/delete16.png"));
		setText(Messages.DeleteIllustrationsAction_name);
	}

	protected boolean calculateEnabled() {
		if (this.getWorkbenchPart() == null)
			return false;

		if (!(this.getWorkbenchPart() instanceof DiagEditorPage2D))
			return false;
		DiagEditorPage2D editor = (DiagEditorPage2D) getWorkbenchPart();
		// All container edit parts are scanned; when several match, the last one wins because ep
		// is overwritten each time.
		List<DPAbstractEditPart> dceps = editor.getDiagContainerEditParts();
		if (dceps == null || dceps.isEmpty())
			return false;

		DiagEditPart2D ep = null;
		for (DPAbstractEditPart dcep : dceps) {
			// A container counts as selected if its edit part's selected value is non-zero or its
			// model is flagged selected. Containers without children are skipped.
			if (dcep instanceof DiagContainerEditPart
					&& !dcep.getChildren().isEmpty()
					&& (dcep.getSelected() != 0 || ((DiagContainer) dcep
							.getModel()).isSelected())) {
				
				ep = (DiagEditPart2D) ((DiagContainerEditPart) dcep)
						.getEditPart(DPElementType.DiagData2D);
			}
		}
		if (ep == null)
			return false;

		DiagData2D dd = (DiagData2D) ep.getModel();
		DiagContainer diagContainer = (DiagContainer) dd.getParent();
		// The ID names the stored entry, so without one there is nothing to delete.
		if(diagContainer.getID()==null)
			return false;

		return true;
	}

	public void run() {
		// The editor is looked up through DPUtils instead of the action's workbench part, then
		// scanned the same way as in calculateEnabled.
		DiagCommonEditor editor = DPUtils
				.getActiveGraphicalEditor();
		if(editor == null){
			return;
		}
		List<DPAbstractEditPart> dceps = editor.getDiagContainerEditParts();
		if (dceps == null || dceps.isEmpty())
			return;

		DiagEditPart2D ep = null;
		for (DPAbstractEditPart dcep : dceps) {
			if (dcep instanceof DiagContainerEditPart
					&& !dcep.getChildren().isEmpty()
					&& (dcep.getSelected() != 0 || ((DiagContainer) dcep
							.getModel()).isSelected())) {
				ep = (DiagEditPart2D) ((DiagContainerEditPart) dcep)
						.getEditPart(DPElementType.DiagData2D);
			}
		}
		if (ep == null)
			return;

		try {
			DiagData2D dd = (DiagData2D) ep.getModel();
			DiagContainer dc = (DiagContainer) dd.getParent();
			WorkspaceContainer wsContainer = (WorkspaceContainer) dc.getParent();
			// The file entry is deleted before the model changes. An HDF failure there is logged
			// inside deleteIllustration and does not stop the model removal.
			deleteIllustration(dc);
			List<DiagContainer> list = getIllustrations(dc.getID());
			wsContainer.removeChildren(list);

		} catch (Exception e) {
			// Any other exception is logged by message only and not rethrown.
			NmrDPLog.proLogger().error(e.getMessage());
		}

	}

	/**
	 * Collects selected containers whose ID equals the given ID by content.
	 * Non-container selections are skipped. Each match has its children cleared as a side
	 * effect.
	 */
	public List<DiagContainer> getIllustrations(String id) {
		
		List<DiagContainer> selectedContainers=new ArrayList<DiagContainer>();
		List list = getSelectedObjects();
		for(Object object:list){
			if(!(object instanceof DiagContainerEditPart)){
				continue;
			}
			DiagContainer container=(DiagContainer)((DiagContainerEditPart)object).getModel();
			if(Objects.equals(container.getID(), id)){
				container.getChildren().clear();
				selectedContainers.add(container);
			}
		}
		
		return selectedContainers;
	}

	/**
	 * Builds the stored entry path from the container's ID and the workspace's current channel,
	 * then deletes that entry from the file named by the parent's NmrDataID. For example, ID "A"
	 * on channel 2 gives treePath + "/illustrationparas2//A", and on any other channel treePath +
	 * "/illustrationparas//A".
	 */
	public void deleteIllustration(DiagContainer diagContainer) {

		WorkspaceContainer wsContainer = (WorkspaceContainer) diagContainer
				.getParent();

		NmrDataID nmrDataId = wsContainer.getNmrDataID();
		// The data set is found by the parent container's NmrDataID and cast to WorkSpace so its
		// current channel can be read.
		WorkSpace workSpace=(WorkSpace)NmrDataCenter.getInstance().getNmrDataSet(nmrDataId);
		int currchannel=workSpace.getCurrchannel();
		String illustraName = "";
		try {

			illustraName = diagContainer.getID();
			if(currchannel==2)
				illustraName = "illustrationparas"+currchannel+"//" + illustraName;
			else 
				illustraName = "illustrationparas//" + illustraName;
			
			new WnmrOut().deleteObjectInNmrFile(new File(nmrDataId.filePath),
					nmrDataId.treePath + "/" + illustraName);
		} catch (HDFException e) {

			// The log line includes the entry name; the exception is not rethrown, so the caller
			// carries on.
			NmrDPLog.proLogger().error(
					"Delete " + illustraName + " exception. "
							+ e.getClass().getName() + ": " + e.getMessage());
		}
	}

}
