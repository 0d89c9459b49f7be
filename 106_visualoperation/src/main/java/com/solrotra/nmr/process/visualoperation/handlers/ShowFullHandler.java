/*
 * Resets the view to the full data range. With no active graphical editor it uses the static dd
 * element: a DiagData gets both axes flagged for update and is reset, and a DiagData2D resets its
 * show range. On a 1D editor page it runs a ShowFullTool once. On a 2D page it gathers one
 * show-full command per container into a compound command on the command stack, so a single undo
 * reverts them all. fireShowFull runs after either editor path, but not in the no-editor case.
 */
package com.solrotra.nmr.process.visualoperation.handlers;

import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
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
import com.solrotra.nmr.process.visualoperation.others.Messages;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.Tool;
import org.eclipse.gef.commands.CompoundCommand;

public class ShowFullHandler extends DPAbstractHandler {

    /**
     * Used only when no graphical editor is active. Nothing in this class assigns it.
     */
    public static DPElement dd;

    @Override
    public void performExecute(ExecutionEvent event) {
        
        DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
        if(editor == null){
            // A null dd only logs a warning, and both instanceof checks below then fail.
            if(null == dd) {
                NmrDPLog.doubleProWarn(Messages.MoveHandler_switchFidSpec);
            }
            if (dd instanceof DiagData) {
                ((DiagData) dd).setUpdateXAxis(true);
                ((DiagData) dd).setUpdateYAxis(true);
                ((DiagData) dd).reset();
            } else if(dd instanceof DiagData2D){
            	((DiagData2D) dd).resetShowRange();
            }
            return;
        }
        
        EditDomain editDomain = editor.getGraphicalViewer().getEditDomain();
        if (editor instanceof DiagEditorPage) {
            Tool oldTool = editDomain.getActiveTool();
            ShowFullTool tool = new ShowFullTool();
            editDomain.setActiveTool(tool);
            // A mouse-down with a null event triggers the tool's action. The previous tool is
            // restored straight after, so the user's active tool is unchanged.
            tool.mouseDown(null, editor.getGraphicalViewer());
            editDomain.setActiveTool(oldTool);
        } else if (editor instanceof DiagEditorPage2D) {//二维
            CompoundCommand cmds = new CompoundCommand();
            DiagContainer dcontainer = null;
            // This local dd hides the static field for the rest of the 2D branch.
            DiagData dd = null;
            DiagData2D dd2d = null;
			for (Container container : editor.getDiagContainers()) {
				dcontainer = (DiagContainer) container;
				// isSpec decides whether each container gives its DiagData2D or its DiagData1D
				// element to be reset.
				if (editor.isSpec()) {
					dd2d = (DiagData2D) dcontainer.getProperty(DPElementType.DiagData2D);
					if (null != dd2d) {
						ShowFullCommand2D cmd = new ShowFullCommand2D();
						cmd.setModel(dd2d);
						cmds.add(cmd);
					}
				} else {
					dd = (DiagData) dcontainer.getProperty(DPElementType.DiagData1D);
					if (null != dd) {
						ShowFullCommand cmd = new ShowFullCommand();
						cmd.setModel(dd);
						cmds.add(cmd);
					}
				}
			}

            // An empty compound command cannot execute, so when no container had a matching
            // element nothing is pushed.
            if(cmds.canExecute()){
                editDomain.getCommandStack().execute(cmds);
            }
        }
        
        // This is also reached by editors that are neither page type, which get no reset of their
        // own.
        DPListeners.getInstance().fireShowFull();
    }
}
