package com.solrotra.nmr.logging.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

/**
 * Writes logs the way the program does (the UI logback configuration of 075, with its audit
 * EncryptedLayout and the ERROR file pattern) and reads back what a viewer dialog shows.
 */
final class LogFixture {

	/** A logback context configured like the program's UI, under the current user.dir. */
	static LoggerContext programLogging() throws Exception {
		LoggerContext context = new LoggerContext();
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(context);
		configurator.doConfigure(LogFixture.class.getResource("/ui/logback.xml"));
		return context;
	}

	/** Runs the handler as the menu command does and returns the rows of the dialog's table. */
	static List<String[]> rowsShown(AbstractHandler handler, String title) throws Exception {
		Display display = Display.getDefault();
		List<String[]> rows = new ArrayList<>();
		boolean[] seen = { false };
		long end = System.currentTimeMillis() + 15000;
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell s : display.getShells()) {
				if (s.isVisible() && title.equals(s.getText())) {
					Table t = table(s);
					for (TableItem item : t.getItems()) {
						String[] row = new String[t.getColumnCount()];
						for (int i = 0; i < row.length; i++) {
							row[i] = item.getText(i);
						}
						rows.add(row);
					}
					seen[0] = true;
					s.close();
					return;
				}
			}
			if (System.currentTimeMillis() > end) {
				for (Shell s : display.getShells()) {
					s.close();
				}
				return;
			}
			display.timerExec(100, poll[0]);
		};
		display.timerExec(100, poll[0]);
		handler.execute(new ExecutionEvent());
		assertTrue(seen[0], "no dialog titled " + title);
		return rows;
	}

	private static Table table(Composite c) {
		for (Control child : c.getChildren()) {
			if (child instanceof Table) {
				return (Table) child;
			}
			if (child instanceof Composite) {
				Table t = table((Composite) child);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private LogFixture() {
	}
}
