/*
 * Small dialog that lets the user pick an autosampler slot number with a spinner bounded by the
 * changer's slot count. Callers may preset the starting value with setSlot before opening and read
 * the result with getSlot afterwards. The stored value changes only when OK is pressed.
 */
package com.solrotra.nmr.instrument.sample.dialog;

import com.solrotra.nmr.consolecfg.CompManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class SelectSampleSlotDialog extends Dialog {

	private int slot = 1;
	private Spinner spinner = null;
	/**
	 * The upper bound of the spinner, which the constructor replaces with the configured slot
	 * count.
	 */
	private int maxSlot = 24;

	public SelectSampleSlotDialog(Shell parentShell) {
		super(parentShell);
		maxSlot = CompManager.getInstance().getAutoSampleChanger().slotnum;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Slot Number Edit");
		Composite composite = new Composite(parent, SWT.SINGLE);

		Label slotLabel = new Label(composite, SWT.NONE);
		slotLabel.setText("SlotNo. ");
		// Widgets are placed with fixed bounds because the composite has no layout.
		slotLabel.setBounds(20, 14, 50, 23);
		spinner = new Spinner(composite, SWT.BORDER);
		spinner.setMaximum(maxSlot);
		spinner.setMinimum(1);
		spinner.setIncrement(1);
		spinner.setSelection(slot);
		spinner.setBounds(70, 10, 80, 23);
		// Pulls typed text back into the range 1 to maxSlot, so with 24 slots an entry of 30 is
		// reset to 24.
		spinner.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String spText = spinner.getText();
				if (spText.isEmpty()) {
					spinner.setSelection(1);
				}
				int slotNum = Integer.parseInt(spinner.getText());
				if (slotNum < 1) {
					spinner.setSelection(1);
				}
				if (slotNum > maxSlot) {
					spinner.setSelection(maxSlot);
				}

			}
		});
		// The wheel steps by one in either direction, clamped to the bounds: at 24 of 24,
		// scrolling up stays at 24, and at 2 or 1, scrolling down gives 1.
		spinner.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseScrolled(MouseEvent e) {
				if (e.count > 0) {
					int value = Integer.parseInt(spinner.getText()) + 1;
					if (value > spinner.getMaximum()) {
						spinner.setSelection(spinner.getMaximum());
					} else {
						spinner.setSelection(value);
					}

				} else {
					int value = Integer.parseInt(spinner.getText()) - 1;

					if (value > 1) {
						spinner.setSelection(value);
					} else {
						spinner.setSelection(1);
					}
				}
			}
		});
		return composite;
	}

	public int getSlot() {
		return slot;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed closes the dialog and disposes the spinner; on Cancel, slot
		// keeps its preset value.
		slot = Integer.parseInt(spinner.getText());
		super.okPressed();
	}

}
