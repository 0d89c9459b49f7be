package com.solrotra.nmr.ui_expctrl;

import com.solrotra.nmr.consolecomm.interfaces.IMapperControl;
import com.solrotra.nmr.consolecomm.interfaces.IRFAmpControl;
import com.solrotra.nmr.consolecomm.interfaces.ITuneControl;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * Parses incoming packet strings and passes them on to the UI listeners or to the
 * hardware services (tune, RF amplifier and mapper control).
 */
public class ParseStringPkg {
    final Logger logger = LoggerFactory.getLogger(ParseStringPkg.class);

    HttpPkgParseThread httpParseThread = null;


    /**
     * Selects the role of this parser. When true, packets are forwarded to UI listeners. When
     * false, they drive the tune, RF amplifier and mapper services. Every handler checks this
     * first and does nothing in the other role.
     */
    boolean isUIProg = true;




    /**
     * Forwards 3D current-field data to the UI as two maps under code 274. This runs only in the
     * UI role, and only when a listener thread is set.
     */
    private void handSend3DCurrFiledData(String pkg) {
        logger.debug("handle send 3d current field datas " + pkg);
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    // split takes a regular expression, so the bar must be escaped; an unescaped
                    // "|" would split between every character. Trailing empty fields are dropped,
                    // so "X|a|" yields only two elements and takes the else branch.
                    String[] pkgParas = pkg.split("\\|");
                    // The packet must have exactly three fields: the header, then the parameter
                    // block, then the current-field block. Any other count still notifies
                    // listeners with code 274, but both maps are null, so listeners must handle
                    // nulls.
                    if (pkgParas!=null && pkgParas.length==3) {
                        Map<String, String> params = transform3DDataToMap(pkgParas[1]);
                        Map<String, String> currField = transform3DDataToMap(pkgParas[2]);
                        httpParseThread.notifyHttpDataListeners(274, 274, params, currField);
                    } else {
                        httpParseThread.notifyHttpDataListeners(274, 274,null,null);
                        logger.error("The current mapPath has no valid  map");
                    }
                }
            }
        } catch (Exception e) {
            // This also catches failures thrown by transform3DDataToMap. In that case listeners
            // are not notified at all, and the exception itself is not logged.
            logger.error("Failed to send 3d current field datas");
        }
    }

    /**
     * Service side only: asks the tune service to read the PLC init file. The packet content is
     * not used.
     */
    private void handleSendReadPLCInitFileInfo(String pkg) {
        logger.info("handle Send readPLCInitFile pkg");
        if (!isUIProg) {
            ITuneControl tuneService;
            // On the service side httpParseThread must already be set. This method has no try
            // block, so any exception from here on goes to the caller.
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    ITuneControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            // In OSGi, getService can return null if the service was unregistered after the
            // reference was taken, so both checks are needed.
            tuneService = (ITuneControl)httpParseThread.getContext().getService(ref);
            if (tuneService == null) {
                logger.error("tuneService == null");
                return;
            };

            // read PLCInit Data from file
            tuneService.readPLCInitFileInfo();
        }
    }
    /**
     * Service side only: asks the tune service to read the no-PLC init parameter file. The packet
     * content is not used.
     */
    private void handleSendReadNoPLCInitParamFileInfo(String pkg) {
        logger.info("handle Send readNoPLCInitParamFile pkg");
        if (!isUIProg) {
            ITuneControl tuneService;
            // Same precondition as the PLC init read: httpParseThread must be set, and exceptions
            // are not caught here.
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    ITuneControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            tuneService = (ITuneControl) httpParseThread.getContext().getService(ref);
            if (tuneService == null) {
                logger.error("tuneService == null");
                return;
            }

            // read PLCInit Data from file
            tuneService.readNoPLCInitParamFileInfo();
        }
    }

    /**
     * UI side: forwards field 1 of the packet to listeners under code 275.
     */
    private void handleSendPLCInitFileToUI(String pkg) {
        logger.debug("handle send PLCInitFileInfo to UI " + pkg);
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {

                        // This reads the second field, so a packet without a "|" throws an index
                        // error. That error is caught below and only logged, and listeners receive
                        // nothing.
                        httpParseThread.notifyHttpDataListeners(275, 275, pkgParas[1],null);

                    } else {
                        logger.error("send PLCInitFileInfo to UI error");
                    }
                }
            }
        } catch (Exception e) {
            logger.error("handle send PLCInitFileInfo to UI error");
        }
    }
    /**
     * UI side: forwards field 1 to listeners under code 371.
     */
    private void handleSendNoPLCInitParamFileToUI(String pkg) {
        logger.debug("handle send NoPLCInitFileInfo to UI " + pkg);
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {

                        httpParseThread.notifyHttpDataListeners(371, 371, pkgParas[1],null);

                    } else {
                        logger.error("send PLCInitFileInfo to UI error");
                    }
                }
            }
        } catch (Exception e) {
            logger.error("handle send NoPLCInitFileInfo to UI error");
        }
    }
    /**
     * Service side: saves field 1 through the tune service. In the UI role the packet is ignored.
     */
    private void handleSendSavePLCInitFileInfo(String pkg) {
        logger.debug("handle Send savePLCInitFile " + pkg);
        try {
            if (isUIProg) {
            } else {
                String[] pkgParas = pkg.split("\\|");
                ITuneControl tempService;
                ServiceReference ref = httpParseThread.getContext().getServiceReference(
                        ITuneControl.class.getName());
                if (ref == null) {
                    logger.error("ref == null");
                    return;
                }
                tempService = (ITuneControl) httpParseThread.getContext().getService(ref);
                if (tempService != null) {
                    if (pkgParas != null && !pkgParas.equals("")) {
                        // Only field 1 is saved, and any later fields are discarded. A packet with
                        // fewer than two fields throws, and the outer catch logs it.
                        tempService.savePLCInfo2File(pkgParas[1]);
                    } else {
                        logger.error("handle Send savePLCInitFile error");
                        return;
                    }
                } else {
                    logger.error("tempService == null");
                }
            }
        } catch (Exception e) {
            logger.error("handle Send savePLCInitFile error");
        }

    }
    private void handleSendSaveNoPLCInitParamInfo(String pkg) {
        logger.debug("handle Send saveNoPLCInitParamFile " + pkg);
        try {
            if (isUIProg) {
            } else {
                String[] pkgParas = pkg.split("\\|");
                ITuneControl tempService;
                ServiceReference ref = httpParseThread.getContext().getServiceReference(
                        ITuneControl.class.getName());
                if (ref == null) {
                    logger.error("ref == null");
                    return;
                }
                tempService = (ITuneControl) httpParseThread.getContext().getService(ref);
                if (tempService != null) {
                    if (pkgParas != null && !pkgParas.equals("")) {
                        // Only field 1 is saved, and any later fields are dropped. An index
                        // failure here is caught by the outer handler.
                        tempService.saveNoPLCInitInfo2File(pkgParas[1]);
                    } else {
                        logger.error("handle Send saveNoPLCInitParamFile error");
                        return;
                    }
                } else {
                    logger.error("tempService == null");
                }
            }
        } catch (Exception e) {
            logger.error("handle Send saveNoPLCInitParamFile error");
        }

    }

    /**
     * UI side: forwards the save state in field 1 under code 276.
     */
    private void handleSavePLCInitFileInfoState(String pkg) {
        logger.debug("handle savePLCInfoState " + pkg);
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {

                        httpParseThread.notifyHttpDataListeners(
                                276, 276, pkgParas[1], null);

                    } else {
                        logger.error("handle savePLCInfoState error");
                    }
                }
            } else {
            }
        } catch (Exception e) {
            logger.error("handle savePLCInfoState error");
        }
    }

    /**
     * Service side: passes every field after the header, in order, to readPLCInfo4PLC.
     */
    private void handleSendReadPLCInfo4Plc(String pkg) {
        logger.debug("handle Send readPLCInfo from PLC " + pkg);
        try {
            if (isUIProg) {
                return;
            }
            String[] pkgParams = pkg.split("\\|");
            ITuneControl tempService;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    ITuneControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            tempService = (ITuneControl) httpParseThread.getContext().getService(ref);
            if (tempService != null) {
                // For example, "H|a|b" passes the list [a, b]. A packet with only a header passes
                // an empty list, and the header field is never forwarded.
                if (pkgParams.length >= 1) {
                    List<String> param = new ArrayList<String>();
                    for (int i = 1; i < pkgParams.length; ++i) {
                        param.add(pkgParams[i]);
                    }
                    tempService.readPLCInfo4PLC(param);
                }
            } else {
                logger.error("tempService == null");
            }
        } catch (Exception e) {
            logger.error("handle Send readPLCInfo from PLC error");
        }
    }

    private void hanleUpdatePLCInfo4PLC(String pkg) {
        logger.debug("handle updataPLCInfo from PLC" + pkg);
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {

                        // Unlike the other UI handlers, this passes the whole raw packet, header
                        // included, not one field. Listeners for code 277 must split it
                        // themselves.
                        httpParseThread.notifyHttpDataListeners(
                                277, 277, pkg, null);
                    } else {
                        logger.error("handle updataPLCInfo from PLC error");
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("handle updataPLCInfo from PLC error");
        }
    }

    private void hanleSendreadPLCInfo4File(String pkg) {
        logger.debug("handle Send read PLCInfo from File");
        try {
            if (isUIProg) {
                return;
            }

            ITuneControl tempService;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    ITuneControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            tempService = (ITuneControl) httpParseThread.getContext().getService(ref);
            if (tempService != null) {
                tempService.readPLCInfo4File();
            } else {
                logger.error("tempService == null");
            }
        } catch (Exception e) {
            logger.error("handle Send read PLCInfo from File error");
        }
    }

    /**
     * UI side: forwards field 1 under code 278.
     */
    private void hanldUpdatePLCInfo4File(String pkg) {
        logger.debug("handle updatePLCInfo from File: " + pkg);
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {
                        httpParseThread.notifyHttpDataListeners(
                                278, 278, pkgParas[1], null);

                    } else {
                        logger.error("handle updatePLCInfo from File error");
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("handle updatePLCInfo from File error");
        }
    }

    private void hanldRFAmpRestartUpdate(String pkg) {
        logger.debug("handle Send rfAmp restart or Update");
        try {
            if (isUIProg) {
                return;
            }
            String[] pkgParams = pkg.split("\\|");
            IRFAmpControl rfampControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IRFAmpControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            rfampControl = (IRFAmpControl) httpParseThread.getContext().getService(ref);
            if (rfampControl != null) {

            } else {
                logger.error("RFAmpService == null");
            }
        } catch (Exception e) {
            logger.error("handle Send rfAmp restart or Update error");
        }
    }

    private void hanldRFAmpQueryVersion(String pkg) {
        logger.debug("handle rfAmp QueryVersion");
        try {
            if (isUIProg) {
                return;
            }
            String[] pkgParams = pkg.split("\\|");
            IRFAmpControl rfampControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IRFAmpControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            rfampControl = (IRFAmpControl) httpParseThread.getContext().getService(ref);
            if (rfampControl != null) {
                int rfampNo = Integer.valueOf(pkgParams[1]);
            } else {
                logger.error("RFAmpService == null");
            }
        } catch (Exception e) {
            logger.error("handle rfAmp QueryVersion error");
        }
    }

    private void hanldRFAmpQueryWorkStatus(String pkg) {
        logger.debug("handle rfAmp QueryWorkStatus");
        try {
            if (isUIProg) {
                return;
            }
            String[] pkgParams = pkg.split("\\|");
            IRFAmpControl rfampControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IRFAmpControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            rfampControl = (IRFAmpControl) httpParseThread.getContext().getService(ref);
            if (rfampControl != null) {
                // Field 1 must be a decimal amplifier number. Integer.valueOf throws
                // NumberFormatException for anything else, and that is caught and logged below.
                int rfampNo = Integer.valueOf(pkgParams[1]);
                rfampControl.queryWorkStatus(rfampNo);
            } else {
                logger.error("RFAmpService == null");
            }
        } catch (Exception e) {
            logger.error("handle rfAmp QueryWorkStatus error");
        }
    }

    private void hanldRFAmpQueryErrorStatus(String pkg) {
        logger.debug("handle rfAmp QueryErrorStatus");
        try {
            if (isUIProg) {
                return;
            }
            String[] pkgParams = pkg.split("\\|");
            IRFAmpControl rfampControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IRFAmpControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            rfampControl = (IRFAmpControl) httpParseThread.getContext().getService(ref);
            if (rfampControl != null) {
                int rfampNo = Integer.valueOf(pkgParams[1]);
                // Field 1 is the amplifier number, and it follows the same parse rule as the
                // work-status query.
                rfampControl.queryErrorStatus(rfampNo);
            } else {
                logger.error("RFAmpService == null");
            }
        } catch (Exception e) {
            logger.error("handle rfAmp QueryErrorStatus error");
        }
    }

    /**
     * Service side: switches an RF amplifier channel.
     */
    private void hanldRFAmpSwitchChannel(String pkg) {
        logger.debug("handle rfAmp switch channel");
        try {
            if (isUIProg) {
                return;
            }
            String[] pkgParams = pkg.split("\\|");
            IRFAmpControl rfampControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IRFAmpControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            rfampControl = (IRFAmpControl) httpParseThread.getContext().getService(ref);
            if (rfampControl != null) {

                // The packet needs four fields: header, amplifier number, channel number and
                // switch number. Each number is parsed as a decimal int. A missing or non-numeric
                // field is caught and logged, and no switch is made.
                int rfampNo = Integer.valueOf(pkgParams[1]);
                int channelNo = Integer.valueOf(pkgParams[2]);
                int switchNo = Integer.valueOf(pkgParams[3]);
                rfampControl.switchChannelNo(rfampNo, channelNo, switchNo,false);
            } else {
                logger.error("RFAmpService == null");
            }
        } catch (Exception e) {
            logger.error("handle rfAmp switch channel error");
        }
    }

    private void hanldSendRFAmpVersion2UI(String pkg) {
        logger.debug("hanldSendRFAmpVersion2UI");
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {
                        // The whole split array is passed, header at index 0 included, so
                        // listeners for 279 must skip element 0. Codes 280, 281 and 288 below
                        // follow the same rule.
                        httpParseThread.notifyHttpDataListeners(
                                279, 279, pkgParas, null);

                    } else {
                        logger.error("hanldSendRFAmpVersion2UI error");
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("hanldSendRFAmpVersion2UI error");
        }
    }

    private void hanldSendRFAmpWorkStatus2UI(String pkg) {
        logger.debug("hanldSendRFAmpWorkStatus2UI");
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {
                        httpParseThread.notifyHttpDataListeners(
                                280, 280, pkgParas, null);

                    } else {
                        logger.error("hanldSendRFAmpWorkStatus2UI error");
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("hanldSendRFAmpWorkStatus2UI error");
        }
    }


    private void hanldSendRFAmpErrorStatus2UI(String pkg) {
        logger.debug("hanldSendRFAmpErrorStatus2UI");
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {
                        httpParseThread.notifyHttpDataListeners(
                                281, 281, pkgParas, null);

                    } else {
                        logger.error("hanldSendRFAmpErrorStatus2UI error");
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("hanldSendRFAmpErrorStatus2UI error");
        }
    }

    private void hanldSendRFAmpSwitchChannel2UI(String pkg) {
        logger.debug("hanldSendRFAmpSwitchChannel2UI");
        try {
            if (isUIProg) {
                if (null != httpParseThread) {
                    String[] pkgParas = pkg.split("\\|");
                    if (pkgParas != null && !pkgParas.equals("")) {
                        httpParseThread.notifyHttpDataListeners(
                                288, 288, pkgParas, null);

                    } else {
                        logger.error("hanldSendRFAmpSwitchChannel2UI error");
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("hanldSendRFAmpSwitchChannel2UI error");
        }
    }

    /**
     * Each mapper handler looks up the service again on every call, so a restarted service is
     * picked up without extra state here.
     */
    private void hanldMapperSendRestartUpdate(String pkg) {
        logger.debug("handle mapper Send Restart or Update");
        try {
            if (isUIProg) {
                return;
            }
            IMapperControl mapperControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IMapperControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            mapperControl = (IMapperControl) httpParseThread.getContext().getService(ref);
            if (mapperControl != null) {
                mapperControl.sendRestartUpdata();
            } else {
                logger.error("mapperService == null");
            }
        } catch (Exception e) {
            logger.error("handle mapper Send Restart or Update error");
        }
    }


    private void hanldMapperQueryVersion(String pkg) {
        logger.debug("handle mapper QueryVersion");
        try {
            if (isUIProg) {
                return;
            }
            IMapperControl mapperControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IMapperControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            mapperControl = (IMapperControl) httpParseThread.getContext().getService(ref);
            if (mapperControl != null) {
                mapperControl.queryVersion();

            } else {
                logger.error("mapperService == null");
            }
        } catch (Exception e) {
            logger.error("handle mapper QueryVersion error");
        }
    }

    private void hanldMapperStopRun(String pkg) {
        logger.debug("handle mapper StopRun");
        try {
            if (isUIProg) {
                return;
            }
            IMapperControl mapperControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IMapperControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            mapperControl = (IMapperControl) httpParseThread.getContext().getService(ref);
            if (mapperControl != null) {
                mapperControl.stopRun();
            } else {
                logger.error("mapperService == null");
            }
        } catch (Exception e) {
            logger.error("handle mapper StopRun error");
        }
    }

    private void hanldMapperSetAndQueryParam(String pkg) {
        logger.debug("handle mapper SetAndQueryParam");
        try {
            if (isUIProg) {
                return;
            }
            String[] pkgParams = pkg.split("\\|");
            IMapperControl mapperControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IMapperControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            mapperControl = (IMapperControl) httpParseThread.getContext().getService(ref);
            if (mapperControl != null) {
                // Both arguments are parsed from fields 1 and 2 as decimal ints. If either is
                // missing or not numeric, setAndQueryParam is not called.
                mapperControl.setAndQueryParam(Integer.valueOf(pkgParams[1]), Integer.valueOf(pkgParams[2]));
            } else {
                logger.error("mapperService == null");
            }
        } catch (Exception e) {
            logger.error("handle mapper SetAndQueryParam");
        }
    }

    private void hanldMapperSetTargetCodeValue(String pkg) {
        logger.debug("handle mapper setTargetCodeValue");
        try {
            if (isUIProg) {
                return;
            }
            String[] pkgParams = pkg.split("\\|");
            IMapperControl mapperControl;
            ServiceReference ref = httpParseThread.getContext().getServiceReference(
                    IMapperControl.class.getName());
            if (ref == null) {
                logger.error("ref == null");
                return;
            }
            mapperControl = (IMapperControl) httpParseThread.getContext().getService(ref);
            if (mapperControl != null) {
                // Field 1 must be a decimal int. A parse or index failure is caught and logged,
                // and nothing is sent to the mapper.
                mapperControl.setTargetCodeValue2Actuator(Integer.valueOf(pkgParams[1]));
            } else {
                logger.error("mapperService == null");
            }
        } catch (Exception e) {
            logger.error("handle mapper setTargetCodeValue");
        }
    }


    /**
     * UI side: rebuilds a 32-bit target location code from four byte fields.
     */
    private void hanldSendMapperTargetLocationCode2UI(String pkg) {
        logger.debug("hanldSendMapperTargetLocationCode2UI");
        try {
            if (isUIProg) {
                String[] pkgParams = pkg.split("\\|");
                int codeValue = 0;
                // assemble four bytes, most significant first
                for (int i = 0; i < 4; ++i) {
                    // Worked example: fields "1","2","3","4" give 0x01020304 = 16909060. The mask
                    // keeps only the low byte of each field, so "256" adds 0 and "-1" adds 0xFF. A
                    // first byte of 0x80 or more gives a negative int.
                    codeValue = (codeValue << 8) | (Integer.valueOf(pkgParams[i + 1]) & 0xFF);
                }
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("hanldSendMapperTargetLocationCode2UI error");
        }
    }

    private void hanldSendMapperSetAndQueryParam2UI(String pkg) {
        logger.debug("hanldSendMapperSetAndQueryParam2UI");
        try {
            if (isUIProg) {
                String[] pkgParams = pkg.split("\\|");
                String s = pkgParams[1];
                int value = 0;
                for (int i = 0; i < 4; ++i) {
                    // Same big-endian assembly as for the target code, but the four bytes are read
                    // from fields 2 to 5, because field 1 is read separately. A packet needs at
                    // least six fields, or the index error is caught and only logged.
                    value = (value << 8) | (Integer.valueOf(pkgParams[i + 2]) & 0xFF);
                }

            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("hanldSendMapperSetAndQueryParam2UI error");
        }
    }

    /**
     * UI side: forwards the mapper error number and status under code 295.
     */
    private void hanldSendMapperErrorStatus2UI(String pkg) {
        logger.debug("hanldSendMapperErrorStatus2UI");
        try {
            if (isUIProg) {
                String[] pkgParams = pkg.split("\\|");
                // Fields 1 and 2 are forwarded as raw strings, without parsing. The debug line is
                // written even when no listener thread is set.
                String errorNo = pkgParams[1];
                String errorStatus = pkgParams[2];
                logger.debug("ErrorNo:" + errorNo + ",ErrorStatus:" + errorStatus);

                // ui operator
                if (null != httpParseThread) {
                    httpParseThread.notifyHttpDataListeners(295, 295, errorNo, errorStatus);
                }
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("hanldSendMapperErrorStatus2UI error");
        }
    }

    private void hanldSendMapperVersion2UI(String pkg) {
        logger.debug("hanldSendMapperVersion2UI");
        try {
            if (isUIProg) {
                String[] pkgParams = pkg.split("\\|");
                // For example, "H|3|7" gives "3.7". Fields beyond the third are ignored.
                String s = pkgParams[1] + "." + pkgParams[2];
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("hanldSendMapperVersion2UI error");
        }
    }
}
