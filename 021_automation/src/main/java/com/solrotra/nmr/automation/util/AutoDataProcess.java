/*
 * Runs the automation steps that follow an acquisition on one spectrum held in an .nmr file. A
 * single call to execute chooses between NUS reconstruction and Fourier transform, phase and
 * baseline processing. It then runs the optional Varian or Bruker conversion, CSV export and image
 * export, in that order. Every processing, printing and calculation step is a plugin class that
 * getClazz loads by OSGi bundle name and class name and creates anew on each call. The workspace
 * comes from NmrDataCenter when that data set is already open; otherwise it is read from the .nmr
 * file, and listeners are attached in both cases.
 */
package com.solrotra.nmr.automation.util;

import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.interfaces.IAutoDataPrint;
import com.solrotra.nmr.common.interfaces.IDataProcess;
import com.solrotra.nmr.common.interfaces.IParaPageEdit;
import com.solrotra.nmr.common.interfaces.IPyDataProcess;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.core.datacenter.util.parameter.PsSaveListener;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.database.H2.bean.automation.AutoPrint;
import com.solrotra.nmr.io.extender.helper.ExportParty3Manager;
import com.solrotra.nmr.io.interfaces.IDataOut;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;

public class AutoDataProcess {
    /**
     * General diagnostics go here; printToFile also writes its one line to autoLog, the shared
     * "automation" logger, so exports appear in the automation log too.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    private Logger autoLog = LoggerFactory.getLogger("automation");
    /**
     * These three flags are used only by the two short execute overloads; they start false and
     * change only through the three-argument constructor or the setters.
     */
    private boolean doWft = false;
    private boolean doPhaseCorr = false;
    private boolean doBlCorr = false;
    /**
     * With this constructor all three steps stay off, so the short execute overloads run no FT,
     * phase or baseline step unless the setters are called first.
     */
    public AutoDataProcess(){}
    public AutoDataProcess(boolean doWft, boolean doPhaseCorr, boolean doBlCorr){
        this.doWft = doWft;
        this.doPhaseCorr = doPhaseCorr;
        this.doBlCorr = doBlCorr;
    }

    /**
     * Passes null ExpData and no conversion, so this path never takes the NUS branch, never
     * exports CSV and audits a failed print with a null user.
     */
    public boolean execute(String nmrFilePath, String inFilePath){
        return execute(nmrFilePath,inFilePath, doWft, doPhaseCorr, doBlCorr, false, null, false, null, null);
    }

    /**
     * Same as above but with optional Varian or Bruker conversion; each target directory is only
     * read when its flag is true.
     */
    public boolean execute(String nmrFilePath, String inFilePath, boolean do2Varian, String saveVarianDir, boolean do2Bruker, String saveBrukerDir){
        return execute(nmrFilePath, inFilePath, doWft, doPhaseCorr, doBlCorr, do2Varian, saveVarianDir, do2Bruker, saveBrukerDir, null);
    }

    /**
     * 
     * @param nmrFilePath
     * @param inFilePath
     * @param doWft
     * @param doPhaseCorr
     * @param doBlCorr
     * @param do2Varian
     * @param saveVarianDir
     * @param do2Bruker
     * @param saveBrukerDir
     * @param autoDataExpData 记录实验的数据信息
     * @return
     */
    public boolean execute(String nmrFilePath,
                           String inFilePath,
                           boolean doWft,
                           boolean doPhaseCorr,
                           boolean doBlCorr,
                           boolean do2Varian,
                           String saveVarianDir,
                           boolean do2Bruker,
                           String saveBrukerDir,
                           ExpData autoDataExpData){
        // Order of work: argument check, then NUS reconstruction or doProcess, a one-second pause,
        // conversions, CSV export and finally image export, whose result decides the return value
        // when printing is enabled.
        logger.debug("AutoDataProcess.execute() begin " +
                "- doWft:" + Boolean.toString(doWft) +
                " doPhaseCorr:" + Boolean.toString(doPhaseCorr) +
                " doBlCorr:" + Boolean.toString(doBlCorr) +
                " do2Varian:" + Boolean.toString(do2Varian) );
        // This check runs before the NUS branch, so even a reconstruction request fails when
        // either path is null.
        if (nmrFilePath == null || inFilePath == null){
            logger.error("Illegal argument: nmrFilePath == null || inFilePath == null");
            return false;
        }
        //  非均匀分布NUS处理
        if(autoDataExpData != null && AutoExpManager.getInstance().isNonUniform(autoDataExpData)){
            // Reconstruction failure is logged and execute returns false without conversion or
            // export. "ist" is tested first, so flags holding both names take the ist path. Flags
            // holding neither skip both reconstruction and doProcess.
            if(autoDataExpData.getNusFlags().contains("ist")){
                // Reconstruction is driven by the path stored in the ExpData, not by the
                // nmrFilePath argument; the conversions and image export further down still use
                // nmrFilePath.
                boolean isSuccess = AutoExpManager.getInstance().istReconstruct(autoDataExpData.getNmrFilePath());
                if(!isSuccess){
                    logger.error("Failed to reconstruct for experiment(" + autoDataExpData.getNmrFilePath() + ")!");
                    NMRLog.error("Failed to reconstruct for experiment(" + autoDataExpData.getNmrFilePath() + ")!");
                    return false;
                }else{
                    logger.info("Successed to reconstruct for experiment(" + autoDataExpData.getNmrFilePath() + ")!");
                }

            }else if(autoDataExpData.getNusFlags().contains("deeplearning")){
                boolean isSuccess = AutoExpManager.getInstance().deeplearningReconstruct(autoDataExpData.getNmrFilePath());
                if(!isSuccess){
                    logger.error("Failed to reconstruct for experiment(" + autoDataExpData.getNmrFilePath() + ")!");
                    NMRLog.error("Failed to reconstruct for experiment(" + autoDataExpData.getNmrFilePath() + ")!");
                    return false;
                }else{
                    logger.info("Successed to reconstruct for experiment(" + autoDataExpData.getNmrFilePath() + ")!");
                }
            }
        }else{
            //  数据处理
            if (!doProcess(nmrFilePath, inFilePath, doWft, doPhaseCorr, doBlCorr,
                    autoDataExpData == null ? null : autoDataExpData.getUser())) {
                // doProcess already logged the specific cause (missing workspace, denied FT
                // permission or a failing plugin); this adds the experiment path.
                logger.error("Failed to do data process for experiment (" + nmrFilePath + ").");
                return false;
            }
            // This end marker is logged only on the non-NUS path.
            logger.debug("AutoDataProcess.execute() end");
        }
        // Only InterruptedException is caught; exceptions thrown by the conversions, CSV export or
        // number parsing below leave execute to its caller.
        try{
            // If this one-second pause is interrupted, the catch below logs it and returns false.
            // In that case no conversion, CSV export or image export runs.
            Thread.sleep(1*1000);
            // The conversion methods return nothing, so a failed Varian or Bruker conversion is
            // only logged inside them and does not change the value execute returns.
            if(do2Varian) {
                logger.debug("start to conver Varain data");
                logger.info("nmrFilePath:" + nmrFilePath + " saveVarianDir:" + saveVarianDir );
                converVarianData2(nmrFilePath, inFilePath, saveVarianDir);
            }
            if(do2Bruker) {
                logger.debug("start to conver Bruker data");
                logger.info("nmrFilePath:" + nmrFilePath + " saveBrukerDir:" + saveBrukerDir );
                convertBrukerData(nmrFilePath, inFilePath, saveBrukerDir);
            }
            // CSV export needs the ExpData for its path and user, so the short overloads, which
            // pass null, never export CSV; a failed export is logged but execute goes on.
            boolean export2CSV = AutomationConfig.GetInstance().isExport2CSV();
            if(export2CSV && autoDataExpData != null){
                logger.info("Export to CSV for exp:" + autoDataExpData.getNmrFilePath());
                if(!AutomationFileUtil.exportNMRData2CSV(autoDataExpData.getNmrFilePath(), autoDataExpData.getUser()) ){
                    logger.error("Failed to export nmr data to csv." + autoDataExpData.getNmrFilePath());
                }
            }
            
            // export image
            AutoPrint autoPrint = AutomationDBUtil.getAutoPrintInfo();
            if(autoPrint == null){
                return true;
            }else{
                if(!autoPrint.isEnable()){
                    return true;
                }
            }
            // The suffix comes from the first of these names found in exportType, in this order.
            // If none matches, the suffix stays empty, so the last ".nmr" in the path is simply
            // removed. Only the last occurrence is replaced, so "/d/a.nmrx/12.nmr" with PDF
            // becomes "/d/a.nmrx/12.PDF".
            String exportSuffix = "";
            if(autoPrint.exportType.contains("PDF")){
                exportSuffix = ".PDF";
            }else if(autoPrint.exportType.contains("SVG")){
                exportSuffix = ".SVG";
            }else if(autoPrint.exportType.contains("PNG")){
                exportSuffix = ".PNG";
            }else if(autoPrint.exportType.contains("JPEG")){
                exportSuffix = ".JPEG";
            }else if(autoPrint.exportType.contains("BMP")){
                exportSuffix = ".BMP";
            }else if(autoPrint.exportType.contains("TIFF")){
                exportSuffix = ".TIFF";
            }
            // The 4 skipped after nmrIdx is the length of ".nmr". With no ".nmr" in the path,
            // exportPath equals nmrFilePath, so the image target is the input path itself.
            int nmrIdx = nmrFilePath.lastIndexOf(".nmr");
            String exportPath = nmrIdx < 0 ? nmrFilePath
                    : nmrFilePath.substring(0, nmrIdx) + exportSuffix + nmrFilePath.substring(nmrIdx + 4);
            // The whole exportType string is mapped to the print type, and the four numeric
            // settings are stored as strings and parsed here. Gray output is chosen only when
            // imageColor equals "Gray" exactly, case included.
            boolean isPrintOk = printToFile(nmrFilePath, exportPath,
                    CommonStruct.PrintType.getEnumValue(autoPrint.exportType),
                    Double.parseDouble(autoPrint.getPointsAccuracy()),
                    Float.parseFloat(autoPrint.getLineWidth1()),
                    Float.parseFloat(autoPrint.getLineWidth2()),
                    Double.parseDouble(autoPrint.getDpi()),
                    autoPrint.getImageColor().equals("Gray")?true:false);
            // The result of the image export becomes the result of execute; a failure is also
            // written to the audit log under the experiment's user, or null without ExpData.
            if(isPrintOk){
                return true;
            }else{
                logger.error("Failed to print experiment(" + nmrFilePath + ")!");
                AuditsysLog.audit("Failed to export experiment for '" + nmrFilePath + "'!", autoDataExpData == null ? null : autoDataExpData.getUser());
                return false;
            }
        }catch (InterruptedException e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            // Re-setting the interrupt flag after catching lets code further up the call stack
            // still see that the thread was interrupted.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Gets the workspace, runs FT, phase and baseline correction in that fixed order on the same
     * workspace object, then refreshes the display if the data set was already open. The first
     * failing plugin stops the chain and returns false.
     */
    private boolean doProcess(String nmrFilePath, String inFilePath, boolean doWft, boolean doPhaseCorr, boolean doBlCorr, String userName) {

        logger.debug("AutoDataProcess.doProcess() begin");
        // True means the workspace came from NmrDataCenter, that is, the data set is open in the
        // UI; only then is a display update fired at the end.
        boolean opened = true;
        // The data set is identified by the pair of paths, so the same .nmr file with a different
        // inFilePath is a different entry.
        NmrDataID id = new NmrDataID(nmrFilePath, inFilePath);
        Object dataSet = NmrDataCenter.getInstance().getNmrDataSet(id);
        if(dataSet == null){
            try {
                opened = false;
                dataSet = new WnmrIn().readWorkSpaceInNmrFile(new File(nmrFilePath), inFilePath, NmrUser.nmrfilePasswd, false,false);
            } catch (HDFException e) {
                logger.error("Read workspace from the local system error.");
            }
        }
        // The data center may hold objects of other types under this id; only a WorkSpace can be
        // processed.
        if(dataSet == null || !(dataSet instanceof WorkSpace)){
            logger.error("dataSet == null or dataSet type not WorkSpace.");
            return false;
        }
        // The listeners are attached before any step runs, so parameter changes made by the
        // plugins reach the script and save listeners.
        WorkspaceManager.getInstance().addJSListenerForActivePara((WorkSpace) dataSet);
        WorkspaceManager.getInstance().addSaveListenerForWsPara(id, (WorkSpace) dataSet);
        ((WorkSpace)dataSet).addSinglePropertyChangeListener(PsSaveListener.getInstance());
        // 数据处理
        WorkSpace workSpace = (WorkSpace) dataSet;
        // The dimension is only used as a guard here: a workspace without dimension data is
        // rejected before any plugin runs.
        CommonStruct.Dimension dimension = workSpace.getDimension();
        if(dimension == null){
            logger.error("Failed to get dimension infomation.");
            return false;
        }
        // Fourier transform
        if(doWft){
            // A missing FT permission aborts the whole call with false, unlike phase and baseline
            // correction below, which are only skipped with a warning.
            if(!UserPermissionsUtil.hasPermissions("Fourier Transform")){
                logger.warn(UserPermissionsUtil.getPermisLog());
                logger.warn("Permission required for "+"Fourier Transform");
                UILogs.warn("Permission required for "+"Fourier Transform");
                return false;
            }
            logger.debug("Start wft processing");
            // The plugin's result is checked here and for the two corrections below. A missing
            // bundle or a failing step makes doProcess return false.
            if(!this.doProcess("com.solrotra.nmr.process.common",
                    "com.solrotra.nmr.process.common.jscommands.JsFtCommand",
                    nmrFilePath, inFilePath, workSpace, userName)){
                logger.error("Failed to do wft processing.");
                return false;
            }
        }
        // Phase correction
        if(doPhaseCorr){
            // Without permission this step is skipped and processing continues, so doProcess can
            // still return true with no phase correction done.
            if(!UserPermissionsUtil.hasPermissions("Phase Correction")){
                logger.warn(UserPermissionsUtil.getPermisLog());
                logger.warn("Permission required for "+"Phase Correction");
                UILogs.warn("Permission required for "+"Phase Correction");
            }else{
                logger.debug("Start phase correction processing");
                if(!this.doProcess("com.solrotra.nmr.process.phasecorrection",
                        "com.solrotra.nmr.process.phasecorrection.algorithm.JsPhaseCommand",
                        nmrFilePath, inFilePath, workSpace, userName)){
                    logger.error("Failed to do phase correction processing.");
                    return false;
                }
            }
        }
        if(doBlCorr){
            // Same rule as phase correction: a missing permission skips baseline correction but
            // does not fail the call.
            if(!UserPermissionsUtil.hasPermissions("Baseline Correction")){
                logger.warn(UserPermissionsUtil.getPermisLog());
                logger.warn("Permission required for "+"Baseline Correction");
                UILogs.warn("Permission required for "+"Baseline Correction");
            }else {
                logger.debug("Start baseline correction processing");
                // blcorr
                if(!this.doProcess("com.solrotra.nmr.process.baselinecorrection",
                        "com.solrotra.nmr.process.baselinecorrection.algorithm.JsBaselineCommand",
                        nmrFilePath, inFilePath, workSpace, userName)){
                    logger.error("Failed to do baseline correction processing.");
                    return false;
                }
            }
        }
        // refresh the display of an already opened data set
        if(opened){
            // The update event carries both paths as a two-element list so listeners can match the
            // exact data set that was processed.
            logger.info(nmrFilePath + "|" + inFilePath + " has been opened, update display");
            NmrListeners.getInstance().fireSpecUpdate(Arrays.asList(nmrFilePath, inFilePath));
        }
        logger.debug("AutoDataProcess.doProcess() end");
        return true;
    }

    /**
     * Loads a fresh plugin instance and runs it on the shared workspace; returns false when the
     * bundle is not installed, the class cannot be created or it is not an IDataProcess.
     */
    private boolean doProcess(String plugName, String className, String nmrFilePath, String inFilePath, WorkSpace workSpace, String userName) {
        Object obj = getClazz(plugName, className);
        if(obj != null && obj instanceof IDataProcess){
            return ((IDataProcess)obj).execute(nmrFilePath, inFilePath, workSpace, userName);
        }
        return false;
    }

    /**
     * Platform.getBundle returns null for a bundle that is not installed, which gives null here.
     * Class.newInstance needs an accessible no-argument constructor. Nothing is cached, so every
     * call loads and creates a new object.
     */
    private Object getClazz(String plugName, String className){
        try{
            Bundle mrFtPlug = Platform.getBundle(plugName);
            if(mrFtPlug == null){
                return null;
            }
            Class<?> clazz = mrFtPlug.loadClass(className);
            return clazz.newInstance();
        }catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Only these three reflection failures are turned into null; an exception thrown
            // inside the plugin's constructor is not caught here.
            logger.error(e.getClass().getName() + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * convert to Bruker format
     * @param nmrFilePath
     * @param inFilePath
     * @param saveBrukerDir
     */
    private void convertBrukerData(String nmrFilePath, String inFilePath, String saveBrukerDir){
        // The workspace is fetched before the file check, so listeners may already be attached
        // when the method then returns because the .nmr file does not exist.
        logger.debug("AutoDataProcess.convertBrukerData() begin");
        // 获取WorkSpace，如果nmr文件的工作空间没有打开就直接读取wnmr文件并打开
        WorkSpace workSpace = getWorkSpace(nmrFilePath, inFilePath);
        File nmrFile = new File(nmrFilePath);
        if(!nmrFile.exists()){
            return;
        }
        // replace removes every ".nmr" in the name. "12.nmr" gives "12" and the directory
        // saveBrukerDir/12; "007.nmr" parses to 7 and gives saveBrukerDir/7; "sample.nmr" is not a
        // number and gives saveBrukerDir/sample/1.
        String nmrName = nmrFile.getName().replace(".nmr", "");
        String expNopath = saveBrukerDir;
        try{
            int expNo = Integer.parseInt(nmrName);
            expNopath = expNopath + "/" + expNo;
        }catch(Exception e){
            expNopath = expNopath + "/" + nmrName + "/1";
        }
        // The experiment directory is created if needed. If creation fails, or the path exists as
        // a plain file, the conversion is abandoned after logging, and the caller is not told.
        File expNoFile = new File(expNopath);
        if(!expNoFile.exists()) {
            try {
                if(!expNoFile.mkdirs()){
                    logger.error("Make dirs - " + expNopath + " error.");
                    return ;
                }
            } catch (SecurityException e){
                logger.error(e.getMessage());
                return ;
            }
        }else if(!expNoFile.isDirectory()){
            logger.error(expNopath + " must be a directory.");
            return ;
        }
        // Delegates to the file-based overload with the Bruker vendor, which also hands both
        // source paths to the writer.
        convertBrukerData(expNoFile, workSpace, CommonStruct.DataVendor.BRUKER, nmrFilePath, inFilePath);
    }

    /**
     * convert to Varian format
     * @param saveDir
     * @param workSpace
     */
    private void converVarianData(String saveDir, WorkSpace workSpace){
        // Every ".nmr" in the path becomes ".fid", e.g. "/out/12.nmr" to "/out/12.fid".
        // File.delete removes only a file or an empty directory, so a non-empty existing directory
        // stays and is written into. The results of delete and mkdirs are not checked.
        saveDir = saveDir.replace(".nmr", ".fid");
        File targetFile = new File(saveDir);
        if(!targetFile.exists()){
            targetFile.mkdirs();
        }else{
            targetFile.delete();
            targetFile.mkdirs();
        }
        convertData(targetFile, workSpace, CommonStruct.DataVendor.VARIAN);
    }

    /**
     * Same target-directory handling as converVarianData, but the workspace is looked up from the
     * two paths first; this is the variant execute calls.
     */
    private void converVarianData2(String nmrFilePath, String inFilePath, String saveDir){
        saveDir = saveDir.replace(".nmr", ".fid");
        File targetFile = new File(saveDir);
        if(!targetFile.exists()){
            targetFile.mkdirs();
        }else{
            targetFile.delete();
            targetFile.mkdirs();
        }
        WorkSpace workSpace = getWorkSpace(nmrFilePath, inFilePath);
        convertData(targetFile, workSpace, CommonStruct.DataVendor.VARIAN);
    }

    /**
     * The writer is looked up by vendor on each call; if none is registered the export is skipped,
     * and the only trace is a debug line.
     */
    private void convertData(File saveDir, WorkSpace workSpace, CommonStruct.DataVendor dataVendor){
        logger.info("convertData(), Save path: " + saveDir);
        IDataOut dataWrite = ExportParty3Manager.getInstance().getDataWriter(dataVendor);
        if(dataWrite != null) {
            dataWrite.exportWorkSpace(saveDir, workSpace);
            logger.debug("AutoDataProcess.convertData() end");
        }else{
            logger.debug("failed to find data converter");
        }
    }

    /**
     * Unlike convertData, this passes the source .nmr and inFilePath to the writer along with the
     * workspace and target directory.
     */
    private void convertBrukerData(File saveDir, WorkSpace workSpace, CommonStruct.DataVendor dataVendor, String nmrFilePath, String inFilePath){
        IDataOut dataWrite = ExportParty3Manager.getInstance().getDataWriter(dataVendor);
        if (dataWrite != null) {
            logger.info("convertBrukerData(), nmr file:" + nmrFilePath + " Save path: " + saveDir);
            dataWrite.exportWorkSpace(saveDir, workSpace, nmrFilePath, inFilePath);
            logger.debug("AutoDataProcess.convertData() end");
        } else {
            logger.debug("failed to find data converter");
        }
    }

    /**
     * Same lookup and listener setup as doProcess, but returns null instead of false for a missing
     * or non-WorkSpace data set, and does not track whether it was already open.
     */
    public WorkSpace getWorkSpace(String nmrFilePath, String inFilePath){
        NmrDataID id = new NmrDataID(nmrFilePath, inFilePath);
        Object dataSet = NmrDataCenter.getInstance().getNmrDataSet(id);
        if(dataSet == null){
            try {
                dataSet = new WnmrIn().readWorkSpaceInNmrFile(new File(nmrFilePath), inFilePath, NmrUser.nmrfilePasswd, false,false);
            } catch (HDFException e) {
                logger.error("Read workspace from the local system error.");
            }
        }
        if(dataSet == null || !(dataSet instanceof WorkSpace)){
            return null;
        }
        WorkspaceManager.getInstance().addJSListenerForActivePara((WorkSpace) dataSet);
        WorkspaceManager.getInstance().addSaveListenerForWsPara(id, (WorkSpace) dataSet);
        ((WorkSpace)dataSet).addSinglePropertyChangeListener(PsSaveListener.getInstance());
        return (WorkSpace) dataSet;
    }

    /**
     * Affects only later calls of the short execute overloads; the ten-argument overload takes its
     * flags as parameters.
     */
    public void setDoWft(boolean doWft) {
        this.doWft = doWft;
    }

    public void setDoPhaseCorr(boolean doPhaseCorr) {
        this.doPhaseCorr = doPhaseCorr;
    }

    public void setDoBlCorr(boolean doBlCorr) {
        this.doBlCorr = doBlCorr;
    }

    /**
     * Does nothing when the plugin is missing or does not implement IParaPageEdit.
     */
    public void enableParaPageEdit(String bundName, String clzName, NMREditor editor){
        Object obj = getClazz(bundName, clzName);
        if(obj != null && obj instanceof IParaPageEdit){
            ((IParaPageEdit)obj).enableParaPageEdit(editor);
        }
    }
    /**
     * Returns the plugin's map, or null when the bundle or class is missing or is not an
     * IPyDataProcess; callers must handle null.
     */
    public Map<String, String> optfrqosw(String bundName, String clzName) {
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).optfrqosw();
        }
        return null;
    }

    /**
     * calculate H1 pw90 and power, (0 - pw90,1 - power)
     *
     * @return List<Double>
     */
    public List<Double> calH1Pw90AndPower(String bundName, String clzName) {
        // Calls the no-argument calPw90AndPower; the F19 and P31 methods below make the same call,
        // so only the bundle and class passed by the caller set them apart.
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).calPw90AndPower();
        }
        return null;
    }

    /**
     * calculate F19 pw90 and power
     *
     * @return List<Double>(0 - pw90,1 - power)
     */
    public List<Double> calF19Pw90AndPower(String bundName, String clzName) {
        // Identical body to calH1Pw90AndPower; the plugin named by the arguments decides what is
        // calculated.
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).calPw90AndPower();
        }
        return null;
    }

    /**
     * calculate P31 pw90 and power
     *
     * @return List<Double>(0 - pw90,1 - power)
     */
    public List<Double> calP31Pw90AndPower(String bundName, String clzName) {
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).calPw90AndPower();
        }
        return null;
    }

    /**
     * calculate C13 pw90 and power
     *
     * @return List<Double>(0 - pw90,1 - power)
     */
    public List<Double> calC13Pw90AndPower(String bundName, String clzName) {
        // Passes the fixed values 3.2f and 2.9f to the plugin; the N15 method passes 5.64f and
        // 5.44f instead.
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).calPw90AndPower(3.2f, 2.9f);
        }
        return null;
    }

    /**
     * calculate N15 pw90 and power
     *
     * @return List<Double>(0 - pw90,1 - power)
     */
    public List<Double> calN15Pw90AndPower(String bundName, String clzName) {
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).calPw90AndPower(5.64f, 5.44f);
        }
        return null;
    }

    /**
     * calculate H1 decoupling power
     *
     * @return Double
     */
    public Double calH1Decoupling90Power(String bundName, String clzName) {
        // Uses the same two fixed values as the C13 calculations, 3.2f and 2.9f; the N15
        // decoupling method uses 5.64f and 5.44f.
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).calDecoupling90Power(3.2f, 2.9f);
        }
        return null;
    }

    /**
     * calculate C13 decoupling power
     *
     * @return Double
     */
    public Double calC13Decoupling90Power(String bundName, String clzName) {
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).calDecoupling90Power(3.2f, 2.9f);
        }
        return null;
    }

    /**
     * calculate N15 decoupling power
     *
     * @return Double
     */
    public Double calN15Decoupling90Power(String bundName, String clzName) {
        // Same pattern as the other wrappers: null when the plugin is missing, otherwise the
        // plugin's result is returned unchanged.
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).calDecoupling90Power(5.64f, 5.44f);
        }
        return null;
    }

    /**
     * calculate B1 Homogeneity
     *
     * @return List<Double>
     */
    public List<Double> calB1Homogeneity(String bundName, String clzName) {
        // Like every calculation wrapper in this class, a new plugin instance is created per call,
        // so no state carries over between calculations.
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).calB1Homogeneity();
        }
        return null;
    }

    /**
     * calculate minimum pulse width time
     *
     * @return Double
     */
    public Double calMinPulseWidthTime(String bundName, String clzName) {
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).calMinPulseWidthTime();
        }
        return null;
    }

    /**
     * calculate pulse stability
     *
     * @return List<Double>
     */
    public List<Double> calPulseStability(String bundName, String clzName) {
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).calPulseStability();
        }
        return null;
    }

    /**
     * calculate Phase stability
     *
     * @return Double
     */
    public Double calPhaseStability(String bundName, String clzName) {
        // Null covers both a missing plugin and a class that is not an IPyDataProcess; the two
        // cases are not told apart.
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).calPhaseStability();
        }
        return null;
    }

    /**
     * calculate Accumulating Linearity
     *
     * @return Double
     */
    public Double calAccumulatingLinearity(String bundName, String clzName) {
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).calAccumulatingLinearity();
        }
        return null;
    }

    /**
     * calculate Power Linearity
     *
     * @return Double
     */
    public Double calPowerLinearity(String bundName, String clzName) {
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).calPowerLinearity();
        }
        return null;
    }

    /**
     * calculate Gradient Strength Calibration
     *
     * @return Double
     */
    public Double gradientStrengthCalibration(String bundName, String clzName) {
        // Returns the plugin's Double as is, which can itself be null, so a null result does not
        // prove the plugin was missing.
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).gradientStrengthCalibration();
        }
        return null;
    }

    /**
     * calculate Gradient Strength recovery
     *
     * @return Double
     */
    public Double gradientStrengthRecoveryTime(String bundName, String clzName) {
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).gradientStrengthRecoveryTime();
        }
        return null;
    }

    /**
     * calculate High Temperature Calibration
     *
     * @return Double
     */
    public Double highTemperatureCalibration(String bundName, String clzName) {
        // Both temperature calibrations load whatever class the caller names; only the interface
        // method called differs.
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).highTemperatureCalibration();
        }
        return null;
    }

    /**
     * calculate Low Temperature Calibration
     *
     * @return Double
     */
    public Double lowTemperatureCalibration(String bundName, String clzName) {
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).lowTemperatureCalibration();
        }
        return null;
    }

    /**
     * Returns the plugin's list, or null when it cannot be loaded as an IPyDataProcess.
     */
    public List<Double> waterSuppression(String bundName, String clzName) {
        Object obj = getClazz(bundName, clzName);
        if (obj != null && obj instanceof IPyDataProcess) {
            return ((IPyDataProcess) obj).waterSuppression();
        }
        return null;
    }

    /**
     *
     * @param inFilePath  input spectra file path
     * @param outFilePath output image file path
     * @param type        image type
     * @param resStyle    points accuracy
     * @param lineWidth1D one-dimension line width
     * @param lineWidth2D two-dimension line width
     * @param dpi         image resolution
     * @param isGray      is gray
     * @return true if the image was written
     */
    public boolean printToFile(String inFilePath, String outFilePath, CommonStruct.PrintType type, double resStyle,
                             float lineWidth1D, float lineWidth2D, double dpi, boolean isGray) {
        // type.toString() is called for logging before the plugin is loaded, so the print type
        // must not be null.
        logger.info("nmr file :"+inFilePath+" export file :"+outFilePath+" print type :"+type.toString());
        autoLog.info("nmr file :"+inFilePath+" export file :"+outFilePath+" print type :"+type.toString());
        // The print plugin is fixed to this bundle and class, unlike the wrappers above; false is
        // returned when it is absent or not an IAutoDataPrint, otherwise its result is passed back
        // unchanged.
        Object obj = getClazz("com.solrotra.nmr.process.prints", "com.solrotra.nmr.process.prints.auto.AutoPrintHandler");
        if(obj != null && obj instanceof IAutoDataPrint){
            return ((IAutoDataPrint)obj).execute(inFilePath, outFilePath, type, resStyle, lineWidth1D, lineWidth2D, dpi, isGray);
        }
        return false;
    }
}
