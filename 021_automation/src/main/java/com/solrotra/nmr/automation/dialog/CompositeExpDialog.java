/*
 * Edits a set of named composite experiments passed in by the caller. A list on the left picks one
 * experiment, and the widgets on the right show and change its trigger step, script, F1/F2
 * reference flags, experiment and use flag. Every widget listener writes straight into the
 * selected CompositeExp, so the caller's objects change as the user edits. Choosing another list
 * entry reloads all widgets from that experiment, and OK only requires the script box to be
 * non-empty.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.configmanager.UserManager;
import com.solrotra.nmr.automation.expmanager.CompositeExp;
import com.solrotra.nmr.automation.expmanager.ExpData;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CompositeExpDialog extends Dialog {
	ExpData expData = null;
	List compExplist = null;
	private GridData gridData_1;
	Composite contentComp = null;
	Group referencegroup = null;
	Text scripText = null;
	Combo executeComb = null;

	Button btnF1 = null;
	Button btnF2 = null;
	Combo expCombo = null;

	/**
	 * Replaced by the constructor argument. Its key order sets the order of the list, and the
	 * first key is the one selected when the dialog opens.
	 */
	Map<String, CompositeExp> comMap = new LinkedHashMap<String, CompositeExp>();

	/**
	 * Field initializers run during construction, so the local user's experiment list and default
	 * experiment are read when the dialog is created, before createDialogArea runs.
	 */
	java.util.List<String> experimentList = AutomationConfig
			.GetInstance()
			.getExperimentList(UserManager.getInstance().getLocalUserId());
	String defaultExp = AutomationConfig.GetInstance().getDefaultExp(
			UserManager.getInstance().getLocalUserId());

	/**
	 * The experiment currently shown. Every widget listener writes into this object, and
	 * updateCompositeExpInfo replaces it when the list selection changes.
	 */
	CompositeExp compositeExp = null;
	Button useBtn = null;
	public CompositeExpDialog(Shell parentShell,
			 Map<String, CompositeExp> compositeExpMap) {
		super(parentShell);
		this.comMap = compositeExpMap;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Composite Experiment");
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 20;
		layout.marginWidth = 20;
		layout.numColumns = 2;
		GridData gridData = new GridData(SWT.FILL);
		gridData.widthHint = 700;
		composite.setLayout(layout);
		composite.setLayoutData(gridData);
		// Order matters here: createListArea sets compositeExp from the first list entry, and
		// createContentArea reads it to fill its widgets.
		createListArea(composite);
		createContentArea(composite);
		return parent;
	}

	private void createListArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 300;
		composite.setLayout(layout);
		composite.setLayoutData(gridData);

		compExplist = new List(composite, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);
		gridData_1 = new GridData(GridData.FILL_BOTH);

		gridData_1.widthHint = 137;
		gridData_1.heightHint = 385;
		compExplist.setLayoutData(gridData_1);
		compExplist.setItems(comMap.keySet().stream().toArray(String[]::new));
		// Requires comMap to hold at least one entry, since item 0 is read without a guard.
		compExplist.select(0);
		String compositeName = compExplist.getItem(0);
		compositeExp = comMap.get(compositeName);
		compExplist.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				int index = compExplist.getSelectionIndex();
				compExplist.select(index);
				updateCompositeExpInfo(index);

			}

		});
	}

	/**
	 * Reloads every widget from the chosen experiment. Text.setText fires the script modify
	 * listener, so the script shown here is also copied into compositeExp via setScript.
	 * Switching back to an experiment shows the script it holds, with its unsaved edits.
	 */
	protected void updateCompositeExpInfo(int index) {
		String compositeName = compExplist.getItem(index);
		compositeExp = comMap.get(compositeName);
		String scriptContent = compositeExp.getScript();
		// The combo is read-only, and SWT ignores setText on a read-only combo when the string is
		// not one of its items. Setting the text programmatically also does not fire
		// widgetSelected, so nothing is written back.
		executeComb.setText(compositeExp.getExecutScriptAfter());
		scripText.setText(scriptContent);
		// the reference group is only shown for the "optsw" experiment
		if (compositeExp.getName().equals("optsw")) {
			((GridData) referencegroup.getLayoutData()).exclude = false;
			// Setting exclude takes the group out of the grid layout so it uses no space. The
			// contentComp.layout() call at the end of the method applies the change.
			referencegroup.setVisible(true);
			referencegroup.redraw();
			btnF1.setSelection(compositeExp.isReference1());
			btnF2.setSelection(compositeExp.isReference2());
		} else {
			((GridData) referencegroup.getLayoutData()).exclude = true;
			referencegroup.setVisible(false);
			referencegroup.redraw();
		}
		
		// The same read-only rule applies: an experiment name missing from the combo's items
		// leaves the combo text unchanged.
		expCombo.setText(compositeExp.getExperiment());
		useBtn.setSelection(compositeExp.isUse());
		contentComp.layout();
	}

	private void createContentArea(Composite parent) {
		contentComp = new Composite(parent, SWT.NONE);
		GridLayout glayout = new GridLayout();
		glayout.marginHeight = 5;
		glayout.marginWidth = 5;
		glayout.numColumns = 2;
		contentComp.setLayout(glayout);
		contentComp.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false,
				false, 1, 1));
		Label executeLabel = new Label(contentComp, SWT.NONE);
		executeLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
				false, 1, 1));
		executeLabel.setText("Execute script after ");
		executeComb = new Combo(contentComp, SWT.READ_ONLY);
		executeComb.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				1, 1));
		executeComb.setItems(new String[] { "Tune", "Shim", "Lock", "Gain",
				"Acquire" });
		// Set before the listener is attached. Only a user's pick fires widgetSelected and reaches
		// setExecutScriptAfter.
		executeComb.setText(compositeExp.getExecutScriptAfter());
		executeComb.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				compositeExp.setExecutScriptAfter(executeComb.getText());
			}
		});

		Label label = new Label(contentComp, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		label.setText("Modify composite experiment script.");

		String scriptContent = compositeExp.getScript();

		// The modify listener copies every keystroke into compositeExp, so edits are kept per
		// experiment with no separate save step.
		scripText = new Text(contentComp, SWT.V_SCROLL | SWT.WRAP);
		GridData gd_scripText = new GridData(SWT.FILL, SWT.NONE, true, false, 2,
				1);
		gd_scripText.heightHint = 200;
		gd_scripText.widthHint = 384;
		scripText.setLayoutData(gd_scripText);
		// Filled before the modify listener is attached, so this first fill does not write back
		// into compositeExp.
		scripText.setText(scriptContent);
		scripText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				compositeExp.setScript(scripText.getText());
			}
		});

		referencegroup = new Group(contentComp, SWT.NONE);
		GridData gd_group = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2,
				1);
		gd_group.widthHint = 440;
		referencegroup.setLayoutData(gd_group);
		referencegroup.setText("Reference");

		btnF1 = new Button(referencegroup, SWT.CHECK);
		// The group has no layout, so its two checkboxes are positioned with fixed bounds.
		btnF1.setBounds(10, 41, 111, 20);
		btnF1.setText("F1");
		btnF1.setSelection(compositeExp.isReference1());
		btnF1.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnF1.getSelection()) {
					
					compositeExp.setReference1(true);
				}else{
					compositeExp.setReference1(false);
				}

			}
		});

		btnF2 = new Button(referencegroup, SWT.CHECK);
		btnF2.setBounds(152, 41, 111, 20);
		btnF2.setText("F2");
		btnF2.setSelection(compositeExp.isReference2());
		btnF2.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnF2.getSelection()) {
					
					compositeExp.setReference2(true);
				}else{
					compositeExp.setReference2(false);
				}

			}
		});
		// Same visibility rule as in updateCompositeExpInfo, applied here to the first experiment
		// when the area is built.
		if (compositeExp.getName().equals("optsw")) {
			((GridData) referencegroup.getLayoutData()).exclude = false;
			referencegroup.setVisible(true);
			referencegroup.redraw();

		} else {
			((GridData) referencegroup.getLayoutData()).exclude = true;
			referencegroup.setVisible(false);
			referencegroup.redraw();
		}

		Label lblExperiment = new Label(contentComp, SWT.NONE);
		lblExperiment.setText("Experiment");
		expCombo = new Combo(contentComp, SWT.READ_ONLY);
		expCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));
		for (String experiment : experimentList) {
			expCombo.add(experiment);

		}

		expCombo.setText(compositeExp.getExperiment());
		expCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				compositeExp.setExperiment(expCombo.getText());
			}
		});

		useBtn = new Button(contentComp, SWT.CHECK);
		useBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2,
				1));
		useBtn.setText("Use this script");
		useBtn.setSelection(compositeExp.isUse());
		useBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				compositeExp.setUse(useBtn.getSelection());
			}
		});

	}

	@Override
	protected void okPressed() {
		// Checks only the script box, which shows the experiment currently selected in the list.
		if (scripText.getText().isEmpty() ) {
			MessageDialog.openWarning(null, "Warning",
					"The value of Script is Empty!");
			return;
		}

		// Listeners have already written every edit into the caller's CompositeExp objects, so
		// this step only closes the dialog, and Cancel leaves those edits in place.
		super.okPressed();
	}

}
