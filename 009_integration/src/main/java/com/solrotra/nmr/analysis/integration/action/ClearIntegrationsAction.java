/*
 * Popup action that removes all integrals from the data currently shown in a 1D or 2D diagram
 * editor, but only in the add-integral state. In 1D the target DiagData comes from EditPartUtils.
 * After clearing, IntegrateProcess recomputes max/min over every data-set node of the editor. In
 * 2D the page's own DiagData2D is cleared. When the target holds no integrals, a warning goes
 * through NmrDPLog and nothing is removed.
 */
package com.solrotra.nmr.analysis.integration.action;

import com.solrotra.nmr.analysis.integration.algorithm.IntegrateProcess;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.model.Integration2D;
import com.solrotra.nmr.analysis.integration.others.Messages;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import java.util.List;

import org.eclipse.ui.IWorkbenchPart;

public class ClearIntegrationsAction extends DPAbstractAction {
    public static final String ID = "com.solrotra.nmr.analysis.integration.popupactions.ClearIntegrations";

    public ClearIntegrationsAction() {
        super();
        setId(ID);
        setActionDefinitionId(ID);
        setText(Messages.ClearIntegrationsAction_name);
    }

    /**
     * Returns <code>true</code> if a diagram editor is active and in the add-integral state.
     */
    @Override
    protected boolean calculateEnabled() {
        IWorkbenchPart part = getWorkbenchPart();
        if (part == null) {
            return false;
        }
        // Rejecting every other part type here makes the cast to DiagCommonEditor below valid for
        // both editor kinds.
        if (!(part instanceof DiagEditorPage) && !(part instanceof DiagEditorPage2D)) {
            return false;
        }

        //only valid in add-integral state
        DiagCommonEditor editor = ((DiagCommonEditor) getWorkbenchPart());
        return ProcessState.AddIntegral == editor.getWorkSpace().getProcessState();
    }

    @Override
    public void run() {
        final IWorkbenchPart part = getWorkbenchPart();
        if (part instanceof DiagEditorPage) {

            // The target may be absent or have no model; either case ends the action silently,
            // with no warning.
            DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();
            if (editPart == null) {
                return;
            }
            DiagData dd = (DiagData) editPart.getModel();
            if (dd == null) {
                return;
            }
            // Only an empty-of-integrals target gets a user warning; a missing target is ignored
            // above.
            if (!dd.contains(DPElementType.Integral)) {
                String message = Messages.IntegrationUI_message_noIgts;
                NmrDPLog.doubleProWarn(message);
                return;
            }

            dd.clearChildren(Integration.class);

            DiagEditorPage editor = (DiagEditorPage) getWorkbenchPart();
            List<DiagData> diagDatas = editor.getDataSetNodes();
            // Max/min are recomputed across all nodes of the editor, not just the cleared one,
            // because the removed integrals may have set the shared range.
            IntegrateProcess.calAllIntegrationsMaxMin(diagDatas);

        } else if (part instanceof DiagEditorPage2D) {
            DiagData2D dd2D = ((DiagEditorPage2D) part).getDiagData2d();
            if (dd2D == null) {
                return;
            }

            // The 2D check tests by model class, whereas the 1D branch tests by DPElementType.
            if (!dd2D.contains(Integration2D.class)) {
                String message = Messages.IntegrationUI_message_noIgts;
                NmrDPLog.doubleProWarn(message);
                return;
            }
            // Unlike the 1D branch, no max/min pass follows the clear.
            dd2D.clearChildren(Integration2D.class);
        }
    }

}
