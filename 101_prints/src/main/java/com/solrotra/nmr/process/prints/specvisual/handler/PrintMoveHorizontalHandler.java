/*
 * Switches the active print editor to a PrintMoveTool set for horizontal moves by installing a
 * fresh tool in its edit domain, so the editor's input goes to that tool until another is
 * activated; getProcessState reports the matching horizontal-move state.
 */
package com.solrotra.nmr.process.prints.specvisual.handler;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.tool.PrintMoveTool;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.IEditorPart;

/**
 * The PrintMoveHorizontalHandler class implements the function of print horizontal move.
 */
public class PrintMoveHorizontalHandler extends DPAbstractHandler {
    
    public void performPrintHandlerExecute(ExecutionEvent event) {
        IEditorPart editor = DPUtils.getActiveEditor();
        // Only PrintGraphicalEditor gets the tool; any other editor, PrintDosyGraphicalEditor
        // included, is left unchanged.
        if(editor != null&&editor instanceof PrintGraphicalEditor) {
            PrintMoveTool mvTool = new PrintMoveTool();
        	// 1 selects horizontal movement
        	mvTool.setType(1);
            ((PrintGraphicalEditor)editor).getEditDomain().setActiveTool(mvTool);
        }
    }

	@Override
	public ProcessState getProcessState() {
		return ProcessState.MoveHorizontal;
	}
}
