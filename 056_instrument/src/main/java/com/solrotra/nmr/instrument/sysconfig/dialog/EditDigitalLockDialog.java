/*
 * Shows the lock solvent name read-only and one editable text per parameter in the model's map,
 * each labelled by splitting its key at capitals. Each field remembers its text when it gains
 * focus. When it loses focus, a range check (and, for LockPower, a comparison with MaxLockPower)
 * decides whether the new text is stored in editRes or the old text is restored. okPressed then
 * writes every stored edit into the model's parameters, so the model changes only when the dialog
 * is confirmed.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.instrument.models.DigitalLockModel;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.sysparameter.util.SysParamUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * <p>弹出一个编辑锁对话框</p>
 *
 */
public class EditDigitalLockDialog  extends Dialog{
	private DigitalLockModel model = null;
	/**
	 * Parameter key to edited text, filled on focus loss and applied in okPressed. Only keys whose
	 * text changed and passed the checks are added.
	 */
	private Map<String,String> editRes = new HashMap<>();
	/**
	 * Filled with the same parameters as the model map while the fields are built, so the
	 * LockPower check can read MaxLockPower's unedited value.
	 */
	private Map<String,Parameter> solventParam = new LinkedHashMap<>();
	/**
	 * EditDigitalLockDialog 构造函数
	 * @param parentShell
	 */
	public EditDigitalLockDialog(Shell parentShell,DigitalLockModel model) {
		super(parentShell);
		this.model = model;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Edit lock parameters");
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, true));
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
		SWTUtil.createLabel(composite, "solvent :", SWTUtil.getFirstColGridData(1));
		SWTUtil.createText(composite, SWT.READ_ONLY, model.getSolventName(), SWTUtil.getGridData(2));
		Map<String, Parameter> params = model.getParams();
		for (String key : params.keySet()) {
			SWTUtil.createLabel(composite, camel2space(key) + " :", SWTUtil.getFirstColGridData(1));
			Parameter parameter = params.get(key);
			Text text = SWTUtil.createText(composite, SWT.BORDER, parameter.getStringValue(), SWTUtil.getGridData(2));
			addTextListener(text, parameter,key);
			solventParam.put(key, parameter);
		}
		return composite;
	}
	
	@Override
	protected void okPressed() {
		if (editRes.size() > 0) {
			Map<String, Parameter> params = model.getParams();
			// Every key here came from the model map while the fields were built, so the lookup
			// finds a parameter for each pending edit.
			for (String key : editRes.keySet()) {
				params.get(key).setValue(editRes.get(key));
			}
		}
		super.okPressed();
	}
	/**
	 * 给锁参数添加监听
	 * @param text
	 * @param parameter
	 * @param name
	 */
	private void addTextListener(Text text, Parameter parameter,String name) {
		if(parameter.getType().equals(ParaValueType.INTEGER)) {
			text.addVerifyListener(VerifyListenerUtils.getIntVerifyListener());
		}else if(parameter.getType().equals(ParaValueType.REAL)){
			text.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		}
		text.addFocusListener(new FocusAdapter() {
			// Stays null until the field first gains focus, so a focus loss before any focus gain
			// changes nothing.
			private String oldValue = null;
			@Override
			public void focusGained(FocusEvent e) {
				oldValue = text.getText();
			}
			@Override
			public void focusLost(FocusEvent e) {
				if (oldValue==null) {
					return;
				}
				// An unchanged value that passes the check also takes the else branch, which only
				// rewrites the same text.
				if(checkAndChangeValue(text, parameter) && !oldValue.equals(text.getText())) {
					// LockPower may not exceed the current MaxLockPower. The check reads the
					// edit results first, so an earlier edit of MaxLockPower already counts.
					if(name.equals("LockPower")) {
						String maxPowerStr = editRes.getOrDefault("MaxLockPower", solventParam.get("MaxLockPower").getStringValue());
						int maxPowerInt = Integer.valueOf(maxPowerStr);
						int newValueInt = Integer.valueOf(text.getText());
						if (newValueInt > maxPowerInt) {
							text.setText(oldValue);//将原来的不合法的数据还原
							return;
						}
					}
					// Kept here until okPressed, so later checks in this dialog see the new value.
					editRes.put(name, text.getText());
				}else {
					text.setText(oldValue);
				}
			}
		});
		text.setToolTipText(SysParamUtil.getToolTipText(parameter));
	}
	/**
	 * Accepts any text when the parameter lacks either a max or a min attribute. Otherwise both
	 * bounds are parsed as doubles and the decision is left to SysConfigUtil.vertifyParam.
	 */
	protected boolean checkAndChangeValue(Text text, Parameter param) {
		if (SysConfigUtil.checkAttribute(param, "max") && SysConfigUtil.checkAttribute(param, "min")) {
			Double max = Double.parseDouble(param.getAttribute("max"));
			Double min = Double.parseDouble(param.getAttribute("min"));
			if (!SysConfigUtil.vertifyParam(text.getText(), param.getType(), max, min)) {
				return false;
			}
		}
		return true;
	}
	/**
	 * camel命名转空格
	 * @param c
	 * @return String
	 */
	private String camel2space(String c) {
		// The lookbehind requires a character before each capital, so a leading capital yields no
		// empty piece: MaxLockPower splits into Max, Lock and Power and joins as Max Lock Power.
		Pattern pattern = Pattern.compile("(?<=.)(?=[A-Z])");
		List<String> strList = Arrays.stream(pattern.split(c)).collect(Collectors.toList());
		return String.join(" ", strList);
	}

	/**
	 * 获得编辑的结果
	 * @return：key是参数的名，value是改变后的参数值
	 */
	public Map<String, String> getEditRes(){
		// Returns the live map. After Cancel it still holds edits recorded on focus loss, even
		// though the model was not changed.
		return this.editRes;
	}
	
}
