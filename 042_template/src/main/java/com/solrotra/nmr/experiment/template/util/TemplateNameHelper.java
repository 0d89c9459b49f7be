/*
 * Maps raw template names to display names from a properties file loaded once when the class
 * initialises. If the file is missing or unreadable, the mapping stays empty and each name is
 * returned as given.
 */
package com.solrotra.nmr.experiment.template.util;

import com.solrotra.nmr.common.system.ConfigFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 根据配置文件将实验模板名映射为显示名称.
 */
public class TemplateNameHelper {
	private final static Properties mapping = new Properties();

	static {
		// 加载配置文件.
		File tmpFile = ConfigFileManager.GetSystemGlobalFilePath("template_mapping.properties");
		if (null != tmpFile) {
			try (final InputStream in = new FileInputStream(tmpFile)) {
				if (null != in) {
					mapping.load(in);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取得模板的显示名称, 无映射时返回原名.
	 */
	public static String getDisplayName(final String rawName) {
		return mapping.getProperty(rawName, rawName);
	}

}
