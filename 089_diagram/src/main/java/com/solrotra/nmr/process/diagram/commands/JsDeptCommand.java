/*
 * Runs a DEPT-style recombination on the active one-dimensional spectrum from a script call.
 * deptproc checks the workspace and reads the "mult" array from the "acquparas" parameter set.
 * deptProcess then replaces the three stored traces with four combined ones, and the spectrum is
 * written back to the NMR file and the display refreshed. verify must pass before the parameter is
 * read, since it is what guarantees that "acquparas" and "mult" exist.
 */
package com.solrotra.nmr.process.diagram.commands;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.editor.handlers.AbstractHandler;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.others.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ease.modules.WrapToScript;

public class JsDeptCommand extends AbstractHandler {

	@WrapToScript(alias = "deptproc")
	public void deptproc() {
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (!verifyFileLock())
			return;
		if (!verify(workSpace))
			return;
		if (!isValidState())
			return;
		Parameter parameter = workSpace.getParameterSet("acquparas").getParameter("mult");
		if (!parameter.IsArray()) {
			NmrDPLog.doubleProError(Messages.JsDeptCommand_Msg_Mult_InvaliDate);
			return;
		}
		double[] mult = null;
		// A failure reading the array only prints the stack trace and stops, with no log message
		// and the spectrum left unchanged.
		try {
			mult = parameter.getArrayDoubleValue();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		deptProcess(workSpace.getSpectrumData(), mult);
		boolean saved = save(NmrDataCenter.getInstance().getActiveNmrDataSetID(), workSpace.getSpectrumData());
		// The display is refreshed even when saving failed, since the traces in memory have
		// already been replaced.
		NmrDataUpdater.UpdateSpec(NmrDataCenter.getInstance().getActiveNmrDataSetID(), false);
		if (saved)
			NmrDPLog.doubleProInfo(Messages.JsDeptCommand_Msg_Dept_Finish);
	}

	private void deptProcess(SpectrumData specData, double[] mult) {

		int pointNum = specData.getPointNum();

		// index[k] names the input trace that goes with the k-th smallest mult value; it starts as
		// 0, 1, 2 and is swapped alongside mult.
		int[] index = new int[3];
		index[1] = 1;
		index[2] = 2;
		double dTemp;
		int iIndex;

		// 对multiplet进行从小到大排序
		for (int i = 0; i < mult.length; i++) {
			// Bubble sort on mult in place, moving index with it. Example: mult {1.5, 0.5, 1.0}
			// ends as {0.5, 1.0, 1.5} with index {1, 2, 0}, so trace 1 is treated as the lowest.
			for (int j = 1; j < mult.length - i; j++) {
				if (mult[j - 1] > mult[j]) {
					dTemp = mult[j - 1];
					mult[j - 1] = mult[j];
					mult[j] = dTemp;

					iIndex = index[j - 1];
					index[j - 1] = index[j];
					index[j] = iIndex;
				}
			}
		}

		List<Trace> list = new ArrayList<>();
		// Four new traces of pointNum points each; only their real arrays are filled, and the
		// imaginary arrays stay at Java's default of zero.
		for (int i = 0; i < 4; i++) {
			Trace trace = new Trace(new float[pointNum], new float[pointNum]);
			list.add(trace);
		}

		// Each output point is a fixed linear mix of the three inputs at that point, taken in
		// sorted mult order (A = index[0], B = index[1], C = index[2]): out0 = 0.23(A+B)+2A, out1
		// = 2B, out2 = A−C, out3 = −0.77·2B + A + C.
		for (int i = 0; i < pointNum; i++) {
			list.get(0).getRealData()[i] = (float) (0.23 * (specData.getTrace(index[0]).getRealData()[i]
					+ specData.getTrace(index[1]).getRealData()[i])
					+ (2.0 * specData.getTrace(index[0]).getRealData()[i]));

			list.get(1).getRealData()[i] = (float) (2.0 * specData.getTrace(index[1]).getRealData()[i]);

			list.get(2).getRealData()[i] = specData.getTrace(index[0]).getRealData()[i]
					- specData.getTrace(index[2]).getRealData()[i];

			list.get(3).getRealData()[i] = (float) (-0.77 * (2.0 * specData.getTrace(index[1]).getRealData()[i])
					+ specData.getTrace(index[0]).getRealData()[i] + specData.getTrace(index[2]).getRealData()[i]);
		}

		// Min and max are computed before the traces are handed over, so each new trace carries
		// its own range.
		for (Trace t : list) {
			t.computeMinMax();
		}

		// The spectrum goes from three traces to four, so a second run on the same data fails
		// verify's three-trace check.
		specData.removeAllTraces();
		specData.setTraces(list);

	}

	/**
	 * HDF errors are logged and false is returned, so deptproc refreshes but does not report completion.
	 */
	private boolean save(NmrDataID nmrid, SpectrumData spec) {
		try {
			new WnmrOut().writeFidSpectrumDataInNmrFile(new File(nmrid.filePath), nmrid.treePath + "/" + spec.getName(),
					spec, false);
		} catch (HDFException e) {
			NmrDPLog.doubleProError(Messages.JsDeptCommand_Msg_Result_Failed);
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private boolean verify(WorkSpace workSpace) {
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.DPAbstractToggleHandler_noActiveWks);
			return false;
		}
		if (workSpace.getSpectrumData() == null) {
			NmrDPLog.doubleProError(Messages.DPAbstractToggleHandler_noSpecData);
			return false;
		}
		// Only a 1D workspace with exactly three traces is accepted, because deptProcess reads
		// traces 0 to 2.
		if (!workSpace.getDimension().equals(CommonStruct.Dimension.DIM_1)
				|| workSpace.getSpectrumData().getTraceNum() != 3) {
			NmrDPLog.doubleProError(Messages.JsDeptCommand_Msg_Raw_Data_Not_Sampled);
			return false;
		}
		if (workSpace.getParameterSet("acquparas") == null) {
			NmrDPLog.doubleProError(Messages.JsDeptCommand_Msg_Acqu_Not_Exist);
			return false;
		}
		if (!workSpace.getParameterSet("acquparas").contains("mult")) {
			NmrDPLog.doubleProError(Messages.JsDeptCommand_Msg_Mult_Not_Exist);
			return false;
		}
		return true;
	}
}
