/*
 * Popup action that lets the user change the range of the selected integral through a dialog. The
 * change is applied as a command on the editor's CommandStack, so it joins the undo history. It is
 * enabled only in the add-integral state when the first selected object is a 1D or 2D integration
 * edit part. In 1D the dialog edits start and end indices within the parent DiagData. After the
 * command runs, max/min are recomputed over every DiagData that IntegrateProcess.getAllDiagDatas
 * returns for that parent. In 2D the dialog edits start and end points within the parent
 * DiagData2D, and no recompute follows.
 */
package com.solrotra.nmr.analysis.integration.action;

import com.solrotra.nmr.analysis.integration.algorithm.IntegrateProcess;
import com.solrotra.nmr.analysis.integration.editpart.IntegrationEditPart;
import com.solrotra.nmr.analysis.integration.editpart.IntegrationEditPart2D;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.model.Integration2D;
import com.solrotra.nmr.analysis.integration.others.Messages;
import com.solrotra.nmr.analysis.integration.ui.AddIntegration2DDialog;
import com.solrotra.nmr.analysis.integration.ui.AddIntegrationDialog;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class EditIntegrationAction extends DPAbstractAction {
    public static final String ID = "com.solrotra.nmr.analysis.integration.popupactions.EditIntegration";

    public EditIntegrationAction() {
        super();
        setId(ID);
        setActionDefinitionId(ID);
        setText(Messages.EditIntegrationAction_name);
    }

    /**
     * Returns <code>true</code> if the first selected element is an Integration element
     * and the editor is in the add-integral state.
     */
    protected boolean calculateEnabled() {

        if (getWorkbenchPart() == null) {
            return false;
        }
        if (!(getWorkbenchPart() instanceof DiagEditorPage) && !(getWorkbenchPart() instanceof DiagEditorPage2D)) {
            return false;
        }
        //only valid in add-integral state
        DiagCommonEditor editor = ((DiagCommonEditor) getWorkbenchPart());
        if (ProcessState.AddIntegral != editor.getWorkSpace().getProcessState()) {
            return false;
        }
        //Is the first selected element an Integration?
        List list = getSelectedObjects();
        if (list != null && list.size() > 0) {
            if (list.get(0) instanceof IntegrationEditPart) {
                return true;
            }
            if (list.get(0) instanceof IntegrationEditPart2D) {
                return true;
            }
        }
        return false;
    }

    public void run() {
        // run assumes what calculateEnabled checks: a non-empty selection whose first element is
        // an integration edit part.
        List list = getSelectedObjects();
        if (list.get(0) instanceof IntegrationEditPart) {
            IntegrationEditPart ep = (IntegrationEditPart) list.get(0);
            Integration integration = (Integration) ep.getModel();

            // The integral's parent is taken to be a DiagData, and it bounds the indices the
            // dialog offers.
            DiagData dd = (DiagData) integration.getParent();
            AddIntegrationDialog dialog = new AddIntegrationDialog(Display
                .getDefault()
                .getActiveShell(),
                Messages.EditIntegrationAction_title,
                dd,
                integration.getStartIndex(),
                integration.getEndIndex());
            // Cancelling leaves the integral unchanged.
            if (dialog.open() == Window.OK) {

                // The command stack comes from the workbench part's adapter, so the edit is
                // recorded where that editor's undo and redo work.
                CommandStack cmdStack = getWorkbenchPart().getAdapter(CommandStack.class);
                cmdStack.execute(IntegrateProcess.createEditCommand(
                    integration,
                    dialog.getStartIndex(),
                    dialog.getEndIndex()));

                // The recompute covers every related data node, because the edited range may
                // change the shared maximum or minimum.
                List<DiagData> dds = IntegrateProcess.getAllDiagDatas(dd);
                IntegrateProcess.calAllIntegrationsMaxMin(dds);
            }
        } else if (list.get(0) instanceof IntegrationEditPart2D) {
            IntegrationEditPart2D ep = (IntegrationEditPart2D) list.get(0);
            Integration2D integration = (Integration2D) ep.getModel();

            // The parent is taken to be a DiagData2D, and the dialog edits points within it.
            DiagData2D dd2D = (DiagData2D) integration.getParent();
            AddIntegration2DDialog dialog = new AddIntegration2DDialog(
                Display.getDefault().getActiveShell(),
                dd2D,
                (PrecisionPoint) integration.getStartPoint(),
                (PrecisionPoint) integration.getEndPoint());
            if (dialog.open() == Window.OK) {

                CommandStack cmdStack = getWorkbenchPart().getAdapter(CommandStack.class);
                // The 2D edit runs as a command too, but no max/min recompute follows it.
                cmdStack.execute(IntegrateProcess.createEditCommand(
                    integration,
                    dialog.getStartPoint(),
                    dialog.getEndPoint()));
            }
        }
    }

}
