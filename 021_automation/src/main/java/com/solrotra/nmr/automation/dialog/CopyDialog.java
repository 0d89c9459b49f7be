/*
 * Asks for an inclusive range of slot numbers through two read-only combos, each listing 1 up to
 * the slot count reported by AutoExpManager. okPressed checks the pair and expands it into a list
 * of slot number strings, and only then closes the dialog. Callers read that list with getSelected
 * after open returns OK.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.common.ui.util.SWTUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class CopyDialog extends Dialog {

	private Combo fromCombo = null;
	private Combo toCombo = null;
	private List<String> selected = new ArrayList<String>();

	public CopyDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.AutomationView_auto_copy);
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(6, false);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		comp.setLayout(layout);

		// The slot count is read once while the area is built, so both combos hold the same
		// entries.
		int slotNum = AutoExpManager.getInstance().getSlotCount();

		SWTUtil.createLabel(comp, Messages.CopyDialog_Copy_To_Slot,
				new GridData(SWT.CENTER, SWT.FILL, true, true, 2, 1));
		SWTUtil.createLabel(comp, "From", new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1));
		fromCombo = SWTUtil.createCombo(comp, SWT.READ_ONLY, getSlots(slotNum),
				new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1));
		fromCombo.select(0);
		SWTUtil.createLabel(comp, "To", new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1));
		toCombo = SWTUtil.createCombo(comp, SWT.READ_ONLY, getSlots(slotNum),
				new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1));
		toCombo.select(0);

		return comp;
	}

	@Override
	protected void okPressed() {
		String fromText = fromCombo.getText();
		String toText = toCombo.getText();
		// Empty text occurs when there are no slots, since select(0) then has no entry to pick;
		// the dialog stays open.
		if(fromText.isEmpty() || toText.isEmpty()) {
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
					Messages.CopyDialog_Please_select_Slot_Num);
			return;
		}
		int from = Integer.parseInt(fromText);
		int to = Integer.parseInt(toText);
		// A reversed range is refused and the dialog stays open, with nothing added to selected.
		if (from > to) {
			MessageDialog.openWarning(null, IAutomationConstants.DIALOG_WARNING_MESSAGE_TITLE_WARNING,
					Messages.CopyDialog_latter_slot_morethen_equal_preceding_slot);
			return;
		}
		// The range is inclusive: From 2 and To 4 add "2", "3" and "4", while From equal to To
		// adds a single slot.
		for (int i = from; i <= to; i++) {
			selected.add(String.valueOf(i));
		}
		super.okPressed();
	}

	private String[] getSlots(int slotNum) {
		String[] slots = new String[slotNum];
		for (int i = 0; i < slotNum; i++) {
			// Entries are 1-based and are the text parsed in okPressed, so a slot count of 3
			// yields "1", "2" and "3".
			slots[i] = String.valueOf(i + 1);
		}
		return slots;
	}

	/**
	 * @return the selected
	 */
	public List<String> getSelected() {
		return selected;
	}
	
}
