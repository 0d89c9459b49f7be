/*
 * Builds a scrollable form from a map of group name to parameter name to Parameter, and records
 * the user's edits in values. Only the groups "others" and "thresholds" get widgets; any other
 * group name adds nothing. "others" gives a label plus a combo or text for each parameter.
 * "thresholds" gives a six-column grid holding the name and one text per attribute. values is
 * seeded with the current values and kept up to date by modify listeners. Its keys are group_param
 * for "others" and group_param_attr for "thresholds".
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog of STM config
 * 
 *
 */
public class STMConfigDialog extends Dialog {
	/**
	 * 参数列表
	 */
	private LinkedHashMap<String,LinkedHashMap<String,Parameter>> params=null;
	/**
	 * 参数和值得对应关系
	 */
	private LinkedHashMap<String,String> values=new LinkedHashMap<String,String>();
	
	/**
	 * 构造函数
	 * @param parentShell
	 * @param params
	 */
	protected STMConfigDialog(Shell parentShell,LinkedHashMap<String,LinkedHashMap<String,Parameter>> params) {
		super(parentShell);
		this.params=params;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The form is placed in a scrolled composite so a long parameter list can scroll; its
		// minimum size is set once the form is built.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent,SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite comp=new Composite(scrolledComposite,4);
		GridLayout layout=new GridLayout(2, false);
		layout.marginTop=5;
		layout.marginLeft=5;
		layout.marginRight=5;
		layout.horizontalSpacing=10;
		layout.verticalSpacing=10;
		comp.setLayout(layout);
		
		comp.getShell().setText(Messages.STMConfigDialog_STMDialog_title);
		
		// With null params the form is empty and values stays empty.
		if(params!=null){
			for ( final String groupName:params.keySet()) {
				final LinkedHashMap<String, Parameter> paramMap = params.get(groupName);
				if (groupName.equals("others")) {
					for (final String paramName : paramMap.keySet()) {
						// doCalPhase gets no widget and no entry in values.
						if(paramName.equals("doCalPhase")) continue;
						SysConfigUtil.createLabel(comp, paramName, SysConfigUtil.getGridData(false, 1), SWT.RIGHT);
						Parameter parameter=paramMap.get(paramName);
						Map<String, String> attrs = parameter.getAttributes();
						// An "items" attribute is read as a comma-separated list of choices, so
						// "1,2,4" gives three entries. For real-typed parameters that list is
						// replaced by the output of changeRealType.
						if (!attrs.isEmpty() && attrs.containsKey("items")){
							final Combo combo=new Combo(comp, SWT.READ_ONLY);
							combo.setLayoutData(SysConfigUtil.getGridData(true, 1));
							combo.setItems(attrs.get("items").split(","));
							if((parameter.getType().toString()).equals("real")){
								combo.setItems(SysConfigUtil.changeRealType(attrs.get("items").split(",")));
							}
							combo.setText(parameter.getStringValue());
							combo.addModifyListener(new ModifyListener() {
								
								@Override
								public void modifyText(ModifyEvent e) {
									// For example, parameter gain in this group is stored under
									// "others_gain".
									values.put(groupName+"_"+paramName, combo.getText());
								}
							});
						} else{
							final Text text = SysConfigUtil.createText(comp, SWT.BORDER, parameter.getStringValue(), SysConfigUtil.getGridData(true,1));
							text.addModifyListener(new ModifyListener() {
								@Override
								public void modifyText(ModifyEvent e) {
									values.put(groupName+"_"+paramName, text.getText());
								}
							});
						}
						// Seeds the entry with the unedited value, so every shown parameter has a
						// value in the result even if the user never touches it.
						values.put(groupName+"_"+paramName , parameter.getStringValue());
					}
				}else if(groupName.equals("thresholds")){
					// Six header labels fix the grid at six columns, so a row lines up under them
					// only when the parameter has five attributes after its name cell.
					Group group=SysConfigUtil.creatGroup(comp, SWT.NONE, groupName, SysConfigUtil.getGridData(false, 2), SysConfigUtil.getLayout(6, true));
					SysConfigUtil.createLabel(group, "name", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
					SysConfigUtil.createLabel(group, "exact", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
					SysConfigUtil.createLabel(group, "coarse", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
					SysConfigUtil.createLabel(group, "complete", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
					SysConfigUtil.createLabel(group, "maxtimes", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
					SysConfigUtil.createLabel(group, "curveFound", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
					for (final String paramName : paramMap.keySet()) {
						final Parameter parameter=paramMap.get(paramName);
						SysConfigUtil.createText(group, SWT.READ_ONLY | SWT.RIGHT, paramName, SysConfigUtil.getGridData(true, 1));
						Map<String, String> attrs = parameter.getAttributes();
						// A null attribute map leaves only the name cell for that parameter.
						if (attrs!=null) {
							for (final String attrName : attrs.keySet()) {
								final Text text2=SysConfigUtil.createText(group, SWT.BORDER, attrs.get(attrName), SysConfigUtil.getGridData(true, 1));
								// For example, attribute exact of parameter p is stored as
								// "thresholds_p_exact".
								values.put(groupName + "_" +paramName + "_" + attrName, attrs.get(attrName));
								text2.addVerifyListener(new VerifyListener() {
									@Override
									public void verifyText(VerifyEvent e) {
										// Only the inserted text is checked. Digits and dots pass,
										// and so does the empty text of a deletion; "1.5" is
										// accepted while "-" is refused.
										Pattern pattern = Pattern.compile("[.\\d]*");
										Matcher matcher = pattern.matcher(e.text);
										if (matcher.matches()) {
											e.doit = true;
										} else {
											e.doit = false;
										}
									}
								});
								text2.addModifyListener(new ModifyListener() {
									@Override
									public void modifyText(ModifyEvent e) {
										values.put(groupName + "_" +paramName + "_" + attrName, text2.getText());
									}
								});
							}
						}
						
					}
				}
			}
		}
		
		scrolledComposite.setContent(comp);
		// The size is measured after all children exist, and scrollbars appear when the dialog is
		// smaller than it.
		scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return comp;
	}
	@Override
	protected void okPressed() {
		// Nothing is gathered here, because values is already current from the modify listeners.
		super.okPressed();
	}
	
	/**
	 * 获得返回值
	 * @return
	 */
	public LinkedHashMap<String, String> getValues() {
		// The returned map is the field itself, not a copy.
		return values;
	}
	
}
