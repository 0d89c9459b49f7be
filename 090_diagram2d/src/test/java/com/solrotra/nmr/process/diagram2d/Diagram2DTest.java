/*
 * Tests the 2D helpers: projections under each sign style and in display row order, reverse reads,
 * unit conversion, the contour base level, projection-move undo, and that the popup action ids in
 * plugin.xml match their classes.
 */
package com.solrotra.nmr.process.diagram2d;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil.Sign;
import com.solrotra.nmr.process.diagram2d.commands.ProjectionMoveCommand;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.model.HorizontalProjection;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

class Diagram2DTest {

	/**
	 * The imaginary parts are all zero, so the tests read the real part with mode 2.
	 */
	private static SpectrumData spec() {
		// 2 traces of 3 points
		return new SpectrumData("s", CommonStruct.Dimension.DIM_2, List.of(
				new Trace(new float[] { 1, -5, 2 }, new float[3]),
				new Trace(new float[] { 3, -1, -4 }, new float[3])));
	}

	@Test
	void horizontalAndVerticalProjectionsFollowTheSignStyle() {
		float[] maxMin = { Float.MIN_VALUE, Float.MAX_VALUE };
		float[] h = DiagDataUtils2D.calInHorizontalProjectionDatas(spec(), 2, new float[3], maxMin, Sign.POSITIVE);
		// POSITIVE starts each point at 0: point 0 gives max(1,3)=3, and point 1 gives
		// max(0,-5,-1)=0.
		assertArrayEquals(new float[] { 3, 0, 2 }, h);
		assertEquals(3, maxMin[0]);
		assertEquals(0, maxMin[1]);
		float[] v = DiagDataUtils2D.calInVerticalProjectionDatas(spec(), 2, new float[2], new float[2], Sign.POS_NEG);
		// POS_NEG keeps the value of largest magnitude. Row 0 is trace 1 {3,-1,-4}, giving -4, and
		// row 1 is trace 0 {1,-5,2}, giving -5.
		assertArrayEquals(new float[] { -4, -5 }, v);
		// A buffer of length 3 against 2 traces fails the length check.
		assertNull(DiagDataUtils2D.calInVerticalProjectionDatas(spec(), 2, new float[3], new float[2], Sign.NEGATIVE),
				"a buffer of the wrong length gives null");
	}

	@Test
	void verticalProjectionRunsInTheMapsF1RowOrder() {
		// the left projection's slot r stands beside the map's display row r (getReverseValue)
		float[] v = DiagDataUtils2D.calInVerticalProjectionDatas(spec(), 2, new float[2], new float[2], Sign.POSITIVE);
		for (int r = 0; r < 2; r++) {
			// Starting at 0 matches POSITIVE's start, so all-negative rows also compare as 0.
			float max = 0;
			for (int x = 0; x < 3; x++) {
				max = Math.max(max, DiagDataUtils2D.getReverseValue(spec(), 2, r, x));
			}
			assertEquals(max, v[r], "row " + r);
		}
	}

	@Test
	void reverseValueReadsDisplayRowsFromTheLastTrace() {
		// Display row 0 reads the last trace, trace 1, while getValue reads trace 0.
		assertEquals(3, DiagDataUtils2D.getReverseValue(spec(), 2, 0, 0));
		assertEquals(1, DiagDataUtils2D.getValue(spec(), 2, 0, 0));
		// ppm is 5 - 1*1 = 4, and Hz is 4*100 = 400.
		assertEquals(4f * 100, DiagDataUtils2D.getValueByIndex(1, 100, 5, 1, "Hz"), 1e-3);
	}

	@Test
	void baseLevelTakesBothSidesByMagnitudeAndAcceptsASingleValueSide() {
		// one positive point; negatives -1..-11 give the fifth smallest magnitude, 5
		float[] re = new float[12];
		re[0] = 2;
		for (int i = 1; i < 12; i++) {
			re[i] = -i;
		}
		SpectrumData data = new SpectrumData("b", CommonStruct.Dimension.DIM_2,
				List.of(new Trace(re, new float[12])));
		assertEquals(5f, ContourUtil.getBaseLevel(data, 2));
	}

	@Test
	void undoneProjectionDragReturnsTheProjection() throws Exception {
		// the projection model needs 085's preference store
		PreferenceStore store = new PreferenceStore();
		// Sets the static plugin field to an Activator that returns an in-memory store, so the
		// projection model can run without the platform.
		Field plugin = com.solrotra.nmr.process.common.editor.Activator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		plugin.set(null, new com.solrotra.nmr.process.common.editor.Activator() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		});
		// ProjectionMovePolicy: the horizontal projection dragged 40 px down
		HorizontalProjection projection = new HorizontalProjection(LayoutOrient.TOP);
		ProjectionMoveCommand move = new ProjectionMoveCommand();
		move.setModel(projection);
		move.setOffset(40);
		move.execute();
		// Execute adds 40, then undo adds -40, which brings the offset back to 0.
		move.undo();
		assertEquals(0f, projection.getOffset());
	}

	@Test
	void everyPopupActionIdInPluginXmlIsAnActionId() throws Exception {
		String xml = Files.readString(Path.of("src/main/resources/plugin.xml"));
		// Captures each popupaction's id and class attributes; the class name is turned into a
		// source path whose text must contain the quoted id.
		Matcher m = Pattern.compile("<popupaction id=\"([^\"]+)\"[^>]*class=\"([^\"]+)\"", Pattern.DOTALL).matcher(xml);
		int n = 0;
		while (m.find()) {
			String src = Files.readString(Path.of("src/main/java/" + m.group(2).replace('.', '/') + ".java"));
			assertTrue(src.contains("\"" + m.group(1) + "\""), m.group(2) + " has no id " + m.group(1));
			n++;
		}
		// Exactly ten popup actions are expected, so this count must change whenever one is added
		// or removed.
		assertEquals(10, n);
		assertTrue(xml.contains("com.solrotra.nmr.process.diagram.multieditor.diageditorpage.2d"));
	}
}
