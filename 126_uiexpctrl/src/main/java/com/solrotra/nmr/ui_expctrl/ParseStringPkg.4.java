package com.solrotra.nmr.ui_expctrl;

import com.solrotra.nmr.consolecomm.conf.GlobalConf;
import com.solrotra.nmr.consolecomm.interfaces.IConsoleInterf;
import com.solrotra.nmr.consolecomm.interfaces.IExpManageInterf;
import com.solrotra.nmr.consolecomm.interfaces.IGradShim1DInterface;
import com.solrotra.nmr.consolecomm.interfaces.IHardwareTest;
import com.solrotra.nmr.consolecomm.interfaces.ISearchShimInterface;
import com.solrotra.nmr.consolecomm.log.UILog;
import com.solrotra.nmr.consolecomm.params.ExpInfoParam;
import com.solrotra.nmr.consolecomm.params.InsParam;
import com.solrotra.nmr.consolecomm.params.RFTestExpParam;
import com.solrotra.nmr.consolecomm.params.RFTestParam;
import com.solrotra.nmr.consolecomm.params.STMInfoParam;
import com.solrotra.nmr.consolecomm.params.SearchShimParam;
import com.solrotra.nmr.consolecomm.status.SysStatus;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.ui_expctrl.language.Messages;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Parses "|"-separated command packages whose field 0 is the command tag. Each handler either
 * forwards the parsed data to listeners through httpParseThread or calls an OSGi service taken
 * from its bundle context, releasing the reference with ungetService after use.
 */
public class ParseStringPkg 
{
	final Logger logger = LoggerFactory.getLogger(ParseStringPkg.class);	
	HttpPkgParseThread httpParseThread = null;
	
	/**
	 * True in the UI process, where parsed data goes to listeners; the console write and the
	 * smartshim stop run only when false.
	 */
	boolean isUIProg = true;
	
	private void handleInsPkg(IConsoleInterf console, String insPackage)
	{
		String[] pkgParas = insPackage.split("\\|");
		
		// Fewer than 30 fields would make the copy loop below run past the array.
		if (pkgParas.length < 30)				
		{	
			logger.error("parameter number is less than 30 for instrument param");
			return;
		}
		
		String strinsPkg = "";
		// Field 0 is the command tag; fields 1 to 29 are joined back with "|" for InsParam, and
		// anything past field 29 is dropped.
		for (int i = 1; i < 30; i++)
		{
			strinsPkg += pkgParas[i] + "|";
		} 
		
		// Removes the trailing "|" added after the last field.
		strinsPkg = strinsPkg.substring(0, strinsPkg.length() - 1);
		
		InsParam ins = InsParam.parseInsParam(strinsPkg);
		
		if (ins == null)
		{
			logger.error("failed to parse instrument parameter");
			return;
		}
		
		logger.debug("parsed insParam is:" + ins.getString());
		
		// only the non-UI program writes the instrument parameters to the consoles
		try
		{
			if (!isUIProg)
			{			
				if ( !console.writeInsParam2AllEMC(ins))
					logger.error("failed to send autosample control command");
			}
		}
		catch(Exception e)
		{
			logger.error("failed to parse solvent package");		
		}
	}
	
	public void handleRefreshAcquWksInfoPkg(String refreshAcquWksInfopkg)
	{
		if (isUIProg)// send ExpInfoParamList to UI	
		{		
			logger.debug("handleRefreshAcquWksInfoPkg " + refreshAcquWksInfopkg);
			
			String strKey = "refreshacquwks|";
			if(!refreshAcquWksInfopkg.startsWith(strKey))
			{
				logger.error("refreshAcquWksInfoPkg does not start with "+strKey);
				return;
			}
			
			String strExpInfo = refreshAcquWksInfopkg.substring(strKey.length());
			List<ExpInfoParam>expInfoList = ExpInfoParam.parseParams(strExpInfo);

			// Exactly one workspace entry is expected; it is passed as both payload arguments of
			// event 22.
			if(expInfoList==null || expInfoList.size() != 1)
			{
				logger.error("failed to parse acqu workspace info");
				return;
			}
			
			if(httpParseThread != null)
				httpParseThread.notifyHttpDataListeners(22, 22, expInfoList.get(0), expInfoList.get(0));
		}
		else
			logger.error("command refreshacquwks should be sent to UI");
	}
	
	private boolean handleStartSmartShimPkg(String smartShimPkg)
	{
		logger.debug("handleStartSmartShimPkg " + smartShimPkg);
		
		String [] strSmartShimParas=smartShimPkg.split("\\|");
		try{
			if(strSmartShimParas.length < 3)
			{
				logger.error("the length of smartshim pkg can not be less than 4");
				return false;
			}
			
			// Field 1 holds four "*"-separated flags in fixed order: open flag, prescan, post,
			// autolock. Boolean.parseBoolean treats anything but "true" (any case) as false, and a
			// non-numeric open flag throws into the catch below.
			String[] strSmartShimFlags = strSmartShimParas[1].split("\\*");
			if(strSmartShimFlags.length != 4)
			{
				logger.error("the length of smartshim flags can not be less than 4");
				return false;
			}
			
			int openSmartShimFlag = Integer.parseInt(strSmartShimFlags[0]);
			boolean prescan = Boolean.parseBoolean(strSmartShimFlags[1]);
			boolean post = Boolean.parseBoolean(strSmartShimFlags[2]);
			boolean autolock = Boolean.parseBoolean(strSmartShimFlags[3]);
			
			int baseLengh = 0;
			if(prescan) baseLengh++; //pre-search
			if(post) baseLengh++;	//post-search
			if(autolock) baseLengh++;
			
			// Each enabled flag adds one segment after the fixed ones, so the minimum is 3 plus
			// the count of true flags; e.g.
			// "smartshim|1*true*false*true|makegradmap1dandshim*..|searchshim*..|autoLock*.."
			// needs 5 fields.
			if(strSmartShimParas.length < 3+baseLengh)
			{
				logger.error("the length of smartshim pkg can not be less than " + (3+baseLengh));
				
				if(openSmartShimFlag == 1 && httpParseThread != null)	
					httpParseThread.notifyHttpDataListeners(153, 153, null, null);

				return false;
			}
			
			// The status check is skipped entirely when useMoc() is set.
			if (!(GlobalConf.getInstance().useMoc() ||SysStatus.getInstance().checkOperation(15, openSmartShimFlag)))
			{
				UILog.error(NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus,
						SysStatus.getInstance().getCurrStatusName(), SysStatus.getInstance().getOperationName(15)));

				if(openSmartShimFlag == 1 && httpParseThread != null)	
					httpParseThread.notifyHttpDataListeners(153, 153, null, null);

				return false;
			}
			
			// Optional segments start at index 3 in the order prescan, post, autolock; segIndex
			// advances only past segments that were consumed, so disabling prescan moves post to
			// index 3.
			int segIndex = 3;
			if(prescan)
			{
				String strSearchShimPkg = strSmartShimParas[segIndex];
				if(!strSearchShimPkg.startsWith("searchshim"))
				{
					logger.error("invalid search shim package segment " + strSearchShimPkg);
					
					if(openSmartShimFlag == 1 && httpParseThread != null)	
						httpParseThread.notifyHttpDataListeners(153, 153, null, null);

					return false;
				}
				
				// Inner fields travel with "*" so they survive the outer "|" split; they are
				// turned back into "|" for the sub-handler.
				strSearchShimPkg = strSearchShimPkg.replace("*", "|");	
				
				if (!handleSearchShimPkg(strSearchShimPkg))
				{
					logger.error("failed to handle search shim package");
					
					// From here on, a failure with open flag 1 only notifies listeners with 153;
					// any other value cancels all experiments instead.
					if(openSmartShimFlag == 1)
					{
						if(httpParseThread != null)	
							httpParseThread.notifyHttpDataListeners(153, 153, null, null);
						return false;
					}
					else
					{
						handleCancelAllExpPkg();
						return false;
					}
				}
				segIndex ++;
			}
			
			// The gradient shim segment is always field 2, whatever the flags, and runs after the
			// prescan search and before the post search.
			String strGradShimPkg = strSmartShimParas[2];
			if(!strGradShimPkg.startsWith("makegradmap1dandshim"))
			{
				logger.error("invalid gradient shim package segment " + strGradShimPkg);
				
				if(openSmartShimFlag == 1)
				{
					if(httpParseThread != null)	
						httpParseThread.notifyHttpDataListeners(153, 153, null, null);
					return false;
				}
				else
				{
					handleCancelAllExpPkg();
					return false;
				}
			}
			
			strGradShimPkg = strGradShimPkg.replace("*", "|");	
			if (!handleGradShim1DPkg(strGradShimPkg))
			{
				logger.error("failed to handle gradient shim package");
				
				if(openSmartShimFlag == 1)
				{
					if(httpParseThread != null)	
						httpParseThread.notifyHttpDataListeners(153, 153, null, null);
					return false;
				}
				else
				{
					handleCancelAllExpPkg();
					return false;
				}
			}
			
			if(post)
			{
				String strSearchShimPkg = strSmartShimParas[segIndex];
				if(!strSearchShimPkg.startsWith("searchshim"))
				{
					logger.error("invalid search shim package segment " + strSearchShimPkg);

					if(openSmartShimFlag == 1)
					{
						if(httpParseThread != null)	
							httpParseThread.notifyHttpDataListeners(153, 153, null, null);
						return false;
					}
					else
					{
						handleCancelAllExpPkg();
						return false;
					}
				}
				
				strSearchShimPkg = strSearchShimPkg.replace("*", "|");	
				if (!handleSearchShimPkg(strSearchShimPkg))
				{
					logger.error("failed to handle search shim package");
					
					if(openSmartShimFlag == 1)
					{
						if(httpParseThread != null)	
							httpParseThread.notifyHttpDataListeners(153, 153, null, null);
						return false;
					}
					else
					{
						handleCancelAllExpPkg();
						return false;
					}
				}
				segIndex ++;
			}
			
			if(autolock)
			{
				String strAutolockPkg = strSmartShimParas[segIndex];
				if(!strAutolockPkg.startsWith("autoLock"))
				{
					logger.error("invalid auto lock package segment " + strAutolockPkg);
					
					if(openSmartShimFlag == 1)
					{
						if(httpParseThread != null)	
							httpParseThread.notifyHttpDataListeners(153, 153, null, null);
						return false;
					}
					else
					{
						handleCancelAllExpPkg();
						return false;
					}
				}
				
				strAutolockPkg = strAutolockPkg.replace("*", "|");	
				if(handleAutoLockPkg(strAutolockPkg))
				{
					segIndex++;
				}
				else
				{
					logger.error("Failed to handle autolock pak");
					
					if(openSmartShimFlag == 1)
					{
						if(httpParseThread != null)	
							httpParseThread.notifyHttpDataListeners(153, 153, null, null);
					}
					else
					{
						handleCancelAllExpPkg();
						
					}

					return false;
				}
			}
			
			return true;
		}
		catch(Exception e)
		{
			// Unlike the checked failures above, an exception notifies listeners with 153 whatever
			// the open flag is.
			logger.error(e.getMessage());
			if(httpParseThread != null)	
				httpParseThread.notifyHttpDataListeners(153, 153, null, null);
		}
		return false;
	}
	
	private void handleStopSmartShimPkg()
	{
		if(!isUIProg)
		{
			logger.debug("handleStopSmartShimPkg");
			
			// httpParseThread must be set before a stop request arrives; it supplies the bundle
			// context used for the service lookup.
			ServiceReference exptcaseRef = httpParseThread.getContext().getServiceReference(IExpManageInterf.class.getName());
			if (exptcaseRef == null)
			{
				logger.error("expCtrlRef == null");
				return;
			}
			
			IExpManageInterf smartshimService = (IExpManageInterf)httpParseThread.getContext().getService(exptcaseRef);
			if (smartshimService == null)
			{
				logger.error("stopSmartService == null");
				httpParseThread.getContext().ungetService(exptcaseRef);
				return;
			}
				
			if (!smartshimService.stopExp(103))
				logger.error(" stop smartshim failed");
					
			httpParseThread.getContext().ungetService(exptcaseRef);
		}
	}
	
	private boolean handleGradShim1DPkg(String gshim1dpkg)
	{
		logger.info("gradShim1DPkg" + gshim1dpkg);
		String strGShimParas[]=gshim1dpkg.split("\\|");
		
		try 
		{			
			// Fields 1 to 13 are required; a missing one throws ArrayIndexOutOfBoundsException,
			// which the catch turns into false.
			int mode = Integer.parseInt(strGShimParas[1]);
			
			String solventName = strGShimParas[2];
			String optimize = strGShimParas[3];
			String needmakemap = strGShimParas[4];
			String isoptZ1ForMetabonomics = strGShimParas[5];
			String mapPath = strGShimParas[6];
			String nmrFilePath = strGShimParas[7];
			String inFilePath = strGShimParas[8];
			String needGradShimAgain = strGShimParas[9];
			String isExecuteScriptStr = strGShimParas[10];
			
			String useDefaultShimValueBeforeGradShimStr = strGShimParas[11];
			String isLoadSolventShimValueStr = strGShimParas[12];
			String isOptConvcompensateStr = strGShimParas[13];
			// generic parameters after the fixed fields, given as name=value
			Map<String,String> gshimparas = new HashMap<String,String>();
			// Fields past index 13 are name=value pairs; split with limit 2 keeps any further "="
			// inside the value, and one malformed pair rejects the whole package.
			if(strGShimParas.length>14){
				for(int i =0;i<strGShimParas.length-14;i++){
					logger.info(strGShimParas[i+14]);
					String[] paraArray =strGShimParas[i+14].split("=",2);
					if(paraArray.length!=2){
						logger.error("get parameter failed ");
						return false;
					}
					gshimparas.put(paraArray[0], paraArray[1]);		
				}
			}
			
			
			ServiceReference gshim1dRef = httpParseThread.getContext().getServiceReference(IGradShim1DInterface.class.getName());
			if (gshim1dRef == null)
			{
				logger.error("gshim1dRef == null");
				return false;
			}
			
			IGradShim1DInterface gshim1dService = (IGradShim1DInterface)httpParseThread.getContext().getService(gshim1dRef);
			if (gshim1dService == null)
			{
				logger.error("gshim1dService == null");
				httpParseThread.getContext().ungetService(gshim1dRef);
				return false;
			}
			
			// Boolean.valueOf yields false for any text other than "true" (any case), so a
			// misspelled flag silently disables that option.
			boolean isOptimize = Boolean.valueOf(optimize);
			boolean  needMake = Boolean.valueOf(needmakemap);
			boolean optZ1ForMetabonomics = Boolean.valueOf(isoptZ1ForMetabonomics);
			
			boolean needGradShimAgainWhenShimBad=Boolean.valueOf(needGradShimAgain);
			boolean isExecuteScript=Boolean.valueOf(isExecuteScriptStr);
			
			boolean useDefaultShimValueBeforeGradShim=Boolean.valueOf(useDefaultShimValueBeforeGradShimStr);
			boolean isLoadSolventShimValue=Boolean.valueOf(isLoadSolventShimValueStr);
			boolean isOptConvcompensate =Boolean.valueOf(isOptConvcompensateStr);
			if (!gshim1dService.startMakeGrad1DMapAndShim(isOptimize, needMake, optZ1ForMetabonomics, mapPath, gshimparas, solventName, nmrFilePath,inFilePath,mode,needGradShimAgainWhenShimBad,isExecuteScript,true,useDefaultShimValueBeforeGradShim,isLoadSolventShimValue,isOptConvcompensate))
			{					
				logger.error("failed to send gradshim1d control command");
				httpParseThread.getContext().ungetService(gshim1dRef);
				return false;
			}
		
			// The service reference is released on both the failure and success paths once the
			// call returns.
			httpParseThread.getContext().ungetService(gshim1dRef);
			return true;	
		}
		catch(Exception e)
		{
			logger.error("failed to parse gradshim1d package");
		}
		
		return false;
	}
	
	private void handleUpdateGMap1DPkg(String showgmap1dpkg)
	{
		logger.debug("handle showmap1d " + showgmap1dpkg);
		try 
		{
			String[] strGMap1DParas = showgmap1dpkg.split("\\|") ;		
			// A package with fewer than three fields throws here and is only logged.
			String filePath = strGMap1DParas[1];
			String solventName = strGMap1DParas[2];
		
			if(isUIProg && httpParseThread != null)	
				httpParseThread.notifyHttpDataListeners(32, 32, filePath, solventName);
		}
		catch(Exception e)
		{
			logger.error("failed to send showgmap1d package");
		}
	}
	
	private void handleStopMakeMap1DPkg(String makemap1dpkg)
	{		
		ServiceReference stopMakeMap1dRef = httpParseThread.getContext().getServiceReference(IExpManageInterf.class.getName());
		if (stopMakeMap1dRef == null)
		{
			logger.error("stopMakeMap1dRef == null");
			return;
		}
		
		IExpManageInterf stopMakeMap1dService = (IExpManageInterf)httpParseThread.getContext().getService(stopMakeMap1dRef);
		if (stopMakeMap1dService == null)
		{
			logger.error("stopMakeMap1dService == null");
			httpParseThread.getContext().ungetService(stopMakeMap1dRef);
			return;
		}
			
		if (!stopMakeMap1dService.stopExp(13))
			logger.error(" stopMakeMap1d failed");
				
		httpParseThread.getContext().ungetService(stopMakeMap1dRef);
	}
	
	private void handleStopSearchShim()
	{		
		ServiceReference stopSearchShimdRef = httpParseThread.getContext().getServiceReference(IExpManageInterf.class.getName());
		if (stopSearchShimdRef == null)
		{
			logger.error("stopSearchShimdRef == null");
			return;
		}
		
		IExpManageInterf stopSearchShimService = (IExpManageInterf)httpParseThread.getContext().getService(stopSearchShimdRef);
		if(stopSearchShimService == null)
		{
			logger.error("stopSearchShimService == null");
			httpParseThread.getContext().ungetService(stopSearchShimdRef);
			return;
		}
			
		if(!stopSearchShimService.stopExp(104))
			logger.error(" stopSearchShim failed");
				
		httpParseThread.getContext().ungetService(stopSearchShimdRef);
	}
	
	private boolean handleSearchShimPkg(String strSearchShimpkg)
	{
		try 
		{
			String[] strSearchShimParas = strSearchShimpkg.split("\\|") ;	
                        
			int mode = Integer.parseInt(strSearchShimParas[1]);
			
			String solventName = strSearchShimParas[2];
			String nmrfilepath = strSearchShimParas[3];
			String infilepath = strSearchShimParas[4];
			
			SearchShimParam shimParam = new SearchShimParam();
			shimParam.shimType = strSearchShimParas[5];
			shimParam.evaluateType = strSearchShimParas[6];
			shimParam.shimCoils = strSearchShimParas[7];
			shimParam.iterations = strSearchShimParas[8];
			// Field 9 is read only for the "tuning" shim type, so other types need just fields 1
			// to 8.
			if(strSearchShimParas[5].equals("tuning"))//tuning shim
				shimParam.tuneSteps = strSearchShimParas[9];
						
			ServiceReference searchShimRef = httpParseThread.getContext().getServiceReference(ISearchShimInterface.class.getName());
			if (searchShimRef == null)
			{
				logger.error("searchShimRef == null");
				return false;
			}
			
			ISearchShimInterface searchShimService = (ISearchShimInterface)httpParseThread.getContext().getService(searchShimRef);
			if (searchShimService == null)
			{
				logger.error("searchShimService == null");
				httpParseThread.getContext().ungetService(searchShimRef);
				return false;
			}
			
			if (!searchShimService.submitSearchShim(nmrfilepath,infilepath,solventName,shimParam,mode))
			{ 					
				logger.error(" submitSearchShim failed");
				httpParseThread.getContext().ungetService(searchShimRef);
				return false;
			}
			
			httpParseThread.getContext().ungetService(searchShimRef);
		}
		catch (Exception e)
		{
			// Any parse or service error yields false with no log entry; the caller logs and
			// reports the failure.
			return false;
		}
		
		return true;	
	}
	
	private void handleAutoTuneParamPkg(String autoTuneParamPkg)
	{
		try
		{
			String[] strSTMPkg = autoTuneParamPkg.split("\\|");
			// Exactly three fields: tag, numeric mode and the STM parameter text; a non-numeric
			// mode is caught and printed.
			if(strSTMPkg.length != 3)
			{
				logger.error("length of stm param package should be 3");
				return;
			}
			int mode = Integer.parseInt(strSTMPkg[1]);
			String strStmParam = strSTMPkg[2];
			STMInfoParam param=STMInfoParam.parseSTMParam(strStmParam);
			
			if (param != null && httpParseThread != null)
			{
				httpParseThread.notifyHttpDataListeners(66, 66, param,mode);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	private void handlRfTestPkg(String strRfTestPkg)
	{
		String[] pkgParas = strRfTestPkg.split("\\|");
		if(pkgParas.length != 7)
		{
			logger.error("the length of pkgParas is " + pkgParas.length);
			return;
		}
		
		int expMode = 0;
		RFTestExpParam rfTestExpParams = new RFTestExpParam();
		
		try
		{
			expMode = Integer.parseInt(pkgParas[1]);
			int rfTestInfoSize = Integer.parseInt(pkgParas[2]);
			String nmrFilePath = pkgParas[3];
			String inFilePath = pkgParas[4];
			String isExecuteScript = pkgParas[5];
			
			rfTestExpParams.expMode = expMode;
			rfTestExpParams.nmrFilePath = nmrFilePath;
			rfTestExpParams.inFilePath = inFilePath;
			rfTestExpParams.isExecuteScript = Boolean.parseBoolean(isExecuteScript);
			
			// The status check runs before the entries are parsed or any service is looked up, so
			// a rejected request touches no hardware.
			if(!(SysStatus.getInstance().checkOperation(111, expMode)))
			{
				UILog.error(NLS.bind(Messages.ParseStringPkg_Not_Valid_CurrStatus,
						SysStatus.getInstance().getCurrStatusName(), SysStatus.getInstance().getOperationName(111)));
				return;
			}
			
			// Entries start at index 6, one field per entry; with the length fixed at 7 above,
			// only a size of 1 lines up. A mismatch is only logged, and an index past the end is
			// caught below.
			if (pkgParas.length != rfTestInfoSize + 6)// 6 leading fields: tag, expmode, rf test info size, nmrfilepath, infilepath, executeScript
			{
				logger.error("the length of stm calibration package is invalid, pkgParas.length = " + pkgParas.length +
						", calInfoSize + 6 = " + (rfTestInfoSize + 6));
			}
			
			for(int i = 0; i < rfTestInfoSize; ++i)
			{
				String rfTestInfo = pkgParas[i + 6];
				RFTestParam rfTestParam = RFTestParam.parseRFTestParam(rfTestInfo);
				if(rfTestParam == null)
				{
					logger.error("rfTestParam == null");
					return;
				}
				
				rfTestExpParams.addRFTestParam(rfTestParam);
			}
			
			ServiceReference hardwareTestRef = httpParseThread.getContext().getServiceReference(IHardwareTest.class.getName());			
			if (hardwareTestRef == null)
			{
				logger.error("tuneRef == null");
				return;
			}
			
			IHardwareTest hardwareTestService = (IHardwareTest)httpParseThread.getContext().getService(hardwareTestRef);
			if (hardwareTestService == null)
			{
				logger.error("hardwareTestService == null");
				return;
			}
			
			if(!hardwareTestService.startRFTest(rfTestExpParams, expMode))
				logger.error("failed to send rf test command");
			httpParseThread.getContext().ungetService(hardwareTestRef);
		}
		catch(Exception e)
		{
			logger.error(e.getMessage());
		}	
	}
}
