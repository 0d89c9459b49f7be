/*
 * Reads and writes an integer UI mode that is stored as a param element in ribbon.xml under the
 * global config path. Both public methods run under one shared lock. Each first copies the bundled
 * default file into place when none exists, then parses the file with external entities turned
 * off. loadMode returns the stored number without checking it, and falls back to MAIN_MODE when
 * the file, the param or a parsable value is missing. saveMode sets the value, adding a ui section
 * and param if needed, and writes the whole document back as pretty-printed UTF-8, only logging
 * any failure.
 */
package com.solrotra.nmr.app.ribbon.model;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;

/**
 * 从 ribbon.xml 读取和保存 UI 模式配置
 */
public class UIModeConfig {

	private static final Logger logger = LoggerFactory.getLogger(UIModeConfig.class);

	private static final String FILE_NAME = "ribbon.xml";
	private static final String BUNDLE_RESOURCE_PATH = "/resource/config/ribbon.xml";
	private static final String NODE_UI = "ui";
	private static final String PARAM_MODE = "ui.mode";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_VALUE = "value";

	/**
	 * loadMode returns whatever integer is stored, so a value such as 7 reaches callers even
	 * though it is none of these three.
	 */
	public static final int MAIN_MODE = 1;
	public static final int PRINT_MODE = 2;
	public static final int RIBBON_MODE = 3;
	private static final int DEFAULT_MODE = MAIN_MODE;

	/**
	 * Shared by loadMode and saveMode, so within this class a read, a write and the first-time
	 * copy never overlap.
	 */
	private static final Object lock = new Object();

	public static int loadMode() {
		synchronized (lock) {
			ensureConfigFile();
			File configFile = getConfigFile();

			// Reached when the global path is null or ensureConfigFile could not create the file.
			if (configFile == null || !configFile.exists()) {
				logger.warn("UI mode config file not available, using default mode: {}", DEFAULT_MODE);
				return DEFAULT_MODE;
			}

			try (FileInputStream in = new FileInputStream(configFile)) {
				SAXBuilder sb = new SAXBuilder();
				// With both entity features off, entities declared in the file are not resolved
				// from outside sources while parsing.
				sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document doc = sb.build(in);
				Element root = doc.getRootElement();

				String value = findParamValue(root, PARAM_MODE);
				if (value != null) {
					// Surrounding whitespace is allowed, so " 3 " gives 3, while "abc" throws
					// NumberFormatException and is handled by the first catch.
					int mode = Integer.parseInt(value.trim());
					logger.info("Loaded UI mode: {} from {}", mode, configFile.getAbsolutePath());
					return mode;
				}

				logger.warn("UI mode param '{}' not found in config file", PARAM_MODE);
			} catch (NumberFormatException ex) {
				logger.error("Invalid UI mode value in config: {}", configFile.getAbsolutePath(), ex);
			} catch (Exception ex) {
				logger.error("Failed to read UI mode config from: {}", configFile.getAbsolutePath(), ex);
			}

			// Reached after a missing param or any caught exception; a param that has no value
			// attribute also ends up here.
			return DEFAULT_MODE;
		}
	}

	public static void saveMode(int mode) {
		synchronized (lock) {
			ensureConfigFile();
			File configFile = getConfigFile();

			// The file's existence is not checked here, so a missing file makes FileInputStream
			// throw, and the catch below logs it.
			if (configFile == null) {
				logger.warn("Cannot save UI mode: config file path is null");
				return;
			}

			try (FileInputStream in = new FileInputStream(configFile)) {
				SAXBuilder sb = new SAXBuilder();
				sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
				sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				Document doc = sb.build(in);
				Element root = doc.getRootElement();

				updateParamValue(root, PARAM_MODE, String.valueOf(mode));
				// The whole parsed document is written back, so other sections and params are
				// kept, but the pretty format redoes the whitespace.
				saveXml(configFile, doc);
				logger.info("Saved UI mode: {} to {}", mode, configFile.getAbsolutePath());
			} catch (Exception ex) {
				logger.error("Failed to save UI mode config to: {}", configFile.getAbsolutePath(), ex);
			}
		}
	}

	/**
	 * Returns null when no global config path is set, and both callers treat null as having no
	 * file.
	 */
	private static File getConfigFile() {
		File globalPath = SystemPathManager.getGlobalConfigPath();
		if (globalPath == null) {
			logger.warn("System global config path is null");
			return null;
		}
		return new File(globalPath, FILE_NAME);
	}

	private static void ensureConfigFile() {
		File configFile = getConfigFile();
		// An existing file is left alone, so a stored mode is never reset to the bundled default.
		if (configFile == null || configFile.exists()) {
			return;
		}

		File parentDir = configFile.getParentFile();
		if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
			logger.warn("Failed to create config directory: {}", parentDir.getAbsolutePath());
			return;
		}

		// Whether the copy worked is judged afterwards by checking that the target file now
		// exists, not by a return value.
		ConfigFileManager.copyFileToSystemPath(UIModeConfig.class, BUNDLE_RESOURCE_PATH, parentDir.getAbsolutePath(), false);

		if (configFile.exists()) {
			logger.info("Copied default ribbon config to: {}", configFile.getAbsolutePath());
		} else {
			logger.warn("Failed to copy default ribbon config from: {}", BUNDLE_RESOURCE_PATH);
		}
	}

	/**
	 * 在 root 下的所有子节点中查找指定 name 的 param
	 */
	@SuppressWarnings("unchecked")
	private static String findParamValue(Element root, String paramName) {
		// Only param elements that are direct children of a root child are searched, and the first
		// match in document order wins; for example <root><ui><param name="ui.mode"
		// value="3"/></ui></root> yields "3".
		for (Element section : (List<Element>) root.getChildren()) {
			for (Element param : (List<Element>) section.getChildren("param")) {
				if (paramName.equals(param.getAttributeValue(ATTR_NAME))) {
					return param.getAttributeValue(ATTR_VALUE);
				}
			}
		}
		return null;
	}

	/**
	 * 在 root 下的所有子节点中查找指定 name 的 param，并更新 value；若不存在则在 ui 节点下创建
	 */
	@SuppressWarnings("unchecked")
	private static void updateParamValue(Element root, String paramName, String newValue) {
		// Uses the same search order as findParamValue, so the param updated here is the one
		// loadMode reads back.
		for (Element section : (List<Element>) root.getChildren()) {
			for (Element param : (List<Element>) section.getChildren("param")) {
				if (paramName.equals(param.getAttributeValue(ATTR_NAME))) {
					param.setAttribute(ATTR_VALUE, newValue);
					return;
				}
			}
		}

		// 未找到，在 ui 节点下创建
		Element uiSection = root.getChild(NODE_UI);
		// A missing ui section is created and appended as the last child of root.
		if (uiSection == null) {
			uiSection = new Element(NODE_UI);
			root.addContent(uiSection);
		}
		Element newParam = new Element("param");
		newParam.setAttribute(ATTR_NAME, paramName);
		// The new param gets type "integer" as well as name and value.
		newParam.setAttribute("type", "integer");
		newParam.setAttribute(ATTR_VALUE, newValue);
		uiSection.addContent(newParam);
	}

	private static void saveXml(File file, Document doc) throws IOException {
		// IO errors are passed back to saveMode, which logs them.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			Format format = Format.getPrettyFormat();
			format.setEncoding("UTF-8");
			XMLOutputter xmlOut = new XMLOutputter(format);
			xmlOut.output(doc, fos);
		}
	}
}
