/*
 * Tests SaveExpWizard and its page inside a real WizardDialog, so each test runs only where an X
 * display is set. Each test points NmrUser at a temporary data root as user u1, builds the dialog,
 * and drives the page by setting its text fields. RecordingWizard keeps the file, id and password
 * passed to the save step instead of scheduling it. Timer runnables on the SWT display answer
 * modal dialogs: they fire inside the modal loops that performFinish or the encrypt button start,
 * close message dialogs and collect their label texts in dialogs.
 */
package com.solrotra.nmr.common.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.dialogs.SetPasswordDialog;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The save-experiment wizard as 011 and 041 use it: its page in a wizard dialog, and the finish
 * that resolves the destination under the user's data root. The job that writes the .nmr file
 * needs the running workspace, so the subclass below records what it is handed instead.
 */
class SaveExpWizardTest {

	/**
	 * Replaces only the scheduling step, so performFinish still runs its checks and path
	 * resolution.
	 */
	static class RecordingWizard extends SaveExpWizard {
		File file;
		NmrDataID id;
		String password;

		@Override
		protected void scheduleSaveExpJob(File nmrfile, NmrDataID destId, WorkSpace workSpace) {
			file = nmrfile;
			id = destId;
			// Read when the save step is reached, so the test sees the password the page held at
			// finish.
			password = page.getPassword();
		}
	}

	@TempDir
	File root;

	private Display display;
	private Shell shell;
	private RecordingWizard wizard;
	private SaveExpWizardPage page;
	private final List<String> dialogs = new ArrayList<>();

	@BeforeEach
	void open() {
		// Skipped, not failed, where no X display is set, since a Shell needs one.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
		// Static user settings; the expected paths below show the wizard resolving names under
		// wksRoot and prefixing ids with username.
		NmrUser.username = "u1";
		NmrUser.wksRoot = root.getAbsolutePath();
		display = Display.getDefault();
		shell = new Shell(display);
		wizard = new RecordingWizard();
		// Must run before the dialog is created.
		wizard.init(null, null);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// create builds the page controls without opening the dialog, so no event loop blocks the
		// test.
		dialog.create();
		// Read after create, once the wizard has added its page.
		page = wizard.page;
		wizard.setWorkSpace(new WorkSpace());
	}

	@AfterEach
	void close() {
		if (shell != null) {
			// Disposing the parent shell also disposes the wizard dialog built on it.
			shell.dispose();
		}
	}

	@Test
	void finishResolvesTheExperimentUnderTheUsersDataRoot() {
		// A relative dir is resolved under the data root: exp and run1 give root/exp/run1.nmr,
		// with .nmr added.
		page.dirText.setText("exp");
		page.filenameText.setText("run1");
		assertTrue(page.isPageComplete());

		assertTrue(wizard.performFinish());
		File expected = new File(root, "exp/run1.nmr");
		assertEquals(expected, wizard.file);
		assertEquals(expected.getAbsolutePath(), wizard.newFilePath);
		// The id path starts with the user name instead of the root folder.
		assertEquals("u1/exp/run1.nmr", wizard.id.filePath);
		// Encryption was not chosen, so the page password is empty.
		assertEquals("", wizard.password);
	}

	@Test
	void pageIsCompleteOnlyWithNameAndDirectoryAndRefusesForbiddenCharacters() {
		page.dirText.setText("exp");
		page.filenameText.setText("run1");
		// Clearing the name after a complete entry brings back the empty-name error.
		page.filenameText.setText("");
		assertFalse(page.isPageComplete());
		assertEquals(com.solrotra.nmr.common.ui.util.Messages.SaveExpWizardPage_emptyExpName, page.getMessage());
		assertEquals(IMessageProvider.ERROR, page.getMessageType());

		// The forbidden character is refused: the field ends up empty and the pattern message is
		// shown.
		page.filenameText.setText("a*b");
		assertEquals("", page.filenameText.getText());
		assertEquals(com.solrotra.nmr.common.ui.util.Messages.SaveExpWizardPage_expNamePattern, page.getMessage());

		page.filenameText.setText("run2.nmr");
		// A blank dir counts as empty.
		page.dirText.setText(" ");
		assertFalse(page.isPageComplete());
		assertEquals(com.solrotra.nmr.common.ui.util.Messages.SaveExpWizardPage_emptyDir, page.getMessage());

		// A dir that starts with the user name is not prefixed again, and a name already ending in
		// .nmr gets no second extension, so the id is u1/sub/exp/run2.nmr.
		page.dirText.setText("u1/sub/exp");
		assertTrue(page.isPageComplete());
		assertEquals("u1/sub/exp/run2.nmr", page.getId().filePath);
	}

	@Test
	void finishRefusesAnExistingExperimentAFileOnThePathAndAMissingWorkspace() throws Exception {
		// Sets up two refusals: an existing exp/run1.nmr, and a plain file named flat where a
		// folder is needed.
		Files.createDirectories(new File(root, "exp").toPath());
		Files.writeString(new File(root, "exp/run1.nmr").toPath(), "old");
		Files.writeString(new File(root, "flat").toPath(), "a file");
		page.filenameText.setText("run1");

		page.dirText.setText("exp");
		assertFalse(finishClosingDialogs());
		page.dirText.setText("flat");
		assertFalse(finishClosingDialogs());
		assertNull(wizard.file);
		// Each refusal opened one message dialog naming the absolute path that blocked it.
		assertEquals(2, dialogs.size());
		assertTrue(dialogs.get(0).contains(new File(root, "exp/run1.nmr").getAbsolutePath()), dialogs.get(0));
		assertTrue(dialogs.get(1).contains(new File(root, "flat").getAbsolutePath()), dialogs.get(1));

		// Without a workspace, finish fails with no new dialog and no save, as the count and file
		// below show.
		wizard.setWorkSpace(null);
		page.dirText.setText("exp2");
		assertFalse(finishClosingDialogs());
		assertEquals(2, dialogs.size());
		assertNull(wizard.file);
	}

	@Test
	void encryptButtonKeepsThePasswordOnlyWhenBothEntriesMatch() {
		Button encrypt = page.getButton(ISaveExpConstants.ENCRYPT_ID);
		// The first pair does not match and must produce the not-match error; the second matches
		// and is accepted.
		String[][] entries = { { "abc", "abd" }, { "abc", "abc" } };
		// Arrays so the anonymous runnable can change them.
		int[] step = { 0 };
		boolean[] pressing = { false };
		Runnable user = new Runnable() {
			public void run() {
				// Re-arms first so the timer keeps firing even when this run returns early.
				display.timerExec(50, this);
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof MessageDialog) {
						dialogs.add(labels(s));
						((MessageDialog) s.getData()).close();
					} else if (s.getData() instanceof SetPasswordDialog && step[0] < entries.length && !pressing[0]) {
						// The first two Text fields found depth-first are taken as the password
						// and its confirmation.
						List<Text> fields = texts(s, new ArrayList<>());
						fields.get(0).setText(entries[step[0]][0]);
						fields.get(1).setText(entries[step[0]][1]);
						step[0]++;
						// OK may open an error dialog whose event loop runs the next ticks.
						pressing[0] = true;
						// Nested ticks during this call only close message dialogs; the pressing
						// flag keeps them from refilling the password dialog that is still open.
						s.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						pressing[0] = false;
						return;
					}
				}
			}
		};
		// Its first tick runs inside the modal loop that the encrypt button opens.
		display.timerExec(50, user);
		try {
			encrypt.notifyListeners(SWT.Selection, new Event());
		} finally {
			// A delay of -1 cancels the pending timer so it cannot fire during later tests.
			display.timerExec(-1, user);
		}
		// Only the mismatch opened a message dialog; the matching pair left abc on the page and
		// switched the button to its second label.
		assertEquals(1, dialogs.size());
		assertTrue(dialogs.get(0).contains(com.solrotra.nmr.common.ui.util.Messages.SetPasswordDialog_notMatch));
		assertEquals("abc", page.getPassword());
		assertEquals(com.solrotra.nmr.common.ui.util.Messages.SaveExpWizardPage_encyptButton2, encrypt.getText());
	}

	/**
	 * Collects Text controls depth-first into found and returns that same list.
	 */
	private static List<Text> texts(Composite composite, List<Text> found) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Text) {
				found.add((Text) child);
			} else if (child instanceof Composite) {
				texts((Composite) child, found);
			}
		}
		return found;
	}

	/** performFinish, answering each message dialog it opens by closing it. */
	private boolean finishClosingDialogs() {
		Runnable closer = new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof MessageDialog) {
						dialogs.add(labels(s));
						((MessageDialog) s.getData()).close();
					}
				}
				// Re-arms after each scan, so dialogs opened later in performFinish are closed
				// too.
				display.timerExec(50, this);
			}
		};
		display.timerExec(50, closer);
		try {
			return wizard.performFinish();
		} finally {
			display.timerExec(-1, closer);
		}
	}

	/**
	 * Joins every Label text in the tree, one per line, so tests can search the message.
	 */
	private static String labels(Composite composite) {
		StringBuilder text = new StringBuilder();
		for (Control child : composite.getChildren()) {
			if (child instanceof Label) {
				text.append(((Label) child).getText()).append('\n');
			} else if (child instanceof Composite) {
				text.append(labels((Composite) child));
			}
		}
		return text.toString();
	}
}
