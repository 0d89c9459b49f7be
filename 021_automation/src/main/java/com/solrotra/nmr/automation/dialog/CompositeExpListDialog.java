/*
 * Shows the composite experiments whose use flag is set in a modal dialog and lets the user
 * reorder them before confirming. The constructor stores the supplied map. createDialogArea then
 * builds the label, a five-column table and the Up and Down buttons, and calls initData to copy
 * the in-use entries into useExp and fill the table. The Up and Down handlers swap neighbouring
 * entries in useExp and call updateDate, which rebuilds every table row from that list, so useExp
 * alone decides the displayed order. Callers read the final order through getUseExp after the
 * dialog closes.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.expmanager.CompositeExp;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class CompositeExpListDialog extends Dialog {
	Map<String, CompositeExp> cMap = null;
	private Table table;
	
	/**
	 * Ordered list of the in-use experiments; its order is both what the table shows and what
	 * getUseExp returns, and after initData fills it, it is only changed by swapping neighbours.
	 */
	List<CompositeExp> useExp = new LinkedList<CompositeExp>();

	public CompositeExpListDialog(Shell parentShell, Map<String, CompositeExp> compositeExps) {
		super(parentShell);
		cMap = compositeExps;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.BORDER);
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		
		Label label = new Label(composite, SWT.NONE);
		GridData gd_label = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_label.heightHint = 52;
		label.setLayoutData(gd_label);
		label.setText("Are you sure to create new experiments in the current order of the following\r\ncombinatorial experiments?");
		
		// The table spans one column and 18 rows, so the Up and Down buttons land in the second
		// column beside it.
		GridData  gridData =  new GridData(SWT.LEFT, SWT.FILL, false, true,1, 18);
		table = new Table(composite, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(gridData);
		TableColumn tblclmnName = new TableColumn(table, SWT.NONE);
		tblclmnName.setWidth(83);
		tblclmnName.setText("Name");

		TableColumn tblclmnExecuteScript = new TableColumn(table, SWT.NONE);
		tblclmnExecuteScript.setWidth(85);
		tblclmnExecuteScript.setText("ExecutScript");

		TableColumn tblclmnScript = new TableColumn(table, SWT.NONE);
		tblclmnScript.setWidth(109);
		tblclmnScript.setText("Script");

		TableColumn tblclmnReference = new TableColumn(table, SWT.NONE);
		tblclmnReference.setWidth(71);
		tblclmnReference.setText("Reference");

		TableColumn tblclmnExperiment = new TableColumn(table, SWT.NONE);
		tblclmnExperiment.setWidth(92);
		tblclmnExperiment.setText("Experiment");
		
		
		GridData  NewGridData =  new GridData(SWT.FILL, SWT.CENTER, false, false,1,1);
		NewGridData.widthHint = 100;
		Button btnUp = new Button(composite, SWT.NONE);
		btnUp.setText("Up");
		btnUp.setLayoutData(NewGridData);
		btnUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int index = table.getSelectionIndex();
				// Index 0 is already the first row and -1 means no row is selected, so both cases
				// leave the order unchanged.
				if(index<=0) return;
				TableItem selTableIten = table.getItem(index);
				String name = selTableIten.getText(0);
				
				// The selected row is matched back to useExp by its Name cell; if several entries
				// share a name the last one wins, and if none matches selectIndex stays 0 and the
				// warning below is shown.
				int selectIndex = 0;
				CompositeExp selExp = null;
				for(CompositeExp exp:useExp){
					if(exp.getName().equals(name)){
						selExp = exp;
						selectIndex = useExp.indexOf(exp); 
					}
				}
				if(selectIndex == 0){
					MessageDialog.openWarning(null, "Warning"  , "The selected Item is first.");
					return;
				}
				
				// Swaps with the predecessor: for [A, B, C] with B selected at index 1, A moves to
				// 1 and B to 0, giving [B, A, C]; the table is then rebuilt from the list.
				CompositeExp upExp = useExp.get(selectIndex - 1);
				
				useExp.set(selectIndex, upExp);
				useExp.set(selectIndex - 1, selExp);
				updateDate();
			}
		});
		
		
		
		GridData  downGridData =  new GridData(SWT.FILL, SWT.CENTER, false, false,1,1);
		downGridData.widthHint = 100;
		Button btnDown = new Button(composite, SWT.NONE);
		btnDown.setText("Down");
		btnDown.setLayoutData(downGridData);
		btnDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				int index = table.getSelectionIndex();
				if(index<0) return;
				TableItem selTableIten = table.getItem(index);
				String name = selTableIten.getText(0);
				int selectIndex = 0;
				CompositeExp selExp = null;
				for(CompositeExp exp:useExp){
					if(exp.getName().equals(name)){
						selExp = exp;
						selectIndex = useExp.indexOf(exp); 
					}
				}
				// The last entry cannot move down; for a three-item list that is index 2.
				if(selectIndex == useExp.size() -1){
					MessageDialog.openWarning(null, "Warning"  , "The selected Item is last.");
					return;
				}
				
				CompositeExp downExp = useExp.get(selectIndex + 1);
				
				useExp.set(selectIndex, downExp);
				useExp.set(selectIndex + 1, selExp);
				updateDate();
				
			}
		});
		
		
		initData();
		
		return parent;

	}

	
	private void initData() {
		// The initial order follows the iteration order of the supplied map's key set, and entries
		// whose isUse is false are never shown or returned.
		for(String expName:cMap.keySet()){
			CompositeExp compositeExp = cMap.get(expName);
			if(compositeExp.isUse()){
				useExp.add(compositeExp);
			}
		}
		updateDate();
	}
	
	private void updateDate(){
		// Every row is cleared before the rows are re-added from useExp, so the table never keeps
		// stale or duplicated rows after a swap.
		table.removeAll();
		table.layout();
		
		for(CompositeExp exp:useExp){
			TableItem item = new TableItem(table,SWT.NONE);
			// The Reference cell joins the two flags: only F1 gives "F1", only F2 gives "F2", both
			// give "F1 、F2", and neither leaves the cell empty.
			String reference = exp.isReference1()?"F1":"";
			if(reference.isEmpty()){
				reference += (exp.isReference2()?"F2":"");
			}else{
				reference += (exp.isReference2()?" 、F2":"");
			}
			
			// The cell order must match the column order built in createDialogArea, and the Up and
			// Down handlers read the name from cell 0.
			item.setText(new String[]{exp.getName(),exp.getExecutScriptAfter(),exp.getScript(),reference,exp.getExperiment()});
		}
	}
	
	/**
	 * @return the useExp
	 */
	public List<CompositeExp> getUseExp() {
		return useExp;
	}

}
