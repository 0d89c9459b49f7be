/*
 * Presents automation parameters as a scrolling, tabbed form, with one tab per group, and records
 * edited values as strings keyed by parameter name. createDialogArea builds the rows, with one
 * text field per element for array parameters, and seeds the values map. Each field's listeners
 * filter keystrokes and call checkAndChangeValue on focus loss or Enter. That method range-checks
 * the text, then updates values and, for arrays, the list returned by the parameter's getValue. A
 * failed range check sets a shared flag that stops okPressed from closing the dialog.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.sysparameter.util.SysParamUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class AutomationDialog extends Dialog {

	private LinkedHashMap<String, LinkedHashMap<String, Parameter>> params = null;
	/**
	 * Outcome of the most recent range check on any field; a field lacking max or min leaves it
	 * unchanged, and a later passing check on any field sets it back to true.
	 */
	private boolean isCheckOk = true;
	/**
	 * Keyed by parameter name alone, so a name that appears in two groups shares one entry,
	 * holding the later group's start value. After an edit, array parameters are stored in the
	 * form "[a,b,c]".
	 */
	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	
	protected AutomationDialog(Shell parentShell,
			LinkedHashMap<String, LinkedHashMap<String, Parameter>> paramMap) {
		super(parentShell);
		this.params = paramMap;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite comp = new Composite(scrolledComposite,  SWT.SINGLE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		comp.setLayout(layout);
		
		comp.getShell().setText(Messages.AutomationDialog_Dialog_automation_title);
		TabFolder folder = new TabFolder(comp, SWT.NONE);
		folder.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true,1,1));
		for(String name:params.keySet()){
			final TabItem tabItem = new TabItem(folder, SWT.NONE);
			tabItem.setText(name);
	        // Each row uses eight columns: the name label (1), then one field per array element (1
	        // each) or a single field spanning 4, then the description (3). A plain parameter or a
	        // four-element array fills a row exactly; arrays of other lengths wrap or leave gaps.
	        final Group autoGroup = SysConfigUtil.creatGroup(folder,SWT.NONE, name, SysConfigUtil.getGridData(true, 1), SysConfigUtil.getLayout(8, false));
			tabItem.setControl(autoGroup);
			final Map<String, Parameter> paramMap = params.get(name);
			for(String paramName : paramMap.keySet()){
				final Parameter param = paramMap.get(paramName);
				SysConfigUtil.createLabel(autoGroup, paramName,SysConfigUtil.getGridData(false, 1), SWT.CENTER);
				 if(param.IsArray()){
					 // The parameter value is cast to CopyOnWriteArrayList; an empty list creates
					 // no fields, so the row holds only the name and the description.
					 CopyOnWriteArrayList arrayList = (CopyOnWriteArrayList)param.getValue();
					 if(arrayList.size()>0){
						 for(int j=0;j<arrayList.size();j++){
							 Text valueText = SysConfigUtil.createText(autoGroup,SWT.BORDER, arrayList.get(j).toString(), SysConfigUtil.getGridData(true, 1));
							 valueText.setToolTipText(SysParamUtil.getToolTipText(param));  
							 // The element index stored on the widget tells checkAndChangeValue
							 // which slot of the list to overwrite.
							 valueText.setData(j);
							 addTextListener( valueText,  param, paramName);
						 }
					 }
				}else{
					Text valueText = SysConfigUtil.createText(autoGroup,SWT.BORDER, param.getStringValue(), SysConfigUtil.getGridData(true, 4));
					valueText.setToolTipText(SysParamUtil.getToolTipText(param)); 
					addTextListener( valueText,  param, paramName);
					valueText.setToolTipText(SysParamUtil.getToolTipText(param)); 
				}
				 values.put(paramName,param.getStringValue());
				 Label descText = SysConfigUtil.createLabel(autoGroup, null, SysConfigUtil.getGridData(true, 3), SWT.LEFT);
				 String value = param.getAttribute("description");
				 descText.setText("("+value+")");
				 if(value == null || value.isEmpty()){
					 descText.setText("");
				 }
			}
		}
		scrolledComposite.setContent(comp);
		scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return comp;
	}

	/**
	 * Shared by every field, including each element field of an array, so all of them commit
	 * through checkAndChangeValue.
	 */
	private void addTextListener(final Text valueText,final Parameter param,final String paramName) {
		valueText.addVerifyListener(new VerifyListener() {
			/**
			 * 检查修改参数值是否合法
			 */
			@Override
			public void verifyText(VerifyEvent e) {
				// Only the inserted fragment is matched, so deletions with an empty fragment
				// always pass. INTEGER allows digits, and REAL also allows '.'. '-' is added only
				// when min parses below zero, and other types pass unfiltered.
				if(param.getType().equals(ParaValueType.INTEGER)){ 
					Pattern pattern = Pattern.compile("[\\d]*");
					if(SysConfigUtil.checkAttribute(param,"min")){
						try{
							int min = Integer.parseInt(param.getAttribute("min"));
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
				}else if(param.getType().equals(ParaValueType.REAL)){ 
					Pattern pattern = Pattern.compile("[.\\d]*");
					if(SysConfigUtil.checkAttribute(param,"min")){ 
						try{
							double min = Double.parseDouble(param.getAttribute("min"));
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
				 checkAndChangeValue(valueText,param, paramName);	
			}
		});
		valueText.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(final KeyEvent keye) {
				// Enter runs the same check as leaving the field.
				if (keye.keyCode == SWT.CR) {
					 checkAndChangeValue(valueText,param, paramName);	
				}
			}
		});
	}
	
	/**
	 * 检查参数值最大最小值有效性
	 */
	protected void checkAndChangeValue(final Text valueText, final Parameter param, final String paramName) {
		// Runs only when both max and min attributes exist. On failure the typed text stays in the
		// field, the error is logged and values is not updated, so values keeps the last accepted
		// value while isCheckOk blocks OK.
		if(SysConfigUtil.checkAttribute(param,"max") && SysConfigUtil.checkAttribute(param,"min")){ 
			Double max = Double.parseDouble(param.getAttribute("max"));
			Double min = Double.parseDouble(param.getAttribute("min"));
			if(!SysConfigUtil.vertifyParam(valueText.getText(), param.getType(), max, min)){
				NMRLog.error(NLS.bind(Messages.AutomationDialog_log_invalid_check_maxormin, paramName));
				isCheckOk = false;
				return;
			}else{
				valueText.setText(valueText.getText());
				isCheckOk = true;
			}	
		}
		// The text is converted by getParameterValue and written to the widget's index, and then
		// the whole list is rendered again: elements 1, 5 and 3 give "[1,5,3]".
		if(param.IsArray()){
			CopyOnWriteArrayList arrayList = (CopyOnWriteArrayList)param.getValue();
			int index = (Integer)valueText.getData();
			arrayList.set(index,SysConfigUtil.getParameterValue(valueText.getText(), param));
			StringBuffer sb = new StringBuffer("[");
			for(int i = 0; i < arrayList.size(); i++){
				if(i==arrayList.size()-1){
					sb.append(arrayList.get(i));
				}else{
					sb.append(arrayList.get(i)+",");
				}
			}
			sb.append("]");
			values.replace(paramName,sb.toString());
		}else{
			values.replace(paramName, valueText.getText());
		}
	}
	
	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.CLOSE|SWT.TITLE|SWT.MIN|SWT.MAX|SWT.RESIZE | SWT.APPLICATION_MODAL;
	}
	
	/**
	 * Returning without calling super keeps the dialog open while the last range check has failed.
	 */
	@Override
	protected void okPressed() {
		if(!isCheckOk){
			return;
		}
		this.setValues(values);
		super.okPressed();
	}

	/**
	 * Returns the dialog's own map, not a copy.
	 */
	public LinkedHashMap<String, String> getValues() {
		return values;
	}

	public void setValues(LinkedHashMap<String, String> values) {
		this.values = values;
	}
}
