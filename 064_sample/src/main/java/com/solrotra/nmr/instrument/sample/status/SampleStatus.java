/*
 * Shows a sample-in or sample-out indicator, an icon plus a text label, in the workbench status
 * area, and attaches a right-click menu for injecting, ejecting and viewing sample status.
 * createControl builds the widgets and stores them in static fields. It then reads the
 * spectrometer's current sample state and passes it to updateStatus, which rewrites the label text
 * only when the state changes and writes the state back to SpectrometerStatus. The menu actions
 * send inject and eject requests to SampleManager, taking the manual or the automatic path
 * depending on whether CompManager reports an auto sample changer.
 */
package com.solrotra.nmr.instrument.sample.status;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.status.SpectrometerStatus;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.sample.dialog.SampleStatusDialog;
import com.solrotra.nmr.instrument.sample.dialog.SelectSampleSlotDialog;
import com.solrotra.nmr.instrument.sample.exp.SampleManager;
import com.solrotra.nmr.instrument.sample.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.slf4j.Logger;

public class SampleStatus extends WorkbenchWindowControlContribution {

	/** 静态日志记录器 */
	private static Logger log = LoggerFactory.getLogger(SampleStatus.class);

	/**
	 * Shared instance handed out by getInstance; it is created on the first call and reused on
	 * every later call.
	 */
	private static SampleStatus statusItem = null;
	
	/**
	 * Static, so updateStatus, which may be called on any instance, reaches the label built by the
	 * most recent createControl.
	 */
	private static Label controlText = null;

	private static Label controlImage = null;
	
	/**
	 * Stays true until an update reaches the end of its first-time branch; an early return for a
	 * disposed label leaves it true, so the next call retries the first-time path.
	 */
	private static boolean isFirstUpdate = true;
	
	/**
	 * Compared with the new value on every update after the first, so repeated reports of the same
	 * state do not redraw the label.
	 */
	private static boolean isSampleInLastTime = false;

	/**
	 * 获取状态栏单例对象
	 * 
	 * @return SampleStatus
	 */
	public static SampleStatus getInstance() {
		if (statusItem == null) {
			statusItem = new SampleStatus();
		}
		return statusItem;
	}

	@Override
	protected int computeWidth(Control control) {
		return super.computeWidth(control);
	}

	@Override
	protected Control createControl(Composite parent) {
		
		// 设置父容器重绘属性
		parent.getParent().setRedraw(true);
		// Two columns: the icon cell with a 20-pixel width hint, then the text cell that grabs the
		// remaining horizontal space.
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.marginHeight = 1;
		parent.setLayout(layout);
		
		// 采样状态栏图标
		GridData imageData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		imageData.widthHint = 20;
		controlImage = new Label(parent, SWT.NONE);
		controlImage.setLayoutData(imageData);
		Image image = ResourcesBuffer.getImage("com.solrotra.nmr.instrument.sample", SampleStatusConst.STATUS_ICON_DIR + File.separator + SampleStatusConst.STATUS_ICON_INJECT);
		controlImage.setImage(image);
		// 采样状态
		GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		controlText = new Label(parent, SWT.NONE);
		controlText.setLayoutData(textData);
		String text = SampleStatusConst.STATUS_SAMPLE_OUT;
		// 文字不足13个字符时用空格补齐
		if (text.length() < 13) {
			int diffNum = 13 - text.length();
			StringBuffer sb = new StringBuffer("");
			while (diffNum > 0) {
				sb.append(" ");
				--diffNum;
			}
			text += sb.toString();
		}
		controlText.setText(text);
		
		// 状态栏菜单
		final Menu menu = new Menu(parent.getShell(), SWT.NONE);
		// The menu is created on the shell, not as a child of this control, so it is disposed
		// explicitly when the icon label is disposed.
		controlImage.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				if (!menu.isDisposed()) {
					menu.dispose();
				}
			}
		});
		// 进样菜单项
		MenuItem injectMenu = new MenuItem(menu, SWT.PUSH);
		injectMenu.setText(SampleStatusConst.NAME_INJECT);
		injectMenu.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The same system-status check guards both the inject and the eject items, and a
				// refused request is only logged.
				if (!SampleManager.getInstance().checkSysStatus()) {
					log.error("the operation is invalid in current system status");
					NMRLog.error(Messages.SampleManager_Error_Operation_IsInvalid_CurrSysStatus);
					return ;
				}
				// Without an auto sample changer a manual inject is done directly; with one, the
				// user picks a slot first, and cancelling the dialog leaves the sample untouched.
				// In both paths the default solvent is chosen only after a successful inject.
				if (!CompManager.getInstance().isAutoSampleChangerEnabled()) {
					boolean injectFlag = SampleManager.getInstance().injectByManual();
					if (injectFlag) { // 进样成功后，设置默认溶剂
						SampleManager.getInstance().selSolvent();
					} else {
						log.error("failed to inject sample");
						NMRLog.error(Messages.SampleHandler_error_inject_failed);
					}
				} else {
					SelectSampleSlotDialog selectSlot = new SelectSampleSlotDialog(null);
					if (selectSlot.open() == Dialog.OK) {
						boolean injectFlag = SampleManager.getInstance().aij(selectSlot.getSlot());
						if (injectFlag) { // 进样成功后，设置默认溶剂
							SampleManager.getInstance().selSolvent();
						}
					}
				}
			}
		});
		// 退样菜单项
		MenuItem ejectMenu = new MenuItem(menu, SWT.PUSH);
		ejectMenu.setText(SampleStatusConst.NAME_EJECT);
		ejectMenu.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!SampleManager.getInstance().checkSysStatus()) {
					log.error("the operation is invalid in current system status");
					NMRLog.error(Messages.SampleManager_Error_Operation_IsInvalid_CurrSysStatus);
					return ;
				}
				if (!CompManager.getInstance().isAutoSampleChangerEnabled()) {
					boolean injectFlag = SampleManager.getInstance().ejectByManual();
					if (!injectFlag) {
						log.error("failed to eject sample");
						NMRLog.error(Messages.SampleHandler_error_eject_failed);
					}
				} else {
					// Unlike the manual path, the result of the automatic eject is not checked
					// here.
					SampleManager.getInstance().aej();
				}
			}
		});
		// 采样状态菜单
		final MenuItem sampleStatusMenu = new MenuItem(menu, SWT.PUSH);
		sampleStatusMenu.setText(SampleStatusConst.SAMPLE_STATUS);
		sampleStatusMenu.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SampleStatusDialog sampleStatusDialog = new SampleStatusDialog(null);
				sampleStatusDialog.open();
			}
		});
		// 采样状态栏图标监听器（菜单显示）
		controlImage.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				if (CompManager.getInstance().isAutoSampleChangerEnabled()) {
					sampleStatusMenu.setEnabled(true);
				} else {
					sampleStatusMenu.setEnabled(false);
				}
				menu.setVisible(true);
			}
		});
		// 采样状态栏文字监听器（菜单显示）
		controlText.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				if (CompManager.getInstance().isAutoSampleChangerEnabled()) {
					sampleStatusMenu.setEnabled(true);
				} else {
					sampleStatusMenu.setEnabled(false);
				}
				menu.setVisible(true);
			}
		});
		// 采样状态栏父容器监听器（菜单显示）
		parent.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				if (CompManager.getInstance().isAutoSampleChangerEnabled()) {
					sampleStatusMenu.setEnabled(true);
				} else {
					sampleStatusMenu.setEnabled(false);
				}
				menu.setVisible(true);
			}
		});
		
		// 初始化采样状态显示
		boolean isSampleIn = SpectrometerStatus.getInstance().isSampleInMagnet();
		updateStatus(isSampleIn);
		
		return parent;
	}

	/**
	 * Updates the label for the given sample state, then saves that state both locally and in
	 * SpectrometerStatus. If a needed label is null or disposed, it logs an error and returns
	 * before saving anything.
	 */
	public void updateStatus(boolean isSampleIn) {
		
		if (isFirstUpdate) {
			if (controlImage == null || controlImage.isDisposed()) {
				log.error("controlImage label is null or disposed!");
				NMRLog.error(Messages.SampleStatus_error_dispose);
				return ;
			}
			controlImage.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument.sample", SampleStatusConst.STATUS_ICON_DIR + SampleStatusConst.STATUS_ICON_INJECT));
			if (isSampleIn) {
				if (controlText == null || controlText.isDisposed()) {
					log.error("controlText label is null or disposed!");
					NMRLog.error(Messages.SampleStatus_error_dispose);
					return ;
				}
				String text = SampleStatusConst.STATUS_SAMPLE_IN;
				if (text.length() < 13) {
					int diffNum = 13 - text.length();
					StringBuffer sb = new StringBuffer("");
					while (diffNum > 0) {
						sb.append(" ");
						--diffNum;
					}
					text += sb.toString();
				}
				controlText.setText(text);
			} else {
				if (controlText == null || controlText.isDisposed()) {
					log.error("controlText label is null");
					NMRLog.error(Messages.SampleStatus_error_dispose);
					return ;
				}
				String text = SampleStatusConst.STATUS_SAMPLE_OUT;
				if (text.length() < 13) {
					int diffNum = 13 - text.length();
					StringBuffer sb = new StringBuffer("");
					while (diffNum > 0) {
						sb.append(" ");
						--diffNum;
					}
					text += sb.toString();
				}
				controlText.setText(text);
			}
			isFirstUpdate = false;
		} else {
			// For example, two true reports in a row leave the text untouched and skip the
			// write-back to SpectrometerStatus.
			if (isSampleInLastTime == isSampleIn) {
				log.debug("sample status is the same with last time, no need to update");
				return ;
			}
			if (isSampleIn) {
				if (controlText == null || controlText.isDisposed()) {
					log.error("controlText label is null or disposed!");
					NMRLog.error(Messages.SampleStatus_error_dispose);
					return ;
				}
				String text = SampleStatusConst.STATUS_SAMPLE_IN;
				if (text.length() < 13) {
					int diffNum = 13 - text.length();
					StringBuffer sb = new StringBuffer("");
					while (diffNum > 0) {
						sb.append(" ");
						--diffNum;
					}
					text += sb.toString();
				}
				controlText.setText(text);
			} else {
				if (controlText == null || controlText.isDisposed()) {
					log.error("controlText label is null or disposed!");
					NMRLog.error(Messages.SampleStatus_error_dispose);
					return ;
				}
				String text = SampleStatusConst.STATUS_SAMPLE_OUT;
				if (text.length() < 13) {
					int diffNum = 13 - text.length();
					StringBuffer sb = new StringBuffer("");
					while (diffNum > 0) {
						sb.append(" ");
						--diffNum;
					}
					text += sb.toString();
				}
				controlText.setText(text);
			}
		}
		
		// Reached only after the label was updated on the first call or changed on a later one;
		// every early return above skips this and the write-back below.
		isSampleInLastTime = isSampleIn;
		
		SpectrometerStatus.getInstance().setSampleInMagnet(isSampleIn);
	}

    /**
     * Logs disposal at error level so the loss of the indicator is recorded, then frees the
     * contribution as usual.
     */
    @Override
    public void dispose() {
        log.error("sample status is disposed!");
        super.dispose();
    }
	
}
