/*
 * Checks two steps of handing a screen workspace to the print window. SetWorkspaceData.setDiagData
 * must leave the screen spectrum's title shown, and setIllustrationLayout must place each shown
 * illustration in the print workspace, scaled from the screen diagram's size to the print
 * diagram's size. Before each test it skips without DISPLAY and installs a common editor Activator
 * whose preference store is empty.
 */
package com.solrotra.nmr.process.prints.models.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;

import java.lang.reflect.Field;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A workspace handed to the print window.
 */
class SetWorkspaceDataTest {

	@BeforeEach
	void display() throws Exception {
		// the renders and the template colours need SWT and 085's preference store
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		// An in-memory store with nothing saved, so every preference read from it gets the store's
		// default.
		PreferenceStore store = new PreferenceStore();
		Field editor = com.solrotra.nmr.process.common.editor.Activator.class.getDeclaredField("plugin");
		editor.setAccessible(true);
		// Overwrites the static plugin field; the replacement persists for later tests in the same
		// JVM.
		editor.set(null, new com.solrotra.nmr.process.common.editor.Activator() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		});
	}

	@Test
	void printingLeavesTheScreenSpectrumItsTitle() {
		DiagData screen = new DiagData();
		screen.setIsSpec(true);
		screen.setxUnit("ppm");
		SetWorkspaceData.setDiagData(new PrintDiagData(), screen, Dimension.DIM_1);
		// The screen render is cast to DiagFigRender; copying to the print data must not turn its
		// title off.
		assertTrue(((DiagFigRender) screen.getFigureRender()).isShowTitle());
	}

	@Test
	void hiddenIllustrationLeavesTheShownOneItsPlace() {
		WorkspaceContainer screen = new WorkspaceContainer(new NmrDataID("/data/ws", "1"));
		PWorkspaceContainer print = new PWorkspaceContainer(new NmrDataID("/data/ws", "1"));
		// Main diagrams are added with false and illustrations with true; the print diagram is
		// twice the screen one in each direction, 1000 by 600 against 500 by 300.
		screen.addChild(container(new DiagContainer(0), 0, 0, 500, 300), false);
		print.addChild(container(new PrintDiagContainer(0), 0, 0, 1000, 600), false);
		// the hidden illustration gets no print counterpart, the shown one does
		screen.addChild(container(new DiagContainer(1, false), 10, 10, 50, 50), true);
		screen.addChild(container(new DiagContainer(2), 100, 60, 50, 30), true);
		print.addChild(container(new PrintDiagContainer(2), 0, 0, 0, 0), true);
		SetWorkspaceData.setIllustrationLayout(screen, print);
		// The shown illustration at (100,60), 50 by 30 on screen, scaled by 2 each way becomes
		// (200,120), 100 by 60; it is the first print illustration because the hidden one has
		// none.
		assertEquals(new Rectangle(200, 120, 100, 60), print.getIllustrations().get(0).getLayout());
	}

	/**
	 * Sets the layout and returns the same element with the type it was passed in, so it can go
	 * straight into addChild.
	 */
	private static <T extends DPElement> T container(T c, int x, int y, int width, int height) {
		c.setLayout(new Rectangle(x, y, width, height));
		return c;
	}
}
