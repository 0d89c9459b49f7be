package com.solrotra.nmr.process.prints.action;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public class PrintActionBarContributor {
	private Shell windowShell;

	public PrintActionBarContributor(Shell windowShell) {
		this.windowShell = windowShell;
	}

	public void createActionBars() {
		fillMenuBar();
	}

	/**
	 * Installs an empty menu bar on the shell, replacing any menu bar it had.
	 */
	private void fillMenuBar() {
		Menu menuBar = new Menu(windowShell, SWT.BAR);
		windowShell.setMenuBar(menuBar);
	}

}
