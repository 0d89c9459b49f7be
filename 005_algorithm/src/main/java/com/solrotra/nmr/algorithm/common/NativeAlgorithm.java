/*
 * Gives subclasses that call native code static helpers for finding the Windows major version
 * through PowerShell and for loading the Windows C runtime DLLs bundled with the plug-in. It also
 * gives them instance methods that write to the shared "algorithm" logger. The DLL loader turns
 * each bundle folder into a file path with FileLocator and loads every DLL by absolute path, so it
 * must run before a subclass loads a library that needs those DLLs. Both static helpers catch and
 * log their exceptions instead of throwing them.
 */
package com.solrotra.nmr.algorithm.common;

import com.solrotra.nmr.algorithm.Activator;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.FileLocator;
import org.slf4j.Logger;

public abstract class NativeAlgorithm {
	
	/**
	 * Shared by every instance and by the static helpers; it has the same logger name as
	 * NmrAlgorithmLog and LPInterface.
	 */
	private static Logger logger = LoggerFactory.getLogger("algorithm");

	/**
	 * 获取Windows的主版本号，获取失败时返回-1
	 */
	protected static int getWindowsVersion() {
		// Declared outside the try so the finally block can destroy the child process on every
		// exit path.
		Process process = null;
		try {
			String systemCmd = "(Get-WmiObject Win32_OperatingSystem).Version";  
			String[] command = { "powershell.exe", "-Command", systemCmd };  
			ProcessBuilder pb = new ProcessBuilder(command);  
			process = pb.start();
			// Closing the child's standard input at once means PowerShell sees end of input
			// instead of waiting for more.
			process.getOutputStream().close();
			StringBuilder output = new StringBuilder();  
			// Output is read to the end before waitFor, so the child cannot block on a full pipe
			// while this thread waits for it to exit; trimmed lines are joined with nothing
			// between them.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				String line;  
				while ((line = reader.readLine()) != null) {  
					output.append(line.trim());
				}
			}
			int exitCode = process.waitFor();  
			if (exitCode == 0) {
				String version = output.toString();
				// The major version is the text before the first dot, e.g. "10.0.19045" gives 10.
				// A nonzero exit or empty output gives -1; a non-number throws
				// NumberFormatException, which is logged and also gives -1.
				if(!version.isEmpty())
					return Integer.parseInt(version.split("\\.")[0]);
			}
		} catch (Exception e ) {
			logger.error(e.getMessage());
			e.printStackTrace();
		} finally {
			if (process != null)
				process.destroy();
		}
		return -1;
	}
	
	protected static void loadVSDependencyDLL() {
		try {
			String path = "";
			// Only an os.name equal to "windows xp", ignoring case, takes this longer list from
			// the x86 xp folder. toFileURL gives a file path because System.load needs an absolute
			// file name.
			if(System.getProperty("os.name").toLowerCase().equals("windows xp")) {
				path = FileLocator.toFileURL(Activator.class.getResource("/x86/vs_dll/xp")).getPath();
				System.load(path + "/api-ms-win-core-console-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-datetime-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-debug-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-errorhandling-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-file-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-file-l1-2-0.dll");
				System.load(path + "/api-ms-win-core-file-l2-1-0.dll");
				System.load(path + "/api-ms-win-core-handle-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-heap-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-interlocked-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-libraryloader-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-localization-l1-2-0.dll");
				System.load(path + "/api-ms-win-core-memory-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-namedpipe-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-processenvironment-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-processthreads-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-processthreads-l1-1-1.dll");
				System.load(path + "/api-ms-win-core-profile-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-rtlsupport-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-string-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-synch-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-synch-l1-2-0.dll");
				System.load(path + "/api-ms-win-core-sysinfo-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-timezone-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-util-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-conio-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-convert-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-environment-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-filesystem-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-heap-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-locale-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-math-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-multibyte-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-private-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-process-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-runtime-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-stdio-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-string-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-time-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-utility-l1-1-0.dll");
				System.load(path + "/ucrtbase.dll");
			}else {
				// The folder depends on the JVM data model: "64" selects x64 and any other value
				// x86; a missing property makes equals throw NullPointerException, which the catch
				// logs.
				String datamodel = System.getProperty("sun.arch.data.model");
				System.out.println("sun.arch.data.model is " + datamodel);
				logger.info("sun.arch.data.model is " + datamodel);
				if (System.getProperty("sun.arch.data.model").equals("64")) {
					path = FileLocator.toFileURL(Activator.class.getResource("/x64/vs_dll")).getPath();
				} else {
					path = FileLocator.toFileURL(Activator.class.getResource("/x86/vs_dll")).getPath();
				}
				// Loads run in list order, ending with ucrtbase.dll. An Exception skips the rest
				// and is only logged; an UnsatisfiedLinkError from System.load is an Error, so it
				// reaches the caller.
				System.load(path + "/api-ms-win-core-file-l1-2-0.dll");
				System.load(path + "/api-ms-win-core-file-l2-1-0.dll");
				System.load(path + "/api-ms-win-core-localization-l1-2-0.dll");
				System.load(path + "/api-ms-win-core-processthreads-l1-1-1.dll");
				System.load(path + "/api-ms-win-core-synch-l1-2-0.dll");
				System.load(path + "/api-ms-win-core-timezone-l1-1-0.dll");
				System.load(path + "/api-ms-win-core-xstate-l2-1-0.dll");
				System.load(path + "/api-ms-win-crt-conio-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-convert-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-environment-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-filesystem-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-heap-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-locale-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-math-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-multibyte-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-private-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-process-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-runtime-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-stdio-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-string-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-time-l1-1-0.dll");
				System.load(path + "/api-ms-win-crt-utility-l1-1-0.dll");
				System.load(path + "/api-ms-win-eventing-provider-l1-1-0.dll");
				System.load(path + "/ucrtbase.dll");
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 只向后台输出Debug信息
	 */
	protected void debug(String message) {
		// These four methods write only to this class's logger; LPInterface overrides them with
		// its own logger of the same name.
		logger.debug(message);
	}
	
	/**
	 * 只向后台输出Info信息
	 */
	protected void info(String message) {
		logger.info(message);
	}
	
	/**
	 * 只向后台输出Error信息
	 */
	protected void error(String message) {
		logger.error(message);
	}
	
	/**
	 * 只向后台输出Warn信息
	 */
	protected void warn(String message) {
		logger.warn(message);
	}
}
