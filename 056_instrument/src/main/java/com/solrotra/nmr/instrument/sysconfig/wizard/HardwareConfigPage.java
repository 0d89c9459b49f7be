/*
 * Builds the hardware page of the system configuration wizard, with tabs for the magnet, shim
 * coils, level meters, probe, console addresses, RF amplifiers, auto sample changer, and
 * optionally temperature and spin. Each group makes editable copies of the component objects held
 * by CompManager and stores them in paramsMap, and SWT listeners write user edits into those
 * copies. When the page is saved, the update methods copy the edited values back onto the live
 * components, set change flags and write audit entries. saveConfigToFileAndNotify then serializes
 * the hardware XML, pushes the configuration to the controller through ServicesUtil and fires
 * listeners based on those flags. The page also registers itself as an HTTP data listener: digital
 * lock parameters arrive asynchronously in handleHttpData and are read both by a polling worker
 * thread and at save time.
 */
package com.solrotra.nmr.instrument.sysconfig.wizard;

import com.solrotra.nmr.common.system.GlobalConfigIO;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.InstParamManager;
import com.solrotra.nmr.consolecfg.cards.Card;
import com.solrotra.nmr.consolecfg.components.AutoSampleChanger;
import com.solrotra.nmr.consolecfg.components.Component;
import com.solrotra.nmr.consolecfg.components.Console;
import com.solrotra.nmr.consolecfg.components.Gradient;
import com.solrotra.nmr.consolecfg.components.Host;
import com.solrotra.nmr.consolecfg.components.Lock;
import com.solrotra.nmr.consolecfg.components.Magnet;
import com.solrotra.nmr.consolecfg.components.Master;
import com.solrotra.nmr.consolecfg.components.OpcUa;
import com.solrotra.nmr.consolecfg.components.Preamplifier;
import com.solrotra.nmr.consolecfg.components.Recv;
import com.solrotra.nmr.consolecfg.components.RfPwrAmplifier;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.consolecfg.components.SpinCtrlUnit;
import com.solrotra.nmr.consolecfg.components.TempCtrlUnit;
import com.solrotra.nmr.consolecfg.components.Xmtr;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.core.probeparams.util.ProbeheadReader;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2MeterParamManager;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.sample.exp.SampleManager;
import com.solrotra.nmr.instrument.spin.dialog.EdspinDialog;
import com.solrotra.nmr.instrument.spin.dialog.InitializationDialog;
import com.solrotra.nmr.instrument.spin.exp.SpinManager;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.instrument.sysconfig.dialog.ChanneActlFreqSetDialog;
import com.solrotra.nmr.instrument.sysconfig.dialog.InstParamsDialog;
import com.solrotra.nmr.instrument.temperature.exp.TempDefaultParams;
import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.instrument.util.AuditLogUtil;
import com.solrotra.nmr.instrument.util.ServicesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;

/**
 * cTabFolder, isContentLoaded and logger are used here without being declared, so they come from
 * SysConfigPage. The page implements IHttpDataListener so that handleHttpData can receive the
 * digital lock parameter reply requested by syncDigitalLockParams.
 */
public class HardwareConfigPage extends SysConfigPage implements IHttpDataListener{

	/** Parameters set by the UI controls */
	private Map<String,Object> paramsMap = new HashMap<String,Object>();
	
	/** Whether the configuration of the shimming coil is changed or not */
	private boolean isShimConfigChanged = false;
	
	/** Whether the resolution of the shim coil is changed or not */
	private boolean isShimResolutionChanged = false;
	
	/** Whether the IP of a component is changed or not */
	private boolean isIPModify = false;
	
	/** Indicate whether the enable or slot num of autosamplechanger changed.
	 * It is a flag to update autosamplechanger. */
	private boolean isSlotNumOrEnableChanged;
	
	/** Params map that need to be updated */
	private LinkedHashMap<String,String> instParamUpdateMap = new LinkedHashMap<String,String>();
	
	/** SWT components on the page */
	private Composite consoleComp = null;		
	/**
	 * Holds the layer number of the preamplifier chosen in the F19 combo. updateRFParams refreshes
	 * it and writes it to NMRGlobal.
	 */
	private int defaultF19Channel = 1;//default reciver 
	/**
	 * Filled by initF19ChannelInfo from CompManager.getPreampIdAndLayerno, mapping preamplifier id
	 * to layer number.
	 */
	private Map<String, Integer> f19ChannelMap = new LinkedHashMap<String, Integer>();//id,layno
	/**
	 * Same layer numbers as f19ChannelMap, but keyed by the text shown in f19combo, with any
	 * "preamp_" prefix removed.
	 */
	private Map<String, Integer> showF19ChannelMap = new LinkedHashMap<String, Integer>();//id for show,layno
	private Combo f19combo = null;
	/**
	 * Kept as a field so the coil type and resolution listeners can refill its items.
	 */
	private Combo setsCb = null;		
	private Group magnetGroup = null;
	private Group shimCoilGroup = null;
	private Group probeGroup = null;
	private Group powerAmplifierGroup = null;
	private Group preamplifierGroup = null;
	private Group filterGroup = null;
	private Group ascGroup = null;
	private Group tempGroup = null;
	private Group spinGroup = null;
	/**
	 * Outer key is a parameter group such as "global", and the inner map goes from parameter name
	 * to Parameter. It stays null until handleHttpData receives the first reply. It is volatile
	 * because the worker thread in syncDigitalLockParams polls it and the save code reads it.
	 */
	private volatile LinkedHashMap<String, LinkedHashMap<String, Parameter>> digitalLockParams = null;
	/**
	 * XML form of the digital lock parameters as last received or saved. It is used as the old
	 * side of the audit log when the feedback direction is saved.
	 */
	private volatile String digitalLockXml = "";
	/**
	 * Its item index is the value of the FeedbackDirection parameter: 0 is Forward and 1 is
	 * Reverse. It stays hidden until that parameter has been received.
	 */
	private Combo digitalCombo = null;
	private Label digitalLabel = null;
	
	/**
	 * The HTTP listener is registered at construction time and removed in dispose, so the page can
	 * receive digital lock replies before its tabs are built.
	 */
	protected HardwareConfigPage(String pageName) {
		super(pageName);
		this.setTitle(Messages.SYSWIZARD_Hardware);
		addHttpListener();
	}
	
	@Override
	protected void createTabFolderPart() {
		super.createTabFolderPart();
		createMagnetTabItem();
		createProbeTabItem();
		createConsoleTabItem();		
		createRFTabItem();
		createASCTabItem();
		if(UserPermissionsUtil.hasPermissions("Temperature Settings")){
			createTempTabItem();
		}
		if(UserPermissionsUtil.hasPermissions("Spin Settings")){
			createSpinTabItem();
		}
	}
	/** The save method for this page */
	@Override
	protected void saveUIParamToFile(){
		// If the content was never loaded, paramsMap holds no edit copies, and saving would
		// rewrite the configuration with no user input. The save is skipped instead.
		if(!isContentLoaded)
			return;
		// The order matters: the superclass save runs first, then the edits are copied onto the
		// live components, and only then is the hardware XML serialized from those components.
		// Serializing before the update would write the old values.
		super.saveUIParamToFile();
		updateAllModuleParameters();
		saveConfigToFileAndNotify();
	}
	
	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}
	
	/**
	 * Create the 'Magnent' tab item.
	 * It contains magnent, shim coil information and level meters.
	 */
	private void createMagnetTabItem() {
		Composite magnetComp = SWTUtil.createCTabItem(cTabFolder, Messages.SYSWIZARD_Magnet, new GridLayout());
		magnetGroup = SWTUtil.createGroup(magnetComp, SWT.NONE, Messages.SYSWIZARD_Magnet, SWTUtil.getFillGridData(), new GridLayout(3, false));
		// Called with false on first build. This returns at once if the content is not loaded yet,
		// which leaves magnetGroup empty until a redraw.
		createOrRedrawMagnetGroup(false);
		
		shimCoilGroup = SWTUtil.createGroup(magnetComp, SWT.NONE, Messages.SYSWIZARD_ShimCoils, SWTUtil.getFillGridData(), new GridLayout(3,false));
		createOrRedrawShimGroup(false);
		
		Group grpLevelMeter = SWTUtil.createGroup(magnetComp, SWT.NONE, Messages.SYSWIZARD_LevelMeter, SWTUtil.getFillGridData(), new GridLayout(1,false));
		
		// add level meter item
		CTabFolder ltb = new CTabFolder(grpLevelMeter, SWT.NONE);
		ltb.setLayoutData(SWTUtil.getGridData(1));
		ltb.setLayout(new GridLayout(1, false));
		//nitrocomp
		Composite nitrocomp = SWTUtil.createCTabItem(ltb, Messages.SYSWIZARD_Nitrogen, new GridLayout(3, false));
		
		// The parameter definition supplies the spinner range through its "min" and "max"
		// attributes. Integer.parseInt throws if either attribute is missing or not an integer.
		Parameter n2AlertValueParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter("n2alertvalue");
		SWTUtil.createLabel(nitrocomp, Messages.SYSWIZARD_AlarmValue+" (%)", SWTUtil.getGridData(1));
		final Spinner n2AlarmSp = SWTUtil.createSpinner(nitrocomp, SWT.BORDER, 30, SWTUtil.getGridData(2));
		n2AlarmSp.setMinimum(Integer.parseInt(n2AlertValueParam.getAttribute("min")));
		n2AlarmSp.setMaximum(Integer.parseInt(n2AlertValueParam.getAttribute("max")));
		// The range is set before the selection because an SWT Spinner clamps its selection into
		// the current range. The active value, not the definition's default, is what gets shown.
		n2AlarmSp.setSelection(Integer.parseInt( HeN2MeterParamManager.getInstance().getActiveParam("n2alertvalue")));
		n2AlarmSp.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The UI key "n2alarmvalue" differs from the parameter name "n2alertvalue".
				// updateMagnentParams maps it back. The value is recorded only when the spinner
				// loses focus.
				paramsMap.put("n2alarmvalue", n2AlarmSp.getSelection());
			}
		});
		
		Parameter n2trilParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter("n2automeasureinterval");
		SWTUtil.createLabel(nitrocomp, Messages.SYSWIZARD_DataTranInterval+" (s)", SWTUtil.getGridData(1));
		final Spinner n2trilSp = SWTUtil.createSpinner(nitrocomp, SWT.BORDER, 1800, SWTUtil.getGridData(2));
		n2trilSp.setMinimum(Integer.parseInt(n2trilParam.getAttribute("min")));
		n2trilSp.setMaximum(Integer.parseInt(n2trilParam.getAttribute("max")));
		n2trilSp.setSelection(Integer.parseInt(HeN2MeterParamManager.getInstance().getActiveParam("n2automeasureinterval")));
		n2trilSp.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Stored as "n2datainterval", which updateMagnentParams saves into
				// "n2automeasureinterval".
				paramsMap.put("n2datainterval", n2trilSp.getSelection());
			}
		});
		
		//helinumcomp
		Composite heliumcomp = SWTUtil.createCTabItem(ltb, Messages.SYSWIZARD_Helinum, new GridLayout(3, false));
		
		Parameter heAlertValueParam = HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter("healertvalue");
		SWTUtil.createLabel(heliumcomp, Messages.SYSWIZARD_AlarmValue+" (%)", SWTUtil.getGridData(1));
		final Spinner heAlarmSp = SWTUtil.createSpinner(heliumcomp, SWT.BORDER, 30, SWTUtil.getGridData(2));
		heAlarmSp.setMinimum(Integer.parseInt(heAlertValueParam.getAttribute("min")));
		heAlarmSp.setMaximum(Integer.parseInt(heAlertValueParam.getAttribute("max")));
		heAlarmSp.setSelection(Integer.parseInt(HeN2MeterParamManager.getInstance().getActiveParam("healertvalue")));
		heAlarmSp.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Stored as "healarmvalue", which updateMagnentParams saves into "healertvalue".
				paramsMap.put("healarmvalue", heAlarmSp.getSelection());
			}
		});
		
		Parameter hetrilParam =  HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter("heautomeasureinterval");
		SWTUtil.createLabel(heliumcomp, Messages.SYSWIZARD_DataTranInterval+" (H)", SWTUtil.getGridData(1));
		final Text hetrilText = SWTUtil.createText(heliumcomp, SWT.BORDER, "3600", SWTUtil.getGridData(2));
		// Unlike the other three fields this is free text accepting positive floats. The
		// placeholder "3600" is replaced by the parameter's string value, or by "-1" when the
		// parameter is absent.
		hetrilText.setText(hetrilParam==null? "-1" : hetrilParam.getStringValue());
		hetrilText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		hetrilText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// An empty text leaves the previous entry (or no entry) in paramsMap, so clearing
				// the box does not save an empty interval.
				if(!hetrilText.getText().isEmpty())
					paramsMap.put("hedatainterval", hetrilText.getText());
			}
		});
		
		ltb.setSelection(0);		
	}

	/**
	 * Create or or redraw the group of shim coil information.
	 * @param isRedraw
	 */
	private void createOrRedrawShimGroup(boolean isRedraw){
		// On a redraw the old controls are disposed first, so the new rows are not appended after
		// the stale ones.
		if(isRedraw){
			for (Control child : shimCoilGroup.getChildren()) {
				child.dispose();
			}
		}

		final ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
	    
		//Create a shimcoil object to store modified data
		final ShimCoil tempCoil = new ShimCoil();
		tempCoil.id = shimCoil.id;
		tempCoil.coilnum = shimCoil.coilnum;
		tempCoil.shim_Type = shimCoil.shim_Type;
		tempCoil.resolution = shimCoil.resolution;
		tempCoil.ctrlInterface = shimCoil.ctrlInterface;
		tempCoil.powerType = shimCoil.powerType;
		paramsMap.put(shimCoil.id, tempCoil);
		
		SWTUtil.createLabel(shimCoilGroup, Messages.SYSWIZARD_ShimPowerType, SWTUtil.getGridData(1));
		final Combo typePowerType = SWTUtil.createCombo(shimCoilGroup, SWT.READ_ONLY, new String[]{"V1","V2"}, SWTUtil.getGridData(2));
		// The listener is attached after the initial setText, so loading the current value does
		// not count as an edit. On a READ_ONLY combo, setText only takes effect when the value
		// matches one of the items.
		typePowerType.setText(shimCoil.powerType);
		typePowerType.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				tempCoil.powerType = typePowerType.getText();
			}
		});
		
		
		SWTUtil.createLabel(shimCoilGroup, Messages.SYSWIZARD_CoilType, SWTUtil.getGridData(1));
		final Combo typeCb = SWTUtil.createCombo(shimCoilGroup, SWT.READ_ONLY, new String[]{"Normal","Matrix"}, SWTUtil.getGridData(2));
		typeCb.setText(shimCoil.shim_Type);
		typeCb.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The number of coil sets offered depends on both the type and the resolution.
				// Changing the type therefore reloads the list from SysConfigUtil.getCoilsNum and
				// selects its first entry.
				tempCoil.shim_Type = typeCb.getText();
				if(setsCb != null){
					setsCb.setItems(SysConfigUtil.getCoilsNum(tempCoil.shim_Type,tempCoil.isHighResolution()));
					setsCb.select(0);
				}
			}
		});

		SWTUtil.createLabel(shimCoilGroup, Messages.SYSWIZARD_CoilSets, SWTUtil.getGridData(1));
		// setsCb is created after the type combo's listener, so that listener checks it for null.
		setsCb = SWTUtil.createCombo(shimCoilGroup, SWT.READ_ONLY, SysConfigUtil.getCoilsNum(tempCoil.shim_Type,tempCoil.isHighResolution()), SWTUtil.getGridData(2));
		setsCb.setText(String.valueOf(shimCoil.coilnum));
		setsCb.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Empty text is skipped so that Integer.valueOf never receives it, for example
				// while the item list is being replaced.
				if(!setsCb.getText().isEmpty())
					tempCoil.coilnum = Integer.valueOf(setsCb.getText());
			}
		});

		SWTUtil.createLabel(shimCoilGroup, Messages.SYSWIZARD_Resolution, SWTUtil.getGridData(1));
		final Combo resolutionCb = SWTUtil.createCombo(shimCoilGroup, SWT.READ_ONLY, new String[]{"16bit","20bit"}, SWTUtil.getGridData(2));
		resolutionCb.setText(shimCoil.resolution);
		resolutionCb.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The current set count is saved before the list is reloaded, then restored. If
				// the new list does not contain that count, the read-only combo ignores the
				// setText call.
				tempCoil.resolution = resolutionCb.getText();
				String defaultValue = setsCb.getText();
				if(setsCb != null){
					setsCb.setItems(SysConfigUtil.getCoilsNum(tempCoil.shim_Type,tempCoil.isHighResolution()));
					setsCb.setText(defaultValue);
				}
			}
		});

		SWTUtil.createLabel(shimCoilGroup, Messages.SYSWIZARD_ControlInterface, SWTUtil.getGridData(1));
		final Combo interfaceCb = SWTUtil.createCombo(shimCoilGroup, SWT.READ_ONLY, new String[]{"CAN","LVDS"}, SWTUtil.getGridData(2));
		interfaceCb.setText(shimCoil.ctrlInterface);
		interfaceCb.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				tempCoil.ctrlInterface = interfaceCb.getText();
			}
		});
		
		// The parent is laid out as well because the regrown group may change size within the tab.
		if(isRedraw){
			shimCoilGroup.layout();
			shimCoilGroup.getParent().layout();
		}
	}
	
	/**
	 * Create or redraw the group of magnet information.
	 * @param isRedraw
	 */
	public void createOrRedrawMagnetGroup(boolean isRedraw){
		if(!isContentLoaded)
			return;
		if(isRedraw){
			for (Control child : magnetGroup.getChildren()) {
				child.dispose();
			}
		}
		
		final Magnet magnet = CompManager.getInstance().getMagnet();
		if(magnet == null){
			logger.error("Failed to get magnet information");
			return;
		}
		
		//Create a magnet object to store modified data
		final Magnet tempMagnet = new Magnet();
		tempMagnet.id = magnet.id;
		tempMagnet.frequency = magnet.frequency;
		paramsMap.put("magnet", tempMagnet);
		
		SWTUtil.createLabel(magnetGroup, Messages.SYSWIZARD_ID, SWTUtil.getGridData(1));
		final Text idTt = SWTUtil.createText(magnetGroup, SWT.BORDER, tempMagnet.id, SWTUtil.getGridData(2));
		// The id accepts only characters allowed by the file name verify listener. An empty id is
		// ignored on focus loss, so the id can never be saved as empty.
		idTt.addVerifyListener(VerifyListenerUtils.getFileNameVerifyListener());
		idTt.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(!idTt.getText().isEmpty())
					tempMagnet.id = idTt.getText();
			}
		});
		
		SWTUtil.createLabel(magnetGroup, Messages.SYSWIZARD_Frequency, SWTUtil.getGridData(1));
		final Text freqText = SWTUtil.createText(magnetGroup, SWT.BORDER, String.valueOf(magnet.frequency), SWTUtil.getGridData(2));
		freqText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		freqText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The positive-float verify listener limits the text to values Double.parseDouble
				// can normally read. An empty box keeps the previous frequency.
				if(!freqText.getText().isEmpty())
					tempMagnet.frequency = Double.parseDouble(freqText.getText());
			}
		});
				
		
		if(isRedraw){
			magnetGroup.layout();
		}
	}
	
	/**
	 * Create the 'probe' tab item.
	 */
	private void createProbeTabItem() {
		Composite probeComp = SWTUtil.createCTabItem(cTabFolder, Messages.SYSWIZARD_Probe, new GridLayout());
		probeGroup = SWTUtil.createGroup(probeComp, SWT.NONE, Messages.SYSWIZARD_Probe, SWTUtil.getFillGridData(), new GridLayout(3, false));
		createOrRedrawProbeGroup(false);
	}
	
	/**
	 * Create or redraw the group of probe information.
	 * @param refresh
	 */
	public void createOrRedrawProbeGroup(boolean refresh){
		if(!isContentLoaded)
			return;
		
		// The probeinfo.xml path depends on both the console version and the probe hardware model.
		// When the file or its parse is missing, the method returns before disposing the old
		// controls, so a refresh leaves the previous rows in place.
		String probeVersion = CompManager.getInstance().getHardwareModel("probe");
		File probinfofile = ConfigFileManager.getSystemProbeFilePath(NMRGlobal.getInstance().getConsoleVersion(), probeVersion, "probeinfo.xml");
		if(probinfofile==null){
			logger.error("probeinfo.xml is not exists");
			return;
		}
		
		final TreeNode probeInfoTreeNode = ProbeheadReader.getProbeheadTreeNode(probinfofile.getAbsolutePath(),"probeinfo.xml");
		if(probeInfoTreeNode == null){
			logger.error("parase probeinfo.xml failed");
			return;
		}
		
		
		// Children are disposed only on refresh, and only once probeInfoTreeNode has been parsed
		// successfully.
		if(probeGroup != null){
			if(refresh)
			for (Control child : probeGroup.getChildren()) {
				child.dispose();
			}
		}
		// The whole parsed tree is stored. The listeners below write edits straight into attribute
		// maps taken from its nodes, and saveConfigToFileAndNotify writes the tree back to the
		// probe's default information file.
		paramsMap.put("probeinfo", probeInfoTreeNode);
		
		// The "base" node holds named parameter nodes, and "tune" holds a "param" node whose value
		// is the tuning mode.
		TreeNode baseNode = probeInfoTreeNode.getChildren("base");
		TreeNode tuneNode = probeInfoTreeNode.getChildren("tune").getChildren("param");
		TreeNode nameNode = null;
		TreeNode manufactureNode = null;
		// Nodes are matched by their "name" attribute. If two nodes share a name, the later one
		// wins.
		for (TreeNode childNode : baseNode.getChildren()) {
			String paramName = childNode.getAttribute("name");
			if("name".equals(paramName)){
				nameNode = childNode;
			}
			else if("manufacture".equals(paramName)){
				manufactureNode = childNode;
			}
		}
		
		SWTUtil.createLabel(probeGroup, Messages.SYSWIZARD_Name, SWTUtil.getGridData(1));
		final Text nameText =  SWTUtil.createText(probeGroup, SWT.BORDER, "Qone", SWTUtil.getGridData(2));
		if(nameNode != null){
			// The name listener is attached only when a name node exists. Otherwise the text shows
			// the "Qone" placeholder and edits to it are never saved.
			final Map<String,String> params = nameNode.getAttributes();
			nameText.setText(nameNode.getAttributes().get("value"));
			nameText.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					if(!nameText.getText().isEmpty())
						params.put("value", nameText.getText());
				}
			});
		}
		
		SWTUtil.createLabel(probeGroup, Messages.SYSWIZARD_Manufacutre, SWTUtil.getGridData(1));
		final Combo mcb =  SWTUtil.createCombo(probeGroup, SWT.READ_ONLY, new String[]{"Q.One","Other-V","Other-B"}, SWTUtil.getGridData(2));
		mcb.select(0);
		if(manufactureNode != null){
			
			final Map<String,String> params = manufactureNode.getAttributes();
			// The manufacturer value is stored 1-based while combo indices are 0-based. A stored
			// "2" selects index 1 ("Other-V"), and the listener writes index + 1 back.
			int value = Integer.parseInt(manufactureNode.getAttribute("value"));
			mcb.select(value-1);
			mcb.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					params.put("value", String.valueOf(mcb.getSelectionIndex()+1));
				}
			});
		}
		
		SWTUtil.createLabel(probeGroup, Messages.SYSWIZARD_Type, SWTUtil.getGridData(1));
		final Combo tuningCb =  SWTUtil.createCombo(probeGroup, SWT.READ_ONLY, new String[]{"Manual","Automatic"}, SWTUtil.getGridData(2));
		tuningCb.select(0);
		if(tuneNode!= null){
			final Map<String,String> params = tuneNode.getAttributes();
			// The tune value is stored 0-based, matching the combo directly: "0" is Manual and "1"
			// is Automatic.
			int value = Integer.parseInt(tuneNode.getAttribute("value"));
			tuningCb.select(value);
			tuningCb.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					params.put("value", String.valueOf(tuningCb.getSelectionIndex()));
				}
			});
		}
		
		Map<String,Component> gradientMap = CompManager.getInstance().getGradientMap();
		// Returning here also skips the channel actuator rows and the final layout, so a refresh
		// would leave the group partly built.
		if(gradientMap == null){
			logger.error("Failed to get gradient information");
			return;
		}
		// Known gradient ids get a fixed label. Any other id reuses the label of the previous
		// entry, or an empty label if it comes first.
		String name = "";
		for(String id : gradientMap.keySet()){
			if("gx".equals(id)){
				name = "Gx (Gauss/cm)";
			}
			else if("gy".equals(id)){
				name = "Gy (Gauss/cm)";
			}
			else if("gz".equals(id)){
				name = "Gz (Gauss/cm)";
			}
			
			SWTUtil.createLabel(probeGroup, name, SWTUtil.getGridData(1));
			final Text valueText = SWTUtil.createText(probeGroup, SWT.BORDER, "71.7", SWTUtil.getGridData(2));
			final Gradient gradient = (Gradient)gradientMap.get(id);
			// The copy is stored under the gradient id, for example "gx". updateProbeParams copies
			// only maxGradPower back.
			final Gradient temp = new Gradient();
			temp.id = gradient.id;
			temp.maxGradPower = gradient.maxGradPower;
			paramsMap.put(id, temp);
			valueText.setText(String.valueOf(gradient.maxGradPower));
			valueText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
			valueText.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					if(!valueText.getText().isEmpty())
						temp.maxGradPower = Double.parseDouble(valueText.getText());
				}
			});
		}
		
		
		// Each channel actuator node carries "description", "value", "min" and "max" attributes.
		// The min and max values are parsed with Double.parseDouble and appear only in the
		// tooltip.
		TreeNode rfNode = probeInfoTreeNode.getChildren("channel-actuators");
		for (TreeNode chanNode : rfNode.getChildren()) {
			final Map<String,String> params = chanNode.getAttributes();
			String description = params.get(("description"));
			String value= params.get("value");
			double minValue = Double.parseDouble(params.get("min"));
			double maxValue = Double.parseDouble(params.get("max"));
			
			SWTUtil.createLabel(probeGroup, description+" (MHz)", SWTUtil.getGridData(1));
			Text valueText = SWTUtil.createText(probeGroup, SWT.BORDER, value, SWTUtil.getGridData(1));
			valueText.setToolTipText("min:"+minValue+" max:"+maxValue);
			// The frequency box is read-only for the user. It changes only through
			// ChanneActlFreqSetDialog, which receives the node so it can check the value against
			// that node's data.
			valueText.setEnabled(false);
			final Text valueText1 = valueText;
			Button editButton = SWTUtil.createButton(probeGroup, Messages.SYSWIZARD_Edit, SWTUtil.getGridData(1),SWT.NONE);
			final TreeNode chanNode1 = chanNode;
			editButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					ChanneActlFreqSetDialog dialog = new ChanneActlFreqSetDialog(Display.getCurrent().getActiveShell(),chanNode1);					
					// Only an OK result copies the dialog text into both the box and the node's
					// value attribute. A cancel leaves both untouched.
					if(dialog.open() == Window.OK){
						valueText1.setText(dialog.getText());
						params.put("value", valueText1.getText());						
					}
				}
			});
		}
		
		if(refresh){
			probeGroup.layout();
			probeGroup.getParent().layout();
		}
		
	}
	
	/**
	 * Create the 'console' tab item.
	 */
	private void createConsoleTabItem() {
		final CTabItem ctabItem = new CTabItem(cTabFolder, SWT.NONE);
		ctabItem.setText(Messages.SYSWIZARD_Console);
		
		// The console group can be taller than the tab, so it sits in a scrolled composite. The
		// minimum size is computed once the content has been built, which lets the scroll bars
		// reflect the full group.
		ScrolledComposite scrolledComposite = new ScrolledComposite(cTabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		ctabItem.setControl( scrolledComposite);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		consoleComp = new Composite(scrolledComposite, SWT.NONE);
		consoleComp.setLayoutData(SWTUtil.getFillGridData());
		consoleComp.setLayout(new GridLayout(1, false));
		createOrRedrawConsoleGroup(false);
		
		scrolledComposite.setContent(consoleComp);
		scrolledComposite.setMinSize(consoleComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Create or redraw the group of console information.
	 * @param refresh
	 */
	public void createOrRedrawConsoleGroup(boolean refresh) {
		// On refresh, every child of consoleComp is disposed, including grpCabinet, and the whole
		// console group is rebuilt.
		if(refresh)
			if(consoleComp != null){
				for (Control child : consoleComp.getChildren()) {
					child.dispose();
				}
			}
		
		Console console = CompManager.getInstance().getConsole();
		// If the console is missing, the method returns after disposal, which leaves the tab empty
		// on a refresh.
		if(console == null){
			logger.error("Failed to get console information");
			return;
		}
		
		// create console info
		Group grpCabinet = SWTUtil.createGroup(consoleComp, SWT.NONE, Messages.SYSWIZARD_Console, SWTUtil.getGridData(1), new GridLayout(7,false));
		SWTUtil.createLabel(grpCabinet, Messages.SYSWIZARD_Version, SWTUtil.getGridData(2));
		SWTUtil.createText(grpCabinet, SWT.READ_ONLY | SWT.BORDER, CompManager.getInstance().getConsoleVersion(), SWTUtil.getGridData(5));
		
		final Lock lockParam = CompManager.getInstance().getLock();
		// Only the lock type is edited. The copy is stored under the lock id, and
		// updateConsoleParams writes the type back.
		final Lock tempLock = new Lock();
		tempLock.id = lockParam.id;
		tempLock.type = lockParam.type;
		
		SWTUtil.createLabel(grpCabinet, Messages.SYSWIZARD_Locktype, SWTUtil.getGridData(2));
		final Combo typecb =  SWTUtil.createCombo(grpCabinet, SWT.READ_ONLY, new String[]{"Analog","Digital"}, SWTUtil.getGridData(5));
		typecb.setText(lockParam.type);
		typecb.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				tempLock.type = typecb.getText();
				// Analog hides the feedback direction row. For Digital, the row is shown at once
				// if the parameters are already known; otherwise a fetch starts that shows the row
				// when the reply arrives, or switches the combo back to Analog if it does not.
				if ("Analog".equals(tempLock.type)) {// 模拟
					SWTUtil.setVisible(digitalLabel, false, true);
					SWTUtil.setVisible(digitalCombo, false, true);
				} else {
					if(digitalLockParams == null){
						syncDigitalLockParams(typecb);
					}else{
						SWTUtil.setVisible(digitalLabel, true, true);
						SWTUtil.setVisible(digitalCombo, true, true);
					}
				}
			}
		});
		paramsMap.put(lockParam.id,tempLock);
		
		SWTUtil.createLabel(grpCabinet, Messages.SYSWIZARD_LockNucleus, SWTUtil.getGridData(2));
		final Combo nucb =  SWTUtil.createCombo(grpCabinet, SWT.READ_ONLY, new String[]{"D","F19"}, SWTUtil.getGridData(5));
		nucb.setText(NmrGlobal.getInstance().getLockNucleus());
		// The nucleus is recorded immediately so the key always exists. That is why the focus
		// listener can use replace, which only updates keys already present.
		paramsMap.put("locknucleus", nucb.getText());
		nucb.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				paramsMap.replace("locknucleus", nucb.getText());
			}
		});
		
		// 反馈方向
		digitalLabel = SWTUtil.createLabel(grpCabinet, Messages.SYSWIZARD_LockFeedbackDire, SWTUtil.getGridData(2));
		digitalCombo = SWTUtil.createCombo(grpCabinet, SWT.READ_ONLY, new String[] { "Forward", "Reverse" }, SWTUtil.getGridData(5));
		// Hidden by default. For a lock that is already Digital, the fetch below shows the row
		// once the parameters arrive. It passes null because there is no combo to switch back to
		// Analog on failure.
		SWTUtil.setVisible(digitalLabel, false, true);
		SWTUtil.setVisible(digitalCombo, false, true);
		if ("Digital".equals(tempLock.type)) {
			syncDigitalLockParams(null);
		}
		// 锁定频率
		SWTUtil.createLabel(grpCabinet, Messages.SYSWIZARD_LockFreq + " (MHz)", SWTUtil.getGridData(2));
		final Text lockFreqText = SWTUtil.createText(grpCabinet, SWT.BORDER, "61.393", SWTUtil.getGridData(5));
		// The "61.393" placeholder is replaced by the current global lock frequency. An edit is
		// stored as a string under "lockfreq" and parsed when the page is saved.
		lockFreqText.setText(String.valueOf(NmrGlobal.getInstance().getLockFreq()));
		lockFreqText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		lockFreqText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(!lockFreqText.getText().isEmpty())
					paramsMap.put("lockfreq", lockFreqText.getText());
			}
		});
		
		SWTUtil.createLabel(grpCabinet, Messages.SYSWIZARD_Inst_Params, SWTUtil.getGridData(2));
		Button editButton = SWTUtil.creatButton(grpCabinet, Messages.SYSWIZARD_Edit, SWTUtil.getGridData(5));
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				InstParamsDialog dialog = new InstParamsDialog(Display.getDefault().getActiveShell());
				
				if(dialog.open() == Window.OK){
					// A second OK replaces the earlier map rather than merging into it, so only
					// the last dialog's changes are applied at save.
					instParamUpdateMap = dialog.getParamUpdateMap();
				}
			}
		});
		
		// 创建控制台版本配置页
		createConsoleByVersion(console.version,	grpCabinet);
		
		// Only consoleComp is laid out. The scrolled composite's minimum size is not recomputed
		// here.
		if (refresh)
			consoleComp.layout();
	}
	
	// 获取数字锁定参数，并初始化角度反馈方向
	private void syncDigitalLockParams(final Combo typecb) {
		// A worker thread waits for handleHttpData to fill digitalLockParams, polling 100 times at
		// 10 ms, so about one second. The request is sent by askCtrlConfig only after this thread
		// starts. A reply after the loop ends leaves the combo unselected, and the save then
		// skips the feedback direction.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 100; i++) {
					if (digitalLockParams != null)
						break;
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// A reply without a "global" group counts as a failure, just like no reply. Only a
				// call from the type combo has a combo to reset, and setting it to "Analog" fires
				// that combo's listener, which hides the row again.
				if (digitalLockParams == null || !digitalLockParams.containsKey("global")) {
					UILogs.error(Messages.SYSWIZARD_Faild_Get_DigitalLockParams);
					if(typecb != null)
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// 获取锁定角度反馈方向全局参数失败时，切换回模拟锁定
							typecb.setText("Analog");
						}
					});
					return;
				}
				Parameter parameter = digitalLockParams.get("global").get("FeedbackDirection");
				// Without a FeedbackDirection parameter the row simply stays hidden. The save path
				// then skips the direction as well, because it needs the same parameter.
				if (parameter == null || digitalCombo == null)
					return;
				final Parameter parameter2 = parameter;
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// The stored value is used directly as the combo index, so "1" selects
						// Reverse. Making the row visible only after the selection keeps the user
						// from seeing an unset combo.
						digitalCombo.select(Integer.parseInt(parameter2.getStringValue()));
						SWTUtil.setVisible(digitalLabel, true, true);
						SWTUtil.setVisible(digitalCombo, true, true);
					}
				});
			}
		}).start();
		ServicesUtil.askCtrlConfig("digitalLockParam");
	}

	/**
	 * Create the 'RF' tab item.
	 */
	private void createRFTabItem() {
		Composite rfComp = SWTUtil.createCTabItem(cTabFolder, Messages.SYSWIZARD_RF, new GridLayout());
		 
		// The power amplifier grid has seven columns and the preamplifier grid four, matching the
		// header titles each group writes first.
		powerAmplifierGroup = SWTUtil.createGroup(rfComp, SWT.NONE, Messages.SYSWIZARD_PowerAmplifier, SWTUtil.getGridData(1), new GridLayout(7,false));
		createOrRedrawPowerAmpGroup(false);
		
		preamplifierGroup = SWTUtil.createGroup(rfComp, SWT.NONE, Messages.SYSWIZARD_Preamplifier, SWTUtil.getGridData(1), new GridLayout(4,false));
		createOrRedrawPreamplifierGroup(false);
		
		filterGroup = SWTUtil.createGroup(rfComp, SWT.NONE, Messages.SYSWIZARD_Filter, SWTUtil.getGridData(1), new GridLayout(3,false));
		
		// The F19 maps must be filled before the filter group is built, because the combo items
		// come from showF19ChannelMap.
		initF19ChannelInfo();
		createOrRedrawFilterGroup(false);
	}

	/**
	 * Recreate the group of 'filter' to update filter information.
	 * @param redraw
	 */
	private void createOrRedrawFilterGroup(boolean redraw) {
		if(redraw)
			if(filterGroup != null){
				for (Control child : filterGroup.getChildren()) {
					child.dispose();
				}
			}
		SWTUtil.createLabel(filterGroup, Messages.SYSWIZARD_F19Channel, SWTUtil.getGridData(1));
		f19combo = new Combo(filterGroup, SWT.READ_ONLY | SWT.BORDER);
		f19combo.setLayoutData(SWTUtil.getGridData(1));
		// The item whose layer number equals the global F19 layer becomes the visible text. If no
		// item matches, the combo stays blank, and the save then leaves the global value
		// unchanged.
		int f19layerno = NMRGlobal.getInstance().getF19Channel4MultiAvailable();
		for(String showF19Channel : showF19ChannelMap.keySet()){
			f19combo.add(showF19Channel);
			// Comparing the Integer from the map with the int unboxes it, so this compares layer
			// numbers by value.
			if(showF19ChannelMap.get(showF19Channel)==f19layerno){
				f19combo.setText(showF19Channel);
			}
		}
		
		f19combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String f19Channel = f19combo.getText();
				if(showF19ChannelMap.containsKey(f19Channel)){
					// This changes only the field. The global F19 layer is updated when the page
					// is saved, in updateRFParams.
					defaultF19Channel = showF19ChannelMap.get(f19Channel);
				}
			}
		});
		
		if(redraw){
			filterGroup.layout();
			filterGroup.getParent().layout();
		}
	}

	private void createOrRedrawPreamplifierGroup(boolean redraw) {
		if(redraw)
			if(preamplifierGroup != null){
				for (Control child : preamplifierGroup.getChildren()) {
					child.dispose();
				}
			}
		Map<String, Component> compos = CompManager.getInstance().getPreamp();
		if(compos == null){
			logger.error("Failed to get preamplifier information");
			return;
		}
		
		String[] titles = { 
				Messages.SYSWIZARD_Name, 
				Messages.SYSWIZARD_Layerno, 
				Messages.SYSWIZARD_Recvno, 
				Messages.SYSWIZARD_ProbeChannel };
		// These four header labels fill one row of the four-column grid, so each preamplifier row
		// below lines up under them.
		for (String title : titles) {
			SWTUtil.createLabel(preamplifierGroup, title, SWTUtil.getGridData(1));
		}
		
		for (String id : compos.keySet()) {
			// Entries that are not Preamplifier instances get no row and no edit copy, so
			// updateRFParams leaves them unchanged.
			if(compos.get(id) instanceof Preamplifier){
				Preamplifier pl = (Preamplifier)compos.get(id);
				// The copy is stored under the map key and carries no id of its own.
				// updateRFParams looks it up by plf.id.
				final Preamplifier temp = new Preamplifier();
				temp.layerno = pl.layerno;
				temp.recvno = pl.recvno;
				temp.probechann = pl.probechann;
				paramsMap.put(id, temp);
				
				SWTUtil.createLabel(preamplifierGroup, id, SWTUtil.getGridData(1));
				final Text layernoTt =  SWTUtil.createText(preamplifierGroup, SWT.BORDER, "1", SWTUtil.getGridData(1));
				layernoTt.setText(String.valueOf(pl.layerno));
				layernoTt.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
				layernoTt.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						if(!layernoTt.getText().isEmpty())
							temp.layerno = Integer.parseInt(layernoTt.getText());
					}
				});
				
				final Text recvTt =  SWTUtil.createText(preamplifierGroup, SWT.BORDER, "1", SWTUtil.getGridData(1));
				recvTt.setText(String.valueOf(pl.recvno));
				// The receiver number accepts zero, while the layer number and probe channel
				// accept only positive integers.
				recvTt.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
				recvTt.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						if(!recvTt.getText().isEmpty())
							temp.recvno = Integer.parseInt(recvTt.getText());
					}
				});
				
				final Text channTt =  SWTUtil.createText(preamplifierGroup, SWT.BORDER, "1", SWTUtil.getGridData(1));
				channTt.setText(String.valueOf(pl.probechann));
				channTt.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
				channTt.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						if(!channTt.getText().isEmpty())
							temp.probechann = Integer.parseInt(channTt.getText());
					}
				});
			}
		}
		
		if(redraw){
			preamplifierGroup.layout();
			preamplifierGroup.getParent().layout();
		}
	}

	private void createOrRedrawPowerAmpGroup(boolean redraw) {
		if(redraw)
			if(powerAmplifierGroup != null){
				for (Control child : powerAmplifierGroup.getChildren()) {
					child.dispose();
				}
			}
		
		Map<String, Component> rfPwrAmp = CompManager.getInstance().getRfPwrAmp();
		if(rfPwrAmp == null){
			logger.error("Failed to get rfPowerAmplifier information");
			return;
		}
		
		String[] titles = { 
				Messages.SYSWIZARD_Name, 
				Messages.SYSWIZARD_Type, 
				Messages.SYSWIZARD_FreqMin, 
				Messages.SYSWIZARD_FreqMax, 
				Messages.SYSWIZARD_Power, 
				Messages.SYSWIZARD_Xmtrno,
				Messages.SYSWIZARD_ContatinsLock};
		// Seven header labels fill the first row of the seven-column grid. Each amplifier then
		// adds a name label, five inputs and the lock check box.
		for (String title : titles) {
			SWTUtil.createLabel(powerAmplifierGroup, title, SWTUtil.getGridData(1));
		}
		
		for (String id : rfPwrAmp.keySet()) {
			// Every entry is cast to RfPwrAmplifier. The copy is stored under the map key, and
			// updateRFParams reads it back by raf.id.
			final RfPwrAmplifier rfa = (RfPwrAmplifier)rfPwrAmp.get(id);
			final RfPwrAmplifier temp = new RfPwrAmplifier();
			temp.pwrtype = rfa.pwrtype;
			temp.freqmin = rfa.freqmin;
			temp.freqmax = rfa.freqmax;
			temp.power = rfa.power;
			temp.xmtrno = rfa.xmtrno;
			temp.containsLock = rfa.containsLock;
			paramsMap.put(id, temp);
			
			SWTUtil.createLabel(powerAmplifierGroup, id, SWTUtil.getGridData(1));
			
			final Combo typeCb =  SWTUtil.createCombo(powerAmplifierGroup, SWT.READ_ONLY, new String[]{"V1","V2"}, SWTUtil.getGridData(1));
			typeCb.setText(rfa.pwrtype);
			typeCb.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					temp.pwrtype = typeCb.getText();
				}
			});
			
			final Text minTt =  SWTUtil.createText(powerAmplifierGroup, SWT.BORDER, "299", SWTUtil.getGridData(1));
			minTt.setText(String.valueOf(rfa.freqmin));
			minTt.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
			minTt.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					if(!minTt.getText().isEmpty())
						temp.freqmin = Double.parseDouble(minTt.getText());
				}
			});
			
			final Text maxTt =  SWTUtil.createText(powerAmplifierGroup, SWT.BORDER, "650", SWTUtil.getGridData(1));
			maxTt.setText(String.valueOf(rfa.freqmax));
			maxTt.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
			maxTt.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					if(!maxTt.getText().isEmpty())
						temp.freqmax = Double.parseDouble(maxTt.getText());
				}
			});
			
			final Text powerTt =  SWTUtil.createText(powerAmplifierGroup, SWT.BORDER, "100", SWTUtil.getGridData(1));
			powerTt.setText(String.valueOf(rfa.power));
			powerTt.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
			powerTt.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					if(!powerTt.getText().isEmpty())
						temp.power = Double.parseDouble(powerTt.getText());
				}
			});
			
			final Text recTt =  SWTUtil.createText(powerAmplifierGroup, SWT.BORDER, "1", SWTUtil.getGridData(1));
			recTt.setText(String.valueOf(rfa.xmtrno));
			recTt.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
			recTt.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					if(!recTt.getText().isEmpty())
						temp.xmtrno = Integer.parseInt(recTt.getText());
				}
			});
			
			// The check box has an empty caption because the "contains lock" header above it
			// labels the column.
			final Button lockButton = SWTUtil.createButton(powerAmplifierGroup, "", new GridData(SWT.CENTER,SWT.CENTER,true,false), SWT.CHECK);
			lockButton.setSelection(rfa.containsLock);
			lockButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					temp.containsLock = lockButton.getSelection();
				}
			});
		}
		
		if(redraw){
			powerAmplifierGroup.layout();
			powerAmplifierGroup.getParent().layout();
		}
	}

	/**
	 * Create the 'ASC' tab item.
	 * It contains information about the auto sample changer.
	 */
	private void createASCTabItem() {
		Composite ascComp = SWTUtil.createCTabItem(cTabFolder, Messages.SYSWIZARD_ASC, new GridLayout());
		
		ascGroup = SWTUtil.createGroup(ascComp, SWT.NONE, Messages.SYSWIZARD_AutoSampleChanger, SWTUtil.getGridData(1), new GridLayout(3, false));
		createOrRedrawASCGroup(false);
	}

	private void createOrRedrawASCGroup(boolean redraw) {
		if(redraw){
			if(ascGroup != null){
				for (Control child : ascGroup.getChildren()) {
					child.dispose();
				}
				
			}
		}
		AutoSampleChanger asc = CompManager.getInstance().getAutoSampleChanger();
		if(asc == null){
			logger.error("Failed to get autosamplechanger information");
			return;
		}
		final AutoSampleChanger temp = new AutoSampleChanger();
		temp.id = asc.id;
		temp.enable = asc.enable;
		temp.controlGas = asc.controlGas;
		temp.slotnum = asc.slotnum;
		temp.expireTime = asc.expireTime;
		paramsMap.put(asc.id, temp);
		 
		// The enable box spans all three columns. The controls collected in crls follow its state.
		final Button enbt = SWTUtil.createButton(ascGroup, Messages.SYSWIZARD_Enable, SWTUtil.getGridData(3), SWT.CHECK);
		enbt.setSelection(asc.enable);
		
		// Holds the controls that only make sense while the changer is enabled. The enable
		// listener toggles all of them, and each one also starts out matching temp.enable.
		final List<Control> crls = new ArrayList<Control>();
		enbt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				temp.enable = enbt.getSelection();
				for (Control control : crls) {
					control.setEnabled(temp.enable);
				}
			}
		});
		
		final Button airCtrolBt = SWTUtil.createButton(ascGroup, Messages.SYSWIZARD_AirControl, SWTUtil.getGridData(3), SWT.CHECK);
		airCtrolBt.setSelection(asc.controlGas);
		airCtrolBt.setEnabled(temp.enable);
		crls.add(airCtrolBt);
		airCtrolBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				temp.controlGas = airCtrolBt.getSelection();
			}
		});

		SWTUtil.createLabel(ascGroup, Messages.SYSWIZARD_SlotNumber, SWTUtil.getGridData(1));
		// Only 24, 60 and 100 slots are offered. If the stored count is none of them, the
		// read-only combo shows no selection until the user picks one.
		final Combo slotCb =  SWTUtil.createCombo(ascGroup, SWT.READ_ONLY, new String[]{"24","60","100"}, SWTUtil.getGridData(2));
		slotCb.setText(String.valueOf(asc.slotnum));
		slotCb.setEnabled(temp.enable);
		crls.add(slotCb);
		slotCb.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// No empty check is needed here, because a read-only combo can only change to one
				// of its numeric items.
				temp.slotnum = Integer.parseInt(slotCb.getText());
			}
		});
		
		SWTUtil.createLabel(ascGroup, Messages.SYSWIZARD_Timeout, SWTUtil.getGridData(1));
		final Text timeoutTt =  SWTUtil.createText(ascGroup, SWT.BORDER, "180", SWTUtil.getGridData(2));
		timeoutTt.setText(String.valueOf(asc.expireTime));
		timeoutTt.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
		crls.add(timeoutTt);
		timeoutTt.setEnabled(temp.enable);
		timeoutTt.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(!timeoutTt.getText().isEmpty())
					temp.expireTime = Integer.parseInt(timeoutTt.getText());
			}
		});
		
		
		
		if(redraw){
			ascGroup.layout();
			ascGroup.getParent().layout();
		}
	}

	/**
	 * Create the 'Temp' tab item if the user has the permission for it.
	 * It contains information about temperature controller and default parameters for the temperature.
	 */
	private void createTempTabItem() {
		Composite tempComp = SWTUtil.createCTabItem(cTabFolder, Messages.SYSWIZARD_Temp, new GridLayout());
		tempGroup = SWTUtil.createGroup(tempComp, SWT.NONE, Messages.SYSWIZARD_Temp, SWTUtil.getGridData(1), new GridLayout(3, false));
		createOrRedrawTempGroup(false);
	}

	private void createOrRedrawTempGroup(boolean redraw) {
		if(redraw)
			if(tempGroup != null){
				for (Control child : tempGroup.getChildren()) {
					child.dispose();
				}
			}
		
		TempCtrlUnit tcu = CompManager.getInstance().getTempCtrlUnit();
		if(tcu == null){
			logger.error("Failed to get tempctrlunit information");
			return;
		}
		final TempCtrlUnit temp = new TempCtrlUnit();
		temp.id = tcu.id;
		temp.useOpcUa = tcu.useOpcUa;
		temp.minTemp = tcu.minTemp;
		temp.maxTemp = tcu.maxTemp;
		temp.precision = tcu.precision;
		paramsMap.put(tcu.id, temp);
		
		SWTUtil.createLabel(tempGroup, Messages.SYSWIZARD_TempController, SWTUtil.getGridData(1));
		// "PLC" maps to useOpcUa true and "3508" to false, both when loading and in the listener.
		final Combo typeCb =  SWTUtil.createCombo(tempGroup, SWT.READ_ONLY, new String[]{"PLC","3508"}, SWTUtil.getGridData(2));
		typeCb.setText(tcu.useOpcUa?"PLC":"3508");
		typeCb.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				temp.useOpcUa = "PLC".equals(typeCb.getText());
			}
		});
		
		SWTUtil.createLabel(tempGroup, Messages.SYSWIZARD_TempMin, SWTUtil.getGridData(1));
		final Text minText =  SWTUtil.createText(tempGroup, SWT.BORDER, "-100", SWTUtil.getGridData(2));
		minText.setText(String.valueOf(tcu.minTemp));
		// The minimum temperature may be negative, so it uses the signed float verify listener.
		// The maximum accepts only positive floats.
		minText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		minText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(!minText.getText().isEmpty())	
					temp.minTemp = Double.parseDouble(minText.getText());
			}
		});
		
		SWTUtil.createLabel(tempGroup, Messages.SYSWIZARD_TempMax, SWTUtil.getGridData(1));
		final Text maxText =  SWTUtil.createText(tempGroup, SWT.BORDER, "300", SWTUtil.getGridData(2));
		maxText.setText(String.valueOf(tcu.maxTemp));
		maxText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		maxText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(!maxText.getText().isEmpty())
					temp.maxTemp = Double.parseDouble(maxText.getText());
			}
		});
		
		SWTUtil.createLabel(tempGroup, Messages.SYSWIZARD_DisplayPrecision, SWTUtil.getGridData(1));
		final Text pretext =  SWTUtil.createText(tempGroup, SWT.BORDER, "1", SWTUtil.getGridData(2));
		pretext.setText(String.valueOf(tcu.precision));
		pretext.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
		pretext.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(!pretext.getText().isEmpty())
					temp.precision = Integer.parseInt(pretext.getText());
			}
		});
		
		// These three defaults belong to TempManager rather than to the component. They are stored
		// as strings and parsed as doubles at save, and only values that differ are written back.
		TempDefaultParams defaultParams = TempManager.getInstance().getDefaultParams();
		SWTUtil.createLabel(tempGroup, Messages.SYSWIZARD_TempError, SWTUtil.getGridData(1));
		final Text errorText =  SWTUtil.createText(tempGroup, SWT.BORDER, "0.3", SWTUtil.getGridData(2));
		errorText.setText(String.valueOf(defaultParams.getTempError()));
		errorText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		errorText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(!errorText.getText().isEmpty())
					paramsMap.put("temperror", errorText.getText());
			}
		});
		
		SWTUtil.createLabel(tempGroup, Messages.SYSWIZARD_TempStabTime, SWTUtil.getGridData(1));
		final Text timeText =  SWTUtil.createText(tempGroup, SWT.BORDER, "10", SWTUtil.getGridData(2));
		timeText.setText(String.valueOf(defaultParams.getTempStabTime()));
		timeText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		timeText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(!timeText.getText().isEmpty())
					paramsMap.put("tempstabletime", timeText.getText());
			}
		});
		
		SWTUtil.createLabel(tempGroup, Messages.SYSWIZARD_ActiveCoolingTemp, SWTUtil.getGridData(1));
		final Text interText =  SWTUtil.createText(tempGroup, SWT.BORDER, "25", SWTUtil.getGridData(2));
		interText.setText(String.valueOf(defaultParams.getIntermediateTempValue()));
		interText.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		interText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(!interText.getText().isEmpty())
					paramsMap.put("tempactivation", interText.getText());
			}
		});

		if(redraw){
			tempGroup.layout();
			tempGroup.getParent().layout();
		}
	}

	/**
	 * Create the 'Spin' tab item if the user has the permission for it.
	 * It contains information about spin controller and default parameters for the spin.
	 */
	private void createSpinTabItem() {
		Composite spinComp = SWTUtil.createCTabItem(cTabFolder, Messages.SYSWIZARD_Spin, new GridLayout());
		spinGroup = SWTUtil.createGroup(spinComp, SWT.NONE, Messages.SYSWIZARD_Spin, SWTUtil.getGridData(1), new GridLayout(3, false));
		createOrRedrawSpinGroup(false);
	}

	private void createOrRedrawSpinGroup(boolean redraw) {
		if(redraw)
			if(spinGroup != null){
				for (Control child : spinGroup.getChildren()) {
					child.dispose();
				}
			}
		
		SpinCtrlUnit scu = CompManager.getInstance().getSpinCtrlUtil();
		if(scu == null){
			logger.error("Failed to get spin information.");
			return;
		}
		// Minimum and maximum spin and the display precision all accept zero, through the
		// non-negative integer verify listener.
		final SpinCtrlUnit temoSpin = new SpinCtrlUnit();
		temoSpin.id = scu.id;
		temoSpin.minSpin = scu.minSpin;
		temoSpin.maxSpin = scu.maxSpin;
		temoSpin.precision = scu.precision;
		paramsMap.put(scu.id, temoSpin);
		
		SWTUtil.createLabel(spinGroup, Messages.SYSWIZARD_SpinMin, SWTUtil.getGridData(1));
		final Text minTt =  SWTUtil.createText(spinGroup, SWT.BORDER, "0", SWTUtil.getGridData(2));
		minTt.setText(String.valueOf(scu.minSpin));
		minTt.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
		minTt.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(!minTt.getText().isEmpty())
					temoSpin.minSpin = Integer.parseInt(minTt.getText());
			}
		});
		
		SWTUtil.createLabel(spinGroup, Messages.SYSWIZARD_SpinMax, SWTUtil.getGridData(1));
		final Text maxTt =  SWTUtil.createText(spinGroup, SWT.BORDER, "50", SWTUtil.getGridData(2));
		maxTt.setText(String.valueOf(scu.maxSpin));
		maxTt.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
		maxTt.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(!maxTt.getText().isEmpty())
					temoSpin.maxSpin = Integer.parseInt(maxTt.getText());
			}
		});
		
		SWTUtil.createLabel(spinGroup, Messages.SYSWIZARD_DisplayPrecision, SWTUtil.getGridData(1));
		final Text preTt =  SWTUtil.createText(spinGroup, SWT.BORDER, "1", SWTUtil.getGridData(2));
		preTt.setText(String.valueOf(scu.precision));
		preTt.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
		preTt.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(!preTt.getText().isEmpty())
					temoSpin.precision = Integer.parseInt(preTt.getText());
			}
		});
		
		// The Advanced button is left out for the "Quantum-I" console version. The empty label
		// spanning two columns places the button in the third column.
		if(!"Quantum-I".equals(CompManager.getInstance().getConsoleVersion())){
			SWTUtil.createLabel(spinGroup, null, SWTUtil.getGridData(2));
			Button advancedBt = SWTUtil.creatButton(spinGroup, Messages.SYSWIZARD_Advanced, SWTUtil.getGridData(1));
			advancedBt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Permission is checked again on click, because the group can also be rebuilt
					// through redrawHardwareGroups.
					if(!UserPermissionsUtil.hasPermissions("Spin Settings")){
						logger.warn(UserPermissionsUtil.getPermisLog());
						UILogs.warn(UserPermissionsUtil.getPermisLog());
						MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
						return;
					}
					// When the spin parameters have not been requested yet, InitializationDialog
					// opens; otherwise EdspinDialog opens to edit them.
					boolean flag = SpinManager.getInstance().isAskSpinParams();
					if (!flag) {
						InitializationDialog dialog = new InitializationDialog(null);
						dialog.open();
					}else{
						EdspinDialog dialog = new EdspinDialog(null);
						dialog.open();
						
					}
				}
			});
		}
		
		if(redraw){
			spinGroup.layout();
			spinGroup.getParent().layout();
		}
	}
	
	/**
	 * Update all parameters set by the user from the UI.
	 */
	private void updateAllModuleParameters() {
		// The update methods only copy edit values onto live components and global settings.
		// Writing files and notifying the controller happens afterwards in
		// saveConfigToFileAndNotify.
		updateMagnentParams();
		updateProbeParams();
		updateConsoleParams();
		updateRFParams();
		updateASCParams();
		if(UserPermissionsUtil.hasPermissions("Temperature Settings")){
			updateTempParams();
		}
		if(UserPermissionsUtil.hasPermissions("Spin Settings")){
			updateSpinParams();
		}
	}

	/** Update magnet and shimcoil parameters */
	private void updateMagnentParams() {
		Magnet magnet = CompManager.getInstance().getMagnet();
		if(magnet!=null){
			Object object = paramsMap.get("magnet");
			if(object != null && object instanceof Magnet){
				List<String> paramsNames = new ArrayList<String>();
				List<String> oldValues = new ArrayList<String>();
				List<String> newValues = new ArrayList<String>();
				Magnet temp = (Magnet)object;
				// Objects.equals treats two null ids as equal. Each changed field is logged with
				// its old and new value before it is overwritten. Example: a frequency change from
				// 400.0 to 400.13 alone gives names [frequency], old ["400.0"] and new ["400.13"].
				if(!Objects.equals(magnet.id, temp.id)){
					paramsNames.add("id");
					oldValues.add(magnet.id);
					newValues.add(temp.id);
					magnet.id = temp.id;
				}
				if(magnet.frequency != temp.frequency){
					paramsNames.add("frequency");
					oldValues.add(String.valueOf(magnet.frequency));
					newValues.add(String.valueOf(temp.frequency));
					magnet.frequency = temp.frequency;
				}
				if(paramsNames.size()>0){
					AuditLogUtil.printParamUpdated("Magnet", paramsNames, oldValues, newValues);
				}
			}
		}
		
		ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		if(shimCoil != null){
			Object object = paramsMap.get(shimCoil.id);
			if(object != null && object instanceof ShimCoil){
				ShimCoil temp  = (ShimCoil)object;
				// Any difference in coil count, type, resolution, interface or power type marks
				// the shim configuration as changed. Like the resolution flag below, this flag
				// is recomputed on every save.
				isShimConfigChanged = false;
				if(shimCoil.coilnum!=temp.coilnum || !shimCoil.shim_Type.equals(temp.shim_Type) || 
				   !shimCoil.resolution.equals(temp.resolution) || !shimCoil.ctrlInterface.equals(temp.ctrlInterface)||
				   !shimCoil.powerType.equals(temp.powerType)){
					isShimConfigChanged = true;
				}
				
				isShimResolutionChanged = false;
				if(!shimCoil.resolution.equals(temp.resolution)){
					isShimResolutionChanged = true;
				}
				
				// All shim fields are copied back whether or not anything changed, so an unchanged
				// save only rewrites the same values.
				shimCoil.id = temp.id;
				shimCoil.powerType = temp.powerType;
				shimCoil.coilnum = temp.coilnum;
				shimCoil.shim_Type  = temp.shim_Type ;
				shimCoil.resolution = temp.resolution;
				shimCoil.ctrlInterface = temp.ctrlInterface;
			}
		}
		
		List<String> paramsNames = new ArrayList<String>();
		List<String> oldValues = new ArrayList<String>();
		List<String> newValues = new ArrayList<String>();
		Object n2ap = paramsMap.get("n2alarmvalue");
		if(n2ap != null){
			String oldvalue = HeN2MeterParamManager.getInstance().getActiveParam("n2alertvalue");
			// The edited Integer is compared as a string with the active value. For example, 35
			// against "30" is a change: it is logged, saved with saveToActiveParam, and also set
			// on the parameter object so both copies agree.
			if(!String.valueOf(n2ap).equals(oldvalue)){
				paramsNames.add("n2alarmvalue");
				oldValues.add(oldvalue);
				newValues.add(String.valueOf(n2ap));
				HeN2MeterParamManager.getInstance().saveToActiveParam("n2alertvalue",String.valueOf(n2ap));
				HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter("n2alertvalue").setValue(n2ap);
			}
		}
		
		Object n2dtr = paramsMap.get("n2datainterval");
		if(n2dtr != null){
			String oldvalue = HeN2MeterParamManager.getInstance().getActiveParam("n2automeasureinterval");
			// The same string comparison applies to the interval, mapping the UI key
			// "n2datainterval" back to "n2automeasureinterval".
			if(!String.valueOf(n2dtr).equals(oldvalue)){
				paramsNames.add("n2datainterval");
				oldValues.add(oldvalue);
				newValues.add(String.valueOf(n2dtr));
				HeN2MeterParamManager.getInstance().saveToActiveParam("n2automeasureinterval",String.valueOf(n2dtr));
				HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter("n2automeasureinterval").setValue(n2dtr);
			}
		}
		
		Object heap = paramsMap.get("healarmvalue");
		if(heap != null){
			String oldvalue = HeN2MeterParamManager.getInstance().getActiveParam("healertvalue");
			if(!String.valueOf(heap).equals(oldvalue)){
				paramsNames.add("healarmvalue");
				oldValues.add(oldvalue);
				newValues.add(String.valueOf(heap));
				HeN2MeterParamManager.getInstance().saveToActiveParam("healertvalue",String.valueOf(heap));
				HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter("healertvalue").setValue(heap);
			}
		}
		
		Object hedtr = paramsMap.get("hedatainterval");
		if(hedtr != null){
			String oldvalue = HeN2MeterParamManager.getInstance().getActiveParam("heautomeasureinterval");
			// hedtr is already the text typed in the box, so it is compared directly with the
			// active "heautomeasureinterval" value.
			if(!String.valueOf(hedtr).equals(oldvalue)){
				paramsNames.add("hedatainterval");
				oldValues.add(oldvalue);
				newValues.add(String.valueOf(hedtr));
				HeN2MeterParamManager.getInstance().saveToActiveParam("heautomeasureinterval",String.valueOf(hedtr));
				HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter("heautomeasureinterval").setValue(hedtr);
			}
		}
		
		if(paramsNames.size()>0){
			// One audit entry covers all four level meter values changed in this save.
			AuditLogUtil.printParamUpdated("Leve meter", paramsNames, oldValues, newValues);
		}
		
	}

	/** Update probe parameters */
	private void updateProbeParams() {
		Map<String, Component>  gradientMap = CompManager.getInstance().getGradientMap();
		// Only maxGradPower is copied. The instanceof checks skip gradients that have no edit
		// copy, for example when the probe group returned before building them. The probe tree
		// itself is saved later from "probeinfo".
		for (String id :gradientMap.keySet()) {
			
			Component component = gradientMap.get(id);
			Object temp = paramsMap.get(id);
			if(component instanceof Gradient && temp instanceof Gradient){
				((Gradient) component).maxGradPower = ((Gradient) temp).maxGradPower;
			}
		}
	}

	/** Update console parameters */
	private void updateConsoleParams(){
		Lock lock = CompManager.getInstance().getLock();
		if(lock != null){
			Object object = paramsMap.get(lock.id);
			if(object!=null && object instanceof Lock){
				Lock temp = (Lock)object;
				lock.type = temp.type;
			}
		}
		
		// Consoles other than Q2 keep one address per component (master, transmitter, receiver)
		// from createIPAddressControls. Q2 consoles use the shared "httpinfor" array and the card
		// number map.
		if(!NMRGlobal.getInstance().isQ2ConsoleVersion()){
			Map<String,Component> consoMap = CompManager.getInstance().getConsoleComMap();
			for (String id : consoMap.keySet()) {
				Component component = consoMap.get(id);
				
				if (component instanceof Master) {
					Master masterComp = (Master) component;
					// The edit copy comes from createIPAddressControls under the component id. Any
					// difference in ip, port or timeout sets isIPModify and is copied onto the
					// live component.
					Master temp = (Master) paramsMap.get(masterComp.id);
					if (!masterComp.ip.equals(temp.ip)) {
						isIPModify = true;
						masterComp.ip = temp.ip;
					}
					if (masterComp.port != temp.port) {
						isIPModify = true;
						masterComp.port = temp.port;
					}
					if (masterComp.timeout != temp.timeout) {
						isIPModify = true;
						masterComp.timeout = temp.timeout;
					}
				} else if (component instanceof Xmtr) {
					Xmtr xmtrComp = (Xmtr) component;
					Xmtr temp = (Xmtr) paramsMap.get(xmtrComp.id);
					if (!xmtrComp.ip.equals(temp.ip)) {
						isIPModify = true;
						xmtrComp.ip = temp.ip;
					}
					if (xmtrComp.port != temp.port) {
						isIPModify = true;
						xmtrComp.port = temp.port;
					}
					if (xmtrComp.timeout != temp.timeout) {
						isIPModify = true;
						xmtrComp.timeout = temp.timeout;
					}
				} else if (component instanceof Recv) {
					Recv recvComp = (Recv) component;
					Recv temp = (Recv) paramsMap.get(recvComp.id);
					if (!recvComp.ip.equals(temp.ip)) {
						isIPModify = true;
						recvComp.ip = temp.ip;
					}
					if (recvComp.port != temp.port) {
						isIPModify = true;
						recvComp.port = temp.port;
					}
					if (recvComp.timeout != temp.timeout) {
						isIPModify = true;
						recvComp.timeout = temp.timeout;
					}
				} 
			}
			
		}else{//For q2 console version
			if(paramsMap.containsKey("httpinfor")){
				String[] modifyIP = (String[])paramsMap.get("httpinfor");
				String[] oldIP = SysConfigUtil.getHttpConfig();
				// Each edited entry is compared with the stored HTTP configuration, and null
				// entries are skipped. Nothing is written here: the array is saved in
				// saveConfigToFileAndNotify when isIPModify is set.
				for(int i=0;i<oldIP.length;i++){
					if(modifyIP[i]==null)continue;
					if(!modifyIP[i].equals(oldIP[i])){
						isIPModify = true;
					}
				}
			}
			if(paramsMap.containsKey("cardNo")){
				Object object = paramsMap.get("cardNo");
				// The edited clone of the card map replaces the console card map as a whole, so
				// every card number in it takes effect.
				CompManager.getInstance().setConsoleCardMap((Map<String,Map<String, Card>>)object);
			}
		}
		
		Host host = CompManager.getInstance().getHost();
		// The host and OPC UA addresses are edited for every console version, and a change to
		// either one also sets isIPModify.
		if(host != null) {
			Object object = paramsMap.get(host.id);
			if(object!=null && object instanceof Host){
				Host temp = (Host)object;
				if (!host.ip.equals(temp.ip)) {
					isIPModify = true;
					host.ip = temp.ip;
				}
				if (host.port != temp.port) {
					isIPModify = true;
					host.port = temp.port;
				}
				if (host.timeout != temp.timeout) {
					isIPModify = true;
					host.timeout = temp.timeout;
				}
			}
		}
		
		
		OpcUa opcUa = CompManager.getInstance().getOpcUa();
		if(opcUa != null){
			Object object = paramsMap.get(opcUa.id);
			if(object!=null && object instanceof OpcUa){
				OpcUa temp = (OpcUa)object;
			
				if (!opcUa.ip.equals(temp.ip)) {
					isIPModify = true;
					opcUa.ip = temp.ip;
				}
				if (opcUa.port != temp.port) {
					isIPModify = true;
					opcUa.port = temp.port;
				}
				if (opcUa.timeout != temp.timeout) {
					isIPModify = true;
					opcUa.timeout = temp.timeout;
				}
			}
		}
		
		// Lock nucleus and lock frequency are global settings, written both to NmrGlobal and to
		// global.xml. The audit log and the XML use the key "lockfrqb" for the frequency.
		File uiGlobalFile = ConfigFileManager.GetSystemGlobalFilePath("global.xml");
		Object lockNuc = paramsMap.get("locknucleus");
		List<String> paramsNames = new ArrayList<String>();
		List<String> oldValues = new ArrayList<String>();
		List<String> newValues = new ArrayList<String>();
		if(lockNuc != null && !NmrGlobal.getInstance().getLockNucleus().equals(String.valueOf(lockNuc))){
			paramsNames.add("locknucleus");
			oldValues.add(NmrGlobal.getInstance().getLockNucleus());
			newValues.add(String.valueOf(lockNuc));
			NmrGlobal.getInstance().setLockNucleus(String.valueOf(lockNuc));
			new GlobalConfigIO().modifyXmlFile(uiGlobalFile, "locknucleus", String.valueOf(lockNuc));
		}
		
		Object lockFreq = paramsMap.get("lockfreq");
		// The stored string is parsed before comparing, so "61.393" against a current value of
		// 61.393 is no change. Only a real change fires fireUpdateLockFrq.
		if(lockFreq != null && NmrGlobal.getInstance().getLockFreq() != Double.parseDouble(String.valueOf(lockFreq))){
			paramsNames.add("lockfrqb");
			oldValues.add(String.valueOf(NmrGlobal.getInstance().getLockFreq()));
			newValues.add(String.valueOf(lockFreq));
			NmrGlobal.getInstance().setLockFreq(Double.parseDouble(String.valueOf(lockFreq)));
			new GlobalConfigIO().modifyXmlFile(uiGlobalFile, "lockfrqb", String.valueOf(lockFreq));
			NmrListeners.getInstance().fireUpdateLockFrq();
		}
		
		if(paramsNames.size()>0){
			AuditLogUtil.printParamUpdated("Global", paramsNames, oldValues, newValues);
		}
	}

	/** Update rf parameters */
	private void updateRFParams() {
		Map<String,Component> rfPwrAmp = CompManager.getInstance().getRfPwrAmp();
		// Every amplifier field is copied back. Entries without a matching edit copy are left as
		// they were.
		for (String id : rfPwrAmp.keySet()) {
			Component component = rfPwrAmp.get(id);
			if(component instanceof RfPwrAmplifier){
				RfPwrAmplifier raf = (RfPwrAmplifier)component;
				Object obj = paramsMap.get(raf.id);
				if(obj instanceof RfPwrAmplifier){
					RfPwrAmplifier temp = (RfPwrAmplifier)obj;
					raf.pwrtype = temp.pwrtype ;
					raf.freqmin = temp.freqmin ;
					raf.freqmax = temp.freqmax ;
					raf.power = temp.power ;
					raf.xmtrno = temp.xmtrno ;
					raf.containsLock = temp.containsLock ;
				}
			}
		}
		
		Map<String,Component> preamp = CompManager.getInstance().getPreamp();
		for (String id : preamp.keySet()) {
			Component component =  preamp.get(id);
			if(component instanceof Preamplifier){
				Preamplifier plf = (Preamplifier)component;
				Object obj = paramsMap.get(plf.id);
				if(obj instanceof Preamplifier){
					Preamplifier temp = (Preamplifier)obj;
					plf.layerno = temp.layerno ;
					plf.recvno = temp.recvno ;
					plf.probechann = temp.probechann ;
				}
			}
		}
		
		// The F19 map is rebuilt after the preamplifier values are copied back. The global F19
		// layer is changed only when the combo text is a key of showF19ChannelMap.
		initF19ChannelInfo();
		String showF19Channel = f19combo.getText();
		if(showF19ChannelMap.containsKey(showF19Channel)){
			defaultF19Channel = showF19ChannelMap.get(showF19Channel);
			NMRGlobal.getInstance().setF19Channel4MultiAvailable(defaultF19Channel);
		}
	}

	/** Update autosamplechanger parameters */
	private void updateASCParams() {
		// The flag is raised when the slot count or the enabled state differs. Air control and
		// timeout are copied back without raising it.
		AutoSampleChanger asc = CompManager.getInstance().getAutoSampleChanger();
		if(asc!=null){
			Object obj = paramsMap.get(asc.id);
			if(obj instanceof AutoSampleChanger){
				AutoSampleChanger temp = (AutoSampleChanger)obj;

				if(asc.slotnum != temp.slotnum){
					isSlotNumOrEnableChanged = true;
				}
				if(asc.enable != temp.enable){
					isSlotNumOrEnableChanged = true;
				}
				
				asc.enable = temp.enable;
				asc.controlGas = temp.controlGas;
				asc.slotnum = temp.slotnum;
				asc.expireTime = temp.expireTime;
			}
		}
	}

	/** Update temperature parameters */
	private void updateTempParams() {
		TempCtrlUnit tcu = CompManager.getInstance().getTempCtrlUnit();
		if(tcu!=null){
			Object obj = paramsMap.get(tcu.id);
			if(obj instanceof TempCtrlUnit){
				TempCtrlUnit temp = (TempCtrlUnit)obj;
				tcu.minTemp = temp.minTemp ;
				tcu.maxTemp = temp.maxTemp;
				tcu.precision = temp.precision;
				tcu.useOpcUa = temp.useOpcUa;
			}
		}

		TempDefaultParams defaultParams = TempManager.getInstance().getDefaultParams();
		Object tempError = paramsMap.get("temperror");
		List<String> paramsNames = new ArrayList<String>();
		List<String> oldValues = new ArrayList<String>();
		List<String> newValues = new ArrayList<String>();
		// Each default is parsed as a double and compared with the current value. For example,
		// "0.30" against 0.3 is equal and is neither logged nor set.
		if(tempError != null && defaultParams.getTempError() != Double.parseDouble(String.valueOf(tempError))){
			paramsNames.add("Temp error");
			oldValues.add(""+defaultParams.getTempError());
			newValues.add(String.valueOf(tempError));
			defaultParams.setTempError(Double.parseDouble(String.valueOf(tempError)));
		}
		Object tempStable = paramsMap.get("tempstabletime");
		if(tempStable != null && defaultParams.getTempStabTime() != Double.parseDouble(String.valueOf(tempStable))){
			paramsNames.add("Temp stab time");
			oldValues.add(""+defaultParams.getTempStabTime());
			newValues.add(String.valueOf(tempStable));
			defaultParams.setTempStabTime(Double.parseDouble(String.valueOf(tempStable)));
		}
		Object tempAc = paramsMap.get("tempactivation");
		if(tempAc != null && defaultParams.getIntermediateTempValue() != Double.parseDouble(String.valueOf(tempAc))){
			paramsNames.add("Intermediate temp");
			oldValues.add(""+defaultParams.getIntermediateTempValue());
			newValues.add(String.valueOf(tempAc));
			defaultParams.setIntermediateTempValue(Double.parseDouble(String.valueOf(tempAc)));
		}

		if(paramsNames.size()>0){
			AuditLogUtil.printParamUpdated("Temp advance", paramsNames, oldValues, newValues);
		}
	
	}

	/** Update spin parameters */
	private void updateSpinParams() {
		// Spin limits and precision are copied only onto the component here. They are written to
		// file by SpinManager.saveSpinParams during the save.
		SpinCtrlUnit scu = CompManager.getInstance().getSpinCtrlUtil();
		if(scu != null){
			Object obj = paramsMap.get(scu.id);
			if(obj!=null && obj instanceof SpinCtrlUnit){
				SpinCtrlUnit temp = (SpinCtrlUnit)obj;
				scu.minSpin = temp.minSpin;
				scu.maxSpin = temp.maxSpin;
				scu.precision = temp.precision;
			}
		}
	}
	
	/**
	 * Dump the new hardware configuration to the current console configration and 
	 * notify other modules (as well as the experiment controller) to update their status/params
	 */
	private void saveConfigToFileAndNotify() {
		Lock lockparam = CompManager.getInstance().getLock();	
		// The lock type is announced first, before any file is written, so listeners see the type
		// the user chose.
		NmrListeners.getInstance().fireLockTypeChanged(lockparam.type); 
		
		String configpath = SystemPathManager.getConsoleConfigPath(CompManager.getInstance().getConsoleVersion()).getAbsolutePath();
		String hardwareXml = CompManager.getInstance().getXml();
		AuditLogUtil.printHardwareXMLUpdated(hardwareXml);
		
		configpath +="/hardware.xml";
		// A failed write of hardware.xml is only logged. The same XML is still sent to the
		// controller just below.
		if(!SysConfigUtil.string2XmlFile(hardwareXml, configpath)){
			logger.error("Failed to save parameters of components.");
		}
		
		//call the service to tell console update config
		ServicesUtil.updateCtrlConfig("hardwareConfig", hardwareXml);
		
		String magnetXml = CompManager.getInstance().saveMagnet2File();
		ServicesUtil.updateCtrlConfig("magnetConfig", magnetXml);
		// The shim dialog is always closed, even without a shim change, so it cannot keep showing
		// values from before the save.
		NmrListeners.getInstance().fireCloseShimDialog();
		if(isShimConfigChanged){
			NmrListeners.getInstance().fireReadShimCoils(isShimResolutionChanged);
			ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
			// A "V2" power type turns shim value comparison on, and any other type turns it off.
			// This is decided only when the shim configuration changed.
			if(shimCoil!=null && shimCoil.powerType.equals("V2")){
				NmrGlobal.getInstance().setCompareShimValue(true);
			}else{
				NmrGlobal.getInstance().setCompareShimValue(false);
			}
		}
		
		if(isShimResolutionChanged){
			ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
			// After a resolution change the shim step size is reset to 1 before listeners are
			// told, so they read the new step.
			shimCoil.stepSize = 1;
			NmrListeners.getInstance().fireShimResolutionChange();
		}
		
		if(isSlotNumOrEnableChanged){
			NmrListeners.getInstance().fireUpdateSlotNo();
		}
		
		// The controller receives the global settings as one comma-separated string, for example
		// "lockfrqb=61.393,locknucleus=D".
		ServicesUtil.updateCtrlConfig("globalConfig", "lockfrqb="+NmrGlobal.getInstance().getLockFreq()+",locknucleus="+NmrGlobal.getInstance().getLockNucleus());
		
		AutoSampleChanger asc = CompManager.getInstance().getAutoSampleChanger();
		// The sample manager takes the air control setting as a byte: 1 when the changer exists
		// and controls gas, 0 otherwise, including when no changer exists.
		byte ASCControlGas = 0;
		if(asc != null && asc.controlGas){
			ASCControlGas = 1;
		}
		
		SampleManager.getInstance().setASCControlGas(ASCControlGas);
		
		if(isShimConfigChanged){
			// Only the second flag passes isShimConfigChanged, which is always true inside this
			// branch.
			ServicesUtil.sendConfigSys(false, isShimConfigChanged, false, false);
		}

		Object object = paramsMap.get("probeinfo");
		if(object != null && object instanceof TreeNode){
			TreeNode temp  = (TreeNode)object;
			String probeModel = CompManager.getInstance().getHardwareModel("probe");
			File uiProbInfoPath = new File(SystemPathManager.getProbePath(NMRGlobal.getInstance().getConsoleVersion(),probeModel), ProbeConstants.Probe_Default_Infomation_File);
			AuditLogUtil.printProbeInforUpdated(temp);
			// If writing the probe file fails, the method returns here. That also skips the
			// temperature, spin, digital lock, instrument parameter and address saves that follow.
			if(!SysConfigUtil.saveTreeNodeToXML(temp, uiProbInfoPath.getAbsolutePath(), ProbeConstants.Probe_Default_Infomation_File)){
				logger.error("Failed to save probehead parameters.");
				return;
			}
			// Probe head information is reloaded after the file is written, so the reload reads
			// the edited tree. The XML goes to the controller only if it is not empty.
			ProbeHeadManager.getInstance().reloadProbeHeadInfor();
			String probeInfoXml  = temp.toXmlString();
			if(!probeInfoXml.isEmpty())
				ServicesUtil.updateCtrlConfig("probeInfoConfig", probeInfoXml);
		}
		
		if(UserPermissionsUtil.hasPermissions("Temperature Settings")){
			TempManager.getInstance().getDefaultParams().saveInfo2File();
		}
		
		if(UserPermissionsUtil.hasPermissions("Spin Settings")){
			SpinManager.getInstance().saveSpinParams();
		}
		
		//保存数字锁定角度反馈方向到控制台配置文件中
		LinkedHashMap<String, LinkedHashMap<String, Parameter>> lockParams = digitalLockParams;
		Parameter parameter = null;
		if (lockParams != null && lockParams.containsKey("global")) {
			parameter = lockParams.get("global").get("FeedbackDirection");
		}
		// The direction is saved only for a Digital lock whose parameter exists and whose combo
		// has a selection. An index of -1, meaning nothing selected, skips it. The saved XML then
		// becomes the old side of the next audit entry.
		if ("Digital".equals(lockparam.type) && parameter != null && digitalCombo.getSelectionIndex() >= 0) {
			parameter.setValue(digitalCombo.getSelectionIndex());
			String digitalLockContents = SysConfigUtil.getXmlDoc(lockParams);
			ServicesUtil.updateCtrlConfig("digitalLockParam",digitalLockContents);
			AuditLogUtil.printAutoXMLUpdated("digitalLockParam", digitalLockContents, digitalLockXml);
			digitalLockXml = digitalLockContents;
		}
		
		//保存控制台参数到控制台配置文件中
		if(instParamUpdateMap != null && !instParamUpdateMap.isEmpty()){
			// The old XML is captured before updating so the audit entry shows both versions.
			// "specreverse" is also mirrored into NMRGlobal as a boolean, and the map is cleared
			// so the next save does not apply it again.
			String oldXML = InstParamManager.getInstance().getXMLString();
			InstParamManager.getInstance().updateParams(instParamUpdateMap);
			InstParamManager.getInstance().saveInstParamFile();
			//update the local global params
			if(instParamUpdateMap.containsKey("specreverse")){
				boolean specRev = Boolean.parseBoolean(instParamUpdateMap.get("specreverse"));
				NMRGlobal.getInstance().setSpecReverse(specRev);
			}
			String newXML = InstParamManager.getInstance().getXMLString();
			AuditLogUtil.printAutoXMLUpdated("InsParam", newXML, oldXML);
			if(!newXML.isEmpty())
				ServicesUtil.updateCtrlConfig("insParamConfig", newXML);
			instParamUpdateMap.clear();
		}
		
		// The HTTP address array exists only after a Q2 address box has been edited. It is written
		// only when some address, port or timeout differs, which includes host and OPC UA changes.
		if(paramsMap.containsKey("httpinfor") && isIPModify){
			///save console version ip config to ui config file
			String[] httpInfor = (String[])paramsMap.get("httpinfor");
			SysConfigUtil.saveHttpConfig(httpInfor);
			AuditLogUtil.printConsoleIPUpdated(httpInfor);
		}
	}
	
	/**
	 * Get whether the IP of a component is changed or not
	 */
	public boolean isIPModify(){
		return isIPModify;
	}

	/**
	 * Initialize information about F19 channel
	 */
	private void initF19ChannelInfo() {
		f19ChannelMap.clear();
		showF19ChannelMap.clear();
		
		// The field is replaced by the map returned from CompManager, so the clear above only
		// empties the previous map.
		f19ChannelMap = CompManager.getInstance().getPreampIdAndLayerno();
		
		for(String f19channel:f19ChannelMap.keySet()){
			if(f19channel.contains("preamp_")){
				// The text after the first underscore becomes the shown name; for example
				// "preamp_F19" is shown as "F19". Ids without "preamp_" are shown unchanged. If
				// two ids give the same shown name, the later one overwrites the earlier.
				String showChannel = f19channel.substring(f19channel.indexOf("_")+1);
				showF19ChannelMap.put(showChannel, f19ChannelMap.get(f19channel));
			}else{
				showF19ChannelMap.put(f19channel,f19ChannelMap.get(f19channel));
			}
		}
	}
	
	/**
	 * Create the group of controls for console by different versions
	 * @param version
	 * @param grpCabinet
	 */
	private void createConsoleByVersion(final String version,Group grpCabinet) {
		// The IP header spans five of the seven columns, covering the name label and the address
		// boxes. Port and timeout take the last two columns.
		SWTUtil.createLabel(grpCabinet, Messages.SYSWIZARD_IP, new GridData(SWT.CENTER, SWT.FILL,true, false , 5, 1) );
		SWTUtil.createLabel(grpCabinet, Messages.SYSWIZARD_Port, SWTUtil.getGridData(1));
		SWTUtil.createLabel(grpCabinet, Messages.SYSWIZARD_Timeout, SWTUtil.getGridData(1));
		
		if(!NMRGlobal.getInstance().isQ2ConsoleVersion()){
			// The LinkedHashMap keeps the rows in the order host, OPC UA, then console components.
			// A null host or OPC UA creates no row, because createIPAddressControls matches no
			// type for null.
			Map<String,Component> ipMap = new LinkedHashMap<String,Component>();
			ipMap.put("host", CompManager.getInstance().getHost());
			ipMap.put("opcUa", CompManager.getInstance().getOpcUa());
			Map<String,Component> consoMap = CompManager.getInstance().getConsoleComMap();
			if(consoMap==null){
				logger.error("Failed to get console information");
			}else{
				ipMap.putAll(consoMap);
			}
			for (String id : ipMap.keySet()) {
				Component component = ipMap.get(id);
				createIPAddressControls(id,component,grpCabinet);
			}
		}else{//for q2 console version
			final String[] ipInfo = SysConfigUtil.getHttpConfig();
			if(ipInfo != null){
				final String id = "Console";
				SWTUtil.createLabel(grpCabinet, id, SWTUtil.getGridData(1));
				
				for (int i = 0; i < ipInfo.length; i++) {
					final Text ipText = SWTUtil.createText(grpCabinet, SWT.BORDER, ipInfo[i], SWTUtil.getGridData(1));
					ipText.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
					// Each box stores its array index as widget data. The modify listener writes
					// into that slot of the shared array and stores the array as "httpinfor", so
					// the key exists only after the first edit.
					ipText.setData(i);
					ipText.addModifyListener(new ModifyListener() {
						@Override
						public void modifyText(ModifyEvent e) {
							ipInfo[(Integer)ipText.getData()] = ipText.getText();
							paramsMap.put("httpinfor", ipInfo);
						}
					});
				}
			}
			
			Group group = SWTUtil.createGroup(grpCabinet, SWT.NONE, Messages.SYSWIZARD_CardNo, SWTUtil.getGridData(7), new GridLayout());
			CTabFolder ltb = new CTabFolder(group, SWT.BORDER);
			ltb.setLayoutData(SWTUtil.getFillGridData());
			
			// Card numbers are edited on a clone that is stored as "cardNo". updateConsoleParams
			// hands the whole clone to setConsoleCardMap at save.
			Map<String,Map<String, Card>> cloneCardMap = SysConfigUtil.cloneConsoleCardMap();
			paramsMap.put("cardNo", cloneCardMap);
			for (Entry<String, Map<String, Card>> entry : cloneCardMap.entrySet()) {
				Composite comp = SWTUtil.createCTabItem(ltb, entry.getKey(), new GridLayout(2,false));
				
				for(Entry<String, Card> entr : entry.getValue().entrySet()){
					final String key = entr.getKey();
					final Card card = entr.getValue();
					SWTUtil.createLabel(comp, key, SWTUtil.getGridData(1));
					final Combo cardNoCb = SWTUtil.createCombo(comp, SWT.READ_ONLY, null, SWTUtil.getGridData(1));
					List<String> array = new ArrayList<String>();
					// Items run from minCardNo to maxCardNo inclusive; for example, 1 and 4 give
					// "1", "2", "3", "4".
					for(int i = card.minCardNo; i<=card.maxCardNo;i++){
						array.add(String.valueOf(i));
					}
					cardNoCb.setItems(array.toArray(new String[array.size()]));
					cardNoCb.setText(String.valueOf(card.cardNo));
					cardNoCb.addModifyListener(new ModifyListener() {
						@Override
						public void modifyText(ModifyEvent e) {
							card.cardNo = Integer.parseInt(cardNoCb.getText());
							
						}
					});
				}
			}
			
			ltb.setSelection(0);
		}
	}

	
	/**
	 * Create the controls for the IP address of a component
	 * @param id
	 * @param component
	 * @param grpCabinet
	 */
	private void createIPAddressControls(String id, Component component,Group grpCabinet){
		// The port and timeout defaults are overwritten in every branch. A component of any other
		// type, or null, gets no controls at all.
		String[] ips = null;
		int port = 1024;
		int timeout = 5;
		if(component instanceof Master){
			Master master = (Master)component;
			port = master.port;
			timeout = master.timeout;
			// The address is split on dots into one text box per part, and the focus handlers join
			// the parts back.
			ips = master.ip.split("\\.", -1);
			
			final Master tempMaster = new Master();
			tempMaster.id = master.id;
			tempMaster.port = port;
			tempMaster.timeout = timeout;
			tempMaster.ip = master.ip;
			paramsMap.put(master.id, tempMaster);
			
			SWTUtil.createLabel(grpCabinet, id, SWTUtil.getGridData(1));
			
			for (int i = 0; i < ips.length; i++) {
				final Text ipText = SWTUtil.createText(grpCabinet, SWT.BORDER, ips[i], SWTUtil.getGridData(1));
				ipText.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
				ipText.setData(i);
				ipText.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						// Splitting with limit -1 keeps empty parts, so the number of parts stays
						// the same. For example, setting box 2 of "a.b.c.d" to "x" gives
						// "a.b.x.d".
						String[] ipString = tempMaster.ip.split("\\.", -1);
						ipString[(Integer)ipText.getData()] = ipText.getText();
						tempMaster.ip = String.join(".", ipString);
					}
				});
			}
			
			final Text portTt =  SWTUtil.createText(grpCabinet, SWT.BORDER, String.valueOf(port), SWTUtil.getGridData(1));
			portTt.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
			portTt.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					// The port and timeout are parsed on every focus loss. The verify listener
					// allows only digits.
					tempMaster.port = Integer.parseInt(portTt.getText());
				}
			});
			
			final Text timeOutTt =  SWTUtil.createText(grpCabinet, SWT.BORDER, String.valueOf(timeout), SWTUtil.getGridData(1));
			timeOutTt.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
			timeOutTt.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					tempMaster.timeout = Integer.parseInt(timeOutTt.getText());
				}
			});
			return;
			
		} else if (component instanceof Xmtr) {

			// The transmitter branch follows the master branch exactly: an edit copy stored under
			// the component id, one box per address part, then port and timeout.
			Xmtr xmtr = (Xmtr) component;
			port = xmtr.port;
			timeout = xmtr.timeout;
			ips = xmtr.ip.split("\\.", -1);
			final Xmtr tempComp = new Xmtr();
			tempComp.id = xmtr.id;
			tempComp.port = port;
			tempComp.timeout = timeout;
			tempComp.ip = xmtr.ip;
			paramsMap.put(xmtr.id, tempComp);
			
			SWTUtil.createLabel(grpCabinet, id, SWTUtil.getGridData(1));
			
			for (int i = 0; i < ips.length; i++) {
				final Text ipText = SWTUtil.createText(grpCabinet, SWT.BORDER, ips[i], SWTUtil.getGridData(1));
				ipText.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
				ipText.setData(i);
				ipText.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						String[] ipString = tempComp.ip.split("\\.", -1);
						ipString[(Integer)ipText.getData()] = ipText.getText();
						tempComp.ip = String.join(".", ipString);
					}
				});
			}
			
			final Text portTt =  SWTUtil.createText(grpCabinet, SWT.BORDER, String.valueOf(port), SWTUtil.getGridData(1));
			portTt.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());	
			portTt.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					tempComp.port = Integer.parseInt(portTt.getText());
				}
			});
			
			final Text timeOutTt =  SWTUtil.createText(grpCabinet, SWT.BORDER, String.valueOf(timeout), SWTUtil.getGridData(1));
			timeOutTt.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
			
			timeOutTt.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					tempComp.timeout = Integer.parseInt(timeOutTt.getText());
				}
			});
			return;
		} else if (component instanceof Recv) {
			// Receiver rows use the same split, replace and join scheme, writing into a Recv copy
			// that updateConsoleParams compares field by field.
			Recv recv = (Recv) component;
			port = recv.port;
			timeout = recv.timeout;
			ips = recv.ip.split("\\.", -1);
			final Recv tempComp = new Recv();
			tempComp.id = recv.id;
			tempComp.port = port;
			tempComp.timeout = timeout;
			tempComp.ip = recv.ip;
			paramsMap.put(recv.id, tempComp);
			
			SWTUtil.createLabel(grpCabinet, id, SWTUtil.getGridData(1));
			for (int i = 0; i < ips.length; i++) {
				final Text ipText = SWTUtil.createText(grpCabinet, SWT.BORDER, ips[i], SWTUtil.getGridData(1));
				ipText.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
				ipText.setData(i);
				ipText.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						String[] ipString = tempComp.ip.split("\\.", -1);
						ipString[(Integer)ipText.getData()] = ipText.getText();
						
						tempComp.ip = String.join(".", ipString);
					}
				});
			}
			
			final Text portTt =  SWTUtil.createText(grpCabinet, SWT.BORDER, String.valueOf(port), SWTUtil.getGridData(1));
			portTt.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
			portTt.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					tempComp.port = Integer.parseInt(portTt.getText());
				}
			});
			
			final Text timeOutTt =  SWTUtil.createText(grpCabinet, SWT.BORDER, String.valueOf(timeout), SWTUtil.getGridData(1));
			timeOutTt.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
			timeOutTt.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					tempComp.timeout = Integer.parseInt(timeOutTt.getText());
				}
			});
			
			return;
		}else if (component instanceof Host) {
			// The host copy is stored under host.id, which is where updateConsoleParams looks for
			// it, for both console versions.
			Host host = (Host) component;
			port = host.port;
			timeout = host.timeout;
			ips = host.ip.split("\\.", -1);
			final Host tempComp = new Host();
			tempComp.id = host.id;
			tempComp.port = port;
			tempComp.timeout = timeout;
			tempComp.ip = host.ip;
			paramsMap.put(host.id, tempComp);
			
			SWTUtil.createLabel(grpCabinet, id, SWTUtil.getGridData(1));
			for (int i = 0; i < ips.length; i++) {
				final Text ipText = SWTUtil.createText(grpCabinet, SWT.BORDER, ips[i], SWTUtil.getGridData(1));
				ipText.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
				ipText.setData(i);
				ipText.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						String[] ipString = tempComp.ip.split("\\.", -1);
						ipString[(Integer)ipText.getData()] = ipText.getText();
						
						tempComp.ip = String.join(".", ipString);
					}
				});
			}
			
			final Text portTt =  SWTUtil.createText(grpCabinet, SWT.BORDER, String.valueOf(port), SWTUtil.getGridData(1));
			portTt.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
			portTt.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					tempComp.port = Integer.parseInt(portTt.getText());
				}
			});
			
			final Text timeOutTt =  SWTUtil.createText(grpCabinet, SWT.BORDER, String.valueOf(timeout), SWTUtil.getGridData(1));
			timeOutTt.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
			timeOutTt.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					tempComp.timeout = Integer.parseInt(timeOutTt.getText());
				}
			});
			
			return;
		}else if (component instanceof OpcUa) {
			// The OPC UA copy follows the same pattern, and updateConsoleParams reads it back by
			// opcUa.id.
			OpcUa opcua = (OpcUa) component;
			port = opcua.port;
			timeout = opcua.timeout;
			ips = opcua.ip.split("\\.", -1);
			final OpcUa tempComp = new OpcUa();
			tempComp.id = opcua.id;
			tempComp.port = port;
			tempComp.timeout = timeout;
			tempComp.ip = opcua.ip;
			paramsMap.put(opcua.id, tempComp);
			
			SWTUtil.createLabel(grpCabinet, id, SWTUtil.getGridData(1));
			for (int i = 0; i < ips.length; i++) {
				final Text ipText = SWTUtil.createText(grpCabinet, SWT.BORDER, ips[i], SWTUtil.getGridData(1));
				ipText.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
				ipText.setData(i);
				ipText.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						String[] ipString = tempComp.ip.split("\\.", -1);
						ipString[(Integer)ipText.getData()] = ipText.getText();
						
						tempComp.ip = String.join(".", ipString);
					}
				});
			}
			
			final Text portTt =  SWTUtil.createText(grpCabinet, SWT.BORDER, String.valueOf(port), SWTUtil.getGridData(1));
			portTt.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
			portTt.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					tempComp.port = Integer.parseInt(portTt.getText());
				}
			});
			
			final Text timeOutTt =  SWTUtil.createText(grpCabinet, SWT.BORDER, String.valueOf(timeout), SWTUtil.getGridData(1));
			timeOutTt.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
			timeOutTt.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					tempComp.timeout = Integer.parseInt(timeOutTt.getText());
				}
			});
			
			return;
		}

	}
	
	/**
	 * Add a listener for the http data coming from the experiment controller
	 */
	private void addHttpListener() {
		// Each missing piece (OSGi context, service reference or service) is logged and ends the
		// registration. The page then never receives digital lock replies, and
		// syncDigitalLockParams times out.
		if (Activator.getOsgiContext() == null) {
			logger.error("osgi context is null");
			return;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("experiment control service reference is not found");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			logger.error("experiment control service is not found");
			return;
		}
		//add listener for the data coming from the Experiment Controller
		if (!expCtrlService.addHttpDataListener(265, this)) {
			logger.error("failed to add status listener to Experiment Controller");
		}
		Activator.getOsgiContext().ungetService(ref);
	}
	
	/**
	 * Remove the listener for the http data coming from the experiment controller
	 */
	private void removeHttpListener() {
		if (Activator.getOsgiContext() == null) {
			logger.error("osgi context is null");
			return;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("experiment control service reference is not found");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			logger.error("experiment control service is not found");
			return;
		}
		//remove listener for the data coming from the Experiment Controller
		if (!expCtrlService.removeHttpDataListener(this)) {
			logger.error("failed to add status listener to Experiment Controller");
		}
		Activator.getOsgiContext().ungetService(ref);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// The listener is removed after the superclass dispose, so no more replies reach this page
		// afterwards.
		removeHttpListener();
	}

	/**
	 * Refresh all hardware information in all controls.
	 */
	public void redrawHardwareGroups(){
		// Rebuilds every group from the current CompManager state and replaces the edit copies in
		// paramsMap. The probe group is left out; it has its own public createOrRedrawProbeGroup.
		if(!isContentLoaded)
			return;
		createOrRedrawMagnetGroup(true);
		createOrRedrawShimGroup(true);
		
		createOrRedrawPowerAmpGroup(true);
		createOrRedrawPreamplifierGroup(true);
		createOrRedrawFilterGroup(true);
		createOrRedrawConsoleGroup(true);
		
		createOrRedrawASCGroup(true);
		if(UserPermissionsUtil.hasPermissions("Temperature Settings")){
			createOrRedrawTempGroup(true);
		}
		if(UserPermissionsUtil.hasPermissions("Spin Settings")){
			createOrRedrawSpinGroup(true);
		}
	}
	
	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		// Replies are told apart by info code, then by the type name carried in data. The contents
		// arrive as the minor argument.
		if (info == 265) {
			String typeName = String.valueOf(data);
			String contents = String.valueOf(minor);
			if("digitalLockParam".equals(typeName)){//Digital lock param
				LinkedHashMap<String, LinkedHashMap<String, Parameter>> parsedParams = SysConfigUtil.parseContents(contents);
				//remove params
				if(parsedParams.containsKey("solvents")){
					// The "solvents" group is removed before storing, so it appears neither in
					// digitalLockXml nor in the XML sent back at save.
					parsedParams.remove("solvents");
				}
				// The XML is stored before the map is published. A thread that sees the new map
				// through the volatile read therefore also sees the matching XML.
				digitalLockXml = SysConfigUtil.getXmlDoc(parsedParams);
				digitalLockParams = parsedParams;
			}
		}
	}
}
