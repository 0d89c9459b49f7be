/*
 * Reads a SpinStudio processed-spectrum directory. The point count SI and the byte order BYTORDP
 * come from procpars. A procpar2s file that parses switches to 2D reading with SI1 as the trace
 * count; otherwise the 1r and 1i files are read as 1D. Real and imaginary files are paired into
 * traces of a SpectrumData named "spec", and null is returned when no usable data files exist or a
 * count is not positive.
 */
package com.solrotra.nmr.io.bsdatain.spinstudiofilereader;

import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.bsdatain.bscommonread.BSReadDataCommon;
import com.solrotra.nmr.io.bsdatain.common.Messages;
import com.solrotra.nmr.io.datainout.common.IoLog;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.nio.ByteOrder;

import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;

public class SpinStudioSpecReader extends BSReadDataCommon {
	private Logger log = LoggerFactory.getLogger("DataIO");
	
	private String specFilePath;

	public SpinStudioSpecReader(String specFilePath) {
		this.specFilePath = specFilePath;
	}

	public SpectrumData readSpectrum() {
		ParameterSet procsParamSet = getParaSet(specFilePath + File.separator + "procpars");
		if (procsParamSet == null) {
			return null;
		}

		// BYTORDP is optional and defaults to little-endian.
		ParameterString paraByteOrder = (ParameterString) procsParamSet.getParameter("BYTORDP");
		ByteOrder byteOrder;
		if(paraByteOrder != null)
		{
			String order = paraByteOrder.getSingleValue();
			byteOrder = getByteOrder(order);
		}
		else
		{
			byteOrder = ByteOrder.LITTLE_ENDIAN;
		}


		int specPointNum = 0;
		int traceNum = 0;
		String value;
		
		// SI must be present; a non-numeric value makes parseInt throw.
		value = ((ParameterString) procsParamSet.getParameter("SI")).getSingleValue();
		specPointNum = Integer.parseInt(value);
		if (specPointNum <= 0) {
			log.error("Invalid spec point number!");
			return null;
		}

		// Without procpar2s, or when it cannot be parsed, the spectrum is 1D with one trace; SI1
		// is read only when the file parses.
		File proc2sFile = new File(specFilePath + File.separator + "procpar2s");
		int specDim = 1;
		if (!proc2sFile.exists()) {
			traceNum = 1;
		} else {
			//.. read param set in procpar2s
			ParameterSet proc2sParamSet = getParaSet(proc2sFile.getAbsolutePath());
			if (proc2sParamSet == null) {
				traceNum = 1;
			} 
			else 
			{
				value = ((ParameterString)proc2sParamSet.getParameter("SI1")).getSingleValue();
				traceNum = Integer.parseInt(value);
				if (traceNum <= 0) {
					log.error("Invalid spec trace number!");
					return null;
				}
				specDim = 2;
			}
		}

		SpectrumData specData = null;

		if (specDim == 1) 
		{
			specData = readSpec1D(specFilePath, specPointNum, byteOrder);
		}
		else 
		{
			specData = readSpec2D(specFilePath, specPointNum, traceNum , byteOrder);
		}

		return specData;
	}

	/**
	 * Needs at least one of 1r and 1i; when one is missing, that half of every trace is a
	 * zero-filled array.
	 */
	private SpectrumData readSpec1D(String specFilePath, int specPointNum, ByteOrder byteOrder) {
		File file1r = new File(specFilePath + File.separator + "1r");
		File file1i = new File(specFilePath + File.separator + "1i");
		if (!file1r.exists() && !file1i.exists()) 
		{
			IoLog.getInstance().append(NLS.bind(Messages.In_noSpec, specFilePath));
			return null;
		}

		// The trace count comes from file size, not from the caller: a 65536-byte 1r with SI 8192
		// gives 2 traces. When 1r is absent its length is 0, so the size of 1i is used instead.
		int traceNum = (int) (file1r.length() / (specPointNum * 4L));
		if (traceNum == 0) {
			traceNum = (int) (file1i.length() / (specPointNum * 4L));
		}

		float[][] realTraces = null;
		if (file1r.exists()) {
			realTraces = readFidSpecFile(file1r.getAbsolutePath(), specPointNum, traceNum, byteOrder,"");
		}
		float[][] imagTraces = null;
		if (file1i.exists()) 
		{
			imagTraces = readFidSpecFile(file1i.getAbsolutePath(), specPointNum, traceNum, byteOrder,"");
		}

		if (realTraces == null && imagTraces == null) 
		{
			log.debug("Read spec data failed!");
			return null;
		}

		SpectrumData specData = new SpectrumData("spec", Dimension.DIM_1);
		for (int i = 0; i < traceNum; i++) {
			float[] realData = new float[specPointNum];
			float[] imagData = new float[specPointNum];
			if (realTraces != null) {
				realData = realTraces[i];
			}
			if (imagTraces != null) {
				imagData = imagTraces[i];
			}
			specData.addTrace(realData, imagData);
		}

		return specData;
	}

	/**
	 * With all four quadrant files present, traceNum is halved and each file is read with that
	 * count. The rr/ir pairs are added first and the ri/ii pairs after, so SI1 512 gives 256
	 * traces of each kind, 512 in all. With only 2rr and 2ii present, each rr trace is paired with
	 * the ii trace of the same index.
	 */
	private SpectrumData readSpec2D(String specFilePath, int specPointNum, int traceNum, ByteOrder byteOrder) {
		File file2rr = new File(specFilePath + File.separator + "2rr");
		File file2ii = new File(specFilePath + File.separator + "2ii");
		File file2ri = new File(specFilePath + File.separator + "2ri");
		File file2ir = new File(specFilePath + File.separator + "2ir");

		SpectrumData specData = new SpectrumData("spec", Dimension.DIM_2);
		if (file2rr.exists() && file2ii.exists() && file2ri.exists() && file2ir.exists()) {
			traceNum = traceNum / 2;
			if (!fitsInFile(file2rr, specPointNum, traceNum) || !fitsInFile(file2ii, specPointNum, traceNum)
					|| !fitsInFile(file2ri, specPointNum, traceNum) || !fitsInFile(file2ir, specPointNum, traceNum)) {
				log.error("Spec point or trace number exceeds spec file size!");
				return null;
			}
			float[][] rrTraces = readFidSpecFile(file2rr.getAbsolutePath(), specPointNum, traceNum, byteOrder,"");
			float[][] iiTraces = readFidSpecFile(file2ii.getAbsolutePath(), specPointNum, traceNum, byteOrder,"");
			float[][] riTraces = readFidSpecFile(file2ri.getAbsolutePath(), specPointNum, traceNum, byteOrder,"");
			float[][] irTraces = readFidSpecFile(file2ir.getAbsolutePath(), specPointNum, traceNum, byteOrder,"");
			if (rrTraces == null || irTraces == null || riTraces == null || iiTraces == null) {
				return null;
			}

			for (int i = 0; i < traceNum; i++) {
				specData.addTrace(rrTraces[i], irTraces[i]);
			}
			for (int i = 0; i < traceNum; i++) {
				specData.addTrace(riTraces[i], iiTraces[i]);
			}

		} else if (file2rr.exists() && file2ii.exists()) {
			if (!fitsInFile(file2rr, specPointNum, traceNum) || !fitsInFile(file2ii, specPointNum, traceNum)) {
				log.error("Spec point or trace number exceeds spec file size!");
				return null;
			}
			float[][] rrTraces = readFidSpecFile(file2rr.getAbsolutePath(), specPointNum, traceNum, byteOrder,"0");
			float[][] iiTraces = readFidSpecFile(file2ii.getAbsolutePath(), specPointNum, traceNum, byteOrder,"0");

			for (int i = 0; i < traceNum; i++) 
			{
				specData.addTrace(rrTraces[i], iiTraces[i]);
			}
		} else {
			// Neither file combination is present, so no spectrum is returned.
			specData = null;
		}
		return specData;
	}

	/**
	 * Each point is one 4-byte value, and the product is computed in long so large counts do not
	 * overflow: 8192 points times 1024 traces need 33554432 bytes.
	 */
	private boolean fitsInFile(File file, int pointNum, int traceNum) {
		return (long) pointNum * traceNum * 4 <= file.length();
	}
}
