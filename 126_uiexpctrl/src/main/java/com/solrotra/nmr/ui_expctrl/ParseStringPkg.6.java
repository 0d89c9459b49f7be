package com.solrotra.nmr.ui_expctrl;
import com.solrotra.nmr.consolecomm.interfaces.IConsoleInterf;
import com.solrotra.nmr.consolecomm.interfaces.IExpManageInterf;
import com.solrotra.nmr.consolecomm.interfaces.IGradShim1DInterface;
import com.solrotra.nmr.consolecomm.interfaces.ITuneControl;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.params.ExpInfoParam;
import com.solrotra.nmr.consolecomm.params.RemoveAutoExpResultParam;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Handlers that parse pipe-separated text packages and either forward them to
 * the UI listeners or act on the console services.
 */
public class ParseStringPkg {

	final Logger logger = LoggerFactory.getLogger(ParseStringPkg.class);
	
	/**
	 * Supplies the bundle context and the listener fan-out. Several handlers dereference it
	 * without a null check, so it must be set before they run.
	 */
	HttpPkgParseThread httpParseThread = null;
	
	/**
	 * Role flag for this instance. True handles packages meant for the UI, false handles those for
	 * the other side. Almost every handler returns early when its role does not match, so the same
	 * package text can safely reach both sides.
	 */
	boolean isUIProg = true;
	
	public void handleStopAutoExpsPkg()
	{
		if(isUIProg) return;
		logger.debug("handleStopAutoExpsPkg");
		if(httpParseThread != null)
		{
			httpParseThread.notifyHttpDataListeners(40, 40,null,null);
		}
	}
	
	private void handleStopAutoLockPkg(String pkg){
		try{
			// Every successful getServiceReference/getService pair must end in ungetService,
			// including when getService returns null. Otherwise the service's use count stays
			// raised.
			ServiceReference<?> stopALockRef = httpParseThread.getContext().getServiceReference(IExpManageInterf.class.getName());
			if(stopALockRef == null)
			{
				logger.error("stopALockRef == null");
				return;
			}
			IExpManageInterf stopALockService = (IExpManageInterf)httpParseThread.getContext().getService(stopALockRef);
			if(stopALockService == null)
			{
				logger.error("stopALockService == null");
				httpParseThread.getContext().ungetService(stopALockRef);
				return;
			}
			if(!stopALockService.stopExp(102)){
				logger.error("stop auto lock failed");
			}
			httpParseThread.getContext().ungetService(stopALockRef);
		}catch(Exception e){
			logger.error("stop auto lock failed");
		}
	}
	
	private void handleMoveExpPkg(String pkg)
	{
		// The pipe must be escaped because split takes a regex. String.split also drops trailing
		// empty fields, so "X|5|" gives length 2 and fails the exact-length check rather than
		// yielding an empty operator.
		String[] pkgs = pkg.split("\\|");
		// The length check comes before the role check. A bad number in fields 1 or 2 throws
		// NumberFormatException to the caller, since there is no try here.
		if(pkgs.length != 3)
		{
			return;
		}
		if(isUIProg)
			return;
		long expNo = Long.parseLong(pkgs[1]);
		int   operator = Integer.parseInt(pkgs[2]);
		logger.debug("handle move exp pkg");
		if(httpParseThread != null)
		{
			httpParseThread.notifyHttpDataListeners(49, 49,expNo,operator);
		}
	}
	
	/**
	 * The package content is ignored; only arrival matters.
	 */
	private void handleAutoZ0FinishedPkg(String pkg)
	{
		if(isUIProg == false)
			return;
		if(httpParseThread == null)
			return;
		
		httpParseThread.notifyHttpDataListeners(50, 50, null, null);
	}
		
	private void handleUpdateMap3DPkg(String pkg)
	{
		logger.debug("handle showmap3d " + pkg);
		
		try{
			String[] pkgParas = pkg.split("\\|");
			// Only field 1 is used. A package without it throws inside the try and is just logged.
			String filePath = pkgParas[1];			
			
			if(isUIProg == false)
				return;
			
			if(httpParseThread == null)
				return;
			
			httpParseThread.notifyHttpDataListeners(52, 52, filePath, true);
		}
		catch(Exception e)
		{
			logger.error("failed to send showgmap1d package");
		}
	}
	
	private void handleLsfrqPkg(String pkg)
	{
		logger.debug("handle lsfrq " + pkg);
		
		try{
			String[] pkgParas = pkg.split("\\|");
			String imBefore = pkgParas[1];
			String imAfter = pkgParas[2];			
			
			if(isUIProg == false)
				return;
			
			if(httpParseThread == null)
				return;
			
			httpParseThread.notifyHttpDataListeners(51, 51, imBefore, imAfter);
		}
		catch(Exception e)
		{
			logger.error("failed to send lsfrq package");
		}
	}
	
	private void handleDrxNcoPhPkg(String pkg)
	{
		logger.debug("handle drx nco phase " + pkg);
		
		try{
			String[] pkgParas = pkg.split("\\|");
			String strDrxNo = pkgParas[1];
			String strNcoDeltaPhase = pkgParas[2];			
			// Parsing runs before the role check, so a malformed package is caught and logged on
			// both sides, even where it would be ignored.
			int drxNo = Integer.parseInt(strDrxNo);
			double ncoDeltaPhase = Double.parseDouble(strNcoDeltaPhase);
			
			if(isUIProg == true)
				return;
			
			if(httpParseThread == null)
				return;
			
			httpParseThread.notifyHttpDataListeners(324, 324, drxNo, ncoDeltaPhase);
		}
		catch(Exception e)
		{
			logger.error("failed to handle drx delta phase package");
		}
	}
	
	private void handleSTMPropertyChangePkg(String pkg)
	{
		logger.debug("handle stmPropertyChangePkg " + pkg);
		
		try{
			String[] pkgParas = pkg.split("\\|");
			String propertyName = pkgParas[1];
			// The value is passed on as the raw string. Listeners must do any conversion
			// themselves.
			Object value = pkgParas[2];			
			
			if(isUIProg == true)
				return;
			
			if(httpParseThread == null)
				return;
			
			httpParseThread.notifyHttpDataListeners(53, 53, propertyName, value);
		}
		catch(Exception e)
		{
			logger.error("failed to handle stmPropertyChangePkg");
		}
	}
	
	private void handleCurrentSlotPkg(String pkg)
	{
		logger.debug("handle current slot " + pkg);
		if(isUIProg == true){
			String[] pkgParas = pkg.split("\\|");
			// Field order on the wire is slot at index 1 and section at index 2. The listener
			// receives them reversed, section first. For example, "X|3|1" notifies section 1, slot
			// 3.
			String section = pkgParas[2];
			String slot = pkgParas[1];
			int sectionNo = Integer.parseInt(section);
			int slotNo = Integer.parseInt(slot);
			
			if(httpParseThread != null)
				httpParseThread.notifyHttpDataListeners(54, 54, sectionNo, slotNo);
		}else{
			if(httpParseThread != null)
				httpParseThread.notifyHttpDataListeners(54, 54, null, null);
		}	
	}
 

	
	public void handleAskDequeStatusPkg()
	{
		if(isUIProg == true)
			return;
		if(httpParseThread == null)
			return;
		httpParseThread.notifyHttpDataListeners(55, 55, null, null);
	}
	
	public void handleRemoveAutoExpPkg(String pkg)
    {
        if(isUIProg == true)
        {
            return;
        }
        ExpInfoParam expInfo = new ExpInfoParam();
        // Needs at least four fields; extra fields are ignored. Too few fields, or a non-numeric
        // operation, throws to the caller.
        String[] pkgParas = pkg.split("\\|");
        String nmrFilePath = pkgParas[1];
        String inFilePath = pkgParas[2];
        String operationString = pkgParas[3];
        int operation =  Integer.parseInt(operationString);
        expInfo.nmrFilePath = nmrFilePath;
        expInfo.inFilePath = inFilePath;
        if(httpParseThread != null)
        {
            httpParseThread.notifyHttpDataListeners(57, 57, expInfo, operation);
        }
    }
	public void handleRemoveAutoExpResultPkg(String pkg)
    {
        if(isUIProg == false)
        {
            return;
        }
        ExpInfoParam expInfo = new ExpInfoParam();
        String[] pkgParas = pkg.split("\\|");
        String nmrFilePath = pkgParas[1];
        String inFilePath = pkgParas[2];
        String operationString = pkgParas[3];
        String resultString = pkgParas[4];
        // The message field is only read when result is 1. Such a package has six fields,
        // otherwise five, and msg stays empty. Any other result with a missing sixth field is
        // fine, but result 1 without it throws out of this method.
        String msg = "";
        int operation =  Integer.parseInt(operationString);
        expInfo.nmrFilePath = nmrFilePath;
        expInfo.inFilePath = inFilePath;
        int result = Integer.parseInt(resultString);
        if(result==1){
            msg=pkgParas[5];
        }
        RemoveAutoExpResultParam param=new RemoveAutoExpResultParam();
        param.setResult(result);
        param.setOperation(operation);
        param.setMsg(msg);
        if(httpParseThread != null)
        {
            httpParseThread.notifyHttpDataListeners(64, 64, expInfo, param);
        }
    }
	
	/**
	 * No role check, so this acts on whichever side receives it. It needs exactly three fields:
	 * side flag and speed. A null httpParseThread raises an exception that the catch only logs.
	 */
	private void handleMatchDriveMotorPkg(String pkg)
	{
		
		String[] pkgParas = pkg.split("\\|");
		try{
			if(pkgParas.length != 3)
				return;
		
			boolean isLeft = Boolean.parseBoolean(pkgParas[1]);
			int speed = Integer.parseInt(pkgParas[2]);
			ServiceReference<?> tuneRef =  httpParseThread.getContext().getServiceReference(ITuneControl.class.getName());
			if(tuneRef == null)
			{
				logger.error("tuneRef == null");
				return;
			}
					
			ITuneControl tuneService = (ITuneControl)httpParseThread.getContext().getService(tuneRef);
			if(tuneService == null)
			{
				logger.error("tuneService == null");
				httpParseThread.getContext().ungetService(tuneRef);
				return;
			}
			
			if(tuneService.controlMatchDriveMotor(isLeft, speed) == false)
			{
				logger.error("failed to control tune drive motor");
			}
			httpParseThread.getContext().ungetService(tuneRef);
		}
		catch(Exception e)
		{
			logger.error("failed to control tune drive motor");
		}
	}
	/**
	 * Same rules as the match-drive handler: either side, exactly three fields, and failures are
	 * logged, not rethrown.
	 */
	private void handleTuneDriveMotorPkg(String pkg)
	{
		String[] pkgParas = pkg.split("\\|");
		try{
			if(pkgParas.length != 3)
				return;
		
			boolean isLeft = Boolean.parseBoolean(pkgParas[1]);
			int speed = Integer.parseInt(pkgParas[2]);
			ServiceReference<?> tuneRef =  httpParseThread.getContext().getServiceReference(ITuneControl.class.getName());
			if(tuneRef == null)
			{
				logger.error("tuneRef == null");
				return;
			}
					
			ITuneControl tuneService = (ITuneControl)httpParseThread.getContext().getService(tuneRef);
			if(tuneService == null)
			{
				logger.error("tuneService == null");
				httpParseThread.getContext().ungetService(tuneRef);
				return;
			}
			
			if(tuneService.controlTuneDriveMotor(isLeft, speed) == false)
			{
				logger.error("failed to control match drive motor");
			}
			httpParseThread.getContext().ungetService(tuneRef);
		}
		catch(Exception e)
		{
			logger.error("failed to control tune drive motor");
		}
	}
	
	private void handleCycleExpParam(String pkg)
	{
		if(isUIProg == true)
			return;
		String[] pkgParas = pkg.split("\\|");
		if(pkgParas.length != 5)
		{
			logger.error("package length is not 5");
			return;
		}
		String nmrFilePath = pkgParas[1];
		String inFilePath = pkgParas[2];
		String paraName = pkgParas[3];
		String paraValue = pkgParas[4];
		// Order inside each list is fixed: data path list is nmr file then in file, param list is
		// name then value. Listeners read them by position.
		List<String> listDataPath = new ArrayList<String>();
		List<String> listParamInfo = new ArrayList<String>();
		listDataPath.add(nmrFilePath);
		listDataPath.add(inFilePath);
		listParamInfo.add(paraName);
		listParamInfo.add(paraValue);
		
		if(httpParseThread != null)
		{
			httpParseThread.notifyHttpDataListeners(81,81, listDataPath, listParamInfo);
		}
	}
	
	private void handleCancelSTMPkg(String pkg){
		if(isUIProg)
			return;
		logger.debug("handleStopSTMExpPkg");
		// There is no try block here. A null httpParseThread, or an exception from the service,
		// propagates to the caller.
		ServiceReference<?> expCtrlRef = httpParseThread.getContext().getServiceReference(IExpManageInterf.class.getName());
		if(expCtrlRef == null)
		{
			logger.error("expCtrlRef == null");
			return;
		}
		
		IExpManageInterf stopSmartService = (IExpManageInterf) 
				httpParseThread.getContext().getService(expCtrlRef);
		
		if(stopSmartService == null)
		{
			logger.error("stopSTMExpService == null");
			httpParseThread.getContext().ungetService(expCtrlRef);
			return;
		}
		
		if(!stopSmartService.stopExp(101)){
			logger.error(" stop stm failed");
		}
		
		httpParseThread.getContext().ungetService(expCtrlRef);
	}
	/**
	 * The console service comes from the caller. Boolean.parseBoolean is true only for "true" in
	 * any case; any other text turns suspend off.
	 */
	private void handleMagnetSuspendPkg(IConsoleInterf consoleService, String pkg)
	{
		logger.debug("handleMagnetSuspendPkg: " + pkg);
		String[] pkgParas = pkg.split("\\|");
		if(pkgParas.length != 2)
		{
			logger.error("package length is not 2");
			return;
		}
		boolean isSuspendOn = Boolean.parseBoolean(pkgParas[1]);
		
		if(isUIProg == false)
		{
			consoleService.setMagnetSuspendOnOff(isSuspendOn);
		}
	}
	
	private void handReConfigSys(String pkg)
	{
		logger.debug("handleReConfigSys: " + pkg);
		String[] pkgParas = pkg.split("\\|");
		if(pkgParas.length != 5)
		{
			logger.error("package length is not 5");
			return;
		}
		// This rebuilds the four payload fields exactly as received, e.g. "X|a|b|c|d" gives
		// "a|b|c|d". No field can contain a pipe, since the split would already have cut it.
		String params = pkgParas[1] + "|" + pkgParas[2] + "|" + pkgParas[3] + "|" + pkgParas[4];
		if(isUIProg == false && httpParseThread != null)
		{
			httpParseThread.notifyHttpDataListeners(82, 82, params,null);
		}
	}
	private void handConfigLanguage(String pkg)
	{
		
		// Exactly two fields are required. The language text is passed on unchecked.
		String[] pkgParas = pkg.split("\\|");
		if(pkgParas.length != 2)
		{
			logger.error("package length is not 2");
			return;
		}
		String language = pkgParas[1];
		if(isUIProg == false && httpParseThread != null)
		{
			httpParseThread.notifyHttpDataListeners(83, 83, language,null);
		}
	}
	
	private void handRestartExpCtrl(String pkg)
	{
		if(isUIProg == false && httpParseThread != null)
		{
			httpParseThread.notifyHttpDataListeners(84, 84, null,null);
		}
	}
	private void handGMap1DDirList(String pkg)
	{
		if(isUIProg ==true)
			return;
		logger.debug("handleGetGMap1DDirsListPkg");
		
		ServiceReference<?> gradShim1DRef = httpParseThread.getContext().getServiceReference(IGradShim1DInterface.class.getName());
		if(gradShim1DRef == null)
		{
			logger.error("gradShim1DRef == null");
			return;
		}
		
		Object getGradShim1dRef = httpParseThread.getContext().getService(gradShim1DRef);
		if(getGradShim1dRef == null)
		{
			logger.error("getGradShim1dRef == null");
			httpParseThread.getContext().ungetService(gradShim1DRef);
			return;
		}
		if(getGradShim1dRef instanceof IGradShim1DInterface)
		{
			IGradShim1DInterface getGMap1DDirsListService = (IGradShim1DInterface)getGradShim1dRef;
			
			// The package is validated only after the service is obtained, so this early return
			// has to release it too. The final ungetService covers both the instanceof and
			// non-instanceof paths.
			String[] pkgParas = pkg.split("\\|");
			if(pkgParas.length != 2)
			{
				logger.error(" the pkgParas of getting GMap1D list wrong");
				httpParseThread.getContext().ungetService(gradShim1DRef);
				return;
			}
			if(!getGMap1DDirsListService.getGrad1DMapPathDirs(pkgParas[1]))
			{
				logger.error(" get GMap1D Dirs List Failed");
				UILogs.error("Failed to get 1D gradient map directory!");
			}
		}
		else
		{
			logger.error("getGradShim1dRef not instanceof IGradShim1DInterface");
		}

		httpParseThread.getContext().ungetService(gradShim1DRef);
	}
	
	private void handSendGMap1DDirList(String pkg)
	{
		logger.debug("handle send grad map 1d dirs " + pkg);
		
		try{
			if(isUIProg == false)
				return;
			String[] pkgParas = pkg.split("\\|");
			String[] gmap1dDirList=null;
			
			// On a malformed package the listener is still notified, with a null list, so it hears
			// that no field map exists instead of waiting. split never returns null, so only the
			// length test matters.
			if(pkgParas==null||pkgParas.length!= 2) {
				if(httpParseThread != null)
				{
					httpParseThread.notifyHttpDataListeners(85,85, gmap1dDirList, null);
				}
				logger.error("the current solvent has no field map");
				return;
			}
			else
				gmap1dDirList = pkgParas[1].split(",");
			
			if(isUIProg == true && httpParseThread != null)
			{
				httpParseThread.notifyHttpDataListeners(85,85, gmap1dDirList, null);
			}
		}
		catch(Exception e)
		{
			logger.error("handle send grad map 1d dirs");
		}
	}
	public void handASKGMap1DData(String pkg)
	{
		if(isUIProg ==true)
			return;
		logger.debug("handleGetGMap1DDatasPkg");
		
		ServiceReference<?> gradShim1DRef = httpParseThread.getContext().getServiceReference(IGradShim1DInterface.class.getName());
		if(gradShim1DRef == null)
		{
			logger.error("gradShim1DRef == null");
			return;
		}
		
		Object getGradShim1dRef = httpParseThread.getContext().getService(gradShim1DRef);
		if(getGradShim1dRef == null)
		{
			logger.error("getGradShim1dRef == null");
			httpParseThread.getContext().ungetService(gradShim1DRef);
			return;
		}
		if(getGradShim1dRef instanceof IGradShim1DInterface)
		{
			IGradShim1DInterface getGMap1DDirsListService = (IGradShim1DInterface)getGradShim1dRef;
			
			String[] pkgParas = pkg.split("\\|");
			if(pkgParas.length != 3)
			{
				logger.error(" the pkgParas of getting GMap1D datas wrong");
				httpParseThread.getContext().ungetService(gradShim1DRef);
				return;
			}
			if(!getGMap1DDirsListService.getGMap1DDatas(pkgParas[1],pkgParas[2])){
				logger.error("  get GMap1D datas Failed");
			}
			
		}
		else
		{
			logger.error("getGradShim1dRef not instanceof IGradShim1DInterface");
		}

		httpParseThread.getContext().ungetService(gradShim1DRef);
	}
	private void handSendGMap1DData2UI(String pkg)
	{
		logger.debug("handle send grad map 1d dirs " + pkg);
		
		try{
			String[] pkgParas = pkg.split("\\|");
			String[] gmap1dDirs=null;	
			if(pkgParas==null||pkgParas.length!= 2) {
				if(isUIProg== true && httpParseThread != null)
					httpParseThread.notifyHttpDataListeners(86,86, gmap1dDirs, null);
				
				logger.error("field map's data is invalid");
				return;
			}
			else
				 gmap1dDirs = pkgParas[1].split("_");
			
			if(isUIProg== true && httpParseThread != null)
			httpParseThread.notifyHttpDataListeners(86,86, gmap1dDirs, null);
		}
		catch(Exception e)
		{
			logger.error("failed to handle send grad map 1d datas");
		}
	}
	
	private void handASKGMap1DParams(String pkg)
	{
		if(isUIProg ==true)
			return;
		logger.debug("handle ask Gmap1D params");
		
		ServiceReference<?> gradShim1DRef = httpParseThread.getContext().getServiceReference(IGradShim1DInterface.class.getName());
		if(gradShim1DRef == null)
		{
			logger.error("gradShim1DRef == null");
			return;
		}
		
		Object getGradShim1dRef = httpParseThread.getContext().getService(gradShim1DRef);
		if(getGradShim1dRef == null)
		{
			logger.error("getGradShim1dRef == null");
			httpParseThread.getContext().ungetService(gradShim1DRef);
			return;
		}
		if(getGradShim1dRef instanceof IGradShim1DInterface)
		{
			IGradShim1DInterface getGMap1DDirsListService = (IGradShim1DInterface)getGradShim1dRef;
			
			String[] pkgParas = pkg.split("\\|");
			if(pkgParas.length != 3)
			{
				logger.error(" the pkgParas of asking Gmap1D params wrong");
				httpParseThread.getContext().ungetService(gradShim1DRef);
				return;
			}
			if(!getGMap1DDirsListService.aksGMap1DParams(pkgParas[1],pkgParas[2])){
				logger.error("  ask Gmap1D params Failed");
			}
		}
		else
		{
			logger.error("getGradShim1dRef not instanceof IGradShim1DInterface");
		}
		httpParseThread.getContext().ungetService(gradShim1DRef);
	}
	private void handSendGMap1DParams2UI(String pkg)
	{
		logger.debug("handle send grad map 1d dirs " + pkg);
		
		try{
			if(isUIProg == false)
				return;
			String[] pkgParas = pkg.split("\\|");
			// Both the invalid and valid cases notify the listener. The null pair marks invalid
			// data.
			if(pkgParas==null||pkgParas.length!= 3)
			{
				if(httpParseThread != null)
				{
					httpParseThread.notifyHttpDataListeners(87,87, null, null);
				}
				logger.error("field map's data is invalid");
				return;
			}
			
			if(httpParseThread != null)
			{
				httpParseThread.notifyHttpDataListeners(87,87, pkgParas[1], pkgParas[2]);
			}
		}
		catch(Exception e)
		{
			logger.error("failed to handle send grad map 1d params");
		}
	}
	
	private void handSetDefaultGMap1d(String pkg)
	{
		if(isUIProg ==true)
			return;
		logger.debug("handleGetGMap1DDatasPkg");
		
		ServiceReference<?> gradShim1DRef = httpParseThread.getContext().getServiceReference(IGradShim1DInterface.class.getName());
		if(gradShim1DRef == null)
		{
			logger.error("gradShim1DRef == null");
			return;
		}
		
		Object getGradShim1dRef = httpParseThread.getContext().getService(gradShim1DRef);
		if(getGradShim1dRef == null)
		{
			logger.error("getGradShim1dRef == null");
			httpParseThread.getContext().ungetService(gradShim1DRef);
			return;
		}
		if(getGradShim1dRef instanceof IGradShim1DInterface)
		{
			IGradShim1DInterface getGMap1DDirsListService = (IGradShim1DInterface)getGradShim1dRef;
			
			String[] pkgParas = pkg.split("\\|");
			if(pkgParas.length != 4)
			{
				logger.error(" the pkgParas of setting default Gmap1d wrong");
				httpParseThread.getContext().ungetService(gradShim1DRef);
				return;
			}
			if(!getGMap1DDirsListService.setAsDefaultGMap1D(pkgParas[1],pkgParas[2],pkgParas[3])){
				logger.error("set default GMap1d failed");
			}
			
		}
		else
		{
			logger.error("getGradShim1dRef not instanceof IGradShim1DInterface");
		}

		httpParseThread.getContext().ungetService(gradShim1DRef);
	}
	
	
		
}
