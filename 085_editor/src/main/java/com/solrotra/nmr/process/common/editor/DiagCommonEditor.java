/*
 * Abstract graphical editor page that shows one workspace from NmrDataCenter inside a multi-page
 * NMREditor. GEF calls configureGraphicalViewer first: it hides the scroll bars, gives the root
 * content pane an XYLayout, relays resize events to controlResized and installs the context menu.
 * initializeGraphicalViewer then builds the WorkspaceContainer from the editor input's NmrDataID,
 * publishes its illustration and non-illustration lists as viewer properties, runs the subclass
 * hook initData and sets the container as viewer contents. Most methods rely on that container
 * being created. On dispose, DiagContainer children with a non-null ID go to savaIllustration
 * before the container is cleared.
 */
package com.solrotra.nmr.process.common.editor;

import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.actions.helper.DPContexMenuProvider;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.layout.LayoutUtils;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.others.ShowStyleParamsUtil;
import com.solrotra.nmr.process.custom.extensions.interfaces.IDPEditorPart;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.IRefreshEditor;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.slf4j.Logger;

public abstract class DiagCommonEditor extends DPAbstractGraphicalEditor implements IDPEditorPart, IRefreshEditor,IArrayManager
{
	/**
	 * Viewer property key for the workspace's non-illustration containers;
	 * initializeGraphicalViewer sets it.
	 */
	public static final String DIAGCONTAINERS = "DiagContainers";
	/**
	 * Viewer property key for the workspace's illustration containers; initializeGraphicalViewer
	 * sets it.
	 */
	public static final String ILLUSTRATIONS = "Illustrations";
	/**
	 * Viewer property key that configureGraphicalViewer sets to true.
	 */
	public static final String USE_VISUAL_PARAMS = "Use_Visual_Params";
	
	protected Logger log = NmrDPLog.proLogger();
	
	/**
	 * Diagram model of the workspace; it stays null until initializeGraphicalViewer creates it.
	 */
	protected WorkspaceContainer workspaceContainer;
	/**
	 * Set through setParent, which casts to NMREditor, so any other MultiPageEditorPart there
	 * throws ClassCastException.
	 */
	private NMREditor parent;
	/**
	 * Disposed together with this editor in dispose.
	 */
	private AbstractProcessUI processUI = null;//保存活跃的processUI
	/**
	 * Created in configureGraphicalViewer on this editor's viewer and action registry.
	 */
	private DPContexMenuProvider menuProvider = null;
	
	/**
	 * 初始化
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		// The getEditorInput casts elsewhere in this class rely on this input type; any other
		// input is only logged and super.init is not called for it.
		if ((input instanceof DiagEditorInput)) 
		{
			super.init(site, input);
		} 
		else
		{
			log.error("EditorPage's editorInput is error.");
		}
	}
		
	/**
	 * 在initializeGraphicalViewer()之前调用
	 */
	@Override
	protected void configureGraphicalViewer()
	{
		// The superclass runs first so that the viewer and its root edit part exist before they
		// are configured here.
		super.configureGraphicalViewer();
		// 滚动条不可见
		GraphicalViewer viewer = getGraphicalViewer();
		if (viewer.getControl() instanceof FigureCanvas)
		{
			((FigureCanvas)viewer.getControl()).setScrollBarVisibility(FigureCanvas.NEVER);
		}
		// The cast expects a ScalableRootEditPart; XYLayout places each child figure at its own
		// absolute bounds.
		ScalableRootEditPart rootPart = (ScalableRootEditPart)viewer.getRootEditPart();
		rootPart.getContentPane().setLayoutManager(new XYLayout());
		// Resizes are relayed to the overridable controlResized, so subclasses can change how the
		// diagram follows the window.
		viewer.getControl().addControlListener(new ControlAdapter() 
		{
			@Override
			public void controlResized(ControlEvent e) 
			{
				DiagCommonEditor.this.controlResized(e);
			}
		});
		viewer.setProperty(USE_VISUAL_PARAMS, true);
		
		//加入右键菜单
		menuProvider = new DPContexMenuProvider(viewer, getActionRegistry()); 
		// The provider fills the menu through buildContextMenu.
		viewer.setContextMenu(menuProvider);
	}
	
	/**
	 * 填充整个窗口
	 * @param e
	 */
    protected void controlResized(ControlEvent e) 
    {
    	final FigureCanvas fc = (FigureCanvas)e.getSource();
    	// The container takes a copy of the viewport bounds, so the diagram fills the visible area
    	// without sharing the viewport's Rectangle.
    	workspaceContainer.setLayout(fc.getViewport().getBounds().getCopy());
    }
	
    protected void initializeGraphicalViewer()
    {
    	final GraphicalViewer viewer = getGraphicalViewer();
    	final NmrDataID id = getWorkSpaceID();
    	workspaceContainer = new WorkspaceContainer(id);
    	viewer.setProperty(ILLUSTRATIONS, workspaceContainer.getIllustrations());
    	viewer.setProperty(DIAGCONTAINERS, workspaceContainer.getNotIllustrations());
		// Gives an initial layout before the first resize event arrives.
		workspaceContainer.setLayout(LayoutUtils.getClientArea());
		// initData runs before setContents, so a subclass can fill the model before GEF creates
		// edit parts for it.
		initData();
		viewer.setContents(workspaceContainer);
    }
    
    /**
     * 获取当前工作空间内的DiagContainer部件
     * @return
     */
    public List<DPAbstractEditPart> getDiagContainerEditParts()
	{
    	final GraphicalViewer viewer = getGraphicalViewer();
    	ScalableRootEditPart rootPart = (ScalableRootEditPart)viewer.getRootEditPart();
		// The root's first child is the contents edit part of the workspace container, and its
		// children are returned; before contents are set the result is a new empty list.
		if(rootPart.getChildren().size()>0)
		{
			return ((DPAbstractEditPart)rootPart.getChildren().get(0)).getChildren();
		}
		return new ArrayList<DPAbstractEditPart>();
	}
    
    /**
     * 初始化一些其他的信息，由子类重写
     */
    protected void initData(){}
    
    /**
     * 保存图例
     * @param illustrationsList
     */
    protected void savaIllustration(List<DiagContainer> illustrationsList){}
    
	public void updateDataSet(boolean spec) {}
	
	public abstract void updateParams();
    
	public void doSave(IProgressMonitor monitor) {}
	
	public void clear()
	{
		workspaceContainer.clearChildren();
	}
	public WorkspaceContainer getWorkspaceContainer()
	{
		return workspaceContainer;
	}

	/**
	 * This is the same list published under DIAGCONTAINERS.
	 */
	public List<DiagContainer> getDiagContainers()
	{
		return workspaceContainer.getNotIllustrations();
	}
	
	/**
	 * 获得当前窗口工作空间对应的 WorkSpace
	 * @return
	 */
	public WorkSpace getWorkSpace()
	{
		final DiagEditorInput deInput = (DiagEditorInput)getEditorInput();
		final NmrDataID nmrDataId = deInput.getNmrDataId();
		// The data set is looked up by the input's ID and cast to WorkSpace.
		return  (WorkSpace)NmrDataCenter.getInstance().getNmrDataSet(nmrDataId);
	}
	
	public NmrDataID getWorkSpaceID()
	{
		final DiagEditorInput deInput = (DiagEditorInput)getEditorInput();
		return deInput.getNmrDataId();
	}

	public void refreshByChange(String changeStyle, Object oldObject, Object newObject){}
	
	
	public boolean isAvailable() 
	{
		// The page counts as available only when it holds at least one non-illustration container.
		if (workspaceContainer.getNotIllustrations().size() == 0) {
			return false;
		}
		return true;
	}
	
	public boolean isDirty() 
	{
		return false;
	}

	public boolean isContain(Object selected) {
		// Returns true only for FidData or SpectrumData.
		if (!(selected instanceof FidData) && !(selected instanceof SpectrumData)) {
			return false;
		}
		return true;
	}

	public void setParent(MultiPageEditorPart multiPageEditor) {
		this.parent = (NMREditor) multiPageEditor;
	}
	
	public MultiPageEditorPart getParent() 
	{
		return this.parent;
	}
	
	public void refresh(){}
	
	public boolean isSpec() 
	{
		final DiagEditorInput dei = (DiagEditorInput) getEditorInput();
		int style = dei.getShowStyle();
		// Only show style 1 counts as a spectrum page; every other value gives false.
		if (style == 1) 
		{
			return true;
		}
		return false;
	}
	
	public boolean isReal()
	{
		final DiagEditorInput dei = (DiagEditorInput) getEditorInput();
		// On a spectrum page, a "specstyle" value in "procparas" other than PHASED sets the
		// input's ReIm style to 2, and that change stays on the input. For example, specstyle not
		// PHASED makes this return true whatever the style was before.
		if (isSpec()) 
		{
			// 当页面是频域时，首先判断一下工作空间的proc中style是否是相等的。
			final ParameterSet statusProcParams = getWorkSpace().getParameterSet("procparas");
			final Parameter styleParam = statusProcParams.getParameter("specstyle");
			if (styleParam != null && !styleParam.getValue().equals(ShowStyleParamsUtil.PHASED)) 
			{
				// 错误处理，如果参数不相等
				dei.setReImStyle(2);
			}
		}
		// On non-spectrum pages the stored ReIm style is used as it is.
		if (dei.getReImStyle() == 2)
		{
			return true;
		}
		else
		{
			return false;
		}

	}
	
	/**
	 * 筛选出ID不为空的DiagContainer
	 * 
	 * @return
	 */
	public List<DiagContainer> filterIllustration(List<DPElement> children)
	{
		// Keeps the DiagContainer elements with a non-null ID, in their original order, and skips
		// every other element.
		final List<DiagContainer> list = new ArrayList<DiagContainer>();
		for (DPElement e : children) 
		{
			if (!(e instanceof DiagContainer)) 
			{
				continue;
			}
			DiagContainer dc = (DiagContainer)e;
			if (dc.getID() == null) 
			{
				continue;
			}
			list.add(dc);
		}
		return list;
	}
	
	public int getEditorType()
	{
		return 0;
	}
	
	public void dispose()
	{
		// The process UI is released before the model is touched.
		if (processUI != null)
		{
			processUI.dispose();
		}
		
		//剥离图例，进行保存。
		final List<DPElement> children = this.workspaceContainer.getChildren();
		// The selected containers are saved before clearChildren, since clearing removes them from
		// the workspace container; super.dispose comes last.
		final List<DiagContainer> illustrationsList = filterIllustration(children);
		if (illustrationsList.size() > 0) 
		{
			savaIllustration(illustrationsList);
		}
		workspaceContainer.clearChildren();
		super.dispose();
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection) 
	{
		final IEditorPart ep = getSite().getPage().getActiveEditor();
		// Acts only when the active workbench editor is an NMREditor whose active page is this
		// editor, so selection events meant for other pages are ignored.
		if ((ep instanceof NMREditor) && this.equals(((NMREditor) ep).getActiveEditor())) 
		{
			selectionChange(this, selection);
		}
	}
	
	public void selectionChange(DiagCommonEditor page, ISelection selection) 
	{
		// Updates the enabled state of the selection-dependent actions.
		updateActions(getSelectionActions());
	}

	@Override
	public List<?> getDataSetNodes() 
	{
		return null;
	}

	@Override
	public void deselectAll() 
	{
		getGraphicalViewer().deselectAll();
	}

	@Override
	public void updateWsLayout() 
	{
		// Guards calls made before initializeGraphicalViewer has created the container.
		if (workspaceContainer != null) 
		{
			workspaceContainer.updateLayout();
		}
	}

	@Override
	public void setEditPartSelected(int no) {}

	public AbstractProcessUI getProcessUI() 
	{
		return processUI;
	}

	public void setProcessUI(AbstractProcessUI processUI) 
	{
		this.processUI = processUI;
	}

	public DPContexMenuProvider getMenuProvider() 
	{
		return menuProvider;
	}
	
	public Trace mergeData(FidData fidData)//将两维谱模型转化为一维模型
	{
		Trace trace = new Trace();
		// Joins every trace end to end. For example, 3 traces of 4 points give arrays of 12, and
		// trace 2 fills indices 8 to 11. Each trace must hold at least getPointNum values, or
		// arraycopy throws.
		int arrayLength = fidData.getTraceNum() * fidData.getPointNum();
		float[] real = new float[arrayLength];
		float[] imag = new float[arrayLength];
		for (int i = 0; i < fidData.getTraceNum(); i++) 
		{
			System.arraycopy(fidData.getTrace(i).getRealData(), 0, real, i * fidData.getPointNum(),
					fidData.getPointNum());
			System.arraycopy(fidData.getTrace(i).getImagData(), 0, imag, i * fidData.getPointNum(),
					fidData.getPointNum());
		}
		trace.setTraceData(real, imag);
		return trace;
	}

}
