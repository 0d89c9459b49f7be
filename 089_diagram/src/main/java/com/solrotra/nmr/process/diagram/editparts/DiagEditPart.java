/*
 * Draws one NMR trace and any extra spectra overlaid on it inside a single layered pane. It also
 * keeps the trace's display settings in step with the workspace's show-parameter set, and pulls
 * peak, integral, multiplet and structure child models from optional bundles by reflection. Model
 * events reach propertyChange, which sends each one to refreshVisuals for the main DiagData or to
 * refreshMultSpecVisuals for an overlay. Three lists are kept aligned by position: otherModels
 * entry i, child i+1 of the "Primary Layer" and textCheckFigures position i+1. Child 0 and list
 * position 0 belong to the main trace. When addOtherModel is called without a label, addNmrDataId
 * must first have placed the id at that same position.
 */
package com.solrotra.nmr.process.diagram.editparts;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.editparts.DiagCommonEditPart;
import com.solrotra.nmr.process.common.editor.editparts.WSContainerEditPart;
import com.solrotra.nmr.process.common.editor.figures.DPGridLayer;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.IModelUtil;
import com.solrotra.nmr.process.common.editor.models.helper.WsFigRender;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.editor.pref.DPPrefPageUtil;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.figures.TextCheckFigure;
import com.solrotra.nmr.process.common.ui.figures.ThreSholdFigure;
import com.solrotra.nmr.process.common.ui.util.ColorUtils;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.MultiSpecDiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.others.Messages;
import com.solrotra.nmr.process.workspace.pref.helper.NmrEditorPrefUtil;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.RGB;
import org.osgi.framework.Bundle;

public class DiagEditPart extends DiagCommonEditPart {
    /**
     * Spec/fid mode that the show parameters were last applied for. processShowParas applies the
     * stored values again whenever this differs from the model's current mode.
     */
    private boolean lastSpec = true;

    /** the nmrdataids containing spectrum data models */
    private List<NmrDataID> nmrDataIds = new ArrayList<NmrDataID>();

    /** contain all the other data except the main data */
    private List<MultiSpecDiagData> otherModels = new ArrayList<MultiSpecDiagData>();

    /** contain all the textCheckFigures belongs to all the spectrums */
    private List<TextCheckFigure> textCheckFigures = new ArrayList<TextCheckFigure>();

    /** holds the selected index of all spectrums */
    private int selectedIndex = Integer.MAX_VALUE;

    /** if has summed or subtracted spectrum */
    private boolean sumOrSubtract = false;

    /**
     * whether refreshVisuals() has already run once with an active editor; multiplets and
     * molecule structures are only added on the first run.
     */
    private boolean firstRefreshVisual = false;

    public DiagEditPart() {
        // Uses the inherited type field to mark this part as a 1D diagram element.
        type = DPElementType.DiagData1D;
    }

    /**
     * Stacks the layers in this order: grid, printable layers, feedback. The primary DiagFigure is
     * inserted at index 0 of the "Primary Layer", and every index + 1 calculation for the overlays
     * depends on it staying child 0.
     */
    @Override
    protected IFigure createFigure() {
        innerLayers = new LayeredPane();
        innerLayers.add(new DPGridLayer(), "Grid Layer");
        innerLayers.add(getPrintableLayers(), "Printable Layers");
        innerLayers.add(new FeedbackLayer(), "Feedback Layer");
        IFigure fidFigure = getPrimaryFigure();

        getLayer("Primary Layer").add(fidFigure, 0);

        return innerLayers;
    }

    @Override
    public Figure getPrimaryFigure() {
        // Created lazily and only once, so createFigure, refreshVisuals and addOtherModel all work
        // on the same DiagFigure instance.
        if (primaryFigure == null) {
            primaryFigure = new DiagFigure();
        }
        return primaryFigure;
    }

    /**
     * Copies the main DiagData into the primary figure. It then loads or saves the show
     * parameters, re-adds the analysis child models allowed by the editor's process state, and
     * finally refreshes the grid layer.
     */
    @Override
    public void refreshVisuals() {
        // refresh main data
        DiagData diagData = (DiagData) getModel();
        // processShowParas marks the model unfinished while it sets several properties in a row.
        // Redrawing stops here, and the later end event triggers the refresh once all values are
        // in place.
        if (!diagData.isEnd()) {
            NmrDPLog.proLogger().debug("DiagData.isEnd()=false. Waiting to set the next property.");
            return;
        }

        IFigure baseFigure = getFigure();
        // The model's layout rectangle becomes this figure's constraint in its parent, so moving
        // or resizing the model moves the figure.
        baseFigure.getParent().setConstraint(baseFigure, diagData.getLayout());

        DiagFigure figure = (DiagFigure) getPrimaryFigure();

        DiagFigRender dfr = (DiagFigRender) diagData.getFigureRender();
        IFigure layer = getLayer("Feedback Layer");
        CoordinateTf ctf = figure.getCoordinateTf();
        // Threshold lines are measured down from the data maximum. For example, with yMaxMin[0] =
        // 100 and a threshold of 30, the line is placed at ctf.transformY(70). Feedback children
        // of other kinds are left untouched.
        for (Object obj : layer.getChildren()) {
            if (obj instanceof ThreSholdFigure) {
                ThreSholdFigure fig = (ThreSholdFigure) obj;
                if (fig.getType().equals("Threshold")) {
                    fig.setY(ctf.transformY(diagData.getyMaxMin()[0] - fig.getThreshold()));
                }
            }
        }
        NmrDataID nmrDataID = getWorkSpaceID();

        // Without a workspace id the refresh stops before any figure property is updated.
        if (nmrDataID == null) {
            NmrDPLog.proLogger().error("Get current workspace id failed!");
            return;
        }

        WorkSpace workSpace = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(nmrDataID);
        // When the data center holds no set for this id, the shapekit workspace is used instead.
        // Only when that is also missing does the refresh stop.
        if (workSpace == null) {
            workSpace = NmrDataCenter.getInstance().getShapekitWS();
            if (workSpace == null) {
                NmrDPLog.proLogger().error("Get current workspace failed!");
                return;
            }
        }

        boolean spec = diagData.isSpec();

        // update show parameters(fid/spec) of current editpart
        boolean property = (Boolean) getViewer().getProperty("Use_Visual_Params");
        // Spectrum mode reads "specshowparas" and FID mode reads "fidshowparas", so each mode
        // keeps its own stored display settings.
        if (property && diagData.isUseShowParams()) {
            if (spec) {
                initShowPara(workSpace, "specshowparas", diagData, nmrDataID, dfr, spec);
            } else {
                initShowPara(workSpace, "fidshowparas", diagData, nmrDataID, dfr, spec);
            }
        }

        setFigureBaseInfo(figure, diagData);

        @SuppressWarnings("unchecked")
        List<Container> containers = (List<Container>) getViewer().getProperty("DiagContainers");
        // The trace number comes from the parent DiagContainer. With one container or none it is
        // replaced by -1, which hides the number, although the trace count is still passed on.
        int index = ((DiagContainer) diagData.getParent()).getNo();
        // if has only one diagcontainer, hide the index.
        if (containers.size() <= 1) {
            index = -1;
        }
        figure.setTraceIndex(index);
        figure.setTraceCount(containers.size());
        figure.setTitle(diagData.getTitle());
        figure.setShowTitle(dfr.isShowTitle());
        figure.setUseAntialias(dfr.isUseAntialias());

        // add Dept Figure specifically
        if (spec) {
            // The DEPT title is chosen from the trace number. A hidden number (-1) matches no case
            // in setFigureDeptTile, so no title is set then.
            setFigureDeptTile(figure, index);
        }

        // The border is built from the render's color and width each time. Turning the border off
        // removes it entirely.
        if (dfr.isShowBorder()) {
            figure.setBorder(new LineBorder(dfr.getBorderColor(), dfr.getBorderLineWidth()));
        } else {
            figure.setBorder(null);
        }

        // refresh peak models
        DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
        // Child models are only refreshed while a graphical editor is active. Otherwise the state
        // checks below cannot run and firstRefreshVisual stays false.
        if (editor != null) {
            ProcessState processState = editor.getWorkSpace().getProcessState();
            // add peaks
            if (ProcessState.PickPeaks != processState && ProcessState.Fitting != processState
                    && ProcessState.ExponentialFitting != processState
                    && ProcessState.MultipletAnalysis != processState
                    && ProcessState.MultipletAttribution != processState) {
                // Peaks are not re-added during PickPeaks, Fitting, ExponentialFitting,
                // MultipletAnalysis or MultipletAttribution.
                addPeakModels();
            }
            // add integrations
            if (ProcessState.AddIntegral != processState && ProcessState.Quantify != processState
                    && ProcessState.Fitting != processState) {
                // Integrals are not re-added during AddIntegral, Quantify or Fitting.
                addIntegralModels();
            }
            // add multiplets
            if (ProcessState.MultipletAnalysis != processState
                    && ProcessState.MultipletAttribution != processState && !firstRefreshVisual) {
                // Multiplets and structures are added only on the first refresh with an active
                // editor. After that, only the Pro_Multiplets and Pro_MoleculeStructure events add
                // them again.
                addMultipletModels();
            }
            // add molecule_structure info
            if (ProcessState.MultipletAnalysis != processState
                    && ProcessState.MultipletAttribution != processState && !firstRefreshVisual) {
                addStructureModels();
            }

            // Set only inside the editor branch, so a refresh without an active editor does not
            // use up the one-time multiplet and structure load.
            firstRefreshVisual = true;
        }

        // deal with ProjectionData
        if (is3DWs()) {
            String planeInfo = diagData.getPlaneInfo();
            int lineWidth = DPPrefPageUtil.getValueOf3DLineWidth();
            refreshPlaneInfoFigure(figure, planeInfo, lineWidth);
        }

        figure.revalidate();
        figure.repaint();

        // The grid is updated after the trace so that both use the same offset and coordinate
        // helper.
        refreshGrid(diagData);
    }

    /**
     * 
     * refresh the visual figures of multiple spectrums
     * 
     * @param diagData
     */
    public void refreshMultSpecVisuals(MultiSpecDiagData diagData) {
        List<DiagFigure> allFigures = getDiagFigures();
        for (int i = 0; i < otherModels.size(); i++) {
            if (otherModels.get(i) == diagData) {
                // "+1" to avoid index 0, which is occupied by the main figure
                Figure figure = allFigures.get(i + 1);
                if (figure instanceof DiagFigure) {
                    setFigureBaseInfo((DiagFigure) figure, otherModels.get(i));
                    figure.revalidate();
                    figure.repaint();
                }
                break;
            }
        }
    }

    /**
     * Titles the four DEPT traces by their number: 0 is All, 1 is CH, 2 is CH2 and 3 is CH3. The
     * workspace must hold an "acquparas" set with a "pulseseq" parameter, because both are used
     * without a null check.
     */
    private void setFigureDeptTile(DiagFigure figure, int index) {
        WorkSpace activeWorkSpace = getWorkSpace();
        if (activeWorkSpace != null) {
            ParameterSet acquparasParaSet = activeWorkSpace.getParameterSet("acquparas");
            String pulseseq = (String) acquparasParaSet.getParameter("pulseseq").getSingleValue();

            if (pulseseq.equals("dept")) {
                SpectrumData spectrumData = activeWorkSpace.getSpectrumData();
                if (spectrumData != null) {
                    int traceNum = spectrumData.getTraceNum();
                    // titles are only set when the "dept" data holds four traces
                    if (traceNum == 4) {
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
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by the main figure and the overlay figures. It copies the trace, coordinate helper, y
     * scale and offset, x range, data max/min, the real-part flag and the render's colors and line
     * width.
     */
    private void setFigureBaseInfo(DiagFigure figure, DiagData diagData) {
        figure.setTrace(diagData.getTrace());
        figure.setCoorHelper(diagData.getCoorHelper());
        figure.setYScale(diagData.getYScale());
        figure.setYOffset(diagData.getYOffset());
        figure.setXRange(diagData.getStartX(), diagData.getEndX());
        DiagFigRender dfr = (DiagFigRender) diagData.getFigureRender();
        figure.setForegroundColor(dfr.getForegroundColor());
        figure.setBackgroundColor(dfr.getBackgroundColor());
        figure.setLineWidth(dfr.getLineWidth());
        figure.setMaxMin(diagData.getyMaxMin());
        figure.setReal(diagData.isReal());
    }

    /**
     * The grid takes its background and grid colors, y interval (the "gap" key), x axis, unit,
     * offset and coordinate helper from the model. When an axis map is null, the grid keeps the
     * value it had before.
     */
    private void refreshGrid(DiagData model) {
        DPGridLayer gridLayer = (DPGridLayer) getLayer("Grid Layer");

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
        gridLayer.repaint();
    }

    // no editPolicy installed here
    @Override
    protected void createEditPolicies() {
    }

    /**
     * Child edit parts are built from the DiagData's own children list, which is where the
     * addModels calls place peaks, integrals and similar models.
     */
    @Override
    public List<DPElement> getModelChildren() {
        DiagData result = (DiagData) getModel();
        return result.getChildren();
    }

    /**
     * When the named set exists, its values are applied or saved back. Otherwise the render is
     * reset to its defaults, the current mode is recorded as the last applied one, and the set is
     * created from those defaults.
     */
    private void initShowPara(WorkSpace workSpace, String ParaSetName, DiagData diagData,
            NmrDataID nmrDataID, DiagFigRender dfr, Boolean spec) {
        NmrDPLog.proLogger().debug("begin");
        ParameterSet specShowParaSet = workSpace.getParameterSet(ParaSetName);
        if (specShowParaSet != null) {
            processShowParas(specShowParaSet, diagData, nmrDataID, dfr);
        } else {
            dfr.initRenderConfig();
            this.lastSpec = spec;
            createShowParas(diagData, workSpace, nmrDataID, spec);
        }
        NmrDPLog.proLogger().debug("end");
    }

    /** handle the model changes */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Each of these names needs only a figure refresh. "ProDdEnd" is the one that completes a
        // batch started while the model was marked unfinished.
        String[] eventsName = {
                "ProDdData",
                "ProDdOffsetx",
                "ProYaxis",
                "ProXaxis",
                "Pro_Figure_Render",
                "ProDdEndx",
                "ProDdStartX",
                "ProDdYScale",
                "ProDdXScale",
                "ProDdReal",
                "ProDdTitle",
                "ProDdEnd" };
        Object source = evt.getSource();
        for (String eventName : eventsName) {
            if (evt.getPropertyName().equals(eventName)) {
                if (source instanceof MultiSpecDiagData) {
                    refreshMultSpecVisuals((MultiSpecDiagData) source);
                } else {
                    refreshVisuals();
                }
                return;
            }
        }

        // Each overlay gets its own copy of the new bounds, so no two models share one mutable
        // Rectangle, and all overlays stay aligned with the main trace.
        if (evt.getPropertyName().equals("Element_Layout")) {
            Rectangle rect = (Rectangle) evt.getNewValue();
            for (MultiSpecDiagData diagData : otherModels) {
                diagData.setLayout(rect.getCopy());
            }

            if (source instanceof MultiSpecDiagData) {
                refreshMultSpecVisuals((MultiSpecDiagData) source);
            } else {
                refreshVisuals();
                // After a layout change of the main trace, the workspace container grandparent
                // renumbers its traces.
                if (getParent().getParent() instanceof WSContainerEditPart) {
                    ((WSContainerEditPart) getParent().getParent()).updateTraceIndex();
                }
            }

            return;
        }

        // A y-offset change moves the trace, so the spectrum labels are revalidated as well to
        // follow it.
        if (evt.getPropertyName().equals("ProDdOffsety")) {

            if (source instanceof MultiSpecDiagData) {
                refreshMultSpecVisuals((MultiSpecDiagData) source);
            } else {
                refreshVisuals();
            }
            for (TextCheckFigure checkFigure : textCheckFigures) {
                checkFigure.revalidate();
            }

            return;
        }

        // Element_Add rebuilds the child edit parts. The other events re-add the matching models
        // from their bundles.
        if (evt.getPropertyName().equals("Element_Add")) {
            refreshChildren();

        } else if (evt.getPropertyName().equals("Pro_Peaks")) {
            addPeakModels();

        } else if (evt.getPropertyName().equals("Pro_Multiplets")) {
            addMultipletModels();
        } else if (evt.getPropertyName().equals(
                "Pro_MoleculeStructure")) {
            addStructureModels();

        } else if (evt.getPropertyName().equals(
                "Pro Integral Lines")) {
            // Integral models are re-added before their visibility is applied, so that newly
            // created integrals get the current flag too.
            addIntegralModels();
            setIntegralLinesVisible();
        } else if (evt.getPropertyName().equals(
                "Pro Integral Labels")) {
            addIntegralModels();
            setIntegralLabelsVisible();
        }
    }

    /**
     * Applies the stored show parameters to the data when it is not initialized yet or the
     * fid/spec display was switched; otherwise saves the changed display values. <br>
     * see {@code DiagData#isInitialized}<br>
     * If reading the show parameters fails, the missing ones are created.
     * 
     * @param specShowParaSet
     * @param diagData
     * @param nmrDataID
     * @param dfr
     */
    private void processShowParas(ParameterSet specShowParaSet, DiagData diagData,
            NmrDataID nmrDataID, DiagFigRender dfr) {
        NmrDPLog.proLogger().debug("begin");
        try {
            // The grandparent's model must be a WorkspaceContainer with at least one container
            // that is not an illustration. Its first layout is the reference for placing the
            // illustrations below.
            WorkspaceContainer workspaceContainer = (WorkspaceContainer) getParent().getParent()
                    .getModel();
            ArrayList<DiagContainer> illustrations = workspaceContainer.getIllustrations();

            Parameter specPara = null;
            Parameter xStartPara = null;
            Parameter xEndPara = null;
            Parameter yOffsetPara = null;
            Parameter yScalePara = null;
            Parameter xUnitPara = null;
            Rectangle rect = workspaceContainer.getNotIllustrations().get(0).getLayout();
            // Any failure while reading these values leads to the catch block, which creates the
            // missing parameters.
            specPara = specShowParaSet.getParameter("show_spec");
            xStartPara = specShowParaSet.getParameter("x_start");
            xEndPara = specShowParaSet.getParameter("x_end");
            yOffsetPara = specShowParaSet.getParameter("y_offset");
            yScalePara = specShowParaSet.getParameter("y_scale");
            xUnitPara = specShowParaSet.getParameter("x_unit");

            // The mode is stored as the text "true" or "false"; any other text parses as false.
            boolean isSpec = Boolean.parseBoolean(specPara.getStringValue());
            float yOffset = (float) yOffsetPara.getDoubleValue();
            float xStart = (float) xStartPara.getDoubleValue();
            float xEnd = (float) xEndPara.getDoubleValue();
            double yScale = yScalePara.getDoubleValue();
            String xUnit = xUnitPara.getStringValue();

            // Runs on the first use of this model, or when it was switched between FID and
            // spectrum since the last time values were applied.
            if (!diagData.isInitialized() || this.lastSpec != diagData.isSpec()) {
                NmrDPLog.proLogger().debug(
                        "diagData.isInitialized=false || switch show fid or spec");
                // Marks the model unfinished so that the setters below do not each trigger
                // refreshVisuals. The setEnd(true, false) after them, and the one in the finally
                // block, release it again even if a read throws.
                diagData.setEnd(false, false);
                dfr.setShowGird(Boolean.valueOf(specShowParaSet.getParameter("show_grid")
                        .getStringValue()));
                int[] gridColor = specShowParaSet.getParameter("grid_color").getArrayIntValue();
                // Colors are stored as three-element integer arrays read as red, green, blue.
                dfr.setGridColor(ResourcesBuffer.getColor(gridColor[0], gridColor[1], gridColor[2]));
                dfr.setHasBorder(Boolean.valueOf(specShowParaSet.getParameter("show_border")
                        .getStringValue()));
                int[] borderColor = specShowParaSet.getParameter("border_color").getArrayIntValue();
                dfr.setBorderColor(ResourcesBuffer.getColor(borderColor[0], borderColor[1],
                        borderColor[2]));
                int borderLineWidth = specShowParaSet.getParameter("border_line_width")
                        .getIntValue();
                dfr.setBorderLineWidth(borderLineWidth);
                float lineWidth = (float) specShowParaSet.getParameter("line_width").getDoubleValue();
                dfr.setLineWidth(lineWidth);
                int[] foreColor = specShowParaSet.getParameter("foreground_color").getArrayIntValue();
                dfr.setForegroundColor(ResourcesBuffer
                        .getColor(foreColor[0], foreColor[1], foreColor[2]));
                int[] backColor = specShowParaSet.getParameter("background_color").getArrayIntValue();
                dfr.setBackgroundColor(ResourcesBuffer
                        .getColor(backColor[0], backColor[1], backColor[2]));
                dfr.setUseAntialias(Boolean.valueOf(specShowParaSet.getParameter("use_antialias")
                        .getStringValue()));
                dfr.setShowTitle(Boolean.valueOf(specShowParaSet.getParameter("show_title")
                        .getStringValue()));
                dfr.setShowCursorInfo(Boolean.valueOf(specShowParaSet.getParameter(
                        "show_cursor_info").getStringValue()));
                // Peak, multiplet, structure and integral flags exist only in spectrum sets,
                // because createShowParas writes them only for spec. These keys must match the
                // ones written there exactly.
                if (diagData.isSpec()) {
                    dfr.setShowPeaks(Boolean.valueOf(specShowParaSet.getParameter("show_peaks")
                            .getStringValue()));
                    dfr.setShowMultiplets(Boolean.valueOf(specShowParaSet.getParameter(
                            "show_multiplets").getStringValue()));
                    dfr.setShowMoleculeStructure(Boolean.valueOf(specShowParaSet.getParameter(
                            "show_moleculestructure").getStringValue()));
                    dfr.setShowIntegralLines(Boolean.valueOf(specShowParaSet.getParameter(
                            "show_intgeral_lines").getStringValue()));
                    dfr.setShowIntegralLabels(Boolean.valueOf(specShowParaSet.getParameter(
                            "show_integral_labels").getStringValue()));
                }
                diagData.setIsSpec(isSpec);
                diagData.setStartX(xStart);
                diagData.setEndX(xEnd);

                diagData.setYScale(yScale);
                diagData.setYOffsetS(yOffset);
                diagData.setxUnit(xUnit);
                // The x limits and the x axis are recalculated only after the range and unit have
                // been set, because both depend on those values.
                diagData.updateXMaxMin();
                diagData.calXAxis();

                diagData.setEnd(true, false);
                diagData.setInitialized(true);
                this.lastSpec = diagData.isSpec();

                // Illustration containers are shown only for spectra and hidden for FIDs.
                if (isSpec) {
                    for (DiagContainer dc : illustrations) {
                        dc.setVisible(true);
                    }
                } else {
                    for (DiagContainer dc : illustrations) {
                        dc.setVisible(false);
                    }
                }

                WsFigRender wsFdr = (WsFigRender) workspaceContainer.getFigureRender();
                // Keeps the workspace container's title flag equal to this trace's setting.
                if (wsFdr != null) {
                    wsFdr.setShowTitle(dfr.isShowTitle());
                }

            } else {
                NmrDPLog.proLogger().debug("refresh display");
                WorkSpace workSpace2 = getWorkSpace();

                ProcessState processState = workSpace2.getProcessState();
                DiagContainer diagContainer = (DiagContainer) getParent().getModel();
                // Saving is skipped in the ShowAllFID state and for containers that carry an ID,
                // so only a container without an ID writes changes back.
                if (ProcessState.ShowAllFID != processState && diagContainer.getID() == null) {
                    List<Parameter> paras = new ArrayList<Parameter>();
                    // Only values that differ are collected. For example, if x_start is stored as
                    // 10.0 and the model's start is now 8.5, x_start becomes 8.5 and is the one
                    // entry passed to saveShowPara when nothing else changed.
                    if (isSpec != diagData.isSpec()) {
                        specPara.setValue(diagData.isSpec());
                        paras.add(specPara);
                    }
                    if (xStart != diagData.getStartX()) {
                        xStartPara.setValue(diagData.getStartX());
                        paras.add(xStartPara);
                    }
                    if (xEnd != diagData.getEndX()) {
                        xEndPara.setValue(diagData.getEndX());
                        paras.add(xEndPara);
                    }
                    if (yScale != diagData.getYScale()) {
                        yScalePara.setValue(diagData.getYScale());
                        paras.add(yScalePara);
                    }
                    if (yOffset != diagData.getYOffsetS()) {
                        yOffsetPara.setValue(diagData.getYOffsetS());
                        paras.add(yOffsetPara);
                    }
                    NmrDPLog.proLogger().info("Save list: " + paras.toString());

                    // Illustrations are placed as fractions of the reference rectangle's width and
                    // height; the rectangle's own x and y are not used. For example, with an
                    // 800x600 reference and factors 0.1, 0.2, 0.5 and 0.25, the layout becomes
                    // (80, 120, 400, 150).
                    for (DiagContainer dc : illustrations) {
                        float xfactor = dc.getxZome();
                        float yfactor = dc.getyZome();
                        float widthfactor = dc.getwidthZome();
                        float heightfactor = dc.getheightZome();
                        dc.setLayout(new Rectangle((int) (xfactor * rect.width), (int) (yfactor * rect.height),
                                (int) (widthfactor * rect.width), (int) (heightfactor * rect.height)));
                    }

                    // Nothing is written when no value changed.
                    if (paras.size() > 0) {
                        WorkSpaceUtils.saveShowPara(nmrDataID, specShowParaSet, paras);
                    }
                } else {
                    // nothing to save for this container
                    return;
                }
            }
        } catch (Exception e) {
            // Whatever the cause of the failure, the set for the model's current mode is completed
            // with createShowParas.
            System.out.println("processShowParas() : Some show parameters are missing, and will be created.");
            createShowParas(diagData, getWorkSpace(), nmrDataID, diagData.isSpec());
        } finally {
            // Ensures the model is never left marked unfinished, which would stop every later
            // refreshVisuals call at its first check.
            diagData.setEnd(true, false);
        }
        NmrDPLog.proLogger().debug("end");
    }

    /**
     * create the missing show paras and write them to the nmr file if any was added
     */
    private void createShowParas(DiagData data, WorkSpace workSpace, NmrDataID nmrDataId,
            Boolean spec) {
        NmrDPLog.proLogger().debug("checkShowParas begin");
        boolean needSave = false;
        String name = spec ? "specshowparas" : "fidshowparas";
        ParameterSet showParaSet = workSpace.getParameterSet(name);
        if (showParaSet == null) {
            showParaSet = new ParameterSet(name);
            workSpace.addParameterSet(showParaSet);
            needSave = true;
        }

        DiagFigRender dfr = (DiagFigRender) data.getFigureRender();
        // The call is placed before || needSave so that it always runs. With the order reversed,
        // short-circuiting would skip adding every parameter after the first one that returned
        // true.
        needSave = addParameter2(showParaSet, ParaValueType.STRING, "show_grid",
                String.valueOf(dfr.isShowGird())) || needSave;
        needSave = addParameter2(showParaSet, ParaValueType.INTEGER, "grid_color",
                new Integer[] { dfr.getGridColor().getRed(), dfr.getGridColor().getGreen(),
                        dfr.getGridColor().getBlue() }) || needSave;
        needSave = addParameter2(showParaSet, ParaValueType.STRING, "show_border",
                String.valueOf(dfr.isShowBorder())) || needSave;
        needSave = addParameter2(showParaSet, ParaValueType.INTEGER, "border_color",
                new Integer[] { dfr.getBorderColor().getRed(), dfr.getBorderColor().getGreen(),
                        dfr.getBorderColor().getBlue() }) || needSave;
        needSave = addParameter2(showParaSet, ParaValueType.INTEGER,
                "border_line_width", dfr.getBorderLineWidth()) || needSave;
        RGB foreRGB = DPPrefPageUtil.getValueOfForegroundColor();
        needSave = addParameter2(showParaSet, ParaValueType.INTEGER, "foreground_color",
                new Integer[] { foreRGB.red, foreRGB.green, foreRGB.blue }) || needSave;
        RGB backRGB = DPPrefPageUtil.getValueOfBackgroundColor();
        needSave = addParameter2(showParaSet, ParaValueType.INTEGER, "background_color",
                new Integer[] { backRGB.red, backRGB.green, backRGB.blue }) || needSave;
        needSave = addParameter2(showParaSet, ParaValueType.REAL, "line_width",
                (double) dfr.getLineWidth()) || needSave;
        needSave = addParameter2(showParaSet, ParaValueType.STRING, "use_antialias",
                String.valueOf(dfr.isUseAntialias())) || needSave;
        needSave = addParameter2(showParaSet, ParaValueType.STRING, "show_title",
                String.valueOf(dfr.isShowTitle())) || needSave;
        needSave = addParameter2(showParaSet, ParaValueType.STRING,
                "show_cursor_info", String.valueOf(dfr.isShowCursorInfo())) || needSave;
        needSave = addParameter2(showParaSet, ParaValueType.STRING, "show_spec",
                String.valueOf(data.isSpec())) || needSave;
        needSave = addParameter2(showParaSet, ParaValueType.REAL, "x_start",
                (double) data.getStartX()) || needSave;
        needSave = addParameter2(showParaSet, ParaValueType.REAL, "x_end",
                (double) data.getEndX()) || needSave;
        needSave = addParameter2(showParaSet, ParaValueType.REAL, "y_scale",
                data.getYScale()) || needSave;
        needSave = addParameter2(showParaSet, ParaValueType.REAL, "y_offset",
                (double) data.getYOffsetS()) || needSave;
        needSave = addParameter2(showParaSet, ParaValueType.STRING, "x_unit",
                data.getxUnit()) || needSave;

        // Spectrum sets also get the peak, multiplet, structure and integral flags, plus integral
        // zoom and move factors stored as the text "1" and "0".
        if (spec) {
            needSave = addParameter2(showParaSet, ParaValueType.STRING, "show_peaks",
                    String.valueOf(dfr.isShowPeaks())) || needSave;
            needSave = addParameter2(showParaSet, ParaValueType.STRING,
                    "show_multiplets", String.valueOf(dfr.isShowMultiplets())) || needSave;
            needSave = addParameter2(showParaSet, ParaValueType.STRING,
                    "show_moleculestructure", String.valueOf(dfr.isShowMoleculeStructure())) || needSave;
            needSave = addParameter2(showParaSet, ParaValueType.STRING,
                    "show_integral_labels", String.valueOf(dfr.isShowIntegralLabels())) || needSave;
            needSave = addParameter2(showParaSet, ParaValueType.STRING,
                    "show_intgeral_lines", String.valueOf(dfr.isShowIntegralLines())) || needSave;
            needSave = addParameter2(showParaSet, ParaValueType.STRING,
                    "integral_zoom_factor", "1") || needSave;
            needSave = addParameter2(showParaSet, ParaValueType.STRING,
                    "integral_move_factor", "0") || needSave;
        }

        if (needSave) {
            try {
                // The whole set is written under the data id's tree path followed by "/" and the
                // set name. A write failure is only logged, and the in-memory set keeps the new
                // parameters.
                new WnmrOut().writeParameterSetInNmrFile(
                        new File(nmrDataId.filePath),
                        nmrDataId.treePath + "/" + showParaSet.getName(), showParaSet, false);
            } catch (HDFException e) {
                NmrDPLog.proLogger().error(
                        "Write " + showParaSet.getName() + " exception. "
                                + e.getClass().getName() + ": " + e.getMessage());
            }
        }
        NmrDPLog.proLogger().debug("checkShowParas end");
    }

    /**
     * @return the otherModels
     */
    public List<MultiSpecDiagData> getOtherModels() {
        return otherModels;
    }

    /**
     * Accepts an id only if the display limit allows it, it is not the active data set and it is
     * not already listed. Returns false after showing a warning otherwise. The sum and difference
     * ids are exempt from the limit.
     */
    public boolean addNmrDataId(NmrDataID id) {
        int maxMultiDisplayNum = NmrEditorPrefUtil.getMaxMultiDisplayNum();
        int size = nmrDataIds.size();

        // Sum and difference spectra are recognised by comparison with these fixed ids.
        boolean isSumDiff = id.equals(new NmrDataID("Sum",
                "Sum"))
                || id.equals(new NmrDataID("Diff",
                        "Diff"));

        if (!isSumDiff) {
            if (hasSumOrSubtract()) {
                // the sum or diff spectrum does not count as a real spectrum
                size--;
            }
            // For example, with a limit of 3 and the list [A, B, Sum]: size 3 is reduced to 2, so
            // C is accepted and inserted at 2, giving [A, B, C, Sum]. A further id then counts 3
            // and is refused.
            if (size >= maxMultiDisplayNum) {
                NmrDPLog.doubleProWarn(NLS.bind(
                        Messages.OpenEditorHandler_messageDialog_message_maxLimit,
                        maxMultiDisplayNum));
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

        // Inserting at the possibly reduced size keeps a sum or difference id last, which matches
        // where addOtherModel places its model.
        nmrDataIds.add(size, id);
        return true;
    }

    public List<NmrDataID> getNmrDataIds() {
        return nmrDataIds;
    }

    /**
     * Loads the peak helper by class name from the optional bundle, creates it with its
     * no-argument constructor on every call, and lets it add peak models for the workspace to this
     * DiagData. A missing bundle or class is only logged.
     */
    public void addPeakModels() {

        try {
            Bundle bundle = Platform.getBundle("com.solrotra.nmr.analysis.peak");

            if (bundle != null) {
                Class peakClazz = bundle.loadClass("com.solrotra.nmr.analysis.peak.others.PeakUtils");
                IModelUtil peakUtils = (IModelUtil) peakClazz.newInstance();
                peakUtils.addModels(getWorkSpace(), (DPElement) getModel());
            } else {
                NmrDPLog.proLogger().warn("No plugin(com.solrotra.nmr.analysis.peak)");
            }
        } catch (ClassNotFoundException e) {
            NmrDPLog.proLogger().warn(e.getMessage());
        } catch (InstantiationException e) {
            NmrDPLog.proLogger().warn(e.getMessage());
        } catch (IllegalAccessException e) {
            NmrDPLog.proLogger().warn(e.getMessage());
        }
    }

    /**
     * Same reflective pattern as addPeakModels, using the multiplet helper of the multiplets
     * bundle.
     */
    public void addMultipletModels() {

        try {

            Bundle bundle = Platform.getBundle("com.solrotra.nmr.analysis.multiplets");

            if (bundle != null) {
                Class multipletUtilsClazz = bundle.loadClass("com.solrotra.nmr.analysis.multiplets.others.MultipletUtils");
                IModelUtil multipletUtils = (IModelUtil) multipletUtilsClazz.newInstance();
                multipletUtils.addModels(getWorkSpace(), (DPElement) getModel());
            } else {
                NmrDPLog.proLogger().warn("No plugin(com.solrotra.nmr.analysis.multiplets)");
            }
        } catch (ClassNotFoundException e) {
            NmrDPLog.proLogger().warn(e.getMessage());
        } catch (InstantiationException e) {
            NmrDPLog.proLogger().warn(e.getMessage());
        } catch (IllegalAccessException e) {
            NmrDPLog.proLogger().warn(e.getMessage());
        }
    }

    /**
     * Molecule structure models come from a helper in the multiplets bundle, not from a bundle of
     * their own.
     */
    public void addStructureModels() {
        try {
            Bundle bundle = Platform.getBundle("com.solrotra.nmr.analysis.multiplets");

            if (bundle != null) {
                Class structureUtilsClazz = bundle.loadClass("com.solrotra.nmr.analysis.multiplets.others.StructureUtils");

                IModelUtil structureUtils = (IModelUtil) structureUtilsClazz.newInstance();
                structureUtils.addModels(getWorkSpace(), (DPElement) getModel());
            } else {
                NmrDPLog.proLogger().warn("No plugin(com.solrotra.nmr.analysis.multiplets)");
            }
        } catch (ClassNotFoundException e) {
            NmrDPLog.proLogger().warn(e.getMessage());
        } catch (InstantiationException e) {
            NmrDPLog.proLogger().warn(e.getMessage());
        } catch (IllegalAccessException e) {
            NmrDPLog.proLogger().warn(e.getMessage());
        }
    }

    /**
     * Adds the integral models to the current model.
     */
    public void addIntegralModels() {
        try {

            Bundle integralBundle = Platform
                    .getBundle("com.solrotra.nmr.analysis.integration");
            if (integralBundle != null) {
                Class<?> integralClazz = integralBundle
                        .loadClass("com.solrotra.nmr.analysis.integration.others.IntegrationUtils");
                IModelUtil integralUtils = (IModelUtil) integralClazz.newInstance();
                integralUtils.addModels(getWorkSpace(), (DPElement) getModel());
            } else {
                NmrDPLog.proLogger().warn(
                        "No plugin(com.solrotra.nmr.analysis.integration)");
            }

        } catch (ClassNotFoundException ex) {
            NmrDPLog.proLogger().warn(ex.getMessage());
        } catch (InstantiationException ex) {
            NmrDPLog.proLogger().warn(ex.getMessage());
        } catch (IllegalAccessException ex) {
            NmrDPLog.proLogger().warn(ex.getMessage());
        }
    }

    /**
     * set the integral lines visible or unvisible
     */
    public void setIntegralLinesVisible() {
        try {
            Bundle integralBundle = Platform
                    .getBundle("com.solrotra.nmr.analysis.integration");
            if (integralBundle != null) {
                Class<?> integrationClazz = integralBundle
                        .loadClass("com.solrotra.nmr.analysis.integration.model.Integration");
                Method setIntegralLineMethod = integrationClazz.getMethod("setIntegralLinesVisible",
                        boolean.class);
                DiagData model = (DiagData) getModel();
                boolean showIntegralLines = ((DiagFigRender) model.getFigureRender())
                        .isShowIntegralLines();
                for (DPElement ele : model.getChildren()) {
                    if (ele.getType().equals(DPElementType.Integral)) {
                        setIntegralLineMethod.invoke(ele, showIntegralLines);
                    }
                }
            } else {
                NmrDPLog.proLogger().warn(
                        "No plugin(com.solrotra.nmr.analysis.integration)");
            }
        } catch (ClassNotFoundException ex) {
            NmrDPLog.proLogger().warn(ex.getMessage());
        } catch (IllegalAccessException ex) {
            NmrDPLog.proLogger().warn(ex.getMessage());
        } catch (NoSuchMethodException ex) {
            NmrDPLog.proLogger().warn(ex.getMessage());
        } catch (SecurityException ex) {
            NmrDPLog.proLogger().warn(ex.getMessage());
        } catch (IllegalArgumentException ex) {
            NmrDPLog.proLogger().warn(ex.getMessage());
        } catch (InvocationTargetException ex) {
            NmrDPLog.proLogger().warn(ex.getMessage());
        }
    }
    /**
     * Same as setIntegralLinesVisible, but calls setIntegralLabelsVisible with the render's label
     * flag.
     */
    public void setIntegralLabelsVisible() {
        try {
            Bundle integralBundle = Platform
                    .getBundle("com.solrotra.nmr.analysis.integration");
            if (integralBundle != null) {
                Class<?> integrationClazz = integralBundle
                        .loadClass("com.solrotra.nmr.analysis.integration.model.Integration");
                Method setIntegralLabelMethod = integrationClazz.getMethod("setIntegralLabelsVisible",
                        boolean.class);
                DiagData model = (DiagData) getModel();
                boolean showIntegralLabels = ((DiagFigRender) model.getFigureRender())
                        .isShowIntegralLabels();
                for (DPElement ele : model.getChildren()) {
                    if (ele.getType().equals(DPElementType.Integral)) {
                        setIntegralLabelMethod.invoke(ele, showIntegralLabels);
                    }
                }
            } else {
                NmrDPLog.proLogger().warn(
                        "No plugin(com.solrotra.nmr.analysis.integration)");
            }
        } catch (ClassNotFoundException ex) {
            NmrDPLog.proLogger().warn(ex.getMessage());
        } catch (IllegalAccessException ex) {
            NmrDPLog.proLogger().warn(ex.getMessage());
        } catch (NoSuchMethodException ex) {
            NmrDPLog.proLogger().warn(ex.getMessage());
        } catch (SecurityException ex) {
            NmrDPLog.proLogger().warn(ex.getMessage());
        } catch (IllegalArgumentException ex) {
            NmrDPLog.proLogger().warn(ex.getMessage());
        } catch (InvocationTargetException ex) {
            NmrDPLog.proLogger().warn(ex.getMessage());
        }
    }

    /**
     * @param otherModel
     * @param specInfo
     *            text shown for the spectrum; taken from its nmrDataId when null
     * @param isSumDiff
     */
    public Figure addOtherModel(MultiSpecDiagData otherModel, String specInfo, boolean isSumDiff) {
        int addedIndex = otherModels.size();
        // For example, with [A, Sum] the new model goes to index 1, giving [A, B, Sum]. Its figure
        // becomes layer child 2 and its label goes to list position 2.
        if (hasSumOrSubtract()) {
            // keep the sum or subtracted spectrum at the end of the list
            addedIndex = otherModels.size() - 1;
        }

        otherModels.add(addedIndex, otherModel);
        DiagFigure otherFigure = new DiagFigure();
        otherFigure.setSplited(((DiagFigure) getPrimaryFigure()).isSplited());
        setFigureBaseInfo(otherFigure, otherModel);

        getLayer("Primary Layer").add(otherFigure, addedIndex + 1);

        refreshYOffsets();

        DiagFigRender figRender = (DiagFigRender) otherModel.getFigureRender();

        if (specInfo == null) {
            // The default label is read at the same position in nmrDataIds, so addNmrDataId must
            // have placed the id there beforehand.
            specInfo = nmrDataIds.get(addedIndex).toShowString();
        }
        TextCheckFigure textCheckFigure = addTextCheckFigure(otherFigure, figRender, addedIndex,
                specInfo);
        otherModel.setSpecInfo(specInfo);
        textCheckFigures.add(addedIndex + 1, textCheckFigure);
        // The sum or difference label has moved one position further down and gets index
        // addedIndex + 1, keeping the rule that list position k holds index k - 1.
        if (hasSumOrSubtract()) {
            textCheckFigures.get(addedIndex + 2).setIndex(addedIndex + 1);
        }
        // reset foreground color of this.otherModels
        for (int i = 0; i < otherModels.size(); i++) {
            ((DiagFigRender) otherModels.get(i).getFigureRender()).setForegroundColor(ColorUtils
                    .getColor(i));
        }

        textCheckFigures.get(0).revalidate();

        for (int i = 1; i < textCheckFigures.size(); i++) {
            textCheckFigures.get(i).setForegroundColor(ColorUtils.getColor(i - 1));
            textCheckFigures.get(i).revalidate();
        }
        return otherFigure;
    }

    /**
     * 
     * refresh the y offsets of all the models when a model is added or removed
     */
    private void refreshYOffsets() {
        DiagFigure mainFigure = getDiagFigures().get(0);
        boolean splited = mainFigure.isSplited();
        if (splited) {
            DiagData diagData = (DiagData) getModel();
            diagData.setYOffsetS(0f);
            int size = otherModels.size() + 1;
            int i;
            float offsetYS = 1f / (size);
            for (i = 0; i < size - 1; i++) {
                otherModels.get(i).setYOffsetS(-offsetYS * (i + 1));
            }
        }
    }

    /**
     * 
     * add a textCheckFigure to represent the added spectrum data
     * 
     * @param parent
     *            the figure belonging to the added spectrum data
     * @param render
     *            DiagFigRender
     * @param index
     * @param text
     * @return the added textCheckFigure
     */
    public TextCheckFigure addTextCheckFigure(IFigure parent, DiagFigRender render, int index,
            String text) {
        TextCheckFigure checkFigure = new TextCheckFigure();
        checkFigure.setForegroundColor(render.getForegroundColor());
        checkFigure.setText(text);
        checkFigure.setIndex(index);

        checkFigure.addMouseListener(new MouseListener.Stub() {

            @Override
            public void mousePressed(MouseEvent me) {
                TextCheckFigure selectFigure = (TextCheckFigure) me.getSource();
                selectedIndex = selectFigure.getIndex();
                for (TextCheckFigure ckFigure : textCheckFigures) {
                    ckFigure.setChecked(ckFigure.getIndex() == selectedIndex);
                }
            }
        });

        parent.add(checkFigure);

        checkFigure.setLayout(new Rectangle());
        return checkFigure;
    }

    /**
     * @param index
     */
    public void removeOtherModel(int index) {
        // Removing the last overlay while the flag is set removes the sum or difference spectrum,
        // so the flag is cleared before the lists shrink.
        if (sumOrSubtract && index == otherModels.size() - 1) {
            sumOrSubtract = false;// has removed sum or subtract spectrum, then
            // "hasSumOrSubtract" property should be set to
            // false;
        }
        otherModels.remove(index);
        nmrDataIds.remove(index);
        IFigure layer = getLayer("Primary Layer");
        // The overlay's figure is layer child index + 1, because child 0 is the main figure.
        layer.remove((IFigure) layer.getChildren().get(index + 1));

        refreshYOffsets();

        // update the index of textCheckFigures
        textCheckFigures.remove(index + 1);
        // Renumbers the labels after the removal so that list position i again holds index i - 1.
        // For example, after removing overlay 0 of two, the remaining overlay's label moves to
        // position 1 and gets index 0.
        for (int i = 0; i < textCheckFigures.size(); i++) {
            textCheckFigures.get(i).setIndex(i - 1);
        }

        for (TextCheckFigure figure : textCheckFigures) {
            figure.revalidate();
        }

        // reset foreground color of this.otherModels
        for (int i = 0; i < otherModels.size(); i++) {
            ((DiagFigRender) otherModels.get(i).getFigureRender()).setForegroundColor(ColorUtils
                    .getColor(i));
        }

        textCheckFigures.get(0).revalidate();

        for (int i = 1; i < textCheckFigures.size(); i++) {
            textCheckFigures.get(i).setForegroundColor(ColorUtils.getColor(i - 1));
            textCheckFigures.get(i).revalidate();
        }
    }

    /**
     * 
     * clear all other spectrums except the main data
     */
    public void clearOtherModels(boolean clearStandard) {
        sumOrSubtract = false;// clear all spectrums, then "hasSumOrSubtract"
        // property should be set to false;
        otherModels.clear();
        nmrDataIds.clear();

        selectedIndex = Integer.MAX_VALUE;
        IFigure layer = getLayer("Primary Layer");
        int count = 0;
        // Iterates over an array snapshot so that removing children does not disturb the loop. The
        // first child, the main figure, is kept.
        for (Object figure : layer.getChildren().toArray()) {
            count++;
            if (count != 1) {
                layer.remove((IFigure) figure);
            }
        }

        if (!clearStandard) {
            // The overlay labels were children of the overlay figures removed above, so only the
            // list entries need dropping here.
            while (textCheckFigures.size() > 1) {
                textCheckFigures.remove(textCheckFigures.size() - 1);
            }

        } else {
            if (textCheckFigures.size() > 0) {
                getPrimaryFigure().remove(textCheckFigures.get(0));
                textCheckFigures.clear();
            }
        }
    }

    /**
     * 
     * deselect all the spectrum models
     */
    public void deselectAllModels() {
        // Integer.MAX_VALUE matches no label index, so every label ends up unchecked.
        selectedIndex = Integer.MAX_VALUE;

        for (TextCheckFigure checkFigure : textCheckFigures) {
            checkFigure.setChecked(selectedIndex == checkFigure.getIndex());
        }

    }

    /**
     * 
     * check if a selected spectrum is available
     * 
     * @return true if a spectrum has been selected
     */
    public boolean isSelectedAvailable() {
        // Valid selections are -1 for the main data or an overlay index from 0 to
        // otherModels.size() - 1. The MAX_VALUE that means no selection fails both checks.
        if (selectedIndex == -1) {
            return true;// index -1 means "Standard data"
        } else if (selectedIndex >= 0 && selectedIndex < otherModels.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return the textCheckFigures
     */
    public List<TextCheckFigure> getTextCheckFigures() {
        return textCheckFigures;
    }

    /**
     * @return the selectedIndex
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * @param selectedIndex
     *            the selectedIndex to set
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * 
     * @return all the diagFigures contained by this diag editpart
     */
    @SuppressWarnings("unchecked")
    public List<DiagFigure> getDiagFigures() {
        // Every child of the "Primary Layer" is expected to be a DiagFigure. Position 0 is the
        // main trace and position i + 1 is overlay i.
        IFigure layer = getLayer("Primary Layer");
        return layer.getChildren();
    }

    /**
     * @return the sumOrSubtract
     */
    public boolean hasSumOrSubtract() {
        return sumOrSubtract;
    }

    /**
     * @param sumOrSubtract
     *            the sumOrSubtract to set
     */
    public void setSumOrSubtract(boolean sumOrSubtract) {
        this.sumOrSubtract = sumOrSubtract;
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Stops this part from receiving events from the overlay models as well as from the main
        // model handled by the superclass.
        for (DiagData diagData : otherModels) {
            diagData.removePropertyChangeListener(this);
        }
    }

    /**
     * Get whether this edit part is spec or not.
     * 
     * @return true if spec; otherwise, false.
     */
    public boolean isSpec() {
        // Returns false whenever the model is not a DiagData.
        boolean isShowSpec = false;

        Object object = getModel();
        if (object instanceof DiagData) {
            isShowSpec = ((DiagData) object).isSpec();
        }

        return isShowSpec;
    }
}
