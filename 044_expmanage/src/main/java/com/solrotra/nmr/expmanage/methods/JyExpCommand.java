/*
 * Exposes acquisition commands to scripts: go, ga and gs each submit a single request of type 0, 1
 * or 2 for the current data ID to the IExpCommand OSGi service, again starts an autogain run, and
 * aa and aaa cancel through the IExpCtrlInterf service. Every public method first returns early
 * when the Jython engine reports a stop, then looks up its service, calls it and releases the
 * reference with ungetService. The waiting variants clear the ExpAcquManage finished flag before
 * submitting. They then poll it once per second until it is set for the matching acquisition path,
 * the engine stops, or a countdown runs out. The commandRef field is shared by both service
 * lookups, so it holds whichever reference was fetched last.
 */
package com.solrotra.nmr.expmanage.methods;

import com.solrotra.nmr.common.interfaces.IExpCommand;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.util.JythonEngineUtil;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.expmanage.Activator;
import com.solrotra.nmr.expmanage.dialog.GsEditer;
import com.solrotra.nmr.expmanage.exp.ExpAcquManage;
import com.solrotra.nmr.expmanage.language.Messages;
import com.solrotra.nmr.expmanage.util.ExpmanagerUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Function : jython experiment command
 */
public class JyExpCommand {

    private Logger logger = LoggerFactory.getLogger(JyExpCommand.class);
    /**
     * Reference from the most recent lookup by either check method; each ungetService call in this
     * class releases whatever it holds at that moment.
     */
    private ServiceReference commandRef = null;
    /**
     * Set by checkExpCommandService and left set after the reference is released, so each command
     * looks it up again before use.
     */
    private IExpCommand expCommandService = null;
    /**
     * Set by checkExpCtrlService and used only by aa and aaa.
     */
    private IExpCtrlInterf expCtrlService = null;

    /**
     * @brief   send the started command to cmd module and wait for acq finish if need
     * @param   isWaiting    whether need wait for finish
     * @return  true, acq finished normal
     *          false, failed to get instance cmd or allock experiment fail
     */
    @WrapToScript
    public boolean go( boolean isWaiting )
    {
    	logger.debug("JyExpCommand.go");
    	// A stopped engine makes go return false without touching status or services; ga and again
    	// return true in the same case.
    	if (JythonEngineUtil.isJythonStopped()) {
    		logger.debug("Jython command go is stopped!");
    		return false;
    	}
        // allowed only while idle (1) or acquiring (12)
        if (!(NmrGlobal.getInstance().getSysStatus() == 1
            || NmrGlobal.getInstance().getSysStatus() == 12))
        {
            NMRLog.error(Messages.ExpCommand_Command_Valid__Idle_Acquiring);
            return false;
        }
        // Both values are needed: the data ID supplies the paths to submit, and the workspace
        // feeds calExpTime when waiting.
        WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
        NmrDataID id = PythonDataCenter.getInstance().getCurrID();
        if (ws == null || id == null) {
            logger.error("Failed to get current active workspace!");
            return false;
        }
        
        // Clearing the flag before submitting keeps a finished state left by an earlier run from
        // ending the wait loop below at once.
        ExpAcquManage.getInstance().setExpFinished(false);
        
        String nmrFilePath = id.filePath.toString();
        String inFilePath = id.treePath;
        // The service takes parallel lists, one entry per request; here each holds a single entry,
        // with request type 0 for go.
        List <Integer> typeList = new LinkedList <Integer> ();
        List <String> nmrFilePathList = new LinkedList <String> ();
        List <String> inFilePathList = new LinkedList <String> ();

        typeList.add( 0 );
        nmrFilePathList.add( nmrFilePath );
        inFilePathList.add( inFilePath );
        
        // The lookup refreshes expCommandService and commandRef and takes a service use that
        // ungetService must release on every path from here on.
        this.checkExpCommandService();
    	if (expCommandService == null) {
    		logger.error("Failed to get experiment command service!");
    		return false;
    	}
        // The engine is checked again after the lookup; the service use is released before
        // leaving.
        if (JythonEngineUtil.isJythonStopped()) {
        	logger.debug("Jython command go is stopped!");        	
            Activator.getOsgiContext().ungetService(commandRef);
            return false;
        }
        expCommandService.submit( typeList, nmrFilePathList, inFilePathList,
                                      0, 0, false, -1 );
        Activator.getOsgiContext().ungetService(commandRef);
        
        if ( isWaiting ) {
        	// The wait budget is the estimated run length plus 300 polls; for example a
        	// getPulseqTime result of 45000 gives 45 + 300 = 345 polls of at least one second
        	// each, and a failed estimate gives 6000 + 300.
        	int timeout = this.calExpTime(ws, id) + 300;
        	logger.debug("timeout time :" + timeout);
        	//Timeout to exit
            try {
                while( timeout > 0 )
                {
                    timeout--;
                    logger.debug("timeout :" + timeout + " ; " +
                    	"current acqu path :" + com.solrotra.nmr.expmanage.exp.ExpAcquManage.getInstance().getCurrAcquPath()
                    	 + "; nmrfilepath:" + nmrFilePath +  ", infilepath :" + inFilePath);
                    // Success needs both the finished flag and a current acquisition path equal to
                    // file path, "|" and tree path, so another experiment finishing does not end
                    // this wait.
                    if ( com.solrotra.nmr.expmanage.exp.ExpAcquManage.getInstance().isExpFinished()
                    		&& com.solrotra.nmr.expmanage.exp.ExpAcquManage.getInstance().getCurrAcquPath().equals(
                    				nmrFilePath + "|" + inFilePath)) {
                    	logger.info("experiment finished!");
                        return true;
                    }
            		// A stop during the wait calls aaa on a new ExpCommand instance and makes go
            		// report false.
            		if (JythonEngineUtil.isJythonStopped()) {
            			logger.info("Jython command go is stopped.");
            			new ExpCommand().aaa();
                        return false;
            		}
                    Thread.sleep( 1000 );
                }//end of while

                // The loop only ends without returning when timeout reaches 0, so this branch
                // handles every expired wait.
                if ( timeout <= 0 ) {
                    logger.debug( "Timeout for waiting experiment finished!" );
                    NMRLog.debug( "Timeout for waiting experiment finished!" );
                    return false;
                }
            }
            catch( InterruptedException e )
            {
                // An interrupt is logged, the interrupt status is restored and the method returns false.
                logger.error(e.getMessage());
                Thread.currentThread().interrupt();
                return false;
            }
        }

        // Without waiting, true only means the request was handed to the service.
        return true;
    }

    /**
     * @brief   send the one begin command to cmd module and wait for acq finish if need
     * @param   isWaiting    whether need wait for finish
     * @return  true, acq finished normal
     *          false, failed to get instance cmd or allock experiment fail
     */
    @WrapToScript
    public boolean ga( boolean isWaiting )
    {
    	logger.debug("JyExpCommand.ga");
    	if (JythonEngineUtil.isJythonStopped()) {
    		logger.debug("Jython command ga is stopped!");
    		// Unlike go, a stop is reported as true here, both before submitting and during the
    		// wait.
    		return true;
    	}
    	
        // allowed only while idle (1) or acquiring (12)
        if (!(NmrGlobal.getInstance().getSysStatus() == 1
            || NmrGlobal.getInstance().getSysStatus() == 12))
        {
            NMRLog.error(Messages.ExpCommand_Command_Valid__Idle_Acquiring);
            return false;
        }
        
        WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
        NmrDataID id = PythonDataCenter.getInstance().getCurrID();
        if (ws == null || id == null) {
            logger.error("Failed to get current active workspace!");
            return false;
        }
        ExpAcquManage.getInstance().setExpFinished(false);
        String nmrFilePath = id.filePath.toString();
        String inFilePath = id.treePath;
        
        List <Integer> typeList = new LinkedList <Integer> ();
        List <String> nmrFilePathList = new LinkedList <String> ();
        List <String> inFilePathList = new LinkedList <String> ();
        // Same single-entry request as go, but with request type 1.
        typeList.add( 1 );
        nmrFilePathList.add( nmrFilePath );
        inFilePathList.add( inFilePath );
        
        this.checkExpCommandService();
    	if (expCommandService == null) {
    		logger.error("Failed to get experiment command service!");
    		return false;
    	}
        if (JythonEngineUtil.isJythonStopped()) {
            logger.debug("Jython command ga is stopped!");
            Activator.getOsgiContext().ungetService(commandRef);
            return true;
        }

        expCommandService.submit( typeList, nmrFilePathList, inFilePathList,
                0, 0, false, -1 );
        Activator.getOsgiContext().ungetService(commandRef);
        if ( isWaiting ) {
        	// Same budget as go: estimated run length from calExpTime plus 300 polls.
        	int timeout = this.calExpTime(ws, id) + 300;
        	//Timeout to exit
            try {
                while( timeout > 0 )
                {
                    timeout--;
                    if ((ExpAcquManage.getInstance().isExpFinished() 
                    		&&  ExpAcquManage.getInstance().getCurrAcquPath().equals(
                    				nmrFilePath + "|" + inFilePath))) {
                    	logger.info("experiment finished!");
                        return true;
                    }
            		if (JythonEngineUtil.isJythonStopped()) {
            			logger.info("Jython command ga is stopped.");
            			new ExpCommand().aaa();
            			return true;
            		}
                    Thread.sleep( 1000 );
                }//end of while

                if ( timeout <= 0 ) {
                    logger.debug( "Timeout for waiting experiment finished!" );
                    NMRLog.debug( "Timeout for waiting experiment finished!" );
                    return false;
                }
            }
            catch( InterruptedException e )
            {
                logger.error(e.getMessage());
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * @brief   call the gseditor view
     */
    @WrapToScript
    public void gs() {
    	logger.debug("JyExpCommand.gs");
    	if (JythonEngineUtil.isJythonStopped()) {
    		logger.debug("Jython command gs is stopped!");
    		return;
    	}
        // allowed only while idle (1) or acquiring (12)
        if (!(NmrGlobal.getInstance().getSysStatus() == 1
            || NmrGlobal.getInstance().getSysStatus() == 12))
        {
            NMRLog.error(Messages.ExpCommand_Command_Valid__Idle_Acquiring);
            return;
        }
        WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
        NmrDataID id = PythonDataCenter.getInstance().getCurrID();
        if (ws == null || id == null) {
            logger.error("Failed to get current active workspace!");
            return;
        }
        ExpAcquManage.getInstance().setExpFinished(false);
        String nmrFilePath = id.filePath.toString();
        String inFilePath = id.treePath;
        
        List <Integer> typeList = new LinkedList <Integer> ();
        List <String> nmrFilePathList = new LinkedList <String> ();
        List <String> inFilePathList = new LinkedList <String> ();
        // Type 2 request; gs never waits for the acquisition to finish.
        typeList.add( 2 );
        nmrFilePathList.add( nmrFilePath );
        inFilePathList.add( inFilePath );
        
        this.checkExpCommandService();
    	if (expCommandService == null) {
    		logger.error("Failed to get experiment command service!");
    		return;
    	}
        if (JythonEngineUtil.isJythonStopped()) {
    		logger.debug("Jython command gs is stopped!");
        	Activator.getOsgiContext().ungetService(commandRef);
        	return;
        }
        expCommandService.submit( typeList, nmrFilePathList, inFilePathList,
                0, 0, false, -1 );
        Activator.getOsgiContext().ungetService(commandRef);
        
        /** open the gs editor view after submitting */
        Display.getDefault().asyncExec( new Runnable() {
            @Override
			public void run()
            {
            	// Runs later on the SWT UI thread, so gs has already returned before the editor
            	// opens; a false result is only logged and shown, never passed to the caller.
            	if (!GsEditer.getInstance().OpenGsEditer()) {
                	logger.error("Failed to open gs editer view.");
                    NMRLog.error(Messages.GsEditer_Error_Failed_Open_GsEditer_View);
            	}
            }
        } );
    }

    /**
     * @brief   send the stop command to cmd module
     */
    @WrapToScript
    public void aa()
    {
    	logger.debug("JyExpCommand.aa");
    	if (JythonEngineUtil.isJythonStopped()) {
    		logger.debug("Jython command again is stopped!");
    		return;
    	}
        // This lookup overwrites the shared commandRef with the control service reference, which
        // the ungetService call below then releases.
        this.checkExpCtrlService();
    	if (expCtrlService == null) {
    		// A missing control service ends the call with no log entry.
    		return;
    	}
        // aa uses cancelExperiment while aaa uses cancelAllExperiment; a failure is logged but the
        // reference is still released.
        if ( !expCtrlService.cancelExperiment() ) {
            logger.error( "failed to cancel all experiment" );
            NMRLog.error( Messages.ExpCommand_error_cancelAllExp_failed );
        }
		Activator.getOsgiContext().ungetService(commandRef);
    }
    
    
    /**
     * @brief   send the stop command to cmd module
     */
    @WrapToScript
    public void aaa()
    {
    	logger.debug("JyExpCommand.aaa");
    	if (JythonEngineUtil.isJythonStopped()) {
    		logger.debug("Jython command again is stopped!");
    		return;
    	}
        this.checkExpCtrlService();
    	if (expCtrlService == null) {
    		return;
    	}
        // A false result is written to both logs; with no return value, callers cannot see the
        // failure.
        if ( !expCtrlService.cancelAllExperiment() ) {
            logger.error( "failed to cancel all experiment" );
            NMRLog.error( Messages.ExpCommand_error_cancelAllExp_failed );
        }
		Activator.getOsgiContext().ungetService(commandRef);
    }
    
    
    /**
     * @brief   send the autogain command to cmd module
     * @return  true, acq finished normal
     *          false, failed to get instance cmd to allock autoexp
     */
    @WrapToScript
    public boolean again( boolean isWaiting ) throws Exception
    {
    	logger.debug("JyExpCommand.again");
    	if (JythonEngineUtil.isJythonStopped()) {
    		logger.debug("Jython command again is stopped!");
    		return true;
    	}
        // allowed only while idle (1)
        if (NmrGlobal.getInstance().getSysStatus() != 1)
        {
            NMRLog.error(Messages.ExpCommand_Command_Valid__Idle_Acquiring);
            return false;
        }
        
        // Only the data ID is needed; no workspace is read because the wait budget is fixed.
        NmrDataID id = PythonDataCenter.getInstance().getCurrID();
        if (id == null) {
        	logger.debug("Failed to get current nmrdataid");
        	return false;
        }
        
        this.checkExpCommandService();
    	if (expCommandService == null) {
    		logger.error("Failed to get experiment command service!");
    		return false;
    	}
        if (JythonEngineUtil.isJythonStopped()) {
        	logger.debug("Jython command again is stopped!");
        	Activator.getOsgiContext().ungetService(commandRef);
        	return true;
        }

        try {
        	// Any exception from autogain is logged and rethrown after the service use is
        	// released, so it reaches the script caller.
        	expCommandService.autogain(id.filePath,id.treePath,0,false);
        } catch (Exception e) {
        	logger.error(e.getMessage());
        	Activator.getOsgiContext().ungetService(commandRef);
        	throw e;
        }
        Activator.getOsgiContext().ungetService(commandRef);
        if ( isWaiting ) {
        	// A fixed budget of 300 polls, at least 300 seconds of sleeping, is used instead of a
        	// pulse sequence estimate.
        	int timeout = 300;
        	//Timeout to exit
            try {
                while( timeout > 0 )
                {
                    timeout--;
                    logger.debug("timeout :" + timeout + " ; " +
                        	"current acqu path :" + 
                        	ExpAcquManage.getInstance().getCurrAcquPath()
                        	 + "; nmrfilepath:" + id.filePath 
                        	 + ", infilepath : autoGainExp|/ autoGainExp");
                    // The expected path is the file path followed by " autoGainExp|/ autoGainExp",
                    // with a space before each name; it must match exactly as built here.
                    if ((ExpAcquManage.getInstance().isExpFinished() 
                    		&& ExpAcquManage.getInstance().getCurrAcquPath().equals(
                    				id.filePath +  " autoGainExp|/" +" autoGainExp"))) {
                        	logger.info("experiment finished!");
                        return true;
                    }
            		if (JythonEngineUtil.isJythonStopped()) {
            			logger.info("Jython command again is stopped.");
            			new ExpCommand().aaa();
            			// Unlike the entry check, a stop during the wait returns false.
            			return false;
            		}
                    Thread.sleep( 1000 );
                }//end of while

                if ( timeout <= 0 ) {
                    logger.debug( "Timeout for waiting experiment finished!" );
                    NMRLog.debug( "Timeout for waiting auto gain experiment finished!" );
                    return false;
                }
            }
            catch( InterruptedException e )
            {
                logger.error(e.getMessage());
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * Estimates the run length of the current experiment from its pulse sequence and active
     * acquisition parameters, returning 6000 (60 * 100) whenever a step fails.
     */
    private int calExpTime( WorkSpace ws, NmrDataID id )
    {
        int timeout = 60 * 100;
        if (ws == null || id == null) {
        	logger.debug("Failed to get workspace or Nmr data id.");
            return timeout;
        }
        //Gets the relevant information parameters to calculate pulse sequence
        ParameterSet acquStatusParams =
            ws.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU);
        // The pulse sequence name comes from the workspace's status acquisition parameters;
        // without it no estimate is made.
        if (acquStatusParams == null || !acquStatusParams.contains( "pulseseq" ))
        {
            logger.debug( "Failed to get status and acqure parameters." );
            return timeout;
        }

        Parameter psNameParam = acquStatusParams.getParameter( "pulseseq" );
        if (psNameParam == null) {
            logger.debug("Failed to get pulse sequence parameter.");
            return timeout;
        }
        // Parameter text and sequence text are both read from the active set for the data ID's
        // file and tree paths.
        String paraText = ExpmanagerUtil.getAcquParas(id.filePath,
            id.treePath, CommonStruct.ParaStatus.ACTIVE);
        String psText = ExpmanagerUtil.getPulSeq( id.filePath,
            id.treePath, psNameParam.getStringValue(), CommonStruct.ParaStatus.ACTIVE);
        
    	this.checkExpCommandService();
    	// A failed lookup has left commandRef null, so this early return has no service use to
    	// release.
    	if (expCommandService == null) {
    		logger.error("Failed to get experiment command service!");
    		return timeout;
    	}
        // The service result is divided by 1000 and truncated to int, e.g. 45999 gives 45; go and
        // ga then add 300.
        timeout = ( int )( expCommandService.getPulseqTime( paraText, psText ) / 1000 );
        Activator.getOsgiContext().ungetService(commandRef);
        return timeout;
    }
    
    /**
     * Looks up the IExpCommand service and stores both reference and service, or clears both when
     * either is missing; with no OSGi context it returns without changing the fields, so values
     * from an earlier lookup stay in place.
     */
    private void checkExpCommandService() {
        if (Activator.getOsgiContext() == null)
            return;
        ServiceReference ref = Activator.getOsgiContext()
                .getServiceReference(IExpCommand.class.getName());
        if (ref == null) {
            commandRef = null;
            expCommandService = null;
            return;
        }
        IExpCommand expService = (IExpCommand) Activator.getOsgiContext()
                .getService(ref);
        if (expService == null) {
            commandRef = null;
            expCommandService = null;
            return;
        }
        commandRef = ref;
        expCommandService = expService;
    }
    
    /**
     * Same pattern for IExpCtrlInterf, writing the shared commandRef field, so calling it replaces
     * any command service reference held there.
     */
    private void checkExpCtrlService() {
        if (Activator.getOsgiContext() == null)
            return;
        ServiceReference ref = Activator.getOsgiContext()
                .getServiceReference(IExpCtrlInterf.class.getName());
        if (ref == null) {
            commandRef = null;
            expCtrlService = null;
            return;
        }
        IExpCtrlInterf expService = (IExpCtrlInterf) Activator.getOsgiContext()
                .getService(ref);
        if (expService == null) {
            commandRef = null;
            expCtrlService = null;
            return;
        }
        commandRef = ref;
        expCtrlService = expService;
    }
}
