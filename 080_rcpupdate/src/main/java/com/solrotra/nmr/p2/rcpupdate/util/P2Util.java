/*
 * Runs a p2 update check in a modal progress dialog and, when an update installs without cancel or
 * error, restarts the workbench. checkForUpdates opens the dialog, and the worker thread runs
 * doCheckForUpdates. That method builds an UpdateOperation and points its provisioning context at
 * one fixed repository location. It then resolves the update and runs the provisioning job.
 * Failures and cancels are only logged, never rethrown.
 */
package com.solrotra.nmr.p2.rcpupdate.util;

import com.solrotra.nmr.logging.LoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.operations.OperationFactory;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;

public class P2Util {
	private static Logger log = LoggerFactory.getLogger(P2Util.class);
	private static OperationFactory operationFactory = new OperationFactory();

	public static void checkForUpdates(final Collection<URI> repos) {

		log.debug(repos == null ? "No repos." : "Repos: " + repos.toString());
		try {
			ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(null); // 多线程

			// The first true runs the runnable on a separate thread, and the second lets the user
			// cancel from the dialog.
			progressDialog.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					doCheckForUpdates(repos, new AccumulatingProgressMonitor(monitor, Display.getDefault()));
				}
			});
		} catch (InvocationTargetException e) {
			log.error(e.getMessage());
		} catch (InterruptedException e) {
			log.error(e.getMessage());
		}
	}

	private static void doCheckForUpdates(Collection<URI> repos, IProgressMonitor monitor) {
		log.debug("P2Util.doCheckForUpdates begin!");
		UpdateOperation updateOperation = null;
		try {
			updateOperation = operationFactory.createUpdateOperation(null, repos, monitor);

			// The returned value is ignored. If REPOSITORY_LOC is not a valid URI, the operation
			// keeps the repos given here; otherwise configureUpdate replaces them.
			configureUpdate(updateOperation);
		} catch (ProvisionException e) {
			log.error(e.getMessage());
		}
		if (updateOperation == null) {
			return;
		}
		// The 200 ticks split evenly: 100 for resolving and 100 for running the provisioning job.
		SubMonitor sub = SubMonitor.convert(monitor, "Checking for application updates...", 200);

		IStatus updateStatus = updateOperation.resolveModal(sub.newChild(100));
		// The nothing-to-update code is tested before severity, so that result returns with a
		// warning and never reaches the error branch.
		if (updateStatus.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE) {
			log.warn("No updates found when looking for updates.");
			return;
		}
		if (updateStatus.getSeverity() == IStatus.CANCEL) {
			log.warn("Cancel the update operation.");
			return;
		}
		// An ERROR resolution falls through this test and the method ends without logging.
		if (updateStatus.getSeverity() != IStatus.ERROR) {
			ProvisioningJob job = updateOperation.getProvisioningJob(monitor);
			if (job == null) {
				log.error("ProvisioningJob could not be created - does this application support p2 software installation?");
				return;
			}

			updateStatus = job.runModal(sub.newChild(100));

			if (updateStatus.getSeverity() == IStatus.CANCEL) {
				log.warn("Cancel the update operation.");
				return;
			}
			if (updateStatus.getSeverity() == IStatus.ERROR) {
				log.error("Update failed: " + updateStatus.getMessage());
				return;
			}
			// Any job result other than cancel or error leads to a restart.
			log.debug("It's going to restart.");
			PlatformUI.getWorkbench().restart();
		}
	}

	/**
	 * Read once when the class loads, from the system property UpdateRepo, falling back to the
	 * localhost URL.
	 */
	private static final String REPOSITORY_LOC = System.getProperty("UpdateRepo", "http://localhost/repository");

	/**
	 * configure the update operation 配置更新操作
	 * 
	 * @param operation
	 */
	private static UpdateOperation configureUpdate(UpdateOperation operation) {
		URI uri = null;
		try {
			log.debug("Repo location: " + REPOSITORY_LOC);
			uri = new URI(REPOSITORY_LOC);
		} catch (URISyntaxException e) {
			log.error(e.getMessage());
			return null;
		}

		operation.getProvisioningContext().setArtifactRepositories(new URI[] { uri });
		operation.getProvisioningContext().setMetadataRepositories(new URI[] { uri });
		return operation;
	}

}
