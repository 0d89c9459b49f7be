package com.solrotra.nmr.ui_expctrl;

import com.solrotra.nmr.consolecomm.interfaces.IConsoleInterf;
import com.solrotra.nmr.consolecomm.interfaces.IExpManageInterf;
import com.solrotra.nmr.consolecomm.interfaces.IGradShim1DInterface;
import com.solrotra.nmr.consolecomm.interfaces.IGradShim3DInterface;
import com.solrotra.nmr.consolecomm.interfaces.IShimControl;
import com.solrotra.nmr.consolecomm.interfaces.ITempControl;
import com.solrotra.nmr.consolecomm.interfaces.ITuneControl;
import com.solrotra.nmr.consolecomm.log.UILog;
import com.solrotra.nmr.consolecomm.params.ExpInfoParam;
import com.solrotra.nmr.consolecomm.params.MapperExpInfoParam;
import com.solrotra.nmr.consolecomm.params.SpinControlExpInfoParam;
import com.solrotra.nmr.consolecomm.params.TempControlExpInfoParam;
import com.solrotra.nmr.logging.LoggerFactory;
import java.util.LinkedHashMap;
import java.util.Map;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Handlers that parse pipe-delimited command packages and either forward
 * them to a console service or push the results to the UI through the
 * HTTP parse thread.
 */
public class ParseStringPkg {
	
	/**
	 * On the UI side, handlers push parsed values to httpParseThread listeners. On the other side,
	 * they look up console services through its bundle context.
	 */
	final Logger logger = LoggerFactory.getLogger(ParseStringPkg.class);
	HttpPkgParseThread httpParseThread = null;
	/**
	 * Non-UI branches call httpParseThread.getContext() without a null check, so httpParseThread
	 * must be set before they run.
	 */
	boolean isUIProg = true;

	private void handleSendProbeActPositionError2UIPkg(String pkg)
	{
		// The pipe is escaped because split takes a regex and a bare "|" would match the empty
		// string between every character. String.split also drops trailing empty fields, so "X|"
		// yields one element and fails the length check.
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 2)
		{
			logger.error("parameter number is not 2");
			return;
		}
		try
		{
			int probeNo = Integer.parseInt(paramPkg[1]);
			if (isUIProg && null != httpParseThread)
			{
				httpParseThread.notifyHttpDataListeners(149, 149,probeNo, null);
			}
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send SendHWFWVersion2uiPkg to UI.");
		}
	}
	
	/**
	 * The package content is not read. Only the notification is sent.
	 */
	private void handleSendThirdManufProbeInitOk2UIPkg(String pkg){
		try
		{
			if (isUIProg && null != httpParseThread)
			{
				httpParseThread.notifyHttpDataListeners(150, 150,null, null);
			}	
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send SendHWFWVersion2uiPkg to UI.");
		}
	}
	
	private void handleSetASCControlGasPkg(IConsoleInterf consoleService, String pkg){
		String[] pkgParas = pkg.split("\\|");
		if(pkgParas.length != 2){
			logger.error("parameter number is not 2 for ControlAutoSampleMode");
			return;
		}
		try{
			// Byte.parseByte accepts -128 to 127 only. A value such as "200" throws, and the catch
			// logs it.
			byte ascControlGas = Byte.parseByte(pkgParas[1]);
			logger.debug("ascControlGas:"+ ascControlGas);
			if(!consoleService.setASCControlGas(ascControlGas)){
				logger.error("failed to send ControlAutoSampleMode package");
			}
		}catch(Exception e){
			logger.error("failed to parse or send ControlAutoSampleMode package");
		}
	}
	/**
	 * This is a no-op in the UI program. Otherwise it asks the 1D gradient shim service for its
	 * parameters.
	 */
	private void handleAskGMapShimParams(){
		if (!isUIProg)
		{
			ServiceReference<?> gradShim1DRef = httpParseThread
						.getContext()
						.getServiceReference(
								IGradShim1DInterface.class.getName());
			if (gradShim1DRef == null)
			{
				logger.error("gradShim1DRef == null");
				return;
			}
			IGradShim1DInterface gradShim1dService = (IGradShim1DInterface) httpParseThread.getContext()
						.getService(gradShim1DRef);
			if (gradShim1dService == null)
			{
				logger.error("gradShim1dService == null");
				httpParseThread.getContext().ungetService(gradShim1DRef);
				return;
			}
			gradShim1dService.askGMapShimParams();
		}
	}
	private void handleSendGMapShimParams(String pkg){
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 2)
		{
			logger.error("parameter number is not 2");
			return;
		}
		try
		{
			// The second field is split on "_" and passed as an array. For example, "P|a_b_c"
			// sends {"a","b","c"}.
			String[] result=paramPkg[1].split("_");
			 if (isUIProg && null != httpParseThread)
			 {
				httpParseThread.notifyHttpDataListeners(147, 147, result, null);
			 }
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send SendHWFWVersion2uiPkg to UI.");
		}
	}
	private void handleGetMagicalParamValuePkg(String pkg){
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 2)
		{
			logger.error("parameter number is not 2");
			return;
		}
		
		// The field count is checked first, so a bad package is rejected on both sides before any
		// service lookup.
		if (!isUIProg)
		{
			ServiceReference<?> tuneRef = httpParseThread
						.getContext()
						.getServiceReference(ITuneControl.class.getName());
			if (tuneRef == null)
			{
				logger.error("tuneRef == null");
				return;
			}
			ITuneControl tuneService = (ITuneControl) httpParseThread
						.getContext().getService(tuneRef);
			if (tuneService == null)
			{
				logger.error("tuneService == null");
				httpParseThread.getContext().ungetService(tuneRef);
				return;
			}
			String paramIdentifier= paramPkg[1];
			if(!tuneService.getMagicalParamValue(paramIdentifier)){
				logger.error("failed to send GetMagicalParamValue command");
			}
			// The reference is released whether or not the command was sent.
			httpParseThread.getContext().ungetService(tuneRef);
		}
	}
	
	private void handleSendMagicalParamValue2UIPkg(String pkg){
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 3)
		{
			logger.error("parameter number is not 3");
			return;
		}
		try
		{
			if (isUIProg && null != httpParseThread)
			{
				// Both fields are passed through as strings without parsing.
				httpParseThread.notifyHttpDataListeners(151, 151,paramPkg[1], paramPkg[2]);
			}
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send MagicalParamValue to UI.");
		}	
	}
	
	private void handleSendSaveShimValue2ExpCtrl(String pkg){
		try{
			if(!isUIProg){
				logger.info("handle send ssh to expctrl command");
				String[] pkgParas = pkg.split("\\|");
				// Field counts are not checked here. A package with fewer than four fields throws
				// ArrayIndexOutOfBoundsException, which the catch below logs. For example,
				// "SSH|1|x=1,y=2|l=3" gives saveType 1, shims {x=1, y=2} and locks {l=3}.
				int saveType = Integer.parseInt(pkgParas[1]);
				String shimParams = pkgParas[2];
				String lockParams = pkgParas[3];
				// LinkedHashMap keeps entries in the order they arrive. A repeated key replaces
				// the earlier value but keeps its first position.
				Map<String,String> shimMap = new LinkedHashMap<String, String>();
				for (String shimParam : shimParams.split(",")) {
					String[] shimArr = shimParam.split("=");
					// Any entry without exactly one "=" stops the whole save without a log line.
					// An empty shim list also stops it, because "".split(",") yields one empty
					// entry whose split has length 1.
					if (shimArr.length != 2)
					{
						return;
					}
					shimMap.put(shimArr[0], shimArr[1]);
				}
				Map<String,String> lockMap = new LinkedHashMap<String, String>();
				for (String lockParam : lockParams.split(",")) {
					String[] lockArr = lockParam.split("=");
					if (lockArr.length != 2)
					{
						return;
					}
					lockMap.put(lockArr[0],lockArr[1]);
				}
				ServiceReference<?> shimRef = httpParseThread
							.getContext()
							.getServiceReference(IShimControl.class.getName());
				if (shimRef == null)
				{
					logger.error("shimRef == null");
					return;
				}
				IShimControl shimService = (IShimControl) httpParseThread
							.getContext().getService(shimRef);
				if (shimService == null)
				{
					logger.error("shimService == null");
					httpParseThread.getContext().ungetService(shimRef);
					return;
				}
				if(!shimService.saveShimValue2File(saveType, shimMap, lockMap)){
					logger.error("Failed to excute ssh command.");
				}
			}
		}catch(Exception e)
		{
			logger.error("failed to parse shim package");
		}
	}
	
	private void handleReadEMCSystemTimePkg(IConsoleInterf consoleService){
		try{
			logger.debug("handleReadEMCSystemTimePkg");
			if(!consoleService.readEMCSystemTime()){
				logger.error("failed to send ReadEMCSystemTimePkg");
			}
		}catch(Exception e){
			logger.error("failed to parse or send ReadEMCSystemTimePkg");
		}
	}
	
	private void handleSettingEMCSystemTimePkg(IConsoleInterf consoleService, String pkg){
		// Splitting happens before the try, but split itself does not throw on a non-null package.
		String[] pkgParas = pkg.split("\\|");
		// This needs at least two fields. Any fields after the time value are ignored.
		if(pkgParas.length < 2){
			logger.error("parameter number is less than 2 for SettingEMCSystemTime");
			return;
		}
		try{
			// The time is parsed as a long. A non-numeric or out-of-range value is logged by the
			// catch and not sent.
			long time = Long.parseLong(pkgParas[1]);
			logger.debug("SettingEMCSystemTime:"+ time);
			if(!consoleService.settingEMCSystemTime(time)){
				logger.error("failed to send SettingEMCSystemTime package");
			}
		}catch(Exception e){
			logger.error("failed to parse or send SettingEMCSystemTime package");
		}
	}
	
	private void handleSendTime2UI(String pkg){
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 2)
		{
			logger.error("parameter number is not 2");
			return;
		}
		try
		{
			long emcTime = Long.parseLong(paramPkg[1]);
			 if (isUIProg && null != httpParseThread)
			 {
				 httpParseThread.notifyHttpDataListeners(256, 256,emcTime, null);
			 }
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send handleSendTime2UI to UI.");
		}
	}
	private void handSendPrepareAutoSubmitFailed2UI(){
		// The UI notification is sent only when running as the UI program and a parse thread is
		// attached.
		if (isUIProg && null != httpParseThread)
		 {
			httpParseThread.notifyHttpDataListeners(153, 153,null, null);
		 }
	}
	private void handUpdateCtrlConfig(String pkg){
		try
		{
			String[] paramPkg = pkg.split("\\|");
			if (paramPkg.length < 3)
			{
				logger.error("parameter number is not 2");
				return;
			}
			String type = paramPkg[1];
			// Fields after the type are joined again with "|", so contents may contain pipes. For
			// example, "CFG|t|a|b" gives type "t" and contents "a|b". Trailing empty fields are
			// already lost, so "CFG|t|a|" gives contents "a".
			StringBuffer contents = new StringBuffer(paramPkg[2]);
			if(paramPkg.length > 3) {
				for (int i = 3; i < paramPkg.length; i++) {
					contents.append("|"+paramPkg[i]);
				}
			}
			// There is no isUIProg check, so this notifies listeners on both the UI and the non-UI
			// side.
			if (null != httpParseThread)
			{
				httpParseThread.notifyHttpDataListeners(263, 263,type, contents.toString());
			}
		}
		catch(Exception e)
		{
			logger.error("Failed to hand update ctrl config.");
		}
	}
	
	private void handAskCtrlConfig(String pkg){
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 2)
		{
			logger.error("parameter number is not 2.");
			return;
		}
		String type = paramPkg[1];
		if (null != httpParseThread)
		{
			httpParseThread.notifyHttpDataListeners(264, 264,type, null);
		}
	}
	
	private void handSendCtrlConfig2Ui(String pkg){
		String[] paramPkg = pkg.split("\\|");
		// This requires exactly three fields, so any contents holding a "|" are rejected here,
		// unlike in handUpdateCtrlConfig.
		if (paramPkg.length != 3)
		{
			logger.error("parameter number is not 2.");
			return;
		}
		String typeName = paramPkg[1];
		String contents = paramPkg[2];
		if (isUIProg && null != httpParseThread)
		{
			httpParseThread.notifyHttpDataListeners(265, 265,typeName, contents);
		}
	}
	
	private void handSendProbePosiSaveError2UI(String pkg){
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 2)
		{
			logger.error("parameter number is not 2");
			return;
		}
		try
		{
			int errorMessage = Integer.parseInt(paramPkg[1]);
			 if (isUIProg && null != httpParseThread)
			 {
				httpParseThread.notifyHttpDataListeners(259, 259,errorMessage, null);
			 }
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send handleSendTime2UI to UI.");
		}
	}
	
	private void handSendPneumaticConfigSetting2UI(String pkg){
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 3)
		{
			logger.error("handSendPneumaticConfigSetting2UI,parameter number is not 9");
			return;
		}
		try
		{
			int id = Integer.parseInt(paramPkg[1]);
			int value = Integer.parseInt(paramPkg[2]);
			logger.debug("PneumaticConfig,id="+id+", value="+value);
			if (isUIProg && null != httpParseThread)
			 {
				 httpParseThread.notifyHttpDataListeners(261,261,id, value);
			 }
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send handSendPneumaticConfigSetting2UI to UI.");
		}
	}
	
	private void handSendTempConfigSetting2UI(String pkg){
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 3)
		{
			logger.error("handSendPneumaticConfigSetting2UI,parameter number is not 9");
			return;
		}
		try
		{
			int id = Integer.parseInt(paramPkg[1]);
			int value = Integer.parseInt(paramPkg[2]);
			if (isUIProg && null != httpParseThread)
			 {
				httpParseThread.notifyHttpDataListeners(260,260,id, value);
			 }
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send handSendTempConfigSetting to UI.");
		}
	}
	
	private void handSendTempWorkStatus2UI(String pkg){
		String[] paramPkg = pkg.split("\\|");
		if (paramPkg.length != 4)
		{
			logger.error("handSendTempWorkStatus2UI,parameter number is not 9");
			return;
		}
		try
		{
			String controlStatus= paramPkg[1];
			String coolingStatus = paramPkg[2];
			String errorStatus = paramPkg[3];
			// The three status fields are joined with commas. For example, "S|1|0|2" sends
			// "1,0,2".
			String workStatusData= controlStatus+","+coolingStatus+","+errorStatus;
			logger.debug("Temp work Status:"+workStatusData);
			if (isUIProg && null != httpParseThread)
			 {
				httpParseThread.notifyHttpDataListeners(262,262,workStatusData, null);
			 }
		}
		catch(Exception e)
		{
			logger.error("Failed to parse or send handSendTempWorkStatus2UI to UI.");
		}
	}
	
	private void handleAskPneumaticWarningInfor(IConsoleInterf consoleService)
	{
		logger.debug("handle ask PneumaticWarningInfor pkg");
		if(!consoleService.askPneumaticWarningInfomation()){
			logger.error("failed to send handle ask PneumaticWarningInfor package");
		}
	}
	
	private void handleAskTempWarningInfor(IConsoleInterf consoleService){
		logger.debug("handle askTempWarningInformation pkg");
		if(!consoleService.askTempWarningInformation()){
			logger.error("failed to send handle askTempWarningInformation package");
		}
	}
	
	private void handleAskPneumaticConfigParams(IConsoleInterf consoleService){
		logger.debug("handle PneumaticConfigParam pkg");
		if(!consoleService.askPneumaticConfigParams()){
			logger.error("failed to send handle PneumaticConfigParam package");
		}
	}
	
	private void handleAskTempConfigParams(IConsoleInterf consoleService){
		logger.debug("handle ask TempConfigParams pkg");
		if(!consoleService.askTempConfigParams()){
			logger.error("failed to send handle ask TempConfigParams package");
		}
	}
	
	private void handleSendHaltPkg(){
		logger.info("handle send halt pkg.");
		// This fires only when the instance is not the UI program, the reverse of the handlers
		// that push results to the UI.
		if (!isUIProg && null != httpParseThread)
		{
			httpParseThread.notifyHttpDataListeners(272, 272,null, null);
		}
	}
	
	private void handleStopAllAutoExpsFinished(String pkg){
		logger.info("handle send halt pkg.");
		if (isUIProg && null != httpParseThread)
		{
			String[] paramPkg = pkg.split("\\|");
			if (paramPkg.length != 2)
			{
				logger.error("the pkg length is not 2");
				return;
			}
			httpParseThread.notifyHttpDataListeners(273, 273,paramPkg[1], null);
		}
	}
	
	private void handleSendPidTune(String pkg){
		logger.info("handle Send Pid Tune pkg");
		if (!isUIProg && null != httpParseThread)
		{
			String[] paramPkg = pkg.split("\\|");
			if(paramPkg.length != 3){
				logger.error("the pkg length is not 3");
				return;
			}
			// These parses sit outside any try block, so a NumberFormatException reaches the
			// caller instead of being logged here.
			int maxPidPwr = Integer.parseInt(paramPkg[1]);
			int maxOscPwr = Integer.parseInt(paramPkg[2]);
			logger.debug("maxPidPwr:"+maxPidPwr+",maxOscPwr"+maxOscPwr);
			ServiceReference ref = httpParseThread.getContext().getServiceReference(ITempControl.class.getName());
			if(ref == null){
				logger.error("ref == null");
				return;
			}
			ITempControl tempService = (ITempControl)httpParseThread.getContext().getService(ref);
			if(tempService == null){
				logger.error("tempService == null");
				return;
			}
			tempService.pidTune(maxPidPwr, maxOscPwr);
		}
	}
	
	private void handleSavePlcPidPkg(){
		logger.info("handle Send Pid Tune pkg");
		if (!isUIProg)
		{
			ServiceReference ref = httpParseThread.getContext().getServiceReference(ITempControl.class.getName());
			if(ref == null){
				logger.error("ref == null");
				return;
			}
			ITempControl tempService = (ITempControl)httpParseThread.getContext().getService(ref);
			if(tempService == null){
				logger.error("tempService == null");
				return;
			}
			tempService.savePlcPidValue();
		}
	}
	
	private void handleSendTempCtrlExp(String pkg){
		logger.info("handle Send temp control exp pkg");
		String[] paramPkg = pkg.split("\\|");
		if(paramPkg.length != 2){
			logger.error("The temp pkg is invalid!");
			return;
		}
		String tempParams = paramPkg[1];
		// A null result is treated as a parse failure, and nothing is sent to the temperature
		// service.
		TempControlExpInfoParam expInfoParam = TempControlExpInfoParam.parseTempInfo(tempParams);
		if(expInfoParam == null){
			logger.error("Failed to get temp information!");
			return;
		}
		ServiceReference ref = httpParseThread.getContext().getServiceReference(ITempControl.class.getName());
		if(ref == null){
			logger.error("ref == null");
			return;
		}
		ITempControl tempService = (ITempControl)httpParseThread.getContext().getService(ref);
		if(tempService == null){
			logger.error("tempService == null");
			return;
		}
		tempService.sendTempCtrlExp(expInfoParam);
		httpParseThread.getContext().ungetService(ref);
	}
	
	private void handSendSpinCtrlExp(String pkg){
		logger.info("handle Send spin control exp pkg");
		String[] paramPkg = pkg.split("\\|");
		if(paramPkg.length != 2){
			logger.error("The spin pkg is invalid!");
			return;
		}
		String spinParams = paramPkg[1];
		SpinControlExpInfoParam expInfoParam = SpinControlExpInfoParam.parseSpinParams(spinParams);
		if(expInfoParam == null){
			logger.error("Failed to get spin information!");
			return;
		}
		ServiceReference ref = httpParseThread.getContext().getServiceReference(IExpManageInterf.class.getName());
		if(ref == null){
			logger.error("ref == null");
			return;
		}
		IExpManageInterf expService = (IExpManageInterf)httpParseThread.getContext().getService(ref);
		if(expService == null){
			logger.error("tempService == null");
			httpParseThread.getContext().ungetService(ref);
			return;
		}
		if(!expService.submitExp(expInfoParam, expInfoParam.expMode, true)){
			logger.error("Failed to submit spin experiment!");
			UILog.error("Failed to submit spin experiment!");
		}
		httpParseThread.getContext().ungetService(ref);
	}
	
	private void handSendMapperExp(String pkg){
		logger.info("handle Send mapper exp pkg");
		String[] paramPkg = pkg.split("\\|");
		if(paramPkg.length != 2){
			logger.error("The mapper pkg is invalid!");
			return;
		}
		String mapperParams = paramPkg[1];
		// The mapper package is parsed into an ExpInfoParam, and a null result stops submission
		// before any service lookup.
		ExpInfoParam mapperExpInfo = MapperExpInfoParam.parseParam(mapperParams);
		if(mapperExpInfo == null){
			logger.error("mapperExpInfo == null");
			return;
		}
		ServiceReference ref = httpParseThread.getContext().getServiceReference(IExpManageInterf.class.getName());
		if(ref == null){
			logger.error("ref == null");
			return;
		}
		IExpManageInterf expService = (IExpManageInterf)httpParseThread.getContext().getService(ref);
		if(expService == null){
			logger.error("tempService == null");
			httpParseThread.getContext().ungetService(ref);
			return;
		}
		// A failed submission is reported both to the log and to the UI log.
		if(!expService.submitExp(mapperExpInfo, mapperExpInfo.expMode, true)){
			logger.error("Failed to submit mapper experiment!");
			UILog.error("Failed to submit mapper experiment!");
		}
		httpParseThread.getContext().ungetService(ref);
	}
	
	private void handGet3DCurrFiledData(String pkg){
		if (!isUIProg)
		{
			logger.debug("handleAskGMap3DDatasPkg");
			ServiceReference<?> gradShim3DRef = httpParseThread
						.getContext()
						.getServiceReference(
								IGradShim3DInterface.class.getName());
			if (gradShim3DRef == null)
			{
				logger.error("gradShim3DRef == null");
				return;
			}
			Object getGradShim3dRef = httpParseThread
						.getContext().getService(gradShim3DRef);
			if (getGradShim3dRef == null)
			{
				logger.error("getGradShim3dRef == null");
				httpParseThread.getContext().ungetService(gradShim3DRef);
				return;
			}
			// The reference is looked up by interface name, but the returned object is
			// type-checked before the cast. Every path after a successful getService reaches an
			// ungetService call.
			if (getGradShim3dRef instanceof IGradShim3DInterface)
			{
				IGradShim3DInterface getGMap3DDirsListService = (IGradShim3DInterface) getGradShim3dRef;
				String[] pkgParas = pkg.split("\\|");
				// The package is split only after the service is obtained, so a malformed package
				// still releases the reference before returning.
				if (pkgParas.length != 4)
				{
					logger.error(" the pkgParas of AskGMap3DDatas was wrong");
					httpParseThread.getContext().ungetService(gradShim3DRef);
					return;
				}
				// The three fields after the command name are passed through in order as strings.
				if (!getGMap3DDirsListService.getAndSend3DCurrFieldDatas2UI(
						pkgParas[1], pkgParas[2], pkgParas[3]))
				{
					logger.error("Failed to get 3d current field datas!");
				}
			}
			else
			{
				logger.error("getGradShim3dRef not instanceof IGradShim3DInterface");
			}
			// This release runs for both the matching and the non-matching branch.
			httpParseThread.getContext().ungetService(gradShim3DRef);
		}
	}
}
