/*
 * Modal dialog for a 2D export that asks for the spectrum line width, the accuracy of the
 * projection points and the projection line width. The spectrum width's default depends on the
 * dialog title and pointNum. The projection width follows the chosen accuracy through the paired
 * arrays, because the combo listener rewrites it. setDosy must be called before the dialog is
 * opened, since createDialogArea reads isDosy to lock the accuracy to 1.0. okPressed commits both
 * widths and the accuracy index only when both widths parse.
 */
package com.solrotra.nmr.process.prints.dialog;

import com.solrotra.nmr.common.struct.CommonStruct;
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

public class ExportPDFDialog2D extends Dialog{
	
	private String title;
	
	int pointNum = 0;
	
	private Combo accuracyCombo = null;
	private Text text1D = null;
	private Text text2D = null;
	int resIndex= 1;
	float lineWidth1D = 0.5f;
	float lineWidth2D = 0.5f;
	private boolean isDosy = false;
	
	private float[] accuracyValue = {1.0f, 0.1f, 0.05f, 0.02f};
	/**
	 * only for 1D note:should be synectic with accuracyValue
	 * unit is pixel
	 */
	private float[] lineWidthValue = { 1.0f, 0.5f, 0.3f, 0.1f };

	public ExportPDFDialog2D(Shell parentShell, String title, int pointNum) {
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
		
		new Label(composite, SWT.NONE).setText("Spectrum Line Width\uff1a");
		// For DIM_2 the resStyle argument is not consulted, so resIndex's value at this point does
		// not matter.
		lineWidth2D = getDefaultLineWidth(resIndex, CommonStruct.Dimension.DIM_2);
		text2D = SWTUtils.addText(composite, String.valueOf(lineWidth2D));
		text2D.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		new Label(composite, SWT.NONE).setText("(pixel)");
		
		new Label(composite, SWT.NONE).setText("Projection Points Accuracy:");
		accuracyCombo = new Combo(composite, SWT.READ_ONLY);
		accuracyCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// DOSY data gets a single disabled choice of 1.0 at index 0.
		if (!isDosy) {
			for(float value : accuracyValue){
				accuracyCombo.add(String.valueOf(value));
			}
			resIndex = 1;
			accuracyCombo.select(resIndex);
		}else{
			accuracyCombo.add(String.valueOf(1.0f));
			resIndex = 0;
			accuracyCombo.select(resIndex);
			accuracyCombo.setEnabled(false);
		}
		// Added after select, so the initial selection does not trigger it. It only runs on user
		// changes, by which time text1D exists.
		accuracyCombo.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				int index = accuracyCombo.getSelectionIndex();
				text1D.setText(String.valueOf(lineWidthValue[index]));
			}
		});
		new Label(composite, SWT.NONE).setText("(pixel/point)");
		
		new Label(composite, SWT.NONE).setText("Projection Line Width\uff1a");
		// Uses the resIndex just chosen, which gives 0.5 normally and 1.0 for DOSY.
		lineWidth1D = getDefaultLineWidth(resIndex, CommonStruct.Dimension.DIM_1);
		text1D = SWTUtils.addText(composite, String.valueOf(lineWidth1D));
		text1D.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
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
	    size.x *= 1.5;
	    return size;
	}
	
	protected void okPressed() {
		float width1D;
		float width2D;
		// Both widths are parsed into locals first, so a failure leaves every field, including
		// resIndex, unchanged and keeps the dialog open.
		try {
			width1D = Float.valueOf(text1D.getText());
			width2D = Float.valueOf(text2D.getText());
		} catch (NumberFormatException e) {
			return;
		}
		if(accuracyCombo != null){
			resIndex = accuracyCombo.getSelectionIndex();
		}
		lineWidth1D = width1D;
		lineWidth2D = width2D;
		super.okPressed();
	}
	
	public double getResStyle() {
		return accuracyValue[resIndex];
	}
	
	/**
	 * Projection line width, the DIM_1 value.
	 */
	public float getLineWidth() {
		return lineWidth1D;
	}
	
	public float getLineWidth2D() {
		return lineWidth2D;
	}

	public boolean isDosy() {
		return isDosy;
	}

	/**
	 * Only takes effect if called before the dialog area is built; the combo is not rebuilt
	 * afterwards.
	 */
	public void setDosy(boolean isDosy) {
		this.isDosy = isDosy;
	}

	/**
	 * DIM_1 looks the width up by accuracy index. For DIM_2 the PDF title gives 0.5, and the SVG
	 * title scales with pointNum: up to 1024*1024 points 0.5, up to 2048*1024 1.0, up to 4096*1024
	 * 2.0, up to 4096*4096 3.0, and above that 4.0. For example, 3,000,000 points gives 2.0. Any
	 * other title gives 1.0.
	 */
	private float getDefaultLineWidth(int resStyle, CommonStruct.Dimension dim) {
		if (dim == CommonStruct.Dimension.DIM_1) {
			return lineWidthValue[resStyle];
		} else {
			if (title.equals(Messages.ExportPDFAction_name)) {
				return 0.5f;
			} else if (title.equals(Messages.ExportSVGAction_name)) {
				if (pointNum <= 1024 * 1024) {
					return 0.5f;
				} else if (pointNum <= 2048 * 1024) {
					return 1.0f;
				} else if (pointNum <= 4096 * 1024) {
					return 2.0f;
				} else if (pointNum <= 4096 * 4096) {
					return 3.0f;
				} else {
					return 4.0f;
				}
			}
		}
		return 1.0f;
	}
	
}
