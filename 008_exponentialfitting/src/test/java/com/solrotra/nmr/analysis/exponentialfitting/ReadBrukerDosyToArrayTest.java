/*
 * Checks ReadBrukerDosyToArray by first writing both of its fixed files as HDF5 .nmr files: a
 * one-trace target and an eight-trace source. After the handler runs, the target is read back and
 * must hold the eight source traces in order, with np set to 16384.
 */
package com.solrotra.nmr.analysis.exponentialfitting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solrotra.nmr.analysis.exponentialfitting.handler.ReadBrukerDosyToArray;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.junit.jupiter.api.Test;

/**
 * The handler copies the FID traces of the fixed source file into the fixed target file (paths
 * relative to the working directory, target/ in the build) and sets np.
 */
class ReadBrukerDosyToArrayTest {

	/**
	 * Both acquisition sets hold pulseseq and np 4. The real points of trace i are {i, 1, 2, 3},
	 * so the first point identifies the trace.
	 */
	private static File write(File f, int traces) throws Exception {
		ParameterSet acq = new ParameterSet("acqupara"), acqs = new ParameterSet("acquparas");
		for (ParameterSet s : new ParameterSet[] { acq, acqs }) {
			s.addParameter(new ParameterString("pulseseq", "s2pul", null, null, null)); // the writer needs it
			s.addParameter(new ParameterInt("np", 4, null, null, null));
		}
		WorkSpace ws = new WorkSpace("exp", acq, acqs, new ParameterSet("procpara"), new ParameterSet("procparas"));
		List<Trace> fids = new ArrayList<>();
		for (int i = 0; i < traces; i++) {
			fids.add(new Trace(new float[] { i, 1, 2, 3 }, new float[4]));
		}
		ws.addNmrData(new FidData("fid", CommonStruct.Dimension.DIM_1, fids));
		f.getParentFile().mkdirs();
		// Deleting first means the file starts from this workspace alone, whatever a previous run
		// left there.
		f.delete();
		new WnmrOut().createHDF5File(f, ws, "admin", null, false);
		return f;
	}

	@Test
	void fidTracesOfTheSourceGoToTheTarget() throws Exception {
		// The target starts with one trace, so a final count of eight can only come from the
		// source.
		File target = write(new File("D:/Data/Administrator/admin/examdata/Array/FDOSY3_1.nmr"), 1);
		write(new File("D:/Data/Administrator/admin/examdata/Array/8(1).nmr"), 8);

		new ReadBrukerDosyToArray().execute(new ExecutionEvent());

		WorkSpace ws = new WnmrIn().readWorkSpaceInNmrFile(target, "/", "", false, false);
		assertEquals(8, ws.getFidData().getTraceList().size());
		// Trace 7 starting with 7 shows that the traces kept their source order.
		assertEquals(7f, ws.getFidData().getTraceList().get(7).getRealData()[0]);
		// np reads 16384 although both files store 4, so the handler sets np rather than copying
		// it.
		assertEquals(16384, ((Number) ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "np")
				.getValue()).intValue());
	}
}
