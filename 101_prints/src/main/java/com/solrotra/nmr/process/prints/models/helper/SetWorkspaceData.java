/*
 * Builds the print-side model of an NMR workspace by copying the on-screen model into parallel
 * print elements. setData picks the layout model named "workspace" and hands over to setDataFirst.
 * setDataFirst clones the workspace, builds one print panel per main diagram container through
 * updateWSModel, then one per visible illustration through updateIllustrations, and finally
 * attaches molecule structures for 1D spectra. Panels follow one slot scheme: left 0, right 1, top
 * 2, bottom 3, data 4. The data element is registered as a property-change listener target for
 * each axis or projection. The DOSY entry points reuse the same helpers, and setIllustrationLayout
 * later rescales the illustration rectangles to the print size.
 */
package com.solrotra.nmr.process.prints.models.helper;

import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.model.Integration2D;
import com.solrotra.nmr.analysis.moleculestructure.storagemodel.MoleculeStructureStorage;
import com.solrotra.nmr.analysis.multiplets.model.DPMoleculeStructureContainer;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.analysis.peak.model.Peak2D;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.models.Axis;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.HorizontalAxis;
import com.solrotra.nmr.process.common.editor.models.VerticalAxis;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.AbstractFigureRender;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.editor.models.helper.WsFigRender;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.HorizontalProjection;
import com.solrotra.nmr.process.diagram2d.model.Projection;
import com.solrotra.nmr.process.diagram2d.model.VerticalProjection;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.diagram2d.model.helper.ProjectionFigRender;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.layoutmodel.PrintWSLayoutModel;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintAxis;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;
import com.solrotra.nmr.process.prints.models.PrintHorizontalAxis;
import com.solrotra.nmr.process.prints.models.PrintHorizontalProjection;
import com.solrotra.nmr.process.prints.models.PrintIntegration;
import com.solrotra.nmr.process.prints.models.PrintIntegration2D;
import com.solrotra.nmr.process.prints.models.PrintMultiplet;
import com.solrotra.nmr.process.prints.models.PrintPeak;
import com.solrotra.nmr.process.prints.models.PrintPeak2D;
import com.solrotra.nmr.process.prints.models.PrintProjection;
import com.solrotra.nmr.process.prints.models.PrintVerticalAxis;
import com.solrotra.nmr.process.prints.models.PrintVerticalProjection;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;
import com.solrotra.nmr.process.prints.utils.LayoutSingleton;
import com.solrotra.nmr.process.prints.utils.PrintStructureUtils;
import com.solrotra.nmr.process.prints.utils.WorkspaceFromXml;

import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

/**
 * Stateless helper; every member is static and works only on the containers passed in, so callers
 * own both the source and the print trees.
 */
public class SetWorkspaceData {

    /**
     * Looks for the layout model named exactly "workspace" in the default list. The first match
     * wins; if there is none, or the list is empty, null is passed on as the layout model.
     */
    public static void setData(WorkspaceContainer container, final WorkSpace WS, PWorkspaceContainer pwsContainer, boolean isSpec) {
        List<PrintLayoutModel> models = LayoutSingleton.getInstance().getDefaultLayoutModels();
        PrintLayoutModel printLayoutModel = null;
        // The size guard only skips the loop; an empty list already leaves printLayoutModel null.
        if (models.size() > 0) {
            for (PrintLayoutModel model : models) {
                if ("workspace".equals(model.getName())) {
                    printLayoutModel = model;
                    break;
                }
            }
        }
        setDataFirst(container, WS, pwsContainer, isSpec, printLayoutModel);
    }

    /**
     * Fills pwsContainer in a fixed order: main panels, then illustrations, then structures.
     * isSpec chooses the processed spectrum over the FID, and the same choice is passed down as
     * the parameter set and the plane info.
     */
    public static void setDataFirst(WorkspaceContainer container, final WorkSpace WS, PWorkspaceContainer pwsContainer, boolean isSpec, PrintLayoutModel printLayoutModel) {
        try {
            // The type is set before anything else, so even an early return leaves a typed but
            // empty print container.
            pwsContainer.setType(DPElementType.PWorkspaceContainer);
            // Work on a clone so later reads on the workspace cannot change the caller's WS; if
            // cloning is refused, the catch below leaves pwsContainer with only its type set.
            WorkSpace workspace = WS.clone();
            AbstractFidSpectrumData data = null;
            if (isSpec) {
                data = workspace.getSpectrumData();
            } else {
                data = workspace.getFidData();
            }
            // With no data of the chosen kind, nothing is built: no panels, illustrations or
            // structures.
            if (data == null) {
                return;
            }
            if (data != null) {
                updateWSModel(pwsContainer, container, workspace, data, isSpec, printLayoutModel);
            }
            List<DiagContainer> illustrations = container.getIllustrations();
            if (!illustrations.isEmpty()) {
                // Illustrations are handled here rather than in updateWSModel, which skips every
                // container that has an ID.
                for (DiagContainer ill : illustrations) {
                    // Hidden illustrations get no print container; setIllustrationLayout relies on
                    // this when it pairs sources with print containers by index.
                    if (!ill.isVisible()) {
                        continue;
                    }
                    // The illustration ID links the print container back to its source; its
                    // rectangle is first taken unscaled from the screen layout, and
                    // setIllustrationLayout can later rescale it.
                    PrintDiagContainer pdiagContainer = new PrintDiagContainer(0);
                    pdiagContainer.setIlluID(ill.getID());
                    // The dimension comes from workspace.getDimension() without a parameter set,
                    // whereas updateWSModel asks for the PROC or ACQU dimension.
                    updateIllustrations(pdiagContainer, ill, data, workspace.getDimension(), printLayoutModel, pwsContainer, workspace.getShowPlaneInfo(isSpec));
                    pdiagContainer.setRectangle(ill.getLayout());
                    // Illustrations are appended after the main panels that updateWSModel has
                    // already added.
                    pwsContainer.addChild(pdiagContainer, true);
                }
            }
            setPrintStructureFromDPStructure(container, pwsContainer, isSpec, workspace.getDimension(), printLayoutModel);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description 将结构式数据存入nmr结构对象中
     * @param wsContainer
     * @param pwsContainer
     * @param isSpec
     * @param dimension
     * @param printLayoutModel
     */
    private static void setPrintStructureFromDPStructure(WorkspaceContainer wsContainer, PWorkspaceContainer pwsContainer, boolean isSpec, Dimension dimension, PrintLayoutModel printLayoutModel) {
        // Runs last in setDataFirst. Any null argument is logged and ignored rather than thrown.
        if (wsContainer == null || pwsContainer == null || printLayoutModel == null || dimension == null) {
            NmrDPLog.proLogger().error("Param is null in setPrintStructureFromDPStructure function!");
            return;
        }
        // Structures are printed only for a processed 1D spectrum; FIDs and 2D or higher data
        // return here.
        if (!(isSpec && dimension == Dimension.DIM_1)) {
            return;
        }
        // 结构式个数
        int structureNum = wsContainer.getChildren(DPMoleculeStructureContainer.class).size();
        // The count only gates the step: the structures that get printed are read from the storage
        // returned by PrintStructureUtils, not from these child containers.
        if (structureNum <= 0) {
            return;
        }
        PrintStructureUtils utils = new PrintStructureUtils();
        MoleculeStructureStorage structureStorage = utils.getStructureStorageFromNmrFile();
        // No storage means no structures are added, and this is not logged.
        if (structureStorage == null) {
            return;
        }
        utils.getPStructureFromStructureStorage(structureStorage, pwsContainer);
    }

    /**
     * Simple DOSY entry: no layout model is read, so colours and visibility stay at whatever the
     * print elements default to. A null data leaves only the type set.
     */
    public static void setDosyData(WorkspaceContainer container, final SpectrumData data, PWorkspaceContainer pwsContainer, boolean isSpec) {
        pwsContainer.setType(DPElementType.PWorkspaceContainer);
        if (data != null) {
            updateDosyModel(pwsContainer, container, data, isSpec);
        }
    }

    /**
     * DOSY entry that first builds the regular workspace panels, then adjusts the first panel's 2D
     * data for DOSY display. Each structural check below returns silently, leaving the panels as
     * updateWSModel built them.
     */
    public static void setDosyData1(WorkspaceContainer container, WorkSpace workspace, final SpectrumData data, PWorkspaceContainer pwsContainer, boolean isSpec, PrintLayoutModel printLayoutModel) {
        pwsContainer.setType(DPElementType.PWorkspaceContainer);
        if (data != null) {
            // updateWSModel gets data as an AbstractFidSpectrumData; in the 2D spectrum branch it
            // is cast back to SpectrumData for projections.
            updateWSModel(pwsContainer, container, workspace, data, isSpec, printLayoutModel);

            List<DPElement> diagContainers = container.getChildren();
            if (diagContainers == null || diagContainers.isEmpty()) {
                return;
            }
            if (!(diagContainers.get(0) instanceof DiagContainer)) {
                return;
            }

            // Only the first source container is inspected; its first DiagData2D child supplies
            // the contour level settings copied below.
            DiagContainer dContainer = (DiagContainer) diagContainers.get(0);
            List<DPElement> diagData2Ds = dContainer.getChildren(DPElementType.DiagData2D);
            if (diagData2Ds == null || diagData2Ds.isEmpty()) {
                return;
            }
            if (!(diagData2Ds.get(0) instanceof DiagData2D)) {
                return;
            }

            DiagData2D diagData2D = (DiagData2D) diagData2Ds.get(0);

            List<DPElement> pDiagContainers = pwsContainer.getChildren();
            if (pDiagContainers == null || pDiagContainers.isEmpty()) {
                return;
            }
            if (!(pDiagContainers.get(0) instanceof PrintDiagContainer)) {
                return;
            }

            // The first print child is assumed to be the panel updateWSModel built for that same
            // source container, because both lists are read at index 0.
            PrintDiagContainer pDContainer = (PrintDiagContainer) pDiagContainers.get(0);
            List<DPElement> pDiagData2Ds = pDContainer.getChildren(DPElementType.DiagData2D);
            if (pDiagData2Ds == null || pDiagData2Ds.isEmpty()) {
                return;
            }
            if (!(pDiagData2Ds.get(0) instanceof PrintDiagData2D)) {
                return;
            }
            PrintDiagData2D pDiagData2D = (PrintDiagData2D) pDiagData2Ds.get(0);
            // 除去垂直投影
            pDContainer.clearChildren(PrintVerticalProjection.class);
            // The level count and display come from the source model, so the print contours use
            // the same levels as the screen.
            pDiagData2D.setDosy(true);
            pDiagData2D.setLevelCount(diagData2D.getLevelCount());
            pDiagData2D.setLevelDisplay(diagData2D.getLevelDisplay());
        }
    }

    /**
     * Appends one extra print panel holding a bottom axis and 1D trace, taken from the first child
     * of wsContainer. That child must be a DiagContainer with at least one DiagData1D, or the cast
     * or get(0) throws.
     */
    public static void updateDosySubspectrumModel(PWorkspaceContainer pwsContainer, WorkspaceContainer wsContainer) {
        PrintDiagContainer pdiagContainer = new PrintDiagContainer(0);
        pdiagContainer.setType(DPElementType.PrintDiagContainer);
        List<DPElement> diagContainers = wsContainer.getChildren();
        DiagContainer diagContainer = (DiagContainer) diagContainers.get(0);
        //For DiagData
        PrintHorizontalAxis bottomAxis = new PrintHorizontalAxis(LayoutOrient.BOTTOM);
        bottomAxis.setPosition(3);
        // Only the first source axis in the bottom slot (3) is copied, because of the break; if
        // there is none, the bottom axis keeps its defaults.
        List<HorizontalAxis> hAxis = diagContainer.getChildren(HorizontalAxis.class);
        for (HorizontalAxis horizontalAxis : hAxis) {
            if (horizontalAxis.getPosition() == 3) {
                setAxisData(bottomAxis, horizontalAxis, Dimension.DIM_1, "");
                break;
            }
        }
        pdiagContainer.addChild(bottomAxis);
        PrintDiagData diagData = new PrintDiagData();
        // The first DiagData1D child is the trace copied into slot 4.
        DPElement dd = diagContainer.getChildren(DPElementType.DiagData1D).get(0);
        diagData.setPosition(4);
        setDiagData(diagData, dd, Dimension.DIM_1);
        pdiagContainer.addChild(diagData);
        // The axis is registered so it receives the data element's property changes.
        diagData.addPropertyChangeListener(bottomAxis);
        // The false flag is passed the same way as for the main panels built in updateWSModel,
        // unlike the illustrations added with true in setDataFirst.
        pwsContainer.addChild(pdiagContainer, false);
    }

    /**
     * Builds one DOSY print panel from the first source container: a vertical axis in slot 1, a
     * bottom axis in slot 3, a top projection in slot 2 and the 2D data in slot 4. The first child
     * must exist and hold a DiagData2D, or get(0) throws.
     */
    private static void updateDosyModel(PWorkspaceContainer pwsContainer, WorkspaceContainer wsContainer, SpectrumData data, boolean isSpec) {
        List<DPElement> diagContainers = wsContainer.getChildren();
        PrintDiagContainer pdiagContainer = new PrintDiagContainer(0);
        pdiagContainer.setType(DPElementType.PrintDiagContainer);
        PrintVerticalAxis leftRuler = new PrintVerticalAxis(LayoutOrient.RIGHT);
        leftRuler.setPosition(1);
        List<VerticalAxis> vAxis = diagContainers.get(0).getChildren(VerticalAxis.class);
        // There is no break, so if several source axes share slot 1, each is copied in turn and
        // the last one's values remain.
        for (VerticalAxis verticalAxis : vAxis) {
            if (verticalAxis.getPosition() == 1) {
                setAxisData(leftRuler, verticalAxis, Dimension.DIM_2, "");
            }
        }
        pdiagContainer.addChild(leftRuler);
        PrintHorizontalAxis bottomRuler = new PrintHorizontalAxis(LayoutOrient.BOTTOM);
        bottomRuler.setPosition(3);
        List<HorizontalAxis> hAxis = diagContainers.get(0).getChildren(HorizontalAxis.class);
        for (HorizontalAxis horizontalAxis : hAxis) {
            if (horizontalAxis.getPosition() == 3) {
                setAxisData(bottomRuler, horizontalAxis, Dimension.DIM_2, "");
            }
        }
        pdiagContainer.addChild(bottomRuler);
        PrintHorizontalProjection topProject = new PrintHorizontalProjection(LayoutOrient.TOP);
        topProject.setPosition(2);
        List<HorizontalProjection> hProject = diagContainers.get(0).getChildren(HorizontalProjection.class);
        for (HorizontalProjection horizontalProject : hProject) {
            if (horizontalProject.getPosition() == 2) {
                // data is the full spectrum passed in, which setProjectionData hands to the
                // projection together with the projection's own data.
                setProjectionData(topProject, horizontalProject, data);
            }
        }
        pdiagContainer.addChild(topProject);
        //For DiagData2D //1: y scale; 2: x scale; 3 project
        PrintDiagData2D diagData = new PrintDiagData2D();
        DPElement dd = diagContainers.get(0).getChildren(DPElementType.DiagData2D).get(0);
        diagData.setPosition(4);
        // The DOSY flag is set before setDiagData; setDiagData does not touch it, so it survives
        // the copy.
        diagData.setDosy(true);
        setDiagData(diagData, dd, Dimension.DIM_2);
        pdiagContainer.addChild(diagData);
        diagData.addPropertyChangeListener(leftRuler);
        diagData.addPropertyChangeListener(bottomRuler);
        diagData.addPropertyChangeListener(topProject);

        pwsContainer.addChild(pdiagContainer, false);
        // Only the layout style is copied across; the print panels keep the geometry copied from
        // their sources.
        pwsContainer.setLayoutStyleOnly(wsContainer.getLayoutStyle());
    }

    /**
     * Creates one print panel for each source DiagContainer without an ID. dimension == DIM_1 or
     * an FID selects the 1D layout: four rulers with integrals, peaks and multiplets. Otherwise
     * the 2D layout is used: left and top projections, two rulers and contours. Colours and
     * visibility come from the layout model built by getWorkspaceXML. printLayoutModel must be
     * non-null because getWorkspace() is called on it right away.
     */
    @SuppressWarnings("unchecked")
    private static void updateWSModel(PWorkspaceContainer pwsContainer, WorkspaceContainer wsContainer, WorkSpace workSpace, AbstractFidSpectrumData dataSets, boolean isSpec, PrintLayoutModel printLayoutModel) {
        // The parameter set follows the data kind: PROC for a spectrum, ACQU for an FID. A 2D FID
        // therefore still takes the 1D-style branches below because of the !isSpec test.
        Dimension dimension = workSpace.getDimension(isSpec ? ParaType.PROC : ParaType.ACQU);
        String showPlane = workSpace.getShowPlaneInfo(isSpec);

        List<PrintWSLayoutModel> models = printLayoutModel.getWorkspace();
        // The layout model is resolved once per call and shared by every panel built in the loop.
        WorkspaceFromXml model = getWorkspaceXML(models, dimension);

        List<DPElement> diagContainers = wsContainer.getChildren();
        for (DPElement dpElement : diagContainers) {
            if (!(dpElement instanceof DiagContainer)) {
                continue;
            }
            DiagContainer dContainer = (DiagContainer) dpElement;
            // Containers carrying an ID are skipped here; setDataFirst builds a print container
            // for each visible illustration and records its ID there.
            if (dContainer.getID() != null) {
                continue;
            }

            // The print panel keeps the source container's number and visibility, and uses a
            // square layout when the layout model's flag is exactly "t".
            PrintDiagContainer pdiagContainer = new PrintDiagContainer(dContainer.getNo());
            pdiagContainer.setType(DPElementType.PrintDiagContainer);
            pdiagContainer.setVisible(dContainer.isVisible());
            pdiagContainer.setSquareLayout("t".equals(printLayoutModel.getIsSquare()));

            PrintVerticalAxis leftRuler = null;
            PrintVerticalProjection leftProject = null;
            // 1D layout: a left ruler in slot 0. The 2D layout puts a projection in that slot
            // instead.
            if (dimension == Dimension.DIM_1 || (!isSpec)) {
                leftRuler = new PrintVerticalAxis(LayoutOrient.LEFT);
                leftRuler.setPosition(0);
                List<VerticalAxis> vAxis = dpElement.getChildren(VerticalAxis.class);
                // Each source axis in slot 0 is copied; if none exists, the ruler keeps its
                // defaults but is still added and coloured.
                for (VerticalAxis verticalAxis : vAxis) {
                    if (verticalAxis.getPosition() == 0) {
                        setAxisData(leftRuler, verticalAxis, dimension, showPlane);
                    }
                }
                leftRuler.setColor(model.getAxisColor());
                leftRuler.getFigureRender().setVisible(model.isLeft());
                pdiagContainer.addChild(leftRuler);
            } else {
                leftProject = new PrintVerticalProjection(LayoutOrient.LEFT);
                leftProject.setPosition(0);
                List<VerticalProjection> vProject = dpElement.getChildren(VerticalProjection.class);
                for (VerticalProjection verticalProject : vProject) {
                    if (verticalProject.getPosition() == 0) {
                        setProjectionData(leftProject, verticalProject, dataSets);
                    }
                }
                leftProject.getFigureRender().setVisible(model.isLeft());
                ((ProjectionFigRender) leftProject.getFigureRender()).setForegroundColor(model.getProjectionColor());
                pdiagContainer.addChild(leftProject);
            }
            // The right ruler (slot 1) is built in both layouts, unlike the left and top slots.
            PrintVerticalAxis rightRuler = new PrintVerticalAxis(LayoutOrient.RIGHT);
            rightRuler.setPosition(1);
            List<VerticalAxis> vAxis = dpElement.getChildren(VerticalAxis.class);
            for (VerticalAxis verticalAxis : vAxis) {
                if (verticalAxis.getPosition() == 1) {
                    setAxisData(rightRuler, verticalAxis, dimension, showPlane);
                }
            }
            rightRuler.setColor(model.getAxisColor());
            // set show
            rightRuler.getFigureRender().setVisible(model.isRight());
            pdiagContainer.addChild(rightRuler);

            DPElement diagData = null;
            List<DPElement> diagContainer = null;
            // Same 1D versus 2D test as above, so the left element type and the data type always
            // match within one panel.
            if (dimension == Dimension.DIM_1 || (!isSpec)) {
                diagData = new PrintDiagData();
                ((PrintDiagData) diagData).setTitle(workSpace.getTitle());
                pdiagContainer.addChild(diagData);
                diagContainer = dContainer.getChildren(DPElementType.DiagData1D);
                // The first DiagData1D child is taken as the trace; a container without one throws
                // here.
                DiagData dd = (DiagData) diagContainer.get(0);
                List<DPElement> childs = dd.getChildren();
                // The type tests are independent, so an element matching more than one type
                // produces one print element per match. Other child types are ignored.
                for (DPElement element : childs) {
                    PrintIntegration pIntegra = null;
                    PrintPeak pPeak = null;
                    PrintMultiplet pMultiplet = null;
                    if (element instanceof Integration) {
                        pIntegra = new PrintIntegration();
                        // setIntegrationOrPeak does not set the colour; the layout model colour is
                        // applied afterwards.
                        setIntegrationOrPeak(pIntegra, element);
                        pIntegra.setLineColor(model.getIntegralColor());
                        diagData.addChild(pIntegra);
                    }
                    if (element instanceof Peak) {
                        pPeak = new PrintPeak();
                        pPeak.setDimension(((Peak) element).getDimension());
                        setIntegrationOrPeak(pPeak, element);
                        pPeak.setLinecolor(model.getPeakColor());
                        diagData.addChild(pPeak);
                    }
                    // The Multiplet test goes through Object, and the copy uses
                    // setPrintMultipletFromMultiplet, which carries ranges and peak lists rather
                    // than render state.
                    if ((Object) element instanceof Multiplet) {
                        Multiplet multiplet = (Multiplet) (Object) element;
                        pMultiplet = new PrintMultiplet();
                        pMultiplet.setDimension(multiplet.getDimension());
                        setPrintMultipletFromMultiplet(pMultiplet, multiplet);
                        pMultiplet.setLineColor(model.getMultipletColor());
                        diagData.addChild(pMultiplet);
                    }
                }
                // 循环结束
                try {
                    // This render copy is replaced when setDiagData runs further down, so the
                    // settings applied after that call are the ones that remain.
                    diagData.setFigureRender((AbstractFigureRender) dd.getFigureRender().clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            } else {
                diagData = new PrintDiagData2D();
                ((PrintDiagData2D) diagData).setTitle(workSpace.getTitle());
                pdiagContainer.addChild(diagData);
                diagContainer = dContainer.getChildren(DPElementType.DiagData2D);
                // In the 2D branch only integrations and peaks are copied; multiplets are not
                // carried over.
                DPElement dd = diagContainer.get(0);
                List<DPElement> childs = dd.getChildren();
                for (DPElement element : childs) {
                    PrintIntegration2D pIntegra = null;
                    PrintPeak2D pPeak = null;

                    if (element instanceof Integration2D) {
                        pIntegra = new PrintIntegration2D();
                        setIntegrationOrPeak(pIntegra, element);
                        diagData.addChild(pIntegra);
                    }
                    if (element instanceof Peak2D) {
                        pPeak = new PrintPeak2D();
                        setIntegrationOrPeak(pPeak, element);
                        diagData.addChild(pPeak);
                    }
                }
                // 循环结束
                // 将图像渲染信息保存到workspace打印结构中
                try {
                    diagData.setFigureRender((AbstractFigureRender) dd.getFigureRender().clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            // Only one of leftRuler and leftProject is non-null, depending on the branch above.
            if (leftRuler != null) {
                diagData.addPropertyChangeListener(leftRuler);
            }
            if (leftProject != null) {
                diagData.addPropertyChangeListener(leftProject);
            }
            diagData.addPropertyChangeListener(rightRuler);

            // The bottom ruler (slot 3) exists in both layouts and reads the same horizontal axes
            // that the top ruler reuses below.
            PrintHorizontalAxis bottomRuler = new PrintHorizontalAxis(LayoutOrient.BOTTOM);
            bottomRuler.setPosition(3);
            List<HorizontalAxis> hAxis = dpElement.getChildren(HorizontalAxis.class);
            for (HorizontalAxis horizontalAxis : hAxis) {
                if (horizontalAxis.getPosition() == 3) {
                    setAxisData(bottomRuler, horizontalAxis, dimension, showPlane);
                }
            }
            bottomRuler.setColor(model.getAxisColor());
            // set show
            bottomRuler.getFigureRender().setVisible(model.isBottom());
            pdiagContainer.addChild(bottomRuler);
            diagData.addPropertyChangeListener(bottomRuler);
            // This branch completes the 1D panel: top ruler, copied trace state, then the layout
            // model's styling. setDiagData must come before the DiagFigRender settings because it
            // installs a fresh render copy with the title off. Settings made earlier would be
            // lost.
            if (dimension == Dimension.DIM_1 || (!isSpec)) {
                PrintHorizontalAxis topRuler = new PrintHorizontalAxis(LayoutOrient.TOP);
                topRuler.setPosition(2);
                // hAxis is reused from the bottom ruler lookup; the top ruler takes the axes in
                // slot 2.
                for (HorizontalAxis horizontalAxis : hAxis) {
                    if (horizontalAxis.getPosition() == 2) {
                        setAxisData(topRuler, horizontalAxis, dimension, showPlane);
                    }
                }
                topRuler.setColor(model.getAxisColor());
                // set show
                topRuler.getFigureRender().setVisible(model.isTop());
                pdiagContainer.addChild(topRuler);
                diagData.addPropertyChangeListener(topRuler);
                DiagData dd = (DiagData) diagContainer.get(0);
                diagData.setPosition(4);
                setDiagData(diagData, dd, dimension);
                // The cast assumes the copied 1D render is a DiagFigRender, as setDiagData only
                // switches the title off when it is one.
                DiagFigRender dfr = (DiagFigRender) diagData.getFigureRender();
                // The background comes from the page-level layout colour, not from a workspace
                // entry.
                dfr.setBackgroundColor(DPPrintUtils.strToColor(printLayoutModel.getColor()));
                // A null line colour means no "line" entry was applied, so the trace keeps the
                // foreground colour copied from the screen.
                if (model.getLineColor() != null) {
                    dfr.setForegroundColor(model.getLineColor());
                }
                ((PrintDiagData) diagData).setxUnit(model.getxUnit());
                ((PrintDiagData) diagData).setLineWidthF(model.getLineWidthF());
                // This is where the title, which setDiagData switched off, is turned back on if
                // the layout model asks for it.
                dfr.setShowTitle(model.isShowTitle());
                dfr.setHasBorder(false);
                dfr.setShowGird(model.isShowGrid());
                dfr.setBorderColor(model.getBorderColor());
                dfr.setGridColor(model.getGridColor());
                // One "integral line" flag controls both integral labels and integral lines.
                dfr.setShowIntegralLabels(model.isShowIntegral());
                dfr.setShowIntegralLines(model.isShowIntegral());
                dfr.setShowPeaks(model.isShowPeak());
                dfr.setShowMultiplets(model.isShowMultiplet());
                // The structure flag is set on the workspace render, so the last 1D panel
                // processed decides it for the whole print container.
                WsFigRender wsFr = (WsFigRender) pwsContainer.getFigureRender();
                wsFr.setShowStructure(model.isShowStructure());
            } else {
                // This branch completes the 2D panel: a top projection in slot 2, the copied 2D
                // state, then contour colours, border and units from the layout model.
                PrintHorizontalProjection topProject = new PrintHorizontalProjection(LayoutOrient.TOP);
                topProject.setPosition(2);
                List<HorizontalProjection> hProject = dpElement.getChildren(HorizontalProjection.class);
                for (HorizontalProjection horizontalProject : hProject) {
                    if (horizontalProject.getPosition() == 2) {
                        setProjectionData(topProject, horizontalProject, dataSets);
                    }
                }
                // set show
                topProject.getFigureRender().setVisible(model.isTop());
                ((ProjectionFigRender) topProject.getFigureRender()).setForegroundColor(model.getProjectionColor());
                pdiagContainer.addChild(topProject);
                diagData.addPropertyChangeListener(topProject);
                DPElement dd = diagContainer.get(0);
                diagData.setPosition(4);
                setDiagData(diagData, dd, dimension);
                DiagFigRender2D dfr = (DiagFigRender2D) diagData.getFigureRender();
                // Positive and negative contour colours come from the first and second colours of
                // the "line" entry.
                dfr.setPositiveColor(model.getPositiveColor());
                dfr.setNegativeColor(model.getNegativeColor());
                dfr.setBorderColor(model.getBorderColor());
                // set show
                dfr.setShowBorder(model.isShowBorder());
                dfr.setShowIntegralLabels(model.isShowIntegral());
                dfr.setShowPeaks(model.isShowPeak());
                ((PrintDiagData2D) diagData).setUnit(model.getxUnit());
                ((PrintDiagData2D) diagData).setYUnit(model.getyUnit());
            }
            // The panel is added only after all its children and listeners are in place.
            pwsContainer.addChild(pdiagContainer, false);
        }
        pwsContainer.setLayoutStyleOnly(wsContainer.getLayoutStyle());
    }

    /**
     * Turns the workspace entries of the layout model into one WorkspaceFromXml. Each entry is
     * picked by its exact name. Show flags are true only for the exact string "t", and colours go
     * through DPPrintUtils.strToColor. Entries with other names are ignored; later entries with
     * the same name overwrite earlier ones. An empty list returns the model as the constructor set
     * it up.
     */
    private static WorkspaceFromXml getWorkspaceXML(List<PrintWSLayoutModel> models, Dimension dimension) {
        WorkspaceFromXml model = new WorkspaceFromXml(dimension);
        if (models.size() > 0) {
            if (dimension == Dimension.DIM_1) {
                for (PrintWSLayoutModel printWSLayoutModel : models) {
                    // In the 1D loop the first entry without a colour ends parsing, so the entries
                    // after it are not applied, "structure" included, even though "structure"
                    // itself uses no colour.
                    if (printWSLayoutModel.getColor() == null) {
                        return model;
                    }
                    if ("line".equals(printWSLayoutModel.getName())) {
                        model.setLineColor(DPPrintUtils.strToColor(printWSLayoutModel.getColor()));
                        model.setShowTitle("t".equals(printWSLayoutModel.getIsShow()));
                        // The line width must parse as a float, for example "1.5" gives 1.5f;
                        // other text throws NumberFormatException out of this method.
                        model.setLineWidthF(Float.parseFloat(printWSLayoutModel.getLineWidth()));
                    } else if ("axis".equals(printWSLayoutModel.getName())) {
                        model.setAxisColor(DPPrintUtils.strToColor(printWSLayoutModel.getColor()));
                        model.setxUnit(printWSLayoutModel.getXUnit());
                        // The axis show string holds one flag per side in the order left, right,
                        // top, bottom, and needs at least four characters. For example "tftf"
                        // shows left and top and hides right and bottom.
                        String s = printWSLayoutModel.getIsShow();
                        model.setLeft(('t' == s.charAt(0)));
                        model.setRight(('t' == s.charAt(1)));
                        model.setTop(('t' == s.charAt(2)));
                        model.setBottom(('t' == s.charAt(3)));
                    } else if ("grid".equals(printWSLayoutModel.getName())) {
                        model.setGridColor(DPPrintUtils.strToColor(printWSLayoutModel.getColor()));
                        model.setShowGrid("t".equals(printWSLayoutModel.getIsShow()));
                    } else if ("border".equals(printWSLayoutModel.getName())) {
                        model.setBorderColor(DPPrintUtils.strToColor(printWSLayoutModel.getColor()));
                        model.setShowBorder("t".equals(printWSLayoutModel.getIsShow()));
                    } else if ("integral line".equals(printWSLayoutModel.getName())) {
                        model.setIntegralColor(DPPrintUtils.strToColor(printWSLayoutModel.getColor()));
                        model.setShowIntegral("t".equals(printWSLayoutModel.getIsShow()));
                    } else if ("peak line".equals(printWSLayoutModel.getName())) {
                        model.setPeakColor(DPPrintUtils.strToColor(printWSLayoutModel.getColor()));
                        model.setShowPeak("t".equals(printWSLayoutModel.getIsShow()));
                    } else if ("multiplet line".equals(printWSLayoutModel.getName())) {
                        model.setMultipletColor(DPPrintUtils.strToColor(printWSLayoutModel.getColor()));
                        model.setShowMultiplet("t".equals(printWSLayoutModel.getIsShow()));
                    } else if ("structure".equals(printWSLayoutModel.getName())) {
                        model.setShowStructure("t".equals(printWSLayoutModel.getIsShow()));
                    }
                }
            } else {
                // Multi-dimensional entries read a second colour: the "line" entry gives positive
                // and negative contour colours, and the "axis" entry gives axis and projection
                // colours plus both units. There is no null-colour early exit here, and grid,
                // multiplet and structure entries are ignored.
                for (PrintWSLayoutModel printWSLayoutModel : models) {
                    if ("line".equals(printWSLayoutModel.getName())) {
                        model.setPositiveColor(DPPrintUtils.strToColor(printWSLayoutModel.getColor()));
                        model.setNegativeColor(DPPrintUtils.strToColor(printWSLayoutModel.getColor2()));
                    } else if ("axis".equals(printWSLayoutModel.getName())) {
                        model.setAxisColor(DPPrintUtils.strToColor(printWSLayoutModel.getColor()));
                        model.setProjectionColor(DPPrintUtils.strToColor(printWSLayoutModel.getColor2()));
                        model.setxUnit(printWSLayoutModel.getXUnit());
                        model.setyUnit(printWSLayoutModel.getYUnit());
                        String s = printWSLayoutModel.getIsShow();
                        model.setLeft(('t' == s.charAt(0)));
                        model.setRight(('t' == s.charAt(1)));
                        model.setTop(('t' == s.charAt(2)));
                        model.setBottom(('t' == s.charAt(3)));
                    } else if ("border".equals(printWSLayoutModel.getName())) {
                        model.setBorderColor(DPPrintUtils.strToColor(printWSLayoutModel.getColor()));
                        model.setShowBorder("t".equals(printWSLayoutModel.getIsShow()));
                    } else if ("integral line".equals(printWSLayoutModel.getName())) {
                        model.setIntegralColor(DPPrintUtils.strToColor(printWSLayoutModel.getColor()));
                        model.setShowIntegral("t".equals(printWSLayoutModel.getIsShow()));
                    } else if ("peak line".equals(printWSLayoutModel.getName())) {
                        model.setPeakColor(DPPrintUtils.strToColor(printWSLayoutModel.getColor()));
                        model.setShowPeak("t".equals(printWSLayoutModel.getIsShow()));
                    }
                }
            }
        }
        return model;
    }

    /**
     * Copies a screen axis onto a print axis, with its own render copy when one exists. If cloning
     * fails, the print axis keeps its current render. The copied fields are then read back by
     * setAxisDimInfo, so that call must come last.
     */
    private static void setAxisData(PrintAxis printAxis, Axis axis, Dimension dimension, String showPlane) {
        if (axis.getFigureRender() != null) {
            try {
                printAxis.setFigureRender((AbstractFigureRender) axis.getFigureRender().clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        printAxis.setAxis(axis.getAxis());
        printAxis.setAxisType(axis.getAxisType());
        printAxis.setDimension(axis.getDimension());
        printAxis.setDimInfo(axis.getDimInfo());
        // Font, layout and offset are passed as the objects returned by the getters; only the
        // render is explicitly cloned.
        printAxis.setFont(axis.getFont());
        printAxis.setUnit(axis.getUnit());
        printAxis.setISSpec(axis.isSpec());
        printAxis.setOffset(axis.getOffset());
        printAxis.setPosition(axis.getPosition());
        printAxis.setSelected(axis.isSelected());
        printAxis.setLayout(axis.getLayout());
        setAxisDimInfo(printAxis, dimension, showPlane);
    }

    /**
     * @Description set dimInfo if dimInfo is empty
     * @param axis
     * @param dimension
     * @param showPlane
     */
    private static void setAxisDimInfo(PrintAxis axis, Dimension dimension, String showPlane) {
        // Only spectrum axes of 2D or higher data get a default label. An axis with type 2 or an
        // existing label is left as it is.
        if (!axis.isSpec()) {
            return;
        }
        if (dimension.ordinal() == Dimension.DIM_1.ordinal()) {
            return;
        }
        if (axis.getAxisType() == 2) {
            return;
        }
        if (!axis.getDimInfo().isEmpty()) { // 已存在  不再重复设置
            return;
        }
        // In 2D, an axis of type 0 gets "F2" and any other type gets "F1". For 3D and higher the
        // labels are taken from the plane string when it is non-empty.
        final String[] hDimInfo = {"F2"};
        final String[] vDimInfo = {"F1"};
        String dimInfo = "";
        if (dimension.ordinal() == Dimension.DIM_2.ordinal()) {
            // dimInfo was just set to empty, so this test always passes.
            if (dimInfo.isEmpty()) {
                if (axis.getAxisType() == 0) {
                    dimInfo = hDimInfo[0];
                } else {
                    dimInfo = vDimInfo[0];
                }
            }
        } else if (dimension.ordinal() >= Dimension.DIM_3.ordinal()) {
            hDimInfo[0] = "F2";
            vDimInfo[0] = "F1";
            // The plane string is read as three hyphen-separated parts. The first part labels the
            // horizontal axis and the second labels the vertical axis, for example "a-b-c" gives
            // "a" and "b". With fewer than two hyphens the second substring call throws.
            if (!showPlane.isEmpty()) {
                hDimInfo[0] = showPlane.substring(0, showPlane.indexOf("-"));
                vDimInfo[0] = showPlane.substring(showPlane.indexOf("-") + 1, showPlane.lastIndexOf("-"));
            }
            if (axis.getAxisType() == 0) {
                dimInfo = hDimInfo[0];
            } else {
                dimInfo = vDimInfo[0];
            }
        }
        axis.setDimInfo(dimInfo);
    }

    /**
     * Copies a screen projection onto a print projection, including its own render copy when one
     * exists. dataSets must really be a SpectrumData, or the cast below throws ClassCastException.
     */
    private static void setProjectionData(PrintProjection printProjection, Projection projection, AbstractFidSpectrumData dataSets) {
        if (projection.getFigureRender() != null) {
            try {
                printProjection.setFigureRender((AbstractFigureRender) projection.getFigureRender().clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        printProjection.setDimension(projection.getDimension());
        printProjection.setChangeFinished(projection.isChangeFinished());
        printProjection.setCoorHelper(projection.getCoorHelper());
        // The projection's data and the full spectrum are handed over together in one call.
        printProjection.setDatas(projection.getDatas(), (SpectrumData) dataSets);
        printProjection.setDataScale(projection.getDataScale());
        printProjection.setEnd(projection.getEnd());
        printProjection.setLayout(projection.getLayout());
        printProjection.setMaxMin(projection.getMaxMin());
        printProjection.setOffset(projection.getOffset());
        printProjection.setOrient(projection.getOrient());
        printProjection.setStart(projection.getStart());
        printProjection.setyScale(projection.getyScale());
    }

    /**
     * Copies integration or peak state from a screen element onto a print element of the matching
     * kind, for 1D or 2D. The pair is chosen by the runtime types of both arguments. A mismatched
     * pair, for example a PrintPeak with an Integration, changes nothing.
     */
    private static void setIntegrationOrPeak(DPElement pElement, DPElement element) {
        if (pElement instanceof PrintIntegration && element instanceof Integration) {
            PrintIntegration pIntegra = (PrintIntegration) pElement;
            Integration integra = (Integration) element;
            pIntegra.setDimension(integra.getDimension());
            // The render and listener objects are passed straight from the source; no clone() is
            // called here, unlike setAxisData and setDiagData.
            pIntegra.setFigureRender(integra.getFigureRender());
            pIntegra.setEndIndex(integra.getEndIndex());
            pIntegra.setIntegralLabelsVisible(integra.isIntegralLabelsVisible());
            pIntegra.setIntegralLinesVisible(integra.isIntegralLinesVisible());
            pIntegra.setLabelValue(integra.getLabelValue());
            pIntegra.setLayout(integra.getLayout());
            pIntegra.setListeners(integra.getListeners());
            pIntegra.setMoveFactor(integra.getMoveFactor());
            pIntegra.setPosition(integra.getPosition());
            pIntegra.setSelected(integra.isSelected());
            pIntegra.setStartIndex(integra.getStartIndex());
            pIntegra.setToTalMaxMin(integra.getTotalMaxMin());
            pIntegra.setValues(integra.getValues());
            pIntegra.setZoomFactor(integra.getZoomFactor());
        } else if (pElement instanceof PrintPeak && element instanceof Peak) {
            PrintPeak pPeak = (PrintPeak) pElement;
            Peak peak = (Peak) element;
            pPeak.setDimension(peak.getDimension());
            pPeak.setFigureRender(peak.getFigureRender());
            pPeak.setIndex(peak.getIndex());
            pPeak.setLayout(peak.getLayout());
            pPeak.setListeners(peak.getListeners());
            pPeak.setPosition(peak.getPosition());
            pPeak.setSelected(peak.isSelected());
            pPeak.setValue(peak.getValue());
            pPeak.setPeakVisible(peak.isPeakVisible());
        } else if (pElement instanceof PrintIntegration2D && element instanceof Integration2D) {
            PrintIntegration2D pIntegra = (PrintIntegration2D) pElement;
            Integration2D integra = (Integration2D) element;
            pIntegra.setDimension(integra.getDimension());
            pIntegra.setEndPoint(integra.getEndPoint());
            pIntegra.setFigureRender(integra.getFigureRender());
            pIntegra.setLabelValue(integra.getLabelValue());
            pIntegra.setLayout(integra.getLayout());
            pIntegra.setListeners(integra.getListeners());
            pIntegra.setPosition(integra.getPosition());
            pIntegra.setSelected(integra.isSelected());
            pIntegra.setStartPoint(integra.getStartPoint());
            pIntegra.setValues(integra.getValues());
        } else if (pElement instanceof PrintPeak2D && element instanceof Peak2D) {
            PrintPeak2D pPeak = (PrintPeak2D) pElement;
            Peak2D peak = (Peak2D) element;
            pPeak.setDimension(peak.getDimension());
            pPeak.setFigureRender(peak.getFigureRender());
            // 2D peaks copy a focus index where 1D peaks copy an index.
            pPeak.setFocusIndex(peak.getFocusIndex());
            pPeak.setLayout(peak.getLayout());
            pPeak.setListeners(peak.getListeners());
            pPeak.setPosition(peak.getPosition());
            pPeak.setSelected(peak.isSelected());
            pPeak.setValue(peak.getValue());
        }
    }

    /**
     * Copies a multiplet's position range, kind, peak lists, element IDs and integration label. A
     * null on either side is logged and ignored.
     */
    private static void setPrintMultipletFromMultiplet(PrintMultiplet pMultiplet, Multiplet multiplet) {
        if (pMultiplet == null || multiplet == null) {
            NmrDPLog.proLogger().error("pMultiplet = null || multiplet = null in setPrintMultipletFromMultiplet function!");
            return;
        }
        pMultiplet.setIndex(multiplet.getIndex());
        pMultiplet.setRangeLeftX(multiplet.getRangeLeftX());
        pMultiplet.setRangeRightX(multiplet.getRangeRightX());
        pMultiplet.setKind(multiplet.getKind());
        pMultiplet.setPeakList(multiplet.getPeakList());
        pMultiplet.setPeakIntensityList(multiplet.getPeakIntensityList());
        pMultiplet.setElementIdList(multiplet.getElementIdList());
        pMultiplet.setIntegrationLabel(multiplet.getIntegrationLabel());
    }

    /**
     * Copies diagram data state between a screen element and a print element of the same
     * dimensionality. A 1D pair uses PrintDiagData with DiagData, and a 2D pair uses
     * PrintDiagData2D with DiagData2D. Any other pairing changes nothing. The dimension argument
     * is not read by this method.
     */
    public static void setDiagData(DPElement pElement, DPElement element, Dimension dimension) {
        if (pElement instanceof PrintDiagData && element instanceof DiagData) {
            PrintDiagData diagData = (PrintDiagData) pElement;
            DiagData dd = (DiagData) element;
            // Ranges, reference frequencies, strides and the trace are copied as returned by the
            // getters.
            diagData.setIsSpec(dd.isSpec());
            diagData.setxUnit(dd.getxUnit());
            diagData.setyMaxMin(dd.getyMaxMin());
            diagData.setxMaxMin(dd.getxMaxMin());
            diagData.setTrace(dd.getTrace());
            diagData.setRefFrq(dd.getRefFrq());
            diagData.setStride(dd.getStride());
            diagData.setFrqb(dd.getFrqb());
            diagData.setBaselineStyle(dd.getBaselineStyle());
            diagData.setDimension(dd.getDimension());
            diagData.setStartX(dd.getStartX());
            diagData.setEndX(dd.getEndX());
            // The print element receives a copy of dd's render, with its title turned off.
            // In the 1D workspace path the title is switched back on afterwards from the layout
            // model.
            AbstractFigureRender render = cloneRender(dd.getFigureRender());
            if (render instanceof DiagFigRender) {
                ((DiagFigRender) render).setShowTitle(false);
            }
            diagData.setFigureRender(render);
            diagData.setXAxis(dd.getXAxis());
            diagData.setYOffsetS(dd.getYOffsetS());
            diagData.setYScale(dd.getYScale());
        } else if (pElement instanceof PrintDiagData2D && element instanceof DiagData2D) {
            PrintDiagData2D diagData = (PrintDiagData2D) pElement;
            DiagData2D dd = (DiagData2D) element;
            // As in the 1D case, a copy of dd's render is handed over with its title off;
            // nothing in the 2D paths turns it back on.
            AbstractFigureRender render = cloneRender(dd.getFigureRender());
            if (render instanceof DiagFigRender2D) {
                ((DiagFigRender2D) render).setShowTitle(false);
            }
            diagData.setFigureRender(render);
            // The contour paths are copied with cloneContours, so the print model gets its own
            // Path objects; data and levels are passed as returned.
            diagData.setMaxMin(dd.getMaxMin());
            diagData.setBitmapLevel(dd.getBitmapLevel());
            diagData.setContours(cloneContours(dd.getContours()));
            diagData.setData(dd.getDatas());
            diagData.setRefFrq(dd.getRefFrq());
            diagData.setRefFrq1(dd.getRefFrq1());
            diagData.setStride(dd.getStride());
            diagData.setStride1(dd.getStride1());
            diagData.setFrqb(dd.getFrqb());
            diagData.setFrqb1(dd.getFrqb1());
            diagData.setStride(dd.getStride());
            diagData.setStride1(dd.getStride1());
            diagData.setLevelCount(dd.getLevelCount());
            diagData.setLevelDisplay(dd.getLevelDisplay());
            diagData.setLevels(dd.getLevels());
            diagData.setSign(dd.getSign());
            diagData.setStartX(dd.getStartX());
            diagData.setStartY(dd.getStartY());
            diagData.setEndX(dd.getEndX());
            diagData.setEndY(dd.getEndY());
            diagData.setVerticalScale(dd.getVerticalScale());
            // Units are copied from the source here; updateWSModel then overwrites them with the
            // layout model units for the main 2D panel.
            diagData.setUnit(dd.getXUnit());
            diagData.setYUnit(dd.getYUnit());
            // Handing over the source's need-to-calculate flag tells the print model whether its
            // contours are still to be computed.
            diagData.setNeedCalculate(dd.isNeedCalContours());
        }
    }

    /**
     * Returns a copy of the render, or the render itself when it is null or cannot be cloned.
     */
    private static AbstractFigureRender cloneRender(AbstractFigureRender render) {
        if (render != null) {
            try {
                return (AbstractFigureRender) render.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // Reached when render is null, or when clone() threw; in both cases the caller gets the
        // render object it passed in.
        return render;
    }

    /**
     * Returns a new array of SWT Path copies made with the Path(Device, Path, float) constructor
     * and a flatness of 0, each on the source path's device. A null or empty array gives null, not
     * an empty array.
     */
    private static Path[] cloneContours(Path[] contours) {

        if (contours == null || contours.length == 0) {
            return null;
        }

        int length = contours.length;
        Path[] out = new Path[length];

        for (int i = 0; i < length; i++) {
            out[i] = new Path(contours[i].getDevice(), contours[i], 0f);
        }

        return out;
    }

    /**
     * Builds the contents of one illustration panel: rulers and a trace or contour copy marked as
     * an illustration, with the page background colour on the rulers. Left and top rulers exist
     * only for 1D. A ruler is added only when the source has an axis in its slot, but it is always
     * registered for property changes. Unlike updateWSModel, no show flags are applied; colours
     * and line width come from the layout model.
     */
    @SuppressWarnings("unused")
    private static void updateIllustrations(PrintDiagContainer pDiagContainer, DiagContainer container, AbstractFidSpectrumData dataSets, Dimension dimension, PrintLayoutModel printLayoutModel, PWorkspaceContainer pwsContainer, String showPlane) {
        List<PrintWSLayoutModel> models = printLayoutModel.getWorkspace();
        // The dimension here is the one setDataFirst passed in, not the PROC or ACQU dimension
        // that updateWSModel uses.
        WorkspaceFromXml model = getWorkspaceXML(models, dimension);

        PrintAxis leftRuler = null;
        if (dimension == Dimension.DIM_1) {
            leftRuler = new PrintVerticalAxis(LayoutOrient.LEFT);
            leftRuler.setPosition(0);
            leftRuler.setColor(model.getAxisColor());
        }
        PrintVerticalAxis rightRuler = new PrintVerticalAxis(LayoutOrient.RIGHT);
        rightRuler.setPosition(1);
        rightRuler.setColor(model.getAxisColor());
        List<VerticalAxis> vAxis = container.getChildren(VerticalAxis.class);
        for (VerticalAxis verticalAxis : vAxis) {
            // Each matching source axis adds the ruler again, so two axes in one slot add it
            // twice.
            if (verticalAxis.getPosition() == 0 && leftRuler != null) {
                setAxisData(leftRuler, verticalAxis, dimension, showPlane);
                pDiagContainer.addChild(leftRuler);
            }
            if (verticalAxis.getPosition() == 1) {
                setAxisData(rightRuler, verticalAxis, dimension, showPlane);
                pDiagContainer.addChild(rightRuler);
            }
        }
        PrintHorizontalAxis bottomRuler = new PrintHorizontalAxis(LayoutOrient.BOTTOM);
        bottomRuler.setPosition(3);
        bottomRuler.setColor(model.getAxisColor());
        PrintHorizontalAxis topRuler = null;
        if (dimension == Dimension.DIM_1) {
            topRuler = new PrintHorizontalAxis(LayoutOrient.TOP);
            topRuler.setPosition(2);
            topRuler.setColor(model.getAxisColor());
        }
        List<HorizontalAxis> hAxis = container.getChildren(HorizontalAxis.class);
        for (HorizontalAxis horizontalAxis : hAxis) {
            if (horizontalAxis.getPosition() == 3) {
                setAxisData(bottomRuler, horizontalAxis, dimension, showPlane);
                pDiagContainer.addChild(bottomRuler);
            }
            if (horizontalAxis.getPosition() == 2 && topRuler != null) {
                setAxisData(topRuler, horizontalAxis, dimension, showPlane);
                pDiagContainer.addChild(topRuler);
            }
        }
        DPElement pDiagData = null;
        List<DPElement> diagContainer = null;
        if (dimension == Dimension.DIM_1) {
            pDiagData = new PrintDiagData();
            diagContainer = container.getChildren(DPElementType.DiagData1D);
            // The first DiagData1D child supplies the trace, and its own layout is kept so the
            // trace sits inside the illustration as on screen.
            DiagData diagData = (DiagData) diagContainer.get(0);
            setDiagData(pDiagData, diagData, dimension);
            ((PrintDiagData) pDiagData).setIllustration(true);
            ((PrintDiagData) pDiagData).setLineWidthF(model.getLineWidthF());
            ((PrintDiagData) pDiagData).setLayout(diagData.getLayout());
            // The render here is the copy setDiagData installed, with its title off; nothing in
            // this method turns the title back on.
            DiagFigRender dfr = (DiagFigRender) pDiagData.getFigureRender();
            dfr.setBackgroundColor(DPPrintUtils.strToColor(printLayoutModel.getColor()));
        } else {
            pDiagData = new PrintDiagData2D();
            diagContainer = container.getChildren(DPElementType.DiagData2D);
            DiagData2D diagData2D = (DiagData2D) diagContainer.get(0);
            setDiagData(pDiagData, diagData2D, dimension);
            ((PrintDiagData2D) pDiagData).setIllustration(true);
            ((PrintDiagData2D) pDiagData).setLayout(diagData2D.getLayout());
        }
        // Slot 4 holds the data, the same slot the main panels use.
        pDiagData.setPosition(4);
        if (leftRuler != null) {
            pDiagData.addPropertyChangeListener(leftRuler);
            leftRuler.setBgColor(DPPrintUtils.strToColor(printLayoutModel.getColor()));
        }
        pDiagData.addPropertyChangeListener(rightRuler);
        pDiagData.addPropertyChangeListener(bottomRuler);
        if (topRuler != null) {
            pDiagData.addPropertyChangeListener(topRuler);
            topRuler.setBgColor(DPPrintUtils.strToColor(printLayoutModel.getColor()));
        }
        rightRuler.setBgColor(DPPrintUtils.strToColor(printLayoutModel.getColor()));
        bottomRuler.setBgColor(DPPrintUtils.strToColor(printLayoutModel.getColor()));
        pDiagContainer.addChild(pDiagData);
    }

    /**
     * Rescales each visible illustration's rectangle from screen coordinates to print coordinates.
     * The scale is the ratio between the first non-illustration container's layout on each side.
     * For example, a screen width of 400 and a print width of 800 move x=50 to 100 and width 120
     * to 240.
     */
    public static void setIllustrationLayout(WorkspaceContainer wsContainer, PWorkspaceContainer pwsContainer) {
        if (wsContainer == null) {
            return;
        }
        List<DiagContainer> ills = wsContainer.getIllustrations();
        List<PrintDiagContainer> illsPrint = pwsContainer.getIllustrations();
        // Nothing to do when no print illustrations exist, for example after setDataFirst returned
        // early on missing data.
        if (illsPrint == null || illsPrint.isEmpty()) {
            return;
        }
        // The reference rectangles come from the first main panel on each side, which must exist.
        // A zero screen width or height divides by zero in double and then turns into an int.
        Rectangle rect = wsContainer.getNotIllustrations().get(0).getLayout();
        Rectangle rectPrint = pwsContainer.getNotIllustrations().get(0).getLayout();
        // j walks the print illustrations while i walks the sources. It only moves on visible
        // sources, matching setDataFirst, which added one print container per visible illustration
        // in source order.
        int j = 0;
        for (int i = 0; i < ills.size(); i++) {
            // Hidden illustrations have no print counterpart.
            if (!ills.get(i).isVisible()) {
                continue;
            }
            Rectangle layout = ills.get(i).getLayout();
            // Each coordinate is scaled in double and then truncated toward zero by the int cast.
            // For example, 33 * 800 / 400 gives 66.0, which becomes 66.
            int x = (int) (layout.x * rectPrint.width * 1.0 / rect.width);
            int y = (int) (layout.y * rectPrint.height * 1.0 / rect.height);
            int width = (int) (layout.width * rectPrint.width * 1.0 / rect.width);
            int height = (int) (layout.height * rectPrint.height * 1.0 / rect.height);
            illsPrint.get(j++).setLayout(new Rectangle(x, y, width, height));
        }
    }

}
