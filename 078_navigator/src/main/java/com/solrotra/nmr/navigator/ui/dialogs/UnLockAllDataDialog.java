/*
 * Lets the user pick a directory, scans it recursively into a checkbox tree of folder nodes and
 * .nmr file nodes, and returns the checked files when OK is pressed. The directory comes from the
 * workspace root, from the Browse dialog or from Enter in the text field. Each change goes through
 * updateDirTree, which rebuilds the tree model from scratch and stores its top-level node in
 * dirRootNode. Checking a node checks its whole subtree and gray-checks its ancestors, and Select
 * All and Deselect All act on dirRootNode. okPressed gathers the checked file leaves into
 * selectedFileList, which the caller reads through getSelectedPaths() after the dialog closes.
 */
package com.solrotra.nmr.navigator.ui.dialogs;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.navigator.model.DirTreeContentProvider;
import com.solrotra.nmr.navigator.model.TreeLabelProvider;
import com.solrotra.nmr.navigator.model.TreeNode;
import com.solrotra.nmr.navigator.model.TreeParentNode;
import com.solrotra.nmr.navigator.util.Messages;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TouchEvent;
import org.eclipse.swt.events.TouchListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UnLockAllDataDialog extends Dialog {

	/** Source Group **/
	private Text dirText;

	/**
	 * Directory last scanned or entered; it starts at the workspace root and is where the Browse
	 * dialog opens.
	 */
	private String currDir = "";
	private CustomCheckboxTreeViewer dirTree;
	/**
	 * Viewer input that is never shown; after a scan its first child is the node for the scanned
	 * directory.
	 */
	private TreeParentNode dirTreeRoot = new TreeParentNode("", null);
	/**
	 * First child of dirTreeRoot when it is a TreeParentNode, or null when nothing was scanned;
	 * both select buttons depend on it.
	 */
	private TreeParentNode dirRootNode = null;
	private Button selectAllButton;
	private Button deselectAllButton;
	/**
	 * Result for the caller; it stays null unless OK found at least one checked file.
	 */
	private List<File> selectedFileList = null;

	public UnLockAllDataDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL
				| getDefaultOrientation());
		currDir = NmrUser.wksRoot;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.UnLockAllDataDialog_unlock);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 700);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginHeight = 20;
		gridLayout.marginWidth = 10;
		mainComposite.setLayout(gridLayout);

		createSourceGroup(mainComposite);
		createTreeGroup(mainComposite);
		createSelDeselGroup(mainComposite);

		// Must run after the three create methods, because it writes into dirText and dirTree and
		// toggles the select buttons.
		initWidgetValues();
		return mainComposite;
	}

	private void initWidgetValues() {
		dirText.setText(currDir);
		// fromBrowse is false because dirText was already filled on the line above.
		updateDirTree(currDir, false);
	}

	private void createSourceGroup(Composite mainComposite) {
		SWTUtil.createLabel(mainComposite, Messages.UnLockAllDataDialog_directory,
				new GridData(SWT.FILL, SWT.CENTER, false, false));
		dirText = new Text(mainComposite, SWT.BORDER);
		dirText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		dirText.setEditable(false);
		dirText.setForeground(ResourcesBuffer.getSystemColor(SWT.COLOR_BLACK));
		// Touch input moves keyboard focus into the field so that it can receive the Enter key.
		dirText.addTouchListener(new TouchListener() {
			@Override
	        public void touch(TouchEvent e) {
				dirText.setFocus();
				dirText.forceFocus();
	        }
        });
		
		dirText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// The field is not editable, so Enter rescans the directory that is already shown.
				if(e.keyCode == SWT.CR){
					currDir = dirText.getText();
					updateDirTree(currDir, false);
				}
			}
		});

		Button dirButton = SWTUtil.createButton(mainComposite, SWT.PUSH, Messages.UnLockAllDataDialog_browse
				+ "...", null);
		dirButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openDirectoryDialog();
			}
		});
	}

	private void createTreeGroup(Composite mainComposite) {
		Composite treeGroup = new Composite(mainComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		treeGroup.setLayout(gridLayout);
		treeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3,
				1));

		createDirTree(treeGroup);
	}

	private void createDirTree(Composite treeGroup) {

		ScrolledComposite dirScrolledComp = new ScrolledComposite(treeGroup,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		dirScrolledComp.setExpandHorizontal(true);
		dirScrolledComp.setExpandVertical(true);
		dirScrolledComp.setAlwaysShowScrollBars(false);
		dirScrolledComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		dirScrolledComp.setLayout(new FillLayout());

		Composite dirComp = new Composite(dirScrolledComp, 65536);
		dirComp.setLayout(new FillLayout());

		dirTree = new CustomCheckboxTreeViewer(dirComp);
		dirTree.setContentProvider(new DirTreeContentProvider());
		dirTree.setLabelProvider(new TreeLabelProvider());
		dirTree.setInput(dirTreeRoot);
		
		// Folder nodes always pass this filter, while file nodes are shown only when they are
		// locked HDF5 files.
		UnLockTreeViewerFilter filter = new UnLockTreeViewerFilter();
		dirTree.setFilters(new ViewerFilter[] { filter });

		dirTree.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Checking a node gray-checks its ancestors and checks all its descendants;
				// unchecking clears the descendants and recomputes the ancestors from their
				// siblings.
				setGrayCheckedOfParents(event.getElement(), event.getChecked());
				dirTree.setSubtreeChecked(event.getElement(), event.getChecked());
			}
		});

		dirScrolledComp.setContent(dirComp);
		dirScrolledComp.setMinSize(dirComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	private void createSelDeselGroup(Composite mainComposite) {
		Composite buttonComposite = new Composite(mainComposite, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(2, false));
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
				false, 3, 1));

		selectAllButton = SWTUtil.createButton(buttonComposite, SWT.PUSH, Messages.UnLockAllDataDialog_selectall,
				null);
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dirTree.setSubtreeChecked(dirRootNode, true);
			}
		});
		// Both buttons start disabled and are enabled by updateDirTree only once dirRootNode
		// exists.
		selectAllButton.setEnabled(false);

		deselectAllButton = SWTUtil.createButton(buttonComposite, SWT.PUSH, Messages.UnLockAllDataDialog_deselectall,
				null);
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dirTree.setSubtreeChecked(dirRootNode, false);
			}
		});
		deselectAllButton.setEnabled(false);
	}

	/**
	 * Open a dialog to choose Directories
	 */
	private void openDirectoryDialog() {
		DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
		directoryDialog.setText(Messages.UnLockAllDataDialog_browse);
		// Falls back to the workspace root so the dialog always opens at a real starting path.
		if (currDir == null || currDir.isEmpty()) {
			currDir = NmrUser.wksRoot;
		}
		directoryDialog.setFilterPath(currDir);
		String dir = directoryDialog.open();
		if (dir != null) {
			File file = new File(dir);
			// A path with no parent is a filesystem root, which is rejected with a warning and
			// leaves the tree as it was.
			if (file.getParentFile() == null) {
				MessageDialog.openWarning(getShell(), Messages.UnLockAllDataDialog_error, Messages.UnLockAllDataDialog_notroot);
				return;
			}
			updateDirTree(dir, true);
		}
	}

	/**
	 * Clears the model, rescans selectedDir, refreshes the viewer and then selects the scanned
	 * directory's node. A missing or empty path leaves the tree empty and both buttons disabled.
	 * The text field is written only for Browse, because on the Enter path it already holds the
	 * path.
	 */
	public void updateDirTree(String selectedDir, boolean fromBrowse) {
		if (!selectedDir.isEmpty() && fromBrowse) {
			dirText.setText(selectedDir);
		}
		resetTreeModel();
		setupImportDirProgress(selectedDir);

		// The viewer keeps the same dirTreeRoot input, so it must be refreshed to show the rebuilt
		// children.
		dirTree.refresh();

		// select the root directory node of the tree.
		if (dirTreeRoot.hasChildren()) {
			// A scan adds exactly one child to dirTreeRoot, so the first child is the scanned
			// directory.
			TreeNode node = dirTreeRoot.getChildren().get(0);
			if (node instanceof TreeParentNode) {
				dirRootNode = (TreeParentNode) node;
			}
		}
		if (dirRootNode != null) {
			dirTree.setSelection(new StructuredSelection(dirRootNode));
			selectAllButton.setEnabled(true);
			deselectAllButton.setEnabled(true);
		} else {
			selectAllButton.setEnabled(false);
			deselectAllButton.setEnabled(false);
		}
	}

	private void resetTreeModel() {
		if (dirTreeRoot.hasChildren()) {
			dirTreeRoot.removeChildren();
		}
		dirRootNode = null;
	}

	// set up import directory progress
	private void setupImportDirProgress(String selectedDir) {
		// An empty or nonexistent path returns early and leaves the tree model already cleared by
		// updateDirTree.
		if (selectedDir == null || selectedDir.isEmpty()) {
			return;
		}
		File selectedFile = new File(selectedDir);
		if (!selectedFile.exists()) {
			return;
		}
		importDirectory(selectedDir);

	}

	// import an new directory, and delete all directory tree cached
	protected void importDirectory(String selectedDir) {
		// clean all cache of tree model
		resetTreeModel();
		File selectedFile = new File(selectedDir);
		if (!selectedFile.exists()) {
			return;
		}
		// set root path to be input
		scanDirAndBuildDirTree(dirTreeRoot, selectedFile);
		// currDir changes only after a successful scan, so the next Browse opens at the directory
		// now shown.
		currDir = selectedDir;
	}

	// scan the selected directory, and build tree for directory
	private void scanDirAndBuildDirTree(TreeParentNode parentNode,
			File selectedFile) {

		// ignore other file type except .nmr file
		if (selectedFile.isFile() && !selectedFile.getName().endsWith(".nmr")) {
			return;
		}

		TreeParentNode selectedNode = null;
		// if isDiskDir, name == absolutePath
		if (isDiskDir(selectedFile)) {
			selectedNode = new TreeParentNode(selectedFile.getAbsolutePath(),
					selectedFile);
		} else {
			selectedNode = new TreeParentNode(selectedFile.getName(),
					selectedFile);
		}

		// Both links are needed: setGrayCheckedOfParents walks upward through getParentNode, and
		// getSelectedPaths walks downward through getChildren.
		parentNode.addChild(selectedNode);
		selectedNode.setParentNode(parentNode);

		// Each directory gets a node even when it is empty or unreadable, so such folders still
		// appear in the tree.
		File[] files = selectedFile.listFiles();
		// listFiles() returns null when the file is not a readable directory.
		if (files == null) {
			return;
		}

		for (File file : files) {
			if (file.isDirectory()) {
				// Skips the recycle bin, system volume and workspace metadata folders by exact
				// name at every depth.
				if(file.getName().equals("$RECYCLE.BIN") 
						|| file.getName().equals("System Volume Information")
						|| file.getName().equals(".metadata")){
					continue;
				}
				scanDirAndBuildDirTree(selectedNode, file);
			} else if (file.isFile() && file.getName().endsWith(".nmr")) {
				// Files inside a directory become leaf TreeNodes, and these leaves are the only
				// nodes that getSelectedPaths can return.
				TreeNode nmrFileNode = new TreeNode(file.getName(), file);
				selectedNode.addChild(nmrFileNode);
				nmrFileNode.setParentNode(selectedNode);
			}
		}
	}

	/**
	 * @return If the file is disk directory, return true, else return false.
	 */
	public static boolean isDiskDir(final File file) {
		// Only an existing path with no parent counts as a disk root.
		if (file.exists() && null == file.getParent())
			return true;
		return false;
	}

	/**
	 * On check, every ancestor up to dirTreeRoot is gray-checked. On uncheck, the parent stays
	 * gray-checked while any of its children is still checked; otherwise it is cleared and the
	 * same test repeats one level up. For example, unchecking a.nmr in folder D while b.nmr stays
	 * checked keeps D gray-checked. If D had only a.nmr, D is cleared and D's own siblings decide
	 * its parent's state.
	 */
	private void setGrayCheckedOfParents(Object element, Boolean isChecked) {
		TreeNode treeNode = (TreeNode) element;
		TreeParentNode parentNode = treeNode.getParentNode();
		if (parentNode == null) {
			return;
		}
		if (isChecked) {
			// gray check all parents
			while (parentNode != null) {
				dirTree.setGrayChecked(parentNode, true);
				parentNode = parentNode.getParentNode();
			}
		} else {
			boolean hasCheckedNode = false;
			for (TreeNode node : parentNode.getChildren()) {
				if (dirTree.getChecked(node)) {
					hasCheckedNode = true;
					break;
				}
			}
			if (hasCheckedNode) {
				dirTree.setGrayChecked(parentNode, true);
				setGrayCheckedOfParents(parentNode, true);
			} else {
				dirTree.setGrayChecked(parentNode, false);
				setGrayCheckedOfParents(parentNode, false);
			}
		}

	}

	public List<File> getSelectedPaths() {
		return selectedFileList;
	}

	/**
	 * Recursively collects the checked leaves. Folder nodes add nothing themselves, so checking a
	 * folder counts only through the leaves that setSubtreeChecked checked under it. The result is
	 * null only for a null node, meaning no directory was loaded.
	 */
	private List<File> getSelectedPaths(TreeNode node) {
		if (node == null) {
			return null;
		}
		List<File> pathList = new CopyOnWriteArrayList<File>();

		if (node instanceof TreeParentNode) {
			List<TreeNode> childenNode = ((TreeParentNode) node).getChildren();
			for (TreeNode childNode : childenNode) {
				pathList.addAll(getSelectedPaths(childNode));
			}
		} else {
			if (dirTree.getChecked(node)) {
				pathList.add(node.getPath());
			}
		}
		return pathList;
	}

	@Override
	protected void okPressed() {
		// getSelectedPaths gets null when no directory was loaded, and the check below treats that
		// like an empty selection.
		selectedFileList = getSelectedPaths(dirRootNode);
		if (selectedFileList == null || selectedFileList.isEmpty()) {
			MessageDialog.openError(getShell(), Messages.UnLockAllDataDialog_error, Messages.UnLockAllDataDialog_nodata);
			// Reset so the caller never sees an empty list; returning early keeps the dialog open.
			selectedFileList = null;
			return;
		}
		super.okPressed();
	}
}
