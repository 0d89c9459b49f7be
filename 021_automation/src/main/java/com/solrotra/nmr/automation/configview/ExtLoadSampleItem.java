/*
 * Builds a configuration tab for external sample loading: a check box that switches the mode,
 * three read-only combos for the autosampler's initial, inject and eject slots, and four text
 * fields for the client and server IP and port. The combos and text fields write to the database
 * through AutomationDBUtil first, and copy the value into the AutomationConfig singleton only when
 * that write reports success; otherwise they restore the stored value. Every edit handler first
 * checks AutomationUtil.isRunning() and makes no change while it is true. The check box handler
 * reads the four text fields at click time, so both port fields must hold parsable integers when
 * it is toggled.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class ExtLoadSampleItem extends ConfigTabItem {
	private Logger logger = LoggerFactory.getLogger(AccountConfigTablem.class);
	private Logger autoLog = LoggerFactory.getLogger("automation");

	/**
	 * Menu path to this tab: the automation entry, then this item's own label. The getter returns
	 * this same static list, so a caller that modifies it changes it for every instance.
	 */
	private static List<String> configTreePath = new ArrayList<>(Arrays.asList(
			Messages.AutomationPrefDialogMenu_automation,
			Messages.ExtLoadSampleItem_External_loadingsample));

	private Button useUpAndDownBtn;

	public static List<String> getConfigTreePath() {
		return configTreePath;
	}

	/**
	 * Public fields, read later by the check box handler. Each is assigned during construction,
	 * before any listener on them can fire.
	 */
	public Text clientIpText = null;
	public Text clientPortText = null;
	public Text serverIpText = null;
	public Text serverPortText = null;

	public ExtLoadSampleItem(CTabFolder parent, int style) {
		super(parent, style);
		// Builds every widget synchronously, so the four text fields are set when the constructor
		// returns.
		createUpAndDownSampleTableItem(parent);
	}

	private void createUpAndDownSampleTableItem(CTabFolder folder) {
		Composite comp = new Composite(folder, SWT.NONE);
		// Two columns hold label/control pairs. The check box sits right-aligned in the left
		// column, with its label in the right column, mirroring the other rows.
		GridLayout gropLayout = new GridLayout(2, false);
		gropLayout.marginHeight = 5;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 5;
		gropLayout.verticalSpacing = 5;
		comp.setLayout(gropLayout);

		// use up and down materials
		useUpAndDownBtn = new Button(comp, SWT.CHECK);
		useUpAndDownBtn.setText(" ");
		// Read at build time for the initial state; the running-experiment guard below reverts to
		// the mode stored at the moment of the click.
		final boolean useUpAndDownMaterialsMode = AutomationConfig.GetInstance().isExtLoadingSampleMode();
		useUpAndDownBtn.setSelection(useUpAndDownMaterialsMode);
		useUpAndDownBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		useUpAndDownBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// While an experiment runs, the click is undone by restoring the stored mode, so
				// the box never shows a mode that was not saved.
				if (AutomationUtil.isRunning()) {
					useUpAndDownBtn.setSelection(AutomationConfig.GetInstance().isExtLoadingSampleMode());
					MessageDialog.openInformation(null, "Information",Messages.DayNightConfigTabItem_exp_runing_change_in_idle);
					return;
				}
				int clientPortNo;
				int serverPortNo;
				// Both ports are parsed before anything is saved. The verify listeners allow an
				// empty field or a lone sign, and either throws here. In that case the box reverts
				// and the stop flag, database and config stay untouched. Example: client port
				// field empty, parseInt("") throws, the warning is shown.
				try {
					clientPortNo = Integer.parseInt(clientPortText.getText());
					serverPortNo = Integer.parseInt(serverPortText.getText());
				} catch (NumberFormatException ex) {
					useUpAndDownBtn.setSelection(AutomationConfig.GetInstance().isExtLoadingSampleMode());
					MessageDialog.openWarning(null, "Warning", "The port is not valid!");
					return;
				}
				boolean useUpAndDown = useUpAndDownBtn.getSelection();
				// Unchecking asks the accept thread to stop. Checking clears that stop flag before
				// the socket call below.
				if (!useUpAndDown) {
					AutoExpManager.getInstance().setStopAcceptLoadingSampleThread(true);
				} else {
					AutoExpManager.getInstance().setStopAcceptLoadingSampleThread(false);
				}
				logger.info("change 'Initial position of autosampler' to "+useUpAndDown);
				autoLog.info("change 'Initial position of autosampler' to "+useUpAndDown);
				// The result of this database write is not checked. The in-memory mode is set on
				// the next line in every case.
				AutomationDBUtil.setGeneralConfig("useplaceandtakeoutsamplemode", String.valueOf(useUpAndDown));
				AutomationConfig.GetInstance().setExtLoadingSampleMode(useUpAndDown);
				// Uses the current contents of the four text fields, not the saved config values,
				// with the two ports parsed above.
				boolean isOnline = AutoExpManager.getInstance().startOrStopExtCtrlSocket(useUpAndDown, clientIpText.getText(),clientPortNo, serverIpText.getText(),serverPortNo);
				// On a true result, several flags are cleared: the loading-done and unloading-done
				// flags, the processing-request flag, both inject/eject occupancy flags, and the
				// plot-running flag. None of these states then carries over from before the
				// switch.
				if (isOnline) {
					AutoExpManager.getInstance().setLoadingSampleDone(false);
					AutoExpManager.getInstance().setUnloadingSampleDone(false);
					AutoExpManager.getInstance().setProcessingLoadingSampleRequest(false);
					AutoExpManager.getInstance().setHasSampleInPositionOfEject(false);
					AutoExpManager.getInstance().setHasSampleInPositionOfInject(false);
					AutomationConfig.GetInstance().setPlotRunning(false);
					// The user is asked only when the system status equals 20. Confirming sets the
					// status to 1, and declining leaves it as it was.
					if (NmrGlobal.getInstance().getSysStatus() == 20) {
						boolean isOK = MessageDialog.openQuestion(null, "Warning", "Are you sure you want to init autosample status?");
						if (isOK) {
							AutomationUtil.updateSystemStatus(1);
						}
					}
				}
			}
		});
		Label useUpAndDownlabel = new Label(comp, SWT.NONE);
		useUpAndDownlabel.setText(Messages.ExtLoadSampleItem_use_loadingsample);
		useUpAndDownlabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));

		// initial position of autosampler and inject/eject slot positions
		Label initPoslabel = new Label(comp, SWT.NONE);
		initPoslabel.setText(Messages.ExtLoadSampleItem_initial_position_autosampler);
		initPoslabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		final Combo slotCom = new Combo(comp, SWT.BORDER|SWT.DROP_DOWN|SWT.READ_ONLY);
		slotCom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// All three combos share this slot list and the same handler pattern: the running guard,
		// then the database write, then either a config update or a revert.
		slotCom.setItems(AutomationUtil.getSlotArray());
		slotCom.setText(String.valueOf(AutomationConfig.GetInstance().getInitPositionOfAutosampler()));
		slotCom.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// While running, the message is shown and the combo is reset to the stored slot,
				// discarding the new selection.
				if (AutomationUtil.isRunning()) {
					MessageDialog.openInformation(null, "Information",Messages.DayNightConfigTabItem_exp_runing_change_in_idle);
					slotCom.setText(String.valueOf(AutomationConfig.GetInstance().getInitPositionOfAutosampler()));
					return;
				}
				String slotNo = slotCom.getText();
				// The config value changes only after this write returns true. On false, the combo
				// returns to the stored slot and an error is logged.
				boolean isSucced = AutomationDBUtil.updateAutomationGlobalConfig("initpositionofautosampler", slotNo);
				if (isSucced) {
					AutomationConfig.GetInstance().setInitPositionOfAutosampler(Integer.parseInt(slotNo));
				}else {
					slotCom.setText(String.valueOf(AutomationConfig.GetInstance().getInitPositionOfAutosampler()));
					logger.error("Failed to update init position of slot No.");
				}
			}
		});

		Label injectPoslabel = new Label(comp, SWT.NONE);
		injectPoslabel.setText(Messages.ExtLoadSampleItem_slot_position_loadingsample);
		injectPoslabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		final Combo injectSlotCom = new Combo(comp, SWT.BORDER|SWT.DROP_DOWN|SWT.READ_ONLY);
		injectSlotCom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		injectSlotCom.setItems(AutomationUtil.getSlotArray());
		injectSlotCom.setText(String.valueOf(AutomationConfig.GetInstance().getInitPositionOfInject()));
		// Same guard, write and revert steps as the initial-position combo, using the inject
		// setting.
		injectSlotCom.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				if (AutomationUtil.isRunning()) {
					MessageDialog.openInformation(null, "Information",Messages.DayNightConfigTabItem_exp_runing_change_in_idle);
					injectSlotCom.setText(String.valueOf(AutomationConfig.GetInstance().getInitPositionOfInject()));
					return;
				}
				String injectSlotNo = injectSlotCom.getText();
				boolean isSucced = AutomationDBUtil.updateAutomationGlobalConfig("initpositionofinject", injectSlotNo);
				if (isSucced) {
					AutomationConfig.GetInstance().setInitPositionOfInject(Integer.parseInt(injectSlotNo));
				}else {
					injectSlotCom.setText(String.valueOf(AutomationConfig.GetInstance().getInitPositionOfInject()));
					logger.error("Failed to update init position of inject.");
				}
			}
		});

		Label ejectPoslabel = new Label(comp, SWT.NONE);
		ejectPoslabel.setText(Messages.ExtLoadSampleItem_slot_position_unloadingsample);
		ejectPoslabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		final Combo ejectSlotCom = new Combo(comp, SWT.BORDER|SWT.DROP_DOWN|SWT.READ_ONLY);
		ejectSlotCom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		ejectSlotCom.setItems(AutomationUtil.getSlotArray());
		ejectSlotCom.setText(String.valueOf(AutomationConfig.GetInstance().getInitPositionOfEject()));
		// Same guard, write and revert steps as the initial-position combo, using the eject
		// setting.
		ejectSlotCom.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				if (AutomationUtil.isRunning()) {
					MessageDialog.openInformation(null, "Information",Messages.DayNightConfigTabItem_exp_runing_change_in_idle);
					ejectSlotCom.setText(String.valueOf(AutomationConfig.GetInstance().getInitPositionOfEject()));
					return;
				}
				String ejectSlotNo = ejectSlotCom.getText();
				boolean isSucced = AutomationDBUtil.updateAutomationGlobalConfig("initpositionofeject", ejectSlotNo);
				if (isSucced) {
					AutomationConfig.GetInstance().setInitPositionOfEject(Integer.parseInt(ejectSlotNo));
				}else {
					ejectSlotCom.setText(String.valueOf(AutomationConfig.GetInstance().getInitPositionOfEject()));
					logger.error("Failed to update init position of eject.");
				}
			}
		});
		
		//local ip
		Label clientIpLabel = new Label(comp, SWT.NONE);
		clientIpLabel.setText(Messages.ExtLoadSampleItem_Client_Ip);
		clientIpLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		clientIpText = new Text(comp,SWT.NONE);
		clientIpText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		clientIpText.setText(AutomationConfig.GetInstance().getExtCtrlClientIp());
		// Rebuilds the text as it would read after the edit: the replaced range is deleted, the
		// typed text inserted, and a "0" appended. The edit is vetoed when that result starts with
		// a dot, or when any exception is thrown while building it. Example: in an empty field,
		// typing "." gives ".0", which is rejected; typing "1" gives "10", which is accepted.
		clientIpText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				try {
					StringBuffer buffer = new StringBuffer(clientIpText.getText());
					buffer.delete(e.start, e.end).insert(e.start, e.text).append("0");
					if (buffer.toString().isEmpty()||buffer.toString().startsWith(".")) {
						e.doit = false;
					}
				} catch (Exception e2) {
					e.doit = false;
				}
			}
		});
		// The value is saved on focus loss, not on each keystroke. While running, the handler
		// returns before saving, and the edited text stays in the field unsaved.
		clientIpText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				if (AutomationUtil.isRunning()) {
					MessageDialog.openInformation(null, "Information",Messages.DayNightConfigTabItem_exp_runing_change_in_idle);
					return;
				}
				String localIp = clientIpText.getText();
				// An empty IP is never written. Focus is pulled back to the field and the stored
				// IP is put back.
				if (localIp.isEmpty()) {
					MessageDialog.openWarning(null, "Warning", "The local IP can't be empty!");
					clientIpText.setFocus();
					clientIpText.setText(AutomationConfig.GetInstance().getExtCtrlClientIp());
				} else {
					boolean isSucceed = AutomationDBUtil.updateAutomationGlobalConfig("extctrlclientip", localIp);
					if (isSucceed) {
						AutomationConfig.GetInstance().setExtCtrlClientIp(localIp);
					}else {
						clientIpText.setText(AutomationConfig.GetInstance().getExtCtrlClientIp());
						logger.error("Failed to update local IP!");
					}
				}
			}
			@Override
			public void focusGained(FocusEvent arg0) {}
		});
		
		//local port
		Label clientPortlabel = new Label(comp, SWT.NONE);
		clientPortlabel.setText(Messages.ExtLoadSampleItem_Client_port);
		clientPortlabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		clientPortText = new Text(comp, SWT.NONE);
		clientPortText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		clientPortText.setText(String.valueOf(AutomationConfig.GetInstance().getExtCtrlClientPort()));
		// Uses the same rebuild as the IP fields, and the result with the appended "0" must also
		// parse as an int. Example: "80" plus a typed "a" gives "80a0", which fails and is vetoed.
		// Clearing the field gives "0", which parses, so the field may become empty. Typing until
		// the field reads 300000000 gives 3000000000, beyond int range, so that edit is vetoed.
		clientPortText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				try {
					StringBuffer buffer = new StringBuffer(clientPortText.getText());
					buffer.delete(e.start, e.end).insert(e.start, e.text).append("0");
					if (buffer.toString().isEmpty()||buffer.toString().startsWith(".")) {
						e.doit = false;
					}
					Integer.parseInt(buffer.toString());
				} catch (Exception e1) {
					e.doit = false;
				}
			}
		});
		clientPortText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				if (AutomationUtil.isRunning()) {
					MessageDialog.openInformation(null, "Information",Messages.DayNightConfigTabItem_exp_runing_change_in_idle);
					return;
				}
				// The verify listener has already limited this text to digits with an optional sign;
				// a lone sign or empty text is restored from config below.
				String localPort = clientPortText.getText();
				if (!localPort.matches("[+-]?\\d+")) {
					MessageDialog.openWarning(null, "Warning", "The local port can't be empty!");
					clientPortText.setFocus();
					clientPortText.setText(String.valueOf(AutomationConfig.GetInstance().getExtCtrlClientPort()));
				} else {
					// The raw text is stored, so a leading "+" or "-" is kept as typed.
					boolean isSucceed = AutomationDBUtil.updateAutomationGlobalConfig("extctrlclientport", localPort);
					if (isSucceed) {
						AutomationConfig.GetInstance().setExtCtrlClientPort(Integer.parseInt(localPort));
					}else {
						clientPortText.setText(String.valueOf(AutomationConfig.GetInstance().getExtCtrlClientPort()));
						logger.error("Failed to update local port!");
					}
				}
			}
			@Override
			public void focusGained(FocusEvent arg0) {}
		});
		
		//server ip
		Label serverIplabel = new Label(comp, SWT.NONE);
		serverIplabel.setText(Messages.ExtLoadSampleItem_Server_Ip);
		serverIplabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		serverIpText = new Text(comp, SWT.NONE);
		serverIpText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		serverIpText.setText(AutomationConfig.GetInstance().getExtCtrlServerIp());
		// Same leading-dot veto as the client IP field.
		serverIpText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				try {
					StringBuffer buffer = new StringBuffer(serverIpText.getText());
					buffer.delete(e.start, e.end).insert(e.start, e.text).append("0");
					if (buffer.toString().isEmpty()||buffer.toString().startsWith(".")) {
						e.doit = false;
					}
				} catch (Exception e2) {
					e.doit = false;
				}
			}
		});
		// Same save-on-focus-loss steps as the client IP field, using the server IP setting.
		serverIpText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				if (AutomationUtil.isRunning()) {
					MessageDialog.openInformation(null, "Information",Messages.DayNightConfigTabItem_exp_runing_change_in_idle);
					return;
				}
				String serverIp = serverIpText.getText();
				if (serverIp.isEmpty()) {
					MessageDialog.openWarning(null, "Warning", "The server IP can't be empty!");
					serverIpText.setFocus();
					serverIpText.setText(AutomationConfig.GetInstance().getExtCtrlServerIp());
				} else {
					boolean isSucceed = AutomationDBUtil.updateAutomationGlobalConfig("extctrlserverip", serverIp);
					if (isSucceed) {
						AutomationConfig.GetInstance().setExtCtrlServerIp(serverIp);
					}else {
						serverIpText.setText(AutomationConfig.GetInstance().getExtCtrlServerIp());
						logger.error("Failed to update server IP!");
					}
				}
			}
			@Override
			public void focusGained(FocusEvent arg0) {}
		});
		
		//server port
		Label serverPortlabel = new Label(comp, SWT.NONE);
		serverPortlabel.setText(Messages.ExtLoadSampleItem_Server_port);
		serverPortlabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		serverPortText = new Text(comp, SWT.NONE);
		serverPortText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		serverPortText.setText(String.valueOf(AutomationConfig.GetInstance().getExtCtrlServerPort()));
		// Same int-parse veto as the client port field. Empty text or a lone sign is still let
		// through, and is caught on focus loss.
		serverPortText.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				try {
					StringBuffer buffer = new StringBuffer(serverPortText.getText());
					buffer.delete(e.start, e.end).insert(e.start, e.text).append("0");
					if (buffer.toString().isEmpty()||buffer.toString().startsWith(".")) {
						e.doit = false;
					}
					Integer.parseInt(buffer.toString());
				} catch (Exception e1) {
					e.doit = false;
				}
			}
		});
		serverPortText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				if (AutomationUtil.isRunning()) {
					MessageDialog.openInformation(null, "Information",Messages.DayNightConfigTabItem_exp_runing_change_in_idle);
					return;
				}
				String serverPort = serverPortText.getText();
				// An empty server port, or a lone sign, is restored from config, never written.
				if (!serverPort.matches("[+-]?\\d+")) {
					MessageDialog.openWarning(null, "Warning", "The server port can't be empty!");
					serverPortText.setFocus();
					serverPortText.setText(String.valueOf(AutomationConfig.GetInstance().getExtCtrlServerPort()));
				} else {
					// The raw text is stored with any sign, and the config receives its parsed int
					// only if the write succeeds.
					boolean isSucceed = AutomationDBUtil.updateAutomationGlobalConfig("extctrlserverport", serverPort);
					if (isSucceed) {
						AutomationConfig.GetInstance().setExtCtrlServerPort(Integer.parseInt(serverPort));
					}else {
						serverPortText.setText(String.valueOf(AutomationConfig.GetInstance().getExtCtrlServerPort()));
						logger.error("Failed to update server port!");
					}
				}
			}
			@Override
			public void focusGained(FocusEvent arg0) {}
		});
		
		this.setControl(comp);
		// Walks the whole folder, not just this tab, so controls of other tabs already in the
		// folder get this listener too. Any mouse move over them records the current time as the
		// last operator activity.
		addMouseListenerToAllChildren(folder, new MouseMoveListener(){

			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());	
			}
		});
	}

	/**
	 * Depth-first walk over the control tree that skips disposed controls along with their
	 * subtrees. It descends only into Composites and adds the same listener instance to each
	 * control it reaches.
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener){
		for (Control child : comp.getChildren()) {
			if(!child.isDisposed()) {
				child.addMouseMoveListener(mouseMoveListener);
				if(child instanceof Composite) {
					addMouseListenerToAllChildren((Composite)child,mouseMoveListener);
				}
			}
		}
	}
 

}
