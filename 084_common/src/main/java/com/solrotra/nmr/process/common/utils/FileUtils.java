/*
 * Writes float arrays as delimited text, and makes sure a named global config file exists by
 * copying a bundled default when the lookup finds none.
 */
package com.solrotra.nmr.process.common.utils;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
	public static void writeOutFile(float[] datas, String path,
			boolean isAppend, String dvlStr) throws IOException {
		File outFile = new File(path);
		if (!outFile.exists())
			outFile.createNewFile();

		// Overwrite mode replaces the file with one row; append mode starts a new line first, so
		// each call adds a row. Every value, the last one too, is followed by dvlStr, so {1.0f,
		// 2.5f} with "," writes "1.0,2.5,".
		if (!isAppend) {
			FileWriter fw = new FileWriter(outFile);
			fw.write("");
			for (float d : datas) {
				fw.write(d + dvlStr);
			}
			fw.close();
		} else {
			FileWriter fw = new FileWriter(outFile, true);
			fw.write("\n");
			for (float d : datas) {
				fw.write(d + dvlStr);
			}
			fw.close();
		}
	}

	/**
	 * 初始化配置文件(拷贝配置文件)
	 * 
	 * @param myClass
	 * @param dataPath
	 * @param confKey
	 * @return File
	 */
	static public File initCfgFile(Class<?> myClass, String dataPath,
			String confKey) {

		// 检查配置文件是否存在
		File confFile = ConfigFileManager.GetSystemGlobalFilePath(confKey);
		if (confFile == null) {
			ConfigFileManager
					.copyFileToSystemPath(myClass, dataPath + "/" + confKey,
							SystemPathManager.getGlobalConfigPath()
									.getAbsolutePath(), false);

			// 读取复制后的配置文件信息
			confFile = ConfigFileManager.GetSystemGlobalFilePath(confKey);
		}
		// Returns whatever the second lookup gave, which can still be null when the copy produced
		// no file.
		return confFile;
	}
}
