/*
 * Menu action that switches the acquisition editor to the power spectrum computed from the FID.
 * calculateEnabled syncs its check mark with the main and minor types held in WksAcquData and
 * allows the action only once FID data is present. run stores the new types, recomputes the
 * spectrum, gets a ppm stride from the active workspace's acqu parameters, passes spectrum and
 * stride to the editor, and then checks itself while unchecking the other FID and spectrum display
 * actions.
 */
package com.solrotra.nmr.process.acqudiagram.action;

import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.acqudiagram.action.util.ActionUtils;
import com.solrotra.nmr.process.acqudiagram.data.WksAcquData;
import com.solrotra.nmr.process.acqudiagram.editor.AcquEditor;
import com.solrotra.nmr.process.acqudiagram.others.Messages;
import com.solrotra.nmr.process.diagram.others.UnitConverter;

import java.util.Iterator;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;
import org.slf4j.Logger;

public class SecPowerAction extends SelectionAction {
    /**
     * Serves as both action id and command definition id, tying this action to the command's key
     * bindings.
     */
    public static final String SecPower = "com.solrotra.nmr.dp.commands.secPower";
    private static Logger logger = LoggerFactory.getLogger("acqu");

    public SecPowerAction(IWorkbenchPart part) {
        super(part, 8);
        setId(SecPower);
        setActionDefinitionId(SecPower);
        setText(Messages.power);
    }

    @Override
    protected boolean calculateEnabled() {
        // Guard that makes the unchecked cast in run hold: outside an AcquEditor the action stays
        // disabled.
        if (getWorkbenchPart() == null || !(getWorkbenchPart() instanceof AcquEditor)) {
            return false;
        }
        AcquEditor acqu = (AcquEditor) getWorkbenchPart();
        // main data type 1 is the spectrum, minor data type 6 its power
        setChecked(ActionUtils.checkShowtype(acqu, 1, 6));
        // The check mark was updated above before this test, so it reflects the stored types even
        // when the action ends disabled.
        if (((AcquEditor) this.getWorkbenchPart()).getWksAcquData().getFidData() == null) {
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        AcquEditor acqu = (AcquEditor) this.getWorkbenchPart();
        WksAcquData wksAcquData = acqu.getWksAcquData();
        // Here the show flags are set before calSpecByFid; in SecImageAction and SecRealAction the
        // spectrum is computed first.
        wksAcquData.setMainDataType(1);
        wksAcquData.setMinorDataType(6);
        if (acqu.isShowFidAreaOrSpec()) {
            wksAcquData.setShowFidArea(true);
            wksAcquData.setShowSpecRes(false);
        }
        wksAcquData.calSpecByFid();
        acqu.updateParams();
        WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
        // Returning here or below keeps the new types and spectrum in WksAcquData but leaves the
        // plotted data and menu check marks as they were.
        if (ws == null) {
            logger.warn("WorkSpace is null.");
            return;
        }
        ParameterSet acquParams = ws.getParameterSet("acquparas");
        if (!acquParams.contains("sw")) {
            logger.error("parameter sw is not included in the acqu parameters");
            return;
        }
        Float stride = UnitConverter.getUnitPPM(acquParams, wksAcquData.getSpecData());
        if (stride == null) {
            logger.warn("Failed to get the unit.");
            return;
        }
        acqu.updateDataSet(wksAcquData.getSpecData(), stride);
        acqu.setSpec(true);
        AcquMenu acquMenu = (AcquMenu) acqu.getProvider();
        acquMenu.setCheckedSpec(true);
        // Check marks are set by hand as a radio group: SecPowerAction ends checked, the six other
        // tested display classes end unchecked, and other registered actions are left alone.
        Iterator<?> it = acquMenu.getActionRegistry().getActions();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof FidRealAction) {
                ((FidRealAction) obj).setChecked(false);
            } else if (obj instanceof FidImageAction) {
                ((FidImageAction) obj).setChecked(false);
            } else if (obj instanceof FidAbsoluteAction) {
                ((FidAbsoluteAction) obj).setChecked(false);
            } else if (obj instanceof SecAbsoluteAction) {
                ((SecAbsoluteAction) obj).setChecked(false);
            } else if (obj instanceof SecImageAction) {
                ((SecImageAction) obj).setChecked(false);
            } else if (obj instanceof SecPowerAction) {
                ((SecPowerAction) obj).setChecked(true);
            } else if (obj instanceof SecRealAction) {
                ((SecRealAction) obj).setChecked(false);
            }
        }
    }

}
