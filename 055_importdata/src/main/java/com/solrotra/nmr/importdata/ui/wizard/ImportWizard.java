package com.solrotra.nmr.importdata.ui.wizard;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.importdata.language.Messages;
import com.solrotra.nmr.importdata.logic.ImportDataManager;
import com.solrotra.nmr.io.datainout.common.IoLog;

import java.io.File;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Imports the paths checked on the ImportPage into the chosen workspace folder, in a workspace
 * job that runs ImportDataManager on each path and then refreshes the folder. What IoLog collects
 * during the run is shown in an error dialog afterwards.
 */
public class ImportWizard extends Wizard implements IImportWizard {

	private static final String PLUGIN_ID = "com.solrotra.nmr.importdata"; //$NON-NLS-1$

	private IStructuredSelection selection;

	private ImportPage page;

	public ImportWizard() {
		setWindowTitle(Messages.ImportWizard_windowTitle);
		// The page keeps its directory history in the dialog settings of this bundle.
		Bundle bundle = FrameworkUtil.getBundle(ImportWizard.class);
		if (bundle != null) {
			setDialogSettings(PlatformUI.getDialogSettingsProvider(bundle).getDialogSettings());
		}
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}

	@Override
	public void addPages() {
		page = new ImportPage(selection, Messages.ImportWizard_message);
		addPage(page);
		// The page's two trees ask for almost no height while empty; the dialog gives them room.
		if (getContainer() instanceof WizardDialog) {
			((WizardDialog) getContainer()).setMinimumPageSize(600, 480);
		}
	}

	@Override
	public boolean performFinish() {
		final IContainer destContainer = page.getDestContainer();
		IPath location = destContainer.getLocation();
		if (location == null) {
			MessageDialog.openError(getShell(), Messages.ImportWizard_errorDialog_title,
					Messages.ImportWizard_message_getDestFolerFailed);
			return false;
		}
		final File destFolder = location.toFile();
		if (destFolder.exists() && !destFolder.isDirectory()) {
			MessageDialog.openError(getShell(), Messages.ImportWizard_errorDialog_title,
					NLS.bind(Messages.ImportWizard_message_wrongTypeInLocal, destFolder.getAbsolutePath()));
			return false;
		}

		page.saveWidgetValues();
		// Page values are read here, on the UI thread, before its controls are disposed.
		final Map<File, String> selectedPaths = page.getSelectedPaths();
		final boolean isFolded = page.IsFolded();
		final String password = page.getNmrfilePasswd();
		final Display display = getShell().getDisplay();

		WorkspaceJob job = new WorkspaceJob(Messages.ImportWizard_importData) {
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				monitor.beginTask(Messages.ImportWizard_importDataProgress, selectedPaths.size());
				IoLog.getInstance().turnOn();
				ImportDataManager manager = ImportDataManager.getInstance();
				for (Map.Entry<File, String> entry : selectedPaths.entrySet()) {
					if (monitor.isCanceled()) {
						break;
					}
					// With the folder structure kept, a path lands below the folders that lead to
					// it from the chosen directory: "in/a/b" is imported into dest/in/a.
					File dest = destFolder;
					String relativePath = entry.getValue();
					int index = relativePath.lastIndexOf('/');
					if (isFolded && index > 0) {
						dest = new File(destFolder, relativePath.substring(0, index));
					}
					manager.setContains(false);
					manager.importData(dest, entry.getKey(), isFolded, NmrUser.username, password,
							NmrUser.dataEncryption);
					if (!manager.isContains()) {
						IoLog.getInstance().append(NLS.bind(Messages.ImportWizard_message_hasNoValidData,
								entry.getKey().getAbsolutePath()));
					}
					monitor.worked(1);
				}
				final String log = IoLog.getInstance().getAllLog();
				IoLog.getInstance().turnOff();

				destContainer.refreshLocal(IResource.DEPTH_INFINITE, monitor);
				monitor.done();
				NMRLog.info(Messages.ImportWizard_importFinished);

				if (!log.isEmpty()) {
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR,
									Messages.ImportWizard_multiStatusMessage, null);
							for (String line : log.split("\\R")) { //$NON-NLS-1$
								if (!line.isEmpty()) {
									status.add(new Status(IStatus.ERROR, PLUGIN_ID, line));
								}
							}
							ErrorDialog.openError(display.getActiveShell(), Messages.ImportWizard_errorDialog_title,
									null, status);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
		return true;
	}
}
