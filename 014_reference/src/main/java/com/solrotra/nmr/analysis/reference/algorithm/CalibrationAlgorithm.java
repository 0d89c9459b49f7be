/*
 * Computes chemical-shift reference offsets ("reffrq" values) for each dimension of a workspace
 * and writes them back to both its active ("procpara") and status ("procparas") processing
 * parameter sets. There are three public entry points. Auto calibration derives offsets from
 * acquisition frequencies, pick-peak calibration shifts the stored offsets by what the algorithm
 * service finds in the spectrum, and correct calibration shifts them by the difference between two
 * solvents' shifts. Each public method loops over dimensions and calls a private per-dimension
 * overload, stopping at the first failure. The remaining helpers read scalar or array parameters
 * tolerantly, create missing "reffrq"/"referred" parameters and initialise or list the reference
 * parameters.
 */
package com.solrotra.nmr.analysis.reference.algorithm;

import com.solrotra.nmr.analysis.reference.Activator;
import com.solrotra.nmr.analysis.reference.others.Messages;
import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.util.ChemicalShiftUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.common.utils.StringUtils;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calculate calibration algorithm
 */
public class CalibrationAlgorithm {

    /**
     * 3D/2D/1D auto calibration
     */
    public static boolean autoCalibration(WorkSpace ws, String solvent) {
        // Runs the D3 pass first (only for 3D and higher data), then D1, then D2 (only for 2D and
        // higher). Any failed pass logs the localized message and returns false, leaving earlier
        // passes' writes in place.
        NmrDPLog.proLogger().debug("***Calculate calibration begin***");
        if (null == ws) {
            NmrDPLog.proLogger().error("Input ws is null!");
            return false;
        }
        if (ws.getDimension().ordinal() >= Dimension.DIM_3.ordinal()
                && !autoCalibration(ws, DimensionType.D3, solvent)) {
            NmrDPLog.doubleProError(Messages.AutoCalibrateProcess_autoCalibrateFailed1);
            return false;
        }
        if (!autoCalibration(ws, DimensionType.D1, solvent)) {
            NmrDPLog.doubleProError(Messages.AutoCalibrateProcess_autoCalibrateFailed1);
            return false;
        }
        if (ws.getDimension().ordinal() >= Dimension.DIM_2.ordinal()
                && !autoCalibration(ws, DimensionType.D2, solvent)) {
            NmrDPLog.doubleProError(Messages.AutoCalibrateProcess_autoCalibrateFailed1);
            return false;
        }
        NmrDPLog.proLogger().debug("***Calculate Calibration end***");
        return true;
    }

    /**
     * single dimension auto calibration
     */
    private static boolean autoCalibration(WorkSpace ws, DimensionType dim, String solvent) {
        // check ws
        if (null == ws) {
            NmrDPLog.proLogger().error("Input ws is null!");
            return false;
        }

        // get paras set
        ParameterSet activeProc = ws.getParameterSet("procpara");
        ParameterSet statusProc = ws.getParameterSet("procparas");
        ParameterSet statusAcqu = ws.getParameterSet("acquparas");
        if (null == activeProc || null == statusProc || null == statusAcqu) {
            NmrDPLog.proLogger().error("Get paras set from ws failed!");
            return false;
        }

        // get paras value
        int currChannel = ws.getCurrchannel();
        // The suffixes select which channel and dimension copy of "sw", "frqb", "sfrq" and "nuc"
        // is read. Sweep width uses a different suffix rule from the nucleus-based parameters.
        String swAppend = ParameterManager.getSpecialAcquName(currChannel, dim);
        String nucAppend = ParameterManager.getNucAppendName(currChannel, dim, ws.getDimFns(ParaStatus.STATUS));

        double bf1;
        double sw;
        double sfo1[];
        try {
            // get paras
            bf1 = getSingleDoubleParaValue(statusAcqu, "frqb" + nucAppend);
            sw = getSingleDoubleParaValue(statusAcqu, "sw" + swAppend);

            sfo1 = getArrayDoubleParaValue(statusAcqu, "sfrq" + nucAppend);
            // The converted nucleus string is not kept; only a failure inside these calls reaches
            // the catch.
            StringUtils.changeCharaterNum(ParamSetUtils.getStrParamter(statusAcqu, "nuc" + nucAppend));
        } catch (Exception e) {
            NmrDPLog.proLogger().error("Get require paras failed!");
            return false;
        }

        // For this vendor the base frequency is scaled down by the solvent's H1 shift, in ppm,
        // whatever the dimension. Example: bf1 = 400.0 MHz and shift 7.26 gives 400 / 1.00000726 ≈
        // 399.997096 MHz.
        if (ws.getVendor().equals(DataVendor.SPINSTUDIO)) {
            final String nuclear = "H1";
            double chemicalShift = ChemicalShiftUtil.getInstance().getChemicalShift(solvent, nuclear);

            bf1 /= (1 + chemicalShift / 1000000);
        }

        // calculate auto calibration
        double mhz0ppm = bf1;
        Double[] offset = null;
        String pulName = ws.getParameter(ParaStatus.STATUS, ParaType.ACQU, "pulseseq").getStringValue();
        // For pulse sequences containing "2dj_qf", the indirect dimensions get one offset equal to
        // half the sweep width (sw = 50 gives 25), and the frequencies are not used.
        if (pulName.contains("2dj_qf") && (dim == DimensionType.D2 || dim == DimensionType.D3)) {
            offset = new Double[1];
            offset[0] = sw / 2;
        } else {
            // A zero base frequency would divide by zero in calOffset, and a null frequency array
            // means the parameter could not be read.
            if (null == sfo1 || 0 == mhz0ppm) {
                NmrDPLog.proLogger().error("Get require paras failed!");
                return false;
            }
            // One offset is produced per transmitter frequency entry, so an arrayed "sfrq" yields
            // an arrayed "reffrq" of the same length.
            int arraySize = sfo1.length;
            offset = new Double[arraySize];
            for (int i = 0; i < arraySize; i++) {
                offset[i] = calOffset(sfo1[i], mhz0ppm, sw);
            }
        }

        // validate paras
        validateRefFreqParam(0, activeProc, statusProc);
        validateRefedParam("true", activeProc, statusProc);

        // set paras back to ws
        String procAppend = ParameterManager.getProcAppendName(dim);
        // The dimension suffix picks "reffrq", "reffrq1" or "reffrq2". The "referred" flag is then
        // reset to "false".
        ParamSetUtils.setParameter(activeProc, statusProc, "reffrq" + procAppend, offset);
        ParamSetUtils.setParameter(activeProc, statusProc, "referred", "false");

        return true;
    }

    /**
     * 3D/2D/1D pick peak calibration
     */
    public static boolean pickpeakCalibration(WorkSpace ws, String solvent, boolean useDefaultChemicalShift) {
        // Data of 3D or more is rejected outright. Otherwise D1 is calibrated, then D2 for 2D
        // data.
        NmrDPLog.proLogger().debug("***pick peak Calibration begin***");
        if (null == ws) {
            NmrDPLog.proLogger().error("Input ws is null!");
            return false;
        }

        if (ws.getDimension().ordinal() >= Dimension.DIM_3.ordinal()) {
            return false;
        }

        if (!pickpeakCalibration(ws, DimensionType.D1, solvent, useDefaultChemicalShift)) {
            NmrDPLog.proLogger().error("Failed for pick peak calibration in first dim!");
            return false;
        }

        if (ws.getDimension().ordinal() >= Dimension.DIM_2.ordinal()
                && !pickpeakCalibration(ws, DimensionType.D2, solvent, useDefaultChemicalShift)) {
            NmrDPLog.proLogger().error("Failed for pick peak calibration in second dim!");
            return false;
        }

        NmrDPLog.proLogger().debug("***pick peak Calibration end***");
        return true;
    }

    /**
     * single dimension pickpeak calibration
     */
    private static boolean pickpeakCalibration(WorkSpace ws, DimensionType dim, String solvent,
            boolean useDefaultChemicalShift) {
        // check ws
        if (null == ws) {
            NmrDPLog.proLogger().error("Input ws is null!");
            return false;
        }

        // get paras set
        ParameterSet activeProc = ws.getParameterSet("procpara");
        ParameterSet statusProc = ws.getParameterSet("procparas");
        ParameterSet statusAcqu = ws.getParameterSet("acquparas");
        if (null == activeProc || null == statusProc || null == statusAcqu) {
            NmrDPLog.proLogger().error("Get paras set from ws failed!");
            return false;
        }

        // A "dimension" entry in the acquisition set is required even though its value is not read
        // here.
        if (!statusAcqu.contains("dimension")) {
            NmrDPLog.proLogger().error("Get para dimension failed!");
            return false;
        }

        SpectrumData specData = ws.getSpectrumData();
        if (null == specData) {
            NmrDPLog.proLogger().error("Get spec data failed!");
            return false;
        }

        String pulName = ws.getParameter(ParaStatus.STATUS, ParaType.ACQU, "pulseseq").getStringValue();
        // The indirect dimensions of "2dj_qf" data are reported as success with no change, because
        // auto calibration already fixed them at half the sweep width.
        if (pulName.contains("2dj_qf") && (dim == DimensionType.D2 || dim == DimensionType.D3)) {
            return true;
        }

        // get paras value
        int currChannel = ws.getCurrchannel();
        String swAppend = ParameterManager.getSpecialAcquName(currChannel, dim);
        String nucAppend = ParameterManager.getNucAppendName(currChannel, dim, ws.getDimFns(ParaStatus.STATUS));
        String procAppend = ParameterManager.getProcAppendName(dim);

        double sw = 0;
        String nuclear;
        double[] offsetArray = null;
        try {
            // get paras
            sw = getSingleDoubleParaValue(statusAcqu, "sw" + swAppend);
            // Starts from the currently stored offsets, so this pass refines whatever auto or
            // earlier calibration wrote rather than recomputing them.
            offsetArray = getArrayDoubleParaValue(statusProc, "reffrq" + procAppend);
            nuclear = StringUtils.changeCharaterNum(ParamSetUtils.getStrParamter(statusAcqu, "nuc" + nucAppend));
        } catch (Exception e) {
            NmrDPLog.proLogger().error("Get require paras failed!");
            return false;
        }

        // only H1 and C13 spectra are calibrated by peak picking
        if (!"H1".equals(nuclear) && !"C13".equals(nuclear)) {
            return true;
        }

        // The algorithm receives a two-row array in which only row 0 is filled, plus a flag of 1
        // for a single trace or 2 for a projection.
        float[][] spec = null;
        int dimension = 1;// 维数
        if (dim == DimensionType.D1) {
            // A 1D processed spectrum is passed as its first trace. A 2D spectrum's first
            // dimension is taken from its horizontal projection of positive intensities.
            if (ws.getDimension(ParaType.PROC) == Dimension.DIM_1) {
                spec = specData.getTrace(0).getTraceData();
                dimension = 1;
            } else if (ws.getDimension(ParaType.PROC) == Dimension.DIM_2) {
                SpectrumData specCppy = null;
                try {
                    // The projection is computed on a clone when cloning is supported, and falls
                    // back to the live spectrum otherwise.
                    specCppy = (SpectrumData) specData.clone();
                } catch (CloneNotSupportedException e) {
                    specCppy = specData;
                }

                float[] modelData = new float[specCppy.getPointNum()];
                float[] maxMin = { Float.MIN_VALUE, Float.MAX_VALUE };
                float[] datas = DiagDataUtils2D.calInHorizontalProjectionDatas(specCppy, 2, modelData, maxMin,
                        ContourUtil.Sign.POSITIVE);
                spec = new float[2][datas.length];
                spec[0] = datas;
                dimension = 2;
            }
        } else if (dim == DimensionType.D2 || dim == DimensionType.D3) {
            // The indirect dimension uses the vertical projection, whose working buffer is sized
            // by the trace count rather than the point count.
            SpectrumData specCppy = null;
            try {
                specCppy = (SpectrumData) specData.clone();
            } catch (CloneNotSupportedException e) {
                specCppy = specData;
            }

            float[] modelData = new float[specData.getTraceNum()];
            float[] maxMin = { Float.MIN_VALUE, Float.MAX_VALUE };
            float[] datas = DiagDataUtils2D.calInVerticalProjectionDatas(specCppy, 2, modelData, maxMin,
                    ContourUtil.Sign.POSITIVE);

            // reverse data
            spec = new float[2][datas.length];
            float[] newDatas = new float[datas.length];
            for (int i = 0; i < datas.length; i++) {
                newDatas[i] = datas[datas.length - 1 - i];
            }
            spec[0] = newDatas;
            dimension = 2;
        }

        // get algorithm server
        IAlgorithm algorithm = Activator.getAlgorithm();
        if (null == algorithm) {
            NmrDPLog.proLogger().error("Failed to get algorithm service!");
            return false;
        }

        boolean offsetChanged = false;

        // First pass: the algorithm compares the picked peak with the solvent's expected shift for
        // this nucleus and returns a shift, which is added to every offset entry. A zero return
        // means no change.
        double chemicalShift = ChemicalShiftUtil.getInstance().getChemicalShift(solvent, nuclear);
        float delta = algorithm.autoPickPeakRefrence(spec, chemicalShift, nuclear, offsetArray[0], sw, dimension);
        NmrDPLog.proLogger().info("1 shift is: " + delta);
        // Float.compare treats -0.0f as different from 0, so a negative-zero result still marks
        // the offsets as changed.
        if (Float.compare(delta, 0) != 0) {
            offsetChanged = true;
            for (int i = 0; i < offsetArray.length; i++) {
                offsetArray[i] += delta;
            }
        }

        // Optional second pass against a 0.0 reference. It uses the offset already moved by the
        // first pass, so the two deltas accumulate.
        if (useDefaultChemicalShift) {
            delta = algorithm.autoPickPeakRefrence(spec, 0.0, nuclear, offsetArray[0], sw, dimension);
            NmrDPLog.proLogger().info("2 shift is: " + delta);
            if (Float.compare(delta, 0) != 0) {
                offsetChanged = true;
                for (int i = 0; i < offsetArray.length; i++) {
                    offsetArray[i] += delta;
                }
            }
        }

        // The parameter sets are written only when at least one pass moved the offsets. The stored
        // "referred" flag is then reset to "false".
        if (offsetChanged) {
            // validate paras
            validateRefFreqParam(0, activeProc, statusProc);
            validateRefedParam("false", activeProc, statusProc);

            // set paras back to ws
            Double[] doubleObjects = Arrays.stream(offsetArray).boxed().toArray(Double[]::new);
            ParamSetUtils.setParameter(activeProc, statusProc, "reffrq" + procAppend, doubleObjects);
            ParamSetUtils.setParameter(activeProc, statusProc, "referred", "false");
        }

        return true;
    }

    /**
     * 3D/2D/1D correct calibration
     */
    public static boolean correctCalibration(WorkSpace ws, String currSolvent, String lockSolvent) {
        // Dimensions are processed in order D1, D2 (2D and above), then D3 (3D and above),
        // stopping at the first failure.
        NmrDPLog.proLogger().debug("***correct Calibration begin***");
        if (null == ws) {
            NmrDPLog.proLogger().error("Input ws is null!");
            return false;
        }

        if (!correctCalibration(ws, DimensionType.D1, currSolvent, lockSolvent)) {
            NmrDPLog.doubleProError(Messages.AutoCalibrateProcess_corrCalibrateFailed);
            return false;
        }

        if (ws.getDimension().ordinal() >= Dimension.DIM_2.ordinal()
                && !correctCalibration(ws, DimensionType.D2, currSolvent, lockSolvent)) {
            NmrDPLog.doubleProError(Messages.AutoCalibrateProcess_corrCalibrateFailed);
            return false;
        }

        if (ws.getDimension().ordinal() >= Dimension.DIM_3.ordinal()
                && !correctCalibration(ws, DimensionType.D3, currSolvent, lockSolvent)) {
            NmrDPLog.doubleProError(Messages.AutoCalibrateProcess_corrCalibrateFailed);
            return false;
        }

        NmrDPLog.proLogger().debug("***correct Calibration end***");
        return true;
    }

    /**
     * single dimension correct calibration
     */
    private static boolean correctCalibration(WorkSpace ws, DimensionType dim, String currSolvent,
            String lockSolvent) {
        // check ws
        if (null == ws) {
            NmrDPLog.proLogger().error("Input ws is null!");
            return false;
        }

        // Identical solvents need no shift, and the parameter sets are not touched. currSolvent
        // must not be null here.
        if (currSolvent.equals(lockSolvent)) {
            return true;
        }

        // get paras set
        ParameterSet activeProc = ws.getParameterSet("procpara");
        ParameterSet statusProc = ws.getParameterSet("procparas");
        ParameterSet statusAcqu = ws.getParameterSet("acquparas");
        if (null == activeProc || null == statusProc || null == statusAcqu) {
            NmrDPLog.proLogger().error("Get paras set from ws failed!");
            return false;
        }

        // get paras value
        int currChannel = ws.getCurrchannel();
        String nucAppend = ParameterManager.getNucAppendName(currChannel, dim, ws.getDimFns(ParaStatus.STATUS));
        String procAppend = ParameterManager.getProcAppendName(dim);
        // The nucleus decides which shift table entry is used for both solvents.
        String nuclear = StringUtils.changeCharaterNum(ParamSetUtils.getStrParamter(statusAcqu, "nuc" + nucAppend));

        // calculate correct calibration
        double currShift = ChemicalShiftUtil.getInstance().getChemicalShift(currSolvent, nuclear);
        double lockShift = ChemicalShiftUtil.getInstance().getChemicalShift(lockSolvent, nuclear);
        // Each stored offset is reduced by lockShift - currShift. Example: lock 7.26 and current
        // 2.50 give delta 4.76, so an offset of 100.0 becomes 95.24.
        double delta = lockShift - currShift;
        double[] reffrq = getArrayDoubleParaValue(statusProc, "reffrq" + procAppend);

        for (int i = 0; i < reffrq.length; i++) {
            reffrq[i] -= delta;
        }

        // set paras back to ws
        ParamSetUtils.setParameter(activeProc, statusProc, "reffrq" + procAppend, reffrq);

        return true;
    }

    /**
     * Calculate MHZ/0ppm(Hz)
     */
    private static double calHz0ppm(double bf1, double rshit) {
        // Removes a shift given in ppm from a base frequency: 400 MHz with rshit 7.26 gives about
        // 399.997096 MHz.
        return bf1 / (1 + rshit * 1e-6);
    }

    /**
     * calculate offset
     */
    private static double calOffset(double sfo1, double MHZ_0ppm, double sw) {
        // First term: the ppm distance of the transmitter frequency from the 0 ppm frequency.
        // Second term: half the sweep width scaled by the same frequency ratio. Example: sfo1 =
        // 400.002, MHZ_0ppm = 400.0 and sw = 8000 give 5 + 4000.02 = 4005.02.
        return 1000000 * (sfo1 / MHZ_0ppm - 1) + 0.5 * sw * sfo1 / MHZ_0ppm;
    }

    /**
     * get reffrq parameter
     */
    public static List<Double> getReffrq(WorkSpace ws) {

        // Returns null when the workspace, the status set or the first-dimension "reffrq" is
        // missing.
        if (null == ws) {
            NmrDPLog.proLogger().error("Input ws is null!");
            return null;
        }

        // get status paras set
        ParameterSet statusProc = ws.getParameterSet("procparas");
        if (null == statusProc) {
            NmrDPLog.proLogger().error("Get paras set from ws failed!");
            return null;
        }

        ws.getShowPlaneInfo(true);

        // The suffixes follow ParameterManager's naming: none for the first dimension, "1" and "2"
        // for the second and third.
        String dim_first = "";
        String dim_second = "1";
        String dim_third = "2";
        List<Double> paras = new CopyOnWriteArrayList<>();

        // first dimension
        List<Double> reffrq = (List<Double>) ParamSetUtils.getListParamter(statusProc, "reffrq" + dim_first);
        if (null == reffrq) {
            return null;
        }

        paras.addAll(reffrq);

        // second dimension
        if (statusProc.contains("reffrq" + dim_second)) {
            Double reffrq1 = ParamSetUtils.getDoubleParamter(statusProc, "reffrq" + dim_second);
            paras.add(reffrq1);
        }

        // third dimension
        if (statusProc.contains("reffrq" + dim_third)) {
            Double reffrq2 = ParamSetUtils.getDoubleParamter(statusProc, "reffrq" + dim_third);
            paras.add(reffrq2);
        }

        return paras;
    }

    /**
     * initial ws related paras
     */
    public static boolean initialParas(WorkSpace ws) {
        // check ws
        if (null == ws) {
            NmrDPLog.proLogger().error("Input ws is null!");
            return false;
        }

        // get dimension of ws
        Dimension dim = ws.getDimension();

        // get paras need to be initialized
        List<String> paras = new CopyOnWriteArrayList<>();
        // Every workspace gets "reffrq" and "referred". "reffrq1" and "reffrq2" are added only as
        // the dimension count reaches 2 and 3.
        paras.add("reffrq");
        paras.add("referred");

        if (dim.ordinal() >= Dimension.DIM_2.ordinal()) {
            paras.add("reffrq1");
        }

        if (dim.ordinal() >= Dimension.DIM_3.ordinal()) {
            paras.add("reffrq2");
        }

        // initial ws parameters
        ParameterSet procActiveParams = ws.getParameterSet("procpara");
        ParameterSet procStatusParams = ws.getParameterSet("procparas");
        // The two sets are passed without a null check here, unlike the calibration methods.
        return ParameterManager.initialWsParas(procActiveParams, procStatusParams, ParaType.PROC, paras);
    }

    /**
     * validate reffrq parameter and set default value
     */
    private static void validateRefFreqParam(double offset, ParameterSet activeProc, ParameterSet statusProc) {
        if (null == activeProc || null == statusProc) {
            NmrDPLog.proLogger().error("Input paras set is null!");
            return;
        }

        // create reffrq parameter attributes
        LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
        attributes.put("min", "-1000000");
        attributes.put("max", "1000000");
        attributes.put("digits", "4");
        attributes.put("allowArray", "true");

        // add reffrq parameter
        if (!activeProc.contains("reffrq")) {
            Parameter refFrq = new ParameterDouble("reffrq", offset, attributes, null, "");
            activeProc.addParameter(refFrq);
        } else {
            activeProc.getParameter("reffrq").addAttribute("allowArray", "true");
        }
        // add reffrq parameter
        if (!statusProc.contains("reffrq")) {
            Parameter refFrq = new ParameterDouble("reffrq", offset, attributes, null, "");
            statusProc.addParameter(refFrq);
        } else {
            statusProc.getParameter("reffrq").addAttribute("allowArray", "true");
        }
    }

    /**
     * validate referred parameter and set default value
     */
    private static void validateRefedParam(String refered, ParameterSet activeProc, ParameterSet statusProc) {
        if (null == activeProc || null == statusProc) {
            NmrDPLog.proLogger().error("Input paras set is null!");
            return;
        }

        // "referred" is a single string value; an existing parameter is left as is, so the given
        // value only seeds a new one.
        LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
        attributes.put("allowArray", "false");
        attributes.put("allowArray", "false");

        // add referred parameter
        if (!activeProc.contains("referred")) {
            Parameter ref = new ParameterString("referred", refered, attributes, null, "");
            activeProc.addParameter(ref);
        }
        // add referred parameter
        if (!statusProc.contains("referred")) {
            Parameter ref = new ParameterString("referred", refered, attributes, null, "");
            statusProc.addParameter(ref);
        }
    }

    /**
     * get parameter double value
     */
    private static double getSingleDoubleParaValue(ParameterSet parameterSet, String paraName) {
        try {
            Parameter parameter = parameterSet.getParameter(paraName);
            // An arrayed parameter yields its first element. Any exception, including a missing
            // parameter, is logged with the name and returns 0.
            if (parameter.IsArray()) {
                double[] values = parameter.getArrayDoubleValue();
                return values[0];
            } else {
                return parameter.getDoubleValue();
            }
        } catch (Exception e) {
            NmrDPLog.proLogger().error("Get para vale failed! " + paraName);
            return 0;
        }
    }

    /**
     * get parameter array double value
     */
    private static double[] getArrayDoubleParaValue(ParameterSet parameterSet, String paraName) {
        try {
            Parameter parameter = parameterSet.getParameter(paraName);
            // A scalar parameter is wrapped in a one-element array, so callers can always loop
            // over the result. On failure it returns null.
            if (parameter.IsArray()) {
                return parameter.getArrayDoubleValue();
            } else {
                double value[] = new double[1];
                value[0] = parameter.getDoubleValue();
                return value;
            }
        } catch (Exception e) {
            NmrDPLog.proLogger().error("Get para vale failed! " + paraName);
            return null;
        }
    }

    /**
     * Rewrites each trace in place as a magnitude spectrum, sqrt(re² + im²), with every imaginary
     * point set to 1.0f, and returns the same object. Example: re = 3 and im = 4 give 5. The
     * spectrum's point count is used for every trace.
     */
    private static SpectrumData convertToAbsSpectrum(SpectrumData rowSpectrumData) {
        if (rowSpectrumData == null) {
            return rowSpectrumData;
        }

        int pointNum = rowSpectrumData.getPointNum();
        for (Trace trace : rowSpectrumData.getTraces()) {
            float[] real = trace.getRealData();
            float[] imag = trace.getImagData();
            for (int j = 0; j < pointNum; j++) {
                real[j] = (float) Math.sqrt(Math.pow(real[j], 2) + Math.pow(imag[j], 2));
                imag[j] = 1.0f;
            }
        }

        return rowSpectrumData;
    }

}
