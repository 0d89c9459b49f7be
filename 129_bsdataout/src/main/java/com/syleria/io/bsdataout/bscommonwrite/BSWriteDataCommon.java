/*
 * Converts FID and spectrum data held as [trace][real/imag][point] float arrays into raw files of
 * 4-byte integers in a chosen byte order. writeFid, writeSpec1D and writeSpec2D build flat arrays,
 * take a scale from getScale and pass each array to writeData, which writes one file per array.
 * When that scale is below 1, the spectrum writers round it to 1 over an even number and record
 * that number in the NC_proc lines of the proc files next to the data. write3DPartFid and
 * write3DPartSpec instead stream slices unscaled to caller-owned streams, reusing this instance's
 * buffers between calls, so calls on one instance must not overlap.
 */
package com.syleria.io.bsdataout.bscommonwrite;

import com.solrotra.nmr.common.struct.CommonStruct.AcquMode;
import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;

public class BSWriteDataCommon {
	private transient Logger log = LoggerFactory.getLogger("DataIO");

	/**
	 * Reused by write3DPartFid across calls; it is reallocated only when the needed length
	 * changes.
	 */
	private float[] outFid = null;
	/**
	 * Shared by write3DPartFid and write3DPartSpec; its capacity matches the last array encoded,
	 * at four bytes per value.
	 */
	private ByteBuffer byteDatas = null;

	/**
	 * Slice buffers for write3DPartSpec, kept between calls so equal-sized slices need no new
	 * arrays.
	 */
	private float[] outRealSpec = null;
	private float[] outImageSpec = null;

	/**
	 * Writes the whole FID to a file named fid in savePath, or ser for Bruker 2D/3D data, creating
	 * the folder if needed. Real and imaginary values are interleaved point by point, one trace
	 * after another. Any vendor other than SPINSTUDIO or BRUKER leaves the array null, so only an
	 * error is logged.
	 */
	public void writeFid(File savePath, FidData fidData, ByteOrder byteOrder, Dimension dim, DataVendor dataVendor) {
		if (null == fidData) {
			log.debug("Input fid is null");
			return;
		}
		if (!savePath.exists()) {
			savePath.mkdirs();
		}

		float scale = getScale(fidData);

		String fidFileName = "fid";

		if ((dim == Dimension.DIM_2 || dim == Dimension.DIM_3) && dataVendor == DataVendor.BRUKER) {
			fidFileName = "ser";
		}
		File fidFile = new File(savePath, fidFileName);

		float[][][] infid = fidData.toArray();
		int traceNum = infid.length;
		int realImagNum = infid[0].length;
		int pointNum = infid[0][0].length;

		// This local array is separate from the outFid field used by write3DPartFid.
		float[] outFid = null;
		if (dataVendor == DataVendor.SPINSTUDIO) {
			outFid = new float[traceNum * realImagNum * pointNum];
			int outFidIndex = 0;
			for (int i = 0; i < traceNum; i++) {
				for (int j = 0; j < pointNum; j++) {
					for (int k = 0; k < realImagNum; k++) {
						outFid[outFidIndex] = infid[i][k][j];
						outFidIndex++;
					}
				}
			}
		} else if (dataVendor == DataVendor.BRUKER) {
			// Bruker traces are padded to a multiple of 128 points: 1000 points give 1000 % 128 =
			// 104, so 24 points are added for 1024 in all; 256 points give 128, which is reset to
			// 0.
			int fillPointNum = 128 - pointNum % 128;
			if (fillPointNum == 128) {
				fillPointNum = 0;
			}
			int pointNumInFile = pointNum + fillPointNum;

			outFid = new float[traceNum * realImagNum * pointNumInFile];
			int outFidIndex = 0;
			for (int i = 0; i < traceNum; i++) {
				for (int j = 0; j < pointNum; j++) {
					for (int k = 0; k < realImagNum; k++) {
						outFid[outFidIndex] = infid[i][k][j];
						outFidIndex++;
					}
				}

				// Zero real/imag pairs follow each trace's data, so every trace in the file has
				// the same length.
				for (int fillIndex = 0; fillIndex < fillPointNum; fillIndex++) {
					for (int k = 0; k < realImagNum; k++) {
						outFid[outFidIndex] = (float) 0.0;
						outFidIndex++;
					}
				}
			}
		}

		if (null != outFid) {
			writeData(fidFile, outFid, byteOrder, scale);
		} else {
			log.error("Output fid is null");
		}

	}
	
	/**
	 * Streams one FID slice to outStream with scale 1, using the same interleaving and Bruker
	 * padding as writeFid. Each float is cast straight to int, and the stream is left open for the
	 * caller.
	 */
	public void write3DPartFid(OutputStream outStream, FidData fidData,ByteOrder byteOrder, Dimension dim, DataVendor dataVendor) throws IOException {
		if (null == fidData) {
			log.debug("Input fid is null");
			return;
		}
		float scale = 1.0f;
		float[][][] infid = fidData.toArray();
		int traceNum = infid.length;
		int realImagNum = infid[0].length;
		int pointNum = infid[0][0].length;
		
		if (dataVendor == DataVendor.SPINSTUDIO) {
			if(null == outFid || outFid.length != traceNum * realImagNum * pointNum) {
				outFid = new float[traceNum * realImagNum * pointNum];
			}
			int outFidIndex = 0;
			for (int i = 0; i < traceNum; i++) {
				for (int j = 0; j < pointNum; j++) {
					for (int k = 0; k < realImagNum; k++) {
						outFid[outFidIndex] = infid[i][k][j];
						outFidIndex++;
					}
				}
			}
		} else if (dataVendor == DataVendor.BRUKER) {
			int fillPointNum = 128 - pointNum % 128;
			if (fillPointNum == 128) {
				fillPointNum = 0;
			}
			int pointNumInFile = pointNum + fillPointNum;
			//创建src数组
			if(null == outFid || outFid.length != traceNum * realImagNum * pointNumInFile) {
				outFid = new float[traceNum * realImagNum * pointNumInFile];
			}
			
			int outFidIndex = 0;
			for (int i = 0; i < traceNum; i++) {
				for (int j = 0; j < pointNum; j++) {
					for (int k = 0; k < realImagNum; k++) {
						outFid[outFidIndex] = infid[i][k][j];
						outFidIndex++;
					}
				}

				for (int fillIndex = 0; fillIndex < fillPointNum; fillIndex++) {
					for (int k = 0; k < realImagNum; k++) {
						outFid[outFidIndex] =  0.0f;
						outFidIndex++;
					}
				}
			}
		}
		
		// Without this, an unknown vendor would re-send the outFid left over from an earlier call.
		if (dataVendor != DataVendor.SPINSTUDIO && dataVendor != DataVendor.BRUKER) {
			outFid = null;
		}
		if(null != outFid) {
			//直接写入fid
			if(null == byteDatas || byteDatas.capacity()!= outFid.length * 4) {
				// The capacity is exactly outFid.length * 4, so array() below holds only the
				// encoded bytes; a reused buffer is cleared to reset its position.
				byteDatas = ByteBuffer.allocate(outFid.length * 4);
			}else {
				byteDatas.clear();
			}
			// The order is set on every call because a reused buffer may be given a different
			// byteOrder.
			byteDatas.order(byteOrder);
			for (float data : outFid) {
				int iData = (int) (data * scale);
				byteDatas.putInt(iData);
			}
			byte[] b = byteDatas.array();
			outStream.write(b);
			
		}else {
			log.error("Output fid is null");
		}
	}

	/**
	 * Writes the real parts of all traces, concatenated, to 1r and the imaginary parts to 1i.
	 */
	public void writeSpec1D(File savePath, SpectrumData spectrumData, ByteOrder byteOrder) {
		if (null == spectrumData) {
			log.debug("Input spec is null!");
			return;
		}
		if (!savePath.exists()) {
			savePath.mkdirs();
		}

		float scale = getScale(spectrumData);

		// getScale returns below 1 only when some magnitude exceeds Integer.MAX_VALUE. The divisor
		// is rounded up to an even whole number: a peak of 3e9 gives a scale of about 0.716 and a
		// number of about 1.40, and ceil gives 2, which is even, so NC_proc becomes 2 and the data
		// are written at scale 0.5. An exact 5 becomes 6, and an exact 4 stays 4.
		if (scale < 1.0f) {
			double number = (double) 1 / Math.abs(scale);
			if (number % 2 != 0) {
				if (Math.ceil(number) % 2 == 0) {
					number = Math.ceil(number);
				} else {
					number = Math.ceil(number) + 1;
				}
			}
			// writeNcProc changes only the NC_proc line of an existing file; if the file cannot be
			// read, it is left as it was.
			writeNcProc(savePath.getAbsolutePath() + "/proc", (int) number);
			writeNcProc(savePath.getAbsolutePath() + "/procs", (int) number);
			scale = (float) ((double) 1 / number);

		}

		File realFile = new File(savePath, "1r");
		File imagFile = new File(savePath, "1i");

		float[][][] inSpec = spectrumData.toArray();
		int traceNum = inSpec.length;
		int pointNum = inSpec[0][0].length;
		float[] outRealSpec = new float[traceNum * pointNum];
		float[] outImagSpec = new float[traceNum * pointNum];

		int outSpecIndex = 0;
		for (int i = 0; i < traceNum; i++) {
			for (int j = 0; j < pointNum; j++) {
				outRealSpec[outSpecIndex] = inSpec[i][0][j];
				outImagSpec[outSpecIndex] = inSpec[i][1][j];
				outSpecIndex++;
			}
		}
		writeData(realFile, outRealSpec, byteOrder, scale);
		writeData(imagFile, outImagSpec, byteOrder, scale);
	}

	/**
	 * Writes a 2D spectrum as quadrant files. In QF mode each trace gives one rr row and one ii
	 * row. Otherwise the first half of the traces gives rr and ir, and the second half gives ri
	 * and ii.
	 */
	public void writeSpec2D(File savePath, SpectrumData spectrumData, ByteOrder byteOrder, AcquMode acquMode) {
		if (null == spectrumData) {
			log.error("Input spec is null!");
			return;
		}
		if (!savePath.exists()) {
			savePath.mkdirs();
		}

		float scale = getScale(spectrumData);

		if (scale < 1.0f) {
			double number = (double) 1 / Math.abs(scale);
			if (number % 2 != 0) {
				if (Math.ceil(number) % 2 == 0) {
					number = Math.ceil(number);
				} else {
					number = Math.ceil(number) + 1;
				}
			}
			writeNcProc(savePath.getAbsolutePath() + "/proc", (int) number);
			writeNcProc(savePath.getAbsolutePath() + "/procs", (int) number);
			writeNcProc(savePath.getAbsolutePath() + "/proc2", (int) number);
			writeNcProc(savePath.getAbsolutePath() + "/proc2s", (int) number);
			scale = (float) ((double) 1 / number);
		}

		File rrFile = new File(savePath, "2rr");
		File irFile = new File(savePath, "2ir");
		File riFile = new File(savePath, "2ri");
		File iiFile = new File(savePath, "2ii");

		float[][][] inSpec = spectrumData.toArray();
		int traceNum = spectrumData.getTraceNum();
		int pointNum = spectrumData.getPointNum();

		if (acquMode == AcquMode.QF) {
			float[] outRRSpec = new float[traceNum * pointNum];
			float[] outIISpec = new float[traceNum * pointNum];

			int outSpecIndex = 0;
			for (int i = 0; i < traceNum; i++) {
				for (int j = 0; j < pointNum; j++) {
					outRRSpec[outSpecIndex] = inSpec[i][0][j];
					outIISpec[outSpecIndex] = inSpec[i][1][j];
					outSpecIndex++;
				}
			}
			writeData(rrFile, outRRSpec, byteOrder, scale);
			writeData(iiFile, outIISpec, byteOrder, scale);
		} else {
			float[] outRRSpec = new float[traceNum * pointNum / 2];
			float[] outIRSpec = new float[traceNum * pointNum / 2];
			float[] outRISpec = new float[traceNum * pointNum / 2];
			float[] outIISpec = new float[traceNum * pointNum / 2];

			int outSpecIndex = 0;
			for (int i = 0; i < traceNum / 2; i++) {
				for (int j = 0; j < pointNum; j++) {
					outRRSpec[outSpecIndex] = inSpec[i][0][j];
					outIRSpec[outSpecIndex] = inSpec[i][1][j];
					outSpecIndex++;
				}
			}

			outSpecIndex = 0;
			int i = 0;
			int j = 0;
			try {
				for (i = traceNum / 2; i < traceNum; i++) {
					for (j = 0; j < pointNum; j++) {
						outRISpec[outSpecIndex] = inSpec[i][0][j];
						outIISpec[outSpecIndex] = inSpec[i][1][j];
						outSpecIndex++;
					}
				}
			}catch(Exception e) {
				log.error(outSpecIndex + "failed!");
			}
			
			writeData(rrFile, outRRSpec, byteOrder, scale);
			writeData(irFile, outIRSpec, byteOrder, scale);
			writeData(riFile, outRISpec, byteOrder, scale);
			writeData(iiFile, outIISpec, byteOrder, scale);
		}
	}
	
	/**
	 * Splits one spectrum slice into real and imaginary arrays and writes them, unscaled, as int
	 * bytes to rrrOut and iiiOut; neither stream is closed here.
	 */
	public void write3DPartSpec(OutputStream rrrOut,OutputStream iiiOut,SpectrumData spectrumData, 	ByteOrder byteOrder) {
		if (null == spectrumData) {
			log.error("Input spec is null!");
			return;
		}
		float[][][] inSpec = spectrumData.toArray();
		int traceNum = spectrumData.getTraceNum();
		int pointNum = spectrumData.getPointNum();
		
		//复用src
		if(null == outRealSpec || outRealSpec.length != traceNum * pointNum) {
			outRealSpec = new float[traceNum * pointNum];
		}
		if(null == outImageSpec || outImageSpec.length != traceNum * pointNum) {
			outImageSpec = new float[traceNum * pointNum];
		}

		int outSpecIndex = 0;
		for (int i = 0; i < traceNum; i++) {
			for (int j = 0; j < pointNum; j++) {
				outRealSpec[outSpecIndex] = inSpec[i][0][j];
				outImageSpec[outSpecIndex] = inSpec[i][1][j];
				outSpecIndex++;
			}
		}
		
		float scale = 1.0f;
		//以字节写
		 try {
			if(null == byteDatas || byteDatas.capacity() !=  outRealSpec.length * 4) {
				 byteDatas = ByteBuffer.allocate(outRealSpec.length * 4);
			}else {
				 byteDatas.clear();
			}
			 byteDatas.order(byteOrder);
			 for (float data : outRealSpec) {
				int iData = (int) (data * scale);
				 byteDatas.putInt(iData);
			 }
			 byte[] b_real = byteDatas.array();
			 rrrOut.write(b_real);
			
			 // Both arrays have the same length, so the buffer sized for the real part is cleared
			 // and refilled; b_real has already been written, so reusing its backing array is
			 // harmless.
			 byteDatas.clear();
			 byteDatas.order(byteOrder);
			 for (float data : outImageSpec) {
				int iData = (int) (data * scale);
				 byteDatas.putInt(iData);
			 }
			 byte[] b_image = byteDatas.array();
			 iiiOut.write(b_image);
		} catch (IOException e) {
			// The caller owns both streams: it closes them and prints the failure.
			throw new UncheckedIOException(e);
		}
	}

	private String getImageFileName(String specFilePath) {
		String phaseFileName = null;

		return phaseFileName;
	}

	/**
	 * Multiplies each value by scale and stores it as a 4-byte int; the cast truncates toward
	 * zero, so 3.7 becomes 3 and -3.7 becomes -3. The file is overwritten, and an IOException is
	 * printed and rethrown unchecked.
	 */
	private void writeData(File file, float[] datas, ByteOrder byteOrder, float scale) {
		ByteBuffer byteDatas = ByteBuffer.allocate(datas.length * 4);
		byteDatas.order(byteOrder);
		for (float data : datas) {
			int iData = (int) (data * scale);
			byteDatas.putInt(iData);
		}
		byte[] b = byteDatas.array();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(b);
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Takes the largest magnitude among the real and imaginary extremes; if it exceeds
	 * Integer.MAX_VALUE, the scale maps it onto that limit, so 4.29e9 gives about 0.5. Otherwise
	 * the scale is 1.0.
	 */
	private float getScale(AbstractFidSpectrumData data) {
		float minReal = Math.abs(data.getMinReal());
		float maxReal = Math.abs(data.getMaxReal());
		float minImag = Math.abs(data.getMinImag());
		float maxImag = Math.abs(data.getMaxImag());

		float maxValue = Math.max(minReal, maxReal);
		maxValue = Math.max(maxValue, minImag);
		maxValue = Math.max(maxValue, maxImag);

		int intMaxValue = Integer.MAX_VALUE;
		float scale = 1.0f;
		if (maxValue > intMaxValue) {
			scale = (float) intMaxValue / maxValue;
		}
		return scale;

	}

	/**
	 * Reads the whole file into memory and gives any line starting with ##$NC_proc the value num,
	 * keeping the text up to '='; for example, '##$NC_proc= -1' becomes '##$NC_proc= 2'. Lines are
	 * rejoined with the platform line separator.
	 */
	private void writeNcProc(String filePath, int num) {
		BufferedReader br = null;
		StringBuffer buf = new StringBuffer();

		try {
			br = new BufferedReader(new FileReader(filePath));
			String line = null;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("##$NC_proc")) {
					log.debug("NC_proc is changed to " + num);
					line = line.substring(0, line.indexOf("=") + 1) + " " + num;
				}
				buf.append(line);
				buf = buf.append(System.getProperty("line.separator"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			if (null != br) {
				try {
					br.close();
				} catch (IOException e) {
					br = null;
				}
			}
		}

		// The file is rewritten only when every line was read.
		PrintWriter pw = null;
		try {
			// PrintWriter does not throw on write errors, so only failure to open the file is
			// caught; the second close in finally has no further effect.
			pw = new PrintWriter(new FileOutputStream(filePath));
			pw.write(buf.toString().toCharArray());
			pw.flush();
			pw.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} finally {
			if (null != pw) {
				pw.close();
			}
		}
	}

}
