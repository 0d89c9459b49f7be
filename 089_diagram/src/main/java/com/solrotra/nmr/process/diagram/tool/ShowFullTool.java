package com.solrotra.nmr.process.diagram.tool;

import com.solrotra.nmr.process.common.editor.editparts.WSContainerEditPart;
import com.solrotra.nmr.process.diagram.requests.ShowFullRequest;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.tools.TargetingTool;
import org.eclipse.swt.events.MouseEvent;

/**
 * 全谱显示工具: a mouse down (also a synthetic one with no event) sends a ShowFullRequest to the
 * viewer's workspace container and runs the resulting command on the command stack.
 */
public class ShowFullTool extends TargetingTool {

	@Override
	protected String getCommandName() {
		return "Req_show_full";
	}

	@Override
	public void mouseDown(MouseEvent me, EditPartViewer viewer) {
		setViewer(viewer);
		EditPart editPart = findWorkspaceContainer(viewer);
		if (editPart == null)
			return;
		Command cmd = editPart.getCommand(new ShowFullRequest());
		if (cmd != null && cmd.canExecute()) {
			setCurrentCommand(cmd);
			executeCurrentCommand();
		}
	}

	private EditPart findWorkspaceContainer(EditPartViewer viewer) {
		if (viewer == null || viewer.getContents() == null)
			return null;
		EditPart contents = viewer.getContents();
		if (contents instanceof WSContainerEditPart)
			return contents;
		for (Object child : contents.getChildren()) {
			if (child instanceof WSContainerEditPart)
				return (EditPart) child;
		}
		return null;
	}
}
