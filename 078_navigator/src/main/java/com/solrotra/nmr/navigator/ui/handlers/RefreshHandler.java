/*
 * Refreshes the navigator's selected workspace resources from disk in background jobs, unless a
 * repackaging or processing flag is set. A first job passes the pruned selection to
 * refreshResources. refreshResources gets an operation from createOperation and runs it in a
 * second job under the combined refresh rule. The operation sends each resource through
 * refreshResource, and the viewer is then refreshed on the UI thread. Failures come back through a
 * shared one-element status array.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;
import com.solrotra.nmr.navigator.util.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.internal.ide.dialogs.IDEResourceInfoUtils;

/**
 * Refresh handler
 */
public class RefreshHandler extends AbstractEditHandler {
	public static final String METADATA_FOLDER = ".metadata"; //$NON-NLS-1$

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);

		// The refresh runs only while both repackaging flags are empty; otherwise a warning is
		// logged and no job is scheduled.
		if (RepackagingState.repackingFlagIsEmpty() && RepackagingState.processFlagIsEmpty()) {
			// The selection and resources are read here, on the calling thread, and captured as
			// finals for the job that runs later.
			final TreeSelection tSelection = this.getTreeSelection();
			final List<IResource> prunedResources = this.pruneResources(this.getSelectedResources());

			WorkspaceJob job = new WorkspaceJob(Messages.RefreshHandler_name) {

				@Override
				public IStatus runInWorkspace(final IProgressMonitor monitor) throws CoreException {
					// If pruning left a null or empty list, the job ends with OK and schedules no
					// refresh.
					if (prunedResources != null && !prunedResources.isEmpty()) {
						RefreshHandler.this.refreshResources(RefreshHandler.this.getActiveShell(), tSelection, prunedResources);
					}
					return Status.OK_STATUS;
				}
			};
			job.setUser(true);
			job.schedule();
		} else {
			NMRLog.warn("Nmrfile is being process, please try agian later");
			return false;
		}

		return null;
	}

	private void refreshResources(final Shell activeShell, final ISelection selection, final List<IResource> resources) {
		// A one-element array lets the anonymous operation store a failure status that the job
		// below returns. It stays OK_STATUS unless a resource refresh throws CoreException.
		final IStatus[] errorStatus = new IStatus[] { Status.OK_STATUS };

		// The cast holds because createOperation returns a WorkspaceModifyOperation, or null for
		// an empty list. The list here is never empty, because execute checks it first.
		final WorkspaceModifyOperation op = (WorkspaceModifyOperation) createOperation(errorStatus, selection, resources);

		WorkspaceJob job = new WorkspaceJob(Messages.RefreshHandler_name) {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				try {
					op.run(monitor);
					// The viewer update is posted with asyncExec because this job runs off the UI
					// thread. A missing or disposed shell skips the update.
					if (activeShell != null && !activeShell.isDisposed()) {
						activeShell.getDisplay().asyncExec(new Runnable() {

							public void run() {
								StructuredViewer viewer = NavigatorUtil.getCommonViewer();
								if (viewer == null || viewer.getControl() == null || viewer.getControl().isDisposed()) {
									return;
								}
								// A full refresh comes first, then each resource is refreshed
								// again with its labels updated.
								viewer.refresh();
								for (IResource resource : resources) {
									if (resource != null) {
										viewer.refresh(resource, true);
									}
								}
							}
						});
					}
				} catch (InvocationTargetException e) {
					log.error(Messages.exception);
				} catch (InterruptedException e) {
					return Status.CANCEL_STATUS;
				}
				return errorStatus[0];
			}
		};

		// Scheduling the job under the operation's combined refresh rule keeps other rule-bound
		// jobs off these resources while they refresh.
		ISchedulingRule rule = op.getRule();
		if (rule != null) {
			job.setRule(rule);
		}
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Checks if the given resource's location has been deleted
	 */
	void checkLocationDeleted(IProject project) throws CoreException {
		if (!project.exists()) {
			return;
		}
		// If the folder behind the project's location no longer exists, the project is deleted
		// from the workspace, forced and with its contents.
		IFileInfo location = IDEResourceInfoUtils.getFileInfo(project.getLocationURI());
		if (!location.exists()) {
			// location was deleted, so delete the project contents
			project.delete(true, true, null);
		}
	}

	/**
	 * Creates the runnable that will refresh the selected resources.
	 * 
	 * @param errorStatus
	 *            a status array used to pass status back to the caller
	 * @return the operation.
	 */
	protected final IRunnableWithProgress createOperation(final IStatus[] errorStatus, final ISelection selection, final List<IResource> prunedResources) {
		ISchedulingRule rule = null;
		IResourceRuleFactory factory = ResourcesPlugin.getWorkspace().getRuleFactory();
		final List<? extends IResource> resources = new ArrayList<IResource>(prunedResources);
		if (resources.isEmpty()) {
			return null;
		}
		// Each resource's refresh rule is merged into one. MultiRule.combine with a null first
		// argument returns the second, so a single resource yields just its own rule.
		for (Iterator<? extends IResource> iter = resources.iterator(); iter.hasNext();) {
			rule = MultiRule.combine(rule, factory.refreshRule(iter.next()));
		}
		return new WorkspaceModifyOperation(rule) {
			@Override
			public void execute(final IProgressMonitor monitor) {
				// Each resource gets 1000 ticks of the total, so three resources make a task of
				// 3000, and each SubProgressMonitor uses up its own 1000.
				monitor.beginTask(Messages.RefreshHandler_name, resources.size() * 1000);
				monitor.setTaskName(Messages.RefreshHandler_name);
				Iterator<? extends IResource> resourcesEnum = resources.iterator();
				try {
					while (resourcesEnum.hasNext()) {
						try {
							// get the resource
							IResource resource = resourcesEnum.next();

							RefreshHandler.this.refreshResource(resource, new SubProgressMonitor(monitor, 1000));
						} catch (CoreException e) {
							// A failing resource is logged, its status is kept, and the loop moves
							// on to the next one. With several failures, the status of the last
							// one is returned.
							log.error(Messages.RefreshHandler_problemMessage);
							errorStatus[0] = e.getStatus();
						}
						// Cancellation is checked after each resource, so the resource in progress
						// finishes before OperationCanceledException stops the loop.
						if (monitor.isCanceled()) {
							log.error("Operation canceled.");
							throw new OperationCanceledException();
						}
					}
				} finally {
					monitor.done();
				}
			}
		};
	}

	/**
	 * Refreshes the given resource.
	 * 
	 * @param resource
	 *            the resource
	 * @param monitor
	 *            the progress monitor
	 * @exception CoreException
	 *                if the operation fails
	 */
	protected void refreshResource(IResource resource, IProgressMonitor monitor) throws CoreException {
		if (resource.getType() == IResource.PROJECT) {
			this.checkLocationDeleted((IProject) resource);
		}
		resource.refreshLocal(IResource.DEPTH_INFINITE, monitor);
	}

	@Override
	public boolean canEdit() {
		return true;
	}
}
