/*
 * Records every call that Perspective.createInitialLayout makes on a proxy IPageLayout, then
 * compares the exact sequence of method names and arguments.
 */
package com.solrotra.nmr.app;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.ui.IPageLayout;
import org.junit.jupiter.api.Test;

/** Default perspective: four folders around the visible editor area. */
class PerspectiveTest {

	@Test
	void createsFourFoldersAroundTheEditorArea() {
		List<String> calls = new ArrayList<>();
		// The proxy logs each call; it returns the editor-area id for getEditorArea, so folders
		// are placed relative to it, and null for everything else.
		IPageLayout layout = (IPageLayout) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IPageLayout.class }, (p, m, a) -> {
					calls.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
					return m.getName().equals("getEditorArea") ? IPageLayout.ID_EDITOR_AREA : null;
				});

		new Perspective().createInitialLayout(layout);

		String ea = IPageLayout.ID_EDITOR_AREA;
		// Order counts here. LEFT_TOP takes 0.25 to the left of the editor area. LEFT_BOTTOM sits
		// below LEFT_TOP at 0.7. RIGHT_TOP and RIGHT_BOTTOM are both placed relative to the editor
		// area.
		assertEquals(Arrays.asList("setEditorAreaVisible[true]", "getEditorArea",
				"createFolder[" + Perspective.LEFT_TOP + ", " + IPageLayout.LEFT + ", 0.25, " + ea + "]",
				"createFolder[" + Perspective.LEFT_BOTTOM + ", " + IPageLayout.BOTTOM + ", 0.7, " + Perspective.LEFT_TOP + "]",
				"createFolder[" + Perspective.RIGHT_TOP + ", " + IPageLayout.RIGHT + ", 0.75, " + ea + "]",
				"createFolder[" + Perspective.RIGHT_BOTTOM + ", " + IPageLayout.BOTTOM + ", 0.75, " + ea + "]"), calls);
	}
}
