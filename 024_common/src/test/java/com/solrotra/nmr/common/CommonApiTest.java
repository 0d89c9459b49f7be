/*
 * Runs the common bundle once for the whole class and then checks its public helpers against that
 * started state. The setup makes a data directory with a prepared global.xml, points user.dir at
 * it and calls Activator.start, so every test below shares one NmrGlobal, one nucleus table and
 * one listener registry. Tests that add listeners remove them again in finally blocks, so later
 * tests see only their own events. Only the last test of path resolution and the file helpers use
 * files outside the data directory, in the shared temporary folder.
 */
package com.solrotra.nmr.common;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.common.system.GlobalConfigIO;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.ChemicalShiftUtil;
import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.common.util.GxPUtil;
import com.solrotra.nmr.common.util.MathUtil;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.common.util.SyncUtils;
import com.solrotra.nmr.common.util.ZipUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The common API as the program joins it: the bundle start in a data directory (user.dir), the
 * global settings, paths, listeners and the file and nucleus helpers other parts call.
 */
class CommonApiTest {
	/**
	 * JUnit creates this folder once for the static field and shares it among all tests of the
	 * class, so the data directory and the helper files live side by side in it.
	 */
	@TempDir
	static Path tmp;
	static File home;
	static String oldUserDir;

	@BeforeAll
	static void startBundle() throws Exception {
		// Saved so restore can give the JVM its old working-directory property back after the
		// class.
		oldUserDir = System.getProperty("user.dir");
		// The data directory is a sub-folder of the temporary folder, which leaves room for a
		// sibling folder in the path test.
		home = tmp.resolve("nmr").toFile();
		File global = new File(home, "system/global");
		global.mkdirs();
		// A global.xml that is already there is kept and read; the comment makes it longer than
		// what NmrGlobal writes back.
		Files.write(new File(global, "global.xml").toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<!-- site settings, written by the installer of this spectrometer -->\n<parameters><global>"
				+ "<param name=\"isUI\" type=\"integer\" value=\"1\" />"
				+ "<param name=\"lockfrqb\" type=\"real\" value=\"61.4\" />"
				+ "<param name=\"locknucleus\" type=\"string\" value=\"H2\" /></global>"
				+ "<sample><param name=\"solvent\" type=\"string\" value=\"CDCl3\" /></sample>"
				+ "<language default=\"en\"><support>en</support></language></parameters>\n")
				.getBytes(StandardCharsets.UTF_8));
		// Must come before start, since the bundle resolves system/global, logs and instruments
		// under this directory.
		System.setProperty("user.dir", home.getAbsolutePath());
		// Started with a null BundleContext, as no OSGi framework runs in the test.
		new Activator().start(null);
	}

	@AfterAll
	static void restore() {
		System.setProperty("user.dir", oldUserDir);
	}

	@Test
	void startCopiesDefaultsAndReadsTheExistingGlobalFile() throws Exception {
		File global = new File(home, "system/global");
		assertTrue(new File(global, "nucleus.ini").isFile());
		assertTrue(new File(global, "logback.xml").isFile());
		assertTrue(new String(Files.readAllBytes(new File(global, "global.xml").toPath())).contains("CDCl3"));
		assertEquals("CDCl3", NmrGlobal.getInstance().getSolvent());
		assertEquals("D", NmrGlobal.getInstance().getLockNucleus());
		assertEquals(61.4, NmrGlobal.getInstance().getLockFreq(), 1e-9);
		assertEquals(121, NMRUtil.NUCLEUS.length);
		assertEquals(Locale.ENGLISH.getLanguage(), Locale.getDefault().getLanguage());
	}

	@Test
	void nucleusFrequenciesFollowTheLockAndTheSolventShift() {
		double h1 = NMRUtil.getNuclearFrq("H1", 61.4);
		assertEquals(new BigDecimal(100 * 61.4 / 15.350609).setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue(), h1);
		// A name missing from the table gives a ratio of 0, below the 1e-4 floor, so the result is
		// 0.
		assertEquals(0, NMRUtil.getNuclearFrq("Xx99", 61.4));
		// chemicalshift.xml is copied on first use; CDCl3 shifts the deuterium lock by 7.26 ppm.
		assertEquals(61.4 * (1 + 7.26e-6), NMRUtil.getNuclearFrq("D", "CDCl3", 61.4), 1e-7);
		assertTrue(new File(home, "system/global/chemicalshift.xml").isFile());
		// getNucFromSystem moves each focus name to the front while walking the list backwards, so
		// the first seven come out in the listed order. "D" appears because the H2 row is renamed.
		assertEquals(Arrays.asList("H1", "C13", "N15", "P31", "F19", "O17", "D"),
				Arrays.asList(NMRUtil.getNucFromSystem()).subList(0, 7));
	}

	@Test
	void aSolventEditThatCannotBeReadKeepsTheNuclei() {
		ChemicalShiftUtil shifts = ChemicalShiftUtil.getInstance();
		// The test expects this edit to be refused, and the D2O shift of H1 to stay at 4.79
		// afterwards.
		assertFalse(shifts.editChemicalShiftFile(6, "D2O", "<nucleus name=\"H1\">"));
		assertEquals(4.79, shifts.getChemicalShift("D2O", "H1"));
	}

	@Test
	void importedNucleusNamesGiveTheTableFrequencies() {
		// Imported sets name nuclei "13C"/"1H"; the table's rows are "C13"/"H1".
		assertEquals(NMRUtil.getNuclearFrq("C13", 61.4), NMRUtil.getNuclearFrq("13C", 61.4));
		assertEquals(NMRUtil.getNuclearFrq("H1", 61.4), NMRUtil.getNuclearFrq("1H", 61.4));
	}

	@Test
	void globalSettingsWrittenBackAreReadAgain() throws Exception {
		// The solvent is set in memory and written to the file, then overwritten in memory with
		// "none" before the file is read again. Getting "DMSO" back therefore proves it came from
		// the file. The lock frequency still matches the value written in setup.
		File globalFile = new File(home, "system/global/global.xml");
		NmrGlobal.getInstance().setSolvent("DMSO");
		assertTrue(new GlobalConfigIO().modifyXmlFile(globalFile, "solvent", "DMSO"));
		NmrGlobal.getInstance().setSolvent("none");
		assertTrue(new GlobalConfigIO().readXmlFile());
		assertEquals("DMSO", NmrGlobal.getInstance().getSolvent());
		assertEquals(61.4, NmrGlobal.getInstance().getLockFreq(), 1e-9);
	}

	@Test
	void modifyingOneGlobalParamKeepsTheOthers() throws Exception {
		// Works on a separate copy, so the shared global.xml is not touched. It checks that one
		// param is rewritten in place with its name and type, and that the other param survives
		// unchanged.
		File file = tmp.resolve("global-copy.xml").toFile();
		Files.write(file.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n<parameters><global>"
				+ "<param name=\"useMoc\" type=\"integer\" value=\"1\" /></global>"
				+ "<sample><param name=\"solvent\" type=\"string\" value=\"CDCl3\" /></sample></parameters>\n")
				.getBytes(StandardCharsets.UTF_8));
		assertTrue(new GlobalConfigIO().modifyXmlFile(file, "solvent", "C6D6"));
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<param name=\"solvent\" type=\"string\" value=\"C6D6\" />"));
		assertTrue(xml.contains("<param name=\"useMoc\" type=\"integer\" value=\"1\" />"));
	}

	@Test
	void pathsResolveUnderTheDataDirectory() {
		// getProbePath creates the probe folder, which the isDirectory check proves, while
		// getSolventsPath returns a path without creating it.
		assertEquals(new File(home, "system/instruments/c1/probes/p1"), SystemPathManager.getProbePath("c1", "p1"));
		assertTrue(new File(home, "system/instruments/c1/probes/p1").isDirectory());
		assertEquals(new File(home, "logs"), SystemPathManager.getLogsPath());
		assertFalse(SystemPathManager.getSolventsPath("c1").exists());
		// The experiment control system is a sibling of the data directory and is never created.
		assertNull(SystemPathManager.getExpCtrlSysPath());
		// The folder is made beside the data directory, under the temporary folder. Once it
		// exists, getExpCtrlSysPath returns it; the two are compared as absolute files.
		File expCtrl = tmp.resolve("nmrexpctrl/system").toFile();
		expCtrl.mkdirs();
		assertEquals(expCtrl.getAbsoluteFile(), SystemPathManager.getExpCtrlSysPath().getAbsoluteFile());
	}

	@Test
	void listenersGetOnlyTheirOwnEvents() {
		List<PropertyChangeEvent> preStartup = new ArrayList<>();
		List<PropertyChangeEvent> status = new ArrayList<>();
		List<PropertyChangeEvent> fid = new ArrayList<>();
		PropertyChangeListener a = preStartup::add, b = status::add, c = fid::add;
		NmrListeners listeners = NmrListeners.getInstance();
		listeners.addPropertyChangeListener(NmrListeners.preStartupListener, a);
		listeners.addPropertyChangeListener(NmrListeners.statusListener, b);
		listeners.addPropertyChangeListener(NmrListeners.fidUpdateListener, c);
		try {
			// Events are fired while all three listeners are registered. The preStartup fired
			// after removal must not reach its listener, so exactly one preStartup event is
			// expected. Of the two status changes, only one reaches the status listener, and its
			// new value is 2. The fid event carries the id list as its new value.
			listeners.fireUiStarted();
			listeners.firePreStartup();
			listeners.fireStatusChange(2, 2);
			listeners.fireStatusChange(1, 2);
			listeners.fireFidRefresh(Arrays.asList("id1"));
		} finally {
			listeners.removePropertyChangeListener(NmrListeners.preStartupListener, a);
			listeners.removePropertyChangeListener(NmrListeners.statusListener, b);
			listeners.removePropertyChangeListener(NmrListeners.fidUpdateListener, c);
		}
		listeners.firePreStartup();
		assertEquals(1, preStartup.size());
		assertEquals("preStartup", preStartup.get(0).getPropertyName());
		assertEquals(1, status.size());
		assertEquals(2, status.get(0).getNewValue());
		assertEquals("fidRefresh", fid.get(0).getPropertyName());
		assertEquals(Arrays.asList("id1"), fid.get(0).getNewValue());
	}

	@Test
	void pageSwitchGoesToPageSwitchListenersOnly() {
		List<PropertyChangeEvent> pages = new ArrayList<>();
		List<PropertyChangeEvent> specs = new ArrayList<>();
		PropertyChangeListener a = pages::add, b = specs::add;
		NmrListeners listeners = NmrListeners.getInstance();
		listeners.addPropertyChangeListener(NmrListeners.pageSwitchListener, a);
		listeners.addPropertyChangeListener(NmrListeners.specUpdateListener, b);
		try {
			// The page index 1, not the path list, is expected as the event's new value. The
			// spectrum-update listener must get nothing.
			listeners.firePageSwitch(Arrays.asList("/data/a.nmr", "/exp1"), 1);
		} finally {
			listeners.removePropertyChangeListener(NmrListeners.pageSwitchListener, a);
			listeners.removePropertyChangeListener(NmrListeners.specUpdateListener, b);
		}
		assertEquals(1, pages.size());
		assertEquals("pageSwitch", pages.get(0).getPropertyName());
		assertEquals(1, pages.get(0).getNewValue());
		assertTrue(specs.isEmpty());
	}

	@Test
	void gxpLoginFailsWhenNoGxpServerConfirmsIt() {
		// The bundle runs here without a web server service, so nothing can accept the login.
		assertFalse(GxPUtil.checkGxpLogin("admin", "admin", null, false));
	}

	@Test
	void roundedWholeNumbersKeepNoDecimalPoint() {
		// The tiny binary excess after 30 is rounded away, and the result keeps no ".0".
		assertEquals("30", MathUtil.DoubleFromLittle("30.000000000000007"));
	}

	@Test
	void fileHelpersReadKeyValueAndZippedFilesAndCopyFolders() throws Exception {
		File ini = tmp.resolve("pyconfig.ini").toFile();
		// The three lines cover a spaced key and value, a line with no '=' that is skipped, and a
		// value that itself holds '='. They are expected to read as PythonHome=./python and
		// url=a=b, two entries in all, with null for a file that does not exist.
		Files.write(ini.toPath(), "PythonHome = ./python\nno separator here\nurl=a=b\n".getBytes());
		Map<String, String> map = FileOperator.readTxtFile(ini.getAbsolutePath());
		assertEquals("./python", map.get("PythonHome"));
		assertEquals("a=b", map.get("url"));
		assertEquals(2, map.size());
		assertNull(FileOperator.readTxtFile(tmp.resolve("missing.ini").toString()));

		File folder = tmp.resolve("shim").toFile();
		new File(folder, "sub").mkdirs();
		Files.write(new File(folder, "sub/shimvalue.txt").toPath(), "l1\nl2\n".getBytes());
		// copyPath copies the folder itself into the target, so the result is out/shim with the
		// sub-tree below it.
		File copied = FileOperator.copyPath(folder.toURI().toURL(), tmp.resolve("out").toFile(), false);
		assertEquals(tmp.resolve("out/shim").toFile(), copied);
		assertTrue(new File(copied, "sub/shimvalue.txt").isFile());

		String zip = tmp.resolve("shim.zip").toString();
		// zipCompress stores the folder under its own name (shim/sub/shimvalue.txt). The test
		// expects readZipLineFile to give that file's lines.
		ZipUtils.zipCompress(zip, folder);
		assertEquals(Arrays.asList("l1", "l2"), FileOperator.readZipLineFile(new File(zip)));
	}

	@Test
	void versionTextsAndLocalesAreParsed() {
		// Dotted digits are joined as a number, so "2.8.0" gives 280, while a trailing dot or
		// non-digits give null. getLocale splits on '_', and "_fr_" is expected as language fr
		// with an empty country.
		assertEquals(280, SyncUtils.convertVersion2Number("2.8.0"));
		assertNull(SyncUtils.convertVersion2Number("1.9."));
		assertNull(SyncUtils.convertVersion2Number("a.b.c"));
		assertEquals(new Locale("zh", "CN"), Activator.getLocale("zh_CN"));
		assertEquals(new Locale("fr", ""), Activator.getLocale("_fr_"));
	}
}
