/*
 * Starts the console common bundle under OSGi: start keeps the bundle context in a static field
 * for getOsgiContext and makes sure system/global/global.xml exists. It then initialises global
 * parameters, applies the logback configuration and sets the JVM default locale from the
 * configured default language. Last it calls NMRUtil.getNUCLEUS and
 * SpectrometerStatus.readInfo2File. The order means the global.xml copy exists before
 * InitGlobalParams runs, and the language is read only after it.
 */
package com.solrotra.nmr.consolecomm;

import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.status.SpectrometerStatus;
import com.solrotra.nmr.consolecomm.system.GlobalConfigIO;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.NMRUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;

public class Activator implements BundleActivator {

    final Logger logger = LoggerFactory.getLogger(Activator.class);
	
	private static BundleContext context;

	public static BundleContext getOsgiContext() {
		return context;
	}

	public void start(BundleContext context) throws Exception {
		System.out.println("start console common bundle!");
		Activator.context = context;
		initConfig();
		new GlobalConfigIO().InitGlobalParams();
		ConfigFileManager.logbackConfig();
		Locale defaultValue = getLocale(NMRGlobal.getInstance().getDefaultLanguage());
		System.out.println("Expcrtl default locale:" + defaultValue.toString());
		Locale.setDefault(defaultValue);
		NMRUtil.getNUCLEUS(this.getClass());
		SpectrometerStatus.getInstance().readInfo2File();
	}

	public void stop(BundleContext context) throws Exception {
		System.out.println("stop console common!");
	}

	private void initConfig() {
		File confComponentFile = ConfigFileManager.GetSystemGlobalFilePath("global.xml");
		// Copies only when the file is missing, so an existing global.xml is left in place.
		if (null == confComponentFile) {
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/resource/config/global.xml",
					SystemPathManager.getGlobalConfigPath().getAbsolutePath());
		}
	}
	
	public static Locale getLocale(String language) { 
		if(null == language || language.isEmpty()) {
			return Locale.getDefault();
		}
		
		// Splits on underscores, trims each piece and drops blank ones; " zh _ CN " gives zh and
		// CN, hence Locale(zh, CN), a lone "en" gives a language-only locale, and pieces past the
		// second are ignored.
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
		} else
			return new Locale(newSegs.get(0), newSegs.get(1));
	}
	
}
