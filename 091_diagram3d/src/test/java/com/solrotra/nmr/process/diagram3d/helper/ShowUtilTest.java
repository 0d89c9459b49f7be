package com.solrotra.nmr.process.diagram3d.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.hdfinteface.H5Linux;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Plane browsing of 3D data: slice labels and the switch of the shown plane on a .nmr file. */
public class ShowUtilTest {

	@TempDir
	File dir;

	/**
	 * An active 3D workspace whose spectrum (one plane) is written to the file, with the block
	 * counts "f3-f2-f1" the 3D reader takes from the spectrum's blocknum attribute.
	 */
	public static WorkSpace workSpace3D(File file, String blockNums, ParameterSet procParas) throws Exception {
		ParameterSet acqus = new ParameterSet("acquparas");
		acqus.addParameter(new ParameterInt("dimension", 3, null, null, null));
		ParameterSet acqu = new ParameterSet("acqupara");
		acqu.addParameter(new ParameterString("pulseseq", "s2pul", null, null, null));
		WorkSpace ws = new WorkSpace("exp", acqu, acqus, new ParameterSet("procpara"),
				procParas);
		ws.addNmrData(new SpectrumData("spec", CommonStruct.Dimension.DIM_2,
				Arrays.asList(new Trace(new float[8], new float[8]))));
		assertTrue(new WnmrOut().createHDF5File(file, ws, "tester", null, false));
		new H5Linux().setAttr(file.getPath(), "/spec", "blocknum", blockNums);
		NmrDataID id = new NmrDataID(file.getPath(), "/");
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		return ws;
	}

	@Test
	void nextAndPreviousSliceKeepThePlaneAndStopOnlyAtZero() {
		assertEquals("F3-F1-5", ShowUtil.getNextPlaneInfo("F3-F1-4"));
		assertEquals("F2-F1-3", ShowUtil.getPreviousPlaneInfo("F2-F1-4"));
		assertEquals("", ShowUtil.getPreviousPlaneInfo("F3-F2-0"));
		assertEquals("F3", ShowUtil.getPlaneDim_First("F3-F1-12"));
		assertEquals("F1", ShowUtil.getPlaneDim_Second("F3-F1-12"));
		assertThrows(NumberFormatException.class, () -> ShowUtil.getPlaneIndex("F3-F2-x"));
	}

	/**
	 * A 3D spectrum of 8 x 4 x 2 blocks: the bounds come from the file's blocknum attribute. The
	 * file's spectrum is a 2D set that only carries that attribute, so an in-range slice fails to
	 * read and the shown data and plane stay as they were.
	 */
	@Test
	void switchingThePlaneChecksTheSliceAgainstTheFileBlockCounts() throws Exception {
		File file = new File(dir, "three.nmr");
		WorkSpace ws = workSpace3D(file, "8-4-2", new ParameterSet("procparas"));
		SpectrumData spec = ws.getSpectrumData();
		assertEquals(Arrays.toString(new int[] { 8, 4, 2 }),
				Arrays.toString(new WnmrIn().read3DBlockNums(file, "/spec")));

		ws.setShowPlaneInfo(true, "F3-F2-0");

		for (String slice : new String[] { "F3-F2-2", "F3-F1-4", "F2-F1-8", "F1-F1-0", "F3-F2-1" }) {
			ShowUtil.update3DPartShow(slice, true);
			assertSame(spec, ws.getSpectrumData(), slice);
			assertEquals("F3-F2-0", ws.getShowPlaneInfo(true), slice);
		}
	}
}
