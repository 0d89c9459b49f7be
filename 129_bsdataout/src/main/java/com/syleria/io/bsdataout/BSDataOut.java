/*
 * Exports an NMR workspace to vendor-style files on disk: converted parameter files, the FID, the
 * processed spectrum, optional print templates and a title file. A caller sets the target vendor
 * with setDataVendor, then calls one of the exportWorkSpace overloads. These work on a clone, turn
 * 1D data with several traces into 2D parameters, write parameters through convertPara and
 * BSWriteParamCommon, and write FID and spectrum through BSWriteDataCommon. 3D data is streamed
 * block by block from the active data set's file rather than held in memory. The isArrayData field
 * carries the array decision from the export entry point to exportAllSpectrum, so both must run
 * within the same call.
 */
package com.syleria.io.bsdataout;

import com.syleria.io.bsdataout.bscommonwrite.BSWriteDataCommon;
import com.syleria.io.bsdataout.bscommonwrite.BSWriteParamCommon;
import com.syleria.io.bsdataout.common.BSParaFileNameUtil;
import com.syleria.io.bsdataout.common.InitialBSPara;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.AcquMode;
import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.io.bsdatain.convert.ConvertFid;
import com.solrotra.nmr.io.bsdatain.convert.convertPara;
import com.solrotra.nmr.io.datainout.common.ConfigFileManager;
import com.solrotra.nmr.io.interfaces.IDataOut;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

import org.slf4j.Logger;

/**
 * @ClassName: BSDataOut
 * @Description: BSDataOut通用导出类
 */
public class BSDataOut implements IDataOut {
	
	/**
	 * All export steps log to the shared "DataIO" logger, including the errors that the entry
	 * points catch and swallow.
	 */
	private Logger log = LoggerFactory.getLogger("DataIO");

	// 不同导出格式的参数文件命名规定不同，需要指定导出格式再使用
	CommonStruct.DataVendor dataVendor;
	
	static int wsIndex = 1;
    /**
     * This field has the same name as its class, so every WnmrIn.xxx(...) call in this class
     * resolves to the field, not to a static method of the type.
     */
    private WnmrIn WnmrIn = new WnmrIn();

    /**
     * Set afresh by each export entry point and read later by exportAllSpectrum; it always
     * reflects the most recent export call on this instance.
     */
    private boolean isArrayData = false;
    
	/**
	 * dataVendor stays null until setDataVendor is called, and parameter file names, FID
	 * conversion, byte order, print files and the proc path all read it, so set it before
	 * exporting.
	 */
	public BSDataOut() {
	}

	/**
	 * 设置导出格式
	 * 
	 * @param dataVendor
	 */
	public void setDataVendor(CommonStruct.DataVendor dataVendor) {
		this.dataVendor = dataVendor;
	}

	/**
	 * 将NMR数据转换并导出到指定文件夹
	 * 
	 * @param savePath
	 *            文件夹路径
	 * @param inWorkSpace
	 *            NMR数据
	 */
	public void exportWorkSpace(File savePath, WorkSpace inWorkSpace) {
		// Order of steps: parameters, then FID, then spectrum, then print files, then title. A
		// failure in any step skips the rest, but files already written stay on disk.
		log.debug("BSDataOut.exportWorkSpace begin!");
		
		try {
			// Parameters and FID are changed through inWks, the result of clone(), not through the
			// argument. The spectrum below is taken from the caller's workspace.
			WorkSpace inWks = inWorkSpace.clone();
			FidData inFidData = inWks.getFidData();
			CommonStruct.Dimension dimension = inWks.getDimension();
			// UNDEFINED unless the data is 2D and acqmode1 names a known mode. The value decides
			// whether the spectrum is reread and how the FID and 2D spectrum are written.
			AcquMode acquMode = getIndirectAcquMode(dimension, inWks);
			SpectrumData inSpectrumData = inWorkSpace.getSpectrumData();
			// For 2D data whose indirect mode is neither QF nor undefined, the spectrum is reread
			// from the stored "/spec" node instead of the in-memory spectrum. A read failure is
			// logged and leaves it null; the 2D writer then skips the spectrum, and the
			// parameters and FID are still exported.
			if((dimension == CommonStruct.Dimension.DIM_2)&&(acquMode != CommonStruct.AcquMode.UNDEFINED) 
					&&(acquMode != CommonStruct.AcquMode.QF)){
				try{
					NmrDataID id = NmrDataCenter.getInstance().getDataSetID(inWorkSpace);
					inSpectrumData = WnmrIn.readSpectrumInNmrFile(new File(id.filePath), id.treePath + "/spec", "", false);
				}catch(Exception e){
					inSpectrumData = null;
					log.error("Failed to read the stored spectrum: " + e);
				}
			}
			
			// 对于一维拟二维数据，空间转换为二维
			isArrayData = false;
			// A 1D workspace whose FID holds more than one trace is exported as 2D. For example, 8
			// traces: parameters become 2D, np1 is set to 8, si to 1024, si1 to 64.
			if(dimension == CommonStruct.Dimension.DIM_1 && inFidData != null && inFidData.getTraceNum() > 1){
				isArrayData = true; 
			}
			if(isArrayData){
				// 参数转换为二维
				WorkspaceManager.getInstance().changeParaToND(inWks, ParaType.PROC, Dimension.DIM_2);
				WorkspaceManager.getInstance().changeParaToND(inWks, ParaType.ACQU, Dimension.DIM_2);
				ParameterSet statusParaSet = inWks.getParameterSet(ParaStatus.STATUS, ParaType.ACQU);
				Parameter paraDimStatus = statusParaSet.getParameter("np1"); 
				if(paraDimStatus != null){
					// np1 takes the trace count so the exported indirect size matches the number
					// of traces that are actually written.
					paraDimStatus.setValue(inFidData.getTraceNum(), true, true);
				}
				statusParaSet = inWks.getParameterSet(ParaStatus.ACTIVE, ParaType.PROC);
				paraDimStatus = statusParaSet.getParameter("si"); 
				if(paraDimStatus != null){
					paraDimStatus.setValue(1024, true, true);
				}
				statusParaSet = inWks.getParameterSet(ParaStatus.ACTIVE, ParaType.PROC);
				paraDimStatus = statusParaSet.getParameter("si1"); 
				if(paraDimStatus != null){
					paraDimStatus.setValue(64, true, true);
				}
				// Reread after changeParaToND because the dimension now comes from the converted
				// parameters. The FID and spectrum writers below branch on it.
				dimension = inWks.getDimension(); // 获得新维度
			}

			
			// 导出参数
			exportParams(savePath, inWks, dimension, dataVendor);
			// 导出FID数据
			Parameter reversePara = inWks.getParameter(CommonStruct.ParaStatus.STATUS, ParaType.PROC, "reverse");
			Parameter reversePara1 = inWks.getParameter(CommonStruct.ParaStatus.STATUS, ParaType.PROC, "reverse1");
			boolean reverse = false;
			boolean reverse1 = false;
			if(reversePara != null){
				// Boolean.valueOf is true only for "true" in any case. Any other text, or a
				// missing parameter, leaves reverse false.
				reverse = Boolean.valueOf(reversePara.getStringValue());
			}
			if(reversePara1 != null){
				reverse1 = Boolean.valueOf(reversePara1.getStringValue());
			}
			// The flags are negated. For example, reverse "true" gives processD1 false. For
			// Bruker, when both flags end up false, ConvertFid is not run at all.
			exportAllFid(savePath, inFidData, dimension, acquMode, dataVendor, !reverse, !reverse1);
			
			// 导出谱图数据
			exportAllSpectrum(getProcPath(savePath, dataVendor), inSpectrumData, getSpecOrder(dataVendor), dimension, acquMode);
			// 导出打印文件
			exportPrintFile(savePath, dimension);
			// 导出title文件
			exportTitle(getProcPath(savePath, dataVendor), inWks.getTitle());
			
			inFidData = null;
			inSpectrumData = null;
			inWks = null;
		} catch(Exception e) {
			// Only the message is logged. The caller gets no signal of failure, and the partial
			// output is not removed.
			log.error(e.getMessage());
		}
		
		log.debug("BSDataOut.exportWorkSpace end!");
	}
	
	/**
	 * NMRD复杂模式导出
	 * @param savePath
	 * @param inWorkSpace
	 * @param filePath
	 * @param treePath
	 */
	public void exportWorkSpace(File savePath, WorkSpace inWorkSpace, String filePath, String treePath) {
		// Same flow as the two-argument overload, except that the stored 2D spectrum is read from
		// the given filePath and treePath instead of looking up the data set ID in NmrDataCenter.
		log.debug("BSDataOut.exportWorkSpace begin!");
		
		try {
			WorkSpace inWks = inWorkSpace.clone();
			FidData inFidData = inWks.getFidData();
			CommonStruct.Dimension dimension = inWks.getDimension();
			AcquMode acquMode = getIndirectAcquMode(dimension, inWks);
			SpectrumData inSpectrumData = inWorkSpace.getSpectrumData();
			if((dimension == CommonStruct.Dimension.DIM_2)&&(acquMode != CommonStruct.AcquMode.UNDEFINED) 
							&&(acquMode != CommonStruct.AcquMode.QF)){
				try{
					inSpectrumData = WnmrIn.readSpectrumInNmrFile(new File(filePath), treePath + "/spec", "", false);
				}catch(Exception e){
					inSpectrumData = null;
					log.error("Failed to read the stored spectrum: " + e);
				}
			}
			
			// 对于一维拟二维数据，空间转换为二维
			isArrayData = false;
			if(dimension == CommonStruct.Dimension.DIM_1 && inFidData != null && inFidData.getTraceNum() > 1){
				isArrayData = true; 
			}
			if(isArrayData){
				// 参数转换为二维
				WorkspaceManager.getInstance().changeParaToND(inWks, ParaType.PROC, Dimension.DIM_2);
				WorkspaceManager.getInstance().changeParaToND(inWks, ParaType.ACQU, Dimension.DIM_2);
				ParameterSet statusParaSet = inWks.getParameterSet(ParaStatus.STATUS, ParaType.ACQU);
				Parameter paraDimStatus = statusParaSet.getParameter("np1");
				if(paraDimStatus != null){
					paraDimStatus.setValue(inFidData.getTraceNum(), true, true);
				}
				statusParaSet = inWks.getParameterSet(ParaStatus.ACTIVE, ParaType.PROC);
				paraDimStatus = statusParaSet.getParameter("si");
				if(paraDimStatus != null){
					paraDimStatus.setValue(1024, true, true);
				}
				statusParaSet = inWks.getParameterSet(ParaStatus.ACTIVE, ParaType.PROC);
				paraDimStatus = statusParaSet.getParameter("si1");
				if(paraDimStatus != null){
					paraDimStatus.setValue(64, true, true);
				}
			}
			// Read unconditionally here; when no array conversion happened it equals the dimension
			// read above.
			dimension = inWks.getDimension(); // 获得新维度
			
			// 导出参数
			exportParams(savePath, inWks, dimension, dataVendor);
			// 导出FID数据
			Parameter reversePara = inWks.getParameter(CommonStruct.ParaStatus.STATUS, ParaType.PROC, "reverse");
			Parameter reversePara1 = inWks.getParameter(CommonStruct.ParaStatus.STATUS, ParaType.PROC, "reverse1");
			boolean reverse = false;
			boolean reverse1 = false;
			if(reversePara != null){
				reverse = Boolean.valueOf(reversePara.getStringValue());
			}
			if(reversePara1 != null){
				reverse1 = Boolean.valueOf(reversePara1.getStringValue());
			}
			exportAllFid(savePath, inFidData, dimension, acquMode, dataVendor, !reverse, !reverse1);
			// 导出谱图数据
			exportAllSpectrum(getProcPath(savePath, dataVendor), inSpectrumData, getSpecOrder(dataVendor), dimension, acquMode);
			// 导出打印文件
			exportPrintFile(savePath, dimension);
			// 导出title文件
			exportTitle(getProcPath(savePath, dataVendor), inWks.getTitle());
			
			inFidData = null;
			inSpectrumData = null;
			inWks = null;
		} catch(Exception e) {
			log.error(e.getMessage());
		}
		
		log.debug("BSDataOut.exportWorkSpace end!");
	}

	/**
	 * 导出复杂模式的csv/txt格式参数
	 * @param savePath
	 * @param inWorkSpace
	 * @param fileName
	 */
	public void exportParamsForCSVTXT(File savePath, WorkSpace inWorkSpace,
			String fileName) {
		// Writes only STATUS parameters, in the csv/txt naming scheme built from fileName. The
		// same 1D-array-to-2D conversion is applied first so that the parameter dimensions match a
		// full export.
		log.debug("BSDataOut.exportParamsForCSVTXT begin!");
		
		try {
			WorkSpace inWks = inWorkSpace.clone();
			
			FidData inFidData = inWks.getFidData();
			CommonStruct.Dimension dimension = inWks.getDimension();
			// 对于一维拟二维数据，空间转换为二维
			isArrayData = false;
			if (dimension == CommonStruct.Dimension.DIM_1 && inFidData != null
					&& inFidData.getTraceNum() > 1) {
				isArrayData = true;
			}
			if (isArrayData) {
				// 参数转换为二维
				WorkspaceManager.getInstance().changeParaToND(inWks,
						ParaType.PROC, Dimension.DIM_2);
				WorkspaceManager.getInstance().changeParaToND(inWks,
						ParaType.ACQU, Dimension.DIM_2);
				ParameterSet statusParaSet = inWks.getParameterSet(
						ParaStatus.STATUS, ParaType.ACQU);
				Parameter paraDimStatus = statusParaSet
						.getParameter("np1");
				if (paraDimStatus != null) {
					paraDimStatus.setValue(inFidData.getTraceNum(), true, true);
				}
				statusParaSet = inWks.getParameterSet(ParaStatus.ACTIVE,
						ParaType.PROC);
				paraDimStatus = statusParaSet.getParameter("si");
				if (paraDimStatus != null) {
					paraDimStatus.setValue(1024, true, true);
				}
				statusParaSet = inWks.getParameterSet(ParaStatus.ACTIVE,
						ParaType.PROC);
				paraDimStatus = statusParaSet.getParameter("si1");
				if (paraDimStatus != null) {
					paraDimStatus.setValue(64, true, true);
				}
			}
			dimension = inWks.getDimension(); // 获得新维度
			// 导出Status参数文件
			exportStatusParamsForCSVTXT(savePath, inWks, dimension, dataVendor, fileName);
			
			inWks = null;
			inFidData = null;
		} catch(Exception e) {
			log.error(e.getMessage());
		}
		
		log.debug("BSDataOut.exportParamsForCSVTXT end!");
	}

	/**
	 * 导出FID文件
	 * @param fidFilePath 存放Fid文件的目录
	 * @param fidData FidData数据
	 * @param byteOrder
	 * @param dim
	 */
	public void exportFid(File fidFilePath, FidData fidData, ByteOrder byteOrder, CommonStruct.Dimension dim) {
		log.debug("BSDataOut.exportFid begin!");
		// With no FID nothing is written and the call still returns normally, so parameter files
		// from an earlier step stay without data.
		if(fidData==null){
			log.info("Input fid is null.");
			return;
		}
		BSWriteDataCommon writer = new BSWriteDataCommon();
		
		writer.writeFid(fidFilePath, fidData, byteOrder, dim, dataVendor);
		
		log.debug("BSDataOut.exportFid end!");
	}

	public void exportAllFid(File savePath, FidData inFidData,
			Dimension dimension, AcquMode acquMode, DataVendor dataVendor2, boolean processD1,
			boolean processD2) throws Exception {

		// 1D and 2D FIDs are converted in place and then written whole, always big-endian.
		// Conversion follows the vendor set by setDataVendor.
		if (dimension == CommonStruct.Dimension.DIM_1
				|| dimension == CommonStruct.Dimension.DIM_2) {
			// Fid数据转换
			convertFid(dataVendor, inFidData, dimension, acquMode, processD1, processD2);
			// 导出数据
			exportFid(savePath, inFidData, ByteOrder.BIG_ENDIAN, dimension);
		}
		// The 3D branch reads blocks from the active data set's file, not from inWorkSpace. Each
		// block is loaded into inFidData, converted in place and appended to "ser". Any exception
		// propagates, so the export stops; the stream is still closed.
		if (dimension == CommonStruct.Dimension.DIM_3) {
			// 读取分块数
			String filepath = NmrDataCenter.getInstance().getActiveNmrDataSetID().filePath;
			// The block count is taken from the active data set's file, so that data set must be
			// the one being exported. Only element 2 of the returned array is used as the loop
			// count.
			int[] blockNums = WnmrIn.read3DBlockNums(new File(filepath), "/fid");
			
			String fidFileName = "ser";
			File fidFile = new File(savePath, fidFileName);
			FileOutputStream outStream = new FileOutputStream(fidFile);
			BSWriteDataCommon writer = new BSWriteDataCommon();
			try {
				for (int i = 0; i < blockNums[2]; i++) {
					String indexInfo = "F3-F2-" + i;
					// Each pass overwrites inFidData with block "F3-F2-i" (e.g. i = 0 gives
					// "F3-F2-0"). The block is converted and then appended to the single "ser"
					// stream, so blocks must be written in index order.
					WnmrIn.read3DPartFidSpetrumInNmrFile(new File(filepath), "/fid", indexInfo, inFidData, false, null, false);
					// Fid数据转换
					convertFid(dataVendor, inFidData, dimension, acquMode, processD1, processD2);
					writer.write3DPartFid(outStream, inFidData,
							ByteOrder.BIG_ENDIAN, dimension, dataVendor);
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} finally {
				// Closes the stream after the last block or on failure. A partly written "ser"
				// file remains on disk.
				outStream.close();
			}
		}
	}
	
	/**
	 * 导出谱图数据
	 * @param specFilePath
	 * @param spectrumData
	 * @param byteOrder
	 * @param dim
	 * @param acquMode
	 */
	public void exportAllSpectrum(File specFilePath,
			SpectrumData spectrumData, ByteOrder byteOrder,
			Dimension dim, AcquMode acquMode) {
		log.debug("BSDataOut.exportSpectrum begin!");
		
		BSWriteDataCommon writer = new BSWriteDataCommon();

		// 2D spectra of array data are skipped because the 2D shape came only from the parameter
		// conversion. In that case the 1D writer is not used either, so no spectrum is written.
		if (dim == CommonStruct.Dimension.DIM_1) {
			writer.writeSpec1D(specFilePath, spectrumData, byteOrder);
		} else if (dim == CommonStruct.Dimension.DIM_2) {
			if (!isArrayData) { // 如果是一维拟二维数据，则不导出被压缩后的二维谱图
				writer.writeSpec2D(specFilePath, spectrumData, byteOrder, acquMode);
			}
		} else if (dim == CommonStruct.Dimension.DIM_3) {
			String spectype = spectrumData.getSpectype();
			// Text after the first "-" names the imaginary file. For example, spectype "x-ii"
			// gives "3ii". Without a "-", indexOf returns -1, so the whole spectype is used.
			String temp = spectype.substring(spectype.indexOf("-") + 1);
			File rFile = new File(specFilePath, "3rrr");
			File iFile = new File(specFilePath, "3" + temp);
			OutputStream realOut = null;
			OutputStream imageOut = null;
			try {
				realOut = new FileOutputStream(rFile);
				imageOut = new FileOutputStream(iFile);
				// 读取分块数
				NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
				File file = new File(id.filePath);
				// Blocks come from the active data set's "/spec" node under its tree path. Each
				// block is loaded into spectrumData in place and then split across the real and
				// imaginary streams.
				int[] blockNums = WnmrIn.read3DBlockNums(file, id.treePath + "/spec");
				
				for (int i = 0; i < blockNums[2]; i++) {
					// 逐块读取谱图数据并写出
					String indexInfo = "F3-F2-" + i;
					WnmrIn.read3DPartFidSpetrumInNmrFile(file, id.treePath + "/spec", indexInfo, spectrumData, true, null, false);
					
					writer.write3DPartSpec(realOut, imageOut, spectrumData, byteOrder);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including IOException, is rethrown unchecked. The caller's catch
				// logs it, so the title and print files are skipped.
				throw new RuntimeException(e);
			} finally {
				try {
					if (realOut != null) {
						realOut.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (imageOut != null) {
						imageOut.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		log.debug("BSDataOut.exportSpectrum end!");
	}
	
	/**
	 * 导出参数
	 * @param paraDir
	 * @param parameterSet
	 * @param paraStatus
	 * @param paraType
	 */
	public void exportParams(File paraDir, ParameterSet parameterSet, ParaStatus paraStatus, ParaType paraType) {
		log.debug("BSDataOut.exportParams " + paraStatus.toString() + "-" + paraType.toString() + " begin!");
		
		String paraFileName;
		BSWriteParamCommon paraWriter;
		// Parameters are grouped by their "paradim" attribute. One file is written per dimension
		// that has at least one parameter, and its name comes from vendor, status, type and
		// dimension.
		ParameterSet paraSet1D = getParameterSetByDim(parameterSet, Dimension.DIM_1);
		if(paraSet1D != null){
			paraFileName = BSParaFileNameUtil.getParaName(dataVendor, paraStatus, paraType, Dimension.DIM_1);
			paraWriter = new BSWriteParamCommon(new File(paraDir, paraFileName), paraSet1D, dataVendor, Dimension.DIM_1);
			paraWriter.writeParam();
		}
		
		ParameterSet paraSet2D = getParameterSetByDim(parameterSet, Dimension.DIM_2);
		if(paraSet2D != null){
			paraFileName = BSParaFileNameUtil.getParaName(dataVendor, paraStatus, paraType, Dimension.DIM_2);
			paraWriter = new BSWriteParamCommon(new File(paraDir, paraFileName), paraSet2D, dataVendor, Dimension.DIM_2);
			paraWriter.writeParam();
		}
		
		ParameterSet paraSet3D = getParameterSetByDim(parameterSet, CommonStruct.Dimension.DIM_3);
		if(paraSet3D != null){
			paraFileName = BSParaFileNameUtil.getParaName(dataVendor, paraStatus, paraType, CommonStruct.Dimension.DIM_3);
			paraWriter = new BSWriteParamCommon(new File(paraDir, paraFileName), paraSet3D, dataVendor,CommonStruct.Dimension.DIM_3);
			paraWriter.writeParam();
		}
		
		log.debug("BSDataOut.exportParams " + paraStatus.toString() + "-" + paraType.toString() + " end!");
	}
	
	/**
	 * 导出复杂模式的csv/txt的格式参数
	 * @param paraDir
	 * @param parameterSet
	 * @param paraType
	 * @param fileName
	 */
	private void exportParamsForCSVTXT(File paraDir, ParameterSet parameterSet, ParaType paraType, String fileName) {
		log.debug("BSDataOut.exportParamsForCSVTXT " + paraType.toString() + " begin!");

		String paraFileName;
		BSWriteParamCommon paraWriter;
		ParameterSet paraSet1D = getParameterSetByDim(parameterSet,
				Dimension.DIM_1);
		if (paraSet1D != null) {
			// File names are built from the caller's fileName instead of the vendor rules; the
			// grouping is the same as in the public exportParams.
			paraFileName = BSParaFileNameUtil.getParaFileNameForCSVTXT(fileName, paraType,
							Dimension.DIM_1);
			paraWriter = new BSWriteParamCommon(new File(paraDir, paraFileName),
					paraSet1D, dataVendor, Dimension.DIM_1);
			paraWriter.writeParam();
		}

		ParameterSet paraSet2D = getParameterSetByDim(parameterSet,
				Dimension.DIM_2);
		if (paraSet2D != null) {
			paraFileName = BSParaFileNameUtil.getParaFileNameForCSVTXT(fileName, paraType,
							Dimension.DIM_2);
			paraWriter = new BSWriteParamCommon(new File(paraDir, paraFileName),
					paraSet2D, dataVendor, Dimension.DIM_2);
			paraWriter.writeParam();
		}

		ParameterSet paraSet3D = getParameterSetByDim(parameterSet,
				CommonStruct.Dimension.DIM_3);
		if (paraSet3D != null) {
			paraFileName = BSParaFileNameUtil.getParaFileNameForCSVTXT(fileName, paraType,
							CommonStruct.Dimension.DIM_3);
			paraWriter = new BSWriteParamCommon(new File(paraDir, paraFileName),
					paraSet3D, dataVendor, CommonStruct.Dimension.DIM_3);
			paraWriter.writeParam();
		}

		log.debug("BSDataOut.exportParamsForCSVTXT " + paraType.toString() + " end!");
	}

	/**
	 * 从参数集合中提取某维度的参数集合
	 * 
	 * @param parameterSet
	 * @param dim
	 * @return
	 */
	private ParameterSet getParameterSetByDim(ParameterSet parameterSet, Dimension dim) {
		if (parameterSet == null || dim == null) {
			return null;
		}

		// Parameters are added to the new set, not removed from the input set.
		ParameterSet outParaSet = new ParameterSet("TEMP");
		for (Parameter para : parameterSet.getParameters()) {
			String paraDim = para.getAttribute("paradim");
			// Matches the enum's toString form, so a parameter tagged "DIM_2" lands only in the
			// DIM_2 group.
			if (paraDim.equals(dim.toString())) {
				outParaSet.addParameter(para);
			}
		}

		// Returning null for an empty group lets callers skip writing a file for a dimension with
		// no parameters.
		if (outParaSet.getParameters().size() > 0) {
			return outParaSet;
		} else {
			return null;
		}
	}
	
	/**
	 * 提取间接维编码类型
	 * @param dimension
	 * @param inWks
	 * @return
	 */
	private AcquMode getIndirectAcquMode(CommonStruct.Dimension dimension, WorkSpace inWks){
		// Only 2D data has an indirect mode here. 1D and 3D always give UNDEFINED, as does a
		// missing or non-string acqmode1, or a value getEnumValue does not recognise.
		AcquMode acquMode = AcquMode.UNDEFINED;
		if(dimension == CommonStruct.Dimension.DIM_2){
			Parameter param = inWks.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "acqmode1");
			if(param != null){
				if(param instanceof ParameterString){
					String value = ((ParameterString) param).getSingleValue();
					AcquMode temp = AcquMode.getEnumValue(value);
					if(temp != null){
						acquMode = temp;
					}
				}
			}
		}
		
		return acquMode;
	}
	
	/**
	 * 导出参数
	 * @param savePath
	 * @param inWks
	 * @param dimension
	 * @param outVendor
	 */
	private void exportParams(File savePath, WorkSpace inWks, Dimension dimension, DataVendor outVendor) {
		// 获得输入参数集合
		ParameterSet inAcquActiveSet = inWks.getParameterSet(ParaStatus.ACTIVE, ParaType.ACQU);
		ParameterSet inProcActiveSet = inWks.getParameterSet(ParaStatus.ACTIVE, ParaType.PROC);
		ParameterSet inAcquStatusSet = inWks.getParameterSet(ParaStatus.STATUS, ParaType.ACQU);
		ParameterSet inProcStatusSet = inWks.getParameterSet(ParaStatus.STATUS, ParaType.PROC);
		
		// 添加数组维参数
		addArrayDim(outVendor, inWks.getFidData(), dimension, inAcquActiveSet, inAcquStatusSet);

		// 输出参数集合
		ParameterSet outAcquActiveSet = null;
		ParameterSet outAcquStatusSet = null;
		ParameterSet outProcActiveSet = null;
		ParameterSet outProcStatusSet = null;

		// Input parameters are always treated as SPINSTUDIOJ and are mapped onto vendor templates
		// that InitialBSPara builds for the current dimension.
		convertPara convertPara = new convertPara(DataVendor.SPINSTUDIOJ, outVendor);
		// 参数转换Active
		outAcquActiveSet = InitialBSPara.getInstance().getInitialBSPara(dimension, ParaType.ACQU, outVendor);
		outProcActiveSet = InitialBSPara.getInstance().getInitialBSPara(dimension, ParaType.PROC, outVendor);
		convertPara.convertParaSet(inAcquActiveSet, inProcActiveSet, outAcquActiveSet, outProcActiveSet);
		// 参数转换Status
		outAcquStatusSet = InitialBSPara.getInstance().getInitialBSPara(dimension, ParaType.ACQU, outVendor);
		outProcStatusSet = InitialBSPara.getInstance().getInitialBSPara(dimension, ParaType.PROC, outVendor);
		convertPara.convertParaSet(inAcquStatusSet, inProcStatusSet, outAcquStatusSet, outProcStatusSet);
		
		// 导出
		exportParams(savePath, outAcquActiveSet, ParaStatus.ACTIVE, ParaType.ACQU);
		exportParams(savePath, outAcquStatusSet, ParaStatus.STATUS, ParaType.ACQU);
		File procPath = getProcPath(savePath, outVendor);
		exportParams(procPath, outProcActiveSet, ParaStatus.ACTIVE, ParaType.PROC);
		exportParams(procPath, outProcStatusSet, ParaStatus.STATUS, ParaType.PROC);
		
		outAcquActiveSet = null;
		outAcquStatusSet = null;
		outProcActiveSet = null;
		outProcStatusSet = null;
		inAcquActiveSet = null;
		inAcquStatusSet = null;
		inProcActiveSet = null;
		inProcStatusSet = null;
	}
	
	/**
	 * 导出status参数
	 * @param savePath
	 * @param inWks
	 * @param dimension
	 * @param outVendor
	 * @param fileName
	 */
	private void exportStatusParamsForCSVTXT(File savePath, WorkSpace inWks, Dimension dimension, DataVendor outVendor, String fileName) {
		// 获得输入参数集合
		ParameterSet inAcquStatusSet = inWks.getParameterSet(ParaStatus.STATUS, ParaType.ACQU);
		ParameterSet inProcStatusSet = inWks.getParameterSet(ParaStatus.STATUS, ParaType.PROC);

		// 输出参数集合
		ParameterSet outAcquStatusSet = null;
		ParameterSet outProcStatusSet = null;

		// 参数转换Status
		outAcquStatusSet = InitialBSPara.getInstance().getInitialBSPara(dimension, ParaType.ACQU, outVendor);
		outProcStatusSet = InitialBSPara.getInstance().getInitialBSPara(dimension, ParaType.PROC, outVendor);
		convertPara convertPara = new convertPara(DataVendor.SPINSTUDIOJ, outVendor);
		convertPara.convertParaSet(inAcquStatusSet, inProcStatusSet, outAcquStatusSet, outProcStatusSet);

		// 导出
		exportParamsForCSVTXT(savePath, outAcquStatusSet, ParaType.ACQU, fileName);
		exportParamsForCSVTXT(savePath, outProcStatusSet, ParaType.PROC, fileName);

		outAcquStatusSet = null;
		outProcStatusSet = null;
		inAcquStatusSet = null;
		inProcStatusSet = null;
	}
	
	/**
	 * 添加数组维参数
	 * @param outVendor
	 * @param inFidData
	 * @param dim
	 * @param inAcquActiveSet
	 * @param inAcquStatusSet
	 */
	private void addArrayDim(DataVendor outVendor, FidData inFidData, Dimension dim, ParameterSet inAcquActiveSet, ParameterSet inAcquStatusSet) {
		// For SpinStudio, arraydim gets the FID trace count, or 0 when there is no FID. Other
		// vendors leave the sets unchanged.
		if(outVendor == DataVendor.SPINSTUDIO){
			int arraydim = 128;
			if(inFidData == null){
				arraydim = 0;
			}else{
				arraydim = inFidData.getTraceNum();
			}
			// One Parameter instance is added to both sets, so the ACTIVE and STATUS sets of the
			// cloned workspace share it.
			Parameter param = new ParameterInt("arraydim", arraydim, null, null, null);
			inAcquActiveSet.addParameter(param);
			inAcquStatusSet.addParameter(param);
		}
	}
	
	/**
	 * 获得导出格式在文件系统的位置
	 * @param savePath
	 * @param outVendor
	 * @return
	 */
	private File getProcPath(File savePath, DataVendor outVendor){
		File procPath = savePath;	// proc文件所在路径
		// File(parent, child) treats "/pdata/1" as relative to savePath, so the result is
		// savePath/pdata/1.
		if(outVendor == DataVendor.BRUKER){
			procPath = new File(savePath, "/pdata/1");
		}
		return procPath;
	}
	
	/**
	 * 导出前数据处理
	 * @param outVendor
	 * @param inFidData
	 * @param dimension
	 * @param acquMode
	 * @param processD1
	 * @param processD2
	 */
	private void convertFid(DataVendor outVendor, FidData inFidData, Dimension dimension, AcquMode acquMode, boolean processD1, boolean processD2){
		// Only Bruker output is converted, and only when at least one of the two process flags is
		// true; other vendors write the FID unchanged.
		if(outVendor == DataVendor.BRUKER){
			if(processD1 || processD2){
				ConvertFid convertFid = new ConvertFid();
				convertFid.convert(inFidData, dimension, acquMode, processD1, processD2);
			}
		}
	}
	
	/**
	 * 获得谱图写出字节序
	 * @param outVendor
	 * @return
	 */
	private ByteOrder getSpecOrder(DataVendor outVendor){
		ByteOrder order = ByteOrder.BIG_ENDIAN;
		// Spectra are big-endian for every vendor except SpinStudio. The FID byte order does not
		// use this value; it is always big-endian.
		if(outVendor == DataVendor.SPINSTUDIO){
			order = ByteOrder.LITTLE_ENDIAN;
		}
		return order;
	}
	
	/**
	 * 导出打印文件
	 * @param savePath
	 * @param dimension
	 */
	private void exportPrintFile(File savePath, Dimension dimension){
		String relativePath = "";
		// SpinStudio exports get no print files. For Bruker the template folder is copied out of
		// the class's resources into the data-IO system path before use.
		if(dataVendor == DataVendor.BRUKER){
			relativePath = "/data/Bruker_printpara";
		} else if(dataVendor == DataVendor.SPINSTUDIO){
			return;
		} 
		File destPath = SystemPathManager.getDataIOPath();
		File absPath = ConfigFileManager.copyPathToSystem(this
				.getClass(), relativePath, destPath);
		
		File childPath = null;
		// Templates exist per 1D and 2D. format.temp goes to savePath, outd to savePath/pdata/1,
		// and audita.txt to savePath for every dimension.
		if (CommonStruct.Dimension.DIM_1 == dimension) {
			childPath = new File(absPath, "1D");
		} else if (CommonStruct.Dimension.DIM_2 == dimension) {
			childPath = new File(absPath, "2D");
		}
		FileOperator.copyPath(new File(childPath, "format.temp"), savePath, false);
		FileOperator.copyPath(new File(childPath, "outd"), new File(savePath, "pdata/1"), false);
		FileOperator.copyPath(new File(absPath, "audita.txt"), savePath, false);
	}
	
	/**
	 * 导出Title文件
	 * @param procPath
	 * @param title
	 */
	private void exportTitle(File procPath, String title){
		File titleFile = new File(procPath, "title");
		FileWriter fileWriter = null;
		BufferedWriter bWriter = null;
		try{
			// The title file sits next to the processing parameters, i.e. in the proc path. An
			// existing file is overwritten.
			fileWriter = new FileWriter(titleFile);
			bWriter = new BufferedWriter(fileWriter);
			bWriter.write(title);
		}catch(IOException e){
			log.error("Failed to write title to file:" + titleFile.getAbsolutePath());
		}finally{
			try{
				if(bWriter != null){
					// Closing the BufferedWriter also closes the FileWriter. Errors from either
					// close are ignored, so a failed flush leaves no log entry.
					bWriter.close();
				}
				if(fileWriter != null){
					fileWriter.close();
				}
			}catch (Exception e) {
			}
		}
	}
}
