/*
 * Coordinates multiplet analysis across the spectra of one diagram editor. It switches the
 * interactive tool handlers tied to toolbar buttons, runs whole-spectrum actions on the target
 * DiagData, and copies one spectrum's multiplets to every other spectrum. Copying tags each
 * reference peak with its multiplet index and moves it to the nearest local maximum in each other
 * spectrum, either directly or through IcoShift-aligned data; it then rebuilds the multiplets from
 * the moved peaks and refits those that had fitting curves. The editor and the parameter set are
 * passed into the handlers it creates, and the mode methods read buttons from the button map, so
 * setEditor, setButtonMap and initialMultipletParamSet or setmParaSet must run first.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util;

import com.solrotra.nmr.analysis.exponentialfitting.model.PeakForMultiplet;
import com.solrotra.nmr.analysis.exponentialfitting.ui.MultipletManagerDialog;
import com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.IcoShiftUtil;
import com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.algorithm.Icoshift2.icoshift_2;
import com.solrotra.nmr.analysis.multiplets.curvefitting.FittingCurve;
import com.solrotra.nmr.analysis.multiplets.curvefitting.FittingCurveUtil;
import com.solrotra.nmr.analysis.multiplets.curvefitting.MultipletFittingAlgorithm;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisAlgorithm;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisParameterSet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisUtil1D;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.core.datacenter.MultipletList;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.gef.EditDomain;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;

public class MultipletAnalysisHandler {
	
	/**
	 * A null field means that mode is off. setCurrentHandler, setEditParamAsCurrentHandler and
	 * setZoomMode each call resetAllMode first, which disposes every handler and nulls its field,
	 * so at most one of these handlers is live after those calls.
	 */
	private RectMultipletAnalysisHandler threMultipletAnalysisHandler = null;
	private MultipletFittingHandler multipletFittingHandler = null; 
	private DeleteMultipletPeakHandler deleteSinglePeakHandler = null;
	private AddMultipletPeakHandler addPeakToMultipletHandler = null;
	private MergeMultipletHandler coupleMultipletHandler = null; 
	private SetIntensityThresHandler setThrePeakFigHandler = null;
	
	// Current Used Editor
	private DiagCommonEditor editor = null; 
	// Tool Buttons
	private HashMap<Integer,Button> buttonMap = null;
	
	// Parameter Set
	private MultipletAnalysisParameterSet mParaSet = null;
	
	// peak searching range
	private int peakSearchEpsilon = 20;

	// Apply current diagdata parameter including multiplets, and multiplets areas, peaks to all other diagcontainers
	public void applyMultipletToAllSpectrum() {		
		// check diagdata
		DiagData refDiagData = getTargetDiagData();
		if (refDiagData == null) {
			NmrDPLog.proLogger().error("DiagData is null in applyMultipletToAllSpectrum function!");
			return;
		}
		
		// confirm
		boolean confirmation = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Apply Confirm", "Whether to set the current spectrum as reference and apply its multiplets to all spectrum?");
		if (!confirmation) {
			NmrDPLog.doubleProInfo("Application cancel.");
			return;
		}
		
		// collect peaks
		List<Multiplet> refMultipletList = refDiagData.getChildren(Multiplet.class);
		// With no reference multiplets, every container, the reference included, is cleared of
		// peaks, multiplets and fitting curves, so applying an empty reference wipes the analysis
		// from all spectra.
		if (refMultipletList.isEmpty()) {
			for (DiagContainer dc : editor.getDiagContainers()) {
				DiagData dd = (DiagData) dc.getProperty(DPElementType.DiagData1D);	
				if (dd == null) {
					continue;
				}
				dd.clearChildren(Peak.class);
				dd.clearChildren(Multiplet.class);
				dd.clearChildren(FittingCurve.class);
			}			
			NmrDPLog.doubleProInfo("Application success.");
			return;
		}
		// Flattens the reference multiplets into one list of peaks, each tagged with the index of
		// its owning multiplet, so addMultipletByRefMultipletList can regroup them after they have
		// moved; the list is then put in PeakForMultiplet's natural order.
		List<PeakForMultiplet> refPeakList = new ArrayList<PeakForMultiplet>();		
		for (Multiplet refMultiplet : refMultipletList) {
			List<Peak> peakList = refMultiplet.getPeakList();
			for (Peak peak : peakList) {
				PeakForMultiplet peakForMultiplet = new PeakForMultiplet();
				peakForMultiplet.setMultipletIndex(refMultiplet.getIndex());
				peakForMultiplet.setIndex(peak.getIndex());
				peakForMultiplet.setValue(peak.getValue());
				refPeakList.add(peakForMultiplet);
			}
		}	
		Collections.sort(refPeakList);
		
		// collect fitted multiplets 
		List<FittingCurve> refFittingCurveList = refDiagData.getChildren(FittingCurve.class);
		List<Integer> multipletFittedIndexList = null;
		if (refFittingCurveList != null && !refFittingCurveList.isEmpty()) {
			// Keeps each multiplet index that has at least one fitting curve, once; curves on
			// multiplets 3, 1 and 3 give the list [1, 3].
			multipletFittedIndexList = refFittingCurveList.stream().map(fc -> fc.getPeakOrMultipletIndex()).distinct().collect(Collectors.toList());
			Collections.sort(multipletFittedIndexList);
		} 
				
		// add to other diagdata
		List<DiagContainer> dcList = editor.getDiagContainers();
		if (dcList == null || dcList.isEmpty()) {
			NmrDPLog.proLogger().error("DiagContainer is null in applyMultipletToAllSpectrum function!");
			return;
		}
		
		for (DiagContainer dc : dcList) {
			DiagData dd = (DiagData) dc.getProperty(DPElementType.DiagData1D);
			
			// The reference is skipped by identity, so its own peaks, multiplets and curves stay
			// as they are.
			if (dd == refDiagData || dd == null) {
				continue;
			}
			
			// remove current multiplets and fitting curves
			dd.clearChildren(Peak.class);
			dd.clearChildren(Multiplet.class);
			dd.clearChildren(FittingCurve.class);
				
			// add peak to diagdata
			List<PeakForMultiplet> newPeakList = getPeakListByRefPeakList(dd, refPeakList);
			// A null list comes only from the argument check in getPeakListByRefPeakList; by then
			// the container has already been cleared, so it is left empty.
			if (newPeakList == null) {
				continue;
			}
			
			// add multiplet to diagdata
			addMultipletByRefMultipletList(dd, refMultipletList, newPeakList);
			
			// add fitting curves to diagdata
			if (multipletFittedIndexList != null && !multipletFittedIndexList.isEmpty()) {
				// Refitting runs only after the new multiplets are attached, because
				// addFittingCurveByRef looks them up among the children of dd.
				addFittingCurveByRef(dd, multipletFittedIndexList);
			}			
		}
			
		NmrDPLog.doubleProInfo("Application success!");
		return;
	}
	
	// Apply current diagdata parameter including multiplets, multiplets areas, peaks to all other diagcontainers using IcoShift algorithm
	public void applyMultipletToAllSpectrumWithIcoShift() {
		// check diagdata
		DiagData refDiagData = getTargetDiagData();
		if (refDiagData == null) {
			NmrDPLog.proLogger().error("DiagData is null in applyMultipletToAllSpectrum function!");
			return;
		}
		
		// confirm
		boolean confirmation = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), "Apply Confirm", "Whether to set the current spectrum as reference and apply its multiplets to all spectrum?");
		if (!confirmation) {
			NmrDPLog.doubleProInfo("Application cancel.");
			return;
		}
		
		// collect peaks
		List<Multiplet> refMultipletList = refDiagData.getChildren(Multiplet.class);
		if (refMultipletList.isEmpty()) {
			for (DiagContainer dc : editor.getDiagContainers()) {
				DiagData dd = (DiagData) dc.getProperty(DPElementType.DiagData1D);	
				if (dd == null) {
					continue;
				}
				dd.clearChildren(Peak.class);
				dd.clearChildren(Multiplet.class);
				dd.clearChildren(FittingCurve.class);
			}			
			NmrDPLog.doubleProInfo("Application success.");
			return;
		}
		List<PeakForMultiplet> refPeakList = new ArrayList<PeakForMultiplet>();		
		for (Multiplet refMultiplet : refMultipletList) {
			List<Peak> peakList = refMultiplet.getPeakList();
			for (Peak peak : peakList) {
				PeakForMultiplet peakForMultiplet = new PeakForMultiplet();
				peakForMultiplet.setMultipletIndex(refMultiplet.getIndex());
				peakForMultiplet.setIndex(peak.getIndex());
				peakForMultiplet.setValue(peak.getValue());
				refPeakList.add(peakForMultiplet);
			}
		}	
		Collections.sort(refPeakList);
		
		// icoshift 
		icoshift_2 icoShift = IcoShiftUtil.icoShift(editor.getDiagContainers());
		double[][] dividedRange = IcoShiftUtil.getDividedRange(editor.getDiagContainers());
		int refDiagNum = ((DiagContainer) refDiagData.getParent()).getNo();
		List<PeakForMultiplet> refPeakIcoShiftList = IcoShiftUtil.convertPeakIndexForMultipletToIcoShift(icoShift, dividedRange, refPeakList, refDiagNum);
		
		// collect fitted multiplets 
		List<FittingCurve> refFittingCurveList = refDiagData.getChildren(FittingCurve.class);
		List<Integer> multipletFittedIndexList = null;
		if (refFittingCurveList != null && !refFittingCurveList.isEmpty()) {
			multipletFittedIndexList = refFittingCurveList.stream().map(fc -> fc.getPeakOrMultipletIndex()).distinct().collect(Collectors.toList());
			Collections.sort(multipletFittedIndexList);
		} 
				
		// add to other diagdata
		List<DiagContainer> dcList = editor.getDiagContainers();
		if (dcList == null || dcList.isEmpty()) {
			NmrDPLog.proLogger().error("DiagContainer is null in applyMultipletToAllSpectrum function!");
			return;
		}
		
		for (DiagContainer dc : dcList) {
			DiagData dd = (DiagData) dc.getProperty(DPElementType.DiagData1D);
			
			if (dd == refDiagData || dd == null) {
				continue;
			}
			
			// The container number selects this spectrum's column in the aligned data and drives
			// the conversion back to a raw index of this spectrum.
			int diagNum = dc.getNo();
			
			// remove current multiplets and fitting curves
			dd.clearChildren(Peak.class);
			dd.clearChildren(Multiplet.class);
			dd.clearChildren(FittingCurve.class);
				
			// add peak to diagdata
			List<PeakForMultiplet> newPeakList = getPeakListByRefPeakListIcoShift(dd, refPeakIcoShiftList, icoShift, diagNum, dividedRange);
			if (newPeakList == null) {
				continue;
			}
			
			// add multiplet to diagdata
			addMultipletByRefMultipletList(dd, refMultipletList, newPeakList);
			
			// add fitting curves to diagdata
			if (multipletFittedIndexList != null && !multipletFittedIndexList.isEmpty()) {
				addFittingCurveByRef(dd, multipletFittedIndexList);
			}			
		}
			
		NmrDPLog.doubleProInfo("Application success!");
		return;
	}
	
	// add fitting curves based on reference
	private void addFittingCurveByRef(DiagData dd, List<Integer> multipletFittedIndexList) {
		if (dd == null || multipletFittedIndexList == null || multipletFittedIndexList.isEmpty()) {
			NmrDPLog.proLogger().error("The param is null in addFittingCurveByRef function!");
			return;
		}
		
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		if (multipletList == null || multipletList.isEmpty()) {
			return;
		}
		
		for (Integer multipletIndex : multipletFittedIndexList) {
			Multiplet multipletToFit = MultipletAnalysisUtil1D.findMultipletByIndex(multipletList, multipletIndex);
			if (multipletToFit == null) {
				continue;
			}
			
			MultipletFittingAlgorithm.MultipletCurveFitting(dd, multipletToFit, mParaSet);
		}
		
		return;
	}
	
	// add multiplet based on reference
	private void addMultipletByRefMultipletList(DiagData dd, List<Multiplet> refMultipletList, List<PeakForMultiplet> peakList) {
		// Builds one new multiplet per multiplet index from peaks already snapped onto dd. Each
		// copies its kind from the reference multiplet and, unless the index is -2, gets a shifted
		// range and a rescaled integration label.
		if (dd == null || refMultipletList == null || refMultipletList.isEmpty() || peakList == null || peakList.isEmpty()) {
			NmrDPLog.proLogger().error("The param is null in addMultipletByRefMultipletList function!");
			return;
		}
		
		Map<Integer, List<Peak>> candidateGroups = new HashMap<>();
	    Set<Integer> invalidGroups = new HashSet<>();

	    // group peaks by multiplet; a single invalid peak drops its whole group
	    for (PeakForMultiplet peak : peakList) {
	        int key = peak.getMultipletIndex();
	        // The invalid check runs first so that, once a group has seen an invalid peak, later
	        // valid peaks of that group cannot recreate it through computeIfAbsent.
	        if (invalidGroups.contains(key)) {
	            continue;
	        }
	        
	        if (!peak.isValid()) {
	            invalidGroups.add(key);
	            candidateGroups.remove(key);
	            continue;
	        }
	        
	        candidateGroups.computeIfAbsent(key, k -> new ArrayList<>()).add(peak);
	    }
	    
	    // add
	    float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();	    
	    // Multiplets are created in the HashMap's iteration order of the multiplet indices, not in
	    // sorted order.
	    Set<Integer> keys = candidateGroups.keySet();
	    List<Multiplet> newMultipletList = new ArrayList<>();
	    for (Integer key : keys) {
	    	List<Peak> multipletPeakList = candidateGroups.get(key);
	    	
	    	Multiplet newMultiplet = new Multiplet();
	    	newMultiplet.setIndex(key);
	    	newMultiplet.setForFitting(true);
	    	newMultiplet.setCouplingConstantList(new ArrayList<>());
	    	newMultiplet.setPeakList(multipletPeakList);	    		    	
	    	
	    	List<Float> peakIntensityList = new ArrayList<>();
	    	for (Peak newPeak : multipletPeakList) {
	    		// Intensities come from the real or imaginary trace, matching dd, at each peak's
	    		// index, so every peak index must lie within the trace.
	    		peakIntensityList.add(rawData[newPeak.getIndex()]);
	    	}
	    	newMultiplet.setPeakIntensityList(peakIntensityList);	    	
	    	
	    	Multiplet refMultiplet = MultipletAnalysisUtil1D.findAllMultipletByIndex(refMultipletList, key);
	    	// When no reference multiplet has this index, the group is dropped here, but its peaks
	    	// were already added to dd as children.
	    	if (refMultiplet == null) {
	    		NmrDPLog.proLogger().error("The multiplet with specified index is not found!");
	    		continue;
	    	} else {
	    		newMultiplet.setKind(refMultiplet.getKind());	    		
	    	}	    	
	    	
	    	// Groups keyed -2 get no range, integration value or label; they carry only peaks,
	    	// intensities and kind.
	    	if (key != -2) {	    		
	    		// multiplet range
	    		int[] range = new int[2];
	    		range[0] = refMultiplet.getRangeLeftX();
	    		range[1] = refMultiplet.getRangeRightX();
	    		
	    		int minRefPeakIndex = Collections.min(refMultiplet.getPeakList()).getIndex();
	    		int maxRefPeakIndex = Collections.max(refMultiplet.getPeakList()).getIndex();
	    		int minNewPeakIndex = Collections.min(multipletPeakList).getIndex();
	    		int maxNewPeakIndex = Collections.max(multipletPeakList).getIndex();
	    		
	    		// The left edge moves by the shift of the lowest peak and the right edge by the
	    		// shift of the highest, taken by Peak's natural ordering. Example: a reference
	    		// range 200..260 with reference peaks at 210 and 250, and new peaks at 213 and
	    		// 252, gives a new range of 203..262.
	    		int leftRangeDelta = minNewPeakIndex - minRefPeakIndex;
	    		int rightRangeDelta = maxNewPeakIndex - maxRefPeakIndex;
	    		
	    		range[0] += leftRangeDelta;
	    		range[1] += rightRangeDelta;
	    		
	    		newMultiplet.setRangeLeftX(range[0]);
	    		newMultiplet.setRangeRightX(range[1]);
	    		
	    		// integrations
	    		newMultiplet.setIntegrationValue(MultipletAnalysisAlgorithm.calculateIntegrationValue(dd, range));
	    		
	    		float oldIntegrationValue = refMultiplet.getIntegrationValue();
	    		float oldIntegrationLabel = refMultiplet.getIntegrationLabel();
	    		float newIntegrationValue = newMultiplet.getIntegrationValue();
	    		// The label keeps the reference's ratio of label to integral; a reference value of
	    		// 50 with label 2 and a new integral of 75 give a label of 3.
	    		newMultiplet.setIntegrationLabel(newIntegrationValue / oldIntegrationValue * oldIntegrationLabel);
	    	}
	    	
	    	newMultipletList.add(newMultiplet);
	    }
	    // All rebuilt multiplets are attached together after the loop.
	    dd.addChildren(newMultipletList);		
	    
		return;
	}
	
	// get peak list based on reference
	private List<PeakForMultiplet> getPeakListByRefPeakList(DiagData dd, List<PeakForMultiplet> refPeakList) {
		// Maps each reference peak to the nearest local maximum within peakSearchEpsilon points in
		// dd, falling back to the reference index when none is found. The result is then
		// de-duplicated, sorted and attached to dd as peak children.
		if (dd == null || refPeakList == null || refPeakList.isEmpty()) {
			NmrDPLog.proLogger().error("The param is null in getPeakListByRefPeakList function!");
			return null;
		}
		
		List<PeakForMultiplet> peakList = new ArrayList<PeakForMultiplet>();
		for (PeakForMultiplet refPeak : refPeakList) {
			PeakForMultiplet newPeak = new PeakForMultiplet();
			
			int peakIndex = findNearPeakIndex(dd, refPeak.getIndex());
			// findNearPeakIndex returns -1 both when no local maximum lies in the window and when
			// the reference index lies outside dd, so either way the unchanged reference index is
			// used.
			if (peakIndex == -1) {
				peakIndex = refPeak.getIndex();
			}
			
			newPeak.setIndex(peakIndex);
			newPeak.setValue(DiagDataUtils.getXValueByIndex(peakIndex, dd));
			newPeak.setMultipletIndex(refPeak.getMultipletIndex());
			
			peakList.add(newPeak);
		}
		
		// valid peaks
		List<PeakForMultiplet> validPeakList = new ArrayList<>();
		// When two reference peaks land on the same index, only the first one and its multiplet
		// index are kept, so the other multiplet loses that peak.
		addAndSortForMultipletPeak(validPeakList, peakList);
		dd.addChildren(validPeakList);
		
		return validPeakList;
	}
		
	// get peak list based on reference using IcoShift algorithm
	private List<PeakForMultiplet> getPeakListByRefPeakListIcoShift(DiagData dd, List<PeakForMultiplet> refPeakList, icoshift_2 icoShift, int diagNum, double[][] dividedRange) {
		// Needs an IcoShift result with aligned data and indicators, and a non-negative container
		// number. The reference peaks are already in aligned coordinates here. An empty reference
		// list passes this check and yields an empty result.
		if (icoShift.getCdata() == null || icoShift.getIndicators_4() == null || dividedRange == null || refPeakList == null || diagNum < 0 || dd == null) {
			NmrDPLog.proLogger().error("The param is null in getPeakListByRefPeakListIcoShift function!");
			return null;
		}
		
		List<PeakForMultiplet> peakList = new ArrayList<PeakForMultiplet>();
		for (PeakForMultiplet refPeak : refPeakList) {
			PeakForMultiplet newPeak = new PeakForMultiplet();
			
			// The search runs on this spectrum's column of the aligned data. Its result, or the
			// fallback reference index, is then converted back to a raw index of dd before use.
			int peakIndex = findNearPeakIndexWithIcoShift(icoShift.getCdata(), diagNum, refPeak.getIndex());
			if (peakIndex == -1) {
				peakIndex = refPeak.getIndex();
			}
			peakIndex = IcoShiftUtil.convertIcoShiftToPeakIndex(icoShift, dividedRange, peakIndex, diagNum);
			
			newPeak.setIndex(peakIndex);
			newPeak.setValue(DiagDataUtils.getXValueByIndex(peakIndex, dd));
			newPeak.setMultipletIndex(refPeak.getMultipletIndex());
			
			peakList.add(newPeak);
		}
		
		// valid peaks
		List<PeakForMultiplet> validPeakList = new ArrayList<>();
		addAndSortForMultipletPeak(validPeakList, peakList);
		dd.addChildren(validPeakList);
		
		return validPeakList;
	}
	
	// find nearest peak based on target peak and epsilon range
	private int findNearPeakIndex(DiagData dd, int refPeakIndex) {
		// Returns the index of the local maximum of the absolute signal closest to refPeakIndex
		// within plus or minus peakSearchEpsilon points. It returns -1 when refPeakIndex lies
		// outside the data or no maximum is found. With the default of 20 and a reference at 100,
		// the window is 80..120, clipped to 0 and size minus 1 at the edges.
		if (dd == null || refPeakIndex < 0 || refPeakIndex > dd.getDataSize() - 1) {
			NmrDPLog.proLogger().error("No diagdata in findNearPeakIndex function!");
			return -1;
		}
		
		float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
		
		// range
		int startIndex = refPeakIndex - peakSearchEpsilon;
		if (startIndex < 0) {
			startIndex = 0;
		}
		int endIndex = refPeakIndex + peakSearchEpsilon;
		if (endIndex > dd.getDataSize() - 1) {
			endIndex = dd.getDataSize() - 1;
		}
		
		// pick up peaks
		List<Integer> peakIndexList = new ArrayList<>();
		for (int i = startIndex; i <= endIndex; i++) {
			// A point counts as a peak only if its absolute value is strictly above both
			// neighbours on each side, two points out. The first two and last two points are
			// skipped so that i - 2 and i + 2 stay in bounds, and a flat top of equal values
			// yields no peak.
			if (i < 2 || i + 2 >= dd.getDataSize()) {
				continue;
			}
			
			boolean isLeftHigher = Math.abs(rawData[i]) > Math.abs(rawData[i - 1]) && Math.abs(rawData[i]) > Math.abs(rawData[i - 2]);
			boolean isRightHigher = Math.abs(rawData[i]) > Math.abs(rawData[i + 1]) && Math.abs(rawData[i]) > Math.abs(rawData[i + 2]);
			if (isLeftHigher && isRightHigher) {
				peakIndexList.add(i);
			}
		}
		
		// find nearest; ties go to the higher peak, then to the lower index
		int nearestIndex = -1;
        // Example: for a reference at 100 with maxima at 95 and 105, both are 5 away, so the
        // larger absolute value wins; if the two are equal, 95 is kept as the lower index.
        int minDistance = Integer.MAX_VALUE;
        float maxPeakValue = Float.MIN_VALUE;
        for (int index : peakIndexList) {
            int distance = Math.abs(index - refPeakIndex);

            if (distance < minDistance) {
                minDistance = distance;
                nearestIndex = index;
                maxPeakValue = Math.abs(rawData[index]);
            } else if (distance == minDistance) {
                if (Math.abs(rawData[index]) > maxPeakValue) {
                    nearestIndex = index;
                    maxPeakValue = Math.abs(rawData[index]);
                } else if (Math.abs(rawData[index]) == maxPeakValue) {
                    if (index < nearestIndex) {
                        nearestIndex = index;
                    }
                }
            }
        }
                
        return nearestIndex;
	}

	// find nearest peak based on target peak and epsilon range, using IcoShift data
	private int findNearPeakIndexWithIcoShift(double[][] specData, int diagNum, int refPeakIndex) {
		// Same search as findNearPeakIndex, but over one column of the aligned matrix. Rows are
		// data points and diagNum selects the spectrum, so the bounds use the row count.
		if (specData == null || refPeakIndex < 0 || refPeakIndex >= specData.length) {
			NmrDPLog.proLogger().error("No diagdata in findNearPeakIndexWithIcoShift function!");
			return -1;
		}
						
		// range
		int startIndex = refPeakIndex - peakSearchEpsilon;
		if (startIndex < 0) {
			startIndex = 0;
		}
		int endIndex = refPeakIndex + peakSearchEpsilon;
		if (endIndex > specData.length - 1) {
			endIndex = specData.length - 1;
		}
		
		// pick up peaks
		List<Integer> peakIndexList = new ArrayList<>();
		for (int i = startIndex; i <= endIndex; i++) {
			if (i < 2 || i + 2 >= specData.length) {
				continue;
			}
			
			boolean isLeftHigher = Math.abs(specData[i][diagNum]) > Math.abs(specData[i - 1][diagNum]) && Math.abs(specData[i][diagNum]) > Math.abs(specData[i - 2][diagNum]);
			boolean isRightHigher = Math.abs(specData[i][diagNum]) > Math.abs(specData[i + 1][diagNum]) && Math.abs(specData[i][diagNum]) > Math.abs(specData[i + 2][diagNum]);
			if (isLeftHigher && isRightHigher) {
				peakIndexList.add(i);
			}
		}
		
		// find nearest; ties go to the higher peak, then to the lower index
		int nearestIndex = -1;
        int minDistance = Integer.MAX_VALUE;
        double maxPeakValue = Double.MIN_VALUE;
        for (int index : peakIndexList) {
            int distance = Math.abs(index - refPeakIndex);

            if (distance < minDistance) {
                minDistance = distance;
                nearestIndex = index;
                maxPeakValue = Math.abs(specData[index][diagNum]);
            } else if (distance == minDistance) {
                if (Math.abs(specData[index][diagNum]) > maxPeakValue) {
                    nearestIndex = index;
                    maxPeakValue = Math.abs(specData[index][diagNum]);
                } else if (Math.abs(specData[index][diagNum]) == maxPeakValue) {
                    if (index < nearestIndex) {
                        nearestIndex = index;
                    }
                }
            }
        }
        
        return nearestIndex;
	}

	// auto analysis
	public void autoAnalysisMultipletForFullSpectrum() {
		// Runs automatic multiplet detection with the shared parameter set on the target spectrum,
		// after ending any active interactive mode.
		DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();		
		if (editPart != null) {
			setZoomMode();			
			MultipletAnalysisUtil1D.autoMultipletAnalysis((DiagData) editPart.getModel(),mParaSet);
		}
		else {
			NmrDPLog.doubleProError("No target diagData!");
		}
	}	
	
	// open multiplet manager
	public void openMultipletManager() {
		// get current diagEditPart
		DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();
		// The zoom mode is restored before the model and selection checks, so any active handler
		// is disposed even when the dialog does not open.
		if (editPart != null) {	
			setZoomMode();			
			if (editPart.getModel() == null || !(editPart.getModel() instanceof DiagData)) {
				return;
			}
			
			// get diagData from diagContainer
			DiagData diagData = ((DiagData)editPart.getModel());
			
			// get multiplets
			List<Multiplet> multiplets = diagData.getChildren(Multiplet.class);
			
			// get selected multiplet
			Multiplet selectedMultiplet = MultipletAnalysisUtil1D.findSelectedMultiplet(multiplets);
			if (selectedMultiplet == null) {
				NmrDPLog.doubleProError("Please select a multiplet first!");
				return;
			}
			
			// open the dialog for managing multiplet
			MultipletManagerDialog dialog = new MultipletManagerDialog(Display.getDefault().getActiveShell(), selectedMultiplet, diagData);
			dialog.open();
		}
		else {
			NmrDPLog.doubleProError("No target diagData!");
		}
	}	
	
	// delete selected multiplet
	public void deleteSelectedMultiplet() {
		// get current diagEditPart
		DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();		
		if (editPart != null) {
			setZoomMode();
			MultipletAnalysisUtil1D.deleteSelectedMultiplet((DiagData) editPart.getModel());
		}
		else {
			NmrDPLog.doubleProError("No target diagData!");
		}
	}
	
	// delete selected fitting curve
	public void deleteSelectedFittingCurve() {
		// setZoomMode disposes every interactive handler before the selected curve is removed; a
		// null target is passed on to FittingCurveUtil as is.
		setZoomMode();
		FittingCurveUtil.deleteSelectedFittingCurve(getTargetDiagData());
	}
	
	// delete all fitting curve
	public void deleteAllFittingCurve() {
		setZoomMode();
		FittingCurveUtil.deleteAllFittingCurve(getTargetDiagData());
	}
	
	// delete all multiplets
	public void deleteAllMultiplets() {
		// get current diagEditPart
		DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();		
		if (editPart != null) {
			setZoomMode();
			MultipletAnalysisUtil1D.deleteAllMultiplets((DiagData) editPart.getModel());
		}
		else {
			NmrDPLog.doubleProError("No target diagData!");
		}
	}
	
	/**
	 * Loads the parameter set once, from the file when one is stored and as defaults otherwise;
	 * later calls return the cached set until setmParaSet replaces it.
	 */
	public MultipletAnalysisParameterSet initialMultipletParamSet() {
		if(mParaSet == null) {
			if(MultipletAnalysisUtil1D.getMultipletParameterSetFromNmrFile()==null) {
				mParaSet = new MultipletAnalysisParameterSet();
			}
			else {
				mParaSet = MultipletAnalysisUtil1D.getMultipletParameterSetFromNmrFile();
			}
		}
		return mParaSet;
	}
	
	/**
	 * Ends every interactive mode and restores the default tool unless a zoom tool is active.
	 */
	public void disposeAllHandler() {
		resetAllMode();		
		switchToZoomMode(true);
	}
	
	public void setCurrentHandler(int buttonId, boolean selection) {
		
		// Every mode is reset before the new one starts, so switching buttons does not leave two
		// handlers live; deselecting a button only returns to the default tool.
		resetAllMode();	
				
		if(!selection) {
			switchToZoomMode(true);
			return;
		}
		
		// Buttons 8 and 15 both start fitting mode, which selects both buttons together; any other
		// id starts nothing after the reset.
		switch (buttonId) {
		case 1:
			threMultipletAnalysis(true);
			break;
		case 8:
			multipletFittingMode(true);
			break;
		case 15:
			multipletFittingMode(true);
			break;
		case 4:
			addPeakToMultipletMode(true);
			break;
		case 5:
			deletePeakFromMultipletMode(true);
			break;
		case 3:
			coupleMultipletMode(true);
			break;						
		default:
			break;
		}		
	}
	
	/**
	 * Starts the intensity-threshold handler, which has no button, after ending every other mode.
	 */
	public void setEditParamAsCurrentHandler() {
		resetAllMode();
		setThrePeakFigMode(true);
	}
	
	public void setZoomMode() {
		resetAllMode();
		switchToZoomMode(true);
	}
	
	private boolean inSetPeakThreModel() {
		if(setThrePeakFigHandler == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Points each live handler at the new target edit part; handlers created after this call are
	 * not updated by it.
	 */
	public void updateTargetDiagEditpartForHandler(DiagEditPart targetDiagEditPart) {
		if(targetDiagEditPart == null) {
			NmrDPLog.proLogger().error("DiagEditpart is null in updateTargetDiagEditpartForHandler function.");
			return;
		}
		
		if (threMultipletAnalysisHandler != null) {
			threMultipletAnalysisHandler.setTargetEditPart(targetDiagEditPart);
		}
		
		if (multipletFittingHandler != null) {
			multipletFittingHandler.setTargetEditPart(targetDiagEditPart);
		}
		
		if (deleteSinglePeakHandler != null) {
			deleteSinglePeakHandler.setTargetEditPart(targetDiagEditPart);
		}
		
		if (addPeakToMultipletHandler != null) {
			addPeakToMultipletHandler.setTargetEditPart(targetDiagEditPart);
		}
		
		if (coupleMultipletHandler != null) {
			coupleMultipletHandler.setTargetEditPart(targetDiagEditPart);
		}
		
		if (setThrePeakFigHandler != null) {
			setThrePeakFigHandler.setTargetDiagEditPart(targetDiagEditPart);
		}
	}	
	
	/**
	 * Calls each mode method with false, which disposes its handler and clears the button
	 * selection where the button still exists.
	 */
	private void resetAllMode() {
		threMultipletAnalysis(false);
		multipletFittingMode(false);
		addPeakToMultipletMode(false);
		deletePeakFromMultipletMode(false);
		coupleMultipletMode(false);
		setThrePeakFigMode(false);
	}
	
	// threMultipletAnalysis
	public void threMultipletAnalysis(boolean flag) {
		// The existing handler is disposed before the button check, so calling with false ends the
		// mode even when the button is gone.
		if (threMultipletAnalysisHandler != null) {
			threMultipletAnalysisHandler.dispose();
			threMultipletAnalysisHandler = null;
		}
		
		Button button = buttonMap.get(1);
		if (button == null || button.isDisposed()) {
			return;
		}
		
		if (!flag) {
			button.setSelection(false);
		} else {
			button.setSelection(true);
			threMultipletAnalysisHandler = new RectMultipletAnalysisHandler(editor, mParaSet);
		}
		
		return;
	}
	
	public void multipletFittingMode(boolean flag) {
		if (multipletFittingHandler != null) {
			multipletFittingHandler.dispose();
			multipletFittingHandler = null;
		}
		
		Button toolBarButton = buttonMap.get(8);
		Button stepButton = buttonMap.get(15);
		// Fitting mode needs both of its buttons alive; if either is missing, the handler stays
		// null and neither selection changes.
		if (toolBarButton == null || toolBarButton.isDisposed() || stepButton == null || stepButton.isDisposed()) {
			return;
		}
		
		if (!flag) {
			toolBarButton.setSelection(false);
			stepButton.setSelection(false);
		} else {
			toolBarButton.setSelection(true);
			stepButton.setSelection(true);
			multipletFittingHandler = new MultipletFittingHandler(editor, mParaSet);
		}
		
		return;
	}
	
	public void addPeakToMultipletMode(boolean flag) {
		if (addPeakToMultipletHandler != null) {
			addPeakToMultipletHandler.dispose();
			addPeakToMultipletHandler = null;
		}
		
		Button button = buttonMap.get(4);
		if (button == null || button.isDisposed()) {
			return;
		}
		
		if (!flag) {
			button.setSelection(false);
		} else {
			button.setSelection(true);
			addPeakToMultipletHandler = new AddMultipletPeakHandler(editor, mParaSet);
		}
		
		return;
	}
	
	public void coupleMultipletMode(boolean flag) {
		if (coupleMultipletHandler != null) {
			coupleMultipletHandler.dispose();
			coupleMultipletHandler = null;
		}
		
		Button button = buttonMap.get(3);
		if (button == null || button.isDisposed()) {
			return;
		}
		
		if (!flag) {
			button.setSelection(false);
		} else {
			button.setSelection(true);
			coupleMultipletHandler = new MergeMultipletHandler(editor, mParaSet);
		}
		
		return;
	}
	
	public void setThrePeakFigMode(boolean flag) {
		if (setThrePeakFigHandler != null) {
			setThrePeakFigHandler.dispose();
			setThrePeakFigHandler = null;
		}
		
		if (flag) {
			DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();
			if (editPart != null) {
				DiagData dd = (DiagData)editPart.getModel();
				// The threshold given to the handler is the parameter set's intensity factor times
				// the measured noise; a factor of 3 and noise of 0.5 give 1.5.
				float noise = MultipletAnalysisAlgorithm.calculateNoise(dd);
				setThrePeakFigHandler = new SetIntensityThresHandler(editor,
					this.mParaSet.getIntensThres()*noise);
			}
			else {
				NmrDPLog.doubleProError("No target diagData!");
			}
		}
		
		return;
	}
	
	public void switchToZoomMode(boolean flag) {
		if (!flag) {
			return;
		}
		
		EditDomain editDomain = editor.getEditDomain();
		// The active tool is replaced only when it is not a DPPartZoomInTool, so an active zoom
		// tool is kept; otherwise the edit domain's default tool becomes active.
		if (!((Object)editDomain.getActiveTool() instanceof DPPartZoomInTool)) {
			editDomain.setActiveTool(editDomain.getDefaultTool()); 
		}
		
		return;
	}
		
	public void deletePeakFromMultipletMode(boolean flag) {
		if (this.deleteSinglePeakHandler != null) {
			this.deleteSinglePeakHandler.dispose();
			this.deleteSinglePeakHandler = null;
		}
		
		Button button = buttonMap.get(5);
		if (button == null || button.isDisposed()) {
			return;
		}
		
		if (!flag) {
			button.setSelection(false);
		} else {
			button.setSelection(true);
			this.deleteSinglePeakHandler = new DeleteMultipletPeakHandler(editor, mParaSet);
		}
		
		return;
	}
	
	public void saveAndExitPressed() 
	{
		// Saves the session: the multiplet list from the editor, then the parameter set when at
		// least one multiplet exists, then the fitting curves under the key that initialMultiplet
		// reads back.
		List<DiagContainer> dcList = editor.getDiagContainers();
		if (dcList == null || dcList.isEmpty()) {
			NmrDPLog.proLogger().error("No diagdata in current editor!");
			return;
		}		
		
		//save temporary peak list to project file
		MultipletList multipletList = MultipletAnalysisUtil1D.getMultipletListFromEditor((DiagEditorPage)editor);
		if(multipletList != null)
		{
			MultipletAnalysisUtil1D.saveMultipletList((DiagEditorPage)editor, multipletList);
		}		
		
		if(multipletList != null && multipletList.getMultipletsNum() != 0)
		{
			MultipletAnalysisUtil1D.saveMultipletParameterSetToNmrFile(mParaSet);
		}
		
		// temporal fitting curves -> permanent fitting curves
		FittingCurveUtil.saveFittingCurveToNmrFile((DiagEditorPage)editor, "multipletFittingCurves");
		
		// Uses each container's first DiagData child, so every container must hold one. The peak
		// display is switched off and on again, and the temporary curves are cleared only after
		// they have been saved.
		for (DiagContainer dc : dcList) {
			List<DiagData> ddList = dc.getChildren(DiagData.class);
			DiagData dd = ddList.get(0);		
			DiagFigRender dfr = (DiagFigRender) dd.getFigureRender();
			dfr.setShowPeaks(false);
			dfr.setShowPeaks(true);
			
			// remove the temporal fitting curves
			dd.clearChildren(FittingCurve.class);
		}
	}
	
	/**
	 * Leaves without saving. The peak and multiplet display flags end up on and the temporary
	 * fitting curves are discarded, while peaks and multiplets stay in the model.
	 */
	public void exitPressed() {
		List<DiagContainer> dcList = editor.getDiagContainers();
		if (dcList == null || dcList.isEmpty()) {
			NmrDPLog.proLogger().error("No diagdata in current editor!");
			return;
		}
		
		for (DiagContainer dc : dcList) {
			List<DiagData> ddList = dc.getChildren(DiagData.class);
			DiagData dd = ddList.get(0);		
			DiagFigRender dfr = (DiagFigRender) dd.getFigureRender();
			dfr.setShowPeaks(false);
			dfr.setShowPeaks(true);
			
			dfr.setShowMultiplets(false);
			dfr.setShowMultiplets(true);
			
			// remove the temporal fitting curves
			dd.clearChildren(FittingCurve.class);
		}	
		
		return;
	}
	
	public void initialMultiplet() {
		List<DiagContainer> dcList = editor.getDiagContainers();
		if (dcList == null || dcList.isEmpty()) {
			NmrDPLog.proLogger().error("No diagdata in current editor!");
			return;
		}
		
		// For each container's first DiagData, replaces the peaks with the union of its
		// multiplets' peaks, de-duplicated by index and sorted, and loads the stored fitting
		// curves back as temporary ones.
		for (DiagContainer dc : dcList) {
			// rebuild the peaks from the multiplets
			List<DiagData> ddList = dc.getChildren(DiagData.class);
			DiagData dd = ddList.get(0);
			
			List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
			List<Peak> peakList = new ArrayList<>();
			
			for (Multiplet multiplet : multipletList) {
				addAndSort(peakList, multiplet.getPeakList());
			}
			
			dd.clearChildren(Peak.class);
			dd.addChildren(peakList);
			
			// fitting curves -> temporal fitting curves
			FittingCurveUtil.getFittingCurveFromNmrFile(dd, "multipletFittingCurves");
		}
	}
	
	/**
	 * Adds each peak whose index is not yet in the list and then sorts the list in place. Entries
	 * already present win, and each peak costs a linear scan of the list.
	 */
	private void addAndSort(List<Peak> list, List<Peak> peaks) { 
		if (list == null || peaks == null) {
			NmrDPLog.proLogger().error("list or peaks is null in AddAndSort function!");
			return;
		}
		
		for (Peak p : peaks) {
			if (!contains(list, p)) {
				list.add(p);
			}
		}
		Collections.sort(list);
		
		return;
	}
	
	private void addAndSortForMultipletPeak(List<PeakForMultiplet> list, List<PeakForMultiplet> peaks) {
		if (list == null || peaks == null) {
			NmrDPLog.proLogger().error("list or peaks is null in AddAndSort function!");
			return;
		}
		
		for (PeakForMultiplet p : peaks) {
			if (!containsMultipletPeak(list, p)) {
				list.add(p);
			}
		}
		Collections.sort(list);
		
		return;
	}
	
	/**
	 * Matches on index only, so peaks of two different multiplets at the same index count as the
	 * same peak.
	 */
	private boolean containsMultipletPeak(List<PeakForMultiplet> list, PeakForMultiplet peak) {
		if (list == null) {
			NmrDPLog.proLogger().error("peakList incoming is null in containsMultipletPeak function!");
			return false;
		}
		
		if (peak == null) {
			NmrDPLog.proLogger().error("peak incoming is null in containsMultipletPeak function!");
			return false;
		}
		
		for (PeakForMultiplet p : list) {
			if(p.getIndex() == peak.getIndex()) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean contains(List<Peak> list, Peak peak) {
		if (list == null) {
			NmrDPLog.proLogger().error("peakList incoming is null in contains function!");
			return false;
		}
		
		if (peak == null) {
			NmrDPLog.proLogger().error("peak incoming is null in contains function!");
			return false;
		}
		
		for (Peak p : list) {
			if(p.getIndex() == peak.getIndex()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the model of the current target edit part cast to DiagData, or null with a logged
	 * error when there is no target.
	 */
	private DiagData getTargetDiagData() {
		DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();		
		if (editPart != null) {			
			return (DiagData) editPart.getModel();
		}
		
		NmrDPLog.proLogger().error("There is no diagData in current editor in getTargetDiagData function!");
		return null;
	}
	
	public DiagCommonEditor getEditor() {
		return editor;
	}
	
	/**
	 * The editor supplies the containers and the edit domain and is passed to every handler, so it
	 * must be set before the other methods run.
	 */
	public void setEditor(DiagCommonEditor editor) {
		this.editor = editor;
	}
	
	public HashMap<Integer, Button> getButtonMap() {
		return buttonMap;
	}
	
	public void setButtonMap(HashMap<Integer, Button> buttonMap) {
		this.buttonMap = buttonMap;
	}
	
	public MultipletAnalysisParameterSet getmParaSet() {
		return mParaSet;
	}
	
	public void setmParaSet(MultipletAnalysisParameterSet mParaSet) {
		this.mParaSet = mParaSet;
	}	
	
	public SetIntensityThresHandler getSetThrePeakFigHandler() {
		return setThrePeakFigHandler;
	}
	
	/**
	 * Sets the half-width, in data points, of both nearest-peak searches. It is not checked; a
	 * value of 0 leaves every peak at its reference index.
	 */
	public void setPeakSearchEpsilon(int peakSearchEpsilon) {
		this.peakSearchEpsilon = peakSearchEpsilon;
	}
}
