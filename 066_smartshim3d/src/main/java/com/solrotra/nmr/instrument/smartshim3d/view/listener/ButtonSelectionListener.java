/*
 * Copies a button's checked state into one slot of a caller-owned boolean array on every
 * selection. This lets several buttons record their states into one array that the caller reads
 * later.
 */
package com.solrotra.nmr.instrument.smartshim3d.view.listener;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

/**
 * 选择按钮的事件监听
 */
public class ButtonSelectionListener implements SelectionListener {
	private boolean[] isSelected;
	private Button button;
	private int index;
	
	public ButtonSelectionListener(boolean[] isSelected,Button button,int index){
		this.isSelected=isSelected;
		this.button=button;
		this.index=index;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The array is written in place, so index must be within its bounds.
		isSelected[index]=button.getSelection();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}

}
