/*
 * Reads processed NMR spectra from one processing directory: the procs parameter file gives byte
 * order (BYTORDP), dimensionality (PPARMOD), point count and submatrix size, while proc2s, proc3s
 * and the acqu2s or acqu3s files two directory levels up add the indirect sizes and acquisition
 * mode. readSpectrum is the entry point for 1D and 2D data: it dispatches to readSpec1D or
 * readSpec2D, which read whole binary files through inherited helpers and pack the rows into a
 * SpectrumData as traces. 2D files arrive as tiles that convert2DSpecData flattens into rows. 3D
 * sizes come from get3DSisXdims, which getSpecData3D and read3DPartSpecData use with
 * calcPositionInfile to locate each point. A missing procs file or spectrum file is logged and
 * turned into a null or false result.
 */
package com.solrotra.nmr.io.bsdatain.brukerfilereader;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.bsdatain.bscommonread.BSReadDataCommon;
import com.solrotra.nmr.io.bsdatain.common.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;

/**
 * Inherits getParaSet, getByteOrder, readFidSpecFile, read2DSpecFile and calcPositionInfile from
 * BSReadDataCommon, and keeps no state besides the directory path.
 */
public class BrukerSpecReader extends BSReadDataCommon {
	private Logger log = LoggerFactory.getLogger("DataIO");
	/**
	 * Processed-data directory; every file read here is this path plus File.separator plus a fixed
	 * name, and its grandparent is taken as the acquisition directory.
	 */
	private String specFilePath;

	/**
	 * Only stores the path; nothing is checked or read until a read method runs.
	 */
	public BrukerSpecReader(String specFilePath) {
		this.specFilePath = specFilePath;
	}

	public SpectrumData readSpectrum() {
		// procs is mandatory, since without it neither the byte order nor the dimensionality is
		// known.
		ParameterSet procsParamSet = getParaSet(specFilePath + File.separator + "procs");
		if (procsParamSet == null) {
			String errorMesage = "Read processing parameters failed!";
			log.error(errorMesage);
			return null;
		}
		ParameterString paraByteOrder = (ParameterString) procsParamSet.getParameter("BYTORDP");
		String order = (String) paraByteOrder.getValue();
		ByteOrder byteOrder = getByteOrder(order);
		ParameterString paraDim = (ParameterString) procsParamSet.getParameter("PPARMOD");
		String dimension = (String) paraDim.getValue();
		// These defaults of 1 stand whenever a parameter file is absent; for PPARMOD "0" traceNum
		// stays 1, so exactly one trace is read.
		int specPointNum = 1;
		int traceNum = 1;
		int xdimf2 = 1, xdimf1 = 1;
		String ftPointNumF2 = ((ParameterString) procsParamSet.getParameter("SI")).getSingleValue();
		specPointNum = Integer.parseInt(ftPointNumF2);
		CommonStruct.AcquMode acquMode = CommonStruct.AcquMode.UNDEFINED;
		CommonStruct.AcquMode mode = CommonStruct.AcquMode.UNDEFINED;
		// PPARMOD "1" is 2D: F2 sizes come from procs, F1 sizes from proc2s and the mode from
		// acqu2s; if either file is missing, traceNum and xdimf1 stay 1 and the mode stays
		// UNDEFINED, so readSpec2D takes its non-QF path.
		if (dimension.equals("1")) {
			String xdim_s = ((ParameterString) procsParamSet.getParameter("XDIM")).getSingleValue();
			xdimf2 = Integer.parseInt(xdim_s);
			ParameterSet acqu2sParamSet = getParaSet(getAcquPath(specFilePath) + File.separator + "acqu2s");
			ParameterSet proc2sParamSet = getParaSet(specFilePath + File.separator + "proc2s");
			if (proc2sParamSet != null && acqu2sParamSet != null) {
				String ftPointNumF1 = ((ParameterString) proc2sParamSet.getParameter("SI1")).getSingleValue();
				traceNum = Integer.parseInt(ftPointNumF1);
				String strAcquMode = ((ParameterString) acqu2sParamSet.getParameter("FnMODE1")).getSingleValue();
				acquMode = ParseAcquMode(strAcquMode);
				String xdim1_s = ((ParameterString) proc2sParamSet.getParameter("XDIM1")).getSingleValue();
				xdimf1 = Integer.parseInt(xdim1_s);
			}
		} else if (dimension.equals("2")) {
			// Row 0 of temp holds submatrix sizes and row 1 the SI sizes, both ordered F1, F2, F3;
			// the values are computed but this method still returns null for 3D below.
			int[][] temp = get3DSisXdims();
			specPointNum = temp[1][2];
			traceNum = temp[1][1];
			int blockNum = temp[1][0];
			int xdimf3 = temp[0][2];
			xdimf2 = temp[0][1];
			xdimf1 = temp[0][0];
		}
		// NC_proc is passed unchanged to the inherited readers together with the sizes.
		ParameterString paraNC = (ParameterString) procsParamSet.getParameter("NC_proc");
		String nc = (String) paraNC.getValue();
		SpectrumData specData = null;
		// "0" goes to readSpec1D, "1" to readSpec2D with F1 first in both arrays, and "2" or any
		// other value yields null.
		if (dimension.equals("0")) {
			specData = readSpec1D(specFilePath, specPointNum, traceNum, byteOrder, nc);
		} else if (dimension.equals("1")) {
			specData = readSpec2D(specFilePath, new int[] { traceNum, specPointNum }, new int[] { xdimf1, xdimf2 },
					byteOrder, acquMode, nc);
		} else if (dimension.equals("2")) {
			return null;
		}
		return specData;
	}

	/**
	 * Maps FnMODE1: "1" to QF, "2", "3" and "4" to STATES, "5" to STATESTPPI, "6" to ECHOANTIECHO,
	 * and "0" or anything else to UNDEFINED. Each case rechecks with equals, so another string
	 * sharing a hash (the one-character "1" hashes to 49) falls through to UNDEFINED.
	 */
	private CommonStruct.AcquMode ParseAcquMode(String strAcquMode) {
		String s = strAcquMode;
		switch (strAcquMode.hashCode()) {
		case 48:
			if (s.equals("0")) {
				return CommonStruct.AcquMode.UNDEFINED;
			} else {
				break;
			}
		case 49:
			if (s.equals("1")) {
				return CommonStruct.AcquMode.QF;
			} else {
				break;
			}
		case 50: {
			if (s.equals("2")) {
				CommonStruct.AcquMode mode = CommonStruct.AcquMode.UNDEFINED;
				CommonStruct.AcquMode mode1 = CommonStruct.AcquMode.TPPI;
				return CommonStruct.AcquMode.STATES;
			}
		}
			break;
		case 51: {
			if (s.equals("3")) {
				CommonStruct.AcquMode mode = CommonStruct.AcquMode.TPPI;
				return CommonStruct.AcquMode.STATES;
			}
		}
			break;
		case 52:
			if (s.equals("4")) {
				return CommonStruct.AcquMode.STATES;
			} else {
				break;
			}
		case 53:
			if (s.equals("5")) {
				return CommonStruct.AcquMode.STATESTPPI;
			} else {
				break;
			}
		case 54:
			if (s.equals("6")) {
				return CommonStruct.AcquMode.ECHOANTIECHO;
			} else {
				break;
			}
		}
		return CommonStruct.AcquMode.UNDEFINED;
	}

	/**
	 * Reads the real and imaginary 1D files and pairs them row by row into traceNum traces of
	 * specPointNum points.
	 */
	private SpectrumData readSpec1D(String specFilePath, int specPointNum, int traceNum, ByteOrder byteOrder,
			String nc) {
		File file1r = new File(specFilePath + File.separator + "1r");
		File file1i = new File(specFilePath + File.separator + "1i");
		// Either file alone suffices; only when both are absent is the directory reported as
		// holding no spectrum.
		if (!file1r.exists() && !file1i.exists()) {
			NMRLog.info(specFilePath + Messages.In_noSpec);
			return null;
		}

		float[][] realTraces = null;
		if (file1r.exists()) {
			realTraces = readFidSpecFile(file1r.getAbsolutePath(), specPointNum, traceNum, byteOrder, nc);
		}
		float[][] imagTraces = null;
		if (file1i.exists()) {
			imagTraces = readFidSpecFile(file1i.getAbsolutePath(), specPointNum, traceNum, byteOrder, nc);
		}

		// Files can exist yet fail to read, in which case readFidSpecFile leaves the array null.
		if (realTraces == null && imagTraces == null) {
			log.debug("Read spec data failed!");
			return null;
		}

		SpectrumData specData = new SpectrumData("spec", CommonStruct.Dimension.DIM_1);

		// A missing part is replaced by a zero array of specPointNum points, and the part that was
		// read must supply at least traceNum rows.
		for (int i = 0; i < traceNum; i++) {
			float[] realData = new float[specPointNum];
			float[] imagData = new float[specPointNum];
			if (realTraces != null)
				realData = realTraces[i];
			if (imagTraces != null)
				imagData = imagTraces[i];
			specData.addTrace(realData, imagData);
		}
		return specData;
	}

	/**
	 * sis and xdims are ordered {F1, F2}; the four quadrant files are read independently and any
	 * subset may exist.
	 */
	private SpectrumData readSpec2D(String specFilePath, int[] sis, int[] xdims, ByteOrder byteOrder,
			CommonStruct.AcquMode acquMode, String nc) {
		int specPointNum = sis[1];
		int traceNum = sis[0];
		int xdimF1 = xdims[0];
		int xdimF2 = xdims[1];
		File file2rr = new File(specFilePath + File.separator + "2rr");
		File file2ii = new File(specFilePath + File.separator + "2ii");
		File file2ri = new File(specFilePath + File.separator + "2ri");
		File file2ir = new File(specFilePath + File.separator + "2ir");
		if (!file2rr.exists() && !file2ii.exists() && !file2ri.exists() && !file2ir.exists()) {
			NMRLog.info(specFilePath + Messages.In_noSpec);
			return null;
		}

		// Each present file is read as a grid of tiles and flattened by convert2DSpecData into
		// [trace][point] rows.
		float[][] rrTraces = null;
		if (file2rr.exists()) {
			float[][][][] dataInfile = read2DSpecFile(file2rr.getAbsolutePath(), byteOrder, xdims, sis, nc);
			rrTraces = convert2DSpecData(dataInfile);
		}
		float[][] iiTraces = null;
		if (file2ii.exists()) {
			float[][][][] dataInfile = read2DSpecFile(file2ii.getAbsolutePath(), byteOrder, xdims, sis, nc);
			iiTraces = convert2DSpecData(dataInfile);
		}

		float[][] riTraces = null;
		if (file2ri.exists()) {
			float[][][][] dataInfile = read2DSpecFile(file2ri.getAbsolutePath(), byteOrder, xdims, sis, nc);
			riTraces = convert2DSpecData(dataInfile);
		}
		float[][] irTraces = null;
		if (file2ir.exists()) {
			float[][][][] dataInfile = read2DSpecFile(file2ir.getAbsolutePath(), byteOrder, xdims, sis, nc);
			irTraces = convert2DSpecData(dataInfile);
		}

		if (rrTraces == null && iiTraces == null && riTraces == null && irTraces == null) {
			log.debug("Read spec data failed!");
			return null;
		}
		SpectrumData specData = new SpectrumData("spec", CommonStruct.Dimension.DIM_2);
		// For QF the result has traceNum traces pairing rr as real with ii as imaginary.
		if (acquMode == CommonStruct.AcquMode.QF) {
			for (int traceIndex = 0; traceIndex < traceNum; traceIndex++) {
				float[] rrData = null;
				if (rrTraces != null) {
					rrData = rrTraces[traceIndex];
				} else {
					rrData = new float[specPointNum];
				}
				float[] iiData = null;
				if (iiTraces != null) {
					iiData = iiTraces[traceIndex];
				} else {
					iiData = new float[specPointNum];
				}

				specData.addTrace(rrData, iiData);
			}
			return specData;
		} else {
			// Other modes give 2*traceNum traces: with traceNum 256, traces 0 to 255 pair rr with
			// ir and traces 256 to 511 pair ri with ii; absent quadrants become zero arrays.
			for (int traceIndex = 0; traceIndex < traceNum; traceIndex++) {
				float[] rrData = null;
				float[] irData = null;
				if (rrTraces != null) {
					rrData = rrTraces[traceIndex];
				} else {
					rrData = new float[specPointNum];
				}
				if (irTraces != null) {
					irData = irTraces[traceIndex];
				} else {
					irData = new float[specPointNum];
				}

				specData.addTrace(rrData, irData);
			}
			for (int traceIndex = 0; traceIndex < traceNum; traceIndex++) {
				float[] riData = null;
				float[] iiData = null;
				if (riTraces != null) {
					riData = riTraces[traceIndex];
				} else {
					riData = new float[specPointNum];
				}
				if (iiTraces != null) {
					iiData = iiTraces[traceIndex];
				} else {
					iiData = new float[specPointNum];
				}
				specData.addTrace(riData, iiData);
			}
		}
		return specData;
	}

	/**
	 * Reads both 3D files into memory, then for each block, trace and point asks
	 * calcPositionInfile for the byte offset; the same offset is used in both files, so they must
	 * share one layout. The trace for block i and row j lands at index i*traceNum + j, and sis is
	 * ordered {blocks, traces, points} like row 1 of get3DSisXdims.
	 */
	public SpectrumData getSpecData3D(String realSpecPath, String imageSpecPath, ByteOrder byteOrder, int[] xdims,
			int[] sis) {
		int pointNum = sis[2];
		int traceNum = sis[1];
		int blockNum = sis[0];
		List<Trace> spec = new ArrayList<Trace>();
		ByteBuffer realdata = null;
		FileInputStream realSpecFileInputStream = null;
		ByteBuffer imagedata = null;
		FileInputStream imageSpecFileInputStream = null;
		try {
			realSpecFileInputStream = new FileInputStream(realSpecPath);
			// available() serves as the file size, and the buffer is filled by a single read call.
			byte[] bufferReal = new byte[realSpecFileInputStream.available()];
			realSpecFileInputStream.read(bufferReal);
			realdata = ByteBuffer.wrap(bufferReal);
			realdata.order(byteOrder);
			imageSpecFileInputStream = new FileInputStream(imageSpecPath);
			byte[] bufferImage = new byte[imageSpecFileInputStream.available()];
			imageSpecFileInputStream.read(bufferImage);
			imagedata = ByteBuffer.wrap(bufferImage);
			imagedata.order(byteOrder);
		} catch (IOException e) {
			log.error(NLS.bind(Messages.In_readFileFailed, realSpecPath));
			return null;
		} finally {
			// Both streams are closed whether or not reading succeeded; a close error is printed
			// and does not change the result.
			if (realSpecFileInputStream != null)
				try {
					realSpecFileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (imageSpecFileInputStream != null)
				try {
					imageSpecFileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		for (int i = 0; i < blockNum; i++) {
			for (int j = 0; j < traceNum; j++) {
				float[] real = new float[pointNum];
				float[] image = new float[pointNum];
				for (int k = 0; k < pointNum; k++) {
					int f3pos = k;
					int f2pos = j;
					int f1pos = i;
					int offsetbytes = calcPositionInfile(f1pos, f2pos, f3pos, xdims, sis);
					realdata.position(offsetbytes);
					// Each point is a 4-byte integer in the chosen byte order, stored as a float
					// without scaling.
					int realvalue = realdata.getInt();
					real[k] = realvalue;
					imagedata.position(offsetbytes);
					int imagevalue = imagedata.getInt();
					image[k] = imagevalue;
				}
				spec.add(new Trace(real, image));
			}
		}
		SpectrumData specData = new SpectrumData("spec", CommonStruct.Dimension.DIM_3);
		specData.setTraces(spec);
		return specData;
	}

	/**
	 * Joins tile data[m][n], of xdim_f1 rows by xdim_f2 points, into one matrix. For a 2 by 3 grid
	 * of 4 by 8 tiles the result is 8 by 24, and data[1][2][3][5] lands at row 1*4+3=7, column
	 * 2*8+5=21.
	 */
	public float[][] convert2DSpecData(float[][][][] data) {
		int segmentsInF1 = data.length;
		// Sizes are taken from data[0][0], so every tile must share its shape and the grid needs
		// at least one tile in each direction.
		int segmentsInF2 = data[0].length;
		int xdim_f1 = data[0][0].length;
		int xdim_f2 = data[0][0][0].length;
		int traceNum = segmentsInF1 * xdim_f1;
		int pointNum = segmentsInF2 * xdim_f2;
		float[][] resultdata = new float[traceNum][pointNum];
		for (int m = 0; m < segmentsInF1; m++)
			for (int n = 0; n < segmentsInF2; n++) {
				float[][] subcube = data[m][n];
				for (int i = 0; i < xdim_f1; i++)
					for (int j = 0; j < xdim_f2; j++) {
						resultdata[m * xdim_f1 + i][n * xdim_f2 + j] = subcube[i][j];
					}
			}
		return resultdata;
	}

	/**
	 * Returns the grandparent of the processing directory, e.g. /data/exp/pdata/1 gives /data/exp;
	 * null for a null, empty or nonexistent path.
	 */
	private String getAcquPath(String procPath) {
		if ((procPath == null) || (procPath.isEmpty()))
			return null;
		File procFile = new File(procPath);
		if (!new File(procPath).exists())
			return null;
		File acquFile = procFile.getParentFile().getParentFile();
		return acquFile.getAbsolutePath();
	}

	/**
	 * Fills plane indexF1 into spec, which must already hold traceNum traces whose arrays have
	 * pointNum entries. Returns false if procs is missing, the data are not 3D, the index is not
	 * below the block count, or a file is missing or unreadable.
	 */
	public boolean read3DPartSpecData(AbstractFidSpectrumData spec, int indexF1) {

		ParameterSet procsParamSet = getParaSet(specFilePath + File.separator + "procs");
		if (procsParamSet == null) {
			String errorMesage = "Read processing parameters failed!";
			log.error(errorMesage);
			return false;
		}
		ParameterString paraByteOrder = (ParameterString) procsParamSet.getParameter("BYTORDP");
		String order = (String) paraByteOrder.getValue();
		ByteOrder byteOrder = getByteOrder(order);
		ParameterString paraDim = (ParameterString) procsParamSet.getParameter("PPARMOD");
		String dimension = (String) paraDim.getValue();
		if (!dimension.equals("2"))
			return false;
		int[][] temp = get3DSisXdims();
		int[] xdims = temp[0];
		int[] sis = temp[1];
		int pointNum = sis[2];
		int traceNum = sis[1];
		int blockNum = sis[0];
		int xdim_f3 = xdims[2];
		if (indexF1 >= blockNum)
			return false;

		String realSpecPath = specFilePath + File.separator + "3rrr";
		// The imaginary file is resolved before the real file is checked.
		String imageSpecPath = getImageFileName();
		if (imageSpecPath == null) {
			log.error("Spec File does not exist!");
			return false;
		}

		if (!new File(realSpecPath).exists()) {
			log.error("Spec File does not exist!");
			return false;
		}

		ByteBuffer realdata = null;
		RandomAccessFile realAccess = null;
		ByteBuffer imagedata = null;
		RandomAccessFile imageAccess = null;
		try {
			realAccess = new RandomAccessFile(realSpecPath, "r");
			imageAccess = new RandomAccessFile(imageSpecPath, "r");

			// read the F1 plane in F3 submatrix rows of xdim_f3 integers
			byte[] bufferReal = new byte[4 * xdim_f3];
			byte[] bufferImage = new byte[4 * xdim_f3];
			for (int i = 0; i < traceNum; i++) {
				// Each trace is read in pointNum/xdim_f3 chunks; with 1024 points and xdim_f3 of
				// 256 that is four seeks of 1024 bytes. Points after the last whole chunk are not
				// read.
				for (int j = 0; j < pointNum / xdim_f3; j++) {
					int f1pos = indexF1;
					int f2pos = i;
					// Seeking to a chunk's first point and reading xdim_f3 integers relies on one
					// tile row lying contiguously in the file.
					int f3pos = j * xdim_f3;
					int offsetBytes = calcPositionInfile(f1pos, f2pos, f3pos, xdims, sis);

					realAccess.seek(offsetBytes);
					realAccess.read(bufferReal);
					// wrap gives a buffer at position 0 each time, so getInt starts at the bytes
					// just read into the reused array.
					realdata = ByteBuffer.wrap(bufferReal);
					realdata.order(byteOrder);
					for (int k = 0; k < xdim_f3; k++) {
						spec.getTrace(i).getRealData()[j * xdim_f3 + k] = realdata.getInt();
					}

					imageAccess.seek(offsetBytes);
					imageAccess.read(bufferImage);
					imagedata = ByteBuffer.wrap(bufferImage);
					imagedata.order(byteOrder);
					for (int k = 0; k < xdim_f3; k++) {
						spec.getTrace(i).getImagData()[j * xdim_f3 + k] = imagedata.getInt();
					}
				}
			}
		} catch (IOException e) {
			log.error(NLS.bind(Messages.In_readFileFailed, realSpecPath + " or " + imageSpecPath));
			return false;
		} finally {
			if (realAccess != null)
				try {
					realAccess.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (imageAccess != null)
				try {
					imageAccess.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return true;
	}

	/**
	 * Returns the first existing imaginary 3D file in the order 3irr, 3rir, 3rri, 3iii, or null if
	 * none exists.
	 */
	private String getImageFileName() {
		String imageSpecPath = specFilePath + File.separator;
		if (new File(imageSpecPath + "3irr").exists())
			return imageSpecPath + "3irr";
		if (new File(imageSpecPath + "3rir").exists())
			return imageSpecPath + "3rir";
		if (new File(imageSpecPath + "3rri").exists())
			return imageSpecPath + "3rri";
		if (new File(imageSpecPath + "3iii").exists())
			return imageSpecPath + "3iii";
		return null;
	}

	/**
	 * Returns {{xdimf1, xdimf2, xdimf3}, {blockNum, traceNum, specPointNum}}, outermost dimension
	 * first; returns null without procs.
	 */
	public int[][] get3DSisXdims() {
		ParameterSet procsParamSet = getParaSet(specFilePath + File.separator + "procs");
		if (procsParamSet == null) {
			String errorMesage = "Read processing parameters failed!";
			log.error(errorMesage);
			return null;
		}
		int specPointNum = 1;
		int traceNum = 1;
		int blockNum = 1;
		int xdimf3 = 1, xdimf2 = 1, xdimf1 = 1;
		String ftPointNumF3 = ((ParameterString) procsParamSet.getParameter("SI")).getSingleValue();
		specPointNum = Integer.parseInt(ftPointNumF3);
		String xdim_s = ((ParameterString) procsParamSet.getParameter("XDIM")).getSingleValue();
		xdimf3 = Integer.parseInt(xdim_s);
		// Without proc2s, traceNum and xdimf2 stay 1.
		ParameterSet proc2sParamSet = getParaSet(specFilePath + File.separator + "proc2s");
		if (proc2sParamSet != null) {
			String ftPointNumF1 = ((ParameterString) proc2sParamSet.getParameter("SI1")).getSingleValue();
			traceNum = Integer.parseInt(ftPointNumF1);
			String xdim1_s = ((ParameterString) proc2sParamSet.getParameter("XDIM1")).getSingleValue();
			xdimf2 = Integer.parseInt(xdim1_s);
		}
		// acqu3s is only required to exist alongside proc3s; if either is missing, blockNum and
		// xdimf1 stay 1.
		ParameterSet acqu3sParamSet = getParaSet(getAcquPath(specFilePath) + File.separator + "acqu3s");
		ParameterSet proc3sParamSet = getParaSet(specFilePath + File.separator + "proc3s");
		if (proc3sParamSet != null && acqu3sParamSet != null) {
			String blockNum_s = ((ParameterString) proc3sParamSet.getParameter("SI2")).getSingleValue();
			blockNum = Integer.parseInt(blockNum_s);
			String xdim2_s = ((ParameterString) proc3sParamSet.getParameter("XDIM2")).getSingleValue();
			xdimf1 = Integer.parseInt(xdim2_s);
		}
		return new int[][] { { xdimf1, xdimf2, xdimf3 }, { blockNum, traceNum, specPointNum } };
	}

}
