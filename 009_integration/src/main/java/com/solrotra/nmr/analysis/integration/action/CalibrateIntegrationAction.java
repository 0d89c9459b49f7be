/*
 * Popup action that sets a new label for the selected integral and rescales every other integral's
 * label by the same ratio. It is enabled only in the add-integral state, when the first selected
 * object is a 1D or 2D integration edit part. run opens an InputDialog with the current label and
 * then branches on the processing dimension. In 1D the ratio uses last values across all data-set
 * nodes of the editor. In 2D it uses absolute values, only within the DiagData2D that owns the
 * selected edit part.
 */
package com.solrotra.nmr.analysis.integration.action;

import com.solrotra.nmr.analysis.integration.editpart.IntegrationEditPart;
import com.solrotra.nmr.analysis.integration.editpart.IntegrationEditPart2D;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.model.Integration2D;
import com.solrotra.nmr.analysis.integration.others.Messages;
import com.solrotra.nmr.analysis.integration.ui.InputDialog;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class CalibrateIntegrationAction extends DPAbstractAction {
    public static final String ID = "com.solrotra.nmr.analysis.integration.popupactions.CalibrateIntegration";

    private DiagData[] diagDatas;

    public CalibrateIntegrationAction() {
        super();
        setId(ID);
        setActionDefinitionId(ID);
        setText(Messages.CalibrateIntegrationAction_name);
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
            Object obj = list.get(0);
            if ((obj instanceof IntegrationEditPart) || (obj instanceof IntegrationEditPart2D)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public void run() {
        DiagCommonEditor editor = ((DiagCommonEditor) getWorkbenchPart());

        if (editor.getWorkSpace().getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_1) {
            IntegrationEditPart integrationEditPart = (IntegrationEditPart) getSelectedObjects().get(0);
            Integration integration = (Integration) integrationEditPart.getModel();
            // The current label is the dialog's starting value and also the reference for the
            // no-change check below.
            float labelValue = integration.getLabelValue();

            InputDialog scaleDialog = new InputDialog(Display
                .getCurrent()
                .getActiveShell(),
                Messages.InputDialog_calibrate_title,
                Messages.InputDialog_calibrate_message,
                Messages.InputDialog_calibrate_factorLabel,
                labelValue);
            if (scaleDialog.open() != Window.OK)
                return;

            // A difference below 1e-05 counts as no change, so no label is rewritten.
            if (Math.abs(labelValue - scaleDialog.getValue()) < 1e-05) {
                return;
            }

            // The cast goes through Object, so the conversion to DiagEditorPage is checked only at
            // run time.
            List<DiagData> dds = ((DiagEditorPage) (Object) editor).getDataSetNodes();

            calibrate(dds, integration, scaleDialog.getValue());

        } else if (editor.getWorkSpace().getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_2) {
            IntegrationEditPart2D integrationEditPart2D = (IntegrationEditPart2D) getSelectedObjects().get(0);

            Integration2D integration = (Integration2D) integrationEditPart2D.getModel();
            float labelValue = integration.getLabelValue();

            InputDialog scaleDialog = new InputDialog(Display
                .getCurrent()
                .getActiveShell(),
                Messages.InputDialog_calibrate_title,
                Messages.InputDialog_calibrate_message,
                Messages.InputDialog_calibrate_factorLabel,
                labelValue);
            if (scaleDialog.open() != Window.OK)
                return;

            if (Math.abs(labelValue - scaleDialog.getValue()) < 1e-05) {
                return;
            }

            // Labels are rescaled only when the parent edit part is a DiagEditPart2D; in every
            // other case the dialog's value is discarded.
            EditPart editPart = integrationEditPart2D.getParent();
            if (editPart != null && (editPart instanceof DiagEditPart2D)) {
                DiagData2D dd2D = (DiagData2D) editPart.getModel();
                calibrate2D(dd2D, integration, scaleDialog.getValue());
            }

        }
    }

    /**
     * Sets the selected integral's label to newValue and gives each other integral in every node a
     * label proportional to its last value. Example: selected last value 20, newValue 1, another
     * integral with last value 50 gives 50 / 20 * 1 = 2.5. A null or empty list returns before
     * anything changes, including the selected label.
     */
    private void calibrate(List<DiagData> dds, Integration selectedIntegration, float newValue) {
        if ((dds == null) || (dds.isEmpty())) {
            return;
        }

        selectedIntegration.setLabelValue(newValue);
        for (DiagData dd : dds) {
            List<Integration> integrations = dd.getChildren(Integration.class);
            for (Integration integration : integrations) {
                // The selected integral is skipped because its label was already set to exactly
                // newValue above.
                if (integration.equals(selectedIntegration)) {
                    continue;
                }

                // Ratios are taken from last values, not labels, so setting the selected label
                // first does not affect this result.
                float newValue1 = integration.getLastValue() / selectedIntegration.getLastValue() * newValue;
                integration.setLabelValue(newValue1);
            }
        }
    }

    /**
     * Same proportional rule as calibrate, but it uses absolute values and only the children of
     * one DiagData2D. Example: selected absolute value 4, newValue 10, another value 6 gives 6 / 4
     * * 10 = 15. The selected label is set after the loop; the loop reads only absolute values, so
     * the order does not change any result.
     */
    private void calibrate2D(DiagData2D dd, Integration2D selectedIntegration, float newValue) {
        if (dd == null) {
            return;
        }
        List<Integration2D> integrations = dd.getChildren(Integration2D.class);
        for (Integration2D integration : integrations) {
            if (integration.equals(selectedIntegration)) {
                continue;
            }

            float newValue1 = integration.getAbsValue() / selectedIntegration.getAbsValue() * newValue;
            integration.setLabelValue(newValue1);
        }
        selectedIntegration.setLabelValue(newValue);

    }
}
