/*
 * Base for navigator commands that edit workspace resources: execute lets the parent record the
 * selection and shell, then returns canEdit's Boolean. Editing is refused when any selected
 * resource is, or contains, a data file that is open in NmrDataCenter, in the experiment dequeue,
 * being repacked or processed, or running as an automation experiment.
 */
package com.solrotra.nmr.autonavigator.ui.handlers;

import com.solrotra.nmr.autonavigator.language.Messages;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.syslog.NMRLog;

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

	public boolean isEqualOrDescendent(List<IResource> resources,
			IResource child) {
		log.debug("begin");
		if (resources.contains(child))
			return true;
		return isDescendent(resources, child);
	}

	/**
	 * Recurses up the parent chain until it reaches the workspace root, whose parent is null; only
	 * the ancestors are tested, never the child itself.
	 */
	public boolean isDescendent(List<IResource> resources, IResource child) {
		IResource parent = child.getParent();
		if (parent != null) {
			if (resources.contains(parent))
				return true;
			else
				return isDescendent(resources, parent);
		}
		return false;
	}

	/***
	 * if the resources contains opened workspace.
	 */
	protected boolean containsOpenedWorkSpace(List<IResource> resources) {
		if (null == resources || resources.isEmpty()) {
			log.warn("resources == null || resources.isEmpty()");
			return false;
		}

		IFile file = null;
		boolean isEqualOrdescendent = false;
		Set<NmrDataID> ids = NmrDataCenter.getInstance().getDatas().keySet();
		for (Iterator<NmrDataID> iterator = ids.iterator(); iterator.hasNext();) {
			NmrDataID dataID = iterator.next();
			// Open data is keyed by file-system path; paths outside the workspace give a null file
			// and are skipped.
			file = ResourcesPlugin.getWorkspace().getRoot()
					.getFileForLocation(new Path(dataID.filePath));
			if (null == file) {
				continue;
			}

			isEqualOrdescendent = isEqualOrDescendent(resources, file);
			if (isEqualOrdescendent) {
				NMRLog.warn(NLS.bind(
						Messages.AbstractEditHandler_wksHasOpened,
						dataID.toString()));
				return true;
			}
		}
		return false;
	}

	/**
	 * Null or empty input gives null, not an empty list; pruning works on a copy, so the caller's
	 * list is left unchanged.
	 */
	protected List<IResource> pruneResources(List<IResource> resources) {
		log.debug("begin");
		if (null == resources || resources.isEmpty())
			return null;

		List<IResource> prunedList = new ArrayList<IResource>(resources);
		Iterator<IResource> iter = prunedList.iterator();
		IResource currentResource = null;

		while (iter.hasNext()) {
			currentResource = iter.next();
			// An ancestor is removed only when its own ancestor is listed, so each chain keeps its
			// topmost selected resource: /p, /p/a and /p/a/b prune to /p.
			if (isDescendent(prunedList, currentResource)) {
				iter.remove();
			}
		}

		log.debug("end");
		return prunedList;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);

		return canEdit();
	}

	/**
	 * The checks short-circuit in this order; with nothing selected every helper returns false, so
	 * editing is allowed.
	 */
	public boolean canEdit() {
		return !containsOpenedWorkSpace(getSelectedResources())
				&& !containsQueuingWorkSpace(getSelectedResources())
				&& !containsRepackingWorkSpace(getSelectedResources())
				&& !containsAutoQueuingWorkSpace(getSelectedResources());
	}
}
