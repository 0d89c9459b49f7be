/*
 * Copies the text currently selected in a peak list page to the system clipboard as plain text;
 * the page is given at construction, and the action counts as enabled whenever it has one.
 */
package com.solrotra.nmr.analysis.peak.action;

import com.solrotra.nmr.analysis.peak.editor.PeakListPage;
import com.solrotra.nmr.analysis.peak.others.Messages;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import org.eclipse.jface.action.Action;

/**
 * Peak MutilineText复制
 * <p>
 * 
 * */
public class CopyPeakAction extends Action {

	private PeakListPage editor = null;

	public CopyPeakAction(PeakListPage editor) {
		setText(Messages.copy);
		this.editor = editor;
	}

	@Override
	public boolean isEnabled() {
		if (editor != null)
			return true;
		return false;
	}

	@Override
	public void run() {
		// The page's selection text becomes the clipboard content, replacing whatever was there,
		// and no clipboard owner is registered.
		String selectedText = editor.getSelectionTxtString();
		final Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable transferable = new StringSelection(selectedText);
		clip.setContents(transferable, null);
	}

}
