package com.solrotra.nmr.instrument.stm.dialog;

import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.instrument.stm.exp.PLCParamManager;
import com.solrotra.nmr.instrument.stm.util.SysConfigUtil;

import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * FileName: PLCSwitchParamItem.java
 * PLC 场景开关参数项管理类，负责单个开关参数的创建、展示与合法性校验。
 * 主要功能：
 * 1. 在对话框组件中创建开关按钮与对应文本输入框；
 * 2. 从 Parameter 对象中解析取值范围（max/min），动态设置输入框校验机制；
 * 3. 通过焦点失去事件（listener）触发取值校验，校验通过后更新 PLCParamManager 中对应值，
 *    校验失败后自动恢复为焦点获取时的旧值；
 * 4. 提供私有参数校验方法 vertifyNormalParam()，调用 SysConfigUtil 进行合法性检测。
 * Other Relevant Class Files:
 * - SysConfigUtil.java：提供参数合法性校验逻辑
 * 警告：
 * 并非传统意义上的 Composite 组件，定义的是个辅助 Item 工具类
 */
public class PLCSwitchParamItem {

	// 开关文本框
	Text switchText = null;

	/**
	 * The parameter name. It is used as the button label and as the key into plcSwitchParamMap.
	 */
	String switchNo = "";

	/**
	 * use the provided parameter information to create the controls
	 * 数据输入后，将会在focuslost时触发校验，并当【通过时】会自动更新内部数据
	 *
	 * @param nucleusGroup : group layout
	 * @param switchParam : parameter info
	 * @return : whether create is successful
	 */
	public boolean creatSwitchParamItem(Group nucleusGroup, Parameter switchParam) {

		//Read the max/min attributes of the parameter to set up the verification of the switch parameter control
		LinkedHashMap<String, String> switchAtt = switchParam.getAttributes();
		//得到开关编号，转入成员变量，便于校验
		this.switchNo = switchParam.getName();

		// max and min must be present and numeric. A missing attribute throws before any control
		// is created.
		Double switchMax = Double.valueOf(switchAtt.get("max"));
    	Double switchMin = Double.valueOf(switchAtt.get("min"));

		//Create switch parameter controls
		//Create the switch button
		Button switchButton = new Button(nucleusGroup, SWT.PUSH);
		switchButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		switchButton.setText(switchNo);

		//Create a text box for entering the switch parameter
		this.switchText = new Text(nucleusGroup, SWT.BORDER | SWT.CENTER);
		switchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		switchText.setText(switchParam.getStringValue());
		//根据取值范围生成tooltip
		switchText.setToolTipText(
				"min:" + switchMin + "\n max:" + switchMax);

		//  text control for the content checking
		switchText.addFocusListener(new FocusListener() {
			// 校验失败后，需要恢复到原值
			String oldValue;

			{
				// Runs when the listener is created, after setText, so the first fallback value is
				// the parameter's initial value.
				oldValue = switchText.getText();
			}

			@Override
			public void focusLost(FocusEvent e) {
				String newValue = switchText.getText();

				// On success the value is stored as a Double for a REAL parameter, else as an
				// Integer. switchNo must be a key of plcSwitchParamMap.
				if (SysConfigUtil.vertifyParam(switchText.getText(), ParaValueType.getParameterType(switchParam.getType().toString()), switchMax, switchMin, true)) {
					// Update the internal model with the value that passed the check (as its type)
					PLCParamManager.getInstance().plcSwitchParamMap.get(switchNo).setValue(ParaValueType.getParameterType(switchParam.getType().toString()) == ParaValueType.REAL ? (Object) Double.valueOf(newValue) : Integer.valueOf(newValue));

				} else {
					//Check failure, recover to the old value
					switchText.setText(oldValue);
				}
			}

			public void focusGained(FocusEvent e) {
				// record the value, used to restore on check failure
				oldValue = switchText.getText();
			}
		});

		return true;

	}

	/**
	 * inner method to vertify the Normal Param
	 * 调用 SysConfigUtil 校验参数是否合法
	 */
	private boolean vertifyNormalParam(String value, String type, double valueMax, double valueMin) {
		// Makes the same SysConfigUtil call as focusLost, in array form.
		if (SysConfigUtil.vertifyParam(value, ParaValueType.getParameterType(type), valueMax, valueMin, true)) {
			return true;
		}else {
			return false;
		}
	}
}
