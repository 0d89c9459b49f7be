/*
 * Dialog with one check box per known experiment template, used to choose which experiments are
 * allowed. The constructor loads the template list from the configuration before the dialog area
 * is built. createDialogArea lays out the boxes in three columns and pre-checks those in the given
 * allow list. selectColumns follows the boxes as they toggle, and callers read it after the dialog
 * closes.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.common.ui.util.SWTUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/*
 * add allow experiments 
 */
public class AddAllowExps extends Dialog {
	/**
	 * Maps each check box to its index in allExpList, so the shared listener code can find the
	 * experiment name.
	 */
	private Map<Button, Integer> allBtns = new HashMap<Button, Integer>();
	/**
	 * Checked experiment names. It starts with the allowed ones in template-list order, and later
	 * checks are appended at the end.
	 */
	private List<String>  selectColumns = new LinkedList<String>();
	List<String> allExpList = null;
	Button cvsBtn;
	Button txtBtn;
	
	boolean isCVS = true;

	List<String> allowExps = null;
	
	public AddAllowExps(Shell parentShell, List<String> allowExps) {
		super(parentShell);
		this.allowExps = allowExps;
		init();
	}
	
	private void init() {
		AutomationConfig.GetInstance().loadTemplates();
		// Loaded here because createDialogArea reads allExpList when the dialog opens.
		allExpList = AutomationConfig.GetInstance().getExperimentList();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Edit Allow Experiments");
		
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
	    layout.marginTop = 5;
	    layout.marginLeft = 5;
	    layout.marginRight = 5;
	    layout.horizontalSpacing = 5;
	    layout.verticalSpacing = 5;
	    comp.setLayout(layout);
	    for(int i = 0; i < allExpList.size(); i++){ 
	    	final Button button = SWTUtil.createButton(comp, SWT.CHECK, allExpList.get(i), new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		    allBtns.put(button, i);
		    // Names in allowExps that are not among the templates get no box and are left out of
		    // selectColumns.
		    if (allowExps.contains(allExpList.get(i))) {
		    	button.setSelection(true);
		    	selectColumns.add(allExpList.get(i));
		    }
		    
		    button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					int index = allBtns.get(button);
					if(button.getSelection()){
						selectColumns.add(allExpList.get(index));
					}else{
						selectColumns.remove(allExpList.get(index));
					}
				}
			});
	    }
	    
		return comp;
	}
	
	@Override
	protected void okPressed() {
		super.okPressed();
	}

	public List<String> getSelectColumns() {
		return selectColumns;
	}

	public void setSelectColumns(List<String> selectColumns) {
		this.selectColumns = selectColumns;
	}
	

}
