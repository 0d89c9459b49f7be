/*
 * Print-preview editor for DOSY data, built on GEF. init picks a 1D or 2D edit domain and zoom
 * tool from the input's dimension. initializeGraphicalViewer sets, as the viewer contents, a
 * background container holding one print container. updateModelByDosy builds a print workspace
 * container from a workspace container and a spectrum, passes its illustration and diagram lists
 * to the viewer as properties, adds it to the print container and lays it out. The print area is
 * fitted to the viewport at the page's aspect ratio and recomputed on each canvas resize. The
 * selection helpers find the diagram-container edit parts by walking the edit-part tree and cache
 * the list.
 */
package com.solrotra.nmr.process.prints;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.process.common.editor.DPAbstractGraphicalEditor;
import com.solrotra.nmr.process.common.editor.actions.helper.DPContexMenuProvider;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.beans.PopupActionBean;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.custom.extensions.provider.PopupActionProvider;
import com.solrotra.nmr.process.prints.action.helper.PrintDefaultEditDomain1D;
import com.solrotra.nmr.process.prints.action.helper.PrintDefaultEditDomain2D;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintEditPartFactory;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.models.BackgroundContainer;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.helper.SetWorkspaceData;
import com.solrotra.nmr.process.prints.tool.PrintPartZoomInTool;
import com.solrotra.nmr.process.prints.tool.PrintPartZoomInTool2D;
import com.solrotra.nmr.process.prints.utils.PageSetup;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Tool;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class PrintDosyGraphicalEditor extends DPAbstractGraphicalEditor implements
	IPrintArrayManager {
	// this editor's id
	public static final String ID = "com.solrotra.nmr.process.prints.PrintDosyGraphicalEditor";
	
	/**
	 * Null until initializeGraphicalViewer runs; after that it is the only child of the background
	 * container.
	 */
	private PrintContainer printContainer;
	// 当前工作区
	protected WorkspaceContainer wsContainer;
	// background
	private BackgroundContainer container;
	// PWorkspace
	protected PWorkspaceContainer pwsContainer;
	
	// PrintDiagContainerEditParts
	private List<? extends GraphicalEditPart> diagContainerEditParts = null;
	
	// layout
	private List<PrintLayoutModel> layoutModel = null;
	
	/**
	 * Only stored and returned here.
	 */
	private Map<String, Object> siltParams = null;
	
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// The edit domain is set before super.init so it is in place when the superclass
		// initialises. For other input types or dimensions, no domain is set here.
		if(input instanceof PrintEditorInput) {
			CommonStruct.Dimension dimension = ((PrintEditorInput)input).getDimension();
			if(CommonStruct.Dimension.DIM_1==dimension) {
				// Each domain gets a zoom tool that serves as both its default and its active
				// tool, so it is active from the start.
				DefaultEditDomain ed = new PrintDefaultEditDomain1D(this);
				Tool tool = new PrintPartZoomInTool();
				ed.setDefaultTool(tool);
				ed.setActiveTool(tool);
				this.setEditDomain(ed);
			} else if(CommonStruct.Dimension.DIM_2==dimension) {
				DefaultEditDomain ed = new PrintDefaultEditDomain2D(this);
				Tool tool = new PrintPartZoomInTool2D();
				ed.setDefaultTool(tool);
				ed.setActiveTool(tool);
				this.setEditDomain(ed);
			}
		}
		
		super.init(site, input);
	}

	/**配置GraphicalViewer*/
	@Override
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		
		// Assumes the editor input is a PrintEditorInput; any other input makes the factory line
		// throw a ClassCastException.
		GraphicalViewer viewer = getGraphicalViewer();
		
		// 设置PartFactory
		viewer.setEditPartFactory(new PrintEditPartFactory(((PrintEditorInput)getEditorInput()).getDimension()));
		
		//重新计算大小
		viewer.getControl().addControlListener(new ControlAdapter() {
			// Every canvas resize refits the print area to the new viewport.
			public void controlResized(ControlEvent e) {
				PrintDosyGraphicalEditor.this.controlResized(e);
			}
		});
		
		viewer.setProperty("Use_Visual_Params", false);
		
		// context menu
		DPContexMenuProvider cmProvider = new DPContexMenuProvider(viewer, getActionRegistry());
		// Uses the same category as createActions, so the context menu can find the actions
		// registered there.
		cmProvider.setCategory("category.print");
		viewer.setContextMenu(cmProvider);
	}
	
	/**根据窗体大小重新调整printContainer大小*/
	private void controlResized(ControlEvent e) {
		// Resizes that arrive before the print container exists are ignored.
		if(printContainer == null) {
			return;
		}
		Rectangle rec = calPrintBounds();
		printContainer.setLayoutWithLayoutModel(rec, layoutModel);
	}
	
	// 计算printContainer大小
	private Rectangle calPrintBounds() {
		if(printContainer == null) {
			return null;
		}
		// Assumes the viewer control is a FigureCanvas; only the viewport's size is used.
		Rectangle contentBounds = ((FigureCanvas)getGraphicalViewer().getControl()).getViewport().getBounds();
		
		PageSetup ps = printContainer.getPageSetup();
		float printWidth = ps.getPrintWidthInMM();
		float printHeight = ps.getPrintHeightInMM();
		
		// 以宽度为基准
		int width = contentBounds.width;
		// Fits by width first and falls back to height. Example: a 800x600 viewport and a 210x297
		// mm page give height 800*297/210 = 1131, which exceeds 600, so height becomes 600 and
		// width 600*210/297 = 424.
		int height = (int)(width * printHeight / printWidth);
		if(height > contentBounds.height) {
			// 以高度为基准
			height = contentBounds.height;
			width = (int)(height * printWidth / printHeight);
		}
		
		// The zoom ratio scales the fitted size. At a ratio of 1.0 the example gives w = 420 and h
		// = 596, which centres at x = (800-420)/2 = 190 and y = (600-596)/2 = 2.
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		
		// Subtracting 4 keeps a small margin so the page does not touch the viewport edge.
		int w = (int)(width * zoominratio) - 4;
		int h = (int)(height * zoominratio) - 4;
		
		// 设置printContainer大小
		int x = (contentBounds.width - w) / 2;
		int y = (contentBounds.height - h) / 2;
		
		// A ratio above 1 can make the page wider or taller than the viewport; the origin is then
		// clamped to 0 rather than going negative.
		if(x < 0) {
			x = 0;
		}
		if(y < 0) {
			y = 0;
		}
		
		return new Rectangle(x, y, w, h);
	}
	
	@Override
	protected void initializeGraphicalViewer() {
		GraphicalViewer viewer = getGraphicalViewer();
		// The print container must exist before updateModelByDosy or the resize handler can use
		// it.
		container = new BackgroundContainer();
		printContainer = new PrintContainer();
		container.addChild(printContainer);
		viewer.setContents(container);
	}

	@Override
	protected void createActions() {
		// 弹出式Action
		List<PopupActionBean> lstActionBeans = PopupActionProvider.getInstance()
										.loadExtensions("category.print");
		// With no contributed actions, a warning is logged and no popup actions are registered.
		if(lstActionBeans == null || lstActionBeans.isEmpty()) {
			NmrDPLog.proLogger().warn("createActions failed.");
			return;
		}
		DPAbstractAction action = null;
		for(PopupActionBean actionBean : lstActionBeans) {
			action = actionBean.getAction();
			// Each action is bound to this editor before it is registered as a selection action.
			action.setWorkbenchPart(this);
			createAction(action);
		}
	}
	
	@Override
	protected void createAction(IAction action) {
		getActionRegistry().registerAction(action);
		getSelectionActions().add(action.getId());
	}
	
	/**
	 * 创建printContainer
	 * @param container
	 * @param spec
	 */
	public void updateModelByDosy(Container container, SpectrumData spec, boolean isSpec) {
		// Requires initializeGraphicalViewer to have run and the container to be a
		// WorkspaceContainer; each call builds a new print workspace container for that data id.
		wsContainer = (WorkspaceContainer)container;
		pwsContainer = new PWorkspaceContainer(wsContainer.getNmrDataID());
		SetWorkspaceData.setDosyData(wsContainer, spec, pwsContainer, isSpec);

		// 添加显示，布局等参数至图形显示该区的viewer中
		getGraphicalViewer().setProperty("Illustrations", pwsContainer.getIllustrations());
		// The lists are placed on the viewer before the container is added to the model.
		getGraphicalViewer().setProperty("PrintDiagContainers", pwsContainer.getNotIllustrations());
		
		printContainer.addChild(pwsContainer);
		
		// The first layout uses calPrintBounds directly; later resizes go through controlResized.
		Rectangle rec = calPrintBounds();
		printContainer.setLayout(rec);
	}
	
	@Override
	public void doSave(IProgressMonitor monitor) {
	}
	
	public List getPDataSetNodes() {
		List<DPElement> list = new ArrayList<DPElement>();
		DPElement model;
		// For each diagram container the 1D data node is preferred, then the 2D one; containers
		// with neither are skipped, so the list can be shorter than the container list.
		for(PrintDiagContainer dc : getPDiagContainers()) {
			model = dc.getProperty(DPElementType.DiagData1D);
			if(model == null) {
				model = dc.getProperty(DPElementType.DiagData2D);
			}
			if(model != null) {
				list.add(model);
			}
		}
		return list;
	}
	
	public PWorkspaceContainer getPWSContainer() {
		return pwsContainer;
	}

	public void deselectAll() {
		getGraphicalViewer().deselectAll();
	}

	public void updateWsLayout() {
		if(pwsContainer != null) {
			pwsContainer.updateLayout();
		}
	}

	public void setEditPartSelected(int no) {
		List<PrintDiagContainerEditPart> editParts = getDiagContainerEditParts();
		// Before any diagram edit parts exist, the call does nothing.
		if(editParts == null || editParts.isEmpty()) {
			return;
		}
		// Example: with 3 edit parts, indexes 0 to 2 are valid and 3 throws.
		if(no < 0 || no >= editParts.size()) {
			throw new IllegalArgumentException("No. is exceed selectable range.");
		}
		PrintDiagContainer dc = (PrintDiagContainer)((editParts.get(no)).getModel());
		// Hidden diagram containers are not selected, but no error is raised.
		if(dc.isVisible()) {
			getGraphicalViewer().select(editParts.get(no));
		}
	}

	public List<PrintDiagContainerEditPart> getDiagContainerEditParts() {
		// Walks the tree only while nothing has been found; once the list is found, it is cached
		// and the tree is not walked again.
		if(diagContainerEditParts == null) {
			GraphicalViewer viewer = getGraphicalViewer();
			ScalableRootEditPart rootPart = (ScalableRootEditPart)viewer.getRootEditPart();
			List result = new ArrayList();
			isDgConEditPart(rootPart, result);
			if(result.size() > 0) {
				// Takes the children of the first edit part found to have a diagram-container
				// child, in depth-first order.
				diagContainerEditParts = (((DPAbstractEditPart)result.get(0)).getChildren());
			}
		}
		return (List<PrintDiagContainerEditPart>)diagContainerEditParts;
	}
	
	private void isDgConEditPart(EditPart ep, List result) {
		for(Object e : ep.getChildren()) {
			if(e instanceof PrintDiagContainerEditPart) {
				// Adds the parent, not the matching child, once per matching child, and does not
				// descend into matching children.
				result.add(ep);
			} else {
				isDgConEditPart((EditPart)e, result);
			}
		}
	}
	
	
	public CommonStruct.Dimension getDimension() {
		return ((PrintEditorInput)getEditorInput()).getDimension();
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Reacts only when this editor instance is the active editor on the page; other parts'
		// selections are ignored.
		IEditorPart ep = this.getSite().getPage().getActiveEditor();
		if(!(ep instanceof PrintDosyGraphicalEditor)) {
			return;
		}
		
		if(!this.equals(ep)) {
			return;
		}
		selectionChange(this, selection);
	}

	public void selectionChange(PrintDosyGraphicalEditor pge, ISelection selection) {
		// Refreshes the enabled state of every registered selection action.
		updateActions(getSelectionActions());
	}
	
	public List<PrintDiagContainer> getPDiagContainers() {
		// Before any DOSY model is loaded, returns an empty list instead of null.
		if(pwsContainer == null) {
			return new ArrayList<PrintDiagContainer>();
		}
		return pwsContainer.getNotIllustrations();
	}
	
	public void setPartName(String title) {
		super.setPartName(title);
	}

	public void setPWSContainer(Object Container) {
		this.pwsContainer = (PWorkspaceContainer)Container;
	}
	
	public Map<String, Object> getSiltParams() {
		return siltParams;
	}

	public void setSiltParams(Map<String, Object> siltParams) {
		this.siltParams = siltParams;
	}

}
