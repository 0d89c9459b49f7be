/*
 * Drives three things against a temporary home directory: the action that exports the active data
 * set and starts an external program on it, that action's preference page, and the
 * conversion-script copier. start() builds a registry holding the extender's plugin.xml plus one
 * inline exportParty3 contribution. It then installs an in-memory preference store into an
 * Activator that was never started, points user.dir at the temporary home, and writes an
 * executable shell script that records its arguments in args.txt. Each program test runs the
 * handler, pumps SWT events until args.txt fills or a timeout passes, and compares the recorded
 * lines.
 */
package com.solrotra.nmr.process.mnova;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.process.mnova.convert.ConvertScriptManager;
import com.solrotra.nmr.process.mnova.handlers.OpenMnovaHandler;
import com.solrotra.nmr.process.mnova.preference.MnovaPreferenceConstants;
import com.solrotra.nmr.process.mnova.preference.MnovaPreferencePage;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Varian writer is a stand-in contributed next to 070's plugin.xml, found by 070's
 * ExportParty3Manager. The Activator's store is an in-memory PreferenceStore. The
 * program is a shell script recording its arguments; the handler quotes the path, so on Linux it
 * is reached as the relative path "rec/mnova.sh" under the process's working directory.
 */
class MnovaTest {
	/**
	 * Static so that start() can use it; the directory and everything written in it last for the
	 * whole class.
	 */
	@TempDir
	static Path home;

	/**
	 * Captured before user.dir is changed, so the script lands under the JVM's actual working
	 * directory, against which relative program paths resolve.
	 */
	private static final Path cwd = Path.of("").toAbsolutePath();
	private static Path args;
	private static MemoryStore store;

	@BeforeAll
	static void start() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		URL location = com.solrotra.nmr.io.extender.helper.ExportParty3Manager.class.getProtectionDomain()
				.getCodeSource().getLocation();
		URL extender = location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml")
				: new URL(location, "plugin.xml");
		try (InputStream in = extender.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor("com.solrotra.nmr.io.extender"),
					false, "070", null, token);
		}
		// A single extension of type "Varian" points at the writer class of this package, so
		// exporting in that format writes only the workspace name.
		String writer = "<plugin><extension point=\"com.solrotra.nmr.io.extender.exportParty3\"><exportParty3 id=\"w\""
				+ " type=\"Varian\" class=\"" + VarianWriter.class.getName() + "\"/></extension></plugin>";
		registry.addContribution(new java.io.ByteArrayInputStream(writer.getBytes()),
				ContributorFactorySimple.createContributor("test"), false, "test", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// allocateInstance creates the MemoryStore without running any constructor, so the
		// super(null, null) call into ScopedPreferenceStore never happens.
		Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		store = (MemoryStore) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(MemoryStore.class);
		Activator activator = new Activator();
		// Setting the private preferenceStore field makes this MemoryStore the Activator's
		// preference store. Setting the static plugin field makes getDefault() return this
		// activator even though start() never ran.
		Field field = AbstractUIPlugin.class.getDeclaredField("preferenceStore");
		field.setAccessible(true);
		field.set(activator, store);
		field = Activator.class.getDeclaredField("plugin");
		field.setAccessible(true);
		field.set(null, activator);

		// the data path is user.dir/system/data
		System.setProperty("user.dir", home.toString());
		args = home.resolve("args.txt");
		// The directory name literally begins with a double quote and the file name ends with one,
		// so the quoted string "\"rec/mnova.sh\"" taken as a single path names this file.
		Path script = cwd.resolve("\"rec").resolve("mnova.sh\"");
		Files.createDirectories(script.getParent());
		// printf writes each argument on its own line, so an argument containing spaces stays one
		// line; the args path is single-quoted inside the script.
		Files.writeString(script, "#!/bin/sh\nprintf '%s\\n' \"$@\" > '" + args + "'\n");
		script.toFile().setExecutable(true);
		store.setValue(MnovaPreferenceConstants.MNOVA_PATH, "rec/mnova.sh");
	}

	/** The Activator's store kept in memory (the program's is the bundle's instance scope). */
	static class MemoryStore extends ScopedPreferenceStore {
		/**
		 * Static because allocateInstance skips instance field initializers; a static map is set
		 * up when the class initializes, so it is ready for the instance made without a
		 * constructor.
		 */
		private static final java.util.Map<String, String> values = new java.util.HashMap<>();

		/**
		 * Not run in this test: start() creates the only instance without calling constructors.
		 */
		private MemoryStore() {
			super(null, null);
		}

		@Override
		public String getString(String name) {
			// Missing keys read as an empty string.
			return values.getOrDefault(name, "");
		}

		@Override
		public void setValue(String name, String value) {
			values.put(name, value);
		}
	}

	@AfterEach
	void deactivate() throws Exception {
		// Clears the active data set and deletes the recorded arguments, so each test starts with
		// no active data and no args.txt.
		NmrDataCenter.getInstance().setActiveNmrDataSet(null);
		Files.deleteIfExists(args);
	}

	private static WorkSpace workspace() throws Exception {
		ParameterSet acqu = new ParameterSet("acqupara");
		acqu.addParameter(new ParameterString("pulseseq", "s2pul", null, null, null));
		acqu.addParameter(new ParameterInt("dimension", 1, null, null, null));
		ParameterSet acqus = new ParameterSet("acquparas");
		acqus.addParameter(new ParameterInt("dimension", 1, null, null, null));
		acqus.addParameter(new ParameterInt("np", 4, null, null, null));
		acqus.addParameter(new ParameterDouble("sw", 10.0, null, null, null));
		acqus.addParameter(new ParameterDouble("swhz", 4000.0, null, null, null));
		acqus.addParameter(new ParameterDouble("sfrq", 400.13, null, null, null));
		acqus.addParameter(new ParameterDouble("acqtime", 0.3, null, null, null));
		ParameterSet procs = new ParameterSet("procparas");
		procs.addParameter(new ParameterDouble("reffrq", 8.0, null, null, null));
		// The name "exp1" is what the writer puts into the exported file, which the first program
		// test reads back.
		WorkSpace ws = new WorkSpace("exp1", acqu, acqus, new ParameterSet("procpara"), procs);
		ws.addNmrData(new FidData("fid", CommonStruct.Dimension.DIM_1,
				Arrays.asList(new Trace(new float[] { 1f, 2f, 3f, 4f }, new float[] { 0f, 1f, 0f, 1f }))));
		return ws;
	}

	/**
	 * Dispatches SWT events until done is true or millis have passed, sleeping 10 ms whenever the
	 * queue is empty. On timeout it returns quietly and leaves the assertions to fail.
	 */
	private static void pump(Display display, long millis, java.util.function.BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}

	@Test
	void openMnovaExportsTheActiveDataAndStartsTheConfiguredProgramOnIt() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Display display = Display.getDefault();
		NmrDataID id = new NmrDataID(home.resolve("exp1.nmr").toString(), "");
		NmrDataCenter.getInstance().addNmrDataSet(id, workspace());
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);

		new OpenMnovaHandler().execute(new ExecutionEvent());
		// Waits up to 10 s for the script to write a non-empty args.txt.
		pump(display, 10000, () -> Files.exists(args) && args.toFile().length() > 0);

		// The expected argument is the data path joined with "\\mnova\\1.fid" as one string. The
		// program must receive exactly this one line, and the file at that path must hold "exp1".
		String fid = SystemPathManager.getDataPath().getAbsolutePath() + "\\mnova\\1.fid";
		assertEquals(List.of(fid), Files.readAllLines(args));
		assertEquals("exp1", Files.readString(Path.of(fid)), "exported data");
	}

	@Test
	void aDataPathWithASpaceReachesTheProgramAsOneArgument() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Display display = Display.getDefault();
		// The system folder must exist under the new user.dir. The data path then contains a
		// space, and the single recorded line shows the program received it as one argument.
		Files.createDirectories(home.resolve("a b/system"));
		System.setProperty("user.dir", home.resolve("a b").toString());
		try {
			NmrDataID id = new NmrDataID(home.resolve("exp2.nmr").toString(), "");
			NmrDataCenter.getInstance().addNmrDataSet(id, workspace());
			NmrDataCenter.getInstance().setActiveNmrDataSet(id);

			new OpenMnovaHandler().execute(new ExecutionEvent());
			pump(display, 10000, () -> Files.exists(args) && args.toFile().length() > 0);

			assertEquals(List.of(SystemPathManager.getDataPath().getAbsolutePath() + "\\mnova\\1.fid"), Files.readAllLines(args));
		} finally {
			// Restores user.dir so the following tests use the temporary home again.
			System.setProperty("user.dir", home.toString());
		}
	}

	@Test
	void openMnovaWithoutActiveDataStartsNothing() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Display display = Display.getDefault();

		// Calls the action directly with no active data set. The 300 ms pump, whose condition is
		// never true, gives any started program time to write.
		new OpenMnovaHandler().OpenMnova();
		pump(display, 300, () -> false);

		assertFalse(Files.exists(args));
	}

	@Test
	void preferencePageStoresAProgramPathAndRejectsAFolder() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		MnovaPreferencePage page = new MnovaPreferencePage();
		page.init(null);
		page.createControl(shell);
		// dirText is private, so the text field is read through reflection; it starts with the
		// path set in start().
		Field field = MnovaPreferencePage.class.getDeclaredField("dirText");
		field.setAccessible(true);
		Text text = (Text) field.get(page);
		assertEquals("rec/mnova.sh", text.getText());
		try {
			text.setText("/usr/bin/env");
			assertTrue(page.performOk());
			assertEquals("/usr/bin/env", store.getString(MnovaPreferenceConstants.MNOVA_PATH));

			// the warning dialog is closed as soon as it opens
			text.setText(home.toString());
			// Given a folder, performOk blocks in a modal warning. This timer closes every shell
			// other than the test's own after 300 ms so the call can return.
			display.timerExec(300, () -> {
				for (Shell s : display.getShells()) {
					if (s != shell) {
						s.close();
					}
				}
			});
			assertFalse(page.performOk());
			assertEquals("/usr/bin/env", store.getString(MnovaPreferenceConstants.MNOVA_PATH));
		} finally {
			// Restores the program path so the handler tests still reach the script.
			store.setValue(MnovaPreferenceConstants.MNOVA_PATH, "rec/mnova.sh");
			shell.dispose();
		}
	}

	@Test
	void tppiAndStatesTppiCopyTheirConversionScriptsIntoTheMnovaFolder() {
		File mnova = new File(SystemPathManager.getDataPath(), "mnova");
		// A null acquisition mode copies no script. "tppi" and "states-tppi" each copy the .qs and
		// .mnp files checked below into the mnova folder under the data path.
		ConvertScriptManager.getInstance().getConvertPara(null);
		assertFalse(new File(mnova, "TPPI.qs").exists());

		ConvertScriptManager.getInstance().getConvertPara("tppi");
		assertTrue(new File(mnova, "TPPI.qs").isFile() && new File(mnova, "TPPI.mnp").isFile());
		ConvertScriptManager.getInstance().getConvertPara("states-tppi");
		assertTrue(new File(mnova, "StatesTPPI.qs").isFile() && new File(mnova, "States-TPPI.mnp").isFile());
	}
}
