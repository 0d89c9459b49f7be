/*
 * Edits per-coil iteration and step values in place. Each coil gets one row holding a label, an
 * iteration field and a step field. The three constructor arrays are parallel and share the index
 * i. updateIteration and updateStep write straight into the arrays the caller passed, so the
 * getters return those same arrays with the edits applied. A field's value is stored only when it
 * loses focus or Enter is pressed in it, and an emptied field leaves the old value in place.
 */
package com.solrotra.nmr.automation.pref.dialog;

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

public class PrefListEditDialog extends Dialog {
	private String[] coils = null;
	private String[] iterations = null;
	private String[] steps = null;

	/**
	 * Keeps references to the caller's arrays. iterationArray and stepArray must each be at least
	 * as long as coilArray, or createDialogArea throws when it indexes them.
	 */
	public PrefListEditDialog(Shell parentShell, String[] coilArray, String[] iterationArray,
			String[] stepArray) {
		super(parentShell);
		coils = coilArray;
		iterations = iterationArray;
		steps = stepArray;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite comp = new Composite(parent, SWT.NONE);
		comp.getShell().setText("Edit Tuning");
		GridLayout tuningLayout = new GridLayout();
		tuningLayout.marginHeight = 5;
		tuningLayout.marginWidth = 20;
		// Four equal columns let the iteration field span two of them. That makes it twice as wide
		// as the coil label and the step field, matching the header labels above.
		tuningLayout.numColumns = 4;
		tuningLayout.makeColumnsEqualWidth = true;
		comp.setLayout(tuningLayout);
		
		Label shimCoilsLabel = new Label(comp, SWT.NONE);
		shimCoilsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				true, false, 1, 1));
		shimCoilsLabel.setText("Coil");
		
		Label iterationLabel = new Label(comp, SWT.NONE);
		iterationLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false,
				2, 1));
		iterationLabel.setText("Iteration");
		
		Label stepLabel = new Label(comp, SWT.NONE);
		stepLabel
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		stepLabel.setText("Step");
		// The row count is taken from coils alone. A null coils array throws here.
		for (int i = 0; i < coils.length; i++) {
			// Each listener captures this per-row copy of i, so every row writes only its own slot
			// in the arrays.
			final int index = i;
			Label coilLabel = new Label(comp, SWT.NONE);
			coilLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true,
					false, 1, 1));
			coilLabel.setText(coils[i]);
			
			final Text iterationText = new Text(comp, SWT.BORDER);
			iterationText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					false, 2, 1));
			iterationText.setText(iterations[i]);
			// The pattern accepts only digits, and the empty string matches too, so deletions
			// pass. Because the event's text is just the inserted part, a paste such as "12a" is
			// rejected as a whole. The pattern is compiled once per row and shared by both fields
			// of that row.
			final Pattern pattern = Pattern.compile("[\\d]*");
			iterationText.addVerifyListener(new VerifyListener() {

				@Override
				public void verifyText(VerifyEvent e) {
					Matcher matcher = pattern.matcher(e.text);
					if (matcher.matches()) {
						e.doit = true;
					} else {
						e.doit = false;
					}
				}
			});
			iterationText.addFocusListener(new FocusAdapter() {

				@Override
				public void focusLost(FocusEvent e) {
					updateIteration(index, iterationText);
				}

			});
			iterationText.addKeyListener(new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent e) {
					// Enter stores the value without the field having to lose focus first.
					if (e.character == '\r') {
						updateIteration(index, iterationText);
					}
				}

			});
			final Text stepText = new Text(comp, SWT.BORDER);
			stepText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
					1, 1));
			stepText.setText(steps[i]);
			stepText.addVerifyListener(new VerifyListener() {

				@Override
				public void verifyText(VerifyEvent e) {
					Matcher matcher = pattern.matcher(e.text);
					if (matcher.matches()) {
						e.doit = true;
					} else {
						e.doit = false;
					}
				}
			});
			stepText.addFocusListener(new FocusAdapter() {

				@Override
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

	protected void updateIteration(int index, Text iterationText) {
		// An empty field is ignored. If "10" is cleared and the field loses focus, the array still
		// holds "10" even though the field shows nothing.
		if (!iterationText.getText().equals("")) {
			iterations[index] = iterationText.getText();
		}
	}

	protected void updateStep(int index, Text stepText) {
		if (!stepText.getText().equals("")) {
			steps[index] = stepText.getText();
		}
	}
	
	@Override
	protected int getShellStyle() {
		// Adds resizing to the default dialog shell style.
		return super.getShellStyle() | SWT.RESIZE;
	}

	public String[] getIterations() {
		return iterations;
	}

	public String[] getSteps() {
		return steps;
	}

}
