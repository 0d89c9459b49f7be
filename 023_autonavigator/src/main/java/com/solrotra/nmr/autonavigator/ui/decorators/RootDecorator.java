/*
 * Appends a project's file-system location in brackets to the labels of projects whose string form
 * contains "Automation-", when a root-decorator preference allows it. getRootDecorator finds the
 * workbench-registered instance, and refresh fires a change event on it so viewers redecorate.
 */
package com.solrotra.nmr.autonavigator.ui.decorators;

import com.solrotra.nmr.autonavigator.Activator;
import com.solrotra.nmr.autonavigator.ui.preference.util.NavigatorPreferencePageUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.IDecoratorManager;
import org.slf4j.Logger;

/**
 * Navigator Decorator.
 */
public class RootDecorator extends LabelProvider implements ILightweightLabelDecorator {
	private Logger log = LoggerFactory.getLogger(getClass());	//slf4j logger.

	@Override
	public void decorate (Object element, IDecoration decoration) {
		// The filter runs on toString; elements that pass are cast to IProject.
		if(!element.toString().contains("Automation-")){
			return;
		}
		IPath path = ((IProject)element).getLocation();	
		boolean showPs = NavigatorPreferencePageUtil.getValueOfRootDecoratorsStyle();
		// The preference is read on each call, so a change takes effect on the next refresh.
		if(showPs){
			decoration.addSuffix(" ["+path+"]");
		}else{
			// With the preference off, an empty suffix leaves the label unchanged.
			decoration.addSuffix("");
		}
	}

	/**
	 * Returns null when the decorator is disabled in the workbench or lookup throws.
	 */
	public static RootDecorator getRootDecorator() {
		try {
			IDecoratorManager decoratorManager = Activator.getDefault().getWorkbench().getDecoratorManager();
			if (!decoratorManager.getEnabled("com.solrotra.nmr.autonavigator.decorators.root")) {
				return null;
			}
			return (RootDecorator) decoratorManager.getBaseLabelProvider("com.solrotra.nmr.autonavigator.decorators.root");
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Refresh label decorator.
	 */
	public void refresh() {
		// Fires on the registered instance, which may differ from this object; nothing happens
		// while the decorator is disabled.
		RootDecorator decorator = getRootDecorator();
		if (null == decorator) {
			return;
		}
		decorator.fireLabelProviderChanged(new LabelProviderChangedEvent(decorator));
	}
	
}
