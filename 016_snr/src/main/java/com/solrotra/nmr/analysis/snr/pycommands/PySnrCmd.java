/*
 * Offers the same signal-to-noise calculation to Python scripts through IPySnrCmd, working on
 * PythonDataCenter's current workspace instead of the editor selection. dsnmax builds the
 * five-value limits array from the full span derived from reffrq and sw, and it returns the
 * formatted result text. The public calculateSino takes caller-supplied limits and returns the raw
 * result map. Both paths reorder and validate the limits in canCalculate, which throws exceptions
 * where the script command opens dialogs. Both use trace 0 and spectrum index 0.
 */
package com.solrotra.nmr.analysis.snr.pycommands;

import com.solrotra.nmr.analysis.snr.algorithms.SnrOptimizeProcess;
import com.solrotra.nmr.analysis.snr.others.Messages;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.py.IPySnrCmd;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.pythoncommands.PyCommand;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.others.UnitConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class PySnrCmd extends PyCommand implements IPySnrCmd {
    //default value
    public static final float defaultNoiseWidth = 200.0f;
    
    /**
     * Calculate max snr.
     * @param noiseWidth - noise Width for sliding window. Default:200Hz 
     * @return result
     */
    public String dsnmax(final Float... noiseWidth) throws Exception {
        // A stop request from the Python bridge aborts the call before any work, as a
        // StopException rather than a plain error.
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("dsnmax is stopped");
            throw new StopException("dsnmax is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");
        verifyPermission("Signal/Noise Ratio");
        support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1});
        hasSpectrumData();
        
        float slideWinWidth = defaultNoiseWidth;
        // Only the first vararg is read; an empty call, or a null, non-finite or non-positive
        // value, keeps 200 Hz. Example: dsnmax() and dsnmax(-5) use 200 Hz, while dsnmax(50, 80)
        // uses 50 Hz.
        if (noiseWidth != null && noiseWidth.length > 0 && Float.isFinite(noiseWidth[0]) && noiseWidth[0] > 0) {
            slideWinWidth = noiseWidth[0];
        }
        
        // The range, trace, width conversion and later validation all come from this workspace.
        WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
        // Unlike the script command, the starting range is the whole reffrq to reffrq - sw span,
        // not the displayed axis range.
        final float[] xRange = getXRange(ws);
        if (xRange == null) {
            throw new Exception("Get initial spectrum range error.");
        }
        
        // Same layout as the script command: signal limits, noise limits, then noise width in ppm,
        // with both regions starting at the full range.
        float[] ppms = new float[5];
        ppms[0] = ppms[2] = xRange[0];
        ppms[1] = ppms[3] = xRange[1];
        Float noiseWidthInPPM = getNoiseWidth(ws, slideWinWidth);  
        // The fallback width equals the noise region width, so it passes the width-versus-region
        // check.
        ppms[4] = noiseWidthInPPM != null ? noiseWidthInPPM : Math.abs(ppms[3] - ppms[2]);
        // Returns an empty string when canCalculate returns false, which here happens only for a
        // null range or null array.
        return calculateSino(ws.getSpectrumData().getTrace(0), ppms);
    }
    
    /**
     * Calculate Sino 
     * @param ppms - x-axis & noise Width. Noise Width is not 0. 
     */
    public Map<String, Float> calculateSino(float[] ppms) throws Exception {
        WorkSpace workSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
        // Each missing piece returns null instead of throwing, so the caller must check for null
        // before reading the map.
        if(workSpace == null) {
            return null;
        }
        SpectrumData spectrumData = workSpace.getSpectrumData();
        if (spectrumData == null) {
            return null;
        }
        Trace trace = workSpace.getSpectrumData().getTrace(0);
        
        // canCalculate reorders the caller's ppms array in place, so after this call each limit
        // pair is high-first.
        if (!canCalculate(workSpace, ppms)) {
            return null;
        }
        

        float[] positions = new float[4];
        System.arraycopy(ppms, 0, positions, 0, 4);
        // calculate snr
        SnrOptimizeProcess process = new SnrOptimizeProcess(positions, workSpace.getParameterSet("procparas"),
                workSpace.getParameterSet("acquparas"), ppms[4], 0);
        Map<String, Float> result = process.execute(trace);
        if (result != null && !result.isEmpty()) {
            // The map is returned as is; the optimized noise limits from getPositions are not
            // passed back.
            return result;
        }
        throw new Exception(Messages.JsSnrCommand_calSnrError);
    }
    
    /**
     * Calculate sino 
     * @param trace - Y-axis
     * @param ppms - x-axis & noise Width. Noise Width is not 0. 
     * @return result message
     */
    private static String calculateSino(Trace trace, float[] ppms) throws Exception {
        // Mirrors the script command's calculateSino but returns the text instead of opening a
        // dialog, and it makes no UI calls.
        NmrDPLog.proLogger().info("Start processing");
        
        WorkSpace workSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
        if (!canCalculate(workSpace, ppms)) {
            return "";
        }
        

        float[] positions = new float[4];
        System.arraycopy(ppms, 0, positions, 0, 4);
        // calculate snr
        SnrOptimizeProcess process = new SnrOptimizeProcess(positions, workSpace.getParameterSet("procparas"),
                                                            workSpace.getParameterSet("acquparas"), ppms[4], 0);
        Map<String, Float> result = process.execute(trace);
        if (result != null && !result.isEmpty()) {
            positions[2] = process.getPositions()[2];
            positions[3] = process.getPositions()[3];
            NmrDPLog.proLogger().info("Finish processing");
            List<String> values = new ArrayList<>();
            for (int i = 0; i < positions.length; i++) {
                values.add(MathUtils.getStrForNDecimal(positions[i], 4));
            }
            // Same insert order as the script version: the six bind arguments are signal high,
            // signal low, signal, noise high, noise low and noise.
            values.add(2, MathUtils.getStrForNDecimal(result.get("signal"), 4));
            values.add(5, MathUtils.getStrForNDecimal(result.get("noise"), 4));
            StringBuilder message = new StringBuilder();
            message.append(NLS.bind(Messages.JsSnrCommand_limits, values.toArray())).append("\n");
            message.append(NLS.bind(Messages.JsSnrCommand_snr, MathUtils.getStrForNDecimal(result.get("snr"), 4)));
            return message.toString();
        }
        throw new Exception(Messages.JsSnrCommand_calSnrError);
    }

    /**
     * is valid SNR range 
     */
    private static boolean canCalculate(WorkSpace workSpace, float[] ppms) throws Exception {     
        // Each invalid case below raises an Exception carrying an English message; false is
        // returned only for a null range or null array.
        float[] xRange = getXRange(workSpace);
        if(xRange == null || ppms == null) {
            return false;
        }
        
        //check position
        for (int i = 0; i / 2 <= 1; i += 2) {
            // Visits i = 0 and i = 2 and puts the larger value of each limit pair first, so {1, 9}
            // becomes {9, 1}.
            if (ppms[i] < ppms[i + 1]) {
                float temp = ppms[i];
                ppms[i] = ppms[i + 1];
                ppms[i + 1] = temp;
            }
        }

        if (   Math.abs(ppms[0] - ppms[1]) < 1e-05
            || ppms[0]-xRange[0] > 1e-05 || ppms[1]-xRange[1] < -1e-05) {
            throw new Exception("The range for signal is invalid!");
        }
        if (   Math.abs(ppms[2] - ppms[3]) < 1e-05
                || ppms[2]-xRange[0] > 1e-05 || ppms[3]-xRange[1] < -1e-05) {
            throw new Exception("The range for noise is invalid!");
        }
        
        // check noiseWidth
        if (Math.abs(ppms[4]) < 1e-05) {
            throw new Exception("The noise width is invalid!");
        }
        float diff = Math.abs(ppms[2] - ppms[3]);
        // Fails only when the width exceeds the noise region by more than 1e-05; a width equal to
        // the region passes.
        if (Math.abs(diff - ppms[4]) > 1e-05 && diff - ppms[4] < -1e-05) {
            throw new Exception("Noise width is bigger than the noise region!");
        }
        
        return true;
    }
    
    //Convert initial value from Hz to ppm
    private static Float getNoiseWidth(WorkSpace workSpace, float noiseWidthHz) {
        try {
            int currChannel = workSpace.getCurrchannel();
            String nucAppend_1 = ParameterManager.getNucAppendName(currChannel, CommonStruct.DimensionType.D1,
                    workSpace.getDimFns(CommonStruct.ParaStatus.STATUS));
            double frqb = workSpace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU,
                    "frqb" + nucAppend_1).getDoubleValue();
            // A non-finite frqb, like any exception below, yields null, and dsnmax then uses the
            // whole noise region as the width.
            if(!Double.isFinite(frqb)) {
                return null;
            }
            return UnitConverter.hzToPPM(noiseWidthHz, (float) frqb);
        } 
        catch (Exception e) {
            NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage());
        }
        return null;
    }
    
    /**
     * Same {reffrq, reffrq - sw} range as the script command, but reffrq is read without a
     * spectrum index; on any exception it logs and returns null.
     */
    private static float[] getXRange(WorkSpace workSpace) {
        try {
            int currChannel = workSpace.getCurrchannel();
            String swAppend = ParameterManager.getSpecialAcquName(currChannel, CommonStruct.DimensionType.D1);
            String procAppend = ParameterManager.getProcAppendName(CommonStruct.DimensionType.D1);
            
            //get parameter
            float reffrq = ParamSetUtils.getParamter(workSpace.getParameterSet(CommonStruct.ParaStatus.STATUS,
                    CommonStruct.ParaType.PROC), "reffrq" + procAppend);
            float sw = ParamSetUtils.getParamter(workSpace.getParameterSet(CommonStruct.ParaStatus.STATUS,
                    CommonStruct.ParaType.ACQU), "sw" + swAppend);
            return new float[]{reffrq, reffrq - sw};
        } 
        catch (Exception e) {
            NmrDPLog.proLogger().error("Get initial spectrum range error. " + e.getMessage());
            return null;
        }   
    }
}
