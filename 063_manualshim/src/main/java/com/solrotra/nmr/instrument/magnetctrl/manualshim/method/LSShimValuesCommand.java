/*
 * Loads and saves the shim coil values and reads or writes single coil values, as commands that
 * can be called from scripts. The load and save commands queue their work on the SWT UI thread and
 * report through NMRLog instead of returning results. The folder names for both come from the shim
 * coil's resolution (high_res or low_res) and from the current solvent. A load checks that the
 * system is idle, finds a default.ini, hands it to MagnetCtrlParamUtil.loadFile and then turns
 * shim control on. A save writes the current values through MagnetCtrlParamUtil.saveToFile, then
 * sends the shim and lock parameters as text to the experiment control OSGi service. setshimvalue
 * and getshimvalue act on the "shim" parameter group directly and throw when the group, the coil
 * or a stop request blocks them.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.method;

import com.solrotra.nmr.common.exception.jy.ErrorException;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.IManualShimCommand;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.common.util.Utils;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.Activator;
import com.solrotra.nmr.instrument.magnetctrl.manualshim.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.param.MagnetCtrlParamManger;
import com.solrotra.nmr.instrument.magnetctrl.param.MagnetCtrlParamUtil;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.File;
import java.util.Map;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Keeps no state besides its logger. Every call therefore reads the coil, console version, solvent
 * and parameter groups again at the time it runs.
 */
public class LSShimValuesCommand implements IManualShimCommand {
  private Logger logger = LoggerFactory.getLogger(LSShimValuesCommand.class);


  /**
   * Returns to the caller at once. The load runs later inside asyncExec, so its outcome is visible
   * only through the logger and NMRLog entries.
   */
  @WrapToScript
  public void lsh()
  {
    Display.getDefault().asyncExec(new Runnable()
    {

      @Override
      public void run()
      {
        // Status 1 is treated as idle, per the message logged here. Any other status cancels the
        // load before the dialog opens.
        if (NmrGlobal.getInstance().getSysStatus() != 1)
        {
          logger.error("The shim values can only be loaded when the system is idle.");
          NMRLog.warn(Messages.LoadShimHandler_Error_Status_Idle_Can_Load_ShimValue);
          return;
        }
        
        //Pop up a selection dialog box
        LoadPathDialog loadPathDialog = new LoadPathDialog(Display.getCurrent().getActiveShell());
        int open = loadPathDialog.open();
        // Any return code other than Window.OK aborts without loading.
        if (open != Window.OK)
        {
          logger.info("Dialog canceled.");
          return;
        }
        
        // A missing shim coil counts as low resolution, so the path falls back to low_res.
        boolean isHighResolution = false;
        ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
        if (null != shimCoil) {
          isHighResolution = shimCoil.isHighResolution();
        }
        
        String resolutionPath = "low_res";
        if (isHighResolution)
        {
          resolutionPath = "high_res";
        }
        
        // Load type 0 reads the system default file and 1 reads the current solvent's file. Any
        // other value leaves loadFilePath empty, and the empty check below then stops the load.
        int loadType = loadPathDialog.getLoadType();
        
        String loadFilePath = "";
        if(loadType == 0)
        {
          String consoleVersion = CompManager.getInstance().getConsoleVersion();
          File consoleDataFile = SystemPathManager.getConsoleDataPath(consoleVersion);
          // Gives, for example, <console data>/shimValue/high_res/default for a high-resolution
          // coil. That directory is checked before the file inside it.
          File shimFile = new File(consoleDataFile, "shimValue/" + resolutionPath + "/default");
          
          //Load shim values from <console data>/shimValue/<resolution>/default/default.ini
          if (!shimFile.exists())
          {
            logger.error("Failed to get directory of shimvalues.");
            NMRLog.error(Messages.LSShimValuesCommand_Error_dir_invalid);
            return;
          }
          
          File shimvalueFile = new File(shimFile, "default.ini");
          if(!shimvalueFile.exists())
          {
            logger.error("Failed to load shimming values, the file path is invalid.");
            NMRLog.error(Messages.LSShimValuesCommand_Error_filepath_invalid);
            return;
          }
          
          loadFilePath = shimvalueFile.getAbsolutePath();
        }
        else if(loadType == 1)
        {
          // The solvent branch takes the console version from NMRGlobal, while the system branch
          // takes it from CompManager.
          File solventFile = SystemPathManager.getSolventsPath(NMRGlobal.getInstance().getConsoleVersion());
          if (solventFile == null)
          {
            logger.error("solventFile is null");
            return;
          }
          
          if(!solventFile.exists())
          {
            logger.debug("Failed to get solvent path.");
            NMRLog.error(Messages.LSShimValuesCommand_Error_solventpath_notexist);
            return;
          }
          
          String currSolvent = NmrGlobal.getInstance().getSolvent();
          // The solvent folder is the current solvent's name under the solvents root. It has to
          // exist already, because loading creates no directories.
          File currSolventPath = new File(solventFile, currSolvent);
          if(!currSolventPath.exists())
          {
            logger.error("Failed to get current solvent path.");
            NMRLog.error(Messages.LSShimValuesCommand_Error_solventpath_notexist);
            return;
          }
          
          // Backslashes become forward slashes so the appended segments join one style of
          // separator. For example, solvent CDCl3 on a high-resolution coil gives
          // .../CDCl3/shimvalue/high_res/default.ini. This layout uses lowercase shimvalue and has
          // no default subfolder, unlike the system layout.
          loadFilePath = currSolventPath.getAbsolutePath().replace("\\", "/") + "/shimvalue/" + resolutionPath + "/default.ini";
          File shimValuesFile = new File(loadFilePath);
          if(!shimValuesFile.exists())
          {
            logger.error("The shim file of " + loadFilePath + " is not exists!");
            NMRLog.error(Messages.LSShimValuesCommand_loadError_filepath_invalid);
            return;
          }
        }
        
        // Reached with an empty path only when the load type was neither 0 nor 1.
        if(loadFilePath.isEmpty())
        {
          logger.error("Failed to get file path of shim vcalues.");
          NMRLog.error(Messages.LSShimValuesCommand_loadError_filepath_invalid);
          return;
        }
        
        // Shim control is switched on only after the file loads. A failed load returns first and
        // leaves shim control untouched.
        if (!MagnetCtrlParamUtil.loadFile(loadFilePath))
        {
          logger.error("Failed to set shim value.");
          NMRLog.error(Messages.MagnetCtrlCommand_Error_Failed_Set_ShimValue1);
          return;
        }
        
        MagnetCtrlParamManger.getInstance().controlShim(true);
        NMRLog.info(Messages.LSShimValuesCommand_Info_LoadShimValue_OK);
      }
    });
  }

  /**
   * Like lsh, it returns at once and runs on the UI thread. The instrument password check comes
   * before the path dialog, so a failed check ends the save with no dialog and no log entry here.
   */
  @WrapToScript
  public void ssh()
  {
    Display.getDefault().asyncExec(new Runnable()
    {

      @Override
      public void run()
      {
        
        if (!Utils.checkInstrumentPwd()) 
        {
        	return;
        }
        
        //Pop up a selection dialog box
        SavePathDialog pathDialog = new SavePathDialog(Display.getCurrent().getActiveShell());
        int pathOpen = pathDialog.open();
        if (pathOpen != Window.OK){
        	return;
        }

        // Same resolution choice as lsh: a missing coil means low_res.
        boolean isHighResolution = false;
        ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
        if (null != shimCoil) {
          isHighResolution = shimCoil.isHighResolution();
        }
        
        String resolutionPath = "low_res";
        if (isHighResolution)
        {
          resolutionPath = "high_res";
        }
        // Save type 0 writes the system default file, 1 writes the solvent file and 2 writes both.
        // The same number is passed on to the experiment control service.
        int saveType = pathDialog.getSaveType();
        try
        {
          if(saveType == 0 || saveType == 2)
          {
            String consoleVersion = CompManager.getInstance().getConsoleVersion();
            File consoleDataFile = SystemPathManager.getConsoleDataPath(consoleVersion);
            // Unlike a load, a save creates the system directory when it is missing.
            File shimFile = new File(consoleDataFile, "shimValue/" + resolutionPath + "/default");
            
            if(!shimFile.exists())
            {
              shimFile.mkdirs();
            }
            
            File shimvalueFile = new File(shimFile, "default.ini");
            
            if(MagnetCtrlParamUtil.saveToFile(shimvalueFile.getAbsolutePath()))
            {
              NMRLog.info(Messages.LSShimValuesCommand_Info_Success_SaveShimValue);
            }
            else 
            {
              NMRLog.error(Messages.LSShimValuesCommand_Error_SaveShimValue);
            }
          }

          // For type 2 both blocks run in order. A failed system save is only logged, so the
          // solvent save still runs.
          if(saveType == 1 || saveType == 2)
          {
            File solventPath = SystemPathManager.getSolventsPath(NMRGlobal.getInstance().getConsoleVersion());
            if (solventPath == null)
            {
              logger.error("solventFile is null");
              // Returning here skips sendSaveShimValue2ExpCtrl, so the service is not told even
              // when the system file was already written for type 2.
              return;
            }
            
            //Create the solvents directory if it does not exist
            if(!solventPath.exists())
            {
              solventPath.mkdirs();
            }
            
            String currSolvent = NmrGlobal.getInstance().getSolvent();
            File currSolventPath = new File(solventPath, currSolvent);
            if(!currSolventPath.exists())
            {
              currSolventPath.mkdirs();
            }
            
            // Only the directories down to the solvent folder are created here. The
            // shimvalue/<resolution> part of the path is handed to saveToFile as is.
            String shimvaluesPath = currSolventPath.getAbsolutePath() + "/shimvalue/" + resolutionPath + "/default.ini";
            
            if(MagnetCtrlParamUtil.saveToFile(shimvaluesPath))
            {
              NMRLog.info(Messages.LSShimValuesCommand_Info_Success_SaveShimValue);
            }
            else 
            {
              NMRLog.error(Messages.LSShimValuesCommand_Error_SaveShimValue);
            }
          }
          
          // Sent after the saves whatever they returned, because their outcomes are only logged.
          sendSaveShimValue2ExpCtrl(saveType);
        } catch (Exception e)
        {
          // Any exception from path lookup, directory creation, saving or notifying the service
          // lands here and is reported as a failed save.
          logger.error(e.getMessage());
          logger.error("Failed to create file");
          NMRLog.error(Messages.LSShimValuesCommand_Error_SaveShimValue);
        }
      }
    });
  }

  /**
   * Gets the experiment control service through the plug-in's bundle context and sends it the save
   * type with two strings: the shim values and the lock values. A missing context, reference,
   * service, group or empty map logs an error and sends nothing. Every return after the reference
   * is obtained releases it with ungetService first.
   */
  protected void sendSaveShimValue2ExpCtrl(int saveType)
  {
    //Obtain external service resources
    if (Activator.getContext() == null)
    {
      logger.error("context == null");
      return;
    }
    
    ServiceReference ref = Activator.getContext().getServiceReference(IExpCtrlInterf.class.getName());
    if (ref == null)
    {
      logger.error("ref == null");
      return;
    }
    
    IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getContext().getService(ref);
    if (expCtrlService == null)
    {
      logger.error("expCtrlService == null");
      Activator.getContext().ungetService(ref);
      return;
    }
    
    // The shim group supplies the coil names and values as a name-to-string map.
    ParameterSet paramSet = SysParameters.getInstance().getGroup("shim");
    if (paramSet == null)
    {
      logger.error("paramSet == null");
      Activator.getContext().ungetService(ref);
      return;
    }
    
    Map<String, String> shimMap = paramSet.getParalistMap();
    if (shimMap == null || shimMap.isEmpty())
    {
      logger.error("params == null or params.size() == 0");
      Activator.getContext().ungetService(ref);
      return;
    }
    
    //Format is name=value, comma separated
    int index = 1;
    // index counts the entries so that only the last one gets no trailing comma. Coils z1=10 and
    // z2=-5 give "z1=10,z2=-5", in the order of the map's key set.
    StringBuffer shimBuf = new StringBuffer();
    for (String channel : shimMap.keySet())
    {
      if (index != shimMap.size())
      {
        shimBuf.append(channel + "=" + shimMap.get(channel) + ",");
      }
      else
      {
        shimBuf.append(channel + "=" + shimMap.get(channel));
      }
      index++;
    }
 
    // The lock group must also be present and non-empty, or nothing is sent, including the shim
    // string already built.
    ParameterSet lockParamSet = SysParameters.getInstance().getGroup("lock");
    if (lockParamSet == null)
    {
      logger.error("paramSet == null");
      Activator.getContext().ungetService(ref);
      return;
    }
    
    Map<String, String> lockMap = lockParamSet.getParalistMap();
    if (lockMap == null || lockMap.isEmpty())
    {
      logger.error("lockMap == null or lockMap.size() == 0");
      Activator.getContext().ungetService(ref);
      return;
    }
    
    //Format is name=value, comma separated; lockfrq is skipped
    StringBuffer lockBuf = new StringBuffer();
    // A comma is put before every entry after the first, so a skipped lockfrq leaves no stray comma.
    for (String name : lockMap.keySet())
    {
      if(!name.equals("lockfrq"))
      {
        String value = lockMap.get(name);
        // lockon is sent as a word: "0" becomes false and any other value becomes true, so
        // lockon=1 is sent as lockon=true.
        if(name.equals("lockon"))
        {
          if(value.equals("0"))
          {
            value = "false";
          }
          else 
          {
            value = "true";
          }
        }
        if (lockBuf.length() > 0)
        {
          lockBuf.append(",");
        }
        lockBuf.append(name + "=" + value);
      }
    }
    
    // The service reference is released only after the send call returns.
    expCtrlService.sendSaveShimValue2ExpCtrl(saveType, shimBuf.toString(), lockBuf.toString());
    Activator.getContext().ungetService(ref);
  }
  
  /**
   * Sets one coil's value synchronously on the calling thread. The checks run in order: group,
   * then coil, then stop request, so an unknown coil is reported even while a stop is pending.
   * Each failure is written to the logger and NMRLog before the exception is thrown.
   */
  public void setshimvalue(String shimcoil,int shimvalue) throws Exception
  {
    logger.info("set shim value, shimcoil: " + shimcoil + " ,shim value: " + shimvalue);
    ParameterSet paramSet = SysParameters.getInstance().getGroup("shim");
    
    //If paramSet cannot be obtained, an error is logged and an exception is thrown.
    if (paramSet == null)
    {
      logger.error("paramSet == null");
      NMRLog.error(Messages.LSShimValuesCommand_Error_Failed_getShimParams);
      throw new ErrorException("Failed to get shim parameters.");
    }
    
    //If paramSet does not contain shimcoil, an error is logged and an exception is thrown
    if(!paramSet.contains(shimcoil))
    {
      logger.error("shim paramset not contains " + shimcoil);
      NMRLog.error(Messages.LSShimValuesCommand_Error_shimParamSet_notContains + shimcoil);
      throw new ErrorException("shim paramset not contains " + shimcoil);
    }
    
    // A pending stop ends the command with StopException rather than ErrorException, so callers
    // can tell a stop from a failure.
    if (Py4jUtil.isStopped())
    {
      logger.warn("Command is stopped!");
      NMRLog.warn(Messages.LSShimValuesCommand_Warn_Command_stop);
      throw new StopException(Messages.LSShimValuesCommand_Warn_Command_stop);
    }
    
    // The int is boxed for setValue. The three true flags are passed as they stand.
    paramSet.getParameter(shimcoil).setValue(Integer.valueOf(shimvalue),true,true,true);
  }
  
  /**
   * Reads one coil's integer value. Unlike setshimvalue, the stop check comes before the coil
   * check, and an unknown coil throws without an NMRLog entry. A successful read is logged as
   * name=value, for example z1=10.
   */
  public int getshimvalue(String shimcoil) throws Exception
  {
    try
    {
      ParameterSet paramSet = SysParameters.getInstance().getGroup("shim");
      
      //If paramSet cannot be obtained, an error is logged and an exception is thrown.
      if (paramSet == null)
      {
        logger.error("paramSet == null");
        NMRLog.error(Messages.LSShimValuesCommand_Error_Failed_getShimParams);
        throw new ErrorException(Messages.LSShimValuesCommand_Error_Failed_getShimParams);
      }
      
      if (Py4jUtil.isStopped())
      {
        logger.warn("Command is stopped!");
        NMRLog.warn(Messages.LSShimValuesCommand_Warn_Command_stop);
        throw new StopException(Messages.LSShimValuesCommand_Warn_Command_stop);
      }
      
      //If paramSet does not contain shimcoil, an exception is thrown
      if (!paramSet.contains(shimcoil))
      {
        throw new ErrorException("Shim parameters not contains " + shimcoil);
      }
      
      int shimvalue = paramSet.getParameter(shimcoil).getIntValue();
      logger.info(shimcoil + "=" + shimvalue);
      NMRLog.info(shimcoil + "=" + shimvalue);
      
      return shimvalue;
    } catch (Exception e)
    {
      logger.error(e.getMessage());
      logger.error("Failed to get shim value of " + shimcoil);
      throw e;
    }
  }

  /**
   * A variant of ssh with no password check and no dialog. It always saves to both the system path
   * and the solvent path, then notifies the service, all on the UI thread.
   */
  public void ssh4PythonCommand() {

    Display.getDefault().asyncExec(new Runnable()
    {

      @Override
      public void run()
      {
        // Save to both system and solvent paths without asking for a path
        boolean isHighResolution = false;
        ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
        if (null != shimCoil) {
          isHighResolution = shimCoil.isHighResolution();
        }

        String resolutionPath = "low_res";
        if (isHighResolution)
        {
          resolutionPath = "high_res";
        }
        // Fixed at 2 so the service is told that both locations were written, which matches the
        // two saves below.
        int saveType = 2;
        try
        {
          String consoleVersion = CompManager.getInstance().getConsoleVersion();
          File consoleDataFile = SystemPathManager.getConsoleDataPath(consoleVersion);
          File shimFile = new File(consoleDataFile, "shimValue/" + resolutionPath + "/default");

          if (!shimFile.exists())
          {
            shimFile.mkdirs();
          }

          File shimvalueFile = new File(shimFile, "default.ini");

          if (MagnetCtrlParamUtil.saveToFile(shimvalueFile.getAbsolutePath()))
          {
            NMRLog.info(Messages.LSShimValuesCommand_Info_Success_SaveShimValue);
          } else
          {
            NMRLog.error(Messages.LSShimValuesCommand_Error_SaveShimValue);
          }

          File solventPath = SystemPathManager.getSolventsPath(NMRGlobal.getInstance().getConsoleVersion());
          if (solventPath == null)
          {
            logger.error("solventFile is null");
            // A null solvents root skips both the solvent save and the service notification,
            // although the system file is already saved.
            return;
          }

          //Create the solvents directory if it does not exist
          if (!solventPath.exists())
          {
            solventPath.mkdirs();
          }

          String currSolvent = NmrGlobal.getInstance().getSolvent();
          File currSolventPath = new File(solventPath, currSolvent);
          if (!currSolventPath.exists())
          {
            currSolventPath.mkdirs();
          }

          String shimvaluesPath = currSolventPath.getAbsolutePath() + "/shimvalue/" + resolutionPath + "/default.ini";

          if (MagnetCtrlParamUtil.saveToFile(shimvaluesPath))
          {
            NMRLog.info(Messages.LSShimValuesCommand_Info_Success_SaveShimValue);
          } else
          {
            NMRLog.error(Messages.LSShimValuesCommand_Error_SaveShimValue);
          }

          sendSaveShimValue2ExpCtrl(saveType);
        } catch (Exception e)
        {
          logger.error(e.getMessage());
          logger.error("Failed to create file");
          NMRLog.error(Messages.LSShimValuesCommand_Error_SaveShimValue);
        }
      }
    });
  }

  /**
   * A variant of lsh without the dialog. It always loads the system default file and applies the
   * same idle check before doing so.
   */
  public void lsh4PythonCommand()
  {
    Display.getDefault().asyncExec(new Runnable()
    {

      @Override
      public void run()
      {
        if (NmrGlobal.getInstance().getSysStatus() != 1)
        {
          logger.error("The shim values can only be loaded when the system is idle.");
          NMRLog.warn(Messages.LoadShimHandler_Error_Status_Idle_Can_Load_ShimValue);
          return;
        }

        boolean isHighResolution = false;
        ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
        if (null != shimCoil) {
          isHighResolution = shimCoil.isHighResolution();
        }

        String resolutionPath = "low_res";
        if (isHighResolution)
        {
          resolutionPath = "high_res";
        }

        String loadFilePath = "";

        String consoleVersion = CompManager.getInstance().getConsoleVersion();
        File consoleDataFile = SystemPathManager.getConsoleDataPath(consoleVersion);
        File shimFile = new File(consoleDataFile, "shimValue/" + resolutionPath + "/default");

        //Load shim values from <console data>/shimValue/<resolution>/default/default.ini
        if (!shimFile.exists())
        {
          logger.error("Failed to get directory of shimvalues.");
          NMRLog.error(Messages.LSShimValuesCommand_Error_dir_invalid);
          return;
        }

        File shimvalueFile = new File(shimFile, "default.ini");
        if (!shimvalueFile.exists())
        {
          logger.error("Failed to load shimming values, the file path is invalid.");
          NMRLog.error(Messages.LSShimValuesCommand_Error_filepath_invalid);
          return;
        }

        loadFilePath = shimvalueFile.getAbsolutePath();


        if (loadFilePath.isEmpty())
        {
          logger.error("Failed to get file path of shim vcalues.");
          NMRLog.error(Messages.LSShimValuesCommand_loadError_filepath_invalid);
          return;
        }

        // As in lsh, shim control is switched on only when the load succeeds.
        if (!MagnetCtrlParamUtil.loadFile(loadFilePath))
        {
          logger.error("Failed to set shim value.");
          NMRLog.error(Messages.MagnetCtrlCommand_Error_Failed_Set_ShimValue1);
          return;
        }

        MagnetCtrlParamManger.getInstance().controlShim(true);
        NMRLog.info(Messages.LSShimValuesCommand_Info_LoadShimValue_OK);
      }
    });
  }
}
