/*
 * Lets a user pick target slots for copying experiments, using one check button per slot plus
 * Select All, Invert and a range chooser that opens CopyDialog. Every control updates the shared
 * selectedSlot list of slot number strings and the matching check buttons held in allBtns, and the
 * two must stay in step. okPressed refuses an empty selection. Through isCopyable, it also refuses
 * any slot that AutoExpManager reports as not addable for the stored user name. getSelectedSlot
 * converts the strings to 1-based integers for the caller.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.SlotData;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.syslog.NMRLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CopyExpDialog extends Dialog {

	/**
	 * Slot numbers are held as 1-based strings; they equal the keys of allBtns and the button
	 * texts, which is how the list and the buttons are matched.
	 */
	private List<String> selectedSlot = new ArrayList<String>();
	private Map<String, Button> allBtns = new HashMap<String, Button>();
	private Button allBtn = null;
	private Button invertBtn = null;
	/**
	 * The user name is passed to SlotData.isAddable when okPressed checks the chosen slots.
	 */
	private String userName = "";

	public CopyExpDialog(Shell parentShell,String username) {
		super(parentShell);
		userName = username;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.CopyExpDialog_Copy_Experiments);
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(4, false);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		comp.setLayout(layout);
		int slotNum = AutoExpManager.getInstance().getSlotCount();
		SWTUtil.createLabel(comp, Messages.CopyExpDialog_Choose_Target_Slot,
				new GridData(SWT.CENTER, SWT.FILL, true, true, 4, 2));
		allBtn = SWTUtil.createButton(comp, SWT.NONE,
				Messages.CopyExpDialog_SelectAll, new GridData(SWT.FILL, SWT.FILL,
						true, true, 1, 1));
		allBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The list is rebuilt rather than added to, so slots already selected are not
				// listed twice.
				selectedSlot.clear();
				for (int i = 0; i < slotNum; i++) {
					selectedSlot.add(String.valueOf(i + 1));
				}
				for (String slot : allBtns.keySet()) {
					Button button = allBtns.get(slot);
					button.setSelection(true);
				}
			}
		});
		invertBtn = SWTUtil.createButton(comp, SWT.NONE,
				Messages.CopyExpDialog_SelectInvert, new GridData(SWT.FILL, SWT.FILL, true, true,
						1, 1));
		invertBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				invertSelected();
			}
		});
		Button choseBtn = SWTUtil.createButton(comp, SWT.NONE,
				Messages.CopyExpDialog_Choose, new GridData(SWT.FILL, SWT.FILL, true, true,
						1, 1));
		// On OK, the range returned by CopyDialog is checked and added without clearing any
		// existing selection.
		choseBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CopyDialog copyDialog = new CopyDialog(Display.getCurrent()
						.getActiveShell());
				int open = copyDialog.open();
				if (open == Window.OK) {
					List<String> seList = copyDialog.getSelected();
					setSelectedBtn(seList);
				}
			}
		});
		// This empty cell completes the four-column row started by the three buttons, so the check
		// buttons start on a fresh row.
		SWTUtil.createLabel(comp, "", new GridData(SWT.CENTER, SWT.FILL, true, true,
				1, 1));

		// fewer than 8 slots: fill the remaining grid cells with empty labels
		if (slotNum < 8) {
			// With four columns, eight cells make two full rows: for 5 slots, buttons 1 to 5 are
			// followed by 3 empty labels.
			for (int i = 0; i < 8; i++) {
				if (i < slotNum) {
					final Button button = SWTUtil.createButton(comp, SWT.CHECK,
							String.valueOf(i + 1), new GridData(SWT.FILL,
									SWT.FILL, true, true, 1, 1));
					allBtns.put(String.valueOf(i + 1), button);
					button.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// The button text is the slot number, so adding or removing it keeps
							// selectedSlot in line with the checked state.
							if (button.getSelection()) {
								selectedSlot.add(button.getText());
							} else {
								selectedSlot.remove(button.getText());
							}
						}
					});
				} else {
					SWTUtil.createLabel(comp, "", new GridData(SWT.FILL,
							SWT.FILL, true, true, 1, 1));
				}
			}
			return comp;
		}

		// From 8 slots up, only check buttons are created and the grid wraps every four.
		for (int i = 0; i < slotNum; i++) {
			final Button button = SWTUtil.createButton(comp, SWT.CHECK,
					String.valueOf(i + 1), new GridData(SWT.FILL, SWT.FILL,
							true, true, 1, 1));
			allBtns.put(String.valueOf(i + 1), button);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (button.getSelection()) {
						selectedSlot.add(button.getText());
					} else {
						selectedSlot.remove(button.getText());
					}
				}
			});
		}

		return comp;
	}

	protected void invertSelected() {
		// Collects the slots that were not selected, which become the new selection; with slots 1
		// to 4 and 1 and 3 selected, the result is 2 and 4.
		List<String> selects = new LinkedList<String>();
		for (String slot : allBtns.keySet()) {
			Button button = allBtns.get(slot);
			if (selectedSlot.contains(slot)) {
				button.setSelection(false);
			} else {
				button.setSelection(true);
				selects.add(slot);
			}
		}
		selectedSlot.clear();
		// The field now points at the new list, so its order follows the key order of allBtns
		// rather than the click order.
		selectedSlot = selects;
	}

	protected void setSelectedBtn(List<String> seList) {
		for (String selected : seList) {
			// Slot strings with no matching button are ignored, and the contains check keeps the
			// list free of repeats.
			if (allBtns.containsKey(selected)) {
				Button button = allBtns.get(selected);
				button.setSelection(true);
				if (!selectedSlot.contains(selected)) {
					selectedSlot.add(selected);
				}
			}
		}
	}

	public List<Integer> getSelectedSlot() {
		List<Integer> selectedSlots = new ArrayList<Integer>();
		for (String selectSlot : selectedSlot) {
			// Each entry is numeric text made with String.valueOf, so slot 3 becomes the integer
			// 3.
			selectedSlots.add(Integer.parseInt(selectSlot));
		}
		return selectedSlots;
	}

	@Override
	protected void okPressed() {
		if(selectedSlot.isEmpty()){
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
					Messages.CopyExpDialog_Please_Select_Target_slot);
			return;
		}
		// Copying is refused as a whole if any chosen slot fails the check, and the dialog stays
		// open.
		if(!isCopyable()){
			MessageDialog.openWarning(
					null,
					IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
					"Only when other users' experiments are completed, you can copy experiments after resetting the slot." );
			return;
		}
		super.okPressed();
	}
	
	private boolean isCopyable(){
		AutoExpManager manager = AutoExpManager.getInstance();
		List<Integer> list = getSelectedSlot();
		SlotData slotData = null;
		for (int i = 0; i < list.size(); i++) {
			// Slot numbers are 1-based while getSlot takes a 0-based index, so slot 3 reads index
			// 2; the slots are checked in the same order as selectedSlot, so the log names the
			// same slot.
			slotData = manager.getSlot(list.get(i)-1);
			if(!slotData.isAddable(userName)){
				NMRLog.warn("The slot("+selectedSlot.get(i)+") has other users' experiments!");
				return false;//has other users' experiments in the selected slot
			}
		}
		return true;
	}

}
