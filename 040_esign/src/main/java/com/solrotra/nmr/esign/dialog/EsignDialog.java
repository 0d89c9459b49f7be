/*
 * Signs the active NMR dataset. The dialog shows the file path, offers the user's configured
 * signature meanings in a combo and takes a comment. On OK it appends a signature line to the
 * file, writes an audit entry and inserts an esign row into the "Global" database. The constructor
 * loads the user's newest earlier esign row so the form can be pre-filled with the last meaning
 * and comment. The database service is looked up through the bundle context by checkService, once
 * at construction and again on OK.
 */
package com.solrotra.nmr.esign.dialog;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.core.datacenter.util.audit.AuditNmrLog;
import com.solrotra.nmr.database.H2.bean.login.Esign;
import com.solrotra.nmr.database.H2.bean.login.Signature;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.esign.Activator;
import com.solrotra.nmr.esign.language.Messages;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;

public class EsignDialog extends Dialog {

	private User user;
	private Signature signature;
	private Esign esign;
	/**
	 * Holds the reference from the latest checkService call; buttonPressed hands it to
	 * ungetService, and it is null when no service was registered.
	 */
	private ServiceReference ref;
	private INMRDataBase nmrDataBase;
	private Combo meanCombo;
	private Text commentArea;
	private String nmrFilePath;
	private String treePath;

	public EsignDialog(Shell parentShell, String nmrfilepath, String treepath,
			User user, Signature signature) {
		super(parentShell);
		this.nmrFilePath = nmrfilepath;
		this.treePath = treepath;
		this.user = user;
		this.signature = signature;
		initSignatureMean();
	}

	/**
	 * Orders the user's Esign rows by createtime descending, so the first row is the newest.
	 * Without a database service, esign stays null and nothing is pre-filled.
	 */
	private void initSignatureMean() {
		checkService();
		if (nmrDataBase == null)
			return;
		esign = (Esign) nmrDataBase
				.selectOne(
						"select createtime, * from Esign where userid='"
								+ user.getId() + "' order by createtime desc;",
						Esign.class.getName(), "Global");
	}

	/**
	 * With no INMRDataBase service registered, ref becomes null and nmrDataBase keeps its previous
	 * value, which is null on the first call.
	 */
	private void checkService() {
		ref = Activator.getContext().getServiceReference(
				INMRDataBase.class.getName());
		if (ref == null)
			return;
		nmrDataBase = (INMRDataBase) Activator.getContext().getService(ref);
		Activator.getContext().ungetService(ref);
	}

	protected Control createDialogArea(Composite parent) {

		parent.getShell().setText(Messages.EsignDialog_esign_title);
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(2, true);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		composite.setLayout(layout);
		composite.setLayoutData(gridData);

		Label pathLabel = new Label(composite, SWT.NONE);
		pathLabel.setText(nmrFilePath);
		pathLabel.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, false,
				2, 1));
		// static text : select signature mean.
		new Label(composite, SWT.NONE)
				.setText(Messages.EsignDialog_Select_signmean);
		meanCombo = new Combo(composite, SWT.READ_ONLY);
		meanCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// comment for signature.
		new Label(composite, SWT.NONE).setText(Messages.EsignDialog_comment);
		commentArea = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd_cmdIntro = new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1);
		gd_cmdIntro.widthHint = 10;
		gd_cmdIntro.heightHint = 70;
		commentArea.setLayoutData(gd_cmdIntro);

		init();
		return composite;
	}

	/**
	 * Splits the comma-separated meanings into combo items, so "Approved,Reviewed" gives two items
	 * with "Approved" selected. A previous esign then replaces the selection and the comment with
	 * its stored values. Without a signature the combo stays empty, and OK is then rejected for an
	 * empty meaning.
	 */
	private void init() {
		if (signature == null) {
			return;
		}
		String signMeans = signature.getSignatureMean();
		String[] signArr = signMeans.split(",");
		meanCombo.setItems(signArr);
		meanCombo.select(0);
		if (esign != null) {
			String mean = esign.getSignatureMean();
			// On a read-only combo, setText selects only a matching item, so a stored meaning that
			// is no longer listed leaves the first item selected.
			meanCombo.setText(mean);
			commentArea.setText(esign.getComment());
		}
	}

	protected void buttonPressed(int buttonId) {

		if (IDialogConstants.OK_ID == buttonId) {

			String comment = commentArea.getText();
			String mean = meanCombo.getText();
			if (comment.isEmpty()) {
				MessageDialog
						.openWarning(null, "Warning",
								Messages.EsignDialog_Error_comment_invalid);
				return;
			}
			if (mean.isEmpty()) {
				MessageDialog
						.openWarning(null, "Warning",
								Messages.EsignDialog_Error_signmean_invalid);
				return;
			}

			checkService();
			if (nmrDataBase == null) {
				Activator.getContext().ungetService(ref);
				return;
			}
			try {
				// The signature text is built as "<login> | APPROVED | <comment>", with the
				// meaning upper-cased. The file append and audit entry run before the database
				// insert. An HDFException here shows an error, skips the insert and keeps the
				// dialog open.
				String signatureText = user.getLoginName() + " | " + mean.toUpperCase()
						+ " | " + comment;
				new WnmrOut().appendESignature(new File(nmrFilePath), treePath, signatureText );
				AuditNmrLog.write(nmrFilePath, treePath, "Esign: " + signatureText);
			} catch (HDFException e) {
				MessageDialog.openError(null, "Error", e.getMessage());
				return;
			}

			// The row id is a random UUID with its dashes removed, 32 hex characters. Createtime
			// uses sortable "yyyy-MM-dd HH:mm:ss" text, which lets the descending order in
			// initSignatureMean find the newest row.
			String id = UUID.randomUUID().toString().replaceAll("-", "");
			Date nowData = new Date();
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String createtime = sf.format(nowData);

			// quotes in user text are doubled so they stay inside the SQL literals
			String sql = "insert into esign(id, userid, signatureMean, comment, nmrfilepath, createtime) values('"
					+ id
					+ "', '"
					+ user.getId()
					+ "', '"
					+ mean.replace("'", "''")
					+ "', '"
					+ comment.replace("'", "''") + "', '" + nmrFilePath.replace("'", "''") + "','" + createtime + "')";
			nmrDataBase.executeSql(sql, "Global");
			Activator.getContext().ungetService(ref);
		}
		super.buttonPressed(buttonId);
	}
}
