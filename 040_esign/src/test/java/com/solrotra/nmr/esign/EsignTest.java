/*
 * Drives the e-sign command handler, the esign() script function and the e-sign login dialog on a
 * real SWT display, and inspects each dialog as it appears. Before each test the signer logs in
 * through loginAs. A test then makes a new .nmr file active with activeData and gives driveUi an
 * action plus one inspector per expected shell title. driveUi runs the action and pumps events
 * until every expected shell has been handled. Results are then checked in two places: the esign
 * table rows of the current user, matched by the data file's absolute path, and the signature text
 * read back from the file with WnmrIn.
 */
package com.solrotra.nmr.esign;

import static com.solrotra.nmr.esign.TestEnv.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.database.H2.bean.login.Esign;
import com.solrotra.nmr.esign.dialog.ESignLoginDialog;
import com.solrotra.nmr.esign.handles.EsignHandler;
import com.solrotra.nmr.esign.language.Messages;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The e-sign command, the esign() script function and the e-sign login dialog, as the program runs them. */
class EsignTest {

	@BeforeAll
	static void setUp() throws Exception {
		// An assumption failing in @BeforeAll skips every test in the class; TestEnv.init opens an
		// SWT Display and each test shows real shells.
		assumeTrue(System.getenv("DISPLAY") != null, "needs DISPLAY");
		TestEnv.init();
	}

	@BeforeEach
	void asSigner() {
		// Runs before each test, so a test that logs in as nomean or changes NmrUser.username does
		// not affect the next one; loginAs throws if the login check fails.
		loginAs(USER, PWD);
	}

	private static void runHandler() {
		try {
			// The handler gets a null event, and any exception becomes an AssertionError so
			// runHandler fits driveUi's Runnable.
			new EsignHandler().execute(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Picks the meaning in the first Combo found, types the comment into the first Text, then
	 * presses OK; for a meaning not in the list indexOf gives -1, and SWT ignores select(-1).
	 */
	private static void sign(Shell s, String mean, String comment) {
		Combo means = find(s, Combo.class, null);
		means.select(means.indexOf(mean));
		find(s, Text.class, null).setText(comment);
		click(s, "OK");
	}

	/**
	 * Collects every Label text under c depth first, one per line, so a message dialog's text can
	 * be searched with contains whatever its layout.
	 */
	private static String labels(Composite c) {
		StringBuilder sb = new StringBuilder();
		for (Control ch : c.getChildren()) {
			if (ch instanceof Label) {
				sb.append(((Label) ch).getText()).append('\n');
			} else if (ch instanceof Composite) {
				sb.append(labels((Composite) ch));
			}
		}
		return sb.toString();
	}

	@Test
	void commandSignsActiveDataForCurrentUser() throws Exception {
		File data = activeData("cmd");
		driveUi(EsignTest::runHandler, Messages.EsignDialog_esign_title, s -> {
			// The offered meanings are exactly the two that TestEnv gives the signer, in the same
			// order.
			assertEquals(Arrays.asList("review", "approval"), Arrays.asList(find(s, Combo.class, null).getItems()));
			sign(s, "approval", "spectrum checked");
		});

		Esign row = esignRows(NmrUser.userId).stream().filter(e -> data.getAbsolutePath().equals(e.getNmrFilePath()))
				.findFirst().orElseThrow();
		assertEquals("approval", row.getSignatureMean());
		assertEquals("spectrum checked", row.getComment());
		// The file's signature text ends with the login name, the upper-cased meaning and the
		// comment.
		String inFile = new WnmrIn().readESignature(data.getAbsolutePath(), "");
		assertTrue(inFile.endsWith("| signer | APPROVAL | spectrum checked"), inFile);
	}

	@Test
	void scriptFunctionSignsAndNextDialogOffersLastSigning() throws Exception {
		// loaded by 040's Activator through loadModule('/Acqu/EsignCommand')
		assertEquals("function", ScriptEngineUtil.executeSync("typeof esign"));
		File data = activeData("script");
		driveUi(() -> ScriptEngineUtil.executeSync("esign()"), Messages.EsignDialog_esign_title,
				s -> sign(s, "review", "script's sign"));
		// The second run opens the dialog preset with the last signing's meaning and comment;
		// Cancel stores nothing more, which the count of one below checks.
		driveUi(() -> ScriptEngineUtil.executeSync("esign()"), Messages.EsignDialog_esign_title, s -> {
			assertEquals("review", find(s, Combo.class, null).getText());
			assertEquals("script's sign", find(s, Text.class, null).getText());
			click(s, "Cancel");
		});

		List<Esign> rows = esignRows(NmrUser.userId).stream()
				.filter(e -> data.getAbsolutePath().equals(e.getNmrFilePath())).toList();
		assertEquals(1, rows.size());
		assertEquals("review", rows.get(0).getSignatureMean());
		assertTrue(new WnmrIn().readESignature(data.getAbsolutePath(), "").endsWith("| signer | REVIEW | script's sign"));
	}

	@Test
	void emptyCommentIsRefusedAndDialogStaysOpen() throws Exception {
		File data = activeData("nocomment");
		driveUi(EsignTest::runHandler, Messages.EsignDialog_esign_title, s -> {
			// click returns only after the modal Warning has been closed by the second inspector
			// inside the dialog's event loop, so the check that s is not disposed runs after the
			// refusal.
			sign(s, "review", "");
			assertFalse(s.isDisposed());
			click(s, "Cancel");
		}, "Warning", w -> {
			assertTrue(labels(w).contains(Messages.EsignDialog_Error_comment_invalid));
			w.close();
		});
		assertTrue(esignRows(NmrUser.userId).stream().noneMatch(e -> data.getAbsolutePath().equals(e.getNmrFilePath())));
	}

	@Test
	void failedFileSignatureKeepsDialogOpenAndStoresNoRow() throws Exception {
		File data = activeData("unreadable");
		// Replacing the new data file with plain text makes writing the signature into it fail; an
		// Error shell appears, the sign dialog stays open and no row is stored for the path.
		Files.writeString(data.toPath(), "not a data file");
		driveUi(EsignTest::runHandler, Messages.EsignDialog_esign_title, s -> {
			sign(s, "review", "spectrum checked");
			assertFalse(s.isDisposed());
			click(s, "Cancel");
		}, "Error", w -> w.close());
		assertTrue(esignRows(NmrUser.userId).stream().noneMatch(e -> data.getAbsolutePath().equals(e.getNmrFilePath())));
	}

	@Test
	void noActiveDataWarns() {
		NmrDataCenter.getInstance().setActiveNmrDataSet(null);
		driveUi(EsignTest::runHandler, "Warning", w -> {
			assertTrue(labels(w).contains(Messages.EsignCommand_Error_no_active_ws));
			w.close();
		});
	}

	@Test
	void userWithoutSignatureMeaningWarns() throws Exception {
		// esignRows below looks up nomean's rows, because loginAs has just set NmrUser.userId to
		// that account.
		loginAs("nomean", PWD);
		activeData("nomean");
		driveUi(EsignTest::runHandler, "Warning", w -> {
			assertTrue(labels(w).contains(Messages.EsignCommand_Error_user_no_signmean));
			w.close();
		});
		assertTrue(esignRows(NmrUser.userId).isEmpty());
	}

	@Test
	void unknownUserWarnsFromScript() throws Exception {
		activeData("nouser");
		// Only the name changes after asSigner's login, and the other NmrUser fields stay the
		// signer's; the script path must still warn that it finds no user info.
		NmrUser.username = "ghost";
		driveUi(() -> ScriptEngineUtil.executeSync("esign()"), "Warning", w -> {
			assertTrue(labels(w).contains(Messages.EsignCommand_Error_notfind_user_info));
			w.close();
		});
	}

	@Test
	void loginDialogRefusesWrongPassword() {
		// One-element array, so the lambda can store the return code of open.
		int[] result = { -1 };
		driveUi(() -> result[0] = new ESignLoginDialog(null).open(), Messages.EsignLoginDialog_title, s -> {
			find(s, Text.class, null).setText("wrong");
			click(s, "OK");
			assertFalse(s.isDisposed(), "a wrong password keeps the dialog open");
			find(s, Text.class, null).setText(PWD);
			click(s, "OK");
		}, "Warning", w -> {
			assertTrue(labels(w).contains(Messages.incorrectPassword));
			w.close();
		});
		// After the warning, the right password is accepted and open returns Window.OK.
		assertEquals(Window.OK, result[0]);
	}
}
