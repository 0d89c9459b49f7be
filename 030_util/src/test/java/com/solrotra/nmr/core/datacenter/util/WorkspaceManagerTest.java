package com.solrotra.nmr.core.datacenter.util;

import static com.solrotra.nmr.core.datacenter.util.TestWs.dbl;
import static com.solrotra.nmr.core.datacenter.util.TestWs.string;
import static com.solrotra.nmr.core.datacenter.util.TestWs.workspace;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;

import org.junit.jupiter.api.Test;

/** The workspace manager API as the data center uses it for a new workspace. */
class WorkspaceManagerTest {

	@Test
	void aWorkspaceWithJsListenersRefusesAValueOutsideTheParameterEnum() throws Exception {
		TestWs.home();
		WorkSpace ws = workspace(string("acqmode1", "states"), dbl("sw", 10.0));
		WorkspaceManager.getInstance().addJSListenerForActivePara(ws);
		Parameter acqmode1 = ws.getParameter(ParaStatus.ACTIVE, ParaType.ACQU, "acqmode1");

		assertTrue(acqmode1.setValueWithJS("echo-antiecho"));
		assertEquals("echo-antiecho", acqmode1.getValue());

		// configure/paraenum.xml lists the acquisition modes
		acqmode1.setValueWithJS("bogus");
		assertEquals("echo-antiecho", acqmode1.getValue());
	}

}
