/*
 * Loads the native libraries behind the ADSpLRU method when the class is first initialized,
 * choosing a set by operating system and Windows version. Windows 10 and later, and Linux, load an
 * MKL-based library. Windows versions 1 to 9 load an OpenBLAS-based library and its runtime DLLs
 * from the x64 or x86 resource folder. On Windows 10 and later, mkl_rt.dll is loaded from the
 * "library" folder under SystemPathManager's base path, and is first extracted from mklDll.7z if
 * it is absent. Helper methods extract .7z or .zip archives into that folder and delete a
 * directory tree.
 */
package com.solrotra.nmr.algorithm.fitting;

import com.solrotra.nmr.algorithm.Activator;
import com.solrotra.nmr.algorithm.common.NativeAlgorithm;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.eclipse.core.runtime.FileLocator;
import org.slf4j.Logger;

public class NativeADSpLRU extends NativeAlgorithm {

	public NativeADSpLRU() {
	}

	/**
	 * Name of the folder under the base path into which the MKL libraries are extracted and from which
	 * they are loaded.
	 */
	public static final String mklDll = "library";
	private static Logger logger = LoggerFactory.getLogger("algorithm");

	/**
	 * Implemented by the native library that loadDLL loads; calling it when no loaded library
	 * provides this symbol throws UnsatisfiedLinkError.
	 */
	public native double[][] ADSpLRU(double[][] A, double[][] ind, double mu, double sls,double dth) throws Exception;

	static {
		// Runs once when the class is initialized, so the libraries are loaded before ADSpLRU can
		// be called on any instance.
		loadDLL();
	}

	/**
	 * Libraries are chosen by the prefix of os.name; an OS name starting with neither Windows nor
	 * Linux loads nothing, and ADSpLRU stays unbound.
	 */
	public static void loadDLL() {
		Properties props = System.getProperties();

		String os = props.getProperty("os.name");

		// Stays empty until a resource folder is resolved; FileLocator.toFileURL turns the bundle
		// resource into a file URL so that System.load gets a file-system path.
		String libPath = "";
		try {
			if (os.startsWith("Windows")) {
				loadVSDependencyDLL();
				int versionNumber = getWindowsVersion();
				// When getWindowsVersion returns -1, the major part of os.version is used instead,
				// e.g. "6.1" splits to "6" and gives 6.
				if (versionNumber == -1) {
					String osVersion = props.getProperty("os.version");
					String[] strings = osVersion.split("\\.");
					versionNumber = (strings.length > 0) ? Integer.parseInt(strings[0])
							: 0;
				}
				// A version of 0 matches neither branch, so on Windows nothing is loaded beyond
				// the step above.
				if (versionNumber != 0 && versionNumber < 10) {
					// sun.arch.data.model is "64" on a 64-bit JVM; any other value takes the x86
					// folder.
					if (System.getProperty("sun.arch.data.model").equals("64")) {
						libPath = FileLocator.toFileURL(Activator.class.getResource("/x64")).getPath();
					} else {
						libPath = FileLocator.toFileURL(Activator.class.getResource("/x86")).getPath();
					}
					// The supporting DLLs are loaded before libNmrAlgorithm_openblas.dll, so they
					// are already in the process when it loads.
					System.load(libPath + "/vcruntime140.dll");
					System.load(libPath + "/msvcp140.dll");
					System.load(libPath + "/libwinpthread-1.dll");
					System.load(libPath + "/libgcc_s_seh-1.dll");
					System.load(libPath + "/libquadmath-0.dll");
					System.load(libPath + "/libgfortran-5.dll");
					System.load(libPath + "/libopenblas.dll");
					System.load(libPath + "/libNmrAlgorithm_openblas.dll");
					logger.info("load libNmrAlgorithm_openblas.dll");
				} else if (versionNumber != 0 && versionNumber >= 10) {
					if (System.getProperty("sun.arch.data.model").equals("64")) {
						libPath = FileLocator.toFileURL(Activator.class.getResource("/x64")).getPath();
					} else {
						libPath = FileLocator.toFileURL(Activator.class.getResource("/x86")).getPath();
					}
					System.load(libPath + "/vcruntime140.dll");
					System.load(libPath + "/msvcp140.dll");
					// mkl_rt.dll comes from the base-path folder rather than libPath; it is loaded
					// after the runtimes and before libNmrAlgorithm_mkl.dll.
					loadMklDll(libPath);
					System.load(libPath + "/libNmrAlgorithm_mkl.dll");
					logger.info("load libNmrAlgorithm_mkl.dll");
				}
			} else if (os.startsWith("Linux")) {
				// On a JVM that is not 64-bit, libPath stays empty, so the load path becomes
				// "/libNmrAlgorithm_mkl.so".
				if (System.getProperty("sun.arch.data.model").equals("64")) {
					libPath = FileLocator.toFileURL(Activator.class.getResource("/linux64/mkl")).getPath();
				}
				System.load(libPath + "/libNmrAlgorithm_mkl.so");
			}
		} catch (IOException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Load mkl_rt.dll from the folder "library" under the base path, extracting mklDll.7z first
	 * if the file does not exist yet.
	 * @param libPath the folder containing mklDll.7z
	 */
	protected static void loadMklDll(String libPath) {
		// A null path is logged and the method returns without loading mkl_rt.dll.
		if (libPath == null) {
			logger.error("Zip parent path is null in loadMklDll function!");
			return;
		}
		try {
			File ssjPath = SystemPathManager.getBasePath();
			File mklDllPath = new File(ssjPath, mklDll);
			// This local File shadows the mklDll folder-name field.
			File mklDll = new File(mklDllPath, "mkl_rt.dll");
			// Extraction runs only while mkl_rt.dll is missing, so later starts reuse the file
			// already extracted.
			if (!mklDll.exists()) {
				un7zDlls(libPath + "/mklDll.7z");
			}
			// If extraction did not produce the file, System.load throws UnsatisfiedLinkError,
			// which is an Error and is not caught by the catch below.
			System.load(mklDll.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
	}


	/**
	 * Unzip .7z package into the library folder under the base path
	 *
	 * @param libPath .7z file path
	 */
	protected static File un7zDlls(String libPath) throws IOException {
		if (libPath == null) {
			logger.error("Zip path is null in unzipDlls function!");
			return null;
		}
		File ssjPath = SystemPathManager.getBasePath();
		File mklDllPath = new File(ssjPath, mklDll);
		// Returns null rather than throwing when the folder cannot be created.
		if (!mklDllPath.exists()) {
			if (!mklDllPath.mkdirs()) {
				logger.error("Can not create mklDll folder in unzipDlls function!");
				return null;
			}
		}

		try (org.apache.commons.compress.archivers.sevenz.SevenZFile sevenZFile = new SevenZFile(new File(libPath))) {
			org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry entry;
			while ((entry = sevenZFile.getNextEntry()) != null) {
				// Each entry name is resolved and normalized against the folder; a result outside
				// the folder, such as one from "../x.dll", throws SecurityException and stops the
				// extraction.
				Path resolvedPath = mklDllPath.toPath().resolve(entry.getName()).normalize();
				if (!resolvedPath.startsWith(mklDllPath.toPath())) {
					throw new SecurityException("非法解压路径: " + entry.getName());
				}
				File outFile = resolvedPath.toFile();
				// Existing files and folders are skipped and never overwritten, so a rerun fills
				// in only what is missing.
				if (outFile.exists()) {
					continue;
				}
				if (entry.isDirectory()) {
					if (!outFile.exists() && !outFile.mkdirs()) {
						throw new IOException("无法创建目录: " + outFile.getAbsolutePath());
					}
				} else {
					File parentDir = outFile.getParentFile();
					if (!parentDir.exists() && !parentDir.mkdirs()) {
						throw new IOException("无法创建父目录: " + parentDir.getAbsolutePath());
					}
					try (FileOutputStream fos = new FileOutputStream(outFile);
						 BufferedOutputStream bos = new BufferedOutputStream(fos)) {
						byte[] buffer = new byte[8196];
						int len;
						// SevenZFile.read returns bytes of the current entry only and stops at its
						// end, so this loop copies exactly one entry.
						while ((len = sevenZFile.read(buffer)) > 0) {
							bos.write(buffer, 0, len);
						}
					}
				}
			}
		}

		return mklDllPath;
	}

	/**
	 * Deletes children depth-first before the directory itself, because a non-empty directory
	 * cannot be deleted; it keeps going after a failure and returns false if any deletion failed.
	 */
	protected static boolean deleteDirectoryRecursive(File dir) {
		// A null or missing directory counts as already deleted and returns true, even though it
		// is logged as an error.
		if (dir == null || !dir.exists()) {
			logger.error("The directory is empty or does not exist!");
			return true;
		}
		File[] files = dir.listFiles();
		boolean success = true;
		// listFiles returns null for a non-directory or on an I/O error; in that case the path
		// itself is deleted directly.
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					success &= deleteDirectoryRecursive(file);
				} else {
					if (!file.delete()) {
						logger.error("Failed to delete file:" + file.getAbsolutePath());
						success = false;
					}
				}
			}
		}
		if (!dir.delete()) {
			logger.error("Failed to delete directory:" + dir.getAbsolutePath());
			success = false;
		}
		return success;
	}

	/**
	 * Unzip .zip package into the library folder under the base path
	 *
	 * @param libPath .zip file path
	 */
	protected static File unzipDlls(String libPath) throws IOException {
		if (libPath == null) {
			logger.error("Zip path is null in unzipDlls function!");
			return null;
		}
		// Unlike un7zDlls, this overwrites existing files; the archive is opened before the folder
		// is created, so a missing archive throws FileNotFoundException.
		try(FileInputStream fi = new FileInputStream(libPath);
			ZipInputStream zipInputStream = new ZipInputStream(fi)) {
			File ssjPath = SystemPathManager.getBasePath();
			File mklDllPath = new File(ssjPath, mklDll);
			if(!mklDllPath.exists()) {
				if(!mklDllPath.mkdirs()) {
					logger.error("Can not create mklDll folder in unzipDlls function!");
					return null;
				}
			}
			ZipEntry zipEntry;
            //use ZipInputStream to extract files
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				// Applies the same containment check as the 7z path.
				Path resolvedPath = mklDllPath.toPath().resolve(zipEntry.getName()).normalize();
				if (!resolvedPath.startsWith(mklDllPath.toPath())) {
					throw new SecurityException("非法解压路径: " + zipEntry.getName());
				}
                File file = resolvedPath.toFile();

                if (zipEntry.isDirectory()) {
					if (!file.exists() && !file.mkdirs()) {
						throw new IOException("无法创建目录: " + file.getAbsolutePath());
					}
                } else {
                    File parentDir = file.getParentFile();
                    if (!parentDir.exists() && !parentDir.mkdirs()) {
						throw new IOException("无法创建父目录: " + parentDir.getAbsolutePath());
					}
					try (FileOutputStream fos = new FileOutputStream(file)) {
						byte[] buffer = new byte[4096];
                        int len;
                        // ZipInputStream.read stops at the end of the current entry, so each file
                        // receives only its own bytes.
                        while ((len = zipInputStream.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }//auto close fos
                }
                // closeEntry skips any unread data and positions the stream at the next entry.
                zipInputStream.closeEntry();
            }
            return mklDllPath;
        }//auto close fi and zipInputStream
    }

}
