/*
 * Shows an editable table with one row per coil: the coil name, then a digits-only iteration field
 * and a digits-only step field. The dialog keeps references to the three arrays it is given and
 * writes edited values straight into the iteration and step arrays, so the caller sees the changes
 * in its own arrays. A field's value is saved only when it loses focus or Enter is pressed in it.
 * Values are never added or removed, only replaced.
 */
package com.solrotra.nmr.instrument.smartshim3d.pref.dialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 编辑窗口类
 * 
 * 
 */
public class PrefListEditDialog extends Dialog {
	/**
	 * Coil names, one per row. The other two arrays must be at least this long, because each row
	 * reads the entry at the same index.
	 */
	private String[] coils = null;
	private String[] iterations = null;
	private String[] steps = null;

	/**
	 * The arrays are stored by reference, not copied, so later updates change the caller's arrays.
	 */
	public PrefListEditDialog(Shell parentShell, String[] coilArray, String[] iterationArray, String[] stepArray) {
		super(parentShell);
		this.coils = coilArray;
		this.iterations = iterationArray;
		this.steps = stepArray;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite comp = new Composite(parent, SWT.NONE);
		comp.getShell().setText("Edit Tuning");
		GridLayout tuningLayout = new GridLayout();
		tuningLayout.marginHeight = 5;
		tuningLayout.marginWidth = 20;
		// Each row has four equal columns: the coil label takes one, the iteration field two, and
		// the step field one.
		tuningLayout.numColumns = 4;
		tuningLayout.makeColumnsEqualWidth = true;
		comp.setLayout(tuningLayout);
		Label shimCoilsLabel = new Label(comp, SWT.NONE);
		shimCoilsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		shimCoilsLabel.setText("Coil");
		Label iterationLabel = new Label(comp, SWT.NONE);
		iterationLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		iterationLabel.setText("Iteration");
		Label stepLabel = new Label(comp, SWT.NONE);
		stepLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		stepLabel.setText("Step");
		// The final copy of i lets the listeners created in this pass remember which array slot
		// belongs to their row.
		for (int i = 0; i < coils.length; i++) {
			final int index = i;

			Label coilLabel = new Label(comp, SWT.NONE);
			coilLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
			coilLabel.setText(coils[i]);

			final Text iterationText = new Text(comp, SWT.BORDER);
			iterationText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			iterationText.setText(iterations[i]);
			iterationText.addVerifyListener(new VerifyListener() {
				@Override
				public void verifyText(VerifyEvent e) {
					// The pattern is tested against only the text being inserted. A deletion
					// inserts an empty string, which matches, so deleting is allowed. Typing or
					// pasting "12a" is rejected as a whole.
					final Pattern pattern = Pattern.compile("[\\d]*");
					final Matcher matcher = pattern.matcher(e.text);
					if (matcher.matches()) {
						e.doit = true;
					} else {
						e.doit = false;
					}
				}
			});
			// Committing on focus loss and on Enter means a value the user typed but never left or
			// confirmed is not copied into the array.
			iterationText.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					updateIteration(index, iterationText);
				}
			});
			iterationText.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// A carriage return is what Enter produces here, so only Enter commits the
					// field. Other keys only change the visible text.
					if (e.character == '\r') {
						updateIteration(index, iterationText);
					}
				}
			});

			final Text stepText = new Text(comp, SWT.BORDER);
			stepText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			stepText.setText(steps[i]);
			stepText.addVerifyListener(new VerifyListener() {
				@Override
				public void verifyText(VerifyEvent e) {
					final Pattern pattern = Pattern.compile("[\\d]*");
					final Matcher matcher = pattern.matcher(e.text);
					if (matcher.matches()) {
						e.doit = true;
					} else {
						e.doit = false;
					}
				}
			});
			stepText.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					updateStep(index, stepText);
				}
			});
			stepText.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.character == '\r') {
						updateStep(index, stepText);
					}
				}
			});
		}
		return comp;
	}

	/**
	 * An empty field is ignored, so clearing a field keeps the previous array value rather than
	 * storing an empty string.
	 */
	protected void updateIteration(final int index, final Text iterationText) {
		if (!iterationText.getText().equals("")) {
			iterations[index] = iterationText.getText();
		}
	}

	protected void updateStep(final int index, final Text stepText) {
		if (!stepText.getText().equals("")) {
			steps[index] = stepText.getText();
		}
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	/**
	 * Returns the same array passed to the constructor, with any committed edits applied.
	 */
	public String[] getIterations() {
		return iterations;
	}

	public String[] getSteps() {
		return steps;
	}

}
