/*
 * Runs the verify-file, show-log and show-e-signature handlers on an .nmr file that already holds
 * one audit entry, answering each dialog through Env.answer. Setup sets the user name before
 * writing that entry, so the entry is attributed to admin, which the log test looks for. The
 * verify test rewrites the /log attributes between two runs and reads the report text. The log
 * test registers a second answer for the comment input opened from the audit dialog.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.core.datacenter.util.audit.AuditNmrLog;
import com.solrotra.nmr.io.wnmrdatainout.MD5Check;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.navigator.Env;
import com.solrotra.nmr.navigator.ui.dialogs.AuditDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Verify file (MD5), show e-signature and show audit log on a .nmr file with an audit trail. */
class FileChecksTest {

	@TempDir
	File root;

	File nmr;
	TreeSelection selection;

	@BeforeEach
	void data() throws Exception {
		Env.needDisplay();
		// Must be set before AuditNmrLog.write so the entry records this user.
		NmrUser.username = Env.USER;
		nmr = Env.nmr(new File(root, "exp/a.nmr"));
		AuditNmrLog.write(nmr.getAbsolutePath(), "", "Acquired zg30");
		IFile file = Env.resource(root, nmr);
		selection = Env.selection(file);
	}

	@Test
	void verifyReportsTheAuditTrailOkOnlyWhileItMatchesItsCheckCode() throws Exception {
		// The audit trail carries the MD5 check code of its text, as stored data does.
		WnmrOut out = new WnmrOut();
		out.writeAttr(nmr, "/log", "type", "log");
		out.writeAttr(nmr, "/log", "dimension", "1D");
		// The check code is the MD5 of the log as read back, so verify reports the trail as OK.
		out.writeAttr(nmr, "/log", "checkcode", MD5Check.getMD5String(new WnmrIn().readLog(nmr.getAbsolutePath(), "")));
		assertTrue(verify().contains("audit : OK\r\n"));

		// A code taken from other text no longer matches; the expected report line has two spaces
		// before Modified.
		out.writeAttr(nmr, "/log", "checkcode", MD5Check.getMD5String("an older trail"));
		assertTrue(verify().contains("audit :  Modified\r\n"));
	}

	private String verify() throws Exception {
		List<String> report = new ArrayList<>();
		Env.answer(dialog -> {
			report.add(((Text) Env.get(dialog, "text")).getText());
			Env.press(dialog, IDialogConstants.OK_ID);
		});
		new VerifyFileHandler().execute(Env.event("com.solrotra.nmr.navigator.commands.VerifyFile", selection));
		// If no dialog opened, the list stays empty and get(0) fails.
		return report.get(0);
	}

	@Test
	void auditLogShowsTheTrailAndTakesAComment() throws Exception {
		List<String> shown = new ArrayList<>();
		Env.answer(dialog -> {
			Text text = Env.get(dialog, "desText");
			shown.add(text.getText());
			// Registered before pressing the audit button and scoped to this dialog; the press
			// opens the input dialog and blocks, and this nested poll fills in and confirms the
			// comment.
			Env.answer(dialog, input -> {
				((Text) Env.get(input, "text")).setText("Checked by QA");
				Env.press(input, IDialogConstants.OK_ID);
			});
			Env.press(dialog, AuditDialog.AUDIT_ID);
			// Read again after the input dialog closes, and the text should now hold the comment.
			shown.add(text.getText());
			Env.press(dialog, IDialogConstants.CANCEL_ID);
		});
		new ShowLogHandler().execute(Env.event("com.solrotra.nmr.navigator.commands.ShowLog", selection));

		assertTrue(shown.get(0).contains("admin , ") && shown.get(0).contains("Acquired zg30"), shown.get(0));
		assertTrue(shown.get(1).contains("Comment: Checked by QA"), shown.get(1));
		// The comment is also written to the file, not just shown in the dialog.
		assertTrue(new WnmrIn().readLog(nmr.getAbsolutePath(), "").contains("Comment: Checked by QA"));
	}

	@Test
	void aFileWithoutSignatureSaysSo() throws Exception {
		List<String> messages = new ArrayList<>();
		Env.answer(dialog -> {
			// Records the shell title and the message field, then closes the window directly
			// instead of pressing a button.
			messages.add(dialog.getShell().getText() + ": " + Env.get(dialog, "message"));
			dialog.close();
		});
		new ShowESignHandler().execute(Env.event("com.solrotra.nmr.navigator.commands.ShowESign", selection));

		assertEquals(List.of("Electronic Signature: This file has no electronic signature."), messages);
	}
}
