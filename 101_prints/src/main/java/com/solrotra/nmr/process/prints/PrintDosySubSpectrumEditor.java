/*
 * Shows DOSY sub-spectra for printing by turning each row of a 2D array into its own vertically
 * stacked 1D spectrum model, copying axis, scale and layout settings from a template diagram, then
 * building a print workspace model and fitting it into a page-shaped rectangle inside the viewer.
 * `init` picks a 1D or 2D edit domain and zoom tool from the input's dimension.
 * `initializeGraphicalViewer` creates the background and print containers, and the update and
 * resize paths rely on them. Each viewer resize reruns the page layout, and `getOtherModels` hands
 * out the per-row models built by the public update.
 */
package com.solrotra.nmr.process.prints;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.actions.helper.DPContexMenuProvider;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.AbstractFigureRender;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.WsFigRender;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.ColorUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.prints.action.helper.PrintDefaultEditDomain1D;
import com.solrotra.nmr.process.prints.action.helper.PrintDefaultEditDomain2D;
import com.solrotra.nmr.process.prints.editparts.PrintEditPartFactory;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.models.BackgroundContainer;
import com.solrotra.nmr.process.prints.models.PMultiSpecDiagData;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.models.helper.SetWorkspaceData;
import com.solrotra.nmr.process.prints.tool.PrintPartZoomInTool;
import com.solrotra.nmr.process.prints.tool.PrintPartZoomInTool2D;
import com.solrotra.nmr.process.prints.utils.PageSetup;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Tool;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * Description:This is the editor used for DOSY sub-spectrum printing.
 */

public class PrintDosySubSpectrumEditor extends PrintAbstractGraphicalEditor {
	public static final String ID = "com.solrotra.nmr.process.prints.PrintDosySubSpectrumEditor";
	/**
	 * Root content of the viewer; the print container below is its only child and holds the page.
	 */
	private BackgroundContainer backgroundContainer = null;
	private PrintContainer printContainer = null;
	protected PWorkspaceContainer pwsContainer = null;
	protected WorkspaceContainer wsContainer = null;
	/**
	 * One model per sub-spectrum row, rebuilt from scratch on every call to the public update
	 * method.
	 */
	private List<PMultiSpecDiagData> pMultiSpecDiagDatas = null;

	/**
	 * Passed unchanged to every `setLayoutWithLayoutModel` call.
	 */
	private List<PrintLayoutModel> layoutModel = null;

	/**
	 * Update the diagDatas of WorkspaceContainer.
	 */
	public void updatePWsContainerByWsContainer(Container newWsContainer, WorkSpace workspace, double[][] subSpectrum,
                                                String[] diffConStrs) {
		// Only the first row's length is checked, so every row must hold at least that many
		// values, and `diffConStrs` needs at least one entry per row because it is indexed by the
		// row number.
		if (null == newWsContainer || null == workspace || null == subSpectrum || 0 == subSpectrum.length
				|| 0 == subSpectrum[0].length || null == diffConStrs || 0 == diffConStrs.length) {
			NmrDPLog.proLogger().error("Fail to update print model in PrintDosySubSpectrumEditor!");
			return;
		}
		// The cast requires the container's render to be a `WsFigRender`; the workspace border is
		// switched off for print.
		WsFigRender render = (WsFigRender) newWsContainer.getFigureRender();
		render.setHasWsBorder(false);
		List<DPElement> diagContainers = newWsContainer.getChildren(DPElementType.DiagContainer);
		if (diagContainers == null || diagContainers.isEmpty()) {
			NmrDPLog.proLogger().error("WorkspaceContainer has no diagContaienr!");
			return;
		}
		// Only the first diagram container and its first 1D data element are used; any others are
		// ignored.
		List<DPElement> diagDatas = diagContainers.get(0).getChildren(DPElementType.DiagData1D);
		if (diagDatas == null || diagDatas.isEmpty()) {
			NmrDPLog.proLogger().error("DiagContaienr has no diagdata!");
			return;
		}

		// The template's children are cleared and the workspace is emptied without disposing, then
		// only the first diagram container is put back.
		diagDatas.get(0).clearChildren();
		newWsContainer.clearChildrenNotDispose();
		((WorkspaceContainer) newWsContainer).addChild((DiagContainer) diagContainers.get(0), false);
		// Template whose x unit, y range, scale, layout, size, frequencies, x range and axis are
		// copied into every new model.
		DiagData standard = (DiagData) diagDatas.get(0);
		pMultiSpecDiagDatas = new ArrayList<PMultiSpecDiagData>();
		int subSpectrumSize = subSpectrum[0].length; // rows by columns
		// in the subSpectrum, each row is a spectrum.
		PMultiSpecDiagData newModel = null;
		// The divisor is one more than the row count so the stacked spectra stay above -1; with 3
		// rows `offsetYS` is 0.25, giving offsets -0.25, -0.5 and -0.75.
		int size = subSpectrum.length + 1;
		float offsetYS = 1.0f / size;
		for (int i = 0; i < subSpectrum.length; i++) {
			float[] floatArray = new float[subSpectrumSize];
			for (int j = 0; j < subSpectrumSize; j++) {
				floatArray[j] = (float) subSpectrum[i][j];
			}
			// The row's values become the trace's first array; the second array has the same
			// length and is left all zero.
			Trace newTrace = new Trace(floatArray, new float[subSpectrumSize]);
			newModel = new PMultiSpecDiagData();
			newModel.setIsSpec(true);
			newModel.setxUnit(standard.getxUnit());
			newModel.setyMaxMin(standard.getyMaxMin());
			newModel.setTrace(newTrace);
			newModel.setYScale(standard.getYScale());
			newModel.setYOffsetS(-offsetYS * (i + 1));
			newModel.setBaselineStyle(standard.getBaselineStyle());
			// `getCopy` gives each model its own layout and size rectangles, so later changes to
			// one do not move the others or the template.
			newModel.setLayout(standard.getLayout().getCopy());
			newModel.setSize(standard.getSize().getCopy());
			newModel.setStride(standard.getStride());
			newModel.setRefFrq(standard.getRefFrq());
			newModel.setFrqb(standard.getFrqb());
			newModel.setxRange(standard.getStartX(), standard.getEndX());
			// The original range runs over the template's point indices, from 0 to dataSize - 1.
			newModel.setxOriginalRange(0f, standard.getDataSize() - 1);
			AbstractFigureRender newModelRender = newModel.getFigureRender();
			if(newModelRender instanceof DiagFigRender)
			{
				DiagFigRender figRender = (DiagFigRender) newModelRender;
				figRender.setShowTitle(false);
				// The colour is picked by row index, and the per-spectrum title is hidden in
				// favour of the spec info label.
				figRender.setForegroundColor(ColorUtils.getColor(i));
			}
			newModel.setXAxis(standard.getXAxis());
			newModel.setSpecInfo(diffConStrs[i]);
			newModel.setShowSpecInfo(true);
			newModel.setSplited(true);
			pMultiSpecDiagDatas.add(newModel);
		}
		// The model list must be complete before this call, because the print workspace is rebuilt
		// from it.
		updatePWsContainerByWsContainer(newWsContainer);
	}

	/**
	 * Keeps the given workspace container, builds a new print workspace for the same data ID and
	 * dimension, and publishes its illustration and non-illustration parts as viewer properties.
	 * It then adds the print workspace to the print container and lays the page out. Each call
	 * adds another child to `printContainer`, which must already exist.
	 */
	private void updatePWsContainerByWsContainer(Container newWscontainer) {
		wsContainer = (WorkspaceContainer) newWscontainer;

		pwsContainer = new PWorkspaceContainer(wsContainer.getNmrDataID());
		pwsContainer.setDimension(wsContainer.getDimension());
		SetWorkspaceData.updateDosySubspectrumModel(pwsContainer, wsContainer);

		getGraphicalViewer().setProperty("Illustrations", pwsContainer.getIllustrations());
		getGraphicalViewer().setProperty("PrintDiagContainers", pwsContainer.getNotIllustrations());

		printContainer.addChild(pwsContainer);

		Rectangle size = calPrintBounds();
		printContainer.setLayoutWithLayoutModel(size, layoutModel);
	}

	/**
	 * This initialises the editor, setting the right Edit Domain corresponding
	 * to the Nmr Dimension (1D / 2D).
	 * 
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite,
	 *      org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Inputs of another type, or dimensions other than 1D and 2D, leave the edit domain
		// untouched here, but `super.init` still runs.
		if (input instanceof PrintEditorInput) {
			CommonStruct.Dimension dimension = ((PrintEditorInput) input).getDimension();
			if (CommonStruct.Dimension.DIM_1 == dimension) {
				DefaultEditDomain domain = new PrintDefaultEditDomain1D(this);
				Tool zoomTool = new PrintPartZoomInTool();
				// Making the zoom tool the default tool as well means the domain falls back to it
				// whenever another tool finishes.
				domain.setDefaultTool(zoomTool);
				domain.setActiveTool(zoomTool);
				setEditDomain(domain);
			} else if (CommonStruct.Dimension.DIM_2 == dimension) {
				DefaultEditDomain domain = new PrintDefaultEditDomain2D(this);
				Tool zoomTool = new PrintPartZoomInTool2D();
				domain.setDefaultTool(zoomTool);
				domain.setActiveTool(zoomTool);
				setEditDomain(domain);
			}
		}
		super.init(site, input);
	}

	/**
	 * The configureGraphicalViewer method sets the EditPartFactory for our
	 * EditParts on the viewer.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();

		// The cast requires a `PrintEditorInput`; the factory creates edit parts to match its
		// dimension.
		viewer.setEditPartFactory(new PrintEditPartFactory(((PrintEditorInput) getEditorInput()).getDimension()));
		// Resizes are passed on so the page rectangle is recomputed for the new viewport.
		viewer.getControl().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				PrintDosySubSpectrumEditor.this.controlResized(e);
			}
		});

		viewer.setProperty("Use_Visual_Params", false);

		// The menu shows only the actions registered under the print category.
		DPContexMenuProvider provider = new DPContexMenuProvider(viewer, getActionRegistry());
		provider.setCategory("category.print");
		viewer.setContextMenu(provider);
	}

	private void controlResized(ControlEvent e) {
		// Resize events can arrive before `initializeGraphicalViewer` has created the print
		// container.
		if (printContainer == null)
			return;
		Rectangle size = calPrintBounds();
		printContainer.setLayoutWithLayoutModel(size, layoutModel);
	}

	/**
	 * Returns null until the print container exists. Otherwise it returns the largest rectangle
	 * with the page's aspect ratio that fits the viewport, scaled by the print zoom ratio, shrunk
	 * by 4 pixels and centred.
	 */
	private Rectangle calPrintBounds() {
		if (printContainer == null)
			return null;
		Rectangle viewportBounds = ((FigureCanvas) getGraphicalViewer().getControl()).getViewport().getBounds();

		PageSetup pageSetup = printContainer.getPageSetup();
		float pageWidth = pageSetup.getPrintWidthInMM();
		float pageHeight = pageSetup.getPrintHeightInMM();
		// fit the page aspect ratio into the viewport
		int width = viewportBounds.width;
		// Width is tried first: an 800x500 viewport with a 200x100 mm page gives height 400, which
		// fits. A 100x200 mm page gives 1600, so height is clamped to 500 and width becomes 250.
		int height = (int) (width * pageHeight / pageWidth);
		if (height > viewportBounds.height) {
			height = viewportBounds.height;
			width = (int) (height * pageWidth / pageHeight);
		}
		double zoominratio = PrintResolutionRatio.getInstance().getPrintfZoominRatio();
		int w = (int) (width * zoominratio) - 4;
		int h = (int) (height * zoominratio) - 4;
		// When the zoom ratio makes the page larger than the viewport, the offset is clamped to 0
		// so the page starts at the top-left corner.
		int x = (viewportBounds.width - w) / 2;
		int y = (viewportBounds.height - h) / 2;
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		return new Rectangle(x, y, w, h);
	}

	/**
	 * set model to the viewer at first as content.
	 * 
	 * @see com.solrotra.nmr.process.prints.PrintAbstractGraphicalEditor#initializeGraphicalViewer()
	 */
	protected void initializeGraphicalViewer() {
		GraphicalViewer viewer = getGraphicalViewer();
		// set the contents of this editor
		backgroundContainer = new BackgroundContainer();
		printContainer = new PrintContainer();

		backgroundContainer.addChild(printContainer);
		viewer.setContents(backgroundContainer);
	}

	/**
	 * Saving does nothing for this editor.
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void setPartName(String partName) {
		super.setPartName(partName);
	}

	public List<PMultiSpecDiagData> getOtherModels() {
		// Creates the list on first access, so callers never receive null even before any update.
		if (pMultiSpecDiagDatas == null)
			pMultiSpecDiagDatas = new ArrayList<PMultiSpecDiagData>();
		return pMultiSpecDiagDatas;
	}
}
