package com.solrotra.nmr.autonavigator.ui.handlers;

import com.solrotra.nmr.autonavigator.language.Messages;
import com.solrotra.nmr.autonavigator.ui.views.AutoExplorer;
import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CopyFilesAndFoldersOperation;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * This class provides paste function for the explorer
 */
public class PasteHandler extends AbstractNavigatorHandler{
	
	/**
	 * executes the paste handler's action
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		log.debug("begin"); //$NON-NLS-1$
		super.execute(event);
		
		// judge contained work space queuing or repacking
		IResource[] resourcesarray =  (IResource[])getContents(ResourceTransfer.getInstance()); 
		// Only workspace resources are checked. A queuing workspace stops the paste silently, a
		// repacking one with a warning.
		if(resourcesarray != null){
			List<IResource> resources = new ArrayList<IResource>(); 
			for(IResource element : resourcesarray){
				resources.add(element);
			}
			if(containsQueuingWorkSpace(resources))return null;
			if(containsRepackingWorkSpace(resources)) {
				NMRLog.warn("Nmrfile is being process, please try agian later");
				return null;
			}
		}
		
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// The first selected element is the paste target and may be null.
				Object targetObject = getTreeSelection().getFirstElement();

				//Support the following three kinds of copy. Check one by one before giving Warning.
				//1. workspace resources
				if (pasteResource(targetObject)) {
				//2. local files
				} else if (pasteLocalFiles(targetObject, monitor)) {
				//3. plain text
				} else if (pastePlainText(targetObject)) {
				} else {
					NMRLog.error(Messages.PasteHandler_notSupport);
				}
			}
		};
		try {
			// fork=false runs the runnable in the UI thread, which the dialogs opened by the paste
			// methods use; true makes it cancelable.
			PlatformUI.getWorkbench().getProgressService().run(false, true, runnable);
		} catch (InterruptedException e) {
			log.error(e.getMessage());
		} catch (InvocationTargetException e) {
			log.error(e.getMessage());
		}
		
		log.debug("end"); //$NON-NLS-1$
		return null;
	}

	/**
	 * Pastes the IResource(s) from workSpace. 
	 * 
	 * @param targetObject paste file destination
	 * @return true if the clipboard contains resources, otherwise, false
	 */
	private boolean pasteResource(Object targetObject) {
		// The clipboard is read again here rather than reusing the array checked in execute.
		Object copiedObjects = getContents(ResourceTransfer.getInstance());
		
		if (copiedObjects != null && copiedObjects instanceof IResource[]) {
			IResource[] resources = (IResource[])copiedObjects;
			log.info("Copied resource: " + Arrays.deepToString(resources));
			
			// An empty resource array still counts as handled, so local-file and text paste are
			// not tried.
			if (resources.length != 0) {
				for (IResource resource : resources) {
					pasteResource(resource, targetObject);
				}
				return true;
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Pastes the IResource to destination directory.
	 * 
	 * @param resource the IResource to copy
	 * @param targetObject the target object
	 */
	@SuppressWarnings("restriction")
	protected void pasteResource(IResource resource, Object targetObject) {
		// copying projects is not currently implemented
		if (resource instanceof IProject) {
			MessageDialog.openError(getActiveShell(), "Paste", Messages.PasteHandler_notSupport);
			return;
		}
		
		if (targetObject == null || !(targetObject instanceof IResource)) {
			MessageDialog.openError(getActiveShell(), "Paste", Messages.PasteHandler_invalidTarget);
			return;
		}
		
		// An out-of-sync source is refreshed first so the copy sees its contents on disk. A failed
		// refresh is logged and copying continues.
		if (!resource.isSynchronized(IResource.DEPTH_INFINITE)) {
			try {
				resource.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
				log.error("isSynchronized = false, refreshLocal error. " + e.getMessage());
			}
		}
		
		// A selected file stands for its parent folder. Here the target is always a resource, so a
		// non-container is cast to IFile.
		IContainer destination = (targetObject instanceof IContainer)
								? (IContainer) targetObject
								: ((IFile) targetObject).getParent();
		log.info("Target: " + destination.toString());
		
		CopyFilesAndFoldersOperation operation = new CopyFilesAndFoldersOperation(getActiveShell());
		operation.copyResources(new IResource[]{resource}, destination);
	}
	
	/**
	 * Pastes the local files from the system clipboard.
	 * 
	 * @param targetObject paste file destination
	 * @param monitor
	 * @return true if paste successful to local file system, otherwise, false
	 */
	protected boolean pasteLocalFiles(Object targetObject, IProgressMonitor monitor) {
		Object copiedObjects = getContents(FileTransfer.getInstance());
		
		if (copiedObjects != null && copiedObjects instanceof String[]) {
			String[] filePaths = (String[])copiedObjects;
			log.info("Copied local files: " + Arrays.deepToString(filePaths));
			
			// An NmrData target is refused and false is returned, so plain-text paste is tried
			// next.
			if (targetObject != null && targetObject instanceof NmrData) {
				MessageDialog.openError(getActiveShell(), "Paste", Messages.PasteHandler_invalidTarget);
				return false;
			}
			
			// default to the workspace root when no resource is selected
			IContainer destination = ResourcesPlugin.getWorkspace().getRoot();
			// Any other non-resource target keeps the workspace root as destination.
			if (targetObject != null && targetObject instanceof IResource) {
				destination = (targetObject instanceof IContainer)
								? (IContainer) targetObject
								: ((IFile) targetObject).getParent();
			}
			log.info("Target: " + destination.toString());
			pasteLocalFiles(filePaths, destination);
			return true;
		}
		return false;
	}
	
	private void pasteLocalFiles(String[] filePaths, IContainer destination) {
		// The copy works on plain files, so the workspace sees new files only after the refresh at
		// the end.
		final File destinationFile = destination.getLocation().toFile();
		
		WorkspaceJob job = new WorkspaceJob("Paste") { //$NON-NLS-1$
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				for (String filePath : filePaths) {
					final File sourceFile = new File(filePath);
					if (sourceFile.isDirectory()) { // folder
						// Validate the destination. Avoid the parent folder is dropped to its child folder.
						File parentFolder = destinationFile;
						// Walks up from the destination. It stops at the source when the
						// destination is the source or lies inside it, e.g. copying /a into /a/b
						// stops at /a.
						while (parentFolder != null && !parentFolder.equals(sourceFile)) {
							parentFolder = parentFolder.getParentFile();
						}
						if (parentFolder != null && parentFolder.equals(sourceFile)) {
							log.warn("The destination folder \"" + destinationFile.getAbsolutePath() //$NON-NLS-1$
									+ "\" is the subfolder of the source \"" + filePath + "\".");  //$NON-NLS-1$//$NON-NLS-2$
							continue; // continue to the next source file
						}
					}

					// Each copy is queued on the UI thread and the job does not wait for it.
					final Shell[] shells = new Shell[1];
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							shells[0] = Display.getDefault().getActiveShell();
							File outFile = new File(destinationFile, sourceFile.getName());
							// A name that already exists in the destination is not copied; the
							// user is told instead.
							if (outFile.exists()) {
								MessageDialog.openInformation(shells[0], "warning", Messages.PasteHandler_fileExist); //$NON-NLS-1$
							} else {
								FileOperator.copyPath(sourceFile, destinationFile, false);
							}
						}
					});
				}
				
				// Queued after the copies, and asyncExec runs runnables in order, so the refresh
				// follows them.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// The root is refreshed through the explorer's Refresh command; any other
						// container is refreshed in depth.
						if (destination instanceof IWorkspaceRoot) {
							((AutoExplorer)(Object)NavigatorUtil.getAutoExplorer()).executeCommand("com.solrotra.nmr.autonavigator.commands.Refresh"); 
						} else {
							try {
								destination.refreshLocal(IResource.DEPTH_INFINITE, null);
							} catch (CoreException e) {
								log.error(e.getMessage());
							}
						}
					}
				});
				
				return Status.OK_STATUS;
			}
		};
		// Marked as a user job, so the platform may show its progress.
		job.setUser(true);
		job.schedule();
	}
	
	/**
	 * Pastes the plain text (String) from the system clipboard.
	 * This paste function does'n support for current version, just write the content to the log.
	 * 
	 * @param targetObject paste file destination
	 * @return true if the clipboard contains plain text, otherwise, false
	 */
	private boolean pastePlainText(Object targetObject) {
		Object copiedObjects = getContents(TextTransfer.getInstance());
		
		// Text is only logged; returning true still ends the fallback chain.
		if (copiedObjects != null && copiedObjects instanceof String) {
			String message = NLS.bind(Messages.PasteHandler_notSupportPlaintText, copiedObjects);
			NMRLog.warn(message);
			return true;
		}
		return false;
	}
	
	/*
	 * use clipboard to get contents
	 */
	public Object getContents(Transfer transfer) {
		// A new clipboard is opened and disposed on each call. An exception while reading is
		// logged and gives null.
		Clipboard cb = new Clipboard(null);
        Object contents = null;
        try {
            contents = cb.getContents(transfer);
        } catch (Exception e) {
        	NMRLog.error(Messages.PasteHandler_getContentsFromClipboardError);
        }
        cb.dispose();
        return contents;
	}

}
