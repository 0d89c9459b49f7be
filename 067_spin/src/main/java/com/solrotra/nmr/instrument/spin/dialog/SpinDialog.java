/*
 * Shows a modal spin-control dialog where the operator picks a target spin rate in Hz and presses
 * Start, Stop or a third button. The spinner's range comes from the console's spin control unit,
 * and its first value from SpinManager's current target. The default JFace buttons are suppressed
 * by createButton and rebuilt in initializeBounds with custom IDs, which buttonPressed dispatches
 * on. Start and Stop each check a permission and call SpinManager, while the third button may open
 * a follow-up dialog. The chosen rate stays in targetSpin so getValue can report it after the
 * dialog closes.
 */
package com.solrotra.nmr.instrument.spin.dialog;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.Console;
import com.solrotra.nmr.consolecfg.components.SpinCtrlUnit;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.spin.exp.SpinManager;
import com.solrotra.nmr.instrument.spin.language.Messages;
import com.solrotra.nmr.instrument.spin.status.SpinStatusConst;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.slf4j.Logger;

/**
 * Dialog to start/stop spin.
 *
 */
public class SpinDialog extends Dialog {
	private static Logger log = LoggerFactory.getLogger(SpinDialog.class);
	private Spinner spinner = null;
	/**
	 * Last target rate in Hz: preloaded from SpinManager, replaced by the typed value on Start and
	 * set to 0 on Stop.
	 */
	private short targetSpin = 0;
	/**
	 * Supplies the spinner's minimum and maximum; when it is null the spinner falls back to a 0 to
	 * 100 range.
	 */
	private SpinCtrlUnit spinCtrlUnit = CompManager.getInstance().getSpinCtrlUtil();

	/**
	 * Constructor
	 * @param parentShell the parent shell
	 * @param spinRate spin rate
	 */
	public SpinDialog(Shell parentShell, short spinRate) {
		super(parentShell);
		// The shown rate starts at SpinManager's current target, cast down to short.
		this.targetSpin = (short)SpinManager.getInstance().getTargetSpinRate();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.SpinDialog_title_spinControl);

		// Six equal-width columns: the label spans three, then the spinner and the Hz label take
		// one each.
		Composite comp = new Composite(parent, SWT.SINGLE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.numColumns = 6;
		gridLayout.makeColumnsEqualWidth = true;
		comp.setLayout(gridLayout);

		Label spinLabel = new Label(comp, SWT.NONE);
		spinLabel.setAlignment(SWT.RIGHT);
		spinLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		spinLabel.setText(Messages.SpinDialog_target_spin);

		spinner = new Spinner(comp, SWT.BORDER);
		// Three characters and no decimals limit typed input to whole Hz values of at most three
		// digits.
		spinner.setTextLimit(3);
		spinner.setDigits(0);
		if (spinCtrlUnit == null) {
			spinner.setMinimum(0);
			spinner.setMaximum(100);
		} else {
			spinner.setMinimum(spinCtrlUnit.minSpin);
			spinner.setMaximum(spinCtrlUnit.maxSpin);
		}
		spinner.setSelection(0);
		spinner.setIncrement(1);
		spinner.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Typed text above the maximum is cut to its leading textLimit-1 digits, so 150
				// against a maximum of 100 becomes 15. Empty text resets the selection to 0.
				if(!spinner.getText().equals("")) {
					int targetValue = Integer.parseInt(spinner.getText().trim());
					if(targetValue > spinner.getMaximum()) {
						spinner.setSelection(Integer.parseInt(String.valueOf(targetValue).substring(0,spinner.getTextLimit()-1)));
					}
				} else {
					spinner.setSelection(0);
				}
			}
		});
		spinner.addMouseWheelListener(new MouseWheelListener() {
			public void mouseScrolled(MouseEvent e) {
				// Scrolling up adds 1 and stops at the maximum; scrolling down subtracts 1 and
				// stops at 0.
				if (e.count > 0) {
					int value = Integer.parseInt(spinner.getText())+1;
					if(value>spinner.getMaximum()) {
						spinner.setSelection(spinner.getMaximum());
					}else {
						spinner.setSelection(value);
					}
				} else {
					int value = Integer.parseInt(spinner.getText())-1;
					if(value>0) {
						spinner.setSelection(value);
					}else {
						spinner.setSelection(0);
					}
				}

			}
		});


		Label spinUnitLabel = new Label(comp, SWT.NONE);
		GridData spinUnitData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		spinUnitLabel.setLayoutData(spinUnitData);
		spinUnitLabel.setText(Messages.SpinDialog_hz);

		// Replaces the placeholder 0 selection with the stored target once the spinner and its
		// listeners exist.
		init();
		return comp;
	}

	private void init() {
		spinner.setSelection(targetSpin);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Start requires the Spin Control permission; without it a warning is shown and the early
		// return leaves the dialog open.
		if(buttonId==IDialogConstants.OK_ID){
			if(!UserPermissionsUtil.hasPermissions("Spin Control")){
				log.error("Do not have the permission to control spin!");
				MessageDialog.openWarning(null, "Warning",UserPermissionsUtil.getPermisLog());
				return;
			}
			String spinnerValue = spinner.getText().trim();
			// The typed text, not getSelection, becomes the new target passed to startSpin. A
			// false result is logged and reported through NMRLog, but the dialog still closes.
			targetSpin = Short.valueOf(spinnerValue);
			if (!SpinManager.getInstance().startSpin(targetSpin)) {
				log.error("failed to start spin");
				NMRLog.error(Messages.SpinDialog_error_startSpin);
			}
		} else if(buttonId == SpinStatusConst.STOP_ID){
			// Stop is gated by the Spin Settings permission instead, and clears the target to 0
			// before asking SpinManager to stop.
			if(!UserPermissionsUtil.hasPermissions("Spin Settings")){
				log.warn(UserPermissionsUtil.getPermisLog());
				MessageDialog.openWarning(null, "Warn",UserPermissionsUtil.getPermisLog());
				return;
			}
			targetSpin = 0;
			if (!SpinManager.getInstance().stopSpin()) {
				log.error("failed to stop spin");
				NMRLog.error(Messages.SpinDialog_error_stopSpin);
			}
		} else if(buttonId == 12){
			// Button 12 closes the dialog first, so a failed permission check here does not keep
			// it open. On consoles whose version is not Quantum-I it opens EdspinDialog when
			// SpinManager asks for spin parameters, otherwise InitializationDialog.
			close();
			Console console = CompManager.getInstance().getConsole();
			if(!"Quantum-I".equals(console.version)){
				if(!UserPermissionsUtil.hasPermissions("Spin Settings")){
					log.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warn",UserPermissionsUtil.getPermisLog());
					return;
				}
				if(!SpinManager.getInstance().isAskSpinParams()){
					InitializationDialog dialog =  new InitializationDialog(null);
					dialog.open();
				}else{
					EdspinDialog dialog = new EdspinDialog(null);
					dialog.open();
				}
			}
		}
		// The caller reads the pressed button from open(): OK_ID start, STOP_ID stop,
		// 12 cancel/advanced.
		setReturnCode(buttonId);
		close();
		super.buttonPressed(buttonId);
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Returning null stops JFace's default button-bar setup from adding its own OK and Cancel
		// buttons; the real buttons are added through super.createButton in initializeBounds.
		return null;
	}

	@Override
	protected void initializeBounds() {
		// By now the button bar composite exists, so the three buttons are added before the bounds
		// are computed. Button 12 reads Cancel on a Quantum-I console and Advanced elsewhere,
		// matching buttonPressed, which opens the follow-up dialogs only in the second case.
		Composite comp = (Composite) getButtonBar();
		super.createButton(comp, IDialogConstants.OK_ID, Messages.SpinDialog_button_start, true);
		super.createButton(comp, SpinStatusConst.STOP_ID, Messages.SpinDialog_button_stop, false);
		Console console = CompManager.getInstance().getConsole();
		if("Quantum-I".equals(console.version)){
			super.createButton(comp, 12, Messages.SpinDialog_button_cancel, false);
		}else{
			super.createButton(comp, 12, Messages.SpinDialog_button_advanced, false);
		}
		super.initializeBounds();
	}

	/**
	 * Read after the dialog closes: the stored target if neither Start nor Stop ran, the typed
	 * value after Start, and 0 after Stop.
	 */
	public short getValue() {
		return this.targetSpin;
	}

}
