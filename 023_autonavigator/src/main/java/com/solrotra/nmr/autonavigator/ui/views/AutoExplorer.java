/*
 * An Eclipse navigator view that shows only the current automation user's workspace project and
 * opens NMR data from it. Creating the view adds a tree-expansion listener, a path filter and a
 * font listener, activates a context, and hides the static view-menu items. It also schedules a
 * workspace job that drops other users' "Automation-" projects, creates this user's project at the
 * configured data directory, and then points the path filter at it. Double-clicks open closed
 * projects, or open the diagram editor for files and NMR data that are idle and pass a password
 * check. Disposing the view removes the listeners, moves the shared-area toolbar and schedules
 * removal of every "Automation-" project.
 */
package com.solrotra.nmr.autonavigator.ui.views;

import com.solrotra.nmr.autonavigator.ui.decorators.RootDecorator;
import com.solrotra.nmr.autonavigator.ui.filter.PathFilter;
import com.solrotra.nmr.common.system.AutomationUser;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.navigator.common.ui.AbstractSearchableNavigator;
import com.solrotra.nmr.navigator.common.util.NavigatorUtil;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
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
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IAggregateWorkingSet;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.undo.CreateProjectOperation;
import org.eclipse.ui.internal.ViewSite;
import org.eclipse.ui.internal.menus.DynamicMenuContributionItem;
import org.eclipse.ui.internal.navigator.framelist.Frame;
import org.eclipse.ui.internal.navigator.framelist.FrameList;
import org.eclipse.ui.internal.navigator.framelist.TreeFrame;
import org.eclipse.ui.internal.navigator.resources.ResourceToItemsMapper;
import org.eclipse.ui.internal.navigator.resources.plugin.WorkbenchNavigatorMessages;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.navigator.CommonViewer;

public class AutoExplorer extends AbstractSearchableNavigator {

	public static final String VIEW_ID = "com.solrotra.nmr.autonavigator.ui.views.AutoExplorer";
	/**
	 * Values for rootMode; an unset int field starts at 0, so a new view is in WORKING_SETS mode.
	 */
	public static final int WORKING_SETS = 0;
	public static final int PROJECTS = 1;

	/**
	 * Only compared against PROJECTS, in getFrameToolTipText.
	 */
	private int rootMode;
	/**
	 * In PROJECTS mode a null label leaves tooltips unchanged.
	 */
	private String workingSetLabel;
	/**
	 * Held in a field so dispose can remove the same instance that createPartControl added.
	 */
	private ITreeViewerListener treeListener = new TreeListener();  // 树监听器

	/**
	 * Added to the viewer before its base path is known; checkProject's job sets the base path
	 * later.
	 */
	private PathFilter pathFilter =  new PathFilter();

	public AutoExplorer() {
		super();
		// Sets the inherited view id field to this view's id.
		view_id = VIEW_ID;
	}

	@Override
	public void createPartControl(Composite aParent) {
		super.createPartControl(aParent);

		// Filter out model types responsibility from ResourceToItemsMapper to
		// this class
		getCommonViewer().setMapper(new ResourceToItemsMapper(getCommonViewer()));

		// 设置树形监听
		getCommonViewer().addTreeListener(treeListener);

		// 检查公共目录和工作目录
		checkProject();

		// 设置路径过滤
		getCommonViewer().addFilter(pathFilter);

		// 将字体应用到树上
		applyFont();
		// The listener re-applies the font whenever that registry entry changes; dispose removes
		// it.
		getFontRegistry().addListener(fontListener);

		// 激活上下文
		IContextService contextService = getService(IContextService.class);
		if (contextService != null) {
			contextService.activateContext("com.solrotra.nmr.autonavigator.context");
		}

		// 获取 Action Bar，并处理其菜单管理器
		IActionBars actionBar = getViewSite().getActionBars();
		if (actionBar != null) {
			IMenuManager menu = actionBar.getMenuManager();
			// Every item that is not a DynamicMenuContributionItem is hidden, so only dynamic
			// entries remain in the view menu.
			for (IContributionItem item : menu.getItems()) {
				if (!(item instanceof DynamicMenuContributionItem)) {
					item.setVisible(false);
				}
			}
		}

		// 刷新根装饰器
		if (RootDecorator.getRootDecorator() != null) {
			RootDecorator.getRootDecorator().refresh();
		}
		//  刷新自动化导航器
		getService(ICommandService.class).refreshElements("com.solrotra.nmr.autonavigator.commands.HideAutoNavigator", null);
	}


	@Override
	protected void handleDoubleClick(DoubleClickEvent anEvent) {
		log.debug("handleDoubleClick() begin");
		Object selectedObject = null;
		ISelection selection = anEvent.getSelection();
		if (selection != null && selection instanceof IStructuredSelection) {
			// Only the first selected element decides what a double-click does.
			selectedObject = ((IStructuredSelection) selection).getFirstElement();
		}

		if (selectedObject == null) {
			log.warn("No selected object.");
			return;
		}

		// A closed project is opened through the workbench open-project command. If the service or
		// handler is missing, control falls through to the default handling at the end.
		if (selectedObject instanceof IProject && !((IProject) selectedObject).isOpen()){

			ICommandService commandService = getService(ICommandService.class);
			if (commandService != null) {
				Command openProjectCommand = commandService.getCommand(IWorkbenchCommandConstants.PROJECT_OPEN_PROJECT);
				if (openProjectCommand != null && openProjectCommand.isHandled()) {
					try {
						openProjectCommand.executeWithChecks(new ExecutionEvent());
					} catch (CommandException e) {
						log.error(e.getClass().getName()+ ": "+ e.getMessage());
					}
					return;
				}
			}
		} else if (selectedObject instanceof IFile || selectedObject instanceof NmrData) {
			// The tree path, not the element itself, is used to derive the NMR data id, taken from
			// the first path.
			TreePath[] paths = ((TreeSelection)selection).getPaths();
			NmrDataID id = null;
			if (paths.length > 0) {
				id = NavigatorUtil.getId(paths[0]);
			}

			// A file still being processed or repackaged is not opened; each case only logs a
			// warning and returns.
			if (RepackagingState.isProcessing(id.filePath)) {
				NMRLog.warn("Nmrfile is being processed, please try again later!");
				return;
			}
			if (RepackagingState.isRepacking(id.filePath)) {
				NMRLog.warn("Nmrfile is being repackaged, please perform other operations after completion!");
				return;
			}
			// The editor-opening command runs only after the password check succeeds.
			if (Util.verifyPassWord(id)) {
				executeCommand("com.solrotra.nmr.process.diagram.commands.openeditor");
			}
			// Files and NMR data never reach the default double-click handling.
			return;
		}
		log.debug("handleDoubleClick() end");
		super.handleDoubleClick(anEvent);
	}


	/**
	 * Returns null and logs an error if the part has no site yet or the site has no such service;
	 * callers must check for null.
	 */
	public <T> T getService(Class<T> api) {
		IWorkbenchPartSite site = getSite();
		if (site == null) {
			log.error("The NMR explorer part has not yet been initialized. Or it's in an execeotion state.");
			return null;
		}
		T service = site.getService(api);
		if (service == null) {
			log.error("Couldn't find the " + api.getSimpleName() + ".");
		}
		return service;
	}

	/**
	 * 执行命令
	 * @param command
	 */
	public void executeCommand(String command) {

		IHandlerService handlerService = getService(IHandlerService.class);
		if (handlerService != null) {
			try {
				// Runs the command with no triggering event; failures are only logged.
				handlerService.executeCommand(command, null);
			} catch (CommandException e) {
				log.error(e.getMessage());
			}
		}
	}

	/**
	 * 将共享区域中当前选中部件的工具栏移到选项卡右上端
	 *
	 * @param viewSite
	 */
	public static void adjustTopRight(IViewSite viewSite) {

		// The internal ViewSite cast gives access to the e4 model part behind the view.
		MPart curPart = ((ViewSite) viewSite).getModel();
		if (curPart == null || curPart.getCurSharedRef() == null)
			return;

		// Get currently selected part in shared area
		MElementContainer<MUIElement> stack = curPart.getCurSharedRef().getParent();
		if (stack == null) {
			return;
		}
		MUIElement element = stack.getSelectedElement();
		MPart part = null;
		if (element != null) {
			// A placeholder is resolved to the part it references, so both kinds of selected
			// element yield an MPart.
			part = (MPart) (element instanceof MPart ? element : ((MPlaceholder) element).getRef());
		}
		if (part == null) {
			return;
		}

		if (part.getToolbar() == null) {
			return;
		}
		ToolBar toolBar = (ToolBar) part.getToolbar().getWidget();
		if (toolBar == null || toolBar.getParent() == null) {
			return;
		}

		// Only a visible toolbar hosted directly in a CTabFolder is moved into the folder's
		// top-right composite.
		if (toolBar.isVisible() && toolBar.getParent() instanceof CTabFolder) {
			Composite trComp = (Composite) ((CTabFolder) toolBar.getParent()).getTopRight();
			// move toolbar if it's visible
			toolBar.setParent(trComp);
			toolBar.moveAbove(null);
			toolBar.pack();
			// Records which part's toolbar now sits in the top-right composite.
			trComp.setData("thePart", part);
			// resize top right composite
			trComp.pack(true);
			trComp.setVisible(true);
		}
	}

	/**
	 * 检查项目
	 */
	public void checkProject() {
		WorkspaceJob job = new WorkspaceJob("New Group") {

			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

				// 获取当前工作空间
				IWorkspace workspace = ResourcesPlugin.getWorkspace();
				// 获取工作空间的根目录
				IWorkspaceRoot root = workspace.getRoot();
				// 获取所有项目
				IProject[] projects = root.getProjects();
				// 获取当前用户名
				String loginName = AutomationUser.username;
				// With no login name the job cancels, so no project is created and the path filter
				// base is never set.
				if (loginName.isEmpty())
					return Status.CANCEL_STATUS;

				// 中间件名和登录名拼接
				String autoProjectName = "Automation-" + loginName;

				// 删除非当前用户名中间件目录
				for (IProject project : projects) {

					// 去除中间件名称和其以外的工作空间目录
					if (!project.getName().startsWith("Automation-"))
						continue;

					// 去除非当前用户名中间件目录
					if (project.getName().equals(autoProjectName))
						continue;

					if (project.getName().equals(autoProjectName))
						continue;

					// 删除其他用户的中间件
					project.delete(false, true, monitor);
				}

				// 获取当前用户名中间件目录
				IProject project = root.getProject(autoProjectName);
				// 判断中间件目录是否已存在
				if (project == null || !project.exists()) {

					// 中间件不存在，创建新的中间件
					IProjectDescription projectDescription = workspace.newProjectDescription("Automation-" + loginName);
					// The project is created at the configured data directory instead of the
					// default workspace location.
					IPath rootPath = new Path(AutomationUser.dataDir);
					projectDescription.setLocation(rootPath);
					CreateProjectOperation createOperation = new CreateProjectOperation(projectDescription, "New Group");
					try {
						// Creation failures are only logged; the job still goes on to set the
						// filter base path.
						createOperation.execute(monitor, null);
					} catch (ExecutionException e) {
						log.error(e.getMessage());
					}
				}

				// For "Automation-user1" the viewer then shows only resources under
				// "/Automation-user1".
				pathFilter.setBasePath("/" + autoProjectName);
				String projectPath = project.getLocation().toString();
				String userPath = new Path(AutomationUser.dataDir).toString();
				// A project that already existed at another location keeps that location. The
				// mismatch is logged to both logs, but the job still returns OK.
				if (!projectPath.equals(userPath)) {
					NMRLog.error("User directory in configuration is invalid: " + AutomationUser.dataDir);
					log.error("User directory in configuration is invalid: " + AutomationUser.dataDir);
				}

				return Status.OK_STATUS;
			}
		};

		// Marks the job as user-initiated so the workbench shows its progress.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * 字体注册表
	 * @return
	 */
	private FontRegistry getFontRegistry() {
		// The font is looked up in the current theme's registry, so theme changes supply a
		// different font.
		return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry();
	}

	/**
	 * 设置字体
	 */
	private void applyFont() {

		// The same registry key is watched by fontListener.
		Font font = getFontRegistry().get("com.solrotra.nmr.autonavigatorfont");
		getCommonViewer().getTree().setFont(font);
	}

	/**
	 * 获取框架工具提示文本
	 */
	@Override
	public String getFrameToolTipText(Object element) {
		String result;
		if (element instanceof IResource) {
			IPath path = ((IResource) element).getFullPath();
			// The workspace root gets the generic workspace label; other resources show their path
			// without the leading slash.
			if (path.isRoot()) {
				result = WorkbenchNavigatorMessages.ProjectExplorerPart_workspace;
			} else {
				result = path.makeRelative().toString();
			}
		} else if (element instanceof IAggregateWorkingSet) {
			result = WorkbenchNavigatorMessages.ProjectExplorerPart_workingSetModel;
		} else if (element instanceof IWorkingSet) {
			result = ((IWorkingSet) element).getLabel();
		} else {
			result = super.getFrameToolTipText(element);
		}
		// In PROJECTS mode the working-set label is added to the tooltip. If the element's own
		// text is empty, the working-set label alone is used.
		if (rootMode == PROJECTS) {
			if (workingSetLabel == null) {
				return result;
			}
			if (result.length() == 0) {
				return NLS.bind(WorkbenchNavigatorMessages.ProjectExplorer_toolTip, new Object[] { workingSetLabel });
			}
			return NLS.bind(WorkbenchNavigatorMessages.ProjectExplorer_toolTip2,
					new Object[] { result, workingSetLabel });
		}

		// Working sets and null elements keep their own text outside PROJECTS mode.
		if (element == null || element instanceof IWorkingSet) {
			return result;
		}
		CommonViewer viewer = getCommonViewer();
		if (viewer == null) {
			return result;
		}

		FrameList frameList = viewer.getFrameList();
		if (frameList == null) {
			return result;
		}

		IWorkingSet ws = null;
		// Walks the frame history back from the current frame to the nearest tree frame whose
		// input is a plain working set. Aggregate working sets are skipped.
		int index = frameList.getCurrentIndex();
		for (; index >= 0; index--) {
			Frame frame = frameList.getFrame(index);
			if (frame instanceof TreeFrame) {
				Object input = ((TreeFrame) frame).getInput();
				if (input instanceof IWorkingSet && !(input instanceof IAggregateWorkingSet)) {
					ws = (IWorkingSet) input;

					break;
				}
			}
		}

		// When such a frame exists, the tooltip combines that working set's label with the element
		// text.
		if (ws != null) { return NLS.bind(WorkbenchNavigatorMessages.ProjectExplorer_toolTip3, new Object[] {
				ws.getLabel(), result }); }

		return result;
	}

	/**
	 * 设置自动化系统视图标题
	 */
	@Override
	public void updateTitle() {
		super.updateTitle();

		Object input = getCommonViewer().getInput();
		// Null or aggregate inputs clear the description instead of naming them.
		if (input == null || input instanceof IAggregateWorkingSet) {
			setContentDescription("");
			return;
		}

		if (!(input instanceof IResource)) {
			// Set the title to the label for the root node of the
			// view.
			String label = ((ILabelProvider) getCommonViewer().getLabelProvider()).getText(input);
			if (label != null) {
				setContentDescription(label);
				return;
			}

			if (input instanceof IAdaptable) {
				IWorkbenchAdapter wbadapter = ((IAdaptable) input)
						.getAdapter(IWorkbenchAdapter.class);
				if (wbadapter != null) {
					setContentDescription(wbadapter.getLabel(input));
					return;
				}
			}
			setContentDescription(input.toString());
			return;
		}
		IResource res = (IResource) input;
		// A resource input is described by its name only, not its full path.
		setContentDescription(res.getName());
	}


	/**
	 * Sets the root mode
	 *
	 * @param mode
	 *            the new root mode
	 */
	public void setRootMode(int mode) {
		// Any int is accepted; only PROJECTS changes how tooltips are built.
		rootMode = mode;
	}

	/**
	 * Returns the current root mode WORKING_SETS or PROJECTS
	 *
	 * @return the current root mode, WORKING_SETS or PROJECTS
	 */
	public int getRootMode() {
		return rootMode;
	}

	/**
	 * 设置工作设置标签
	 *
	 * @param label
	 */
	public void setWorkingSetLabel(String label) {
		// Used only by getFrameToolTipText in PROJECTS mode.
		workingSetLabel = label;
	}

	/**
	 * 获取工作设置标签
	 */
	public String getWorkingSetLabel() {
		return workingSetLabel;
	}

	/*
	 * 字体变化监听器 com.solrotra.nmr.autonavigatorfont
	 */
	private IPropertyChangeListener fontListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {

			// Changes to other fonts in the registry are ignored.
			if (event.getProperty().equals("com.solrotra.nmr.autonavigatorfont")) {
				applyFont();
			}
		}
	};

	/**
	 * 树展开监听器
	 */
	private class TreeListener implements ITreeViewerListener {
		// Ignore - don't want to change root if collapsing
		public void treeCollapsed(TreeExpansionEvent event) {
		}

		// 展开节点时在后台刷新对应资源
		public void treeExpanded(TreeExpansionEvent event) {
			// Captured as final so the job can still use the expanded element after this method
			// returns.
			final Object object = event.getElement();
			WorkspaceJob job = new WorkspaceJob("Expanding") {

				public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

					log.debug("treeExpanded.runInWorkspace() begin");

					if (object instanceof IResource) {
						IResource resource = (IResource) object;
						try {
							resource.getLocation().toFile();
							// Refreshes one level deep so children added on disk appear; a refresh
							// failure logs a warning and cancels the job.
							resource.refreshLocal(IResource.DEPTH_ONE, monitor);
						} catch (CoreException e) {
							log.warn("Refresh " + object.toString());
							return Status.CANCEL_STATUS;
						}
					}
					// The navigator refresh is posted to the display thread because the job runs
					// in the background. An IFile receives both this refresh and the resource
					// refresh above.
					if (object instanceof IFile || object instanceof NmrDataSet) {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								NavigatorUtil.getRefreshRunnable(object, true).run();
							}
						});
					}
					log.debug("treeExpanded.runInWorkspace() end");
					return Status.OK_STATUS;
				}
			};

			// Each expansion schedules its own user-visible job.
			job.setUser(true);
			job.schedule();
		}
	}

	@Override
	public void dispose() {

		// 删除树形节点监听器
		getCommonViewer().removeTreeListener(treeListener);

		// 删除字体监听器
		getFontRegistry().removeListener(fontListener);

		super.dispose();

		getService(ICommandService.class).refreshElements("com.solrotra.nmr.autonavigator.commands.HideAutoNavigator", null);

		// Moves the toolbar of the part now selected in the shared area into its tab folder's
		// top-right corner.
		adjustTopRight(getViewSite());

		// Runs last and only schedules a job, so project removal happens after the view is gone.
		deleteAllProjects();
	}

	/**
	 * 删除所有项目
	 */
	private void deleteAllProjects() {
		// Unlike checkProject, this also removes the current user's project. Files stay on disk,
		// and the next createPartControl recreates the project.
		WorkspaceJob job = new WorkspaceJob("New Group") {

			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

				IWorkspace workspace = ResourcesPlugin.getWorkspace();
				IProject[] projects = workspace.getRoot().getProjects();
				for(IProject project : projects) {

					// 去除非中间件，防止其它中间软件
					if (!project.getName().startsWith("Automation-"))
						continue;

					project.delete(false, true, monitor);
				}

				return Status.OK_STATUS;
			}
		};

		job.setUser(true);
		job.schedule();
	}
}
