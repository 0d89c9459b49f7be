/*
 * Checks CoordinateTf's mapping between pixels and indexes in both directions and the range it
 * builds for a baseline style, and checks that the point selections of SelectIndexUtils keep the
 * last point of a range.
 */
package com.solrotra.nmr.process.diagram.layouts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.junit.jupiter.api.Test;

import com.solrotra.nmr.process.diagram.figures.helper.SelectIndexUtils;

class CoordinateTfTest {

	@Test
	void pixelsAndIndexesMapBothWays() {
		CoordinateTf tf = new CoordinateTf();
		tf.setxScale(0.5f);
		tf.setxOffset(10);
		tf.setyScale(2.0);
		tf.setyOffset(5);
		// x: 100 times 0.5 plus 10 is 60, and the inverse (60 minus 10) divided by 0.5 is 100; y:
		// 10 times 2 plus 5 is 25, and (25 minus 5) divided by 2 is 10.
		assertEquals(60, tf.transformX(100));
		assertEquals(100f, tf.inverseTransformX(60), 1e-4);
		assertEquals(new Point(60, 25), tf.transformXY(100, 10));
		assertEquals(10f, tf.inverseTransformY(new Point(0, 25)), 1e-4);
	}

	@Test
	void baselineStyleWidensTheRangeToPlaceZero() {
		Map<String, Float> plain = CoordinateTf.getCoordinateHelper(true, 80, -20, 200, -1);
		// 100 is 80 minus -20, and the scale 0.8 is 80 divided by 100.
		assertEquals(100f, plain.get("range"), 1e-4);
		assertEquals(0.8f, plain.get("scale"), 1e-4);
		assertEquals(10f, plain.get("span"), 1e-4);
		// baseline at half the height: zero must sit at 0.5 of the range
		Map<String, Float> half = CoordinateTf.getCoordinateHelper(true, 80, -20, 200, 5);
		// The range doubles 80 to 160, so the scale 80 divided by 160 is 0.5.
		assertEquals(160f, half.get("range"), 1e-4);
		assertEquals(0.5f, half.get("scale"), 1e-4);
	}

	@Test
	void pointSelectionsKeepTheLastPixelOfTheRange() {
		// one pixel per point: every point is kept, the last one too
		float[] data = { 1, 5, 2, 8, 3 };
		CoordinateTf tf = new CoordinateTf();
		// A default CoordinateTf; the bounds 0 and 4 cover all five indexes, and index 4 must be
		// in each result.
		assertEquals(List.of(0, 1, 2, 3, 4), SelectIndexUtils.selectYPoints(data, null, tf, 0, 4));
		assertEquals(List.of(0, 1, 2, 3, 4), SelectIndexUtils.selectYPointsForPrint(data, null, tf, 0, 4, 0));
		assertEquals(List.of(0, 1, 2, 3, 4), SelectIndexUtils.selectPointsForPrint(data, null, tf, 0, 4, 0));
	}
}
