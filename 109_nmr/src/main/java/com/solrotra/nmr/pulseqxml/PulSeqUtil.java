/*
 * Converts parsed pulse-sequence elements (the Ps* objects) into console element objects (the
 * Interface* types), evaluating each element's expression attributes through an ExprEvaluateor,
 * and provides helpers that work on the resulting element lists. genElemInterf is the main path.
 * It dispatches on the element's runtime type, evaluates durations with evalSeqDuration, scales
 * power with calPsElemPower and folds phase with regulizePhase. For shim elements it asks an
 * IShimControl service to map names and values to physical ones; the service is looked up through
 * Activator before each conversion and released right after. The resulting lists, keyed by channel
 * number, can be checked against minimum durations (checkPulseSeq, or checkPulseSeq4Q2 for Q2),
 * dumped as text with channel names, or copied element by element. The Q2 flag is read from
 * NMRGlobal at call time and changes which element subclasses are built and how channels are
 * named.
 */
package com.solrotra.nmr.pulseqxml;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.InstParamManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.interfaces.IShimControl;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.params.InsParamsQ2;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceAcquire;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceCompositePulse;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceCompositePulseQ2;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceDeadTime;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceDecOff;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceDecon;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceDelay;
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
import com.solrotra.nmr.consolecomm.seqelements.InterfaceShapedGradientQ2;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceShapedPulse;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceShapedPulseQ2;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceShim;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceSweepFreqPulse;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceUnBlankDelay;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.parameters.ExprEvaluateor;
import com.solrotra.nmr.pulseq.language.Messages;
import com.solrotra.nmr.pulseseq.psdata.PsAcquire;
import com.solrotra.nmr.pulseseq.psdata.PsComposite;
import com.solrotra.nmr.pulseseq.psdata.PsDecOff;
import com.solrotra.nmr.pulseseq.psdata.PsDecOn;
import com.solrotra.nmr.pulseseq.psdata.PsDelay;
import com.solrotra.nmr.pulseseq.psdata.PsDigitalFilter;
import com.solrotra.nmr.pulseseq.psdata.PsElem;
import com.solrotra.nmr.pulseseq.psdata.PsExternOut;
import com.solrotra.nmr.pulseseq.psdata.PsGradBlank;
import com.solrotra.nmr.pulseseq.psdata.PsGradUnblank;
import com.solrotra.nmr.pulseseq.psdata.PsGradient;
import com.solrotra.nmr.pulseseq.psdata.PsPulse;
import com.solrotra.nmr.pulseseq.psdata.PsRfDetectPulse;
import com.solrotra.nmr.pulseseq.psdata.PsShapedGradient;
import com.solrotra.nmr.pulseseq.psdata.PsShapedPulse;
import com.solrotra.nmr.pulseseq.psdata.PsShim;
import com.solrotra.nmr.pulseseq.psdata.PsSweepFreqPulse;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class PulSeqUtil {

	/**
	 * Logger used by every method; some failure paths report only here and add nothing to the
	 * caller's errorMsg, for example a non-numeric ExternOut port or a missing shim service.
	 */
	final Logger logger = LoggerFactory.getLogger(PulSeqUtil.class);
	/**
	 * Reference to the IShimControl service, set by checkShimService and passed to ungetService
	 * after each shim conversion; it is instance state, so every shim conversion on one instance
	 * goes through the same field.
	 */
	ServiceReference shimRef = null;
	/**
	 * Service object obtained through shimRef; it is null when lookup failed, and then the shim
	 * branch of genElemInterf returns null.
	 */
	private IShimControl shimService = null;	

	/**
	 * Builds one console element from a parsed element by testing its runtime type branch by
	 * branch and taking the first match. Each branch evaluates the element's expression strings
	 * through evaluator, checks that results have the expected types, and fills a new Interface*
	 * object. Durations come from evalSeqDuration, power is scaled against maxPower by
	 * calPsElemPower and rounded, and phase is folded by regulizePhase. On failure it returns
	 * null, usually after appending a localized message to errorMsg, so callers must test for null
	 * and then read errorMsg.
	 */
	public InterfaceElem genElemInterf(ExprEvaluateor evaluator, PsElem elem, double maxPower, StringBuffer errorMsg) {
		
		if (elem instanceof PsDelay) {
			
			PsDelay delay = (PsDelay)elem;
			// A negative result from evalSeqDuration is how a failed duration evaluation shows up,
			// and it aborts the element.
			long duration = evaluator.evalSeqDuration(delay.duration);
			if(duration < 0){
				logger.error("Failed to evaluate expression "+delay.duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression +delay.duration);
				return null;
			}
			
			InterfaceDelay delayInterf = new InterfaceDelay();
			delayInterf.duration = duration;
			
			return delayInterf;
			
		} else if (elem instanceof PsPulse) {

			PsPulse pulse = (PsPulse)elem;
			long duration = evaluator.evalSeqDuration(pulse.duration);
			
			// Duration is checked before the other attributes are evaluated, so a bad duration
			// stops the branch without evaluating offset, phase or power.
			if (duration < 0) {
				logger.error("pulse duration can not be less than 0");
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression + pulse.duration);
				return null;
			}

			// evaluate returns a plain Object, and a numeric expression is expected to come back
			// as a Double. Any other result, such as a String or null, fails the check below with
			// one combined message that names all three expressions.
			Object offset = evaluator.evaluate(pulse.offset);
			Object phase = evaluator.evaluate(pulse.phase);
			Object power = evaluator.evaluate(pulse.power);
			
			if(!(offset instanceof Double)
					|| !(phase instanceof Double)
					|| !(power instanceof Double)
			){
				logger.error("attribute of pulse element is invalid!");
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression + pulse.offset 
						+ Messages.PulSeqUtil_Or + pulse.phase + Messages.PulSeqUtil_Or 
						+ pulse.power);
				return null;
			}
			
			double offsetValue = (Double)offset;
			double phaseValue = (Double)phase;
			double powerValue = (Double)power;
			
			InterfacePulse pulseInterf = new InterfacePulse();
			pulseInterf.duration = duration;
			pulseInterf.freqOffset = offsetValue;
			// Power is given in dB and converted to a linear integer. With maxPower 50, a user
			// power of 50 gives 1000000 and 30 gives 100000, rounded to the nearest int.
			pulseInterf.power = (int)Math.round(calPsElemPower(powerValue, maxPower));
			// Phase is folded into 0..360, so -90 becomes 270.
			pulseInterf.phase = regulizePhase(phaseValue);
			
			return pulseInterf;
			
		} else if (elem instanceof PsShapedPulse) {

			PsShapedPulse shPulse = (PsShapedPulse) elem;
			long duration = evaluator.evalSeqDuration(shPulse.duration);
			if (duration < 0) {
				logger.error("pulse duration can not be less than 0");
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression
						+ shPulse.duration);
				return null;
			}

			Object offset = evaluator.evaluate(shPulse.offset);
			Object phase = evaluator.evaluate(shPulse.phase);
			Object power = evaluator.evaluate(shPulse.power);
			// Shape is evaluated too and must yield a String, although only the Q2 path stores it;
			// the non-Q2 path uses the element's ramIndex instead.
			Object shape = evaluator.evaluate(shPulse.shape);
			
			if(!(offset instanceof Double)
					|| !(phase instanceof Double)
					|| !(power instanceof Double)
					|| !(shape instanceof String)
			){
				logger.error("attribute of shaped pulse element is invalid!");
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression + shPulse.offset + Messages.PulSeqUtil_Or
						+ shPulse.phase + Messages.PulSeqUtil_Or 
						+ shPulse.power + Messages.PulSeqUtil_Or
						+ shPulse.shape);
				return null;
			}
			
			double offsetValue = (Double) offset;
			double phaseValue = (Double) phase;
			double powerValue = (Double) power;

			InterfaceShapedPulse shPulseInterf = null;
			// The console version picks the subclass. Q2 carries the shape name itself, while the
			// other console refers to a table entry by ramIndex. The common fields are set after
			// this choice so that both subclasses get them.
			if(NMRGlobal.getInstance().isQ2ConsoleVersion()){
				shPulseInterf = new InterfaceShapedPulseQ2();
				((InterfaceShapedPulseQ2)shPulseInterf).shape = (String)shape;
			}else{
				shPulseInterf = new InterfaceShapedPulse();
				shPulseInterf.shapedTableIndex = shPulse.ramIndex;
			}
			shPulseInterf.duration = duration;
			shPulseInterf.freqOffset = offsetValue;
			shPulseInterf.power = (int)Math.round(calPsElemPower(powerValue, maxPower));
			shPulseInterf.phase = regulizePhase(phaseValue);

			
			return shPulseInterf;
			
		} else if (elem instanceof PsComposite) {
			PsComposite comPulse = (PsComposite)elem;
			long duration = evaluator.evalSeqDuration(comPulse.duration);
			
			if(duration < 0){
				logger.error("Failed to evaluate expression "+comPulse.duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression +comPulse.duration);
				return null;
			}

			Object offset = evaluator.evaluate(comPulse.offset);
			Object phase = evaluator.evaluate(comPulse.phase);
			Object power = evaluator.evaluate(comPulse.power);
			
			if(!(offset instanceof Double)
					|| !(phase instanceof Double)
					|| !(power instanceof Double)
			){
				logger.error("attribute of composite pulse element is invalid!");
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression + comPulse.offset + Messages.PulSeqUtil_Or
						+ comPulse.phase + Messages.PulSeqUtil_Or 
						+ comPulse.power + Messages.PulSeqUtil_Or
						+ comPulse.shape);
				return null;
			}
			
			double offsetValue = (Double) offset;
			double phaseValue = (Double) phase;
			double powerValue = (Double) power;

			InterfaceCompositePulse comPulseInterf = null;
			comPulseInterf = new InterfaceCompositePulse();
			
			// Same Q2 and table-index split as for shaped pulses, except that the Q2 shape is
			// copied from comPulse.shape as written, without passing through the evaluator.
			if(NMRGlobal.getInstance().isQ2ConsoleVersion()){
				InterfaceCompositePulseQ2 comPulseInterfQ2 = new InterfaceCompositePulseQ2();
				comPulseInterfQ2.shape = comPulse.shape;
				comPulseInterf = comPulseInterfQ2;
			}else{
				comPulseInterf = new InterfaceCompositePulse();
				comPulseInterf.compositeTableIndex = comPulse.ramIndex;
			}
			
			comPulseInterf.duration = duration;
			comPulseInterf.freqOffset = offsetValue;
			comPulseInterf.power = (int)Math.round(calPsElemPower(powerValue, maxPower));
			comPulseInterf.phase = regulizePhase(phaseValue);
			
			return comPulseInterf;
			
		} else if (elem instanceof PsGradient) {

			PsGradient gradPulse = (PsGradient) elem;
			long duration = evaluator.evalSeqDuration(gradPulse.duration);
			
			if (duration < 0) {
				logger.error("Failed to evaluate expression "
						+ gradPulse.duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression +gradPulse.duration);
				return null;
			}
			
			// Gradient amplitude must evaluate to a Double; unlike RF power, it is not scaled
			// against maxPower.
			Object amplifier = evaluator.evaluate(gradPulse.amplitude);
			if (!(amplifier instanceof Double)) {
				logger.error("Failed to evaluate expression "
						+ gradPulse.amplitude);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression +gradPulse.amplitude);
				return null;
			}
			
			double ampValue = (Double)amplifier;
			
			InterfaceGradient hardGradient = new InterfaceGradient();
			hardGradient.duration = duration;
			// Amplitude is scaled by 10000 and rounded to an int, so 0.25 becomes 2500 and -0.3
			// becomes -3000.
			hardGradient.gradAmp = (int)Math.round(ampValue * 10000);
			return hardGradient;

		} else if (elem instanceof PsShapedGradient) {

			// A shaped gradient checks amplitude and shape together; shape must be a String even
			// on the non-Q2 path, which uses ramIndex instead.
			PsShapedGradient shGradient = (PsShapedGradient) elem;
			long duration = evaluator.evalSeqDuration(shGradient.duration);
			if (duration < 0) {
				logger.error("Failed to evaluate expression "
						+ shGradient.duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression +shGradient.duration);
				return null;
			}

			Object amplifier = evaluator.evaluate(shGradient.amplitude);
			Object shape = evaluator.evaluate(shGradient.shape);
			
			if (!(amplifier instanceof Double) || !(shape instanceof String)) {
				logger.error("Failed to evaluate expression" + shGradient.amplitude + " or " + shGradient.shape);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression
						+ shGradient.amplitude + Messages.PulSeqUtil_Or
						+ shGradient.shape);
				return null;
			}
			
			double ampValue = (Double)amplifier;

			InterfaceShapedGradient shpedGradient = null;
			
			// Both subclass choices are later cast to InterfaceShapedGradient to set the shared
			// duration and amplitude, which use the same 10000 scaling as hard gradients.
			Object gradientObj = null;
			if(NMRGlobal.getInstance().isQ2ConsoleVersion()){
				gradientObj = new InterfaceShapedGradientQ2();
				((InterfaceShapedGradientQ2)gradientObj).shape = (String)shape;
			}else{
				gradientObj = new InterfaceShapedGradient();
				((InterfaceShapedGradient)gradientObj).shapedTableIndex = shGradient.ramIndex;
			}
			
			((InterfaceShapedGradient)gradientObj).duration = duration;
			((InterfaceShapedGradient)gradientObj).gradAmp = (int)Math.round(ampValue * 10000);
			
			return (InterfaceElem)gradientObj;

		} else if (elem instanceof PsGradUnblank) {

			// Gradient unblank and blank elements carry only a duration and follow the same rule
			// that a negative duration means failure.
			PsGradUnblank gradUnBlank = (PsGradUnblank) elem;
			long duration = evaluator.evalSeqDuration(gradUnBlank.duration);
			if (duration < 0) {
				logger.error("Failed to evaluate expression "
						+ gradUnBlank.duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression +gradUnBlank.duration);
				return null;
			}

			InterfaceGradUnBlank gradUnBlankInterf = new InterfaceGradUnBlank();
			gradUnBlankInterf.duration = duration;
			return gradUnBlankInterf;

		} else if (elem instanceof PsGradBlank) {

			PsGradBlank gradBlank = (PsGradBlank) elem;
			long duration = evaluator.evalSeqDuration(gradBlank.duration);
			if (duration < 0) {
				logger.error("Failed to evaluate expression "
						+ gradBlank.duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression +gradBlank.duration);
				return null;
			}

			InterfaceGradBlank gradBlankInterf = new InterfaceGradBlank();
			gradBlankInterf.duration = duration;
			return gradBlankInterf;

		} else if (elem instanceof PsAcquire) {

			PsAcquire acquire = (PsAcquire) elem;
			long duration = evaluator.evalSeqDuration(acquire.duration);
			if (duration < 0) {
				logger.error("Failed to evaluate expression "
						+ acquire.duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression +acquire.duration);
				return null;
			}

			// The point count is evaluated as a Double and rounded to an int, so 1024.0 gives 1024
			// and 511.6 gives 512.
			Object points = evaluator.evaluate(acquire.points);
			if (!(points instanceof Double)) {
				logger.error("Failed to evaluate  expression "
						+ acquire.points);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression+acquire.points);
				return null;
			}
			
			Double pointValue = (Double)points;

			InterfaceAcquire acquireInterf = new InterfaceAcquire();
			// For an acquisition the evaluated duration is stored as acqTime rather than in a
			// duration field.
			acquireInterf.acqTime = duration;
			acquireInterf.acquPoints = (int)Math.round(pointValue);
			
			return acquireInterf;

		} else if (elem instanceof PsSweepFreqPulse) {

			PsSweepFreqPulse sweepPul = (PsSweepFreqPulse) elem;
			long sweep_duration = evaluator.evalSeqDuration(sweepPul.duration);
			
			if (sweep_duration < 0) {
				logger.error("pulse duration can not be less than 0");
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression + sweepPul.duration);
				return null;
			}
			
			// These six results are cast without an instanceof check, so each must evaluate to a
			// Double. A different result raises a ClassCastException, or a NullPointerException
			// for null, to the caller instead of producing a null return.
			Object sweeptime = evaluator.evaluate(sweepPul.sweeptime);
			Object freq = evaluator.evaluate(sweepPul.freq);
			Object bandwidth = evaluator.evaluate(sweepPul.bandwidth);
			Object freqnum = evaluator.evaluate(sweepPul.freqnum);
			Object phase = evaluator.evaluate(sweepPul.phase);
			Object power = evaluator.evaluate(sweepPul.power);
			
			// seconds to ns
			long sweep_time = (long) (((Double) sweeptime) * 1.0E9);
			// Sweep time is converted from seconds to ns by multiplying by 1e9 and truncating, so
			// 0.5 gives 500000000. freqnum is truncated as well, so 7.9 gives 7, whereas power is
			// rounded.
			double freqValue = (Double)freq;
			double bandwidthValue = (Double) bandwidth;
			int freqNumValue = ((Double) freqnum).intValue();
			double phaseValue = (Double) phase;
			double powerValue = (Double) power;
			
			InterfaceSweepFreqPulse sweepPulse = new InterfaceSweepFreqPulse();
			// Two times are kept: duration from the sequence-duration evaluator, and sweeptime
			// from the plain expression given in seconds.
			sweepPulse.duration = sweep_duration;
			sweepPulse.sweeptime = sweep_time;
			sweepPulse.power = (int)Math.round(calPsElemPower(powerValue, maxPower));
			sweepPulse.phase = regulizePhase(phaseValue);
			sweepPulse.freq = freqValue;
			sweepPulse.bandwidth = bandwidthValue;
			sweepPulse.freqnum = freqNumValue;
			
			return sweepPulse;
		} else if (elem instanceof PsRfDetectPulse) {

			PsRfDetectPulse rfDetectpulse = (PsRfDetectPulse) elem;
			long duration = evaluator.evalSeqDuration(rfDetectpulse.duration);
			// pulsetime goes through the same duration evaluator, so it is in the same units as
			// duration; a negative value for either rejects the element.
			long pulsetime = evaluator.evalSeqDuration(rfDetectpulse.pulsetime);
			
			if (duration < 0 || pulsetime < 0) {
				logger.error("pulse duration can not be less than 0");
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression + rfDetectpulse.duration);
				return null;
			}

			Object offset = evaluator.evaluate(rfDetectpulse.offset);
			Object phase = evaluator.evaluate(rfDetectpulse.phase);
			Object power = evaluator.evaluate(rfDetectpulse.power);
			Object acqPt = evaluator.evaluate(rfDetectpulse.acqPoint);
			Object shape = evaluator.evaluate(rfDetectpulse.shape);
			
			// Offset, phase and power must evaluate to Double and shape to a String. acqPoint may
			// evaluate to any Number, such as a Long or a Double, and is truncated to a long.
			double offsetValue = (Double)offset;
			double phaseValue = (Double)phase;
			double powerValue = (Double)power;
			String pulseShape=(String)shape;
			long acqPoint = ((Number) acqPt).longValue();
			
			
			InterfaceRfDetectPulse rfDetectInterf = new InterfaceRfDetectPulse();
			rfDetectInterf.duration = duration;
			rfDetectInterf.freqOffset = offsetValue;
			rfDetectInterf.power = (int)Math.round(calPsElemPower(powerValue, maxPower));
			rfDetectInterf.phase = regulizePhase(phaseValue);
			rfDetectInterf.pulsetime = pulsetime;
			rfDetectInterf.acqPoint = acqPoint;
			rfDetectInterf.shape=pulseShape;
			
			
			return rfDetectInterf;
		} else if (elem instanceof PsDecOn) {
			
			InterfaceDecon deconInterf = new InterfaceDecon();
			deconInterf.duration = 0;
			
			PsDecOn psdecon = (PsDecOn)elem;
			
			// Offset, phase and power are evaluated and must be Doubles; shape is taken as written
			// and is cast to String only on the Q2 path.
			Object offset = evaluator.evaluate(psdecon.offset);
			Object phase = evaluator.evaluate(psdecon.phase);
			Object power = evaluator.evaluate(psdecon.power);
			Object shape = psdecon.shape;
			
			if(!(offset instanceof Double)
					|| !(phase instanceof Double)
					|| !(power instanceof Double)
			){
				logger.error("attribute of shaped pulse element is invalid!");
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression + psdecon.offset + Messages.PulSeqUtil_Or
						+ psdecon.phase + Messages.PulSeqUtil_Or 
						+ psdecon.power + Messages.PulSeqUtil_Or
						+ psdecon.shape);
				return null;
			}
			
			double offsetValue = (Double) offset;
			double phaseValue = (Double) phase;
			double powerValue = (Double) power;
			
			InterfaceDecon decOnInterf = new InterfaceDecon();
			// DecOn is built only on a Q2 console; otherwise it returns null after logging and
			// adds nothing to errorMsg. Unlike pulses, the phase is stored as evaluated, without
			// folding into 0..360.
			if(NMRGlobal.getInstance().isQ2ConsoleVersion()){
				decOnInterf.freqOffset = offsetValue;
				decOnInterf.phase=phaseValue;
				decOnInterf.power = (int)Math.round(calPsElemPower(powerValue, maxPower));
				decOnInterf.shape = (String)shape;
			}else{
				logger.error("DecOn element is not valid for Q2.");
				return null;
			}
			return decOnInterf;
		} else if (elem instanceof PsDecOff) {
			// DecOff has no attributes; it is produced only on a Q2 console and yields null
			// otherwise, with nothing added to errorMsg.
			if(NMRGlobal.getInstance().isQ2ConsoleVersion()){
				InterfaceDecOff decOffInterf = new InterfaceDecOff();
				return (InterfaceElem)decOffInterf;
			}else{
				logger.error("DecOff element is not valid for Q2.");
				return null;
			}
		} else if (elem instanceof PsExternOut)  {
			PsExternOut psExternOut=(PsExternOut) elem ;
			InterfaceExternOut externOut = new InterfaceExternOut();
			// ExternOut takes its duration through the evaluator but reads its two ports as
			// literal decimal integers.
			long duration = evaluator.evalSeqDuration(psExternOut.duration);
			
			if (duration < 0) {
				logger.error("Failed to evaluate expression "
						+ psExternOut.duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression +psExternOut.duration);
				return null;
			}
			externOut.duration=duration;
					
			
			int port0=0;
			int port1=0;
			// Integer.parseInt accepts only a decimal integer string such as "3" or "-1". A
			// parameter name or an empty string throws, and the element becomes null with only a
			// log entry.
			try{
				port0=Integer.parseInt(psExternOut.port0);
				port1=Integer.parseInt(psExternOut.port1);
			}catch(Exception e){
				logger.error(e.getLocalizedMessage());
				return null;
			}
			externOut.port0=port0;
			externOut.port1=port1;
			return externOut;
		}else if((Object)elem instanceof PsDigitalFilter){
			PsDigitalFilter filter=(PsDigitalFilter)(Object)elem;
		} else if(elem instanceof PsShim) {
			// Shim channel names and values each come either from an indexed array parameter or
			// from a plain expression, as a '_'-separated list. The entries are trimmed, paired by
			// position, and converted to physical channel numbers and values by the IShimControl
			// service.
			PsShim psShim = (PsShim)elem;
			InterfaceShim interfaceShim = new InterfaceShim();
			
			long duration = evaluator.evalSeqDuration(psShim.duration);
			if(duration < 0){
				logger.error("Failed to evaluate expression "+psShim.duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate_Expression + psShim.duration);
				return null;
			}
			
			//check shim channel
			String channelNames = "";
			// The pattern only matches text ending in the literal suffix "[i]". An array reference
			// with any other index text falls to the plain-expression branch.
			String patternStr = "\\[i\\]$";
			Pattern pattern = Pattern.compile(patternStr);
			// For "shimch[i]" the name is "shimch" and the index expression is "i". That
			// expression is evaluated and truncated to pick the array element, and the first '['
			// and the first ']' delimit it.
			if(pattern.matcher(psShim.shimChannels).find()){
				int index1 = psShim.shimChannels.indexOf("[");
				int index2 = psShim.shimChannels.indexOf("]");
				String paraName = psShim.shimChannels.substring(0, index1);
				String paraIndex = psShim.shimChannels.substring(index1 + 1, index2);
				if(!evaluator.getWholeParaMap().containsKey(paraName)){
					logger.error("can not find parameter " + paraName);
					errorMsg.append(Messages.PulSeqUtil_Failed_Find_Parameter + paraName);
					return null;
				}
				// The evaluated index must be a Double and must lie inside the parameter's array;
				// otherwise a cast or index exception propagates to the caller.
				int shimChannelIndex = ((Double)evaluator.evaluate(paraIndex)).intValue();
				
				Parameter paraShim = evaluator.getWholeParaMap().get(paraName);
				if(!paraShim.IsArray()){
					logger.error(paraName + " is not array parameter");
					errorMsg.append(paraName + Messages.PulSeqUtil_Not_Array);
					return null;
				}
				
				channelNames = (String)((List<Object>)paraShim.getArrayValue()).get(shimChannelIndex);
			}else{
				// Without the [i] suffix the whole text is evaluated, and the result must be a
				// String.
				channelNames = (String)evaluator.evaluate(psShim.shimChannels);
			}
			
			// An empty name list stops the element here, before any service lookup.
			if(channelNames.isEmpty()){
				logger.error("shim channel is empty");
				errorMsg.append(Messages.PulSeqUtil_Shim_Channel_Empty);
				return null;
			}

			//check shim value
			String shimValues = "";
			
			if(pattern.matcher(psShim.shimValues).find()){ //array type
				int index1 = psShim.shimValues.indexOf("[");
				int index2 = psShim.shimValues.indexOf("]");
				String paraName = psShim.shimValues.substring(0, index1);
				String paraIndex = psShim.shimValues.substring(index1 + 1, index2);
				if(!evaluator.getWholeParaMap().containsKey(paraName)){
					logger.error("can not find parameter " + paraName);
					errorMsg.append(Messages.PulSeqUtil_Failed_Find_Parameters + paraName);
					return null;
				}
				// Same array lookup as for channels: the index is truncated with intValue, held as
				// a double, and cast back to int for the list access.
				double shimChannelIndex = ((Double)evaluator.evaluate(paraIndex)).intValue();
				
				Parameter paraShim = evaluator.getWholeParaMap().get(paraName);
				if(!paraShim.IsArray()){
					logger.error(paraName + " is not array parameter");
					errorMsg.append(paraName + Messages.PulSeqUtil_Not_Array);
					return null;
				}
				shimValues =(String)((List<Object>)paraShim.getArrayValue()).get((int)shimChannelIndex);
			}else{
				// A plain expression may yield any type, and toString turns it into text, so a
				// Double 100.0 becomes "100.0".
				shimValues = evaluator.evaluate(psShim.shimValues).toString();
			}
			
			if(shimValues.isEmpty() || shimValues.isEmpty()){
				logger.error("shim value is empty");
				errorMsg.append(Messages.PulSeqUtil_Shim_Value_Empty);
				return null;
			}
			
			//shimChannels and shimValues are both "_" separated strings
			List<String> slChannels = Arrays.asList(channelNames.split("_"));
			// split drops trailing empty pieces, so "Z1_Z2_" yields two names. The counts must
			// match: "Z1_Z2" with "100_-50" pairs Z1 with 100 and Z2 with -50, while "Z1_Z2" with
			// "100" alone fails.
			List<String> slShimValues = Arrays.asList(shimValues.split("_"));
			if(slChannels.size() != slShimValues.size()){
				logger.error("shim channel size = " + slChannels.size());
				logger.error("shim value size = " + slShimValues.size());
				errorMsg.append(Messages.PulSeqUtil_Shim_Channel_Size);
				return null;
			}
			
			//remove space
			for(int k=0; k<slChannels.size(); ++k){
				// Arrays.asList gives a fixed-size list that still supports set, so each entry is
				// trimmed in place and " Z2" becomes "Z2". Trimming happens after the count check,
				// so it cannot change the counts.
				slChannels.set(k, slChannels.get(k).trim());
			}
			
			for(int k=0; k<slShimValues.size(); ++k){
				slShimValues.set(k, slShimValues.get(k).trim());
			}
			
			//check shim channels and shim values
			checkShimService();
			
			// The call just above looks the service up again for every shim element, because the
			// reference is released after each conversion.
			if(shimService == null){
				logger.error("shimService is null");
				return null;
			} 
						
			List<Integer> physicsChannel = new LinkedList<Integer>();
			List<Integer> physicsValue = new LinkedList<Integer>();
			// The service fills the two output lists; the element is accepted only if the service
			// returns true and the two lists have equal length.
			boolean result = shimService.convertShimChannelValue(slChannels, slShimValues, physicsChannel, physicsValue);
			// The reference is released right after the single conversion and before its result is
			// checked, so it is returned on both success and failure.
			Activator.getContext().ungetService(shimRef);
			
			if(result == false || physicsChannel.size() != physicsValue.size()){
				logger.error("get physicsChannel and physicsValue error.");
				return null;
			}

			// Channels and values are appended pairwise, in the order the service produced them.
			for(int i = 0; i<physicsChannel.size(); ++i) {
				interfaceShim.shimChannels.add(physicsChannel.get(i));
				interfaceShim.shimValue.add(physicsValue.get(i));
			}
			interfaceShim.duration = duration;
			
			// channNum is the count of converted pairs, taken from the value list after appending.
			interfaceShim.channNum = interfaceShim.shimValue.size();
			return interfaceShim;
		}

		// Element types not matched above produce null, without any message in errorMsg.
		return null;

	}
	
	/**
	 * Returns an element's duration without building it, using the same evalSeqDuration call as
	 * genElemInterf. A null element gives -1, and types with no branch here, such as DecOn and
	 * DecOff, give 0. A failed evaluation that returns -1 appends a message and is returned as is,
	 * so callers that add up durations must check for negative values.
	 */
	public long getElemDuration(ExprEvaluateor evaluator, PsElem elem, StringBuffer errorMsg) {
		
		if (elem == null) {
			logger.error("elem == null");
			return -1;
		}
		
		// Starts at 0, so unmatched element types count as taking no time.
		long duration = 0;
		
		if (elem instanceof PsDelay) {
			
			duration = evaluator.evalSeqDuration(((PsDelay)elem).duration);
			// Only the value -1 triggers the message, and the value itself is still returned to
			// the caller.
			if(duration == -1){
				logger.error("Failed to evaluate "+((PsDelay)elem).duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate + ((PsDelay)elem).duration);
			}
		}else if(elem instanceof PsPulse){
			
			duration = evaluator.evalSeqDuration(((PsPulse)elem).duration);
			if(duration == -1){
				logger.error("Failed to evaluate "+((PsPulse)elem).duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate + ((PsPulse)elem).duration);
			}
		}else if(elem instanceof PsShapedPulse){
			
			duration = evaluator.evalSeqDuration(((PsShapedPulse)elem).duration);
			if(duration == -1){
				logger.error("Failed to evaluate "+((PsShapedPulse)elem).duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate + ((PsShapedPulse)elem).duration);
			}
		}else if(elem instanceof PsComposite){
			
			duration = evaluator.evalSeqDuration(((PsComposite)elem).duration);
			if(duration == -1){
				logger.error("Failed to evaluate "+((PsComposite)elem).duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate + ((PsComposite)elem).duration);
			}
		}else if (elem instanceof PsSweepFreqPulse){
			duration = evaluator.evalSeqDuration(((PsSweepFreqPulse)elem).duration);
			if(duration == -1){
				logger.error("Failed to evaluate "+((PsSweepFreqPulse)elem).duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate + ((PsSweepFreqPulse)elem).duration);
			}
		}else if (elem instanceof PsRfDetectPulse){	
			duration = evaluator.evalSeqDuration(((PsRfDetectPulse)elem).duration);
			if(duration == -1){
				logger.error("Failed to evaluate "+((PsRfDetectPulse)elem).duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate + ((PsRfDetectPulse)elem).duration);
			}
		}else if(elem instanceof PsGradient){
			
			duration = evaluator.evalSeqDuration(((PsGradient)elem).duration);
			if(duration == -1){
				logger.error("Failed to evaluate "+((PsGradient)elem).duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate + ((PsGradient)elem).duration);
			}
			
		}else if(elem instanceof PsShapedGradient){
			
			duration = evaluator.evalSeqDuration(((PsShapedGradient)elem).duration);
			if(duration == -1){
				logger.error("Failed to evaluate "+((PsShapedGradient)elem).duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate + ((PsShapedGradient)elem).duration);
			}
		}else if(elem instanceof PsGradUnblank){
			
			duration = evaluator.evalSeqDuration(((PsGradUnblank)elem).duration);
			if(duration == -1){
				logger.error("Failed to evaluate "+((PsGradUnblank)elem).duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate + ((PsGradUnblank)elem).duration);
			}
		}else if(elem instanceof PsGradBlank){
			
			duration = evaluator.evalSeqDuration(((PsGradBlank)elem).duration);
			if(duration == -1){
				logger.error("Failed to evaluate "+((PsGradBlank)elem).duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate + ((PsGradBlank)elem).duration);
			}
		}else if(elem instanceof PsAcquire){
			
			duration = evaluator.evalSeqDuration(((PsAcquire)elem).duration);
			if(duration == -1){
				logger.error("Failed to evaluate "+((PsAcquire)elem).duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate + ((PsAcquire)elem).duration);
			}
		}else if(elem instanceof PsShim){
			duration = evaluator.evalSeqDuration(((PsShim)elem).duration);
			if(duration == -1){
				logger.error("Failed to evaluate "+((PsShim)elem).duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate + ((PsShim)elem).duration);
			}
		}else if(elem instanceof PsExternOut){
			duration = evaluator.evalSeqDuration(((PsExternOut)elem).duration);
			if(duration == -1){
				logger.error("Failed to evaluate "+((PsExternOut)elem).duration);
				errorMsg.append(Messages.PulSeqUtil_Failed_Evaluate + ((PsExternOut)elem).duration);
			}
		}
		
		return duration;
	}
	
	/**
	 * Builds the pre-delay element, using 10000 ns unless paraMap has a "predelay" key. The key is
	 * checked in paraMap but the value is evaluated by evaluator, so both must describe the same
	 * parameter set.
	 */
	public InterfacePreDelay genPreDelay(ExprEvaluateor evaluator, Map<String, Parameter> paraMap){

		long duration = 10000; // default 10 us 
		if(paraMap.containsKey("predelay")){
			duration = evaluator.evalSeqDuration("predelay");
		}
		InterfacePreDelay predelayInterf = new InterfacePreDelay();
		predelayInterf.duration = duration;
		
		return predelayInterf;
	}
	
	/**
	 * Builds the dead-time element: 30000 ns unless paraMap has a "deadtime" key, in which case
	 * that parameter is evaluated as a duration. The filter reset and hold flags are passed
	 * through unchanged.
	 */
	public InterfaceDeadTime genDeadTime(ExprEvaluateor evaluator, Map<String, Parameter> paraMap, boolean isFilterReset, boolean isFilterHoldOn){
		
		long duration = 30000; // default 30 us 
		if(paraMap.containsKey("deadtime")){
			duration = evaluator.evalSeqDuration("deadtime");
		}
		InterfaceDeadTime deadtimeInterf = new InterfaceDeadTime();
		deadtimeInterf.duration = duration;
		deadtimeInterf.setFilterReset(isFilterReset);
		deadtimeInterf.setFilterHoldOn(isFilterHoldOn);
		return deadtimeInterf;
	}
	
	/**
	 * Converts a power in dB to a linear value on which maxPower maps to 1000000: the dB
	 * difference is divided by 20 and used as a power of 10. For userPower 44 with maxPower 50,
	 * 10^-0.3 times 1000000 gives about 501187. Nothing here clamps, so powers above maxPower give
	 * values above 1000000.
	 */
	public double calPsElemPower(double userPower, double maxPower) {

		double temp = (userPower - maxPower) / 20;
		// dB relative to max power converted to a linear scale
		return 1000000 * Math.pow(10, temp);
	}
	
	/**
	 * Renders a per-channel element map as text for logging: a header with the channel name from
	 * getFIFOOrDDRName, then each element's type and fields, one per line. A null map gives an
	 * empty string, and channels whose list is null or empty are skipped entirely, header
	 * included.
	 */
	public String dumpPulSeq(Map<Integer,List<InterfaceElem>> pulseq){
		
		if(pulseq == null){
			return "";
		}
		
		// Read once, so every header in one dump uses the same channel naming.
		boolean isQ2 = NMRGlobal.getInstance().isQ2ConsoleVersion();
		
		String pulseqInfo = "";
		
		// Channels appear in the key iteration order of the map passed in.
		for (Integer chanNo : pulseq.keySet()) {
			List<InterfaceElem> elemList = pulseq.get(chanNo);
			if (elemList == null || elemList.isEmpty()) {
				continue;
			}

			pulseqInfo = pulseqInfo + "##################" + getFIFOOrDDRName(chanNo, isQ2) + "##################\n";
			for (InterfaceElem element:elemList) {
				// elemType selects the cast, so it must match the object's class or the cast
				// throws ClassCastException. Codes with no case, such as 7, print nothing.
				switch (element.elemType) {
				case 0:
					InterfaceDelay delay = (InterfaceDelay)element;
					pulseqInfo += "Delay:\n";
					pulseqInfo += "duration:" + delay.duration + "\n";
					break;
				case 1:
					InterfacePulse pulse = (InterfacePulse)element;
					pulseqInfo += "Pulse:\n";
					pulseqInfo += "duration:" + pulse.duration + "\n";
					pulseqInfo += "freqOffset:" + pulse.freqOffset + "\n" ;
					pulseqInfo += "phase:" + pulse.phase + "\n";
					pulseqInfo += "power:" + pulse.power + "\n";
					break;
				case 2:
					InterfaceGradient gradient = (InterfaceGradient)element;
					pulseqInfo += "Gradient:\n";
					pulseqInfo += "duration:" + gradient.duration + "\n";
					pulseqInfo += "amplitude:" + gradient.gradAmp + "\n";
					break;
				case 3:
					InterfaceAcquire acquire = (InterfaceAcquire)element;
					pulseqInfo += "Acquire:\n";
					pulseqInfo += "acqTime:" + acquire.acqTime + "\n";
					pulseqInfo += "acquPoints:" + acquire.acquPoints + "\n";
					break;
				case 4:
					InterfaceShapedPulse shPulse = (InterfaceShapedPulse)element;
					pulseqInfo += "ShapedPulse:\n";
					pulseqInfo += "duration:" + shPulse.duration + "\n";
					pulseqInfo += "freqOffset:" + shPulse.freqOffset + "\n" ;
					pulseqInfo += "phase:" + shPulse.phase + "\n";
					pulseqInfo += "power:" + shPulse.power + "\n";
					pulseqInfo += "shapedIndex:" + shPulse.shapedTableIndex + "\n";
					break;
				case 5:
					InterfaceShapedGradient shapedGrad = (InterfaceShapedGradient)element;
					pulseqInfo += "Gradient:\n";
					pulseqInfo += "duration:" + shapedGrad.duration + "\n";
					pulseqInfo += "amplitude:" + shapedGrad.gradAmp + "\n";
					pulseqInfo += "shapedTableIndex:" + shapedGrad.shapedTableIndex + "\n";
					break;
				case 6:
					InterfaceHomoSpoil homospoil = (InterfaceHomoSpoil)(Object)element;
					pulseqInfo += "HomoSpoil:\n";
					pulseqInfo += "duration:" + homospoil.duration + "\n";
					break;
				case 37:
					InterfaceUnBlankDelay unblankdelay = (InterfaceUnBlankDelay)(Object)element;
					pulseqInfo += "UnBlankDelay:\n";
					pulseqInfo += "duration:" + unblankdelay.duration + "\n";
					break;
				case 8:
					InterfacePreDelay	predelay =	(InterfacePreDelay)(Object) element;
					pulseqInfo += "PreDelay:\n";
					pulseqInfo += "duration:" + predelay.duration + "\n";
					break;
				case 9:
					InterfaceDeadTime deadtime = (InterfaceDeadTime)(Object) element;
					pulseqInfo += "deadtime:\n";
					pulseqInfo += "duration:" + deadtime.duration + "\n";
					pulseqInfo += "filterholdon:" + deadtime.isFilterHoldOn() + "\n";
					pulseqInfo += "filterreset:" + deadtime.isFilterReset() + "\n";
					break;
				case 10:
					InterfaceCompositePulse comPulse = (InterfaceCompositePulse)element;
					pulseqInfo += "CompositePulse:\n";
					pulseqInfo += "duration:" + comPulse.duration + "\n";
					pulseqInfo += "freqOffset:" + comPulse.freqOffset + "\n" ;
					pulseqInfo += "phase:" + comPulse.phase + "\n";
					pulseqInfo += "power:" + comPulse.power + "\n";
					pulseqInfo += "compositeIndex:" + comPulse.compositeTableIndex + "\n";
					break;
				case 25:
					InterfaceSweepFreqPulse sweep = (InterfaceSweepFreqPulse)element;
					pulseqInfo += "SweepPulse:\n";
					pulseqInfo += "duration:" + sweep.duration + "\n";
					pulseqInfo += "sweeptime:" + sweep.sweeptime + "\n";
					pulseqInfo += "freq:" + sweep.freq + "\n" ;
					pulseqInfo += "freqnum:" + sweep.freqnum + "\n";
					pulseqInfo += "bandwidth:" + sweep.bandwidth + "\n";
					pulseqInfo += "phase:" + sweep.phase + "\n";
					pulseqInfo += "power:" + sweep.power + "\n";
					break;
				case 36:
					InterfaceRFBlank rfBlank = (InterfaceRFBlank)(Object) element;
					pulseqInfo += "RFBlank:\n";
					pulseqInfo += "duration:" + rfBlank.duration + "\n";
					break;
				case 32:
					InterfaceRfDetectPulse rfDetect = (InterfaceRfDetectPulse) element;
					pulseqInfo += "RfDetect:\n";
					pulseqInfo += "duration:" + rfDetect.duration + "\n";
					pulseqInfo += "freqoffset:" + rfDetect.freqOffset + "\n";
					pulseqInfo += "phase:" + rfDetect.phase + "\n";
					pulseqInfo += "power:" + rfDetect.power + "\n";
					break;
				case 33:
					InterfaceGradUnBlank gradUnBlank =  (InterfaceGradUnBlank)element;
					pulseqInfo += "gradUnBlank:\n";
					pulseqInfo += "duration:" + gradUnBlank.duration + "\n";
					break;
				case 34:
					InterfaceGradBlank gradBlank =  (InterfaceGradBlank)element;
					pulseqInfo += "gradBlank:\n";
					pulseqInfo += "duration:" + gradBlank.duration + "\n";
					break;
				case 11:
					InterfaceShim shim = (InterfaceShim)element;
					pulseqInfo += "Shim:\n";
					pulseqInfo += "duration:" + shim.duration + "\n";
					pulseqInfo += "channel:" + shim.shimChannels.toString() + "\n";
					pulseqInfo += "value:" + shim.shimValue.toString() + "\n";
					break;
				case 41:
					InterfaceExternOut extout = (InterfaceExternOut) element;
					pulseqInfo += "ExternOut:\n";
					pulseqInfo += "duration:" + extout.duration + "\n";
					pulseqInfo += "port0:"+extout.port0 + "\n";
					pulseqInfo += "port1:"+extout.port1 + "\n";
					break;
				default:
					break;
				}
			}
		}

		return pulseqInfo;
	}
	
	/**
	 * Copies an element into a new object of the class chosen by elemType, field by field. A null
	 * input gives null, and an unknown elemType gives null after a debug log.
	 */
	public InterfaceElem deepCopyElem(InterfaceElem element) {
		if (element == null) {
			return null;
		}
		

		Object o = null;

		// Each case lists the fields copied for that type; a field added to an element class has
		// to be added here as well, or the copy keeps that field's default.
		switch (element.elemType) {
		case 0:
			o = new InterfaceDelay();
			((InterfaceDelay) o).duration = ((InterfaceDelay) element).duration;
			break;
		case 1:
			o = new InterfacePulse();
			((InterfacePulse) o).duration = ((InterfacePulse) element).duration;
			((InterfacePulse) o).freqOffset = ((InterfacePulse) element).freqOffset;
			((InterfacePulse) o).power = ((InterfacePulse) element).power;
			((InterfacePulse) o).phase = ((InterfacePulse) element).phase;
			break;
		case 2:
			o = new InterfaceGradient();
			((InterfaceGradient) o).duration = ((InterfaceGradient) element).duration;
			((InterfaceGradient) o).gradAmp = ((InterfaceGradient) element).gradAmp;
			break;
		case 3:
			o = new InterfaceAcquire();
			((InterfaceAcquire) o).acqTime = ((InterfaceAcquire) element).acqTime;
			((InterfaceAcquire) o).acquPoints = ((InterfaceAcquire) element).acquPoints;
			break;
		case 4:
			o = new InterfaceShapedPulse();
			((InterfaceShapedPulse) o).duration = ((InterfaceShapedPulse) element).duration;
			((InterfaceShapedPulse) o).power = ((InterfaceShapedPulse) element).power;
			((InterfaceShapedPulse) o).freqOffset = ((InterfaceShapedPulse) element).freqOffset;
			((InterfaceShapedPulse) o).phase = ((InterfaceShapedPulse) element).phase;
			((InterfaceShapedPulse) o).shapedTableIndex = ((InterfaceShapedPulse) element).shapedTableIndex;
			break;
		case 5:
			o = new InterfaceShapedGradient();
			((InterfaceShapedGradient) o).duration = ((InterfaceShapedGradient) element).duration;
			((InterfaceShapedGradient) o).gradAmp = ((InterfaceShapedGradient) element).gradAmp;
			((InterfaceShapedGradient) o).shapedTableIndex = ((InterfaceShapedGradient) element).shapedTableIndex;
			break;
		case 6:
			o = new InterfaceHomoSpoil();
			((InterfaceHomoSpoil) o).duration = ((InterfaceHomoSpoil) (Object) element).duration;
			break;
		case 8:
			o = new InterfacePreDelay();
			((InterfacePreDelay) o).duration = ((InterfacePreDelay) (Object) element).duration;
			break;
		case 9:
			o = new InterfaceDeadTime();
			((InterfaceDeadTime) o).duration = ((InterfaceDeadTime) (Object) element).duration;
			break;
		case 10:
			o = new InterfaceCompositePulse();
			((InterfaceCompositePulse) o).duration = ((InterfaceCompositePulse) element).duration;
			((InterfaceCompositePulse) o).power = ((InterfaceCompositePulse) element).power;
			((InterfaceCompositePulse) o).freqOffset = ((InterfaceCompositePulse) element).freqOffset;
			((InterfaceCompositePulse) o).phase = ((InterfaceCompositePulse) element).phase;
			((InterfaceCompositePulse) o).compositeTableIndex = ((InterfaceCompositePulse) element).compositeTableIndex;
			break;
		case 25:
			o = new InterfaceSweepFreqPulse();
			((InterfaceSweepFreqPulse) o).duration = ((InterfaceSweepFreqPulse) element).duration;
			((InterfaceSweepFreqPulse) o).bandwidth = ((InterfaceSweepFreqPulse) element).bandwidth;
			((InterfaceSweepFreqPulse) o).freq = ((InterfaceSweepFreqPulse) element).freq;
			((InterfaceSweepFreqPulse) o).freqnum = ((InterfaceSweepFreqPulse) element).freqnum;
			((InterfaceSweepFreqPulse) o).phase = ((InterfaceSweepFreqPulse) element).phase;
			((InterfaceSweepFreqPulse) o).power = ((InterfaceSweepFreqPulse) element).power;
			((InterfaceSweepFreqPulse) o).sweeptime = ((InterfaceSweepFreqPulse) element).sweeptime;
			break;
		case 36:
			o = new InterfaceRFBlank();
			((InterfaceRFBlank) o).duration = ((InterfaceRFBlank) (Object) element).duration;
			break;
		case 37:
			o = new InterfaceUnBlankDelay();
			((InterfaceUnBlankDelay) o).duration = ((InterfaceUnBlankDelay) (Object) element).duration;
			break;
		case 32:
			o = new InterfaceRfDetectPulse();
			((InterfaceRfDetectPulse) o).duration = ((InterfaceRfDetectPulse) element).duration;
			((InterfaceRfDetectPulse) o).power = ((InterfaceRfDetectPulse) element).power;
			((InterfaceRfDetectPulse) o).freqOffset = ((InterfaceRfDetectPulse) element).freqOffset;
			((InterfaceRfDetectPulse) o).phase = ((InterfaceRfDetectPulse) element).phase;	
			((InterfaceRfDetectPulse) o).acqPoint = ((InterfaceRfDetectPulse) element).acqPoint;	
			((InterfaceRfDetectPulse) o).freqOffset = ((InterfaceRfDetectPulse) element).freqOffset;
			((InterfaceRfDetectPulse) o).shape = ((InterfaceRfDetectPulse) element).shape;
			((InterfaceRfDetectPulse) o).pulsetime = ((InterfaceRfDetectPulse) element).pulsetime;
			break;
		case 33:
			o = new InterfaceGradUnBlank();
			((InterfaceGradUnBlank)o).duration = ((InterfaceGradUnBlank)element).duration;
			break;
		case 34:
			o = new InterfaceGradBlank();
			((InterfaceGradBlank)o).duration = ((InterfaceGradBlank)element).duration;
			break;
		case 41:
			o = new InterfaceExternOut();
			((InterfaceExternOut)o).duration = ((InterfaceExternOut)element).duration;
			((InterfaceExternOut)o).port0 = ((InterfaceExternOut)element).port0;
			((InterfaceExternOut)o).port1 =((InterfaceExternOut)element).port1;
			break;
		// The channel and value lists are assigned, not duplicated, so the copy and the source
		// share them, and a change made through either is seen by both.
		case 11:
			o = new InterfaceShim();
			((InterfaceShim)o).duration = ((InterfaceShim)element).duration;
			((InterfaceShim)o).shimChannels = ((InterfaceShim)element).shimChannels;
			((InterfaceShim)o).shimValue = ((InterfaceShim)element).shimValue;
			break;
		default:
			logger.debug("invalid pulse sequence element type "
					+ element.elemType);
			break;
		}
		
		return (InterfaceElem)o;

	}
	
	/**
	 * Chooses the channel naming scheme for dump headers. The same number names different hardware
	 * on the two consoles: 5 is "XMTR1" on the non-Q2 console and "XMTR0" on Q2.
	 */
	public String getFIFOOrDDRName(int channel, boolean isQ2){
		if(isQ2){
			return getQ2DDRName(channel);
		} else {
			return getQ1EMCFifoName(channel);
		}
	}

	/**
	 * Non-Q2 channel numbers 0 to 12 map to names; any other number gives an empty string, so the
	 * dump header then shows no name.
	 */
	public String getQ1EMCFifoName(int emcFifoChannel) {
		switch (emcFifoChannel) {
		case 0:
			return "Shim";
		case 1:
			return "GradX";
		case 2:
			return "GradY";
		case 3:
			return "GradZ";
		case 4:
			return "GradB0";
		case 5:
			return "XMTR1";
		case 6:
			return "XMTR2";
		case 7:
			return "XMTR3";
		case 8:
			return "XMTR4";
		case 9:
			return "RECV1";
		case 10:
			return "RECV2";
		case 11:
			return "RECV3";
		case 12:
			return "RECV4";
		default:
			return "";
		}
	}

	// q2 ddr channel name
	public String getQ2DDRName(int ddrChannel) {
		// Q2 numbering skips 4, starts transmitters and receivers at index 0, and adds external
		// outputs at 15 to 18; unknown numbers give an empty string.
		switch (ddrChannel) {
		case 0:
			return "Shim";
		case 1:
			return "GradX";
		case 2:
			return "GradY";
		case 3:
			return "GradZ";
		case 5:
			return "XMTR0";
		case 6:
			return "XMTR1";
		case 7:
			return "XMTR2";
		case 8:
			return "XMTR3";
		case 9:
			return "XMTR4";
		case 10:
			return "RECV0";
		case 11:
			return "RECV1";
		case 12:
			return "RECV2";
		case 13:
			return "RECV3";
		case 14:
			return "RECV4";
		case 15:
			return "Extern0";
		case 16:
			return "Extern1";
		case 17:
			return "Extern2";
		case 18:
			return "Extern3";
		default:
			return "";
			
		}
	}
	
	/**
	 * Checks every element of every channel against minimum durations in ns. It stops at the first
	 * element that is too short and returns false with one message appended. Limits come from
	 * instParaMap when the key is present, otherwise from the defaults below. Only delays, pulses,
	 * gradients, shaped and composite pulses, homospoil, pre-delay, dead-time and shim elements
	 * are checked; any other type passes.
	 */
	public boolean checkPulseSeq(Map<Integer,List<InterfaceElem>> pulseq, Map<String, Double> instParaMap, StringBuffer errorMsg){
		
		if(pulseq == null || instParaMap == null){
			logger.error("pulseq == null || instParaMap == null");
			return false;
		}
			
		// Defaults are in ns. A delay of 19 fails the 20 default, while 20 passes, because the
		// test is strictly less-than.
		long minTimeOfEvents = 100;
		long minTimeOfDelay = 20;
		long minTimeOfGradEvents = 6000;
		long minDeadTime = 2000;
		long minPreDelayTime = 2000;
		
		// Map values are Doubles truncated with longValue, so 99.9 becomes 99.
		if(instParaMap.containsKey("minTimeOfEvents")){
			minTimeOfEvents = instParaMap.get("minTimeOfEvents").longValue();
		}
		
		if(instParaMap.containsKey("minTimeOfDelay")){
			minTimeOfDelay = instParaMap.get("minTimeOfDelay").longValue();
		}
		
		if(instParaMap.containsKey("minTimeOfGradEvents")){
			minTimeOfGradEvents = instParaMap.get("minTimeOfGradEvents").longValue();
		}
		
		if(instParaMap.containsKey("minDeadTime")){
			minDeadTime = instParaMap.get("minDeadTime").longValue();
		}
		
		if(instParaMap.containsKey("minPreDelayTime")){
			minPreDelayTime = instParaMap.get("minPreDelayTime").longValue();
		}
		
		// A null list is skipped, and an empty one has nothing to check.
		for(Integer chanNo:pulseq.keySet()){
			List<InterfaceElem> elemList = pulseq.get(chanNo);
			if(elemList == null){
				continue;
			}
			
			for(int i = 0; i < elemList.size(); i++){
				InterfaceElem element = elemList.get(i);
				
				switch(element.elemType){
				case 0:
					if(((InterfaceDelay)element).duration < minTimeOfDelay){
						logger.error("delay is shorter than min value "+minTimeOfDelay+"(ns)");
						errorMsg.append(Messages.PulSeqUtil_Delay_Shorter_Than +minTimeOfDelay+"(ns)");
						return false;
					}
					break;
				case 1:
					if(((InterfacePulse)element).duration < minTimeOfEvents){
						logger.error("pulse is shorter than min value "+minTimeOfEvents+"(ns)");
						errorMsg.append(Messages.PulSeqUtil_Pulse_Shorter_Than + minTimeOfEvents+"(ns)");
						return false;
					}
					break;
				case 2:
					if(((InterfaceGradient)element).duration < minTimeOfGradEvents){
						logger.error("gradient is shorter than min  value "+minTimeOfGradEvents+"(ns)");
						errorMsg.append(Messages.PulSeqUtil_Gradient_Shorter_Than + minTimeOfGradEvents+"(ns)");
						return false;
					}
					break;
				case 4:
					if(((InterfaceShapedPulse)element).duration < minTimeOfEvents){
						logger.error("shpaed pulse is shorter than min value "+minTimeOfEvents+"(ns)");
						errorMsg.append(Messages.PulSeqUtil_Shaped_Pulse_Shorter_Than + minTimeOfEvents+"(ns)");
						return false;
					}
					break;
				case 6:
					if(((InterfaceHomoSpoil)(Object)element).duration < minTimeOfEvents){
						errorMsg.append(Messages.PulSeqUtil_HomoSpoil_Shorter_Than + minTimeOfEvents+"(ns)");
						return false;
					}
					break;
				case 8:
					if(((InterfacePreDelay)(Object)element).duration < minPreDelayTime){
						logger.error("predelay is shorter than min value "+minPreDelayTime+"(ns)");
						errorMsg.append(Messages.PulSeqUtil_Predelay_Shorter_Than + minPreDelayTime+"(ns)");
						return false;
					}
					break;
				case 9:
					if(((InterfaceDeadTime)(Object)element).duration < minDeadTime){
						logger.error("deadtime is shorter than min value "+minDeadTime+"(ns)");
						errorMsg.append(Messages.PulSeqUtil_Deadtime_Shorter_Than + minDeadTime+"(ns)");
						return false;
					}
					break;
				case 10:
					if(((InterfaceCompositePulse)element).duration < minTimeOfEvents){
						logger.error("shpaed pulse is shorter than min value "+minTimeOfEvents+"(ns)");
						errorMsg.append(Messages.PulSeqUtil_ComPul_Shorter_Than + minTimeOfEvents+"(ns)");
						return false;
					}
					break;
				case 11:
					if(((InterfaceShim)element).duration < minTimeOfEvents){
						errorMsg.append(Messages.PulSeqUtil_Shim_Shorter_Than + minTimeOfEvents+"(ns)");
						return false;
					}
					break;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Q2 variant of checkPulseSeq. The limits come from the InsParamsQ2 held by InstParamManager
	 * rather than from a map, and the same element types are checked with the same
	 * stop-at-first-failure rule.
	 */
	public boolean checkPulseSeq4Q2(Map<Integer,List<InterfaceElem>> pulseq, StringBuffer errorMsg){
		
		if(pulseq == null){
			logger.error("pulseq == null || instParaMap == null");
			return false;
		}
			
		InsParamsQ2 instParam = InstParamManager.getInstance().getInsParamQ2();
		
		for(Integer chanNo:pulseq.keySet()){
			List<InterfaceElem> elemList = pulseq.get(chanNo);
			if(elemList == null){
				continue;
			}
			
			for(int i = 0; i < elemList.size(); i++){
				InterfaceElem element = elemList.get(i);
				
				switch(element.elemType){
				case 0:
					if(((InterfaceDelay)element).duration < instParam.mindelay){
						logger.error("delay is shorter than min value "+instParam.mindelay+"ns");
						errorMsg.append(Messages.PulSeqUtil_Delay_Shorter_Than +instParam.mindelay+"ns");
						return false;
					}
					break;
				case 1:
					if(((InterfacePulse)element).duration < instParam.minpulsewidth){
						logger.error("pulse is shorter than min value "+instParam.minpulsewidth+"ns");
						errorMsg.append(Messages.PulSeqUtil_Pulse_Shorter_Than + instParam.minpulsewidth+"ns");
						return false;
					}
					break;
				case 2:
					// mingradtime is multiplied by 1000 before the comparison, so a value of 6
					// requires a duration of at least 6000.
					if(((InterfaceGradient)element).duration < instParam.mingradtime * 1000L){
						logger.error("gradient is shorter than min  value "+instParam.mingradtime+"ns");
						errorMsg.append(Messages.PulSeqUtil_Gradient_Shorter_Than + instParam.mingradtime+"ns");
						return false;
					}
					break;
				case 4:
					if(((InterfaceShapedPulse)element).duration < instParam.minpulsewidth){
						logger.error("shpaed pulse is shorter than min value "+instParam.minpulsewidth+"ns");
						errorMsg.append(Messages.PulSeqUtil_Shaped_Pulse_Shorter_Than + instParam.minpulsewidth+"ns");
						return false;
					}
					break;
				case 6:
					// Homospoil and shim elements are held to the delay minimum rather than the
					// pulse minimum.
					if(((InterfaceHomoSpoil)(Object)element).duration < instParam.mindelay){
						errorMsg.append(Messages.PulSeqUtil_HomoSpoil_Shorter_Than + instParam.mindelay+"ns");
						return false;
					}
					break;
				case 8:
					// The pre-delay limit is fixed at 200 here instead of coming from the
					// instrument parameters.
					if(((InterfacePreDelay)(Object)element).duration < 200){
						logger.error("predelay is shorter than min value "+200+"ns");
						errorMsg.append(Messages.PulSeqUtil_Predelay_Shorter_Than + 200+"ns");
						return false;
					}
					break;
				case 9:
					if(((InterfaceDeadTime)(Object)element).duration < instParam.mindeadtime){
						logger.error("deadtime is shorter than min value "+instParam.mindeadtime+"ns");
						errorMsg.append(Messages.PulSeqUtil_Deadtime_Shorter_Than + instParam.mindeadtime+"ns");
						return false;
					}
					break;
				case 10:
					if(((InterfaceCompositePulse)element).duration < instParam.minpulsewidth){
						logger.error("shpaed pulse is shorter than min value "+instParam.minpulsewidth+"ns");
						errorMsg.append(Messages.PulSeqUtil_ComPul_Shorter_Than + instParam.minpulsewidth+"ns");
						return false;
					}
					break;
				case 11:
					if(((InterfaceShim)element).duration < instParam.mindelay){
						errorMsg.append(Messages.PulSeqUtil_Shim_Shorter_Than + instParam.mindelay+"ns");
						return false;
					}
					break;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Reads the shim value file chosen for the current shim coil and returns a map from each
	 * param's name attribute to its hardchannel number, in file order. Params missing either
	 * attribute, or with an empty one, are left out, and a repeated name keeps its first position
	 * but takes the later channel. Any read, parse or number error is rethrown as a generic
	 * Exception without the original cause.
	 */
	private Map<String, Integer> getShimChannels() throws Exception{
		
		ShimCoil shimPwr = CompManager.getInstance().getShimCoil();
		if (shimPwr == null) {
			logger.error("Cant not get the shim power param.");
			throw new Exception("Cant not get the shim power param!");
		}
		
		// The path depends on the coil's resolution, type and coil count; the three boolean flags
		// are passed as fixed values.
		String shimValuePath = ConfigFileManager.getShimValueFilePath(shimPwr.isHighResolution(),
																shimPwr.shim_Type, shimPwr.coilnum, false, false, true);
		File channelParamFile = new File(shimValuePath);
		if (channelParamFile == null) {
			logger.debug("ShimNoraml_xx xml file is missing");
			throw new Exception("ShimNoraml_xx xml file is missing");
		}
		
		Map<String, Integer> shimChannelMap = new LinkedHashMap<String, Integer>();
		FileInputStream in = null;

		try {
			SAXBuilder sb = new SAXBuilder();
			// External general and parameter entities are switched off, so the parser does not
			// resolve entity references to outside resources.
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			in = new FileInputStream(channelParamFile.getAbsolutePath());
			Document doc = sb.build(in);
			Element root = doc.getRootElement();

			// obtain all item nodes
			@SuppressWarnings("rawtypes")
			List itemList = root.getChildren("param");
			Iterator itemItor = itemList.iterator();

			while (itemItor.hasNext()) {
				Element item = (Element) itemItor.next();
				List<Attribute> listAttributes = item.getAttributes();
				String name = "";
				String channel = "";

				// Each attribute is matched by its name, and XML allows a given attribute at most
				// once per element, so the loop picks up name and hardchannel if they are present.
				for (int i = 0; i < listAttributes.size(); i++) {
					if (listAttributes.get(i).getName().equals("name")) {
						name = item.getAttributeValue("name");
					}

					if (listAttributes.get(i).getName().equals("hardchannel")) {
						channel = item.getAttributeValue("hardchannel");
					}
				}

				if (!name.isEmpty() && !channel.isEmpty()) {
					// Integer.valueOf rejects non-numeric text such as "A3", and that error ends
					// up in the catch below.
					shimChannelMap.put(name, Integer.valueOf(channel));
				}
			}

		} catch (Exception e) {
			throw new Exception("failed to read shim config parameters!");
		} finally {
			// The stream is closed whether or not parsing succeeded; an IOException from close
			// propagates through the throws clause.
			if (in != null) {
				in.close();
			}
		}

		return shimChannelMap;
	}

	
	/**
	 * Same file and parsing as getShimChannels, but collects each param's scale attribute as a
	 * Double keyed by name; a non-numeric scale aborts the whole read with the generic exception.
	 */
	private Map<String, Double> getShimScales() throws Exception{
		
		ShimCoil shimPwr = CompManager.getInstance().getShimCoil();
		if (shimPwr == null) {
			logger.error("Cant not get the shim power param.");
			throw new Exception("Cant not get the shim power param!");
		}
		
		String shimValuePath = ConfigFileManager.getShimValueFilePath(shimPwr.isHighResolution(),
																shimPwr.shim_Type, shimPwr.coilnum, false, false, true);
		File channelParamFile = new File(shimValuePath);
		if (channelParamFile == null) {
			logger.debug("ShimNoraml_xx xml file is missing");
			throw new Exception("ShimNoraml_xx xml file is missing");
		}
		
		Map<String, Double> shimChannelMap = new LinkedHashMap<String, Double>();
		FileInputStream in = null;

		try {
			SAXBuilder sb = new SAXBuilder();
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			in = new FileInputStream(channelParamFile.getAbsolutePath());
			Document doc = sb.build(in);
			Element root = doc.getRootElement();

			// obtain all item nodes
			@SuppressWarnings("rawtypes")
			List itemList = root.getChildren("param");
			Iterator itemItor = itemList.iterator();

			while (itemItor.hasNext()) {
				Element item = (Element) itemItor.next();
				List<Attribute> listAttributes = item.getAttributes();
				String name = "";
				String scale = "";

				for (int i = 0; i < listAttributes.size(); i++) {
					if (listAttributes.get(i).getName().equals("name")) {
						name = item.getAttributeValue("name");
					}

					if (listAttributes.get(i).getName().equals("scale")) {
						scale = item.getAttributeValue("scale");
					}
				}

				if (!name.isEmpty() && !scale.isEmpty()) {
					shimChannelMap.put(name, Double.valueOf(scale));
				}
			}

		} catch (Exception e) {
			throw new Exception("failed to read shim config parameters!");
		} finally {
			if (in != null) {
				in.close();
			}
		}

		return shimChannelMap;
	}
	
	/**
	 * Looks up the IShimControl service through the context returned by Activator.getContext and
	 * stores the reference and the service in the fields. A null context or a missing reference
	 * clears both fields and returns. Callers must check shimService for null afterwards and
	 * release shimRef with ungetService when done.
	 */
	private void checkShimService(){
		
		if (Activator.getContext() == null) {
			shimRef = null;
			shimService = null;
			logger.error("context is null");
			return;
		}
		
		ServiceReference ref = Activator.getContext().getServiceReference(IShimControl.class.getName());
		if (ref == null) {
			shimRef = null;
			shimService = null;
			logger.error(" ref is null");
			return;
		}
		
		// When getService returns null, execution continues past this check, so shimRef ends up
		// holding ref while shimService stays null; the caller's null test on shimService still
		// stops the shim conversion.
		IShimControl service  = (IShimControl)Activator.getContext().getService(ref);		
		if (service == null) {
			shimRef = null;
			shimService = null;
			logger.error(" service is null");
		}
		
		shimRef = ref;
		shimService = service;
	}

	/**
	 * Folds a phase in degrees into 0 to 360 inclusive by adding or subtracting whole turns: -90
	 * gives 270, -360 gives 0, 450 gives 90, and 720 gives 360 because the loop stops once the
	 * value is no longer above 360. Values already in range, including 360, are returned
	 * unchanged.
	 */
	public double regulizePhase(double phase){
		double regulizedPhase = phase;
		
		if(regulizedPhase < 0){
			while(regulizedPhase < 0){
				regulizedPhase += 360;
			}
		} else if(regulizedPhase > 360){
			while(regulizedPhase > 360){
				regulizedPhase -= 360;
			}
		}
		
		return regulizedPhase;
	}

}
