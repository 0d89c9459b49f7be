package com.solrotra.nmr.instrument.smartshim3d.exp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.instrument.smartshim3d.Activator;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;

import java.io.File;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** gradshim3d.nmr as the Activator copies it: the 1D experiment whose procparas si the FID handler sets. */
class GradShim3DTemplateTest {

	@TempDir
	File dir;

	@ParameterizedTest
	@ValueSource(strings = { "Q1", "Q2" })
	void copiedTemplateHoldsTheSetsTheShimReads(String console) throws Exception {
		ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/" + console + "/data/gradshim3d.nmr",
				dir.getAbsolutePath(), false);
		WorkSpace ws = new WnmrIn().readWorkSpaceInNmrFile(new File(dir, "gradshim3d.nmr"), "/", "", false, false);
		assertEquals(1, ws.getParameterSet("acqupara").getParameter("dimension").getSingleValue());
		assertTrue(ws.getParameterSet("acqupara").contains("gain"));
		assertTrue(ws.getParameterSet("acquparas").contains("gain"));
		assertTrue(ws.getParameterSet("procparas").contains("si"));
		assertTrue(ws.getPulseSequence(ParaStatus.ACTIVE).contains("name=\"s2pul\""));
	}
}
