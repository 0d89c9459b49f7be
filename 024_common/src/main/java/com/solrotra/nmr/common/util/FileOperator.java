package com.solrotra.nmr.common.util;

import com.solrotra.nmr.common.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.FileLocator;
import org.slf4j.Logger;

/**
 * Static file helpers of the common bundle: copying files and folders (also out of a bundle),
 * reading text, key=value and zipped line files, and writing the global xml in place. Failures
 * come back as null, false or an empty list rather than as exceptions.
 */
public class FileOperator {
	private static Logger logger = LoggerFactory.getLogger(FileOperator.class);

	/**
	 * copy inFile to outFile
	 * 
	 * @param inFile source file
	 * @param outFile target file
	 * @param overWrite true: overwrite; false: keep an existing target
	 */
	public static File copyFile(File inFile, File outFile, boolean overWrite) {
		if (inFile == null || !inFile.exists() || outFile == null) {
			logger.error(Messages.FileOperator_Error_inputfile_isnull);
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(inFile);
			return copyFile(in, outFile, overWrite);
		} catch (FileNotFoundException e) {
			logger.error(Messages.FileOperator_Error_failed_getinput_file);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				logger.error(Messages.FileOperator_Error_failed_close_inout_stream);
			}
		}
	}

	/**
	 * Copies the whole stream to outFile and closes the stream. Without overWrite an existing
	 * regular file is kept and returned.
	 */
	public static File copyFile(InputStream inputStream, File outFile, boolean overWrite) {
		if (inputStream == null || outFile == null) {
			logger.error(Messages.FileOperator_Error_inputparams_invalid);
			return null;
		}
		try {
			if (!overWrite && outFile.exists() && outFile.isFile()) {
				return outFile;
			}
			File outParentFile = outFile.getParentFile();
			if (outParentFile != null && !outParentFile.exists()) {
				outParentFile.mkdirs();
			}
			if (outFile.isDirectory()) {
				outFile.delete();
			}
			try (FileOutputStream fo = new FileOutputStream(outFile)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = inputStream.read(buffer)) != -1) {
					fo.write(buffer, 0, len);
				}
			}
			return outFile;
		} catch (IOException e) {
			logger.error(Messages.FileOperator_Error_failed_copy_inputstream + " " + outFile);
			return null;
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				logger.error(Messages.FileOperator_Error_failed_close_inout_stream);
			}
		}
	}

	/**
	 * Text variant: lines are re-joined with "\n" and written as UTF-8. A directory at the target
	 * path is kept and null is returned.
	 */
	public static File copyTextFile(InputStream inputStream, File outFile, boolean overWrite) {
		if (inputStream == null || outFile == null) {
			logger.error(Messages.FileOperator_Error_inputparams_invalid);
			return null;
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "utf-8"))) {
			if (!overWrite && outFile.exists() && outFile.isFile()) {
				return outFile;
			}
			File outParentFile = outFile.getParentFile();
			if (outParentFile != null && !outParentFile.exists()) {
				outParentFile.mkdirs();
			}
			if (outFile.isDirectory()) {
				return null;
			}
			StringBuilder textContent = new StringBuilder();
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				textContent.append(inputLine).append("\n");
			}
			try (FileOutputStream fo = new FileOutputStream(outFile, false)) {
				fo.write(textContent.toString().getBytes("utf-8"));
			}
			return outFile;
		} catch (IOException e) {
			logger.error(Messages.FileOperator_Error_failed_copyfile + " " + outFile);
			return null;
		}
	}

	/**
	 * copy inPath/* to outPath: the contents of inPath go into outPath itself.
	 */
	public static File copyPath2(File inPath, File outPath, boolean overWrite) {
		if (inPath == null || outPath == null || !inPath.exists()) {
			logger.error(Messages.FileOperator_Error_input_invalid);
			return null;
		}
		if (inPath.isFile()) {
			File parent = outPath.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			return copyFile(inPath, outPath, overWrite);
		}
		if (!outPath.exists() || !outPath.isDirectory()) {
			outPath.mkdirs();
		}
		File[] inChildFiles = inPath.listFiles();
		if (inChildFiles != null) {
			for (File inChildFile : inChildFiles) {
				copyPath(inChildFile, outPath, overWrite);
			}
		}
		return outPath;
	}

	/**
	 * copy inPath to outPath/inPath: copyPath(a/, b) gives b/a/... and returns b/a.
	 */
	public static File copyPath(File inPath, File outPath, boolean overWrite) {
		if (inPath == null || outPath == null || !inPath.exists()) {
			logger.error(Messages.FileOperator_Error_input_invalid);
			return null;
		}
		File outFile = new File(outPath, inPath.getName());
		if (inPath.isFile()) {
			if (!outPath.exists() || !outPath.isDirectory()) {
				outPath.mkdirs();
			}
			copyFile(inPath, outFile, overWrite);
		} else {
			if (!outFile.exists() || !outFile.isDirectory()) {
				outFile.mkdirs();
			}
			File[] inChildFiles = inPath.listFiles();
			if (inChildFiles != null) {
				for (File inChildFile : inChildFiles) {
					copyPath(inChildFile, outFile, overWrite);
				}
			}
		}
		return outFile;
	}

	/**
	 * Copies a file or folder given by a (bundle) URL to outPath/name, as copyPath(File, File)
	 * does. A bundle URL is first turned into a file URL by FileLocator.
	 */
	public static File copyPath(URL inUrl, File outPath, boolean overWrite) {
		if (inUrl == null || outPath == null) {
			logger.error(Messages.FileOperator_Error_inputparams_invalid);
			return null;
		}
		URL fileUrl;
		try {
			fileUrl = FileLocator.toFileURL(inUrl);
		} catch (Exception e) {
			fileUrl = inUrl;
		}
		File inPath;
		try {
			inPath = new File(fileUrl.toURI());
		} catch (Exception e) {
			inPath = new File(fileUrl.getPath());
		}
		return copyPath(inPath, outPath, overWrite);
	}

	/**
	 * Reads a key=value file into a map (split at the first '=', key and value trimmed). Lines
	 * without '=' are skipped. A missing file gives null.
	 */
	public static Map<String, String> readTxtFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			logger.error(Messages.FileOperator_Error_failed_getinput_file + " " + filePath);
			return null;
		}
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String line : readLineFile(file)) {
			int index = line.indexOf('=');
			if (index <= 0) {
				continue;
			}
			map.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
		}
		return map;
	}

	/**
	 * Whole text of the file, each line followed by "\n". A missing file gives null.
	 */
	public static String readTextFile(File file) {
		if (file == null || !file.exists()) {
			logger.error(Messages.FileOperator_Error_inputfile_isnull);
			return null;
		}
		try {
			return readTextFile(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			logger.error(Messages.FileOperator_Error_failed_getinput_file + " " + file);
			return null;
		}
	}

	/**
	 * Whole text of the stream, each line followed by "\n"; the stream is closed.
	 */
	public static String readTextFile(InputStream inputStream) {
		if (inputStream == null) {
			logger.error(Messages.FileOperator_Error_inputparams_invalid);
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			logger.error(Messages.FileOperator_Error_failed_copy_inputstream);
		}
		return sb.toString();
	}

	/**
	 * Lines of the file; a missing or unreadable file gives an empty list.
	 */
	public static List<String> readLineFile(File file) {
		List<String> lines = new ArrayList<String>();
		if (file == null || !file.exists()) {
			logger.error(Messages.FileOperator_Error_inputfile_isnull);
			return lines;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			logger.error(Messages.FileOperator_Error_failed_getinput_file + " " + file);
		}
		return lines;
	}

	/**
	 * Lines of every file entry of a zip archive, entry after entry; a missing or unreadable
	 * archive gives an empty list.
	 */
	public static List<String> readZipLineFile(File file) {
		List<String> lines = new ArrayList<String>();
		if (file == null || !file.exists()) {
			logger.error(Messages.FileOperator_Error_inputfile_isnull);
			return lines;
		}
		try (ZipFile zipFile = new ZipFile(file)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				try (BufferedReader reader = new BufferedReader(
						new InputStreamReader(zipFile.getInputStream(entry)))) {
					String line;
					while ((line = reader.readLine()) != null) {
						lines.add(line);
					}
				}
			}
		} catch (IOException e) {
			logger.error(Messages.FileOperator_Error_failed_getinput_file + " " + file);
		}
		return lines;
	}

	/**
	 * Empties the file, keeping it in place.
	 */
	public static void clearFile(File file) throws IOException {
		try (FileWriter fw = new FileWriter(file, false)) {
			fw.write("");
		}
	}

	/**
	 * Hands the file to the given group: as its group where the file system has POSIX groups,
	 * else (Windows) as its owner. Returns false when the group is unknown or the file system
	 * refuses.
	 */
	public static boolean changeFilePermissions(String filePath, String groupName) {
		try {
			Path path = Paths.get(filePath);
			GroupPrincipal group = path.getFileSystem().getUserPrincipalLookupService()
					.lookupPrincipalByGroupName(groupName);
			PosixFileAttributeView posix = Files.getFileAttributeView(path, PosixFileAttributeView.class);
			if (posix != null) {
				posix.setGroup(group);
			} else {
				Files.setOwner(path, group);
			}
			return true;
		} catch (Exception e) {
			logger.error("Failed to change the group of " + filePath + " to " + groupName + ": " + e.getMessage());
			return false;
		}
	}
}
