/*
 * Fills a numeric acquisition parameter with an evenly spaced list of values and points the
 * "array" parameter at it. The user types the parameter name, start value, step and count into
 * four text fields made by createLabelAndText, and verifyText filters the last three on each
 * keystroke. On OK, okPressed parses the fields and looks up the active acquisition parameter, and
 * getValue checks its type, its array permission and its MIN/MAX range while it builds the list.
 * Each failure shows a message and leaves the dialog open, and it closes only when every check
 * passes.
 */
package com.solrotra.nmr.process.parameterpage.editor.dialog;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.StringUtils;
import com.solrotra.nmr.process.parameterpage.others.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 参数数组操作弹框
 */
public class ParaArrayDialog extends Dialog implements VerifyListener{

	//参数名称
	private Text paraName = null;
	//初始值
	private Text initValue = null;
	//步宽
	private Text step = null;
	//数组长度
	private Text arrayLength = null;
	
	/**
	 * Application-modal, so the rest of the application is blocked until the dialog closes; the
	 * resize and maximize styles let the user enlarge it.
	 */
	public ParaArrayDialog(Shell parentShell) {
		super(parentShell);
		this.setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX
				| SWT.APPLICATION_MODAL | getDefaultOrientation());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		
		// 增加配置区
		initializeDialogUnits(parent);
		Composite composite = (Composite) super.createDialogArea(parent);
		// Two columns, so each label sits to the left of its text field, one pair per row.
		GridLayout gl = new GridLayout(2,false);
		gl.marginWidth = 10;
		gl.marginHeight = 20;
		gl.verticalSpacing = 5;
		gl.horizontalSpacing = 5;
		composite.setLayout(gl);
		
		// The name field gets no verify listener, so any text is accepted there; only the three
		// numeric fields are filtered.
		paraName = createLabelAndText(composite,Messages.ParaArrayDialog_paramNameLabel,false);
		initValue = createLabelAndText(composite,Messages.ParaArrayDialog_initValueLabel,true);
		step = createLabelAndText(composite,Messages.ParaArrayDialog_stepLabel,true);
		arrayLength = createLabelAndText(composite,Messages.ParaArrayDialog_arrayLengthLabel,true);
		
		return composite;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.ParaArrayDialog_message);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		String paraName = this.paraName.getText().trim();
		// The name is trimmed first, so a name made only of spaces counts as empty.
		if(paraName.isEmpty()){
			MessageDialog.openWarning(getShell(), getShell().getText(), Messages.ParaArrayDialog_emptyName);
			return;
		}
		
		// 根据参数、初始值和步宽计算参数值
		double initValue= 0;
		double stepValue = 0;
		int arrayLength = 0;
		// Parsing stops at the first bad field, the error is shown and the dialog stays open.
		// Text such as "-" or "." passes the input filter but fails here.
		try{
			initValue = Double.valueOf(this.initValue.getText());
			stepValue = Double.valueOf(this.step.getText());
			arrayLength = Integer.valueOf(this.arrayLength.getText());
		}catch(NumberFormatException e){
			NmrDPLog.proLogger().error(e.getMessage());
			MessageDialog.openError(getShell(), getShell().getText(), e.getMessage());
			return;
		}
		
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		// With no active workspace nothing is applied and the dialog stays open.
		if(workSpace!=null){
			Parameter parameter =  workSpace.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, paraName);
			Object value = getValue(parameter, initValue, stepValue,arrayLength);
			// A null value means getValue rejected the parameter and has already shown the reason.
			if(value!=null){
				parameter.setValue("", true, true);//释放原先的变量引用
				parameter.setValueWithJS(value);
				
				//更改数组
				Parameter array =  workSpace.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, "array"); //$NON-NLS-1$
				if(array!=null){
					array.setValue("", true, true);//释放原先的变量引用
					array.setValueWithJS(parameter.getName());
				}
				super.okPressed();
			}
		}
	}
	
	/**
	 * 根据参数、初始值、步宽和数组的长度计算获取参数值
	 * @param parameter
	 * @param initValue
	 * @param stepValue
	 * @param arrayLength
	 * @return
	 */
	private Object getValue(Parameter parameter,double initValue,double stepValue,int arrayLength){
		
		// Checks run in order: existence, non-string type, ALLOWARRAY equal to true, then range;
		// the first failure shows its message and returns null.
		Shell shell = getShell();
		String title = shell.getText();
		if(parameter==null){
			MessageDialog.openWarning(shell, title, Messages.ParaArrayDialog_notExist);
			return null;
		}
		
		if(parameter.getType()==ParaValueType.STRING){
			MessageDialog.openError(shell, title, Messages.ParaArrayDialog_invalidType);
			return null;
		}
		
		//根据属性，判断参数是否允许设置为数组
		Map<String, String> attribute = parameter.getAttributes();
		// A missing ALLOWARRAY key and any value other than "true" (case ignored, as
		// Boolean.parseBoolean does) both refuse the array.
		if(!attribute.containsKey(ParaAttributes.ALLOWARRAY.toString()) || 
				!Boolean.parseBoolean(attribute.get(ParaAttributes.ALLOWARRAY.toString()))){
			MessageDialog.openError(shell, title, Messages.ParaArrayDialog_notArray);
			return null;
		}
		
		try{
			//取值范围
			double min = Double.parseDouble(attribute.get(ParaAttributes.MIN.toString()));
			double max = Double.parseDouble(attribute.get(ParaAttributes.MAX.toString()));
			
			List<Double> listValue = new ArrayList<Double>();
			for(int i = 0; i < arrayLength; i ++){
				// Each element is computed from the start value rather than by adding the step
				// over and over, e.g. start 1, step 0.5, count 3 gives 1.0, 1.5, 2.0.
				double currValue = initValue + i*stepValue;
				// One element outside [MIN, MAX] rejects the whole array, so no partial list is
				// ever returned.
				if(currValue<min || currValue>max){
					MessageDialog.openError(getShell(), getShell().getText(), Messages.ParaArrayDialog_outOfRange);
					return null;
				}
				listValue.add(currValue);
			}
			return listValue;
			
		}catch(NumberFormatException e){
			// A MIN or MAX that does not parse as a number ends up here; it is logged and null is
			// returned, so okPressed leaves the dialog open.
			NmrDPLog.proLogger().error(e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * 创建标签及文本
	 * @param parent
	 * @param labelText
	 * @param add 是否限制文本输入
	 * @return
	 */
	private Text createLabelAndText(Composite parent,String labelText,boolean add){
		// Adds a label, then a text field, so in the two-column grid each pair fills one row.
		SWTUtil.createLabel(parent, labelText, null);
		Text text =SWTUtil.createText(parent, SWT.BORDER, null, null);
		if(add){
			text.addVerifyListener(this);
		}
		return text;
	}

	@Override
	public void verifyText(VerifyEvent e) {
		Text currText = (Text)e.getSource();
		// The text the field would hold after the edit is rebuilt by splicing e.text over
		// start..end, so the whole result is checked, not just the typed characters.
		String currValue =StringUtils.replace(currText.getText(), e.text, e.start, e.end);
		// The length field accepts only positive integers with no leading zero, e.g. "12" but not
		// "0" or "012".
		String strPattern = "[1-9][0-9]*"; //$NON-NLS-1$
		if(currText!=arrayLength){
			// Start and step allow an optional minus sign, digits and at most one decimal point,
			// e.g. "-2.5" passes and "1.2.3" is refused; partial forms such as "-" pass so typing
			// can go on.
			strPattern = "-?[1-9]?\\d*\\.?\\d*";  //$NON-NLS-1$
		}
		Pattern pattern = Pattern.compile(strPattern);
		Matcher matcher = pattern.matcher(currValue);
		if(matcher.matches()){	
			 e.doit = true;
		}else{
			// An edit that leaves the field empty is always allowed, so the user can clear it.
			if(currValue.length()>0){
				 e.doit = false;
			}else {
				 e.doit = true;
			}
		}
	}
	
}
