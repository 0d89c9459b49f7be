/*
 * Runs spectrometer calibration and performance measurements on the spectrum of the current
 * workspace, which PythonDataCenter shares globally. Each measurement method fetches that
 * workspace and runs a Fourier transform through PyFTCommand. It then applies whichever of
 * automatic phasing, referencing and drift correction it needs, and only then reads the traces, so
 * a later failure can leave the workspace already transformed and corrected. Many of them reduce
 * each trace to its largest-magnitude real point and derive a number from how that point varies
 * across traces, often against an arrayed parameter named by the 'array' entry, by ns or by p1.
 * The private helpers find maxima and minima in index ranges, fit straight lines with commons-math
 * SimpleRegression and convert between ppm and point index from sw, si and refFrq; the measurement
 * methods return null on failure rather than throwing, logging any caught exception.
 */
package com.solrotra.nmr.process.common.pythoncommands;

import com.solrotra.nmr.common.interfaces.IPyDataProcess;
import com.solrotra.nmr.common.interfaces.py.IPyPhaseCmd;
import com.solrotra.nmr.common.interfaces.py.IPyRefCmd;
import com.solrotra.nmr.common.interfaces.py.IPySnrCmd;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.PeakData;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.Activator;
import com.solrotra.nmr.process.common.algorithm.PyDriftCorrectProcess;
import com.solrotra.nmr.process.common.others.Messages;
import com.solrotra.nmr.process.common.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.regression.RegressionResults;
import org.apache.commons.math3.stat.regression.SimpleRegression;
import org.slf4j.Logger;

/**
 * Holds no state besides the logger, so every call works only through the current workspace and
 * the services it looks up at call time.
 */
public class PyDataProcessCommand implements IPyDataProcess {

	Logger logger = LoggerFactory.getLogger(IPyDataProcess.class);
	
	/**
	 * Proposes a new frqo and sw whose window just covers the detected signals plus a margin.
	 * After an FT, trace 0 is passed through CWT preprocessing, a noise estimate and peak picking.
	 * The outermost peak indices are widened by 10% of their span on each side and clamped to the
	 * spectrum, and the window's width and centre are converted to Hz. Returns a map with keys
	 * frqo and sw, or null on any failure.
	 */
	@SuppressWarnings("unused")
	public Map<String, String> optfrqosw() {
		try {
			int noiseFactor = 12;
			float dwtScale = 0.0008f;

			// A null workspace makes the next call throw, which the catch below turns into a null
			// result.
			WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
			
			// get si parameter-set from workspace
			ParameterSet statusProcParamSet = ws.getParameterSet(
					CommonStruct.ParaStatus.STATUS,
					CommonStruct.ParaType.PROC);
			// Both the status processing set and its si entry must exist; si bounds the right edge
			// of the new window and sets the Hz-per-point scale.
			if (statusProcParamSet == null || !statusProcParamSet.contains("si")) {
				logger.error("Failed to get parameterset of status and process from workspace!");
				return null;
			}
			int si = statusProcParamSet.getParameter("si").getIntValue();
			
			// get acqu parameter-set from workspace
			ParameterSet activeAcquParamSet = ws.getParameterSet(
					CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
			// sw and frqo come from the active acquisition set and are the values being
			// re-derived.
			if (activeAcquParamSet == null
					|| !activeAcquParamSet.contains("sw")
					|| !activeAcquParamSet.contains("frqo")) {
				logger.error("Failed to get parameterset of active and acqure from workspace!");
				return null;
			}
			double sw = activeAcquParamSet.getParameter("sw").getDoubleValue();
			double frqo = activeAcquParamSet.getParameter("frqo")
					.getDoubleValue();
			// The FT runs first and trace 0 is read from the workspace afterwards, so the peak
			// search sees the transformed data.
			PyFTCommand pyFTCommand= new PyFTCommand(); 
			pyFTCommand.ft();
			
			Trace trace = ws.getSpectrumData().getTrace(0);
			// Real and imaginary arrays are merged by ArrayUtils.reImToStagger into the single
			// float array the algorithm calls take.
			float[] realImage = ArrayUtils.reImToStagger(trace.getRealData(),trace.getImagData());
			
    		// Without the algorithm service the method returns null without logging.
    		IAlgorithm algorithm = Activator.getAlgorithm();
			if(algorithm == null) {
				return null;
			}
			
			// dwtScale serves twice: as the CWT scale here and as the fraction of the array length
			// used for the peak window below.
			realImage = algorithm.preProcessByCWT(realImage, dwtScale);
			
			float noiseLevel = algorithm.calculateNoiseLevelWithStdDeviation(realImage, 32);

			// Window width is 0.08% of the array length, floored at 20 points; e.g. 32768 points
			// give 26, while 16384 points give 13, which is raised to 20.
			int winWidth = (int) (dwtScale * realImage.length);
			if(winWidth < 20)
				winWidth = 20;
			
	    	// Only the first and last returned indices are used below, as the outer bounds of the
	    	// signal region.
	    	int[] peaks = algorithm.peakPickingSearchPeakArea(realImage, winWidth, noiseFactor, noiseLevel);

			// An empty peak array also raises a user-visible NMRLog error before returning null.
			if(peaks.length == 0) {
				logger.error("There is no NMR signals.");
				NMRLog.error(Messages.PyDataProcessCommand_Error_NoSignals);
				return null;
			}

			logger.info("peak left index :" + peaks[0] + ", peak right index :" + peaks[peaks.length-1]);
			
			// Span of the signals in points, counting both ends.
			int totalPoint  = peaks[peaks.length-1] - peaks[0] + 1;
			
			// The margin is 10% of the span; the int cast truncates, so 379.9 becomes 379, and a
			// negative start is clamped to 0.
			int leftIndex = (int) (peaks[0] - totalPoint * 0.1);
			if(leftIndex < 0)
				leftIndex = 0;
			
			// The right edge may not pass si - 1, the last spectrum point.
			int rightIndex = (int) (peaks[peaks.length-1] + totalPoint * 0.1);
			if(rightIndex > si - 1)
				rightIndex = si - 1;
			
			logger.info("left index :" + leftIndex + ", right index :" + rightIndex);

			// The span is recomputed after clamping; since each point covers sw/si, the new sw is
			// the window's share of the old one.
			totalPoint  = rightIndex - leftIndex + 1;
			double newSW = 0.0;
			double newfrqo = 0.0;
			newSW = totalPoint * sw / si;
			// frqo moves by the distance in points between the spectrum centre and the window
			// centre, times sw/si; si/2 and (rightIndex + leftIndex)/2 use integer division.
			// Example si 1024, sw 5000, frqo 0, peaks 400..600: span 201, window 379..620, new sw
			// 242*5000/1024 ≈ 1181.6, centres 512 and 499, new frqo 13*5000/1024 ≈ 63.48.
			newfrqo = frqo + (si/2 - (rightIndex + leftIndex)/2)*sw/si; 
			logger.info("new sw :" + newSW + ", new frqo :" + newfrqo);	
			
			// LinkedHashMap keeps frqo before sw; both values are the doubles rendered as strings.
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("frqo",""+newfrqo);
			map.put("sw",""+newSW);
		
			return map;
		} catch (Exception e) {
			logger.error("Failed to optimize frequence offset and sw!");
			logger.error(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Finds the arrayed value at the second of two evenly spaced minima of the per-trace signal
	 * and returns a quarter of it together with plvl1. ftabs and drift correction come first, then
	 * each trace is reduced to its largest-magnitude real point and the series is scanned for
	 * local minima. Unless the scan returns null early, a plain FT and automatic phasing follow,
	 * so the workspace is left phased. If fewer than two minima are found, the returned list is
	 * empty rather than null.
	 */
	public List<Double> calPw90AndPower () {
		try {
			PyDriftCorrectProcess driftCorrect = null;
			SpectrumData spectrumData = null;
			List<PeakData> peakList;
			List<Trace> traces;
			
			//step1: get workspace
			WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();

			if (ws == null) {
				logger.debug("failed to get current workspace in Python environment.");
				return null;
			}
			
			//step2: ft
			PyFTCommand pyFTCommand= new PyFTCommand(); 
			pyFTCommand.ftabs();
			
			// step3: drift correct
			spectrumData = ws.getSpectrumData();
			
			// At least two traces are needed, since the result comes from how the signal changes
			// from trace to trace.
			if(spectrumData == null || spectrumData.getTraceNum() <= 1){
				logger.error("Failed to get spectrum data.");
				return null;
			}
			
			// Drift correction precedes the trace read so the per-trace maxima are taken from
			// corrected data.
			driftCorrect = new PyDriftCorrectProcess();
			driftCorrect.execute(spectrumData);
			
			peakList = new ArrayList<PeakData>();
			
			// step4.1: get traces and acquisition parameters
			traces = ws.getSpectrumData().getTraceList();

			// The 'array' entry holds the name of another parameter; that parameter's double array
			// gives the arrayed value of each trace, indexed like the trace list.
			ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
			
			if (acquStatusParaSet == null || !acquStatusParaSet.contains("plvl1") || !acquStatusParaSet.contains("array") ) {
				logger.error("Failed to get parameterset of acquparas and procparas from workspace!");
				return null;
			}
			// plvl1 is cast from getValue(); a value that is not a Double throws
			// ClassCastException, which the catch turns into null.
			double plvl1 = (Double) acquStatusParaSet.getParameter("plvl1").getValue();
			String arrayName = acquStatusParaSet.getParameter("array").getStringValue();
			if (!acquStatusParaSet.contains(arrayName)) {
				logger.error("Failed to get parameterset of acquparas from workspace!");
				return null;
			}
			double[] arrayData = acquStatusParaSet.getParameter(arrayName).getArrayDoubleValue();
			
			// step4.2: get sino of every experiment
			for (int i = 0; i < traces.size(); i++) {
				Trace trace = traces.get(i);
				float realValues[] = trace.getRealData();
				int indexValueMax = findAbsMaxPeakIndex(realValues); // index of largest absolute value
				// The signed value at that index is kept, so a negative peak stays negative in the
				// comparisons below.
				float absValue = realValues[indexValueMax];
				
				PeakData peakData = new PeakData();
				peakData.setSpecNo(i);
				peakData.setAbsValue(absValue);

				peakList.add(peakData);
				}
			
			
			// step 6: get 90 pulse width
			List<Double> widthPw_90 = new ArrayList<>();
			// find two local minima and get 90 pulse width from the second one
			int currcount = 0;
			// specNoInterval holds trace distances between consecutive minima; the first is
			// measured from trace 0, because lastSpecNo starts at 0.
			int[] specNoInterval = new int[2];
			int lastSpecNo = 0;
			// A local minimum must be strictly lower than both neighbours, so the first and last
			// traces are never candidates and a flat bottom never qualifies.
			for (int i = 1; i < peakList.size() -1 ; i++) {
				if (peakList.get(i-1).getAbsValue()>peakList.get(i).getAbsValue() && peakList.get(i+1).getAbsValue()>peakList.get(i).getAbsValue()) {
					specNoInterval[currcount ++]=peakList.get(i).getSpecNo()-lastSpecNo;
					lastSpecNo = peakList.get(i).getSpecNo();
					if (currcount == 2) {
						// The two intervals must agree within 2 traces: minima at traces 5 and 10
						// give intervals 5 and 5 and pass, while minima at 3 and 10 give 3 and 7
						// and return null.
						if (Math.abs(specNoInterval[0] -specNoInterval[1])>2) {
							logger.error("Failed to get spectrum data.");
							return null;
						} else {
							// Because specNo equals the list position, arrayData[i] is the arrayed
							// value of the trace at the second minimum; a value of 40 gives a
							// pulse width of 10. The break keeps specNoInterval at two entries.
							double pulseWidth = arrayData[i]/4;
							widthPw_90.add(pulseWidth);
							widthPw_90.add(plvl1);
							System.out.print(widthPw_90.toString());
							break;
						}
					}
				}
			}
			
			//step7, the second FT
			pyFTCommand= new PyFTCommand(); 
			pyFTCommand.ft();
			
			//step8: phase correct
			IPyPhaseCmd pyPhaseCmd = Activator.getCommand(IPyPhaseCmd.class);
			if(pyPhaseCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			pyPhaseCmd.aph();
			
			System.out.println(widthPw_90);
			return widthPw_90;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Failed to obtain observing channel 90° pulse width and power!");
			logger.error(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Finds the arrayed value at which the signal inside the ppm range [start, end] first changes
	 * sign and returns it with plvl2. The ppm limits are turned into point indices from sw, si and
	 * refFrq before any processing; FT, reference correction, range-restricted phasing and drift
	 * correction then run in that order. Returns null when no sign change is found or anything
	 * fails.
	 */
	public List<Double> calPw90AndPower (float start, float end) {
		List<Double> values_96_plvl2 = null;
		try {
			//step1: get workspace
			WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();

			if (ws == null) {
				logger.error("failed to get current workspace in Python environment.");
				return null;
			}
			// step2.1: get  values of 'array'  and 'plvl2'
			//from parameterset
			ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
			ParameterSet procStatusParaSet = ws.getParameterSet("procparas");
			// si, refFrq and sw feed the ppm conversion, array names the x values and plvl2 is
			// returned with the result; any one missing gives null.
			if (acquStatusParaSet == null || procStatusParaSet == null || !procStatusParaSet.contains("si") ||  !procStatusParaSet.contains("refFrq")  || !acquStatusParaSet.contains("array") || !acquStatusParaSet.contains("plvl2") || !acquStatusParaSet.contains("sw")) {
				logger.error("Failed to get parameterset of acquparas and procparas from workspace!");
				return null; 
			}
			double plvl2 = acquStatusParaSet.getParameter("plvl2").getDoubleValue();
			
			String arrayName = acquStatusParaSet.getParameter("array").getStringValue();
			float sw = (float) acquStatusParaSet.getParameter("sw").getDoubleValue();
			int si = procStatusParaSet.getParameter("si").getIntValue(); 
			float refFrq = (float) procStatusParaSet.getParameter("refFrq").getDoubleValue();
			
			
			if (!acquStatusParaSet.contains(arrayName)) {
				logger.error("Failed to get parameterset of acquparas from workspace!");
				return null;
			}
			double[] arrayData = acquStatusParaSet.getParameter(arrayName).getArrayDoubleValue();
			
			// start and end may arrive in either order, since the range helpers swap them;
			// ppmToIndex clamps both into 0..si-1.
			int startIndex = ppmToIndex(sw, si, refFrq, start);
			int endIndex = ppmToIndex(sw, si, refFrq, end);
			
			//step3：FT
			PyFTCommand pyFTCommand= new PyFTCommand(); 
			pyFTCommand.ft();
			SpectrumData spectrumData = ws.getSpectrumData();
			
			// More than one trace is required, as the search compares neighbouring traces.
			if(spectrumData == null || spectrumData.getTraceNum() <= 1){
				logger.error("Failed to get spectrum data.");
				return null;
			}
			
			List<Trace> traces = null;
			IPyRefCmd pyRefCmd = null;
			IPyPhaseCmd pyPhaseCmd = null;
			
			//step4: refCorrect
			pyRefCmd = Activator.getCommand(IPyRefCmd.class);
			if(pyRefCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			
			pyRefCmd.aref();
			
			//step5: phaseCorrect
			pyPhaseCmd = Activator.getCommand(IPyPhaseCmd.class);
			if(pyPhaseCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			// The measured range is wrapped as a one-element list of {startIndex, endIndex} pairs,
			// the form aph takes for its second argument.
			List<Integer[]> subIndexs =new ArrayList<>();
			Integer[] integer = {startIndex,endIndex};
			subIndexs.add(integer);
			pyPhaseCmd.aph(0, subIndexs, null);
			
			//step6: drift correct
			PyDriftCorrectProcess driftCorrect = new PyDriftCorrectProcess();
			driftCorrect.execute(spectrumData);
			
			List<double[]> peakList = new ArrayList<double[]>();
			
			double[] peakData ;
			
			double absValue;
			
			values_96_plvl2 = new ArrayList<>();
			
			// step7: spectrum data traces
			traces = spectrumData.getTraceList();
			
			// step8: get sino of every experiment
			for (int i = 0; i < traces.size(); i++) {
				peakData = new double[2];
				
				Trace trace = traces.get(i);
				float realValues[] = trace.getRealData();
				int indexValueMax = findAbsMaxPeakIndex(realValues, startIndex, endIndex); // index of largest absolute value in range
				// The signed value is kept; the sign-change test below depends on it.
				absValue = realValues[indexValueMax];
				
				//step9: set sino  
				peakData[0] = arrayData[i];
				peakData[1] = absValue;

				peakList.add(peakData);
			}
			
			// first sign change: take the point closer to zero
			for (int i = 1; i < peakList.size() ; i++) {
				if ((peakList.get(i)[1]<=0&& peakList.get(i-1)[1]>=0) || (peakList.get(i)[1]>=0&& peakList.get(i-1)[1]<=0)) {
					double curr = 0;
					// The arrayed value of whichever point is nearer zero wins, ties going to the
					// later point. Example: peaks 3.0, 1.2 and -0.5 at array values 8, 9 and 10
					// match at the last pair, and 10 is returned with plvl2.
					if (Math.abs(peakList.get(i)[1])>Math.abs(peakList.get(i-1)[1])) {
						curr = peakList.get(i-1)[0] ;
					} else {
						curr = peakList.get(i)[0];
					}
					values_96_plvl2.add(curr);
					values_96_plvl2.add(plvl2);
					System.out.println(values_96_plvl2);					
					return values_96_plvl2;
				}
			}
			
			// No sign change across all traces gives null.
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Failed to obtain observing channel 90° pulse width and power!");
			logger.error(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Same processing and sign-change search as the ranged calPw90AndPower, but returns only the
	 * arrayed value nearest the zero crossing and does not read plvl2.
	 */
	public Double calDecoupling90Power (float start, float end) {
		try {
			SpectrumData spectrumData = null;
			List<Trace> traces;
			
			//step1: get workspace
			WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
			if (ws == null) {
				logger.debug("failed to get current workspace in Python environment.");
				return null;
			}
			
			// step2.1: get  values of 'array', 'sw', 'si' and 'refFrq'
			//from parameterset
			ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
			ParameterSet procStatusParaSet = ws.getParameterSet("procparas");
			if (acquStatusParaSet == null || procStatusParaSet == null || !procStatusParaSet.contains("si") ||  !procStatusParaSet.contains("refFrq")  || !acquStatusParaSet.contains("array")|| !acquStatusParaSet.contains("sw")) {
				logger.error("Failed to get parameterset of acquparas and procparas from workspace!");
				return null; 
			}
			String arrayName = acquStatusParaSet.getParameter("array").getStringValue();
			float sw = (float) acquStatusParaSet.getParameter("sw").getDoubleValue();
			int si = procStatusParaSet.getParameter("si").getIntValue(); 
			float refFrq = (float) procStatusParaSet.getParameter("refFrq").getDoubleValue();

			
			if (!acquStatusParaSet.contains(arrayName)) {
				logger.error("Failed to get parameterset of acquparas from workspace!");
				return null;
			}
			double[] arrayData = acquStatusParaSet.getParameter(arrayName).getArrayDoubleValue();
        	
			int startIndex = ppmToIndex(sw, si, refFrq, start);
			int endIndex = ppmToIndex(sw, si, refFrq, end);
			
			//step3：FT
			PyFTCommand pyFTCommand= new PyFTCommand(); 
			pyFTCommand.ft();
			spectrumData = ws.getSpectrumData();
			
			if(spectrumData == null || spectrumData.getTraceNum() <= 1){
				logger.error("Failed to get spectrum data.");
				return null;
			}
			
			IPyRefCmd pyRefCmd = null;
			IPyPhaseCmd pyPhaseCmd = null;
			//step4: refCorrect
			pyRefCmd = Activator.getCommand(IPyRefCmd.class);
			if(pyRefCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			
			pyRefCmd.aref();

			//step5: phaseCorrect
			pyPhaseCmd = Activator.getCommand(IPyPhaseCmd.class);
			if(pyPhaseCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			List<Integer[]> subIndexs =new ArrayList<>();
			Integer[] integer = {startIndex,endIndex};
			subIndexs.add(integer);
			pyPhaseCmd.aph(0, subIndexs, null);
			
			//step6: drift correct
			PyDriftCorrectProcess driftCorrect = new PyDriftCorrectProcess();
			driftCorrect.execute(spectrumData);
			
			List<double[]> peakList = new ArrayList<double[]>();
			
			double[] peakData ;
			
			double absValue;
			
			// step7: spectrum data traces
			traces = ws.getSpectrumData().getTraceList();
			
			double maxPeakValue = 0;
			
			// step8: get sino of every experiment
			for (int i = 0; i < traces.size(); i++) {
				Trace trace = traces.get(i);
				float realValues[] = trace.getRealData();
				int indexValueMax = findAbsMaxPeakIndex(realValues, startIndex, endIndex); // index of largest absolute value in range
				absValue = realValues[indexValueMax];
				peakData = new double[2];

				//step9: set sino 
				if (Math.abs(absValue)>maxPeakValue) {
					maxPeakValue = Math.abs(absValue);
				}
				peakData[0] = arrayData[i];
				peakData[1] = absValue;
				peakList.add(peakData);
			}
			
			// The list becomes a 2-D array for indexed access in the search below.
			double[][] peakDatas = peakList.stream().toArray(double[][]::new);
			
			// step 10, first sign change: take the point closer to zero
			for (int i = 1; i < peakDatas.length ; i++) {
				if ((peakDatas[i][1]<=0&& peakDatas[i-1][1]>=0) || (peakDatas[i][1]>=0&& peakDatas[i-1][1]<=0)) {
					double curr = 0;
					// As in the ranged calPw90AndPower, the earlier point wins only when the later
					// one is strictly larger in magnitude.
					if (Math.abs(peakDatas[i][1])>Math.abs(peakDatas[i-1][1])) {
						curr = peakDatas[i-1][0] ;
					} else {
						curr = peakDatas[i][0];
					}
					System.out.println(curr);
					return curr;
				}
			}
			
			return null;
		} catch (Exception e) {
			logger.error("Failed to obtain decoupling channel power!");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Compares the heights of successive maxima along the trace series with the first one. After
	 * FT, automatic phasing and drift correction, each trace is reduced to its signed
	 * largest-magnitude point, interior local maxima of that series are collected in order and
	 * each is divided by the first. Returns an empty list when there is no interior local maximum.
	 */
	public List<Double> calB1Homogeneity () {
		try {
			//step1: get workspace
			WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
			
			if (ws == null) {
				logger.debug("failed to get current workspace in Python environment.");
				return null;
			}
			
			PyFTCommand pyFTCommand= new PyFTCommand(); 
			pyFTCommand.ft();
			
			// step7: drift correct
			SpectrumData spectrumData = ws.getSpectrumData();
			
			if(spectrumData == null || spectrumData.getTraceNum() <= 1){
				logger.error("Failed to get spectrum data.");
				return null;
			}
			
			IPyPhaseCmd pyPhaseCmd = Activator.getCommand(IPyPhaseCmd.class);
			if(pyPhaseCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			pyPhaseCmd.aph();
			
			PyDriftCorrectProcess driftCorrect = new PyDriftCorrectProcess();
			driftCorrect.execute(spectrumData);
			
			PeakList peakList = new PeakList();
			
			PeakData peakData;
			
			float absValue;
			
			// step8: spectrum data traces
			List<Trace> traces = ws.getSpectrumData().getTraceList();
			
			// step9: get sino of every experiment
			for (int i = 0; i < traces.size(); i++) {
				Trace trace = traces.get(i);
				float realValues[] = trace.getRealData();
				int indexValueMax = findAbsMaxPeakIndex(realValues); // index of largest absolute value
				absValue = realValues[indexValueMax];
				
				peakData = new PeakData();
				//step10: set sino  
				peakData.setSpecNo(i);
				peakData.setAbsValue(absValue);

				peakList.addPeak(peakData);
			}
			
			PeakData[] peakDatas = peakList.getPeaks().stream().toArray(PeakData[]:: new); 
			
			List<Double> ratio = new ArrayList<>();
			
			List<Double> peakValues = new ArrayList<>();
			
			//step 11, ratio of each local maximum to the first local maximum
			for (int i = 1; i < peakDatas.length-1;i++) {
				// Signed values are compared strictly, so a point counts only if it is greater
				// than both neighbours; plateaus and the end traces are skipped.
				if (peakDatas[i-1].getAbsValue() < peakDatas[i].getAbsValue()  && peakDatas[i+1].getAbsValue() < peakDatas[i].getAbsValue())
				peakValues.add(peakDatas[i].getAbsValue());}
			// Example: maxima 100, 92 and 85 give ratios 1.0, 0.92 and 0.85, the first ratio being
			// 1 by construction.
			for (double value : peakValues) {
				ratio.add(value/peakValues.get(0));
			}
			System.out.print(ratio.toString());
			return ratio;
		} catch (Exception e) {
			logger.error("Failed to obtain rf field uniformity!");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the R² of a straight-line fit of log10 of each trace's signed peak against its
	 * arrayed value, a measure of how close the signal is to an exponential function of that
	 * value. Parameters are read only after FT, phasing and drift correction, so a missing
	 * parameter still leaves the workspace processed.
	 */
	public Double calPowerLinearity () {
		try {
			//step1: get workspace
			WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
			if (ws == null) {
				logger.debug("failed to get current workspace in Python environment.");
				return null;
			}
			//step2: FT
			PyFTCommand pyFTCommand= new PyFTCommand(); 
			pyFTCommand.ft();
			SpectrumData spectrumData = ws.getSpectrumData();
			
			if(spectrumData == null || spectrumData.getTraceNum() <= 1){
				logger.error("Failed to get spectrum data.");
				return null;
			}
			
			//step3: phase and drift correct
			IPyPhaseCmd pyPhaseCmd = Activator.getCommand(IPyPhaseCmd.class);
			if(pyPhaseCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			pyPhaseCmd.aph();
			
			PyDriftCorrectProcess driftCorrect = new PyDriftCorrectProcess();
			driftCorrect.execute(spectrumData);
			
			// spectrum data traces
			List<Trace> traces = ws.getSpectrumData().getTraceList();
			
			List<double[]> absValues = new ArrayList<double[]>();
			
			// get  values of 'array'
			//from parameterset
			ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
			ParameterSet procStatusParaSet = ws.getParameterSet("procparas");
			if (acquStatusParaSet == null || procStatusParaSet == null || !acquStatusParaSet.contains("array") ) {
				logger.error("Failed to get parameterset of acquparas and procparas from workspace!");
				return null;
			}
			String arrayName = acquStatusParaSet.getParameter("array").getStringValue();
			if (!acquStatusParaSet.contains(arrayName)) {
				logger.error("Failed to get parameterset of acquparas from workspace!");
				return null;
			}
			double[] arrayData = acquStatusParaSet.getParameter(arrayName).getArrayDoubleValue();
			
			// get sino of every experiment
			for (int i = 0; i < traces.size(); i++) {
				Trace trace = traces.get(i);
				float realValues[] = trace.getRealData();
				int indexValueMax = findAbsMaxPeakIndex(realValues); // index of largest absolute value
				float absValue = realValues[indexValueMax];
				//set sino of absvalue
				double[] xy = {arrayData[i], Math.log10(absValue)};
 				absValues.add(xy);
							
				}
			
			double[][] data1 = absValues.stream().toArray(double[][]::new);
			
			// linear fitting
			List<String> fitData = linearFitting(data1);
			
			// Entry 1 of the fit result is R², stored as a string and parsed back.
			double r2 = Double.parseDouble(fitData.get(1));
			return r2;
		} catch (Exception e) {
			logger.error("Failed to obtain power decay linearity!");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the R² of a straight-line fit of each trace's signed peak against that trace's scan
	 * count, after FT, phasing and drift correction.
	 */
	public Double calAccumulatingLinearity() {
		try {
		//step1: get workspace
			WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();

			if (ws == null) {
				logger.debug("failed to get current workspace in Python environment.");
				return null;
			}
			//step2: FT
			PyFTCommand pyFTCommand= new PyFTCommand(); 
			pyFTCommand.ft();
			SpectrumData spectrumData = ws.getSpectrumData();
			
			if(spectrumData == null || spectrumData.getTraceNum() <= 1){
				logger.error("Failed to get spectrum data.");
				return null;
			}
			
			//step3: phase and drift correct
			IPyPhaseCmd pyPhaseCmd = Activator.getCommand(IPyPhaseCmd.class);
			if(pyPhaseCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			//step4: phaseCorrect
			pyPhaseCmd.aph();
			
			//step5: drift correct
			PyDriftCorrectProcess driftCorrect = new PyDriftCorrectProcess();
			driftCorrect.execute(spectrumData);
			
			ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
			
			if (acquStatusParaSet == null || !acquStatusParaSet.contains("ns") ) {
				logger.error("Failed to get parameterset of acquparas from workspace!");
				return null;
			}
			//step6: get ns
			int[] ns = acquStatusParaSet.getParameter("ns").getArrayIntValue();
			
			List<double[]> xy = new ArrayList<>();
			double[] currXY;
			
			
			Trace trace;
			
			// get sino of every experiment
			List<Trace> traces = ws.getSpectrumData().getTraceList();
			for (int i = 0; i < traces.size(); i++) {
				currXY = new double[2];
				trace = traces.get(i);
				float realValues[] = trace.getRealData();
				int indexValueMax = findAbsMaxPeakIndex(realValues); // index of largest absolute value
				
				//step7: set sino  
				currXY[0] = ns[i];
				currXY[1] = realValues[indexValueMax];


				xy.add(currXY);
							
				}
			double[][] data1 = xy.stream().toArray(double[][]::new);
			// liner fitting
			List<String> fitData = linearFitting(data1);
			double R2 = Double.parseDouble(fitData.get(1));
			
			System.out.println(R2);
			
			return R2;
		} catch (Exception e) {
			logger.error("Failed to get cumulative linearity!");
			e.printStackTrace();
			return null;
		}
	} 

	/**
	 * Estimates phase variation across repeated traces from the scatter of their normalised peak
	 * heights. Each trace's signed peak is divided by the largest peak magnitude, the population
	 * standard deviation of these ratios is taken, and the result is multiplied by tan 13° and
	 * converted from radians to degrees.
	 */
	public Double calPhaseStability () {
		try {
			//step1: get workspace
			WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
			if (ws == null) {
				logger.debug("failed to get current workspace in Python environment.");
				return null;
			}
			//step2: ft
			PyFTCommand pyFTCommand= new PyFTCommand(); 
			pyFTCommand.ft();
			SpectrumData spectrumData = ws.getSpectrumData();
			
			if(spectrumData == null || spectrumData.getTraceNum() <= 1){
				logger.error("Failed to get spectrum data.");
				return null;
			}
			
			//step3: phase correct
			IPyPhaseCmd pyPhaseCmd = Activator.getCommand(IPyPhaseCmd.class);
			if(pyPhaseCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			pyPhaseCmd.aph();
			
			//step4: drift correct
			PyDriftCorrectProcess driftCorrect = new PyDriftCorrectProcess();
			driftCorrect.execute(spectrumData);
			
			// step7: spectrum data traces 
			PeakList peakList = new PeakList();
			
			PeakData peakData;
			
			float absValue;
			List<Trace> traces = ws.getSpectrumData().getTraceList();
			
			// step8: get sino of every experiment
			float maxPeakValue = 0;
			for (int i = 0; i < traces.size(); i++) {
				Trace trace = traces.get(i);
				float realValues[] = trace.getRealData();
				int indexValueMax = findAbsMaxPeakIndex(realValues); // index of largest absolute value
				absValue = realValues[indexValueMax];
				if (Math.abs(absValue)>maxPeakValue) {
					maxPeakValue = Math.abs(absValue);
				}
				
				peakData = new PeakData();   	
				//step9: set sino
				peakData.setSpecNo(i);
				peakData.setAbsValue(absValue);
				peakList.addPeak(peakData);
			}
			
			PeakData[] peakDatas = peakList.getPeaks().stream().toArray(PeakData[]:: new); 
			
			// step 10: ratio of each peak to the maximum, for standard deviation
			double[] ratios = new double[peakList.getPeaks().size()];
			float ratio ;
			// If no peak magnitude exceeds 0.0001, the ratios stay zero, the deviation is 0 and
			// the method returns 0.
			if (maxPeakValue>0.0001) {
				for (int i = 0; i < peakDatas.length; i++) {
					ratio = (float) peakDatas[i].getAbsValue() / maxPeakValue;
					ratios[i]=ratio;
				}
			}
			//caculate standard deviation
			double standardDiviation = getStandardDiviation(ratios);
			double radian = Math.toRadians(13);
			System.out.println(Math.toRadians(180));
			//step11: get phase stability by formula
			double phaseChange = standardDiviation * Math.tan(radian)*180/Math.toRadians(180);
			System.out.println(phaseChange);
			return phaseChange;
		} catch (Exception e) {
			logger.error("Failed to obtain phase stability!");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns [mean, population standard deviation] of the traces' signed peak heights, each
	 * divided by the largest peak magnitude, after FT, phasing and drift correction.
	 */
	public List<Double> calPulseStability () {
		try {
			PyDriftCorrectProcess driftCorrect = null;
			SpectrumData spectrumData = null;
			List<Trace> traces;
			
			//step1: get workspace
			WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();

			if (ws == null) {
				logger.debug("failed to get current workspace in Python environment.");
				return null;
			}
			
			//step2: ft
			PyFTCommand pyFTCommand= new PyFTCommand(); 
			pyFTCommand.ft();
			
			// step3: phase and drift correct
			spectrumData = ws.getSpectrumData();
			
			if(spectrumData == null || spectrumData.getTraceNum() <= 1){
				logger.error("Failed to get spectrum data.");
				return null;
			}
			
			IPyPhaseCmd pyPhaseCmd = Activator.getCommand(IPyPhaseCmd.class);
			if(pyPhaseCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			pyPhaseCmd.aph();
			
			driftCorrect = new PyDriftCorrectProcess();
			driftCorrect.execute(spectrumData);
			
			// step5: spectrum data traces 
			PeakList peakList = new PeakList();
			
			PeakData peakData;
			
			float absValue;
			traces = ws.getSpectrumData().getTraceList();
			
			// step6: get sino of every experiment
			float maxPeakValue = 0;
			for (int i = 0; i < traces.size(); i++) {
				Trace trace = traces.get(i);
				float realValues[] = trace.getRealData();
				int indexValueMax = findAbsMaxPeakIndex(realValues); // index of largest absolute value
				absValue = realValues[indexValueMax];
				if (Math.abs(absValue)>maxPeakValue) {
					maxPeakValue = Math.abs(absValue);
				}
				
				peakData = new PeakData();   	
				//step7: set sino
				peakData.setSpecNo(i);
				peakData.setAbsValue(absValue);
				peakList.addPeak(peakData);
			}
			
			PeakData[] peakDatas = peakList.getPeaks().stream().toArray(PeakData[]:: new); 
			
			// step 8: ratio of each peak to the maximum, for mean and standard deviation
			double[] ratios = new double[peakList.getPeaks().size()];
			double sum=0;
			float ratio ;
			// Below the 0.0001 threshold nothing is summed, so both mean and deviation come out 0.
			if (maxPeakValue>0.0001) {
				for (int i = 0; i < peakDatas.length; i++) {
					ratio = (float) peakDatas[i].getAbsValue() / maxPeakValue;
					ratios[i]=ratio;
					sum+=ratio;
				}
			}
			List<Double> ave_standardDev = new ArrayList<>();
			//caculate average and standard deviation
			double standardDiviation = getStandardDiviation(ratios);
			// Example: peaks 98, 100 and 99 give ratios 0.98, 1.0 and 0.99, a mean of 0.99 and a
			// deviation of about 0.0082.
			ave_standardDev.add(sum/ratios.length);
			ave_standardDev.add(standardDiviation);
			System.out.println(ave_standardDev.toString());
			return ave_standardDev;
		} catch (Exception e) {
			logger.error("Failed to get amplitude stability!");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Fits each trace's signed peak against its p1 value and returns the p1 at which the fitted
	 * line reaches zero signal.
	 */
	public Double calMinPulseWidthTime () {
		try {
			
			//step1: get workspace
			WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();

			if (ws == null) {
				logger.debug("failed to get current workspace in Python environment.");
				return null;
			}
			//step2: ft,pc and psc
			PyFTCommand pyFTCommand= new PyFTCommand(); 
			pyFTCommand.ft();
			SpectrumData spectrumData = ws.getSpectrumData();
			
			if(spectrumData == null || spectrumData.getTraceNum() <= 1){
				logger.error("Failed to get spectrum data.");
				return null;
			}	
			
			IPyPhaseCmd pyPhaseCmd = Activator.getCommand(IPyPhaseCmd.class);
			if(pyPhaseCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			pyPhaseCmd.aph();
			
			PyDriftCorrectProcess driftCorrect = new PyDriftCorrectProcess();
			driftCorrect.execute(spectrumData);
		
			ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
			if (acquStatusParaSet == null || !acquStatusParaSet.contains("p1") ) {
				logger.error("Failed to get parameterset of acquparas from workspace!");
				return null;
			}
				
			//step3: get p1
			double[] p1 = acquStatusParaSet.getParameter("p1").getArrayDoubleValue();
			
			List<double[]> xy = new ArrayList<>();
			double[] currXY;
		
			
		
			
			Trace trace;
		
			// step4: get sino of every experiment
			List<Trace> traces = ws.getSpectrumData().getTraceList();
			for (int i = 0; i < traces.size(); i++) {
				currXY = new double[2];
				trace = traces.get(i);
				float realValues[] = trace.getRealData();
				int indexValueMax = findAbsMaxPeakIndex(realValues); // index of largest absolute value
			
			//step5: set sino  
				currXY[0] = p1[i];
				currXY[1] = realValues[indexValueMax];

				xy.add(currXY);
								
				}
			double[][] data1 = xy.stream().toArray(double[][]::new);
			// get minimum pulse width by fitting
			List<String> fitData = linearFitting(data1);
			// Entries 2 and 3 of the fit result are slope k and intercept b, and the zero crossing
			// is -b/k. Example: k = 2 and b = -3 give 1.5. A zero slope yields an infinite or NaN
			// value from double division.
			double k = Double.parseDouble(fitData.get(2));
			double b = Double.parseDouble(fitData.get(3));
			double X_Intercept = - (b/k);
			System.out.println(X_Intercept);
			return X_Intercept;
		} catch (Exception e) {
			logger.error("Failed to obtain the minimum pulse width time!");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Derives a gradient strength from the width of the profile in a single-trace spectrum. After
	 * FT, phasing, drift correction and a further wftabs, it estimates noise, finds where the
	 * trace crosses 20 times that noise, and from the lowest point inside that span slides a
	 * window outwards until the window's spread exceeds 10 times the noise on each side. The
	 * distance between the two edges is converted to Hz and scaled by gzlevel.
	 */
	public Double gradientStrengthCalibration () {
		try {
			
			// get workspace
			WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();

			if (ws == null) {
				logger.debug("failed to get current workspace in Python environment.");
				return null;
			}
			
			//step 1: FT
			PyFTCommand pyFTCommand= new PyFTCommand(); 
			pyFTCommand.ft();
			SpectrumData spectrumData = ws.getSpectrumData();
			
			// Unlike the arrayed measurements, this one rejects more than one trace.
			if(spectrumData == null || spectrumData.getTraceNum() > 1){
				logger.error("Failed to get spectrum data.");
				return null;
			}
			
			IPyPhaseCmd pyPhaseCmd = Activator.getCommand(IPyPhaseCmd.class);
			if(pyPhaseCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			pyPhaseCmd.aph();
			
			PyDriftCorrectProcess driftCorrect = new PyDriftCorrectProcess();
			driftCorrect.execute(spectrumData);

			// wftabs runs after drift correction, and the edge search reads the trace from the
			// workspace only afterwards.
			pyFTCommand= new PyFTCommand(); 
			pyFTCommand.wftabs();
			
			List<Trace> traces = ws.getSpectrumData().getTraceList();
			
			// Only the first trace is measured.
			Trace trace = traces.get(0);
			
			int currWidth=0;
		
			float realValues[] = trace.getRealData();

			//step2: get parameterset of acquparas and procparas
			// get si, swhz and gzlevel
			ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
			ParameterSet procStatusParaSet = ws.getParameterSet("procparas");
			if (acquStatusParaSet == null || procStatusParaSet == null || !procStatusParaSet.contains("si") ||  !acquStatusParaSet.contains("swhz") || !acquStatusParaSet.contains("gzlevel")) {
				logger.error("Failed to get parameterset of acquparas and procparas from workspace!");
				return null;
			}

			int si = procStatusParaSet.getParameter("si").getIntValue(); 
			int swhz = acquStatusParaSet.getParameter("swhz").getIntValue();
			double gzlevel = acquStatusParaSet.getParameter("gzlevel").getDoubleValue();
			
			// Noise is the smallest peak-to-peak spread among 32 equal segments of the trace.
			float noiseLevel = byMaxMinDifferent(realValues,32);
			
			float noiseLevel_20 = noiseLevel * 20;
			float noiseLevel_10 = noiseLevel * 10;
			// If the trace maximum does not exceed 20 times the noise there is no usable profile,
			// and null is returned without logging.
			if (noiseLevel_20 > trace.getMaxReal()) {
				return null;
			}
			
			int[] indexs = new int[0];	
			//step 3, collect indexes where the signal crosses 20 times noiseLevel
			for (int i = 0; i < realValues.length-1; i++) {
				if(realValues[i] < noiseLevel_20 && realValues[i+1] > noiseLevel_20
						|| realValues[i] > noiseLevel_20 && realValues[i+1] < noiseLevel_20) {
					indexs = Arrays.copyOf(indexs, indexs.length + 1);
					indexs[indexs.length-1] = i;
				}
			}

			// At least four crossings are required, otherwise null.
			if(indexs.length < 4) {
				return null;
			}
			//step 4, search outward from the minimum with a sliding window for the edges
			int minIndex = findMinPeakIndex(realValues, indexs[0], indexs[indexs.length-1]);
			int leftIndex = 0;
			int rightIndex = 0;
			// Window width scales with si: 131072 points give 500 and 65536 give 250, while 262 or
			// fewer truncate to 0.
			int windowsWidth = si * 500 / 131072;

			// Moving right, the first window [j, j + width) whose value at its largest-magnitude
			// point minus its minimum exceeds 10 times the noise sets the right edge at the
			// window's far end.
			for (int j = minIndex; j < indexs[indexs.length-1];j++) {
				int min = findMinPeakIndex(realValues, j, j + windowsWidth);
				int max = findAbsMaxPeakIndex(realValues, j, j + windowsWidth);
				if (realValues[max] - realValues[min] > noiseLevel_10) {
					rightIndex = j + windowsWidth;
					break;
				}
			}
			// The mirror search moves left from minIndex + width over windows [j - width, j),
			// setting the left edge at the window's lower end.
			for (int j = minIndex + windowsWidth; j > indexs[0];j--) {
				int min = findMinPeakIndex(realValues, j - windowsWidth, j);
				int max = findAbsMaxPeakIndex(realValues, j - windowsWidth, j);
				if (realValues[max] - realValues[min] > noiseLevel_10) {
					leftIndex = j - windowsWidth;
					break;
				}
			}
			//step5: get with of index
			if (leftIndex != 0 && rightIndex != 0) {
				currWidth = rightIndex - leftIndex;
			} else {
				logger.error("Gradient field intensity calibration failed!");
				return null;
			}
			// Points become Hz as width/si × swhz. Example: 2000 points, si 65536 and swhz 10000
			// give about 305.2 Hz; with gzlevel 50 the result is 2 × 305.2 × 1.17 / 1000 ≈ 0.714.
			double with_Hz = currWidth * 1.0 / si * swhz;
			//step6 : get Gradient field intensity by formula 
			double currGradientintensity = 100 / gzlevel * with_Hz * 1.17 / 1000;
			System.out.println(currGradientintensity);
			return currGradientintensity;
		} catch (Exception e) {
			logger.error("Gradient field intensity calibration failed!");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the arrayed value of the first trace whose signed peak exceeds 95% of the largest
	 * peak magnitude, provided no later trace drops below 80%. Phasing receives the last trace
	 * index as its first argument, and FT and drift correction surround it as elsewhere.
	 */
	public Double gradientStrengthRecoveryTime () {
		try {
			
			// get workspace
			WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();

			if (ws == null) {
				logger.debug("failed to get current workspace in Python environment.");
				return null;
			}
						
			//step 1: FT
			PyFTCommand pyFTCommand= new PyFTCommand(); 
			pyFTCommand.ft();
			SpectrumData spectrumData = ws.getSpectrumData();
			
			if(spectrumData == null || spectrumData.getTraceNum() <= 1){
				logger.error("Failed to get spectrum data.");
				return null;
			}			
			// phase correct
			IPyPhaseCmd pyPhaseCmd = Activator.getCommand(IPyPhaseCmd.class);
			if(pyPhaseCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			pyPhaseCmd.aph(spectrumData.getTraceNum()-1,null,null);
			
			//step2: drift correct
			PyDriftCorrectProcess driftCorrect = new PyDriftCorrectProcess();
			driftCorrect.execute(spectrumData);
			
			List<double[]> absValues = new ArrayList<double[]>();
			List<Trace> traces = ws.getSpectrumData().getTraceList();
			float maxPeakValue = 0;
			float absValue;
			
			// get acqparas from parameterset
			ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
			if (acquStatusParaSet == null || !acquStatusParaSet.contains("array") ) {
				logger.error("Failed to get parameterset of acquparas and procparas from workspace!");
				return null;
			}
			String arrayName = acquStatusParaSet.getParameter("array").getStringValue();
			if (!acquStatusParaSet.contains(arrayName)) {
				logger.error("Failed to get parameterset of acquparas from workspace!");
				return null;
			}
			double[] arrayData = acquStatusParaSet.getParameter(arrayName).getArrayDoubleValue();
			
			// step3: get sino of every experiment
			for (int i = 0; i < traces.size(); i++) {
				Trace trace = traces.get(i);
				float realValues[] = trace.getRealData();
				// As in the other arrayed methods, the signed value at the largest-magnitude point
				// represents the trace.
				int indexValueMax = findAbsMaxPeakIndex(realValues);
				absValue = realValues[indexValueMax];

				//step5 get max sino
				if (Math.abs(absValue)>maxPeakValue) {
					maxPeakValue = Math.abs(absValue);
				}
				double[] curr = new double[2];
				//step5 set sino and pw
				curr[0] = arrayData[i]; // pw
				curr[1] = absValue;     // sino
				absValues.add(curr);			
				}
			
			Double time=null;
			
			double[][] absValuesArray = absValues.stream().toArray(double[][]::new);
			
			//step6 first point above 95% of the maximum; fail if it drops below 80% later
			if (maxPeakValue>0.0001) {
				for (int i = 0; i < absValuesArray.length; i++) {
				    double ratio = absValuesArray[i][1] / maxPeakValue;  
				    // Example: ratios 0.3, 0.7, 0.96 and 0.99 at array values 1 to 4 give 3, but a
				    // later ratio of 0.75 would return null instead. The 80% test runs in the same
				    // pass, so only points from the chosen one onward are checked.
				    if (time==null && ratio >0.95) {
						time = absValuesArray[i][0];
					}
					if (time!=null && ratio < 0.8) {
						logger.error("Failed to get gradient field recovery time!");
						return null;
					}
			    }
			}
			// A series that never exceeds 95%, such as one with only negative peaks, returns null
			// here without logging.
			System.out.println(time);
			return time;
		} catch (Exception e) {
			logger.error("Failed to get gradient field recovery time!");
			e.printStackTrace();
			return null;
		}	
	}
	
	/**
	 * Turns the ppm separation of the two strongest peaks in each trace into a temperature with a
	 * linear formula, then returns the R² of a line through (arrayed value, arrayed value minus
	 * that temperature). The largest-magnitude point is the first peak; the second is the larger
	 * of the strongest points beyond the nearest local minimum on either side.
	 */
	public Double highTemperatureCalibration () {
		try {
			
			// get workspace
			WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();

			if (ws == null) {
				logger.debug("failed to get current workspace in Python environment.");
				return null;
			}
			
			//step1: FT and phase and drift correct
			PyFTCommand pyFTCommand= new PyFTCommand(); 
			pyFTCommand.ft();
			SpectrumData spectrumData = ws.getSpectrumData();
			
			if(spectrumData == null || spectrumData.getTraceNum() <= 1){
				logger.error("Failed to get spectrum data.");
				return null;
			}	
			
			IPyPhaseCmd pyPhaseCmd = Activator.getCommand(IPyPhaseCmd.class);
			if(pyPhaseCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			pyPhaseCmd.aph();
			
			PyDriftCorrectProcess driftCorrect = new PyDriftCorrectProcess();
			driftCorrect.execute(spectrumData);
						
			List<double[]> temps = new ArrayList<>();
			double temp;
			int indexValueMax ;
			float realValues[];
			Trace trace;
			List<Trace> traces = ws.getSpectrumData().getTraceList();
			ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
			ParameterSet procStatusParaSet = ws.getParameterSet("procparas");
			// step2: get procparas, acqparas from parameterset
			if (acquStatusParaSet == null || procStatusParaSet == null || !procStatusParaSet.contains("si") ||  !acquStatusParaSet.contains("sw") || !procStatusParaSet.contains("refFrq") || !acquStatusParaSet.contains("array")) {
				logger.error("Failed to get parameterset of acquparas and procparas from workspace!");
				return null;
			}
			
			float sw = (float) acquStatusParaSet.getParameter("sw").getDoubleValue();
			int si = procStatusParaSet.getParameter("si").getIntValue(); 
			float refFrq = (float) procStatusParaSet.getParameter("refFrq").getDoubleValue();
			String arrayName = acquStatusParaSet.getParameter("array").getStringValue();
			if (!acquStatusParaSet.contains(arrayName)) {
				logger.error("Failed to get parameterset of acquparas from workspace!");
				return null;
			}
			double[] arrayData = acquStatusParaSet.getParameter(arrayName).getArrayDoubleValue();
			
			//step 3: get temp accorfing to peak difference
			for (int i = 0; i < traces.size(); i++) {
				trace = traces.get(i);
				realValues = trace.getRealData();
				indexValueMax = findAbsMaxPeakIndex(realValues); // index of largest absolute value
				//将峰值信号点改为ppm
				float firstMaxValuePpm = indexToPpm(sw, si, refFrq, indexValueMax);
				//获取在最大值左侧的局部最小值
				int leftMin1 = 0;
				int rightMin1 = realValues.length;
				// Walks left to the first point lower than its two left neighbours; if none is
				// found down to index 2, leftMin1 stays 0 and the left range below is empty.
				for (int j= indexValueMax-1;j> 1;j--) {
					if (realValues[j-1] > realValues[j] && realValues[j-2] > realValues[j]) {
						leftMin1 = j;
						break;
					} else {
						if (j==0) {
							leftMin1=j;
						}
					}
				}
				//获取在最大值右侧的局部最小值
				for (int j= indexValueMax+1;j<realValues.length-2;j++) {
					if (realValues[j+1] > realValues[j] && realValues[j+2] > realValues[j]) {
						rightMin1 = j;
						break;
					} else {
						if (j==realValues.length-3) {
							rightMin1=j;
						}
					}
				}
				
				//在两侧查找第二个峰
				int peakIndex2 = findAbsMaxPeakIndex(realValues,0,leftMin1);
				int peakIndex3 = findAbsMaxPeakIndex(realValues,rightMin1,realValues.length);
				// Signed values are compared, so a large negative point on one side loses to a
				// small positive one on the other.
				int secondMaxValueIndex = realValues[peakIndex2] > realValues[peakIndex3]? peakIndex2:peakIndex3;
				
				float secondMaxValuePpm = indexToPpm(sw, si, refFrq, secondMaxValueIndex);
				//最大值相差
				double deffValue = Math.abs(firstMaxValuePpm-secondMaxValuePpm);
				//根据公式计算温度
				temp = -108.33 * deffValue + 460.41-273.15;
				double[] xy = {arrayData[i],arrayData[i]-temp};
				temps.add(xy);
			}
			
			double[][] data1 = temps.stream().toArray(double[][]::new);
			//step4: 线性拟合，返回R²
			List<String> fitData = linearFitting(data1);
			
			// R² is entry 1 of the fit result.
			double r2 = Double.parseDouble(fitData.get(1));
			return r2;
		} catch (Exception e) {
			logger.error("Failed to obtain high temperature fitting curve R²!");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same two-peak separation and fit as highTemperatureCalibration, but the separation is mapped
	 * to temperature by a three-piece linear formula covering 1.4965 up to 2.43 ppm. A separation
	 * outside that span in any single trace makes the whole method return null.
	 */
	public Double lowTemperatureCalibration () {
		try {
			// get workspace
			WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();

			if (ws == null) {
				logger.debug("failed to get current workspace in Python environment.");
				return null;
			}
			
			// ft pc psc
			PyFTCommand pyFTCommand= new PyFTCommand(); 
			pyFTCommand.ft();
			SpectrumData spectrumData = ws.getSpectrumData();
			
			if(spectrumData == null || spectrumData.getTraceNum() <= 1){
				logger.error("Failed to get spectrum data.");
				return null;
			}
			
			IPyPhaseCmd pyPhaseCmd = Activator.getCommand(IPyPhaseCmd.class);
			if(pyPhaseCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			pyPhaseCmd.aph();
			
			PyDriftCorrectProcess driftCorrect = new PyDriftCorrectProcess();
			driftCorrect.execute(spectrumData);
			List<double[]> temps = new ArrayList<>();
			double temp;
			int indexValueMax ;
			float realValues[];
			Trace trace;
			List<Trace> traces = ws.getSpectrumData().getTraceList();
			ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
			ParameterSet procStatusParaSet = ws.getParameterSet("procparas");
			// step1 get procparas, acqparas from parameterset
			if (acquStatusParaSet == null || procStatusParaSet == null || !procStatusParaSet.contains("si") ||  !acquStatusParaSet.contains("sw") || !procStatusParaSet.contains("refFrq") || !acquStatusParaSet.contains("array")) {
				logger.error("Failed to get parameterset of acquparas and procparas from workspace!");
				return null;
			}
			
			String arrayName = acquStatusParaSet.getParameter("array").getStringValue();
			float sw = (float) acquStatusParaSet.getParameter("sw").getDoubleValue();
			int si = procStatusParaSet.getParameter("si").getIntValue(); 
			float refFrq = (float) procStatusParaSet.getParameter("refFrq").getDoubleValue();
			
			if (!acquStatusParaSet.contains(arrayName)) {
				logger.error("Failed to get parameterset of acquparas from workspace!");
				return null;
			}
			double[] arrayData = acquStatusParaSet.getParameter(arrayName).getArrayDoubleValue();
			
			// step2 get temp accorfing to peak difference
			for (int i = 0; i < traces.size(); i++) {
				trace = traces.get(i);
				realValues = trace.getRealData();
				indexValueMax = findAbsMaxPeakIndex(realValues); // index of largest absolute value
				
				//将峰值信号点改为ppm
				float firstMaxValuePpm = indexToPpm(sw, si, refFrq, indexValueMax);
				
				//获取在最大值左侧的局部最小值
				int leftMin1 = 0;
				int rightMin1 = realValues.length;
				for (int j= indexValueMax-1;j> 1;j--) {
					if (realValues[j-1] > realValues[j] && realValues[j-2] > realValues[j]) {
						leftMin1 = j;
						break;
					} else {
						if (j==0) {
							leftMin1=j;
						}
					}
				}
				//获取在最大值右侧的局部最小值
				for (int j= indexValueMax+1;j<realValues.length-2;j++) {
					if (realValues[j+1] > realValues[j] && realValues[j+2] > realValues[j]) {
						rightMin1 = j;
						break;
					} else {
						if (j==realValues.length-3) {
							rightMin1=j;
						}
					}
				}
				
				//在两侧查找第二个峰
				int peakIndex2 = findAbsMaxPeakIndex(realValues,0,leftMin1);
				int peakIndex3 = findAbsMaxPeakIndex(realValues,rightMin1,realValues.length);
				int secondMaxValueIndex = realValues[peakIndex2] > realValues[peakIndex3]? peakIndex2:peakIndex3;
				
				float secondMaxValuePpm = indexToPpm(sw, si, refFrq, secondMaxValueIndex);
				//最大值相差
				double deffValue = Math.abs(firstMaxValuePpm-secondMaxValuePpm);
				//根据分段公式计算温度
				temp = 0;
				// Each piece is closed below and open above, so 1.76 belongs to the middle piece.
				// Example: 1.9 ppm also falls in the middle piece and gives -237.5 + 490 - 273.15
				// = -20.65.
				if (deffValue>=1.4965 && deffValue<1.76) {
					temp = -114.83*deffValue + 471.85 -273.15;
				} else if (deffValue>=1.76 && deffValue<2.08) {
					temp = -125*deffValue+490 -273.15;
				} else if (deffValue>=2.08 && deffValue<2.43) {
					temp = -140*deffValue+521.33 -273.15;
				} else {
					return null;
				}
				
  				double[] xy = {arrayData[i],arrayData[i]-temp};
				temps.add(xy);
			}
			// get low temp fitting curve 's R2
			double[][] data1 = temps.stream().toArray(double[][]::new);
			List<String> fitData = linearFitting(data1);
			
			double r2 = Double.parseDouble(fitData.get(1));
			
			return r2;
		} catch (Exception e) {
			logger.error("获取低温拟合曲线R²失败!");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Measures water suppression on a single-trace spectrum and returns [dip ratio, SNR, width at
	 * 10%, width at 50%]. Fixed ppm windows become indices first: 6 to 5.2 ppm for the peak pair,
	 * 0.5 to -0.5 ppm for the reference peak and 5.2 to 4.5 ppm for the water region. After FT,
	 * referencing, phasing and drift correction, every value is read from trace 0.
	 */
	public List<Double> waterSuppression () {
		IPyPhaseCmd pyPhaseCmd = null;
		IPySnrCmd pySnrCmd = null;
		Trace trace ;
		try {
			
			// get wokspace
			WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();

			if (ws == null) {
				logger.debug("failed to get current workspace in Python environment.");
				return null;
			}
			
			// get procparas and acqparas
			ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
			ParameterSet procStatusParaSet = ws.getParameterSet("procparas");
			if (acquStatusParaSet == null || procStatusParaSet == null || !procStatusParaSet.contains("si") ||  !acquStatusParaSet.contains("sw")||  !procStatusParaSet.contains("refFrq")) {
				logger.error("Failed to get parameterset of acquparas and procparas from workspace!");
				return null; 
			}
			
			float sw = (float) acquStatusParaSet.getParameter("sw").getDoubleValue();
			int si = procStatusParaSet.getParameter("si").getIntValue(); 
			float refFrq = (float) procStatusParaSet.getParameter("refFrq").getDoubleValue();
			
			// Higher ppm maps to a lower index, so each pair comes out reversed and is swapped
			// before use.
			int currStart= ppmToIndex(sw, si, refFrq, 6);
			int currEnd = ppmToIndex(sw, si, refFrq, 5.2f);
			int dssStart=ppmToIndex(sw, si, refFrq, 0.5f);
			int dssEnd = ppmToIndex(sw, si, refFrq, -0.5f);
			
			int waterStart = ppmToIndex(sw, si, refFrq, 5.2f);		
			int waterEnd = ppmToIndex(sw, si, refFrq, 4.5f);

			//step2: ft,pc
			PyFTCommand pyFTCommand= new PyFTCommand(); 
			pyFTCommand.ft();
			SpectrumData spectrumData = ws.getSpectrumData();
			
				
			// This test rejects more than one trace.
			if(spectrumData == null || spectrumData.getTraceNum() > 1){
				logger.error("Failed to get spectrum data.");
				return null;
			}	
			
			IPyRefCmd pyRefCmd = Activator.getCommand(IPyRefCmd.class);
			if(pyRefCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			
			pyRefCmd.aref();	
			
			pyPhaseCmd = Activator.getCommand(IPyPhaseCmd.class);
			if(pyPhaseCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			Integer[] integers = {currStart,dssEnd};
			List<Integer[]> blankIndexs =new ArrayList<>();
			Integer[] blankIndex = {waterStart,waterEnd};
			blankIndexs.add(blankIndex);
			pyPhaseCmd.aph();
			
			//remove DC
			PyDriftCorrectProcess driftCorrect = new PyDriftCorrectProcess();
			driftCorrect.execute(spectrumData);
			
			// get current spectrum data trace
			trace = ws.getSpectrumData().getTrace(0);
			List<Double> result = new ArrayList<>();
			int firstMaxIndex;
			float realValues[] = trace.getRealData();
			
			// Orders the window so currStart < currEnd, which the scans below rely on.
			if (currStart > currEnd) {
				int curr = currEnd;
				currEnd = currStart;
				currStart= curr;
			}
			//step3: get current peak 
			firstMaxIndex = findAbsMaxPeakIndex(realValues, currStart, currEnd);
			int leftMin1 = 0;
			int rightMin1 = 0;
			// The left local-minimum search stays inside the window and settles on currStart + 1
			// if no minimum comes first.
			for (int j= firstMaxIndex-1;j> currStart;j--) {
				if (realValues[j-1] > realValues[j] && realValues[j-2] > realValues[j]) {
					leftMin1 = j;
					break;
				} else {
					if (j==currStart+1) {
						leftMin1=j;
					}
				}
			}
			// The right search settles on currEnd - 1 if no local minimum comes first.
			for (int j= firstMaxIndex+1;j<currEnd;j++) {
				if (realValues[j+1] > realValues[j] && realValues[j+2] > realValues[j]) {
					rightMin1 = j;
					break;
				} else {
					if (j==currEnd-1) {
						rightMin1=j;
					}
				}
			}
			int leftMaxIndex = findAbsMaxPeakIndex(realValues, currStart, leftMin1);
			int rightMaxIndex = findAbsMaxPeakIndex(realValues, rightMin1, currEnd);
			// The second peak is the larger signed value of the strongest points beyond the two
			// minima, and minIndex is the lowest point between the two peaks.
			int secondMaxIndex = realValues[leftMaxIndex] > realValues[rightMaxIndex]? leftMaxIndex:rightMaxIndex;
			int minIndex = findMinPeakIndex(realValues, firstMaxIndex, secondMaxIndex);
			
			double max = realValues[firstMaxIndex];
			
			double min = realValues[minIndex];
			
			//step4: ratio of the minimum between the two peaks to the first peak
			double ratio = min/max;
			result.add(ratio);
			//step5: callculate signal-to-noise 
			pySnrCmd = Activator.getCommand(IPySnrCmd.class);
			if(pySnrCmd == null) {
				logger.error("Failed to get service.");
				return null;
			}
			// calculateSino takes these five ppm values and returns a map; only its snr entry is
			// used, and a missing entry returns null.
			float[] ppms = {6.0f,5.2f,10.0f,5.5f,1.5f};
			Float snr = pySnrCmd.calculateSino(ppms).get("snr");
			if (snr == null) {
				return null;
			}
			// The float SNR is widened to double so the result list holds one type.
			result.add((double) snr);
			if (dssStart > dssEnd) {
				int curr = dssEnd;
				dssEnd = dssStart;
				dssStart= curr;
			}
			//step6: get reference peak 
			int maxIndex = findAbsMaxPeakIndex(realValues, dssStart, dssEnd);
			float absValue = realValues[maxIndex];
			
			if (waterStart > waterEnd) {
				int curr = waterEnd;
				waterEnd = waterStart;
				waterStart= curr;
			}

			int start10 = 0;
			int end10 = 0;
			int start50 = 0;
			int end50 = 0;

			//step7: find the water region above 10% and 50% of the reference peak
			for (int j= waterStart;j< waterEnd;j++) {
				if (realValues[j] > (absValue * 0.1) ) {
					if (start10 == 0) {
						start10 = j;
					}
					end10 = j;
				} 
				if (realValues[j] > (absValue * 0.5) ) {
					if (start50 == 0) {
						start50 = j;
					}
					end50 = j;
				} 
			}
			//step8: widths in ppm at 10% and 50%
			double difference10 = indexToPpm(sw, si, refFrq, start10)-indexToPpm(sw, si, refFrq, end10);
			double difference50 = indexToPpm(sw, si, refFrq, start50)-indexToPpm(sw, si, refFrq, end50);
			result.add(difference10);
			result.add(difference50);
			System.out.println(result);
			return result;
			
		} catch (Exception e) {
			logger.error("Prediction and water peak suppression tests failed!");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * get index of the largest absolute value
	 * @param rawData
	 * @return index, or -1 if the data is empty
	 */
	
	private int findAbsMaxPeakIndex(float[] rawData) {
		if(rawData == null || rawData.length == 0) {
			return -1;
		}
		
		// temp starts at Float.MIN_VALUE, the smallest positive float, so zeros never win and an
		// all-zero array returns 0; among equal magnitudes the first index is kept. Example: {1,
		// -5, 3, 5} returns 1.
		int peakIndex = 0;		
		float temp = Float.MIN_VALUE;
		
		for (int i = 0; i < rawData.length; i++) {
			if(Math.abs(rawData[i]) > temp) {
				temp = Math.abs(rawData[i]);
				peakIndex = i;
			}
		}
		return peakIndex;
	}
	
	/**
	 * Searches the half-open range [start, end) after swapping a reversed pair and clamping start
	 * to 0 and end to the array length. Ties keep the first index, and an empty or all-zero range
	 * returns 0, not start. Example: {1, -5, 3, 5} with start 3 and end 1 searches indices 1 and 2
	 * and returns 1.
	 */
	private int findAbsMaxPeakIndex(float[] rawData, int start, int end) {
		if (rawData == null || rawData.length == 0) {
			return -1;
		}
		if (start>end) {
			int curr =end;
			end =start;
			start = curr;
		}
		if (start < 0) {
			start =0;
		}
		if (end > rawData.length) {
			end = rawData.length;
		}
		int peakIndex = 0;
		float temp = Float.MIN_VALUE;
		for (int i = start; i < end; i++) {
			if(Math.abs(rawData[i]) > temp) {
				temp = Math.abs(rawData[i]);
				peakIndex = i;
			}
		}
		return peakIndex;
	}
	
	/**
	 * Same range rules as the ranged findAbsMaxPeakIndex, but picks the smallest signed value;
	 * ties keep the first index and an empty range returns 0.
	 */
	private int findMinPeakIndex(float[] rawData, int start, int end) {
		if (rawData == null || rawData.length == 0) {
			return -1;
		}
		if (start>end) {
			int curr =end;
			end =start;
			start = curr;
		}
		if (start < 0) {
			start =0;
		}
		if (end > rawData.length) {
			end = rawData.length;
		}
		int peakIndex = 0;
		float temp = Float.MAX_VALUE;
		for (int i = start; i < end; i++) {
			if(rawData[i]  < temp) {
				temp = rawData[i] ;
				peakIndex = i;
			}
		}
		return peakIndex;
	}
	
	
	
	/**
	 * Fits y = b + kx by least squares with commons-math SimpleRegression, each row of data being
	 * one (x, y) pair. Returns four strings in fixed order: formula text, R², slope k and
	 * intercept b. Callers parse entries 1, 2 and 3 by position, so that order must stay.
	 */
	private List<String> linearFitting(double[][] data){
		// 简单线性回归
		List<String> fittingResult = new ArrayList<>();
		SimpleRegression regression = new SimpleRegression();
		regression.addData(data);
		RegressionResults results = regression.regress();
		
		double b = results.getParameterEstimate(0);		//intercept
		double k = results.getParameterEstimate(1);		//slope
		double r2 = results.getRSquared();				//R²
		
		//拟合函数
		StringBuilder func = new StringBuilder();
		func.append("f(x) =");
		// Signs are printed apart from magnitudes: b = -1.5 and k = 2 give "f(x) = - 1.5 + 2.0x",
		// and a zero slope prints as a minus term.
		func.append(b >= 0 ? " "  : " - ");
		func.append(Math.abs(b));
		func.append(k >0 ? " + " : " - ");
		func.append(Math.abs(k));
		func.append("x");
		
		fittingResult.add(func.toString());
		fittingResult.add(r2 + "");
		fittingResult.add(k + "");
		fittingResult.add(b + "");
		System.out.println(fittingResult.toString());
		return fittingResult;		
    }
	
	/**
	 * population standard deviation
	 * @param x
	 * @return
	 */
	private double getStandardDiviation(double[] x) {
        // Divides by the count m, not m - 1; an empty array gives 0/0, which is NaN. Example:
        // {0.98, 1.0, 0.99} gives about 0.0082.
        int m=x.length;
        double sum=0;
        for(int i=0;i<m;i++){//求和
            sum+=x[i];
        }
        double dAve=sum/m;//求平均值
        double dVar=0;
        for(int i=0;i<m;i++){//求方差
            dVar+=(x[i]-dAve)*(x[i]-dAve);
        }
        return Math.sqrt(dVar/m);
    }
	/**
	 * ppm to index
	 * @param sw
	 * @param si
	 * @param refFrq
	 * @param position
	 * @return
	 */
	public int ppmToIndex(float sw,int si,float refFrq,float position){
		// Inverts indexToPpm: the distance below refFrq, the ppm at index 0, divided by the ppm
		// per point, rounded and clamped to 0..si-1. Example: sw 20, si 1001 and refFrq 15 give
		// 0.02 ppm per point, so 5 ppm maps to index 500 and 16 ppm clamps to 0.
		int index = Math.round((refFrq - position) / toPPM(sw, si));
        if (index > si - 1) {
        	index = si - 1;
        } else if (index < 0) {
        	index = 0;
        }
        
        return index;
	}
	
	/**
	 * Index to Ppm
	 * @param sw
	 * @param si
	 * @param refFrq
	 * @param index
	 * @return
	 */
	public float indexToPpm(float sw,int si,float refFrq, int index) {
		// Index 0 maps to refFrq and index si - 1 to refFrq - sw, and results are clamped into
		// that span; sw must be in the same units as refFrq. Example with the values above: index
		// 500 gives 5 ppm.
		float ppm = refFrq - index * toPPM(sw, si);
		if (ppm > refFrq) {
			ppm = refFrq;
		} else if (ppm < refFrq - sw) {
			ppm = refFrq - sw;
		}
		
		return ppm;
	}
	
	
	/**get every unit change in frequency how many Ppm
	 * 
	 * @param sw
	 * @param np
	 * @return
	 */
	public float toPPM(float sw,int np){
		// A zero width or zero point count throws; np = 1 divides by zero and gives an infinite
		// step. Dividing by np - 1 puts the last point exactly sw below the first.
		if( sw == 0 || np== 0)
			throw new IllegalArgumentException(
					"Convertering to Hz is error, because arguments are wrong.");
		
		return sw /(float) (np-1);
	}
	
	/**
	 * 分段最大最小差值法，返回各段差值中的最小值
	 * @param data
	 * @param segment
	 * @return
	 */
	public static float byMaxMinDifferent(float data[],int segment)
	{
		// Points past segment × oneSegCount are ignored: 100 points in 32 segments use 3 each and
		// skip the last 4. With fewer points than segments every segment is empty, max - min
		// overflows to negative infinity, and that is returned.
		int oneSegCount = data.length / segment;
		float dMin = Float.MAX_VALUE;
		for (int i = 0; i < segment; i++) {
			float max = -Float.MAX_VALUE, min = Float.MAX_VALUE;
			for (int j = i * oneSegCount; j < (i + 1) * oneSegCount; j++) {
				if (data[j] < min) {
					min = data[j];
				}
				if (data[j] > max) {
					max = data[j];
				}
			}
			
			float diff = max - min;
			if(diff < dMin) {
				dMin = diff;
			}
		}
		return dMin;
	}				
	
  /**
   * Weighted penalised smoothing: solves (W + iCof·DᵀD)u = W·data, where D takes first
   * differences, as a tridiagonal system by forward elimination and back substitution. A larger
   * iCof gives a smoother u, and iCof 0 returns data wherever the weights are non-zero. weight
   * must be at least as long as data, and an empty array throws at the first write.
   */
  public static float[] smooth(float[] data,float weight[],int iCof)
  {
    int length = data.length;

    float a[] = new float[length];
    float b[] = new float[length];
    float c[] = new float[length];
    float u[] = new float[length];
    float r[] = new float[length];

    // End rows have only one neighbour, so their diagonal carries iCof once rather than twice.
    a[0] = 0;
    b[0] = iCof + weight[0];
    c[0] = -iCof;
    a[length - 1] = -iCof;
    b[length - 1] = iCof + weight[length - 1];
    c[length - 1] = 0;
    for (int i = 1; i < length - 1; i++) {
      a[i] = -iCof;
      b[i] = 2 * iCof + weight[i];
      c[i] = -iCof;
    }

   for (int i = 0; i < length; i++) {
      // The right-hand side is the data scaled by its weights, so a zero weight drops that point's
      // data and leaves it to its neighbours.
      r[i] = weight[i] * data[i];
   }

    // Forward sweep of the Thomas algorithm: dGam holds the eliminated super-diagonal ratios and
    // dBet the current pivot; a zero pivot, as with zero weight and zero iCof, gives infinite or
    // NaN output.
    float dBet = b[0];
    float dGam[] = new float[length];
    u[0] = r[0] / dBet;

    for (int i = 1; i < length; i++) {
      dGam[i] = c[i - 1] / dBet;
      dBet = b[i] - a[i] * dGam[i];
      u[i] = (r[i] - a[i] * u[i - 1]) / dBet;
    }
    // Back substitution from the second-to-last point, since u[length - 1] is already final after
    // the forward sweep.
    for (int i = length - 2; i >= 0; i--) {
      u[i] -= dGam[i + 1] * u[i + 1];
    }
    return u;
  }

}
