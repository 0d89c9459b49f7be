/*
 * Imports a Varian experiment directory into a WorkSpace. It reads the procpar file, works out the
 * dimension from ni and ni2, converts the vendor parameters into the initial parameter set for
 * that dimension, and loads FID data. importWorkSpace drives the flow: checkDir, then importParams
 * for ACQU and for PROC, then active and status copies of each, then the FID read and
 * getWorkSpace. The dim and attrMap fields are shared state: importParams sets dim, and the FID
 * branch and getWorkSpace read it, so parameters must be imported first. setDataVendor should run
 * before any import, because the vendor drives conversion, workspace tagging and 3D reads.
 */
package com.solrotra.nmr.io.vnmrdatain;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.datainout.common.IoLog;
import com.solrotra.nmr.io.datainout.commonread.InitialWNMRPara;
import com.solrotra.nmr.io.interfaces.IDataIn;
import com.solrotra.nmr.io.vnmrdatain.common.Messages;
import com.solrotra.nmr.io.vnmrdatain.common.VarianPara;
import com.solrotra.nmr.io.vnmrdatain.convert.ConvertPara;
import com.solrotra.nmr.io.vnmrdatain.varianfilereader.VarianFidReader;
import com.solrotra.nmr.io.vnmrdatain.varianreade.VarianReadParamCommon;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;

/**
 * 瓦里安数据导入类
 * 
 *
 */

public class VnmrDataIn implements IDataIn {
	 /** logger . */
	private transient Logger log = LoggerFactory.getLogger("DataIO");
	/**
	 * Set through setDataVendor. It is the source vendor for ConvertPara, it is stored on the
	 * built workspace, and it is compared with VARIAN before a 3D plane is read.
	 */
	CommonStruct.DataVendor dataVendor;
	/**
	 * Stays null until getDim runs inside importParams, so it holds the dimension of this
	 * instance's last parameter import.
	 */
	private CommonStruct.Dimension dim = null;

	/**
	 * 属性及数据类型的HashMap
	 */
	private Map<String, VarianPara> attrMap = new HashMap<String, VarianPara>();
	/**
	 * 设置数据厂商
	 */
	public void setDataVendor(CommonStruct.DataVendor dataVendor) {
		this.dataVendor = dataVendor;
	}
	
	/**
	 * 瓦里安工作区域导入
	 */
	@Override
	public WorkSpace importWorkSpace(File dataDir) {
		log.debug("BSDataIn.importWorkSpace begin!");

		// checkDir confirms only that the path is a directory holding procpar; a missing FID file
		// is found later.
		if (!checkDir(dataVendor, dataDir)) {
			log.error("The source file is invalid.");
			return null;
		}
		log.debug("The file path: " + dataDir.getAbsolutePath());
		//生成工作区域名
		int dotIndex = dataDir.getName().indexOf(".");
		// The name is cut at the first dot, so "exp1.fid" becomes "exp1.nmr", "a.b.fid" becomes
		// "a.nmr", and "exp1" becomes "exp1.nmr".
		String wsName = (dotIndex < 0 ? dataDir.getName() : dataDir.getName().substring(0, dotIndex)) + ".nmr";
		
		WorkSpace workspace = new WorkSpace();
		workspace.setName(wsName);

		// Each call reads and converts procpar again and recomputes dim; only the ParaType
		// differs.
		ParameterSet acquStatusSet = importParams(dataDir, CommonStruct.ParaType.ACQU, null);
		ParameterSet procActiveSet = importParams(dataDir, CommonStruct.ParaType.PROC, null);
		
		if (null == acquStatusSet) {
			String errorInfo = NLS.bind(Messages.In_importAcquParamsFailed, dataDir.getAbsolutePath());
			log.error(errorInfo);
			IoLog.getInstance().append(errorInfo);
			return null;
		}
		ParameterSet acquActiveSet = null;
		ParameterSet procStatusSet = null;
		try {
			// Active and status sets start from the same values and are then told apart by the
			// names set below.
			acquActiveSet = acquStatusSet.clone();
			procStatusSet = procActiveSet.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
		
		acquStatusSet.setName("acquparas");
		acquActiveSet.setName("acqupara");
		
		procActiveSet.setName("procpara");
		procStatusSet.setName("procparas");

		FidData fidData = null;
		
		// The branch depends on dim as set by the importParams calls above.
		if (dim == CommonStruct.Dimension.DIM_1 || dim == CommonStruct.Dimension.DIM_2) {
			fidData = importFid(dataDir);
		} else if (dim == CommonStruct.Dimension.DIM_3) {
			// The values are cast to Integer, so np and np1 must be stored as Integer or a
			// ClassCastException is thrown.
			int point = (Integer) acquStatusSet.getParameter("np").getValue();
			int trace = (Integer) acquStatusSet.getParameter("np1").getValue();
			fidData = new FidData("fid", CommonStruct.Dimension.DIM_2, point, trace);
			// Fills fidData with F1 plane 0, and only when the vendor is VARIAN.
			import3DPartFidSpectrum(dataDir, false, fidData, 0);
		}

		if (fidData == null) {
			log.error("Failed to get Fid data.");
			return null;
		}

		WorkSpace workSpace = getWorkSpace(wsName,  acquActiveSet, acquStatusSet,
				procActiveSet, procStatusSet, fidData, null);

		// If getWorkSpace returns null, the empty workspace built above is kept, and the size
		// check below then rejects it.
		if (null != workSpace) {
			workspace = workSpace;
		}
		
		if (workspace.size() == 0) {
			log.error("Workspace is invalid.");
			return null;
		}
		
		log.debug("VnmrDataIn.importWorkSpace end!");
		return  workspace;
	}
	
	private WorkSpace getWorkSpace(String name, ParameterSet acquActiveSet, ParameterSet acquStatusSet,
			ParameterSet procActiveSet, ParameterSet procStatusSet, FidData fidData, SpectrumData specData) {

		// Acquisition sets and FID data are required; processing sets can be replaced.
		if ((null == acquActiveSet) || (null == acquStatusSet) || (null == fidData)) {
			return null;
		}
		// If either processing set is missing, both are rebuilt from the initial parameters for
		// the current dim.
		if ((null == procActiveSet) || (null == procStatusSet)) {
			procStatusSet = InitialWNMRPara.getInstance().getInitialWNMRPara(dim,
					CommonStruct.ParaType.PROC);
			procStatusSet.setName("procparas");
			try {
				procActiveSet = procStatusSet.clone();
				procActiveSet.setName("procpara");
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
		
		WorkSpace workSpace = null;
		// An exception from the constructor or a setter is caught; the method then returns null if
		// the constructor threw, or the partly filled workspace otherwise.
		try{
			workSpace = new WorkSpace(name,acquActiveSet, acquStatusSet, procActiveSet,
					procStatusSet);
			workSpace.setFidData(fidData);
			workSpace.setVendor(dataVendor);
			if (specData != null) {
				workSpace.setSpectrumData(specData);
			}
		}catch (Exception ex) {}
		
		return workSpace;

	}
	
	@Override
	public FidData importFid(File fidFilePath) {
		log.debug("VnmrDataIn.importFid begin!");
		// A null or nonexistent path yields null without an IoLog entry.
		if (fidFilePath == null || !fidFilePath.exists()) {
			return null;
		}
		
		log.debug("The file path: " + fidFilePath.getAbsolutePath());

		VarianFidReader fidReader = new VarianFidReader(
				fidFilePath.getAbsolutePath());
		// A null result is logged to both the logger and IoLog and is still returned.
		FidData fidData = fidReader.readFid();

		if(null == fidData){
			String errorInfo = NLS.bind(Messages.In_importFidFailed, fidFilePath.getAbsolutePath());
			log.error(errorInfo);
			IoLog.getInstance().append(errorInfo);
		}

		log.debug("VnmrDataIn.importFid end!");
		return fidData;
	}

	/**
	 * @description: 导入参数文件
	 * @param paraDir    参数文件所在目录
	 * @param paraType    参数类型(ProcPara或者AcquPara)
	 * @return
	 */
	@Override
	public ParameterSet importParams(File paraDir, CommonStruct.ParaType paraType, CommonStruct.ParaStatus paraStatus) {
		log.debug("VnmrDataIn.importParams begin!");
		// The path must be an existing directory.
		if (paraDir == null || !paraDir.exists() || paraDir.isFile()) {
			return null;
		}

		log.debug("The file path: " + paraDir.getAbsolutePath());
		
		ParameterSet inParameterSet = importOriginalParams(paraDir, false);
		
		if (inParameterSet == null) {
			return null;
		}
		
		//计算维数
		dim = getDim(inParameterSet);
		
		// The output starts from the initial parameters for this dimension and type, and
		// conversion writes into it.
		ParameterSet outParameterSet = InitialWNMRPara.getInstance().getInitialWNMRPara(dim, paraType);
		// A vendor DOSY set arrays the gradient level in DAC units (gzlvl1); its rule gives gzcal.
		if (paraType == CommonStruct.ParaType.ACQU && inParameterSet.contains("gzlvl1") && inParameterSet.contains("DAC_to_G")) {
			outParameterSet.addParameter(new ParameterDouble("gzcal", 0.0, null, null, null));
		}
		// Converts from the configured vendor's names and values to the SPINSTUDIOJ form.
		ConvertPara convertPara = new ConvertPara(dataVendor,CommonStruct.DataVendor.SPINSTUDIOJ);
		convertPara.convertParameterSet(inParameterSet, outParameterSet);
		// Overrides any converted value with the dimension computed from ni and ni2.
		if (outParameterSet.contains("dimension")) {
			(outParameterSet.getParameter("dimension")).setValue(dim,true,true);	
		}
		// No rule maps the arrayed parameter named by "array", so it comes over with its values.
		String arrayName = outParameterSet.contains("array") ? outParameterSet.getParameter("array").getStringValue() : "";
		// The copied parameter is always created as type "real" from the input's string value.
		if (inParameterSet.contains(arrayName)) {
			outParameterSet.addParameter(ParameterFactory.creatParameter("real", arrayName,
					inParameterSet.getParameter(arrayName).getStringValue(), null, null, null));
		}
		log.debug("VnmrDataIn.importParams end!");
		return outParameterSet;
	}
	
	/**
	 * @description  判断数据维度

	 * @return
	 */
	private CommonStruct.Dimension getDim(ParameterSet parameterSet){
		// Also assigns the field. For example, ni=0 gives DIM_1; ni=128 with no ni2 gives DIM_2;
		// ni=128 with ni2=32 gives DIM_3.
		dim = CommonStruct.Dimension.DIM_1;
		Parameter ni  = parameterSet.getParameter("ni");
		Parameter ni1 = parameterSet.getParameter("ni2");
		
		if(null != ni){
			Object value = ni.getValue();
			String niValue = value.toString();
			// The value is parsed from its string form, so a value such as "128.0" throws
			// NumberFormatException.
			if(Integer.parseInt(niValue) > 0){
				dim = CommonStruct.Dimension.DIM_2;	
				if(null != ni1){
					value = ni1.getValue();
					String ni1Value = value.toString();
					if(Integer.parseInt(ni1Value) > 0){
						dim = CommonStruct.Dimension.DIM_3;
					}
				}
			}
		}
		return dim;
	}

	public ParameterSet importOriginalParams(File paraDir, boolean is2DAndQfMode) {
		log.debug("BSDataIn.importOriginalParams begin!");
		
		// In QF mode procpar_qf is read instead of procpar.
		String paraFile = "procpar";
		if (is2DAndQfMode) {
			paraFile = "procpar_qf";
		}
		
		boolean addParaSuccess = true;
		ParameterSet paraSet = new ParameterSet(paraFile);
		addParaSuccess = addParaSuccess && addParameterSet(paraDir.getAbsolutePath(),paraFile, paraSet);

		if (!addParaSuccess) {		
			log.error("Read para file failed: " + paraDir.getAbsolutePath());
			return null;		
		}
		
		log.debug("VnmrDataIn.importOriginalParams end!");
		return paraSet;
	}
	
	private boolean addParameterSet(String path, String file, ParameterSet paraSet) {
			log.debug("VnmrDataIn.addParameterSet begin!");
			File fileToRead = new File(path, file);
			ParameterSet oneParaSet = readOneParamFile(fileToRead);
			if (null == oneParaSet) {
				return false;
			}
			
			List<Parameter> parameterList = oneParaSet.getParameters();
			// On duplicate names the parameter already in paraSet is kept.
			for (Parameter para : parameterList) {
				if (!paraSet.contains(para.getName())) {
					paraSet.addParameter(para);
				}
			}
			
			log.debug("VnmrDataIn.addParameterSet end!");	
			
			return true;
	}

	/**
	 * 读取参数文件
	 * 
	 * @param paramFileName
	 *            读取文件路径名称
	 * @return ParameterSet
	 */
	private ParameterSet readOneParamFile(File paramFileName) {
		log.debug("BSDataIn.readOneParamFile " + paramFileName + " begin!");
		if (!paramFileName.exists()) {
			return null;
		}

		VarianReadParamCommon paraReader = new VarianReadParamCommon(
				paramFileName);
		// On failure, null is returned and attrMap keeps the previous read's attributes; on
		// success, attrMap is replaced by this file's.
		if (!paraReader.readParaFile()) {
			return null;
		}
		// 获取属性Map
		attrMap = paraReader.getAttrMap();
		log.debug("BSDataIn.readOneParamFile " + paramFileName + " end!");

		return paraReader.getParamSet();
	}

	/**
	 * 
	 * @description: 校验当前目录是否正确
	 * @param dataVendor
	 * @param expNoPath
	 * @return
	 */
	private boolean checkDir(CommonStruct.DataVendor dataVendor, File expNoPath) {
		// 判断输入目录是否为空以及是否为 file
		if (expNoPath == null || !expNoPath.exists() || expNoPath.isFile()) {
			return false;
		}
		// 判断文件是否存在
		String filename = "procpar";

		if (filename == null) {
			return false;
		}

		File file = new File(expNoPath, filename);
		if (!file.exists() && !file.isFile()) {
			// The missing-file message goes to IoLog with the directory path.
			IoLog.getInstance().append(NLS.bind(Messages.In_missingParamFiles, expNoPath.getAbsolutePath()));
			return false;
		}

		return true;

	}

	/**
	 * Holds the attribute map from the most recent successful procpar read.
	 */
	public Map<String, VarianPara> getAttrMap() {
		return attrMap;
	}

	@Override
	public SpectrumData importSpectrum(File specFilePath) {
		// Spectrum import returns null, so workspaces built here carry FID data only.
		return null;
	}
	

	@Override
	public boolean import3DPartFidSpectrum(File fidPath, boolean isSpec, AbstractFidSpectrumData fidSpec, int indexF1) {
		boolean result = false;
		
		// Only FID reads for the VARIAN vendor are done; a true result means the read was started.
		if (dataVendor == CommonStruct.DataVendor.VARIAN && !isSpec) {
			VarianFidReader fidReader = new VarianFidReader(
					fidPath.getAbsolutePath());
			fidReader.readPartFid3D(fidSpec, indexF1);
			result = true;
		}
		
		return result;
	}
	

	

}
