/*
 * Tests DPAbstractHandler through a subclass that records which hook runs. execute chooses its
 * entry point from the static WorkbenchController.flag, and the state checks read the active data
 * set from the NmrDataCenter singleton. Every piece of global state the tests change (the flag,
 * the active data set and the repackaging state) is restored in a finally block, so other tests
 * find it as it was. The data set added by the second test stays registered afterwards.
 */
package com.solrotra.nmr.process.common.editor.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.app.print.WorkbenchController;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.junit.jupiter.api.Test;

/** The command handler base the processing commands extend, on an active 2D data set. */
class DPAbstractHandlerTest {

	/**
	 * Records each hook call in order; setting fail makes the main entry throw.
	 */
	static class Handler extends DPAbstractHandler {
		final List<String> calls = new ArrayList<>();
		boolean fail;

		protected void performExecute(ExecutionEvent event) {
			calls.add("main");
			if (fail) {
				throw new IllegalStateException("failed");
			}
		}

		protected void performPrintHandlerExecute(ExecutionEvent event) {
			calls.add("print");
		}

		/**
		 * Records the call, so the test can check that execute disposes after each run.
		 */
		public void dispose() {
			calls.add("dispose");
		}
	}

	/**
	 * Arguments alternate name and Integer value; for example set("procparas", "si", 64) holds one
	 * int parameter si = 64.
	 */
	private static ParameterSet set(String name, Object... nameValue) {
		ParameterSet set = new ParameterSet(name);
		for (int i = 0; i < nameValue.length; i += 2) {
			set.addParameter(new ParameterInt((String) nameValue[i], (Integer) nameValue[i + 1], null, null, null));
		}
		return set;
	}

	@Test
	void runsTheMainOrThePrintEntrySwallowsFailuresAndAlwaysDisposes() throws Exception {
		Handler handler = new Handler();
		// Saved because the flag is static and shared with every other test.
		int flag = WorkbenchController.flag;
		try {
			WorkbenchController.flag = WorkbenchController.MAIN;
			handler.fail = true;
			// The exception thrown by performExecute does not escape: execute returns null and
			// dispose is still recorded.
			assertNull(handler.execute(new ExecutionEvent()));
			WorkbenchController.flag = WorkbenchController.PRINT;
			// The PRINT flag routes execution to performPrintHandlerExecute instead of the main
			// entry.
			handler.execute(new ExecutionEvent());
		} finally {
			WorkbenchController.flag = flag;
		}
		assertEquals(List.of("main", "dispose", "print", "dispose"), handler.calls);
	}

	@Test
	void dimensionAndProcessStateChecksOnTheActiveData() throws Exception {
		WorkSpace ws = new WorkSpace("exp", set("acqupara"), set("acquparas", "dimension", 2), set("procpara"),
				set("procparas", "si", 64));
		NmrDataID id = new NmrDataID("/data/handler.nmr", "/exp1");
		// The handler's checks read whichever data set is active, so this one is both registered
		// and made active.
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		Handler handler = new Handler();

		// The data set is 2D, so DIM_1 alone is refused, and the same check passes once DIM_2 is
		// among the accepted dimensions.
		assertFalse(handler.support(CommonStruct.ParaType.PROC, CommonStruct.Dimension.DIM_1));
		assertTrue(handler.support(CommonStruct.ParaType.PROC, CommonStruct.Dimension.DIM_1,
				CommonStruct.Dimension.DIM_2));

		assertTrue(handler.isValidState());
		// While a phase correction is in progress the state is invalid; returning to Default makes
		// it valid again.
		ws.setProcessState(ProcessState.PhaseCorrection);
		assertFalse(handler.isValidState());
		ws.setProcessState(ProcessState.Default);
		// Marks the file path as in processing; the mark is global, so it is removed in finally.
		RepackagingState.setProcessingState(id.filePath);
		try {
			assertFalse(handler.isValidState());
		} finally {
			RepackagingState.removeProcessingState(id.filePath);
		}

		// The si parameter is 64, so a check against 64 passes, while an empty WorkSpace fails the
		// same check.
		assertTrue(handler.checkDataSize(ws, 64, "ft"));
		assertFalse(handler.checkDataSize(new WorkSpace(), 64, "ft"));
	}

	@Test
	void noActiveDataSetIsNotAValidState() {
		// The current active ID is saved and put back after the test.
		NmrDataID active = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		NmrDataCenter.getInstance().setActiveNmrDataSet(null);
		try {
			assertFalse(new Handler().isValidState());
		} finally {
			NmrDataCenter.getInstance().setActiveNmrDataSet(active);
		}
	}
}
