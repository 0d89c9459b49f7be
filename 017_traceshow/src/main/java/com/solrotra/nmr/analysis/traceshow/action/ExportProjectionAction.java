/*
 * Context-menu action that exports the projection selected in a 2D diagram editor to a file. It is
 * enabled only when the first selected object is a ProjectionEditPart. run uses the active
 * workspace's plane info to find which axis the projection belongs to, and reads the display
 * parameters to decide whether the projection is internal or external. It then asks the user for a
 * target through ExportProjectionDialog. An internal projection has its model data wrapped in a
 * Trace for ExportTraceUtils.exportProjection. An external one is read as a projection workspace
 * from the active data file and written to a new HDF5 file.
 */
package com.solrotra.nmr.analysis.traceshow.action;

import com.solrotra.nmr.analysis.traceshow.helper.ExportTraceUtils;
import com.solrotra.nmr.analysis.traceshow.others.Messages;
import com.solrotra.nmr.analysis.traceshow.ui.ExportProjectionDialog;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram2d.controller.ProjectionEditPart;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.Projection;
import com.solrotra.nmr.process.diagram2d.model.VerticalProjection;

import java.io.File;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class ExportProjectionAction extends DPAbstractAction {
    public static final String ID = "com.solrotra.nmr.analysis.popupactions.exportProjection";

    public ExportProjectionAction() {
        super();
        this.setId(ID);
        this.setActionDefinitionId(ID);
        this.setText(Messages.ExportProjectionAction_export);
    }

    /**
     * @param style
     */
    public ExportProjectionAction(int style) {
        // Unlike the no-argument constructor, this one sets no ID, action definition ID or text.
        super(style);
    }

    @Override
    protected boolean calculateEnabled() {
        if (this.getWorkbenchPart() == null) {
            return false;
        }
        if (!(this.getWorkbenchPart() instanceof DiagEditorPage2D)
                || getSelectedObjects() == null || getSelectedObjects().size() <= 0) {
            return false;
        }
        if (getSelectedObjects().get(0) instanceof ProjectionEditPart) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        // run takes the data set and workspace from NmrDataCenter's active entries, not from the
        // editor part that enabled the action.
        NmrDataID currNmrDataID = NmrDataCenter.getInstance().getActiveNmrDataSetID();
        WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
        String planeInfo = workSpace.getShowPlaneInfo(true);
        String dim_first = DPCommUtils.getPlaneDim_First(planeInfo);
        String dim_second = DPCommUtils.getPlaneDim_Second(planeInfo);
        // The horizontal projection belongs to the plane's first axis and the vertical one to its
        // second. For example, if the first axis is "F2", the horizontal name is "projection/F2".
        String projectionHName = "projection/" + dim_first;
        String projectionVName = "projection/" + dim_second;
        boolean isInternal = true;
        String projectionName = "";
        String dimFn = "";
        ParameterSet parameterSet = workSpace.getParameterSet("specshowparas");
        ProjectionEditPart edit = (ProjectionEditPart) this.getSelectedObjects().get(0);
        Projection model = (Projection) edit.getModel();
        // Any Projection that is not a VerticalProjection is treated as the horizontal one.
        if (model instanceof VerticalProjection) {
            projectionName = projectionVName;
            dimFn = dim_second;
            String v_mode = parameterSet.getParameter("vertical_projection_mode").getStringValue();
            // Only a mode equal to the External constant's string selects the external path. A
            // null or any other value keeps the projection internal.
            if (v_mode != null && v_mode.equals(CommonStruct.ProjectionSource.External.toString())) {
                isInternal = false;
            } else {
                isInternal = true;
            }
        } else {
            projectionName = projectionHName;
            dimFn = dim_first;
            String h_mode = parameterSet.getParameter("horizontal_projection_mode").getStringValue();
            if (h_mode != null && h_mode.equals(CommonStruct.ProjectionSource.External.toString())) {
                isInternal = false;
            } else {
                isInternal = true;
            }
        }
        ExportProjectionDialog dialog = new ExportProjectionDialog(Display.getCurrent().getActiveShell(), dimFn);
        // If the dialog is cancelled, nothing is exported.
        if (dialog.open() == Window.CANCEL) {
            return;
        }
        // The chosen directory and file name are read from the dialog's fields after it has
        // closed.
        String dir = dialog.curDir;
        String fileName = dialog.curName;
        File outFile = new File(dir, fileName);

        if (isInternal) {
            float[] proData = model.getDatas();
            // The projection supplies only real data, so the Trace gets an imaginary array of the
            // same length, which Java fills with zeros.
            float[] imagData = new float[proData.length];
            Trace trace = new Trace(proData, imagData);
            // dn is derived from the processed dimension and the projection's axis name, and it is
            // passed to exportProjection along with the trace.
            CommonStruct.DimensionType dn = DPCommUtils.getDn(workSpace.getDimension(CommonStruct.ParaType.PROC), dimFn);
            ExportTraceUtils.exportProjection(trace, workSpace, outFile, dn);
        } else {
            File currFile = new File(currNmrDataID.filePath);
            WorkSpace wsProjection = null;
            try {
                // The external projection is read from the active data set's file under its
                // "projection/<axis>" name. The resulting workspace is then written to the chosen
                // file with createHDF5File, tagged with NmrUser.username.
                wsProjection = new WnmrIn().readWorkSpaceInNmrFile(currFile, projectionName, "", false, false);

                new WnmrOut().createHDF5File(outFile, wsProjection, NmrUser.username, "", false);
            } catch (HDFException e1) {
                e1.printStackTrace();
                NmrDPLog.doubleProError(Messages.ExportProjectionAction_failed);
                NmrDPLog.proLogger().error(e1.getMessage());
                return;
            }
        }

    }
}
