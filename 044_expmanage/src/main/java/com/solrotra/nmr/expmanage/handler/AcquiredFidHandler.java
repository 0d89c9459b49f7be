/*
 * Receives acquired FID data pushed from the experiment-control service and stores it both in the
 * open in-memory workspace and in the NMR data file on disk. addHttpListener registers this object
 * with the IExpCtrlInterf OSGi service for four info codes, and removeHttpListener unregisters it;
 * between those two calls the service invokes handleHttpData. For codes 7 and 144 the incoming
 * traces are copied into the workspace FID held by NmrDataCenter. They are then written trace by
 * trace into the file, after a zero-filled FID node is created when none exists or its size
 * differs. Code 325 rewrites the whole FID node for a synchronisation and reports the outcome
 * through NmrListeners, while code 326 only reports a failed synchronisation.
 */
package com.solrotra.nmr.expmanage.handler;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.params.FidInfoParam;
import com.solrotra.nmr.consolecomm.params.MultiFidInfoParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.expmanage.Activator;
import com.solrotra.nmr.expmanage.exp.ExpAcquManage;
import com.solrotra.nmr.expmanage.language.Messages;
import com.solrotra.nmr.expmanage.util.ExpmanagerUtil;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * @title AcquiredFidHandler.java
 * @package com.solrotra.nmr.expmanage.handler
 * @description class for handler of acquired fid data
 *
 */
@SuppressWarnings("restriction")
public class AcquiredFidHandler implements IHttpDataListener {
    private static Logger logger = LoggerFactory
            .getLogger(AcquiredFidHandler.class);

    /**
     * @description Add handler of http data
     * @return void
     */
    public void addHttpListener() {
        // The service is looked up again on each call; when no reference or service is available,
        // the method logs and returns without registering anything.
        ServiceReference ref = Activator.getOsgiContext()
                .getServiceReference(IExpCtrlInterf.class.getName());
        if (null == ref) {
            logger.error("ref == null");
            return;
        }
        IExpCtrlInterf expctrlService = (IExpCtrlInterf) Activator
                .getOsgiContext().getService(ref);
        if (null == expctrlService) {
            logger.error("expctrlService == null");
            return;
        }
        /* add datalistener to service with commmodul. */
        /* 7: single fid, 144: multiple fids, 325: sync fid, 326: sync fid failed */
        if (false == expctrlService.addHttpDataListener(7, this)) {
            logger.error("failed to addHttpDataListener for fid");
        }
        if (false == expctrlService.addHttpDataListener(144, this)) {
            logger.error("failed to addHttpDataListener for fid");
        }
        if (false == expctrlService.addHttpDataListener(325, this)) {
            logger.error("failed to addHttpDataListener for sync fid");
        }
        if (false == expctrlService.addHttpDataListener(326, this)) {
            logger.error("failed to addHttpDataListener for sync fid failed");
        }
        // The service reference is released once all four registrations have been attempted; a
        // failed registration is only logged, so the remaining ones still go through.
        Activator.getOsgiContext().ungetService(ref);
    }

    /**
     * @description Remove handler of http data
     * @return void
     */
    public void removeHttpListener() {
        ServiceReference ref = Activator.getOsgiContext()
                .getServiceReference(IExpCtrlInterf.class.getName());
        if (null == ref) {
            logger.error("ref == null");
            return;
        }
        IExpCtrlInterf expctrlService = (IExpCtrlInterf) Activator
                .getOsgiContext().getService(ref);
        if (null == expctrlService) {
            logger.error("expctrlService == null");
            return;
        }
        /* remove datalistener to service with commmodul. */
        if (false == expctrlService.removeHttpDataListener(this)) {
            logger.error("failed to removeHttpDataListener");
        }
        // Unlike the four per-code registrations, removal is a single call that takes only the
        // listener and no info code.
        Activator.getOsgiContext().ungetService(ref);
    }

    /**
     * @description http fid data listener
     * @param info
     *            - data info
     * @param data
     *            - data received
     * @param minor
     *            - additional data received
     * @return void
     */
    public void handleHttpData(int info, Object data, Object minor) {
        /* save fid data : file to nmr file */
        if ((info == 7)
                || (info == 144)
                || (info == 325)) {
        	logger.debug("handle fid data " + info);
            // For codes 7, 144 and 325, data is a String holding the NMR file path, optionally
            // followed by '|' and the path of the data node inside that file; minor carries the
            // FID parameters for the code.
            String fidDataPath = (String) data;
            String[] path = fidDataPath.split("\\|");
            // With no '|' the inner path becomes empty, so the node paths built later start with
            // '/', for example '/fid'.
            if (path.length == 1) {
                String filePath = path[0];
                path = new String[]{filePath,""};   
            }
            // These defaults are overwritten below for every accepted code; they stay only if
            // neither parameter branch runs.
            int drxIndex = -1;
            int np = -1;
            int totalTraceNumber = -1;
            int startTraceNo = -1;
            int endTraceNo = -1;
            float[] realData = null;
            float[] imagData = null;
            boolean bSaveFlag = true;
            /* get fid intelligent parameters. */
            if (info == 7) {
                /* single fid INFO FROM HTTP */
                FidInfoParam fidInfo = (FidInfoParam) minor;
                drxIndex = fidInfo.drxIndex;
                totalTraceNumber = fidInfo.traceNum;
                startTraceNo = fidInfo.traceNo;
                endTraceNo = fidInfo.traceNo;
                // A single FID has startTraceNo equal to endTraceNo, so the divisor is 1 and np is
                // the full point count.
                np = fidInfo.pointNum
                        / (endTraceNo - startTraceNo + 1);
                realData = fidInfo.realData;
                imagData = fidInfo.imagData;
                bSaveFlag = fidInfo.saveFlag;
                logger.debug("fid data from drx" + (drxIndex + 1)
                        + ", fid index: " + fidInfo.fidIndex);
                // A negative trace number ends the call before any file or workspace access.
                if (fidInfo.traceNo < 0) {
                    logger.debug("current fid is dummy scan, need not write fid to disk");
                    /* if number of trace in fid is smaller than 0, It is a dummy fid. */
                    return;
                }
            } else if ((info == 144)
                    || (info == 325)) {
                /* multiple fids INFO FROM HTTP */
                MultiFidInfoParam fidInfo = (MultiFidInfoParam) minor;
                drxIndex = fidInfo.drxIndex;
                totalTraceNumber = fidInfo.traceNum;
                startTraceNo = fidInfo.startTraceIndex;
                endTraceNo = fidInfo.endTraceIndex;
                // np is the number of points per trace: pointNum 4096 over traces 2..3 (two
                // traces) gives np 2048. realData and imagData hold those traces back to back in
                // trace order.
                np = fidInfo.pointNum
                        / (endTraceNo - startTraceNo + 1);
                realData = fidInfo.realData;
                imagData = fidInfo.imagData;
                bSaveFlag = fidInfo.saveFlag;
            }
            //using for fid2, fid3 and dual fid
            int fn = 1;
            String fidNodeName = "fid";
            try {
                // The receiver index is mapped to a channel number fn, which selects the node
                // name: channel 1 uses 'fid', channel 2 uses 'fid2', and so on.
                WnmrIn in = new WnmrIn();
                // The Q2 console variant passes drxIndex unchanged, while other consoles pass it
                // one-based as drxIndex + 1.
                if(NMRGlobal.getInstance().isQ2ConsoleVersion()){
                    fn = in.getFNNoFromRecvNo(path[0], drxIndex);
                }else{ 
                    fn = in.getFNNoFromRecvNo(path[0], drxIndex + 1);
                }
                // A negative result is treated as channel 1; an exception in this block is printed
                // and likewise leaves fn at 1 and the node name 'fid'.
                if (fn < 0) {
                    fn = 1;  
                }
                if(fn > 1){
                    String Index = String.valueOf(fn);               
                    fidNodeName = "fid" + Index;                       
                }  
            } catch (Exception e) {
                e.printStackTrace();
            }

            logger.debug("fidNodeName: " + fidNodeName);
            /* nmr file name */
            File nmrFile = new File(path[0]);
            /* if not finding file, return. */
            if ((nmrFile.exists() == false) || (nmrFile.isFile() == false)) {
                // A missing path or a directory ends the call silently, with no workspace update,
                // title refresh or sync result event.
                return;
            }

            WnmrIn in = new WnmrIn();
            WnmrOut out = new WnmrOut();
            /* save data to nmr file */
            NmrDataID id = new NmrDataID(path[0], path[1]);
            // The data set registered in NmrDataCenter under the file path and inner path is used
            // only when it is a WorkSpace; otherwise workSpace stays null.
            NmrDataSet dataSet = NmrDataCenter.getInstance().getNmrDataSet(id);
            WorkSpace workSpace = null;
            if (dataSet instanceof WorkSpace) {
                workSpace = (WorkSpace) dataSet;
            }

            // Streaming codes 7 and 144 first update memory and the editor title, then write the
            // new traces into the file.
            if ((info == 7)
                    || (info == 144)) {
                /* refresh title of opened editor */
            	refreshWksTitle(id);
                
                CommonStruct.Dimension dimension = null;
                if (workSpace != null) {
                    dimension = workSpace.getDimension();
                    // The in-memory FID is reused and kept only when the workspace currently shows
                    // the channel this data belongs to.
                    int currChannel = workSpace.getCurrchannel();
                    FidData fidData = null;
                    if(currChannel == fn){
                        fidData = workSpace.getFidData();
                    }
                    // A new FID sized totalTraceNumber by np is built when no FID is usable or its
                    // point or trace count differs from the incoming data.
                    if ((fidData == null)
                            || (fidData != null && (fidData.getPointNum() != np || fidData
                                    .getTraceNum() != totalTraceNumber))) {
                        fidData = new FidData();
                        /* add new trace. */
                        float[] tempRealData = new float[np];
                        float[] tempImagData = new float[np];
                        // Every placeholder trace is given the same pair of zero-filled arrays of
                        // length np; traces outside startTraceNo..endTraceNo keep them until their
                        // own data arrives.
                        for (int i = 0; i < totalTraceNumber; i++) {
                            Trace onetrace = new Trace(tempRealData, tempImagData);
                            fidData.addTrace(onetrace);
                        }
                        // The rebuilt FID is attached to the workspace only for the matching
                        // channel; otherwise it is still filled below but not stored anywhere.
                        if(currChannel == fn){
                            workSpace.setFidData(fidData);
                        }
                    }

                    /* reset trace data from start trace to end trace. */
                    for (int k = startTraceNo; k <= endTraceNo; k++) {
                        // Trace indices are absolute positions in the full FID, while the source
                        // buffer is indexed relative to startTraceNo: with start 2 and np 2048,
                        // trace 3 reads buffer elements 2048 to 4095.
                        Trace trace = fidData.getTrace(k);
                        logger.debug("no trace number " + k);
                        // New arrays are allocated on each iteration, so each trace gets a
                        // separate pair rather than one buffer reused across the loop.
                        float[] tempRealData = new float[np];
                        float[] tempImagData = new float[np];
                        for (int m = 0; m < np; m++) {
                            tempRealData[m] = realData[(k - startTraceNo) * np + m];
                            tempImagData[m] = imagData[(k - startTraceNo) * np + m];
                        }
                        // If the FID has no trace for index k, a new trace holding this data is
                        // appended to it.
                        if (trace == null) {
                            trace = new Trace(tempRealData, tempImagData);
                            fidData.addTrace(trace);
                        }
                        trace.setTraceData(tempRealData, tempImagData);
                    }
                } else {
                    /* read dimension when floating workspace is null */
                    dimension = in.getWksDimension(nmrFile);
                }
                /* write fid data to nmr file */
                logger.debug("nmrFile " + nmrFile.getAbsolutePath()
                        + " inFilePath " + path[1]);
                // When the sender clears saveFlag, the memory update above still happens but
                // nothing is written to disk.
                if (bSaveFlag == false) {
                    logger.warn("There is no need to save fid data to nmr file");
                    return;
                }
                try {
                    // Partial trace writes need an existing FID node of the right shape, so the
                    // node is checked before any trace is written.
                    boolean isExist = out.checkH5ObjectExists(nmrFile, path[1] + "/" +  fidNodeName);
                    boolean isPointTraceEqual = true;
                    if (isExist) {
                        // For 1D and 2D the stored FID is read back to compare its trace and point
                        // counts; a read failure ends the call with an entry in the NMR log.
                        if ((dimension == CommonStruct.Dimension.DIM_1)
                                || (dimension == CommonStruct.Dimension.DIM_2)) {
                            FidData oldFid = new WnmrIn().readFidInNmrFile(
                                    nmrFile, path[1] + "/" +  fidNodeName, "", false);
                            if (oldFid == null) {
                                logger.error("failed to read fid in "
                                        + nmrFile + "|" + path[1]);
                                NMRLog.error(NLS.bind(Messages.AcquiredFidHandler_log_readfidfailed, (nmrFile + "|" + path[1])));
                                return;
                            }
                            if ((oldFid.getTraceNum() != totalTraceNumber)
                                    || (oldFid.getPointNum() != np)) {
                                isPointTraceEqual = false;
                            }
                        } else if (dimension == CommonStruct.Dimension.DIM_3) {
                            // For 3D the node stores block sizes instead: element 0 is the points
                            // per trace and the product of the rest is the trace count, so {1024,
                            // 8, 4} means np 1024 and 32 traces.
                            int[] blocknum = in.read3DBlockNums(
                                    nmrFile, path[1] + "/" +  fidNodeName);
                            // A null array or fewer than three block sizes ends the call with only
                            // a log entry.
                            if (blocknum == null || blocknum.length < 3) {
                                String str = (blocknum == null) ? "null"
                                        : String.valueOf(blocknum.length);
                                logger.error("failed to get blocknum or invalid block num, blocknum.length = "
                                        + str);
                                return;
                            }
                            int totalBlock = 1;
                            for (int m = 1; m < blocknum.length; m++) {
                                totalBlock *= blocknum[m];
                            }
                            if ((totalBlock != totalTraceNumber)
                                    || (blocknum[0] != np)) {
                                isPointTraceEqual = false;
                            }
                        }
                    }
                    // A missing node or a size mismatch is replaced with a zero-filled FID of the
                    // incoming shape, so the later part writes land on positions that exist.
                    if (isExist == false || isPointTraceEqual == false) {
                        logger.info("Fid is not exist,or point is not equal!");
                        if ((dimension == CommonStruct.Dimension.DIM_1)
                                || (dimension == CommonStruct.Dimension.DIM_2)) {
                            // The new node holds totalTraceNumber zero traces of np points, with
                            // its dimension taken from the workspace or from the file.
                            FidData newFid = new FidData();
                            newFid.setDimension(dimension);
                            List<Trace> traces = new ArrayList<>();
                            for (int i = 0; i < totalTraceNumber; i++) {
                                Trace initTrace = new Trace(new float[np], new float[np]);
                                traces.add(initTrace);
                            }
                            newFid.setTraces(traces);
                            out.writeFidSpectrumDataInNmrFile(nmrFile, path[1] + "/" +  fidNodeName,
                                    newFid, "", true);
                            
                        } else if (dimension == CommonStruct.Dimension.DIM_3) {
                            // The 3D zero block is created at '//fid' with block sizes read from
                            // the file's parameters and then filled with zeros; a failed fill ends
                            // the call.
                            int[] blocknum = in.read3DNPParas(nmrFile);
                            out.createZeroFidSpec(nmrFile, "//fid", blocknum,
                                    CommonStruct.Dimension.DIM_3, false, "", false);
                            if (!out.writeZero3DFidSpecData(nmrFile, "//fid",
                                    blocknum, false, "", false)) {
                                logger.error("failed to write fid data to nmr file.");
                                return;
                            }
                        }
                    }
                    // One single-trace FID carries each trace to disk in turn; its two arrays are
                    // refilled on every pass of the loop before the write for that index.
                    FidData fid = new FidData();
                    float[] tempRealData = new float[np];
                    float[] tempImagData = new float[np];
                    fid.addTrace(tempRealData, tempImagData);                    
                    for (int k = startTraceNo; k <= endTraceNo; k++) {
                        for (int m = 0; m < np; m++) {
                            tempRealData[m] = realData[(k - startTraceNo)
                                    * np + m];
                            tempImagData[m] = imagData[(k - startTraceNo)
                                    * np + m];
                        }                        
                        // Each trace is written at its absolute index k, so traces already in the
                        // file outside startTraceNo..endTraceNo are left unchanged.
                        out.writeFidSpectrumPartDataInNmrFile(
                                nmrFile, path[1] + "/" +  fidNodeName, fid, NmrUser.nmrfilePasswd, k, true);
                    }
                    /* reset fid object */
                    fid = null;
                } catch (Exception e) {
                    // An exception during the disk write is logged and printed; the memory changes
                    // made above are not rolled back.
                    logger.error("Failed to write fid: "
                            + nmrFile.getAbsolutePath() + ". "
                            + e.getMessage());
                    e.printStackTrace();
                }
            }else if (info == 325) {
                logger.info("handle sync fid info!");
                try {
                    // When no workspace is open, synchronisation reads it from the file; if that
                    // also fails, a false sync result is fired and the call ends.
                    if(workSpace == null){
                        /* read workspace from nmr file */
                        workSpace = new WnmrIn().readWorkSpaceInNmrFile(nmrFile, path[1], "", false, false);
                        if(workSpace == null){
                            logger.error("Failed to get workspace!");
                            logger.error("Data synchronization failed!(" + nmrFile.getAbsolutePath() + ")");
                            UILogs.error("Data synchronization failed!(" + nmrFile.getAbsolutePath() + ")");
                            NmrListeners manager = NmrListeners.getInstance();
                            manager.fireResultOfSyncFid(nmrFile.getAbsolutePath(), false);
                            return;
                        }
                    }
                    // Unlike the streaming path, this loop indexes the buffer by the absolute
                    // trace number k rather than by k - startTraceNo.
                    FidData fid = new FidData();                      
                    fid.setDimension(workSpace.getDimension());
                    
                    for (int k = startTraceNo; k <= endTraceNo; k++) {
                        float[] tempRealData = new float[np];
                        float[] tempImagData = new float[np];
                        fid.addTrace(tempRealData, tempImagData);                        
                        for (int m = 0; m < np; m++) {
                            tempRealData[m] = realData[k * np + m];
                            tempImagData[m] = imagData[k * np + m];
                        }
                    } 
                    /* write fid data to nmr file */
					if (out.writeFidSpectrumDataInNmrFile(nmrFile, path[1]
							+ "/" + fidNodeName, fid, false)) {
                        // After the whole node is written, 1D and 2D workspaces take the built FID
                        // directly.
                        CommonStruct.Dimension dimension = workSpace.getDimension();
                        if((dimension == CommonStruct.Dimension.DIM_1)
                            || (dimension == CommonStruct.Dimension.DIM_2)){
                            workSpace.setFidData(fid);
                        }else if (dimension == CommonStruct.Dimension.DIM_3) {
                        	// 3D needs the current acquisition parameters to label the written
                        	// node with its block layout.
                        	ParameterSet acquPara = workSpace.getParameterSet(
							        CommonStruct.ParaStatus.STATUS,
						        	CommonStruct.ParaType.ACQU);
							if (acquPara == null) {
						        logger.error("Failed to get acquisition parameters.");
						        return;
					        }
                        // nqf defaults to 1 when absent and multiplies np to give the first block
                        // size.
                        int aqnum4fid = 1;
                        if (acquPara.contains("nqf")) {
                            aqnum4fid = ((ParameterInt) acquPara.getParameter(
	                            "nqf")).getSingleValue();
                        }

                        Parameter para_np = acquPara.getParameter("np");
                        Parameter para_np1 = acquPara.getParameter("np1");
                        Parameter para_np2 = acquPara.getParameter("np2");
                        if ((para_np == null) || (para_np1 == null)
			                    || (para_np2 == null)) {
					logger.error("Failed to get parameter np, np1, np2.");
					        return;
				        }
							int par_np = ((Integer) para_np.getSingleValue()).intValue();
							int par_np1 = ((Integer) para_np1.getSingleValue())
							        .intValue();
							int par_np2 = ((Integer) para_np2.getSingleValue())
							        .intValue();
							// With np 512, nqf 2, np1 64 and np2 32, the blocknum attribute
							// becomes '1024-64-32'.
							String blockStr = par_np * aqnum4fid + "-" + par_np1
							        + "-" + par_np2;
							out.writeAttr(nmrFile, path[1] + "/" + fidNodeName,
							        "blocknum", blockStr);
							out.writeAttr(nmrFile, path[1] + "/" + fidNodeName,
							        "dimension", "3D");
							// The FID is read back from the file so the workspace receives it in
							// the 3D block layout just written.
							FidData fidData = in.readFidInNmrFile(nmrFile, path[1] + "/" + fidNodeName, "",false);
							workSpace.setFidData(fidData);
                        }
						logger.info("Data synchronization successed!("
							        + nmrFile.getAbsolutePath() + ")");
							UILogs.info("Data synchronization succeeded!("
							        + nmrFile.getAbsolutePath() + ")");
							// The local host name goes into the NMR log entry together with the
							// user and both paths; it falls back to 'unknown' if the name cannot
							// be resolved.
							String console = "";
							try {
								console = InetAddress.getLocalHost().getHostName();
							} catch (UnknownHostException ex) {
								logger.error("failed to get PC-name");
							console = "unknown";
							}
							ExpmanagerUtil.writeNMRLog(NmrUser.username,
						        	nmrFile.getAbsolutePath(), path[1],
					        	"Data synchronization successed.", console);
							// Listeners receive the absolute file path and the inner path, in that
							// order, so they can refresh views of this FID.
							List<String> nmrpathList = new LinkedList<String>();
							nmrpathList.add(nmrFile.getAbsolutePath());
						nmrpathList.add(path[1]);
							NmrListeners manager = NmrListeners.getInstance();
							manager.fireFidRefresh(nmrpathList);
							ExpAcquManage expmngr = ExpAcquManage.getInstance();
                        // The workspace title refresh and the true sync result are sent after the
                        // FID refresh notice.
                        expmngr.refreshWksTitle(id, true, false);
                            manager.fireResultOfSyncFid(nmrFile.getAbsolutePath(), true);
                        return;    
                    }else{
                        // A false return from the whole-node write is logged to the UI and the NMR
                        // log, and a false sync result is fired.
                        logger.error("Data synchronization failed!("
                                + nmrFile.getAbsolutePath() + ")");
                        UILogs.error("Data synchronization failed!("
                                + nmrFile.getAbsolutePath() + ")");
                        String console = "";
                        try {
                            console = InetAddress.getLocalHost().getHostName();
                        } catch (UnknownHostException ex) {
                            logger.error("failed to get PC-name");
                            console = "unknown";
                        }
                        ExpmanagerUtil.writeNMRLog(NmrUser.username,
                                nmrFile.getAbsolutePath(), path[1],
                                "Data synchronization failed.", console);
						NmrListeners manager = NmrListeners.getInstance();
						manager.fireResultOfSyncFid(
								nmrFile.getAbsolutePath(), false);
						return;
                    }
                } catch (Exception e) {
                    // An exception anywhere in the sync path is reported the same way as a failed
                    // write and ends with a false sync result event.
                    logger.error("Data synchronization failed!("
                            + nmrFile.getAbsolutePath() + ")");
                    UILogs.error("Data synchronization failed!("
                            + nmrFile.getAbsolutePath() + ")");
                    String console = "";
                    try {
                        console = InetAddress.getLocalHost().getHostName();
                    } catch (UnknownHostException ex) {
                        logger.error("failed to get PC-name");
                        console = "unknown";
                    }
                    ExpmanagerUtil.writeNMRLog(NmrUser.username,
                            nmrFile.getAbsolutePath(), path[1],
                            "Data synchronization failed.", console);
					logger.error(e.getMessage());
					NmrListeners manager = NmrListeners.getInstance();
					manager.fireResultOfSyncFid(nmrFile.getAbsolutePath(),
							false);
					return;
                }
			}
        } else if (info == 326) {
            logger.info("handle sync fid failed info!");
            // For code 326, data is taken as the file path; String.valueOf turns null into 'null'
            // instead of throwing.
            final String nmrFilePath = String.valueOf(data);
            logger.error("Data synchronization failed!(" + nmrFilePath + ")");
            UILogs.error("Data synchronization failed!("
                    + nmrFilePath + ")");
            
            // No file or workspace is touched here; the failure is only logged and broadcast.
            NmrListeners.getInstance().fireResultOfSyncFid(nmrFilePath, false);
        }
    }
    
    /**
     * Marks the editor showing this data set with a star and removes the star from the titles of
     * other NMR editors.
     */
    private void refreshWksTitle(final NmrDataID id){
        //update workspace title
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // This body runs later on the SWT display thread through asyncExec, where
                // workbench pages and editors can be accessed; the caller does not wait for it.
                IWorkbenchPage page = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getActivePage();
                if(page != null){
                	if(id == null){
                		return;
                	}
					/* last segment of the file path is used as the title */
                    String titleText = "";
					// The title is the last '/'-separated segment of the file path; a path with no
					// '/' is used whole.
					String[] arrPath = id.filePath.split("/");
                    if(arrPath.length > 0){
                        titleText = arrPath[arrPath.length - 1];
                    }
                    DiagEditorInput editorInput = new DiagEditorInput(
                    		titleText, id);
                    // U+2605 is prefixed to the name of the editor that matches this data; every
                    // other NMREditor with a DiagEditorInput has all stars removed from its
                    // current title.
                    String title = "\u2605" + editorInput.getName();                                    
                    IEditorPart[] editorParts = page.getEditors();    
                    if (editorParts.length > 0) {
                        for (IEditorPart editorPart : editorParts) {
                            if (editorPart instanceof NMREditor) {
                                NMREditor nmrEditor = (NMREditor) editorPart;
                                if (nmrEditor != null
                                        && nmrEditor.getEditorInput() instanceof DiagEditorInput) {
                                    DiagEditorInput diagEditorInput = (DiagEditorInput) nmrEditor
                                            .getEditorInput();
                                    // Matching relies on DiagEditorInput.equals between the input
                                    // built here and each open editor's input.
                                    if (diagEditorInput.equals(editorInput)) {
                                        nmrEditor.setEditorTitle(title);
                                    } else {
                                        String editorTitle = nmrEditor
                                                .getPartName();
                                        editorTitle = editorTitle.replaceAll(
                                                "\u2605", "");
                                        nmrEditor.setEditorTitle(editorTitle);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }
    
}
