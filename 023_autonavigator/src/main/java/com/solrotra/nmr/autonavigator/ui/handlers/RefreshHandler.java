/*
 * Collects the refresh targets when the command runs, then refreshes them from disk in a
 * user-visible workspace job. When the job is done it passes the tree refresh back to the UI
 * thread.
 */
package com.solrotra.nmr.autonavigator.ui.handlers;

import com.solrotra.nmr.common.system.AutomationUser;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

/**
 * Handler of com.solrotra.nmr.autonavigator.commands.Refresh, which the Auto Explorer runs after a
 * paste: reads the selected resources again from disk, or with nothing selected the current
 * user's "Automation-" project, then refreshes the Auto Explorer's tree.
 */
public class RefreshHandler extends AbstractNavigatorHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);
		// The list is filled before the job is scheduled, so the job works on the selection as it
		// was when the command ran.
		final List<IResource> targets = new ArrayList<IResource>();
		if (getSelectedResources() != null) {
			targets.addAll(getSelectedResources());
		} else {
			// The project is built by name and may not exist; the exists check in the job then
			// skips it.
			targets.add(ResourcesPlugin.getWorkspace().getRoot().getProject("Automation-" + AutomationUser.username));
		}

		WorkspaceJob job = new WorkspaceJob("Refresh") { //$NON-NLS-1$
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				for (IResource resource : targets) {
					if (resource.exists()) {
						// DEPTH_INFINITE also rereads every member below a selected folder or
						// project.
						resource.refreshLocal(IResource.DEPTH_INFINITE, monitor);
					}
				}
				// The job runs off the UI thread, and SWT widgets may only be touched on the
				// display thread.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// The viewer is null when the Auto Explorer is not open, and then there is
						// nothing to redraw.
						if (NavigatorUtil.getAutoCommonViewer() != null) {
							NavigatorUtil.getAutoCommonViewer().refresh();
						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		// A user job shows its progress to the user.
		job.setUser(true);
		job.schedule();
		return null;
	}
}
