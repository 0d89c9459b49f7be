/*
 * Runs manual phase correction on a 2D spectrum by working on 1D slices. While processDim is ALL
 * the user picks peaks (Peak2DForPhase elements) on the 2D plot. The row or column button then
 * takes each peak's focus index, sorts the points, and pulls one trace per point along the chosen
 * dimension. It loads those traces into a 1D view with red peak-tip lines and a pivot line.
 * processDim is the shared mode flag: save and exit reset it to ALL, and exit while already in ALL
 * ends the whole process.
 */
package com.solrotra.nmr.process.phasecorrection.ui;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.figures.helper.FigureUtil;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.others.UnitConverter;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.phasecorrection.algorithm.ManualPhaseProcess;
import com.solrotra.nmr.process.phasecorrection.figures.PeakPivotInfoFigure;
import com.solrotra.nmr.process.phasecorrection.handlers.PivotFigHandler;
import com.solrotra.nmr.process.phasecorrection.others.Messages;
import com.solrotra.nmr.process.phasecorrection.others.Peak2DForPhase;
import com.solrotra.nmr.process.phasecorrection.tool.PickPeaksTool2D;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class PhaseCorrectionUI2D extends PhaseCorrectionUI1D {

	/**
	 * Holds one tip figure per diagram container edit part, indexed in the same order as
	 * editor.getDiagContainerEditParts(). It is cleared on every row/column selection and reused
	 * by position afterwards.
	 */
	private List<PeakPivotInfoFigure> peakPivotLineFigures = new ArrayList<PeakPivotInfoFigure>();

	@Override
	protected void createPhaseButtons(final Composite parent) {
		((GridLayout) parent.getLayout()).numColumns++;

		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(parent.getBackground());
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		composite.setLayout(gl);

		// Row (id 11) and column (id 12) correction buttons
		createToolbarButton(composite, Messages.PhaseCorrectionUI_rowCorrect, "com.solrotra.nmr.process.phasecorrection", "/resource/icons/phase2DCorrRow.png", 11);
		createToolbarButton(composite, Messages.PhaseCorrectionUI_colCorrect, "com.solrotra.nmr.process.phasecorrection", "/resource/icons/phase2DCorrColumn.png", 12);

		// The base buttons are created after the row/column composite, so they follow it in the
		// parent grid.
		super.createPhaseButtons(parent);
	}

	@Override
	protected void init() {
		// Applies the button and message-line layout for whatever processDim holds when the UI
		// opens.
		FigureUtil.hideIllustrations();
		setDisplay();
	}

	private void setDisplay() {
		// True in 2D peak-picking mode: the row/column buttons show, while the composite holding
		// button 1 and the save button are hidden. Otherwise the phase deltas are zeroed and the
		// message line is rebuilt for 1D correction.
		boolean visible = DimensionType.ALL == processDim;
		SWTUtil.setVisible(visible, new Control[] { getButton(11).getParent() });
		SWTUtil.setVisible(!visible, new Control[] { getButton(1).getParent() });
		SWTUtil.setVisible(!visible, new Control[] { getButton(SAVE_ID) });
		Composite messageLine = editor.getProcessMessageLine();
		if (visible) {
			editor.disposeChildren(messageLine);
		} else {
			setDeltaPH0(0.0f);
			setDeltaPH1(0.0f);
			initPhaseValues();
			createProcessMessageLine(messageLine);
		}
		// Lays the message line's parent out again so the shown and hidden controls take their new
		// places.
		messageLine.getParent().layout();
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The base class handles its own buttons first; only ids 11 and 12 are handled here, and
		// only for Button sources.
		super.widgetSelected(e);
		if ((e.getSource() == null) || !(e.getSource() instanceof Button)) {
			return;
		}
		int buttonId = getButtonId((Button) e.getSource());
		if ((11 == buttonId) || (12 == buttonId)) {
			handleRowColButtonSelected(buttonId);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Tip lines exist only while a dimension is being corrected, so coordinate changes are
		// followed only outside ALL mode.
		if ("Coordinate_Change".equals(evt.getPropertyName()) && (DimensionType.ALL != processDim)) {
			updatePeakIndexTip();
		}
		super.propertyChange(evt);
	}

	/**
	 * processDim is set before getFocusPoints because the sort order depends on it. With no picked
	 * peaks the mode reverts to ALL with a warning. With no traces (including a null return after
	 * an error) it reverts without one. Only then does the UI switch to 1D mode.
	 */
	private void handleRowColButtonSelected(int buttonId) {
		NmrDPLog.proLogger().debug("begin");
		// Reset the peak-index-tip-lines figures.
		peakPivotLineFigures.clear();

		final String planeInfo = getSpecPlaneInfo();

		final DimensionType dim1 = DPCommUtils.getDn_First(planeInfo);
		final DimensionType dim2 = DPCommUtils.getDn_Second(planeInfo);
		// Button 11 takes the plane's first dimension and button 12 its second, both parsed from
		// the workspace plane description.
		processDim = (11 == buttonId) ? dim1 : dim2;
		List<PrecisionPoint> focusPoints = getFocusPoints(processDim);
		if ((focusPoints == null) || (focusPoints.size() == 0)) {
			processDim = DimensionType.ALL;
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.PhaseCorrectionUI_warn, Messages.PhaseCorrectionUI_noPeaks);
			return;
		}
		List<Trace> traces = getProcessTraces(focusPoints, processDim);
		if ((traces == null) || traces.isEmpty()) {
			processDim = DimensionType.ALL;
			return;
		}

		setDisplay();
		// A new SpectrumData built only from the extracted traces replaces the current one.
		// phaseProcess later clones this as its unphased source.
		spectrumData = new SpectrumData();
		spectrumData.setTraces(traces);
		DiagEditorPage2D page = (DiagEditorPage2D) editor;
		page.updateDataModel1D(spectrumData, processDim);
		page.getEditDomain().setActiveTool(new DPPartZoomInTool());

		addPeakIndexTip(focusPoints, processDim);
		addPivot(focusPoints);
		setPivotLabelText();

		NmrDPLog.proLogger().debug("end");
	}

	private List<PrecisionPoint> getFocusPoints(DimensionType dim) {
		NmrDPLog.proLogger().debug("begin");

		WorkSpace ws = getWorkspace();
		List<PrecisionPoint> focusPoints = new ArrayList<PrecisionPoint>();

		if (ws != null) {
			DiagEditorPage2D page = (DiagEditorPage2D) editor;
			// Get diagcontainers
			List<DiagContainer> containers = page.getDiagContainers();

			// Gathers the focus index of every Peak2DForPhase child of each container's 2D data,
			// in container order, before sorting.
			for (Container container : containers) {
				DiagContainer dc = (DiagContainer) container;
				DiagData2D dc2 = (DiagData2D) dc.getProperty(DPElementType.DiagData2D);
				if (dc2 != null) {
					List<DPElement> elements = dc2.getChildren(DPElementType.Peak2DForPhase);
					for (DPElement ele : elements) {
						focusPoints.add(((Peak2DForPhase) ele).getFocusIndex());
					}
				}
			}
		}

		// sort points.
		List<PrecisionPoint> sortPoints = sortFocusPoints(focusPoints, dim);
		NmrDPLog.proLogger().debug("end + focus points: " + sortPoints.toString());
		return sortPoints;
	}

	/** Sort points in descending order, by y for D1 and by x otherwise. */
	private List<PrecisionPoint> sortFocusPoints(List<PrecisionPoint> focusPoints, DimensionType processDim) {
		if ((focusPoints == null) || (focusPoints.size() == 0)) {
			return focusPoints;
		}
		// Builds the result by insertion, placing each point before the first stored point with a
		// smaller coordinate. Example for D1 with y values 3, 7, 5: [3], then 7 goes in at 0
		// giving [7,3], then 5 goes in at 1 giving [7,5,3]. Equal values land after existing equal
		// ones.
		List<PrecisionPoint> sortPoints = new CopyOnWriteArrayList<PrecisionPoint>();
		for (int i = 0; i < focusPoints.size(); i++) {
			PrecisionPoint currPoint = focusPoints.get(i);
			if (i != 0) {
				for (int j = 0; j < sortPoints.size(); j++) {
					if (processDim == DimensionType.D1) {
						if (currPoint.y > sortPoints.get(j).y) {
							sortPoints.add(j, currPoint);
							break;
						}
					} else {
						if (currPoint.x > sortPoints.get(j).x) {
							sortPoints.add(j, currPoint);
							break;
						}
					}
					// Reaching the last stored point without finding a smaller one appends at the
					// end. The break is needed because the add grows the list the loop is bounding
					// on.
					if (j == (sortPoints.size() - 1)) {
						sortPoints.add(currPoint);
						break;
					}
				}
			} else {
				sortPoints.add(currPoint);
			}
		}
		return sortPoints;
	}

	/**
	 * For D1, each trace is the workspace row at the point's y, and rows that return null are
	 * skipped. For other dimensions the spectrum is re-read from the active data set's file. The
	 * result is null when a point lies past the real half, and holds whatever was collected if
	 * reading fails.
	 */
	private List<Trace> getProcessTraces(List<PrecisionPoint> focusPoints, DimensionType processDim) {
		NmrDPLog.proLogger().debug("begin + Process Dimension: " + processDim.toString());
		List<Trace> traces = new ArrayList<Trace>();
		if (DimensionType.D1 == processDim) { // 1D
			SpectrumData spectrumData = getWorkspace().getSpectrumData();
			for (int i = 0; i < focusPoints.size(); i++) {
				Trace trace = spectrumData.getTrace(focusPoints.get(i).y);
				if (trace != null) {
					traces.add(trace);
				}
			}
		} else { // 2D/3D
			try {
				NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
				SpectrumData spectrumData = new WnmrIn().readSpectrumInNmrFile(new File(id.filePath), id.treePath + "/spec", null, false);
				// The traces are treated as a real half followed by an imaginary half. With 512
				// traces, colPointNum is 256, and column sample j comes from trace j (real) and
				// trace j+256 (imaginary).
				int colPointNum = spectrumData.getTraceNum() / 2;
				for (int i = 0; i < focusPoints.size(); i++) {
					NmrDPLog.proLogger().info("Focus point: " + focusPoints.get(i).toString() + "; TraceNum/2=" + colPointNum);

					// A null return makes the caller drop back to ALL mode without the no-peaks
					// warning.
					if (focusPoints.get(i).y > colPointNum) {
						NmrDPLog.proLogger().error("The spectrum data's trace num is error.");
						NmrDPLog.doubleProError(Messages.PhaseCorrectionUI2D_NotPhasedF1);
						return null;
					}
					float[] real = new float[colPointNum];
					float[] imag = new float[colPointNum];
					for (int j = 0; j < colPointNum; j++) {
						// Each column is assembled point by point, taking the x-th sample of every
						// row in each half.
						real[j] = spectrumData.getTrace(j).getRealData()[focusPoints.get(i).x];
						imag[j] = spectrumData.getTrace(j + colPointNum).getRealData()[focusPoints.get(i).x];
					}
					traces.add(new Trace(real, imag));
				}
			} catch (HDFException e) {
				NmrDPLog.proLogger().error("HDFException: WnmrIn.readSpectrumInNmrFile. " + e.getMessage());
			}
		}
		NmrDPLog.proLogger().debug("end + Process traces's size: " + traces.size());
		return traces;
	}

	private void addPeakIndexTip(List<PrecisionPoint> focusPoints, DimensionType processDim) {
		NmrDPLog.proLogger().debug("begin + Process Dimension: " + processDim.toString());
		List<DPAbstractEditPart> dceps = editor.getDiagContainerEditParts();
		for (int i = 0; i < dceps.size(); i++) {
			DPAbstractEditPart dcep = dceps.get(i);
			if (dcep instanceof DiagContainerEditPart) {
				DiagEditPart dep = (DiagEditPart) ((DiagContainerEditPart) dcep).getEditPart(DPElementType.DiagData1D);
				if (dep != null) {
					IFigure feedback = dep.getLayer("Feedback Layer");
					DiagFigure df = (DiagFigure) dep.getPrimaryFigure();
					DiagData dd = (DiagData) dep.getModel();

					// The figure for slot i is reused if present; otherwise a new red figure is
					// created and the list is padded with nulls up to i so set(i) is valid.
					PeakPivotInfoFigure peakPivotInfoFigure = null;
					if (i < peakPivotLineFigures.size()) {
						peakPivotInfoFigure = peakPivotLineFigures.get(i);
					}
					if (peakPivotInfoFigure == null) {
						peakPivotInfoFigure = new PeakPivotInfoFigure(ColorConstants.red);
						while (peakPivotLineFigures.size() <= i) {
							peakPivotLineFigures.add(null);
						}
						peakPivotLineFigures.set(i, peakPivotInfoFigure);
					}

					// Set property to the figure.
					peakPivotInfoFigure.setFocusPoint(focusPoints.get(i));
					peakPivotInfoFigure.setDimension(processDim);
					// D1 traces are rows, so the position along the trace is the point's x. D2 and
					// D3 traces are columns, so their position is y.
					double index = focusPoints.get(i).preciseX;
					if ((DimensionType.D2 == processDim) || (DimensionType.D3 == processDim)) {
						index = focusPoints.get(i).preciseY;
					}
					peakPivotInfoFigure.setX(Math.round(DiagDataUtils.getXPixelByIndex(dd, (float) index)));

					feedback.add(peakPivotInfoFigure);
					feedback.setBounds(dd.getLayout());
					peakPivotInfoFigure.setBounds(dd.getLayout());

					// Registers this UI on the diagram figure, which is how propertyChange
					// receives Coordinate_Change and calls updatePeakIndexTip.
					df.addPropertyChangeListener(this);
				}
			}
		}

		NmrDPLog.proLogger().debug("end");
	}

	private void updatePeakIndexTip() {
		List<DPAbstractEditPart> dceps = editor.getDiagContainerEditParts();
		// Repositioning is skipped unless there is exactly one tip figure per edit part, since
		// both lists are walked by the same index.
		if (dceps.size() != peakPivotLineFigures.size()) {
			return;
		}
		for (int i = 0; i < dceps.size(); i++) {
			DPAbstractEditPart dcep = dceps.get(i);
			if (dcep instanceof DiagContainerEditPart) {
				DiagEditPart dep = (DiagEditPart) ((DiagContainerEditPart) dcep).getEditPart(DPElementType.DiagData1D);
				if (dep != null) {
					IFigure feedback = dep.getLayer("Feedback Layer");
					DiagFigure df = (DiagFigure) dep.getPrimaryFigure();
					DiagData dd = (DiagData) dep.getModel();

					PeakPivotInfoFigure peakPivotInfoFigure = peakPivotLineFigures.get(i);
					double index = peakPivotInfoFigure.getFocusPoint().preciseX;
					if ((DimensionType.D2 == processDim) || (DimensionType.D3 == processDim)) {
						index = peakPivotInfoFigure.getFocusPoint().preciseY;
					}
					peakPivotInfoFigure.setX(Math.round(DiagDataUtils.getXPixelByIndex(dd, (float) index)));

					// Unlike addPeakIndexTip, bounds here follow the figure's current bounds
					// rather than the model layout, so the tips track the redrawn area.
					feedback.setBounds(df.getBounds());
					peakPivotInfoFigure.setBounds(df.getBounds());
				}
			}
		}
	}

	/**
	 * Any earlier pivot handler is disposed first so only one pivot line stays active and
	 * listening. The pivot starts at the first sorted focus point; a NaN index leaves the
	 * handler's own default in place.
	 */
	protected void addPivot(final List<PrecisionPoint> focusPoints) {
		if (pivotFigHandler != null) {
			pivotFigHandler.dispose();
		}
		targetEditPart = EditPartUtils.getTargetDiagEditPart(editor);
		pivotFigHandler = new PivotFigHandler(editor, processDim);
		float value = getPivotIndex(focusPoints);
		if (Float.isFinite(value)) {
			pivotFigHandler.setIndex(value);
		}

		pivotFigHandler.showPivotLine(true);
		pivotFigHandler.addPropertyChangeListener(this);
	}

	private float getPivotIndex(List<PrecisionPoint> focusPoints) {
		if ((focusPoints == null) || (focusPoints.size() == 0)) {
			return Float.NaN;
		}
		float index = Float.NaN;
		PrecisionPoint firstPoint = focusPoints.get(0);
		// Matches the ordering used for sorting. For D1 with sorted points (40,90) and (12,30),
		// the pivot index is 40.0; for other dimensions it would be 90.0.
		if (DimensionType.D1 == processDim) {
			index = (float) firstPoint.preciseX;
		} else {
			index = (float) firstPoint.preciseY;
		}
		return index;
	}

	@Override
	protected void phaseProcess() {
		try {
			// Phase is applied to a clone, so spectrumData keeps the unphased traces and each
			// update applies the current deltas to the original data. D1 is always passed because
			// the extracted traces are one-dimensional.
			SpectrumData tempSD = (SpectrumData) spectrumData.clone();
			ManualPhaseProcess.perform(tempSD, getDeltaPH0(), getDeltaPH1(), DimensionType.D1.ordinal());
			WorkSpace ws = getWorkspace();
			int currChannel = ws.getCurrchannel();
			// The sweep width is read from the acquisition parameter "sw" plus a suffix chosen for
			// the current channel and processDim. It is converted with the trace point count into
			// the ppm stride for the 1D display.
			String swAppend = ParameterManager.getSpecialAcquName(currChannel, processDim);
			String name = "sw" + swAppend;
			float sw = (float) getWorkspace().getParameter(ParaStatus.STATUS, ParaType.ACQU, name).getDoubleValue();
			float stride = UnitConverter.toPPM(sw, tempSD.getPointNum());
			((DiagEditorPage2D) editor).updateDataSet1D(tempSD, stride);

		} catch (Exception e) {
			NmrDPLog.proLogger().error(e.getMessage());
		}
	}

	@Override
	protected void savePressed() {
		// Saving applies only while a dimension is being corrected. In ALL mode there is no 1D
		// data to phase.
		if (DimensionType.ALL == processDim) {
			return;
		}
		phaseProcessAndSave();
		// Deltas within 1e-6 of zero count as no change. Then the 2D model is reset without a
		// data-changed flag and no spectrum refresh is sent.
		boolean reset = (Math.abs(getDeltaPH0()) > 0.000001f) || (Math.abs(getDeltaPH1()) > 0.000001f);
		resetToInitialState(reset);
		if (reset) {
			NmrDataUpdater.UpdateSpec(editor.getWorkSpaceID(), false);
		}
	}

	protected void exitPressed() {
		// In ALL mode exit ends the whole process: picked peaks are removed from the first
		// container's 2D model, the workspace returns to the default state, listeners are removed
		// and the composites are hidden.
		if (DimensionType.ALL == processDim) {
			// Clear up the peaks model
			List<DPAbstractEditPart> dceps = editor.getDiagContainerEditParts();
			if ((dceps != null) && (dceps.size() > 0) && (dceps.get(0) instanceof DiagContainerEditPart)) {
				DPAbstractEditPart editPart = ((DiagContainerEditPart) dceps.get(0)).getEditPart(DPElementType.DiagData2D);
				if (editPart != null) {
					((DiagData2D) editPart.getModel()).clearChildren(Peak2DForPhase.class);
				}
			}
			// End All
			editor.getWorkSpace().setProcessState(ProcessState.Default);
			removeListeners();
			editor.hideComposites();
			return;
		}
		// - End specified dimension
		disposePivot();
		resetToInitialState(false);
	}

	@Override
	protected SpectrumData getSpectrumData(NmrDataID id, WorkSpace workSpace) {
		try {
			// Reads the full spectrum from the active data file's "/spec" node rather than taking
			// it from the workspace, and returns null if the read fails.
			return new WnmrIn().readSpectrumInNmrFile(new File(id.filePath), id.treePath + "/spec", null, false);
		} catch (HDFException e) {
			NmrDPLog.proLogger().error("Get 2D spectrum data error. " + e.getMessage());
		}
		return null;
	}

	/**
	 * processDim must become ALL before setDisplay so the peak-picking layout is shown. The model
	 * is then restored, and the peak-picking tool is reinstalled.
	 */
	private void resetToInitialState(boolean dataChanged) {
		disposePivot();
		processDim = DimensionType.ALL;
		setDisplay();
		resetModel2D(dataChanged);
	}

	private void resetModel2D(boolean dataChanged) {
		DiagEditorPage2D page = (DiagEditorPage2D) editor;
		if (page != null) {
			// The 2D model is restored only when the page is currently showing 1D data, but the
			// peak-picking tool is installed in either case.
			if (Dimension.DIM_1 == page.getDimState()) {
				page.resetModel2D(dataChanged);
			}
			page.getEditDomain().setActiveTool(new PickPeaksTool2D());
		}
	}

	private String getSpecPlaneInfo() {
		String planeInfo = "";
		WorkSpace wSpace = getWorkspace();
		if (wSpace != null) {
			// The plane description from the workspace is what DPCommUtils parses into the first
			// and second dimensions for the row and column buttons.
			planeInfo = wSpace.getShowPlaneInfo(true);
		}
		return planeInfo;
	}
}
