/*
 * Shows one checkbox per automation table column and saves the chosen show or hide state for the
 * local user. The constructor loads the state map from the user's config, or fills it with
 * defaults. Checkbox clicks update that map in place. On OK the map is written to the database as
 * comma-joined index=bool pairs and, when the write succeeds, stored back into the in-memory user
 * config.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.configmanager.AutoUserConfig;
import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.configmanager.UserManager;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.common.ui.util.SWTUtil;

import java.util.HashMap;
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

public class ColumnStatusDialog extends Dialog {

	/**
	 * Maps each checkbox back to its column index so the listener can find which map entry to
	 * update.
	 */
	private Map<Button, Integer> allBtns = new HashMap<Button, Integer>();
	/**
	 * Keyed by column index, which matches the position of each header in the tableHeaders array
	 * in createDialogArea.
	 */
	private Map<Integer, Boolean> columnStatus = null;

	public ColumnStatusDialog(Shell parentShell) {
		super(parentShell);
		// Loaded here so createDialogArea can read it. Without a user config for the local
		// user, columnStatus holds the defaults.
		initColumnStatus();

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Show/Hide Columns");
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		comp.setLayout(layout);

		String[] tableHeaders = { Messages.AutomationViewTable_slot,
				Messages.AutomationViewTable_status,
				Messages.AutomationViewTable_user,
				Messages.AutomationViewTable_directory,
				Messages.AutomationViewTable_filename,
				Messages.AutomationViewTable_file,
				Messages.AutomationViewTable_solvent,
				Messages.AutomationViewTable_experiment,
				Messages.ExpListTable_tempspin,
				Messages.AutomationViewTable_stm,
				Messages.AutomationViewTable_shim,
				Messages.AutomationViewTable_lock,
				Messages.AutomationViewTable_gain,
				Messages.AutomationViewTable_param,
				Messages.AutomationViewTable_title,
				Messages.AutomationViewTable_starttime,
				Messages.AutomationViewTable_endtime, "Estimated Time",
				"Scheduled Time" };

		for (int i = 0; i < tableHeaders.length; i++) {
			final Button button = SWTUtil.createButton(comp, SWT.CHECK,
					tableHeaders[i], new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			// Every header index from 0 to 18 needs an entry in columnStatus, because a missing
			// entry would unbox null here.
			button.setSelection(columnStatus.get(i));
			// the first 8 columns are always shown
			if (i < 8) {
				// Disabled boxes still show their loaded state but the user cannot toggle them.
				button.setEnabled(false);
			}

			allBtns.put(button, i);
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					int index = 0;
					index = allBtns.get(button);
					if (button.getSelection()) {
						columnStatus.put(index, true);
					} else {
						columnStatus.put(index, false);
					}
				}
			});
		}

		return comp;

	}

	@Override
	protected void okPressed() {
		AutoUserConfig userConfig = AutomationConfig.GetInstance()
				.getAutoUserConfigById(
						UserManager.getInstance().getLocalUserId());
		// When the local user has no config, nothing is written and the dialog stays open.
		if (userConfig == null) {
			return;
		}

		StringBuffer sBuffer = new StringBuffer();
		// Joins index=bool pairs with commas. The entry whose key equals size minus one is written
		// without a trailing comma; with the 19 default entries that is key 18.
		for(int index : columnStatus.keySet()){
			if(index == columnStatus.size()-1){
				sBuffer.append(index + "=" + String.valueOf(columnStatus.get(index)));
			}else {
				sBuffer.append(index + "=" + String.valueOf(columnStatus.get(index)) + ",");
			}
		}
		
		if (AutomationDBUtil.updateUserConfig(UserManager.getInstance()
				.getLocalUserId(), "tableColumnStatus", sBuffer.toString())) {
			// The in-memory config is updated only when the database write reports success, but
			// the dialog closes either way.
			userConfig.setTableColumnStatus(columnStatus);
		}
		super.okPressed();
	}

	private void initColumnStatus() {
		AutoUserConfig userConfig = AutomationConfig.GetInstance()
				.getAutoUserConfigById(
						UserManager.getInstance().getLocalUserId());
		if (userConfig != null) {
			columnStatus = userConfig.getTableColumnStatus();
		}
		if (columnStatus == null || columnStatus.isEmpty()) {
			if (columnStatus == null) {
				columnStatus = new HashMap<Integer, Boolean>();
			}
			// default: every column shown except the last one
			for (int i = 0; i < 19; i++) {
				if (i == 18) {
					columnStatus.put(i, false);
				} else {
					columnStatus.put(i, true);
				}
			}
		} else {
			return;
		}

	}

}
