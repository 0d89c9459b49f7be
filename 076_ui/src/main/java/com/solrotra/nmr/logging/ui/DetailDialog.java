/*
 * Resizable dialog that shows one block of text in a read-only, wrapping, vertically scrolling
 * styled text area that fills a 600 by 400 window.
 */
package com.solrotra.nmr.logging.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DetailDialog extends Dialog {
	private final String content;

	public DetailDialog(Shell parentShell, String content) {
		super(parentShell);
		this.content = content;
		// Replaces the inherited shell style outright, so only a border, resize handles, a title
		// and a close box are requested.
		setShellStyle(SWT.BORDER | SWT.RESIZE | SWT.TITLE | SWT.CLOSE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout());

		StyledText text = new StyledText(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		text.setText(content);
		return container;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Operation Detail");
		newShell.setSize(600, 400);
	}

	@Override
	protected Point getInitialSize() {
		// Kept equal to the size set in configureShell so both sizing paths give the same window.
		return new Point(600, 400);
	}
}
