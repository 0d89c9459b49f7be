/*
 * Checks that the bundled gsparams.xml is copied out and parsed into a map from name to values,
 * and that the view's gain field keeps a cleared or partial entry as typed while clamping an
 * out-of-range number to its maximum. Each test first points user.dir at a fresh temporary folder,
 * so whatever is resolved from user.dir lands there.
 */
package com.solrotra.nmr.expmanage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.expmanage.dialog.GsEditView;
import com.solrotra.nmr.expmanage.util.ExpmanagerUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** gsedit: GsEditView reads the gsparams.xml that ExpmanagerUtil copies from the bundle into the config folder. */
class GsEditTest {

	@Test
	void shippedGsParamsAreCopiedAndRead() throws Exception {
		System.setProperty("user.dir", Files.createTempDirectory("gsedit").toString());

		File gsFile = ExpmanagerUtil.copyGsFile();
		assertTrue(gsFile.isFile());
		Map<String, List<String>> gsParams = ExpmanagerUtil.getGsParams(gsFile.getAbsolutePath());
		// The shipped file yields exactly one entry, gain, whose two values are the string
		// "1,2,5,10" and an empty string, so any added or reordered entry in the bundled file
		// breaks this equality.
		assertEquals(Map.of("gain", List.of("1,2,5,10", "")), gsParams);
	}

	@Test
	void clearedGainFieldIsLeftAsTyped() throws Exception {
		// Skips instead of failing on a machine with no graphical display.
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		System.setProperty("user.dir", Files.createTempDirectory("gsedit").toString());
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.open();
		shell.forceActive();
		// Pumps events for up to 5 seconds until the shell becomes active, and skips the test if
		// it never does.
		long end = System.currentTimeMillis() + 5000;
		while (display.getActiveShell() != shell && System.currentTimeMillis() < end) {
			display.readAndDispatch();
		}
		assumeTrue(display.getActiveShell() == shell, "needs an active shell");
		try {
			LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
			attributes.put("min", "0");
			attributes.put("max", "60");
			Map<String, Parameter> params = new LinkedHashMap<>();
			params.put("gain", new ParameterDouble("gain", 30.0, attributes, null, null));
			try {
				// The constructor is called only for the controls it builds, and the gain field is
				// then looked up under the shell.
				new GsEditView(params, "a.nmr", "/");
			} catch (NullPointerException e) {
				// the stop and exit icons come from the installed bundle; the gain row is built before them
			}
			Text text = findText(shell);

			// Clearing the field and then typing a lone minus sign is kept as typed rather than
			// rejected, while 70 is above the max attribute of 60, so the field reads back as
			// 60.0.
			text.setText("");
			text.setText("-");
			assertEquals("-", text.getText());
			text.setText("70");
			assertEquals("60.0", text.getText());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Searches depth-first in child order and returns the first Text found, or null when the tree
	 * holds none.
	 */
	private static Text findText(Composite parent) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Text) {
				return (Text) c;
			}
			if (c instanceof Composite) {
				Text t = findText((Composite) c);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
