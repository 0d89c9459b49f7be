/*
 * Shows the current spin rate and a warning icon in a workbench status area, and opens SpinDialog
 * from there. createControl builds an icon label and a text label with a placeholder rate. It also
 * wires double-clicks on the icon, the text and the parent, plus a popup menu, and every route to
 * the dialog first requires system status 1 and the Spin Control permission. updateStatus rewrites
 * the text when the rate moves, while updateWarningStatus and clearAllWarningMessage switch the
 * icon, the tooltip and the clear-warnings menu item. The widgets and the warning state are held
 * in static fields, so these updates act on the controls of whichever instance ran createControl
 * last.
 */
package com.solrotra.nmr.instrument.spin.status;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.SpinCtrlUnit;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.spin.dialog.SpinDialog;
import com.solrotra.nmr.instrument.spin.exp.SpinManager;
import com.solrotra.nmr.instrument.spin.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.slf4j.Logger;

public class SpinStatus extends WorkbenchWindowControlContribution {

	private static Logger logger = LoggerFactory.getLogger(SpinStatus.class);
	private static SpinStatus nMRStatusItem = null;
	private static Label controlText = null;
	private static Label controlImage = null;
	/**
	 * Forces the first updateStatus call to redraw even when the rate equals the initial
	 * lastSpinRate of 0.0.
	 */
	private static boolean isFirstUpdate = true;
	private static double lastSpinRate = 0.0d;
	/**
	 * This is the dialog's starting value. It is replaced only when the dialog returns OK_ID or
	 * STOP_ID.
	 */
	private short spinRate = 0;
	/**
	 * True while the warning icon is shown. It stops updateWarningStatus from reloading the icon
	 * on every non-empty report, and it decides whether an empty report must restore the normal
	 * icon.
	 */
	private static boolean isWarned = false;
	private static MenuItem clearWarningMenu = null;

	/**
	 * Returns the shared instance and creates it on the first call; the check and the creation are
	 * not locked.
	 */
	public static SpinStatus getInstance() {
		if (nMRStatusItem == null) {
			nMRStatusItem = new SpinStatus();
		}
		return nMRStatusItem;
	}

	@Override
	protected int computeWidth(Control control) {
		return super.computeWidth(control);
	}

	@Override
	protected Control createControl(final Composite parent) {
		parent.getParent().setRedraw(true);
		// Two columns with no spacing and no margins apart from a one-pixel height margin: the
		// icon goes on the left and the rate text on the right.
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.marginHeight = 1;
		parent.setLayout(layout);

		// spin control display section
		GridData imagelayoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		imagelayoutData.widthHint = 20;
		controlImage = new Label(parent, SWT.NULL);
		controlImage.setLayoutData(imagelayoutData);

		Image icon = ResourcesBuffer.getImage("com.solrotra.nmr.instrument.spin",
				"resources/icons/" + File.separator + SpinStatusConst.STATUS_ICON_SPIN);//$NON-NLS-1$//$NON-NLS-2$
		controlImage.setImage(icon);

		GridData textlayoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		controlText = new Label(parent, SWT.LEFT);
		controlText.setLayoutData(textlayoutData);
		// The number of placeholder dashes follows the spin unit's decimal precision, which
		// defaults to 1 and is capped at 2. Precision 1 gives " -.-", and precision 0 or less
		// gives " -.".
		int fucntSize = 1;
		SpinCtrlUnit spinUnit = CompManager.getInstance().getSpinCtrlUtil();
		if (spinUnit != null) {
			fucntSize = spinUnit.precision;
		}
		if (fucntSize > 2) {
			fucntSize = 2;
		}
		String spinLen = " -.";//$NON-NLS-1$
		for (int i = 0; i < fucntSize; i++) {
			spinLen = spinLen + "-";//$NON-NLS-1$
		}
		String sampleText = Messages.SpinStatus_spin + Messages.Symbol_Colon + spinLen + " [Hz] ";//$NON-NLS-1$
		// Pads with spaces to 18 characters so the label starts wide enough for a real reading;
		// longer text is kept as it is. updateStatus applies the same padding.
		if (sampleText.length() < 18) {
			int len = 18 - sampleText.length();
			StringBuffer sb = new StringBuffer("");//$NON-NLS-1$
			while (len > 0) {
				sb.append(" ");//$NON-NLS-1$
				len--;
			}
			sampleText = sampleText + sb.toString();
		}
		controlText.setText(sampleText);
		// The menu belongs to the shell, not to the label, so this dispose listener disposes the
		// menu together with the label.
		final Menu menu = new Menu(parent.getShell(), SWT.POP_UP);
		controlText.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				menu.dispose();
			}
		});

		MenuItem spinMenu = new MenuItem(menu, SWT.PUSH);
		spinMenu.setText(Messages.SpinStatus_startedit);
		spinMenu.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				// 1: idle status
				if (currstatus != 1) {
					logger.error("spin should be started in idle status.");//$NON-NLS-1$
					NMRLog.error(Messages.SpinStatus_Error_Spin_Started_Idle_Status);
					return;
				}
				// Permission is checked only after the idle check passes; a refusal is logged to
				// both logs and shown in a warning box.
				if (!UserPermissionsUtil.hasPermissions("Spin Control")) {
					logger.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
					return;
				}
				// The dialog is seeded with the last spinRate this instance accepted.
				SpinDialog dialog = new SpinDialog(Display.getCurrent().getActiveShell(), spinRate);
				int ret = dialog.open();
				// Any return other than OK_ID or STOP_ID keeps the previous spinRate.
				if (ret == IDialogConstants.OK_ID || ret == SpinStatusConst.STOP_ID) {
					spinRate = dialog.getValue();
				}
			}
		});
		
		clearWarningMenu = new MenuItem(menu, SWT.PUSH);
		clearWarningMenu.setText(Messages.SpinStatus_Clear);
		clearWarningMenu.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clearAllWarningMessage();
				// Local warning state is reset before the manager is asked for warnings again.
				SpinManager.getInstance().askWarningMessage();

			}
		});
		// Starts disabled; updateWarningStatus enables it when warnings arrive and disables it
		// when they clear.
		clearWarningMenu.setEnabled(false);
		
		controlImage.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Releasing a mouse button on the icon resets the parent's background to the
				// default.
				parent.setBackground(null);
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Runs the same idle check, permission check and dialog steps as the menu item
				// when the icon is double-clicked; the text and parent listeners below repeat
				// these steps.
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if (currstatus != 1) {
					logger.error("spin should be started in idle status.");//$NON-NLS-1$
					NMRLog.error(Messages.SpinStatus_Error_Spin_Started_Idle_Status);
					return;
				}
				if (!UserPermissionsUtil.hasPermissions("Spin Control")) {
					logger.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn("Permission required for Spin Control");//$NON-NLS-1$
					MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
					return;
				}
				SpinDialog dialog = new SpinDialog(Display.getCurrent().getActiveShell(), spinRate);
				int ret = dialog.open();
				if (ret == IDialogConstants.OK_ID || ret == SpinStatusConst.STOP_ID) {
					spinRate = dialog.getValue();
				}
			}
		});
		// Right-clicks on the icon, the text and the parent all show the same popup menu.
		controlImage.addListener(SWT.MenuDetect, new Listener() {
			@Override
			public void handleEvent(Event event) {
				menu.setVisible(true);
			}
		});

		controlText.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if (currstatus != 1) {
					logger.error("spin should be started in idle status.");//$NON-NLS-1$
					NMRLog.error(Messages.SpinStatus_Error_Spin_Started_Idle_Status);
					return;
				}
				if (!UserPermissionsUtil.hasPermissions("Spin Control")) {
					logger.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn("Permission required for Spin Control");//$NON-NLS-1$
					MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
					return;
				}
				SpinDialog dialog = new SpinDialog(Display.getCurrent().getActiveShell(), spinRate);
				int ret = dialog.open();
				if (ret == IDialogConstants.OK_ID || ret == SpinStatusConst.STOP_ID) {
					spinRate = dialog.getValue();
				}
			}
		});
		controlText.addListener(SWT.MenuDetect, new Listener() {
			@Override
			public void handleEvent(Event event) {
				menu.setVisible(true);
			}
		});

		parent.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if (currstatus != 1) {
					logger.error("spin should be started in idle status.");//$NON-NLS-1$
					NMRLog.error(Messages.SpinStatus_Error_Spin_Started_Idle_Status);
					return;
				}
				if (!UserPermissionsUtil.hasPermissions("Spin Control")) {
					logger.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn("Permission required for Spin Control");//$NON-NLS-1$
					MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
					return;
				}
				SpinDialog dialog = new SpinDialog(Display.getCurrent().getActiveShell(), spinRate);
				int ret = dialog.open();
				if (ret == IDialogConstants.OK_ID || ret == SpinStatusConst.STOP_ID) {
					spinRate = dialog.getValue();
				}
			}
		});

		parent.addListener(SWT.MenuDetect, new Listener() {
			@Override
			public void handleEvent(Event event) {
				menu.setVisible(true);
			}
		});

		// The parent composite itself is returned as this contribution's control.
		return parent;
	}

	/**
	 * Updates the spin rate shown in the status bar.
	 * 
	 * @param spinRate
	 */
	public void updateStatus(double spinRate) {
		// Redraws only on the first call or when the rate has moved more than 0.02 Hz since the
		// previous call; for example, 100.0 followed by 100.05 redraws. lastSpinRate is updated on
		// every call, redrawn or not, so the test compares consecutive calls rather than the value
		// on screen.
		if (isFirstUpdate || Math.abs(spinRate - lastSpinRate) > 0.02) {
			// This touches SWT widgets, so it has to run on the UI thread; a missing or disposed
			// label is only logged.
			if (controlText != null && !controlText.isDisposed()) {
				// The rate is printed with Double.toString and is not rounded here, so any
				// rounding has to happen before the call, as SpinParamUtil.getSpinRate does.
				String sampleText = Messages.SpinStatus_spin + Messages.Symbol_Colon + " " + spinRate + " [Hz] ";//$NON-NLS-1$
				if (sampleText.length() < 18) {
					int len = 18 - sampleText.length();
					StringBuffer sb = new StringBuffer("");//$NON-NLS-1$
					while (len > 0) {
						sb.append(" ");//$NON-NLS-1$
						len--;
					}
					sampleText = sampleText + sb.toString();
				}
				
				controlText.setText(sampleText);
			} else {
				logger.error("spin controlText lebel is null or disposed!");//$NON-NLS-1$
				NMRLog.error(Messages.SpinStatus_composite_isnull);
			}
		}
		lastSpinRate = spinRate;
		if (isFirstUpdate) {
			isFirstUpdate = false;
		}

	}

	@Override
	public void dispose() {
		// Logs at error level on every dispose, before the superclass cleanup.
		logger.error("spin status is disposed!");//$NON-NLS-1$
		super.dispose();
	}

	/**
	 * Only whether the map is empty matters here; the tooltip text comes from
	 * SpinManager.getWarnMessages(), not from the map. controlImage is used without a null check,
	 * so createControl must have run first.
	 */
	public void updateWarningStatus(Map<Integer, String> warnMaps) {
		if (warnMaps == null || warnMaps.isEmpty()) {
			// An empty report changes the display only while a warning is currently shown.
			if(isWarned){
			Image icon = ResourcesBuffer.getImage("com.solrotra.nmr.instrument.spin",
					"resources/icons/" + File.separator + SpinStatusConst.STATUS_ICON_SPIN);//$NON-NLS-1$//$NON-NLS-2$
			controlImage.setImage(icon);
			controlImage.setToolTipText(null);
			isWarned = false;
			if(clearWarningMenu!=null){
				clearWarningMenu.setEnabled(false);
				}
			}
			return;
		}
		if(!isWarned){
			Image icon = ResourcesBuffer.getImage("com.solrotra.nmr.instrument.spin",
					"resources/icons/" + File.separator + SpinStatusConst.STATUS_ICON_WARN);//$NON-NLS-1$//$NON-NLS-2$
			controlImage.setImage(icon);
			isWarned = true;
			if(clearWarningMenu!=null){
			clearWarningMenu.setEnabled(true);
			}
				}
		
		// The tooltip is refreshed on every non-empty report, even when the warning icon is
		// already showing.
		controlImage.setToolTipText(SpinManager.getInstance().getWarnMessages());
		
	}

	/**
	 * Clears the manager's recent warnings and resets the icon, the tooltip, the menu item and
	 * isWarned, so the next non-empty report switches back to the warning icon.
	 */
	private void clearAllWarningMessage() {
		SpinManager.getInstance().clearRecentWarningMessage();
		Image icon = ResourcesBuffer.getImage("com.solrotra.nmr.instrument.spin",
				"resources/icons/" + File.separator + SpinStatusConst.STATUS_ICON_SPIN);//$NON-NLS-1$//$NON-NLS-2$
		controlImage.setImage(icon);
		controlImage.setToolTipText(null);
		clearWarningMenu.setEnabled(false);
		isWarned = false;

	}
}
