/*
 * Turns one row, one column or one projection of a 2D or 3D spectrum into a separate 1D data file.
 * Each export copies a bundled template folder into the data path and clones the template's
 * parameter sets into a new WorkSpace. It then lets matchUpPara overwrite chosen template values
 * with the source workspace's values, using an ini mapping file picked by dimension. The new
 * workspace gets one spectrum trace, a zero-filled FID sized by "np" and the template pulse
 * sequence, and WnmrOut writes it as HDF5. The two dialog-driven exports read their index,
 * directory and file name from the public static fields only after ExportSpecDialog returns.
 */
package com.solrotra.nmr.analysis.traceshow.helper;

import com.solrotra.nmr.analysis.traceshow.Activator;
import com.solrotra.nmr.analysis.traceshow.handlers.ExportFid2DHander;
import com.solrotra.nmr.analysis.traceshow.ui.ExportSpecDialog;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.Tool;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * All members are static, so the fields are shared process-wide and a value stored for one export
 * stays in place for the next call until it is overwritten.
 */
public class ExportTraceUtils {

	/**
	 * Settings for the indirect-dimension export: the index picks the same point from every trace.
	 * Directory and name are joined by plain concatenation, so the directory must end with a path
	 * separator.
	 */
	public static int		exportIndex_IndirectDim				= 0;
	public static String	exportDir_IndirectDim				= null;
	public static String	exportName_InDirectDim				= null;

	/**
	 * Settings for the direct-dimension export: the index picks one whole trace, and the output
	 * path is directory plus name with no separator added.
	 */
	public static int		exportIndex_DirectDim				= 0;
	public static String	exportDir_DirectDim					= null;
	public static String	exportName_DirectDim				= null;

	public static int		indexX_ExportSpecData				= 0;
	public static int		indexY_ExportSpecData				= 0;

	public static int		startIndexX_ExportFid				= 0;
	public static int		startITraceNum_ExportFid			= 0;
	public static int		endIndexX_ExportFid					= 0;
	public static int		maxIndex_ExportFid					= 0;
	public static int		endTraceNum_ExportFid				= 0;
	public static int		maxTraceNum_ExportFid				= 0;
	public static int		lpstartIndex_ExportFid				= 0;
	public static int		lpendIndex_ExportFid				= 0;
	public static String	exportFidDir						= null;
	public static String	exportName_AreaJoint				= null;
	public static int		exportFidStatus						= 0;
	public static ExportFid2DHander	exportFidHander				= null;
	
	public static Tool		oldTool							= null;
	public static IFigure	infoFigure							= null;
	public static int[]	start_end_indexs 						= null;
	public static int[] start_end_indexs_LP						= null; 
    
	//根据指定的配置文件匹配参数，对于生成的1维数据不合理的参数进行处理
	public static void matchUpPara(WorkSpace currentWS,WorkSpace newWS, String fileName){
		
    	// Four sets are fetched by name from each workspace, and each mapping line below is
    	// applied in parallel to the acqupara/acquparas pair or to the procpara/procparas pair.
    	ParameterSet newAcquActiveParaSet = newWS.getParameterSet("acqupara");
    	ParameterSet newAcquStatusParaSet = newWS.getParameterSet("acquparas");
    	ParameterSet newProcActiveParaSet = newWS.getParameterSet("procpara");
    	ParameterSet newProcStatusParaSet = newWS.getParameterSet("procparas");
    	
    	ParameterSet acquActiveParaSet = currentWS.getParameterSet("acqupara");
    	ParameterSet acquStatusParaSet = currentWS.getParameterSet("acquparas");
    	ParameterSet procActiveParaSet = currentWS.getParameterSet("procpara");
    	ParameterSet procStatusParaSet = currentWS.getParameterSet("procparas");  	
    	
        //考虑到模板参数文件有可能已经不存在了，因此将模板参数文件拷贝回去
        String relativePath = "/config/"+fileName;
        // The mapping file is copied from the bundle's config folder into the global config path,
        // so it can be read as an ordinary file below.
        String destPath = SystemPathManager.getGlobalConfigPath().getAbsolutePath();
        ConfigFileManager.copyFileToSystemPath(Activator.class, relativePath, destPath, false);
        
        //读取文本，获得参数名和赋值代码之间的映射关系
        File destFile = new File(destPath, fileName);
        // A missing file is only logged here. The FileReader below then throws, the catch logs
        // that too, and no parameter is changed.
        if( !destFile.exists() ){
            NmrLog4j.log().error("Copy para congruent relationship "+" file failed!");   
        }
     
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String line = null;

        //读取获得文本中所有参数设置代码
        Parameter p1 = null;
        Parameter p2 = null;
        Parameter p3 = null;
        Parameter p4 = null;
        Parameter oldactiveparam = null;
        Parameter newactiveparam = null;
        Parameter oldstatusparam = null;
        Parameter newstatusparam = null;
        // Expected file layout: a "[acqupara]" header, then lines of the form newName=oldName
        // ending at a blank line, then "[procpara]" with the same kind of lines. For example, the
        // line "sw=sw1" gives the new sw the current workspace's sw1 value in both the active and
        // the status set.
        try{
        	fileReader = new FileReader(destFile);
            bufferedReader = new BufferedReader(fileReader);
            line = bufferedReader.readLine();

            //找到[acqupara]段，文件读完仍未找到时readLine返回null，由下方异常处理记录读取失败
            while( !line.equals( "[acqupara]" )){
                line = bufferedReader.readLine();
            }
			
        	line = bufferedReader.readLine();
        	// The acquisition block must end with an empty line. If the file ends here, line
        	// becomes null and the resulting exception stops reading, but values already copied
        	// stay set.
        	while( !line.equals( "" )){
				
                // The left side of '=' names the parameter in the new workspace and the right side
                // names the one in the current workspace. A line without '=' throws
                // ArrayIndexOutOfBoundsException, which ends the whole read through the catch.
                // Only the whole line is trimmed, so spaces around '=' become part of the names.
                p1 = newAcquActiveParaSet.getParameter(line.trim().split("=")[0]);
                p2 = acquActiveParaSet.getParameter(line.trim().split("=")[1]);
                // The value is copied only when both names resolve; an unknown name on either side
                // is skipped without notice.
                if(p1 != null && p2 != null ){
                    p1.setValue(p2.getValue());
                }
                p3 = newAcquStatusParaSet.getParameter(line.trim().split("=")[0]);
                p4 = acquStatusParaSet.getParameter(line.trim().split("=")[1]);
                if(p3 != null && p4 != null ){
                    p3.setValue(p4.getValue());
                }
	        		               		    			    
	            line = bufferedReader.readLine();
            }

            //acqupara段结束后找到[procpara]段
            while( !line.equals( "[procpara]" )){
                line = bufferedReader.readLine();
            }

            line = bufferedReader.readLine();
            // Unlike the acquisition loop, this loop accepts end of file as well as a blank line
            // as the end of the block.
            while(line != null) {
                if(line.equals( "" )) {
                    break;
                }
            	
                newactiveparam = newProcActiveParaSet.getParameter(line.trim().split("=")[0]);
                oldactiveparam = procActiveParaSet.getParameter(line.trim().split("=")[1]);
                if((newactiveparam != null) && (oldactiveparam != null)) {
                   
                    newactiveparam.setValue(oldactiveparam.getValue());
                }
                newstatusparam = newProcStatusParaSet.getParameter(line.trim().split("=")[0]);
                oldstatusparam = procStatusParaSet.getParameter(line.trim().split("=")[1]);
                if(newstatusparam != null && oldstatusparam != null ){
                       
                    newstatusparam.setValue(oldstatusparam.getValue());
                }
            	
                line = bufferedReader.readLine();
            }
        }catch( Exception ex ){
			NmrLog4j.log().error("Read "+destFile.getName()+" failed!");
		}finally{
			try{
				if( fileReader != null ){
					fileReader.close();
				}
				if( bufferedReader != null ){
					bufferedReader.close();
				}
			}catch( Exception ex ){
				NmrLog4j.log().error("Close reader failed!");
			}
		}
	}
    
    /**
     * Exports one row of the current spectrum. It copies the template, builds the workspace, asks
     * the dialog using the highest trace index, takes the trace at exportIndex_DirectDim, matches
     * parameters and writes the file. For example, with 256 traces the dialog receives 255 and
     * mode 0.
     */
    public static void exportDirectDim(WorkSpace currentWS, String dimInfo) {

        String fileName = "PROTON1.jar";    	
    	//将2d转1d的模板文件拷贝至数据文件夹下
        String relativePath = "/2dTo1dTemplate";
        String destPath = SystemPathManager.getDataPath().getAbsolutePath();
        // The template folder is copied on every call, so the template file exists on disk before
        // TemplateProvider reads it.
        ConfigFileManager.copyPathToSystem(Activator.class, relativePath, new File(destPath));
        
        //从模板文件中获取参数信息及脉冲序列信息
        String path_template = SystemPathManager.getDataPath().getAbsolutePath()+"/2dTo1dTemplate/";
        File file_template = new File(path_template, fileName);
        Map<String, NmrData> map = TemplateProvider.getInstance().getParameters(file_template);
        //为1d数据四套参数赋值
    	ParameterSet acquActiveParaSet = null;
    	ParameterSet procActiveParaSet = null;
    	ParameterSet acquStatusParaSet = null;
    	ParameterSet procStatusParaSet = null;
    	//添加各参数集
    	WorkSpace newExp = null;
    	//添加期望数据
    	Trace trace = null;
    	//导出路径
    	File file = null;
        String pulseSequence = TemplateProvider.getInstance().getPulseSequence(file_template);
		try{
            //初始化参数集合
	    	acquActiveParaSet = ((ParameterSet)map.get("acqupara")).clone();
	    	procActiveParaSet = ((ParameterSet)map.get("procpara")).clone();
	    	acquStatusParaSet = acquActiveParaSet.clone();
	    	acquStatusParaSet.setName("acquparas");
	    	procStatusParaSet = procActiveParaSet.clone();		
	    	procStatusParaSet.setName("procparas");
	    	//创建空WorkSpace
	    	newExp = new WorkSpace("temp",acquActiveParaSet,acquStatusParaSet,procActiveParaSet,procStatusParaSet);
	    
    		int maxIndex_Y = currentWS.getSpectrumData().getTraceNum()-1;

    		// Display.getCurrent() returns null off the SWT UI thread, so this export must run on
    		// the UI thread. Otherwise the exception lands in the empty catch below.
    		ExportSpecDialog dialog = new ExportSpecDialog(Display.getCurrent().getActiveShell(),
    				maxIndex_Y, 0, dimInfo,currentWS);
    		int ret =  dialog.open();
    		
    		// Cancelling ends the export before any file is written.
    		if(ret == Window.CANCEL) {
           		return;
        	}

    		file = new File(exportDir_DirectDim + exportName_DirectDim);
     		//从二维数据中获取直接维一维数据并保存至Trace实例中
     		trace = currentWS.getSpectrumData().getTrace(exportIndex_DirectDim).clone();
    		
		}catch(Exception e ) {

		}
    	
    	// 2D data always uses the direct mapping. For 3D data, "F3" uses the direct mapping and
    	// "F2" the indirect one; any other label leaves the template values unmatched.
    	CommonStruct.Dimension dim = currentWS.getDimension();
    	//match up parameter sets for new workspace        	
    	if(dim == CommonStruct.Dimension.DIM_2) {
    		matchUpPara(currentWS,newExp,"outparaDirectDim.ini");
    	}else if(dim == CommonStruct.Dimension.DIM_3) {
    		if(dimInfo.equals("F3"))
    			matchUpPara(currentWS,newExp,"outparaDirectDim.ini");
    		else if(dimInfo.equals("F2"))
    			matchUpPara(currentWS,newExp,"outparaIndirectDim.ini");
    		}

    	//添加聚焦维度的数据
		List<Trace> traces = new CopyOnWriteArrayList<Trace>();
		traces.add(trace);
		SpectrumData spec = new SpectrumData();
		spec.setTraces(traces);    	
		newExp.setSpectrumData(spec);
    	//添加空FID
    	List<Trace> fidTraces = new CopyOnWriteArrayList<Trace>();
    	// np is read from the status set after matching, so the mapped value, if the file maps np,
    	// sizes the FID. For example, np=8192 gives real and imaginary arrays of 8192 zeros.
    	int np = (Integer) acquStatusParaSet.getParameter("np").getValue();
    	fidTraces.add(new Trace(new float[np],new float[np]));
		FidData fidData = new FidData("fid",CommonStruct.Dimension.DIM_1,fidTraces);
		newExp.setFidData(fidData);
	    //添加脉冲信息
	    newExp.setPulseSequence(CommonStruct.ParaStatus.STATUS, pulseSequence);     
	    // The same template sequence is stored as both the status and the active pulse sequence.
	    newExp.setPulseSequence(CommonStruct.ParaStatus.ACTIVE, pulseSequence);  
		// The source workspace's UI parameter sets themselves are added here; this code does not
		// clone them.
		newExp.addParameterSet(currentWS.getParameterSet("procparas_ui"));
		newExp.addParameterSet(currentWS.getParameterSet("acquparas_ui"));
		try {
			WnmrOut out = new WnmrOut();
			// Write errors are printed and not rethrown, so the caller gets no signal that the
			// export failed.
			out.createHDF5File(file, newExp, NmrUser.username, null, false);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
    }
    
    /**
     * Exports one column across all traces. The dialog gets the highest point index of the first
     * trace, with mode 1, and the new trace takes point exportIndex_IndirectDim from every trace.
     * For example, with 128 traces of 2048 points the dialog receives 2047, and index 100 yields a
     * 128-point trace.
     */
    public static void exportIndirectDim(WorkSpace currentWS, String dimInfo) {
        	
    	String fileName = "PROTON1.jar";
    	//将2d转1d的模板文件拷贝至数据文件夹下
        String relativePath = "/2dTo1dTemplate";
        String destPath = SystemPathManager.getDataPath().getAbsolutePath();
        ConfigFileManager.copyPathToSystem(Activator.class, relativePath, new File(destPath));
        //从模板文件中获取参数信息及脉冲序列信息
        String path_template = SystemPathManager.getDataPath().getAbsolutePath()+"/2dTo1dTemplate/";
        File file_template = new File(path_template, fileName);
        Map<String, NmrData> map = TemplateProvider.getInstance().getParameters(file_template);
        //为1d数据四套参数赋值
    	ParameterSet acquActiveParaSet = null;
    	ParameterSet procActiveParaSet = null;
    	ParameterSet acquStatusParaSet = null;
    	ParameterSet procStatusParaSet = null;
    	//添加各参数集
    	WorkSpace newExp = null;
    	//添加期望数据
    	Trace trace = null;
    	//导出路径
    	File file = null;
        String pulseSequence = TemplateProvider.getInstance().getPulseSequence(file_template);
        
        //当前激活数据集的文件路径
        String filePath = NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath;	
		try{
            acquActiveParaSet = ((ParameterSet)map.get("acqupara")).clone();
	    	procActiveParaSet = ((ParameterSet)map.get("procpara")).clone();
	    	acquStatusParaSet = acquActiveParaSet.clone();
	    	acquStatusParaSet.setName("acquparas");
	    	procStatusParaSet = procActiveParaSet.clone();		
	    	procStatusParaSet.setName("procparas");
	    	//创建空WorkSpace
	    	newExp = new WorkSpace("temp",acquActiveParaSet,acquStatusParaSet,procActiveParaSet,procStatusParaSet);
      		
    		int maxIndex_X = currentWS.getSpectrumData().getTrace(0).getRealData().length-1;
    		ExportSpecDialog dialog = new ExportSpecDialog(Display.getCurrent().getActiveShell(),
    				maxIndex_X, 1, dimInfo,currentWS);
    		int ret =  dialog.open();
    		// Cancelling ends the export before any file is written.
    		if(ret == Window.CANCEL) {
           		return;
        	}
    		
			file = new File(exportDir_IndirectDim + exportName_InDirectDim);
        	// The exported length equals the number of traces, not the number of points per trace.
        	int length = currentWS.getSpectrumData().getTraceNum();
        	float[] real = new float[length];
        	float[] image = new float[length];
        	SpectrumData spec = currentWS.getSpectrumData();
        	
        	for(int i = 0;i < length ; i ++) {
        		// Real and imaginary values are taken from the same position, so the column keeps
        		// both parts of the complex data.
        		real[i] = spec.getTrace(i).getRealData()[exportIndex_IndirectDim];
        		image[i] = spec.getTrace(i).getImagData()[exportIndex_IndirectDim];
        	}
        	
        	trace = new Trace(real, image);
    		
		}catch(Exception e) {

		}
		
    	// 2D data always uses the indirect mapping. For 3D data, "F2" uses the indirect mapping
    	// and "F1" the second-indirect one; other labels skip matching.
    	CommonStruct.Dimension dim = currentWS.getDimension();
    	//match up parameter sets for new workspace        	
    	if(dim == CommonStruct.Dimension.DIM_2) {
    		matchUpPara(currentWS,newExp,"outparaIndirectDim.ini");
    	}else if(dim == CommonStruct.Dimension.DIM_3) {
    		if(dimInfo.equals("F2"))
    			matchUpPara(currentWS,newExp,"outparaIndirectDim.ini");
    		else if(dimInfo.equals("F1"))
    			matchUpPara(currentWS,newExp,"outparaSecIndirectDim.ini");
    		}
    	//添加期望traces
		List<Trace> traces = new CopyOnWriteArrayList<Trace>();
		traces.add(trace);
		SpectrumData spec = new SpectrumData();
		spec.setTraces(traces);
		newExp.setSpectrumData(spec);
    	//添加期望fid数据
    	List<Trace> fidTraces = new CopyOnWriteArrayList<Trace>();
    	// As in the direct export, the FID size comes from the status np after matching.
    	int np = (Integer) acquStatusParaSet.getParameter("np").getValue();
    	fidTraces.add(new Trace(new float[np],new float[np]));
		FidData fidData = new FidData("fid",CommonStruct.Dimension.DIM_1,fidTraces);
		newExp.setFidData(fidData);
	    //添加脉冲信息
	    newExp.setPulseSequence(CommonStruct.ParaStatus.STATUS, pulseSequence);     
	    newExp.setPulseSequence(CommonStruct.ParaStatus.ACTIVE, pulseSequence);   	
		newExp.addParameterSet(currentWS.getParameterSet("procparas_ui"));
		newExp.addParameterSet(currentWS.getParameterSet("acquparas_ui"));
		try {
			WnmrOut out = new WnmrOut();
			out.createHDF5File(file, newExp, NmrUser.username, null, false);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Writes a trace supplied by the caller to a file supplied by the caller, with no dialog and
     * no static fields involved. The dimension type selects the mapping: D1 direct, D2 indirect,
     * D3 second-indirect.
     */
    public static void exportProjection(Trace trace, WorkSpace currentWS, File outFile, CommonStruct.DimensionType dType) {
    	String fileName = "PROTON1.jar";
    	//将2d转1d的模板文件拷贝至数据文件夹下
        String relativePath = "/2dTo1dTemplate";
        String destPath = SystemPathManager.getDataPath().getAbsolutePath();
        ConfigFileManager.copyPathToSystem(Activator.class, relativePath, new File(destPath));
        
        //从模板文件中获取参数信息及脉冲序列信息
        String path_template = SystemPathManager.getDataPath().getAbsolutePath()+"/2dTo1dTemplate/";
        File file_template = new File(path_template, fileName);
        Map<String, NmrData> map = TemplateProvider.getInstance().getParameters(file_template);
        //为1d数据四套参数赋值
    	ParameterSet acquActiveParaSet = null;
    	ParameterSet procActiveParaSet = null;
    	ParameterSet acquStatusParaSet = null;
    	ParameterSet procStatusParaSet = null;
    	//添加各参数集
    	WorkSpace newExp = null;
        String pulseSequence = TemplateProvider.getInstance().getPulseSequence(file_template);
		try{
            //初始化参数集合
	    	acquActiveParaSet = ((ParameterSet)map.get("acqupara")).clone();
	    	procActiveParaSet = ((ParameterSet)map.get("procpara")).clone();
	    	acquStatusParaSet = acquActiveParaSet.clone();
	    	acquStatusParaSet.setName("acquparas");
	    	procStatusParaSet = procActiveParaSet.clone();		
	    	procStatusParaSet.setName("procparas");
	    	//创建空WorkSpace
	    	newExp = new WorkSpace("temp",acquActiveParaSet,acquStatusParaSet,procActiveParaSet,procStatusParaSet);
	    
		}catch(Exception e ) {

		}
		String configName = "";
		switch(dType) {
		case D1:
			configName =  "outparaDirectDim.ini";
			break;
		case D2:
			configName =  "outparaIndirectDim.ini";
			break;
		case D3:
			configName =  "outparaSecIndirectDim.ini";
			break;
		// Any other dimension type is logged and the method returns before matching or writing
		// anything.
		default:
			NmrDPLog.proLogger().error("Input dimention type is invalid: " + dType);
			return;
		}
		//匹配参数集合并添加采谱参数
		matchUpPara(currentWS,newExp,configName);

    	//添加聚焦维度的trace
		List<Trace> traces = new CopyOnWriteArrayList<Trace>();
		traces.add(trace);
		SpectrumData spec = new SpectrumData();
		spec.setTraces(traces);    	
		newExp.setSpectrumData(spec);
    	//添加空FID
    	List<Trace> fidTraces = new CopyOnWriteArrayList<Trace>();
    	int np = (Integer) acquStatusParaSet.getParameter("np").getValue();
    	fidTraces.add(new Trace(new float[np],new float[np]));
		FidData fidData = new FidData("fid",CommonStruct.Dimension.DIM_1,fidTraces);
		newExp.setFidData(fidData);
	    //添加脉冲信息
	    newExp.setPulseSequence(CommonStruct.ParaStatus.STATUS, pulseSequence);     
	    newExp.setPulseSequence(CommonStruct.ParaStatus.ACTIVE, pulseSequence);  
		newExp.addParameterSet(currentWS.getParameterSet("procparas_ui"));
		newExp.addParameterSet(currentWS.getParameterSet("acquparas_ui"));
		try {
			WnmrOut out = new WnmrOut();
			// The fourth argument here is an empty string, while the other two exports pass null.
			out.createHDF5File(outFile, newExp, NmrUser.username, "", false);
		}catch(Exception e) {
			e.printStackTrace();
		}    	
    }
	
}
