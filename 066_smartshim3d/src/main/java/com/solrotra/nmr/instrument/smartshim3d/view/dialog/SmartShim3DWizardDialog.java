/*
 * Wizard dialog that drives a 3D shim run. It adds Start and Stop buttons, relabels Cancel as
 * Close, and reuses Finish as "As Default". buttonPressed takes over all button routing. Start
 * runs only when the system status is idle, records the map path, sends the start command and
 * closes. Stop sends the stop command and closes. As Default asks for confirmation, then saves the
 * map through the manager using nucleus, phaseCode and mapPath.
 */
package com.solrotra.nmr.instrument.smartshim3d.view.dialog;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.smartshim3d.exp.SmartShim3DManager;
import com.solrotra.nmr.instrument.smartshim3d.language.Messages;
import com.solrotra.nmr.instrument.smartshim3d.param.SmartShim3DParamManager;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;

public class SmartShim3DWizardDialog extends WizardDialog {
	
	private Logger logger = LoggerFactory.getLogger(SmartShim3DWizardDialog.class);
	
	/**
	 * Custom ids that buttonPressed handles alongside the standard ones.
	 */
	public static final int START_BUTTON_ID = 100;
	public static final int STOP_BUTTON_ID = 101;
	public static final int DEFAULT_BUTTON_ID = 102;
	public Button toDefaultBtn = null;
	
	/**
	 * With the three-argument constructor, nucleus and phaseCode stay "" and are passed to
	 * setDefaultMap as "".
	 */
	private String mapPath = "";
	private String nucleus = "";
	private String phaseCode = "";

	public SmartShim3DWizardDialog(Shell parentShell, IWizard newWizard,
			String filepath) {
		super(parentShell, newWizard);
		this.mapPath = filepath;
	}
	
	public SmartShim3DWizardDialog(Shell parentShell, IWizard newWizard,
			String nucleus, String phaseCode, String filepath) {
		super(parentShell, newWizard);
		this.mapPath = filepath;
		this.nucleus = nucleus;
		this.phaseCode = phaseCode;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The base wizard buttons are created first, so Start and Stop are added after them.
		super.createButtonsForButtonBar(parent);
		createButton(parent, START_BUTTON_ID, "Start", true);
		createButton(parent, STOP_BUTTON_ID, "Stop", true);
		
		Button closeBtn = getButton(IDialogConstants.CANCEL_ID);
		closeBtn.setText("Close");
		// moveBelow(null) moves Close to the end of the button bar.
		closeBtn.moveBelow(null);
		
		// the finish button is reused to save the field map as default
		getButton(IDialogConstants.FINISH_ID).setText("As Default");
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Replaces the base routing, so Finish does not run the wizard's finish step, Cancel
		// simply closes, and any other id is ignored.
		switch (buttonId) {
		case IDialogConstants.HELP_ID:
			helpPressed();
			break;
		case IDialogConstants.NEXT_ID:
			nextPressed();
			break;
		case IDialogConstants.BACK_ID:
			backPressed();
			break;
		case IDialogConstants.FINISH_ID:
			boolean isOk = MessageDialog.openQuestion(null, "Waring", Messages.SmartShim3DWizardDialog_Msg_Save_FieldMap_AsDefault);
			if (isOk) {
				if (!SmartShim3DManager.getInstance().setDefaultMap(nucleus, phaseCode, mapPath)) {
					logger.error("failed to save 3d field map as default of solvent");
					NMRLog.error(Messages.SmartShim3DWizardDialog_Error_Failed_Save_FieldMap_AsDefault);
				} else {
					// On success the current field map path is set to "default".
					SmartShim3DParamManager.getInstance().setCurrFieldMapPath("default");
					MessageDialog.openInformation(null, "Info", Messages.SmartShim3DWizardDialog_Msg_Saved_FieldMap_AsDefault);
				}
			}
			break;
		case START_BUTTON_ID:
			/**
			 * only when the system is idle, can start the smart shim 3d
			 */
			if (NmrGlobal.getInstance().getSysStatus() != 1) {
				logger.error("smart shim 3d should be started when system is in idle status!");
				NMRLog.error(Messages.SmartShim3DManager_Error_SmartShim3D_Started_When_Idle);
				break;
			}
			
			// Clears the make-map flag before starting; the run then uses this dialog's map path.
			if (SmartShim3DParamManager.getInstance().isMakeMap()) {
				SmartShim3DParamManager.getInstance().setMakeMap(false);
			}
			SmartShim3DParamManager.getInstance().setCurrFieldMapPath(mapPath);
			/**
			 * send command to start make grad 3d map and shim
			 */
			if (!SmartShim3DManager.getInstance().startMakeGrad3DMapAndShim()) {
				logger.error("failed to send start smart shim 3d command");
				NMRLog.error(Messages.SmartShim3DCommand_Error_Failed_Start_SmartShim3d);
			}
			
			/**
			 * close the wizard dialog
			 */
			close();
			break;
		case STOP_BUTTON_ID:
			/**
			 * send stop smart shim 3d command and close the dialog
			 */
			if (!SmartShim3DManager.getInstance().stopSmartShim3D()) {
				logger.error("failed to send stop smart shim 3d command");
				NMRLog.error(Messages.SmartShim3DWizardDialog_Error_Failed_Stop_SmartShim3d_Command);
			}
			
			close();
			break;
		case IDialogConstants.CANCEL_ID:
			close();
			break;
		default:
			break;
		}
	}

}
