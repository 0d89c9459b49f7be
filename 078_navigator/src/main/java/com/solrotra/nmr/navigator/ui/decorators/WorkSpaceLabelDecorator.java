/*
 * Decorates data-file labels with a bracketed suffix built from the file's lock state, pulse
 * sequence and title, all read from the file on disk through WnmrIn. Labels containing
 * "Automation-", GxP mode and files being repackaged get no suffix. Any exception is logged
 * instead of thrown. The static lookup and refresh work like the root decorator's: they get the
 * enabled registered instance and fire a label-change event on it.
 */
package com.solrotra.nmr.navigator.ui.decorators;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.navigator.Activator;
import com.solrotra.nmr.navigator.ui.preference.util.NavigatorPreferencePageUtil;
import com.solrotra.nmr.navigator.util.Messages;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.IWorkbench;
import org.slf4j.Logger;

/**
 * 工作空间目录装饰器
 * 
 */
public class WorkSpaceLabelDecorator extends LabelProvider implements
		ILightweightLabelDecorator {

	private Logger log = LoggerFactory.getLogger(getClass());

	public WorkSpaceLabelDecorator() {
	}

	@Override
	public void decorate(Object element, IDecoration decoration) {
		try {
			if (element.toString().contains("Automation-")) {
				return;
			}
			// 非GxP模式下，才能设置工作区装饰器
			if (NmrGlobal.getInstance().isGxPMode()) {
				return;
			}

			IFile profile = ((IFile) element);
			File file = profile.getLocation().toFile();

			// 文件正在重打包时
			if (RepackagingState.isRepacking(file.getAbsolutePath())) {
				NMRLog.warn(Messages.RePackNmrFileProcessingStart);
				return;
			}

			// The pulseseq attribute is tried first; only when it is empty is the workspace node
			// info read and its active pulse sequence used.
			String ps = new WnmrIn().getAttribute(file, "", "pulseseq");
			if(ps.isEmpty()){
				WorkSpace nmrData = new WnmrIn().readWorkSpaceNodeInfoInNmrFile(profile.getLocation().toFile(), "", false);
				ps = nmrData.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
			}
			boolean isLocked = new WnmrIn().isFileLocked(file.getAbsolutePath());
			boolean showPs = NavigatorPreferencePageUtil.getValueOfDecoratorsStyle();
			String title = new WnmrIn().getAttribute(profile.getLocation().toFile(), "", "title");

			// Parts are joined with "-" in the order locked, pulse sequence, title. For example, a
			// locked file with sequence zg30 and title Sample gives " [locked-zg30-Sample]". If
			// the buffer ends up empty, no suffix is added.
			StringBuffer sBuffer = new StringBuffer();
			if (isLocked) { // “locked”字样位于前方
				sBuffer.append("locked");
			}

			if (showPs) {
				if (!sBuffer.toString().isEmpty()) {
					sBuffer.append("-");
				}
				sBuffer.append(ps);
			}

			if (!title.isEmpty()) {
				if (!sBuffer.toString().isEmpty()) {
					sBuffer.append("-");
				}
				// Line breaks ("\r\n", a lone "\n" or "\r") become spaces.
				sBuffer.append(title.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' '));
			}

			if (!sBuffer.toString().isEmpty()) {
				decoration.addSuffix(" [" + sBuffer.toString() + "]");
			}
		}
		catch (Exception e) {
			// A failure here, such as a cast error for a non-IFile element or an unreadable file,
			// leaves the label undecorated.
			log.error("decorate error. \n" + e.getClass().getSimpleName() + ": " + e.getMessage());
		}
	}

	// Decorator相关操作=============================================
	/**
	 * 获得装饰器对象
	 * 
	 * @return 已启用的装饰器对象，未启用或获取失败时为null
	 */
	public static WorkSpaceLabelDecorator getWorkSpaceLabelDecorator() {
		try {
			IWorkbench workbench = Activator.getDefault().getWorkbench();
			IDecoratorManager manager = workbench.getDecoratorManager();
			// When the decorator is disabled this returns null, and any failure, including a
			// failed cast, also returns null.
			if (!manager.getEnabled("com.solrotra.nmr.navigator.decorators.workspace"))
				return null;
			return (WorkSpaceLabelDecorator) manager
					.getBaseLabelProvider("com.solrotra.nmr.navigator.decorators.workspace");
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * 触发装饰器以刷新显示内容
	 */
	public void refresh() {
		// Does nothing when the decorator is disabled; otherwise viewers relabel every element
		// this decorator covers.
		WorkSpaceLabelDecorator wsDecorator = WorkSpaceLabelDecorator
				.getWorkSpaceLabelDecorator();
		if (wsDecorator == null) {
			return;
		}
		wsDecorator.fireLabelProviderChanged(new LabelProviderChangedEvent(
				wsDecorator));
	}
}
