/*
 * A dialog for picking shim coils with one check box per coil name. Ticking a box adds its name to
 * a read-only text, and unticking removes it, so the text holds the ticked names joined by "_" in
 * the order they were ticked. Pressing OK copies that text into a field before the dialog closes,
 * and getShimCoils reads it afterwards.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.view.dialog;

import com.solrotra.nmr.instrument.magnetctrl.autoshim.param.AutoShimParamUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AutoShimCoilsDialog extends Dialog{
	
	/**
	 * Filled once when the dialog object is built; createDialogArea makes one check box per entry,
	 * labelled with the entry.
	 */
	private String[] shimCoilsArray = AutoShimParamUtil.getShimCoils();
	
	private Text shimCoilsText = null;
	
	/**
	 * Stays null unless the dialog closes through OK, so Cancel or closing the window leaves
	 * getShimCoils returning null.
	 */
	private String shimCoils = null;

	public AutoShimCoilsDialog(Shell parentShell) {
		super(parentShell);
		
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite comp = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		// Nine outer columns so the group below can span the whole width with its span of 9.
		layout.numColumns = 9;
		layout.makeColumnsEqualWidth = true;
		comp.setLayout(layout);
		comp.getShell().setText("Add Shim Coils");
		
		Group simplexGroup = new Group(comp, SWT.NONE);
		simplexGroup.setText("Shim Coil");

		simplexGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 9, 1));

		GridLayout simplexLayout = new GridLayout();
		simplexLayout.marginHeight = 5;
		simplexLayout.marginWidth = 5;
		// Eight columns: the label (1) and the text (7) fill the first row, and then each check
		// box takes one cell, so eight boxes sit on each row.
		simplexLayout.numColumns = 8;
		simplexLayout.makeColumnsEqualWidth = true;

		simplexGroup.setLayout(simplexLayout);

		Label shimCoilsSimplexLabel = new Label(simplexGroup, SWT.NONE);
		shimCoilsSimplexLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		shimCoilsSimplexLabel.setText("Shim Coils:");

		shimCoilsText = new Text(simplexGroup, SWT.READ_ONLY | SWT.BORDER);
		shimCoilsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 7, 1));
		
		for(int i=0;i<shimCoilsArray.length;i++){
			final Button button = new Button(simplexGroup, SWT.CHECK);
			button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			button.setText(shimCoilsArray[i]);
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// When this runs, getSelection already gives the box's new state, so true adds
					// the name and false removes it.
					shimCoilsText.setText(changeShimCoils(shimCoilsText.getText(),button.getText(),button.getSelection()));
				}
			});
		}

		// Runs after every widget exists, because it writes to shimCoilsText.
		init();
		return comp;
	}

	@Override
	protected int getShellStyle() {
		// Adds resizing and a maximize button to the default shell style.
		return super.getShellStyle() | SWT.RESIZE | SWT.MAX;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		
		// The text is copied here because super closes the dialog and disposes the widget.
		if(buttonId == IDialogConstants.OK_ID){
			shimCoils = shimCoilsText.getText();
		}
		
		super.buttonPressed(buttonId);
	}
	
	/**
	 * Adding appends "_name", and the trim drops a leading separator: "" plus A gives "A", then
	 * plus B gives "A_B". Removing deletes the whole name between its separators: removing
	 * B from "A_B_C" leaves "A_C". Removing A from "A_B" leaves "B".
	 */
	private String changeShimCoils(String shimCoils,String changeShimCoil,boolean tag){
		
		if(!tag){
			// Wrapping the list in "_" lets the first and last names match as "_name_", so only a
			// whole name is removed, never part of a longer one.
			return ("_" + shimCoils + "_").replace("_" + changeShimCoil + "_", "_").replace("_", " ").trim().replace(" ", "_");
		}else{
			return shimCoils.concat("_").concat(changeShimCoil).replace("_", " ").trim().replace(" ", "_");
		}
	}
	
	private void init() {
		shimCoilsText.setText("");
	}
	
	/**
	 * Meant to be called after the dialog has closed; it returns the "_"-joined names, or null if
	 * OK was not pressed.
	 */
	public String getShimCoils() {
		return shimCoils;
	}
}
