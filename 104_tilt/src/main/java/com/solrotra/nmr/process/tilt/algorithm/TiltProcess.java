/*
 * Shears a two-dimensional spectrum in place by circularly shifting its data, with the shift
 * growing linearly with distance from the middle. Auto and row tilt shift the points inside each
 * trace, while column tilt moves values between traces for each point column. Auto mode derives
 * its factor from the two spectral widths read from acquStatusParams, and the other modes scale
 * the user factor by the data's shape. Each shift reads from a clone, so values already written
 * are never read back as sources.
 */
package com.solrotra.nmr.process.tilt.algorithm;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.DPCommUtils;

public class TiltProcess {

    /**
     * The constructor keeps the default 0 (auto) for values outside 0 to 2, while the setter
     * stores any value, and execute does nothing for values other than 0, 1 or 2.
     */
    private int tiltType = 0;  // 0 - auto 1- row 2- column
    private float factor = 0f;
    ParameterSet acquStatusParams = null;

    public TiltProcess() {
    }

    public TiltProcess(ParameterSet acquStatusParams, int tiltType, float factor) {
        this.acquStatusParams = acquStatusParams;
        if (tiltType >= 0 && tiltType <= 2) {
            this.tiltType = tiltType;
        }
        this.factor = factor;
    }

    public AbstractFidSpectrumData execute(AbstractFidSpectrumData data) throws Exception {

        NmrDPLog.proLogger().debug("TiltProcess.execute() begin");

        // Null or empty data is logged and left unchanged. Otherwise the data is modified in place
        // and execute still returns null, so callers read the result from the object they passed.
        if (data == null || data.getPointNum() <= 0) {
            NmrDPLog.proLogger().error("Invalid spectrum data.");
            return null;
        }

        NmrDPLog.proLogger().debug("Tilt type: " + tiltType + " factor: " + factor);
        if (tiltType == 0) {  // Auto tilt
            autoTilt((SpectrumData) data, acquStatusParams);
        } else if (tiltType == 1) {  // Tilt along row
            tiltAlongRow((SpectrumData) data, factor);
        } else if (tiltType == 2) {  // Tilt along column
            tiltAlongColumn((SpectrumData) data, factor);
        }

        NmrDPLog.proLogger().debug("TiltProcess.execute() end");
        return null;
    }


    private void autoTilt(SpectrumData data, ParameterSet acquStatusParams) {
        try {
            // The workspace is taken as the parent of the parameter set, and the two dimension
            // types of the shown plane select the suffixes of the sw parameters; any failure here,
            // including a null parameter set, is logged and the data stays untouched.
            WorkSpace ws = (WorkSpace) (Object) acquStatusParams.getParent();
            CommonStruct.DimensionType dType1 = DPCommUtils.getDimType_First(ws.getDimension(), ws.getShowPlaneInfo(true));
            CommonStruct.DimensionType dType2 = DPCommUtils.getDimType_Second(ws.getDimension(), ws.getShowPlaneInfo(true));
            int currChannel = ws.getCurrchannel();
            String d1Append = ParameterManager.getSpecialAcquName(currChannel, dType1);
            String d2Append = ParameterManager.getSpecialAcquName(currChannel, dType2);
            double sw = acquStatusParams.getParameter("sw" + d1Append).getDoubleValue();
            double sw1 = acquStatusParams.getParameter("sw" + d2Append).getDoubleValue();
            autoTilt(data, (float) sw, (float) sw1);
        } catch (Exception e) {
            NmrDPLog.proLogger().error("Get param sw or sw1 error. " + e.getMessage());
        }
    }

    private void autoTilt(SpectrumData data, float sw, float sw1) {
        // Ratio of the indirect width per trace to the direct width per point, e.g. sw 1000, 1024
        // points, sw1 500, 256 traces: (500/256)/(1000/1024) = 2.
        float factor = (sw1 / data.getTraceNum()) / (sw / data.getPointNum());
        shiftPointAlongRow(data, factor);
    }


    private void tiltAlongRow(SpectrumData data, float factor) {
        // Converts the user factor into points per trace, e.g. 0.5 with 1024 points and 256 traces
        // gives 2.
        factor = factor * data.getPointNum() / data.getTraceNum();
        shiftPointAlongRow(data, factor);
    }

    private void tiltAlongColumn(SpectrumData data, float factor) {
        int traceNum = data.getTraceNum();
        int traceLength = data.getPointNum();
        factor = factor * traceNum / traceLength;

        SpectrumData tempData = null;
        try {
            tempData = (SpectrumData) data.clone();

            for (int i = 0; i < traceLength; i++) {
                // The shift is zero at column traceLength/2 and changes sign across it; trace j
                // takes its value from trace j - shiftNum, wrapped by a single addition or
                // subtraction of traceNum.
                int shiftNum = (int) (factor * (traceLength / 2 - i));

                for (int j = 0; j < traceNum; j++) {
                    int index = 0;
                    if (shiftNum > 0) {
                        index = (j - shiftNum) >= 0 ? j - shiftNum : (j + traceNum - shiftNum);
                    } else {
                        index = (j + Math.abs(shiftNum)) >= traceNum ? (j + Math.abs(shiftNum) - traceNum) : j + Math.abs(shiftNum);
                    }

                    data.getTrace(j).getRealData()[i] = tempData.getTrace(index).getRealData()[i];
                    data.getTrace(j).getImagData()[i] = tempData.getTrace(index).getImagData()[i];
                }
            }
        } catch (CloneNotSupportedException e) {
            NmrDPLog.proLogger().debug("Clone spectrum data error. " + e.getMessage());
        } finally {
            if (tempData != null)
                tempData = null;
        }
    }

    private void shiftPointAlongRow(SpectrumData data, float factor) {
        NmrDPLog.proLogger().debug("TiltProcess.shiftPointAlongRow() begin - factor: " + factor);

        int traceNum = data.getTraceNum();
        int traceLength = data.getPointNum();

        SpectrumData tempData = null;
        try {
            tempData = (SpectrumData) data.clone();

            for (int i = 0; i < traceNum; i++) {
                // Integer division makes trace traceNum/2 the unshifted centre, and the cast
                // truncates toward zero before the modulo; e.g. factor 2, 4 traces and 8 points
                // give shifts 4, 2, 0, -2 for traces 0 to 3.
                int shiftNum = (int) (factor * (traceNum / 2 - i)) % traceLength;

                for (int j = 0; j < traceLength; j++) {
                    int index = 0;
                    if (shiftNum > 0) {
                        // Wraps only once; the modulo above keeps |shiftNum| below traceLength.
                        index = (j + shiftNum) >= traceLength ? j + shiftNum - traceLength : j + shiftNum;
                    } else {
                        index = (j - Math.abs(shiftNum)) >= 0 ? (j - Math.abs(shiftNum)) : (j + traceLength - Math.abs(shiftNum));
                    }

                    // Point j reads the source point shiftNum places to its right, so a positive
                    // shift moves content toward lower indices; with shift 4 and 8 points, point 6
                    // reads point 2.
                    data.getTrace(i).getRealData()[j] = tempData.getTrace(i).getRealData()[index];
                    data.getTrace(i).getImagData()[j] = tempData.getTrace(i).getImagData()[index];
                }
            }
        } catch (CloneNotSupportedException e) {
            NmrDPLog.proLogger().debug("Clone spectrum data error. " + e.getMessage());
        } finally {
            if (tempData != null)
                tempData = null;
        }
    }

    public void setTiltType(int tiltType) {
        this.tiltType = tiltType;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }


}
