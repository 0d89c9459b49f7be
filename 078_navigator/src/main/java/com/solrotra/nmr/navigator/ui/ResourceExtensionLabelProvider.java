/*
 * Supplies navigator labels through the inherited workbench label provider and describes a
 * resource by its file-system location, or by its workspace path made absolute when it has no
 * location; the init, restoreState and saveState hooks do nothing.
 */
package com.solrotra.nmr.navigator.ui;

import com.solrotra.nmr.common.ui.misc.WorkbenchLabelProvider;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;

public class ResourceExtensionLabelProvider extends WorkbenchLabelProvider
		implements ICommonLabelProvider {

	@Override
	public void init(ICommonContentExtensionSite aConfig) {
	}

	@Override
	public String getDescription(Object anElement) {
		if (anElement instanceof IResource) {
			IResource resource = (IResource) anElement;
			IPath location = resource.getLocation();
			// A resource with no local file-system mapping has a null location, so it falls back
			// to a path such as /project/file.
			if (location != null) {
				return resource.getLocation().toString();
			}
			return resource.getFullPath().makeAbsolute().toString();
		}
		return null;
	}

	@Override
	public void restoreState(IMemento aMemento) {
	}

	@Override
	public void saveState(IMemento aMemento) {
	}
}
