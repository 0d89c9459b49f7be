/*
 * Contributes a workbench-window control that shows the latest helium and nitrogen levels as an
 * icon and two text labels, and gives access to the He/N2 parameter and level-history views.
 * createControl builds the widgets, fills them from HeN2MeterParamManager, then attaches a shared
 * popup menu and mouse listeners; updateStatus later rewrites the text and tooltips of the same
 * labels. Because the labels are static, updateStatus called through getInstance() changes
 * whichever labels createControl made last. Every route to a view first checks the "He/N2 Control"
 * permission and stops with a warning if it is missing.
 */
package com.solrotra.nmr.instrument.hen2meter.status;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2MeterParamManager;
import com.solrotra.nmr.instrument.hen2meter.view.ViewsUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.slf4j.Logger;

public class HeN2MeterStatus extends WorkbenchWindowControlContribution {

	private Logger logger = LoggerFactory.getLogger(HeN2MeterStatus.class);
	/**
	 * Created by getInstance on its first call; any other instance of this class is a different
	 * object but shares the static labels below.
	 */
	private static HeN2MeterStatus hen2MeterStatus = null;
	/**
	 * Static so updateStatus can reach the labels from any instance; null until createControl
	 * runs, and replaced each time it runs again.
	 */
	private static Label lblHeText = null;
	private static Label lblN2Text = null;
	private static Label lblHeN2Image = null;
	private Menu popMenu = null;
	/**
	 * SWT reports the left mouse button as 1 and the right button as 3 in MouseEvent.button.
	 */
	private final int MOUSE_EVENT_BUTTON1 = 1;
	private final int MOUSE_EVENT_BUTTON3 = 3;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int computeWidth(Control control) {
		return super.computeWidth(control);
	}

	// 单例模式
	public static HeN2MeterStatus getInstance() {
		if (hen2MeterStatus == null) {
			hen2MeterStatus = new HeN2MeterStatus();
		}
		return hen2MeterStatus;
	}

	/**
	 * Must run after the three labels exist: one Menu owned by the icon label is attached to all
	 * three, so right-clicking any of them shows the same two items.
	 */
	private void createPopupMenu() {
		popMenu = new Menu(lblHeN2Image);
		lblHeN2Image.setMenu(popMenu);
		lblHeText.setMenu(popMenu);
		lblN2Text.setMenu(popMenu);

		MenuItem menuItem = new MenuItem(popMenu, SWT.PUSH);

		// 设置菜单项的名称
        menuItem.setText(HeN2MeterStatusConst.MENU_DISPLAY_PARAM_VIEW);
        menuItem.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
        //权限验证
        if(!UserPermissionsUtil.hasPermissions("He/N2 Control")){
            logger.warn(UserPermissionsUtil.getPermisLog());
            UILogs.warn(UserPermissionsUtil.getPermisLog());
            MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
            return;
        }
        
        ViewsUtil.showHeN2ParamView();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });

        menuItem = new MenuItem(popMenu, SWT.PUSH);
        menuItem.setText(HeN2MeterStatusConst.MENU_DISPLAY_CHART_VIEW);
        menuItem.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
        //权限验证
        if(!UserPermissionsUtil.hasPermissions("He/N2 Control")){
            logger.warn(UserPermissionsUtil.getPermisLog());
            UILogs.warn(UserPermissionsUtil.getPermisLog());
            MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
            return;
        }
        
        ViewsUtil.showHeN2DisplayView();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });
	}

	@Override
	protected Control createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 1;
		// Five columns: the icon takes one and each text label spans two, so 1 + 2 + 2 = 5 keeps
		// all three on a single row.
		layout.numColumns = 5;
		layout.horizontalSpacing = 0;
		layout.makeColumnsEqualWidth = false;
		comp.setLayout(layout);

		lblHeN2Image = new Label(comp, SWT.NONE);
		GridData imageData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		lblHeN2Image.setLayoutData(imageData);
		imageData.widthHint = 20;
		lblHeN2Image.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument.hen2meter", "resources/icons/icons_16"
				+ File.separator + "hen2.png"));

		GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);

		lblHeText = new Label(comp, SWT.LEFT);
		lblHeText.setLayoutData(textData);
		String heText = "He: " + HeN2MeterParamManager.getInstance().getLastHeRecordLevel() + "% ";
		// Pads with spaces to at least 12 characters; e.g. "He: 85.5% " is 10 characters and gets
		// 2 spaces, while longer text is left unchanged.
		if (heText.length() < 12) {// 补齐个数
			int diffNum = 12 - heText.length();
			StringBuffer sb = new StringBuffer("");
			for (; diffNum > 0; diffNum--) {
				sb.append(" ");
			}
			heText += sb.toString();
		}
		// One more space is appended here, so initially the He text is a character longer than
		// after updateStatus sets it.
		lblHeText.setText(heText + " ");
		lblHeText.setToolTipText(HeN2MeterParamManager.getInstance().getLastHeRecordTime());

		GridData n2TextData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		n2TextData.heightHint = 20;
		lblN2Text = new Label(comp, SWT.LEFT);
		lblN2Text.setLayoutData(n2TextData);
		String n2Text = "N2: " + HeN2MeterParamManager.getInstance().getLastN2RecordLevel() + "% ";
		if (n2Text.length() < 12) {// 补齐个数
			int diffNum = 12 - n2Text.length();
			StringBuffer sb = new StringBuffer("");
			for (; diffNum > 0; diffNum--) {
				sb.append(" ");
			}
			n2Text += sb.toString();
		}
		lblN2Text.setText(n2Text);
		lblN2Text.setToolTipText(HeN2MeterParamManager.getInstance().getLastN2RecordTime());

		createPopupMenu();

		lblHeText.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {

			}

			@Override
			public void mouseDown(MouseEvent e) {
				// A right mouse press opens the shared popup menu; the null check covers a menu
				// that was never built.
				if (e.button == MOUSE_EVENT_BUTTON3) {
					if (popMenu != null) {
						popMenu.setVisible(true);
					}
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A left double-click opens the parameter view, behind the same permission check
				// as the menu item.
				if (e.button == MOUSE_EVENT_BUTTON1) {
		//权限验证
		if(!UserPermissionsUtil.hasPermissions("He/N2 Control")){
			logger.warn(UserPermissionsUtil.getPermisLog());
			UILogs.warn(UserPermissionsUtil.getPermisLog());
			MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
			return;
		}
		
		ViewsUtil.showHeN2ParamView();
				}
			}

		});

		// The N2 label gets the same right-click and double-click handling as the He label.
		lblN2Text.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {

			}

			@Override
			public void mouseDown(MouseEvent e) {
				if (e.button == MOUSE_EVENT_BUTTON3) {
					if (popMenu != null) {
						popMenu.setVisible(true);
					}
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (e.button == MOUSE_EVENT_BUTTON1) {
		//权限验证
		if(!UserPermissionsUtil.hasPermissions("He/N2 Control")){
			logger.warn(UserPermissionsUtil.getPermisLog());
			UILogs.warn(UserPermissionsUtil.getPermisLog());
			MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
			return;
		}
		
		ViewsUtil.showHeN2ParamView();
				}
			}

		});

		return comp;
	}

	/**
	 * 更新界面显示
	 */
	public void updateStatus() {
		// A label that is still null (createControl has not run) or already disposed is skipped
		// with a warning instead of throwing; SWT requires this to run on the UI thread.
		if (lblHeText != null && !lblHeText.isDisposed()) {
			// Level and time come from getLastRecordLevel(1) and getLastRecordTime(1) for He, and
			// (2) for N2, padded to 12 characters as in createControl but without the extra space.
			String heText = "He: " + HeN2MeterParamManager.getInstance().getLastRecordLevel(1) + "% ";
			if (heText.length() < 12) {// 补齐个数
				int diffNum = 12 - heText.length();
				StringBuffer sb = new StringBuffer("");
				for (; diffNum > 0; diffNum--) {
					sb.append(" ");
				}
				heText += sb.toString();
			}
			lblHeText.setText(heText);
			lblHeText.setToolTipText(HeN2MeterParamManager.getInstance().getLastRecordTime(1));
		} else {
			logger.warn("The He status button is disposed!");
		}

		if (lblN2Text != null && !lblN2Text.isDisposed()) {
			String n2Text = "N2: " + HeN2MeterParamManager.getInstance().getLastRecordLevel(2) + "% ";
			if (n2Text.length() < 12) {// 补齐个数
				int diffNum = 12 - n2Text.length();
				StringBuffer sb = new StringBuffer("");
				for (; diffNum > 0; diffNum--) {
					sb.append(" ");
				}
				n2Text += sb.toString();
			}
			lblN2Text.setText(n2Text);
			lblN2Text.setToolTipText(HeN2MeterParamManager.getInstance().getLastRecordTime(2));
		} else {
			logger.warn("The N2 status button is disposed!");
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
