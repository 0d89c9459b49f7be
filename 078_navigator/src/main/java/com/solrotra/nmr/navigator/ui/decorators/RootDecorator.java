/*
 * Adds the project's file-system location as a suffix such as " [path]" to project labels in the
 * navigator. It adds nothing when the label text contains "Automation-", when GxP mode is on, or
 * when the root-decorator preference is off. A static lookup gets the enabled, registered instance
 * from the workbench decorator manager, and refresh fires a label-change event on that instance so
 * viewers redecorate.
 */
package com.solrotra.nmr.navigator.ui.decorators;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.navigator.Activator;
import com.solrotra.nmr.navigator.ui.preference.util.NavigatorPreferencePageUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.IWorkbench;
import org.slf4j.Logger;

/**
 * 工程根层目录装饰器
 * 
 */
public class RootDecorator extends LabelProvider implements
		ILightweightLabelDecorator {

	private Logger log = LoggerFactory.getLogger(getClass());

	public RootDecorator() {
	}

	@Override
	public void decorate(Object element, IDecoration decoration) {
		// This check comes before the GxP test, so these labels are skipped in every mode.
		if (element.toString().contains("Automation-")) {
			return;
		}
		
		// 非GxP模式下才能设置根目录装饰器
		if(NmrGlobal.getInstance().isGxPMode()){
			return;
		}

		IProject root = ((IProject) element);
		IPath path = root.getLocation();
		// The preference is read on every decorate call, so a changed setting shows after refresh.
		boolean showPs = NavigatorPreferencePageUtil
				.getValueOfRootDecoratorsStyle();
		if (showPs) {
			decoration.addSuffix(" [" + path + "]");
		} else {
			decoration.addSuffix("");
		}
	}

	// Decorator相关操作=============================================
	/**
	 * 获得装饰器对象
	 * 
	 * @return 已启用的装饰器对象，未启用或获取失败时为null
	 */
	public static RootDecorator getRootDecorator() {
		try {
			IWorkbench workbench = Activator.getDefault().getWorkbench();
			IDecoratorManager manager = workbench.getDecoratorManager();
			// When the decorator is disabled this returns null, and any lookup failure also
			// returns null, so refresh then does nothing.
			if (!manager
					.getEnabled("com.solrotra.nmr.navigator.decorators.root")) {
				return null;
			}
			return (RootDecorator) manager.getBaseLabelProvider("com.solrotra.nmr.navigator.decorators.root");
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * 触发装饰器以刷新显示内容
	 */
	public void refresh() {
		RootDecorator rootDecorator = RootDecorator
				.getRootDecorator();
		if (rootDecorator == null) {
			return;
		}
		// The event names the decorator itself as source, which asks viewers to redecorate every
		// element it decorates.
		rootDecorator.fireLabelProviderChanged(new LabelProviderChangedEvent(
				rootDecorator));
	}
}
