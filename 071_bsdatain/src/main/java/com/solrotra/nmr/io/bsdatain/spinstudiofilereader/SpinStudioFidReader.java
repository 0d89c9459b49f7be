/*
 * Reads a SpinStudio FID directory. The acqpars file supplies the byte order, the dimension, the
 * complex point count and the trace count, and the fid file beside it is read as traces. Sizes are
 * checked against the fid file's length before reading, and the trace count is lowered when the
 * file holds fewer traces than declared. Returns null when acqpars or fid is missing or the sizes
 * are invalid.
 */
package com.solrotra.nmr.io.bsdatain.spinstudiofilereader;

import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.bsdatain.bscommonread.BSReadDataCommon;

import java.io.File;
import java.nio.ByteOrder;
import java.util.List;

public class SpinStudioFidReader extends BSReadDataCommon
{
	private String fidFilePath;

	public SpinStudioFidReader(String fidFilePath) 
	{
		this.fidFilePath = fidFilePath;
	}
	
	public FidData readFid() 
	{
		ParameterSet acqusParamSet = getParaSet(fidFilePath + File.separator + "acqpars");
		if (acqusParamSet == null) {
			return null;
		}

		// DATAORDER, DIMENSION, FIDPOINTS and ARRAY_DIM are read without null checks, so acqpars
		// must hold all four; a non-numeric count makes parseInt throw NumberFormatException.
		ParameterString paraByteOrder = (ParameterString) acqusParamSet.getParameter("DATAORDER");
		String order = paraByteOrder.getSingleValue();
		ByteOrder byteOrder = getByteOrder(order);
		
		ParameterString paraDim = (ParameterString) acqusParamSet.getParameter("DIMENSION");
		String dimension = paraDim.getSingleValue();
		
		int fidPointNum = 1;
		int traceNum = 1;
		String value = ((ParameterString) acqusParamSet.getParameter("FIDPOINTS")).getSingleValue();
		fidPointNum = Integer.parseInt(value);
		
		value = ((ParameterString)acqusParamSet.getParameter("ARRAY_DIM")).getSingleValue();
		traceNum = Integer.parseInt(value);
		
		String fidPathName = null;
		fidPathName = fidFilePath + File.separator+"fid";

		File fidFile = new File(fidPathName);
		if (!fidFile.exists()) {
			NmrLog4j.log().error("Fid file does not exist!");
			return null;
		}

		// The upper bound keeps fidPointNum * 2, the float count passed to the reader, within int
		// range.
		if (fidPointNum <= 0 || traceNum <= 0 || fidPointNum > Integer.MAX_VALUE / 2) {
			NmrLog4j.log().error("Invalid fid point or trace number!");
			return null;
		}
		// Each point is a real and imaginary pair of 4-byte values, so 1024 points give 8192 bytes
		// per trace.
		long traceBytes = (long) fidPointNum * 2 * 4;
		if (traceBytes > fidFile.length()) {
			NmrLog4j.log().error("Fid point number exceeds fid file size!");
			return null;
		}
		// Ceiling division counts a partial last trace, so a 20000-byte file with 8192-byte traces
		// holds 3, and a declared ARRAY_DIM of 8 is then lowered to 3.
		long tracesInFile = (fidFile.length() + traceBytes - 1) / traceBytes;
		if (tracesInFile < traceNum) {
			traceNum = (int) Math.max(tracesInFile, 1);
		}

		float[][] fids =readFidSpecFile(fidPathName, fidPointNum * 2, traceNum, byteOrder,"");
		List<Trace> fidTraces = GetValidFid(fids,traceNum, fidPointNum);

		FidData fidData = null;
		// When GetValidFid yields null, no FidData is built and null is returned.
		if (fidTraces != null) {
			fidData = new FidData("fid", getDimension(dimension));
			fidData.addTraces(fidTraces);
		}
		return fidData;
	}
	/**
	 * Maps "1", "2" and "3" to the matching dimension; any other text, including "2 " with a
	 * space, gives UNDEFINED.
	 */
	private Dimension getDimension(String dimension)
	{
		if(dimension.equals("1"))
		{
			return Dimension.DIM_1;
		}
		else if(dimension.equals("2"))
		{
			return Dimension.DIM_2;
		}
		else if(dimension.equals("3"))
		{
			return Dimension.DIM_3;
		}
		else
		{
			return Dimension.UNDEFINED;
		}
	}
}
