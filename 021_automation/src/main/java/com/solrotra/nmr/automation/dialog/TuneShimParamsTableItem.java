/*
 * Builds a tab of check boxes and combos for the after-grad-shim options, loads them from the
 * experiment's flag string, and writes them back when updateExpData is called. Each widget
 * listener mirrors its widget's state into a private field, and updateExpData builds the string
 * only from those fields. For that reason init sets both the widget and the field whenever it
 * restores a value. The string is split on '|': makeMap, an optional tuning field
 * "tuning-type-coil-step-iteration", then shimAgain, use-default-shim, optz1, the map number and
 * optConvcompensate. Construction needs a non-null ExpData whose flag string is also non-null.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.pref.AutomationPrefManager;
import com.solrotra.nmr.automation.util.AutomationUtil;

import java.util.LinkedList;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class TuneShimParamsTableItem {

	private boolean makeMap = false;
	private boolean tuneAfter = false;
	private boolean shimAgain = false;
	/**
	 * Always holds one of two fixed keys, "LockLevel" or "FIDArea", whatever localized text the
	 * combo shows.
	 */
	private String  evaluateType = "LockLevel";
	private Button makeMapBut = null;
	private Button tuneBut = null;
	private Button shimAgainBut = null;
	private Combo channelComb = null;
	private Combo evaluateComb = null;
	private ExpData data = null;
	private String shimCoils = "";
	private Button metabonomicsBtn = null;
	private boolean optz1ForMetabonomics = false;
	/**
	 * No widget sets this. init reads it from the flag string and updateExpData writes it back
	 * unchanged.
	 */
	private boolean optConvcompensate = false;
	private Button useDefauleShimValueBtn = null;
	private boolean useDefaultShimValueBeforeGradShim = false;
	private Combo shimMapPathComb = null;
	/**
	 * Holds "1" or "2", matching the map combo's "default" or "default2". It is also used as the
	 * map field when init pads a short flag string.
	 */
	private String defaultShimMap = "1";
	
	public TuneShimParamsTableItem(TabFolder folder,ExpData expData){
		data  = expData;
		createTuneShimTableItem(folder);
	}
	/**
	 * Lays the widgets out in a three-column grid: check boxes span all columns, and each label
	 * sits beside a combo spanning two. The method ends with init, which must run after every
	 * widget exists because it fills, selects and enables them.
	 */
	private void createTuneShimTableItem(TabFolder folder){
		TabItem tabItem = new TabItem(folder,SWT.NONE);
		tabItem.setText(Messages.AutomationParamTuneShimDialog_title);
		Composite comp = new Composite(folder,SWT.NONE);
		GridLayout gropLayout = new GridLayout(3,false);
		gropLayout.marginHeight = 15;
		gropLayout.marginWidth = 10;
		gropLayout.horizontalSpacing = 10;
		gropLayout.verticalSpacing = 10;
		comp.setLayout(gropLayout);
		tabItem.setControl(comp);
		makeMapBut = new Button(comp, SWT.CHECK);
		makeMapBut.setText(Messages.AutomationParamTuneShimDialog_makemap);
		makeMapBut.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 3, 1));
		makeMapBut.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Making a new map disables the choice of a stored map, and clearing the box
				// enables that choice again.
				if (makeMapBut.getSelection()) {
					makeMap = true;
					shimMapPathComb.setEnabled(false);
				}
				else {
					makeMap = false;
					shimMapPathComb.setEnabled(true);
				}
			}
		});
		tuneBut = new Button(comp, SWT.CHECK|SWT.RIGHT);
		tuneBut.setText(Messages.AutomationParamTuneShimDialog_tuningaftergshim);
		tuneBut.setAlignment(SWT.RIGHT);
		tuneBut.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false,3,1));
		tuneBut.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The channel and evaluation combos only matter when tuning follows, so they are
				// enabled only while this box is checked.
				if (tuneBut.getSelection()) {
					tuneAfter = true;
					channelComb.setEnabled(true);
					evaluateComb.setEnabled(true);
				}
				else {
					tuneAfter = false;
					channelComb.setEnabled(false);
					evaluateComb.setEnabled(false);;
				}
			}
		});
		shimAgainBut = new Button(comp, SWT.CHECK);
		shimAgainBut.setText(Messages.AutomationParamTuneShimDialog_GradShimAgainWhenShimBad);
		shimAgainBut.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 3, 1));
		shimAgainBut.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (shimAgainBut.getSelection()) {
					shimAgain = true;
				}
				else {
					shimAgain = false;
				}
			}
		});
		useDefauleShimValueBtn = new Button(comp, SWT.CHECK);
		useDefauleShimValueBtn.setText(Messages.UserPreferenceConfigTabItem_Use_DefaultShim_BeforeGShim);
		useDefauleShimValueBtn.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 3, 1));
		useDefauleShimValueBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (useDefauleShimValueBtn.getSelection()) {
					useDefaultShimValueBeforeGradShim = true;
				}
				else {
					useDefaultShimValueBeforeGradShim = false;
				}
			}
		});

		metabonomicsBtn = new Button(comp, SWT.CHECK);
		metabonomicsBtn.setText(Messages.TuneShimParamsTableItem_opt_z1_metabonomics);
		metabonomicsBtn.setAlignment(SWT.RIGHT);
		metabonomicsBtn.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false,3,1));
		metabonomicsBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (metabonomicsBtn.getSelection()) {
					optz1ForMetabonomics = true;
				}
				else {
					optz1ForMetabonomics = false;
				}
			}
		});

		Label channelLab = new Label(comp,SWT.NONE);
		channelLab.setText(Messages.AutomationParamTuneShimDialog_channel);
		channelLab.setAlignment(SWT.RIGHT);
		channelLab.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false,1,1));
		channelComb = new Combo(comp,SWT.READ_ONLY);
		channelComb.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false,2,1));
		channelComb.addModifyListener(new ModifyListener() {
			// Copies the chosen coil into shimCoils. updateExpData reads the combo text directly
			// rather than this field.
			public void modifyText(ModifyEvent e) {
				shimCoils = channelComb.getText();
			}
		});
		Label typeLab = new Label(comp,SWT.NONE);
		typeLab.setText(Messages.AutomationParamTuneShimDialog_evaluate);
		typeLab.setAlignment(SWT.RIGHT);
		typeLab.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false,1,1));
		evaluateComb = new Combo(comp,SWT.READ_ONLY);
		evaluateComb.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false,2,1));
		evaluateComb.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Any text other than the lock-level message is treated as FID area.
				if (evaluateComb.getText().equals(Messages.AutomationParamTuneShimDialog_locklevel)) {
					evaluateType = "LockLevel";
				}
				else {
					evaluateType = "FIDArea";
				}
			}
		});
		//default map
		Label shimMapLab = new Label(comp,SWT.NONE);
		shimMapLab.setText(Messages.TuneShimParamsTableItem_defaultMap);
		shimMapLab.setAlignment(SWT.RIGHT);
		shimMapLab.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false,1,1));
		shimMapPathComb = new Combo(comp,SWT.READ_ONLY);
		shimMapPathComb.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false,2,1));
		shimMapPathComb.setItems(new String[] { "default","default2" });
		shimMapPathComb.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Maps "default" to "1" and any other text to "2".
				if (shimMapPathComb.getText().equals("default")) {
					defaultShimMap = "1";
				}
				else {
					defaultShimMap = "2";
				}
			}
		});
		init();
	}
	private void init(){
		// The coil choices come from the preferences. Both combos start disabled because tuning
		// starts unchecked, and only a seven-field string below enables them.
		channelComb.setItems(AutomationUtil.persist2ModelStr(AutomationPrefManager.getInstance().getAfterShimCoils()));
		channelComb.select(0);
		evaluateComb.setItems(new String[]{Messages.AutomationParamTuneShimDialog_locklevel,Messages.AutomationParamTuneShimDialog_fidarea});
		evaluateComb.select(0);
		channelComb.setEnabled(false);
		evaluateComb.setEnabled(false);
		String flags = data.getAfterGradShimFlags();
		// A blank flag string leaves every widget and field at its default.
		if (!flags.trim().isEmpty()) {
			String[] shimAfterFlags = flags.trim().split("\\|");
			//兼容旧逻辑，"false"+optConvcompensate
			if (shimAfterFlags.length == 1 || (shimAfterFlags.length == 2 && shimAfterFlags[1].contains("-"))) {
				flags = flags.trim() + "|false|false|false|" + defaultShimMap + "|false";
				shimAfterFlags = flags.split("\\|");
			}
			// Seven fields means the second one is the tuning field, so every later flag sits one
			// place to the right of its position in the six-field branch below.
			if (shimAfterFlags.length == 7) {
				makeMapBut.setSelection(Boolean.parseBoolean(shimAfterFlags[0]));
				makeMap = Boolean.parseBoolean(shimAfterFlags[0]);
				tuneBut.setSelection(true);
				tuneAfter = true;
				channelComb.setEnabled(true);
				evaluateComb.setEnabled(true);
				// tuneFlags[0] is "tuning", [1] is the evaluation type and [2] is the coil. The
				// step and iteration after them are not read back, because updateExpData looks
				// them up again from the preferences.
				String[] tuneFlags = shimAfterFlags[1].split("-");
				evaluateComb.select("FIDArea".equals(tuneFlags[1]) ? 1 : 0);
				evaluateType = "FIDArea".equals(tuneFlags[1]) ? "FIDArea" : "LockLevel";
				if (tuneFlags.length > 2) {
					channelComb.setText(tuneFlags[2]);
				}
				shimAgainBut.setSelection(Boolean.parseBoolean(shimAfterFlags[2]));	
				shimAgain = Boolean.parseBoolean(shimAfterFlags[2]);
				useDefaultShimValueBeforeGradShim = Boolean.parseBoolean(shimAfterFlags[3]);	
				useDefauleShimValueBtn.setSelection(useDefaultShimValueBeforeGradShim);
				optz1ForMetabonomics = Boolean.parseBoolean(shimAfterFlags[4]);	
				metabonomicsBtn.setSelection(optz1ForMetabonomics);
				optConvcompensate = Boolean.parseBoolean(shimAfterFlags[6]);
				// Any map value other than "1" shows "default2".
				defaultShimMap = shimAfterFlags[5];
				if(defaultShimMap.equals("1")) {
					shimMapPathComb.setText("default");
				}else {
					shimMapPathComb.setText("default2");
				}
				
				// Repeats the make-map listener's rule, because setSelection does not fire
				// selection events.
				if (makeMapBut.getSelection()) {
					shimMapPathComb.setEnabled(false);
				}else {
					shimMapPathComb.setEnabled(true);
				}
			}
			else {
				// Any other field count is read as the untuned layout, with shimAgain at index 1,
				// the map at index 4 and optConvcompensate at index 5.
				makeMapBut.setSelection(Boolean.parseBoolean(shimAfterFlags[0]));
				makeMap = Boolean.parseBoolean(shimAfterFlags[0]);
				tuneBut.setSelection(false);
				tuneAfter = false;
				shimAgain = Boolean.parseBoolean(shimAfterFlags[1]);
				shimAgainBut.setSelection(Boolean.parseBoolean(shimAfterFlags[1]));
				useDefaultShimValueBeforeGradShim = Boolean.parseBoolean(shimAfterFlags[2]);	
				useDefauleShimValueBtn.setSelection(useDefaultShimValueBeforeGradShim);
				optz1ForMetabonomics = Boolean.parseBoolean(shimAfterFlags[3]);	
				metabonomicsBtn.setSelection(optz1ForMetabonomics);
				optConvcompensate = Boolean.parseBoolean(shimAfterFlags[5]);	

				defaultShimMap = shimAfterFlags[4];
				if(defaultShimMap.equals("1")) {
					shimMapPathComb.setText("default");
				}else {
					shimMapPathComb.setText("default2");
				}
				if (makeMapBut.getSelection()) {
					shimMapPathComb.setEnabled(false);
				}else {
					shimMapPathComb.setEnabled(true);
				}
			}
		}
		
	}
	/**
	 * Rebuilds the flag string from the fields. With tuning on, the chosen coil's position in the
	 * preference coil list picks the matching step and iteration. So coil Z2 at index 1 takes
	 * steps[1] and iterations[1], giving "false|tuning-LockLevel-Z2-step-iteration|..." when
	 * makeMap is false.
	 */
	public void updateExpData(){
		StringBuffer shimFlags=new StringBuffer("");
		shimFlags.append(makeMap);
		if (tuneAfter) {
			LinkedList<String> coils = AutomationUtil.changeStringToList(AutomationPrefManager.getInstance().getAfterShimCoils());
			LinkedList<String> iterations = AutomationUtil.changeStringToList(AutomationPrefManager.getInstance().getAfterIterations());
			LinkedList<String> steps = AutomationUtil.changeStringToList(AutomationPrefManager.getInstance().getAfterSteps());
			// If any preference list is null, or the three lists differ in length, only makeMap is
			// stored, as a one-field string. init later pads that string to the untuned layout, so
			// tuning reads back as off.
			if (null != coils && null != iterations && null != steps && coils.size()==iterations.size()
					&& coils.size()==steps.size()) {
				String iteration = "", step = "",shimCoils1 = channelComb.getText();
				int index = coils.indexOf(shimCoils1);
				// A coil that is not in the list returns before setAfterGradShimFlags is called,
				// so the experiment keeps its previous flags.
				if (index<=-1) {
					return;
				}
				iteration = iterations.get(index);
				step = steps.get(index);
				shimFlags.append("|" + "tuning-" + evaluateType + "-" + shimCoils1 + "-"+step + "-"+iteration);
			} else {
				data.setAfterGradShimFlags(shimFlags.toString());
				return;
			}
		}
		// The last field holds optConvcompensate as read by init.
		shimFlags.append("|"+shimAgain+"|"+useDefaultShimValueBeforeGradShim+"|"+optz1ForMetabonomics
				+ "|"+defaultShimMap+ "|"+optConvcompensate);
		data.setAfterGradShimFlags(shimFlags.toString());
	}
	
}
