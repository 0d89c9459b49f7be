/*
 * Writes the current workspace data to a new file chosen on the page, doing the write in a
 * background job. init must create the page before addPages adds it, and setWorkSpace must supply
 * the data before finish. On finish, the page's path has the user's account segment removed and is
 * resolved under NmrUser.wksRoot. checkDest vets that path, and only then is a user-visible
 * WorkspaceJob scheduled to write it with the page's password. After a successful write, the UI
 * thread stores the final path in the target id and passes it to the overridable refreshAndShow
 * hook, which does nothing here.
 */
package com.solrotra.nmr.common.ui.wizards;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrHistory;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.Messages;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.regex.Pattern;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.slf4j.Logger;

/**
 * 
 * This is a basic wizard class for saving NMR experiment. When subclassing, you
 * must instantiate {@link SaveExpWizardPage} or subclass and assign it to
 * {@link SaveExpWizard#page}, which is added in
 * {@link SaveExpWizard#addPages()}.
 * 
 */
public class SaveExpWizard extends Wizard implements INewWizard {
	private Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Stays null until init or a subclass assigns it; addPages adds whatever this holds.
	 */
	protected SaveExpWizardPage page = null;
	private WorkSpace workSpace = null;
	/**
	 * Set as soon as the destination passes checkDest, before the background write runs, so it
	 * holds the path even if that write later fails.
	 */
	protected String newFilePath = null;

	public SaveExpWizard() {
	}

	@Override
	public void addPages() {
		addPage(page);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		page = new SaveExpWizardPage();
		setNeedsProgressMonitor(true);
	}

	@Override
	public boolean performFinish() {
		if (getWorkSpace() == null) {
			log.error("No experiment data.");
			return false;
		}
		String filePath = page.getId().filePath;
		// The username is quoted so it matches literally, and only its first occurrence is
		// removed: with username "u1", "u1/exp/a.nmr" becomes "exp/a.nmr".
		filePath = filePath.replaceFirst(Pattern.quote(NmrUser.username + "/"), ""); // Remove
																		// account
																		// folder
		File destNmrfile = new File(NmrUser.wksRoot, filePath);
		if (checkDest(destNmrfile)) {
			newFilePath = destNmrfile.getAbsolutePath();
			// Save Experiment
			scheduleSaveExpJob(destNmrfile, page.getId(), getWorkSpace());
			// Returning true closes the wizard while the save is still running in the job.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Refuses an existing target, then walks up the ancestors. It refuses if any existing ancestor
	 * is a regular file. It accepts only when the topmost ancestor equals one of the file system
	 * roots, so a relative path fails with the missing-root message. A file with no parent returns
	 * false without a dialog.
	 */
	public boolean checkDest(File file) {
		if (file == null) {
			log.error("Illegal argument: nmrfile is null.");
			return false;
		}
		if (file.exists()) {
			MessageDialog.openWarning(getShell(), getWindowTitle(),
					NLS.bind(Messages.SaveExpWizard_expExist,
							file.getAbsolutePath()));
			return false;
		}
		File parent = file.getParentFile();
		File child = null;
		while (parent != null) {
			if (parent.exists() && parent.isFile()) {
				MessageDialog.openError(getShell(), getWindowTitle(), NLS.bind(
						Messages.SaveExpWizard_shouldBeDir,
						parent.getAbsolutePath()));
				return false;
			}
			child = parent;
			parent = parent.getParentFile();
		}
		// child now holds the topmost ancestor, the last non-null value of the walk.
		if (parent == null && child != null) {
			File[] roots = File.listRoots();
			if (roots != null) {
				for (File root : roots) {
					if (child.equals(root)) {
						return true;
					}
				}
			}
			MessageDialog.openError(getShell(), getWindowTitle(),
					NLS.bind(Messages.SaveExpWizard_rootNotExist,
							child.getName()));
		}

		return false;
	}

	protected void scheduleSaveExpJob(final File nmrfile,
			final NmrDataID destId, final WorkSpace workSpace) {
		log.debug("begin");
		// Read on the UI thread when the job is scheduled, so later changes on the page do not
		// reach the job.
		final String password = page.getPassword();
		WorkspaceJob job = new WorkspaceJob(getWindowTitle()) {
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor)
					throws CoreException {
				log.debug("begin");
				try {
					new WnmrOut().createHDF5File(nmrfile, workSpace,
							NmrUser.username, password, false);
					// The password is recorded only for a path the history already counts as
					// verified.
					if (NmrHistory.getInstance().isNmrFileVerified(
							nmrfile.getAbsolutePath())) {
						NmrHistory.getInstance().addVerifiedNmrFile(
								nmrfile.getAbsolutePath(), password);
					}
				} catch (HDFException e) {
					log.error("WnmrOut.createHDF5File error. " + e.getMessage());
					// On a write error the job ends with this error status and skips
					// refreshAndShow.
					return new Status(IStatus.ERROR, SaveExpWizard.class.getName(),
							"Could not save " + nmrfile.getAbsolutePath() + ": "
									+ e.getMessage(), e);
				}

				refreshAndShow(nmrfile, destId);

				log.debug("end");
				return Status.OK_STATUS;
			}
		};
		// Marks the job as user-initiated so its progress is shown to the user.
		job.setUser(true);
		job.schedule();

		log.debug("end");
	}

	private void refreshAndShow(final File file, final NmrDataID destId) {
		// The job runs off the UI thread, so the id update and the hook are posted to the display
		// thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (file.exists()) {
					// The path is normalized to forward slashes, e.g. "C:\w\a.nmr" becomes
					// "C:/w/a.nmr".
					destId.filePath = file.getAbsolutePath().replace(
							File.separator, "/");
					log.info("destId: " + destId.toString());
					refreshAndShow(destId);
				} else {
					log.warn("The " + destId.toString()
							+ " doesn't exist in the local system.");
				}
			} // end of method run
		});

	}

	/**
	 * Empty hook that subclasses override to react to the saved file; it is called on the UI
	 * thread only after the file exists.
	 */
	protected void refreshAndShow(final NmrDataID destId) {
	}

	public WorkSpace getWorkSpace() {
		return workSpace;
	}

	public void setWorkSpace(WorkSpace workSpace) {
		this.workSpace = workSpace;
	}

	@Override
	public Image getDefaultPageImage() {
		return null;
	}

}
