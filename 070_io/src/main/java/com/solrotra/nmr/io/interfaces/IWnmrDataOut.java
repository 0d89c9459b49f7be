/*
 * Contract for writers of the Wnmr container, handed out by ExportWnmrManager. Every method
 * returns a boolean, and all but writeFid, writeSpectrum and writeParams declare HDFException.
 */
package com.solrotra.nmr.io.interfaces;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import java.io.File;
import java.util.Map;

public interface IWnmrDataOut {
	
	boolean createHDF5File(File file, WorkSpace workSpace,String pwd,String dir,boolean unCompressFlag) throws HDFException;
	
	boolean writeWorkSpaceInNmrFile(File file,String pwd, WorkSpace workSpace, String wsPath,boolean unCompressFlag) throws HDFException;
	boolean writeParameterSetInNmrFile(File file, String pwd, ParameterSet ps, String psPath,boolean unCompressFlag) throws HDFException;
	
	boolean deleteObjectInNmrFile(File file, String pParaPath) throws HDFException;

	/**
	 * Unlike the overload above, this one takes no password and puts the target path before the
	 * parameter set. The two differ in argument count, so a call picks one by how many arguments
	 * it passes.
	 */
	boolean writeParameterSetInNmrFile(File file,String pParaPath, ParameterSet parameterSet,boolean unCompressFlag) throws HDFException;
	
	boolean writePSInNmrFile(File file,String pwd, String wsPath,String referencePSPath,boolean unCompressFlag) throws HDFException;
	
	boolean writePeakListInNmrFile(File file,String pwd, String specPath, PeakList pl,boolean unCompressFlag) throws HDFException;
	/**
	 * The no-password overload: the target path comes right after the file, then the list.
	 */
	boolean writePeakListInNmrFile(File file, String target2DSpecPath, PeakList peakList, boolean unCompressFlag) throws HDFException;
	boolean writeIntegralListInNmrFile(File file, String pwd, String specPath, IntegralList il,boolean unCompressFlag) throws HDFException;
	/**
	 * Same no-password shape as the second peak-list overload.
	 */
	boolean writeIntegralListInNmrFile(File file, String target2DSpecPath, IntegralList integralList, boolean unCompressFlag) throws HDFException;

	/**
	 * In both writePSInNmrFile overloads every argument after the file is a String up to the flag.
	 * Adding or dropping the password therefore shifts the meaning of each position without any
	 * compile error.
	 */
	boolean writePSInNmrFile(File file, String wsPath, String referencePSPath, boolean unCompressFlag) throws HDFException;
	boolean writeRoutings(File file, String wsPath, int Mode, Map<Integer, Integer> mode2requiredPreviousFIDGroupId) throws HDFException;
	
	boolean setCurrChannel(File file, String wsPath, int currThisCh) throws HDFException;

	boolean writeFidSpectrumDataInNmrFile(File file, String target3DSpecPath,
			AbstractFidSpectrumData fidSpectrumData, boolean unCompressFlag) throws HDFException;
	boolean writeFidSpectrumPartDataInNmrFile(File file, String targetFid3DDataPath, AbstractFidSpectrumData fid3DData, String mode, int chMode,boolean unCompressFlag) throws HDFException;
	/**
	 * Differs from the overload above only in lacking the String mode argument.
	 */
	boolean writeFidSpectrumPartDataInNmrFile(File file, String targetFid3DDataPath, AbstractFidSpectrumData fid3DData, int chMode, boolean unCompressFlag) throws HDFException;
	boolean setNmrFilePassWord(File file, String password) throws HDFException;
	boolean checkH5ObjectExists(File h5File, String path) throws HDFException;
	
	boolean writeFid(File file, FidData fidData, ParameterSet parameterSet);
	boolean writeSpectrum(File file, SpectrumData spectrumData, ParameterSet parameterSet);
	boolean writeParams(File file, ParameterSet parameterSet);
	/**
	 * Second writeFidSpectrumDataInNmrFile overload, which adds a String mode before the
	 * compression flag.
	 */
	boolean writeFidSpectrumDataInNmrFile(File file, String fid3DDataPath,
			AbstractFidSpectrumData fid3DData, String mode, boolean unCompressFlag) throws HDFException;
	boolean write3DPartFidSpetrumInNmrFile(File file,String pwd,String parent, AbstractFidSpectrumData part,boolean isFid, String path2,boolean unCompressFlag) throws HDFException;
	
}
