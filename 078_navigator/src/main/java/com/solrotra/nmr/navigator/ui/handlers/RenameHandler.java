package com.solrotra.nmr.navigator.ui.handlers;

import com.solrotra.nmr.common.util.RegExp;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;
import com.solrotra.nmr.navigator.util.Messages;

import java.io.File;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * rename handler for nmrExplorer
 */

public class RenameHandler extends AbstractEditHandler {
	private boolean isResource = true;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		super.execute(event);

		if (this.canEdit()) {
			this.renameResource();
		}

		return null;
	}

	/**
	 * Asks for a new name and renames the first selected resource.
	 */
	private void renameResource() {
		// Only the first selected resource is renamed.
		IResource resource = this.getSelectedResources().get(0);

		// An out-of-sync resource is refreshed first, so the dialog starts from the name on disk;
		// a failed refresh is logged and the rename still goes ahead.
		if (!resource.isSynchronized(IResource.DEPTH_INFINITE)) {
			try {
				resource.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
				this.log.error("isSynchronized = false, refreshLocal error. " + e.getMessage()); //$NON-NLS-1$
			}
		}
		CInputDialog dialog = getCInputDiaglog(resource);
		if (dialog.open() == Dialog.OK) {
			String name = dialog.getValue();

			// If it's not a project(Dataset)
			if (resource instanceof IFile) {
				// Typing "run1" gives "run1.nmr", while "run1.nmr" is kept as typed.
				if (!name.endsWith(".nmr")) { //$NON-NLS-1$
				    //important: make sure all name of IFIle is end with .nmr
					name += ".nmr"; //$NON-NLS-1$
				}
			}

			this.renameResourceAndSelect(resource, name);
		}
	}

	private CInputDialog getCInputDiaglog(final IResource resource) {
		return new CInputDialog(getActiveShell(), Messages.RenameHandler_name, null, resource.getName(), 
				new IInputValidator() {

					@Override
					public String isValid(String newText) {
						if (newText.trim().matches(RegExp.windows_filename)) {
							if (newText.isEmpty()) {
								return Messages.AbstractNavigatorHandler_emptyInput;
							}

							// If it's not a project
							if (resource instanceof IFile) {
								// The extension is added here too, so typing the current base name
								// without .nmr is still rejected: "a" against "a.nmr".
								if (!newText.endsWith(".nmr")) { //$NON-NLS-1$
									newText += ".nmr"; //$NON-NLS-1$
								}
							}

							File file = resource.getLocation().toFile();
							File dest = new File(file.getParentFile(), newText);
							if (file.getName().equals(newText) || dest.exists() && !dest.equals(file)) {
								return NLS.bind(Messages.RenameHandler_inputExist, newText);
							}

							return null;
						} else {
							return Messages.AbstractNavigatorHandler_invalidInput;
						}
					}

				}
				);
	}

	private void renameResourceAndSelect(final IResource resource, final String name) {
		WorkspaceJob job = new WorkspaceJob(Messages.RenameHandler_name) {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

				// A file or folder is renamed on the file system, outside the workspace, so the parent
				// must be refreshed before the navigator sees the new name. A project's folder is
				// moved through the workspace, so the project keeps its name and takes the new folder
				// as its location.
				File src = resource.getLocation().toFile();
				File dest = new File(src.getParent(), name);
				boolean result = true;
				if (resource instanceof IProject) {
					IProjectDescription description = ((IProject) resource).getDescription();
					description.setLocation(new Path(dest.getAbsolutePath()));
					((IProject) resource).move(description, true, monitor);
				} else {
					result = src.renameTo(dest);
				}
				// A failed rename is logged and the job ends as cancelled, with no refresh or
				// selection.
				if (!result) {
					NMRLog.error(Messages.RenameHandler_RenameFailed);
					return Status.CANCEL_STATUS;
				}

				// refresh parent
				final IContainer container = resource.getParent();
				try {
					container.refreshLocal(IResource.DEPTH_ONE, null);
				} catch (CoreException e) {
					RenameHandler.this.log.error(e.getMessage());
				}

				// select new resource
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// substring(2) drops the two-character type prefix of the container's
						// string form, so "P/set1" becomes "set1" and the path is "set1/run1.nmr".
						// A project keeps its name, so it is selected as it is.
						IResource renamed = resource instanceof IProject ? resource
								: NavigatorUtil.getResource(container.toString().substring(2) + "/" + name); //$NON-NLS-1$
						if (renamed != null) {
							NavigatorUtil.getExplorer().selectReveal(new StructuredSelection(renamed));
						}
					}
				});

				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}
	

}
