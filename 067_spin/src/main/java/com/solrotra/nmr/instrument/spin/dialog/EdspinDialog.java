/*
 * A JFace dialog that shows live spin-control readings and lets the user send new set-points for
 * spin rate, gas flows, external-gas limits and inject parameters. createDialogArea builds an
 * information group, a settings group and a warning group. init then seeds every label and spinner
 * from the SpinManager singleton, wires each Set button to a SpinManager control call, and
 * registers this dialog for pushed HTTP data from the experiment-control OSGi service. addListener
 * hooks SpinManager's warning and parameter-status callbacks, which update the warning text, the
 * status lamps and the spinners. Pushed readings reach handleHttpData and are applied to labels on
 * the UI thread, and close detaches both kinds of listener before the shell is disposed.
 */
package com.solrotra.nmr.instrument.spin.dialog;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTResourceManager;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.SpinCtrlUnit;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.instrument.spin.Activator;
import com.solrotra.nmr.instrument.spin.exp.SpinManager;
import com.solrotra.nmr.instrument.spin.language.Messages;
import com.solrotra.nmr.instrument.spin.param.SpinParamConst;
import com.solrotra.nmr.instrument.spin.param.SpinParamUtil;
import com.solrotra.nmr.instrument.spin.status.listener.ISpinControlWarningListener;
import com.solrotra.nmr.instrument.spin.status.listener.ISpinParamsStatusListener;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Acts both as the dialog and as the IHttpDataListener that the experiment-control service calls
 * back, so the same instance is registered in addHttpListener and removed in close.
 */
public class EdspinDialog extends Dialog implements IHttpDataListener {

	private static Logger log = LoggerFactory.getLogger(EdspinDialog.class);
	
	/**
	 * Target spin rate in whole units, bounded from 0 to spinCtrlUnit.maxSpin by init.
	 */
	private Spinner targetSpinRate = null;
	
	/**
	 * Read-only value labels in the information group; init fills them from SpinManager and
	 * handleHttpData overwrites them as data arrives.
	 */
	private Label spinRateLb = null;
	private Label rotorStatusLb = null;
	private Label probeFlushLb = null;
	private Label extAirPreValueLb = null;
	private Label gasHumidityLb = null;
	
	private Spinner targetInjectGasTx = null;
	private Spinner targetEjectGasTx = null;
	private Spinner targetSuspendedGasTx = null;
	private Spinner targetProbeFlushTx = null;
	
	private Spinner extAirMinPressureTx = null;
	private Spinner extAirMaxHumidityTx = null;
	
	private Spinner injectCloseCountsTx = null;
	private Spinner bearingDecreaseStepTx = null;
	
	private Text warningMessageTx = null;
	
	private Button targetSpinRateBt = null;
	private Button targetProbeFlushBt = null;
	private Button injectGasBt = null;
	private Button ejectGasBt = null;
	private Button suspendedGasBt = null;
	private Button extAirMinPressureBt = null;
	private Button extAirMaxHumidityBt = null;
	private Button injectSpeedChangeBt = null;
	
	/**
	 * Maps a SpinParamConst parameter id to the small status lamp on its settings row;
	 * initParamsStatus and the params-status listener look lamps up here, and ids with no entry
	 * are skipped.
	 */
	private Map<Integer, Label> statusLabels = new HashMap<Integer, Label>();
	
	private Button updateAllParamsStatusBt = null;
	
	/**
	 * Resolved once, when the dialog object is constructed; only its maxSpin is read, as the upper
	 * bound of the spin-rate spinner.
	 */
	private SpinCtrlUnit spinCtrlUnit = CompManager.getInstance().getSpinCtrlUtil();
	

	/**
	 * No widgets exist until JFace calls createDialogArea when the dialog opens, so every widget
	 * field stays null until then.
	 */
	public EdspinDialog(Shell shell) {
		super(shell);
	}

	/**
	 * Builds the three groups top to bottom in one grid column, then calls init and addListener,
	 * which both need every widget field already assigned.
	 */
	protected org.eclipse.swt.widgets.Control createDialogArea(
			org.eclipse.swt.widgets.Composite parent) {
		parent.getShell().setText(Messages.SpinDialog_title_spinControl);
		
		Composite comp = new Composite(parent, SWT.NONE);

		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		comp.setLayout(gridLayout);
		
		// Six columns, filled per row by a caption, a value label and an empty filler, each
		// spanning two columns.
		Group inforGroup = EdteUtil.creatGroup(comp, SWT.None, Messages.Spin_Dialog_SpinInformation,
				EdteUtil.getGridData(true, 1), EdteUtil.getLayout(6, false));
		
    	EdteUtil.createLabel(inforGroup, Messages.Spin_Dialog_SpinRate,
    			EdteUtil.getGridData(true, 2), SWT.LEFT);
		// Empty until init sets its text and font; it keeps the reading as handleHttpData updates
		// it.
		spinRateLb = EdteUtil.createLabel(inforGroup, "", EdteUtil.getGridData(true, 2), SWT.CENTER);
		EdteUtil.createLabel(inforGroup, "", EdteUtil.getGridData(true, 2), SWT.LEFT);
		
    	EdteUtil.createLabel(inforGroup, Messages.Spin_Dialog_SamplePosition,
    			EdteUtil.getGridData(true, 2), SWT.LEFT);
		rotorStatusLb = EdteUtil.createLabel(inforGroup, "", EdteUtil.getGridData(true, 2), SWT.CENTER);
		EdteUtil.createLabel(inforGroup, "", EdteUtil.getGridData(true, 2), SWT.LEFT);
		
		EdteUtil.createLabel(inforGroup, Messages.Spin_Dialog_FlushGas,
    			EdteUtil.getGridData(true, 2), SWT.LEFT);
		probeFlushLb = EdteUtil.createLabel(inforGroup, "", EdteUtil.getGridData(true, 2), SWT.CENTER);
		EdteUtil.createLabel(inforGroup, "", EdteUtil.getGridData(true, 2), SWT.LEFT);
		
		EdteUtil.createLabel(inforGroup, Messages.Spin_Dialog_ExtGasPressure + " [MPa]",
    			EdteUtil.getGridData(true, 2), SWT.LEFT);
		extAirPreValueLb = EdteUtil.createLabel(inforGroup, "", EdteUtil.getGridData(true, 2), SWT.CENTER);
		EdteUtil.createLabel(inforGroup, "", EdteUtil.getGridData(true, 2), SWT.LEFT);
		
		EdteUtil.createLabel(inforGroup, Messages.Spin_Dialog_ExtGasHumidity + " [%]",
    			EdteUtil.getGridData(true, 2), SWT.LEFT);
		gasHumidityLb = EdteUtil.createLabel(inforGroup, "", EdteUtil.getGridData(true, 2), SWT.CENTER);
		EdteUtil.createLabel(inforGroup, "", EdteUtil.getGridData(true, 2), SWT.LEFT);
		
		// Seven equal-width columns; rows 1 to 7 each use a caption spanning three, then a lamp, a
		// spinner, a Set button and an empty filler, one column each.
		Group settingGroup = EdteUtil.creatGroup(comp, SWT.None, Messages.Spin_Dialog_ParametersSetting,
				EdteUtil.getGridData(true, 1), EdteUtil.getLayout(7, true));
		
		// row 1
		EdteUtil.createLabel(settingGroup, Messages.Spin_Dialog_SpinRate,
				EdteUtil.getGridData(true, 3), SWT.LEFT);
		// This local label shadows the spinRateLb field, so the field still refers to the
		// information-group label created above.
		Label spinRateLb = EdteUtil.createLabel(settingGroup, "", EdteUtil.getGridData(true, 1), SWT.RIGHT);
		// Registering under TARGET_SPINRATE is what lets a status callback for that id turn this
		// lamp green.
		statusLabels.put(SpinParamConst.TARGET_SPINRATE, spinRateLb);
		targetSpinRate = EdteUtil.createSpinner(settingGroup, SWT.BORDER, 0, EdteUtil.getGridData(true, 1));
		targetSpinRateBt = EdteUtil.creatButton(settingGroup, Messages.Spin_Dialog_Setting, 
				EdteUtil.getGridData(true, 1));
		EdteUtil.createLabel(settingGroup, "", EdteUtil.getGridData(true, 1), SWT.LEFT);
		
		// row 2
		EdteUtil.createLabel(settingGroup, Messages.Spin_Dialog_FlushGas,
				EdteUtil.getGridData(true, 3), SWT.LEFT);
		Label flushGasLb = EdteUtil.createLabel(settingGroup, "", EdteUtil.getGridData(true, 1), SWT.RIGHT);
		statusLabels.put(SpinParamConst.GAS_FLUSH, flushGasLb);
		targetProbeFlushTx = EdteUtil.createSpinner(settingGroup, SWT.BORDER, 0, EdteUtil.getGridData(true, 1));
		targetProbeFlushBt = EdteUtil.creatButton(settingGroup, Messages.Spin_Dialog_Setting, 
				EdteUtil.getGridData(true, 1));
		EdteUtil.createLabel(settingGroup, "", EdteUtil.getGridData(true, 1), SWT.LEFT);
		
		// row 3
		EdteUtil.createLabel(settingGroup, Messages.Spin_Dialog_InjectGas,
				EdteUtil.getGridData(true, 3), SWT.LEFT);
		Label injectGasLb = EdteUtil.createLabel(settingGroup, "", EdteUtil.getGridData(true, 1), SWT.RIGHT);
		statusLabels.put(SpinParamConst.GAS_INJECT, injectGasLb);
		targetInjectGasTx = EdteUtil.createSpinner(settingGroup, SWT.BORDER, 0, EdteUtil.getGridData(true, 1));
		injectGasBt = EdteUtil.creatButton(settingGroup, Messages.Spin_Dialog_Setting, 
				EdteUtil.getGridData(true, 1));
		EdteUtil.createLabel(settingGroup, "", EdteUtil.getGridData(true, 1), SWT.LEFT);
		
		// row 4
		EdteUtil.createLabel(settingGroup, Messages.Spin_Dialog_EjectGas,
				EdteUtil.getGridData(true, 3), SWT.LEFT);
		Label ejectGasLb = EdteUtil.createLabel(settingGroup, "", EdteUtil.getGridData(true, 1), SWT.RIGHT);
		statusLabels.put(SpinParamConst.GAS_EJECT, ejectGasLb);
		targetEjectGasTx = EdteUtil.createSpinner(settingGroup, SWT.BORDER, 0, EdteUtil.getGridData(true, 1));
		ejectGasBt = EdteUtil.creatButton(settingGroup, Messages.Spin_Dialog_Setting, 
				EdteUtil.getGridData(true, 1));
		EdteUtil.createLabel(settingGroup, "", EdteUtil.getGridData(true, 1), SWT.LEFT);
		
		// row 5
		EdteUtil.createLabel(settingGroup, Messages.Spin_Dialog_BearingGas,
				EdteUtil.getGridData(true, 3), SWT.LEFT);
		Label bearingGasLb = EdteUtil.createLabel(settingGroup, "", EdteUtil.getGridData(true, 1), SWT.RIGHT);
		statusLabels.put(SpinParamConst.GAS_BEARING, bearingGasLb);
		targetSuspendedGasTx = EdteUtil.createSpinner(settingGroup, SWT.BORDER, 0, EdteUtil.getGridData(true, 1));
		suspendedGasBt = EdteUtil.creatButton(settingGroup, Messages.Spin_Dialog_Setting,
				EdteUtil.getGridData(true, 1));
		EdteUtil.createLabel(settingGroup, "", EdteUtil.getGridData(true, 1), SWT.LEFT);
		
		// row 6
		EdteUtil.createLabel(settingGroup, Messages.Spin_Dialog_MinimumGasPressure,
				EdteUtil.getGridData(true, 3), SWT.LEFT);
		Label minAirPreLb = EdteUtil.createLabel(settingGroup, "", EdteUtil.getGridData(true, 1), SWT.RIGHT);
		statusLabels.put(SpinParamConst.MINIMUM_AIRPRESSURE, minAirPreLb);
		extAirMinPressureTx = EdteUtil.createSpinner(settingGroup, SWT.BORDER, 0, EdteUtil.getGridData(true, 1));
		extAirMinPressureBt = EdteUtil.creatButton(settingGroup, Messages.Spin_Dialog_Setting,
				EdteUtil.getGridData(true, 1));
		EdteUtil.createLabel(settingGroup, "", EdteUtil.getGridData(true, 1), SWT.LEFT);
		
		// row 7
		EdteUtil.createLabel(settingGroup, Messages.Spin_Dialog_MaximunGasHumidity,
				EdteUtil.getGridData(true, 3), SWT.LEFT);
		Label maxGasHumLb = EdteUtil.createLabel(settingGroup, "", EdteUtil.getGridData(true, 1), SWT.RIGHT);
		statusLabels.put(SpinParamConst.MAXIMUM_GASHUMIDITY, maxGasHumLb);
		extAirMaxHumidityTx = EdteUtil.createSpinner(settingGroup, SWT.BORDER, 0, EdteUtil.getGridData(true, 1));
		extAirMaxHumidityBt = EdteUtil.creatButton(settingGroup, Messages.Spin_Dialog_Setting,
				EdteUtil.getGridData(true, 1));
		EdteUtil.createLabel(settingGroup, "", EdteUtil.getGridData(true, 1), SWT.LEFT);
		
		// row 8
		EdteUtil.createLabel(settingGroup, Messages.Spin_Dialog_InjectParams,
				EdteUtil.getGridData(true, 2), SWT.LEFT);
		Label injectParams = EdteUtil.createLabel(settingGroup, "", EdteUtil.getGridData(true, 1), SWT.RIGHT);
		// Row 8 has one status lamp for both of its spinners, keyed PARAMS_INJECT_COUNTS.
		// PARAMS_INJECT_STEPS only refreshes bearingDecreaseStepTx.
		statusLabels.put(SpinParamConst.PARAMS_INJECT_COUNTS, injectParams);
		injectCloseCountsTx = EdteUtil.createSpinner(settingGroup, SWT.BORDER, 0, EdteUtil.getGridData(true, 1));
		bearingDecreaseStepTx = EdteUtil.createSpinner(settingGroup, SWT.BORDER, 0, EdteUtil.getGridData(true, 1));		
		injectSpeedChangeBt = EdteUtil.creatButton(settingGroup, Messages.Spin_Dialog_Setting, 
				EdteUtil.getGridData(true, 1));
		
		// Twelve equal columns, with the warning text spanning all twelve so it fills the group's
		// width.
		Group messageGroup = EdteUtil.creatGroup(comp, SWT.None, Messages.Spin_Dialog_WarningMessage, 
				new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1), EdteUtil.getLayout(12, true));
		warningMessageTx = new Text(messageGroup, SWT.V_SCROLL | SWT.WRAP);
		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true, 12, 1);
		warningMessageTx.setLayoutData(gridData2);
		// Read-only; its whole content is replaced by SpinManager's warning text, never appended
		// to.
		warningMessageTx.setEditable(false);
		
		// init reads and configures the widgets created above, and addListener runs after it so
		// callbacks only arrive once the initial values are in place.
		init();
		addListener();
		
		return comp;
	}

	/**
	 * Seeds the information labels, configures each spinner's range and step, loads its current
	 * set-point, attaches one button handler per settings row, loads the lamp states and warning
	 * text, and finally subscribes to pushed HTTP data.
	 */
	private void init() {
		spinRateLb.setFont(SWTResourceManager.getFont("Arial", 14, SWT.NORMAL));
		double spinRate = SpinManager.getInstance().getSpinRate();
		String rateText = String.valueOf(spinRate);
		// A reading of -1 from SpinManager is shown as the placeholder "-.-"; any other value is
		// printed with String.valueOf, so 5000 appears as "5000.0".
		if (spinRate == -1) {
			rateText = "-.-";
		}
		spinRateLb.setText(rateText);
		
		rotorStatusLb.setFont(SWTResourceManager.getFont("Arial", 14, SWT.NORMAL));
		rotorStatusLb.setText(SpinManager.getInstance().getSamplePosition());
		
		double flushGas = SpinManager.getInstance().getRFShimGasFlow();
		String flushText = String.valueOf(flushGas);
		if (flushGas == -1) {
			flushText = "-.-";
		}
		probeFlushLb.setFont(SWTResourceManager.getFont("Arial", 14, SWT.NORMAL));
		probeFlushLb.setText(flushText);
		
		double extAirPre = SpinManager.getInstance().getExtGasPressure();
		String extAirPreText = String.valueOf(extAirPre);
		if (extAirPre == -1) {
			extAirPreText = "-.-";
		}
		extAirPreValueLb.setFont(SWTResourceManager.getFont("Arial", 14, SWT.NORMAL));
		extAirPreValueLb.setText(extAirPreText);
		
		double gasHumidity = SpinManager.getInstance().getExtGasHumidity();
		String gasHumidityText = String.valueOf(gasHumidity);
		if (gasHumidity == -1) {
			gasHumidityText = "-.-";
		}
		gasHumidityLb.setFont(SWTResourceManager.getFont("Arial", 14, SWT.NORMAL));
		gasHumidityLb.setText(gasHumidityText);
		
		// Inject gas runs from 0 to 100 in steps of 5; the Set handler sends the spinner value
		// and, if SpinManager refuses it, restores the spinner to the manager's current inject
		// value.
		settingSpinnerAttr(targetInjectGasTx, 0, 100, 5);
		targetInjectGasTx.setSelection(SpinManager.getInstance().getInjectGas());
		injectGasBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int injectGas = targetInjectGasTx.getSelection();
				if (!SpinManager.getInstance().controlInjectGas(injectGas)) {
					targetInjectGasTx.setSelection(SpinManager.getInstance().getInjectGas());
					return;
				}
			}
		});
		
		// Same pattern as inject gas: 0 to 100 in steps of 5, reverting to SpinManager's eject
		// value when the control call returns false.
		settingSpinnerAttr(targetEjectGasTx, 0, 100, 5);
		targetEjectGasTx.setSelection(SpinManager.getInstance().getEjectGas());
		ejectGasBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int ejectGas = targetEjectGasTx.getSelection();
				if (!SpinManager.getInstance().controlEjectGas(ejectGas)) {
					targetEjectGasTx.setSelection(SpinManager.getInstance().getEjectGas());
					return;
				}
			}
		});
		
		// Same pattern again for the bearing (suspended) gas, reverting to SpinManager's value on
		// refusal.
		settingSpinnerAttr(targetSuspendedGasTx, 0, 100, 5);
		targetSuspendedGasTx.setSelection(SpinManager.getInstance().getSuspendedGas());
		suspendedGasBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int suspendedGas = targetSuspendedGasTx.getSelection();
				if (!SpinManager.getInstance().controlSuspendedGas(suspendedGas)) {
					targetSuspendedGasTx.setSelection(SpinManager.getInstance().getSuspendedGas());
					return;
				}
			}
		});
		
		// Range tops out at spinCtrlUnit.maxSpin with step 1; the stored target rate is a double
		// and is truncated to int for display.
		settingSpinnerAttr(targetSpinRate, 0, spinCtrlUnit.maxSpin, 1);
		targetSpinRate.setSelection((int) SpinManager.getInstance().getTargetSpinRate());
		targetSpinRateBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The spinner text must parse as a short; any positive rate starts spinning at
				// that rate, while 0 stops the spinner instead, and a refused start or stop puts
				// the manager's target rate back.
				short targetRate = Short.parseShort(targetSpinRate.getText().trim());
				if (targetRate > 0) {
					if (!SpinManager.getInstance().startSpin(targetRate)) {
						targetSpinRate.setSelection((int) SpinManager.getInstance().getTargetSpinRate());
						return;
					}
				} else {
					if (!SpinManager.getInstance().stopSpin()) {
						targetSpinRate.setSelection((int) SpinManager.getInstance().getTargetSpinRate());
						return;
					}
				}
			}
		});
		
		// Digits 1 scales the bounds by 10, so the spinner holds 0 to 200 internally and displays
		// 0.0 to 20.0 in steps of 0.1.
		settingSpinnerAttr(targetProbeFlushTx, 0, 20, 1, 1);
		// The flow is stored as a real number and shown as tenths, so a target of 1.5 becomes
		// selection 15.
		targetProbeFlushTx.setSelection((int) (SpinManager.getInstance().getTargetProbeFlush() * 10));
		targetProbeFlushBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				double RFShimGasFlow = EdteUtil.parseSpinnerText(targetProbeFlushTx);
				// Rounded to one decimal before sending, so the value sent matches what the
				// one-digit spinner can show.
				RFShimGasFlow = SpinParamUtil.getKeepSpecifiedDecimalsValue(RFShimGasFlow, 1);
				if (!SpinManager.getInstance().controlRFShimGasFlow(RFShimGasFlow)) {
					targetProbeFlushTx.setSelection((int) (SpinManager.getInstance().getTargetProbeFlush() * 10));
					return;
				}
				// After a successful send the spinner is set from the sent value, for example 1.5
				// gives selection 15.
				targetProbeFlushTx.setSelection((int) (RFShimGasFlow * 10));
			}
		});
		
		// Maximum humidity runs from 0 to 100 in steps of 5; a refused send only returns and
		// leaves the entered value in the spinner.
		settingSpinnerAttr(extAirMaxHumidityTx, 0, 100, 5);
		extAirMaxHumidityTx.setSelection(SpinManager.getInstance().getExtGasMaxHumidity());
		extAirMaxHumidityBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int maxhumidity = Integer.parseInt(extAirMaxHumidityTx.getText().trim());
				if (!SpinManager.getInstance().controlExtGasMaxHumidity(maxhumidity)) {
					return;
				}
			}
		});
		
		// Digits 2 scales the bounds by 100, giving 0 to 200 internally, displayed as 0.00 to 2.00
		// in steps of 0.01.
		settingSpinnerAttr(extAirMinPressureTx, 0, 2, 2, 1);
		// Math.round is used because a truncating cast can drop a step: 0.29 * 100 is
		// 28.999999999999996 as a double, which casts to 28 but rounds to 29.
		extAirMinPressureTx.setSelection((int) Math.round(SpinManager.getInstance().getExtGasMinPressure() * 100));
		extAirMinPressureBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				double minPressure = EdteUtil.parseSpinnerText(extAirMinPressureTx);
				minPressure = SpinParamUtil.getKeepSpecifiedDecimalsValue(minPressure, 2);
				if (!SpinManager.getInstance().controlExtGasMinPressure(minPressure)) {
					return;
				}
				// On success the selection is reloaded from SpinManager, so the spinner shows the
				// value the manager now holds rather than the one typed.
				extAirMinPressureTx.setSelection((int) Math.round(SpinManager.getInstance().getExtGasMinPressure() * 100));
			}
		});
		
		// Inject closed counts run from 0 to 1000 in steps of 100, and bearing decrease steps from
		// 0 to 10000 in steps of 1000.
		settingSpinnerAttr(injectCloseCountsTx, 0, 1000, 100);
		injectCloseCountsTx.setSelection(SpinManager.getInstance().getInjectClosedCounts());
		
		settingSpinnerAttr(bearingDecreaseStepTx, 0, 10000, 1000);
		bearingDecreaseStepTx.setSelection(SpinManager.getInstance().getBearingDecreaseSteps());
		injectSpeedChangeBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both values are read from the spinner text and sent in one controlInjectSpeed
				// call; a refusal leaves both spinners as entered.
				int counts = Integer.parseInt(injectCloseCountsTx.getText().trim());
				int steps = Integer.parseInt(bearingDecreaseStepTx.getText().trim());
				if (!SpinManager.getInstance().controlInjectSpeed(counts, steps)) {
					return;
				}
			}
		});
		// 初始化所有参数有效状态
		initParamsStatus();
		
		// The warning box starts with SpinManager's accumulated messages, and a failed HTTP
		// subscription is only logged, so the dialog still opens without live readings.
		warningMessageTx.setText(SpinManager.getInstance().getWarnMessages());
		if (!addHttpListener()) {
			log.error("failed to add http listener");
		}
	}
	
	/**
	 * 初始化所有参数有效状态
	 */
	private void initParamsStatus() {
		// Applies SpinManager's current id-to-state map: a true state shows the green lamp, a
		// false one the gray lamp, and ids with no lamp in statusLabels are ignored.
		Map<Integer, Boolean> paramsStatus = SpinManager.getInstance().getParamsStatus();
		for (Map.Entry<Integer, Boolean> paramStatus : paramsStatus.entrySet()) {
			Integer paramID = paramStatus.getKey();
			Boolean paramState = paramStatus.getValue();
			Label paramLb = statusLabels.get(paramID);
			if (paramLb != null) {
				if (paramState) {
					paramLb.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument.spin", 
							"resources/icons/" + File.separator + "circle_green8.png"));
				} else {
					paramLb.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument.spin", 
							"resources/icons/" + File.separator + "circle_gray8.png"));
				}
			}
		}
	}
	
	private void addListener() {
		// Both listeners are set on the SpinManager singleton and are cleared in close through
		// removeListener.
		SpinManager.getInstance().setSpinControlWarningListener(new ISpinControlWarningListener() {
			@Override
			public void showWarningMessage() {
				// The dispose check keeps a late warning callback from touching a widget that has
				// already been destroyed.
				if ((warningMessageTx != null) && (!warningMessageTx.isDisposed())) {
					warningMessageTx.setText(SpinManager.getInstance().getWarnMessages());
				}
			}
		});
		SpinManager.getInstance().setSpinParamsStatusListener(new ISpinParamsStatusListener() {
			@Override
			public void updateParamsStatus(int paramId) {
				// 亮灯
				Label paramLb = statusLabels.get(paramId);
				// A status callback always lights the lamp green; only initParamsStatus ever shows
				// the gray lamp.
				if (paramLb != null) {
					paramLb.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument.spin", 
								"resources/icons/" + File.separator + "circle_green8.png"));
				}
				// Each known id reloads its spinner from SpinManager with the same scaling init
				// uses, for example the flush target times 10 and the minimum pressure times 100,
				// rounded.
				switch(paramId) {
				case SpinParamConst.TARGET_SPINRATE:
					targetSpinRate.setSelection((int) SpinManager.getInstance().getTargetSpinRate());
					break;
				case SpinParamConst.GAS_FLUSH:
					targetProbeFlushTx.setSelection((int) (SpinManager.getInstance().getTargetProbeFlush() * 10));
					break;
				case SpinParamConst.GAS_INJECT:
					targetInjectGasTx.setSelection(SpinManager.getInstance().getInjectGas());
					break;
				case SpinParamConst.GAS_EJECT:
					targetEjectGasTx.setSelection(SpinManager.getInstance().getEjectGas());
					break;
				case SpinParamConst.GAS_BEARING:
					targetSuspendedGasTx.setSelection(SpinManager.getInstance().getSuspendedGas());
					break;
				case SpinParamConst.MINIMUM_AIRPRESSURE:
					extAirMinPressureTx.setSelection((int) Math.round(SpinManager.getInstance().getExtGasMinPressure() * 100));
					break;
				case SpinParamConst.MAXIMUM_GASHUMIDITY:
					extAirMaxHumidityTx.setSelection(SpinManager.getInstance().getExtGasMaxHumidity());
					break;
				case SpinParamConst.PARAMS_INJECT_COUNTS:
					injectCloseCountsTx.setSelection(SpinManager.getInstance().getInjectClosedCounts());
					break;
				case SpinParamConst.PARAMS_INJECT_STEPS:
					bearingDecreaseStepTx.setSelection(SpinManager.getInstance().getBearingDecreaseSteps());
					break;
				// Ids without a spinner are only logged at debug level; their lamp, if any, was
				// already updated above.
				default:
					log.debug("the paramId is not support, paramId:" + paramId);
				}				
			}
		});
	}
	
	@Override
	protected int getShellStyle() {
		// Adds resize, maximize and minimize to the default shell style so the dialog can be
		// resized.
		return super.getShellStyle() | SWT.RESIZE | SWT.MAX | SWT.MIN;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// SWT.None alignment gives the button bar default alignment, not stretched to fill, before
		// JFace adds its standard OK and Cancel buttons.
		GridData data = new GridData(SWT.None, SWT.None);
		parent.setLayoutData(data);
		super.createButtonsForButtonBar(parent);
	}
	
	protected org.eclipse.swt.graphics.Point getInitialSize() {
		// Fixed starting size of 700 by 700 pixels, overriding the size JFace would compute from
		// the content.
		return new org.eclipse.swt.graphics.Point(700, 700);
	}
	
	@Override
	public boolean close() {
		// A failed unsubscribe is logged but does not stop the dialog from closing.
		if (!removeHttpListener()) {
			log.error("failed to remove http listener");
		}
		// SpinManager's listeners are cleared before super.close disposes the widgets that the
		// callbacks write to.
		SpinManager.getInstance().removeListener();
		return super.close();
	}

	
	/**
	 * Looks up the experiment-control service through the bundle's OSGi context and registers this
	 * dialog for six info codes in turn; any missing context, reference or service returns false
	 * before registration starts.
	 */
	public boolean addHttpListener() {
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return false;
		}
		
		// The registrations are made one at a time, and a failure stops at that code, so
		// registrations that already succeeded stay in place.
		if (!expCtrlService.addHttpDataListener(9, this)) {
			log.error("failed to add status listener to Experiment Controller");
			// Each failure path releases the service obtained with getService, since OSGi counts
			// each getService until a matching ungetService.
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		
		if (!expCtrlService.addHttpDataListener(117, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		
		if (!expCtrlService.addHttpDataListener(118, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		
		if (!expCtrlService.addHttpDataListener(113, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		
		if (!expCtrlService.addHttpDataListener(114, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		
		if (!expCtrlService.addHttpDataListener(115, this)) {
			log.error("failed to add status listener to Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		
		// On success the service is released too; the registrations stay with the service and are
		// removed in removeHttpListener.
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}
	
	/**
	 * Mirrors addHttpListener's lookup, then removes this dialog with one call for all of its info
	 * codes, releasing the service on both the failure and the success path.
	 */
	public boolean removeHttpListener() {
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return false;
		}
		if (!expCtrlService.removeHttpDataListener(this)) {
			log.error("failed to remove http listener from Experiment Controller");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}
	
	/**
	 * Clamps typed text for zero-digit spinners: typing 150 into a 0 to 100 spinner sets it to
	 * 100, and values inside the range are left alone.
	 */
	private void addModifyListener(final Spinner spinner) {
		if (spinner != null) {
			spinner.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					// Clearing the text sets the minimum, so the spinner never stays blank for a
					// later Integer.parseInt.
					if (!spinner.getText().equals("")) {
						int targetValue = Integer.parseInt(spinner.getText().trim());
						if (targetValue > spinner.getMaximum()) {
							spinner.setSelection(spinner.getMaximum());
						} else if (targetValue < spinner.getMinimum()) {
							spinner.setSelection(spinner.getMinimum());
						}
					} else {
						spinner.setSelection(spinner.getMinimum());
					}
				}
			});
		}
	}
	
	/**
	 * Applies one increment per wheel event for zero-digit spinners and clamps to the bounds
	 * instead of relying on the spinner's own wheel handling.
	 */
	private void addMouseWheelListener(final Spinner spinner) {
		if (spinner != null) {
			spinner.addMouseWheelListener(new MouseWheelListener() {
				@Override
				public void mouseScrolled(MouseEvent e) {
					int value;
					if (e.count > 0) {
						// For example, 98 plus a step of 5 is 103, above a maximum of 100, so the
						// selection becomes 100; 95 plus 5 is exactly 100 and is kept.
						value = Integer.parseInt(spinner.getText()) + spinner.getIncrement();
						if (value > spinner.getMaximum()){
							spinner.setSelection(spinner.getMaximum());
						} else {
							spinner.setSelection(value);
						}
					} else {
						value = Integer.parseInt(spinner.getText()) - spinner.getIncrement();
						// For example, 3 minus a step of 5 is -2, so the selection becomes the
						// minimum of 0; a result equal to the minimum also ends up at the minimum
						// through the else branch.
						if (value > spinner.getMinimum()) {
							spinner.setSelection(value);
						} else {
							spinner.setSelection(spinner.getMinimum());
						}
					}
				}
			});
		}
	}
		
	/**
	 * 设置精度为0的 spinner 的属性，各属性之间有联系
	 * @param spinner
	 * @param min
	 * @param max
	 * @param increment
	 */
	private void settingSpinnerAttr(Spinner spinner, int min, int max, int increment) {
		// Sets digits to 0 and the range and step, then attaches the shared clamping and wheel
		// listeners, so every spinner configured this way behaves the same.
		if (spinner != null) {
			spinner.setDigits(0);
			spinner.setMaximum(max);
			spinner.setMinimum(min);
			spinner.setIncrement(increment);
			
			addModifyListener(spinner);
			addMouseWheelListener(spinner);
		}
		
	}
	
	/**
	 * 设置任意精度 spinner，各属性之间有联系
	 * @param spinner
	 * @param min
	 * @param max
	 * @param digits
	 * @param increment
	 */
	private void settingSpinnerAttr(final Spinner spinner, int min, int max, final int digits, int increment) {
		if (spinner != null) {
			// Bounds are given in display units and scaled by 10^digits, so with digits 2 a
			// maximum of 2 becomes 200 and a minimum of 0 stays 0; the increment is already in
			// internal units.
			spinner.setDigits(digits);
			spinner.setMaximum((int) (max * Math.pow(10, digits)));
			spinner.setMinimum((int) (min * Math.pow(10, digits)));
			spinner.setIncrement(increment);
			
			spinner.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					if (!spinner.getText().equals("")) {
						// The text is parsed as a decimal and scaled to internal units before
						// comparing, so "2.50" becomes 250, which is above 200 and clamps to 2.00.
						int targetValue = (int) (EdteUtil.parseSpinnerText(spinner) * Math.pow(10, digits));
						if (targetValue > spinner.getMaximum()) {
							spinner.setSelection(spinner.getMaximum());
						} else if (targetValue < spinner.getMinimum()) {
							spinner.setSelection(spinner.getMinimum());
						}
					} else {
						spinner.setSelection(spinner.getMinimum());
					}
				}
			});
			
			spinner.addMouseWheelListener(new MouseWheelListener() {
				@Override
				public void mouseScrolled(MouseEvent e) {
					int value;
					// The displayed value is scaled to internal units and rounded before stepping,
					// so "0.35" gives 35, and one wheel step up sets 36, which displays as 0.36.
					double row = EdteUtil.parseSpinnerText(spinner) * Math.pow(10, digits);
					if (e.count > 0) {
						value = (int) SpinParamUtil.getKeepSpecifiedDecimalsValue(row, digits) 
							+ spinner.getIncrement();
						if (value > spinner.getMaximum()) {
							spinner.setSelection(spinner.getMaximum());
						} else {
							spinner.setSelection(value);
						}
					} else {
						value = (int) SpinParamUtil.getKeepSpecifiedDecimalsValue(row, digits)
							- spinner.getIncrement();
						if (value > spinner.getMinimum()) {
							spinner.setSelection(value);
						} else {
							spinner.setSelection(spinner.getMinimum());
						}
					}
				}
			});
		}
	}
	
	
	
	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		// Dispatches on the info code, and each branch posts its label update with
		// Display.asyncExec because SWT widgets may only be changed on the UI thread; codes with
		// no branch are ignored.
		if (info == 9) {
			// The runnable may run after the dialog is closed, which is why each one checks for
			// null data and a disposed label before writing.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (data == null) {
						log.error("failed to handle spin data");
						return;
					}
					try {
						if ((spinRateLb != null) && (!spinRateLb.isDisposed())) {
							// The spin-rate text comes from SpinParamUtil.getSpinRate on the raw
							// data, and any exception is logged by its message only.
							spinRateLb.setText(""+ SpinParamUtil.getSpinRate(data));
						}
						
					} catch (Exception e) {
						log.error(e.getMessage());
					}
				}
			});
		} else if (info == 118) {
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					if (data == null) {
						log.error("failed to handle spin data");
						return;
					}
					try {
						if ((probeFlushLb != null) && (!probeFlushLb.isDisposed())) {
							// The raw value is in tenths and is divided by 10 for display, so data
							// 15 shows as "1.5".
							probeFlushLb.setText("" + Double.parseDouble(String.valueOf(data)) / 10);
						}
					} catch (Exception e) {
						log.error(e.getMessage());
					}
				}
			});
		} else if (info == 113) {
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					if (data == null) {
						log.error("failed to handle spin data");
						return;
					}
					try {
						if ((gasHumidityLb != null) && (!gasHumidityLb.isDisposed())) {
							// Humidity also arrives in tenths, so data 456 shows as "45.6".
							gasHumidityLb.setText("" + Double.parseDouble(String.valueOf(data)) / 10);
						}
					} catch (Exception e) {
						log.error(e.getMessage());
					}
				}
			});
		} else if (info == 114) {
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					if (data == null) {
						log.error("failed to handle spin data");
						return;
					}
					try {
						double airPre = Double.parseDouble(String.valueOf(data));
						// The raw value is divided by 1450.0 and kept to two decimals, so data
						// 2900 shows as "2.0".
						airPre = SpinParamUtil.getKeepSpecifiedDecimalsValue((airPre / 1450.0), 2);
						if ((extAirPreValueLb != null) && (!extAirPreValueLb.isDisposed())) {
							extAirPreValueLb.setText("" + airPre);
						}
					} catch (Exception e) {
						log.error(e.getMessage());
					}
				}
			});
		} else if (info == 115) {
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					try {
						// 0-no    1-top    2-bottom
						if (data == null) {
							log.error("failed to handle spin data");
							return;
						}
						// The data must be an Integer here; anything else throws a
						// ClassCastException, which the catch below logs.
						int rotor = (Integer) data;
						String str = null;
						// Codes 0, 1 and 2 choose the no-sample, top and bottom messages for the
						// sample-position label.
						if (rotor == 0) {
							str = Messages.Spin_SampleStatus_NoSample;
						} else if (rotor == 1) {
							str = Messages.Spin_SampleStatus_Top;
						} else if (rotor == 2) {
							str = Messages.Spin_SampleStatus_Bottom;
						}
						if ((rotorStatusLb != null) && (!rotorStatusLb.isDisposed())) {
							rotorStatusLb.setText(str);
						}
					} catch (Exception e) {
						log.error(e.getMessage());
					}
				}
			});
		}
	}
	
	
}
