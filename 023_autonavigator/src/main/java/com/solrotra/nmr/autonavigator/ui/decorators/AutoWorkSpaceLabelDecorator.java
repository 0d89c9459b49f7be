/*
 * Adds a bracketed suffix to the labels of files whose string form contains "Automation-". The
 * suffix joins a lock marker, the pulse sequence name when a preference enables it, and the title,
 * all read from the NMR file. getAutoWorkSpaceLabelDecorator returns the workbench-registered
 * instance only while that decorator is enabled, and refresh asks it to redecorate every label.
 */
package com.solrotra.nmr.autonavigator.ui.decorators;

import com.solrotra.nmr.autonavigator.Activator;
import com.solrotra.nmr.autonavigator.ui.preference.util.NavigatorPreferencePageUtil;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.IDecoratorManager;
import org.slf4j.Logger;

/**
 * Navigator Decorator.
 */
public class AutoWorkSpaceLabelDecorator extends LabelProvider implements ILightweightLabelDecorator {
	private Logger log = LoggerFactory.getLogger(getClass());	//slf4j logger.

	@Override
	public void decorate (Object element, IDecoration decoration) {
		try {
			// The filter runs on toString, and the element is then cast to IFile; any failure from
			// here on, such as the cast or a file read, is caught below, so the label is left
			// undecorated.
			if(!element.toString().contains("Automation-")){
				return;
			}
			File   file      = ((IFile)element).getLocation().toFile();
			// A file being repackaged is not read; a warning is logged instead and no suffix is
			// added.
			if(RepackagingState.isRepacking(file.getAbsolutePath())){
				NMRLog.warn("Nmrfile is being repackaged, please perform other operations after completion!");
				return;
			}
			String psName = new WnmrIn().getAttribute(file, "", "pulseseq") ;
			// With no pulseseq attribute, the active pulse sequence is read from the workspace
			// node info.
			if(psName.isEmpty()){
				WorkSpace workSpace = new WnmrIn().readWorkSpaceNodeInfoInNmrFile(((IFile)element).getLocation().toFile(),"",false);
				psName = workSpace.getPulseSequence(CommonStruct.ParaStatus.ACTIVE);
			}
			boolean isLocked = new WnmrIn().isFileLocked(file.getAbsolutePath());
			boolean showPs = NavigatorPreferencePageUtil.getValueOfDecoratorsStyle();
			String title = new WnmrIn().getAttribute(((IFile)element).getLocation().toFile(), "", "title");
			// Parts are joined with "-" only between non-empty parts; for example, locked, "zg30"
			// and title "My\r\nrun" give " [locked-zg30-My run]".
			StringBuffer sBuffer = new StringBuffer();
			if(isLocked){
				sBuffer.append("locked");
			}
			if(showPs){
				if (!sBuffer.toString().isEmpty()){
					sBuffer.append("-");
				}
				sBuffer.append(psName);
			}
			if(!title.isEmpty()){
				if (!sBuffer.toString().isEmpty()){
					sBuffer.append("-");
				}
				// "\r\n" is replaced first so that a Windows line break becomes one space, not
				// two.
				sBuffer.append(title.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' '));
			}
			
			// When every part is empty, no suffix is added at all, not even empty brackets.
			if(!sBuffer.toString().isEmpty()){
				decoration.addSuffix(" ["+sBuffer.toString()+"]");
			}
		} catch (Exception e) {
			log.error("decorate error. \n" + e.getClass().getSimpleName() + ": " + e.getMessage());
		}
	}

	/**
	 * Returns null when the decorator is disabled or lookup throws; exceptions are swallowed
	 * silently.
	 */
	public static AutoWorkSpaceLabelDecorator getAutoWorkSpaceLabelDecorator() {
		try {
			IDecoratorManager decoratorManager = Activator.getDefault().getWorkbench().getDecoratorManager();
			if (!decoratorManager.getEnabled("com.solrotra.nmr.autonavigator.decorators.workspace.auto")) {
				return null;
			}
			return (AutoWorkSpaceLabelDecorator) decoratorManager.getBaseLabelProvider("com.solrotra.nmr.autonavigator.decorators.workspace.auto");
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Refresh label decorator.
	 */
	public void refresh() {
		// The event is fired on the registered instance, which need not be this object. An event
		// with no element list makes viewers redecorate every label.
		AutoWorkSpaceLabelDecorator decorator = getAutoWorkSpaceLabelDecorator();
		if (null == decorator) {
			return;
		}
		decorator.fireLabelProviderChanged(new LabelProviderChangedEvent(decorator));
	}
}
