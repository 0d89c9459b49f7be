/*
 * A JFace dialog for choosing smart-shim settings: two check boxes set flags, and an auto/manual
 * radio pair controls whether the read-only delta and iteration combos can be edited. A
 * constructor seeds delta and iteration either from a parsed Z-shim map file or from its
 * arguments. createDialogArea builds the widgets and then calls init, which fills the combos from
 * the SmartShimParamManager singleton. okPressed writes the chosen iteration into the manager's
 * values at index 0 and delta at index 1, and records the radio choice. After the dialog closes,
 * the caller reads the check-box flags and the auto/manual flag through the getters.
 */
package com.solrotra.nmr.instrument.smartshim.dialog;

import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.smartshim.language.Messages;
import com.solrotra.nmr.instrument.smartshim.param.SmartShimParamManager;
import com.solrotra.nmr.instrument.smartshim.util.SmartShimParamUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;

/**
 * Smart Shimming参数设置对话框
 */
public class ShimParamsDialog extends Dialog {

	private static Logger log = LoggerFactory.getLogger(ShimParamsDialog.class);
	/**
	 * delta的选项
	 */
	private Combo deltaCob = null;
	/**
	 *  iteration的选值
	 */
	private Combo iteCob = null;
	/**
	 * Z-shim map 文件路径
	 */
	private String filePath = "";
	
	/**
	 * 自动选项按钮
	 */
	private  Button autoButton = null;
	/**
	 * 手动选项按钮
	 */
	private  Button manualButton = null;
	/**
	 * 是否为优化值
	 */
	private boolean isOpt = true;
	/**
	 * delta值
	 */
	private double deltevalue = 0.1;
	/**
	 * iteration的值
	 */
	private int iteration = 6;
	

	/** 是否反向优化Z1梯度场 */
	private boolean isOptZ1ForMetabonomics = false;

	
	/** 是否优化数字滤波器补偿 */
	private boolean optConvcompensate = false;

	/**
	 * Dialog构造函数
	 * @param parentShell 父级shell
	 * @param filepath Z-shim map 文件路径
	 */
	public ShimParamsDialog(Shell parentShell, String filepath, boolean isOptParam,boolean isOptZ1ForMetabonomics,boolean optConvcompensate) {
		super(parentShell);

		filePath = filepath;
		isOpt = isOptParam;
		this.isOptZ1ForMetabonomics=isOptZ1ForMetabonomics;
		this.optConvcompensate=optConvcompensate;
		//取出gshim参数
		List<String> gshimList = SmartShimParamUtil.getValueFromFile(filePath);
		// Only a non-empty list replaces the defaults: entry 0 is parsed as delta and entry 1 as
		// iteration, so the list must hold at least two numeric strings.
		if(null!= gshimList &&!gshimList.isEmpty()){
			deltevalue = Double.parseDouble(gshimList.get(0));
			iteration = Integer.parseInt(gshimList.get(1));
		}
	}

	/**
	 * Takes delta and iteration directly without reading any file, so filePath stays "".
	 */
	public ShimParamsDialog(Shell parentShell, int iteration, double delt, boolean isOptParam,boolean isOptZ1ForMetabonomics,boolean optConvcompensate) {
		super(parentShell);
		isOpt = isOptParam;
		deltevalue = delt;
		this.iteration = iteration;
		this.isOptZ1ForMetabonomics=isOptZ1ForMetabonomics;
		this.optConvcompensate=optConvcompensate;
	}
	/**
	 * 创建内容区域界面布局操作(non-Javadoc)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.SINGLE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginTop = 10;
		layout.marginLeft = 5;
		layout.marginRight = 20;	
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		comp.setLayout(layout);

		comp.getShell().setText(Messages.ShimParamsDialog_Title_Shim_Parmas);

		// The listener copies every toggle into the field, so isOptZ1ForMetabonomics() still
		// reports the last state after the dialog's widgets are disposed.
		final Button button = new Button(comp, SWT.CHECK);
		button.setText(Messages.ShimParamDialog_Metabonomics);
		button.setSelection(isOptZ1ForMetabonomics);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (button.getSelection()) {
					isOptZ1ForMetabonomics = true; 
				}else{
					isOptZ1ForMetabonomics = false;
				}
			}
		});	
		

		// Same sync pattern as the check box above, feeding isOptConvcompensate().
		final Button optConvBtn = new Button(comp, SWT.CHECK);
		optConvBtn.setText(Messages.ShimParamDialog_ConvCompensation);
		optConvBtn.setSelection(optConvcompensate);
		optConvBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (optConvBtn.getSelection()) {
					optConvcompensate = true; 
				}else{
					optConvcompensate = false;
				}
			}
		});	

		
		
		Group group = new Group(comp, SWT.NONE);
		group.setText("");
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
		// Three equal columns: each label takes one cell, each combo spans two, and each radio
		// spans all three, so each radio sits on its own row.
		GridLayout groupLayout = new GridLayout(3, true);
		groupLayout.marginHeight = 0;
		groupLayout.marginWidth = 5;
		groupLayout.horizontalSpacing = 10;
		groupLayout.verticalSpacing = 10;
		group.setLayout(groupLayout);

		autoButton = new Button(group, SWT.RADIO);
		autoButton.setLayoutData(new GridData(GridData.FILL, SWT.LEFT, false, false, 3, 1));
		autoButton.setText(Messages.ShimParamsDialog_btn_params);
		autoButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (autoButton.getSelection()) {
					// A delta of -1 means no delta was supplied, so the manager's stored delta
					// string (values[1]) is shown instead of the number.
					if (deltevalue == -1) {
						deltaCob.setText(SmartShimParamManager.getInstance().getValues()[1]);
					} else {
						deltaCob.setText(String.valueOf(deltevalue));
					}
					iteCob.setText(SmartShimParamManager.getInstance().getValues()[0]);
					iteCob.setText(String.valueOf(iteration));
					// In auto mode the combos are locked to the values being shown.
					deltaCob.setEnabled(false);
					iteCob.setEnabled(false);
				}
			}
		});

		manualButton = new Button(group, SWT.RADIO);
		manualButton.setLayoutData(new GridData(GridData.FILL, SWT.LEFT, false, false, 3, 1));
		manualButton.setText(Messages.ShimParamsDialog_but_custom);
		manualButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Manual mode only unlocks the combos and keeps whatever text they already show.
				if (manualButton.getSelection()) {
					deltaCob.setEnabled(true);
					iteCob.setEnabled(true);
				}
			}
		});

		Label lblDelte = new Label(group, SWT.NONE);
		lblDelte.setText("delta:");
		lblDelte.setAlignment(SWT.RIGHT);
	
		lblDelte.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1));

		deltaCob = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		deltaCob.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 2, 1));

		Label lblIteration = new Label(group, SWT.NONE);
		lblIteration.setText("iteration:");
		lblIteration.setAlignment(SWT.RIGHT);
	
		lblIteration.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1));

		iteCob = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		iteCob.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 2, 1));

		// init has to run last because it uses both combos and both radio buttons, which are
		// created above.
		init();

		return comp;
	}

	/**
	 * 初始化
	 */
	private void init() {
		String[] deltas = SmartShimParamManager.getInstance().getDeltas();
		// The combos first show the manager's current values; in auto mode these are then replaced
		// by this dialog's delta and iteration, for example 0.1 and 6 when no file values were
		// found.
		iteCob.setItems(SmartShimParamManager.getInstance().getIterations());
		iteCob.setText(SmartShimParamManager.getInstance().getValues()[0]);
		deltaCob.setItems(deltas);
		deltaCob.setText(SmartShimParamManager.getInstance().getValues()[1]);
		deltaCob.setEnabled(true);

		// The two radios are set to opposite states so exactly one is selected at the start.
		autoButton.setSelection(isOpt);
		manualButton.setSelection(!isOpt);
		if (isOpt) {
			deltaCob.setEnabled(false);
			iteCob.setEnabled(false);
		
			deltaCob.setText(String.valueOf(deltevalue));
			iteCob.setText(String.valueOf(iteration));
		} else {
			deltaCob.setEnabled(true);
			iteCob.setEnabled(true);
		}
	}
	/**
	 * 保存配置信息
	 */
	@Override
	protected void okPressed() {
		String[] values = SmartShimParamManager.getInstance().getValues();
		// Validation and saving happen only when the manager holds exactly two values; otherwise
		// the dialog closes with OK and stores nothing.
		if (values != null && values.length == 2) {
			if(iteCob.getText().isEmpty()){
				log.error("Please select a iteration value.");
				NMRLog.warn(Messages.ShimParamsDialog_ite_error);
				// Returning before super.okPressed keeps the dialog open so the user can pick a
				// value.
				return;				
			}
			values[0] = iteCob.getText();
			if(deltaCob.getText().isEmpty()){
				log.error("Please select a deltatime value.");
				NMRLog.warn(Messages.ShimParamsDialog_delta_error);
				return;				
			}
			values[1] = deltaCob.getText();
			SmartShimParamManager.getInstance().setValues(values);
			// The radio state is copied into isOpt here because the buttons are disposed once the
			// dialog closes.
			if (autoButton.getSelection()) {
			
				setOpt(true);
				
			}
			if(manualButton.getSelection()){
				setOpt(false);
				
			}
			
		}
		// Sets the OK return code and closes the dialog, which disposes the widgets read above.
		super.okPressed();
	}

	/**
	 * 获取是否自动选项标识
	 * 
	 * @return
	 */
	public boolean getIsOpt() {
		return this.isOpt;
	}

	/**
	 * 设置是否自动选项标识
	 * 
	 * @param isOpt
	 */
	public void setOpt(boolean isOpt) {
		this.isOpt = isOpt;
	}

	public boolean isOptZ1ForMetabonomics() {
		return isOptZ1ForMetabonomics;
	}

	public boolean isOptConvcompensate() {
		return optConvcompensate;
	}


}
