/*
 * Shows a modal dialog for choosing parameters of one type to add to a workspace parameter set.
 * The left tree lists the system parameters from the config set, and the right tree lists user
 * parameters made inside the dialog. Both trees are flat checkbox lists that share one record of
 * hand-made checks. Parameters already in the workspace set appear gray-checked and shaded, and
 * the user cannot uncheck them. On OK, the white-checked system parameters first have their
 * UI-tree entries grafted into the workspace UI set, which is then saved. After that, system and
 * user parameters are added to the workspace, and names already present are skipped and logged.
 */
package com.solrotra.nmr.process.parameterpage.editor.dialog;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.INmrData;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.parameterpage.editor.helper.AddParamViewerFilter;
import com.solrotra.nmr.process.parameterpage.others.Messages;
import com.solrotra.nmr.process.parameterpage.others.ParameterPageUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeColumn;
import org.slf4j.Logger;

/**
 * Both viewers are created in createDialogArea, and the button, menu and OK handlers read them
 * only after that, so they depend on the dialog having been opened.
 */
public class AddParaDialog extends Dialog {
    /**
     * Each instance keeps its own logger; it is used only for the debug traces when the UI is
     * built.
     */
    private Logger log = LoggerFactory.getLogger(AddParaDialog.class);
    private CheckboxTreeViewer systemTreeViewer;
    private CheckboxTreeViewer userTreeViewer;
    private CommonStruct.ParaType paraType;
    private ParameterSet wsParaSet;
    private ParameterSet configParaSet;
    private ParameterSet userParaSet;
    /**
     * UI layout tree for the parameter type. When it is null, okPressed skips the UI-tree grafting
     * and only adds parameters.
     */
    private NmrDataSet uiConfigParaSet = null;
    /**
     * Elements the user checked by hand that are not already in the workspace. The check-state
     * provider reads this set, so such checks survive refreshes such as the ones triggered by
     * filter changes. Both trees share this one set.
     */
    private final Set<Object> manualChecked = new HashSet<Object>();

    public AddParaDialog(Shell parentShell, CommonStruct.ParaType paraType, ParameterSet wsParaSet) {
        super(parentShell);
        // The dialog blocks the whole application and can be resized and maximized.
        setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation());
        this.paraType = paraType;
        this.wsParaSet = wsParaSet;
        // System parameters of this type, used as the input of the left tree and to reject new
        // user parameters whose names clash with them.
        configParaSet = ParamSetUtils.getConfigParaSet(paraType);
        uiConfigParaSet = ParameterPageUtil.getUIConfigParaSet(paraType);
        // Starts empty and lives only as long as the dialog; its parameters reach the workspace
        // only if they are checked when OK is pressed.
        userParaSet = new ParameterSet("User");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        log.debug("Create dialog area");
        initializeDialogUnits(parent);
        Composite composite = (Composite) super.createDialogArea(parent);
        // Two equal columns; the system panel is created first, so it takes the left column.
        composite.setLayout(new GridLayout(2, false));

        Composite sysComp = new Composite(composite, SWT.BORDER);
        sysComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        sysComp.setLayout(new GridLayout(1, false));

        Composite userComp = new Composite(composite, SWT.BORDER);
        userComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        userComp.setLayout(new GridLayout(1, false));

        createSystemArea(sysComp);
        createUserArea(userComp);

        return composite;
    }

    private void createUserArea(Composite userComp) {
        Label userLabel = new Label(userComp, SWT.NONE);
        userLabel.setText(Messages.AddParaDialog_userLabel);
        userLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

        Composite btnComp = new Composite(userComp, SWT.NONE);
        btnComp.setLayout(new GridLayout(3, false));
        btnComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button newButton = new Button(btnComp, SWT.NONE);
        newButton.setText(Messages.AddParaDialog_newButton);
        newButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        newButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Passes null rather than an existing parameter, unlike the edit action, which
                // passes the selected one.
                NewParaDialog newParaDialog = new NewParaDialog(getShell(), null);
                if (newParaDialog.open() == Dialog.OK) {
                    Parameter newPara = newParaDialog.getParameter();
                    if (userParaSet == null) {
                        return;
                    }
                    // Rejects a name already used by a system parameter, so the same name cannot
                    // be offered from both trees.
                    if (configParaSet.contains(newPara.getName())) {
                        MessageDialog.openWarning(getShell(), Messages.EditParaDialog_warning,
                                newPara.getName() + Messages.AddParaDialog_existInSystem);
                        return;
                    }
                    // Also rejects a duplicate within the user list, because the set is looked up
                    // by name.
                    if (userParaSet.contains(newPara.getName())) {
                        MessageDialog.openWarning(getShell(), Messages.EditParaDialog_warning,
                                NLS.bind(Messages.AddParaDialog_existedParams, newPara.getName()));
                        return;
                    }
                    userParaSet.addParameter(newPara);
                    // After the refresh, every user parameter is checked again. The new one
                    // therefore arrives checked, and any the user had unchecked earlier become
                    // checked as well.
                    userTreeViewer.refresh();
                    for (Parameter para : userParaSet.getParameters()) {
                        userTreeViewer.setSubtreeChecked(para, true);
                    }
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        Button selectAllButton = new Button(btnComp, SWT.NONE);
        selectAllButton.setText(Messages.AddParaDialog_selectAllButton);
        selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        selectAllButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The user set is created in the constructor, so this guard only matters if the
                // field is later set to null.
                if (userParaSet == null) {
                    return;
                }
                for (Parameter para : userParaSet.getParameters()) {
                    // setSubtreeChecked is a programmatic change and does not notify the check
                    // listener, so manualChecked is not updated here.
                    userTreeViewer.setSubtreeChecked(para, true);
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        Button delSelectAllButton = new Button(btnComp, SWT.NONE);
        delSelectAllButton.setText(Messages.AddParaDialog_deselectAllButton);
        delSelectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        delSelectAllButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (userParaSet == null) {
                    return;
                }
                for (Parameter para : userParaSet.getParameters()) {
                    // Unchecks every user parameter, so none of them is added on OK unless it is
                    // checked again.
                    userTreeViewer.setSubtreeChecked(para, false);
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // The button listeners read userTreeViewer only when they are clicked, which is after this
        // assignment.
        userTreeViewer = createParaTree(userComp, new Point(400, 500));
        userTreeViewer.setInput(userParaSet);
        // Must follow the viewer's creation because the context menu is attached to its tree.
        creatTableMenu();
    }

    private void creatTableMenu() {
        MenuManager menuManager = new MenuManager();
        // With remove-all-when-shown, menuAboutToShow rebuilds the two actions each time the menu
        // opens, so they always act on the current selection.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(final IMenuManager manager) {
                menuManager.add(new Action(Messages.EditParaDialog_title) {

                    @Override
                    public void run() {
                        StructuredSelection selection = (StructuredSelection) userTreeViewer.getSelection();
                        Object node = selection.getFirstElement();
                        // Does nothing for an empty selection or a node that is not a Parameter.
                        if (node == null || !(node instanceof Parameter)) {
                            return;
                        }
                        Parameter selectedParam = (Parameter) node;

                        com.solrotra.nmr.process.parameterpage.editor.dialog.NewParaDialog dialog = new com.solrotra.nmr.process.parameterpage.editor.dialog.NewParaDialog(
                                getShell(), selectedParam);
                        if (dialog.open() == Dialog.OK) {
                            // Keeps the edited parameter in its place. The index is read before
                            // removal: if the parameter sat at index 2, it is removed and the
                            // edited copy is inserted back at index 2. If the name is no longer in
                            // the set, nothing is replaced.
                            if (userParaSet.contains(selectedParam.getName())) {
                                int index = userParaSet.getParameters().indexOf(selectedParam);
                                userParaSet.removeParameter(selectedParam.getName());
                                userParaSet.addParameter(dialog.getParameter(), index);
                            }
                            // Resetting the input re-reads the set, and the loop below re-checks
                            // all user parameters.
                            userTreeViewer.setInput(userParaSet);
                            for (Parameter para : userParaSet.getParameters()) {
                                userTreeViewer.setSubtreeChecked(para, true);
                            }
                        }
                    }
                });
                menuManager.add(new Action(Messages.TabItemComposite_deleteParamActionName) {

                    @Override
                    public void run() {
                        StructuredSelection selection = (StructuredSelection) userTreeViewer.getSelection();
                        Object node = selection.getFirstElement();
                        if (node == null || !(node instanceof Parameter)) {
                            return;
                        }
                        Parameter selectedParam = (Parameter) node;
                        // Removal is by name, matching how the set is looked up everywhere else.
                        userParaSet.removeParameter(selectedParam.getName());
                        userTreeViewer.setInput(userParaSet);
                        for (Parameter para : userParaSet.getParameters()) {
                            userTreeViewer.setSubtreeChecked(para, true);
                        }
                    }
                });
            }
        });

        Menu menu = menuManager.createContextMenu(userTreeViewer.getTree().getShell());
        userTreeViewer.getTree().setMenu(menu);
    }

    private void createSystemArea(Composite sysComp) {
        Label sysLabel = new Label(sysComp, SWT.NONE);
        sysLabel.setText(Messages.AddParaDialog_sysLabel);
        sysLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

        // A row holding the filter label and text box above the system tree.
        Composite childComp = new Composite(sysComp, SWT.FULL_SELECTION);
        childComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        childComp.setLayout(new GridLayout(2, false));

        Label filterlab = new Label(childComp, SWT.NONE);
        filterlab.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, false));
        filterlab.setText(Messages.AddParaDialog_filterLabel);

        Text filterText = new Text(childComp, SWT.BORDER);
        filterText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        AddParamViewerFilter filter = new AddParamViewerFilter();
        final ViewerFilter[] filters = new ViewerFilter[1];
        filters[0] = filter;
        filterText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // Surrounding spaces are trimmed, so text made only of spaces filters like empty
                // text.
                String filterStr = filterText.getText().trim();

                if (systemTreeViewer == null) {
                    return;
                }
                filter.setFilterText(filterStr);
                // Setting the same filter instance again makes the viewer re-run it with the new
                // text. The viewer check guards against edits made before the tree exists.
                systemTreeViewer.setFilters(filters);
            }
        });

        systemTreeViewer = createParaTree(sysComp, new Point(400, 500));
        systemTreeViewer.setInput(configParaSet);
        // Installs the filter at creation, while its text has not yet been set by any edit.
        systemTreeViewer.addFilter(filter);

    }

    private CheckboxTreeViewer createParaTree(Composite parent, Point point) {
        log.debug("Create tree viewer"); //$NON-NLS-1$

        Composite composite = new Composite(parent, SWT.NONE);
        // The 400 by 500 hint fixes the preferred size of each tree. It fills horizontally but
        // keeps its hinted height.
        GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1);
        gridData.heightHint = point.y;
        gridData.widthHint = point.x;

        TreeColumnLayout layout = new TreeColumnLayout();
        composite.setLayout(layout);
        composite.setLayoutData(gridData);

        final CheckboxTreeViewer treeViewer = new CheckboxTreeViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);

        TreeColumn nameColumn = new TreeColumn(treeViewer.getTree(), SWT.NONE);
        nameColumn.setText(Messages.AddParaDialog_nameColumn);
        TreeColumn typeColumn = new TreeColumn(treeViewer.getTree(), SWT.NONE);
        typeColumn.setText(Messages.AddParaDialog_typeColumn);

        // Equal weights split the tree's width evenly between the name and type columns.
        layout.setColumnData(nameColumn, new ColumnWeightData(2));
        layout.setColumnData(typeColumn, new ColumnWeightData(2));

        treeViewer.setContentProvider(getTreeContentProvider());
        treeViewer.setLabelProvider(getTreeLabelProvider());

        treeViewer.setCheckStateProvider(getCheckStateProvider());
        treeViewer.addCheckStateListener(new ICheckStateListener() {

            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                // A workspace parameter that the user toggles is forced back to gray-checked, so
                // it can never be unchecked. Other elements record their new state in
                // manualChecked.
                Object element = event.getElement();
                // parameters already in the workspace stay gray-checked
                if (exist(element)) {
                    treeViewer.setGrayChecked(element, true);
                } else if (event.getChecked()) {
                    manualChecked.add(element);
                } else {
                    manualChecked.remove(element);
                }
            }
        });

        treeViewer.getTree().setLinesVisible(true);
        treeViewer.getTree().setHeaderVisible(true);
        return treeViewer;
    }

    @Override
    protected void okPressed() {
        // Only white-checked elements count, so the gray-checked workspace parameters are left
        // out.
        List<Object> checkedElements = getWhiteCheckedElements(systemTreeViewer);
        INmrData parent = wsParaSet.getParent();
        WorkSpace ws = null;
        // If the set's parent is not a WorkSpace, the method returns before super.okPressed, so
        // nothing is added and the dialog stays open.
        if (parent != null && parent instanceof WorkSpace) {
            ws = (WorkSpace) parent;
        } else {
            return;
        }

        /* 添加系统参数到工作区条件单元 */
        String uiParaSetName = uiConfigParaSet != null ? uiConfigParaSet.getName() : null;
        NmrDataSet uiParaSet = null;
        // The workspace keeps its own copy of the UI set under the same name as the config UI set;
        // it is looked up here by that name.
        NmrData nmrData = uiParaSetName != null ? ws.getNmrData(uiParaSetName) : null;
        if (nmrData != null && nmrData instanceof NmrDataSet) {
            uiParaSet = (NmrDataSet) nmrData;
        }
        List<String> existedParams = new ArrayList<String>();
        // UI grafting needs both the workspace copy and the config tree. Without either, it is
        // skipped, and existedParams stays empty until the user loop below.
        if (uiParaSet != null && uiConfigParaSet != null) {
            for (Object element : checkedElements) {
                if (!(element instanceof Parameter)) {
                    continue;
                }
                String name = ((Parameter) element).getName();
                // Names already in the workspace set are collected so the adding loops skip them
                // and the log can report them.
                if (wsParaSet.contains(name)) {
                    existedParams.add(name);
                } else {
                    List<String> paths = new ArrayList<String>();
                    // The path is grafted only when the name is missing from the workspace UI tree
                    // and present in the config UI tree. A failed search backtracks every name it
                    // pushed, so paths is empty again before the config search fills it, for
                    // example with [A, B, x].
                    if (!exist(uiParaSet, name, paths)) {
                        if (exist(uiConfigParaSet, name, paths)) {
                            addToWksUIParas(uiParaSet, paths);
                        }
                    }
                }
            }
            // Saved once, after every checked parameter has been grafted.
            ParameterPageUtil.saveUIParams(ws, uiParaSet);
        }

        /* 添加系统参数到工作区参数组 */
        for (Object element : checkedElements) {
            if (element instanceof Parameter) {
                Parameter currPara = (Parameter) element;
                if (!existedParams.contains(currPara.getName())) {
                    // In a two-dimensional workspace, a system parameter named template gets the
                    // value 2D before it is added.
                    if (currPara.getName().equals("template") && ws.getDimension() == CommonStruct.Dimension.DIM_2) {
                        currPara.setValue("2D");
                    }

                    // Adds the checked element itself, not a copy made here.
                    ws.addParameter(paraType, currPara);
                }
            }
        }

        /* 添加用户参数到工作区参数组 */
        List<Object> checkedElements2 = getWhiteCheckedElements(userTreeViewer);
        // User parameters go through the same name check. A name found in the workspace is
        // recorded once, and a name already recorded is skipped without a second entry.
        for (Object element : checkedElements2) {
            if (!(element instanceof Parameter)) {
                continue;
            }

            String name = ((Parameter) element).getName();
            if (existedParams.contains(name)) {
                continue;
            } else if (wsParaSet.contains(name)) {
                existedParams.add(name);
            } else {
                ws.addParameter(paraType, (Parameter) element);
            }
        }
        // Duplicates are reported together in one message, listing their names.
        if (!existedParams.isEmpty()) {
            NmrDPLog.doubleProInfo(NLS.bind(Messages.AddParaDialog_existedParams, existedParams.toString()));
        }

        // Closes the dialog with the OK return code, only after everything has been added.
        super.okPressed();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.AddParaDialog_title);
    }

    @Override
    protected Point getInitialSize() {
        // Opens at 800 by 700, wide enough for the two 400-pixel trees side by side.
        return new Point(800, 700);
    }

    private ITableLabelProvider getTreeLabelProvider() {
        // Provides the text of the name and type columns and a shaded background for rows already
        // in the workspace. It registers no listeners and holds no resources.
        class ParamsTLProvider implements ITableLabelProvider, ITableColorProvider {

            @Override
            public void removeListener(ILabelProviderListener listener) {
            }

            @Override
            public boolean isLabelProperty(Object element, String property) {
                return false;
            }

            @Override
            public void dispose() {
            }

            @Override
            public void addListener(ILabelProviderListener listener) {
            }

            @Override
            public String getColumnText(Object element, int columnIndex) {
                if (element instanceof Parameter) {
                    // Column 0 shows the name and column 1 shows the type. Other columns and
                    // non-Parameter elements get null, which leaves the cell blank.
                    switch (columnIndex) {
                    case 0:
                        return ((Parameter) element).getName();
                    case 1:
                        return ((Parameter) element).getType().toString();
                    default:
                        break;
                    }
                }
                return null;
            }

            @Override
            public Image getColumnImage(Object element, int columnIndex) {
                return null;
            }

            @Override
            public Color getBackground(Object element, int columnIndex) {
                // The light gray comes from ResourcesBuffer. It is returned only for parameters
                // whose name is in the workspace set, and null keeps the default background.
                Color unEditedColor = ResourcesBuffer.getColor(243, 241, 241);
                if (element instanceof Parameter) {
                    Parameter para = (Parameter) element;
                    if (wsParaSet.contains(para.getName())) {
                        return unEditedColor;
                    }
                }
                return null;
            }

            @Override
            public Color getForeground(Object element, int columnIndex) {
                return null;
            }
        }
        return new ParamsTLProvider();
    }

    private ITreeContentProvider getTreeContentProvider() {
        return new ITreeContentProvider() {

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }

            @Override
            public void dispose() {
            }

            @Override
            public boolean hasChildren(Object element) {
                // No element has children, so each tree is a flat list of the input set's
                // parameters.
                return false;
            }

            @Override
            public Object getParent(Object element) {
                if (element instanceof NmrData) {
                    return ((NmrData) element).getParent();
                }
                return null;
            }

            @Override
            public Object[] getElements(Object inputElement) {
                // The top-level rows are the children of the input, so a ParameterSet input yields
                // its parameters in list order.
                return getChildren(inputElement);
            }

            @Override
            public Object[] getChildren(Object parentElement) {
                if (parentElement instanceof ParameterSet) {
                    return ((ParameterSet) parentElement).getParameters().toArray();
                }
                // Inputs that are not a ParameterSet give null, so the tree shows no rows for
                // them.
                return null;
            }

        };
    }

    private ICheckStateProvider getCheckStateProvider() {
        return new ICheckStateProvider() {

            // Grayed and checked both follow workspace membership, so parameters already in the
            // workspace start gray-checked. Other parameters keep the check the user gave them.
            @Override
            public boolean isGrayed(Object element) {
                return exist(element);
            }

            @Override
            public boolean isChecked(Object element) {
                return exist(element) || manualChecked.contains(element);
            }
        };
    }

    /**
     * Decides by name alone whether an element counts as already in the workspace; null and
     * non-Parameter elements always count as absent.
     */
    private boolean exist(Object element) {
        if (element != null && element instanceof Parameter) {
            if (wsParaSet.contains(((Parameter) element).getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only checked elements that are not grayed, in the order the viewer returns them.
     */
    private List<Object> getWhiteCheckedElements(CheckboxTreeViewer treeViewer) {
        Object[] checked = treeViewer.getCheckedElements();
        List<Object> whiteChecked = new ArrayList<Object>();
        for (Object element : checked) {
            if (!treeViewer.getGrayed(element)) {
                whiteChecked.add(element);
            }
        }
        return whiteChecked;
    }

    /**
     * Depth-first search for a parameter by name that records its route in paths: the names of the
     * groups entered, followed by the parameter's own name. A direct child is checked before the
     * search descends into any subgroup. If x sits under group B inside group A, paths ends as [A,
     * B, x].
     */
    private boolean exist(NmrDataSet dataSet, String name, List<String> paths) {
        if (dataSet.checkNameExist(name) && (Object) dataSet.getNmrData(name) instanceof Parameter) {
            paths.add(name);
            return true;
        }
        for (NmrData nmrData : dataSet.getContents()) {
            if (nmrData instanceof NmrDataSet) {
                // The group name is pushed before descending and popped if the subtree lacks the
                // name, so a failed search leaves paths as it was.
                paths.add(nmrData.getName());
                if (exist((NmrDataSet) nmrData, name, paths)) {
                    return true;
                } else {
                    if (paths.size() > 0) {
                        paths.remove(paths.size() - 1);
                    }
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void addToWksUIParas(NmrDataSet uiParaSet, List<String> paths) {
        try {
            NmrDataSet temp = uiParaSet;
            int index = 0;
            // Walks the workspace UI tree along the group names, leaving out the final parameter
            // name. index counts the groups found. For [A, B, x] with A and B both
            // present, temp becomes B and index is 2.
            for (int i = 0; i < paths.size() - 1; i++) {
                if (temp.checkNameExist(paths.get(i))) {
                    temp = (NmrDataSet) temp.getNmrData(paths.get(i));
                    index = i + 1;
                } else {
                    break;
                }
            }
            NmrData configTemp = uiConfigParaSet;
            // Descends one step deeper than the workspace walk reached. With index 2 and paths [A,
            // B, x], it visits A, B and then x, so configTemp is the parameter x that gets
            // attached under B.
            for (int i = 0; i <= index; i++) {
                if (configTemp instanceof NmrDataSet && ((NmrDataSet) configTemp).checkNameExist(paths.get(i))) {
                    configTemp = ((NmrDataSet) configTemp).getNmrData(paths.get(i));
                } else {
                    break;
                }
            }
            // If a group along the route is missing from the workspace, the whole config group is
            // grafted. For [A, B, x] with only A present, index is 1, configTemp becomes config
            // group B with its contents, and it is attached under workspace A. For a route of just
            // [x], x is attached directly to the root. The parent is cleared before addNmrData
            // attaches the node under temp.
            configTemp.setParent(null);
            temp.addNmrData(configTemp);
        } catch (Exception e) {
        }
    }

}
