/*
 * Switches the active print editor to a PrintMoveTool set for vertical moves, so the editor's
 * input goes to this tool until another tool is activated; getProcessState reports the
 * vertical-move state.
 */
package com.solrotra.nmr.process.prints.specvisual.handler;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.tool.PrintMoveTool;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.IEditorPart;

public class PrintMoveVerticalHandler extends DPAbstractHandler {

    @Override
    public void performPrintHandlerExecute(ExecutionEvent event) {
        IEditorPart editor = DPUtils.getActiveEditor();
        if(editor != null&&editor instanceof PrintGraphicalEditor) {
            // A new tool is made on each run, so no tool state carries over between activations.
            PrintMoveTool mvTool = new PrintMoveTool();
        	// 0 selects vertical movement
        	mvTool.setType(0);
            ((PrintGraphicalEditor)editor).getEditDomain().setActiveTool(mvTool);
        }
	}

	@Override
	public ProcessState getProcessState() {
		return ProcessState.MoveVertical;
	}
	
}
