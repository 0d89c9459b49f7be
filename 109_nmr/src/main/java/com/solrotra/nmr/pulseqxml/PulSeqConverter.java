/*
 * Converts one scan of a parsed pulse sequence into element lists per console controller, and
 * records each acquisition's phase and point count in a PulSeqInfo. convert expands loops and
 * if-blocks and lays each time slice onto eight channel timelines (1–4 RF, 5–7 gradient, 8 shim),
 * padding every channel to the slice's longest duration and adding decoupling pulses on idle RF
 * channels. It then merges adjacent composite pulses and delays, inserts predelays, and routes
 * channels to transmitter, receiver, gradient and shim slots. Finally it pads slots to the
 * sequence length and adjusts delays and offset signs. State lives in fields reset by init on each
 * call, and results go into caller-owned objects.
 */
package com.solrotra.nmr.pulseqxml;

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
import com.solrotra.nmr.consolecomm.seqelements.InterfaceDelay;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceDigitalFilter;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceElem;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceGradient;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceHomoSpoil;
import com.solrotra.nmr.consolecomm.seqelements.InterfacePreDelay;
import com.solrotra.nmr.consolecomm.seqelements.InterfacePulse;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceRfDetectPulse;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceShapedGradient;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceShapedPulse;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceShim;
import com.solrotra.nmr.consolecomm.seqelements.InterfaceSweepFreqPulse;
import com.solrotra.nmr.consolecomm.shape.Decouple;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.parameters.ExprEvaluateor;
import com.solrotra.nmr.pulseq.language.Messages;
import com.solrotra.nmr.pulseseq.PulSeqInfo;
import com.solrotra.nmr.pulseseq.psdata.PsAcquire;
import com.solrotra.nmr.pulseseq.psdata.PsChannel;
import com.solrotra.nmr.pulseseq.psdata.PsElem;
import com.solrotra.nmr.pulseseq.psdata.PsIf;
import com.solrotra.nmr.pulseseq.psdata.PsLoop;
import com.solrotra.nmr.pulseseq.psdata.PsRfDetectPulse;
import com.solrotra.nmr.pulseseq.psdata.PsSet;
import com.solrotra.nmr.pulseseq.psdata.PsSweepFreqPulse;
import com.solrotra.nmr.pulseseq.psdata.PsTimeSlice;
import com.solrotra.nmr.routings.RoutingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Instances keep conversion state in fields between the steps of convert, so one instance must run
 * one conversion at a time. The evaluator passed to the constructor is shared with the caller and
 * is given the loop-index parameters during conversion.
 */
public class PulSeqConverter {

	/**
	 * Most messages are written both to this class logger and to the logger named "EmcInterface".
	 */
	Logger logger = LoggerFactory.getLogger(PulSeqConverter.class);
	Logger log = LoggerFactory.getLogger("EmcInterface");

	private ExprEvaluateor evaluator = null;
	/**
	 * Top-level PsSet list for the current scan, replaced on each convert call.
	 */
	private List<PsSet> psList = new LinkedList<PsSet>();
	/**
	 * Acquisition parameters by name. This is the caller's own map, so loop-index parameters
	 * written during conversion remain in it afterwards.
	 */
	private Map<String, Parameter> acquParas = new LinkedHashMap<String, Parameter>();
	/**
	 * Maximum power per channel number, used both when building element interfaces and when
	 * scaling decoupling power in addComPulse.
	 */
	private Map<Integer, Double> maxPowers = new LinkedHashMap<Integer, Double>();
	/**
	 * Per-channel element timelines for channels 1 to 8, rebuilt by init. handleTimeSlice fills
	 * them, and the later steps merge them and redistribute them to controllers.
	 */
	private Map<Integer, List<InterfaceElem>> elemsOnChannel = new LinkedHashMap<Integer, List<InterfaceElem>>();
	/**
	 * How far each channel's timeline has been filled, in the units of element durations.
	 * handleTimeSlice compares it against totalTime to insert catch-up delays.
	 */
	private Map<Integer, Long> timeOnChannel = new LinkedHashMap<Integer, Long>();
	/**
	 * Caller-owned map from controller slot to element list. splitElems2EMC clears and refills it,
	 * so the caller reads the converted sequence from it.
	 */
	private Map<Integer, List<InterfaceElem>> elemsOnEMC = null;
	/**
	 * Acquisition phases per RF channel, in the order the acquisitions appear. splitRfElems reads
	 * them by its acquisition counter, so the order must match the channel's element order.
	 */
	private Map<Integer, List<Double>> phaseOnChannel = new LinkedHashMap<Integer, List<Double>>();

	/**
	 * Unit time per composite table index. Composite pulses that use a listed table are rounded to
	 * a whole number of units in genElemInterface.
	 */
	Map<Integer, Long> comPulseUnitTimeMap = null;

	private PulSeqUtil psUtil = null;

	PulSeqInfo psInfo = null;

	/**
	 * Sum of the longest durations of all slices handled so far. After handleElems2Channel it is
	 * the sequence length, used for psTime and for controller alignment.
	 */
	private long totalTime = 0;
	private int scanNo = 0;
	/**
	 * Stage index passed to convert. isDecoupleOnChannel and getDecRamIndex read this value,
	 * whereas handleTimeSlice and getDecoupleInfo use each slice's own stage index.
	 */
	private int stageIndex = 0;

	
	/**
	 * The caller's error buffer, to which user-facing messages are appended on failure.
	 */
	private StringBuffer convErrorMsg = null;

	/**
	 * Builds a converter that evaluates expressions with the given evaluator. It creates its own
	 * PulSeqUtil for interface generation, durations and the final check.
	 */
	public PulSeqConverter(ExprEvaluateor evaluator) {
		this.evaluator = evaluator;
		this.psUtil = new PulSeqUtil();
	}

	private PulSeqConverter() {
	}

	/**
	 * Resets per-call state: channels 1 to 8 get an empty element list and a filled time of zero,
	 * recorded phases are dropped, and totalTime returns to zero. This must run before any slice
	 * is handled, because handleTimeSlice unboxes timeOnChannel values and reads elemsOnChannel
	 * lists for channel numbers 1 to 8 without null checks.
	 */
	private void init() {
		timeOnChannel.clear();
		for (int i = 1; i <= 8; ++i) {
			timeOnChannel.put(i, (long) 0);
		}

		elemsOnChannel.clear();
		for (int i = 1; i <= 8; ++i) {
			elemsOnChannel.put(i, new LinkedList<InterfaceElem>());
		}

		phaseOnChannel.clear();
		totalTime = 0;
	}

	/**
	 * Converts one scan's sequence. Returns true on success, or false after logging and, for most
	 * failures, appending a message to errorMsg. The steps must run in this order: the channel
	 * timelines come first, since predelay insertion, splitting and alignment all work on them,
	 * and alignment needs totalTime from that first step. errorMsg must be non-null, as even the
	 * input check appends to it. acquParas and comPulseUnitTimeMap are not checked here but are
	 * read later. A null instParaMap skips both delay extension and the final check.
	 */
	public boolean convert(
			int scanNo,
			List<PsSet> psList,
			Map<String, Parameter> acquParas,
			int stageIndex,
			Map<Integer, Double> maxPowers,
			Map<Integer, List<InterfaceElem>> seqElemsOnEMC,
			Map<String, Double> instParaMap,
			Map<Integer, Long> comPulseUnitTimeMap,
			PulSeqInfo psInfo,
			StringBuffer errorMsg) {

		// A negative scan number, or a missing list, power map, controller map or info object,
		// fails before any field is changed.
		if (scanNo < 0 || psList == null || maxPowers == null
				|| seqElemsOnEMC == null || psInfo == null) {
			this.logger.error("Some basic information of pulse sequence is invalid");
			log.error("Some basic information of pulse sequence is invalid");
			errorMsg.append(Messages.PulSeqConverter_Basic_Info_Invalid);
			return false;
		}

		// init runs before the fields are replaced, so channel timelines and phases from an
		// earlier call never carry into this one.
		this.init();
		this.scanNo = scanNo;
		this.psList = psList;
		this.acquParas = acquParas;
		this.stageIndex = stageIndex;
		this.maxPowers = maxPowers;
		this.comPulseUnitTimeMap = comPulseUnitTimeMap;
		this.psInfo = psInfo;
		this.elemsOnEMC = seqElemsOnEMC;

		this.convErrorMsg = errorMsg;

		//
		// Split elements to all channels. Meanwhile, every channel keeps same time.
		//
		boolean result = this.handleElems2Channel();
		if (!result) {
			logger.error("failed to handle elements to channels!");
			log.error("failed to handle elements to channels!");
			return false;
		}

		// The sequence time is taken here, before predelays and short-delay extension, so it
		// reflects the slice durations only.
		psInfo.psTime = totalTime;

		// Consecutive decoupling slices each add their own composite pulse. Here those pulses are
		// merged into one before delays are merged and predelays are inserted.
		this.combineCompositePulses();

		//
		// Combine continuous delay elements.
		//
		this.combineDelays(this.elemsOnChannel);

		//
		// Insert predelays, then split every channel's elements to all controllers
		//
		boolean rtn = this.insertPredelays();
		// insertPredelays fails only when the predelay parameter is absent from the acquisition
		// parameters.
		if (!rtn) {
			this.logger.error("Failed to insert predelays");
			log.error("Failed to insert predelays");
			this.convErrorMsg.append(Messages.PulSeqConverter_Failed_Insert_Predelays);
			return false;
		}

		// Splitting needs the phases recorded while slices were handled, and the merged channel
		// lists that now carry predelays. It fails when routing yields no transmitter or receiver
		// number, or when the acquisition data is inconsistent.
		rtn = this.splitElems2EMC();
		if (!rtn) {
			this.logger.error("Failed to split elements to EMC");
			log.error("Failed to split elements to EMC");
			return false;
		}

		//
		// Align all controllers to the main controller
		//
		this.alignAllEMC();

		//
		// Combine continuous delay elements.
		//
		this.combineDelays(this.elemsOnEMC);

		//
		// Extend too short delays.
		//
		this.extendShortDelays(instParaMap);

		// reverse the offset of RF excitation
		this.reverseFreqOffset();

		//
		// Check the converted pulse sequence
		//
		if (instParaMap != null) {
			// checkPulseSeq writes to the same error buffer, so its messages follow those of the
			// conversion.
			boolean checkResult = this.psUtil.checkPulseSeq(this.elemsOnEMC,
					instParaMap, this.convErrorMsg);
			if (!checkResult) {
				this.logger.error("failed to check pulse sequence");
				log.error("failed to check pulse sequence");
				return false;
			}
		}

		return true;
	}

	/**
	 * Handles each top-level PsSet in order and stops at the first failure. Slices are appended to
	 * the channel timelines in exactly this order.
	 */
	private boolean handleElems2Channel() {
		for (PsSet psset : psList) {
			boolean result = this.handlePsSet(psset);
			if (!result) {
				this.log.error("Failed to handle PsSet.");
				this.logger.error("Failed to handle PsSet.");
				return false;
			}
		}
		return true;
	}

	/**
	 * Dispatches one PsSet. A time slice is laid onto the channels, a loop repeats its contents,
	 * and an if-block runs its contents only when its condition evaluates to true. Any other PsSet
	 * type is accepted without effect. An exception thrown while handling, including one from
	 * nested calls, is caught here, logged, and reported with the time-slice exception message.
	 */
	private boolean handlePsSet(PsSet psSet) {

		try {
			if (psSet instanceof PsTimeSlice) {
				return handleTimeSlice((PsTimeSlice) psSet);
			} else if (psSet instanceof PsLoop) {
				PsLoop loop = (PsLoop) psSet;
				String strCount = loop.count;
				Object obj = evaluator.evaluate(strCount);
				// The count must evaluate to a Double. Any other type throws ClassCastException,
				// which ends in the catch below. The fraction is truncated, so a count of 2.7
				// gives 2 passes, and a count of zero or less gives none.
				Double doubleCount = (Double) obj;
				int loops = doubleCount.intValue();
				for (int i = 0; i < loops; ++i) {
					// Before each pass, the index is stored as an integer parameter under the
					// loop's index name and the map is registered again with the evaluator.
					// Expressions in the body therefore see 0, 1, 2 and so on. After the loop, the
					// last index value stays in acquParas.
					Parameter loopIndex = ParameterFactory.creatParameter(
							ParaValueType.INTEGER.toString(), loop.index,
							String.valueOf(i), null, null, null);
					this.acquParas.put(loop.index, loopIndex);
					this.evaluator.registerAcquParaMap(this.acquParas);

					// Nested loops and ifs recurse through handlePsSet, so each nested loop sets
					// its own index parameter.
					for (int j = 0; j < (loop.getContent()).size(); ++j) {
						boolean result = this.handlePsSet(loop
								.getContent().get(j));
						if (!result) {
							this.log.error("Failed to handle PsSet.");
							this.logger.error("Failed to handle PsSet.");
							return false;
						}
					}
				}
				return true;
			} else if (psSet instanceof PsIf) { // Condition "if"
				PsIf conditionPart = (PsIf) psSet;
				String strIfExpr = conditionPart.codition;
				Object result = this.evaluator.evaluate(strIfExpr);
				// Only a Boolean result is accepted. A false result skips the body and still
				// returns true.
				if (result instanceof Boolean) {
					if ((Boolean) (result)) {
						for (int j = 0; j < (conditionPart.getContent()).size(); ++j) {
							boolean ret = this.handlePsSet(conditionPart
									.getContent().get(j));
							if (!ret) {
								this.log.error("Failed to handle PsSet.");
								this.logger.error("Failed to handle PsSet.");
								return false;
							}
						}
					}
				} else {
					this.logger.error("\"if\" experession can not convert to boolean: "
							+ strIfExpr);
					this.log.error("\"if\" experession can not convert to boolean: "
							+ strIfExpr);
					this.convErrorMsg.append(Messages.PulSeqConverter_Failed_Evaluate_If + strIfExpr);

					return false;
				}
			}
			return true;
		} catch (Exception e) {
			this.logger.error(e.getMessage());
			this.log.error(e.getMessage());
			this.convErrorMsg.append(Messages.PulSeqConverter_Handle_Timeslice_Exception);
			return false;
		}
	}

	/**
	 * Lays one time slice onto the channel timelines. It first builds each present channel's
	 * elements only to measure their duration, and takes the longest as the slice length. Each
	 * channel with elements is then caught up to totalTime and filled to that length by dock
	 * position. Idle RF channels that decouple get a composite pulse or a delay covering the
	 * slice. Finally totalTime advances by the slice length.
	 */
	private boolean handleTimeSlice(PsTimeSlice slice) {
		this.logger.info("handle time slice");
		this.log.info("handle time slice");
		long maxSliceTime = 0;
		Map<Integer, Long> elemTimeMap = new HashMap<Integer, Long>();

		// Example: f1 elements lasting 500 and gradient channel 5 elements lasting 800 give
		// maxSliceTime 800, and both channels are recorded in elemTimeMap.
		for (int i = 1; i <= 8; ++i) {
			if (slice.getPsChannelMap().containsKey(i)) {

				// The interfaces generated into this list are discarded. addDelayAndElemsByDock
				// generates the channel's interfaces again, grouped by dock.
				List<InterfaceElem> elemsInOneSlice = new LinkedList<InterfaceElem>();
				long duration = this.genElemInterface(i,
						slice.getPsChannelMap().get(i), elemsInOneSlice);
				if (duration < 0) {
					this.log.error("Failed to genElemInterface ");
					this.logger.error("Failed to genElemInterface ");
					return false;
				} else if (duration > maxSliceTime) {
					maxSliceTime = duration;
				}
				if (duration > 0) {
					elemTimeMap.put(i, duration);
				}
			}
		}

		this.logger.info("slice max time " + maxSliceTime);
		this.log.info("slice max time " + maxSliceTime);

		// A slice with no positive duration on any channel leaves every timeline and totalTime
		// unchanged.
		if (maxSliceTime <= 0) {
			return true;
		}

		//query each channel decouple status and wave
		String decStageArray[] = new String[4];
		String decModeArray[] = new String[4];
		int ramIndexArray[] = new int[4];

		// For channels 1 to 4, decStageArray holds the decon stage string padded with 'n' up to
		// the slice stage. It holds an empty string when the channel's decon, dectype or decpw
		// parameter is missing.
		boolean infoRtn = this.getDecoupleInfo(slice, decStageArray,
				decModeArray, ramIndexArray);
		if (!infoRtn) {
			this.logger.error("Failed to get decouple information.");
			this.log.error("Failed to get decouple information.");
			this.convErrorMsg.append(Messages.PulSeqConverter_Failed_Find_DecInfo);
			return false;
		}

		for (int i = 1; i <= 8; ++i) {

			if (elemTimeMap.containsKey(i)) {
				// An RF channel that carries elements in a slice must have its decoupling
				// parameters defined, since an empty stage string is shorter than stage+1 and
				// fails below. The check also fails when that channel is set to 'y' at this stage,
				// because it cannot both decouple and hold elements.
				if (i >= 1 && i <= 4) {
					//further check
					if (decStageArray[i - 1].length() < (slice.getStageIndex() + 1)) {
						this.logger.error("decouple stage is not valid on channel "
								+ PsChannel.getChannelNameByNo(i)
								+ " , stage value is " + decStageArray[i - 1]);
						this.log.error("decouple stage is not valid on channel "
										+ PsChannel.getChannelNameByNo(i)
										+ " , stage value is " + decStageArray[i - 1]);
						this.convErrorMsg.append(Messages.PulSeqConverter_Dec_Stage_Invalid + PsChannel.getChannelNameByNo(i)
								+ Messages.PulSeqConverter_Stage_Value + decStageArray[i - 1]);
						return false;
					} else if (decStageArray[i - 1].charAt(slice.getStageIndex()) == 'y') {
						this.logger.error("channels can not decouple when already have elements");
						this.log.error("channels can not decouple when already have elements");
						this.convErrorMsg.append(Messages.PulSeqConverter_Channel_Ocuppied);
						return false;
					}

					// Phases are collected slice by slice, in the same order the channel's
					// acquisitions appear in its element list.
					this.recordAcquirePhases(i, slice.getPsChannelMap().get(i));
				}

				// Catch-up delay for a channel left idle in earlier slices. With totalTime 3000
				// and the channel filled to 1000, a delay of 2000 is added first. A gap of 2 or
				// less adds no delay element, but the filled time still advances.
				long priorDelay = this.totalTime - this.timeOnChannel.get(i);
				if (priorDelay > 0) {
					this.addDelay(priorDelay, this.elemsOnChannel.get(i));
					this.timeOnChannel.put(i, this.timeOnChannel.get(i)
							+ priorDelay);
				}

				// The channel time advances by the returned value: maxSliceTime when any docked
				// element was placed, and 0 when none was.
				long chanDuration = this.addDelayAndElemsByDock(i,
						maxSliceTime, slice.getPsChannelMap().get(i),
						this.elemsOnChannel.get(i));
				if (chanDuration < 0) {
					this.logger.error("failed to add delay and elements by dock information in time slice");
					this.log.error("failed to add delay and elements by dock information in time slice");
					this.convErrorMsg.append(Messages.PulSeqConverter_Failed_Add_Delay);
					return false;
				}
				this.timeOnChannel.put(i, this.timeOnChannel.get(i)
						+ chanDuration);
			} else {
				// An idle RF channel is touched only when isDecoupleOnChannel reports decoupling
				// at or before the converter's stage. Other channels fall behind and are caught up
				// later, by the priorDelay step or by alignAllEMC.
				if (i <= 4) {
					String decStageName = "decon";
					String decModeName = "dectype";
					String decPw90Name = "decpw";
					if (i > 1) {
						decStageName += String.valueOf(i - 1);
						decModeName += String.valueOf(i - 1);
						decPw90Name += String.valueOf(i - 1);
					}
					if (this.acquParas.containsKey(decStageName)
							&& this.acquParas.containsKey(decModeName)
							&& this.acquParas.containsKey(decPw90Name)) {

						String decStageValue = (String) (this.acquParas
								.get(decStageName)).getSingleValue();
						String decModeValue = (String) (this.acquParas
								.get(decModeName)).getSingleValue();
						Double decPw90Value = (Double) (this.acquParas
								.get(decPw90Name)).getSingleValue();

						// Pads the stage string with 'n' so that charAt(stage) is valid. For
						// example, "yn" at stage 3 gains two 'n' and becomes "ynnn".
						for (int j = 0, len = decStageValue.length(); j <= (slice.getStageIndex()
								- len); ++j) {
							decStageValue += "n";
						}

						// The mode string is padded by repeating its last character, so "ab" at
						// stage 3 becomes "abbb". An empty mode string throws here, and the
						// exception is caught in handlePsSet.
						char decModeChar = decModeValue.charAt(decModeValue.length() - 1);
						for (int j = 0, len = decModeValue.length(); j <= slice.getStageIndex()
								- len; ++j) {
							decModeValue += String.valueOf(decModeChar);
						}

						if (this.isDecoupleOnChannel(i)) {
							this.logger.info("f" + i + " need decouple, decouple stage is " + decStageValue);
							this.log.info("f" + i + " need decouple, decouple stage is " + decStageValue);
							// When decoupling at this stage, the channel first gets a catch-up
							// delay to totalTime and then a composite pulse as long as the slice.
							// Otherwise it gets a plain delay as long as the slice. In both cases
							// the tracked channel time advances by maxSliceTime only.
							if (decStageValue.charAt(slice.getStageIndex()) == 'y') {
								this.addDelay(this.totalTime
										- this.timeOnChannel.get(i),
										this.elemsOnChannel.get(i));
								decModeChar = decModeValue.charAt(slice.getStageIndex());
								// getDecRamIndex pads with the converter's stageIndex, while the
								// mode character here comes from the slice's stage. A negative
								// result fails the slice.
								int ramIndex = this.getDecRamIndex(i, decModeChar, decPw90Value);
								if (ramIndex < 0) {
									this.log.error("Failed to find composite pulse information for " + decModeChar);
									this.logger.error("Failed to find composite pulse information for " + decModeChar);
									this.convErrorMsg.append(Messages.PulSeqConverter_Failed_Find_ComPulse + decModeChar);
									return false;
								}

								// The mode name from Decouple becomes the pulse shape on Q2
								// consoles. Otherwise the RAM index selects the composite table.
								Decouple dec = new Decouple();
								String decComPulMode = dec.getDecMode(decModeChar);
								this.addComPulse(maxSliceTime,
										this.elemsOnChannel.get(i), i,
										ramIndex, decComPulMode);
							} else {
								this.addDelay(maxSliceTime,
										this.elemsOnChannel.get(i));
							}
							this.timeOnChannel.put(i, this.timeOnChannel.get(i)
									+ maxSliceTime);
						}
					}
				}

			}
		}

		this.totalTime += maxSliceTime;

		return true;
	}

	/**
	 * Builds interface elements for one channel's PsElem list into interfElems and returns their
	 * total duration, or -1 on failure. Each acquisition, sweep-frequency pulse or RF detect pulse
	 * is preceded by a dead-time element, whose duration also counts. For a PsAcquire, the filter
	 * hold-on and reset attributes must each evaluate to a Boolean. Otherwise the method fails,
	 * and the message goes to UILog rather than the error buffer.
	 */
	private long genElemInterface(int chanNo, List<PsElem> elems,
			List<InterfaceElem> interfElems) {
		if (chanNo < 1 || chanNo > 8) {
			this.log.error("invalid channel number " + chanNo);
			this.logger.error("invalid channel number " + chanNo);
			this.convErrorMsg.append(Messages.PulSeqConverter_Invalid_Channel_Number + chanNo);
			return -1;
		}

		long durations = 0;
		for (PsElem elem : elems) {

			//get interface of elem
			InterfaceElem elemInterf = this.psUtil.genElemInterf(this.evaluator,
					elem, this.maxPowers.get(chanNo), this.convErrorMsg);
			if (elemInterf == null) {
				this.log.error("Failed to genElemInterf");
				this.logger.error("Failed to genElemInterf");
				return -1;
			}

			if (elem instanceof PsAcquire || elem instanceof PsSweepFreqPulse
					|| elem instanceof PsRfDetectPulse) { // isAcquire

				// Sweep-frequency and RF detect pulses skip the attribute checks, so their dead
				// time is built with both filter flags false.
				boolean isFilterHoldOn = false;
				boolean isFilterReset = false;
				if (elem instanceof PsAcquire) {
					String strHoldOn = (((PsAcquire) elem).isFilterHoldOn);
					Object obj_holdon = this.evaluator.evaluate(strHoldOn);
					if (obj_holdon == null || !(obj_holdon instanceof Boolean)) {
						this.logger.error("invalid holdon attribute " + strHoldOn);
						UILog.error(Messages.PulSeqConverter_HoldOn_Attribute_invalid + strHoldOn);
						return -1;
					}

					boolean isHoldOn = (Boolean) obj_holdon;
					if (isHoldOn) {
						isFilterHoldOn = true;
					}

					String strReset = (((PsAcquire) elem).isFilterReset);
					Object obj_reset = this.evaluator.evaluate(strReset);
					if (obj_reset == null || !(obj_reset instanceof Boolean)) {
						this.logger.error("invalid reset attribute " + strReset);
						UILog.error(Messages.PulSeqConverter_HoldOn_Reset_Invalid + strReset);
						return -1;
					}

					boolean isReset = (Boolean) obj_reset;
					if (isReset) {
						isFilterReset = true;
					}
				}

				// The dead time is built from the acquisition parameters and placed before the
				// element, and it counts toward the channel's slice duration.
				InterfaceDeadTime deadtime = this.psUtil.genDeadTime(
						this.evaluator, this.acquParas, isFilterReset, isFilterHoldOn);
				interfElems.add(deadtime);
				durations += deadtime.duration;

			}

			if (elemInterf instanceof InterfaceCompositePulse) {
				InterfaceCompositePulse compul = (InterfaceCompositePulse) elemInterf;
				// Composite pulses whose table has a unit time are rounded to whole units,
				// rounding up only when the remainder exceeds a tenth of a unit. With unit 100, a
				// duration of 1050 becomes 1100 (+50) and 1005 becomes 1000 (−5). A duration of 5
				// becomes 0. durations receives only this difference; the element's own duration
				// is added later from getElemDuration. A unit time of zero throws
				// ArithmeticException, which handlePsSet turns into a failure.
				if (this.comPulseUnitTimeMap.containsKey(compul.compositeTableIndex)) {
					long unitTime = this.comPulseUnitTimeMap.get(compul.compositeTableIndex);
					long resTime = compul.duration % unitTime;
					this.logger.debug("composite total time " + compul.duration + " unitTime " + unitTime + " resTime " + resTime);
					if (resTime > 0) {
						//pulse time is not exact integer times of unit time
						double resRatio = (double) resTime / (double) unitTime;
						this.logger.debug("resRatio " + resRatio);
						long unitNum = compul.duration / unitTime;
						if (resRatio > 0.1) {
							//Add 1 more unit time
							unitNum = compul.duration / unitTime + 1;
						}

						//reset pulse time of the composite pulse
						long oldDuration = compul.duration;
						compul.duration = unitNum * unitTime;
						durations += compul.duration - oldDuration;
					}
				}
			}

			interfElems.add(elemInterf);
			// The duration comes from the PsElem and is computed independently of the interface
			// just built.
			long elemDuration = this.psUtil.getElemDuration(this.evaluator,
					elem, this.convErrorMsg);
			if (elemDuration < 0) {
				this.logger.error("failed to calcuate element duration");
				this.log.error("failed to calcuate element duration");
				return -1;
			}
			durations += elemDuration;
		}
		return durations;
	}

	/**
	 * Fills the arrays for channels 1 to 4, at index channel−1. The stage and mode strings are
	 * padded to the slice's stage, and the composite RAM index is set where the channel decouples
	 * at that stage, otherwise -1. Channels missing decon, dectype or decpw keep "" and -1. The
	 * method fails when a channel decouples at this stage with an empty mode string, or when no
	 * RAM index is found. Each array needs at least four entries.
	 */
	private boolean getDecoupleInfo(PsTimeSlice slice, String decStageArray[],
			String decModeArray[], int ramIndexArray[]) {
		for (int i = 0; i < 4; ++i) {
			decModeArray[i] = "";
			decStageArray[i] = "";
			ramIndexArray[i] = -1;
		}

		for (int i = 1; i <= 4; ++i) {
			String decStageName = "decon";
			String decModeName = "dectype";
			String decPw90Name = "decpw";
			if (i > 1) {
				decStageName += String.valueOf(i - 1);
				decModeName += String.valueOf(i - 1);
				decPw90Name += String.valueOf(i - 1);
			}
			if (!this.acquParas.containsKey(decStageName)
					|| !this.acquParas.containsKey(decModeName)
					|| !this.acquParas.containsKey(decPw90Name)) {
				continue;
			}
			String decStageValue = (String) (this.acquParas.get(decStageName))
					.getSingleValue();
			String decModeValue = (String) (this.acquParas.get(decModeName))
					.getSingleValue();
			Double decPw90Value = (Double) (this.acquParas.get(decPw90Name))
					.getSingleValue();

			decModeArray[i - 1] = decModeValue;
			decStageArray[i - 1] = decStageValue;

			// The loop runs stage−length+1 times, so "y" at stage 2 gains "nn". A string that is
			// already long enough is left as it is.
			for (int j = 0; j <= (slice.getStageIndex() - decStageValue
					.length()); ++j) {
				decStageArray[i - 1] += "n";
			}

			char decModeChar;
			if (decStageArray[i - 1].charAt(slice.getStageIndex()) == 'y') {

				if (decModeArray[i - 1].isEmpty()) {
					this.logger.error("decouple mode is empty");
					this.log.error("decouple mode is empty");
					return false;
				}

				decModeChar = decModeArray[i - 1].charAt(decModeArray[i - 1]
						.length() - 1);
				for (int j = 0, len = decModeArray[i - 1].length(); j <= slice.getStageIndex()
						- len; ++j) {

					decModeArray[i - 1] += String.valueOf(decModeChar);
				}

				decModeChar = decModeArray[i - 1].charAt(slice.getStageIndex());

				int ramIndex = this.getDecRamIndex(i, decModeChar, decPw90Value);
				if (ramIndex < 0) {
					this.log.error("Failed to getDecRamIndex");
					this.logger.error("Failed to getDecRamIndex");
					return false;
				}
				ramIndexArray[i - 1] = ramIndex;
			}
		}
		return true;
	}

	/**
	 * Reports whether an RF channel decouples at any stage up to and including the converter's
	 * stageIndex. For example, "nny" gives true from stage 2 on and false at stages 0 and 1. The
	 * decon value is read through the evaluator rather than from the stored parameter, and it must
	 * evaluate to a String. A missing parameter, or a channel outside 1 to 4, gives false.
	 */
	private boolean isDecoupleOnChannel(int channelNo) {
		if (channelNo < 1 || channelNo > 4) {
			this.log.error("channelNo < f1 || channelNo > f4");
			this.logger.error("channelNo < f1 || channelNo > f4");
			return false;
		}

		String decStage = "decon";
		if (channelNo > 1) {
			decStage += String.valueOf(channelNo - 1);
		}

		if (!this.acquParas.containsKey(decStage)) {
			this.log.error("acquParas do not contains " + decStage);
			this.logger.error("acquParas do not contains " + decStage);
			return false;
		}
		String stage = (String) this.evaluator.evaluate(decStage);
		char decOnOff;
		for (int i = 0; i < stage.length(); ++i) {

			decOnOff = stage.charAt(i);
			if (decOnOff == 'y') {
				if (i <= this.stageIndex) // check decoulping stages
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the position of one decoupling waveform in a list of every distinct waveform used,
	 * or -1 if it is absent. The list holds one entry per distinct (channel, mode character,
	 * decpw) triple. Entries are taken for channels 1 to 4 in order and, within a channel, for
	 * each 'y' stage in stage order; decpw values within 1e-8 count as equal. Example: f1
	 * "yy"/"ab" and f2 "y"/"a" give [(1,a),(1,b),(2,a)], so channel 2 mode 'a' maps to 2.
	 */
	private int getDecRamIndex(int channelNo, char decCharMode, double decPw90) {
		this.logger.debug("getDecRamIndex channelNo " + channelNo
				+ " decCharMode " + decCharMode + " decPw90 " + decPw90);
		this.log.debug("getDecRamIndex channelNo " + channelNo
				+ " decCharMode " + decCharMode + " decPw90 " + decPw90);
		@SuppressWarnings("unused")
		PsShapeManager pulseManager = new PsShapeManager();
		List<DecInfo> decInfos = new LinkedList<DecInfo>();

		for (int i = 1; i <= 4; ++i) {
			String decStageName = "decon";
			String decModeName = "dectype";
			String decPw90Name = "decpw";
			if (i > 1) {
				decStageName += String.valueOf(i - 1);
				decModeName += String.valueOf(i - 1);
				decPw90Name += String.valueOf(i - 1);
			}
			if (this.acquParas.containsKey(decStageName)
					&& this.acquParas.containsKey(decModeName)
					&& this.acquParas.containsKey(decPw90Name)) {
				String decStageValue = (String) (this.acquParas.get(decStageName))
						.getSingleValue();
				String decModeValue = (String) (this.acquParas.get(decModeName))
						.getSingleValue();
				Double decPw90Value = (Double) (this.acquParas.get(decPw90Name))
						.getSingleValue();

				// Stage padding uses the converter's stageIndex. The mode string is then padded
				// with its last character up to the padded stage length, so every 'y' position has
				// a mode character.
				int decStageSize = decStageValue.length();
				int decModeSize = decModeValue.length();
				for (int j = 0; j <= (this.stageIndex - decStageSize); j++) {
					decStageValue += "n";
				}

				char charDecMode = decModeValue.charAt(decModeValue.length() - 1);
				for (int j = 0; j < decStageValue.length() - decModeSize; ++j) {
					decModeValue += String.valueOf(charDecMode);
				}

				for (int j = 0; j < decStageValue.length(); ++j) {
					if (decStageValue.charAt(j) == 'y') {
						//for every decouple waveform 
						DecInfo decInfo = new DecInfo();
						decInfo.channelNo = i;
						decInfo.decCharMode = decModeValue.charAt(j);
						decInfo.decPw90 = decPw90Value;
						boolean isExistDecInfo = false;
						for (int k = 0; k < decInfos.size(); ++k) {
							if (decInfos.get(k).channelNo == i
									&& decInfos.get(k).decCharMode == decModeValue.charAt(j)
									&& Math.abs(decInfos.get(k).decPw90 - decPw90Value) < 1.0E-8) {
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

		for (int i = 0; i < decInfos.size(); ++i) {
			if (decInfos.get(i).channelNo == channelNo
					&& decInfos.get(i).decCharMode == decCharMode
					&& Math.abs(decInfos.get(i).decPw90 - decPw90) < 1.0E-8) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Appends a delay of the given length and returns it. For a length of 2 or less, including
	 * zero and negative gaps, it returns null and adds nothing, so an empty or negative computed
	 * gap leaves no element.
	 */
	private InterfaceDelay addDelay(long delayTime, List<InterfaceElem> elems) {
		if (delayTime <= 2) {
			this.log.error("delayTime <= 2");
			this.logger.error("delayTime <= 2");
			return null;
		}
		InterfaceDelay delayInterf = new InterfaceDelay();
		delayInterf.duration = delayTime;
		elems.add(delayInterf);
		return delayInterf;
	}

	/**
	 * Appends a decoupling composite pulse for RF channel 1 to 4 and returns it. It returns null
	 * when the duration is not positive, the channel is out of range, or the channel's decplvl
	 * parameter is missing.
	 */
	private InterfaceCompositePulse addComPulse(long comPulDuration,
			List<InterfaceElem> elems, int channelNo, int ramIndex,
			String decComPulMode) {
		if (comPulDuration <= 0 || channelNo < 1 || channelNo > 4) {
			this.log.error("comPulDuration <= 0 || channelNo < 1 || channelNo > 4");
			this.logger.error("comPulDuration <= 0 || channelNo < 1 || channelNo > 4");
			return null;
		}

		String decPowerName = "decplvl";
		if (channelNo > 1) {
			decPowerName += String.valueOf(channelNo - 1);
		}

		if (!this.acquParas.containsKey(decPowerName)) {
			this.log.error("acquParas do not contains " + decPowerName);
			this.logger.error("acquParas do not contains " + decPowerName);
			return null;
		}
		// decplvl must evaluate to a Double, and maxPowers must hold the channel. The difference
		// divided by 20 is used as a base-10 exponent, scaled by 10^6 and rounded. decplvl equal
		// to the maximum gives 1000000, 20 below gives 100000, and 6 below gives 501187.
		Double decPlvl = (Double) this.evaluator.evaluate(decPowerName);
		double temp = (decPlvl - this.maxPowers.get(channelNo)) / 20.0;
		int interfPlvl = (int) (1000 * 1000 * Math.pow(10, temp) + 0.5);

		InterfaceCompositePulse interfComPul = null;
		// On Q2 consoles the pulse carries the mode name as its shape and its table index is not
		// assigned here. Otherwise the RAM index becomes the table index. Offset and phase start
		// at zero in both cases.
		if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			interfComPul = new InterfaceCompositePulseQ2();
			((InterfaceCompositePulseQ2) interfComPul).shape = decComPulMode;
		} else {
			interfComPul = new InterfaceCompositePulse();
			interfComPul.compositeTableIndex = ramIndex;
		}
		interfComPul.duration = comPulDuration;
		interfComPul.power = interfPlvl;
		interfComPul.freqOffset = 0.0;
		interfComPul.phase = 0.0;

		elems.add(interfComPul);
		this.logger.debug("add composite pulse duration " + comPulDuration
				+ " power " + interfPlvl);
		return interfComPul;
	}

	/**
	 * Appends phases to phaseOnChannel in element order. Each PsAcquire whose phase evaluates to a
	 * Double or Integer contributes that value after regulizePhase, and each sweep-frequency or RF
	 * detect pulse contributes 0.0. A null evaluation skips that acquisition. Any other result
	 * type logs an error and stops recording for the rest of the slice.
	 */
	private void recordAcquirePhases(int channelNo, List<PsElem> elemsInSlice) {
		for (PsElem elem : elemsInSlice) {
			if (elem instanceof PsAcquire) {
				String acqPhase = ((PsAcquire) elem).phase;
				Object phaseValue = this.evaluator.evaluate(acqPhase);
				if (phaseValue == null) {
					continue;
				}

				double ph = 0;
				if (phaseValue instanceof Double) {
					ph = (Double) phaseValue;
				} else if (phaseValue instanceof Integer) {
					ph = (Integer) phaseValue;
				} else {
					this.logger.error("invalid phase value " + phaseValue.toString());
					return;
				}

				ph = this.psUtil.regulizePhase(ph);

				if (!this.phaseOnChannel.containsKey(channelNo)) {
					List<Double> phasesOnChannel = new LinkedList<Double>();
					this.phaseOnChannel.put(channelNo, phasesOnChannel);
				}

				List<Double> phasesOnChannel = this.phaseOnChannel.get(channelNo);
				phasesOnChannel.add(ph);
			}

			if (elem instanceof PsSweepFreqPulse
					|| elem instanceof PsRfDetectPulse) {
				if (!this.phaseOnChannel.containsKey(channelNo)) {
					List<Double> phasesOnChannel = new LinkedList<Double>();
					this.phaseOnChannel.put(channelNo, phasesOnChannel);
				}

				List<Double> phasesOnChannel = this.phaseOnChannel.get(channelNo);
				phasesOnChannel.add(0.0);
			}
		}
	}

	/**
	 * Builds interfaces only for slice elements whose dockType equals the requested value, and
	 * returns their total duration. It returns 0 when none match, and -1 for a dock value outside
	 * 16 to 18, a null or empty input list, or a generation failure.
	 */
	private long elemsOfDock(int channelNo, List<PsElem> elemsInSlice,
			List<InterfaceElem> interfElems, int dockType) {
		if (dockType < 16 || dockType > 18) {
			this.log.error(" dockType < 16 || dockType > 18");
			this.logger.error(" dockType < 16 || dockType > 18");
			return -1;
		}

		if (elemsInSlice == null || elemsInSlice.isEmpty() || interfElems == null) {
			this.log.error("elemsInSlice == null || elemsInSlice.isEmpty() || interfElems == null");
			this.logger.error("elemsInSlice == null || elemsInSlice.isEmpty() || interfElems == null");
			return -1;
		}

		long duration = 0;
		List<PsElem> dockElems = new LinkedList<PsElem>();

		for (PsElem elem : elemsInSlice) {
			if (elem.dockType == dockType) {
				dockElems.add(elem);
			}
		}

		if (dockElems.size() > 0) {
			duration = this.genElemInterface(channelNo, dockElems, interfElems);
		}
		return duration;
	}

	// add delay and elements by dock information.
	private long addDelayAndElemsByDock(int channelNo, long maxSliceTime,
			List<PsElem> elemsInSlice, List<InterfaceElem> interfElems) {
		// Places a slice's elements on one channel so that the channel spans exactly maxSliceTime.
		// Dock 16 elements start the slice, dock 17 elements are centred, dock 18 elements end it,
		// and delays fill the gaps. Elements with any other dock value are not placed. Returns
		// maxSliceTime, 0 when nothing was docked, or -1 on invalid arguments.
		if (channelNo < 1 || channelNo > 8) {
			this.logger.error("invalid channelNo " + channelNo);
			this.log.error("invalid channelNo " + channelNo);
			return -1;
		}

		if (maxSliceTime < 0 || elemsInSlice == null || interfElems == null) {
			this.logger.error("invalid element or timeslice time");
			this.log.error("invalid element or timeslice time");
			return -1;
		}

		List<InterfaceElem> leftElems = new LinkedList<InterfaceElem>();
		List<InterfaceElem> midElems = new LinkedList<InterfaceElem>();
		List<InterfaceElem> rightElems = new LinkedList<InterfaceElem>();

		// Centred case: maxSliceTime 1000 with centre 200, start 100 and end 50 gives start, delay
		// 300, centre, delay 350, end, totalling 1000. Each half-gap is (1000−200)/2 = 400 less
		// the block beside it. A negative gap is dropped by addDelay, and an odd difference loses
		// one unit to integer division.
		long midElemsDuration = this.elemsOfDock(channelNo, elemsInSlice,
				midElems, 17);
		if (midElemsDuration > 0) {
			long leftElemsDuration = this.elemsOfDock(channelNo, elemsInSlice,
					leftElems, 16);
			if (leftElemsDuration > 0) {
				interfElems.addAll(leftElems);
				long leftGap = (maxSliceTime - midElemsDuration) / 2
						- leftElemsDuration;
				this.addDelay(leftGap, interfElems);
				interfElems.addAll(midElems);

				long rightElemsDuration = this.elemsOfDock(channelNo,
						elemsInSlice, rightElems, 18);
				if (rightElemsDuration > 0) {
					long rightGap = (maxSliceTime - midElemsDuration) / 2
							- rightElemsDuration;
					this.addDelay(rightGap, interfElems);
					interfElems.addAll(rightElems);

				} else {
					long rightGap = (maxSliceTime - midElemsDuration) / 2;
					this.addDelay(rightGap, interfElems);
				}

			} else {
				long leftGap = (maxSliceTime - midElemsDuration) / 2;
				this.addDelay(leftGap, interfElems);
				interfElems.addAll(midElems);

				long rightElemsDuration = this.elemsOfDock(channelNo,
						elemsInSlice, rightElems, 18);
				if (rightElemsDuration > 0) {
					long rightGap = (maxSliceTime - midElemsDuration) / 2
							- rightElemsDuration;
					this.addDelay(rightGap, interfElems);
					interfElems.addAll(rightElems);

				} else {
					long rightGap = (maxSliceTime - midElemsDuration) / 2;
					this.addDelay(rightGap, interfElems);
				}
			}
		} else {
			// Without a centred block, start elements go first and end elements finish at
			// maxSliceTime. With 1000, start 100 and end 50, the delay between them is 850.
			long leftElemsDuration = this.elemsOfDock(channelNo, elemsInSlice,
					leftElems, 16);
			if (leftElemsDuration > 0) {
				interfElems.addAll(leftElems);

				long rightElemsDuration = this.elemsOfDock(channelNo,
						elemsInSlice, rightElems, 18);
				if (rightElemsDuration > 0) {
					long rightGap = maxSliceTime - leftElemsDuration
							- rightElemsDuration;
					this.addDelay(rightGap, interfElems);
					interfElems.addAll(rightElems);

				} else {
					long rightGap = maxSliceTime - leftElemsDuration;
					this.addDelay(rightGap, interfElems);
				}
			} else {
				// With only end elements, a leading delay of maxSliceTime minus their length moves
				// them to the end of the slice.
				long rightElemsDuration = this.elemsOfDock(channelNo,
						elemsInSlice, rightElems, 18);
				if (rightElemsDuration <= 0) {
					return 0;
				}

				long rightGap = maxSliceTime - rightElemsDuration;
				this.addDelay(rightGap, interfElems);
				interfElems.addAll(rightElems);
			}
		}

		return maxSliceTime;
	}

	/**
	 * Merges each run of adjacent composite pulses (type 10) on RF channels 1 to 4 that share a
	 * table index into the first pulse of the run, adding the durations. Three consecutive
	 * 500-long pulses with index 2 become one pulse of 1500. Removing by object and stepping j
	 * back leaves the index on the surviving pulse, so the next comparison is made against the
	 * extended pulse.
	 */
	private void combineCompositePulses() {

		for (int i = 1; i <= 4; ++i) {
			InterfaceElem lastElement = null;

			if (this.elemsOnChannel.get(i) == null) {
				continue;
			}

			for (int j = 0; j < this.elemsOnChannel.get(i).size(); ++j) {
				// 10: composite pulse
				if (this.elemsOnChannel.get(i).get(j).elemType == 10) {
					InterfaceCompositePulse compul = (InterfaceCompositePulse) (this.elemsOnChannel
							.get(i).get(j));
					if (lastElement != null
							&& lastElement instanceof InterfaceCompositePulse) {

						if (compul.compositeTableIndex == ((InterfaceCompositePulse) (lastElement)).compositeTableIndex) {
							((InterfaceCompositePulse) (lastElement)).duration += compul.duration;
							this.elemsOnChannel.get(i).remove(compul);
							--j;
						}
					}
				}

				lastElement = this.elemsOnChannel.get(i).get(j);
			}
		}
	}

	/**
	 * Merges each run of adjacent delays (type 0) in every list of the map into the first delay of
	 * the run, adding the durations. Predelays and all other types end a run. It runs on channel
	 * lists before predelay insertion, and again on controller lists, where it joins the padding
	 * delays from splitting and alignment with their neighbours.
	 */
	private void combineDelays(Map<Integer, List<InterfaceElem>> elemsMap) {

		Iterator<Integer> it = elemsMap.keySet().iterator();
		while (it.hasNext()) {
			Integer channelNo = it.next();

			InterfaceElem lastElement = null;
			for (int j = 0; j < elemsMap.get(channelNo).size(); ++j) {
				// 0: delay
				if (elemsMap.get(channelNo).get(j).elemType == 0) {
					InterfaceDelay delay = (InterfaceDelay) (elemsMap.get(
							channelNo).get(j));

					if (lastElement != null
							&& lastElement instanceof InterfaceDelay) {
						((InterfaceDelay) (lastElement)).duration += delay.duration;

						elemsMap.get(channelNo).remove(delay);
						--j;
					}
				}

				lastElement = elemsMap.get(channelNo).get(j);
			}
		}
	}

	/**
	 * Runs only when instrument parameters are present. It removes controller delays of zero or
	 * negative length, then raises every delay shorter than 1000 to 1000, so 300 becomes 1000.
	 * This lengthens that controller's timeline by the added amount. Predelays (type 8) are not
	 * treated as delays here.
	 */
	private void extendShortDelays(Map<String, Double> instParaMap) {
		if (instParaMap == null) {
			return;
		}

		// remove short delays
		for (Integer channelNo : this.elemsOnEMC.keySet()) {
			List<InterfaceElem> elemList = this.elemsOnEMC.get(channelNo);
			if (elemList == null || elemList.isEmpty()) {
				continue;
			}

			for (int i = 0; i < elemList.size(); ++i) {
				if (elemList.get(i).elemType == 0
						&& ((InterfaceDelay) (elemList.get(i))).duration <= 0) {
					elemList.remove(elemList.get(i));
					--i;
				}
			}
		}

		long actualMinDelay = 1000;
		// adjust too short delays
		for (Integer channelNo : this.elemsOnEMC.keySet()) {
			List<InterfaceElem> elemList = this.elemsOnEMC.get(channelNo);
			if (elemList == null || elemList.isEmpty()) {
				continue;
			}

			for (int i = 0; i < elemList.size(); ++i) {
				if (elemList.get(i).elemType != 0) {
					continue;
				}

				long minTimeOfDelay = actualMinDelay;
				if (((InterfaceDelay) (elemList.get(i))).duration < minTimeOfDelay) {
					((InterfaceDelay) (elemList.get(i))).duration = minTimeOfDelay;
				}
			}
		}

	}

	/**
	 * For each RF channel, places a predelay of the evaluated length right before every pulse (1),
	 * shaped pulse (4) or composite pulse (10) that starts the channel or follows a delay. With
	 * predelay 2000, a preceding delay of 5000 becomes 3000, while a delay of 1500 is removed and
	 * the channel grows by 500. A pulse right after another non-delay element gets no predelay.
	 * Fails only when the predelay parameter is absent.
	 */
	private boolean insertPredelays() {
		if (!this.acquParas.containsKey("predelay")) {
			this.logger.error("Parameter predelay can not be found in acquisition parameters");
			return false;
		}
		long predelayValue = this.evaluator.evalSeqDuration("predelay");

		for (int i = 1; i <= 4; ++i) {
			InterfaceElem element = null;
			InterfaceElem lastElement = null;

			if (this.elemsOnChannel.get(i) == null) {
				continue;
			}

			for (int j = 0; j < this.elemsOnChannel.get(i).size(); ++j) {
				element = this.elemsOnChannel.get(i).get(j);
				// pulse, shaped pulse or composite pulse
				if (element.elemType == 1
						|| element.elemType == 4
						|| element.elemType == 10) {
					if (lastElement != null
							&& lastElement.elemType == 0) {
						// Removing the delay shifts the list left, so --j points at the pulse
						// again. The insert at j then lands just before the pulse, and ++j moves
						// back onto it.
						if (((InterfaceDelay) lastElement).duration <= predelayValue) { 
							this.elemsOnChannel.get(i).remove(lastElement);
							--j;
						} else {
							((InterfaceDelay) lastElement).duration -= predelayValue;
						}

						InterfacePreDelay predelayInterf = new InterfacePreDelay();
						predelayInterf.duration = predelayValue;
						this.elemsOnChannel.get(i).add(j, predelayInterf);
						lastElement = predelayInterf;

						++j;
					} else if (lastElement == null) {
						InterfacePreDelay predelayInterf = new InterfacePreDelay();
						predelayInterf.duration = predelayValue;
						this.elemsOnChannel.get(i).add(j, predelayInterf);
						lastElement = predelayInterf;

						++j;
					}
				}

				// lastElement becomes the pulse itself, so the next pulse is compared against this
				// pulse rather than against the predelay.
				lastElement = element;
			}
		}

		return true;
	}

	/**
	 * Rebuilds the caller's controller map with empty lists for slots 0 to 12. It then routes
	 * every non-empty channel: RF channels through splitRfElems, channels 5 to 7 to gradient
	 * slots, and channel 8 to the shim slot. Stops at the first failure.
	 */
	private boolean splitElems2EMC() {
		this.elemsOnEMC.clear();
		for (int i = 0; i <= 12; ++i) {
			this.elemsOnEMC.put(i, new LinkedList<InterfaceElem>());
		}

		// Q2 consoles get slots 0 to 14, matching the higher transmitter and receiver base slots
		// used on Q2 in splitRfElems.
		if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			this.elemsOnEMC.clear();
			for (int i = 0; i <= 14; ++i) {
				this.elemsOnEMC.put(i, new LinkedList<InterfaceElem>());
			}
		}

		for (int i = 1; i <= 8; ++i) {

			// Channels without elements are skipped, which leaves their controller slots empty.
			if (this.elemsOnChannel.get(i).isEmpty()) {
				continue;
			}

			if (i >= 1 && i <= 4) { // is a RF channel
				boolean result = this.splitRfElems(i);
				if (!result) {
					this.log.error("Failed to splitRfElems");
					this.logger.error("Failed to splitRfElems");
					return false;
				}
			} else if (i >= 5 && i <= 7) { // is a gradient channel
				boolean result = this.splitGradElems(i);
				if (!result) {
					this.log.error("Failed to splitRfElems");
					this.logger.error("Failed to splitRfElems");
					return false;
				}
			} else { //channel == shim channel
				boolean result = this.splitShimElems();
				if (!result) {
					this.log.error("Failed to splitRfElems");
					this.logger.error("Failed to splitRfElems");
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Spreads one RF channel's elements over the transmitter and receiver controllers chosen by
	 * RoutingsManager, keeping every controller in step with the channel. sumDuration is the
	 * channel time reached so far, and xmtrDuration and recvDuration are how far each controller
	 * list has reached. Before an element is appended, a delay makes up any lag. Acquisition-type
	 * elements also record phases and point counts in psInfo, keyed by receiver, scan and a
	 * per-channel acquisition counter.
	 */
	private boolean splitRfElems(int channelNo) {
		if (channelNo < 1 || channelNo > 4) {
			this.log.error("invalid RF channel " + channelNo);
			this.logger.error("invalid RF channel " + channelNo);
			this.convErrorMsg.append(Messages.PulSeqConverter_Invalid_Rf_Channel + channelNo);
			return false;
		}

		RoutingsManager routingManager = new RoutingsManager();

		long sumDuration = 0;
		long xmtrDuration = 0;
		long recvDuration = 0;
		long elemDuration = 0;
		int acquireNo = 0;
		int XmtrNo;
		int recvNo;

		// Routing inputs: the transmitting functions are the RF channels with any elements, and
		// the receiving functions are the channels that recorded acquisition phases.
		List<Integer> listTransFns = new ArrayList<Integer>();
		List<Integer> listRecvFns = new ArrayList<Integer>();
		for (Integer chann : this.elemsOnChannel.keySet()) {

			if (!elemsOnChannel.get(chann).isEmpty()
					&& (chann >= 1)
					&& (chann <= 4)) {
				listTransFns.add(chann);
			}
		}
		for (Integer chann : this.phaseOnChannel.keySet()) {

			listRecvFns.add(chann);
		}


		// Controller slot = base slot + routing number − 1. Transmitter 2 lands in slot 6, or 7 on
		// Q2. Receiver 1 lands in slot 9, or 11 on Q2.
		int xmtr1PsCtrollerlNo = 5;
		int recv1PsCtrollerlNo = 9;
		if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			xmtr1PsCtrollerlNo = 6;

			recv1PsCtrollerlNo = 11;
		}

		for (int i = 0; i < this.elemsOnChannel.get(channelNo).size(); ++i) {

			InterfaceElem element = this.elemsOnChannel.get(channelNo).get(i);

			// 9: dead time, 3: acquisition, 35: digital filter
			if (element.elemType == 9
					|| element.elemType == 3
					|| element.elemType == 35) { //isAcquire

				if (element.elemType == 9) {
					elemDuration = ((InterfaceDeadTime) element).duration;
				} else if (element.elemType == 3) {
					elemDuration = ((InterfaceAcquire) element).acqTime;
				} else if (element.elemType == 35) {
					elemDuration = ((InterfaceDigitalFilter) element).duration;
				}

				// Dead time, acquisition and digital filter elements go only to the receiver
				// controller.
				recvNo = routingManager.getRecvNoByFn(channelNo, listTransFns,
						listRecvFns, this.acquParas);
				if (recvNo < 0) {
					this.logger
							.error("failed to get the receiver no of channel  " + PsChannel.getChannelNameByNo(channelNo));
					this.log.error("failed to get the receiver no of channel " + PsChannel.getChannelNameByNo(channelNo));
					this.convErrorMsg.append(Messages.PulSeqConverter_Failed_Get_RecvNo + PsChannel.getChannelNameByNo(channelNo)
								+ Messages.PulSeqConverter_Probe_Config_Invalid);
					return false;
				}

				// Only acquisition elements (type 3) record data and advance the counter. Dead
				// time and filter elements pass through without bookkeeping.
				if (element.elemType == 3) {
					if (!this.psInfo.recvPhaseMap.containsKey(recvNo)) {
						Map<Integer, Map<Integer, Double>> scanPhaseMap = new LinkedHashMap<Integer, Map<Integer, Double>>();
						this.psInfo.recvPhaseMap.put(recvNo, scanPhaseMap);
					}

					if (!this.psInfo.drxAcqPointMap.containsKey(recvNo)) {
						Map<Integer, Map<Integer, Long>> scanDrxPtMap = new LinkedHashMap<Integer, Map<Integer, Long>>();
						this.psInfo.drxAcqPointMap.put(recvNo, scanDrxPtMap);
					}

					Map<Integer, Map<Integer, Double>> scanPhaseMap = this.psInfo.recvPhaseMap.get(recvNo);

					if (!scanPhaseMap.containsKey(this.scanNo)) {
						Map<Integer, Double> acquirePhaseMap = new LinkedHashMap<Integer, Double>();
						scanPhaseMap.put(this.scanNo, acquirePhaseMap);
					}

					if (this.phaseOnChannel.containsKey(channelNo)) {
						List<Double> phases = this.phaseOnChannel.get(channelNo);
						// The channel needs a phase for every acquisition seen so far, and a
						// shorter list fails the conversion. A channel with no recorded phases
						// stores no phase.
						if (phases == null || phases.size() < (acquireNo + 1)) {
							this.logger.error("size of acquire phases is less than " + String.valueOf(acquireNo + 1));
							this.log.error("size of acquire phases is less than " + String.valueOf(acquireNo + 1));
							this.convErrorMsg.append(Messages.PulSeqConverter_Invalid_Acquire_Phase + String.valueOf(acquireNo + 1));
							return false;
						}

						Double acqPhase = (phases.get(acquireNo));
						scanPhaseMap.get(this.scanNo).put(acquireNo, acqPhase);
					}

					long acqPt = ((InterfaceAcquire) element).acquPoints;

					if (acqPt < 0) {
						this.logger.error("failed to calculate acqusition point");
						return false;
					}

					// recvAcqPointMap keeps only the latest point count per receiver, while
					// drxAcqPointMap keeps one count per scan and acquisition.
					this.psInfo.recvAcqPointMap.put(recvNo, acqPt);
					if (!this.psInfo.drxAcqPointMap.get(recvNo).containsKey(this.scanNo)) {
						Map<Integer, Long> ptOfScan = new LinkedHashMap<Integer, Long>();
						this.psInfo.drxAcqPointMap.get(recvNo).put(this.scanNo, ptOfScan);
					}
					this.psInfo.drxAcqPointMap.get(recvNo).get(this.scanNo).put(acquireNo,
							acqPt);

					++acquireNo;
				}

				// Both counters grow by the element's length, so any earlier lag of the receiver
				// becomes the padding delay. Example: after a 100-long transmitter element, a
				// 50-long receiver element gives sum 150 and receiver 50, so a delay of 100
				// precedes it and the receiver ends at 150.
				recvDuration += elemDuration;
				sumDuration += elemDuration;
				if (sumDuration > recvDuration) {
					InterfaceDelay prioDelay = new InterfaceDelay();
					prioDelay.duration = sumDuration - recvDuration;
					if (!this.elemsOnEMC.containsKey(recv1PsCtrollerlNo
							+ recvNo - 1)) {
						this.logger.error("invalid receiver number " + recvNo);
						return false;
					}
					this.elemsOnEMC.get(recv1PsCtrollerlNo + recvNo - 1).add(prioDelay);
					recvDuration = sumDuration;
				}

				this.elemsOnEMC.get(recv1PsCtrollerlNo + recvNo - 1).add(element);

			} else { //is not acq elem

				// 25: sweep frequency pulse, 32: relaxation detect pulse
				if (element.elemType == 25
						|| element.elemType == 32) { 

					// Sweep-frequency and RF detect pulses act on both sides. The transmitter gets
					// the pulse, and the receiver gets a synthesized acquisition built from
					// acqtime and np, both padded to the same start. recordAcquirePhases stored
					// phase 0.0 for these pulses.
					if (element.elemType == 25) {
						elemDuration = ((InterfaceSweepFreqPulse) element).duration;
					} else if (element.elemType == 32) {
						elemDuration = ((InterfaceRfDetectPulse) element).duration;
					}

					XmtrNo = routingManager.getXmtrNoByFn(channelNo,
							listTransFns, this.acquParas);
					if (XmtrNo < 0) {
						this.logger.error("failed to get the xmtr no of channel " + PsChannel.getChannelNameByNo(channelNo));
						this.log.error("failed to get the xmtr no of channel " + PsChannel.getChannelNameByNo(channelNo));
						this.convErrorMsg.append(Messages.PulSeqConverter_Failed_GetXmtrNo + PsChannel.getChannelNameByNo(channelNo)
								+ Messages.PulSeqConverter_Invalid_Rf_Amplifier );
						return false;
					}

					recvNo = routingManager.getRecvNoByFn(channelNo,
							listTransFns, listRecvFns, this.acquParas);
					if (recvNo < 0) {
						this.logger.error("failed to get the receiver no of channel " + PsChannel.getChannelNameByNo(channelNo));
						this.log.error("failed to get the receiver no of channel " + PsChannel.getChannelNameByNo(channelNo));
						this.convErrorMsg.append(Messages.PulSeqConverter_Failed_Get_RecvNo + PsChannel.getChannelNameByNo(channelNo)
								+ Messages.PulSeqConverter_Preamp_Config_Wrong);
						return false;
					}

					if (!this.psInfo.recvPhaseMap.containsKey(recvNo)) {
						Map<Integer, Map<Integer, Double>> scanPhaseMap = new LinkedHashMap<Integer, Map<Integer, Double>>();
						this.psInfo.recvPhaseMap.put(recvNo, scanPhaseMap);
					}

					if (!this.psInfo.drxAcqPointMap.containsKey(recvNo)) {
						Map<Integer, Map<Integer, Long>> scanDrxPtMap = new LinkedHashMap<Integer, Map<Integer, Long>>();
						this.psInfo.drxAcqPointMap.put(recvNo, scanDrxPtMap);
					}

					Map<Integer, Map<Integer, Double>> scanPhaseMap = this.psInfo.recvPhaseMap
							.get(recvNo);

					if (!scanPhaseMap.containsKey(this.scanNo)) {
						Map<Integer, Double> acquirePhaseMap = new LinkedHashMap<Integer, Double>();
						scanPhaseMap.put(this.scanNo, acquirePhaseMap);
					}

					if (this.phaseOnChannel.containsKey(channelNo)) {
						List<Double> phases = this.phaseOnChannel.get(channelNo);
						if (phases == null
								|| phases.size() < (acquireNo + 1)) {
							this.logger.error("size of acquire phases is less than "
									+ String.valueOf(acquireNo + 1));
							this.log.error("size of acquire phases is less than " + String.valueOf(acquireNo + 1));
							this.convErrorMsg.append(Messages.PulSeqConverter_Invalid_Acquire_Phase 
									+ String.valueOf(acquireNo + 1));
							return false;
						}

						Double acqPhase = (phases.get(acquireNo));
						scanPhaseMap.get(this.scanNo)
						.put(acquireNo, acqPhase);
					}

					long acqPt = -1;
					if (element.elemType == 3) {
						acqPt = ((InterfaceAcquire) element).acquPoints;
					} else if (element.elemType == 25
							|| element.elemType == 32) {
						if (!this.acquParas.containsKey("np")) {
							this.logger.error("no parameter np");
							return false;
						}
						// These pulses take their point count from np, and the method fails when
						// np is absent.
						acqPt = ((Integer) (((ParameterInt) this.acquParas.get("np")).getValue())).intValue();
					}

					if (acqPt < 0) {
						this.logger.error("failed to calculate acqusition point");
						return false;
					}

					this.psInfo.recvAcqPointMap.put(recvNo, acqPt);
					if (!this.psInfo.drxAcqPointMap.get(recvNo).containsKey(
							this.scanNo)) {
						Map<Integer, Long> ptOfScan = new LinkedHashMap<Integer, Long>();
						this.psInfo.drxAcqPointMap.get(recvNo).put(this.scanNo,
								ptOfScan);
					}
					this.psInfo.drxAcqPointMap.get(recvNo)
					.get(this.scanNo).put(acquireNo,
							acqPt);
					++acquireNo;

					recvDuration += elemDuration;
					sumDuration += elemDuration;
					if (sumDuration > recvDuration) {
						InterfaceDelay prioDelay = new InterfaceDelay();
						prioDelay.duration = sumDuration - recvDuration;
						if (!this.elemsOnEMC.containsKey(recv1PsCtrollerlNo
								+ recvNo - 1)) {
							this.logger.error("invalid receiver number "
									+ recvNo);
							return false;
						}
						this.elemsOnEMC.get(recv1PsCtrollerlNo + recvNo - 1)
						.add(prioDelay);
						recvDuration = sumDuration;
					}

					if (!this.acquParas.containsKey("acqtime")
							|| !this.acquParas.containsKey("np")) {
						this.logger.error("can not find parameters acqtime  np");
						return false;
					}
					// acqtime is multiplied by 1e9 and truncated to give the acquisition length.
					// The receiver's tracked time still advances by the pulse duration, not by
					// this value.
					double time = ((ParameterDouble) (this.acquParas
							.get("acqtime"))).getSingleValue() * 1e9;
					int np = ((ParameterInt) (this.acquParas.get("np")))
							.getSingleValue();

					InterfaceAcquire interfAcquire = new InterfaceAcquire();
					interfAcquire.acqTime = (long) time;
					interfAcquire.acquPoints = np;
					this.elemsOnEMC.get(recv1PsCtrollerlNo + recvNo - 1).add(interfAcquire);

					xmtrDuration += elemDuration;
					// The transmitter is padded up to the same start as the receiver before the
					// pulse is appended.
					if (sumDuration > xmtrDuration) {
						InterfaceDelay prioDelay = new InterfaceDelay();
						prioDelay.duration = sumDuration - xmtrDuration;
						if (!this.elemsOnEMC.containsKey(xmtr1PsCtrollerlNo
								+ XmtrNo - 1)) {
							this.logger.error("invalid transmitter number "
									+ XmtrNo);
							return false;
						}
						this.elemsOnEMC.get(xmtr1PsCtrollerlNo + XmtrNo - 1).add(prioDelay);
						xmtrDuration = sumDuration;
					}
					this.elemsOnEMC.get(xmtr1PsCtrollerlNo + XmtrNo - 1).add(element);

				} else { 

					// Ordinary RF elements (pulses, shaped and composite pulses, delays and
					// predelays) go only to the transmitter controller.
					XmtrNo = routingManager.getXmtrNoByFn(channelNo,
							listTransFns, this.acquParas);
					if (XmtrNo < 0) {
						this.logger.error("failed to get the xmtr no of channel " + PsChannel.getChannelNameByNo(channelNo));
						this.log.error("failed to get the xmtr no of channel " + PsChannel.getChannelNameByNo(channelNo));
						this.convErrorMsg.append(Messages.PulSeqConverter_Failed_GetXmtrNo
								+ PsChannel.getChannelNameByNo(channelNo)
								+ Messages.PulSeqConverter_Invalid_Rf_Amplifier);
						return false;
					}

					if (element.elemType == 1) {
						elemDuration = ((InterfacePulse) element).duration;
					} else if (element.elemType == 4) {
						elemDuration = ((InterfaceShapedPulse) element).duration;
					} else if (element.elemType == 0) {
						elemDuration = ((InterfaceDelay) element).duration;
					} else if (element.elemType == 10) {
						elemDuration = ((InterfaceCompositePulse) element).duration;
					} else if (element.elemType == 8) {
						elemDuration = ((InterfacePreDelay) element).duration;
					}

					xmtrDuration += elemDuration;
					sumDuration += elemDuration;
					if (sumDuration > xmtrDuration) {
						InterfaceDelay prioDelay = new InterfaceDelay();
						prioDelay.duration = sumDuration - xmtrDuration;

						if (!this.elemsOnEMC.containsKey(xmtr1PsCtrollerlNo
								+ XmtrNo - 1)) {
							this.logger.error("invalid transmitter number "
									+ XmtrNo);
							return false;
						}

						this.elemsOnEMC.get(xmtr1PsCtrollerlNo + XmtrNo - 1).add(prioDelay);
						xmtrDuration = sumDuration;
					}
					this.elemsOnEMC.get(xmtr1PsCtrollerlNo + XmtrNo - 1).add(element);
				}
			}
		}

		return true;
	}

	/**
	 * Copies gradient channels 5, 6 and 7 unchanged into controller slots 1, 2 and 3, on both
	 * console types.
	 */
	private boolean splitGradElems(int channelNo) {
		if (channelNo < 5 || channelNo > 7) {
			this.log.error("channelNo is invalid");
			this.logger.error("channelNo is invalid");
			return false;
		}

		int gradChannNo = channelNo - 4;
		if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			gradChannNo = channelNo - 4;
		}

		for (int i = 0; i < this.elemsOnChannel.get(channelNo).size(); ++i) {
			InterfaceElem element = this.elemsOnChannel.get(channelNo).get(i);
			this.elemsOnEMC.get(gradChannNo).add(element);
		}
		return true;
	}

	/**
	 * Copies shim channel 8 unchanged into controller slot 0.
	 */
	private boolean splitShimElems() {
		int shimChannNo = 0;
		if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			shimChannNo = 0;
		}

		for (int i = 0; i < this.elemsOnChannel.get(8).size(); ++i) {
			InterfaceElem elem = this.elemsOnChannel.get(8).get(i);
			this.elemsOnEMC.get(shimChannNo).add(elem);
		}
		return true;
	}

	/**
	 * Pads controller slots 0 to 11 to the sequence length. Each list's duration is summed by
	 * element type, and when totalTime exceeds that sum by more than 100, a delay of the full
	 * difference is appended. With totalTime 10000, a list of 9800 gets a 200 delay, while a list
	 * of 9950 is left as it is. Lists longer than totalTime, for example after predelays, are not
	 * shortened.
	 */
	private void alignAllEMC() {
		for (int i = 0; i < 12; ++i) {
			if (this.elemsOnEMC.get(i) == null
					|| this.elemsOnEMC.get(i).size() <= 0) {
				continue;
			}

			long totalDuration = 0;
			List<InterfaceElem> interfElems = this.elemsOnEMC.get(i);
			for (int j = 0; j < interfElems.size(); ++j) {
				InterfaceElem element = interfElems.get(j);

				int type = element.elemType;
				if (type == 0) {
					totalDuration += ((InterfaceDelay) element).duration;
				} else if (type == 1) {
					totalDuration += ((InterfacePulse) (element)).duration;
				} else if (type == 4) {
					totalDuration += ((InterfaceShapedPulse) (element)).duration;
				} else if (type == 3) {
					totalDuration += ((InterfaceAcquire) (element)).acqTime;
				} else if (type == 2) {
					totalDuration += ((InterfaceGradient) (element)).duration;
				} else if (type == 5) {
					totalDuration += ((InterfaceShapedGradient) (element)).duration;
				} else if (type == 6) {
					totalDuration += ((InterfaceHomoSpoil) element).duration;
				} else if (type == 8) {
					totalDuration += ((InterfacePreDelay) element).duration;
				} else if (type == 9) {
					totalDuration += ((InterfaceDeadTime) element).duration;
				} else if (type == 10) {
					totalDuration += ((InterfaceCompositePulse) element).duration;
				} else if (type == 11) {
					totalDuration += ((InterfaceShim) element).duration;
				} else if (type == 25) {
					totalDuration += ((InterfaceSweepFreqPulse) element).duration;
				} else if (type == 32) {
					totalDuration += ((InterfaceRfDetectPulse) element).duration;
				}
			}

			if (this.totalTime > (totalDuration + 100)) {
				InterfaceDelay delay = new InterfaceDelay();
				delay.duration = this.totalTime - totalDuration;
				interfElems.add(delay);
			}

		}
	}

	/**
	 * Records one acquisition's phase and point count in psInfo, in the same way splitRfElems does
	 * inline. It creates the per-receiver and per-scan maps on demand and stores the channel's
	 * phase at acquireNo when the channel has phases. It then stores the element's point count.
	 * Returns false when the channel has fewer than acquireNo+1 phases.
	 */
	private boolean checkAcquInfo(int channelNo, int recvNo, int acquireNo,
			InterfaceAcquire element) {
		if (!this.psInfo.recvPhaseMap.containsKey(recvNo)) {
			Map<Integer, Map<Integer, Double>> scanPhaseMap = new LinkedHashMap<Integer, Map<Integer, Double>>();
			this.psInfo.recvPhaseMap.put(recvNo, scanPhaseMap);
		}

		if (!this.psInfo.drxAcqPointMap.containsKey(recvNo)) {
			Map<Integer, Map<Integer, Long>> scanDrxPtMap = new LinkedHashMap<Integer, Map<Integer, Long>>();
			this.psInfo.drxAcqPointMap.put(recvNo, scanDrxPtMap);
		}

		Map<Integer, Map<Integer, Double>> scanPhaseMap = this.psInfo.recvPhaseMap
				.get(recvNo);

		if (!scanPhaseMap.containsKey(this.scanNo)) {
			Map<Integer, Double> acquirePhaseMap = new LinkedHashMap<Integer, Double>();
			scanPhaseMap.put(this.scanNo, acquirePhaseMap);
		}

		if (this.phaseOnChannel.containsKey(channelNo)) {
			List<Double> phases = this.phaseOnChannel.get(channelNo);
			if (phases == null || phases.size() < (acquireNo + 1)) {
				this.logger.error("size of acquire phases is less than "
						+ String.valueOf(acquireNo + 1));
				this.log.error("size of acquire phases is less than " + String.valueOf(acquireNo + 1));
				this.convErrorMsg.append(Messages.PulSeqConverter_Invalid_Acquire_Phase 
						+ String.valueOf(acquireNo + 1));
				return false;
			}

			Double acqPhase = (phases.get(acquireNo));
			scanPhaseMap.get(this.scanNo).put(acquireNo, acqPhase);
		}

		this.psInfo.recvAcqPointMap.put(recvNo, element.acquPoints);
		if (!this.psInfo.drxAcqPointMap.get(recvNo).containsKey(this.scanNo)) {
			Map<Integer, Long> ptOfScan = new LinkedHashMap<Integer, Long>();
			this.psInfo.drxAcqPointMap.get(recvNo).put(this.scanNo, ptOfScan);
		}
		this.psInfo.drxAcqPointMap.get(recvNo).get(this.scanNo).put(acquireNo, element.acquPoints);

		return true;
	}

	/**
	 * When the console reports a reversed spectrum, negates the frequency offset of every pulse,
	 * shaped pulse and composite pulse on all controllers. convert already calls this, and a
	 * second call restores the original signs, so it must run exactly once per conversion.
	 */
	public void reverseFreqOffset() {

		if (!NMRGlobal.getInstance().isSpecReverse()) {
			return;
		}

		// reverse the offset of RF excitation
		for (Integer channelNo : this.elemsOnEMC.keySet()) {

			List<InterfaceElem> elemList = this.elemsOnEMC.get(channelNo);
			if (elemList == null || elemList.isEmpty()) {
				continue;
			}

			for (int i = 0; i < elemList.size(); ++i) {
				if (elemList.get(i).elemType == 1) {
					((InterfacePulse) elemList.get(i)).freqOffset = -((InterfacePulse) elemList
							.get(i)).freqOffset;
				}
				if (elemList.get(i).elemType == 4) {
					((InterfaceShapedPulse) elemList.get(i)).freqOffset = -((InterfaceShapedPulse) elemList
							.get(i)).freqOffset;
				}

				if (elemList.get(i).elemType == 10) {
					((InterfaceCompositePulse) elemList.get(i)).freqOffset = -((InterfaceCompositePulse) elemList
							.get(i)).freqOffset;
				}
			}

		}
	}

	/**
	 * On Q2 consoles only, lengthens an acquisition on RF channel 1 to 4 when the channel's swhz
	 * parameter exists. Other consoles, other channels, other element types or a missing parameter
	 * leave the element unchanged, with an error logged in the last three cases.
	 */
	private void extendAcqutime(int chanNo, InterfaceElem elem) {
		if (!NMRGlobal.getInstance().isQ2ConsoleVersion()) {
			return;
		}

		if (chanNo < 1 || chanNo > 4) {
			this.logger.error("invalid channel number f" + chanNo);
			return;
		}

		if (!(elem instanceof InterfaceAcquire)) {
			this.logger.error("elem is not InterfaceAcquire");
			return;
		}

		String swhzParaName = "swhz";
		if (chanNo > 1) {
			swhzParaName += String.valueOf(chanNo - 1);
		}

		if (!this.acquParas.containsKey(swhzParaName)) {
			this.logger.error("elem is not InterfaceAcquire");
			return;
		}

		Double singleValue = (Double) ((this.acquParas.get(swhzParaName))
				.getSingleValue());
		long acquPoints = ((InterfaceAcquire) elem).acquPoints;
		long acquTime = ((InterfaceAcquire) elem).acqTime;

		// The new length is the current length plus 2 * 1000, so 50000 becomes 52000.
		long idealAcqutime = acquTime + 2 * 1000;
		((InterfaceAcquire) elem).acqTime = idealAcqutime;

	}
}
