/*
 * Pastes clipboard contents into the navigator tree, trying three kinds of content in turn:
 * workspace resources, then local file paths, then plain text, which is only reported as
 * unsupported. If any copied resource sits in a queuing or repacking workspace, the command stops
 * before any attempt. Resource copies go through the platform copy operation. Local files are
 * copied by a workspace job that posts each copy, and then a refresh, to the UI thread. Every
 * clipboard read opens and disposes its own clipboard.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;
import com.solrotra.nmr.navigator.ui.views.NMRExplorer;
import com.solrotra.nmr.navigator.util.Messages;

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

public class PasteHandler extends AbstractNavigatorHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        log.debug("begin");
        super.execute(event);

        // verification
        IResource[] resourcesarray = (IResource[])getContents(ResourceTransfer
                .getInstance());
        if( resourcesarray != null) {
            List<IResource> resources = new ArrayList<>();
            for(int i = 0; i < resourcesarray.length; i++) {
                resources.add(resourcesarray[i]);
            }
            // forbid pasting while data in a queuing or repacking workspace is being processed
            if(!this.containsQueuingWorkSpace(resources)) {
                if(this.containsRepackingWorkSpace(resources)) {
                    NMRLog.warn("Nmrfile is being process, please try agian later");
                    return null;
                }
            } else {
                return null;
            }
        }

        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException,
                    InterruptedException {
                Object targetObject = PasteHandler.this.getTreeSelection().getFirstElement();

                // A later kind is tried only when every earlier one returned false, so a clipboard
                // holding resources never reaches file or text handling. Returning false after an
                // error dialog, as pasteLocalFiles does for an NmrData target, lets the chain go
                // on to the text check.
                if( !PasteHandler.this.pasteResource(targetObject)
                        && !PasteHandler.this.pasteLocalFiles(targetObject, monitor)
                        && !PasteHandler.this.pastePlainText(targetObject)) {
                    NMRLog.error(Messages.PasteHandler_notSupport);
                    return;
                }
            }
        };

        try {
            // fork false runs the runnable on the calling UI thread, and true makes it cancelable;
            // failures are only logged.
            PlatformUI.getWorkbench().getProgressService().run(false, true, runnable);
        } catch (InterruptedException e) {
            log.error(e.getMessage());
        }catch (InvocationTargetException e) {
            log.error(e.getMessage());
        }
        log.debug("end");
        return null;
    }

    /**
     * Paste resources in navigator tree
     */
    private boolean pasteResource(Object targetObject){
        // get contents
        Object copiedObjects =  getContents(ResourceTransfer.getInstance());
        // Returns true whenever the clipboard holds a resource array, even an empty one, so the
        // other content kinds are not tried.
        if(copiedObjects != null && copiedObjects instanceof IResource[]){
            IResource[] resources = (IResource[])copiedObjects;
            log.info("Copied resource: " + Arrays.deepToString(resources));
            if(resources.length != 0){
                for(int i = 0; i < resources.length; i++){
                    pasteResource(resources[i], targetObject);
                }
            }else{
                return true;
            }
            return true;
        }
        return false;
    }

    protected void pasteResource(IResource resource, Object targetObject){
        // Projects cannot be pasted. Each project in the array shows its own error dialog, and the
        // loop moves on to the next resource.
        if(resource instanceof IProject){
            MessageDialog.openError(this.getActiveShell(), Messages.PasteHandler_name, Messages.PasteHandler_notSupport);
            return;
        }

        if (targetObject != null && targetObject instanceof IResource) {

            // Refresh the resource
            if(!resource.isSynchronized(IResource.DEPTH_INFINITE)){
                try {
                    resource.refreshLocal(IResource.DEPTH_INFINITE, null);
                } catch (CoreException e) {
                    log.error("isSynchronized = false, refreshLocal error. " + e.getMessage());
                }
            }

            IContainer destination = null;
            // A folder or project target receives the copy directly. A file target pastes into its
            // parent, so pasting onto a.txt in folder F puts the copy in F.
            if(targetObject instanceof IContainer){
                destination = (IContainer)targetObject;
            }else{ // IFile
                destination = ((IFile)targetObject).getParent();
            }
            log.info("Target: " + destination.toString());
            // paste
            CopyFilesAndFoldersOperation operation = new CopyFilesAndFoldersOperation(
                    this.getActiveShell());
            operation.copyResources(new IResource[] { resource }, destination);
        } else {
            MessageDialog.openError(this.getActiveShell(), Messages.PasteHandler_name,
                    Messages.PasteHandler_invalidTarget);
        }
    }

    // paste local files
    protected boolean pasteLocalFiles(Object targetObject, IProgressMonitor monitor){
        Object copiedObjects =  getContents(FileTransfer.getInstance());
        if(copiedObjects != null && copiedObjects instanceof String[]){
            String[] filePaths = (String[])copiedObjects; // it will be fullPath
            log.info("Copied local files: " + Arrays.deepToString(filePaths));
            IContainer destination = null;
            // An NmrData target is refused with an error dialog before any destination is chosen.
            if (targetObject != null && targetObject instanceof NmrData) {
                MessageDialog.openError(this.getActiveShell(), Messages.PasteHandler_name,
                        Messages.PasteHandler_invalidTarget);
                return false;
            }
            // Without a resource target, files go to the workspace root; a file target is replaced
            // by its parent folder, as in pasteResource.
            destination = ResourcesPlugin.getWorkspace().getRoot();
            if (targetObject != null && targetObject instanceof IResource) {
                if (targetObject instanceof IContainer) {
                    destination = (IContainer) targetObject;
                } else { // IFile
                    destination = ((IFile) targetObject).getParent();
                }
            }
            log.info("Target: " + destination.toString());
            this.pasteLocalFiles(filePaths, destination);
            return true;
        }
        return false;
    }

    /**
     * Runs as a user-visible workspace job. The job thread only filters paths; each copy and the
     * final refresh are posted to the UI thread with asyncExec and run in posting order, so the
     * refresh comes after every copy.
     */
    private void pasteLocalFiles(String[] filePaths, final IContainer destination){
        final File destinationFile = destination.getLocation().toFile();
        WorkspaceJob job = new WorkspaceJob(Messages.PasteHandler_name) {
            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor)
                    throws CoreException {

                for (String filePath : filePaths) {

                    // skip a source folder that contains the destination
                    final File sourceFile = new File(filePath);
                    if (sourceFile.isDirectory()) {
                        File parent = destinationFile;
                        // Walks up from the destination toward the filesystem root, looking for
                        // the source. For example, copying /a/b into /a/b/c finds /a/b one step
                        // up, so that folder is skipped and is never copied into itself.
                        while (parent != null && !parent.equals(sourceFile)) {
                            parent = parent.getParentFile();
                        }
                        if (parent != null && parent.equals(sourceFile)) {
                            log.warn("The destination folder \""
                                    + destinationFile.getAbsolutePath()
                                    + "\" is the subfolder of the source \""
                                    + filePath + "\".");
                            continue;
                        }
                    }
                    // Copy file
                    final Shell[] shells = new Shell[1];
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {

                            shells[0] = Display.getDefault().getActiveShell();
                            File outFile = new File(destinationFile, sourceFile.getName());
                            // An existing name in the destination is never overwritten: the user
                            // is told, and that file is skipped. The existence check runs when the
                            // runnable executes on the UI thread.
                            if (outFile.exists()) {
                                MessageDialog.openInformation(shells[0], "warning", Messages.PasteHandler_fileExist);
                            } else {
                                FileOperator.copyPath(sourceFile, destinationFile, false);
                            }
                        }
                    });

                }

                // Refresh destination
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // The workspace root is refreshed through the explorer's Refresh command.
                        // Any other container is refreshed to full depth directly, with failures
                        // only logged.
                        if (destination instanceof IWorkspaceRoot) {
                            NMRExplorer explorer = (NMRExplorer) NavigatorUtil.getExplorer();
                            explorer.executeCommand("com.solrotra.nmr.navigator.commands.Refresh");
                        } else {
                            try {
                                destination.refreshLocal(
                                        IResource.DEPTH_INFINITE, null);
                            } catch (CoreException e) {
                                log.error(e.getMessage());
                            }
                        }
                    }
                });

                // OK is returned as soon as the work is posted, possibly before the copies have
                // run on the UI thread.
                return Status.OK_STATUS;
            }
        };
        job.setUser(true);
        job.schedule();
    }

    private boolean pastePlainText(Object targetObject){
        Object copiedObjects =  getContents(TextTransfer.getInstance());
        // Text is never pasted. Finding text only logs a warning that includes it, and returning
        // true ends the chain without the not-supported error.
        if(copiedObjects != null && copiedObjects instanceof String){
            String message = NLS.bind(Messages.PasteHandler_notSupportPlaintText, copiedObjects);
            NMRLog.warn(message);
            return true;
        }
        return false;
    }

    /*
     * Returns the selected contents into a transfer for the given transfer
     * type, or null if none.
     */
    public Object getContents(Transfer transfer) {
        // A new clipboard is opened for each read and disposed afterwards, even after a failed
        // read; the failure is logged and the result stays null.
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
