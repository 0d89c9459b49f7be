/*
 * Locates and seeds configuration files in the directory tree built by SystemPathManager. The
 * Get/get...FilePath lookups return a File only when it already exists and null otherwise. The
 * solvent and gradient-shim helpers just compose a path, and the autotune and rftest helpers
 * create their directory. Bundled classpath resources are copied into the tree when missing:
 * logback.xml by logbackConfig, shim value files by copyShimValue2System, and any named resource
 * by copyFileToSystemPath.
 */
package com.solrotra.nmr.consolecomm.conf;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.util.ContextInitializer;
import ch.qos.logback.core.joran.spi.JoranException;

import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.FileOperator;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.impl.StaticLoggerBinder;

public class ConfigFileManager {

	private static Logger log = LoggerFactory.getLogger(ConfigFileManager.class);

	/**
	 * Returns null when the file is absent; if the global directory can't be resolved, the null
	 * parent makes the File constructor treat fileName as relative to the working directory.
	 */
	public static File GetSystemGlobalFilePath(String fileName) {
		File configPath = SystemPathManager.getGlobalConfigPath();
		File outFile = new File(configPath, fileName);
		if (outFile.exists()) {
			return outFile;
		} 
		return null;
	}
	
	/**
	 * Same exists-or-null contract as GetSystemGlobalFilePath, here under the magnets directory of
	 * instrModel; the probe, console config and console data lookups below follow it too.
	 */
	public static File getSystemMagnetsFilePath(String instrModel, String fileName) {
		File configPath = SystemPathManager.getMagnetsPath(instrModel);
		File outFile = new File(configPath, fileName);
		if (outFile.exists()) {
			return outFile;
		} 
		return null;
	}
	
	public static File getSystemProbeFilePath(String consoleVersion,String probeVersion, String fileName) {
		File configPath = SystemPathManager.getProbePath(consoleVersion,probeVersion);
		File outFile = new File(configPath, fileName);
		if (outFile.exists()) {
			return outFile;
		}
		return null;
	}
	
	public static File getConsoleConfigFilePath(String consoleVersion,String fileName) {
		File configPath = SystemPathManager.getConsoleConfigPath(consoleVersion);
		File outFile = new File(configPath, fileName);
		if (outFile.exists()) {
			return outFile;
		}
		return null;
	}
	
	public static File getConsoleDataFilePath(String consoleVersion,String fileName) {
		File configPath = SystemPathManager.getConsoleDataPath(consoleVersion);
		File outFile = new File(configPath, fileName);
		if (outFile.exists()) {
			return outFile;
		}
		return null;
	}
	
	public static File GetSystemDataPath(String relativePath) {
		File dataPath = SystemPathManager.getDataPath();
		File outFile = new File(dataPath, relativePath);
		if (outFile.exists()) {
			return outFile;
		} 
		return null;
	}


	public static void copyFileToSystemPath(Class<?> myClass, String relativePath, String distPath) {
		InputStream fileStream = myClass.getResourceAsStream(relativePath);
		if (fileStream == null) {
			log.error("The file does not exist " + relativePath);
			return;
		}
		// The destination keeps only the resource's last path segment: in
		// "/resource/config/global.xml" the last slash is at index 16, so the file written is
		// distPath/global.xml; a path with no slash is used whole.
		String fileName = "";
		int index = relativePath.lastIndexOf("/");
		if (index == -1) {
			fileName = relativePath.trim();
		} else {
			fileName = relativePath.substring(index + 1).trim();
		}
		File filePath = new File(distPath, fileName);
		FileOperator.copyFile(fileStream, filePath, false);

	}

	public static File getDefaultGShim1DPath(String solventname) {

		File solventFile = SystemPathManager.getSolventsPath(NMRGlobal.getInstance().getConsoleVersion());
		if (solventFile == null) {
			return null;
		}

		// No existence check is made; solvent CDCl3 resolves to .../solvents/CDCl3/gradshim1d, and
		// the same pattern gives searchshim, autolock, autolockphase and autoz0 in the helpers
		// below.
		File file = new File(solventFile, solventname + "/gradshim1d");

		return file;
	}

	public static File getDefaultGShim3DPath(String nucleus, int nx, int ny, String resolutionPath, 
		    String consoleVersion, String probeModel) {

		File probeFile = SystemPathManager.getProbePath(consoleVersion, probeModel);
		
		if (probeFile == null) {
			log.error("probeFile == null");
			return null;
		}

		// Only nucleus is trimmed; nucleus " 1H ", nx 32, ny 16 and resolutionPath "low" give
		// <probe>/gradshim3d/1H/32_16/low/default, without checking that it exists.
		File file = new File(probeFile, "/gradshim3d/" + nucleus.trim() + "/" + nx + "_" + ny + "/"  + resolutionPath + "/default");

		return file;
	}
	
	public static File getAutoTunePath(String consoleVersion, String probeModel) {

		File autoFile = SystemPathManager.getProbePath(consoleVersion, probeModel);
		
		if (autoFile == null) {
			return null;
		}

		File file = new File(autoFile, "/autotune");

		// The directory is created on demand and returned whether or not mkdirs succeeded;
		// getRFTestPath does the same for rftest.
		if(!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static File getRFTestPath(String consoleVersion, String probeModel) {

		File autoFile = SystemPathManager.getProbePath(consoleVersion, probeModel);
		
		if (autoFile == null) {
			return null;
		}

		File file = new File(autoFile, "/rftest");

		if(!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	
	public static File getDefaultAutoShimPath(String solventName) {
		
		File solventFile = SystemPathManager.getSolventsPath(NMRGlobal.getInstance().getConsoleVersion());
		
		if (solventFile == null) {
			return null;
		}

		return new File(solventFile, solventName + "/searchshim");

	}

	public static File getAutoLockPath(String solventName) {

		File solventFile = SystemPathManager.getSolventsPath(NMRGlobal.getInstance().getConsoleVersion());
		if (solventFile == null) {
			return null;
		}
		
		return new File(solventFile, solventName + "/autolock");

	}

	public static File getAutoLockPhasePath(String solventName) {
		
		File solventFile = SystemPathManager.getSolventsPath(NMRGlobal.getInstance().getConsoleVersion());
		if (solventFile == null) {
			return null;
		}
		
		return new File(solventFile, solventName + "/autolockphase");

	}

	public static File getAutoZ0Path(String solventName) {

		File solventFile = SystemPathManager.getSolventsPath(NMRGlobal.getInstance().getConsoleVersion());
		if (solventFile == null) {
			return null;
		}
		
		return new File(solventFile, solventName + "/autoz0");
	}

	public static void logbackConfig() {

		// In UI mode the current logging setup is kept and nothing is read or copied.
		if (GlobalConf.getInstance().isUI()) {
			return;
		}
		
		File logbackFile = GetSystemGlobalFilePath("logback.xml");
		
		// When system/global holds no logback.xml, the bundled /logback.xml is copied there as a
		// text file; each failure along the way is logged and returns without touching the logger
		// context.
		if (logbackFile == null) {
			String relativePath = "/logback.xml"; 

			File systemConfigPath = SystemPathManager.getGlobalConfigPath();
			if (systemConfigPath == null) {
				log.error("Get system config path failed!");
				return;
			}

			InputStream iStream = ConfigFileManager.class.getResourceAsStream(relativePath);
			if (iStream == null) {
				log.error("Get original logback.xml failed!");
				return;
			}

			String fileName = "logback.xml";
			File newFile = new File(systemConfigPath, fileName);
			FileOperator.copyTextFile(iStream, newFile, false);

			// Looking the file up again confirms the copy really produced it before it is applied.
			logbackFile = GetSystemGlobalFilePath("logback.xml");
			if (logbackFile == null) {
				log.error("Copy logback.xml failed!");
				return;
			}

		}

		// The cast requires slf4j to be bound to logback. reset drops the current appenders
		// before the file is applied; on a JoranException the default configuration is reloaded
		// and the error logged.
		LoggerContext loggerContext = (LoggerContext) StaticLoggerBinder.getSingleton().getLoggerFactory();
		try {
			JoranConfigurator configurator = new JoranConfigurator();
			loggerContext.reset(); 
			configurator.setContext(loggerContext);
			configurator.doConfigure(logbackFile.getAbsolutePath()); 

		} catch (JoranException e) {
			loggerContext.reset();
			try {
				new ContextInitializer(loggerContext).autoConfig();
			} catch (JoranException ex) {
				e.addSuppressed(ex);
			}
			log.error("logbackConfig error.", e);
		}
	}

	public static void copyFileToTargetPath(Class<?> myClass, String relativePath, String distPath) {
		// Unlike copyFileToSystemPath, distPath names the destination file itself, not a
		// directory.
		InputStream fileStream = myClass.getResourceAsStream(relativePath);
		File filePath = new File(distPath);
		FileOperator.copyFile(fileStream, filePath, false);

	}
	
	/**
	 * Builds either the classpath location (isSrcFile, folder chosen by isQ2ConsoleVersion) or the
	 * installed location under the console data directory's shimValue; only the installed one adds
	 * shimparams/, and isFile appends the file name. Installed, high resolution, type Normal, 24
	 * coils, coefficient gives <data>/shimValue/high_res/shimparams/ShimNoraml_24_Coefficient.xml;
	 * any other type uses ShimMatrix_. shimType must be non-null when isFile is true.
	 */
	public static String getShimValueFilePath(boolean isHighResolution, String shimType, int coilNum, boolean isCoeffFile, boolean isSrcFile, boolean isFile) {
		String path = "";
		if (isSrcFile) {
			if (NMRGlobal.getInstance().isQ2ConsoleVersion()) {
				path += "/resources/config/Quantum-II/";
			} else {
				path += "/resources/config/Quantum-I/";
			}
		} else {
			String consoleVersion = NMRGlobal.getInstance().getConsoleVersion();
			path = SystemPathManager.getConsoleDataPath(consoleVersion).getAbsolutePath() + "/shimValue/";
		}
		
	    if (isHighResolution) {
	    	path += "high_res/";
	    } else {
	    	path += "low_res/";
	    }
	    
	    if (!isSrcFile) {
	    	path += "shimparams/";
	    }

		if (isFile) {
			if (shimType.equals("Normal")) {
				path += "ShimNoraml_" + coilNum;
			} else {
				path += "ShimMatrix_" + coilNum;
			}
			if (isCoeffFile) {
				path += "_Coefficient";
			}
			path += ".xml";
		}
		return path;
	}

	public static void copyShimValue2System(Class<?> myClass, boolean isHighResolution, String shimType, int coilNum, boolean isCoeffFile) {
		String srcPath = getShimValueFilePath(isHighResolution, shimType, coilNum, isCoeffFile, true, true);
		String destPath = getShimValueFilePath(isHighResolution, shimType, coilNum, isCoeffFile, false, true);;
	    File confFile = new File(destPath);
	    if (!confFile.exists() || confFile == null) {
			// With isFile false the destination is the directory, since copyFileToSystemPath
			// appends the resource's own file name, which matches the name in destPath; the copy
			// only happens when the installed file is missing.
			String destFilePath = getShimValueFilePath(isHighResolution, shimType, coilNum, isCoeffFile, false, false);
			copyFileToSystemPath(myClass, srcPath, destFilePath);
	    }
	}
	
}
