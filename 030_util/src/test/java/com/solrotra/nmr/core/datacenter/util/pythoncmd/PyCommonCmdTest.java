/*
 * Calls the Python command service through its interface and checks three areas. getPara reads
 * parameters from the current workspace of PythonDataCenter. icoshift2 aligns spectra held as
 * columns. The last test reads a NUS 3D fid from an ini file and a big-endian data file.
 */
package com.solrotra.nmr.core.datacenter.util.pythoncmd;

import static com.solrotra.nmr.core.datacenter.util.TestWs.dbl;
import static com.solrotra.nmr.core.datacenter.util.TestWs.workspace;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solrotra.nmr.common.interfaces.py.ICommonCmd;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.util.other.Messages;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ICommonCmd service that Python scripts reach through Py4J. */
class PyCommonCmdTest {

	private final ICommonCmd cmd = new PyCommonCmd();

	@Test
	void getParaReadsTheCurrentWorkspaceOfTheScript() throws Exception {
		PythonDataCenter.getInstance().setCurrWorkSpace(new NmrDataID("/tmp/a.nmr", "/"), workspace(dbl("sw", 12.5)));

		assertEquals(12.5, cmd.getPara("sw"));
	}

	@Test
	void getParaWithoutACurrentWorkspaceAsksForSetWs() {
		// Clearing both the id and the workspace leaves getPara nothing to read, so it throws the
		// message that asks for a workspace first.
		PythonDataCenter.getInstance().setCurrWorkSpace(null, null);

		Exception e = assertThrows(Exception.class, () -> cmd.getPara("sw"));
		assertEquals(Messages.PyCommonCmd_SetWsFirst2, e.getMessage());
	}

	@Test
	void icoshift2AlignsTheColumnsOfASegmentToTheHighestOne() throws Exception {
		// rows are points, columns spectra; spectrum 1 is 4 points late
		double[][] data = new double[200][2];
		for (int i = 0; i < 200; i++) {
			data[i][0] = 2 * Math.exp(-Math.pow(i - 100, 2) / 8.0);
			data[i][1] = Math.exp(-Math.pow(i - 104, 2) / 8.0);
		}

		// Column 1 ends with its peak at point 100, four points earlier, and column 0 keeps its
		// height of 2 there; the second segment, points 151 to 200, holds only the tails of the
		// peaks.
		double[][] aligned = cmd.icoshift2(new int[] { 3, 0, 0 }, data, 1, new int[][] { { 1, 150 }, { 151, 200 } });

		assertEquals(1.0, aligned[100][1], 1e-12);
		assertEquals(2.0, aligned[100][0], 1e-12);
	}

	@Test
	void icoshift2OnASegmentAgainstTheMeanShiftsBothColumnsToMeet() throws Exception {
		// spectrum 0 peaks at point 100, spectrum 1 at point 104; both move to point 102
		double[][] data = new double[200][2];
		for (int i = 0; i < 200; i++) {
			data[i][0] = Math.exp(-Math.pow(i - 100, 2) / 8.0);
			data[i][1] = Math.exp(-Math.pow(i - 104, 2) / 8.0);
		}

		// A single segment covers all 200 points, and each column moves two points, so both peaks
		// land on 102 at their full height of 1.
		double[][] aligned = cmd.icoshift2(new int[] { 1, 0, 0 }, data, 4, new int[] { 1, 200 });

		assertEquals(1.0, aligned[102][0], 1e-12);
		assertEquals(1.0, aligned[102][1], 1e-12);
	}

	@Test
	void readNUS3DFidReadsIntegerData(@TempDir Path dir) throws Exception {
		// One complex point (np=1) is two values and np1=2 gives two rows; >i4 matches the
		// big-endian 4-byte ints that DataOutputStream writes.
		Files.writeString(dir.resolve("nus.ini"), "np=1\nnp1=2\nnp2=1\ndateType=>i4\n");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(dir.resolve("nus.fid").toFile()))) {
			for (int v : new int[] { 3, -4, 5, 6 }) {
				out.writeInt(v);
			}
		}

		// The path names the shared base without an extension, and nus.ini and nus.fid sit beside
		// it.
		float[][][] fid = cmd.readNUS3DFid(dir.resolve("nus").toString());

		assertArrayEquals(new float[] { 3, -4 }, fid[0][0]);
		assertArrayEquals(new float[] { 5, 6 }, fid[0][1]);
	}
}
