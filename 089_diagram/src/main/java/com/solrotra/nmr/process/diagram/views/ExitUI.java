/*
 * Builds a process toolbar with an unlabeled plugin button and an exit button, and keeps the
 * process state passed in. On dispose, if the editor's edit domain is a DPDefaultEditDomain, its
 * default tool becomes active again before superclass cleanup.
 */
package com.solrotra.nmr.process.diagram.views;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.diagram.actions.helper.DPDefaultEditDomain;
import com.solrotra.nmr.process.diagram.others.Messages;

import org.eclipse.gef.EditDomain;
import org.eclipse.swt.widgets.Composite;

public class ExitUI extends AbstractProcessUI {
	private String imagPath;
	private String pluginID;

	// process status
	private ProcessState processState = ProcessState.Default;

	public ExitUI(String pluginID, String imagPath, ProcessState currState) {
		this.pluginID = pluginID;
		this.imagPath = imagPath;
		this.processState = currState;
		setProcessState(processState);
	}

	protected ProcessState getProcessState() {
		return processState;
	}

	protected void createProcessToolbar(Composite parent) {
		// Unlabeled button using the constructor's plugin ID and image path, with button ID 0.
		createToolbarButton(parent, "", pluginID, imagPath, 0);

		// Exit button, identified by EXIT_ID, with its icon taken from the diagram plugin.
		createToolbarButton(parent, Messages.ExitUI_exitButton,
				"com.solrotra.nmr.process.diagram", "/resource/icos/exit25.png",
				EXIT_ID);
	}
	
	@Override
	public void dispose() {
		if(editor != null) {
			EditDomain editDomain = editor.getEditDomain();
			if(editDomain != null && editDomain instanceof DPDefaultEditDomain) {
				// Only a DPDefaultEditDomain is reset; other edit domains keep their current tool.
				editDomain.setActiveTool(editDomain.getDefaultTool());
			}
		}
		super.dispose();
	}
}
