/*
 * Shows one row per shim coil, each with an editable iteration count and step, in a resizable
 * dialog. The rows come from parallel arrays read at the same index, so iterations and steps need
 * at least as many entries as coils. Each field accepts only digits. When the field loses focus or
 * Enter is pressed, its text goes back into the caller's array at that row's index, and
 * getIterations and getSteps return those same arrays.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.pref.dialog;

import com.solrotra.nmr.instrument.magnetctrl.autoshim.language.Messages;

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

public class TuningEditDialog extends Dialog{
	private String[] coils = null;
	private String[] iterations = null;
	private String[] steps = null;

	public TuningEditDialog(Shell parentShell, String[] coilArray, String[] iterationArray, String[] stepArray) {
		super(parentShell);
		this.coils = coilArray;
		this.iterations = iterationArray;
		this.steps = stepArray;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.getShell().setText(Messages.TuningEditDialog_tuning_edit);
		GridLayout tuningLayout = new GridLayout();
		tuningLayout.marginHeight = 5;
		tuningLayout.marginWidth = 5;
		tuningLayout.numColumns = 4;
		// Four equal columns: the coil takes one, iteration two and step one, matching the header
		// spans so each coil fills one row.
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

		// Row i reads coils[i], iterations[i] and steps[i]. With three coils, rows 0 to 2 are
		// built, and a shorter iterations or steps array throws ArrayIndexOutOfBoundsException
		// here.
		for (int i = 0; i < coils.length; i++) {
			// The listeners run after the loop has finished, so each row needs its own final copy
			// of the index.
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
					// Only runs of digits or empty text (a deletion) get through; a paste holding
					// any other character is dropped whole.
					Pattern pattern = Pattern.compile("[\\d]*");
					Matcher matcher = pattern.matcher(e.text);  
					if(matcher.matches()) 
						e.doit =  true;
					else
						e.doit = false;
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
					if (e.character == SWT.CR) {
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
					Pattern pattern = Pattern.compile("[\\d]*");
					Matcher matcher = pattern.matcher(e.text);  
					if(matcher.matches()) 
						e.doit =  true;
					else
						e.doit = false;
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
					// This field compares keyCode and the iteration field compares character; both
					// match the main Enter key.
					if (e.keyCode == SWT.CR) {
						updateStep(index, stepText);						
					}
				}				
			});
		}


		return comp;
	}

	/**
	 * An empty field leaves the stored entry unchanged, so clearing a row and moving away keeps
	 * its old count.
	 */
	protected void updateIteration(int index, Text iterationText) {
		if (!iterationText.getText().equals("")) {
			iterations[index] = iterationText.getText();
		}
	}

	/**
	 * Steps follow the same rule: text is stored as typed, and blank text is ignored.
	 */
	protected void updateStep(int index, Text stepText) {
		if (!stepText.getText().equals("")) {
			steps[index] = stepText.getText();
		}
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	public String[] getIterations() {
		return iterations;
	}

	public String[] getSteps() {
		return steps;
	}

}
