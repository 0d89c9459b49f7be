package com.solrotra.nmr.ui_expctrl;
import com.solrotra.nmr.consolecomm.interfaces.IConsoleInterf;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.ITuneControl;
import com.solrotra.nmr.logging.LoggerFactory;
import java.util.Arrays;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Handlers that split incoming pipe-delimited package strings, parse their
 * fields, and forward them to the console service or to the HTTP UI thread.
 */
public class ParseStringPkg {

	final Logger logger = LoggerFactory.getLogger(ParseStringPkg.class);

    
    /**
     * UI-forwarding handlers skip the notify call while this is null. The actuator-save and
     * version-query handlers dereference it directly.
     */
    HttpPkgParseThread httpParseThread=null;
    /**
     * This starts as true. While it is true, the wait-done, update-params, temperature-calibration
     * and calibration-flag handlers return at once, and so does the solvent-change forwarding. The
     * firmware-result, firmware-version and ASC-rotor forwards happen only while it is true.
     */
    boolean isUIProg = true;

    private void handleSendExtGasPrePkg(String ExtGasPrePackage)
	{
		String [] pkgParas = ExtGasPrePackage.split("\\|");
		//there are 2 parts in this package
		// TYPE|ExtGasPre

		if( pkgParas.length < 2 )
		{
			logger.error("parameter number is less than 2 for ExtGasPressurePackage");
			return ;
		}
		try
		{
			// The pressure must be an integer string. A decimal such as "12.5" throws and is only
			// logged.
			int ExtGasPre = Integer.parseInt(pkgParas[1]);
			
			logger.debug("ExtGasPressure is:"+ExtGasPre);
            
            if(httpParseThread != null)
            {
                // The same code is passed as both of the first two listener arguments, as in every
                // notify call in this class.
                httpParseThread.notifyHttpDataListeners(0x72, 0x72, ExtGasPre,null);
            }
		}
		catch(Exception e)
		{
			logger.error("failed to parse or send temperature controlling package");
		}
	}

	private void handleSendExtGasHumPkg(String ExtGasHumPkg)
	{
		String [] pkgParas = ExtGasHumPkg.split("\\|");
		//there are 2 parts in this package
		// TYPE|ExtGasHum

		if( pkgParas.length < 2 )
		{
			logger.error("parameter number is less than 2 for ExtGasHumidityPkg");
			return ;
		}
		try
		{
			// The humidity must be an integer string. A decimal value fails the parse and is only
			// logged.
			int ExtGasHum = Integer.parseInt(pkgParas[1]);
			
			logger.debug("ExtGasHumidity is:"+ExtGasHum);
            
            if(httpParseThread != null)
            {
                httpParseThread.notifyHttpDataListeners(0x71, 0x71, ExtGasHum,null);
            }
		}
		catch(Exception e)
		{
			logger.error("failed to parse or send temperature controlling package");
		}
	}
	
    private void handleSendSpinWarnInfoPkg(String SpinWarnInfoPackage)
    {
       String [] pkgParas = SpinWarnInfoPackage.split("\\|");
       //there are 3 parts in this package
       // TYPE|SpinWarnId|whether_warning

       if( pkgParas.length < 3 )
       {
          logger.error("parameter number is less than 3 for SpinWarnInfoPackage");
          return ;
       }
       try
       {
          // Both fields are forwarded as raw strings. Nothing is parsed here, so only the field
          // count can reject the package.
          String WarnId = pkgParas[1];
          String isWarning = pkgParas[2];
          logger.debug("SpinWarnId is : "+WarnId + " ,is warning:"+isWarning);
            
          if(httpParseThread != null)
          {
              httpParseThread.notifyHttpDataListeners(0x74, 0x74, WarnId,isWarning);
          }
       }
       catch(Exception e)
       {
          logger.error("failed to parse or send temperature controlling package");
       }
    }

   private void handleSendMagicalStatus2UI(String pkg)
   {
      String[] pkgParas = pkg.split("\\|");

      // Only a minimum is checked, so any fields after the status are ignored.
      if(pkgParas.length < 2)
      {
         logger.error("parameter number is less than 2 for SendMagicalStatus2UIPackage");
         return;
      }
      
      try
      {
         String magicalStatus = pkgParas[1];
         logger.debug("magicalStatus is : " + magicalStatus);
         if(httpParseThread != null)
         {
            httpParseThread.notifyHttpDataListeners(0x80, 0x80, magicalStatus, null);
         }
      }
      catch(Exception e)
      {
         logger.error("failed to parse or send MagicalStatus2UI package");
      }
   }

   private void handleExecuteScript(String pkg)
   {
      String[] paramPkg = pkg.split("\\|");

      // The check is exact, so a path containing '|' splits into more fields and is rejected.
      // split also drops trailing empty strings, so "TYPE|" yields one field and fails.
      if( paramPkg.length!=2 )
      {
         logger.error("parameter number is not 2");
         return;
      }

      try
      {
         String nmrfilepath = paramPkg[1];
      
         if(httpParseThread!=null)
         {
            httpParseThread.notifyHttpDataListeners(0x77, 0x77,nmrfilepath,null);
         }
      }catch(Exception e)
      {
         logger.error("Failed to parse or send execute script to UI.");
      }
   }

   private void handleWaitDone(String pkg)
   {
       try
      { 
          // This returns before any parsing, so malformed packages are not even logged while
          // isUIProg is true.
          if ( isUIProg )
          {
              return;
          }
          String[] paramsPkg = pkg.split("\\|");
	     if( paramsPkg.length !=3 )
	     {
	        logger.error("parameter number is not 3");
	        return;
	     }
             // Boolean.valueOf never throws. Any text other than a case-insensitive "true" becomes
             // false.
             boolean isExeScriptSuccess = Boolean.valueOf(paramsPkg[1]);
             String nmrfilepath = paramsPkg[2];
              if ( httpParseThread != null )
              {
                     httpParseThread.notifyHttpDataListeners(0x78, 0x78, isExeScriptSuccess,nmrfilepath);
              }
	  }catch(Exception e)
	{
	   logger.error("Failed to handle wait down js information");
	}
   }

        private void handleUpdateExpParams(String pkg)
        {
             try
            { 
                if ( isUIProg )
                {
                    return;
                }
                String[] paramsPkg = pkg.split("\\|");
                // Exactly three fields are required, so a parameter string containing '|' is
                // rejected.
                if ( paramsPkg.length == 3 )
                {

                    String targetNmrPath = paramsPkg[1];
                    String acquParams = paramsPkg[2];
                    if ( httpParseThread != null )
                    {
                        httpParseThread.notifyHttpDataListeners(0x79, 0x79, targetNmrPath, acquParams);
                    }
                } else
                {
                    logger.error("parameter number is not 3");
                }
            } catch ( Exception e )
            {
                logger.error("Failed to handle update experiment paramestes.");
            }
	}

        private void handleUpdateTempCalibParams(String temperCalibPkg)
        {
            try
           { 
               if ( isUIProg )
               {
                   return;
               }
               String[] paramsPkg = temperCalibPkg.split("\\|");
               // A wrong field count returns without any log entry, unlike the other handlers.
               if ( paramsPkg.length != 2 )
               {
                   return;
               }
               // Exactly four comma-separated fields are needed: slope, offset, file name and a
               // create flag. Slope and offset are parsed only to validate and log them. The raw
               // string array is what gets forwarded, so a non-numeric slope ends in the catch and
               // nothing is sent.
               String[] calibParams = paramsPkg[1].split("\\,");
               if ( calibParams.length == 4 )
               {

                    double slope = Double.parseDouble(calibParams[0]);
                    double offset = Double.parseDouble(calibParams[1]);
                    String calibFileName = calibParams[2];
                    // parseBoolean never throws, so only the two numbers can make this package
                    // fail.
                    boolean isCreateCalibFile = Boolean.parseBoolean(calibParams[3]);
                    logger.debug("slope is:" + slope + ", offset is:" + offset + ",calibFileName:" + calibFileName + ",isCreateCalibFile:" + isCreateCalibFile);
                   if ( httpParseThread != null )
                   {
                    httpParseThread.notifyHttpDataListeners(0x81, 0x81, calibParams, null);
                   }
               } else
               {
                   logger.error("Length of updateTempCalibParams pkg is not 4");
               }
           } catch ( Exception e )
           {
               logger.error("Failed to handle update experiment paramestes.");
           }
        }
        
        private void handleInforIfCalibration(String isCalibrationPkg)
        {
            try
           { 
               if ( isUIProg )
               {
                   return;
               }
               String[] paramsPkg = isCalibrationPkg.split("\\|");
               if ( paramsPkg.length == 2 )
               {

                    // As with valueOf, a malformed flag reads as false instead of being rejected.
                    boolean isCalibration = Boolean.parseBoolean(paramsPkg[1]);
                    logger.debug("isCalibration : " + isCalibration);
                   if ( httpParseThread != null )
                   {
                    httpParseThread.notifyHttpDataListeners(0x82, 0x82, isCalibration, null);
                   }
               } else
               {
                   logger.error("Length of InforTEMPIfCalibration pkg is not 1");
               }
           } catch ( Exception e )
           {
               logger.error("Failed to handle update experiment paramestes.");
           }

        }

	private void handleSetProbeMotorDriveParamsPkg(IConsoleInterf consoleService, String pkg)
	{
		String [] pkgParas = pkg.split("\\|");
		// The package needs TYPE plus five values, so at least six fields. Fields past the sixth
		// are ignored.
		if( pkgParas.length < 6 )
		{
			logger.error("parameter number is less than 5 for SetProbeMotorDriveParams");
			return ;
		}
		
		try
		{
		    // Byte.parseByte accepts only -128..127. A value like "200" throws, and nothing is
		    // sent to the console.
		    byte motorNum = Byte.parseByte(pkgParas[1]);
		    byte direction = Byte.parseByte(pkgParas[2]);
		    byte speed = Byte.parseByte(pkgParas[3]);
		    // The drive time must fit a short, -32768..32767.
		    short driveTime = Short.parseShort(pkgParas[4]);
		    byte driveUnit = Byte.parseByte(pkgParas[5]);
		    
		    logger.debug("motorNum:" + motorNum +
		            ",direction :" + direction +
		            ",speed :" + speed +
		            ",driveTime :" + driveTime +
		            ",driveUnit :"+driveUnit);

		    // A false return is only logged. The caller gets no failure indication.
		    if( !consoleService.controlActuatorPosition(motorNum, direction, speed ,driveTime , driveUnit) )
	        {
	            logger.error("failed to send SetProbeMotorDriveParams package");
	        }
		    
		}
		catch(Exception e)
		{
			logger.error("failed to parse or send SetProbeMotorDriveParams package");
		}
	}


	private void handleSetNuclearToProbePkg(IConsoleInterf consoleService, String pkg)
	{
		String [] pkgParas = pkg.split("\\|");
		if( pkgParas.length < 2 )
		{
			logger.error("parameter number is less than 1 for SetNuclearToProbe");
			return ;
		}

		try
		{
		    byte nuclearNum = Byte.parseByte(pkgParas[1]);
		    logger.debug("NuclearNum:" + nuclearNum);

		    // The second argument is always zero, so only the nuclear number comes from the
		    // package.
		    if(!consoleService.resetActuatorsPosition(nuclearNum,(byte)0x00))
            {
                logger.error("failed to send SetNuclearToProbe package");
            }
		}
		catch(Exception e)
		{
			logger.error("failed to parse or send SetNuclearToProbe package");
		}
	}

	private void handleSetProbeModulePkg(IConsoleInterf consoleService, String pkg)
	{
		String [] pkgParas = pkg.split("\\|");
		if( pkgParas.length < 2 )
		{
			logger.error("parameter number is less than 1 for SetProbeModule");
			return ;
		}
		
		try
		{
		    // The probe module must fit a short. Larger values end in the catch.
		    short probeModule = Short.parseShort(pkgParas[1]);
		    
		    logger.debug("probeModule:" + probeModule);

		    if(!consoleService.setProbeModule(probeModule))
            {
                logger.error("failed to send SetProbeModule package");
            }
		}
		catch(Exception e)
		{
			logger.error("failed to parse or send SetProbeModule package");
		}
	}
	
	private void handleAskProbeInformationPkg(IConsoleInterf consoleService)
    {
        logger.debug("handleAskProbeInformationPkg");
        
        // A false return means the request was not sent. It is only logged.
        if( !consoleService.askProbeVersionAndModule() )
        {
            logger.error("failed to send AskProbeInformation package");
        }
    }
	
	private void handleStopAllProbeMotorsPkg(IConsoleInterf consoleService)
    {
        logger.debug("handleStopAllProbeMotorsPkg");
        
        if( !consoleService.stopAllProbeMotors() )
        {
            logger.error("failed to send StopAllProbeMotors package");
        }
    }
	
	private void handleSetProbeMotorPositionPkg(IConsoleInterf consoleService, String pkg)
    {
        String [] pkgParas = pkg.split("\\|");
        // The package needs TYPE plus three byte values. Each must lie in -128..127.
        if( pkgParas.length < 4 )
        {
            logger.error("parameter number is less than 3 for SetProbeMotorPosition");
            return ;
        }
        
        try
        {
            byte motorNum = Byte.parseByte(pkgParas[1]);
            byte cleanPosi = Byte.parseByte(pkgParas[2]);
            byte positionValue = Byte.parseByte(pkgParas[3]);
            
            logger.debug("motorNum:" + motorNum+",cleanPosi:"+cleanPosi+",positionValue:"+positionValue);

            if(!consoleService.setProbeMotorPosition(motorNum, cleanPosi, positionValue))
            {
                logger.error("failed to send SetProbeMotorPosition package");
            }
        }
        catch(Exception e)
        {
            logger.error("failed to parse or send SetProbeModule package");
        }
                
    }

	private void handleSetHNuclearActuatorPkg(IConsoleInterf consoleService, String pkg)
    {
        String [] pkgParas = pkg.split("\\|");
        // The package needs TYPE plus two int values: tuning first, then matching.
        if( pkgParas.length < 3 )
        {
            logger.error("parameter number is less than 3 for SetHNuclearActuatorPkg");
            return ;
        }
        
        try
        {
            int tuningActuator = Integer.parseInt(pkgParas[1]);
            int matchingActuator = Integer.parseInt(pkgParas[2]);
            logger.debug("HActuator1:" + tuningActuator+",HActuator2:"+matchingActuator);

            if(!consoleService.setHNuclearActuators(tuningActuator, matchingActuator))
            {
                logger.error("failed to send SetHNuclearActuator package");
            }
        }
        catch(Exception e)
        {
            logger.error("failed to parse or send SetHNuclearActuator package");
        }
    }
	
	private void handleSetXNuclearActuatorPkg(IConsoleInterf consoleService, String pkg)
    {
        String [] pkgParas = pkg.split("\\|");
        if( pkgParas.length < 2 )
        {
            logger.error("parameter number is less than 2 for SetXNuclearActuatorPkg");
            return ;
        }
        
        try
        {
            // The count sent with the array is fixed at seven. It must match the exact field check
            // below.
            int x_len = 7;
            int xInfo [] = new int [x_len];
            String[] stringPosi = pkgParas[1].split("\\,");
            // Any count other than seven returns without logging anything.
            if ( stringPosi.length != 7 )
            {
                return;
            }
            // A non-integer position throws, and the whole package is dropped in the catch.
            // Nothing is partially sent.
            for ( int i = 0; i < 7; i ++ )
            {
                xInfo[i] = Integer.parseInt(stringPosi[i]);
            }
            logger.debug("XActuator:" + Arrays.toString(xInfo));

            if(!consoleService.setXNuclearActuators(x_len,xInfo))
            {
                logger.error("failed to send SetXNuclearActuator package");
            }
        }
        catch(Exception e)
        {
            logger.error("failed to parse or send SetXNuclearActuator package");
        }
    }
	
    private void handleSendProbeMotorPosi2uiPkg(String pkg)
    {
       String[] paramPkg = pkg.split("\\|");

       if( paramPkg.length!=2 )
       {
        logger.error("parameter number is not 2");
          return;
       }
       try
       {
        String [] positionData = paramPkg[1].split("\\,");
        // Exactly two comma fields are required. The first and second are sent as the two listener
        // payload arguments.
        if(positionData.length!=2)
        {
           return;
        }
        if(httpParseThread!=null)
        {
           httpParseThread.notifyHttpDataListeners(0x83,0x83,positionData[0],positionData[1]);
        }
       }catch(Exception e)
       {
        logger.error("Failed to parse or send ProbeMotorPosi to UI.");
       }
    }
	 private void handleSendProbeInformation2uiPkg(String pkg)
    {
       String[] paramPkg = pkg.split("\\|");

       if( paramPkg.length!=2 )
       {
          logger.error("parameter number is not 2");
          return;
       }
       try
       {
          String [] probeData = paramPkg[1].split("\\,");
          if(probeData.length!=2)
          {
             return;
          }
          
          if(httpParseThread!=null)
          {
             httpParseThread.notifyHttpDataListeners(0x84,0x84,probeData[0],probeData[1]);
          }
       }catch(Exception e)
       {
          logger.error("Failed to parse or send ProbeInformation to UI.");
       }
    }
	 
	 private void handleSendHNuclearActuatorsPosition2uiPkg(String pkg)
	    {
	      String[] paramPkg = pkg.split("\\|");

	      if( paramPkg.length!=2 )
	      {
	         logger.error("parameter number is not 2");
	         return;
	      }
	      try
	      {
	         String [] posiData = paramPkg[1].split("\\,");
	         if(posiData.length!=2)
	         {
	            return;
	         }
	         if(httpParseThread!=null)
	         {
	            httpParseThread.notifyHttpDataListeners(0x86,0x86,posiData[0],posiData[1]);
	         }
	      }catch(Exception e)
	      {
	         logger.error("Failed to parse or send HNuclearActuatorsPosition to UI.");
	      }
	    }
	 
	 private void handleSendXNuclearActuatorsPosition2uiPkg(String pkg)
		{
		   String[] paramPkg = pkg.split("\\|");

		   if( paramPkg.length!=2 )
		   {
		      logger.error("parameter number is not 2");
		      return;
		   }
		   try
		   {
		      String [] posiData = paramPkg[1].split("\\,");
		      // Exactly eight comma fields are required. They are forwarded as raw strings without
		      // parsing.
		      if(posiData.length!=8)
		      {
		         return;
		      }
		      if(httpParseThread!=null)
		      {
		         httpParseThread.notifyHttpDataListeners(0x87,0x87,posiData,null);
		      }
		   }catch(Exception e)
		   {
		      logger.error("Failed to parse or send HNuclearActuatorsPosition to UI.");
		   }
		 }
		 
	private void handleSendControlTemp2uiPkg(String pkg)
    {
       String[] paramPkg = pkg.split("\\|");

       if( paramPkg.length!=2 )
       {
          logger.error("parameter number is not 2");
          return;
       }
       try
       {
    	  // A non-numeric temperature is caught and logged. Nothing is forwarded in that case.
    	  double temp = Double.parseDouble(paramPkg[1]);
    	     	  
          if(httpParseThread!=null)
          {
             httpParseThread.notifyHttpDataListeners(0x85,0x85,temp,null);
          }
       }catch(Exception e)
       {
          logger.error("Failed to parse or send ProbeInformation to UI.");
       }
    }
	
	private void handleSaveActuatorPositionsPkg(IConsoleInterf consoleService, String pkg)
    {
        String [] paramPkg = pkg.split("\\|");
        // Exactly four fields are required: TYPE, two strings and an int.
        if( paramPkg.length!=4 )
        {
            logger.error("parameter number is not 4");
            return ;
        }
        
           ServiceReference<?> tuneRef = httpParseThread.getContext().getServiceReference(ITuneControl.class.getName());
           if(tuneRef == null)
           {
               logger.error("tuneRef == null");
               return;
           }
           ITuneControl tuneService = (ITuneControl)httpParseThread.getContext().getService(tuneRef);
           if(tuneService == null)
           {
               logger.error("tuneService == null");
               // getService returned nothing, but the reference lookup still succeeded, so it is
               // released before returning.
               httpParseThread.getContext().ungetService(tuneRef);
               return;
           }
            
            // Fields 1 and 2 are passed through as strings, and field 3 must parse as an int. A
            // false return is only logged, and the reference is released either way.
            if(tuneService.saveActuatorPositions(paramPkg[1], paramPkg[2], Integer.parseInt(paramPkg[3]))==false)
            {
                logger.error("failed to send SaveActuatorPositions");
            }
            httpParseThread.getContext().ungetService(tuneRef);
    }


	private void handleSendProbeActuatorsWarnInfo2uiPkg(String pkg)
    {
       String[] paramPkg = pkg.split("\\|");

       if( paramPkg.length!=2 )
       {
          logger.error("parameter number is not 2");
          return;
       }
       try
       {
          String [] resultInfo = paramPkg[1].split("\\,");
          // Exactly four comma fields are required, and any other count is ignored silently. The
          // strings are forwarded unparsed.
          if(resultInfo.length!=4)
          {
             return;
          }
          if(httpParseThread!=null)
          {
             httpParseThread.notifyHttpDataListeners(0x88,0x88,resultInfo,null);
          }
       }catch(Exception e)
       {
          logger.error("Failed to parse or send HNuclearActuatorsPosition to UI.");
       }
    }
    
	private void handleSendResetActuatorsResult2uiPkg(String pkg)
    {
       String[] paramPkg = pkg.split("\\|");

       if( paramPkg.length!=2 )
       {
          logger.error("parameter number is not 2");
          return;
       }
       try
       {
          // The result must parse as an int before it is forwarded.
          int result = Integer.parseInt(paramPkg[1]);
          if(httpParseThread!=null)
          {
             httpParseThread.notifyHttpDataListeners(0x89,0x89,result,null);
          }
       }catch(Exception e)
       {
          logger.error("Failed to parse or send HNuclearActuatorsPosition to UI.");
       }
    }
    
	private void handleNotifyExpCtrolChangeSolventPkg(IConsoleInterf consoleService, String pkg)
    {
       String[] paramPkg = pkg.split("\\|");

       if( paramPkg.length!=2 )
       {
          logger.error("ChangeSolventPkg parameter number is not 2");
          return;
       }
       // The solvent name is forwarded unparsed, and only while isUIProg is false.
       if(!isUIProg)
       {
          if(httpParseThread!=null)
          {
               httpParseThread.notifyHttpDataListeners(0x141,0x141,paramPkg[1],null);
          }
       }
    }

	private void handleSendUpgradeHWFirmwareResult2uiPkg(String pkg)
      {
         String[] paramPkg = pkg.split("\\|");

         if( paramPkg.length!=2 )
         {
            logger.error("parameter number is not 2");
            return;
         }
         try
         {
            int result = Integer.parseInt(paramPkg[1]);
            // The value is parsed even when nothing will be forwarded, so a malformed result is
            // logged either way.
            if(isUIProg && (httpParseThread!=null))
            {
             httpParseThread.notifyHttpDataListeners(0x91,0x91,result,null);
            }
         }catch(Exception e)
         {
            logger.error("Failed to parse or send UpgradeHWFirmwareResult to UI.");
         }
      }
	
	private void handleQueryHWVersionNoPkg(IConsoleInterf consoleService,String pkg)
    {
        String [] pkgParas = pkg.split("\\|");
        if( pkgParas.length!=2 )
        {
            logger.error("parameter number is not 2 for QueryHWVersionNoPkg");
            return ;
        }
        
        try
        {
        	// The hardware number must be an int. Anything else ends in the catch without a query.
        	int hardwareNo = Integer.parseInt(pkgParas[1]);
        	logger.debug("hardwareNo:" + hardwareNo );
        	if(!consoleService.queryVersionNo(hardwareNo))
            {
                logger.error("failed to send QueryHWVersionNo package");
            }
        }
        catch(Exception e)
        {
            logger.error("failed to parse or send QueryHWVersionNo package");
        }
    }	

    private void handleQueryHWVersionNo4Q2Pkg(IConsoleInterf consoleService, String pkg)
    {
        String[] pkgParas = pkg.split("\\|");
        // TYPE plus three ints are required: type, hardware number and function number, in that
        // order.
        if ( pkgParas.length != 4 )
        {
            logger.error("parameter number is not 4 for Q2QueryHWVersionNoPkg");
            return;
        }

        try
        {
            int type = Integer.parseInt(pkgParas[1]);
            int hardwareNo = Integer.parseInt(pkgParas[2]);
            int functionNo = Integer.parseInt(pkgParas[3]);
            logger.debug("type: " + type + "hardwareNo : " + hardwareNo + "functionNo: " + functionNo);
            // A return of -1 marks a failed query, and nothing is forwarded in that case. Any type
            // other than 2 is still queried, but its result is dropped here.
            long version = consoleService.queryVersionNo4Q2(type, hardwareNo, functionNo);
            if ( version != -1 )
            {
                if ( type == 2 )
                {
                    // card number in bits 16-19, major in bits 12-15, minor in bits 0-11
                    int majorNo = ((int) (version & 0xf000)) >> 12;
                    int minorNo = (int) (version & 0xfff);
                    // The cast binds before the shift, so the masked value is cast to int and then
                    // shifted. This gives the same result because the mask keeps it under 2^20.
                    int cardNo = (int)(version & 0xf0000) >> 16;
                    // Worked example: version 0x35ABC gives card 3, major 5 and minor 0xABC =
                    // 2748, so the string becomes "2_3_0,5.2748". The "_0" is always appended
                    // after the card number.
                    String versionStr = type + "_" + cardNo+"_0" + "," + majorNo + "." + minorNo;
                    // This dereferences httpParseThread without a null check. If it is null, the
                    // exception lands in the catch below and is only logged.
                    ServiceReference ref = httpParseThread.getContext().getServiceReference(IExpCtrlInterf.class.getName());
                    if ( ref != null )
                    {
                        IExpCtrlInterf expctrlService = (IExpCtrlInterf) httpParseThread.getContext().getService(ref);
                        if ( expctrlService != null )
                        {
                            expctrlService.sendHWFirmwareVersion2UI(versionStr);
                            // The reference is released only on the path where getService returned
                            // a service.
                            httpParseThread.getContext().ungetService(ref);
                        }
                        else
                        {
                            logger.error("expctrlService == null");
                        }
                    }
                    else
                    {
                        logger.error("failed to find service reference");
                        return;
                    }
                }
            }
        }
        catch ( Exception e )
        {
            logger.error("Failed to parse or send queryVersionNo4Q2 to EMC.");
        }
    }

    
    private void handleSendHWFWVersion2uiPkg(String pkg)
      {
         String[] paramPkg = pkg.split("\\|");

         if( paramPkg.length!=2 )
         {
            logger.error("parameter number is not 2");
            return;
         }
         try
         {
            // The comma fields are forwarded with no length check, so any count reaches the
            // listeners.
            String [] result = paramPkg[1].split("\\,");
            if(isUIProg && (httpParseThread!=null))
            {
             httpParseThread.notifyHttpDataListeners(0x92,0x92,result,null);
            }
         }catch(Exception e)
         {
            logger.error("Failed to parse or send SendHWFWVersion2uiPkg to UI.");
         }
      }
      
    private void handleSendASCRotors2UIPkg(String pkg)
      {
         String[] paramPkg = pkg.split("\\|");

         if( paramPkg.length!=2 )
         {
            logger.error("parameter number is not 2");
            return;
         }
         try
         {
            // The rotor list can have any number of fields, and it reaches the listeners only
            // while isUIProg is true.
            String [] result = paramPkg[1].split("\\,");
            if(isUIProg && (httpParseThread!=null))
            {
             httpParseThread.notifyHttpDataListeners(0x94,0x94,result,null);
            }
         }catch(Exception e)
         {
            logger.error("Failed to parse or send SendHWFWVersion2uiPkg to UI.");
         }
      }

}
