/*
 * Checks what the workspace manager does to a workspace before the data center takes it. Js
 * listeners refuse values outside a parameter's allowed list. The open check refuses an
 * acquisition set that lacks a required parameter, on channel 1 and on channel 2. A dimension
 * change copies the configured defaults into the workspace instead of sharing them. Every test
 * runs against the system folder that TestWs.home() sets up, because the listeners, the check and
 * the defaults are read from configuration there.
 */
package com.solrotra.nmr.core.datacenter.util;

import static com.solrotra.nmr.core.datacenter.util.TestWs.dbl;
import static com.solrotra.nmr.core.datacenter.util.TestWs.integer;
import static com.solrotra.nmr.core.datacenter.util.TestWs.string;
import static com.solrotra.nmr.core.datacenter.util.TestWs.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.datainout.commonread.InitialWNMRPara;

import java.io.File;

import org.junit.jupiter.api.Test;

/** The workspace manager API as the data center uses it for a new workspace. */
class WorkspaceManagerTest {

	@Test
	void aWorkspaceWithJsListenersRefusesAValueOutsideTheParameterEnum() throws Exception {
		TestWs.home();
		WorkSpace ws = workspace(string("acqmode1", "states"), dbl("sw", 10.0));
		// Listeners are attached before the parameter is fetched, and the assertions below rely on
		// them to accept echo-antiecho and turn down bogus.
		WorkspaceManager.getInstance().addJSListenerForActivePara(ws);
		Parameter acqmode1 = ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "acqmode1");

		assertTrue(acqmode1.setValueWithJS("echo-antiecho"));
		assertEquals("echo-antiecho", acqmode1.getValue());

		// configure/paraenum.xml lists the acquisition modes
		acqmode1.setValueWithJS("bogus");
		// The refused value is not stored, so the last accepted one remains; the return of the
		// refused call is not checked.
		assertEquals("echo-antiecho", acqmode1.getValue());
	}

	@Test
	void theOpenCheckRefusesA2DSetLackingANecessaryParameter() throws Exception {
		File nmr = new File(TestWs.home(), "open-check.nmr");
		// The unmodified default 2D set passes, so the refusal below can come only from the
		// removed acqmode1.
		assertTrue(WorkspaceManager.getInstance().checkWsBeforeAddToDataCenter(imported2D(), new NmrDataID(nmr.getPath(), "/")));

		// the system acquisition set (024's acqupara.xml) has no acqmode1 to fill in
		WorkSpace ws = imported2D();
		ws.getParameterSet(ParaStatus.ACTIVE, ParaType.ACQU).removeParameter("acqmode1");
		assertFalse(WorkspaceManager.getInstance().checkWsBeforeAddToDataCenter(ws, new NmrDataID(nmr.getPath(), "/")));
	}

	@Test
	void theOpenCheckRefusesASetLackingANecessaryParameterOnChannel2() throws Exception {
		File nmr = new File(TestWs.home(), "open-check-ch2.nmr");
		WorkSpace ws = imported2D();
		ws.getParameterSet(ParaStatus.ACTIVE, ParaType.ACQU).removeParameter("acqmode1");
		// The processing sets gain lb and the current channel moves to 2, yet the check still
		// refuses the set because acqmode1 is gone from the active acquisition set.
		ws.getParameterSet(ParaStatus.ACTIVE, ParaType.PROC).addParameter(dbl("lb", 1.0));
		ws.getParameterSet(ParaStatus.STATUS, ParaType.PROC).addParameter(dbl("lb", 1.0));
		ws.setCurrchannel(2);
		assertFalse(WorkspaceManager.getInstance().checkWsBeforeAddToDataCenter(ws, new NmrDataID(nmr.getPath(), "/")));
	}

	@Test
	void aDimensionChangeGivesTheWorkspaceItsOwnCopiesOfTheDefaults() throws Exception {
		TestWs.home();
		WorkSpace ws = workspace(integer("dimension", 1));
		ws.getParameterSet(ParaStatus.STATUS, ParaType.ACQU).addParameter(integer("dimension", 1));
		WorkspaceManager.getInstance().changeParaToND(ws, ParaType.ACQU, Dimension.DIM_2);
		Parameter defaults = WorkspaceManager.getInstance().getConfigParas(ParaType.ACQU).getParameter("sfrq");
		Object defaultSfrq = defaults.getValue();

		// Writing the active copy must not reach the configured default or the status copy; both
		// still read defaultSfrq afterwards.
		assertTrue(ws.setParameter(ParaStatus.ACTIVE, ParaType.ACQU, "sfrq", "123.5"));

		assertEquals(defaultSfrq, defaults.getValue());
		assertEquals(defaultSfrq, ws.getParameter(ParaStatus.STATUS, ParaType.ACQU, "sfrq").getValue());
	}

	/** Acquisition sets as a 2D import starts them: 072's default 2D set. */
	private static WorkSpace imported2D() throws Exception {
		// The active and status acquisition sets each take the parameters of the default 2D
		// acquisition set, and the processing sets stay empty.
		ParameterSet active = new ParameterSet(WorkSpace.getParaSetName(ParaStatus.ACTIVE, ParaType.ACQU));
		active.addParameter(InitialWNMRPara.getInstance().getInitialWNMRPara(Dimension.DIM_2, ParaType.ACQU).getParameters());
		ParameterSet status = new ParameterSet(WorkSpace.getParaSetName(ParaStatus.STATUS, ParaType.ACQU));
		status.addParameter(InitialWNMRPara.getInstance().getInitialWNMRPara(Dimension.DIM_2, ParaType.ACQU).getParameters());
		return new WorkSpace("ws", active, status,
				new ParameterSet(WorkSpace.getParaSetName(ParaStatus.ACTIVE, ParaType.PROC)),
				new ParameterSet(WorkSpace.getParaSetName(ParaStatus.STATUS, ParaType.PROC)));
	}

}
