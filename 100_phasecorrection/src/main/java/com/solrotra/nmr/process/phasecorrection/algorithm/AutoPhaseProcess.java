/*
 * Automatic phase correction of NMR spectra. In the 1D paths, the code clones the parent workspace
 * and runs a weighted FT on the clone. It passes the staggered real/imaginary spectrum to the
 * algorithm from Activator and applies the resulting phases to the caller's data through
 * ManualPhaseProcess. If the strongest point then has a negative real part, it adds a 180 degree
 * zero-order turn. execute fits the phases selected by aphType over the whole spectrum.
 * executeForPart fits only ph0 over an index range. execute_array fits one trace of an existing
 * spectrum. execute_2D rotates the traces itself and stores the new zph and fph values.
 */
package com.solrotra.nmr.process.phasecorrection.algorithm;

import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.algorithm.FTCompositeProcess;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ArrayUtils;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;
import com.solrotra.nmr.process.phasecorrection.Activator;
import com.solrotra.nmr.process.phasecorrection.others.Messages;

import java.util.List;

import org.apache.commons.math3.complex.Complex;

/**
 * 
 * <code>AutoPhaseProcess</code> implements the automatic phase correction process.
 * 
 * 
 */
public class AutoPhaseProcess extends AbstractNmrProcess
{
    /**
     * Values for aphType: fit only zero-order, only first-order, or both phases in execute.
     */
    public static final int APH_TYPE_PH0 = 0;
    public static final int APH_TYPE_PH1 = 1;
    public static final int APH_TYPE_ALL = 2;
    
    /**
     * Only execute reads this; executeForPart always fits ph0, and execute_array always fits both.
     */
    private int aphType = APH_TYPE_ALL;
    
    public AutoPhaseProcess()
    {
        super();
    }
    
    public AutoPhaseProcess(final ParameterSet activeParams, final ParameterSet statusParams)
    {
        super(activeParams, statusParams);
    }
    
    public AutoPhaseProcess(final ParameterSet activeParams, final ParameterSet statusParams,
            final ParameterSet acquStatusParams)
    {
        super(activeParams, statusParams, acquStatusParams);
    }
    
    @Override
    public AbstractFidSpectrumData execute(final AbstractFidSpectrumData data) throws Exception
    {
        try
        {
            // Without a "dimension" acquisition status parameter, or when it is not 1D, the data
            // is returned unchanged after an error log.
            if (!acquStatusParams.contains("dimension"))
            {
                NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
                return data;
            }
            final int dim = acquStatusParams.getParameter("dimension").getIntValue();
            if (!CommonStruct.Dimension.toDimension(dim).equals(CommonStruct.Dimension.DIM_1))
            {
                NmrDPLog.proLogger().error("Dimension is not Dimension.DIM_1.");
                return data;
            }
            
            // The FT below runs on a cloned workspace, whose "procparas" copy replaces its
            // "procpara" set; the caller's data is changed only later through ManualPhaseProcess.
            final WorkSpace ws = (WorkSpace) data.getParent().clone();
            final ParameterSet tempParaSet = ws.getParameterSet("procparas").clone();
            tempParaSet.setName("procpara");
            ws.removeNmrData("procpara");
            ws.addNmrData(tempParaSet);
            WorkspaceManager.getInstance().addJSForPara(tempParaSet);
            final FidData fidData = ws.getFidData();
            // Only the first FID trace is kept, so the FT yields the single trace read as trace 0
            // below.
            if (fidData.getTraceNum() > 1)
            {
                final Trace firstTrace = fidData.getTrace(0);
                fidData.removeAllTraces();
                fidData.addTrace(firstTrace);
            }
            
            final int currChannel = ws.getCurrchannel();
            // Channel-specific suffix for the direct dimension, appended to "np" to read the
            // acquired point count.
            final String acquAppend_1 = ParameterManager.getSpecialAcquName(currChannel, CommonStruct.DimensionType.D1);
            // FT
            int np = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU,
                    "np" + acquAppend_1).getIntValue();
            // si is np raised to 32768 if smaller, else to 65536 if smaller, else rounded up to
            // even; e.g. np 20000 gives 32768, np 40000 gives 65536, np 70001 gives 70002.
            int si = np;
            if (si < 32 * 1024)
            {
                si = 32 * 1024;
            }
            else if (si < 64 * 1024)
            {
                si = 64 * 1024;
            }
            else if (si % 2 != 0)
            {
                si++;
            }
            ws.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC, "si")
                    .setValueWithJS(si);
            final FTCompositeProcess process = new FTCompositeProcess(ws);
            // Only the WFT step of the composite FT is run.
            process.setExeAlgNames(FTCompositeProcess.WFT_NAME);
            
            final SpectrumData spectrumDataTemp = (SpectrumData) process.executeFor1Dim(CommonStruct.DimensionType.D1);
            if (spectrumDataTemp == null)
            {
                NmrDPLog.proLogger().error("FT before auto phase correction failed.");
                return data;
            }
            
            // The algorithm receives only whether the peak type equals 1.
            final int peakType = WorkSpaceUtils.getPeakType(ws);
            float[] phNew = new float[2];
            
            final Trace traceTemp = spectrumDataTemp.getTrace(0);
            final IAlgorithm algorithm = Activator.getAlgorithm();
            // A missing algorithm returns the data unchanged without any log entry.
            if (algorithm == null)
            {
                return data;
            }
            
            // The phase parameters are initialised before the current zph and fph status values
            // are read.
            initPhaseParams();
            final float ph0Old = (float) procStatusParams.getParameter("zph").getDoubleValue();
            final float ph1Old = (float) procStatusParams.getParameter("fph").getDoubleValue();
            
            // In the single-phase modes, the phase that is not fitted keeps its current value and
            // is passed to the algorithm as fixed; any other aphType leaves phNew at {0, 0}.
            if (aphType == APH_TYPE_PH0)
            {
                phNew[0] = algorithm.autoPhaseCorrectFor1DPh0(ArrayUtils.reImToStagger(traceTemp.getRealData(),
                        traceTemp.getImagData()), peakType == 1, ph1Old);
                phNew[1] = ph1Old;
            }
            else if (aphType == APH_TYPE_PH1)
            {
                phNew[0] = ph0Old;
                phNew[1] = algorithm.autoPhaseCorrectFor1DPh1(ArrayUtils.reImToStagger(traceTemp.getRealData(),
                        traceTemp.getImagData()), peakType == 1, ph0Old);
            }
            else if (aphType == APH_TYPE_ALL)
            {
                // Both phases are fitted over the full spectrum, with null for both index-list
                // arguments.
                phNew = algorithm.autoPhaseCorrect1D(
                        ArrayUtils.reImToStagger(traceTemp.getRealData(), traceTemp.getImagData()), peakType == 1,
                        null,
                        null);
            }
            
            // manual
            final ManualPhaseProcess manualPhaseProcess = new ManualPhaseProcess(procActiveParams, procStatusParams,
                    acquStatusParams);
            // Only the change is passed: with ph0Old 30 and phNew[0] 45, 15 is applied, and
            // likewise for ph1.
            manualPhaseProcess.execute(data, phNew[0] - ph0Old, phNew[1] - ph1Old);
            
            final Trace trace2 = data.getTrace(0);
            // The peak is found by magnitude, which is unchanged by phase, so its real sign shows
            // whether the spectrum came out inverted.
            final int maxIndex = findMaxModeIndex(trace2);
            if (trace2.getRealData()[maxIndex] < 0)
            {
                // rotate phase by 180 degrees
                manualPhaseProcess.execute(data, 180, 0);
            }
            return data;
        }
        catch (final Exception e)
        {
            // Any failure is replaced by a generic exception, and the original cause is not kept.
            throw new Exception(Messages.processFailed);
        }
    }
    
    /**
     * Same preparation as execute, but ph0 is fitted only on the points between the given x
     * indexes, with ph1 held fixed; the y indexes are not used.
     */
    public AbstractFidSpectrumData executeForPart(final AbstractFidSpectrumData data, int startIndex_x, int endIndex_x,
            int startIndex_y, int endIndex_y) throws Exception
    {
        try
        {
            if (!acquStatusParams.contains("dimension"))
            {
                NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
                return data;
                
            }
            
            final int dim = acquStatusParams.getParameter("dimension").getIntValue();
            if (!CommonStruct.Dimension.toDimension(dim).equals(CommonStruct.Dimension.DIM_1))
            {
                NmrDPLog.proLogger().error("Dimension is not Dimension.DIM_1.");
                return data;
            }
            
            final WorkSpace ws = (WorkSpace) data.getParent().clone();
            final ParameterSet tempParaSet = ws.getParameterSet("procparas").clone();
            tempParaSet.setName("procpara");
            ws.removeNmrData("procpara");
            ws.addNmrData(tempParaSet);
            WorkspaceManager.getInstance().addJSForPara(tempParaSet);
            final FidData fidData = ws.getFidData();
            if (fidData.getTraceNum() > 1)
            {
                final Trace firstTrace = fidData.getTrace(0);
                fidData.removeAllTraces();
                fidData.addTrace(firstTrace);
            }
            final int currChannel = ws.getCurrchannel();
            final String acquAppend_1 = ParameterManager.getSpecialAcquName(currChannel, CommonStruct.DimensionType.D1);
            // FT
            int np = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU,
                    "np" + acquAppend_1).getIntValue();
            
            // The si the caller's indexes refer to, used to map them onto the new FT size.
            int oldSi = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC,
                    "si" + acquAppend_1).getIntValue();
            
            int si = np;
            if (si < 32 * 1024)
            {
                si = 32 * 1024;
            }
            else if (si < 64 * 1024)
            {
                si = 64 * 1024;
            }
            else if (si % 2 != 0)
            {
                si++;
            }
            int newStartIndex_x = startIndex_x;
            int newEndIndex_x = endIndex_x;
            
            // Indexes are scaled only when the sizes differ by more than one; e.g. start 1000 with
            // oldSi 16384 and si 32768 becomes 2000. The long cast keeps products such as 40000 *
            // 65536 from overflowing int.
            if (Math.abs(si - oldSi) > 1)
            {
                newStartIndex_x = (int) ((long) startIndex_x * si / oldSi);
                newEndIndex_x = (int) ((long) endIndex_x * si / oldSi);
            }
            
            // Reversed ranges are swapped so that start never exceeds end.
            if (newStartIndex_x > newEndIndex_x)
            {
                int temp = newStartIndex_x;
                newStartIndex_x = newEndIndex_x;
                newEndIndex_x = temp;
            }
            
            // An empty range, or one lying wholly outside 0 to si - 1, leaves the data unchanged.
            if (newStartIndex_x == newEndIndex_x || newEndIndex_x < 0 || newStartIndex_x > si - 1)
            {
                return data;
            }
            
            // Partly overlapping ranges are clamped to the valid index span.
            if (newStartIndex_x < 0)
            {
                newStartIndex_x = 0;
            }
            
            if (newEndIndex_x > si - 1)
            {
                newEndIndex_x = si - 1;
            }
            
            ws.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC, "si")
                    .setValueWithJS(si);
            final FTCompositeProcess process = new FTCompositeProcess(ws);
            process.setExeAlgNames(FTCompositeProcess.WFT_NAME);
            
            final SpectrumData spectrumDataTemp = (SpectrumData) process.executeFor1Dim(CommonStruct.DimensionType.D1);
            if (spectrumDataTemp == null)
            {
                NmrDPLog.proLogger().error("FT before auto phase correction failed.");
                return data;
            }
            
            final int peakType = WorkSpaceUtils.getPeakType(ws);
            float[] phNew = new float[2];
            
            final Trace traceTemp = spectrumDataTemp.getTrace(0);
            
            // Only this slice of the transformed trace is given to the ph0 fit.
            final Trace tracePart = traceTemp.clonePart(newStartIndex_x, newEndIndex_x);
            
            final IAlgorithm algorithm = Activator.getAlgorithm();
            if (algorithm == null)
            {
                return data;
            }
            
            initPhaseParams();
            final float ph0Old = (float) procStatusParams.getParameter("zph").getDoubleValue();
            final float ph1Old = (float) procStatusParams.getParameter("fph").getDoubleValue();
            
            phNew[0] = algorithm.autoPhaseCorrectFor1DPh0(ArrayUtils.reImToStagger(tracePart.getRealData(),
                    tracePart.getImagData()), peakType == 1, ph1Old);
            phNew[1] = ph1Old;
            
            // manual
            final ManualPhaseProcess manualPhaseProcess = new ManualPhaseProcess(procActiveParams, procStatusParams,
                    acquStatusParams);
            manualPhaseProcess.execute(data, phNew[0] - ph0Old, phNew[1] - ph1Old);
            
            final Trace trace2 = data.getTrace(0);
            // The sign check uses the unscaled caller indexes, because data is still on the old
            // grid; the end is exclusive and is clamped to the trace length.
            final int maxIndex = findMaxModeIndex(trace2, Math.max(0, Math.min(startIndex_x, endIndex_x)),
                    Math.min(trace2.getRealData().length, Math.max(startIndex_x, endIndex_x)));
            if (trace2.getRealData()[maxIndex] < 0)
            {
                // rotate phase by 180 degrees
                manualPhaseProcess.execute(data, 180, 0);
            }
            return data;
        }
        catch (final Exception e)
        {
            throw new Exception(Messages.processFailed);
        }
    }
    
    /**
     * Returns the index of the largest re² + im² in the trace. Ties keep the first index, and a
     * trace with no positive magnitude gives 0.
     */
    private int findMaxModeIndex(final Trace trace)
    {
        float maxValue = 0;
        int maxIndex = 0;
        final float[][] data = trace.getTraceData();
        for (int i = 0; i < data[0].length; i++)
        {
            final float temp = data[0][i] * data[0][i] + data[1][i] * data[1][i];
            if (temp > maxValue)
            {
                maxValue = temp;
                maxIndex = i;
            }
        }
        return maxIndex;
    }
    
    /**
     * Same search limited to startIndex inclusive to endIndex exclusive; if no point there exceeds
     * zero, it returns 0 even when 0 lies outside the range.
     */
    private int findMaxModeIndex(final Trace trace, final int startIndex, final int endIndex)
    {
        float maxValue = 0;
        int maxIndex = 0;
        final float[][] data = trace.getTraceData();
        for (int i = startIndex; i < endIndex; i++)
        {
            final float temp = data[0][i] * data[0][i] + data[1][i] * data[1][i];
            if (temp > maxValue)
            {
                maxValue = temp;
                maxIndex = i;
            }
        }
        return maxIndex;
    }
    
    /**
     * Init parameter zph or fph.
     * 
     * @return the result of initializing the phase parameters
     */
    public boolean initPhaseParams()
    {
        // The names get the suffix for the current dimensionType, and ParameterManager initialises
        // those zph and fph entries in the active and status proc sets.
        final String nameEx = WNMRParaName.getParaNameFlagByDim(dimensionType);
        final String[] paras = new String[] { "zph" + nameEx, "fph" + nameEx };
        return ParameterManager.initialWsParas(procActiveParams, procStatusParams, CommonStruct.ParaType.PROC, paras);
    }
    
    /**
     * For 2D data, checks that procdim is DIM_2 and gets a ph0/ph1 pair from the algorithm. It
     * rotates every point of every trace in place, then stores the old phases plus the fitted
     * ones, after getZph and getFph, in both status and active sets. Exceptions are printed and
     * rethrown as a generic one.
     */
    public AbstractFidSpectrumData execute_2D(final AbstractFidSpectrumData data) throws Exception
    {
        try
        {
            if (!procStatusParams.contains("procdim"))
            {
                NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
                return data;
            }
            final int dim = procStatusParams.getParameter("procdim").getIntValue();
            if (!CommonStruct.Dimension.toDimension(dim).equals(CommonStruct.Dimension.DIM_2))
            {
                NmrDPLog.proLogger().error("Dimension is not Dimension.DIM_2.");
                return data;
            }
            final float[][] phaseData = ArrayUtils.specDataToArray(data);
            final IAlgorithm algorithm = Activator.getAlgorithm();
            if (algorithm == null)
            {
                return data;
            }
            final float[] result = algorithm.autoPhaseCorrect2D(phaseData);
            final Trace[] traces = data.getTraces();
            final int size1 = traces.length;
            // Twice the points per trace; the loops use size2 / 2, so each point is visited once.
            final int size2 = traces[0].getImagData().length * 2;
            final double[] a_num = new double[size2 / 2];
            for (int i = 0; i < a_num.length; i++)
            {
                // The first-order ramp is (i + 1) / n; with n = 4 it is 0.25, 0.5, 0.75, 1.0, so
                // the last point gets the full ph1.
                a_num[i] = (i + 1.0d) / a_num.length;
            }
            final Complex[][] beforPhaseComplex = ArrayUtils.arrayToComplexData(phaseData);
            final Complex unit = new Complex(0, 1);
            for (int i = 0; i < size1; i++)
            {
                final float[] real = traces[i].getRealData();
                final float[] imag = traces[i].getImagData();
                for (int j = 0; j < size2 / 2; j++)
                {
                    // exp(i·θ) is cos θ + i sin θ, and the point is multiplied by it with θ =
                    // -(ph0 + ph1·ramp) in radians; with ph0 10, ph1 20 and ramp 0.25, the point
                    // turns by -15 degrees.
                    final Complex temp = beforPhaseComplex[i][j].multiply(
                            unit.multiply(-Math.PI / 180 * (result[0] + result[1] * a_num[j])).exp());
                    real[j] = (float) temp.getReal();
                    imag[j] = (float) temp.getImaginary();
                }
            }
            String zphName = "zph";
            String fphName = "fph";
            final float ph0Old = (float) procStatusParams.getParameter("zph").getDoubleValue();
            final float ph1Old = (float) procStatusParams.getParameter("fph").getDoubleValue();
            // The accumulated angles pass through the algorithm's getZph and getFph before being
            // stored.
            final float zph_new = algorithm.getZph(result[0] + ph0Old);
            final float fph_new = algorithm.getFph(result[1] + ph1Old);
            // A NaN or infinite result skips the parameter update, although the traces have
            // already been rotated.
            if (Float.isFinite(zph_new) && Float.isFinite(fph_new))
            {
                procStatusParams.getParameter(zphName).setValue(zph_new);
                procActiveParams.getParameter(zphName).setValue(zph_new);
                procStatusParams.getParameter(fphName).setValue(fph_new);
                procActiveParams.getParameter(fphName).setValue(fph_new);
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            throw new Exception(Messages.processFailed);
        }
        return data;
    }
    
    /**
     * Phases one trace of an already transformed arrayed spectrum, fitting both phases with the
     * given sub and blank index lists. It then applies the result to the caller's data and checks
     * that trace's sign. No FT is run here.
     */
    public AbstractFidSpectrumData execute_array(final AbstractFidSpectrumData data, Integer traceIndex,
            List<Integer[]> subIndexs, List<Integer[]> blankIndexs) throws Exception
    {
        try
        {
            final WorkSpace ws = (WorkSpace) data.getParent().clone();
            final SpectrumData spec = ws.getSpectrumData();
            // A null index selects the first trace.
            if (traceIndex == null)
                traceIndex = 0;
            // A missing spectrum or an index past the last trace returns the data unchanged.
            if (spec == null || traceIndex >= spec.getTraceNum())
            {
                NmrDPLog.proLogger().error("Invalid spec data");
                return data;
            }
            if (!acquStatusParams.contains("dimension"))
            {
                NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
                return data;
            }
            final int dim = acquStatusParams.getParameter("dimension").getIntValue();
            if (!CommonStruct.Dimension.toDimension(dim).equals(CommonStruct.Dimension.DIM_1))
            {
                NmrDPLog.proLogger().error("Dimension is not Dimension.DIM_1.");
                return data;
            }
            final ParameterSet tempParaSet = ws.getParameterSet("procparas").clone();
            tempParaSet.setName("procpara");
            ws.removeNmrData("procpara");
            ws.addNmrData(tempParaSet);
            WorkspaceManager.getInstance().addJSForPara(tempParaSet);
            // The cloned spectrum is reduced to the selected trace, so the fit reads it as trace
            // 0.
            Trace selectionTrace = spec.getTrace(traceIndex);
            spec.removeAllTraces();
            spec.addTrace(selectionTrace);
            
            final int peakType = WorkSpaceUtils.getPeakType(ws);
            float[] phNew = new float[2];
            
            final Trace traceTemp = spec.getTrace(0);
            final IAlgorithm algorithm = Activator.getAlgorithm();
            if (algorithm == null)
            {
                return data;
            }
            
            // The index lists are forwarded to the algorithm as given; execute passes null for
            // both.
            phNew = algorithm.autoPhaseCorrect1D(ArrayUtils.reImToStagger(traceTemp.getRealData(),
                    traceTemp.getImagData()), peakType == 1, subIndexs, blankIndexs);
            initPhaseParams();
            
            // manual
            final ManualPhaseProcess manualPhaseProcess = new ManualPhaseProcess(procActiveParams, procStatusParams,
                    acquStatusParams);
            // Unlike execute, the fitted phases are passed as they are, with no current values
            // subtracted.
            manualPhaseProcess.execute(data, phNew[0], phNew[1]);
            
            // The sign check uses the selected trace of the caller's data, not trace 0.
            final Trace trace2 = data.getTrace(traceIndex);
            final int maxIndex = findMaxModeIndex(trace2);
            if (trace2.getRealData()[maxIndex] < 0)
            {
                // rotate phase by 180 degrees
                manualPhaseProcess.execute(data, 180, 0);
            }
            return data;
        }
        catch (final Exception e)
        {
            throw new Exception(Messages.processFailed);
        }
    }
    
    public int getAphType()
    {
        return aphType;
    }
    
    /**
     * Any int is accepted, but only the three APH_TYPE constants select a fit in execute.
     */
    public void setAphType(int aphType)
    {
        this.aphType = aphType;
    }
    
}
