/*
 * Runs the solvent manager against a temporary user.dir that holds only a components.xml naming
 * the console, and checks which folders it creates. One test seeds a solvent folder with a file to
 * show it survives; the other blocks the console folder with a plain file. user.dir is swapped
 * before each test and restored after, since paths resolve under it.
 */
package com.solrotra.nmr.solvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The solvent manager makes one folder per solvent under
 * system/instruments/&lt;console&gt;/data/solvents (user.dir), the console being the "console"
 * entry of system/global/components.xml.
 */
class SolventManagerTest {

	@TempDir
	Path home;
	private String savedUserDir;

	@BeforeEach
	void pointUserDirAtTemp() throws Exception {
		savedUserDir = System.getProperty("user.dir");
		System.setProperty("user.dir", home.toString());
		Path global = Files.createDirectories(home.resolve("system/global"));
		// The only content is the console entry, whose value names the folder under
		// system/instruments.
		Files.writeString(global.resolve("components.xml"),
				"<root>\r\n<param name=\"console\" value=\"Quantum-I\" type=\"string\" />\r\n</root>");
	}

	@AfterEach
	void restoreUserDir() {
		System.setProperty("user.dir", savedUserDir);
	}

	private Path solvents() {
		return home.resolve("system/instruments/Quantum-I/data/solvents");
	}

	@Test
	void makesOneFolderPerSolventUnderTheConsoleAndKeepsWhatIsThere() throws Exception {
		Path kept = Files.createDirectories(solvents().resolve("CDCl3/shimvalue"));
		Files.writeString(kept.resolve("default.ini"), "z1=10");

		SolventManager.getInstance().mkSolventDirs();

		String[] names = solvents().toFile().list();
		// The seeded CDCl3 folder counts once among the 29 entries, alongside the ones
		// mkSolventDirs adds.
		assertEquals(29, names.length);
		for (String name : new String[] { "CDCl3", "D2O", "DMSO", "C6D6", "MeOD", "none" }) {
			assertTrue(solvents().resolve(name).toFile().isDirectory(), name);
		}
		// The file inside the existing folder is left untouched.
		assertEquals("z1=10", Files.readString(kept.resolve("default.ini")));
	}

	@Test
	void noSolventsPathCreatesNothing() throws Exception {
		// A file where the console folder should be: the console data path cannot be made.
		Files.createDirectories(home.resolve("system/instruments"));
		// An empty file with the console folder's name, so nothing can be created beneath it.
		Files.writeString(home.resolve("system/instruments/Quantum-I"), "");

		SolventManager.getInstance().mkSolventDirs();

		File console = home.resolve("system/instruments/Quantum-I").toFile();
		assertTrue(console.isFile());
		// A failure must not make the data folder one level up instead.
		assertFalse(home.resolve("system/instruments/data").toFile().exists());
	}
}
