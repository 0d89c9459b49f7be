/*
 * Edits gain parameters grouped by name, building a tab only for the autoGain group and only when
 * it is present. Each scalar parameter gets one text field, and each array parameter gets one
 * field per element, with a working copy in arrayCopies and the element index stored in the
 * field's data. Keystrokes are filtered by type. Focus loss or Enter runs the range check, which
 * either marks the field invalid or writes the new value into values, as plain text or as a
 * rebuilt bracketed list. OK is ignored while any field is invalid.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.sysparameter.util.SysParamUtil;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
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

public class GainDialog extends Dialog{
	/**
	 * Group name to a map of parameter name to parameter; only the autoGain group is shown.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, Parameter>> params = null;
	/**
	 * Text fields whose latest range check failed; okPressed refuses to close while any is listed.
	 */
	private Set<Text> invalidTexts = new HashSet<>();
	/**
	 * Working copies of array values; the parameters take them from getValues after OK.
	 */
	private LinkedHashMap<String, CopyOnWriteArrayList> arrayCopies = new LinkedHashMap<>();
	/**
	 * Parameter name to string value, seeded from each parameter's current value as the fields are
	 * built. Later writes use replace, so only names seeded here can change.
	 */
	private LinkedHashMap<String, String> values = new LinkedHashMap<>();


	protected GainDialog(
			Shell parentShell, LinkedHashMap<String, LinkedHashMap<String, Parameter>> params) {
		super(parentShell);
		this.params = params;
		
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite comp = new Composite(scrolledComposite, SWT.SINGLE);
		GridLayout layout = new GridLayout(1,false);
		layout.marginTop = 5;layout.marginLeft = 5;layout.marginRight = 5;
    	layout.horizontalSpacing = 10;layout.verticalSpacing = 10;
    	comp.setLayout(layout);
    	comp.getShell().setText("Gain");
    	
    	TabFolder folder = new TabFolder(comp, SWT.NONE);
    	folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    	// Other groups in params get no tab.
    	String name = "autoGain";
    	if(params.containsKey(name)) {
    		TabItem tabItem = new TabItem(folder, SWT.NONE);
        	tabItem.setText(name);
        	Group autoGroup = SysConfigUtil.creatGroup(folder, SWT.NONE, name, SysConfigUtil.getGridData(true, 1), SysConfigUtil.getLayout(8,false));
    		tabItem.setControl(autoGroup);
    		Map<String, Parameter> paramMap = params.get(name);
    		for(String paramName : paramMap.keySet()) {
    			Parameter param = paramMap.get(paramName);
    			SysConfigUtil.createLabel(autoGroup, paramName,SysConfigUtil.getGridData(false,1),SWT.CENTER);
    			if(param.IsArray()) {
    				// Edits go into this copy, so editing never sets elements of the parameter's
    				// own list.
    				CopyOnWriteArrayList arrayList = new CopyOnWriteArrayList((CopyOnWriteArrayList)param.getValue());
    				arrayCopies.put(paramName, arrayList);
        			
    				if(arrayList.size()>0) {
        				for(int j=0;j<arrayList.size();j++) {
        					Text valueText = SysConfigUtil.createText(autoGroup, SWT.BORDER, arrayList.get(j).toString(), SysConfigUtil.getGridData(true, 1));
            				valueText.setToolTipText(SysParamUtil.getToolTipText(param));
            				// The element index lets checkAndChangeValue write the edited text
            				// back into the right slot of the copy.
            				valueText.setData(j);
            				addTextListener(valueText, param, paramName);
						}
        			}
    			}else {
    				Text valueText = SysConfigUtil.createText(autoGroup, SWT.BORDER, param.getStringValue(), SysConfigUtil.getGridData(true, 4));
    				valueText.setToolTipText(SysParamUtil.getToolTipText(param));
    				addTextListener(valueText, param, paramName);
    				valueText.setToolTipText(SysParamUtil.getToolTipText(param));
    			}
    			values.put(paramName, param.getStringValue());
    			Label descText = SysConfigUtil.createLabel(autoGroup, null, SysConfigUtil.getGridData(true, 3), SWT.LEFT);
    			String value = param.getAttribute("description");
    			// Shows the description attribute in brackets, or nothing when the attribute is
    			// missing or empty.
    			descText.setText("("+value+")");
    			if(value == null || value.isEmpty()) {
    				descText.setText("");
    			}
    		}
    	}
        scrolledComposite.setContent(comp);
        scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    	return comp;
	}
	
	private void addTextListener(Text valueText, Parameter param, String paramName) {
		valueText.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
				// e.text is only the inserted or pasted fragment, so the pattern checks that
				// fragment rather than the whole field. Integers allow digits, plus a minus sign
				// when the min attribute parses as a negative number. An empty fragment, as for a
				// deletion, matches and is allowed.
				if(param.getType().equals(ParaValueType.INTEGER)) {
					Pattern pattern = Pattern.compile("[\\d]*");
					if(SysConfigUtil.checkAttribute(param, "min")) {
						try {
							int min = Integer.parseInt(param.getAttribute("min"));
							if(min<0) {
								pattern = Pattern.compile("[-\\d]*");
							}
						} catch (Exception e1) {
						}
					}
					Matcher matcher = pattern.matcher(e.text);
					if (matcher.matches()) {
						e.doit = true;
					}else {
						e.doit = false;
					}
				}else if(param.getType().equals(ParaValueType.REAL)){
					// Reals follow the same rule and also allow a dot. A min attribute that fails
					// to parse leaves the pattern without the minus sign.
					Pattern pattern = Pattern.compile("[.\\d]*");
					if(SysConfigUtil.checkAttribute(param, "min")) {
						try {
							double min = Double.parseDouble(param.getAttribute("min"));
							if(min<0) {
								pattern = Pattern.compile("[-.\\d]*");
							}
						} catch (Exception e1) {
						}
					}
					Matcher matcher = pattern.matcher(e.text);
					if (matcher.matches()) {
						e.doit = true;
					}else {
						e.doit = false;
					}
				}
			}
		});
		// Focus loss and Enter run the same check, so a value is applied either way.
		valueText.addFocusListener(new FocusAdapter() {
				@Override
            	public void focusLost(FocusEvent e) {
                	checkAndChangeValue(valueText, param, paramName);
            	}
			});
		valueText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
            	// Pressing Enter applies the value without leaving the field.
            	if(e.keyCode == SWT.CR) {
            		checkAndChangeValue(valueText, param, paramName);
            	}
            }
		});
	}
	
	/**
	 * Checks the range only when both max and min attributes exist; a parameter lacking either
	 * accepts any text. A failed check logs, marks the field invalid and returns, so values keeps
	 * the last accepted value.
	 */
	protected void checkAndChangeValue(Text valueText, Parameter param, String paramName) {
		if(SysConfigUtil.checkAttribute(param, "max")
    			&& SysConfigUtil.checkAttribute(param, "min")) {
    		Double max = Double.parseDouble(param.getAttribute("max"));
    		Double min = Double.parseDouble(param.getAttribute("min"));
    		if(!SysConfigUtil.vertifyParam(valueText.getText(), param.getType(),
    				 max, min)) {
    			NMRLog.error(NLS.bind(Messages.AutomationDialog_log_invalid_check_maxormin, paramName));
    			invalidTexts.add(valueText);
    			return;
    		}
    		valueText.setText(valueText.getText());
    		invalidTexts.remove(valueText);
    	}
		
		// For arrays, the edited element is converted and stored at the field's index, then the
		// whole list is written back as text. For example, with elements 1, 2, 3 and the second
		// field set to 5, values gets [1,5,3].
		if(param.IsArray()) {
			CopyOnWriteArrayList arrayList = arrayCopies.get(paramName);
			int index = (Integer)valueText.getData();
			arrayList.set(index, SysConfigUtil.getParameterValue(valueText.getText(), param));
    		StringBuffer sb = new StringBuffer("[");
    		for(int i=0;i<arrayList.size();i++) {
    			if(i == arrayList.size()-1) {
    				sb.append(arrayList.get(i));
    			}else {
    				sb.append(arrayList.get(i)+",");
    			}
    		}
    		sb.append("]");
    		values.replace(paramName, sb.toString());
    	}else {
    		values.replace(paramName, valueText.getText());
    	}
	}
	
	@Override
	protected int getShellStyle() {//设置窗口可调整大小
		// APPLICATION_MODAL also blocks input to the application's other windows while the dialog
		// is open.
		return super.getShellStyle() | SWT.SHELL_TRIM | SWT.APPLICATION_MODAL;
	}
	
	@Override
	protected void okPressed() {
		// Keeps the dialog open while any field's last check failed. Correcting the field and
		// leaving it, or pressing Enter, clears the mark.
		if(!invalidTexts.isEmpty()) {
			return;
		}
		this.setValues(values);
		super.okPressed();
	}

	/**
	 * Returns the live map. After Cancel it still holds the values accepted before closing.
	 */
	public LinkedHashMap<String, String> getValues() {
		return values;
	}

	public void setValues(LinkedHashMap<String, String> values) {
		this.values = values;
	}
	
}
