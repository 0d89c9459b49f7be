/*
 * Imports NMR data from the local file system into a destination folder, either by copying
 * existing .nmr files or by converting recognized instrument data folders into new .nmr HDF5
 * files. importData is the entry point: it checks that source and destination do not contain each
 * other, asks analysisDir which vendor format the source matches, then copies, converts, or
 * recurses into the folder's children. Format detection combines the Is...Data checks with whether
 * a reader for that vendor is available. One shared instance from getInstance also records in its
 * contains flag whether any importable data was met.
 */
package com.solrotra.nmr.importdata.logic;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.common.util.RegExp;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.importdata.language.Messages;
import com.solrotra.nmr.io.datainout.common.IoLog;
import com.solrotra.nmr.io.extender.helper.ImportParty3Manager;
import com.solrotra.nmr.io.extender.helper.ImportWnmrManager;
import com.solrotra.nmr.io.interfaces.IDataIn;
import com.solrotra.nmr.io.interfaces.IWnmrDataIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;

import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;

public class ImportDataManager {
	/**
	 * Used only for debug notes about sources that hold no importable data.
	 */
	private static transient Logger log = LoggerFactory.getLogger("DataIO");//$NON-NLS-1$
	/**
	 * Created by the first getInstance call and then shared, so the contains flag below is shared
	 * by all callers as well.
	 */
	private static ImportDataManager importDataManager = null;
	/**
	 * Set to true when importData meets a .nmr file or a recognized instrument folder; nothing in
	 * this class sets it back to false, so it stays true for later runs unless a caller resets it
	 * through setContains.
	 */
	private boolean contains = false;
	
	private ImportDataManager() {
		
	}	

	public static ImportDataManager getInstance() {
		if (importDataManager == null) {
			importDataManager = new ImportDataManager();
		}
		
		return importDataManager;
	}
	
	
	/*
	 * [orignalFile] 代表一个原始的数据文件或者文件夹。<br/>
	 * 当[originalFile]为文件夹时，如果此文件夹为仪器数据(SpinSudio,Bruker格式),若保存为wnmr文件，则【[destPath]不支持为根路径】
	 */
	public void importData(File destPath, File originalFile,boolean isFolded , String username , String password , String permission) {
		// Null arguments end the call silently, without any log entry.
		if(destPath == null || originalFile == null){
			return;
		}
		
		if(originalFile.exists() == false){
			IoLog.getInstance().append(NLS.bind(Messages.ImportDataManager_srcFileNotExist,originalFile.getAbsolutePath()));
			return;
		}
		
		//防止自循环
		String strDestPath = destPath.getAbsolutePath();
		String strOriginalFile = originalFile.getAbsolutePath();		
		// Rejects the import when either path equals or lies inside the other, e.g. source /data
		// with destination /data/out: the recursive walk would otherwise reach the files it is
		// writing.
		if (isSameOrInside(strDestPath, strOriginalFile) || isSameOrInside(strOriginalFile, strDestPath) ) {
			IoLog.getInstance().append(Messages.ImportDataManager_PathConfilct);
			return;
		}		
		
		try {
			// Anything not recognized comes back as UNDEFINED, which is what sends unrecognized
			// folders into the recursive walk below.
			CommonStruct.DataVendor dataVendor = analysisDir(originalFile);//解析文件		  
		  
			if (originalFile.isFile()) {
				//如果是wnmr文件，则直接复制。		  
				if(dataVendor == CommonStruct.DataVendor.SPINSTUDIOJ){//SPINSTUDIOJ 代表现有的wnmr		  					
					setContains(true);
					//导入wnmr的nmr文件
					importSingleNmrFile(destPath,originalFile , password);
					return;
				} else {
					log.debug(NLS.bind(Messages.ImportWizard_message_hasNoValidData, originalFile.getAbsolutePath()));
					return;
				}
			} else {
			  // A recognized instrument folder is converted as one whole data set, and its
			  // contents are not walked further.
			  if(dataVendor != CommonStruct.DataVendor.UNDEFINED){
				  setContains(true);
				  //导入不是wnmr格式的仪器数据，使用导入多维数据的方式进行转换。
				  importSingleDataInOtherFormats(destPath, originalFile, dataVendor , username , password , permission);
				  return;
			  }else{
				  log.debug(NLS.bind(Messages.ImportWizard_message_hasNoValidData, originalFile.getAbsolutePath()));
				  File[] childFiles = originalFile.listFiles();
				  if(childFiles == null || childFiles.length == 0){
					  return;
				  }
				  for(File childFile : childFiles){
					  // With isFolded each child goes into destPath/<source folder name>, keeping
					  // the source hierarchy; without it every child goes straight into destPath,
					  // flattening nested folders. The recursive call repeats the existence and
					  // path-conflict checks for each child.
					  File childDestPath = destPath;
					  if (isFolded) { // 导入文件夹
							childDestPath = new File(destPath, originalFile.getName());// 以文件夹名建立子文件
					  }
					  importData(childDestPath, childFile, isFolded, username, password, permission);
				  }
				  return;
			  }
			}
		} catch (Exception e) {
			// Any exception from detection, copying or conversion is logged as a failed import of
			// this source and not rethrown, so a caller iterating over sibling files carries on.
			appendImportFailed(originalFile);
			return;
		}
	}	
	private boolean isSameOrInside(String path, String base){
		// The separator is appended before the prefix test so that /data/ab is not taken to be
		// inside /data/a; an exact match is caught by equals.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	/*
	 * 获取nmr文件的名字
	 */
	private String getNmrFileName(File destPath , String fileName){
		// Without a destination the name is returned unchanged. Otherwise a .nmr or .fid extension
		// is stripped and destPath is probed for <name>.nmr, bumping a trailing counter until the
		// name is free: with run.nmr and run(1).nmr present, "run.fid" goes run, run(1), run(2)
		// and returns "run(2).nmr".
		if(destPath == null){
			return fileName;
		}
		String frontChar = "(";
		String backChar = ")";
		String outName = fileName;
		if(fileName.endsWith(".nmr") || fileName.endsWith(".fid")){
			outName = fileName.substring(0, fileName.length()-4);
		}
		File destNmrfile = new File(destPath, outName + ".nmr");
		while(destNmrfile.exists()){
			// A trailing "(n)" is incremented; if the text inside the last parentheses is not an
			// integer, as in "x(a)", parsing fails and "(1)" is appended, giving "x(a)(1)".
			if(outName.contains(frontChar) && outName.endsWith(backChar)){
				try{
					String nameStr = outName.substring(0, outName.lastIndexOf(frontChar));
					String NoStr = outName.substring(outName.lastIndexOf(frontChar)+1, outName.lastIndexOf(backChar));
					Integer No = Integer.valueOf(NoStr) + 1;
					outName = nameStr + frontChar + No.toString() +backChar;
				}catch(Exception e){
					outName = outName + "(1)";
				}
			}else{
				outName = outName + "(1)";
			}	
			 destNmrfile = new File(destPath, outName + ".nmr");
		}
		// The extension is put back only when the input did not already end in .nmr, so "a.nmr"
		// yields "a" or "a(1)" with no extension; importSingleNmrFile adds it afterwards.
		if(!fileName.endsWith(".nmr")){
			outName = outName+".nmr";
		}
		return outName;
	}
	
	private void importSingleNmrFile(File destPath ,File originalFile , String password) throws HDFException{
		String fileName = originalFile.getName();
		fileName = getNmrFileName(destPath, fileName);
		if(!fileName.endsWith(".nmr")){
			fileName = fileName+".nmr";
		}
		File destFile = new File(destPath , fileName);
		
		// The exists check that follows is the only success test made on the copy.
		FileOperator.copyFile(originalFile, destFile, false);
		if (destFile == null || (destFile.exists() == false)) {
			appendImportFailed(originalFile);
			return;
		}
		if(!password.trim().isEmpty()){
			new WnmrOut().setNmrFilePassWord(destFile, password);
		}
	}
	
	private void importSingleDataInOtherFormats(File destPath, File originalFile, CommonStruct.DataVendor originalDataVendor , String username , String password , String permission){
		// Conversion needs a reader for the vendor; without one the source is logged as
		// unsupported and skipped.
		IDataIn dataReader = getParty3Reader(originalDataVendor);
		if (dataReader == null) {
			IoLog.getInstance().append(NLS.bind(Messages.ImportDataManager_notSupport, originalDataVendor.toString()));
			return;
		}
		
		String nmrFileName = originalFile.getName();
		// The free name is chosen before the source is read: a folder "12" becomes "12.nmr" or
		// "12(1).nmr", and a Varian folder "x.fid" becomes "x.nmr".
		nmrFileName = getNmrFileName(destPath, nmrFileName);
		WorkSpace workspace = null;
		WnmrOut wnmrWriter = new WnmrOut();
		
		//初始化workSpace，FID数据和通用参数
		workspace = dataReader.importWorkSpace(originalFile);		
		if(workspace == null){
			appendImportFailed(originalFile);
			return;
		}		
		workspace.setName(nmrFileName);		
		
		File nmrFile = new File(destPath,workspace.getName());
		
		try {
			// For data that is not 3D, writing this file is the whole conversion. On failure only
			// the exception message is logged, and nothing further is written.
			wnmrWriter.createHDF5File(nmrFile, workspace, username , password , false);
		} catch (HDFException e) {
			IoLog.getInstance().append(e.getMessage());
			return;		
		}		
		
		//分片读取并导入FID
		if(workspace.getDimension(CommonStruct.ParaType.ACQU) == CommonStruct.Dimension.DIM_3){
			try {
			    FidData fidData = workspace.getFidData();	
			    
			    int F3Num = workspace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "np").getIntValue();
			    int F2Num = workspace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "np1").getIntValue();
			    int F1Num = workspace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "np2").getIntValue();
			    int[] blockNums = {F3Num, F2Num, F1Num};
			    
			    wnmrWriter.createZeroFidSpec(nmrFile, "/"+ fidData.getName(), blockNums, CommonStruct.Dimension.DIM_3, false, "", false);
			    for(int i=0; i<F1Num; i++){
			    	boolean result = dataReader.import3DPartFidSpectrum(originalFile, false, fidData, i);
			    	if(!result){
			    		IoLog.getInstance().append(NLS.bind(Messages.ImportDataManager_Read3DFIDFailed, originalFile.getAbsolutePath(), i));
			    		// The first failed read or write stops the loop; planes already written
			    		// stay in the file, and importData is not told of the failure.
			    		break;
			    	}
					result = wnmrWriter.write3DPartFidSpetrumInNmrFile(nmrFile, "/"+ fidData.getName(), "F3-F2-"+i,  fidData, false, "", false);
					if(!result){
						IoLog.getInstance().append(NLS.bind(Messages.ImportDataManager_Write3DFIDFailed, nmrFile.getAbsolutePath(), i));
						break;
					}
			    }
			} catch (Exception e) {
				// Exceptions in the slab pass are logged only; the .nmr file created above is
				// kept.
				IoLog.getInstance().append(e.getMessage());
			}
		}
		
		//若为VARIAN的数据则不导入谱图数据
		if(originalDataVendor == CommonStruct.DataVendor.VARIAN){
			return;
		}
		
		//分片读取并导入SPEC
		if(workspace.getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_3){
			try {
			    SpectrumData spectrumData = workspace.getSpectrumData();
			    int F3Num = workspace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC, "si").getIntValue();
			    int F2Num = workspace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC, "si1").getIntValue();
			    int F1Num = workspace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC, "si2").getIntValue();
			    int[] blockNums = {F3Num, F2Num, F1Num};
			    
			    wnmrWriter.createZeroFidSpec(nmrFile, "/"+spectrumData.getName() , blockNums, CommonStruct.Dimension.DIM_3, true, "", false);
			    // For Bruker this is the first entry listed under pdata; File.listFiles guarantees
			    // no order, so when several entries exist, which one is used is not fixed.
			    File specFile = getFirstProcPath(originalFile, originalDataVendor);
			    System.currentTimeMillis();
			    for(int i=0; i<F1Num; i++){
			    	boolean result = dataReader.import3DPartFidSpectrum(specFile, true, spectrumData, i);
			    	if(!result){
			    		IoLog.getInstance().append(NLS.bind(Messages.ImportDataManager_Read3DSpecFailed, originalFile.getAbsolutePath(), i));
			    		break;
			    	}				
					result = wnmrWriter.write3DPartFidSpetrumInNmrFile(nmrFile, "/"+spectrumData.getName(), "F3-F2-"+i, spectrumData, true, "", false);
			    	if(!result){
			    		IoLog.getInstance().append(NLS.bind(Messages.ImportDataManager_Write3DSpecFailed, nmrFile.getAbsolutePath(), i));
			    		break;
			    	}
			    }	
			} catch (Exception e) {
				IoLog.getInstance().append(e.getMessage());
			}
		}		
	}	
	
	private File getFirstProcPath(File acquPath , CommonStruct.DataVendor dataVendor){
		File[] procPaths = null;
		// SpinStudio spectra are read from the acquisition folder itself and Bruker spectra from a
		// subfolder of pdata; every other vendor yields null.
		if(dataVendor == CommonStruct.DataVendor.SPINSTUDIO){
			return acquPath;
		}else if(dataVendor == CommonStruct.DataVendor.BRUKER){
			File pdata = new File(acquPath.getAbsolutePath(), "pdata");
			procPaths  = pdata.listFiles();
			if(procPaths.length > 0){
				return procPaths[0];
			}
		}
		
		return null;
	}
	
	
	//---------------------------------------------------------------------------------------------
	private void appendImportFailed(File originalFile){
		// A null file is ignored, and nothing is logged for it.
		if(originalFile != null){
			IoLog.getInstance().append(NLS.bind(Messages.ImportDataManager_importFailed, originalFile.getAbsolutePath()));
		}
	}	
	
	private IDataIn getParty3Reader(CommonStruct.DataVendor dataVendor){
		return ImportParty3Manager.getInstance().getDataReader(dataVendor);
	}	
	
	private IWnmrDataIn getWnmrReader(){
		return ImportWnmrManager.getInstance().getDataReader();
	}	
	
	private CommonStruct.DataVendor analysisDir(File file){
		// Checks run in a fixed order and the first match wins, and a format counts only when its
		// reader is available. Bruker is tested before SpinStudio because both accept a folder
		// with a RegExp.nonnegative_integer name that holds fid, so a folder that meets both tests
		// is treated as Bruker.
		if(file == null || file.exists() == false) return CommonStruct.DataVendor.UNDEFINED;
		
		if(getParty3Reader(CommonStruct.DataVendor.BRUKER) != null && IsBrukerData(file)){
			return CommonStruct.DataVendor.BRUKER;
		}
		if(getParty3Reader(CommonStruct.DataVendor.SPINSTUDIO) != null && IsWipmData(file)){
			return CommonStruct.DataVendor.SPINSTUDIO;
		}
		if(getParty3Reader(CommonStruct.DataVendor.VARIAN) != null && IsVarianData(file)){
			return CommonStruct.DataVendor.VARIAN;
		}
		if(getWnmrReader() != null && IsWnmrData(file)){
			return CommonStruct.DataVendor.SPINSTUDIOJ;
		}
		return CommonStruct.DataVendor.UNDEFINED;
	}
	
	public boolean IsBrukerData(File file) {
		if(file == null || file.exists() == false || file.isFile()){
			return false;
		}
		
		if(file.getName().matches(RegExp.nonnegative_integer) == false){
			return false;
		}
		
		boolean hasAcqusFile = false;
		boolean hasFidFile = false;
		boolean hasSerFile = false;
		File[] childFiles = file.listFiles();
		// Only regular files directly inside the folder count; subfolders such as pdata are
		// skipped.
		for(File childFile : childFiles){
			if(childFile.isFile() == false){
				continue;
			}
			String childFileName = childFile.getName();
			if(childFileName.equals("fid")){
				hasFidFile = true;
			}
			if(childFileName.equals("acqus")){
				hasAcqusFile = true;
			}
			if(childFileName.equals("ser")){
				hasSerFile = true;
			}
		}
		
		// && binds tighter than ||, so this reads (fid && acqus) || (ser && acqus): acqus is
		// always required, together with either fid or ser.
		if(hasFidFile && hasAcqusFile || hasSerFile && hasAcqusFile){
			return true;
		}
		
		return false;
		
	}
	
	public boolean IsVarianData(File file){
		if(file == null || file.exists() == false || file.isFile()){
			return false;
		}
		
		// The folder name must end in ".fid", and the folder must directly hold regular files
		// named fid and procpar.
		if(file.getName().endsWith(".fid") == false){
			return false;
		}
		
		boolean hasFidFile = false;
		boolean hasProcparFile = false;
		File[] childFiles = file.listFiles();
		for(File childFile : childFiles){
			if(childFile.isFile() == false){
				continue;
			}
			String childFileName = childFile.getName();
			if(childFileName.equals("fid")){
				hasFidFile = true;
			}
			if(childFileName.equals("procpar")){
				hasProcparFile = true;
			}
		}
		
		if(hasFidFile && hasProcparFile){
			return true;
		}
		
		return false;
	}
	
	public boolean IsWipmData(File file){
		if(file == null || file.exists() == false || file.isFile()){
			return false;
		}
		
		if(file.getName().matches(RegExp.nonnegative_integer) == false){
			return false;
		}
		
		boolean hasFidFile = false;
		boolean hasAcqparFile = false;
		boolean hasAcqparsFile = false;
		File[] childFiles = file.listFiles();
		for(File childFile : childFiles){
			if(childFile.isFile() == false){
				continue;
			}
			String childFileName = childFile.getName();
			if(childFileName.equals("fid")){
				hasFidFile = true;
			}
			if(childFileName.equals("acqpar")){
				hasAcqparFile = true;
			}
			if(childFileName.equals("acqpars")){
				hasAcqparsFile = true;
			}
		}
		
		// All three of fid, acqpar and acqpars must be present as regular files.
		if(hasFidFile && hasAcqparFile && hasAcqparsFile){
			return true;
		}
		
		return false;		
	}
	
	public boolean IsWnmrData(File file){
		if(file == null || file.exists() == false || file.isDirectory()){
			return false;
		}
		// Only a regular file whose name ends in ".nmr" counts; the test is case-sensitive.
		if(file.isFile() && file.getName().endsWith(".nmr")){
			return true;
		}
		return false;
	}
	
	public boolean isContains() {
		return contains;
	}

	public void setContains(boolean contains) {
		this.contains = contains;
	}

}
