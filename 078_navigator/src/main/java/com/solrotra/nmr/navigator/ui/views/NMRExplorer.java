/*
 * A common-navigator view that shows the current NMR user's workspace project and checks directory
 * access as the tree is used. Creating the part wires in a tree-expansion listener, a path filter,
 * a themed font and a context, and hides the static view-menu items. It also schedules a job that
 * keeps only the user's project and projects named "Automation-...", and creates the user's
 * project at NmrUser.wksRoot when it is missing. A double-click opens a closed project, opens NMR
 * data after processing and password checks, or blocks a directory the user may not access.
 * Expanding a node runs the same access check and then refreshes that node in a workspace job.
 * Disposing the part resets the shared sort mode and schedules removal of every non-Automation
 * project from the workspace.
 */
package com.solrotra.nmr.navigator.ui.views;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.navigator.common.ui.AbstractSearchableNavigator;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;
import com.solrotra.nmr.navigator.ui.decorators.RootDecorator;
import com.solrotra.nmr.navigator.ui.filter.PathFilter;
import com.solrotra.nmr.navigator.ui.sorter.NmrResourceSorter;
import com.solrotra.nmr.navigator.util.Messages;

import java.io.File;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IAggregateWorkingSet;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.undo.CreateProjectOperation;
import org.eclipse.ui.internal.menus.DynamicMenuContributionItem;
import org.eclipse.ui.internal.navigator.framelist.Frame;
import org.eclipse.ui.internal.navigator.framelist.FrameList;
import org.eclipse.ui.internal.navigator.framelist.TreeFrame;
import org.eclipse.ui.internal.navigator.resources.ResourceToItemsMapper;
import org.eclipse.ui.internal.navigator.resources.plugin.WorkbenchNavigatorMessages;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class NMRExplorer extends AbstractSearchableNavigator {
    public static final String VIEW_ID = "com.solrotra.nmr.navigator.ui.views.NMRExplorer";

    /**
     * Kept in a field so that dispose removes the same listener object that createPartControl
     * added.
     */
    private ITreeViewerListener treeListener = new TreeListener();
    private PathFilter pathFilter = new PathFilter();

    /**
     * Copies VIEW_ID into the inherited view_id field before any part lifecycle method runs.
     */
    public NMRExplorer() {
        this.view_id = VIEW_ID;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createPartControl(Composite aParent) {
        super.createPartControl(aParent);

        // Lets the viewer find the tree items for a resource when resource changes are applied to
        // the tree.
        this.getCommonViewer().setMapper(new ResourceToItemsMapper(this.getCommonViewer()));

        //展开目录
        this.getCommonViewer().addTreeListener(treeListener);

        // checkProject only schedules a job, so project cleanup and creation finish some time
        // after this method returns.
        checkProject();

        getCommonViewer().addFilter(pathFilter);

        // Applies the theme font now, and fontListener applies it again whenever the navigator
        // font key changes. dispose removes the listener.
        applyFont();
        getFontRegistry().addListener(fontListener);

        //Activate context
        IContextService contextService = getService(IContextService.class);
        if (contextService != null) {
            contextService.activateContext("com.solrotra.nmr.navigator.context");
        }

        //隐藏视图菜单中除动态贡献项以外的所有菜单项
        IActionBars actionBar = getViewSite().getActionBars();
        if (actionBar != null) {
            IMenuManager menu = actionBar.getMenuManager();
            IContributionItem[] items = menu.getItems();
            for (IContributionItem item : items) {
                if (!(item instanceof DynamicMenuContributionItem)) {
                    item.setVisible(false);
                }
            }
        }

        RootDecorator decorator = RootDecorator.getRootDecorator();
        if (decorator != null) {
            decorator.refresh();
        }

        // Makes the HideNavigator command refresh its UI elements now that the view exists.
        getService(ICommandService.class).refreshElements("com.solrotra.nmr.navigator.commands.HideNavigator", null);
    }

    /**
     * Sets the content description: empty for no input or the aggregate working set, and the
     * resource name for a resource. For other input it tries the label provider's text, then the
     * IWorkbenchAdapter label, and finally toString.
     */
    @Override
    public void updateTitle() {
        super.updateTitle();
        Object input = getCommonViewer().getInput();
        if (input == null || input instanceof IAggregateWorkingSet) {
            setContentDescription(""); //$NON-NLS-1$
        } else if (input instanceof IResource) {
            IResource res = (IResource) input;
            setContentDescription(res.getName());
        } else {
            ILabelProvider labelProvider = (ILabelProvider) getCommonViewer().getLabelProvider();
            String label = labelProvider.getText(input);
            if (label != null) {
                setContentDescription(label);
            } else {
                if (input instanceof IAdaptable) {
                    IWorkbenchAdapter wbadapter = ((IAdaptable) input).getAdapter(IWorkbenchAdapter.class);
                    if (wbadapter != null) {
                        setContentDescription(wbadapter.getLabel(input));
                        return;
                    }
                }
                setContentDescription(input.toString());
            }
        }
    }

    /**
     * Builds the tooltip from a base text for the input element. A resource gives its
     * workspace-relative path, or the workspace message at the root. A working set gives its
     * label, and anything else gives the inherited text. In PROJECTS mode the base text is
     * combined with workingSetLabel. In any other mode, which includes the default 0, the nearest
     * working-set frame is added instead.
     */
    @Override
    public String getFrameToolTipText(Object inputElement) {
        String result;
        if (inputElement instanceof IResource) {
            IPath path = ((IResource) inputElement).getFullPath();
            if (path.isRoot()) {
                result = WorkbenchNavigatorMessages.ProjectExplorerPart_workspace;
            } else {
                result = path.makeRelative().toString();
            }
        } else if (inputElement instanceof IAggregateWorkingSet) {
            result = WorkbenchNavigatorMessages.ProjectExplorerPart_workingSetModel;
        } else if (inputElement instanceof IWorkingSet) {
            result = ((IWorkingSet) inputElement).getLabel();
        } else {
            result = super.getFrameToolTipText(inputElement);
        }

        // rootMode starts at 0, so this branch runs only after setRootMode(PROJECTS).
        if (rootMode == PROJECTS) {
            if (workingSetLabel == null) {
                return result;
            }
            // An empty base text produces a tooltip naming only the working set; otherwise both
            // the text and the working set appear.
            if (result.length() == 0) {
                return NLS.bind(WorkbenchNavigatorMessages.ProjectExplorer_toolTip, new String[]{workingSetLabel});
            }
            return NLS.bind(WorkbenchNavigatorMessages.ProjectExplorer_toolTip2, new String[]{result, workingSetLabel});
        }
        // WORKING_SETS mode
        if (inputElement == null || inputElement instanceof IWorkingSet
                || getCommonViewer() == null) {
            return result;
        }

        FrameList frameList = getCommonViewer().getFrameList();
        if (frameList == null) {
            return result;
        }
        int index = frameList.getCurrentIndex();
        IWorkingSet ws = null;
        // Walks backward from the current frame, so the nearest enclosing non-aggregate working
        // set supplies the label. If no frame has one, the base text is returned unchanged.
        while (index >= 0) {
            Frame frame = frameList.getFrame(index);
            if (frame instanceof TreeFrame) {
                Object input = ((TreeFrame) frame).getInput();
                if (input instanceof IWorkingSet && !(input instanceof IAggregateWorkingSet)) {
                    ws = (IWorkingSet) input;
                    break;
                }
            }
            index--;
        }
        if (ws != null) {
            return NLS.bind(WorkbenchNavigatorMessages.ProjectExplorer_toolTip3, new String[]{ws.getLabel(), result});
        } else {
            return result;
        }

    }

    /**
     * Selects between the two tooltip formats of getFrameToolTipText. The two constants below are
     * its only meaningful values.
     */
    private int rootMode;
    public static final int WORKING_SETS = 0;
    public static final int PROJECTS = 1;
    /**
     * Sets the root mode.
     *
     * @param rootMode
     */
    public void setRootMode(int rootMode) {
        this.rootMode = rootMode;
    }

    /**
     * Returns the rootMode;
     *
     * @return the root mode
     */
    public int getRootMode() {
        return rootMode;
    }

    /**
     * When null, PROJECTS-mode tooltips show only the base text.
     */
    private String workingSetLabel;

    public void setWorkingSetLabel(String workingSetLabel) {
        this.workingSetLabel = workingSetLabel;
    }

    /**
     * @return the workingSetLabel
     */
    public String getWorkingSetLabel() {
        return this.workingSetLabel;
    }

    /**
     * @see com.solrotra.nmr.navigator.common.ui.AbstractSearchableNavigator#handleDoubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
     */
    @Override
    protected void handleDoubleClick(DoubleClickEvent anEvent) {
        log.debug("handleDoubleClick() begin");
        ISelection selection = anEvent.getSelection();
        Object selectedObject = null;
        if (selection != null && selection instanceof IStructuredSelection) {
            selectedObject = ((IStructuredSelection) selection)
                    .getFirstElement();
        }

        if (selectedObject == null) {
            log.warn("No selected object.");
            return;
        }

        // A closed project is opened through the platform openProject command. If the command
        // service or a handled command is missing, control falls through to the inherited
        // double-click.
        if (selectedObject instanceof IProject && !((IProject) selectedObject).isOpen()) {
            ICommandService commandService = getService(ICommandService.class);
            if (commandService != null) {
                Command openProjectCommand = commandService
                        .getCommand("org.eclipse.ui.project.openProject"); //打开项目的命令
                if (openProjectCommand != null
                        && openProjectCommand.isHandled()) {
                    try {
                        openProjectCommand.executeWithChecks(new ExecutionEvent());
                    } catch (CommandException e) {
                        log.error(e.getClass().getName() + ": " + e.getMessage());
                    }
                    return;
                }
            }
        } else if (selectedObject instanceof IFile
                || selectedObject instanceof NmrData) {
            // Assumes that a structured selection holding a file or NMR data is a TreeSelection.
            // The first tree path identifies the data row.
            TreeSelection treeSelection = (TreeSelection) selection;
            TreePath[] paths = treeSelection.getPaths();

            NmrDataID rowId = null;
            if (paths.length > 0) {
                rowId = NavigatorUtil.getId(paths[0]);
            }
            //check if the NMR file is processing
            if (RepackagingState.isProcessing(rowId.filePath)) {
                NMRLog.warn(Messages.NmrFileIsBeningProcessed);
                return;
            }
            if (RepackagingState.isRepacking(rowId.filePath)) {
                NMRLog.warn(Messages.RePackNmrFileProcessingStart);
                return;
            }
            // The diagram editor opens only when Util.verifyPassWord accepts the row ID. Either
            // way the inherited double-click is skipped for this node.
            if(Util.verifyPassWord(rowId)) {
                executeCommand("com.solrotra.nmr.process.diagram.commands.openeditor");
            }
            return;
        } else if(selectedObject instanceof IResource) {
            IResource resource = (IResource) selectedObject;
            String path = resource.getLocation().toOSString();
            // Backslashes become forward slashes before the check, so a location such as
            // C:\nmr\data is checked as C:/nmr/data. On denial the user is warned and the node is
            // collapsed.
            if (!UserPermissionsUtil.currUserHaveAccess2Dir(path.replace("\\", "/"))) {
                log.error("Warning", "You do not have permission to access this directory.\u200c");
                MessageDialog.openWarning(null, "warning", "You do not have permission to access this directory.");
                this.getCommonViewer().setExpandedState(resource, false);
                return;
            }
        }
        log.debug("handleDoubleClick() end");
        super.handleDoubleClick(anEvent);
    }

    /**
     * Returns null when the part has no site yet or the site lacks the service, logging an error
     * in both cases. Callers must therefore be ready for null.
     */
    public <T> T getService(Class<T> api) {
        IWorkbenchPartSite site = getSite();
        if (site == null) {
            log.error("The NMR explorer part has not yet been initialized. "
                    + "Or it's in an execeotion state.");
            return null;
        }

        T service = site.getService(api);
        if (service == null) {
            log.error("Couldn't find the " + api.getSimpleName() + ".");
        }
        return service;
    }

    /**
     * Runs the command with no triggering event. A CommandException is logged and not rethrown,
     * and nothing runs when the handler service is unavailable.
     */
    public void executeCommand(String command) {
        IHandlerService handlerService = this.getService(IHandlerService.class);
        if (handlerService != null) {
            try {
                handlerService.executeCommand(command, null);
            } catch (CommandException e) {
                log.error(e.getMessage());
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.navigator.CommonNavigator#dispose()
     */
    @Override
    public void dispose() {
        this.getCommonViewer().removeTreeListener(treeListener);
        getFontRegistry().removeListener(fontListener);
        super.dispose();
        //Reset sort mode and refresh the command states.
        NmrResourceSorter.setMode(NmrResourceSorter.SortMode.NUMERIC);
        getService(ICommandService.class).refreshElements("com.solrotra.nmr.navigator.commands.HideNavigator", null);
        getService(ICommandService.class).refreshElements("com.solrotra.nmr.navigator.commands.ToggleSortOrder", null);

        this.deleteAllProjects();
    }

    /**
     * Check project to make sure there is one project who's name is NmrUser.username,
     * and the location is NmrUser.wksRoot.
     * If there is more than one project , unexpected errors may happen.
     */
    public void checkProject() {
        WorkspaceJob job = new WorkspaceJob("New Project") {

            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                if(NmrGlobal.getInstance().isGxPMode()) {
                    return Status.OK_STATUS;
                }

                // Passed through Path so that its separators match the project location strings it
                // is compared with.
                String userPath = new Path(NmrUser.wksRoot).toString();

                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                IProject[] projects = workspace.getRoot().getProjects();
                for(int i = 0; i < projects.length; i++) {
                    if(!projects[i].getName().startsWith("Automation-")) {
                        String projectPath = projects[i].getLocation().toString();
                        if (projects[i].getName().equals(NmrUser.username) && projectPath.equals(userPath)) {
                            continue;
                        }
                        // IProject.delete with deleteContent false and force true removes the
                        // project from the workspace but leaves its files on disk.
                        projects[i].delete(false, true, monitor);
                    }
                }

                IProject project = workspace.getRoot().getProject(NmrUser.username);
                // Creates the project at wksRoot when it does not exist. A failed creation is
                // printed and logged, and the job carries on.
                if (null == project || !(project.exists())) {
                    IProjectDescription projectDescription = workspace.newProjectDescription(NmrUser.username);
                    IPath rootPath = new Path(NmrUser.wksRoot);
                    projectDescription.setLocation(rootPath);
                    CreateProjectOperation op = new CreateProjectOperation(projectDescription,
                            "New Project");
                    try {
                        op.execute(monitor, null);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        NMRExplorer.this.log.error(e.getMessage());
                    }
                }

                // A mismatch between the actual and configured paths is only logged, to both
                // NMRLog and the view log. The job still reports OK.
                String projectPath = project.getLocation().toString();
                if (!projectPath.equals(userPath)) {
                    NMRLog.error("Current user path does not match the configured user path!");
                    NMRLog.error("Current user path is : " + projectPath);
                    NMRLog.error("Configured user path is : " + NmrUser.wksRoot);
                    NMRExplorer.this.log.error("Current user path is : " + projectPath);
                    NMRExplorer.this.log.error("Configured user path is : " + NmrUser.wksRoot);
                }

                return Status.OK_STATUS;
            }

        };
        // A user job, so the platform shows its progress to the user.
        job.setUser(true);
        job.schedule();
    }

    /**
     * Removes every project except those whose names start with "Automation-", leaving their
     * contents on disk, as the deletion in checkProject does.
     */
    private void deleteAllProjects() {
        WorkspaceJob job = new WorkspaceJob(Messages.NewProjectWizard_windowTitle) {

            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                IProject[] projects = workspace.getRoot().getProjects();
                for(int i = 0; i < projects.length; i++) {
                    if(!projects[i].getName().startsWith("Automation-")) {
                        projects[i].delete(false, true, monitor);
                    }
                }
                return Status.OK_STATUS;
            }

        };
        job.setUser(true);
        job.schedule();
    }

    /**
     * Does nothing on collapse. On expansion it checks directory access for resources and then
     * refreshes the expanded element off the UI thread.
     */
    private class TreeListener implements ITreeViewerListener {

        @Override
        public void treeCollapsed(TreeExpansionEvent event) {
        }

        @Override
        public void treeExpanded(TreeExpansionEvent event) {
            Object object = event.getElement();
            if (object instanceof IResource) {
                IResource resource = (IResource) object;

                // On denial the collapse is posted with asyncExec, so it runs after this expansion
                // event has been handled. The refresh job is then not scheduled.
                String path = resource.getLocation().toFile().getAbsolutePath();
                if (!UserPermissionsUtil.currUserHaveAccess2Dir(path.replace("\\", "/"))) {
                    log.error("Warning", "You do not have permission to access this directory.\u200c");
                    MessageDialog.openWarning(null, "warning", "You do not have permission to access this directory.");
                    getCommonViewer().getControl().getDisplay().asyncExec(() -> {
                        getCommonViewer().collapseToLevel(object, 1);
                    });
                    return;
                }
            }

            // Reached for permitted resources and for any non-resource element. Only resources are
            // refreshed, and only one level deep, so children added on disk show up.
            WorkspaceJob job = new WorkspaceJob("Expanding") {

                @Override
                public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                    NMRExplorer.this.log.debug("treeExpanded.runInWorkspace() begin");
                    if (object instanceof IResource) {
                        IResource resource = (IResource) object;
                        try {
                            //not sure, maybe really need to check location .
                            File file = resource.getLocation().toFile();
                            resource.refreshLocal(IResource.DEPTH_ONE, monitor);
                        } catch (CoreException e) {
                            NMRExplorer.this.log.warn("Refresh " + resource.toString());
                            return Status.CANCEL_STATUS;
                        }
                    }

                    // Files and NMR data sets also get NavigatorUtil's refresh runnable. It is
                    // posted to the display thread because workspace jobs run on worker threads.
                    if (object instanceof IFile || object instanceof NmrDataSet) {
                        Display.getDefault().asyncExec(new Runnable() {

                            @Override
                            public void run() {
                                NavigatorUtil.getRefreshRunnable(object, false).run();
                            }

                        });
                    }
                    NMRExplorer.this.log.debug("treeExpanded.runInWorkspace() end");
                    return Status.OK_STATUS;
                }
            };
            job.setUser(true);
            job.schedule();
        }
    }

    /**
     * The registry comes from the workbench's current theme, so fonts follow theme changes.
     */
    private FontRegistry getFontRegistry() {
        return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry();
    }

    /**
     * Reacts only to changes of the "com.solrotra.nmr.navigatorfont" key; all other font keys are
     * ignored.
     */
    private IPropertyChangeListener fontListener = new IPropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if (event.getProperty().equals("com.solrotra.nmr.navigatorfont")) {
                applyFont();
            }
        }
    };

    /**
     * Sets the themed font directly on the tree control.
     */
    private void applyFont() {
        Font font = getFontRegistry().get("com.solrotra.nmr.navigatorfont");
        this.getCommonViewer().getTree().setFont(font);
    }
}
