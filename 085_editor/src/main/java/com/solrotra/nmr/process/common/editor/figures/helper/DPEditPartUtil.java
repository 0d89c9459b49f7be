/*
 * Static helpers that bring the active workbench editor forward and then the console view with a
 * fixed id. activeNmrConsole calls activeNmrEditor first, so the editor is activated before the
 * console view takes focus.
 */
package com.solrotra.nmr.process.common.editor.figures.helper;

import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class DPEditPartUtil {
    public static void activeNmrEditor() {
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        if (activePage == null) return;
        IEditorPart activeEditor = activePage.getActiveEditor();
        if (activeEditor != null) {
            activePage.activate(activeEditor);
        } else {
            // Reached only when a page exists but it has no active editor.
            NmrDPLog.proLogger().error("Active NMREditor failed!");
        }
    }

    public static void activeNmrConsole() {
        activeNmrEditor();
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        if (activePage == null) return;
        // findView gives null when the view is not open in this page; it is not opened here, so
        // nothing is activated then.
        IViewPart findView = activePage.findView("com.solrotra.nmr.core.scriptengine.ui.NMRConsole");
        if (findView != null) {
            activePage.activate(findView);
        }

    }
}
