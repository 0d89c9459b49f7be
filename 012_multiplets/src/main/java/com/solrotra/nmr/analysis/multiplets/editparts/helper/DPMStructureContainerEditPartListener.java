/*
 * Keeps the active graphical editor's tool in step with the selection state of the edit parts it
 * listens to, but only when an active workspace exists and is in the Default process state. A
 * primary selection installs a new selection tool in the editor's edit domain. Clearing the
 * selection, or deactivating the part, puts the domain's default tool back. Both handlers look up
 * the workspace and edit domain on every event, so nothing is cached, and child and activation
 * events are ignored.
 */
package com.solrotra.nmr.analysis.multiplets.editparts.helper;

import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.others.DPUtils;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartListener;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.tools.SelectionTool;

public class DPMStructureContainerEditPartListener implements EditPartListener {

	@Override
	public void childAdded(EditPart child, int index) {

		
	}

	@Override
	public void partActivated(EditPart editpart) {

		
	}

	/**
	 * The active graphical editor's edit domain, or null when there is no editor, viewer or domain.
	 */
	private static EditDomain activeEditDomain() {
		DiagCommonEditor dcEditor = DPUtils.getActiveGraphicalEditor();
		if (dcEditor == null) {
			return null;
		}
		GraphicalViewer graphicalViewer = dcEditor.getGraphicalViewer();
		//按理graphicalViewer不应该为null
		return graphicalViewer == null ? null : graphicalViewer.getEditDomain();
	}

	@Override
	public void partDeactivated(EditPart editpart) {

		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		// No workspace, or any process state other than Default, leaves the current tool
		// untouched.
		if (ws == null || ws.getProcessState() != ProcessState.Default) {
			return;
		}
		
		EditDomain editDomain = activeEditDomain();
		if (editDomain == null) {
			return;
		}
		
		// The tool is swapped only when it differs from the default, so an already default tool is
		// not reset.
		if (editDomain.getActiveTool() != editDomain.getDefaultTool()) {
			//设置为默认的工具
			editDomain.setActiveTool(editDomain.getDefaultTool());
		}
		
	}

	@Override
	public void removingChild(EditPart child, int index) {

		
	}

	@Override
	public void selectedStateChanged(EditPart editpart) {
		
		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (ws == null || ws.getProcessState() != ProcessState.Default) {
			return;
		}
		
		EditDomain editDomain = activeEditDomain();
		if (editDomain == null) {
			return;
		}
		
		// A secondary selection is neither primary nor none, so it changes no tool.
		if (editpart.getSelected() == EditPart.SELECTED_PRIMARY) {
			editDomain.setActiveTool(new SelectionTool());
		} else if (editpart.getSelected() == EditPart.SELECTED_NONE){
			if (editDomain.getActiveTool() != editDomain.getDefaultTool()) {
				//设置为默认的工具
				editDomain.setActiveTool(editDomain.getDefaultTool());
			}
		}
		
	}

}
