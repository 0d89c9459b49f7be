/*
 * Hands out SLF4J loggers from the project's LoggerFactory: log() returns the logger named "nmr",
 * and log(name) returns the one with the given name. Once the backup folder under the logs path
 * holds 20 or more entries, compressLogs renames that folder to a dated one and zips it into
 * oldlogs. It then deletes the folder's files and the folder itself, and removes archives older
 * than seven days.
 */
package com.solrotra.nmr.common.system;

import com.solrotra.nmr.common.util.ZipUtils;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;

public class NmrLog4j {
	public static Logger log(){
		return LoggerFactory.getLogger("nmr");
	}
	
	public static Logger log(String logName) {
		return LoggerFactory.getLogger(logName);
	}

	private static void compressLogs(){
		File logsPath = SystemPathManager.getLogsPath();
		File backup = new File(logsPath,"backup");
		if (backup.isDirectory() && backup.listFiles().length>=20) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			File oldlogs = new File(logsPath.getAbsolutePath()+"\\oldlogs");
			if (!oldlogs.exists()) {
				oldlogs.mkdir();
			}
			File newDir = new File(logsPath,"\\logs" + df.format(new Date()));
			backup.renameTo(newDir);
			
			File f = new File(oldlogs.getAbsolutePath()+"\\logs" + df.format(new Date())+".zip");
			int count = 1;
			while (f.exists()) {
				f.renameTo(new File(oldlogs.getAbsolutePath()+"\\logs" + df.format(new Date())+"_("+count+").zip"));
				count++;
			}
			
			ZipUtils.zipCompress(oldlogs.getAbsolutePath()+"\\logs" + df.format(new Date())+".zip", newDir);
			for(File log :  newDir.listFiles()){
				log.delete();
			}
			newDir.delete();
			
			//删除7天前的logs压缩文件
			for (File file : oldlogs.listFiles()) {
				// Seven days is 604,800,000 ms, which still fits in an int, so this product does
				// not overflow before it is compared with the long difference.
				if(new Date().getTime() - file.lastModified() > 7 * 24 * 60 * 60 * 1000){
					file.delete();
				}
			}
		}
	}
	
}
