/*
 * Flips the ppm/Hz display flag on the peak list page of the active NMR editor and then refreshes
 * that page's table viewer. When no such page is active, the action logs an error and changes
 * nothing.
 */
package com.solrotra.nmr.analysis.peak.action;

import com.solrotra.nmr.analysis.peak.editor.PeakListPage;
import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

/*******************************************************************************
 * 在峰列表页中切换峰值以 Hz 或 ppm 显示.
 ******************************************************************************/
public class ShowHzAction extends Action {

    public ShowHzAction() {
        super();
        this.setText(Messages.ShowHzAction_switch);
    }

    public void run() {
        PeakListPage part = getPeakListPage();
        if (part == null) {
            NmrDPLog.proLogger().error("Get peak list page failed!");
            return;
        }
        boolean bShowHz = part.isShowHz();
        part.setShowHz(!bShowHz);

        // The refresh redraws the rows; without it the table keeps the previous unit until
        // something else repaints it.
        part.getTableViewer().refresh();
    }

    public PeakListPage getPeakListPage() {
        NMREditor nmrEditor = DPUtils.getActiveNmrEditor();
        if (nmrEditor != null) {
            IEditorPart ep = nmrEditor.getActiveEditor();
            // Returns null when no NMR editor is active and also when the active page is some
            // other editor part.
            if (ep != null && (Object) ep instanceof PeakListPage) {
                return (PeakListPage) (Object) ep;
            }
        }
        return null;
    }

}
