/*
 * Turns the sequence editor's XML text into the in-memory pulse sequence model: a flat list of
 * top-level sets (time slices, loops, hard loops, conditions and phase tables), the root
 * attributes, the dimension channels, and the acquisition, processing and define parameters.
 * loadPulseSequence builds the JDOM tree, reads the root attributes, then walks the root's
 * children in document order. It collects the locale-specific Params and Process sections during
 * that walk and parses them only after it, so only the chosen section of each is read. parseSlices
 * recurses through Loop, HardLoop and If, and parseSlice turns each slice child into a PsElem
 * through createElem. Results land in fields that the getters return directly, and the first
 * failure returns false at once, leaving whatever was already added in place.
 */
package com.solrotra.nmr.pulseqxml;

import com.solrotra.nmr.consolecomm.parameter.ParaValueType;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterFactory;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.pulseseq.psdata.PsAcquire;
import com.solrotra.nmr.pulseseq.psdata.PsChannel;
import com.solrotra.nmr.pulseseq.psdata.PsComposite;
import com.solrotra.nmr.pulseseq.psdata.PsDecOff;
import com.solrotra.nmr.pulseseq.psdata.PsDecOn;
import com.solrotra.nmr.pulseseq.psdata.PsDelay;
import com.solrotra.nmr.pulseseq.psdata.PsElem;
import com.solrotra.nmr.pulseseq.psdata.PsExternOut;
import com.solrotra.nmr.pulseseq.psdata.PsGradBlank;
import com.solrotra.nmr.pulseseq.psdata.PsGradUnblank;
import com.solrotra.nmr.pulseseq.psdata.PsGradient;
import com.solrotra.nmr.pulseseq.psdata.PsHardLoop;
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

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.xml.sax.InputSource;

/**
 * Reads the pulse sequence text written by the sequence editor: a root element with the
 * attributes name, dimension and dimfn, holding Slices (Slice, Loop, HardLoop, If, Stage),
 * PhaseTables, Params, Process, Defines and the descriptions. Each element of a Slice names its
 * channel (f1..f4, gx, gy, gz, shim, extern0..extern3) and its align.
 */
public class PulseSequenceLoader {
	private Logger logger = LoggerFactory.getLogger(PulseSequenceLoader.class);

	/**
	 * Top-level sets in document order; each PhaseTables element adds one PsPhaseTable at the
	 * point where it appears among the root's children.
	 */
	private List<PsSet> psList = new LinkedList<PsSet>();
	/**
	 * Keyed by the channel attribute text as written, not by channel number; the LinkedHashMap
	 * keeps channels in the order they are first met.
	 */
	private HashMap<String, List<String>> channelAtt = new LinkedHashMap<String, List<String>>();
	private Map<String, Parameter> psAttr = new LinkedHashMap<String, Parameter>();
	/**
	 * Filled from the dimfn attribute, one Integer per non-empty comma-separated entry, in written
	 * order.
	 */
	private Vector<Integer> dimensionFns = new Vector<Integer>();
	private Map<String, Parameter> psAcquParams = new LinkedHashMap<String, Parameter>();
	private Map<String, Parameter> psProcParams = new LinkedHashMap<String, Parameter>();
	private Map<String, Parameter> psDefineParams = new LinkedHashMap<String, Parameter>();
	/**
	 * Channel numbers that have at least one Acquire whose filterholdon is anything other than
	 * exactly "false", each listed once in first-seen order.
	 */
	private List<Integer> ddcHoldOnChannels = new ArrayList<Integer>();
	/**
	 * Number of Stage elements read so far; the slices after the n-th Stage belong to stage n.
	 */
	private int stageIndex = 0;

	public List<PsSet> getPsList() {
		return psList;
	}

	/**
	 * key: channel name, value: the attribute values its elements use, in load order.
	 */
	public HashMap<String, List<String>> getChannelAtt() {
		return channelAtt;
	}

	public int getStageIndex() {
		return stageIndex;
	}

	/**
	 * Root attributes; "dimension" is a ParameterInt, the others are strings.
	 */
	public Map<String, Parameter> getPsAttr() {
		return psAttr;
	}

	public Vector<Integer> getDimensionFns() {
		return dimensionFns;
	}

	public Map<String, Parameter> getPsAcquParams() {
		return psAcquParams;
	}

	public Map<String, Parameter> getPsProcParams() {
		return psProcParams;
	}

	public Map<String, Parameter> getPsDefineParams() {
		return psDefineParams;
	}

	public List<Integer> getDDCHoldOnChannels() {
		return ddcHoldOnChannels;
	}

	/**
	 * return true, if the text is a valid pulse sequence. An unknown element fails the load.
	 */
	@SuppressWarnings("unchecked")
	public boolean loadPulseSequence(String psText) {
		// Rejects null, empty and whitespace-only text before any parser is built.
		if (psText == null || psText.trim().isEmpty()) {
			logger.error("pulse sequence text is empty.");
			return false;
		}
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		// A Xerces-specific feature; together with the two above it keeps the parser from fetching
		// any DTD or entity that the text points to.
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		// Any exception, including malformed XML and a failure inside the helpers, is logged and
		// turned into false.
		try {
			Document doc = builder.build(new InputSource(new StringReader(psText)));
			Element root = doc.getRootElement();
			if (!parseRootAttributes(root)) {
				return false;
			}
			// Params and Process stand once per language; the one of the current locale is read.
			Element acquElem = null;
			Element procElem = null;
			// Slices and PhaseTables may each appear more than once and every one appends to
			// psList; a second Defines replaces the first, because parseParams clears its map.
			for (Element child : (List<Element>) root.getChildren()) {
				String name = child.getName();
				if (name.equals("Slices")) {
					if (!parseSlices(child.getChildren(), psList)) {
						return false;
					}
				} else if (name.equals("PhaseTables")) {
					psList.add(parsePhaseTables(child));
				} else if (name.equals("Params")) {
					// Only the best-ranked Params element is remembered here; parsing it waits
					// until every child has been seen.
					acquElem = selectByLocale(acquElem, child);
				} else if (name.equals("Process")) {
					procElem = selectByLocale(procElem, child);
				} else if (name.equals("Defines")) {
					if (!parseParams(child, psDefineParams)) {
						return false;
					}
				} else if (!name.equals("description") && !name.equals("description_zh_CN")) {
					logger.error("unknown element " + name + " in pulse sequence.");
					return false;
				}
			}
			// A null section means no Params element ranked above zero, so psAcquParams keeps its
			// earlier contents.
			if (acquElem != null && !parseParams(acquElem, psAcquParams)) {
				return false;
			}
			if (procElem != null && !parseParams(procElem, psProcParams)) {
				return false;
			}
		} catch (Exception e) {
			logger.error("failed to parse pulse sequence: " + e.getMessage());
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private boolean parseRootAttributes(Element root) {
		// Each value is trimmed before use. Example: dimension=" 2 " is checked as "2" and stored
		// as an integer parameter, while dimension="" is not stored at all.
		for (Attribute attribute : (List<Attribute>) root.getAttributes()) {
			String name = attribute.getName();
			String value = attribute.getValue().trim();
			if (name.equals("dimension")) {
				if (value.isEmpty()) {
					continue;
				}
				try {
					// The parsed number is only a check; the trimmed text is what goes to the
					// factory.
					Integer.parseInt(value);
				} catch (NumberFormatException e) {
					logger.error("invalid dimension " + value);
					return false;
				}
				psAttr.put(name, ParameterFactory.creatParameter(ParaValueType.INTEGER.toString(), name, value, null, null, null));
				continue;
			}
			// There is no continue here, so dimfn is also stored as a string parameter after its
			// entries are read.
			if (name.equals("dimfn")) {
				// e.g. "1,2"; a multi-digit entry such as 12 lists several channels of one dimension
				for (String fn : value.split(",")) {
					if (fn.trim().isEmpty()) {
						continue;
					}
					try {
						dimensionFns.add(Integer.valueOf(fn.trim()));
					} catch (NumberFormatException e) {
						logger.error("invalid dimfn " + value);
						return false;
					}
				}
			}
			psAttr.put(name, ParameterFactory.creatParameter(ParaValueType.STRING.toString(), name, value, null, null, null));
		}
		return true;
	}

	/**
	 * Keeps the better of two language sections: the current locale, then its language, then
	 * "en" (a section without type counts as "en").
	 */
	private Element selectByLocale(Element selected, Element candidate) {
		// The comparison is strict, so a tie keeps the section met first, and a candidate ranked 0
		// is never taken; with no matching section the result stays null.
		return localeRank(candidate) > localeRank(selected) ? candidate : selected;
	}

	/**
	 * Ranks against the JVM default locale. Example: under zh_CN a type of "zh_CN" scores 3, "zh"
	 * 2, and "en" or no type 1; under en_US the type "en" already scores 2 as the language match.
	 */
	private int localeRank(Element section) {
		if (section == null) {
			return 0;
		}
		String type = section.getAttributeValue("type");
		if (type == null || type.isEmpty()) {
			type = "en";
		}
		Locale locale = Locale.getDefault();
		if (type.equals(locale.toString())) {
			return 3;
		} else if (type.equals(locale.getLanguage())) {
			return 2;
		} else if (type.equals("en")) {
			return 1;
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	private boolean parseSlices(List<Element> sliceElems, List<PsSet> target) {
		for (Element sliceElem : sliceElems) {
			String name = sliceElem.getName();
			PsSet psSet;
			if (name.equals("Stage")) {
				// stageIndex is a field, so a Stage inside a loop also raises the index for every
				// slice that follows outside that loop; a Stage adds nothing to target.
				stageIndex++;
				continue;
			} else if (name.equals("Slice")) {
				PsTimeSlice slice = new PsTimeSlice();
				// Each set takes the stage index current at its start; slices after a nested Stage
				// inside it get a higher one.
				slice.setStageIndex(stageIndex);
				if (!parseSlice(sliceElem, slice)) {
					return false;
				}
				psSet = slice;
			} else if (name.equals("Loop")) {
				PsLoop loop = new PsLoop();
				loop.setStageIndex(stageIndex);
				// Count and index are kept as the text written; both must be present, but neither
				// is checked further here.
				loop.count = sliceElem.getAttributeValue("count");
				loop.index = sliceElem.getAttributeValue("index");
				if (loop.count == null || loop.index == null) {
					logger.error("Loop needs the attributes count and index.");
					return false;
				}
				if (!parseSlices(sliceElem.getChildren(), loop.getContent())) {
					return false;
				}
				psSet = loop;
			} else if (name.equals("HardLoop")) {
				PsHardLoop hardLoop = new PsHardLoop();
				hardLoop.setStageIndex(stageIndex);
				hardLoop.count = sliceElem.getAttributeValue("count");
				if (hardLoop.count == null) {
					logger.error("HardLoop needs the attribute count.");
					return false;
				}
				if (!parseSlices(sliceElem.getChildren(), hardLoop.getContent())) {
					return false;
				}
				psSet = hardLoop;
			} else if (name.equals("If")) {
				PsIf psIf = new PsIf();
				psIf.setStageIndex(stageIndex);
				// The condition text is kept as written in the field codition; only its presence
				// is checked.
				psIf.codition = sliceElem.getAttributeValue("condition");
				if (psIf.codition == null) {
					logger.error("If needs the attribute condition.");
					return false;
				}
				if (!parseSlices(sliceElem.getChildren(), psIf.getContent())) {
					return false;
				}
				psSet = psIf;
			} else {
				logger.error("unknown element " + name + " in Slices.");
				return false;
			}
			target.add(psSet);
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private boolean parseSlice(Element sliceElem, PsTimeSlice slice) {
		for (Element xmlElem : (List<Element>) sliceElem.getChildren()) {
			// DecTemp only shows decoupling in the editor; the converter takes it from decon.
			if (xmlElem.getName().equals("DecTemp")) {
				continue;
			}
			PsElem elem = createElem(xmlElem);
			if (elem == null) {
				logger.error("unknown element " + xmlElem.getName() + " in Slice.");
				return false;
			}
			String channel = xmlElem.getAttributeValue("channel");
			// A missing channel attribute is treated like an unknown name; both give -1 and fail
			// the slice.
			int channelNo = (channel == null) ? -1 : PsChannel.getChannelNoByName(channel);
			if (channelNo < 0) {
				logger.error("invalid channel " + channel + " of element " + xmlElem.getName());
				return false;
			}
			elem.channelNo = channelNo;
			// A missing align counts as "middle".
			elem.dockType = elem.getDockType(attr(xmlElem, "align", "middle"));

			// The per-channel list is created on first use, so the map only holds channels that
			// this slice really uses.
			List<PsElem> elems = slice.getPsChannelMap().get(channelNo);
			if (elems == null) {
				elems = new LinkedList<PsElem>();
				slice.getPsChannelMap().put(channelNo, elems);
			}
			elems.add(elem);

			// isFilterHoldOn is always set by createElem (at least to "false"), so calling equals
			// on it is safe here.
			if (elem instanceof PsAcquire && !((PsAcquire) elem).isFilterHoldOn.equals("false")
					&& !ddcHoldOnChannels.contains(channelNo)) {
				ddcHoldOnChannels.add(channelNo);
			}

			// The values of all attributes except channel and align are stored, not their names,
			// and each distinct value only once per channel. Example: a Pulse with duration="pw"
			// and power="plvl1", followed by a Delay with duration="pw" on the same channel,
			// leaves ["pw", "plvl1"].
			List<String> atts = channelAtt.get(channel);
			if (atts == null) {
				atts = new LinkedList<String>();
				channelAtt.put(channel, atts);
			}
			for (Attribute attribute : (List<Attribute>) xmlElem.getAttributes()) {
				String attName = attribute.getName();
				if (!attName.equals("channel") && !attName.equals("align") && !atts.contains(attribute.getValue())) {
					atts.add(attribute.getValue());
				}
			}
		}
		return true;
	}

	/**
	 * Returns null for an element name the sequence does not know. A missing attribute keeps the
	 * model's default.
	 */
	private PsElem createElem(Element e) {
		// Each case copies only the attributes its model type has. The six gradient names all
		// build the same PsGradient, so the axis comes from the channel attribute alone. DecOff
		// reads no attributes.
		switch (e.getName()) {
		case "Delay": {
			PsDelay delay = new PsDelay();
			delay.duration = attr(e, "duration", delay.duration);
			return delay;
		}
		case "Pulse": {
			PsPulse pulse = new PsPulse();
			pulse.duration = attr(e, "duration", pulse.duration);
			pulse.power = attr(e, "power", pulse.power);
			pulse.phase = attr(e, "phase", pulse.phase);
			pulse.offset = attr(e, "offset", pulse.offset);
			return pulse;
		}
		case "ShapePulse": {
			PsShapedPulse pulse = new PsShapedPulse();
			pulse.duration = attr(e, "duration", pulse.duration);
			pulse.power = attr(e, "power", pulse.power);
			pulse.phase = attr(e, "phase", pulse.phase);
			pulse.offset = attr(e, "offset", pulse.offset);
			pulse.shape = attr(e, "shape", pulse.shape);
			return pulse;
		}
		case "CompositePulse": {
			PsComposite pulse = new PsComposite();
			pulse.duration = attr(e, "duration", pulse.duration);
			pulse.power = attr(e, "power", pulse.power);
			pulse.phase = attr(e, "phase", pulse.phase);
			pulse.offset = attr(e, "offset", pulse.offset);
			pulse.shape = attr(e, "shape", pulse.shape);
			return pulse;
		}
		case "SweepFreqPulse": {
			PsSweepFreqPulse pulse = new PsSweepFreqPulse();
			pulse.duration = attr(e, "duration", pulse.duration);
			pulse.power = attr(e, "power", pulse.power);
			pulse.phase = attr(e, "phase", pulse.phase);
			pulse.freq = attr(e, "freq", pulse.freq);
			pulse.bandwidth = attr(e, "bandwidth", pulse.bandwidth);
			pulse.freqnum = attr(e, "freqnum", pulse.freqnum);
			pulse.sweeptime = attr(e, "sweeptime", pulse.sweeptime);
			return pulse;
		}
		case "RfDetect": {
			PsRfDetectPulse pulse = new PsRfDetectPulse();
			pulse.duration = attr(e, "duration", pulse.duration);
			pulse.power = attr(e, "power", pulse.power);
			pulse.phase = attr(e, "phase", pulse.phase);
			pulse.offset = attr(e, "offset", pulse.offset);
			pulse.pulsetime = attr(e, "pulsetime", pulse.pulsetime);
			pulse.shape = attr(e, "shape", pulse.shape);
			// The XML name acqpoint fills the field acqPoint; the case difference matters to
			// getAttributeValue.
			pulse.acqPoint = attr(e, "acqpoint", pulse.acqPoint);
			return pulse;
		}
		case "Acquire": {
			PsAcquire acquire = new PsAcquire();
			acquire.duration = attr(e, "duration", acquire.duration);
			acquire.phase = attr(e, "phase", acquire.phase);
			acquire.points = attr(e, "points", acquire.points);
			// the editor leaves both filter flags out while they are false
			acquire.isFilterHoldOn = attr(e, "filterholdon", "false");
			acquire.isFilterReset = attr(e, "filterreset", "false");
			return acquire;
		}
		case "Gx":
		case "Gy":
		case "Gz":
		case "Gp":
		case "Gs":
		case "Gf": {
			PsGradient gradient = new PsGradient();
			gradient.duration = attr(e, "duration", gradient.duration);
			gradient.amplitude = attr(e, "amplitude", gradient.amplitude);
			return gradient;
		}
		case "ShapeGradient": {
			PsShapedGradient gradient = new PsShapedGradient();
			gradient.duration = attr(e, "duration", gradient.duration);
			gradient.amplitude = attr(e, "amplitude", gradient.amplitude);
			gradient.shape = attr(e, "shape", gradient.shape);
			return gradient;
		}
		case "GradUnBlank": {
			PsGradUnblank unblank = new PsGradUnblank();
			unblank.duration = attr(e, "duration", unblank.duration);
			return unblank;
		}
		case "GradBlank": {
			PsGradBlank blank = new PsGradBlank();
			blank.duration = attr(e, "duration", blank.duration);
			return blank;
		}
		case "Shim": {
			PsShim shim = new PsShim();
			shim.duration = attr(e, "duration", shim.duration);
			// The XML attributes shimchannel and shimvalue fill shimChannels and shimValues.
			shim.shimChannels = attr(e, "shimchannel", shim.shimChannels);
			shim.shimValues = attr(e, "shimvalue", shim.shimValues);
			return shim;
		}
		case "DecOn": {
			PsDecOn decOn = new PsDecOn();
			decOn.power = attr(e, "power", decOn.power);
			decOn.phase = attr(e, "phase", decOn.phase);
			decOn.offset = attr(e, "offset", decOn.offset);
			decOn.shape = attr(e, "shape", decOn.shape);
			return decOn;
		}
		case "DecOff":
			return new PsDecOff();
		case "ExternOut": {
			PsExternOut externOut = new PsExternOut();
			externOut.duration = attr(e, "duration", externOut.duration);
			// Absent ports become "0" regardless of the model's own defaults.
			externOut.port0 = attr(e, "port0", "0");
			externOut.port1 = attr(e, "port1", "0");
			return externOut;
		}
		default:
			return null;
		}
	}

	/**
	 * Only a missing attribute falls back; an attribute written as an empty string returns "".
	 */
	private String attr(Element e, String name, String defaultValue) {
		String value = e.getAttributeValue(name);
		return (value == null) ? defaultValue : value;
	}

	/**
	 * Every phase table becomes a real parameter that allows arrays, e.g. value "[0,90,180,270]".
	 */
	@SuppressWarnings("unchecked")
	private PsPhaseTable parsePhaseTables(Element tables) {
		// All tables inside one PhaseTables element share a single PsPhaseTable stamped with the
		// current stage index; a table whose parameter the factory returns as null is dropped
		// without failing the load, and a repeated id overwrites the earlier one.
		PsPhaseTable phaseTable = new PsPhaseTable();
		phaseTable.setStageIndex(stageIndex);
		for (Element table : (List<Element>) tables.getChildren()) {
			String id = table.getAttributeValue("id");
			LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
			attributes.put("allowarray", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			Parameter parameter = ParameterFactory.creatParameter(ParaValueType.REAL.toString(), id,
					table.getAttributeValue("value"), attributes, null, null);
			if (parameter != null) {
				phaseTable.getPhaseMap().put(id, parameter);
			}
		}
		return phaseTable;
	}

	/**
	 * Param elements carry id, value and type (default "real"); any other attribute, such as
	 * unit, goes into the parameter's attributes.
	 */
	@SuppressWarnings("unchecked")
	private boolean parseParams(Element section, Map<String, Parameter> paraMap) {
		// Clearing first means that parsing a map again replaces its contents instead of merging,
		// and a failure part-way leaves only the entries put before it.
		paraMap.clear();
		for (Element paramElem : (List<Element>) section.getChildren()) {
			String id = paramElem.getAttributeValue("id");
			// A Param without an id, or with an empty one, is skipped silently.
			if (id == null || id.isEmpty()) {
				continue;
			}
			// An absent type and an empty one are both treated as "real".
			String type = attr(paramElem, "type", "");
			if (type.isEmpty()) {
				type = ParaValueType.REAL.toString();
			}
			LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
			for (Attribute attribute : (List<Attribute>) paramElem.getAttributes()) {
				String attName = attribute.getName();
				if (!attName.equals("id") && !attName.equals("value") && !attName.equals("type")) {
					attributes.put(attName, attribute.getValue());
				}
			}
			// The value may be null when the attribute is missing; what the factory does with it
			// decides whether the parameter is built.
			Parameter parameter = ParameterFactory.creatParameter(type, id, paramElem.getAttributeValue("value"),
					attributes, null, null);
			if (parameter == null) {
				logger.error("invalid type " + type + " of parameter " + id);
				return false;
			}
			// A repeated id replaces the earlier parameter; in the LinkedHashMap fields passed
			// here, it keeps the first one's position.
			paraMap.put(id, parameter);
		}
		return true;
	}
}
