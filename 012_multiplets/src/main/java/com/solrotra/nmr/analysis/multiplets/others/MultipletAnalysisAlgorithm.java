package com.solrotra.nmr.analysis.multiplets.others;

import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.common.util.ChemicalShiftUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.others.UnitConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * multiplet analysis algorithm class
 * for including multiple algorithm function
 * 
 * @category ANALYSIS
 *
 */
public class MultipletAnalysisAlgorithm {
	
	/**
	 * defines multiplets using given new peak list(already normalized, and might has solvent peak)
	 * 
	 * @param dd diagData of analysis's active spectrum
	 * @param newPeakList given new peak list
	 * @param newPeakIntensityList given new peak list's correspondent intensity List
	 * @param noiseTimes sliding window times of noise 
	 * @param peakDistanceThresHz word per hz threshold of peak distance
	 * @param intensityRatioThres threshold of intensity ratio of two adjacent peak
	 */
	public static void defineMultipletByNewPeakList(DiagData dd, List<Peak> newPeakList, List<Float> newPeakIntensityList, float noiseTimes, float peakDistanceThresHz, float intensityRatioThres) {
		// newPeakList and newPeakIntensityList are parallel: entry k of one belongs to entry k of
		// the other. The steps below must keep their order, because each acts on the groups or
		// kinds the previous one left. The order is: grouping by Hz, regrouping, mode assignment,
		// splitting of m groups, splitting of composite kinds, then multiplet creation.
		if(dd==null || newPeakList==null || newPeakList.size()==0 || newPeakIntensityList==null || newPeakIntensityList.size()==0) {
			NmrDPLog.proLogger().error("paremeter incoming is null in defineMultipletByNewPeakList function!");
			return;
		}
		
		// calculate word of peaks List
		int peakDistanceThresIndex = getPeakIndexFromHz(dd, peakDistanceThresHz);
		
		// initialize peakGroupList
		ArrayList<PeakGroup> peakGroupList = new ArrayList<>();
		
		// first time grouping
		groupPeakListByHz(dd, peakGroupList, newPeakList, newPeakIntensityList, peakDistanceThresHz, intensityRatioThres);
		
		// second time grouping
		secondGroupPeakListByHz(dd, peakGroupList, peakDistanceThresHz);
		
		// analyze PeakGroup's multiplet mode 
		float solventChemicalShift = getSolventChemicalShift(); 
		// Every group needs a kind before groupMultiplet, which only acts on m, and before
		// secondGroupPeakList, which only acts on composite kinds such as s+s. A solvent shift of
		// 0 turns the solvent test off.
		for(PeakGroup peakGroup:peakGroupList) {
			// analyze mode of peakGroup
			analyzeMode(dd, peakGroup, peakDistanceThresIndex, solventChemicalShift);
		}
		
		// group original multiplet(mode is not recognizable)
		groupMultiplet(dd, peakGroupList, peakDistanceThresIndex);
		
		// second time grouping
		secondGroupPeakList(peakGroupList);
		
		//create multiplet by peakGroupList's every PeakGroup
		createMultipletsByPeakGroupList(dd, peakGroupList, noiseTimes, peakDistanceThresIndex);
	}
	
	/**
	 * defines multiplet use given new peak list(do not analyse type, and define multiplet roughly)
	 * 
	 * @param dd diagData of analysis's active spectrum
	 * @param newPeakList given new peak list
	 * @param newPeakIntensityList given new peak list's correspondent intensity List
	 * @param noiseTimes slidingwindow times of noise 
	 * @param peakDistanceThresHz hz threshold of peak distance
	 * @return multiplet
	 */
	public static Multiplet defineMultipletByNewPeakListRoughly(DiagData dd, List<Peak> newPeakList, List<Float> newPeakIntensityList, float noiseTimes, float peakDistanceThresHz) {
		// Treats the whole list as one group, with no splitting and no weak-peak removal. The
		// multiplet is returned without being added to dd.
		if(dd==null || newPeakList==null || newPeakList.size()==0 || newPeakIntensityList==null || newPeakIntensityList.size()==0) {
			NmrDPLog.proLogger().error("paremeter incoming is null in defineMultipletByNewPeakListRoughly function!");
			return null;
		}
		// initialize peakGroup
		PeakGroup peakGroup = new PeakGroup();
		// The casts keep the caller's own list objects, so the caller must pass ArrayLists and the
		// group works directly on them.
		peakGroup.setPeakList((ArrayList<Peak>)newPeakList);
		peakGroup.setPeakIntensityList((ArrayList<Float>)newPeakIntensityList);
		
		float solventChemicalShift = getSolventChemicalShift(); 
		
		// analyze mode of peakGroup roughly
		analyzeModeRoughly(dd, peakGroup, solventChemicalShift);
		
		// calculate word of peaks List
		int peakDistanceThresIndex = getPeakIndexFromHz(dd, peakDistanceThresHz);
		
		//create multiplet by peakGroup
		Multiplet multiplet = createMultipletByPeakGroupListRoughly(dd, peakGroup, noiseTimes, peakDistanceThresIndex);
		
		return multiplet;
	}
	
	/**
	 * judges Active 1D 
	 * 
	 * @param dd diagData of dataset in workspace
	 * @return true: active 1D
	 */
	public static boolean isArray1D(DiagData dd) {
		if(dd==null) {
			NmrDPLog.proLogger().error("DiagData is null.");
			return false;
		}
		boolean isArray1D = false;
		// dd's grandparent is taken to be the WorkspaceContainer, and any other type fails with
		// ClassCastException. More than one entry in getNotIllustrations() makes the result true.
		WorkspaceContainer wsContainer = (WorkspaceContainer)(Object)dd.getParent().getParent();
		if(wsContainer.getNotIllustrations().size()>1) {
			isArray1D = true;
		}
		return isArray1D;
	}
	
	/**
	 * creates multiplets by peakGroupList
	 * 
	 * @param dd DiagData of analysis's active DiagData
	 * @param peakGroupList PeakGroup List
	 * @param noiseTimes times of noise
	 * @param peakDistanceThresIndex word threshold of peak distance
	 */
	public static void createMultipletsByPeakGroupList(DiagData dd, ArrayList<PeakGroup> peakGroupList, float noiseTimes, int peakDistanceThresIndex) {
		// Rebuilds every multiplet of dd from the groups. Existing multiplets are cleared, and the
		// new ones are added in group order.
		if(dd==null || peakGroupList==null) {
			NmrDPLog.proLogger().error("parameter incoming is null in createMultipletsByPeakGroupList function!");
			return;
		}
		// get normal multiplet number and delete all multiplets in dd
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
        // The count is taken before clearChildren. When it is at least 1, new labels are scaled to
        // a reference multiplet instead of being recomputed across the whole list.
        int normalMultipletCount = MultipletAnalysisAlgorithm.getNormalMultipletNumber(multipletList);
		dd.clearChildren(Multiplet.class);
		
		 // determine if the active spetrum is 1D
		boolean forFitting = false;
		// forFitting is the same for every multiplet created in one call.
		forFitting =  isArray1D(dd);
		for(int i=0; i<peakGroupList.size(); i++){  
			PeakGroup peakGroup = peakGroupList.get(i);
			Multiplet multiplet = new Multiplet();
			multiplet.setForFitting(forFitting);
			String solvent = getSolventString();
			// Every group must already have a kind, which analyzeMode provides. A null solvent
			// only disables the solvent branch.
			if((solvent!=null && solvent.equals(peakGroup.getKind())) || peakGroup.getKind().equals("scale")) {  // solvent peak or scale
				if(solvent!=null && solvent.equals(peakGroup.getKind())) {  // solvent peak
					// Index -1 marks solvent and -2 marks scale. Every count, reference lookup and
					// label pass in this class skips those two values.
					multiplet.setIndex(-1);
					multiplet.setPeakList(peakGroup.getPeakList());
					multiplet.setPeakIntensityList(peakGroup.getPeakIntensityList());
					multiplet.setDisplacement(calculateMultipletDisplacement(dd, peakGroup.getPeakList()));
					// calculate left and right range boundary
					int[] range = calculateRangeBySlidingWindow(dd, noiseTimes, peakDistanceThresIndex, peakGroup);
					multiplet.setRangeLeftX(range[0]); 
					multiplet.setRangeRightX(range[1]);
					// calculate integration value
					multiplet.setIntegrationValue(calculateIntegrationValue(dd, range));
					multiplet.setKind(peakGroup.getKind());
					multiplet.setCouplingConstantList(new ArrayList<Float>());
				}else if (peakGroup.getKind().equals("scale")){ // scale
					// A scale multiplet gets no range, displacement or integral, so those keep
					// whatever Multiplet starts with.
					multiplet.setIndex(-2);
					multiplet.setPeakList(peakGroup.getPeakList());
					multiplet.setPeakIntensityList(peakGroup.getPeakIntensityList());
					multiplet.setKind(peakGroup.getKind());
					multiplet.setCouplingConstantList(new ArrayList<Float>());
				}
			}else {
				// The index is the number of normal multiplets in multipletList at this moment
				// plus one, so normal multiplets are numbered in the order they are added.
				multiplet.setIndex(MultipletAnalysisAlgorithm.getNormalMultipletNumber(multipletList) + 1); // multiplet index
				multiplet.setPeakList(peakGroup.getPeakList());
				multiplet.setPeakIntensityList(peakGroup.getPeakIntensityList());
				multiplet.setDisplacement(calculateMultipletDisplacement(dd, peakGroup.getPeakList()));
				// calculate left and right range boundary
				int[] range = calculateRangeBySlidingWindow(dd, noiseTimes, peakDistanceThresIndex, peakGroup);
				multiplet.setRangeLeftX(range[0]); 
				multiplet.setRangeRightX(range[1]);
				// calculate integration value
				multiplet.setIntegrationValue(calculateIntegrationValue(dd, range));
				// calculate multiplet J coupling constant
				multiplet.setCouplingConstantList(calculateJCouplingConstant(dd, peakGroup));
				// Kind is copied only after calculateJCouplingConstant, because that call rewrites
				// numbered kinds such as dd1 or dt2 to dd or dt.
				multiplet.setKind(peakGroup.getKind());
				
				if(normalMultipletCount>=1) {
					// The reference is the first normal multiplet in multipletList, looked up
					// again for each group.
					Multiplet ref = MultipletAnalysisAlgorithm.getFirstNormalMultiplet(multipletList);
					MultipletAnalysisAlgorithm.calculateIntegrationLabelByRefMultiplet(ref, multiplet);
				}
			}
			multipletList.add(multiplet);
		}
		// With no earlier normal multiplets, all labels are worked out together once every
		// multiplet is in the list.
		if(normalMultipletCount==0) {
			// calculate every multiplet integration label
			MultipletAnalysisAlgorithm.calculateIntegrationLabel(multipletList); 
		}
		// add multiplet's list to dd
		dd.addChildren(multipletList);
	}
	
	/**
	 * create multiplet by single peackGroup
	 * 
	 * @param dd DiagData of analysis's active DiagData
	 * @param peakGroup PeakGroup instance
	 * @param noiseTimes times of noise
	 * @param peakDistanceThresIndex word threshold of peak distance
	 * @return multiplet, a single multiplet
	 */
	public static Multiplet createMultipletByPeakGroupListRoughly(DiagData dd, PeakGroup peakGroup, float noiseTimes, int peakDistanceThresIndex) {
		// Builds one multiplet without adding it to dd. Existing multiplets are only read, for
		// numbering and for the reference integral.
		if(dd==null || peakGroup==null) {
			NmrDPLog.proLogger().error("parameter incoming is null in createMultipletByPeakGroupListRoughly function!");
			return null;
		}
		
		 // determine if the active spetrum is 1D
		boolean forFitting = false;
		forFitting =  isArray1D(dd);
		Multiplet multiplet = new Multiplet();
		multiplet.setForFitting(forFitting);
		String solvent = getSolventString();
		if((solvent!=null && solvent.equals(peakGroup.getKind())) || peakGroup.getKind().equals("scale")) {  // solvent peak or scale
			// Unlike in createMultipletsByPeakGroupList, a solvent multiplet here gets no
			// displacement, range or integral.
			if(solvent!=null && solvent.equals(peakGroup.getKind())) {  // solvent peak
				multiplet.setIndex(-1);
				multiplet.setPeakList(peakGroup.getPeakList());
				multiplet.setPeakIntensityList(peakGroup.getPeakIntensityList());
				multiplet.setKind(peakGroup.getKind());
				multiplet.setCouplingConstantList(new ArrayList<Float>());
			}else if (peakGroup.getKind().equals("scale")){ // scale
				multiplet.setIndex(-2);
				multiplet.setPeakList(peakGroup.getPeakList());
				multiplet.setPeakIntensityList(peakGroup.getPeakIntensityList());
				multiplet.setKind(peakGroup.getKind());
				multiplet.setCouplingConstantList(new ArrayList<Float>());
			}
		}else {
			List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
			multiplet.setIndex(MultipletAnalysisAlgorithm.getNormalMultipletNumber(multipletList) + 1); // multiplet index
			
			// calculate left and right range boundary
			int[] range = calculateRangeBySlidingWindow(dd, noiseTimes, peakDistanceThresIndex, peakGroup);
			multiplet.setRangeLeftX(range[0]); 
			multiplet.setRangeRightX(range[1]);
			// calculate integration value
			multiplet.setIntegrationValue(calculateIntegrationValue(dd, range));
			
			// The reference is the first existing multiplet that is neither solvent nor scale.
			// With none, this multiplet becomes the unit with label 1.
			Multiplet referenceMultiplet = null;
			for(Multiplet multiplet_:multipletList) {
				if(multiplet_.getIndex()!=-1 && multiplet_.getIndex()!=-2) {
					referenceMultiplet = multiplet_;
					break;
				}
			}
			if(referenceMultiplet==null) {
				multiplet.setIntegrationLabel(1.0f);
			}else{
				float targetIntegralValue = multiplet.getIntegrationValue();
				float referIntegralValue = referenceMultiplet.getIntegrationValue();
				float referIntegralLabel = referenceMultiplet.getIntegrationLabel();
				// The label scales with the reference: a value of 300 against a reference of value
				// 150 labelled 2 gives 4. A reference value of 0 gives infinity or NaN, as float
				// division does.
				float targetIntegralLabel = (targetIntegralValue*referIntegralLabel)/referIntegralValue;
				multiplet.setIntegrationLabel(targetIntegralLabel);
			}
			
			multiplet.setPeakList(peakGroup.getPeakList());
			multiplet.setPeakIntensityList(peakGroup.getPeakIntensityList());
			multiplet.setDisplacement(calculateMultipletDisplacement(dd, peakGroup.getPeakList()));
			
			// calculate multiplet J coupling constant
			multiplet.setCouplingConstantList(calculateJCouplingConstant(dd, peakGroup));
			// Kind is set after calculateJCouplingConstant because that call can replace dd1, dt2
			// and similar kinds with their base kind.
			multiplet.setKind(peakGroup.getKind());
		}
		return multiplet;
	}
	
	/**
	 * calculate multiplet's integration label comparing with one refMultiplet
	 * 
	 * @param ref reference multiplet
	 * @param target target multiplet
	 */
	public static void calculateIntegrationLabelByRefMultiplet(Multiplet ref, Multiplet target) {
		if(target==null) {
			NmrDPLog.proLogger().error("The parameters passed in are incorrect");
			return;
		}
		// Without a reference, the target becomes the unit with label 1.
		if(ref==null) {
			target.setIntegrationLabel(1.0f);
			return;
		}
		
		float targetIntegralValue = target.getIntegrationValue();
		float referIntegralValue = ref.getIntegrationValue();
		float referIntegralLabel = ref.getIntegrationLabel();
		// Example: a target value of 90 against a reference of value 30 labelled 1 gives 3.
		float targetIntegralLabel = (targetIntegralValue*referIntegralLabel)/referIntegralValue;
		target.setIntegrationLabel(targetIntegralLabel);
	}
	
	/**
	 * calculate integral label for multilets List 
	 *
	 * @param multipletList the multiplet list
	 */
	public static void calculateIntegrationLabel(List<Multiplet> multipletList) {
		// Sets integrationLabel on each normal multiplet of the list from a common unit integral.
		// Solvent (-1) and scale (-2) entries keep their labels. Kinds must not be null.
		if(multipletList==null || multipletList.size()==0) {
			NmrDPLog.proLogger().error("parameter incoming is nulll or empty in calculateIntegationLabel function!");
			return;
		}
		
		// Filtering runs on a copy, so the caller's list keeps all its entries. Labels are still
		// written through the shared Multiplet objects.
		ArrayList<Multiplet> newMultipletList = new ArrayList<>(multipletList); 
		Iterator<Multiplet> it = newMultipletList.iterator();
		while (it.hasNext()) {
			Multiplet multiplet = it.next();
			String kind = multiplet.getKind();
			// Only multiplets with a resolved splitting pattern stay as unit candidates; s and m
			// are left out.
			if(kind.equals("s") || kind.equals("m") || multiplet.getIndex()==-1 || multiplet.getIndex()==-2){
				it.remove();
			}
		}
		// Without any such candidate, the smallest normal integral becomes the unit. Values of 50,
		// 100 and 150 become labels 1, 2 and 3.
		if(newMultipletList.size()==0) {   // all peaks' mode are "s" or "m"
			// calculate every multiplet integration label
			ArrayList<Float> integrationValueList = new ArrayList<>();
			for(Multiplet multiplet:multipletList) {
				if(multiplet.getIndex()!=-1 && multiplet.getIndex()!=-2) {
					integrationValueList.add(multiplet.getIntegrationValue());
				}
			}
			// If only solvent and scale entries are present, there is nothing to label.
			if(integrationValueList.size()==0) {
				return;
			}
			float integrationValueStand = Collections.min(integrationValueList);  // get min value in integrationValueList
			
			// calcutate integration label
			for(Multiplet multiplet:multipletList) {
				if(multiplet.getIndex()!=-1 && multiplet.getIndex()!=-2) {
					float integrationLabel = multiplet.getIntegrationValue()/integrationValueStand;
					multiplet.setIntegrationLabel(integrationLabel);
				}
			}
			return;
		}else if(newMultipletList.size()==1) {  // only exisits one multiplet not "s" or "m"
			// calculate every multiplet integration label
			float integrationValueStand = newMultipletList.get(0).getIntegrationValue();  // get stand value in integrationValueList
			
			// calcutate integration label
			for(Multiplet multiplet:multipletList) {
				// With exactly one patterned multiplet, its own integral is the unit, whatever its
				// size.
				if(multiplet.getIndex()!=-1 && multiplet.getIndex()!=-2) {
					float integrationLabel = multiplet.getIntegrationValue()/integrationValueStand;
					multiplet.setIntegrationLabel(integrationLabel);
				}
			}
			return;
		}else { // several multiplets are neither "s" nor "m"
			// sort multiplet list ascently according to integration value
			Collections.sort(newMultipletList, new Comparator<Multiplet>() {
				@Override
				public int compare(Multiplet o1, Multiplet o2) {
					if(o1.getIntegrationValue()-o2.getIntegrationValue() > 0) {
						return 1;
					}else if(o1.getIntegrationValue()-o2.getIntegrationValue() < 0) {
						return -1;
					}else {
						return 0;
					}
				}
			});
			
			// get integration value list
			ArrayList<Float> integrationValueList = new ArrayList<>();
			for(Multiplet multiplet:newMultipletList) {
				integrationValueList.add(multiplet.getIntegrationValue());	
			}
			
			// calculate integration ratio
			int matrixWidth = integrationValueList.size();
			float[][] integralRatioMatrix = new float[matrixWidth][matrixWidth];
			// The copy was sorted ascending, so each ratio is a later, larger-or-equal integral
			// over an earlier one. Only the lower triangle i > j is filled.
			for(int i=1; i<matrixWidth; i++) {
				for(int j=0; j<i; j++) {
					integralRatioMatrix[i][j] = (integrationValueList.get(i)/integrationValueList.get(j));
				}
			}
			
			// find min integer difference
			float minIntegerDiffer = Float.MAX_VALUE;
			int minColumnIndex = 0;
			for(int i=1; i<matrixWidth; i++) {
				for(int j=0; j<i; j++) {
					float integerDiffer = Math.abs(Math.round(integralRatioMatrix[i][j]) - integralRatioMatrix[i][j]);
					// The pair whose ratio lies nearest a whole number wins, the first one found
					// on ties. Its smaller member j becomes the unit. Example: 100, 210 and 300
					// give ratios 2.1, 3.0 and 1.43. 300/100 is exact, so 100 is the unit and the
					// labels are 1, 2.1 and 3.
					if(minIntegerDiffer>integerDiffer) {
						minIntegerDiffer = integerDiffer;
						minColumnIndex = j;
					}
				}
			}

			// calcutate integration label
			float integrationValueStand = newMultipletList.get(minColumnIndex).getIntegrationValue();  // get stand value in integrationValueList
			for(Multiplet multiplet:multipletList) {
				if(multiplet.getIndex()!=-1 && multiplet.getIndex()!=-2) {
					float integrationLabel = multiplet.getIntegrationValue()/integrationValueStand;
					multiplet.setIntegrationLabel(integrationLabel);
				}
			}
		}
	}

	/**
	 * calculate multiplet J coupling constant
	 * 
	 * @param dd DiagData of analysis's active DiagData
	 * @param peakGroup peak group info by which calculates J coupling constant
	 * @return JCouplingConstant List
	 */
	public static List<Float> calculateJCouplingConstant(DiagData dd, PeakGroup peakGroup){
		// Returns one coupling per spacing the kind defines, in Hz, as differences of peak
		// positions in list order. It returns an empty list for s, m, the composite kinds and any
		// unknown kind.
		if(dd==null || peakGroup==null || peakGroup.getPeakList()==null) {
			NmrDPLog.proLogger().error("parameter incoming is null in calculateJCoupingConstant function!");
			return null;
		}
		List<Float> couplingConstantList = new ArrayList<>();
		// get hz of every peak in peakGroup
		List<Float> peakHzList = new ArrayList<>();
		// Each difference is earlier minus later, the same orientation as the grouping gap.
		// Constants come out positive when Hz falls along the list.
		for(Peak peak:peakGroup.getPeakList()) {
			peakHzList.add(getPeakHzFromIndex(dd, peak));
		}
		// A null kind throws here, as switching on a null String does.
		switch (peakGroup.getKind()) {
		case "s":
			break;
		case "d":
			// Each case assumes the peak count its kind was assigned for: d 2, t 3, q 4, p 5, dt
			// and td 6, ddd7 7, and dq, qd and ddd8 8.
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(1));
			break;
		case "t":
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(1));
			couplingConstantList.add(peakHzList.get(1) - peakHzList.get(2));
			break;
		case "m":
			break;
		case "s+s":
			break;
		case "d+s1": 
			break;
		case "d+s3": 
			break;
		case "s1+t":
			break;
		case "s4+t":
			break;
		case "q":
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(1));
			couplingConstantList.add(peakHzList.get(1) - peakHzList.get(2));
			couplingConstantList.add(peakHzList.get(2) - peakHzList.get(3));
			break;
		case "dd1":
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(1));
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(2));
			// The numbered variants only select which spacings to read, and the kind is then reset
			// to the plain name. Calling this twice on the same group therefore returns an empty
			// list the second time.
			peakGroup.setKind("dd");  // reset kind to "dd"
			break;
		case "dd2":
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(1));
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(3));
			peakGroup.setKind("dd");  // reset kind to "dd"
			break;
		case "dt1":
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(1));
			couplingConstantList.add(peakHzList.get(1) - peakHzList.get(2));
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(3));
			peakGroup.setKind("dt");  // reset kind to "dt"
			break;
		case "dt2":
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(1));
			couplingConstantList.add(peakHzList.get(1) - peakHzList.get(3));
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(2));
			peakGroup.setKind("dt");  // reset kind to "dt"
			break;
		case "dq1":
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(1));
			couplingConstantList.add(peakHzList.get(1) - peakHzList.get(2));
			couplingConstantList.add(peakHzList.get(2) - peakHzList.get(3));
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(4));
			peakGroup.setKind("dq");  // reset kind to "dq"
			break;
		case "dq2":
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(1));
			couplingConstantList.add(peakHzList.get(1) - peakHzList.get(2));
			couplingConstantList.add(peakHzList.get(2) - peakHzList.get(4));
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(3));
			peakGroup.setKind("dq");  // reset kind to "dq"
			break;
		// qd keeps its kind. It reads 0-1 as one spacing and steps of two peaks for the others.
		case "qd":
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(1));
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(2));
			couplingConstantList.add(peakHzList.get(2) - peakHzList.get(4));
			couplingConstantList.add(peakHzList.get(4) - peakHzList.get(6));
			break;
		case "td":
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(1));
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(2));
			couplingConstantList.add(peakHzList.get(2) - peakHzList.get(4));
			break;
		case "p":
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(1));
			couplingConstantList.add(peakHzList.get(1) - peakHzList.get(2));
			couplingConstantList.add(peakHzList.get(2) - peakHzList.get(3));
			couplingConstantList.add(peakHzList.get(3) - peakHzList.get(4));
			break;
		case "ddd7":
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(1));
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(2));
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(3));
			peakGroup.setKind("ddd");  // reset kind to "ddd"
			break;
		case "ddd8":
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(1));
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(2));
			couplingConstantList.add(peakHzList.get(0) - peakHzList.get(4));
			peakGroup.setKind("ddd");  // reset kind to "ddd"
			break;
		default:
			break;
		}
		
		return couplingConstantList;
	}
	
	/**
	 * calculates integration value  with range
	 * 
	 * @param dd DiagData of analysis's active DiagData
	 * @param range range x boundary
	 * @return integration value
	 */
	public static float calculateIntegrationValue(DiagData dd, int[] range){
		// range must be an inclusive {left, right} pair inside the trace, as
		// calculateRangeBySlidingWindow returns. -1 is returned on null input.
		if(dd==null || range==null) {
			NmrDPLog.proLogger().error("parameter incoming is null in calculateIntegrationValue function!");
			return -1;
		}
		float integrationValue = 0;
		
		// get  whole intensity list
		float[] intensityArray = null;
		// Every routine here picks the real or imaginary data the same way via dd.isReal().
		// Integrals, ranges and noise therefore refer to the same data.
		if(dd.isReal()) {
			intensityArray = dd.getTrace().getRealData();
		}else {
			intensityArray = dd.getTrace().getImagData();
		}
		
		// get multiplet intensity list
		float[] rangeIntensityArray = new float[range[1]-range[0]+1];
		// The range is inclusive at both ends and so holds right-left+1 points. A reversed or
		// out-of-bounds range makes arraycopy throw.
		System.arraycopy(intensityArray, range[0], rangeIntensityArray, 0, range[1]-range[0]+1);
		
		// calculate the half size of  intensity array of multiplet
		int halfRangeIntensityArraySize = (int) Math.ceil(0.5 * rangeIntensityArray.length);
		
		// calculate min intensity value outside the left boundary
		float minLeftHalfIntensity = 0;
		float minRightHalfIntensity = 0;
		// The baseline is sought in up to half the range width, rounded up, on each side outside
		// the range. A range of 11 points looks at 6 points on the left and 6 on the right. At the
		// very first index nothing lies to the left, so MAX_VALUE lets the right side decide.
		if(range[0] == 0) {
			minLeftHalfIntensity = Float.MAX_VALUE;
		}else if(range[0]-halfRangeIntensityArraySize<0) {
			// Fewer points than half the width remain on the left, so all of them are used.
			float[] leftHalfIntensityArray = new float[range[0]];
			System.arraycopy(intensityArray, 0, leftHalfIntensityArray, 0, range[0]);
			
			minLeftHalfIntensity = getMinIntensity(leftHalfIntensityArray);
		}else {
			float[] leftHalfIntensityArray = new float[halfRangeIntensityArraySize];
			System.arraycopy(intensityArray, range[0]-halfRangeIntensityArraySize, leftHalfIntensityArray, 0, halfRangeIntensityArraySize);
			
			minLeftHalfIntensity = getMinIntensity(leftHalfIntensityArray);
		}
		
		// calculate min intensity value outside the right boundary
		if(range[1] == intensityArray.length - 1) {
			// At the last index nothing lies to the right, so MAX_VALUE lets the left side decide.
			minRightHalfIntensity = Float.MAX_VALUE;
		}else if(intensityArray.length-1-range[1]<halfRangeIntensityArraySize) {
			float[] rightHalfIntensityArray = new float[intensityArray.length-1-range[1]];
			System.arraycopy(intensityArray, range[1]+1, rightHalfIntensityArray, 0, intensityArray.length-1-range[1]);
			
			minRightHalfIntensity = getMinIntensity(rightHalfIntensityArray);
		}else {
			float[] rightHalfIntensityArray = new float[halfRangeIntensityArraySize];
			System.arraycopy(intensityArray, range[1]+1, rightHalfIntensityArray, 0, halfRangeIntensityArraySize);
			
			minRightHalfIntensity = getMinIntensity(rightHalfIntensityArray);
		}
		
		// get base line value
		float baseLineValue = Float.min(minLeftHalfIntensity, minRightHalfIntensity);
		
		// calculate integration value
		for(int i=0; i<rangeIntensityArray.length; i++) {
			// The integral is a plain sum of each point minus the lower of the two side minima,
			// with no axis spacing factor. Example: points 5, 9 and 5 over a baseline of 1 give 4
			// + 8 + 4 = 16.
			integrationValue += rangeIntensityArray[i] - baseLineValue;
		}
		
		return integrationValue;
	}
	
	/**
	 * calculates range's left and right x-boundary of peakGroup
	 * 
	 * @param dd DiagData of analysis's active DiagData
	 * @param noiseTimes target times of noise
	 * @param peakDistanceThresIndex word threshold of peak distance
	 * @param peakGroup peak group List
	 * @return x boundary. include left boundary and right boundary
	 */
	public static int[] calculateRangeBySlidingWindow(DiagData dd, float noiseTimes, int peakDistanceThresIndex, PeakGroup peakGroup) {
		// Returns {left, right} as inclusive trace indexes. It returns null on bad input or when
		// no usable window width results.
		if(dd==null || peakGroup==null || peakGroup.getPeakList()==null) {
			NmrDPLog.proLogger().error("parameter incoming is null or empty in calculateRangeBySlidingWindow function!");
			return null;
		}
		int[] range = new int[2];
		int slidingWindowWidth = 0; 
		
		// get intensity values
		float[] intensityArray = null;
		if(dd.isReal()) {
			intensityArray = dd.getTrace().getRealData();
		}else{
			intensityArray = dd.getTrace().getImagData();
		}
		// determine if the peak is positive or negative according to the value of the peak value
		float peakIntensity = intensityArray[peakGroup.getPeakList().get(0).getIndex()];
		// The sign of the first peak decides the polarity for the whole single-peak search. With
		// an apex that is not positive, the 30 % test below is inverted.
		boolean positivePeak = peakIntensity>0;
		// determine window width
		if(peakGroup.getPeakList().size()==1) {  // only one peak exits in the peakGroup
			int slidingWindowLeftIndex = 0;
			int slidingWindowRightIndex = 0;
			int peakIndex = peakGroup.getPeakList().get(0).getIndex();
			// A lone peak is searched at most half the threshold width each way, for example 10
			// points for a threshold of 20.
			int findWindowBound = (int) Math.floor(0.5 * peakDistanceThresIndex); //0.5
			// find left bound
			for(int i=1; i<=findWindowBound; i++) {
				// Running off the start of the array pins the edge to index 0.
				if(peakIndex - i <0) { // index is illegal
					slidingWindowLeftIndex = 0;
					break;
				}
				if(positivePeak) {  // positive peak
					// The edge is the first point at or below 30 % of the apex, or the search
					// limit if the signal never falls that far. For a negative peak the test
					// becomes at or above 30 %.
					if(intensityArray[peakIndex - i] <= 0.3*intensityArray[peakIndex] || i == findWindowBound) {
						slidingWindowLeftIndex = peakIndex - i;
						break;
					}
				}else {  // negative peak
					if(intensityArray[peakIndex - i] >= 0.3*intensityArray[peakIndex] || i == findWindowBound) {
						slidingWindowLeftIndex = peakIndex - i;
						break;
					}
				}
			}
			// find right bound
			for(int i=1; i<=findWindowBound; i++) {
				if(peakIndex + i > intensityArray.length-1) {
					slidingWindowRightIndex = intensityArray.length - 1;
					break;
				}
				if(positivePeak) {  // positive peak
					if(intensityArray[peakIndex + i] <= 0.3*intensityArray[peakIndex] || i == findWindowBound) {
						slidingWindowRightIndex = peakIndex + i;
						break;
					}
				}else {  // negative peak
					if(intensityArray[peakIndex + i] >= 0.3*intensityArray[peakIndex] || i == findWindowBound) {
						slidingWindowRightIndex = peakIndex + i;
						break;
					}
				}
			}
			// The single-peak width is the span between the two 30 % points. It is then clamped
			// like the multi-peak width.
			slidingWindowWidth = slidingWindowRightIndex - slidingWindowLeftIndex;
		}else {
			ArrayList<Peak> peakList = peakGroup.getPeakList();
			
			// Peak indexes must rise along the list. The first peak anchors the left search, the
			// last peak anchors the right search, and the smallest gap between neighbours sets the
			// window width.
			int minPeakDistanceIndex = peakList.get(1).getIndex() - peakList.get(0).getIndex();
			for (int i = 2; i < peakList.size(); i++){
				if (peakList.get(i).getIndex() - peakList.get(i - 1).getIndex() < minPeakDistanceIndex){
					minPeakDistanceIndex = peakList.get(i).getIndex() - peakList.get(i - 1).getIndex();
				}	
			}
			slidingWindowWidth = (int) Math.ceil(minPeakDistanceIndex); // window width is the smallest peak distance
		}
		// The width is clamped to between half and three quarters of the threshold width, both
		// rounded up. A threshold of 20 points keeps it within 10..15, and one of 7 points within
		// 4..6.
		if(slidingWindowWidth < (int)Math.ceil(0.5 * peakDistanceThresIndex)) {
			slidingWindowWidth = (int)Math.ceil(0.5 * peakDistanceThresIndex);
		}
		if(slidingWindowWidth > (int)Math.ceil(0.75 * peakDistanceThresIndex)){
			slidingWindowWidth = (int)Math.ceil(0.75 * peakDistanceThresIndex);
		}
		
		// The width can only be 0 or below here when the threshold width is 0 or less. The caller
		// then gets null instead of a range.
		if(slidingWindowWidth <=0) {
			NmrDPLog.proLogger().error("sliding window width is illegal in calculateRangeBySlidingWindow function!");
			return null;
		}
		// initialize new intensity list
		float[] windowIntensityArray = new float[slidingWindowWidth];
		
		//calculate noise
		float noise = MultipletAnalysisAlgorithm.calculateNoise(dd);
		 
		// find new intensity array of satisfying condition
		// find left boundary
		int leftSlidingStartIndex = peakGroup.getPeakList().get(0).getIndex();
		// The stride is one window width, so the left search slides at most that far beyond the
		// first peak.
		int leftSlidingStride = (int) Math.ceil(1 * slidingWindowWidth); 
		if(slidingWindowWidth <= leftSlidingStartIndex) {
			// The inner test repeats the outer one. It only shortens the stride, so the farthest
			// window starts at index 0 and never before it. Example: start 15 and width 10 give a
			// stride of 6, and at i = 6 the window covers 0..9. From a start of twice the width
			// upward, the full stride of one width stays inside the array.
			if(slidingWindowWidth <= leftSlidingStartIndex && leftSlidingStartIndex < 2*slidingWindowWidth ) {
				leftSlidingStride = leftSlidingStartIndex - slidingWindowWidth + 1;
			}
			
			for(int i=0; i<=leftSlidingStride; i++) {
				// Window i covers start-width+1-i through start-i. At i = 0 it ends on the first
				// peak itself, and each step moves it one point to the left.
				System.arraycopy(intensityArray, leftSlidingStartIndex-slidingWindowWidth+1-i, windowIntensityArray, 0, slidingWindowWidth);
				float maxWindowIntensity = getMaxIntensity(windowIntensityArray);
				float minWindowIntensity = getMinIntensity(windowIntensityArray);
				// The search stops at the first window whose peak-to-peak swing is within
				// noiseTimes times the noise. If no window is that flat, it stops at the last
				// allowed position.
				if(maxWindowIntensity - minWindowIntensity <= noiseTimes*noise || i == leftSlidingStride) {
					// The boundary is the window's midpoint, rounded up. Example: start 100, width
					// 10 and i = 3 give the window 88..97 and the boundary ceil(92.5) = 93.
					range[0] = (int) Math.ceil(0.5 * ((leftSlidingStartIndex - slidingWindowWidth - i + 1) + (leftSlidingStartIndex-i))); // the middle point of the sliding window
					break;
				}
			}
		}else {
			// When the first peak is too close to the array start for one full window, the
			// boundary goes halfway between index 0 and that peak. A peak at 7 gives 3.
			range[0] = (int) Math.floor(0.5 * leftSlidingStartIndex);
		}
		
		// find right boundary
		int rightSlidingStartIndex = peakGroup.getPeakList().get(peakGroup.getPeakList().size()-1).getIndex();
		int rightSlidingStride =  (int) Math.ceil(1 * slidingWindowWidth);
		if(slidingWindowWidth <= intensityArray.length-rightSlidingStartIndex) {
			// The same clamp applies on the right. The window ends at start+i+width-1, so the
			// stride is cut to length-start-width to keep that end on the last index. Example:
			// length 1000, start 985 and width 10 give a stride of 5 and a last window of
			// 990..999.
			if(slidingWindowWidth <= intensityArray.length-rightSlidingStartIndex && intensityArray.length-rightSlidingStartIndex < 2*slidingWindowWidth ) {
				rightSlidingStride = intensityArray.length-rightSlidingStartIndex - slidingWindowWidth;
			}
			
			for(int i=0; i<=rightSlidingStride; i++) {
				// Window i covers start+i through start+i+width-1, so it begins on the last peak
				// itself.
				System.arraycopy(intensityArray, rightSlidingStartIndex+i, windowIntensityArray, 0, slidingWindowWidth);
				float maxWindowIntensity = getMaxIntensity(windowIntensityArray);
				float minWindowIntensity = getMinIntensity(windowIntensityArray);
				if(maxWindowIntensity - minWindowIntensity <= noiseTimes*noise || i == rightSlidingStride) {
					// Example: start 200, width 10 and i = 0 give the window 200..209 and the
					// boundary ceil(204.5) = 205.
					range[1] = (int) Math.ceil(0.5 *  ((rightSlidingStartIndex+i)+(rightSlidingStartIndex+i+slidingWindowWidth-1))); // the middle point of the sliding window
					break;
				}
			}
		}else {
			// When the last peak is too close to the array end for one window, the boundary goes
			// halfway between that peak and the last index, rounded up.
			range[1] = (int) Math.ceil(0.5 * (rightSlidingStartIndex+intensityArray.length-1));
		}
		return range;
	}
	
	/**
	 * displacement == sum of peak value /peakNum
	 *
	 * @param dd the dd
	 * @param peakList the peak list
	 * @return the float
	 */
	public static Float calculateMultipletDisplacement(DiagData dd, List<Peak> peakList) {
		if(dd==null || peakList==null || peakList.isEmpty()) {
			NmrDPLog.proLogger().error("parameter incoming is null or empty in calculateMultipletDisplacement function!");
			return 0f;
		}
		float peakXValueSum = 0; 
		for(Peak peak:peakList) {
			peakXValueSum += DiagDataUtils.getXValueByIndex(peak.getIndex(), dd);
		}
		// The result is the mean x of the peaks: 7.10 and 7.30 give 7.20.
		return peakXValueSum / peakList.size();
	}
	
	/**
	 * analyse multiplet's mode, and devide multiplet into several PeakGroup(multiplet) until mode of multiplet is 's'
	 *
	 * @param peakGroupList peakGroup list
	 */
	public static void secondGroupPeakList(ArrayList<PeakGroup> peakGroupList) {
		// Splits the composite kinds that analyzeMode gives to groups of 2, 3 and 4 peaks into a
		// lone s plus the remaining d or t. Other kinds are left alone. Each group must still hold
		// the peak count its kind was assigned for.
		if(peakGroupList==null) {
			NmrDPLog.proLogger().error("parameter incoming is null in secondGroupPeakList function!");
			return;
		}
		String kind = "";
		// The list grows during the loop. After each insert, the extra i++ and the loop's own step
		// move past both the new group and the changed one.
		for(int i=0; i<peakGroupList.size(); i++) {
			// get peakList、peakIntensityList and mode of multiplet in i 
			kind = peakGroupList.get(i).getKind();
			// The removals below act on the lists the group returns, which is how the group itself
			// gets shortened.
			ArrayList<Peak> peakList = peakGroupList.get(i).getPeakList();
			ArrayList<Float> peakIntensityList = peakGroupList.get(i).getPeakIntensityList();
			// s+s: the second peak becomes a new s placed after this group, and this group, now
			// one peak, also becomes s.
			if(kind.equals("s+s")) {
				// split s+s
				ArrayList<Peak> newPeakList = new ArrayList<>();
				ArrayList<Float> newPeakIntensityList = new ArrayList<>();
				// add the last nmrPeak
				newPeakList.add(peakList.get(1));
				newPeakIntensityList.add(peakIntensityList.get(1));
				
				PeakGroup newPeakGroup = new PeakGroup();
				newPeakGroup.setPeakList(newPeakList);
				newPeakGroup.setPeakIntensityList(newPeakIntensityList);
				newPeakGroup.setKind("s");
				peakGroupList.add(i+1, newPeakGroup);
				
				// delete the last nmrPeak in multipletList.get(i)
				peakList.remove(1);
				peakIntensityList.remove(1);
				peakGroupList.get(i).setKind("s");
				
				// skip the newly inserted group
				i++;
				continue;
			}
			// d+s1: the first peak is lone and goes in front. Peaks 2 and 3 stay as the d, which
			// has shifted to position i+1.
			if(kind.equals("d+s1")) {
				// split d+s1
				ArrayList<Peak> newPeakList = new ArrayList<>();
				ArrayList<Float> newPeakIntensityList = new ArrayList<>();
				// add the first nmrPeak
				newPeakList.add(peakList.get(0));
				newPeakIntensityList.add(peakIntensityList.get(0));
				
				PeakGroup newPeakGroup = new PeakGroup();
				newPeakGroup.setPeakList(newPeakList);
				newPeakGroup.setPeakIntensityList(newPeakIntensityList);
				newPeakGroup.setKind("s");
				peakGroupList.add(i, newPeakGroup);
				
				// delete the start 	nmrPeak in peakGroupList.get(i)
				peakList.remove(0);
				peakIntensityList.remove(0);
				peakGroupList.get(i+1).setKind("d");
				
				// skip the newly inserted group
				i++;
				continue;
			}
			// d+s3: peaks 1 and 2 stay as the d, and the third goes after it.
			if(kind.equals("d+s3")) {
				// split d+s3
				ArrayList<Peak> newPeakList = new ArrayList<>();
				ArrayList<Float> newPeakIntensityList = new ArrayList<>();
				// add the last 	nmrPeak
				newPeakList.add(peakList.get(2));
				newPeakIntensityList.add(peakIntensityList.get(2));
				
				PeakGroup newPeakGroup = new PeakGroup();
				newPeakGroup.setPeakList(newPeakList);
				newPeakGroup.setPeakIntensityList(newPeakIntensityList);
				newPeakGroup.setKind("s");
				peakGroupList.add(i+1, newPeakGroup);
				
				// delete the last 	nmrPeak in peakGroupList.get(i)
				peakList.remove(2);
				peakIntensityList.remove(2);
				peakGroupList.get(i).setKind("d");
				
				// skip the newly inserted group
				i++;
				continue;
			}
			// s1+t: the first peak goes in front, and peaks 2 to 4 stay as the t.
			if(kind.equals("s1+t")){
				// split s1+t
				ArrayList<Peak> newPeakList = new ArrayList<>();
				ArrayList<Float> newPeakIntensityList = new ArrayList<>();
				// add the first 	nmrPeak
				newPeakList.add(peakList.get(0));
				newPeakIntensityList.add(peakIntensityList.get(0));
				
				PeakGroup newPeakGroup = new PeakGroup();
				newPeakGroup.setPeakList(newPeakList);
				newPeakGroup.setPeakIntensityList(newPeakIntensityList);
				newPeakGroup.setKind("s");
				peakGroupList.add(i, newPeakGroup);
				
				// delete the start  	nmrPeak in peakGroupList.get(i)
				peakList.remove(0);
				peakIntensityList.remove(0);
				peakGroupList.get(i+1).setKind("t");
				
				// skip the newly inserted group
				i++;
				continue;
			}
			// s4+t: peaks 1 to 3 stay as the t, and the fourth goes after it.
			if(kind.equals("s4+t")){
				// split s4+t
				ArrayList<Peak> newPeakList = new ArrayList<>();
				ArrayList<Float> newPeakIntensityList = new ArrayList<>();
				// add the last 	nmrPeak
				newPeakList.add(peakList.get(3));
				newPeakIntensityList.add(peakIntensityList.get(3));
				
				PeakGroup newPeakGroup = new PeakGroup();
				newPeakGroup.setPeakList(newPeakList);
				newPeakGroup.setPeakIntensityList(newPeakIntensityList);
				newPeakGroup.setKind("s");
				peakGroupList.add(i+1, newPeakGroup);
				
				// delete the last 	nmrPeak in peakGroupList.get(i)
				peakList.remove(3);
				peakIntensityList.remove(3);
				peakGroupList.get(i).setKind("t");
				
				// skip the newly inserted group
				i++;
				continue;
			}
		}
	}

	/**
	 * analyse PeakGroup mode, and change its kind field
	 *
	 * @param dd diagData of analysis's active spectrum
	 * @param peakGroup a group of peaks. judges its mode in which.
	 * @param peakDistanceThresIndex word threshold of peak distance
	 * @param solventChemicalShift solvent peak chemical shift
	 */
	public static void analyzeMode(DiagData dd, PeakGroup peakGroup, int peakDistanceThresIndex, float solventChemicalShift) {
		// Sets the kind from the peak count and the intensity and spacing pattern. The solvent and
		// scale tests come first and override the count, and a shift of 0 skips the solvent test.
		// Every pattern test reads intensities as positive values.
		if(dd==null || peakGroup==null || peakGroup.getPeakList()==null || peakGroup.getPeakIntensityList()==null) {
			NmrDPLog.proLogger().error("paremeter incoming is null in analyzeMode function!");
			return;
		}
		
		// get peakNum, peakList、peakIntensityList
		int peakNum = peakGroup.getPeakList().size();
		ArrayList<Peak> peakList = peakGroup.getPeakList();
		ArrayList<Float> peakIntensityList = peakGroup.getPeakIntensityList();
		if(solventChemicalShift!=0 && isSolventMultiplet(dd, peakList, solventChemicalShift)){  // solvent peak
			peakGroup.setKind(MultipletAnalysisAlgorithm.getSolventString());
		}else if(isScaleMultiplet(dd, peakList)) { 
			peakGroup.setKind("scale");
		}else if(peakNum == 1) {  // peakNum is 1
			peakGroup.setKind("s");
		}else if(peakNum == 2) {  // peakNum is 2   d or s+s
			// Example: 80 over 100 is 0.8, a d; 50 over 100 is 0.5, two singlets. A second
			// intensity of 0 gives infinity, so s+s.
			double peakIntensityRatio = peakIntensityList.get(0)/(float)peakIntensityList.get(1);
			if(peakIntensityRatio>=0.7 && peakIntensityRatio<=1.3) { // d or s+s
				peakGroup.setKind("d");
			}else {
				peakGroup.setKind("s+s");
			}
		}else if(peakNum == 3) {  // peakNum is 3  t or m
			peakGroup.setKind(analyzeModePeakNum3(peakList, peakIntensityList, peakDistanceThresIndex));
		}else if(peakNum == 4) {  // peakNum is 4  q、dd or m
			peakGroup.setKind(analyzeModePeakNum4(peakList, peakIntensityList));
		}else if(peakNum == 5) {  // peakNum is 5  p or m
			peakGroup.setKind(analyzeModePeakNum5(peakList, peakIntensityList));
		}else if(peakNum == 6) {  // peakNum is 6  td、dt or m
			peakGroup.setKind(analyzeModePeakNum6(peakList, peakIntensityList));
		}else if(peakNum == 7) {  // peakNum is 7  ddd7 or m
			peakGroup.setKind(analyzeModePeakNum7(peakList, peakIntensityList));
		}else if(peakNum == 8) {  // peakNum is 8  ddd8、dq、qd or m
			peakGroup.setKind(analyzeModePeakNum8(peakList, peakIntensityList));
		}else {  // peakNum is another number
			// Groups of nine or more peaks are never matched to a pattern. An empty group also
			// lands here.
			peakGroup.setKind("m");
		}
	}

	/**
	 * analyse PeakGroup mode roughly, and change its kind field roughly
	 *
	 * @param dd diagData of analysis's active spectrum
	 * @param peakGroup a group of peaks. judges its mode in which.
	 * @param solventChemicalShift solvent peak chemical shift
	 */
	public static void analyzeModeRoughly(DiagData dd, PeakGroup peakGroup, float solventChemicalShift) {
		// Same test order as analyzeMode, but it never yields the composite kinds s+s, d+s1, d+s3,
		// s1+t or s4+t. An unequal pair becomes m, three peaks become t or m, and four peaks use
		// tighter tolerances with no triplet-plus-singlet test.
		if(dd==null || peakGroup==null || peakGroup.getPeakList()==null || peakGroup.getPeakIntensityList()==null) {
			NmrDPLog.proLogger().error("paremeter incoming is null in analyzeModeRoughly function!");
			return;
		}
		
		// get peakNum, peakList and peakIntensityList
		int peakNum = peakGroup.getPeakList().size();
		ArrayList<Peak> peakList = peakGroup.getPeakList();
		ArrayList<Float> peakIntensityList = peakGroup.getPeakIntensityList();
		if(solventChemicalShift!=0 && isSolventMultiplet(dd, peakList, solventChemicalShift)){  // solvent peak
			peakGroup.setKind(MultipletAnalysisAlgorithm.getSolventString());
		}else if(isScaleMultiplet(dd, peakList)) { 
			peakGroup.setKind("scale");
		}else if(peakNum == 1) {  // peakNum is 1
			peakGroup.setKind("s");
		}else if(peakNum == 2) {  // peakNum is 2   d or m
			double peakIntensityRatio = peakIntensityList.get(0)/(float)peakIntensityList.get(1);
			if(peakIntensityRatio>=0.7 && peakIntensityRatio<=1.3) { // d or m
				peakGroup.setKind("d");  
			}else {
				peakGroup.setKind("m");
			}
		}else if(peakNum == 3) {  // peakNum is 3  t or m
			peakGroup.setKind(analyzeModePeakNum3Roughly(peakList, peakIntensityList));
		}else if(peakNum == 4) {  // peakNum is 4  q、dd or m
			peakGroup.setKind(analyzeModePeakNum4Roughly(peakList, peakIntensityList));
		}else if(peakNum == 5) {  // the same as analayzeMode function
			peakGroup.setKind(analyzeModePeakNum5(peakList, peakIntensityList));
		}else if(peakNum == 6) {  
			peakGroup.setKind(analyzeModePeakNum6(peakList, peakIntensityList));
		}else if(peakNum == 7) { 
			peakGroup.setKind(analyzeModePeakNum7(peakList, peakIntensityList));
		}else if(peakNum == 8) {
			peakGroup.setKind(analyzeModePeakNum8(peakList, peakIntensityList));
		}else {  // peakNum is another number
			peakGroup.setKind("m");
		}
	}
	
	/**
	 * analyze peaknum == 3
	 *
	 * @param peakList peak list
	 * @param peakIntensityList peak intensity list
	 * @param peakDistanceThresIndex word threshold of peak distance
	 * @return peakgroup kind
	 */
	private static String analyzeModePeakNum3(ArrayList<Peak> peakList, ArrayList<Float> peakIntensityList, int peakDistanceThresIndex) {
		if(peakList==null || peakIntensityList==null) {
			NmrDPLog.proLogger().error("parameter incoming is null in analyzeModePeakNum3 function!");
			return null;
		}
		String kind = "";
		float peakIntensity1 = peakIntensityList.get(0);
		float peakIntensity2 = peakIntensityList.get(1);
		float peakIntensity3 = peakIntensityList.get(2);
		float peakIntensitySum = peakIntensity1 + peakIntensity2 + peakIntensity3;
		int peakDistance1_2 = peakList.get(1).getIndex() - peakList.get(0).getIndex();
		int peakDistance2_3 = peakList.get(2).getIndex() - peakList.get(1).getIndex();
		// Triplet: the outer peaks are each 15–35 % of the total and the middle one 40–60 %, with
		// the two spacings within ±9 % of each other. For example, 25, 50, 25 at gaps of 10 and
		// 10.5 is a t.
		if(peakIntensity1 >= peakIntensitySum * 0.15 && peakIntensity1 <= peakIntensitySum * 0.35 
				  && peakIntensity2 >= peakIntensitySum * 0.4 && peakIntensity2 <= peakIntensitySum * 0.6
				  && peakIntensity3 >= peakIntensitySum * 0.15 && peakIntensity3 <= peakIntensitySum * 0.35
				  && peakDistance1_2 >= 0.91*peakDistance2_3 && peakDistance1_2 <= 1.09*peakDistance2_3) {
			kind = "t";
		}else if(peakIntensity1 >= 0.7*peakIntensity2 && peakIntensity1 <= 1.3*peakIntensity2) {
			// If not a t and the first two are within ±30 % of each other, they form a d and the
			// third is lone. The first pair is preferred when both pairs qualify.
			kind = "d+s3";
		}else if(peakIntensity2 >= 0.7*peakIntensity3 && peakIntensity2 <= 1.3*peakIntensity3){
			// Otherwise, if the last two are within ±30 %, they form the d and the first is lone.
			kind = "d+s1"; 
		}else {
			kind = "m";
		}
		return kind;
	}
		/**
	 * analyze peak number==3 roughly
	 *
	 * @param peakList Peak list
	 * @param peakIntensityList peak intensity List
	 * @return multiplet mode
	 */
	private static String analyzeModePeakNum3Roughly(ArrayList<Peak> peakList, ArrayList<Float> peakIntensityList) {
		if(peakList==null || peakIntensityList==null) {
			NmrDPLog.proLogger().error("parameter incoming is null in analyzeModePeakNum3Roughly function!");
			return null;
		}
		String kind = "";
		float peakIntensity1 = peakIntensityList.get(0);
		float peakIntensity2 = peakIntensityList.get(1);
		float peakIntensity3 = peakIntensityList.get(2);
		float peakIntensitySum = peakIntensity1 + peakIntensity2 + peakIntensity3;
		int peakDistance1_2 = peakList.get(1).getIndex() - peakList.get(0).getIndex();
		int peakDistance2_3 = peakList.get(2).getIndex() - peakList.get(1).getIndex();
		if(peakIntensity1 >= peakIntensitySum * 0.15 && peakIntensity1 <= peakIntensitySum * 0.35 
				  && peakIntensity2 >= peakIntensitySum * 0.4 && peakIntensity2 <= peakIntensitySum * 0.6
				  && peakIntensity3 >= peakIntensitySum * 0.15 && peakIntensity3 <= peakIntensitySum * 0.35
				  && peakDistance1_2 >= 0.91*peakDistance2_3 && peakDistance1_2 <= 1.09*peakDistance2_3) {
			kind = "t";
		}else {
			kind = "m";
		}
		return kind;
	}
	
	/**
	 * analyze peak number==4
	 *
	 * @param peakList Peak list
	 * @param peakIntensityList peak intensity List
	 * @return multiplet mode
	 */
	private static String analyzeModePeakNum4(ArrayList<Peak> peakList, ArrayList<Float> peakIntensityList) {
		if(peakList==null || peakIntensityList==null) {
			NmrDPLog.proLogger().error("parameter incoming is null in analyzeModePeakNum4 function!");
			return null;
		}
		
		String kind = "";
		// These tolerances are looser than in the rough version: intensity 0.65–1.35 of the
		// expected ratio and spacing 0.8–1.2.
		float minIntensErrorRatioRange = 0.65f;
		float maxIntensErrorRatioRange = 1.35f;
		float minDistanceErrorRatioRange = 0.8f;
		float maxDistanceErrorRatioRange = 1.2f;
		float peakIntensity1 = peakIntensityList.get(0);
		float peakIntensity2 = peakIntensityList.get(1);
		float peakIntensity3 = peakIntensityList.get(2);
		float peakIntensity4 = peakIntensityList.get(3);
		float peakIntensitySum = peakIntensity1 + peakIntensity2 + peakIntensity3 + peakIntensity4; 
		float peakIntensitySum123 = peakIntensity1 + peakIntensity2 + peakIntensity3; 
		float peakIntensitySum234 = peakIntensity4 + peakIntensity2 + peakIntensity3; 
		// calculate word of D
		int peakDistance1_2 = peakList.get(1).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_3 = peakList.get(2).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_4 = peakList.get(3).getIndex() - peakList.get(0).getIndex();
		int peakDistance2_3 = peakList.get(2).getIndex() - peakList.get(1).getIndex();
		int peakDistance2_4 = peakList.get(3).getIndex() - peakList.get(1).getIndex();
		int peakDistance3_4 = peakList.get(3).getIndex() - peakList.get(2).getIndex();
		
		// qaurtet or m
		if(peakIntensity1 >= peakIntensity2/3.0f * minIntensErrorRatioRange && peakIntensity1 <= peakIntensity2/3.0f *maxIntensErrorRatioRange 
		   && peakIntensity2 >= peakIntensity3 * minIntensErrorRatioRange && peakIntensity2 <= peakIntensity3 * maxIntensErrorRatioRange 
		   && peakIntensity3 >= peakIntensity4*3.0f * minIntensErrorRatioRange && peakIntensity3 <= peakIntensity4*3.0f * maxIntensErrorRatioRange
		   && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance3_4 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance3_4
		   && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance2_3 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance2_3) {
			// Quartet: 1:3:3:1 within the intensity tolerance, with the inner and outer spacings
			// matching the first. Example: 10, 30, 30, 10.
			kind = "q";
		}else if(peakIntensity1 >= peakIntensitySum * 0.15 && peakIntensity1 <= peakIntensitySum * 0.35 
			  && peakIntensity2 >= peakIntensitySum * 0.15 && peakIntensity2 <= peakIntensitySum * 0.35
			  && peakIntensity3 >= peakIntensitySum * 0.15 && peakIntensity3 <= peakIntensitySum * 0.35
			  && peakIntensity4 >= peakIntensitySum * 0.15 && peakIntensity4 <= peakIntensitySum * 0.35
			  && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance3_4 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance3_4) { // dd0101
		// Checked after the quartet. dd1: all four peaks about equal, each 15–35 % of the total,
		// with matching outer spacings.
		kind = "dd1";
		}else if(peakIntensity1/peakIntensity4 >= 0.7 && peakIntensity1/peakIntensity4 <= 1.3
				  && peakIntensity2/peakIntensity3 >= 0.7 && peakIntensity2/peakIntensity3 <= 1.3
				  && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance3_4 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance3_4) { // dd1111
		// dd2: mirror-symmetric intensities, 1 against 4 and 2 against 3 within ±30 %, with
		// matching outer spacings. An evenly matched set is caught by dd1 first.
		kind = "dd2";
		}else if(peakIntensity2 >= peakIntensitySum234 * 0.15 && peakIntensity2 <= peakIntensitySum234 * 0.35 
			  && peakIntensity3 >= peakIntensitySum234 * 0.4 && peakIntensity3 <= peakIntensitySum234 * 0.6
			  && peakIntensity4 >= peakIntensitySum234 * 0.15 && peakIntensity4 <= peakIntensitySum234 * 0.35
			  && peakDistance2_3 >= 0.93*peakDistance3_4 && peakDistance2_3 <= 1.07*peakDistance3_4) {  // s+t
		// s1+t: peaks 2–4 form a triplet by share of their own sum, with spacings within ±7 %,
		// which leaves peak 1 lone.
		kind = "s1+t";
		}else if(peakIntensity1 >= peakIntensitySum123 * 0.15 && peakIntensity1 <= peakIntensitySum123 * 0.35 
			  && peakIntensity2 >= peakIntensitySum123 * 0.4 && peakIntensity2 <= peakIntensitySum123 * 0.6
			  && peakIntensity3 >= peakIntensitySum123 * 0.15 && peakIntensity3 <= peakIntensitySum123 * 0.35
			  && peakDistance1_2 >= 0.93*peakDistance2_3 && peakDistance1_2 <= 1.07*peakDistance2_3){  // t+s
		// s4+t: peaks 1–3 form the triplet and peak 4 is lone. s1+t wins if both match.
		kind = "s4+t";
		}else {
			kind = "m";
		}
	
		return kind;
	}

	/**
	 * analyze peak number==4 roughly
	 *
	 * @param peakList Peak list
	 * @param peakIntensityList peak intensity List
	 * @return multiplet mode
	 */
	private static String analyzeModePeakNum4Roughly(ArrayList<Peak> peakList, ArrayList<Float> peakIntensityList) {
		if(peakList==null || peakIntensityList==null) {
			NmrDPLog.proLogger().error("parameter incoming is null in analyzeModePeakNum4Roughly function!");
			return null;
		}
		
		String kind = "";
		// These tolerances are tighter than in analyzeModePeakNum4: intensity 0.8–1.2 and spacing
		// 0.92–1.08.
		float minIntensErrorRatioRange = 0.8f;
		float maxIntensErrorRatioRange = 1.2f;
		float minDistanceErrorRatioRange = 0.92f;
		float maxDistanceErrorRatioRange = 1.08f;
		float peakIntensity1 = peakIntensityList.get(0);
		float peakIntensity2 = peakIntensityList.get(1);
		float peakIntensity3 = peakIntensityList.get(2);
		float peakIntensity4 = peakIntensityList.get(3);
		float peakIntensitySum = peakIntensity1 + peakIntensity2 + peakIntensity3 + peakIntensity4; 
		// calculate word of D
		int peakDistance1_2 = peakList.get(1).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_3 = peakList.get(2).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_4 = peakList.get(3).getIndex() - peakList.get(0).getIndex();
		int peakDistance2_3 = peakList.get(2).getIndex() - peakList.get(1).getIndex();
		int peakDistance2_4 = peakList.get(3).getIndex() - peakList.get(1).getIndex();
		int peakDistance3_4 = peakList.get(3).getIndex() - peakList.get(2).getIndex();
		
		// qaurtet or m
		if(peakIntensity1 >= peakIntensity2/3.0f * minIntensErrorRatioRange && peakIntensity1 <= peakIntensity2/3.0f *maxIntensErrorRatioRange 
		   && peakIntensity2 >= peakIntensity3 * minIntensErrorRatioRange && peakIntensity2 <= peakIntensity3 * maxIntensErrorRatioRange 
		   && peakIntensity3 >= peakIntensity4*3.0f * minIntensErrorRatioRange && peakIntensity3 <= peakIntensity4*3.0f * maxIntensErrorRatioRange
		   && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance3_4 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance3_4
		   && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance2_3 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance2_3) {
			kind = "q";
		}else if(peakIntensity1 >= peakIntensitySum * 0.15 && peakIntensity1 <= peakIntensitySum * 0.35 
			  && peakIntensity2 >= peakIntensitySum * 0.15 && peakIntensity2 <= peakIntensitySum * 0.35
			  && peakIntensity3 >= peakIntensitySum * 0.15 && peakIntensity3 <= peakIntensitySum * 0.35
			  && peakIntensity4 >= peakIntensitySum * 0.15 && peakIntensity4 <= peakIntensitySum * 0.35
			  && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance3_4 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance3_4) { // dd0101
		kind = "dd1";
		}else if(peakIntensity1/peakIntensity4 >= 0.7 && peakIntensity1/peakIntensity4 <= 1.3
				  && peakIntensity2/peakIntensity3 >= 0.7 && peakIntensity2/peakIntensity3 <= 1.3
				  && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance3_4 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance3_4) { // dd1111
		kind = "dd2";
		}else {
			kind = "m";
		}
	
		return kind;
	}
	
	/**
	 * analyze peak number==5
	 *
	 * @param peakList Peak list
	 * @param peakIntensityList peak intensity List
	 * @return multiplet mode
	 */
	private static String analyzeModePeakNum5(ArrayList<Peak> peakList, ArrayList<Float> peakIntensityList) {
		if(peakList==null || peakIntensityList==null) {
			NmrDPLog.proLogger().error("parameter incoming is null in analyzeModePeakNum5 function!");
			return null;
		}
		
		String kind = "";
		float minIntensErrorRatioRange = 0.8f;
		float maxIntensErrorRatioRange = 1.2f;
		float minDistanceErrorRatioRange = 0.92f;
		float maxDistanceErrorRatioRange = 1.08f;
		float peakIntensity1 = peakIntensityList.get(0);
		float peakIntensity2 = peakIntensityList.get(1);
		float peakIntensity3 = peakIntensityList.get(2);
		float peakIntensity4 = peakIntensityList.get(3);
		float peakIntensity5 = peakIntensityList.get(4);
		// calculate word 
		int peakDistance1_2 = peakList.get(1).getIndex() - peakList.get(0).getIndex();
		int peakDistance2_3 = peakList.get(2).getIndex() - peakList.get(1).getIndex();
		int peakDistance3_4 = peakList.get(3).getIndex() - peakList.get(2).getIndex();
		int peakDistance4_5 = peakList.get(4).getIndex() - peakList.get(3).getIndex();
		
		// p or m
		if(peakIntensity1 >= peakIntensity5 * minIntensErrorRatioRange && peakIntensity1 <= peakIntensity5 *maxIntensErrorRatioRange 
		   && peakIntensity2 >= peakIntensity4 * minIntensErrorRatioRange && peakIntensity2 <= peakIntensity4 * maxIntensErrorRatioRange 
		   && peakIntensity1 >= peakIntensity2/4.0f * minIntensErrorRatioRange && peakIntensity1 <= peakIntensity2/4.0f * maxIntensErrorRatioRange
		   && peakIntensity1 >= peakIntensity3/6.0f * minIntensErrorRatioRange && peakIntensity1 <= peakIntensity3/6.0f * maxIntensErrorRatioRange
		   && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance2_3 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance2_3
		   && peakDistance2_3 >= minDistanceErrorRatioRange*peakDistance3_4 && peakDistance2_3 <= maxDistanceErrorRatioRange*peakDistance3_4
		   && peakDistance3_4 >= minDistanceErrorRatioRange*peakDistance4_5 && peakDistance3_4 <= maxDistanceErrorRatioRange*peakDistance4_5) {  // p
		// Pentet: 1:4:6:4:1 within ±20 %, for example 10, 40, 60, 40, 10, with each spacing within
		// ±8 % of the next.
		kind = "p";
		}else {
		kind = "m";
		}

		return kind;
	}
	
	/**
	 * analyze peak number==6
	 *
	 * @param peakList peak list
	 * @param peakIntensityList peak intensity List
	 * @return multiplet mode
	 */
	private static String analyzeModePeakNum6(ArrayList<Peak> peakList, ArrayList<Float> peakIntensityList) {
		if(peakList==null || peakIntensityList==null) {
			NmrDPLog.proLogger().error("parameter incoming is null in analyzeModePeakNum6 function!");
			return null;
		}
		
		String kind = "";
		float minIntensErrorRatioRange = 0.8f;
		float maxIntensErrorRatioRange = 1.2f;
		float minDistanceErrorRatioRange = 0.92f;
		float maxDistanceErrorRatioRange = 1.08f;
		float peakIntensity1 = peakIntensityList.get(0);
		float peakIntensity2 = peakIntensityList.get(1);
		float peakIntensity3 = peakIntensityList.get(2);
		float peakIntensity4 = peakIntensityList.get(3);
		float peakIntensity5 = peakIntensityList.get(4);
		float peakIntensity6 = peakIntensityList.get(5);
		float peakIntensitySum123 = peakIntensity1 + peakIntensity2 + peakIntensity3; 
		float peakIntensitySum456 = peakIntensity4 + peakIntensity5 + peakIntensity6; 
		float peakIntensitySum12 = peakIntensity1 + peakIntensity2; 
		float peakIntensitySum56 = peakIntensity5 + peakIntensity6; 
		// calculate word
		int peakDistance1_2 = peakList.get(1).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_3 = peakList.get(2).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_4 = peakList.get(3).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_5 = peakList.get(4).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_6 = peakList.get(5).getIndex() - peakList.get(0).getIndex();
		int peakDistance2_3 = peakList.get(2).getIndex() - peakList.get(1).getIndex();
		int peakDistance2_4 = peakList.get(3).getIndex() - peakList.get(1).getIndex();
		int peakDistance3_4 = peakList.get(3).getIndex() - peakList.get(2).getIndex();
		int peakDistance3_5 = peakList.get(4).getIndex() - peakList.get(2).getIndex();
		int peakDistance4_5 = peakList.get(4).getIndex() - peakList.get(3).getIndex();
		int peakDistance5_6 = peakList.get(5).getIndex() - peakList.get(4).getIndex();
		
		// dt,td or m
		if(peakIntensity1 >= peakIntensity2/2.0f * minIntensErrorRatioRange && peakIntensity1 <= peakIntensity2/2.0f * maxIntensErrorRatioRange && peakIntensity2 >= peakIntensity3*2.0f * minIntensErrorRatioRange && peakIntensity2 <= peakIntensity3*2.0f * maxIntensErrorRatioRange 
			  && peakIntensity3 >= peakIntensity4 * minIntensErrorRatioRange && peakIntensity3 <= peakIntensity4 * maxIntensErrorRatioRange && peakIntensity4 >= peakIntensity5/2.0f * minIntensErrorRatioRange && peakIntensity4 <= peakIntensity5/2.0f * maxIntensErrorRatioRange
			  && peakIntensity5 >= peakIntensity6*2.0f * minIntensErrorRatioRange && peakIntensity5 <= peakIntensity6*2.0f * maxIntensErrorRatioRange && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance2_3 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance2_3
			  && peakDistance5_6 >= minDistanceErrorRatioRange*peakDistance4_5 && peakDistance5_6 <= maxDistanceErrorRatioRange*peakDistance4_5 && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance4_5 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance4_5) { // dt101010
			  // dt1: 1:2:1:1:2:1, for example 10, 20, 10, 10, 20, 10. The spacings inside each
			  // triplet match each other and the gap 4–5.
			  kind = "dt1";
		}else if(peakIntensity1 >= peakIntensitySum12 * 0.22 && peakIntensity1 <= peakIntensitySum12 * 0.44 && peakIntensity2 >= peakIntensitySum12 * 0.55 && peakIntensity2 <= peakIntensitySum12 * 0.77
			  && peakIntensity5 >= peakIntensitySum56 * 0.55 && peakIntensity5 <= peakIntensitySum56 * 0.77 && peakIntensity6 >= peakIntensitySum56 * 0.22 && peakIntensity6 <= peakIntensitySum56 * 0.44 
			  && peakIntensity3 >= peakIntensity4*0.9 && peakIntensity3 <= peakIntensity4*1.1 && peakIntensity1 >= peakIntensity6*0.9 && peakIntensity1 <= peakIntensity6*1.1 && peakIntensity3 >= peakIntensity1 && peakIntensity3 <= peakIntensity1*1.5
			  && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance2_4 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance2_4 && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance3_5 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance3_5 
			  && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance5_6 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance5_6) { // dt011110
			  // dt2: two interleaved triplets. Peaks 1–2 and 5–6 split about 1:2 and 2:1, peaks 3
			  // and 4 agree within ±10 %, and peaks 1 and 6 agree within ±10 %. Peak 3 lies
			  // between 1 and 1.5 times peak 1, and the gaps 1–2, 2–4, 3–5 and 5–6 are equal.
			  // Example: 10, 20, 12, 12, 20, 10 at points 0, 10, 15, 20, 25 and 35.
			  kind = "dt2";
		}else if(peakIntensity1 >= minIntensErrorRatioRange*peakIntensity2 && peakIntensity1 <= maxIntensErrorRatioRange*peakIntensity2 && peakIntensity2 >= minIntensErrorRatioRange*(peakIntensity3/2.0f) && peakIntensity2 <= maxIntensErrorRatioRange*(peakIntensity3/2.0f)
			  && peakIntensity3 >= minIntensErrorRatioRange*peakIntensity4 && peakIntensity3 <= maxIntensErrorRatioRange*peakIntensity4 && peakIntensity4 >= minIntensErrorRatioRange*(peakIntensity5*2.0f) && peakIntensity4 <= maxIntensErrorRatioRange*(peakIntensity5*2.0f) 
			  && peakIntensity5 >= minIntensErrorRatioRange*peakIntensity6 && peakIntensity5 <= maxIntensErrorRatioRange*peakIntensity6
			  && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance3_4 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance3_4 && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance5_6 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance5_6 
			  && peakDistance2_3 >= minDistanceErrorRatioRange*peakDistance4_5 && peakDistance2_3 <= maxDistanceErrorRatioRange*peakDistance4_5) { // td
			  // td: 1:1:2:2:1:1, for example 10, 10, 20, 20, 10, 10. The three pair spacings are
			  // equal, and the two gaps between pairs are equal.
			  kind = "td";
		}else {
			kind = "m";
		}
		
		return kind;
	}
	
	/**
	 * analyze peak number==7
	 *
	 * @param peakList peak list
	 * @param peakIntensityList peak intensity List
	 * @return multiplet mode
	 */
	private static String analyzeModePeakNum7(ArrayList<Peak> peakList, ArrayList<Float> peakIntensityList) {
		if(peakList==null || peakIntensityList==null) {
			NmrDPLog.proLogger().error("parameter incoming is null in analyzeModePeakNum7 function!");
			return null;
		}
		
		String kind = "";
		float minIntensErrorRatioRange = 0.8f;
		float maxIntensErrorRatioRange = 1.2f;
		float minDistanceErrorRatioRange = 0.92f;
		float maxDistanceErrorRatioRange = 1.08f;
		float peakIntensity1 = peakIntensityList.get(0);
		float peakIntensity2 = peakIntensityList.get(1);
		float peakIntensity3 = peakIntensityList.get(2);
		float peakIntensity4 = peakIntensityList.get(3);
		float peakIntensity5 = peakIntensityList.get(4);
		float peakIntensity6 = peakIntensityList.get(5);
		float peakIntensity7 = peakIntensityList.get(6);
		// caculate word
		int peakDistance1_2 = peakList.get(1).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_3 = peakList.get(2).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_4 = peakList.get(3).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_5 = peakList.get(4).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_6 = peakList.get(5).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_7 = peakList.get(6).getIndex() - peakList.get(0).getIndex();
		int peakDistance2_3 = peakDistance1_3 - peakDistance1_2;
		int peakDistance3_4 = peakDistance1_4 - peakDistance1_3;
		int peakDistance4_5 = peakDistance1_5 - peakDistance1_4;
		int peakDistance5_6 = peakDistance1_6 - peakDistance1_5;
		int peakDistance6_7 = peakDistance1_7 - peakDistance1_6;
		
		// ddd or m
		if(peakIntensity1 >= minIntensErrorRatioRange*peakIntensity2 && peakIntensity1 <= maxIntensErrorRatioRange*peakIntensity2 && peakIntensity2 >= minIntensErrorRatioRange*peakIntensity3 && peakIntensity2 <= maxIntensErrorRatioRange*peakIntensity3
				  && peakIntensity3 >= minIntensErrorRatioRange*(peakIntensity4/2.0f) && peakIntensity3 <= maxIntensErrorRatioRange*(peakIntensity4/2.0f) && peakIntensity4 >= minIntensErrorRatioRange*(peakIntensity5*2.0f) && peakIntensity4 <= maxIntensErrorRatioRange*(peakIntensity5*2.0f) 
				  && peakIntensity5 >= minIntensErrorRatioRange*peakIntensity6 && peakIntensity5 <= maxIntensErrorRatioRange*peakIntensity6 && peakIntensity6 >= minIntensErrorRatioRange*peakIntensity7 && peakIntensity6 <= maxIntensErrorRatioRange*peakIntensity7
				  && peakDistance2_3 >= minDistanceErrorRatioRange*peakDistance5_6 && peakDistance2_3 <= maxDistanceErrorRatioRange*peakDistance5_6 && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance3_4 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance3_4 
				  && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance4_5 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance4_5 && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance6_7 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance6_7) { // ddd
			  // ddd7: 1:1:1:2:1:1:1, for example 10, 10, 10, 20, 10, 10, 10. The gaps 1–2, 3–4,
			  // 4–5 and 6–7 match, and 2–3 matches 5–6.
			  kind = "ddd7";
		}else {
			kind = "m";
		}

		return kind;
	}
	
	/**
	 * analyze peak number==8
	 *
	 * @param peakList peak list
	 * @param peakIntensityList peak intensity List
	 * @return multiplet mode
	 */
	private static String analyzeModePeakNum8(ArrayList<Peak> peakList, ArrayList<Float> peakIntensityList) {
		if(peakList==null || peakIntensityList==null) {
			NmrDPLog.proLogger().error("parameter incoming is null in analyzeModePeakNum8 function!");
			return null;
		}
		
		String kind = "";
		float minIntensErrorRatioRange = 0.8f;
		float maxIntensErrorRatioRange = 1.2f;
		float minDistanceErrorRatioRange = 0.92f;
		float maxDistanceErrorRatioRange = 1.08f;
		float peakIntensity1 = peakIntensityList.get(0);
		float peakIntensity2 = peakIntensityList.get(1);
		float peakIntensity3 = peakIntensityList.get(2);
		float peakIntensity4 = peakIntensityList.get(3);
		float peakIntensity5 = peakIntensityList.get(4);
		float peakIntensity6 = peakIntensityList.get(5);
		float peakIntensity7 = peakIntensityList.get(6);
		float peakIntensity8 = peakIntensityList.get(7);
		// caculate word
		int peakDistance1_2 = peakList.get(1).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_3 = peakList.get(2).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_4 = peakList.get(3).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_5 = peakList.get(4).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_6 = peakList.get(5).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_7 = peakList.get(6).getIndex() - peakList.get(0).getIndex();
		int peakDistance1_8 = peakList.get(7).getIndex() - peakList.get(0).getIndex();
		
		int peakDistance2_3 = peakDistance1_3 - peakDistance1_2;
		int peakDistance3_4 = peakDistance1_4 - peakDistance1_3;
		int peakDistance3_5 = peakDistance1_5 - peakDistance1_3;
		int peakDistance4_5 = peakDistance1_5 - peakDistance1_4;
		int peakDistance4_6 = peakDistance1_6 - peakDistance1_4;
		int peakDistance5_6 = peakDistance1_6 - peakDistance1_5;
		int peakDistance6_7 = peakDistance1_7 - peakDistance1_6;
		int peakDistance7_8 = peakDistance1_8 - peakDistance1_7;
		
		// ddd or m
		if(peakIntensity1 >= minIntensErrorRatioRange*peakIntensity2 && peakIntensity1 <= maxIntensErrorRatioRange*peakIntensity2 && peakIntensity2 >= minIntensErrorRatioRange*peakIntensity3 && peakIntensity2 <= maxIntensErrorRatioRange*peakIntensity3
				  && peakIntensity3 >= minIntensErrorRatioRange*peakIntensity4 && peakIntensity3 <= maxIntensErrorRatioRange*peakIntensity4 && peakIntensity4 >= minIntensErrorRatioRange*peakIntensity5 && peakIntensity4 <= maxIntensErrorRatioRange*peakIntensity5 
				  && peakIntensity5 >= minIntensErrorRatioRange*peakIntensity6 && peakIntensity5 <= maxIntensErrorRatioRange*peakIntensity6 && peakIntensity6 >= minIntensErrorRatioRange*peakIntensity7 && peakIntensity6 <= maxIntensErrorRatioRange*peakIntensity7
				  && peakIntensity7 >= minIntensErrorRatioRange*peakIntensity8 && peakIntensity7 <= maxIntensErrorRatioRange*peakIntensity8  
				  && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance3_4 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance3_4 && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance5_6 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance5_6 
				  && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance7_8 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance7_8 && peakDistance2_3 >= minDistanceErrorRatioRange*peakDistance6_7 && peakDistance2_3 <= maxDistanceErrorRatioRange*peakDistance6_7) { // ddd
			  // ddd8: eight peaks of about equal height. The gaps 1–2, 3–4, 5–6 and 7–8 match, and
			  // 2–3 matches 6–7. It is tried first, so it wins over the later patterns.
			  kind = "ddd8";
		}else if(peakIntensity1 >= minIntensErrorRatioRange*(peakIntensity2/3.0f) && peakIntensity1 <= maxIntensErrorRatioRange*(peakIntensity2/3.0f) && peakIntensity2 >= minIntensErrorRatioRange*peakIntensity3 && peakIntensity2 <= maxIntensErrorRatioRange*peakIntensity3
				  && peakIntensity3 >= minIntensErrorRatioRange*(peakIntensity4*3.0f) && peakIntensity3 <= maxIntensErrorRatioRange*(peakIntensity4*3.0f) && peakIntensity4 >= minIntensErrorRatioRange*peakIntensity5 && peakIntensity4 <= maxIntensErrorRatioRange*peakIntensity5 
				  && peakIntensity5 >= minIntensErrorRatioRange*(peakIntensity6/3.0f) && peakIntensity5 <= maxIntensErrorRatioRange*(peakIntensity6/3.0f) && peakIntensity6 >= minIntensErrorRatioRange*peakIntensity7 && peakIntensity6 <= maxIntensErrorRatioRange*peakIntensity7
				  && peakIntensity7 >= minIntensErrorRatioRange*(peakIntensity8*3.0f) && peakIntensity7 <= maxIntensErrorRatioRange*(peakIntensity8*3.0f)  
				  && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance3_4 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance3_4 && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance5_6 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance5_6 
				  && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance7_8 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance7_8 && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance6_7 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance6_7
				  && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance2_3 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance2_3) { // dq1
			  // dq1: 1:3:3:1 twice, for example 10, 30, 30, 10, 10, 30, 30, 10. The gaps 2–3, 3–4,
			  // 5–6, 6–7 and 7–8 all match 1–2, and gap 4–5 is not constrained.
			  kind = "dq1";
		}else if(peakIntensity1 >= minIntensErrorRatioRange*(peakIntensity2/3.0f) && peakIntensity1 <= maxIntensErrorRatioRange*(peakIntensity2/3.0f) && peakIntensity2 >= minIntensErrorRatioRange*peakIntensity3 && peakIntensity2 <= maxIntensErrorRatioRange*peakIntensity3
				  && peakIntensity3 >= minIntensErrorRatioRange*(peakIntensity4*3.0f) && peakIntensity3 <= maxIntensErrorRatioRange*(peakIntensity4*3.0f) && peakIntensity4 >= minIntensErrorRatioRange*peakIntensity5 && peakIntensity4 <= maxIntensErrorRatioRange*peakIntensity5 
				  && peakIntensity5 >= minIntensErrorRatioRange*(peakIntensity6/3.0f) && peakIntensity5 <= maxIntensErrorRatioRange*(peakIntensity6/3.0f) && peakIntensity6 >= minIntensErrorRatioRange*peakIntensity7 && peakIntensity6 <= maxIntensErrorRatioRange*peakIntensity7
				  && peakIntensity7 >= minIntensErrorRatioRange*(peakIntensity8*3.0f) && peakIntensity7 <= maxIntensErrorRatioRange*(peakIntensity8*3.0f)  
				  && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance3_5 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance3_5 && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance4_6 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance4_6 
				  && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance7_8 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance7_8 && peakDistance2_3 >= minDistanceErrorRatioRange*peakDistance6_7 && peakDistance2_3 <= maxDistanceErrorRatioRange*peakDistance6_7
				  && peakDistance2_3 >= minDistanceErrorRatioRange*peakDistance1_2 && peakDistance2_3 <= maxDistanceErrorRatioRange*peakDistance1_2) { // dq2
			  // dq2: same heights as dq1. Spacing is matched on 3–5, 4–6 and 7–8 against 1–2, and
			  // on 2–3 against 6–7 and against 1–2.
			  kind = "dq2";
		}else if(peakIntensity1 >= minIntensErrorRatioRange*peakIntensity2 && peakIntensity1 <= maxIntensErrorRatioRange*peakIntensity2 && peakIntensity2 >= minIntensErrorRatioRange*(peakIntensity3/3.0f) && peakIntensity2 <= maxIntensErrorRatioRange*(peakIntensity3/3.0f)
				  && peakIntensity3 >= minIntensErrorRatioRange*peakIntensity4 && peakIntensity3 <= maxIntensErrorRatioRange*peakIntensity4 && peakIntensity4 >= minIntensErrorRatioRange*peakIntensity5 && peakIntensity4 <= maxIntensErrorRatioRange*peakIntensity5 
				  && peakIntensity5 >= minIntensErrorRatioRange*peakIntensity6 && peakIntensity5 <= maxIntensErrorRatioRange*peakIntensity6 && peakIntensity6 >= minIntensErrorRatioRange*(peakIntensity7*3.0f) && peakIntensity6 <= maxIntensErrorRatioRange*(peakIntensity7*3.0f)
				  && peakIntensity7 >= minIntensErrorRatioRange*peakIntensity8 && peakIntensity7 <= maxIntensErrorRatioRange*peakIntensity8  
				  && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance3_4 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance3_4 && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance5_6 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance5_6 
				  && peakDistance1_2 >= minDistanceErrorRatioRange*peakDistance7_8 && peakDistance1_2 <= maxDistanceErrorRatioRange*peakDistance7_8 && peakDistance2_3 >= minDistanceErrorRatioRange*peakDistance6_7 && peakDistance2_3 <= maxDistanceErrorRatioRange*peakDistance6_7
				  && peakDistance2_3 >= minDistanceErrorRatioRange*peakDistance4_5 && peakDistance2_3 <= maxDistanceErrorRatioRange*peakDistance4_5) { // qd
			  // qd: 1:1:3:3:3:3:1:1, for example 10, 10, 30, 30, 30, 30, 10, 10. The pair gaps
			  // 1–2, 3–4, 5–6 and 7–8 match, and 2–3 matches 4–5 and 6–7.
			  kind = "qd";
		}else {
			kind = "m";
		}

		return kind;
	}
	
	/**
	 * analyze Multiplets 's' and kind of calculating 'nuclide'
	 *
	 * @param multipletList the multiplet list
	 * @param integerDifferenceThres  threshold of integer difference
	 * @param JCouplingConstantThres J coupling constant difference threshold
	 */
	public static void calculateNuclideNumAndSort(List<Multiplet> multipletList, float integerDifferenceThres, float JCouplingConstantThres) {
		// Sorts patterned multiplets into categories whose integrals stand in near whole-number
		// ratios and numbers those categories 1..k. It then sets a nuclide count within each
		// category. Category "0" is read as "no category", and every getCategory() must be
		// non-null.
		if(multipletList==null || multipletList.size()==0) {
			NmrDPLog.proLogger().error("multipletList is null or empty in calculateNuclideNumAndSort function!");
			return;
		}

		// Works on a copy from which m, solvent (-1) and scale (-2) are dropped. Unlike
		// calculateIntegrationLabel, s multiplets are kept here.
		ArrayList<Multiplet> newMultipletList = new ArrayList<>(multipletList); 
		Iterator<Multiplet> it = newMultipletList.iterator();
		
		// delete multiplets which meet one of the conditions
		while (it.hasNext()) {  // delete 'm', solvent and scale multiplets
			Multiplet multiplet = it.next();
			String kind = multiplet.getKind();
			int index = multiplet.getIndex();
			if(kind.equals("m") || index==-1 || index==-2){
				it.remove();
			}
		}
		
		// determine if at least two multiplets remain
		if(newMultipletList.size()>=2) { 
			// sort multiplet list ascently according to integration value
			Collections.sort(newMultipletList, new Comparator<Multiplet>() {
				@Override
				public int compare(Multiplet o1, Multiplet o2) {
					if(o1.getIntegrationValue()-o2.getIntegrationValue() > 0) {
						return 1;
					}else if(o1.getIntegrationValue()-o2.getIntegrationValue() < 0) {
						return -1;
					}else {
						return 0;
					}
				}
			});
			
			// get integration value list
			ArrayList<Float> integrationValueList = new ArrayList<>();
			for(Multiplet multiplet:newMultipletList) {
				integrationValueList.add(multiplet.getIntegrationValue());	
			}
			
			// calculate integration ratio
			int matrixWidth = integrationValueList.size();
			// The copy is sorted ascending, so each ratio i over j with i > j is at least 1 for
			// positive integrals.
			float[][] integralRatioMatrix = new float[matrixWidth][matrixWidth];
			for(int i=1; i<matrixWidth; i++) {
				for(int j=0; j<i; j++) {
					integralRatioMatrix[i][j] = (integrationValueList.get(i)/integrationValueList.get(j));
				}
			}
			
			// labelMatrix marks pairs already taken. labelArray gives each multiplet of the sorted
			// copy a category id, with 0 meaning none.
			int[][] labelMatrix = new int[matrixWidth][matrixWidth];
			int[] labelArray = new int[matrixWidth];
			int currentLabelValue = 0;
			
		    // Each pass takes the unmarked pair whose ratio is nearest a whole number and marks
		    // it. The loop therefore ends after at most n(n-1)/2 joins plus one final pass.
		    while(true) {
				float minIntegerDiffer = Float.MAX_VALUE;
				int minRowIndex = 0; 
				int minColumnIndex = 0;
				
				// find minimum integer difference
				for(int i=1; i<matrixWidth; i++) {
					for(int j=0; j<i; j++) {
						if(labelMatrix[i][j] == 0) {
							float integerDiffer = Math.abs(Math.round(integralRatioMatrix[i][j]) - integralRatioMatrix[i][j]);
							// The strict comparison keeps the first pair found when there is a
							// tie. A NaN ratio never wins, so such a pair stays unmarked.
							if(minIntegerDiffer>integerDiffer) {
								minIntegerDiffer = integerDiffer;
								minRowIndex = i;
								minColumnIndex = j;
							}
						}
					}
				}
				
				// determine if the minimum integer difference is greater than differential threshold,  
				// and if the label matrix is all marked  
				if(minIntegerDiffer<=integerDifferenceThres && minRowIndex != 0){  
					// This branch needs a pair within integerDifferenceThres. A minRowIndex of 0
					// would mean none was found, since row 0 has no cells below the diagonal.
					labelMatrix[minRowIndex][minColumnIndex] = 1;
					
					// The two multiplets join one category. If neither has an id they get a new
					// one; if one has an id the other takes it. When both have ids, the larger id
					// is rewritten to the smaller everywhere, which merges the two categories.
					if(labelArray[minRowIndex] == 0 && labelArray[minColumnIndex] == 0) {
						currentLabelValue++;
						labelArray[minRowIndex]=currentLabelValue;
						labelArray[minColumnIndex]=currentLabelValue;
					}else if(labelArray[minRowIndex] == 0 && labelArray[minColumnIndex] != 0) {
						labelArray[minRowIndex]=labelArray[minColumnIndex];
					}else if(labelArray[minRowIndex] != 0 && labelArray[minColumnIndex] == 0) {
						labelArray[minColumnIndex]=labelArray[minRowIndex];
					}else if(labelArray[minRowIndex] != 0 && labelArray[minColumnIndex] != 0){
						int smallerLabelValue = Math.min(labelArray[minRowIndex],labelArray[minColumnIndex]);
						int biggerLabelValue = Math.max(labelArray[minRowIndex],labelArray[minColumnIndex]);
						for(int i=0; i<labelArray.length; i++) {
							if(labelArray[i] == biggerLabelValue) {
								labelArray[i] = smallerLabelValue;
							}
						}
					}
				}else {
					// rearrange category
					boolean flag = true;
					// This is reached when the nearest remaining pair is beyond the threshold or
					// no pair is left. Everything after it runs once and then the loop exits. flag
					// stays true when no multiplet received a category.
					for(int i=0; i<labelArray.length; i++) {
						if(labelArray[i] != 0) {
							flag = false;
						}
					}
					
					if(flag == false) {
						// Ids are renumbered to 1..k by the rank of their old value, and 0 stays
						// 0. For example, labels [2, 0, 2, 5] become [1, 0, 1, 2].
						Set<Integer> uniqueSet = new LinkedHashSet<>();
						for(int label:labelArray) {
							uniqueSet.add(label);
						}
						
						List<Integer> uniqueListSorted = new ArrayList<>();
						for(int uniqueInt:uniqueSet) {
							if(uniqueInt==0) {
								continue;
							}
							uniqueListSorted.add(uniqueInt);
						}
						Collections.sort(uniqueListSorted);
						
						for(int i=0; i<uniqueListSorted.size(); i++) {
							for(int j=0; j<labelArray.length; j++) {
								if(labelArray[j] == uniqueListSorted.get(i)) {
									labelArray[j] = i+1;
								}
							}
						}
						
						// add category
						for(int i=0; i<newMultipletList.size(); i++) {
							// labelArray is indexed by position in the sorted copy. The category
							// therefore goes to the matching Multiplet object, which multipletList
							// shares.
							if(labelArray[i] != 0) {
								newMultipletList.get(i).setCategory(String.valueOf(labelArray[i]));
							}
						}
						
						// assign a category which is not 0 to 'm' multiplets
						for(int i=0; i<multipletList.size(); i++) {
							// Each m multiplet in the original list joins the category of the
							// categorised multiplet whose larger-over-smaller integral ratio is
							// nearest a whole number. It only does so if that distance is below
							// integerDifferenceThres. An m placed earlier in this loop can serve
							// as the match for a later one.
							if(multipletList.get(i).getKind().equals("m")) {
								float minIntegralRatioDist = Float.MAX_VALUE;
								int minIndex = 0;
								for(int j=0; j<multipletList.size(); j++) {
									if(!multipletList.get(j).getCategory().equals("0")) {
										float maxIntegration = Math.max(multipletList.get(i).getIntegrationValue(),multipletList.get(j).getIntegrationValue());
										float minIntegration = Math.min(multipletList.get(i).getIntegrationValue(),multipletList.get(j).getIntegrationValue());
										// Example: integrals of 60 and 200 give 200/60 = 3.33, a
										// distance of 0.33.
										float integralRatioDist = Math.abs(maxIntegration/minIntegration - Math.round(maxIntegration/minIntegration));
										if(minIntegralRatioDist>integralRatioDist) {
											minIntegralRatioDist = integralRatioDist;
											minIndex = j;
										}
									}
								}
								if(minIntegralRatioDist < integerDifferenceThres) {
									multipletList.get(i).setCategory(multipletList.get(minIndex).getCategory());
								}
							}
						}
						
						// calculate every Multiplet's nuclide which its category is not "0"
						for(int i=0; i<uniqueListSorted.size(); i++) {
							// Categories are compared as strings, so they must match the ids
							// written with String.valueOf exactly.
							List<Multiplet> classifiedMultipletList = new ArrayList<>();
							for(int j=0; j<multipletList.size(); j++) {
								if(multipletList.get(j).getCategory().equals(String.valueOf(i+1))) {
									classifiedMultipletList.add(multipletList.get(j));
								}
							}
							// calculateAtomNum needs at least two members. A category of one is
							// logged and left without a nuclide count.
							MultipletAnalysisAlgorithm.calculateAtomNum(classifiedMultipletList); 
						}
					}
					break;
				}
		    }
		}
	}
	
	/**
	 * calculates J coupling distance's minimum of two multiplet
	 *
	 * @param sortedMultipletList sorted multiplet list
	 * @param i i
	 * @param j j
	 * @return min constant distance
	 */
	@SuppressWarnings("unused")
	private static float calculateMinJCouplingConstantDist(List<Multiplet> sortedMultipletList, int i, int j) {
		// Returns the smallest absolute difference between any coupling constant of multiplet i
		// and any of multiplet j. It returns -1 on bad input and MAX_VALUE when either list is
		// empty. Both lists must be non-null.
		if(sortedMultipletList==null || sortedMultipletList.size()==0) {
			NmrDPLog.proLogger().error("multipletList is null or empty in calculateMinJCouplingConstantDist function!");
			return -1;
		}
		if(i<0 || j<0 || i>=sortedMultipletList.size() || j>=sortedMultipletList.size()) {
			NmrDPLog.proLogger().error("index out of bound in calculateMinJCouplingConstantDist function!");
			return -1;
		}
		
		float minCoupConstantDist = Float.MAX_VALUE;
		List<Float> jCouplingConstantList_i = sortedMultipletList.get(i).getCouplingConstantList();
		List<Float> jCouplingConstantList_j = sortedMultipletList.get(j).getCouplingConstantList();
		for(int m=0; m<jCouplingConstantList_i.size(); m++) {
			for(int n=0; n<jCouplingConstantList_j.size(); n++) {
				float coupConstantDist = Math.abs(jCouplingConstantList_i.get(m) - jCouplingConstantList_j.get(n));
				if(minCoupConstantDist>coupConstantDist) {
					minCoupConstantDist = coupConstantDist;
				}
			}
		}
		
		return minCoupConstantDist;
	}

	/**
	 * calculates atom number of multiplet in a same category
	 *
	 * @param multipletList the multiplet list
	 */
	private static void calculateAtomNum(List<Multiplet> multipletList) {
		// Sorts the given list in place by integral. At least two members are required.
		if(multipletList==null || multipletList.size()<2) {
			NmrDPLog.proLogger().error("parameter is illegal in calcualteAtomNum function!");
			return;
		}
		// sort multiplet list ascently according to integration value
		Collections.sort(multipletList, new Comparator<Multiplet>() {
			@Override
			public int compare(Multiplet o1, Multiplet o2) {
				if(o1.getIntegrationValue()-o2.getIntegrationValue() > 0) {
					return 1;
				}else if(o1.getIntegrationValue()-o2.getIntegrationValue() < 0) {
					return -1;
				}else {
					return 0;
				}
			}
		});
	
		// get integration value list
		List<Float> integrationValueList = new ArrayList<>();
		for(Multiplet multiplet:multipletList) {
			integrationValueList.add(multiplet.getIntegrationValue());
		}
		
		// calculate integration ratio
		int matrixSize = integrationValueList.size();
		float[][] integralRatioMatrix = new float[matrixSize][matrixSize];
		for(int i=1; i<matrixSize; i++) {
			for(int j=0; j<i; j++) {
				integralRatioMatrix[i][j] = (integrationValueList.get(i)/integrationValueList.get(j));
			}
		}
		
		// find min integer difference
		float minIntegerDiffer = Float.MAX_VALUE;
		int integralLabelIndex = 0;
		for(int i=1; i<matrixSize; i++) {
			for(int j=0; j<i; j++) {
				float integerDiffer = Math.abs(Math.round(integralRatioMatrix[i][j]) - integralRatioMatrix[i][j]);
				// The pair nearest a whole-number ratio wins, the first one found on ties. Its
				// smaller member counts as one nucleus.
				if(minIntegerDiffer>integerDiffer) {
					minIntegerDiffer = integerDiffer;
					integralLabelIndex = j;
				}
			}
		}
		
		// calculate atom num
		for(Multiplet multiplet:multipletList) {
			// Example: 100, 205 and 290 give ratios 2.05, 2.9 and 1.41. 205/100 is nearest, so 100
			// is the unit and the counts are 1, 2 and 3.
			multiplet.setNuclide(Math.round(multiplet.getIntegrationValue() / multipletList.get(integralLabelIndex).getIntegrationValue()));
		}
	}

	/**
	 * gets solvent of workspace
	 *
	 * @return solvent string
	 */
	public static String getSolventString() {
		// Reads the solvent from the "acquparas" set of the active workspace. It returns null when
		// there is no workspace, no such parameter or no value, and callers treat null as "no
		// solvent".
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if(workSpace == null) {
			NmrDPLog.proLogger().error("workspace is null in getSolventString function!");
			return null;
		}
		ParameterSet statusParaSet = workSpace.getParameterSet("acquparas");
		if(!statusParaSet.contains("solvent")) {
			NmrDPLog.proLogger().error("solvent parameter is not found in statusParaSet in getSolventString function!");
			return null;
		}
		String solvent = statusParaSet.getParameter("solvent").getStringValue();
		if(solvent == null) {
			NmrDPLog.proLogger().error("solvent parameter is null in getSolventString function!");
			return null;
		}
		return solvent;
	}
	
	/**
	 * gets the H1 chemical shift of the workspace's solvent
	 *
	 * @return float
	 */
	private static float getSolventChemicalShift() {
		String solvent = MultipletAnalysisAlgorithm.getSolventString();
		if(solvent == null) {
			NmrDPLog.proLogger().error("solvent is null in getSolventChemicalShift function!");
			return 0.0f;
		}
		double solventChemicalShift = ChemicalShiftUtil.getInstance().getChemicalShift(solvent, "H1");
		// A shift of 0 doubles as "unknown", and every solvent test in this class skips it. A
		// solvent whose listed H1 shift is exactly 0 is therefore never matched.
		if(solventChemicalShift == 0.0) {
			NmrDPLog.proLogger().error("failed to get solvent chemicalShift in getSolventChemicalShift function!");
			return 0.0f;
		}
		return (float)solventChemicalShift;
	}
	
	/**
	 * judges if a PeakList is a solvent multiplet according to chemical shift information
	 *
	 * @param dd DiagData of analysis's active DiagData
	 * @param peakList the peak list
	 * @param chemicalShift the chemical shift
	 * @return true: is solvent multiplet
	 */
	private static boolean isSolventMultiplet(DiagData dd, List<Peak> peakList, float chemicalShift) {
		if(dd==null || peakList==null || peakList.size()==0) {
			NmrDPLog.proLogger().error("parameter incoming is null or empty in isSolventMultiplet function!");
			return false;
		}
		if(chemicalShift==0.0f) {
			NmrDPLog.proLogger().warn("chemicalShift incoming is zero in isSolventMultiplet function!");
			return false;
		}
		// get first and last peak's x value
		float firstPeakValue = DiagDataUtils.getXValueByIndex(peakList.get(0).getIndex(), dd);
		float lastPeakValue = DiagDataUtils.getXValueByIndex(peakList.get(peakList.size()-1).getIndex(), dd);
		// True when the shift lies between the first peak's x minus 0.1 and the last peak's x plus
		// 0.1. Example: peaks from 7.20 to 7.30 match a shift of 7.26 but not 7.45.
		if(chemicalShift-0.1 <= lastPeakValue && chemicalShift+0.1 >= firstPeakValue) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * judges if a PeakList is a scale Multiplet according to chemical shift information
	 *
	 * @param dd DiagData of analysis's active DiagData
	 * @param peakList the peak list
	 * @return true: is scale multiplet
	 */
	private static boolean isScaleMultiplet(DiagData dd, List<Peak> peakList) {
		if(dd==null || peakList==null || peakList.size()==0) {
			NmrDPLog.proLogger().error("parameter incoming is null or empty in isScaleMultiplet function!");
			return false;
		}
		
		// get first and last peak's x value
		float firstPeakValue = DiagDataUtils.getXValueByIndex(peakList.get(0).getIndex(), dd);
		float lastPeakValue = DiagDataUtils.getXValueByIndex(peakList.get(peakList.size()-1).getIndex(), dd);
		// True when the group reaches within 0.01 of x = 0, that is, the first peak is at or below
		// 0.01 and the last at or above -0.01. A lone peak at 0.005 matches.
		if(firstPeakValue<=0.01 && lastPeakValue>=-0.01) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * grouping original multiplet
	 *
	 * @param dd DiagData of analysis's active DiagData
	 * @param peakGroupList the peak group list
	 * @param peakDistanceThresIndex word peak distance threshod
	 */
	public static void groupMultiplet(DiagData dd, ArrayList<PeakGroup> peakGroupList, int peakDistanceThresIndex) {
		// Splits groups still marked m in up to three stages. First an isolated s or d is peeled
		// off the front, then one off the back, then the group is split around its tallest peak.
		// Every piece gets a kind, either set by hand or by analyzeMode.
		if(dd==null || peakGroupList==null || peakGroupList.size()==0) {
			NmrDPLog.proLogger().error("paremeter incoming is null or empty in groupMultiplet function!");
			return;
		}
		// The list grows during the loop. An insert before the current group is followed by i++,
		// so i stays on that group. An insert after it needs no step, because that new group is s
		// or d and is skipped when the loop reaches it.
		for(int i=0; i<peakGroupList.size(); i++) {
			PeakGroup peakGroup = peakGroupList.get(i);
			if(peakGroup.getKind().equals("m")) {
				// analyzeMode below is given a shift of 0, so no piece is ever taken for solvent.
				// A piece near x = 0 can still become scale.
				if(isSObviousInMMultiplet(peakGroup, 0, peakDistanceThresIndex)) {
					// split the 's' nmrPeak
					ArrayList<Peak> newPeakList = new ArrayList<>();
					newPeakList.add(peakGroup.getPeakList().get(0));
					ArrayList<Float> newPeakIntensityList = new ArrayList<>();
					newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(0));
					
					PeakGroup newPeakGroup = new PeakGroup();
					newPeakGroup.setPeakList(newPeakList);
					newPeakGroup.setPeakIntensityList(newPeakIntensityList);
					newPeakGroup.setKind("s");
					
					peakGroup.getPeakList().remove(0);
					peakGroup.getPeakIntensityList().remove(0);
					peakGroupList.add(i, newPeakGroup);
					
					// skip the newly inserted group
					i++;
				}else if(isDObviousInMMultiplet(dd, peakGroup, 0, peakDistanceThresIndex)[0]) {
					// split the 'd' nmrPeak
					ArrayList<Peak> newPeakList = new ArrayList<>();
					newPeakList.add(peakGroup.getPeakList().get(0));
					newPeakList.add(peakGroup.getPeakList().get(1));
					ArrayList<Float> newPeakIntensityList = new ArrayList<>();
					newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(0));
					newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(1));
					
					PeakGroup newPeakGroup = new PeakGroup();
					newPeakGroup.setPeakList(newPeakList);
					newPeakGroup.setPeakIntensityList(newPeakIntensityList);
					newPeakGroup.setKind("d");
					
					peakGroup.getPeakList().remove(0);
					peakGroup.getPeakList().remove(0);
					peakGroup.getPeakIntensityList().remove(0);
					peakGroup.getPeakIntensityList().remove(0);
					peakGroupList.add(i, newPeakGroup);
					
					// skip the newly inserted group
					i++;
				}
				
				// analyze mode of peakGroup
				analyzeMode(dd, peakGroup, peakDistanceThresIndex, 0);
				
				// A non-empty group marked m has at least three peaks, so peakSize-2 is a valid
				// index here.
				if(peakGroup.getKind().equals("m")) {
					int peakSize = peakGroup.getPeakList().size();
					if(isSObviousInMMultiplet(peakGroup, peakSize-1, peakDistanceThresIndex)) {
						// split the 's' nmrPeak
						ArrayList<Peak> newPeakList = new ArrayList<>();
						newPeakList.add(peakGroup.getPeakList().get(peakSize-1));
						ArrayList<Float> newPeakIntensityList = new ArrayList<>();
						newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(peakSize-1));
						
						PeakGroup newPeakGroup = new PeakGroup();
						newPeakGroup.setPeakList(newPeakList);
						newPeakGroup.setPeakIntensityList(newPeakIntensityList);
						newPeakGroup.setKind("s");
						
						peakGroup.getPeakList().remove(peakSize-1);
						peakGroup.getPeakIntensityList().remove(peakSize-1);
						peakGroupList.add(i+1, newPeakGroup);
						
					}else if(isDObviousInMMultiplet(dd, peakGroup, peakSize-1,peakDistanceThresIndex)[0]) {
						// split the 'd' nmrPeak
						ArrayList<Peak> newPeakList = new ArrayList<>();
						newPeakList.add(peakGroup.getPeakList().get(peakSize-2));
						newPeakList.add(peakGroup.getPeakList().get(peakSize-1));
						ArrayList<Float> newPeakIntensityList = new ArrayList<>();
						newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(peakSize-2));
						newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(peakSize-1));
						
						PeakGroup newPeakGroup = new PeakGroup();
						newPeakGroup.setPeakList(newPeakList);
						newPeakGroup.setPeakIntensityList(newPeakIntensityList);
						newPeakGroup.setKind("d");
						
						peakGroup.getPeakList().remove(peakSize-2);
						peakGroup.getPeakList().remove(peakSize-2);
						peakGroup.getPeakIntensityList().remove(peakSize-2);
						peakGroup.getPeakIntensityList().remove(peakSize-2);
						peakGroupList.add(i+1, newPeakGroup);
					}
					
					// analyze mode of peakGroup
					analyzeMode(dd, peakGroup,peakDistanceThresIndex,0);
					
					if(peakGroup.getKind().equals("m")) {
						// This returns -1 when no intensity is positive, because the search starts
						// at Float.MIN_VALUE. Both checks below then report nothing, and the group
						// stays m.
						int maxIntensIndex = getMaxIntensityIndexFromList(peakGroup.getPeakIntensityList());
						// split mxm and mm
						int peakSize1 = peakGroup.getPeakList().size();  // peakGroup's peakSize may have changed
						if(isSObviousInMMultiplet(peakGroup, maxIntensIndex,peakDistanceThresIndex)) {
							// A tallest peak at an edge is peeled off as s and placed on its own
							// side of the remainder.
							if(maxIntensIndex==0 || maxIntensIndex==peakSize1-1) {  // maxIntensity is in the first or last 
								// add m and delete it in peakList
								ArrayList<Peak> newPeakList = new ArrayList<>();
								newPeakList.add(peakGroup.getPeakList().get(maxIntensIndex));
								ArrayList<Float> newPeakIntensityList = new ArrayList<>();
								newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(maxIntensIndex));
								
								PeakGroup newPeakGroup = new PeakGroup();
								newPeakGroup.setPeakList(newPeakList);
								newPeakGroup.setPeakIntensityList(newPeakIntensityList);
								newPeakGroup.setKind("s");
								
								peakGroup.getPeakList().remove(maxIntensIndex);
								peakGroup.getPeakIntensityList().remove(maxIntensIndex);
								if(maxIntensIndex==0) {  // special situation
									peakGroupList.add(i, newPeakGroup);
									i++;
								}else {
									peakGroupList.add(i+1, newPeakGroup);
								}
							}else if(maxIntensIndex>0 && maxIntensIndex<peakSize1-1){  // maxIntensity is located the middle
								// split mxm into half and delete it in peakList
								ArrayList<Peak> newPeakList1 = new ArrayList<>();
								// Peaks left of the tallest form their own group, and the tallest
								// becomes s. What lies to its right stays in peakGroup and is
								// analysed once more.
								ArrayList<Float> newPeakIntensityList1 = new ArrayList<>();
								for(int j=0; j<maxIntensIndex; j++) {
									newPeakList1.add(peakGroup.getPeakList().get(j));
									newPeakIntensityList1.add(peakGroup.getPeakIntensityList().get(j));
								}
								for(int j=0; j<maxIntensIndex; j++) {
									peakGroup.getPeakList().remove(0);
									peakGroup.getPeakIntensityList().remove(0);
								}
								PeakGroup newPeakGroup1 = new PeakGroup();
								newPeakGroup1.setPeakList(newPeakList1);
								newPeakGroup1.setPeakIntensityList(newPeakIntensityList1);
								analyzeMode(dd, newPeakGroup1, peakDistanceThresIndex,0);
								peakGroupList.add(i, newPeakGroup1);
								i++;
								
								// split mxm into half and delete it in peakList
								ArrayList<Peak> newPeakList2 = new ArrayList<>();
								newPeakList2.add(peakGroup.getPeakList().get(0));
								ArrayList<Float> newPeakIntensityList2 = new ArrayList<>();
								newPeakIntensityList2.add(peakGroup.getPeakIntensityList().get(0));
								
								PeakGroup newPeakGroup2 = new PeakGroup();
								newPeakGroup2.setPeakList(newPeakList2);
								newPeakGroup2.setPeakIntensityList(newPeakIntensityList2);
								newPeakGroup2.setKind("s");
								
								peakGroup.getPeakList().remove(0);
								peakGroup.getPeakIntensityList().remove(0);
								peakGroupList.add(i, newPeakGroup2);
								i++;
								analyzeMode(dd, peakGroup, peakDistanceThresIndex, 0);
							}
						}else{
							// judge if the mxm or mm can be split into 'd' if it bulid left 'peak' or right 'peak' at maxIntensIndex
							boolean[] isD = isDObviousInMMultiplet(dd, peakGroup, maxIntensIndex, peakDistanceThresIndex);
							// isD[0] says an isolated d was found at maxIntensIndex. isD[1] says
							// its partner lies to the right.
							if(isD[0]) {
								// If the tallest is at 0, or at 1 paired to its left, the d is
								// made of the first two peaks.
								if(maxIntensIndex==0 || (maxIntensIndex==1 && !isD[1])) {  // the 'd' is formed by the first two peaks
									// add d and delete it in peakList
									ArrayList<Peak> newPeakList = new ArrayList<>();
									newPeakList.add(peakGroup.getPeakList().get(0));
									newPeakList.add(peakGroup.getPeakList().get(1));
									ArrayList<Float> newPeakIntensityList = new ArrayList<>();
									newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(0));
									newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(1));
									
									PeakGroup newPeakGroup = new PeakGroup();
									newPeakGroup.setPeakList(newPeakList);
									newPeakGroup.setPeakIntensityList(newPeakIntensityList);
									newPeakGroup.setKind("d");
									
									peakGroup.getPeakList().remove(0);
									peakGroup.getPeakList().remove(0);
									peakGroup.getPeakIntensityList().remove(0);
									peakGroup.getPeakIntensityList().remove(0);
									peakGroupList.add(i, newPeakGroup);
									i++;
									analyzeMode(dd, peakGroup, peakDistanceThresIndex,0);
								}else if(maxIntensIndex==peakSize1-1 || (maxIntensIndex==peakSize1-2 && isD[1])){  // the 'd' is formed by the last two peaks
									// add d and delete it in peakList
									ArrayList<Peak> newPeakList = new ArrayList<>();
									// If the tallest is last, or second last paired to its right,
									// the d is made of the last two peaks.
									newPeakList.add(peakGroup.getPeakList().get(peakSize1-2));
									newPeakList.add(peakGroup.getPeakList().get(peakSize1-1));
									ArrayList<Float> newPeakIntensityList = new ArrayList<>();
									newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(peakSize1-2));
									newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(peakSize1-1));
									
									PeakGroup newPeakGroup = new PeakGroup();
									newPeakGroup.setPeakList(newPeakList);
									newPeakGroup.setPeakIntensityList(newPeakIntensityList);
									newPeakGroup.setKind("d");
									
									peakGroup.getPeakList().remove(peakSize1-2);
									peakGroup.getPeakList().remove(peakSize1-2);
									peakGroup.getPeakIntensityList().remove(peakSize1-2);
									peakGroup.getPeakIntensityList().remove(peakSize1-2);
									peakGroupList.add(i+1, newPeakGroup);
									analyzeMode(dd, peakGroup, peakDistanceThresIndex, 0);
								}else {  // maxIntensity is located the middle
									// Earlier branches took the cases that would leave an empty
									// side. Here both the left part and the remainder hold at
									// least one peak.
									if(!isD[1]) {  // the 'd' is formed with the left neighbouring peak
										// split mxm into half and delete it in peakList
										ArrayList<Peak> newPeakList1 = new ArrayList<>();
										ArrayList<Float> newPeakIntensityList1 = new ArrayList<>();
										// For a left-paired d, the peaks before maxIntensIndex-1
										// form the left group, and the pair is the next two peaks.
										for(int j=0; j<maxIntensIndex-1; j++) {
											newPeakList1.add(peakGroup.getPeakList().get(j));
											newPeakIntensityList1.add(peakGroup.getPeakIntensityList().get(j));
										}
										for(int j=0; j<maxIntensIndex-1; j++) {
											peakGroup.getPeakList().remove(0);
											peakGroup.getPeakIntensityList().remove(0);
										}
										PeakGroup newPeakGroup1 = new PeakGroup();
										newPeakGroup1.setPeakList(newPeakList1);
										newPeakGroup1.setPeakIntensityList(newPeakIntensityList1);
										analyzeMode(dd, newPeakGroup1, peakDistanceThresIndex,0);
										peakGroupList.add(i, newPeakGroup1);
										i++;
										
										// split mxm into half and delete it in peakList
										ArrayList<Peak> newPeakList2 = new ArrayList<>();
										newPeakList2.add(peakGroup.getPeakList().get(0));
										newPeakList2.add(peakGroup.getPeakList().get(1));
										ArrayList<Float> newPeakIntensityList2 = new ArrayList<>();
										newPeakIntensityList2.add(peakGroup.getPeakIntensityList().get(0));
										newPeakIntensityList2.add(peakGroup.getPeakIntensityList().get(1));
										
										PeakGroup newPeakGroup2 = new PeakGroup();
										newPeakGroup2.setPeakList(newPeakList2);
										newPeakGroup2.setPeakIntensityList(newPeakIntensityList2);
										newPeakGroup2.setKind("d");
										
										peakGroup.getPeakList().remove(0);
										peakGroup.getPeakList().remove(0);
										peakGroup.getPeakIntensityList().remove(0);
										peakGroup.getPeakIntensityList().remove(0);
										peakGroupList.add(i, newPeakGroup2);
										i++;
										analyzeMode(dd, peakGroup, peakDistanceThresIndex, 0);
									}else {  // the 'd' is formed with the right neighbouring peak
										// split mxm into half and delete it in peakList
										ArrayList<Peak> newPeakList1 = new ArrayList<>();
										ArrayList<Float> newPeakIntensityList1 = new ArrayList<>();
										// For a right-paired d, the peaks before maxIntensIndex
										// form the left group, and the pair is the tallest peak
										// and its right neighbour.
										for(int j=0; j<maxIntensIndex; j++) {
											newPeakList1.add(peakGroup.getPeakList().get(j));
											newPeakIntensityList1.add(peakGroup.getPeakIntensityList().get(j));
										}
										for(int j=0; j<maxIntensIndex; j++) {
											peakGroup.getPeakList().remove(0);
											peakGroup.getPeakIntensityList().remove(0);
										}
										PeakGroup newPeakGroup1 = new PeakGroup();
										newPeakGroup1.setPeakList(newPeakList1);
										newPeakGroup1.setPeakIntensityList(newPeakIntensityList1);
										analyzeMode(dd, newPeakGroup1, peakDistanceThresIndex,0);
										peakGroupList.add(i, newPeakGroup1);
										i++;
										
										// split mxm into half and delete it in peakList
										ArrayList<Peak> newPeakList2 = new ArrayList<>();
										newPeakList2.add(peakGroup.getPeakList().get(0));
										newPeakList2.add(peakGroup.getPeakList().get(1));
										ArrayList<Float> newPeakIntensityList2 = new ArrayList<>();
										newPeakIntensityList2.add(peakGroup.getPeakIntensityList().get(0));
										newPeakIntensityList2.add(peakGroup.getPeakIntensityList().get(1));
										
										PeakGroup newPeakGroup2 = new PeakGroup();
										newPeakGroup2.setPeakList(newPeakList2);
										newPeakGroup2.setPeakIntensityList(newPeakIntensityList2);
										newPeakGroup2.setKind("d");
										
										peakGroup.getPeakList().remove(0);
										peakGroup.getPeakList().remove(0);
										peakGroup.getPeakIntensityList().remove(0);
										peakGroup.getPeakIntensityList().remove(0);
										peakGroupList.add(i, newPeakGroup2);
										i++;
										analyzeMode(dd, peakGroup, peakDistanceThresIndex, 0);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * judges if 'd' is obvious in 'm' Multiplet
	 *
	 * @param dd DiagData of analysis's active DiagData
	 * @param peakGroup the peak group
	 * @param index the index
	 * @param peakDistanceThresIndex word peak distance threshold
	 * @return true: is obvious in multiplet
	 */
	private static boolean[] isDObviousInMMultiplet(DiagData dd, PeakGroup peakGroup, int index, int peakDistanceThresIndex) {
		// result[0] means an isolated d containing the peak at index exists; result[1] means its
		// partner is to the right. On bad input both are false. At index 0 or the last index the
		// group needs at least two peaks.
		boolean[] result = new boolean[2];
		result[0] = false;
		result[1] = false;
		if(dd==null || peakGroup==null || peakGroup.isEmpty()) {
			NmrDPLog.proLogger().error("parameter incoming is null or empty in isDObviousInMultiplet function!");
			return result;
		}
		int peakSize = peakGroup.getPeakList().size();
		// judge range of index
		if(index<0 || index>=peakSize) {
			NmrDPLog.proLogger().error("list index out of bound in idDObviousInMultiplet function!");
			return result;
		}
		ArrayList<Integer> peakIndexList = new ArrayList<>();
		for(Peak peak:peakGroup.getPeakList()) {
			peakIndexList.add(peak.getIndex());
		}
		ArrayList<Float> peakIntensityList = peakGroup.getPeakIntensityList();
		if(index == 0) {  // index is 0 in peakList
			PeakGroup newPeakGroup = new PeakGroup();
			ArrayList<Peak> newPeakList = new ArrayList<>();
			newPeakList.add(peakGroup.getPeakList().get(index));
			newPeakList.add(peakGroup.getPeakList().get(index+1));
			newPeakGroup.setPeakList(newPeakList);
			ArrayList<Float> newPeakIntensityList = new ArrayList<>();
			newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(index));
			newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(index+1));
			newPeakGroup.setPeakIntensityList(newPeakIntensityList);
			// get peakGroup mode
			analyzeMode(dd, newPeakGroup, peakDistanceThresIndex, 0);
			// At index 0 the pair is (0, 1). result[1] is set even when the pair turns out not to
			// be isolated.
			if(newPeakGroup.getKind().equals("d")) {
				result[0] = isPeakObviousInGivenSide(peakIntensityList, peakIndexList, index+1, peakDistanceThresIndex, 1);
				result[1] = true;
			}
		}else if(index == peakSize-1) {  // index is last in peakList
			PeakGroup newPeakGroup = new PeakGroup();
			ArrayList<Peak> newPeakList = new ArrayList<>();
			newPeakList.add(peakGroup.getPeakList().get(index-1));
			newPeakList.add(peakGroup.getPeakList().get(index));
			newPeakGroup.setPeakList(newPeakList);
			ArrayList<Float> newPeakIntensityList = new ArrayList<>();
			newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(index-1));
			newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(index));
			newPeakGroup.setPeakIntensityList(newPeakIntensityList);
			// get peakGroup mode
			analyzeMode(dd, newPeakGroup, peakDistanceThresIndex, 0);
			if(newPeakGroup.getKind().equals("d")) {
				result[0] = isPeakObviousInGivenSide(peakIntensityList, peakIndexList, index-1, peakDistanceThresIndex, 0);
				result[1] = false;
			}
		}else if(index>0 && index<peakSize-1){  // index is between first and last in peakList
			PeakGroup newPeakGroup = new PeakGroup();
			ArrayList<Peak> newPeakList = new ArrayList<>();
			newPeakList.add(peakGroup.getPeakList().get(index-1));
			newPeakList.add(peakGroup.getPeakList().get(index));
			newPeakGroup.setPeakList(newPeakList);
			ArrayList<Float> newPeakIntensityList = new ArrayList<>();
			newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(index-1));
			newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(index));
			newPeakGroup.setPeakIntensityList(newPeakIntensityList);
			// get peakGroup mode
			analyzeMode(dd, newPeakGroup, peakDistanceThresIndex, 0);
			// In the middle, the left pair is tried first. If it is a d but not isolated on both
			// sides, the right pair is not tried.
			if(newPeakGroup.getKind().equals("d")) {
				boolean leftObvious = isPeakObviousInGivenSide(peakIntensityList, peakIndexList, index-1, peakDistanceThresIndex, 0);
				boolean rightObvious = isPeakObviousInGivenSide(peakIntensityList, peakIndexList, index, peakDistanceThresIndex, 1);
				if(leftObvious && rightObvious) {
					result[0] = true;
				}
			}else {
				// The lists are edited in place and analysed again through newPeakGroup, which
				// tests the pair (index, index+1).
				newPeakList.remove(0);
				newPeakList.add(peakGroup.getPeakList().get(index+1));
				newPeakIntensityList.remove(0);
				newPeakIntensityList.add(peakGroup.getPeakIntensityList().get(index+1));
				// get peakGroup mode
				analyzeMode(dd, newPeakGroup, peakDistanceThresIndex, 0);
				if(newPeakGroup.getKind().equals("d")) {
					// Isolation requires nothing strong to the left of index and nothing strong to
					// the right of index+1.
					boolean leftObvious = isPeakObviousInGivenSide(peakIntensityList, peakIndexList, index, peakDistanceThresIndex, 0);
					boolean rightObvious = isPeakObviousInGivenSide(peakIntensityList, peakIndexList, index+1, peakDistanceThresIndex, 1);
					if(leftObvious && rightObvious) {
						result[0] = true;
						result[1] = true;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * judges if 's' is obvious in 'm' Multiplet
	 *
	 * @param peakGroup the peak group
	 * @param index the index
	 * @param peakDistanceThresIndex index thresold
	 * @return true: is obvious in 'm' multiplet
	 */
	private static boolean isSObviousInMMultiplet(PeakGroup peakGroup, int index, int peakDistanceThresIndex) {
		// An edge peak only needs its inner side clear, while a middle peak needs both sides
		// clear. Bad input gives false.
		if(peakGroup==null || peakGroup.isEmpty()) {
			NmrDPLog.proLogger().error("parameter incoming is null or empty in isSObviousInMultiplet function!");
			return false;
		}
		
		int peakSize = peakGroup.getPeakList().size();
		// judge range of index
		if(index<0 || index>=peakSize) {
			NmrDPLog.proLogger().error("list index out of bound in idSObviousInMultiplet function!");
			return false;
		}
		ArrayList<Integer> peakIndexList = new ArrayList<>();
		for(Peak peak:peakGroup.getPeakList()) {
			peakIndexList.add(peak.getIndex());
		}
		ArrayList<Float> peakIntensityList = peakGroup.getPeakIntensityList();
		if(index==0) {
			return isPeakObviousInGivenSide(peakIntensityList, peakIndexList, index, peakDistanceThresIndex, 1);
		}else if(index>0 && index<peakSize-1) {
			boolean leftObvious = isPeakObviousInGivenSide(peakIntensityList, peakIndexList, index, peakDistanceThresIndex, 0);
			boolean rightObvious = isPeakObviousInGivenSide(peakIntensityList, peakIndexList, index, peakDistanceThresIndex, 1);
			if(leftObvious && rightObvious) {
				return true;
			}else {
				return false;
			}
		}else if(index==peakSize-1) {
			return isPeakObviousInGivenSide(peakIntensityList, peakIndexList, index, peakDistanceThresIndex, 0);
		}
		
		return false;
	}
	
	/**
	 * judges if there is a "peak" in given side of given index according peakIntensityList and peakIndexList 
	 *
	 * @param peakIntensityList peak intensity List
	 * @param peakIndexList peak index List
	 * @param index the index
	 * @param peakDistanceThresIndex word peak distance thresdod
	 * @param side if side=0 it means left 
	 * @return true: if there is a "peak" in given side of given index
	 */
	private static boolean isPeakObviousInGivenSide(ArrayList<Float> peakIntensityList, ArrayList<Integer> peakIndexList, int index, int peakDistanceThresIndex, int side) {
		// Looks at neighbours on one side that lie strictly within peakDistanceThresIndex points
		// of the peak at index; indexes rise along the list. Any such neighbour above 30 % of that
		// peak's intensity gives false. It is also false when the nearest neighbour on that side
		// is already outside the window. It is true when there is no neighbour on that side, or
		// when every neighbour within the window is weak.
		if(peakIntensityList==null || peakIntensityList.isEmpty() || peakIndexList==null || peakIndexList.isEmpty()) {
			NmrDPLog.proLogger().error("parameter incoming is null or empty in isPeakObviousInGivenSide function!");
			return false;
		}
		
		int peakSize = peakIntensityList.size();
		if(index<0 || index>=peakSize) {
			NmrDPLog.proLogger().error("list index out of bound in isPeakObviousInGivenSide function!");
			return false;
		}
		if(side!=0 && side!=1) {
			NmrDPLog.proLogger().error("side value is illegal in isPeakObviousInGivenSide function!");
			return false;
		}
		
		//if side=1 it means right
		if(side == 1) {
			int peakIndexBound = peakIndexList.get(index) + peakDistanceThresIndex;
			int i=0;
			// Example: intensities 100, 20 and 90 at points 0, 5 and 30, with a threshold of 10.
			// To the right of index 0, the peak at 5 is weak and the one at 30 lies outside, so
			// the result is true.
			for(i=index+1; i<peakSize && (peakIndexList.get(i)<peakIndexBound); i++){    
				if(peakIntensityList.get(i) > 0.3 * peakIntensityList.get(index)){
					return false; 
				}
			}
			// A side whose nearest neighbour is already out of reach returns false. A peak
			// therefore needs either a weak neighbour within reach or the list edge on that side.
			if(i == index + 1 && i<peakSize && peakIndexList.get(i)>=peakIndexBound) {  // the nearest peak on the right is already outside the bound
				return false;
			}
			return true;
		}else if(side == 0){
			int peakIndexBound = peakIndexList.get(index) - peakDistanceThresIndex;
			int i=0;
			for(i=index-1; i>=0 && (peakIndexList.get(i)>peakIndexBound); i--) {
				if(peakIntensityList.get(i) > 0.3 * peakIntensityList.get(index)){
					return false; 
				} 
			}	
			if(i == index - 1 && i>=0 &&peakIndexList.get(i)<=peakIndexBound) {  // the nearest peak on the left is already outside the bound
				return false;
			}
			return true;
		}else {
			return false;
		}
	}

	// second grouping of original peakList according to peak distance threshold
	/**
	 * calculate peakdistance condition
	 *  two neighboring peakGroup's first(last) nmrPeak's distance >= peakDistanceThresIndex
	 *
	 * @param dd DiagData of analysis's active DiagData
	 * @param peakGroupList peak Group List
	 * @param peakDistanceThresHz the peak distance thresold hz
	 */
	public static void secondGroupPeakListByHz(DiagData dd, ArrayList<PeakGroup> peakGroupList, float peakDistanceThresHz) {
		if(dd==null || peakGroupList==null) {
			NmrDPLog.proLogger().error("paremeter incoming is null in secondGroupPeakListByHz function!");
			return;
		}
		// Each group is taken out and its sub-groups are inserted at the same place. i moves past
		// every inserted group, so each original group is split once and no new group is
		// revisited. A group emptied by the intensity filter yields no sub-groups and so
		// disappears.
		for(int i=0; i<peakGroupList.size();) {
			ArrayList<Peak> newPeakList = peakGroupList.get(i).getPeakList(); 
			ArrayList<Float> newPeakIntensityList = peakGroupList.get(i).getPeakIntensityList();
			
			peakGroupList.remove(i);
			// grouping
			for(int j=1; j<=newPeakList.size(); j++) {   
				ArrayList<Peak> peakList = new ArrayList<>();
				ArrayList<Float> peakIntensityList = new ArrayList<>();
				peakList.add(newPeakList.get(j-1));
				peakIntensityList.add(newPeakIntensityList.get(j-1));
				
				while(j<newPeakList.size()) {
					float leftPeakHz = getPeakHzFromIndex(dd, newPeakList.get(j-1));
					float rightPeakHz = getPeakHzFromIndex(dd, newPeakList.get(j));
					// This is the same signed left-minus-right rule as in groupPeakListByHz. It is
					// applied again because dropping weak peaks can widen the gap between the
					// neighbours that remain.
					if(leftPeakHz-rightPeakHz < peakDistanceThresHz) {
						peakList.add(newPeakList.get(j));
						peakIntensityList.add(newPeakIntensityList.get(j));
						j++;
						continue;
					}else {  // when the hz distance >= peakDistanceThresHz, the two peaks do not belong to one multiplet
						break;
					}
				}
				
				PeakGroup peakGroup = new PeakGroup();
				peakGroup.setPeakList(peakList);
				peakGroup.setPeakIntensityList(peakIntensityList);
				// Inserting at i and then stepping i keeps the sub-groups in their original order,
				// in the place of the group they came from.
				peakGroupList.add(i, peakGroup);
				i++;
			}
		}
	}

	/**
	 * grouping originsl peakList according to peak distance threshold
	 *  two neighboring peak's distance >= peakDistanceThresIndex
	 *  conform the lower peak turn last peak
	 *
	 * @param dd DiagData of analysis's active DiagData
	 * @param peakGroupList peak Group List
	 * @param newPeakList new peak List
	 * @param newPeakIntensityList new peak intensities
	 * @param peakDistanceThresHz the peak distance thresold hz
	 * @param intensityRatioThres the intensity ratio weight
	 */
	public static void groupPeakListByHz(DiagData dd, ArrayList<PeakGroup> peakGroupList, List<Peak> newPeakList, List<Float> newPeakIntensityList, float peakDistanceThresHz, float intensityRatioThres) {
		if(dd==null || peakGroupList==null || newPeakList==null || newPeakIntensityList==null) {
			NmrDPLog.proLogger().error("paremeter incoming is null in groupPeakListByHz function!");
			return;
		}
		// grouping
		for(int i=1; i<=newPeakList.size(); i++) {
			ArrayList<Peak> peakList = new ArrayList<>();
			ArrayList<Float> peakIntensityList = new ArrayList<>();
			peakList.add(newPeakList.get(i-1));
			peakIntensityList.add(newPeakIntensityList.get(i-1));
			
			// The while loop advances the same i as the outer for, so one pass of the for body
			// builds a whole group. When a gap stops it, the for's own i++ makes the peak after
			// that gap the first peak of the next group. Example with a 20 Hz threshold and peaks
			// at 1000, 992 and 960 Hz: 992 joins (gap 8), and 960 starts a new group (gap 32).
			while(i<newPeakList.size()) {
				float leftPeakHz = getPeakHzFromIndex(dd, newPeakList.get(i-1));
				float rightPeakHz = getPeakHzFromIndex(dd, newPeakList.get(i));
				// The gap is taken as left minus right without abs, so only a fall in Hz of at
				// least the threshold starts a new group. A rise in Hz never splits.
				if(leftPeakHz-rightPeakHz < peakDistanceThresHz) {
					peakList.add(newPeakList.get(i));
					peakIntensityList.add(newPeakIntensityList.get(i));
					i++;
					continue;
				}else {  // when the hz distance >= peakDistanceThresHz, the two peaks do not belong to one multiplet
					break;
				}
			}
			PeakGroup peakGroup = new PeakGroup();
			peakGroup.setPeakList(peakList);
			peakGroup.setPeakIntensityList(peakIntensityList);
			peakGroupList.add(peakGroup);
		}
		// Dropped peaks are gathered here and afterwards removed from dd's children as well, not
		// only from the groups.
		ArrayList<Peak> peakToDeleteList = new ArrayList<>(); 
		// drop peaks that are much lower than the strongest peak of their group
		for(int i=0; i<peakGroupList.size(); i++) {
			ArrayList<Peak> peakList = peakGroupList.get(i).getPeakList();
			ArrayList<Float> peakIntensityList = peakGroupList.get(i).getPeakIntensityList();
			
			// Every group holds at least one peak at this point, so Collections.max never meets an
			// empty list.
			Float maxIntensity = Collections.max(peakIntensityList);
			for(int j=0; j<peakIntensityList.size();) {
				// A peak below intensityRatioThres times its group's maximum is dropped; with a
				// maximum of 100 and a ratio of 0.1, anything under 10 goes. With a ratio of at
				// most 1 the maximum itself always survives. Above 1, a whole group can be
				// emptied.
				if(peakIntensityList.get(j) < (maxIntensity*intensityRatioThres)) {
					peakToDeleteList.add(peakList.get(j));
					peakList.remove(j);
					peakIntensityList.remove(j);
					// After remove(j) the next peak slides into position j, so j only advances
					// when nothing was removed.
					continue;
				}else {
					++j;
				}
			}
		}
		// delete peaks whose intensity is below intensityRatioThres of the group's maximum
		dd.removeChildren(peakToDeleteList);
	}

	/**
	 * gets peak point hz value
	 *
	 * @param dd DiagData of analysis's active DiagData
	 * @param peak given peak
	 * @return hz value
	 */
	private static float getPeakHzFromIndex(DiagData dd, Peak peak) {
		if(dd==null || peak==null) {
			NmrDPLog.proLogger().error("paremeter incoming is null in getPeakHzFromIndex function!");
			return -1;
		}
		float peakPpm = DiagDataUtils.getXValueByIndex(peak.getIndex(), dd);
		// The x value is treated as ppm and converted to Hz with dd.getFrqb(). -1 is returned on
		// null input.
		float peakHz = UnitConverter.ppmToHz(peakPpm,dd.getFrqb()); 
		
		return peakHz;
	}
	
	/**
	 * get peak's index distance according peak wordl hz distance 
	 *
	 * @param dd DiagData of analysis's active DiagData
	 * @param peakHz peak hz
	 * @return peak distance
	 */
	private static int getPeakIndexFromHz(DiagData dd, float peakHz) {
		// Returns a width in trace points, not a position. It returns -1 when dd is null.
		if(dd==null) {
			NmrDPLog.proLogger().error("diagdata incoming is null in getPeakIndexFromHz function!");
			return -1;
		}
		float peakPpm = UnitConverter.hzToPPM(10.0f, dd.getFrqb());
		float peakPpm1 = UnitConverter.hzToPPM(10.0f + peakHz,dd.getFrqb());
		int peakIndex = (int)DiagDataUtils.getIndexByXValue(dd, peakPpm);
		int peakIndex1 = (int)DiagDataUtils.getIndexByXValue(dd, peakPpm1);
		// Both Hz values are mapped to points and only the absolute difference is kept, so the
		// direction of the axis does not matter. Each end is truncated to int, so the result can
		// be one point off. Example: at 0.5 Hz per point, 7 Hz is about 14 points.
		int peakIndexDis = Math.abs(peakIndex - peakIndex1);
		
		return peakIndexDis;
	}
	
	/**
	 * calculates intensityList's noise value.
	 *
	 * @param dd DiagData of analysis's active DiagData
	 * @return noise value
	 */
	public static float calculateNoise(DiagData dd) {
		// Noise is the smallest peak-to-peak swing among 100 consecutive segments of the trace. It
		// is -1 when dd is null.
		if(dd==null) {
			NmrDPLog.proLogger().error("diagdata incoming is null in calculateNoise function!");
			return -1f;
		}
		float noise = Float.MAX_VALUE; 
		
		// get intensityData
		float[] intensityData = null;
		if(dd.isReal()) {
			intensityData = dd.getTrace().getRealData();
		}else {
			intensityData = dd.getTrace().getImagData();
		}
		
		// divided into 100 small section intensity arrayList
		int segmentSize = (int) Math.floor(intensityData.length/100);
		for(int i=1; i<=100; i++) {
			
			int segmentStartIndex = (i-1)*segmentSize;
			int arraySize = segmentSize;
			// The last segment also takes the remainder: 1050 points give 99 segments of 10 and a
			// last one of 60. With fewer than 100 points, every segment but the last is empty.
			if(i==100) {
				arraySize = intensityData.length - 99*segmentSize;
			}
			float[] segmentIntensityData = new float[arraySize];
			System.arraycopy(intensityData, segmentStartIndex, segmentIntensityData, 0, arraySize);
			
			// get maxIntensity and minIntensity 
			float maxSegmentIntensity = getMaxIntensity(segmentIntensityData);
			float minSegmentIntensity = getMinIntensity(segmentIntensityData);
			
			// compared with noise value and confirm noise
			float intensitySubtraction = maxSegmentIntensity - minSegmentIntensity;
			if(noise > intensitySubtraction) {
				noise = intensitySubtraction;
			}
		}
		
		return noise;
	}
	
	/**
	 * calculates intensityList's BaseLine value.
	 *
	 * @param dd DiagData of analysis's active DiagData
	 * @return float
	 */
	public static float calculateBaseLine(DiagData dd) {
		// The baseline is the mean of the quietest of the same 100 segments that calculateNoise
		// uses.
		if(dd==null) {
			NmrDPLog.proLogger().error("diagdata incoming is null in calculateBaseLine function!");
			return -1f;
		}
		float noise = Float.MAX_VALUE; 
		// segmentNum records which segment, counted from 1, was the quietest.
		int segmentNum = 0;
		
		// get intensityData
		float[] intensityData = null;
		if(dd.isReal()) {
			intensityData = dd.getTrace().getRealData();
		}else {
			intensityData = dd.getTrace().getImagData();
		}
		
		// divided into 100 small section intensity arrayList
		int segmentSize = (int) Math.floor(intensityData.length/100);
		for(int i=1; i<=100; i++) {
			int segmentStartIndex = (i-1)*segmentSize;
			int arraySize = segmentSize;
			if(i==100) {
				arraySize = intensityData.length - 99*segmentSize;
			}
			float[] segmentIntensityData = new float[arraySize];
			System.arraycopy(intensityData, segmentStartIndex, segmentIntensityData, 0, arraySize);
			
			// get maxIntensity and minIntensity 
			float maxSegmentIntensity = getMaxIntensity(segmentIntensityData);
			float minSegmentIntensity = getMinIntensity(segmentIntensityData);
			
			// compared with noise value and confirm noise
			float intensitySubtraction = maxSegmentIntensity - minSegmentIntensity;
			if(noise > intensitySubtraction) {
				noise = intensitySubtraction;
				segmentNum = i;
			}
		}
		
		float baseLine = 0.0f;
		int arraySize = segmentSize;
		if(segmentNum==100) {
			arraySize = intensityData.length - 99*segmentSize;
		}
		float[] segmentIntensityData = new float[arraySize];
		// Segment n starts at (n-1)*segmentSize, and the last segment keeps its longer length here
		// too.
		System.arraycopy(intensityData, (segmentNum-1)*segmentSize, segmentIntensityData, 0, arraySize);
		for(float f:segmentIntensityData) {
			baseLine+=f;
		}
		baseLine /= arraySize;
		return baseLine;
	}

	/**
	 * gets max intensity value from given list
	 *
	 * @param intensityArray the intensity array
	 * @return max intensity
	 */
	private static float getMaxIntensity(float[] intensityArray) {
		if(intensityArray==null) {
			NmrDPLog.proLogger().error("intensityArray incoming is null in getMaxIntensity function!");
			return -1;
		}
		// An empty array returns -MAX_VALUE, and a null one returns -1.
		float maxIntensity = -Float.MAX_VALUE; 
		for(int i=0; i<intensityArray.length; i++) {
			if(maxIntensity < intensityArray[i]) {
				maxIntensity = intensityArray[i];
			}
		}
		
		return maxIntensity;
	}
	
	/**
	 * gets index of maxIntensity value from given list
	 *
	 * @param intensityList the intensity List
	 * @return max intensity index
	 */
	private static int getMaxIntensityIndexFromList(ArrayList<Float> intensityList) {
		if(intensityList == null || intensityList.isEmpty()) {
			NmrDPLog.proLogger().error("intensityList incoming is null or empty in getMaxIntensityIndexFromList function!");
			return -1;
		}
		// Float.MIN_VALUE is the smallest positive float, so only positive entries can win. If all
		// entries are non-positive the result is -1. Ties keep the first entry.
		float maxIntensity = Float.MIN_VALUE; 
		int maxIntensityIndex = -1;
		for(int i=0; i<intensityList.size(); i++) {
			if(maxIntensity < intensityList.get(i)) {
				maxIntensity = intensityList.get(i);
				maxIntensityIndex = i;
			}
		}
		
		return maxIntensityIndex;
	}
	

	/**
	 *gets min intensity value from given list
	 *
	 * @param intensityArray the intensity array
	 * @return min intensity
	 */
	private static float getMinIntensity(float[] intensityArray) {
		if(intensityArray==null) {
			NmrDPLog.proLogger().error("intensityArray incoming is null in getMinIntensity function!");
			return -1;
		}
		
		// An empty array returns MAX_VALUE, and a null one returns -1.
		float minIntensity = Float.MAX_VALUE; 
		for(int i=0; i<intensityArray.length; i++) {
			if(minIntensity > intensityArray[i]){
				minIntensity = intensityArray[i];
			}
		}
				
		return minIntensity;
	}
	
	/**
	 *gets min intensity value from given intensity list
	 *
	 * @param intensityList the intensity List
	 * @return min intensity
	 */
	@SuppressWarnings("unused")
	private static float getMinIntensityFromList(ArrayList<Float> intensityList) {
		if(intensityList==null) {
			NmrDPLog.proLogger().error("intensity incoming is null in getMinIntensityFromList function!");
			return -1;
		}
		
		float minIntensity = Float.MAX_VALUE; 
		for(int i=0; i<intensityList.size(); i++) {
			if(minIntensity > intensityList.get(i)){
				minIntensity = intensityList.get(i);
			}
		}
		
		return minIntensity;
	}

	/**
	 * Gets the first normal multiplet.
	 * multiplet's id(index) is smaller
	 *
	 * @param multipletList the multiplet list
	 * @return the first normal multiplet
	 */
	public static Multiplet getFirstNormalMultiplet(List<Multiplet> multipletList) {
		if(multipletList == null || multipletList.size()==0) {
			NmrDPLog.proLogger().error("multipletList incoming is null or empty in getFirstNormalMultiplet function!");
			return null;
		}
		// Normal means an index that is neither -1 (solvent) nor -2 (scale). List order decides
		// which one is first, not the index value.
		for(Multiplet multiplet:multipletList) {
			if(multiplet.getIndex()!=-1 && multiplet.getIndex()!=-2) {
				return multiplet;
			}
		}
		return null;
	}
	
	/**
	 * Gets the last normal multiplet.
	 *
	 * @param multipletList the multiplet list
	 * @return the last normal multiplet
	 */
	public static Multiplet getLastNormalMultiplet(List<Multiplet> multipletList) {
		if(multipletList == null || multipletList.size()==0) {
			NmrDPLog.proLogger().error("multipletList incoming is null or empty in getLastNormalMultiplet function!");
			return null;
		}
		
		int size = multipletList.size();
		// Searches from the end, so the last normal multiplet in list order is returned.
		for(int i=size-1; i>=0; i--) {
			if(multipletList.get(i).getIndex() != -1 && multipletList.get(i).getIndex() != -2) {
				return multipletList.get(i);
			}
		}
		
		return null;
	}

	/**
	 * Gets the normal multiplet number.
	 *
	 * @param multipletList the multiplet list
	 * @return the normal multiplet number
	 */
	public static int getNormalMultipletNumber(List<Multiplet> multipletList) {
		// Returns -1 for null and 0 for an empty list.
		if(multipletList==null) {
			NmrDPLog.proLogger().error("multipletList incoming is null in getNormalMultipletNumber function!");
			return -1;
		}
		if(multipletList.size()==0){
			return 0;
		}
		int abnormalMultipletNum = 0;
		for(Multiplet multiplet:multipletList) {
			if(multiplet.getIndex()==-1 || multiplet.getIndex()==-2) {
				abnormalMultipletNum++;
			}
		}
		return multipletList.size() - abnormalMultipletNum;
	}
	
}
