/*
 * Shows a modal dialog with two radio groups, one for a projection plane (F3-F2, F3-F1 or F2-F1)
 * and one for the sign to show (positive, negative or both), and keeps the chosen labels for the
 * caller. createDialogArea builds both groups with F3-F2 and Positive preselected. OK and Cancel
 * are routed through buttonPressed, and only okPressed copies the selected labels into the plane
 * and identification fields. Callers open the dialog and, after it closes, read getPlane and
 * getIdentification, which stay empty strings if the dialog was cancelled.
 */
package com.solrotra.nmr.process.common.ui;

import com.solrotra.nmr.process.common.others.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class SelectProjectionPlaneDialog extends Dialog implements SelectionListener {
	
	/**
	 * These labels are both the radio button texts and the values getPlane and getIdentification
	 * return, so editing one changes what callers receive.
	 */
	private final String f3f2 = "F3-F2";
	private final String f3f1 = "F3-F1";
	private final String f2f1 = "F2-F1";
	
	private final String positive = "Positive";
	private final String negative = "Negative";
	private final String pos_neg = "Positive & Negative";
	
	private Button btnF3F2;
	private Button btnF3F1;
	private Button btnF2F1;
	
	private Button btnPOSITIVE;
	private Button btnNEGATIVE;
	private Button btnPOS_NEG;
	
	/**
	 * IDs passed to createButton and checked again in buttonPressed; 0 and 1 equal the JFace
	 * IDialogConstants OK_ID and CANCEL_ID values.
	 */
	private final int okBtnID = 0;
	private final int cancelBtnID = okBtnID + 1;
	
	/**
	 * Written only by okPressed; both remain empty strings when the dialog is closed without OK.
	 */
	String plane = "";
	String identification = "";

	public SelectProjectionPlaneDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.Projection_title);
	}
	
	@Override
	protected Point getInitialSize() {
		// Adds 100 pixels to the computed width and keeps the computed height.
		return new Point(super.getInitialSize().x+100, super.getInitialSize().y);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent,okBtnID,Messages.Projection_OK,true);
		createButton(parent,cancelBtnID,Messages.Projection_Cancel,false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent,SWT.NONE);
		// Two columns, so the plane group and the sign group sit side by side.
		GridLayout layout = new GridLayout(2,false);
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		applyDialogFont(composite);
		
		{
			Group group = new Group(composite, SWT.SHADOW_ETCHED_IN);
			group.setLayout(new GridLayout(1, false));
			group.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
			group.setText(Messages.Projection_Select_plane);
			applyDialogFont(group);

			// Radio buttons in the same group are mutually exclusive, and F3-F2 starts selected,
			// so one plane is selected unless code clears it.
			btnF3F2 = new Button(group, SWT.RADIO);
			btnF3F2.setText(f3f2);
			btnF3F2.setSelection(true);
			btnF3F2.addSelectionListener(this);
			
			btnF3F1 = new Button(group, SWT.RADIO);
			btnF3F1.setText(f3f1);
			btnF3F1.addSelectionListener(this);
			
			btnF2F1 = new Button(group, SWT.RADIO);
			btnF2F1.setText(f2f1);
			btnF2F1.addSelectionListener(this);
		}
		
		{
			Group groupFid = new Group(composite, SWT.SHADOW_ETCHED_IN);
			groupFid.setLayout(new GridLayout(1, false));
			groupFid.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
			groupFid.setText(Messages.Projection_Showflag);
			applyDialogFont(groupFid);

			// A second, independent radio set whose default is Positive.
			btnPOSITIVE = new Button(groupFid, SWT.RADIO);
			btnPOSITIVE.setText(positive);
			btnPOSITIVE.setSelection(true);
			btnPOSITIVE.addSelectionListener(this);

			btnNEGATIVE = new Button(groupFid, SWT.RADIO);
			btnNEGATIVE.setText(negative);
			btnNEGATIVE.addSelectionListener(this);
			
			btnPOS_NEG = new Button(groupFid, SWT.RADIO);
			btnPOS_NEG.setText(pos_neg);
			btnPOS_NEG.addSelectionListener(this);
		}

		return composite;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == okBtnID) {
			okPressed();
		} else if (buttonId == cancelBtnID) {
			cancelPressed();
		}
	}
	
	@Override
	protected void okPressed() {
		// Selections must be read before super.okPressed, which closes the dialog and disposes its
		// widgets; getSelection on a disposed button throws. If no button in a group were
		// selected, that label would stay empty.
		String plane = "";
		String identification = "";
		
		if(btnF3F2.getSelection()){
			plane = f3f2;
		}
		else if(btnF3F1.getSelection()){
			plane = f3f1;
		}
		else if(btnF2F1.getSelection()){
			plane = f2f1;
		}
		
		if(btnPOSITIVE.getSelection()){
			identification = positive;
		}
		else if(btnNEGATIVE.getSelection()){
			identification = negative;
		}
		else if(btnPOS_NEG.getSelection()){
			identification = pos_neg;
		}
		
		this.plane = plane;
		this.identification = identification;
		
		super.okPressed();
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}
	
	/**
	 * After OK this is "F3-F2", "F3-F1" or "F2-F1"; otherwise it is an empty string.
	 */
	public String getPlane(){
		return plane;
	}
	
	/**
	 * After OK this is "Positive", "Negative" or "Positive & Negative"; otherwise it is an empty
	 * string.
	 */
	public String getIdentification(){
		return identification;
	}
}
