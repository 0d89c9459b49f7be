/*
 * Checks RF pulse requests against limits read from rfcheck.xml in the console configuration
 * directory, and converts pulse power between dB and watts using each channel's reference values.
 * A lazily created singleton holds the last parsed RfCheck. initConfig copies a bundled default
 * file when none exists and parses it. checkPowerAndDuty and powerUnitChange re-parse the file on
 * every call, while getChannelNoByName and getRefPowerByChannelNo read whatever was parsed last,
 * so initConfig or one of the former must run first. The power table maps a dB value to a level
 * number, and each channel's frequency bands map that level to a maximum duty.
 */
package com.solrotra.nmr.rfcorrection.util;

import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.rfcorrection.Activator;
import com.solrotra.nmr.rfcorrection.constants.RfCorrConstant;
import com.solrotra.nmr.rfcorrection.model.Channel;
import com.solrotra.nmr.rfcorrection.model.Freqband;
import com.solrotra.nmr.rfcorrection.model.Power;
import com.solrotra.nmr.rfcorrection.model.PowerLimit;
import com.solrotra.nmr.rfcorrection.model.RfCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;

public class RfCheckUtils {
	protected static Logger logger = LoggerFactory.getLogger(RfCheckUtils.class);
	/**
	 * Created on the first getInstance call.
	 */
	private static RfCheckUtils instance = null;
	/**
	 * Replaced by every parse call. It stays a fresh RfCheck without its lists set when the file
	 * is missing or cannot be read.
	 */
	private RfCheck rfCheck = null;

	private RfCheckUtils() {

	}

	public static RfCheckUtils getInstance() {
		if (instance == null) {
			instance = new RfCheckUtils();
		}
		return instance;
	}

	/**
	 * Makes sure rfcheck.xml exists in the config directory for the current console version, then
	 * loads it. It does nothing when that directory cannot be resolved.
	 */
	public void initConfig() {
		String consoleVersion = NMRGlobal.getInstance().getConsoleVersion();
		File confPath = SystemPathManager.getConsoleConfigPath(consoleVersion);
		if (confPath == null) {
			logger.error("get config path failed");
			return;
		}

		File rfcheckFile = new File(confPath, "rfcheck.xml");
		if (!rfcheckFile.exists()) {
			// The bundled default is copied only when no file is present, so an edited file is
			// never overwritten.
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/resource/rfcheck.xml",
					confPath.getAbsolutePath());
		}

		parse();
	}

	/*
	 * plvl:db chan channelNo N duty
	 */
	public boolean checkPowerAndDuty(double plvl, double freqMHz, int channelNo, double duty) {
		// Every rejection path returns false. Only a matching power limit whose maxDuty is at
		// least duty returns true.
		boolean result = false;
		logger.info("plvl = " + plvl + "  freqMHz = " + freqMHz + "  channelNo = " + channelNo + "  duty = " + duty);
		// Accepted channel numbers are 1 through 10. The frequency must be positive and the duty
		// non-negative.
		if (channelNo <= 0 || channelNo > 10) {
			logger.error("checkPowerAndDuty : channelNo error! channelNo = " + channelNo);
			return result;
		}
		if (freqMHz <= 0.0) {
			logger.error("checkPowerAndDuty : freqMHz error! freqMHz = " + freqMHz);
			return result;
		}
		if (duty < 0.0) {
			logger.error("checkPowerAndDuty : duty error! duty = " + duty);
			return result;
		}
		// Duty above 1 is clamped to 1 rather than rejected.
		if (duty > 1.0) {
			logger.debug("duty > 1, duty =" + duty);
			duty = 1.0;
		}
		// Re-reads rfcheck.xml on each call, so the check reflects the file's current contents.
		parse();

		if (rfCheck == null) {
			logger.error("rfCheck information cannot be obtained from rfCheck.xml!");
			return result;
		}
		List<Power> powers = rfCheck.getPowers();
		List<Channel> channels = rfCheck.getChannels();
		if (powers == null || channels == null) {
			logger.error("rfCheck information cannot be obtained from rfCheck.xml!");
			return result;
		}

		// The first power entry whose dB range holds plvl sets the level. On a shared boundary,
		// such as plvl 40 with [30,40] at level 1 and [40,50) at level 2, both ranges contain 40,
		// so whichever entry comes first in the file wins.
		int level = -1;
		for (int i = 0; i < powers.size(); i++) {
			Power power = powers.get(i);
			double powerMax = power.getPowerMax();
			double powerMin = power.getPowerMin();
			if(power.getLevel()==1) {
				// both bounds of the power range are inclusive
				if(isContainforDouble(plvl, powerMin, powerMax, RfCorrConstant.DOUBLE_LEFTANDRIGHT)) {
					level = power.getLevel();
					break;
				}
			}else {
				// only the lower bound of the power range is inclusive
				if(isContainforDouble(plvl, powerMin, powerMax, RfCorrConstant.DOUBLE_LEFT)) {
					level = power.getLevel();
					break;
				}
			}
		}

		// -1 means plvl lies outside every configured range.
		if (level == -1) {
			logger.error("The power exceeds the maximum allowed value in rfCheck.xml! level = -1");
			return result;
		}

		// Every channel with this id is searched in file order. The first band that contains
		// freqMHz and has a limit for the level decides the result.
		for (int j = 0; j < channels.size(); j++) {
			Channel channel = channels.get(j);
			if (channel.getId() == channelNo) {
				List<Freqband> freqbands = channel.getFreqbands();
				if (freqbands == null || freqbands.isEmpty()) {
					logger.error("rfCheck information cannot be obtained from rfCheck.xml!3");
					return result;
				}

				for (int k = 0; k < freqbands.size(); k++) {
					Freqband freqband = freqbands.get(k);
					double freqMax = freqband.getFreqMax();
					double freqMin = freqband.getFreqMin();
					// only the lower bound of the frequency band is inclusive
					if (!isContainforDouble(freqMHz, freqMin, freqMax, RfCorrConstant.DOUBLE_LEFT)) {
						// A band that contains the frequency but has no limit for the level falls
						// through to the next band.
						continue;
					}

					List<PowerLimit> powerLimits = freqband.getPowerLimits();
					if (powerLimits == null) {
						logger.error("rfCheck information cannot be obtained from rfCheck.xml!4");
						return result;
					}
					for (int l = 0; l < powerLimits.size(); l++) {
						PowerLimit powerLimit = powerLimits.get(l);
						if (powerLimit.getLevel() == level) {
							double maxDuty = powerLimit.getMaxDuty();
							logger.debug("duty = " + duty + ", maxDuty = " + maxDuty);
							// A duty equal to maxDuty passes.
							if (duty > maxDuty) {
								logger.error("The duty exceeds the maximum allowed value");
								return result;
							}
							result = true;
							return result;
						}
					}
				}

			}
		}

		// Reached when no channel has this id, or no band with a matching frequency has a limit
		// for the level.
		logger.error("powerAndDutyCheck error end!");
		return result;
	}
	
	/*
	 * Convert decibels (dB) into watts ratio powerMax:dB
	 */
	public double convertdBWattRatio(double plvl, double duty, Double powerMax,int dBUnitType) {
		int ratio = 20;
		// DB2WATT selects a factor of 20 and WATT2DB a factor of 10. This method does not read
		// rfcheck.xml.
		if (dBUnitType == RfCorrConstant.DB2WATT) {
			ratio = 20;
		} else if (dBUnitType == RfCorrConstant.WATT2DB) {
			ratio = 10;
		} else {
			logger.error("dBUnitType is invalid, dBUnitType " + dBUnitType);
			// -1 signals an invalid unit type.
			return -1;
		}
		// Scales duty by the power ratio between plvl and powerMax. For example, with factor 20,
		// plvl 34, powerMax 40 and duty 0.5, the result is 0.5 * 10^(-6/20), about 0.5 * 0.501 =
		// 0.251.
		double equivalentDuty = duty * Math.pow(10, (plvl - powerMax) / ratio);
		return equivalentDuty;
	}
	

	/**
	 * DB2WATT here is the conversion direction; dBUnitType separately picks the factor of 20 or
	 * 10.
	 */
	public Double powerDb2Watt(int channelNo, double dB, int dBUnitType) {
		return powerUnitChange(channelNo, dB, RfCorrConstant.DB2WATT, dBUnitType);
	}

	public Double powerWatt2Db(int channelNo, double watt, int dBUnitType) {
		return powerUnitChange(channelNo, watt, RfCorrConstant.WATT2DB, dBUnitType);
	}

	/*
	 * type - 1: db to watt - 2: watt to db; dBUnitType - 1: DB2WATT (ratio 20) -
	 * 2: WATT2DB (ratio 10)
	 */
	private Double powerUnitChange(int channelNo, double power, int type, int dBUnitType) {
		Double refdb = 0.0;
		Double refwatt = 0.0;
		Double watt = 0.0;
		Double dB = 0.0;

		// Only positivity is checked here, unlike the 1 to 10 range in checkPowerAndDuty.
		if (channelNo <= 0) {
			logger.error("channelNo <= 0!");
			return null;
		}

		parse();

		if (rfCheck == null) {
			System.out.println("rfCheck == null");
			logger.error("rfCheck information cannot be obtained from rfCheck.xml!1");
			return null;
		}

		List<Channel> channels = rfCheck.getChannels();
		if (channels == null || channels.isEmpty()) {
			logger.error("rfCheck information cannot be obtained from rfCheck.xml!2");
			return null;
		}

		// The log factor depends only on dBUnitType, not on the conversion direction in type.
		int ratio = 20;
		if (dBUnitType == RfCorrConstant.DB2WATT) {
			ratio = 20;
		} else if (dBUnitType == RfCorrConstant.WATT2DB) {
			ratio = 10;
		} else {
			logger.error("dBUnitType is invalid, dBUnitType " + dBUnitType);
			return null;
		}

		for (int i = 0; i < channels.size(); i++) {
			Channel channel = channels.get(i);
			if (channel.getId() == channelNo) {
				List<Freqband> freqbands = channel.getFreqbands();
				if (freqbands == null || freqbands.isEmpty()) {
					logger.error("rfCheck information cannot be obtained from rfCheck.xml!3");
					return null;
				}
				// The references come from the channel's first band only; the frequency is not
				// considered.
				Freqband freqband = freqbands.get(0);
				refdb = freqband.getRefdb();
				refwatt = freqband.getRefwatt();
				if (type == RfCorrConstant.DB2WATT) {
					// Exceeding refdb is only logged, and the conversion still runs.
					if (power > refdb) {
						logger.debug("Pulse power exceeds maximum value!");
					}
					// For example, refwatt 100, refdb 50, power 44 and factor 10 give 100 *
					// 10^(-0.6), about 25.1 W.
					watt = refwatt * Math.pow(10, (power - refdb) / ratio);

					return watt;
				} else if (type == RfCorrConstant.WATT2DB) {
					// log10 needs a positive argument, so zero or negative watts return null.
					if (power <= 0) {
						logger.error("power <= 0!");
						return null;
					}
					if (power > refwatt) {
						logger.debug("Pulse power exceeds maximum value!");
					}
					// Inverse of the dB-to-watt formula. With the same references and factor,
					// 25.12 W gives 10*log10(0.2512) + 50, about 44 dB.
					dB = ratio * Math.log10(power / refwatt) + refdb;
					return dB;
				} else {
					logger.error("type error!");
					return null;
				}
			}
		}
		// No channel has this id.
		logger.error("powerUnitChange end!");
		return null;
	}

	/**
	 * Does not parse the file. It relies on rfCheck from an earlier parse.
	 */
	public int getChannelNoByName(String chanName) {

		int channelNo = -1;

		if (rfCheck == null) {
			System.out.println("rfCheck == null");
			logger.error("rfCheck information is invalid.");
			return -1;
		}

		List<Channel> channels = rfCheck.getChannels();
		if (channels == null) {
			logger.error("rfCheck channels are invalid");
			return -1;
		}

		for (int i = 0; i < channels.size(); i++) {
			Channel channel = channels.get(i);
			// The first channel whose name equals chanName wins, and a null chanName never
			// matches.
			if (channel.getName() != null && channel.getName().equals(chanName)) {
				return channel.getId();
			}
		}
		logger.error("getChannelNoByName end!");
		return channelNo;
	}

	public double[] getRefPowerByChannelNo(int channelNo) {
		// Index 0 holds the reference in dB and index 1 the reference in watts, both taken from
		// the channel's first band.
		double[] refPower = new double[2];
		double refWatt = 0.0;
		double refdB = 0.0;

		if (rfCheck == null) {
			System.out.println("rfCheck == null");
			logger.error("rfCheck information is invalid.");
			return null;
		}

		List<Channel> channels = rfCheck.getChannels();
		if (channels == null) {
			logger.error("rfCheck channels are invalid");
			return null;
		}
		for (int i = 0; i < channels.size(); i++) {
			Channel channel = channels.get(i);

			if (channel.getId() == channelNo) {
				List<Freqband> freqbands = channel.getFreqbands();
				if (freqbands == null || freqbands.isEmpty()) {
					logger.error("rfCheck freqbands are invalid");
					return null;
				} else {
					Freqband freqband = freqbands.get(0);
					refdB = freqband.getRefdb();
					refWatt = freqband.getRefwatt();
					refPower[0] = refdB;
					refPower[1] = refWatt;
					return refPower;
				}
			}

		}
		return null;
	}

	/**
	 * Rebuilds rfCheck from scratch. On any failure, callers see the new RfCheck without its
	 * lists, never the previous data.
	 */
	private void parse() {
		rfCheck = new RfCheck();
		// If the config path is null, File(null, child) resolves rfcheck.xml against the working
		// directory.
		File file = new File(SystemPathManager.getConsoleConfigPath(NMRGlobal.getInstance().getConsoleVersion()),
				"rfcheck.xml");
		if (file == null || !file.exists()) {

			logger.error("Can't get rfcheck.xml!");
			return;
		}

		SAXBuilder reader = new SAXBuilder();
		// do not resolve external entities or DTDs
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		try {
			Document doc = reader.build(file);
			Element root = doc.getRootElement();
			// The root element must be named "root", the same as XMLROOT_NAME.
			if (!root.getName().equals("root")) {
				logger.error("Can't parse rfcheck.xml!");
				return;
			}
			Element powers = root.getChild("powers");
			Element channels = root.getChild("channels");
			// Both the powers and channels sections are required.
			if (powers == null || channels == null || powers.getChildren() == null || channels.getChildren() == null) {
				logger.error("Can't parse rfcheck.xml!2");
				return;
			}

			Iterator powersIterator = powers.getChildren().iterator();
			List<Power> powerList = new ArrayList<Power>();
			List<Channel> channelList = new ArrayList<Channel>();
			// Each child of powers needs integer max, min and level attributes. A missing or
			// non-integer value throws NumberFormatException, which the catch below absorbs.
			while (powersIterator.hasNext()) {
				Element power = (Element) powersIterator.next();
				Power powerModel = new Power();
				powerModel.setPowerMax(Integer.parseInt(power.getAttributeValue("max")));
				powerModel.setPowerMin(Integer.parseInt(power.getAttributeValue("min")));
				powerModel.setLevel(Integer.parseInt(power.getAttributeValue("level")));
				powerList.add(powerModel);
			}

			Iterator channelsIterator = channels.getChildren().iterator();
			while (channelsIterator.hasNext()) {
				Element channel = (Element) channelsIterator.next();
				String name = channel.getAttributeValue("name");
				int id = Integer.parseInt(channel.getAttributeValue("id"));
				Channel channelModel = new Channel();
				channelModel.setName(name);
				channelModel.setId(id);
				List<Freqband> freqbandList = new ArrayList<Freqband>();
				// Every child element of a channel is read as a frequency band, and every child of
				// a band as a power limit; tag names are not checked.
				Iterator freqbandsIterator = channel.getChildren().iterator();
				while (freqbandsIterator.hasNext()) {
					Element freqband = (Element) freqbandsIterator.next();
					Freqband freqbandModel = new Freqband();
					freqbandModel.setFreqMax(Double.parseDouble(freqband.getAttributeValue("freqmax")));
					freqbandModel.setFreqMin(Double.parseDouble(freqband.getAttributeValue("freqmin")));
					freqbandModel.setRefdb(Double.parseDouble(freqband.getAttributeValue("refdb")));
					freqbandModel.setRefwatt(Double.parseDouble(freqband.getAttributeValue("refwatt")));
					List<PowerLimit> powerLimitList = new ArrayList<PowerLimit>();
					Iterator powerLimitIterator = freqband.getChildren().iterator();
					while (powerLimitIterator.hasNext()) {
						Element p = (Element) powerLimitIterator.next();
						PowerLimit powerLimit = new PowerLimit();
						powerLimit.setLevel(Integer.parseInt(p.getAttributeValue("level")));
						powerLimit.setMaxDuty(Double.parseDouble(p.getAttributeValue("maxDuty")));
						powerLimitList.add(powerLimit);
					}
					freqbandModel.setPowerLimits(powerLimitList);
					freqbandList.add(freqbandModel);
				}
				channelModel.setFreqbands(freqbandList);
				channelList.add(channelModel);
			}

			// The lists are set only after the whole file has parsed, so a failure part way leaves
			// both unset.
			rfCheck.setChannels(channelList);
			rfCheck.setPowers(powerList);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Can't read rfcheck.xml!3");
		}
	}
	
	/**
	 * Tests value against the interval from min to max, with type choosing which ends are
	 * included. A value within 1e-9 of an end counts as that end. For example, with DOUBLE_LEFT,
	 * min 10 and max 20: 10.0000000001 is in, 15 is in, and 20 is out.
	 */
	private boolean isContainforDouble(double value, double min, double max, int type) {
		boolean rt = false;
		logger.info("value = "+value+" min = "+min+" max = "+max);
		// type must be one of the four codes 1 to 4.
		if(type<=0||type>4) {
			logger.error("isContainforDouble type error! type = "+type);
			return rt;
		}
		double subofMin = Math.abs(value - min);
		double subofMax = Math.abs(value - max);
		double s = 1e-9;
		// min is tested before max, so when the two ends lie within 1e-9 of each other the rule
		// for min decides.
		if(subofMin<s) {
			if(type == RfCorrConstant.DOUBLE_LEFT|| type == RfCorrConstant.DOUBLE_LEFTANDRIGHT){
				rt=true;
				logger.info("isContainforDouble "+rt);
				return rt;
			}else if(type == RfCorrConstant.DOUBLE_RIGHT|| type == RfCorrConstant.DOUBLE_NONE) {
				rt=false;
				logger.info("isContainforDouble "+rt);
				return rt;
			}
		}else if(subofMax<s) {
			if(type == RfCorrConstant.DOUBLE_RIGHT|| type == RfCorrConstant.DOUBLE_LEFTANDRIGHT){
				rt=true;
				logger.info("isContainforDouble "+rt);
				return rt;
			}else if(type == RfCorrConstant.DOUBLE_LEFT|| type == RfCorrConstant.DOUBLE_NONE) {
				rt=false;
				logger.info("isContainforDouble "+rt);
				return rt;
			}
		}else {
			rt = (value>min && value<max);
			logger.info("isContainforDouble "+rt);
			return rt;
		}
		logger.info("isContainforDouble end "+rt);
		return rt;
	}
}
