/*
 * Arithmetic on spectrum traces: scaling in place, and point-by-point sum or difference of two
 * spectra. For the sum and difference, the second spectrum is resampled onto the first one's x
 * grid by linear interpolation. initMultipleData wraps a resulting trace in a new
 * MultiSpecDiagData that copies display and axis settings from the standard, so the result draws
 * on the same axis.
 */
package com.solrotra.nmr.analysis.multiplespecdisplay.algorithms;

import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.MultiSpecDiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

public class MultipleSpecAlgorithms {

    /**
     * Scales the real and imaginary arrays in place. The loop runs over the real length, so the
     * imaginary array must be at least as long.
     */
    public static void multipleFactor(Trace trace, float factor){
        for (int i=0; i < trace.getRealData().length; i++){
            trace.getRealData()[i] *= factor;
            trace.getImagData()[i] *= factor;
        }
    }


    /**
     * The result has the standard's length and x grid. Each standard point's x value is mapped to
     * a fractional index in the addend, and the addend is interpolated there.
     */
    public static Trace sumTrace(DiagData standard, DiagData addend) {
        
        int size = standard.getDataSize();
        Trace newTrace = new Trace(new float[size], new float[size]);
        
        for (int i = 0; i < standard.getDataSize(); i++) {
            float ppm = DiagDataUtils.getXValueByIndex(i, standard);
            float middleIndex = DiagDataUtils.getIndexByXValue(addend, ppm);
            // Rear is the ceiling and prior the index just below it. For middleIndex 3.4: rear 4,
            // prior 3, factor 0.4, value a[3] + 0.4*(a[4]-a[3]). For a whole index such as 5: rear
            // 5, prior 4, factor 1, value a[5].
            int rearIndex = middleIndex == 0 ? 1 : MathUtils.ceil(middleIndex);
            int priorIndex = rearIndex - 1;
            
            float real = 0;
            float imag = 0;
            int end = addend.getDataSize() - 1; // 既有点的最大index 
            float[] addendReal = addend.getTrace().getRealData();
            float[] addendImag = addend.getTrace().getImagData();
            
            // Both neighbours must exist, otherwise the point contributes 0. An x mapping exactly
            // to index 0 uses neighbours 0 and 1 with factor 0, which is a[0].
            if (rearIndex <= end && priorIndex >= 0) {
                float factor = middleIndex - priorIndex;
                
                real = (addendReal[rearIndex] - addendReal[priorIndex]) * factor + addendReal[priorIndex]; 
                imag = (addendImag[rearIndex] - addendImag[priorIndex]) * factor + addendImag[priorIndex];
            } else {
                real = 0;
                imag = 0;
            }
            
            // 将插值结果与原数据相加，生成结果。
            newTrace.getRealData()[i] = standard.getTrace().getRealData()[i] + real;
            newTrace.getImagData()[i] = standard.getTrace().getImagData()[i] + imag;
        }   
        
        return newTrace;
    }

    /**
     * Same resampling as sumTrace, but the interpolated subtractor value is taken away from the
     * standard. Points whose x lies outside the subtractor's range keep the standard's value
     * unchanged.
     */
    public static Trace subtractTrace(DiagData standard, DiagData subtractor) {
        
        int size = standard.getDataSize();
        Trace newTrace = new Trace(new float[size], new float[size]);
        
        for (int i = 0; i < standard.getDataSize(); i++) {
            float ppm = DiagDataUtils.getXValueByIndex(i, standard);
            float middleIndex = DiagDataUtils.getIndexByXValue(subtractor, ppm);
            int rearIndex = middleIndex == 0 ? 1 : MathUtils.ceil(middleIndex);
            int priorIndex = rearIndex - 1;
            
            float real = 0;
            float imag = 0;
            int end = subtractor.getDataSize() - 1; // 既有点的最大index 
            float[] addendReal = subtractor.getTrace().getRealData();
            float[] addendImag = subtractor.getTrace().getImagData();
            
            if (rearIndex <= end && priorIndex >= 0) {
                float factor = middleIndex - priorIndex;
                
                real = (addendReal[rearIndex] - addendReal[priorIndex]) * factor + addendReal[priorIndex]; 
                imag = (addendImag[rearIndex] - addendImag[priorIndex]) * factor + addendImag[priorIndex];
            } else {
                real = 0;
                imag = 0;
            }
            
            // 从原数据中减去插值结果，生成结果。
            newTrace.getRealData()[i] = standard.getTrace().getRealData()[i] - real;
            newTrace.getImagData()[i] = standard.getTrace().getImagData()[i] - imag;
        }   
        
        return newTrace;
    }

    /**
     * Builds a spectrum model for a computed trace. Layout and size are copied with getCopy, so
     * the new model does not share those objects with the standard.
     */
    public static MultiSpecDiagData initMultipleData( DiagData standard, Trace newTrace) {
        MultiSpecDiagData newModel = new MultiSpecDiagData();

        newModel.setIsSpec(true);
        newModel.setyMaxMin(standard.getyMaxMin());
        newModel.setTrace(newTrace);
        newModel.setYScale(standard.getYScale());
        newModel.setYOffsetS(standard.getYOffsetS());
        newModel.setBaselineStyle(standard.getBaselineStyle());
        newModel.setLayout(standard.getLayout().getCopy());
        newModel.setSize(standard.getSize().getCopy());
     
        newModel.setStride(standard.getStride());
        newModel.setRefFrq(standard.getRefFrq());
        newModel.setFrqb(standard.getFrqb());
        // The x range comes from the standard because the computed trace is sampled on the
        // standard's grid.
        newModel.setxRange(standard.getStartX(), standard.getEndX());
        newModel.setxOriginalRange(0, standard.getDataSize() - 0.1f);
        return newModel;
    }

}
