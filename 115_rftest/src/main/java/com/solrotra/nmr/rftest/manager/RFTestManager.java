/*
 * Singleton that runs RF tests and power calibrations through the experiment controller OSGi
 * service. Each service-backed call follows the same steps: checkExpCtrlService stores the
 * reference and service in shared fields, one service method runs, and ungetService releases the
 * service. The two start methods first make sure the rftest.nmr data file is in the auto directory
 * and pass its path in the parameter object. Responses under code 354 reach handleHttpData, which
 * logs the outcome, asks about conflicts on the UI thread, or notifies ParameterChangeListeners.
 * Activator must have stored its bundle context first, since every lookup uses it.
 */
package com.solrotra.nmr.rftest.manager;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.params.PowerCalExpParam;
import com.solrotra.nmr.consolecomm.params.RFTestExpParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.rftest.Activator;
import com.solrotra.nmr.rftest.constant.RFTestConst;
import com.solrotra.nmr.rftest.language.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * The manager use to process rf test operator.
 * 
 */
public class RFTestManager 
    implements IHttpDataListener {

    private static Logger log = LoggerFactory.getLogger(RFTestManager.class);
    
    // The only instance of RFTestManager
    private static volatile RFTestManager instance = null; 
    
    /**
     * Listeners told by notifySaveRFData. This is an ArrayList, so a listener added twice is
     * called twice, and each remove drops only one occurrence.
     */
    private List<ParameterChangeListener> paramsChangelisteners = new ArrayList<ParameterChangeListener>();
    
    // The service reference of the experiment controller
    private ServiceReference ref = null;
    
    // The service for the experiment controller
    private IExpCtrlInterf service = null;
    
    /**
     * Constructor of rf test manager.
     */
    private RFTestManager() {
    }
    
    /**
     * Get the only instance of rf test manager
     * 
     * @return rf test manager instance
     */
    public static RFTestManager getInstance() {
        // Double-checked locking: the unsynchronized test skips the lock once the instance exists.
        // The volatile field makes the fully constructed object visible to other threads before
        // the second test under the lock.
        if (instance == null) {
            synchronized(RFTestManager.class) {
                if (instance == null) {
                    instance = new RFTestManager();
                }
            }
        }
        return instance;
    }
    

    /**
     * Start RF test with parameter. 
     * Note: must the system is in idle status before you invoke this method.
     * 
     * @param rfTestExpParam RF Test Experiment Parameters
     * @param expmode Experiment Mode
     * @return successfully
     */
    public boolean startRFTest(RFTestExpParam rfTestExpParam, int expmode) {
        
        int currstatus = NmrGlobal.getInstance().getSysStatus(); 
        // Any system status other than 1 stops the test before files or the service are touched;
        // the log message calls that state idle.
        if (currstatus != 1) {
            log.error("RF test is only valid in idle status.");
            return false;
        }
        
        // Load RF Test data file parameter. (*.nmr)
        File autoPath=SystemPathManager.getAutoPath(
                NMRGlobal.getInstance().getConsoleVersion());
        // Without an auto directory there is nowhere to place the data file, so the start is
        // refused.
        if (autoPath == null) {
            log.error("autoPath == null");
            return false;
        }
        
        String rfTestFile = RFTestConst.NMR_FILE;
        String rftestWorkSpacePath =
                autoPath.getAbsolutePath() + "/" + rfTestFile;
        // Backslashes become forward slashes, so dir\rftest.nmr is sent as dir/rftest.nmr whatever
        // the local separator is.
        rftestWorkSpacePath = rftestWorkSpacePath.replace("\\", "/");
        
        // check the file exists
        File rfTestWksFile = new File(rftestWorkSpacePath);
        boolean isCopy = false;
        if(rfTestWksFile.exists()) {
            // Integer division truncates, so the file must reach 5,121,024 bytes (5001 KB) to
            // count as over the limit; 5,121,023 bytes gives 5000 and the file is kept.
            long sizeKB = rfTestWksFile.length()/1024;
            if (sizeKB > 5000) {
                // The oversized file is dropped so that a fresh copy from the bundle resources
                // replaces it below.
                rfTestWksFile.delete();
                isCopy = true;
            }
        } else {
            isCopy = true;
        }
        
        // Both a missing file and an oversized one are restored from the bundle's /resources/data
        // copy into the auto directory.
        if (isCopy) {
            ConfigFileManager.copyFileToSystemPath(Activator.class,
                    RFTestConst.RESOURCES_DATA_PATH + "/" + rfTestFile,
                    autoPath.getAbsolutePath(), false);
        }
        
        // The caller's parameter object is changed in place: it gets the data file path and an
        // inFilePath of "/" before it is handed to the service.
        rfTestExpParam.nmrFilePath = rftestWorkSpacePath;
        rfTestExpParam.inFilePath = "/";
        
        // The lookup refreshes the shared ref and service fields. A null ref means no service was
        // obtained, so there is nothing to release.
        checkExpCtrlService();
        if (ref == null) {
            log.error("ref == null");
            return false;
        }
        if (service == null) {
            Activator.getContext().ungetService(ref);
            log.error("service == null");
            return false;
        }
        
        // true here only means the request reached the service after all checks above passed.
        service.startRFTest(rfTestExpParam, expmode);
        Activator.getContext().ungetService(ref);
        return true;
    }
    
    /**
     * Start Power Calibration Exp.
     * 
     * @param pcalParam 
     * @param expmode
     * @return successfully
     */
    public boolean startPowerCalExp(PowerCalExpParam pcalParam, int expmode) {
        // Same status check, data-file preparation and service handling as startRFTest, but with a
        // power calibration parameter object and service call.
        int currstatus = NmrGlobal.getInstance().getSysStatus(); 
        if (currstatus != 1) {
            log.error("RF test is only valid in idle status.");
            return false;
        }
        
        // Load RF Test data file parameter. (*.nmr)
        File autoPath=SystemPathManager.getAutoPath(
                NMRGlobal.getInstance().getConsoleVersion());
        if (autoPath == null) {
            log.error("autoPath == null");
            return false;
        }
        
        String rfTestFile = RFTestConst.NMR_FILE;
        String rftestWorkSpacePath =
                autoPath.getAbsolutePath() + "/" + rfTestFile;
        rftestWorkSpacePath = rftestWorkSpacePath.replace("\\", "/");
        
        // check the file exists
        File rfTestWksFile = new File(rftestWorkSpacePath);
        boolean isCopy = false;
        if(rfTestWksFile.exists()) {
            long sizeKB = rfTestWksFile.length()/1024;
            if (sizeKB > 5000) {
                rfTestWksFile.delete();
                isCopy = true;
            }
        } else {
            isCopy = true;
        }
        
        if (isCopy) {
            ConfigFileManager.copyFileToSystemPath(Activator.class,
                    RFTestConst.RESOURCES_DATA_PATH + "/" + rfTestFile,
                    autoPath.getAbsolutePath(), false);
        }
        
        pcalParam.nmrFilePath = rftestWorkSpacePath;
        pcalParam.inFilePath = "/";
        
        checkExpCtrlService();
        if (ref == null) {
            log.error("ref == null");
            return false;
        }
        if (service == null) {
            Activator.getContext().ungetService(ref);
            log.error("service == null");
            return false;
        }
        
        service.startPowerCalExp(pcalParam, expmode);
        Activator.getContext().ungetService(ref);
        return true;
    }
    
    /**
     * Save RF Test data.
     * 
     * @param probeChannel
     * @param startFreq
     * @param endFreq
     * @param rfPath
     * @return successfully
     */
    public boolean saveRFTestData(int probeChannel, String startFreq, String endFreq, String rfPath) {
        // Unlike the start methods, this makes no system status or data file check. A false from
        // the service is logged as a failed send of the save command.
        checkExpCtrlService();
        if (ref == null) {
            log.error("ref == null");
            return false;
        }
        if (service == null) {
            Activator.getContext().ungetService(ref);
            log.error("service == null");
            return false;
        }
        
        boolean result = true;
        result = service.saveRFTestData(probeChannel, startFreq, endFreq, rfPath);
        if (!result) {
            Activator.getContext().ungetService(ref);
            log.error("failed to send save rftest data command" );
            return false;
        }
        Activator.getContext().ungetService(ref);
        return true;
    }
    
    /**
     * Asks the service for the power calibration file content for nuc and returns the service's
     * answer, or false when the service cannot be obtained.
     */
    public boolean getPowerCalFileContent(String nuc) {
        checkExpCtrlService();
        if (ref == null) {
            log.error("ref == null");
            return false;
        }
        if (service == null) {
            Activator.getContext().ungetService(ref);
            log.error("service == null");
            return false;
        }
        
        boolean result = true;
        result = service.getPowerCalFileContent(nuc);
        Activator.getContext().ungetService(ref);
        return result;
    }
    
    /**
     * Passes xmlContent for nuc to the service and returns the service's answer, or false when the
     * service cannot be obtained.
     */
    public boolean savePowerCalFileContent(String nuc, String xmlContent) {
        checkExpCtrlService();
        if (ref == null) {
            log.error("ref == null");
            return false;
        }
        if (service == null) {
            Activator.getContext().ungetService(ref);
            log.error("service == null");
            return false;
        }
        
        boolean result = true;
        result = service.savePowerCalFileContent(nuc, xmlContent);
        Activator.getContext().ungetService(ref);
        return result;
    }
    
    //Use to get the service for experiment controller
    private void checkExpCtrlService() {
        // Looks the service up by interface name on every call, so a controller that has
        // registered again is picked up on the next call.
        ServiceReference expRef = Activator.getContext().getServiceReference(
                IExpCtrlInterf.class.getName());
        if (expRef == null) {
            ref = null;
            service = null;
            log.error("ref == null");
            return;
        }

        IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getContext()
                .getService(expRef);
        // getService returns null if the service was unregistered after the reference was found.
        // Both fields are then cleared, so callers see ref as null.
        if (expCtrlService == null) {
            ref = null;
            service = null;
            log.error("expCtrlService == null");
            return;
        }
        
        // Both fields are set only together, so a non-null ref from this method always comes with
        // a non-null service.
        ref = expRef;
        service = expCtrlService;
    }
    
    /**
     * Add the listener for http response data.
     */
    public void addHttpDataListener() {
        // Activator.start calls this after storing the bundle context. If the controller is not
        // registered yet, the listener is not added and only an error is logged.
        checkExpCtrlService();
        if (ref == null) {
            log.error("ref == null");
            return; 
        }
        if (service == null) {
            Activator.getContext().ungetService(ref);
            log.error("service == null");
            return; 
        }

        // Registers this manager for responses under code 354, the same code handleHttpData
        // filters on.
        if (!service.addHttpDataListener(354,
                this)) {
            log.error("failed to addHttpDataListener");
        }
        Activator.getContext().ungetService(ref);
    }
    
    /**
     * Remove the listener for http response data.
     */
    public void removeHttpDataListener() {
        checkExpCtrlService();
        if (ref == null) {
            log.error("ref == null");
            return; 
        }
        if (service == null) {
            Activator.getContext().ungetService(ref);
            log.error("service == null");
            return; 
        }

        // Activator.stop calls this before the bundle stops, so no responses reach this manager
        // afterwards.
        if (!service.removeHttpDataListener(this)) {
            log.error("failed to removeHttpDataListener");
        }
        Activator.getContext().ungetService(ref);
    }

    @Override
    public void handleHttpData(  int info, Object data, Object minor ) {
        // Responses under any other code are ignored.
        if (info == 354) {
            // The result code comes from the string form of minor, so "2" and Integer 2 both give
            // 2. A non-numeric or null minor makes parseInt throw NumberFormatException.
            final int resultCode = Integer.parseInt(String.valueOf(minor));
            if (resultCode == 0) {//success status
                NMRLog.info(Messages.MESS_SAVESUCCESS);
            } else if (resultCode == 2) { // conflict status
                // data is read as the full path of the conflicting file. The full path is kept for
                // the delete, and only its last segment is shown to the user.
                final String filePath = String.valueOf(data);
                // With a separator of "/", dir/sub/data.xml gives data.xml. If no separator is
                // present, lastIndexOf returns -1 and the whole string is shown.
                final String conflictFile = filePath.substring(
                        filePath.lastIndexOf(File.separator) + 1);
                // To show warning information on the UI thread.
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        // NLS.bind substitutes the file name into the MESS_SAVECONFLICT pattern.
                        String message = NLS.bind(Messages.MESS_SAVECONFLICT, 
                                conflictFile);
                        // openConfirm blocks until the user answers and returns true only for OK.
                        // Cancel leaves the conflicting file in place.
                        boolean openConfirm = MessageDialog.openConfirm(
                                Display.getDefault().getActiveShell(),
                                Messages.TITLE_WARING, message );
                        if (openConfirm) {
                            // The delete goes through the controller service, using the full path
                            // taken from data.
                            deleteRFTestDataFile(filePath);
                        }
                    }
                });

            } else if (resultCode == 3) {//save data
                // Each registered ParameterChangeListener is asked to save its RF data.
                notifySaveRFData();
            } else { // failed status and etc.
                // Any other code, such as 1 or a negative value, is logged as a failed save.
                NMRLog.error(Messages.MESS_SAVEFAILED);
            }
        }
    }
    
    /**
     * Delete RF Test data file when conflict.
     * 
     * @param filePath
     */
    private void deleteRFTestDataFile(String filePath) {
        // Uses the same lookup and release steps as the other service calls. A false result is
        // only logged, because the dialog callback that calls this has nothing to return.
        checkExpCtrlService();
        if (ref == null) {
            log.error("ref == null");
            return;
        }
        if (service == null) {
            Activator.getContext().ungetService(ref);
            log.error("service == null");
            return;
        }
        
        boolean result = true;
        result = service.deleteRFTestDataFile(filePath);
        if (!result) {
            log.error("failed to submit deleteRFTestDataFile command");
        }
        Activator.getContext().ungetService(ref);
    }
    
    /**
     * A null listener is stored as is, and notifySaveRFData throws NullPointerException when it
     * reaches it.
     */
    public void addParameterChangeListener(ParameterChangeListener listener) {
        paramsChangelisteners.add(listener);
    }
    
    public void removeParameterChangeListener(
            ParameterChangeListener listener) {
        // Removes only the first occurrence, matched by equals.
        paramsChangelisteners.remove(listener);
    }
    
    private void notifySaveRFData() {
        // The list is iterated directly, so a listener that adds or removes listeners inside
        // saveRFData can make the loop throw ConcurrentModificationException.
        for (ParameterChangeListener listener : paramsChangelisteners) {
            listener.saveRFData();
        }
    }

}
