/*
 * Draws a status-bar item made of an icon and a text label showing the system status number held
 * in NmrGlobal. createControl builds both labels, measures a target text width from the
 * unconnected caption, then shows the current status; updateStatus redraws only when the status
 * number differs from the last one drawn. The labels, last status and target width are static, so
 * every instance, including the one from getInstance, works on the same widgets. Captions are
 * padded with trailing spaces towards that width to keep the bar's size steady.
 * addSimulationMouseListener can attach a double-click handler that pushes random status values
 * through NmrGlobal and NmrListeners for testing.
 */
package com.solrotra.nmr.instrument.status;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.consolecomm.status.SysStatus;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.Random;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.slf4j.Logger;

/**
 * 系统状态栏控件
 */
public class NMRStatus  extends WorkbenchWindowControlContribution {

	private static Logger logger = LoggerFactory.getLogger(NMRStatus.class);

	/** 单例对象 */
	private static NMRStatus nMRStatusItem = null;
	/** 状态栏的文本显示 */
	private static Label controlText = null;
	/** 状态栏的图标显示 */
	private static Label controlImage = null;

	/** 上次记录的系统状态值, 初始化为异常值 */
	private static int lastSysStatus = -1;

	/** 目标文本宽度（像素），用于保持状态栏宽度稳定 */
	private static int targetTextWidth = -1;

	/** 双击模拟状态时使用的随机数生成器 */
	private static final Random SIM_RANDOM = new Random();
	/** 模拟测试可选的状态值（不含未连接状态0） */
	private static final int[] SIM_STATUS_VALUES = { 1, 2, 4, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25 };

	/**
	 * 获取单例对象
	 * 
	 * @return NMRStatus
	 */
	public static NMRStatus getInstance() {

		if (nMRStatusItem == null) {
			nMRStatusItem = new NMRStatus();
		}
		// This instance may never run createControl itself; its updateStatus still works because
		// it uses the static labels built by whichever instance did.
		return nMRStatusItem;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.menus.WorkbenchWindowControlContribution#computeWidth
	 * (org.eclipse.swt.widgets.Control)
	 */
	protected int computeWidth(Control control) {
		return super.computeWidth(control);
	}

	/**
	 * 创建状态栏面板控件
	 * 
	 * @param parent
	 * @return Control
	 */
	protected Control createControl(final Composite parent) {
		// Two columns, icon then text, with no spacing; SWT adds the 2-pixel marginHeight to the
		// zero top and bottom margins.
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginRight = 0;
		layout.marginLeft = 0;
		layout.marginHeight = 2;
		parent.setLayout(layout);

		// 初始化状态栏的显示状态为未连接
		String controlImageName = SysStatusLineConstants.STATUS_UNCONNECTED;
		GridData dataImage = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// The icon column is hinted to 20 pixels wide.
		dataImage.widthHint = 20;
		controlImage = new Label(parent, SWT.NONE);
		controlImage.setLayoutData(dataImage);
		controlImage.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument",
				SysStatusLineConstants.STATUS_ICON_DIR + File.separator + SysStatusLineConstants.STATUS_ICON_UNCONNECTED));

		GridData dataText = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		controlText = new Label(parent, SWT.NONE);
		controlText.setLayoutData(dataText);

		// 设置文本后计算目标文本宽度
		controlText.setText(controlImageName);
		// Must come after controlText exists, since the measurement uses a GC on that label; until
		// this is positive, padToTargetWidth returns text unchanged.
		targetTextWidth = computeTargetTextWidth();
		// 应用目标宽度填充
		controlText.setText(padToTargetWidth(controlImageName));

		// Re-lays out all descendants with their cached sizes flushed, then re-enables drawing on
		// the enclosing composite.
		parent.layout(true, true);
		parent.getParent().setRedraw(true);

		// 捕获刷新时出现的异常
		try {
			// Replaces the unconnected placeholder at once if NmrGlobal already holds a status,
			// and records it so the next updateStatus skips the same value.
			int currStatus = NmrGlobal.getInstance().getSysStatus();
			String imgName = getStatusImageName(currStatus);
			String status = SysStatus.getInstance().getStatusNameByNo(currStatus);
			if (controlImage == null || controlImage.isDisposed() || controlText == null || controlText.isDisposed()) {
				logger.error("Button of system status is disposed!");
			} else {
				controlImage.setImage(
						ResourcesBuffer.getImage("com.solrotra.nmr.instrument",
								SysStatusLineConstants.STATUS_ICON_DIR + File.separator + imgName));
				controlText.setText(padToTargetWidth(status));
				lastSysStatus = currStatus;
			}

		} catch (Exception e) {
			// On any failure the placeholder stays and lastSysStatus keeps its previous value (-1
			// on first creation), so a later updateStatus redraws.
			logger.error("nmrstatus redraw error");
		}
		
		// Returns the given parent rather than a new composite; both labels are its direct
		// children.
		return parent;
	}
	
	/**
	 * One listener is shared by the panel and both labels, so a double-click anywhere on the item
	 * triggers it; labels are null-checked because they exist only after createControl.
	 */
	private void addSimulationMouseListener(Composite parent) {
		// 双击模拟状态变化
		MouseAdapter simMouseListener = new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				simulateRandomStatus();
			}
		};

		// 绑定到父面板、文本标签和图标标签
		parent.addMouseListener(simMouseListener);
		if (controlText != null) {
			controlText.addMouseListener(simMouseListener);
		}
		if (controlImage != null) {
			controlImage.addMouseListener(simMouseListener);
		}
	}

	/**
	 * 模拟随机状态切换，用于测试。
	 * 从可选状态值中随机选择一个，并触发状态变化通知。
	 */
	private void simulateRandomStatus() {
		int oldStatus = NmrGlobal.getInstance().getSysStatus();
		// With 23 choices, if the pick equals the current status the next entry is taken with
		// wrap-around; for example current 25 at index 22 gives (22+1)%23 = 0, so status 1.
		int randomIndex = SIM_RANDOM.nextInt(SIM_STATUS_VALUES.length);
		int newStatus = SIM_STATUS_VALUES[randomIndex];

		// 确保新状态与旧状态不同
		if (newStatus == oldStatus && SIM_STATUS_VALUES.length > 1) {
			randomIndex = (randomIndex + 1) % SIM_STATUS_VALUES.length;
			newStatus = SIM_STATUS_VALUES[randomIndex];
		}

		// 获取状态名称用于日志记录
		String statusName = SysStatus.getInstance().getStatusNameByNo(newStatus);
		logger.info("[SimTest] Simulating status change: " + oldStatus + " -> " + newStatus + " (" + statusName + ")");

		// 更新全局状态
		NmrGlobal.getInstance().setSysStatus(newStatus);

		// 触发状态变化事件
		NmrListeners.getInstance().fireStatusChange(oldStatus, newStatus);
	}

	/** 状态栏显示刷新 */
	public void updateStatus() {

		int currStatus = NmrGlobal.getInstance().getSysStatus();

		// lastSysStatus moves only after both labels were updated, so a call that finds disposed
		// labels leaves it unchanged and the next call tries again.
		if (lastSysStatus != currStatus) {
			String imgName = getStatusImageName(currStatus);

			String statusString = SysStatus.getInstance().getStatusNameByNo(currStatus);
			if (controlImage == null || controlImage.isDisposed() || controlText == null || controlText.isDisposed()) {
				logger.error("Button of system status is disposed!");
			} else {
				controlImage.setImage(
						ResourcesBuffer.getImage("com.solrotra.nmr.instrument",
								SysStatusLineConstants.STATUS_ICON_DIR + File.separator + imgName));
				controlText.setText(padToTargetWidth(statusString));
				lastSysStatus = currStatus;
			}
		}
	}

	/**
	 * 获取状态对应的图标文件名
	 * 
	 * @param status
	 * @return String
	 */
	private static String getStatusImageName(int status) {
		String fileName = SysStatusLineConstants.STATUS_ICON_UNCONNECTED;
		// 0 maps to the unconnected icon; every other value, negatives included, maps to the idle
		// icon.
		if (status == 0) {
			fileName = SysStatusLineConstants.STATUS_ICON_UNCONNECTED;
		} else {
			fileName = SysStatusLineConstants.STATUS_ICON_IDLE;
		}
		return fileName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.menus.WorkbenchWindowControlContribution#
	 * isDynamic ()
	 */
	public boolean isDynamic() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.menus.WorkbenchWindowControlContribution#dispose()
	 */
	public void dispose() {
		logger.error("nmr status is disposed!");
		super.dispose();
	}

	/**
	 * 以未连接状态文本计算目标文本宽度（像素），用于填充和布局稳定。
	 *
	 * @return 目标宽度（像素）。
	 */
	private int computeTargetTextWidth() {
		// Returning 0 leaves targetTextWidth non-positive, which turns padding off.
		if (controlText == null || controlText.isDisposed()) {
			return 0;
		}
		// The GC takes the label's font for measuring and holds a native resource, hence the
		// dispose right after.
		GC gc = new GC(controlText);
		// 使用未连接状态文本作为宽度参考
		int w = gc.textExtent(SysStatusLineConstants.STATUS_UNCONNECTED).x + 5;
		gc.dispose();
		logger.debug("[StatusWidth] targetTextWidth=" + w + " for text: " + SysStatusLineConstants.STATUS_UNCONNECTED);
		return w;
	}

	/**
	 * 通过在后面加空格将文本填充到目标宽度，以保持状态栏宽度稳定。
	 * 在标签中不可见，但减少布局重排。
	 *
	 * @param text   要填充的原始文本。
	 * @return 填充后的文本，用于最小化状态栏抖动。
	 */
	private String padToTargetWidth(String text) {
		if (targetTextWidth <= 0 || controlText == null || controlText.isDisposed()) {
			return text;
		}
		GC gc = new GC(controlText);
		int w = gc.textExtent(text).x;
		int spaceW = gc.textExtent(" ").x;
		gc.dispose();
		// Example: target 80, text 50 and space 4 pixels give diff 30 and 7 spaces (78 pixels);
		// integer division rounds down so the target is not exceeded, text already wider is
		// returned as is, and spaceW > 0 avoids dividing by zero.
		if (spaceW > 0 && w < targetTextWidth) {
			int diff = targetTextWidth - w;
			int spaces = diff / spaceW;
			StringBuilder sb = new StringBuilder(text);
			for (int i = 0; i < spaces; i++) {
				sb.append(' ');
			}
			return sb.toString();
		}
		return text;
	}
}
