/*
 * Undoes the last command of the active graphical editor. Both entry points get the editor's
 * GraphicalViewer and read the command stack of its edit domain. Only when canUndo is true do they
 * run a GEF UndoAction built for the event's active editor; otherwise they log a warning and
 * return.
 */
package com.solrotra.nmr.process.diagram.handlers;

import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class UndoHandler extends DPAbstractHandler {

	@Override
	public void performExecute(ExecutionEvent event) {
		GraphicalViewer gv = (GraphicalViewer)DPUtils.getActiveGraphicalEditor().getAdapter(GraphicalViewer.class);
		if(gv == null){
			NmrDPLog.proLogger().warn("No available editor.");
			return;
		}
		CommandStack cs = gv.getEditDomain().getCommandStack();
		if(!cs.canUndo()){
			NmrDPLog.proLogger().warn("canUndo is false.");
			return;
		}
		UndoAction undo = new UndoAction(HandlerUtil.getActiveEditor(event));
		undo.run();
	}
	
	@Override
	public void performPrintHandlerExecute(ExecutionEvent event) {
		IEditorPart gpe =DPUtils.getActiveEditor();
		// The instanceof test also rejects a null editor; any non-GraphicalEditor makes this path
		// do nothing, without a warning.
		if(gpe instanceof GraphicalEditor){
			GraphicalViewer gv = gpe.getAdapter(GraphicalViewer.class);
			if(gv == null){
				NmrDPLog.proLogger().warn("There is no can used editor.");
				return;
			}
			CommandStack cs = gv.getEditDomain().getCommandStack();
			if(!cs.canUndo()){
				NmrDPLog.proLogger().warn("canUndo is false.");
				return;
			}
			UndoAction undo = new UndoAction(HandlerUtil.getActiveEditor(event));
			undo.run();
			
		}
	}
}
