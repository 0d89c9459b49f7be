/*
 * Runs ImportDataManager.importData with the reader plug-ins registered and reads the results back
 * with WnmrIn. The registry is built from three plugin.xml files, found through the code locations
 * of the reader classes. bruker() writes a minimal experiment folder, and the tests check output
 * naming, the skipping of folders with no recognised data, and the messages IoLog collects. IoLog
 * and the manager are singletons shared by all tests, so before each test the log is switched on
 * and the contains flag reset, and afterwards the log is switched off. The class sets user.dir and
 * the registry once, before any import runs.
 */
package com.solrotra.nmr.importdata.logic;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.io.bsdatain.BSDataIn;
import com.solrotra.nmr.io.datainout.common.IoLog;
import com.solrotra.nmr.io.extender.helper.ImportParty3Manager;
import com.solrotra.nmr.io.vnmrdatain.VnmrDataIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ImportDataManager with the real readers: a registry holding 070's plugin.xml (the importParty3
 * point) and the contributions of 071 (type BS) and 073 (type Varian), read from their jars.
 */
class ImportDataManagerTest {
	@TempDir
	static Path home;
	@TempDir
	Path dir;

	/**
	 * A singleton, so state left by one test reaches the next unless reset.
	 */
	private final ImportDataManager manager = ImportDataManager.getInstance();

	@BeforeAll
	static void registry() throws Exception {
		// SystemPathManager puts system/global (conversion rules) under user.dir
		System.setProperty("user.dir", home.toString());
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// each plugin.xml under its bundle's symbolic name, which namespaces the point ids
		Class<?>[] bundles = { ImportParty3Manager.class, BSDataIn.class, VnmrDataIn.class };
		String[] names = { "com.solrotra.nmr.io.extender", "com.solrotra.nmr.io.bsdatain", "com.solrotra.nmr.io.vnmrdatain" };
		for (int i = 0; i < bundles.length; i++) {
			// The code source is either a jar or a class output directory.
			URL location = bundles[i].getProtectionDomain().getCodeSource().getLocation();
			// A jar: URL with "!/" names an entry inside the jar; otherwise plugin.xml is resolved
			// against the directory URL.
			URL xml = location.toString().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml")
					: new URL(location, "plugin.xml");
			try (InputStream in = xml.openStream()) {
				registry.addContribution(in, ContributorFactorySimple.createContributor(names[i]), false,
						xml.toString(), null, token);
			}
		}
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	@BeforeEach
	void logOn() {
		IoLog.getInstance().turnOn();
		// Reset because an earlier import in the same JVM may have left it true.
		manager.setContains(false);
	}

	@AfterEach
	void logOff() {
		IoLog.getInstance().turnOff();
	}

	/** Bruker experiment folder: acqus with TD 8 (4 complex points) and a big-endian fid padded to 256 ints */
	private File bruker(File parent, String name, int fidInts, int... values) throws Exception {
		// mkdirs also creates missing parents such as in/run.
		File exp = new File(parent, name);
		exp.mkdirs();
		Files.writeString(new File(exp, "acqus").toPath(), "##TITLE= Parameter file\n##JCAMPDX= 5.0\n##$BYTORDA= 1\n"
				+ "##$DTYPA= 0\n##$PARMODE= 0\n##$TD= 8\n##$SW= 9.997\n##$SW_h= 4000\n##$SFO1= 400.13\n##$BF1= 400.13\n"
				+ "##$O1= 400.13\n##$NUC1= <1H>\n##$PULPROG= <zg30>\n##$DSPFVS= 12\n##$DECIM= 16\n##$SOLVENT= <CDCl3>\n##$NS= 1\n##$DS= 0\n##$RG= 1\n##END=\n");
		// ByteBuffer writes big-endian ints; bytes after the given values stay zero. With fidInts
		// 256 the file holds 1024 bytes.
		ByteBuffer fid = ByteBuffer.allocate(fidInts * 4);
		for (int v : values)
			fid.putInt(v);
		Files.write(new File(exp, "fid").toPath(), fid.array());
		return exp;
	}

	@Test
	void importsBrukerFolderAsNmrFileKeepingFolderAndNotOverwriting() throws Exception {
		File run = dir.resolve("in/run").toFile();
		// Values alternate real and imaginary: reals 1, 2, 3, 1<<20 and imaginaries -1, -2, -3, 7,
		// as the asserts below expect.
		bruker(run, "1", 256, 1, -1, 2, -2, 3, -3, 1 << 20, 7);
		File dest = dir.resolve("ws").toFile();

		// Imported twice to show that the second run does not overwrite the first.
		manager.importData(dest, run, true, "tester", "", "0");
		manager.importData(dest, run, true, "tester", "", "0");

		assertTrue(manager.isContains());
		// An empty log means no failures were recorded.
		assertEquals("", IoLog.getInstance().getAllLog());
		// With the folder kept (true), run becomes a folder under dest, and experiment folder 1
		// becomes 1.nmr inside it.
		File nmr = new File(dest, "run/1.nmr");
		FidData fid = new WnmrIn().readWorkSpaceInNmrFile(nmr, "/", "", false, false).getFidData();
		assertEquals(1, fid.getTraceNum());
		assertArrayEquals(new float[] { 1, 2, 3, 1 << 20 }, fid.getTrace(0).getRealData());
		assertArrayEquals(new float[] { -1, -2, -3, 7 }, fid.getTrace(0).getImagData());
		// the second import gets a new name instead of replacing the first file
		assertTrue(new File(dest, "run/1(1).nmr").isFile());
	}

	@Test
	void folderIsImportedIntoASiblingWhoseNameStartsWithItsName() throws Exception {
		File run = dir.resolve("in/run").toFile();
		bruker(run, "1", 256, 1, -1, 2, -2, 3, -3, 1 << 20, 7);
		// dest sits beside run, and its name begins with "run", yet it is not inside run, so the
		// import must go ahead.
		File dest = dir.resolve("in/run2").toFile();

		manager.importData(dest, run, true, "tester", "", "0");

		assertEquals("", IoLog.getInstance().getAllLog());
		assertTrue(new File(dest, "run/1.nmr").isFile());
	}

	@Test
	void unknownFolderIsSkippedWithoutOutput() throws Exception {
		File other = dir.resolve("in/notes").toFile();
		other.mkdirs();
		Files.writeString(new File(other, "fid").toPath(), "no acqus or procpar beside it");
		File dest = dir.resolve("ws").toFile();

		// Imports the parent "in", whose only folder, notes, holds a fid with neither acqus nor
		// procpar.
		manager.importData(dest, other.getParentFile(), true, "tester", "", "0");

		assertFalse(manager.isContains());
		// With nothing recognised, not even the destination folder is created.
		assertFalse(dest.exists());
	}

	@Test
	void missingSourceAndUnreadableDataAreReported() throws Exception {
		File dest = dir.resolve("ws").toFile();
		File gone = dir.resolve("in/gone").toFile();
		// This path is never created.
		manager.importData(dest, gone, false, "tester", "", "0");
		assertTrue(IoLog.getInstance().getAllLog().contains("The source file " + gone.getAbsolutePath() + " does not exist"));

		// acqus and fid are there, so the folder counts as Bruker, but the fid lacks its padding
		File exp = bruker(dir.resolve("in").toFile(), "2", 4, 1, 2, 3, 4);
		// This fid has only 4 ints, 16 bytes, instead of the 256 written elsewhere.
		manager.importData(dest, exp, false, "tester", "", "0");
		assertTrue(manager.isContains());
		assertTrue(IoLog.getInstance().getAllLog().contains("Failed to import " + exp.getAbsolutePath()));
		// A failed import leaves no output file behind.
		assertFalse(new File(dest, "2.nmr").exists());

		// a folder is never imported into itself
		manager.importData(new File(exp, "out"), exp, false, "tester", "", "0");
		assertTrue(IoLog.getInstance().getAllLog().contains("cannot be imported into itself"));
	}
}
