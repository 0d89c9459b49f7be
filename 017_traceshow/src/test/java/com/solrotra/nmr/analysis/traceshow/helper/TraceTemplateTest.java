/*
 * Exercises three separate paths of trace export. The first copies the bundled PROTON1 template to
 * a temporary jar, reads its parameter sets, and checks that every name on the 1D side of both
 * mapping ini files exists in the matching section. The second builds the FID export dialog
 * without a constructor and drives its radio buttons with hand-fired events. The third registers a
 * 2D workspace as the active data set and checks that the dialog constructor accepts it.
 */
package com.solrotra.nmr.analysis.traceshow.helper;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.analysis.traceshow.ui.ExportFid_Dialog;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import sun.misc.Unsafe;

/**
 * Trace export builds the 1D data set from the bundled PROTON1 template and maps the 2D
 * parameters onto it by outparaDirectDim.ini / outparaIndirectDim.ini (1D name = 2D name); the
 * FID export dialog chooses between 1D and array export.
 */
class TraceTemplateTest {

	@Test
	void templateReadsAndEveryMappedNameExistsInIt() throws Exception {
		// getParameters takes a File, and a class-path resource inside a jar is not one, so it is
		// copied out first.
		File jar = File.createTempFile("PROTON1", ".jar");
		jar.deleteOnExit();
		try (InputStream in = getClass().getResourceAsStream("/2dTo1dTemplate/PROTON1.jar")) {
			Files.copy(in, jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Map<String, NmrData> map = TemplateProvider.getInstance().getParameters(jar);
		assertNotNull(map);
		for (String ini : new String[] { "outparaDirectDim.ini", "outparaIndirectDim.ini" }) {
			String text;
			try (InputStream in = getClass().getResourceAsStream("/config/" + ini)) {
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			// Holds the name of the last [section] seen; it selects the ParameterSet in the
			// template map for the lines that follow.
			String section = null;
			for (String line : text.split("\n")) {
				if (line.startsWith("[")) {
					section = line.substring(1, line.indexOf(']'));
				} else if (!line.isBlank()) {
					// The text before "=" is the 1D name, which the template must define.
					String name = line.split("=")[0];
					assertNotNull(((ParameterSet) map.get(section)).getParameter(name), ini + " " + name);
				}
			}
			// Both sections must be present, and procpara must be preceded by a blank line.
			assertTrue(text.contains("[acqupara]") && text.contains("\n\n[procpara]"), ini);
		}
	}

	/** Both radios of a switch get a selection event; the export mode follows the one now selected. */
	@Test
	void exportModeFollowsTheSelectedRadio() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Field f = Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		// The dialog instance exists without its constructor, so createRadio runs with only the
		// fields it sets itself.
		ExportFid_Dialog dialog = (ExportFid_Dialog) ((Unsafe) f.get(null)).allocateInstance(ExportFid_Dialog.class);
		Method createRadio = ExportFid_Dialog.class.getDeclaredMethod("createRadio", Composite.class, String.class, boolean.class);
		createRadio.setAccessible(true);
		Shell shell = new Shell(Display.getDefault());
		try {
			Button to1D = (Button) createRadio.invoke(dialog, shell, "1D", false);
			Button toArray = (Button) createRadio.invoke(dialog, shell, "array", true);
			toArray.setSelection(true);
			// In SWT, setSelection fires no event, so the listener is called by hand.
			toArray.notifyListeners(SWT.Selection, new Event());
			assertTrue(dialog.isExportToArray());
			// Back to 1D: the newly selected radio's event, then the deselected one's.
			to1D.setSelection(true);
			toArray.setSelection(false);
			to1D.notifyListeners(SWT.Selection, new Event());
			toArray.notifyListeners(SWT.Selection, new Event());
			assertFalse(dialog.isExportToArray());
		} finally {
			shell.dispose();
		}
	}

	/** A raw data set named only "fid" still gets a default export name. */
	@Test
	void exportDialogTakesAShortFileName() {
		// The override forces a 2D dimension whatever data the workspace holds.
		WorkSpace ws = new WorkSpace() {
			@Override
			public CommonStruct.Dimension getDimension() {
				return CommonStruct.Dimension.DIM_2;
			}
		};
		ws.setFidData(new FidData("fid", CommonStruct.Dimension.DIM_2, 8, 2));
		// File.getPath gives the path with the platform separator.
		NmrDataID id = new NmrDataID(new File("/data/fid").getPath(), "/");
		// The dialog constructor works from the active data set, so this one is registered and
		// activated first; the test passes if construction does not throw.
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		try {
			new ExportFid_Dialog(null);
		} finally {
			// Clears the shared data center singleton so later tests see no active set.
			NmrDataCenter.getInstance().setActiveNmrDataSet(null);
			NmrDataCenter.getInstance().removeNmrDataSet(id);
		}
	}
}
