package com.solrotra.nmr.common.util;

import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;

/**
 * Zip archives of files and folders.
 */
public class ZipUtils {

	private static Logger log = LoggerFactory.getLogger(ZipUtils.class);

	/**
	 * Writes source into a new zip at zipFilePath, replacing any file there. A folder is stored
	 * with its whole tree under its own name (empty folders included); a file is stored under
	 * its name. Failures are logged, and a partly written zip is deleted.
	 */
	public static void zipCompress(String zipFilePath, File source) {
		if (source == null || !source.exists()) {
			log.error("nothing to zip: " + source);
			return;
		}
		File zipFile = new File(zipFilePath);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			addEntry(out, source, source.getName());
		} catch (IOException e) {
			log.error("failed to zip " + source.getAbsolutePath() + " to " + zipFilePath);
			zipFile.delete();
		}
	}

	private static void addEntry(ZipOutputStream out, File file, String entryName) throws IOException {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children == null || children.length == 0) {
				out.putNextEntry(new ZipEntry(entryName + "/"));
				out.closeEntry();
				return;
			}
			for (File child : children) {
				addEntry(out, child, entryName + "/" + child.getName());
			}
			return;
		}
		out.putNextEntry(new ZipEntry(entryName));
		Files.copy(file.toPath(), out);
		out.closeEntry();
	}
}
