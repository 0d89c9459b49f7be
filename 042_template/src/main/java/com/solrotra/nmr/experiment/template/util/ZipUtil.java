/*
 * Packs a file or directory tree into a zip archive and unpacks a jar into a directory.
 * zipCompress opens the archive and hands the tree to the recursive compress, which builds each
 * entry name from the root's own name downward. zipDecompress walks every jar entry, creating
 * folders and copying file bytes in 1 KB chunks; errors are printed rather than thrown.
 */
package com.solrotra.nmr.experiment.template.util;

import com.solrotra.nmr.common.system.NmrLog4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;

/**
 * Compress and decompress zip/jar files
 *
 */
public class ZipUtil {
	
	private static Logger log = NmrLog4j.log();
	
	/**
	 * Extract all entries of a jar file
	 * 
	 * @param jarFilepath
	 *            - Path of the jar file
	 * @param savePath
	 *            - Directory the entries are written to
	 * @return false if the jar could not be read or an entry could not be written
	 */
	public static boolean zipDecompress(String jarFilepath, File savePath) {
	    if(!savePath.exists()){
	    	savePath.mkdirs();
	    }
	    JarFile jarfile = null;
	    InputStream in = null;
	    OutputStream out = null;
	    try {
	      jarfile = new JarFile(jarFilepath);
	      // The trailing separator keeps a sibling such as "outX" from passing the prefix test for
	      // "out", and the test rejects entries such as "../a.txt" that resolve outside savePath.
	      String basePath = savePath.getCanonicalPath() + File.separator;
	      Enumeration<JarEntry> entries = jarfile.entries();
	      while (entries.hasMoreElements()) {
	    	JarEntry entry = entries.nextElement();
	        String name = entry.getName();
	        if (!new File(savePath, name).getCanonicalPath().startsWith(basePath)) {
	          log.error("Skipped jar entry outside of target directory: " + name);
	          continue;
	        }
	        if (entry.isDirectory()) {
	          new File(savePath, name).mkdirs();
	          continue;
	        }

	        in = jarfile.getInputStream(entry);
	         
	        String outPath = (savePath + "/" + name);
	        // The parent is everything before the last '/', e.g. savePath/a/b.txt gives
	        // savePath/a.
	        File file = new File(outPath.substring(0,outPath.lastIndexOf('/')));
	        if(!file.exists()){
                file.mkdirs();
            }
	        // A directory already at the file's path is removed first; delete succeeds only when
	        // it is empty.
	        if(new File(outPath).isDirectory()){
	          new File(outPath).delete();
	        }
	        out = new FileOutputStream(outPath);
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = in.read(buf)) > 0) {
	          out.write(buf, 0, len);
	        }
	        // Each entry's streams are closed here before the variables are reassigned for the
	        // next entry.
	        if(in != null){
	          in.close();
	        }
	        if(out != null){
              out.close();
            }
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	      return false;
	    }finally {
	      try {
	        if(in != null){
	          in.close();
	        }
	        if(out != null){
	          out.close(); 
	        }
	        if(jarfile != null){
	        	jarfile.close();
	        }
	      } catch (Exception e2) {
	        e2.printStackTrace();
	      }
	    }
	    // True is also returned when entries were skipped by the path check.
	    return true;
    }
	
	/**
	  * Compress file or directory
	  * 
	  * @param zipSavePath
	  *            - Save path for compressed file
	  * @param sourceFile
	  *            - The file or directory for compression
	  */
	 public static void zipCompress(String zipSavePath, File sourceFile) {
	  ZipOutputStream zos = null;
	  try {
	   // The archive file is created or truncated, and the root entry uses the source's own name,
	   // so folder T yields entries under "T/". Exceptions are printed, not rethrown, so callers
	   // cannot detect a failed archive.
	   zos = new ZipOutputStream(new FileOutputStream(zipSavePath));
	   compress(zos, sourceFile, sourceFile.getName());
	  } catch (Exception e) {
	   e.printStackTrace();
	  } finally {
	   try {
	    if (zos != null) {
	     zos.close();
	    }
	   } catch (IOException e) {
	    e.printStackTrace();
	   }
	  }
	 }
	
	 /**
	  * fileName carries the entry path built so far; a missing source is logged and adds nothing.
	  */
	 private static void compress(ZipOutputStream zos, File sourceFile, String fileName) throws Exception {
	  if (!sourceFile.exists()) {
	   log.error("Source file is not exists!");
	   return;
	  }
	  if (sourceFile.isDirectory()) {
	   File[] fileList = sourceFile.listFiles();
	   if (fileList.length == 0) {
	    // An empty directory gets an explicit "name/" entry so it survives; non-empty ones are
	    // implied by their files' paths.
	    zos.putNextEntry(new ZipEntry(fileName + "/"));
	   } else {
	    for (File file : fileList) {
	     compress(zos, file, fileName + "/" + file.getName());
	    }
	   }
	  } else {
	   // Opening the next entry closes the previous one in the ZipOutputStream, so entries never
	   // interleave.
	   zos.putNextEntry(new ZipEntry(fileName));
	   FileInputStream fis = new FileInputStream(sourceFile);
	   try {
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = fis.read(buf)) != -1) {
	     zos.write(buf, 0, len);
	    }
	   } finally {
	    fis.close();
	   }
	  }
	 }
}
