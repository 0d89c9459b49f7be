/*
 * Shows one checkbox per title, all checked at first, and reports which titles are still checked.
 * selectedParams starts as every title, and each checkbox toggle adds or removes its own title.
 * getSelectedParams hands back a copy, in the set's order.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SaveDigitalLockDialog extends Dialog {
	
    private List<String> paramTitles=new LinkedList<String>();
    private Set<String> selectedParams=new LinkedHashSet<String>();
    
	public SaveDigitalLockDialog(Shell parentShell,List<String> paramTitles) {
		super(parentShell);
		this.paramTitles=paramTitles;
		// Starts with every title selected, matching the checkboxes, which are created checked.
		this.selectedParams.addAll(paramTitles);
	}
	
	 @Override
	 protected Control createDialogArea(Composite parent) {
	   Composite container = (Composite) super.createDialogArea(parent);
	   container.setLayout(new GridLayout(1, false));
	   for (final String title : paramTitles) {
		final Button btn = new Button(container, SWT.CHECK);
		btn.setText(title);
		btn.setSelection(true);
		btn.addListener(SWT.Selection, e->{
			if (btn.getSelection()) 
			{
				// A title that is unchecked and then checked again moves to the end of the set's
				// order.
				selectedParams.add(title);
			}
			else
			{
				selectedParams.remove(title);
			}
		});
	   }
	   return container;
	  }
	
	public Set<String> getSelectedParams()
	{
		// A copy, so changes made by the caller do not reach the dialog's set.
		return new LinkedHashSet<String>(selectedParams);
	}

}
