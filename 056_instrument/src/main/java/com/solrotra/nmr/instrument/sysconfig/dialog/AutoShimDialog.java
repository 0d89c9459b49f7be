/*
 * Builds a scrolling, tabbed editor over a two-level map of parameter groups, with one tab per
 * group, and collects the user's edits as strings in a flat map. createDialogArea lays out the
 * fields and seeds the values map with each field's starting text. The listener helpers then
 * filter keystrokes and range-check a field when it loses focus or Enter is pressed, either
 * restoring the last accepted text or storing the new one. The two shim groups edit a pair of
 * attributes per parameter, while every other group edits the parameter value itself. Callers read
 * the edits through getValues after OK.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.sysparameter.util.SysParamUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class AutoShimDialog extends Dialog {

	/**
	 * Group name to (parameter name to Parameter), iterated in insertion order, so tabs and rows
	 * follow the map's order; the constructor sets it and only createDialogArea reads it.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, Parameter>> params = null;
	/**
	 * Last accepted text for each field. Keys are group_parameter for plain groups and
	 * group_parameter_attribute for the shim groups, so a parameter P in TuningShimGroup yields
	 * TuningShimGroup_P_iteration and TuningShimGroup_P_step. Every key is added in
	 * createDialogArea, and the listeners rely on this because Map.replace does nothing for an
	 * absent key.
	 */
	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	protected AutoShimDialog(Shell parentShell,
			LinkedHashMap<String, LinkedHashMap<String, Parameter>> paramMap) {
		super(parentShell);
		this.params = paramMap;
	}
	
	/**
	 * JFace calls this while creating the dialog contents; the returned composite sits inside a
	 * ScrolledComposite, so large groups scroll instead of growing the shell.
	 */
	@Override	
	protected Control createDialogArea(final Composite parent) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite comp = new Composite(scrolledComposite, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		comp.setLayout(layout);
		comp.getShell().setText(Messages.AutoShimDialog_Dialog_autoshim_title);
		TabFolder folder = new TabFolder(comp, SWT.NONE);
		folder.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, true, 1, 1));
		// Each tab gets a three-column grid: either name, first attribute and second attribute, or
		// name, value and description.
		for(String name : params.keySet()){
			final TabItem tabItem = new TabItem(folder, SWT.NONE);
			tabItem.setText(name);
			Composite group = new Composite(folder, SWT.NONE);
			group.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, true, 1, 1));
			GridLayout gropLayout = new GridLayout(3, false);
			gropLayout.marginHeight = 5;
			gropLayout.marginWidth = 5;
			gropLayout.horizontalSpacing = 10;
			gropLayout.verticalSpacing = 10;
			group.setLayout(gropLayout);	
			tabItem.setControl(group);
			// The shim groups get a header row whose three labels line up over the three columns
			// that each parameter row below fills.
			if(name.equals("SimplexShimGroup") || name.equals("TuningShimGroup")){
				final Label nameLabel = new Label(group, SWT.NONE);
				nameLabel.setText("name");
				nameLabel.setLayoutData(new GridData(GridData.FILL,GridData.CENTER, false, false, 1, 1));
				nameLabel.setAlignment(SWT.CENTER);
				Label titleLabel = new Label(group, SWT.NONE);
				titleLabel.setLayoutData(new GridData(GridData.FILL,GridData.CENTER, false, false, 1, 1));
				titleLabel.setAlignment(SWT.CENTER);
				Label title2Label = new Label(group, SWT.NONE);
				title2Label.setLayoutData(new GridData(GridData.FILL,GridData.CENTER, false, false, 1, 1));
				title2Label.setAlignment(SWT.CENTER);
				if(name.equals("SimplexShimGroup")){
					titleLabel.setText("initialDiff");
					title2Label.setText("endDiffLabel");
				}else if(name.equals("TuningShimGroup")){
					titleLabel.setText("iteration");
					title2Label.setText("step");	
				}
			}
			final Map<String, Parameter> paramMap = params.get(name);
			for(final String paramName : paramMap.keySet()){
				final Label nameLabel = new Label(group, SWT.NONE);
				nameLabel.setText(paramName);
				nameLabel.setLayoutData(new GridData(GridData.FILL,GridData.CENTER, false, false, 1, 1));
				nameLabel.setAlignment(SWT.RIGHT);
				if(name.equals("SimplexShimGroup") || name.equals("TuningShimGroup")){ 
					final Text valueText = new Text(group, SWT.BORDER);
					valueText.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,false,1,1));
					
					// Both branches overwrite this initial value, since only these two group names
					// reach this point.
					String attrName = "iteration";
					if(name.equals("SimplexShimGroup")){ 
						attrName = "initialDiff";
					}else if(name.equals("TuningShimGroup")){
						attrName = "iteration";
					}
					// A missing attribute shows an empty field, but the stored start value is
					// still whatever getAttribute returns; the revert in addTextListener turns a
					// null there into an empty string.
					if(!SysConfigUtil.checkAttribute(paramMap.get(paramName), attrName)){
						valueText.setText("");
					}else{
						valueText.setText(paramMap.get(paramName).getAttribute(attrName));
					}
					String key = name + "_" + paramName + "_" + attrName;
					values.put(key, paramMap.get(paramName).getAttribute(attrName));
					addTextListener(valueText, key, paramMap.get(paramName));
					
					// The second column holds endDiff for the simplex group and step for the
					// tuning group, under its own key, so the two fields of a row are committed
					// independently.
					final Text valueText2 = new Text(group, SWT.BORDER);
					valueText2.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,false,1,1));
					
					String attrName2 = "step";
					if(name.equals("SimplexShimGroup")){ 
						attrName2 = "endDiff";
					}else if(name.equals("TuningShimGroup")){
						attrName2 = "step";
					}
					if(!SysConfigUtil.checkAttribute(paramMap.get(paramName), attrName2)){
						valueText2.setText("");
					}else{
						valueText2.setText(paramMap.get(paramName).getAttribute(attrName2));
					}
					String key2 = name + "_" + paramName + "_" + attrName2;
					values.put(key2, paramMap.get(paramName).getAttribute(attrName2));
					addTextListener(valueText2, key2, paramMap.get(paramName));
				}else{
					// Plain groups edit the parameter's string value, with the parameter's
					// tooltip, and a description label fills the third column.
					final Text valueText = new Text(group, SWT.BORDER);
					valueText.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,false,1,1));
					valueText.setText(paramMap.get(paramName).getStringValue());
					valueText.setToolTipText(SysParamUtil.getToolTipText(paramMap.get(paramName)));
					String key = name + "_" + paramName;
					values.put(key, paramMap.get(paramName).getStringValue());
					addTextListener2(valueText, key, paramMap.get(paramName));
					final Label descText = new Label(group, SWT.NONE);
					descText.setLayoutData(new GridData(GridData.FILL,GridData.CENTER, true, false, 1, 1));
					// Wrapping a null description in parentheses would show "(null)", so the label
					// is cleared when the attribute is null or empty.
					String value = paramMap.get(paramName).getAttribute("description");
					descText.setText("("+value+")");
					if(value == null || value.isEmpty()){
						descText.setText("");
					}
				}
			}
		}
		scrolledComposite.setContent(comp);
		// The minimum size is the content's preferred size, so scroll bars appear once the shell
		// is made smaller than that.
		scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return comp;
	}

	/**
	 * Wires a value field of a plain group: keystroke filtering by parameter type, then a range
	 * check when focus leaves the field or Enter is pressed. The paramName argument is the key
	 * into values, not the bare parameter name.
	 */
	private void addTextListener2(final Text valueText, final String paramName, final Parameter parameter) {
		valueText.addVerifyListener(new VerifyListener() {
			/**
			 * 检查修改参数值是否合法
			 */
			@Override
			public void verifyText(VerifyEvent e) {
				// The pattern is matched against the inserted fragment e.text only, not the whole
				// resulting text, so deletions, whose fragment is empty, always pass. '-' is
				// allowed only when the min attribute parses below zero. With min "-10", typing
				// "-" is kept; with min "0" it is rejected, and so is any min that does not parse.
				// Types other than INTEGER and REAL are not filtered.
				if(parameter.getType().equals(ParaValueType.INTEGER)){ 
					Pattern pattern = Pattern.compile("[\\d]*");
					if(SysConfigUtil.checkAttribute(parameter,"min")){
						try{
							int min = Integer.parseInt(parameter.getAttribute("min"));
							if(min < 0){
								pattern = Pattern.compile("[-\\d]*");
							}
						}catch(Exception ex){} 
					}
					Matcher matcher = pattern.matcher(e.text);
					if(!matcher.matches()){ 
						e.doit = false; 
					}else{ 
						e.doit = true; 
					}
				}else if(parameter.getType().equals(ParaValueType.REAL)){ 
					Pattern pattern = Pattern.compile("[.\\d]*");
					// REAL fields also accept '.', and the same rule on min decides whether '-'
					// may be typed; whether the whole text forms a number is left to the range
					// check on commit.
					if(SysConfigUtil.checkAttribute(parameter,"min")){ 
						try{
							double min = Double.parseDouble(parameter.getAttribute("min"));
							if(min < 0){
								pattern = Pattern.compile("[-.\\d]*");
							}
						}catch(Exception ex){} 
					}
					Matcher matcher = pattern.matcher(e.text);
					if(!matcher.matches()){ 
						e.doit = false; 
					}else{ 
						e.doit = true; 
					}
				}
		   }
		});
		valueText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent focuse) {
				// The range check runs only when both max and min attributes exist; otherwise any
				// text that passed the keystroke filter is stored. On failure the field reverts to
				// the last accepted text from values, and values is left unchanged.
				if(SysConfigUtil.checkAttribute(parameter,"max") && SysConfigUtil.checkAttribute(parameter,"min")){ 
					Double max = Double.parseDouble(parameter.getAttribute("max"));
					Double min = Double.parseDouble(parameter.getAttribute("min"));
					boolean allowArray = parameter.IsArray();
					if(!SysConfigUtil.vertifyParam(valueText.getText(), parameter.getType(), max, min,allowArray)){
						valueText.setText(values.get(paramName));	
						return;
					}	
				}
				values.replace(paramName,valueText.getText());
			}
		});
		valueText.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(final KeyEvent keye) {
				// Enter commits the field the same way as leaving it.
				if (keye.keyCode == SWT.CR) {
					if(SysConfigUtil.checkAttribute(parameter,"max") && SysConfigUtil.checkAttribute(parameter,"min")){ 
						Double max = Double.parseDouble(parameter.getAttribute("max"));
						Double min = Double.parseDouble(parameter.getAttribute("min"));
						boolean allowArray = parameter.IsArray();
						if(!SysConfigUtil.vertifyParam(valueText.getText(), parameter.getType(), max, min,allowArray)){
							valueText.setText(values.get(paramName));	
							return;
						}	
					}
					values.replace(paramName,valueText.getText());	
				}
			}
		});
	}

	/**
	 * Wires a shim attribute field, whose range check compares the attribute text against the
	 * parameter's own max, min and type. It commits the same way as addTextListener2, except that
	 * the revert maps a null start value to an empty string.
	 */
	private void addTextListener(final Text valueText,final String key,final Parameter parameter) {
		valueText.addVerifyListener(new VerifyListener() {
			/**
			 * 检查修改参数值是否合法
			 */
			@Override
			public void verifyText(VerifyEvent e) {
			     // Only digits pass, whatever the parameter type, so '-' and '.' can never be
			     // typed or pasted here: pasting "12" is accepted, while pasting "1.5" is rejected
			     // whole.
			     Pattern pattern = Pattern.compile("[\\d]*");
			     Matcher matcher = pattern.matcher(e.text);
					if(!matcher.matches()){ 
						e.doit = false; 
					}else{ 
						e.doit = true; 
					}
		   }
		});
		valueText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent focuse) {
				if(SysConfigUtil.checkAttribute(parameter,"max") && SysConfigUtil.checkAttribute(parameter,"min")){ 
					Double max = Double.parseDouble(parameter.getAttribute("max"));
					Double min = Double.parseDouble(parameter.getAttribute("min"));
					boolean allowArray = parameter.IsArray();
					if(!SysConfigUtil.vertifyParam(valueText.getText(), parameter.getType(), max, min,allowArray)){
						valueText.setText(values.get(key) == null ? "" : values.get(key));	
						return;
					}	
				}
				values.replace(key, valueText.getText());
			}
		});
		valueText.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(final KeyEvent keye) {
				if (keye.keyCode == SWT.CR) {
					if(SysConfigUtil.checkAttribute(parameter,"max") && SysConfigUtil.checkAttribute(parameter,"min")){ 
						Double max = Double.parseDouble(parameter.getAttribute("max"));
						Double min = Double.parseDouble(parameter.getAttribute("min"));
						boolean allowArray = parameter.IsArray();
						if(!SysConfigUtil.vertifyParam(valueText.getText(), parameter.getType(), max, min,allowArray)){
							valueText.setText(values.get(key) == null ? "" : values.get(key));	
							return;
						}	
					}
					values.replace(key, valueText.getText());	
				}
			}
		});
	}
	
	/**
	 * Adds title, close, minimize, maximize and resize trim, and blocks input to the application's
	 * other windows while the dialog is open.
	 */
	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.CLOSE|SWT.TITLE|SWT.MIN|SWT.MAX|SWT.RESIZE | SWT.APPLICATION_MODAL;
	}
	
	/**
	 * The field listeners have already committed the edits into values; assigning the map to
	 * itself leaves it as it is before the dialog closes.
	 */
	@Override
	protected void okPressed() {
		this.setValues(values);
		super.okPressed();
	}

	/**
	 * Returns the dialog's own map, not a copy, keyed as described on the values field.
	 */
	public LinkedHashMap<String, String> getValues() {
		return values;
	}

	public void setValues(LinkedHashMap<String, String> values) {
		this.values = values;
	}
}
