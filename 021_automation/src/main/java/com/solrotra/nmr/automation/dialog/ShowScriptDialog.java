/*
 * Shows one experiment's script settings read-only: the name, the step after which the script
 * runs, the script text in a source viewer, and the F1/F2 reference flags and the target when they
 * are present. Nothing is written back to the experiment. The only button is OK, which
 * initializeBounds adds after createButton has been made to return null.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.expmanager.ExpData;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ShowScriptDialog extends Dialog {

	private ExpData expData = null;
	
	public ShowScriptDialog(Shell shell, ExpData expData) {
		super(shell);
		this.expData = expData;
	}
	
	
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Show Script");
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 20;
		layout.marginWidth = 20;
		GridData gridData = new GridData(SWT.FILL);
		gridData.heightHint = 200;
		composite.setLayout(layout);
		composite.setLayoutData(gridData);
		
		Label lblName = new Label(composite, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblName.setText("Name");
		
		Text textName = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		textName.setLayoutData(gd_text);
		// The name and the combo are disabled as well as read-only, so they only display values.
		textName.setText(expData.getScriptName());
		textName.setEnabled(false);
		
		Label textExeScriptAfter = new Label(composite, SWT.NONE);
		textExeScriptAfter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		textExeScriptAfter.setText("Execute Script After");
		
		Combo executeComb = new Combo(composite, SWT.READ_ONLY);
		executeComb.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		executeComb.setItems(new String[] { "Tune", "Shim", "Lock", "Gain", "Acquire" });
		executeComb.setText(expData.getExeScripAfter());
		executeComb.setEnabled(false);
		
		// script editor
		Composite composite1 = new Composite(parent, SWT.NONE);
		// The script gets its own composite directly under parent, below the two-column grid. This
		// lets it grab all extra space without stretching the name rows.
		GridLayout layout1 = new GridLayout();
		GridData gridData1 = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite1.setLayout(layout1);
		composite1.setLayoutData(gridData1);
		
		Group scriptGroup = new Group(composite1, SWT.NONE);
		scriptGroup.setText("Script");
		scriptGroup.setLayout(new FillLayout());
		GridData grid = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// A minimum of 600 by 300 pixels keeps the script readable. The resizable shell from
		// getShellStyle lets it grow beyond that.
		grid.minimumWidth = 600;
		grid.minimumHeight = 300;
		scriptGroup.setLayoutData(grid);
		
		// A ruler 10 pixels wide. The viewer is given only a document holding the script and is
		// not configured here.
		SourceViewer viewer = new SourceViewer(scriptGroup, new VerticalRuler(10), SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setDocument(new Document(expData.getScript()));
		
		// F1 and F2 go into the top two-column grid, not next to the script. They share one row
		// after the Name and Execute Script After rows. Both appear whenever either flag is set,
		// and each is ticked according to its own flag.
		if(expData.isReference1() || expData.isReference2()) {
			Button btnF1 = new Button(composite, SWT.CHECK);
			btnF1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			btnF1.setSelection(expData.isReference1());
			btnF1.setText("F1");
			btnF1.setEnabled(false);
			
			Button btnF2 = new Button(composite, SWT.CHECK);
			btnF2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			btnF2.setSelection(expData.isReference2());
			btnF2.setText("F2");
			btnF2.setEnabled(false);
		}
		
		// getTarget must not return null, because isEmpty is called on it. An empty target leaves
		// the row out; otherwise the label and text fill the next grid row.
		if(!expData.getTarget().isEmpty()) {
			// target
			Label lblTarget = new Label(composite, SWT.NONE);
			lblTarget.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			lblTarget.setText("Target");
			
			Text textTarget = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
			GridData gd_target = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			// A width hint of 222 pixels keeps a long target from widening the dialog, and the
			// tooltip shows the target in full.
			gd_target.widthHint = 222;
			textTarget.setLayoutData(gd_target);
			textTarget.setText(expData.getTarget());
			textTarget.setToolTipText(expData.getTarget());
			textTarget.setEnabled(false);
		}
		
		// Returns parent rather than the grid, since both composites were added directly to
		// parent.
		return parent;
	}
	
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		return null;
	}
	
	@Override
	protected void initializeBounds() {
		Composite comp = (Composite)getButtonBar();
		// Unlike the other dialogs, OK is not made the shell's default button here.
		super.createButton(comp, IDialogConstants.OK_ID, "OK", false);
		super.initializeBounds();
	}
	
	@Override
	protected int getShellStyle() {
		// SHELL_TRIM makes the dialog resizable with minimize and maximize controls.
		// APPLICATION_MODAL blocks the application's other windows while it is open.
		return super.getShellStyle() | SWT.SHELL_TRIM | SWT.APPLICATION_MODAL;
	}

}
