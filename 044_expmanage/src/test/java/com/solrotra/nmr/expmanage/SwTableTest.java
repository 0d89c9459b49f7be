package com.solrotra.nmr.expmanage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The spectral width table the Activator copies is the one 030's swhz/sw triggers snap to. */
class SwTableTest {

	@Test
	void copiedSwTableSnapsSwhzToTheNextRow() throws Exception {
		System.setProperty("user.dir", Files.createTempDirectory("expmanage").toString());
		File config = SystemPathManager.getConsoleConfigPath(CompManager.getInstance().getConsoleVersion());
		// as Activator.initParam copies it for a non-Q2 console
		ConfigFileManager.copyFileToSystemPath(Activator.class, "/configure/Sw.txt", config.getAbsolutePath(), false);

		// 9.99 ppm at 400 MHz = 3996 Hz -> the 4000 Hz row, acqfrq = 60 MHz / 15000 = 4000 Hz
		assertArrayEquals(new int[] { 4000, 15000, 960000 }, ParameterManager.getSwHzArray(3996));
		assertArrayEquals(new int[] { 1000000, 60, 3840 }, ParameterManager.getSwHzArray(1000000));
		assertNull(ParameterManager.getSwHzArray(1000001));
	}
}
