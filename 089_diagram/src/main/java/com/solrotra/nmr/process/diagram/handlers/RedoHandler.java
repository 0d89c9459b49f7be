/*
 * Redoes the last undone command on an editor's GEF command stack by running a RedoAction, after
 * checking that the editor adapts to a GraphicalViewer and that its stack can redo. performExecute
 * starts from DPUtils' active DiagCommonEditor. performPrintHandlerExecute starts from any editor
 * part in the execution event.
 */
package com.solrotra.nmr.process.diagram.handlers;

import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * 重做。
 * 
 *
 */
public class RedoHandler extends DPAbstractHandler {

	public void performExecute(ExecutionEvent event) {
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if (editor != null) {
			GraphicalViewer gv = (GraphicalViewer) editor.getAdapter(GraphicalViewer.class);
			if (gv == null) {
				NmrDPLog.proLogger().warn("No available editor."); //$NON-NLS-1$
				return;
			}
			
			// When nothing can be redone, only a warning is logged and no action runs.
			if (!gv.getEditDomain().getCommandStack().canRedo()) {
				NmrDPLog.proLogger().warn("canUndo is false."); //$NON-NLS-1$
				return;
			}

			// The action is built on the event's active editor part, not on the DiagCommonEditor
			// checked above, and runs at once.
			RedoAction redo = new RedoAction(HandlerUtil.getActiveEditor(event));
			redo.run();
		}
	}
	
    protected void performPrintHandlerExecute(ExecutionEvent event) {
        IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
        if (editorPart != null) {
            // Any editor part that adapts to a GraphicalViewer works here; DiagCommonEditor is not
            // required.
            GraphicalViewer gv = editorPart.getAdapter(GraphicalViewer.class);
            if (gv == null) {
                NmrDPLog.proLogger().warn("No available editor."); //$NON-NLS-1$
                return;
            }

            if (!gv.getEditDomain().getCommandStack().canRedo()) {
                NmrDPLog.proLogger().warn("canUndo is false."); //$NON-NLS-1$
                return;
            }

            RedoAction redo = new RedoAction(editorPart);
            redo.run();
        }
    }
}
