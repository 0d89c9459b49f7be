package com.solrotra.nmr.p2.rcpupdate.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.p2.ui.LoadMetadataRepositoryJob;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.swt.widgets.Display;

/**
 * Base of the p2 command handlers: the known metadata repositories are loaded in
 * a background job first, then the command's own work runs on the UI thread.
 */
public abstract class PreloadingRepositoryHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (!preloadRepositories()) {
			doExecute(null);
			return null;
		}
		final Display display = Display.getDefault();
		final LoadMetadataRepositoryJob loadJob = new LoadMetadataRepositoryJob(getProvisioningUI());
		loadJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent jobEvent) {
				if (jobEvent.getResult().getSeverity() == IStatus.CANCEL || display.isDisposed()) {
					return;
				}
				display.asyncExec(() -> doExecute(loadJob));
			}
		});
		loadJob.setUser(true);
		loadJob.schedule();
		return null;
	}

	/**
	 * Whether the known repositories are loaded before {@link #doExecute}.
	 */
	protected boolean preloadRepositories() {
		return true;
	}

	protected ProvisioningUI getProvisioningUI() {
		return ProvisioningUI.getDefaultUI();
	}

	/**
	 * The command's work, on the UI thread; {@code job} is the finished load job,
	 * or null when nothing was preloaded.
	 */
	protected abstract void doExecute(LoadMetadataRepositoryJob job);
}
