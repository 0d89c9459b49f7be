package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.process.prints.language.Messages;

import org.eclipse.jface.action.MenuManager;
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
	 * Installs a menu bar with a File menu holding Close on the shell, replacing any menu bar it
	 * had.
	 */
	private void fillMenuBar() {
		Menu menuBar = new Menu(windowShell, SWT.BAR);
		windowShell.setMenuBar(menuBar);
		MenuManager fileMenu = new MenuManager(Messages.PrintActionBarContributor_file);
		fileMenu.add(new ExitAction());
		fileMenu.fill(menuBar, -1);
	}

}
