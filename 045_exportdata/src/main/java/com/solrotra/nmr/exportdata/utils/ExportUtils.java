/*
 * Writes the FID and spectrum data of a workspace to delimited text files, and checks beforehand
 * whether a workspace or .nmr file can be exported as CSV or TXT. exportNmr2CSVTXTFile is the
 * entry point: it checks its arguments, creates the target folder and picks the 1D or 2D routine
 * by dimension. That routine calls a merged writer for the spectrum, then for the FID, and finally
 * writes parameter files through the Bruker data writer. Each merged writer names its file through
 * getExportFileMerged and derives an axis from the acqtime, sw, sw1, reffrq and reffrq1
 * parameters. It reports a failed write by throwing IllegalStateException, which the dispatcher
 * turns into false. The split writers export only the real or only the imaginary part, to files
 * named by getExportFile.
 */
package com.solrotra.nmr.exportdata.utils;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.extender.helper.ExportParty3Manager;
import com.solrotra.nmr.io.interfaces.IDataOut;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.slf4j.Logger;

public class ExportUtils {

	private static final Logger log = LoggerFactory.getLogger("DataIO");
	/**
	 * Suffixes added to the base name: FID or SPEC on every data file, REAL or IMAG only on split
	 * files; exportBrukerParamFiles strips FID or SPEC off again.
	 */
	private static final String SUFFIX_FID = "-FID";
	private static final String SUFFIX_SPEC = "-SPEC";
	private static final String SUFFIX_REAL = "-REAL";
	private static final String SUFFIX_IMAG = "-IMAG";
	private static final String CSV_EXTENSION = ".csv";
	private static final String TXT_EXTENSION = ".txt";

	/**
	 * Deletes the file, or the folder with all its content.
	 */
	public static boolean deleteFile(File input) {
	    // A null or nonexistent file counts as already deleted, so the result is true.
	    if (input != null && input.exists()) {
	        // Children are deleted depth-first before the directory itself, because File.delete
	        // fails on a non-empty directory; the first child that cannot be deleted stops the
	        // walk and leaves its remaining siblings in place.
	        if (input.isDirectory()) {
	            File[] childFiles = input.listFiles();
	            // listFiles gives null when the directory cannot be read; the directory delete is
	            // then still attempted.
	            if (childFiles != null) {
	                for (File childFile : childFiles) {
	                    if (!deleteFile(childFile)) {
	                        return false;
	                    }
	                }
	            }
	        }
	        boolean deleted = input.delete();
	        if (!deleted) {
	            // Only the innermost failure shows this dialog, because each ancestor returns
	            // false at the child check before reaching its own delete.
	            MessageDialog.openError(null, "Error", "Failed to delete " + input.getAbsolutePath());
	        }
	        return deleted;
	    } else {
	        return true;
	    }
	}
	
	/**
	 * checkParamIsNull
	 */
	private static boolean validateParams(Object... params) {
		// Stops at the first null; the logged message does not say which argument it was.
		for (Object param : params) {
			if (param == null) {
				log.error("Input param cannot be null!");
				return false;
			}
		}
		return true;
	}

	/**
	 * getFidSpectrumData
	 */
	private static AbstractFidSpectrumData getFidSpectrumData(WorkSpace workspace, boolean isFID) {
		// Casts the requested FID or spectrum object to the shared base type so the writers read
		// traces the same way; a null from the workspace passes through to the callers' null
		// checks.
		return isFID ? (AbstractFidSpectrumData) workspace.getFidData() : (AbstractFidSpectrumData) workspace.getSpectrumData();
	}

	public static boolean checkNmrDataValid(CommonStruct.DataVendor dataVendor, File file) {
        // Only CSV and TXT exports are checked; every other vendor passes before the file is even
        // looked at.
        if ((dataVendor != CommonStruct.DataVendor.CSV) && dataVendor != CommonStruct.DataVendor.TXT) return true;
        if (!file.exists()) {
            log.error("the nmrfile isn't exist");
            return false;
        }
        try {
            WnmrIn wnmrIn = new WnmrIn();
            // The whole workspace is loaded, with the given empty-string and false arguments, only
            // to run the workspace check below; it is not kept.
            WorkSpace workSpace = wnmrIn.readWorkSpaceInNmrFile(file, "", "", false, false);
            return checkNmrDataValid(dataVendor, workSpace);
        } catch (HDFException e) {
            log.error("read nmrFile error: {}", e.getMessage());
            return false;
        }
    }

	/**
	 * Workspace form of the check; the file overload ends up here after loading.
	 */
	public static boolean checkNmrDataValid(CommonStruct.DataVendor dataVendor, WorkSpace workSpace) {
        if ((dataVendor != CommonStruct.DataVendor.CSV) && dataVendor != CommonStruct.DataVendor.TXT) return true;
        if (workSpace == null) {
			log.error("the workspace is null");
			return false;
		}
        String msg;
		// 3D is refused; 1D and 2D go on to the data check.
		if (CommonStruct.Dimension.DIM_3 == workSpace.getDimension()) {
			msg = "Only 1&2 dimension is supported currently!";
            log.error(msg);
            // The message goes both to the slf4j logger and to NMRLog.
            NMRLog.error(msg);
			return false;
		}
		SpectrumData spectrumData = workSpace.getSpectrumData();
		FidData fidData = workSpace.getFidData();
		// FID and spectrum must both be present, even though the caller may later export only one
		// of them.
		if (spectrumData == null || fidData == null) {
			msg = "No FID or Spectrum data!";
            log.error(msg);
            NMRLog.error(msg);
			return false;
		}
		return true;
	}
	
	/**
	 * exportNmr2CSVTXTFile
	 */
	public static boolean exportNmr2CSVTXTFile(String saveDir, String fileName, CommonStruct.DataVendor fileType, boolean exportSpec, boolean exportFid, WorkSpace activeWorkSpace) {
		// fileType must be non-null here, while the 1D and 2D helpers check only the other three
		// arguments.
		if (!validateParams(saveDir, fileName, fileType, activeWorkSpace)) {
			return false;
		}

		File parentFile = new File(saveDir);
		if (!parentFile.exists()) {
			// Missing intermediate folders are created as well.
			parentFile.mkdirs();
		}
		CommonStruct.Dimension dimension = activeWorkSpace.getDimension();
		if (CommonStruct.Dimension.DIM_1 == dimension) {
			return export1DNmrData2CSVTXTFile(saveDir, fileName, fileType, exportSpec, exportFid, activeWorkSpace);
		} else if (CommonStruct.Dimension.DIM_2 == dimension) {
			return export2DNmrData2CSVTXTFile(saveDir, fileName, fileType, exportSpec, exportFid, activeWorkSpace);
		} else {
			// Any dimension other than 1D and 2D is logged and reported as false.
			log.error("Dimension3 is not supported!");
		}
		return false;
    }
	
	/**
	 * export1DNmrData2CSVTXTFile
	 */
	private static boolean export1DNmrData2CSVTXTFile(String saveDir, String fileName, CommonStruct.DataVendor fileType,
			boolean exportSpec, boolean exportFid, WorkSpace activeWorkSpace) {
		if (!validateParams(saveDir, fileName, activeWorkSpace)) {
			return false;
		}
		try {
			// The spectrum is written before the FID; if the spectrum write throws, the FID file
			// is not attempted.
			if (exportSpec) {
				export1DNmrDataMerged(saveDir, fileName, fileType, activeWorkSpace, false);
			}
			if (exportFid) {
				export1DNmrDataMerged(saveDir, fileName, fileType, activeWorkSpace, true);
			}
		} catch (IllegalStateException e) {
			// Only write errors reach this catch. A missing data set, an unreadable axis parameter
			// or a file that cannot be created make the merged writer return quietly, and this
			// method then still returns true. Returning here also skips the parameter files.
			return false;
		}
		// Parameter files are written even when neither exportSpec nor exportFid is set. The
		// method returns false when writing a data file failed.
		exportBrukerParamFiles(saveDir, fileName, activeWorkSpace);
		return true;
	}

	/**
	 * export2DNmrData2CSVTXTFile
	 */
	private static boolean export2DNmrData2CSVTXTFile(String saveDir, String fileName, CommonStruct.DataVendor fileType,
			boolean exportSpec, boolean exportFid, WorkSpace activeWorkSpace) {
		if (!validateParams(saveDir, fileName, activeWorkSpace)) {
			return false;
		}
		try {
			// The order and failure handling match the 1D path; only the merged writer differs.
			if (exportSpec) {
				export2DNmrDataMerged(saveDir, fileName, fileType, activeWorkSpace, false);
			}
			if (exportFid) {
				export2DNmrDataMerged(saveDir, fileName, fileType, activeWorkSpace, true);
			}
		} catch (IllegalStateException e) {
			return false;
		}
		
		exportBrukerParamFiles(saveDir, fileName, activeWorkSpace);
		return true;
	}
	
	
	
	private static void exportBrukerParamFiles(String saveDir, String csvFileName, WorkSpace activeWorkSpace) {
		if (saveDir == null || csvFileName == null || activeWorkSpace == null) {
			return;
		}
		String baseFileName = csvFileName;
		// Strips the extension only when it is .csv or .txt, then at most one -FID or -SPEC
		// suffix. For example, "sample-SPEC.csv" becomes "sample", while "sample.dat" stays
		// "sample.dat".
		if (baseFileName.endsWith(CSV_EXTENSION) || baseFileName.endsWith(TXT_EXTENSION)) {
			baseFileName = baseFileName.substring(0, baseFileName.lastIndexOf('.'));
		}
		if (baseFileName.endsWith(SUFFIX_FID)) {
			baseFileName = baseFileName.substring(0, baseFileName.length() - SUFFIX_FID.length());
		} else if (baseFileName.endsWith(SUFFIX_SPEC)) {
			baseFileName = baseFileName.substring(0, baseFileName.length() - SUFFIX_SPEC.length());
		}
		// Parameter files always go through the Bruker writer, whatever the data format, and it
		// receives the stripped base name.
		IDataOut dataWriter = ExportParty3Manager.getInstance().getDataWriter(CommonStruct.DataVendor.BRUKER);
		dataWriter.exportParamsForCSVTXT(new File(saveDir), activeWorkSpace, baseFileName);
	}
	
	/**
	 * export1DNmrData2CSVFile
	 */
	private static void export1DNmrData2CSVFile(String saveDir, String filename, WorkSpace activeWorkSpace, boolean isFID, boolean isReal) {
		// 获取FID/SpectrumData,以及对应的数据
		AbstractFidSpectrumData fidSpecdata = getFidSpectrumData(activeWorkSpace, isFID);

		// A missing data object or one with no traces writes nothing and creates no file, because
		// the file is only created below.
		if (fidSpecdata == null || fidSpecdata.getTraceNum() == 0) {
			return;
		}
		File dataFile = getExportFile(saveDir, filename, isFID, isReal);
		if (dataFile == null) {
			return;
		}

		// The length of trace 0's real array sets the row count for every trace.
		float[] realData = fidSpecdata.getTrace(0).getRealData();
		double startIndex = 0; // SpectrumX轴fh-》fl,索引增大，频率减小
		double indexFactor = 0; // 索引转换成频率/时间的值
		ParameterSet statusAcqu = activeWorkSpace.getParameterSet("acquparas");
		if (isFID) {
			try {
				double acqtime = statusAcqu.getParameter("acqtime").getDoubleValue();
				// Spreading acqtime over length minus 1 steps puts the first point at 0 and the
				// last at acqtime; for example, 1.0 s and 1001 points give a step of 0.001 s.
				indexFactor = acqtime / (realData.length - 1);
			} catch (Exception e) {
				log.error("Failed to read acqtime param: {}", e.getMessage());
				return;
			}
		} else {
			ParameterSet statusProc = activeWorkSpace.getParameterSet("procparas");
			try {			
				double sw = statusAcqu.getParameter("sw").getDoubleValue();
				// The axis descends from reffrq across a total width of sw. For example, reffrq
				// 10, sw 12 and 1201 points give a step of -0.01, so the last point is -2.
				startIndex = statusProc.getParameter("reffrq").getDoubleValue(0);
				indexFactor = -sw / (realData.length - 1);
			} catch (Exception e) {
				log.error("Failed to read sw or reffrq param: {}", e.getMessage());
				return;
			}
		}

		// 到此为止，startIndex和indexFactor计算完毕，接下来可以开始写入数据
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(dataFile))) {
			// One column for the axis plus one per trace; the array is reused for every row.
			String[] data = new String[fidSpecdata.getTraceNum() + 1]; // 存储数据的字符串数组

			for (int i = 0; i < realData.length; i++) {
				data[0] = String.valueOf(startIndex + indexFactor * i); // 计算X轴值
				for (int j = 0; j < fidSpecdata.getTraceNum(); j++) {
					Trace trace = fidSpecdata.getTrace(j);
					// isReal picks one part, so the real and imaginary parts end up in separate
					// files named by getExportFile.
					float[] rowData = isReal ? trace.getRealData() : trace.getImagData();
					data[j + 1] = String.valueOf(rowData[i]);
				}
				writer.write(String.join(",", data));
				writer.newLine();
			}
		} catch (Exception e) {
			// Errors are only logged; unlike the merged writers, nothing is thrown to the caller.
			log.error("Failed to write to csv file: {}", e.getMessage(), e);
		}
	}
	
	/**
	 * export2DNmrData2CSVFile
	 */
	private static void export2DNmrData2CSVFile(String saveDir, String filename, WorkSpace activeWorkSpace, boolean isFID, boolean isReal) { 
		// 获取FID/SpectrumData,以及对应的数据
		AbstractFidSpectrumData fidSpecdata = getFidSpectrumData(activeWorkSpace, isFID);

		if (fidSpecdata == null || fidSpecdata.getTraceNum() == 0) {
			return;
		}
		File dataFile = getExportFile(saveDir, filename, isFID, isReal);
		if (dataFile == null) {
			return;
		}

		float[] realData = fidSpecdata.getTrace(0).getRealData();
		int traceNum = fidSpecdata.getTraceNum();
		int dataLen = realData.length;
		// 获取相关参数
		ParameterSet statusAcqu = activeWorkSpace.getParameterSet("acquparas");
		if (isFID) {
			try {
				double acqtime = statusAcqu.getParameter("acqtime").getDoubleValue();
				double indexFactor = acqtime / (dataLen - 1);
				try (BufferedWriter writer = new BufferedWriter(new FileWriter(dataFile))) {
					String[] data = new String[2]; // 存储数据的字符串数组
					// All traces are chained into one two-column series: row i takes trace i /
					// dataLen, point i % dataLen, and the time keeps growing across traces. For
					// example, with dataLen 512, row 513 is trace 1, point 1, at 513 steps.
					for (int i = 0; i < dataLen * traceNum; i++) {
						data[0] = String.valueOf(indexFactor * i); // 计算X轴值
						Trace trace = fidSpecdata.getTrace(i / dataLen);
						float[] rowData = isReal ? trace.getRealData() : trace.getImagData();
						data[1] = String.valueOf(rowData[i % dataLen]);
						writer.write(String.join(",", data));
						writer.newLine();
					}
				} catch (Exception e) {
					log.error("Failed to write to csv file: {}", e.getMessage(), e);
				}
			} catch (Exception e) {
				log.error("Failed to read acqtime param: {}", e.getMessage());
			}
		} else {
			ParameterSet statusProc = activeWorkSpace.getParameterSet("procparas");
			double sw, reffrq, sw1, reffrq1;
			try {
				sw = statusAcqu.getParameter("sw").getDoubleValue();
				reffrq = statusProc.getParameter("reffrq").getDoubleValue();
				sw1 = statusAcqu.getParameter("sw1").getDoubleValue();
				reffrq1 = statusProc.getParameter("reffrq1").getDoubleValue();
			} catch (Exception e) {
				log.error("Failed to read sw or reffrq param: {}", e.getMessage());
				return;
			}
			// 计算
			double index2PPMFactorF2 = sw / (dataLen - 1);
			double index2PPMFactorF1 = sw1 / (traceNum - 1);
			
			// 写入ppm
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(dataFile))) {
				// The first row is an axis header: a blank corner cell, then the F2 ppm of each
				// column.
				String[] ppmF2 = new String[dataLen + 1]; // 存储数据的字符串数组
				ppmF2[0] = " ";
				for (int i = 0; i < dataLen; i++) {
					ppmF2[i + 1] = String.valueOf(reffrq - index2PPMFactorF2 * i); // 计算X轴值
				}
				writer.write(String.join(",", ppmF2));
				writer.newLine();
				
				// 写入数据
				String[] data = new String[dataLen + 1]; // 存储数据的字符串数组
				// Each trace becomes one row led by its F1 ppm, giving a grid of traceNum rows by
				// dataLen columns.
				for (int i = 0; i < traceNum; i++) {
					Trace trace = fidSpecdata.getTrace(i);
					float[] rowData = isReal ? trace.getRealData() : trace.getImagData();
					data[0] = String.valueOf(reffrq1 - index2PPMFactorF1 * i);
					for (int j = 0; j < rowData.length; j++) {
						data[j + 1] = String.valueOf(rowData[j]);
					}
					writer.write(String.join(",", data));
					writer.newLine();
				}
			} catch (Exception e) {
				log.error("Failed to write to csv file: {}", e.getMessage(), e);
			}
		}

	}
	
	/**
	 * export1DNmrDataMerged - Export merged real and imaginary data to single file
	 */
	private static void export1DNmrDataMerged(String saveDir, String filename, CommonStruct.DataVendor fileType, WorkSpace activeWorkSpace, boolean isFID) {
		// Get FID/SpectrumData
		AbstractFidSpectrumData fidSpecdata = getFidSpectrumData(activeWorkSpace, isFID);
		
		if (fidSpecdata == null || fidSpecdata.getTraceNum() == 0) {
			return;
		}
		
		File dataFile = getExportFileMerged(saveDir, filename, fileType, isFID);
		if (dataFile == null) {
			return;
		}
		
		// Delimiter for the file format
		String delimiter = (fileType == CommonStruct.DataVendor.TXT) ? "\t" : ",";
		
		float[] realData = fidSpecdata.getTrace(0).getRealData();
		double startIndex = 0;
		double indexFactor = 0;
		ParameterSet statusAcqu = activeWorkSpace.getParameterSet("acquparas");
		
		if (isFID) {
			try {
				double acqtime = statusAcqu.getParameter("acqtime").getDoubleValue();
				indexFactor = acqtime / (realData.length - 1);
			} catch (Exception e) {
				log.error("Failed to read acqtime param: {}", e.getMessage());
				return;
			}
		} else {
			ParameterSet statusProc = activeWorkSpace.getParameterSet("procparas");
			try {
				double sw = statusAcqu.getParameter("sw").getDoubleValue();
				startIndex = statusProc.getParameter("reffrq").getDoubleValue(0);
				indexFactor = -sw / (realData.length - 1);
			} catch (Exception e) {
				log.error("Failed to read sw or reffrq param: {}", e.getMessage());
				return;
			}
		}
		
		// Write merged data with header
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(dataFile))) {
			int traceNum = fidSpecdata.getTraceNum();
			
			// Write header row
			String xLabel = isFID ? "Time(s)" : "Chemical Shift(ppm)";
			// The axis label is followed by a Real Part and Imaginary Part pair per trace, so 2
			// traces give 5 columns.
			String[] headerRow = new String[1 + traceNum * 2];
			headerRow[0] = xLabel;
			for (int j = 0; j < traceNum; j++) {
				headerRow[1 + j * 2] = "Real Part";
				headerRow[1 + j * 2 + 1] = "Imaginary Part";
			}
			writer.write(String.join(delimiter, headerRow));
			writer.newLine();
			
			// Write data
			String[] data = new String[1 + traceNum * 2];
			
			// The row count comes from trace 0. A shorter real or imaginary array in any trace
			// throws inside the loop; the catch below then logs and reports the failure, and the
			// lines already written stay in the file.
			for (int i = 0; i < realData.length; i++) {
				// The same axis value is computed for every trace in the row, so the traces share
				// one axis column.
				data[0] = String.valueOf(startIndex + indexFactor * i);
				
				for (int j = 0; j < traceNum; j++) {
					Trace trace = fidSpecdata.getTrace(j);
					data[1 + j * 2] = String.valueOf(trace.getRealData()[i]);
					data[1 + j * 2 + 1] = String.valueOf(trace.getImagData()[i]);
				}
				
				writer.write(String.join(delimiter, data));
				writer.newLine();
			}
		} catch (Exception e) {
			log.error("Failed to write merged data file: {}", e.getMessage(), e);
			// Wrapping the error in IllegalStateException is how the dispatcher learns of the
			// failure; try-with-resources has already closed the writer before this catch runs.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * export2DNmrDataMerged - Export merged real and imaginary data for 2D NMR to single file
	 */
	private static void export2DNmrDataMerged(String saveDir, String filename, CommonStruct.DataVendor fileType, WorkSpace activeWorkSpace, boolean isFID) {
		// Get FID/SpectrumData
		AbstractFidSpectrumData fidSpecdata = getFidSpectrumData(activeWorkSpace, isFID);
		
		if (fidSpecdata == null || fidSpecdata.getTraceNum() == 0) {
			return;
		}
		
		File dataFile = getExportFileMerged(saveDir, filename, fileType, isFID);
		if (dataFile == null) {
			return;
		}
		
		// Delimiter for the file format
		String delimiter = (fileType == CommonStruct.DataVendor.TXT) ? "\t" : ",";
		
		float[] realData = fidSpecdata.getTrace(0).getRealData();
		int traceNum = fidSpecdata.getTraceNum();
		int dataLen = realData.length;
		
		ParameterSet statusAcqu = activeWorkSpace.getParameterSet("acquparas");
		
		if (isFID) {
			// Handle 2D FID data
			try {
				double acqtime = statusAcqu.getParameter("acqtime").getDoubleValue();
				double indexFactor = acqtime / (dataLen - 1);
				
				try (BufferedWriter writer = new BufferedWriter(new FileWriter(dataFile))) {
					// Header row
					String[] headerRow = new String[3];
					headerRow[0] = "Time(s)";
					headerRow[1] = "Real Part";
					headerRow[2] = "Imaginary Part";
					writer.write(String.join(delimiter, headerRow));
					writer.newLine();
					
					// Data
					String[] data = new String[3];
					
					// Same chaining as the split 2D FID writer: row i reads trace i / dataLen at
					// point i % dataLen, with real and imaginary side by side.
					for (int i = 0; i < dataLen * traceNum; i++) {
						data[0] = String.valueOf(indexFactor * i);
						Trace trace = fidSpecdata.getTrace(i / dataLen);
						data[1] = String.valueOf(trace.getRealData()[i % dataLen]);
						data[2] = String.valueOf(trace.getImagData()[i % dataLen]);
						writer.write(String.join(delimiter, data));
						writer.newLine();
					}
				} catch (Exception e) {
					log.error("Failed to write merged 2D FID file: {}", e.getMessage(), e);
					throw new IllegalStateException(e);
				}
			} catch (IllegalStateException e) {
				throw e;
			} catch (Exception e) {
				// An acqtime failure is only logged, and the method returns normally, so the
				// caller still reports success.
				log.error("Failed to read acqtime param: {}", e.getMessage());
			}
		} else {
			// Handle 2D Spectrum data
			ParameterSet statusProc = activeWorkSpace.getParameterSet("procparas");
			double sw, reffrq, sw1, reffrq1;
			
			try {
				sw = statusAcqu.getParameter("sw").getDoubleValue();
				reffrq = statusProc.getParameter("reffrq").getDoubleValue();
				sw1 = statusAcqu.getParameter("sw1").getDoubleValue();
				reffrq1 = statusProc.getParameter("reffrq1").getDoubleValue();
			} catch (Exception e) {
				log.error("Failed to read sw or reffrq param: {}", e.getMessage());
				return;
			}
			
			double index2PPMFactorF2 = sw / (dataLen - 1);
			double index2PPMFactorF1 = sw1 / (traceNum - 1);
			
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(dataFile))) {
				// F2 axis header (chemical shift with real/imaginary labels)
				String[] titleRow = new String[1 + dataLen * 2];
				titleRow[0] = "Chemical Shift(ppm)";
				for (int i = 0; i < dataLen; i++) {
					titleRow[1 + i * 2] = "Real Part";
					titleRow[1 + i * 2 + 1]  = "Imaginary Part";
				}
				writer.write(String.join(delimiter, titleRow));
				writer.newLine();
				
				// F2 axis data (same values for both real and imaginary)
				String[] ppmF2 = new String[1 + dataLen * 2]; 
				// The escaped backslash writes a single backslash, labelling the corner cell
				// between the F1 row axis and the F2 column axis.
				ppmF2[0] = "F1\\F2";
				// With reffrq 10, sw 12 and dataLen 1201, column pair k holds 10 − 0.01k in both
				// of its cells.
				for (int i = 0; i < dataLen; i++) {
					String ppmValue = String.valueOf(reffrq - index2PPMFactorF2 * i);
					ppmF2[1 + i * 2] = ppmValue;  // Real part
					ppmF2[1 + i * 2 + 1] = ppmValue;  // Imaginary part (same value)
				}
				writer.write(String.join(delimiter, ppmF2));
				writer.newLine();
				
				// Write data
				String[] data = new String[1 + dataLen * 2];
				
				for (int i = 0; i < traceNum; i++) {
					Trace trace = fidSpecdata.getTrace(i);
					// Each row starts with its F1 ppm, then the real and imaginary values of every
					// F2 point in pairs.
					data[0] = String.valueOf(reffrq1 - index2PPMFactorF1 * i);
					
					for (int j = 0; j < dataLen; j++) {
						data[1 + j * 2] = String.valueOf(trace.getRealData()[j]);
						data[1 + j * 2 + 1] = String.valueOf(trace.getImagData()[j]);
					}
					
					writer.write(String.join(delimiter, data));
					writer.newLine();
				}
			} catch (Exception e) {
				log.error("Failed to write merged 2D Spec file: {}", e.getMessage(), e);
				throw new IllegalStateException(e);
			}
		}
	}
	
	/**
	 * getExportFileMerged - Get the merged export file for Real+Imag data
	 */
	private static File getExportFileMerged(String saveDir, String fileName, CommonStruct.DataVendor fileType, boolean isFID) {
		if (saveDir == null || saveDir.isEmpty() || fileName == null || fileName.isEmpty()) {
			return null;
		}
		
		// The default extension applies only when the name has no dot; otherwise the typed
		// extension is kept. For example, "run.dat" with TXT gives a tab-delimited "run-SPEC.dat",
		// while "run" gives "run-SPEC.txt".
		String defaultExtension = (fileType == CommonStruct.DataVendor.TXT) ? TXT_EXTENSION : CSV_EXTENSION;
		int dotIndex = fileName.lastIndexOf(".");
		String extension = defaultExtension;
		if (dotIndex >= 0) {
			extension = fileName.substring(dotIndex);
			fileName = fileName.substring(0, dotIndex);
		}
		// Add FID/SPEC suffix only (no REAL/IMAG suffix for merged data)
		fileName += isFID ? SUFFIX_FID : SUFFIX_SPEC;
		File file = new File(saveDir, fileName + extension);
		try {			
			// An existing file is reused; the FileWriter opened later truncates and overwrites it.
			if (!file.exists()) {
				file.createNewFile();
			}
			return file;
		} catch (IOException e) {
			log.error("Failed to create export file: {}", file.getAbsolutePath());
		}
		// A null return makes the merged writers skip this data set without throwing.
		return null;
	}
	
	/**
	 * getExportFile 
	 */
	private static File getExportFile(String saveDir, String fileName, boolean isFID, boolean isReal) {
		if (saveDir == null || saveDir.isEmpty() || fileName == null || fileName.isEmpty()) {
			return null;
		}
		int dotIndex = fileName.lastIndexOf(".");
		// CSV is the only default here; for example, "run" with isFID false and isReal true
		// becomes "run-SPEC-REAL.csv".
		String extension = CSV_EXTENSION;
		if (dotIndex >= 0) {
			extension = fileName.substring(dotIndex);
			fileName = fileName.substring(0, dotIndex);
		}
		fileName += isFID ? SUFFIX_FID : SUFFIX_SPEC;
		fileName += isReal ? SUFFIX_REAL : SUFFIX_IMAG;
		File file = new File(saveDir, fileName + extension);
		try {			
			if (!file.exists()) {
				file.createNewFile();
			}
			return file;
		} catch (IOException e) {
			log.error("Failed to create export file: {}", file.getAbsolutePath());
		}
		return null;
	}

}
