package com.solrotra.nmr.rfcorrection;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IRfCheckCorrect;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.rfcorrection.util.RfCheckUtils;
import com.solrotra.nmr.rfcorrection.util.RfConfigUtils;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The bundle start as the program runs it (user.dir is the data directory): the shipped
 * rfcheck.xml is copied to the console config path and the IRfCheckCorrect service is registered;
 * RfCorrect corrects a calibration measured under system/data/rfCorr.
 */
class RfCheckCorrectServiceTest {
	@TempDir
	static Path home;
	static String oldUserDir;
	static Object registered;
	static final Activator activator = new Activator();

	@BeforeAll
	static void startBundle() throws Exception {
		oldUserDir = System.getProperty("user.dir");
		System.setProperty("user.dir", home.toString());
		ServiceRegistration<?> reg = (ServiceRegistration<?>) Proxy.newProxyInstance(
				RfCheckCorrectServiceTest.class.getClassLoader(), new Class<?>[] { ServiceRegistration.class },
				(p, m, a) -> null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(
				RfCheckCorrectServiceTest.class.getClassLoader(), new Class<?>[] { BundleContext.class },
				(p, m, a) -> {
					if (m.getName().equals("registerService")) {
						assertEquals(IRfCheckCorrect.class.getName(), a[0]);
						registered = a[1];
						return reg;
					}
					return null;
				});
		activator.start(context);
	}

	@AfterAll
	static void stopBundle() throws Exception {
		activator.stop(null);
		System.setProperty("user.dir", oldUserDir);
	}

	static File rfcheckFile() {
		return new File(SystemPathManager.getConsoleConfigPath(NMRGlobal.getInstance().getConsoleVersion()),
				"rfcheck.xml");
	}

	@Test
	void registeredServiceChecksPulsesAgainstTheShippedTable() {
		assertTrue(rfcheckFile().isFile());
		IRfCheckCorrect rf = (IRfCheckCorrect) registered;
		int bb = rf.getChannelNoByName("rfamp_BB");
		assertEquals(2, bb);
		// 20 dB below the 63 dB reference of the 300 W amplifier is a tenth of its amplitude.
		assertEquals(30.0, rf.powerDb2Watt(bb, 43, 1), 1e-9);
		assertEquals(43.0, rf.powerWatt2Db(bb, 30, 1), 1e-9);
		assertArrayEquals(new double[] { 63, 300 }, rf.getRefPowerByChannelNo(bb));
		// 58 dB is level 3 (maxDuty 0.1) on the broadband amplifier at 100 MHz.
		assertTrue(rf.checkPowerAndDuty(58, 100, bb, 0.1));
		assertFalse(rf.checkPowerAndDuty(58, 100, bb, 0.11));
	}

	@Test
	void rangeEndsAndOutOfRangeValues() {
		IRfCheckCorrect rf = (IRfCheckCorrect) registered;
		// Level 1 includes its max 45 dB, where duty 0.5 passes; 0.3 would fail on level 2.
		assertTrue(rf.checkPowerAndDuty(45, 100, 2, 0.5));
		assertFalse(rf.checkPowerAndDuty(45.5, 100, 2, 0.3));
		// No power range holds 64 dB; above 1 the duty counts as 1.
		assertFalse(rf.checkPowerAndDuty(64, 100, 2, 0.01));
		assertFalse(rf.checkPowerAndDuty(30, 100, 2, 1.5));
		// 221 MHz is past the broadband band but the first of the high band.
		assertFalse(rf.checkPowerAndDuty(30, 221, 2, 0.1));
		assertTrue(rf.checkPowerAndDuty(30, 221, 1, 0.1));
		assertFalse(rf.checkPowerAndDuty(30, 100, 11, 0.1));
		assertNull(rf.powerDb2Watt(2, 43, 3));
		assertNull(rf.powerWatt2Db(2, 0, 1));
		assertEquals(-1, rf.getChannelNoByName("rfamp_XX"));
	}

	@Test
	void missingRfCheckTableFailsEveryCheckUntilTheDefaultIsCopiedAgain() {
		IRfCheckCorrect rf = (IRfCheckCorrect) registered;
		assertTrue(rfcheckFile().delete());
		try {
			assertFalse(rf.checkPowerAndDuty(30, 100, 2, 0.1));
			assertNull(rf.powerDb2Watt(2, 43, 1));
			assertEquals(-1, rf.getChannelNoByName("rfamp_BB"));
		} finally {
			RfCheckUtils.getInstance().initConfig();
		}
		assertTrue(rf.checkPowerAndDuty(30, 100, 2, 0.1));
	}

	@Test
	void correctionFollowsAKnownAmplitudeErrorOfTheMeasurement() throws Exception {
		// The measured intensity runs one amp step ahead of the ideal line 0.05 * amp + 1, through
		// the standard point (0 dB, intensity 1): measured(a) = 0.05 * (a + 1) + 1.
		File freqDir = new File(SystemPathManager.getDataPath(), "rfCorr/H1/400.0");
		freqDir.mkdirs();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><amp>\n");
		for (int a = 2; a <= 10; a += 2) {
			xml.append("<item amp=\"" + a + "\" origin_intensity=\"" + (0.05 * (a + 1) + 1)
					+ "\" ideal_intensity=\"0\" corrected_intensity=\"0\" corrected_amp=\"0\"/>\n");
		}
		File calibration = new File(freqDir, "10_100.xml");
		Files.writeString(calibration.toPath(), xml.append("</amp></root>\n"));

		assertTrue(RfCorrect.correctAll("H1", 400.0, 0, 1.0));
		// Every point is written with the amp at which the ideal line gives its measured intensity.
		String written = Files.readString(calibration.toPath());
		assertTrue(written.contains("amp=\"6\" origin_intensity=\"1.350\" ideal_intensity=\"1.300\""
				+ " corrected_intensity=\"1.300\" corrected_amp=\"7.000\""), written);
		// The nearest frequency directory is used; amp 5 lies between the points 4 and 6.
		assertEquals(6.0, RfCorrect.getCorrectedAmp("H1", 400.2, 100, 5.0), 1e-9);

		// No calibration for the nucleus, or none for a max amp this high.
		assertNull(RfCorrect.getCorrectedAmp("C13", 100.6, 100, 5.0));
		assertNull(RfCorrect.getCorrectedAmp("H1", 400.0, 200, 5.0));
	}

	/** The measurement above, with corrected_amp a + 1, as 10_100.xml in dir. */
	static File writeCalibration(File dir) throws Exception {
		dir.mkdirs();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><amp>\n");
		for (int a = 2; a <= 10; a += 2) {
			xml.append("<item amp=\"" + a + "\" origin_intensity=\"" + (0.05 * (a + 1) + 1)
					+ "\" ideal_intensity=\"0\" corrected_intensity=\"0\" corrected_amp=\"" + (a + 1) + "\"/>\n");
		}
		File calibration = new File(dir, "10_100.xml");
		Files.writeString(calibration.toPath(), xml.append("</amp></root>\n"));
		return calibration;
	}

	@Test
	void frequencyFolderNamedAsAWholeNumberIsFound() throws Exception {
		writeCalibration(new File(SystemPathManager.getDataPath(), "rfCorr/P31/162"));
		assertEquals(6.0, RfCorrect.getCorrectedAmp("P31", 162.0, 100, 5.0), 1e-9);
	}

	@Test
	void underscoreInAFolderAboveTheCalibrationFile() throws Exception {
		File calibration = writeCalibration(new File(home.toFile(), "nmr_data/H1/400.0"));
		assertEquals(5, RfConfigUtils.getRfcorrAmpData(calibration.getPath()).size());
	}

	@Test
	void correctionUnderALocaleWithADecimalComma() throws Exception {
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			File calibration = writeCalibration(new File(SystemPathManager.getDataPath(), "rfCorr/N15/40.5"));
			assertTrue(RfCorrect.correctAll("N15", 40.5, 0, 1.0));
			assertTrue(Files.readString(calibration.toPath()).contains("origin_intensity=\"1.350\""));
			assertEquals(6.0, RfCorrect.getCorrectedAmp("N15", 40.5, 100, 5.0), 1e-9);
		} finally {
			Locale.setDefault(old);
		}
	}
}
