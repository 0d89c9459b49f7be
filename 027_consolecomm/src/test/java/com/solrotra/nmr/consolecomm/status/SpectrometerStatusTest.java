/*
 * Loads a status ini whose readings hold placeholder text. Then it checks that the temperature
 * setter stores a number both in memory and in the file.
 */
package com.solrotra.nmr.consolecomm.status;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.consolecomm.conf.IniConfigIO;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpectrometerStatusTest {

	@Test
	void nonNumericTemperatureInIniIsReplacedBySetter(@TempDir Path dir) throws Exception {
		String userDir = System.getProperty("user.dir");
		// The status file is kept under user.dir/system/global, so this shared JVM property is
		// pointed at the temp folder and restored in finally.
		System.setProperty("user.dir", dir.toString());
		try {
			File global = dir.resolve("system/global").toFile();
			global.mkdirs();
			File ini = new File(global, "spectrometerstatus.ini");
			Files.write(ini.toPath(), ("[main]\nisSampleIn=false\ncurrSlotNo=-1\ncurrTemp=n/a\n"
					+ "currSpinRate=-.-\ncurrAirFlow=100.00\ncurrHeLevel=-.-\ncurrN2Level=-.-\n")
					.getBytes(StandardCharsets.UTF_8));
			SpectrometerStatus status = SpectrometerStatus.getInstance();
			// The read succeeds even though currTemp is "n/a" and several readings are "-.-".
			assertTrue(status.readInfo2File());

			status.setCurrTemp(25.3);
			assertEquals("25.3", status.getCurrTemp());
			IniConfigIO io = new IniConfigIO();
			io.read(ini.getAbsolutePath());
			assertEquals("25.3", io.getValue("main", "currTemp"));
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
