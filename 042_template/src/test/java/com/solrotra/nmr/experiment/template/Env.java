package com.solrotra.nmr.experiment.template;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Test setup: a temporary program folder (user.dir) with the user "tester", template jars written
 * into the system or user template folder, and a driver for modal dialogs.
 */
public final class Env {
	private static File base;

	public static synchronized File base() throws Exception {
		if (base == null) {
			base = Files.createTempDirectory("template042").toFile();
			File dir = base;
			Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(dir)));
			System.setProperty("user.dir", base.getAbsolutePath());
			NmrUser.username = "tester";
		}
		return base;
	}

	/** The system (true) or user (false) template folder, emptied of jars. */
	public static File clean(boolean system) throws Exception {
		base();
		File dir = TemplateProvider.getInstance().getTemplateDirectory(system);
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			if (f.isFile()) {
				f.delete();
			}
		}
		return dir;
	}

	/** A template jar as the save dialog writes it; without proc the jar lacks procpara.xml. */
	public static File jar(File dir, String name, int dim, String type, boolean recommend, boolean proc) throws Exception {
		File file = new File(dir, name + ".jar");
		try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(file))) {
			put(jos, "comment.xml", "<root><class>HR</class><dimension>" + dim + "</dimension><type>" + type
					+ "</type><recommend>" + recommend + "</recommend><comment>about " + name + "</comment></root>");
			put(jos, "acqupara.xml", "<group name=\"acqupara\"><param name=\"pulseseq\" type=\"string\" value=\"s2pul\"/>"
					+ "<param name=\"ns\" type=\"integer\" value=\"8\"/></group>");
			if (proc) {
				put(jos, "procpara.xml", "<group name=\"procpara\"><param name=\"si\" type=\"integer\" value=\"1024\"/></group>");
			}
			put(jos, "s2pul.ps", "ps of " + name);
		}
		return file;
	}

	private static void put(JarOutputStream jos, String entry, String text) throws Exception {
		jos.putNextEntry(new JarEntry(entry));
		jos.write(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Runs action (which opens a modal dialog) and hands each visible shell whose title starts
	 * with the next title to its inspector, one after the other (each shell once). Fails when one
	 * does not appear. Inspectors only record what they see: a dialog's event loop swallows errors.
	 */
	public static void drive(Runnable action, String title, Consumer<Shell> inspector) {
		drive(action, new Object[] { title, inspector });
	}

	public static void drive(Runnable action, String t1, Consumer<Shell> i1, String t2, Consumer<Shell> i2) {
		drive(action, new Object[] { t1, i1, t2, i2 });
	}

	private static void drive(Runnable action, Object[] titleAndInspector) {
		Display display = Display.getDefault();
		int[] next = { 0 };
		java.util.Set<Shell> seen = new java.util.HashSet<>();
		long end = System.currentTimeMillis() + 20000;
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			if (next[0] >= titleAndInspector.length) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				for (Shell s : display.getShells()) {
					s.close();
				}
				return;
			}
			display.timerExec(100, poll[0]);
			for (Shell s : display.getShells()) {
				if (s.isVisible() && !seen.contains(s) && s.getText().startsWith((String) titleAndInspector[next[0]])) {
					seen.add(s);
					@SuppressWarnings("unchecked")
					Consumer<Shell> c = (Consumer<Shell>) titleAndInspector[next[0] + 1];
					next[0] += 2;
					display.asyncExec(() -> c.accept(s));
					break;
				}
			}
		};
		display.timerExec(100, poll[0]);
		action.run();
		while (next[0] < titleAndInspector.length && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		if (next[0] < titleAndInspector.length) {
			throw new AssertionError("no shell titled " + titleAndInspector[next[0]]);
		}
	}

	/** Presses the button with this label, as a click does. */
	public static void click(Composite c, String text) {
		Button b = find(c, Button.class, text);
		if (b == null) {
			throw new AssertionError("no button " + text);
		}
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** The first control of this type whose text is text (any text when null). */
	public static <T extends Control> T find(Composite c, Class<T> type, String text) {
		for (Control ch : c.getChildren()) {
			if (type.isInstance(ch) && (text == null || text.equals(text(ch)))) {
				return type.cast(ch);
			}
			if (ch instanceof Composite) {
				T t = find((Composite) ch, type, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static String text(Control c) {
		String t = c instanceof Button ? ((Button) c).getText() : c instanceof Label ? ((Label) c).getText() : "";
		return t.replace("&", "").trim();
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	private Env() {
	}
}
