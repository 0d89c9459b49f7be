/*
 * Modal dialog that asks for a point accuracy and a line width before an export. The accuracy
 * combo and the width field are linked by index through accuracyValue and lineWidthValue: picking
 * an accuracy overwrites the width field with its paired default. okPressed copies the selection
 * and the parsed width into resIndex and lineWidth. Callers read them through getResStyle and
 * getLineWidth once the dialog closes with OK.
 */
package com.solrotra.nmr.process.prints.dialog;

import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.prints.language.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExportPDFDialog extends Dialog{
	
	private String title;
	
	int pointNum = 0;
	
	private Combo accuracyCombo = null;
	private Text text = null;
	int resIndex= 1;
	float lineWidth = 0.5f;
	
	/**
	 * Offered accuracies; the chosen index is kept in resIndex and mapped back to a value by
	 * getResStyle.
	 */
	private float[] accuracyValue = {1.0f, 0.1f, 0.05f, 0.02f};
	/**
	 * only for 1D note:should be synectic with accuracyValue
	 * unit is pixel
	 */
	private float[] lineWidthValue = { 1.0f, 0.5f, 0.3f, 0.1f };

	public ExportPDFDialog(Shell parentShell, String title, int pointNum) {
		super(parentShell);
		this.title = title;
		this.pointNum = pointNum;
	}
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (this.title != null){
			shell.setText(title);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		new Label(composite, SWT.NONE).setText(Messages.ExportPDFDialog_pointAccuracy);
		accuracyCombo = new Combo(composite, SWT.READ_ONLY);
		accuracyCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		for(float value : accuracyValue){
			accuracyCombo.add(String.valueOf(value));
		}
		// Default is index 1: accuracy 0.1 paired with line width 0.5.
		resIndex = 1;
		accuracyCombo.select(resIndex);
		// Added after select, so the initial selection does not trigger it. On each user change it
		// replaces any typed width with the paired default.
		accuracyCombo.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				int index = accuracyCombo.getSelectionIndex();
				text.setText(String.valueOf(lineWidthValue[index]));
			}
		});
		new Label(composite, SWT.NONE).setText("(pixel/point)");
		
		new Label(composite, SWT.NONE).setText(Messages.ExportPDFDialog_lineWidth);
		lineWidth = getDefaultLineWidth(resIndex);
		text = SWTUtils.addText(composite, String.valueOf(lineWidth));
		// The float filter only screens typing; okPressed still parses the text and stays open
		// when that fails.
		text.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		new Label(composite, SWT.NONE).setText("(pixel)");
		
		return parent;
	}
	
	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE | SWT.MAX;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButton(parent, IDialogConstants.OK_ID, Messages.PDFExportConfirmAction_name, true);
	}
	
	protected Point getInitialSize() {
	    Point size = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
	    // The compound assignment narrows back to int: a preferred width of 300 becomes 450.
	    size.x *= 1.5;
	    return size;
	}
	
	protected void okPressed() {
		if(accuracyCombo != null){
			// resIndex is taken before the width is parsed, so an OK that is then refused has
			// already changed it.
			resIndex = accuracyCombo.getSelectionIndex();
		}
		try {
			lineWidth = Float.valueOf(text.getText());
		} catch (NumberFormatException e) {
			// An unparsable width keeps the dialog open without a message.
			return;
		}
		super.okPressed();
	}
	
	public double getResStyle() {
		// Accuracy for resIndex as a double, e.g. 0.1 for the default index 1.
		return accuracyValue[resIndex];
	}
	
	public float getLineWidth() {
		return lineWidth;
	}

	private float getDefaultLineWidth(int resStyle) {
		return lineWidthValue[resStyle];
	}
	
}
