/*
 * Starts and stops the common OSGi bundle. Start keeps the bundle context in a static field and
 * copies the bundled default global.xml and nucleus.ini into the global config path when they are
 * missing. It then initializes global parameters, file permissions and logging, and sets the JVM
 * default locale from NmrGlobal's default language. Stop clears the context.
 */
package com.solrotra.nmr.common;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.GlobalConfigIO;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.logging.utils.FileSecurityUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	/**
	 * Set by start and cleared by stop, so getContext returns null before the bundle starts and
	 * after it stops.
	 */
	private static BundleContext context;

	public static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext bundleContext) throws Exception {
		System.out.println(("start common bundle"));
		Activator.context = bundleContext;

		// 1. Configuration files check
		initConfig();

		// Runs after initConfig, so any missing default config files are already copied when the
		// parameters are initialized.
		GlobalConfigIO gcf = new GlobalConfigIO();
		gcf.InitGlobalParams();
		// Both file-security calls pass NmrGlobal's UI flag and run only after InitGlobalParams.
		FileSecurityUtil.initFilePermission(NmrGlobal.getInstance().isUi());
		FileSecurityUtil.checkAuditlog(NmrGlobal.getInstance().isUi());
		ConfigFileManager.logbackConfig();

		// 2. Default locale check
		Locale defaultValue = getLocale(NmrGlobal.getInstance().getDefaultLanguage());
		// Sets the default for the whole JVM; for example, a default language of "en_US" yields
		// Locale("en", "US").
		Locale.setDefault(defaultValue);
		System.out.println("UI default locale:" + defaultValue.toString());

		// 3. Default encoding check
		String csn = Charset.defaultCharset().name();
		System.out.println("Default charset: " + csn);
		System.out.println("Operating System Login Username: " + System.getProperty("user.name"));
		NMRUtil.getNUCLEUS(getClass());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.
	 * BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		System.out.println(("stop common bundle"));
		Activator.context = null;
	}

	/**
	 * Copies a bundled default only when GetSystemGlobalFilePath returns null; a file that is
	 * already found is left untouched.
	 */
	private void initConfig() {
		// 1. global.xml
		File confComponentFile = ConfigFileManager.GetSystemGlobalFilePath("global.xml");
		if (confComponentFile == null) {
			ConfigFileManager.copyFileToSystemPath(Activator.class,
					"/resource/configure/global.xml",
					SystemPathManager.getGlobalConfigPath().getAbsolutePath(), false);
		}

		// 2. nucleus.ini
		File nucFile = ConfigFileManager.GetSystemGlobalFilePath("nucleus.ini");
		if (nucFile == null) {
			ConfigFileManager.copyFileToSystemPath(Activator.class,
					"/resource/configure/nucleus.ini",
					SystemPathManager.getGlobalConfigPath().getAbsolutePath(), false);
		}
	}

	/**
	 * Splits on underscores, trims each part and drops blank ones. Null, empty or all-blank input
	 * such as "_ _" returns the current default locale, and a single part gives an empty country.
	 * Parts past the second are ignored, so " zh _ CN _x" gives Locale("zh", "CN").
	 */
	public static Locale getLocale(String language) {
		if (language != null && !language.isEmpty()) {
			String[] segments = language.split("_");
			List<String> newSegs = new ArrayList<String>();
			for (String segment : segments) {
				if (!segment.trim().isEmpty())
					newSegs.add(segment.trim());
			}
			switch (newSegs.size()) {
			case 0:
				return Locale.getDefault();
			case 1:
				return new Locale(newSegs.get(0), "");
			default:
				return new Locale(newSegs.get(0), newSegs.get(1));
			}
		} else {
			return Locale.getDefault();
		}
	}

}
