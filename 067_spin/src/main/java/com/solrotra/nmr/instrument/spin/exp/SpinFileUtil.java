/*
 * Stores a SpinParams as SpinParams.xml in the global config directory and reads it back.
 * saveSpinParams builds a JDOM tree whose parameters root holds one param element per setting,
 * each with a single attribute named after that setting; saveToXml writes that tree pretty-printed
 * and synced to disk. loadSpinParams parses the same file and applies each param to a fresh
 * SpinParams by the attribute it carries, so settings the file lacks keep their defaults. Both
 * public methods log failures and return false or null instead of throwing.
 */
package com.solrotra.nmr.instrument.spin.exp;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

public class SpinFileUtil {
	private static Logger log = LoggerFactory.getLogger(SpinFileUtil.class);

	/**
	 * Returns false for null params or when creating or writing the file throws. Otherwise it
	 * returns true, including when the config path is null or does not exist, in which case
	 * nothing is written.
	 */
	public static boolean saveSpinParams(SpinParams params) {
		if (params == null) {
			return false;
		}
		File spinContent = SystemPathManager.getGlobalConfigPath();
		try {
			if (spinContent == null || !spinContent.exists()) {
				return true;
			}
			// This name must match the one loadSpinParams opens.
			File spinParamsFile = new File(spinContent, "SpinParams.xml");
			if (!spinParamsFile.exists()) {
				spinParamsFile.createNewFile();
			}
			saveToXml(spinParamsFile, params);
		} catch (Exception e) {
			log.error("Fail to save spinParramsFile");
			return false;
		}
		return true;
	}

	/**
	 * Values pass through string concatenation. Doubles come out as Double.toString renders them,
	 * e.g. the default RFShimGasFlow of 8 becomes "8.0", and ints come out as plain digits; the
	 * parseDouble and parseInt calls in loadSpinParams read them back. Any IOException goes to
	 * saveSpinParams, which turns it into false.
	 */
	private static boolean saveToXml(File spinParamsFile, SpinParams params)
			throws IOException {
		log.debug("start save spinparam");
		Document doc = new Document();
		Element element = new Element("parameters");
		doc.setRootElement(element);

		Element spinRateEle = new Element("param");
		spinRateEle.setAttribute("spinRate", "" + params.getSpinRate());

		Element RFGasEle = new Element("param");
		RFGasEle.setAttribute("RFShimGasFlow", "" + params.getRFShimGasFlow());

		Element sampleGasEle = new Element("param");
		sampleGasEle.setAttribute("sampleGasFlow",
				"" + params.getSampleGasFlow());

		Element injectGasEle = new Element("param");
		injectGasEle.setAttribute("injectGas", "" + params.getInjectGas());

		Element ejectGasEle = new Element("param");
		ejectGasEle.setAttribute("ejectGas", "" + params.getEjectGas());

		Element suspendedGasEle = new Element("param");
		suspendedGasEle.setAttribute("suspendedGas",
				"" + params.getSuspendedGas());

		Element maxGasHumidityEle = new Element("param");
		maxGasHumidityEle.setAttribute("maxGasHumidity",
				"" + params.getMaxGasHumidity());

		Element minGasPressureEle = new Element("param");
		minGasPressureEle.setAttribute("minGasPressure",
				"" + params.getMinGasPressure());

		Element injectClosedCountsEle = new Element("param");
		injectClosedCountsEle.setAttribute("injectClosedCounts",
				"" + params.getInjectClosedCounts());

		Element bearingDecreaseStepEle = new Element("param");
		bearingDecreaseStepEle.setAttribute("bearingDecreaseSteps",
				"" + params.getBearingDecreaseSteps());

		element.addContent(spinRateEle);
		element.addContent(RFGasEle);
		element.addContent(sampleGasEle);
		element.addContent(injectGasEle);
		element.addContent(ejectGasEle);
		element.addContent(suspendedGasEle);
		element.addContent(maxGasHumidityEle);
		element.addContent(minGasPressureEle);
		element.addContent(injectClosedCountsEle);
		element.addContent(bearingDecreaseStepEle);

		XMLOutputter out = new XMLOutputter();
		// Opening the stream truncates any earlier content. It is opened outside the try so the
		// finally only closes a stream that exists, and sync pushes the bytes to the device before
		// close.
		FileOutputStream fos = new FileOutputStream(spinParamsFile);
		try {
			Format fm = Format.getPrettyFormat();
			fm.setEncoding("utf-8");
			out.setFormat(fm);
			out.output(doc, fos);
			fos.getFD().sync();
		} finally {
			fos.close();
		}

		log.debug("save spinparam finished");
		return true;
	}

	/**
	 * Returns null when the file is absent or anything during parsing throws. A single malformed
	 * number, such as "55000.0" for the int injectGas, discards every value read so far. A null
	 * config path makes the File resolve the bare name against the working directory.
	 */
	public static SpinParams loadSpinParams() {
		File spinContent = SystemPathManager.getGlobalConfigPath();
		File spinPramsFile = new File(spinContent, "SpinParams.xml");
		if (!spinPramsFile.exists()) {
			return null;
		}
		SpinParams params = new SpinParams();

		SAXBuilder sb = new SAXBuilder();
		// do not resolve external entities
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = null;
		try {
			doc = sb.build(spinPramsFile);
			Element root = doc.getRootElement();
			List<Element> list = root.getChildren("param");

			// Attributes are tested in a fixed order, and continue stops at the first one found,
			// so <param spinRate="5.0" injectGas="1"/> sets only spinRate. A later param with the
			// same attribute overwrites an earlier one, and a param with none of these attributes
			// is ignored.
			for (Element el : list) {
				String spinRate = el.getAttributeValue("spinRate");
				if (spinRate != null) {
					params.setSpinRate(Double.parseDouble(spinRate));
					continue;
				}

				String RFShimGasFlow = el.getAttributeValue("RFShimGasFlow");
				if (RFShimGasFlow != null) {
					params.setRFShimGasFlow(Double.parseDouble(RFShimGasFlow));
					continue;
				}

				String sampleGasFlow = el.getAttributeValue("sampleGasFlow");
				if (sampleGasFlow != null) {
					params.setSampleGasFlow(Double.parseDouble(sampleGasFlow));
					continue;
				}

				String injectGas = el.getAttributeValue("injectGas");
				if (injectGas != null) {
					params.setInjectGas(Integer.parseInt(injectGas));
					continue;
				}

				String ejectGas = el.getAttributeValue("ejectGas");
				if (ejectGas != null) {
					params.setEjectGas(Integer.parseInt(ejectGas));
					continue;
				}

				String suspendedGas = el.getAttributeValue("suspendedGas");
				if (suspendedGas != null) {
					params.setSuspendedGas(Integer.parseInt(suspendedGas));
					continue;
				}

				String maxGasHumidity = el.getAttributeValue("maxGasHumidity");
				if (maxGasHumidity != null) {
					params.setMaxGasHumidity(Integer.parseInt(maxGasHumidity));
					continue;
				}

				String minGasPressure = el.getAttributeValue("minGasPressure");
				if (minGasPressure != null) {
					params.setMinGasPressure(Double.parseDouble(minGasPressure));
					continue;
				}

				String injectClosedCounts = el
						.getAttributeValue("injectClosedCounts");
				if (injectClosedCounts != null) {
					params.setInjectClosedCounts(Integer
							.parseInt(injectClosedCounts));
					continue;
				}

				String bearingDecreaseSteps = el
						.getAttributeValue("bearingDecreaseSteps");
				if (bearingDecreaseSteps != null) {
					params.setBearingDecreaseSteps(Integer
							.parseInt(bearingDecreaseSteps));
					continue;
				}
			}

		} catch (Exception e) {
			log.error("failed to load spinParams");
			return null;
		}

		return params;
	}
}
