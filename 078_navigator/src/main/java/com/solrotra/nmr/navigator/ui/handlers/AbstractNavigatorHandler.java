package com.solrotra.nmr.navigator.ui.handlers;

import com.solrotra.nmr.common.interfaces.IExpDequeue;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;
import com.solrotra.nmr.navigator.util.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.handlers.HandlerUtil;
import org.slf4j.Logger;

/**
 * Base class for navigator command handlers - represents a code reuse mechanism.
 */

public abstract class AbstractNavigatorHandler extends AbstractHandler {

    /**
     * Logger is named after the runtime subclass, not this class.
     */
    protected Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Starts dirty so the first getSelectedResources call builds the list.
     */
    private boolean selectionDirty = true;
    protected TreeSelection tSelection = TreeSelection.EMPTY;
    protected Shell activeShell = null;
    protected List<IResource> resources = null;
    /**
     * These fields share the names of their classes, so inside this class WnmrIn and WnmrOut refer
     * to the instances.
     */
    protected WnmrIn WnmrIn = new WnmrIn();
    protected WnmrOut WnmrOut = new WnmrOut();

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Subclasses must call this first so the selection and shell are current before they use
        // them.
        setTreeSelection(event);
        setActiveShell(event);
        return null;
    }

    protected TreeSelection getTreeSelection() {
        return tSelection;
    }

    private void setTreeSelection(ExecutionEvent event) {
        ISelection selection = HandlerUtil.getCurrentSelection(event);

        // The same selection leaves the dirty flag alone, so the cached resource list is reused.
        if (tSelection.equals(selection)) {
            return;
        }

        // Selections that are not tree selections are ignored and the previous tSelection is kept.
        if (selection != null && selection instanceof TreeSelection) {
            tSelection = (TreeSelection) selection;
            selectionDirty = true;
        }
    }

    protected Shell getActiveShell() {
        return activeShell;
    }

    private void setActiveShell(ExecutionEvent event) {
        activeShell = HandlerUtil.getActiveShell(event);
        // Fallback to the display's active shell; Display.getCurrent() is null off the UI thread,
        // so this must run on the UI thread.
        if (activeShell == null) {
	    	activeShell = Display.getCurrent().getActiveShell();
        }
    }

    private final void computeResources() {
	log.debug("begin");
        // Stays null when the selection holds no IResource, so callers get null rather than an
        // empty list.
        resources = null;
        for (Iterator<?> iter = getTreeSelection().iterator(); iter.hasNext();) {
			Object next = iter.next();
			if (next instanceof IResource) {
				if (resources == null) {
					// Capacity is the size of the whole selection, including items that are not
					// resources.
					resources = (new ArrayList<IResource>(getTreeSelection().size()));
				}
				resources.add((IResource) next);
			}
        }
        log.debug("end");
    }

    protected List<IResource> getSelectedResources() {
        // Recomputed only after setTreeSelection has seen a new selection.
        if (selectionDirty) {
            computeResources();
            selectionDirty = false;
        }

        return resources;
    }

    /**
     * Check if the selected workspace is locked.
     *
     * @param ifile
     *            the IFile of the workspace.
     * @return true : hdf5 file of the workspace is locked; false: hdf5 file of the workspace is not locked.
     */
    protected boolean isDataLock(IFile ifile) {
        if (ifile == null) {
            log.error("Illegal argument: ifile.");
            return false;
        }

        File file = ifile.getLocation().toFile();
        return Util.isDataLock(file, new boolean[] {true});

    }

    protected boolean isDataLock(File file) {
        if (file == null) {
            log.error("Illegal argument: ifile.");
            return false;
        }

        return Util.isDataLock(file, new boolean[] {true});

    }

    /**
     * Verify the password.
     */
    public boolean verifyPassword(IFile ifile) {
    	if (ifile == null) {
    		log.error("Input is invalid");
    		return false;
    	}
    	File file = ifile.getLocation().toFile();
    	return Util.verifyPassWord(file.getAbsolutePath());
    }

    /**
     * Check the status of the given file.
     *
     * @param ifile
     *            the file's IFile.
     * @return true : the file can be used; false: can't be used
     */
    protected boolean checkNmrFile(IFile ifile) {
        if (ifile == null) {
            log.error("Illegal argument: ifile.");
            return false;
        }

        File file = ifile.getLocation().toFile();
        String filePath = ifile.getLocation().toString();
        // The repacking test comes first, so a file being repacked is refused with that warning
        // before the existence and format checks.
        if (RepackagingState.isRepacking(filePath)) {
            NMRLog.warn(Messages.RePackNmrFileProcessingStart);
            return false;
        }

        if (!file.exists()) {
            NMRLog.error(NLS.bind(Messages.AbstractNavigatorHandler_notExist, filePath));
            return false;
        }

        if (file.isDirectory()) {
            NMRLog.error(NLS.bind(Messages.AbstractNavigatorHandler_isFolder, filePath));
            return false;
        }

        // The extension must be exactly "nmr" (so "NMR" fails), and the content must also be HDF5;
        // getFileExtension is null when the name has no dot.
        if (ifile.getFileExtension() == null || !ifile.getFileExtension().equals("nmr") || !WnmrIn.isHDF5File(file)) {
            NMRLog.error(NLS.bind(Messages.AbstractNavigatorHandler_invalidNmrFile, filePath));
            return false;
        }

        return true;
    }

    /**
     * Unlike the IFile variant, no extension check is made; only the HDF5 content test applies.
     */
    protected boolean checkNmrFile(File file) {
        if (file == null) {
            log.error("Illegal argument: ifile.");
            return false;
        }

        String filePath = file.getAbsolutePath();
        if (RepackagingState.isRepacking(filePath)) {
            NMRLog.warn(Messages.RePackNmrFileProcessingStart);
            return false;
        }

        if (!file.exists()) {
            NMRLog.error(NLS.bind(Messages.AbstractNavigatorHandler_notExist, filePath));
            return false;
        }

        if (file.isDirectory()) {
            NMRLog.error(NLS.bind(Messages.AbstractNavigatorHandler_isFolder, filePath));
            return false;
        }

        if (!WnmrIn.isHDF5File(file)) {
            NMRLog.error(NLS.bind(Messages.AbstractNavigatorHandler_invalidNmrFile, filePath));
            return false;
        }

        return true;
    }

    /**
     * Check if there is any workspace being queued.
     *
     * @param resources
     *            the list to be tested.
     * @return true : if the experiment queue contains the workspace; false: there is no queuing workspace in selection.
     */
    protected boolean containsQueuingWorkSpace(List<IResource> resources) {
        // A null or empty list is logged as an error and treated as not queued.
        if (resources == null || resources.isEmpty()) {
            log.error("Illegal argument: resources.");
            return false;
        }

        IExpDequeue expQueue = NmrGlobal.getInstance().getExpDequeue();
        // With no queue or an empty one, nothing can be queued, so the per-resource walk is
        // skipped.
        if (expQueue == null || expQueue.isEmptyDequeue()) {
            return false;
        }

        for (IResource resource : resources) {
            if (containsQueuingWorkSpace(resource)) {
                return true;
            }
        }
        return false;
    }

    protected boolean containsRepackingWorkSpace(List<IResource> resources) {
	if (resources == null || resources.isEmpty()) {
	    log.error("Illegal argument: resources.");
	    return false;
	}

	// Returns early when nothing is being repacked or processed.
	if (RepackagingState.repackingFlagIsEmpty() && RepackagingState.processFlagIsEmpty()) {
	    return false;
	}

	for (IResource resource : resources) {
	    if (containsRepackingWorkSpace(resource)) {
		return true;
	    }
	}

	return false;
    }

    /**
     * Depth-first search through containers; returns true on the first repacking or processing
     * .nmr file.
     */
    private boolean containsRepackingWorkSpace(IResource resource) {
	if (resource == null) {
	    log.warn("Illegal argument: resource.");
	    return false;
	}

	if (resource instanceof IFile && NavigatorUtil.isNmrFile(resource)) {
	    // Separators are turned into '/' so the lookup uses forward slashes on every platform.
	    String filePath = resource.getLocation().toString().replace(File.separator, "/");
	    if (RepackagingState.isRepacking(filePath) || RepackagingState.isProcessing(filePath)) {
		return true;
	    }
	}

	if (resource instanceof IContainer) {
	    try {
		IResource[] members = ((IContainer) resource).members();
		// Only members of these types are descended into.
		int resourceType = IResource.PROJECT | IResource.FOLDER | IResource.FILE;
		for (IResource member : members) {
		    if ((member.getType() & resourceType) > 0 && containsRepackingWorkSpace(member)) {
		    return true;
		    }
		}
	    } catch (CoreException e) {
		    // A container whose members cannot be read ends the search with false; the error is
		    // only logged.
		    log.error(e.getMessage());
		    return false;
	    }
	}
	return false;
    }

    /**
     * Check if there is any workspace being queued.
     *
     * @param resource
     *            a file or folder as an IResource object.
     * @return true : if the experiment queue contains the workspace; false: there is no queuing workspace in this resource.
     */
    protected boolean containsQueuingWorkSpace(IResource resource) {
        if (resource == null) {
            log.warn("Illegal argument: resource.");
            return false;
        }

        // The queue is re-read on every recursive call.
        IExpDequeue expQueue = NmrGlobal.getInstance().getExpDequeue();
        if (expQueue == null || expQueue.isEmptyDequeue()) {
            log.debug("The exp queue is empty.");
            return false;
        }

        // Check whether this file is being queuing.
        if (resource instanceof IFile && NavigatorUtil.isNmrFile(resource)) {
            String filePath = resource.getLocation().toString().replace(File.separator, "/");
            if (expQueue.isWksInDequeue(filePath, "/")) {
                // Only the first queued file found is reported, because the search returns at
                // once.
                NMRLog.error(NLS.bind(Messages.AbstractEditHandler_wksIsAcqu, filePath));
                return true;
            }
        }
        // Iterate over the folder's element.
        if (resource instanceof IContainer) {
            try {
                IResource[] members = ((IContainer) resource).members();
                int resourceType = IResource.PROJECT | IResource.FOLDER | IResource.FILE;
                for (IResource member : members) {
                    if ((member.getType() & resourceType) > 0 && containsQueuingWorkSpace(member)) {
                        return true;
                    }
                }
            } catch (CoreException e) {
                log.error(e.getMessage());
                return false;
            }
        }

        return false;
    }

    /**
     * Modal text-input dialog with an optional validator; after OK getValue holds the text, after
     * other buttons it is null.
     */
    public class CInputDialog extends Dialog {
        // input dialog's title
        private String title;
        // dialog's message
        private String message;
        // dialog's context
        private String value = "";
        // the validator of the user input.
        private IInputValidator validator = null;
        // the text component for user to input.
        private Text text;
        // the style of context's component.
        private int inputTextStyle = SWT.SINGLE;

        private Text errorMessageText;
        // error message text.
        private String errorMessage = null;

        /**
         * constructed function. in this function give the dialog's title, message and context.
         */
        public CInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue, IInputValidator validator) {
            super(parentShell);
            this.setShellStyle(SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE | getDefaultOrientation());
            this.title = dialogTitle;
            message = dialogMessage;
            // A null initial value becomes "", so createButtonsForButtonBar always sets some text.
            if (initialValue == null) {
                value = "";
            } else {
                value = initialValue;
            }
            this.validator = validator;
        }

        /**
         * override this function to show title.
         */
        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            if (title != null) {
                shell.setText(title);
            }
        }

        /**
         * construct the dialog area's main components.
         */
        @Override
        protected Control createDialogArea(Composite parent) {
            // create composite
            Composite composite = (Composite) super.createDialogArea(parent);
            // create message
            if (message != null) {
                SWTUtil.createLabel(composite, message, new GridData());
            }
            // create input text
            int style = SWT.BORDER;
            GridData gd = new GridData(GridData.FILL_BOTH);

            if (inputTextStyle == SWT.SINGLE) {
                style = inputTextStyle | SWT.BORDER;
            } else {
                // multi lines
                style = inputTextStyle | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER;
                // Multi-line input is eight lines high: with a 15-pixel line height the hint is
                // 120 pixels.
                int height = SWTUtil.convertHeightInCharsToPixels(composite.getFont(), 1) * 8;
                gd.heightHint = height;
            }
            text = SWTUtil.createText(composite, style, "", gd);
            text.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    validateInput();
                }
            });

            // create error message.
            if (validator != null) {
                // The error field exists only with a validator; without one setErrorMessage
                // changes nothing and OK stays enabled.
                errorMessageText = SWTUtil.createText(composite, SWT.READ_ONLY | SWT.WRAP, "",
                    new GridData(GridData.FILL_HORIZONTAL));
                errorMessageText.setBackground(errorMessageText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                setErrorMessage(errorMessage);
            }
            applyDialogFont(composite);
            return composite;
        }

        /**
         * build buttons for button bar.
         */
        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            // set the text after the buttons exist, since the modify listener accesses the OK button.
            super.createButtonsForButtonBar(parent);
            // setText fires the modify listener, so the initial value is validated once the OK
            // button exists.
            text.setFocus();
            if (value != null) {
                text.setText(value);
            }
        }

        /**
         * when button was pressed.
         */
        @Override
        protected void buttonPressed(int buttonId) {
            if (buttonId == IDialogConstants.OK_ID) {
                // when user press "ok" , get the context from user input .
                value = text.getText();
            } else {
                // otherwise no value is returned.
                value = null;
            }
            super.buttonPressed(buttonId);
        }

        /**
         * read the input value - used by external caller when the window is closed using OK button.
         */
        public String getValue() {
            // Closing through the title bar does not call buttonPressed, so value keeps the
            // initial text; check open()'s return code first.
            return value;
        }

        /**
         * check whether the input context are correct or not.
         */
        protected void validateInput() {
            String errorMessage = null;
            if (validator != null) {
                errorMessage = validator.isValid(text.getText());
            }
            setErrorMessage(errorMessage);
        }

        /**
         * shows the given error message and enables the OK button only when there is no error.
         */
        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            if (errorMessageText != null && !errorMessageText.isDisposed()) {
                // A blank two-line text keeps the field's layout height when there is no error.
                errorMessageText.setText(errorMessage == null ? " \n " : errorMessage);
                // A whitespace-only message hides the field but still disables OK, because the
                // button checks only for null.
                boolean hasError = errorMessage != null && (StringConverter.removeWhiteSpaces(errorMessage)).length() > 0;
                errorMessageText.setEnabled(hasError);
                errorMessageText.setVisible(hasError);
                // Repaints the parent at once, so the change shows before the next event cycle.
                errorMessageText.getParent().update();
                Button button = getButton(IDialogConstants.OK_ID);
                if (button != null) {
                    button.setEnabled(errorMessage == null);
                }
            }
        }

        /**
         * set up multiple lines
         */
        public void setInputTextStyle(int style) {
            // Must be called before open(), since createDialogArea reads the style only once.
            inputTextStyle = style;
        }

    }

    /**
     * Same as CInputDialog, but the button bar holds only an OK button.
     */
    public class MessageInputDialog extends Dialog {
        // input dialog's title
        private String title;
        // dialog's message
        private String message;
        // dialog's context
        private String value = "";
        // the validator of the user input.
        private IInputValidator validator = null;
        // the text component for user to input.
        private Text text;
        // the style of context's component.
        private int inputTextStyle = SWT.SINGLE;

        private Text errorMessageText;
        // error message text.
        private String errorMessage = null;

        /**
         * constructed function. in this function give the dialog's title, message and context.
         */
        public MessageInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue, IInputValidator validator) {
            super(parentShell);
            this.setShellStyle(SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE | getDefaultOrientation());
            this.title = dialogTitle;
            message = dialogMessage;
            if (initialValue == null) {
                value = "";
            } else {
                value = initialValue;
            }
            this.validator = validator;
        }

        /**
         * override this function to show title.
         */
        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            if (title != null) {
                shell.setText(title);
            }
        }

        /**
         * construct the dialog area's main components.
         */
        @Override
        protected Control createDialogArea(Composite parent) {
            // create composite
            Composite composite = (Composite) super.createDialogArea(parent);
            // create message
            if (message != null) {
                SWTUtil.createLabel(composite, message, new GridData());
            }
            // create input text
            int style = SWT.BORDER;
            GridData gd = new GridData(GridData.FILL_BOTH);

            if (inputTextStyle == SWT.SINGLE) {
                style = inputTextStyle | SWT.BORDER;
            } else {
                // multi lines
                style = inputTextStyle | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER;
                int height = SWTUtil.convertHeightInCharsToPixels(composite.getFont(), 1) * 8;
                gd.heightHint = height;
            }
            text = SWTUtil.createText(composite, style, "", gd);
            text.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    validateInput();
                }
            });

            // create error message.
            if (validator != null) {
                errorMessageText = SWTUtil.createText(composite, SWT.READ_ONLY | SWT.WRAP, "",
                    new GridData(GridData.FILL_HORIZONTAL));
                errorMessageText.setBackground(errorMessageText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                setErrorMessage(errorMessage);
            }
            applyDialogFont(composite);
            return composite;
        }

        /**
         * build buttons for button bar.
         */
        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            // set the text after the buttons exist, since the modify listener accesses the OK button.
            super.createButtonsForButtonBar(parent);
            text.setFocus();
            if (value != null) {
                text.setText(value);
            }
        }

        /**
         * suppresses the default buttons; only the OK button from initializeBounds is created.
         */
        @Override
        protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
            // Returning null suppresses the buttons that super.createButtonsForButtonBar would
            // add; until initializeBounds runs, getButton(OK_ID) is null and validation leaves the
            // button alone.
            return null;
        }

        /**
         * creates the single OK button in the button bar.
         */
        @Override
        protected void initializeBounds() {
            Composite comp = (Composite) getButtonBar();
            // initializeBounds runs when the shell is created, before it is shown, so the OK
            // button is added here through super.createButton.
            super.createButton(comp, IDialogConstants.OK_ID, " OK ", false);
            super.initializeBounds();
        }

        /**
         * when button was pressed.
         */
        @Override
        protected void buttonPressed(int buttonId) {
            if (buttonId == IDialogConstants.OK_ID) {
                // when user press "ok" , get the context from user input .
                value = text.getText();
            } else {
                // otherwise no value is returned.
                value = null;
            }
            super.buttonPressed(buttonId);
        }

        /**
         * read the input value - used by external caller when the window is closed using OK button.
         */
        public String getValue() {
            return value;
        }

        /**
         * check whether the input context are correct or not.
         */
        protected void validateInput() {
            String errorMessage = null;
            if (validator != null) {
                errorMessage = validator.isValid(text.getText());
            }
            setErrorMessage(errorMessage);
        }

        /**
         * shows the given error message and enables the OK button only when there is no error.
         */
        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            if (errorMessageText != null && !errorMessageText.isDisposed()) {
                errorMessageText.setText(errorMessage == null ? " \n " : errorMessage);
                boolean hasError = errorMessage != null && (StringConverter.removeWhiteSpaces(errorMessage)).length() > 0;
                errorMessageText.setEnabled(hasError);
                errorMessageText.setVisible(hasError);
                errorMessageText.getParent().update();
                Button button = getButton(IDialogConstants.OK_ID);
                if (button != null) {
                    button.setEnabled(errorMessage == null);
                }
            }
        }

        /**
         * set up multiple lines
         */
        public void setInputTextStyle(int style) {
            inputTextStyle = style;
        }

    }

}
