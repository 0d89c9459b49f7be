/*
 * Opens the Fourier transform view for the active workspace in the active graphical editor.
 * performExecute first runs four guards and then switches the FID/spectrum page. It then queues
 * creation of a 1D/2D or 3D view on the UI thread. execute() lets a guided process trigger the
 * same path.
 */
package com.solrotra.nmr.process.ft.handlers;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.ft.ui.WFTView;
import com.solrotra.nmr.process.ft.ui.WFTView3D;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

public class FFTHandler extends DPAbstractHandler implements INMRGuideProcess {

    @Override
    public void performExecute(ExecutionEvent event) {
        // The guards short-circuit left to right, so the permission check runs only after the
        // lock, FID and state checks have passed.
        if (!verifyFileLock() || !hasFidData() || !isValidState() || !verifyPermission("Fourier Transform")) {
            return;
        }

        switchFidSpecPage();
        // Display.getCurrent() is non-null only on the UI thread, so this must be called there;
        // asyncExec lets the page switch complete before the view is built.
        Display.getCurrent().asyncExec(new Runnable() {
            @Override
            public void run() {
                WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
                CommonStruct.Dimension dim = workSpace.getDimension();

                AbstractProcessUI processUI = null;
                // 1D and 2D data share WFTView, while 3D data gets WFTView3D.
                if (CommonStruct.Dimension.DIM_1 == dim || CommonStruct.Dimension.DIM_2 == dim) {
                    processUI = new WFTView();
                } else if (CommonStruct.Dimension.DIM_3 == dim) {
                    processUI = new WFTView3D();
                }

                processUI.createPartControl();
                DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
                editor.setProcessUI(processUI);
            }
        });
    }

    @Override
    public void execute() {
        // Passes a null event, which performExecute never reads.
        this.performExecute(null);
    }

}
