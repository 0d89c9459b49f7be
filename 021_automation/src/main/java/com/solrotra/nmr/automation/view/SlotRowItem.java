/*
 * Binds one slot's data to a row of an SWT table: column 0 shows the slot number and column 1
 * shows an icon plus the experiment count in parentheses. The row registers itself as a listener
 * on the slot when it is constructed, and an "explist" change refreshes column 1. The row must be
 * attached before any refresh runs. Attaching means either calling attachToTable with a table, or
 * calling setTableItem and then the no-argument attachToTable.
 */
package com.solrotra.nmr.automation.view;

import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.automation.listener.IExpDataChangeListener;
import com.solrotra.nmr.automation.util.AutomationUtil;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

class SlotRowItem implements IRowItem, IExpDataChangeListener {

	SlotData slot = null;	
	TableItem tableItem = null;
	
	
	public SlotRowItem(SlotData slot){
		this.slot = slot;
		slot.addListener(this);
	}
	
	
	@Override
	public boolean attachToTable(Table table, int index, Map<Integer, Boolean> tableColumnStatus) {
		if(table == null){
			
			return false;
		}
		if(slot == null){
			
			return false;
		}
		
		// The item is appended after the existing rows, because no index is passed to the
		// TableItem constructor.
		tableItem = new TableItem(table, SWT.NONE);
		tableItem.setText(0, String.valueOf(slot.getSlotNumber()));
		updateSlotStatusDisplay();
		return true;
	}


	@Override
	public void updateData(final String attrName, Object value) {
		
		// Posts the refresh to the SWT UI thread, which SWT requires for widget access, and
		// returns without waiting. Only the "explist" attribute triggers a refresh; any other name
		// is ignored.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				
				if(attrName.equals("explist")){
					updateSlotStatusDisplay();
				}
			}
		});
		
	}

	
	
	private void updateSlotStatusDisplay(){
		
		int expCount = slot.getExpCount();

		// Skips the update if the row has been disposed between the time the refresh was posted
		// and the time it runs.
		if(tableItem.isDisposed()){
			return;
		}
		// Both branches show the count in parentheses. For example, three experiments show
		// full.png with "(3)", and none shows empty.png with "(0)".
		if(expCount > 0) {
			tableItem.setImage(1, AutomationUtil.getIconInfo("full.png"));
			tableItem.setText(1, "(" +String.valueOf(expCount)+")");
			
		} else {
			tableItem.setImage(1,  AutomationUtil.getIconInfo("empty.png"));
			tableItem.setText(1, "(" + String.valueOf(expCount)+")");
		}
		
	}
	
	public boolean isSlotAvailable(String username){
		return slot.isSlotAvailable(username);
		
	}
	
	public boolean isResetable(){
		return slot.isResetAble();
	}
	
	public boolean isResetAbleContansEditable(){
		return slot.isResetAbleContansEditable();
	}
	
	public boolean hasExps(){
		if(slot.getExpCount() > 0) {
			return true;
		}
		return false;
	}
	
	public boolean hasOtersExps(String username){
		return slot.isSlotHasOthersExp(username);
	}
	
	public boolean hasSubmittedAndQueuedAndRunningExps(){
		
		return slot.hasSubmittedAndQueuedAndRunningExps();		
		
	}
	
	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
	}


	/**
	 * Fills an item handed in through setTableItem, so setTableItem must be called first.
	 */
	public void attachToTable() {
		tableItem.setText(0, String.valueOf(slot.getSlotNumber()));
		updateSlotStatusDisplay();
		
	}


	
}
