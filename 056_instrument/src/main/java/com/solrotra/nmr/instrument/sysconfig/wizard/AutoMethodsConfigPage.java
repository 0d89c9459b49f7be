/*
 * Builds the wizard page for automatic methods and carries its edits back to the experiment
 * controller and to the probe's stm.xml. The constructor registers for controller HTTP data and
 * asks for the "auto" and "autoshim" configurations. handleHttpData parses the replies into
 * autoParams and autoshimParams, which createTabFolderPart turns into Lock, Gain and Shim tabs;
 * the tuning tab is filled from stm.xml into stmParams. Widget listeners write edits straight into
 * the shared Parameter objects, so the maps carry the edited values. Once content is loaded,
 * saveUIParamToFile serializes the three maps: auto and autoshim go to the controller, the STM
 * document is written to stm.xml and sent, and the calibration page is rebuilt when the V2 flag
 * changes.
 */
package com.solrotra.nmr.instrument.sysconfig.wizard;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.stm.exp.STMParamsManager;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.instrument.util.AuditLogUtil;
import com.solrotra.nmr.instrument.util.ServicesUtil;
import com.solrotra.nmr.sysparameter.util.SysParamUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;

/**
 * system configuration wizard autoMethod page
 * STM tuning, autoLock, autoGain, autoShim
 */
public class AutoMethodsConfigPage extends SysConfigPage implements IHttpDataListener {

	/**
	 * Method combo of the tuning group; the Version combo's listener selects it and enables or
	 * disables it.
	 */
	private Combo methodCb=null;
	private Composite stmComposite=null;
	/**
	 * Thresholds group, cleared and refilled in place by createOrRefreshThreArea when the
	 * More/Hide button is pressed.
	 */
	private Group threGroup=null;
	/**
	 * When false, the thresholds area shows only the first eight entries plus any entry named
	 * Default.
	 */
	private boolean showMore=false; 
	/**
	 * Groups of the controller's "auto" configuration, keyed by group name and then by parameter
	 * name. The Lock tab reads the "autoLock" group and the Gain tab reads "autoGain". It stays
	 * null until handleHttpData receives it.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, Parameter>> autoParams = null;
	/**
	 * Groups of the "autoshim" configuration, with the separately received GradShim3D group added
	 * under that key. Each group becomes a tab of the Shim folder.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, Parameter>> autoshimParams = null;
	/**
	 * Groups parsed from the probe's stm.xml; only "others" and "thresholds" are shown.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, Parameter>> stmParams = null;
	/**
	 * Last contents received or sent for each document, used as the old value when an update is
	 * audit-logged.
	 */
	private String autoXml = "";
	private String autoShimXml = "";
	private String gradShim3DXml = "";
    /**
     * True when the STM Version value starts with "V2"; on save it is compared with the extent-VNA
     * state.
     */
    private boolean stmIsV2 = false;

	protected AutoMethodsConfigPage(String pageName) {
		super(pageName);
		setTitle(Messages.SYSWIZARD_AutoMethod);
		// The listener is registered before the two requests go out, so replies arriving as code
		// 265 in handleHttpData find it in place.
		addHttpListener();
		ServicesUtil.askCtrlConfig("auto");
		ServicesUtil.askCtrlConfig("autoshim");
	}
	
	@Override
	protected void createTabFolderPart() {
		super.createTabFolderPart();
		
		// The tuning tab is built in every case; Lock, Gain and Shim appear only if both
		// controller maps were already filled when the folder is built.
		createSTMTabItem();//STM
		
		if (autoParams != null && autoshimParams != null) {
			createLockTabItem();//Lock
			createGainTabItem();//Gain
			createShimTabItem();//Shim
		}
	}
	
	@Override
	protected void saveUIParamToFile() {
		// Does nothing before the page content is loaded. Afterwards the base class saves first,
		// and then the auto, autoshim and STM documents are pushed out.
		if (!isContentLoaded) {
			return;
		}

		super.saveUIParamToFile();
		updateParam2ExpCtrl();
	}
	
	/**
	 * Builds the Lock tab from the "autoLock" group in a six-column grid, where each row is a name
	 * label, a value area and a description label. Array parameters get one text per element, each
	 * one column wide, so a four-element array fills the row exactly. Parameters with a bracketed
	 * items attribute get a read-only combo, and the rest get a text; both span four columns.
	 */
	private void createLockTabItem() {
		//create tab item 
		CTabItem ctabItem=new CTabItem(cTabFolder, SWT.NULL);
		ctabItem.setText(Messages.SYSWIZARD_Lock);
		
		//create Composite for ctabItem
		ScrolledComposite scrolledComposite = new ScrolledComposite(cTabFolder, SWT.H_SCROLL|SWT.V_SCROLL);
		ctabItem.setControl(scrolledComposite);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		
		Composite composite=new Composite(scrolledComposite, SWT.NULL);
		composite.setLayoutData(SWTUtil.getFillGridData());
		composite.setLayout(new GridLayout(1, false));
		
		Group lockGroup=SWTUtil.createGroup(composite, SWT.NULL, Messages.SYSWIZARD_AutoLock, 
				SWTUtil.getFillGridData(), new GridLayout(6, false));
		String name = "autoLock";
		
		//add component
		if (autoParams != null && autoParams.containsKey(name)) {
			Map<String, Parameter> paramMap = autoParams.get(name);
			for (final String paramName : paramMap.keySet()) {
				final Parameter param = paramMap.get(paramName);
				SWTUtil.createLabel(lockGroup, paramName, SWTUtil.getGridData(1));
				
				// Each element text remembers its index through setData, which checkAndChangeValue
				// uses to replace that element; an empty array gives no fields.
				if(param.IsArray()){
					CopyOnWriteArrayList arrayList = (CopyOnWriteArrayList) param.getValue();
					if (arrayList.size()>0) {
						for (int j = 0; j < arrayList.size(); j++) {
							Text valueText = SWTUtil.createText(lockGroup, SWT.BORDER,
									arrayList.get(j).toString(),SWTUtil.getGridData(1));
							valueText.setData(j);
							addTextListener(valueText, param, paramName);
						}
					}
				} else {
					String itemsValue = param.getAttribute("items");
					if (itemsValue != null && !itemsValue.isEmpty()) {
						// Only a bracketed list makes a combo; an items value without brackets
						// leaves the row with no value widget. The text between the first "[" and
						// the first "]" is split on commas, so "[Off,On]" gives the choices Off
						// and On.
						if (itemsValue.startsWith("[") && itemsValue.endsWith("]"))  {
							String value = param.getStringValue();
							itemsValue= itemsValue.substring(1, itemsValue.indexOf("]"));
							final String[] items =itemsValue.split(",");
							final String enumStr = param.getAttribute("enum");
							final Combo valueComb = SWTUtil.createCombo(lockGroup, 
									SWT.BORDER | SWT.READ_ONLY,  items, SWTUtil.getGridData(4));

							// With a bracketed enum attribute, the combo shows items but the
							// parameter stores the enum at the same position. With items [Off,On],
							// enum [0,1] and value 1, the combo shows On. When the two lists
							// differ in length, the initial text is left unset.
							if (enumStr != null && !enumStr.isEmpty()
									&& enumStr.startsWith("[") && enumStr.endsWith("]")) {
								String enumValue= enumStr.substring(1, enumStr.indexOf("]"));
								String enums[] = enumValue.split(",");
								if (items.length == enums.length) {
									for (int i = 0; i < items.length; i++) {
										if (value.equals(enums[i])) {
											valueComb.setText(items[i]);
										}
									}
								}
							} else {
								valueComb.setText(value);
							}
							valueComb.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									String inputValue = valueComb.getText();

									if (enumStr != null && !enumStr.isEmpty()
											&& enumStr.startsWith("[") && enumStr.endsWith("]")) {
										String enumValue= enumStr.substring(1, enumStr.indexOf("]"));
										String enums[] = enumValue.split(",");
										// In the example above, selecting Off stores 0. The loop
										// stops at the shorter list, so an item with no matching
										// enum stores nothing.
										for (int i = 0; i < items.length && i < enums.length; i++) {
											if (inputValue.equals(items[i])) {
												param.setValue(enums[i]);
											}
										}
									} else {
										param.setValue(inputValue);
									}
								}
							});
						}
					} else {
						final Text valueText = SWTUtil.createText(lockGroup, SWT.BORDER,
								param.getStringValue(), SWTUtil.getGridData(4));
						addTextListener(valueText, param, paramName);
					}
				}
				
				// A missing or empty description still produces a label, which keeps the row's
				// column count.
				String desc = "";
				if (param.getAttribute("description") != null  && !param.getAttribute("description").isEmpty()) {
					desc = param.getAttribute("description");
				}
				SWTUtil.createLabel(lockGroup, desc, SWTUtil.getGridData(1));
				
			}
		}
		
		// Setting the minimum size from the content's preferred size makes scroll bars appear once
		// the tab is smaller than its content.
		scrolledComposite.setContent(composite);
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	/**
	 * Builds the Tuning tab around stmComposite, the composite that createOrRedrawSTMGroup(true)
	 * later clears and refills.
	 */
	private void createSTMTabItem() {
		//create tab item 
		CTabItem ctabItem=new CTabItem(cTabFolder, SWT.NULL);
		ctabItem.setText(Messages.SYSWIZARD_Tuning);
		
		//create Composite for ctabItem
		ScrolledComposite scrolledComposite = new ScrolledComposite(cTabFolder, SWT.H_SCROLL|SWT.V_SCROLL);
		ctabItem.setControl(scrolledComposite);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		
		stmComposite=new Composite(scrolledComposite, SWT.NULL);
		stmComposite.setLayoutData(SWTUtil.getFillGridData());
		stmComposite.setLayout(new GridLayout(1, false));
		
		createOrRedrawSTMGroup(false);
		scrolledComposite.setContent(stmComposite);
		scrolledComposite.setMinSize(stmComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	//create or redraw the STM tuning and thresholds part
	private void createOrRedrawSTMGroup(boolean redraw){
		// On redraw, every child is disposed and the section is rebuilt from stm.xml, which also
		// replaces stmParams, so STM edits not yet saved are discarded.
		if (stmComposite!= null && redraw) {
			for (Control c : stmComposite.getChildren()) {
				c.dispose();			
			}
		}
		// stm.xml is located by console version and the probe's hardware model. Without it the tab
		// stays empty and stmParams keeps its previous value.
		String version = CompManager.getInstance().getHardwareModel("probe");
		File stmFile = ConfigFileManager.getSystemProbeFilePath(NMRGlobal.getInstance().getConsoleVersion(), 
	  			version , "stm.xml");
		if (stmFile == null) {
			logger.error("stm.xml isn't exists");
			return;
		}
		String stmFilePath = stmFile.getAbsolutePath();
		stmParams=SysConfigUtil.getSystemParam(stmFilePath);
		if (stmParams != null && !stmParams.isEmpty()) {
			for (String groupName : stmParams.keySet()) {
				LinkedHashMap<String, Parameter> paramMap = stmParams.get(groupName);
				if ("others".equals(groupName)) {
					Group tuningGroup= SWTUtil.createGroup(stmComposite, SWT.NULL, Messages.SYSWIZARD_STM,
							SWTUtil.getFillGridData(), new GridLayout(3, false));
					for (final String paramName : paramMap.keySet()) {
						// From the "others" group only Version and Method get widgets; other
						// entries are not shown but remain in stmParams.
						if ("Version".equals(paramName) || "Method".equals(paramName)) {
							final Parameter parameter = paramMap.get(paramName);
							if ("Version".equals(paramName)) {
								SWTUtil.createLabel(tuningGroup, Messages.SYSWIZARD_Version, SWTUtil.getGridData(1));
								// The stored Version sets stmIsV2 on every build, redraws
								// included.
								stmIsV2 = parameter.getStringValue().startsWith("V2");
							} else if ("Method".equals(paramName)) {
								SWTUtil.createLabel(tuningGroup, Messages.SYSWIZARD_Method, SWTUtil.getGridData(1));
							}
							Map<String, String> attrs = parameter.getAttributes();
							// Unlike the Lock tab, the items attribute here is a plain comma list
							// without brackets.
							if (!attrs.isEmpty() && attrs.containsKey("items")) {
								String[] items = attrs.get("items").split(",");
								final Combo combo = SWTUtil.createCombo(tuningGroup, 
										SWT.READ_ONLY,  items, SWTUtil.getGridData(2));
								if ("Method".equals(paramName)) {
									// A Version starting with V3 locks the Method choice at build
									// time. This reads the map, so it does not depend on whether
									// Version's widget was built first.
									if (paramMap.containsKey("Version")&&paramMap.get("Version").getStringValue().startsWith("V3")) {
										combo.setEnabled(false);
									}
									methodCb=combo;
								}
								combo.setText(parameter.getStringValue());
								combo.addModifyListener(new ModifyListener() {
									@Override
									public void modifyText(ModifyEvent e) {
										// Changing Version to a V3 value forces Method to its
										// second item and disables it; any other Version selects
										// the first item and re-enables it.
										if ("Version".equals(paramName)) {
											if (combo.getText().startsWith("V3")) {
												if (methodCb != null) {
													methodCb.select(1);
													methodCb.setEnabled(false);
												}
											} else {
												if (methodCb != null) {
													methodCb.select(0);
													methodCb.setEnabled(true);
												}
											}
											if (combo.getText().startsWith("V2")) {
												stmIsV2 = true;
											}else {
												stmIsV2 = false;											
											}
										}
										// Every change is written to the parameter at once,
										// Version included.
										parameter.setValue(combo.getText());
									}
								});
							} else {
								final Text text = SWTUtil.createText(tuningGroup, SWT.BORDER,
										parameter.getStringValue(), SWTUtil.getGridData(3));
								text.addFocusListener(new FocusAdapter() {
									@Override
									public void focusLost(FocusEvent e) {
										// An emptied text is not stored, so the parameter keeps
										// its last value.
										if (!text.getText().isEmpty()) {
											parameter.setValue(text.getText());
										}
									}
								});
							}
						}
					}
				} else if ("thresholds".equals(groupName)) {
					// Six columns match the six title labels: the entry name followed by five
					// attribute values per row.
					threGroup=SWTUtil.createGroup(stmComposite, SWT.MULTI, Messages.SYSWIZARD_Thresholds,
							SWTUtil.getFillGridData(), new GridLayout(6, false));
					createOrRefreshThreArea(false);
				}
			}
		} else {
			logger.error("Failed to get stm parameters");
			return;
		}
		
		if (redraw) {
			stmComposite.layout();
			((ScrolledComposite)stmComposite.getParent()).setMinSize(stmComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
	}
	
	/**
	 * Fills threGroup with a title row, one row per threshold entry, and a More/Hide button. With
	 * refresh, the old children are disposed first and the tab is laid out again.
	 */
	private void createOrRefreshThreArea(boolean refresh){
		if (threGroup != null && refresh) {
			for (Control c : threGroup.getChildren()) {
				c.dispose();
			}
		}
		String[] titles={Messages.SYSWIZARD_Name, Messages.SYSWIZARD_Exact, 
				Messages.SYSWIZARD_Coarse, Messages.SYSWIZARD_Complete,
				Messages.SYSWIZARD_Maxtimes, Messages.SYSWIZARD_CuveFound};
		for (String string : titles) {
			SWTUtil.createLabel(threGroup, string, SWTUtil.getGridData(1));
		}
		int count=0;
		LinkedHashMap<String, Parameter> paramMap = stmParams.get("thresholds");
		for (final String paramName : paramMap.keySet()) {
			// count advances only for rows that are shown. With showMore off, the first eight
			// entries (count 0 to 7) are shown, later ones are skipped, and an entry named Default
			// is still shown wherever it sits.
			if (!showMore &&count>7&& !"Default".equals(paramName)) {
				continue;
			}
			final Parameter parameter = paramMap.get(paramName);
			SWTUtil.createLabel(threGroup, paramName, SWTUtil.getGridData(1));
			Map<String, String> attrs = parameter.getAttributes();
			if (attrs != null) {
				// Each attribute becomes a text that accepts positive decimal input. On focus loss
				// a non-empty value replaces that attribute; an empty one is ignored.
				for (final String attrName : attrs.keySet()) {
					final Text text = SWTUtil.createText(threGroup, SWT.BORDER,
							attrs.get(attrName), SWTUtil.getGridData(1));
					text.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
					text.addFocusListener(new FocusAdapter() {
						@Override
						public void focusLost(FocusEvent e) {
							if (!text.getText().isEmpty()) {
								parameter.addAttribute(attrName, text.getText());
							}
						}
					});
				}
			}
			count++;
		}
		//add separator
		SWTUtil.createLabel(threGroup, null, SWTUtil.getGridData(5));
		Button creatButton = SWTUtil.creatButton(threGroup, Messages.SYSWIZARD_More, SWTUtil.getGridData(1));
		if (showMore) {
			creatButton.setText(Messages.SYSWIZARD_Hide);
		} else {
			creatButton.setText(Messages.SYSWIZARD_More);
		}
		creatButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The handler rebuilds the whole area, disposing the button that fired it along
				// with the other children.
				showMore=!showMore;
				createOrRefreshThreArea(true);
			}
		});
		// On refresh the group, the tab composite and the scroll minimum are recalculated so that
		// the larger or smaller area fits.
		if (refresh) {
			threGroup.layout();
			stmComposite.layout();
			((ScrolledComposite)stmComposite.getParent()).setMinSize(stmComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
	}
	
	/**
	 * gain tab shows
	 */
	@SuppressWarnings("unchecked")
	private void createGainTabItem()
	{
		// One row per "autoGain" parameter: a name label and a text spanning the other two
		// columns, validated and committed through addTextListener. Unlike the Lock tab, there is
		// no description column.
		Composite gainComp = SWTUtil.createCTabItem(cTabFolder,Messages.SYSWIZARD_Gain, new GridLayout());
		
		Group gainGroup=SWTUtil.createGroup(gainComp, SWT.MULTI, Messages.SYSWIZARD_AutoGain, 
				SWTUtil.getFillGridData(), new GridLayout(3, false));
		String name = "autoGain";
		if (autoParams != null && autoParams.containsKey(name)) {
			Map<String, Parameter>  paramMap = autoParams.get(name);
			for (final String paramName : paramMap.keySet()) {
				final Parameter param = paramMap.get(paramName);
				SWTUtil.createLabel(gainGroup,paramName,SWTUtil.getGridData(1));
				
				final Text valueText = SWTUtil.createText(gainGroup,SWT.BORDER,
						param.getStringValue(),SWTUtil.getGridData(2));
				valueText.setToolTipText(SysParamUtil.getToolTipText(param));
				addTextListener(valueText, param, paramName);
			}
		}
	}
	
	/**
	 * shim tab shows
	 */
	@SuppressWarnings("unchecked")
	private void createShimTabItem()
	{
		// The Shim tab holds a nested folder with one tab per autoshimParams group in map order;
		// the GradShim3D group gets its own tab there.
		Composite shimComp = SWTUtil.createCTabItem(cTabFolder,Messages.SYSWIZARD_Shim, new GridLayout());
		
		CTabFolder shimTabFolder  = new CTabFolder(shimComp, SWT.BORDER);
		shimTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		if(autoshimParams != null && !autoshimParams.isEmpty()){
			//create each part of $shim 
			for(final String item : autoshimParams.keySet()){
				
				// Group names other than the four known ones get an empty tab title.
				String localName = getNLSName(item);
				CTabItem ctabItem=new CTabItem(shimTabFolder, SWT.NULL);
				ctabItem.setText(localName);
				
				//create Composite for ctabItem
				ScrolledComposite scrolledComposite = new ScrolledComposite(shimTabFolder, SWT.H_SCROLL|SWT.V_SCROLL);
				ctabItem.setControl(scrolledComposite);
				scrolledComposite.setAlwaysShowScrollBars(false);
				scrolledComposite.setExpandHorizontal(true);
				scrolledComposite.setExpandVertical(true);
				
				Composite composite=new Composite(scrolledComposite, SWT.NULL);
				composite.setLayoutData(SWTUtil.getFillGridData());
				composite.setLayout(new GridLayout(1, false));
				
				//local name Group
				Group group = SWTUtil.createGroup(composite, SWT.MULTI, localName, 
						SWTUtil.getFillGridData(), new GridLayout(3, false));
				LinkedHashMap<String, Parameter> paramMap = autoshimParams.get(item);
				for (String name : paramMap.keySet()) {
					final Parameter parameter = paramMap.get(name);

					SWTUtil.createLabel(group, name, SWTUtil.getGridData(1));
					// There are three row kinds: an items list gives a read-only combo, an enable
					// attribute gives a check box plus a text, and anything else gives a plain
					// validated text.
					LinkedHashMap<String, String> attrs = (LinkedHashMap<String, String>) parameter.getAttributes();
					if (!attrs.isEmpty() && attrs.containsKey("items")) {
						String[] items = attrs.get("items").split(",");
						final Combo combo = SWTUtil.createCombo(group, 
								SWT.READ_ONLY,  items, SWTUtil.getGridData(2));
						combo.setText(parameter.getStringValue());
						combo.addModifyListener(new ModifyListener() {
							@Override
							public void modifyText(ModifyEvent e) {
								parameter.setValue(combo.getText());
							}
						});
					} else if (!attrs.isEmpty() && attrs.containsKey("enable")) {
						// The check box enables the text and writes "true" or "false" into the
						// same attribute map, which is then set back on the parameter. Any enable
						// value other than "true" starts unchecked and disabled.
						String enable = attrs.get("enable");
						final Button enableBtn = SWTUtil.createButton(group, SWT.CHECK, "Enable", 
								new GridData(0, SWT.CENTER, false, false, 1, 1));
						final Text text = SWTUtil.createText(group, SWT.BORDER,
								parameter.getStringValue(), SWTUtil.getGridData(1));
						text.setToolTipText(SysParamUtil.getToolTipText(parameter));
						
						if(enable.equals("true")){
							enableBtn.setSelection(true);
							text.setEnabled(true);
						} else {
							enableBtn.setSelection(false);
							text.setEnabled(false);
						}
						
						enableBtn.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								if (enableBtn.getSelection()) {
									attrs.put("enable", "true");
									text.setEnabled(true);
								} else {
									attrs.put("enable", "false");
									text.setEnabled(false);
								}
								
								parameter.setAttributes(attrs);
							}
						});
						
						text.addModifyListener(new ModifyListener() {
							@Override
							public void modifyText(ModifyEvent e) {
								// A missing min or max counts as 0. Input is checked as an
								// integer; a rejected value is not stored, and the stored one is
								// put back when focus leaves.
								double minValue = 0d;
								double maxValue = 0d;
								
								if(attrs.containsKey("min")){
							        minValue = Double.parseDouble(attrs.get("min"));
								}
								if(attrs.containsKey("max")){
							        maxValue = Double.parseDouble(attrs.get("max"));
								}
								
								if(SysConfigUtil.vertifyParam(text.getText(), ParaValueType.INTEGER, maxValue, minValue, true)){
									parameter.setValue(text.getText());
								}
							}
						});
						text.addFocusListener(new FocusAdapter() {
							@Override
							public void focusLost(FocusEvent e) {
								if (!text.getText().equals(parameter.getStringValue())) {
									text.setText(parameter.getStringValue());
								}
							}
						});
					} else {
						final Text text = SWTUtil.createText(group, SWT.BORDER, 
								parameter.getStringValue(), SWTUtil.getGridData(2));
						addTextListener(text, parameter, name);
					}
				}
				
				scrolledComposite.setContent(composite);
				scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
		} 
		// Shows the first group's tab when the folder opens.
		shimTabFolder.setSelection(0);
	}
	
	/**
	 * Maps group keys to localized titles; an unknown key is logged and yields an empty string.
	 */
	private String getNLSName(String item) {
		String nlsName="";
		switch (item) {
		case "GradShim":
			nlsName = Messages.SYSWIZARD_GradShim;
			break;
		case "SearchShim":
			nlsName = Messages.SYSWIZARD_SearchShim;
			break;

		case "GradShim3D":
			nlsName = Messages.SYSWIZARD_GradShim3D;
			break;
		case "AutoGain":
			nlsName = Messages.SYSWIZARD_AutoGain;
			break;
		default:
			logger.error("the item mismatch ");
			break;
		}
		return nlsName;
	}
	
	/**
	 * Input is filtered by type: INTEGER texts accept only integer input, REAL texts accept
	 * decimal input, and other types are unfiltered. The value is committed on focus loss or when
	 * Enter is pressed, both through checkAndChangeValue.
	 */
	private void addTextListener(final Text valueText, final Parameter param, final String paramName) {
		if (param.getType().equals(ParaValueType.INTEGER)) {
			valueText.addVerifyListener(VerifyListenerUtils.getIntVerifyListener());
		} else if (param.getType().equals(ParaValueType.REAL)) {
			valueText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		}

		valueText.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				checkAndChangeValue(valueText, param, paramName);
			}
		});
		valueText.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR) { 
					checkAndChangeValue(valueText, param, paramName);
				}
			}
		});
		valueText.setToolTipText(SysParamUtil.getToolTipText(param));
	}

	/**
	 * The range check runs only when both max and min pass SysConfigUtil.checkAttribute. A failure
	 * shows an error in the page description and leaves the parameter unchanged; a pass clears the
	 * description.
	 */
	protected void checkAndChangeValue(Text valueText, Parameter param, String paramName) {
		if (SysConfigUtil.checkAttribute(param,"max") && SysConfigUtil.checkAttribute(param,"min")) {
			Double max= Double.parseDouble(param.getAttribute("max"));
			Double min= Double.parseDouble(param.getAttribute("min"));

			if(!SysConfigUtil.vertifyParam(valueText.getText(), param.getType(), max, min)){
				setDescription(paramName + "value error");
				return;
			} else {
				setDescription(null);
			}
		}
		// Array parameters are stored as a bracketed list. The element at the text's index is
		// replaced and the whole list is rejoined, so editing index 1 of [1,2,3] to 5 stores
		// "[1,5,3]".
		if(param.IsArray()){
			CopyOnWriteArrayList arrayList = (CopyOnWriteArrayList) param.getValue();
			int index = (int) valueText.getData();
			arrayList.set(index, SysConfigUtil.getParameterValue(valueText.getText(), param));
			StringBuffer sb = new StringBuffer("[");
			for(int i=0;i<arrayList.size();i++){
				if (i==arrayList.size()-1) {
					sb.append(arrayList.get(i));
				} else {
					sb.append(arrayList.get(i)+",");	
				}
			}
			sb.append("]");
			param.setValue(sb.toString());
		} else {
			param.setValue(valueText.getText());
		}
	}

	/**
	 * Pushes the auto and autoshim documents to the controller and writes the STM document to
	 * stm.xml, audit-logging each against its last known contents.
	 */
	protected void updateParam2ExpCtrl() {
		if (autoParams != null && !autoParams.isEmpty()) {
			String contents = SysConfigUtil.getXmlDoc(autoParams);
			//update data to exp control 
			ServicesUtil.updateCtrlConfig("auto", contents);
			AuditLogUtil.printAutoXMLUpdated("auto", contents, autoXml);
			autoXml = contents;
		}

		if (autoshimParams != null && !autoshimParams.isEmpty()) {
			// The controller takes autoshim as two documents joined by "*", the same split
			// handleHttpData applies on receipt. GradShim3D is lifted out under an "others" group
			// for its own document, then put back so the UI map stays whole. Without a GradShim3D
			// entry, nothing is sent.
			if (autoshimParams.containsKey("GradShim3D")) {
				LinkedHashMap<String, LinkedHashMap<String, Parameter>> othersParams = new LinkedHashMap<>();
				othersParams.put("others", autoshimParams.get("GradShim3D"));
				autoshimParams.remove("GradShim3D");
				String gshim3DContents = SysConfigUtil.getXmlDoc(othersParams);
				String autoContents = SysConfigUtil.getXmlDoc(autoshimParams);
				//update data to exp control 
				ServicesUtil.updateCtrlConfig("autoshim", autoContents + "*" + gshim3DContents);
				autoshimParams.put("GradShim3D", othersParams.get("others"));
				
				AuditLogUtil.printAutoXMLUpdated("autoshim", autoContents, autoShimXml);
				AuditLogUtil.printAutoXMLUpdated("GradShim3D", gshim3DContents, gradShim3DXml);
				// The sent contents become the baseline for the next audit comparison.
				autoShimXml = autoContents;
				gradShim3DXml = gshim3DContents;
			}
		}

		if (stmParams != null && !stmParams.isEmpty()) {
			File stmFile = ConfigFileManager.getSystemProbeFilePath(NMRGlobal.getInstance().getConsoleVersion(),
					CompManager.getInstance().getHardwareModel("probe"), "stm.xml");

			String stmXmlDoc = SysConfigUtil.getXmlDoc(stmParams);			
			// An empty document skips the file write, the listener event and the controller
			// update. A failed file write is only logged, and listeners and the controller are
			// still updated.
			if (!stmXmlDoc.isEmpty()) {
				AuditLogUtil.printSTMXMLUpdated(stmXmlDoc);
				if (!SysConfigUtil.string2XmlFile(stmXmlDoc, stmFile.getAbsolutePath())) {
					logger.error("failed to save stm.xml");
				}
				
				NmrListeners.getInstance().fireReadStmParam();
				ServicesUtil.updateCtrlConfig("stmConfig", stmXmlDoc);
			} 

			// The calibration page is rebuilt only when the V2 flag differs from the current
			// extent-VNA state. stmIsV2 starts from the stored Version and then follows the
			// Version combo.
			if (stmIsV2 != STMParamsManager.getInstance().isExtentVNA()) {
				// The calibration page is looked up by name and updated only if it is a
				// CalibrationPage.
				IWizardPage page = getWizard().getPage("calibration");
				if (page instanceof CalibrationPage) {
					CalibrationPage caPage = (CalibrationPage)page;
					caPage.createOrUpdateSTMGroupByVersion(stmIsV2);
				}
			}
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Unregisters from the experiment controller, balancing the constructor's registration.
		removeHttpListener();
	}
	
	//-----------------------http data relevants---------------------------------------
	
	private void addHttpListener() {
		// Looks up the experiment-control service through OSGi, registers for code 265 (the code
		// handleHttpData filters on), and then releases the service reference. Any missing link is
		// logged and registration is skipped.
		if (Activator.getOsgiContext() == null ) {
			logger.error("osgi context is null");
			return;
		}
		
		ServiceReference ref = (ServiceReference) Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName()) ;
		if (ref == null ) {
			logger.error("experiment control service reference is not found");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			logger.error("experiment control service is not found");
			return;
		}
		if (!expCtrlService.addHttpDataListener(265, this)) {
			logger.error("failed to add status listener to Experiment Controller");
		}
		Activator.getOsgiContext().ungetService(ref);
	}
	
	private void removeHttpListener() {
		// Uses the same service lookup as addHttpListener; the reference is released after the
		// listener is removed.
		if (Activator.getOsgiContext() == null ) {
			logger.error("osgi context is null");
			return;
		}
		
		ServiceReference ref = (ServiceReference) Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName()) ;
		if (ref == null ) {
			logger.error("experiment control service reference is not found");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			logger.error("experiment control service is not found");
			return;
		}
		if (!expCtrlService.removeHttpDataListener(this)) {
			logger.error("failed to add status listener to Experiment Controller");
		}
		Activator.getOsgiContext().ungetService(ref);
	}
	
	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		// data names the document and minor holds its text; other codes are ignored.
		if (info == 265) {
			String typeName = String.valueOf(data);
			String contents = String.valueOf(minor);
			if (typeName.equals("auto")) {
				// The raw text is kept as the audit baseline for the next save.
				autoParams = SysConfigUtil.parseContents(contents);
				autoXml = contents;
			} else if (typeName.equals("autoshim")) {
				// The text must split on "*" into exactly two parts, the autoshim document and the
				// GradShim3D document; any other count leaves the maps unchanged.
				String[] arrContents = contents.split("\\*");
				if (arrContents.length != 2) {
					logger.error("contents length is not 2.");
					return;
				}
				autoshimParams = SysConfigUtil.parseContents(arrContents[0]);
				autoShimXml = arrContents[0];
				LinkedHashMap<String, LinkedHashMap<String, Parameter>> gshim3dParams = SysConfigUtil.parseContents(arrContents[1]);
				gradShim3DXml = arrContents[1];
				// If either part parses to nothing, the method returns before the GradShim3D entry
				// is added, with autoshimParams already replaced.
				if (autoshimParams.isEmpty() || gshim3dParams.isEmpty()) {
					logger.error("autoshimParams or gshim3dParams is empty.");
					logger.error("contents: " + contents);
					NMRLog.error("Failed to parse parameters.");
					return;
				}
				//add gshim3d at the end of autoshimParams
				autoshimParams.put("GradShim3D", gshim3dParams.get("others"));
			}
		}
	}
	
	/**
	 * Rebuilds only the STM section from stm.xml; nothing happens until content is loaded.
	 */
	public void redrawAutoMethodPage() {
		if (!isContentLoaded) {
			return;
		}
		createOrRedrawSTMGroup(true);
	}
}
