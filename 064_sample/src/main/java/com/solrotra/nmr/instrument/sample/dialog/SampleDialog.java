/*
 * Modal, resizable dialog that asks for a sample name and a solvent. Both fields are prefilled
 * from NmrGlobal, and the solvent list comes from NMRUtil. Pressing OK with either field empty
 * shows a warning and keeps the dialog open. Otherwise the sample name is written back to
 * NmrGlobal, while the chosen solvent stays in the dialog for callers to read through getSolvent
 * after it closes.
 */
package com.solrotra.nmr.instrument.sample.dialog;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.instrument.sample.language.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SampleDialog extends Dialog {
	private String solvent = "";
	private Combo solventCombo = null;
	private Label sample = null;
	private Text sampletext = null;

	public SampleDialog(Shell parentShell) {
		super(parentShell);
	}

	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.SampleDialog_inject);
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		// Five equal columns: each row is a one-column label followed by a field that spans the
		// other four.
		gridLayout.numColumns = 5;
		gridLayout.makeColumnsEqualWidth = true;
		comp.setLayout(gridLayout);

		sample = new Label(comp, SWT.NONE);
		sample.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1,
				1));
		sample.setText(Messages.SampleDialog_sample);

		sampletext = new Text(comp, SWT.BORDER);
		sampletext.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 4,
				1));

		Label solvent = new Label(comp, SWT.NONE);
		solvent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1,
				1));
		solvent.setText(Messages.SampleDialog_solvent);

		solventCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
		solventCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true,
				4, 1));
		init();
		return comp;
	}

	private void init() {
		solventCombo.setItems(NMRUtil.getSolvents());
		// A read-only Combo ignores setText for text that is not one of its items, so a stored
		// solvent missing from the list leaves the combo empty, and OK will then warn.
		solventCombo.setText(NmrGlobal.getInstance().getSolvent());
		sampletext.setText(NmrGlobal.getInstance().getSample());
	}

	protected void buttonPressed(int buttonId) {
		if (buttonId == OK) {
			if (solventCombo.getText().equals("")) {
				MessageBox box = new MessageBox(Display.getCurrent()
						.getActiveShell());
				box.setText("Warning");
				box.setMessage(NLS.bind(
						Messages.SampleDialog_message_notnull,
						Messages.SampleDialog_solvent));
				box.open();
				// Returning before close() leaves the dialog open so the user can fill in the
				// missing field.
				return;
			}
			if (sampletext.getText().equals("")) {
				MessageBox box = new MessageBox(Display.getCurrent()
						.getActiveShell());
				box.setText("Warning");
				box.setMessage(NLS.bind(
						Messages.SampleDialog_message_notnull,
						Messages.SampleDialog_sample));
				box.open();
				return;
			}

			// Only the solvent stays local, while the sample name goes to the global state right
			// away.
			this.solvent = solventCombo.getText();
			String sampleName = sampletext.getText();
			NmrGlobal.getInstance().setSample(sampleName);
		}
		// Any other button, such as Cancel, skips the checks and closes, leaving solvent at its
		// previous value, which is the empty string at first.
		close();
		super.buttonPressed(buttonId);

	}

	public String getSolvent() {
		return solvent;
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL;
	}

}
