/*
 * Validates, strips, rebuilds and enriches sequence XML held as strings, mostly by parsing the
 * text into a JDOM tree, editing that tree and writing it back out as text. checkEditorInput walks
 * the root and its Slices tree and checks each visited element's attributes against the allowed
 * names from PsElemAttributes. removeParameter and addParameter are a pair: the first moves the
 * Params, Process and Defines sections into a nested map keyed like "Params.en", and the second
 * writes such a map back as sections of Param elements. processDecTemp reads the decon switches
 * from the active acquisition parameters and adds or removes DecTemp elements per channel.
 * addPhasesAndAcquParams finds names used by a sequence element's String getters and copies the
 * undefined ones into phase tables or acquisition parameters.
 */
package com.solrotra.nmr.sequence.diagram.util;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.scriptengine.internal.javascript.JavaScriptEngine;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.ChannelType;
import com.solrotra.nmr.sequence.HardLoop;
import com.solrotra.nmr.sequence.If;
import com.solrotra.nmr.sequence.Loop;
import com.solrotra.nmr.sequence.PhaseTable;
import com.solrotra.nmr.sequence.PhaseTables;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.SequenceFactory;
import com.solrotra.nmr.sequence.Slice;
import com.solrotra.nmr.sequence.Slices;
import com.solrotra.nmr.sequence.Stage;
import com.solrotra.nmr.sequence.core.SequenceCorePlugin;
import com.solrotra.nmr.sequence.diagram.language.Messages;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.xml.sax.InputSource;

/**
 * The utility class is used to process sequence xml file.
 */
public class SequenceXMLUtil {
	/**
	 * Logger
	 */
	Logger log = LoggerFactory.getLogger("sequence");

	/**
	 * Values of a parameter section's "type" attribute; they also form the suffix of the map keys
	 * built by removeParameter.
	 */
	public final static String EN_TYPE = "en";
	public final static String CN_TYPE = "zh_CN";
	/**
	 * Root child element names of the three parameter sections; they are also the key prefixes in
	 * the parameter map.
	 */
	public final static String ACQU_PARAS = "Params";
	public final static String PROC_PARAS = "Process";
	public final static String DEFINE_PARAS = "Defines";
	/**
	 * Joins section name and type into a map key, e.g. "Params" + "." + "zh_CN" gives
	 * "Params.zh_CN"; addParameter splits keys on it again.
	 */
	public final static String SEPARATOR = ".";

	/**
	 * Creates a SAX builder that does not resolve external entities.
	 */
	private static SAXBuilder createSAXBuilder() {
		// Each method that parses text builds its own builder through here, so every parse gets
		// the same settings.
		SAXBuilder builder = new SAXBuilder();
		// Turning off external general and parameter entities and external DTD loading means
		// parsing reads only the given string and never fetches files or URLs named inside it.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder;
	}

	/**
	 * @param psText
	 *            the content of the input sequence
	 * @return true if the format of the sequence and xml element is right
	 */
	public boolean checkEditorInput(String psText) {
		// Returns true only when the root's attributes pass and parseSequence accepts every root
		// child; a parse exception is logged and gives false.
		SAXBuilder builder = createSAXBuilder();
		try {
			Document document = builder.build(new InputSource(new StringReader(
					psText)));
			Element element = document.getRootElement();
			// A missing root is logged to both the class logger and the system log before
			// rejecting.
			if (element == null) {
				String msg = Messages.SequenceXMLUtil_root;
				log.error(msg);
				NMRLog.error(msg);
				return false;
			}
			/* attributes must be checked first. */
			if (!parseAttributes(element)) {
				return false;
			}
			List<Element> children = element.getChildren();
			if (parseSequence(children)) {
				return true;
			}
		} catch (Exception e) {
			NMRLog.error(e.getMessage());
			return false;
		}
		// Reached when parseSequence returns false.
		return false;
	}

	/**
	 * parse each element of the sequence.
	 */
	private boolean parseSequence(List<Element> elements) {
		// Only Slices is checked in depth; the description, phase table and parameter sections are
		// accepted as they are, and any other root child fails the check without a log entry.
		for (Element element : elements) {
			String elemName = element.getName();
			if (elemName.equals(Slices.class.getSimpleName())) {
				List<Element> sliceElements = element.getChildren();
				for (Element slice : sliceElements) {
					String sliceName = slice.getName();
					// For a top-level Slice, Loop, HardLoop or If, parseElement checks its
					// children; the container's own attributes are not passed to parseAttributes
					// on this path. A Stage is accepted with no checks.
					if (sliceName.equals(Slice.class.getSimpleName())
							|| sliceName.equals(Loop.class.getSimpleName())
							|| sliceName.equals(HardLoop.class.getSimpleName())
							|| sliceName.equals(If.class.getSimpleName())) {
						List<Element> children = slice.getChildren();
						if (parseElement(children)) {
							continue;
						}
						return false;
					} else if (sliceName.equals(Stage.class.getSimpleName())) {
						continue;
					} else {
						NMRLog
								.error(Slices.class.getSimpleName()
										+ " should not contain the "
										+ sliceName + " element.");
						return false;
					}
				}
			} else if (elemName.equals("description")
					|| elemName.equals("description_zh_CN")
					|| elemName.equals(PhaseTables.class.getSimpleName())
					|| elemName.equals(ACQU_PARAS)
					|| elemName.equals(PROC_PARAS)
					|| elemName.equals(DEFINE_PARAS)) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * parse each element's attributes and then, for a container, its children.
	 * 
	 * @param elements
	 *            List<Element> elements
	 * @return false if exist error
	 */
	private boolean parseElement(List<Element> elements) {
		// Depth-first walk: each element's attributes are checked before its children, nested
		// Slice, Loop, HardLoop and If containers are entered at any depth, and the first failure
		// ends the whole walk.
		for (Element element : elements) {
			if (!parseAttributes(element)) {
				return false;
			}
			String elemName = element.getName();
			if (elemName.equals(Slice.class.getSimpleName())
					|| elemName.equals(Loop.class.getSimpleName())
					|| elemName.equals(HardLoop.class.getSimpleName())
					|| elemName.equals(If.class.getSimpleName())) {
				List<Element> children = element.getChildren();
				if (!parseElement(children)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Parse the element's attribute, whose attributes can not be modified or
	 * added in the PS file.
	 * 
	 * @param element
	 *            the element
	 * @return false if exist error;
	 */
	private boolean parseAttributes(Element element) {
		// A null allowed list means the element name itself is unknown, so the element is rejected
		// outright.
		String elemName = element.getName();
		List<String> baseAttrs = PsElemAttributes.getBaseAttributes(elemName);
		if (baseAttrs == null) {
			String msg = Messages.SequenceXMLUtil_element + elemName;
			NMRLog.error(msg);
			return false;
		}
		@SuppressWarnings("unchecked")
		List<Attribute> attributes = element.getAttributes();
		// Attributes may be left out but never added: with allowed names [id, channel], an element
		// carrying only id passes, one with three attributes fails on the count, and one with id
		// and foo fails in the loop below.
		if ((attributes == null && baseAttrs.size() != 0)
				|| (attributes != null && attributes.size() > baseAttrs.size())) {
			String msg = NLS.bind(Messages.SequenceXMLUtil_parseAttrError,
					elemName, baseAttrs.toString());
			NMRLog.error(msg);
			return false;
		}
		for (Attribute attribute : attributes) {
			String attrName = attribute.getName();
			if (!baseAttrs.contains(attrName)) {
				String msg = NLS.bind(Messages.SequenceXMLUtil_parseAttrError,
						elemName, baseAttrs.toString());
				NMRLog.error(msg);
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves every Params, Process and Defines section out of the text into parameterMap and
	 * returns the remaining document as compact XML; on any exception it returns basePsText
	 * instead. If no section is present, psText comes back unchanged and parameterMap is left as
	 * it was.
	 */
	@SuppressWarnings("unchecked")
	public String removeParameter(
			String psText,
			String basePsText,
			HashMap<String, HashMap<String, LinkedHashMap<String, String>>> parameterMap) {
		String newText = "";
		try {
			SAXBuilder build = createSAXBuilder();
			Document document = build.build(new InputSource(new StringReader(
					psText)));
			Element root = document.getRootElement();
			// Sections are collected first and removed afterwards, because removing a child while
			// iterating the root's live child list would break the iteration.
			List<Element> parameter = new ArrayList<Element>();
			for (Element child : (List<Element>) root.getChildren()) {
				if (child.getName().equals(ACQU_PARAS)
						|| child.getName().equals(PROC_PARAS)
						|| child.getName().equals(DEFINE_PARAS)) {
					parameter.add(child);
				}
			}
			if (parameter.isEmpty()) {
				return psText;
			}
			for (Element element : parameter) {
				String elementName = element.getName();
				// A section without a type attribute is treated as English.
				String elementType = element.getAttributeValue("type");
				if (elementType == null) {
					elementType = EN_TYPE;
				}
				HashMap<String, LinkedHashMap<String, String>> paraMap = null;
				// Choosing the key: <Process type="zh_CN"> becomes "Process.zh_CN", while Defines
				// ignores its type and is keyed "Defines". A Params or Process section with any
				// other type gets no map entry but is still removed below. A second section with
				// the same key replaces the first one's map.
				if (elementName.equals(ACQU_PARAS)
						&& elementType.equals(EN_TYPE)) {
					paraMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
					parameterMap.put(ACQU_PARAS + SEPARATOR + EN_TYPE, paraMap);
				} else if (elementName.equals(ACQU_PARAS)
						&& elementType.equals(CN_TYPE)) {
					paraMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
					parameterMap.put(ACQU_PARAS + SEPARATOR + CN_TYPE, paraMap);
				} else if (elementName.equals(PROC_PARAS)
						&& elementType.equals(EN_TYPE)) {
					paraMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
					parameterMap.put(PROC_PARAS + SEPARATOR + EN_TYPE, paraMap);
				} else if (elementName.equals(PROC_PARAS)
						&& elementType.equals(CN_TYPE)) {
					paraMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
					parameterMap.put(PROC_PARAS + SEPARATOR + CN_TYPE, paraMap);
				} else if (elementName.equals(DEFINE_PARAS)) {
					paraMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
					parameterMap.put(DEFINE_PARAS, paraMap);
				}
				if (paraMap != null) {
					List<Element> childList = element.getChildren();
					for (Element child : childList) {
						// Each Param is stored under its id attribute, with all of its attributes,
						// id included, kept in document order; a repeated id overwrites the
						// earlier entry.
						String name = child.getAttributeValue("id");
						List<Attribute> att = child.getAttributes();
						LinkedHashMap<String, String> attMap = new LinkedHashMap<String, String>();
						for (Attribute attName : att) {
							attMap.put(attName.getName(), attName.getValue());
						}
						paraMap.put(name, attMap);
					}
				}
				root.removeContent(element);
			}
			// The four acquisition and process keys are filled in with empty maps when no matching
			// section was found, so later lookups such as those in addPhasesAndAcquParams find a
			// map; Defines gets no such default.
			if (parameterMap.get(ACQU_PARAS + SEPARATOR + EN_TYPE) == null) {
				HashMap<String, LinkedHashMap<String, String>> paraMap = null;
				paraMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
				parameterMap.put(ACQU_PARAS + SEPARATOR + EN_TYPE, paraMap);
			}
			if (parameterMap.get(ACQU_PARAS + SEPARATOR + CN_TYPE) == null) {
				HashMap<String, LinkedHashMap<String, String>> paraMap = null;
				paraMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
				parameterMap.put(ACQU_PARAS + SEPARATOR + CN_TYPE, paraMap);
			}
			if (parameterMap.get(PROC_PARAS + SEPARATOR + EN_TYPE) == null) {
				HashMap<String, LinkedHashMap<String, String>> paraMap = null;
				paraMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
				parameterMap.put(PROC_PARAS + SEPARATOR + EN_TYPE, paraMap);
			}
			if (parameterMap.get(PROC_PARAS + SEPARATOR + CN_TYPE) == null) {
				HashMap<String, LinkedHashMap<String, String>> paraMap = null;
				paraMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
				parameterMap.put(PROC_PARAS + SEPARATOR + CN_TYPE, paraMap);
			}
			// Written without pretty formatting, unlike the other methods that write text.
			XMLOutputter outputter = new XMLOutputter();
			newText = outputter.outputString(document);
			outputter.clone();
		} catch (Exception e) {
			log.error(e.getMessage());
			return basePsText;
		}
		return newText;
	}

	/**
	 * Reverses removeParameter: each map key becomes a section appended to the root, e.g.
	 * "Params.en" becomes <Params type="en"> and "Defines" becomes <Defines> with no type. Each
	 * entry becomes a Param whose attributes follow the map's order. The sections themselves
	 * follow the HashMap's iteration order. On an exception psText is returned unchanged.
	 */
	@SuppressWarnings("unchecked")
	public String addParameter(
			String psText,
			HashMap<String, HashMap<String, LinkedHashMap<String, String>>> parameterMap) {
		String newText = psText;
		try {
			SAXBuilder build = createSAXBuilder();
			Document document = build.build(new InputSource(new StringReader(
					psText)));
			Element root = document.getRootElement();
			/* check if have the sequence parameters */
			for (Element child : (List<Element>) root.getChildren()) {
				// Only a Params child counts as already having parameters; the text is then
				// returned untouched, without pretty formatting.
				if (child.getName().equals(ACQU_PARAS)) {
					return psText;
				}
			}
			/* insert the sequence parameters */
			for (String name : parameterMap.keySet()) {
				// The separator is escaped because split takes a regular expression in which "."
				// matches any character; "Params.zh_CN" splits into ["Params", "zh_CN"].
				String[] names = name.split("\\" + SEPARATOR);
				Element child = new Element(names[0], root.getNamespace());
				if (names.length > 1) {
					child.setAttribute("type", names[1]);
				}
				root.addContent(child);
				HashMap<String, LinkedHashMap<String, String>> map = parameterMap
						.get(name);
				for (String key : map.keySet()) {
					Element param = new Element("Param", child.getNamespace());
					// The Param is attached before the null check, so an entry with no attribute
					// map still leaves an empty <Param/> in the output.
					child.addContent(param);
					List<Attribute> attributes = new ArrayList<Attribute>();
					HashMap<String, String> attMap = map.get(key);
					if (attMap == null) {
						continue;
					}
					for (String attName : attMap.keySet()) {
						Attribute attribute = new Attribute(attName, attMap
								.get(attName));
						attributes.add(attribute);
					}
					param.setAttributes(attributes);
				}
			}
			/* get the sequence */
			Format format = Format.getPrettyFormat();
			XMLOutputter outputter = new XMLOutputter(format);
			newText = outputter.outputString(document);

			outputter.clone();
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
		return newText;
	}

	/**
	 * create sequence parameters according to the map.
	 * 
	 * @param paramMap
	 * @param nmrDataID
	 */
	public void createParameter(
			HashMap<String, LinkedHashMap<String, String>> paramMap,
			NmrDataID nmrDataID, CommonStruct.ParaType paraType) {
		// Each map entry naming a parameter absent from the active set of the given type is
		// created and added; one already present only has its value set. A null or empty map, or
		// no parameter set, changes nothing.
		if (paramMap != null && !paramMap.isEmpty()) {
			ParameterSet parameterSet = SequenceCorePlugin.getInstance()
					.getParameterSet(nmrDataID, CommonStruct.ParaStatus.ACTIVE, paraType);
			if (parameterSet == null) {
				return;
			}
			for (String name : paramMap.keySet()) {
				if (!parameterSet.contains(name)) {
					Parameter parameter;
					LinkedHashMap<String, String> att = paramMap.get(name);
					String type = att.get("type");
					// A missing or empty type makes the parameter "real"; the whole attribute map,
					// including type and value, is still passed to the factory.
					if (type == null || type.isEmpty()) {
						type = "real";
					}
					String value = att.get("value");
					String rule = att.get("rules");
					List<String> rules = null;
					// Rules come as one semicolon-separated string, e.g. "a>0;a<10" gives two
					// rules; without the attribute, null is passed.
					if (rule != null && !rule.isEmpty()) {
						rules = Arrays.asList(rule.split(";"));
					}
					String trigger = att.get("trigger");
					parameter = ParameterFactory.creatParameter(type, name,
							value, att, rules, trigger);
					parameterSet.addParameter(parameter);
				} else {
					Parameter parameter = parameterSet.getParameter(name);
					if (parameter != null) {
						LinkedHashMap<String, String> att = paramMap.get(name);
						// For an existing parameter only the value is taken from the map; its
						// other attributes stay as they are.
						parameter.setValue(att.get("value"), true, false);
					}
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Works only when a Stage sits under Slices or directly under a top-level Loop or HardLoop.
	 * Each decon switch in the active acquisition set picks a channel: decon maps to
	 * ChannelType.F's text plus "1", and deconN maps to that text plus N+1, so decon2 gives
	 * channel 3. Channels switched off lose their DecTemp and Decon at once; switched-on channels
	 * not yet used by any event are gathered and added together.
	 */
	public String processDecTemp(NmrDataID nmrDataID, String psText) {
		if (isExistStage(psText)) {
			List<String> channelList = new ArrayList<String>();
			ParameterSet parameterSet = SequenceCorePlugin.getInstance()
					.getParameterSet(nmrDataID, CommonStruct.ParaStatus.ACTIVE,
							CommonStruct.ParaType.ACQU);
			if (parameterSet != null) {
				String[] keys = { "decon", "decon1", "decon2", "decon3" };
				for (String key : keys) {
					if (parameterSet.contains(key)) {
						Parameter parameter = parameterSet.getParameter(key);
						if (parameter != null) {
							// Any value containing a lowercase "y" anywhere counts as switched on.
							if (parameter.getStringValue().contains("y")) {
								String channelId = "";
								if (key.equals("decon")) {
									channelId = ChannelType.F.toString() + "1";
								} else {
									channelId = ChannelType.F.toString()
											+ String.valueOf(Integer
													.valueOf(
															key.replace(
																	"decon", ""))
													.intValue() + 1);
								}
								if (!isExistChannel(psText, channelId)) {
									channelList.add(channelId);
								}
							} else {
								String channelId = "";
								if (key.equals("decon")) {
									channelId = ChannelType.F.toString() + "1";
								} else {
									channelId = (ChannelType.F.toString() + String
											.valueOf(Integer
													.valueOf(
															key.replace(
																	"decon", ""))
													.intValue() + 1));
								}
								// Each removal parses and writes out the whole text again, and the
								// result feeds the next check.
								psText = removeDecTemp(psText, channelId);
							}
						}
					}
				}
			}
			// Additions run after all removals, so they build on the already-stripped text.
			if (!channelList.isEmpty()) {
				psText = addDecTemp(psText, channelList);
				return psText;
			}
		}
		return psText;
	}

	/**
	 * True when a Stage is a direct child of Slices, or of a top-level Loop or HardLoop, in which
	 * case an error is also logged. A parse failure gives false.
	 */
	private boolean isExistStage(String psText) {
		SAXBuilder builder = createSAXBuilder();
		try {
			Document document = builder.build(new InputSource(new StringReader(
					psText)));
			Element element = document.getRootElement();
			if (element == null) {
				return false;
			}
			List<Element> elements = element.getChildren();
			for (Element ment : elements) {
				String name = ment.getName();
				if (name.equals("Slices")) {
					List<Element> sliceElements = ment.getChildren();
					for (Element slice : sliceElements) {
						String sliceName = slice.getName();
						if (sliceName.equals("Stage")) {
							return true;
						} else if (sliceName.equals("Loop")) {
							List<Element> loopElements = slice.getChildren();
							for (Element ele : loopElements) {
								if (ele.getName().equals("Stage")) {
									NMRLog
											.error(Messages.SequenceXMLUtil_StageError);
									return true;
								}
							}
						} else if (sliceName.equals("HardLoop")) {
							List<Element> loopElements = slice.getChildren();
							for (Element ele : loopElements) {
								if (ele.getName().equals("Stage")) {
									NMRLog
											.error(Messages.SequenceXMLUtil_StageError);
									return true;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * True if any top-level Slice, Loop, HardLoop or If under Slices holds an event whose channel
	 * attribute equals channelId. Text that fails to parse counts as having no such event, so
	 * processDecTemp would then try to add the channel.
	 */
	private boolean isExistChannel(String psText, String channelId) {
		SAXBuilder builder = createSAXBuilder();
		try {
			Document document = builder.build(new InputSource(new StringReader(
					psText)));
			Element element = document.getRootElement();
			if (element == null) {
				return false;
			}
			List<Element> elements = element.getChildren();
			for (Element ment : elements) {
				String name = ment.getName();
				if (name.equals("Slices")) {
					List<Element> sliceElements = ment.getChildren();
					for (Element slice : sliceElements) {
						String sliceName = slice.getName();
						if (sliceName.equals("Slice")) {
							List<Element> childList = slice.getChildren();
							if (isExistElementInChannel(childList, channelId)) {
								return true;
							}
						} else if (sliceName.equals("Loop")) {
							List<Element> childList = slice.getChildren();
							if (isExistElementInChannel(childList, channelId)) {
								return true;
							}
						} else if (sliceName.equals("HardLoop")) {
							List<Element> childList = slice.getChildren();
							if (isExistElementInChannel(childList, channelId)) {
								return true;
							}
						} else if (sliceName.equals("If")) {
							List<Element> childList = slice.getChildren();
							if (isExistElementInChannel(childList, channelId)) {
								return true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * DecTemp is among the listed event names, so a channel that already has a DecTemp counts as
	 * in use and is not added again. Nested Slice, Loop and If are searched recursively; a
	 * HardLoop below the top level is not entered.
	 */
	private boolean isExistElementInChannel(List<Element> elements,
			String channelId) {
		for (Element element : elements) {
			String name = element.getName();
			if (name.equals("Delay") || name.equals("Pulse")
					|| name.equals("ShapePulse")
					|| name.equals("CompositePulse")
					|| name.equals("Acquire") || name.equals("DecOn")
					|| name.equals("RfDetect")
					|| name.equals("SweepFreqPulse")
					|| name.equals("GradUnBlank") || name.equals("GradBlank")
					|| name.equals("DecOff") || name.equals("ExternOut")
					|| name.equals("DecTemp")) {
				String id = element.getAttributeValue("channel");
				if (id != null && id.equals(channelId)) {
					return true;
				}
			} else if (name.equals("Slice")) {
				List<Element> childList = element.getChildren();
				if (isExistElementInChannel(childList, channelId)) {
					return true;
				}
			} else if (name.equals("Loop")) {
				List<Element> childList = element.getChildren();
				if (isExistElementInChannel(childList, channelId)) {
					return true;
				}
			} else if (name.equals("If")) {
				List<Element> childList = element.getChildren();
				if (isExistElementInChannel(childList, channelId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only the first Slices element is edited. If parsing or output fails, the text comes back
	 * unchanged.
	 */
	private String addDecTemp(String psText, List<String> channelList) {
		SAXBuilder builder = createSAXBuilder();
		try {
			Document document = builder.build(new InputSource(new StringReader(
					psText)));
			Element element = document.getRootElement();
			if (element == null) {
				return psText;
			}
			List<Element> elements = element.getChildren();
			for (Element ment : elements) {
				String name = ment.getName();
				if (name.equals("Slices")) {
					List<Element> sliceElements = ment.getChildren();
					addDecTemp(sliceElements, channelList);
					break;
				}
			}
			Format format = Format.getPrettyFormat();
			XMLOutputter outputter = new XMLOutputter(format);
			psText = outputter.outputString(document);

			outputter.clone();
		} catch (Exception e) {
			return psText;
		}
		return psText;
	}

	/**
	 * Goes down through the first container only: the first Slice at a level gets the new
	 * elements; a Loop, HardLoop or If is entered and the walk stops. Other elements, such as a
	 * Stage, are passed over. For Slices holding [Stage, Loop[Slice A, Slice B]], only Slice A
	 * receives DecTemp.
	 */
	@SuppressWarnings("unchecked")
	private void addDecTemp(List<Element> elements, List<String> channels) {
		for (Element slice : elements) {
			String sliceName = slice.getName();
			if (sliceName.equals("Slice")) {
				// Every existing Decon and DecTemp child of that slice is removed first, whatever
				// its channel, and then one DecTemp per listed channel is appended with middle
				// alignment.
				slice.removeChildren("Decon");
				slice.removeChildren("DecTemp");
				for (String id : channels) {
					Element decon = new Element("DecTemp", slice.getNamespace());
					Attribute channel = new Attribute("channel", id);
					Attribute align = new Attribute("align", "middle");
					decon.setAttribute(channel);
					decon.setAttribute(align);
					slice.addContent(decon);
				}
				break;
			} else if (sliceName.equals("Loop")) {
				List<Element> childList = slice.getChildren();
				addDecTemp(childList, channels);
				break;
			} else if (sliceName.equals("HardLoop")) {
				List<Element> childList = slice.getChildren();
				addDecTemp(childList, channels);
				break;
			} else if (sliceName.equals("If")) {
				List<Element> childList = slice.getChildren();
				addDecTemp(childList, channels);
				break;
			}
		}
	}

	/**
	 * Returns early when the text is null or empty, or contains neither tag name; an empty
	 * channelId removes these elements on every channel.
	 */
	public String removeDecTemp(String psText, String channelId) {
		if (psText == null || psText.isEmpty()) {
			return psText;
		}
		if (!psText.contains("DecTemp") && !psText.contains("Decon")) {
			return psText;
		}
		SAXBuilder builder = createSAXBuilder();
		try {
			Document document = builder.build(new InputSource(new StringReader(
					psText)));
			Element element = document.getRootElement();
			if (element == null) {
				return psText;
			}
			List<Element> elements = element.getChildren();
			for (Element ment : elements) {
				String name = ment.getName();
				if (name.equals("Slices")) {
					List<Element> sliceElements = ment.getChildren();
					removeDecTemp(sliceElements, channelId);
					break;
				}
			}
			Format format = Format.getPrettyFormat();
			XMLOutputter outputter = new XMLOutputter(format);
			psText = outputter.outputString(document);

			outputter.clone();
		} catch (Exception e) {
			return psText;
		}
		return psText;
	}

	/**
	 * Every Slice at a level is cleaned, but only the first Loop, HardLoop or If is entered, and
	 * the walk then stops, so slices after it stay untouched. Matches are removed after the scan,
	 * so the live child list is never changed during iteration.
	 */
	@SuppressWarnings("unchecked")
	private void removeDecTemp(List<Element> elements, String channelId) {
		for (Element slice : elements) {
			String sliceName = slice.getName();
			if (sliceName.equals("Slice")) {
				List<Element> content = new ArrayList<Element>();
				for (Element element : (List<Element>) slice.getChildren()) {
					if (element.getName().equals("DecTemp")
							|| element.getName().equals("Decon")) {
						if (channelId.isEmpty()) {
							content.add(element);
							continue;
						}
						String channel = element.getAttributeValue("channel");
						if (channel != null && channel.equals(channelId)) {
							content.add(element);
						}
					}
				}
				for (Element element : content) {
					slice.removeContent(element);
				}
			} else if (sliceName.equals("Loop")) {
				List<Element> childList = slice.getChildren();
				removeDecTemp(childList, channelId);
				break;
			} else if (sliceName.equals("HardLoop")) {
				List<Element> childList = slice.getChildren();
				removeDecTemp(childList, channelId);
				break;
			} else if (sliceName.equals("If")) {
				List<Element> childList = slice.getChildren();
				removeDecTemp(childList, channelId);
				break;
			}
		}
	}

	/**
	 * add common phase ({@link PhaseTables}) and parameter (Params)
	 * into the element.
	 * 
	 * @param psElem
	 *            the psElem
	 * @param nmrDataID
	 *            the nmrDataID
	 * @param configAcquParaSet
	 *            ParameterSet
	 * @param sequence
	 *            sequence
	 * @param map
	 *            the map
	 */
	public void addPhasesAndAcquParams(
			com.solrotra.nmr.sequence.Element psElem,
			NmrDataID nmrDataID,
			ParameterSet configAcquParaSet,
			Sequence sequence,
			HashMap<String, HashMap<String, LinkedHashMap<String, String>>> map) {
		// For each name from getParamNames that the configuration set defines but the script
		// engine does not yet resolve, phase names become sequence phase tables and all other
		// names are added to the active acquisition set and recorded in the map.
		if (psElem == null || nmrDataID == null || configAcquParaSet == null
				|| map == null) {
			log.error("Illegal arguments.");
			return;
		}
		JavaScriptEngine engine = SequenceCorePlugin.getInstance()
				.getScriptEngine(nmrDataID);
		ParameterSet params = SequenceCorePlugin.getInstance()
				.getParameterSet(nmrDataID, CommonStruct.ParaStatus.ACTIVE,
						CommonStruct.ParaType.ACQU);
		List<String> paramNames = getParamNames(psElem);
		for (String name : paramNames) {
			Parameter param = configAcquParaSet.getParameter(name);
			if (param == null) {
				continue;
			}
			// A non-null result means the name already has a value in this data's script context,
			// so nothing is copied.
			Object value = engine.eval(name);
			if (value != null) {
				continue;
			}

			// Matches "ph", "ph1" or "ph12", but not "phase"; a phase table is created only when
			// no table has that id, and its value is the parameter's string value.
			if (name.matches("ph\\d*")) {
				boolean exist = false;
				PhaseTables phaseTables = sequence.getPhaseTables();
				for (PhaseTable phaseTable : phaseTables.getPhaseTable()) {
					if (phaseTable.getId().equals(name)) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					PhaseTable phaseTable = SequenceFactory.eINSTANCE
							.createPhaseTable();
					phaseTable.setId(name);
					phaseTable.setValue(param.getStringValue());
					phaseTables.getPhaseTable().add(phaseTable);
				}
				continue;
			}

			/* add into params */
			params.addParameter(param);
			// id, type and value are written into the map returned by getAttributes, and that same
			// map object is then stored under both language keys.
			LinkedHashMap<String, String> attributes = (LinkedHashMap<String, String>) param
					.getAttributes();
			attributes.put("id", name);
			attributes.put(ParaAttributes.TYPE.toString(), param.getType()
					.toString());
			attributes.put(ParaAttributes.VALUE.toString(), param
					.getStringValue());

			// Only keys already in the map are filled; removeParameter always creates both
			// acquisition keys.
			if (map.get(ACQU_PARAS + SEPARATOR + EN_TYPE) != null) {
				map.get(ACQU_PARAS + SEPARATOR + EN_TYPE).put(name, attributes);
			}
			if (map.get(ACQU_PARAS + SEPARATOR + CN_TYPE) != null) {
				map.get(ACQU_PARAS + SEPARATOR + CN_TYPE).put(name, attributes);
			}
		}
	}

	/**
	 * get all the names of variables(or Params) from the passed element.
	 * 
	 * @param psElem
	 *            the psElem
	 * @return the variable name list
	 */
	private List<String> getParamNames(
			com.solrotra.nmr.sequence.Element psElem) {
		// Collects the non-empty results of every public, zero-argument, String-returning get
		// method declared on the element's runtime class itself, not inherited ones, in reflection
		// order. Non-parameter values such as a channel id are included too; the caller drops them
		// when the configuration lookup returns null. Failed calls are logged as warnings and
		// skipped.
		List<String> values = new ArrayList<String>();
		Method[] methods = psElem.getClass().getDeclaredMethods();
		for (Method method : methods) {
			if (method.getParameterCount() != 0) {
				continue;
			}
			if (method.getReturnType() != String.class) {
				continue;
			}
			if (!method.getName().startsWith("get")) {
				continue;
			}
			try {
				Object value = method.invoke(psElem);
				if (value == null || value.toString().isEmpty()) {
					continue;
				}
				values.add(value.toString());
			} catch (IllegalAccessException | IllegalArgumentException
					| InvocationTargetException e) {
				log.warn(e.getClass().getName() + ": " + e.getMessage());
			}
		}
		return values;
	}

}
