/*
 * A modal picker for workspace projects and folders. createDialogArea builds the tree, sets its
 * root and preselects the given path. The OK button is enabled only while a container is selected,
 * and double-clicking a container also confirms the choice. okPressed records the container and
 * its relative path before closing, so the getters return null until then. The nested content
 * provider gives each container's accessible sub-containers as its children, so files never
 * appear.
 */
package com.solrotra.nmr.common.ui.dialogs;

import com.solrotra.nmr.common.ui.misc.WorkbenchLabelProvider;
import com.solrotra.nmr.common.ui.util.Messages;
import com.solrotra.nmr.common.ui.util.SWTUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user pick a project or folder of the workspace. The tree starts at the input container
 * (the workspace root unless setInput gives another) and opens at the container whose workspace
 * path is the selected path given to the constructor. After OK, getResultPath gives the workspace
 * path of the chosen container without its leading '/', for example "user/exp", and
 * getSelectedObject gives the container itself.
 */
public class ContainerSelectionDialog extends Dialog {

	private String title;

	private String message;

	private String selectedPath;

	/**
	 * Stays null until setInput is called; if still null, createDialogArea fills it with the
	 * workspace root, so setInput must come before open.
	 */
	private IContainer input = null;

	/**
	 * Created in createDialogArea; getSelectedContainer reads its selection and needs it to exist.
	 */
	private TreeViewer viewer = null;

	private IContainer selectedObject = null;

	private String resultPath = null;

	public ContainerSelectionDialog(Shell parentShell, String title, String message, String selectedPath) {
		super(parentShell);
		this.title = title;
		this.message = message;
		this.selectedPath = selectedPath;
	}

	public void setInput(IContainer input) {
		this.input = input;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title == null || title.isEmpty() ? Messages.ContainerSelectionDialog_title : title);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		SWTUtil.createLabel(composite, message == null || message.isEmpty()
				? Messages.ContainerSelectionDialog_message : message, null);

		viewer = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = convertWidthInCharsToPixels(60);
		gd.heightHint = convertHeightInCharsToPixels(18);
		viewer.getTree().setLayoutData(gd);
		viewer.setContentProvider(new ContainerContentProvider());
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		// Re-enables or disables OK on every selection change, so selecting a file-less spot or
		// clearing the selection blocks OK.
		viewer.addSelectionChangedListener(event -> updateOkButton());
		// Double-clicking anything but a container does nothing, so the dialog never closes
		// without a valid choice.
		viewer.addDoubleClickListener(event -> {
			if (getSelectedContainer() != null) {
				okPressed();
			}
		});

		if (input == null) {
			input = ResourcesPlugin.getWorkspace().getRoot();
		}
		viewer.setInput(input);

		if (selectedPath != null && !selectedPath.trim().isEmpty()) {
			// The path is looked up from the workspace root, not from the input, so it must be a
			// workspace path even when the tree starts lower. A file or a missing path leaves
			// nothing selected, and true makes the tree expand to show the selected container.
			IResource resource = input.getWorkspace().getRoot().findMember(new Path(selectedPath.trim()));
			if (resource instanceof IContainer) {
				viewer.setSelection(new StructuredSelection(resource), true);
			}
		}
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The buttons are created after the dialog area, so the OK state of any preselection is
		// set here. updateOkButton checks for a null button because selection events can arrive
		// before the button exists.
		updateOkButton();
	}

	private void updateOkButton() {
		if (getButton(IDialogConstants.OK_ID) != null) {
			getButton(IDialogConstants.OK_ID).setEnabled(getSelectedContainer() != null);
		}
	}

	private IContainer getSelectedContainer() {
		Object element = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		return element instanceof IContainer ? (IContainer) element : null;
	}

	@Override
	protected void okPressed() {
		selectedObject = getSelectedContainer();
		// Returning without calling super keeps the dialog open when no container is selected.
		if (selectedObject == null) {
			return;
		}
		// makeRelative drops the leading '/': the folder /user/exp gives "user/exp".
		resultPath = selectedObject.getFullPath().makeRelative().toString();
		super.okPressed();
	}

	/**
	 * Workspace path of the chosen container without the leading '/', or null before OK.
	 */
	public String getResultPath() {
		return resultPath;
	}

	/**
	 * The chosen IContainer, or null before OK.
	 */
	public Object getSelectedObject() {
		return selectedObject;
	}

	/**
	 * Children of a container are its accessible sub-containers.
	 */
	private static class ContainerContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			List<IContainer> children = new ArrayList<IContainer>();
			// An inaccessible container, such as a closed project, shows no children.
			if (parentElement instanceof IContainer && ((IContainer) parentElement).isAccessible()) {
				try {
					for (IResource member : ((IContainer) parentElement).members()) {
						if (member instanceof IContainer && member.isAccessible()) {
							children.add((IContainer) member);
						}
					}
				} catch (CoreException e) {
					// An unreadable container shows no children.
				}
			}
			return children.toArray();
		}

		@Override
		public Object getParent(Object element) {
			return element instanceof IResource ? ((IResource) element).getParent() : null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// Lists the members to answer, so the tree shows an expand arrow only for containers
			// that really have accessible sub-containers.
			return getChildren(element).length > 0;
		}
	}

}
