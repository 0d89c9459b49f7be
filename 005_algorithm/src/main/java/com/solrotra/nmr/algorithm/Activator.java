/*
 * Makes this bundle register an algorithm factory as an OSGi service and prepare a folder of
 * native library files. start stores the bundle context in a static field and registers the
 * factory under the interface's class name. It then starts a background thread that makes sure
 * every file checkDll lists is present in the "library" folder under the base path. If any file is
 * missing, the thread extracts it from a 7z archive found through this bundle's "/x64" resource.
 * Extraction failures are only logged, and start returns without waiting for the thread.
 */
package com.solrotra.nmr.algorithm;

import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithmFactory;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;

public class Activator implements BundleActivator {


	/**
	 * Static, so getContext works without an instance; it is null before start and after stop.
	 */
	private static BundleContext context;
	public static String PLUGIN_ID = "com.solrotra.nmr.algorithm";

	/**
	 * Kept so stop can unregister the factory; it stays null if registration never happened.
	 */
	ServiceRegistration serviceReg = null;

	public static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework. BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {

		System.out.println("start algorithm bundle");
		Activator.context = bundleContext;

		IAlgorithmFactory algorithmFactory = new AlgorithmFactoryImp();
		serviceReg = Activator.context.registerService(
				IAlgorithmFactory.class.getName(), algorithmFactory, null);
		
		// The start thread does not wait here, because resolving the resource can take up to about
		// 15 seconds of retries before decompression begins; a null result becomes an exception so
		// both failure paths log the same message.
		Thread thread = new Thread(() -> {
			try {
				if(un7zMklDlls() == null) {
					throw new Exception();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Logger logger = LoggerFactory.getLogger("algorithm");

				logger.error(
						"The decompression of the mkl dll failed" + e.getMessage());
			}
		});
		thread.start();
	}

	
	/**
	 * Returns the library folder once the files are present or extracted, and null if the folder
	 * cannot be created; throws if the resource never resolves or the archive cannot be read.
	 */
	private File un7zMklDlls() throws IOException, InterruptedException {

		Logger logger = LoggerFactory.getLogger("algorithm");
		File ssjPath = SystemPathManager.getBasePath();
		File mklDllPath = new File(ssjPath, "library");

		if (!mklDllPath.exists() && !mklDllPath.mkdirs()) {
			logger.error("Can not create mklDll folder in unzipDlls function!");
			return null;
		}

		// When all listed files already exist, the archive is not opened at all.
		if(checkDll(mklDllPath)) {
			return mklDllPath;
		}
		

		System.out.println("Start decompressing the DLL file!");

		// Dynamically get the path of the DLL compressed package.
		String zipPath = null;

		// Each failed attempt sleeps 500 ms, so 30 attempts wait about 15 seconds before giving
		// up.
		int maxReTry = 30;
		while (zipPath == null) {
			if (maxReTry == 0) {
				break;
			}
			maxReTry--;

			try {
				// If the bundle resource cannot be resolved yet, wait and try again.
				zipPath = FileLocator
						.toFileURL(Platform.getBundle(PLUGIN_ID).getResource("/x64")).getPath();
			} catch (Exception e) {
				java.lang.Thread.sleep(500);
				continue;
			}
		}
		int retry = 30 - maxReTry;
		if (zipPath == null) {
			throw new RuntimeException("Faile to get dll path after retries");
			
		} 

		// The archive is expected inside the folder that the "/x64" resource resolves to.
		zipPath = zipPath + "/mklDll.7z";

		try (SevenZFile zis = new SevenZFile(new File(zipPath))) {
			SevenZArchiveEntry entry;

			while ((entry = zis.getNextEntry()) != null) {
				// Path Security Check
				Path resolvedPath =
						mklDllPath.toPath().resolve(entry.getName()).normalize();

				if (!resolvedPath.startsWith(mklDllPath.toPath())) {
					throw new SecurityException("非法解压路径: " + entry.getName());
				}

				File outFile = resolvedPath.toFile();

				// Existing files and directories are left untouched, so a partial folder from an
				// earlier run is completed rather than overwritten.
				if (outFile.exists()) {
					continue;
				}
				// Create directory (including parent directories)
				if (entry.isDirectory()) {
					if (!outFile.exists()) {
						if (!outFile.mkdirs()) { // Using mkdirs() will automatically create the parent directories.
							throw new IOException("无法创建目录: " + outFile.getAbsolutePath());
						}
					}
				} else {
					// Ensure that the parent directory exists
					File parent = outFile.getParentFile();
					if (!parent.exists()) {
						if (!parent.mkdirs()) {
							throw new IOException("无法创建父目录: " + parent.getAbsolutePath());
						}
					}

					// Write file content
					try (FileOutputStream fos = new FileOutputStream(outFile);
							BufferedOutputStream bos = new BufferedOutputStream(fos)) {

						byte[] buffer = new byte[8196];
						int len;
						// read returns only the current entry's bytes and returns -1 at its end,
						// which stops the copy.
						while ((len = zis.read(buffer)) > 0) {
							bos.write(buffer, 0, len);
						}
					}
				}
			}
		} 
		System.out.println("Finish decompressing the DLL file!");
		return mklDllPath;
	}

	/**
	 * Returns false for null or when any listed name is missing, which makes the caller extract
	 * again.
	 */
	private boolean checkDll(File library) {
		if (library == null) return false;

		String[] fileNames = {
				"intel-simplified-license-software-october-2022.pdf",
				"libimalloc.dll",
				"libiomp5md.dll",
				"mkl_avx2.dll",
				"mkl_core.dll",
				"mkl_def.dll",
				"mkl_intel_thread.dll",
				"mkl_mc.dll",
				"mkl_rt.dll"
		};

		// 遍历所有文件名，检查文件是否存在
		for (String name : fileNames) {
			File file = new File(library, name);
			if (!file.exists()) {
				return false;
			}
		}

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		// The static context is cleared first, then the service registered in start is withdrawn.
		Activator.context = null;
		if (serviceReg != null)
			serviceReg.unregister();
	}

}
