package com.solrotra.nmr.core.syslog;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleFactory;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;

/**
 * Holds the single message console that NMRLog writes to, and opens it in the console view.
 */
public class ConsoleFactory implements IConsoleFactory {

	private static MessageConsole console = new MessageConsole("NMR Console", null);

	/**
	 * Adds the console to the console manager once and shows it.
	 */
	@Override
	public void openConsole() {
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		boolean exists = false;
		for (IConsole existing : manager.getConsoles()) {
			if (existing == console) {
				exists = true;
				break;
			}
		}
		if (!exists) {
			manager.addConsoles(new IConsole[] { console });
		}
		manager.showConsoleView(console);
	}

	public static MessageConsole getConsole() {
		return console;
	}
}
