/*
 * A modal JFace dialog that shows a tree of NmrDataSet groups and records the name of the group
 * the user selects. createTreeViewer wires a content provider, a filter that hides anything other
 * than a data set, and a label provider that prefers a locale-specific display name. A context
 * menu action adds a new group under the selected group, or under the top set when nothing is
 * selected. It then writes the whole top set to the active data set's file. getSelectResult
 * returns the last selected name after the dialog closes.
 */
package com.solrotra.nmr.process.parameterpage.editor.dialog;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParaStruct;
import com.solrotra.nmr.process.parameterpage.others.Messages;

import java.util.Locale;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;

public class GroupSelectionDialog extends Dialog {
	private Logger log = LoggerFactory.getLogger(this.getClass());

	private NmrDataSet uiParameterSet = null;
	private TreeViewer treeViewer;
	/**
	 * Starts empty and holds the name of the most recently selected group; a selection with no
	 * element leaves the previous name in place.
	 */
	private String resultSelection = "";
	private String message;

	private Button okButton;
	private Button cancelButton;

	public GroupSelectionDialog(final Shell parentShell,
			final NmrDataSet uiParameterGroup) {
		super(parentShell);
		log.debug("Constructor");

		this.setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.MAX
				| SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation());
		setMessage(Messages.GroupSelectionDialog_message);

		uiParameterSet = uiParameterGroup;
	}

	public String getSelectResult() {
		return resultSelection;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		log.debug("Create dialog area");
		initializeDialogUnits(parent);
		final Composite composite = (Composite) super.createDialogArea(parent);
		final GridLayout gridLayout = new GridLayout(1, false);
		composite
				.setLayout(gridLayout);

		final Label messageLabel = new Label(composite, SWT.NONE);
		if (message != null) {
			messageLabel.setText(message);
		}
		messageLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

		createTreeViewer(composite);

		return composite;
	}

	/**
	 * The tree sits inside a composite that serves as the content of a scrolled composite, which
	 * is set to grow with the dialog area in both directions.
	 */
	protected void createTreeViewer(final Composite parent) {
		log.debug("Create tree viewer");

		final ScrolledComposite scrolledComposite = new ScrolledComposite(parent,
				SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		final Composite composite = new Composite(scrolledComposite, 65536);
		composite.setLayout(new FillLayout());

		treeViewer = new TreeViewer(composite,
				SWT.SINGLE | SWT.BORDER);
		scrolledComposite.setContent(composite);

		final Point point = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		composite.setSize(point);

		treeViewer.setContentProvider(getContentProvider());
		treeViewer.setLabelProvider(getLabelProvider());
		// The cast to NmrDataSet relies on the filter added below, which lets only data sets into
		// the tree.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				final IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				final Object firstEle = selection.getFirstElement();

				if (firstEle != null) {
					resultSelection = ((NmrDataSet) firstEle).getName();
				}
			}
		});
		treeViewer.addFilter(getFilter());
		creatTableMenu();

		// A level of -1 expands every level when the input is set.
		treeViewer.setAutoExpandLevel(-1);
		// The content provider shows the children of its input, so wrapping the top set in a
		// temporary set makes the top set itself appear as the single root node.
		final NmrDataSet tempParaSet = new NmrDataSet("Temp");
		tempParaSet.addNmrData(uiParameterSet);
		treeViewer.setInput(tempParaSet);
	}

	private void creatTableMenu() {
		final MenuManager menuManager = new MenuManager();
		final Action addGroupAction = new Action(
				Messages.GroupSelectionDialog_addGroupActionName) {
			@Override
			public void run() {
				final StructuredSelection selections = (StructuredSelection) treeViewer
						.getSelection();
				// Adds under the selected group, or under the top set when nothing is selected.
				final NmrDataSet currGroup = selections.isEmpty() ? uiParameterSet : (NmrDataSet) (selections
						.getFirstElement());
				// The new group is created only if the add dialog closes with OK; it is named with
				// the value that dialog returns.
				final AddGroupDialog dialog = new AddGroupDialog(
						Display.getCurrent().getActiveShell(), uiParameterSet);
				if (dialog.open() == IDialogConstants.OK_ID) {
					final String newGroupName = dialog.getNewGroupName();
					final NmrDataSet newGroup = new NmrDataSet(newGroupName);
					currGroup.addNmrData(newGroup);
					// The tree is refreshed and fully expanded so that the new group is shown at
					// once.
					treeViewer.refresh();
					treeViewer.expandAll();

					// The whole top set is written to the file path and tree path of the active
					// data set, under the top set's name, and not only the new group.
					final NmrDataID id = NmrDataCenter.getInstance()
							.getActiveNmrDataSetID();
					try {
						new WnmrOut().writeParaUI(id.filePath, id.treePath,
								uiParameterSet.getName(), uiParameterSet);
					} catch (final HDFException e) {
						NmrDPLog.proLogger().error(e.getMessage());
						NmrDPLog.proLogger().error("Save ui paraset in worksapce failed!");
					}
				}
			}
		};

		menuManager.add(addGroupAction);
		final Menu menu = menuManager.createContextMenu(treeViewer.getTree().getShell());
		treeViewer.getTree().setMenu(menu);
	}

	private IBaseLabelProvider getLabelProvider() {
		return new LabelProvider() {
			@Override
			public String getText(final Object element) {
				if (element instanceof NmrDataSet) {
					final NmrDataSet nmrDataSet = (NmrDataSet) element;
					final String name = nmrDataSet.getName();
					// Looks up an attribute whose key is the NAME attribute string, an underscore
					// and the default locale string, and falls back to the set's own name when
					// that attribute is missing or empty.
					String displayName = nmrDataSet
							.getAttribute(UIParaStruct.UIParaAttributes.NAME.toString()
									+ "_" + Locale.getDefault().toString());
					if ((displayName == null) || (displayName.isEmpty())) {
						displayName = name;
					}

					return displayName;
				}

				// Anything other than a data set gets no text, though the filter keeps such
				// elements out of the tree.
				return null;
			}
		};
	}

	private ITreeContentProvider getContentProvider() {
		log.debug("Get content provider");
		return new ITreeContentProvider() {

			@Override
			public void inputChanged(final Viewer viewer, final Object oldInput,
					final Object newInput) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public Object getParent(final Object element) {
				if (element instanceof NmrData) {
					return ((NmrData) element).getParent();
				}
				return null;
			}

			// Reports children only when at least one child is itself a data set, so a set that
			// holds only other data shows no expand arrow once the filter hides those items.
			@Override
			public boolean hasChildren(final Object element) {
				if (element instanceof NmrDataSet) {
					final NmrData[] children = ((NmrDataSet) element).getContents();
					for (final NmrData child : children) {
						if (child instanceof NmrDataSet) {
							return true;
						}
					}

					return false;
				}
				return false;
			}

			// The top-level elements are the children of the input, which here is the temporary
			// wrapper set.
			@Override
			public Object[] getElements(final Object inputElement) {
				return getChildren(inputElement);
			}

			@Override
			public Object[] getChildren(final Object parentElement) {
				if (parentElement instanceof NmrDataSet) {
					return ((NmrDataSet) parentElement).getContents();
				}
				return null;
			}
		};
	}

	/**
	 * Accepts only NmrDataSet elements, so plain data entries never reach the labels or the
	 * selection listener.
	 */
	private ViewerFilter getFilter() {
		log.debug("Get resource filter");
		return new ViewerFilter() {
			@Override
			public boolean select(final Viewer viewer, final Object parentElement,
					final Object element) {
				if (element instanceof NmrDataSet) {
					return true;
				}
				return false;
			}
		};
	}

	protected void createButtonsForButtonBar(final Composite parent) {
		log.debug("Create buttons for button bar");

		okButton = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);

		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Only delegates to the superclass; resultSelection is not cleared on Cancel, so callers need
	 * to check the return code of open.
	 */
	@Override
	protected void buttonPressed(final int buttonId) {
		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.GroupSelectionDialog_title); 
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 300 by 400 pixels; the shell is resizable.
		return new Point(300, 400); 
	}
}
