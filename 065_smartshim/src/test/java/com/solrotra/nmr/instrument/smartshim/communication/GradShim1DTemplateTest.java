/*
 * Checks the gradshim1d.nmr template shipped in the Activator resources, first as a parsed
 * workspace and then as a file that a FID update writes into. The parameterized test copies the Q1
 * or Q2 template into a fresh temporary directory. It reads the workspace at "/" and checks the
 * acquisition parameters, the s2pul pulse sequence and a procpara entry. The second test copies
 * the Q1 template into the auto path while user.dir points at the temporary directory. It then
 * hands SmartShimManager a FID of 4096 points, drains the display queue and reads si back from
 * disk.
 */
package com.solrotra.nmr.instrument.smartshim.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecomm.params.FidInfoParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.instrument.smartshim.Activator;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** gradshim1d.nmr as the Activator copies it holds the 1D acquisition that prepareExp (type 0) checks. */
class GradShim1DTemplateTest {

	/**
	 * JUnit gives each test its own empty directory, so copies from one run never meet another.
	 */
	@TempDir
	File dir;

	@ParameterizedTest
	@ValueSource(strings = { "Q1", "Q2" })
	void copiedTemplateHoldsTheParametersSmartShimSubmits(String console) throws Exception {
		ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/" + console + "/data/gradshim1d.nmr",
				dir.getAbsolutePath(), false);
		WorkSpace ws = new WnmrIn().readWorkSpaceInNmrFile(new File(dir, "gradshim1d.nmr"), "/", "", false, false);
		ParameterSet acqu = ws.getParameterSet("acqupara");
		// Each missing name fails with that name as the assertion message, so the first absent
		// parameter is named in the report.
		for (String name : new String[] { "dimension", "pulseseq", "np", "acqtime", "swhz", "gain", "array", "frqb",
				"deadtime", "arraymode", "plvl1", "predelay" }) {
			assertTrue(acqu.contains(name), name);
		}
		// The expected 1 is boxed to Integer and compared with equals, so a stored Double 1.0
		// would not match.
		assertEquals(1, acqu.getParameter("dimension").getSingleValue());
		assertEquals(0, acqu.getParameter("arraymode").getSingleValue()); // ParaCalculator casts it to Integer
		assertTrue(ws.getPulseSequence(ParaStatus.ACTIVE).contains("name=\"s2pul\""));
		assertTrue(ws.getParameterSet("procpara").contains("reverse"));
	}

	/** A FID for the copied gradshim1d.nmr stores its point count as the file's procparas si. */
	@Test
	void fidPointCountIsWrittenToTheFile() throws Exception {
		String userDir = System.getProperty("user.dir");
		// user.dir is changed for the whole test and put back in finally, even when an assertion
		// fails.
		System.setProperty("user.dir", dir.getAbsolutePath());
		try {
			File auto = SystemPathManager.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
			ConfigFileManager.copyFileToSystemPath(Activator.class, "/resources/Q1/data/gradshim1d.nmr",
					auto.getAbsolutePath(), false);
			File nmr = new File(auto, "gradshim1d.nmr");
			FidInfoParam fid = new FidInfoParam();
			fid.pointNum = 4096;
			// The path argument is the file path and the workspace path "/" joined by a bar,
			// followed by the FID info.
			SmartShimManager.getInstance().handleHttpData(7, nmr.getAbsolutePath() + "|/", fid);
			// Runs queued display events until readAndDispatch reports an empty queue, so any work
			// the handler queued on the UI thread has finished before the file is read.
			while (Display.getDefault().readAndDispatch()) {
			}
			// si is read again from the file on disk, so the check covers the write and not just
			// an in-memory value.
			assertEquals(4096, new WnmrIn().readParamSetInNmrFile(nmr, "/procparas", "", false).getParameter("si")
					.getSingleValue());
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}
}
