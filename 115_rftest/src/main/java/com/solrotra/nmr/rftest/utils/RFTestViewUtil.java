/*
 * Shows, finds and hides the RF test view on the active workbench page, and opens the rftest.nmr
 * file from the console's auto directory in an NMR editor. The view helpers share one lookup of
 * the active page and do nothing further when there is none. Opening the workspace runs a chain of
 * checks (console version, auto directory, file existence), loads the data, then opens the editor,
 * switches its page and fires a show-type change for that file path. Failures are logged, not
 * thrown.
 */
package com.solrotra.nmr.rftest.utils;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.workspace.helper.OpenNmrEditorHelper;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;
import com.solrotra.nmr.rftest.view.RFTestView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;

/**
 * Static helpers that show, find and hide the RF test view and open the rftest.nmr workspace.
 */
public class RFTestViewUtil {

    private static Logger logger = LoggerFactory.getLogger(RFTestView.class);

    /**
     * This is resolved again on each call, so the view helpers act on the page that is active at
     * that time.
     */
    private static IWorkbenchPage currentPage() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        return window == null ? null : window.getActivePage();
    }

    public static RFTestView getRFTestView() {

        IWorkbenchPage page = currentPage();
        // Returns null both when there is no active page and when the view is not open on it, so
        // callers must check the result.
        return page == null ? null : (RFTestView) page.findView(RFTestView.ID);
    }

    public static void showRFTestView() {
        IWorkbenchPage page = currentPage();
        if (page == null) {
            logger.error("No active workbench page to show the RF test view");
            return;
        }
        try {
            // A PartInitException here is only logged, so callers get no signal that the view did
            // not appear.
            page.showView(RFTestView.ID);
        } catch (PartInitException e) {
            logger.error("Failed to show the RF test view", e);
        }
    }

    /**
     * Silently does nothing when there is no active page or the view is not open.
     */
    public static void closeRFTestView() {

        IWorkbenchPage page = currentPage();
        if (page == null) {
            return;
        }
        RFTestView view = (RFTestView) page.findView(RFTestView.ID);
        if (view != null) {
            page.hideView(view);
        }
    }

    public static void showRFTestWKS() {

        // Each guard logs and returns early, so the editor is opened only when every precondition
        // holds.
        if (!NMRGlobal.getInstance().isQ2ConsoleVersion()) {
            logger.error("Only Q2 supports this feature ");
            return;
        }

        File autoDir = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
        if (autoDir == null) {
            logger.error("Auto directory not created");
            return;
        }

        File rftestWKS = new File(autoDir, "rftest.nmr");
        if (!rftestWKS.exists()) {
            logger.error("rftest.nmr not created");
            return;
        }

        String nmrFilePath = rftestWKS.getAbsolutePath();
        // The data ID pairs the absolute file path with "/" as the location inside that file.
        String inFilePath = "/";
        NmrDataID nmrDataId = new NmrDataID(nmrFilePath, inFilePath);

        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

        if (page != null) {
            DiagEditorInput dei = new DiagEditorInput(nmrDataId);
            dei.setShowStyle(0);

            try {
                // The data must load first; on failure the editor is never opened.
                if (!OpenNmrEditorHelper.initData(dei.getNmrDataId())) {
                    logger.error("Failed to open workspace.");
                    return;
                }

                NMREditor editor = (NMREditor) page.openEditor(dei, "com.solrotra.nmr.process.workspace.nmreditor");

                // A null editor ends the method before the page switch and the listener event.
                if (editor == null) {
                    return;
                }

                editor.setActiveEditorPage(3);

                List<Integer> showtype = new ArrayList<Integer>();
                showtype.add(0);
                showtype.add(2);
                // Listeners receive the same absolute path used to build the data ID, letting them
                // match the event to this workspace.
                NmrListeners.getInstance().fireAcquShowTypeChange(nmrFilePath, showtype);

            } catch (Exception e) {
                // Exceptions are logged with their stack trace and not rethrown.
                logger.error("Failed to open STM workspace.", e);
            }
        }

    }

}
