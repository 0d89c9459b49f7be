package com.solrotra.nmr.navigator.ui.filter;

import com.solrotra.nmr.common.system.NmrUser;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * This is a file path based filter that hides automation projects and shows only the resources below the current
 * user's directory.
 */
public class PathFilter extends ViewerFilter {
	
	private String basePath;

	/**
	 * @param basePath
	 *            the basePath to set
	 */
	public void setBasePath(String basePath) {
		// Stored in lower case because select compares it against a lowercased path; a null
		// argument throws here.
		this.basePath = basePath.toLowerCase();
	}

	/**
	 * read parent and element information and decide whether the element passes the filter.
	 *
	 * @param viewer
	 *            it is the viewer of this filter.
	 * @param parentElement
	 *            it is the parent of the element.
	 * @param element
	 *            it is the element to be tested.
	 * @return true : the element passes the filter; false: the element is filtered out.
	 */
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof IResource) {
			String filePath = ((IResource) element).getFullPath().toString();
			// Both the path and the prefixes are compared in lower case, so "/Automation-x" and
			// "/automation-x" are both hidden.
			filePath = filePath.toLowerCase();

			//filter out any project directory that starts with "Automation-"
			if(filePath.startsWith("/automation-")){
				return false;
			} else {
				//Identify the base directory as the user-specific directory at the project root
				setBasePath("/" + NmrUser.username);
				// basePath has just been reset from NmrUser.username, so any value passed to
				// setBasePath earlier has no effect here; only the user's project and what lies
				// beneath it pass.
				return filePath.equals(basePath) || filePath.startsWith(basePath + "/");
			}
		}
		// Elements that are not workspace resources always pass the filter.
		return true;
	}

}
