/*
 * Resolves files under the folders that SystemPathManager reports (global config, data, database,
 * magnets, probe, console and automation) and copies packaged resources out to disk. Each lookup
 * returns a File only if it already exists and otherwise returns null, so null stands for bad
 * input, a missing folder or a missing file alike. logbackConfig builds on these lookups: it finds
 * logback.xml in the config folder, copies the bundled one there if it is absent, then reloads
 * logback from it.
 */
package com.solrotra.nmr.common.system;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.util.ContextInitializer;
import ch.qos.logback.core.joran.spi.JoranException;

import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.impl.StaticLoggerBinder;

/**
 * 
 * <p>
 * 配置文件管理
 * </p>
 */

public class ConfigFileManager {

	/**
	 * logger
	 */
	private static Logger log = LoggerFactory.getLogger(ConfigFileManager.class);

	/**
	 * <p>
	 * 函数说明 ：获取System 目录Conf 文件夹下的文件
	 * </p>
	 *
	 * @param fileName
	 * @return
	 */
	public static File GetSystemGlobalFilePath(String fileName) {
		if (fileName == null) {
			log.error("Input file name is null!");
			return null;
		}
		// 获取配置目录
		File configPath = SystemPathManager.getGlobalConfigPath();
		if (configPath == null) {
			log.error("Get config path failed!");
			return null;
		}
		// 获取文件路径
		File outFile = new File(configPath, fileName);
		// Because of this existence check, callers cannot use the lookup to get a path for a file
		// they are about to create; they get null instead.
		if (!outFile.exists()) {
			return null;
		} else {
			return outFile;
		}
	}
	
	public static File getMagnetsFilePath(String instrModel, String fileName){
		File configPath = SystemPathManager.getMagnetsPath(instrModel);
		// Unlike GetSystemGlobalFilePath, nothing is checked first. A null folder makes new File
		// treat fileName as a path on its own, and a null fileName throws NullPointerException.
		File outFile = new File(configPath, fileName);
		if (!outFile.exists()) {
			return null;
		} else {
			return outFile;
		}
	}
	
	public static File getProbeFilePath(String consoleVersion, String probeVersion, String fileName){
		File configPath = SystemPathManager.getProbePath(consoleVersion, probeVersion);
		File outFile = new File(configPath, fileName);
		if (!outFile.exists()) {
			return null;
		} else {
			return outFile;
		}
	}
	
	public static File getConsoleConfigFilePath(String consoleVersion, String fileName){
		File configPath = SystemPathManager.getConsoleConfigPath(consoleVersion);
		File outFile = new File(configPath, fileName);
		if (!outFile.exists()) {
			return null;
		} else {
			return outFile;
		}
	}
	
	public static File getConsoleDataFilePath(String consoleVersion, String fileName){
		File configPath = SystemPathManager.getConsoleDataPath(consoleVersion);
		File outFile = new File(configPath, fileName);
		if (!outFile.exists()) {
			return null;
		} else {
			return outFile;
		}
	}
	
	/**
	 * 指定相对路径，获取Data目录下的文件
	 * @param relativePath
	 * @return
	 */
	public static File GetSystemDataPath(String relativePath) {
		if (relativePath == null) {
			log.error("Input relative path is null!");
			return null;
		}
		// 获取配置目录
		File dataPath = SystemPathManager.getDataPath();
		if (dataPath == null) {
			log.error("Get data path failed!");
			return null;
		}
		// 获取文件路径
		File outFile = new File(dataPath, relativePath);
		if (!outFile.exists()) {
			return null;
		} else {
			return outFile;
		}
	}

	/**
	 * 指定相对路径，获取DataBase具体的目录
	 * @param relativePath
	 * @return
	 */
	public static File GetSystemDataBasePath(String relativePath) {
		if (relativePath == null) {
			log.error("Input relative path is null!");
			return null;
		}
		// 获取配置目录
		File dataPath = SystemPathManager.getDataBasePath();
		if (dataPath == null) {
			log.error("Get data path failed!");
			return null;
		}
		// 获取文件路径
		File outFile = new File(dataPath, relativePath);
		if (!outFile.exists()) {
			return null;
		} else {
			return outFile;
		}
	}
	
	
	public static File getAppDataSSJPath() {
		String userHome = System.getProperty("user.home"); 
		return new File(userHome,"/AppData/Local/SpinStudioJ");
	}

	/**
	 * <p>
	 * 函数说明 ：logback 配置文件初始化
	 * </p>
	 *
	 */
	public static void logbackConfig() {

		// 只在UI中打印日志
		if (!NmrGlobal.getInstance().isUi()) {
			// Outside the UI the method returns before touching logback, so whatever logging setup
			// is already in place stays as it is.
			return;
		}

		// 获取系统Config目录下的logback.xml文件
		File logbackFile = GetSystemGlobalFilePath("logback.xml");
		// 配置文件不存在的时候，自动从资源文件中拷贝
		if (logbackFile == null) {
			// 原始文件路径
			String relativePath = "/logback.xml";
			// 获取系统config目录的文件路径
			File systemConfigPath = SystemPathManager.getGlobalConfigPath();
			if (systemConfigPath == null) {
				log.error("Get system config path failed!");
				return;
			}
			// 读取需要拷贝的文件流
			InputStream is = ConfigFileManager.class.getResourceAsStream(relativePath);
			if (is == null) {
				log.error("Get original logback.xml failed!");
				return;
			}
			// 新文件名称
			String fileName = "logback.xml";
			// 新文件路径
			File newFile = new File(systemConfigPath, fileName);
			// 拷贝文件
			FileOperator.copyTextFile(is, newFile, false);
			// 再次读取
			logbackFile = GetSystemGlobalFilePath("logback.xml");
			if (logbackFile == null) {
				log.error("Copy logback.xml failed!");
				return;
			}
		}

		// 获取 LoggerContext
		LoggerContext loggerContext = (LoggerContext) StaticLoggerBinder.getSingleton().getLoggerFactory();
		try {
			// 初始化logback 上下文
			JoranConfigurator jc = new JoranConfigurator();
			// 重置loggcontext
			loggerContext.reset();
			jc.setContext(loggerContext);
			jc.doConfigure(logbackFile.getAbsolutePath());

		} catch (JoranException e) {
			// Parsing failed after the reset, so the context is reset again and handed to
			// logback's default auto-configuration, which keeps logging from being left empty. If
			// that fails too, its error is attached to the first one as suppressed before logging.
			loggerContext.reset();
			try {
				new ContextInitializer(loggerContext).autoConfig();
			} catch (JoranException e2) {
				e.addSuppressed(e2);
			}
			log.error("logbackConfig error.", e);
		}
	}

	/**
	 * <p>
	 * 函数说明 ：获取上位机数据库文件
	 * </p>
	 * @param relativePath
	 * @return
	 */
	public static File getAutomationDataBasePath(String relativePath) {
		// 获取配置目录
		File automationPath = SystemPathManager.getAutomationPath();
		if (automationPath == null) {
			log.error("Get automation path failed!");
			return null;
		}
		// The database folder is created when missing, so it exists after this call even when the
		// method returns null. The result of mkdirs is not checked.
		File database = new File(automationPath, "database");
		if (!database.exists()) {
			database.mkdirs();
		}
		// There is no null check on relativePath here, so null throws NullPointerException rather
		// than returning null.
		File dbFile = new File(database, relativePath);
		// 获取文件路径
		if (!dbFile.exists()) {
			return null;
		} else {
			return dbFile;
		}
	}

	/**
	 * 拷贝jar包里面的目录到本地
	 * 
	 * @param myClass
	 * @param relativePath
	 *            相对路径
	 * @param destPath
	 *            本地路径
	 * @return
	 */
	public static File copyPathToSystem(Class<?> myClass, String relativePath, File destPath) {
		// check parms
		if (myClass == null || relativePath == null || destPath == null) {
			log.error("Input paras is null!");
			return null;
		}
		// 获取配置文件路径
		URL url = myClass.getResource(relativePath);
		if (url == null) {
			log.error("Get original path failed!");
			return null;
		}
		
		// The result is whatever FileOperator.copyPath returns.
		return FileOperator.copyPath(url, destPath, false);

	}
	/**
	 * 拷贝文件到指定文件夹下
	 *
	 * @param myClass
	 * @param relativePath
	 * @param distPath
	 * @param overWrite
	 */
	public static void copyFileToSystemPath(Class<?> myClass, String relativePath, String distPath, boolean overWrite){
		// check parms
		if (myClass == null || relativePath == null || distPath == null) {
			log.error("Input paras is null!");
			return;
		}
		// 获取配置文件路径
		InputStream fileStream = myClass.getResourceAsStream(relativePath);
		if (fileStream == null) {
			log.error("Get original file failed!");
			return;
		}

		// 获取文件名称
		String fileName = "";
		// The target name is the text after the last "/", trimmed. "/conf/a.xml" gives "a.xml",
		// and "a.xml " with no slash gives "a.xml".
		int index = relativePath.lastIndexOf("/");
		if (index == -1) {
			fileName = relativePath.trim();

		} else {
			fileName = relativePath.substring(index + 1).trim();
		}
		
		// 目标文件路径
		File filePath = new File(distPath, fileName);
		// 拷贝文件
		FileOperator.copyFile(fileStream, filePath, overWrite);
	}
}
