package com.solrotra.nmr.navigator.ui.handlers;

import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.navigator.util.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public abstract class AbstractEditHandler extends AbstractNavigatorHandler {
    /**
     * True when child itself is in the list or any of its ancestors is.
     */
    public boolean isEqualOrDescendent(List<IResource> resources, IResource child) {
	log.debug("begin");
	if (resources.contains(child)) {
	    return true;
	}
	return isDescendent(resources, child);
    }

    /**
     * Walks up the parent chain recursively; child itself is not counted, and the walk ends at the
     * workspace root, whose parent is null.
     */
    public boolean isDescendent(List<IResource> resources, IResource child) {
	IResource parent = child.getParent();
	if (parent != null && (resources.contains(parent) || isDescendent(resources, parent))) {
	    return true;
	}
	return false;
    }

    /**
     * Check if any folder/ file in the selection is opened.
     *
     * @param resources
     *            the list to be tested.
     * @return true : if any folder/ file in selection is opened; false: all folder/ file in selection is not opened.
     */
    protected boolean containsOpenedWorkSpace(List<IResource> resources) {
	// A null or empty selection counts as having nothing opened.
	if (resources == null || resources.isEmpty()) {
	    log.warn("resources == null || resources.isEmpty()");
	    return false;
	}

	IFile file = null;
	Set<NmrDataID> ids = NmrDataCenter.getInstance().getDatas().keySet();
	Iterator<NmrDataID> iter = ids.iterator();
	while (iter.hasNext()) {
	    NmrDataID id = iter.next();
	    // getFileForLocation gives null for locations outside the workspace, so such data sets are
	    // skipped.
	    file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(id.filePath));
	    // A data set opened anywhere below a selected folder counts; the first hit is reported and
	    // ends the search.
	    if (file != null && isEqualOrDescendent(resources, file)) {
		NMRLog.warn(NLS.bind(Messages.AbstractEditHandler_wksHasOpened, id.toShowString()));
		return true;
	    }
	}
	return false;
    }

    protected List<IResource> pruneResources(List<IResource> resources) {
	log.debug("begin");
	if (resources == null || resources.isEmpty()) {
	    // Returns null rather than an empty list for null or empty input.
	    return null;
	}

	List<IResource> prunedList = new ArrayList<IResource>(resources);
	IResource currentResource;

	/**
	 * we compare all the resources to each other - if any of the selected nodes is hierarchically inferior to any of the other's we remove it
	 * from the list so only the topmost selected nodes remain
	 */
	Iterator<IResource> iter = prunedList.iterator();
	while (iter.hasNext()) {
	    currentResource = iter.next();
	    // Checking against prunedList keeps only the topmost nodes: from /p, /p/a and /p/a/b only
	    // /p remains. Iterator.remove avoids a ConcurrentModificationException.
	    if (isDescendent(prunedList, currentResource)) {
		iter.remove();
	    }
	}
	log.debug("end");
	return prunedList;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        return super.execute(event);
    }

    public boolean canEdit() {
	// Each check returns false for a null selection, so with nothing selected editing is allowed.
	if (!containsOpenedWorkSpace(getSelectedResources()) && !containsQueuingWorkSpace(getSelectedResources())
		&& !containsRepackingWorkSpace(getSelectedResources())) {
	    return true;
	} else {
	    return false;
	}
    }

}
