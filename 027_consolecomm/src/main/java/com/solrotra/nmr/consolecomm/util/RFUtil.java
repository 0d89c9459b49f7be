/*
 * Connects callers to the RF check-and-correct service registered in OSGi, reads receiver gain
 * tables from rxgain.xml, and maps RF path codes to names. Each service-backed method first calls
 * checkRFCheckCorrService, which stores a fresh reference and service in two static fields shared
 * by all callers, then calls the service and releases the reference with ungetService. Gain lookup
 * takes two steps: readRxgains builds layer id to scaled total to GainParam, and getGainParam
 * turns a decimal gain into the same scaled key.
 */
package com.solrotra.nmr.consolecomm.util;

import com.solrotra.nmr.consolecomm.Activator;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IRfCheckCorrect;
import com.solrotra.nmr.consolecomm.params.GainParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.JDOMParseException;
import org.jdom.input.SAXBuilder;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class RFUtil {
	private static Logger logger = LoggerFactory.getLogger(RFUtil.class);
	private static ServiceReference RfCheckCorrRef = null;
	private static IRfCheckCorrect RfCheckCorrService = null;
	/**
	 * Insertion order matters: getRFPathItems lists the names in the order they were put, code 0
	 * first.
	 */
	private static Map<Integer, String> RFPathMap = new LinkedHashMap<Integer, String>();
	static {
		RFPathMap.put(0, "Console-Preamp");
		RFPathMap.put(1, "Console-Preamp-Probe");
	}

	/**
	 * Returns false both when the service is absent and when it rejects the power level and duty,
	 * so the result alone does not tell the two apart.
	 */
	public static boolean checkRF(double plvl, double freqMHz, int channelNo,
			double duty) {
		checkRFCheckCorrService();
		if (RfCheckCorrService == null) {
			logger.error("RfCheckCorr service is not found.");
			return false;
		}
		boolean result = RfCheckCorrService.checkPowerAndDuty(plvl, freqMHz,
				channelNo, duty);
		Activator.getOsgiContext().ungetService(RfCheckCorrRef);
		if (!result) {
			logger.warn("failed to check power and duty for rf pulse");
		}
		return result;
	}

	/**
	 * Null means no service was available; otherwise the value is whatever the service converts
	 * for this channel and unit type.
	 */
	public static Double powerDb2Watt(int channelNo, double dB, int dBUnitType) {
		checkRFCheckCorrService();
		if (RfCheckCorrService == null) {
			logger.error("RfCheckCorr service is not found.");
			return null;
		}
		Double powerWatt = RfCheckCorrService.powerDb2Watt(channelNo, dB,
				dBUnitType);
		Activator.getOsgiContext().ungetService(RfCheckCorrRef);
		return powerWatt;
	}

	public static double[] getRefPowerByChannelNo(int channelNo) {
		checkRFCheckCorrService();
		if (RfCheckCorrService == null) {
			logger.error("RfCheckCorr service is not found.");
			return null;
		}
		double[] refPower = RfCheckCorrService.getRefPowerByChannelNo(channelNo);
		Activator.getOsgiContext().ungetService(RfCheckCorrRef);
		return refPower;
	}
	
	public static Double powerWatt2Db(int channelNo, double watt,
			int dBUnitType) {
		checkRFCheckCorrService();
		if (RfCheckCorrService == null) {
			logger.error("RfCheckCorr service is not found.");
			return null;
		}
		Double powerdB = RfCheckCorrService.powerWatt2Db(channelNo, watt,
				dBUnitType);
		Activator.getOsgiContext().ungetService(RfCheckCorrRef);
		return powerdB;
	}
	
	public static int getChannelNoByName(String chanName) {
		checkRFCheckCorrService();
		if (RfCheckCorrService == null) {
			logger.error("RfCheckCorr service is not found.");
			return -1;
		}
		int ampChannNo = RfCheckCorrService.getChannelNoByName(chanName);
		Activator.getOsgiContext().ungetService(RfCheckCorrRef);
		return ampChannNo;
	}

	/**
	 * Clears both fields before looking up, so a service from an earlier call is not reused;
	 * callers must check RfCheckCorrService for null and release RfCheckCorrRef when done. With no
	 * OSGi context it returns at once and leaves the fields as they are.
	 */
	private static void checkRFCheckCorrService() {
		if (Activator.getOsgiContext() == null) {
			return;
		}
		RfCheckCorrRef = null;
		RfCheckCorrService = null;
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(
				IRfCheckCorrect.class.getName());
		if (ref == null) {
			RfCheckCorrRef = null;
			RfCheckCorrService = null;
			return;
		}
		IRfCheckCorrect rfCheckCorrectService = (IRfCheckCorrect) Activator
				.getOsgiContext().getService(ref);
		if (rfCheckCorrectService == null) {
			RfCheckCorrRef = null;
			RfCheckCorrService = null;
			return;
		}
		RfCheckCorrRef = ref;
		RfCheckCorrService = rfCheckCorrectService;
	}

	/**
	 * Root children of rxgain.xml each carry a layerid attribute, and their children carry total,
	 * mixer, drxfirst and drxsecond as decimals. Returns null when the file cannot be found or
	 * created, or on an error other than a parse or number problem.
	 */
	public static Map<Integer, Map<Integer, GainParam>> readRxgains() {
		Map<Integer, Map<Integer, GainParam>> rxGains = new HashMap<Integer, Map<Integer, GainParam>>();
		InputStream in = null;
		File confComponentFile = null;
		try {
			SAXBuilder sb = new SAXBuilder();

			// get config filepath and build an inputstream with it.
			String consoleVersion = NMRGlobal.getInstance().getConsoleVersion();
			confComponentFile = ConfigFileManager.getConsoleConfigFilePath(consoleVersion,
					"rxgain.xml");
			// When the file is missing, the bundled default is copied into the console config
			// directory and the lookup is repeated once.
			if (confComponentFile == null) {
				logger.error("xml file is not existed!");
				ConfigFileManager.copyFileToSystemPath(Activator.class, "/resource/config/rxgain.xml", SystemPathManager.getConsoleConfigPath(consoleVersion).getAbsolutePath());
				confComponentFile = ConfigFileManager.getConsoleConfigFilePath(consoleVersion, "rxgain.xml");
				if (confComponentFile == null) {
				    logger.error("confComponentFile == null");
				    return null;
				}
			}
			
			String filePath = confComponentFile.getAbsolutePath();
			in = new FileInputStream(filePath);

			Document doc = sb.build(in);
			Element root = doc.getRootElement();
			List itemList = root.getChildren();

			Iterator it = itemList.iterator();
			while (it.hasNext()) {
				Element itemparam = (Element) it.next();
				int layerid = Integer.parseInt(itemparam
						.getAttributeValue("layerid"));

				List list = itemparam.getChildren();
				Iterator paramIt = list.iterator();

				Map<Integer, GainParam> gainMap = new LinkedHashMap<Integer, GainParam>();
				while (paramIt.hasNext()) {
					Element item = (Element) paramIt.next();

					List<Attribute> listAttributes = item.getAttributes();

					GainParam gParam = new GainParam();
					for (int i = 0; i < listAttributes.size(); i++) {
						if (listAttributes.get(i).getName().equals("total")) {

							String totalStr = item.getAttributeValue("total");
							// Scaled by ten and truncated, so total="12.5" becomes key 125; this
							// must match calTotalValue, which builds the lookup key.
							int total = (int) (Double.parseDouble(totalStr) * 10);
							gParam.setTotal(total);
						} else if (listAttributes.get(i).getName()
								.equals("mixer")) {

							String mixerStr = item.getAttributeValue("mixer");
							// Mixer and both drx stages are stored in half units: mixer="3.5"
							// becomes 7.
							int mixer = (int) (Double.parseDouble(mixerStr) * 2);
							gParam.setMixer(mixer);
						} else if (listAttributes.get(i).getName()
								.equals("drxfirst")) {

							String drxfirstStr = item
									.getAttributeValue("drxfirst");
							int drxfirst = (int) (Double
									.parseDouble(drxfirstStr) * 2);
							gParam.setDrxfirst(drxfirst);
						} else if (listAttributes.get(i).getName()
								.equals("drxsecond")) {

							String drxsecondStr = item
									.getAttributeValue("drxsecond");
							int drxsecond = (int) (Double
									.parseDouble(drxsecondStr) * 2);
							gParam.setDrxsecond(drxsecond);
						}
					}
					// Keyed by the scaled total, so two items with the same total leave only the
					// later one.
					gainMap.put(gParam.getTotal(), gParam);
				}

				// Layers with no items are left out of the result.
				if (gainMap == null || gainMap.isEmpty()) {
					continue;
				}
				rxGains.put(layerid, gainMap);

			}
			return rxGains;
		} catch (JDOMParseException e) {
			// A malformed file is deleted and the method calls itself, which takes the
			// missing-file branch and restores the bundled default.
			if (confComponentFile != null && confComponentFile.exists()) {
				confComponentFile.delete();
				return readRxgains();
			}
		} catch (NumberFormatException e) {
			// A bad number, including a missing layerid since parseInt rejects null, is handled
			// the same way.
			if (confComponentFile != null && confComponentFile.exists()) {
				confComponentFile.delete();
				return readRxgains();
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			logger.error("Failed to read file of rxgain.");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Returns null when the layer is unknown or no entry exists for the rounded gain.
	 */
	public static GainParam getGainParam(int layerid, double totalValue,
			Map<Integer, Map<Integer, GainParam>> rxGains) {
		if (rxGains == null || rxGains.isEmpty()
				|| !rxGains.containsKey(layerid)) {
			return null;
		}
		Map<Integer, GainParam> gainMap = rxGains.get(layerid);
		int totalGain = calTotalValue(totalValue);
		if (totalGain == -1) {
			logger.error("Failed to cal total value.");
			return null;
		}
		if (gainMap == null || gainMap.isEmpty()
				|| !gainMap.containsKey(totalGain)) {
			return null;
		}
		return gainMap.get(totalGain);
	}

	/**
	 * Rounds down to the nearest half and scales by ten: 12.3 gives whole 12, threshold 12.5 and
	 * result 120; 12.5 and 12.7 both give 125.
	 */
	private static int calTotalValue(double total) {
		try {
			int whole = (int) Math.floor(total);
			double threshold = whole + 0.5;
			if (total < threshold) {
				return whole * 10;
			} else {
				return (int) (threshold * 10);
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return -1;
		}
	}
	
	public static String[] getRFPathItems() {
		Collection<String> values = RFPathMap.values();
		return values.toArray(new String[values.size()]);
	}
	
	/**
	 * Unknown codes give an empty string, not null.
	 */
	public static String getRFPath(Integer rfPtahType) {
		if (RFPathMap.containsKey(rfPtahType)) {
			return RFPathMap.get(rfPtahType);
		}
		return "";
	}

	/**
	 * Reverse lookup by exact name; null for a null, empty or unmatched name.
	 */
	public static Integer getRFPath(String rfPtah) {
		if (rfPtah == null || rfPtah.isEmpty()) {
			return null;
		}
		Integer rfPathType = null;
		for (Map.Entry<Integer, String> entry : RFPathMap.entrySet()) {
			if (rfPtah.equals(entry.getValue())) {
				rfPathType = entry.getKey();
				break;
			}
		}
		return rfPathType;
	}
}
