/*
 * Starts the parameter page plug-in without an OSGi framework and checks its editor-page
 * extension, its script module, the parameter triggers it relies on, two of its dialogs and its
 * preference page. start builds an extension registry from five plugin.xml files and a proxy
 * BundleContext that records registered services. It starts the engine and fires preStartup before
 * this plug-in's Activator, whose preference store is replaced by an in-memory store. Several
 * tests check their non-UI part before assuming an X display. The engine, NmrDataCenter and
 * WorkspaceManager are shared by all tests, with no cleanup between them.
 */
package com.solrotra.nmr.process.parameterpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.scriptengine.rhino.MyRhinoScriptEngineNew;
import com.solrotra.nmr.process.custom.extensions.beans.EditorPageBean;
import com.solrotra.nmr.process.custom.extensions.interfaces.IDPEditorPart;
import com.solrotra.nmr.process.custom.extensions.provider.EditorPageProvider;
import com.solrotra.nmr.process.parameterpage.editor.ParamsEditorPage;
import com.solrotra.nmr.process.parameterpage.preferences.ParamsPrefHelper;
import com.solrotra.nmr.process.parameterpage.preferences.ParamsPrefInitializer;
import com.solrotra.nmr.process.parameterpage.preferences.ParamsPreferencePage;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.core.datacenter.util.parameter.ParaJSListener;
import com.solrotra.nmr.io.datainout.commonread.WNMRParamReader;
import com.solrotra.nmr.process.parameterpage.editor.dialog.AddParaDialog;
import com.solrotra.nmr.process.parameterpage.editor.dialog.LPIndexDialog;
import com.solrotra.nmr.process.parameterpage.editor.logic.UIParamTreeCreator;
import com.solrotra.nmr.process.parameterpage.editor.model.UIParameterGroup;
import com.solrotra.nmr.process.parameterpage.others.ParameterPageUtil;

import java.io.InputStream;
import java.nio.file.Path;
import java.time.Duration;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ease.IExecutionListener;
import org.eclipse.ease.modules.BootStrapper;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorSite;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The part as the program joins it: a registry holding the EASE stand-in's, 036's, 087's and this
 * part's plugin.xml; 036's engine starts at preStartup, then this part's Activator loads its module.
 */
class ParameterPageTest {

	/**
	 * Registered services keyed by interface class name, filled through the proxy's
	 * registerService; stop reads the engine from here.
	 */
	private static final Map<String, Object> services = new HashMap<>();
	/**
	 * One empty reference proxy per name; getService matches it by identity.
	 */
	private static final Map<String, ServiceReference<?>> references = new HashMap<>();
	/**
	 * Returned on every call to the Activator's getPreferenceStore for the whole class run; it
	 * lives in memory and is not saved to a file here.
	 */
	private static final PreferenceStore store = new PreferenceStore();

	/**
	 * Gives exp.nmr a path; the test never creates the file itself.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		// The master token of the registry, passed again with every contribution.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, pluginXml(BootStrapper.class), "org.eclipse.ease", token);
		add(registry, pluginXml(com.solrotra.nmr.core.scriptengine.Activator.class),
				com.solrotra.nmr.core.scriptengine.Activator.PLUGIN_ID, token);
		// Contributed under the custom-extensions plug-in's ID, so EditorPageProvider can find
		// this plug-in's page extension in the registry.
		add(registry, pluginXml(EditorPageProvider.class), "com.solrotra.nmr.process.custom.extensions", token);
		// The data center util plug-in's plugin.xml, located through one of its classes.
		add(registry, pluginXml(ParaJSListener.class), com.solrotra.nmr.core.datacenter.util.Activator.PLUGIN_ID, token);
		add(registry, ParameterPageTest.class.getResource("/plugin.xml"), Activator.PLUGIN_ID, token);
		// Must be set before the Activators start, so their extension lookups use this registry.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// Only getSymbolicName is answered; every other Bundle method returns null.
		Bundle bundle = (Bundle) proxy(Bundle.class, (p, m, a) -> m.getName().equals("getSymbolicName") ? Activator.PLUGIN_ID : null);
		BundleContext context = (BundleContext) proxy(BundleContext.class, (p, m, a) -> switch (m.getName()) {
		case "registerService" -> {
			// Class and String registrations share one key form.
			String name = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
			services.put(name, a[1]);
			references.put(name, (ServiceReference<?>) proxy(ServiceReference.class, (p2, m2, a2) -> null));
			yield null;
		}
		case "getServiceReference" -> references.get(a[0] instanceof Class ? ((Class<?>) a[0]).getName() : a[0]);
		// The filter argument is ignored; the result is one reference or null.
		case "getServiceReferences" -> references.containsKey(a[0]) ? new ServiceReference<?>[] { references.get(a[0]) } : null;
		// Finds the service whose reference is this very object.
		case "getService" -> references.entrySet().stream().filter(e -> e.getValue() == a[0])
				.map(e -> services.get(e.getKey())).findFirst().orElse(null);
		case "ungetService" -> true;
		case "getBundle" -> bundle;
		default -> null;
		});
		// Code reading the common plug-in's static context field gets this proxy; it is set before
		// either Activator starts.
		java.lang.reflect.Field common = com.solrotra.nmr.common.Activator.class.getDeclaredField("context");
		common.setAccessible(true);
		common.set(null, context);

		// Makes this thread the UI thread when a display is available.
		if (System.getenv("DISPLAY") != null) {
			Display.getDefault();
		}
		new com.solrotra.nmr.core.scriptengine.Activator().start(context);
		NmrListeners.getInstance().firePreStartup();
		// The plug-in's instance-scope store needs the OSGi instance location: a plain store stands in.
		new Activator() {
			// The same static store on every call, so defaults, the preference page and
			// ParamsPrefHelper all work on one store during the run.
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		}.start(context);
	}

	/**
	 * Stops the engine registered under the IScriptEngine name.
	 */
	@AfterAll
	static void stop() {
		((MyRhinoScriptEngineNew) services.get(com.solrotra.nmr.common.interfaces.IScriptEngine.class.getName())).terminate();
	}

	/**
	 * A jar yields a jar: URL to its root plugin.xml; a class folder resolves plugin.xml relative
	 * to its URL.
	 */
	private static URL pluginXml(Class<?> inBundle) throws Exception {
		URL location = inBundle.getProtectionDomain().getCodeSource().getLocation();
		return location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/plugin.xml")
				: new URL(location, "plugin.xml");
	}

	/**
	 * The stream is closed after parsing; the contribution is not persisted and is named by its
	 * URL.
	 */
	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}

	/**
	 * A JDK dynamic proxy implementing only the given interface.
	 */
	private static Object proxy(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(ParameterPageTest.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@Test
	void parameterPageIsTheEditorPageNmrEditorAsksFor() throws Exception {
		// orElseThrow below fails the test with NoSuchElementException when no extension carries
		// the editor's page ID.
		List<EditorPageBean> pages = EditorPageProvider.getInstance().loadExtensions();
		EditorPageBean bean = pages.stream().filter(b -> NMREditor.PARAPAGE_ID.equals(b.getId())).findFirst().orElseThrow();
		// The extension checks run before the display assumption, so headless runs still check
		// them.
		assertInstanceOf(ParamsEditorPage.class, bean.getEditorPart());
		assertInstanceOf(IDPEditorPart.class, bean.getEditorPart());

		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		ParamsEditorPage page = (ParamsEditorPage) bean.getEditorPart();
		// The page is opened on the active workspace.
		NmrDataID id = new NmrDataID(dir.resolve("exp.nmr").toString(), "");
		ParameterSet acqu = new ParameterSet("acqupara");
		acqu.addParameter(new ParameterInt("ns", 8, null, null, null));
		WorkSpace ws = new WorkSpace("exp", acqu, new ParameterSet("acquparas"), new ParameterSet("procpara"),
				new ParameterSet("procparas"));
		NmrDataCenter.getInstance().addNmrDataSet(id, ws);
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		DiagEditorInput input = new DiagEditorInput(id);
		// Style 8 is the processing view that the tab checks below start from.
		input.setParamsStyle(8);
		// Every IEditorSite method of this proxy returns null.
		page.init((IEditorSite) proxy(IEditorSite.class, (p, m, a) -> null), input);
		Shell shell = new Shell(Display.getDefault());
		try {
			page.createPartControl(shell);
			// The page's first control on the shell is expected to be its tab folder.
			TabFolder folder = (TabFolder) shell.getChildren()[0];
			assertEquals(2, folder.getItemCount());
			// Style 8 opens on the processing tab; choosing the acquisition tab sets style 7.
			assertEquals(1, folder.getSelectionIndex());
			folder.setSelection(0);
			// setSelection alone sends no Selection event, so the listener that updates the
			// input's style is triggered by hand.
			folder.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			assertEquals(7, input.getParamsStyle());
		} finally {
			// Disposing the shell in finally also disposes the page's controls, so a failed
			// assertion leaves no window open.
			shell.dispose();
		}
	}

	@Test
	void scriptModuleGivesSystemNucleiFocusNucleiFirst() {
		// Loads the module and calls it in one script; the script's value is the result.
		Object nucs = ScriptEngineUtil.injectScript("loadModule('/ParameterPage/UIParaJSFunc'); getNucFromSystem()");
		// The result is used as a String[] when it is one; otherwise its text is split at commas.
		String[] names = nucs instanceof String[] ? (String[]) nucs : nucs.toString().split(",");
		assertEquals(List.of("H1", "C13", "N15", "P31", "F19", "O17", "D"), List.of(names).subList(0, 7));
	}

	/**
	 * Collects editable Text controls depth-first in child order; read-only texts are skipped.
	 */
	private static void texts(Composite parent, List<Text> into) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Text && ((Text) c).getEditable()) {
				into.add((Text) c);
			} else if (c instanceof Composite) {
				texts((Composite) c, into);
			}
		}
	}

	@Test
	void processingPageRunsSiAndWdwTriggersAndOpensTheLpIndexDialog() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		// the shipped processing parameters, joined as WorkspaceManager joins an opened data set
		ParameterSet proc = new WNMRParamReader("procpara",
				com.solrotra.nmr.common.Activator.class.getResourceAsStream("/procpara.xml")).GetParameterSet();
		ParameterSet acqus = new ParameterSet("acquparas");
		// np = 1024 feeds the LP dialog's message and its index calculation below.
		acqus.addParameter(new ParameterInt("np", 1024, null, null, null));
		WorkSpace ws = new WorkSpace("lp", new ParameterSet("acqupara"), acqus, proc, new ParameterSet("procparas"));
		// Attaches the JS listeners to the workspace's parameters; the trigger module must then be
		// loaded so setValueWithJS has triggers to run.
		WorkspaceManager.getInstance().addJSListenerForActivePara(ws);
		ScriptEngineUtil.injectScript("loadModule('/DatacenterUtil/ParameterTrigger')");

		// The si trigger turns 10 into 32; the assertion pins that result.
		assertTrue(proc.getParameter("si").setValueWithJS(10));
		assertEquals(32, proc.getParameter("si").getValue());
		// Choosing the sine window makes the trigger set sb to 0.5.
		assertTrue(proc.getParameter("wdw").setValueWithJS("sine"));
		assertEquals(0.5, proc.getParameter("sb").getValue());

		UIParameterGroup tree = new UIParamTreeCreator(ParameterPageUtil.getUIConfigParaSet(ParaType.PROC), proc, null)
				.GetParameterGroup();
		for (String name : List.of("effstart", "effend", "lpstart", "lpend")) {
			// Each of the four is edited through a dialog widget; the parameter name labels the
			// failure.
			assertEquals("dialog", tree.getParameter(name).getWidgetType(), name);
		}
		Shell shell = new Shell(Display.getDefault());
		LPIndexDialog dialog = new LPIndexDialog(shell, proc.getParameter("effend"));
		// Non-blocking, so open returns and the test can drive the dialog while it is shown.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// The message reflects the values after the triggers ran: np from acquparas and si =
			// 32.
			assertTrue(dialog.getMessage().startsWith("np=1024  si=32  "), dialog.getMessage());
			List<Text> texts = new java.util.ArrayList<>();
			texts(dialog.getShell(), texts);
			// Relies on child order: the first editable text is the ratio and the second is the
			// index.
			Text ratio = texts.get(0), index = texts.get(1);
			ratio.setText("0.5");
			// The FocusOut event recomputes the index: a ratio of 0.5 against np = 1024 gives 512.
			ratio.notifyListeners(SWT.FocusOut, new org.eclipse.swt.widgets.Event());
			assertEquals("512", index.getText());
			assertEquals(0.5, dialog.getRatioValue());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Depth-first search that returns the first control of the type, or null.
	 */
	private static <T extends Control> T first(Composite parent, Class<T> type) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Composite) {
				T t = first((Composite) c, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	void addParaDialogKeepsAParameterCheckedWhileTheListIsFiltered() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		ParameterSet proc = new ParameterSet("procpara");
		new WorkSpace("add", new ParameterSet("acqupara"), new ParameterSet("acquparas"), proc,
				new ParameterSet("procparas"));
		Shell shell = new Shell(Display.getDefault());
		AddParaDialog dialog = new AddParaDialog(shell, ParaType.PROC, proc);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// the user checks the first system parameter, filters it out of the list and back in
			Tree tree = first(dialog.getShell(), Tree.class);
			TreeItem item = tree.getItem(0);
			String name = item.getText(0);
			// setChecked sends no event, so the check is reported by hand with detail CHECK and
			// the item, as a click would report it.
			item.setChecked(true);
			org.eclipse.swt.widgets.Event check = new org.eclipse.swt.widgets.Event();
			check.detail = SWT.CHECK;
			check.item = item;
			tree.notifyListeners(SWT.Selection, check);
			Text filter = first(dialog.getShell(), Text.class);
			// Typing the second item's name into the filter drops the first item from the list.
			filter.setText(tree.getItem(1).getText(0));
			assertFalse(name.equals(tree.getItem(0).getText(0)));
			// Clearing the filter restores the full list; the first item must come back checked,
			// so the check is kept by the dialog rather than by the tree item, which was rebuilt.
			filter.setText("");
			assertEquals(name, tree.getItem(0).getText(0));
			assertTrue(tree.getItem(0).getChecked());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void nucChangedOffTheEngineThreadRunsNuc1sOwnTriggerWithinItsOwn() throws Exception {
		// the 2D acquisition parameters a Bruker import starts from, nuc and nuc1 each with its _nuc trigger
		ParameterSet acqu = new WNMRParamReader("acqupara",
				WNMRParamReader.class.getResourceAsStream("/data/WNMR_para_2D/wnmracqu")).GetParameterSet();
		WorkSpace ws = new WorkSpace("2d", acqu, new ParameterSet("acquparas"), new ParameterSet("procpara"),
				new ParameterSet("procparas"));
		WorkspaceManager.getInstance().addJSListenerForActivePara(ws);
		ScriptEngineUtil.injectScript("loadModule('/DatacenterUtil/ParameterTrigger')");
		// The lock frequency of 61.4 is the base of the frqb1 value checked at the end.
		NmrGlobal.getInstance().setLockFreq(61.4);
		// Plain setValue runs no trigger; it only sets the starting nucleus to C13.
		acqu.getParameter("nuc").setValue("C13");

		// a console waiting for the end of its command hears nothing of the triggers
		List<String> ended = new CopyOnWriteArrayList<>();
		// Records the code of every script the engine reports; the test expects the list to stay
		// empty.
		IExecutionListener console = (engine, script, status) -> ended.add(script.getCode());
		((org.eclipse.ease.IScriptEngine) ScriptEngineUtil.getScriptEngine()).addExecutionListener(console);

		// as the page sets it, from a thread that is not the engine's; nuc H1 moves nuc1 off to C13
		try {
			// assertTimeoutPreemptively runs the call on a separate thread, which is what takes it
			// off the engine thread; 30 seconds bounds a call that never returns.
			assertTimeoutPreemptively(Duration.ofSeconds(30), () -> assertTrue(acqu.getParameter("nuc").setValueWithJS("H1")));
		} finally {
			((org.eclipse.ease.IScriptEngine) ScriptEngineUtil.getScriptEngine()).removeExecutionListener(console);
		}
		assertEquals(List.of(), ended);
		assertEquals("C13", acqu.getParameter("nuc1").getValue());
		// frqb1 must equal the C13 frequency computed from the lock frequency, within 1e-9.
		assertEquals(NMRUtil.getNuclearFrq("C13", 61.4), (double) acqu.getParameter("frqb1").getValue(), 1e-9);
	}

	/**
	 * Returns the first check-style Button in depth-first child order, or null.
	 */
	private static Button checkbox(Composite parent) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && (c.getStyle() & SWT.CHECK) != 0) {
				return (Button) c;
			}
			if (c instanceof Composite) {
				Button b = checkbox((Composite) c);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	void preferencePageStartsOnTheDefaultAndStoresTheChoice() {
		// Sets the defaults in the shared store; the helper then reports true before any page
		// exists.
		new ParamsPrefInitializer().initializeDefaultPreferences();
		assertTrue(ParamsPrefHelper.getSelectAllOnEditParam());

		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Shell shell = new Shell(Display.getDefault());
		try {
			ParamsPreferencePage page = new ParamsPreferencePage();
			// No workbench is passed to init.
			page.init(null);
			page.createControl(shell);
			Button box = checkbox(shell);
			assertTrue(box.getSelection());
			box.setSelection(false);
			// setSelection sends no event, so the page's listener is triggered by hand before
			// performOk stores the choice.
			box.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			assertTrue(page.performOk());
			// The stored false is read back through the helper.
			assertFalse(ParamsPrefHelper.getSelectAllOnEditParam());
		} finally {
			shell.dispose();
		}
	}
}
