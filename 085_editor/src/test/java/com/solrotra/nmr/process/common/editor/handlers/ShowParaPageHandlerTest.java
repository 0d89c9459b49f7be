/*
 * Runs the "Set Parameters" step from the guide manager's experiment map, which is filled from the
 * registry set up by TestPlatform.start. It checks that the step is a ShowParaPageHandler and that
 * running it fires exactly one pageSwitch event, only after UI events are pumped. The listener is
 * added to the shared NmrListeners and is not removed.
 */
package com.solrotra.nmr.process.common.editor.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.guide.util.GuideProcessManager;
import com.solrotra.nmr.process.common.editor.TestPlatform;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

/** The "Set Parameters" step as the experiment guide view finds and runs it. */
class ShowParaPageHandlerTest {

	@Test
	void setParametersStepSwitchesTheActiveDataToItsParameterPage() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		TestPlatform.start();
		NmrDataID id = new NmrDataID("/data/guide.nmr", "/exp1");
		NmrDataCenter.getInstance().addNmrDataSet(id, new WorkSpace());
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		List<PropertyChangeEvent> switches = new ArrayList<>();
		// Keeps only events whose property name is pageSwitch.
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.pageSwitchListener, e -> {
			if (e.getPropertyName().equals("pageSwitch")) {
				switches.add(e);
			}
		});

		INMRGuideProcess step = GuideProcessManager.getInstance().getExpGuideMap().get("Set Parameters");
		assertInstanceOf(ShowParaPageHandler.class, step);
		Display display = Display.getDefault();
		step.execute();
		// the switch is posted to the UI thread
		assertEquals(0, switches.size());
		// Pumps events until the queue is empty, so the posted switch runs.
		while (display.readAndDispatch()) {
		}

		assertEquals(1, switches.size());
		// The event carries the active data set's file path and experiment path as its old value
		// and 1 as its new value.
		assertEquals(List.of("/data/guide.nmr", "/exp1"), switches.get(0).getOldValue());
		assertEquals(1, switches.get(0).getNewValue());
	}
}
