package com.solrotra.nmr.core.syslog;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Listen to the Document of the console.
 * If the console is being cleared (by the user or automatically by the system), persist the log to file.
 */

public class ConsoleDocumentListener implements IDocumentListener {

	@Override
	public void documentAboutToBeChanged(DocumentEvent event) {
		String oldStr = event.getDocument().get();
		String newStr = event.getText();
		
		// A non-empty document replaced by empty text counts as a clear. The old content is still
		// readable here, before the change applies.
		if (!oldStr.isEmpty() && newStr.isEmpty()) {
			NMRLog.logToFile();
		}
	}

	@Override
	public void documentChanged(DocumentEvent event) {

	}

}
