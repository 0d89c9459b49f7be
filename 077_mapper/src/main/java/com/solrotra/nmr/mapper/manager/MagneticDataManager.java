/*
 * Loads the mapper configuration for a workspace directory from INI-style .mdat files, copying
 * bundled defaults into the directory where needed, and builds from it the acquisition parameter
 * sets, input limits, per-coil decomposition results and fit points. Acquisition results come in
 * through updateMapperData, which routes each point list by measurement kind to an update method.
 * That method stores the list, writes the curve to an XML file once the list reaches the expected
 * point count, and then notifies the one listener registered for that kind. The save methods write
 * the edited maps back to the same .mdat and .ini files that the read methods load. clear() drops
 * the state and resets the singleton, so the next getInstance builds a fresh instance from the
 * path held by ImportMagneticManager.
 */
package com.solrotra.nmr.mapper.manager;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.consolecomm.conf.NMRProperties;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.mapper.base.DecomposeConfig;
import com.solrotra.nmr.mapper.base.DecomposeData;
import com.solrotra.nmr.mapper.base.IMapperConstants;
import com.solrotra.nmr.mapper.base.MagneticData;
import com.solrotra.nmr.mapper.base.MagneticPoint;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.utils.DecomposeUtils;
import com.solrotra.nmr.mapper.utils.IOUtils;
import com.solrotra.nmr.mapper.utils.MagnetViewUtil;
import com.solrotra.nmr.mapper.view.listener.IMagneticAnalysisDataListener;
import com.solrotra.nmr.mapper.view.listener.IMagneticCenterDataListener;
import com.solrotra.nmr.mapper.view.listener.IMagneticPhaseDataListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;

/**
 * Singleton that holds the magnet-mapping state for one workspace directory (filePath):
 * configuration read from the .mdat files, the curves for each measurement state, fit points and
 * decomposition results. The IMapperConstants measurement kinds (FIRST/NEXT_CENTER,
 * FIRST/NEXT_PHASE, ANALYSE and FIRST/SECOND_FIELDMAP) mean the same thing in updateMapperData,
 * readMagneticData and saveMagnetData.
 */
public class MagneticDataManager {

    private static Logger log = LoggerFactory.getLogger(MagneticDataManager.class);

    /**
     * Curve used by the analysis view. readMagneticData or the setter can replace it. When a
     * field-map curve completes it is pointed at that same field-map object, so later analysis
     * updates change the field-map curve as well.
     */
    private MagneticData magnetAnalysisData = null;

    /**
     * Null until readMagneticData or a setter fills them. updateCenterDrawing calls methods on
     * them, so they must be loaded before center measurement points arrive.
     */
    private MagneticData firstCenterData = null;
    private MagneticData nextCenterData = null;
    /**
     * Filled only by initDiffFieldMap or the setter, as the difference of the first and next
     * curves.
     */
    private MagneticData minusCenterData = null;

    private MagneticData firstPhaseData = null;
    private MagneticData nextPhaseData = null;
    private MagneticData minusPhaseData = null;

    /**
     * Filled by readMagneticData or the setters. diffFieldMapData is only ever set through its
     * setter.
     */
    private MagneticData firstFieldMapData = null;
    private MagneticData secondFieldMapData = null;
    private MagneticData diffFieldMapData = null;

    /**
     * Key/value pairs of mapper.mdat, for example magnettype, magnetcenter and the actuator
     * settings that saveMagnetParams writes back. Reading the file replaces this reference with
     * the map readIniConfig returns, so a map obtained earlier from getActivityMap goes stale.
     */
    private Map<String, String> activityMap = new ConcurrentHashMap<>();
    private Map<String, String> statusMap = new ConcurrentHashMap<>();
    /**
     * Keys are "ParameterSet1" to "ParameterSet3". Each inner map holds the MAPPER_ACQU_PARAMS
     * values of that group plus a "selection" entry, as read from acquparams.mdat.
     */
    private Map<String, Map<String, String>> samplingMap = new ConcurrentHashMap<>();
    /**
     * Magnet type name to value, from the [height] section of magnet.mdat. A LinkedHashMap keeps
     * the file's order.
     */
    private Map<String, String> magnetType = new LinkedHashMap<String, String>();
    /**
     * Magnet type name to a comma-separated coil list, from the [coils] section of magnet.mdat.
     * initResultsMap splits that list.
     */
    private Map<String, String> magnetCoilNames = new ConcurrentHashMap<String, String>();
    private DecomposeConfig decomConfig = new DecomposeConfig();
    /**
     * Acquisition parameter name to a three-element list [type, min, max], filled by
     * ReadTextlimit.
     */
    private Map<String, List<String>> textLimit = new ConcurrentHashMap<>();
    /**
     * "ParameterSet1" to "ParameterSet3" mapped to parameter sets that carry the sampling values
     * of that group, built by initAqcParamSetMap.
     */
    private Map<String, ParameterSet> acqParamSetMap = new HashMap<>();

    /**
     * Single shared instance. clear() resets it to null so that getInstance creates a new one.
     */
    private static MagneticDataManager manager = null;

    /**
     * At most one listener per measurement kind. A later setter call replaces the earlier
     * listener, and null means no one is notified.
     */
    private IMagneticCenterDataListener centerListener = null;
    private IMagneticAnalysisDataListener analysisListener = null;
    private IMagneticPhaseDataListener phaseListener = null;
    private IMagneticCenterDataListener fieldMapListener = null;

    /**
     * When true, ReadMagneticParams and ReadSampingParams read the workspace copies of mapper.mdat
     * and acquparams.mdat. When false, they copy the bundled defaults into the workspace and read
     * the bundled files.
     */
    private boolean flag = false;
    /**
     * Workspace directory under which every .mdat, fieldmap XML and fit_points.ini path is built.
     */
    private String filePath = "";

    /**
     * Coil whose field map is being measured. updateFieldMapDrawing uses it as both the folder
     * name and the file name.
     */
    private String currMeasurCoil = "----";

    /**
     * Upper-cased coil name to its decomposition data. The Current and Shimming Value rows are
     * appended after the coils, and the LinkedHashMap keeps that order.
     */
    private Map<String, DecomposeData> resultsMap = new LinkedHashMap<String, DecomposeData>();

    /**
     * Fit point indices for the two lines stored in fieldmap/ZX/fit_points.ini under line_one and
     * line_two.
     */
    private List<Integer> firstFitPointList = new ArrayList<Integer>();
    private List<Integer> secondFitPointList = new ArrayList<Integer>();

    /**
     * Synchronized lazy creation, so concurrent first calls build only one instance. After
     * clear(), the next call builds a new instance that rereads filePath and flag from
     * ImportMagneticManager.
     */
    public synchronized static MagneticDataManager getInstance() {
        if (manager == null)
            manager = new MagneticDataManager();
        return manager;
    }

    private MagneticDataManager() {
        // The path and flag are copied once. A later change in ImportMagneticManager does not
        // reach this instance unless setFilePath is called.
        filePath = ImportMagneticManager.getInstance().getFilePath();
        flag = ImportMagneticManager.getInstance().isFlag();

        // Order matters. ReadMagneticParams and ReadMagnetTypeParams must run before
        // initResultsMap, which looks up activityMap "magnettype" in magnetCoilNames.
        // ReadSampingParams must run before initAqcParamSetMap, which copies values out of
        // samplingMap. ReadMagnetTypeParams must run before ReadDecomposeConfig, which is passed
        // magnetType. filePath and flag are set first because every path here is built from them.
        this.ReadTextlimit();
        this.ReadMagneticParams();
        this.ReadSampingParams();
        this.ReadMagnetTypeParams();
        this.ReadDecomposeConfig();
        this.initAqcParamSetMap();
        this.initResultsMap();
        this.loadFitPoints();

    }

    /**
     * Reads fieldmap/ZX/fit_points.ini into the two fit point lists. A missing file, a null result
     * or a missing key returns early and leaves both lists empty.
     */
    private void loadFitPoints() {
        String path = filePath + File.separator + "fieldmap" + File.separator
                + "ZX" + File.separator +"fit_points.ini";
        File file = new File(path);
        if(!file.exists()){
            return ;
        }
        IniConfigIO iniConfigIO = new IniConfigIO();
        Map<String, String> fitpoints = iniConfigIO.readIniConfig(path);
        if(fitpoints == null || !fitpoints.containsKey("line_one") || !fitpoints.containsKey("line_two")){
            return ;
        }

        // Empty pieces are skipped, so "" gives an empty list and "3,7," gives [3, 7]. Pieces are
        // not trimmed, so " 7" makes Integer.valueOf throw a NumberFormatException, which is not
        // caught here.
        for(String point : fitpoints.get("line_one").split(",")){
            if(point.isEmpty()){
                continue;
            }
            this.firstFitPointList.add(Integer.valueOf(point));
        }
        for(String point : fitpoints.get("line_two").split(",")){
            if(point.isEmpty()){
                continue;
            }
            this.secondFitPointList.add(Integer.valueOf(point));
        }
    }

    /**
     * Rebuilds the coil rows from the current magnettype. It is public so it can be called again
     * after the magnet type or the coil names change. The map is cleared first, so any
     * DecomposeData held by the old rows is dropped.
     */
    public void initResultsMap() {
        resultsMap.clear();
        String[] coilNames = null;
        if (activityMap.containsKey("magnettype")) {
            String type = activityMap.get("magnettype");
            if (magnetCoilNames.containsKey(type)) {
                // Example: magnettype "A" with coils "z1,z2" gives the keys Z1 and Z2, each loaded
                // from filePath by DecomposeUtils. Entries are not trimmed, so "z1, z2" would
                // yield " Z2".
                coilNames = magnetCoilNames.get(type).split(",");
                for (int i = 0; i < coilNames.length; i++) {
                    coilNames[i] = coilNames[i].toUpperCase();
                }
            }
        }

        // If there is no magnettype entry or no coil list for that type, only the ZX coil is
        // loaded.
        if (coilNames == null) {
            coilNames = new String[1];
            coilNames[0] = "ZX";
        }
        if (coilNames != null && coilNames.length > 0) {
            for (String coilName : coilNames) {
                resultsMap.put(coilName, DecomposeUtils.loadDecomposeData(
                        coilName, filePath));
            }
        }
        // The two table rows always come last and start as empty DecomposeData on every rebuild.
        resultsMap.put(Messages.Table_Current, new DecomposeData());
        resultsMap.put(Messages.Table_Shimming_Value, new DecomposeData());
    }

    /**
     * Builds three acquisition parameter sets from the "acqupara" set of mapper.nmr. Any failure
     * to find or read that file or set is logged and returns, leaving acqParamSetMap unchanged.
     */
    private void initAqcParamSetMap() {
        // Called before the existence check on mapper.nmr in the mapper path.
        MapperManager.getInstance().copyMapperFile();
        File mapperFile = new File(SystemPathManager.getMapperPath(),
                "mapper.nmr");
        if (!mapperFile.exists()) {
            log.error("failed to get mapper.nmr file");
            return;
        }

        WorkSpace mapperWs = null;
        WnmrIn wnmrIn = new WnmrIn();
        try {
            mapperWs = wnmrIn.readWorkSpaceInNmrFile(mapperFile, "", "", false,
                    false);
        } catch (Exception e) {
            log.error("failed to read workspace in mapper nmr file ");
            return;
        }

        if (mapperWs == null) {
            log.error("mapper workspace in mapperWs");
            return;
        }

        ParameterSet acquActiveParaSet = mapperWs
                .getParameterSet("acqupara");
        if (acquActiveParaSet == null) {
            log.error("failed to get acquActiveParaSet from workspace");
            return;
        }

        try {
            ParameterSet pSet = null;
            // Each group gets its own clone, so setting values for one group does not change the
            // others. If cloning fails partway, the groups already added stay in the map.
            for (int i = 1; i <= 3; i++) {
                pSet = acquActiveParaSet.clone();
                WorkspaceManager.getInstance().addJSForPara(pSet);
                for (String paramName : IMapperConstants.MAPPER_ACQU_PARAMS) {
                    // samplingMap must already hold all three groups, which ReadSampingParams
                    // ensures by running earlier in the constructor. checkSampingParamsCorrected
                    // reports whether each group has every parameter.
                    pSet.getParameter(paramName).setValue(
                            samplingMap.get(
                                    "ParameterSet"
                                            + i).get(paramName));
                }
                acqParamSetMap.put("ParameterSet"
                        + i, pSet);
            }
        } catch (CloneNotSupportedException e) {
            log.error("failed clone with mapperWs");
            e.printStackTrace();
        }

    }

    /**
     * firtPointFreq is passed through unchanged to the chosen update method, which stores it on
     * the curve.
     */
    public void updateMapperData(List<MagneticPoint> dataList, int subType,
            double firtPointFreq) {
        // TEST_PARASET_ACQUISITION is accepted and ignored. Other undefined codes are only logged.
        switch (subType) {
        case IMapperConstants.TEST_PARASET_ACQUISITION:
            break;
        case IMapperConstants.FIRST_CENTER_MEASUREMENT:
        case IMapperConstants.NEXT_CENTER_MEASUREMENT:
            // The call goes through getInstance() rather than this. After clear(), a caller still
            // holding an old reference is routed to the current singleton.
            getInstance().updateCenterDrawing(dataList, subType, firtPointFreq);
            break;
        case IMapperConstants.FIRST_PHASE_MEASUREMENT:
        case IMapperConstants.NEXT_PHASE_MEASUREMENT:
            getInstance().updatePhaseDrawing(dataList, subType, firtPointFreq);
            break;
        case IMapperConstants.ANALYSE_MEASUREMENT:
            getInstance().updateAnalysisDrawing(dataList, firtPointFreq);
            break;
        case IMapperConstants.FIRST_FIELDMAP_MEASUREMENT:
        case IMapperConstants.SECOND_FIELDMAP_MEASUREMENT:
            getInstance().updateFieldMapDrawing(dataList, subType, firtPointFreq);
            break;
        default:
            log.error("Undefined data type :" + subType);
            break;
        }
    }

    // @1 IMagneticCenterDataListener to notify magnetic data update
    public void setUpdateCenterListener(IMagneticCenterDataListener listener) {
        // Registers the view that redraws the center curves.
        this.centerListener = listener;
    }

    /**
     * dataList holds all points received so far for this curve. Each call stores it and redraws,
     * and completion is detected when its size reaches getPointnum. For example, with 36 expected
     * points, calls 1 to 35 only redraw, and call 36 writes fieldmap/ZX/ZX-.xml or ZX+.xml and
     * reports isOver true.
     */
    public void updateCenterDrawing(List<MagneticPoint> dataList, int type,
            double firstPointFreq) {
        int size = dataList.size();
        int points = 0;
        boolean isOver = false;
        if (type == IMapperConstants.FIRST_CENTER_MEASUREMENT) {
            this.firstCenterData.setMagneticlist(dataList);
            this.firstCenterData.setFirstPointFreq(firstPointFreq);
            points = this.firstCenterData.getPointnum();

        } else if (type == IMapperConstants.NEXT_CENTER_MEASUREMENT) {
            this.nextCenterData.setMagneticlist(dataList);
            this.nextCenterData.setFirstPointFreq(firstPointFreq);
            points = this.nextCenterData.getPointnum();
        }

        // The file is written before the listener is told the curve is complete, so the listener
        // can rely on the saved file.
        if (size == points) {
            this.saveMagnetData(type, "ZX");
            isOver = true;
        }

        // An IOException from the listener is only logged. The data stays stored and saved.
        if (centerListener != null) {
            try {
                centerListener.updateMagneticLine(isOver, type);
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
    }

    // @2 IMagneticAnalysisDataListener to notify magnetic data update
    public void setUpdateAnalysisListener(
            IMagneticAnalysisDataListener listener) {
        // Registers the view that redraws the analysis curve and its table.
        this.analysisListener = listener;
    }

    /**
     * Same completion rule as the center curves, but on completion the curve is saved to the next
     * free magnetfieldmapN.xml, and the listener is told to refresh its table.
     */
    public void updateAnalysisDrawing(List<MagneticPoint> dataList,
            double firstPointFreq) {
        int size = dataList.size();
        boolean updateTable = false;

        // magnetAnalysisData must be non-null here. It is set by readMagneticData, by the setter
        // or by a completed field map.
        this.magnetAnalysisData.setMagneticlist(dataList);
        this.magnetAnalysisData.setFirstPointFreq(firstPointFreq);
        int points = this.magnetAnalysisData.getPointnum();
        if (size == points) {
            this.saveMagnetData(IMapperConstants.ANALYSE_MEASUREMENT,
                    "");

            updateTable = true;
        }

        if (analysisListener != null) {
            try {
                analysisListener.updateMagneticLine(updateTable);
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
    }

    // @3 IMagneticPhaseDataListener to notify magnetic data update
    public void setUpdatePhaseListener(IMagneticPhaseDataListener listener) {
        // Registers the view that redraws the phase curves.
        this.phaseListener = listener;
    }

    /**
     * Same flow as updateCenterDrawing for the phase curves. The completed files are
     * fieldmap/X1/X1-.xml and X1+.xml.
     */
    public void updatePhaseDrawing(List<MagneticPoint> dataList, int type,
            double firstPointFreq) {
        int size = dataList.size();
        boolean isOver = false;
        int points = 0;

        if (type == IMapperConstants.FIRST_PHASE_MEASUREMENT) {
            this.firstPhaseData.setMagneticlist(dataList);
            this.firstPhaseData.setFirstPointFreq(firstPointFreq);
            points = this.firstPhaseData.getPointnum();

        } else if (type == IMapperConstants.NEXT_PHASE_MEASUREMENT) {
            this.nextPhaseData.setMagneticlist(dataList);
            this.nextPhaseData.setFirstPointFreq(firstPointFreq);
            points = this.nextPhaseData.getPointnum();
        }

        if (size == points) {
            this.saveMagnetData(type, "X1");
            isOver = true;
        }

        if (phaseListener != null) {
            try {
                phaseListener.updateMagneticLine(isOver, type);
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
    }

    // @4 IMagneticCenterDataListener to notify magnetic data update
    public void setUpdateFieldMapListener(IMagneticCenterDataListener listener) {
        // Registers the view for field-map curves. It uses the center listener interface and
        // passes the measurement type along.
        this.fieldMapListener = listener;
    }

    /**
     * Same flow as the center curves, but the target folder depends on currMeasurCoil and a
     * completed curve also becomes the analysis curve.
     */
    public void updateFieldMapDrawing(List<MagneticPoint> dataList, int type,
            double firstPointFreq) {
        int size = dataList.size();
        int points = 0;
        boolean isOver = false;
        if (type == IMapperConstants.FIRST_FIELDMAP_MEASUREMENT) {
            this.firstFieldMapData.setMagneticlist(dataList);
            this.firstFieldMapData.setFirstPointFreq(firstPointFreq);
            points = this.firstFieldMapData.getPointnum();

        } else if (type == IMapperConstants.SECOND_FIELDMAP_MEASUREMENT) {
            this.secondFieldMapData.setMagneticlist(dataList);
            this.secondFieldMapData.setFirstPointFreq(firstPointFreq);
            points = this.secondFieldMapData.getPointnum();
        }

        if (size == points) {
            // The file name comes from currMeasurCoil. For example, coil "Z2" with
            // SECOND_FIELDMAP_MEASUREMENT is saved as fieldmap/Z2/Z2+.xml. The coil must be set
            // before acquisition, otherwise the default "----" is used as the folder and file name.
            this.saveMagnetData(type, currMeasurCoil);
            isOver = true;

            // This assigns the same object, not a copy. Later ANALYSE updates therefore modify
            // this field-map curve too, and an ANALYSE save writes it out as magnetfieldmapN.xml.
            if (type == IMapperConstants.FIRST_FIELDMAP_MEASUREMENT)
                this.magnetAnalysisData = this.firstFieldMapData;
            else if (type == IMapperConstants.SECOND_FIELDMAP_MEASUREMENT)
                this.magnetAnalysisData = this.secondFieldMapData;
        }

        if (fieldMapListener != null) {
            try {
                fieldMapListener.updateMagneticLine(isOver, type);
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
    }

    // 读写参数
    private void ReadTextlimit() {
        // For each acquisition parameter in the configured ACQU set, records its type name and its
        // "min" and "max" attributes. min or max is null when the attribute is absent. If the set
        // is null, the method returns and textLimit stays empty.
        textLimit.clear();

        String[] samplinglabel = IMapperConstants.MAPPER_ACQU_PARAMS;

        try {
            ParameterSet parameterSet = WorkspaceManager.getInstance()
                    .getConfigParas(CommonStruct.ParaType.ACQU);
            if (parameterSet == null) {
                log.error("acqu parameterSet is null");
                return;
            }
            ParameterSet cloneParamSet = parameterSet.clone();

            for (String s : samplinglabel) {
                // ppthr is not read from the parameter set. It always gets the fixed limits added
                // after the loop.
                if ("ppthr".equals(s))
                    continue;
                Parameter param = cloneParamSet.getParameter(s);
                if (param == null) {
                    // A parameter missing from the set is skipped, so it gets no limits entry.
                    log.debug(s + "'s paramter is null");
                    continue;
                }

                Map<String, String> map = param.getAttributes();
                List<String> list = new ArrayList<>();
                String type = param.getType().toString();
                String min = map.get("min");
                String max = map.get("max");
                list.add(type);
                list.add(min);
                list.add(max);
                textLimit.put(s, list);
            }

            List<String> threshold = new ArrayList<>();
            threshold.add("real");
            threshold.add("0");
            threshold.add("100000");
            textLimit.put(
                    "ppthr", threshold);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The filePath parameter is the XML file to load, not the workspace field. A null load result
     * is still assigned, so a failed read clears the curve previously held for that state and
     * returns false. For an unknown state the loaded curve is discarded, but the method still
     * returns true if loading worked.
     */
    public boolean readMagneticData(String filePath, int state) {
        MagneticData magneticData = IOUtils.loadMagneticData(filePath);
        if (state == IMapperConstants.ANALYSE_MEASUREMENT) {
            this.magnetAnalysisData = magneticData;
        } else if (state == IMapperConstants.FIRST_CENTER_MEASUREMENT) {
            this.firstCenterData = magneticData;
        } else if (state == IMapperConstants.NEXT_CENTER_MEASUREMENT) {
            this.nextCenterData = magneticData;
        } else if (state == IMapperConstants.FIRST_PHASE_MEASUREMENT) {
            this.firstPhaseData = magneticData;
        } else if (state == IMapperConstants.NEXT_PHASE_MEASUREMENT) {
            this.nextPhaseData = magneticData;
        } else if (state == IMapperConstants.FIRST_FIELDMAP_MEASUREMENT) {
            this.firstFieldMapData = magneticData;
        } else if (state == IMapperConstants.SECOND_FIELDMAP_MEASUREMENT) {
            this.secondFieldMapData = magneticData;
        } else
            log.error("读取图像参数配置xml文件不存在此类型");

        if (magneticData == null)
            return false;

        return true;
    }

    /**
     * Builds only the center and phase differences from the first and next curves. Field-map
     * curves are not involved, and diffFieldMapData is not set here.
     */
    public void initDiffFieldMap() {
        this.minusCenterData = MagnetViewUtil.differenceMagnetData(
                this.firstCenterData, this.nextCenterData);
        this.minusPhaseData = MagnetViewUtil.differenceMagnetData(
                this.firstPhaseData, this.nextPhaseData);
    }

    /**
     * Any exception is only logged. activityMap has already been cleared, so it stays empty in
     * that case.
     */
    public void ReadMagneticParams() {
        activityMap.clear();

        String mapperpath = null;
        try {
            if (flag)
                mapperpath = filePath + "//mapper.mdat";
            else {
                mapperpath = FileLocator.toFileURL(
                        Platform.getBundle("com.solrotra.nmr.mapper")
                                .getResource(
                                        "/config/mapper.mdat"))
                        .getPath();
                // The default is copied into the workspace, but activityMap is read from the
                // bundled file itself.
                IOUtils.copyFile(mapperpath, filePath + "//mapper.mdat");
            }

            IniConfigIO iniConfigIO = new IniConfigIO();
            activityMap = iniConfigIO.readIniConfig(mapperpath);
        } catch (Exception e) {
            log.error("failed read " + mapperpath);
        }
    }

    /**
     * Rereads the workspace mapper.mdat regardless of flag, for example after saveMagnetParams
     * wrote it. Exceptions from reading are not caught here.
     */
    public void updateMagneticParams() {
        activityMap.clear();

        String mapperpath = null;
        mapperpath = filePath + "//mapper.mdat";
        IniConfigIO iniConfigIO = new IniConfigIO();
        activityMap = iniConfigIO.readIniConfig(mapperpath);
    }

    /**
     * Loads only once. Once samplingMap has any group, later calls return at once, so changes made
     * to acquparams.mdat on disk are not picked up by this instance.
     */
    public void ReadSampingParams() {
        if (!samplingMap.isEmpty())
            return;

        String acquparamspath = null;
        if (flag)
            acquparamspath = filePath + "//acquparams.mdat";
        else {
            try {
                acquparamspath = FileLocator
                        .toFileURL(
                                Platform.getBundle(
                                        "com.solrotra.nmr.mapper")
                                        .getResource(
                                                "/config/acquparams.mdat"))
                        .getPath();
            } catch (IOException e) {
                // If the bundled path cannot be resolved, acquparamspath stays null and is still
                // passed to copyFile and readSamplingMapFile.
                e.printStackTrace();
            }
            IOUtils.copyFile(acquparamspath, filePath + "//acquparams.mdat");
        }

        readSamplingMapFile(acquparamspath);
    }

    /**
     * Returns false on the first missing group or parameter and logs it. readSamplingMapFile
     * creates all three group maps even when a section is absent, so a file without
     * [ParameterSet2] fails on that group's first parameter lookup.
     */
    public boolean checkSampingParamsCorrected() {
        ReadSampingParams();
        String groupName = "ParameterSet";
        for (int i = 1; i <= 3; i++) {
            if (samplingMap.get(groupName + i) == null) {
                log.error(groupName + i + " not find");
                return false;
            }

            for (String name : IMapperConstants.MAPPER_ACQU_PARAMS) {
                if (samplingMap.get(groupName + i).get(name) == null) {
                    log.error(groupName + i + name + " not find");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Copies only the MAPPER_ACQU_PARAMS keys and "selection" from sections ParameterSet1 to
     * ParameterSet3 into samplingMap. A null parameter value is skipped, while "selection" is
     * stored even when it is null. A read failure is logged and returns false.
     */
    private boolean readSamplingMapFile(String filePath) {
        IniConfigIO iniConfigIO = new IniConfigIO();

        try {
            LinkedHashMap<String, NMRProperties> data = iniConfigIO
                    .read(filePath);

            String currGroupName = "";
            NMRProperties temp = null;
            String value = "";
            for (int i = 1; i <= 3; i++) {
                currGroupName = "ParameterSet"
                        + i;
                // Group maps are created before the section lookup, so every group exists
                // afterwards even when the file lacks its section.
                if (!samplingMap.containsKey(currGroupName))
                    samplingMap.put(currGroupName, new HashMap<String, String>());

                temp = data.get(currGroupName);
                if (temp == null) {
                    log.warn("no parameterSet named " + currGroupName);
                    continue;
                }
                for (String paramName : IMapperConstants.MAPPER_ACQU_PARAMS) {
                    value = temp.get(paramName);
                    if (null != value)
                        samplingMap.get(currGroupName).put(paramName, value);
                }

                samplingMap.get(currGroupName).put(
                        "selection",
                        temp.get("selection"));
            }
        } catch (IOException e) {
            log.error("faild to read file: " + filePath);
            return false;
        }

        return true;
    }

    /**
     * Reads the workspace magnet.mdat, or copies the bundled default when it is absent and reads
     * the bundled file. A missing [height] or [coils] section causes an exception that the catch
     * only logs. magnetType is then left empty or partly filled.
     */
    public void ReadMagnetTypeParams() {
        magnetType.clear();

        try {
            String magnetpath = filePath + File.separator
                    + "magnet.mdat";
            File file = new File(magnetpath);
            if (!file.exists()) {
                try {
                    magnetpath = FileLocator
                            .toFileURL(
                                    Platform.getBundle(
                                            "com.solrotra.nmr.mapper")
                                            .getResource(
                                                    "/config/magnet.mdat"))
                            .getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                IOUtils.copyFile(magnetpath, filePath + "//magnet.mdat");
            }

            IniConfigIO iniConfigIO = new IniConfigIO();
            LinkedHashMap<String, NMRProperties> data = iniConfigIO
                    .read(magnetpath);

            NMRProperties height = data
                    .get("height");
            NMRProperties coils = data.get("coils");// NOTE 线圈

            for (String typeName : height.keySet())
                magnetType.put(typeName, height.get(typeName));
            // magnetCoilNames is never cleared, so repeated calls only add or overwrite entries.
            for (String typeName : coils.keySet())
                magnetCoilNames.put(typeName, coils.get(typeName));
        } catch (Exception e) {
            log.error("failed read MagnetTypeParams");
        }
    }

    /**
     * Falls back to the bundled decomposition.mdat in the same way as ReadMagnetTypeParams. The
     * loaded config depends on magnetType, so ReadMagnetTypeParams must have run first.
     */
    public void ReadDecomposeConfig() {
        String decConfigpath = filePath + File.separator
                + "decomposition.mdat";
        File file = new File(decConfigpath);
        if (!file.exists()) {
            try {
                decConfigpath = FileLocator
                        .toFileURL(
                                Platform.getBundle(
                                        "com.solrotra.nmr.mapper")
                                        .getResource(
                                                "/config/decomposition.mdat"))
                        .getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            IOUtils.copyFile(decConfigpath, filePath + "//decomposition.mdat");
        }
        decomConfig = DecomposeUtils.loadDecomposeConfig(decConfigpath,
                magnetType);
    }

    /**
     * Resolves the target file from the state. Center and phase curves always go to the ZX and X1
     * folders. Only the two field-map states use coilName, and ANALYSE ignores it. The result of
     * the write is reported through NMRLog.
     */
    public void saveMagnetData(int state, String coilName) {
        MagneticData magneticData = null;
        String path = filePath + File.separator + "fieldmap" + File.separator;

        if (state == IMapperConstants.FIRST_CENTER_MEASUREMENT) {
            magneticData = this.firstCenterData;
            path = path + "ZX" + File.separator + "ZX-"
                    + ".xml";
        } else if (state == IMapperConstants.NEXT_CENTER_MEASUREMENT) {
            magneticData = this.nextCenterData;
            path = path + "ZX" + File.separator + "ZX+"
                    + ".xml";
        } else if (state == IMapperConstants.FIRST_PHASE_MEASUREMENT) {
            magneticData = this.firstPhaseData;
            path = path + "X1" + File.separator + "X1-"
                    + ".xml";
        } else if (state == IMapperConstants.NEXT_PHASE_MEASUREMENT) {
            magneticData = this.nextPhaseData;
            path = path + "X1" + File.separator + "X1+"
                    + ".xml";
        } else if (state == IMapperConstants.FIRST_FIELDMAP_MEASUREMENT) {
            magneticData = this.firstFieldMapData;
            path = path + coilName + File.separator + coilName + "-"
                    + ".xml";
        } else if (state == IMapperConstants.SECOND_FIELDMAP_MEASUREMENT) {
            magneticData = this.secondFieldMapData;
            path = path + coilName + File.separator + coilName + "+"
                    + ".xml";
        } else if (state == IMapperConstants.ANALYSE_MEASUREMENT) {
            magneticData = this.magnetAnalysisData;
            // Example: with magnetfieldmap1.xml and magnetfieldmap2.xml present, the loop picks
            // magnetfieldmap3.xml, so earlier analysis files are never overwritten.
            path = path + "magnetfieldmap";
            File file = null;
            // first free numbered file name
            for (int i = 1;; i++) {
                file = new File(path + i + ".xml");
                if (!file.exists()) {
                    path = file.getAbsolutePath();
                    break;
                }
            }
        } else
            log.error("不保存其他类型曲线数据");

        boolean result = IOUtils.saveMagneticDataToFile(path, magneticData);
        if (result) {
            NMRLog.info(Messages.Save_Magnetic_Field_Parameters_Succeeded);
        } else {
            NMRLog.error(Messages.Save_Magnetic_Field_Parameters_Failed);
        }
    }

    /**
     * Writes a fixed set of activityMap keys into the [height] and [actuator] sections of the
     * workspace mapper.mdat. Other keys in activityMap are not written.
     */
    public void saveMagnetParams() {
        IniConfigIO iniConfigIO = new IniConfigIO();
        LinkedHashMap<String, NMRProperties> specInfo = new LinkedHashMap<String, NMRProperties>();

        NMRProperties height = new NMRProperties();
        height.put("magnettype",
                activityMap.get("magnettype"));
        height.put("magnetcenter",
                activityMap.get("magnetcenter"));
        height.put("spacer",
                activityMap.get("spacer"));
        specInfo.put("height", height);

        NMRProperties actuator = new NMRProperties();
        actuator.put("initialposition",
                activityMap.get("initialposition"));
        actuator.put("initialphase",
                activityMap.get("initialphase"));
        actuator.put("pointsnumber",
                activityMap.get("pointsnumber"));
        actuator.put("trajectorylength",
                activityMap.get("trajectorylength"));
        actuator.put("offset",
                activityMap.get("offset"));
        // radius is written only when present, so a file without it stays without it.
        if (activityMap.containsKey("radius"))
            actuator.put("radius",
                    activityMap.get("radius"));
        specInfo.put("actuator", actuator);

        iniConfigIO.write(getFilePath() + "//mapper.mdat",
                specInfo);
    }

    /**
     * Writes the in-memory decomConfig, as set by ReadDecomposeConfig or setDecomConfig, to the
     * workspace decomposition.mdat.
     */
    public void saveDecompositionFile() {
        String decConfigpath = filePath + File.separator
                + "decomposition.mdat";
        DecomposeUtils.saveDecomposeConfigFile(decConfigpath, decomConfig);
    }

    /**
     * Writes all three groups, each with its acquisition parameters and "selection", to
     * acquparams.mdat. Every group map must exist in samplingMap, as readSamplingMapFile ensures.
     */
    public void saveSamplingParams() {
        IniConfigIO iniConfigIO = new IniConfigIO();
        LinkedHashMap<String, NMRProperties> specInfo = new LinkedHashMap<String, NMRProperties>();

        String groupName = "";
        for (int i = 1; i <= 3; i++) {
            groupName = "ParameterSet" + i;

            NMRProperties property = new NMRProperties();

            for (String paramName : IMapperConstants.MAPPER_ACQU_PARAMS) {
                property.put(paramName, samplingMap.get(groupName).get(
                        paramName));
            }

            property.put("selection",
                    samplingMap.get(groupName).get(
                            "selection"));

            specInfo.put(groupName, property);
        }

        iniConfigIO.write(
                getFilePath() + "//acquparams.mdat",
                specInfo);
    }

    /**
     * A null list is replaced by an empty one. The lists are kept by reference, so later changes
     * by the caller show up in the getters but are not written to disk.
     */
    public void saveFitPoints(List<Integer> firstFitPointList,
                              List<Integer> secondFitPointList) {
        if(firstFitPointList == null)
            firstFitPointList = new ArrayList<>();
        if(secondFitPointList == null)
            secondFitPointList = new ArrayList<>();

        this.firstFitPointList = firstFitPointList;
        this.secondFitPointList = secondFitPointList;

        StringBuilder sb = new StringBuilder();
        // Comma-joins without a trailing comma: [3, 7, 12] gives "3,7,12", and an empty list gives
        // "". loadFitPoints reads "" back as an empty list.
        for (int i = 0; i < firstFitPointList.size(); i++) {
            if (i < firstFitPointList.size() - 1) {
                sb.append(firstFitPointList.get(i) + ",");
            } else {
                sb.append(firstFitPointList.get(i));
            }
        }
        String lineOne = sb.toString();

        sb = new StringBuilder();
        for (int i = 0; i < secondFitPointList.size(); i++) {
            if (i < secondFitPointList.size() - 1) {
                sb.append(secondFitPointList.get(i) + ",");
            } else {
                sb.append(secondFitPointList.get(i));
            }
        }
        String lineTwo = sb.toString();

        IniConfigIO iniConfigIO = new IniConfigIO();
        LinkedHashMap<String, NMRProperties> fitLine =
                new LinkedHashMap<String, NMRProperties>();

        NMRProperties fitPoints = new NMRProperties();
        fitPoints.put("line_one", lineOne);
        fitPoints.put("line_two", lineTwo);
        // Written under the Fit_Line section of the same ZX file that loadFitPoints reads.
        fitLine.put("Fit_Line", fitPoints);

        String path = filePath + File.separator + "fieldmap" +File.separator
                + "ZX" + File.separator +"fit_points.ini";

        iniConfigIO.write(path,fitLine);
    }

    /**
     * Detaches this instance. manager becomes null so the next getInstance builds a new one. Code
     * still holding this reference sees null activity, status, sampling and magnet-type maps. The
     * fit lists are cleared in place, so lists obtained earlier from the getters are emptied too.
     */
    public void clear() {
        this.magnetAnalysisData = null;
        this.firstCenterData = null;
        this.nextCenterData = null;
        this.minusCenterData = null;
        this.firstPhaseData = null;
        this.nextPhaseData = null;
        this.minusPhaseData = null;
        this.activityMap = null;
        this.statusMap = null;
        this.samplingMap = null;
        this.magnetType = null;
        this.firstFitPointList.clear();
        this.secondFitPointList.clear();
        this.removeAllListener();
        manager = null;
    }

    /**
     * After this, the update methods still store and save curves but notify no view.
     */
    public void removeAllListener() {
        this.centerListener = null;
        this.analysisListener = null;
        this.phaseListener = null;
        this.fieldMapListener = null;
    }

    /**
     * Returns the live map. Edits to it change what saveMagnetParams writes and what
     * initResultsMap reads.
     */
    public Map<String, String> getActivityMap() {
        return activityMap;
    }

    public Map<String, String> getStatusMap() {
        return statusMap;
    }

    /**
     * Returns the live map. Edits to it are what saveSamplingParams writes and what
     * checkSampingParamsCorrected checks.
     */
    public Map<String, Map<String, String>> getSamplingMap() {
        return samplingMap;
    }

    public Map<String, String> getMagnetType() {
        return magnetType;
    }

    public Map<String, List<String>> getTextlimit() {
        return textLimit;
    }

    /**
     * May be the same object as one of the field-map curves, as described at
     * updateFieldMapDrawing.
     */
    public MagneticData getMagnetAnalysisData() {
        return magnetAnalysisData;
    }

    public void setMagnetAnalysisData(MagneticData magnetAnalysisData) {
        this.magnetAnalysisData = magnetAnalysisData;
    }

    public MagneticData getFirstCenterData() {
        return firstCenterData;
    }

    public void setFirstCenterData(MagneticData firstMagnetData) {
        this.firstCenterData = firstMagnetData;
    }

    public MagneticData getNextCenterData() {
        return nextCenterData;
    }

    public void setNextCenterData(MagneticData nextMagnetData) {
        this.nextCenterData = nextMagnetData;
    }

    public MagneticData getMinusCenterData() {
        return minusCenterData;
    }

    public void setMinusCenterData(MagneticData MinusCenterData) {
        this.minusCenterData = MinusCenterData;
    }

    public MagneticData getFirstPhaseData() {
        return firstPhaseData;
    }

    public void setFirstPhaseData(MagneticData firstPhaseData) {
        this.firstPhaseData = firstPhaseData;
    }

    public MagneticData getNextPhaseData() {
        return nextPhaseData;
    }

    public void setNextPhaseData(MagneticData nextPhaseData) {
        this.nextPhaseData = nextPhaseData;
    }

    public MagneticData getMinusPhaseData() {
        return minusPhaseData;
    }

    public void setMinusPhaseData(MagneticData MinusPhaseData) {
        this.minusPhaseData = MinusPhaseData;
    }

    public MagneticData getFirstFieldMapData() {
        return firstFieldMapData;
    }

    public void setFirstFieldMapData(MagneticData firstFieldMapData) {
        this.firstFieldMapData = firstFieldMapData;
    }

    public MagneticData getSecondFieldMapData() {
        return secondFieldMapData;
    }

    public void setSecondFieldMapData(MagneticData secondFieldMapData) {
        this.secondFieldMapData = secondFieldMapData;
    }

    public MagneticData getDiffFieldMapData() {
        return diffFieldMapData;
    }

    public void setDiffFieldMapData(MagneticData diffFieldMapData) {
        this.diffFieldMapData = diffFieldMapData;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Changes only where later reads and writes go. Configuration that is already loaded is not
     * reread.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Map<String, ParameterSet> getAcqParamSetMap() {
        return acqParamSetMap;
    }

    public void setAcqParamSetMap(Map<String, ParameterSet> acqParamSetMap) {
        this.acqParamSetMap = acqParamSetMap;
    }

    public DecomposeConfig getDecomConfig() {
        return decomConfig;
    }

    public void setDecomConfig(DecomposeConfig decomConfig) {
        this.decomConfig = decomConfig;
    }

    public Map<String, String> getMagnetCoilNames() {
        return magnetCoilNames;
    }

    /**
     * initResultsMap must be called again for the results rows to follow the new coil names.
     */
    public void setMagnetCoilNames(Map<String, String> magnetCoilNames) {
        this.magnetCoilNames = magnetCoilNames;
    }

    public String getCurrMeasurCoil() {
        return currMeasurCoil;
    }

    /**
     * Must be set before a field-map acquisition completes, because the save uses it as the folder
     * and file name.
     */
    public void setCurrMeasurCoil(String currMeasurCoil) {
        this.currMeasurCoil = currMeasurCoil;
    }

    public Map<String, DecomposeData> getResultsMap() {
        return resultsMap;
    }

    /**
     * The next initResultsMap clears the map passed in here and refills it.
     */
    public void setResultsMap(Map<String, DecomposeData> resultsMap) {
        this.resultsMap = resultsMap;
    }

    public List<Integer> getFirstFitPointList() {
        return firstFitPointList;
    }

    /**
     * Only replaces the in-memory list. saveFitPoints is what persists fit points.
     */
    public void setFirstFitPointList(List<Integer> firstFitPointList) {
        this.firstFitPointList = firstFitPointList;
    }

    public List<Integer> getSecondFitPointList() {
        return secondFitPointList;
    }

    public void setSecondFitPointList(List<Integer> secondFitPointList) {
        this.secondFitPointList = secondFitPointList;
    }
}
