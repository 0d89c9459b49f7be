/*
 * Exports a workspace as a Varian-style data directory holding a procpar parameter file, a fid
 * data file and empty text and log files. Callers set the vendor with setDataVendor and then call
 * exportWorkSpace, which works on a clone of the workspace. That method converts and writes the
 * parameters first, then runs direct-dimension preprocessing and the reverse and phase handling,
 * then writes the fid. The later steps edit the procpar that was just written, by rewriting whole
 * lines in place. Three-dimensional data is streamed block by block from a source nmr file instead
 * of being taken from memory.
 */
package com.solrotra.nmr.io.vnmrdataout;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.interfaces.IDataOut;
import com.solrotra.nmr.io.vnmrdatain.common.VarianPara;
import com.solrotra.nmr.io.vnmrdatain.convert.ConvertPara;
import com.solrotra.nmr.io.vnmrdatain.convert.InitialVarianPara;
import com.solrotra.nmr.io.vnmrdataout.varianwrite.VarianWriteDataCommon;
import com.solrotra.nmr.io.vnmrdataout.varianwrite.VarianWriteParamCommon;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.algorithm.FTCompositeProcess;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.util.Map;

import org.slf4j.Logger;

/**
 * varian数据导出
 */
public class VnmrDataOut implements IDataOut {

	private Logger log = LoggerFactory.getLogger("DataIO");

	/**
	 * Passed to the parameter initialiser, the procpar writer and the fid writers; it stays null
	 * unless setDataVendor is called before exporting.
	 */
	CommonStruct.DataVendor dataVendor;

	static int wsIndex = 1;

	/**
	 * Reader for the source nmr file, used only by exportAllFid to get the 3D block counts and
	 * per-block fid data.
	 */
	private WnmrIn WnmrIn = new WnmrIn();

	@Override
	public void exportParamsForCSVTXT(File savePath, WorkSpace inWorkSpace,
			String fileName) {
	}

	public void setDataVendor(CommonStruct.DataVendor dataVendor) {
		this.dataVendor = dataVendor;
	}

	/**
	 * All later steps read and modify the object returned by inWorkSpace.clone(), not the argument
	 * itself. A clone failure is only logged, so nothing is written.
	 */
	public void exportWorkSpace(File savePath, WorkSpace inWorkSpace) {
		log.debug("VnmrDataOut.exportWorkSpace begin!");
		try {
			WorkSpace inWks = inWorkSpace.clone();
			FidData inFidData = inWks.getFidData();
			CommonStruct.Dimension dimension = inWks.getDimension();
			// Parameters must be written before processFidData, because that step edits the
			// procpar file created here when reverse or phase values change.
			exportParams(savePath, inWks, dimension, dataVendor);
			processFidData(savePath, inWks);
			exportFid(savePath, inFidData, ByteOrder.BIG_ENDIAN, dimension);

			crateFile(savePath, "text");
			crateFile(savePath, "log");

			// For 2D data, the wdw1 window selects which procpar entries editAvailable marks
			// active. exponential marks lb1, gaussian marks gf1 and gfs1, any other value except
			// "no" marks sb1 and sbs1, and "no" marks none.
			if (CommonStruct.Dimension.DIM_2.equals(dimension)) {
				Parameter wdw1Param = inWks
						.getParameter(
								CommonStruct.ParaStatus.STATUS,
								CommonStruct.ParaType.PROC, "wdw1");
				if (!"no".equals(wdw1Param.getStringValue())) {
					if ("exponential".equals(wdw1Param.getStringValue())) {
						editAvailable(savePath.getAbsolutePath(), "lb1");
					} else if ("gaussian".equals(wdw1Param.getStringValue())) {
						editAvailable(savePath.getAbsolutePath(), "gf1");
						editAvailable(savePath.getAbsolutePath(), "gfs1");
					} else {
						editAvailable(savePath.getAbsolutePath(), "sb1");
						editAvailable(savePath.getAbsolutePath(), "sbs1");
					}
				}
			}

			inFidData = null;
			inWks = null;
		} catch (CloneNotSupportedException e) {
			log.error(e.getMessage());
		}
		log.debug("\tVnmrDataOut.exportWorkSpace end!");
	}

	/**
	 * Works like the two-argument overload, except that 3D data is copied from the nmr file at
	 * filePath instead of from the in-memory fid.
	 */
	public void exportWorkSpace(File savePath, WorkSpace inWorkSpace,
			String filePath, String treePath) {
		log.debug("VnmrDataOut.exportWorkSpace begin.");
		try {
			WorkSpace inWks = inWorkSpace.clone();
			FidData inFidData = inWks.getFidData();
			CommonStruct.Dimension dimension = inWks.getDimension();

			exportParams(savePath, inWks, dimension, dataVendor);
			processFidData(savePath, inWks);

			// Only 1D and 2D fids are written from memory; 3D goes through exportAllFid, and any
			// other dimension gets no fid file.
			if (CommonStruct.Dimension.DIM_2.equals(dimension)
					|| CommonStruct.Dimension.DIM_1.equals(dimension)) {
				exportFid(savePath, inFidData, ByteOrder.BIG_ENDIAN, dimension);

			} else if (CommonStruct.Dimension.DIM_3.equals(dimension)) {
				exportAllFid(savePath, new File(filePath), ByteOrder.BIG_ENDIAN);

			}

			crateFile(savePath, "text");
			crateFile(savePath, "log");

			if (CommonStruct.Dimension.DIM_2.equals(dimension)) {
				Parameter wdw1Param = inWks
						.getParameter(CommonStruct.ParaStatus.STATUS,
								CommonStruct.ParaType.PROC, "wdw1");
				if (!"no".equals(wdw1Param.getStringValue())) {
					if ("exponential".equals(wdw1Param.getStringValue())) {
						editAvailable(savePath.getAbsolutePath(), "lb1");
					} else if ("gaussian".equals(wdw1Param.getStringValue())) {
						editAvailable(savePath.getAbsolutePath(), "gf1");
						editAvailable(savePath.getAbsolutePath(), "gfs1");
					} else {
						editAvailable(savePath.getAbsolutePath(), "sb1");
						editAvailable(savePath.getAbsolutePath(), "sbs1");
					}
				}
			}
			inFidData = null;
			inWks = null;
		} catch (CloneNotSupportedException e) {
			log.error(e.getMessage());
		}
		log.debug(" VnmrDataOut.exportWorkSpace end.");

	}

	/**
	 * Marks a procpar entry active by setting the second-to-last space-separated token of its line
	 * to "1". For example, the line "lb1 a b 0 c" becomes "lb1 a b 1 c " with a trailing space.
	 * The whole file is read into memory and written back with \r\n line endings.
	 */
	private void editAvailable(String savePath, String paraName) {
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			br = new BufferedReader(new FileReader(savePath + "/procpar"));
			String line = br.readLine();
			StringBuffer sb = new StringBuffer();
			while (line != null) {
				String[] newLine;
				// startsWith is only a cheap prefilter; the exact token check below keeps a longer
				// name such as lb10 from matching lb1.
				if (line.startsWith(paraName)) {
					newLine = line.split(" ");
					if (paraName.equals(newLine[0])) {
						newLine[newLine.length - 2] = "1";
						line = "";
						for (String element : newLine) {
							line += element + " ";
						}
					}
				}
				sb.append(line);
				sb.append("\r\n");
				line = br.readLine();
			}
			// The rewrite happens only after the whole file has been read; if the read fails, the
			// IOException is printed and procpar is left as it was.
			bw = new BufferedWriter(new FileWriter(savePath + "/procpar"));
			bw.write(sb.toString().toCharArray());
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					br = null;
				}
			}
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					bw = null;
				}
			}
		}

	}

	/**
	 * Adjusts the phase values for a reversed spectrum. It takes the line after an "rp" header and
	 * replaces its second token with 360 minus the value, so 30 becomes 330.0. For the line after
	 * an "lp" header it negates the value, so 12 becomes -12.0.
	 */
	private void updateRpAndLpValueForReverse(String savePath) {
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			br = new BufferedReader(new FileReader(savePath + "/procpar"));
			String line = br.readLine();
			StringBuffer sb = new StringBuffer();
			while (line != null) {
				String[] newLine;
				// After this branch, line holds the rewritten value line rather than the header,
				// and that line is what gets appended below.
				if (line.startsWith("rp")) {
					newLine = line.split(" ");
					if ("rp".equals(newLine[0])) {
						sb.append(line);
						sb.append("\r\n");
						line = br.readLine();
						if (line != null) {
							newLine = line.split(" ");
							newLine[1] = String.valueOf(360.0D
									- Double.parseDouble(newLine[1]));
							line = "";
							for (String element : newLine) {
								line += element + " ";
							}
						}

					}
				}
				if (line.startsWith("lp")) {
					newLine = line.split(" ");
					if ("lp".equals(newLine[0])) {
						sb.append(line);
						sb.append("\r\n");
						line = br.readLine();
						if (line != null) {
							newLine = line.split(" ");
							newLine[1] = String.valueOf(0.0D
									- Double.parseDouble(newLine[1]));
							line = "";
							for (String element : newLine) {
								line += element + " ";
							}
						}

					}
				}
				sb.append(line);
				sb.append("\r\n");
				line = br.readLine();
			}
			bw = new BufferedWriter(new FileWriter(savePath + "/procpar"));
			bw.write(sb.toString().toCharArray());
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					br = null;
				}
			}
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					bw = null;
				}
			}
		}

	}

	/**
	 * Builds the Varian parameter set from a template, fills it with the workspace's acquisition
	 * and then processing status parameters, and writes it to procpar.
	 */
	private void exportParams(File savePath, WorkSpace inWks,
                              CommonStruct.Dimension dimension, CommonStruct.DataVendor outVendor) {
		ParameterSet inProcStatusSet = inWks.getParameterSet(
				CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC);
		ParameterSet inAcquStatusSet = inWks.getParameterSet(
				CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU);

		InitialVarianPara varianPara = InitialVarianPara.getInstance();

		// InitialVarianPara is a shared instance, so the 2D qf flag is cleared on every call;
		// otherwise an earlier 2D qf export would leak into later exports. The flag is set only
		// when acqmode1 equals "qf".
		varianPara.setIs2DAndQfMode(false);
		if (dimension == CommonStruct.Dimension.DIM_2) {
			Parameter acqmode1Param = inWks
					.getParameter(CommonStruct.ParaStatus.STATUS,
							CommonStruct.ParaType.ACQU, "acqmode1");
			String acqmode1 = acqmode1Param.getStringValue();
			if ("qf".equals(acqmode1)) {
				varianPara.setIs2DAndQfMode(true);
			}
		}

		ParameterSet outParameterSet = varianPara
				.getInitialVarianPara(dataVendor);

		Map<String, VarianPara> attrMap = varianPara.getAttrMap();

		ConvertPara convertPara = new ConvertPara(
				CommonStruct.DataVendor.SPINSTUDIOJ, outVendor);
		convertPara.convertParameterSet(inAcquStatusSet, outParameterSet);
		convertPara.convertParameterSet(inProcStatusSet, outParameterSet);
		exportParams(savePath, outParameterSet, attrMap);
	}

	public void exportParams(File paraDir, ParameterSet parameterSet,
			CommonStruct.ParaStatus paraStatus, CommonStruct.ParaType paraType) {
	}

	/**
	 * Returns without writing when the directory is null, is a regular file, or the set is null. A
	 * directory that does not exist yet is not rejected here.
	 */
	public void exportParams(File paraDir, ParameterSet parameterSet,
			Map<String, VarianPara> attrMap) {
		log.debug("VnmrDataOut.exportParams begin!");
		if ((paraDir == null) || (paraDir.isFile()) || (parameterSet == null)) {
			return;
		}
		String paraFileName = "procpar";
		VarianWriteParamCommon paraWriter = new VarianWriteParamCommon(
				new File(paraDir, paraFileName), parameterSet, dataVendor);
		paraWriter.writeParam(attrMap);
		log.debug("VnmrDataOut.exportParams end!");
	}

	/**
	 * Delegates all encoding to VarianWriteDataCommon, with the byte order and dimension chosen by
	 * the caller; exportWorkSpace always passes big-endian.
	 */
	public void exportFid(File fidFilePath, FidData fidData,
			ByteOrder byteOrder, CommonStruct.Dimension dim) {
		log.debug("VnmrDataOut.exportFid begin!");
		VarianWriteDataCommon writer = new VarianWriteDataCommon();
		writer.writeFid(fidFilePath, fidData, byteOrder, dim, dataVendor);
		log.debug("VnmrDataOut.exportFid end!");
	}

	public void exportAllSpectrum(File specFilePath, SpectrumData spectrumData,
			ByteOrder byteOrder, CommonStruct.Dimension dim,
			CommonStruct.AcquMode acquMode) {
	}

	/**
	 * Streams a 3D fid from the nmr file into savePath/fid without loading every block at once.
	 * The block counts are read first, then the file header is written through a plain stream. The
	 * file is then reopened for random access so each block can be written at its own index. Any
	 * failure is logged and not rethrown.
	 */
	private void exportAllFid(File savePath, File nmrFile, ByteOrder bigEndian) {
		FileOutputStream outStream = null;
		RandomAccessFile accessFile = null;
		try {
			if (!savePath.exists()) {
				savePath.mkdirs();
			}
			int[] blockNums = this.WnmrIn.read3DNPParas(nmrFile);
			// read3DNPParas must give exactly three counts. The first two size the reusable
			// FidData, and the third is the number of blocks to copy.
			if ((blockNums == null) || (blockNums.length != 3)) {
				this.log.error("Failed to get block num from nmr file.");
				return;
			}

			// write fid head
			File fidFile = new File(savePath, "fid");
			outStream = new FileOutputStream(fidFile);
			VarianWriteDataCommon writer = new VarianWriteDataCommon();
			writer.init3DFidFileContent(outStream, blockNums,
					ByteOrder.BIG_ENDIAN);
			// The header stream is closed before the RandomAccessFile opens the same file, so the
			// header bytes are already on disk. The repeated close in finally has no effect on an
			// already closed stream.
			outStream.close();

			// write fid content
			accessFile = new RandomAccessFile(fidFile, "rw");
			FidData inFidData = new FidData("fid", CommonStruct.Dimension.DIM_3, blockNums[0],
					blockNums[1]);
			// The same FidData is refilled for each block index i from the "F3-F2-i" entry and
			// written at slot i, so memory use stays at one block.
			for (int i = 0; i < blockNums[2]; i++) {
				String indexInfo = "F3-F2-" + i;
				this.WnmrIn.read3DPartFidSpetrumInNmrFile(nmrFile, "/fid",
						indexInfo, inFidData, false, null, false);
				writer.write3DPartFid(accessFile, inFidData, ByteOrder.BIG_ENDIAN, this.dataVendor, blockNums, i);
			}
		} catch (Exception e) {
			this.log.error("Failed to exportAllFid.");
			this.log.error(e.getMessage());
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
				if (accessFile != null) {
					accessFile.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Rotates the real and imaginary arrays of every trace by the same number of points.
	 */
	private void shiftPoints(AbstractFidSpectrumData data, int sfidp) {
		for (Trace trace : data.getTraces()) {
			shift(trace.getRealData(), sfidp);
			shift(trace.getImagData(), sfidp);
		}
	}

	/**
	 * Rotates the array in place: positive points move elements left, negative move them right.
	 * For {1,2,3,4,5}, points 2 gives {3,4,5,1,2} and -2 gives {4,5,1,2,3}.
	 */
	private void shift(float[] data, int points) {
		int l = data.length;
		if (l == 0) {
			return;
		}
		int p = Math.abs(points);
		// Counts larger than the length are reduced modulo the length, so 7 on length 5 acts as 2.
		// A count equal to the length is kept, and the three copies then leave the array
		// unchanged.
		if (p > l) {
			p %= l;
		}
		if (p == 0) {
			return;
		}
		float[] temp = new float[p];
		if (points > 0) {
			System.arraycopy(data, 0, temp, 0, p);
			System.arraycopy(data, p, data, 0, l - p);
			System.arraycopy(temp, 0, data, l - p, p);
		} else {
			System.arraycopy(data, l - p, temp, 0, p);
			System.arraycopy(data, 0, data, p, l - p);
			System.arraycopy(temp, 0, data, 0, p);
		}
	}

	/**
	 * Creates an empty file, or truncates an existing one, in the given directory; errors are
	 * printed and not thrown.
	 */
	private void crateFile(File file, String fileName) {
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(file.getAbsolutePath() + "/" + fileName,
					"UTF-8");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}

	}

	/**
	 * Applies direct-dimension processing and spectrum reversal to the workspace fid, then updates
	 * rp and lp in procpar for 1D reversal and for 2D echo-antiecho or TPPI data. Other 2D
	 * acquisition modes leave the phase values as converted. It needs procpar to exist already.
	 */
	private void processFidData(File savePath, WorkSpace inWks) {
		log.debug("start to process fid data");
		if ((savePath == null) || (inWks == null)) {
			log.error("save path or input workspace is null");
			return;
		}
		FidData inFidData = preProcessDirectDimData(inWks);
		if (inWks.getDimension() == CommonStruct.Dimension.DIM_1) {
			boolean isReverse = processSpecReverse(inWks);
			if (isReverse) {
				updateRpAndLpValueForReverse(savePath.getAbsolutePath());
			}

		} else if (inWks.getDimension() == CommonStruct.Dimension.DIM_2) {
			boolean isReverse = processSpecReverse(inWks);
			Parameter acquModeParam = inWks
					.getParameter(CommonStruct.ParaStatus.STATUS,
							CommonStruct.ParaType.ACQU, "acqmode1");
			String acqmode1 = acquModeParam.getStringValue();
			if (acqmode1 != null) {
				CommonStruct.AcquMode acquMode = CommonStruct.AcquMode
						.getEnumValue(acqmode1);
				Parameter zphParam = inWks
						.getParameter(CommonStruct.ParaStatus.STATUS,
								CommonStruct.ParaType.PROC, "zph");
				Parameter fphParam = inWks
						.getParameter(CommonStruct.ParaStatus.STATUS,
								CommonStruct.ParaType.PROC, "fph");
				if ((zphParam != null) && (fphParam != null)) {
					// With zph=10 and fph=20, rp is 10+20+270=300. When reversed, rp becomes
					// 450-10-20=420 and lp is set to 20.
					if (acquMode == CommonStruct.AcquMode.ECHOANTIECHO) {
						try {
							float addPH = 270.0F;
							double mixLp = fphParam.getDoubleValue();
							double mixRp = zphParam.getDoubleValue() + mixLp
									+ addPH;
							if (isReverse) {
								mixRp = 180.0F + addPH
										- zphParam.getDoubleValue() - mixLp;
								updateParameterValue("lp", String.valueOf(mixLp), savePath.getAbsolutePath());
							}
							updateParameterValue("rp", String.valueOf(mixRp), savePath.getAbsolutePath());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (acquMode == CommonStruct.AcquMode.TPPI) {
						try {
							double mixRp = 0.0D;
							double mixLp = 0.0D;
							// Without reversal, every even-index trace (0, 2, 4, ...) is negated
							// and rp gets an extra 180 degrees. With reversal, the traces are
							// kept, lp is set to fph and rp is -zph-fph; for zph=10 and fph=20
							// that gives rp=-30.
							if (!isReverse) {
								Trace[] traces = inFidData.getTraces();
								for (int i = 0; i < traces.length; i += 2) {
									Trace trace = traces[i];
									float[] realData = trace.getRealData();
									float[] imagData = trace.getImagData();
									for (int j = 0; j < realData.length; j++) {
										realData[j] = -realData[j];
										imagData[j] = -imagData[j];
									}
									trace.setTraceData(realData, imagData);
								}
								mixRp = zphParam.getDoubleValue()
										+ fphParam.getDoubleValue() + 180.0D;
							} else {
								mixLp = fphParam.getDoubleValue();
								mixRp = zphParam.getDoubleValue() * -1.0D
										- mixLp;
								updateParameterValue("lp", String.valueOf(mixLp), savePath.getAbsolutePath());
							}
							updateParameterValue("rp", String.valueOf(mixRp), savePath.getAbsolutePath());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (acquMode != CommonStruct.AcquMode.STATESTPPI) {
					}
				}
			}
		}
	}

	/**
	 * Negating every imaginary point takes the complex conjugate, which mirrors the spectrum in
	 * frequency. Boolean.valueOf accepts only "true" in any case, so any other text or a missing
	 * parameter means no reversal.
	 */
	private boolean processSpecReverse(WorkSpace inWks) {
		Parameter reverseParam = inWks
				.getParameter(CommonStruct.ParaStatus.STATUS,
						CommonStruct.ParaType.PROC, "reverse");
		if ((reverseParam != null)
				&& (Boolean.valueOf(reverseParam.getStringValue()))) {
			FidData inFidData = inWks.getFidData();
			for (Trace trace : inFidData.getTraceList()) {
				float[] imagData = trace.getImagData();
				for (int i = 0; i < imagData.length; i++) {
					imagData[i] *= -1.0F;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Runs only the listed direct-dimension algorithms on D1 through FTCompositeProcess. It then
	 * replaces the workspace fid's traces with the result, so later reversal and negation act on
	 * the processed data.
	 */
	private FidData preProcessDirectDimData(WorkSpace inWks) {
		String[] algorithms = { "linearprediction", "windowfunction",
				"firstpoint", "fillzero", "groupdelay" };
		FTCompositeProcess process = new FTCompositeProcess(inWks);
		process.setExeAlgNames(algorithms);
		CommonStruct.DimensionType dimType = CommonStruct.DimensionType.D1;
		AbstractFidSpectrumData executeFor1Dim = process
				.executeFor1Dim(dimType);
		FidData inFidData = inWks.getFidData();
		inFidData.setTraces(executeFor1Dim.getTraceList());
		return inFidData;
	}

	/**
	 * Replaces the second token of the line that follows the header whose first token equals
	 * paramValue. For example, with newValue "300.0", a value line "1 0" after an "rp" header
	 * becomes "1 300.0 ". The file is then rewritten with \r\n endings.
	 */
	private void updateParameterValue(String paramValue, String newValue, String savePath) {
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			br = new BufferedReader(new FileReader(savePath + "/procpar"));
			String line = br.readLine();
			StringBuffer sb = new StringBuffer();
			while (line != null) {
				String[] newLine;
				if (line.startsWith(paramValue)) {
					newLine = line.split(" ");
					if (paramValue.equals(newLine[0])) {
						sb.append(line);
						sb.append("\r\n");
						line = br.readLine();
						if (line != null) {
							newLine = line.split(" ");
							newLine[1] = newValue;
							line = "";
							for (String element : newLine) {
								line += element + " ";
							}
						}

					}
				}
				sb.append(line);
				sb.append("\r\n");
				line = br.readLine();
			}
			bw = new BufferedWriter(new FileWriter(savePath + "/procpar"));
			bw.write(sb.toString().toCharArray());
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					br = null;
				}
			}
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					bw = null;
				}
			}
		}
	}
}
