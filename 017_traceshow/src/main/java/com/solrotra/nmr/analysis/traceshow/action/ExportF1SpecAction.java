/*
 * Context-menu action on a 2D diagram editor that exports the trace along F1. calculateEnabled
 * allows it only when the part is a DiagEditorPage2D in the ShowRowCol state, the processed data
 * is 2D or 3D, a 3D acquisition shows a plane that contains F1, and the editor input uses show
 * style 1. run then passes the workspace to ExportTraceUtils.exportIndirectDim with "F1".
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

public class ExportF1SpecAction extends DPAbstractAction {
    public static final String ID = "com.solrotra.nmr.analysis.traceshow.popupactions.F1";

    public ExportF1SpecAction() {
        super();
        this.setId(ID);
        this.setActionDefinitionId(ID);
        this.setText(Messages.exportVerticalTrace);
    }

    /**
     * @param style
     */
    public ExportF1SpecAction(int style) {
        // Unlike the no-argument constructor, this one sets no ID, action definition ID or text.
        super(style);
    }

    @Override
    protected boolean calculateEnabled() {
        if (!(getWorkbenchPart() instanceof DiagEditorPage2D))
            return false;
        DiagEditorPage2D editor = (DiagEditorPage2D) getWorkbenchPart();
        if ((ProcessState.ShowRowCol == editor.getWorkSpace().getProcessState()) == false) {
            return false;
        }
        CommonStruct.Dimension procdim = editor.getWorkSpace().getDimension(CommonStruct.ParaType.PROC);
        // The empty branch accepts 2D and 3D processed data, and any other dimension disables the
        // action.
        if ((procdim == CommonStruct.Dimension.DIM_2) || (procdim == CommonStruct.Dimension.DIM_3)) {
        } else
            return false;

        CommonStruct.Dimension acqudim = editor.getWorkSpace().getDimension(CommonStruct.ParaType.ACQU);
        if (acqudim == CommonStruct.Dimension.DIM_3) {
            // For a 3D acquisition, the displayed plane info must contain "F1" somewhere, as
            // "F3-F1-..." does. A string without "F1" disables the action.
            String planeInfo = editor.getWorkSpace().getShowPlaneInfo(true);
            if (!planeInfo.contains("F1"))
                return false;
        }

        DiagEditorInput input = (DiagEditorInput) editor.getEditorInput();
        // 展示风格必须为1
        if (input.getShowStyle() != 1) {
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        DiagEditorPage2D editor = (DiagEditorPage2D) getWorkbenchPart();
        WorkSpace currentWS = editor.getWorkSpace();
        // run reads the workspace dimension without a parameter type, unlike the PROC and ACQU
        // checks in calculateEnabled.
        CommonStruct.Dimension dim = editor.getWorkSpace().getDimension();
        if (dim == CommonStruct.Dimension.DIM_3) {
            String planeInfo = editor.getWorkSpace().getShowPlaneInfo(true);
            // In 3D, the F3-F1 and F2-F1 planes both take the indirect export for F1. Any other
            // plane prefix exports nothing.
            if (planeInfo.startsWith("F3-F1-")) {
                ExportTraceUtils.exportIndirectDim(currentWS, "F1");
            }
            else if (planeInfo.startsWith("F2-F1-")) {//查看二维平面情况
                ExportTraceUtils.exportIndirectDim(currentWS, "F1");
            }
        }
        else if (dim == CommonStruct.Dimension.DIM_2) {
            ExportTraceUtils.exportIndirectDim(currentWS, "F1");
        }
    }
}
