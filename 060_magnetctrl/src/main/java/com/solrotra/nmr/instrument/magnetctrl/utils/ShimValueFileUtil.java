/*
 * Appends timestamped shim values as UTF-8 lines to shimvalue.txt in the shim folder of the
 * console data directory, and rolls the log over once it grows past 15 MB. checkFile locates or
 * creates the log lazily and caches it in a static field. Each write holds the write lock of a
 * shared read-write lock; when the file is too large, rollingFile zips it into a per-day subfolder
 * under the next free number, and zipCompress then empties the original before the new line is
 * appended.
 */
package com.solrotra.nmr.instrument.magnetctrl.utils;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;

public class ShimValueFileUtil {

	private static File file = null;

	private static ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

	private static final long MAX_FILE_SIZE = 15 * 1024 * 1024;

	private static Logger log = LoggerFactory.getLogger(ShimValueFileUtil.class);


	public static void write(String value) {

		checkFile();

		readWriteLock.writeLock().lock();
		try {
			if (file == null) {
				log.error("Fail to get shimlog file");
				return;
			}
			// 矫枪日志超过固定大小时，按天进行转储
			if (file.length() > MAX_FILE_SIZE) {
				rollingFile();
			}
			// Each line has the form "yyyy-MM-dd HH:mm:ss.SSS - value" followed by CRLF.
			String date = DateUtils.getString(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
			try (OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
				os.write(date + " - " + value);
				os.write("\r\n");
			}
		} catch (Exception e) {
			// Any failure, including one during rollover, is logged and the line is dropped; the
			// finally block still releases the lock.
			log.error("fail to write shim value log, message = " + e.getMessage());
		} finally {
			readWriteLock.writeLock().unlock();
		}
	}

	public static void read() {
		checkFile();
	}

	private static void rollingFile() throws IOException {

		String date = DateUtils.getString(new Date(), "yyyy-MM-dd");
		// One archive folder per calendar day, named yyyy-MM-dd under the shim folder.
		File parentDir = new File(
				SystemPathManager.getConsoleDataPath(NMRGlobal.getInstance().getConsoleVersion()).getAbsolutePath()
						+ "\\shim\\" + date);
		if (!parentDir.exists()) {
			parentDir.mkdir();
		}
		File[] fileList = parentDir.listFiles();
		List<Integer> nums = new ArrayList<Integer>();
		// 转储文件从1开始， 方便按编号区分
		int maxnum = 0;
		if (fileList != null && fileList.length != 0) {
			for (File file : fileList) {
				String name = file.getName();
				// The number is the text between the first '-' and the next '.', e.g.
				// shimvalue-3.txt.zip gives 3; a file name not in this form makes parseInt or the
				// split fail, and write logs the error.
				nums.add(Integer.parseInt(name.split("-")[1].split("\\.")[0]));
			}
			// The new archive takes the highest number plus one, so an empty folder yields
			// shimvalue-1.txt.zip and existing 1 and 3 yield 4.
			maxnum = nums.stream().reduce(Integer::max).get();

		}
		File shimvalueZipFile = new File(parentDir + "\\" + "shimvalue-" + (maxnum + 1) + ".txt.zip");
		zipCompress(shimvalueZipFile, file);

	}

	private static void checkFile() {
		if (file == null) {
			String filePath = SystemPathManager.getConsoleDataPath(NMRGlobal.getInstance().getConsoleVersion())
					.getAbsolutePath() + "\\shim";
			File parentFile = new File(filePath);
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			file = new File(filePath + "\\shimvalue.txt");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					log.error("Failed to create new file");
				}
			}
		}
	}

	private static void zipCompress(File zipSavePath, File sourceFile) {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipSavePath))) {
			compress(zos, sourceFile, sourceFile.getName());
			// The log is emptied only after compress returns without error, so a failed
			// compression leaves its contents in place; this truncates the cached static file
			// rather than sourceFile.
			FileWriter fileWriter = new FileWriter(file);
			fileWriter.write("");
			fileWriter.flush();
			fileWriter.close();
		} catch (Exception e) {
			log.error("Fail to compress file");
		}
	}

	private static void compress(ZipOutputStream zos, File sourceFile, String fileName) throws Exception {
		// Directories recurse with their path as the entry prefix; an empty directory becomes a
		// single entry ending in "/".
		if (sourceFile.isDirectory()) {
			File[] fileList = sourceFile.listFiles();
			if (fileList.length == 0) {
				zos.putNextEntry(new ZipEntry(fileName + "/"));
			} else {
				for (File file : fileList) {
					compress(zos, file, fileName + "/" + file.getName());
				}
			}
		} else {

			if (!sourceFile.exists()) {
				// A missing source produces just a "/" entry.
				zos.putNextEntry(new ZipEntry("/"));
				zos.closeEntry();
			} else {
				zos.putNextEntry(new ZipEntry(fileName));
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(sourceFile);
					byte[] buf = new byte[1024];
					int len;
					while ((len = fis.read(buf)) != -1) {
						zos.write(buf, 0, len);
					}
					zos.closeEntry();
				} catch (Exception e) {
					throw e;
				} finally {
					fis.close();
				}
			}
		}
	}
}
