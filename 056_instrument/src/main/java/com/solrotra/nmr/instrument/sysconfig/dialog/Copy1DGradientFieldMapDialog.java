/*
 * Shows one check box per given solvent name plus All and Invert buttons, and keeps the checked
 * names in a list that getSelectedSolvents hands back once OK closes the dialog. Check boxes are
 * kept in a map keyed by name. Each box's listener adds or removes its own label, while All and
 * Invert rewrite both the list and every box. setSelectedBtn only reaches boxes after
 * createDialogArea has filled the map, and OK stays blocked while the list is empty.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.ui.util.SWTUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Use for choosing solvent
 */
public class Copy1DGradientFieldMapDialog extends Dialog{

	/**
	 * Replaced by the caller's list in the constructor, which keeps that reference rather than a
	 * copy.
	 */
	private List<String> allSolvents = new ArrayList<String>();//Solvents available
	/**
	 * Holds names in click order; All resets it to the order of allSolvents and Invert swaps in a
	 * new list object.
	 */
	private List<String> selectedSolvent = new ArrayList<String>();//Selected solvents
	
	/**
	 * A duplicate solvent name keeps only its last check box here, so All, Invert and
	 * setSelectedBtn reach just that one.
	 */
	private Map<String,Button> allBtns = new HashMap<String,Button>();//Store all solvent buttons
	private Button allBtn = null;//Select all button
	private Button invertBtn = null;//Reverse selection button
	
	public Copy1DGradientFieldMapDialog(Shell parentShell,List<String> solvents) {
		super(parentShell);
		allSolvents = solvents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Choose Solvents");
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(5,false);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		comp.setLayout(layout);
		
		SWTUtil.createLabel(comp, "Choose Target Solvents:", new GridData(SWT.CENTER,SWT.FILL,true,true,5,2));
		
		allBtn = SWTUtil.createButton(comp, SWT.NONE, "All", new GridData(SWT.NONE,SWT.FILL,false,true,1,1));
		allBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				selectedSolvent.clear();
				for(String solventName : allSolvents){
					selectedSolvent.add(solventName);
				}
				for (String solvent : allBtns.keySet()) {
					Button button = allBtns.get(solvent);
					button.setSelection(true);		
				}
			}
		});
		
		invertBtn = SWTUtil.createButton(comp, SWT.NONE, "Invert", new GridData(SWT.NONE,SWT.FILL,false,true,1,1));
		invertBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				invertSelected();
			}
		});
		
		// Blank filler over the last 3 of the 5 columns, so the check boxes start on a fresh row
		// and then flow five per row.
		SWTUtil.createLabel(comp,"" , new GridData(SWT.CENTER,SWT.FILL,true,true,3,1)) ;
		
		for(final String solvent : allSolvents){
			final Button button = SWTUtil.createButton(comp, SWT.CHECK, solvent, new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
			allBtns.put(solvent, button);
			button.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					// The label text is the solvent name, so it serves directly as the list entry.
					if(button.getSelection()) selectedSolvent.add(button.getText());
					else selectedSolvent.remove(button.getText());
				}
			});
		}
		
		return comp;
	}
	
	/**
	 * Invert the selection of all solvent buttons
	 */
	protected void invertSelected() {
		//Store all previously unchecked solvents
		List<String> selects = new LinkedList<String>();
		for (String solvent : allBtns.keySet()) {
			Button button = allBtns.get(solvent);
			// Names in the old list are unchecked and left out, and the rest are checked and
			// collected. For solvents A, B, C with only A checked, the result is B and C, in the
			// map's key order rather than display order.
			if(selectedSolvent.contains(solvent)){
				//unchecked
				button.setSelection(false);
			} else{
				button.setSelection(true);
				selects.add(solvent);
			}
		}
		selectedSolvent.clear();
		selectedSolvent = selects;
	}
	
	/**
	 * Select the buttons of the given solvents
	 * 
	 * @param seList solvents to select
	 */
	protected void setSelectedBtn(List<String> seList){
		for (String selected : seList) {
			if(allBtns.containsKey(selected)){
				Button button = allBtns.get(selected);
				button.setSelection(true);
				if(!selectedSolvent.contains(selected)){
					selectedSolvent.add(selected);
				}
			}
		}
	}
	
	/**
	 * Take out the selected solvent
	 * 
	 * @return List<String> solvents
	 */
	public List<String> getSelectedSolvents(){
		return selectedSolvent;
	}
	
	@Override
	protected void okPressed() {
		// Returning before super.okPressed keeps the dialog open so the user can still pick.
		if(selectedSolvent.isEmpty()){
			MessageDialog.openWarning(null, "Warning", "Please select solvents!");
			return;
		}
		super.okPressed();
	}
	
}
