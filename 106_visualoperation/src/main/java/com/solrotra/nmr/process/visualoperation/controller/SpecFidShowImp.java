/*
 * Resets the visible range of the current spectrum or FID display to its full extent. With no
 * active graphical editor, it resets the data model stored in ShowFullHandler.dd directly. In a 1D
 * editor page it briefly swaps in a ShowFullTool and simulates a press. In a 2D page it builds one
 * show-full command per container and runs them all as a single compound command. Both editor
 * paths then notify the show-full listeners.
 */
package com.solrotra.nmr.process.visualoperation.controller;

import com.solrotra.nmr.common.interfaces.ISpecFidShow;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.DPListeners;
import com.solrotra.nmr.process.diagram.commands.ShowFullCommand;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.tool.ShowFullTool;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.visualoperation.commands.ShowFullCommand2D;
import com.solrotra.nmr.process.visualoperation.handlers.ShowFullHandler;
import com.solrotra.nmr.process.visualoperation.others.Messages;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.Tool;
import org.eclipse.gef.commands.CompoundCommand;

public class SpecFidShowImp implements ISpecFidShow {

	@Override
	public void showFull() {
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		// Without an editor, the shared model is reset in place and bypasses the command stack, so
		// the change cannot be undone and the early return skips the listener notification.
		if (editor == null) {
			// 不在编辑器中，按从当前dd来操作
			if (ShowFullHandler.dd == null) {
				NmrDPLog.doubleProWarn(Messages.MoveHandler_switchFidSpec);
			}
			// When dd is null, both type checks fail, so only the warning above is shown.
			if (ShowFullHandler.dd instanceof DiagData) {
				((DiagData) ShowFullHandler.dd).setUpdateXAxis(true);
				((DiagData) ShowFullHandler.dd).setUpdateYAxis(true);
				((DiagData) ShowFullHandler.dd).reset();
			} else if (ShowFullHandler.dd instanceof DiagData2D) {
				((DiagData2D) ShowFullHandler.dd).resetShowRange();
			}
			return;
		}
		EditDomain editDomain = editor.getGraphicalViewer().getEditDomain();
		if (editor instanceof DiagEditorPage) {
			// The previous tool is restored right after the simulated press, so the user's current
			// tool stays active.
			Tool oldTool = editDomain.getActiveTool();
			ShowFullTool tool = new ShowFullTool();
			editDomain.setActiveTool(tool);
			tool.mouseDown(null, editor.getGraphicalViewer());
			editDomain.setActiveTool(oldTool);
		} else if (editor instanceof DiagEditorPage2D) {
			CompoundCommand cmds = new CompoundCommand();
			for (DiagContainer container : editor.getDiagContainers()) {
				// isSpec decides which model is taken from each container: DiagData2D on a
				// spectrum page, the 1D DiagData otherwise. Containers without that model are
				// skipped.
				if (editor.isSpec()) {
					DiagData2D dd2d = (DiagData2D)container.getProperty(DPElementType.DiagData2D);
					if (dd2d != null) {
						ShowFullCommand2D cmd = new ShowFullCommand2D();
						cmd.setModel(dd2d);
						cmds.add(cmd);
					}
				} else {
					DiagData dd = (DiagData)container.getProperty(DPElementType.DiagData1D);
					if (dd != null) {
						ShowFullCommand cmd = new ShowFullCommand();
						cmd.setModel(dd);
						cmds.add(cmd);
					}
				}
			}
			// An empty compound command cannot execute, so nothing is pushed onto the undo stack
			// when no container had a model.
			if (cmds.canExecute()) {
				editDomain.getCommandStack().execute(cmds);
			}
		}
		DPListeners.getInstance().fireShowFull();
	}

}
