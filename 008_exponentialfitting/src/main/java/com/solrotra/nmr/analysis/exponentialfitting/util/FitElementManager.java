/*
 * Builds, fills, fits and reports a list of fit elements, one per reference multiplet or reference
 * peak, whose x values come from the active workspace's acquisition parameters and whose y values
 * are gathered across every 1D spectrum of a diagram editor. addFitElementFromDiagDatas creates
 * the elements and their per-spectrum validity flags, getYForFitElement fills y from integrals,
 * multiplet intensities, fitted peak curves, raw trace points or icoshift-aligned data, and
 * performFitting runs each element's own fit. Display, table, report and export methods then read
 * only elements whose fit succeeded. All methods share the element list and the fitting type, so
 * calls must run in the order add, y, fit, output.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util;

import com.solrotra.nmr.analysis.exponentialfitting.constant.DosyConstant;
import com.solrotra.nmr.analysis.exponentialfitting.constant.FittingType;
import com.solrotra.nmr.analysis.exponentialfitting.language.Messages;
import com.solrotra.nmr.analysis.exponentialfitting.model.FitElement;
import com.solrotra.nmr.analysis.exponentialfitting.model.FitTableElement;
import com.solrotra.nmr.analysis.exponentialfitting.ui.DosyDisplayModeDialog;
import com.solrotra.nmr.analysis.exponentialfitting.ui.FittedCurveDialog;
import com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.IcoShiftUtil;
import com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.algorithm.Icoshift2.icoshift_2;
import com.solrotra.nmr.analysis.multiplets.curvefitting.FittingCurve;
import com.solrotra.nmr.analysis.multiplets.curvefitting.FittingCurveUtil;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.FormatUtil;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class FitElementManager {

    /**
     * Shared state for every method; a copy-on-write list, so the for-each loops here iterate a
     * snapshot and never throw on concurrent change. getFitElements hands out this same list, so
     * callers that modify it change what fitting and export see.
     */
    private List<FitElement> fitElements = new CopyOnWriteArrayList<>();
    /**
     * The initial T1 is replaced by the constructor argument; the type decides where x comes from,
     * how y is taken for peaks, and which fit parameters are reported.
     */
    private FittingType fitType = FittingType.T1;

    /**
     * constructor
     *
     * @param fitType
     */
    public FitElementManager(FittingType fitType) {
        // The list is still empty here, so no element needs the type pushed to it; setFitType does
        // that for elements added later.
        this.fitType = fitType;
    }

    /**
     * perform fitting of all FitElements
     */
    public void performFitting() {
        // Nothing is fitted unless addFitElementFromDiagDatas has already added elements.
        if (fitElements == null || fitElements.size() == 0) {
            NmrDPLog.doubleProError("Please do peak picking first!");
            NmrDPLog.proLogger().error("FitElements is empty!");
            return;
        }
        // Only the first element's y is checked, because getYForFitElement sets y for all elements
        // in the same pass; a missing y here means that step was skipped or returned early.
        if (fitElements.get(0).getY() == null) {
            NmrDPLog.doubleProError(Messages.Fitting_NoYForFitting);
            return;
        }
        // Dosy fitting needs the gtime and diffdelay acquisition parameters of the active
        // graphical editor's workspace; their absence stops every fit before any element is
        // touched, though this method itself only checks that they exist.
        if (fitType == FittingType.Dosy) {
            WorkSpace ws = DPUtils.getActiveGraphicalEditor().getWorkSpace();
            if (ws == null) {
                NmrDPLog.doubleProError("Failed to get workspace!");
                return;
            }
            ParameterSet parameterSet = ws.getParameterSet("acquparas");
            if (!parameterSet.contains("gtime") || !parameterSet.contains("diffdelay")) {
                NmrDPLog.doubleProError("Parameter for dosy missing!");
                return;
            }
        }
        // Each element is fitted on its own; a false result or an exception marks just that
        // element as failed and the loop goes on, so one bad group never blocks the others. The
        // message numbers groups from 1, so the element at list position 0 is reported as group 1.
        for (int i = 0; i < fitElements.size(); i++) {
            FitElement fitElement = fitElements.get(i);
            try {
                // performFit returning false and performFit throwing both end with the success
                // flag cleared, which keeps the element out of every later display and export.
                if (!fitElement.performFit()) {
                    fitElement.setFitSuccess(false);
                    NmrDPLog.doubleProError(NLS.bind("Failed to fit group {0}!", i + 1));
                }
            } catch (Exception e) {
                fitElement.setFitSuccess(false);
                NmrDPLog.doubleProError(NLS.bind("Failed to fit group {0}!", i + 1));
                NmrDPLog.proLogger().error(e.getMessage());
            }
        }
    }

    /**
     * diplay calculated curves by exponential fitting
     */
    public void displayFittedCurve() {
        // An empty list only logs a warning here, unlike performFitting which also shows an error
        // to the user.
        if (fitElements == null || fitElements.isEmpty()) {
            NmrDPLog.proLogger().warn("No fitElement!");
            return;
        }
        // Only elements whose fit succeeded reach either the 2D view or the curve dialog.
        List<FitElement> successfulElements = new ArrayList<>();
        for (FitElement fitElement : fitElements) {
            if (fitElement.isFitSuccess())
                successfulElements.add(fitElement);
        }
        if (successfulElements.isEmpty()) {
            NmrDPLog.proLogger().warn("No elements were successfully fitted!");
            return;
        }
        // Only Dosy fitting offers the choice between a 2D view and the curve dialog; T1 and T2 go
        // straight to the curve dialog.
        if (FittingType.Dosy.equals(fitType)) {
            DosyDisplayModeDialog dosyDisplayDialog = new DosyDisplayModeDialog(Display.getDefault().getActiveShell());
            int selectResult = dosyDisplayDialog.open();
            // Cancel closes without display. OK with 2D selected opens the 2D
            // print view, and every other case falls through to the curve dialog.
            if (selectResult == Window.CANCEL) {
                return;
            }
            // OK alone is not enough; OK without the 2D option selected falls through to the curve
            // dialog below.
            if (selectResult == Window.OK) { // 2D
                if (dosyDisplayDialog.isShow2D()) {
                    // The map becomes the parameters of the ExecutionEvent passed to the print
                    // command: the computed 2D spectrum, a title, a Dosy flag as the string
                    // "true", and the diffusion coefficient bounds from DosyConstant.
                    Map<String, Object> map = new HashMap<>();
                    IWorkbenchSite site = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                            .getActivePart().getSite();
                    ICommandService commandService = site.getService(ICommandService.class);
                    try {
                        SpectrumData currSpecData = DPUtils.getActiveGraphicalEditor().getWorkSpace().getSpectrumData();
                        // The 2D spectrum is computed from the successful elements together with
                        // the spectrum data of the active editor's workspace.
                        DosyDisplayFor2DManager dosyDataManager = new DosyDisplayFor2DManager(successfulElements,currSpecData);
                        SpectrumData spectrumData = dosyDataManager.calDosy2DSpec();
                        map.put("data", spectrumData);
                        map.put("title", "Dosy");
                        map.put("dosy", "true");
                        map.put("DMin", DosyConstant.diffusionCoefficientMin);
                        map.put("DMax", DosyConstant.diffusionCoefficientMax);
                        // executeWithChecks runs the command registered under this id through the
                        // workbench command service; any failure in building or running it lands
                        // in the catch below.
                        commandService.getCommand("com.solrotra.nmr.process.prints.handlers.printdosy1").executeWithChecks(new ExecutionEvent(null, map, null, null));
                    } catch (Exception e) {
                        NmrDPLog.doubleProError("Failed to display the 2D Dosy spectrum!");
                        e.printStackTrace();
                    }
                    // Returning here after the 2D path, whether it worked or failed, keeps the
                    // curve dialog from also opening.
                    return;
                }
            }
        }
        // Reached for T1, T2, and for Dosy when OK is pressed without the 2D option or the dialog
        // returns any code other than OK or Cancel.
        FittedCurveDialog fittedCurveDialog = new FittedCurveDialog(Display.getCurrent().getActiveShell(),
                successfulElements, fitType);
        fittedCurveDialog.open();
    }

    /**
     * Add FitElements from DiagDatas,The x, y value in DiagData index
     *
     * @param editor      Current DiagCommonEditor
     * @param analysisType Multiplet/Peak
     * @param refSpecNum Ref NMR spectrum number in diagEditor(DiagContainer)
     * @return whether the FitElements were added
     */
    public boolean addFitElementFromDiagDatas(DiagCommonEditor editor, String analysisType, int refSpecNum) {
        // A negative reference number or a null editor or type adds nothing and reports false.
        if (editor == null || analysisType == null || refSpecNum < 0) {
            NmrDPLog.proLogger().error("The param is null in addFitElementFromDiagDatas function!");
            return false;
        }
        List<DiagContainer> dcList = editor.getDiagContainers();
        // refSpecNum indexes the containers in the order the editor returns them;
        // getYForFitElement sorts that list by container number before indexing it, so both agree
        // only when the editor's order already follows the numbers.
        DiagData refDiagData = (DiagData) dcList.get(refSpecNum).getProperty(DPElementType.DiagData1D);
        // One x array is read once and given to every new element, so all elements share the same
        // x values for this call.
        double[] xData = getX();
        if (xData == null) {
            NmrDPLog.proLogger().error("Get x for fitting failed.");
            return false;
        }
        // The reference spectrum's x unit is used both to convert point indices to positions and
        // as the unit label stored on each element.
        String xUnit = refDiagData.getxUnit();
        if (analysisType.equals("Multiplet")) { // data type is multiplet
            List<Multiplet> refMultipletList = refDiagData.getChildren(Multiplet.class);
            for (Multiplet multiplet : refMultipletList) {
                // Multiplets with index -2 get no element; getValidForFitElement and
                // getYForFitElement likewise drop every multiplet index below -1 from their
                // per-spectrum maps.
                if (multiplet.getIndex() == -2) {
                    continue;
                }
                // Range ends and peak positions are stored as x values in the reference unit,
                // converted from the data-point indices the multiplet and its peaks hold.
                double rangeStart = DiagDataUtils.getXValueByIndex(refDiagData, multiplet.getRangeLeftX(), xUnit);
                double rangeEnd = DiagDataUtils.getXValueByIndex(refDiagData, multiplet.getRangeRightX(), xUnit);
                double[] peakPosition = new double[multiplet.getPeakList().size()];
                for (int j = 0; j < peakPosition.length; j++) {
                    peakPosition[j] = DiagDataUtils.getXValueByIndex(refDiagData, multiplet.getPeakList().get(j).getIndex(), xUnit);
                }
                // y starts as null; getYForFitElement must fill it before performFitting, which
                // otherwise stops with the no-y message.
                FitElement fitElement = new FitElement(fitType, xData, null, rangeStart, rangeEnd, xUnit);
                fitElement.setMultipletIndex(multiplet.getIndex());
                fitElement.setPeakType(analysisType);
                fitElement.setPeakPosition(peakPosition);
                fitElements.add(fitElement);
            }
        } else if (analysisType.equals("Peak")) { // data type is peak
            List<Peak> refPeakList = refDiagData.getChildren(Peak.class);
            // An empty reference peak list returns false and adds nothing, whereas the multiplet
            // branch returns true even when no multiplet exists.
            if (refPeakList == null || refPeakList.isEmpty()) {
                return false;
            }
            // sort the peaks of reference spectrum
            Collections.sort(refPeakList);
            // After sorting, the element at position i belongs to reference peak i;
            // getYForFitElement relies on this, because the peak index matrix built there sorts
            // the same list and uses column i for element i.
            for (int i = 0; i < refPeakList.size(); i++) {
                double[] peakPosition = new double[1];
                peakPosition[0] = DiagDataUtils.getXValueByIndex(refDiagData, refPeakList.get(i).getIndex(), xUnit);
                // Peak elements have no range, so -1 fills both range ends; the position in x
                // units and the raw point index are stored instead.
                FitElement fitElement = new FitElement(fitType, xData, null, -1, -1, xUnit);
                fitElement.setPeakType(analysisType);
                fitElement.setPeakPosition(peakPosition);
                fitElement.setPeakIndex(refPeakList.get(i).getIndex());
                fitElements.add(fitElement);
            }
        }
        // Elements are appended, not replaced, so a second call without clearFitElements leaves
        // duplicates; the validity pass then covers old and new elements alike.
        getValidForFitElement(editor, analysisType, refSpecNum);
        return true;
    }

    /**
     * Get valid for FitElements
     *
     * @param editor Current DiagCommonEditor
     * @param analysisType Multiplet/Peak
     * @param refSpecNum Ref NMR spectrum number in diagEditor(DiagContainer)
     */
    private void getValidForFitElement(DiagCommonEditor editor, String analysisType, int refSpecNum) {
        if (editor == null || analysisType == null || refSpecNum < 0) {
            NmrDPLog.proLogger().error("The param is null in getValidForFitElement function!");
            return;
        }

        // Unlike getYForFitElement, the containers are read in the order the editor returns them,
        // without sorting.
        List<DiagContainer> dcList = editor.getDiagContainers();
        List<DiagData> ddList = new ArrayList<>();
        for (DiagContainer dc : dcList) {
            DiagData dd = (DiagData) dc.getProperty(DPElementType.DiagData1D);
            ddList.add(dd);
        }
        DiagData refDiagData = ddList.get(refSpecNum);
        if (analysisType.equals("Multiplet")) { // data type is multiplet
            List<Multiplet> refMultipletList = refDiagData.getChildren(Multiplet.class);
            // For each spectrum a map from multiplet index to multiplet, skipping indices below
            // -1; when a spectrum holds two multiplets with the same index the first one is kept.
            List<Map<Integer, Multiplet>> indexMaps = ddList.stream()
                    .map(d -> d.getChildren(Multiplet.class).stream().filter(m -> m.getIndex() >= -1)
                            .collect(Collectors.toMap(Multiplet::getIndex, m -> m, (a, b) -> a)))
                    .collect(Collectors.toList());
            // Each reference multiplet index maps to one flag per spectrum, true when that
            // spectrum has a multiplet with the same index. For example, with three spectra and
            // multiplet 4 present in spectra 0 and 2, the entry is [true, false, true].
            Map<Integer, boolean[]> validResult = new LinkedHashMap<>();
            for (Multiplet multiplet : refMultipletList) {
                int index = multiplet.getIndex();
                boolean[] validGroup = new boolean[ddList.size()];
                for (int i = 0; i < ddList.size(); i++) {
                    validGroup[i] = indexMaps.get(i).get(index) != null;
                }
                validResult.put(index, validGroup);
            }
            // An element whose multiplet index is not among the reference multiplets receives
            // null, since the map lookup finds nothing.
            for (FitElement fitElement : fitElements) {
                int multipletIndex = fitElement.getMultipletIndex();
                fitElement.setValid(validResult.get(multipletIndex));
            }
        } else if (analysisType.equals("Peak")) {
            // Peak elements start valid in every spectrum; getYForFitElement later clears the flag
            // for each spectrum where no matching peak is found, so this array must exist before
            // that step.
            for (FitElement fitElement : fitElements) {
                boolean[] valid = new boolean[ddList.size()];
                for (int i = 0; i < ddList.size(); i++) {
                    valid[i] = true;
                }
                fitElement.setValid(valid);
            }
        }
    }

    /**
     * Get y for FitElements
     *
     * @param editor Current DiagCommonEditor
     * @param analysisType Multiplet/Peak
     * @param refSpecNum Ref NMR spectrum number in diagEditor(DiagContainer)
     * @param dataType Integral/Peak
     * @param peakSearchEpsilon Search epsilon, used by the auto correct peaks
     */
    public void getYForFitElement(DiagCommonEditor editor, String analysisType, int refSpecNum, String dataType,
                                  int peakSearchEpsilon) {
        // Without elements there is nothing to fill, so the user gets a warning and no y is set.
        if (fitElements.isEmpty()) {
            NmrDPLog.doubleProWarn(Messages.Fitting_NoPeakToFit);
            return;
        }
        if (editor == null || analysisType == null || refSpecNum < 0 || dataType == null) {
            NmrDPLog.proLogger().error("The param is null in getYForFitElement function!");
            return;
        }
        List<DiagContainer> dcList = editor.getDiagContainers();
        // The containers are sorted in place by container number, so y[j] of every element comes
        // from the j-th spectrum in that order and refSpecNum is resolved against the sorted list.
        Collections.sort(dcList, (o1, o2) -> o1.getNo() - o2.getNo());
        List<DiagData> ddList = new ArrayList<>();
        for (DiagContainer dc : dcList) {
            DiagData dd = (DiagData) dc.getProperty(DPElementType.DiagData1D);
            ddList.add(dd);
        }
        DiagData refDiagData = ddList.get(refSpecNum);
        if (analysisType.equals("Multiplet")) { // data type is
            // multiplet
            List<Multiplet> refMultipletList = refDiagData.getChildren(Multiplet.class);
            if (dataType.equals("Integral")) {
                // For each spectrum a map from multiplet index to its integration value, again
                // skipping indices below -1 and keeping the first of duplicate indices.
                List<Map<Integer, Float>> indexMaps = ddList.stream()
                        .map(d -> d.getChildren(Multiplet.class).stream().filter(m -> m.getIndex() >= -1)
                                .collect(Collectors.toMap(Multiplet::getIndex, m -> m.getIntegrationValue(), (a, b) -> a)))
                        .collect(Collectors.toList());
                Map<Integer, Float[]> integralResult = new LinkedHashMap<>();
                for (Multiplet multiplet : refMultipletList) {
                    int index = multiplet.getIndex();
                    Float[] integrationGroup = new Float[ddList.size()];
                    for (int i = 0; i < ddList.size(); i++) {
                        // A spectrum lacking the multiplet contributes 0. For example, integrals
                        // 10.0 and 6.5 in spectra 0 and 2 with the multiplet absent in spectrum 1
                        // give y = [10.0, 0.0, 6.5].
                        integrationGroup[i] = indexMaps.get(i).getOrDefault(index, 0f);
                    }
                    integralResult.put(index, integrationGroup);
                }
                for (FitElement fitElement : fitElements) {
                    int multipletIndex = fitElement.getMultipletIndex();
                    // Boxed Float values are widened to a double array of one entry per spectrum;
                    // the element's multiplet index must be one of the reference multiplets,
                    // otherwise the lookup returns null.
                    double[] y = IntStream.range(0, integralResult.get(multipletIndex).length)
                            .mapToDouble(idx -> integralResult.get(multipletIndex)[idx])
                            .toArray();
                    fitElement.setY(y);
                    fitElement.setFitDataType(dataType);
                    // The fit result is reset every time y is replaced, so each new y is refitted
                    // from scratch by performFitting.
                    fitElement.resetFitResult();
                }
            } else if (dataType.equals("Peak")) {
                // Same per-spectrum multiplet maps as for validity; intensities are then taken
                // from these multiplets.
                List<Map<Integer, Multiplet>> indexMaps = ddList.stream()
                        .map(d -> d.getChildren(Multiplet.class).stream().filter(m -> m.getIndex() >= -1)
                                .collect(Collectors.toMap(Multiplet::getIndex, m -> m, (a, b) -> a)))
                        .collect(Collectors.toList());
                List<Map<Integer, Float>> intesityMaps = new ArrayList<>();
                // For T1 the peak position is fixed by the reference: in each reference multiplet
                // the peak with the largest intensity is found, and in every spectrum the
                // intensity at that same position within the matching multiplet is used, even when
                // another peak there is larger.
                if (fitType == FittingType.T1) {
                    Map<Integer, Integer> refPeakPositionMap = new HashMap<>();
                    for (Multiplet refMultiplet : refMultipletList) {
                        int multipletIdx = refMultiplet.getIndex();
                        List<Float> refIntensities = refMultiplet.getPeakIntensityList();
                        if (refIntensities == null || refIntensities.isEmpty())
                            continue;
                        // Strict greater-than keeps the first peak on ties. For example, reference
                        // intensities [2, 9, 5] give position 1; a spectrum whose multiplet has
                        // [-3, -7, 1] then contributes -7.
                        int maxPos = 0;
                        float maxVal = refIntensities.get(0);
                        for (int j = 1; j < refIntensities.size(); j++) {
                            if (refIntensities.get(j) > maxVal) {
                                maxVal = refIntensities.get(j);
                                maxPos = j;
                            }
                        }
                        refPeakPositionMap.put(multipletIdx, maxPos);
                    }
                    // Spectra without the matching multiplet, or whose multiplet has too few peaks
                    // for the reference position, get no entry and later default to 0.
                    for (int i = 0; i < indexMaps.size(); i++) {
                        Map<Integer, Multiplet> indexMap = indexMaps.get(i);
                        Map<Integer, Float> intensityMap = new HashMap<>();
                        for (Map.Entry<Integer, Integer> entry : refPeakPositionMap.entrySet()) {
                            int multipletIdx = entry.getKey().intValue();
                            int peakPos = entry.getValue().intValue();
                            Multiplet multiplet = indexMap.get(Integer.valueOf(multipletIdx));
                            if (multiplet == null)
                                continue;
                            List<Float> intensities = multiplet.getPeakIntensityList();
                            // The size check keeps a multiplet with fewer peaks than the reference
                            // from causing an index error.
                            if (intensities != null && peakPos < intensities.size()) {
                                intensityMap.put(Integer.valueOf(multipletIdx), intensities.get(peakPos));
                            }
                        }
                        intesityMaps.add(intensityMap);
                    }
                } else {
                    // For T2 and Dosy each spectrum contributes the largest peak intensity of each
                    // multiplet, taken from that spectrum's own multiplet.
                    for (int i = 0; i < indexMaps.size(); i++) {
                        Map<Integer, Multiplet> indexMap = indexMaps.get(i);
                        Map<Integer, Float> intensityMap = new HashMap<>();
                        Set<Integer> keys = indexMap.keySet();
                        for (Integer key : keys) {
                            Multiplet value = indexMap.get(key);
                            float maxIntensity = getMaxIntensityInMultiplet(value);
                            // -1 is the value getMaxIntensityInMultiplet returns for a null
                            // multiplet or missing intensity list, so such multiplets get no entry
                            // and default to 0 below.
                            if (maxIntensity == -1.0F)
                                continue;
                            intensityMap.put(key, Float.valueOf(maxIntensity));
                        }
                        intesityMaps.add(intensityMap);
                    }
                }
                // Assembly matches the integral case: one value per sorted spectrum in reference
                // multiplet order, 0 where a spectrum has no value.
                Map<Integer, Float[]> intensityResult = new LinkedHashMap<>();
                for (Multiplet multiplet : refMultipletList) {
                    int index = multiplet.getIndex();
                    Float[] intensityGroup = new Float[ddList.size()];
                    for (int i = 0; i < ddList.size(); i++) {
                        intensityGroup[i] = intesityMaps.get(i).getOrDefault(index, 0f);
                    }
                    intensityResult.put(index, intensityGroup);
                }
                for (FitElement fitElement : fitElements) {
                    int multipletIndex = fitElement.getMultipletIndex();
                    double[] y = IntStream.range(0, intensityResult.get(multipletIndex).length)
                            .mapToDouble(idx -> intensityResult.get(multipletIndex)[idx]).toArray();
                    fitElement.setY(y);
                    fitElement.setFitDataType(dataType);
                    fitElement.resetFitResult();
                }
            }
        } else if (analysisType.equals("Peak")) {
            if (fitType.equals(FittingType.T1)) {
                // Rows are spectra and columns are the sorted reference peaks, so entry [j][i] is
                // the point index in spectrum j matched to reference peak i, or -1 when no match
                // exists; a null matrix leaves every y unchanged.
                int[][] peakIndexMatrix = getPeakIndexMatrixByRefPeakList(ddList, refSpecNum, peakSearchEpsilon);
                if (peakIndexMatrix == null)
                    return;
                // Fitted peak curves stored with each spectrum under the key peakFittingCurves;
                // when present they supply the y value instead of the raw trace.
                List<List<FittingCurve>> fLists = FittingCurveUtil.getAllFittingCurveListFromNmrFile(ddList,
                        "peakFittingCurves");
                for (int i = 0; i < fitElements.size(); i++) {
                    FitElement fitElement = fitElements.get(i);
                    double[] y = new double[ddList.size()];
                    for (int j = 0; j < ddList.size(); j++) {
                        DiagData diagData = ddList.get(j);
                        // The trace part matches the data's real flag, so imaginary data is read
                        // when the spectrum is not shown as real.
                        float[] rawData = diagData.isReal() ? diagData.getTrace().getRealData() : diagData.getTrace().getImagData();
                        int peakIndex = peakIndexMatrix[j][i];
                        // An unmatched peak gives y 0 and clears that spectrum's validity flag in
                        // place; this writes into the array set by getValidForFitElement, which
                        // must already have run.
                        if (peakIndex == -1) {
                            y[j] = 0.0D;
                            fitElement.getValid()[j] = false;
                            continue;
                        }
                        FittingCurve fittingCurve = null;
                        if (fLists != null) {
                            fittingCurve = FittingCurveUtil.getFittingCurveByPeakIndex(fLists.get(j),
                                    peakIndex);
                        }
                        // Fitted data starts at the curve's left range point, so the offset is the
                        // peak index minus that start. For example, a peak at point 1040 with a
                        // curve starting at 1000 reads fitted value 40.
                        if (fittingCurve != null) {
                            int dataIndex = peakIndex - fittingCurve.getRangeLeftX();
                            y[j] = fittingCurve.getFittedData()[dataIndex];
                        } else {
                            y[j] = rawData[peakIndex];
                        }
                    }
                    fitElement.setY(y);
                    fitElement.setFitDataType(dataType);
                    fitElement.resetFitResult();
                }
            } else {
                // T2 and Dosy peaks are matched on icoshift-aligned spectra; getCdata holds the
                // aligned data indexed by aligned point first and spectrum second.
                icoshift_2 icoShift = IcoShiftUtil.icoShiftByDiagDataList(ddList);
                double[][] specData = icoShift.getCdata();
                // The matrix holds aligned point indices, not the spectra's own indices, so
                // entries must be converted back before looking up fitted curves.
                int[][] peakIndexMatrix = getPeakIndexMatrixByRefPeakListWithIcoShift(icoShift, ddList, refSpecNum,
                        peakSearchEpsilon);
                if (peakIndexMatrix == null)
                    return;
                double[][] dividedRange = IcoShiftUtil.getDividedRangeByDiagDataList(ddList);
                List<List<FittingCurve>> fLists = FittingCurveUtil.getAllFittingCurveListFromNmrFile(ddList,
                        "peakFittingCurves");
                for (int i = 0; i < fitElements.size(); i++) {
                    FitElement fitElement = fitElements.get(i);
                    double[] y = new double[ddList.size()];
                    for (int j = 0; j < ddList.size(); j++) {
                        int peakIndex = peakIndexMatrix[j][i];
                        if (peakIndex == -1) {
                            y[j] = 0.0D;
                            fitElement.getValid()[j] = false;
                            continue;
                        }
                        // Maps the aligned point of spectrum j back to that spectrum's own point
                        // index, using the same divided ranges the alignment used.
                        int sourcePeakIndex = IcoShiftUtil.convertIcoShiftToPeakIndex(icoShift,
                                dividedRange, peakIndex, j);
                        FittingCurve fittingCurve = null;
                        if (fLists != null) {
                            fittingCurve = FittingCurveUtil.getFittingCurveByPeakIndex(fLists.get(j),
                                    sourcePeakIndex);
                        }
                        // When no source index or fitted curve is found, the aligned data value at
                        // the aligned point is used instead of a fitted value.
                        if (sourcePeakIndex == -1 || fittingCurve == null) {
                            y[j] = specData[peakIndex][j];
                        } else {
                            int dataIndex = sourcePeakIndex - fittingCurve.getRangeLeftX();
                            y[j] = fittingCurve.getFittedData()[dataIndex];
                        }
                    }
                    fitElement.setY(y);
                    fitElement.setFitDataType(dataType);
                    fitElement.resetFitResult();
                }
            }
        }
    }

    /**
     * Returns null for empty input, an out-of-range reference number or a reference without peaks;
     * getYForFitElement then leaves y as it was.
     */
    private int[][] getPeakIndexMatrixByRefPeakList(List<DiagData> ddList, int refDiagNum, int epsilon) {
        if (ddList == null || ddList.isEmpty() || refDiagNum < 0 || refDiagNum >= ddList.size()) {
            return null;
        }
        DiagData refDiag = ddList.get(refDiagNum);
        List<Peak> refPeakList = refDiag.getChildren(Peak.class);
        if (refPeakList == null || refPeakList.isEmpty()) {
            return null;
        }
        Collections.sort(refPeakList);
        int row = ddList.size();
        int column = refPeakList.size();
        // Java fills the new matrix with zeros; the reference row and every other row are
        // overwritten below, so no zero survives as a match.
        int[][] peakIndexMatrix = new int[row][column];

        for (int i = 0; i < column; i++) {
            // The reference row holds the sorted reference peaks' own point indices, so each
            // reference peak trivially matches itself.
            peakIndexMatrix[refDiagNum][i] = refPeakList.get(i).getIndex();
        }
        // Each other row starts as all -1, which stays in place for spectra without peaks and for
        // columns no peak can be matched to.
        for (int i = 0; i < row; i++) {
            if (i != refDiagNum) {
                for (int j = 0; j < column; j++) {
                    peakIndexMatrix[i][j] = -1;
                }
                List<Peak> currentPeakList = ddList.get(i).getChildren(Peak.class);

                if (currentPeakList == null || currentPeakList.isEmpty()) {
                    continue;
                }
                Collections.sort(currentPeakList);
                // peakUsed marks peaks of this spectrum already taken by an exact match;
                // peakIndexFind marks columns already matched.
                BitSet peakUsed = new BitSet(currentPeakList.size());
                BitSet peakIndexFind = new BitSet(column);

                for (int j = 0; j < column; j++) {
                    Peak keyPeak = new Peak();
                    keyPeak.setIndex(peakIndexMatrix[refDiagNum][j]);
                    // First pass: an exact point-index match through binary search on the sorted
                    // list; the key peak carries only an index, so a hit depends on Peak ordering
                    // comparing by index.
                    int targetIndex = Collections.binarySearch(currentPeakList, keyPeak);
                    if (targetIndex >= 0) {
                        peakUsed.set(targetIndex);
                        peakIndexFind.set(j);
                        peakIndexMatrix[i][j] = currentPeakList.get(targetIndex).getIndex();
                    }
                }
                // Second pass runs only when some columns lack an exact match; it collects, for
                // each unmatched column, every unused peak within epsilon points of the reference
                // peak.
                if (peakIndexFind.cardinality() != column) {
                    Map<Integer, List<Integer>> peakIndexCandidate = new HashMap<>();
                    for (int j = 0; j < column; j++) {
                        if (peakIndexFind.get(j)) {
                            continue;
                        }
                        // Once every peak of this spectrum is taken by exact matches, no candidate
                        // can remain, so the search stops.
                        if (peakUsed.cardinality() == currentPeakList.size()) {
                            break;
                        }
                        // The inner while steps over runs of unused peaks and the outer for skips
                        // used ones, so every unused peak is compared once against the current
                        // column.
                        for (int m = 0; m < currentPeakList.size(); m++) {
                            if (peakUsed.get(m)) {
                                continue;
                            }
                            while (m < currentPeakList.size()) {
                                if (!peakUsed.get(m)) {
                                    if (Math.abs(currentPeakList.get(m).getIndex() - peakIndexMatrix[refDiagNum][j]) <= epsilon) {
                                        int peakIndex = currentPeakList.get(m).getIndex();
                                        peakIndexCandidate.computeIfAbsent(Integer.valueOf(j), k -> {
                                            return new ArrayList();
                                        }).add(Integer.valueOf(peakIndex));
                                    }
                                    ++m;
                                    continue;
                                }
                                break;
                            }
                        }
                    }
                    // No peak lies within epsilon of any unmatched column, so those columns keep
                    // -1.
                    if (peakIndexCandidate.isEmpty()) {
                        continue;
                    }
                    // Greedy assignment: each round picks the globally closest column and peak
                    // pair, assigns it, removes the column and removes that peak from every other
                    // column's list. For example, with reference peaks at 100 and 110, epsilon 5
                    // and candidates {104} for 100 and {104, 108} for 110, the pair 110 and 108
                    // (distance 2) wins first, then 100 gets 104.
                    while(!peakIndexCandidate.isEmpty()) {

                        Set<Integer> keySet = peakIndexCandidate.keySet();
                        int minDiff = Integer.MAX_VALUE;
                        int columnToSet = -1;
                        int peakIndexToSet = -1;
                        for (Integer refColumn : keySet) {
                            List<Integer> peakIndexList = peakIndexCandidate.get(refColumn);
                            if (peakIndexList == null || peakIndexList.isEmpty()) {
                                continue;
                            }
                            Collections.sort(peakIndexList);
                            for (Integer peakIndex : peakIndexList) {
                                int diff = Math.abs(peakIndex.intValue() - peakIndexMatrix[refDiagNum][refColumn.intValue()]);
                                if (diff < minDiff) {
                                    minDiff = diff;
                                    peakIndexToSet = peakIndex.intValue();
                                    columnToSet = refColumn.intValue();
                                }
                            }
                        }
                        // A strict less-than keeps the first pair found on ties; lists are sorted
                        // ascending, so within one column the lower point index wins.
                        peakIndexMatrix[i][columnToSet] = peakIndexToSet;
                        peakIndexCandidate.remove(Integer.valueOf(columnToSet));
                        // Removing the taken peak from the other lists keeps one peak from serving
                        // two columns; columns left with no candidates are dropped, which ends the
                        // loop once all lists are empty.
                        Iterator<Map.Entry<Integer, List<Integer>>> iterator = peakIndexCandidate.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Integer, List<Integer>> entry = iterator.next();
                            List<Integer> list = entry.getValue();
                            boolean hasTargetIndex = list.contains(Integer.valueOf(peakIndexToSet));
                            if (hasTargetIndex) {
                                // Only the taken peak is dropped from this column's candidates.
                                list.remove(Integer.valueOf(peakIndexToSet));
                            }
                            if (list.isEmpty()) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        }
        return peakIndexMatrix;
    }

    private int[][] getPeakIndexMatrixByRefPeakListWithIcoShift(icoshift_2 icoShift, List<DiagData> ddList,
                                                                int refDiagNum, int epsilon) {
        // Besides the checks of the plain matrix builder, aligned data and alignment indicators
        // must exist, or null is returned.
        if (icoShift.getCdata() == null || icoShift.getIndicators_4() == null || ddList == null || ddList.isEmpty()
                || refDiagNum < 0 || refDiagNum >= ddList.size()) {
            return null;
        }
        DiagData refDiag = ddList.get(refDiagNum);
        List<Peak> refPeakList = refDiag.getChildren(Peak.class);
        if (refPeakList == null || refPeakList.isEmpty()) {
            return null;
        }
        Collections.sort(refPeakList);
        int row = ddList.size();
        int column = refPeakList.size();
        int[][] peakIndexMatrix = new int[row][column];
        // The divided ranges must match those used when converting back in getYForFitElement,
        // since both come from the same spectra list.
        double[][] dividedRange = IcoShiftUtil.getDividedRangeByDiagDataList(ddList);
        int[] refPeakIndexIcoShiftArray = IcoShiftUtil.convertPeakIndexToIcoShift(icoShift, dividedRange, refPeakList,
                refDiagNum);
        // The reference row becomes the reference peaks converted to aligned indices, in sorted
        // reference-peak order, so column i still belongs to element i.
        peakIndexMatrix[refDiagNum] = refPeakIndexIcoShiftArray;

        for (int i = 0; i < row; i++) {
            if (i != refDiagNum) {
                for (int j = 0; j < column; j++) {
                    peakIndexMatrix[i][j] = -1;
                }
                List<Peak> currentPeakList = ddList.get(i).getChildren(Peak.class);
                if (currentPeakList == null || currentPeakList.isEmpty()) {
                    continue;
                }
                Collections.sort(currentPeakList);
                // Each spectrum's peaks are converted to aligned indices and then sorted, since
                // binary search needs ascending order.
                int[] currentPeakIndexArray = IcoShiftUtil.convertPeakIndexToIcoShift(icoShift, dividedRange,
                        currentPeakList, i);
                // Sorting the aligned indices means peakUsed positions refer to this sorted array,
                // not to the peak list.
                Arrays.sort(currentPeakIndexArray);
                BitSet peakUsed = new BitSet(currentPeakIndexArray.length);
                BitSet peakIndexFind = new BitSet(column);

                for (int j = 0; j < column; j++) {
                    // Exact matches compare aligned indices, so peaks shifted by the alignment can
                    // still match exactly.
                    int targetIndex = Arrays.binarySearch(currentPeakIndexArray, peakIndexMatrix[refDiagNum][j]);
                    if (targetIndex >= 0) {
                        peakUsed.set(targetIndex);
                        peakIndexFind.set(j);
                        peakIndexMatrix[i][j] = currentPeakIndexArray[targetIndex];
                    }
                }
                // Candidate search and greedy assignment follow the plain matrix builder step for
                // step, with epsilon measured in aligned points.
                if (peakIndexFind.cardinality() != column) {
                    Map<Integer, List<Integer>> peakIndexCandidate = new HashMap<>();
                    for (int j = 0; j < column; j++) {
                        if (peakIndexFind.get(j)) {
                            continue;
                        }
                        if (peakUsed.cardinality() == currentPeakIndexArray.length) {
                            break;
                        }
                        for (int m = 0; m < currentPeakIndexArray.length; m++) {
                            if (peakUsed.get(m)) {
                                continue;
                            }
                            while (m < currentPeakIndexArray.length && !peakUsed.get(m)) {
                                if (Math.abs(currentPeakIndexArray[m] - peakIndexMatrix[refDiagNum][j]) <= epsilon) {
                                    int peakIndex = currentPeakIndexArray[m];
                                    peakIndexCandidate.computeIfAbsent(Integer.valueOf(j),
                                            k -> new ArrayList<>()).add(Integer.valueOf(peakIndex));
                                }
                                ++m;
                            }
                        }
                    }
                    if (peakIndexCandidate.isEmpty()) {
                        continue;
                    }
                    // Each round assigns the closest remaining pair, so the number of rounds is at
                    // most the number of unmatched columns.
                    while (!peakIndexCandidate.isEmpty()) {
                        Set<Integer> keySet = peakIndexCandidate.keySet();
                        int minDiff = Integer.MAX_VALUE;
                        int columnToSet = -1;
                        int peakIndexToSet = -1;
                        // find the min difference in the peakIndexCandidate
                        for (Integer refColumn : keySet) {
                            List<Integer> peakIndexList = peakIndexCandidate.get(refColumn);
                            if (peakIndexList == null || peakIndexList.isEmpty()) {
                                continue;
                            }
                            Collections.sort(peakIndexList);
                            for (Integer peakIndex : peakIndexList) {
                                int diff = Math.abs(peakIndex - peakIndexMatrix[refDiagNum][refColumn]);
                                if (diff < minDiff) {
                                    minDiff = diff;
                                    peakIndexToSet = peakIndex.intValue();
                                    columnToSet = refColumn.intValue();
                                }
                            }
                        }
                        peakIndexMatrix[i][columnToSet] = peakIndexToSet;
                        peakIndexCandidate.remove(Integer.valueOf(columnToSet));
                        Iterator<Map.Entry<Integer, List<Integer>>> iterator = peakIndexCandidate.entrySet()
                                .iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Integer, List<Integer>> entry = iterator.next();
                            List<Integer> list = entry.getValue();
                            boolean hasTargetIndex = list.contains(Integer.valueOf(peakIndexToSet));
                            if (hasTargetIndex) {
                                // Only the taken index is removed from the other columns'
                                // candidate lists.
                                list.remove(Integer.valueOf(peakIndexToSet));
                            }
                            if (list.isEmpty()) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        }
        return peakIndexMatrix;
    }

    /**
     * Scans the sorted peaks and returns the point index of the first one within epsilon of the
     * reference peak, or -1. For example, reference 500 with epsilon 3 and peaks 490, 498, 502
     * returns 498.
     */
    private int getPeakIndexByRef(List<Peak> peakList, List<Peak> refPeakList, Peak refPeak, int epsilon) {
        if (peakList == null || peakList.isEmpty() || refPeakList == null || refPeakList.isEmpty() || refPeak == null
                || epsilon < 0) {
            return -1;
        }
        Collections.sort(peakList);
        int refPeakIndex = refPeak.getIndex();
        int targetIndex = -1;
        for (int i = 0; i < peakList.size(); i++) {
            int peakIndex = peakList.get(i).getIndex();
            // Because the list is sorted, a peak more than epsilon beyond the reference means no
            // later peak can match, so the scan stops early.
            if (peakIndex > refPeakIndex && peakIndex - refPeakIndex > epsilon)
                return targetIndex;
            if (Math.abs(peakIndex - refPeakIndex) <= epsilon) {
                targetIndex = peakIndex;
                break;
            }
        }
        return targetIndex;
    }

    private float getMaxIntensityInMultiplet(Multiplet multiplet) {
        if (multiplet == null) {
            NmrDPLog.proLogger().error("Multiplet is null in getMaxIntensityInMultiplet function!");
            // -1 is the absence marker that the intensity branch of getYForFitElement tests for.
            return -1;
        }
        List<Float> peakIntensityList = multiplet.getPeakIntensityList();
        if (peakIntensityList == null || peakIntensityList.isEmpty()) {
            NmrDPLog.proLogger().error("Peak Intensity List is null in getMaxIntensityInMultiplet function!");
            return -1;
        }
        // Collections.max throws on a null entry in the list; only a null or empty list is checked
        // first.
        return Collections.max(peakIntensityList);
    }

    /**
     * Get x data for fitting
     *
     * @return x
     */
    private double[] getX() {
        // x is read from the workspace that NmrDataCenter reports as active, while performFitting
        // checks Dosy parameters in the active graphical editor's workspace.
        double[] x = null;
        WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
        if (ws == null) {
            NmrDPLog.doubleProError("Failed to get workspace!");
            return null;
        }
        ParameterSet parameterSet = ws.getParameterSet("acquparas");
        if (parameterSet == null) {
            NmrDPLog.proLogger().error("Get parameter set failed :acquparas");
            return null;
        }
        // For T1 and T2 the acquisition parameter "array" names another parameter, whose array of
        // double values becomes x; a missing name or a failed read returns null.
        if (fitType == FittingType.T1 || fitType == FittingType.T2) {
            String arrayParName = ParamSetUtils.getStrParamter(parameterSet, "array");
            if (arrayParName == null) {
                NmrDPLog.proLogger().error("Failed to get array parameters from current workspace!");
                return null;
            }
            // The cast assumes the named parameter is a ParameterDouble; a null parameter fails
            // inside the try below and is reported as a failed read.
            ParameterDouble arrayPara = (ParameterDouble) ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, arrayParName);
            try {
                x = arrayPara.getArrayDoubleValue();
            } catch (Exception e) {
                NmrDPLog.doubleProError("Failed to get x values for fitting!");
                return null;
            }
        } else if (fitType == FittingType.Dosy) {
            // Dosy takes x from the gzcal parameter's array values.
            Parameter gzcal_para = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "gzcal");
            if (gzcal_para == null) {
                NmrDPLog.doubleProError(NLS.bind("Can't find parameter {0}!", "gzcal"));
                return null;
            }
            try {
                x = gzcal_para.getArrayDoubleValue();
            } catch (Exception e) {
                NmrDPLog.doubleProError("Failed to get x values for fitting!");
                return null;
            }
        }
        // Negative entries are turned positive, for example -0.5 becomes 0.5; any other fit type
        // leaves x null, which addFitElementFromDiagDatas reports as a failure.
        if (x != null) {
            for (int i = 0; i < x.length; i++)
                x[i] = Math.abs(x[i]);
        }
        return x;
    }

    /**
     * @return the fitType
     */
    public FittingType getFitType() {
        return this.fitType;
    }

    /**
     * @param type the fitType to set
     */
    public void setFitType(FittingType type) {
        // Changing the type updates every existing element, but x, y and validity are not read
        // again, so elements built for another type keep their old values.
        this.fitType = type;
        for (FitElement fitElement : fitElements)
            fitElement.setFittingType(type);
    }

    public List<FitElement> getFitElements() {
        // The live list, not a copy, so removals by callers affect every later step.
        return this.fitElements;
    }

    public void clearFitElements() {
        fitElements.clear();
    }

    /**
     * delete a fitElement
     *
     * @param index the delete position
     */
    public void removeElement(int index) {
        // The index is a position in the list, which follows the order elements were added.
        fitElements.remove(index);
    }

    /**
     * @param index the multiplet index of the fitElement
     * @return the fitElement to get
     */
    public FitElement getElementByMultipletIndex(int index) {
        // Indices of 0 or less are rejected and return null; otherwise the first element with that
        // multiplet index is returned, or null when none has it.
        if (index <= 0) {
            NmrDPLog.proLogger().error("Multiplet index is wrong!");
            return null;
        }
        FitElement target = null;
        for (FitElement fitElement : fitElements) {
            if (fitElement.getMultipletIndex() == index) {
                target = fitElement;
                break;
            }
        }

        return target;
    }

    /**
     * @param peakPosition the first peak position of the fitElement
     * @return the fitElement to get
     */
    public FitElement getElementByPeakPosition(Double peakPosition) {
        if (peakPosition == null) {
            NmrDPLog.proLogger().error("Peak position is wrong!");
            return null;
        }

        FitElement target = null;
        for (FitElement fitElement : fitElements) {
            double[] peakPositions = fitElement.getPeakPosition();
            if (peakPositions == null || peakPositions.length == 0) {
                continue;
            }
            // The first peak position is compared with a tolerance of 1e-9, so a position read
            // back from a table row finds the element it was written from.
            if (Math.abs(peakPositions[0] - peakPosition) < 1e-9) {
                target = fitElement;
                break;
            }
        }

        return target;
    }

    /**
     * get FittingTable input
     *
     * @param peakType the analysiseType
     * @return the all the FittingTable inputs
     */
    public List<FitTableElement> getTableInputForFittingTable(String peakType) {
        // One row per x point of each element, all in a single list; if any element lacks x, null
        // is returned and rows already built are discarded.
        if (fitElements.size() == 0 || peakType == null) {
            return null;
        }
        List<FitTableElement> tableInput = new ArrayList<>();
        for (FitElement fitElement : fitElements) {
            double[] x = fitElement.getX();
            // x decides the row count, so y, fitted y and valid arrays, when present, must have at
            // least as many entries.
            if (x == null || x.length == 0) {
                return null;
            }
            double y[] = fitElement.getY();
            double[] yFit = fitElement.getyFit();
            boolean[] valid = fitElement.getValid();
            if (peakType.equals("Multiplet")) {
                int multipletIndex = fitElement.getMultipletIndex();
                for (int i = 0; i < x.length; i++) {
                    Double currX = x[i];
                    Double currYReal = null;
                    if (y != null)
                        currYReal = y[i];
                    Double currYFit = null;
                    if (yFit != null) {
                        currYFit = yFit[i];
                    }
                    boolean currValid = true;
                    if (valid != null) {
                        currValid = valid[i];
                    }
                    // The row number is the spectrum position, which updateFitElementValidByTable
                    // later uses to index the valid array.
                    FitTableElement tableElement = new FitTableElement(Integer.valueOf(i), currX, currYReal, currYFit,
                            currValid, Integer.valueOf(multipletIndex));
                    tableInput.add(tableElement);
                }
            } else if (peakType.equals("Peak")) {
            }
        }
        return tableInput;
    }

    /**
     * get FittingTable input
     *
     * @param peakType   the analysiseType
     * @param fitElement the specified fitElement
     * @return the all the FittingTable inputs
     */
    public List<FitTableElement> getTableInputForFittingTable(String peakType, FitElement fitElement) {
        if (fitElement == null || peakType == null) {
            return null;
        }
        List<FitTableElement> tableInput = new ArrayList<>();
        double[] x = fitElement.getX();
        if (x == null || x.length == 0) {
            return null;
        }
        double[] y = fitElement.getY();
        double[] yFit = fitElement.getyFit();
        boolean[] valid = fitElement.getValid();
        if (peakType.equals("Multiplet")) {
            int multipletIndex = fitElement.getMultipletIndex();
            for (int i = 0; i < x.length; i++) {
                Double currX = x[i];
                Double currYReal = null;
                if (y != null)
                    currYReal = y[i];
                Double currYFit = null;
                if (yFit != null) {
                    currYFit = yFit[i];
                }
                boolean currValid = true;
                if (valid != null) {
                    currValid = valid[i];
                }
                FitTableElement tableElement = new FitTableElement(Integer.valueOf(i), currX, currYReal, currYFit,
                        currValid, Integer.valueOf(multipletIndex));
                tableInput.add(tableElement);
            }
        } else if (peakType.equals("Peak")) {
            // Peak rows are keyed by the element's first peak position, which
            // updateFitElementValidByTable uses to find the element again.
            double[] peakPositions = fitElement.getPeakPosition();
            if (peakPositions == null || peakPositions.length == 0) {
                return null;
            }
            double peakPosition = fitElement.getPeakPosition()[0];
            for (int i = 0; i < x.length; i++) {
                Double currX = x[i];
                Double currYReal = null;
                if (y != null)
                    currYReal = y[i];
                Double currYFit = null;
                if (yFit != null) {
                    currYFit = yFit[i];
                }
                boolean currValid = true;
                if (valid != null) {
                    currValid = valid[i];
                }
                // Missing y, fitted y or validity arrays give null values and a checked row, so a
                // table can be shown before fitting.
                FitTableElement tableElement = new FitTableElement(Integer.valueOf(i), currX, currYReal, currYFit,
                        currValid, Double.valueOf(peakPosition));
                tableInput.add(tableElement);
            }
        }
        return tableInput;
    }

    /**
     * getFitParas for FitTable input
     *
     * @return the fitParas
     */
    public List<String[]> getFitParasForReportTable(String dataType) {
        if (dataType == null) {
            return null;
        }
        List<FitElement> successfulElements = new ArrayList<>();
        for (FitElement fitElement : fitElements) {
            if (fitElement.isFitSuccess())
                successfulElements.add(fitElement);
        }
        if (successfulElements.isEmpty()) {
            NmrDPLog.proLogger().warn("No elements were successfully fitted!");
            return null;
        }
        // The peak type of the first successful element decides the first column for every row.
        String peakType = successfulElements.get(0).getPeakType();
        if (peakType == null) {
            return null;
        }
        List<String[]> dataToShow = new ArrayList<>();
        for (FitElement fitElement : successfulElements) {
            // Each report row has four cells: location, first value, second value, and the peak or
            // multiplet index.
            String[] dataLine = new String[4];
            double[] paras = fitElement.getFitParas();
            if (paras == null) {
                continue;
            }
            if (peakType.equals("Peak")) {
                dataLine[0] = "";
                double peakPosition[] = fitElement.getPeakPosition();
                String xunit = fitElement.getXunit();
                if (peakPosition != null && peakPosition.length >= 1) {
                    dataLine[0] = FormatUtil.doubleToString(Double.valueOf(peakPosition[0]), 3) + xunit;
                }
            } else {
                String xunit = fitElement.getXunit();
                String rangeStart = FormatUtil.doubleToString(Double.valueOf(fitElement.getRangeStart()), 3);
                String rangeEnd = FormatUtil.doubleToString(Double.valueOf(fitElement.getRangeEnd()), 3);
                String content = "[" + rangeStart + "—" + rangeEnd + "] " + xunit;
                dataLine[0] = content;
            }
            // For Dosy the first two fit parameters are shown in scientific format; for other
            // types the last two parameters are shown with three decimals.
            if (fitType.equals(FittingType.Dosy)) {
                dataLine[1] = FormatUtil.doubleToString(Double.valueOf(paras[0]), "0.000E0");
            } else {
                // The second-to-last fit parameter fills this cell for T1 and T2, with the last
                // one as the error.
                dataLine[1] = FormatUtil.doubleToString(Double.valueOf(paras[paras.length - 2]), 3);
            }
            if (fitType.equals(FittingType.Dosy)) {
                String diffusion = FormatUtil.doubleToString(Double.valueOf(paras[1]), "0.000E0");
                String content = diffusion + "m²/s";
                dataLine[2] = content;
            } else {
                String error = FormatUtil.doubleToString(Double.valueOf(paras[paras.length - 1]), 3);
                float err = Float.valueOf(error);
                // When the formatted error lies more than 1e-6 below the real value, 0.001 is
                // added. For example, if 0.01234 formats as 0.012, the difference 0.00034 triggers
                // it and 0.013 is shown.
                if (paras[paras.length - 1] - err > 1.0E-6) {
                    err = (float) (err + 0.001D);
                    error = FormatUtil.doubleToString(Double.valueOf(err), 3);
                }
                dataLine[2] = error;
            }
            // The last cell holds the point index for peaks and the multiplet index for regions.
            if (peakType.equals("Peak")) {
                dataLine[3] = Integer.toString(fitElement.getPeakIndex());
            } else if (peakType.equals("Multiplet")) {
                dataLine[3] = Integer.toString(fitElement.getMultipletIndex());
            }
            dataToShow.add(dataLine);
        }
        return dataToShow;
    }

    /**
     * update fitElement.valid by fitTable check
     *
     * @param tableLine the table line of the peak/multiplet
     * @param isValid isCheck
     * @param peakType multiplet/peak
     */
    public void updateFitElementValidByTable(FitTableElement tableLine, boolean isValid, String peakType) {
        if (tableLine == null || peakType == null) {
            NmrDPLog.proLogger().error("The param is null in updateFitElementValidByTable function!");
            return;
        }
        if (peakType.equals("Multiplet")) {
            Integer multipletIndex = tableLine.getMultipletIndex();
            if (multipletIndex == null) {
                return;
            }
            FitElement targetElement = getElementByMultipletIndex((int) multipletIndex);
            if (targetElement == null) {
                return;
            }
            int specNum = tableLine.getSpecNum();
            targetElement.getValid()[specNum] = isValid;
        } else if (peakType.equals("Peak")) {
            Double peakPosition = tableLine.getPeakPosition();
            if (peakPosition == null) {
                return;
            }
            FitElement targetElement = getElementByPeakPosition(peakPosition);
            if (targetElement == null) {
                return;
            }
            int specNum = tableLine.getSpecNum();
            targetElement.getValid()[specNum] = isValid;
        }
    }

    public List<FitElement> getSuccessfulFitElements() {
        List<FitElement> successfulElements = new ArrayList<>();
        for (FitElement fitElement : fitElements) {
            if (fitElement.isFitSuccess())
                successfulElements.add(fitElement);
        }
        return successfulElements;
    }

    /**
     * Export the fitting results to files
     *
     * @param fileType xml/txt/pdf
     */
    public void exportFittingResultToFile(int fileType) {
        // Only successful elements are exported; without any, the user is warned and no dialog
        // opens.
        List<FitElement> successElements = getSuccessfulFitElements();
        if (successElements.isEmpty()) {
            NmrDPLog.doubleProWarn("No fitting result!");
            return;
        }
        // The save dialog starts in the folder of the active data file.
        FileDialog fileDialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.SAVE);
        NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
        if (id == null || id.filePath == null) {
            NmrDPLog.proLogger().error("NmrId is null in exportFittingResultToFile function!");
            return;
        }
        File nmrFile = new File(id.filePath);
        String defaultFitFilePath = nmrFile.getParent();
        if (defaultFitFilePath == null) {
            NmrDPLog.proLogger().error("DefaultFitFilePath is null in exportFittingResultToFile function!");
            return;
        }
        fileDialog.setFilterPath(defaultFitFilePath);
        String fileName = nmrFile.getName();
        int dotIndex = fileName.lastIndexOf('.');
        // The default name drops the data file's last extension; a name starting with its only dot
        // is kept whole. For example, sample.fid with T1 gives sample_T1-fits.
        String nameWithoutExtension = (dotIndex > 0) ? fileName.substring(0, dotIndex) : fileName;
        if (fitType == FittingType.Dosy) {
            fileDialog.setFileName(nameWithoutExtension + "_Dosy-fits");
        } else if (fitType == FittingType.T1) {
            fileDialog.setFileName(nameWithoutExtension + "_T1-fits");
        } else if (fitType == FittingType.T2) {
            fileDialog.setFileName(nameWithoutExtension + "_T2-fits");
        }
        // fileType only sets the dialog filter; the format actually written is chosen from the
        // extension of the path the user picks.
        if (fileType == 1) {
            fileDialog.setFilterExtensions(new String[]{"*.xml"});
            fileDialog.setFilterNames(new String[]{"XML Files"});
        } else if (fileType == 2) {
            fileDialog.setFilterExtensions(new String[]{"*.txt"});
            fileDialog.setFilterNames(new String[]{"TXT Files"});
        } else if (fileType == 3) {
            fileDialog.setFilterExtensions(new String[]{"*.pdf"});
            fileDialog.setFilterNames(new String[]{"PDF Files"});
        }
        // A null path means the dialog was cancelled, and nothing is written.
        String filePath = fileDialog.open();
        if (filePath != null) {
            File targetFile = new File(filePath);
            // An existing file is overwritten only after confirmation; declining exits without
            // writing or messages.
            if (targetFile.exists()) {
                boolean result = MessageDialog.openConfirm(
                        Display.getCurrent().getActiveShell(),
                        "Confirm overwrite",
                        "File already exists. Do you want to overwrite it?");
                if (result) {
                    // The text after the last dot, compared without case, picks the writer; a path
                    // with no dot yields the whole path and ends in the format error.
                    String ext = filePath.substring(filePath.lastIndexOf(".") + 1);
                    switch (ext.toLowerCase()) {
                        case "txt":
                            writeFittingResultToTxtFile(successElements, filePath);
                            return;
                        case "xml":
                            XmlExporter.exportToXml(successElements, filePath);
                            return;
                        case "pdf":
                            PdfExporter.exportToPdf(successElements, filePath);
                            return;
                    }
                    // Reached only when the extension is not txt, xml or pdf.
                    NmrDPLog.doubleProError("File format error!");
                }
            } else {
                // Same extension dispatch as for an existing file, without the confirmation.
                String ext = filePath.substring(filePath.lastIndexOf(".") + 1);
                switch (ext.toLowerCase()) {
                    case "txt":
                        writeFittingResultToTxtFile(successElements, filePath);
                        return;
                    case "xml":
                        XmlExporter.exportToXml(successElements, filePath);
                        return;
                    case "pdf":
                        PdfExporter.exportToPdf(successElements, filePath);
                        return;
                }
                NmrDPLog.doubleProError("File format error!");
            }
        }
    }

    /**
     * Export fitting results to a txt file
     *
     * @param successfulFitelements
     * @param filePath
     */
    private void writeFittingResultToTxtFile(List<FitElement> successfulFitelements, String filePath) {
        // try-with-resources closes the writer even when a write fails; the list must not be
        // empty, since the first element supplies data type, peak type and unit.
        try (BufferedWriter bf = new BufferedWriter(new FileWriter((filePath)))) {
            //export : Fit model
            String fittingFunction = "Fit Model: " + fitType.getFunction();
            bf.write(fittingFunction);
            bf.newLine();
            bf.newLine();
            //export : I[t] Extract Mode
            String dataType = (successfulFitelements.get(0)).getFitDataType();
            // Data type, peak type and x unit of the first element are used for the whole file, so
            // all exported elements are assumed to share them.
            String peakType = (successfulFitelements.get(0)).getPeakType();
            String dataTypeString = dataType.equals("Peak") ? "Intensity" : "Integration";
            bf.write("I[t] Extract Mode: " + dataTypeString);
            bf.newLine();
            bf.newLine();
            //export : Fit Result
            bf.write("Fit Result:");
            bf.newLine();
            //export : fitResult title
            String xunit = (successfulFitelements.get(0)).getXunit();
            // The results header names the location column and then the two value columns that
            // depend on the fit type.
            StringBuilder resultSB = new StringBuilder();
            resultSB.append("     ");
            if (peakType == "Peak") {
                resultSB.append("Peak");
            } else if (peakType == "Multiplet") {
                resultSB.append("Region");
            }
            resultSB.append("(" + xunit + ")            ");
            if (fitType == FittingType.Dosy) {
                resultSB.append("I0              D");
            } else if (fitType == FittingType.T1) {
                resultSB.append("T1(s)              Error(s)");
            } else if (fitType == FittingType.T2) {
                resultSB.append("T2(s)              Error(s)");
            }
            bf.write(resultSB.toString());
            bf.newLine();
            //export : fitResult data
            for (int i = 0; i < successfulFitelements.size(); i++) {
                // One numbered line per element: location, then the two fit parameters; Dosy shows
                // the first parameter with one decimal and the second in scientific form, T1 and
                // T2 show the last two with six and eight decimals.
                FitElement currFitElement = successfulFitelements.get(i);
                bf.write((i + 1) + ". ");
                String column1 = null;
                if (peakType == "Peak") {
                    column1 = "   " + FormatUtil.doubleToString(currFitElement.getPeakPosition()[0], 3) + "       ";
                } else {
                    String rangeStart = FormatUtil.doubleToString(currFitElement.getRangeStart(), 3);
                    String rangeEnd = FormatUtil.doubleToString(currFitElement.getRangeEnd(), 3);
                    column1 = "[" + rangeStart + "," + rangeEnd + "]       ";
                }
                bf.write(column1);
                //column2
                String column2 = null;
                //column3
                String column3 = null;
                // The parameter array is read without a null check, so every exported element must
                // hold fit parameters.
                double[] fitParas = currFitElement.getFitParas();
                if (fitType == FittingType.Dosy) {
                    column2 = FormatUtil.doubleToString(fitParas[0], 1) + "         ";
                    column3 = FormatUtil.doubleToString(fitParas[1], "0.000E0");
                } else {
                    column2 = FormatUtil.doubleToString(fitParas[fitParas.length - 2], 6) + "         ";
                    column3 = FormatUtil.doubleToString(fitParas[fitParas.length - 1], 8);
                }
                bf.write(column2);
                bf.write(column3);
                bf.newLine();
            }
            bf.newLine();
            //export : Data List
            bf.write("Data List:");
            bf.newLine();
            // The data list repeats each element's location, then one line per x point with
            // measured and fitted y.
            for (int i = 0; i < successfulFitelements.size(); i++) {
                FitElement currFitElement = successfulFitelements.get(i);
                String line1 = null;
                if (peakType == "Peak") {
                    line1 = FormatUtil.doubleToString(currFitElement.getPeakPosition()[0], 3) + xunit;
                } else {
                    String rangeStart = FormatUtil.doubleToString(currFitElement.getRangeStart(), 3);
                    String rangeEnd = FormatUtil.doubleToString(currFitElement.getRangeEnd(), 3);
                    line1 = "[" + rangeStart + xunit + "," + rangeEnd + xunit + "]";
                }
                bf.write((i + 1) + ".  " + line1);
                bf.newLine();
                String column1Name = null;
                if (fitType == FittingType.Dosy) {
                    column1Name = "Gradient";
                } else {
                    column1Name = "DeltaTime(s)";
                }
                bf.write(column1Name);

                //column 2
                if (dataType == "Peak") {
                    // Each data line holds x with three decimals, then measured and fitted y with
                    // one decimal; fitted y must have at least as many entries as x.
                    bf.write("     PeakHeight          Fit");
                    bf.newLine();
                    double[] x = currFitElement.getX();
                    double[] peakPositon = currFitElement.getPeakPosition();
                    double[] yReal = currFitElement.getY();
                    double[] yFit = currFitElement.getyFit();
                    for (int j = 0; j < x.length; j++) {
                        String strX = FormatUtil.doubleToString(x[j], 3);
                        String strPeakPosition = FormatUtil.doubleToString(peakPositon[0], 3);
                        String strYReal = FormatUtil.doubleToString(yReal[j], 1);
                        String strYFit = FormatUtil.doubleToString(yFit[j], 1);
                        bf.write(strX + "             " + strYReal + "             " + strYFit);
                        bf.newLine();
                    }
                } else if (dataType == "Integral") {
                    bf.write("      Integral           Fit");
                    bf.newLine();
                    double[] x = currFitElement.getX();
                    double[] yReal = currFitElement.getY();
                    double[] yFit = currFitElement.getyFit();
                    for (int j = 0; j < x.length; j++) {
                        String strX = FormatUtil.doubleToString(x[j], 3);
                        String strYReal = FormatUtil.doubleToString(yReal[j], 1);
                        String strYFit = FormatUtil.doubleToString(yFit[j], 1);
                        bf.write(strX + "            " + strYReal + "            " + strYFit);
                        bf.newLine();
                    }
                }
                bf.newLine();
            }
            bf.close();
            NmrDPLog.doubleProInfo("Export to txt file success.");
        } catch (IOException e) {
            NmrDPLog.doubleProError("Export to txt file fail.");
            NmrDPLog.proLogger().error("Write fitting result to file error in writeFittingResultToFile function!" + e.getMessage());
        }
    }

    /**
     * Builds the same report as the text export into a string; the list must be non-empty, since
     * the first element supplies data type and x unit.
     */
    public String getFittingResultStringContent(List<FitElement> successfulFitelements) {
        StringBuilder content = new StringBuilder();
        // export : Fit model
        String fittingFunction = "Fit Model: " + this.fitType.getFunction();
        content.append(fittingFunction).append(System.lineSeparator()).append(System.lineSeparator());

        // export : Extract Mode
        String dataType = successfulFitelements.get(0).getFitDataType();
        // The raw data type string is written here, where the text export writes Intensity or
        // Integration.
        content.append("Y Extract Mode: " + dataType).append(System.lineSeparator())
                .append(System.lineSeparator());

        // export : Fit Result
        content.append("Fit Result:").append(System.lineSeparator());

        // export : fitResult title
        String xunit = successfulFitelements.get(0).getXunit();
        // Labels here follow the data type, while the text export follows the peak type.
        content.append("     ");
        if (dataType == "Peak") {
            content.append("Peak");
        } else if (dataType == "Integral") {
            content.append("Region");
        }
        content.append("(" + xunit + ")            ");
        if (this.fitType == FittingType.Dosy) {
            content.append("I0              D");
        } else if (this.fitType == FittingType.T1) {
            content.append("T1(s)              Error(s)");
        } else if (this.fitType == FittingType.T2) {
            content.append("T2(s)              Error(s)");
        }
        content.append(System.lineSeparator());

        // export : fitResult data
        for (int i = 0; i < successfulFitelements.size(); i++) {
            // Rows are not numbered, unlike the text export, but hold the same location and
            // parameter columns.
            FitElement currFitElement = successfulFitelements.get(i);
            String column1 = null;
            if (dataType == "Peak") {
                column1 = "    " + FormatUtil.doubleToString(currFitElement.getPeakPosition()[0], 3) + "       ";
            } else {
                String rangeStart = FormatUtil.doubleToString(currFitElement.getRangeStart(), 3);
                String rangeEnd = FormatUtil.doubleToString(currFitElement.getRangeEnd(), 3);
                column1 = "[" + rangeStart + "," + rangeEnd + "]       ";
            }
            content.append(column1);

            String column2 = null;
            String column3 = null;
            double[] fitParas = currFitElement.getFitParas();
            if (this.fitType == FittingType.Dosy) {
                column2 = FormatUtil.doubleToString(fitParas[0], 1) + "         ";
                column3 = FormatUtil.doubleToString(fitParas[1], "0.000E0");
            } else {
                column2 = FormatUtil.doubleToString(fitParas[fitParas.length - 2], 6) + "         ";
                column3 = FormatUtil.doubleToString(fitParas[fitParas.length - 1], 8);
            }
            content.append(column2);
            content.append(column3);
            content.append(System.lineSeparator());
        }
        content.append(System.lineSeparator());

        //export : Data List
        content.append("Data List:").append(System.lineSeparator());
        // Each element's block starts with its number and location, followed by the x column name
        // and one line per point.
        for (int i = 0; i < successfulFitelements.size(); i++) {
            FitElement currFitElement = successfulFitelements.get(i);

            String line1 = null;
            if (dataType == "Peak") {
                line1 = FormatUtil.doubleToString(currFitElement.getPeakPosition()[0], 3) + xunit;
            } else {
                String rangeStart = FormatUtil.doubleToString(currFitElement.getRangeStart(), 3);
                String rangeEnd = FormatUtil.doubleToString(currFitElement.getRangeEnd(), 3);
                line1 = "[" + rangeStart + xunit + "," + rangeEnd + xunit + "]";
            }
            content.append(i + 1 + " " + line1).append(System.lineSeparator());

            String column1Name = null;
            if (this.fitType == FittingType.Dosy) {
                column1Name = "Gradient";
            } else {
                column1Name = "DeltaTime(s)";
            }
            content.append(column1Name);

            // Measured and fitted y are written with one decimal for each x point.
            if (dataType == "Peak") {
                content.append("     PeakHeight          Fit");
                content.append(System.lineSeparator());
                double[] x = currFitElement.getX();
                double[] peakPositon = currFitElement.getPeakPosition();
                double[] yReal = currFitElement.getY();
                double[] yFit = currFitElement.getyFit();
                for (int j = 0; j < x.length; j++) {
                    String strX = FormatUtil.doubleToString(x[j], 3);
                    String strPeakPosition = FormatUtil.doubleToString(peakPositon[0], 3);
                    String strYReal = FormatUtil.doubleToString(yReal[j], 1);
                    String strYFit = FormatUtil.doubleToString(yFit[j], 1);
                    content.append(strX + "             " + strYReal + "             " + strYFit);
                    content.append(System.lineSeparator());
                }
            } else if (dataType == "Integral") {
                content.append("      Integral           Fit");
                content.append(System.lineSeparator());
                double[] x = currFitElement.getX();
                double[] yReal = currFitElement.getY();
                double[] yFit = currFitElement.getyFit();
                for (int j = 0; j < x.length; j++) {
                    String strX = FormatUtil.doubleToString(x[j], 3);
                    String strYReal = FormatUtil.doubleToString(yReal[j], 1);
                    String strYFit = FormatUtil.doubleToString(yFit[j], 1);
                    content.append(strX + "            " + strYReal + "            " + strYFit);
                    content.append(System.lineSeparator());
                }
            }

            content.append(System.lineSeparator());
        }
        return content.toString();
    }

}
