/*
 * Copies configuration resources, located relative to a given class, into a target directory. One
 * method copies a single file and the other a whole directory. Both look the resource up through
 * the class and hand the copying to FileOperator, with its last argument false.
 */
package com.solrotra.nmr.io.datainout.common;

import com.solrotra.nmr.common.util.FileOperator;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * 配置文件管理：采用Class定位
 *
 */
public class ConfigFileManager {

	/**
	 * 将配置文件从指定的相对路径拷贝到目标目录下。
	 * 
	 * @param myClass
	 *            java类
	 * @param relativePath
	 *            待拷贝配置文件的相对路径(相对该myClass所在路径),如
	 *            /file/parameter.xml，则relativePath参数=/file/parameter.xml
	 * @param destPath
	 * @return destFile
	 */
	public static File copyFileToSystem(Class<?> myClass, String relativePath, File destPath) {
		// Class resource lookup treats a path starting with "/" as absolute on the classpath and
		// any other path as relative to the class's package.
		InputStream inputStream = myClass.getResourceAsStream(relativePath);
		String fileName = ""; // 文件名
		// The target keeps only the last path segment, so "/file/parameter.xml" gives
		// "parameter.xml". A path without "/" is used whole after trimming.
		int index = relativePath.lastIndexOf("/");
		if (index == -1) // 如果在relativePath中没有发现"/",那么取出完整的相对路径作为文件名
			fileName = relativePath.trim();
		else
			fileName = relativePath.substring(index + 1).trim(); // 截取最后/之后的文件名
		return FileOperator.copyFile(inputStream, new File(destPath, fileName), false);
	}

	/**
	 * 将配置目录从指定的相对路径拷贝到目标目录下。
	 * 
	 * @param relativePath
	 * @return destFile
	 */
	public static File copyPathToSystem(Class<?> myClass, String relativePath, File destPath) {
		// 获取打包定义的参数目录路径
		URL url = myClass.getResource(relativePath);
		// 复制到目标目录下
		return FileOperator.copyPath(url, destPath, false);
	}
}
