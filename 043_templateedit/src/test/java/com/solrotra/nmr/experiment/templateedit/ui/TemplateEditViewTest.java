/*
 * Builds TemplateEditView in a real, opened SWT shell on the PROTON system template and edits its
 * acquisition table through synthetic mouse and key events. openAcqu prepares a fresh user.dir,
 * the template jar and the verify config, and sets the bean in TemplateDataCenter before the view
 * is created. edit then double-clicks a value cell, types into the Text that appears and presses
 * Enter. Both tests are skipped when no DISPLAY is set.
 */
package com.solrotra.nmr.experiment.templateedit.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.experiment.templateedit.Activator;
import com.solrotra.nmr.experiment.templateedit.helper.TemplateDataCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Template editor on the shipped PROTON template: a value outside min..max or not a number is refused. */
class TemplateEditViewTest {

	@BeforeEach
	void needsDisplay() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
	}

	@Test
	void valuesOutsideTheRangeOrNotNumbersAreRefused() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			Table acqu = openAcqu(shell);

			// "abc" is not a number and 99 lies outside plvl1's range, so those cells keep 1.0 and
			// 50.0; "2" is accepted for d1.
			assertEquals("1.0", edit(acqu, "d1", "abc"));
			assertEquals("50.0", edit(acqu, "plvl1", "99"));
			assertEquals("2", edit(acqu, "d1", "2"));
		} finally {
			shell.dispose();
		}
	}

	/** ns has neither min nor max: its value is taken as typed and the edit box closes. */
	@Test
	void valueOfAParameterWithoutARangeIsTaken() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			Table acqu = openAcqu(shell);

			assertEquals("4", edit(acqu, "ns", "4"));
			// After an accepted value the editor Text is disposed, so find returns null.
			assertNull(find(acqu, Text.class));
		} finally {
			shell.dispose();
		}
	}

	/** Opens the editor view on the shipped PROTON template and returns its acqu table. */
	private static Table openAcqu(Shell shell) throws Exception {
		// Each call gets a fresh temp folder as user.dir, so jars and config from earlier runs are
		// not seen.
		System.setProperty("user.dir", Files.createTempDirectory("templateedit").toString());
		NmrUser.username = "tester";
		// the system template as 042 packs it, the verify file as the Activator copies it
		File system = TemplateProvider.getInstance().getTemplateDirectory(true);
		system.mkdirs();
		// Entries go under a "PROTON/" prefix and are copied byte for byte from the shipped
		// resources.
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(system, "PROTON.jar")))) {
			for (String f : new String[] { "comment.xml", "acqupara.xml", "procpara.xml", "s2pul.ps" }) {
				jar.putNextEntry(new JarEntry("PROTON/" + f));
				try (InputStream in = TemplateProvider.class.getResourceAsStream("/resource/template/Quntum-I/PROTON/" + f)) {
					in.transferTo(jar);
				}
			}
		}
		ConfigFileManager.copyFileToSystemPath(Activator.class, "/config/tempeditverify.xml",
				SystemPathManager.getGlobalConfigPath().getAbsolutePath(), false);
		// The bean is set in TemplateDataCenter before the view is created below.
		TemplateDataCenter.getInstance().setBean(TemplateProvider.getInstance().getTemplateInfoBean("PROTON", true));

		shell.setLayout(new FillLayout());
		// The fixed size and full layout give the table rows real bounds, which edit uses for its
		// click coordinates.
		shell.setSize(1200, 800);
		new TemplateEditView().createPartControl(shell);
		shell.open();
		shell.layout(true, true);
		return find(shell, Table.class);
	}

	/** Double-clicks the value cell of the row, types the value and presses Enter; returns the cell. */
	private static String edit(Table table, String name, String value) {
		// The value column is found by its header text; the row is the first whose first-column
		// text equals the name.
		int col = Arrays.asList(table.getColumns()).stream().map(TableColumn::getText).toList().indexOf("value");
		TableItem item = Arrays.stream(table.getItems()).filter(i -> i.getText().equals(name)).findFirst().get();
		Rectangle r = item.getBounds(col);
		Event click = new Event();
		// The double click lands 2 px inside the value cell so the table maps it to that cell.
		click.x = r.x + 2;
		click.y = r.y + 2;
		table.notifyListeners(SWT.MouseDoubleClick, click);
		// The first undisposed Text under the table is the cell editor the double click opened.
		Text text = find(table, Text.class);
		text.setText(value);
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		text.notifyListeners(SWT.KeyDown, enter);
		// The cell text is read after Enter: the typed value if accepted, otherwise the old one.
		return item.getText(col);
	}

	/**
	 * Depth-first search that skips disposed controls and returns null when none match, which lets
	 * a test assert the editor has closed.
	 */
	private static <T extends Control> T find(Control c, Class<T> type) {
		if (type.isInstance(c) && !c.isDisposed()) {
			return type.cast(c);
		}
		if (c instanceof org.eclipse.swt.widgets.Composite) {
			for (Control ch : ((org.eclipse.swt.widgets.Composite) c).getChildren()) {
				T t = find(ch, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
