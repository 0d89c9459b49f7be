/*
 * Builds the SWT panel for magnet lock control: check boxes for the lock display and lock-on, push
 * buttons for auto Z0 and auto lock, a z0 slider with a text field, text fields with stepping
 * buttons for lock power, gain and phase, and a read-only frequency field. The constructor
 * resolves the system parameters once, getSubMagnetCtrlView creates the widgets, and initView then
 * wires the listeners and fills in the values. Edits flow from widgets into Parameter.setValue,
 * while parameter change events, the LockManager view listener and NMR status events flow back
 * into the widgets. Editing is enabled only while the system status is 0 or 1. A dispose listener
 * on the returned composite undoes each registration.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.view;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.ShimMatrixParamManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.params.LockParam;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.magnetctrl.extension.SubMagnetCtrlViewHandler;
import com.solrotra.nmr.instrument.magnetctrl.lock.constants.Constants;
import com.solrotra.nmr.instrument.magnetctrl.lock.exp.LockManager;
import com.solrotra.nmr.instrument.magnetctrl.lock.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.lock.param.LockParamUtil;
import com.solrotra.nmr.instrument.magnetctrl.lock.view.listener.ButtonMouseListener;
import com.solrotra.nmr.instrument.magnetctrl.lock.view.listener.ButtonMouseTrackListener;
import com.solrotra.nmr.instrument.magnetctrl.lock.view.listener.ButtonMouseWheelListener;
import com.solrotra.nmr.instrument.magnetctrl.lock.view.listener.ILockViewListener;
import com.solrotra.nmr.instrument.magnetctrl.lock.view.listener.ParamPropertyChangeListener;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;
import com.solrotra.nmr.sysparameter.util.SysParamUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

/**
 * 
 * Lock功能磁控参数控件
 * 
 */
public class LockView extends SubMagnetCtrlViewHandler implements PropertyChangeListener {
	private Logger log = LoggerFactory.getLogger(LockView.class); // 日志

	private Button showButton = null;
	private Button lockOnButton = null;
	
	private Text z0Text = null;
	private Text powerText = null;
	private Text gainText = null;
	private Text phaseText = null;
	private Text frqText = null;
	
	private Slider z0Slider = null;
	
	/**
	 * These listener references are kept so that removePropertyChangeListeners can detach exactly
	 * the instances that addPropertyChangeListeners attached.
	 */
	private ParamPropertyChangeListener pointListener = null;
	private ParamPropertyChangeListener lockOnListener = null;
	private ParamPropertyChangeListener powerListener = null;
	private ParamPropertyChangeListener gainListener = null;
	private ParamPropertyChangeListener phaseListener = null;
	private ParamPropertyChangeListener frqListener = null;
	private PropertyChangeListener z0Listener = null;
	
	/**
	 * Each parameter stays null when its group or name is missing from the system parameters, so
	 * most code paths check for null before use.
	 */
	private Parameter pointParam = null;
	private Parameter lockOnParam = null;
	private Parameter powerParam = null;
	private Parameter gainParam = null;
	private Parameter phaseParam = null;
	private Parameter frqParam = null;
	/**
	 * Supplies fallback values for power, gain and frequency when updateView finds the matching
	 * parameter missing.
	 */
	private LockParam lockparam = new LockParam();
	private Parameter z0Param = null;
	/**
	 * Keyed by the Constants button IDs and handed to LockViewsUtil.enableButtenAndText, so every
	 * stepping and action button is enabled or disabled as one group.
	 */
	private HashMap<Integer,Button> buttons=new HashMap<Integer,Button>();//保存所有的button控件
	/**
	 * Holds only the three phase step buttons, so that the digital-lock Edit menu item can
	 * re-enable them without touching the other buttons.
	 */
	private LinkedList<Button> phaseButtons=new LinkedList<Button>();//保存phase按钮，方便后续控制
	/**
	 * Passed to enableButtenAndText along with the widget maps; initView sets it to false for a
	 * digital lock, and it becomes true again only after the Edit menu item passes the instrument
	 * password check.
	 */
	boolean isPhaseEdit=true;//phase值域是否是可编辑状态，可显示的时候就变为可编辑状态
	private HashMap<Integer,Text> texts=new HashMap<Integer,Text>();//保存所有的text控件
	/**
	 * The OS name is read once and given to each ButtonMouseTrackListener.
	 */
	Properties properties=System.getProperties();
	String osName=properties.getProperty("os.name");

	/**
	 * Looks up the "lock" and "shim" parameter groups. A missing group or a missing entry leaves
	 * the matching field null, and later code treats that as an invalid configuration.
	 */
	public LockView() {
		
		ParameterSet lockParamSet=SysParameters.getInstance().getGroup("lock");
		ParameterSet shimParamSet=SysParameters.getInstance().getGroup("shim");
		if(lockParamSet!=null){
			if (lockParamSet.contains("lockpoint"))
				pointParam=lockParamSet.getParameter("lockpoint");
			if (lockParamSet.contains("lockon"))
				lockOnParam=lockParamSet.getParameter("lockon");
			if (lockParamSet.contains("lockpower"))
				powerParam=lockParamSet.getParameter("lockpower");
			if (lockParamSet.contains("lockgain"))
				gainParam=lockParamSet.getParameter("lockgain");
			if (lockParamSet.contains("lockphase"))
				phaseParam=lockParamSet.getParameter("lockphase");
			if (lockParamSet.contains("lockfrq"))
				frqParam=lockParamSet.getParameter("lockfrq");
		}
		if(shimParamSet!=null)
		{
			if (shimParamSet.contains("z0"))
				z0Param=shimParamSet.getParameter("z0");
		}
		
		// This registers for NMR status events (statusListener). removeStatusListener removes the
		// registration when the composite is disposed.
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.statusListener, this);
	}

	/** 创建Lock Parameter控件 */
	public Composite getSubMagnetCtrlView(Composite parent, int style,final ScrolledComposite scrolledComposite) {		
		// Creates an outer composite with 10-pixel margins that holds a single inner grid. All
		// widgets are created first, and initView runs only at the end, because updateView writes
		// into every text field, button and the slider.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		composite.setLayout(layout);
		final Composite comp = new Composite(composite, SWT.NONE);
		GridLayout layout_comp = new GridLayout();
		layout_comp.marginWidth = 0;
		layout_comp.marginHeight = 0;
		// The grid has ten columns, and most widgets span two, so a full row holds five cells. The
		// z0 label spans two rows, so the eight-column slider and then the z0 text plus its three
		// step buttons (2 + 3 × 2 = 8 columns) both sit to its right.
		layout_comp.numColumns = 10;
		layout_comp.makeColumnsEqualWidth = false;
		comp.setLayout(layout_comp);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		// 组件用于隔离
		Label nullLabel=new Label(comp, SWT.NONE);
		// This empty two-column cell pads the first row, so the four action buttons take the
		// remaining eight columns.
		nullLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,2, 1));
		
		// 创建显示/关闭Lock显示界面控件按钮
		showButton = SWTUtil.createButton(comp, SWT.CHECK,Messages.LockView_show, null);
		showButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// Checking the box writes the lockpoint parameter's "max" attribute and opens the lock
		// display view. Unchecking writes "min" and closes the view. The attribute is parsed with
		// Integer.parseInt, so a missing or non-numeric attribute throws at that point.
		showButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(showButton.getSelection()) {
					if(pointParam!=null)
					{
						pointParam.setValue(Integer.parseInt(pointParam.getAttributes().get("max")),true,true);
					}
					LockViewsUtil.showLockDisplayView();
				}
				else {
					if(pointParam!=null)
					{
						pointParam.setValue(Integer.parseInt(pointParam.getAttributes().get("min")),true,true);
					}
					LockViewsUtil.closeLockDisplayView();
				}
			}
		});
		buttons.put(Constants.BUTTON_SHOWPOINT, showButton);
		
		// 创建LockOn控件按钮
		lockOnButton = SWTUtil.createButton(comp, SWT.CHECK,Messages.LockView_lockOn, null);
		lockOnButton.setData(Constants.BUTTON_LOCKON);
		lockOnButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// Maps the check state onto lockon's "max" (checked) or "min" (unchecked) attribute. It
		// does nothing when the parameter is absent.
		lockOnButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(lockOnParam==null)
				{
					return;
				}
				if(lockOnButton.getSelection())
					lockOnParam.setValue(Integer.parseInt(lockOnParam.getAttributes().get("max")),true,true);
				else
					lockOnParam.setValue(Integer.parseInt(lockOnParam.getAttributes().get("min")),true,true);
			}
		});
		buttons.put(Constants.BUTTON_LOCKON, lockOnButton);
		
		// 创建自动Z0控件按钮
		Button autoZ0Button = SWTUtil.createButton(comp, SWT.PUSH, Messages.LockView_autoZ0, null);
		autoZ0Button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));		
		// The checks run in order: the "Auto Z0" permission (logged, sent to UILogs and shown in a
		// dialog), then a present z0 parameter, then LockManager.controlAutoZ0. A false return
		// from controlAutoZ0 produces an error dialog.
		autoZ0Button.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!UserPermissionsUtil.hasPermissions("Auto Z0")) {
					log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null,"Warning",UserPermissionsUtil.getPermisLog());
					return;
				}
				if(z0Param==null)
				{
					log.warn("shim parameter z0 is invalid,please check the shim config file!");
					NMRLog.warn(NLS.bind(Messages.LockView_Error_Param_Invalid, "z0"));	
					return;
				}
				if(LockManager.getInstance().controlAutoZ0()==false)
				{
					MessageDialog.openError(null,"Error",Messages.LockView_box_autoz0command_failed);	
					return;
				}
			}
		});	
		buttons.put(Constants.BUTTON_AUTOZ0, autoZ0Button);
		
		// 创建自动Lock控件按钮
		Button autoLockButton = SWTUtil.createButton(comp, SWT.PUSH, Messages.LockView_autoLock, null);
		autoLockButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// After the "Lock Control" permission check, runs the script command alock() synchronously
		// through ScriptEngineUtil, so the handler returns only when the script call does.
		autoLockButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!UserPermissionsUtil.hasPermissions("Lock Control")) {
					log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null,"Warning",UserPermissionsUtil.getPermisLog());
					return;
				}
				ScriptEngineUtil.executeSync("alock();");
			}
		});

		buttons.put(Constants.BUTTON_AUTOLOCK, autoLockButton);
		
		// 创建Z0滚动条与文本框
		Label z0Label = new Label(comp, SWT.NONE);
		z0Label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 2));
		z0Label.setText("z0"); //$NON-NLS-1$
		//scrollbar
		z0Slider = new Slider(comp, SWT.NONE);
		z0Slider.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 8, 1));
		// With SWT's default thumb size of 10, a maximum of 2·max+1+10 lets the selection run from
		// 0 to 2·max+1. For example, a z0 max of 100 gives a slider maximum of 211 and selections
		// 0..201. Without a z0 parameter, the slider keeps its default range.
		z0Slider.setMinimum(0);	
		if(z0Param!=null)
			z0Slider.setMaximum(Integer.parseInt(z0Param.getAttribute("max")) * 2 +1+10);
		z0Slider.setIncrement(1000);
		z0Slider.setPageIncrement(1000);			
		// Converts the slider position back into z0 by subtracting max+1. For example, with max
		// 100, selection 101 gives z0 = 0 and selection 0 gives −101. If the "max" attribute is
		// missing, max is taken as 0. For "Matrix" shims, ShimMatrixParamManager must accept the
		// value; a rejected value is simply not written, and the slider is not moved back.
		z0Slider.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(z0Param==null)
					return;
				int max=0;
				if(z0Param.getAttribute("max")!=null)
				{
					max=Integer.parseInt(z0Param.getAttribute("max"));
				}		
					int z0 = z0Slider.getSelection() - max -1;
					ShimCoil shimCoil=CompManager.getInstance().getShimCoil();
					if(shimCoil.shim_Type.equals("Matrix"))
					{
						if (!ShimMatrixParamManager.getInstance().verifyParam("z0",z0)){
					        return;
					      }
					}
					z0Param.setValue(z0,true,true);
			}
		});
		
		//text
		z0Text = new Text(comp, SWT.BORDER);
		z0Text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,2, 1));
		z0Text.setToolTipText(SysParamUtil.getToolTipText(z0Param));
		z0Text.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// Only the inserted fragment is checked, so digits and minus signs are allowed
				// anywhere and deletions (empty text) always pass. Whether the whole text is a
				// valid integer is decided later, in updateZ0Text.
				Pattern pattern = Pattern.compile("[-\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});
		// The z0 value is committed both when the field loses focus and when Enter is pressed.
		z0Text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				updateZ0Text();
			}
		});
		z0Text.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR) {
					updateZ0Text();
				}
			}
		});
		texts.put(Constants.TEXT_Z0, z0Text);
		
		//button-1
		String textvalue="- 1 +";
		// These variables are reused by all four step-button loops. Each loop sets the label, the
		// Constants key and the step size for its three buttons.
		Integer butData=Constants.BUTTON_Z0_1;//初始化
		int butvalue=1;
		ShimCoil shimCoil=CompManager.getInstance().getShimCoil();
		// A high-resolution shim coil widens the second and third z0 steps from 4 and 16 to 64 and
		// 256. The Constants keys BUTTON_Z0_4 and BUTTON_Z0_16 stay the same either way.
		boolean isHighResolution=shimCoil.isHighResolution();
		for(int i=0;i<3;i++)
		{
			if(i==0)
		{
				textvalue="- 1 +";
				butData=Constants.BUTTON_Z0_1;
				butvalue=1;
		}	
		else if(i==1)
		{
				if(isHighResolution==true)
				{
					textvalue="- 64 +";
					butData=Constants.BUTTON_Z0_4;
					butvalue=64;
				}
				else
				{
					textvalue="- 4 +";
					butData=Constants.BUTTON_Z0_4;
					butvalue=4;
				}
				
		}
		else if(i==2)
		{
				if(isHighResolution==true)
				{
					textvalue="- 256 +";
					butData=Constants.BUTTON_Z0_16;
					butvalue=256;
				}
				else
				{
					textvalue="- 16 +";
					butData=Constants.BUTTON_Z0_16;
					butvalue=16;
				}
				
		}
		final Button z0Button = SWTUtil.createButton(comp, SWT.PUSH, textvalue, null);
		z0Button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// The mouse and wheel listeners receive the step size, the text field and the parameter
		// they adjust. The track listener receives the scrolled composite and the OS name.
		z0Button.addMouseListener(new ButtonMouseListener(butvalue,z0Text,z0Param));	
		z0Button.addMouseWheelListener(new ButtonMouseWheelListener(butvalue,z0Text,z0Param));
		z0Button.addMouseTrackListener(new ButtonMouseTrackListener(z0Button,scrolledComposite,osName));
		buttons.put(butData, z0Button);
		}
		
		// 创建Power控件
		Label powerLabel = new Label(comp, SWT.NONE);
		powerLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		powerLabel.setText(Messages.LockView_power);
		powerText = new Text(comp, SWT.BORDER);
		powerText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		powerText.setToolTipText(SysParamUtil.getToolTipText(powerParam));
		powerText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// Power, gain and phase accept digits only, unlike z0, so a minus sign cannot be
				// typed into these fields.
				Pattern pattern = Pattern.compile("[\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});
		powerText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				updatePowerText();
			}
		});
		powerText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR) {
					updatePowerText();
				}
			}
		});
		texts.put(Constants.TEXT_LOCKPOW, powerText);
		
		//button-2
		for(int i=0;i<3;i++)
		{
			if(i==0)
		{
				textvalue="- 1 +";
				butData=Constants.BUTTON_LOCKPOW_1;
				butvalue=1;
		}	
		else if(i==1)
		{
				textvalue="- 4 +";
				butData=Constants.BUTTON_LOCKPOW_4;
				butvalue=4;
		}
		else if(i==2)
		{
				textvalue="- 16 +";
				butData=Constants.BUTTON_LOCKPOW_16;
				butvalue=16;
		}
		final Button powerButton = SWTUtil.createButton(comp, SWT.PUSH, textvalue, null);
		powerButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		powerButton.addMouseListener(new ButtonMouseListener(butvalue,powerText,powerParam));	
		powerButton.addMouseWheelListener(new ButtonMouseWheelListener(butvalue,powerText,powerParam));
		powerButton.addMouseTrackListener(new ButtonMouseTrackListener(powerButton,scrolledComposite,osName));
		buttons.put(butData, powerButton);
		}

		// 创建Lock Gain控件
		Label gainLabel = new Label(comp, SWT.NONE);
		gainLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		gainLabel.setText(Messages.LockView_gain);
		gainText = new Text(comp, SWT.BORDER);
		gainText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		gainText.setToolTipText(SysParamUtil.getToolTipText(gainParam));
		gainText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				Pattern pattern = Pattern.compile("[\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});
		gainText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				updateGainText();
			}
		});
		gainText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR) {
					updateGainText();
				}
			}
		});
		texts.put(Constants.TEXT_LOCKGAIN, gainText);
		
		//button-3
		boolean isDigitalLock=CompManager.getInstance().getLock().type.equals("Digital");
		for(int i=0;i<3;i++)
		{
			if(i==0)
		{
			if(isDigitalLock==true)
			{
				textvalue="- 1 +";
				butData=Constants.BUTTON_LOCKGAIN_3;
				butvalue=1;
			}
			else
			{
				textvalue="- 3 +";
				butData=Constants.BUTTON_LOCKGAIN_3;
				butvalue=3;
			}
		}	
		else if(i==1)
		{
			if(isDigitalLock==true)
			{
				textvalue="- 3 +";
				butData=Constants.BUTTON_LOCKGAIN_6;
				butvalue=3;
			}
			else
			{
				textvalue="- 6 +";
				butData=Constants.BUTTON_LOCKGAIN_6;
				butvalue=6;
			}
		}
		else if(i==2)
		{
			if(isDigitalLock==true)
			{
				textvalue="- 6 +";
				butData=Constants.BUTTON_LOCKGAIN_9;
				butvalue=6;
			}
			else
			{
				textvalue="- 9 +";
				butData=Constants.BUTTON_LOCKGAIN_9;
				butvalue=9;
			}	
		}
		Button gainButton = SWTUtil.createButton(comp, SWT.NONE, textvalue, null);
		gainButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		gainButton.addMouseListener(new ButtonMouseListener(butvalue, gainText, gainParam));
		gainButton.addMouseWheelListener(new ButtonMouseWheelListener(butvalue, gainText, gainParam));
		gainButton.addMouseTrackListener(new ButtonMouseTrackListener(gainButton,scrolledComposite,osName));
		buttons.put(butData, gainButton);
		}

		// 创建Lock Phase控件
		Label phaseLabel = new Label(comp, SWT.NONE);
		phaseLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		phaseLabel.setText(Messages.LockView_phase);
		phaseText = new Text(comp, SWT.BORDER);
		phaseText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		phaseText.setToolTipText(SysParamUtil.getToolTipText(phaseParam));
		phaseText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				Pattern pattern = Pattern.compile("[\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});
		// 输入失去焦点监听，更新相位
		phaseText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				updatePhaseText();
			}
		});
		// 添加Return监听，更新相位
		phaseText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR) {
					updatePhaseText();
				}
			}
		});
		texts.put(Constants.TEXT_LOCKPHASE, phaseText);

        // On a digital lock the phase field starts read-only. A context menu item, "Edit", unlocks
        // it.
        boolean isDigital=CompManager.getInstance().getLock().type.equals("Digital");
        if (isDigital) {
			phaseText.setEditable(false);
			Menu contextMenu = new Menu(phaseText);
			phaseText.setMenu(contextMenu);
			MenuItem unlockItem = new MenuItem(contextMenu, SWT.PUSH);
			unlockItem.setText("Edit");

			// This handler returns at once if the field is already editable. It also returns if
			// Utils.checkInstrumentPwd fails. Otherwise it makes the text editable, enables every
			// phase button and sets isPhaseEdit, so later calls to enableButtenAndText keep the
			// phase controls usable.
			unlockItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if(phaseText.getEditable()) {//如果已经是可编辑状态直接退出
						return;
					}
					if (!Utils.checkInstrumentPwd()) {
						return;
					}
					phaseText.setEditable(true);
					for(Button button:phaseButtons)
						button.setEnabled(true);
					isPhaseEdit=true;
				}
			});
		}
		//button-4
		for(int i=0;i<3;i++)
		{
			 if(i==0)
		{
				textvalue="- 1 +";
				butData=Constants.BUTTON_LOCKPHASE_1;
				butvalue=1;
		}	
		else if(i==1)
		{
				textvalue="- 4 +";
				butData=Constants.BUTTON_LOCKPHASE_4;
				butvalue=4;
		}
		else if(i==2)
		{
				textvalue="- 16 +";
				butData=Constants.BUTTON_LOCKPHASE_16;
				butvalue=16;
		}
		final Button phaseButton = SWTUtil.createButton(comp, SWT.NONE, textvalue, null);
		phaseButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		phaseButton.addMouseListener(new ButtonMouseListener(butvalue,phaseText,phaseParam));	
		phaseButton.addMouseWheelListener(new ButtonMouseWheelListener(butvalue,phaseText,phaseParam));
		phaseButton.addMouseTrackListener(new ButtonMouseTrackListener(phaseButton,scrolledComposite,osName));
		buttons.put(butData, phaseButton);
		phaseButtons.add(phaseButton);
		// On a digital lock each phase step button starts disabled, matching the read-only phase
		// text, until the Edit menu item enables it.
		if(isDigital)
		{
			phaseButton.setEnabled(false);
		}
		}
		
		// 创建Lock Freq控件
		Label frqLabel = new Label(comp, SWT.NONE);
		frqLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		frqLabel.setText(Messages.LockView_freq);
		frqText = new Text(comp, SWT.BORDER);
		frqText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 8, 1));
		frqText.setToolTipText(SysParamUtil.getToolTipText(frqParam));
		// The frequency field is never editable. Only updateView, the frequency parameter listener
		// and LockManager's updateViewParam write to it.
		frqText.setEnabled(false);
	
		// 页面初始化数据更新
		initView();
		
		// 组件销毁时，移除参数变化监听		
		composite.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				removePropertyChangeListeners();
				removeParamChangeListener();
				removeStatusListener();
				LockViewsUtil.closeLockDisplayView();
			}
		});
		
		return composite;
	}
	/* 从监听器集合中移除sysStatus(nmr状态)变化的监听器
	 */
	protected void removeStatusListener() {
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.statusListener,this);
	}

	/**
	 * The listeners are registered first, then the widgets are filled from the parameters. After
	 * that, the enabled state is set from the current system status, the stored lock phase is
	 * moved into range and the permission check runs last, so it can override everything before
	 * it.
	 */
	private void initView() {
		addParamChangeListener();
		addPropertyChangeListeners();
		updateView();
		int currstatus=NmrGlobal.getInstance().getSysStatus();
		boolean isDigital=CompManager.getInstance().getLock().type.equals("Digital");
		// isPhaseEdit becomes false here for a digital lock, so the phase controls stay disabled
		// even when the rest of the group is enabled.
		if(isDigital)
			isPhaseEdit=false;
		// Only statuses 0 and 1 allow editing. The slider's enabled state doubles as the group
		// flag, so enableButtenAndText is called only when that state actually changes.
		if(currstatus!=1&&currstatus!=0){
			if(z0Slider.isEnabled()){
				z0Slider.setEnabled(false);
				LockViewsUtil.enableButtenAndText(false, buttons, texts, isPhaseEdit);
			}
		}else{
			if(!z0Slider.isEnabled()){
				z0Slider.setEnabled(true);
				LockViewsUtil.enableButtenAndText(true, buttons, texts, isPhaseEdit);
			}
		}
		
		//将lockphase调整到定义的范围内
		if(phaseParam!=null)
		{
		// A phase above max becomes phase + 1 − max, for example 370 with max 360 becomes 11. A
		// phase below min then becomes phase − 1 + max, for example −5 with min 0 and max 360
		// becomes 354. The second test uses the value left by the first.
		double lockphase=Double.valueOf(phaseParam.getStringValue());
		int maxvalue=Integer.parseInt(phaseParam.getAttribute("max"));
		if(lockphase>maxvalue)
		{
			lockphase=lockphase+1-maxvalue;
			phaseParam.setValue(lockphase);
		}
		int minvalue=Integer.parseInt(phaseParam.getAttribute("min"));
		if(lockphase<minvalue)
		{
			lockphase=lockphase-1+maxvalue;
			phaseParam.setValue(lockphase);
		}
		}
		
		// Without the "Lock Settings" permission the slider and the whole button and text group
		// are disabled, whatever the system status. propertyChange checks the same permission
		// before it re-enables anything.
		if (!UserPermissionsUtil.hasPermissions("Lock Settings")) {
			z0Slider.setEnabled(false);
			LockViewsUtil.enableButtenAndText(false, buttons, texts, isPhaseEdit);	
			return;
		} 
	}

	/**
	 * Copies every parameter value into its widget. When a parameter is missing, the field is
	 * filled from LockParam defaults, from "0" for phase, or from LockParamUtil for z0.
	 */
	public void updateView() {
		if(pointParam!=null)
		{
			// 更新窗口显示或关闭按钮；更新显示或关闭窗口
			boolean isShow = String.valueOf(pointParam.getValue()).equals(
					pointParam.getAttributes().get("max"));
			showButton.setSelection(isShow);
			// 更新显示或关闭窗口
			if (isShow) {
					LockViewsUtil.showLockDisplayView();
			} 
		}		
		if(lockOnParam!=null)
		{
			lockOnButton.setSelection(String.valueOf(lockOnParam.getValue()).equals(
				lockOnParam.getAttributes().get("max")));
		}
		if(z0Param!=null)
		{
			// This positions the slider at z0 shifted by max+1, so negative z0 values land in the
			// slider's non-negative range.
			z0Slider.setSelection(Integer.parseInt(LockParamUtil.getZ0Value()) + Integer.parseInt(z0Param.getAttribute("max")) + 1);				
			// Both the slider position and the text come from LockParamUtil.getZ0Value, not
			// directly from z0Param.
			z0Text.setText(LockParamUtil.getZ0Value());
		}
		else
		{
			z0Slider.setSelection(0);				
			z0Text.setText(LockParamUtil.getZ0Value());
		}
		if(powerParam!=null)
		{
			powerText.setText(String.valueOf(powerParam.getValue()));
		}
		else
		{
			powerText.setText(String.valueOf(lockparam.lockPwr));
		}
		if(gainParam!=null)
		{
			gainText.setText(String.valueOf(gainParam.getValue()));
		}
		else
		{
			gainText.setText(String.valueOf(lockparam.lockGain));
		}
		if(phaseParam!=null)
		{
			// Phase is shown rounded to the nearest integer, for example a stored "12.6" shows as
			// 13.
			phaseText.setText(String.valueOf(Math.round(Double.parseDouble(phaseParam.getStringValue()))));
		}
		else
		{
			phaseText.setText("0");
		}
		if(frqParam!=null)
		{
			frqText.setText(String.valueOf(frqParam.getValue()));
		}
		else
		{
			frqText.setText(String.valueOf(lockparam.lockFreq));
		}
	}

	/**
	 * Reads the typed z0 and writes it to the parameter. For "Matrix" shims the value must pass
	 * ShimMatrixParamManager; a rejected value is not written, and the field keeps the typed text.
	 * For other shim types the value is clamped to the "min" and "max" attributes.
	 */
	private void updateZ0Text() {
		if(z0Param==null)
		{		
			log.warn("shim parameter z0 is invalid,please check the lock config file!");
			NMRLog.warn(NLS.bind(Messages.LockView_Error_Param_Invalid, "z0"));
			return;
		}
		try {
			// Integer.valueOf throws NumberFormatException for an empty field, a lone "-" or text
			// such as "1-2". Each of these goes to the catch block.
			int z0=Integer.valueOf(z0Text.getText());
			ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
			if (shimCoil.shim_Type.equals("Matrix")) {
				if (!ShimMatrixParamManager.getInstance().verifyParam("z0", z0)) {
					return;
				}
			}
			else
			{
				String max="max";
				String min="min";
				if(!LockParamUtil.checkAttributes(z0Param, max)||!LockParamUtil.checkAttributes(z0Param, min))
				{
					log.warn("shim parameter z0 is invalid,please check the lock config file!");
					NMRLog.warn(NLS.bind(Messages.LockView_Error_Param_Invalid, "z0"));
					return;
				}
				// For example, with max 100 and min −100, a typed 150 is stored as 100, −300 is
				// stored as −100 and 42 is kept.
				if(z0>Integer.parseInt(z0Param.getAttribute("max")))
				{
					z0=Integer.parseInt(z0Param.getAttribute("max"));
				}
				else if(z0<Integer.parseInt(z0Param.getAttribute("min")))
				{
					z0=Integer.parseInt(z0Param.getAttribute("min"));
				}
				else
				{
					z0=Integer.valueOf(z0Text.getText());
				}
			}
			z0Param.setValue(z0,true,true);
		} catch (NumberFormatException e1) {
			// Unparsable text is restored from the slider position minus max+1.
			z0Text.setText(
					String.valueOf(z0Slider.getSelection() - Integer.parseInt(z0Param.getAttribute("max")) - 1));
		}
	}

	/**
	 * Commits the typed power only when both range attributes exist and SysParamUtil.vertifyParam
	 * accepts the text as an integer within them; max and min are passed in that order. A rejected
	 * value makes the field show the current parameter value again.
	 */
	private void updatePowerText() {
		if(powerParam==null)
		{
			log.warn("lock parameter power is invalid,please check the lock config file!");
			NMRLog.warn(NLS.bind(Messages.LockView_Error_Param_Invalid, "power"));
			return;
		}
		String max="max";
		String min="min";
		if(LockParamUtil.checkAttributes(powerParam, max)&&LockParamUtil.checkAttributes(powerParam, min))
		{
			if (SysParamUtil.vertifyParam(
					powerText.getText(),
					ParaValueType.INTEGER,
					Integer.valueOf(powerParam.getAttributes().get(
							"max")),
					Integer.valueOf(powerParam.getAttributes().get(
							"min")))) {
				powerParam.setValue(Integer.parseInt(powerText.getText()),true,true);
			} else {
				powerText.setText(String.valueOf(powerParam.getValue()));
			}
		}
		else
		{
			log.warn("lock parameter power is invalid,please check the lock config file!");
			NMRLog.warn(NLS.bind(Messages.LockView_Error_Param_Invalid, "power"));
			return;	
		}
	}

	/**
	 * Uses the same validation as power, with one more rule: for an "Analog" lock, the gain must
	 * be a multiple of 3. For example, 9 is stored, while 7 makes the field show the current gain
	 * again. Other lock types store any gain that passes the range check.
	 */
	private void updateGainText() {
		if(gainParam==null)
		{
			log.warn("lock parameter gain is invalid,please check the lock config file!");
			NMRLog.warn(NLS.bind(Messages.LockView_Error_Param_Invalid, "gain"));
			return;
		}
		String max="max";
		String min="min";
		if(LockParamUtil.checkAttributes(gainParam, max)&&LockParamUtil.checkAttributes(gainParam, min))
		{
			if (SysParamUtil.vertifyParam(
					gainText.getText(),
					ParaValueType.INTEGER,
					Integer.valueOf(gainParam.getAttributes().get(
							"max")),
					Integer.valueOf(gainParam.getAttributes().get(
							"min")))) {
				int gain=Integer.valueOf(gainText.getText());
				if(CompManager.getInstance().getLock().type.equals("Analog"))
				{
					if(gain%3==0){
						gainParam.setValue(gain,true, true);
					}else{
						gainText.setText(gainParam.getStringValue());
					}
				}
				else
				{
					gainParam.setValue(gain,true, true);
				}
			} else {
				gainText.setText(gainParam.getStringValue());
			}
		}
		else
		{
			// When a range attribute is missing, the field is reset to the stored gain before the
			// warning is logged.
			gainText.setText(String.valueOf(gainParam.getValue()));
			log.warn("lock parameter gain is invalid,please check the lock config file!");
			NMRLog.warn(NLS.bind(Messages.LockView_Error_Param_Invalid, "gain"));
			return;	
		}
	}

	/**
	 * Commits the typed phase after LockParamUtil.getPhaseValue brings it into the min..max range,
	 * and stores it as a Double. Any exception, for example from an empty field, makes the field
	 * show the rounded current phase again.
	 */
	private void updatePhaseText() {
		if(phaseParam==null)
		{
			log.warn("lock parameter phase is invalid,please check the lock config file!");
			NMRLog.warn(NLS.bind(Messages.LockView_Error_Param_Invalid, "phase"));
			return;
		}
		String max="max";
		String min="min";
		if(LockParamUtil.checkAttributes(phaseParam, max)&&LockParamUtil.checkAttributes(phaseParam, min))
		{
	try {
		//将相位值换算到定义范围内
		if (LockParamUtil.checkAttributes(phaseParam, min)&&LockParamUtil.checkAttributes(phaseParam, max)) {
			int minvalue = Integer.valueOf(phaseParam.getAttributes().get(
					min));
			int maxvalue = Integer.valueOf(phaseParam.getAttributes().get(
					max));
			int value = Integer.valueOf(phaseText.getText());

			int newValue = LockParamUtil.getPhaseValue(value, minvalue, maxvalue);
			phaseParam.setValue(Double.valueOf(newValue),true,true);
        }
	} catch (Exception e1) {
		phaseText.setText(String.valueOf(Math.round(Double.parseDouble(phaseParam.getStringValue()))));
	}
		}
		else
		{
			phaseText.setText(String.valueOf(phaseParam.getValue()));
			log.warn("lock parameter pahse is invalid,please check the lock config file!");
			NMRLog.warn(NLS.bind(Messages.LockView_Error_Param_Invalid, "phase"));
			return;	
		}
	}

	/**
	 * The five lock listeners (six with frequency) are attached only when lockon, lockpoint,
	 * power, gain and phase all exist. If any one is missing, none of them is attached. z0 gets
	 * its own listener whenever its parameter exists.
	 */
	private void addPropertyChangeListeners() {
		if(lockOnParam!=null&&pointParam!=null&&powerParam!=null&&gainParam!=null&&phaseParam!=null)
		{
			pointParam.addPropertyChangeListener(
					pointListener = new ParamPropertyChangeListener(showButton, pointParam));
			
			lockOnParam.addPropertyChangeListener(
					lockOnListener = new ParamPropertyChangeListener(lockOnButton, lockOnParam));
			
			powerParam
					.addPropertyChangeListener(
							powerListener = new ParamPropertyChangeListener(powerText, powerParam));
			
			gainParam
					.addPropertyChangeListener(
							gainListener = new ParamPropertyChangeListener(gainText, gainParam));
			
			phaseParam
					.addPropertyChangeListener(
							phaseListener = new ParamPropertyChangeListener(phaseText, phaseParam));
			
			if(frqParam!=null)
			frqParam
					.addPropertyChangeListener(
							frqListener = new ParamPropertyChangeListener(frqText, frqParam));
		}
		if(z0Param!=null)
		{
			z0Param.addPropertyChangeListener(
					z0Listener = new PropertyChangeListener() {
						@Override
						public void propertyChange(final PropertyChangeEvent evt) {
							// Only "value" changes are handled. The widget work is posted with
							// Display.asyncExec, so it runs later on the SWT UI thread, whichever
							// thread fired the event.
							if (evt.getPropertyName().equals("value")) {
								Display display = Display.getDefault();
								display.asyncExec(new Runnable() {
									public void run() {
										String max="max";
										String min="min";
										// Any z0 change sets the lockon parameter to its "min"
										// attribute value, unless it already holds that value.
										// This happens before the z0 widgets are refreshed.
										if(LockParamUtil.checkAttributes(lockOnParam, max)&&LockParamUtil.checkAttributes(lockOnParam, min))
										{
											if(!lockOnParam.getStringValue().equals(lockOnParam.getAttribute("min")))
												lockOnParam.setValue(Integer.parseInt(lockOnParam.getAttribute("min")));
										}
										else
										{
											log.warn("lock parameter lockOn is invalid,please check the lock config file!");
											NMRLog.warn(NLS.bind(Messages.LockView_Error_Param_Invalid, "lockOn"));
										}
										if(LockParamUtil.checkAttributes(z0Param, max)&&LockParamUtil.checkAttributes(z0Param, min))
										{
											String value = String.valueOf(evt.getNewValue());
											z0Text.setText(value);
											// The slider uses the same max+1 offset as updateView
											// and the slider handler, so the text and the slider
											// position stay consistent.
											z0Slider.setSelection(Integer.valueOf(value)+ Integer.parseInt(z0Param.getAttribute("max"))+1);
										}
										else
										{
											log.warn("shim parameter z0 is invalid,please check the shim config file!");
											NMRLog.warn(NLS.bind(Messages.LockView_Error_Param_Invalid, "z0"));
										}								
									}
								});
							}
						}
					});
		}
	}

	/**
	 * The guard conditions match addPropertyChangeListeners, so only listeners that were actually
	 * attached are removed. The fields are nulled afterwards.
	 */
	private void removePropertyChangeListeners() {
		if(lockOnParam!=null&&pointParam!=null&&powerParam!=null&&gainParam!=null&&phaseParam!=null)
		{
			pointParam.removePropertyChangeListener(pointListener);
			pointListener = null;
			
			lockOnParam.removePropertyChangeListener(lockOnListener);
			lockOnListener = null;
			
			powerParam.removePropertyChangeListener(powerListener);
			powerListener = null;
			
			gainParam.removePropertyChangeListener(gainListener);			
			gainListener = null;
			
			phaseParam.removePropertyChangeListener(phaseListener);
			phaseListener = null;
			
			if(frqParam!=null)
				frqParam.removePropertyChangeListener(frqListener);
			frqListener = null;
		}
		if(z0Param!=null)
		{
			z0Param.removePropertyChangeListener(z0Listener);
			z0Listener = null;
		}
	}

	/** 增加参数变化的监听器 */
	private void addParamChangeListener() {
		// Registers one ILockViewListener with LockManager. updateViewParam refreshes the lock
		// widgets, and updateZ0 refreshes the z0 text and slider. removeParamChangeListener
		// replaces it with null on disposal.
		LockManager.getInstance().setLockViewListener(new ILockViewListener() {
			@Override
			public void updateViewParam() {
				try {
					// All six lock parameters, including frequency, must exist. If any is missing,
					// an error is logged and no widget changes.
					if (lockOnParam == null||pointParam == null||powerParam == null||gainParam == null||phaseParam == null||frqParam == null) {
						log.error("lock parameters is invalid.");
						return;
					}
					frqText.setText(String.valueOf(frqParam.getDoubleValue()));
					// The lock-on box is checked for any non-zero integer value, unlike
					// updateView, which compares against the "max" attribute.
					lockOnButton.setSelection((lockOnParam.getIntValue() != 0) ? true : false);
					int lockpoint = pointParam.getIntValue();
					// Only the exact lockpoint values 5 and 550 change the show box. Each one also
					// closes or opens the display view, depending on whether one currently exists.
					// Any other value leaves the box and the view as they are.
					if (lockpoint == 5) {
						showButton.setSelection(false);
						if(LockViewsUtil.getLockDisplayView()!=null){
							LockViewsUtil.closeLockDisplayView();
						}
					}
					if (lockpoint == 550) {
						showButton.setSelection(true);	
						if(LockViewsUtil.getLockDisplayView()==null){
							LockViewsUtil.showLockDisplayView();
						}
					}
					powerText.setText(String.valueOf(powerParam.getValue()));
					gainText.setText(String.valueOf(gainParam.getValue()));
					phaseText.setText(String.valueOf(Math.round(Double.parseDouble(phaseParam.getStringValue()))));
				} catch (Exception e) {
					log.error("Failed to update lock parameters.");
					NMRLog.error(Messages.LockView_error_updatelockparams_failed);
				}
			}

			@Override
			public void updateZ0() {
				try {
					if(z0Param==null)
					{		
						log.warn("shim parameter z0 is invalid,please check the shim config file!");
						NMRLog.warn(NLS.bind(Messages.LockView_Error_Param_Invalid, "z0"));
						return;
					}
					// Only the "max" attribute is required here, because it alone sets the slider
					// offset.
					if(!LockParamUtil.checkAttributes(z0Param, "max"))
					{		
						log.warn("shim parameter z0 attribute max is invalid,please check the shim config file!");
						NMRLog.warn(NLS.bind(Messages.LockView_Error_Param_Invalid, "z0"));
						return;
					}
					int z0=z0Param.getIntValue();
					z0Text.setText(z0Param.getStringValue());
					// The slider is shifted by max+1, the same offset updateView uses.
					z0Slider.setSelection(z0 + Integer.parseInt(z0Param.getAttribute("max")) + 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/** 销毁参数变化的监听器 */
	private void removeParamChangeListener() {
		LockManager.getInstance().setLockViewListener(null);
	}

	/** nmr system status change handler */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Reacts only to "sysStatus" events, whose new value is cast to Integer. Events that
		// arrive before the widgets exist, or after they are disposed, are ignored.
		if (evt.getPropertyName().equals("sysStatus")) {
			int newStatus = (Integer) evt.getNewValue();//获取新状态
			if(z0Slider==null||z0Slider.isDisposed())
				return;
			// As in initView, any status other than 0 or 1 disables the group. Unlike initView,
			// re-enabling also requires the "Lock Settings" permission.
			if(newStatus!=1&&newStatus!=0){
				if(z0Slider.isEnabled()){
					z0Slider.setEnabled(false);
					LockViewsUtil.enableButtenAndText(false, buttons, texts, isPhaseEdit);
				}
			}else{
				if(!z0Slider.isEnabled()&&UserPermissionsUtil.hasPermissions("Lock Settings")){
					z0Slider.setEnabled(true);
					LockViewsUtil.enableButtenAndText(true, buttons, texts, isPhaseEdit);
				}
			}
		}
	}
	
}
