/*
 * Supplies the status-line description for navigator elements: the file-system location of a
 * workspace resource, with empty state and init hooks.
 */
package com.solrotra.nmr.autonavigator.ui;

import com.solrotra.nmr.common.ui.misc.WorkbenchLabelProvider;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;

/**
 * Labeling handler for nav view.
 *
 */
public class ResourceExtensionLabelProvider extends WorkbenchLabelProvider implements ICommonLabelProvider {

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.ICommonLabelProvider#init(org.eclipse.ui.navigator.ICommonContentExtensionSite)
	 */
	public void init(ICommonContentExtensionSite aConfig) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.ICommonLabelProvider#getDescription(java.lang.Object)
	 */
	public String getDescription(Object anElement) {
		// Elements that are not resources have no description.
		if (anElement instanceof IResource) {
			IResource resource = (IResource) anElement;
			IPath path = resource.getLocation();
			// getLocation is null when the resource has no local file-system location; the
			// workspace full path, made absolute, is used instead, e.g. "/project/file".
			if (null != path) {
				return resource.getLocation().toString();
			} else {
				return resource.getFullPath().makeAbsolute().toString();
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.ICommonLabelProvider#restoreState(org.eclipse.ui.IMemento)
	 */
	public void restoreState(IMemento aMemento) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.navigator.ICommonLabelProvider#saveState(org.eclipse.ui.IMemento)
	 */
	public void saveState(IMemento aMemento) {
	}
}
