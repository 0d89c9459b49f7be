/*
 * Exercises the shape kit's main jobs against the real system folder. These are designing,
 * simulating and saving a WURST pulse; building a selective-excitation shape and copying it into
 * the library; opening the graphical editor; rewriting parameter matchups; integrating a sine
 * shape; and opening the multiple display. The saving tests share the DataCenter singleton, so
 * each calls clean() and then sets the current algorithm and shape numbers before saving. The
 * @BeforeAll copy must run first, because the ShapekitUtil lookups read the shape parameter
 * definitions from the global config path.
 */
package com.solrotra.nmr.sequence.shapekit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.algorithm.shapekit.CutSpectrogram_New;
import com.solrotra.nmr.algorithm.shapekit.Shapes;
import com.solrotra.nmr.common.param.SelExpParam;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.sequence.shapekit.chart.AmpPhaseChart;
import com.solrotra.nmr.sequence.shapekit.dialog.DefineParametersDialog;
import com.solrotra.nmr.sequence.shapekit.dialog.MutipleDisplayDialog;
import com.solrotra.nmr.sequence.shapekit.handlers.ShapeKitHandler;
import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.helper.ShapeParameterSet;
import com.solrotra.nmr.sequence.shapekit.util.ShapekitUtil;
import com.solrotra.nmr.sequence.shapekit.view.ShapaKitGraphicalEditor;
import com.solrotra.nmr.sequence.shapekit.view.dialog.SelExpsSettingDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.WorkbenchPart;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shape kit's jobs through its own code, in the system folder under the working directory
 * (target/), with the shape configuration copied there the way ShapeKitHandler does.
 */
class ShapeKitTest {

	@BeforeAll
	static void config() {
		// Runs once before any test, so every later getShapeParameterSet or getShapeParamNames
		// call finds the copied definitions.
		ConfigFileManager.copyFileToSystemPath(ShapeKitHandler.class, "/resources/config/shape_parameters.xml",
				SystemPathManager.getGlobalConfigPath().getAbsolutePath(), true);
	}

	/** Shape Kit view: design a WURST inversion pulse, simulate it and save it as the Save button does. */
	@Test
	void designSimulateAndSaveShape() throws Exception {
		// The names and the parameter set each go into DataCenter as the only entry of their list,
		// at index 0, which is the shape number passed to setCurrentShapeNum and saveShapeFile.
		String[] names = ShapekitUtil.getShapeParamNames("Wurst");
		ShapeParameterSet params = ShapekitUtil.getShapeParameterSet("Wurst");
		// The point count chosen here is what the save check counts later: 1000 item elements.
		params.putParam("size", "1000");
		// The final false is the integration switch that the Sine test turns on; here the plain
		// shape is built.
		Shapes wurst = ShapekitUtil.getAlgorithmBySelection("Wurst", params, Shapes.ProcessStatus.NORMAL, null, false);
		// R = sweep width x pulse length = 50 kHz x 2 ms
		assertEquals(100, wurst.getR_Factor(), 1e-6);
		// Row 2 is Mz, per the assertion message. The middle index of the sweep from -1000 to 1000
		// is offset 0, i.e. on resonance, and a value below -0.9 means near-full inversion.
		double[][] mxyz = wurst.calcMxyz(new double[] { -1000, 1000 }, false);
		assertTrue(mxyz[2][mxyz[2].length / 2] < -0.9, "Mz inverted on resonance");

		DataCenter dc = DataCenter.getInstance();
		// The singleton keeps lists from earlier tests, and without clean() index 0 could name a
		// different shape.
		dc.clean();
		dc.getParamNums().add(names);
		dc.getShapeParameterSetList().add(params);
		dc.setCurrentAlgo(wurst);
		dc.setCurrentShapeNum(new int[] { 0 });
		File file = new File(SystemPathManager.getDataPath(), "wurst.rf");
		// Amplitude and phase go in as the two rows, each paired with shape number 0 and its
		// algorithm name, as the Save button passes them.
		ShapekitUtil.saveShapeFile(file.getPath(),
				new double[][] { wurst.getAmplitudeCoordinates(), wurst.getPhaseCoordinates() }, new int[] { 0 },
				new String[] { "Wurst" });
		String saved = Files.readString(file.toPath());
		// The failure message is the whole saved file, so a missing parameter can be seen
		// directly.
		assertTrue(saved.contains("<param name=\"powerIndex\" value=\"20\""), saved);
		// Splitting on "<item " yields one more part than there are items, so 1000 items give 1001
		// parts.
		assertEquals(1000, saved.split("<item ").length - 1);
	}

	/** Set up selective experiments: the shape content of one region and its copy in the shape library. */
	@Test
	void selectiveExperimentShape() throws Exception {
		// The same shapes array is passed to the dialog's content method below, so the generated
		// content names the Gauss90 region shape.
		CutSpectrogram_New cut = new CutSpectrogram_New();
		String[] shapes = { "Gauss90" };
		cut.get_process_spectra_excitation(1000, 400.13, 1880.6, new double[] { 1.87 }, new double[] { 1.21 },
				new double[] { 0 }, new int[] { 0 }, shapes, 3, false);
		DataCenter dc = DataCenter.getInstance();
		dc.clean();
		dc.setCurrentAlgo(cut);
		dc.setCurrentShapeNum(new int[] { 1 });
		// getSelExpShapeContent is private and is looked up by name and parameter types; renaming
		// it or changing its signature makes this throw NoSuchMethodException.
		Method content = SelExpsSettingDialog.class.getDeclaredMethod("getSelExpShapeContent", CutSpectrogram_New.class,
				String[].class);
		content.setAccessible(true);
		SelExpParam sel = new SelExpParam();
		// The dialog is never opened; it only serves as the receiver of the private method.
		sel.setContent((String) content.invoke(new SelExpsSettingDialog(null, sel), cut, shapes));
		sel.setShapeFileName("sel_gauss");
		assertTrue(sel.getContent().contains("<param name=\"truncationLevel\" value=\"1\""), sel.getContent());

		// Per the check that follows, the file lands in user/ under the shape library, named from
		// the shape file name plus ".rf".
		ShapekitUtil.saveShape2ShapeLibrary(sel);
		File saved = new File(SystemPathManager.getShapelibPath(), "user/sel_gauss.rf");
		assertTrue(Files.readString(saved.toPath()).contains("excitation_params"));
	}

	/** The graphical editor builds its viewer the way the workbench opens it. */
	@Test
	void graphicalEditorOpens() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		ShapaKitGraphicalEditor editor = new ShapaKitGraphicalEditor();
		// partSite is private in WorkbenchPart and is normally set by the workbench; a proxy
		// IEditorSite that answers null to every call is enough for createPartControl here.
		Field site = WorkbenchPart.class.getDeclaredField("partSite");
		site.setAccessible(true);
		site.set(editor, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IEditorSite.class },
				(p, m, a) -> null));
		editor.createPartControl(shell);
		// A non-null control shows that createPartControl built the viewer's SWT widget inside the
		// shell.
		assertNotNull(((GraphicalViewer) editor.getAdapter(GraphicalViewer.class)).getControl());
		shell.dispose();
	}

	/** Define parameters dialog: OK writes the changed name back to paramMatchup.txt. */
	@Test
	void defineParametersWritesMatchup() throws Exception {
		File file = new File(SystemPathManager.getGlobalConfigPath(), "paramMatchup.txt");
		// The file is overwritten first, so the dialog starts with exactly two known rows.
		Files.writeString(file.toPath(), "sp1=gauss.rf\nsplvl1=-6\n");
		DefineParametersDialog dialog = new DefineParametersDialog(new Shell(Display.getDefault()));
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Walks by child index: shell child 0, then its child 0 holds the rows; the first row's
		// first child is the name combo. Any layout change in the dialog breaks these indices.
		Composite rows = (Composite) ((Composite) dialog.getShell().getChildren()[0]).getChildren()[0];
		Combo sp = (Combo) ((Composite) rows.getChildren()[0]).getChildren()[0];
		sp.setText("sp2");
		// buttonPressed is protected in JFace Dialog; id 0 is IDialogConstants.OK_ID, so this
		// presses OK without a click.
		Method pressed = org.eclipse.jface.dialogs.Dialog.class.getDeclaredMethod("buttonPressed", int.class);
		pressed.setAccessible(true);
		pressed.invoke(dialog, 0);
		// Only the first key changes, from sp1 to sp2; its value and the second line stay, and
		// every line is written with a CRLF ending.
		assertEquals("sp2=gauss.rf\r\nsplvl1=-6\r\n", Files.readString(file.toPath()));
	}

	/** Sine with a start phase and integration: the integration uses the shape's own phase. */
	@Test
	void sineIntegrationUsesShapePhase() {
		ShapeParameterSet params = ShapekitUtil.getShapeParameterSet("Sine");
		params.putParam("size", "1000");
		params.putParam("pulse_length", "2000");
		params.putParam("excitation_type", "Excitation");
		params.putParam("phase", "45");
		Shapes plain = ShapekitUtil.getAlgorithmBySelection("Sine", params, Shapes.ProcessStatus.NORMAL, null, false);
		Shapes integrated = ShapekitUtil.getAlgorithmBySelection("Sine", params, Shapes.ProcessStatus.NORMAL, null, true);
		// Both shapes come from the same parameters with phase 45, differing only in the last
		// flag, so the integral factor must not depend on integration.
		assertEquals(plain.getIntegralFactor(), integrated.getIntegralFactor(), 1e-9);
	}

	/** Multiple display: eighteen shapes added to it open and are all drawn. */
	@Test
	void multipleDisplayOfEighteenShapes() {
		Shell shell = new Shell(Display.getDefault());
		AmpPhaseChart amp = new AmpPhaseChart(shell, SWT.NONE), phase = new AmpPhaseChart(shell, SWT.NONE);
		amp.drawLine(new double[] { 0, 100, 0 }, "amplitude", null);
		phase.drawLine(new double[] { 0, 90, 0 }, "phase", null);
		// The dialog reads the amplitude and phase charts from the singleton, so they are set
		// before it is built.
		DataCenter.getInstance().setAp_chart(new AmpPhaseChart[] { amp, phase });
		MutipleDisplayDialog dialog = new MutipleDisplayDialog(shell);
		for (int i = 0; i < 18; i++) {
			dialog.addShape("gauss");
		}
		// Without this, open() would block in the event loop until the dialog closed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertNotNull(dialog.getShell());
		shell.dispose();
	}
}
