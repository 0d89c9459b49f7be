/*
 * Context-menu action that toggles a zoom mode on a 2D diagram editor whose workspace is in the
 * ShowRowCol state and whose input uses show style 0. Entering zoom detaches
 * ExportTraceUtils.exportFidHander from the target figure, removes ExportTraceUtils.infoFigure
 * from the feedback layer, saves the edit domain's active tool and switches to
 * ExportTraceUtils.oldTool. Leaving zoom restores the saved tool and reattaches the handler.
 * inZoom and savedTool carry the state between the two calls, and the menu text switches between
 * the enter and exit labels.
 */
package com.solrotra.nmr.analysis.traceshow.action;

import com.solrotra.nmr.analysis.traceshow.helper.ExportTraceUtils;
import com.solrotra.nmr.analysis.traceshow.others.Messages;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.others.EditPart2DUtils;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Tool;

public class ZoomInAction extends DPAbstractAction  {
    public static final String ID = "com.solrotra.nmr.analysis.traceshow.popupactions.ZoomIn";
    
    /**
     * True from an entering run until the next leaving run, and it decides which half of run
     * executes.
     */
    private boolean inZoom = false;
    /**
     * Tool that was active in this action's editor before zooming.
     */
    private Tool savedTool;
    public ZoomInAction() {
        super();
        this.setId(ID);
        this.setActionDefinitionId(ID);
        this.setText(Messages.enterZoom);
    }
    /**
     * @param style
     */
    public ZoomInAction(int style) {
        // Unlike the no-argument constructor, this one sets no ID, action definition ID or text.
        super(style);
    }
    @Override
    protected boolean calculateEnabled() {
        if (!(getWorkbenchPart() instanceof DiagEditorPage2D))  {
            return false;
        }
        DiagEditorPage2D editor = (DiagEditorPage2D) getWorkbenchPart();
        if ((ProcessState.ShowRowCol == editor.getWorkSpace().getProcessState()) == false) {
            return false;
        }
        DiagEditorInput input = (DiagEditorInput) editor.getEditorInput();
        //展示风格必须为0
        if (input.getShowStyle() != 0) {
            return false;
        }
        return true;
    }
    
    private EditDomain getEditDomain() {
        DiagCommonEditor diagEditorPage = (DiagCommonEditor) getWorkbenchPart();
        return diagEditorPage.getGraphicalViewer().getEditDomain();
    }
    
    @Override
    public void run() {
        EditDomain domain = getEditDomain();
        // The target edit part is looked up again on every run, so each half acts on whichever
        // figure is the target at that moment.
        DiagEditPart targetEditPart = (DiagEditPart) EditPart2DUtils.getTargetDiagEditPart();
        DiagFigure df = (DiagFigure) targetEditPart.getPrimaryFigure();
        if (inZoom) {
            // Entering zoom saves this editor's active tool, so leaving zoom restores the
            // tool that was active before zooming.
            domain.setActiveTool(savedTool);
            savedTool = null;
            //原figure添加监听器
            df.addMouseListener(ExportTraceUtils.exportFidHander);
            df.addMouseMotionListener(ExportTraceUtils.exportFidHander);
            setText(Messages.enterZoom);
            inZoom = false;
        }
        else {
            df.removeMouseListener(ExportTraceUtils.exportFidHander);
            df.removeMouseMotionListener(ExportTraceUtils.exportFidHander);
            // Entering zoom continues whether or not the info figure was actually removed from the
            // feedback layer.
            try {
            ((DiagEditPart) EditPart2DUtils.getTargetDiagEditPart()).getLayer(LayerConstants.FEEDBACK_LAYER).remove(ExportTraceUtils.infoFigure);
            }catch(IllegalArgumentException e) {
                //有时不会addChild,会删除不了
            }
            // The current tool must be captured before setActiveTool replaces it. Otherwise
            // leaving zoom would restore oldTool instead of the tool the editor had before.
            savedTool = domain.getActiveTool();
            domain.setActiveTool(ExportTraceUtils.oldTool);
            setText(Messages.exitZoom);
            inZoom = true;
        }
        
    }
}
