/*
 * Modal dialog that lets the user tick which of a given list of function names to run. Each name
 * gets a check box, and all boxes start ticked. Select all and Deselect all set every box, and OK
 * copies the ticked names, in list order, into the selection list before the dialog closes.
 * Callers open the dialog and then read getSelectFunction; after Cancel that list stays empty.
 */
package com.solrotra.nmr.core.python.ui.dialog;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FunctionListDialog extends Dialog{
	
	/**
	 * Holds the names shown; when the caller passes a list, the constructor replaces this with the
	 * caller's list itself.
	 */
	private List<String> functions_all = new CopyOnWriteArrayList<String>();
	/**
	 * Filled only when OK is pressed.
	 */
	private List<String> functions_select =  new CopyOnWriteArrayList<String>();
	private List<Button> buttons = new CopyOnWriteArrayList<Button>();
	
	public FunctionListDialog(Shell parentShell, List<String> initValue) {
		super(parentShell);
        // With null the empty default stays, so the dialog shows just the prompt and the
        // separator.
        if(initValue!=null){
        	functions_all=initValue;
        }
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		NmrLog4j.log().debug("Create dialog area");
		this.initializeDialogUnits(parent);
		Font font=ResourcesBuffer.getFont("Arial",12, SWT.NORMAL);
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		// tips
		Text text=new Text(composite,SWT.READ_ONLY);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		text.setText("Please choose functions to be executed.");
		text.setFont(font);
		// one check box per function, data holds its index in functions_all
		int i=0;
		for(String function:functions_all){
			Button button = new Button(composite, SWT.CHECK);
			button.setText(function);
			button.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
			button.setFont(font);
			// The index lets buttonPressed map a box back to its name: for names a, b, c with b
			// cleared, data 0 and 2 yield a and c.
			button.setData(i);
			button.setSelection(true);
			buttons.add(button);
			i++;
		}
		
		Label label = new Label(composite, SWT.SEPARATOR|SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false,5,1));
		
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.SELECT_ALL_ID,
				"Select all", true);
		createButton(parent, IDialogConstants.DESELECT_ALL_ID,
				"Delect all", false);
		createButton(parent, IDialogConstants.OK_ID, "OK",
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				"Cancel", false);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if(buttonId==IDialogConstants.SELECT_ALL_ID){
			for(Button button:buttons){
				button.setSelection(true);
			}
		}else if(buttonId==IDialogConstants.DESELECT_ALL_ID){
			for(Button button:buttons){
				button.setSelection(false);
			}
		}else if(buttonId==IDialogConstants.OK_ID){
			// Runs before super.buttonPressed closes the dialog and disposes the check boxes, so
			// their state can still be read here.
			for(Button button:buttons){
				if(button.getSelection()){
					functions_select.add(functions_all.get((Integer) button.getData()));
				}
			}
		}
		// Dialog's own handling acts only on OK and Cancel, which close the dialog, so the two
		// select buttons leave it open.
		super.buttonPressed(buttonId);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// change title
		newShell.setText("Functions");
	}
	
	/**
	 * Returns the field's list, which stays empty unless OK was pressed.
	 */
	public List<String> getSelectFunction(){
		return functions_select;
	}
	

}
