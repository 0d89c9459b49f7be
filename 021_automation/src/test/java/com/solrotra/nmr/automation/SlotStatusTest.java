package com.solrotra.nmr.automation;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.automation.dialog.SlotStatusDialog;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.util.AutoExpDequeUtil;
import com.solrotra.nmr.consolecfg.CompManager;

import java.util.List;

import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sample-changer slot status: one image per slot of the sample changer, from the queue's states. */
class SlotStatusTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.init();
	}

	@Test
	void slotsShowTheirExperimentsStates() {
		AutoExpManager.getInstance().clearAllSlot();
		ExpData queued = new ExpData(1);
		queued.setStatus(3);
		AutoExpManager.getInstance().getSlot(0).addExp(queued, -1);
		assertEquals(List.of(3), AutoExpDequeUtil.getSlotStatus().get(1));
		AutoExpManager.getInstance().clearAllSlot();

		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		SlotStatusDialog dialog = new SlotStatusDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		int slots = CompManager.getInstance().getAutoSampleChanger().slotnum;
		assertNotNull(TestEnv.find(dialog.getShell(), Label.class, slots - 1));
		dialog.close();
	}
}
