/*
 * Appends timestamped shim-value lines to one log file in the "shim" folder under the console data
 * path, and archives that file once it passes a size cap. checkFile resolves and creates the file
 * lazily. write takes the write lock, rolls the file if it is over the cap, then appends
 * "timestamp - value" followed by CRLF in UTF-8. Rolling zips the live file into a folder for the
 * current day under the next sequence number, then empties the live file. The file reference and
 * the lock are static and shared by all callers.
 */
package com.solrotra.nmr.instrument.magnetctrl.manualshim.param;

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

/**
 * shim value file record
 */
public class ShimValueFileUtil {
	
	/**
	 * Set once by checkFile and reused on every later call.
	 */
	private static File file = null;
	private static ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	/**
	 * 15 × 1024 × 1024 = 15,728,640 bytes. The size is checked before each append, so the file can
	 * go past this limit by one line.
	 */
	private static final long MAX_FILE_SIZE = 15 * 1024 * 1024;
	private static Logger log = LoggerFactory.getLogger(ShimValueFileUtil.class);
	
	public static void write(String value){
		checkFile();
		readWriteLock.writeLock().lock();
		try{
			if(file == null) {
				log.error("Fail to get shimlog file");
				return;
			}
			// Rolling runs while the write lock is held, so no append can fall between zipping the
			// file and clearing it.
			if(file.length() > MAX_FILE_SIZE){
		        rollingFile();
			}
			String date = DateUtils.getString(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
			// The file is opened in append mode and closed after each line, so each entry is
			// written out before the lock is released.
			try(OutputStreamWriter os = new OutputStreamWriter(
					new FileOutputStream(file,true), "UTF-8")){
				os.write(date + " - " + value);
				os.write("\r\n");
			}
		}catch(Exception e){
			log.error("fail to write shim value log, message = " + e.getMessage());
		}finally{
			readWriteLock.writeLock().unlock();
		}
	}
	
	public static void read() {
		checkFile();
	}
	
	private static void rollingFile() throws IOException{
		String date = DateUtils.getString(new Date(), "yyyy-MM-dd");
		// Builds the path with backslash separators, into a subfolder named by today's yyyy-MM-dd.
		File parentDir = new File(SystemPathManager.getConsoleDataPath(NMRGlobal.getInstance().getConsoleVersion()).getAbsolutePath()
				+ "\\shim" + "\\" + date);
		if(!parentDir.exists()){
			// mkdir creates only the last folder level; the shim parent folder is created by
			// checkFile.
			parentDir.mkdir();
		}
		File[] fileList = parentDir.listFiles();
		List<Integer> nums = new ArrayList<>();
		int maxnum = 0;
		if(fileList != null && fileList.length != 0){
			for (File file : fileList) {
				String name = file.getName();
				// Takes the number between the first '-' and the next '.', so
				// "shimvalue-3.txt.zip" gives 3. Any other name throws, and write's catch block
				// logs the exception.
				nums.add(Integer.parseInt(name.split("-")[1].split("\\.")[0]));
			}
			// With existing archives 1 and 3, the new one is numbered 4; an empty folder gives 1.
			maxnum = nums.stream().reduce(Integer::max).get();
		}
		File shimvalueZipFile = new File(parentDir + "\\" + "shimvalue" + "-" + (maxnum+1) + ".txt" + ".zip");
		zipCompress(shimvalueZipFile, file);
	}
	
	private static void checkFile(){
		if(file == null) {
			String filePath = SystemPathManager.getConsoleDataPath(NMRGlobal.getInstance().getConsoleVersion()).getAbsolutePath() + "\\shim";
			File parentFile = new File(filePath);
			if(!parentFile.exists())
				parentFile.mkdirs();
			file = new File(filePath + "\\" + "shimvalue" + ".txt");
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					log.error("Failed to create new file");
				}
			}
		}
	}
	
	/**
	* 将给定的文件/文件夹打包成zip文件，并清空当前记录文件
	* @param zipSavePath:压缩后的文件要存放的路径
	* @param sourceFile:需要压缩的文件/文件夹
	*/
	private static void zipCompress(File zipSavePath, File sourceFile) {
		
		// compressed becomes true only after the zip stream has closed without error. If zipping
		// fails, the finally block deletes the partial archive and the live file is left as it
		// was.
		boolean compressed = false;
		try {
			try (ZipOutputStream zos = new ZipOutputStream(
					new FileOutputStream(zipSavePath))) {
				compress(zos, sourceFile,sourceFile.getName());
			}
			compressed = true;
			
			//clear file
			FileWriter fileWriter = new FileWriter(file);
			fileWriter.write("");
			fileWriter.flush();
			fileWriter.close();

		} catch (Exception e) {
			log.error("Fail to compress file", e);
		} finally {
			if (!compressed) {
				zipSavePath.delete();
			}
		}

	}
	
	 /**
	 * 
	 * @param zos:压缩包输出流
	 * @param sourceFile:require compression file or dir
	 * @param fileName:need create a dir floder name
	 * @throws Exception
	 */
	private static void compress(ZipOutputStream zos, File sourceFile, String fileName) throws Exception {
		// Recurses through folders, prefixing each entry with its parent folder name. Folder a
		// holding b.txt gives the entry "a/b.txt", and an empty folder gives the entry "a/".
		if (sourceFile.isDirectory()) { //文件夹
			
			File[] fileList = sourceFile.listFiles();
			if (fileList.length == 0) {
				//打包在zipfile下的zipfolder文件夹名称
				zos.putNextEntry(new ZipEntry(fileName + "/"));
			} else {
				for (File file : fileList) {
					//拼接文件/文件夹名称，将需要打包的文件夹名称拼接在真正打包的文件的前面
					compress(zos, file, fileName + "/" + file.getName());
				}
			}
		} else { //普通文件
			// A missing source file produces a single entry named "/".
			if(!sourceFile.exists()){
				zos.putNextEntry(new ZipEntry("/"));
				zos.closeEntry();		
			}else{
				//设置压缩包内文件的名字
				zos.putNextEntry(new ZipEntry(fileName));				
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(sourceFile);
					// Copies the file into the open entry in 1024-byte chunks.
					byte[] buf = new byte[1024]; //1kb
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
