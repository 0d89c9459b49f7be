package com.solrotra.nmr.instrument.smartshim.util;

import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

/**
 * This class is a tool of calling smart shim mapping
 * method.
 *
 */
public class SmartShimMapUtil {

	private static Logger log = LoggerFactory.getLogger(SmartShimMapUtil.class);
	
	/**
	 * Set a directory of shim map as default for future testing.
	 * The map is copied into a "default" directory next to it.
	 * 
	 * @param filepath path of shim map file
	 * @return true - success to set, false - failed to set
	 */
	public static boolean asDefault(String filepath) {
		File file =new File(filepath);
		if (!file.exists()) {
			log.error("filepath is not existed.");
			return false;
		}
		filepath = file.getAbsolutePath();
		// Only absolute paths with a backslash separator are accepted; the parent is the part
		// before the last backslash.
		if (!filepath.contains("\\")) {
			log.error("filepath is invalid");
			return false;
		}
		String path= filepath.substring(0,(filepath.lastIndexOf("\\")));
        // The copy goes to a "default" directory beside the map, e.g. C:\maps\run1 becomes
        // C:\maps/default.
        path = path + "/default";

		try {
			File file2 = new File(path);
			if (!file2.exists()) {
				file2.mkdirs();
			}
			// Overwrite is on, so a map set as default earlier is replaced file by file.
			copyPath(file, file2, true);
			return true;
		} catch (Exception e) {
			log.error("failed to set current field map as default");
			return false;
		}
	}
	
	/**
	 * Recursively copy data from specified directory
	 * 
	 * @param inPath input path
	 * @param outPath output path
	 * @param overWrite true - overwrite exiting file with same name,
	 *            false - abandon copy if file already exists
	 */
	private static void copyPath(File inPath, File outPath, boolean overWrite) {
		if (inPath == null || outPath == null || !inPath.exists()) {
			log.error("inPath == null or outPath==null or inPath is not existed ");
			return;
		}
		// Directories are walked recursively, but every file lands directly in outPath, so the
		// tree is flattened and equal names in different subdirectories overwrite each other.
		if (!inPath.isFile()) {
			File[] inChildFiles = inPath.listFiles();
			// An empty directory is logged and copies nothing; the caller still gets no error.
			if (inChildFiles.length == 0) {
				log.error("inChildFiles length == 0");
				return;
			}
			for (File inChildFile : inChildFiles) {
				copyPath(inChildFile, outPath, overWrite);
			}
		} else {
			if (!outPath.exists() || !outPath.isDirectory()) {
				outPath.mkdirs();
			}
			File outFile = new File(outPath, inPath.getName());
			FileOperator.copyFile(inPath, outFile, overWrite);
		}
	}

	/**
	 * Get 1D shim mapping data
	 * 
	 * @param filepath the directory of gmap1D.txt file
	 * @return a list object stored the data of 1D field map
	 */
	public static List<double[]> getShimMapData(String filepath) {

		BufferedReader reader = null;
		try {
			File file = new File(filepath, "gmap1D.txt");
			if (!file.exists()) {
				log.error("file path " + file.getAbsolutePath() + " is not existed");
				return null;
			}
			reader = new BufferedReader(new FileReader(file));
			String line = "";
			List<String> strings = new LinkedList<>();
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				String value = line.trim();
				strings.add(value);
			}
			// The first 7 lines are a header, so at least 8 lines are needed for one data row; a
			// file of 10 lines yields 3 rows.
			if (strings.size() <= 7) {
				log.error("field map data is invalid");
				return null;
			}

			// data rows start after the first 7 lines
			List<double[]> shimList = new ArrayList<>();
			for (int i = 0; i < strings.size() - 7; i++) {
				// Each row is comma-separated numbers; one bad value makes the whole read return
				// null.
				String[] data = strings.get(i + 7).split(",");
				double[] ddata = new double[data.length];
				for (int j = 0; j < data.length; j++) {
					ddata[j] = Double.parseDouble(data[j]);
				}
				shimList.add(ddata);
			}
			return shimList;
		} catch (Exception e) {
			log.error("failed to read shim field map.");
			return null;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
	
	/**
	 * This method find the maximum value in the array of field map
	 * 
	 * @param fieldMapData the data of filed map which type is a list object
	 * @return the maximum value in the array
	 */
	public static double getMaxAbsMapData(List<double[]> fieldMapData) {
		// Returns -1.0 for null or empty input, so callers can tell "no data" from an all-zero map
		// (0.0).
		double maxvalue = -1.0;
		if (fieldMapData == null || fieldMapData.isEmpty()) {
			return maxvalue;
		}
		for (int i = 0; i < fieldMapData.size(); i++) {
			int fidpoint = fieldMapData.get(i).length;
			double[] data = fieldMapData.get(i);
			for (int j = 0; j < fidpoint; j++) {
				if (Math.abs(data[j]) > maxvalue) {
					maxvalue = Math.abs(data[j]);
				}
			}
		}
		return maxvalue;
	}

	/**
	 * Calculate the value used for illustrate on the graphic field
	 * 
	 * @param fieldMapData the data of filed map which type is a list object
	 * @return a list object stored the data of field map
	 */
	public static List<double[]> calShowMapData(List<double[]> fieldMapData) {
		// Null input gives an empty list, not null, so getShowMapData never returns null.
		List<double[]> showMapData = new ArrayList<>();
		double max = -1.0;
		if (fieldMapData != null) {
			// Holds each row's peak absolute value, while max tracks the peak over all rows.
			double[] maxValueArray = new double[fieldMapData.size()];
			for (int i = 0; i < fieldMapData.size(); i++) {
				int fidpoint = fieldMapData.get(i).length;
				double[] data = fieldMapData.get(i);
				for (int j = 0; j < fidpoint; j++) {
					if (Math.abs(data[j]) > max) {
						max = Math.abs(data[j]);
					}
					if (Math.abs(data[j]) > maxValueArray[i]) {
						maxValueArray[i] = Math.abs(data[j]);
					}
				}
			}
			for (int m = 0; m < fieldMapData.size(); m++) {
				int fidpoint = fieldMapData.get(m).length;
				double[] datas = new double[fidpoint];
				for (int n = 0; n < fidpoint; n++) {

					// Each row is scaled so its own peak equals the global peak, e.g. row peaks 2
					// and 4 give factors 2 and 1; signs are kept.
					datas[n] = maxValueArray[m] == 0 ? 0.0 : fieldMapData.get(m)[n] * max / maxValueArray[m];
				}
				showMapData.add(datas);
			}
		} else {
			log.error(" field map data is null");
		}

		return showMapData;
	}

	/**
	 * Get 1D shim mapping data scaled for display
	 * 
	 * @param path the directory of gmap1D.txt file
	 * @return a list object stored the data of 1D field map
	 */
	public static List<double[]> getShowMapData(String path) {

		List<double[]> fieldMapData = getShimMapData(path);

		return calShowMapData(fieldMapData);
	}

	/**
	 * 
	 * This method transform the value from string type
	 * to double type.
	 * @param gmap1dData the origin data of 1D field map
	 * @return the transformed value of field map which type is a list object
	 */
	public static List<double[]> transform2ShowMapData(String[] gmap1dData) {
		if (gmap1dData == null || gmap1dData.length == 0) {
			return null;
		} else {
			List<double[]> fieldMapData = new ArrayList<>();
			try {
				for (int i = 0; i < gmap1dData.length; i++) {
					// Unlike getShimMapData, no header lines are skipped; every entry must be a
					// data row.
					String[] data = gmap1dData[i].split("\\,");
					double[] ddata = new double[data.length];
					for (int j = 0; j < data.length; j++) {
						ddata[j] = Double.parseDouble(data[j]);
					}
					fieldMapData.add(ddata);
				}

			} catch (Exception e) {
				// Any value that is not a number discards all rows and returns null.
				return null;
			}
			return calShowMapData(fieldMapData);
		}
	}
}
