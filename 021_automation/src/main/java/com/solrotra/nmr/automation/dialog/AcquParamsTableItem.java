/*
 * Builds one tab of editable acquisition parameters for an experiment and checks the edits. The
 * constructor copies the experiment's parameter map into tempParamList. loadTempParam then loads
 * the experiment's template, applies those values to the template's acquisition set and prepares
 * the auto set, whose parameters become rows in a general area and a hidden advanced area. Edits
 * go into tempParamList when a field loses focus, and checkAndSave validates them against the auto
 * set before writing them back to the experiment.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.constants.RolePermisConstants;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationExpTimeUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.database.H2.bean.automation.Role;
import com.solrotra.nmr.database.H2.bean.automation.User;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class AcquParamsTableItem {
	private static Logger logger = LoggerFactory.getLogger(AcquParamsTableItem.class);
	ExpData expData = null;
	/**
	 * Working copy of parameter values keyed by name, in insertion order. Only checkAndSave writes
	 * it back to expData.
	 */
	private Map<String, String> tempParamList = new LinkedHashMap<String, String>();
	/**
	 * Text field for each displayed parameter name, so that fields can be refreshed after a linked
	 * change.
	 */
	private Map<String, Text> texts = new HashMap<String, Text>();;
	/**
	 * Parameters shown as rows. It comes from the template's autopara entry or from the defaults
	 * for the dimension.
	 */
	ParameterSet autoParas = null;
	/**
	 * The template's acqupara set. It takes edited values, and updateRelativeParams reads
	 * dependent values back from it.
	 */
	ParameterSet acquActiveParams = null;
	
	public AcquParamsTableItem(TabFolder folder, ExpData expData){
		this.expData = expData;
		Map<String, String> params = expData.getParam();
		// Copying keeps edits out of the experiment's own map until checkAndSave. A null map gives
		// an empty working list.
		this.tempParamList = params != null ? new LinkedHashMap<String, String>(params) : new LinkedHashMap<String, String>();
		// Must run before the tab is built, because it sets autoParas and acquActiveParams. Its
		// false result is ignored, which leaves the tab empty.
		loadTempParam();
		this.createAcquTableItem(folder);
	}
	
	private void createAcquTableItem(TabFolder folder) {
		TabItem tabItem = new TabItem(folder, SWT.NONE);
		tabItem.setText(Messages.AutomationParamAcquDialog_title);
		Composite comp = new Composite(folder, SWT.NONE);
		GridLayout gropLayout = new GridLayout(8, false);
		gropLayout.marginHeight = 5;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 5;
		gropLayout.verticalSpacing = 5;
		comp.setLayout(gropLayout);
		tabItem.setControl(comp);
		
		// The tab and its grid already exist here, so a missing auto set still shows an empty tab.
		if (this.autoParas == null) {
			logger.error("autoParas == null");
			return;
		}
		
		List<Parameter> paraList = this.autoParas.getParameters();
		boolean hasAdvance = false;
		
		// The role of the experiment's user decides which fields are editable. A missing user or
		// role also leaves the tab empty.
		User user = AutomationDBUtil.getUserByName(expData.getUser());
		
		if (user == null) {
			logger.error("null == user");
			return;
		}
		
		Role userRole = AutomationDBUtil.getRoleById(user.getRoleid());
		if (userRole == null) {
			logger.error("null == userRole");
			return;
		}
		
		String editParamsType = userRole.getEditParamsType();
		String allowEditParams = userRole.getAllowEditParams();
		List<String> aList = new ArrayList<String>();
		// Under Customize, the allow list is the comma-separated names in allowEditParams, not
		// trimmed: "sw,ns" gives [sw, ns]. Other modes keep an empty list.
		if (RolePermisConstants.PERMIS_EDIT_PARAM_CUSTOMIZE.equals(editParamsType) && !allowEditParams.isEmpty()) {
			aList = Arrays.asList(allowEditParams.split(","));
		}
		
		// Parameter names known to the database. Under Customize, a field is editable only if its
		// name is both here and in the allow list.
		Set<String> allList = new HashSet<String>(AutomationDBUtil.getAllParametersName());
		
        // Parameters with no display group or with group general go into the main grid. Advanced
        // ones only set hasAdvance here, and parameters in any other group are not shown.
        for (Parameter para : paraList) {
			String displayGroup = para.getAttribute("displaygroup");

			if (displayGroup != null) {
				if (displayGroup.equals("advanced")) {
					hasAdvance = true;
				}
			}

			if (displayGroup != null && !displayGroup.equals("general")) {
				continue;
			}
			createParamRow(comp, para, editParamsType, aList, allList, false);
		}
		
		// Advanced rows go into a nested eight-column composite that spans the whole row. It is
		// hidden at start and toggled by the button.
		if (hasAdvance) {  
			Composite composite = new Composite(comp, SWT.NONE);  
			GridLayout gl = new GridLayout(8, false);   
			gl.marginWidth = 0;   
			gl.marginHeight=0;
			gl.verticalSpacing = 0;   
			gl.horizontalSpacing = 5;   
			composite.setLayout(gl);   
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));   
			final Button advBtn = new Button(composite, SWT.PUSH);   
			advBtn.setText("<<Advanced");   
			advBtn.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 8, 1)); 			
			final Composite advComp = new Composite(composite, SWT.NONE);   
			advBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleAdvanceButton(advBtn, advComp);
				}
			});
			GridLayout advancedGl = new GridLayout(8, false);   
			advancedGl.marginTop = 5;   
			advancedGl.marginWidth = 0;   
			advancedGl.marginHeight = 0;   
			advComp.setLayout(advancedGl);   
			advComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));   

			for (Parameter para : paraList) {
				String displayGroup = para.getAttribute("displaygroup");
				if (displayGroup != null && displayGroup.equals("advanced")) {
					createParamRow(advComp, para, editParamsType, aList, allList, true);
				}
			}
			SWTUtil.setVisible(advComp, false);
		}
	}
	
	/**
	 * Adds a label and a text field for one parameter. The value comes from tempParamList when the
	 * name is present there, and otherwise from the parameter itself.
	 */
	private void createParamRow(Composite parent, Parameter para, String editParamsType, List<String> aList, Set<String> allList, boolean isAdvanced) {
		final String paraName = para.getName();
		String paraValue  = "";

		if(tempParamList != null && tempParamList.containsKey(paraName)){
			paraValue = tempParamList.get(paraName);
		} else {
			paraValue = para.getStringValue();
		}
		
		SWTUtil.createLabel(parent, paraName, new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		int textStyle = SWT.BORDER;
		GridData textGd = null;
		boolean isScript = isScriptParam(para);
		// Parameters whose paratype is ParameterString get a six-column field followed by a
		// description label. All others get three columns, whatever their type.
		if (isScript) {
			textGd = new GridData(SWT.FILL, SWT.FILL, true, false, 6, 1);
		} else {
			textGd = para.getType().equals(ParaValueType.STRING) ? new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1) : new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		}

		final Text text = SWTUtil.createText(parent, textStyle, paraValue, textGd);
		
		final String maxAttr = para.getAttribute("max");
		final String minAttr = para.getAttribute("min");
		String description = para.getAttribute("description");
		String desLabel = "";
		if (description != null && !description.isEmpty()) {
			desLabel = description;
		}
		// Non-string parameters show their range in the tooltip, e.g. "min:0 max:100 (desc)". A
		// missing attribute prints as null.
		if (!para.getType().equals(ParaValueType.STRING)) {
			String tooltip = "min:" + minAttr + " max:" + maxAttr;
			if (!desLabel.isEmpty()) {
				tooltip += " (" + desLabel + ")";
			}
			text.setToolTipText(tooltip);
		} else if (!isScript && !desLabel.isEmpty()) {
			text.setToolTipText(desLabel);
		}
		
		texts.put(paraName, text);
		
		// General locks every advanced field. Customize locks any field that is not in both name
		// sets. Any other mode, such as All, leaves the field editable.
		if (isAdvanced && RolePermisConstants.PERMIS_EDIT_PARAM_GENERAL.equals(editParamsType)) {
			text.setEnabled(false);			
		} else if (RolePermisConstants.PERMIS_EDIT_PARAM_CUSTOMIZE.equals(editParamsType)) {
			if (!allList.contains(paraName) || aList == null || !aList.contains(paraName)) {
				text.setEnabled(false);
			}
		}
		
		// On focus loss, a changed value is checked and stored. The check compares with
		// tempParamList, so a name that is absent there always counts as changed.
		text.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e) {
				String currentVal = tempParamList.get(paraName);
				String newText = text.getText().trim();
				if(currentVal == null || !currentVal.equals(newText)){
					// Scalar strings go straight to the linked update. Numbers must pass
					// vertifyParam within min and max; otherwise the field and tempParamList go
					// back to the parameter's current value, and a non-numeric min or max text
					// causes the same revert.
					if(!para.IsArray()){
						if (para.getType().equals(ParaValueType.STRING)) {
							updateRelativeParams(para.getName(), newText);
						} else {
							try {
								if (AutomationUtil.vertifyParam(newText, para.getType(), Double.parseDouble(maxAttr), Double.parseDouble(minAttr))) {
									updateRelativeParams(para.getName(), newText);
								} else {
									text.setText(para.getStringValue());
									setToTempParamList(para.getName(), para.getStringValue());
								}
							} catch (NumberFormatException e1) {
								text.setText(para.getStringValue());
								setToTempParamList(para.getName(), para.getStringValue());
							}
						}
					}else{
						// Array values are stored only when they are bracketed, e.g. "[1,2,3]".
						// Otherwise tempParamList is left as it was, though the field keeps the
						// typed text.
						if(newText.startsWith("[") && newText.endsWith("]")){
							setToTempParamList(para.getName(), newText);
						}
					}
				}
			}
		});
		
		if (isScript) {
			SWTUtil.createLabel(parent, desLabel, new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		}
	}

	private boolean isScriptParam(Parameter para) {
		String paratype = para.getAttribute("paratype");
		if("ParameterString".equals(paratype)){
			return true;
		}
		return false;
	}
	
    /**
     * Sets the value on the acquisition set through setValueWithJS. It then copies every shown
     * field that also exists in that set back from it, so values changed as a side effect appear
     * in both the fields and tempParamList. A name outside the acquisition set changes nothing, so
     * that edit is not recorded.
     */
    protected void updateRelativeParams(String name, String trim) {
        if (acquActiveParams.contains(name)) {
            acquActiveParams.getParameter(name).setValueWithJS(trim, true,true, true);
            for (String textName : texts.keySet()) {
                if (acquActiveParams.contains(textName)) {
                    String newVal = acquActiveParams.getParameter(textName).getStringValue();
                    texts.get(textName).setText(newVal);
                    tempParamList.put(textName,newVal);
                }
            }
        }
        return;
    }

	/**
	 * Toggles the advanced area and grows or shrinks the shell by the area's preferred height. For
	 * example, a 120-pixel area turns a 400-pixel-high shell into 520 when opened. The button
	 * reads <<Advanced while closed and Advanced>> while open.
	 */
	protected void handleAdvanceButton(Button advBtn, Composite advComp) {
		Shell shell = advComp.getShell();
		Point shellSize = shell.getSize();
		// Measured before toggling, so the same height is added on opening and removed on closing.
		Point compositeSize = advComp.computeSize(-1, -1, true);
		int compositeHeight = compositeSize.y;
		if (advComp.getVisible()) {
			SWTUtil.setVisible(advComp, !advComp.getVisible());
			shell.setSize(shellSize.x, shellSize.y - compositeHeight);
			advBtn.setText("<<Advanced");
		} else {
			SWTUtil.setVisible(advComp, !advComp.getVisible());
			shell.setSize(shellSize.x, shellSize.y + compositeHeight);
			advBtn.setText("Advanced>>");
		}
	}
	
    /**
     * Loads <experiment>.jar from the template directory and fills acquActiveParams and autoParas.
     * Returns false when the directory or the acqupara set is missing, and in that case autoParas
     * stays null.
     */
    public boolean loadTempParam() {
        //Get template
    	File templateFile = AutomationConfig.GetInstance().getTemplateDirectory();

        if (templateFile == null) {
            logger.error("failed to get template file");
            return false;
        }
        File file = new File(templateFile, this.expData.getExperiment() + ".jar");
        Map<String, NmrData> templateParamSet = TemplateProvider.getInstance().getParameters(file);
        // pre process NmrData
        NmrData nmrData = templateParamSet.get("acqupara");
        if (nmrData instanceof ParameterSet) {
        	this.acquActiveParams = (ParameterSet) nmrData;
        }
        if (this.acquActiveParams == null) {
            logger.error("acqu active param is null!, failed to load template.");
            return false;
        }

        if(templateParamSet.containsKey("autopara")){
        	nmrData = templateParamSet.get("autopara");
        	if (nmrData instanceof ParameterSet) {
        		this.autoParas = (ParameterSet) nmrData;
            }
        }
        
		// Saved values are applied to the acquisition set, so it starts from the experiment's
		// values rather than the template defaults.
		for(String paramName : tempParamList.keySet()){
			if(acquActiveParams.contains(paramName)){
				acquActiveParams.getParameter(paramName).setValue(tempParamList.get(paramName), true, true, false);
			}
		}
        
        // A non-empty auto set takes each matching value from the acquisition set, so its rows
        // show the experiment's values. Without an autopara entry, autoParas stays null and no
        // rows are built.
        if (this.autoParas != null) {
        	if(this.autoParas.size() != 0){
	        	for (String name : this.autoParas.getParalist().keySet()) {
	        		if (acquActiveParams.contains(name)) {
		        		this.autoParas.getParameter(name).setValue(acquActiveParams.getParameter(name).getValue());
		        	}
	        	}
        	}else{
        		// An empty auto set is replaced by the defaults for the dimension. The dimension
        		// falls back to 1 when the parameter is absent or not an integer.
        		int dim = 1;
        		if(acquActiveParams.contains("dimension")){
        			try{
			        	String dimPara = acquActiveParams.getParameter("dimension").getStringValue();
			        	dim = Integer.valueOf(dimPara);
        			} catch(Exception e) {
        				logger.debug("Parse dim para fail, " + e.getMessage());
        			}
        		}
        		this.autoParas = AutomationConfig.GetInstance().getDefaultAutoPara(dim);
        	}
        }
        WorkspaceManager.getInstance().addJSForPara(this.acquActiveParams);
        return true;
    }

	private void setToTempParamList(String key, String value) {
		tempParamList.put(key, value);
	}

	/**
	 * Parses each edited value that belongs to the auto set to the parameter's type and calls
	 * checkValue on it. The first failure returns a message naming the parameter and leaves
	 * expData unchanged. Names outside the auto set, and real arrays, are not checked. On success
	 * the map is stored on the experiment, its estimated acquisition time is recalculated, and an
	 * empty string is returned.
	 */
	public String checkAndSave() {
		for(Map.Entry<String, String> entry : this.tempParamList.entrySet()){
			if(this.autoParas != null && this.autoParas.contains(entry.getKey())){
				Parameter autoPara = this.autoParas.getParameter(entry.getKey());
				ParaValueType paramType = autoPara.getType();
				try {
					if(paramType == ParaValueType.REAL){
						if(!autoPara.IsArray()) {
							double param = Double.valueOf(entry.getValue());
							if(!autoPara.checkValue(param)){
								return "Invalid parameter "+entry.getKey()+" value";
							}
						}
					} else if(paramType == ParaValueType.INTEGER){
						int param = Integer.valueOf(entry.getValue());
						if(!autoPara.checkValue(param)){
							return "Invalid parameter "+entry.getKey()+" value";
						}
					} else if(paramType == ParaValueType.LONG){
						long param = Long.valueOf(entry.getValue());
						if(!autoPara.checkValue(param)){
							return "Invalid parameter "+entry.getKey()+" value";
						}
					} else {
						if(!autoPara.checkValue(entry.getValue())){
							return "Invalid parameter "+entry.getKey()+" value";
						}
					}
				} catch (Exception e) {
					return "Invalid parameter "+entry.getKey()+" value";
				}
			}
		}
		expData.setParam(tempParamList);
		int acquireTime = AutomationExpTimeUtil.getExpAcquireEstimateTime(expData);
		expData.setEstimateTime(acquireTime);
		return "";
	}
}
