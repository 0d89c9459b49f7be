/*
 * Edits a two-value range as a lower and an upper text field separated by "~". The constructor
 * keeps the caller's array itself, so each change that parses is written at once into that array,
 * which getRange then returns. Nothing is written back when the dialog closes, so edits made
 * before a Cancel remain in the array.
 */
package com.solrotra.nmr.sequence.shapekit.dialog;

import com.solrotra.nmr.sequence.shapekit.language.Messages;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InputRangeDialog extends Dialog {
	private Text lower;
	private Text upper;
	/**
	 * The constructor replaces this initial array, so the array in use is always the one the
	 * caller passed in.
	 */
	private double[] range = new double[2];
	
	public InputRangeDialog(Shell shell,double[] defaultrange) {
		super(shell);
		// The array must have at least two elements: index 0 is the lower bound and index 1 the
		// upper.
		range =defaultrange;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite com1 = new Composite(parent, SWT.NONE);
		com1.setLayout(new GridLayout(3, false));
		com1.setLayoutData(new GridData(GridData.FILL_BOTH));
		lower = new Text(com1, SWT.BORDER);
		GridData data1 = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		// Locale.ROOT makes the decimal separator '.', which Double.valueOf can parse back; the
		// pattern always shows one fractional digit, so 12 is shown as "12.0" and 3.14159 as
		// "3.1".
		DecimalFormat df=new DecimalFormat("######0.0", DecimalFormatSymbols.getInstance(Locale.ROOT)); 
		lower.setLayoutData(data1);
		lower.setText(df.format(range[0]));
		lower.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try{
				// Text that cannot be parsed, such as "" or "-" while the user is typing, is
				// ignored, so range[0] keeps its last valid value.
				range[0] = Double.valueOf(lower.getText());
				}catch(NumberFormatException exception){}
			}
		});
		Label lb = new Label(com1, SWT.NULL);
		// The "~" label sits in the middle column of the three-column grid, between the two
		// fields.
		lb.setText("~");
		lb.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		upper = new Text(com1, SWT.BORDER);
		upper.setText(df.format(range[1]));
		GridData data2 = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		upper.setLayoutData(data2);
		upper.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try{
				range[1] = Double.valueOf(upper.getText());
				}catch(NumberFormatException exception){}
			}
		});
		return parent;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.InputRangeDialog_Title);
	}
	
	/**
	 * Returns the same array the listeners update, which is also the array the caller passed to
	 * the constructor.
	 */
	public double[] getRange(){
		return range;
	}
}
