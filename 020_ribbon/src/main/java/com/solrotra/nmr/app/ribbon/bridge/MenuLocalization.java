package com.solrotra.nmr.app.ribbon.bridge;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;

/**
 * 菜单国际化工具类 — 解析 i18n 标签、语言解析。
 *
 * <p>通过 OSGi Bundle API 加载 contributor bundle 中 OSGI-INF/l10n 下的 .properties 资源，
 * 按 NmrGlobal 默认语言对应的 JDK Locale 解析 Label/Tooltip。
 *
 */
public class MenuLocalization {

	private static final Logger logger = LoggerFactory.getLogger(MenuLocalization.class);

	/** 语言环境结果缓存：contributorId#locale → ResourceBundle */
	private static final HashMap<String, ResourceBundle> BUNDLE_CACHE = new HashMap<String, ResourceBundle>();

	// ================== 公共 API ==================

	/**
	 * 解析 i18n 标签为当前语言环境的翻译文本。
	 *
	 * <p>通过 OSGi Bundle API 获取 contributor 所属 Bundle，
	 * 加载 {@link PropertyResourceBundle}。
	 * 键/Bundle 无效时回退为键本身显示，不抛异常。
	 *
	 * @param label          菜单 Action 的原始 label 属性值（如 "%Open.Attributes"）
	 * @param contributorId  Extension Point contributor bundle ID
	 * @return 翻译后的标签文本，空或 null label 返回 label 自身
	 */
	public static String resolveLabel(String label, String contributorId) {
		if (label == null || label.isEmpty()) {
			return label;
		}

		// Only labels starting with "%" are treated as keys. Plain text is shown with its
		// accelerators stripped, so "Open (&O)" becomes "Open".
		if (!label.startsWith("%")) {
			return stripAccelerator(label);
		}

		// "%Open.Attributes" gives the key "Open.Attributes".
		String key = label.substring(1);

		if (contributorId == null || contributorId.isEmpty()) {
			logger.debug("No contributor specified for i18n key: {}, returning key", key);
			return stripAccelerator(key);
		}

		// Every failure path below falls back to the stripped key, so callers never see an
		// exception.
		try {
			Bundle bundle = Platform.getBundle(contributorId);
			if (bundle == null) {
				logger.debug("Bundle not found for contributor: {}, returning key", contributorId);
				return stripAccelerator(key);
			}

			ResourceBundle rb = getBundleForContributor(bundle, contributorId);
			if (rb != null && rb.containsKey(key)) {
				return stripAccelerator(rb.getString(key));
			}

			logger.debug("i18n key not found: {} in bundle: {}, returning key", key, contributorId);
			return stripAccelerator(key);
		} catch (MissingResourceException e) {
			logger.debug("Resource bundle not available for: {}, key: {}, returning key", contributorId, key);
			return stripAccelerator(key);
		} catch (Exception e) {
			logger.debug("Failed to resolve i18n label: {} from {}, returning key", label, contributorId);
			return stripAccelerator(key);
		}
	}

	/**
	 * 去除文本中的键盘加速键标记。
	 *
	 * @param text 原始文本
	 * @return 去除加速键后的文本
	 */
	public static String stripAccelerator(String text) {
		if (text == null || text.isEmpty()) {
			return text;
		}

		// The "(&X)" group must be removed before single '&' characters. Otherwise "Open (&O)"
		// would become "Open (O)". In this order, "Open (&O)" gives "Open" and "&Save" gives
		// "Save". Only one ASCII letter inside the parentheses is matched.
		text = text.replaceAll("\\s*\\(&[A-Za-z]\\)", "");
		text = text.replace("&", "");

		return text.trim();
	}

	/**
	 * 清除 Bundle 缓存。
	 */
	public static void clearCache() {
		// Cached entries stay until this method is called. That includes null results for
		// contributors that have no properties files.
		synchronized (BUNDLE_CACHE) {
			BUNDLE_CACHE.clear();
		}
		logger.debug("MenuLocalization cache cleared");
	}

	/**
	 * 解析 NmrGlobal.getDefaultLanguage() 返回的语言字符串为 JDK Locale 对象。
	 *
	 * @param language 语言字符串（如 "zh_CN", "en_US", "ja_JP", "fr", "" 等）
	 * @return 对应的 JDK Locale，空/null/无效字符串返回默认 Locale
	 */
	public static Locale getLocale(String language) {
		if (language == null || language.isEmpty()) {
			return Locale.getDefault();
		}

		// "zh_CN" gives zh/CN. Empty segments are dropped, so "en__US" gives en/US and "_" falls
		// back to the default locale. Anything after the second segment is ignored, so "ja_JP_JP"
		// gives ja_JP.
		String[] segments = language.split("_");
		List<String> newSegs = new ArrayList<String>();
		for (String segment : segments) {
			if (!segment.trim().isEmpty()) {
				newSegs.add(segment.trim());
			}
		}
		int size = newSegs.size();

		if (size == 0) {
			return Locale.getDefault();
		} else if (size == 1) {
			return new Locale(newSegs.get(0), "");
		} else {
			return new Locale(newSegs.get(0), newSegs.get(1));
		}
	}

	// ================== 内部方法 ==================

	/**
	 * 获取指定 contributor bundle 的 ResourceBundle（带缓存）。
	 *
	 * @param bundle          OSGi Bundle 实例
	 * @param contributorId   Contributor bundle ID（用作缓存键）
	 * @return ResourceBundle，未找到 .properties 文件返回 null
	 */
	private static ResourceBundle getBundleForContributor(Bundle bundle, String contributorId) {
		// The language is read on every call, so a changed default language produces a new cache
		// key without clearing the cache.
		Locale currentLocale = getLocale(NmrGlobal.getInstance().getDefaultLanguage());
		String locale = currentLocale.toString();

		logger.debug("Using locale: {}", locale);

		String cacheKey = contributorId + "#" + locale;

		// The lookup and the put are locked separately. Two threads that miss at the same time
		// both load the file, and the later put wins.
		synchronized (BUNDLE_CACHE) {
			if (BUNDLE_CACHE.containsKey(cacheKey)) {
				return BUNDLE_CACHE.get(cacheKey);
			}
		}

		ResourceBundle rb = loadManualFallback(bundle, currentLocale, contributorId);

		if (rb == null) {
			logger.info("No bundle properties found for contributor: {}, locale: {}", contributorId, locale);
		}

		// A null result is cached as well. Because the check above uses containsKey, a contributor
		// without properties files is not searched again until clearCache().
		synchronized (BUNDLE_CACHE) {
			BUNDLE_CACHE.put(cacheKey, rb);
		}

		return rb;
	}

	/**
	 * 手动方式加载 ResourceBundle。
	 *
	 * <p>按候选资源名依次从 Bundle 中读取 .properties，
	 * 使用 PropertyResourceBundle + InputStreamReader(UTF-8) 加载，
	 * 避免 PropertyResourceBundle(InputStream) 默认 ISO-8859-1 导致中文乱码。
	 * 从最精确的 Locale 变体开始尝试，最终回退到默认 .properties。
	 *
	 * @param bundle         OSGi Bundle 实例
	 * @param javaLocale     JDK Locale
	 * @param contributorId  Contributor Bundle ID
	 * @return ResourceBundle，全部失败返回 null
	 */
	private static ResourceBundle loadManualFallback(Bundle bundle, Locale javaLocale, String contributorId) {
		String base = "OSGI-INF/l10n/bundle";
		String[] candidates = buildResourceCandidates(base, javaLocale);

		for (String resourceName : candidates) {
			URL url = bundle.getEntry(resourceName);
			if (url != null) {
				try {
					// The first candidate that loads wins, and its keys are not merged with
					// broader files. A key missing from bundle_zh_CN.properties is not looked up
					// in bundle.properties. If one candidate fails to read, the loop moves on to
					// the next one.
					try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
						PropertyResourceBundle rb = new PropertyResourceBundle(reader);
						logger.debug("Manual fallback: loaded {} keys from {} (locale={})",
								rb.keySet().size(), resourceName, javaLocale);
						return rb;
					}
				} catch (Exception e) {
					logger.warn("Failed to load resource {}: {}", resourceName, e.getMessage());
				}
			}
		}

		return null;
	}

	/**
	 * 根据 Locale 构建资源候选名称列表，从最精确到最宽泛。
	 *
	 * @param base        资源文件基础路径（如 "OSGI-INF/l10n/bundle"）
	 * @param javaLocale  JDK Locale
	 * @return 候选资源名称数组，按优先级排序
	 */
	private static String[] buildResourceCandidates(String base, Locale javaLocale) {
		// For zh_CN the candidates are bundle_zh_CN.properties, then bundle_zh.properties, then
		// bundle.properties, all under OSGI-INF/l10n.
		String lang = javaLocale.getLanguage();   // zh / en / ja / fr
		String country = javaLocale.getCountry(); // CN / US / "" / ""
		String variant = javaLocale.getVariant(); // "" / "" / "" / ""

		if (!variant.isEmpty() && !lang.isEmpty() && !country.isEmpty()) {
			// 完整变体: lang + country + variant
			return new String[] {
				base + "_" + lang + "_" + country + "_" + variant + ".properties",
				base + "_" + lang + "_" + country + ".properties",
				base + "_" + lang + ".properties",
				base + ".properties"
			};
		} else if (!country.isEmpty() && !lang.isEmpty()) {
			// lang + country
			return new String[] {
				base + "_" + lang + "_" + country + ".properties",
				base + "_" + lang + ".properties",
				base + ".properties"
			};
		} else if (!lang.isEmpty()) {
			// 仅 language（zh, en, ja, fr 等任意 2-3 字母代码）
			return new String[] {
				base + "_" + lang + ".properties",
				base + ".properties"
			};
		} else {
			// 无语言（极不寻常情况）
			return new String[] {
				base + ".properties"
			};
		}
	}
}
