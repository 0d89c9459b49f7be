/*
 * Symmetrises a 2D spectrum in place, working on each trace's real data array. Each public entry
 * point first runs a check method. It then rewrites pairs of points through getData and setData so
 * that both points of a pair share the smaller value, and finally calls refreshMinMax. The COSY
 * variant pairs point (i, j) with (j, i) across the diagonal, and the J variant pairs row i with
 * its mirror row traceNum - 1 - i.
 */
package com.solrotra.nmr.process.symmetry.algorithm;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.symmetry.others.Messages;

/**
 * Symmetry Algorithm
 */
public class SymmetryAlgorithm {

    /**
     * SymmetryCosy目前会保留负数。
     */
    public static boolean SymmetryCosy(CommonStruct.AcquMode acqMode, WorkSpace workSpace) {
        // Returns false without touching the data when the spectrum is null or not square, so
        // callers skip saving.
        if (!canSymmetryCosy(workSpace)) return false;

        SpectrumData spec = workSpace.getSpectrumData();
        // QF uses the plain signed minimum of the pair; every other mode, UNDEFINED included,
        // takes the sign-keeping magnitude branch.
        switch (acqMode) {
            case QF:
                dataSymmetryCosy(spec.getTraceNum(), spec.getPointNum(), spec, false);
                break;
            default:
                dataSymmetryCosy(spec.getTraceNum(), spec.getPointNum(), spec, true);
                break;
        }

        spec.refreshMinMax();
        return true;
    }

    /**
     * No squareness check here, because each row is only compared point by point with its mirror
     * row.
     */
    public static boolean SysmmetryJSpec(WorkSpace workSpace) {
        if (!canSymmetryJ(workSpace)) return false;

        SpectrumData spec = workSpace.getSpectrumData();
        dataSysmmetryJSpec(spec.getTraceNum(), spec.getPointNum(), spec);

        spec.refreshMinMax();
        return true;
    }

    /*
    -----------------------------------私有方法-----------------------------------
     */

    private static boolean canSymmetryCosy(WorkSpace workSpace) {
        SpectrumData spec = workSpace.getSpectrumData();
        // 1 check null spec
        if (null == spec) {
            NmrDPLog.doubleProWarn(Messages.nullSpec);
            return false;
        }

        // 3 check Trace Point
        if(spec.getTraceNum() != spec.getPointNum()){
            NmrDPLog.doubleProWarn(Messages.SymmetryAlgorithm_inconsistentRowsCols);
            return false;
        }

        return true;
    }

    private static boolean canSymmetryJ(WorkSpace workSpace) {
        SpectrumData spec = workSpace.getSpectrumData();
        // 1 check null spec
        if (null == spec) {
            NmrDPLog.doubleProWarn(Messages.nullSpec);
            return false;
        }

        return true;
    }

    private static void dataSysmmetryJSpec(int traceNum, int pointNum, SpectrumData spec) {

        // Only the first half of the rows is walked, and each pass also writes the mirror row.
        // With traceNum 5 the pairs are (0,4) and (1,3), and the middle row 2 is left unchanged.
        for (int i = 0; i < traceNum / 2; i++) {
            int ioppositRow = traceNum - 1 - i; // 对应行索引
            for (int j = 0; j < pointNum; j++) {
                // both mirrored positions get the smaller intensity of the pair
                float iValue, ioppositValue; // 对应数据值
                iValue = getData(i, j, spec);
                ioppositValue = getData(ioppositRow, j, spec);

                // Signed minimum: values 2.0 and -0.5 both become -0.5.
                iValue = ioppositValue = Math.min(iValue, ioppositValue);
                setData(i, j, spec, iValue);
                setData(ioppositRow, j, spec, ioppositValue);
            }
        }
    }

    /**
     *
     * @param isPhased - 是否相位校正所需
     */
    private static void dataSymmetryCosy(int traceNum, int pointNum, SpectrumData spec, boolean isPhased) {
        // j < i visits only the strictly lower triangle, so each off-diagonal pair is handled once
        // and the diagonal is never changed. The square check keeps (j, i) in range.
        for (int i = 0; i < traceNum; i++) {
            for (int j = 0; j < i ; j++) {
                // both symmetric positions get the smaller intensity of the pair (by magnitude, keeping signs, when phased)
                float iValue, ioppositValue; // 对应数据值

                iValue = getData(i, j, spec);
                ioppositValue = getData(j, i, spec);
                if (isPhased) {
                    float iAbs = Math.abs(iValue);
                    float iopAbs = Math.abs(ioppositValue);
                    float minAbs = Math.min(iAbs, iopAbs);
                    // Example: 3.0 and -1.5 give minAbs 1.5, so the pair becomes 1.5 and -1.5; a
                    // zero value takes the negative branch.
                    iValue = iValue > 0 ? minAbs : -minAbs;
                    ioppositValue = ioppositValue > 0 ? minAbs : -minAbs;
                }
                else {
                    iValue = ioppositValue = Math.min(iValue, ioppositValue);
                }
                setData(i, j, spec, iValue);
                setData(j, i, spec, ioppositValue);
            }
        }
    }

    private static float getData(int trace, int point, SpectrumData spec) {
        // Indexes trace first, then point, so swapping the arguments reaches the transposed point.
        return spec.getTrace(trace).getRealData()[point];
    }

    private static void setData(int trace, int point, SpectrumData spec, float value) {
        spec.getTrace(trace).getRealData()[point] = value;
    }
}
