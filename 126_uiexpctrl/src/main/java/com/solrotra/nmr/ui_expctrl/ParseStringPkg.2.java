package com.solrotra.nmr.ui_expctrl;

import com.solrotra.nmr.consolecomm.interfaces.IConsoleInterf;
import com.solrotra.nmr.consolecomm.interfaces.ILockInterface;
import com.solrotra.nmr.consolecomm.interfaces.IShimControl;
import com.solrotra.nmr.consolecomm.interfaces.ITuneControl;
import com.solrotra.nmr.consolecomm.log.UILog;
import com.solrotra.nmr.consolecomm.params.LockParam;
import com.solrotra.nmr.consolecomm.params.TuneParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.ui_expctrl.language.Messages;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Handlers that split pipe-delimited command packages, parse their parameters,
 * and pass them on to the console services or to the HTTP parse thread.
 */
public class ParseStringPkg {
	final Logger logger = LoggerFactory.getLogger(ParseStringPkg.class);
	/**
	 * When null, listener notifications are skipped. The console paths use it to reach the bundle
	 * context.
	 */
	HttpPkgParseThread httpParseThread = null;
	/**
	 * True routes lock, tune and shim packages to the listeners instead of the OSGi services.
	 */
	boolean isUIProg = true; //if the current program is ui program
	
	/**
	 * Requires exactly two fields, so a package with extra fields is rejected. Most handlers here
	 * accept at least the minimum instead. Parse and send failures are only logged.
	 */
	private void handleControlExtGasMinPressPkg(IConsoleInterf consoleService,String pkg){
		// split drops trailing empty strings, so "cmd|" yields one field and fails the count
		// check.
		String[] pkgParas = pkg.split("\\|");
		if (pkgParas.length != 2) {
			logger.error("parameter number is not 2 for ControlExtGasMinPressPkg");
			return;
		}
		try {
			int extGasMinPress =  Integer.parseInt(pkgParas[1]);
			logger.debug("extGasMinPress:"+extGasMinPress);
			if (!consoleService.controlExtGasMinPressure(extGasMinPress)) {
				logger.error("failed to send ControlExtGasMinPressPkg package");
			}
		} catch (Exception e) {
			logger.error("failed to parse or send ControlExtGasMinPressPkg package");
		}
	}
	
	private void handleControlExtGasMaxHumidityPkg(IConsoleInterf consoleService,String pkg){
		String[] pkgParas = pkg.split("\\|");
		if (pkgParas.length != 2) {
			logger.error("parameter number is not 2 for ControlExtGasMaxHumidityPkg");
			return;
		}
		try {
			int extGasMaxHumidity =  Integer.parseInt(pkgParas[1]);
			logger.debug("extGasMaxHumidity:"+extGasMaxHumidity);
			if (!consoleService.controlExtGasMaxHumidity(extGasMaxHumidity)) {
				logger.error("failed to send ControlExtGasMaxHumidityPkg package");
			}
		} catch (Exception e) {
			logger.error("failed to parse or send ControlExtGasMaxHumidityPkg package");
		}
	}
	
	/**
	 * Requires exactly three fields: closed counts, then decrease steps.
	 */
	private void handleControlInjectSpeedParamsPkg(IConsoleInterf consoleService,String pkg){
		String[] pkgParas = pkg.split("\\|");
		if (pkgParas.length != 3) {
			logger.error("parameter number is not 3 for ControlInjectSpeedParamsPkg");
			return;
		}
		try {
			int counts =  Integer.parseInt(pkgParas[1]);
			int steps =  Integer.parseInt(pkgParas[2]);
			logger.debug("InjectClosedCounts:"+counts);
			logger.debug("BearingDecreaseSteps:"+steps);
			if (!consoleService.controlInjectSpeed(counts, steps)) {
				logger.error("failed to send ControlInjectSpeedParamsPkg");
			}
		} catch (Exception e) {
			logger.error("failed to parse or send ControlInjectSpeedParamsPkg");
		}
	}
	
	/**
	 * Accepts two or more fields and ignores any field after index 1.
	 */
	private void handleRestartOneEmc(IConsoleInterf consoleService, String restartPackage) {
		String[] pkgParas = restartPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for restart one EMC");
			return;
		}
		try {
            int emcIndex = Integer.parseInt(pkgParas[1]);
			logger.debug("Restart EMC index:"+emcIndex);
			if (!consoleService.restartOneEMC(emcIndex)) {
				logger.error("failed to send restart one EMC");
			}
		} catch (Exception e) {
			logger.error("failed to parse or send restartOneEmc");
		}
	}
	
	/**
	 * Fields 2 to 8, seven in all, are rejoined with '|' for LockParam.parseLockParam. Fields
	 * after index 8 are ignored. For example, "cmd|true|a|b|c|d|e|f|g" gives "a|b|c|d|e|f|g".
	 */
	private void handleLockPkg(String lockPackage) {
		String[] pkgParas = lockPackage.split("\\|");
		if (pkgParas.length < 9) {
			logger.error("parameter number is less than 9 for lock");
			return;
		}
		try {
			// Boolean.parseBoolean never throws. Anything but "true", in any case, reads as false.
			boolean isLockOn =  Boolean.parseBoolean(pkgParas[1]);
			String lockParas = "";
			for (int i = 2; i < 9; i++) {
				lockParas += pkgParas[i]+"|";
			}
			// Strips the trailing '|' added by the loop. The loop always runs seven times, so the
			// string is not empty here.
			lockParas = lockParas.substring(0, lockParas.length()-1);
			LockParam lockPara = LockParam.parseLockParam(lockParas);
			logger.debug("lockPara is:"+lockPara.getString());
			if (lockPara != null) {
				// The UI program only forwards to the listeners (id 3) and never reaches the lock
				// service.
				if (isUIProg) { //ui program
					if (httpParseThread != null) {
						httpParseThread.notifyHttpDataListeners(3, 
								3, lockPara, isLockOn);
					}
					return;
				}
				
				ServiceReference<?> lockRef = 
						httpParseThread.getContext().getServiceReference(ILockInterface.class.getName());
				if (lockRef == null) {
					logger.error("lockRef == null");
					return;
				}
				ILockInterface lockService = (ILockInterface)httpParseThread.getContext().getService(lockRef);
				if (lockService == null) {
					logger.error("lockService == null");
					httpParseThread.getContext().ungetService(lockRef);
					return;
				}
				// On a Q2 console, switch2LockMode(false) runs before the lock command is sent.
				if(NMRGlobal.getInstance().isQ2ConsoleVersion()){
					lockService.switch2LockMode(false);
				}
				if (!lockService.sendLockCommand(isLockOn, lockPara)) {
					logger.error("failed to send lock control command");
				}
				httpParseThread.getContext().ungetService(lockRef);
			}
		} catch (Exception e) {
			logger.error("failed to parse lock package");
		}
	}
	
	/**
	 * Fields 2 to 6, five in all, are rejoined for TuneParam.parseTuneParam. isStartTune is only
	 * used on the console path. The UI listeners get id 5 with null as the second value.
	 */
	private void handleTunePkg(IConsoleInterf consoleService, String tunePackage) {
		String[] pkgParas = tunePackage.split("\\|");
		if (pkgParas.length < 7) {
			logger.error("parameter number is less than 7 for tune");
			return;
		}
		try {
			boolean isStartTune =  Boolean.parseBoolean(pkgParas[1]);
			String tuneParas = "";
			for (int i = 2; i < 7; i++) {
				tuneParas += pkgParas[i]+"|";
			}
			// Removes the trailing '|' from the fixed five-field loop.
			tuneParas = tuneParas.substring(0, tuneParas.length()-1);
			TuneParam tunePara = TuneParam.parseTuneParam(tuneParas);
			logger.debug("tunePara is:"+tunePara.getString());
			if (tunePara != null) {
				if (isUIProg) { //ui program
					if (httpParseThread != null) {
						httpParseThread.notifyHttpDataListeners(5,
								5, tunePara, null);
					}
					return;
				}
				
				ServiceReference<?> tuneRef = 
						httpParseThread.getContext().getServiceReference(ITuneControl.class.getName());
				if (tuneRef == null) {
					logger.error("tuneRef == null");
					return;
				}
				ITuneControl tuneService = (ITuneControl)httpParseThread.getContext().getService(tuneRef);
				if (tuneService == null) {
					logger.error("tuneService == null");
					httpParseThread.getContext().ungetService(tuneRef);
					return;
				}
				
				if (!tuneService.controlTune(isStartTune, tunePara)) {
					logger.error("failed to send tune control command");
				}
				httpParseThread.getContext().ungetService(tuneRef);
			}
		} catch (Exception e) {
			logger.error("failed to parse tune package");
		}
	}
	
	/**
	 * Listeners get the index even when controlSample returned false, in both the UI and the
	 * console program.
	 */
	private void handleControlSample(IConsoleInterf consoleService, String ctrlSamplePackage) {
		String[] pkgParas = ctrlSamplePackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for Controlling sample");
			return;
		}
		try {
			int cmdIndex = Integer.parseInt(pkgParas[1]);
			logger.debug("control sample:"+cmdIndex);
			if (!consoleService.controlSample(cmdIndex)) {
				logger.error("failed to send sample controlling package");
			}
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(67, 
						67, cmdIndex, cmdIndex);
			}
		} catch (Exception e) {
			logger.error("failed to parse or sample controlling package");
		}
	}
	
	/**
	 * Only the UI program forwards the status. Otherwise it is just logged.
	 */
	private void handleSampleStatus(String sampleStatusPackage) {
		String[] pkgParas = sampleStatusPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for sample status package");
			return;
		}
		try {
			// Any text other than "true", in any case, means the sample is out.
			boolean isSampleIn = Boolean.parseBoolean(pkgParas[1]);

			if (isSampleIn) {
				logger.debug("current sample status is sampleIn");
			} else {
				logger.debug("current sample status is sampleOut");
			}
			
			if (isUIProg) { //ui program
				if (httpParseThread != null) {
					httpParseThread.notifyHttpDataListeners(80, 
							80, isSampleIn, isSampleIn);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The target temperature is parsed as a short. A value outside -32768..32767, e.g. "40000",
	 * ends in the catch.
	 */
	private void handleVarTempPkg(IConsoleInterf consoleService, String varTempPackage) {
		String[] pkgParas = varTempPackage.split("\\|");
		if (pkgParas.length < 3) {
			logger.error("parameter number is less than 3 for vary temperature");
			return;
		}
		try {
			boolean isVarTemp = Boolean.parseBoolean(pkgParas[1]);
			short distTemp = Short.parseShort(pkgParas[2]);
			logger.debug("var temp is:"+isVarTemp + ", temp is:"+distTemp);
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(68, 
						68, isVarTemp, distTemp);
			}
		} catch (Exception e) {
			logger.error("failed to parse or send temperature controlling package");
		}
	}
	
	/**
	 * The value is forwarded to the listeners as id 69 with a null second value.
	 */
	private void handleCoolerPWMPkg(String coolerPWMPackage) {
		String[] pkgParas = coolerPWMPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for handleCoolerPWMPkg");
			return;
		}
		try {
			
			int coolerPWM = Integer.parseInt(pkgParas[1]);
			logger.debug("coolPower is : "+coolerPWM );
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(69, 
						69, coolerPWM, null);
			}
			
		} catch (Exception e) {
			logger.error("failed to parse or send temperature controlling package");
		}
	}
	
	/**
	 * Forwarded to the listeners as id 102. A non-numeric level is only logged.
	 */
	private void handleCoolerN2LevelPkg(String coolerN2LevelPackage) {
		String[] pkgParas = coolerN2LevelPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for coolerN2LevelPackage");
			return;
		}
		try {
			
			int coolerN2Level = Integer.parseInt(pkgParas[1]);
			logger.debug("coolerN2Level is : "+coolerN2Level );
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(102, 
						102, coolerN2Level, null);
			}
			
		} catch (Exception e) {
			logger.error("failed to parse or send temperature controlling package");
		}
	}
	
	/**
	 * Forwarded to the listeners as id 103 as a number, not a boolean.
	 */
	private void handleCoolerConnectedPkg(String coolerConnctedPackage) {
		String[] pkgParas = coolerConnctedPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for handleCoolerConnectedPkg");
			return;
		}
		try {
			
			int coolerConncted = Integer.parseInt(pkgParas[1]);
			logger.debug("coolerConncted is : "+coolerConncted );
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(103, 
						103, coolerConncted, null);
			}
			
		} catch (Exception e) {
			logger.error("failed to parse or send temperature controlling package");
		}
	}

	/**
	 * Needs at least three fields. Both values are passed on as raw strings without parsing.
	 */
	private void handleTempWarnInfoPkg(String tempWarnInfoPackage) {
		String[] pkgParas = tempWarnInfoPackage.split("\\|");
		if (pkgParas.length < 3) {
			logger.error("parameter number is less than 2 for handletempWarnInfoPackage");
			return;
		}
		try {
			
			String tempWarnInfo = pkgParas[1];
			String isWarnning = pkgParas[2];
			logger.debug("TempWarnInfo is : "+tempWarnInfo +",is warning:"+isWarnning );
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(104, 
						104, tempWarnInfo,isWarnning);
			}
			
		} catch (Exception e) {
			logger.error("failed to parse or send temperature controlling package");
		}
	}
	

	/**
	 * The spin rate is parsed as a short, so rates above 32767 fail in the catch.
	 */
	private void handleSpinPkg(IConsoleInterf consoleService, String spinPackage){
		String[] pkgParas = spinPackage.split("\\|");
		if (pkgParas.length < 3) {
			logger.error("parameter number is less than 3 for spin command");
			return;
		}
		try {
			boolean isSpin = Boolean.parseBoolean(pkgParas[1]);
			short distSpinRate = Short.parseShort(pkgParas[2]);
			logger.debug("spin is:"+isSpin + ", spin rate:"+distSpinRate);
			if (!consoleService.controlSpinRate(isSpin, distSpinRate)) {
				logger.error("failed to send spin rate controlling package");
			}	
		} catch (Exception e) {
			logger.error("failed to parse or send rate controlling package");
		}
		
	}
	
	/**
	 * Forwards the parsed flow to controlFlushCoolingGas.
	 */
	private void handleRFShimGasFlowPkg(IConsoleInterf consoleService, String spinPackage){
		String[] pkgParas = spinPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for spin RFShimGasFlow command");
			return;
		}
		try {
			int RFShimGasFlow =  Integer.parseInt(pkgParas[1]);
			logger.debug("spin RFShimGasFlow : "+RFShimGasFlow);
			if (!consoleService.controlFlushCoolingGas(RFShimGasFlow)) {
				logger.error("failed to send spin RFShimGasFlow controlling package");
			}	
		} catch (Exception e) {
			logger.error("failed to parse or send RFShimGasFlow controlling package");
		}
	}
	
	private void handleSampleGasFlowPkg(IConsoleInterf consoleService, String spinPackage){
		String[] pkgParas = spinPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for spin SampleGasFlowPkg command");
			return;
		}
		try {
			int sampleGasFlow =  Integer.parseInt(pkgParas[1]);
			logger.debug(" sampleGasFlow : "+sampleGasFlow);
			if (!consoleService.controlSampleGasFlow(sampleGasFlow)) {
				logger.error("failed to send spin VTGas controlling package");
			}	
		} catch (Exception e) {
			logger.error("failed to parse or send VTGas controlling package");
		}
	}
	
	private void handleInjectGasPkg(IConsoleInterf consoleService, String spinPackage){
		String[] pkgParas = spinPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for spin InjectGas command");
			return;
		}
		try {
			int injectGas =  Integer.parseInt(pkgParas[1]);
			logger.debug("spin injectGas:"+injectGas);
			if (!consoleService.controlInjectGas(injectGas)) {
				logger.error("failed to send spin InjectGas controlling package");
			}	
		} catch (Exception e) {
			logger.error("failed to parse or send InjectGas controlling package");
		}
	}
	
	private void handleEjectGasPkg(IConsoleInterf consoleService, String spinPackage){
		String[] pkgParas = spinPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for spin ejectGas command");
			return;
		}
		try {
			int ejectGas =  Integer.parseInt(pkgParas[1]);
			logger.debug("spin injectGas:"+ejectGas);
			if (!consoleService.controlEjectGas(ejectGas)) {
				logger.error("failed to send spin ejectGas controlling package");
			}	
		} catch (Exception e) {
			logger.error("failed to parse or send ejectGas controlling package");
		}
	}
	
	private void handleSuspendedGasPkg(IConsoleInterf consoleService, String spinPackage){
		String[] pkgParas = spinPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for spin suspendedGas command");
			return;
		}
		try {
			int suspendedGas =  Integer.parseInt(pkgParas[1]);
			logger.debug("spin suspendedGas:"+suspendedGas);
			if (!consoleService.controlsuspendedGas(suspendedGas)) {
				logger.error("failed to send spin suspendedGas controlling package");
			}	
		} catch (Exception e) {
			logger.error("failed to parse or send suspendedGas controlling package");
		}
	}
	
	/**
	 * Accepts two or more fields. Only the index at position 1 is used.
	 */
	private void handleReadEMCStatusPkg(IConsoleInterf consoleService, String readEMCStatusPackage) {
		String[] pkgParas = readEMCStatusPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for read EMC status package");
			return;
		}
		try {
			int emcIndex = Integer.parseInt(pkgParas[1]);
			logger.debug("read status of EMC index:"+emcIndex);
			if (!consoleService.readEMCStatus(emcIndex)) {
				logger.error("failed to send reading EMC status package");
			}
		} catch (Exception e) {
			logger.error("failed to parse or reading EMC status package");
		}
	}
	
	private void handleRestartOneEMCPkg(IConsoleInterf consoleService, String restartOneEMCPackage) {
		String[] pkgParas = restartOneEMCPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for restarting one EMC package");
			return;
		}
		try {
            int emcIndex = Integer.parseInt(pkgParas[1]);
			logger.debug("restart EMC index:"+emcIndex);
			if (!consoleService.restartOneEMC(emcIndex)) {
				logger.error("failed to send restarting one EMC package");
			}
		} catch (Exception e) {
			logger.error("failed to parse or restarting one EMC package");
		}
	}
	
	/**
	 * The field is trimmed so a value followed by whitespace or a line break still parses.
	 */
	private void handleStatusPkg(String statusPackage) {
		String[] pkgParas = statusPackage.split("\\|");
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for status Package");
			return;
		}
		try {
			int statusNo = Integer.parseInt(pkgParas[1].trim());
			logger.debug("statusNo is:"+statusNo);
			if (httpParseThread != null) {
				httpParseThread.notifyHttpDataListeners(1, 
						1, statusNo, null);
			}
		} catch (Exception e) {
			logger.error("failed to parse status package");
			e.printStackTrace();
		}
	}
	
	private void handleShimPkg(String shimPackage) {
		// Parses a shim package. The console program sends the values to the shim service, and the
		// UI program passes a joined summary to the listeners.
		String[] pkgParas = shimPackage.split("\\|");
		//channel count, one name=value entry per channel, then type, high resolution, LVDS mode and forced set flags
		if (pkgParas.length < 2) {
			logger.error("parameter number is less than 2 for shim");
			return;
		}
		int channelNumber;
		try {
			// The field is trimmed because Integer.parseInt rejects surrounding whitespace. A bad
			// count returns here, before any array is built.
			channelNumber = Integer.parseInt(pkgParas[1].trim());
		} catch (NumberFormatException e) {
			logger.error("failed to parse channel number for shim");
			return;
		}
		// A negative count is rejected here, so the arrays below are never created with a negative
		// size. With 2 channels the package must have exactly 8 fields, e.g.
		// "cmd|2|X=10|Y=-5|type=a|hr=true|lvds=false|forced=false".
		if (channelNumber < 0 || pkgParas.length != channelNumber+6) {
			logger.error("parameter number is not  match to channel number for shim");
			return;
		}
		try {
			String[] shimChannels = new String[channelNumber];
			Integer[] shimValues = new Integer[channelNumber];
			// Flag fields are key=value and only the text after the first '=' is used. A field
			// with no '=' throws ArrayIndexOutOfBoundsException, which the outer catch logs. The
			// flags compare with equals("true"), so "TRUE" reads as false, unlike
			// Boolean.parseBoolean elsewhere.
			String type = pkgParas[channelNumber+2].split("=",2)[1];
			boolean highResolution = pkgParas[channelNumber+3].split("=",2)[1].equals("true");
			boolean isLVDSMode = pkgParas[channelNumber+4].split("=",2)[1].equals("true");
			boolean isForcedSet = pkgParas[channelNumber+5].split("=",2)[1].equals("true");
			for (int i=0;i<channelNumber;i++) {
				logger.info("pkg :"+pkgParas[i+2]);
				// The limit of 2 keeps any further '=' in the value. Integer.parseInt then fails
				// on it and the whole package is dropped through the catch.
				String[] shimParas = pkgParas[i+2].split("=",2);
				if (shimParas.length != 2) {
					logger.error("failed to parse shim value: "+pkgParas[i+2]);
					return;
				}
				shimChannels[i] = shimParas[0];
				shimValues[i] = Integer.parseInt(shimParas[1]);
			}
			List<String> channelList = Arrays.asList(shimChannels);
			List<Integer> valueList = Arrays.asList(shimValues);
			// getService is paired with ungetService on the null-service return and the normal
			// return.
			if (!isUIProg) { //not ui program, send to console
				ServiceReference<?> shimRef = 
						httpParseThread.getContext().getServiceReference(IShimControl.class.getName());
				if (shimRef == null) {
					logger.error("shimRef == null");
					return;
				}
				
				IShimControl shimService = (IShimControl)httpParseThread.getContext().getService(shimRef);
				if (shimService == null) {
					logger.error("shimService == null");
					httpParseThread.getContext().ungetService(shimRef);
					return;
				}
				
				if (!shimService.setShimValues(channelList, valueList, type, highResolution, isLVDSMode, isForcedSet)) {
					logger.error("failed to send shim control command");
				}
				
				httpParseThread.getContext().ungetService(shimRef);
				return;
				
			} else {//ui program , send to ui
				String channel = "";
				String value = "";
				// Names and values are joined with '_' in channel order. For example, X=10 and
				// Y=-5 give "X_Y" and "10_-5", and zero channels give two empty strings.
				for (int i=0;i<channelNumber;i++) {
					channel += channelList.get(i);
					value += valueList.get(i);
					if (i != channelNumber-1) {
						channel += "_";
						value += "_";
					}
				}
				
				// The UI map carries type and highResolution but not the LVDS or forced-set flags.
				Map<String,String> shimInfoMap = new HashMap<String,String>();
				shimInfoMap.put("channel", channel);
				shimInfoMap.put("value", value);
				shimInfoMap.put("type", type);
				shimInfoMap.put("highResolution", String.valueOf(highResolution));
				
				UILog.debug(Messages.ParseStringPkg_Send_ShimValue_ToUI + channel
						+Messages.ParseStringPkg_ShimValue + value);
				
				if (httpParseThread != null) {
					httpParseThread.notifyHttpDataListeners(34,34, shimInfoMap, null);
				}
			}
		} catch (Exception e) {
			logger.error("failed to parse shim package");
		}
	}
}
