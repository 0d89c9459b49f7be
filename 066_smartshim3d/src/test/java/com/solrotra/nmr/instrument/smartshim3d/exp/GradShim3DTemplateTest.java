package com.solrotra.nmr.instrument.smartshim3d.exp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.params.FidInfoParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.instrument.smartshim3d.Activator;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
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

	/** A FID for the copied gradshim3d.nmr stores its point count as the file's procparas si. */
	@Test
	void fidPointCountIsWrittenToTheFile() throws Exception {
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.getAbsolutePath());
		try {
			File auto = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/Q1/data/gradshim3d.nmr",
					auto.getAbsolutePath(), false);
			File nmr = new File(auto, "gradshim3d.nmr");
			FidInfoParam fid = new FidInfoParam();
			fid.pointNum = 4096;
			SmartShim3DManager.getInstance().handleHttpData(7, nmr.getAbsolutePath() + "|/", fid);
			while (Display.getDefault().readAndDispatch()) {
			}
			assertEquals(4096, new WnmrIn().readParamSetInNmrFile(nmr, "/procparas", "", false).getParameter("si")
					.getSingleValue());
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
