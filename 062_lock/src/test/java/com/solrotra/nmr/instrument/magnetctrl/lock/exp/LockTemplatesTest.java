/*
 * Copies each lock template, the two per-console autolock.nmr files and callockphase.nmr, from the
 * lock Activator's bundle into a temporary directory and reads it back as a WorkSpace. Each one
 * must have nucleus H2, gain in both acqupara and acquparas, s2pul as the active pulse sequence
 * and zph at 0.0 in procparas.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.exp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.instrument.magnetctrl.lock.Activator;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;

import java.io.File;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * autolock.nmr (per console) and callockphase.nmr as the part copies them: a 1D deuterium
 * experiment with the gain the Q2 copy raises and the zph the lock phase calibration reads back.
 */
class LockTemplatesTest {

	@TempDir
	File dir;

	@ParameterizedTest
	@ValueSource(strings = { "/resources/Q1/data/autolock.nmr", "/resources/Q2/data/autolock.nmr",
			"/resources/lock/callockphase.nmr" })
	void copiedTemplateIsADeuteriumExperiment(String resource) throws Exception {
		ConfigFileManager.copyFileToSystemPath(Activator.class, resource, dir.getAbsolutePath(), false);
		// The copy keeps the resource's last path segment; for example
		// /resources/lock/callockphase.nmr becomes dir/callockphase.nmr.
		File file = new File(dir, resource.substring(resource.lastIndexOf('/') + 1));
		WorkSpace ws = new WnmrIn().readWorkSpaceInNmrFile(file, "/", "", false, false);
		assertEquals("H2", ws.getParameterSet("acqupara").getParameter("nuc").getStringValue());
		assertTrue(ws.getParameterSet("acqupara").contains("gain"));
		assertTrue(ws.getParameterSet("acquparas").contains("gain"));
		assertTrue(ws.getPulseSequence(ParaStatus.ACTIVE).contains("name=\"s2pul\""));
		// Compared with no tolerance, so zph must be exactly 0.0.
		assertEquals(0.0, ws.getParameterSet("procparas").getParameter("zph").getDoubleValue());
	}
}
