/*
 * Displays a printable 1D spectrum diagram as a layered figure: a grid layer, the printable layers
 * and a feedback layer. The primary spectrum figure sits at index 0 of the "Primary Layer", and
 * overlay spectra from the active print editor follow it. Several collections stay aligned by
 * position. Overlay i in otherModels is Primary Layer child i+1 and textCheckFigures entry i+1,
 * while textCheckFigures entry 0 labels the primary figure. Model property events arrive through
 * propertyChange. They are routed either to a full refreshVisuals or to refreshMultSpecVisuals for
 * a single overlay.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.figures.ThreSholdFigure;
import com.solrotra.nmr.process.common.ui.util.ColorUtils;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.others.Messages;
import com.solrotra.nmr.process.prints.PrintDosySubSpectrumEditor;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.figures.PrintDiagFigure;
import com.solrotra.nmr.process.prints.figures.PrintGridLayer;
import com.solrotra.nmr.process.prints.figures.PrintTextCheckFigure;
import com.solrotra.nmr.process.prints.models.PMultiSpecDiagData;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.models.PrintIntegration;
import com.solrotra.nmr.process.prints.utils.PrintIntegrationUtils;
import com.solrotra.nmr.process.prints.utils.PrintMultipletUtils;
import com.solrotra.nmr.process.prints.utils.PrintPeakUtils;
import com.solrotra.nmr.process.workspace.pref.helper.NmrEditorPrefUtil;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class PrintDiagEditPart extends PrintDiagCommonEditPart {

	private boolean lastSpec = true;

	/**
	 * Workspace IDs of the overlays; removeOtherModel removes from this list and otherModels at
	 * the same index, so the two are expected to stay aligned.
	 */
	private List<NmrDataID> nmrDataIds = new ArrayList<NmrDataID>();
	/**
	 * Overlay models in display order; when sumOrSubtract is true, the last entry is the
	 * sum/difference overlay and new overlays are inserted before it.
	 */
	private List<PMultiSpecDiagData> otherModels = new ArrayList<PMultiSpecDiagData>();

	/**
	 * Clickable labels; entry 0 belongs to the primary figure and carries index -1, and entry k (k
	 * >= 1) carries index k-1 of its overlay.
	 */
	private List<PrintTextCheckFigure> textCheckFigures = new ArrayList<PrintTextCheckFigure>();
	/**
	 * Index of the checked label: Integer.MAX_VALUE means nothing selected, -1 the primary
	 * spectrum, 0..n-1 an overlay.
	 */
	private int selectedIndex = Integer.MAX_VALUE;

	/**
	 * Marks that the last element of otherModels (and nmrDataIds) is a sum or difference entry,
	 * which both the count limit and insertion position treat specially.
	 */
	private boolean sumOrSubtract = false;

	public PrintDiagEditPart() {
		super();
		type = DPElementType.DiagData1D;
	}

	@Override
	protected IFigure createFigure() {
		// The primary figure is added at index 0 of the Primary Layer so that overlay figures,
		// inserted at addedIndex + 1, always come after it.
		innerLayers = new LayeredPane();
		innerLayers.setOpaque(false);
		innerLayers.add(new PrintGridLayer(), "Grid Layer");
		innerLayers.add(getPrintableLayers(), "Printable Layers");
		innerLayers.add(new FeedbackLayer(), "Feedback Layer");
		IFigure fidFigure = getPrimaryFigure();
		getLayer("Primary Layer").add(fidFigure, 0);

		// Overlays come only from a PrintGraphicalEditor or PrintDosySubSpectrumEditor; for any
		// other active editor the diagram shows just the primary spectrum.
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (editor instanceof PrintGraphicalEditor || editor instanceof PrintDosySubSpectrumEditor) {
			List<PMultiSpecDiagData> otherMedols = null;
			boolean dosyFromSilt = false;
			if (editor instanceof PrintGraphicalEditor) {
				otherMedols = ((PrintGraphicalEditor) editor).getOtherModels();
			} else {
				otherMedols = ((PrintDosySubSpectrumEditor) editor).getOtherModels();
				dosyFromSilt = true;
			}
			if (otherMedols != null && otherMedols.size() > 0) {
				DiagFigRender render = (DiagFigRender) ((PrintDiagData) getModel()).getFigureRender();
				PrintTextCheckFigure textCheckFigure2 = null;
				// The primary label text depends on the editor type, and index -1 marks it as the
				// primary spectrum so a click on it sets selectedIndex to -1.
				if (dosyFromSilt) {
					textCheckFigure2 = addTextCheckFigure(getPrimaryFigure(), render, -1, "All Components");
				} else {
					textCheckFigure2 = addTextCheckFigure(getPrimaryFigure(), render, -1, "Standard");
				}
				textCheckFigure2.setShowBorder(false);
				// Label visibility and the split state of the primary figure are taken from the
				// first overlay model.
				textCheckFigure2.setVisible(otherMedols.get(0).isShowSpecInfo());
				textCheckFigures.add(0, textCheckFigure2);
				((PrintDiagFigure) primaryFigure).setSplited(otherMedols.get(0).isSplited());
				((PrintDiagFigure) primaryFigure).setTextCheckFigure(textCheckFigure2);
				// Registering this part on each overlay lets propertyChange send that overlay's
				// events to refreshMultSpecVisuals; deactivate removes these listeners.
				for (PMultiSpecDiagData pMultiSpecDiagData : otherMedols) {
					pMultiSpecDiagData.addPropertyChangeListener(this);
					addMultiFigure(pMultiSpecDiagData, pMultiSpecDiagData.getSpecInfo(), true);
				}
			}
		}
		return innerLayers;
	}

	@Override
	public Figure getPrimaryFigure() {
		if (primaryFigure == null) {
			primaryFigure = new PrintDiagFigure();
		}
		return primaryFigure;
	}

	@Override
	public void refreshVisuals() {
		PrintDiagData diagData = (PrintDiagData) getModel();
		// Returns early until the model is flagged as ended, so figures are not drawn from a
		// partly updated set of properties.
		if (!diagData.isEnd()) {
			NmrDPLog.proLogger().debug("DiagData.isEnd()=false. Waiting to set the next property.");
			return;
		}
		IFigure baseFigure = getFigure();
		baseFigure.getParent().setConstraint(baseFigure, diagData.getLayout());
		PrintDiagFigure figure = (PrintDiagFigure) getPrimaryFigure();
		DiagFigRender dfr = (DiagFigRender) diagData.getFigureRender();

		IFigure layer = getLayer("Feedback Layer");
		CoordinateTf ctf = figure.getCoordinateTf();
		// Threshold markers are placed at transformY(yMax - threshold); e.g. yMaxMin[0] = 100 and
		// threshold 20 place the line at the figure y for 80.
		for (Object obj : layer.getChildren()) {
			if (obj instanceof ThreSholdFigure) {
				ThreSholdFigure fig = (ThreSholdFigure) obj;
				if (fig.getType().equals("Threshold")) {
					fig.setY(ctf.transformY(diagData.getyMaxMin()[0] - fig.getThreshold()));
				}
			}
		}

		// Without a workspace ID or workspace the refresh stops here, leaving the layout and
		// threshold updates applied but the figures unchanged.
		NmrDataID nmrDataID = getWorkSpaceID();
		if (nmrDataID == null) {
			NmrDPLog.proLogger().error("Get current workspace id failed!");
			return;
		}
		WorkSpace workSpace = getWorkSpace();
		if (workSpace == null) {
			NmrDPLog.proLogger().error("Get current workspace failed!");
			return;
		}
		boolean spec = diagData.isSpec();

		// Runs before the primary-only setters below, so the line width from setFigureBaseInfo is
		// replaced by diagData.getLineWidthF() for the primary figure.
		setFigureBaseInfo(figure, diagData);
		// Overlay i is Primary Layer child i+1, because child 0 is the primary figure.
		for (int i = 0; i < otherModels.size(); i++) {
			setFigureBaseInfo((PrintDiagFigure) getLayer("Primary Layer").getChildren().get(i + 1), otherModels.get(i));
		}

		// The trace index is the container's number, or -1 when the workspace container holds at
		// most one diagram container.
		PWorkspaceContainer pwsContainer = (PWorkspaceContainer) diagData.getParent().getParent();
		int index = ((PrintDiagContainer) diagData.getParent()).getNo();
		if (pwsContainer.getChildren().size() <= 1) {
			index = -1;
		}
		figure.setTraceIndex(index);
		figure.setTitle(diagData.getTitle());
		figure.setSelected(diagData.getParent().isSelected());
		figure.setUseAntialias(dfr.isUseAntialias());
		figure.setIllustration(diagData.isIllustration());
		figure.setLineWidthF(diagData.getLineWidthF());
		// DEPT titles apply only to spectra; with index -1 setFigureDeptTile matches no case and
		// leaves the title unchanged.
		if (spec) {
			setFigureDeptTile(figure, index);
		}
		if (dfr.isShowBorder()) {
			figure.setBorder(new LineBorder(dfr.getBorderColor(), dfr.getBorderLineWidth()));
			figure.setShowBorder(true);
			figure.setBorderColor(dfr.getBorderColor());
		} else {
			figure.setBorder(null);
			figure.setShowBorder(false);
		}

		// The primary label follows the primary render's foreground color, while overlay labels
		// get palette colors in addMultiFigure.
		if (textCheckFigures.size() > 0) {
			textCheckFigures.get(0).setForegroundColor(dfr.getForegroundColor());
		}

		figure.repaint();
		refreshGrid(diagData);

		if (isShow3D()) {
			refreshPlaneInfoFigure(figure);
		}

	}

	/**
	 * Finds the overlay by identity rather than equals, updates only the first match at Primary
	 * Layer child i+1, and does nothing for a model that is not an overlay.
	 */
	public void refreshMultSpecVisuals(PMultiSpecDiagData diagData) {
		for (int i = 0; i < otherModels.size(); i++) {
			if (otherModels.get(i) != diagData) {
				continue;
			}
			Figure figure = (Figure) getLayer("Primary Layer").getChildren().get(i + 1);
			if (figure instanceof PrintDiagFigure) {
				setFigureBaseInfo((PrintDiagFigure) figure, otherModels.get(i));
				figure.revalidate();
				figure.repaint();
			}
			break;
		}

	}

	/**
	 * Sets a DEPT title only when the acquisition pulse sequence is "dept" and the spectrum has
	 * exactly 4 traces; indexes 0 to 3 map to All, CH, CH2 and CH3.
	 */
	private void setFigureDeptTile(PrintDiagFigure figure, int index) {
		WorkSpace activeWorkSpace = getWorkSpace();
		if (activeWorkSpace == null) {
			return;
		}
		if (!activeWorkSpace.getParameterSet("acquparas").getParameter("pulseseq").getSingleValue().equals("dept")) {
			return;
		}
		SpectrumData spectrumData = activeWorkSpace.getSpectrumData();
		if (spectrumData == null) {
			return;
		}
		if (spectrumData.getTraceNum() != 4) {
			return;
		}
		switch (index) {
		case 0:
			figure.setDeptTile("All");
			break;
		case 1:
			figure.setDeptTile("CH");
			break;
		case 2:
			figure.setDeptTile("CH2");
			break;
		case 3:
			figure.setDeptTile("CH3");
			break;
		default:
			break;
		}
	}

	/**
	 * Copies trace data, coordinate helper, scaling, x range, colors and line width from a model
	 * onto a figure; it is shared by the primary figure and every overlay.
	 */
	private void setFigureBaseInfo(PrintDiagFigure figure, PrintDiagData diagData) {
		figure.setTrace(diagData.getTrace());
		figure.setCoorHelper(diagData.getCoorHelper());
		figure.setYScale(diagData.getYScale());
		figure.setYOffset(diagData.getYOffset());
		figure.setXRange(diagData.getStartX(), diagData.getEndX());
		DiagFigRender dfr = (DiagFigRender) diagData.getFigureRender();
		figure.setForegroundColor(dfr.getForegroundColor());
		figure.setBackgroundColor(dfr.getBackgroundColor());
		figure.setLineWidthF(dfr.getLineWidth());
		figure.setMaxMin(diagData.getyMaxMin());
		figure.setReal(diagData.isReal());
	}

	/**
	 * Pushes the primary model's axis and render settings into the grid layer and the primary
	 * figure; the y interval is read from the "gap" key only when a y-axis map exists.
	 */
	private void refreshGrid(PrintDiagData model) {
		PrintGridLayer gridLayer = (PrintGridLayer) getLayer("Grid Layer");
		DiagFigRender dfr = (DiagFigRender) model.getFigureRender();
		gridLayer.setBackgroundColor(dfr.getBackgroundColor());
		if (model.getYAxis() != null) {
			gridLayer.setYInterval(model.getYAxis().get("gap"));
		}
		if (model.getXAxis() != null) {
			gridLayer.setxAxis(model.getXAxis());
		}
		gridLayer.setxUnit(model.getxUnit());
		gridLayer.setYOffset(model.getYOffset());
		gridLayer.setGrid(dfr.isShowGird());
		gridLayer.setCoorHelper(model.getCoorHelper());
		gridLayer.setForegroundColor(dfr.getGridColor());
		PrintDiagFigure figure = (PrintDiagFigure) getPrimaryFigure();
		figure.setShowgGrid(dfr.isShowGird());
		figure.setGridColor(dfr.getGridColor());
		// Writes the render's background color back into the model so the model and the grid
		// agree.
		model.setBackgroundColor(dfr.getBackgroundColor());
		gridLayer.repaint();
	}

	@Override
	protected void createEditPolicies() {
	}

	public List<DPElement> getModelChildren() {
		return ((PrintDiagData) getModel()).getChildren();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Any of these properties triggers a redraw, either of the single overlay that fired it or
		// of the whole diagram.
		String[] eventsName = new String[] { "ProDdData", "ProDdOffsetx", "ProYaxis", "ProXaxis",
				"Pro_Figure_Render", "ProDdEndx", "ProDdStartX", "ProDdYScale", "ProDdReal", "ProDdTitle",
				"ProDdEnd", "ProDdLineWidth", "ProDdLineWidthF" };

		for (String eventName : eventsName) {
			if (evt.getPropertyName().equals(eventName)) {
				if (evt.getSource() instanceof PMultiSpecDiagData) {
					refreshMultSpecVisuals(((PMultiSpecDiagData) evt.getSource()));
				} else {
					refreshVisuals();
				}
				return;
			}
		}

		// Each overlay gets its own copy of the new bounds, so none of them shares the Rectangle
		// instance carried by the event.
		if (evt.getPropertyName().equals("Element_Layout")) {
			Rectangle rect = (Rectangle) evt.getNewValue();
			for (PMultiSpecDiagData otherModel : otherModels) {
				otherModel.setLayout(rect.getCopy());
			}
			refreshVisuals();
		} else if (evt.getPropertyName().equals("ProDdOffsety")) {
			refreshVisuals();
			for (PrintTextCheckFigure checkFigure : textCheckFigures) {
				checkFigure.revalidate();
			}
		} else if (evt.getPropertyName().equals("Element_Add")) {
			refreshChildren();
		} else if (evt.getPropertyName().equals("Pro_Peaks")) {
			addPeakModels();
		} else if (evt.getPropertyName().equals("Pro_Multiplets")) {
			addMultipletModels();
		} else if (evt.getPropertyName().equals("Pro Integral Lines")) {
			addIntegralModels();
			setIntegralLinesVisible();
		} else if (evt.getPropertyName().equals("Pro Integral Labels")) {
			addIntegralModels();
			setIntegralLabelsVisible();
		}
	}

	public List<PMultiSpecDiagData> getOtherModels() {
		return otherModels;
	}

	/**
	 * Adds an overlay ID unless the limit is reached, it is the active data set or it is already
	 * present; Sum/Diff IDs skip the limit, and an existing sum/difference entry is not counted.
	 */
	public boolean addNmrDataId(NmrDataID id) {
		int maxSize = NmrEditorPrefUtil.getMaxMultiDisplayNum();
		int size = nmrDataIds.size();

		boolean isSumDiff = id.equals(new NmrDataID("Sum", "Sum")) || id.equals(new NmrDataID("Diff", "Diff"));
		if (!isSumDiff) {
			// Example: max 4, three overlays plus a Sum entry gives size 4, reduced to 3, so the
			// ID is accepted and inserted at position 3, before Sum.
			if (hasSumOrSubtract()) {
				size--;
			}
			if (size >= maxSize) {
				NmrDPLog.doubleProWarn(
						NLS.bind(Messages.OpenEditorHandler_messageDialog_message_maxLimit, maxSize));
				return false;
			}
		}

		if (NmrDataCenter.getInstance().getActiveNmrDataSetID().equals(id)) {
			NmrDPLog.doubleProWarn(Messages.OpenEditorHandler_wsOpened);
			return false;
		}
		if (nmrDataIds.contains(id)) {
			NmrDPLog.doubleProWarn(Messages.OpenEditorHandler_wsOpened);
			return false;
		}
		// keeps a sum/difference entry at the end of the list
		nmrDataIds.add(size, id);
		return true;
	}

	public List<NmrDataID> getNmrDataIds() {
		return nmrDataIds;
	}

	/**
	 * Delegates to the utility that creates peak models for the current workspace under this
	 * diagram model.
	 */
	public void addPeakModels() {
		PrintPeakUtils utils = new PrintPeakUtils();
		utils.addModels(getWorkSpace(), (DPElement) getModel());
	}

	public void addMultipletModels() {
		PrintMultipletUtils utils = new PrintMultipletUtils();
		utils.addModels(getWorkSpace(), (DPElement) getModel());
	}

	public void addIntegralModels() {
		PrintIntegrationUtils utils = new PrintIntegrationUtils();
		utils.addModels(getWorkSpace(), (DPElement) getModel());
	}

	/**
	 * Applies the render's integral-line flag to the Integral children only; other child types are
	 * left as they are.
	 */
	public void setIntegralLinesVisible() {
		PrintDiagData model = (PrintDiagData) getModel();
		boolean showIntegralLines = ((DiagFigRender) model.getFigureRender()).isShowIntegralLines();
		for (DPElement ele : model.getChildren()) {
			if (ele.getType().equals(DPElementType.Integral)) {
				((PrintIntegration) ele).setIntegralLinesVisible(showIntegralLines);
			}
		}
	}

	public void setIntegralLabelsVisible() {
		PrintDiagData model = (PrintDiagData) getModel();
		boolean showIntegralLabels = ((DiagFigRender) model.getFigureRender()).isShowIntegralLabels();
		for (DPElement ele : model.getChildren()) {
			if (ele.getType().equals(DPElementType.Integral)) {
				((PrintIntegration) ele).setIntegralLabelsVisible(showIntegralLabels);
			}
		}
	}

	/**
	 * Inserts the overlay before a trailing sum/difference entry, e.g. with two overlays plus Sum,
	 * addedIndex is 2 and Sum moves to position 3; the figure and label go to position 3 in their
	 * lists.
	 */
	public boolean addMultiFigure(PMultiSpecDiagData otherModel, String specInfo, boolean isSumDiff) {
		int addedIndex = otherModels.size();

		if (hasSumOrSubtract()) {
			addedIndex = otherModels.size() - 1;
		}
		otherModels.add(addedIndex, otherModel);
		PrintDiagFigure otherFigure = new PrintDiagFigure();
		otherFigure.setSplited(((PrintDiagFigure) getPrimaryFigure()).isSplited());
		setFigureBaseInfo(otherFigure, otherModel);
		otherFigure.setSplited(otherModel.isSplited());
		getLayer("Primary Layer").add(otherFigure, addedIndex + 1);

		DiagFigRender figRender = (DiagFigRender) otherModel.getFigureRender();
		// A missing spec info is shown as the literal text "null".
		if (specInfo == null) {
			specInfo = "null";
		}
		PrintTextCheckFigure textCheckFigure = addTextCheckFigure(otherFigure, figRender, addedIndex,
				specInfo);
		textCheckFigure.setShowBorder(false);
		textCheckFigure.setVisible(otherModel.isShowSpecInfo());
		textCheckFigures.add(addedIndex + 1, textCheckFigure);
		otherFigure.setTextCheckFigure(textCheckFigure);

		// The sum/difference label has shifted one place, so its index is raised to match its new
		// overlay position.
		if (hasSumOrSubtract()) {
			textCheckFigures.get(addedIndex + 2).setIndex(addedIndex + 1);
		}
		// Colors are reassigned by position after each insertion: overlay i and label i+1 both use
		// palette color i.
		for (int i = 0; i < otherModels.size(); i++) {
			((DiagFigRender) otherModels.get(i).getFigureRender()).setForegroundColor(ColorUtils.getColor(i));
		}
		textCheckFigures.get(0).revalidate();
		for (int i = 1; i < textCheckFigures.size(); i++) {
			textCheckFigures.get(i).setForegroundColor(ColorUtils.getColor(i - 1));
			textCheckFigures.get(i).revalidate();
		}

		// Peak figures for the overlay are added to its own figure.
		new PrintPeakUtils().addFigures(otherModel, otherFigure, true);
		return true;
	}

	private void refreshYOffsets() {
	}

	/**
	 * Creates a label inside the given parent figure; pressing one checks only the label whose
	 * index equals the pressed one, so at most one index is checked at a time.
	 */
	public PrintTextCheckFigure addTextCheckFigure(IFigure parent, DiagFigRender render,
			int index, String text) {
		PrintTextCheckFigure checkFigure = new PrintTextCheckFigure();
		checkFigure.setForegroundColor(render.getForegroundColor());
		checkFigure.setText(text);
		checkFigure.setIndex(index);
		checkFigure.addMouseListener(new MouseListener.Stub() {
			@Override
			public void mousePressed(MouseEvent me) {
				PrintTextCheckFigure selectFigure = (PrintTextCheckFigure) me.getSource();
				selectedIndex = selectFigure.getIndex();
				for (PrintTextCheckFigure ckFigure : textCheckFigures) {
					ckFigure.setChecked(ckFigure.getIndex() == selectedIndex);
				}
			}
		});
		parent.add(checkFigure);
		checkFigure.setLayout(new Rectangle());
		return checkFigure;
	}

	/**
	 * Removes overlay index from every aligned list; e.g. with selectedIndex 3, removing 1 leaves
	 * selectedIndex 2, while removing the selected overlay clears the selection.
	 */
	public void removeOtherModel(int index) {
		// Removing the last overlay while the sum/difference flag is set removes that entry, so
		// the flag is cleared.
		if (sumOrSubtract && index == otherModels.size() - 1) {
			sumOrSubtract = false;
		}

		if (selectedIndex == index) {
			selectedIndex = Integer.MAX_VALUE;
		} else if (selectedIndex > index && selectedIndex != Integer.MAX_VALUE) {
			selectedIndex--;
		}

		otherModels.remove(index);
		nmrDataIds.remove(index);
		IFigure layer = getLayer("Primary Layer");
		layer.remove((IFigure) layer.getChildren().get(index + 1));
		refreshYOffsets();
		textCheckFigures.remove(index + 1); // remove currrent textCheckFigure.

		// Labels are renumbered after removal so that entry k again carries index k-1 and clicks
		// map to the right overlay.
		for (int i = 0; i < textCheckFigures.size(); i++) { // reset the "index" of textCheckFigures.
			textCheckFigures.get(i).setIndex(i - 1);// -1 == StandardSpectrum, is fit for PDosy.
		}
		for (PrintTextCheckFigure figure : textCheckFigures) {
			figure.revalidate();
		}
		// Colors are reassigned because every overlay after the removed one has moved up a
		// position.
		for (int i = 0; i < otherModels.size(); i++) {
			((DiagFigRender) otherModels.get(i).getFigureRender()).setForegroundColor(ColorUtils.getColor(i));
		}
		textCheckFigures.get(0).revalidate();
		for (int i = 1; i < textCheckFigures.size(); i++) {
			textCheckFigures.get(i).setForegroundColor(ColorUtils.getColor(i - 1));
			textCheckFigures.get(i).revalidate();
		}

	}

	/**
	 * Removes every Primary Layer child except the primary figure at index 0. Only label 0 is
	 * removed explicitly, since overlay labels live inside the removed overlay figures.
	 */
	public void clearOtherModels() {
		sumOrSubtract = false;
		otherModels.clear();
		nmrDataIds.clear();
		selectedIndex = Integer.MAX_VALUE;
		IFigure layer = getLayer("Primary Layer");
		Object[] figures = layer.getChildren().toArray();
		for (int i = 1; i < figures.length; i++) {
			layer.remove((IFigure) figures[i]);
		}
		if (textCheckFigures.size() > 0) {
			getPrimaryFigure().remove(textCheckFigures.get(0));
			textCheckFigures.clear();
		}
	}

	public void deselectAllModels() {
		selectedIndex = Integer.MAX_VALUE;
		for (PrintTextCheckFigure checkFigure : textCheckFigures) {
			checkFigure.setChecked(selectedIndex == checkFigure.getIndex());
		}
	}

	/**
	 * True when the primary spectrum (-1) or an existing overlay position is selected;
	 * Integer.MAX_VALUE and stale indexes give false.
	 */
	public boolean isSelectedAvailable() {
		if (selectedIndex == -1) {
			return true;
		}
		if (selectedIndex >= 0 && selectedIndex < otherModels.size()) {
			return true;
		}
		return false;
	}

	public List<PrintTextCheckFigure> getTextCheckFigures() {
		return textCheckFigures;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int i) {
		selectedIndex = i;
	}

	/**
	 * Returns the live Primary Layer child list, with the primary figure first followed by the
	 * overlay figures.
	 */
	public List<PrintDiagFigure> getDiagFigures() {
		IFigure layer = getLayer("Primary Layer");
		return layer.getChildren();
	}

	public boolean hasSumOrSubtract() {
		return sumOrSubtract;
	}

	public void setSumOrSubtract(boolean sumOrSubtract) {
		this.sumOrSubtract = sumOrSubtract;
	}

	@Override
	public void deactivate() {
		super.deactivate();
		for (PrintDiagData diagData : otherModels) {
			diagData.removePropertyChangeListener(this);
		}
	}

	@Override
	public boolean isShow3D() {
		CommonStruct.ParaType paraType = isSpec() ? CommonStruct.ParaType.PROC : CommonStruct.ParaType.ACQU;

		WorkSpace ws = getWorkSpace();
		if (ws.getDimension(paraType) == CommonStruct.Dimension.DIM_3) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isSpec() {
		boolean isShowSpec = false;
		Object object = getModel();
		if (object instanceof PrintDiagData) {
			isShowSpec = ((PrintDiagData) object).isSpec();
		}
		return isShowSpec;
	}

}
