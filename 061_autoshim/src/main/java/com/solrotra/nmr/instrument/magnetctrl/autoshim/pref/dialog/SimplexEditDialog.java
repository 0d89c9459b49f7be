/*
 * Shows a read-only list of shim coils and lets the user edit one iteration count in a resizable
 * dialog. Both arrays are kept by reference, so an edit is written straight into the caller's
 * iteration array and not copied out on OK. Typing is limited to digits, and the text is stored
 * when the field loses focus or Enter is pressed.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.pref.dialog;

import com.solrotra.nmr.instrument.magnetctrl.autoshim.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.param.AutoShimParamUtil;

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

public class SimplexEditDialog extends Dialog{
	private String[] coils = null;
	/**
	 * This is the caller's array, not a copy, and updateIteration writes element 0, so it needs at
	 * least one element.
	 */
	private String[] iterations = null;
	
	public SimplexEditDialog(Shell parentShell, String[] coilArray, String[] iterationArray) {
		super(parentShell);
		this.coils = coilArray;
		this.iterations = iterationArray;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		// With six columns, each label takes one cell and its field spans the other five, so each
		// label and field pair fills exactly one row.
		layout.numColumns = 6;
		layout.makeColumnsEqualWidth = false;
		comp.setLayout(layout);
		
		comp.getShell().setText(Messages.SimplexEditDialog_edit_simplex);
		Label shimCoilsLabel = new Label(comp, SWT.NONE);
		shimCoilsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		shimCoilsLabel.setText("Coil ");		
		Text coilText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		coilText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));
		coilText.setText(AutoShimParamUtil.changeStrArrayToString(coils));

		Label iterationLabel = new Label(comp, SWT.NONE);
		iterationLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		iterationLabel.setText("Iteration ");
		Text iterationText = new Text(comp, SWT.BORDER);		
		iterationText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));
		iterationText.setText(AutoShimParamUtil.changeStrArrayToString(iterations));
		iterationText.addVerifyListener(new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				// e.text holds only the inserted text, so a deletion (empty text) matches and is
				// allowed, while pasted text such as "1a" is rejected whole.
				Pattern pattern = Pattern.compile("[\\d]*");
				Matcher matcher = pattern.matcher(e.text);  
				if(matcher.matches()) 
					e.doit =  true;
				else
					e.doit = false;
			}
		});
		// Storing on focus loss keeps a value that was typed and then left by clicking or tabbing
		// away, even without Enter.
		iterationText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				updateIteration(iterationText);
			}
		});
		iterationText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR) {
					updateIteration(iterationText);					
				}
			}
		});

		
		return comp;
	}

	/**
	 * Blank text is ignored, so clearing "5" and moving away keeps "5"; any other text is stored
	 * as one string at index 0.
	 */
	protected void updateIteration(Text iterationText) {
		if (!iterationText.getText().equals("")) {
			iterations[0] = iterationText.getText();
		}
	}
	
	@Override
	protected int getShellStyle() {		
		return super.getShellStyle() | SWT.RESIZE;
	}

	public String[] getIterations() {
		return iterations;
	}

}
