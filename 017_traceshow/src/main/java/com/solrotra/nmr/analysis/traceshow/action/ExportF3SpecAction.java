/*
 * Context-menu action on a 2D diagram editor that exports the trace along F3. calculateEnabled
 * requires a DiagEditorPage2D with 2D or 3D processed data, a displayed plane containing F3 when
 * the acquisition is 3D, the ShowRowCol process state and show style 1. run reads the plane info
 * without checking the dimension. It exports F3 through exportDirectDim for either plane that has
 * F3 as its first axis.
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

public class ExportF3SpecAction extends DPAbstractAction {
    public static final String ID = "com.solrotra.nmr.analysis.traceshow.popupactions.F3";

    public ExportF3SpecAction() {
        super();
        this.setId(ID);
        this.setActionDefinitionId(ID);
        this.setText(Messages.exportF3Trace);
    }

    /**
     * @param style
     */
    public ExportF3SpecAction(int style) {
        // Unlike the no-argument constructor, this one sets no ID, action definition ID or text.
        super(style);
    }

    @Override
    protected boolean calculateEnabled() {
        if (!(getWorkbenchPart() instanceof DiagEditorPage2D))
            return false;
        DiagEditorPage2D editor = (DiagEditorPage2D) getWorkbenchPart();

        CommonStruct.Dimension procdim = editor.getWorkSpace().getDimension(CommonStruct.ParaType.PROC);
        if ((procdim == CommonStruct.Dimension.DIM_2) || (procdim == CommonStruct.Dimension.DIM_3)) {
        } else
            return false;

        CommonStruct.Dimension acqudim = editor.getWorkSpace().getDimension(CommonStruct.ParaType.ACQU);
        if (acqudim == CommonStruct.Dimension.DIM_3) {
            String planeInfo = editor.getWorkSpace().getShowPlaneInfo(true);
            // For a non-3D acquisition this check is skipped. run then exports only when the plane
            // info starts with "F3-F2-" or "F3-F1-".
            if (!planeInfo.contains("F3"))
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
        WorkSpace currentWS = editor.getWorkSpace();
        String planeInfo = editor.getWorkSpace().getShowPlaneInfo(true);
        // Both prefixes lead to the same direct export, because F3 is the first axis of either
        // plane.
        if (planeInfo.startsWith("F3-F2-")) {
            ExportTraceUtils.exportDirectDim(currentWS, "F3");
        }
        else if (planeInfo.startsWith("F3-F1-")) {//查看二维平面情况
            ExportTraceUtils.exportDirectDim(currentWS, "F3");
        }
    }
}
