/*
 * Popup action that removes the integrals marked as selected from the current diagram data, in 1D
 * or 2D editors in the add-integral state. In 1D the target DiagData comes from EditPartUtils.
 * After removal, IntegrateProcess recomputes max/min over all data-set nodes of the editor. In 2D
 * the page's DiagData2D is used, with no recompute. If no integral is selected, a warning goes
 * through NmrDPLog and nothing changes.
 */
package com.solrotra.nmr.analysis.integration.action;

import com.solrotra.nmr.analysis.integration.algorithm.IntegrateProcess;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.model.Integration2D;
import com.solrotra.nmr.analysis.integration.others.Messages;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IWorkbenchPart;

public class DeleteIntegrationsAction extends DPAbstractAction {
    public static final String ID = "com.solrotra.nmr.analysis.integration.popupactions.DeleteIntegrations";

    /**
     * Instantiates a new <code>DeleteIntegrationsAction</code>.
     */
    public DeleteIntegrationsAction() {
        super();
        setId(ID);
        setActionDefinitionId(ID);
        // The icon is looked up by this plug-in's bundle id and a path inside the bundle.
        setImageDescriptor(ResourcesBuffer.getImageDescriptor(
            "com.solrotra.nmr.analysis.integration",
            "/resource/icons/delete16.png"));
        setText(Messages.DeleteIntegrationsAction_name);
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
        // Limiting the part to these two editor types makes the DiagCommonEditor cast on the next
        // lines valid.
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
            DiagData dd = null;
            // No target edit part, or one without a model, ends the action silently.
            DiagEditPart ep = EditPartUtils.getTargetDiagEditPart();
            if (ep != null) {
                dd = (DiagData) ep.getModel();
            }

            if (dd == null) {
                return;
            }

            List<Integration> integrations = dd.getChildren(Integration.class);
            // Selected children are gathered into a separate list first, so the children list is
            // not changed while it is being iterated.
            List<Integration> deleted = new ArrayList<Integration>();
            for (Integration integration : integrations) {
                if (integration.isSelected()) {
                    deleted.add(integration);
                }
            }

            // When no integral is marked selected, a warning is logged and no removal happens.
            if (deleted.isEmpty()) {
                String message = Messages.IntegrationUI_message_noSelected;
                NmrDPLog.doubleProWarn(message);
                return;
            }

            // All the gathered integrals are removed in one call on the parent data.
            dd.removeChildren(deleted);

            DiagEditorPage editor = (DiagEditorPage) getWorkbenchPart();
            List<DiagData> diagDatas = editor.getDataSetNodes();
            // Max/min are recomputed over every node of the editor, since the deleted integrals
            // may have defined the shared range.
            IntegrateProcess.calAllIntegrationsMaxMin(diagDatas);

        } else if (part instanceof DiagEditorPage2D) {
            DiagData2D dd2D = ((DiagEditorPage2D) part).getDiagData2d();
            if (dd2D == null) {
                return;
            }

            List<Integration2D> integrations = dd2D.getChildren(Integration2D.class);
            List<Integration2D> deleted = new ArrayList<Integration2D>();
            // Selection here is the model's own isSelected flag, not the GEF selection of edit
            // parts.
            for (Integration2D integration : integrations) {
                if (integration.isSelected()) {
                    deleted.add(integration);
                }
            }

            if (deleted.isEmpty()) {
                String message = Messages.IntegrationUI_message_noSelected;
                NmrDPLog.doubleProWarn(message);
                return;
            }

            // The 2D branch removes without the max/min recompute that the 1D branch runs.
            dd2D.removeChildren(deleted);
        }
    }
}
