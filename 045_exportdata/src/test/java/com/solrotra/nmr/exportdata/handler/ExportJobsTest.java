/*
 * Builds small one-dimensional .nmr files through the writer, then drives the export and convert
 * handlers and the export dialogs against them, checking the files they write or refuse to write.
 * A registry set up once before all tests holds only the plugin.xml contributions from the io and
 * bsdataout modules, so the vendor writer is found without a running framework. Dialog tests give
 * the bundle a state location by reflection and find widgets by walking the shell's control tree.
 * The folder-export test swaps in a pre-filled dialog and waits for background jobs before
 * checking the output tree.
 */
package com.solrotra.nmr.exportdata.handler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.exportdata.Activator;
import com.solrotra.nmr.exportdata.ui.ExportDialog;
import com.solrotra.nmr.exportdata.ui.ExportFolderDialog;
import com.solrotra.nmr.exportdata.utils.ExportUtils;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sun.misc.Unsafe;

/**
 * The export jobs on .nmr files written through 069. The Bruker writer is 129's real contribution,
 * found by 070's ExportParty3Manager in a registry holding 070's and 129's plugin.xml.
 */
class ExportJobsTest {
	/**
	 * Shared by all tests and created before any of them runs, so it can serve as user.dir for the
	 * whole class.
	 */
	@TempDir
	static Path home;
	/**
	 * A fresh folder per test holds its .nmr sources, its outputs and its dialog state.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void registry() throws Exception {
		// BSDataOut keeps its parameter templates under user.dir (SystemPathManager)
		System.setProperty("user.dir", home.toString());
		// The same token is the registry's master token and goes with each contribution, and a
		// contribution carrying any other token would be refused.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		for (URL url : Collections.list(ExportJobsTest.class.getClassLoader().getResources("plugin.xml"))) {
			// Chooses a contributor name from the resource's path, so plugin.xml files from any
			// other module on the class path stay out of the registry.
			String contributor = url.toString().contains("070_io") ? "com.solrotra.nmr.io.extender"
					: url.toString().contains("129_bsdataout") ? "com.syleria.io.bsdataout" : null;
			if (contributor != null) {
				try (InputStream in = url.openStream()) {
					registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
							url.toString(), null, token);
				}
			}
		}
		// Installs this registry as the default, so code that asks the platform for its extension
		// registry gets this one.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	/**
	 * Kept as fields so the convert test can compare the round-tripped FID with exactly what was
	 * written.
	 */
	private static final float[] FID_RE = { 1f, -2.5f, 3.25f, 0f }, FID_IM = { 0.5f, 4f, -1f, 7f };

	/** a 1D .nmr (4 complex points, sw 10 ppm, reffrq 8 ppm) written through 069 */
	private File nmrFile(File folder, String name) throws Exception {
		// The acquisition values set here (np 4, swhz 4000, sfrq 400.13) and reffrq 8 with sw 10
		// are what the exported acqus and the CSV axes are checked against.
		ParameterSet acqu = new ParameterSet("acqupara");
		acqu.addParameter(new ParameterString("pulseseq", "s2pul", null, null, null));
		ParameterSet acqus = new ParameterSet("acquparas");
		acqus.addParameter(new ParameterInt("dimension", 1, null, null, null));
		acqus.addParameter(new ParameterInt("np", 4, null, null, null));
		acqus.addParameter(new ParameterDouble("sw", 10.0, null, null, null));
		acqus.addParameter(new ParameterDouble("swhz", 4000.0, null, null, null));
		acqus.addParameter(new ParameterDouble("sfrq", 400.13, null, null, null));
		acqus.addParameter(new ParameterDouble("acqtime", 0.3, null, null, null));
		acqus.addParameter(new ParameterString("pulseseq", "s2pul", null, null, null));
		ParameterSet procs = new ParameterSet("procparas");
		procs.addParameter(new ParameterDouble("reffrq", 8.0, null, null, null));
		procs.addParameter(new ParameterInt("si", 4, null, null, null));
		WorkSpace ws = new WorkSpace("exp1", acqu, acqus, new ParameterSet("procpara"), procs);
		// Adds one FID trace and one spectrum trace of 4 points each, and the spectrum's real
		// parts 10 to 40 reappear as the integers in the exported 1r.
		ws.addNmrData(new FidData("fid", CommonStruct.Dimension.DIM_1, Arrays.asList(new Trace(FID_RE, FID_IM))));
		ws.addNmrData(new SpectrumData("spec", CommonStruct.Dimension.DIM_1,
				Arrays.asList(new Trace(new float[] { 10f, 20f, 30f, 40f }, new float[] { -1f, -2f, -3f, -4f }))));
		File file = new File(folder, name);
		// mkdirs comes first because callers pass folders such as run/sub that do not exist yet.
		folder.mkdirs();
		assertTrue(new WnmrOut().createHDF5File(file, ws, "tester", null, false));
		return file;
	}

	/** the workspace as the handlers' export job reads it from the file */
	private static WorkSpace read(File nmr) throws Exception {
		return new WnmrIn().readWorkSpaceInNmrFile(nmr, "", "", false, false);
	}

	/**
	 * Reads the file as 32-bit big-endian integers, and since asIntBuffer ignores 1 to 3 trailing
	 * bytes the length is the byte count divided by 4, rounded down.
	 */
	private static int[] bigEndianInts(Path file) throws Exception {
		IntBuffer b = ByteBuffer.wrap(Files.readAllBytes(file)).order(ByteOrder.BIG_ENDIAN).asIntBuffer();
		int[] values = new int[b.remaining()];
		b.get(values);
		return values;
	}

	@Test
	void exportsNavigatorFileToBrukerThroughTheContributedWriter() throws Exception {
		File nmr = nmrFile(dir.toFile(), "exp1.nmr");
		File out = dir.resolve("out").toFile();
		assertTrue(new ExportHandler().exportData(out.getPath(), "exp1.nmr", "3", DataVendor.BRUKER, true, false,
				read(nmr), nmr.getPath()));

		// saveDir/name without ".nmr"/expNo
		Path exp = dir.resolve("out/exp1/3");
		String acqus = Files.readString(exp.resolve("acqus"));
		// 4 complex points are stored as 8 values, hence TD=8, while SW_h and SFO1 carry swhz and
		// sfrq over, and every line is checked to end in CR LF.
		assertTrue(acqus.contains("##$TD=8\r\n") && acqus.contains("##$SW_h=4000\r\n")
				&& acqus.contains("##$SFO1=400.13\r\n") && acqus.contains("##$PULPROG=<s2pul>\r\n"), acqus);
		assertEquals(256, bigEndianInts(exp.resolve("fid")).length); // 4 complex points zero-filled to 128
		// The processed real data carries the spectrum's real parts as the integers 10, 20, 30 and
		// 40, in that order.
		assertArrayEquals(new int[] { 10, 20, 30, 40 }, bigEndianInts(exp.resolve("pdata/1/1r")));
		assertTrue(Files.isRegularFile(exp.resolve("pdata/1/procs")));
	}

	/** the folder dialog as the user leaves it (made without its constructor, which needs the started bundle) */
	static class Chosen extends ExportFolderDialog {
		/**
		 * Returned by the overridden getters in place of what the real dialog would collect.
		 */
		String folder, saveDir;
		DataVendor vendor;

		/**
		 * Present only because the superclass has no no-argument constructor; of never calls it,
		 * so super(null, null) never runs.
		 */
		Chosen() {
			super(null, null);
		}

		static Chosen of(File folder, File saveDir, DataVendor vendor) throws Exception {
			// Unsafe.allocateInstance creates the object without running any constructor, so
			// neither this class's nor the dialog's constructor runs, and the fields keep their
			// defaults until they are set below.
			Field f = Unsafe.class.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			Chosen d = (Chosen) ((Unsafe) f.get(null)).allocateInstance(Chosen.class);
			d.folder = folder.getPath();
			d.saveDir = saveDir.getPath();
			d.vendor = vendor;
			return d;
		}

		/**
		 * Returns OK at once without showing anything, so the handler carries on as if the user
		 * had confirmed.
		 */
		public int open() {
			return OK;
		}

		public String getSelectDirPath() {
			return folder;
		}

		public String getSaveDir() {
			return saveDir;
		}

		public DataVendor getDataVendor() {
			return vendor;
		}
	}

	/**
	 * Selects CSV and then BRUKER in the first combo, then checks that the dialog reports the
	 * vendor and that the combo's bottom edge, y plus height, is no lower than its parent's
	 * client-area height.
	 */
	@Test
	void exportDialogGrowsForTheExperimentNumberOfFormatB() throws Exception {
		// the dialog keeps its settings under the bundle's state location, given here without a framework
		Activator activator = new Activator();
		// Writes Plugin's private stateLocation and Activator's static plugin field directly, so
		// getDefault returns this instance and its state location is the test folder; stateIn
		// below does the same.
		Field location = Plugin.class.getDeclaredField("stateLocation");
		location.setAccessible(true);
		location.set(activator, IPath.fromFile(dir.toFile()));
		Field plugin = Activator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		plugin.set(null, activator);
		Shell parent = new Shell(Display.getDefault());
		ExportDialog dialog = new ExportDialog(parent, "Export", dir.resolve("exp1.nmr").toString());
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			List<Control> controls = new ArrayList<>();
			collect(dialog.getShell(), controls);
			// get throws if the dialog holds no combo, which fails the test rather than hiding a
			// missing control.
			Combo type = (Combo) controls.stream().filter(c -> c instanceof Combo).findFirst().get();
			type.setText(ExportDialog.CSV);
			type.setText(ExportDialog.BRUKER);
			assertEquals(DataVendor.BRUKER, dialog.getDataVendor());
			// the type row, now below the experiment number, stays inside the dialog area (it was cut off)
			Rectangle row = type.getBounds();
			assertTrue(row.y + row.height <= type.getParent().getClientArea().height, row + " in "
					+ type.getParent().getClientArea());
		} finally {
			dialog.close();
			parent.dispose();
		}
	}

	/** the dialogs keep their settings under the bundle's state location, given here without a framework */
	private static void stateIn(Path location) throws Exception {
		Activator activator = new Activator();
		Field field = Plugin.class.getDeclaredField("stateLocation");
		field.setAccessible(true);
		field.set(activator, IPath.fromFile(location.toFile()));
		Field plugin = Activator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		plugin.set(null, activator);
	}

	/**
	 * Collects the tree in pre-order and returns the first control of the given type; Optional.get
	 * throws NoSuchElementException if there is none.
	 */
	private static <T extends Control> T first(Control parent, Class<T> type) {
		List<Control> controls = new ArrayList<>();
		collect(parent, controls);
		return type.cast(controls.stream().filter(type::isInstance).findFirst().get());
	}

	@Test
	void exportDialogNamesTargetsOfASourceWithoutExtension() throws Exception {
		stateIn(dir);
		Shell parent = new Shell(Display.getDefault());
		ExportDialog dialog = new ExportDialog(parent, "Export", dir.resolve("exp1").toString());
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			first(dialog.getShell(), Combo.class).setText(ExportDialog.CSV);
			// A source path exp1 with no extension gives the target name exp1.csv.
			assertEquals("exp1.csv", dialog.getWsSet());
		} finally {
			dialog.close();
			parent.dispose();
		}
	}

	@Test
	void exportDialogOpensWithTheTypeChosenLastTime() throws Exception {
		stateIn(dir);
		Shell parent = new Shell(Display.getDefault());
		try {
			ExportDialog dialog = new ExportDialog(parent, "Export", dir.resolve("exp1.nmr").toString());
			dialog.setBlockOnOpen(false);
			dialog.open();
			first(dialog.getShell(), Combo.class).setText(ExportDialog.CSV);
			// A save directory is set before OK is pressed, because with none known OK starts
			// disabled, as the last dialog test shows.
			dialog.setSaveDir(dir.toString());
			List<Control> controls = new ArrayList<>();
			collect(dialog.getShell(), controls);
			// Sends a Selection event straight to the OK button, as a click would, without going
			// through the event loop.
			controls.stream().filter(c -> c instanceof Button && IDialogConstants.OK_LABEL.equals(((Button) c).getText()))
					.findFirst().get().notifyListeners(SWT.Selection, new Event());
			assertEquals(null, dialog.getShell()); // closed by OK

			// A second dialog on the same state location must read back the CSV type saved when
			// the first one closed with OK.
			ExportDialog again = new ExportDialog(parent, "Export", dir.resolve("exp1.nmr").toString());
			again.setBlockOnOpen(false);
			again.open();
			assertEquals(ExportDialog.CSV, first(again.getShell(), Combo.class).getText());
			assertEquals(DataVendor.CSV, again.getDataVendor());
			again.close();
		} finally {
			parent.dispose();
		}
	}

	/**
	 * Both the folder dialog and the file dialog open against an empty state folder, and each must
	 * show its OK button disabled.
	 */
	@Test
	void exportDialogsOpenWithOkDisabledWhenNoSaveDirectoryIsKnown() throws Exception {
		stateIn(dir); // no saved settings yet
		Shell parent = new Shell(Display.getDefault());
		ExportFolderDialog folder = new ExportFolderDialog(parent, "Export");
		ExportDialog file = new ExportDialog(parent, "Export", dir.resolve("exp1.nmr").toString());
		try {
			for (org.eclipse.jface.dialogs.Dialog dialog : List.of(folder, file)) {
				dialog.setBlockOnOpen(false);
				dialog.open();
				List<Control> controls = new ArrayList<>();
				collect(dialog.getShell(), controls);
				assertFalse(controls.stream().filter(c -> c instanceof Button
						&& IDialogConstants.OK_LABEL.equals(((Button) c).getText())).findFirst().get().isEnabled());
			}
		} finally {
			folder.close();
			file.close();
			parent.dispose();
		}
	}

	/**
	 * Adds the control itself and then, for composites, every descendant depth-first, so the list
	 * starts with the control it was given.
	 */
	private static void collect(Control control, List<Control> controls) {
		controls.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, controls);
			}
		}
	}

	/**
	 * The source folder holds a.nmr, sub/b.nmr and a text file; each .nmr file is exported as
	 * BRUKER under out/run with its relative folder kept, its name stripped of .nmr and experiment
	 * number 1.
	 */
	@Test
	void folderExportWritesEveryNmrFileUnderTheFolderName() throws Exception {
		File run = dir.resolve("run").toFile();
		nmrFile(run, "a.nmr");
		nmrFile(new File(run, "sub"), "b.nmr");
		Files.writeString(run.toPath().resolve("notes.txt"), "not data");
		File out = dir.resolve("out").toFile();
		Chosen dialog = Chosen.of(run, out, DataVendor.BRUKER);

		// The anonymous subclass skips the permission check and hands the handler the pre-filled
		// dialog instead of building one.
		new ExportFolderHandler() {
			protected boolean verifyPermission(String processName) {
				return true; // the user-management service is not running here
			}

			protected ExportFolderDialog getExportDialog(Shell parentShell, boolean isAutomationNavigattor) {
				return dialog;
			}
		}.execute(new ExecutionEvent());
		// A join with a null family waits for every job, so any job the handler scheduled has
		// finished before the files are checked.
		Job.getJobManager().join(null, null);

		assertTrue(Files.isRegularFile(dir.resolve("out/run/a/1/acqus")));
		assertTrue(Files.isRegularFile(dir.resolve("out/run/sub/b/1/acqus")));
		// Only a and sub appear under out/run, so notes.txt produced no output.
		assertEquals(List.of("a", "sub"), sorted(new File(out, "run").list()));
	}

	/**
	 * Arrays.asList is backed by the array, so the sort reorders it in place, and sorting makes
	 * the check independent of File.list order.
	 */
	private static List<String> sorted(String[] names) {
		List<String> list = Arrays.asList(names);
		Collections.sort(list);
		return list;
	}

	@Test
	void convertWritesTheNmrFileInTheOlderFormUnderItsName() throws Exception {
		File nmr = nmrFile(dir.toFile(), "exp1.nmr");
		// Target name exp1 with an empty experiment number becomes old/exp1.nmr, which is then
		// read back.
		assertTrue(new ConvertFileHandler().exportData(dir.resolve("old").toString(), "exp1", "",
				DataVendor.SPINSUTIDOJ_EARLIER, null, nmr.getPath()));

		// the data and parameter objects come over (069's repack; the reuse-space flag only matters on Windows)
		File old = dir.resolve("old/exp1.nmr").toFile();
		// The FID read from the converted file must match FID_RE and FID_IM value for value, and
		// np must still read 4.
		Trace fid = new WnmrIn().readFidInNmrFile(old, "/fid", "", false).getTrace(0);
		assertArrayEquals(FID_RE, fid.getRealData());
		assertArrayEquals(FID_IM, fid.getImagData());
		assertEquals("4", new WnmrIn().readParamSetInNmrFile(old, "acquparas", "", false).getParameter("np")
				.getStringValue());
	}

	@Test
	void unknownFormatExportsNothing() throws Exception {
		File nmr = nmrFile(dir.toFile(), "exp1.nmr");
		File out = dir.resolve("out").toFile();
		// Both DataVendor.UNDEFINED and a null vendor return false, and out is never created.
		assertFalse(new ExportHandler().exportData(out.getPath(), "exp1", "1", DataVendor.UNDEFINED, read(nmr),
				nmr.getPath()));
		assertFalse(new ExportHandler().exportData(out.getPath(), "exp1", "1", null, read(nmr), nmr.getPath()));
		assertFalse(out.exists());
	}

	@Test
	void unwritableTargetFailsAndLeavesItAlone() throws Exception {
		File nmr = nmrFile(dir.toFile(), "exp1.nmr");
		Path plain = dir.resolve("plain");
		Files.writeString(plain, "x");
		// plain is a regular file, so plain/sub cannot be made; the convert returns false and the
		// file still holds x.
		assertFalse(new ConvertFileHandler().exportData(plain.resolve("sub").toString(), "exp1", "",
				DataVendor.SPINSUTIDOJ_EARLIER, null, nmr.getPath()));
		assertEquals("x", Files.readString(plain));
		// a source that is gone is refused before anything is written
		assertFalse(new ConvertFileHandler().exportData(dir.resolve("old").toString(), "exp1", "",
				DataVendor.SPINSUTIDOJ_EARLIER, null, dir.resolve("gone.nmr").toString()));
		assertFalse(Files.exists(dir.resolve("old")));
	}

	@Test
	void csvExportWritesAxisAndRealImaginaryColumns() throws Exception {
		File nmr = nmrFile(dir.toFile(), "exp1.nmr");
		// Validity is checked for an existing file and for a missing one before exporting.
		assertTrue(ExportUtils.checkNmrDataValid(DataVendor.CSV, nmr));
		assertFalse(ExportUtils.checkNmrDataValid(DataVendor.CSV, dir.resolve("gone.nmr").toFile()));
		assertTrue(new ExportHandler().exportData(dir.resolve("csv").toString(), "exp1.csv", "", DataVendor.CSV, true,
				true, read(nmr), nmr.getPath()));

		// spectrum axis from reffrq 8 falling by sw / (n - 1); fid axis 0 .. acqtime
		List<String> spec = Files.readAllLines(dir.resolve("csv/exp1-SPEC.csv"));
		assertEquals("Chemical Shift(ppm),Real Part,Imaginary Part", spec.get(0));
		// With reffrq 8, sw 10 and 4 points the step is 10/3, so row 1 is 8.0 and row 4 is 8 - 3 *
		// 10/3 = -2.0, and the last row is checked by prefix only.
		assertEquals("8.0,10.0,-1.0", spec.get(1));
		assertTrue(spec.get(4).startsWith("-2.0,40.0,-4.0"), spec.get(4));
		List<String> fid = Files.readAllLines(dir.resolve("csv/exp1-FID.csv"));
		assertEquals("0.0,1.0,0.5", fid.get(1));
		// The FID file has a header and 4 data rows, the first at time 0.0 with values 1.0 and
		// 0.5.
		assertEquals(5, fid.size());
	}

	@Test
	void csvExportThatCannotWriteItsFileFails() throws Exception {
		File nmr = nmrFile(dir.toFile(), "exp1.nmr");
		Files.createDirectories(dir.resolve("csv/exp1-SPEC.csv")); // a folder in the file's place
		// The CSV writer cannot create its spectrum file where a directory stands, so the export
		// returns false.
		assertFalse(new ExportHandler().exportData(dir.resolve("csv").toString(), "exp1.csv", "", DataVendor.CSV,
				true, false, read(nmr), nmr.getPath()));
	}
}
