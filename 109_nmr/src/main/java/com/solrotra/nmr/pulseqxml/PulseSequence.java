/*
 * Holds one parsed pulse sequence as an ordered list of PsSet nodes (time slices, loops, ifs and
 * phase tables) and answers queries over it. loadPulseSeq replaces that list and its side data
 * from a fresh PulseSequenceLoader; the other methods walk the list, and most of them recurse into
 * loop and if contents, to find transmit and receive channels, shape names and the highest power
 * on each channel. convertPulSeq registers parameters in the shared ExprEvaluateor, checks
 * transmitter routing, computes the maximum power for each channel, and then passes the list to
 * one of two converters chosen by console version. checkRFPulses works on the converted elements
 * and checks average RF power and duty cycle for each transmitter. getMaxPower evaluates power
 * expressions through the same evaluator, so it relies on the maps that setParameters or
 * convertPulSeq registered.
 */
package com.solrotra.nmr.pulseqxml;

import com.solrotra.nmr.consolecfg.InstParamManager;
import com.solrotra.nmr.consolecomm.interfaces.IHardwareTest;
import com.solrotra.nmr.consolecomm.log.UILog;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterInt;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceCompositePulse;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceElem;
import com.solrotra.nmr.consolecomm.seqelements.InterfacePulse;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceShapedPulse;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.RFUtil;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.parameters.ExprEvaluateor;
import com.solrotra.nmr.pulseq.language.Messages;
import com.solrotra.nmr.pulseseq.IPulseSeq;
import com.solrotra.nmr.pulseseq.PulSeqInfo;
import com.solrotra.nmr.pulseseq.psdata.PsAcquire;
import com.solrotra.nmr.pulseseq.psdata.PsChannel;
import com.solrotra.nmr.pulseseq.psdata.PsComposite;
import com.solrotra.nmr.pulseseq.psdata.PsDelay;
import com.solrotra.nmr.pulseseq.psdata.PsElem;
import com.solrotra.nmr.pulseseq.psdata.PsGradient;
import com.solrotra.nmr.pulseseq.psdata.PsIf;
import com.solrotra.nmr.pulseseq.psdata.PsLoop;
import com.solrotra.nmr.pulseseq.psdata.PsPhaseTable;
import com.solrotra.nmr.pulseseq.psdata.PsPulse;
import com.solrotra.nmr.pulseseq.psdata.PsRfDetectPulse;
import com.solrotra.nmr.pulseseq.psdata.PsSet;
import com.solrotra.nmr.pulseseq.psdata.PsShapedGradient;
import com.solrotra.nmr.pulseseq.psdata.PsShapedPulse;
import com.solrotra.nmr.pulseseq.psdata.PsShim;
import com.solrotra.nmr.pulseseq.psdata.PsSweepFreqPulse;
import com.solrotra.nmr.pulseseq.psdata.PsTimeSlice;
import com.solrotra.nmr.routings.RoutingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class PulseSequence implements IPulseSeq {
	Logger                        logger               = LoggerFactory.getLogger(PulseSequence.class);
	/**
	 * Second logger under a fixed name; load failures, power evaluation errors, the sequence dump
	 * and the converted scan dump are written here as well as, or instead of, the class logger.
	 */
	Logger                        log               = LoggerFactory.getLogger("EmcInterface");

	/**
	 * Top-level nodes in sequence order; loadPulseSeq replaces the whole list, and getPsList hands
	 * out this same list rather than a copy.
	 */
	private List<PsSet>           psList               = new LinkedList<PsSet>();
	/**
	 * Declared as HashMap but created as a LinkedHashMap; after a successful load it is whatever
	 * map the loader returned.
	 */
	private HashMap<String, List<String>> channelAtt   = new LinkedHashMap<String, List<String>>();
	private Vector<Integer>       dim_fn               = new Vector<Integer>();
	/**
	 * Shared by every method that evaluates expressions; it keeps the registered parameter maps
	 * between calls and the watched-parameter state used by findFn4Param.
	 */
	private ExprEvaluateor        evaluator            = new ExprEvaluateor();
	/**
	 * Position limit for the per-stage decoupling strings: a 'y' at an index up to and including
	 * this value counts as decoupling on.
	 */
	private int                   stageIndex           = 0;
	private Map<String, Parameter>     psAcquParams    = new LinkedHashMap<String, Parameter>();
	private Map<String, Parameter>     psProcParams    = new LinkedHashMap<String, Parameter>();
	private Map<String, Parameter>     psDefineParams    = new LinkedHashMap<String, Parameter>();
	
	private List<Integer>         ddcHoldOnChannels    = new ArrayList<Integer>();
	/**
	 * Stays -1 until a loaded sequence carries a "dimension" attribute; a later load without that
	 * attribute keeps the previous value.
	 */
	private int                   dimension            = -1;

	/**
	 * Text dump of the sequence, built up by printPulseSeq and printElem through repeated appends.
	 */
	private String pulseSeqInfo                        = "";

    public int getStageIndex() {
    	return stageIndex;
    }
    
    public List<PsSet> getPsList() {
		return psList;
	}

	public HashMap<String, List<String>> getChannelAtt() {
		return channelAtt;
	}
	
	public List<Integer> getDDCHoldOnChannels() {
		return ddcHoldOnChannels;
	}


    /**
     * One instance for the object's whole life; loadPulseSeq pushes each new list and stage index
     * into it.
     */
    private PsShapeManager shapeManager = new PsShapeManager();

    @Override
    public PsShapeManager getShapeManager(){
    	return shapeManager;
    }
    
    /**
     * Only top-level nodes are searched, and the first phase table found wins; null when the
     * sequence has none.
     */
    public PsPhaseTable getPhaseTable() {
    	for (PsSet psset : psList) {
    		if (psset instanceof PsPhaseTable) {
    			return (PsPhaseTable)psset;
    		}
    	}
    	
    	return null;
    }
    
    public Map<String, Parameter> getPsDefineParams() {
    	return psDefineParams;
    }
    
    public int getDimension() {
    	return dimension;
    }
    
	/**
	 * return true, if success to load pulse seqence. return false if failed.
	 */
	public boolean loadPulseSeq(String psText) {
		// A new loader is made for each load; if loading fails, none of the fields change and the
		// previous sequence stays in place.
		PulseSequenceLoader loader = new PulseSequenceLoader();
		boolean isLoader = loader.loadPulseSequence(psText);

		if (isLoader) {
			psList      = loader.getPsList();
			channelAtt  = loader.getChannelAtt();
			// Must be cleared before printing, because printPulseSeq only appends to it.
			pulseSeqInfo = "";
			printPulseSeq(psList);
						
			stageIndex = loader.getStageIndex();
			
			// The shape manager keeps its own reference to the list, so it has to be updated after
			// psList is replaced.
			shapeManager.setPsList(psList);
			shapeManager.setStageIndex(stageIndex);
			
			Map<String, Parameter> psAttributes = loader.getPsAttr();
			if (psAttributes != null && psAttributes.containsKey("dimension")) {
				// The cast assumes the loader stores "dimension" as a ParameterInt; any other type
				// throws ClassCastException.
				ParameterInt dimParam = (ParameterInt)psAttributes.get("dimension");
				dimension = dimParam.getSingleValue();
			}
	
			dim_fn = loader.getDimensionFns();
			psAcquParams = loader.getPsAcquParams();
			psProcParams = loader.getPsProcParams();
			psDefineParams = loader.getPsDefineParams();
			ddcHoldOnChannels = loader.getDDCHoldOnChannels();

		}
		else {
			logger.error("failed to load pulse sequence.");
			log.error("failed to load pulse sequence.");
			UILog.error(Messages.PulseSequence_load_failed);
		}

		return isLoader;
	}
  
	/**
	 * Resolves each transmit channel to a transmitter number through the routings and returns
	 * false, with a UI message, when a channel has no transmitter or two channels share one.
	 */
	public boolean checkTransmChannels(Map<String, Parameter> paraMap) {
		List<Integer> rfChannels = getTransmChannel(paraMap);
		// Channel number to transmitter number for every channel already accepted, kept in
		// insertion order.
		Map<Integer, Integer> rfMap = new LinkedHashMap<>();
				
		RoutingsManager routingManager = new RoutingsManager();
		
		for (int i = 0; i < rfChannels.size(); i++) {
			if (rfMap.containsKey(rfChannels.get(i))) {
				logger.error("some rf channels are repeated.");
				UILog.error(Messages.PulseSequence_rf_repeated);
				return false;
			}
			
			// The full channel list and parameters go to the routing lookup together with the
			// channel; a negative result means no transmitter could be assigned.
			int xmtrNo = routingManager.getXmtrNoByFn(rfChannels.get(i), rfChannels, paraMap);
			if (xmtrNo < 0) {
				logger.error("failed to get the xmtr no of channel " + PsChannel.getChannelNameByNo(rfChannels.get(i)));
				UILog.error(Messages.PulseSequence_failed_get_xmtr + PsChannel.getChannelNameByNo(rfChannels.get(i)));
				return false;
			}
			
			// Example: if channel 1 got transmitter 2 and channel 2 also resolves to 2, this loop
			// finds the clash and the method returns false while handling channel 2.
			for (Integer channNo : rfMap.keySet()) {
				if (rfMap.get(channNo) == xmtrNo) {
					logger.error("can not use xmtr" + xmtrNo + " repreately for " + PsChannel.getChannelNameByNo(channNo) + " and " + PsChannel.getChannelNameByNo(rfChannels.get(i)));
					UILog.error(Messages.PulseSequence_can_not_use + xmtrNo + Messages.PulseSequence_repreately + PsChannel.getChannelNameByNo(channNo) + Messages.PulseSequence_and + PsChannel.getChannelNameByNo(rfChannels.get(i)));
					return false;
				}
			}
			
			rfMap.put(rfChannels.get(i), xmtrNo);
		}

		return true;
	}
	
	/**
	 * get all the transmitting channels. Include decoupling.
	 */
	public List<Integer> getTransmChannel(Map<String, Parameter> paraMap) {
		// Channels are appended in the order they are first found, with no duplicates; pulse
		// channels come first, then decoupling channels.
		List<Integer> transChannels = new LinkedList<Integer>();
		
		for (PsSet ps : psList) {
			findTransmitOrAcquChannes(ps, true, transChannels);
		}
		
		// deal with decoupling
		for (int i=1; i<4; i++) {
			String decStageName = "decon";
			if (i > 1) {
				decStageName = decStageName + String.valueOf(i-1);
			}
			if (paraMap.containsKey(decStageName)) {
				String decStageValue = paraMap.get(decStageName).getStringValue();
				// Each character stands for one stage. Example: decon1 = "ny" with stageIndex 1
				// has 'y' at index 1 ≤ 1, so channel 2 is added; with stageIndex 0 it is not.
				for (int j=0; j<decStageValue.length(); j++) {
					char decOnOff = decStageValue.charAt(j);
					if (decOnOff == 'y') {
						if (j <= stageIndex) {
							if (!transChannels.contains(i)) {
								transChannels.add(i);
							}
						}
					}
				}
			}
		}
		
		return transChannels;
	}

	/**
	 * Builds a map from receiver number to channel number; transmit channels are collected too,
	 * because the receiver lookup needs them.
	 */
	public Map<Integer,Integer> getRecvFnMap(Map<String, Parameter> paraMap) {
		List<Integer> transChannels = new LinkedList<Integer>();
		List<Integer> recvChannels = new LinkedList<Integer>();
		
		for (PsSet ps : psList) {
			findTransmitOrAcquChannes(ps, true, transChannels);
			findTransmitOrAcquChannes(ps, false, recvChannels);
		}
		
		RoutingsManager routings = new RoutingsManager();
        Map<Integer, Integer> fnRecvMap = new LinkedHashMap<>();
		
		for (int i = 0; i < recvChannels.size(); i++) {
			int fn = recvChannels.get(i);
			int recvNo = routings.getRecvNoByFn(fn, transChannels, recvChannels, paraMap);
			// Pairs whose channel or receiver is not positive are dropped; when two channels
			// resolve to the same receiver, the later one overwrites the earlier.
			if (fn > 0 && recvNo > 0) {
				fnRecvMap.put(recvNo, fn);
			}
		}
		
		return fnRecvMap;
		
	}
	
	/**
	 * Only top-level time slices are scanned here; slices inside loops or ifs are not visited.
	 * Each channel appears once, in first-seen order.
	 */
	public List<Integer> getFnsOfShapedPulses(){
		List<Integer> fnChannels = new LinkedList<Integer>();
		
		for (PsSet ps : psList) {
			if (ps instanceof PsTimeSlice) {
				Map<Integer, List<PsElem>> chanMap = ((PsTimeSlice) ps).getPsChannelMap();
				for (Integer chanNo : chanMap.keySet()) {
					List<PsElem> elems = chanMap.get(chanNo);
		        	for (PsElem elem : elems) {
		        		if (elem instanceof PsShapedPulse && !fnChannels.contains(chanNo)){
		        			fnChannels.add(chanNo);
		        		}
		        	}
				}
			}
		}
		
		
		return fnChannels;
		
	}
	
	/**
	 * get all the receiving channels.
	 */
	public List<Integer> getRecvChannel() {
		List<Integer> recvChannels = new LinkedList<>();

		for (PsSet ps : psList) {
			findTransmitOrAcquChannes(ps, false, recvChannels);
		}
		return recvChannels;
	}
	
	/**
	 * Returns the first channel, scanning top-level slices, whose power expression is exactly
	 * powerParaName, or -1.
	 */
	public int getFnNo4PulsePower (String powerParaName) {
		int fn = -1;
		
		for (PsSet ps : psList) {
			if (ps instanceof PsTimeSlice) {
				Map<Integer, List<PsElem>> chanMap = ((PsTimeSlice) ps).getPsChannelMap();
				for (Integer chanNo : chanMap.keySet()) {
					String pulsePowerName = "";
					List<PsElem> elems = chanMap.get(chanNo);
		        	// pulsePowerName is overwritten for each pulse-type element, so only the last
		        	// pulse, shaped pulse or composite in a channel's list is compared. Example:
		        	// powers "pl1" then "pl2" on one channel match only "pl2".
		        	for (PsElem elem : elems) {
		        		if (elem instanceof PsPulse) {
		        			pulsePowerName = ((PsPulse) elem).power;
		        		}
		        		else if (elem instanceof PsShapedPulse) {
		        			pulsePowerName = ((PsShapedPulse) elem).power;
		        		}
		        		else if (elem instanceof PsComposite) {
		        			pulsePowerName = ((PsComposite) elem).power;
		        		}
		        	}
		        	
		        	if (!pulsePowerName.isEmpty()) {
		        		if (powerParaName.equals(pulsePowerName)) {
		        			fn = chanNo;
		        			return fn;
		        		}
		        	}
				}
			}
		}

		// to deal with decplvlx
		if (fn==-1 && powerParaName.startsWith("decplvl")) {
			int startIndex = "decplvl".length();
			String strNum = powerParaName.substring(startIndex);
			if (strNum.isEmpty()) {
				fn = 1;
			}else if (strNum.matches("[0-9]+")){
				fn = Integer.valueOf(strNum) + 1;
			}
		}

		return fn;
	}
	
	
	/**
	 * Registers the parameter maps on the shared evaluator without converting anything;
	 * getMaxPower and getFnNo4PulsePower-style evaluations then use these values.
	 */
	public void setParameters(Map<String, Parameter> singleParas, Map<String, Parameter> wholeParas) {
		evaluator.setWholeParaMap(wholeParas);
		evaluator.registerAcquParaMap(singleParas);
	}
		
	/**
	 * Converts the sequence for one scan into interface elements for each channel, written into
	 * seqInterfaces; on any failure it returns false after logging, and seqInterfaces may then be
	 * partly filled.
	 */
	public boolean convertPulSeq(Map<String, Parameter> singleParas, Map<String, Parameter> wholeParas, Map<String, Parameter> defineParas, int scanNo, Map<Integer, List<InterfaceElem>> seqInterfaces, Map<String, Double> instParaMap, Map<Integer, Long> comPulseUnitTimeMap, PulSeqInfo psInfo, StringBuffer errorMsg) {
		
		logger.debug("convert pulseq begin scan " + scanNo);
		
		// Registration has to come before the define evaluation and the max-power loop below,
		// because both read parameters through the evaluator.
		evaluator.setWholeParaMap(wholeParas);
		evaluator.registerAcquParaMap(singleParas);
		
		Map<String, Parameter> instParamMap = InstParamManager.getInstance().getInstParaMap();
		evaluator.registerInstParaMap(instParamMap);		
		// Defines are evaluated against the maps registered just above; a failure stops the
		// conversion before any routing check.
		if (!evaluator.registerEvalDefineParams(defineParas)) {
			logger.error("failed to evaluate the defines of the pulse sequence.");
			UILog.error(Messages.PulseSequence_failed_convert + scanNo);
			return false;
		}
		
		// Transmitter routing is checked before any power is evaluated, so an invalid routing
		// fails fast.
		if (!checkTransmChannels(singleParas)) {
			logger.error(Messages.PulseSequence_CheckRf_Failed);
			return false;
		}
    
		// This calibration map is only passed to the Q2 converter; getMaxPower fetches its own
		// copy for each channel.
		Map<String, Map<Double, Double>> powerCalMap = getPowerCalMap();
		
		Map<Integer, Double> maxPowers = new LinkedHashMap<>();
		// getMaxPower answers -1000 for channels outside 1 to 4 and for channels with no power,
		// which the clamp below turns into 0; so channels 5 to 12 always get 0 here.
		for (int i = 1; i <= 12; i++) {
			double maxPower = 0;
			try {
				maxPower = getMaxPower(i, singleParas);
				if (maxPower < 0) {
					maxPower = 0;
				}
				
				maxPowers.put(i, maxPower);
			} catch (Exception e) {
				logger.error(e.getMessage());
				return false;
			}
		}

		boolean result = false;
		// The Q2 console uses its own converter, which also receives the power calibration map;
		// both converters share this evaluator.
		if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			PulSeqConverterQ2 converter =  new PulSeqConverterQ2(evaluator);
			result = converter.convert(scanNo, psList, singleParas, stageIndex, maxPowers, powerCalMap, seqInterfaces, instParaMap, comPulseUnitTimeMap, psInfo, errorMsg);
		}
		else { 
			PulSeqConverter converter =  new PulSeqConverter(evaluator);
		    result = converter.convert(scanNo, psList, singleParas, stageIndex, maxPowers, seqInterfaces, instParaMap, comPulseUnitTimeMap, psInfo, errorMsg);
		}
		
		if (result) {
			logger.debug("####################seq scan " + scanNo + " begin#######################");
			// On success the converted elements are dumped to both debug logs, framed by begin and
			// end markers for the scan.
			PulSeqUtil psUtil = new PulSeqUtil();
			String seqInfo = psUtil.dumpPulSeq(seqInterfaces);
			logger.debug(seqInfo);
			log.debug(seqInfo);
			logger.debug("####################seq scan " + scanNo + " end#######################");
		}
		else {
			UILog.error(Messages.PulseSequence_failed_convert + scanNo);
			logger.error("failed to convert pulse sequece for scan " + scanNo);
		}
		
		logger.debug("convert pulseq end scan " + scanNo);
		
		return result;
	}
	
	/**
	 * Calibrates a power for a channel through the calibration table of that channel's nucleus;
	 * the nucleus comes from "nuc" for channel 1 and "nuc<n-1>" above it, so channel 3 reads
	 * "nuc2".
	 */
	private double getCorrectedPower(double originalPower, int channelNo, Map<String, Parameter> parameters, Map<String, Map<Double, Double>> powerCalMap) {
		// Without a calibration map or parameters the power passes through unchanged.
		if (powerCalMap == null || powerCalMap.isEmpty() || parameters == null) {
			return originalPower;
		}
			
		String nuc = "nuc";
		if (channelNo > 1) {
			nuc = nuc + String.valueOf(channelNo-1);
		}
		if (!parameters.containsKey(nuc)) {
			return originalPower;
		}
		// The cast assumes the nucleus parameter holds a String value.
		String nucName = (String)parameters.get(nuc).getSingleValue();
	
		Map<Double, Double> powerMap = null;
		
		if (powerCalMap.containsKey(nucName)) {
			powerMap = powerCalMap.get(nucName);
		}
	
		if (powerMap == null || powerMap.isEmpty()) {
			return originalPower;
		}
		
		// There is no interpolation: only a table input within 1e-4 of the power is replaced by
		// its calibrated value. Example: 30.00005 matches key 30.0, while 30.5 with keys 30 and 31
		// is returned as 30.5.
		for (Double inputPower : powerMap.keySet()) {
			if (Math.abs(inputPower-originalPower) < 0.0001) {
				return powerMap.get(inputPower);
			}
		}
		
		return originalPower;
	}

	/**
	 * Returns the larger of the incoming maxPower and every calibrated power found for the channel
	 * in this node; loop and if contents are searched recursively, whatever the loop count or if
	 * condition.
	 */
	private double getMaxPowerInPsSet(int channelNo, PsSet psSet, double maxPower, Map<String, Parameter> parameters, Map<String, Map<Double, Double>> powerCalMap) throws Exception {
		if (psSet instanceof PsTimeSlice) {
			PsTimeSlice timeslice = (PsTimeSlice) psSet;
			if (!timeslice.getPsChannelMap().containsKey(channelNo)) {
				return maxPower;
			}
			List<PsElem> elems = timeslice.getPsChannelMap().get(channelNo);
			if (null == elems) {
				return maxPower;
			}
			for(int i = 0; i < elems.size(); i ++){ 
				PsElem elem = elems.get(i);
				if (null == elem) {
					continue;
				}
				String pulPower = "";
				if (elem instanceof PsPulse) {
					pulPower = ((PsPulse)elem).power;
				}else if (elem instanceof PsShapedPulse){
					pulPower = ((PsShapedPulse)elem).power;
				}else if (elem instanceof PsComposite) {
					pulPower = ((PsComposite)elem).power;
				}else if(elem  instanceof PsSweepFreqPulse){
					pulPower = ((PsSweepFreqPulse)elem).power;
				}else if (elem instanceof PsRfDetectPulse) {
					pulPower = ((PsRfDetectPulse)elem).power;
				}else {
					continue;
				}
				
				// Power strings are evaluated through the shared evaluator; a null result throws,
				// which convertPulSeq and checkRFPulses turn into a false result.
				Double power = (Double)evaluator.evaluate(pulPower);
				if (null == power) {
					log.error("failed to evaluate power.");
					throw new Exception("failed to evaluate power.");
				}
				double pwrValue = power;
				
				pwrValue = getCorrectedPower(pwrValue, channelNo, parameters, powerCalMap);
				if (pwrValue > maxPower) {
					maxPower = pwrValue;
				}
			}
		}else if (psSet instanceof PsLoop) {
			PsLoop psLoop = (PsLoop)psSet;
			List<PsSet> loopContent = psLoop.getContent();
			for (int i = 0; i < loopContent.size(); i++) {
				double loopPwr = getMaxPowerInPsSet(channelNo, loopContent.get(i), maxPower, parameters, powerCalMap);
				if (loopPwr > maxPower) {
					maxPower = loopPwr;
				}
			}//for
		}else if (psSet instanceof PsIf) {
			PsIf psIf = (PsIf)psSet;
			List<PsSet> ifContent = psIf.getContent();
			for (int i = 0; i < ifContent.size(); i++) {
				double ifPwr = getMaxPowerInPsSet(channelNo, ifContent.get(i), maxPower, parameters, powerCalMap);
				if (ifPwr > maxPower) {
					maxPower = ifPwr;
				}
			}//for
		}
		
		return maxPower;
	}
	
	/**
	 * Returns the highest calibrated power on a channel from pulses and active decoupling, rounded
	 * up and capped; -1000 means nothing was found or the channel is outside 1 to 4.
	 */
	public double getMaxPower(int channelNo, Map<String, Parameter> parameters) throws Exception {
		
		Map<String, Map<Double, Double>> powerCalMap = getPowerCalMap();
		
		if (channelNo < 1 || channelNo > 4) {
			return -1000;
		}

		// -1000 is the floor sentinel; it comes out unchanged when no power source is found,
		// because regulizeMaxPower leaves whole numbers alone and -1000 is under any cap.
		double maxPower = -1000;
		
		for (int i = 0; i < psList.size(); i++) {
			double psSetMaxPower = getMaxPowerInPsSet(channelNo, psList.get(i), maxPower, parameters, powerCalMap);
			if (psSetMaxPower > maxPower) {
				maxPower = psSetMaxPower;
			}
		}//for
		
		//get the power of decoupling channels
		String decOnOffName = "decon";		
		String decPlvlName = "decplvl";
		
		// Channel 1 uses "decon" and "decplvl"; channel n above 1 uses the suffix n-1, for example
		// "decon2" and "decplvl2" for channel 3.
		if (channelNo > 1) {
			decOnOffName = decOnOffName + String.valueOf(channelNo-1);
			decPlvlName  = decPlvlName  + String.valueOf(channelNo-1);
		}
		if (parameters.containsKey(decOnOffName)) { // for decoupling
			Parameter decOnOffParam = parameters.get(decOnOffName);
			String decOnOff = decOnOffParam.getStringValue();
			if (decOnOff.indexOf("y") != -1) { // decoupling
				// Decoupling power counts when any 'y' falls at or before stageIndex, as in
				// getTransmChannel. Example: "nny" with stageIndex 1 is ignored.
				int firstIndex = decOnOff.indexOf("y");
				if (firstIndex <= stageIndex) {
					if (parameters.containsKey(decPlvlName)) {
					  Parameter decPlvl = parameters.get(decPlvlName);
					  // The cast assumes the decoupling level parameter holds a Double value.
					  Double power = (Double)decPlvl.getSingleValue();
					  
					  double decPwrValue = getCorrectedPower(power, channelNo, parameters, powerCalMap);
					  if (decPwrValue > maxPower) {
						  maxPower = decPwrValue;
					  }
					}
				}
			}
		}
		
		// The cap comes from the "max" attribute of "plvl1" when that parameter exists, or 63
		// otherwise, and applies to every channel.
		double maxValue = 63;
		if (parameters.containsKey("plvl1")) {
			maxValue =  Double.valueOf(parameters.get("plvl1").getAttributes().get("max"));
		}
		
		maxPower = regulizeMaxPower(maxPower, maxValue);
		
		return maxPower;
	}

	/**
	 * Rounds a fractional power up and caps it at maxValue. Example: 12.3 becomes 13; 12.0004
	 * stays 12.0004 because it is within 0.001 of a whole number; 70 with a cap of 63 becomes 63.
	 */
	private double regulizeMaxPower(double maxPower, double maxValue){
		double regMaxPower = maxPower;
		
		// round a fractional power up to the next whole value
		if (Math.abs(maxPower - Math.round(maxPower)) > 0.001) {
			regMaxPower = Math.ceil(maxPower);
		}
		if (regMaxPower > maxValue) {
			regMaxPower = maxValue;
		}
		return regMaxPower;
	}

	public Vector<Integer> getDimensionFns() {
		return dim_fn;
	}
	
	/**
	 * Only top-level slices are scanned, and a shaped pulse is added each time it occurs, so
	 * duplicates are kept.
	 */
	public List<PsShapedPulse>getAllShapedPulses(){
		List<PsShapedPulse> listShapedPulse = new LinkedList<PsShapedPulse>();
		
		for (int i = 0; i < psList.size(); i++) {
			PsSet psSet = psList.get(i);
			if (psSet instanceof PsTimeSlice) {
				Map<Integer, List<PsElem>> chanMap = ((PsTimeSlice) psSet).getPsChannelMap();
				for (Integer chanNo : chanMap.keySet()) {
 		           	List<PsElem> elems = chanMap.get(chanNo);
		        	for (PsElem elem : elems) {
		        		if (elem instanceof PsShapedPulse) {
		        			listShapedPulse.add((PsShapedPulse)elem);		        			
		        		}
		        	}
				}				
			}
		}		
		
		return listShapedPulse;
	}
	
	/**
	 * Shape names of RF shaped pulses, found recursively through loops and ifs, without duplicates
	 * and in first-seen order.
	 */
	public List<String> getRfShapeParaName() {
		List<String> listParaName = new ArrayList<>();		
		
		for (PsSet ps : psList) {
			findRfShapeParaNames(ps, listParaName);
		}
		
		return listParaName;		
	}
	
	/**
	 * Shape names of shaped gradients, gathered the same way as the RF shape names.
	 */
	public List<String> getGradShapeParaName() {
		List<String> listParaName = new ArrayList<>();		
		
		for (PsSet ps : psList) {
			findGradShapeParaNames(ps, listParaName);
		}
		return listParaName;
	}
	
	/**
	 * The shape field of every composite pulse, found recursively and deduplicated.
	 */
	public List<String> getCompositePsoFileNames() {
		List<String> listParaName = new ArrayList<>();		
		
		for (PsSet ps : psList) {
			findPsoFiles(ps, listParaName);
		}
		return listParaName;
	}
	
	public Map<String, Parameter> getPsAcquParams() {
		return psAcquParams;
	}
	
	public Map<String, Parameter> getPsProcParams() {
		return psProcParams;
	}
	
	/**
	 * For each transmitter channel in the converted elements, computes the average power and duty
	 * cycle and checks them with RFUtil.checkRF; returns false at the first failing channel or on
	 * any exception.
	 */
	public boolean checkRFPulses(List<Integer> usedFns, Map<String, Parameter> paraMap, Map<Integer, List<InterfaceElem>> seqElemsOnEMC, long totalTime) {

		logger.debug("seqElemsOnEMC.size() = " + seqElemsOnEMC.size() + ", totalTime = " + totalTime);
		// Element-map keys in this range are treated as transmitters: 5 to 8, or 5 to 9 on the Q2
		// console.
		int xmtrNoStart = 5;
		int xmtrNoEnd = 8;
		if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			xmtrNoStart = 5;
			xmtrNoEnd = 9;
		}

		try {
				
			for (Map.Entry<Integer, List<InterfaceElem>> entry : seqElemsOnEMC.entrySet()) {
				Integer channel = entry.getKey();
				List<InterfaceElem> elems = entry.getValue();
				long pw = -1; // default value error in spectrometer
				double pulsePower = -1; // default value error in spectrometer
				// New lists are created for each channel entry, so the clear calls below start
				// from empty lists anyway.
				List<Double> listPower = new ArrayList<>();
				List<Double> listPw = new ArrayList<>();
				if (channel >= xmtrNoStart && channel <= xmtrNoEnd) {
					listPower.clear();
					listPw.clear();
					for (int i = 0; i < elems.size(); i++) {
						pw = -1; // default value error in spectrometer
						pulsePower = -1; // default value error in spectrometer
						InterfaceElem elem = elems.get(i);
						// element types: 1 = pulse, 4 = shaped pulse, 10 = composite pulse
						if (elem.elemType == 1) {
							pw = ((InterfacePulse) elem).duration;
							// Power is scaled by 1e-6 and later multiplied by the channel's
							// maximum power in watts, so it acts as a fraction of that maximum.
							pulsePower = ((InterfacePulse)elem).power * 1e-6;
							listPw.add((double) pw);
							listPower.add(pulsePower);
						} else if (elem.elemType == 4) {
							pw = ((InterfaceShapedPulse) elem).duration;
							pulsePower = ((InterfaceShapedPulse) elem).power * 1e-6;
							listPw.add((double) pw);
							listPower.add(pulsePower);
						} else if (elem.elemType == 10) {
							pw = ((InterfaceCompositePulse) elem).duration;
							pulsePower = ((InterfaceCompositePulse) elem).power * 1e-6;
							listPw.add((double) pw);
							listPower.add(pulsePower);
						} 
					}
									
					// Channels with no pulses are not checked at all.
					if (listPw.size() > 0) {
					
						// Key-to-transmitter mapping: key 5 is transmitter 1 normally, but
						// transmitter 0 on the Q2 console.
						int xmtrNo = channel - 5 + 1;
						if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
							xmtrNo = channel - 5;
						}
						
						RoutingsManager routings = new RoutingsManager();		
						int Fn = routings.getFnByXmtrNo(xmtrNo, usedFns, paraMap);
						if (Fn <= 0) {
							logger.error("invalid Fn = " + Fn);
							return false;
						}
						
						// Channel 1 reads "nuc" and "frqb"; channel n above 1 reads "nuc<n-1>" and
						// "frqb<n-1>".
						String nucPara = "nuc";
						String baseFreqMHzPara = "frqb";
						if (Fn > 1) {
							nucPara = nucPara + (Fn - 1);
							baseFreqMHzPara = baseFreqMHzPara + (Fn - 1);
						}
						
						if (!paraMap.containsKey(baseFreqMHzPara) || !paraMap.containsKey(nucPara)) {
							logger.error("para map does not contain " + baseFreqMHzPara + ", " + nucPara);
							return false;
						}
						
						String nuc = paraMap.get(nucPara).getStringValue();
						Double baseFrqMHz = (Double)paraMap.get(baseFreqMHzPara).getSingleValue();
						String rfAmpID = routings.getRFAmpIDByXmtrNo(xmtrNo);
						if (rfAmpID.isEmpty()) {
							logger.error("failed to get rfAmp ID");
							return false;
						}
						
						// When the channel's nucleus is the lock nucleus, the lock amplifier is
						// used instead of the routed one.
						if (nuc.equals(NMRGlobal.getInstance().getLockNucleus())) {
							rfAmpID = "rfamp_Lock";
						}
						int ampChannNo = RFUtil.getChannelNoByName(rfAmpID);
						if (ampChannNo <= 0) {
							logger.error("invalid ampChannNo = " + ampChannNo);
							return false;
						}
						
						// The maximum power is evaluated again for the resolved channel; an
						// evaluation failure throws and is caught below as a failed check.
						double maxPowerdB = getMaxPower(Fn, paraMap);
						if (maxPowerdB < 0) {
							maxPowerdB = 0;
						}
						double maxPowerWatt = RFUtil.powerDb2Watt(ampChannNo, maxPowerdB, 1);
						
						double totalEnerge = 0;
						double totalPulseWidth = 0;
						
						// The 1e-9 factor applies to both energy and width, so it cancels in the
						// average. Example: widths 1000 and 3000 at fractions 0.5 and 1.0 of 100 W
						// give 3.5e-4 / 4e-6 = 87.5 W.
						for (int j = 0; j < listPw.size(); j++ ) {
							double pulseWidth = listPw.get(j);
							double pwrWatt = listPower.get(j) * maxPowerWatt;
							double energe = pulseWidth * pwrWatt * 1e-9;
							totalEnerge += energe;
							totalPulseWidth += pulseWidth * 1e-9;
						}
						
						double avgPowerWatt = totalEnerge / totalPulseWidth;
						double avgPowerdB = RFUtil.powerWatt2Db(ampChannNo, avgPowerWatt, 1);
						// Duty is total pulse width over totalTime in the same units. Example:
						// 4000 of pulses in 400000 total gives 0.01.
						double duty = 1e9 * totalPulseWidth / totalTime;
						
						logger.debug("RFUtil.checkRF before average maxPowerdB = " + maxPowerdB + ", maxPowerWatt = " + maxPowerWatt);
						logger.debug("RFUtil.checkRF after average avgPowerdB = " + avgPowerdB + ", baseFrqMHz = " + baseFrqMHz + ", ampChannNo = " + ampChannNo + ", duty = " + duty);
						
						boolean result = RFUtil.checkRF(avgPowerdB, baseFrqMHz, ampChannNo, duty);
						if (!result) {
							logger.error("Failed to check rf power,  channel " + channel + ", duty = " + duty + ", baseFrqMHz = " + baseFrqMHz);
							return false;
						}
					}
				}
			}
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
			logger.error("Failed to check rf power: " + e.getMessage());
		}
		
		return false;
	}
	
	
	
	/**
	 * Marks paraName as watched, then evaluates each expression of each element in top-level
	 * slices in a fixed field order and returns the first channel whose expression used the
	 * parameter, or -1.
	 */
	private int findFn4Param(String paraName) {
		evaluator.watchParameter(paraName);
		
		for (int i = 0; i < psList.size(); i++) {
			PsSet psSet = psList.get(i);
			if (psSet instanceof PsTimeSlice) {
				Map<Integer, List<PsElem>> chanMap = ((PsTimeSlice) psSet).getPsChannelMap();
				
				for (Integer chanNo : chanMap.keySet()) {
 		           	List<PsElem> elems = chanMap.get(chanNo);
		        	for (PsElem elem : elems) {
		        		if (elem instanceof PsDelay) {
		        			System.out.println(evaluator.evaluate(((PsDelay) elem).duration));
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}

		        		}
		        		if (elem instanceof PsPulse) {
		        			evaluator.evaluate(((PsPulse) elem).duration);	        			
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}
		        			evaluator.evaluate(((PsPulse) elem).offset);
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}
		        			evaluator.evaluate(((PsPulse) elem).phase);
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}
		        			evaluator.evaluate(((PsPulse) elem).power);
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}
		        		}
		        		if (elem instanceof PsShapedPulse) {
		        			evaluator.evaluate(((PsShapedPulse) elem).duration);
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}
		        			evaluator.evaluate(((PsShapedPulse) elem).offset);
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}
		        			evaluator.evaluate(((PsShapedPulse) elem).phase);
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}
		        			evaluator.evaluate(((PsShapedPulse) elem).power);
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}
		        		}
		        		if (elem instanceof PsComposite) {
		        			evaluator.evaluate(((PsComposite) elem).duration);
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}
		        			evaluator.evaluate(((PsComposite) elem).offset);
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}
		        			evaluator.evaluate(((PsComposite) elem).phase);
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}
		        			evaluator.evaluate(((PsComposite) elem).power);
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}
		        		}
		        		if (elem instanceof PsGradient) {
		        			evaluator.evaluate(((PsGradient) elem).duration);
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}
		        			evaluator.evaluate(((PsGradient) elem).amplitude);
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}
		        		}
		        		if (elem instanceof PsShapedGradient) {
		        			evaluator.evaluate(((PsShapedGradient) elem).duration);
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}
		        			evaluator.evaluate(((PsShapedGradient) elem).amplitude);
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}
		        		}
		        		if (elem instanceof PsShim) {
		        			evaluator.evaluate(((PsShim) elem).duration);
		        			if (evaluator.isParamEvaluated()) {
		        				return chanNo;
		        			}
		        		}
		        	}
				}				
			}
		}
		return -1;
	}
	
	/**
	 * Appends channels holding transmitting elements (isTransmit) or receiving elements to the
	 * list, recursing through if and loop contents; sweep-frequency and RF-detect pulses count on
	 * both sides.
	 */
	private void findTransmitOrAcquChannes(PsSet psSet, boolean isTransmit, List<Integer> channels) {
		if (psSet == null || channels == null) {
			logger.error("psSet == null || channels == null");
			return;
		}
		
		if (psSet instanceof PsTimeSlice) {
			Map<Integer, List<PsElem>> chanMap = ((PsTimeSlice) psSet).getPsChannelMap();
			
			for (Integer chanNo : chanMap.keySet()) {
	           	List<PsElem> elems = chanMap.get(chanNo);
	        	for (PsElem elem : elems) {
	        		if (isTransmit) {
	        			if (elem instanceof PsPulse
	        					|| elem instanceof PsComposite
	        					|| elem instanceof PsShapedPulse
	        					|| elem  instanceof PsSweepFreqPulse
	        					|| elem instanceof PsRfDetectPulse) {
	        				// The contains check keeps each channel once, in first-seen order
	        				// across the whole walk.
	        				if (!channels.contains(chanNo)) {
	        					channels.add(chanNo);
	        				}
	        			}
	        		}
	        		else {
	        			if (elem instanceof PsAcquire
	        					|| elem  instanceof PsSweepFreqPulse
	        					|| elem instanceof PsRfDetectPulse) {
	        				if (!channels.contains(chanNo)) {
	        					channels.add(chanNo);
	        				}
	        			}
	        		}
	        	}
			}
		}
		else if (psSet instanceof PsIf) {
			List<PsSet> psContent = ((PsIf) psSet).getContent();
        	for (PsSet ps : psContent) {
        		findTransmitOrAcquChannes(ps, isTransmit, channels);
        	}
		}
		else if (psSet instanceof PsLoop) {
			List<PsSet> psContent = ((PsLoop) psSet).getContent();
        	for (PsSet ps : psContent) {
        		findTransmitOrAcquChannes(ps, isTransmit, channels);
        	}
		}
		
		return; 
	}
	
	/**
	 * Collects the shape names of shaped gradients recursively, adding each name once.
	 */
	private void findGradShapeParaNames(PsSet psSet, List<String> gradShapeParaNames) {
		if (psSet == null || gradShapeParaNames == null) {
			logger.error("psSet == null || gradShapeParaNames == null");
			return;
		}
		
		if (psSet instanceof PsTimeSlice) {
			Map<Integer, List<PsElem>> chanMap = ((PsTimeSlice) psSet).getPsChannelMap();
			
			for (Integer chanNo : chanMap.keySet()) {
	           	List<PsElem> elems = chanMap.get(chanNo);
	        	for (PsElem elem : elems) {
	        		if (elem instanceof PsShapedGradient) {
	        			String gradShape = ((PsShapedGradient) elem).shape;
	        			if (!gradShapeParaNames.contains(gradShape)) {
	        				gradShapeParaNames.add(gradShape);
	        			}
	        		}
	        	}
			}
		}
		else if (psSet instanceof PsIf) {
			List<PsSet> psContent = ((PsIf) psSet).getContent();
        	for (PsSet ps : psContent) {
        		findGradShapeParaNames(ps, gradShapeParaNames);
        	}
		}
		else if (psSet instanceof PsLoop) {
			List<PsSet> psContent = ((PsLoop) psSet).getContent();
        	for (PsSet ps : psContent) {
        		findGradShapeParaNames(ps, gradShapeParaNames);
        	}
		}
		
		return; 
	}
	
	/**
	 * Collects the shape names of RF shaped pulses recursively, adding each name once.
	 */
	private void findRfShapeParaNames(PsSet psSet, List<String> rfShapeParaNames) {
		if (psSet == null || rfShapeParaNames == null) {
			logger.error("psSet == null || rfShapeParaNames == null");
			return;
		}
		
		if (psSet instanceof PsTimeSlice) {
			Map<Integer, List<PsElem>> chanMap = ((PsTimeSlice) psSet).getPsChannelMap();
			
			for (Integer chanNo : chanMap.keySet()) {
	           	List<PsElem> elems = chanMap.get(chanNo);
	        	for (PsElem elem : elems) {
	        		if (elem instanceof PsShapedPulse) {
	        			String pulShape = ((PsShapedPulse) elem).shape;
	        			if (!rfShapeParaNames.contains(pulShape)) {
	        				rfShapeParaNames.add(pulShape);
	        			}
	        		}
	        	}
			}
		}
		else if (psSet instanceof PsIf) {
			List<PsSet> psContent = ((PsIf) psSet).getContent();
        	for (PsSet ps : psContent) {
        		findRfShapeParaNames(ps, rfShapeParaNames);
        	}
		}
		else if (psSet instanceof PsLoop) {
			List<PsSet> psContent = ((PsLoop) psSet).getContent();
        	for (PsSet ps : psContent) {
        		findRfShapeParaNames(ps, rfShapeParaNames);
        	}
		}
		
		return; 
	}
	
	/**
	 * Collects the shape field of composite pulses recursively, adding each value once.
	 */
	private void findPsoFiles(PsSet psSet, List<String> psoFileNames) {
		if (psSet == null || psoFileNames == null) {
			logger.error("psSet == null || psoFileNames == null");
			return;
		}
		
		if (psSet instanceof PsTimeSlice) {
			Map<Integer, List<PsElem>> chanMap = ((PsTimeSlice) psSet).getPsChannelMap();
			
			for (Integer chanNo : chanMap.keySet()) {
	           	List<PsElem> elems = chanMap.get(chanNo);
	        	for (PsElem elem : elems) {
	        		if (elem instanceof PsComposite) {
	        			String pulShape = ((PsComposite) elem).shape;
	        			if (!psoFileNames.contains(pulShape)) {
	        				psoFileNames.add(pulShape);
	        			}
	        		}
	        	}
			}
		}
		else if (psSet instanceof PsIf) {
			List<PsSet> psContent = ((PsIf) psSet).getContent();
        	for (PsSet ps : psContent) {
        		findPsoFiles(ps, psoFileNames);
        	}
		}
		else if (psSet instanceof PsLoop) {
			List<PsSet> psContent = ((PsLoop) psSet).getContent();
        	for (PsSet ps : psContent) {
        		findPsoFiles(ps, psoFileNames);
        	}
		}
		
		return; 
	}
	
	/**
	 * Appends an XML-like text form of the nodes to pulseSeqInfo; because it calls itself for
	 * loops and ifs, each nested call also logs the text built so far.
	 */
	private void printPulseSeq(List<PsSet> psSets) {
		for (PsSet psSet : psSets) {
			if (psSet instanceof PsTimeSlice) {
				Map<Integer, List<PsElem>> map = ((PsTimeSlice) psSet).getPsChannelMap();
				// Each channel of a slice is written inside its own Slice block, so a slice with
				// two channels yields two blocks.
				for (Integer integer : map.keySet()) {
					
					pulseSeqInfo = pulseSeqInfo + ("<Slice>" + "\n");					
					printElem(map.get(integer));
					pulseSeqInfo = pulseSeqInfo + ("</Slice>" + "\n");
					
				}
			} else if (psSet instanceof PsLoop) {
				
				PsLoop psLoop = (PsLoop) psSet;
				pulseSeqInfo = pulseSeqInfo + ("<Loop count=" + psLoop.count + " index=" + psLoop.index + ">" + "\n");				
				printPulseSeq(psLoop.getContent());
				pulseSeqInfo = pulseSeqInfo + ("</Loop>" + "\n");				

			} else if (psSet instanceof PsIf) {
				
				PsIf psIf = (PsIf) psSet;				
				pulseSeqInfo = pulseSeqInfo + ("<If condition=" + psIf.codition + ">" + "\n");								
				printPulseSeq(psIf.getContent());				
				pulseSeqInfo = pulseSeqInfo + ("</If>" + "\n");

			} else if (psSet instanceof PsPhaseTable) {
				PsPhaseTable psPhaseTable = (PsPhaseTable) psSet;
				Map<String, Parameter> phaseMap = psPhaseTable.getPhaseMap();
				pulseSeqInfo = pulseSeqInfo + ("<PhaseTables>" + "\n");

				for (String key : phaseMap.keySet()) {
					Parameter parameter = phaseMap.get(key);
				
					pulseSeqInfo = pulseSeqInfo +
					("PhaseTable" + " " + "id=" + key + " "+ "value="+ parameter.getValue() + "\n");					
				}
				pulseSeqInfo = pulseSeqInfo + ("</PhaseTables>" + "\n");
			}
		}
		
		log.debug(pulseSeqInfo);
	}
	
	/**
	 * Writes one line for each element; sweep-frequency and RF-detect pulses are written as Pulse
	 * lines, and gradient and shim lines use the upper-cased channel name as their tag.
	 */
	private void printElem(List<PsElem> psElems) {
		
		for (PsElem psElem : psElems) {
			
			if (psElem instanceof PsDelay) {
				PsDelay psDelay = (PsDelay) psElem;
				pulseSeqInfo = pulseSeqInfo +
						("<Delay" + " " +
						"channel=" + PsChannel.getChannelNameByNo(psDelay.channelNo) + " " +
						"duration=" + psDelay.duration + " " +
						"align=" + getAlign(psDelay.dockType) + "/>" + "\n");
			}else if(psElem instanceof PsPulse) {
				PsPulse psPulse = (PsPulse)psElem;
				pulseSeqInfo = pulseSeqInfo +
						("<Pulse" + " " +
						"channel=" + PsChannel.getChannelNameByNo(psPulse.channelNo) + " " +
						"duration=" + psPulse.duration + " " +
						"align=" + getAlign(psPulse.dockType) + " " +
						"power=" + psPulse.power + " "+
						"phase=" + psPulse.phase + " "+
						"offset=" + psPulse.offset + "/>" + "\n");
			}else if(psElem instanceof PsSweepFreqPulse) {
				PsSweepFreqPulse psPulse = (PsSweepFreqPulse)psElem;
				pulseSeqInfo = pulseSeqInfo +
						("<Pulse" + " " +
						"channel=" + PsChannel.getChannelNameByNo(psPulse.channelNo) + " " +
						"duration=" + psPulse.duration + " " +
						"align=" + getAlign(psPulse.dockType) + " " +
						"power=" + psPulse.power + " "+
						"phase=" + psPulse.phase + " "+
						"freq=" + psPulse.freq + " "+
						"bandwidth=" + psPulse.bandwidth + " "+
						"freqnum=" + psPulse.freqnum + "/>" + "\n");
			}else if(psElem instanceof PsRfDetectPulse) {
				PsRfDetectPulse psPulse = (PsRfDetectPulse)psElem;
				pulseSeqInfo = pulseSeqInfo +
						("<Pulse" + " " +
						"channel=" + PsChannel.getChannelNameByNo(psPulse.channelNo) + " " +
						"duration=" + psPulse.duration + " " +
						"align=" + getAlign(psPulse.dockType) + " " +
						"power=" + psPulse.power + " "+
						"phase=" + psPulse.phase + " "+
						"offset=" + psPulse.offset + "/>" + "\n");
			}
			else if (psElem instanceof PsShapedPulse){
				PsShapedPulse shPulse = (PsShapedPulse)psElem;
				pulseSeqInfo = pulseSeqInfo +
						("<Pulse" + " " +
						"channel=" + PsChannel.getChannelNameByNo(shPulse.channelNo) + " " +
						"duration=" + shPulse.duration + " " +
						"align=" + getAlign(shPulse.dockType) + " " + 
						"power=" + shPulse.power + " "+
						"phase=" + shPulse.phase + " "+
						"offset=" + shPulse.offset + " "+
						"shape=" + shPulse.shape + "/>" + "\n");
			}else if(psElem instanceof PsComposite) {
				PsComposite psComposite = (PsComposite)psElem;
				pulseSeqInfo = pulseSeqInfo +
						("<CompositePulse" + " " +
						"channel=" + PsChannel.getChannelNameByNo(psComposite.channelNo) + " " +
						"duration=" + psComposite.duration + " " +
						"align=" + getAlign(psComposite.dockType) + " " + 
						"power=" + psComposite.power + " "+
						"phase=" + psComposite.phase + " "+
						"offset=" + psComposite.offset + " "+
						"shape=" + psComposite.shape + "/>" + "\n");
			}else if(psElem instanceof PsAcquire) {
				PsAcquire  psAcquire = (PsAcquire)psElem;
				pulseSeqInfo = pulseSeqInfo +
						("<Acquire" + " " +
						"channel=" + PsChannel.getChannelNameByNo(psAcquire.channelNo) + " " +
						"duration=" + psAcquire.duration + " " +
						"align=" + getAlign(psAcquire.dockType) + " " +
						"phase=" + psAcquire.phase + " "+
						"points=" + psAcquire.points + " "+
						"filterholdon =" + psAcquire.isFilterHoldOn + "/>" + "\n");
			}else if(psElem instanceof PsGradient) {
				PsGradient psGradient = (PsGradient)psElem;
				String channel = PsChannel.getChannelNameByNo(psGradient.channelNo);
				pulseSeqInfo = pulseSeqInfo +
						("<" + channel.toUpperCase() + " " +
						"channel=" + channel + " " +
						"duration=" + psGradient.duration + " " +
						"align=" + getAlign(psGradient.dockType) + " " +
						"amplitude=" + psGradient.amplitude + "/>" + "\n");
			}else if(psElem instanceof PsShapedGradient) {
				PsShapedGradient shGradient = (PsShapedGradient)psElem;
				String channel = PsChannel.getChannelNameByNo(shGradient.channelNo);
				pulseSeqInfo = pulseSeqInfo +
						("<" + channel.toUpperCase() + " " +
						"channel=" + channel + " " +
						"duration=" + shGradient.duration + " " +
						"align=" + getAlign(shGradient.dockType) + " " +
						"amplitude=" + shGradient.amplitude + " "+
						"shape=" + shGradient.shape + "/>" + "\n");
			}else if (psElem instanceof PsShim){
				PsShim shim = (PsShim)psElem;
				String channel = PsChannel.getChannelNameByNo(shim.channelNo);
				pulseSeqInfo = pulseSeqInfo +
						("<" + channel.toUpperCase() + " " +
						"channel=" + channel + " " +
						"duration=" + shim.duration + " " +
						"align=" + getAlign(shim.dockType) + " " + 
						"channels=" + shim.shimChannels + " "+
						"values=" + shim.shimValues + "/>" + "\n");
			}else{
				log.error("error");
			}
			
		}
	}
	
	/**
	 * Dock type 16 is written as left, 17 as middle and 18 as right; any other value is also
	 * written as middle.
	 */
	private String getAlign  (int dockType){
		String align = "";
		switch(dockType) {
		case 16:
			align = "left";
			break;
		case 17:
			align = "middle";
			break;
		case 18:
			align = "right";
			break;
		
		default:
			align = "middle";
			break;
		}
		
		return align;
	}
	
	
	/**
	 * Gets the power calibration map (nucleus name to input-power table) from the hardware-test
	 * OSGi service; returns null when the service or the map is unavailable.
	 */
	private Map<String, Map<Double, Double>> getPowerCalMap() {
		ServiceReference ref = Activator.getContext().getServiceReference(IHardwareTest.class.getName());
		if (ref == null) {
			return null;
		}
					
		IHardwareTest hardwareTestInterf = (IHardwareTest)Activator.getContext().getService(ref);
		if (hardwareTestInterf == null) {
			return null;
		}
	
		Map<String, Map<Double, Double>> powerCalMap = hardwareTestInterf.getPowerCalibrationMap();
		// The service is released right after its map is fetched; the map itself is still used by
		// the caller afterwards.
		Activator.getContext().ungetService(ref);
		if (powerCalMap == null) {
			logger.error("Failed to get powerCalMap.");
			return null;
		}
	
		return powerCalMap;
	}
}
