/*
 * Shows a power value in watts, rounded to three decimals, above two reference values, with only
 * an OK button. The caller passes the power and a reference array: its first element goes into the
 * dB reference text and its second into the watt reference text, so the array needs at least two
 * elements. All widgets are built in createDialogArea, and the size and location overrides only
 * call the base dialog.
 */
package com.solrotra.nmr.process.parameterpage.editor.dialog;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.parameterpage.others.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/** 显示功率对话框
 *
 */
public class ShowplWattDialog extends Dialog  {

	private double watt = 0;
	private double[] refPower = null;
	public ShowplWattDialog(Shell parentShell,double watt,double[] refPower) {
		super(parentShell);
		this.watt=watt;
		this.refPower  = refPower;
	}
 	@Override
	protected Control createDialogArea(Composite parent) {	
		parent.getShell().setText(Messages.ShowplWattDialog_title);
		Composite composite = (Composite)super.createDialogArea(parent);
		// Three equal-width columns; each label's horizontal span decides how the rows form.
		GridLayout gridLayout = new GridLayout(3,true);
		gridLayout.marginTop = 10;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
		
		Label label1 = new Label(composite,SWT.NONE);
		label1.setText(Messages.ShowplWattDialog_power);
		// Spans two of the three columns, so the value label that follows, which spans three,
		// cannot fit in the last column and wraps to its own row.
		label1.setLayoutData(new GridData(SWT.END,SWT.CENTER,false,true,2,1));
		
		Label label2 = new Label(composite,SWT.NONE);
		// Rounds to three decimals, e.g. 0.12345 W becomes Math.round(123.45) = 123, then 0.123.
		double powerWatt = Math.round(this.watt * 1000)/1000.0;
		label2.setText(""+powerWatt);  // 保留三位小数，四舍五入  //$NON-NLS-1$
		label2.setForeground(ResourcesBuffer.getSystemColor(SWT.COLOR_RED));
		// Bold and five points larger than the label's current font.
		label2.setFont(ResourcesBuffer.changeFontStyleAndSize(label2.getFont(), SWT.BOLD,label2.getFont().getFontData()[0].getHeight()+5));
		label2.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,true,3,1));
		
		Label separate = new Label(composite,SWT.HORIZONTAL|SWT.SEPARATOR);
		separate.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,true,3,1));
		
		Label referenceLabel = new Label(composite,SWT.NONE);
		referenceLabel.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,true,1,1));
		referenceLabel.setText(Messages.ShowplWattDialog_powerReferenceLabel);
		
		// 占位标签，填满当前行
		Label labelRef = new Label(composite,SWT.NONE);
		Label labelRef2 = new Label(composite,SWT.NONE);
		
		Label referencedB = new Label(composite,SWT.NONE);
		referencedB.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,true,3,1));
		// NLS.bind puts refPower[0] into the message's {0} placeholder; the next label does the
		// same with refPower[1].
		referencedB.setText(NLS.bind(Messages.ShowplWattDialog_powerReferencedB,refPower[0]));
		Label referenceWatt = new Label(composite,SWT.NONE);
		referenceWatt.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,true,3,1));
		referenceWatt.setText(NLS.bind(Messages.ShowplWattDialog_powerReferenceWatt,refPower[1]));

		return composite;
	}


	@Override
	protected void createButtonsForButtonBar(Composite parent){
		// Only an OK button is made, and it is the default button, so the dialog can only be
		// acknowledged.
		super.createButton(parent, IDialogConstants.OK_ID, "OK",true); //$NON-NLS-1$
	}
	
	@Override
	protected Point getInitialSize() {
		return super.getInitialSize();
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		return super.getInitialLocation(initialSize);
	}
	
}
