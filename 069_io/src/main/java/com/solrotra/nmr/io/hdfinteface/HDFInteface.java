/*
 * Loads a native HDF5 library stack through JNI and exposes it as native methods, plus four
 * instance methods that forward to a shared logger. The static initializer runs once, the first
 * time the class is initialized. It picks libraries from the com.solrotra.nmr.io.wnmrdatainout
 * bundle by operating system and JVM data model, then loads them one by one, ending with
 * libHDFInOut. On Windows it first loads the runtime forwarder DLLs through loadVSDependencyDLL.
 * Other systems, and Linux with a data model other than 64, load nothing here, so any native call
 * then throws UnsatisfiedLinkError.
 */
package com.solrotra.nmr.io.hdfinteface;

import com.solrotra.nmr.logging.LoggerFactory;

import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;

public class HDFInteface {

	/**
	 * Shared by the static initializer, loadVSDependencyDLL and the logging methods. It is static
	 * so that load failures can be logged before any instance exists.
	 */
	private static Logger logger = LoggerFactory.getLogger("hdf");

	static {
		// One try covers every load, so the first exception skips all later loads. Exceptions
		// include a null bundle or resource, an IOException from FileLocator, and a missing system
		// property. UnsatisfiedLinkError is an Error, not an Exception, so a System.load failure
		// escapes this block and class initialization fails with ExceptionInInitializerError.
		try {
			Properties props = System.getProperties();

			String osName = props.getProperty("os.name");
			if (osName.startsWith("Windows")) {
				// Runs before any other Windows library is loaded. Its own IOException is caught
				// inside it, so the runtime and HDF5 loads below still run when it fails.
				loadVSDependencyDLL();
				// "64" selects the x64 folder and any other value selects x86. If the property is
				// absent, equals throws NullPointerException, which is logged below, and nothing
				// further is loaded.
				String arch = System.getProperty("sun.arch.data.model");
				if (arch.equals("64")) {
					// FileLocator.toFileURL turns the bundle-relative folder into a file-system
					// URL, extracting it to a cache if the bundle is packed. System.load needs
					// such an absolute path.
					String dllPath = FileLocator.toFileURL(
							Platform.getBundle("com.solrotra.nmr.io.wnmrdatainout").getResource("/x64")).getPath();
					// The sequence runs from the C++ runtime through szip and zlib and the HDF5
					// core and C++ layers to libHDFInOut, which is loaded last. Reordering can
					// make a later load fail to resolve its imports.
					System.load(dllPath + "/vcruntime140.dll");
					System.load(dllPath + "/vcruntime140_1.dll");
					System.load(dllPath + "/msvcp140.dll");
					System.load(dllPath + "/szip.dll");
					System.load(dllPath + "/zlib.dll");
					System.load(dllPath + "/hdf5.dll");
					System.load(dllPath + "/hdf5_cpp.dll");
					System.load(dllPath + "/libHDFInOut.dll");
				} else {
					// The 32-bit list matches the 64-bit one without vcruntime140_1. Each file is
					// resolved separately instead of through a folder path.
					System.load(FileLocator.toFileURL(
							Platform.getBundle("com.solrotra.nmr.io.wnmrdatainout").getResource("/x86/vcruntime140.dll"))
							.getPath());
					System.load(FileLocator.toFileURL(
							Platform.getBundle("com.solrotra.nmr.io.wnmrdatainout").getResource("/x86/msvcp140.dll"))
							.getPath());
					System.load(FileLocator.toFileURL(
							Platform.getBundle("com.solrotra.nmr.io.wnmrdatainout").getResource("/x86/szip.dll"))
							.getPath());
					System.load(FileLocator.toFileURL(
							Platform.getBundle("com.solrotra.nmr.io.wnmrdatainout").getResource("/x86/zlib.dll"))
							.getPath());
					System.load(FileLocator.toFileURL(
							Platform.getBundle("com.solrotra.nmr.io.wnmrdatainout").getResource("/x86/hdf5.dll"))
							.getPath());
					System.load(FileLocator.toFileURL(
							Platform.getBundle("com.solrotra.nmr.io.wnmrdatainout").getResource("/x86/hdf5_cpp.dll"))
							.getPath());
					System.load(FileLocator.toFileURL(
							Platform.getBundle("com.solrotra.nmr.io.wnmrdatainout").getResource("/x86/libHDFInOut.dll"))
							.getPath());
				}
			} else if (osName.startsWith("Linux")) {
				
				// Set before any AWT class reads it; a toolkit that is already initialized ignores
				// later changes. Only Linux gets this setting.
				System.setProperty("java.awt.headless", "false");
				
				String arch = System.getProperty("sun.arch.data.model");
				// Only the 64-bit Linux case loads anything. For example, a 32-bit Linux JVM
				// leaves every native method below unlinked.
				if (arch.equals("64")) {
					// The compression library comes first, then the HDF5 core, its C++ and
					// high-level layers, and finally libHDFInOut.
					System.load(FileLocator
							.toFileURL(
									Platform.getBundle("com.solrotra.nmr.io.wnmrdatainout").getResource("/linux64/libsz.so.2"))
							.getPath());
					System.load(FileLocator
							.toFileURL(
									Platform.getBundle("com.solrotra.nmr.io.wnmrdatainout").getResource("/linux64/libhdf5.so"))
							.getPath());
					System.load(FileLocator
							.toFileURL(
									Platform.getBundle("com.solrotra.nmr.io.wnmrdatainout").getResource("/linux64/libhdf5_cpp.so"))
							.getPath());
					System.load(FileLocator
							.toFileURL(
									Platform.getBundle("com.solrotra.nmr.io.wnmrdatainout").getResource("/linux64/libhdf5_hl.so"))
							.getPath());
					System.load(FileLocator
							.toFileURL(
									Platform.getBundle("com.solrotra.nmr.io.wnmrdatainout").getResource("/linux64/libhdf5_hl_cpp.so"))
							.getPath());
					System.load(FileLocator
							.toFileURL(
									Platform.getBundle("com.solrotra.nmr.io.wnmrdatainout").getResource("/linux64/libHDFInOut.so"))
							.getPath());
				}
			}
			
		} catch (Exception e) {

			// Only the message is logged, and the class still initializes. The logging methods
			// work, but native calls fail until the libraries are present.
			logger.error(e.getMessage());
		}
	}

	/**
	 * Loads the runtime forwarder DLLs from the bundle. Windows XP always uses the x86/vs_dll/xp
	 * folder with its longer list. Other Windows versions pick x64/vs_dll or x86/vs_dll by data
	 * model. Only IOException is caught here; a missing bundle or property throws
	 * NullPointerException, which reaches the static initializer's catch and stops all remaining
	 * loads.
	 */
	private static void loadVSDependencyDLL() {
		try {
			String dllPath = "";
			// windows xp
			if (System.getProperty("os.name").toLowerCase().equals("windows xp")) {
				// The XP set comes from the x86 tree even on a 64-bit JVM.
				dllPath = FileLocator.toFileURL(
						Platform.getBundle("com.solrotra.nmr.io.wnmrdatainout").getResource("/x86/vs_dll/xp"))
						.getPath();
				// Every forwarder DLL is loaded before ucrtbase, which is the last file in the
				// list.
				System.load(dllPath + "/api-ms-win-core-console-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-datetime-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-debug-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-errorhandling-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-file-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-file-l1-2-0.dll");
				System.load(dllPath + "/api-ms-win-core-file-l2-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-handle-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-heap-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-interlocked-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-libraryloader-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-localization-l1-2-0.dll");
				System.load(dllPath + "/api-ms-win-core-memory-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-namedpipe-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-processenvironment-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-processthreads-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-processthreads-l1-1-1.dll");
				System.load(dllPath + "/api-ms-win-core-profile-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-rtlsupport-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-string-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-synch-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-synch-l1-2-0.dll");
				System.load(dllPath + "/api-ms-win-core-sysinfo-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-timezone-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-util-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-conio-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-convert-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-environment-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-filesystem-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-heap-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-locale-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-math-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-multibyte-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-private-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-process-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-runtime-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-stdio-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-string-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-time-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-utility-l1-1-0.dll");
				System.load(dllPath + "/ucrtbase.dll");
			} else {
				// If this property is missing, the NullPointerException is not an IOException and
				// propagates to the caller.
				if (System.getProperty("sun.arch.data.model").equals("64")) {
					dllPath = FileLocator.toFileURL(
							Platform.getBundle("com.solrotra.nmr.io.wnmrdatainout").getResource("/x64/vs_dll"))
							.getPath();
				} else {
					dllPath = FileLocator.toFileURL(
							Platform.getBundle("com.solrotra.nmr.io.wnmrdatainout").getResource("/x86/vs_dll"))
							.getPath();
				}
				// This list is shorter than the XP list but adds the xstate and eventing entries.
				// As on XP, ucrtbase comes last.
				System.load(dllPath + "/api-ms-win-core-file-l1-2-0.dll");
				System.load(dllPath + "/api-ms-win-core-file-l2-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-localization-l1-2-0.dll");
				System.load(dllPath + "/api-ms-win-core-processthreads-l1-1-1.dll");
				System.load(dllPath + "/api-ms-win-core-synch-l1-2-0.dll");
				System.load(dllPath + "/api-ms-win-core-timezone-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-core-xstate-l2-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-conio-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-convert-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-environment-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-filesystem-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-heap-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-locale-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-math-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-multibyte-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-private-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-process-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-runtime-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-stdio-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-string-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-time-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-crt-utility-l1-1-0.dll");
				System.load(dllPath + "/api-ms-win-eventing-provider-l1-1-0.dll");
				System.load(dllPath + "/ucrtbase.dll");
			}
		} catch (IOException e) {
			// Failure here is only logged, so the caller goes on loading the main runtime and HDF5
			// libraries.
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * These four methods are plain Java and forward to the shared "hdf" logger, so they stay
	 * usable when native loading failed.
	 */
	public void debug(String strMsg) {
		logger.debug(strMsg);
	}
	
	public void info(String strMsg) {
		logger.info(strMsg);
	}
	
	public void error(String strMsg) {
		logger.error(strMsg);
	}
	
	public void warn(String strMsg) {
		logger.warn(strMsg);
	}
	
	/**
	 * Each native method binds by JNI to an exported symbol whose name encodes this package, class
	 * and method name. Renaming any of them breaks the binding. Calling one before libHDFInOut is
	 * loaded throws UnsatisfiedLinkError.
	 */
	public native void createH5File(String hdfFile, boolean isSet) throws Exception;

	public native void createGroup(String file, String path) throws Exception;

	public native String[] getAllAttributeNames(String file, String path) throws Exception;

	public native String[] getAllGroupMembers(String file, String path) throws Exception;

	public native String[] getArrayAttr(String file, String path, String attrName) throws Exception;

	public native String getAttr(String file, String path, String attrName) throws Exception;

	public native int getIntAttr(String file, String path, String attrName) throws Exception;

	/**
	 * setAttr is overloaded with a String and an int value. JNI therefore tells the two apart by
	 * argument signature as well as by name.
	 */
	public native void setAttr(String file, String path, String attrName, String attrValue) throws Exception;

	public native void setArrayAttr(String file, String path, String attrName, String[] attrValue) throws Exception;

	public native void setAttr(String file, String path, String attrName, int attrValue) throws Exception;

	public native boolean hasAttribute(String file, String path, String attrName) throws Exception;

	public native void writeDoubleMatrix(String file, String path, double[][] data) throws Exception;

	public native void writeDouble(String file, String path, double data) throws Exception;

	public native void writeDoubleArray(String file, String path, double[] data) throws Exception;

	public native void writeInt(String file, String path, int data) throws Exception;

	public native void writeIntArray(String file, String path, int[] data) throws Exception;

	public native void writeLong(String file, String path, long data) throws Exception;

	public native void writeLongArray(String file, String path, long[] data) throws Exception;

	public native void writeStrMatrix(String file, String path, String[][] data, int nX);
	
	public native void writeStrArray(String file, String path, String[] data, int nSize) throws Exception;
	
	public native void writeArray(String file, String path, byte[] data, int nSize) throws Exception;

	public native void write(String file, String path, String data) throws Exception;

	/**
	 * writeByteData exists in one-dimensional and three-dimensional byte forms. Like setAttr, the
	 * overloads are told apart by argument signature.
	 */
	public native void writeByteData(String file, String path, byte[] data) throws Exception;

	public native void writeByteData(String file, String path, byte[][][] data) throws Exception;
	
	public native void writeByteDataWithOffset(String file, String path, byte[][][] data, long[] dataPosition, int trSizePos) throws Exception;
	
	public native String read(String file, String path) throws Exception;
	
	public native String[] readStrArray(String file, String path) throws Exception;

	/**
	 * It returns nothing, so any values read reach the caller only through the passed array.
	 */
	public native void readArray(String file, String path, String[] data) throws Exception;
	
	public native String[] readStrMatrix(String file, String path) throws Exception;

	public native int getArrayLen(String file, String path) throws Exception;

	public native int readInt(String file, String path) throws Exception;

	public native int[] readIntArray(String file, String path) throws Exception;

	public native long readLong(String file, String path) throws Exception;

	public native long[] readLongArray(String file, String path) throws Exception;

	public native double readDouble(String file, String path) throws Exception;

	public native double[] readDoubleArray(String file, String path) throws Exception;

	public native double[] readDoubleMatrix(String file, String path) throws Exception;

	public native byte[] readByte(String file, String path) throws Exception;
	
	public native byte[] readByteArrayRegion(String file, String path, int[] start, long[] dataPosition) throws Exception;

	public native boolean isH5File(String file);

	public native boolean isGroup(String file, String path);

	public native boolean isDataSet(String file, String path);

	public native boolean isExist(String file, String path);

	public native void deleteObject(String file, String path);
	
	public native void deleteSpec(String file, String path);
	
	public native int getRank(String file, String path) throws Exception;

	public native int[] getDimension(String file, String path) throws Exception;
	
	/**
	 * It returns void, so whatever is read reaches the caller only through the passed H5WorkSpace
	 * object. The same holds for readParameterSet, readPS and readRoutings.
	 */
	public native void readWorkSpace(String file, String path, H5WorkSpace w) throws Exception;

	/**
	 * The two flags are passed straight to native code, and the call returns nothing to Java.
	 */
	public native void writeWorkSpace(String file, String path, H5WorkSpace w, boolean isSetFuncName,
			boolean isWaferSpectrum) throws Exception;
	
	public native void readParameterSet(String file, String path, H5WorkSpace paraSetting) throws Exception;

	public native void writeParameterSet(String file, String path, H5WorkSpace paraSetting) throws Exception;
	
	public native void readPS(String file, String path, H5WorkSpace w) throws Exception;
	
	public native void readRoutings(String file, String path, H5WorkSpace paraSetting) throws Exception;
	
	public native void writePS(String file, String path, H5WorkSpace w) throws Exception;
	
	public native void writeRout(String file, String path, H5WorkSpace paraSetting) throws Exception;
	
	public native void writeFidSpec(String file, String path, H5WorkSpace w) throws Exception;
	
	public native void writeParaUI(String file, String path, H5WorkSpace paraSetting) throws Exception;
	
	public native void writePeakIntel(String file, String path, H5WorkSpace paraSetting) throws Exception;
	
	public native byte[] read3DPartByte(String file, String path, String partName) throws Exception;

	public native byte[] read3DPartByteNTrace(String file, String path, String partName, int nTr);
	
	/**
	 * The sizes come as an array plus a separate count.
	 */
	public native void createZeroFidSpec(String file, String path, int[] wSize, int nSize, boolean has4C);
	
	public native void write3DPartByteData(String file, String path, byte[][][] blockParts, String partName);

	/**
	 * The F1 and F2 extenders take only the new size.
	 */
	public native void extend3DFidSpecF1(String file, String path, int newSize);
	
	public native void extend3DFidSpecF2(String file, String path, int newSize);

	public native void write3DPartByteDataNTrace(String file, String path, byte[][][] detailParts, String partName);

	/**
	 * Unlike most methods here, repack, the three-dimensional part writers and the is-, delete-
	 * and extend-style methods declare no checked exception. Callers are therefore not forced to
	 * handle errors from them.
	 */
	public native void repack(String filePath, String repackType);
}
