/*
 * Copies files, directory trees, classpath streams and OSGi bundle folders onto the local disk,
 * zips a file or folder in place, and measures, reads or deletes files. The copy methods build on
 * one another: copyPath recurses and calls the File overload of copyFile, which opens a stream and
 * hands it to the stream overload that does the byte copy. Failures are mostly reported as a null
 * or false result plus a log line or printed stack trace, not as exceptions. copyPluginFolder
 * resolves a bundle through the context held by Activator, so it only works once that context has
 * been set.
 */
package com.solrotra.nmr.consolecomm.util;

import com.solrotra.nmr.consolecomm.Activator;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;

public class FileOperator 
{
	private static Logger logger = LoggerFactory.getLogger(FileOperator.class);

	/**
	 * copy inFile to outFile
	 * 
	 * @param inFile 依赖包文件
	 * @param outFile 输出包文件
	 * @param overWrite true：覆盖；false：忽略
	 */
	public static File copyFile(File inFile, File outFile, boolean overWrite)
	{
		// A null result is the only failure signal; it covers a missing source, a null target and
		// an unopenable source.
		if (inFile == null || !inFile.exists() || outFile == null)
		{
			return null;
		}
		InputStream in = null;
		File resultFile = null;
		try {
			in = new FileInputStream(inFile);
			// The stream overload closes `in` itself; closing it again below has no further effect
			// on a FileInputStream.
			resultFile = copyFile(in, outFile, overWrite);
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			try 
			{
				if (in != null)
				{
					in.close();
				}
			} catch (IOException e) {
				
			}
		}

		return resultFile;
	}
	/**
	 * Copies the stream to the file in chunks until the end of the stream is reached.
	 * Once the copy starts, the input stream is closed whatever the outcome, so callers must not
	 * reuse it.
	 */
	public static File copyFile(InputStream inputStream, File outFile, boolean overWrite)
	{
		if (inputStream == null || outFile == null)
		{
			return null;
		}

		// With overwrite off, an existing regular file is returned as if copied, so callers cannot
		// tell a skip from a copy. This early return leaves the stream open; the File overload
		// closes it in its own finally.
		if (!overWrite && outFile.exists() && outFile.isFile()) {
			return outFile;
		}
		File outParaentFile = outFile.getParentFile();
		if (outParaentFile != null && !outParaentFile.exists()) {
			outParaentFile.mkdirs();
		}
		// Clears a directory sitting at the target path so a file can be created there.
		// File.delete only removes empty directories, so a non-empty one makes the open below
		// throw and the method return null.
		if(outFile.isDirectory()){
			outFile.delete();
		}
		
		FileOutputStream fo = null;
		try
		{	
			fo = new FileOutputStream(outFile);
			// Only readCount bytes are written per pass, so a 20000-byte input is written as 8192,
			// 8192 and 3616 bytes.
			byte[] b = new byte[8192];
			int readCount;
			while ((readCount = inputStream.read(b)) != -1) 
			{
				fo.write(b, 0, readCount);
			}
			return outFile;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				if (inputStream != null)
					inputStream.close();
				if(fo!=null){
					fo.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Text variant: input is decoded as UTF-8, and lines are re-joined
	 * with "\n", so every line, including the last, ends with one. The result is written as UTF-8.
	 * Example: "a\r\nb" becomes "a\nb\n".
	 */
	public static File copyTextFile(InputStream inputStream, File outFile, boolean overWrite)
	{
		if (inputStream == null || outFile == null)
		{
			return null;
		}

		if (!overWrite && outFile.exists() && outFile.isFile()) {
			return outFile;
		}
		File outParaentFile = outFile.getParentFile();
		if (outParaentFile != null && !outParaentFile.exists()) {
			outParaentFile.mkdirs();
		}
		// Unlike the binary variant, a directory at the target path is left alone and null is
		// returned, with the stream still open.
		if(outFile.isDirectory()){
			return null;
		}
		String inputLine = "";
		String textContent = "";
		BufferedReader in = new BufferedReader(new InputStreamReader(
				inputStream, StandardCharsets.UTF_8));
		FileOutputStream fo = null;
		try
		{
			while((inputLine=in.readLine())!=null)
			{
				// The whole text is collected before the output file is opened, so a read failure
				// leaves any existing target untouched.
				textContent+=inputLine+"\n";
			}		
			// false opens the file for truncation, not append.
			fo = new FileOutputStream(outFile,false);
			fo.write(textContent.getBytes("utf-8"));
			return outFile;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				if (inputStream != null)
					inputStream.close();
				if (in != null)
					in.close();
				if(fo!=null){
					fo.close();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * copy inPath/* to outPath
	 * 
	 * @param inPath 依赖包文件夹
	 * @param outPath 输出包文件夹
	 * @param overWrite true：覆盖；false：忽略
	 */
	public static File copyPath2(File inPath, File outPath, boolean overWrite)
	{
		// Copies the children of inPath directly into outPath, without an inPath-named level. With
		// /a holding b.txt and outPath /o, the result is /o/b.txt, where copyPath would give
		// /o/a/b.txt.
		if (inPath == null || outPath == null || !inPath.exists())
		{
			return null;
		}

		if (inPath.isFile())
		{
			if (!outPath.exists() || !outPath.isDirectory()) 
			{
				outPath.mkdirs();
			}
			// Here the target is outPath itself. It was just made a directory; the stream overload
			// deletes it if empty and writes the file at that path.
			copyFile(inPath, outPath, overWrite);
		}
		else
		{
			if (!outPath.exists() || !outPath.isDirectory()) 
			{
				outPath.mkdirs();
			}
			File[] inChildFiles = inPath.listFiles();
			if (inChildFiles != null && inChildFiles.length != 0)
			{
				for (File inChildFile : inChildFiles)
				{
					copyPath(inChildFile, outPath, overWrite);
				}
			}
		}

		return outPath;
	}
	
	/**
	 * copy inPath to outPath/inPath	 
	 * 
	 * @param inPath 依赖包文件夹
	 * @param outPath 输出包文件
	 * @param overWrite true：覆盖；false：忽略
	 */
	public static File copyPath(File inPath, File outPath, boolean overWrite)
	{
		if (inPath == null || outPath == null || !inPath.exists())
		{
			return null;
		}

		// The copy always lands one level down, named after the source.
		File outFile = new File(outPath, inPath.getName());

		if (inPath.isFile())
		{
			if (!outPath.exists() || !outPath.isDirectory()) 
			{
				outPath.mkdirs();
			}
			copyFile(inPath, outFile, overWrite);
		}
		else
		{
			if (!outFile.exists() || !outFile.isDirectory()) 
			{
				outFile.mkdirs();
			}
			File[] inChildFiles = inPath.listFiles();
			if (inChildFiles != null && inChildFiles.length != 0)
			{
				for (File inChildFile : inChildFiles)
				{
					copyPath(inChildFile, outFile, overWrite);
				}
			}
		}

		// Returned whatever the outcome of the copies inside, because copyFile's results are
		// discarded.
		return outFile;
	}

	/**
	 * Deletes depth-first so each directory is empty before its own delete. It stops at the first
	 * failure, leaving the rest of the tree in place. A path that does not exist counts as
	 * success.
	 */
	public static boolean deleteFile(File file) 
	{
		if (!file.exists()) 
		{
			return true;
		}

		if (file.isFile()) 
		{
			return file.delete();
		} 
		else if (file.isDirectory()) 
		{
			String[] children = file.list();

			for (int i = 0; i < children.length; i++) 
			{
				boolean success = deleteFile(new File(file, children[i]));
				if (!success) 
				{
					return false;
				}
			}
		}

		return file.delete();
	}
	
	/**
	 * read txtfile content
	 * 
	 * @param file the file you want to read
	 * @return the file content
	 */
	public static String readTxtFile(File file)
	{
		if (!file.exists()) 
		{
			return null;
		}

		// Lines are appended without separators, so a file holding "a", "b" on two lines yields
		// "ab". On an IOException, whatever was read so far is returned.
		StringBuffer strBuf = new StringBuffer();		
		
		try (FileReader fr = new FileReader(file);
				BufferedReader bf = new BufferedReader(fr))
		{
			String str;
			while ((str = bf.readLine()) != null)
			{
				strBuf.append(str);
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		return strBuf.toString();

	}
	
	/**
	 * Recursively sums the byte lengths of regular files below directory. Unlistable directories
	 * contribute 0.
	 */
	public static long getDirectorySize(File directory)
	{
		long length = 0;
		File[] files = directory.listFiles();
		if(files != null){
			for (File file : files) {
				if (file.isFile()) {
					length += file.length();
				} else {
					length += getDirectorySize(file);
				}
			}
		}
		return length;
	}
	
	/**
	 * 单个文件或文件夹的压缩 
	 * @param sourceFile 源路径
	 */
	public static boolean zipCompress(File sourceFile) {
		ZipOutputStream zos = null;

		try {
			// The archive goes beside the source: /data/run becomes /data/run.zip.
			String savePath = sourceFile.getAbsolutePath() + ".zip"; // 压缩包路径
			zos = new ZipOutputStream(new FileOutputStream(savePath));
			// Entry names start with the source's own name, so the archive unpacks to a folder or
			// file of that name.
			boolean result = compress(zos, sourceFile, sourceFile.getName());
			zos.finish();
			// The source is deleted only when compress reports success. The method still returns
			// true when compress returns false; only an exception gives false.
			if(result){
				deleteFile(sourceFile);
			}
			return true;
		} catch (Exception e) {
			logger.error("zipCompress error.");
			return false;
		} finally {
			try {
				if (zos != null) {
					zos.close();
				}
			} catch (IOException e) {
				logger.error("zipCompress error: close stream error.");
				// A return in finally replaces any earlier result, so a close failure turns a true
				// into false.
				return false;
			}
		}
	}

	/**
	 * 压缩 对文件和文件夹进行递归压缩
	 * 
	 * @param zos
	 * @param sourceFile
	 * @param fileName
	 */
	private static boolean compress(ZipOutputStream zos, File sourceFile, String fileName) {
		// Recurses with fileName extended by "/child", e.g. run/sub/x.txt. The directory branch
		// returns true whatever its children return. An empty folder still gets a "name/" entry so
		// it survives unzipping.
		try{
			if (sourceFile.isDirectory()) { // 处理文件夹
				File[] fileList = sourceFile.listFiles();
				if (fileList.length == 0) { // 如果文件夹为空，则只需在目的地zip文件中写入一个目录进入
					zos.putNextEntry(new ZipEntry(fileName + "/"));
				} else { // 如果文件夹不为空，则递归调用compress,文件夹中的每一个文件（或文件夹）进行压缩
					for (File file : fileList) {
						compress(zos, file, fileName + "/" + file.getName());
					}
				}
				return true;
			} else { // 处理文件
				// A path that is neither a directory nor an existing file is recorded as an empty
				// entry named "/".
				if(!sourceFile.exists()){
					zos.putNextEntry(new ZipEntry("/")); 
					zos.closeEntry();
					return true;
				}
				// Each file's bytes go into its own entry, which is closed before the next
				// putNextEntry.
				zos.putNextEntry(new ZipEntry(fileName)); 
				FileInputStream fis = null;
				try{
					fis = new FileInputStream(sourceFile);
					byte[] buf = new byte[1024];
					int len;
					while ((len = fis.read(buf)) != -1) {
						zos.write(buf, 0, len);
					}
					zos.closeEntry();
					return true;
				} catch(Exception e){
					logger.error("compress error: sourceFile:" + sourceFile + ", fileName:" + fileName);
					return false;
				} finally {
					if(fis != null){
						fis.close();
					}
				}
			}
		} catch (Exception e){
			logger.error("compress error: sourceFile:" + sourceFile + ", fileName:" + fileName);
			return false;
		}
	} 
	
    /**
     * 从插件里拷贝文件夹下的所有文件（包括所有子文件夹及其内容（根据文件名过滤））到目标路径
     * @param pluginId 要复制的文件夹所在的插件 ID
     * @param sourceFolderPath 插件内的文件夹路径（相对于插件根目录）
     * @param targetAbsolutePath 目标文件夹路径（绝对路径）
     * @param filePattern 文件名匹配模式，如"*.xml"或"*"
     * @return boolean 是否复制成功
     */
    @SuppressWarnings("unchecked")
	public static boolean copyPluginFolder(
            String pluginId,
            String sourceFolderPath,
            String targetAbsolutePath,
            String filePattern) {

        try {
            logger.info("start to copy file..");
            logger.info("plugin ID:" + pluginId 
                    + " , source folder:" + sourceFolderPath
                    + " , target path:" + targetAbsolutePath);

            // 获取插件的 Bundle
            Bundle bundle = getBundleById(pluginId);
            if (bundle == null) {
                logger.error("Failed to get Bundle of " + pluginId);
                return false;
            }

            // Searches the bundle recursively for entries under sourceFolderPath whose names match
            // filePattern. No match at all is treated as failure.
            Enumeration<URL> entries = bundle
                    .findEntries(sourceFolderPath, filePattern, true);

            if (entries == null || !entries.hasMoreElements()) {
                logger.error("entries == null || !entries.hasMoreElements()");
                return false;
            }

            // 处理所有条目
            while (entries.hasMoreElements()) {
                URL entryUrl = entries.nextElement();
                String entryPath = entryUrl.getPath();

                // 计算相对于源文件夹的路径
                String relativePath = entryPath.substring(
                        entryPath.indexOf(sourceFolderPath) + sourceFolderPath.length());

                // 移除开头的斜杠
                if (relativePath.startsWith("/")) {
                    relativePath = relativePath.substring(1);
                }

                // 处理路径分隔符
                File targetFile = new File(targetAbsolutePath, relativePath);

                // 判断是否是目录
                if (isDirectoryEntry(entryUrl)) {
                    // 创建目录
                    if (!targetFile.exists()) {
                        targetFile.mkdirs();
                    }
                } else {
                    // Existing target files are never overwritten. Failed copies are only logged,
                    // so the method still returns true; false comes only from a missing bundle, no
                    // entries or an exception.
                    if(targetFile.exists() && targetFile.isFile()){
                        continue;
                    }
                    
                    if(copyBundleFile(entryUrl, targetFile)){
                        continue;
                    }
                    logger.error("Failed to copy bundle file:" + entryPath);
                }
            }
            return true;
        } catch (Exception e) {
            logger.error("An error occurred during the copying process: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 复制 Bundle 中的文件到目标位置
     */
    private static boolean copyBundleFile(URL sourceUrl, File targetFile) {
        // 确保目标目录存在
        File parentDir = targetFile.getParentFile();
        // Parent folders must exist before FileOutputStream can create the file, since bundle
        // entries may arrive before their directory entries. A target with no parent path would
        // throw here.
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        // Try-with-resources closes both streams on success and failure. totalBytes serves only
        // the log line.
        try (InputStream inputStream = sourceUrl.openStream();
             OutputStream outputStream = new FileOutputStream(targetFile)) {

            byte[] buffer = new byte[8192];
            int bytesRead;
            long totalBytes = 0;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;
            }

            logger.info("File copied successfully: " + sourceUrl.getPath()
                    + " (" + totalBytes + " bytes) -> "
                    + targetFile.getAbsolutePath());
            
            return true;

        } catch (IOException e) {
            logger.error("File copied failed: " + sourceUrl.getPath()
                    + " - " + e.getMessage());
            return false;
        }
    }

    /**
     * 判断一个 Bundle 条目是否是目录
     */
    private static boolean isDirectoryEntry(URL url) {
        String path = url.getPath();
        // A trailing "/" marks a directory entry. Otherwise the URL's file part is checked as a
        // local filesystem path.
        return path.endsWith("/") || new File(url.getFile()).isDirectory();
    }

    /**
     * 获取指定 ID 的 Bundle
     */
    private static Bundle getBundleById(String pluginId) {
        try {
            BundleContext context = Activator.getOsgiContext();

            if (context != null) {
                // Linear scan of installed bundles; the first one whose symbolic name equals
                // pluginId wins. Null comes back when no context is available, nothing matches, or
                // the lookup throws, including for a null pluginId.
                for (Bundle bundle : context.getBundles()) {
                    if (pluginId.equals(bundle.getSymbolicName())) {
                        return bundle;
                    }
                }
            }

            return null;

        } catch (Exception e) {
            logger.error("Failed to get bundle: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}
