/*
 * Builds a "temperature / spin" tab in an experiment dialog and moves its settings to and from an
 * ExpData as one pipe-separated string of seven fields: temp flag, spin flag, target value,
 * maximum wait, stable time, stop-temp flag, stop-spin flag. The constructor builds the widgets,
 * then init fills them from the stored string or from the field defaults. Listeners keep the two
 * control boxes mutually exclusive, as well as the two stop boxes, and filter keystrokes per
 * field. checkAndSave checks the range against the CompManager limits and then writes the string
 * back.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.consolecfg.CompManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class InstCtrlTableItem {
	/**
	 * Both the source that init reads and the target that checkAndSave writes; both methods read
	 * it without a null check.
	 */
	ExpData expData = null;
	// 温度is选中
	boolean isTemp = false;
	// 转子is选中
	boolean isSpin = false;
	// 温度控制选择框
	private Button tempBtn = null;
	// 转子控制选择框
	private Button spinBtn = null;
	// 目标值输入
	private Text targetText = null;
	// 停止温度控制选择框
	private Button stopTempBtn = null;
	// 停止转子控制选择框
	private Button stopSpinBtn = null;
	// 设置默认目标温度
	private String targetValue = "25.0";
	// 设置默认最长等待时间
	private String maxWaiteTime = "300";
	// 设置默认稳定时间
	private String stableTime = "40";
	//最长等待时间输入框
	private Text maxTimeText = null;
	//稳定时间输入框
	private Text stableTimeText = null;

	//是否停止温度控制
	private boolean isStopTemp = false;
	//是否停止转子控制
	private boolean isStopSpin = false;
	/**
	 * Widgets must exist before init runs, because init writes straight into them.
	 */
	public InstCtrlTableItem(TabFolder folder,ExpData expData){
		this.expData = expData;
		createDataProcessTableItem(folder);
		init();
	}
	/**
	 * Keeps the field defaults (25.0, 300, 40, all flags false) unless the stored string splits
	 * into exactly seven fields; a value such as "true|false|25.0|300|40|false|false" replaces
	 * every one of them.
	 */
	private void init(){
		String instCtrlFlags = expData.getInstCtrlFlags();

		if(!instCtrlFlags.isEmpty()){
			// 解析标记位
			String[] flagsArr = instCtrlFlags.split("\\|");
			if (flagsArr.length == 7){
				this.isTemp = Boolean.parseBoolean(flagsArr[0]);
				this.isSpin = Boolean.parseBoolean(flagsArr[1]);

				this.targetValue = flagsArr[2];
				this.maxWaiteTime = flagsArr[3];
				this.stableTime = flagsArr[4];

				this.isStopTemp = Boolean.parseBoolean(flagsArr[5]);
				this.isStopSpin = Boolean.parseBoolean(flagsArr[6]);
			}
		}
		// SWT setSelection does not send a selection event, so the listeners below do not run
		// here, and the boolean fields are set directly from the parsed flags.
		this.tempBtn.setSelection(this.isTemp);
		this.spinBtn.setSelection(this.isSpin);

		this.targetText.setText(targetValue);
		this.maxTimeText.setText(maxWaiteTime);
		this.stableTimeText.setText(stableTime);

		this.stopTempBtn.setSelection(this.isStopTemp);
		this.stopSpinBtn.setSelection(this.isStopSpin);
	}
	private void createDataProcessTableItem(TabFolder folder){
		final TabItem tabItem = new TabItem(folder, SWT.NONE);
		tabItem.setText(Messages.ExpListTable_tempspin);

		Composite comp =new Composite(folder, SWT.NONE);
		GridLayout gropLayout = new GridLayout(2, false);
		gropLayout.marginHeight=15;
		gropLayout.marginWidth=10;
		gropLayout.horizontalSpacing=10;
		gropLayout.verticalSpacing=10;
		comp.setLayout(gropLayout);
		tabItem.setControl(comp);

		//Temp 标签
		this.tempBtn = new Button(comp,SWT.CHECK);
		this.tempBtn.setText("Temperature control");
		this.tempBtn.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false,2, 1));
		this.tempBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Ticking temperature clears spin, so at most one of isTemp and isSpin is true;
				// the tooltip then shows the temperature limits for the target box.
				if(tempBtn.getSelection()){
					isTemp = true;
					spinBtn.setSelection(false);
					isSpin = false;

					double minTempValue = CompManager.getInstance().getTempCtrlUnit().minTemp;
					double maxTempValue = CompManager.getInstance().getTempCtrlUnit().maxTemp;
					targetText.setToolTipText("min:"+minTempValue+" max:"+maxTempValue);
				}else{
					isTemp = false;
				}
			}
		});

		//Spin 标签
		this.spinBtn = new Button(comp,SWT.CHECK);
		this.spinBtn.setText("Spin control");
		this.spinBtn.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false,2, 1));
		this.spinBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if(spinBtn.getSelection()){
					// Spin targets are later parsed as a short, so this tries to drop a minus sign
					// and any fractional part from the current target text before spin mode
					// applies.
					String target = targetText.getText();
					if(target.contains("-")){
						targetText.setText(target.replace("-", ""));
					}
					isSpin = true;
					tempBtn.setSelection(false);
					isTemp = false;
					
					if(target.contains(".")){
						targetText.setText(target.substring(0, target.indexOf(".")));
					}
					
					int minSpinValue = CompManager.getInstance().getSpinCtrlUtil().minSpin;
					int maxSpinValue = CompManager.getInstance().getSpinCtrlUtil().maxSpin;
					targetText.setToolTipText("min:"+minSpinValue+" max:"+maxSpinValue);
				}else{
					isSpin = false;
				}
			}
		});

		Label valueLab = new Label(comp, SWT.NONE);
		valueLab.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, false, false, 1, 1));
		valueLab.setText("Target value:");
		this.targetText = new Text(comp,SWT.BORDER);
		this.targetText.setLayoutData(new GridData(SWT.FILL, GridData.FILL, true, false, 1, 1));
		this.targetText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				try {
					// Rebuilds the text as it would look after the edit and appends '0', so that
					// partial input still parses: "" becomes "0", "-" becomes "-0" and "12."
					// becomes "12.0". If it fails to parse, the keystroke is cancelled.
					StringBuffer buffer = new StringBuffer(targetText.getText());
					buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');
					if(tempBtn.getSelection()){
						float value = Float.valueOf(buffer.toString());
					}
					// In spin mode a minus sign is refused. Because of the appended '0', the typed
					// value must fit a short after it is multiplied by ten: "3276" gives 32760 and
					// passes, while "3277" gives 32770 and is blocked.
					if(spinBtn.getSelection()){
						String str = buffer.toString();
						if(str.contains("-")){
							e.doit = false;
						}else{
							short value = Short.valueOf(str);
						}
					}
				} catch (NumberFormatException exception) {
					e.doit = false;
				}
			}
		});

		// Runs after each accepted change, but only sets the limits tooltip for values that parse
		// and fall out of range; it never changes the text or the flags, and empty or unparsable
		// text is ignored.
		this.targetText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String targetValue = targetText.getText();
				if(targetValue.isEmpty()){
					return;
				}
				
				if(isTemp){
					double target;
					try{
						target = Double.parseDouble(targetValue);
					}catch(NumberFormatException ex){
						return;
					}
					double minTempValue = CompManager.getInstance().getTempCtrlUnit().minTemp;
					double maxTempValue = CompManager.getInstance().getTempCtrlUnit().maxTemp;
					if(target<minTempValue || target > maxTempValue){
						targetText.setToolTipText("min:"+minTempValue+" max:"+maxTempValue);
						return;
					}
				}
				// Spin values are read with Short.valueOf, the same type that checkAndSave uses,
				// so what passes here also parses there.
				if(isSpin){
					short target;
					try{
						target = Short.valueOf(targetValue);
					}catch(NumberFormatException ex){
						return;
					}
					int minSpinValue = CompManager.getInstance().getSpinCtrlUtil().minSpin;
					int maxSpinValue = CompManager.getInstance().getSpinCtrlUtil().maxSpin;
					if(target<minSpinValue || target > maxSpinValue){
						targetText.setToolTipText("min:"+minSpinValue+" max:"+maxSpinValue);
						return;
					}
				}

			}
		});
		
		//最大等待时间
		Label maxTimeLab = new Label(comp, SWT.NONE);
		maxTimeLab.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, false, false, 1, 1));
		maxTimeLab.setText("Maximum waiting time(s):");
		this.maxTimeText = new Text(comp,SWT.BORDER);
		this.maxTimeText.setLayoutData(new GridData(SWT.FILL, GridData.FILL, true, false, 1, 1));
		// Applies the same append-'0' trick as the target box, so only text that parses as a
		// decimal int, such as digits or a leading minus, gets through; the stable time box below
		// uses the same rule.
		this.maxTimeText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				try {
					StringBuffer buffer = new StringBuffer(maxTimeText.getText());
					buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');					
					int value = Integer.valueOf(buffer.toString());
				} catch (NumberFormatException exception) {
					e.doit = false;
				}
			}
		});

		//稳定时间
		Label stableTimeLab = new Label(comp, SWT.NONE);
		stableTimeLab.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, false, false, 1, 1));
		stableTimeLab.setText("Stable time(s):");
		this.stableTimeText = new Text(comp,SWT.BORDER);
		this.stableTimeText.setLayoutData(new GridData(SWT.FILL, GridData.FILL, true, false, 1, 1));
		this.stableTimeText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				try {
					StringBuffer buffer = new StringBuffer(stableTimeText.getText());
					buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');					
					int value = Integer.valueOf(buffer.toString());
				} catch (NumberFormatException exception) {
					e.doit = false;
				}
			}
		});

		//停止温度控制
		this.stopTempBtn = new Button(comp,SWT.CHECK);
		this.stopTempBtn.setText("Stop temp after experiment");
		this.stopTempBtn.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false,2, 1));
		this.stopTempBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Like the two control boxes, the two stop boxes exclude each other: ticking one
				// unticks the other and clears its flag.
				if(stopTempBtn.getSelection()){
					isStopTemp = true;
					stopSpinBtn.setSelection(false);
					isStopSpin = false;
				}else{
					isStopTemp = false;
				}
			}
		});
		
		//停止转子控制
		this.stopSpinBtn = new Button(comp,SWT.CHECK);
		this.stopSpinBtn.setText("Stop spin after experiment");
		this.stopSpinBtn.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false,2, 1));
		this.stopSpinBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if(stopSpinBtn.getSelection()){
					isStopSpin = true;
					stopTempBtn.setSelection(false);
					isStopTemp = false;
				}else{
					isStopSpin = false;
				}
			}
		});
	}
	
	/**
	 * Returns an empty string on success or a message for the user; on any early return, expData
	 * keeps its old flags, because setInstCtrlFlags only runs at the end.
	 */
	public String checkAndSave() {
		try{
			StringBuilder instCtrlFlags = new StringBuilder();
			// 保存标记位
			instCtrlFlags.append(this.isTemp).append("|");
			instCtrlFlags.append(this.isSpin).append("|");

			// The trimmed text is used for the range check, but the untrimmed text is what gets
			// stored in the string below.
			targetValue = targetText.getText().trim();
			// Empty targets are refused only when the experiment is already marked for instrument
			// control. Otherwise, with a mode ticked, the parse below throws and the catch returns
			// the generic message.
			if (expData.isInstCtrl() && targetValue.isEmpty()){
				return "Please enter a valid value for instrument control!";
			}
			// Only one mode is checked, because the listeners keep at most one of isTemp and
			// isSpin true; with neither ticked, the target is stored without any check.
			if(isTemp){
				double target = Double.parseDouble(targetValue);
				double minTempValue = CompManager.getInstance().getTempCtrlUnit().minTemp;
				double maxTempValue = CompManager.getInstance().getTempCtrlUnit().maxTemp;
				if(target<minTempValue || target > maxTempValue){
					return "Temperature value range:["+ minTempValue + "," + maxTempValue + "]";
				}
			} else if(isSpin){
				short target = Short.valueOf(targetValue);
				int minSpinValue = CompManager.getInstance().getSpinCtrlUtil().minSpin;
				int maxSpinValue = CompManager.getInstance().getSpinCtrlUtil().maxSpin;
				if(target<minSpinValue || target > maxSpinValue){
					return "Spin value range:["+ minSpinValue + "," + maxSpinValue + "]";
				}
			}
			
			
			// 保存目标值
			instCtrlFlags.append(this.targetText.getText()).append("|");
			
			// The time boxes are checked only for emptiness here, since their verify listeners
			// already limit what can be typed.
			if (expData.isInstCtrl() && maxTimeText.getText().isEmpty()){
				return "Please enter a valid value for maximum waiting time!";
			}

			if (expData.isInstCtrl() && stableTimeText.getText().isEmpty()) {
				return "Please enter a valid value for maximum stable time!";
			}

			instCtrlFlags.append(this.maxTimeText.getText()+"|");
			instCtrlFlags.append(this.stableTimeText.getText()+"|");
			
			instCtrlFlags.append(this.isStopTemp+"|");
			instCtrlFlags.append(this.isStopSpin);

			this.expData.setInstCtrlFlags(instCtrlFlags.toString());
			// Instrument control is switched on when any of the four flags is set, and off
			// otherwise, even if values were typed.
			if(this.isTemp || this.isSpin || this.isStopTemp || this.isStopSpin){
				this.expData.setInstCtrl(true,true);
			}else{
				this.expData.setInstCtrl(false,true);
			}
		}catch(Exception e){
			return "Please enter a valid value for instrument control!";
		}
		return "";
	}
}
