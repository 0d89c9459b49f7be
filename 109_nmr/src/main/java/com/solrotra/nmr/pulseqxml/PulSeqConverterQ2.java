/*
 * Turns one scan's parsed pulse-sequence tree into per-controller element lists, filling the
 * caller's elemsOnEMC map and timing and acquisition data in psInfo. convert runs a fixed
 * pipeline. The PsSet tree is unrolled slice by slice onto logical channels 1–12, with
 * timeOnChannel and totalTime keeping the channels in step. Decoupling runs and delays are then
 * merged, channels are routed into EMC slots 0–18, slots are padded to equal length, and RF
 * predelays and blanks are inserted. Working state lives in instance fields that init resets at
 * each convert, so one instance serves one conversion at a time. Failures are logged, appended to
 * the caller's message buffer and returned as false.
 */
package com.solrotra.nmr.pulseqxml;

import com.solrotra.nmr.consolecfg.InstParamManager;
import com.solrotra.nmr.consolecomm.log.UILog;
import com.solrotra.nmr.consolecomm.parameter.ParaValueType;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterDouble;
import com.solrotra.nmr.consolecomm.parameter.ParameterFactory;
import com.solrotra.nmr.consolecomm.parameter.ParameterInt;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceAcquire;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceCompositePulse;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceCompositePulseQ2;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceDeadTime;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceDecon;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceDelay;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceDigitalFilter;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceElem;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceExternOut;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceGradBlank;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceGradUnBlank;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceGradient;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceHomoSpoil;
import com.solrotra.nmr.consolecomm.seqelements.InterfacePreDelay;
import com.solrotra.nmr.consolecomm.seqelements.InterfacePulse;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceRFBlank;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceRfDetectPulse;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceShapedGradient;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceShapedPulse;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceShim;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceSweepFreqPulse;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceUnBlankDelay;
import com.solrotra.nmr.consolecomm.shape.Decouple;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.parameters.ExprEvaluateor;
import com.solrotra.nmr.pulseq.language.Messages;
import com.solrotra.nmr.pulseseq.PulSeqInfo;
import com.solrotra.nmr.pulseseq.psdata.PsAcquire;
import com.solrotra.nmr.pulseseq.psdata.PsChannel;
import com.solrotra.nmr.pulseseq.psdata.PsComposite;
import com.solrotra.nmr.pulseseq.psdata.PsDecOn;
import com.solrotra.nmr.pulseseq.psdata.PsElem;
import com.solrotra.nmr.pulseseq.psdata.PsHardLoop;
import com.solrotra.nmr.pulseseq.psdata.PsIf;
import com.solrotra.nmr.pulseseq.psdata.PsLoop;
import com.solrotra.nmr.pulseseq.psdata.PsPulse;
import com.solrotra.nmr.pulseseq.psdata.PsRfDetectPulse;
import com.solrotra.nmr.pulseseq.psdata.PsSet;
import com.solrotra.nmr.pulseseq.psdata.PsShapedPulse;
import com.solrotra.nmr.pulseseq.psdata.PsSweepFreqPulse;
import com.solrotra.nmr.pulseseq.psdata.PsTimeSlice;
import com.solrotra.nmr.routings.RoutingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class PulSeqConverterQ2 {
	/**
	 * Messages are mostly written to both loggers; the second one is the shared "EmcInterface"
	 * logger rather than this class's own.
	 */
	Logger logger = LoggerFactory.getLogger(PulSeqConverterQ2.class);
	Logger log = LoggerFactory.getLogger("EmcInterface");
	
	/**
	 * Evaluates expressions such as loop counts, if conditions, power levels and decoupling
	 * parameters; unrolled loop indices reach it by re-registering acquParas at each iteration.
	 */
	private ExprEvaluateor evaluator = null;
	
	private List<PsSet> psList = new LinkedList<PsSet>();
	
	/**
	 * Name-to-parameter map; convert stores the caller's map here, so loop index parameters
	 * written during unrolling stay in the caller's map with their last value.
	 */
	private Map<String, Parameter> acquParas = new LinkedHashMap<String, Parameter>();
	
	/**
	 * Per-channel maximum power, the reference level against which power values are converted to
	 * linear amplitudes.
	 */
	private Map<Integer, Double> maxPowers = new LinkedHashMap<Integer, Double>();
	/**
	 * Nucleus name to a table of requested power to corrected power; a requested power matches a
	 * key only within 1e-4, see getCorrectedPower.
	 */
	private Map<String, Map<Double, Double>> powerCalMap = new LinkedHashMap<String, Map<Double, Double>>();

	/**
	 * Logical channels keyed 1–12: 1–4 are RF channels F1–F4, 5–7 gradients, 8 shim and 9–12
	 * external outputs, as routed by splitElems2EMC.
	 */
	private Map<Integer, List<InterfaceElem>> elemsOnChannel = new LinkedHashMap<Integer, List<InterfaceElem>>();	
	/**
	 * Per channel, the last element present when a hard loop starts; extendHardLoop finds it by
	 * identity to know where the loop body begins, and null means the body is the whole list.
	 */
	private Map<Integer, InterfaceElem> lastElemOnChannel = new LinkedHashMap<Integer, InterfaceElem>();
	/**
	 * Time already laid out on each logical channel; a channel that sits out slices falls behind
	 * totalTime and is padded with a delay when it next carries elements.
	 */
	private Map<Integer, Long> timeOnChannel = new LinkedHashMap<Integer, Long>();
	/**
	 * Output map supplied by the caller, keyed by EMC slot; splitElems2EMC rebuilds it on the Q2
	 * console and every later pass edits it in place.
	 */
	private Map<Integer, List<InterfaceElem>> elemsOnEMC = null;
	/**
	 * Phases per RF channel in the order acquisitions appear, with 0.0 for sweep and RF-detect
	 * pulses; splitRfElems reads entry n for the n-th acquisition on that channel.
	 */
	private Map<Integer, List<Double>> phaseOnChannel = new LinkedHashMap<Integer, List<Double>>();
	
	/**
	 * Composite table index to unit time; composite and decoupling pulse durations are moved to a
	 * whole multiple of it.
	 */
	Map<Integer, Long> comPulseUnitTimeMap = null;
	
	private PulSeqUtil psUtil = null;
	PulSeqInfo psInfo = null;
	
	/**
	 * Sequence time reached so far; each non-empty time slice advances it by its longest channel,
	 * and a hard loop multiplies the time its body added.
	 */
	private long totalTime = 0;
	private int scanNo = 0;
	/**
	 * Stage used by isDecoupleOnChannel and getDecRamIndex; handleTimeSlice and getDecoupleInfo
	 * use each slice's own stage index instead.
	 */
	private int stageIndex = 0;
	private boolean isHardLoop = false;
	/**
	 * Instrument timing values read by key (rfunblank, rfblank, gunblank, gblank); each is
	 * multiplied by 1e9 and truncated to long to match element durations.
	 */
	Map<String, Double> instrumentParaMap = null;
	
	/**
	 * Caller's buffer for user-facing error text; set in convert and appended to by most failure
	 * paths.
	 */
	private StringBuffer convErrorMsg = null;
	
	/**
	 * The evaluator and psUtil are fixed for the instance's life; all other state is set per call
	 * by convert.
	 */
	public PulSeqConverterQ2(ExprEvaluateor evaluator) 
	{
		this.evaluator = evaluator;	
		
		psUtil = new PulSeqUtil();
	}

	private PulSeqConverterQ2() {
	}

	/**
	 * Resets per-conversion state for channels 1–12: zero time, fresh empty element lists, cleared
	 * phases and no recorded hard-loop start. Later code reads keys 1–12 with get and unboxes or
	 * dereferences the result, so these entries must exist.
	 */
	private void init()
	{
		timeOnChannel.clear();
		for (int i = 1; i <= 12; i++) {
			timeOnChannel.put(i, (long) 0.0);
		}

		elemsOnChannel.clear();
		for (int i = 1; i <= 12; i++) {
			elemsOnChannel.put(i, new LinkedList<InterfaceElem>());
		}
		phaseOnChannel.clear();
		for (int i = 1; i <= 12; i++) {
			lastElemOnChannel.put(i, null);
		}
		totalTime = 0;
	}
	
	/**
	 * Returns true only when every stage succeeds; the stages must run in this order because each
	 * rewrites the lists the previous one produced. A null powerCalMap or comPulseUnitTimeMap
	 * skips power calibration or unit-time rounding, and a null instParaMap falls back to the
	 * instrument defaults.
	 */
	public boolean convert(int scanNo, 
			List<PsSet> psList, 
			Map<String, Parameter> acquParas, 
			int stageIndex,
			Map<Integer, Double> maxPowers,
			Map<String, Map<Double, Double>> powerCalMap,
		   Map<Integer, List<InterfaceElem>> seqElemsOnEMC, 
		   Map<String, Double> instParaMap,
		   Map<Integer, Long> comPulseUnitTimeMap,
		   PulSeqInfo psInfo,
		   StringBuffer errorMsg)
	{
		// errorMsg must be non-null because this path appends to it before returning.
		if (scanNo < 0 || psList == null || maxPowers == null || seqElemsOnEMC == null || psInfo == null) 
		{
	        logger.error("Some basic information of pulse sequence is invalid");
	        log.error("Some basic information of pulse sequence is invalid");
	        errorMsg.append(Messages.PulSeqConverter_Basic_Info_Invalid);
	        return false;
		}
		
		// init runs before the fields are replaced, since handleElems2Channel fills the channel
		// maps from scratch.
		init();
		this.scanNo = scanNo;
		this.psList = psList;
		this.acquParas = acquParas;
		this.stageIndex = stageIndex;
		this.maxPowers = maxPowers;
		this.powerCalMap = powerCalMap;
		this.comPulseUnitTimeMap = comPulseUnitTimeMap;
		this.psInfo = psInfo;
		elemsOnEMC = seqElemsOnEMC;
		instrumentParaMap = instParaMap;
		
		if(instrumentParaMap == null)
		{
			// The fallback fills the field only; the checkPulseSeq4Q2 call further down tests the
			// instParaMap argument, so it runs only when the caller supplied a map.
			instrumentParaMap = InstParamManager.getInstance().getInstParam4Q2();
		}
		
		this.isHardLoop = false;
		convErrorMsg = errorMsg;
		
		if (!this.handleElems2Channel()) {
	        logger.error("failed to handle elements to channels!");
	        log.error("failed to handle elements to channels!");
	        return false;
		}

		// Taken from totalTime right after unrolling, before predelays, blanks and padding are
		// added, so it counts time-slice lengths and hard-loop repetitions only.
		psInfo.psTime = totalTime;
		
		if(!this.handleDecOnOff())
		{
			logger.error("Failed to handle decon and decoff.");
	        return false;
		}
		
		// Runs after handleDecOnOff so the composite pulses built from decon/decoff runs can merge
		// with neighbours of the same shape.
		combineCompositePulses();
		
		
		// Merging on logical channels first lets each routed slot receive one delay per gap
		// instead of fragments, e.g. a prior-delay pad followed by a dock gap.
		combineDelays(elemsOnChannel);

		if (!splitElems2EMC()) {
	        logger.error("Failed to split elements to EMC");
	        log.error("Failed to split elements to EMC");
	        return false;
		}
		
		// Padding each non-empty slot to the longest one gives every controller the same total
		// length; the second combineDelays then folds a pad into any delay it follows.
		alignAllEMC();		
		
		combineDelays(elemsOnEMC);
		
		// Predelay insertion looks for delay–pulse and pulse–delay–pulse patterns, so delays must
		// already be merged or one gap split in two would be handled as two gaps.
		if(!insertPredelaysAndRFBlanks())
		{
			logger.error("Failed to insert predelays and rf blanks");
	        log.error("Failed to insert predelays");
	        errorMsg.append(Messages.PulSeqConverter_Failed_Insert_Predelays);
	        return false;
		}
		
		// Aligned again because an RF blank appended after a slot's final pulse lengthens that
		// slot by the blank time.
		alignAllEMC();
		
		
		// Delays shorter than the instrument minimum are stretched in place; this is the last pass
		// that changes durations.
		extendShortDelays(instParaMap);
		
		// Offsets are negated only here, after all elements are final.
		reverseFreqOffset();

		
		// checkPulseSeq4Q2 sees the final slot lists and can still reject the conversion after all
		// rewriting.
		if (!(instParaMap == null)) {
			if (!psUtil.checkPulseSeq4Q2(elemsOnEMC, convErrorMsg)) {
		        logger.error("failed to check pulse sequence");
		        log.error("failed to check pulse sequence");
		        return false;
			}			
		}
		
		return true;
	}
	
	/**
	 * Channel 1 uses parameter nuc and channel n uses nuc(n-1), e.g. channel 3 reads nuc2; returns
	 * null when that parameter is missing. The value is cast to String, so the parameter must hold
	 * one.
	 */
	private String getChannelNuc(int chanNo)
	{
		String nuc = "nuc";
		if (chanNo <= 1) {
			
		} else {
			nuc = nuc + String.valueOf(chanNo - 1);
		}
		
		if(!acquParas.containsKey(nuc))
		{
			return null;
		}
		
		String nucString = (String)acquParas.get(nuc).getSingleValue();
		
		return nucString;
	}

	/**
	 * Looks up the channel's nucleus in powerCalMap and returns the mapped value of the first key
	 * within 1e-4 of originalPower; with no table, no nucleus or no matching key it returns
	 * originalPower. Example: a table {50.0 -> 48.7} maps 50.00003 to 48.7 but leaves 50.01 as it
	 * is.
	 */
	private double getCorrectedPower(double originalPower, int chanNo)
	{
		if(powerCalMap == null || powerCalMap.isEmpty())
		{
			return originalPower;
		}
		
		String nuc = getChannelNuc(chanNo);
		if(nuc == null || nuc.length() == 0)
		{
			return originalPower;
		}
		
		Map<Double, Double> powerMap = null;
		if(powerCalMap.containsKey(nuc))
		{
			powerMap = powerCalMap.get(nuc);
		}
		
		if(powerMap == null || powerMap.isEmpty())
		{
			return originalPower;
		}
		
		// Keys are doubles, so a tolerance scan replaces an exact map lookup that floating-point
		// noise in the evaluated power would defeat.
		for(Double inputPower: powerMap.keySet())
		{
			if(Math.abs(inputPower - originalPower) < 1e-4)
			{
				return powerMap.get(inputPower);
			}
		}
		
		return originalPower;
	}
	
	/**
	 * Re-evaluates the source element's power expression, corrects it through powerCalMap and,
	 * when the value changes by more than 1e-8, overwrites the linear power genElemInterf already
	 * put on the interface element. Element kinds without a power field are left alone.
	 */
	private void correctElemPower(InterfaceElem interfElem, PsElem psElem, int chanNo)
	{
		if(powerCalMap == null || powerCalMap.isEmpty())
		{
			return;
		}
		
		String powerExpr = null;
		if(psElem instanceof PsPulse)
		{
			powerExpr = ((PsPulse) psElem).power;
		}
		else if(psElem instanceof PsShapedPulse)
		{
			powerExpr = ((PsShapedPulse) psElem).power;
		}
		else if(psElem instanceof PsComposite)
		{
			powerExpr = ((PsComposite) psElem).power;
		}
		else if(psElem instanceof PsSweepFreqPulse)
		{
			powerExpr = ((PsSweepFreqPulse) psElem).power;
		}
		else if(psElem instanceof PsRfDetectPulse)
		{
			powerExpr = ((PsRfDetectPulse) psElem).power;
		}
		else if(psElem instanceof PsDecOn)
		{
			powerExpr = ((PsDecOn) psElem).power;
		}
		else
		{
			return;
		}
				
		//校正前的功率
		Object powerObj = evaluator.evaluate(powerExpr);
		// Only Double results are corrected; an expression that evaluates to another type keeps
		// the uncorrected power.
		if(!(powerObj instanceof Double))
		{
			return;
		}
		
		double originalPower = (double) powerObj;
		
		//校正后的功率
		double correctedPower = getCorrectedPower(originalPower, chanNo);
		
		if(Math.abs(correctedPower - originalPower) < 1e-8)
		{
			return;
		}
		
		// maxPowers must hold chanNo here: unboxing a missing entry throws NullPointerException,
		// which handlePsSet turns into a failed conversion.
		double maxPower = maxPowers.get(chanNo);
		// The corrected value is converted against the same channel maximum genElemInterf used,
		// then rounded into the int amplitude field.
		double correctedLinearPower = psUtil.calPsElemPower(correctedPower, maxPower);
		if(interfElem instanceof InterfacePulse)
		{
			((InterfacePulse) interfElem).power = (int) Math.round(correctedLinearPower);
		}
		else if(interfElem instanceof InterfaceShapedPulse)
		{
			((InterfaceShapedPulse) interfElem).power = (int) Math.round(correctedLinearPower);
		}
		else if(interfElem instanceof InterfaceCompositePulse)
		{
			((InterfaceCompositePulse) interfElem).power = (int) Math.round(correctedLinearPower);
		}
		else if(interfElem instanceof InterfaceSweepFreqPulse)
		{
			((InterfaceSweepFreqPulse) interfElem).power = (int) Math.round(correctedLinearPower);
		}
		else if(interfElem instanceof InterfaceRfDetectPulse)
		{
			((InterfaceRfDetectPulse) interfElem).power = (int) Math.round(correctedLinearPower);
		}
		else if(interfElem instanceof InterfaceDecon)
		{
			((InterfaceDecon) interfElem).power = (int) Math.round(correctedLinearPower);
		}

		return;
	}
	
	/**
	 * Add elements to all channels.
	 * return true：succeeded in adding elements to channels.
	 */
	private boolean handleElems2Channel(){
		// Handles the top-level sets in document order; the first failure aborts the whole
		// unrolling, leaving channel state partly filled for this call.
		for(PsSet psset : this.psList)	{
			if (!this.handlePsSet(psset)) {
				log.error("Failed to handle PsSet.");
		        logger.error("Failed to handle PsSet.");
		        return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Dispatches one PsSet: time slices are laid out, soft loops are unrolled, hard loops are laid
	 * out once then replicated, and if blocks are expanded only when their condition is true.
	 * Recursion runs through here, so an exception inside a nested set is caught at the innermost
	 * level and passed up as false.
	 */
	private boolean handlePsSet(PsSet psSet)
    {
		try {
			if (psSet instanceof PsTimeSlice) {
				return handleTimeSlice((PsTimeSlice) psSet);
			} else if (psSet instanceof PsLoop) {
				PsLoop loop = (PsLoop) psSet;
				// The count is evaluated once and cast to Double, so an expression yielding
				// another type throws and the set fails; the value is truncated, e.g. 2.7 gives
				// two passes and zero or less gives none.
				Double loopValue = (Double) evaluator.evaluate(loop.count);
				
				int loopNum = loopValue.intValue();
				for (int i = 0; i < loopNum; i++) {
					Parameter index = ParameterFactory.creatParameter(
							ParaValueType.INTEGER.toString(), 
							loop.index,
							String.valueOf(i), null, null, null);
					// Each pass rebinds the index as an INTEGER parameter holding i and
					// re-registers the map, so expressions in the body evaluate with the current
					// index.
					acquParas.put(loop.index, index);
					
					evaluator.registerAcquParaMap(acquParas);
					
					for (int j = 0; j < loop.getContent().size(); j++) {
						if (!this.handlePsSet(loop.getContent().get(j))){
							log.error("Failed to handle PsSet.");
					        logger.error("Failed to handle PsSet.");
					        return false;
						}
					}
				}
			} else if (psSet instanceof PsHardLoop) {
				// A hard loop is converted only once and then copied: the body's elements, channel
				// times, totalTime and recorded phases are each repeated loopNum - 1 more times. A
				// count of zero or less skips the body entirely.
				PsHardLoop hardloop = (PsHardLoop) psSet;
				Double loopValue = (Double) evaluator.evaluate(hardloop.count);
				
				int loopNum = loopValue.intValue();
				if (loopNum > 0) {
					isHardLoop = true;
					
					// Must run before the body so the elements the body adds can be told apart
					// from those already on each channel.
					recordLastElement();
					long loopStartTime = totalTime;
					// Copy of channel times at loop start, needed to measure how much each channel
					// grew during the body.
					Map<Integer, Long> loopStartTimes = new LinkedHashMap<Integer, Long>(timeOnChannel);
					Map<Integer, Integer> loopStartPhases = new LinkedHashMap<Integer, Integer>();
					for (Integer chann : phaseOnChannel.keySet()) {
						loopStartPhases.put(chann, phaseOnChannel.get(chann).size());
					}

					for (int j = 0; j < hardloop.getContent().size(); j++) {
						if (!this.handlePsSet(hardloop.getContent().get(j))){
							isHardLoop = false;
							log.error("Failed to handle hard loop.");
					        logger.error("Failed to handle hard loop.");
					        return false;
						}
					}
					
					extendHardLoop(loopNum - 1);
					for (int i = 1; i <= 12; i++) {
						// Example: loopNum 3, channel 1 at 4000 before and 6500 after the body
						// gives bodyTime 2500 and a final 11500; a channel the body never touched
						// has bodyTime 0.
						long bodyTime = timeOnChannel.get(i) - loopStartTimes.get(i);
						timeOnChannel.put(i, timeOnChannel.get(i) + bodyTime * (loopNum - 1));
					}
					// Same scaling for the global time, so the next slice starts after all loopNum
					// repetitions.
					totalTime += (totalTime - loopStartTime) * (loopNum - 1);
					// Phases recorded during the body are appended again loopNum - 1 times so
					// acquisitions in each repetition find their own entries in order.
					for (Integer chann : phaseOnChannel.keySet()) {
						List<Double> phases = phaseOnChannel.get(chann);
						int start = loopStartPhases.containsKey(chann) ? loopStartPhases.get(chann) : 0;
						List<Double> loopPhases = new ArrayList<Double>(phases.subList(start, phases.size()));
						for (int k = 0; k < loopNum - 1; k++) {
							phases.addAll(loopPhases);
						}
					}
					isHardLoop = false;
				}
			} else if (psSet instanceof PsIf) {
				// The condition must evaluate to a Boolean; any other result, including null,
				// fails the conversion with the condition text in the message.
				PsIf condition = (PsIf) psSet;
				String psCondition = condition.codition;
				
				Object result = evaluator.evaluate(psCondition);
				
				if (result instanceof Boolean) {
				} else {
			        logger.error("\"if\" experession can not convert to boolean: " + psCondition);
			        log.error("\"if\" experession can not convert to boolean: " + psCondition);
			        convErrorMsg.append(Messages.PulSeqConverter_Failed_Evaluate_If + psCondition);
			        return false;
				}
				
				if((Boolean) result)
				{
					for (int j = 0; j < condition.getContent().size(); j++) {
						if (!this.handlePsSet(condition.getContent().get(j))){
							log.error("Failed to handle PsSet.");
					        logger.error("Failed to handle PsSet.");
					        return false;
						}
					}
				}
			}
			
			return true;
		} catch (Exception e) {
			System.out.println(2333);
			
			logger.error(e.getMessage());
			log.error(e.getMessage());
	        convErrorMsg.append(Messages.PulSeqConverter_Handle_Timeslice_Exception);
	        return false;
		}
    }
	
	/**
	 * Lays out one time slice in two passes. The first converts each channel's elements only to
	 * measure their total length and keeps the largest. The second pads each channel up to
	 * totalTime and places its elements by dock within that slice length, or on idle RF channels
	 * adds decoupling or a filler delay. totalTime then moves on by the slice length.
	 */
	private boolean handleTimeSlice(PsTimeSlice slice)
    {
        logger.info("handle time slice");
        log.info("handle time slice");
		long maxSliceTime = 0;		
		
		//统计本时间片中最大元素的时间长度
		Map<Integer, Long> elemTimeMap = new HashMap<Integer, Long>();
		for (int i = 1; i <= 12; i++) 
		{
			if (slice.getPsChannelMap().containsKey(i)) 
			{
				// Scratch list: the elements generated here only serve to measure the channel and
				// are discarded; addDelayAndElemsByDock generates them again for placement.
				List<InterfaceElem> elemsInOneSlice = new LinkedList<InterfaceElem>();
				
				//获取通道上元素的最大的时间长度
				long duration = genElemInterface(i, slice.getPsChannelMap().get(i), elemsInOneSlice);
				// Negative marks a failure already logged by genElemInterface.
				if (duration < 0) {
					log.error("Failed to genElemInterface ");
			        logger.error("Failed to genElemInterface ");
			        return false;
				}
				
				if (duration > maxSliceTime) {
					maxSliceTime = duration;
				}
				
				if (duration >= 0) {
					elemTimeMap.put(i, duration);
				}
			}
		}
		
		logger.info("slice max time " + maxSliceTime);
		log.info("slice max time " + maxSliceTime);
		// A slice whose channels all measure zero adds nothing, not even decoupling on idle
		// channels, and leaves totalTime unchanged.
		if (maxSliceTime <= 0) {
			return true;
		}
		
		//获取本时间片中各通道的解偶信息
		String[] decModeArray = new String[4];
		// Indexed by RF channel minus one (F1–F4); getDecoupleInfo fills them for this slice's
		// stage.
		String[] decStageArray = new String[4];
		int[] ramIndexArray = new int[4];
		
		// Fails when a channel decouples at this stage but its dectype is empty or no ram index
		// matches.
		if(!getDecoupleInfo(slice, decStageArray, decModeArray, ramIndexArray))
		{
			logger.error("Failed to get decouple information.");
			log.error("Failed to get decouple information.");
	        convErrorMsg.append(Messages.PulSeqConverter_Failed_Find_DecInfo);
			return false;
		}
		
		for (int i = 1; i <= 12; i++) 
		{			
			if (elemTimeMap.containsKey(i)) 
			{
				if (i >= 1 && i <= 4) 
				{
					// Channels lacking any of decon, dectype or decpw keep an empty stage string,
					// so an RF channel that carries elements in a slice needs all three parameters
					// or the conversion fails here.
					if(decStageArray[i - 1].length() < slice.getStageIndex() + 1)
					{
                        logger.error("decouple stage is not valid on channel " + PsChannel.getChannelNameByNo(i)
                            + " , stage value is " + decStageArray[i - 1]);
                        log.error("decouple stage is not valid on channel " + PsChannel.getChannelNameByNo(i)
                            + " , stage value is " + decStageArray[i - 1]);
                        convErrorMsg.append(Messages.PulSeqConverter_Dec_Stage_Invalid + PsChannel.getChannelNameByNo(i) + Messages.PulSeqConverter_Stage_Value + decStageArray[i - 1]);
                        return false;
					}
					
					//如果该通道在该时间片上需要解偶，但是之前已经有元素了
					if (decStageArray[i - 1].charAt(slice.getStageIndex()) == 'y') 
					{
                        logger.error("channels can not decouple when already have elements");
                        log.error("channels can not decouple when already have elements");
                        convErrorMsg.append(Messages.PulSeqConverter_Channel_Ocuppied);
                        return false;
					}
						
					// Acquisition phases are recorded only for RF channels, in slice order, which
					// is the order splitRfElems later reads them.
					recordAcquirePhases(i, slice.getPsChannelMap().get(i));
				}
				
				// Gap since this channel last carried elements, e.g. totalTime 10000 and channel
				// time 4000 give a 6000 delay; the channel time advances by the full gap even when
				// addDelay declines a gap of 2 or less.
				long priorDelay = totalTime - timeOnChannel.get(i);
				if (priorDelay > 0) 
				{
					this.addDelay(priorDelay, elemsOnChannel.get(i));
					
					timeOnChannel.put(i, timeOnChannel.get(i) + priorDelay);
				}
				
				//添加dock型元素以及延时
				long chanDuration = this.addDelayAndElemsByDock(i, maxSliceTime, slice.getPsChannelMap().get(i), elemsOnChannel.get(i));

				// chanDuration is maxSliceTime when any element has dock type 16, 17 or 18 and 0
				// when none does, in which case the channel does not advance and is padded at its
				// next use.
				if(chanDuration < 0)
				{
					logger.error("failed to add delay and elements by dock information in time slice");
                    log.error("failed to add delay and elements by dock information in time slice");
                    convErrorMsg.append(Messages.PulSeqConverter_Failed_Add_Delay);
                    return false;
				}
				
				timeOnChannel.put(i, timeOnChannel.get(i) + chanDuration);
			} 
			else
			{
				// Idle gradient, shim and external channels get nothing here; they catch up
				// through the prior-delay pad when they next carry elements.
				if (i > 4) {
					continue;
				}
				
				// Channel 1 reads decon, dectype and decpw; channel n appends n-1, e.g. channel 2
				// reads decon1, dectype1 and decpw1.
				String decStageName = "decon";
				String decModeName = "dectype";
				String decPw90Name = "decpw";
				if (i <= 1) {
				} else {
					decStageName = decStageName + String.valueOf(i - 1);
					decModeName = decModeName + String.valueOf(i - 1);
					decPw90Name = decPw90Name + String.valueOf(i - 1);
				}
				
				if (acquParas.containsKey(decStageName) 
					&& acquParas.containsKey(decModeName)
					&& acquParas.containsKey(decPw90Name)) 
				{
					String decStageValue = (String)acquParas.get(decStageName).getSingleValue();
					String decModeValue = (String)acquParas.get(decModeName).getSingleValue();
					Double decPw90Value = (Double)acquParas.get(decPw90Name).getSingleValue();
					
					// Pads the stage string with 'n' until it covers this slice's stage, e.g. "yn"
					// at stage 3 becomes "ynnn".
					for (int j = 0, len = decStageValue.length(); j <= slice.getStageIndex() - len; j++) {
						decStageValue = decStageValue + "n";
					}
					
					// The mode string is extended by repeating its last character, so a mode given
					// for fewer stages carries over to later ones; an empty dectype makes charAt
					// throw, which handlePsSet reports as a failure.
					char decModeChar = decModeValue.charAt(decModeValue.length() - 1);
					for (int j = 0, len = decModeValue.length(); j <= slice.getStageIndex() - len; j++) {
						decModeValue = decModeValue + String.valueOf(decModeChar);
					}
					
					// An idle RF channel is filled only when its decon string has a 'y' at or
					// before the converter's stage; otherwise it falls behind like the non-RF
					// channels.
					if (isDecoupleOnChannel(i)) 
					{
						logger.info("f" + i + " need decouple, decouple stage is " + decStageValue);
						log.info("f" + i + " need decouple, decouple stage is " + decStageValue);
						// Decoupling at this stage fills the whole slice with one composite pulse,
						// preceded by a delay covering any time the channel was behind.
						if (decStageValue.charAt(slice.getStageIndex()) == 'y') 
						{
							//添加延时
							addDelay(totalTime - timeOnChannel.get(i), elemsOnChannel.get(i));
							
							//加入解偶脉冲
							decModeChar = decModeValue.charAt(slice.getStageIndex());
							// The ram index is the position of this channel, mode and pulse width
							// among all decoupling combinations, see getDecRamIndex.
							int ramIndex = getDecRamIndex(i, decModeChar, decPw90Value);
							if (ramIndex < 0) {								
				                log.error("Failed to find composite pulse information for " + decModeChar);
				                logger.error("Failed to find composite pulse information for " + decModeChar);
				                convErrorMsg.append(Messages.PulSeqConverter_Failed_Find_ComPulse + decModeChar);
				                return false;
							}
							
							Decouple dec = new Decouple();
							String decComPulMode = dec.getDecMode(decModeChar);
							
							addComPulse(maxSliceTime, elemsOnChannel.get(i), i, ramIndex, decComPulMode);
						} 
						else 
						{
							//添加延时
							addDelay(maxSliceTime, elemsOnChannel.get(i));
						}
						// Both branches keep the channel in step by counting the whole slice.
						timeOnChannel.put(i, timeOnChannel.get(i) + maxSliceTime);
					}
				}
			}
		}		

		totalTime += maxSliceTime;
		
		return true;
	}
	
	/**
	 * Converts one channel's PsElems into interface elements appended to interfElems and returns
	 * their summed length, or -1 on the first failure. Each element gets calibrated power,
	 * acquisition-type elements are preceded by a dead time element, and composite pulses with a
	 * known unit time are resized to a whole number of units.
	 */
	private long genElemInterface(int chanNo, List<PsElem> elems, List<InterfaceElem> interfElems)
    {
		if (chanNo < 1 || chanNo > 12) {
			log.error("invalid channel number " + chanNo);
			logger.error("invalid channel number " + chanNo);
	        convErrorMsg.append(Messages.PulSeqConverter_Invalid_Channel_Number + chanNo);
			return -1;
		}
		
		long durations = 0;
		
		for (PsElem elem : elems)
		{
			logger.debug("element psType = " + elem.psType);
			
			//根据PsElem创建底层接口元素
			InterfaceElem elemInterf = psUtil.genElemInterf(evaluator, elem, maxPowers.get(chanNo), convErrorMsg);
			
			// A null element aborts the channel with -1.
			if (elemInterf == null) {
				log.error("Failed to genElemInterf");
				logger.error("Failed to genElemInterf");
		        return -1;
			}
			
			//根据幅度补偿表，校正功率
			this.correctElemPower(elemInterf, elem, chanNo);
			
			
			//如果是AcquireType，需要创建数字滤波元素
			if (elem instanceof PsAcquire || elem instanceof PsSweepFreqPulse || elem instanceof PsRfDetectPulse) 
			{
				// Acquire, sweep-frequency and RF-detect elements need a dead time ahead of them;
				// only acquire elements carry filter hold-on and reset flags, the other two use
				// false for both.
				boolean isFilterHoldOn = false;
				boolean isFilterReset = false;
				
				if( elem instanceof PsAcquire ){
					//digfiltholdon
					String strHoldOn = ((PsAcquire)elem).isFilterHoldOn; 
					Object obj_holdon = evaluator.evaluate(strHoldOn);
					// Both flag expressions must evaluate to Boolean; failures here are reported
					// through UILog rather than convErrorMsg.
					if( obj_holdon == null || !(obj_holdon instanceof Boolean) ){
						logger.error("invalid holdon attribute " + strHoldOn);
						UILog.error(Messages.PulSeqConverter_HoldOn_Attribute_invalid + strHoldOn);
						return -1;
					} else {
						boolean isHoldOn = (boolean) obj_holdon;
						if( isHoldOn ){
							isFilterHoldOn = true;
						}
					}
					//resetdigfilt
					String strReset = ((PsAcquire)elem).isFilterReset;
					Object obj_reset = evaluator.evaluate(strReset);
					if( obj_reset == null || !(obj_reset instanceof Boolean) ){
						logger.error("invalid reset attribute " + strReset);
						UILog.error(Messages.PulSeqConverter_HoldOn_Reset_Invalid + strReset);
						return -1;
					} else {
						boolean isReset = (boolean) obj_reset;
						if( isReset ){
							isFilterReset = true;
						}
					}
				}
				
				//创建数字滤波元素
				InterfaceDeadTime deadtime = psUtil.genDeadTime(evaluator, acquParas, isFilterReset, isFilterHoldOn);
				// The dead time is added before its element and its length counted in the total,
				// so the slice grows to fit it.
				interfElems.add(deadtime);
				durations += deadtime.duration;
			}
			
			//判断元素是否是组合脉冲，因为组合脉冲的时间长度有特殊的要求
			if (elemInterf instanceof InterfaceCompositePulse) {
				InterfaceCompositePulse compul = (InterfaceCompositePulse) elemInterf;
				// Example with unit 100: 1050 leaves 50, a ratio of 0.5 above 0.1, so it becomes
				// 11 units = 1100; 1005 leaves 5, ratio 0.05, so it drops to 1000. Remainders up
				// to a tenth of a unit round down, larger ones round up.
				if (comPulseUnitTimeMap != null && comPulseUnitTimeMap.containsKey(compul.compositeTableIndex)) {
					//composite pulse time should be calibrated by their own unit time
					long unitTime = comPulseUnitTimeMap.get(compul.compositeTableIndex);
					long resTime = compul.duration % unitTime;
					logger.debug("composite total time " + compul.duration + " unitTime " + unitTime + " resTime " + resTime);
					if (resTime > 0) {
						double resRatio = (double) resTime / (double) unitTime;
						logger.debug("resRatio " + resRatio);
						long unitNum = compul.duration / unitTime;
						if (resRatio > 0.1) {
							unitNum = compul.duration / unitTime + 1;
						}
						long oldDuration = compul.duration;
						compul.duration = unitNum * unitTime;
						
						// The later elemDuration is computed from the source PsElem, so only the
						// change made here is added now.
						durations = durations + compul.duration - oldDuration;
					}
				}
			}
			
			//加入创建的元素
			interfElems.add(elemInterf);
			
			//根据PsElem计算元素时间
			long elemDuration = psUtil.getElemDuration(evaluator, elem, convErrorMsg);
			// A negative length aborts the channel; callers treat -1 as failure.
			if (elemDuration < 0) {
				logger.error("failed to calcuate element duration");
				log.error("failed to calcuate element duration");
				return -1;
			}
			
			durations += elemDuration;
		}
		
		return durations;

	}
	
	/**
	 * Fills the three arrays for RF channels F1–F4 at this slice's stage: the stage string padded
	 * with 'n' and, for channels that decouple at this stage, the mode string padded with its last
	 * character and the ram index. Channels lacking any of the three parameters keep "", "" and
	 * -1. Returns false only for an empty mode or an unknown ram index on a decoupling channel.
	 */
	private boolean getDecoupleInfo(PsTimeSlice slice, String[] decStageArray, String[] decModeArray, int[] ramIndexArray)
	{
		for (int i = 0; i < 4; i++) 
		{
			decModeArray[i] = "";
			decStageArray[i] = "";
			ramIndexArray[i] = -1;
		}
				
		for (int i = 1; i <= 4; i++) 
		{
			String decStageName = "decon";
			String decModeName = "dectype";
			String decPw90Name = "decpw";
			if (i <= 1) {
			} else {
				decStageName = decStageName + String.valueOf(i - 1);
				decModeName = decModeName + String.valueOf(i - 1);
				decPw90Name = decPw90Name + String.valueOf(i - 1);
			}
			
			if (acquParas.containsKey(decStageName) 
				&& acquParas.containsKey(decModeName)
				&& acquParas.containsKey(decPw90Name)) 
			{
				String decStageValue = (String)acquParas.get(decStageName).getSingleValue();
				String decModeValue = (String)acquParas.get(decModeName).getSingleValue();
				Double decPw90Value = (Double)acquParas.get(decPw90Name).getSingleValue();
				
				decModeArray[i - 1] = decModeValue;
				decStageArray[i - 1] = decStageValue;
				
				for (int j = 0; j <= slice.getStageIndex() - decStageValue.length(); j++) {
					decStageArray[i - 1] = decStageArray[i - 1] + "n";
				}
				
				if (decStageArray[i - 1].charAt(slice.getStageIndex()) == 'y') 
				{
					if (decModeArray[i - 1].isEmpty()) {
						logger.error("decouple mode is empty");
						log.error("decouple mode is empty");
						return false;
					}
					
					char decModeChar = decModeArray[i - 1].charAt(decModeArray[i - 1].length() - 1);
					for (int j = 0, len = decModeArray[i - 1].length(); j <= slice.getStageIndex() - len; j++) {
						decModeArray[i - 1] = decModeArray[i - 1] + String.valueOf(decModeChar);
					}
					
					decModeChar = decModeArray[i - 1].charAt(slice.getStageIndex());
					int ramIndex = getDecRamIndex(i, decModeChar, decPw90Value);
					if (ramIndex < 0) {
						log.error("Failed to getDecRamIndex");
						logger.error("Failed to getDecRamIndex");
						return false;
					}
					
					ramIndexArray[i - 1] = ramIndex;
				}
			}	
		}
		
		return true;
	}
	
	/**
	 * Returns true when the channel's decon string has a 'y' at any position up to the converter's
	 * stageIndex, e.g. "nny" gives false at stage 1 and true at stage 2. Channels outside 1–4 or
	 * without a decon parameter give false. The string is obtained through the evaluator rather
	 * than read from acquParas directly.
	 */
	private boolean isDecoupleOnChannel(int channelNo)
	{
		if (channelNo < 1 || channelNo > 4) {
			log.error("channelNo < f1 || channelNo > f4");
			logger.error("channelNo < f1 || channelNo > f4");
			return false;
		}
		
		String decStage = "decon";
		if (channelNo <= 1) {
		} else {
			decStage = decStage + String.valueOf(channelNo - 1);
		}
		
		if (!acquParas.containsKey(decStage)) {
			log.error("acquParas do not contains " + decStage);
			logger.error("acquParas do not contains " + decStage);
			return false;
		}
		
		String stage = (String) evaluator.evaluate(decStage);
		for (int i = 0; i < stage.length(); i++) {
			char decOnOff = stage.charAt(i);
			if (decOnOff == 'y') {
				if (i > this.stageIndex) {
					continue;
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 给定频率通道号、解偶模式及90度脉宽，获得对应波形表文件在波形表中的序号
	 * @param channelNo
	 * @param decCharMode
	 * @param decPw90
	 * @return int ramIndex:波形表序号
	 */
	private int getDecRamIndex(int channelNo, char decCharMode, double decPw90)
	{
		// Builds, in channel order 1–4 and stage order, the list of distinct (channel, mode,
		// 90-degree width) triples used by any 'y' stage and returns the requested triple's
		// position, or -1. Example: channel 1 with decon "yy", dectype "wg", width 100 and channel
		// 2 with decon "ny", dectype "w", width 80 give [(1,w,100), (1,g,100), (2,w,80)], so
		// channel 2, 'w', 80 maps to 2. The list depends only on parameters, so every call in one
		// conversion numbers alike.
		logger.debug("getDecRamIndex channelNo " + channelNo + " decCharMode " + decCharMode + " decPw90 " + decPw90);
		log.debug("getDecRamIndex channelNo " + channelNo + " decCharMode " + decCharMode + " decPw90 " + decPw90);
		
		new PsShapeManager();
		List<DecInfo> decInfos = new LinkedList<DecInfo>();
		for (int i = 1; i <= 4; i++) 
		{
			String decStageName = "decon";
			String decModeName = "dectype";
			String decPw90Name = "decpw";
			if (i <= 1) {
			} else {
				decStageName = decStageName + String.valueOf(i - 1);
				decModeName = decModeName + String.valueOf(i - 1);
				decPw90Name = decPw90Name + String.valueOf(i - 1);
			}
			
			if (acquParas.containsKey(decStageName) 
				&& acquParas.containsKey(decModeName)
				&& acquParas.containsKey(decPw90Name)) 
			{
				String decStageValue = (String)acquParas.get(decStageName).getSingleValue();
				String decModeValue = (String)acquParas.get(decModeName).getSingleValue();
				Double decPw90Value = (Double)acquParas.get(decPw90Name).getSingleValue();
				
				// Stage strings are padded to the converter's stageIndex here, not the slice's,
				// and mode strings are padded to the stage string's length by repeating their last
				// character.
				int decStageSize = decStageValue.length();
				int decModeSize = decModeValue.length();
				
				//补齐相同的解偶状态
				for (int j = 0; j <= stageIndex - decStageSize; j++) {
					decStageValue = decStageValue + "n";
				}
				
				//补齐同样的解偶模式
				char charDecMode = decModeValue.charAt(decModeValue.length() - 1);
				for (int j = 0; j < decStageValue.length() - decModeSize; j++) {
					decModeValue = decModeValue + String.valueOf(charDecMode);
				}
				
				for (int j = 0; j < decStageValue.length(); j++) {
					if (decStageValue.charAt(j) == 'y') {
						DecInfo decInfo = new DecInfo();
						decInfo.channelNo = i;
						decInfo.decCharMode = decModeValue.charAt(j);
						decInfo.decPw90 = decPw90Value;
						
						// Widths compare within 1e-8 so the same decpw value does not create a
						// second entry.
						boolean isExistDecInfo = false;
						for (int k = 0; k < decInfos.size(); k++) {
							if (decInfos.get(k).channelNo == i
								&& decInfos.get(k).decCharMode == decModeValue.charAt(j)
								&& Math.abs(decInfos.get(k).decPw90 - decPw90Value) < 1e-8) 
							{
								isExistDecInfo = true;
							}
						}
						
						if (!isExistDecInfo) {
							decInfos.add(decInfo);
						}
					}
				}
			}	
		}
		
		for(int i = 0; i <decInfos.size(); i++)
		{
			if(decInfos.get(i).channelNo == channelNo
				&& decInfos.get(i).decCharMode == decCharMode
				&& Math.abs(decInfos.get(i).decPw90 - decPw90) < 1e-8)
			{
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * 向元素列表中添加Delay元素，延时不大于2时不添加
	 * @param delayTime
	 * @param elems
	 * @return InterfaceDelay ：加入的延时元素，未加入时为null
	 */
	private InterfaceDelay addDelay(long delayTime, List<InterfaceElem> elems)
	{
		// Gaps of 2 or less, including zero and negative ones, add nothing and return null;
		// callers that track time count the requested amount whether or not a delay was added.
		if (delayTime <= 2) {
			log.warn("delayTime <= 2");
			 logger.warn("delayTime <= 2");
			return null;
		}
		
		InterfaceDelay delayInterf = new InterfaceDelay();
		delayInterf.duration = delayTime;
		elems.add(delayInterf);
		
		return delayInterf;
	}
	
	/**
	 * Appends a decoupling composite pulse of the given length on RF channel 1–4 and returns it,
	 * or returns null without adding anything when the length or channel is invalid or the
	 * channel's decplvl parameter is missing. Its power level is calibrated, then turned into a
	 * linear amplitude where the channel maximum maps to 1000000.
	 */
	private InterfaceCompositePulse addComPulse(long comPulDuration, List<InterfaceElem> elems, int channelNo, int ramIndex, String decComPulMode)
	{
		if (comPulDuration <= 0 || channelNo < 1 || channelNo > 4) {
			log.error("comPulDuration <= 0 || channelNo < 1 || channelNo > 4");
			logger.error("comPulDuration <= 0 || channelNo < 1 || channelNo > 4");
			return null;
		}
		
		String decPowerName = "decplvl";
		if (channelNo <= 1) {
		} else {
			decPowerName = decPowerName + String.valueOf(channelNo - 1);
		}
		
		if (!acquParas.containsKey(decPowerName)) {
			log.error("acquParas do not contains " + decPowerName);
			logger.error("acquParas do not contains " + decPowerName);
			return null;
		}
		
		// The power is taken through the evaluator and must yield a Double.
		Double decPlvl = (Double) evaluator.evaluate(decPowerName);
		//根据幅度补偿表，校正功率
		double correctedDecPlvl = getCorrectedPower(decPlvl, channelNo);
		
		// Example: a level 20 below the channel maximum gives 10^-1, so the amplitude is 100000;
		// at the maximum it is 1000000. Adding 0.5 before the int cast rounds to nearest.
		double temp = (correctedDecPlvl - maxPowers.get(channelNo)) / 20.0;
		int interfPlvl = (int)(1e6 * Math.pow(10.0, temp) + 0.5);
		
		//创建组合脉冲底层接口元素对象
		InterfaceCompositePulse interfComPul = null;
		// On the Q2 console the pulse names its shape; on other consoles it points at the
		// composite table by ram index.
		if(NMRGlobal.getInstance().isQ2ConsoleVersion() == true) {
			interfComPul = (InterfaceCompositePulse) new InterfaceCompositePulseQ2();
			((InterfaceCompositePulseQ2)interfComPul).shape = decComPulMode;
		} else {
			 interfComPul = new InterfaceCompositePulse();
			interfComPul.compositeTableIndex = ramIndex;
		}
		
		interfComPul.duration = comPulDuration;
		interfComPul.power = interfPlvl;
		interfComPul.freqOffset = 0;
		interfComPul.phase = 0;

		elems.add(interfComPul);
		
		logger.debug("add composite pulse duration " + comPulDuration + " power " + interfPlvl);
		
		return interfComPul;
	}
	
	/**
	 * 在循环单元的开始，记录每个通道的最后一个元素，循环单元结束后，根据记录的信息，将循环部分复制到通道中
	 */
	private void recordLastElement()
	{
		// Channels still empty keep their previous entry, which init set to null, so
		// extendHardLoop copies their whole list.
		for (int i = 1; i <= 12; i++) {
			if (elemsOnChannel.containsKey(i)) {
				List<InterfaceElem> elems = elemsOnChannel.get(i);
				if (elems == null || elems.isEmpty()) {
					continue;
				}
				
				InterfaceElem lastElem = elems.get(elems.size() - 1);
				lastElemOnChannel.put(i, lastElem);
			}
		}
	}
	
	/**
	 * 将hardloop最后记录的元素到loop结束的元素copy到正式sequence中
	 * @param loopCount：hardloop次数减去1（正式sequence中已经存在了一次）
	 */
	private void extendHardLoop(int loopCount)
	{
		// A count of zero or less copies nothing; the caller passes loopNum - 1 because the body
		// already sits in the list once.
		if (loopCount <= 0) {
			return;
		}
		
		logger.debug("extend HardLoop " + loopCount);

		// Body per channel: everything after the element recorded at loop start, or the whole list
		// when none was recorded.
		Map<Integer, List<InterfaceElem>> hardloopElems = new LinkedHashMap<Integer, List<InterfaceElem>>();
		for (int i = 1; i <= 12; i++) {
			List<InterfaceElem> loopElems = new LinkedList<InterfaceElem>();
			hardloopElems.put(i, loopElems);
			
			if (elemsOnChannel.containsKey(i)) {
				List<InterfaceElem> elems = elemsOnChannel.get(i);
				
				if (lastElemOnChannel.get(i) != null) {
					InterfaceElem lastElem = lastElemOnChannel.get(i);
					
					for (int k = 0; k < elems.size(); k++) {
						if (elems.get(k) == lastElem) {
							for (int m = k + 1; m < elems.size(); m++) {
								loopElems.add(elems.get(m));
							}
							break;
						}
					}					
				} else {
					loopElems.addAll(elems);
				}
			}
		}
		
		PulSeqUtil pulseqUtil = new PulSeqUtil();
		
		for (int i = 1; i <= 12; i++) 
		{
			if (hardloopElems.get(i).isEmpty()) {
				continue;
			}
			
			for (int k = 0; k < loopCount; k++) {
				int loopElemSize = hardloopElems.get(i).size();
				for (int m = 0; m < loopElemSize; m++) {
					// Each repetition adds fresh copies via deepCopyElem rather than the same
					// instances, since later passes change durations and offsets in place and a
					// shared instance would change at every position.
					InterfaceElem copyElem = pulseqUtil.deepCopyElem(hardloopElems.get(i).get(m));
					elemsOnChannel.get(i).add(copyElem);
				}
			}
		}
	}
	
	/**
	 * 记录采样时的相位
	 * @param channelNo：通道号
	 * @param elemsInSlice：本通道时间片中的元素列表
	 */
	private void recordAcquirePhases(int channelNo, List<PsElem> elemsInSlice)
	{
		// Adds one entry to this channel's phase list per acquire element, using its evaluated
		// phase passed through psUtil.regulizePhase, and a 0.0 per sweep or RF-detect pulse.
		for (PsElem elem : elemsInSlice) 
		{
			if (elem instanceof PsAcquire) 
			{
				String acqPhase = ((PsAcquire)elem).phase;
				Object phaseValue = evaluator.evaluate(acqPhase);
				// A null phase adds no entry for that acquisition.
				if (phaseValue == null) {
					
				} else {
					double ph = 0;
					if (phaseValue instanceof Double) {
						ph = (double)phaseValue;
					} else if (phaseValue instanceof Integer) {
						ph = (int) phaseValue;
					} else {
						// Integer and Double results are accepted; any other type stops recording
						// for the rest of this slice on this channel without failing the
						// conversion.
						logger.error("invalid phase value " + phaseValue.toString());
						return;
					}
					
					ph = psUtil.regulizePhase(ph);
					
					if (!phaseOnChannel.containsKey(channelNo)) {
						List<Double> phasesOnChannel = new LinkedList<Double>();
						phaseOnChannel.put(channelNo, phasesOnChannel);
					}
					
					List<Double> phasesOnChannel = phaseOnChannel.get(channelNo);
					phasesOnChannel.add(ph);
				}
			}
			
			if (elem instanceof PsSweepFreqPulse || elem instanceof PsRfDetectPulse) {
				if (!phaseOnChannel.containsKey(channelNo)) {
					List<Double> phasesOnChannel = new LinkedList<Double>();
					phaseOnChannel.put(channelNo, phasesOnChannel);
				}
				List<Double> phasesOnChannel = phaseOnChannel.get(channelNo);
				phasesOnChannel.add(0.0);
			}
		}
	}
	
	/**
	 * 返回指定dock type的元素列表
	 * @param channelNo：通道号
	 * @param elemsInSlice：本通道时间片中的元素列表
	 * @param interfElems：根据dock type选取的元素列表
	 * @param dockType：选取的元素的类型
	 * @return long time:选取的所有元素的总时间
	 */
	private long elemsOfDock(int channelNo, List<PsElem> elemsInSlice, List<InterfaceElem> interfElems, int dockType)
	{
		// Generates interface elements for the slice elements with the given dock type (16 left,
		// 17 middle, 18 right) and returns their total length: 0 when none match, -1 for an
		// invalid dock type, a null or empty slice list, or a generation failure.
		if (dockType < 16 || dockType > 18) {
			log.error(" dockType < 16 || dockType > 18");
			logger.error(" dockType < 16 || dockType > 18");
			return -1;
		}
		
		if (elemsInSlice == null || elemsInSlice.isEmpty() || interfElems == null) 
		{
			log.error("elemsInSlice == null || elemsInSlice.isEmpty() || interfElems == null");
			logger.error("elemsInSlice == null || elemsInSlice.isEmpty() || interfElems == null");
			return -1;
		}
		
		long duration = 0;
		List<PsElem> dockElems = new LinkedList<PsElem>();
		for (PsElem elem : elemsInSlice) 
		{
			if (elem.dockType != dockType) {
				continue;
			}
			
			dockElems.add(elem);
		}
		
		if (dockElems.size() > 0) 
		{
			duration = genElemInterface(channelNo, dockElems, interfElems);
		}
		
		return duration;
	}
	
	/**
	 * 根据dock方式（16左、17中、18右）加入元素，并用延时补齐时间片
	 * @param channelNo：通道号
	 * @param maxSliceTime：时间片最大时间
	 * @param elemsInSlice：本通道时间片中元素列表
	 * @param interfElems：返回的元素列表
	 * @return long time:返回所有元素处理后的总时间
	 */
	private long addDelayAndElemsByDock(int channelNo, 
										long maxSliceTime, 
										List<PsElem> elemsInSlice,
										List<InterfaceElem> interfElems)
	{
		// Example with slice 10000, middle 2000, left 1000, right 500: left, delay 3000, middle,
		// delay 3500, right, so the middle block is centred. Without middle elements, left
		// elements start the slice and right elements end it. An odd (maxSliceTime - middle) loses
		// 1 in each halving, and a negative gap adds no delay; the return is still maxSliceTime.
		if (channelNo < 1 || channelNo > 12) {
			logger.error("invalid channelNo " + channelNo);
			log.error("invalid channelNo " + channelNo);
			return -1;
		}
		
		if (maxSliceTime < 0 || elemsInSlice == null || interfElems == null) {
			logger.error("invalid element or timeslice time");
			log.error("invalid element or timeslice time");
			return -1;
		}
		
		List<InterfaceElem> leftElems = new LinkedList<InterfaceElem>();
		List<InterfaceElem> midElems = new LinkedList<InterfaceElem>();
		List<InterfaceElem> rightElems = new LinkedList<InterfaceElem>();

		// Middle elements are generated first because the layout of both sides depends on whether
		// any exist.
		long midElemsDuration = this.elemsOfDock(channelNo, elemsInSlice, midElems, 17);
		if (midElems.size() > 0) {
			long leftElemsDuration = this.elemsOfDock(channelNo, elemsInSlice, leftElems, 16);
			if (leftElems.size() > 0) {
				interfElems.addAll(leftElems);
				long leftGap = (maxSliceTime - midElemsDuration) / 2 - leftElemsDuration;
				addDelay(leftGap, interfElems);
				interfElems.addAll(midElems);
				
				long rightElemsDuration = this.elemsOfDock(channelNo, elemsInSlice, rightElems, 18);
				if (rightElems.size() > 0) {
					long rightGap = (maxSliceTime - midElemsDuration) / 2 - rightElemsDuration;
					addDelay(rightGap, interfElems);
					interfElems.addAll(rightElems);
				} else {
					long rightGap = (maxSliceTime - midElemsDuration) / 2;
					addDelay(rightGap, interfElems);
				}
			} else {
				long leftGap = (maxSliceTime - midElemsDuration) / 2;
				addDelay(leftGap, interfElems);
				interfElems.addAll(midElems);
				
				long rightElemsDuration = this.elemsOfDock(channelNo, elemsInSlice, rightElems, 18);
				if (rightElems.size() > 0) {
					long rightGap = (maxSliceTime - midElemsDuration) / 2 - rightElemsDuration;
					addDelay(rightGap, interfElems);
					interfElems.addAll(rightElems);
				} else {
					long rightGap = (maxSliceTime - midElemsDuration) / 2;
					addDelay(rightGap, interfElems);
				}
			}
		} else {
			long leftElemsDuration = this.elemsOfDock(channelNo, elemsInSlice, leftElems, 16);
			if (leftElems.size() > 0) {
				interfElems.addAll(leftElems);
				long rightElemsDuration = this.elemsOfDock(channelNo, elemsInSlice, rightElems, 18);
				if (rightElems.size() > 0) {
					long rightGap = maxSliceTime - leftElemsDuration - rightElemsDuration;
					addDelay(rightGap, interfElems);
					interfElems.addAll(rightElems);
				} else {
					long rightGap = maxSliceTime - leftElemsDuration;
					addDelay(rightGap, interfElems);
				}
			} else {
				long rightElemsDuration = this.elemsOfDock(channelNo, elemsInSlice, rightElems, 18);
				if (rightElems.size() > 0) {
					long rightGap = maxSliceTime - rightElemsDuration;
					addDelay(rightGap, interfElems);
					interfElems.addAll(rightElems);
				} else {
					// No element has a recognised dock type, so nothing is placed and 0 tells the
					// caller the channel did not advance.
					return 0;
				}
			}
		}
		
		return maxSliceTime;
	}

	//replace decon (38), following delays (0) and decoff (39) by one composite pulse
	private boolean handleDecOnOff()
	{
		// Replaces each decon element (38) plus the delays (0) up to its decoff (39) on RF
		// channels 1–4 with one InterfaceCompositePulseQ2 spanning the summed delay time and
		// carrying decon's power, phase, offset and shape. With a known unit time for decon's ram
		// index, the length rounds up to whole units, e.g. 300 + 450 with unit 200 becomes 800.
		// Any other element between the pair fails; a decon with no decoff is left as it is.
		for (int i = 1; i <= 4; i++) {
			if(elemsOnChannel.get(i) == null)
				continue;
			
			for (int j = 0; j < elemsOnChannel.get(i).size(); j++) 
			{
				if(elemsOnChannel.get(i).get(j) == null)
					continue;
				
				InterfaceElem interElem = elemsOnChannel.get(i).get(j);
				
				if (interElem.elemType == 38) {
					int power = ((InterfaceDecon)interElem).power;
					double offset = ((InterfaceDecon)interElem).freqOffset;
					double phase = ((InterfaceDecon)interElem).phase;
					String shape = ((InterfaceDecon)interElem).shape;
					int ramIndex = ((InterfaceDecon)interElem).ramIndex;
					
					long decoupleTime = 0;
					
					List<InterfaceElem> removeElems = new LinkedList<InterfaceElem>();
					removeElems.add(interElem);
					
					for (int k = j+1; k < elemsOnChannel.get(i).size();) 
					{
						if (elemsOnChannel.get(i).get(k).elemType == 0) 
						{
							decoupleTime += ((InterfaceDelay)elemsOnChannel.get(i).get(k)).duration;
							removeElems.add(elemsOnChannel.get(i).get(k));
							++k;
						} 
						else if (elemsOnChannel.get(i).get(k).elemType == 39) 
						{
							removeElems.add(elemsOnChannel.get(i).get(k));
							
							if (comPulseUnitTimeMap != null && comPulseUnitTimeMap.containsKey(ramIndex)) {
								//composite pulse time should be calibrated by their own unit time
								long unitTime = comPulseUnitTimeMap.get(ramIndex);
								if (decoupleTime % unitTime > 0) {
									decoupleTime = unitTime * (decoupleTime / unitTime + 1);
								}
							}
							
							//remove decon and decoff
							elemsOnChannel.get(i).removeAll(removeElems);
							
							// The replacement goes in at decon's index, and the scan then restarts
							// from the top by recursion because the removal shifted every later
							// index; each replaced pair adds one call level.
							InterfaceCompositePulseQ2 interfComPul = new InterfaceCompositePulseQ2();
							interfComPul.duration = decoupleTime;
							
							// The decon power is already the linear amplitude (genElemInterf and
							// correctElemPower), where the channel maximum maps to 1000000.
							interfComPul.power = power;
							interfComPul.phase = phase;
							interfComPul.freqOffset = offset;
							interfComPul.shape = shape;
							
							//add composite pulse
							elemsOnChannel.get(i).add(j, interfComPul);
							
							//test this element again
							return handleDecOnOff();
						} 
						else
						{
							logger.error("Only delays can be inserted between decon and decoff.");
							return false;
						}
					}
				}
			}
		}
		
		return true;
	}
	
	//combine adjacent composite pulses with the same shape
	private void combineCompositePulses()
	{
		// Merges runs of adjacent composite pulses (10) with the same shape on RF channels 1–4
		// into the first of the run by adding durations, e.g. 800 and 1200 of one shape become
		// 2000. Every type-10 element here is cast to InterfaceCompositePulseQ2, so elements of
		// that type on these channels must be of that class.
		for (int i = 1; i <= 4; i++) 
		{
			InterfaceElem lastElement = null;
			if (elemsOnChannel.get(i) == null) {
				continue;
			}
			
			for (int j = 0; j < elemsOnChannel.get(i).size(); j++) 
			{
				if (elemsOnChannel.get(i).get(j).elemType == 10) 
				{					
					InterfaceCompositePulseQ2 compul = (InterfaceCompositePulseQ2)elemsOnChannel.get(i).get(j);
					
					if (lastElement != null 
						&& lastElement instanceof InterfaceCompositePulseQ2 
						&& compul.shape.equals(((InterfaceCompositePulseQ2)lastElement).shape)) 
					{
						((InterfaceCompositePulse)lastElement).duration = ((InterfaceCompositePulse)lastElement).duration + compul.duration;
						elemsOnChannel.get(i).remove(compul);
						// Stepping back after the removal makes lastElement the merged pulse
						// again, so a third pulse of the same shape also folds into it.
						--j;
					}
				}
				
				lastElement = elemsOnChannel.get(i).get(j);
			} 
		}
	}
	
	/**
	 * 将各通道中相邻的delay合并
	 */
	private void combineDelays(Map<Integer, List<InterfaceElem>> elemsMap)
	{
		// Folds each run of adjacent delays (0) in every list of the map into the run's first
		// delay, e.g. 300, 200 and 500 become one 1000. Every key must map to a non-null list.
		for (Integer channelNo : elemsMap.keySet()) {
			InterfaceElem lastElement = null;
			for (int j = 0; j < elemsMap.get(channelNo).size(); j++) {
				
				if (elemsMap.get(channelNo).get(j).elemType == 0) {
					InterfaceDelay delay = (InterfaceDelay) elemsMap.get(channelNo).get(j);

					if (lastElement != null	&& lastElement instanceof InterfaceDelay) {
						((InterfaceDelay)lastElement).duration = ((InterfaceDelay)lastElement).duration +  delay.duration;
						elemsMap.get(channelNo).remove(delay);
						// Same step-back as in combineCompositePulses, so a whole run collapses
						// into one delay.
						--j;
					}
				}
				
				lastElement = elemsMap.get(channelNo).get(j);
			} 
		}
	}
	
	/**
	 * Raises every delay (0) on every EMC slot that is shorter than the instrument's mindelay up
	 * to that minimum; longer delays and other elements are left alone.
	 */
	private void extendShortDelays(Map<String, Double> instParaMap)
	{
	 	long minTimeOfDelay = InstParamManager.getInstance().getInsParamQ2().mindelay;
		
		for (Integer channelNo : elemsOnEMC.keySet()) {
			List<InterfaceElem> elemList = elemsOnEMC.get(channelNo);
			if(elemList == null || elemList.isEmpty()) {
				continue;
			}else {
				for(int i = 0; i < elemList.size(); i++) {
					if( elemList.get(i).elemType == 0 && 
						((InterfaceDelay) elemList.get(i)).duration < minTimeOfDelay ){
						((InterfaceDelay) elemList.get(i)).duration = minTimeOfDelay;
					}
				}
			}
		}
	}
	
	/**
	 * Variant of insertPredelaysAndRFBlanks: a delay between two pulses no longer than predelay
	 * plus blank time is removed and no predelay goes before the second pulse, instead of becoming
	 * an unblank delay. Both its timing values come from the rfblank key.
	 */
	private boolean insertPredelaysAndRFBlanks2()
	{
		long predelayValue = 2200;
		if(instrumentParaMap != null && instrumentParaMap.containsKey("rfblank"))
		{
			predelayValue = (long) (instrumentParaMap.get("rfblank") * 1e9);
		}
		
		long rfBlanktime = 1000;
		if(instrumentParaMap != null && instrumentParaMap.containsKey("rfblank"))
		{
			rfBlanktime = (long) (instrumentParaMap.get("rfblank") * 1e9);
		}
		
		InterfaceElem element = null;
		for (int i = 5; i <= 9; i++) {
			InterfaceElem lastElement = null;
			InterfaceElem lastLastElement = null;
			
			if (elemsOnEMC.get(i) == null) {
				continue;
			}
			
			for (int j = 0; j < elemsOnEMC.get(i).size(); j++) 
			{
				element = elemsOnEMC.get(i).get(j);
				//pulse (1), shaped pulse (4) or composite pulse (10)
				if(element.elemType == 1
					|| element.elemType == 4
					|| element.elemType == 10)
				{
					if(lastElement != null && lastElement.elemType == 0)
					{
						if(lastLastElement != null
							&& (lastLastElement.elemType == 1
							|| lastLastElement.elemType == 4
							|| lastLastElement.elemType == 10))
						{
							//前后脉冲之间
							if(((InterfaceDelay) lastElement).duration <= (predelayValue + rfBlanktime))
							{
								//the short delay is removed, no predelay is added
								elemsOnEMC.get(i).remove(lastElement);
								--j;
								lastElement = element;
								continue;
							}
							((InterfaceDelay) lastElement).duration -= predelayValue;
						}
						else
						{
							//前面有延时
							if(((InterfaceDelay) lastElement).duration <= predelayValue)
							{
								elemsOnEMC.get(i).remove(lastElement);
								--j;
							}
							else
							{
								((InterfaceDelay) lastElement).duration -= predelayValue;
							}
						}
						
						InterfacePreDelay predelayInterf = new InterfacePreDelay();
						predelayInterf.duration = predelayValue;
						elemsOnEMC.get(i).add(j, predelayInterf);
						lastElement = predelayInterf;
						++j;
					}
					else if(lastElement == null)
					{
						InterfacePreDelay predelayInterf = new InterfacePreDelay();
						predelayInterf.duration = predelayValue;
						elemsOnEMC.get(i).add(j, predelayInterf);
						lastElement = predelayInterf;
						
						++j;
					}
				}
				
				lastLastElement = lastElement;
				lastElement = element;
			} 
		}
		
		
		for (int i = 5; i <= 9; i++) {
			InterfaceElem lastElement = null;
			
			if (elemsOnEMC.get(i) == null) {
				continue;
			}
			
			if (elemsOnEMC.get(i).isEmpty()) {
				continue;
			}
			
			for (int j = 0; j < elemsOnEMC.get(i).size(); j++) 
			{
				element = elemsOnEMC.get(i).get(j);
				
				boolean hasRemovedDelay = false;
				if(element != null
					&& element.elemType == 0
					&& lastElement != null
					&& (lastElement.elemType == 1
					|| lastElement.elemType == 4
					|| lastElement.elemType == 10))
				{					
					if(element.elemType == 0)
					{
						double delay = ((InterfaceDelay) element).duration;
						
						if(delay > rfBlanktime)
						{
							((InterfaceDelay) element).duration -= rfBlanktime;
						}
						else
						{
							elemsOnEMC.get(i).remove(element);
							hasRemovedDelay = true;
						}
					}

					InterfaceRFBlank rfBlankInterf = new InterfaceRFBlank();
					rfBlankInterf.duration = rfBlanktime;
					elemsOnEMC.get(i).add(j, rfBlankInterf);
					lastElement = rfBlankInterf;
					if(hasRemovedDelay)
					{
						++j;
					}
					continue;
				}
				
				lastElement = element;
			} 
			
			if(element != null
				&& (element.elemType == 1
				|| element.elemType == 4
				|| element.elemType == 10))
			{
				InterfaceRFBlank rfBlankInterf = new InterfaceRFBlank();
				rfBlankInterf.duration = rfBlanktime;
				elemsOnEMC.get(i).add(rfBlankInterf);
			}
		}
		
		return true;
	}
	
	/**
	 * Works on EMC slots 5–9 in three passes, each relying on the one before: short gaps between
	 * pulses become unblank delays, a predelay goes before each pulse that follows a delay or
	 * starts the list, and an RF blank after each pulse followed by a delay or ending the list.
	 * Times are cut from the neighbouring delay. Example with predelay 2200 and blank 1000: a 5000
	 * gap between pulses becomes blank 1000, delay 1800, predelay 2200.
	 */
	private boolean insertPredelaysAndRFBlanks()
	{
		// Defaults of 2200 and 1000 apply when the instrument map lacks rfunblank or rfblank.
		long predelayValue = 2200;
		if(instrumentParaMap != null && instrumentParaMap.containsKey("rfunblank"))
		{
			predelayValue = (long) (instrumentParaMap.get("rfunblank") * 1e9);
		}
		
		long rfBlanktime = 1000;
		if(instrumentParaMap != null && instrumentParaMap.containsKey("rfblank"))
		{
			rfBlanktime = (long) (instrumentParaMap.get("rfblank") * 1e9);
		}
		
		InterfaceElem element = null;
		//replace short delays between pulses by unblankDelays
		for (int i = 5; i <= 9; i++) {
			InterfaceElem lastElement = null;
			InterfaceElem lastLastElement = null;
			
			if (elemsOnEMC.get(i) == null) {
				continue;
			}
			
			for (int j = 0; j < elemsOnEMC.get(i).size(); j++) 
			{
				element = elemsOnEMC.get(i).get(j);
				//pulse (1), shaped pulse (4) or composite pulse (10)
				if(element.elemType == 1
					|| element.elemType == 4
					|| element.elemType == 10)
				{
					// A delay counts as between pulses when the element before it is a pulse as
					// well.
					if(lastElement != null && lastElement.elemType == 0
						&& lastLastElement != null 
						&& (lastLastElement.elemType == 1
						|| lastLastElement.elemType == 4
						|| lastLastElement.elemType == 10))
					{
						//前后脉冲之间
						if(((InterfaceDelay) lastElement).duration < predelayValue + rfBlanktime + 10)
						{
							// Gaps shorter than predelay + blank + 10, e.g. under 3210 with the
							// defaults, are too short to split, so the delay is swapped for an
							// unblank delay (37) of the same length, which later passes do not
							// treat as a delay.
							elemsOnEMC.get(i).remove(lastElement);
							InterfaceUnBlankDelay ubdelayInterf = new InterfaceUnBlankDelay();
							ubdelayInterf.duration = ((InterfaceDelay) lastElement).duration;
							// The delay sat at j - 1; after its removal the pulse is at j - 1, so
							// inserting there puts the pulse back at index j.
							elemsOnEMC.get(i).add(j - 1, ubdelayInterf);
							lastElement = ubdelayInterf;
						}
					}
				}
				
				lastLastElement = lastElement;
				lastElement = element;
			} 
		}
		
		for (int i = 5; i <= 9; i++) {
			InterfaceElem lastElement = null;
			InterfaceElem lastLastElement = null;
			
			if (elemsOnEMC.get(i) == null) {
				continue;
			}
			
			for (int j = 0; j < elemsOnEMC.get(i).size(); j++) 
			{
				element = elemsOnEMC.get(i).get(j);
				if(element.elemType == 1
					|| element.elemType == 4
					|| element.elemType == 10)
				{
					// A pulse straight after another non-delay element gets no predelay.
					if(lastElement != null && lastElement.elemType == 0)
					{
						if(lastLastElement != null
							&& (lastLastElement.elemType == 1
							|| lastLastElement.elemType == 4
							|| lastLastElement.elemType == 10))
						{
							//前后脉冲之间
							if(((InterfaceDelay) lastElement).duration < predelayValue + rfBlanktime + 10)
							{
								// Pass one has already replaced every gap this short, so reaching
								// this is reported as failure.
								logger.error("It is impossible after replacing short delay between pulses.");
								return false;
							}
							((InterfaceDelay) lastElement).duration -= predelayValue;
						}
						else
						{
							//前面有延时
							if(((InterfaceDelay) lastElement).duration < predelayValue)
							{
								// A leading delay shorter than the predelay is dropped while the
								// predelay keeps its full length, so the slot grows by the
								// difference; after the insert and the ++j below, j is on the
								// pulse again.
								elemsOnEMC.get(i).remove(lastElement);
								--j;
							}
							else
							{
								((InterfaceDelay) lastElement).duration -= predelayValue;
							}
						}
						
						InterfacePreDelay predelayInterf = new InterfacePreDelay();
						predelayInterf.duration = predelayValue;
						elemsOnEMC.get(i).add(j, predelayInterf);
						lastElement = predelayInterf;
						++j;
					}
					else if(lastElement == null)
					{
						InterfacePreDelay predelayInterf = new InterfacePreDelay();
						predelayInterf.duration = predelayValue;
						elemsOnEMC.get(i).add(j, predelayInterf);
						lastElement = predelayInterf;						
						++j;
					}
				}
				
				lastLastElement = lastElement;
				lastElement = element;
			} 
		}
		
		
		for (int i = 5; i <= 9; i++) {
			InterfaceElem lastElement = null;
			
			if (elemsOnEMC.get(i) == null) {
				continue;
			}
			
			if (elemsOnEMC.get(i).isEmpty()) {
				continue;
			}
			
			for (int j = 0; j < elemsOnEMC.get(i).size(); j++) 
			{
				element = elemsOnEMC.get(i).get(j);
				
				// RF blank pass: a delay right after a pulse gives up rfBlanktime to an RF blank
				// (36) inserted before it.
				boolean hasRemovedDelay = false;
				if(element != null
					&& element.elemType == 0
					&& lastElement != null
					&& (lastElement.elemType == 1
					|| lastElement.elemType == 4
					|| lastElement.elemType == 10))
				{					
					if(element.elemType == 0)
					{
						double delay = ((InterfaceDelay) element).duration;
						
						// Delays not longer than blank + 10 are removed outright, and the blank
						// keeps its full length.
						if(delay > rfBlanktime + 10)
						{
							((InterfaceDelay) element).duration -= rfBlanktime;
						}
						else
						{
							elemsOnEMC.get(i).remove(element);
							hasRemovedDelay = true;
						}
					}

					InterfaceRFBlank rfBlankInterf = new InterfaceRFBlank();
					rfBlankInterf.duration = rfBlanktime;
					elemsOnEMC.get(i).add(j, rfBlankInterf);
					lastElement = rfBlankInterf;
					if(hasRemovedDelay)
					{
						++j;
					}
					continue;
				}
				
				lastElement = element;
			} 
			
			// element holds the last element visited, so a slot that ends in a pulse gets a final
			// RF blank, which lengthens that slot and is why convert aligns again.
			if(element != null
				&& (element.elemType == 1
				|| element.elemType == 4
				|| element.elemType == 10))
			{
				InterfaceRFBlank rfBlankInterf = new InterfaceRFBlank();
				rfBlankInterf.duration = rfBlanktime;
				elemsOnEMC.get(i).add(rfBlankInterf);
			}
		}
		
		return true;
	}
	
	/**
	 * Gradient counterpart for EMC slots 1–3: gradient unblanks go before gradients (2) and shaped
	 * gradients (5) and gradient blanks after them, with times taken from neighbouring delays.
	 * Defaults are 2000 for unblank and 200000 for blank unless gunblank or gblank are in the
	 * instrument map.
	 */
	private boolean insertGradBlanks()
	{
		long gradBlanktime = 200000;
		long gradUnBlanktime = 2000;
		
		if(instrumentParaMap != null && instrumentParaMap.containsKey("gunblank"))
		{
			gradUnBlanktime = (long) (instrumentParaMap.get("gunblank") * 1e9);
		}
		
		if(instrumentParaMap != null && instrumentParaMap.containsKey("gblank"))
		{
			gradBlanktime = (long) (instrumentParaMap.get("gblank") * 1e9);
		}
		
		InterfaceElem element = null;
		
		//insert gradient unblanks before gradients (2) and shaped gradients (5)
		for (int i = 1; i <= 3; i++) {
			InterfaceElem lastElement = null;
			InterfaceElem lastLastElement = null;
			
			if ((elemsOnEMC.get(i) == null || elemsOnEMC.get(i).isEmpty())) {
				continue;
			}
			
			for (int j = 0; j < elemsOnEMC.get(i).size(); j++) 
			{
				element = elemsOnEMC.get(i).get(j);
				if(element.elemType == 2
					|| element.elemType == 5)
				{
					if(lastElement != null && lastElement.elemType == 0)
					{
						if(lastLastElement != null
							&& (lastLastElement.elemType == 2
							|| lastLastElement.elemType == 5))
						{
							//前后梯度之间
							if(((InterfaceDelay) lastElement).duration <= gradUnBlanktime + gradBlanktime)
							{
								logger.debug("delay between gradient is less than gradUnBlanktime + gradBlanktime, do not need to insert gradient blank.");
								continue;
							}
							((InterfaceDelay) lastElement).duration -= gradUnBlanktime;
						}
						else
						{
							//前面有延时
							if(((InterfaceDelay) lastElement).duration <= gradUnBlanktime)
							{
								logger.debug("delay between gradient is less than gradUnBlanktime.");
								elemsOnEMC.get(i).remove(lastElement);
								--j;
							}
							else
							{
								((InterfaceDelay) lastElement).duration -= gradUnBlanktime;
							}
						}
						
						InterfaceGradUnBlank gradUnBlankInterf = new InterfaceGradUnBlank();
						gradUnBlankInterf.duration = gradUnBlanktime;
						elemsOnEMC.get(i).add(j, gradUnBlankInterf);
						lastElement = gradUnBlankInterf;
						++j;
					}
					else if(lastElement == null)
					{
						InterfaceGradUnBlank gradUnBlankInterf = new InterfaceGradUnBlank();
						gradUnBlankInterf.duration = gradUnBlanktime;
						elemsOnEMC.get(i).add(j, gradUnBlankInterf);
						lastElement = gradUnBlankInterf;
						
						++j;
					}
				}
				
				lastElement = element;
				lastLastElement = lastElement;
			} 
		}
		
		for (int i = 1; i <= 3; i++) {
			InterfaceElem lastElement = null;
			
			if ((elemsOnEMC.get(i) == null)) {
				continue;
			}
			
			for (int j = 0; j < elemsOnEMC.get(i).size(); j++) 
			{
				element = elemsOnEMC.get(i).get(j);
				
				if(element != null
					&& element.elemType == 0
					&& lastElement != null
					&& (lastElement.elemType == 2
					|| lastElement.elemType == 5))
				{
					double delay = ((InterfaceDelay) element).duration;
					boolean hasRemovedDelay = false;
					if(j < elemsOnEMC.get(i).size() - 1
						&& (elemsOnEMC.get(i).get(j + 1).elemType == 2 
						|| elemsOnEMC.get(i).get(j + 1).elemType == 5))
					{
						if(delay > gradBlanktime + gradBlanktime)
						{
							((InterfaceDelay) element).duration -= gradBlanktime;
						}
						else
						{
							elemsOnEMC.get(i).remove(element);
							hasRemovedDelay = true;
						}
					}
					else
					{
						if(delay > gradBlanktime)
						{
							((InterfaceDelay) element).duration -= gradBlanktime;
						}
						else
						{
							elemsOnEMC.get(i).remove(element);
							hasRemovedDelay = true;
						}
					}
						
					InterfaceGradBlank gradBlankInterf = new InterfaceGradBlank();
					gradBlankInterf.duration = gradBlanktime;
					elemsOnEMC.get(i).add(j, gradBlankInterf);
					lastElement = gradBlankInterf;
					if(!hasRemovedDelay)
					{
						++j;
					}
				}
				
				lastElement = element;
			} 
			
			if(element != null
				&& (element.elemType == 2
				|| element.elemType == 5))
			{
				InterfaceGradBlank gradBlankInterf = new InterfaceGradBlank();
				gradBlankInterf.duration = gradBlanktime;
				elemsOnEMC.get(i).add(gradBlankInterf);
			}
		}
		
		return true;
	}
	
	/**
	 * split elements to EMC
	 */
	private boolean splitElems2EMC()
	{
		// On the Q2 console the caller's map is cleared and given empty lists for slots 0–18; on
		// other consoles this is only logged and the map is used as supplied, so it must already
		// contain every slot written below.
		if(NMRGlobal.getInstance().isQ2ConsoleVersion() == true)
		{
			elemsOnEMC.clear();
			for(int i = 0; i <= 18; i++) {
				elemsOnEMC.put(i, new LinkedList<InterfaceElem>());
			}
		}
		else
		{
			logger.error("split elems to EMC is only valid for Q2");
		}
		
		//split elems to all available channels
		for(int i = 1; i <= 12; i++)
		{
			// These lists exist because init created them for channels 1–12.
			if(elemsOnChannel.get(i).isEmpty())
			{
				continue;
			}
			
			if(i >= 1 && i <= 4)
			{
				if (!splitRfElems(i)) {
					log.error("Failed to splitRfElems");
					logger.error("Failed to splitRfElems");
			        return false;
				}
			}
			else if(i >= 5 && i <= 7)
			{
				if (!splitGradElems(i)) {
					log.error("Failed to splitRfElems");
					logger.error("Failed to splitRfElems");
			        return false;
				}
			}
			else if(i == 8)
			{
				if (!splitShimElems()) {
					log.error("Failed to splitRfElems");
					logger.error("Failed to splitRfElems");
			        return false;
				}
			}
			else if(i >= 9 && i <= 12)
			{
				if (!splitExternElems(i)) {
					log.error("Failed to splitRfElems");
					logger.error("Failed to splitRfElems");
			        return false;
				}
			}
		}
		
		return true;
	}
	
	//RF channels F1 F2 F3 F4 are split to transmitters and receivers according to the routing table
	private boolean splitRfElems(int channelNo)
	{
		// Distributes one RF channel's elements between a transmitter slot and a receiver slot
		// chosen by RoutingsManager, keeping each element at its logical start time. sumDuration
		// is the time reached on the logical channel; xmtrDuration and recvDuration track how far
		// each slot is filled, and a lagging slot gets a delay of the difference before its next
		// element. Each acquisition's phase and point count are also recorded in psInfo by
		// receiver, scan and acquisition number.
		if (channelNo < 1 || channelNo > 4) {
			log.error("invalid RF channel " + channelNo);
			logger.error("invalid RF channel " + channelNo);
	        convErrorMsg.append(Messages.PulSeqConverter_Invalid_Rf_Channel + channelNo);
			return false;
		}
		
		RoutingsManager routingManager = new RoutingsManager();
		
		long sumDuration = 0;
		long xmtrDuration = 0;
		long recvDuration = 0;
		long elemDuration = 0;
		
		int acquireNo = 0;
		
		List<Integer> listTransFns = new ArrayList<Integer>();
		List<Integer> listRecvFns = new ArrayList<Integer>();
		
		// Routing inputs: RF channels carrying any element count as transmitting, and channels
		// with recorded phases, that is with acquisitions, sweeps or RF detects, as receiving.
		for (Integer chann : elemsOnChannel.keySet()) {
			if(elemsOnChannel.get(chann).isEmpty()) {
				continue;
			}
			
			if(chann < 1 || chann > 4) {
				continue;
			}
			
			listTransFns.add(chann);
		}	
		for(Integer chann : phaseOnChannel.keySet()) {
			listRecvFns.add(chann);
		}
		
		// First transmitter and first receiver slot; on Q2 transmitter n goes to slot 5 + n and
		// receiver n to slot 10 + n.
		int xmtr1PsCtrollerlNo = 5;
		int recv1PsCtrollerlNo = 9;
		
		if(NMRGlobal.getInstance().isQ2ConsoleVersion() == true)
		{
			xmtr1PsCtrollerlNo = 6;
			recv1PsCtrollerlNo = 11;
		}
		
		for (int i = 0; i < elemsOnChannel.get(channelNo).size(); i++) 
		{
			InterfaceElem element = elemsOnChannel.get(channelNo).get(i);
			
			//dead time (9), acquire (3) and digital filter (35) go to the receiver
			if (element.elemType == 9 
				|| element.elemType == 3
				|| element.elemType == 35) 
			{
				if(element.elemType == 9) {
					elemDuration = ((InterfaceDeadTime)element).duration;
				} else if(element.elemType == 3) {
					elemDuration = ((InterfaceAcquire)element).acqTime;
				} else if(element.elemType == 35) {
					elemDuration = ((InterfaceDigitalFilter)element).duration;
				}
				
				// Resolved again for each element, from the same inputs.
				int recvNo = routingManager.getRecvNoByFn(channelNo, listTransFns, listRecvFns, acquParas);
				if(recvNo < 0)
				{
					logger.error("failed to get the receiver no of channel  " + PsChannel.getChannelNameByNo(channelNo));
					log.error("failed to get the receiver no of channel " + PsChannel.getChannelNameByNo(channelNo));
			        convErrorMsg.append(Messages.PulSeqConverter_Failed_Get_RecvNo + PsChannel.getChannelNameByNo(channelNo) + Messages.PulSeqConverter_Probe_Config_Invalid);
			        return false;
				}
				
				// For each acquire (3) the phase recorded for the n-th acquisition on this channel
				// goes to psInfo under this receiver and scan, where n counts the acquire, sweep
				// and RF-detect elements seen so far on this channel.
				if(element.elemType == 3)
				{
					//prepare phase map and acquire point map
					if(!psInfo.recvPhaseMap.containsKey(recvNo))
					{
						Map<Integer, Map<Integer, Double>> scanPhaseMap = new LinkedHashMap<Integer, Map<Integer, Double>>();
						psInfo.recvPhaseMap.put(recvNo, scanPhaseMap);
					}
					
					if(!psInfo.drxAcqPointMap.containsKey(recvNo))
					{
						Map<Integer, Map<Integer, Long>> scanDrxPtMap = new LinkedHashMap<Integer, Map<Integer, Long>>();
						psInfo.drxAcqPointMap.put(recvNo, scanDrxPtMap);
					}
					
					Map<Integer, Map<Integer, Double>> scanPhaseMap = psInfo.recvPhaseMap.get(recvNo);
					if(!scanPhaseMap.containsKey(scanNo))
					{
						Map<Integer, Double> acquirePhaseMap = new LinkedHashMap<Integer, Double>();
						scanPhaseMap.put(scanNo, acquirePhaseMap);
					}
					
					// Channels without recorded phases store no phase; a phase list shorter than
					// the acquisition count fails.
					if (phaseOnChannel.containsKey(channelNo)) {
						List<Double> phases = phaseOnChannel.get(channelNo);
						if(phases == null || phases.size() < acquireNo + 1)
						{
							logger.error("size of acquire phases is less than " + String.valueOf(acquireNo + 1));
							log.error("size of acquire phases is less than " + String.valueOf(acquireNo + 1));
					        convErrorMsg.append(Messages.PulSeqConverter_Invalid_Acquire_Phase + String.valueOf(acquireNo + 1));
					        return false;
						}
						
						Double acqPhase = phases.get(acquireNo);
						scanPhaseMap.get(scanNo).put(acquireNo, acqPhase);
					}
					
					long acqPt = ((InterfaceAcquire)element).acquPoints;
					if(acqPt < 0)
					{
						logger.error("failed to calculate acqusition point");
						return false;
					}
					
					// recvAcqPointMap keeps one count per receiver, so a later acquisition
					// overwrites it; drxAcqPointMap keeps every acquisition.
					psInfo.recvAcqPointMap.put(recvNo, acqPt);
					if(!psInfo.drxAcqPointMap.get(recvNo).containsKey(scanNo))
					{
						Map<Integer, Long> ptOfScan = new LinkedHashMap<Integer, Long>();
						psInfo.drxAcqPointMap.get(recvNo).put(scanNo, ptOfScan);
					}
					
					psInfo.drxAcqPointMap.get(recvNo).get(scanNo).put(acquireNo, acqPt);
					
					++acquireNo;
				}
				
				// Example: a pulse of 1000 goes to the transmitter (sum 1000); a following dead
				// time of 500 brings sum to 1500 but the receiver only to 500, so a 1000 delay
				// goes in first and the dead time starts at 1000 as on the logical channel.
				recvDuration += elemDuration;
				sumDuration += elemDuration;
				
				if(sumDuration > recvDuration)
				{
					InterfaceDelay prioDelay = new InterfaceDelay();
					prioDelay.duration = sumDuration - recvDuration;
					
					if(!elemsOnEMC.containsKey(recv1PsCtrollerlNo + recvNo - 1))
					{
						logger.error("invalid receiver number " + recvNo);
						return false;
					}
					
					elemsOnEMC.get(recv1PsCtrollerlNo + recvNo - 1).add(prioDelay);
					
					recvDuration = sumDuration;
				}
				
				elemsOnEMC.get(recv1PsCtrollerlNo + recvNo - 1).add(element);
				continue;
			}
			
			//sweep freq pulse (25) and rf detect pulse (32) use both transmitter and receiver
			if(element.elemType != 25
				&& element.elemType != 32)
			{
				// All remaining element kinds go to the transmitter; their lengths come from the
				// switch below.
				int XmtrNo = routingManager.getXmtrNoByFn(channelNo, listTransFns, acquParas);
				if(XmtrNo < 0)
				{
					logger.error("failed to get the xmtr no of channel " + PsChannel.getChannelNameByNo(channelNo));
					log.error("failed to get the xmtr no of channel " + PsChannel.getChannelNameByNo(channelNo));
			        convErrorMsg.append(Messages.PulSeqConverter_Failed_GetXmtrNo + PsChannel.getChannelNameByNo(channelNo) + Messages.PulSeqConverter_Invalid_Rf_Amplifier);
			        return false;
				}
				
				switch (element.elemType) {

				case 0:
					elemDuration = ((InterfaceDelay)element).duration;
					break;
				case 1:
					elemDuration = ((InterfacePulse)element).duration;
					break;
				case 10:
					elemDuration = ((InterfaceCompositePulse)element).duration;
					break;
				case 4:
					elemDuration = ((InterfaceShapedPulse)element).duration;
					break;
				case 33:
					elemDuration = ((InterfaceGradUnBlank)element).duration;
					break;
				case 34:
					elemDuration = ((InterfaceGradBlank)element).duration;
					break;
				case 37:
					elemDuration = ((InterfaceUnBlankDelay)element).duration;
					break;
				case 36:
					elemDuration = ((InterfaceRFBlank)element).duration;
					break;
				case 8:
					elemDuration = ((InterfacePreDelay)element).duration;
					break;
				case 41:
					elemDuration = ((InterfaceExternOut)element).duration;
					break;
				}
				
				xmtrDuration += elemDuration;
				sumDuration += elemDuration;
					
				if(sumDuration > xmtrDuration)
				{
					InterfaceDelay prioDelay = new InterfaceDelay();
					prioDelay.duration = sumDuration - xmtrDuration;
					
					if(!elemsOnEMC.containsKey(xmtr1PsCtrollerlNo + XmtrNo - 1))
					{
						logger.error("invalid transmitter number " + XmtrNo);
						return false;
					}
							
					elemsOnEMC.get(xmtr1PsCtrollerlNo + XmtrNo - 1).add(prioDelay);
					
					xmtrDuration = sumDuration;
				}
					
				elemsOnEMC.get(xmtr1PsCtrollerlNo + XmtrNo - 1).add(element);
			}
			else
			{
				// Sweep (25) and RF-detect (32) pulses occupy both slots: the pulse goes to the
				// transmitter while the receiver gets a new acquire built from the acqtime and np
				// parameters, both starting at the same logical time.
				if(element.elemType == 25) {
					elemDuration =((InterfaceSweepFreqPulse)element).duration;
				} else if(element.elemType == 32) {
					elemDuration =((InterfaceRfDetectPulse)element).duration;
				}
				
				int XmtrNo = routingManager.getXmtrNoByFn(channelNo, listTransFns, acquParas);
				if(XmtrNo < 0)
				{
					logger.error("failed to get the xmtr no of channel " + PsChannel.getChannelNameByNo(channelNo));
					log.error("failed to get the xmtr no of channel " + PsChannel.getChannelNameByNo(channelNo));
			        convErrorMsg.append(Messages.PulSeqConverter_Failed_GetXmtrNo + PsChannel.getChannelNameByNo(channelNo) + Messages.PulSeqConverter_Invalid_Rf_Amplifier);
			        return false;
				}
				
				int recvNo = routingManager.getRecvNoByFn(channelNo, listTransFns, listRecvFns, acquParas);
				if(recvNo < 0)
				{
					logger.error("failed to get the receiver no of channel " + PsChannel.getChannelNameByNo(channelNo));
					log.error("failed to get the receiver no of channel " + PsChannel.getChannelNameByNo(channelNo));
			        convErrorMsg.append(Messages.PulSeqConverter_Failed_Get_RecvNo + PsChannel.getChannelNameByNo(channelNo) + Messages.PulSeqConverter_Preamp_Config_Wrong);
			        return false;
				}
				
				//prepare phase map and acquire point map
				if(!psInfo.recvPhaseMap.containsKey(recvNo))
				{
					Map<Integer, Map<Integer, Double>> scanPhaseMap = new LinkedHashMap<Integer, Map<Integer, Double>>();
					psInfo.recvPhaseMap.put(recvNo, scanPhaseMap);
				}
				
				if(!psInfo.drxAcqPointMap.containsKey(recvNo))
				{
					Map<Integer, Map<Integer, Long>> scanDrxPtMap = new LinkedHashMap<Integer, Map<Integer, Long>>();
					psInfo.drxAcqPointMap.put(recvNo, scanDrxPtMap);
				}
				
				Map<Integer, Map<Integer, Double>> scanPhaseMap = psInfo.recvPhaseMap.get(recvNo);
				if(!scanPhaseMap.containsKey(scanNo))
				{
					Map<Integer, Double> acquirePhaseMap = new LinkedHashMap<Integer, Double>();
					scanPhaseMap.put(scanNo, acquirePhaseMap);
				}
					
				if (phaseOnChannel.containsKey(channelNo)) {
					List<Double> phases = phaseOnChannel.get(channelNo);
					if(phases == null || phases.size() < acquireNo + 1)
					{
						logger.error("size of acquire phases is less than " + String.valueOf(acquireNo + 1));
						log.error("size of acquire phases is less than " + String.valueOf(acquireNo + 1));
				        convErrorMsg.append(Messages.PulSeqConverter_Invalid_Acquire_Phase + String.valueOf(acquireNo + 1));
				        return false;
					}
					
					Double acqPhase = phases.get(acquireNo);
					scanPhaseMap.get(scanNo).put(acquireNo, acqPhase);
				}
					
				long acqPt = -1;
				if(element.elemType == 3)
				{
					acqPt = ((InterfaceAcquire)element).acquPoints;
				}
				else if(element.elemType == 25)
				{
					// A sweep pulse's point count comes from np; an RF-detect pulse carries its
					// own.
					if(!acquParas.containsKey("np"))
					{
						logger.error("no parameter np");
						return false;
					}
					
					acqPt = (Integer) ((ParameterInt)acquParas.get("np")).getValue();
				}
				else if(element.elemType == 32)
				{
					acqPt = ((InterfaceRfDetectPulse)element).acqPoint;
				}
				
				if(acqPt  < 0)
				{
					logger.error("failed to calculate acqusition point");
					return false;
				}
				
				psInfo.recvAcqPointMap.put(recvNo, acqPt);
				if(!psInfo.drxAcqPointMap.get(recvNo).containsKey(scanNo))
				{
					Map<Integer, Long> ptOfScan = new LinkedHashMap<Integer, Long>();
					psInfo.drxAcqPointMap.get(recvNo).put(scanNo, ptOfScan);
				}
					
				psInfo.drxAcqPointMap.get(recvNo).get(scanNo).put(acquireNo, acqPt);
					
				++acquireNo;
						
				recvDuration += elemDuration;
				sumDuration += elemDuration;
					
				// The receiver catch-up delay is computed before the acquire is added, and
				// sumDuration advances only once for this element.
				if(sumDuration > recvDuration)
				{
					InterfaceDelay prioDelay = new InterfaceDelay();
					prioDelay.duration = sumDuration - recvDuration;
					
					if(!elemsOnEMC.containsKey(recv1PsCtrollerlNo + recvNo - 1))
					{
						logger.error("invalid receiver number " + recvNo);
						return false;
					}
							
					elemsOnEMC.get(recv1PsCtrollerlNo + recvNo - 1).add(prioDelay);
						
					recvDuration = sumDuration;
				}
				
				if(!acquParas.containsKey("acqtime")
						|| !acquParas.containsKey("np"))
					{
						logger.error("can not find parameters acqtime  np");
						return false;
					}
					
					// acqtime is scaled by 1e9 to match element durations, e.g. 0.05 becomes
					// 50000000.
					double time = ((ParameterDouble)acquParas.get("acqtime")).getSingleValue() * 1.0e9;
					int np = ((ParameterInt)acquParas.get("np")).getSingleValue();
					
					InterfaceAcquire interfAcquire = new InterfaceAcquire();
					interfAcquire.acqTime = (long)time;
					interfAcquire.acquPoints = np;
					
					elemsOnEMC.get(recv1PsCtrollerlNo + recvNo - 1).add(interfAcquire);
					
					// The transmitter then catches up to the same sumDuration, so the pulse starts
					// together with the receiver's acquire.
					xmtrDuration += elemDuration;
					
					if(sumDuration > xmtrDuration)
					{
						InterfaceDelay prioDelay = new InterfaceDelay();
						prioDelay.duration = sumDuration - xmtrDuration;
						
						if(!elemsOnEMC.containsKey(xmtr1PsCtrollerlNo + XmtrNo - 1))
						{
							logger.error("invalid transmitter number " + XmtrNo);
							return false;
						}
							
						elemsOnEMC.get(xmtr1PsCtrollerlNo + XmtrNo - 1).add(prioDelay);
						
						xmtrDuration = sumDuration;
					}
						
					elemsOnEMC.get(xmtr1PsCtrollerlNo + XmtrNo - 1).add(element);
			}
		}
		
		return true;
	}
	
	//Gradient channels 5 6 7 correspond to EMC channels 1 2 3
	private boolean splitGradElems(int channelNo)
	{
		// Each gradient channel copies its list in order into its own slot; no catch-up delays are
		// needed because the logical list is already continuous in time.
		if (channelNo < 5 || channelNo > 7) {
			log.error("channelNo is invalid");
			logger.error("channelNo is invalid");
			return false;
		}
		
		int gradChannNo = channelNo-4;
		
		if(NMRGlobal.getInstance().isQ2ConsoleVersion() == true)
		{
			gradChannNo = channelNo-4;
		}
					
		for(int i = 0; i < elemsOnChannel.get(channelNo).size(); i++)
		{
			InterfaceElem element = elemsOnChannel.get(channelNo).get(i);
			elemsOnEMC.get(gradChannNo).add(element);
		} 
		
		return true;
	}
	
	/**
	 * Copies the shim channel (8) list unchanged into slot 0.
	 */
	private boolean splitShimElems()
	{
		//Shim channel 8 corresponds to EMC channel 0
		int shimChannNo = 0;
		for(int i = 0; i < elemsOnChannel.get(8).size(); i++)
		{
			InterfaceElem elem = elemsOnChannel.get(8).get(i);
			elemsOnEMC.get(shimChannNo).add(elem);
		} 
		
		return true;

	}
	
	//External channels 9 10 11 12 correspond to EMC channels 15 16 17 18 on q2 console
	private boolean splitExternElems(int channelNo)
	{
		if (channelNo < 9 || channelNo > 12) {
			log.error("channelNo is invalid");
			logger.error("channelNo is invalid");
	        return false;
		}
		
		// Off Q2 the slot is channel + 9, e.g. channel 9 goes to slot 18, so the supplied map
		// needs those slots.
		int externChannNo = channelNo + 9;
		
		if(NMRGlobal.getInstance().isQ2ConsoleVersion() == true)
		{
			externChannNo = channelNo + 6;
		}
		
		for(int i = 0; i < elemsOnChannel.get(channelNo).size(); i++)
		{
			InterfaceElem element = elemsOnChannel.get(channelNo).get(i);
			elemsOnEMC.get(externChannNo).add(element);
		} 
		
		return true;
	}
	
	/**
	 * Sums each non-empty slot's length by element type (acquires count acqTime, types not listed
	 * count nothing), then appends a delay to every shorter slot so all end together. Example:
	 * slot 6 at 12000 and slot 11 at 9500 give slot 11 a trailing 2500 delay.
	 */
	private void alignAllEMC(){
		Map<Integer, Long> mapChanTime = new LinkedHashMap<Integer, Long>();
		for(int i = 0; i <= 18; i++){
			if(elemsOnEMC.get(i) == null || elemsOnEMC.get(i).size() <= 0){
				continue;
			}
			
			long totalDuration = 0;

			List<InterfaceElem> interfElems = elemsOnEMC.get(i);
			for(int j = 0; j < interfElems.size(); j++) 
			{
				InterfaceElem element = interfElems.get(j);
				int type = element.elemType;
				switch (type) {
				case 0:
					totalDuration += ((InterfaceDelay)element).duration;
					break;
				case 1:
					totalDuration += ((InterfacePulse)element).duration;
					break;
				case 2:
					totalDuration += ((InterfaceGradient)element).duration;
					break;
				case 3:
					totalDuration += ((InterfaceAcquire)element).acqTime;
					break;
				case 4:
					totalDuration += ((InterfaceShapedPulse)element).duration;
					break;
				case 5:
					totalDuration += ((InterfaceShapedGradient)element).duration;
					break;
				case 6:
					totalDuration += ((InterfaceHomoSpoil)element).duration;
					break;
				case 8:
					totalDuration += ((InterfacePreDelay)element).duration;
					break;
				case 9:
					totalDuration += ((InterfaceDeadTime)element).duration;
					break;
				case 10:
					totalDuration += ((InterfaceCompositePulse)element).duration;
					break;
				case 11:
					totalDuration += ((InterfaceShim)element).duration;
					break;
				case 25:
					totalDuration += ((InterfaceSweepFreqPulse)element).duration;
					break;
				case 32:
					totalDuration += ((InterfaceRfDetectPulse)element).duration;
					break;
				case 33:
					totalDuration += ((InterfaceGradUnBlank)element).duration;
					break;
				case 34:
					totalDuration += ((InterfaceGradBlank)element).duration;
					break;
				case 35:
					totalDuration += ((InterfaceDigitalFilter)element).duration;
					break;
				case 36:
					totalDuration += ((InterfaceRFBlank)element).duration;
					break;
				case 37:
					totalDuration += ((InterfaceUnBlankDelay)element).duration;
					break;
				case 41:
					totalDuration += ((InterfaceExternOut)element).duration;
					break;
				}	
			}
			
			if(totalDuration > 0){
				mapChanTime.put(i, totalDuration);
			}
		}
		
		//find the max time
		long maxtime = 0;
		for(Integer chann : mapChanTime.keySet()){
			if(mapChanTime.get(chann) > maxtime){
				maxtime = mapChanTime.get(chann);
			}
		}
		
		//insert delay for all channels
		for(int i = 0; i <= 18; i++){
			if(elemsOnEMC.get(i) == null || elemsOnEMC.get(i).size() <= 0){
				continue;
			}
			
			if(mapChanTime.get(i) < maxtime){
				long addtime = maxtime - mapChanTime.get(i);
				InterfaceDelay delay = new InterfaceDelay();
				delay.duration = addtime;
				elemsOnEMC.get(i).add(delay);
			}
		}
		
	}
	
	/**
	 * Records one acquisition's phase and point count in psInfo, creating the per-receiver and
	 * per-scan maps on demand, the same steps splitRfElems performs inline; returns false when the
	 * channel's phase list has fewer than acquireNo + 1 entries.
	 */
	private boolean checkAcquInfo(int channelNo, int recvNo, int acquireNo, InterfaceAcquire element)
	{
		if(!psInfo.recvPhaseMap.containsKey(recvNo))
		{
			Map<Integer, Map<Integer, Double>> scanPhaseMap = new LinkedHashMap<Integer, Map<Integer, Double>>();
			psInfo.recvPhaseMap.put(recvNo, scanPhaseMap);
		}
		
		if(!psInfo.drxAcqPointMap.containsKey(recvNo))
		{
			Map<Integer, Map<Integer, Long>> scanDrxPtMap = new LinkedHashMap<Integer, Map<Integer, Long>>();
			psInfo.drxAcqPointMap.put(recvNo, scanDrxPtMap);
		}
		
		Map<Integer, Map<Integer, Double>> scanPhaseMap = psInfo.recvPhaseMap.get(recvNo);
		if(!scanPhaseMap.containsKey(scanNo))
		{
			Map<Integer, Double> acquirePhaseMap = new LinkedHashMap<Integer, Double>();
			scanPhaseMap.put(scanNo, acquirePhaseMap);
		}
			
		if (phaseOnChannel.containsKey(channelNo)) {
			List<Double> phases = phaseOnChannel.get(channelNo);
			if(phases == null || phases.size() < acquireNo + 1)
			{
				logger.error("size of acquire phases is less than " + String.valueOf(acquireNo + 1));
				log.error("size of acquire phases is less than " + String.valueOf(acquireNo + 1));
		        convErrorMsg.append(Messages.PulSeqConverter_Invalid_Acquire_Phase + String.valueOf(acquireNo + 1));
		        return false;
			}
			
			Double acqPhase = phases.get(acquireNo);
				
			scanPhaseMap.get(scanNo).put(acquireNo, acqPhase);
		}
			
		psInfo.recvAcqPointMap.put(recvNo, element.acquPoints);
		if(!psInfo.drxAcqPointMap.get(recvNo).containsKey(scanNo))
		{
			Map<Integer, Long> ptOfScan = new LinkedHashMap<Integer, Long>();
			psInfo.drxAcqPointMap.get(recvNo).put(scanNo, ptOfScan);
		}
			
		psInfo.drxAcqPointMap.get(recvNo).get(scanNo).put(acquireNo, element.acquPoints);
		
		return true;
	}
	
	/**
	 * When the console reports a reversed spectrum, negates the frequency offset of pulses (1),
	 * shaped pulses (4) and composite pulses (10) on every slot; other element types keep theirs.
	 */
	public void reverseFreqOffset(){
		if(NMRGlobal.getInstance().isSpecReverse()){
			for (Integer channelNo : elemsOnEMC.keySet()) {
				List<InterfaceElem> elemList = elemsOnEMC.get(channelNo);
				if(elemList == null || elemList.isEmpty()){
					continue;
				}

				for(int i=0;i<elemList.size();i++){
					if(elemList.get(i).elemType == 1){
						((InterfacePulse)elemList.get(i)).freqOffset=-(((InterfacePulse)elemList.get(i)).freqOffset);
					}
					if(elemList.get(i).elemType == 4){
						((InterfaceShapedPulse)elemList.get(i)).freqOffset=-(((InterfaceShapedPulse)elemList.get(i)).freqOffset);
					}
					if(elemList.get(i).elemType == 10){
						((InterfaceCompositePulse)elemList.get(i)).freqOffset=-(((InterfaceCompositePulse)elemList.get(i)).freqOffset);
					}
				}
			}
		}
	}
	
	/**
	 * On Q2 only, lengthens an RF channel's acquire by 2000 when that channel's swhz parameter
	 * exists (swhz for channel 1, swhz(n-1) otherwise), e.g. 8000000 becomes 8002000; in other
	 * cases the element is returned unchanged, mostly with a log entry.
	 */
	private void extendAcqutime(int chanNo, InterfaceElem elem) {
		if(!NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			// do nothing except for q2 system
			return;
		}
		
		if(chanNo < 1 || chanNo > 4) {
			logger.error("invalid channel number f" + chanNo);
			return;
		}
		
		if(!(elem instanceof InterfaceAcquire)) {
			logger.error("elem is not InterfaceAcquire");
			return ;
		}
		
		String swhzParaName = "swhz";
		if(chanNo <= 1){
		} else {
			swhzParaName = swhzParaName+String.valueOf(chanNo-1);
		}
		
		if (!acquParas.containsKey(swhzParaName)) {
			logger.error("elem is not InterfaceAcquire");
			return ;
		}
		
		Double singleValue = (Double)acquParas.get(swhzParaName).getSingleValue();
		long acquPoints = ((InterfaceAcquire)elem).acquPoints;
		long acquTime = ((InterfaceAcquire)elem).acqTime;
		long idealAcqutime = 0;
		idealAcqutime = acquTime+2000;
		
		((InterfaceAcquire)elem).acqTime = idealAcqutime;
	}
}
