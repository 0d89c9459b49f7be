/*
 * Context-menu action on a 2D diagram editor that exports the trace along F2. It is enabled only
 * for a DiagEditorPage2D whose processed data is 2D or 3D, whose 3D acquisition shows a plane
 * containing F2, whose workspace is in the ShowRowCol state and whose editor input uses show style
 * 1. Unlike the F1 action, run chooses between the indirect and the direct export according to the
 * plane shown.
 */
package com.solrotra.nmr.analysis.traceshow.action;

import com.solrotra.nmr.analysis.traceshow.helper.ExportTraceUtils;
import com.solrotra.nmr.analysis.traceshow.others.Messages;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;

public class ExportF2SpecAction extends DPAbstractAction {
    public static final String ID = "com.solrotra.nmr.analysis.traceshow.popupactions.F2";

    public ExportF2SpecAction() {
        super();
        this.setId(ID);
        this.setActionDefinitionId(ID);
        this.setText(Messages.exportHorizontalTrace);
    }

    /**
     * @param style
     */
    public ExportF2SpecAction(int style) {
        // Unlike the no-argument constructor, this one sets no ID, action definition ID or text.
        super(style);
    }

    @Override
    protected boolean calculateEnabled() {
        if (!(getWorkbenchPart() instanceof DiagEditorPage2D)) {
            return false;
        }
        DiagEditorPage2D editor = (DiagEditorPage2D) getWorkbenchPart();

        CommonStruct.Dimension procdim = editor.getWorkSpace().getDimension(CommonStruct.ParaType.PROC);
        if ((procdim == CommonStruct.Dimension.DIM_2) || (procdim == CommonStruct.Dimension.DIM_3)) {
        } else
            return false;

        CommonStruct.Dimension acqudim = editor.getWorkSpace().getDimension(CommonStruct.ParaType.ACQU);
        if (acqudim == CommonStruct.Dimension.DIM_3) {
            String planeInfo = editor.getWorkSpace().getShowPlaneInfo(true);
            // Here the plane check runs before the process-state check. Each check can only return
            // false, so the order does not change the result.
            if (!planeInfo.contains("F2"))
                return false;
        }
        if ((ProcessState.ShowRowCol == editor.getWorkSpace().getProcessState()) == false) {
            return false;
        }
        DiagEditorInput input = (DiagEditorInput) editor.getEditorInput();
        //展示风格必须为1
        if (input.getShowStyle() != 1) {
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        DiagEditorPage2D editor = (DiagEditorPage2D) getWorkbenchPart();
        CommonStruct.Dimension dim = editor.getWorkSpace().getDimension();
        WorkSpace currentWS = editor.getWorkSpace();
        //三维情况
        if (dim == CommonStruct.Dimension.DIM_3) {
            String planeInfo = editor.getWorkSpace().getShowPlaneInfo(true);
            if (planeInfo.startsWith("F3-F2-")) {
                ExportTraceUtils.exportIndirectDim(currentWS, "F2");
            }
            else if (planeInfo.startsWith("F2-F1-")) {//查看二维平面情况 
                ExportTraceUtils.exportDirectDim(currentWS, "F2");
            }
        }
        //二维情况
        else if (dim == CommonStruct.Dimension.DIM_2) {
            // For 2D data, F2 always goes to the direct export.
            ExportTraceUtils.exportDirectDim(currentWS, "F2");
        }
    }
}
