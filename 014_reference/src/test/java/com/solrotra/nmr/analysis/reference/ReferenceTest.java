package com.solrotra.nmr.analysis.reference;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.analysis.reference.algorithm.AutoCalibrateProcess;
import com.solrotra.nmr.analysis.reference.util.PeakUtilForReference;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.junit.jupiter.api.Test;

class ReferenceTest {

	/** The 2D calibration tool snaps the cursor to the nearest picked peak, or keeps it when none. */
	@Test
	void nearestPeakSnapsCursor() {
		PrecisionPoint cursor = new PrecisionPoint(10.0, 10.0);
		PrecisionPoint far = new PrecisionPoint(30.0, 10.0);
		PrecisionPoint near = new PrecisionPoint(12.0, 11.0);
		assertSame(near, PeakUtilForReference.getNearestPeak(List.of(far, near), cursor));
		assertSame(cursor, PeakUtilForReference.getNearestPeak(List.of(), cursor));
	}

	/** aref on no workspace fails before touching anything. */
	@Test
	void autoCalibrationWithoutWorkspaceFails() {
		assertFalse(new AutoCalibrateProcess().execute(null, null, true));
	}

	/** Manual Reference Calibration's popup Zoom: its definition id is a declared command, so the popup menu finds it defined. */
	@Test
	void zoomActionsDefinitionIdIsADeclaredCommand() throws Exception {
		Matcher id = Pattern.compile("actionID = \"([^\"]+)\"").matcher(Files.readString(Path.of("src/main/java/com/solrotra/nmr/analysis/reference/action/ZoomAction.java")));
		assertTrue(id.find());
		assertTrue(Files.readString(Path.of("src/main/resources/plugin.xml")).contains("<command id=\"" + id.group(1) + "\""));
	}
}
