/*
 * Runs one-dimensional multiplet analysis on a spectrum held in a DiagData, using static helpers
 * only. Peaks are picked from the real or imaginary trace and filtered against a baseline or noise
 * level, then stored as Peak children and passed to MultipletAnalysisAlgorithm, which groups them
 * into Multiplet children. Other helpers merge multiplets, add peaks to them, delete and renumber
 * them, and classify their kind from peak spacing in Hz and intensity ratios. Multiplets and
 * analysis thresholds are written to and read from the active NmrFile through WnmrOut and WnmrIn.
 * A last group rebuilds a molecule structure container from stored atoms and bonds, fits the atoms
 * into its layout and links atoms to multiplets by id and index. The DiagData child lists are the
 * shared state, and most mutators read a list with getChildren, clear that child type and add the
 * edited list back.
 */
package com.solrotra.nmr.analysis.multiplets.others;

import com.solrotra.nmr.analysis.integration.algorithm.IntegrateProcess;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.moleculestructure.storagemodel.ChemicalBondStorage;
import com.solrotra.nmr.analysis.moleculestructure.storagemodel.ChemicalElementStorage;
import com.solrotra.nmr.analysis.moleculestructure.storagemodel.DisplayProperty;
import com.solrotra.nmr.analysis.moleculestructure.storagemodel.MoleculeStructureStorage;
import com.solrotra.nmr.analysis.moleculestructure.util.MoleculeStructureElementUtil;
import com.solrotra.nmr.analysis.multiplets.Activator;
import com.solrotra.nmr.analysis.multiplets.curvefitting.FittingCurve;
import com.solrotra.nmr.analysis.multiplets.curvefitting.MultipletFittingAlgorithm;
import com.solrotra.nmr.analysis.multiplets.model.DPChemicalBond;
import com.solrotra.nmr.analysis.multiplets.model.DPChemicalElement;
import com.solrotra.nmr.analysis.multiplets.model.DPMoleculeStructureContainer;
import com.solrotra.nmr.analysis.multiplets.model.MoleculeStructureDPElementFactory;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.analysis.peak.others.PPStruct;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil1D;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.MultipletData;
import com.solrotra.nmr.core.datacenter.MultipletList;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.others.UnitConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * 
 * The tool class for simple multiplet analysis
 *
 */
public class MultipletAnalysisUtil1D {

	// the max hz distance error(hz)  to subtract peaks
	private static final double peakHzDistanceSubtractErrorRange = 0.5;
	
	// the max intensity ratio error to subtract peaks
	private static final double peakIntensityRatioSubtractErrorRange = 0.3;
	
	// the max data points shown in diagdata when doing multiplet analysis
	private static final int windowToShowPointNumber = 2500;
	
	// the min molecule structure container size
	public static final int minMSContainerWidth = 85;
	/**
	 * Together with minMSContainerWidth, this is the smallest height setMinimalLayout lets a
	 * structure container layout have, in the same units as the draw2d Rectangle it edits.
	 */
	public static final int minMSContainerHeight = 50;
	
	/**
	 * do simple multiplet analysis within threshold value
	 * 
	 */
	public static void ThreMultipletAnalysis(DiagData dd,int startIndex, int endIndex, float thresMin,
			float thresMax, MultipletAnalysisParameterSet mParaSet) {
		// A null DiagData is logged and ignored, and nothing is picked or changed.
		if (dd == null) {
			NmrDPLog.proLogger().error("diagdata incomig is null in ThreMultipletAnalysis function!");
			return;
		}
		
		// The index window is clamped to the trace: a negative start becomes 0 and an end past the
		// last point becomes dataSize-1, so the slice copied below never reads outside rawData.
		if(startIndex < 0){
			startIndex = 0;
		}
		if(endIndex > dd.getDataSize()-1){
			endIndex = dd.getDataSize()-1;
		}

		
		// prepare data
		float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd
				.getTrace().getImagData();
		// Peak picking runs on a copy of the selected window only, so the indexes returned are
		// relative to startIndex and are shifted back when Peak objects are built. For example,
		// start 1000 and end 1099 give a 100-point slice, and a returned index 5 becomes spectrum
		// index 1005.
		float[] data = new float[endIndex-startIndex+1];
		System.arraycopy(rawData, startIndex, data, 0, data.length);
		// pick peaks
		IAlgorithm algorithm = Activator.getAlgorithm();
		if(algorithm == null)
			return ;
		
		// The in-rect picking call is given a zero baseline noise factor, so the
		// thresMin..thresMax band is the only limit passed in.
		float baseLineNoiseFactor = 0.0f;
		if (thresMin <= 0f) {
			thresMin = 0f;
		}
		// A non-positive thresMin has already been raised to 0, so this return catches an empty or
		// inverted band before any peak or multiplet is touched.
		if (thresMax <= thresMin) {
			return;
		}
		List<Integer> indexes = algorithm.peakPickingGetPeaksInRect(data,
				thresMin, thresMax, baseLineNoiseFactor);
		Collections.sort(indexes);
		if (indexes == null || indexes.isEmpty()) {
			NmrDPLog.proLogger().info("pick no peaks in ThreMultipletAnalysis function!");
			return;
		}
		// Maxima whose height above the baseline is no more than thresMin are dropped. With
		// baseline 0.2 and thresMin 1.0, a point of value 1.1 is removed because 0.9 <= 1.0. The
		// test uses the window copy, whose indexes still match the algorithm's relative indexes.
		float baseLine = MultipletAnalysisAlgorithm.calculateBaseLine(dd);
		for (Iterator<Integer> it = indexes.iterator(); it.hasNext();) {
			int ind = it.next();
			if (data[ind] - baseLine <= thresMin) {
				it.remove();
			}
		}
		if (indexes.isEmpty()) {
			NmrDPLog.proLogger().info("pick no peaks in ThreMultipletAnalysis function!");
			return;
		}
		// add new peaks and refresh current Peaks
		List<Peak> peakList = dd.getChildren(Peak.class);
		// read : dd.getChildren(Peak.class) returns the actual data
		// list,which will be used for storing the new with all.
		dd.clearChildren(Peak.class);
		// Each kept maximum becomes a Peak in full-spectrum coordinates: its index plus
		// startIndex, and its value as the x coordinate at that index from
		// DiagDataUtils.getXValueByIndex.
		List<Peak> newPeakList = new ArrayList<Peak>();
		for (int j = 0; j < indexes.size(); j++) {
			Peak peak = new Peak();
			int ind = indexes.get(j) + startIndex;
			peak.setIndex(ind);
			float value = DiagDataUtils.getXValueByIndex(ind, dd);
			peak.setValue(value);
			newPeakList.add(peak);
		}
		// newPeaks receives only picked peaks whose index is not already among the existing peaks.
		// Their intensities are read from the full raw trace in the same order, because
		// defineMultipletByNewPeakList takes the two lists as parallel lists.
		List<Peak> newPeaks = new ArrayList<Peak>();
		getNewPeaks(peakList,newPeakList,newPeaks);
		List<Float> peakIntensityList = new ArrayList<Float>();
		for(Peak newPeak : newPeaks){
			peakIntensityList.add(rawData[newPeak.getIndex()]);
		}
		// The detached existing list is merged with every picked peak, skipping duplicate indexes,
		// then sorted and reattached. The spectrum keeps its old and new peaks, while only the new
		// ones go on to form multiplets.
		AddAndSort(peakList, newPeakList);
		dd.addChildren(peakList);
		
		// If every picked peak already existed, the peak list has still been refreshed above, but
		// no multiplet is defined.
		if(newPeaks.size() == 0){
			NmrDPLog.proLogger().info("pick no new peaks in ThreMultipletAnalysis function!");
			return;
		}

		// define new multiplets based on the peaklist
		MultipletAnalysisAlgorithm.defineMultipletByNewPeakList(dd, newPeaks, peakIntensityList,
				mParaSet.getNoiseMultiple(), mParaSet.getPeakDistThresHz(), mParaSet.getGroupMaxIntesRatioThres());
	}
	
	/**
	 * multiplet analysis by auto pick peaks
	 * the peak pick method refers to the pick-peaks command 
	 * @param dd
	 */
	public static void autoMultipletAnalysis(DiagData dd,MultipletAnalysisParameterSet mParaSet) {
		// Both the data and the parameter set must be present, because the thresholds below all
		// come from mParaSet.
		if (dd == null || mParaSet == null) {
			NmrDPLog.proLogger().error("diagdata or paraSet incoming is null in autoMultipletAnalysis function!");
			return;
		}
		
		// pick peaks
		List<Integer> peakIndexList = autoPickPeaksForMultipletAnalysis(dd);
		if(peakIndexList == null || peakIndexList.isEmpty()){
			NmrDPLog.proLogger().error("pick peaks failed in autoMultipletAnalysis function!");
			return ; 
		}
		Collections.sort(peakIndexList);
		

		// refine the peak list according to intensity threshold
		
		float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
		// A peak is kept only if its height above the baseline exceeds intensThres times the noise
		// estimate. With noise 0.05 and intensThres 3 the cut is 0.15, so a peak 0.12 above
		// baseline is removed and one 0.2 above it stays.
		float baseLine = MultipletAnalysisAlgorithm.calculateBaseLine(dd);
		float noise = MultipletAnalysisAlgorithm.calculateNoise(dd);
		for (Iterator<Integer> it = peakIndexList.iterator(); it
				.hasNext();) {
			int ind = it.next();
			if (rawData[ind]-baseLine <= mParaSet.getIntensThres() * noise) {
				it.remove();
			}
		}
		
		// Unlike the threshold variant, this clears every existing peak, multiplet and fitting
		// curve first, so each kept peak is new and all of them are passed on to be grouped.
		dd.clearChildren(Peak.class);
		dd.clearChildren(Multiplet.class);
		dd.clearChildren(FittingCurve.class);
		List<Peak> peakList = new ArrayList<Peak>();
		for (int j = 0; j < peakIndexList.size(); j++) {
			Peak peak = new Peak();
			int ind = peakIndexList.get(j);
			peak.setIndex(ind);
			float value = DiagDataUtils.getXValueByIndex(ind, dd);
			peak.setValue(value);
			peakList.add(peak);
		}
		
		dd.addChildren(peakList);
		
		// Intensities are read from the raw trace in peak order, so this list stays parallel to
		// peakList for defineMultipletByNewPeakList.
		List<Float> peakIntensityList = new ArrayList<Float>();
		for(Peak newPeak : peakList){
			peakIntensityList.add(rawData[newPeak.getIndex()]);
		}

		// define new multiplets based on the peaklist
		MultipletAnalysisAlgorithm.defineMultipletByNewPeakList(dd, peakList, peakIntensityList,
				mParaSet.getNoiseMultiple(), mParaSet.getPeakDistThresHz(), mParaSet.getGroupMaxIntesRatioThres());

	}
	
	/**
	 * auto pick peaks for multpiplet analysis
	 * the peak pick method refers to the pick-peaks command 
	 * @param dd
	 * @return List<Integer>
	 */
	public static List<Integer> autoPickPeaksForMultipletAnalysis(DiagData dd) {
		if (dd == null) {
			NmrDPLog.proLogger().error("daigdata incoming is null in autoPickPeaksForMultipletAnalysis function!");
			return null;
		}

		WorkSpace workSpace = NmrDataCenter.getInstance()
				.getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog.proLogger().error("Get workspace failed in autoPickPeaksForMultipletAnalysis function!");
			return null;
		}
		// initPeakParas runs on the active workspace before threshold, noisefactor and ppsign are
		// read from its procpara set.
		PickPeakUtil1D.initPeakParas(workSpace);
		ParameterSet procActiveParaSet = workSpace.getParameterSet("procpara");
		
		int dataSize = dd.getDataSize();
		
		Float threshold = ParamSetUtils.getParamter(procActiveParaSet,
				"threshold");
		Float noiseFactor = ParamSetUtils.getParamter(procActiveParaSet,
				"noisefactor");

		// A missing threshold or noise factor returns null, which autoMultipletAnalysis reports as
		// a failed pick.
		if (noiseFactor == null || threshold == null) {
			NmrDPLog.proLogger().error("Parameter threshold or noisefactor is null in autoPickPeaksForMultipletAnalysis function!");
			return null;
		}
		String ppsign_value = ParamSetUtils.getStrParamter(procActiveParaSet,
				"ppsign");
		// The ppsign text must match a PeakSign constant name exactly, as Enum.valueOf requires,
		// and this call lies outside the try block below.
		PPStruct.PeakSign peakSign = PPStruct.PeakSign.valueOf(ppsign_value);

		// The relative threshold is scaled by the largest absolute value of the trace in use.
		// Threshold 0.05 with maximum 800 and minimum -1200 gives 0.05 * 1200 = 60.
		float absoluteThreshold = 0f;
		if (dd.isReal()) {
			float maxValue = Math.max(
					Math.abs(dd.getTrace().getMaxReal()),
					Math.abs(dd.getTrace().getMinReal()));
			absoluteThreshold = threshold * maxValue;
		} else {
			float maxValue = Math.max(
					Math.abs(dd.getTrace().getMaxImag()),
					Math.abs(dd.getTrace().getMinImag()));
			absoluteThreshold = threshold * maxValue;
		}

		// The sign mode reaches peakPickingGetPeaks as an enum ordinal, so the declared order of
		// the PeakSign constants is part of that call.
		int flag = peakSign != null ? peakSign.ordinal()
				: PPStruct.PeakSign.both.ordinal();

		List<Integer> indexes = null;
		float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
		// The whole trace is passed, so returned indexes are spectrum indexes. Algorithm
		// exceptions are logged and turned into null, as is an empty result, so callers check only
		// for null or empty.
		try {
			IAlgorithm algorithm = Activator.getAlgorithm();
			if(algorithm == null){
				NmrDPLog.proLogger().error("get algorithm error in autoPickPeaksForMultipletAnalysis function!");
				return null;
			}
			
			indexes = algorithm.peakPickingGetPeaks(rawData, flag, absoluteThreshold,
					noiseFactor);
			
		} catch (Exception e) {
			NmrDPLog.doubleProError(
					"Pick Peaks Error in autoPickPeaksForMultipletAnalysis function!" + e.getMessage());
			return null;
		}

		if (indexes == null || indexes.isEmpty()) {
			NmrDPLog.proLogger().error("Pick no Peaks in autoPickPeaksForMultipletAnalysis function!");
			return null;
		}
		return indexes;
	}
	
	/**
	 * combine seperate multiplets as one multiplet
	 * @param dd
	 * @param multipletList
	 */
	public static void coupleMultiplet(DiagData dd, List<Multiplet> multipletList,MultipletAnalysisParameterSet mParaSet){
		// A null DiagData or list is logged and ignored.
		if (dd == null || multipletList == null) {
			NmrDPLog.proLogger().error("param is null in coupleMultiplet function!");
			return ;
		}
		// A single multiplet or an empty list is left alone.
		if(multipletList.size() <= 1)
			return ;
		// The peaks of all given multiplets are pooled and sorted with Peak's own ordering, and
		// their intensities are read from the trace in the same order.
		// defineMultipletByNewPeakListRoughly then builds one multiplet from the pool using
		// noiseMultiple and peakDistThresHz.
		List<Peak> allPeakList = new ArrayList<Peak>();
		for(Multiplet multiplet : multipletList){
			allPeakList.addAll(multiplet.getPeakList());
		}
		Collections.sort(allPeakList);
		
		float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
		List<Float> allPeakIntensList = new ArrayList<Float>();
		for(Peak peak : allPeakList){
			allPeakIntensList.add(rawData[peak.getIndex()]);
		}

		Multiplet newMultiplet = MultipletAnalysisAlgorithm.defineMultipletByNewPeakListRoughly(dd, allPeakList,
				allPeakIntensList, mParaSet.getNoiseMultiple(), mParaSet.getPeakDistThresHz());
		// The merged multiplet is appended to the current multiplet children. The multiplets it
		// was built from are not removed by this method.
		List<Multiplet> rawMultipletList = dd.getChildren(Multiplet.class);
		dd.clearChildren(Multiplet.class);
		rawMultipletList.add(newMultiplet);
		dd.addChildren(rawMultipletList);

		// The pooled peaks are appended to the peak children and the whole list is re-sorted
		// before being put back.
		List<Peak> rawPeakList = dd.getChildren(Peak.class);
		dd.clearChildren(Peak.class);
		rawPeakList.addAll(allPeakList);
		Collections.sort(rawPeakList);
		dd.addChildren(rawPeakList);
	}
	
	/**
	 * change the type of a common multiplet into solvent multiplet
	 * @param dd
	 * @param targetMultiplet
	 */
	public static void changeNormalMultipletToSolvent(DiagData dd,Multiplet targetMultiplet){
		if (dd == null || targetMultiplet == null) {
			NmrDPLog.proLogger().error("Param is null in getMultipletListInRange function!");
			return;
		}
		
		// The solvent name comes from MultipletAnalysisAlgorithm through getSolventString. A null
		// solvent is warned about, and a multiplet whose kind already equals it is returned from
		// unchanged.
		String solvent = MultipletAnalysisUtil1D.getSolventString();
		if(solvent == null){
			NmrDPLog.doubleProWarn("Solvent is null!");
			return ;
		}
		if(targetMultiplet.getKind().equals(solvent)){
			return ;
		}
		
	}
	
	/**
	 * add new multiplet to diagdata
	 * @param dd
	 * @param multiplet
	 */
	public static void addMultipletToDiagdata(DiagData dd, Multiplet multiplet){
		if (dd == null || multiplet == null) {
			NmrDPLog.proLogger().error("Param is null in getMultipletListInRange function!");
			return;
		}
		// The multiplet keeps the index it already carries. Its peaks are appended to the peak
		// children without a duplicate-index check, and that list is re-sorted.
		List<Multiplet> rawMultipletList = dd.getChildren(Multiplet.class);
		dd.clearChildren(Multiplet.class);
		rawMultipletList.add(multiplet);
		dd.addChildren(rawMultipletList);

		List<Peak> rawPeakList = dd.getChildren(Peak.class);
		dd.clearChildren(Peak.class);
		rawPeakList.addAll(multiplet.getPeakList());
		Collections.sort(rawPeakList);
		dd.addChildren(rawPeakList);
	}
	
	/**
	 * calculate all J coupling constants of a multiplet by peak numbers and kind
	 * @param dd
	 * @param multiplet
	 */
	public static void calculateJCouplingConstantByPeakNumsAndKind(DiagData dd, Multiplet multiplet){
		if (dd == null || multiplet == null) {
			NmrDPLog.proLogger().error("Param is null in getMultipletListInRange function!");
			return;
		}
		
		if(multiplet.getPeakList() == null){
			return ;
		}
		
		// A multiplet with no peak list or no kind is returned from before the peak count and kind
		// are compared.
		int peakNum = multiplet.getPeakList().size();
		if(multiplet.getKind() == null){
			return ;
		}
		String kind = multiplet.getKind();
		
		PeakGroup peakGroup = new PeakGroup();
		// The cast requires getPeakList to return an ArrayList; any other List implementation
		// throws ClassCastException here.
		peakGroup.setPeakList((ArrayList<Peak>) multiplet.getPeakList());
		peakGroup.setKind(multiplet.getKind());
		
		if(kind.equals("d") && peakNum == 2){
			
		} else if(kind.equals("t") && peakNum == 3){
			
		} else if(kind.equals("q") && peakNum == 4){
			
		} else if(kind.equals("td") && peakNum == 6){
		
		} else if(kind.equals("qd") && peakNum == 8){
		
		} else if(kind.equals("p")){
			
		}
	}
	
	/**
	 * get multiplets overlapping the specific range
	 */
	public static List<Multiplet> getMultipletListInRange(DiagData dd, int startIndex, int endIndex){
		if (dd == null) {
			NmrDPLog.proLogger().error("DiagData is null in getMultipletListInRange function!");
			return null;
		}
		
		// The range is clamped to the data like in ThreMultipletAnalysis, so callers may pass
		// borders beyond the trace.
		if(startIndex < 0){
			startIndex = 0;
		}
		if(endIndex > dd.getDataSize()-1){
			endIndex = dd.getDataSize()-1;
		}
		
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		// Both an empty multiplet list and a range with no overlap return null rather than an
		// empty list, after a warning to the user.
		if(multipletList.size() == 0){
			NmrDPLog.doubleProWarn("No multiplet in the current spectrum.");
			return null;
		}
		
		List<Multiplet> multipletListInRange = new ArrayList<Multiplet>();
		for(Multiplet multiplet : multipletList){
			// The overlap test uses strict comparisons. A multiplet spanning 100..200 is taken for
			// the range 150..300, but not for 200..300, because its right border must exceed the
			// start.
			if(multiplet.getRangeLeftX() < endIndex && multiplet.getRangeRightX() > startIndex)
				multipletListInRange.add(multiplet);
		}
		
		if(multipletListInRange.size() == 0){
			NmrDPLog.doubleProWarn("No multiplet in the selected range.");
			return null;
		}
		return multipletListInRange;
	}
	
	/**
	 * define multiplets by new peak list, grouping neighbouring peaks closer than 30 Hz
	 */
	private static void defineMultipletByNewPeakList(DiagData dd, List<Peak> newPeakList,
			List<Float> newPeakIntensityList, int startIndex, int endIndex) {
		// The existing multiplets are detached here and reattached at the end with the new ones
		// appended. Each new multiplet's index is the list size plus one, so new multiplets are
		// numbered after the old ones.
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		dd.clearChildren(Multiplet.class);
		ArrayList<ArrayList<Peak>> peakLists = new ArrayList<ArrayList<Peak>>();
		ArrayList<ArrayList<Float>> peakIntensityLists = new ArrayList<ArrayList<Float>>();
		// Peaks are walked with a 1-based cursor. Each outer pass opens a group with peak i-1, and
		// the inner loop extends it while the previous peak's Hz minus the next one's is under 30.
		// Hz 1205, 1198 and 1150 give differences 7 and 48, so the groups are {1205, 1198} and
		// {1150}. The test is signed, so it depends on Hz falling along the list.
		int i = 1;
		while (i <= newPeakList.size()) {
			ArrayList<Peak> peakList = new ArrayList<Peak>();
			ArrayList<Float> peakIntensityList = new ArrayList<Float>();
			peakList.add(newPeakList.get(i-1));
			peakIntensityList.add(newPeakIntensityList.get(i-1));
			while (i < newPeakList.size()) {
				float leftPeakHz = getPeakHz(dd, newPeakList.get(i-1));
				float rightPeakHz = getPeakHz(dd, newPeakList.get(i));
				if (leftPeakHz - rightPeakHz < 30f) {
					peakList.add(newPeakList.get(i));
					peakIntensityList.add(newPeakIntensityList.get(i));
					i++;
				} else
					break;
			}
			peakLists.add(peakList);
			peakIntensityLists.add(peakIntensityList);
			i++;
		}
		for(i = 0;i<peakLists.size();i++){
			ArrayList<Peak> peakList = peakLists.get(i);
			ArrayList<Float> peakIntensityList = peakIntensityLists.get(i);
			// The kind must be set before getMultipletCouplingConstant runs, because that method
			// chooses its peak pairs from the multiplet's kind.
			String kind = getMultipletKind(dd, peakList, peakIntensityList);
			Multiplet multiplet = new Multiplet();
			multiplet.setIndex(multipletList.size() + 1);
			multiplet.setPeakList(peakList);
			multiplet.setPeakIntensityList(peakIntensityList);
			multiplet.setKind(kind);
			multiplet.setCouplingConstantList(getMultipletCouplingConstant(dd,
					multiplet));
			// calculate & set displacement
			float peakXValueSum = 0f;
			for (Peak peak : peakList) {
				peakXValueSum += DiagDataUtils.getXValueByIndex(peak.getIndex(), dd);
			}
			multiplet.setDisplacement(peakXValueSum / peakList.size());
			
			float[] data = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
			
			// Each border comes from a slope scan around the group's first or last peak. The scan
			// returns -1 for a side where no flat run is found, and it throws
			// IllegalArgumentException for traces shorter than 8 points.
			int[] firstPeakRange = getPeakRangeBySlopeAndNoiseLevel(data,peakList.get(0).getIndex());
			int[] lastPeakRange = getPeakRangeBySlopeAndNoiseLevel(data,peakList.get(peakList.size()-1).getIndex());
			if (peakLists.size() == 1) {
				// if there is only one multiplet, its left and right border
				// are limited by the given start and end index.
				if (startIndex > firstPeakRange[0])
					multiplet.setRangeLeftX(startIndex);
				else
					multiplet.setRangeLeftX(firstPeakRange[0]);
				if (endIndex < lastPeakRange[1])
					multiplet.setRangeRightX(endIndex);
				else
					multiplet.setRangeRightX(lastPeakRange[1]);
			} else {
				multiplet.setRangeLeftX(firstPeakRange[0]);
				multiplet.setRangeRightX(lastPeakRange[1]);
			}

			// The area between the borders is integrated and its last value is used. With no
			// earlier multiplet the label is value/|value|, which is 1 or -1 (NaN for a zero
			// area). Otherwise the label is scaled from the first stored multiplet: area 300
			// against reference 150 with label 2 gives 4. Each new multiplet is added to
			// multipletList, so when none existed the first new one becomes the reference for the
			// rest.
			Integration integration = IntegrateProcess.get1DIntegration(dd,
					multiplet.getRangeLeftX(), multiplet.getRangeRightX());
			float newIntegrationValue = integration.getLastValue();
			float integrationLabel = 0;
			if (multipletList.isEmpty()) {
				integrationLabel = newIntegrationValue / Math.abs(newIntegrationValue);
			} else {
				float refIntegrationValue = multipletList.get(0).getIntegrationValue();
				float refIntegrationLabel = multipletList.get(0).getIntegrationLabel();
				integrationLabel = newIntegrationValue/refIntegrationValue * refIntegrationLabel;

			}
			multiplet.setIntegrationValue(newIntegrationValue);
			multiplet.setIntegrationLabel(integrationLabel);
			// The nuclide count is the label rounded to the nearest integer, so a label of 2.6
			// gives 3.
			multiplet.setNuclide(Math.round(integrationLabel));

			multipletList.add(multiplet);
		}
		dd.addChildren(multipletList);
	}
	
	/**
	 * get the kind string of the muliplet
	 */
	public static String getMultipletKind(DiagData dd, List<Peak> peakList, List<Float> peakIntensityList) {
		// The kind is chosen by peak count. Hz spacings are compared within
		// peakHzDistanceSubtractErrorRange (0.5 Hz), and intensity ratios of neighbouring peaks
		// within peakIntensityRatioSubtractErrorRange (0.3). Counts other than 1, 2, 3, 4 and 6,
		// including 0, fall to m.
		int peakNum = peakList.size();
		List<Float> peakHzList = getPeakHzList(dd,peakList);
		String kind ="";
		switch (peakNum) {
			case 1 : 
				kind = "s";
				break;
			case 2 : 
				kind = "d";
				break;
			// A triplet needs the two spacings equal within 0.5 Hz, the first-to-second intensity
			// ratio within 0.3 of 0.5, and the second-to-third within 0.3 of 2. Intensities 1, 2,
			// 1 give ratios 0.5 and 2, and spacings of 7.1 and 7.0 Hz differ by 0.1, so the result
			// is t.
			case 3 :
				// case 3 : t or m
				float leftPeakHzDistance = peakHzList.get(0)- peakHzList.get(1);
				float rightPeakHzDistance = peakHzList.get(1) - peakHzList.get(2);
				float subtractPeakHzDistance = Math
						.abs(leftPeakHzDistance - rightPeakHzDistance);
				double subtractLeftRatio = Math
						.abs(((float) peakIntensityList.get(0)/peakIntensityList.get(1))-0.5);
				double subtractRightRatio = Math
						.abs(((float) peakIntensityList.get(1)/peakIntensityList.get(2))-2f);
				if((subtractPeakHzDistance<=peakHzDistanceSubtractErrorRange)
							&&(subtractLeftRatio < peakIntensityRatioSubtractErrorRange)
							&&(subtractRightRatio < peakIntensityRatioSubtractErrorRange)){
					kind = "t";
				} else {
					kind = "m";
				}
				break;	
			// The first and last spacings must agree within 0.5 Hz (a strict test, unlike the
			// triplet's <=), and the middle ratio must be near 1. Outer ratios near 1/3 and 3 then
			// give q, as for intensities 1, 3, 3, 1; outer ratios near 1 give dd, as for 1, 1, 1,
			// 1.
			case 4 :
				// q or dd
				float leftPeakHzDistance1 = peakHzList.get(0)
						- peakHzList.get(1);
				float rightPeakHzDistance1 = peakHzList.get(2)
						- peakHzList.get(3);
				float subtractPeakHzDistance1 = Math.abs(leftPeakHzDistance1
						- rightPeakHzDistance1);
				double ratio1_1 = peakIntensityList.get(0)/peakIntensityList.get(1);
				double ratio1_2 = peakIntensityList.get(1)/peakIntensityList.get(2);
				double ratio1_3 = peakIntensityList.get(2)/peakIntensityList.get(3);
				if(subtractPeakHzDistance1 < peakHzDistanceSubtractErrorRange){
					if(Math.abs(ratio1_2-1) < peakIntensityRatioSubtractErrorRange){
						if((Math.abs(ratio1_1-(1.0/3.0)) < peakIntensityRatioSubtractErrorRange)
								&& (Math
										.abs(ratio1_3-3) < peakIntensityRatioSubtractErrorRange)){
							kind = "q";
						} else if((Math.abs(ratio1_1-1)<peakIntensityRatioSubtractErrorRange)
								&& (Math
										.abs(ratio1_3-1) < peakIntensityRatioSubtractErrorRange)){
							kind = "dd";
						} else {
							kind = "m";
						}
					} else{
						kind = "m";
					}
				} else {
					kind = "m";
				}
				break;
			// The spacings are compared in mirror order: first with fifth and second with fourth.
			// The third-to-fourth intensity ratio must be near 1. The ratio pattern 0.5, 2, _,
			// 0.5, 2 gives dt, as for intensities 1, 2, 1, 1, 2, 1. The pattern 1, 0.5, _, 2, 1
			// gives td, as for 1, 1, 2, 2, 1, 1.
			case 6 :
				// dt or td
				float leftPeakHzDistance2_1 = peakHzList.get(0)
						- peakHzList.get(1);
				float leftPeakHzDistance2_2 = peakHzList.get(1)
						- peakHzList.get(2);
				float rightPeakHzDistance2_2 = peakHzList.get(3)
						- peakHzList.get(4);
				float rightPeakHzDistance2_1 = peakHzList.get(4)
						- peakHzList.get(5);
				float subtractPeakHzDistance2_1 = Math.abs(leftPeakHzDistance2_1
						- rightPeakHzDistance2_1);
				float subtractPeakHzDistance2_2 = Math.abs(leftPeakHzDistance2_2
						- rightPeakHzDistance2_2);
				double ratio2_1 = peakIntensityList.get(0)/peakIntensityList.get(1);
				double ratio2_2 = peakIntensityList.get(1)/peakIntensityList.get(2);
				double ratio2_3 = peakIntensityList.get(2)/peakIntensityList.get(3);
				double ratio2_4 = peakIntensityList.get(3)/peakIntensityList.get(4);
				double ratio2_5 = peakIntensityList.get(4)/peakIntensityList.get(5);
				if((subtractPeakHzDistance2_1<peakHzDistanceSubtractErrorRange)
						&& (subtractPeakHzDistance2_2<peakHzDistanceSubtractErrorRange)){
					if((Math.abs(ratio2_3-1)<peakIntensityRatioSubtractErrorRange)){
						if((Math.abs(ratio2_1-0.5)<peakIntensityRatioSubtractErrorRange) && (Math.abs(ratio2_2-2)<peakIntensityRatioSubtractErrorRange)
								&& (Math.abs(ratio2_4-0.5)<peakIntensityRatioSubtractErrorRange) && (Math.abs(ratio2_5-2)<peakIntensityRatioSubtractErrorRange)){
							kind = "dt";
						} else if((Math.abs(ratio2_1-1)<peakIntensityRatioSubtractErrorRange) && (Math.abs(ratio2_2-0.5)<peakIntensityRatioSubtractErrorRange)
								&& (Math.abs(ratio2_4-2)<peakIntensityRatioSubtractErrorRange) && (Math.abs(ratio2_5-1)<peakIntensityRatioSubtractErrorRange)){
							kind = "td";
						} else{
							kind = "m";
						}
					} else{
						kind = "m";
					}
				} else {	
					kind = "m";				
				}
				break;
			default :
				kind = "m";
				break;
		}
		return kind;
	}

	/**
	 * get all peakHz values
	 */
	private static List<Float> getPeakHzList(DiagData dd, List<Peak> peakList) {
		// A null DiagData or peak list is logged and answered with null.
		if(dd == null || peakList == null){
			NmrDPLog.proLogger().error("paremeter incoming is null in getPeakHzList function!");
			return null;
		}
		
		// The result holds one Hz value per peak, in the same order as peakList, so callers can
		// index both lists with the same position.
		List<Float> peakHzList = new ArrayList<Float>();
		for (Peak peak : peakList) {
			peakHzList.add(getPeakHz(dd, peak));
		}
		return peakHzList;
	}

	/**
	 * get the hz value of a peak point
	 */
	private static float getPeakHz(DiagData dd, Peak peak) {
		if(dd == null || peak == null){
			NmrDPLog.proLogger().error("parameter incoming is null in getPeakHz function!");
			return -1f;
		}
		
		// The x value at the peak's index, which is passed on as ppm, is converted to Hz with the
		// frequency from dd.getFrqb().
		float peakPpm = DiagDataUtils.getXValueByIndex(peak.getIndex(), dd);
		return UnitConverter.ppmToHz(peakPpm, dd.getFrqb());
	}

	/**
	 * calculate all J-Coupling Constants by multiplet category firstly , and
	 * then multiplet peak hz value
	 */
	private static List<Float> getMultipletCouplingConstant(DiagData dd, Multiplet multiplet) {
		// Coupling constants are Hz differences between chosen peaks, taken left minus right, so
		// they are positive when Hz falls along the list. A d at 1205 and 1198 Hz gives 7. The
		// switch on a String throws NullPointerException when the kind is null.
		List<Float> couplingConstantList = new ArrayList<Float>();
		List<Float> peakHzList = getPeakHzList(dd, multiplet.getPeakList());
		switch (multiplet.getKind()) {
			case "s":
				break;
			case "d":
				couplingConstantList.add(Float.valueOf(peakHzList.get(0)
						- peakHzList.get(1)));
				break;
			// A triplet gets both neighbouring spacings, first-second and second-third, even when
			// they are equal.
			case "t":
				couplingConstantList.add(Float.valueOf(peakHzList.get(0)
						- peakHzList.get(1)));
				couplingConstantList.add(Float.valueOf(peakHzList.get(1)
						- peakHzList.get(2)));
				break;
			// For dd, the first value is the first-second spacing and the second value spans the
			// first to the third peak.
			case "dd":
				couplingConstantList.add(Float.valueOf(peakHzList.get(0)
						- peakHzList.get(1)));
				couplingConstantList.add(Float.valueOf(peakHzList.get(0)
						- peakHzList.get(2)));
				break;
			// For td, the values are first-second, first-third and third-fifth.
			case "td":
				couplingConstantList.add(Float.valueOf(peakHzList.get(0)
						- peakHzList.get(1)));
				couplingConstantList.add(Float.valueOf(peakHzList.get(0)
						- peakHzList.get(2)));
				couplingConstantList.add(Float.valueOf(peakHzList.get(2)
						- peakHzList.get(4)));
				break;
			// For q, only the first two neighbouring spacings are stored.
			case "q":
				couplingConstantList.add(Float.valueOf(peakHzList.get(0)
						- peakHzList.get(1)));
				couplingConstantList.add(Float.valueOf(peakHzList.get(1)
						- peakHzList.get(2)));
				break;
			case "dt":
				couplingConstantList.add(Float.valueOf(peakHzList.get(0)
						- peakHzList.get(1)));
				couplingConstantList.add(Float.valueOf(peakHzList.get(1)
						- peakHzList.get(2)));
				// for multiplet dt, the last coupling constant is taken
				// between the second and the fifth peak
				couplingConstantList.add(Float.valueOf(peakHzList.get(1)
						- peakHzList.get(4)));
				break;
			case "m":
				break;
			default:
				break;
		}
		return couplingConstantList;
	}
	
	/**
	 * collect the peaks of newPeakList which are not in peakList into newPeaks (sorted)
	 */
	private static void getNewPeaks(List<Peak> peakList, List<Peak> newPeakList,
			List<Peak> newPeaks) {
		
		// A null argument is logged and leaves newPeaks unchanged.
		if(peakList == null || newPeakList == null || newPeaks == null){
			NmrDPLog.proLogger().error("parameter incoming is null in getNewPeaks function!");
			return ;
		}
		
		// Membership is by index only, through contains, so a picked peak at an existing index
		// counts as old even if its value differs. The collected peaks are then sorted with Peak's
		// own ordering.
		for (Peak peak : newPeakList) {
			if (!contains(peakList, peak)) {
				newPeaks.add(peak);
			}
		}
		Collections.sort(newPeaks);
	}
	
	/**
	 * add a list of points to an existing list
	 */
	private static void AddAndSort(List<Peak> list, List<Peak> peaks) {
		// A null list or null peaks is logged and ignored.
		if(list == null || peaks == null){
			NmrDPLog.proLogger().error("list or peaks is null in AddAndSort function!");
			return;
		}
		// Adds to list in place, so list must be modifiable. Peaks whose index is already present
		// are skipped, and the whole list is sorted afterwards.
		for (Peak p : peaks) {
			if (!contains(list,p)) {
				list.add(p);
			}
		}
		Collections.sort(list);

	}

	/**
	 * the list judge whether the list contains the peak
	 */
	private static boolean contains(List<Peak> list, Peak peak) {
		if(list == null){
			NmrDPLog.proLogger().error("peakList incoming is null in contains function!");
			return false;
		}
		if(peak == null){
			NmrDPLog.proLogger().error("peak incoming is null in contains function!");
			return false;
		}
		
		// Linear scan comparing indexes only; the first match ends it.
		for(Peak p : list) {
			if(p.getIndex() == peak.getIndex()){
				return true;
			}
		}
		return false;
	}

	/**
	 * set all selected multiplets to be unSelected
	 */
	public static void setElementUnselected(DiagData dd) {

		if(dd == null){
			NmrDPLog.proLogger().error("diagdata incoming is null in setElementUnselected function!");
			return;
		}
		
		// Every multiplet child and every peak child ends unselected. The setter is called only
		// for items that are currently selected.
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		for(Multiplet multiplet : multipletList){
			if(multiplet.isSelected())
				multiplet.setSelected(false);
		}
		List<Peak> peakList = dd.getChildren(Peak.class);
		for(Peak peak : peakList){
			if(peak.isSelected()){
				peak.setSelected(false);
			}
		}
	}
	
	/**
	 * get multipletList from the diag containers of the editor
	 */
	public static MultipletList getMultipletListFromEditor(DiagEditorPage editor) {
		if(editor == null){
			NmrDPLog.proLogger().error("Editor incoming is null in getMultipletListFromEditor function !");
			return null;
		}

		MultipletList multipletList = new MultipletList();
		// Walks every diag container and skips those without a 1D DiagData. Each multiplet becomes
		// a MultipletData tagged with the container number; its borders are stored as x values
		// converted from indexes, and its peaks only as their indexes. Unlike
		// getMultipletListFromDiagData, this keeps multiplets numbered -1 and -2.
		List<DiagContainer> containers = editor.getDiagContainers();
		for(DiagContainer container : containers){
			DiagData dd = (DiagData)container.getProperty(DPElementType.DiagData1D);
			if(dd == null){
				continue;
			}
			List<Multiplet> multiplets = dd.getChildren(Multiplet.class);
			for(Multiplet multiplet : multiplets){
				MultipletData multipletData = new  MultipletData();
				multipletData.setSpecNo(container.getNo());
				multipletData.setMultipletNo(multiplet.getIndex());
				multipletData.setDisplacement(multiplet.getDisplacement());
				multipletData.setRangeLeft(DiagDataUtils.getXValueByIndex(multiplet.getRangeLeftX(), dd));
				multipletData.setRangeRight(DiagDataUtils.getXValueByIndex(multiplet.getRangeRightX(), dd));
				multipletData.setNuclide(multiplet.getNuclide());
				multipletData.setIntegrationLabel(multiplet.getIntegrationLabel());
				multipletData.setKind(multiplet.getKind());
				multipletData.setCouplingConstantList(multiplet.getCouplingConstantList());
				multipletData.setIntegrationValue(multiplet.getIntegrationValue());
				multipletData.setCategory(multiplet.getCategory());
				multipletData.setElementIdList(multiplet.getElementIdList());
				
				List<Integer> peakIndexList = new ArrayList<Integer>();
				for(Peak peak : multiplet.getPeakList()){
					peakIndexList.add(peak.getIndex());
				}
				multipletData.setPeakIndexList(peakIndexList);
				multipletList.addMultipletData(multipletData);
			}
		}
		return multipletList;
	}
	
	/**
	 * get multipletList from DiagData
	 */
	public static MultipletList getMultipletListFromDiagData(DPElement ddd) {
		if(ddd == null){
			NmrDPLog.proLogger().error("DiagData incoming is null in getMultipletListFromDiagData function !");
			return null;
		}
		// The cast requires ddd to be a DiagData, and the later specNo lookup requires its parent
		// to be a DiagContainer.
		DiagData dd = (DiagData)ddd;

		MultipletList multipletList = new MultipletList();
		List<Multiplet> multiplets = dd.getChildren(Multiplet.class);
		for(Multiplet multiplet : multiplets){
			
			// skip the multiplets with the special indexes -1 and -2
			if(multiplet.getIndex() == -1 || multiplet.getIndex() == -2)
				continue;
			
			MultipletData multipletData = new  MultipletData();
			multipletData.setSpecNo(((DiagContainer)dd.getParent()).getNo());
			// Fields are copied one to one as in getMultipletListFromEditor. The range borders
			// become x values, so addMultipletsToDiagData has to turn them back into indexes.
			multipletData.setMultipletNo(multiplet.getIndex());
			multipletData.setDisplacement(multiplet.getDisplacement());
			multipletData.setRangeLeft(DiagDataUtils.getXValueByIndex(multiplet.getRangeLeftX(), dd));
			multipletData.setRangeRight(DiagDataUtils.getXValueByIndex(multiplet.getRangeRightX(), dd));
			multipletData.setNuclide(multiplet.getNuclide());
			multipletData.setIntegrationLabel(multiplet.getIntegrationLabel());
			multipletData.setKind(multiplet.getKind());
			multipletData.setCouplingConstantList(multiplet.getCouplingConstantList());
			multipletData.setIntegrationValue(multiplet.getIntegrationValue());
			multipletData.setCategory(multiplet.getCategory());
			multipletData.setElementIdList(multiplet.getElementIdList());
			
			List<Integer> peakIndexList = new ArrayList<Integer>();
			for(Peak peak : multiplet.getPeakList()){
				peakIndexList.add(peak.getIndex());
			}
			multipletData.setPeakIndexList(peakIndexList);
			multipletList.addMultipletData(multipletData);
		}
		return multipletList;
	}
	
	/**
	 * store the multipletList to NmrFile
	 */
	public static void saveMultipletList(DiagEditorPage editor, MultipletList multipletList){
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance()
				.getActiveWorkSpace();
		// Only the presence of an active workspace is checked; the target is the active dataset's
		// file. The list is written as a string matrix at treePath plus the list's name.
		// getMultipletArrayFromNmrFile reads treePath/multiplets, so a saved list is found there
		// only when its name is multiplets. An HDFException is logged, not rethrown.
		if (id == null || workSpace == null) {
			NmrDPLog.proLogger().error("No active workSpace in saveMultipletList function !");
			return;
		} else {
			try {
				String[][] multipletArray = multipletList.multipletListToStringArray();
				new WnmrOut().writeStrMatrix(new File(id.filePath),
						id.treePath+"/"+multipletList.getName(), multipletArray, NmrUser.nmrfilePasswd, false);
			} catch (HDFException e) {
				NmrDPLog.proLogger()
						.error("Save MultipletList to nmrFile error in saveMultipletList function." + e.getMessage());
				return;
			}
		}
		
	}
	
	/**
	 * save current MultipletParameterSet to the NmrFile
	 * @param mParaSet
	 */
	public static void saveMultipletParameterSetToNmrFile(MultipletAnalysisParameterSet mParaSet){
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance()
				.getActiveWorkSpace();
		if (id == null || workSpace == null) {
			NmrDPLog.proLogger().error("No active workSpace in saveMultipletParameterSetToNmrFile funciton !");
			return;
		}
		if(mParaSet == null){
			NmrDPLog.proLogger().error("MultipletParameterSet incoming is NULL in saveMultipletParameterSetToNmrFile funciton !");
			return ;
		}
		// The six thresholds are written as string attributes on the treePath/multiplets node,
		// under the short keys that getMultipletParameterSetFromNmrFile reads back. A key renamed
		// here must be renamed there too.
		Map<String, String> paraSetMap = new HashMap<String, String>();
		paraSetMap.put("intensThres",
				Float.toString(mParaSet.getIntensThres()));
		paraSetMap.put("pDistThres",
				Float.toString(mParaSet.getPeakDistThresHz()));
		paraSetMap.put("gMaxIntesRatio",
				Float.toString(mParaSet.getGroupMaxIntesRatioThres()));
		paraSetMap.put("noiseMultiple",
				Float.toString(mParaSet.getNoiseMultiple()));
		paraSetMap.put("intDiffThres",
				Float.toString(mParaSet.getIntDiffThres()));
		paraSetMap.put("coupDiffThres",Float.toString(mParaSet.getCoupDiffThres()));
		Set<String> paraKeySet = paraSetMap.keySet();
		// Each attribute is written on its own, so an HDFException on one key is logged and the
		// remaining keys are still attempted.
		for (String paraKey : paraKeySet) {
			String paraValue = paraSetMap.get(paraKey);
			try {
				 
				new WnmrOut().writeAttr(
						new File(id.filePath),
						id.treePath+ "/multiplets", paraKey,paraValue);
				
			} catch (HDFException e) {
				NmrDPLog.proLogger().error("Save MultipletParameterSet error."+e.getMessage());
			}
		}

	}
	
	/**
	 * get current MultipletParameterSet from the NmrFile
	 * @return MultipletAnalysisParameterSet
	 */
	public static MultipletAnalysisParameterSet getMultipletParameterSetFromNmrFile(){		
		
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance()
				.getActiveWorkSpace();
		if (id == null || workSpace == null) {
			NmrDPLog.proLogger().error("No active workSpace in getMultipletParameterSetFromNmrFile function!");
			return null;
		}

		Map<String, String> paraSetMap = new HashMap<String, String>();
		paraSetMap = new WnmrIn().getAttributes(new File(
				id.filePath), id.treePath+"/multiplets");
		
		// An empty attribute map means nothing was saved and gives null. If only some keys exist,
		// Float.parseFloat(null) throws NullPointerException, so all six keys must be present.
		if (paraSetMap.size() == 0){
			return null;
		}
		MultipletAnalysisParameterSet mParaSet = new MultipletAnalysisParameterSet();
		mParaSet.setIntensThres(Float.parseFloat(paraSetMap
				.get("intensThres")));
		mParaSet.setPeakDistThresHz(Float.parseFloat(paraSetMap
				.get("pDistThres")));
		mParaSet.setGroupMaxIntesRatioThres(Float.parseFloat(paraSetMap
				.get("gMaxIntesRatio")));
		mParaSet.setNoiseMultiple(Float.parseFloat(paraSetMap
				.get("noiseMultiple")));
		mParaSet.setIntDiffThres(Float.parseFloat(paraSetMap
				.get("intDiffThres")));
		mParaSet.setCoupDiffThres(Float.parseFloat(paraSetMap.get("coupDiffThres")));
		return mParaSet;
	}
	
	/**
	 * add all multiplets to the diagdata
	 */
	public static void addMultipletsToDiagData(DPElement ddd){
		
		if(ddd == null){
			NmrDPLog.proLogger().error("DiagData incoming is null in addMultipletsToDiagData function!");
			return ;
		}
		DiagData dd = (DiagData)ddd;
		
		// Only spectrum data is loaded from the file; for any other data the multiplet children
		// are simply cleared.
		if(dd.isSpec()){
			MultipletList multipletList = new MultipletList();
			String[][] multipletArray = getMultipletArrayFromNmrFile();
			// A read failure, a missing matrix or an empty matrix is logged and leaves the
			// children unchanged.
			if(multipletArray == null || multipletArray.length <= 0){
				NmrDPLog.proLogger().warn("Read null from NmrFile in addMultipletsToDiagData function!");
				return ;
			}
			// The stored matrix is parsed into MultipletData and filtered by the parent
			// container's number, so one file can hold the multiplets of several spectra.
			List<MultipletData> multipletDataList = multipletList.stringArrayToMultipletList(multipletArray);
			multipletList.setMultiplets(multipletDataList);
			List<MultipletData> multiplets = multipletList.getMultipletsBySpecNo(((DiagContainer)dd.getParent()).getNo());
			if(!multiplets.isEmpty()){
				List<Multiplet> multipletModels = new ArrayList<Multiplet>();
				List<Peak> peakModels = new ArrayList<Peak>();
				for(MultipletData md : multiplets){
					Multiplet multiplet = new Multiplet();
					multiplet.setIndex(md.getMultipletNo());
					multiplet.setDisplacement(md.getDisplacement());
					// Stored borders are ppm x values and are turned back into indexes with
					// getIndexByXValue, then truncated by the int cast.
					multiplet.setRangeLeftX((int)DiagDataUtils.getIndexByXValue(dd, md.getRangeLeft(), SpecXUnit.ppm.toString()));
					multiplet.setRangeRightX((int)DiagDataUtils.getIndexByXValue(dd, md.getRangeRight(), SpecXUnit.ppm.toString()));
					multiplet.setNuclide(md.getNuclide());
					multiplet.setIntegrationLabel(md.getIntegrationLabel());
					multiplet.setKind(md.getKind());
					multiplet.setCouplingConstantList(md.getCouplingConstantList());
					multiplet.setIntegrationValue(md.getIntegrationValue());
					multiplet.setCategory(md.getCategory());
					multiplet.setElementIdList(md.getElementIdList());
					
					// Peaks are rebuilt from their stored indexes only, with value and intensity
					// recomputed from the current trace. The indexes must therefore lie within the
					// current data size.
					List<Peak> peaks = new ArrayList<Peak>();
					for(Integer index : md.getPeakIndexList()){
						Peak peak = new Peak();
						peak.setIndex(index);
						peak.setValue(DiagDataUtils.getXValueByIndex(index, dd));
						peaks.add(peak);
					}
					multiplet.setPeakList(peaks);
					
					float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
					List<Float> peakIntensityList = new ArrayList<Float>();
					for(Integer index : md.getPeakIndexList()){
						peakIntensityList.add(rawData[index]);
					}
					multiplet.setPeakIntensityList(peakIntensityList);
					multipletModels.add(multiplet);
					
					// The peaks of all loaded multiplets are gathered into one sorted list without
					// duplicate indexes.
					AddAndSort(peakModels, peaks);
				}
				// Peak children are added to without being cleared first, while multiplet children
				// are cleared and replaced by the loaded models.
				dd.addChildren(peakModels);
				dd.clearChildren(Multiplet.class);
				dd.addChildren(multipletModels);
			}
		} else {
			dd.clearChildren(Multiplet.class);
		}
	}
	
	/**
	 * Delete all multiplets and all peaks of the DiagData 
	 */
	public static void deleteAllMultiplets(DiagData dd) {
		if (dd == null) {
			NmrDPLog.proLogger().error("Diagdata is null in deleteAllMultiplets function!");
			return;
		}
		List<Multiplet> multiplets = dd.getChildren(Multiplet.class);
		// With no multiplets, a localized warning is shown and nothing is cleared, even if peaks
		// or fitting curves exist. Otherwise multiplets, peaks and fitting curves are all removed.
		if (multiplets == null || multiplets.isEmpty()) {
			String message = Messages.MultipletAnalysisUI_message_noMultiplets;
			NmrDPLog.doubleProWarn(message);
			return;
		}
		dd.clearChildren(Multiplet.class);
		dd.clearChildren(Peak.class);
		dd.clearChildren(FittingCurve.class);
	}
	
	/**
	 *  Delete all selected multiplets and all peaks of all selected multiplets
	 */
	public static void deleteSelectedMultiplet(DiagData dd) {
		if (dd == null) {
			NmrDPLog.proLogger().error("diagdata is null in deleteSelectedMultiplet function!");
			return;
		}
		List<Multiplet> multiplets = dd.getChildren(Multiplet.class);
		List<Multiplet> selectedMultiplets = new ArrayList<Multiplet>();
		List<Peak> selectedPeaks = new ArrayList<Peak>();

		// Each selected multiplet is collected together with all of its peaks, which are removed
		// from the peak children with it.
		for (Multiplet multiplet : multiplets) {
			if (multiplet.isSelected()) {
				selectedMultiplets.add(multiplet);
				selectedPeaks.addAll(multiplet.getPeakList());
			}
		}

		if (selectedMultiplets.isEmpty()) {
			String message = Messages.MultipletAnalysisUI_message_noSelected;
			NmrDPLog.doubleProWarn(message);
			return;
		}
		dd.removeChildren(selectedMultiplets);
		dd.removeChildren(selectedPeaks);
		// Fitting curves are deleted one multiplet at a time, after the multiplets and peaks have
		// left the DiagData.
		if(!selectedMultiplets.isEmpty()){
			for(Multiplet multiplet : selectedMultiplets){
				// delete the fitting curves related to the deleted multiplet
				MultipletFittingAlgorithm.deleteFittingCurveByMultiplet(dd, multiplet);
			}
		}
		// Update the indexes of multiplets and fitting curves when the deleted multiplets are common multiplets
		if(!(selectedMultiplets.get(0).getIndex() == -1 || selectedMultiplets.get(0).getIndex() == -2)){
			// Only the first selected multiplet decides whether renumbering runs. Remaining common
			// multiplets are numbered 1, 2, 3 and so on in child-list order, and each fitting
			// curve moves from the old number to the new one. Deleting 2 out of 1, 2, 3 turns the
			// old 3 into 2.
			multiplets = dd.getChildren(Multiplet.class);
			int count = 0;
			for(int i=0;i<multiplets.size();i++){
				if(multiplets.get(i).getIndex() != -1 && multiplets.get(i).getIndex() != -2){
					int oldIndex = multiplets.get(i).getIndex();
					multiplets.get(i).setIndex(++count);
					// update the corresponding fitting curve depending on the current multiplet
					int newIndex = count;
					MultipletFittingAlgorithm.updateFittingCurveMultipletIndex(dd, oldIndex, newIndex);
				}
			}
		}
	}
	
	/**
	 *  Delete a list of multiplets and all peaks of them
	 *  when the method is invoked , the multiplet list should be sorted firstly
	 */
	public static void deleteMultiplets(DiagData dd, List<Multiplet> multipletList){
		// An empty list is handled like null: it is logged and ignored.
		if(dd == null || multipletList == null || multipletList.isEmpty()){
			NmrDPLog.proLogger().error("Param is null in deleteMultiplets function!");
			return;
		}
		
		// The peaks of all given multiplets are collected first, so they can be removed together
		// with their multiplets.
		List<Peak> peakList = new ArrayList<Peak>();
		for(Multiplet multiplet : multipletList){
			peakList.addAll(multiplet.getPeakList());
		}
		dd.removeChildren(multipletList);
		dd.removeChildren(peakList);
		
		// delete the fitting curves related to the deleted multiplet
		for(Multiplet multiplet : multipletList){
			MultipletFittingAlgorithm.deleteFittingCurveByMultiplet(dd, multiplet);
		}

		// Update the indexes of multiplets and fitting curves when the deleted multiplets are common multiplets
		// if common multiplets remain ,then update them.
		List<Multiplet> remainMultipletList = dd.getChildren(Multiplet.class);
		// Unlike deleteSelectedMultiplet, renumbering here always runs, whatever kind of multiplet
		// was deleted. Multiplets numbered -1 and -2 keep their numbers and are not counted.
		int count = 0;
		for(int i=0;i<remainMultipletList.size();i++){
			if(remainMultipletList.get(i).getIndex() != -1 && remainMultipletList.get(i).getIndex() != -2){
				int oldIndex = remainMultipletList.get(i).getIndex();
				remainMultipletList.get(i).setIndex(++count);
				// update the corresponding fitting curve depending on the current multiplet
				int newIndex = count;
				MultipletFittingAlgorithm.updateFittingCurveMultipletIndex(dd, oldIndex, newIndex);
			}
		}
	}
	
	
	/**
	 * get a list of common multiplets from a NmrFile (based on spec No of the current diagData)
	 */
	public static MultipletList getMultipletListFromNmrFile(DPElement ddd) {
		
		if(ddd == null){
			return null;
		}
		
		DiagData dd = (DiagData)ddd; 
		// Returns only the stored multiplets whose specNo equals the parent container's number,
		// wrapped in a new MultipletList. Non-spectrum data, a missing matrix or no matching entry
		// all give null.
		if(dd.isSpec()){
			MultipletList multipletList = new MultipletList();
			String[][] multipletArray = getMultipletArrayFromNmrFile();
			if(multipletArray == null)
				return null;
			List<MultipletData> multipletDataList = multipletList.stringArrayToMultipletList(multipletArray);
			multipletList.setMultiplets(multipletDataList);
			List<MultipletData> multiplets = multipletList.getMultipletsBySpecNo(((DiagContainer)dd.getParent()).getNo());
			if(multiplets == null || multiplets.isEmpty())
				return null;

			MultipletList newMultipletList = new MultipletList();
			newMultipletList.setMultiplets(multiplets);
			return newMultipletList;
		}
		return null;
	}
	

	/**
	 * get the MultipletArray from NmrFile
	 */
	private static String[][] getMultipletArrayFromNmrFile() {
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance()
				.getActiveWorkSpace();
		if (id == null || workSpace == null) {
			NmrDPLog.proLogger().error("No active workSpace in getMultipletArrayFromNmrFile function!");
			return null;
		}
		
		String[][] multipletArray = null;
		// A read failure is logged as a warning and null is returned, which callers treat the same
		// as no stored multiplets.
		try {
			multipletArray = new WnmrIn().readStrMatrix(new File(
					id.filePath), id.treePath+"/multiplets", NmrUser.nmrfilePasswd, false);
		} catch (HDFException e) {
			NmrDPLog.proLogger().warn("Read null MultipletList from nmrFile."+e.getMessage());
		}
		return multipletArray;
	}
	
	/**
	 * get the index of the multiplet to which the new peak will be added
	 * @param dd
	 * @param newPeak
	 */
	public static int getAddPeakToMultipletIndex(DiagData dd,Peak newPeak){
		// Returns 0 when there is no data or no multiplet. Otherwise it returns the number of the
		// multiplet the peak falls inside or lies nearest to, chosen the same way
		// addPeakToMultiplet chooses its target.
		int currentMultipletIndex = 0;
		
		if(dd == null){
			return currentMultipletIndex;
		}
		
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		
		if(multipletList == null || multipletList.isEmpty()){
			return currentMultipletIndex;
		}
		
		// sort the list by the range.leftX
		Collections.sort(multipletList, new Comparator<Multiplet>() {
			@Override
			public int compare(Multiplet o1, Multiplet o2) {
				return o1.getRangeLeftX()-o2.getRangeLeftX();
			}
		});

		for(int i=0;i<multipletList.size();i++){
			
			// if new peak is on the left of the current multiplet
			if(newPeak.getIndex() < multipletList.get(i).getRangeLeftX()){
				if(i == 0){		
					currentMultipletIndex = multipletList.get(i).getIndex();
				} else{
					int leftDistance = newPeak.getIndex() - multipletList.get(i-1).getRangeRightX();
					int rightDistance = multipletList.get(i).getRangeLeftX() - newPeak.getIndex();
					if(leftDistance >= rightDistance){
						currentMultipletIndex = multipletList.get(i).getIndex();
					} else{
						currentMultipletIndex = multipletList.get(i-1).getIndex();
					}
				}
				break;
			} else if(newPeak.getIndex() >= multipletList.get(i).getRangeLeftX() && newPeak.getIndex() <= multipletList.get(i).getRangeRightX()){
				currentMultipletIndex = multipletList.get(i).getIndex();
				break;
			} else if(newPeak.getIndex() > multipletList.get(i).getRangeRightX() && i == multipletList.size()-1){
				currentMultipletIndex = multipletList.get(i).getIndex();
			}
		}
		return currentMultipletIndex;
	}
	
	
	/**
	 * add a new peak to existing multiplets
	 * @param dd
	 * @param newPeak
	 */
	public static void addPeakToMultiplet(DiagData dd,Peak newPeak){
	
		if(dd == null){
			return ;
		}
		
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		List<Peak> peakList = dd.getChildren(Peak.class);
		
		// With no multiplets the user is warned and the peak is not stored anywhere.
		if(multipletList == null || multipletList.isEmpty()){
			String message = Messages.MultipletAnalysisUI_message_noMultiplets;
			NmrDPLog.doubleProWarn(message);
			return ;
		}
		
		// sort the list by the rangeLeftX of the multiplet
		Collections.sort(multipletList, new Comparator<Multiplet>() {
			@Override
			public int compare(Multiplet o1, Multiplet o2) {
				return o1.getRangeLeftX()-o2.getRangeLeftX();
			}
		});


		// Placement matches getAddPeakToMultipletIndex. The last two arguments of the private
		// overload say which border moves. A peak left of its target passes its index as the new
		// left border, one right of it passes its index as the new right border, and one inside
		// passes 0, 0 so the borders stay.
		for(int i=0;i<multipletList.size();i++){
			
			// if new peak is on the left of the current multiplet
			if(newPeak.getIndex() < multipletList.get(i).getRangeLeftX()){
				if(i == 0){		
					addPeakToMultiplet(dd, multipletList.get(i), newPeak, newPeak.getIndex(),0);
				} else{
					int leftDistance = newPeak.getIndex() - multipletList.get(i-1).getRangeRightX();
					int rightDistance = multipletList.get(i).getRangeLeftX() - newPeak.getIndex();
					if(leftDistance >= rightDistance){
						addPeakToMultiplet(dd, multipletList.get(i), newPeak, newPeak.getIndex(), 0);
					} else{
						addPeakToMultiplet(dd, multipletList.get(i-1), newPeak,0, newPeak.getIndex());
					}
				}
				break;
			} else if(newPeak.getIndex() >= multipletList.get(i).getRangeLeftX() && newPeak.getIndex() <= multipletList.get(i).getRangeRightX()){
				addPeakToMultiplet(dd, multipletList.get(i), newPeak, 0, 0);
				break;
			} else if(newPeak.getIndex() > multipletList.get(i).getRangeRightX() && i == multipletList.size()-1){
				addPeakToMultiplet(dd, multipletList.get(i), newPeak, 0, newPeak.getIndex());
			}
		}
		
		// After the border-based sort, the multiplets are re-sorted by their own ordering. The new
		// peak is added to the spectrum's peak list without a duplicate check, and both child
		// lists are replaced.
		Collections.sort(multipletList);
		
		peakList.add(newPeak);
		Collections.sort(peakList);
		
		dd.clearChildren(Peak.class);
		dd.addChildren(peakList);
		dd.clearChildren(Multiplet.class);
		dd.addChildren(multipletList);
	}
	
	private static void addPeakToMultiplet(DiagData dd, Multiplet multiplet, Peak peak, int newRangeLeft, int newRangeRight){
		// The peak is inserted into the multiplet's own list, which is then sorted. The peak's
		// sorted position, found by index, is where its raw intensity is inserted, so the
		// intensity list stays parallel to the peaks for getMultipletKind.
		List<Peak> peakList = multiplet.getPeakList();
		peakList.add(peak);
		Collections.sort(peakList);
		
		int peakPosition = 0;
		for(int i = 0;i<peakList.size();i++){
			if(peakList.get(i).getIndex() == peak.getIndex()){
				peakPosition = i;
				break;
			}
		}
		multiplet.setPeakList(peakList);
				
		float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
		List<Float> peakIntensityList  = multiplet.getPeakIntensityList();
		peakIntensityList.add(peakPosition,rawData[peak.getIndex()]);
		multiplet.setPeakIntensityList(peakIntensityList);
		
		// update the kind of the multiplet
		multiplet.setKind(getMultipletKind(dd, multiplet.getPeakList(), multiplet.getPeakIntensityList()));
		
		// update the displacement of the multiplet
		float peakXValueSum = 0;
		for(Peak peak1 : peakList){
			peakXValueSum+=DiagDataUtils.getXValueByIndex(peak1.getIndex(), dd);
		}
		multiplet.setDisplacement(peakXValueSum/peakList.size());
		// A nonzero border argument moves that border 10 points beyond the peak index. A peak at
		// 480 left of a multiplet gives rangeLeftX 470. Zero means keep the border, so a peak at
		// index 0 cannot move one.
		if(newRangeLeft != 0)
			multiplet.setRangeLeftX(newRangeLeft-10);
		if(newRangeRight != 0)
			multiplet.setRangeRightX(newRangeRight+10);
		
		// Integration is redone only when a border moved, and the label is rescaled by the ratio
		// of the areas. An old area of 100 with label 2 and a new area of 130 give 2.6 and a
		// nuclide count of 3.
		if(newRangeLeft != 0 || newRangeRight != 0){
			Integration integration = IntegrateProcess.get1DIntegration(dd,
					multiplet.getRangeLeftX(), multiplet.getRangeRightX());
			float newIntegrationValue = integration.getLastValue();
			float oldIntegrationValue = multiplet.getIntegrationValue();
			float oldIntegrationLabel = multiplet.getIntegrationLabel();
			multiplet.setIntegrationValue(newIntegrationValue);
			multiplet.setIntegrationLabel(newIntegrationValue / oldIntegrationValue * oldIntegrationLabel);
			multiplet.setNuclide(Math.round(multiplet.getIntegrationLabel()));
		}
	}
	
	

	/**
	 * expand peak range with a common algorithm
	 * the return : int[]{left,right}
	 */
	private static int[] getPeakRangeBySlopeAndNoiseLevel(float[] data, int peakIndex) throws IllegalArgumentException {
		// slopeHeight is 0.8 of the smallest slope spread that noiseInfo finds over the whole
		// trace, and slopeGate is twice that. A step counts as flat when its absolute slope is
		// below slopeHeight, and a step steeper than slopeGate resets the count. Steps between the
		// two limits neither add to nor reset it.
		float[] info = noiseInfo(data);
		float slopeHeight = info[1] * 0.8f;
		
		// x2 slope height will be identified as the peak tail
		float slopeGate = slopeHeight * 2.0f;
		// peakMinWidth is the smaller of a quarter of the data length and 3. For any trace of 12
		// points or more, a scan ends at the fourth flat step counted since the last reset.
		int peakMinWidth = Math.min(data.length / 4, 3);
		
		int plainCount = 0;
		int peakAreaStart = -1;
		// The left scan walks from the peak toward index 1, comparing each point with its left
		// neighbour. The border is the index where the count first exceeds peakMinWidth, or -1 if
		// the start is reached first.
		for(int i = peakIndex; i > 0; i--) {
			float slope = data[i] - data[i-1];
			float absSlope = Math.abs(slope);
			if (absSlope > slopeGate) {
				plainCount = 0;
			}
			if (absSlope < slopeHeight) {
				plainCount++;
			}
			if (plainCount > peakMinWidth) {
				peakAreaStart = i;
				break;
			}
		}
		
		plainCount = 0;
		int peakAreaEnd = -1;
		// The right scan mirrors the left one, comparing each point with its right neighbour up to
		// the next-to-last index, and gives -1 if the end is reached first.
		for (int i = peakIndex; i < data.length - 1; i++) {
			float slope = data[i] - data[i+1];
			float absSlope = Math.abs(slope);
			if (absSlope > slopeGate) {
				plainCount = 0;
			}
			if (absSlope < slopeHeight) {
				plainCount++;
			}
			if (plainCount > peakMinWidth) {
				peakAreaEnd = i;
				break;
			}
		}
		
		return new int[] { peakAreaStart, peakAreaEnd };
	}
	
	/**
	 * This func analyze a vector representation of a spectrum. 
	 * Over a series of data slices, the minimal slope range and the minimal average value are determined.
	 * The return float[2] is: {noiseAvg, slopeHeight}
	 * This algorithm suppose noises are BIG white noises, if a Baseline present, this should work also.
	 * But in presence of big (higher than noise) distant peaks, it might fail.
	 * @throws IllegalArgumentException 
	 */
	private static float[] noiseInfo(float[] data) throws IllegalArgumentException {
		
		// Data shorter than 8 points throws, and the exception propagates through
		// getPeakRangeBySlopeAndNoiseLevel to its caller.
		if (data.length < 8) {
			throw new IllegalArgumentException("data length can't be less than 8.");
		}
		
		// The slice width grows with the data length: 2 below 16 points, 4 below 32, 8 below 128,
		// and 16 from 128 on.
		int fragment = 0;
		if (data.length < 16) {
			fragment = 2;
		} else if (data.length < 32) {
			fragment = 4;
		} else if (data.length < 128) {
			fragment = 8;
		} else {
			fragment = 16;
		}
		
		// analyze data slices starting every fragmentStep points
		int fragmentStep = 2;
		float slopeHeight = Float.MAX_VALUE;
		float avgValue = Float.MAX_VALUE;
		// Slices of fragment points start every 2 points, and the loop bound keeps data[i + 1]
		// inside the array. For each slice, the spread between its largest and smallest neighbour
		// differences and the mean of its first fragment values are found. The smallest of each
		// over all slices is returned. With fragment 2, values 1, 3, 2 give slopes 2 and -1, a
		// spread of 3 and a mean of 2.
		for (int start = 0; start + fragment < data.length; start += fragmentStep) {
			float maxSlope = -Float.MAX_VALUE;
			float minSlope = Float.MAX_VALUE;
			float oneAvg = 0f;
			for (int i = start; i < start + fragment; i++) {
				float slope = data[i + 1] - data[i];
				if (slope > maxSlope) {
					maxSlope = slope;
				}
				if (slope < minSlope) {
					minSlope = slope;
				}
				oneAvg += data[i];
			}
			if ( slopeHeight > maxSlope - minSlope) {
				slopeHeight = maxSlope - minSlope;
			}
			oneAvg /= fragment;
			if (oneAvg < avgValue) {
				avgValue = oneAvg;
			}
		}
		return new float[] { avgValue, slopeHeight };
	}
	
	
	
	/**
	 * get the specific peak from the peakList according to the index
	 */
	public static Peak findPeakByIndex(List<Peak> peaks,int index){
		if (peaks == null) {
			NmrDPLog.proLogger().error(
							"PeakList incoming is null in findPeakByIndex function!");
			return null;
		}

		// A negative index, a null or empty list, and a miss all return null, and each case is
		// logged.
		if (index < 0) {
			NmrDPLog.proLogger().error(
							"Index incoming is illegal in findPeakByIndex function!");
			return null;
		}

		if (peaks.size() == 0) {
			NmrDPLog.proLogger().error(
							"PeakList incoming is empty in findPeakByIndex function!");
			return null;
		}

		for (Peak peak : peaks) {
			if (peak.getIndex() == index)
				return peak;
		}
		NmrDPLog.proLogger().warn(
				"Peak not found  in findPeakByIndex function!");
		return null;
	}
	
	/**
	 * get the specific multiplet from the multipletList according to the index
	 */
	public static Multiplet findMultipletByIndex(List<Multiplet> multipletList,
			int index) {
		if (multipletList == null) {
			NmrDPLog.proLogger().error(
							"multipletList incoming is null in findMultipletByIndex function!");
			return null;
		}

		// Indexes at or below 0 are rejected here, so the multiplets numbered -1 and -2 cannot be
		// found with this method. findAllMultipletByIndex accepts them.
		if (index <= 0) {
			NmrDPLog.proLogger().error("index incoming is illegal in findMultipletByIndex function!");
			return null;
		}

		if (multipletList.size() == 0) {
			NmrDPLog.proLogger().error("multipletList incoming is empty in findMultipletByIndex function!");
			return null;
		}

		for (Multiplet multiplet : multipletList) {
			if (multiplet.getIndex() == index){
				return multiplet;
			}
		}
		NmrDPLog.proLogger().warn("multiplet not found  in findMultipletByIndex function!");
		return null;
	}
	
	
	/**
	 * get the first selected multiplet from the list
	 */
	public static Multiplet findSelectedMultiplet(List<Multiplet> multipletList) {
		if (multipletList == null) {
			NmrDPLog.proLogger().error(
							"multipletList incoming is null in findMultipletByIndex function!");
			return null;
		}

		if (multipletList.size() == 0) {
			NmrDPLog.proLogger().error(
							"multipletList incoming is empty in findMultipletByIndex function!");
			return null;
		}

		// Returns the first selected multiplet in list order; further selected ones are not looked
		// at.
		for (Multiplet multiplet : multipletList) {
			if (multiplet.isSelected())
				return multiplet;
		}
		NmrDPLog.proLogger().warn("multiplet not found  in findMultipletByIndex function!");
		return null;
	}
	
	/**
	 * get the specific selected multiplet from the multipletList according to the index
	 */
	public static Multiplet findSelectedMultipletByIndex(
			List<Multiplet> multipletList, int index) {
		if (multipletList == null) {
			NmrDPLog.proLogger().error(
							"multipletList incoming is null in findMultipletByIndex function!");
			return null;
		}

		if (multipletList.size() == 0) {
			NmrDPLog.proLogger().error(
							"multipletList incoming is empty in findMultipletByIndex function!");
			return null;
		}

		// A multiplet matches only if it has this number and is selected at the same time.
		for (Multiplet multiplet : multipletList) {
			if (multiplet.getIndex() == index && multiplet.isSelected())
				return multiplet;
		}
		NmrDPLog.proLogger().warn("multiplet not found  in findMultipletByIndex function!");
		return null;
	}
	
	/**
	 * get the specific multiplet from the multipletList according to the index
	 */
	public static Multiplet findAllMultipletByIndex(
			List<Multiplet> multipletList, int index) {
		if (multipletList == null) {
			NmrDPLog.proLogger().error(
							"multipletList incoming is null in findMultipletByIndex function!");
			return null;
		}

		if (multipletList.size() == 0) {
			NmrDPLog.proLogger().error(
							"multipletList incoming is empty in findMultipletByIndex function!");
			return null;
		}

		// Matches any number, including -1 and -2, without regard to selection.
		for (Multiplet multiplet : multipletList) {
			if (multiplet.getIndex() == index)
				return multiplet;
		}
		NmrDPLog.proLogger().warn("multiplet not found  in findMultipletByIndex function!");
		return null;
	}
	
	/**
	 * True when at least one multiplet has a number other than -1 and -2. A null list throws
	 * NullPointerException.
	 */
	public static boolean haveNormalMultiplet(List<Multiplet> multipletList){
		if(!multipletList.isEmpty()){
			for(Multiplet multiplet : multipletList){
				if(!(multiplet.getIndex() == -1 || multiplet.getIndex() == -2)){
					return true;
				}
			}
		}
		return false;
		
	}
	
	/**
	 * get the maximal coupling constant number of the contained multiplets in the List
	 */
	public static int getMaxCouplingConstantNum(List<Multiplet> multipletList){
		// The result is the largest coupling-constant list size, and 0 for an empty list. Every
		// multiplet's list must be non-null.
		int max = 0;
		if(!multipletList.isEmpty()){
			for(Multiplet multiplet : multipletList){
				max = (max > multiplet.getCouplingConstantList().size()) ?	max : multiplet.getCouplingConstantList().size();
			}
			return max;
		}
		return max;
	}
	
	/**
	 * get the J coupling constants string for multiplet
	 */
	public static String getMultipletJCouplingConstantsString(List<Float> couplingConstantList){
		
		if(couplingConstantList == null){
			NmrDPLog.proLogger().error("Param is null in getMultipletJCouplingConstantsString function!");
			return null;
		}
		
		// Each value is formatted to 2 decimals by MathUtils.getStrForNDecimal, and values are
		// joined with a single comma and no spaces. An empty list gives an empty string.
		StringBuilder couplingConstantString = new StringBuilder();
		for(int i=0;i<couplingConstantList.size();i++){
			couplingConstantString.append(MathUtils.getStrForNDecimal(couplingConstantList.get(i),2));
			if(i+1 < couplingConstantList.size())
				couplingConstantString.append(",");
		}
		return couplingConstantString.toString();
	}
	
	/**
	 * get the number of J coupling constant according to kind
	 */
	public static int getJCouplingConstantNumByKind(String kind){
		
		if(kind == null){
			NmrDPLog.proLogger().error("Param is null in getJCouplingConstantNumByKind function!");
			return 0;
		}
		
		// Maps a kind string to a count of coupling constants. s, m and unknown kinds give 0; for
		// example dt gives 3 and dq gives 4.
		int num = 0;
		switch(kind){
			case "s":
				num = 0;
				break;
			case "d":
				num = 1;
				break;
			case "t":
				num =2;
				break;
			case "ddd":
				num = 3;
				break;
			case "dt":
				num = 3;
				break;
			case "td":
				num = 3;
				break;
			case "q":
				num = 3;
				break;
			case "dq":
				num = 4;
				break;
			case "qd":
				num = 4;
				break;
			case "dd":
				num =2;
				break;
			case "p":
				num = 4;
				break;
			case "m":
				num = 0;
				break;
			default:
				break;
		}
		return num;
	}
	

	/**
	 * get the moleculeStructureStorage from NmrFile
	 */
	public static MoleculeStructureStorage getStructureStorageFromNmrFile(DiagData dd){
		if(dd == null){
			NmrDPLog.proLogger().error("DiagData  is null in getStructureStorageFromNmrFile function!");
			return null;
		}
		
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			NmrDPLog.proLogger().error("No active workspace in getDPMoleculeStructureFromNmrFile function!");
			return null;
		} 
		
		// read data from nmrFile 
		String[][] elementStringMatrix = null;
		String[][] bondStringMatrix = null;
		// Both matrices are read from fixed child paths of the dataset's MoleculeStructure node.
		// Any exception is only logged and leaves the matrix null, and parsing still runs on
		// whatever was read.
		try {
			WnmrIn wnmrIn = new WnmrIn();
			File file = new File(id.filePath);
			String elementTreePath = id.treePath+"/MoleculeStructure/ChemicalElementList";
			String bondTreePath = id.treePath+"/MoleculeStructure"+"/ChemicalBondList";
			elementStringMatrix = wnmrIn.readStrMatrix(file, elementTreePath,NmrUser.nmrfilePasswd, false);
			bondStringMatrix = wnmrIn.readStrMatrix(file, bondTreePath,NmrUser.nmrfilePasswd, false);
		} catch (Exception e) {
			NmrDPLog.proLogger().error("get moleculeStrucutre from nmrFile error in getDPMoleculeStructureFromNmrFile function."+e.getMessage());
		}
		
		MoleculeStructureStorage msStorage = new MoleculeStructureStorage();
		// create ChemicalElementList
		msStorage.stringMatrixToChemicalElementList(elementStringMatrix);
		// create ChemicalBondList
		msStorage.stringMatrixToChemicalBondList(bondStringMatrix);
		
		// Null is returned when no atom was parsed, so a stored structure without atoms counts as
		// absent.
		List<ChemicalElementStorage> elementStorageList = msStorage.getElementList();
		if(elementStorageList.isEmpty())
			return null;
		return msStorage;
	}
	
	/**
	 * get DPMoleculeStructure from MoleculeStructureStorage 
	 */
	public static void getDPStructureFromStructureStorage(MoleculeStructureStorage msStorage, DiagData dd){
		if(dd == null || msStorage == null){
			NmrDPLog.proLogger().error("DiagData  is null in getDPStructureFromStructureStorage function!");
			return ;
		}
		
		List<ChemicalElementStorage> elementStorageList = msStorage.getElementList();
		List<ChemicalBondStorage> bondStorageList = msStorage.getBondList();
		// Without atoms no container is built or added.
		if(elementStorageList.isEmpty())
			return ;
		
		// create DPMoleculeStructureContainer
		DPMoleculeStructureContainer msContainer = new DPMoleculeStructureContainer();
		
		// set default value of shown properties:	show Carbon = false /show isotope = false
		DisplayProperty displayProperty = new DisplayProperty();
		displayProperty.setShowCarbon(false);
		displayProperty.setShowIsotope(false);
		msContainer.setDisplayProperty(displayProperty);
		
		
		// dd must sit two levels below a WorkspaceContainer. The container layout is derived from
		// the workspace layout by MoleculeStructureElementUtil, without the quarter-size fallback
		// used when reading from file.
		WorkspaceContainer wsContainer = (WorkspaceContainer)dd.getParent().getParent();
		Rectangle msContainerLayout = MoleculeStructureElementUtil.getDPMoleculeStructureContainerLayout(wsContainer.getLayout());
		msContainer.setLayout(msContainerLayout);

		// create DPChemicalElement; bonds and charges find their atoms by the stored index, which
		// addChild renumbers when an atom is skipped
		Map<Integer, DPChemicalElement> elementsByStoredIndex = new HashMap<>();
		// A stored atom whose name the factory cannot turn into an element is skipped. The others
		// get their stored location with zero size, their mass, multiplet indexes and id, and the
		// shared display property. updateLayout runs after addChild.
		for(ChemicalElementStorage elementStorage : elementStorageList){
			DPChemicalElement element = MoleculeStructureDPElementFactory.createDPChemicalElement(elementStorage.getName());
			if(element == null)
				continue;
			elementsByStoredIndex.put(elementStorage.getIndex(), element);
			Rectangle layout = new Rectangle(elementStorage.getLocation(),new Dimension(0,0));
			element.setLayout(layout);
			element.setMass(elementStorage.getMass());
			element.setMultipletIndexList(elementStorage.getMultipletIndexList());
			element.setId(elementStorage.getId());
			element.setDisplayProperty(msContainer.getDisplayProperty());
			msContainer.addChild(element);
			element.updateLayout();
		}
		
		// create DPChemicalBond and combine the DPChemicalBond to element-relationship
		for(ChemicalBondStorage bondStorage : bondStorageList){
			DPChemicalBond bond = MoleculeStructureDPElementFactory.createDPChemicalBond(bondStorage.getBondKind(), bondStorage.getStereoKind());
			DPChemicalElement srcModel = elementsByStoredIndex.get(bondStorage.getSrcElementIndex());
			DPChemicalElement targetModel = elementsByStoredIndex.get(bondStorage.getTargetElementIndex());
			
			// A bond to a skipped atom is passed over, like that atom's charge below.
			if(srcModel == null || targetModel == null){
				NmrDPLog.proLogger().error("Bond refers to an atom that was not loaded in getDPStructureFromStructureStorage function!");
				continue;
			}
			bond.setSrc(srcModel);
			bond.setTarget(targetModel);
			bond.attachSource();
			bond.attachTarget();
			msContainer.addChemicalBond(bond);
		}
		// set ValueCharge of chemicalElement
		for(int i=0;i<elementStorageList.size();i++){
			// Charges are matched by the stored index, so an element skipped above is passed over.
			DPChemicalElement element = elementsByStoredIndex.get(elementStorageList.get(i).getIndex());
			if(element == null)
				continue;
			element.setChargeValue(elementStorageList.get(i).getChargeValue());
		}

		// update the intialLayout
		List<DPChemicalElement> chemicalElementList = msContainer.getChildren(DPChemicalElement.class);
		// The layout at load time is kept as the initial layout before fitting.
		// refreshDPChemicalElementLayout later rescales from these initial positions, so this must
		// run before fitElementSizeToContainer changes the layouts.
		for(int i=0;i<chemicalElementList.size();i++){
			DPChemicalElement chemicalElement = chemicalElementList.get(i);
			chemicalElement.setInitialLayout(chemicalElement.getLayout());
		}
		
		fitElementSizeToContainer(msContainer);
		
		// Unlike getDPMoleculeStructureFromNmrFile, earlier structure containers are not cleared
		// and assigned flags are not refreshed. After the add, each multiplet's element indexes
		// are resolved from its element ids.
		wsContainer.addChild(msContainer);
		
		getElementIndexFromIdForMultiplet(dd, msContainer);
	}
	
	/**
	 * get DPMoleculeStructure from NmrFile
	 */
	public static void getDPMoleculeStructureFromNmrFile(DiagData dd){
		if(dd == null){
			NmrDPLog.proLogger().error("DiagData  is null in getDPMoleculeStructureFromNmrFile function!");
			return ;
		}
		
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			NmrDPLog.proLogger().error("No active workspace in getDPMoleculeStructureFromNmrFile function!");
			return;
		} 
		
		// read data from nmrFile 
		String[][] elementStringMatrix = null;
		String[][] bondStringMatrix = null;
		Rectangle msContainerLayout = null;
		// The container layout is computed between the two reads, from the layout of dd's
		// grandparent, which must be the workspace.
		try {
			WnmrIn wnmrIn = new WnmrIn();
			File file = new File(id.filePath);
			String elementTreePath = id.treePath+"/MoleculeStructure/ChemicalElementList";
			String bondTreePath = id.treePath+"/MoleculeStructure"+"/ChemicalBondList";
			elementStringMatrix = wnmrIn.readStrMatrix(file, elementTreePath,NmrUser.nmrfilePasswd, false);
			msContainerLayout = MoleculeStructureElementUtil.getDPMoleculeStructureContainerLayout(dd.getParent().getParent().getLayout());
			bondStringMatrix = wnmrIn.readStrMatrix(file, bondTreePath,NmrUser.nmrfilePasswd, false);
		} catch (HDFException e) {
			NmrDPLog.proLogger().error("get moleculeStrucutre from nmrFile error in getDPMoleculeStructureFromNmrFile function."+e.getMessage());
		}
		
		MoleculeStructureStorage msStorage = new MoleculeStructureStorage();
		// create ChemicalElementList
		msStorage.stringMatrixToChemicalElementList(elementStringMatrix);
		// create ChemicalBondList
		msStorage.stringMatrixToChemicalBondList(bondStringMatrix);
		
		List<ChemicalElementStorage> elementStorageList = msStorage.getElementList();
		List<ChemicalBondStorage> bondStorageList = msStorage.getBondList();
		if(elementStorageList.isEmpty())
			return ;
		
		// create DPMoleculeStructureContainer
		DPMoleculeStructureContainer msContainer = new DPMoleculeStructureContainer();
		
		// set default value of shown properties:	show Carbon = false /show isotope = false
		DisplayProperty displayProperty = new DisplayProperty();
		displayProperty.setShowCarbon(false);
		displayProperty.setShowIsotope(false);
		msContainer.setDisplayProperty(displayProperty);
		
		// set layout of msContainer
		WorkspaceContainer wsContainer = (WorkspaceContainer)dd.getParent().getParent();
		// A 800 x 600 workspace at 0,0 with an empty stored layout gives a container at 5,5 sized
		// 200 x 150.
		if(msContainerLayout.isEmpty()){
			float factor = 0.25f;			// set default layout width&height as 1/4 of workspaceContainer
			int width = Math.round(wsContainer.getLayout().width*factor); 
			int height = Math.round(wsContainer.getLayout().height*factor); 
			msContainer.setLayout(new Rectangle(wsContainer.getLayout().x+5, wsContainer.getLayout().y+5, width, height));
		} else
			msContainer.setLayout(msContainerLayout);

		// create DPChemicalElement; bonds and charges find their atoms by the stored index, which
		// addChild renumbers when an atom is skipped
		Map<Integer, DPChemicalElement> elementsByStoredIndex = new HashMap<>();
		for(ChemicalElementStorage elementStorage : elementStorageList){
			DPChemicalElement element = MoleculeStructureDPElementFactory.createDPChemicalElement(elementStorage.getName());
			if(element == null)
				continue;
			elementsByStoredIndex.put(elementStorage.getIndex(), element);
			Rectangle layout = new Rectangle(elementStorage.getLocation(),new Dimension(0,0));
			element.setLayout(layout);
			element.setMass(elementStorage.getMass());
			element.setMultipletIndexList(elementStorage.getMultipletIndexList());
			element.setId(elementStorage.getId());
			element.setDisplayProperty(msContainer.getDisplayProperty());
			msContainer.addChild(element);
			element.updateLayout();
		}
		
		// create DPChemicalBond and combine the DPChemicalBond to element-relationship
		for(ChemicalBondStorage bondStorage : bondStorageList){
			DPChemicalBond bond = MoleculeStructureDPElementFactory.createDPChemicalBond(bondStorage.getBondKind(), bondStorage.getStereoKind());
			DPChemicalElement srcModel = elementsByStoredIndex.get(bondStorage.getSrcElementIndex());
			DPChemicalElement targetModel = elementsByStoredIndex.get(bondStorage.getTargetElementIndex());
			
			if(srcModel == null || targetModel == null){
				NmrDPLog.proLogger().error("Bond refers to an atom that was not loaded in getDPMoleculeStructureFromNmrFile function!");
				continue;
			}
			bond.setSrc(srcModel);
			bond.setTarget(targetModel);
			bond.attachSource();
			bond.attachTarget();
			msContainer.addChemicalBond(bond);
		}
		// set ValueCharge of chemicalElement
		for(int i=0;i<elementStorageList.size();i++){
			DPChemicalElement element = elementsByStoredIndex.get(elementStorageList.get(i).getIndex());
			if(element == null)
				continue;
			element.setChargeValue(elementStorageList.get(i).getChargeValue());
		}

		// update the intialLayout
		List<DPChemicalElement> chemicalElementList = msContainer.getChildren(DPChemicalElement.class);
		for(int i=0;i<chemicalElementList.size();i++){
			DPChemicalElement chemicalElement = chemicalElementList.get(i);
			chemicalElement.setInitialLayout(chemicalElement.getLayout());
		}
		
		fitElementSizeToContainer(msContainer);
		
		// Any earlier structure container is removed first, so this load replaces the previous
		// structure. The other helpers only ever use the first container in the list.
		wsContainer.clearChildren(DPMoleculeStructureContainer.class);
		wsContainer.addChild(msContainer);

		getElementIndexFromIdForMultiplet(dd, msContainer);
		
		// refresh DPChemicalElement assigned state by the multiplets
		setDPChemicalElementAssigned(dd);
	}
	
	/**
	 * refresh elementIndexList of multiplets by elementId list
	 * @param dd
	 * @param msContainer
	 */
	private static void getElementIndexFromIdForMultiplet(DiagData dd,DPMoleculeStructureContainer msContainer){
		if(dd == null || msContainer == null){
			NmrDPLog.proLogger().error("The parameter passed in is null in getElementIndexFromIdForMultiplet function!");
			return ;
		}
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		if(multipletList.isEmpty()){
			return;
		}
		for (Multiplet multiplet : multipletList) {
			// Indexes are rebuilt only when a multiplet has ids and their count differs from the
			// index count. Ids whose element is not in the container are removed from the id list,
			// so both lists end with the same length.
			if(!multiplet.getElementIdList().isEmpty() && multiplet.getElementIdList().size() != multiplet.getElementIndexList().size()){
				multiplet.getElementIndexList().clear();
				for(Iterator<String> it = multiplet.getElementIdList().iterator();it.hasNext();){
					String atomId = it.next();
					DPChemicalElement element = msContainer.findChildById(atomId);
					if(element == null){
						it.remove();
					}
					else{
						multiplet.getElementIndexList().add(element.getIndex());
					}
				}
			}
		}
	}
		
	
	/**
	 * fit the atom layout to the structure container
	 * @param msContainer
	 */
	private static void fitElementSizeToContainer(DPMoleculeStructureContainer msContainer){
		if(msContainer == null){
			NmrDPLog.proLogger().error("MSContainer is null in fitElementSizeToContainer function!");
			return ;
		}
		
		// The first loop finds the bounding box of all children and the size of the widest and
		// tallest child.
		int leftPixel = Integer.MAX_VALUE;
		int rightPixel = Integer.MIN_VALUE;
		int upPixel = Integer.MAX_VALUE;
		int downPixel = Integer.MIN_VALUE;
		int maxWidth = Integer.MIN_VALUE;
		int maxHeight = Integer.MIN_VALUE;

		for(DPElement element : msContainer.getChildren()){
			Rectangle layout = element.getLayout();
			if(layout.x < leftPixel) 	leftPixel = layout.x;
			if(layout.y < upPixel)		upPixel = layout.y;
			if(layout.x+layout.width > rightPixel)		rightPixel= layout.x+layout.width;
			if(layout.y+layout.height > downPixel) downPixel = layout.y+layout.height;
			if(layout.width > maxWidth)	maxWidth = layout.width;
			if(layout.height > maxHeight)		maxHeight = layout.height;
		}
		
		// fit the atom layout to it's container on x-axis
		int initWidth = rightPixel-leftPixel;
		int realWidth = msContainer.getLayout().width-maxWidth;	//the real display width, if the atom circle extent the boundary, then a crack will occur
		
		if(initWidth > realWidth){  // need zoom out, move to container centre
			// The zoom scales each centre x by realWidth/initWidth. Atoms spanning 0..400, each 20
			// wide, in a 220-wide container give realWidth 200, ratio 0.5 and xOffset -10. A
			// leftmost centre at 10 moves to 15 and a rightmost centre at 390 moves to 205.
			double widthZoomRatio = realWidth*1.0/initWidth;
			int xOffset = (int)(Math.floor(leftPixel*widthZoomRatio)) - maxWidth/2;
			for(DPElement element : msContainer.getChildren()){
				Rectangle layout = element.getLayout();
				Point layoutCenter = layout.getCenter();
				int newCenterX = (int)Math.floor(layoutCenter.x * widthZoomRatio) - xOffset;			
				int newX = newCenterX - layout.width/2;
				element.setLayout(new Rectangle(newX,layout.y,layout.width,layout.height));
			}
		} else{ // need move to container centre
			// Without zoom the atoms are only shifted so the bounding box is centred. A span of
			// 100 from leftPixel 40 in a 220-wide container gives xOffset 40 - 60 = -20, which
			// moves every centre 20 to the right.
			int xOffset = leftPixel - (msContainer.getLayout().width-initWidth)/2;
			for(DPElement element : msContainer.getChildren()){
				Rectangle layout = element.getLayout();
				Point layoutCenter = layout.getCenter();
				int newCenterX = layoutCenter.x- xOffset;			
				int newX = newCenterX - layout.width/2;
				element.setLayout(new Rectangle(newX,layout.y,layout.width,layout.height));
			}
		}

		// fit the atom layout to it's container on y-axis 
		int initHeight = downPixel-upPixel;
		int realHeight = msContainer.getLayout().height-maxHeight;	//the real display height, if the atom circle extent the boundary, then a crack will occur
		if(initHeight > realHeight){  // need zoom out, move to container centre
			double heightZoomRatio = realHeight*1.0/initHeight;
			int yOffset = (int)(Math.floor(upPixel*heightZoomRatio)) - maxHeight/2;
			for(DPElement element : msContainer.getChildren()){
				Rectangle layout = element.getLayout();
				Point layoutCenter = layout.getCenter();
				int newCenterY = (int)Math.floor(layoutCenter.y * heightZoomRatio) - yOffset;			
				int newY = newCenterY - layout.height/2;
				element.setLayout(new Rectangle(layout.x,newY,layout.width,layout.height));
			}
		} else{	// need move to container centre
			int yOffset = upPixel - (msContainer.getLayout().height-initHeight)/2;
			for(DPElement element : msContainer.getChildren()){
				Rectangle layout = element.getLayout();
				Point layoutCenter = layout.getCenter();
				int newCenterY = layoutCenter.y- yOffset;			
				int newY = newCenterY - layout.height/2;
				element.setLayout(new Rectangle(layout.x,newY,layout.width,layout.height));
			}
		}
	}
	
	/**
	 * refresh the related DPChemicalElement state
	 * @param multiplet
	 */
	public static void refreshDPChemicalElementSelected(Multiplet multiplet){
		if(multiplet == null ){
			NmrDPLog.proLogger().error("Multiplet is null in refreshDPChemicalElementShow function!");
			return ;
		}
		
		// The multiplet must sit three levels below the WorkspaceContainer, and only the first
		// structure container is used.
		WorkspaceContainer wsContainer = (WorkspaceContainer)multiplet.getParent().getParent().getParent();
		List<DPMoleculeStructureContainer> msContainerList = wsContainer.getChildren(DPMoleculeStructureContainer.class);
		if(msContainerList.isEmpty()){
			return ;
		}
		
		// reset all DPChemicalElement unSelected
		for(DPElement element : msContainerList.get(0).getChildren()){
			DPChemicalElement cElement = (DPChemicalElement)element;
			if(cElement.isSelected())
				cElement.setSelected(false);
		}
		
		if(multiplet.isSelected()){
			for(Integer atomIndex : multiplet.getElementIndexList()){
				msContainerList.get(0).findChildByIndex(atomIndex).setSelected(true);
			}
		} else {
			return ;
		}
	}
	
	/**
	 * get newLayout for msContainer which does not exceed the parent container
	 */
	public static void getValidMSContainerNewLayout(DPMoleculeStructureContainer msContainer, Rectangle oldLayout, Rectangle newLayout){
		if(msContainer == null || msContainer.getParent() == null ||  oldLayout == null || newLayout == null){
			NmrDPLog.proLogger().error("Param is null in getValidMSContainerNewLayout function");
			return;
		}
		
		// The key records which of x and y stayed the same from oldLayout to newLayout, and each
		// case below edits newLayout in place.
		String warrantLayoutKey = "";
		if(oldLayout.x == newLayout.x && oldLayout.y == newLayout.y){
			warrantLayoutKey = "oldXY";
			   
		   } else if(oldLayout.x == newLayout.x && oldLayout.y != newLayout.y){
			   warrantLayoutKey = "oldX";
			   
		   } else if(oldLayout.x != newLayout.x && oldLayout.y == newLayout.y){
			   warrantLayoutKey = "oldY";
			   
		   } else{
			   warrantLayoutKey = "newXY";
		   }
		
		switch (warrantLayoutKey) {
		case "oldXY":
			// if only resized, do not let the msContainer extend the workspaceContaienr
			int maxWidth = msContainer.getParent().getLayout().width-newLayout.x-1;
			if(newLayout.width > oldLayout.width && newLayout.width > maxWidth)
				newLayout.width = maxWidth;
			int maxHeight = msContainer.getParent().getLayout().height-newLayout.y-1;
			if(newLayout.height > oldLayout.height && newLayout.height > maxHeight)
				newLayout.height = maxHeight;
			
			break;
		case "oldX":
			// if move outside the top of container, then set Y as 0
			if (newLayout.y < oldLayout.y && newLayout.y < 0) {
				newLayout.y = 0;
			}
			// Width is capped by the parent as in the unchanged-corner case. Height may grow only
			// up to the old bottom edge, oldLayout.y plus oldLayout.height.
			int maxWidth1 = msContainer.getParent().getLayout().width-newLayout.x-1;
			if(newLayout.width > oldLayout.width && newLayout.width > maxWidth1)
				newLayout.width = maxWidth1;
			int maxHeight1 = oldLayout.height+oldLayout.y;
			if(newLayout.height > oldLayout.height && newLayout.height > maxHeight1)
				newLayout.height = maxHeight1;
			break;
		case "oldY":
			// if scale outside the left of container, then set X = 0
			if (newLayout.x < oldLayout.x && newLayout.x < 0) {
				newLayout.x = 0;
			}
			// This mirrors the unchanged-x case: width may grow only up to the old right edge, and
			// height is capped by the parent.
			int maxWidth2 = oldLayout.width+oldLayout.x;
			if(newLayout.width > oldLayout.width && newLayout.width > maxWidth2)
				newLayout.width = maxWidth2;
			int maxHeight2 = msContainer.getParent().getLayout().height-newLayout.y-1;
			if(newLayout.height > oldLayout.height && newLayout.height > maxHeight2)
				newLayout.height = maxHeight2;
			
			break;
		case "newXY":
			// if scale outside the left of container, then set X = 0 , Y = 0
			if (newLayout.x < oldLayout.x && newLayout.x < 0) {
				newLayout.x = 0;
			}
			if (newLayout.y < oldLayout.y && newLayout.y < 0) {
				newLayout.y = 0;
			}
			// if moved outside the right of container, then set X = maxX , Y = maxY
			if (oldLayout.width == newLayout.width
					&& oldLayout.height == newLayout.height) {
				if (newLayout.x + newLayout.width > msContainer.getParent()
						.getLayout().width) {
					newLayout.x = msContainer.getParent().getLayout().width
							- newLayout.width;
				}
				if (newLayout.y + newLayout.height > msContainer.getParent()
						.getLayout().height) {
					newLayout.y = msContainer.getParent().getLayout().height
							- newLayout.height;
				}
			} else {
				// With the size changed too, width is capped at the old right edge only when x
				// decreased, while height is always capped at the old bottom edge.
				int maxWidth3 = oldLayout.width + oldLayout.x;
				if (newLayout.x < oldLayout.x && newLayout.width > maxWidth3)
					newLayout.width = maxWidth3;
				int maxHeight3 = oldLayout.height + oldLayout.y;
				if (newLayout.height > maxHeight3)
					newLayout.height = maxHeight3;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * set the newLayout of the msContainer satisfies the minimal size
	 * @param newLayout
	 */
	public static void setMinimalLayout(Rectangle newLayout){
		if(newLayout == null){
			NmrDPLog.proLogger().error("Param is null in setMinimalLayout functioin!");
			return ;
		}
		// Minimal size of the MSContainer
		if(newLayout.width < minMSContainerWidth)
			newLayout.width = minMSContainerWidth;
		if(newLayout.height < minMSContainerHeight)
			newLayout.height = minMSContainerHeight;
	}
	
	/**
	 * refresh the layout of the atoms in the MSC 
	 * @param oldLayout
	 */
	public static void refreshDPChemicalElementLayout(DPMoleculeStructureContainer msContainer, Rectangle oldLayout){
		
		if(msContainer == null || oldLayout == null){
			NmrDPLog.proLogger().error("Param is null in refreshDPChemicalElementLayout function!");
			return ;
		}
		// Nothing happens when the size is unchanged or oldLayout is 0 by 0, so a move alone keeps
		// the atom positions.
		if((oldLayout.width == msContainer.getLayout().width && oldLayout.height == msContainer.getLayout().height) 
				|| (oldLayout.width == 0 && oldLayout.height == 0)) 
			return;
		// Unlike fitElementSizeToContainer, bounds and new centres come from each atom's initial
		// layout. Repeated resizes therefore always rescale from the load-time positions instead
		// of compounding, and the other coordinate is kept from the current layout.
		int leftPixel = Integer.MAX_VALUE;
		int rightPixel = Integer.MIN_VALUE;
		int upPixel = Integer.MAX_VALUE;
		int downPixel = Integer.MIN_VALUE;
		int maxWidth = Integer.MIN_VALUE;
		int maxHeight = Integer.MIN_VALUE;
		for(DPChemicalElement element : msContainer.getChildren(DPChemicalElement.class)){
			Rectangle layout = element.getInitialLayout();
			if(layout.x < leftPixel) 	leftPixel = layout.x;
			if(layout.y < upPixel)		upPixel = layout.y;
			if(layout.x+layout.width > rightPixel)		rightPixel= layout.x+layout.width;
			if(layout.y+layout.height > downPixel) downPixel = layout.y+layout.height;
			if(layout.width > maxWidth)	maxWidth = layout.width;
			if(layout.height > maxHeight)		maxHeight = layout.height;
		}
		// Each axis is recomputed only when its own size changed.
		if(oldLayout.width != msContainer.getLayout().width){
			// fit the atom layout to it's container on x-axis
			int xOffset = 0;
			int initWidth = rightPixel-leftPixel;
			int realWidth = msContainer.getLayout().width-maxWidth;	//the real display width, if the atom circle extent the boundary, then a crack will occur
			// If the container is no wider than the widest atom, every child's x is set to 0.
			if(realWidth <= 0){
				for(DPElement element : msContainer.getChildren()){
					Rectangle layout = element.getLayout();
					int newX = 0;
					element.setLayout(new Rectangle(newX,layout.y,layout.width,layout.height));
				}
			} else{
				if(initWidth > realWidth){  // need zoom out, move to container centre
					double widthZoomRatio = realWidth*1.0/initWidth;
					xOffset = (int)(Math.floor(leftPixel*widthZoomRatio)) - maxWidth/2;
					for(DPChemicalElement element : msContainer.getChildren(DPChemicalElement.class)){
						Point layoutCenter = element.getInitialLayout().getCenter();
						int newCenterX = (int)Math.floor(layoutCenter.x * widthZoomRatio) - xOffset;			
						int newY = element.getLayout().y;
						int newX = newCenterX - element.getLayout().width/2;
						element.setLayout(new Rectangle(newX,newY,element.getLayout().width,element.getLayout().height));
					}
				} else{ // need move to container centre
					xOffset = leftPixel - (msContainer.getLayout().width-initWidth)/2;
					for(DPChemicalElement element : msContainer.getChildren(DPChemicalElement.class)){
						Point layoutCenter = element.getInitialLayout().getCenter();
						int newCenterX = layoutCenter.x- xOffset;			
						int newY = element.getLayout().y;
						int newX = newCenterX - element.getLayout().width/2;
						element.setLayout(new Rectangle(newX,newY,element.getLayout().width,element.getLayout().height));
					}
				}
			}
		}
		if(oldLayout.height != msContainer.getLayout().height){
			// fit the atom layout to it's container on y-axis 
			int realHeight = 0;
			int yOffset = 0;
			int initHeight = downPixel-upPixel;
			realHeight = msContainer.getLayout().height-maxHeight;	//the real display height, if the atom circle extent the boundary, then a crack will occur
			// A container no taller than the tallest atom puts every child at y 0; otherwise the
			// zoom or centring runs as for x.
			if(realHeight <= 0){
				for(DPElement element : msContainer.getChildren()){
					Rectangle layout = element.getLayout();
					int newY = 0;
					element.setLayout(new Rectangle(layout.x,newY,layout.width,layout.height));
				}
			} else{
				if(initHeight > realHeight){  // need zoom out
					double heightZoomRatio = realHeight*1.0/initHeight;
					yOffset = (int)(Math.floor(upPixel*heightZoomRatio)) - maxHeight/2;
					for(DPChemicalElement element : msContainer.getChildren(DPChemicalElement.class)){
						Point layoutCenter = element.getInitialLayout().getCenter();
						int newCenterY = (int)Math.floor(layoutCenter.y * heightZoomRatio) - yOffset;			
						int newX = element.getLayout().x;
						int newY = newCenterY - element.getLayout().height/2;
						element.setLayout(new Rectangle(newX,newY,element.getLayout().width,element.getLayout().height));
					}
				} else{	// need move to container centre
					yOffset = upPixel - (msContainer.getLayout().height-initHeight)/2;
					for(DPChemicalElement element : msContainer.getChildren(DPChemicalElement.class)){
						Point layoutCenter = element.getInitialLayout().getCenter();
						int newCenterY = layoutCenter.y- yOffset;	
						int newX = element.getLayout().x;
						int newY = newCenterY - element.getLayout().height/2;
						element.setLayout(new Rectangle(newX,newY,element.getLayout().width,element.getLayout().height));
					}
				}
			}
		}
		
	}
	
	/**
	 * refresh the atomIndexShow state of multiplets in the diagdata
	 */
	public static void refreshAtomIndexShowInMultiplet(DiagData dd,boolean showAtomIndex){
		if(dd == null){
			NmrDPLog.proLogger().error("Param is null in refreshAtomIndexShowInMultiplet function!");
			return ;
		}
		
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		if(multipletList.isEmpty()){
			NmrDPLog.proLogger().info("No multiplets in diagdata!");
			return ;
		}
		
		// The flag is set on every multiplet, whatever its number or selection.
		for(Multiplet multiplet : multipletList){
			multiplet.setShowAtomIndex(showAtomIndex);
		}
	}
	
	/**
	 * refresh the atomIndex in the multiplets
	 */
	public static void refreshAtomIndexInMultiplet(DiagData dd){
		
		if(dd == null){
			NmrDPLog.proLogger().error("Param is null in refreshAtomIndexInMultiplet function!");
			return ;
		}
		
		// Element indexes are resolved against the first structure container of the workspace two
		// levels above dd. With no container, the method only logs.
		WorkspaceContainer wsContainer = (WorkspaceContainer)dd.getParent().getParent();
		List<DPMoleculeStructureContainer> dpmsContainerList = wsContainer.getChildren(DPMoleculeStructureContainer.class);
		if(dpmsContainerList.isEmpty()){
			NmrDPLog.proLogger().info("No structure in diagdata!");
			return ;
		}
		
		getElementIndexFromIdForMultiplet(dd,dpmsContainerList.get(0));
	}
	
	/**
	 * mark the DPChemicalElements referenced by the multiplets as assigned
	 * @param dd
	 */
	public static void setDPChemicalElementAssigned(DiagData dd){
		if(dd == null || dd.getParent()== null || dd.getParent().getParent()== null ){
			NmrDPLog.proLogger().error("The param is null in setDPChemicalElementSelected function!");
			return ;
		}

		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		if(multipletList == null || multipletList.isEmpty()){
			NmrDPLog.proLogger().info("No multiplet in diagdata!");
			return ;
		}
		
		WorkspaceContainer wsContainer = (WorkspaceContainer)dd.getParent().getParent();
		List<DPMoleculeStructureContainer> msContainerList = wsContainer.getChildren(DPMoleculeStructureContainer.class);
		if(msContainerList == null || msContainerList.isEmpty()){
			NmrDPLog.proLogger().info("No structure in WorkspaceContainer!");
			return ;
		}
		DPMoleculeStructureContainer msContainer = msContainerList.get(0);
		
		// Atoms referenced by any multiplet's element indexes are marked assigned, and indexes
		// without a matching atom are ignored. Flags are only ever set here, so dropping stale
		// ones needs resetDPChemicalElementAssigned first.
		for(Multiplet multiplet : multipletList){
			List<Integer> atomIndexList = multiplet.getElementIndexList();
			if(atomIndexList == null || atomIndexList.isEmpty())
				continue;
			for(Integer atomIndex : atomIndexList){
				DPChemicalElement element = (DPChemicalElement)msContainer.findChildByIndex(atomIndex);
				if(element != null && !element.isAssigned())
					element.setAssigned(true);
			}
		} 
	}
	
	/**
	 * clear all DPChemicalElement assigned state
	 * @param dd
	 */
	public static void resetDPChemicalElementAssigned(DiagData dd){
		if(dd == null || dd.getParent()== null || dd.getParent().getParent()== null ){
			NmrDPLog.proLogger().error("The param is null in resetDPChemicalElementSelected function!");
			return ;
		}

		WorkspaceContainer wsContainer = (WorkspaceContainer)dd.getParent().getParent();
		List<DPMoleculeStructureContainer> msContainerList = wsContainer.getChildren(DPMoleculeStructureContainer.class);
		if(msContainerList == null || msContainerList.isEmpty()){
			NmrDPLog.proLogger().info("No structure in WorkspaceContainer!");
			return ;
		}
		DPMoleculeStructureContainer msContainer = msContainerList.get(0);
		
		// Clears the assigned flag on every child of the first structure container, casting each
		// child to DPChemicalElement.
		for(DPElement element : msContainer.getChildren()){
			DPChemicalElement cElement = (DPChemicalElement)element;
			if(cElement.isAssigned())
				cElement.setAssigned(false);
		}
	}
	
	/**
	 * set the xRange of the diagdata to be shown
	 * @param dd
	 * @param centerIndex the index of the centerd position of the displayed chart 
	 * @param leftRange
	 * @param rightRange
	 */
	public static void setDiagDataXRangeToShow(DiagData dd,int centerIndex, int leftRange, int rightRange){
		
		if(dd == null || centerIndex < 0 || leftRange < 0 || rightRange < 0){
			NmrDPLog.proLogger().error("The param input is null in setDiagDataXRangeToShow function!");
			return ;
		}
		// create region(index)
		int left= centerIndex-windowToShowPointNumber/2;
		int right = centerIndex+windowToShowPointNumber/2;
		if((leftRange != 0 || rightRange != 0) && (leftRange <= left || rightRange >= right)){
			if(leftRange <= left)
				left = leftRange - 500;
			if(rightRange >= right)
				right = rightRange + 500;
		} 
		
		// The final window is clamped to 0 and dataSize-1 before setxRange.
		int totalSize = dd.getDataSize();
		if(left < 0)
			left = 0;
		if(right >= totalSize){
			right = totalSize - 1;
		}
		dd.setxRange(left, right);
	}
	
	/**
	 * get solvent from parameterSet
	 * @return String
	 */
	public static String getSolventString(){
		// Delegates to MultipletAnalysisAlgorithm. changeNormalMultipletToSolvent treats a null
		// result as no solvent being set.
		return MultipletAnalysisAlgorithm.getSolventString();
	}
	
}
