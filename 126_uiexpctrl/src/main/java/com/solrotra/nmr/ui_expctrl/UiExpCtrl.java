/*
 * Turns experiment-control and UI requests into outgoing packages and hands them to the INMRHttp
 * service, which it finds through the OSGi bundle context. Most methods build a text command whose
 * first field is a command token, followed by '|'-separated arguments, and pass it to sendStrPkg.
 * Package objects, and a few strings, go through sendBytePkg instead. Both senders look up the
 * service on every call, send, then release it, and return false when no service is registered or
 * the send fails. Incoming HTTP data is handled by a parsing thread, and listeners can be attached
 * only after startPkgParseThread has created it. Q2 connection state lives in the
 * ExpCtrlConnInfo4Q2 singleton, whose disconnect-by-hand flag makes sendBytePkg skip sending on a
 * non-UI Q2 setup.
 */
package com.solrotra.nmr.ui_expctrl;

import com.solrotra.nmr.consolecomm.conf.GlobalConf;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.interfaces.INMRHttp;
import com.solrotra.nmr.consolecomm.params.AcquireInfoParam;
import com.solrotra.nmr.consolecomm.params.AutoSampleInfoParam;
import com.solrotra.nmr.consolecomm.params.DigitalParam;
import com.solrotra.nmr.consolecomm.params.ExpInfoParam;
import com.solrotra.nmr.consolecomm.params.HeParam;
import com.solrotra.nmr.consolecomm.params.InsParam;
import com.solrotra.nmr.consolecomm.params.LockParam;
import com.solrotra.nmr.consolecomm.params.MapperExpInfoParam;
import com.solrotra.nmr.consolecomm.params.N2Param;
import com.solrotra.nmr.consolecomm.params.PowerCalExpParam;
import com.solrotra.nmr.consolecomm.params.PowerCalParam;
import com.solrotra.nmr.consolecomm.params.RFTestExpParam;
import com.solrotra.nmr.consolecomm.params.RFTestParam;
import com.solrotra.nmr.consolecomm.params.STMCalParam;
import com.solrotra.nmr.consolecomm.params.STMExpCalParam;
import com.solrotra.nmr.consolecomm.params.STMExpInfoParam;
import com.solrotra.nmr.consolecomm.params.STMInfoParam;
import com.solrotra.nmr.consolecomm.params.SearchShimParam;
import com.solrotra.nmr.consolecomm.params.SpinControlExpInfoParam;
import com.solrotra.nmr.consolecomm.params.TempControlExpInfoParam;
import com.solrotra.nmr.consolecomm.params.TuneParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.protocol.packages.CmdPackage;
import com.solrotra.nmr.protocol.packages.DataPackage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Holds only the bundle context and the parser thread. Apart from the parser thread, each call is
 * a self-contained build-and-send, so methods can be called in any order once an INMRHttp service
 * is registered.
 */
public class UiExpCtrl implements IExpCtrlInterf {

    final Logger logger = LoggerFactory.getLogger(UiExpCtrl.class);
    final Logger rtlogger = LoggerFactory.getLogger("rt");

    /**
     * Set once by the constructor and dereferenced by every service lookup. Every send and every
     * HTTP start or stop goes through it.
     */
    BundleContext context = null;
    /**
     * Package parsing thread
     */
    HttpPkgParseThread httpParseThread = null;

    /**
     * Nothing is resolved here. The INMRHttp service is looked up again on each later call, so a
     * service registered after construction is still found.
     */
    public UiExpCtrl(BundleContext context) {
        this.context = context;
    }

    /**
     * Start package parsing thread
     */
    public void startPkgParseThread(boolean isUIProg) {
        // A previous thread that is still alive is closed before the field is overwritten, because
        // once replaced this object holds no reference through which it could close it.
        if (httpParseThread != null) {
            if (httpParseThread.isAlive()) {
                httpParseThread.close();
            }
        }
        // The isUIProg flag is passed to the new thread unchanged. addHttpDataListener and
        // removeHttpDataListener act on whichever thread object this field holds when they are
        // called.
        httpParseThread = new HttpPkgParseThread(this.context, isUIProg);
        httpParseThread.start();
    }

    /**
     * Stop package parsing thread
     */
    public void stopPkgParseThread() {
        // The reference is kept after close, so later listener calls still reach this thread
        // object. A later startPkgParseThread skips close for it if it is no longer alive.
        if (httpParseThread != null) {
            httpParseThread.close();
        }
    }

    /**
     * @param port
     * @param timeout
     * @return
     * @description start http server
     */
    public boolean startHttpServer(int port, int timeout) {
        // The service is resolved on every call rather than cached. If no INMRHttp service is
        // registered, the reference is null and the server is not started.
        ServiceReference ref =
                context.getServiceReference(INMRHttp.class.getName());
        if (ref == null) {
            logger.error("ref == null");
            return false;
        }
        // In OSGi, getService returns null when the service has been unregistered since the
        // reference was taken, so this second check covers that window.
        INMRHttp httpService = (INMRHttp) context.getService(ref);
        if (httpService == null) {
            logger.error("httpService == null");
            return false;
        }

        // start http server
        if (httpService.startHttpServer(port, timeout) != true) {
            logger.error(String.format(
                    "failed to start http server %d, %d", port, timeout));
            // The failure path releases the service too, so each successful getService is matched
            // by one ungetService whichever way the start ends.
            context.ungetService(ref);
            return false;
        }

        context.ungetService(ref);
        return true;
    }

    /**
     * @param ip
     * @param port
     * @param timeout
     * @return
     * @description start http client
     */
    public boolean startHttpClient(String ip, int port, int timeout) {
        // Same lookup, call and release sequence as startHttpServer. The ip, port and timeout
        // reach the service unchanged, and the false result carries no detail beyond the logged
        // message.
        ServiceReference ref =
                context.getServiceReference(INMRHttp.class.getName());
        if (ref == null) {
            logger.error("ref == null");
            return false;
        }
        INMRHttp httpService = (INMRHttp) context.getService(ref);
        if (httpService == null) {
            logger.error("httpService == null");
            return false;
        }

        // start http client
        if (httpService.startHttpClient(ip, port, timeout) != true) {
            logger.error(String.format(
                    "failed to start http client %s %d, %d", ip, port, timeout));
            context.ungetService(ref);
            return false;
        }

        context.ungetService(ref);
        return true;
    }

    /**
     * @description stop http server
     */
    public void stopHttpServer() {
        // No result is returned, so a failed stop is visible only in the log. The service is still
        // released after a failed stop.
        ServiceReference ref = context.getServiceReference(INMRHttp.class.getName());
        if (ref == null) {
            logger.error("ref == null");
            return;
        }
        INMRHttp httpService = (INMRHttp) context.getService(ref);
        if (httpService == null) {
            logger.error("httpService == null");
            return;
        }

        // stop http server
        if (httpService.stopHttpServer() != true) {
            logger.error("failed to stop http server");
        }

        context.ungetService(ref);
    }

    /**
     * @description stop http client
     */
    public void stopHttpClient() {
        // Mirrors stopHttpServer: a false result from the service is logged, then the service is
        // released either way.
        ServiceReference ref = context.getServiceReference(INMRHttp.class.getName());
        if (ref == null) {
            logger.error("ref == null");
            return;
        }
        INMRHttp httpService = (INMRHttp) context.getService(ref);
        if (httpService == null) {
            logger.error("httpService == null");
            return;
        }

        // stop http client
        boolean ret = httpService.stopHttpClient();
        if (ret != true) {
            logger.error("failed to stop http client");
        }

        context.ungetService(ref);
    }

    /*
     * Send command to console
     */
    public boolean initialize() {
        // Commands with no arguments consist of the token alone. That token is the only thing that
        // tells these calls apart in what is sent, so it must stay unique and spelled exactly.
        return sendStrPkg("initialize", false, true);
    }

    public boolean startSocketServer() {
        // serveron and serveroff form a pair of bare tokens sent at normal priority, with the
        // command text logged.
        return sendStrPkg("serveron", false, true);
    }

    public boolean stopSocketServer() {
        return sendStrPkg("serveroff", false, true);
    }

    public boolean syncIpAddr() {
        // One of the few commands sent with high priority, along with status and asksysstatus.
        // Every other text command uses normal priority.
        return sendStrPkg("syncIpAddr", true, true);
    }

    public boolean writeInsParam2AllEMC(InsParam insParam) {
        // func-name: instParam
        // param: InsParam string
        String insString = "instParam|" + insParam.getString();
        // Whatever insParam.getString returns is appended verbatim after the token and one '|'.
        // Any field layout inside it is defined by InsParam, not here.
        return sendStrPkg(insString, false, true);
    }

    /**
     * The index goes out as a plain decimal, so resetting EMC 3 sends resetOneEMC|3. No range
     * check is made here.
     */
    public boolean resetOneEMC(int emcIndex) {
        // func-name: resetOneEMC
        // param #1 is index of EMC
        return sendStrPkg("resetOneEMC|" + emcIndex, false, true);
    }

    public boolean resetAllEMC() {
        // func-name: resetAllEMC
        return sendStrPkg("resetAllEMC", false, true);
    }

    /**
     * Boolean.toString yields "true" or "false". With isLockOn true and a lock string of auto|200,
     * the command becomes lock|true|auto|200.
     */
    public boolean controlLock(boolean isLockOn, LockParam lockParam) {
        // ui lock|true|auto|200|2e-3|-20|5
        String lockCommand = "lock|" + new Boolean(isLockOn).toString(); //param#1 on/off
        lockCommand += "|" + lockParam.getString();
        return sendStrPkg(lockCommand, false, true);
    }

    public boolean controlShim(String[] shimChannels, Integer[] shimValues, String shimType, boolean highResolution, boolean isLVDSMode, boolean isForcedSet) {

        // Channels and values are paired by index, so both arrays must be the same non-empty
        // length. Otherwise false is returned and nothing is sent.
        if (shimChannels.length != shimValues.length || shimChannels.length == 0) {
            logger.error("shim channel number is not equal to shim value number or shim channel number is 0!"
                    + shimChannels.length + ":" + shimValues.length);
            return false;
        }
        // ui shim|4|Z1=5|Z2=7|…|type=…|highResolution=…|LVDSMode=…|isForcedSet=…
        String shimCommand = "shim|" + shimChannels.length;
        // With channels {"Z1","Z2"} and values {5,7}, this produces shim|2|Z1=5|Z2=7. The leading
        // count lets the receiver know how many pairs follow before the key=value flags.
        for (int i = 0; i < shimChannels.length; i++) {
            shimCommand += "|" + shimChannels[i] + "=" + shimValues[i];
        }
        shimCommand += "|type=" + shimType;
        // The three flags are appended as key=value text. For example, a false highResolution
        // appears as highResolution=false.
        shimCommand += "|highResolution=" + highResolution + "|LVDSMode=" + isLVDSMode + "|isForcedSet=" + isForcedSet;
        return sendStrPkg(shimCommand, false, true);
    }

    /**
     * The on/off flag comes first, followed by the TuneParam string. Stopping a tune therefore
     * still needs a tuneParam, because getString is called on it.
     */
    public boolean controlTune(boolean isStart, TuneParam tuneParam) {
        String tuneCommand = "tune|" + new Boolean(isStart).toString(); //param#1 on/off
        tuneCommand += "|" + tuneParam.getString();
        return sendStrPkg(tuneCommand, false, true);
    }

    public boolean controlHe(HeParam heParam) {
        // The He command is only the token plus HeParam.getString, with no on/off field of its
        // own.
        String heCommand = "he|" + heParam.getString();
        return sendStrPkg(heCommand, false, true);
    }

    public boolean controlN2(N2Param n2Param) {
        // ui n2|on|low
        // ui n2|off
        String n2Command = "n2|" + n2Param.getString();
        // The on/off state and level come entirely from N2Param.getString, as the example shapes
        // above show.
        return sendStrPkg(n2Command, false, true);
    }

    /**
     * Only operation 0, 1 and 2 build a command. Inject carries section, sample number and
     * solvent, while eject and init carry only the mode.
     */
    public boolean controlAutoSample(int operation, int mode, int section, int sampleNo, String solvent) {
        // operation = 0 :inject
        //             1 :eject
        //             2 :init

        // ui autoSample|mode|inject|section|1|solvent
        // ui autoSample|mode|eject

        // ui autoSample|mode|init
        String autoSampleCommand = null;
        if (operation == 0) {
            // Example: mode 1, section 2, sample 5 and solvent CDCl3 give
            // autoSample|1|inject|2|5|CDCl3.
            autoSampleCommand = "autoSample|" + mode + "|inject|" + section + "|" + sampleNo + "|" + solvent;
        } else if (operation == 1) {
            autoSampleCommand = "autoSample|" + mode + "|eject";
        } else if (operation == 2) {
            autoSampleCommand = "autoSample|" + mode + "|init";
        }

        return sendStrPkg(autoSampleCommand, false, true);
    }

    /**
     * cmdNo is sent as a decimal with no validation. Its meaning is left to the receiver.
     */
    public boolean controlSample(int cmdNo) {
        // ui controlSample|cmdNo
        return sendStrPkg("controlSample|" + cmdNo, false, true);
    }

    /**
     * The short target is concatenated as a signed decimal. Turning variable temperature on at 30
     * sends vartemp|true|30.
     */
    public boolean controlTemp(boolean isVarTemp, short distTemp) {
        // ui vartemp|true|30
        String tempCommand = "vartemp|" + new Boolean(isVarTemp).toString(); //param#1 on/off
        tempCommand += "|" + distTemp;
        return sendStrPkg(tempCommand, false, true);
    }

    /**
     * Same layout as controlTemp: a flag, then the short target as a decimal. For example,
     * spin|true|20.
     */
    public boolean controlSpinRate(boolean isSpin, short distSpinRate) {
        // ui spin|true|20
        String spinCommand = "spin|" + new Boolean(isSpin).toString(); //param#1 on/off
        spinCommand += "|" + distSpinRate;
        return sendStrPkg(spinCommand, false, true);
    }

    /**
     * Set cooler PWM
     *
     * @param coolerPWM
     * @return
     */
    public boolean controlCoolerPWM(int coolerPWM) {
        // The PWM value is sent as given, with no range check on this side.
        String command = "coolerpwm|" + coolerPWM;
        return sendStrPkg(command, false, true);
    }

    /**
     * The field order is mode, solvent, .nmr file, .in file, then the script flag as true or
     * false. Reordering the parameters here changes what the receiver reads.
     */
    public boolean controlAutoLock(int mode, String solvent, String aLockNmrFile, String aLockInFile, boolean isExecuteScript) {
        return sendStrPkg("autoLock|" + mode + "|" + solvent + "|" + aLockNmrFile + "|" + aLockInFile + "|" + isExecuteScript, false, true);
    }

    public boolean controlAutoZ0(String solvent) {
        // Solvent is the only argument. A null solvent would be sent as the text null.
        return sendStrPkg("autoZ0|" + solvent, false, true);
    }

    public boolean CalibrateLockPhase(String solvent, String nucleus, String nmrFilePath, String inPath) {
        // Four path and name fields follow the callockphase token in the order solvent, nucleus,
        // nmr path, in path.
        return sendStrPkg("callockphase|" + solvent + "|" + nucleus + "|" + nmrFilePath + "|" + inPath, false, true);
    }

    public boolean sendAutoTuneParam(STMInfoParam stmParam, int mode) {
        // Mode is placed before the whole STM parameter string, so the receiver reads mode first,
        // then the STMInfoParam fields.
        String stmParamString = stmParam.getString();
        return sendStrPkg("autoTuneParam|" + mode + "|" + stmParamString, false, true);
    }

    public boolean CalibrateAutoTune(STMExpCalParam stmCalExpParams, int mode) {
        // A null container is rejected before any string is built, so no partial command is sent.
        if (null == stmCalExpParams) {
            logger.error("stmInfoParams == null");
            return false;
        }
        // The count is read once and used both in the header and as the loop bound, so the stated
        // count always matches the number of entries appended.
        int calInfoSize = stmCalExpParams.getCalParamSize();

        // With mode 1, two entries, paths a and b, and script false, the header is
        // autoTuneCalibrate|1|2|a|b|false. Each entry's getString then follows after its own '|'.
        String strCalSTM  = "autoTuneCalibrate|" + mode + "|" + calInfoSize;
                strCalSTM += "|" + stmCalExpParams.nmrFilePath +
                             "|" + stmCalExpParams.inFilePath     +
                             "|" + stmCalExpParams.isExecuteScript;
        // Any exception thrown while fetching or formatting entries is caught here. Its stack
        // trace is printed, false is returned and nothing is sent.
        try {
            for(int i = 0; i < calInfoSize; i++) {
                STMCalParam stmCalParam = stmCalExpParams.getCalParam(i);
                // A null entry aborts the whole command instead of skipping it, because a skipped
                // entry would leave fewer entries than the count in the header.
                if (stmCalParam == null) {
                    logger.error("stmCalParam is null!");
                    return false;
                }
                strCalSTM += "|" + stmCalParam.getString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return sendStrPkg(strCalSTM, false, true);
    }

    public boolean startRFTest(RFTestExpParam rfTestExpParams, int mode) {
        // Same build rules as CalibrateAutoTune, with the rfTest token and RFTestParam entries.
        if (null == rfTestExpParams) {
            logger.error("rfTestExpParams == null");
            return false;
        }
        int rfTestInfoSize = rfTestExpParams.getRFTestParamSize();

        // The header is rfTest|mode|count|nmrPath|inPath|scriptFlag, and each RFTestParam string
        // follows, one per '|'.
        String strRFTest  = "rfTest|" + mode + "|" + rfTestInfoSize;
        strRFTest += "|" + rfTestExpParams.nmrFilePath +
                     "|" + rfTestExpParams.inFilePath     +
                     "|" + rfTestExpParams.isExecuteScript;

        try {
            for(int i = 0; i < rfTestInfoSize; i++) {
                RFTestParam rfTestParam = rfTestExpParams.getRFParam(i);
                // A missing entry cancels the whole test command, so the count in the header never
                // overstates what was sent.
                if (rfTestParam == null) {
                    logger.error("rfTestParam is null!");
                    return false;
                }
                strRFTest += "|" + rfTestParam.getString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return sendStrPkg(strRFTest, false, true);
    }

    public boolean controlAutoTune(STMExpInfoParam stmInfoParams, int mode) {
        // Builds the same layout as the calibration command, with the autoTune token and one
        // STMInfoParam per entry.
        if (null == stmInfoParams) {
            logger.error("stmInfoParams == null");
            return false;
        }
        int stmInfoSize = stmInfoParams.getSTMParamSize();

        // Example: mode 0 with three STM entries starts autoTune|0|3|, followed by the two paths
        // and the script flag.
        String strSTM  = "autoTune|" + mode + "|" + stmInfoSize;
                strSTM += "|" + stmInfoParams.nmrFilePath +
                          "|" + stmInfoParams.inFilePath     +
                          "|" + stmInfoParams.isExecuteScript;

        try {
            for(int i = 0; i < stmInfoSize; i++) {
                STMInfoParam stmParam = stmInfoParams.getSTMParam(i);
                // A null entry means no command is sent at all, keeping the header count and the
                // entries consistent.
                if (stmParam == null) {
                    logger.error("stmParam is null!");
                    return false;
                }
                strSTM += "|" + stmParam.getString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return sendStrPkg(strSTM, false, true);
    }

    public boolean controlMagical(STMExpInfoParam stmInfoParams, int mode) {
        // Identical in structure to controlAutoTune. Only the leading token differs, so the
        // receiver tells the two apart by magical versus autoTune.
        if (null == stmInfoParams) {
            logger.error("stmInfoParams == null");
            return false;
        }
        int stmInfoSize = stmInfoParams.getSTMParamSize();

        // The header is magical|mode|count|nmrPath|inPath|scriptFlag, followed by one STMInfoParam
        // string per entry.
        String strSTM  = "magical|" + mode + "|" + stmInfoSize;
                strSTM += "|" + stmInfoParams.nmrFilePath +
                          "|" + stmInfoParams.inFilePath     +
                          "|" + stmInfoParams.isExecuteScript;
        try {
            for(int i = 0; i < stmInfoSize; i++) {
                STMInfoParam stmParam = stmInfoParams.getSTMParam(i);
                if (stmParam == null) {
                    logger.error("stmParam is null!");
                    return false;
                }
                strSTM += "|" + stmParam.getString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return sendStrPkg(strSTM, false, true);
    }

    public boolean sendAutoTuneData(float[] realData, float[] imagData) {

        // Unlike the text commands, this sends a binary DataPackage through sendBytePkg. It is
        // therefore sent at normal priority and skipped on a Q2 non-UI setup that was disconnected
        // by hand.
        boolean ret = false;

        DataPackage pkg = new DataPackage();
        // If the real and imaginary arrays cannot be packed, false is returned before any service
        // lookup.
        if (!pkg.FillAutoTuneData(realData, imagData)) {
            logger.error("failed to fill auto tune package");
            return false;
        }

        // Goes through sendBytePkg, so on a Q2 non-UI setup disconnected by hand this reports
        // success without sending anything.
        ret = sendBytePkg(pkg);
        if (!ret) {
            logger.error("failed to send auto tune package");
            return false;
        }

        return true;
    }

    /**
     * Bare token; the status replies arrive through the HTTP data listeners, not as this method's
     * return value.
     */
    public boolean readAllEMCStatus() {
        // func-name: readAllEMCStatus
        return sendStrPkg("readAllEMCStatus", false, true);
    }

    /*
     * read one emc status
     * All 1 based
     */
    public boolean readEMCStatus(int moduleIndex) {
        // func-name: readEMCStatus
        // param #1 is index of EMC
        return sendStrPkg("readEMCStatus|" + moduleIndex, false, true);
    }

    /**
     * Together with cancelAllExperiment, these are two distinct bare tokens; the boolean result
     * only reports whether the text was handed to the service.
     */
    public boolean cancelExperiment() {
        // func-name: cancelExperiment
        return sendStrPkg("cancelExperiment", false, true);
    }

    public boolean cancelAllExperiment() {
        // func-name: cancelAllExperiment
        return sendStrPkg("cancelAllExperiment", false, true);
    }

    /**
     * Restart and shutdown of all EMCs use separate bare tokens with no arguments.
     */
    public boolean restartAllEMC() {
        // func-name: restartAllEMC
        return sendStrPkg("restartAllEMC", false, true);
    }

    public boolean shutdownAllEMC() {
        // func-name: shutdownAllEMC
        return sendStrPkg("shutdownAllEMC", false, true);
    }

    /*
     * All 1 based
     */
    public boolean restartOneEMC(int emcIndex) {
        // func-name: restartOneEMC
        // param #1 is index of EMC
        return sendStrPkg("restartOneEMC|" + emcIndex, false, true);
    }

    /**
     * Level bigger,log lines more
     *
     * @param level
     * @return
     */
    public boolean sendLog(String level, String message) {
        // Level and message are joined with '|'. A message that itself contains '|' adds extra
        // fields to the command.
        String logString = "log|" + level + "|" + message;
        return sendStrPkg(logString, false, true);
    }

    /**
     * @param solvent
     * @return
     * @description send solvent to UI
     */
    public boolean sendSolvent(String solvent) {
        // The variable name logString is reused, but this sends a solvent|name command, not a log
        // entry.
        String logString = "solvent|" + solvent;
        return sendStrPkg(logString, false, true);
    }

    public boolean sendTuneData(Object tuneData) {
        // The object is passed to sendBytePkg unchanged. Whether its type can be sent is decided
        // by INMRHttp.sendData, and this wrapper adds no checks.
        return sendBytePkg(tuneData);
    }

    public boolean sendLockData(Object lockData) {
        // Same pass-through as sendTuneData. Lock data is subject to the same disconnect-by-hand
        // skip.
        return sendBytePkg(lockData);
    }

    public boolean sendTempData(Object tempData) {
        // The info line is logged before the send whether or not the send later succeeds.
        logger.info("sendTempData");
        return sendBytePkg(tempData);
    }

    public boolean sendTemp32Data(Object tempData) {
        // Identical to sendTempData apart from the log text. Both forward the object to
        // sendBytePkg unchanged.
        logger.info("sendTemp32Data");
        return sendBytePkg(tempData);
    }

    /***
     * @description
     * @param coolN2LevelData
     * @parm coolN2LevelData type:0 ->to low ,1->low , 2->(LN2 level) ,3->high , 4->to high
     * @return
     */
    public boolean sendCoolerN2LevelData(int coolN2LevelData) {
        // The level code goes out as a decimal. Level 3 sends sendcoolern2level|3.
        String spinCommand = "sendcoolern2level|" + coolN2LevelData;
        return sendStrPkg(spinCommand, false, true);
    }

    /***
     * @description
     * @param coolerConnectedData
     * @return
     */
    public boolean sendCoolerConnectedData(int coolerConnectedData) {
        // Connection state is sent as the integer given, with no mapping or check.
        String spinCommand = "sendcoolerconnected|" + coolerConnectedData;
        return sendStrPkg(spinCommand, false, true);
    }


    /***
     * @description
     * @param warningId ,motor state or warning information
     * @parm isWarning ,1->warning , 0->OK
     * @return
     */
    public boolean sendTempWarnInfoData(int warningId, boolean isWarning) {
        // The warning flag is concatenated as true or false, not 1 or 0. Warning 7 active sends
        // sendtempwarninfo|7|true.
        String spinCommand = "sendtempwarninfo|" + warningId + "|" + isWarning;
        return sendStrPkg(spinCommand, false, true);
    }

    public boolean sendSpinRateData(Object spinRate) {
        // Spin-rate data goes as a byte package, not as a text command, unlike controlSpinRate.
        logger.info("sendSpinRateData");
        return sendBytePkg(spinRate);
    }

    public boolean sendHeData(Object heData) {
        // Logs, then forwards the object to sendBytePkg. The result is sendBytePkg's result.
        logger.info("sendHeData");
        return sendBytePkg(heData);
    }

    public boolean sendN2Data(Object n2Data) {
        // Same forward-and-log pattern as the other binary senders.
        logger.info("sendN2Data");
        return sendBytePkg(n2Data);
    }

    public boolean sendAutoSampleInfoData(Object autoSampleInfoData) {
        // Auto-sample info objects go through sendBytePkg. The text form built by
        // sendAutoSampleInfo is a separate path.
        logger.info("sendAutoSampleInfoData");
        return sendBytePkg(autoSampleInfoData);
    }

    /*
     * status
     * 0x1:spect-ready unused now, it works as postacquisition
     * 0x2:spect-exped
     * 0x4:spect-failed
     */
    @Override
    public boolean sendSysStatus(int status) {
        // Sent with high priority. A status of 2 goes out as status|2, a plain decimal of the int
        // given.
        return sendStrPkg("status|" + status, true, true);
    }

    /*
     * Send Data Package
     */
    public boolean sendUIFid(int drxIndex, int fidIndex, int traceIndex, int totalTraceNum, String fidPath, float[] realData, float[] imagData, boolean saveFlag) {
        boolean ret = false;

        // Only the DRX index and path are logged. Trace indices and data arrays are not written to
        // the log.
        logger.info("send fid to UI, drxIndex " + drxIndex + " fidPath " + fidPath);

        DataPackage pkg = new DataPackage();
        // All metadata and both data arrays are packed into one DataPackage. If packing fails,
        // nothing is sent and false is returned.
        if (!pkg.FillUIFidData(drxIndex, fidIndex, traceIndex, totalTraceNum, realData, imagData, fidPath, saveFlag)) {
            logger.error("failed to fill ui fid package");
            return false;
        }

        // The FID package travels through sendBytePkg, so it shares the disconnect-by-hand
        // shortcut and normal priority.
        ret = sendBytePkg(pkg);
        if (!ret) {
            logger.error("failed to send ui fid package");
            return false;
        }

        return true;
    }

    /*
     * Send Data Package
     * @param pkgType fid is 1,spectrum is 3
     *
     */
    public boolean sendUIMultiTraceFid(int drxIndex, int startTraceIndex, int endTraceIndex, int totalTraceNum, String fidPath, float[] realData, float[] imagData
            , boolean saveFlag, int pkgType) {
        boolean ret = false;

        // The logged range is start to end trace index, which is the span the packed package
        // covers.
        logger.info("send multiple trace fid to UI, startTraceIndex " + startTraceIndex + " endTraceIndex " + endTraceIndex + " fidPath " + fidPath);

        DataPackage pkg = new DataPackage();
        // pkgType is passed to the package fill step unchanged. Whether the data is FID or
        // spectrum is decided there.
        if (!pkg.FillUIMultiTraceFidData(drxIndex, startTraceIndex, endTraceIndex, totalTraceNum, realData, imagData, fidPath, saveFlag, pkgType)) {
            logger.error("failed to fill ui fid package");
            return false;
        }

        // A failed send after a successful fill is logged with the same message as a failed fill,
        // and also returns false.
        ret = sendBytePkg(pkg);
        if (!ret) {
            logger.error("failed to send ui fid package");
            return false;
        }

        return true;
    }

    /**
     * Ask for system status
     */

    public boolean askSysStatus() {
        // High-priority request. Its reply is not returned here but comes back through the parsing
        // thread.
        return sendStrPkg("asksysstatus", true, true);
    }

    /**
     * Submit experiment to console
     *
     * @param exps vector of experiments to be submitted
     */
    public boolean submitExp(List<ExpInfoParam> exps) {
        // An empty list is refused and nothing is sent.
        if (exps.size() <= 0) {
            logger.error("size of experiments is 0!");
            return false;
        }
        logger.debug("submitExp");
        // The layout wraps every experiment on its own line. Two experiments A and B give
        // submitexp|<exps>\nA\nB\n</exps>.
        String expPkg = "submitexp|";
        expPkg += "<exps>\n";
        // List order is preserved, so the receiver sees experiments in the order given.
        for (int i = 0; i < exps.size(); i++) {
            String expinfo = exps.get(i).getString();
            expPkg += expinfo + "\n";
        }
        expPkg += "</exps>";

        return sendStrPkg(expPkg, false, true);
    }

    /**
     * Send experiment deque info to console
     *
     * @param expDeque expDeque string
     */
    public boolean sendExpDequeInfo(String expDeque) {
        // The deque string is sent as the whole command, with no token prefix added here, so it
        // must already carry its own token.
        logger.debug("sendExpDequeInfo");
        // printlog is false, so the possibly long deque text is not written to the log. A generic
        // line is logged instead.
        return sendStrPkg(expDeque, false, false);
    }

    /**
     * Send acquire info
     *
     * @param acquireInfo AcquireInfoParam object
     */
    public boolean sendAcquireInfo(AcquireInfoParam acquireInfo) {
        logger.debug("sendAcquireInfo");
        // Uses the same <exps> wrapper as submitExp, with exactly one entry between the tags.
        String acquireInfoPkg = "acquireinfo|";
        acquireInfoPkg += "<exps>\n";
        String acqinfo = acquireInfo.getString();
        acquireInfoPkg += acqinfo + "\n";
        acquireInfoPkg += "</exps>";

        return sendStrPkg(acquireInfoPkg, false, true);
    }

    /**
     * Send experiment started
     *
     * @param nmrFilePath
     * @param startTime
     * @return
     */
    public boolean sendExpStarted(String nmrFilePath, String nmrTreePath, String startTime, int expType, int expMode) {
        // Five fields in the order nmr file, tree path, start time, experiment type, mode. For
        // example, expstarted|a.nmr|t|12:00|1|0.
        String pkg = "expstarted|";
        pkg += nmrFilePath + "|" + nmrTreePath + "|" + startTime + "|" + expType + "|" + expMode;
        return sendStrPkg(pkg, false, true);
    }

    /**
     * Send experiment finished
     *
     * @param nmrFilePath
     * @param nmrTreePath
     * @param expType
     * @param expMode
     * @param isFinished  :the experiment is finished normally or not
     * @param isHalt
     * @return
     */
    public boolean sendExpFinished(String nmrFilePath, String nmrTreePath, int expType, int expMode, boolean isFinished, boolean isHalt) {
        String pkg = "expfinished|";
        // String.valueOf writes the two flags as true or false at the end, with isFinished before
        // isHalt.
        pkg += nmrFilePath + "|" + nmrTreePath + "|" + expType + "|" + expMode + "|" + String.valueOf(isFinished) + "|" + String.valueOf(isHalt);
        return sendStrPkg(pkg, false, true);
    }

    /**
     * @param:nmrFilePath
     * @param:nmrTreePath
     * @param:failedExpType
     * @param:remark
     * @return
     */
    public boolean sendAutoExpFailedMsg(String nmrFilePath, String nmrTreePath, int failedExpType, String remark) {
        String pkg = "autoexpfailedmsg|";
        // The remark goes last, so any '|' inside it only adds trailing fields and does not shift
        // the earlier ones.
        pkg += nmrFilePath + "|" + nmrTreePath + "|" + failedExpType + "|" + remark;
        return sendStrPkg(pkg, false, true);
    }

    public boolean sendCycleExpParam(String nmrFilePath, String inFilePath, String paraName, String paraValue) {
        // Four fields: nmr file, in file, parameter name, parameter value, in that order.
        String pkg = "cycleexpparam|";
        pkg += nmrFilePath + "|" + inFilePath + "|";
        pkg += paraName + "|" + paraValue;
        return sendStrPkg(pkg, false, true);
    }

    public boolean disconnByHand() {
        // Only sends the token. The local flag that sendBytePkg checks is set separately through
        // setDisconByHand.
        return sendStrPkg("disconnByHand", false, true);
    }

    /**
     * Add HTTP data listener
     *
     * @param type http data type
     * @param httpListener http data listener
     * @return
     */
    public boolean addHttpDataListener(int type, IHttpDataListener httpListener) {
        // Returns false until startPkgParseThread has created a thread, so listeners must be added
        // after it.
        if (httpParseThread == null) {
            return false;
        }
        return httpParseThread.addHttpDataListener(type, httpListener);
    }

    /**
     * Remove HTTP data listener
     *
     * @param httpListener http data listener
     * @return
     */
    public boolean removeHttpDataListener(IHttpDataListener httpListener) {
        // Same guard as addHttpDataListener: with no thread ever created there is nothing to
        // remove from.
        if (httpParseThread == null) return false;
        return httpParseThread.removeHttpDataListener(httpListener);
    }

    /**
     * Send String package
     *
     * @param command
     * @param priority If pkg priority is high, then this argument should be true
     * @return
     */
    private boolean sendStrPkg(String command, boolean priority, boolean printlog) {
        // With printlog false the command text is not logged. Only sendExpDequeInfo passes false,
        // hence the fixed log text.
        if (printlog) {
            logger.info("send command: " + command);
        }
        else {
            logger.info("send command: maybe sendExpDequeInfo ");
        }

        // Each send does its own lookup, so a service that is restarted between sends is picked up
        // without extra setup.
        ServiceReference ref =
                context.getServiceReference(INMRHttp.class.getName());
        if (ref == null) {
            logger.error("ref == null");
            return false;
        }
        // A null service means the service went away after the reference was taken, and the
        // command is dropped with false.
        INMRHttp httpService = (INMRHttp) context.getService(ref);
        if (httpService == null) {
            logger.error("httpService == null");
            return false;
        }

        // The priority flag is passed straight to INMRHttp.sendData. Only status, asksysstatus and
        // syncIpAddr set it true.
        if (httpService.sendData(command, priority) != true) {
            logger.error(String.format(
                    "failed to send data %s", command));
            // The service is released on the failure path as well, so a failed send does not leave
            // the service checked out.
            context.ungetService(ref);
            return false;
        }
        context.ungetService(ref);
        return true;
    }

    /**
     * Send byte package
     *
     * @param pkg
     * @return
     */
    private boolean sendBytePkg(Object pkg) {
        // This shortcut applies only when all three hold: a Q2 console, a non-UI program, and the
        // disconnect-by-hand flag set in ExpCtrlConnInfo4Q2 by setDisconByHand.
        if (NMRGlobal.getInstance().isQ2ConsoleVersion()
                && (!GlobalConf.getInstance().isUI())
                && ExpCtrlConnInfo4Q2.getInstance().isDisConnByHand()) {
            logger.debug("expctrl is disconnected by hand, there is no need to send package.");
            // Reports success although nothing was sent, so callers such as sendUIFid do not log
            // send failures while disconnected by hand.
            return true;
        }

        ServiceReference ref =
                context.getServiceReference(INMRHttp.class.getName());
        if (ref == null) {
            logger.error("ref == null");
            return false;
        }
        INMRHttp httpService = (INMRHttp) context.getService(ref);
        if (httpService == null) {
            logger.error("httpService == null");
            return false;
        }

        // Byte packages always go at normal priority. No caller can raise it through this method.
        if (httpService.sendData(pkg, false) != true) {
            logger.error(String.format("failed to send pkg"));
            context.ungetService(ref);
            return false;
        }
        context.ungetService(ref);
        return true;
    }

    /**
     * Refresh acquisition workspace
     *
     * @param expInfo ExpInfoParam object
     * @return
     */
    public boolean refreshAcquWks(ExpInfoParam expInfo) {
        logger.debug("refreshAcquWks");
        // Same <exps> wrapper as submitExp, but the single entry is added without a trailing
        // newline before the closing tag.
        String expPkg = "refreshacquwks|";
        expPkg += "<exps>\n";
        expPkg += expInfo.getString();
        expPkg += "</exps>";

        return sendStrPkg(expPkg, false, true);
    }

    /**
     * @description start gradMap1D and shim
     * @param isOptimize
     * @param showMap
     * @param solventName
     * @param gshimpara with form:"Z0=0","ZX1Y1=0"
     * @param mapPath
     * @return
     */
    public boolean makeGradMapAndShim(int mode, boolean isOptimize, boolean showMap, String[] gshimpara, String[] gshimValues, String solventName, String mapPath
            , String nmrFilePath, String inFilePath, boolean needMakeMap, boolean needGradShimAgainWhenShimBad) {
        // The boolean is turned into the text true or false. The same literal text would result
        // from concatenating needMakeMap directly.
        String needMake = "false";
        if (needMakeMap == true) needMake = "true";
        // The field order after the token is mode, solvent, optimize, showMap, needMake, mapPath,
        // nmrFilePath, inFilePath, then the re-shim flag. Shim pairs follow.
        String gradShim1DCommand = "makegradmap1dandshim|" + mode + "|" + solventName + "|" + isOptimize + "|" + showMap + "|" + needMake + "|" + mapPath
                + "|" + nmrFilePath + "|" + inFilePath + "|" + needGradShimAgainWhenShimBad;
        // A null name array adds no pairs. When names are given, gshimValues is indexed in step
        // with them, so it needs at least as many entries. Names Z0 and X with values 0 and 4 add
        // |Z0=0|X=4.
        if (gshimpara != null) {
            for (int i = 0; i < gshimpara.length; i++) {
                gradShim1DCommand += "|" + gshimpara[i] + "=" + gshimValues[i];
            }
        }
        return sendStrPkg(gradShim1DCommand, false, true);
    }

    /**
     * @description start smart shim
     */
    public boolean startSmartShim(int mode,
                                  boolean isGShimOptimize, String[] gshimpara, String[] gshimValues, String solventName, String mapPath
            , String gShimNmrFilePath, String gShimInFilePath, boolean needMakeMap
            , boolean isOptZ1ForMetabonomics, boolean needGradShimAgainWhenShimBad, boolean needTuneBefore
            , boolean needTuneAfter, SearchShimParam tuneParamBefore, SearchShimParam tuneParamAfter,
                                  String searchShimNmrFilePath, String searchShimInFilePath,
                                  boolean needALock, String alockNmrFilePath, String aLockInFilePath, boolean isExecuteScript,
                                  boolean useDefaultShimValueBeforeGradShim,boolean isLoadSolventShimValue,boolean optConvcompensate) {
        // Only mode 0 or 1 is accepted. Any other mode returns false without logging and without
        // building a command.
        if (mode != 0 && mode != 1) {
            return false;
        }
        String needMake = "false";
        if (needMakeMap == true) needMake = "true";
        // Inside each sub-command, fields are separated by '*' because '|' separates the
        // sub-commands in the outer smartshim command.
        String gradShim1DCommand = "makegradmap1dandshim*" + mode + "*" + solventName + "*" + isGShimOptimize + "*" + needMake + "*" +
                isOptZ1ForMetabonomics + "*" + mapPath + "*" +
                gShimNmrFilePath + "*" + gShimInFilePath + "*" + needGradShimAgainWhenShimBad + "*" + isExecuteScript
                + "*"+useDefaultShimValueBeforeGradShim+"*"+isLoadSolventShimValue+"*" + optConvcompensate;
        // Shim pairs are appended to the gradient sub-command with '*', for example *Z1=10*Z2=-3.
        if (gshimpara != null) {
            for (int i = 0; i < gshimpara.length; i++) {
                gradShim1DCommand += "*" + gshimpara[i] + "=" + gshimValues[i];
            }
        }

        String tuneBeforeCommand = "";
        // tuneParamBefore is dereferenced only when needTuneBefore is true, so it may be null
        // otherwise.
        if (needTuneBefore) {
            tuneBeforeCommand = "searchshim*" + mode + "*" + solventName + "*" + searchShimNmrFilePath + "*" + searchShimInFilePath
                    + "*" + tuneParamBefore.shimType + "*" + tuneParamBefore.evaluateType + "*"
                    + tuneParamBefore.shimCoils + "*" + tuneParamBefore.iterations + "*" + tuneParamBefore.tuneSteps;
        }

        String tuneAfterCommand = "";
        // Built the same way as the before-search, with the same search paths and solvent. Only
        // the SearchShimParam differs.
        if (needTuneAfter) {
            tuneAfterCommand = "searchshim*" + mode + "*" + solventName + "*" + searchShimNmrFilePath + "*" + searchShimInFilePath
                    + "*" + tuneParamAfter.shimType + "*" + tuneParamAfter.evaluateType + "*"
                    + tuneParamAfter.shimCoils + "*" + tuneParamAfter.iterations + "*" + tuneParamAfter.tuneSteps;
        }

        // Always built, but appended only when needALock is true. Its script flag is fixed to
        // false regardless of isExecuteScript.
        String autoLockCommand = "autoLock*" + mode + "*" + solventName + "*" + alockNmrFilePath + "*" + aLockInFilePath + "*false";

        // The header lists mode and the three flags with '*'. For example, mode 0 with before
        // true, after false and lock true gives startsmartshim|0*true*false*true. Sub-commands
        // then follow in the order gradient, before, after, lock, and the flags tell the receiver
        // which are present.
        String smartShimCommand = "startsmartshim|" + mode + "*" + needTuneBefore + "*" + needTuneAfter + "*" + needALock;
        smartShimCommand += "|" + gradShim1DCommand;
        if (needTuneBefore) {
            smartShimCommand += "|" + tuneBeforeCommand;
        }
        if (needTuneAfter) {
            smartShimCommand += "|" + tuneAfterCommand;
        }
        if (needALock) {
            smartShimCommand += "|" + autoLockCommand;
        }

        return sendStrPkg(smartShimCommand, false, true);
    }

    /**
     * @return
     * @description stop smart shim
     */
    public boolean stopSmartShim() {
        // Bare token. Stopping the search shim alone uses a different token.
        return sendStrPkg("stopsmartshim", false, true);
    }

    /**
     * @return
     * @description stop searchshim
     */
    public boolean stopSearShim() {
        return sendStrPkg("stopsearchshim", false, true);
    }

    /**
     * Update gradient map 1D
     *
     * @param filePath .grad file path
     */
    public boolean updateGradMap1D(String filePath, String solvent) {
        // Carries the solvent after the path. updateGMap1DPath sends the same showmap1d token
        // without the solvent field.
        String updateMapCommand = "showmap1d|" + filePath + "|" + solvent;
        return sendStrPkg(updateMapCommand, false, true);
    }

    /**
     * @return
     * @description stop make map1d
     */
    public boolean stopMakeMap1D() {
        return sendStrPkg("stopmakemap1d", false, true);
    }

    /**
     * Control search shim
     *
     * @param shimParam the control params
     */
    public boolean controlSearchShim(int mode, SearchShimParam shimParam, String nmrfilepath, String infilepath, String solvent) {
        // All five fields are read before building, so a shimParam with a null field still
        // concatenates as the text null.
        String shimType = shimParam.shimType;
        String evaluateType = shimParam.evaluateType;
        String shimCoils = shimParam.shimCoils;
        String iterations = shimParam.iterations;
        String steps = shimParam.tuneSteps;

        // The field order is mode, solvent, nmr path, in path, shim type, evaluate type, coils,
        // iterations. Steps are appended only in the case below.
        String startShimCommand = "searchshim|" + mode + "|" + solvent + "|" + nmrfilepath + "|" + infilepath + "|"
                + shimType + "|" + evaluateType + "|" + shimCoils + "|" + iterations;
        // tune steps are only sent for the tuning shim type
        if (shimType.equals("tuning"))
            startShimCommand += "|" + steps;

        return sendStrPkg(startShimCommand, false, true);
    }

    public boolean sendRxgainInfo(String nmrFilePath, String inFilePath, double rxgain, int expMode) {
        // rxgain is written with String.valueOf(double), so 12.0 appears as 12.0, not 12.
        String pkg = "autogainvalue|";
        pkg = pkg + nmrFilePath + "|" + inFilePath + "|" + String.valueOf(rxgain) + "|" + String.valueOf(expMode);
        return sendStrPkg(pkg, false, true);
    }

    public boolean sendAutoSampleInfo(int expMode, AutoSampleInfoParam autoSampleInfo) {
        String pkg = null;
        // Operation 0 reports an inject with section and sample, 1 an eject, 2 an init, 4 an
        // uninitialized sample, and 3 a message with error number, section and sample. Every form
        // ends with expMode.
        if (autoSampleInfo.operation == 0) {
            pkg = "autoSampleInfo|injectDone|" + autoSampleInfo.sectionNo + "|" + autoSampleInfo.sampleNo + "|" + expMode;
        } else if (autoSampleInfo.operation == 1) {
            pkg = "autoSampleInfo|ejectDone|" + expMode;
        } else if (autoSampleInfo.operation == 2) {
            pkg = "autoSampleInfo|initDone|" + expMode;
        } else if (autoSampleInfo.operation == 4) {
            pkg = "autoSampleInfo|unintialized|" + autoSampleInfo.sampleNo + "|" + expMode;
        } else if (autoSampleInfo.operation == 3) {
            //0:suspended,1:off,2:on,3:eject,4:inject,5:init,6:preadjusttemp,7:failed,8:waitingresume
            pkg = "autoSampleInfo|message|" + autoSampleInfo.errorNo + "|"
                    + autoSampleInfo.sectionNo + "|" + autoSampleInfo.sampleNo + "|" + expMode;
        } else {
            // Any other operation code returns false without sending anything.
            return false;
        }
        return sendStrPkg(pkg, false, true);
    }

    public boolean startMakeGrad3DMapAndShim(int mode, boolean isOptimize, boolean showMap, boolean needMake, boolean useTheoryFieldMap
            , String mapPath, String[] gshimpara, String[] gshimValue, String nuclear, String nmrFilePath, String inFilePath, String channels
            , boolean needTuneBefore, SearchShimParam tuneParamBefore, boolean needTuneAfter
            , SearchShimParam tuneParamAfter, String searchshimpath, String searchInFilePath
            , boolean needAutoLock, String alockNmrFilePath, String alockInFilePath, String solvent, int nx, int ny, boolean isOptConvcompensate) {
        // Unlike startSmartShim, an invalid mode is logged before false is returned.
        if (mode != 0 && mode != 1) {
            logger.error("submit mode is invalid");
            return false;
        }
        String gradShim3DCommand = "makegradmap3dandshim*" + mode + "*" ;
        // The fields follow the token and mode, in this order: optimize, showMap, needMake,
        // theory-map flag, map path, nucleus, nx, ny, nmr path, in path, channels, solvent,
        // convection flag.
        gradShim3DCommand += isOptimize + "*" + showMap + "*" + needMake + "*" + useTheoryFieldMap + "*" + mapPath+ "*"
                + nuclear+"*" + nx +"*" + ny + "*" + nmrFilePath + "*" + inFilePath + "*" + channels + "*" + solvent + "*" + isOptConvcompensate;

        // Shim pairs use gshimValue indexed in step with gshimpara, joined by '*' inside the 3D
        // sub-command.
        if (gshimpara != null) {
            for (int i = 0; i < gshimpara.length; i++) {
                gradShim3DCommand += "*" + gshimpara[i] + "=" + gshimValue[i];
            }
        }

        String tuneBeforeCommand = "";
        // The before and after search sub-commands share searchshimpath and searchInFilePath. They
        // differ only in their SearchShimParam.
        if (needTuneBefore) {
            tuneBeforeCommand = "searchshim*" + mode +"*" + solvent + "*" + searchshimpath + "*" + searchInFilePath
                    + "*" + tuneParamBefore.shimType + "*" + tuneParamBefore.evaluateType + "*"
                    + tuneParamBefore.shimCoils + "*" + tuneParamBefore.iterations + "*" + tuneParamBefore.tuneSteps;
        }

        String tuneAfterCommand = "";
        if (needTuneAfter) {
            tuneAfterCommand = "searchshim*" + mode + "*" + solvent + "*" + searchshimpath + "*" + searchInFilePath
                    + "*" + tuneParamAfter.shimType + "*" + tuneParamAfter.evaluateType + "*"
                    + tuneParamAfter.shimCoils + "*" + tuneParamAfter.iterations + "*" + tuneParamAfter.tuneSteps;
        }

        String autoLockCommand = "";
        // Built only when needed, unlike startSmartShim, which always builds the lock sub-command
        // and decides later whether to append it.
        if (needAutoLock) {
            autoLockCommand ="autoLock*" + mode + "*" + solvent + "*" + alockNmrFilePath + "*" + alockInFilePath + "*false";
        }

        // The outer token is the same makegradmap3dandshim word that opens the first sub-command.
        // The outer one is followed by '|', the inner one by '*'.
        String fullCommand = "makegradmap3dandshim|"+mode+"*"+needTuneBefore+"*"+needTuneAfter+"*"+needAutoLock ;
        fullCommand += "|"+gradShim3DCommand;
        // Sub-commands are appended in the fixed order gradient, before, after, lock, matching the
        // flags in the header.
        if (needTuneBefore)
            fullCommand += "|" + tuneBeforeCommand;

        if (needTuneAfter)
            fullCommand += "|" + tuneAfterCommand;

        if (needAutoLock)
            fullCommand += "|" + autoLockCommand;

        return sendStrPkg(fullCommand, false, true);
    }

    /**
     * Stop smart shim
     */
    public boolean stopSmartShim3D() {
        // Despite its name, this stops the 3D map-and-shim procedure, using its own token.
        String pkg = "stopgradmap3dandshim";
        return sendStrPkg(pkg, false, true);
    }

    public boolean cancelAutomationExperiment() {
        String pkg = "stopautoexps";
        return sendStrPkg(pkg, false, true);
    }

    /**
     * stop auto lock
     */
    public boolean stopAutoLock() {
        // Bare token that stops an automatic lock started by controlAutoLock or by a smart-shim
        // lock step.
        String pkg = "stopaLock";
        return sendStrPkg(pkg, false, true);
    }

    /**
     * Move exp according to operator,
     *
     * @param expNo
     * @param operator : -1 move exp to top of acqudeque, -2 move exp to bottom of acqudeque
     * @return
     */
    public boolean moveExp(long expNo, int operator) {
        // expNo is a long, so large experiment numbers are sent in full. For example,
        // moveexp|42|-1 moves experiment 42 to the top.
        String moveExpPkg = "moveexp|" + expNo + "|" + operator;
        return sendStrPkg(moveExpPkg, false, true);
    }

    public boolean sendAutoZ0ExpFinished() {
        String pkg = "autoZ0finished";
        return sendStrPkg(pkg, false, true);
    }

    public boolean sendImLsfrq(String imBefore, String imAfter) {
        // This string goes through sendBytePkg, not sendStrPkg. It is not logged, is sent at
        // normal priority, and is skipped on a Q2 non-UI setup disconnected by hand.
        String lsfrqPkg = "lsfrq|" + imBefore + "|" + imAfter;
        return sendBytePkg(lsfrqPkg);
    }

    public boolean updateGradMap3D(String filePath) {
        // Like sendImLsfrq, this plain string is sent through the byte path and is subject to its
        // disconnect shortcut.
        String gmap3dPkg = "showmap3d|" + filePath;
        return sendBytePkg(gmap3dPkg);
    }

    public boolean setDrxNcoDeltaPhase(int drxNO, double deltaPh) {
        // The phase is rounded to three decimals, so 0.12345 becomes 0.123 and the command is
        // drxNcoPh|2|0.123 for DRX 2. It also travels through sendBytePkg.
        String ncoPhasePkg = "drxNcoPh|" + drxNO + "|" + String.format("%.3f", deltaPh);
        return sendBytePkg(ncoPhasePkg);
    }

    /**
     * {@inheritDoc}
     */
    public boolean sendSTMPropertyChange(String propertyName, Object value) {
        // The value is turned into text by string concatenation, so its toString output is what is
        // sent, and a null value appears as null.
        String stmPkg = "stmpropertychange|" + propertyName + "|" + value;
        return sendStrPkg(stmPkg, false, true);
    }

    public boolean getCurrentSlot() {
        // The bare token acts as the request. sendCurrentSlot reuses the same token with fields
        // added for the reply.
        String getCurrentSlotPkg = "currentSlot";
        return sendStrPkg(getCurrentSlotPkg, false, true);
    }


    /**
     * send currentSlot and section to UI
     *
     * @param section
     * @param currentSlot
     * @return
     */
    public boolean sendCurrentSlot(int section, int currentSlot) {
        // The slot is written before the section, the reverse of the parameter order. Section 2
        // and slot 5 give currentSlot|5|2.
        String currentSlotPkg = "currentSlot|" + String.valueOf(currentSlot) + "|" + section;
        return sendStrPkg(currentSlotPkg, false, true);
    }

    /**
     * send sampleStatus to use SampleState changed
     *
     * @param
     * @return
     * @description
     */
    public boolean sendSampleStatus(boolean isSampleInMagnet) {
        // The flag is sent as true or false, for example sampleStatus|true when the sample is in
        // the magnet.
        String sampleStatusPkg = "sampleStatus|" + isSampleInMagnet;
        return sendStrPkg(sampleStatusPkg, false, true);
    }

    public boolean askDequeStatus() {
        // Two tokens cover the two deque kinds: askExpDequeInfo for the acquisition deque and
        // askautoExpDequeInfo for the automation deque.
        String askDequeStatusPkg = "askExpDequeInfo";
        return sendStrPkg(askDequeStatusPkg, false, true);
    }

    public boolean askAutoDequeStatus() {
        String askDequeStatusPkg = "askautoExpDequeInfo";
        return sendStrPkg(askDequeStatusPkg, false, true);
    }

    public boolean removeAutoExp(String nmrFilePath, String inFilePath, int operation) {
        // operation is written with String.valueOf as a decimal after the two paths.
        String removeAutoExpPkg = "removeAutoExp|" + nmrFilePath + "|" + inFilePath + "|" + String.valueOf(operation);
        return sendStrPkg(removeAutoExpPkg, false, true);
    }

    public boolean sendRemoveAutoExpResult(String nmrFilePath, String inFilePath, int operation, int result, String msg) {
        // The message goes last, so a message containing '|' only appends fields after the numeric
        // result.
        String removeAutoExpResultPkg = "removeAutoExpResult|" + nmrFilePath + "|" + inFilePath + "|" + String.valueOf(operation) + "|" + String.valueOf(result) + "|" + msg;
        return sendStrPkg(removeAutoExpResultPkg, false, true);
    }

    public boolean controlTuneDriveMotor(boolean isleft, int speed) {
        // The direction is sent as true or false, followed by the speed. For example,
        // tuneDriveMotor|true|50.
        String tuneDriveMotorPkg = "tuneDriveMotor|" + isleft + "|" + speed;
        return sendStrPkg(tuneDriveMotorPkg, false, true);
    }


    public boolean controlMatchDriveMotor(boolean isleft, int speed) {
        // Same layout as controlTuneDriveMotor, with the matchDriveMotor token.
        String matchDriveMotorPkg = "matchDriveMotor|" + isleft + "|" + speed;
        return sendStrPkg(matchDriveMotorPkg, false, true);
    }


    /**
     * @return if success return true,else return false
     * cancel STMExp
     */
    public boolean cancelSTMExp() {
        String cancelSTMPkg = "cancelSTMExp";
        return sendStrPkg(cancelSTMPkg, false, true);
    }

    /**
     * set magnet suspend on or off
     *
     * @param isOn
     * @return
     */
    public boolean setMagnetSuspendOnOff(boolean isOn) {
        // Sends magnetsuspend|true or magnetsuspend|false.
        String suspendPkg = "magnetsuspend|" + isOn;
        return sendStrPkg(suspendPkg, false, true);
    }

    /**
     * reconfigure system
     *
     * @param isComponent     if isComponent change send alarm
     * @param isShimCoilsChanged
     * @param isGlobal        if change send alarm
     * @param isInstrument    if isInstrument change send alarm
     * @return
     */
    public boolean reConfigSys(Boolean isComponent, boolean isShimCoilsChanged, boolean isGlobal, boolean isInstrument) {
        // isComponent is a boxed Boolean, so a null argument is sent as the text null instead of
        // causing an error. The other three flags are primitives.
        String reconfigsysPkg = "reconfigsys|" + isComponent + "|" + isShimCoilsChanged + "|" + isGlobal + "|" + isInstrument;
        return sendStrPkg(reconfigsysPkg, false, true);
    }

    /**
     * config language
     *
     * @param language
     * @return
     */
    public boolean configLanguage(String language) {
        // The language code is sent verbatim. No validation happens on this side.
        String configLanguagePkg = "configlanguage|" + language;
        return sendStrPkg(configLanguagePkg, false, true);
    }

    /**
     * restart exp ctrl program
     *
     * @return
     */
    public boolean restartExpCtrl() {
        String restartExpCtrlPkg = "restartexpctrl";
        return sendStrPkg(restartExpCtrlPkg, false, true);
    }

    /**
     * get all gmap1d dir of a solvent
     *
     * @param solventName
     * @return
     */
    public boolean getGrad1DMapPathDirs(String solventName) {
        // Requests the map directories for one solvent. The reply comes back as a sendgmap1ddirs
        // message.
        String getGMap1dDirsPkg = "gmap1ddirs|" + solventName;
        return sendStrPkg(getGMap1dDirsPkg, false, true);
    }

    /**
     * send gmap1d paths to UI
     *
     * @param gradMapDirs
     * @return
     */
    public boolean sendGrad1DMapDirs2UI(String gradMapDirs) {
        // The directory list is sent as a single preformatted string. Any separators inside it are
        // the caller's choice.
        String sendGMap1dDirsPkg = "sendgmap1ddirs|" + gradMapDirs;
        return sendStrPkg(sendGMap1dDirsPkg, false, true);
    }

    /**
     * update gmap1d and keep params and datas last time
     *
     * @param filePath
     * @return
     */
    public boolean updateGMap1DPath(String filePath) {
        // Same token as updateGradMap1D, but with only the path, so the receiver tells the two
        // forms apart by field count.
        String updateMapCommand = "showmap1d|" + filePath;
        return sendStrPkg(updateMapCommand, false, true);
    }

    /**
     * get params and data of a gmap1d file
     *
     * @param solventName
     * @param mapDir
     * @return
     */
    public boolean askGMap1DData(String solventName, String mapDir) {
        // Solvent and map directory select one map. Its parameters and data are returned through
        // sendGMap1DData2UI.
        String askGMap1DDataCommand = "askgmap1ddata|" + solventName + "|" + mapDir;
        return sendStrPkg(askGMap1DDataCommand, false, true);
    }

    /**
     * send params and data of a gmap1d file to UI
     *
     * @param mapDatas
     * @return
     */
    public boolean sendGMap1DData2UI(String mapDatas) {
        String sendGMap1DDataCommand = "sendgmap1ddata|" + mapDatas;
        return sendStrPkg(sendGMap1DDataCommand, false, true);
    }

    /**
     * get params of a gmap1d file
     *
     * @param solventName
     * @param path
     * @return
     */
    public boolean askParamsOfGMap(String solventName, String path) {
        // The path field here is a map path, sent after the solvent.
        String askGMapParamsCommand = "askgmap1dparams|" + solventName + "|" + path;
        return sendStrPkg(askGMapParamsCommand, false, true);
    }

    /**
     * send params of a gmap1d file to UI
     *
     * @param iteration
     * @param delta
     * @return
     */
    public boolean sendGMapParams2UI(String iteration, String delta) {
        // iteration and delta are already strings and are sent without formatting.
        String sendGMapParamsCommand = "sendgmap1dparams2ui|" + iteration + "|" + delta;
        return sendStrPkg(sendGMapParamsCommand, false, true);
    }

    /**
     * get space of a card's a psb
     *
     * @return
     */
    public long getFreePsbSpace(int cardNo, int channel) {
        logger.warn("only used in generation 2");
        return 0;
    }

    /**
     * set a gmap1d as default
     *
     * @param solventName
     * @param mapPath
     * @param defaultPath
     * @return
     */
    public boolean setDefault1DFieldMapPath(String solventName, String mapPath, String defaultPath) {
        // Three fields: solvent, map path, and the default path to record it under.
        String setAsDefaultGmap1dCommand = "setasdefaultgmap1d|" + solventName + "|" + mapPath + "|" + defaultPath;
        return sendStrPkg(setAsDefaultGmap1dCommand, false, true);
    }

    /**
     * get gmap3ds of nucleus and phasecode
     *
     * @param phasecode
     * @return
     */
    public boolean askGMap3DDirs(String nucleus, String phasecode) {
        // Lists 3D maps for a nucleus and phase code. Data and parameters for a chosen map are
        // requested with the mappath-bearing calls that follow.
        String askGMap3DDirsCommand = "askgmap3ddirs|" + nucleus + "|" + phasecode;
        return sendStrPkg(askGMap3DDirsCommand, false, true);
    }

    /**
     * get gmap3d datas
     *
     * @param mappath
     * @return
     */
    public boolean askGMap3DDatas(String nucleus, String phasecode, String mappath) {
        // Adds the map path to the nucleus and phase code to pick one 3D map.
        String askGMap3DDatasCommand = "askgmap3ddata|" + nucleus + "|" + phasecode + "|" + mappath;
        return sendStrPkg(askGMap3DDatasCommand, false, true);
    }

    /**
     * get gmap3d params
     *
     * @param phasecode
     * @return
     */
    public boolean askGMap3DParams(String nucleus, String phasecode, String mappath) {
        String saskGMap3DParamsCommand = "askgmap3dparams|" + nucleus + "|" + phasecode + "|" + mappath;
        return sendStrPkg(saskGMap3DParamsCommand, false, true);
    }

    /**
     * get gmap3ds and send dirs to UI
     *
     * @param gmap3dDirs
     * @return
     */
    public boolean sendGMap3DDirs2UI(String gmap3dDirs) {
        String sendGMap3DDirsCommand = "sendgmap3ddirs2ui|" + gmap3dDirs;
        return sendStrPkg(sendGMap3DDirsCommand, false, true);
    }

    /**
     * send gmap3d datas
     *
     * @param params
     * @param gmap3dDatas
     * @return
     */
    public boolean sendGMap3DDatas2UI(String params, String gmap3dDatas) {
        // Parameters come before the data, both as preformatted strings joined by '|'.
        String sendGMap3DDatasCommand = "sendgmap3ddata2ui|" + params + "|" + gmap3dDatas;
        return sendStrPkg(sendGMap3DDatasCommand, false, true);
    }

    /**
     * send gmap3d params to UI
     *
     * @param gmap3dParams
     * @return
     */
    public boolean sendGMap3DParams2UI(String gmap3dParams) {
        String sendGMap3DParamsCommand = "sendgmap3dparams2ui|" + gmap3dParams;
        return sendStrPkg(sendGMap3DParamsCommand, false, true);
    }


    /**
     * set or cancel a gmap3d as default
     *
     * @param phasecode
     * @param mappath
     * @return
     */
    public boolean setDefault3DFieldMapPath(String nucleus, String phasecode, String mappath) {
        // The same command both sets and clears a default; which one happens depends on the
        // receiver and the fields given.
        String setDefault3dFieldMapPathCommand = "setdefault3dfieldmappath|" + nucleus + "|" + phasecode + "|" + mappath;
        return sendStrPkg(setDefault3dFieldMapPathCommand, false, true);
    }

    /**
     * send save calibrate info to STMService
     *
     * @param probeChannel
     * @param startFreq
     * @param endFreq
     * @param saveType
     * @param tunePoints
     * @return
     */
    public boolean saveCalibrateInfo(String probeChannel, String startFreq, String endFreq, String saveType, String tunePoints) {
        // All five values are strings and are sent as given, in the order channel, start, end,
        // save type, tune points.
        String saveCalibrateInfoCommand = "saveCalibrateInfo|" + probeChannel + "|" + startFreq + "|" + endFreq
                + "|" + saveType + "|" + tunePoints;
        return sendStrPkg(saveCalibrateInfoCommand, false, true);
    }

    /**
     * send msg to STMService to ask calibrate file
     *
     * @return
     */
    public boolean viewCalibrateContents() {
        String viewCalibrateContentsCommand = "askstmcalibratecontents";
        // Bare request. The contents come back through sendSTMCalibrateContents2UI.
        return sendStrPkg(viewCalibrateContentsCommand, false, true);
    }

    /**
     * send calibrate contents to UI
     *
     * @param contents
     * @return
     */
    public boolean sendSTMCalibrateContents2UI(String contents) {
        String sendSTMCalibrateContents2UICommand = "sendstmcalibratecontents2ui|" + contents;
        return sendStrPkg(sendSTMCalibrateContents2UICommand, false, true);
    }

    /**
     * send saving calibrate data result to UI
     *
     * @return
     */
    public boolean sendSavingCalibrationDataResult2UI(String fileName) {
        // Only the file name is reported, which lets the UI identify the saved calibration.
        String sendSavingResult2UICommand = "sendsavingresult2ui|" + fileName;
        return sendStrPkg(sendSavingResult2UICommand, false, true);
    }

    /**
     * send delete folder command to STM service , and STM service delete this file folder.
     *
     * @return
     */
    public boolean deleteDirectory(String directoryName) {
        // The directory name is sent verbatim. Any deletion happens on the receiving side, not in
        // this method.
        String deleteDirectoryCommand = "deletecalibratedirectory|" + directoryName;
        return sendStrPkg(deleteDirectoryCommand, false, true);
    }

    /**
     * ask for probe params, to get default params.
     *
     * @return
     */
    public boolean askProbeParams() {
        String askProbeParams = "aksprobeparams";
        // The token is spelled aksprobeparams, and that exact text is what goes out.
        return sendStrPkg(askProbeParams, false, true);
    }

    /**
     * send probe params to UI
     *
     * @return
     */
    public boolean sendProbeParams2UI(String params) {
        String sendParamsCommand = "sendprobeparams2ui|" + params;
        return sendStrPkg(sendParamsCommand, false, true);
    }

    public boolean sendCalibrationResult2UI(String calibType) {
        String sendCalibrationResultCommand = "sendcalitype2ui|" + calibType;
        return sendStrPkg(sendCalibrationResultCommand, false, true);
    }

    public boolean askNewProbe() {
        // Despite the method name, the token sent is sendnewprobe.
        String sendAskNewProbeCommand = "sendnewprobe";
        return sendStrPkg(sendAskNewProbeCommand, false, true);
    }

    /**
     * send msg to UI when delete is successful
     *
     * @return
     */
    public boolean sendDeleteCalibContentResult() {
        String sendDeleteSuccessfulCommand = "sendsuccessresult2ui";
        return sendStrPkg(sendDeleteSuccessfulCommand, false, true);
    }

    /**
     * Send sample gas flow data to UI
     *
     * @param
     * @return
     */
    public boolean sendSampleGasFlowData(int sampleGasFlowData) {
        // Gas-flow readings are sent as decimal ints with no unit conversion.
        String spinCommand = "sendsamplegasflow2ui|" + sampleGasFlowData;
        return sendStrPkg(spinCommand, false, true);
    }

    /**
     * Send RFShim gas flow data to UI
     *
     * @param
     * @return
     */
    public boolean sendRFShimGasFlowData(int RFShimGasFlowData) {
        // Same layout as sendSampleGasFlowData, with a different token.
        String spinCommand = "sendrfshimgasflow2ui|" + RFShimGasFlowData;
        return sendStrPkg(spinCommand, false, true);
    }

    /**
     * Send Sample position data to UI
     *
     * @param
     * @return
     */
    public boolean sendSamplePositionData(int samplePositionData) {
        // Position is sent as the raw int received.
        String spinCommand = "sendsampleposition2ui|" + samplePositionData;
        return sendStrPkg(spinCommand, false, true);
    }

    /**
     * send insert cooler pressure
     *
     * @param
     * @return
     * @description
     */
    public boolean sendExtGasPressureData(int spinExtGasPressureData) {
        // Pressure is sent as an int, under the extgaspressure token.
        String spinCommand = "sendextgaspressure2ui|" + spinExtGasPressureData;
        return sendStrPkg(spinCommand, false, true);
    }

    /**
     * send insert cooler humidity
     *
     * @param
     * @return
     * @description
     */
    public boolean sendExtGasHumidityData(int spinExtGasHumidityData) {
        // Humidity is sent as an int, under the extgashumidity token.
        String spinCommand = "sendextgashumidity2ui|" + spinExtGasHumidityData;
        return sendStrPkg(spinCommand, false, true);
    }

    /***
     * @description
     * @param warningId ,motor state or warning information
     * @parm isWarning ,1->warning , 0->OK
     * @return
     */
    public boolean sendSpinWarnInfoData(int warningId, boolean isWarning) {
        // Same shape as sendTempWarnInfoData: the id, then the flag as true or false.
        String spinCommand = "sendspinwarninfo2ui|" + warningId + "|" + isWarning;
        return sendStrPkg(spinCommand, false, true);
    }

    /**
     * control  sample gas flow
     *
     * @param
     * @return
     * @description set sample gas flow
     */
    public boolean controlSampleGasFlow(int VTGas) {
        // The VT gas setting is sent under the controlvtgasflow token.
        String spinCommand = "controlvtgasflow|" + VTGas;
        return sendStrPkg(spinCommand, false, true);
    }


    /**
     * control Sample inject gas
     *
     * @param
     * @return
     * @description set sample inject gas
     */
    public boolean controlInjectGas(int injectGas) {
        // Inject, eject and suspended gas each use their own token with one int argument.
        String spinCommand = "injectgas|" + injectGas;
        return sendStrPkg(spinCommand, false, true);
    }


    /**
     * control Sample eject gas
     *
     * @param
     * @return
     * @description set sample eject gas
     */
    public boolean controlEjectGas(int ejectGas) {
        String spinCommand = "ejectgas|" + ejectGas;
        return sendStrPkg(spinCommand, false, true);
    }

    /**
     * control Sample suspended gas
     *
     * @param
     * @return
     * @description set sample suspended gas
     */
    public boolean controlsuspendedGas(int suspendedGas) {
        String spinCommand = "suspendedgas|" + suspendedGas;
        return sendStrPkg(spinCommand, false, true);
    }

    /**
     * ask sample position for STM
     *
     * @param
     * @return
     * @description send ask Sample position command to STM
     */
    public boolean askSamplePosition() {
        // Bare request for the sample position. The reply is delivered through
        // sendSamplePositionData.
        String spinCommand = "asksampleposition";
        return sendStrPkg(spinCommand, false, true);
    }

    public boolean sendExecuteScript2UI(String nmrfile) {
        // The nmr file path identifies which script run the UI should start showing.
        String scriptCommand = "startexecutescript|" + nmrfile;
        return sendStrPkg(scriptCommand, false, true);
    }

    public boolean sendWaitDone(boolean isExeScriptSuccess, String nmrfilepath) {
        // The success flag comes before the path, for example waitdone|true|a.nmr.
        String waitDoneCommand = "waitdone|" + isExeScriptSuccess + "|" + nmrfilepath;
        return sendStrPkg(waitDoneCommand, false, true);
    }


    public boolean sendUpdateExpParams(String targetnmrpath, String params) {
        // Parameters are sent as one preformatted string after the target path.
        String updateExpDataCommand = "updateexpparams|" + targetnmrpath + "|" + params;
        return sendStrPkg(updateExpDataCommand, false, true);
    }

    /**
     * send magical status to uiManage
     *
     * @param magicalStatus
     * @return
     */
    public boolean sendMagicalStatus2UI(String magicalStatus) {
        String command = "sendmagicalstatus2ui|" + magicalStatus;
        return sendStrPkg(command, false, true);
    }

    /**
     * control temp  clibration params
     *
     * @param calibrationParams
     * @return
     * @description update temp  clibration params
     */
    public boolean updateTempCalibrationParams(String calibrationParams) {
        // The calibration parameters string is sent unchanged under the updatetempclibparams
        // token.
        String command = "updatetempclibparams|" + calibrationParams;
        return sendStrPkg(command, false, true);
    }

    /**
     * Temp control during   clibration
     *
     * @param isCalibration
     * @return
     * @description  Temp control during   clibration
     */
    public boolean inforIfCalibrationForTempControl(boolean isCalibration) {
        String command = "sendtempiscalibration|" + isCalibration;
        return sendStrPkg(command, false, true);
    }

    public boolean controlActuatorPosition(byte motorNumber, byte direction, byte speed, short driveTime, byte driveUnit) {
        // Byte and short values are concatenated as signed decimals, so a byte of 0xFF appears as
        // -1.
        String command = "setprobemotorparams|" + motorNumber + "|" + direction + "|" + speed + "|" + driveTime + "|" + driveUnit;
        return sendStrPkg(command, false, true);
    }

    public boolean resetActuatorsPosition(byte channelNo, byte actNo) {
        // Only channelNo goes into the command. The command token is setnucleartoprobe.
        String command = "setnucleartoprobe|" + channelNo;
        return sendStrPkg(command, false, true);
    }

    public boolean setProbeModule(short probeModule) {
        // The short module number is sent as a decimal.
        String command = "setprobemodule|" + probeModule;
        return sendStrPkg(command, false, true);
    }

    public boolean askProbeVersionAndModule() {
        String command = "askprobeversionmodule";
        return sendStrPkg(command, false, true);
    }

    public boolean stopAllProbeMotors() {
        String command = "stopallprobemotors";
        return sendStrPkg(command, false, true);
    }

    public boolean setProbeMotorPosition(byte motorNumber, byte cleanPosi, byte positionValue) {
        // Three bytes are sent as signed decimals in the order motor, clean flag, position.
        String command = "setprobemotorposition|" + motorNumber + "|" + cleanPosi + "|" + positionValue;
        return sendStrPkg(command, false, true);
    }

    public boolean sendProbeMotorPosi2UI(String positionData) {
        String command = "sendprobemotorposi2ui|" + positionData;
        return sendStrPkg(command, false, true);
    }

    public boolean sendProbeInformation2UI(String probeData) {
        String command = "sendprobeversionmodule2ui|" + probeData;
        return sendStrPkg(command, false, true);
    }

    public boolean sendControlTempValue2UI(String targetTempValue) {
        String command = "sendcontroltempvalue2ui|" + targetTempValue;
        return sendStrPkg(command, false, true);
    }

    public boolean setHNuclearActuators(int act1Position, int act2Position) {
        // The two actuator positions are sent in order as decimal ints.
        String command = "sethnuclearactuator|" + act1Position + "|" + act2Position;
        return sendStrPkg(command, false, true);
    }

    public boolean sendHActuatorsPosition2UI(String hActuatorData) {
        String command = "sendhactuatorsposition2ui|" + hActuatorData;
        return sendStrPkg(command, false, true);
    }

    public boolean setXNuclearActuators(int validAtcNum, int[] positions) {
        // Built with a StringBuilder. Each position is followed by a comma, so {3,5} gives
        // setxnuclearactuator|3,5, with a trailing comma.
        String command = "setxnuclearactuator|";
        StringBuilder sb = new StringBuilder(command);
        for (int posi : positions) {
            sb.append(posi).append(",");
        }
        return sendStrPkg(sb.toString(), false, true);
    }

    public boolean sendXActuatorsPosition2UI(String xActuatorData) {
        String command = "sendxactuatorsposition2ui|" + xActuatorData;
        return sendStrPkg(command, false, true);
    }

    public boolean saveActuatorPositions(String nuclear, String solvent, int channelNo) {
        // Nucleus, solvent and channel identify which position set is being saved.
        String command = "saveactuatorpositions|" + nuclear + "|" + solvent + "|" + channelNo;
        return sendStrPkg(command, false, true);
    }

    public boolean sendProbeActuatorsWarnInfo2UI(String warnInfo) {
        String command = "sendprobeactuatorwarn2ui|" + warnInfo;
        return sendStrPkg(command, false, true);
    }

    public boolean sendResetActuatorsResult2UI(int initialResult) {
        // The reset result is sent as the int given.
        String command = "sendresetactuatorresult2ui|" + initialResult;
        return sendStrPkg(command, false, true);
    }

    public boolean notifyExpCtrlChangeSolvent(String solvent) {
        // The solvent name is sent as the only argument.
        String command = "notifyexpctrlchangesolvent|" + solvent;
        return sendStrPkg(command, false, true);
    }

    /**
     * Send Update HW Firmware Package
     *
     * @param binData
     * @return
     */
    public boolean updateHWFirmware(int hardwareNo, byte[] binData) {
        boolean ret = false;
        // A CmdPackage carries the firmware bytes, so this goes through the byte path rather than
        // as a text command.
        CmdPackage pkg = new CmdPackage();
        // If the firmware cannot be packed into the package, false is returned before any service
        // lookup.
        if (!pkg.FillHWFirmwarePkg(hardwareNo, binData)) {
            logger.error("failed to fill HW Firmware package");
            return false;
        }
        // Sent through sendBytePkg at normal priority, with the same disconnect-by-hand shortcut
        // as other packages.
        ret = sendBytePkg(pkg);
        if (!ret) {
            logger.error("failed to send HW Firmware package");
            return false;
        }
        return true;
    }

    public boolean sendUpgradeHWFirmwareResult2UI(int result) {
        // The upgrade result is sent as an int under sendupgradehwresult2ui.
        String command = "sendupgradehwresult2ui|" + result;
        return sendStrPkg(command, false, true);
    }

    /**
     * Send Query VersionNo Package
     *
     * @param hardwareNo
     * @return
     */
    public boolean queryVersionNo(int hardwareNo) {
        // Text request. The version reply reaches the UI through sendHWFirmwareVersion2UI.
        String command = "queryhwversionno|" + hardwareNo;
        return sendStrPkg(command, false, true);
    }

    /**
     * @param version
     * @return
     * @description send version of HW Firmware to UI
     */
    @Override
    public boolean sendHWFirmwareVersion2UI(String version) {
        String command = "sendhwfwversion2ui|" + version;
        return sendStrPkg(command, false, true);
    }


    /**
     * Send upgradeHWFirmware4Q2 Package
     *
     * @param type,hardwareNo,functionNo,binFileData
     * @return
     */
    public boolean upgradeHWFirmware4Q2(int type, int hardwareNo, int functionNo, byte[] binFileData) {
        boolean ret = false;
        // The Q2 variant fills the package with type, hardware and function numbers as well as the
        // binary data.
        CmdPackage pkg = new CmdPackage();
        if (!pkg.FillHWFirmwarePkg4Q2(type, hardwareNo, functionNo, binFileData)) {
            logger.error("failed to fill HW Firmware package");
            return false;
        }
        // A false from sendBytePkg is logged and returned. A true may mean the package was skipped
        // while disconnected by hand.
        ret = sendBytePkg(pkg);
        if (!ret) {
            logger.error("failed to send HW Firmware package");
            return false;
        }
        return true;
    }

    /**
     * Send Query VersionNo Package
     *
     * @param type,hardwareNo,,functionNo
     * @return
     */
    public long queryVersionNo4Q2(int type, int hardwareNo, int functionNo) {
        // Type, hardware number and function number follow the token in that order.
        String command = "queryhwversionnoq2|" + type + "|" + hardwareNo + "|" + functionNo;
        sendStrPkg(command, false, true);
        return 1;
    }

    /**
     * send external gas max humidity to uiManage
     *
     * @param maxhumidity
     * @return
     */
    public boolean controlExtGasMaxHumidity(int maxhumidity) {
        // The token is spelled controlextgasmaxhumidiy, and that exact text is sent.
        String command = "controlextgasmaxhumidiy|" + maxhumidity;
        return sendStrPkg(command, false, true);
    }

    /**
     * send external gas min pressure
     *
     * @param psiValue
     * @return
     */
    public boolean controlExtGasMinPressure(int psiValue) {
        // The minimum pressure is sent as an int after the token.
        String command = "controlextgasminpressure|" + psiValue;
        return sendStrPkg(command, false, true);
    }

    public boolean controlInjectSpeed(int counts, int steps) {
        // Counts come before steps.
        String command = "controlinjectspeed|" + counts + "|" + steps;
        return sendStrPkg(command, false, true);
    }

    /**
     * @description request for gradmap shim parameters
     */
    public boolean askGMapShimParams() {
        // Bare request. The parameters come back through sendGMapShimParams2UI.
        String command = "askgmapshimparams";
        return sendStrPkg(command, false, true);
    }

    /**
     * @param params
     * @return
     * @description send gradmap shim params to ui
     */
    public boolean sendGMapShimParams2UI(String params) {
        String command = "sendgmapshimparams|" + params;
        return sendStrPkg(command, false, true);
    }

    /**
     * set ASC control gas
     *
     * @param ASCControlGas 0:sample 1:lock HT
     * @return
     */
    public boolean setASCControlGas(byte ASCControlGas) {
        // The gas selector byte is sent as a signed decimal, for example setasccontrolgas|1.
        String command = "setasccontrolgas|" + ASCControlGas;
        return sendStrPkg(command, false, true);
    }

    /**
     * sdend ASC set information to UI
     *
     * @param ascStatus
     * @return
     */
    public boolean sendASCStatus2UI(String ascStatus) {
        // The status string is sent unchanged under sendascstatus2ui.
        String command = "sendascstatus2ui|" + ascStatus;
        return sendStrPkg(command, false, true);
    }
    
    /**
     * @param probeNo
     * @return  
     * @description   
     */
    public boolean sendProbeActPositionError2UI(int probeNo){
        // The token text is sendprobeacrpositionerrot2ui, with the probe number appended.
        String command = "sendprobeacrpositionerrot2ui|"+probeNo;
        return sendStrPkg(command,false,true);
    }
    
    /**
     * @description  
     * @return  
     */
    public boolean sendThirdManufProbeInitOK2UI(){
        // Bare notification token.
        String command = "sendthirdmanufprobeinitokui";
        return sendStrPkg(command, false, true);
    }

    public boolean getMagicalParamValue(String paramIdentifier){
        // The identifier selects which parameter value to fetch. The value returns through
        // sendMagicalParamValue2UI.
        String command = "getmagicalparamvalue|"+paramIdentifier;
        return sendStrPkg(command,false,true);
    }
    
    public boolean sendMagicalParamValue2UI(String paramName , String value){
        // Name and value are sent as two fields after the token.
        String command = "sendmagicalparamvalue2ui|"+paramName+"|"+value;
        return sendStrPkg(command, false, true);
    }

    /**
     * @description ask auto sampler information, not implemented
     * @return 
     */
    public boolean askAutoSamplerStatus(){
        return false;
    }
    
    public boolean sendSaveShimValue2ExpCtrl(int saveType,String shimParams,String lockParams){
        // Both strings must be non-empty, otherwise nothing is sent.
        if (shimParams.isEmpty()|| lockParams.isEmpty()) {
            logger.error("shim params or lock params is invalid!");
            return false;
        }
        // Save type comes first, then the shim and lock parameter strings, each as one field.
        String sshcommand = "sendssh2expctrl|" + saveType + "|" + shimParams + "|" + lockParams ;
        return sendStrPkg(sshcommand,false,true);
    }

    public boolean readEMCSystemTime() {
        String command = "reademcsystemtime";
        return sendStrPkg(command, false, true);
    }

    public boolean settingEMCSystemTime(long time) {
        // The time is sent as a long decimal. This token pairs with reademcsystemtime for reading.
        String command = "setemcsystemtime|" + time;
        return sendStrPkg(command, false, true);
    }

    public boolean sendTime2UI(long time) {
        // The time value is written in full as a long.
        String command = "sendtime2ui|" + time;
        return sendStrPkg(command, false, true);
    }
    
    public boolean sendPrepareAutoSubmitFailed2UI(){
        String command = "sendprepareautosubmitfailed2ui";
        return sendStrPkg(command,false,true);
    }

    /**
     * Temp config params
     * @return
     */
    public boolean askTempConfigParams() {
        // Bare request; the replies come back as sendtempconfigsetting2ui messages with an id and
        // value each.
        String command = "asktempconfigparams";
        return sendStrPkg(command, false, true);
    }

    /**
     * Pneumatic config params
     * @return
     */
    public boolean askPneumaticConfigParams() {
        // Bare request; the replies come back as sendpneumaticconfigsetting2ui messages.
        String command = "askpneumaticconfigparams";
        return sendStrPkg(command, false, true);
    }

    /**
     * Ask tem warning info
     * @return
     */
    public boolean askTempWarningInformation() {
        // The temperature and pneumatic warning requests use separate bare tokens.
        String command = "asktempwarninginformation";
        return sendStrPkg(command, false, true);
    }

    /**
     * Ask pneumatic warning info
     * @return
     */
    public boolean askPneumaticWarningInfomation() {
        String command = "askpneumaticwarninginfomation";
        return sendStrPkg(command, false, true);
    }
    
    /**
     * @param data
     * @return  
     * @description   
     */
    public boolean sendProbePosiSaveError2UI(int data){
        // The error code is sent as an int.
        String command = "sendprobeposisaveerror2ui|"+data;
        return sendStrPkg(command, false, true);
    }
    
    public boolean sendTempConfigSetting2UI(int id,int value){
        // id and value are sent as two decimal fields.
        String command = "sendtempconfigsetting2ui|"+id+"|"+value;
        return sendStrPkg(command, false, true);
    }
    
    public boolean sendPneumaticConfigSetting2UI(int id , int value){
        String command = "sendpneumaticconfigsetting2ui|"+id+"|"+value;
        return sendStrPkg(command, false, true);
    }
    
    /**
     * @param controlStatus
     * @param coolingStatus
     * @param errorStatus
     * @return
     * @description send temperature work status to UI
     */
    public boolean sendTempWorkStatus2UI(int controlStatus,int coolingStatus,int errorStatus){
        // Three status codes are sent in the order control, cooling, error.
        String command = "sendtempworkstatus2ui|"+controlStatus+"|"+coolingStatus+"|"+errorStatus;
        return sendStrPkg(command,false,true);
    }
    
    public boolean updateCtrlConfig(String type,String contents){
        // The type selects which config the contents replace. Both are sent verbatim.
        String command = "updatectrlconfig|"+type+"|"+contents;
        return sendStrPkg(command, false, true);
    }


    /**
     * @param type ,tempconfig|pneumaticconfig
     * @return
     */
    public boolean askCtrlConfig(String type){
        // type is the config name, such as tempconfig or pneumaticconfig, sent verbatim.
        String command = "askctrlconfiginfo|"+type;
        return sendStrPkg(command, false, true);
    }

    /**
     * @param typeName ,"tempconfig"|"pneumaticconfig"
     * @param contents
     * @return
     */
    public boolean sendConfigInfo2UI(String typeName,String contents){
        // The reply layout mirrors askCtrlConfig: type name first, then the contents.
        String command = "sendconfiginfo2ui|"+typeName+"|"+contents;                                             
        return sendStrPkg(command, false, true);
    }
    
    public boolean sendHalt(){
        // Bare halt token, sent at normal priority like most other commands.
        String haltCommand = "sendhalt";
        return sendStrPkg(haltCommand,false,true);
    }

    /**
     * send stop all auto exp  finished command to UI
     * @param isStopFinished: auto exp stoped finished value is true  otherwise is false;
     * @return
     */
    public boolean sendStopAllAutoExpsResult2UI(boolean isStopFinished) {
        // The flag is sent as true or false after the token.
        String stopAutoExpFinishedCommand = "stopallautoexpfinished|" + isStopFinished;
        return sendStrPkg(stopAutoExpFinishedCommand, false, true);
    }

    public boolean sendPidTune(int maxPidPwr, int maxOscPwr) {
        // Maximum PID power comes before maximum oscillation power.
        String pidTune = "sendpidtune|" + maxPidPwr + "|" + maxOscPwr;
        return sendStrPkg(pidTune, false, true);
    }

    public boolean savePlcPidValue() {
        String savePlcPidValue = "saveplcpidvalue";
        return sendStrPkg(savePlcPidValue, false, true);
    }
    
    public boolean sendTempCtrlExp(TempControlExpInfoParam infoParam){
        // The temperature-control experiment is described entirely by infoParam.getString after
        // the tempctrl token.
        String tempParam = "tempctrl|"+infoParam.getString();
        return sendStrPkg(tempParam,false,true);
    }

    public boolean sendSpinCtrlExp(SpinControlExpInfoParam spinCtrlInfo){
        // Spin-control experiments use the same pattern under the spinctrl token.
        String tempParam = "spinctrl|"+spinCtrlInfo.getString();
        return sendStrPkg(tempParam,false,true);
    }

    public boolean sendMapperExp(MapperExpInfoParam mapperInfo){
        // The mapper experiment string follows the mapperctrl token.
        String mapperParam = "mapperctrl|" + mapperInfo.getString();
        return sendStrPkg(mapperParam,false,true);
    }

    /**
     * get 3D gradmap field and params
     *
     * @param phaseCode
     * @return
     */
    public boolean getGMap3DCurrFieldDatas(String nucleus, String phaseCode, String mapPath) {
        // Nucleus, phase code and map path select the field map being read.
        String getGMap3DFiledDatasCommand = "getcurrfield|" + nucleus + "|" + phaseCode + "|" + mapPath;
        return sendStrPkg(getGMap3DFiledDatasCommand, false, true);
    }

    /**
     * get 3D current gradient field map and params at position
     *
     * @param params
     * @param currField
     * @return
     */
    public boolean send3DCurrFieldDatas2UI(String params, String currField) {
        // Parameters come before the field data, each as one preformatted string.
        String send3DFiledDatasCommand = "sendcurrfield|" + params + "|" + currField;
        return sendStrPkg(send3DFiledDatasCommand, false, true);
    }
    public  boolean sendReadPLCInitFile(){
        // The PLC file requests are bare tokens. Their replies come back as sendPLCInitFileInfo2UI
        // and sendNoPLCInitFileParamInfo2UI.
        String readPLCInitFile = "readPLCInitFile";
        return sendStrPkg(readPLCInitFile,false,true);
    }
    public  boolean sendReadNoPLCInitParamFile(){
        String readNoPLCInitParamFile = "readNoPLCInitParamFile";
        return sendStrPkg(readNoPLCInitParamFile,false,true);
    }
    public  boolean sendPLCInitFileInfo4UI(String pkg){
        // The package string is appended after the token without changes.
        String PLCInitFileInfo = "sendPLCInitFileInfo2UI|"+pkg;
        return sendStrPkg(PLCInitFileInfo,false,true);
    }
    public  boolean sendNoPLCInitParamFileInfo4UI(String pkg){
        String noPLCInitFileInfo = "sendNoPLCInitFileParamInfo2UI|"+pkg;
        return sendStrPkg(noPLCInitFileInfo,false,true);
    }
    public boolean sendSavePLCInitFileInfo(String pkg){
        // Save requests for the two files use distinct tokens, each followed by the caller's
        // string.
        String savePLCInitFileInfo="savePLCInitFileInfo|"+pkg;
        return sendStrPkg(savePLCInitFileInfo,false,true);
    }
    public  boolean sendSaveNoPLCInitParamFileInfo(String pkg){
        String noPLCInitparamInfo = "saveNoPLCInitParamInfo|"+pkg;
        return sendStrPkg(noPLCInitparamInfo,false,true);
    }
    public  boolean sendSavePLCInfoState(String ret){
        // The save result text is sent as given.
        String savePLCInfoState = "savePLCInitFileInfoState|"+ret;
        return sendStrPkg(savePLCInfoState,false,true);
    }
    public  boolean sendReadPLCInfo4PLC(String pkg){
        String readPLCInfo4PLC="sendReadPLCInfo4PLC|"+pkg;
        return sendStrPkg(readPLCInfo4PLC,false,true);
    }
    public boolean updatePLCInfo4PLC(String pkg){
        String updatePLCInfo4PLC ="updatePLCInfo4PLC|"+pkg;
        return sendStrPkg(updatePLCInfo4PLC,false,true);
    }
    public boolean sendReadPLCInitInfo4File(){
        // Bare request token.
        String readPLCInitInfo4File = "sendReadPLCInfo4File";
                return sendStrPkg(readPLCInitInfo4File,false,true);

    }
    public  boolean updatePLCInfo4File(String pkg){
        String updataPLCInfo4File = "updatePLCInfo4File|"+pkg;
        return sendStrPkg(updataPLCInfo4File,false,true);
    }

    @Override
    public boolean rfAmpRestartUpdate(int rfAmpNo) {
        // The RF amplifier number is the only argument. The query methods that follow use the same
        // one-argument layout.
        String rfAmpRestartUpdateCmd = "rfAmpRestartUpdate|"+rfAmpNo;
        return sendStrPkg(rfAmpRestartUpdateCmd, false,true);
    }

    @Override
    public boolean rfAmpQueryVersion(int rfAmpNo) {
        String rfAmpQueryVersionCmd = "rfAmpQueryVersion|"+rfAmpNo;
        return sendStrPkg(rfAmpQueryVersionCmd, false,true);
    }

    @Override
    public boolean rfAmpQueryWorkStatus(int rfAmpNo) {
        String rfAmpQueryWorkStatusCmd = "rfAmpQueryWorkStatus|"+rfAmpNo;
        return sendStrPkg(rfAmpQueryWorkStatusCmd, false,true);
    }

    @Override
    public boolean rfAmpQueryErrorStatus(int rfAmpNo) {
        String rfAmpQueryErrorStatusCmd = "rfAmpQueryErrorStatus|"+rfAmpNo;
        return sendStrPkg(rfAmpQueryErrorStatusCmd, false,true);
    }

    public boolean rfAmpSwitchChannel(int rfAmpNo,int channelNo, int switchNo){
        // Amplifier, channel and switch numbers are sent in that order.
        String rfAmpSwitchChannelCmd = "rfAmpSwitchChannel|"+rfAmpNo+"|"+channelNo+"|"+switchNo;
        return sendStrPkg(rfAmpSwitchChannelCmd, false,true);
    }

    @Override
    public boolean mapperSetTargetCodeValue(int codeValue) {
        // The target code value is sent as a decimal int.
        String mapperSetTargetCodeValueCmd = "mapperSetTargetCodeValue|"+codeValue;
        return sendStrPkg(mapperSetTargetCodeValueCmd, false,true);
    }

    @Override
    public boolean mapperStopRun() {
        String mapperStopRunCmd = "mapperStopRun";
        return sendStrPkg(mapperStopRunCmd, false,true);
    }

    @Override
    public boolean mapperSetAndQueryParam(int type, int value) {
        String mapperSetAndQueryParamCmd = "mapperSetAndQueryParam|"+type+"|"+value;
        return sendStrPkg(mapperSetAndQueryParamCmd, false,true);
    }

    @Override
    public boolean mapperRestartUpdate() {
        // The method name says RestartUpdate but the token is mapperSendRestartUpdate.
        String mapperRestartUpdateCmd = "mapperSendRestartUpdate";
        return sendStrPkg(mapperRestartUpdateCmd, false,true);
    }

    @Override
    public boolean mapperQueryVersion() {
        String mapperQueryVersionCmd = "mapperQueryVersion";
        return sendStrPkg(mapperQueryVersionCmd, false,true);
    }

    @Override
    public boolean shimSetShimIntValue(int channel, int value) {
        // Channel comes before value, for example shimSetShimIntValue|3|-120.
        String shimSetShimIntValueCmd = "shimSetShimIntValue|"+channel+"|"+value;
        return sendStrPkg(shimSetShimIntValueCmd, false,true);
    }

    @Override
    public boolean shimQueryHWVersionNo() {
        String shimQueryHWVersionNoCmd = "shimQueryHWVersionNo";
        return sendStrPkg(shimQueryHWVersionNoCmd, false,true);
    }

    @Override
    public boolean shimRestartAX() {
        String shimRestartAXCmd = "shimRestartAX";
        return sendStrPkg(shimRestartAXCmd, false,true);
    }

    @Override
    public boolean shimRestartTX() {
        String shimRestartTXCmd = "shimRestartTX";
        return sendStrPkg(shimRestartTXCmd, false,true);
    }

    @Override
    public boolean sendRFAmpVersion2UI(byte[] data) {
        // Each byte is appended as a signed decimal after its own '|'. Data {1,-2} gives
        // sendRFAmpVersion2ui|1|-2, and an empty array sends the token alone.
        StringBuilder command = new StringBuilder("sendRFAmpVersion2ui");
        for (byte dataByte : data)
            command.append("|").append(dataByte);
        return sendStrPkg(command.toString(), false, true);
    }

    @Override
    public boolean sendRFAmpWorkStatus2UI(byte[] data) {
        // Same byte-to-text layout as sendRFAmpVersion2UI, with the work-status token.
        StringBuilder command = new StringBuilder("sendRFAmpWorkStatus2ui");
        for (byte dataByte : data)
            command.append("|").append(dataByte);
        return sendStrPkg(command.toString(), false, true);
    }

    @Override
    public boolean sendRFAmpErrorStatus2UI(byte[] data) {
        // Error bytes are listed one per field, in array order.
        StringBuilder command = new StringBuilder("sendRFAmpErrorStatus2ui");
        for (byte dataByte : data)
            command.append("|").append(dataByte);
        return sendStrPkg(command.toString(), false, true);
    }

    @Override
    public boolean sendRFAmpSwitchChannel2UI(byte[] data) {
        StringBuilder command = new StringBuilder("sendRFAmpSwitchChannel2ui");
        for (byte dataByte : data)
            command.append("|").append(dataByte);
        return sendStrPkg(command.toString(), false, true);
    }

    @Override
    public boolean sendMapperTargetCodeValue2UI(byte[] data) {
        // Mapper replies reuse the same '|'-per-byte layout. Only the token changes.
        StringBuilder command = new StringBuilder("sendMapperTargetCodeValue2ui");
        for (byte dataByte : data)
            command.append("|").append(dataByte);
        return sendStrPkg(command.toString(), false, true);
    }

    @Override
    public boolean sendMapperSetAndQueryParam2UI(byte[] data) {
        StringBuilder command = new StringBuilder("sendMapperSetAndQueryParam2ui");
        for (byte dataByte : data)
            command.append("|").append(dataByte);
        return sendStrPkg(command.toString(), false, true);
    }

    @Override
    public boolean sendMapperErrorStatus2UI(byte[] data) {
        StringBuilder command = new StringBuilder("sendMapperErrorStatus2ui");
        for (byte dataByte : data)
            command.append("|").append(dataByte);
        return sendStrPkg(command.toString(), false, true);
    }

    @Override
    public boolean sendMapperFreqsAngles(int subType, List<Double> listZPos, List<Double> listFreqs, List<Integer> listWeight, List<Double> listAngles) {
        // The subtype is followed by '|', then the entries joined with '*'.
        StringBuilder command = new StringBuilder("sendMapperFreqs2UI");
        command.append("|").append(subType).append("|");
        // The loop runs over listFreqs, so listZPos, listWeight and listAngles must each hold at
        // least that many items.
        for (int i=0;i<listFreqs.size();i++) {
            if (i!=0) command.append("*");
            // Each entry is z,freq,weight,angle with seven decimals on the doubles. For example, z
            // 1.5, freq 2, weight 3 and angle 0 give 1.5000000,2.0000000,3,0.0000000.
            String oneFreq = String.format("%.7f",listZPos.get(i))+","+
                            String.format("%.7f",listFreqs.get(i))+","+
                            String.valueOf(listWeight.get(i))+","+
                            String.format("%.7f",listAngles.get(i));
            command.append(oneFreq);
        }
        return sendStrPkg(command.toString(), false, true);

    }

    @Override
    public boolean sendMapperVersion2UI(byte[] data) {
        // The method name says Version but the token is sendMapperQueryVersion2ui.
        StringBuilder command = new StringBuilder("sendMapperQueryVersion2ui");
        for (byte dataByte : data)
            command.append("|").append(dataByte);
        return sendStrPkg(command.toString(), false, true);
    }

    @Override
    public boolean sendShimRestartAX2UI(byte[] data) {
        // AX and TX restart replies each carry their own token followed by the raw bytes.
        StringBuilder command = new StringBuilder("sendShimRestartAX2ui");
        for (byte dataByte : data)
            command.append("|").append(dataByte);
        return sendStrPkg(command.toString(), false, true);
    }

    @Override
    public boolean sendShimRestartTX2UI(byte[] data) {
        StringBuilder command = new StringBuilder("sendShimRestartTX2ui");
        for (byte dataByte : data)
            command.append("|").append(dataByte);
        return sendStrPkg(command.toString(), false, true);
    }

    @Override
    public boolean sendShimSystemTemp2UI(byte[] data) {
        // Temperature bytes are sent as signed decimals, one field each.
        StringBuilder command = new StringBuilder("sendShimSystemTemp2ui");
        for (byte dataByte : data)
            command.append("|").append(dataByte);
        return sendStrPkg(command.toString(), false, true);
    }

    @Override
    public boolean sendShimErrorStatus2UI(byte[] data) {
        StringBuilder command = new StringBuilder("sendShimErrorStatus2ui");
        for (byte dataByte : data)
            command.append("|").append(dataByte);
        return sendStrPkg(command.toString(), false, true);
    }

    @Override
    public boolean sendShimChannelValue2UI(Map<Integer, Integer> expectChannelValueMap, Map<Integer, Integer> measureChannelValueMap) {
        String controlMotorPulseCmd = "sendShimChannelValue2ui";
        // The expected block starts with |*, then adds |channel|value per entry. With expected
        // {1:10} and measured {1:12} the result is sendShimChannelValue2ui|*|1|10*|1|12.
        controlMotorPulseCmd += "|"+"*";
        // Entries follow the map's own key iteration order. The receiver pairs channel and value
        // by position.
        for (int channel:expectChannelValueMap.keySet()) {
            controlMotorPulseCmd += "|"+String.valueOf(channel)+"|"+String.valueOf(expectChannelValueMap.get(channel));
        }
        // A single * separates the expected block from the measured block.
        controlMotorPulseCmd += "*";
        for (int channel:measureChannelValueMap.keySet()) {
            controlMotorPulseCmd += "|"+String.valueOf(channel)+"|"+String.valueOf(measureChannelValueMap.get(channel));
        }
        return sendStrPkg(controlMotorPulseCmd, false, true);
    }

    @Override
    public boolean sendQOTControlMotorPulse(int motorNo,int db, int pulseNum, int dir) {
        // Fields go in the order motor, db, pulse count, direction.
        String controlMotorPulseCmd = "sendQOTControlMotorPulse|"+motorNo+"|"+db+"|"+pulseNum+"|"+dir;
        return sendStrPkg(controlMotorPulseCmd, false, true);
    }

    @Override
    public boolean sendQOTControlMotorPulse2UI(int[] data) {
        return false;
    }

    @Override
    public boolean sendQOTSetMotorDriverFreq(int motorNo, int db,int motorFreq) {
        // Motor, db and frequency are sent in that order.
        String setMotorDriverFreqCmd = "sendQOTSetMotorDriverFreq|"+motorNo+"|"+db+"|"+motorFreq;
        return sendStrPkg(setMotorDriverFreqCmd, false, true);
    }

    @Override
    public boolean sendQOTReadMotorDriverFreq(int motorNo, int db) {
        // The read request omits the frequency. The reply carries it back through
        // sendQOTReplyMotorDriverFreq2UI.
        String readMotorDriverFreqCmd = "sendQOTReadMotorDriverFreq|"+motorNo+"|"+db;
        return sendStrPkg(readMotorDriverFreqCmd, false, true);
    }

    @Override
    public boolean sendQOTReplyMotorDriverFreq2UI(int motorNo, int db, int freq) {
        String readMotorDriverFreqCmd = "sendQOTReplyMotorDriverFreq|"+motorNo+"|"+db+"|"+freq;
        return sendStrPkg(readMotorDriverFreqCmd, false, true);
    }

    public boolean setSendHeMonitorDataFlag(boolean sendHeMonitorDataFlag) {
        // The token uses HeMeasure although the method name says HeMonitor. The flag is sent as
        // true or false.
        String setSendHeMonitorDataFlagCmd = "setSendHeMeasureDataFlag|"+sendHeMonitorDataFlag;
        return sendStrPkg(setSendHeMonitorDataFlagCmd, false, true);
    }

    @Override
    public boolean sendHeMonitorData2UI(byte[] data) {
        // He monitor bytes go as signed decimals in array order.
        StringBuilder command = new StringBuilder("sendHeMeasureData2UI");
        for (byte dataByte : data)
            command.append("|").append(dataByte);
        return sendStrPkg(command.toString(), false, true);
    }

    @Override
    public boolean setShimQueryChannelValueInterval(int interval) {
        // The interval is sent as an int with no unit conversion.
        String command = "setQueryChannelValueInterval|"+interval;
        return sendStrPkg(command, false,true);
    }

    @Override
    public boolean setShimHighResolution(boolean flag) {
        // Sends true or false. getShimIsHighResolution asks for the current setting.
        String command = "setShimHighResolution|"+flag;
        return sendStrPkg(command, false,true);
    }

    @Override
    public boolean getShimIsHighResolution() {
        String command = "getShimIsHighResolution";
        return sendStrPkg(command, false,true);
    }

    @Override
    public boolean sendShimHighResolutionData2UI(byte[] data) {
        // The reply bytes use the sendShimIsHighResolution2UI token.
        StringBuilder command = new StringBuilder("sendShimIsHighResolution2UI");
        for (byte dataByte : data)
            command.append("|").append(dataByte);
        return sendStrPkg(command.toString(), false, true);
    }
    
    @Override
    public boolean sendSolventNames2UI(List<String> solventsList,int type) {
        // Solvent names are joined with commas into a single field, and type follows. For example,
        // sendSolventNames2UI|CDCl3,D2O|1.
        String command = "sendSolventNames2UI|"+String.join(",", solventsList)+"|"+type;
        return sendStrPkg(command,false,true);
    }

    @Override
    public boolean sendSolventInfo2UI(String solventInfo) {
        String command = "sendSolventInfo2UI|"+solventInfo;
        return sendStrPkg(command,false,true);
    }

    @Override
    public boolean setLockType(String type) {
        // Setting and the reply both use the same token, setLockType/getLockType, with one type
        // field.
        String command = "setLockType|"+type;
        return sendStrPkg(command,false,true);
    }

    @Override
    public boolean getLockType() {
        String command = "getLockType";
        return sendStrPkg(command,false,true);
    }

    @Override
    public boolean getLockType2UI(String type) {
        // Same token as the bare getLockType request. The reply is told apart by its type field.
        String command = "getLockType|"+type;
        return sendStrPkg(command,false,true);
    }

    @Override
    public boolean controlDigitalParam(String cmd, String param) {
        // cmd and param are sent as two verbatim fields.
        String command = "controlDigitalParam|"+cmd+"|"+param;
        return sendStrPkg(command,false,true);
    }

    @Override
    public boolean updateSolvents(int type, String solventName, String solventInfo) {
        // Type, solvent name and info follow the token in that order.
        String command = "updateSolvents|"+type+"|"+solventName+"|"+solventInfo;
        return sendStrPkg(command,false,true);
    }

    @Override
    public boolean controlPlate2Slot(int slotNum) {
        // The slot number is the only argument.
        String command = "controlPlate2Slot|"+slotNum;
        return sendStrPkg(command,false,true);
    }

    @Override
    public boolean updateSystemStatus(int statusNo) {
        // The status number is sent as a decimal.
        String command = "updatesystemstatus|"+statusNo;
        return sendStrPkg(command,false,true);
    }
    
    @Override
    public boolean sendUIStartSignal() {
        // Bare start-signal token.
        String command = "uiStartSignal";
        return sendStrPkg(command,false,true);
    }
    
    @Override
    public boolean sendHeProbeParam2Emc(int lenProbe,int deepHe) {
        // Probe length comes before helium depth.
        String command = "sendHeProbeParam2Emc|"+lenProbe+"|"+deepHe;
        return sendStrPkg(command,false,true);
    }
    
    @Override
    public boolean sendHeCorData(Object heCorData) {
        // He correction data uses the byte path, and logs the same line as sendHeData.
        logger.info("sendHeData");
        return sendBytePkg(heCorData);
    }
    
    /***
     * @description 
     * @param flushGasFlow
     * @parm flushGasFlow type:0 ->inspase ,1->rfshimspase , 2->spase off
     * @return 
     */
    public boolean controlFlushCoolingGas(int flushGasFlow) {
        // The token says rfshimgasflow, while the argument is the flush mode code.
        String spinCommand = "controlrfshimgasflow|" + flushGasFlow;
        return sendStrPkg(spinCommand, false, true);
    }

    @Override
    public boolean setSpinRatioCtrl(int ratio) {
        return false;
    }
    
    @Override
    public boolean setAdjust3508PID() {
        // The request and its result share the adjust3508PID token. The result is told apart by
        // its added status field.
        String command = "adjust3508PID";
        return sendStrPkg(command, false, true);
    }
    
    @Override
    public boolean send3508AdjustResult2UI(int status) {
        // The status follows the shared token, for example adjust3508PID|1.
        String command = "adjust3508PID|"+status;
        return sendStrPkg(command, false, true);
    }

    @Override
    public boolean set3508Status(int status) {
        String command = "set3508Status|"+status;
        return sendStrPkg(command, false, true);
    }

    @Override
    public boolean get3508PID(int channelNo) {
        // The channel selects which PID set is read. It comes back through send3508PID2UI.
        String command = "get3508pid|"+channelNo;
        return sendStrPkg(command,false,true);
    }

    @Override
    public boolean set3508PID(int channelNo, int p, int i, int d) {
        String command = "set3508PID|"+channelNo+"|"+p+"|"+i+"|"+d;
        return sendStrPkg(command,false,true);
    }

    @Override
    public boolean send3508PID2UI(int channelNo,int p, int i, int d) {
        // The reply token is set3508PID2UI, with the same field order as set3508PID.
        String command = "set3508PID2UI|"+channelNo+"|"+p+"|"+i+"|"+d;
        return sendStrPkg(command,false,true);
    }

    @Override
    public boolean askFidData(String nmrFilePath, String submitTime) {
        // The nmr path and submit time together identify the FID that is requested.
        String askFidData = "askfiddata|"+nmrFilePath+"|"+submitTime;
        return sendStrPkg(askFidData,false,true);
    }
    
    @Override
    public boolean sendSyncFidFailed2UI(String nmrFilePath) {
        String sendSyncFidFailedPkg = "sendsyncfidfailed2ui|"+nmrFilePath;
        return sendStrPkg(sendSyncFidFailedPkg,false,true);
    }
    
    @Override
    public boolean sendCtrlComponentModel2UI(String consoleModel,String magnetModel,String probeModel) {
        // Console, magnet and probe models are sent in that order.
        String command = "sendctrlcomponentmodel2ui|"+consoleModel+"|"+magnetModel+"|"+probeModel;
        return sendStrPkg(command,false,true);
    }
    
    @Override
    public boolean sendLockSolventDigitalParam(String solventName,LinkedHashMap<String,DigitalParam> solventParams) {
        // The solvent name follows the token. Each parameter then adds a name and value pair.
        String command = "sendSolventDigitalParams|"+solventName;
        // The map is a LinkedHashMap, so pairs go out in insertion order. With rf=1 and gain=2 the
        // command ends |rf|1|gain|2.
        for (String name:solventParams.keySet()) {
            DigitalParam value = solventParams.get(name);
            command+="|"+name+"|"+value.getValue();
        }
        return sendStrPkg(command,false,true);
    }

    @Override
    public boolean saveRFTestData(int channelNo, String startFreq, String endFreq, String rfPath) {
        // Channel, start and end frequency, then the path, in that order.
        String command = "saverftestdata|"+channelNo+"|"+startFreq+"|"+endFreq+"|"+rfPath;
        return sendStrPkg(command,false,true);
    }
    
    public boolean sendSaveRFTestDataResult2UI(String filePath,int resultCode) {
        // The file path comes before the int result code.
        String command = "sendsaverftestdata2ui|"+filePath+"|"+resultCode;
        return sendStrPkg(command,false,true);
    }
    
    @Override
    public boolean deleteRFTestDataFile(String filePath) {
        // The path is sent verbatim after deleterftdatafile.
        String command = "deleterftdatafile|"+filePath;
        return sendStrPkg(command,false,true);
    }

    @Override
    public boolean sendAutoLockPhaseExpEnd2UI() {
        // Bare notification token.
        String command = "sendautolockphaseexpend2ui";
        return sendStrPkg(command,false,true);
    }
    
    @Override
    public boolean getIPSyncStatus() {
        // Reads the shared ExpCtrlConnInfo4Q2 singleton directly; nothing is sent.
        return ExpCtrlConnInfo4Q2.getInstance().isIpAddressSync();
    }
    
    @Override
    public void setIPSyncStatus(boolean ipSyncStatus) {
        // Writes the shared singleton state, which getIPSyncStatus then reads back.
        ExpCtrlConnInfo4Q2.getInstance().setIpAddressSync(ipSyncStatus);
    }
    
    @Override
    public String[] getHostIPInformation() {
        // Three entries in a fixed order: UI host address, port as text, timeout as text.
        String [] info= new String[3];
        info[0] = ExpCtrlConnInfo4Q2.getInstance().getUiHostIPAddress();
        info[1] = String.valueOf(ExpCtrlConnInfo4Q2.getInstance().getUiHostPort());
        info[2] = String.valueOf(ExpCtrlConnInfo4Q2.getInstance().getTimeOut());
        return info;
    }
    
    public void setDisconByHand(boolean isDiscon) {
        // Sets the flag that sendBytePkg checks. On a Q2 non-UI setup, package sends report
        // success without sending while it is true.
        ExpCtrlConnInfo4Q2.getInstance().setDisConnByHand(isDiscon);
    }
    
    public boolean startAutoGradCal(int timeoutSec) {
        // The timeout in seconds is sent as an int after the token.
        String command = "StartStaticCurrentAutoCAL|"+timeoutSec;
        return sendStrPkg(command,false,true);
    }
    
    public boolean stopGradAutoCal() {
        String command = "StopStaticCurrentAutoCAL";
        return sendStrPkg(command,false,true);
    }
    
    public boolean startGradManualCal(boolean needCal,int timeoutSec) {
        // The calibration flag comes before the timeout.
        String command = "StartStaticCurrentManualCAL|"+needCal+"|"+timeoutSec;
        return sendStrPkg(command,false,true);
    }
    
    public boolean sendGradADCValue2UI(int mode,int adcValue,String date) {
        // Mode, ADC value, then the date string.
        String command = "SendGradADCValue2ui|"+mode+"|"+adcValue+"|"+date;
        return sendStrPkg(command,false,true);
    }
    
    public boolean sendGradStaticCurrentOver() {
        String command = "SendGradStaticCurrentCalOver2";
        return sendStrPkg(command,false,true);
    }
    
    public boolean sendCopyFieldMap2Target(String solvent,String targetSolvents) {
        // The target solvents are sent as one preformatted field.
        String command = "copyFieldMap2Target|"+solvent+"|"+targetSolvents;
        return sendStrPkg(command,false,true);
    }
    
    public boolean sendShimStaticCurrentStart(String timeout) {
        // The timeout is passed as a string and sent unchanged.
        String command = "SendShimStaticCurrentStart|"+timeout;
        return sendStrPkg(command,false,true);
    }

    @Override
    public boolean readShimCalCoeffParam() {
        // Read and set use two different bare tokens, neither with arguments.
        String command = "readShimCalCoeffParams";
        return sendStrPkg(command,false,true);
    }

    @Override
    public boolean setShimCalCoeffParam() {
        String command = "setShimCalCoeffParams";
        return sendStrPkg(command,false,true);
    }

    @Override
    public boolean sendMagicalResult2UI(String nucleus, String status) {
        // Nucleus comes before status.
        String command = "SendSTMMagicalResult2UI|"+nucleus+"|"+status;
        return sendStrPkg(command,false,true);
    }
    
    @Override
    public boolean sendStopSTMMagicalExp() {
        // The token is spelled SendStopSTMMaicalExp, and that exact text is sent.
        String command = "SendStopSTMMaicalExp";
        return sendStrPkg(command,false,true);
    }
    
    @Override
    public boolean sendExpMonitorData2UI(String moduleType,String nmrFilePath,String monitorData) {
        // Module type, nmr path and monitor data are sent in that order.
        String command = "sendexpmonitordata2ui|"+moduleType+"|"+nmrFilePath+"|"+monitorData;
        return sendStrPkg(command,false,true);
    }
    
    public boolean startPowerCalExp(PowerCalExpParam pcalExpParam, int mode) {
        // A null parameter object is refused before any string is built.
        if (null == pcalExpParam) {
            logger.error("rfPowerCalParams == null");
            return false;
        }
        // The count is read once and drives both the header and the loop, so they always agree.
        int pcalInfoSize = pcalExpParam.getPowerCalParamSize();

        // The header already ends in '|' before the paths are added. Mode 0 with two entries gives
        // pcalexp|0|2|nmr|in|false.
        String strPCalExp = "pcalexp|" + mode + "|" + pcalInfoSize + "|";
        strPCalExp += pcalExpParam.nmrFilePath + "|" +
                     pcalExpParam.inFilePath     + "|" +
                     pcalExpParam.isExecuteScript;
        // Any exception while reading entries is caught here. Its stack trace is printed and false
        // is returned without sending.
        try {
            for(int i = 0; i < pcalInfoSize; i++) {
                PowerCalParam powerCalParam = pcalExpParam.getPowerCalParam(i);
                // A null entry stops the build so that the count in the header never exceeds the
                // entries sent.
                if (null == powerCalParam) {
                    logger.error("powerCalParam == null");
                    return false;
                }
                strPCalExp += "|"+ powerCalParam.getString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return sendStrPkg(strPCalExp, false, true);
    }
    
    @Override
    public boolean getPowerCalFileContent(String nuc) {
        // The nucleus selects which power-calibration file is read.
        String command = "getpcaldata|"+nuc;
        return sendStrPkg(command,false,true);
    }
    
    @Override
    public boolean savePowerCalFileContent(String nuc,String xmlContent) {
        // The XML is appended unchanged, so any '|' inside it would add fields after the nucleus.
        String command = "savepcaldata|"+nuc+"|"+xmlContent;
        return sendStrPkg(command,false,true);
    }
    
    @Override
    public boolean sendPowerCalData2UI(String nuc,String xmlContent) {
        // Same layout as savePowerCalFileContent, with the reply token.
        String command = "sendpcaldata2ui|"+nuc+"|"+xmlContent;
        return sendStrPkg(command,false,true);
    }

}
