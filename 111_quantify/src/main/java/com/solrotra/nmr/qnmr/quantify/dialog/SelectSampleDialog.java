/*
 * Lets the user pick a sample from the keys of the manager's mole map and remembers the choice in
 * sampleName. The first key is preselected, and each selection change updates the field, so
 * callers can read getSampleName after the dialog closes.
 */
package com.solrotra.nmr.qnmr.quantify.dialog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.qnmr.quantify.language.Messages;
import com.solrotra.nmr.qnmr.quantify.manager.QuantifyParamsManager;

import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SelectSampleDialog extends Dialog {
	/**
	 * Stays "" when the mole map has no keys.
	 */
	private String sampleName = "";

	public SelectSampleDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.Sample);
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout(3, true));

		Map<String, String> moleMap = QuantifyParamsManager.getInstance().getMoleMap();
		// The keys are copied in the map's iteration order. That order sets the combo order and
		// decides which sample is preselected.
		String[] items = new String[moleMap.size()];
		moleMap.keySet().toArray(items);
		SWTUtil.createLabel(composite, Messages.Sample, SWTUtil.getFirstColGridData(1));
		final Combo sampleCb = SWTUtil.createCombo(composite, SWT.READ_ONLY, items, SWTUtil.getGridData(2));
		// items is never null here, so only the length check matters. An empty combo leaves
		// sampleName unchanged.
		if (items != null && items.length != 0) {
			sampleCb.select(0);
			sampleName = sampleCb.getText();
		}
		// Keeps sampleName in step with the combo, so it holds the last shown choice once the
		// dialog is closed.
		sampleCb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				sampleName = sampleCb.getText();
			}
		});
		return composite;
	}

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}
}
