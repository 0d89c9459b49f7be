/*
 * Decodes packages arriving from the console and forwards each decoded result to listeners through
 * httpParseThread.notifyHttpDataListeners, tagging each kind with a numeric code passed as both of
 * the first two arguments. The FID handlers allocate real and imaginary float buffers sized from
 * the package's point count, let the package fill them, and wrap them in parameter objects. The
 * firmware-upgrade handlers act only outside the UI process: they look up the console service
 * through checkConsoleService, which stores the reference and service in fields the handlers then
 * read, and they release the reference in their finally blocks. Each handler catches and logs its
 * own exceptions, so nothing reaches the caller.
 */
package com.solrotra.nmr.ui_expctrl;

import com.solrotra.nmr.consolecomm.interfaces.IConsoleInterf;
import com.solrotra.nmr.consolecomm.params.AutoSampleInfoParam;
import com.solrotra.nmr.consolecomm.params.FidInfoParam;
import com.solrotra.nmr.consolecomm.params.HeCorParam;
import com.solrotra.nmr.consolecomm.params.HeParam;
import com.solrotra.nmr.consolecomm.params.MultiFidInfoParam;
import com.solrotra.nmr.consolecomm.params.N2Param;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.protocol.packages.CmdPackage;
import com.solrotra.nmr.protocol.packages.DataPackage;
import com.solrotra.nmr.protocol.packages.StatePackage;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class ParseBytePkg {

    /**
     * General logger, used by the FID, status and firmware handlers and by some catch blocks of
     * the monitoring handlers.
     */
    final Logger logger = LoggerFactory.getLogger(ParseBytePkg.class);

    /**
     * Logger named "rt", which takes the debug traces of the lock, temperature, spin, tune, gas
     * and sample handlers.
     */
    final Logger rtlogger =  LoggerFactory.getLogger("rt");

    /**
     * Gives the bundle context for service lookups and the listener notification; it is
     * dereferenced without a null check, so the constructor must receive a non-null thread.
     */
    HttpPkgParseThread httpParseThread = null;

    boolean isUIProg = true;      // commdemo进程，还是 ui 进程， 默认是 ui
    /**
     * Written only by checkConsoleService and read in the upgrade handlers' finally blocks to
     * release the service; it stays null when the lookup fails.
     */
    private ServiceReference consoleRef = null;
    IConsoleInterf consoleService = null;

    public ParseBytePkg(HttpPkgParseThread parseThread, boolean isUIProg) {
        this.httpParseThread = parseThread;
        this.isUIProg = isUIProg;
    }

    /**
     *
     * @description 检查 console service runtime 模式是否可用
     * @return void
     */
    private void checkConsoleService() {
        // On either failure both fields are cleared, so the caller's check on consoleService stops
        // the upgrade and the finally block's check on consoleRef skips the release.
        ServiceReference ref = httpParseThread.getContext().getServiceReference(IConsoleInterf.class.getName());
        if (ref == null) {
            logger.error("ref == null");
            consoleRef = null;
            consoleService = null;
            return;
        }
        IConsoleInterf consoService = (IConsoleInterf) httpParseThread.getContext().getService(ref);
        if (consoService == null) {
            logger.error("consoleService == null");
            consoleRef = null;
            consoleService = null;
            return;
        }
        consoleRef = ref;
        consoleService = consoService;
    }

    /**
     * Only logs the EMC index, state type and text; no listener is notified for status packages.
     */
    public void parseStatusPkg(StatePackage pkg) {
        try {
            int emcIndex = pkg.getEMCIndex();
            int stateType = pkg.getStateType();
            String stateInfo = pkg.getStateInfo();

            logger.debug(String.format("EMC status info emcIndex: %d, stateType: %d, stateInfo %s", emcIndex,
                                       stateType, stateInfo));
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    public void parseUIFIDPkg(DataPackage pkg) {
        logger.debug("parseUIFIDPkg");
        try {
            String fidPath = pkg.getUIFidPath();
            int drxIndex = pkg.getFidDrxIndex();
            int fidIndex = pkg.getUIFidIndex();
            int fidPoint = pkg.getUIFidPointNum();
            int traceNum = pkg.getUIFidTraceNum();
            int traceNo  = pkg.getUIFidTraceNo();
            boolean saveFlag = pkg.getUIFidSaveFlag();

            // Buffers are sized by the point count; a count of zero gives empty arrays, and a
            // negative count throws NegativeArraySizeException, which the catch below logs.
            float []realData = new float[fidPoint];
            float []imagData = new float[fidPoint];
            boolean result = pkg.getUIFidData(realData,imagData);
            // If the package cannot fill the buffers, nothing is sent to listeners.
            if(result == false) {
                logger.error("failed to get ui fid data");
                return;
            }
            FidInfoParam fidInfo = new FidInfoParam();
            fidInfo.drxIndex = drxIndex;
            fidInfo.fidIndex = fidIndex;
            fidInfo.pointNum = fidPoint;
            fidInfo.traceNum = traceNum;
            fidInfo.traceNo = traceNo;
            fidInfo.fidPath = fidPath;
            fidInfo.saveFlag = saveFlag;
            fidInfo.realData = realData;
            fidInfo.imagData = imagData;
            // Listeners receive code 7, the FID path and the filled parameter object.
            httpParseThread.notifyHttpDataListeners(7,7,fidPath,fidInfo);
        } catch (Exception e) {
            // Exceptions are logged and printed, then swallowed, so a bad package yields no
            // notification.
            logger.error(e.getStackTrace().toString());
            logger.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same decoding as parseUIFIDPkg, but the package carries a start and end trace index instead
     * of a single trace number, and it is sent with code 144.
     */
    public void parseUIMultiFIDPkg(DataPackage pkg) {

        logger.debug("parseUIMultiFIDPkg");
        try {

            String fidPath = pkg.getUIFidPath();
            int drxIndex = pkg.getFidDrxIndex();
            int startTraceIndex = pkg.getUIFidStartTraceIndex();
            int endTraceIndex = pkg.getUIFidEndTraceIndex();
            int traceNum = pkg.getUIFidTraceNum();
            int fidPoint = pkg.getUIFidPointNum();
            boolean saveFlag = pkg.getUIFidSaveFlag();

            float []realData = new float[fidPoint];
            float []imagData = new float[fidPoint];
            boolean result = pkg.getUIFidData(realData,imagData);
            if(result == false) {
                logger.error("failed to get ui fid data");
                return;
            }
            MultiFidInfoParam fidInfo = new MultiFidInfoParam();
            fidInfo.drxIndex = drxIndex;
            fidInfo.startTraceIndex = startTraceIndex;
            fidInfo.endTraceIndex = endTraceIndex;
            fidInfo.pointNum = fidPoint;
            fidInfo.traceNum = traceNum;
            fidInfo.fidPath = fidPath;
            fidInfo.saveFlag = saveFlag;
            fidInfo.realData = realData;
            fidInfo.imagData = imagData;
            httpParseThread.notifyHttpDataListeners(144,
                    144, fidPath, fidInfo);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    public void parseLockPkg(DataPackage pkg) {
        rtlogger.debug("parseLockPkg");
        try {
            // The decoded lock array is the only payload; the second payload is null, as for the
            // other single-value monitoring handlers.
            short[] lockData = pkg.ParseLockData();
            httpParseThread.notifyHttpDataListeners(2, 2, lockData, null);
        } catch (Exception e) {
            rtlogger.error(e.getMessage());
        }

    }

    public void parseTempPkg(DataPackage pkg) {
        rtlogger.debug("parseTempPkg");
        try {
            // 16-bit temperature value, sent with code 8.
            short tempData = pkg.ParseTempData();
            rtlogger.debug("temp data is " + tempData);
            httpParseThread.notifyHttpDataListeners(8, 8, tempData, null);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    public void parseTemp32Pkg(DataPackage pkg) {
        rtlogger.debug("parseTemp32Pkg");
        try {
            // 32-bit temperature, decoded by the same method as parseActuatorTemp32Pkg; only the
            // code (35 here, 25 there) lets listeners tell the two apart.
            int tempData = pkg.ParseTemp32Data();
            rtlogger.debug("temp data is " + tempData);
            httpParseThread.notifyHttpDataListeners(35, 35, tempData, null);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    public void parseActuatorTemp32Pkg(DataPackage pkg) {
        rtlogger.debug("parseActuatorTemp32Pkg");
        try {
            int tempData = pkg.ParseTemp32Data();
            rtlogger.debug("temp data is " + tempData);
            httpParseThread.notifyHttpDataListeners(25, 25, tempData, null);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    public void parseSpinRatePkg(DataPackage pkg) {
        rtlogger.debug("parseSpinRatePkg");
        try {
            // Spin rate is sent with code 9.
            short spinrateData = pkg.ParseSpinRateData();
            rtlogger.debug("spin rate is " + spinrateData);
            httpParseThread.notifyHttpDataListeners(9, 9, spinrateData, null);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    public void parseTunePkg(DataPackage pkg) {
        rtlogger.debug("parseTunePkg");
        try {
             // Tune data is sent with code 4.
             short[] tuneData = pkg.ParseTuneData();
             httpParseThread.notifyHttpDataListeners(4, 4, tuneData, null);
        } catch (Exception e) {
            rtlogger.error(e.getMessage());
        }
    }

    public void parseAutoTunePkg(DataPackage pkg) {
        rtlogger.debug("parseAutoTunePkg");
        try {

            // Empty lists that ParseAutoTuneData fills; they are sent as two separate payloads
            // with code 65 only when it reports success.
            List<Float> real = new ArrayList<Float>();
            List<Float> imag = new ArrayList<Float>();
            boolean result = pkg.ParseAutoTuneData(real, imag);
            if (result == true) {
                httpParseThread.notifyHttpDataListeners(65, 65, real, imag);
            } else {
                rtlogger.error("failed to parse auto tune data");
            }

        } catch (Exception e) {
            rtlogger.error(e.getMessage());
        }
    }

    public void parseN2Pkg(DataPackage pkg) {
        rtlogger.debug("parseN2Pkg");
        try {
            N2Param n2Data = pkg.parseN2Data();
            // If parseN2Data returns null, this call throws a NullPointerException, which the
            // catch logs, and no notification is sent; the He, He-correction and auto-sample
            // handlers follow the same pattern.
            rtlogger.debug("n2Data is:" + n2Data.getString());

            httpParseThread.notifyHttpDataListeners(12, 12, n2Data, null);
        } catch (Exception e) {
            rtlogger.error(e.getMessage());
        }
    }

    public void parseHePkg(DataPackage pkg) {
        rtlogger.debug("parseHePkg");
        try {
            HeParam heData = pkg.parseHeData();
            rtlogger.debug("heData is:" + heData.getString());

            httpParseThread.notifyHttpDataListeners(13, 13, heData, null);
        } catch (Exception e) {
            rtlogger.error(e.getMessage());
        }
    }

    public void parseHeCorPkg(DataPackage pkg) {
        rtlogger.debug("parseHeCorPkg");
        try {
            // Helium correction data comes from parseHeLeverCor and is sent with code 323, unlike
            // parseHePkg's code 13.
            HeCorParam heData = pkg.parseHeLeverCor();
            rtlogger.debug("heData is:" + heData.getString());

            httpParseThread.notifyHttpDataListeners(323, 323, heData, null);
        } catch (Exception e) {
            rtlogger.error(e.getMessage());
        }
    }

    public void parseAutoSampleInfoPkg(DataPackage pkg) {
        rtlogger.debug("parseAutoSamplePkg");
        try {
            // Auto-sampler info is sent with code 14.
            AutoSampleInfoParam autoSampleInfoData = pkg.parseAutoSampleInfoData();
            rtlogger.debug("autoSampleData is:" + autoSampleInfoData.getString());

            httpParseThread.notifyHttpDataListeners(14, 14, autoSampleInfoData, null);
        } catch (Exception e) {
            rtlogger.error(e.getMessage());
        }
    }


    /**
     *
     * @description 解析寄存器升级包, 并传递给 console service runtime 升级
     * @param pkg
     * @return void
     */
    public void parseUpgradeHWFirmwarePkg(CmdPackage pkg) {
        logger.debug("parase upgradeHWfireware Pkg");
        try {
            // In the UI process the upgrade is skipped; the finally block still runs, but
            // consoleRef is null unless an earlier lookup has set it.
            if (isUIProg) {
                return;
            }
            // Looks up the service again on every upgrade, because the finally block releases it
            // after each call.
            checkConsoleService();
            if (consoleService == null) {
                return;
            }
            int hardwareNo = 0;
            // 假如是 commdemo 进程, 那就的传递给 console runtime
            hardwareNo = pkg.getPHIndex();
            int datalen = pkg.getPHMinor();
            byte[] binFileData = new byte[datalen];
            boolean result = pkg.parseHWFirmwarePkg(binFileData);
            if (result == true) {
                logger.debug("hardwareNo : " + hardwareNo + "binFileLength : " + binFileData.length);
                // Only a successful parse reaches the console service; a failed parse is just
                // logged.
                consoleService.upgradeHWFirmware(hardwareNo, binFileData);
            } else {
                logger.error("failed to HWFirmwarePkg data");
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        } finally {
            // Releases the service reference obtained by checkConsoleService, both on success and
            // after an exception.
            if (consoleRef != null) {
                httpParseThread.getContext().ungetService(consoleRef);
            }
        }
    }

    /**
     * @param pkg
     * @return void
     * @description 解析新寄存器升级包, 并传递给 console service runtime 升级
     */
    public void parseUpgradeHWFirmwarePkg4Q2(CmdPackage pkg) {
        logger.debug("parase upgradeHWfireware Pkg");
        try {
            if (isUIProg) {
                return;
            }
            checkConsoleService();
            if (consoleService == null) {
                return;
            }
            short hardwareInfo = pkg.getPHIndex();
            // The 16-bit index packs three fields: bits 15-14 are the type, bits 13-8 the hardware
            // number and bits 7-0 the function number. For example 0x4A05 gives type 1, hardware
            // 0x0A = 10 and function 5. The masks also undo sign extension from the short, so
            // 0xC105 still gives type 3.
            int type = (hardwareInfo >> 14) & 0x3;
            int hardwareNo = (hardwareInfo >> 8) & 0x3F;
            int functionNo = hardwareInfo & 0xFF;
            // 假如是 commdemo 进程, 那就的传递给 console runtime
            int datalen = pkg.getPHMinor();
            byte[] binFileData = new byte[datalen];
            boolean result = pkg.parseHWFirmwarePkg(binFileData);
            if (result == true) {
                logger.debug("type: " + type + "hardwareNo : " + hardwareNo + "functionNo: " + functionNo);
                // Unlike parseUpgradeHWFirmwarePkg, the decoded type and function number are
                // passed along with the hardware number.
                consoleService.upgradeHWFirmware4Q2(type, hardwareNo, functionNo, binFileData);
            } else {
                logger.error("failed to HWFirmwarePkg data");
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        } finally {
            if (consoleRef != null) {
                httpParseThread.getContext().ungetService(consoleRef);
            }
        }
    }

    /**
     * History FID packages are decoded exactly like multi-trace FID packages, but they are sent
     * with code 325, so listeners can tell them apart from live multi-trace data.
     */
    public void parseHisFIDPkg(DataPackage pkg) {
        logger.debug("parseHisFIDPkg");
        try {

            String fidPath = pkg.getUIFidPath();
            int drxIndex = pkg.getFidDrxIndex();
            int startTraceIndex = pkg.getUIFidStartTraceIndex();
            int endTraceIndex = pkg.getUIFidEndTraceIndex();
            int traceNum = pkg.getUIFidTraceNum();
            int fidPoint = pkg.getUIFidPointNum();
            boolean saveFlag = pkg.getUIFidSaveFlag();

            float []realData = new float[fidPoint];
            float []imagData = new float[fidPoint];
            boolean result = pkg.getUIFidData(realData,imagData);
            if(result == false) {
                logger.error("failed to get ui fid data");
                return;
            }
            MultiFidInfoParam fidInfo = new MultiFidInfoParam();
            fidInfo.drxIndex = drxIndex;
            fidInfo.startTraceIndex = startTraceIndex;
            fidInfo.endTraceIndex = endTraceIndex;
            fidInfo.pointNum = fidPoint;
            fidInfo.traceNum = traceNum;
            fidInfo.fidPath = fidPath;
            fidInfo.saveFlag = saveFlag;
            fidInfo.realData = realData;
            fidInfo.imagData = imagData;
            httpParseThread.notifyHttpDataListeners(325,
                    325, fidPath, fidInfo);
        } catch (Exception e) {
            logger.error(e.getStackTrace().toString());
            logger.error(e.getMessage());
            e.printStackTrace();
        }
    }

}
