/*
 * Shared base for navigator command handlers: execute captures the current tree selection and
 * active shell, and subclasses then read the selected workspace resources and NMR data sets, which
 * are split out lazily and cached until the next selection. Guard methods check whether selected
 * NMR files, or any file inside selected folders and projects, are in the experiment dequeue,
 * running as automation experiments, or being repacked or processed; each one walks containers
 * recursively and stops at the first hit. Further helpers validate single NMR files, delegate
 * password and lock checks, and provide two modal text-input dialogs.
 */
package com.solrotra.nmr.autonavigator.ui.handlers;

import com.solrotra.nmr.autonavigator.Activator;
import com.solrotra.nmr.autonavigator.language.Messages;
import com.solrotra.nmr.common.interfaces.IAutomationInterface;
import com.solrotra.nmr.common.interfaces.IExpDequeue;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.navigator.common.util.AutoNavigatorParentNode;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;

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
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public abstract class AbstractNavigatorHandler extends AbstractHandler {
	protected Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * True when tSelection has changed since resources and autoResources were last computed; it
	 * starts true so that the first getter call computes them.
	 */
	private boolean selectionDirty = true;
	protected TreeSelection tSelection = TreeSelection.EMPTY;
	protected Shell activeShell = null;
	protected List<IResource> resources = null;
	protected List<NmrDataSet> autoResources = null;
	/**
	 * Used for its HDF5 test in both checkNmrFile overloads.
	 */
	protected WnmrIn WnmrIn = new WnmrIn();
	protected WnmrOut WnmrOut = new WnmrOut();

	/**
	 * Only records the selection and the shell, then returns null; subclasses call it first so
	 * that the getters see the current event.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		setTreeSelection(event);
		setActiveShell(event);
		return null;
	}

	protected TreeSelection getTreeSelection() {
		return tSelection;
	}

	private void setTreeSelection(ExecutionEvent event) {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		// A selection that is not a TreeSelection leaves the previous selection, and its cached
		// lists, in place.
		if (null != selection && selection instanceof TreeSelection) {
			tSelection = (TreeSelection) selection;
			selectionDirty = true;
		}
	}

	protected Shell getActiveShell() {
		return activeShell;
	}

	private void setActiveShell(ExecutionEvent event) {
		activeShell = HandlerUtil.getActiveShell(event);
		// The fallback needs execute to run on the UI thread, since Display.getCurrent() returns
		// null on any other thread.
		if (null == activeShell) {
			activeShell = Display.getCurrent().getActiveShell();
		}
	}

	private final void computeResources() {
		log.debug("begin");
		resources = null;
		Iterator<?> iter = getTreeSelection().iterator();

		while (iter.hasNext()) {
			Object next = iter.next();
			if (!(next instanceof IResource)
					&& !(next instanceof AutoNavigatorParentNode))
				continue;

			if (resources == null) {
				resources = new ArrayList<IResource>(getTreeSelection().size());
			}

			resources.add((IResource) next);
		}
		log.debug("end");
	}

	/**
	 * Both getters call computeAutoResources, which fills both lists, so whichever getter runs
	 * first after a new selection serves the other from cache; the result is null when nothing
	 * selected is an IResource.
	 */
	protected List<IResource> getSelectedResources() {
		if (selectionDirty) {
			computeAutoResources();
			selectionDirty = false;
		}
		return resources;
	}

	/**
	 * Returns null when no NmrDataSet is selected; it shares the cache described for
	 * getSelectedResources.
	 */
	protected List<NmrDataSet> getSelectedAutoResources() {
		if (selectionDirty) {
			computeAutoResources();
			selectionDirty = false;
		}
		return autoResources;
	}

	/**
	 * IResource elements go to resources and NmrDataSet elements to autoResources. Each list stays
	 * null, not empty, when none of its kind are selected.
	 */
	private final void computeAutoResources() {
		log.debug("begin");
		resources = null;
		autoResources = null;
		Iterator<?> iter = getTreeSelection().iterator();

		while (iter.hasNext()) {
			Object next = iter.next();
			if (next instanceof NmrDataSet) {
				if (autoResources == null) {
					// Sized to the whole selection, which is an upper bound for either list.
					autoResources = new ArrayList<NmrDataSet>(getTreeSelection().size());
				}
				autoResources.add((NmrDataSet) next);
			}
			// There is no continue after the data-set branch, so an element that were both an
			// NmrDataSet and an IResource would be added to both lists.
			if (!(next instanceof IResource))
				continue;

			if (resources == null) {
				resources = new ArrayList<IResource>(getTreeSelection().size());
			}

			resources.add((IResource) next);
		}
		log.debug("end");
	}

	/**
	 * Accepts only an existing regular file whose name ends in "nmr" and whose content WnmrIn
	 * reports as HDF5. Unlike the IFile overload it skips the repacking check and logs only a null
	 * argument. Example: a directory named "exp1.nmr" returns false before any HDF5 read.
	 */
	protected boolean checkNmrFile(File file) {
		if (null == file) {
			log.error("Illegal argument: ifile.");
			return false;
		}

		if (!file.exists())
			return false;

		if (file.isDirectory()) {
			return false;
		}

		if (file.getName().endsWith("nmr") && WnmrIn.isHDF5File(file))
			return true;
		else
			return false;
	}

	protected boolean containsQueuingWorkSpace(List<IResource> resources) {
		if (null == resources || resources.isEmpty()) {
			log.error("Illegal argument: resources.");
			return false;
		}

		// An absent or empty dequeue means nothing can be queued, so the recursive walk is skipped
		// entirely.
		IExpDequeue expQueue = NmrGlobal.getInstance().getExpDequeue();
		if ((null == expQueue)
				|| (expQueue != null && expQueue.isEmptyDequeue())) {
			return false;
		}

		for (Iterator<IResource> iterator = resources.iterator(); iterator
				.hasNext();) {
			IResource resource = iterator.next();
			if (containsQueuingWorkSpace(resource)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Recursive worker: a file counts only if it is an NMR file whose location is in the dequeue,
	 * and a container counts if any file, folder or project member does. The dequeue is fetched
	 * again, and its emptiness checked again, at every level.
	 */
	private boolean containsQueuingWorkSpace(IResource resource) {
		if (null == resource) {
			log.warn("Illegal argument: resource.");
			return false;
		}

		IExpDequeue expQueue = NmrGlobal.getInstance().getExpDequeue();
		if (null == expQueue || (null != expQueue && expQueue.isEmptyDequeue())) {
			log.debug("The exp queue is empty.");
			return false;
		}

		// If the workspace is in the exp queue, return true.
		if (resource instanceof IFile) {
			if (!NavigatorUtil.isNmrFile(resource))
				return false;
			// The path is normalized to '/' separators, the same separator that is handed to
			// isWksInDequeue as its second argument.
			String filePath = resource.getLocation().toString()
					.replace(File.separator, "/");
			if (expQueue.isWksInDequeue(filePath, "/")) {
				NMRLog.error(NLS.bind(Messages.AbstractEditHandler_wksIsAcqu,
						filePath));
				return true;
			}
		}

		if (resource instanceof IContainer) {
			try {
				IResource[] members = ((IContainer) resource).members();
				int resourceType = IResource.FILE | IResource.FOLDER
						| IResource.PROJECT;
				for (IResource member : members) {
					// Member types outside FILE, FOLDER and PROJECT give 0 after the mask and are
					// skipped.
					if ((member.getType() & resourceType) <= 0)
						continue;
					else if (containsQueuingWorkSpace(member)) {
						return true;
					}
				}
			} catch (CoreException e) {
				// A container whose members cannot be listed, such as a closed project, counts as
				// not queued; for a nested folder the caller's loop then goes on with its
				// siblings.
				log.error(e.getMessage());
				return false;
			}
		}
		return false;
	}

	/**
	 * Unlike the dequeue check there is no global early exit: the automation service is looked up
	 * once for each NMR file found during the walk.
	 */
	protected boolean containsAutoQueuingWorkSpace(List<IResource> resources) {
		if (null == resources || resources.isEmpty()) {
			log.error("Illegal argument: resources.");
			return false;
		}

		for (IResource resource : resources) {
			if (containsAutoQueuingWorkSpace(resource)) {
				return true;
			}
		}
		return false;
	}

	private boolean containsAutoQueuingWorkSpace(IResource resource) {
		if (null == resource) {
			log.warn("Illegal argument: resource.");
			return false;
		}
		// If the workspace is in the running automation experiments, return true.
		if (resource instanceof IFile) {
			if (NavigatorUtil.isNmrFile(resource)) {
				String filePath = resource.getLocation().toString()
						.replace(File.separator, "/");
				// The automation service comes from the OSGi registry; if there is no registered
				// reference or no service object, the file is treated as not running.
				ServiceReference ref = Activator.getOsgiContext()
						.getServiceReference(
								IAutomationInterface.class.getName());
				if (null == ref) {
					NMRLog.warn("Get ServiceReference failed!");
					return false;
				}
				IAutomationInterface autoInterface = (IAutomationInterface) Activator
						.getOsgiContext().getService(ref);
				if (null == autoInterface) {
					NMRLog.warn("Get automation experiment queue failed!");
					return false;
				}
				// 遍历路径判断是否相等
				List<String> autoPathList = autoInterface
						.getRunningAutomationExps();
				if (null == autoPathList || autoPathList.isEmpty())
					return false;

				// Both sides are compared after separator normalization and trimming, so on
				// Windows, where File.separator is a backslash, "C:\data\a.nmr " from the service
				// matches a file located at "C:/data/a.nmr".
				for (String path : autoPathList) {
					path = path.replace(File.separator, "/");
					if (path.trim().equals(filePath.trim())) {
						NMRLog.warn(NLS.bind(
								Messages.AbstractEditHandler_wksIsAutoAcqu,
								path));
						return true;
					}
				}
			}
		}

		if (resource instanceof IContainer) {
			try {
				IResource[] members = ((IContainer) resource).members();
				int resourceType = IResource.FILE | IResource.FOLDER
						| IResource.PROJECT;
				for (IResource member : members) {
					if ((member.getType() & resourceType) <= 0)
						continue;
					else if (containsAutoQueuingWorkSpace(member)) {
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
	 * Modal, resizable dialog with one text field and an optional validator; getValue gives the
	 * entered text after OK and null after any other button. The text style has to be set through
	 * setInputTextStyle before the dialog contents are created.
	 */
	public class CInputDialog extends Dialog {
		private String title;

		private String message;

		/**
		 * Holds the initial text, which a non-null initialValue replaces, and then the result once
		 * a button is pressed.
		 */
		private String value = "";// $NON-NLS-1$

		private IInputValidator validator = null;

		private Text text;

		/**
		 * SWT.SINGLE gives a bordered single-line field; any other value is ORed with wrap,
		 * vertical scroll and border, and the field gets a height hint of eight character lines.
		 */
		private int inputTextStyle = SWT.SINGLE;

		private Text errorMessageText;

		private String errorMessage = null;

		public CInputDialog(Shell parentShell, String dialogTitle,
				String dialogMessage, String initialValue,
				IInputValidator validator) {
			super(parentShell);
			setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL
					| SWT.BORDER | getDefaultOrientation());
			title = dialogTitle;
			message = dialogMessage;
			if (initialValue != null) {
				value = initialValue;
			}
			this.validator = validator;
		}

		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			if (title != null) {
				shell.setText(title);
			}
		}

		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);
			if (message != null) {
				SWTUtil.createLabel(composite, message, new GridData());
			}
			int style = inputTextStyle;
			GridData gd = new GridData(GridData.FILL_BOTH);
			if (inputTextStyle == SWT.SINGLE) {
				style |= SWT.BORDER;
			} else {
				style |= SWT.WRAP | SWT.V_SCROLL | SWT.BORDER;
				int height = SWTUtil.convertHeightInCharsToPixels(composite
						.getFont(), 1) * 8;
				gd.heightHint = height;
			}
			text = SWTUtil.createText(composite, style, "", gd);// $NON-NLS-1$
			// Every edit, including the programmatic setText made once the buttons exist, runs the
			// validator again.
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateInput();
				}
			});

			// The error line exists only when there is a validator; without one, setErrorMessage
			// just stores the text.
			if (validator != null) {
				errorMessageText = SWTUtil.createText(composite, SWT.READ_ONLY
						| SWT.WRAP, "", // $NON-NLS-1$
						new GridData(GridData.FILL_HORIZONTAL));
				errorMessageText.setBackground(errorMessageText.getDisplay()
						.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				// Applies any message that was set before the dialog area existed.
				setErrorMessage(errorMessage);
			}
			applyDialogFont(composite);
			return composite;
		}

		/**
		 * The initial text is set only after the buttons exist, so the validation that its modify
		 * event triggers can already enable or disable OK.
		 */
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			text.setFocus();
			if (value != null) {
				text.setText(value);
				text.selectAll();
			}
		}

		/**
		 * Any button other than OK sets value to null, so a null from getValue marks a cancel,
		 * while an empty entry gives "".
		 */
		protected void buttonPressed(int buttonId) {
			if (buttonId == IDialogConstants.OK_ID) {
				value = text.getText();
			} else {
				value = null;
			}
			super.buttonPressed(buttonId);
		}

		public String getValue() {
			return value;
		}

		protected void validateInput() {
			String errorMessage = null;
			if (validator != null) {
				errorMessage = validator.isValid(text.getText());
			}
			setErrorMessage(errorMessage);
		}

		/**
		 * A null message shows a blank placeholder of a space, a newline and a space, and hides
		 * the line. A message that is only whitespace also stays hidden but still disables OK,
		 * since OK is enabled only for null. Example: a validator returning " " hides the line and
		 * disables OK.
		 */
		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
			if (errorMessageText != null && !errorMessageText.isDisposed()) {
				errorMessageText.setText(errorMessage == null ? " \n " : //$NON-NLS-1$ 
								errorMessage);
				boolean hasError = errorMessage != null
						&& StringConverter.removeWhiteSpaces(errorMessage)
								.length() > 0;
				errorMessageText.setEnabled(hasError);
				errorMessageText.setVisible(hasError);
				errorMessageText.getParent().update();
				Control button = getButton(IDialogConstants.OK_ID);
				if (button != null) {
					button.setEnabled(errorMessage == null);
				}
			}
		}

		public void setInputTextStyle(int style) {
			inputTextStyle = style;
		}
	}

	/**
	 * Variant of CInputDialog whose button bar holds a single OK button; input handling,
	 * validation and getValue work the same way.
	 */
	public class MessageInputDialog extends Dialog {
		private String title;

		private String message;

		private String value = "";// $NON-NLS-1$

		private IInputValidator validator = null;

		private Text text;

		private int inputTextStyle = SWT.SINGLE;

		private Text errorMessageText;

		private String errorMessage = null;

		public MessageInputDialog(Shell parentShell, String dialogTitle,
				String dialogMessage, String initialValue,
				IInputValidator validator) {
			super(parentShell);
			setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL
					| SWT.BORDER | getDefaultOrientation());
			title = dialogTitle;
			message = dialogMessage;
			if (initialValue != null) {
				value = initialValue;
			}
			this.validator = validator;
		}

		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			if (title != null) {
				shell.setText(title);
			}
		}

		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);
			if (message != null) {
				SWTUtil.createLabel(composite, message, new GridData());
			}
			int style = inputTextStyle;
			GridData gd = new GridData(GridData.FILL_BOTH);
			if (inputTextStyle == SWT.SINGLE) {
				style |= SWT.BORDER;
			} else {
				style |= SWT.WRAP | SWT.V_SCROLL | SWT.BORDER;
				int height = SWTUtil.convertHeightInCharsToPixels(composite
						.getFont(), 1) * 8;
				gd.heightHint = height;
			}
			text = SWTUtil.createText(composite, style, "", gd);// $NON-NLS-1$
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateInput();
				}
			});

			if (validator != null) {
				errorMessageText = SWTUtil.createText(composite, SWT.READ_ONLY
						| SWT.WRAP, "", // $NON-NLS-1$
						new GridData(GridData.FILL_HORIZONTAL));
				errorMessageText.setBackground(errorMessageText.getDisplay()
						.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				setErrorMessage(errorMessage);
			}
			applyDialogFont(composite);
			return composite;
		}

		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			text.setFocus();
			if (value != null) {
				text.setText(value);
				text.selectAll();
			}
		}

		// Suppresses the default buttons; only the OK button from initializeBounds is shown.
		@Override
		protected Button createButton(Composite parent, int id, String label,
				boolean defaultButton) {
			return null;
		}

		/**
		 * Runs after the dialog contents, including the suppressed default buttons, have been
		 * built. OK is added by calling Dialog's own createButton directly, since the override
		 * returns null, and from then on getButton(OK_ID) finds it for setErrorMessage.
		 */
		@Override
		protected void initializeBounds() {
			Composite comp = (Composite) getButtonBar();
			super.createButton(comp, IDialogConstants.OK_ID, " OK ", false); //$NON-NLS-1$
			super.initializeBounds();
		}

		/**
		 * Same rule as in CInputDialog: pressing OK copies the text into value, and any other
		 * button id sets it to null.
		 */
		protected void buttonPressed(int buttonId) {
			if (buttonId == IDialogConstants.OK_ID) {
				value = text.getText();
			} else {
				value = null;
			}
			super.buttonPressed(buttonId);
		}

		public String getValue() {
			return value;
		}

		protected void validateInput() {
			String errorMessage = null;
			if (validator != null) {
				errorMessage = validator.isValid(text.getText());
			}
			setErrorMessage(errorMessage);
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
			if (errorMessageText != null && !errorMessageText.isDisposed()) {
				errorMessageText.setText(errorMessage == null ? " \n " : //$NON-NLS-1$ 
								errorMessage);
				boolean hasError = errorMessage != null
						&& StringConverter.removeWhiteSpaces(errorMessage)
								.length() > 0;
				errorMessageText.setEnabled(hasError);
				errorMessageText.setVisible(hasError);
				errorMessageText.getParent().update();
				Control button = getButton(IDialogConstants.OK_ID);
				if (button != null) {
					button.setEnabled(errorMessage == null);
				}
			}
		}

		public void setInputTextStyle(int style) {
			inputTextStyle = style;
		}
	}

	/**
	 * The walk over each resource runs only while RepackagingState reports a non-empty repacking
	 * or processing flag set; when both sets are empty it is skipped.
	 */
	protected boolean containsRepackingWorkSpace(List<IResource> resources) {
		if (null == resources || resources.isEmpty()) {
			log.error("Illegal argument: resources.");
			return false;
		}

		if (!RepackagingState.repackingFlagIsEmpty() || !RepackagingState.processFlagIsEmpty()) {
			for (IResource resource : resources) {
				if (containsRepackingWorkSpace(resource)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Recursive like the queue check: an NMR file counts when its normalized path is being
	 * repacked or processed, and a container counts when any file, folder or project member does;
	 * a failure to list the members gives false.
	 */
	private boolean containsRepackingWorkSpace(IResource resource) {
		if (null == resource) {
			log.warn("Illegal argument: resource.");
			return false;
		}

		// If the workspace is being repackaged or processed, return true.
		if (resource instanceof IFile) {
			if (!NavigatorUtil.isNmrFile(resource))
				return false;
			String filePath = resource.getLocation().toString()
					.replace(File.separator, "/");
			if (RepackagingState.isRepacking(filePath) || RepackagingState.isProcessing(filePath)) {
				NMRLog.warn(NLS.bind(Messages.AbstractEditHandler_wksInProcess,
						filePath));
				return true;
			}
		}

		if (resource instanceof IContainer) {
			try {
				IResource[] members = ((IContainer) resource).members();
				int resourceType = IResource.FILE | IResource.FOLDER
						| IResource.PROJECT;
				for (IResource member : members) {
					if ((member.getType() & resourceType) <= 0)
						continue;
					else if (containsRepackingWorkSpace(member)) {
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
	 * The checks run in this order and each rejection is logged: repacking first, then existence,
	 * directory, a case-sensitive "nmr" extension and the HDF5 test. Example: "Run.NMR" fails the
	 * extension test because "NMR" does not equal "nmr".
	 */
	protected boolean checkNmrFile(IFile ifile) {
		if (null == ifile) {
			log.error("Illegal argument: ifile.");
			return false;
		}

		File file = ifile.getLocation().toFile();
		String filePath = ifile.getLocation().toString();
		if (RepackagingState.isRepacking(filePath)) {
			NMRLog.warn("Nmrfile is being repackaged, please perform other operations after completion!");
			return false;
		}

		if (!file.exists()) {
			NMRLog.error(NLS.bind("{0} doesn't exist in the local system.",
					filePath));
			return false;
		}

		if (file.isDirectory()) {
			NMRLog.error(NLS.bind("{0} is a folder in the local system.",
					filePath));
			return false;
		}

		String fileExtension = ifile.getFileExtension();
		if (fileExtension != null && fileExtension.equals("nmr")
				&& WnmrIn.isHDF5File(file))
			return true;

		NMRLog.error(NLS.bind("{0} is an invalid NMR file.", filePath)); //$NON-NLS-1$

		return false;
	}

	/**
	 * Delegates to Util.verifyPassWord with the file's absolute local path; a null file gives
	 * false.
	 */
	public boolean verifyPassword(IFile ifile) {
		if (null == ifile) {
			log.error("Input is invalid"); //$NON-NLS-1$
			return false;
		}

		File file = ifile.getLocation().toFile();
		return Util.verifyPassWord(file.getAbsolutePath());
	}

	/**
	 * Returns Util.isDataLock's answer for the local file; a null file gives false rather than an
	 * error.
	 */
	protected boolean isDataLock(IFile ifile) {
		if (null == ifile) {
			log.error("Illegal argument: ifile.");
			return false;
		}

		File file = ifile.getLocation().toFile();
		return Util.isDataLock(file, new boolean[] { true });
	}

}
