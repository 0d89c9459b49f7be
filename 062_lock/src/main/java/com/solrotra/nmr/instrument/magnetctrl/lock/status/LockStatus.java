/*
 * Shows the lock state and lock level in a workbench status bar item as an icon label followed by
 * a text label. The widgets and the lock-on parameter live in static fields, so the shared
 * instance from getInstance and the createControl that builds the labels work on the same state.
 * updateStatus rewrites only the text from a level passed in. updateStatusImage reads the level
 * from the magnet control parameters and swaps both icon and text. Both updates treat the lock as
 * on when the lock-on parameter equals its "max" attribute. Double-clicking either label opens the
 * magnet control view on its lock tab, but only for users with lock permission.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.status;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.instrument.magnetctrl.extension.ExtensionConst;
import com.solrotra.nmr.instrument.magnetctrl.lock.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.param.MagnetCtrlParamManger;
import com.solrotra.nmr.instrument.magnetctrl.view.MagnetCtrlViewsUtil;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.slf4j.Logger;

/**
 * ClassName：LockStatus<br>
 * Status bar item showing the lock state and lock level.
 */
public class LockStatus extends WorkbenchWindowControlContribution {

	private static Logger log = LoggerFactory.getLogger(LockStatus.class);

	@Override
	protected int computeWidth(Control control) {
		return super.computeWidth(control);
	}

	/**
	 * Static, so every instance and every createControl call share these widgets; a later
	 * createControl replaces the labels that the two update methods write to.
	 */
	private static LockStatus lockStatusItem = null;
	private static Label controlText = null;
	private static Label controlImage = null;
	private static Parameter lockOnParam = null;

	/**
	 * 单例模式实现
	 * 
	 * @Methods Name getInstance
	 * @return LockStatus
	 */
	public static LockStatus getInstance() {
		// Lazily creates the shared instance and looks up the lock-on parameter once; lockOnParam
		// is only set here, so the update methods rely on getInstance having run first.
		if (lockStatusItem == null) {
			lockStatusItem = new LockStatus();
			log.debug("create Lockstatus instance!");
			lockOnParam = SysParameters.getInstance().getParameter("lock",
					"lockon");
		}
		return lockStatusItem;
	}

	@Override
	protected Control createControl(Composite parent) {
		log.debug("Lock status createControl");
		// Enables redraw on the enclosing composite so the labels added below get painted.
		parent.getParent().setRedraw(true);
		// Two columns with no spacing or side margins, icon on the left and text on the right,
		// with a one-pixel vertical margin.
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.marginHeight = 1;
		parent.setLayout(layout);
		GridData imageData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		imageData.widthHint = 20;
		controlImage = new Label(parent, SWT.NONE);
		controlImage.setLayoutData(imageData);
		controlImage.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument.magnetctrl.lock", "resources/icons"
				+ File.separator + "status_lock.png"));

		GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		controlText = new Label(parent, SWT.NONE);
		controlText.setLayoutData(textData);
		// Starts as unlocked with a placeholder level until the first update arrives.
		String text = Messages.LockStatusConst_unLocked + Messages.Symbol_Colon + " -.- ";
		// Pads with trailing spaces to 16 characters so short texts still take 16 character cells;
		// e.g. a 12-character text gets 4 spaces, and a text of 16 or more is left as is.
		if (text.length() < 16) {
			int diffNum = 16 - text.length();
			StringBuffer sb = new StringBuffer("");
			while (diffNum > 0) {
				sb.append(" ");
				diffNum--;
			}
			text = text + sb.toString();
		}
		controlText.setText(text);
		controlImage.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Releasing the mouse over the icon resets the status bar background to its
				// default.
				parent.setBackground(null);
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Only users with the "Lock Control" permission get through; otherwise the
				// permission message goes to the log, the UI log and a warning dialog.
				if (!UserPermissionsUtil.hasPermissions("Lock Control")) {
					log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
				}
				// The view is shown first so that the lock tab can then be selected in it and its
				// monitor hidden.
				MagnetCtrlViewsUtil.showMagnetCtrlView();
				MagnetCtrlViewsUtil.getMagnetCtrlView().getMagnetCtrlTabFolder().setSelection(ExtensionConst.LockTabView);
				MagnetCtrlViewsUtil.getMagnetCtrlView().hiddenMonitor();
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
				// Same permission check and navigation as the icon, so either label opens the lock
				// tab.
				if (!UserPermissionsUtil.hasPermissions("Lock Control")) {
					log.warn(UserPermissionsUtil.getPermisLog());
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
				}
				MagnetCtrlViewsUtil.showMagnetCtrlView();
				MagnetCtrlViewsUtil.getMagnetCtrlView().getMagnetCtrlTabFolder().setSelection(ExtensionConst.LockTabView);
				MagnetCtrlViewsUtil.getMagnetCtrlView().hiddenMonitor();
			}
		});

		// Returns the parent itself, whose layout now holds the two labels, rather than a new
		// child composite.
		return parent;
	}

	/**
	 * 更新状态栏信息
	 * 
	 * @Methods Name updateStatus
	 * @param locklevel
	 */
	public void updateStatus(double locklevel) {
		log.debug("start to update lock to " + locklevel);
		// Writes only the text and leaves the icon alone; the lock counts as on when the lock-on
		// parameter's string value equals its "max" attribute.
		if (controlText != null && !controlText.isDisposed()) {
			if (lockOnParam.getStringValue().equals(lockOnParam.getAttributes().get("max"))) {
				// The level is appended with Java's default double formatting, e.g. 3.5 gives
				// "3.5" and 12 gives "12.0", then padded to 16.
				String textValue = LockStatusConst.STATUS_INFO_LOCKED + Messages.Symbol_Colon + " " + locklevel;
				if (textValue.length() < 16) {
					int diffNum = 16 - textValue.length();
					StringBuffer sb = new StringBuffer("");
					while (diffNum > 0) {
						sb.append(" ");
						diffNum--;
					}
					textValue = textValue + sb.toString();
				}
				controlText.setText(textValue);
			} else {
				String textValue = LockStatusConst.STATUS_INFO_UNLOCKED + Messages.Symbol_Colon + " " + locklevel;
				if (textValue.length() < 16) {
					int diffNum = 16 - textValue.length();
					StringBuffer sb = new StringBuffer("");
					while (diffNum > 0) {
						sb.append(" ");
						diffNum--;
					}
					textValue = textValue + sb.toString();
				}
				controlText.setText(textValue);
			}
		} else {
			log.error("lock status button may be disposed");
		}

	}

	public void updateStatusImage() {
		log.debug("start to update lock image ");
		// Unlike updateStatus, this reads the level from the non-global "locklevel" parameter,
		// using "0.0" when that parameter is absent, and it changes the icon as well as the text.
		if (controlImage != null && controlText != null) {
			if (controlImage.isDisposed() || controlText.isDisposed()) {
				log.error("lock composite is disposed");
			} else {
				Parameter lockLevelParam = MagnetCtrlParamManger.getInstance().getNonGlobalParamsSet()
						.getParameter("locklevel");
				String lockLevel = "0.0";
				if (lockLevelParam != null) {
					lockLevel = lockLevelParam.getStringValue();
				}
				// Compares String.valueOf of the raw value with the "max" attribute, so the
				// value's string form must match the attribute exactly.
				if (String.valueOf(lockOnParam.getValue()).equals(lockOnParam.getAttributes().get("max"))) {
					controlImage.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument.magnetctrl.lock",
							"resources/icons" + File.separator + "status_lock.png"));
					// Same "state, colon, level" text as updateStatus, built through
					// LockStatusUtil and then padded to 16.
					String textValue = LockStatusUtil.getStatusInfo(LockStatusConst.STATUS_INFO_LOCKED, lockLevel);
					if (textValue.length() < 16) {
						int diffNum = 16 - textValue.length();
						StringBuffer sb = new StringBuffer("");
						while (diffNum > 0) {
							sb.append(" ");
							diffNum--;
						}
						textValue = textValue + sb.toString();
					}
					controlText.setText(textValue);
				} else {
					controlImage.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument.magnetctrl.lock",
							"resources/icons" + File.separator + "status_unlock.png"));
					String textValue = LockStatusUtil.getStatusInfo(LockStatusConst.STATUS_INFO_UNLOCKED, lockLevel);
					if (textValue.length() < 16) {
						int diffNum = 16 - textValue.length();
						StringBuffer sb = new StringBuffer("");
						while (diffNum > 0) {
							sb.append(" ");
							diffNum--;
						}
						textValue = textValue + sb.toString();
					}
					controlText.setText(textValue);
				}
			}
		} else {
			log.error("the lock image control or text control is null!");
		}
	}

	@Override
	public void dispose() {
		// Logs the disposal at error level, then releases the contribution.
		log.error("lock status is disposed!");
		super.dispose();
	}
}
