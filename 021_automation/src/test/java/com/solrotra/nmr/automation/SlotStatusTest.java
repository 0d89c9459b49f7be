/*
 * Checks how queued experiments turn into per-slot status lists and the dialog that shows one
 * Label image per sample-changer slot. The first test reads the list straight from
 * AutoExpDequeUtil before the display check, then opens the dialog without blocking. The second
 * uses reflection to put an image into ResourcesBuffer's static map and an empty status map into
 * AutoExpManager. It then checks that a status arriving after the dialog opened changes slot 1's
 * image. Both tests clear all slots on the shared AutoExpManager singleton before and after.
 */
package com.solrotra.nmr.automation;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.automation.dialog.SlotStatusDialog;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.util.AutoExpDequeUtil;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.consolecfg.CompManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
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
		// getSlot(0) is keyed 1 in the status map, and its list holds one status per queued
		// experiment, here the single 3.
		assertEquals(List.of(3), AutoExpDequeUtil.getSlotStatus().get(1));
		AutoExpManager.getInstance().clearAllSlot();

		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		SlotStatusDialog dialog = new SlotStatusDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		int slots = CompManager.getInstance().getAutoSampleChanger().slotnum;
		// Index slots - 1 is the last Label found when there is one per slot; find returns null
		// past the end, which fails assertNotNull.
		assertNotNull(TestEnv.find(dialog.getShell(), Label.class, slots - 1));
		dialog.close();
	}

	@SuppressWarnings("unchecked")
	@Test
	void slotOpenedBeforeAnyStatusFollowsLaterStatus() throws Exception {
		assumeTrue(TestEnv.hasDisplay(), "needs DISPLAY");
		Display display = Display.getDefault();
		// the slot images come from the bundle, which plain JUnit has not; the queued image of slot 1
		// is put in the image buffer under the key the dialog asks for
		Field images = ResourcesBuffer.class.getDeclaredField("images");
		images.setAccessible(true);
		Image queuedImage = new Image(display, 4, 4);
		((Map<String, Image>) images.get(null)).put(
				"com.solrotra.nmr.automation|resources/icons/SlotStatusImages/queued1.png", queuedImage);
		// no status has come yet when the dialog opens
		Field map = AutoExpManager.class.getDeclaredField("slotStatusMap");
		map.setAccessible(true);
		// A fresh empty map makes the dialog open with no status at all, the case this test is
		// about.
		map.set(null, new HashMap<Integer, List<Integer>>());
		AutoExpManager.getInstance().clearAllSlot();

		SlotStatusDialog dialog = new SlotStatusDialog(null);
		AutoExpManager.getInstance().setDialog(dialog);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Label slot1 = TestEnv.find(dialog.getShell(), Label.class, 0);
		assertNotSame(queuedImage, slot1.getImage());

		ExpData queued = new ExpData(1);
		queued.setStatus(3);
		AutoExpManager.getInstance().getSlot(0).addExp(queued, -1);
		AutoExpManager.getInstance().updateSlotStatus();
		long end = System.currentTimeMillis() + 5000;
		// Dispatches pending SWT events, sleeping 10 ms whenever none is queued, until the status
		// map is no longer empty or 5000 ms have passed; the image check runs either way.
		while (AutoExpManager.getInstance().getSlotStatusMap().isEmpty() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		assertSame(queuedImage, slot1.getImage());
		dialog.close();
		AutoExpManager.getInstance().clearAllSlot();
	}
}
