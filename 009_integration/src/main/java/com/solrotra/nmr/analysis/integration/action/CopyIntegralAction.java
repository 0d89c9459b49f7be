/*
 * Action that copies the selected rows of an IntegrationListPage to the system clipboard as plain
 * text through AWT. The page supplies the text from getSelectionTxtString.
 */
package com.solrotra.nmr.analysis.integration.action;

import com.solrotra.nmr.analysis.integration.editor.IntegrationListPage;
import com.solrotra.nmr.analysis.integration.others.Messages;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import org.eclipse.jface.action.Action;

public class CopyIntegralAction extends Action {

    private IntegrationListPage editor = null;

    public CopyIntegralAction(IntegrationListPage editor) {
        super();
        this.setText(Messages.Copy);
        this.editor = editor;
    }

    /**
     * Enabled whenever a page was supplied at construction, whether or not any rows are selected.
     */
    public boolean isEnabled() {
        if (editor != null) {
            return true;
        }
        return false;
    }

    public void run() {
        String str = editor.getSelectionTxtString();
        Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable tText = new StringSelection(str);
        // No owner is passed, so no callback runs when other content later replaces the clipboard.
        clip.setContents(tText, null);
    }
}
