/*
 * Builds a modal dialog that shows a bundled image beside a grid of helium level readings, each a
 * caption label paired with a value label. createDialogArea lays the dialog's own area out in two
 * columns, with the image group in the left cell and the readings group in the right.
 * createButtonsForButtonBar replaces the default buttons with a single Close button. The value
 * texts are fixed strings set here, not read from any source.
 */
package com.solrotra.nmr.instrument.hen2meter.view;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class HeProbeDialog extends Dialog {
	protected HeProbeDialog(Shell parentShell) {
		super(parentShell);
		//二者或运算
		this.setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("He");
		// Two columns of unequal width: the image group takes the left cell, the readings group
		// the right, and any third child wraps onto a new row.
		GridLayout parentLayout = new GridLayout(2, false);
		parentLayout.marginTop = 5;
		parentLayout.marginLeft = 5;
		parentLayout.marginRight = 5;
		parentLayout.horizontalSpacing = 5;
		parentLayout.verticalSpacing = 5;
		parent.setLayout(parentLayout);
		
		Group leftGrp = new Group(parent, SWT.NONE);
		leftGrp.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, 
				false, false, 1, 1));
		leftGrp.setLayout(new GridLayout(1, true));
		
		Label imgLbl = new Label(leftGrp, SWT.SHADOW_IN | 1);
		imgLbl.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL,
				true, false, 1, 1));
		Image image = ResourcesBuffer.getImage(
				"com.solrotra.nmr.instrument.hen2meter", "resources/icons/he1.png");
		imgLbl.setImage(image);
		
		Group rightGrp = new Group(parent, SWT.NONE);
		rightGrp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, 
				false, false, 1, 1));
		// Two equal-width columns so each caption sits directly left of its value, with cells
		// filled in creation order.
		rightGrp.setLayout(new GridLayout(2, true));
		
		Label lbl_1 = new Label(rightGrp, SWT.NONE);
		lbl_1.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, 
				false, false, 1, 1));
		lbl_1.setText("He Level Value: ");
		
		Label lblvalue_1 = new Label(rightGrp, SWT.NONE);
		lblvalue_1.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, 
				false, false, 1, 1));
		lblvalue_1.setText("44.1%");
		
		Label lbl_2 = new Label(rightGrp, SWT.NONE);
		lbl_2.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, 
				false, false, 1, 1));
		lbl_2.setText("He Level correction Value: ");
		
		Label lblvalue_2 = new Label(rightGrp, SWT.NONE);
		lblvalue_2.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, 
				false, false, 1, 1));
		lblvalue_2.setText("53.1%");
		
		// 占位用控件
		new Label(parent, SWT.NONE);
		// The dialog's own area is returned instead of a new child composite, so the layout set
		// above governs the whole content region.
		return parent;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK_ID sends the Close press through the standard OK handling, which closes the dialog
		// with the OK return code; true makes it the default button.
		createButton(parent, IDialogConstants.OK_ID, "Close", true);
	}
}
