package com.solrotra.nmr.analysis.peak.others;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.analysis.peak.handler.AreaPickPeakHander;
import com.solrotra.nmr.analysis.peak.handler.RectPickPeakHander;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;

import java.lang.reflect.Field;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.gef.ui.parts.GraphicalViewerImpl;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import sun.misc.Unsafe;

/** Area peak picking (solvent suppression) takes the largest absolute value in the dragged range. */
class PickPeakUtil1DTest {

	@Test
	void findsLargestAbsoluteValueInSwappedAndClampedRange() {
		float[] data = { 1f, 3f, -9f, 2f, 8f, 0.5f };
		// dragged right to left: bounds are swapped, a negative peak wins by magnitude
		assertEquals(2, PickPeakUtil1D.findPeakIndex(data, 5, 0));
		// start below 0 is clamped; the end index itself is scanned
		assertEquals(2, PickPeakUtil1D.findPeakIndex(data, -4, 2));
		// end past the data is clamped to the last point
		assertEquals(4, PickPeakUtil1D.findPeakIndex(data, 3, 99));
	}

	@Test
	void singlePointRangeReturnsThatPoint() {
		float[] data = { 1f, 3f, -9f, 2f, 8f, 0.5f };
		assertEquals(3, PickPeakUtil1D.findPeakIndex(data, 3, 3));
	}

	/** Rectangle and area picking can be switched on and off in an editor that shows no spectrum yet. */
	@Test
	void pickHandlersStartAndStopWithoutATarget() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Display.getDefault();
		Field f = Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		DiagEditorPage editor = (DiagEditorPage) ((Unsafe) f.get(null)).allocateInstance(DiagEditorPage.class);
		GraphicalViewerImpl viewer = new GraphicalViewerImpl();
		viewer.setRootEditPart(new ScalableRootEditPart());
		set(editor, "editDomain", new DefaultEditDomain(editor));
		set(editor, "graphicalViewer", viewer);
		new RectPickPeakHander(editor, false).dispose();
		new AreaPickPeakHander(editor).dispose();
	}

	private static void set(Object editor, String name, Object value) throws Exception {
		Field field = GraphicalEditor.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(editor, value);
	}
}
