/*
 * Reads an XML shape or parameter document kept as a string, parsing it again on every call with
 * external entities disabled. getShapeType classifies the text by which parameter sections it has.
 * The three get*Params methods fill maps taken from the DataCenter singleton, so their results are
 * shared state and keep keys from earlier reads. The points, parameters and name readers drop
 * everything up to the first "?>" from the stored text. Parse errors are printed, and whatever was
 * collected so far is returned.
 */
package com.solrotra.nmr.sequence.shapekit.util;

import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.helper.DataName;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ShapeFileReader {

	/**
	 * The constructor replaces this text, and the points, parameters and name readers shorten it
	 * in place, so later calls see the shortened text.
	 */
	private String content = "";

	public ShapeFileReader(String content) {
		super();
		this.content = content;
	}

	/**
	 * The checks run in order and each later match overrides the earlier ones, so single beats
	 * multiple, multiple beats cut_spec, and cut_spec beats normal. For example, text with both
	 * excitation_params and single_params yields "single". Unparsable text yields "normal".
	 */
	public String getShapeType() {
		String type = "normal";
		Reader reader = new StringReader(content);
		SAXBuilder sbBuilder = new SAXBuilder();
		sbBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sbBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try {
			doc = sbBuilder.build(reader);
			Element root = doc.getRootElement();

			List<Element> excList = root.getChildren("excitation_params");
			if (excList != null && excList.size() > 0)
				type = "cut_spec";

			List<Element> mulList = root.getChildren("multiple_params");
			if (mulList != null && mulList.size() > 0)
				type = "multiple";

			List<Element> singleList = root.getChildren("single_params");
			if (singleList != null && singleList.size() > 0)
				type = "single";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	/**
	 * The map returned is DataCenter's own instance, so the values are visible to its other users
	 * and keys not found in this text stay as they were. Only the aglinment and freq_phase_scaling
	 * entries are stored; other names are skipped. Without a multiple_params section, get(0)
	 * throws, the exception is caught, and the map is returned unchanged.
	 */
	public HashMap<String, Object> getMultipleParams() {
		Reader reader = new StringReader(content);
		HashMap<String, Object> multipleparamsMap =

		DataCenter.getInstance().getMultipleParams();
		SAXBuilder sbBuilder = new SAXBuilder();
		sbBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sbBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try {
			doc = sbBuilder.build(reader);
			Element root = doc.getRootElement();
			List<Element> rootList = root.getChildren("multiple_params");
			Element multipleParams = rootList.get(0);

			List<Element> paramList = multipleParams.getChildren();
			for (Element ele : paramList) {
				String name = ele.getAttributeValue("name");
				String value = ele.getAttributeValue("value");

				if (name.equals(DataName.aglinment)) {
					multipleparamsMap.put(name, Integer.valueOf(value));
				} else if (name.equals(DataName.freq_phase_scaling)) {
					// Each of the three child elements carries an attribute of its own name whose
					// value is a space-separated list of numbers.
					String frequency = ele.getChild(DataName.frequency)
							.getAttributeValue(DataName.frequency);
					String phase = ele.getChild(DataName.phase)
							.getAttributeValue(DataName.phase);
					String scaling = ele.getChild(DataName.scaling)
							.getAttributeValue(DataName.scaling);

					String datas[] = new String[] { frequency, phase, scaling };
					// Row 0 holds frequencies, row 1 phases and row 2 scalings, and the rows may
					// differ in length. Example: "1.0 2.5" becomes {1.0, 2.5}. A double space
					// yields an empty token, and the resulting NumberFormatException stops the
					// loop with the map only partly filled.
					double[][] tableValues = new double[3][];
					// trim each string splitted from content
					for (int i = 0; i < datas.length; i++) {
						String svalues[] = datas[i].split(" ");
						double doubleValues[] = new double[svalues.length];
						for (int j = 0; j < doubleValues.length; j++) {
							doubleValues[j] = Double
									.valueOf(svalues[j].trim());
						}
						tableValues[i] = doubleValues;
					}
					multipleparamsMap.put(name, tableValues);
				}
			}
			return multipleparamsMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return multipleparamsMap;

	}

	/**
	 * Every parameter is stored as its raw string value with no conversion, in the map shared
	 * through DataCenter.
	 */
	public HashMap<String, Object> getSingleParams() {
		Reader reader = new StringReader(content);
		HashMap<String, Object> singleparamsMap =

		DataCenter.getInstance().getSingleParams();
		SAXBuilder sbBuilder = new SAXBuilder();
		sbBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sbBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try {
			doc = sbBuilder.build(reader);
			Element root = doc.getRootElement();
			List<Element> rootList = root.getChildren("single_params");
			Element singleParams = rootList.get(0);

			List<Element> paramList = singleParams.getChildren();
			for (Element ele : paramList) {
				String name = ele.getAttributeValue("name");
				String value = ele.getAttributeValue("value");
				singleparamsMap.put(name, value);

			}
			return singleparamsMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return singleparamsMap;
	}

	/**
	 * Values are converted by name. size and aglinment become Integer; rotation_type becomes
	 * int[]; rightLimits, leftLimits and initialphase become double[]; frqohz and frqb become
	 * Double; shape becomes String[]. Any other name is skipped. The map is DataCenter's shared
	 * instance.
	 */
	public HashMap<String, Object> getExcitationParams() {
		Reader reader = new StringReader(content);
		HashMap<String, Object> excparamsMap =

		DataCenter.getInstance().getExcParams();
		SAXBuilder sbBuilder = new SAXBuilder();
		sbBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sbBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try {
			doc = sbBuilder.build(reader);
			Element root = doc.getRootElement();
			List<Element> rootList = root.getChildren("excitation_params");
			Element excParams = rootList.get(0);

			List<Element> paramList = excParams.getChildren();
			for (Element ele : paramList) {
				String name = ele.getAttributeValue("name");
				String value = ele.getAttributeValue("value");
				if (name.equals("size") || name.equals("aglinment")) {
					excparamsMap.put(name, Integer.valueOf(value));
					continue;
				}
				if (name.equals("rotation_type")) {
					// Example: "0 1 1" becomes the int array {0, 1, 1}.
					String items[] = value.trim().split(" ");
					int itemsd[] = new int[items.length];
					for (int i = 0; i < items.length; i++) {
						String item = items[i];
						itemsd[i] = Integer.valueOf(item.trim());
					}
					excparamsMap.put(name, itemsd);
					continue;
				}
				if (name.equals("rightLimits") ||

				name.equals("leftLimits") ||

				name.equals("initialphase")) {
					String items[] = value.trim().split(" ");
					double itemsd[] = new double[items.length];
					for (int i = 0; i < items.length; i++) {
						String item = items[i];
						itemsd[i] = Double.valueOf(item.trim());
					}
					excparamsMap.put(name, itemsd);
					continue;
				}
				if (name.equals("frqohz") ||

				name.equals("frqb")) {
					excparamsMap.put(name, Double.valueOf(value));
					continue;
				}
				if (name.equals("shape")) {

					String items[] = value.trim().split(" ");
					String shapevalue[] = new String[items.length];
					for (int i = 0; i < items.length; i++) {
						String item = items[i];
						shapevalue[i] = item.trim();
					}
					excparamsMap.put(name, shapevalue);
				}
			}
			return excparamsMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return excparamsMap;

	}

	/**
	 * Returns null for null or empty text. Otherwise it returns {amplitudes, phases}, which on a
	 * parse failure holds only the points read before the error.
	 */
	public double[][] getPointsFromShapeContent() {
		if (content == null || content.isEmpty())
			return null;
		int indexStr = content.indexOf("?>");
		// Everything up to and including the first "?>" is removed, and the field keeps the
		// shortened text.
		if (indexStr > 1) {
			content = content.substring(indexStr + 2);
		}
		List<Double> amplitudePointsList = new ArrayList<Double>();

		List<Double> phasePointsList = new ArrayList<Double>();

		Reader reader = new StringReader(content);
		SAXBuilder saxb = new SAXBuilder();
		saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			Document doc = saxb.build(reader);
			// Root
			Element root = doc.getRootElement();
			// Every child element of the first shapes block adds one point. If an element lacks
			// its phase attribute, its amplitude is already added, so the two arrays can differ in
			// length by one.
			List<Element> rootList = root.getChildren("shapes");
			Element element = rootList.get(0);
			List<Element> ItemList = element.getChildren();
			for (Element e : ItemList) {

				String amplitudeStr = e.getAttributeValue("amplitude");

				String phaseStr = e.getAttributeValue("phase");

				amplitudePointsList.add(Double.valueOf(amplitudeStr));
				phasePointsList.add(Double.valueOf(phaseStr));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		double[] amplitudePoints = new double[amplitudePointsList.size()];

		for (int i = 0; i < amplitudePoints.length; i++) {

			amplitudePoints[i] = amplitudePointsList.get(i);

		}

		double[] phasePoints = new double[phasePointsList.size()];

		for (int i = 0; i < phasePoints.length; i++) {

			phasePoints[i] = phasePointsList.get(i);

		}

		return new double[][] { amplitudePoints, phasePoints };
	}

	/**
	 * Gives one list per parameters element, with each entry being a {name, value} pair. Empty
	 * text gives an empty list, but text with no parameters element gives null.
	 */
	public List<List<String[]>> getParametersFromShapeContent() {
		List<List<String[]>> result = new ArrayList<List<String[]>>();
		if (content == null || content.isEmpty())
			return result;
		int indexStr = content.indexOf("?>");
		if (indexStr > 1) {
			content = content.substring(indexStr + 2);
		}
		Reader reader = new StringReader(content);
		SAXBuilder saxb = new SAXBuilder();
		saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			Document doc = saxb.build(reader);
			Element root = doc.getRootElement();
			List<Element> rootList = root.getChildren("parameters");

			if (rootList.isEmpty())
				return null;

			for (int i = 0; i < rootList.size(); i++) {
				Element element = rootList.get(i);
				List<String[]> list = new ArrayList<>();
				List<Element> paramList = element.getChildren();

				for (Element e : paramList) {

					String numStr = e.getAttributeValue("name");
					String valueStr = e.getAttributeValue("value");

					list.add(new String[] { numStr, valueStr });
				}
				result.add(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Uses the root's name attribute if present; otherwise it uses the name attribute of each
	 * parameters element. It returns null when neither exists and an empty array for empty text.
	 */
	public String[] getNameFromShapeContent() {
		List<String> names = new ArrayList<String>();
		if (content == null || content.isEmpty())
			return names.toArray(new String[names.size()]);
		int indexStr = content.indexOf("?>");
		if (indexStr > 1) {
			content = content.substring(indexStr + 2);
		}
		Reader reader = new StringReader(content);
		SAXBuilder saxb = new SAXBuilder();
		saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			Document doc = saxb.build(reader);
			// Root
			Element root = doc.getRootElement();
			if (root == null)
				return null;
			String name = root.getAttributeValue("name");
			if (name != null) {
				names.add(name);
			}
			// 对于pso file 的parameters
			if (names.isEmpty()) {
				List<Element> rootList = root.getChildren("parameters");

				if (rootList.isEmpty())
					return null;

				for (int i = 0; i < rootList.size(); i++) {
					Element element = rootList.get(i);
					names.add(element.getAttributeValue("name"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return names.toArray(new String[names.size()]);
	}
}
