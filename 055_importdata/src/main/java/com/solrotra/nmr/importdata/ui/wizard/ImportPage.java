package com.solrotra.nmr.importdata.ui.wizard;

import com.solrotra.nmr.common.ui.dialogs.ContainerSelectionDialog;
import com.solrotra.nmr.common.ui.dialogs.SetPasswordDialog;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.importdata.language.Messages;
import com.solrotra.nmr.importdata.logic.ImportPageUtil;
import com.solrotra.nmr.importdata.ui.help.CustomCheckboxTreeViewer;
import com.solrotra.nmr.importdata.ui.model.DirTreeContentProvider;
import com.solrotra.nmr.importdata.ui.model.FileTreeContentProvider;
import com.solrotra.nmr.importdata.ui.model.TreeLabelProvider;
import com.solrotra.nmr.importdata.ui.model.TreeNode;
import com.solrotra.nmr.importdata.ui.model.TreeParentNode;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Main page of the import wizard, provides the ability to choose a source directory, the
 * resources to import and the destination container.
 */
public class ImportPage extends WizardPage
{
    private Combo dirCombo;

    private Text folderText;

    private String selectedDir;

    private String lastDir = null;

    private CustomCheckboxTreeViewer dirTree;

    private TreeViewer fileTree;

    private TreeParentNode dirTreeRoot = new TreeParentNode("", null);

    private TreeParentNode dirRootNode = null;

    private TreeParentNode fileTreeRoot = new TreeParentNode("", null);

    private Button selectAllButton;

    private Button deselectAllButton;

    private IContainer destContainer;

    private Button openFolder;

    private Button createContainerStructureCheckbox = null;

    /**
     * An empty string means no password has been set.
     */
    private String nmrfilePasswd = "";

    private static final String STORE_SOURCE_NAMES_ID = "ImportPage.STORE_SOURCE_NAMES_ID";

    private static final String STORE_CREATE_CONTAINER_STRUCTURE_ID = "ImportPage.STORE_CREATE_CONTAINER_STRUCTURE_ID";

    // ============================================================================================
    // Constructor
    // ============================================================================================

    /**
     * Create the {@code ImportPage} with initialisation from the given parameters.
     * 
     * @param activeSelection The current selection of items that must be part of the initial
     *        destination.
     * @param Message The message of the page.
     */
    public ImportPage(IStructuredSelection activeSelection, String Message)
    {
        super("");

        setTitle(Messages.ImportPage_title);
        setMessage(Message);

        this.destContainer = this.getDestContainer(activeSelection);
    }

    /**
     * Uses active selection as the destination of the import operation.
     * 
     * @param activeSelection Active selection.
     * @return Destination container. Returns {@code null} in case of failure.
     */
    private IContainer getDestContainer(IStructuredSelection activeSelection)
    {
        // Walks the segments of the first tree path and keeps the deepest leading IContainer,
        // stopping at the first non-container. A selected file therefore yields its enclosing
        // folder. Returns null for an empty or non-tree selection, or when the first segment is
        // not a container.
        IContainer destContainer = null;

        if (activeSelection != null && !activeSelection.isEmpty()
                && activeSelection instanceof ITreeSelection)
        {
            ITreeSelection tSelection = (ITreeSelection)activeSelection;
            if (tSelection.getPaths().length < 1)
            {
                return null;
            }

            TreePath path = tSelection.getPaths()[0];
            for (int i = 0; i < path.getSegmentCount(); i++)
            {
                Object object = path.getSegment(i);
                if (!(object instanceof IContainer))
                {
                    break;
                }

                destContainer = (IContainer)object;
            }
        }

        return destContainer;
    }

    // ============================================================================================
    // GUI layout
    // ============================================================================================

    @Override
    public void createControl(Composite parent)
    {
        // Parent container
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginHeight = 20;
        gridLayout.marginWidth = 10;
        composite.setLayout(gridLayout);

        createSourceGroup(composite);
        createTreeGroup(composite);
        createSelDeselGroup(composite);
        createDestinationGroup(composite);
        createOptionsGroup(composite);

        // Restoring needs the combo and checkbox to exist, so it must follow the group creation.
        // The check after it sets the initial warning: the combo is read-only and empty, so
        // selectedDir is still null.
        restoreWidgetValues();
        checkPageComplete();

        setControl(composite);
    }

    private void createSourceGroup(Composite parent)
    {
        // Create label.
        SWTUtil.createLabel(parent, Messages.ImportPage_fromDirLabel, null);

        // Create combo.
        this.dirCombo = new Combo(parent, SWT.READ_ONLY);
        this.dirCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.dirCombo.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                selectedDir = dirCombo.getText();
                updateDir(selectedDir, false);
                checkPageComplete();
            }
        });

        // Create button.
        Button dirButton = SWTUtil.createButton(parent, SWT.PUSH,
                Messages.ImportPage_browseButton, null);
        dirButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                openDirectoryDialog();
            }
        });
    }

    private void createTreeGroup(Composite parent)
    {
        // Create composite.
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, true);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

        // Create tree lists.
        createDirTree(composite);
        createFileTree(composite);
    }

    private void createDirTree(Composite parent)
    {
        // Directory list.
        ScrolledComposite dirScrolledComp = new ScrolledComposite(parent,
                SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        dirScrolledComp.setExpandHorizontal(true);
        dirScrolledComp.setExpandVertical(true);
        dirScrolledComp.setAlwaysShowScrollBars(false);
        dirScrolledComp.setLayoutData(new GridData(GridData.FILL_BOTH));
        dirScrolledComp.setLayout(new FillLayout());

        // Composite for update when scrolling list.
        final Composite dirComp = new Composite(dirScrolledComp, SWT.FULL_SELECTION);
        dirComp.setLayout(new FillLayout());

        // Custom checkbox list.
        this.dirTree = new CustomCheckboxTreeViewer(dirComp);
        this.dirTree.setContentProvider(new DirTreeContentProvider());
        this.dirTree.setLabelProvider(new TreeLabelProvider());

        this.dirTree.setInput(this.dirTreeRoot);
        this.dirTree.addCheckStateListener(new ICheckStateListener()
        {
            @Override
            public void checkStateChanged(CheckStateChangedEvent event)
            {
                // Ancestors are updated before the subtree is checked or unchecked. Both rely on
                // the new state already carried by the event.
                setGrayCheckedOfParents(event.getElement(), event.getChecked());
                dirTree.setSubtreeChecked(event.getElement(), event.getChecked());
                checkPageComplete();
            }
        });
        this.dirTree.addSelectionChangedListener(new ISelectionChangedListener()
        {
            @Override
            public void selectionChanged(SelectionChangedEvent event)
            {
                ISelection selection = event.getSelection();
                // Falling back to EMPTY makes any non-structured selection leave the file tree
                // unchanged.
                StructuredSelection structuredSelection = StructuredSelection.EMPTY;
                if (selection != null && selection instanceof StructuredSelection)
                {
                    structuredSelection = (StructuredSelection)selection;
                }

                if (((IStructuredSelection)structuredSelection).isEmpty())
                {
                    return;
                }

                Object selectedObject = ((IStructuredSelection)structuredSelection).getFirstElement();

                if (selectedObject == null || !(selectedObject instanceof TreeNode))
                {
                    return;
                }

                // fileTreeRoot is reused for every selection. Its children are replaced and it is
                // set as input again, so the file tree shows only the newly selected node.
                if (fileTreeRoot != null && fileTreeRoot.hasChildren())
                {
                    fileTreeRoot.removeChildren();
                }

                File file = ((TreeNode)selectedObject).getPath();
                ImportPageUtil.buildFileTree(fileTreeRoot, file);
                fileTree.setInput(fileTreeRoot);
            }
        });

        // Set min list size.
        dirScrolledComp.setContent(dirComp);
        dirScrolledComp.setMinSize(dirComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    private void createFileTree(Composite parent)
    {
        // File list.
        ScrolledComposite fileScrolledComp = new ScrolledComposite(parent,
                SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        fileScrolledComp.setExpandHorizontal(true);
        fileScrolledComp.setExpandVertical(true);
        fileScrolledComp.setAlwaysShowScrollBars(false);
        fileScrolledComp.setLayoutData(new GridData(GridData.FILL_BOTH));
        fileScrolledComp.setLayout(new FillLayout());

        // Composite for update when scrolling list.
        final Composite fileComp = new Composite(fileScrolledComp, SWT.FULL_SELECTION);
        fileComp.setLayout(new FillLayout());

        // Basic list.
        this.fileTree = new TreeViewer(fileComp);
        this.fileTree.setContentProvider(new FileTreeContentProvider());
        this.fileTree.setLabelProvider(new TreeLabelProvider());

        // Set min list size.
        fileScrolledComp.setContent(fileComp);
        fileScrolledComp.setMinSize(fileComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    private void createSelDeselGroup(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));

        this.selectAllButton = SWTUtil.createButton(composite, SWT.PUSH,
                Messages.ImportPage_selAllButton, null);
        this.selectAllButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The buttons are enabled only while dirRootNode is non-null (see updateDir), so
                // this call always has a root to act on.
                dirTree.setSubtreeChecked(dirRootNode, true);
                checkPageComplete();
            }
        });

        this.selectAllButton.setEnabled(false);

        this.deselectAllButton = SWTUtil.createButton(composite, SWT.PUSH,
                Messages.ImportPage_deSelAllButton, null);
        this.deselectAllButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                dirTree.setSubtreeChecked(dirRootNode, false);
                checkPageComplete();
            }
        });

        this.deselectAllButton.setEnabled(false);
    }

    private void createDestinationGroup(Composite parent)
    {
        // Create composite.
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(3, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));

        // Create label.
        SWTUtil.createLabel(composite, Messages.ImportPage_intoFolderLabel, null);

        // Create text.
        this.folderText = SWTUtil.createText(composite, SWT.READ_ONLY | SWT.BORDER, "", null);
        if (this.destContainer != null)
        {
            String destString = this.destContainer.toString();
            // Drops the first two characters of the container's toString(); a string such as
            // "F/proj/dir" becomes "proj/dir". This depends on that two-character prefix, and a
            // shorter string throws StringIndexOutOfBoundsException.
            destString = destString.substring(2);
            this.folderText.setText(destString);
        }

        // Create button.
        this.openFolder = SWTUtil.createButton(composite, SWT.PUSH,
                Messages.ImportPage_browseButton, null);
        this.openFolder.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                String defaultPath = folderText.getText().trim();

                ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(),
                        Messages.ContainerSelectionDialog_title,
                        Messages.ContainerSelectionDialog_message, defaultPath);

                if (dialog.open() == IDialogConstants.OK_ID)
                {
                    // destContainer changes only when the dialog ends with OK; a cancel keeps the
                    // previous destination.
                    destContainer = (IContainer)dialog.getSelectedObject();
                    folderText.setText(dialog.getResultPath());
                }

                checkPageComplete();
            }
        });
    }

    private void createOptionsGroup(Composite parent)
    {
        // Options group.
        final Group optionsGroup = new Group(parent, SWT.NONE);
        optionsGroup.setText(Messages.ImportPage_optionsGroup);
        optionsGroup.setFont(parent.getFont());
        optionsGroup.setLayout(new GridLayout(1, false));
        optionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

        // Create folder structure checkbox.
        this.createContainerStructureCheckbox = SWTUtil.createButton(optionsGroup, SWT.CHECK,
                Messages.ImportPage_createTopLevelCheckbox, null);

        // encrypt button
        final Button encryptButton = SWTUtil.createButton(optionsGroup,
                SWT.PUSH | SWT.FLAT, Messages.ImportPage_encryptButton1, null);
        // Without GridData the button keeps its preferred size instead of stretching across the
        // group.
        encryptButton.setLayoutData(null);
        encryptButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The current password is passed as the starting value. An empty password means no
                // encryption, and the button label shows which state is active.
                SetPasswordDialog dialog = new SetPasswordDialog(getShell(), getNmrfilePasswd(), true);
                if (dialog.open() == Window.OK)
                {
                    setNmrfilePasswd(dialog.getNewPassword());

                    if (getNmrfilePasswd().isEmpty())
                    {
                        encryptButton.setText(Messages.ImportPage_encryptButton1);
                    }
                    else
                    {
                        encryptButton.setText(Messages.ImportPage_encryptButton2);
                    }
                    // Relayout because the new label can differ in length from the old one.
                    optionsGroup.layout();
                }
            }
        });
    }

    // ============================================================================================
    // Browse directory
    // ============================================================================================

    /**
     * Opens a DirectoryDialog.
     */
    private void openDirectoryDialog()
    {
        // Prepare directory dialog.
        DirectoryDialog directoryDialog = new DirectoryDialog(this.getShell());
        directoryDialog.setText(Messages.ImportPage_directoryDialog_title);

        if (this.lastDir != null && !lastDir.isEmpty())
        {
            directoryDialog.setFilterPath(this.lastDir);
        }
        else
        {
            // With no remembered directory, the dialog opens at "C:/".
            directoryDialog.setFilterPath("C:/");
        }

        // Show directory dialog.
        String dir = directoryDialog.open();
        if (dir != null)
        {
            File file = new File(dir);
            // A path without a parent is a filesystem root, such as "C:/". Roots are rejected with
            // a warning and not loaded.
            if (file.getParentFile() == null)
            {
                MessageDialog.openWarning(this.getShell(), Messages.error,
                        Messages.ImportPage_srcDirCannotBeRoot);
                return;
            }

            updateDir(dir, true);
        }

        // The page is rechecked even when the dialog was cancelled.
        this.checkPageComplete();
    }

    // ============================================================================================
    // Load data to tree lists
    // ============================================================================================

    /**
     * Update and import a directory.
     * 
     * @param selectedDir Directory which will be imported into the page model.
     * @param fromBrowse {@code true}, if the directory was chosen in the directory dialog.
     */
    public void updateDir(String selectedDir, boolean fromBrowse)
    {
        // Add directory to combo box.
        if (!selectedDir.isEmpty())
        {
            updateDirComboItems(selectedDir);
            if (fromBrowse)
            {
                // setText fires the combo's modify listener, which is the only place that stores
                // selectedDir and rechecks the page. A directory picked in the dialog therefore
                // reaches selectedDir through this call.
                this.dirCombo.setText(selectedDir);
            }
        }

        // Clear tree lists.
        resetTreeModel();

        // Show progress dialog to prevent action while loading the directory.
        setupImportDirProgress(selectedDir);

        // Update tree lists. Method call must be on UI thread.
        this.dirTree.refresh();
        this.fileTree.refresh();

        // The first child of dirTreeRoot is the node of the selected directory.
        if (this.dirTreeRoot.hasChildren())
        {
            // dirRootNode stays null, as set by resetTreeModel, unless the first child is a
            // TreeParentNode. The select-all buttons depend on it.
            TreeNode node = this.dirTreeRoot.getChildren().get(0);
            if (node instanceof TreeParentNode)
            {
                this.dirRootNode = (TreeParentNode)node;
            }
        }

        if (this.dirRootNode != null)
        {
            // Selecting the root fires the dir tree's selection listener, which fills the file
            // tree with the root directory's contents.
            this.dirTree.setSelection(new StructuredSelection(dirRootNode));
            this.selectAllButton.setEnabled(true);
            this.deselectAllButton.setEnabled(true);
        }
        else
        {
            this.selectAllButton.setEnabled(false);
            this.deselectAllButton.setEnabled(false);
        }
    }

    /**
     * Updates combo box list.
     * 
     * @param selectedDir Additional item for combo box list.
     */
    private void updateDirComboItems(String selectedDir)
    {
        // Empty and null entries are never added. An existing entry keeps its position, so the
        // combo has no duplicates.
        if (selectedDir == null || selectedDir.length() == 0)
        {
            return;
        }

        // Do nothing, if the new directory is already in the list.
        String[] currentItems = this.dirCombo.getItems();
        for (int i = 0; i < currentItems.length; i++)
        {
            if (currentItems[i].equals(selectedDir))
            {
                return;
            }
        }

        // Add new directory to array.
        int currentItemsLength = currentItems.length;
        // Appends the new directory after the current items. For example, 3 items become 4 with
        // the new one last.
        String[] newItems = new String[currentItemsLength + 1];
        System.arraycopy(currentItems, 0, newItems, 0, currentItemsLength);
        newItems[currentItemsLength] = selectedDir;

        // Add new item directory to combo box list.
        this.dirCombo.setItems(newItems);
    }

    private void resetTreeModel()
    {
        // Remove data from the tree models.
        if (this.dirTreeRoot.hasChildren())
        {
            this.dirTreeRoot.removeChildren();
        }

        this.dirRootNode = null;

        if (this.fileTreeRoot.hasChildren())
        {
            this.fileTreeRoot.removeChildren();
        }
    }

    private void setupImportDirProgress(String selectedDir)
    {
        if (selectedDir == null || selectedDir.isEmpty())
        {
            return;
        }

        // Check if directory still exists.
        if (!new File(selectedDir).exists())
        {
            // Remove from history.
            removeFromHistory(selectedDir);
            return;
        }

        // Progress dialog to prevent other actions until import is done.
        final ProgressMonitorDialog dialog = new ProgressMonitorDialog(this.getContainer().getShell());
        IRunnableWithProgress runnable = new IRunnableWithProgress()
        {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException,
                    InterruptedException
            {
                // A total of -1 (IProgressMonitor.UNKNOWN) gives an indeterminate progress bar,
                // since the directory size is not known in advance.
                monitor.beginTask(Messages.ImportPage_selectDirProgress, -1);
                importDirectory(selectedDir);
            }
        };

        // Run runnable and await result.
        try
        {
            // fork is true, so importDirectory runs off the UI thread and may only touch the node
            // model, never widgets. The viewers are refreshed by updateDir after this returns. A
            // failure or interrupt is only printed, and the trees then show whatever the model
            // holds.
            dialog.run(true, true, runnable);
        }
        catch (InvocationTargetException | InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Imports a directory into the tree model. Runs inside the progress runnable.
     * 
     * @param selectedDir Directory to import.
     */
    protected void importDirectory(String selectedDir)
    {
        // The model is cleared again here, so this method also works when called on its own.
        // lastDir is only updated after a scan of an existing directory.
        resetTreeModel();

        File selectedFile = new File(selectedDir);
        if (!selectedFile.exists())
        {
            return;
        }

        ImportPageUtil.scanDirAndBuildDirTree(this.dirTreeRoot, selectedFile);

        this.lastDir = selectedDir;
    }

    // ============================================================================================
    // Tree list interaction
    // ============================================================================================

    /**
     * Updates all parent nodes of the given element. {@code dirTree.setGrayChecked} and
     * {@code dirTree.setChecked} correspond.
     * 
     * @param element Element with point to all parents.
     * @param isChecked State of {@code dirTree.setChecked}.
     */
    private void setGrayCheckedOfParents(Object element, Boolean isChecked)
    {
        // The element must be a TreeNode or the cast throws. isChecked is unboxed below, so it
        // must not be null.
        TreeNode treeNode = (TreeNode)element;
        TreeParentNode parentNode = treeNode.getParentNode();

        if (parentNode == null)
        {
            return;
        }

        // setGrayChecked(x, true) sets both checked and grayed on x. Checking any node therefore
        // marks every ancestor up to the root as checked and grayed, which is what
        // checkPageComplete tests on dirRootNode.
        if (isChecked)
        {
            while (parentNode != null)
            {
                this.dirTree.setGrayChecked(parentNode, true);
                parentNode = parentNode.getParentNode();
            }
        }
        else
        {
            // Search a checked neighbor node.
            boolean hasCheckedNeighbor = false;
            for (TreeNode neighborNode : parentNode.getChildren())
            {
                if (this.dirTree.getChecked(neighborNode))
                {
                    hasCheckedNeighbor = true;
                    break;
                }
            }

            // Set parent nodes of unchecked neighbor.
            if (hasCheckedNeighbor)
            {
                this.dirTree.setGrayChecked(parentNode, true);
                setGrayCheckedOfParents(parentNode, true);
            }
            else
            {
                this.dirTree.setGrayChecked(parentNode, false);
                setGrayCheckedOfParents(parentNode, false);
            }
        }
    }

    // ============================================================================================
    // User input validations
    // ============================================================================================

    /**
     * Check if all parameters are matched and there are no validation errors.<br>
     * Sets the error message.
     */
    private void checkPageComplete()
    {
        // The checks run in order and stop at the first failure. Only the first problem's message
        // is shown.
        if (this.selectedDir == null || this.selectedDir.isEmpty())
        {
            this.setMessage(Messages.ImportPage_message_noResourceSelected, IMessageProvider.WARNING);
            this.setPageComplete(false);
            return;
        }

        // Check if directory still exists.
        if (!new File(selectedDir).exists())
        {
            this.setMessage(Messages.ImportPage_dirNotExist, IMessageProvider.WARNING);
            this.setPageComplete(false);
            return;
        }

        // Check if directories are selected.
        if (this.dirRootNode == null || !dirTree.getChecked(this.dirRootNode))
        {
            this.setMessage(Messages.ImportPage_message_noResourceSelected, IMessageProvider.WARNING);
            this.setPageComplete(false);
            return;
        }

        // Check if destination path is set.
        if (this.destContainer == null)
        {
            this.setMessage(Messages.ImportPage_message_noDir, IMessageProvider.WARNING);
            this.setPageComplete(false);
            return;
        }

        this.setMessage("");
        this.setPageComplete(true);
    }

    // ============================================================================================
    // Load and save page history
    // ============================================================================================

    /**
     * Saves all data of this page as a history. Use method {@code restoreWidgetValues} for reload.
     */
    public void saveWidgetValues()
    {
        IDialogSettings settings = this.getDialogSettings();
        if (settings != null)
        {
            // Update file history.
            String[] sourceNames = settings.getArray(STORE_SOURCE_NAMES_ID);

            if (sourceNames == null)
            {
                // No settings stored yet.
                sourceNames = new String[0];
            }

            // History is kept oldest first, newest last. selectedDir must not be null here,
            // because addToHistory builds a File from it.
            sourceNames = addToHistory(sourceNames, this.selectedDir);
            settings.put(STORE_SOURCE_NAMES_ID, sourceNames);

            // Save if directory structure is created.
            settings.put(STORE_CREATE_CONTAINER_STRUCTURE_ID,
                    this.createContainerStructureCheckbox.getSelection());
        }
    }

    /**
     * Loads all data of this page as stored in method {@code saveWidgetValues}.
     */
    protected void restoreWidgetValues()
    {
        IDialogSettings settings = this.getDialogSettings();
        if (settings != null)
        {
            // Import history
            String[] sourceNames = settings.getArray(STORE_SOURCE_NAMES_ID);
            if (sourceNames != null && sourceNames.length > 0)
            {
                // Add all old directory suggestions.
                for (String sourceName : sourceNames)
                {
                    // Inserting each entry at index 0 reverses the stored order, so the combo
                    // lists the newest directory first. add does not change the combo text, so no
                    // modify event fires.
                    dirCombo.add(sourceName, 0);
                }

                // Set last used directory.
                this.lastDir = sourceNames[sourceNames.length - 1];
            }

            // Load settings of createContainerStructureCheckbox
            this.createContainerStructureCheckbox.setSelection(settings
                    .getBoolean(STORE_CREATE_CONTAINER_STRUCTURE_ID));
        }
    }

    /**
     * Converts an array of strings to a list, adds the entry with the specific behavior and
     * converts the result back to an array.
     * 
     * @see #addToHistory(List, String)
     * 
     * @param history Array of Strings
     * @param newEntry String to add to history
     * @return Returns the array of strings
     */
    protected String[] addToHistory(String[] history, String newEntry)
    {
        // Arrays.asList is fixed-size, so it is copied into a mutable list before entries are
        // removed or added.
        List<String> historyList = new CopyOnWriteArrayList<String>(Arrays.asList(history));

        addToHistory(historyList, newEntry);

        String[] result = new String[historyList.size()];
        historyList.toArray(result);

        return result;
    }

    /**
     * Removes a String from history.
     * 
     * @param newEntry String to remove
     */
    protected void removeFromHistory(String newEntry)
    {
        IDialogSettings settings = this.getDialogSettings();
        if (settings == null)
        {
            return;
        }

        // Update file history.
        String[] sourceNames = settings.getArray(STORE_SOURCE_NAMES_ID);
        if (sourceNames == null || sourceNames.length == 0)
        {
            return;
        }

        // Search for string name in history and remove it, if found.
        List<String> historyList = new CopyOnWriteArrayList<String>(Arrays.asList(sourceNames));
        // This changes only the stored settings; an entry already shown in the combo stays there.
        if (historyList.contains(newEntry))
        {
            historyList.remove(newEntry);

            String[] result = new String[historyList.size()];
            sourceNames = historyList.toArray(result);
            settings.put(STORE_SOURCE_NAMES_ID, sourceNames);
        }
    }

    /**
     * Adds a string to a list with specific behavior.<br>
     * <br>
     * 
     * <b>Specific behaviour:</b><br>
     * <i>- If the string is already in the list, it is moved to the end.<br>
     * - The string is only added, if the directory exists.<br>
     * - If there are more than 10 items, the first item is removed.</i>
     * 
     * @param history List of Strings
     * @param newEntry String to add to history
     */
    protected void addToHistory(List<String> history, String newEntry)
    {
        // Remove already entered directory.
        history.remove(newEntry);

        // Add new entered directory, if the directory still exists.
        if (new File(newEntry).exists())
        {
            history.add(newEntry);
        }

        // Remove first item from list, if size exceeds 10.
        if (history.size() > 10)
        {
            history.remove(0);
        }
    }

    // ============================================================================================
    // Getter
    // ============================================================================================

    /**
     * Returns the selected directories and files that must be imported. This includes all
     * children of a selected directory.
     * 
     * @return Map of source files to their relative paths.
     */
    public Map<java.io.File, String> getSelectedPaths()
    {
        // Search recursive in nodes, for files and directories.
        return getSelectedPaths(this.dirRootNode);
    }

    /**
     * Collects the checked paths below the given node.
     * 
     * @param node Node to start the search from.
     * @return Map of source files to their relative paths, {@code null} if the node is
     *         {@code null}.
     */
    private Map<java.io.File, String> getSelectedPaths(TreeNode node)
    {
        // Returns null when no directory is loaded, because dirRootNode is null. Callers of
        // getSelectedPaths() must handle that.
        if (node == null)
        {
            return null;
        }

        Map<java.io.File, String> pathList = new ConcurrentHashMap<java.io.File, String>();

        // A checked, non-grayed node is taken whole: its path stands for all its descendants. A
        // grayed node is only partly selected, so its children are searched instead. An unchecked
        // node contributes an empty map.
        if (this.dirTree.getChecked(node) && !this.dirTree.getGrayed(node))
        {
            pathList.put(node.getPath(), node.getRelativePath());
        }
        else if (this.dirTree.getGrayed(node) && node instanceof TreeParentNode)
        {
            List<TreeNode> childenNode = ((TreeParentNode)node).getChildren();
            for (TreeNode childNode : childenNode)
            {
                pathList.putAll(getSelectedPaths(childNode));
            }
            return pathList;
        }

        return pathList;
    }

    /**
     * Returns the destination container in that the resources will be imported.
     * 
     * @return Destination container.
     */
    public IContainer getDestContainer()
    {
        return this.destContainer;
    }

    /**
     * Returns check state.
     * 
     * @return {@code true}, if "Create top level folder" is checked<br>
     *         {@code false}, if it is not checked.
     */
    public boolean IsFolded()
    {
        // Reads the live checkbox, so it must be called before the page's controls are disposed.
        return this.createContainerStructureCheckbox.getSelection();
    }

    public String getNmrfilePasswd() {
        return nmrfilePasswd;
    }

    public void setNmrfilePasswd(String nmrfilePasswd) {
        this.nmrfilePasswd = nmrfilePasswd;
    }
}
