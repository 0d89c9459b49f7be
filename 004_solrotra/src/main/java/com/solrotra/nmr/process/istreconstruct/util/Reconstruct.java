/*
 * Reconstructs a non-uniformly sampled 2D NMR dataset with iterative soft thresholding run through
 * the IAlgorithm service. process works on a clone of the workspace: it optionally recomputes the
 * F2 phase, transforms and phases the direct dimension (wfpForD1), then applies the window and
 * phase along D2 (addPhForD2). It then gathers the traces listed in nuspt and hands them to
 * reconProcess. reconProcess runs ISTProcessing and expands each reconstructed row to complex data
 * with the service's hilbertTransform. It then Fourier transforms D2, writes si1, lpmode1 and the
 * spectrum into the NMR file, and refreshes the view asynchronously. The static helpers each
 * replace the workspace's spectrum data, so their call order in process decides what data each
 * step sees.
 */
package com.solrotra.nmr.process.istreconstruct.util;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.algorithm.FTCompositeProcess;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.jscommands.JsCommonCommand;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ArrayUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.common.utils.SpectrumConverter;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.istreconstruct.Activator;
import com.solrotra.process.istreconstruct.other.Messages;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

/**
 * Holds the IST settings for one reconstruction; thresholdLevel and maxIterations are passed
 * unchanged to IST_2D, and reCalPhaseForF2 decides whether process recomputes the F2 phase before
 * reconstructing.
 */
public class Reconstruct {
	
	private int maxIterations = 300;
	private double thresholdLevel = 0.96;
	private boolean reCalPhaseForF2 = false;
	
	final Logger logger = LoggerFactory.getLogger("ISTReconstruct");
	
	/**
	 * Replaces the field defaults (300 iterations, 0.96 threshold, no phase recalculation) with
	 * the caller's values.
	 */
	public Reconstruct(int maxIterations, double thresholdLevel, boolean reCalPhaseForF2) {
		super();
		this.maxIterations = maxIterations;
		this.thresholdLevel = thresholdLevel;
		this.reCalPhaseForF2 = reCalPhaseForF2;
	}

	/**
	 * Returns false if the workspace is null, if cloning fails, or if any later step fails.
	 * Cloning first means each setSpectrumData call made by the helpers lands on the copy rather
	 * than on ws.
	 */
	public boolean process(WorkSpace ws, NmrDataID id) {
		NMRLog.info(Messages.IstReconstructDialog_StartRecon);
		NmrDPLog.proLogger().debug("start preprocess fid for IST");
		WorkSpace tempWs = null;
		if (ws == null) {
			NmrDPLog.proLogger().debug("the iput workspace is null for IST");
			return false;
		}
		try {
			tempWs = ws.clone();
		} catch (CloneNotSupportedException e) {
			NmrDPLog.proLogger().error("failed to clone wokspace---->"+e.getMessage());
			return false;
		}
		
		ParameterSet procActiveParaSet = tempWs.getParameterSet("procpara");
        ParameterSet acquStatusParaSet = tempWs.getParameterSet("acquparas");
        ParameterSet acquActiveParaSet = tempWs.getParameterSet("acqupara");
        int np1 = ParamSetUtils.getIntParamter(acquStatusParaSet, "np1");
        int si1 = ParamSetUtils.getIntParamter(procActiveParaSet, "si1");
        String acqMode1_value = ParamSetUtils.getStrParamter(tempWs.getParameterSet("acquparas"), "acqmode1");
        // Sets lpmode to NONE in procpara before any transform below reads the processing
        // parameters.
        ParamSetUtils.setParameter(procActiveParaSet, "lpmode", CommonStruct.LPMode.NONE.toString());
        
        // For qf data the phase is never recalculated. Otherwise zph and fph are first zeroed, so
        // the manualphase step in the full 2D transform applies no phase. calD1PhByAph then
        // measures the phase on that unphased spectrum, and its element 0 becomes zph and element
        // 1 becomes fph.
        if(reCalPhaseForF2&&!"qf".equals(acqMode1_value)){
        	//preprocess
        	ParamSetUtils.setParameter(procActiveParaSet, "zph", 0);
        	ParamSetUtils.setParameter(procActiveParaSet, "fph", 0);
        	
        	boolean result = wfpForAllDim(tempWs);
        	if (!result) {
        		NmrDPLog.doubleProError(Messages.Reconstruct_wftFailed);
    			return false;
    		}
        	
        	float[] phD1 = calD1PhByAph(tempWs);
        	if(phD1 == null){
        		NmrDPLog.doubleProError(Messages.Reconstruct_calF2PhFailed);
    			return false;
        	}
    		ParamSetUtils.setParameter(procActiveParaSet, "zph", phD1[0]);
        	ParamSetUtils.setParameter(procActiveParaSet, "fph", phD1[1]);
        	
    	}
    	Float zph = ParamSetUtils.getParamter(procActiveParaSet, "zph");
        Float fph = ParamSetUtils.getParamter(procActiveParaSet, "fph");
        NmrDPLog.doubleProDebug(Messages.Reconstruct_F2Ph + zph + ", " + fph);

        // Runs whether or not the phase was recalculated, using whatever zph and fph are now in
        // procpara; it replaces the spectrum data with the D1-transformed result.
        boolean result = wfpForD1(tempWs);
        if (!result) {
        	NmrDPLog.doubleProError(Messages.Reconstruct_wftFailed);
			return false;
		}
    	addPhForD2(tempWs);
    	
		NmrDPLog.doubleProDebug(Messages.IstReconstructDialog__Threshold_Level + ": " + thresholdLevel);
		NmrDPLog.doubleProDebug(Messages.IstReconstructDialog__Max_Iterations + ": " + maxIterations);
		// nuspt lists the sampled increments as comma-separated 1-based numbers, e.g. "1,2,5"
		// gives int_mask {0,1,4} and float_mask {0,1,4}. A non-integer entry makes Integer.valueOf
		// throw NumberFormatException, which is not caught here.
		String mask = ParamSetUtils.getStrParamter(acquActiveParaSet, "nuspt");
		if(mask == null || mask.isEmpty()){
			NmrDPLog.proLogger().error("nuspt of nus is empty.");
			return false;
		}
		String[] arr_mask = mask.split(",");
		NmrDPLog.proLogger().debug("nuspt: " + mask);
		int[] int_mask = new int[arr_mask.length] ;
        float[] float_mask = new float[arr_mask.length];
        for (int i = 0; i < arr_mask.length; i ++) {
        	int_mask[i] = (Integer.valueOf(arr_mask[i].trim()) - 1);
			float_mask[i] = (float)int_mask[i];
		}
        
        List<Trace> listTraces = new LinkedList<>();
        SpectrumData spec = tempWs.getSpectrumData();
        
        // 预处理隐性奇偶谱
        if ("echo-antiecho-tppi".equals(acqMode1_value) || "echo-antiecho".equals(acqMode1_value)) {
        	// Echo-antiecho pairs are recombined before sampling, so reconProcess must undo this
        	// with inverseTransform for models 5 and 6.
        	positiveTransform(spec.toArray());
        }
        
        // Traces are collected in nuspt order, so row k of the IST input is the increment at
        // float_mask[k].
        for (int i = 0; i < int_mask.length; i ++) {
        	Trace trace = spec.getTrace(int_mask[i]);
        	listTraces.add(trace);
        }
        
        // Every non-qf increment occupies two traces, so the output trace count is doubled, e.g.
        // si1 128 gives 256. np1 is then raised to at least that count and becomes the IST output
        // length.
        if (!"qf".equals(acqMode1_value)) {
        	si1 = si1 * 2;
        }
        // if si > np, set np = si
        if (si1 > np1) {
        	np1 = si1;
        }
        /************************************************************************IST处理******************************************** *******************/
        boolean success = reconProcess(tempWs, id, listTraces, float_mask, np1, acqMode1_value);
        
        // reconstruct process
        if (!success) {
        	NmrDPLog.doubleProError(Messages.IstReconstructDialog_ReconFailed);
			return false;
		}
        
		return true;
	}
		
	
	/**
	 * Maps the acquisition mode to the model number that ISTProcessing expects; any mode other
	 * than the six listed fails here before IST starts.
	 */
	private boolean reconProcess(WorkSpace tempWs, NmrDataID id, List<Trace> listTraces, float[] float_mask, int np1, String acqMode1_value) {
		NmrDPLog.proLogger().debug("start reconprocess for IST");
        int model = 0;
        // set model
        if ("qf".equals(acqMode1_value)) {
        	model = 1;
        } else if ("echo-antiecho".equals(acqMode1_value)) {
        	model = 5;
        } else if ("tppi".equals(acqMode1_value)) {
        	model = 2;
        } else if ("states-tppi".equals(acqMode1_value)) {
        	model = 4;
        } else if ("states".equals(acqMode1_value)) {
        	model = 3;
        } else if ("echo-antiecho-tppi".equals(acqMode1_value)) {
        	model = 6;
        } else {
        	NmrDPLog.proLogger().error("unsupported fnmode: " + acqMode1_value);
        	return false;
        }
        
        // execute IST Algorithm
        float[][] unRealInput = new float[listTraces.size()][listTraces.get(0).getRealData().length];
        float[][] unImgInpt = new float[listTraces.size()][listTraces.get(0).getRealData().length];
        for (int i = 0; i < listTraces.size(); i ++) {
        	unRealInput[i] = listTraces.get(i).getRealData();
        	unImgInpt[i] = listTraces.get(i).getImagData();
        }
        
        try {
        	NmrDPLog.proLogger().debug("acqMode: " + acqMode1_value);
        	// res holds one real row per reconstructed increment; each row is expanded to a real
        	// and imaginary pair by hilbertTransform into complexFid.
        	float[][] res = ISTProcessing(unRealInput, unImgInpt, model, np1, float_mask);
        	float complexFid[][][] = new float[np1][2][];
        	IAlgorithm algorithm = Activator.getAlgorithm();
        	if (algorithm == null) {
        		NmrDPLog.doubleProError(Messages.Reconstruct_missAlgorithmService);
        		return false;
        	}
        	for (int i = 0; i < np1; i++) {
        		complexFid[i] = algorithm.hilbertTransform(res[i]);
			}
        	// Only the echo-antiecho models were recombined by positiveTransform in process, so
        	// only they are converted back here.
        	if (model == 5 || model == 6) {
        		inverseTransform(complexFid);
        	}
        	if (tempWs.getSpectrumData() == null) {
        		SpectrumData nusspec = new SpectrumData();
        		nusspec.setData(complexFid);
        		tempWs.setSpectrumData(nusspec);
			} else {
				tempWs.getSpectrumData().setData(complexFid);
			}
		} catch (InterruptedException e) {
			NmrDPLog.proLogger().error("IST failed:" + e.getMessage());
			return false;
		}
        
        // do FFT
        ParameterSet procActiveParaSet = tempWs.getParameterSet("procpara");
        ParamSetUtils.setParameter(procActiveParaSet, "lpmode1", CommonStruct.LPMode.NONE.toString());
        // si1 is read back from procpara without the doubling applied in process; this value is
        // written to the file and passed to cleanSpecData.
        int si1 = (Integer) procActiveParaSet.getParameter("si1").getValue();
        
      //fft
        FTCompositeProcess process = new FTCompositeProcess(tempWs);
        process.setExeAlgNames(FTCompositeProcess.FT_NAME);
        CommonStruct.DimensionType dimType = CommonStruct.DimensionType.D2;
        // Fourier transforms along D2 only, since D1 was transformed before reconstruction.
        SpectrumData spectrumData = (SpectrumData) process.executeFor1Dim(dimType);
        // qf data is converted to absolute mode. When reverse is "false" the trace order is then
        // flipped end to end, e.g. 5 traces swap 0 with 4 and 1 with 3 while trace 2 stays. The
        // check below fails only when there are no traces (begin 0 > end -1).
        if(model == 1){
        	spectrumData = new SpectrumConverter(spectrumData,CommonStruct.Dimension.DIM_2,CommonStruct.AcquMode.QF).convertToAbsolute();
        	String reverse = (String) procActiveParaSet.getParameter("reverse").getValue();
        	if("false".equals(reverse)){
            	int beginIndex = 0;
                int traceNum = spectrumData.getTraceNum();
                int pointNum = spectrumData.getPointNum();
                int endIndex = traceNum - 1;
               
                if (beginIndex > endIndex || endIndex > traceNum - 1) {
                	NmrDPLog.proLogger().error("Input index is invalid");
                    return false;
                }
                int reverseNum = endIndex - beginIndex + 1;
                
                // The swap edits the array returned by toArray, so the min and max of each trace
                // are recomputed afterwards.
                float[][][] data = spectrumData.toArray();
                float tmp = 0;
                for (int i = 0; i < reverseNum / 2; i++) {
                    for (int j = 0; j < pointNum; j++) {
                        //deal with re trace
                        tmp = data[beginIndex + i][0][j];
                        data[beginIndex + i][0][j] = data[endIndex - i][0][j];
                        data[endIndex - i][0][j] = tmp;
        
                        //deal with im trace
                        tmp = data[beginIndex + i][1][j];
                        data[beginIndex + i][1][j] = data[endIndex - i][1][j];
                        data[endIndex - i][1][j] = tmp;
                    }
                }
                for (Trace trace : spectrumData.getTraces()) {
                    trace.computeMinMax();
                }
            }
        }	
        
        // When the data center holds a dataset for id, the parameter updates and the new spectrum
        // go to that registered workspace instead of the clone.
        NmrDataID nmrDataId = id;
        if (NmrDataCenter.getInstance().getNmrDataSet(id) != null) {
        	tempWs = (WorkSpace) NmrDataCenter.getInstance().getNmrDataSet(id);
        }
        
        // update data to NMR file
        try {
        	// update si1 to procpara,procparas
            procActiveParaSet = tempWs.getParameterSet("procpara");
            ParameterSet proctatusParaSet = tempWs.getParameterSet("procparas");
            Parameter parameter = proctatusParaSet.getParameter("si1");
            updateParameterInNmrFile(parameter, si1, nmrDataId);
            
            parameter = procActiveParaSet.getParameter("si1");
            updateParameterInNmrFile(parameter, si1, nmrDataId);
                        
            parameter = procActiveParaSet.getParameter("lpmode1");
            updateParameterInNmrFile(parameter, CommonStruct.LPMode.NONE.toString(), nmrDataId);
            
            parameter = proctatusParaSet.getParameter("lpmode1");
            updateParameterInNmrFile(parameter, CommonStruct.LPMode.NONE.toString(), nmrDataId);
            tempWs.setSpectrumData(spectrumData);
            /** 保存跳线重构数据到数据文件中 * **/
            WnmrOut out = new WnmrOut();
            // The spectrum is stored under the dataset's tree path plus the spectrum's name.
            out.writeFidSpectrumDataInNmrFile(new File(nmrDataId.filePath), nmrDataId.treePath + "/" + spectrumData.getName(), spectrumData, false);
		} catch (HDFException e) {
			NmrDPLog.proLogger().error("writeFidSpectrumDataInNmrFile failed:" + e.getMessage());
			return false;
		}
        // Runs only after the spectrum has been written to the file, and uses the undoubled si1.
        WorkSpaceUtils.cleanSpecData(spectrumData, si1);
        // As the console ft after a transform: the reference (reffrq, reffrq1) the axes read.
        JsCommonCommand.updadtaReferenceByPP(nmrDataId);
        updataSpecShow(nmrDataId, true);
        
        NmrDPLog.proLogger().debug("reconprocess for IST finished");
		NMRLog.info(Messages.IstReconstructDialog_ReconFinished);
        return true;
	}
	
	/**
	 * update data to NMR file
	 * @param parameter
	 * @param paraValue 
	 * @param nmrDataId
	 */
	private void updateParameterInNmrFile(Parameter parameter, Object paraValue, NmrDataID nmrDataId) throws HDFException {
		if (parameter != null && paraValue != null && nmrDataId != null) {
			parameter.setValue(paraValue, true, true);
            WnmrOut out = new WnmrOut();
            String treePath = nmrDataId.treePath + "/" + parameter.getParent().getName();
            out.writeParameterInNmrFile(new File(nmrDataId.filePath), treePath, parameter, false);
		} else {
			NmrDPLog.proLogger().debug("input value is null");
		}
	}
	

	/**
	 * update spec data to UI
	 * @param id
	 */
	private void updataSpecShow(final NmrDataID id, final boolean checkProcessState) {
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
		if (dataset == null) {
			NmrDPLog.proLogger().error("no workspace " + id.filePath);
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				NmrDataUpdater.UpdateSpec(id, checkProcessState);
				NmrDataUpdater.resetYScale(id);
				NmrDataUpdater.switchPage(id, 0);
			}
		});
	}
	
	
	/**
     * 对二维数据分别做手动相位校正
     * @param ws
     * @return
     */
    public static boolean wfpForAllDim(WorkSpace ws){
    	FTCompositeProcess process = new FTCompositeProcess(ws);
    	String algNames[] = {"datarestruct",
    			"windowfunction",
    			"firstpoint",
    			"fillzero",
    			"groupdelay",
    			"fft",
    			"reverse",
    			"manualphase",
    	};
    	process.setExeAlgNames(algNames);
    	SpectrumData spec = process.executeFor2Dim(CommonStruct.DimensionType.D1, CommonStruct.DimensionType.D2);
    	
    	ws.setSpectrumData(spec);
    	
    	return true;
    }
    
    
    /**
     * 使用aph参数计算F2维相位
     * @param tempWs
     * @return
     */
    public static float[] calD1PhByAph(WorkSpace tempWs){
    	
        NmrDPLog.proLogger().info("Calculate ph for D1 begin ");
        if (tempWs == null) {
        	NmrDPLog.proLogger().error("tempWs == null");
            return null;
        }
        
        SpectrumData spec = tempWs.getSpectrumData();
        if (spec == null) {
        	NmrDPLog.proLogger().error("spec == null");
            return null;
        }
        
        IAlgorithm algorithm = Activator.getAlgorithm();
        
        if (algorithm == null) {
            NmrDPLog.doubleProError(Messages.Reconstruct_missAlgorithmService);
            return null;
        }
        
        float[][] phaseData = ArrayUtils.specDataToArray(spec);

        float[] phNew = algorithm.autoPhaseCorrect2D(phaseData);
        NmrDPLog.proLogger().info("Calculate ph for 1D end ");
        
        return phNew;
    }
    
    
    /**
     * 执行1维数据手动自动相位校正
     * @param ws
     * @return
     */
    public static boolean wfpForD1(WorkSpace ws){
    	FTCompositeProcess process = new FTCompositeProcess(ws);
    	process.setExeAlgNames(FTCompositeProcess.WFMP_NAME);
    	CommonStruct.DimensionType dimType = CommonStruct.DimensionType.D1;
    	AbstractFidSpectrumData fd = process.executeFor1Dim(dimType);
    	SpectrumData spec = fd instanceof SpectrumData ? (SpectrumData) fd : null;
    	ws.setSpectrumData(spec);
    	return spec != null;
    }

    /**
     * 计算F2维相位
     * @param tempWs
     * @return
     */
    public static float[] calD1Ph(WorkSpace tempWs){
    	
        NmrDPLog.proLogger().info("Calculate ph for D1 begin ");
        if (tempWs == null) {
        	NmrDPLog.proLogger().error("tempWs == null");
            return null;
        }
        ParameterSet acquParaSet = tempWs.getParameterSet("acqupara");
        if (acquParaSet == null) {
        	NmrDPLog.proLogger().error("acquParaSet == null");
            return null;
        }
        Parameter nusPt = acquParaSet.getParameter("nuspt");
        
        SpectrumData spec = tempWs.getSpectrumData();
        if (spec == null || nusPt==null) {
        	NmrDPLog.proLogger().error("spec == null");
            return null;
        }
        
        String strPt = nusPt.getStringValue();
        String[] arr_strpt = strPt.split(",");
        if(strPt.isEmpty() || arr_strpt== null || arr_strpt.length == 0){
        	NmrDPLog.proLogger().error("arr_strpt == null || arr_strpt.length == 0");
        	return null;
        }
        int[] arr_intPt = new int[arr_strpt.length];
        
        for (int i = 0; i < arr_strpt.length; i++) {
        	arr_intPt[i] = Integer.valueOf(arr_strpt[i]) - 1;
		}
        
        int index1 = arr_intPt[0];
        int index2 = arr_intPt[(int) Math.round(arr_strpt.length /4.0)];
        
        NmrDPLog.proLogger().info("index1 "+index1+" index2 "+index2);
        Trace spec1 = spec.getTrace(index1);
        Trace spec2 = spec.getTrace(index2);
        
        IAlgorithm algorithm = Activator.getAlgorithm();
        
        if (algorithm == null) {
            NmrDPLog.doubleProError(Messages.Reconstruct_missAlgorithmService);
            return null;
        }

        float[] phNew = algorithm.phaseCorrectForMultiSpecs(complex2FloatArr(spec1), complex2FloatArr(spec2));

        NmrDPLog.proLogger().info("Calculate ph for 1D end ");
        return phNew;
       
    }
    
    
    /**
     * Interleaves the trace as re0, im0, re1, im1 and so on, so n points give 2n floats; a null
     * trace gives null.
     */
    private static float[] complex2FloatArr(Trace trace) {
        if (trace == null) {
            return null;
        }
        int length = trace.getRealData().length;
        float[] floatArr = new float[length * 2];
        for (int i = 0; i < length; i++) {
            floatArr[2 * i] = trace.getRealData()[i];
            floatArr[2 * i + 1] = trace.getImagData()[i];
        }
        return floatArr;
    }
	
	/**
	 * 为2d数据添加维相位
	 * @param activeWS
	 * @return
	 */
    
    public static boolean addPhForD2(WorkSpace activeWS){
    	String[] algorithms = new String[1];
    	algorithms[0] =  "windowfunction";
    	
    	FTCompositeProcess process = new FTCompositeProcess(activeWS);
    	process.setExeAlgNames(algorithms);
    	CommonStruct.DimensionType dimType = CommonStruct.DimensionType.D2;
    	SpectrumData spec = (SpectrumData) process.executeFor1Dim(dimType);
    	float[][][] arr_spec = spec.toArray();
    	//get dim flag
        String dimFlag = WNMRParaName.getParaNameFlagByDim(dimType);
        String acquMode_ex = dimFlag;
        if(acquMode_ex.isEmpty()){acquMode_ex = "1";}
        ParameterSet acquStatusParams = activeWS.getParameterSet("acquparas");
        CommonStruct.AcquMode acquMode = CommonStruct.AcquMode.getEnumValue(acquStatusParams.getParameter("acqmode"+acquMode_ex).getStringValue());
        ParameterSet procActiveParaSet = activeWS.getParameterSet("procpara");
        float ph0 = ParamSetUtils.getParamter(procActiveParaSet, "zph"+dimFlag);
        float ph1 = ParamSetUtils.getParamter(procActiveParaSet, "fph"+dimFlag);
        
        IAlgorithm algorithm = Activator.getAlgorithm();
        if (algorithm == null) {
            NmrDPLog.doubleProError(Messages.Reconstruct_missAlgorithmService);
            return false;
        }
        algorithm.fPIF2DTransform(arr_spec, acquMode.ordinal(), dimType.ordinal(), ph0, ph1);
        
        SpectrumData newspec = new SpectrumData();
        newspec.setName("spec");
        newspec.setData(arr_spec);
        activeWS.setSpectrumData(newspec);
        
		return true;
    }
	
	
	/**
	 * Length is the number of output rows, and indexVal gives each input row's 0-based position
	 * within it.
	 */
	public float[][] ISTProcessing(float[][] realInput, float[][] imgInput, int model, int Length, float[] indexVal) throws InterruptedException{
		float ReData[][] = null;
		float ImData[][] = null;
		
		/**
		 * model1 - "qf", model2 - "tppi", model3 - "states", model4 -
		 * "states-tppi", model5 - "echo-antiecho", model6 - "echo-antiecho-tppi"
		 */
		if (model != 1) {
			// tppi uses only the real parts and passes zero imaginary rows.
			if (model == 2) {
				ReData = realInput;
				ImData = new float[realInput.length][realInput[0].length];
				for (int i = 0; i < ImData.length; i++) {
					for (int j = 0; j < ImData[0].length; j++) {
						ImData[i][j] = 0;
					}
				}
			} else {
				// the indexVal and Length should be adjusted for these models
				ReData = new float[realInput.length / 2][realInput[0].length];
				ImData = new float[realInput.length / 2][realInput[0].length];

				for (int i = 0; i < realInput.length; i++) {
					if (i % 2 == 0) {
						ReData[i / 2] = realInput[i];
					} else {
						ImData[(i - 1) / 2] = realInput[i];
					}
				}

				float[] index = new float[indexVal.length / 2];
				for (int i = 0; i < indexVal.length; i++) {
					if (i % 2 == 0) {
						index[i / 2] = indexVal[i] / 2;
					}
				}
				indexVal = index;
				Length = Length / 2;
			}

		} else {
			ReData = realInput;
			ImData = imgInput;
		}

		// Transposes the data so each row is one direct-dimension point across the sampled
		// increments, the layout passed to IST_2D.
		float SampledValRe[][] = new float[ReData[0].length][ReData.length];
		float SampledValIm[][] = new float[ReData[0].length][ReData.length];
		for(int i = 0; i < SampledValRe.length;i++){
			for(int j = 0; j < SampledValRe[0].length; j++){
				SampledValRe[i][j] = ReData[j][i];
				SampledValIm[i][j] = ImData[j][i];
			}
		}

		/************************************************************************IST******************************************** *******************/
		
		IAlgorithm algorithm = Activator.getAlgorithm();
		// The result list holds the reconstructed real part at index 0 and the imaginary part at
		// index 1, both in the transposed layout.
		List<float[][]> result = algorithm.IST_2D(SampledValRe, SampledValIm, indexVal, Length, thresholdLevel, maxIterations);
		
		float[][] ReOut = result.get(0);
		float[][] ImOut = result.get(1);
		
		// Transposes back so each row is again one increment.
		float ISTResRe[][] = new float[ReOut[0].length][ReOut.length];
		float ISTResIm[][] = new float[ReOut[0].length][ReOut.length];
		for (int i = 0; i < ISTResRe.length; i++) {
			for (int j = 0; j < ISTResRe[0].length; j++) {
				ISTResRe[i][j] = ReOut[j][i];
				ISTResIm[i][j] = ImOut[j][i];
			}
		}

		float ResultRe[][];
		// For the paired models the real and imaginary rows are interleaved again as Re0, Im0,
		// Re1, Im1, restoring the doubled row count.
		if (model == 2 || model == 1) {
			ResultRe = ISTResRe;
		} else {
			ResultRe = new float[ISTResRe.length * 2][ISTResRe[0].length];

			for (int i = 0; i < ResultRe.length; i++) {
				if (i % 2 == 0) {
					ResultRe[i] = ISTResRe[i / 2];
				} else {
					ResultRe[i] = ISTResIm[(i - 1) / 2];
				}
			}
		}
		return ResultRe;
	}
	
	/**
	 * For each row pair a, b, row a becomes i·(a+b) and row b becomes b−a, e.g. a=(1,0), b=(0,1)
	 * gives (−1,1) and (−1,1). Locals are computed before writing, so no overwritten value is
	 * read. With an odd number of rows, the last row is left unchanged.
	 */
	public static void positiveTransform(float[][][] data) {
		int rows = data.length;
		int halfRow = rows / 2;
		int columns = data[0][0].length;
		for (int i = 0; i < halfRow; i++) {
			int fid0 = i * 2;
			int fid1 = fid0 + 1;
			for (int j = 0; j < columns; j++) {
				float re0 = - data[fid1][1][j] - data[fid0][1][j];
				float im0 = data[fid1][0][j] + data[fid0][0][j];
				
				float re1 = data[fid1][0][j] - data[fid0][0][j];
				float im1 = data[fid1][1][j] - data[fid0][1][j];
				
				data[fid0][0][j] = re0;
				data[fid0][1][j] = im0;
				data[fid1][0][j] = re1;
				data[fid1][1][j] = im1;
			}
		}
	}
	
	/**
	 * Exactly undoes positiveTransform for each pair, e.g. (−1,1), (−1,1) gives back (1,0), (0,1);
	 * with an odd number of rows, the last row is left unchanged.
	 */
	public static void inverseTransform(float[][][] data) {
		int rows = data.length;
		int halfRow = rows / 2;
		int columns = data[0][0].length;
		for (int i = 0; i < halfRow; i++) {
			int fid0 = i * 2;
			int fid1 = fid0 + 1;
			for (int j = 0; j < columns; j++) {
				float re0 = (data[fid0][1][j] - data[fid1][0][j]) / 2;
				float re1 = (data[fid0][1][j] + data[fid1][0][j]) / 2;
				
				float im0 = (- data[fid1][1][j] - data[fid0][0][j]) / 2;
				float im1 = (data[fid1][1][j] - data[fid0][0][j]) / 2;
				
				data[fid0][0][j] = re0;
				data[fid0][1][j] = im0;
				data[fid1][0][j] = re1;
				data[fid1][1][j] = im1;
			}
		}
	}
	
}
