/*
 * Tests the Auto Explorer's command handlers against real .nmr files made in a temporary folder,
 * with a live SWT display. The automation and user-permission services are swapped for proxies in
 * start, and their two static lists let each test set which data counts as running and see which
 * permissions were asked for. Every permission check is denied, so tests that need a change to
 * happen call the handler's inner method directly instead of execute. Dialogs the commands open
 * are answered through Fixture.drive, which pairs the command with a callback for the dialog of
 * the given title.
 */
package com.solrotra.nmr.autonavigator.ui.handlers;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.autonavigator.Fixture;
import com.solrotra.nmr.common.interfaces.IAutomationInterface;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.core.datacenter.PsData;
import com.solrotra.nmr.core.datacenter.util.audit.AuditNmrLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.navigator.common.util.AutoNavigatorParentNode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.menus.UIElement;
import org.eclipse.ui.services.IServiceLocator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Auto Explorer's commands on .nmr files made here, with the workbench's dialogs answered. */
class HandlersTest {

	/** Paths the automation service reports as running, and permissions the user service was asked for. */
	static final List<String> running = new ArrayList<>();
	/**
	 * Static because the proxies built once in start write to them; openShell clears both before
	 * each test.
	 */
	static final List<String> asked = new ArrayList<>();

	@TempDir
	File dir;
	Shell shell;

	@BeforeAll
	static void start() throws Exception {
		// An assumption failing in a @BeforeAll method skips every test of the class, so without a
		// display nothing here runs.
		assumeTrue(System.getenv("DISPLAY") != null, "needs DISPLAY");
		Fixture.start();
		ClassLoader cl = HandlersTest.class.getClassLoader();
		// Only getRunningAutomationExps answers, with the shared running list; every other method
		// of this proxy returns null.
		Fixture.services.put(IAutomationInterface.class.getName(), Proxy.newProxyInstance(cl,
				new Class<?>[] { IAutomationInterface.class }, (p, m, a) -> m.getName().equals("getRunningAutomationExps") ? running : null));
		// Records the first argument of each call and always answers false, so each permission
		// asked for is denied.
		Fixture.services.put(IUserPermissions.class.getName(), Proxy.newProxyInstance(cl,
				new Class<?>[] { IUserPermissions.class }, (p, m, a) -> {
					asked.add((String) a[0]);
					return false;
				}));
		// This name is the one expected later as the lock user and in the audit entries such as
		// "Lock Data by tester".
		NmrUser.username = "tester";
	}

	@BeforeEach
	void openShell() {
		shell = new Shell(Display.getDefault());
		running.clear();
		asked.clear();
	}

	@AfterEach
	void closeShell() {
		shell.dispose();
	}

	/**
	 * Makes an empty HDF5 .nmr file under dir and fails the test at once if it could not be
	 * written.
	 */
	private File nmr(String name) throws Exception {
		File f = new File(dir, name);
		assertTrue(new WnmrOut().createHDF5File(f, "tester"));
		return f;
	}

	@Test
	void showHideMenuEntryNamesTheAutoExplorer() {
		// One-element array so the anonymous UIElement below can hand back the text it is given.
		String[] text = new String[1];
		// A locator whose every method returns null is enough for UIElement's constructor here.
		IServiceLocator locator = (IServiceLocator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IServiceLocator.class }, (p, m, a) -> null);
		// The stub keeps only setText; the other setters are overridden to do nothing.
		new HideAutoNavigatorHandler().updateElement(new UIElement(locator) {
			public void setText(String t) { text[0] = t; }
			public void setTooltip(String t) { }
			public void setIcon(org.eclipse.jface.resource.ImageDescriptor d) { }
			public void setDisabledIcon(org.eclipse.jface.resource.ImageDescriptor d) { }
			public void setHoverIcon(org.eclipse.jface.resource.ImageDescriptor d) { }
			public void setChecked(boolean c) { }
		}, null);
		assertEquals("Show Auto Explorer", text[0], "no page yet, so the view is not shown");
	}

	@Test
	void selectedDataSetsAndResourcesAreBothKept() throws Exception {
		File f = nmr("a.nmr");
		IFile file = Fixture.file(f, "/Automation-tester/a.nmr");
		AutoNavigatorParentNode node = new AutoNavigatorParentNode("Automation-tester");
		// An anonymous subclass with no overrides, so only the base class's execute and selection
		// handling are tested.
		AbstractNavigatorHandler handler = new AbstractNavigatorHandler() {
		};
		// The event's selection mixes an auto-navigator node with a workspace file; each ends up
		// in its own list.
		handler.execute(Fixture.event(shell, node, file));
		assertEquals(List.of(node), handler.getSelectedAutoResources());
		assertEquals(List.of(file), handler.getSelectedResources());
	}

	@Test
	void editTitleWritesTheTrimmedTitleIntoTheFile() throws Exception {
		File f = nmr("a.nmr");
		IFile file = Fixture.file(f, "/Automation-tester/a.nmr");
		Fixture.drive(() -> {
			try {
				new EditWorkSpaceTitleHandler().execute(Fixture.event(shell, file));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, "Edit Experiment's Title", s -> {
			// Leading spaces and a trailing newline are typed so that the stored title proves the
			// trimming.
			Fixture.all(s, Text.class).get(0).setText("  Sucrose in D2O \n");
			Fixture.click(s, "OK");
		});
		// The title is read back from the file's root attributes, not from the workspace.
		assertEquals("Sucrose in D2O", new WnmrIn().getAttribute(f, "", "title"));
	}

	@Test
	void okOnlyInputDialogHasOneButtonThatTheValidatorControls() {
		// MessageInputDialog is an inner class, so it needs an enclosing handler instance; the
		// validator rejects blank input.
		AbstractNavigatorHandler.MessageInputDialog dialog = new PasteHandler().new MessageInputDialog(shell, "Name",
				"Enter a name", "abc", v -> v.isBlank() ? "A name is needed." : null);
		// Without blocking, open returns at once and the test can work the widgets itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell s = dialog.getShell();
		List<Button> buttons = Fixture.all(s, Button.class);
		assertEquals(1, buttons.size());
		assertEquals("OK", buttons.get(0).getText().trim());
		Text text = Fixture.all(s, Text.class).get(0);
		assertEquals("abc", text.getText());
		// A single space is blank, so the validator's message turns the OK button off.
		text.setText(" ");
		assertFalse(buttons.get(0).isEnabled());
		text.setText("xyz");
		assertTrue(buttons.get(0).isEnabled());
		Fixture.click(s, "OK");
		assertEquals(Window.OK, dialog.getReturnCode());
		assertEquals("xyz", dialog.getValue());
	}

	@Test
	void lockingSkipsRunningDataAndAsksForThePermission() throws Exception {
		File f = nmr("a.nmr");
		IFile file = Fixture.file(f, "/Automation-tester/a.nmr");
		// Marks the file as data of a running automation experiment.
		running.add(f.getAbsolutePath());
		new LockDataHandler().execute(Fixture.event(shell, file));
		// An empty list shows the command stopped before it asked for any permission.
		assertTrue(asked.isEmpty(), "data of a running automation experiment stops the command");

		running.clear();
		new LockDataHandler().execute(Fixture.event(shell, file));
		new UnlockDataHandler().execute(Fixture.event(shell, file));
		// One ask for the lock and one for the unlock, both denied by the proxy.
		assertEquals(List.of("Lock / UnLock Data", "Lock / UnLock Data"), asked);
		assertFalse(new WnmrIn().isFileLocked(f.getAbsolutePath()), "permission denied");
	}

	@Test
	void lockAndUnlockWalkFoldersAndAuditEachChange() throws Exception {
		File a = nmr("exp/a.nmr");
		File b = nmr("exp/b.nmr");
		// Locked beforehand by another user, to check that locking a folder leaves an existing
		// lock alone.
		new WnmrOut().setNmrFileLock(b, true, "carol");
		File txt = new File(dir, "exp/notes.txt");
		Files.writeString(txt.toPath(), "x");
		IFile fileA = Fixture.file(a, "/Automation-tester/exp/a.nmr");
		IResource folder = Fixture.folder(a.getParentFile(), "/Automation-tester/exp", fileA,
				Fixture.file(b, "/Automation-tester/exp/b.nmr"), Fixture.file(txt, "/Automation-tester/exp/notes.txt"));

		// Calls lockResource directly on the folder, so every child is visited: a.nmr gets locked
		// and logged, b.nmr keeps its lock, and notes.txt is left unchanged.
		Fixture.call(new LockDataHandler(), "lockResource", IResource.class, folder);
		WnmrIn in = new WnmrIn();
		assertTrue(in.isFileLocked(a.getAbsolutePath()));
		assertEquals("tester", in.getAttribute(a, "", "lockuser"));
		assertTrue(in.readLog(a.getAbsolutePath(), "").contains("Lock Data by tester"));
		assertEquals("carol", in.getAttribute(b, "", "lockuser"), "an already locked file keeps its lock");
		assertFalse(in.readLog(b.getAbsolutePath(), "").contains("Lock Data"));
		assertEquals("x", Files.readString(txt.toPath()));

		// Unlocking the single file also writes its own audit entry.
		Fixture.call(new UnlockDataHandler(), "unlockResource", IResource.class, fileA);
		assertFalse(in.isFileLocked(a.getAbsolutePath()));
		assertTrue(in.readLog(a.getAbsolutePath(), "").contains("Unlock Data by tester"));
	}

	@Test
	void pastingLocalFilesOntoDataInsideAFileIsRefused() throws Exception {
		File src = new File(dir, "copied.nmr");
		Files.writeString(src.toPath(), "x");
		Clipboard cb = new Clipboard(Display.getDefault());
		// Puts the source file on the system clipboard as a file list, as copying from a file
		// manager would.
		cb.setContents(new Object[] { new String[] { src.getAbsolutePath() } }, new Transfer[] { FileTransfer.getInstance() });
		PasteHandler handler = new PasteHandler();
		handler.activeShell = shell;
		// Starts as true so that the assertion below can only pass if pasteLocalFiles returned
		// false.
		boolean[] pasted = new boolean[] { true };
		try {
			// A PsData is data inside an .nmr file, not a folder, so the handler shows "Invalid
			// paste target." in its Paste dialog.
			Fixture.drive(() -> pasted[0] = handler.pasteLocalFiles(new PsData("zg30"), new NullProgressMonitor()), "Paste", s -> {
				assertTrue(Fixture.all(s, org.eclipse.swt.widgets.Label.class).stream()
						.anyMatch(l -> l.getText().equals("Invalid paste target.")));
				Fixture.click(s, "OK");
			});
		} finally {
			// The clipboard is disposed even when the dialog check fails.
			cb.dispose();
		}
		assertFalse(pasted[0]);
	}

	@Test
	void systemExplorerCommandGetsTheQuotedLocation() throws Exception {
		// The command prints its arguments joined by '|' into shown.txt; since the test reads
		// shown.txt from dir, it expects the command to run in the file's folder.
		Fixture.ideStore().setValue("SYSTEM_EXPLORER",
				"printf '%s|%s' --dest=x \"${selected_resource_loc}\" > shown.txt");
		// The dollar sign, backtick and space would be expanded or split by a shell unless the
		// location is quoted.
		File f = new File(dir, "a $b`c.nmr");
		Files.writeString(f.toPath(), "x");
		new AutoShowInSystemExplorerHandler().execute(Fixture.event(shell, Fixture.file(f, "/Automation-tester/a.nmr")));
		File shown = new File(dir, "shown.txt");
		// The command finishes on its own time, so the test polls for up to 100 × 100 ms, ten
		// seconds, until shown.txt has content.
		for (int i = 0; i < 100 && (!shown.exists() || shown.length() == 0); i++) {
			Thread.sleep(100);
		}
		// A single printed argument equal to the canonical path shows the name arrived literally.
		assertEquals("--dest=x|" + f.getCanonicalPath(), Files.readString(shown.toPath()));
	}

	@Test
	void auditLogShowsTheTrailAndTakesAComment() throws Exception {
		File f = nmr("a.nmr");
		// An entry written beforehand, so the dialog has a trail to show.
		AuditNmrLog.write(f.getAbsolutePath(), "", "Lock Data by tester");
		IFile file = Fixture.file(f, "/Automation-tester/a.nmr");
		Fixture.drive(() -> {
			try {
				new AutoShowLogHandler().execute(Fixture.event(shell, file));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, "Audit Trail", s -> {
			Text trail = Fixture.all(s, Text.class).get(0);
			assertTrue(trail.getText().contains("Lock Data by tester"));
			// A nested drive answers the comment dialog that the Add Comment button opens inside
			// the Audit Trail dialog.
			Fixture.drive(() -> Fixture.click(s, "Add Comment"), "Add comment to audit", in -> {
				Fixture.all(in, Text.class).get(0).setText("checked");
				Fixture.click(in, "OK");
			});
			// The new entry carries the user name followed by " , ".
			assertTrue(trail.getText().contains("tester , "), trail.getText());
			assertTrue(trail.getText().contains("Comment: checked"));
			Fixture.click(s, "Cancel");
		});
		// Cancel only closes the trail dialog; the comment had already been written into the
		// file's log.
		assertTrue(new WnmrIn().readLog(f.getAbsolutePath(), "").contains("Comment: checked"));
	}
}
