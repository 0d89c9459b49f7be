/*
 * Contract for readers of the Wnmr container format, obtained from ImportWnmrManager. Except
 * getFileTreeInNmrFile, the methods named InNmrFile, like readNmrFile, take a password and declare
 * HDFException. readFid, readSpectrum, readParams, read3DNPParas and getFileTreeInNmrFile take
 * only a File and declare no checked exception.
 */
package com.solrotra.nmr.io.interfaces;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrFile;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import java.io.File;
import java.util.Map;

public interface IWnmrDataIn {
	WorkSpace readNmrFile(File file, String pwd, boolean unCompressFlag) throws HDFException;
	FidData readFid(File file);
	SpectrumData readSpectrum(File file);
	ParameterSet readParams(File file);


	WorkSpace readWorkSpaceInNmrFile(File file, String pwd, String wsPath,boolean flag, boolean unCompressFlag) throws HDFException;
	
	/**
	 * 根据特定路径的空间，读取fid
	 * nmrfile:指定cmr格式文件
	 * fidPath:指定fid文件路径
	 * isOnlyRead3DParas:是否返回所有fid参数 true-是
	 */
	FidData readFidInNmrFile(File nmrfile,String pwd, String fidPath, boolean isOnlyRead3DParas) throws HDFException;
	
	/**
	 * Returns only a boolean, so any data read has to reach the caller through the part argument.
	 */
	boolean read3DPartFidSpetrumInNmrFile(File file,String pwd,String parent, AbstractFidSpectrumData part,boolean isFid, String path2,boolean unCompressFlag) throws HDFException;
	
	/**
	 * 根据特定路径的空间，读取一维谱图
	 * file:指定cmr格式文件
	 * specPath:指定实验空间路径
	 */
	SpectrumData readSpectrumInNmrFile(File file,String pwd, String specPath, boolean unCompressFlag) throws HDFException;
	
	ParameterSet readParamSetInNmrFile(File file, String pwd, String paraPath, boolean unCompressFlag) throws HDFException;
	
	/**
	 * 用于获取cmr格式文件的完整目录树结构
	 * 访问实验空间使用相对路径
	 * 访问指定实验空间下的参数文件必须使用绝对路径
	 */
	NmrFile getFileTreeInNmrFile(File file);
	
	int[] read3DNPParas(File file);
	
	String getCurrChannelInNmrFile(File file, String pwd, String channelPath, boolean unCompressFlag ) throws HDFException;
	/**
	 * Its last flag is ishdf5, not the unCompressFlag that the other password-taking readers end
	 * with, so callers must not pass the compression flag here by habit.
	 */
	Map<String, String> getAllFNInNmrFile(File file, String pwd, String fnPath, boolean ishdf5) throws HDFException;
}
