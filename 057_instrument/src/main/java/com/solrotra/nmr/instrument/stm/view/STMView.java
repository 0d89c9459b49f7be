/*
 * Drives a probe tuning and matching panel (STM) and a calibration panel from one SWT view, both
 * inside a scrolled composite. The constructor reads the probe manufacturer code, tuning type and
 * third-party config before any widget exists, because createPartControl branches on them to
 * decide which buttons and menu items to build. User actions write into the shared
 * STMParamsManager singleton and send commands through STMManager. Results come back on two paths:
 * system status changes arrive through propertyChange, and console messages arrive through
 * handleHttpData. Both paths then enable or disable controls and update the actuator position
 * labels. dispose removes both listener registrations before the part is released.
 */
package com.solrotra.nmr.instrument.stm.view;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.status.SysStatus;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.stm.dialog.ActuatorPositionSettingDialog;
import com.solrotra.nmr.instrument.stm.dialog.EditDialog;
import com.solrotra.nmr.instrument.stm.dialog.NoPLCInitParamDialog;
import com.solrotra.nmr.instrument.stm.dialog.PLCInitDialog;
import com.solrotra.nmr.instrument.stm.dialog.VNACalibrateDialog;
import com.solrotra.nmr.instrument.stm.dialog.VNAEditDialog;
import com.solrotra.nmr.instrument.stm.dialog.VNAMagicalDialog;
import com.solrotra.nmr.instrument.stm.exp.CalibrateParam;
import com.solrotra.nmr.instrument.stm.exp.PLCParamManager;
import com.solrotra.nmr.instrument.stm.exp.STMManager;
import com.solrotra.nmr.instrument.stm.exp.STMParamsManager;
import com.solrotra.nmr.instrument.stm.exp.ThirdManufSTMConfig;
import com.solrotra.nmr.instrument.stm.util.STMViewUtil;
import com.solrotra.nmr.instrument.stm.util.SysConfigUtil;
import com.solrotra.nmr.instrument.stm.view.listener.STMDisplayViewCloseListener;
import com.solrotra.nmr.instrument.tune.Activator;
import com.solrotra.nmr.instrument.tune.language.Messages;
import com.solrotra.nmr.instrument.tune.param.TuneParamUtil;
import com.solrotra.nmr.instrument.tune.view.ViewsUtil;
import com.solrotra.nmr.instrument.tune.view.listener.ParamChangeListener;
import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Listens for the "sysStatus" property to switch the drive controls on and off. Also receives
 * numbered HTTP data messages, which handleHttpData dispatches by code onto the UI thread.
 */
public class STMView extends ViewPart implements PropertyChangeListener, IHttpDataListener {

	private Logger log = LoggerFactory.getLogger(STMView.class);

	public static final String ID = "com.solrotra.nmr.instrument.stm.view.stm"; //$NON-NLS-1$
	/**
	 * Kept as a field so that showing or hiding the calibration panel can reset the content and
	 * recompute the minimum scroll size.
	 */
	private ScrolledComposite scrolledComposite = null;
	
	private Combo nucComb ;
	private Text freqText ;
	private Button btnAutoTune;
	private Button btnManualTune ;
	private Button btnPosition ;
	private Button btnShowDisplay ;
	private Label msgLabel ;
	
	// drive buttons keyed by t|m (tuning/matching) + l|r (direction) + step size
	private Map<String,Button> btns = new HashMap<String,Button>();
	/**
	 * Holds the coarse "-" and "+" buttons built only for manufacturer code 3. The "-" button is
	 * stored under "ActuatorN" plus "DE" and the "+" button under "ActuatorN". The map is only
	 * iterated to enable or disable every coarse button at once.
	 */
	private Map<String,Button> coarseBtns = new HashMap<String,Button>();
	/**
	 * Maps "Actuator" plus the actuator id to the label that shows its position. The coarse +/-
	 * handlers read their current position from this label's text, and HTTP messages 131 and 135
	 * overwrite it.
	 */
	private Map<String,Label> coarseLbls = new HashMap<String,Label>();
	/**
	 * Starts at 1 and is replaced in the constructor. Every drive handler branches on code 1 or 3;
	 * any other value only logs an invalid probe type.
	 */
	private int probeManufacture = 1;
	private ThirdManufSTMConfig thirdManufSTMConfig = null; // for third manufacture probe
	/**
	 * Set after a reset request is accepted and cleared when STM starts. While it is set, message
	 * 131 skips its per-move success log and message 136 skips its limit warning.
	 */
	private boolean isRestActuatorPosition = false;
	/**
	 * Set just before the actuator position dialog opens. The next 131 message logs a confirmation
	 * and clears it.
	 */
	private boolean isSetActuatorPosition = false;
	/**
	 * Held as a field because a reset request disables it, and message 137 or the code-3 Stop path
	 * enable it again.
	 */
	private Button btnStart = null;
	/**
	 * Comes from ProbeHeadManager. Value 0 forces manual tuning with no default position and keeps
	 * the mode controls disabled. Value 1 lets those controls be re-enabled whenever STM is not
	 * running.
	 */
	private int tuningType = 0;
	/**
	 * The manufacturer code is pushed into STMParamsManager before the third-party config is
	 * fetched. All four values read here must be set before createPartControl, which branches on
	 * them.
	 */
	public STMView() {
		NmrListeners.getInstance().addPropertyChangeListener(1, this);
		probeManufacture = ProbeHeadManager.getInstance().getProbeManufacture();
		STMParamsManager.getInstance().setProbeManufacture(probeManufacture);
		// A failed registration is only logged. The view still opens, but actuator positions,
		// reset results and init-file replies will not reach it.
		if(!addHttpListener())
			log.error("failed to add http listener");
		thirdManufSTMConfig = STMParamsManager.getInstance().getThirdSTMConfig();
		tuningType = ProbeHeadManager.getInstance().getTuneType();
	} 

	/**
	 * Create contents of the view part.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// The expand flags, together with the setMinSize call made after all children exist, make
		// scroll bars appear only when the view is smaller than its content.
		scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		
		Composite parentComp = new Composite(scrolledComposite, SWT.NONE);
		parentComp.setLayout(new GridLayout());
		
		Composite composite = new Composite(parentComp, SWT.BORDER);
		GridLayout layout = new GridLayout(4,true);
		layout.marginTop = 10;
		layout.marginLeft = 2;
		layout.marginRight = 2;
		layout.horizontalSpacing = 1;
		composite.setLayout(layout);
		composite.setLayoutData(SWTUtil.getFillGridData());
		
		Label title = SWTUtil.createLabel(composite, Messages.STMView_Title_STM, getGridData(true, 4, 1));
		title.setAlignment(SWT.CENTER);
		title.setFont(ResourcesBuffer.getFont("Times New Roman", 23, SWT.NORMAL));

		Group nucGroup = new Group(composite, SWT.NONE);
		nucGroup.setText(Messages.STMView_Name_Nucleus);
		nucGroup.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 4, 1));
		final GridLayout nucLayout = new GridLayout(2,false);
		nucLayout.marginHeight = 5;
		nucLayout.marginWidth = 5;
		nucLayout.horizontalSpacing = 5;
		nucLayout.verticalSpacing = 5;
		nucGroup.setLayout(nucLayout);
		
		SWTUtil.createLabel(nucGroup, Messages.STMView_Name_Nucleus, getGridData(false, 1, 1));
		nucComb = SWTUtil.createCombo(nucGroup, SWT.READ_ONLY, null, getGridData(true, 1, 1));
		// Fires on every text change, including setText calls from initView, the workspace import
		// and the STMManager parameter callback. Each non-empty nucleus therefore recomputes the
		// frequency, the channel and the button step lists through updateTuneFreq.
		nucComb.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				if(!nucComb.getText().isEmpty() ) {
					updateTuneFreq();
				}
			}
		});
		SWTUtil.createLabel(nucGroup, Messages.STMView_Name_Freq, getGridData(false, 1, 1));
		freqText = SWTUtil.createText(nucGroup, SWT.BORDER, "", getGridData(true, 1, 1));
		// The field stays read-only until the Edit item of the right-click menu enables it. Until
		// then the frequency only follows the nucleus table or the workspace import.
		freqText.setEnabled(false);
		freqText.addVerifyListener(new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				// Checks only the inserted fragment, not the whole field. The empty fragment sent
				// by a deletion matches, so deleting is always allowed, while letters and signs
				// are rejected.
				Pattern pattern = Pattern.compile("[.\\d]*");
                Matcher matcher = pattern.matcher(e.text);
                if (matcher.matches()) {
                    e.doit = true;
                } else {
					e.doit = false;
				}
			}
		});
		freqText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Each accepted keystroke pushes the parsed value at once. Typing "400.1" stores
				// 4.0, 40.0, 400.0, 400.0 (from "400.") and finally 400.1.
				try {
					STMParamsManager.getInstance().setTuneFreq(Double.parseDouble(freqText.getText()));
				} catch (NumberFormatException ex) {
					// an empty field or an incomplete number such as a lone dot is not stored
				}
			}
		});
		
		// The menu is not attached to freqText; the mouse handler on nucGroup opens it by hand.
		final Menu menu = new Menu(parent.getShell(), SWT.NONE);
        MenuItem editMenu = new MenuItem(menu, SWT.PUSH);
        editMenu.setText(Messages.STMView_Btn_Edit);
        editMenu.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	freqText.setEnabled(true);
                
            }
        });
        MenuItem readMenu = new MenuItem(menu, SWT.PUSH);
        readMenu.setText(Messages.STMView_Menu_Import_Freq);
        readMenu.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	
            	// The workspace import is refused unless the system status equals 1.
            	int currstatus = NmrGlobal.getInstance().getSysStatus();
        		if(currstatus != 1){
        			NMRLog.error(Messages.STMView_Error_OperateInIdleStatus);
        			return;
        		}
            	importTuneFreqByActiveWorkSpace();
                
            }
        });
        // freqText bounds are given in nucGroup's coordinates, the same space as the event's x and
        // y. The contains test therefore asks whether the right click landed on the frequency
        // field's area.
        nucGroup.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // right click on the frequency field opens its menu
                if (e.button == 3) {
                    Rectangle bounds = freqText.getBounds();
                    if (bounds.contains(e.x, e.y)) {
                        menu.setVisible(true);
                    }
                }
            }
        });

		// Twelve equal columns. The six arrow buttons span two columns each and fill the first
		// row. Each coarse actuator row takes four cells ("-", position label, "+", spacer), so
		// three actuators fit per row.
		Group driveGroup = new Group(composite, SWT.NONE);
		driveGroup.setText(Messages.STMView_Name_Tuning);
		driveGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 4, 1));
		final GridLayout driveLayout = new GridLayout(12,true);
		driveLayout.marginHeight = 2;
		driveLayout.marginWidth = 2;
		driveLayout.horizontalSpacing = 2;
		driveLayout.verticalSpacing = 2;
		driveGroup.setLayout(driveLayout);
		
		Button btntl3 = new Button(driveGroup, SWT.PUSH);
		btntl3.setText("<<<");
		btntl3.setLayoutData(getGridData(true, 2, 1));
		// Left arrows move toward the minimum and right arrows toward the maximum. For code 1 the
		// arrow count (3, 2 or 1) goes straight to controlDriveMotor with true for left. For code
		// 3 the actuator is picked from the current channel and the step comes from tuningBtnStep.
		btntl3.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if(probeManufacture == 1) {
					if(!STMManager.getInstance().controlDriveMotor("Tuning", true, 3))
					{
						log.error("failed to control tune drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_TuneDriveMotor);
					}
				} else if(probeManufacture == 3) {
					int actuatorNo = getTuningActuatorNo();
					// tuningBtnStep is loaded for the current nucleus by updateTuneFreq or the
					// workspace import. Indices 0, 1 and 2 are the large, middle and small steps
					// used by the three-, two- and one-arrow buttons.
					int maxStep = tuningBtnStep.get(0); // max
					// Direction 0 tests the minimum limit. The check also returns true when the
					// limit or the current laps are unknown, so a code-3 actuator cannot be moved
					// until a 131 message has reported its position.
					if(isActuatorReachesLimits(actuatorNo, 0) ) {
						NMRLog.error(Messages.STMView_Error_Reaches_Min);
						return;
					}
					// Left moves pass 1 as the second argument and right moves pass 0. The third
					// argument is 3 and the last is 0 for every fine move. The coarse buttons
					// instead pass 2 and 1, with an absolute position.
					if(!STMManager.getInstance().controlActuatorPosition(actuatorNo, 1, 3, maxStep, 0)){
						log.error("failed to control tune drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_TuneDriveMotor);
					}
				} else
					NMRLog.error(Messages.STMView_Error_Invalid_ProbeType);
				
			}
		});
		// The key follows the scheme in the field comment. initView and propertyChange walk this
		// map to switch every fine drive button at once.
		btns.put("tl3", btntl3);
		
		Button btntl2 = new Button(driveGroup, SWT.PUSH);
		btntl2.setText("<<");
		btntl2.setLayoutData(getGridData(true, 2, 1));
		btntl2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(probeManufacture == 1) {
					if(!STMManager.getInstance().controlDriveMotor("Tuning", true, 2))
					{
						log.error("failed to control tune drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_TuneDriveMotor);
					}
				} else if(probeManufacture == 3) {
					int actuatorNo = getTuningActuatorNo();
					int midStep = tuningBtnStep.get(1); // mid
					if(isActuatorReachesLimits(actuatorNo, 0) ) {
						NMRLog.error(Messages.STMView_Error_Reaches_Min);
						return;
					}
					if(!STMManager.getInstance().controlActuatorPosition(actuatorNo, 1, 3, midStep, 0)){
						log.error("failed to control tune drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_TuneDriveMotor);
					}
				} else
					NMRLog.error(Messages.STMView_Error_Invalid_ProbeType);
			}
		});
		btns.put("tl2", btntl2);

		Button btntl1 = new Button(driveGroup, SWT.PUSH);
		btntl1.setText("<");
		btntl1.setLayoutData(getGridData(true, 2, 1));
		btntl1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(probeManufacture == 1) {
					if(!STMManager.getInstance().controlDriveMotor("Tuning", true, 1))
					{
						log.error("failed to control tune drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_TuneDriveMotor);
					}
				} else if(probeManufacture == 3) {
					int actuatorNo = getTuningActuatorNo();
					int minStep = tuningBtnStep.get(2); //min
					if(isActuatorReachesLimits(actuatorNo, 0) ) {
						NMRLog.error(Messages.STMView_Error_Reaches_Min);
						return;
					}
					if(!STMManager.getInstance().controlActuatorPosition(actuatorNo, 1, 3, minStep, 0)){
						log.error("failed to control tune drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_TuneDriveMotor);
					}
				} else
					NMRLog.error(Messages.STMView_Error_Invalid_ProbeType);
			}
		});
		btns.put("tl1", btntl1);


		Button btntr1 = new Button(driveGroup, SWT.PUSH);
		btntr1.setText(">");
		btntr1.setLayoutData(getGridData(true, 2, 1));
		btntr1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(probeManufacture == 1) {
					if(!STMManager.getInstance().controlDriveMotor("Tuning", false, 1))
					{
						log.error("failed to control tune drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_TuneDriveMotor);
					}
				} else if(probeManufacture == 3) {
					int actuatorNo = getTuningActuatorNo();
					int minStep = tuningBtnStep.get(2); // min
					// Right moves test the maximum limit (direction 1) instead of the minimum, and
					// report STMView_Error_Reaches_Max when blocked.
					if(isActuatorReachesLimits(actuatorNo, 1) ) {
						NMRLog.error(Messages.STMView_Error_Reaches_Max);
						return;
					}
					if(!STMManager.getInstance().controlActuatorPosition(actuatorNo, 0, 3, minStep, 0)){
						log.error("failed to control tune drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_TuneDriveMotor);
					}
				} else
					NMRLog.error(Messages.STMView_Error_Invalid_ProbeType);
			}
		});
		btns.put("tr1", btntr1);

		Button btntr2 = new Button(driveGroup, SWT.PUSH);
		btntr2.setText(">>");
		btntr2.setLayoutData(getGridData(true, 2, 1));
		btntr2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(probeManufacture == 1) {
					if(!STMManager.getInstance().controlDriveMotor("Tuning", false, 2))
					{
						log.error("failed to control tune drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_TuneDriveMotor);
					}
				} else if(probeManufacture == 3) {
					int actuatorNo = getTuningActuatorNo();
					int midStep = tuningBtnStep.get(1);// mid
					if(isActuatorReachesLimits(actuatorNo, 1) ) {
						NMRLog.error(Messages.STMView_Error_Reaches_Max);
						return;
					}
					if(!STMManager.getInstance().controlActuatorPosition(actuatorNo, 0, 3, midStep, 0)){
						log.error("failed to control tune drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_TuneDriveMotor);
					}
				} else
					NMRLog.error(Messages.STMView_Error_Invalid_ProbeType);
			}
		});
		btns.put("tr2", btntr2);

		Button btntr3 = new Button(driveGroup, SWT.PUSH);
		btntr3.setText(">>>");
		btntr3.setLayoutData(getGridData(true, 2, 1));
		btntr3.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if(probeManufacture == 1) {
					if(!STMManager.getInstance().controlDriveMotor("Tuning", false, 3))
					{
						log.error("failed to control tune drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_TuneDriveMotor);
					}
				} else if(probeManufacture == 3) {
					int actuatorNo = getTuningActuatorNo();
					int maxStep = tuningBtnStep.get(0); //max
					if(isActuatorReachesLimits(actuatorNo, 1) ) {
						NMRLog.error(Messages.STMView_Error_Reaches_Max);
						return;
					}
					if(!STMManager.getInstance().controlActuatorPosition(actuatorNo, 0, 3, maxStep, 0)){
						log.error("failed to control tune drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_TuneDriveMotor);
					}
				} else
					NMRLog.error(Messages.STMView_Error_Invalid_ProbeType);
			}
		});
		btns.put("tr3", btntr3);
		// Coarse tuning rows exist only for code 3. Ids come from the config, and tooltips come
		// from the name list at the same index, so the name list must have at least as many
		// entries as the id list.
		if( probeManufacture == 3 ) {
			List<Integer> coarseTunningID = thirdManufSTMConfig.getbBCoarseTurningActs();
			List<String> names = STMParamsManager.getInstance().getCoarseTuningBtnFct();
			
			for(int i = 0; i < coarseTunningID.size(); i++) {
				final int actuatorNo = coarseTunningID.get(i);
				// This key is shared by coarseLbls and by the HTTP handlers. Message 131 looks up
				// "Actuator" plus the reported id, and message 135 looks up "Actuator" plus
				// index+2.
				final String labelNme = "Actuator"+actuatorNo;
				String btName = labelNme + "DE";
				Button button = SWTUtil.createPushButton(driveGroup, "-", getGridData(true, 1, 1));
				button.setToolTipText(names.get(i) + "-");
				button.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Reads the current position from the label text, refuses when it is at or
						// below the minimum laps, and sends the decremented value as an absolute
						// target. The label is updated only when the command is accepted. Example:
						// label "5" with minimum 0 sends 4 and shows "4"; label "0" logs the
						// minimum error and sends nothing.
						Label label = coarseLbls.get(labelNme);
						int posi = Integer.parseInt(label.getText());
						int minLaps = thirdManufSTMConfig.getActuatorLimitLaps(actuatorNo, 0);
						if(posi == minLaps || posi < minLaps) {
							NMRLog.error(Messages.STMView_Error_Reaches_Min);
							return;
						}
						-- posi;
						if(!STMManager.getInstance().controlActuatorPosition(actuatorNo, 0, 2, posi, 1)){
							log.error("failed to control tune drive motor");
							NMRLog.error(Messages.STMView_Error_Failed_Control_TuneDriveMotor);
							return;
						}
						label.setText(""+posi);
					}
				});
				coarseBtns.put(btName, button);
				
				// Shows "0" until a 131 or 135 message reports the real position. Until then the
				// +/- handlers count from 0.
				Label label = SWTUtil.createLabel(driveGroup, "0", getGridData(true, 1, 1));
				label.setAlignment(SWT.CENTER);
				label.setToolTipText(labelNme);
				coarseLbls.put(labelNme, label);
				
				button = SWTUtil.createPushButton(driveGroup, "+", getGridData(true, 1, 1));
				button.setToolTipText(names.get(i) + "+");
				button.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Mirrors the "-" handler toward the maximum. Example: label "7" with
						// maximum 7 logs STMView_Error_Reaches_Max and sends nothing; label "6"
						// sends 7 and shows "7".
						Label label = coarseLbls.get(labelNme);
						int posi = Integer.parseInt(label.getText());
						int maxLaps = thirdManufSTMConfig.getActuatorLimitLaps(actuatorNo, 1);
						if(posi == maxLaps || posi > maxLaps) {
							NMRLog.error(Messages.STMView_Error_Reaches_Max);
							return;
						}
						++ posi;
						if(!STMManager.getInstance().controlActuatorPosition(actuatorNo, 0, 2, posi, 1)){
							log.error("failed to control tune drive motor");
							NMRLog.error(Messages.STMView_Error_Failed_Control_TuneDriveMotor);
							return;
						}
						label.setText(""+posi);
					}
				});
				btName = labelNme + "AD";
				coarseBtns.put(labelNme, button);
				
				// An empty cell completing the four-cell row for this actuator.
				SWTUtil.createLabel(driveGroup, "", getGridData(true, 1, 1));
			}
		}
		
		Group driveGroup2 = new Group(composite, SWT.NONE);
		driveGroup2.setText(Messages.STMView_Name_Matching);
		driveGroup2.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 4, 1));
		// Reuses the same GridLayout object as the tuning group, so both groups have twelve equal
		// columns and identical spacing.
		driveGroup2.setLayout(driveLayout);
		
		Button btnml3 = new Button(driveGroup2, SWT.PUSH);
		btnml3.setText("<<<");
		btnml3.setLayoutData(getGridData(true, 2, 1));
		btnml3.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(probeManufacture == 1) {
					if(!STMManager.getInstance().controlDriveMotor("Matching", true, 3))
					{
						log.error("failed to control matching drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_MatchingDriveMotor);
					}
				} else if(probeManufacture == 3) {
					// Same scheme as the tuning arrows, but the actuator and step list come from
					// the matching side (getMatchingActuatorNo and matchingBtnStep).
					int actuatorNo = getMatchingActuatorNo();
					int maxStep = matchingBtnStep.get(0); // max
					if(isActuatorReachesLimits(actuatorNo, 0) ) {
						NMRLog.error(Messages.STMView_Error_Reaches_Min);
						return;
					}
					if(!STMManager.getInstance().controlActuatorPosition(actuatorNo, 1, 3, maxStep, 0)){
						log.error("failed to control matching drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_MatchingDriveMotor);
					}
				} else
					NMRLog.error(Messages.STMView_Error_Invalid_ProbeType);
			}
		});
		btns.put("ml3", btnml3);

		Button btnml2 = new Button(driveGroup2, SWT.PUSH);
		btnml2.setText(" << ");
		btnml2.setLayoutData(getGridData(true, 2, 1));
		btnml2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(probeManufacture == 1) {
					if(!STMManager.getInstance().controlDriveMotor("Matching", true, 2))
					{
						log.error("failed to control matching drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_MatchingDriveMotor);
					}
				} else if(probeManufacture == 3) {
					int actuatorNo = getMatchingActuatorNo();
					int midStep = matchingBtnStep.get(1); // mid
					if(isActuatorReachesLimits(actuatorNo, 0) ) {
						NMRLog.error(Messages.STMView_Error_Reaches_Min);
						return;
					}
					if(!STMManager.getInstance().controlActuatorPosition(actuatorNo, 1, 3, midStep, 0)){
						log.error("failed to control matching drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_MatchingDriveMotor);
					}
				} else
					NMRLog.error(Messages.STMView_Error_Invalid_ProbeType);
				
			}
		});
		btns.put("ml2", btnml2);
		
		Button btnml1 = new Button(driveGroup2, SWT.PUSH);
		btnml1.setText(" < ");
		btnml1.setLayoutData(getGridData(true, 2, 1));
		btnml1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(probeManufacture == 1) {
					if(!STMManager.getInstance().controlDriveMotor("Matching", true, 1))
					{
						log.error("failed to control matching drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_MatchingDriveMotor);
					}
				} else if(probeManufacture == 3) {
					int actuatorNo = getMatchingActuatorNo();
					int minStep = matchingBtnStep.get(2); // min
					if(isActuatorReachesLimits(actuatorNo, 0) ) {
						NMRLog.error(Messages.STMView_Error_Reaches_Min);
						return;
					}
					if(!STMManager.getInstance().controlActuatorPosition(actuatorNo, 1, 3, minStep, 0)){
						log.error("failed to control matching drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_MatchingDriveMotor);
					}
				} else
					NMRLog.error(Messages.STMView_Error_Invalid_ProbeType);
			}
		});
		btns.put("ml1", btnml1);

		Button btnmr1 = new Button(driveGroup2, SWT.PUSH);
		btnmr1.setText(" > ");
		btnmr1.setLayoutData(getGridData(true, 2, 1));
		btnmr1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(probeManufacture == 1) {
					if(!STMManager.getInstance().controlDriveMotor("Matching", false, 1))
					{
						log.error("failed to control matching drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_MatchingDriveMotor);
					}
				} else if(probeManufacture == 3) {
					int actuatorNo = getMatchingActuatorNo();
					int minStep = matchingBtnStep.get(2); // min
					if(isActuatorReachesLimits(actuatorNo, 1) ) {
						NMRLog.error(Messages.STMView_Error_Reaches_Max);
						return;
					}
					if(!STMManager.getInstance().controlActuatorPosition(actuatorNo, 0, 3, minStep, 0)){
						log.error("failed to control matching drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_MatchingDriveMotor);
					}
				} else
					NMRLog.error(Messages.STMView_Error_Invalid_ProbeType);
			}
		});
		btns.put("mr1", btnmr1);

		Button btnmr2 = new Button(driveGroup2, SWT.PUSH);
		btnmr2.setText(" >> ");
		btnmr2.setLayoutData(getGridData(true, 2, 1));
		btnmr2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(probeManufacture == 1) {
					if(!STMManager.getInstance().controlDriveMotor("Matching", false, 2))
					{
						log.error("failed to control matching drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_MatchingDriveMotor);
					}
				} else if(probeManufacture == 3) {
					int actuatorNo = getMatchingActuatorNo();
					int midStep = matchingBtnStep.get(1);// mid
					if(isActuatorReachesLimits(actuatorNo, 1) ) {
						NMRLog.error(Messages.STMView_Error_Reaches_Max);
						return;
					}
					if(!STMManager.getInstance().controlActuatorPosition(actuatorNo, 0, 3, midStep, 0)){
						log.error("failed to control matching drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_MatchingDriveMotor);
					}
				} else
					NMRLog.error(Messages.STMView_Error_Invalid_ProbeType);
			}
		});
		btns.put("mr2", btnmr2);

		Button btnmr3 = new Button(driveGroup2, SWT.PUSH);
		btnmr3.setText(">>>");
		btnmr3.setLayoutData(getGridData(true, 2, 1));
		btnmr3.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(probeManufacture == 1) {
					if(!STMManager.getInstance().controlDriveMotor("Matching", false, 3))
					{
						log.error("failed to control matching drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_MatchingDriveMotor);
					}
				} else if(probeManufacture == 3) {
					int actuatorNo = getMatchingActuatorNo();
					int maxStep = matchingBtnStep.get(0); // max
					if(isActuatorReachesLimits(actuatorNo, 1) ) {
						NMRLog.error(Messages.STMView_Error_Reaches_Max);
						return;
					}
					if(!STMManager.getInstance().controlActuatorPosition(actuatorNo, 0, 3, maxStep, 0)){
						log.error("failed to control matching drive motor");
						NMRLog.error(Messages.STMView_Error_Failed_Control_MatchingDriveMotor);
					}
				} else
					NMRLog.error(Messages.STMView_Error_Invalid_ProbeType);
			}
		});
		btns.put("mr3", btnmr3);
		if( probeManufacture == 3 ) {
			// A three-column spacer placed before the coarse matching rows. It shifts their cells
			// to a different column position than the tuning rows.
			SWTUtil.createLabel(driveGroup2, "", getGridData(false, 3, 1));
			List<Integer> coarseMatchingID = thirdManufSTMConfig.getbBCoarseMatchingActs();
			List<String> names = STMParamsManager.getInstance().getCoarseMatchingBtnFct();
			for(int i = 0; i < coarseMatchingID.size(); i++) {
				final int actuatorNo = coarseMatchingID.get(i);
				final String labelNme = "Actuator"+actuatorNo;
				String btName = labelNme + "DE";
				Button button = SWTUtil.createPushButton(driveGroup2, "-", getGridData(true, 1, 1));
				button.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						Label label = coarseLbls.get(labelNme);
						int posi = Integer.parseInt(label.getText());
						int minLaps = thirdManufSTMConfig.getActuatorLimitLaps(actuatorNo, 0);
						if(posi == minLaps || posi < minLaps) {
							NMRLog.error(Messages.STMView_Error_Reaches_Min);
							return;
						}
						-- posi;
						if(!STMManager.getInstance().controlActuatorPosition(actuatorNo, 0, 2, posi, 1)){
							log.error("failed to control matching drive motor");
							NMRLog.error(Messages.STMView_Error_Failed_Control_MatchingDriveMotor);
							return;
						}
						label.setText(""+posi);
					}
				});
				coarseBtns.put(btName, button);
				button.setToolTipText(names.get(i) + "-");
				
				Label label = SWTUtil.createLabel(driveGroup2, "0", getGridData(true, 1, 1));
				label.setAlignment(SWT.CENTER);
				label.setToolTipText(labelNme);
				coarseLbls.put(labelNme, label);
				
				button = SWTUtil.createPushButton(driveGroup2, "+", getGridData(true, 1, 1));
				button.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						Label label = coarseLbls.get(labelNme);
						int posi = Integer.parseInt(label.getText());
						int maxLaps = thirdManufSTMConfig.getActuatorLimitLaps(actuatorNo, 1);
						if(posi == maxLaps || posi > maxLaps) {
							NMRLog.error(Messages.STMView_Error_Reaches_Max);
							return;
						}
						++ posi;
						if(!STMManager.getInstance().controlActuatorPosition(actuatorNo, 0, 2, posi, 1)){
							log.error("failed to control matching drive motor");
							NMRLog.error(Messages.STMView_Error_Failed_Control_MatchingDriveMotor);
							return;
						}
						label.setText(""+posi);
					}
				});
				button.setToolTipText(names.get(i) + "+");
				btName = labelNme + "DE";
				coarseBtns.put(labelNme, button);
				
				SWTUtil.createLabel(driveGroup2, "", getGridData(true, 1, 1));
				
			}
		}
		
		Group modeGroup = new Group(composite, SWT.NONE);
		modeGroup.setText(Messages.STMView_Group_TuneMode);
		modeGroup.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 4, 1));
		final GridLayout modeLayout = new GridLayout(2,true);
		modeLayout.marginHeight = 5;
		modeLayout.marginWidth = 5;
		modeLayout.horizontalSpacing = 10;
		modeLayout.verticalSpacing = 10;
		modeGroup.setLayout(modeLayout);
		
		// The radio state is only read when Start is pressed, where it sets the auto-tune flag.
		// propertyChange then disables both buttons while STM runs.
		btnAutoTune = SWTUtil.createButton(modeGroup, SWT.RADIO, Messages.STMView_Btn_AutoTune, getGridData(true, 1, 1));
		btnManualTune = SWTUtil.createButton(modeGroup, SWT.RADIO, Messages.STMView_Btn_ManualTune, getGridData(true, 1, 1));
		
		btnPosition = SWTUtil.createButton(composite, SWT.CHECK, Messages.STMView_Init_Default_Position, getGridData(true, 4, 1));
		btnPosition.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies the check state straight into STMParamsManager. The value is used later,
				// when STM is started.
				boolean isDefaultPosition = true;
				if(btnPosition.getSelection()) {
					isDefaultPosition = true;
				} else
					isDefaultPosition = false;
				STMParamsManager.getInstance().setDefaultPosition(isDefaultPosition);
			}
		});
		
		btnShowDisplay = SWTUtil.createButton(composite, SWT.CHECK, Messages.STMView_Btn_ShowSTM, getGridData(true, 4, 1));
		btnShowDisplay.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The display-view close callback registered in addListener clears this box when
				// the display view is closed elsewhere.
				if(btnShowDisplay.getSelection())
					ViewsUtil.showSTMDisplayView();
				else
					ViewsUtil.closeSTMDisplayView();
			}
		});
		
		Group msgGroup = new Group(composite, SWT.NONE);
		msgGroup.setText(Messages.STMView_Group_Message);
		msgGroup.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 4, 1));
		final GridLayout msgLayout = new GridLayout(4,false);
		msgLayout.marginHeight = 5;
		msgLayout.marginWidth = 5;
		msgLayout.horizontalSpacing = 10;
		msgLayout.verticalSpacing = 10;
		msgGroup.setLayout(msgLayout);
		
		msgLabel = SWTUtil.createLabel(msgGroup, Messages.STMView_Status_STM_Not_Running, getGridData(true, 4, 1));
		btnStart = SWTUtil.createButton(composite, SWT.NONE, Messages.STMView_Btn_Start, null);
		btnStart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Steps run in this order: status must be 1, the "Tuning Control" permission is
				// required, the auto-tune flag is stored, the channel is resolved, STM is started,
				// and only then are the controls locked. An early return leaves every control as
				// it was.
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if(currstatus != 1){
					log.error("stm should be started in idle status");
					NMRLog.error(Messages.STMView_Error_STM_Start_Idle);
					return;
				}
				if(!UserPermissionsUtil.hasPermissions("Tuning Control"))
				{
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
				}
					
				if(btnAutoTune.getSelection()) {
					log.debug("set F19 broad band tunning");
					STMParamsManager.getInstance().setAutoTune(true);
				} else {
					STMParamsManager.getInstance().setAutoTune(false);
				}
				String nuc = nucComb.getText();
				// Only for F19 is doesF19SupportMultipleChannel called, and it runs before the
				// channel number is read below.
				if(nuc.equals("F19")) {
					STMParamsManager.getInstance().doesF19SupportMultipleChannel();
				}
				// Channel 0 aborts the start with a frequency-out-of-range error.
				if(STMParamsManager.getInstance().getChannelNo() == 0) {
					NMRLog.error(Messages.STMView_Error_Exceeding_FrequencyRange);
					return;
				}
				if(!STMManager.getInstance().startSTM()){
					log.error("failed to start stm");
					NMRLog.error(Messages.TuneView_error_stm_failed);
					return;
				}
				// Clearing both flags stops an earlier reset or set request from hiding the
				// messages of this session.
				isSetActuatorPosition = false;
				isRestActuatorPosition = false;
				STMParamsManager.getInstance().setFirstShow(true);
				btnAutoTune.setEnabled(false);
				btnManualTune.setEnabled(false);
				nucComb.setEnabled(false);
				btnPosition.setEnabled(false);
				if(btnShowDisplay.getSelection()) {
					ViewsUtil.showSTMDisplayView();
				}
					
				
			}
		});

		Button btnStop = SWTUtil.createButton(composite, SWT.NONE, Messages.STMView_Btn_Stop, null);
		btnStop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// In status 4 or 2, STM is stopped and the nucleus combo is re-enabled even if the
				// stop call failed; the mode controls are re-enabled only when tuningType is 1.
				// Otherwise only code 3 in status 1 may act: it stops all motors and re-enables
				// Start, which a reset request may have disabled.
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if(currstatus == 4 || currstatus == 2)
				{
					if(!STMManager.getInstance().stopSTM()){
						log.error("failed to stop stm");
						NMRLog.error(Messages.STMView_Error_Failed_Stop_Stm);
					}
					nucComb.setEnabled(true);
					if( tuningType == 1) {
						btnAutoTune.setEnabled(true);
						btnManualTune.setEnabled(true);
						btnPosition.setEnabled(true);
					}
					return;
				}
				if( probeManufacture == 3) {
					if(currstatus != 1){
						NMRLog.error(Messages.STMView_Error_OperateInIdleStatus);
						return;
					}
					STMManager.getInstance().stopAllBrukerMotors();
					if(!btnStart.isEnabled()) {
						btnStart.setEnabled(true);
					}
				} else {
					log.error("current status can not stop stm");
					NMRLog.error(Messages.STMView_Error_Status_CanNot_Stop_Stm);
				}
			}
		});
		
		Button btnExit = SWTUtil.createButton(composite, SWT.NONE, Messages.STMView_Btn_Exit, null);
		btnExit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// In status 4 or 2 the user must confirm, and the view is disposed only if
				// stopping STM succeeds. In any other status it closes at once. dispose is this
				// class's override, so the listeners are removed and the related views are closed.
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if(currstatus == 4 || currstatus == 2)
				{
					boolean isExit = MessageDialog.openQuestion(null, "Warning", 
							NLS.bind(Messages.STMView_Msg_Current_Status, SysStatus.getInstance().getStatusNameByNo(currstatus)));  
					if(isExit) {
						if(STMManager.getInstance().stopSTM())
							dispose();
						else {
							log.error("failed to stop stm");
							NMRLog.error(Messages.STMView_Error_Failed_Stop_Stm);
						}
					}
				} else {
					dispose();
				}
			}
		});
		Button btnSettings = SWTUtil.createButton(composite, SWT.NONE, Messages.STMView_Btn_Settings, null);
		btnSettings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			    // Requires the "Tuning Settings" permission, then opens the VNA settings dialog
			    // when an external VNA is configured, or the plain edit dialog otherwise.
			    if(!UserPermissionsUtil.hasPermissions("Tuning Settings"))
			    {
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
			    }

				if(STMParamsManager.getInstance().isExtentVNA() ) {
					VNAEditDialog dialog = new VNAEditDialog(Display.getCurrent().getActiveShell());
					dialog.open();
				} else {
					EditDialog dialog = new EditDialog(Display.getCurrent().getActiveShell());
					dialog.open();
				}
			}
		});

		// Right-clicking Settings opens this menu. Its first item repeats the button's own click
		// behaviour.
		final Menu menu1 = new Menu(btnSettings);
		btnSettings.setMenu(menu1);
		MenuItem mntmAaa = new MenuItem(menu1, SWT.NONE);
		mntmAaa.setText(Messages.STMView_Btn_Edit);
		mntmAaa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			    if(!UserPermissionsUtil.hasPermissions("Tuning Settings"))
			    {
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
			    }

				if(STMParamsManager.getInstance().isExtentVNA() ) {
					VNAEditDialog dialog = new VNAEditDialog(Display.getCurrent().getActiveShell());
					dialog.open();
				} else {
					EditDialog dialog = new EditDialog(Display.getCurrent().getActiveShell());
					dialog.open();
				}
			}
		});
		MenuItem mntmBbbb = new MenuItem(menu1, SWT.NONE);
		mntmBbbb.setText(Messages.STMView_Btn_Calibrate);
		mntmBbbb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			    // Requires the "Tuning Calibration" permission and the instrument password. It
			    // then opens the VNA calibration dialog, or the embedded calibration panel when
			    // there is no external VNA.
			    if(!UserPermissionsUtil.hasPermissions("Tuning Calibration"))
			    {
				    	log.warn(UserPermissionsUtil.getPermisLog());
						UILogs.warn(UserPermissionsUtil.getPermisLog());
				    	MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
						return ;
			    }
			    if( !Utils.checkInstrumentPwd() )
			    	return;
			    
			    if(STMParamsManager.getInstance().isExtentVNA() ) {
					VNACalibrateDialog dialog = new VNACalibrateDialog(Display.getCurrent().getActiveShell());
					dialog.open();
				} else {
					showCalibrationView();
				}
			}
		});
		
		MenuItem mntmPLCInitItem = new MenuItem(menu1, SWT.NONE);
		mntmPLCInitItem.setText(Messages.STMView_Btn_Initialization);
		mntmPLCInitItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			    if(!UserPermissionsUtil.hasPermissions("Tuning Settings"))
			    {
			    	log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
				    MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return ;
			    }

			    // Refused in status 4 or 2. Otherwise it only requests the init data; the reply
			    // arrives later as message 275 (PLC) or 371 (no PLC), and handleHttpData opens the
			    // matching dialog.
			    int currstatus = NmrGlobal.getInstance().getSysStatus();
				if(currstatus == 4
						||currstatus== 2)
		    	{
		    		NMRLog.warn(Messages.CalibrateDialog_Error_System_Status_CanNot_View);
		    		return;
		    	}
				
				if( !Utils.checkInstrumentPwd() )
					return;
				if( STMParamsManager.getInstance().isUseOpcUa() ) { // PLC
					if( !STMManager.getInstance().sendReadPLCInitFile() ){
						log.error(Messages.PLCInitDialog_Error_ReadPLCInfo);
						NMRLog.error(Messages.PLCInitDialog_Error_ReadPLCInfo);
					}
				} else { // no PLC
					if( !STMManager.getInstance().sendReadNoPLCInitParamFile() ){
						log.error("Failed to read noPLC info");
						NMRLog.error("Failed to read noPLC info");
					}
				}
			}
		});
		
		// Decided once while the view is built. Changing the VNA setting later does not add or
		// remove this item.
		if(STMParamsManager.getInstance().isExtentVNA() ) {
			MenuItem magical = new MenuItem(menu1, SWT.NONE);
			magical.setText(Messages.STMView_Btn_Magical);
			magical.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					    if( !Utils.checkInstrumentPwd() )
					    	return;
						VNAMagicalDialog dialog = new VNAMagicalDialog(Display.getCurrent().getActiveShell());
						dialog.open();
				}
			});
		}
		
		if( probeManufacture == 3 ) {
			MenuItem testMe = new MenuItem(menu1, SWT.NONE);
			testMe.setText(Messages.STMView_btn_Save_Actuator_Positions);
			testMe.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Needs the instrument password, status 1 and an explicit overwrite
					// confirmation. It then stores the positions under the current nucleus,
					// solvent and channel.
					if( !Utils.checkInstrumentPwd() )
						return;
					int		currstatus = NmrGlobal.getInstance().getSysStatus();
					if(currstatus != 1){
						NMRLog.error(Messages.STMView_Error_OperateInIdleStatus);
						return;
					}
					boolean result = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), "", Messages.STMView_Confirm_WillOverWrite);
					if(!result) return;
					String solvent = NmrGlobal.getInstance().getSolvent();
					String nuclear = nucComb.getText().trim();
					int channelNo = STMParamsManager.getInstance().getChannelNo();
					if( STMManager.getInstance().saveActuatorPositions( nuclear, solvent, channelNo ) )
						NMRLog.info(Messages.STMView_Info_SavePosition_Successful);
				}
			});
		}
		
		if( probeManufacture == 3 ) {
			MenuItem makeZero = new MenuItem(menu1, SWT.NONE);
			makeZero.setText(Messages.STMView_btn_Reset_Actuator_Positions);
			makeZero.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int		currstatus = NmrGlobal.getInstance().getSysStatus();
					if(currstatus != 1){
						NMRLog.error(Messages.STMView_Error_OperateInIdleStatus);
						return;
					}
					// The number sent with the reset depends on the nucleus. "H1" gives 10; "F19"
					// gives 10 when its resolved channel is judged HB and 9 otherwise; any other
					// nucleus such as "C13" gives 9.
					int resetNumber = 9;
					if("H1".equals(nucComb.getText().trim()))
						resetNumber = 10;
					if("F19".equals(nucComb.getText().trim())) {
						STMParamsManager.getInstance().doesF19SupportMultipleChannel();
						int channelNo = STMParamsManager.getInstance().getChannelNo();
						if( (boolean) ProbeHeadManager.getInstance().judgeHBchannelByChannelNo(channelNo) )
							resetNumber = 10;
					}
					// After an accepted reset, Start stays disabled until a 137 result message
					// arrives, and the reset flag hides per-move messages meanwhile.
					if( STMManager.getInstance().resetActuatorsPosition(resetNumber) ) {
						NMRLog.info(Messages.STMView_Infor_StartResetActuators);
						isRestActuatorPosition = true;
						btnStart.setEnabled(false);
					}
				}
			});
			MenuItem setActPosi = new MenuItem(menu1, SWT.NONE);
			setActPosi.setText(Messages.STMView_btn_Set_Actuator_Posi);
			setActPosi.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int		currstatus = NmrGlobal.getInstance().getSysStatus();
					if(currstatus != 1){
						NMRLog.error(Messages.STMView_Error_OperateInIdleStatus);
						return;
					}
					// The flag is set before the dialog opens, so the next 131 position message
					// logs the set confirmation.
					isSetActuatorPosition = true;
					ActuatorPositionSettingDialog dialog = new ActuatorPositionSettingDialog(null);
					dialog.open();
				}
			});
		}
		
		// Built as a sibling of the main panel inside parentComp and left hidden. It must exist
		// before initView, which fills its channel list, power, gain and save type.
		createCalibrationArea(parentComp);
		
		scrolledComposite.setContent(parentComp);
		// The minimum size is computed only after every child exists, including the hidden
		// calibration panel.
		scrolledComposite.setMinSize(parentComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		// addListener runs before initView. initView sets the nucleus combo, which triggers
		// updateTuneFreq, so the third-party config must already be loaded.
		addListener() ;
		initView();
	}
	
	/**
	 * Widgets of the calibration panel. They are created in createCalibrationArea, filled in
	 * initView and read back by saveParams.
	 */
	private Composite calibrateComp = null ;
	private Combo channelCb = null ;
	private List<Label> freqLbList = new ArrayList<Label>() ;
	private Text startFreqText = null ;
	private Text endFreqText = null ;
	private Text powerText = null ;
	private Text gainText = null ;
	private Combo savetypeComb = null ;
	/**
	 * Eight equal columns. Each input row is a two-column label plus a six-column field. The range
	 * row is a two-column label plus six one-column labels.
	 */
	private void createCalibrationArea(Composite parentComp) {
		calibrateComp = new Composite(parentComp, SWT.BORDER);
		GridLayout layout = new GridLayout(8, true);
		layout.marginTop = 10;
		layout.marginLeft = 2;
		layout.marginRight = 2;
		layout.horizontalSpacing = 1;
		layout.verticalSpacing = 6;
		calibrateComp.setLayout(layout);
		calibrateComp.setLayoutData(SWTUtil.getFillGridData());
		
		Label title = SWTUtil.createLabel(calibrateComp, Messages.CalibrateDialog_Title_Calibrate, getGridData(true, 8, 1));
		title.setAlignment(SWT.CENTER);
		title.setFont(ResourcesBuffer.getFont("Times New Roman", 23, SWT.NORMAL));
		
		SWTUtil.createLabel(calibrateComp, "Channel", SWTUtil.getGridData(2));
		channelCb = SWTUtil.createCombo(calibrateComp, SWT.READ_ONLY, null, SWTUtil.getGridData(6));
		SWTUtil.createLabel(calibrateComp, "FreqRange[MHz]", SWTUtil.getGridData(2));
		// Only six range labels exist. A channel with more ranges shows the first six, because the
		// channel listener skips indices beyond this list.
		for(int i=0;i<6;i++) {
			Label label = new Label(calibrateComp, SWT.LEFT) ;
			label.setLayoutData(SWTUtil.getGridData(1));
			freqLbList.add(label) ;
		}
		
		SWTUtil.createLabel(calibrateComp, "StartFreq[MHz]", SWTUtil.getGridData(2));
		startFreqText = SWTUtil.createText(calibrateComp, SWT.BORDER, "", SWTUtil.getGridData(6));
		startFreqText.addVerifyListener(new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				// Start and end frequencies accept digits only, because saveParams reads them with
				// Integer.parseInt.
				Pattern pattern = Pattern.compile("[\\d]*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});
		SWTUtil.createLabel(calibrateComp, "EndFreq[MHz]", SWTUtil.getGridData(2));
		endFreqText = SWTUtil.createText(calibrateComp, SWT.BORDER, "", SWTUtil.getGridData(6));
		endFreqText.addVerifyListener(new VerifyListener() {
			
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
		SWTUtil.createLabel(calibrateComp, "Power[dB]", SWTUtil.getGridData(2));
		powerText = SWTUtil.createText(calibrateComp, SWT.BORDER, "", SWTUtil.getGridData(6));
		powerText.addVerifyListener(new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				// Power may contain a minus sign and dots. Gain below accepts digits and dots
				// only, so a negative gain cannot be typed.
				Pattern pattern = Pattern.compile("[-\\d.]*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});
		SWTUtil.createLabel(calibrateComp, "Gain[dB]", SWTUtil.getGridData(2));
		gainText = SWTUtil.createText(calibrateComp, SWT.BORDER, "", SWTUtil.getGridData(6));
		gainText.addVerifyListener(new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				Pattern pattern = Pattern.compile("[\\d.]*");
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});
		SWTUtil.createLabel(calibrateComp, "SaveType", SWTUtil.getGridData(2));
		savetypeComb = SWTUtil.createCombo(calibrateComp, SWT.READ_ONLY, null, SWTUtil.getGridData(6));
		savetypeComb.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Maps the item text to a number: "short" 1, "load" 2, "calphase" 3, any other
				// text 0. saveParams applies the same mapping again when it fills CalibrateParam.
				String saveType = savetypeComb.getText() ;
				if(!saveType.isEmpty() ) {
					int calType = 0 ;
					if(saveType.equals("short")) {
						calType = 1 ;
					} else if(saveType.equals("load")) {
						calType = 2 ;
					} else if(saveType.equals("calphase")) {
						calType = 3 ;
					}
					STMParamsManager.getInstance().setSaveType(calType);
				}
			}
		});
		
		Button startBt = SWTUtil.creatButton(calibrateComp, Messages.STMView_Btn_Start, SWTUtil.getGridData(2));
		startBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Calibration starts only in status 1 and after saveParams has validated and
				// stored every field.
				int		currstatus = NmrGlobal.getInstance().getSysStatus();
				if(currstatus != 1){
					MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning", Messages.CalibrateDialog_Error_System_Status_CanNot_Calibrate);
					return;
				}
				
				if(!saveParams()) return ;
				if(!STMManager.getInstance().startCalibrate())
				{
					log.error("failed to start calibrate!");
					NMRLog.error(Messages.CalibrateDialog_Error_Failed_Start_Calibrate);
					return ;
				}
			}
		});
		
		Button openBt = SWTUtil.creatButton(calibrateComp, Messages.CalibrateDialog_Button_Open, SWTUtil.getGridData(2));
		openBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				STMViewUtil.openSTMWks();
			}
		});
		
		Button saveBt = SWTUtil.creatButton(calibrateComp, Messages.CalibrateDialog_Button_Save, SWTUtil.getGridData(2));
		saveBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int		currstatus = NmrGlobal.getInstance().getSysStatus();
				if(currstatus != 1){
					MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning", Messages.CalibrateDialog_Error_System_Status_CanNot_Save);
					return;
				}
				if(!saveParams()) return ;
				STMViewUtil.saveCalibrateInfo();
			}
		});
		
		Button exitBt = SWTUtil.creatButton(calibrateComp, Messages.STMView_Btn_Exit, SWTUtil.getGridData(2));
		exitBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Hides the panel and recomputes the scroll size so the scroll bars match the
				// smaller content.
				if(calibrateComp != null && calibrateComp.isVisible()) {
					SWTUtil.setVisible(false, calibrateComp);
					if( scrolledComposite != null ) {
						scrolledComposite.setContent(calibrateComp.getParent());
						scrolledComposite.setMinSize(calibrateComp.getParent().computeSize(SWT.DEFAULT, SWT.DEFAULT));
					}
					
				}
			}
		});
		
		SWTUtil.setVisible(false, calibrateComp);
	}
	
	/**
	 * Fills and shows the panel only when it is hidden; otherwise it just logs that the panel is
	 * already open. The first channel is selected, then replaced by the current channel's name
	 * when that name is not empty.
	 */
	public void showCalibrationView() {
		if(calibrateComp != null && !calibrateComp.isVisible() ) {
			int channelNo = STMParamsManager.getInstance().getChannelNo();
			String channelName = ProbeHeadManager.getInstance().getChannelNameByChannelNo(channelNo);
			channelCb.select(0);
			if(!channelName.isEmpty())
				channelCb.setText(channelName);
			SWTUtil.setVisible(true, calibrateComp);
			if( scrolledComposite != null ) {
				scrolledComposite.setContent(calibrateComp.getParent());
				scrolledComposite.setMinSize(calibrateComp.getParent().computeSize(SWT.DEFAULT, SWT.DEFAULT));
				
			}
		} else {
			NMRLog.info(Messages.STMView_CalibrationViewOpened);
		}
	}
	
	/**
	 * Checks in order: no empty field, end not below start, range fits the channel, power and gain
	 * numeric and in range. The first failing check shows a warning and returns false. Only when
	 * every check passes are the values written into the shared CalibrateParam. Example: start
	 * "400", end "390" is rejected before the range check.
	 */
	private boolean saveParams() {
		String strProbeChann = channelCb.getText() ;
		Integer probeChann = ProbeHeadManager.getInstance().getChannelNoByChannelName(strProbeChann);
		String startFreq = startFreqText.getText() ;
		String endFreq = endFreqText.getText() ;
		String power = powerText.getText() ;
		String gain = gainText.getText() ;
		String saveType = savetypeComb.getText() ;
		
		if(strProbeChann==null|| startFreq.isEmpty() ||endFreq.isEmpty()||power.isEmpty()||gain.isEmpty()||saveType.isEmpty()) {
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning", Messages.CalibrateDialog_Msg_Calibrate_Params_Invalid);
			return false ;
		}
		
		int calType = 0 ;
		if(saveType.equals("short")) {
			calType = 1 ;
		} else if(saveType.equals("load")) {
			calType = 2 ;
		} else if(saveType.equals("calphase")) {
			calType = 3 ;
		}
		
		// Integer comparison, so "400" to "400" passes as a zero-width range.
		if(Integer.parseInt(endFreq)< Integer.parseInt(startFreq)) {
			
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning", Messages.CalibrateDialog_Msg_EndFreq_CanNot_LessThan_StartFreq);
			return false ;
		}
		
		List<float[]> channelFreqRange = ProbeHeadManager.getInstance().getChannelFreqRange(channelCb.getText());
		// A channel without configured ranges uses the fallback range, so it is not checked here.
		boolean inputValid = channelFreqRange == null || channelFreqRange.isEmpty();
		float range[] = null;
		for(int i=0; channelFreqRange != null && i < channelFreqRange.size(); i++) {
			range = channelFreqRange.get(i);
			inputValid = SysConfigUtil.isRangeWithBounds(range, Integer.parseInt(startFreq), Integer.parseInt(endFreq));
			if( inputValid )
				break;
		}
		if( !inputValid ) {
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning", Messages.STMView_InputOutOfRange);
			return false;
		}
		// Catches text the verify listeners let through but that is not a number, such as "-" or
		// "1.2.3", before any range comparison.
		try {
			Double.parseDouble(power);
			Double.parseDouble(gain);
		} catch (NumberFormatException ex) {
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning", Messages.CalibrateDialog_Msg_Calibrate_Params_Invalid);
			return false ;
		}
		// Power must lie between -63 and 94.5, both included. Example: "-63" passes and "95" is
		// rejected.
		if( Double.parseDouble(power)<-63 || Double.parseDouble(power)>94.5){
			MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning", Messages.CalibrateDialog_Msg_Power_Range_Between32And63);
			return false ;
		}

		// The gain limit depends on the console type: 0 to 94.5 on a Q2 console, 0 to 63
		// otherwise. Example: gain "70" passes on Q2 and is rejected elsewhere.
		if(NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			if(  Double.parseDouble(gain)<0 || Double.parseDouble(gain)>94.5 ) {
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning", "The range of gain is from 0 to 94.5" );
				return false;
			}
		} else {
			if(  Double.parseDouble(gain)<0 || Double.parseDouble(gain)>63 ) {
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Warning", Messages.CalibrateDialog_Msg_Gain_Range_Between_0And63);
				return false ;
			}
		}
		

		// Writes straight into the object held by STMParamsManager. startCalibrate and
		// saveCalibrateInfo, called after this, read from that same object.
		CalibrateParam calibrateParam = STMParamsManager.getInstance().getCalibrateParam() ;
		calibrateParam.probeChannel = probeChann ;
		calibrateParam.startFreq = Integer.parseInt(startFreq) ;
		calibrateParam.endFreq = Integer.parseInt(endFreq) ;
		calibrateParam.power = Double.parseDouble(power) ;
		calibrateParam.gain = Double.parseDouble(gain) ;
		calibrateParam.saveType = calType ;
		return true ;
	}
	
	/**
	 * Direction 0 compares with the minimum limit and 1 with the maximum. Reaching the limit
	 * counts as blocked. Example: minimum 0 with current 0 gives true, current 3 gives false;
	 * maximum 20 with current 20 gives true. A missing limit or missing current laps also gives
	 * true.
	 */
	protected boolean isActuatorReachesLimits(int actuatorId, int direction) {
		Integer laps = thirdManufSTMConfig.getActuatorLimitLaps(actuatorId, direction);
		if( laps == null) return true;
		Integer currentLaps = STMParamsManager.getInstance().getLapsByActuatorId(actuatorId);
		if( currentLaps == null) return true;
		if ( direction == 0) {
			if(currentLaps <= laps)
				return true;
		} else {
			if(currentLaps >= laps)
				return true;
		}
		return false;
	}

	private void addListener() {
		STMManager.getInstance().setParamChangeListener(new ParamChangeListener() {
			// Sets the combo before storing the flags. The combo change re-runs updateTuneFreq,
			// and the buttons then reflect the flags. The disposed check covers callbacks that
			// arrive after the view has closed.
			public void updateSTMParam(String nucleus, boolean isAutomatic, boolean useDefaultPos){
				if( nucComb.isDisposed() )
					return;
				nucComb.setText(nucleus);
				STMParamsManager.getInstance().setAutoTune(isAutomatic);
				STMParamsManager.getInstance().setDefaultPosition(useDefaultPos);
				btnAutoTune.setSelection(isAutomatic);
				btnManualTune.setSelection(!isAutomatic);
				btnPosition.setSelection(useDefaultPos);
			}
		});

		STMManager.getInstance().setSTMDisplayViewCloseListener(new STMDisplayViewCloseListener() {
			@Override
			public void updateCheckButton() {
				// Keeps the checkbox in step when the display view is closed by other means than
				// this box.
				if(!btnShowDisplay.isDisposed()) {
					if(btnShowDisplay.getSelection() ) 
						btnShowDisplay.setSelection(false);
				}
			}
		});
		
	}
	
	/**
	 * Looks up the nucleus frequency, shows it and stores it. It stores the nucleus before
	 * recomputing the channel number, then reloads both step lists for that nucleus. The fine
	 * drive handlers of code 3 read these lists, so they change whenever the nucleus changes.
	 */
	protected void updateTuneFreq() {
		String tuneFreq = String.valueOf(TuneParamUtil.getNuclearFrq(nucComb.getText()));
		freqText.setText(tuneFreq);
		STMParamsManager.getInstance().setTuneFreq(Double.parseDouble(tuneFreq));
		STMParamsManager.getInstance().setNucleus(nucComb.getText());
		STMParamsManager.getInstance().updateChannelNo();
		tuningBtnStep = thirdManufSTMConfig.getTuningBtnStep(nucComb.getText());
		matchingBtnStep = thirdManufSTMConfig.getMatchingBtnStep(nucComb.getText());
		freqText.setFocus();
	}

	/**
	 * Reads "nuc" and "sfrq" from the active workspace's active acquisition parameters. A missing
	 * workspace or parameter logs an error and changes nothing.
	 */
	protected void importTuneFreqByActiveWorkSpace() {
		WorkSpace activeWS = NmrDataCenter.getInstance().getActiveWorkSpace();
		if(activeWS == null) {
			NMRLog.error(Messages.STMView_Error_NoActiveWS);
			return;
		}
		
		Parameter nucParam = activeWS.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, "nuc");
		if(nucParam == null) {
			NMRLog.error(NLS.bind(Messages.STMView_Error_NoParamCurrentWS, "nuc"));
			return;
		}
		
		Parameter sfrqParam = activeWS.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, "sfrq");
		if(sfrqParam == null) {
			NMRLog.error(NLS.bind(Messages.STMView_Error_NoParamCurrentWS, "sfrq"));
			return;
		}
		
		String nuc = nucParam.getStringValue();
		String tuneFreq = sfrqParam.getStringValue();
		// The nucleus is set first; its modify listener writes the table frequency. Then the
		// workspace frequency overwrites it, so the imported "sfrq" value wins.
		nucComb.setText(nuc);
		freqText.setText(tuneFreq);
		STMParamsManager.getInstance().setTuneFreq(Double.parseDouble(tuneFreq));
		STMParamsManager.getInstance().setNucleus(nucComb.getText());
		STMParamsManager.getInstance().updateChannelNo();
		tuningBtnStep = thirdManufSTMConfig.getTuningBtnStep(nucComb.getText());
		matchingBtnStep = thirdManufSTMConfig.getMatchingBtnStep(nucComb.getText());
		freqText.setFocus();
	}
	
	/**
	 * Fills the nucleus list and restores the stored nucleus, applies the tuningType rules, and
	 * mirrors the stored flags into the buttons. It disables every drive button, then prepares the
	 * calibration inputs. The drive buttons are enabled only later, by propertyChange when the
	 * status becomes 4.
	 */
	private void initView() {
		String[] nucleas = NMRUtil.getNucFromSystem();
		nucComb.setItems(nucleas);
		nucComb.setText(STMParamsManager.getInstance().getNucleus());
		String tuneFreq = String.valueOf(TuneParamUtil.getNuclearFrq(nucComb.getText()));
		freqText.setText(tuneFreq);
		STMParamsManager.getInstance().setTuneFreq(Double.parseDouble(tuneFreq));
		// With tuningType 0 the stored flags are forced to false before they are read back, so the
		// radio shows manual tuning and the position box stays cleared.
		if(tuningType == 0) {
			STMParamsManager.getInstance().setAutoTune(false);
			STMParamsManager.getInstance().setDefaultPosition(false);
		}
		boolean isAutoTune = STMParamsManager.getInstance().isAutoTune();
		boolean isDefaultPosition = STMParamsManager.getInstance().isDefaultPosition();
		btnAutoTune.setSelection(isAutoTune);
		btnManualTune.setSelection(!isAutoTune);
		btnPosition.setSelection(isDefaultPosition);
		btnShowDisplay.setSelection(false);
		
		for(String btnName : btns.keySet()) {
			Button btn = btns.get(btnName);
			btn.setEnabled(false);
		}	
		for(String btnName : coarseBtns.keySet()) {
			Button btn = coarseBtns.get(btnName);
			btn.setEnabled(false);
		}
		
		if(tuningType == 0) {
			btnAutoTune.setEnabled(false);
			btnManualTune.setEnabled(false);
			btnPosition.setEnabled(false);
		}
		// Called explicitly so that the frequency, the channel and both step lists are set even
		// when the combo's modify listener did not run.
		updateTuneFreq();
		
		String[] allChannelNames = ProbeHeadManager.getInstance().getAllChannelNames();
		channelCb.setItems(allChannelNames);
		// On each channel change the range labels are cleared and power defaults to "55" for names
		// starting with "HB", "48" otherwise. The ranges are listed, and start and end are taken
		// from the first range in ascending order. Example: first range {120.5, 110.2} shows
		// "[121~110]" and sets start 110, end 121.
		channelCb.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				for(Label lb : freqLbList) {
					lb.setText("");
				}
				List<float[]> channelFreqRange = ProbeHeadManager.getInstance().getChannelFreqRange(channelCb.getText());
				if(channelCb.getText().startsWith("HB"))
					powerText.setText("55");
				else
					powerText.setText("48");
				if(channelFreqRange!=null && !channelFreqRange.isEmpty()) {
					// HALF_UP with pattern "0" rounds each bound to a whole number for display, so
					// 120.5 shows as 121.
					DecimalFormat df = new DecimalFormat("0");
					df.setRoundingMode(RoundingMode.HALF_UP);
					
					for(int k = 0; k < channelFreqRange.size(); k++) {
						String freqRange = "["+df.format(channelFreqRange.get(k)[0])+"~"+df.format(channelFreqRange.get(k)[1])+"]";
						if(k<freqLbList.size()) {
							Label sourceLb = freqLbList.get(k);
							sourceLb.setText(freqRange);
							sourceLb.setData(freqRange);
						}
					}
					
					float ranges[] = channelFreqRange.get(0);	
					// Only a first range with at least two values sets the fields; otherwise it
					// falls through to the nucleus-based default.
					if(ranges.length>1) {
					    float start = Math.min(ranges[0], ranges[1] );
					    float end = Math.max(ranges[0], ranges[1]);
					    startFreqText.setText(String.valueOf(Math.round(start)));
						endFreqText.setText(String.valueOf(Math.round(end)));
					    return;
					}
				}
				// no configured range: use the nucleus frequency +/- 5 MHz
				int startFreq = (int) (Math.round(TuneParamUtil.getNuclearFrq(nucComb.getText())) - 5);
				int endFreq = (int) (Math.round(TuneParamUtil.getNuclearFrq(nucComb.getText())) + 5);
				startFreqText.setText(String.valueOf(startFreq));
				endFreqText.setText(String.valueOf(endFreq));
				
			}
		});
		
		// Clicking a range label copies its bounds into the start and end fields. "[110~121]" is
		// cut after the first character up to "]", giving "110~121", which is split on "~".
		for(Label lb : freqLbList) {
			lb.addMouseListener(new MouseAdapter() {
				
				@Override
				public void mouseDown(MouseEvent e) {
					if(!lb.getText().isEmpty()){
						String freq = lb.getText().substring(1,lb.getText().indexOf("]")) ;
						String[] split = freq.split("~");
						if(split.length>1) {
							startFreqText.setText(split[0]);
							endFreqText.setText(split[1]);
						}
					}
					
				}
			});
		}
		
		
		// Power and gain defaults depend on the console type: 55 and 80 on a Q2 console, 20 and 20
		// otherwise. These replace the stored values each time the view is built. The save type
		// combo is selected by the stored number used as an item index.
		CalibrateParam calibrateParam = STMParamsManager.getInstance().getCalibrateParam();
		if( NMRGlobal.getInstance().isQ2ConsoleVersion() ) {
			calibrateParam.power = 55;
			calibrateParam.gain = 80;
		} else {
			calibrateParam.power = 20;
			calibrateParam.gain = 20;
		}
		powerText.setText(String.valueOf( calibrateParam.power ) ) ;
		gainText.setText(String.valueOf(  calibrateParam.gain ) ) ;
		savetypeComb.setItems(STMParamsManager.getInstance().getSaveTypeItems() );
		savetypeComb.select( calibrateParam.saveType );
	}
	
	/**
	 * Both lists stay null until updateTuneFreq or the workspace import loads them for a nucleus.
	 * Index 0, 1 and 2 hold the large, middle and small steps.
	 */
	private List<Integer> tuningBtnStep = null;
	private List<Integer> matchingBtnStep = null;
	/**
	 * Set when a 137 message reports a failure and cleared by any success. A success right after a
	 * failure therefore skips its success log once. Example: codes 0 then 1 log the HB failure, no
	 * BB success, and leave the flag false.
	 */
	private boolean isResetFailed = false;
	/**
	 * Picks the HB or the BB tuning actuator according to whether the current channel number is
	 * judged an HB channel.
	 */
	private int getTuningActuatorNo() {
		int actuatorNo;
		int channelNo = STMParamsManager.getInstance().getChannelNo();
		if( (boolean) ProbeHeadManager.getInstance().judgeHBchannelByChannelNo(channelNo) ) {
			actuatorNo = thirdManufSTMConfig.gethBTurningActNo();
		} else {
			actuatorNo = thirdManufSTMConfig.getbBTurningActNo();
		}
		return actuatorNo;
	}
	
	/**
	 * Same choice as getTuningActuatorNo, returning the matching actuator instead.
	 */
	private int getMatchingActuatorNo() {
		int actuatorNo;
		int channelNo = STMParamsManager.getInstance().getChannelNo();
		if( (boolean) ProbeHeadManager.getInstance().judgeHBchannelByChannelNo(channelNo) ) {
			actuatorNo = thirdManufSTMConfig.gethBMatchingActNo();
		} else {
			actuatorNo = thirdManufSTMConfig.getbBMatchingActNo();
		}
		return actuatorNo;
	}
	
	@Override
	public void setFocus() {
	}

	/**
	 * Removes the status listener from group 1 and closes this view and the display view. The HTTP
	 * registration is then dropped before the part itself is disposed; a failed removal is only
	 * logged.
	 */
	@Override
	public void dispose() {
		NmrListeners.getInstance().removePropertyChangeListener(1, this);
		ViewsUtil.closeSTMView();
		ViewsUtil.closeSTMDisplayView();
		if(!removeHttpListener()) {
			log.error("failed to remove http listener");
		}
		super.dispose();
	}

	/**
	 * Handles only "sysStatus". Any status other than 4 disables all drive buttons and re-enables
	 * the nucleus combo (plus the mode controls when tuningType is 1). This includes status 2.
	 * Status 4 locks the setup controls and enables the drive buttons only for manual tuning with
	 * tuningType 1. With tuningType 0 and status 4, the drive buttons stay disabled.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("sysStatus")) {
			
			int newStatus = (int) evt.getNewValue();
			
			if(newStatus != 4) {
				for(String name : btns.keySet()) {
					if(btns.get(name).isEnabled()) {
						btns.get(name).setEnabled(false);
					}
				}
				for(String btnName : coarseBtns.keySet()) {
					Button btn = coarseBtns.get(btnName);
					btn.setEnabled(false);
				}	
				
				nucComb.setEnabled(true);
				if(tuningType == 1) {
					btnAutoTune.setEnabled(true);
					btnManualTune.setEnabled(true);
					btnPosition.setEnabled(true);
				}
				msgLabel.setText(Messages.STMView_Status_STM_Not_Running);
			} else {
				if(!STMParamsManager.getInstance().isAutoTune() && tuningType == 1) {
					btnAutoTune.setEnabled(false);
					btnManualTune.setEnabled(false);
					nucComb.setEnabled(false);
					btnPosition.setEnabled(false);
					// For code 3 while actuators are being initialised, the method returns here.
					// Drive buttons stay disabled and the running message is not shown.
					if( probeManufacture == 3
							&& STMParamsManager.getInstance().isInitBlukerActsPosition() )	
						return;
					for(String name : btns.keySet()) {
						if(!btns.get(name).isEnabled()) {
							btns.get(name).setEnabled(true);
						}
					}
					// Coarse buttons are enabled only for code 3, on a non-HB channel, and for
					// users with the "Tuning Control" permission.
					if( probeManufacture == 3 ) {
						int channelNo = STMParamsManager.getInstance().getChannelNo();
						boolean isInAHBChannel = (boolean) ProbeHeadManager.getInstance().judgeHBchannelByChannelNo(channelNo);
						if(!isInAHBChannel && UserPermissionsUtil.hasPermissions("Tuning Control"))
							for(String btnName : coarseBtns.keySet()) {
								Button btn = coarseBtns.get(btnName);
								btn.setEnabled(true);
							}
					}
				} 
				if(STMParamsManager.getInstance().isAutoTune()) {
					btnAutoTune.setEnabled(false);
					btnManualTune.setEnabled(false);
					nucComb.setEnabled(false);
					btnPosition.setEnabled(false);
				}
				msgLabel.setText(NLS.bind(Messages.STMView_Status_STM_Running, nucComb.getText()));
				
			}
		}
		
	}

	/**
	 * Fills horizontally and centres vertically; cells never grab extra vertical space.
	 */
	public GridData getGridData(boolean grabExcessHorizontalSpace, int horizontalSpan, int verticalSpan) {
		return new GridData(SWT.FILL, SWT.CENTER, grabExcessHorizontalSpace, false, horizontalSpan, verticalSpan);
	}
	
	/**
	 * Called by the experiment control service for each code registered in addHttpListener. Each
	 * branch moves its widget and log work onto the UI thread through asyncExec, and data and
	 * minor are read inside that runnable. Unregistered codes fall through every branch and are
	 * ignored.
	 */
	public void handleHttpData(int info ,Object data,  Object minor) {
		if( info == 131 ) {
			log.debug("handle show probe motor posi " + info);
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					 try {
						 int actuatorNo = Integer.parseInt(String.valueOf(data));
						 int position = Integer.parseInt(String.valueOf(minor));
						 // Only actuators numbered above 3 have a coarse label. Every reported
						 // actuator still has its laps stored, which isActuatorReachesLimits
						 // reads. Example: data "5", minor "12" shows "12" on Actuator5 and stores
						 // 12 laps for actuator 5.
						 if( actuatorNo > 3 ) {
							 Label label = coarseLbls.get("Actuator"+actuatorNo);
							 if(label!=null)
								 label.setText(""+position);
						 }
						 
						 STMParamsManager.getInstance().setActuatorLaps( actuatorNo, Integer.parseInt(String.valueOf(minor)) );
						 
						// The per-move success message is skipped while actuators are being
						// initialised or reset.
						boolean isIniting = STMParamsManager.getInstance().isInitBlukerActsPosition();
						if( !isIniting ){
							if(! isRestActuatorPosition )
								NMRLog.debug(Messages.STMView_Info_DriveActuator_Successful);
						}
				    	if( isSetActuatorPosition ) {
							NMRLog.debug("Successfully Set position of actuator ");
							isSetActuatorPosition = false;
				    	}
					 } catch (Exception e) {
						 log.error("failed to  parse probeActuator position");
					 }
				 }
			});
		} else if( info == 132 ) { // version and module
			log.debug("handle show probe version " + info);
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					 try {
						 String version = String.valueOf(data);
						 String module = String.valueOf(minor);
						 NMRLog.info("version:" + version);
						 NMRLog.info("module:" + module);
					 } catch (Exception e) {
						 log.error("failed to  parse probeVersionAndModule");
					 }
				 }
			});
		} else if( info == 135 ) { // all x actuator positions
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					 try {
						String[] xPosition = (String[])data;
						// Array index i maps to actuator i+2. The first two entries and the last
						// entry are skipped. Example: an array of length 8 updates Actuator4
						// through Actuator8 from indices 2 to 6.
						for(int i=2; i < xPosition.length-1; i++ ) {
							int num = i+2;
							Label label = coarseLbls.get("Actuator"+(num)); // ID
							if(label!=null)
								label.setText(xPosition[i]);
						}

					} catch (Exception e) {
						log.error("failed to  parse XActuatorPositions");
					 }
				 }
			});
		} else if( info == 136 ) { // actuator warn info
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					 try {
						String[] resultInfo = (String[])data;
						// The first element is the actuator number. The warning is dropped while a
						// reset or an initialisation is running, where limit hits are expected.
						int actNo = Integer.parseInt( resultInfo[0] );
						if(isRestActuatorPosition 
				    			|| STMParamsManager.getInstance().isInitBlukerActsPosition())
				    		return ;
						NMRLog.warn("Actuator"+actNo+" reaches its limit");
					} catch (Exception e) {
						log.error("failed to  parse actuatorWarnInfo");
					 }
				 }
			});
		} else if( info == 137 ) { // 0-HB_FAILED; 1-BB_SUCCESS; 2-HB_SUCCESS; 3-BB_FAILED
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					 try {
						// Whatever result code arrives, including one outside 0 to 3, Start is
						// enabled again once the switch finishes.
						int resultInfo = (int)data;
						
			    		switch( resultInfo ) {
		    			case 0:
		    				NMRLog.error("Actuators of HB "+Messages.STMView_Info_ResetPosition_Failed);
		    				NMRLog.debug("Reset actuator failed, please try again by manual");
		    				isResetFailed = true;
		    				break;
		    			case 1:
		    				if( !isResetFailed )
		    					NMRLog.info( "Actuators of BB "+Messages.STMView_Info_ResetPosition_Successful );
		    				isResetFailed = false;
		    				break;
		    			case 2:
		    				if( !isResetFailed )
		    					NMRLog.info( "Actuators of HB "+Messages.STMView_Info_ResetPosition_Successful );
		    				isResetFailed = false;
		    				break;
		    			case 3:
		    				NMRLog.error("Actuators of BB "+Messages.STMView_Info_ResetPosition_Failed);
		    				NMRLog.debug("Reset actuator failed, please try again by manual");
		    				isResetFailed = true;
		    				break;
		    			}
			    		
			    		btnStart.setEnabled(true);
					} catch (Exception e) {
						log.error("failed to  parse initialxactuatorresult");
					 }
				 }
			});
		} else if( info == 275 ) {  // only for PLC
			log.debug("handle send PLCInitFileInfo2UI: " + info );
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// A null payload means the PLC init file could not be read. Otherwise the XML
					// is parsed into PLCParamManager first, and the dialog opens only if parsing
					// succeeds.
					if( data==null ) {
						log.error("PLCInifFile get failed");
						NMRLog.error("PLCInifFile get failed");
						return;
					}
			    	boolean ret = PLCParamManager.getInstance().parsePLCInitXmlInfo( data.toString() );
			    	if( !ret ) {
						log.error("PLCInifFile get failed");
						NMRLog.error("PLCInifFile get failed");
						return;
			    	}
			    	PLCInitDialog dialog = new PLCInitDialog(Display.getCurrent().getActiveShell());
					dialog.open();
				 }
			});
		} else if( info == 98 ) {
			log.debug("handle set show calibrate contents " + info );
			Display.getDefault().asyncExec (new Runnable() {
		      public void run() {
					// A null payload reports a successful save. A string payload is a directory
					// name in conflict, which is deleted only if the user confirms.
					if( data==null ) {
						log.info("success to save Calibrate information!");
						NMRLog.info(Messages.CalibrateDialog_Error_Success_Save_Calibrate_Information);
						return;
					}
					try {
						String directoryName = (String) data;
						boolean result = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Confirm", NLS.bind(Messages.CalibrateDialog_Content_Conflict, directoryName));
						if(result) {
							STMManager.getInstance().deleteDirectory(directoryName);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
		      }
		    });
		} else if( info == 101 ) {
			log.debug("handle resave calibrate contents " + info );
			Display.getDefault().asyncExec (new Runnable() {
		      public void run() {
		    	  // Runs the save again, typically after the conflict handled under message 98 was
		    	  // resolved.
		    	  STMViewUtil.saveCalibrateInfo();
		      }
		    });
		} else if( info == 371 ) {  // only for no PLC
			log.debug("handle send noPLCInitFileInfo2UI: " + info );
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if( data==null ) {
						log.error("noPLCInifFile get failed");
						NMRLog.error("noPLCInifFile get failed");
						return;
					}
					// The raw payload string goes to the dialog, which does its own parsing.
					NoPLCInitParamDialog dialog = new NoPLCInitParamDialog(Display.getDefault().getActiveShell(), data.toString() );
					dialog.open();
					
				 }
			});
		}
	}

	/**
	 * Looks up the experiment control service through the bundle context and registers this view
	 * for nine message codes in a fixed order. At the first refusal it releases the service
	 * reference and returns false; codes registered before that stay registered.
	 */
	public boolean addHttpListener() {
		if( Activator.getOsgiContext() == null ) {
			log.error("osgi context is null");
			return false;
		}
		
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if( ref == null ) {
			log.error("experiment control service reference is not found");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)Activator.getOsgiContext().getService(ref);
		if( expCtrlService == null ) {
			log.error("experiment control service is not found");
			return false;
		}
		
		if( !expCtrlService.addHttpDataListener(131, this) ) {
			log.error("failed to add  listener");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		if( !expCtrlService.addHttpDataListener(132, this) ) {
			log.error("failed to add listener ");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		if( !expCtrlService.addHttpDataListener(135, this) ) {
			log.error("failed to addHttpDataListener");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		if( !expCtrlService.addHttpDataListener(136, this) ) {
			log.error("failed to addHttpDataListener");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		if( !expCtrlService.addHttpDataListener(137, this) ) {
			log.error("failed to addHttpDataListener");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		if( !expCtrlService.addHttpDataListener(275, this) ) {
			log.error("failed to addHttpDataListener");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		if( !expCtrlService.addHttpDataListener(98, this) ) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		if( !expCtrlService.addHttpDataListener(101, this) ) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		if( !expCtrlService.addHttpDataListener(371, this) ) {
			log.error("failed to add noplcinitparam listener to stm view");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		
		// The service object is released once every registration succeeds, but this view stays
		// registered with it until removeHttpListener runs.
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}

	/**
	 * Resolves the same service as addHttpListener and passes only this listener, with no code, to
	 * removeHttpDataListener. A missing context, reference or service returns false without
	 * touching any registration.
	 */
	public boolean removeHttpListener() {
		if( Activator.getOsgiContext() == null ) {
			log.error("osgi context is null");
			return false;
		}
		
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if( ref == null ) {
			log.error("experiment control service reference is not found");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)Activator.getOsgiContext().getService(ref);
		if( expCtrlService == null ) {
			log.error("experiment control service is not found");
			return false;
		}

		if( !expCtrlService.removeHttpDataListener(this) ) {
			log.error("failed to remove http listener from Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}

}
