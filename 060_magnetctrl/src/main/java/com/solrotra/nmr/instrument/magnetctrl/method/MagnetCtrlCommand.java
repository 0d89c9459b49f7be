/*
 * Applies a set of shim offsets from ShimChange.ini in the global config directory to the current
 * "shim" parameter group, subtracting each offset from the channel's present value. The work is
 * posted to the SWT UI thread, so shimchange returns before anything changes. The command stops
 * early if the group, the file or its contents are missing. A first pass then checks every new
 * value, and a second pass writes values only if that check found no error.
 */
package com.solrotra.nmr.instrument.magnetctrl.method;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.magnetctrl.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.param.MagnetCtrlParamUtil;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.File;
import java.util.Map;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

public class MagnetCtrlCommand{
	private Logger logger = LoggerFactory.getLogger(MagnetCtrlCommand.class);
	
	/**
	 * Exposed to EASE scripts, so a script call only queues the change.
	 */
	@WrapToScript
	public void shimchange(){
    	// asyncExec runs the body later on the UI thread, where the parameters are read and
    	// written.
    	Display.getDefault().asyncExec(new Runnable(){

			@Override
			public void run() {
		    	ParameterSet parset=SysParameters.getInstance().getGroup("shim");
		    	if(parset==null){
		    		logger.error("Failed to get shim parameter set.");
		    		NMRLog.error(Messages.MagnetCtrlCommand_Error_Failed_Get_Shim_Params);
		    		return;
		    	} 
		    	
		    	String config=SystemPathManager.getGlobalConfigPath().getAbsolutePath();
		    	File shimChangeFile = new File(config,"ShimChange.ini");
		    	if(!shimChangeFile.exists()){
		    		logger.error("the file of shim change does not exist.");
		    		NMRLog.error(Messages.MagnetCtrlCommand_Error_Shim_Change_File_NotExist);
		    		return;
		    	}
		    	
		    	// Keys are shim channel names and values are integer offsets kept as strings. A
		    	// null result means the file could not be read.
		    	Map<String, String> shim_change_values = MagnetCtrlParamUtil.readIniConfig(shimChangeFile.getAbsolutePath());
		    	
		    	if(shim_change_values==null) {
		    		logger.error("Failed to read shim change parameters from file.");
		    		NMRLog.error(Messages.MagnetCtrlCommand_Error_Failed_Read_ShimChange_params);
		    		return;
		    	}
		    	// first pass: check every new value is in range before changing anything
		    	boolean error=false;
				for(String shim_name : shim_change_values.keySet()){
					// Names that are not in the shim group are skipped silently, both here and in
					// the write pass.
					if(parset.contains(shim_name)){
						try{
							// The offset is subtracted from the current value. For example,
							// current 1000 and offset 200 give 800, while current -32000 and
							// offset 1000 give -33000, which exceeds 32768 in magnitude and marks
							// an error. A magnitude of exactly 32768 passes.
							int newvalue=parset.getParameter(shim_name).getIntValue()-Integer.parseInt(shim_change_values.get(shim_name));
				    		if(Math.abs(newvalue)>32768){
				    			NMRLog.error("channel "+shim_name+" oldvalue: "+parset.getParameter(shim_name).getIntValue()+"  diff: "+Integer.parseInt(shim_change_values.get(shim_name))+" newvalue: "+newvalue+" out of range");
				    			error=true;
				    		}
				    		else{
				    			NMRLog.debug("channel "+shim_name+" oldvalue: "+parset.getParameter(shim_name).getIntValue()+" diff: "+Integer.parseInt(shim_change_values.get(shim_name))+" newvalue: "+newvalue);
	
				    		}
							
						}
						catch(Exception e){
				    		logger.error("Failed to set shim value.");
				    		NMRLog.error(Messages.MagnetCtrlCommand_Error_Failed_Set_ShimValue1);
				    		error=true;
						}
					}
				}
				
				// If any channel is out of range or its offset is no number, no channel is written.
				if(!error){
					// Recomputes each value from the unchanged current value. Each key occurs once
					// in the map, so each channel is written at most once.
					for(String shim_name : shim_change_values.keySet()){
						if(parset.contains(shim_name)){
							try{
								int newvalue=parset.getParameter(shim_name).getIntValue()-Integer.parseInt(shim_change_values.get(shim_name));
								parset.getParameter(shim_name).setValue(newvalue);
								
							}
							catch(Exception e){
					    		logger.error("Failed to set shim value.");
					    		NMRLog.error(Messages.MagnetCtrlCommand_Error_Failed_Set_ShimValue1);
							}
						}
					}
				}
			}
    		
    	});
	}
}
