/*
 * Looks up the repositories the provisioning UI already knows and hands them to P2Util for an
 * update check. preloadRepositories must run first because it fills the repos field that doExecute
 * reads; it stops early when that list is empty.
 */
package com.solrotra.nmr.p2.rcpupdate.handler;

import com.solrotra.nmr.p2.rcpupdate.util.P2Util;

import java.net.URI;
import java.util.Arrays;

import org.eclipse.equinox.p2.operations.RepositoryTracker;
import org.eclipse.equinox.p2.ui.LoadMetadataRepositoryJob;

public class UpdateHandler extends PreloadingRepositoryHandler {

	@Override
	protected void doExecute(LoadMetadataRepositoryJob job) {
		// The field stays null if doExecute runs before preloadRepositories, so both null and
		// empty skip the check.
		if (repos == null || repos.length == 0) {
			return;
		}
		P2Util.checkForUpdates(Arrays.asList(repos));
	}

	URI[] repos = null;

	@Override
	protected boolean preloadRepositories() {
		RepositoryTracker repoTracker = getProvisioningUI().getRepositoryTracker();
		repos = repoTracker.getKnownRepositories(getProvisioningUI().getSession());
		if (repos.length == 0) {
			return false;
		}

		return super.preloadRepositories();
	}
}
