package com.solrotra.nmr.logging.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.logging.ui.language.Messages;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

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

	/** Writes lines as one .log entry of a zip archive, the form the rolling appenders leave. */
	static void zip(Path archive, String entry, String lines) throws Exception {
		Files.createDirectories(archive.getParent());
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(archive))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(lines.getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
	}

	/** Sets the read-only start and end date fields as the date picker does and presses Search. */
	static List<String[]> search(Shell shell, String start, String end) {
		List<Text> dates = new ArrayList<>();
		collect(shell, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) != 0, dates);
		dates.get(0).setText(start);
		dates.get(1).setText(end);
		List<Button> search = new ArrayList<>();
		collect(shell, Button.class, b -> Messages.label_search.equals(b.getText()), search);
		search.get(0).notifyListeners(SWT.Selection, new Event());
		List<String[]> rows = new ArrayList<>();
		for (TableItem item : table(shell).getItems()) {
			rows.add(new String[] { item.getText(0), item.getText(1) });
		}
		return rows;
	}

	private static <T extends Control> void collect(Composite c, Class<T> type, Predicate<T> match, List<T> found) {
		for (Control child : c.getChildren()) {
			if (type.isInstance(child) && match.test(type.cast(child))) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				collect((Composite) child, type, match, found);
			}
		}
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
