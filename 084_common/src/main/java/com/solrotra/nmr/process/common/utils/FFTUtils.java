/*
 * Runs Fourier-transform processing on the NMR data held in a WorkSpace for 1D, 2D and 3D sets,
 * and also provides raw float FFT helpers and size checks on si. Each do*FTProcess method first
 * checks the path, the workspace and its dimension. It then sets up the spectrum style and the
 * visibility of the si parameters through initialSIParas and ParameterManager. Next it runs an
 * FTCompositeProcess with the given algorithm names and stores the resulting SpectrumData on the
 * workspace. The 3D routines do not hold the whole cube in memory: they move planes between the
 * file's "/fid" and "/spec" trees with WnmrIn and WnmrOut, swapping a plane buffer in as the
 * workspace fid and setting the original back afterwards. QF acquisition mode turns the result
 * into an absolute-value spectrum and sets specstyle in both procpara and procparas.
 */
package com.solrotra.nmr.process.common.utils;

import com.solrotra.nmr.common.struct.CommonStruct.AcquMode;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.algorithm.FTCompositeProcess;
import com.solrotra.nmr.process.common.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.others.ShowStyleParamsUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * Has only static methods and no state. Everything the methods share passes through the WorkSpace
 * argument and the NMR file on disk.
 */
public class FFTUtils {

    /**
     * 做1维的FT处理
     *
     * @param nmrFileFullPath 文件磁盘路径
     * @param selectedItemPath 文件树路径
     * @param ws 工作空间指针
     * @param proName 处理名称
     * @param procs 处理过程
     * @return 成功true or false
     */
    public static boolean do1DFTProcess(String nmrFileFullPath,
                                        String selectedItemPath,
                                        WorkSpace ws,
                                        String proName,
                                        String[] procs) {
        // The path must not be null, because isEmpty is called on it directly. An empty path is
        // logged and rejected with false before the workspace is touched.
        if (nmrFileFullPath.isEmpty()) {
            NmrDPLog.proLogger().error("Illegal argument: filePath.");
            return false;
        }
        // A missing workspace is reported twice: once to the processing log, and once through
        // doubleProError with the "no active workspace" message.
        if (ws == null) {
            NmrDPLog.proLogger().error("Illegal argument: ws.");
            String msg = Messages.noActiveWks;
            NmrDPLog.doubleProError(msg);
            return false;
        }
        Dimension dim = ws.getDimension();
        // Only a workspace already marked DIM_1 is accepted. A 2D or 3D workspace must go through
        // the matching method instead.
        if (dim != Dimension.DIM_1) {
            NmrDPLog.proLogger().error("Dimension is not 1D : filePath.");
            return false;
        }

        ParameterSet procSavedParas = ws.getParameterSet("procparas"); //原始的处理参数值
        ParameterSet procActiveParas = ws.getParameterSet("procpara"); //用户可能曾经进行过处理，即处理参数的值有可能已经进行了修改
        // The style parameter and the si parameters are set up before the transform runs. These
        // parameter changes stay in place even when the transform later fails.
        ShowStyleParamsUtil.initSpecStyleParam(procActiveParas, procSavedParas);
        //初始化FFT过程中si参数哪些不可见，哪些可改，对于1维，则只有si这个参数，可改，
        initialSIParas(procActiveParas, procSavedParas, dim); //主要是初始化参数的可见性和可改性
        // procdim receives the ordinal of the workspace dimension, which is DIM_1 here.
        ParameterManager.initialWsPara(ws, ParaType.PROC, "procdim", new Object[]{dim.ordinal()});

        NmrDPLog.proLogger().info("Start " + proName);

        FTCompositeProcess process = new FTCompositeProcess(ws);
        // Algorithm names must be set before executeFor1Dim, because the composite process runs
        // only the steps named in procs.
        process.setExeAlgNames(procs);
        AbstractFidSpectrumData fd = process.executeFor1Dim(DimensionType.D1);
        // The process returns the abstract fid/spectrum type. Any result that is not a
        // SpectrumData, including null, counts as failure, and the workspace spectrum is then left
        // unchanged.
        SpectrumData specData = fd instanceof SpectrumData ? (SpectrumData) fd : null;
        if (specData == null) {
            return false;
        }
        // The dimension is marked on the result before it replaces the workspace spectrum.
        specData.setDimension(Dimension.DIM_1);

        ws.setSpectrumData(specData);
        NmrDPLog.proLogger().info("Finish " + proName);
        return true;
    }

    /**
     * 做2维的FT处理
     *
     * @param nmrFileFullPath 文件磁盘路径
     * @param selectedItemPath 文件树路径
     * @param ws 工作空间指针
     * @param proName 处理名称
     * @param procs 处理过程
     * @param dim FT维
     * @return 成功true or false
     */
    public static boolean do2DFTProcess(String nmrFileFullPath,
                                        String selectedItemPath,
                                        WorkSpace ws,
                                        String proName,
                                        String[] procs,
                                        DimensionType dim) {
        if (nmrFileFullPath.isEmpty()) {
            NmrDPLog.proLogger().error("Illegal argument: filePath.");
            return false;
        }
        if (ws == null) {
            NmrDPLog.proLogger().error("Illegal argument: ws.");
            String msg = Messages.noActiveWks;
            NmrDPLog.doubleProError(msg);
            return false;
        }
        Dimension wsdim = ws.getDimension();
        // Only a workspace marked DIM_2 is accepted here.
        if (wsdim != Dimension.DIM_2) {
            NmrDPLog.proLogger().error("Dimension is not 2D : filePath.");
            return false;
        }

        // acquparas is kept so that the second-dimension point count can be read after the
        // transform, to decide whether the result is really 2D.
        ParameterSet acqParas = ws.getParameterSet("acquparas");
        ParameterSet procSavedParas = ws.getParameterSet("procparas");
        ParameterSet procActiveParas = ws.getParameterSet("procpara");

        ShowStyleParamsUtil.initSpecStyleParam(procActiveParas, procSavedParas);
        initialSIParas(procActiveParas, procSavedParas, wsdim);
        ParameterManager.initialWsPara(ws, ParaType.PROC, "procdim", new Object[]{wsdim.ordinal()});

        int channel = ws.getCurrchannel();
        ParameterManager.getSpecialAcquName(channel, DimensionType.D1);
        // The name suffix for the second acquisition dimension of the current channel is appended
        // to "np" further down to find that dimension's point count.
        String acq2Append = ParameterManager.getSpecialAcquName(channel, DimensionType.D2);


        NmrDPLog.proLogger().info("Start " + proName);

        FTCompositeProcess process = new FTCompositeProcess(ws);
        // dim picks the path below. ALL transforms both dimensions at once; any other value
        // transforms the single named dimension only.
        process.setExeAlgNames(procs);

        SpectrumData specData = null;
        if(dim == DimensionType.ALL){
        	// Both dimensions are transformed in one call, D1 first and D2 second. A null result
        	// returns false at once.
        	specData = process.executeFor2Dim(DimensionType.D1, DimensionType.D2);
            if (specData == null) {
                return false;
            }
            String acqMode1 = ParamSetUtils.getStrParamter(ws.getParameterSet("acquparas"),"acqmode1");
            // In QF mode the spectrum is swapped for its absolute-value form. specstyle is then
            // set to ABSOLUTE in both the active and the saved set, so that the display and the
            // stored state agree.
            if(acqMode1.equals(AcquMode.QF.toString())){ //做完2D的FT之后，如果是QF模式，就只计算绝对值谱
            	SpectrumConverter converter = new SpectrumConverter(specData,Dimension.DIM_2,AcquMode.QF);
            	specData = converter.convertToAbsolute();
            	
                Parameter para_specstyle = procActiveParas.getParameter("specstyle");
                para_specstyle.setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
                Parameter statusStylePara = procSavedParas.getParameter("specstyle");
                statusStylePara.setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
            }
        }else{
        	// Single-dimension path. Only when dim is D2 does QF mode trigger the absolute-value
        	// conversion; a D1-only transform keeps its spectrum unchanged.
        	AbstractFidSpectrumData fd = process.executeFor1Dim(dim);
        	specData = fd instanceof SpectrumData ? (SpectrumData) fd : null;
        	if(dim == DimensionType.D2 && specData != null){
        		String acqMode1 = ParamSetUtils.getStrParamter(ws.getParameterSet("acquparas"),"acqmode1");
                if(acqMode1.equals(AcquMode.QF.toString())){
                	SpectrumConverter converter = new SpectrumConverter(specData,
                            Dimension.DIM_2,AcquMode.QF);
                	specData = converter.convertToAbsolute();
                	
                    Parameter para_specstyle = procActiveParas.getParameter("specstyle");
                    para_specstyle.setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
                    Parameter statusStylePara = procSavedParas.getParameter("specstyle");
                    statusStylePara.setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
                }
        	}
        }
        
        // One null check covers both branches, because the non-ALL branch can end with specData
        // still null.
        if (specData == null) {
            return false;
        }
        // The second-dimension point count decides the final dimension. For example, if np plus
        // the suffix reads 128, the spectrum stays 2D. If it reads 1 or is absent, the result is
        // marked 1D, procdim is reset to the DIM_1 ordinal, and si1 in the saved set is forced to
        // 1 with a minimum of 1.
        Integer np_acq2 = ParamSetUtils.getIntParamter(acqParas, "np" + acq2Append);
        if (np_acq2 != null && np_acq2.intValue() > 1) {
            specData.setDimension(Dimension.DIM_2);
        } else {
            specData.setDimension(Dimension.DIM_1);
            ParameterManager.initialWsPara(ws, ParaType.PROC, "procdim",
                    new Object[]{Dimension.DIM_1.ordinal()});
            String siName = "si1";
        	if (procSavedParas.contains(siName)) {
        		Parameter para_si = procSavedParas.getParameter(siName);
        		para_si.setAttribute(ParaAttributes.MIN.toString(), "1");
        		para_si.setValue(1, true, true);
        	}
        }

        ws.setSpectrumData(specData);
        NmrDPLog.proLogger().info("Finish " + proName);
        return true;
    }

    /**
     * 对2D中的一条1维进行FT处理
     * @param nmrFileFullPath 文件磁盘路径
     * @param selectedItemPath 文件树路径
     * @param ws 工作空间指针
     * @param proName 处理名称
     * @param procs 处理过程
     * @param traceIndex 要处理的1维trace的序号
     * @return 成功true or false
     */
    public static boolean do2DFTProcess_ForOneTrace(String nmrFileFullPath,
                                                    String selectedItemPath,
                                                    WorkSpace ws,
                                                    String proName,
                                                    String[] procs,
                                                    int traceIndex) {
        // Transforms one row of a 2D fid as a 1D set. The workspace fid and the acquisition
        // "dimension" value are swapped temporarily and set back on both of the return paths that
        // follow the swap.
        if (nmrFileFullPath.isEmpty()) {
            NmrDPLog.proLogger().error("Illegal argument: filePath.");
            return false;
        }
        if (ws == null) {
            NmrDPLog.proLogger().error("Illegal argument: ws.");
            String msg = Messages.noActiveWks;
            NmrDPLog.doubleProError(msg);
            return false;
        }
        Dimension wsdim = ws.getDimension();
        // The workspace must be 2D, because a single trace is taken from its fid. The error text
        // mentions 1D, but the check requires DIM_2.
        if (wsdim != Dimension.DIM_2) {
            NmrDPLog.proLogger().error("Dimension is not 1D : filePath.");
            return false;
        }

        ParameterSet procSavedParas = ws.getParameterSet("procparas");
        ParameterSet procActiveParas = ws.getParameterSet("procpara");
        ShowStyleParamsUtil.initSpecStyleParam(procActiveParas, procSavedParas);
        initialSIParas(procActiveParas, procSavedParas, wsdim);
        // procdim is set to the DIM_1 ordinal rather than the workspace dimension, because only
        // one trace is transformed.
        ParameterManager.initialWsPara(ws, ParaType.PROC, "procdim",
                new Object[]{Dimension.DIM_1.ordinal()});


        // The original fid is kept in old_fidData so it can be set back. traceIndex must name an
        // existing trace of that fid.
        FidData old_fidData = ws.getFidData();
        FidData fidData = new FidData();
        fidData.setDimension(Dimension.DIM_1);
        fidData.addTrace( old_fidData.getTrace(traceIndex));//将FidData里的那一条所选择的trace设置进去
        ws.setFidData(fidData);

        /*将acqupara中dimension临时设置为1，在进行处理之后又会将它改回来*/
        ParameterSet acqParas = ws.getParameterSet("acquparas");
        Parameter dimensionPara = acqParas.getParameter("dimension");
        // The workspace now looks like a 1D acquisition to the process. Every return after this
        // point has to set the value back to 2.
        dimensionPara.setValue(1);

        NmrDPLog.proLogger().info("Start " + proName);

        FTCompositeProcess process = new FTCompositeProcess(ws);
        process.setExeAlgNames(procs);

        AbstractFidSpectrumData fd = process.executeFor1Dim(DimensionType.D1);
        SpectrumData specData = fd instanceof SpectrumData ? (SpectrumData) fd : null;
        // On failure the original fid and the dimension value 2 are set back before returning, so
        // the workspace stays a 2D set.
        if (specData == null) {
            ws.setFidData(old_fidData);
            dimensionPara.setValue(2);
            return false;
        }
        specData.setDimension(Dimension.DIM_1);
        
        // The trace number is recorded as the displayed plane, for example "5" for traceIndex 5.
        ws.setShowPlaneInfo(true, String.valueOf(traceIndex));

        //绝对值的处理
        String acqMode1 = ParamSetUtils.getStrParamter(ws.getParameterSet("acquparas"), "acqmode1");
        if (acqMode1.equals(AcquMode.QF.toString())) {
            // This converter is built without an acquisition-mode argument, unlike the 2D calls,
            // because the data here is a single 1D trace.
            SpectrumConverter converter = new SpectrumConverter(specData, Dimension.DIM_1);
            specData = converter.convertToAbsolute();

            Parameter para_specstyle = procActiveParas.getParameter("specstyle");
            para_specstyle.setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
            Parameter statusStylePara = procSavedParas.getParameter("specstyle");
            statusStylePara.setValue(ShowStyleParamsUtil.ABSOLUTE, true, true);
        }
        ws.setSpectrumData(specData);
        NmrDPLog.proLogger().info("Finish " + proName);

        String siName = "si" + "1";
        // si1 in the saved set is forced to 1 with a minimum of 1, so the stored state describes a
        // single trace.
        if (procSavedParas.contains(siName)){
            Parameter paraSI_In2DProc = procSavedParas.getParameter(siName);
            paraSI_In2DProc.setAttribute(ParaAttributes.MIN.toString(), "1");
            paraSI_In2DProc.setValue(1, true, true);
        }
        //将fid数据恢复
        ws.setFidData(old_fidData);
        //将acqupara的dimension再改回来
        dimensionPara.setValue(2);
        return true;
    }

    /**
     * 对3D的数据进行FT处理
     *
     * @param nmrFileFullPath 文件磁盘路径
     * @param selectedItemPath 文件树路径
     * @param ws 工作空间指针
     * @param proName 处理名称
     * @param procs 处理过程
     * @param dims  FT维
     * @return 成功true or false
     */
    public static boolean do3DFTProcess(String nmrFileFullPath,
                                        String selectedItemPath,
                                        WorkSpace ws,
                                        String proName,
                                        String[] procs,
                                        DimensionType dims) {
        if (nmrFileFullPath.isEmpty()) {
            NmrDPLog.proLogger().error("Illegal argument: filePath.");
            return false;
        }
        if (ws == null) {
            NmrDPLog.proLogger().error("Illegal argument: ws.");
            String msg = Messages.noActiveWks;
            NmrDPLog.doubleProError(msg);
            return false;
        }
        Dimension wsdim = ws.getDimension();
        // Only 3D workspaces are accepted. The work itself is delegated to one of three helper
        // methods.
        if (wsdim != Dimension.DIM_3) {
            NmrDPLog.proLogger().error("Dimension is not 3D : filePath.");
            return false;
        }

        boolean bSucceed = false;
        // Any value other than ALL transforms only that one dimension, in ForOneDim.
        if (dims != DimensionType.ALL) { //处理某一维，对3D的这一维的trace依次做处理
            bSucceed = do3DFTProcess_ForOneDim(nmrFileFullPath, selectedItemPath, ws, proName, procs, dims);
        } else if(dims == DimensionType.ALL) { //所有维做处理
            //根据采集参数的点数进行判断
            ParameterSet acqParas = ws.getParameterSet("acquparas");
            ws.getParameterSet("procparas");
            // The three acquisition counts np, np1 and np2 are read as Integer and unboxed, so all
            // three parameters must exist. In the local names, np1, np2 and np3 belong to F3, F2
            // and F1 in that order.
            int np1 = (Integer) acqParas.getParameter("np").getSingleValue();
            int np2 = (Integer) acqParas.getParameter("np1").getSingleValue();
            int np3 = (Integer) acqParas.getParameter("np2").getSingleValue();

            // When all three counts exceed 1, the full cube is transformed. A processing name
            // containing "abs" or "pwr" keeps the image data; any other name cleans the spectrum
            // data with cleanSpecData.
            if(np1>1 && np2>1 && np3>1){ //三个维的point数都大于1，根据处理名称用两种方式处理
                if(proName.contains("abs") || proName.contains("pwr")){//做FT并保存图像数据
                   bSucceed = do3DFTProcess_ForAllDim(nmrFileFullPath, selectedItemPath, ws, proName, procs, true);

                }else{ //做FT并清理频谱数据
                    bSucceed = do3DFTProcess_ForAllDim(nmrFileFullPath, selectedItemPath, ws, proName, procs, false);
                }
            }else if (np1>1 && np2>1 && np3==1){
                bSucceed = do3DFTProcess_ForOnePlane(nmrFileFullPath, selectedItemPath, ws,
                        "wft", FTCompositeProcess.WFMP_NAME, "F3-F2-0");
            }else if (np1>1 && np2==1 && np3>1){
                bSucceed = do3DFTProcess_ForOnePlane(nmrFileFullPath, selectedItemPath, ws,
                        "wft", FTCompositeProcess.WFMP_NAME, "F3-F1-0");
            }else if(np1==1 && np2>1 && np3>1){
                bSucceed = do3DFTProcess_ForOnePlane(nmrFileFullPath, selectedItemPath, ws,
                        "wft", FTCompositeProcess.WFMP_NAME, "F2-F1-0");
            }
        }
        return bSucceed;
    }

    /**
     * 对三维数据中的所有trace做FT处理,所有的数据都需要读取进来
     * @param nmrFileFullPath 文件磁盘路径
     * @param selectedItemPath 文件树路径
     * @param ws 工作空间指针
     * @param proName 处理名称
     * @param procs 处理过程
     * @param saveImageData true:保存图像数据
     *          false:清除多余的图像数据
     * @return 成功true or false
     */
    public static boolean do3DFTProcess_ForAllDim(String nmrFileFullPath,
                                                  String selectedItemPath,
                                                  WorkSpace ws,
                                                  String proName,
                                                  String[] procs,
                                                  boolean saveImageData) {
        if (nmrFileFullPath.isEmpty()) {
            NmrDPLog.proLogger().error("Illegal argument: filePath.");
            return false;
        }
        if (ws == null) {
            NmrDPLog.proLogger().error("Illegal argument: ws.");
            String msg = Messages.noActiveWks;
            NmrDPLog.doubleProError(msg);
            return false;
        }
        Dimension wsdim = ws.getDimension();
        if (wsdim != Dimension.DIM_3) {
            NmrDPLog.proLogger().error("Dimension is not 3D : filePath.");
            return false;
        }

        // In the same NMR file, time-domain data is read from the "/fid" subtree and results are
        // written to "/spec".
        File nmrFile = new File(nmrFileFullPath);
        String fidDataTreePath = selectedItemPath + "/fid";
        String specTreeFullPath = selectedItemPath + "/spec";

        ParameterSet acqParas = ws.getParameterSet("acquparas");
        ParameterSet statusParas = ws.getParameterSet("procparas");
        ParameterSet activeParas = ws.getParameterSet("procpara"); //用户可能曾经进行过处理，即处理参数的值有可能已经进行了修改
        ShowStyleParamsUtil.initSpecStyleParam(activeParas, statusParas);
        //初始化FFT过程中si参数哪些不可见，哪些可改
        initialSIParas(activeParas, statusParas, wsdim); //主要是初始化参数的可见性和可改性
        ParameterManager.initialWsPara(ws, ParaType.PROC, "procdim", new Object[]{wsdim.ordinal()});

        NmrDPLog.proLogger().info("Start " + proName);

        // The three si values must exist in procpara. They are unboxed into int, and this happens
        // before the try block.
        int siF3Num = ParamSetUtils.getIntParamter(activeParas, "si");
        int siF2Num = ParamSetUtils.getIntParamter(activeParas, "si1");//F2方向的si
        int siF1Num = ParamSetUtils.getIntParamter(activeParas, "si2");//F1方向的si
        //读出所有数据并在进行FT之后放入NMRfile文件中,然后再把维度为2维的继续读出来放入到内存中
        if (saveImageData) { //保存图像数据
            String acqMode1 = ParamSetUtils.getStrParamter(acqParas, "acqmode1");
            if (!acqMode1.equals(AcquMode.QF.toString())) {
                siF2Num = siF2Num * 2;//非QF状态，直接放大2倍,这里比较特殊
            }
            String acqMode2 = ParamSetUtils.getStrParamter(acqParas, "acqmode2");
            if (!acqMode2.equals(AcquMode.QF.toString())) {
                siF1Num = siF1Num * 2;//非QF状态，直接放大2倍,这里比较特殊
            }
        }

        WnmrIn wnmrIn = new WnmrIn();
        WnmrOut wnmrOut = new WnmrOut();

        int[] specBlockNumsBeforeFT = null;
        int fidF3Num, fidF2Num, fidF1Num;
        int[] fidBlockNums = null;

        // The original fid carries other data, so it is kept here and restored once both passes
        // finish or the run fails.
        FidData f_fidData = ws.getFidData();//因为fid中存在一些别的数据，因此保存起来
        // Two passes follow. The first transforms every F3-F2 plane taken from the fid. The second
        // transforms every F3-F1 plane of the partly transformed spec in place.
        try {
            //block的编号：F3方向，F2方向，F1方向的记录数
            fidBlockNums = wnmrIn.read3DBlockNums(nmrFile, fidDataTreePath);
            fidF3Num = fidBlockNums[0];
            fidF2Num = fidBlockNums[1];
            fidF1Num = fidBlockNums[2];
            // F1 is still untransformed at this stage, so it keeps the fid count. For example, a
            // fid of 1024×128×64 with si = 2048 and si1 = 256 gives a spec of 2048×256×64.
            specBlockNumsBeforeFT = new int[]{siF3Num, siF2Num, fidF1Num};

            wnmrOut.createZeroFidSpec(nmrFile, specTreeFullPath, specBlockNumsBeforeFT, Dimension.DIM_3,
                    true, "", false); //先创建空的block文件用于存储频域数据

            FTCompositeProcess process = new FTCompositeProcess(ws);
            // A single F3-F2 plane buffer, named after the original fid, is placed on the
            // workspace. FTCompositeProcess works on the workspace fid, so each read below refills
            // the data it will transform.
            FidData fidData = new FidData(f_fidData.getName(), Dimension.DIM_2, fidF3Num, fidF2Num);//作为2维数据处理
            ws.setFidData(fidData);

            SpectrumData specDataAfterFt = null;
            //第一部分：F3,F2维,后续可以直接赋值
            for (int i = 0; i < fidF1Num; ++i) {
                String specPosInfo = "F3-F2-" + i;
                //指定文件特定记录号的数据读取到活动数据中
                wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, fidDataTreePath, specPosInfo, fidData,
                        false, "", false); //opened指示文件是否处于打开状态，为true，读完不关闭文件
                process.setExeAlgNames(procs);
                specDataAfterFt = process.executeFor2Dim(DimensionType.D1, DimensionType.D2);
                // On failure the original fid is set back. Planes already written to the spec tree
                // stay on disk.
                if (specDataAfterFt == null) {
                    ws.setFidData(f_fidData);
                    return false;
                }
                if(!saveImageData){
                	//清零
                    WorkSpaceUtils.cleanSpecData(specDataAfterFt,siF2Num);
                }
                wnmrOut.write3DPartFidSpetrumInNmrFile(nmrFile, specTreeFullPath, specPosInfo,
                        specDataAfterFt, true, "", false); //opened指示文件是否处于打开状态，为true，写完不关闭文件
            }
            // F1 is widened before the second pass so that each F3-F1 plane has room for siF1Num
            // points. Shrinking happens only after the pass, because the pass still reads fidF1Num
            // untransformed points.
            if (siF1Num > fidF1Num) { //扩展F1方向
                wnmrOut.extend3DFidSpec_F1(nmrFile, specTreeFullPath, siF1Num, true, "", false);
            }

            //第二部分：F3,F1维
            SpectrumData specDataBeforeFT = new SpectrumData("spec",Dimension.DIM_2,siF3Num,fidF1Num);
            ws.setSpectrumData(specDataBeforeFT);//可以先赋值
            //按照每一点的来处理
            for (int i = 0; i < siF2Num; ++i) {
                String specPosInfo = "F3-F1-" + i;
                //指定文件特定记录号的数据读取到活动数据的当前trace中
                specDataBeforeFT.extendDataTrace(fidF1Num);
                wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreeFullPath, specPosInfo, specDataBeforeFT,
                        true, "", false);
                process.setExeAlgNames(procs);
                // A result that is not a SpectrumData throws ClassCastException, which the catch
                // below turns into false.
                specDataAfterFt = (SpectrumData) process.executeFor1Dim(DimensionType.D3);
                if (specDataAfterFt == null) {
                    ws.setFidData(f_fidData);
                    return false;
                }
                if(!saveImageData){
                    WorkSpaceUtils.cleanSpecData(specDataAfterFt,siF1Num);
                }
                //根据specPosition，将数据写到磁盘上去
                wnmrOut.write3DPartFidSpetrumInNmrFile(nmrFile, specTreeFullPath, specPosInfo, specDataAfterFt,
                        true, "", false);
            }
            // When siF1Num is smaller than the fid's F1 count, the records are cut to siF1Num
            // after all planes have been transformed.
            if (siF1Num < fidF1Num) { //截断F1方向
                wnmrOut.extend3DFidSpec_F1(nmrFile, specTreeFullPath, siF1Num, true, "", false);
            }

            // Only in the cleaning case is the displayed spectrum replaced here. The last result
            // buffer is resized to siF3Num by siF2Num and refilled with plane F3-F2-0 from disk.
            if(!saveImageData){//读取默认平面的数据用于显示
                String planInfo_Def = "F3-F2-0";
                ws.setShowPlaneInfo(true, planInfo_Def);//用于后续对数据按照特定方向显示
                specDataAfterFt.createTraces(siF3Num,siF2Num);
                //将默认显示数据数据读取到活动数据的trace中
                wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreeFullPath, planInfo_Def, specDataAfterFt,
                        true, "", false);
                ws.setSpectrumData(specDataAfterFt);
            }
            // The original fid goes back on success as well. The 3D display parameters are
            // refreshed to match the new spec tree.
            ws.setFidData(f_fidData);//将原来的fidData重新赋值给ws
            WorkSpaceUtils.refresh3DShowParas(ws);//重新刷新工作空间中3D相关的参数
        } catch (Exception e) {
            // Any exception from file access or processing prints a stack trace, sets the original
            // fid back and returns false.
            e.printStackTrace();
            ws.setFidData(f_fidData);
            return false;
        }
        NmrDPLog.proLogger().info("Finish " + proName);
        return true;
    }

    /**
     * 对三维数据中的单维trace做FT处理,不需要把数据全部读取到内存中来
     * @param nmrFileFullPath 文件磁盘路径
     * @param selectedItemPath 文件树路径
     * @param ws 工作空间指针
     * @param proName 处理名称
     * @param procs 处理过程
     * @param dim_this 要处理的维
     * @return 成功true or false
     */
    public static boolean do3DFTProcess_ForOneDim(String nmrFileFullPath,
                                                  String selectedItemPath,
                                                  WorkSpace ws,
                                                  String proName,
                                                  String[] procs,
                                                  DimensionType dim_this) {
        if (nmrFileFullPath.isEmpty()) {
            NmrDPLog.proLogger().error("Illegal argument: filePath.");
            return false;
        }
        if (ws == null) {
            NmrDPLog.proLogger().error("Illegal argument: ws.");
            String msg = Messages.noActiveWks;
            NmrDPLog.doubleProError(msg);
            return false;
        }
        Dimension wsdim = ws.getDimension();
        if (wsdim != Dimension.DIM_3) {
            NmrDPLog.proLogger().error("Dimension is not 3D : filePath.");
            return false;
        }

        File nmrFile = new File(nmrFileFullPath);
        String fidDataTreePath = selectedItemPath + "/fid";
        String specTreeFullPath = selectedItemPath + "/spec";

        ParameterSet statusParas = ws.getParameterSet("procparas");
        ParameterSet activeParas = ws.getParameterSet("procpara"); //用户可能曾经进行过处理，即处理参数的值有可能已经进行了修改
        ShowStyleParamsUtil.initSpecStyleParam(activeParas, statusParas);
        //初始化FFT过程中si参数哪些不可见，哪些可改
        initialSIParas(activeParas, statusParas, wsdim); //主要是初始化参数的可见性和可改性
        ParameterManager.initialWsPara(ws, ParaType.PROC, "procdim", new Object[]{wsdim.ordinal()});

        NmrDPLog.proLogger().info("Start " + proName);

        //首先读取fid数据的维度信息
        int[] specBlockNumsBeforeFT = null;
        int[] specBlockNumsAfterFT = null;//需要重新定义某一维有大小更改时
        int fidF3Num, fidF2Num, fidF1Num;
        int[] fidBlockNums = null;
        int specF3Num, specF2Num, specF1Num;
        int siF3Num, siF2Num, siF1Num;

        WnmrIn wnmrIn = new WnmrIn();
        WnmrOut wnmrOut = new WnmrOut();
        SpectrumData specDataAfterFt = null;
        // The original fid is kept. Only the D1 branch swaps the workspace fid; the D2 and D3
        // branches work on the spec tree and the spectrum buffer only.
        FidData f_fidData = ws.getFidData();//因为fid中存在一些别的数据，因此保存起来
        try {
            //block的编号：F3方向，F2方向，F1方向的记录数
            fidBlockNums = wnmrIn.read3DBlockNums(nmrFile, fidDataTreePath);
            // A missing block table returns false before any workspace data has been swapped.
            if(fidBlockNums==null){
            	NmrDPLog.proLogger().error("Read blocknums failed: " +
                        nmrFile.getAbsoluteFile() +"  "+ fidDataTreePath);
                return false;
            }
            fidF3Num = fidBlockNums[0];
            fidF2Num = fidBlockNums[1];
            fidF1Num = fidBlockNums[2];

            // The target si for each axis comes from the active processing parameters: si for F3,
            // si1 for F2, si2 for F1.
            siF3Num = activeParas.getParameter("si").getIntValue();
            siF2Num = activeParas.getParameter("si" + "1").getIntValue();
            siF1Num = activeParas.getParameter("si" + "2").getIntValue();

            // The default display plane is F3-F2 at index 0. Only the D3 branch changes it, to
            // F3-F1-0.
            String planInfo_Def = "F3-F2-0";
            //第一部分：F3,F2维所在层的计算,后续可以直接赋值
            if (dim_this == DimensionType.D1) {
                //检查FT数据点的合法性
                if(fidF3Num<=1){//检查数据data的总点数
                	NmrDPLog.doubleProWarn("np is 1. Ft failed in F3.");
                	return false;
                }

                // The D1 branch creates a new spec tree. Only F3 changes size, to siF3Num, while
                // F2 and F1 keep the fid counts because they are still untransformed.
                specBlockNumsBeforeFT = new int[]{siF3Num, fidF2Num, fidF1Num};
                wnmrOut.createZeroFidSpec(nmrFile, specTreeFullPath, specBlockNumsBeforeFT,
                        Dimension.DIM_3, true, "", false); //先创建空的block文件用于存储频域数据

                FTCompositeProcess process = new FTCompositeProcess(ws);
                // The workspace fid is swapped for a 2D buffer holding one F3-F2 plane. Each
                // iteration refills it, and the original goes back after the loop or on failure.
                FidData fidData = new FidData(f_fidData.getName(), Dimension.DIM_2, fidF3Num, fidF2Num);//作为2维数据处理
                ws.setFidData(fidData);
                //按照每一点的来处理
                for (int i = 0; i < fidF1Num; ++i) {
                    String specPosInfo = "F3-F2-" + i;
                    //指定文件特定记录号的数据读取到活动数据中当前的trace中
                    wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, fidDataTreePath, specPosInfo, fidData,
                            false, "", false); //close指示文件是否处于打开状态，为true，读完不关闭文件
                    process.setExeAlgNames(procs);
                    specDataAfterFt = (SpectrumData) process.executeFor1Dim(DimensionType.D1);
                    if (specDataAfterFt == null) {
                        ws.setFidData(f_fidData);
                        return false;
                    }
                    wnmrOut.write3DPartFidSpetrumInNmrFile(nmrFile, specTreeFullPath, specPosInfo, specDataAfterFt, true, "", false); //close指示文件是否处于打开状态，为true，写完不关闭文件
                }
                // The original fid is set back once every plane has been written.
                ws.setFidData(f_fidData);
            } else if (dim_this == DimensionType.D2) {
                //检查FT数据点的合法性
                if(fidF2Num<=1){//检查数据data的总点数
                	NmrDPLog.doubleProWarn("np1 is 1. Ft failed in F2.");
                	return false;
                }

                //若si1作为参数更改时，改需要创建新的记录，以si1为行记录
                specBlockNumsBeforeFT = wnmrIn.read3DBlockNums(nmrFile, specTreeFullPath);
                if(specBlockNumsBeforeFT==null){
                	NmrDPLog.proLogger().error("Read blocknums failed: " +
                            nmrFile.getAbsoluteFile() +"  "+ specTreeFullPath);
                    return false;
                }
                specF3Num = specBlockNumsBeforeFT[0];
                specF2Num = specBlockNumsBeforeFT[1];
                specF1Num = specBlockNumsBeforeFT[2];

                specBlockNumsAfterFT = new int[]{specF3Num, siF2Num, specF1Num};
                FTCompositeProcess process = new FTCompositeProcess(ws);
                //创建当前的写SpecData放对应的数据
                SpectrumData specDataBeforeFT = new SpectrumData("spec",Dimension.DIM_2,specF3Num,specF2Num);//作为2维数据处理
                ws.setSpectrumData(specDataBeforeFT);//可以先赋值
                // A larger si1 widens F2 on disk before the loop, with zeros, so that each write
                // has room. For example, 128 spec rows with si1 = 256 widen to 256.
                if (siF2Num > specF2Num) //首先判断处理前后数据量是否一致，不一致的话就重新进行设置；
                    wnmrOut.extend3DFidSpec_F2(nmrFile, specTreeFullPath, siF2Num, true, "", false);//对数据的F2层进行扩展，扩展之后均按照0进行赋值

                //按照每一点的来处理
                for (int i = 0; i < specF1Num; ++i) {
                    String specPosInfo = "F3-F2-" + i;
                    //指定文件特定记录号的数据读取到活动数据中
                    specDataBeforeFT.extendDataTrace(specF2Num);
                    wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreeFullPath, specPosInfo,
                            specDataBeforeFT, true, "", false); //close指示文件是否处于打开状态，为true，读完不关闭文件
                    process.setExeAlgNames(procs);
                    specDataAfterFt = (SpectrumData) process.executeFor1Dim(DimensionType.D2);
                    // This branch never swapped the fid, so failure returns false without setting
                    // anything back.
                    if (specDataAfterFt == null) {
                        return false;
                    }
                    //将数据写回去
                    WorkSpaceUtils.cleanSpecData(specDataAfterFt,siF2Num);
                    wnmrOut.write3DPartFidSpetrumInNmrFile(nmrFile, specTreeFullPath, specPosInfo, specDataAfterFt, true, "", false); //close指示文件是否处于打开状态，为true，写完不关闭文件
                }
                // A smaller si1 cuts F2 only after all planes are written, because every read
                // still needs the specF2Num source rows. For example, 128 rows with si1 = 64
                // become 64.
                if (siF2Num < specF2Num) //首先判断处理前后是否一致，不一致的话直接把记录截断就行。
                    wnmrOut.extend3DFidSpec_F2(nmrFile, specTreeFullPath, siF2Num, true, "", false);//对数据的F2层进行截断
            } else if (dim_this == DimensionType.D3) {
                // A transform along F1 needs more than one F1 point. Otherwise the spec tree is
                // tagged "2D" in its "dimension" attribute before the method returns false.
                if(fidF1Num<=1){//检查数据data的总点数
                	NmrDPLog.doubleProWarn("np2 is 1. Ft failed in F1.");
                    wnmrOut.writeAttr(nmrFile, specTreeFullPath,"dimension","2D");
                	return false;
                }

                //若si2作为参数更改时，改需要创建新的记录，以si2为行记录
                specBlockNumsBeforeFT = wnmrIn.read3DBlockNums(nmrFile, specTreeFullPath);
                if(specBlockNumsBeforeFT==null){
                	NmrDPLog.proLogger().error("Read blocknums failed: " +
                            nmrFile.getAbsoluteFile() +"  "+ specTreeFullPath);
                    return false;
                }
                specF3Num = specBlockNumsBeforeFT[0];
                specF2Num = specBlockNumsBeforeFT[1];
                specF1Num = specBlockNumsBeforeFT[2];

                specBlockNumsAfterFT = new int[]{specF3Num, specF2Num, siF1Num};
                FTCompositeProcess process = new FTCompositeProcess(ws);
                //创建当前的写SpecData放对应的数据
                SpectrumData specDataBeforeFT = new SpectrumData("spec",Dimension.DIM_2,specF3Num,specF1Num);//作为2维数据处理
                ws.setSpectrumData(specDataBeforeFT);//可以先赋值
                // Same widen-before and cut-after rule as the F2 branch, applied along F1 with
                // si2.
                if (siF1Num > specF1Num) //首先判断处理前后数据量是否一致，不一致的话就重新进行设置；
                    wnmrOut.extend3DFidSpec_F1(nmrFile, specTreeFullPath, siF1Num, true, "", false);//对数据的F1层进行扩展，扩展之后均按照0进行赋值

                //按照每一点的来处理
                for (int i = 0; i < specF2Num; ++i) {
                    String specPosInfo = "F3-F1-" + i;
                    //指定文件特定记录号的数据读取到活动数据中
                    specDataBeforeFT.extendDataTrace(specF1Num);
                    wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreeFullPath, specPosInfo,
                            specDataBeforeFT, true, "", false); //close指示文件是否处于打开状态，为true，读完不关闭文件
                    process.setExeAlgNames(procs);
                    specDataAfterFt = (SpectrumData) process.executeFor1Dim(DimensionType.D3);
                    if (specDataAfterFt == null) {
                        return false;
                    }
                    //将数据写回去
                    WorkSpaceUtils.cleanSpecData(specDataAfterFt,siF1Num);
                    wnmrOut.write3DPartFidSpetrumInNmrFile(nmrFile, specTreeFullPath, specPosInfo, specDataAfterFt, true, "", false); //close指示文件是否处于打开状态，为true，写完不关闭文件
                }
                if (siF1Num < specF1Num)  //首先判断处理前后是否一致，不一致的话直接把记录截断就行。
                    wnmrOut.extend3DFidSpec_F1(nmrFile, specTreeFullPath, siF1Num, true, "", false);//对数据的F1层进行截断
                planInfo_Def = "F3-F1-0";
            }

            // The chosen default plane is recorded on the workspace. Its data is then read from
            // disk into the last result buffer, which becomes the displayed spectrum.
            ws.setShowPlaneInfo(true, planInfo_Def);//用于后续对数据按照特定方向显示

            //将默认显示数据数据读取到活动数据的trace中
            wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreeFullPath, planInfo_Def, specDataAfterFt, true, "", false);
            ws.setSpectrumData(specDataAfterFt);

            WorkSpaceUtils.refresh3DShowParas(ws);//重新刷新工作空间中3D相关的参数
        } catch (Exception e) {
            e.printStackTrace();
            ws.setFidData(f_fidData);
            return false;
        }
        NmrDPLog.proLogger().info("Finish " + proName);
        return true;
    }

    /**
     * 对三维数据中的平面数据做FT处理,不需要把数据全部读取到内存中来，仅仅读进来当前平面的数据
     * @param nmrFileFullPath 文件磁盘路径
     * @param selectedItemPath 文件树路径
     * @param ws 工作空间指针
     * @param proName 处理名称
     * @param procs 处理函数
     * @param planInfo 平面信息
     * @return 成功true or false
     */
    public static boolean do3DFTProcess_ForOnePlane(String nmrFileFullPath,
                                                  String selectedItemPath,
                                                  WorkSpace ws,
                                                  String proName,
                                                  String[] procs,
                                                  String planInfo) {
        if (nmrFileFullPath.isEmpty()) {
            NmrDPLog.proLogger().error("Illegal argument: filePath.");
            return false;
        }
        if (ws == null) {
            NmrDPLog.proLogger().error("Illegal argument: ws.");
            String msg = Messages.noActiveWks;
            NmrDPLog.doubleProError(msg);
            return false;
        }
        Dimension wsdim = ws.getDimension();
        if (wsdim != Dimension.DIM_3) {
            NmrDPLog.proLogger().error("Dimension is not 3D : filePath.");
            return false;
        }

        File nmrFile = new File(nmrFileFullPath);
        // Despite the variable's name, the plane is read from the "/fid" subtree. Nothing is
        // written back to the file here.
        String specTreeFullPath = selectedItemPath + "/fid";
        ParameterSet statusParas = ws.getParameterSet("procparas");
        ParameterSet activeParas = ws.getParameterSet("procpara"); //用户可能曾经进行过处理，即处理参数的值有可能已经进行了修改
        ShowStyleParamsUtil.initSpecStyleParam(activeParas, statusParas);
        //初始化FFT过程中si参数哪些不可见，哪些可改
        initialSIParas(activeParas, statusParas, wsdim); //主要是初始化参数的可见性和可改性
        // procdim is set directly to the value 2, because only one plane is transformed.
        ParameterManager.initialWsPara(ws, ParaType.PROC, "procdim", new Object[]{2});
        NmrDPLog.proLogger().info("Start " + proName);


        //首先读取fid数据的维度信息
        int[] fidBlockNums = null;
        WnmrIn wnmrIn = new WnmrIn();
        SpectrumData specDataAfterFt = null;
        FTCompositeProcess process = new FTCompositeProcess(ws);
        FidData f_fidData = ws.getFidData();
        try {
            // The full fid is cloned before a plane buffer replaces it on the workspace. The clone
            // goes back after the transform; on failure the fid is set back as well.
            FidData fidBackup = (FidData) f_fidData.clone();//因为fid中存在一些别的数据，因此保存起来
            //block的编号：F3方向，F2方向，F1方向的记录数
            fidBlockNums = wnmrIn.read3DBlockNums(nmrFile, specTreeFullPath);
            // A missing block table returns false before the workspace fid has been replaced.
            if(fidBlockNums==null){
            	NmrDPLog.proLogger().error("Read blocknums failed: " +
                        nmrFile.getAbsoluteFile() +"  "+ specTreeFullPath);
                return false;
            }
            //首先获取planInfo相关的记录
            int pointNum1 = DPCommUtils.getPointNum_First(planInfo, fidBlockNums);
            int pointNum2 = DPCommUtils.getPointNum_Second(planInfo, fidBlockNums);
            FidData fidData = new FidData(f_fidData.getName(),Dimension.DIM_2, pointNum1, pointNum2);//作为2维数据处理
            
            //指定文件特定记录号的数据读取到活动数据中
            wnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, specTreeFullPath, planInfo, fidData,
                    false, "", false); //close指示文件是否处于打开状态，为true，读完不关闭文件
            // The plane buffer is filled before it is placed on the workspace, so the process sees
            // complete data.
            ws.setFidData(fidData);
            process.setExeAlgNames(procs);

            String paraFlag1 = DPCommUtils.getPlaneDim_First(planInfo);
            // Each axis name in planInfo is mapped to the DimensionType of a 3D set. Those two
            // types drive the 2D transform below.
            DimensionType dType1 = DPCommUtils.getDn(Dimension.DIM_3, paraFlag1);

            String paraFlag2 = DPCommUtils.getPlaneDim_Second(planInfo);
            DimensionType dType2 = DPCommUtils.getDn(Dimension.DIM_3, paraFlag2);

            specDataAfterFt = process.executeFor2Dim(dType1,dType2);
            // The clone goes back before the null check, so the full fid is set back whether or
            // not the transform succeeds.
            ws.setFidData(fidBackup);//将保存的fidData重新赋值给ws
            if (specDataAfterFt == null) {
                return false;
            }

            ws.setSpectrumData(specDataAfterFt);
            ws.setShowPlaneInfo(true, planInfo);

            //重新调整不在平面内那一维的si
            DimensionType dType_none = DPCommUtils.getDn_None(planInfo);
            String paraFlag_None = DPCommUtils.getParaFlag(dType_none);
            String siName_None = "si" + paraFlag_None;
            if (statusParas.contains(siName_None)){
                Parameter paraSI_In2DProc = statusParas.getParameter(siName_None);
                paraSI_In2DProc.setAttribute(ParaAttributes.MIN.toString(), "1");
                paraSI_In2DProc.setValue(1, true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ws.setFidData(f_fidData);
            return false;
        }
        NmrDPLog.proLogger().info("Finish " + proName);
        return true;
    }

    @Deprecated
    public static float[][] complexFloatFFT_1D(float[] complexRawData, int si) {
        FloatFFT_1D fft1D = new FloatFFT_1D(si);
        float[] rawData = null;
        int rawSize = complexRawData.length;
        if (si * 2 == rawSize) {
            rawData = complexRawData;
        } else {
            rawData = new float[si * 2];
            int validLen = rawSize < si * 2 ? rawSize : si * 2;
            System.arraycopy(complexRawData, 0, rawData, 0, validLen);
        }
        fft1D.complexForward(rawData);
        //FFT后中间两块数据交换，再将实数和虚数分开
        return extractReAndImDataArray(ArrayUtils.swapArrayInMid(rawData));
    }

    /**
     * FFT处理，FFT后将前后两半数据交换，并将实数和虚数分开
     * @param complexRawData
     * @return
     */
    public static float[][] complexFloatFFT_1D(float[] complexRawData) {
        // The input holds interleaved re/im pairs, so si is half the array length. The forward
        // transform overwrites the caller's array in place.
        int si=complexRawData.length/2;
        FloatFFT_1D fft1D = new FloatFFT_1D(si);
        fft1D.complexForward(complexRawData);
        float[][] result = new float[2][si];
        // Halves are swapped around the centre. For example, with si = 4, points 2 and 3 move to
        // outputs 0 and 1, and points 0 and 1 move to outputs 2 and 3. An odd si is reduced by one
        // first, so for si = 5 the last point is dropped and output slot 4 stays 0.
        if(si%2!=0) si--;
        for(int i=0;i<si/2;i++){
        	result[0][i]=complexRawData[2*i+si];
        	result[1][i]=complexRawData[2*i+1+si];
        	result[0][i+si/2]=complexRawData[2*i];
        	result[1][i+si/2]=complexRawData[2*i+1];
        }
        return result;
    }
    
    /**
     * IFFT处理
     * @param complexRawData
     * @return
     */
    public static float[][] complexFloatInverseFFT_1D(float[] complexRawData){
        // Runs a scaled inverse transform in place on the caller's array. JTransforms divides by
        // si when the flag is true. The re/im pairs are then split without reordering.
        int si=complexRawData.length/2;
        FloatFFT_1D fft1D = new FloatFFT_1D(si);
        fft1D.complexInverse(complexRawData, true);
        //将实数和虚数分开
        float[][] result = new float[2][si];
        for(int i=0;i<si;i++){
        	result[0][i]=complexRawData[2*i];
        	result[1][i]=complexRawData[2*i+1];
        }
        return result;
    }

    //将实部虚部交错存放的复数数据拆分为实部和虚部两个数组
    public static float[][] extractReAndImDataArray(float[] srcArray) {
        // Null, empty or odd-length input throws IllegalArgumentException. For example, [1,2,3,4]
        // becomes real [1,3] and imaginary [2,4].
        if (srcArray == null || srcArray.length == 0 || srcArray.length % 2 != 0){
            throw new IllegalArgumentException("Complex array is error.");
        }
        float[][] result = new float[2][srcArray.length / 2];
        for (int i = 0; i < srcArray.length / 2; ++i) {
            result[0][i] = srcArray[2 * i];
            result[1][i] = srcArray[2 * i + 1];
        }
        return result;
    }

    /**
     * si和点数相乘大于某个数值就不做FT
     *
     * @param siF1 F1方向si的点数
     * @param siF2 F2方向si的点数
     * @param dim 维度
     * @return
     */
    public static boolean checkSiForFFT(int siF1, int siF2, Dimension dim) {
        // A 1D set allows siF1 up to 16777216, and its product with siF2 up to 33554432 when siF2
        // exceeds 1. Any other dimension caps each size at 8192 and the product at 33554432. For
        // example, 4096×4096 = 16777216 passes, and 8192×8192 fails the product check. Each
        // failure is reported through doubleProError.
        if (dim.equals(Dimension.DIM_1)) {
            if (siF1 > 16777216) {
                NmrDPLog.doubleProError(Messages.FFTProcess_invalidParamIn1DExp);
                return false;
            }
            if (siF2 > 1 && (siF1 * siF2) > 33554432) {
                NmrDPLog.doubleProError(Messages.FFTProcess_ftPointsRange);
                return false;
            }
        } else {
            if (siF1 > 8192) {
                NmrDPLog.doubleProError(Messages.FFTProcess_invalidParamIn2DExp);
                return false;
            }
            if (siF2 > 8192) {
                NmrDPLog.doubleProError(Messages.FFTProcess_invalidParamIn2DExp);
                return false;
            }
            if ((siF1 * siF2) > 33554432) {
                NmrDPLog.doubleProError(Messages.FFTProcess_ftPointsRange);
                return false;
            }
        }
        // After the range checks, siF1 must exceed 1. A single point, zero or a negative size is
        // rejected.
        if (siF1 <= 1) {
            NmrDPLog.doubleProError(Messages.FFTProcess_sinot1);
            return false;
        }
        return true;
    }

    /**
     * Single-size form of the check: the same per-dimension caps and the rule that siF1 must
     * exceed 1, with no product limit.
     */
    public static boolean checkSiForFFT(int siF1, Dimension dim) {
        if (dim.equals(Dimension.DIM_1)) {
            if (siF1 > 16777216) {
                NmrDPLog.doubleProError(Messages.FFTProcess_invalidParamIn1DExp);
                return false;
            }
        } else {
            if (siF1 > 8192) {
                NmrDPLog.doubleProError(Messages.FFTProcess_invalidParamIn2DExp);
                return false;
            }
        }
        if (siF1 <= 1) {
            NmrDPLog.doubleProError(Messages.FFTProcess_sinot1);
            return false;
        }
        return true;
    }

    /**
     * 初始化FFT过程中si参数哪些不可见，哪些可改，对于1维，则只有si这个参数，可改
     * @param activeParas
     * @param statusParas
     * @param dim
     * @return
     */
    private static boolean initialSIParas(ParameterSet activeParas,
                                          ParameterSet statusParas, Dimension dim) {
        // The list always holds si; it adds si1 for 2D and both si1 and si2 for 3D. The callers in
        // this class ignore the returned result.
        List<String> paraNames = new CopyOnWriteArrayList<String>();
        paraNames.add("si");
        if (dim == Dimension.DIM_2) {
        	paraNames.add("si1");
        }
        if (dim == Dimension.DIM_3) {
            paraNames.add("si1");
            paraNames.add("si2");
        }
        return ParameterManager.initialWsParas(activeParas, statusParas, ParaType.PROC, paraNames);
    }

    /**
     * 得到2D，3D数据当前的平面维度信息
     * @param parasInWs
     * @return
     */
    public static String getPlaneInfo(ParameterSet parasInWs){
    	// Reads processing si values, not acquisition counts. The plane is the one whose si values
    	// both exceed 1 while the third equals 1. For example, si = 1024, si1 = 256 and si2 = 1
    	// give "F3-F2-0".
    	Integer siF3Num_PlaneInfo = ParamSetUtils.getIntParamter(parasInWs, "si");//这里取的是proc参数，而不是acqu
    	Integer siF2Num_PlaneInfo = ParamSetUtils.getIntParamter(parasInWs, "si" + "1");
        Integer siF1Num_PlaneInfo = ParamSetUtils.getIntParamter(parasInWs, "si" + "2");
        String planInfo = "";
        // Returns an empty string when any of the three values is missing, or when none or more
        // than one of them equals 1.
        if (siF1Num_PlaneInfo != null && siF2Num_PlaneInfo != null && siF3Num_PlaneInfo != null){
            if (siF1Num_PlaneInfo == 1 && siF2Num_PlaneInfo > 1 && siF3Num_PlaneInfo > 1){
                planInfo = "F3-F2-0";
            } else if (siF2Num_PlaneInfo == 1 && siF1Num_PlaneInfo > 1 && siF3Num_PlaneInfo > 1){
                planInfo = "F3-F1-0";
            } else if (siF3Num_PlaneInfo == 1 && siF1Num_PlaneInfo > 1 && siF2Num_PlaneInfo > 1){
                planInfo = "F2-F1-0";
            }
        }
        return planInfo;
    }

}
