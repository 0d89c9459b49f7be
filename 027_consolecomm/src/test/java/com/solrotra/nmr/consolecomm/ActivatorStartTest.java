/*
 * Runs the bundle start against a temporary user.dir. It checks that start writes global.xml under
 * system/global and loads the settings and the nucleus table. It also checks that the spectrometer
 * status writes each change to its ini file.
 */
package com.solrotra.nmr.consolecomm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.consolecomm.conf.GlobalConf;
import com.solrotra.nmr.consolecomm.conf.IniConfigIO;
import com.solrotra.nmr.consolecomm.status.SpectrometerStatus;
import com.solrotra.nmr.consolecomm.util.NMRUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The bundle start as the program runs it: shipped defaults are copied under
 * user.dir/system/global and loaded, and the spectrometer status is kept in its ini file.
 */
class ActivatorStartTest {

	@Test
	void startLoadsShippedDefaultsAndKeepsStatusInIni(@TempDir Path dir) throws Exception {
		// user.dir and the default locale are shared by the whole JVM, and start changes them, so
		// both are saved here and put back in the finally block.
		String userDir = System.getProperty("user.dir");
		Locale locale = Locale.getDefault();
		System.setProperty("user.dir", dir.toString());
		try {
			// A null context is passed, so the test expects start to run without one.
			new Activator().start(null);

			File global = dir.resolve("system/global").toFile();
			assertTrue(new File(global, "global.xml").isFile());
			assertTrue(GlobalConf.getInstance().isUI());
			assertEquals("en", Locale.getDefault().getLanguage());
			assertEquals(121, NMRUtil.NUCLEUS.length);
			assertEquals("H2", NMRUtil.NUCLEUS[1][0]);

			SpectrometerStatus status = SpectrometerStatus.getInstance();
			assertEquals(-1, status.getCurrSlotNo());
			status.setCurrSlotNo(4);
			File ini = new File(global, "spectrometerstatus.ini");
			IniConfigIO io = new IniConfigIO();
			// The file is read straight after the setter, with no save call, so the new slot
			// number must already be on disk.
			io.read(ini.getAbsolutePath());
			assertEquals("4", io.getValue("main", "currSlotNo"));
			assertTrue(status.readInfo2File());
			assertEquals(4, status.getCurrSlotNo());
		} finally {
			System.setProperty("user.dir", userDir);
			Locale.setDefault(locale);
		}
	}
}
