package com.solrotra.nmr.core.datacenter.util.pythoncmd;

import static com.solrotra.nmr.core.datacenter.util.TestWs.dbl;
import static com.solrotra.nmr.core.datacenter.util.TestWs.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solrotra.nmr.common.interfaces.py.ICommonCmd;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.util.other.Messages;

import org.junit.jupiter.api.Test;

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

		double[][] aligned = cmd.icoshift2(new int[] { 3, 0, 0 }, data, 1, new int[][] { { 1, 150 }, { 151, 200 } });

		assertEquals(1.0, aligned[100][1], 1e-12);
		assertEquals(2.0, aligned[100][0], 1e-12);
	}
}
