/*
 * Runs the editor's parts without a workbench. The static setup builds an extension registry from
 * two bundles' plugin.xml files and starts plug-ins against proxied bundle contexts. Before each
 * test, the parameter-free text of s2pul.ps is connected to a fresh SequenceDocumentProvider and
 * its diagram is shown in a viewer on a shell. Tests reach private methods and fields by
 * reflection; those needing a workbench install a bare Workbench instance and clear it again in a
 * finally block. Without a DISPLAY no Display is made, and openSequence's assumption skips every
 * test.
 */
package com.solrotra.nmr.sequence.diagram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.scriptengine.internal.javascript.JavaScriptEngine;
import com.solrotra.nmr.sequence.Channel;
import com.solrotra.nmr.sequence.Delay;
import com.solrotra.nmr.sequence.Pulse;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.SequenceFactory;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.Slice;
import com.solrotra.nmr.sequence.core.SequenceCorePlugin;
import com.solrotra.nmr.sequence.core.edit.parts.ChannelsEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.DelayEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.PulseEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SequenceEditPartFactory;
import com.solrotra.nmr.sequence.core.edit.parts.SequenceRootEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SlicesEditPart;
import com.solrotra.nmr.sequence.core.part.SequenceDiagramGraphicalViewer;
import com.solrotra.nmr.sequence.core.util.RegisterEngineUtil;
import com.solrotra.nmr.sequence.diagram.actions.CopyElementAction;
import com.solrotra.nmr.sequence.diagram.actions.DeleteElementAction;
import com.solrotra.nmr.sequence.diagram.actions.ElementNode;
import com.solrotra.nmr.sequence.diagram.actions.PasteElementAction;
import com.solrotra.nmr.sequence.diagram.actions.ValidateAction;
import com.solrotra.nmr.sequence.diagram.diagrameditor.SequenceDiagramEditor;
import com.solrotra.nmr.sequence.diagram.diagrameditor.paramDialog.NewParaDialog;
import com.solrotra.nmr.sequence.diagram.diagrameditor.paramsync.SequenceListener;
import com.solrotra.nmr.sequence.diagram.editorinput.DiagramEditorInput;
import com.solrotra.nmr.sequence.diagram.editorinput.DiagramStorage;
import com.solrotra.nmr.sequence.diagram.paramsviewer.ParamsTableViewer;
import com.solrotra.nmr.sequence.diagram.part.SequenceDocumentProvider;
import com.solrotra.nmr.sequence.diagram.part.SequenceMultipageActionBarContributor;
import com.solrotra.nmr.sequence.diagram.part.SequenceMultipageEditor;
import com.solrotra.nmr.sequence.diagram.util.SequenceDiagramEditorUtil;
import com.solrotra.nmr.sequence.diagram.util.SequenceXMLUtil;
import com.solrotra.nmr.sequence.preference.PreferencePlugin;
import com.solrotra.nmr.sequence.xmleditor.part.SequenceSourceEditor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.script.ScriptException;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.internal.EMFTransactionPlugin;
import org.eclipse.emf.validation.internal.EMFModelValidationPlugin;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDocumentProvider;
import org.eclipse.gmf.runtime.emf.type.core.ElementTypeRegistry;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.INestableKeyBindingService;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchImages;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The sequence file bundled as pslib/s2pul.ps is opened as the editor does it (parameters taken
 * out by SequenceXMLUtil, the rest given to the diagram's document provider, whose editing domain
 * comes from the patched EMF transaction jar) and shown in the sequence viewer of 118. Element
 * types and plug-ins are set up outside OSGi as in 118's tests; the actions run against a diagram
 * part made of proxies around that viewer.
 */
class SequenceEditorTest {

	/**
	 * Made once for the class, and only when DISPLAY is set; null otherwise.
	 */
	private static Display display;
	/**
	 * Per-test state, made in openSequence and released in close; the shell hosts the viewer and
	 * the dialogs.
	 */
	private Shell shell;
	private SequenceDocumentProvider provider;
	private DiagramEditorInput input;
	private SequenceDiagramGraphicalViewer viewer;

	/**
	 * The registry becomes the default before any plug-in starts, so plug-ins started afterwards
	 * find the two contributions.
	 */
	@BeforeAll
	static void registryAndPlugins() throws Exception {
		// SystemPathManager puts system/ (instrument and acquisition configuration) under user.dir
		System.setProperty("user.dir", Files.createTempDirectory("sequenceeditor").toString());
		// The same token is given to createRegistry as the master token and to each
		// addContribution, as the registry checks it when contributions are added.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		for (Class<?> bundleClass : new Class<?>[] { ElementTypeRegistry.class, SequenceCorePlugin.class }) {
			// A jar's plugin.xml is read through a jar: URL (file:/x/a.jar becomes
			// jar:file:/x/a.jar!/plugin.xml); a class folder's location ends in a slash, so
			// plugin.xml is appended to it directly.
			String location = bundleClass.getProtectionDomain().getCodeSource().getLocation().toString();
			try (InputStream in = new URL(location.endsWith(".jar") ? "jar:" + location + "!/plugin.xml" : location + "plugin.xml").openStream()) {
				registry.addContribution(in, ContributorFactorySimple.createContributor(location), false, location, null, token);
			}
		}
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Lets loading resolve the sequence namespace URI of the XML to this package.
		EPackage.Registry.INSTANCE.put(SequencePackage.eNS_URI, SequencePackage.eINSTANCE);
		// Each plug-in starts with a proxied context whose bundle answers only its symbolic name.
		new EMFTransactionPlugin.Implementation().start(context("org.eclipse.emf.transaction"));
		new EMFModelValidationPlugin.Implementation().start(context("org.eclipse.emf.validation"));
		new SequenceCorePlugin().start(context(SequenceCorePlugin.ID));
		// One in-memory store, never saved, serves both plug-ins that ask for preferences.
		PreferenceStore store = new PreferenceStore();
		new PreferencePlugin() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		}.start(context("com.solrotra.nmr.sequence.preference"));
		// the source page's text editor takes its preferences from the editors plug-in
		new EditorsPlugin() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		// Only when DISPLAY names a display is a Display made; otherwise the tests are skipped.
		String screen = System.getenv("DISPLAY");
		if (screen != null && !screen.isEmpty()) {
			// SequenceLayout reads the screen size through AWT.
			System.setProperty("java.awt.headless", "false");
			display = new Display();
		}
	}

	/**
	 * Any other method on either proxy returns null or a zero, by way of proxy.
	 */
	private static BundleContext context(String symbolicName) {
		Object bundle = proxy(Bundle.class, (method, args) -> "getSymbolicName".equals(method) ? symbolicName : null);
		return (BundleContext) proxy(BundleContext.class, (method, args) -> "getBundle".equals(method) ? bundle : null);
	}

	interface Answer {
		Object answer(String method, Object[] args);
	}

	/**
	 * Proxy of one interface whose every call goes by method name to the answer; parameter types
	 * are ignored, so overloads share one answer.
	 */
	private static Object proxy(Class<?> type, Answer answer) {
		return Proxy.newProxyInstance(SequenceEditorTest.class.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			Object result = answer.answer(method.getName(), args);
			Class<?> r = method.getReturnType();
			// A null answer for a primitive return would make the proxy throw, so it becomes false
			// for boolean, 0 for int and 0L otherwise.
			return result != null || !r.isPrimitive() ? result : r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : (Object) 0L;
		});
	}

	private String shippedSequence() throws Exception {
		// Read from the test classpath and decoded as UTF-8; the stream is closed once read.
		try (InputStream in = getClass().getResourceAsStream("/resources/pslib/Quantum-I/s2pul.ps")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@BeforeEach
	void openSequence() throws Exception {
		// Every test needs the shell and viewer, so all of them are skipped without a display.
		Assumptions.assumeTrue(display != null, "no display");
		String text = shippedSequence();
		// removeParameter strips the parameter sections and fills the given map with them by
		// section, name and attribute; this map is dropped, and only the remaining text becomes
		// the diagram's input.
		String diagramText = new SequenceXMLUtil().removeParameter(text, "", new LinkedHashMap<>());
		input = new DiagramEditorInput(new DiagramStorage(diagramText));
		provider = new SequenceDocumentProvider();
		// connect builds the editing domain, loads the text (giving the sequence its channels) and
		// creates the diagram; getDiagram below depends on it.
		provider.connect(input);
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 700);
		// One id serves both the viewer and the edit part factory.
		NmrDataID id = new NmrDataID("", "1");
		viewer = new SequenceDiagramGraphicalViewer(id);
		viewer.createControl(shell);
		// An edit domain with no editor part; its command stack is the one the copy test undoes
		// on.
		viewer.setEditDomain(new DefaultEditDomain(null));
		viewer.setRootEditPart(new SequenceRootEditPart(getDiagram().getMeasurementUnit()));
		viewer.setEditPartFactory(new SequenceEditPartFactory(true, id));
		viewer.setContents(getDiagram());
		shell.open();
		// Runs pending events until none are left, so the shell is shown and laid out before a
		// test looks at the parts.
		while (display.readAndDispatch()) {
		}
	}

	@AfterEach
	void close() {
		// When openSequence was skipped, shell is null and nothing was connected; otherwise
		// disconnect drops the only connection, which unloads the resources and disposes the
		// domain.
		if (shell != null) {
			shell.dispose();
			provider.disconnect(input);
		}
	}

	/**
	 * The ResourceSetInfo exists only while the input is connected.
	 */
	private Diagram getDiagram() {
		return provider.getResourceSetInfo(input).getDiagram();
	}

	/**
	 * The diagram's element is the sequence root loaded from the text.
	 */
	private Sequence getSequence() {
		return (Sequence) getDiagram().getElement();
	}

	/**
	 * Depth-first from the viewer's contents, that part included, so the list follows the edit
	 * part order.
	 */
	private List<EditPart> parts(Class<?> type) {
		List<EditPart> result = new ArrayList<>();
		collect(viewer.getContents(), type, result);
		return result;
	}

	private static void collect(EditPart part, Class<?> type, List<EditPart> result) {
		if (type.isInstance(part)) {
			result.add(part);
		}
		for (Object child : part.getChildren()) {
			collect((EditPart) child, type, result);
		}
	}

	@Test
	void sequenceTextIsShownWithTheChannelItsElementsName() throws Exception {
		TransactionalEditingDomain domain = provider.getResourceSetInfo(input).getEditingDomain();
		// Lock of the 2007 transaction jar calls the job manager here.
		domain.runExclusive(() -> {
		});
		// The text holds no channels; the ones checked here come from the channel ids its elements
		// name, and s2pul's elements name only f1.
		List<Channel> channels = getSequence().getChannels().getChannel();
		assertEquals(List.of("f1"), channels.stream().map(Channel::getId).toList());
		assertEquals(1, parts(ChannelsEditPart.class).size());
		assertEquals(3, ((SlicesEditPart) parts(SlicesEditPart.class).get(0)).getChildren().size());
		assertEquals(1, parts(PulseEditPart.class).size());
	}

	@Test
	void pulseIsCopiedNextToTheDelayThenBothPulsesDeletedAndUndone() {
		// The actions get the proxied diagram part, whose selection is the viewer's.
		IDiagramWorkbenchPart part = diagramPart();
		viewer.select(parts(PulseEditPart.class).get(0));
		CopyElementAction copy = new CopyElementAction(part);
		copy.init();
		assertTrue(copy.isEnabled());
		copy.run();
		// Copy puts a list on the shared GEF clipboard, and its first item is the copied pulse.
		assertInstanceOf(Pulse.class, ((List<?>) Clipboard.getDefault().getContents()).get(0));

		viewer.select(parts(DelayEditPart.class).get(0));
		PasteElementAction paste = new PasteElementAction(part);
		paste.init();
		paste.run();
		// Pasted with the delay selected, the pulse lands right after it: index 0 stays the delay
		// and index 1 is the copy.
		Slice first = (Slice) getSequence().getSlices().getSlices().get(0);
		assertInstanceOf(Delay.class, first.getElements().get(0));
		assertInstanceOf(Pulse.class, first.getElements().get(1));

		List<EditPart> pulses = parts(PulseEditPart.class);
		// The shipped pulse and the pasted one.
		assertEquals(2, pulses.size());
		viewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(pulses));
		DeleteElementAction delete = new DeleteElementAction(part);
		delete.init();
		delete.run();
		assertEquals(0, parts(PulseEditPart.class).size());
		// A single undo on the viewer's command stack brings both back, so the delete ran there as
		// one command.
		viewer.getEditDomain().getCommandStack().undo();
		assertEquals(2, parts(PulseEditPart.class).size());
	}

	@Test
	void pasteStaysOffWhileAnotherProgramHoldsTextOnTheClipboard() throws Exception {
		// opening data builds this action; GEF 3.2's transfer fails on what another program put on
		// the clipboard (xclip: the Debian package, as the other program)
		Process xclip;
		// If no process starts, or it exits non-zero, the assumption below skips the test.
		try {
			xclip = new ProcessBuilder("sh", "-c", "printf 'outside text' | xclip -selection clipboard").start();
		} catch (java.io.IOException e) {
			xclip = null;
		}
		Assumptions.assumeTrue(xclip != null && xclip.waitFor() == 0, "no xclip");
		viewer.select(parts(DelayEditPart.class).get(0));
		PasteElementAction paste = new PasteElementAction(diagramPart());
		paste.init();
		// With only outside text on the clipboard, paste is expected to stay disabled instead of
		// failing.
		assertFalse(paste.isEnabled());
	}

	/** The diagram editor as the actions see it: its site's selection is the viewer's. */
	private IDiagramWorkbenchPart diagramPart() {
		// Every page call answers null.
		Object page = proxy(IWorkbenchPage.class, (method, args) -> null);
		// The site answers getPage, and getSelectionProvider with the viewer; other calls get
		// null.
		Object site = proxy(IWorkbenchPartSite.class,
				(method, args) -> "getPage".equals(method) ? page : "getSelectionProvider".equals(method) ? viewer : null);
		// Reads the domain at each call, from the connection openSequence made.
		IEditingDomainProvider domainProvider = () -> provider.getResourceSetInfo(input).getEditingDomain();
		// Answers by method name; getAdapter gives only the editing domain provider, and null for
		// any other type.
		return (IDiagramWorkbenchPart) proxy(IDiagramWorkbenchPart.class, (method, args) -> switch (method) {
		case "getSite" -> site;
		case "getDiagramGraphicalViewer" -> viewer;
		case "getDiagram" -> getDiagram();
		case "getDiagramEditPart" -> viewer.getContents();
		case "getAdapter" -> args[0] == IEditingDomainProvider.class ? domainProvider : null;
		default -> null;
		});
	}

	@Test
	void fragmentOfTheSelectedDiagramBackgroundIsPlacedFirst() {
		// save fragment with the diagram itself selected, whose parent is the root edit part
		assertEquals(0, new ElementNode((GraphicalEditPart) viewer.getContents()).getOriginalIndex());
	}

	@Test
	void contentCheckTakesTheShippedSequenceAndRefusesAnUnknownAttributeOnTheRootOrInALoop() throws Exception {
		String text = shippedSequence();
		SequenceXMLUtil check = new SequenceXMLUtil();
		// The unchanged shipped text must pass, so each refusal below comes from the single change
		// made to it.
		assertTrue(check.checkEditorInput(text));
		assertFalse(check.checkEditorInput(text.replace("dimfn=\"1\"", "dimfn=\"1\" foo=\"1\"")));
		// Each replace must find its pattern in the shipped text; without a match the text stays
		// as shipped and would be accepted, failing the test.
		assertFalse(check.checkEditorInput(text.replace("<Delay channel=\"f1\" duration=\"d1\" align=\"middle\"/>",
				"<Loop count=\"2\"><Delay channel=\"f1\" duration=\"d1\" align=\"middle\" foo=\"1\"/></Loop>")));
	}

	@Test
	void sourcePageReadsAFileWhosePathHasAPlus(@TempDir Path home) throws Exception {
		// The file is named s2+pul.ps in a temporary folder, and the source page must read it
		// through the URI built from that path.
		URIEditorInput file = new URIEditorInput(URI.createFileURI(Files.writeString(home.resolve("s2+pul.ps"), shippedSequence()).toString()));
		SequenceSourceEditor text = new SequenceSourceEditor(true, false);
		text.getDocumentProvider().connect(file);
		// The shipped sequence is named s2pul, so finding that attribute shows the file's own text
		// was read.
		assertTrue(text.getDocumentProvider().getDocument(file).get().contains("name=\"s2pul\""));
	}

	@Test
	void openDiagramRefusesAMissingFileAndAFolder(@TempDir Path folder) throws Exception {
		File missing = folder.resolve("missing.ps").toFile();
		// A missing file and a folder both give false rather than an exception.
		assertFalse(SequenceDiagramEditorUtil.openDiagram(new URIEditorInput(URI.createFileURI(missing.getPath()))));
		assertFalse(SequenceDiagramEditorUtil.openDiagram(new URIEditorInput(URI.createFileURI(folder.toString()))));
	}

	@Test
	void fragmentSavedIntoAMissingFolderReportsTheFailure(@TempDir Path folder) {
		// An empty list of elements, saved into a folder that doesn't exist, must fail with an
		// IOException.
		assertThrows(IOException.class,
				() -> SequenceDiagramEditorUtil.savePSO(folder.resolve("missing/f.pso").toString(), List.of()));
	}

	@Test
	void validateWalksTheShippedSequenceCleanAndRefusesANameDefinedNowhere() throws Exception {
		String text = shippedSequence();
		NmrDataID id = new NmrDataID("", "validate");
		// the editor's engine as opening registers it, np as Validate's placeholder for the necessary parameters
		RegisterEngineUtil.registerAllParas(id, text);
		// The engine that registerAllParas registered for this id.
		JavaScriptEngine engine = SequenceCorePlugin.getInstance().getScriptEngine(id);
		engine.getBindings().put("np", 1);
		// parseAttributes is private and takes the engine and the parsed root element, so it is
		// reached by reflection.
		Method walk = ValidateAction.class.getDeclaredMethod("parseAttributes", JavaScriptEngine.class, org.jdom.Element.class);
		walk.setAccessible(true);
		// The shipped text passes, so the call returns without throwing.
		walk.invoke(new ValidateAction(), engine, new SAXBuilder().build(new StringReader(text)).getRootElement());
		// Every "plvl1" becomes "nowhere", a name no parameter defines.
		org.jdom.Element undefined = new SAXBuilder().build(new StringReader(text.replace("\"plvl1\"", "\"nowhere\""))).getRootElement();
		// Reflection wraps what parseAttributes throws in an InvocationTargetException, so the
		// message is read from its cause.
		Throwable refused = assertThrows(InvocationTargetException.class, () -> walk.invoke(new ValidateAction(), engine, undefined)).getCause();
		assertTrue(refused.getMessage().contains("\"nowhere\" is not defined"), refused.getMessage());
	}

	@Test
	void pulseDrawnIntoASequenceTakesItsParametersFromTheConfiguration(@TempDir Path home) throws Exception {
		// the sequence declares none of the pulse's names
		Path ps = Files.writeString(home.resolve("bare.ps"), "<Sequence xmlns=\"" + SequencePackage.eNS_URI + "\" name=\"bare\"><Params type=\"en\"/></Sequence>");
		// setInput is protected, so the anonymous subclass calls it in an instance initializer.
		SequenceMultipageEditor editor = new SequenceMultipageEditor() {
			{
				setInput(new URIEditorInput(URI.createFileURI(ps.toString())));
			}
		};
		Method open = SequenceMultipageEditor.class.getDeclaredMethod("getSequenceEditorInput");
		open.setAccessible(true);
		// The private getSequenceEditorInput runs on that input before anything reads the
		// parameter map.
		open.invoke(editor);
		// The private diagram editor field gets a bare editor before addPhasesAndParams runs.
		field(SequenceMultipageEditor.class, "psDiagramEditor").set(editor, new SequenceDiagramEditor());
		editor.addPhasesAndParams(SequenceFactory.eINSTANCE.createPulse());
		// None of the three names is in bare.ps, yet after one pulse is added all three are in its
		// Params.en set.
		assertEquals(Set.of("p1", "plvl1", "fq1"), editor.getParameterMap().get("Params.en").keySet());
	}

	@Test
	void pulseDrawnThenParametersPageEnteredFromTheDiagramReachesTheTextPage(@TempDir Path home) throws Exception {
		SequenceSourceEditor text = sourcePage(home);
		// The editor shows page 0, the diagram.
		SequenceMultipageEditor editor = editorOnPage(text, 0);
		TransactionalEditingDomain domain = provider.getResourceSetInfo(input).getEditingDomain();
		Pulse pulse = SequenceFactory.eINSTANCE.createPulse();
		pulse.setChannel("f1");
		// Changes to a transactional domain's model go through a command on its stack; a
		// RecordingCommand records the edits doExecute makes.
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			protected void doExecute() {
				((Slice) getSequence().getSlices().getSlices().get(0)).getElements().add(pulse);
			}
		});
		// Splitting on "<Pulse" gives one piece more than the tag count, so 3 pieces means the
		// shipped pulse plus the added one.
		editor.pageChange(2);
		// the text page, which pageChange then saves to the file, holds both pulses
		assertEquals(3, text.getDocumentProvider().getDocument(text.getEditorInput()).get().split("<Pulse").length);
	}

	@Test
	@SuppressWarnings("unchecked")
	void validateOnTheSourcePageRefusesTheNameTypedThere(@TempDir Path home) throws Exception {
		SequenceSourceEditor text = sourcePage(home);
		// Page 1 is the text page, the source editor set as that tab's data.
		SequenceMultipageEditor editor = editorOnPage(text, 1);
		IDocument shown = text.getDocumentProvider().getDocument(text.getEditorInput());
		// Only the document on the page changes; the file on disk still holds "d1".
		shown.set(shown.get().replace("\"d1\"", "\"d1*nosuchvar\""));
		// Validate's engine, noting what it refuses
		List<String> refused = new ArrayList<>();
		NmrDataID validateId = new NmrDataID("", "-1");
		SequenceCorePlugin.getInstance().getScriptEngine(validateId);
		((java.util.Map<NmrDataID, JavaScriptEngine>) field(SequenceCorePlugin.class, "engineMap").get(SequenceCorePlugin.getInstance())).put(validateId, new JavaScriptEngine() {
			// Notes each refused script's message and rethrows it, so Validate still sees the
			// failure.
			public Object eval1(String script) throws ScriptException {
				try {
					return super.eval1(script);
				} catch (ScriptException e) {
					refused.add(e.getMessage());
					throw e;
				}
			}
		});
		// Validate asks the workbench for the active editor; the static instance is reset in
		// finally even when run fails, so no later test sees this workbench.
		activeEditor(editor);
		try {
			new ValidateAction().run();
		} finally {
			field(Workbench.class, "instance").set(null, null);
		}
		// The typed "d1*nosuchvar" makes the engine refuse the undefined nosuchvar.
		assertTrue(refused.toString().contains("\"nosuchvar\" is not defined"), refused.toString());
	}

	/** The workbench as Validate asks it for the active editor; undone by setting its instance to null. */
	private static void activeEditor(SequenceMultipageEditor editor) throws Exception {
		// Unsafe.allocateInstance makes a Workbench without running its constructor; the fields
		// the lookups need are then set one by one by reflection.
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Workbench workbench = (Workbench) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(Workbench.class);
		IEclipseContext context = EclipseContextFactory.create();
		// A context holding a presentation engine proxy that answers null to every call.
		context.set(IPresentationEngine.class, (IPresentationEngine) proxy(IPresentationEngine.class, (method, args) -> null));
		// getActiveEditor on this page gives the editor, and the proxy window stored in
		// windowWhileInit gives this page as its active page.
		Object page = proxy(IWorkbenchPage.class, (method, args) -> "getActiveEditor".equals(method) ? editor : null);
		field(Workbench.class, "e4Context").set(workbench, context);
		field(Workbench.class, "initializationDone").set(workbench, true);
		field(Workbench.class, "windowWhileInit").set(workbench, proxy(IWorkbenchWindow.class, (method, args) -> "getActivePage".equals(method) ? page : null));
		// Setting the static instance makes this workbench the one the workbench lookup returns,
		// until it is reset to null.
		field(Workbench.class, "instance").set(null, workbench);
	}

	@Test
	void parametersPageEditsAValueThroughItsTypeCheckIntoTheFilesParam(@TempDir Path home) throws Exception {
		SequenceMultipageEditor editor = editorOnPage(sourcePage(home), 2);
		// createParamTableView is private and builds the parameters page's table.
		Method view = SequenceMultipageEditor.class.getDeclaredMethod("createParamTableView");
		view.setAccessible(true);
		view.invoke(editor);
		// The JFace viewer sits in private fields, the editor's paramsTableViewer and then its
		// tableViewer; its input is the ParameterSet shown.
		TableViewer table = (TableViewer) field(ParamsTableViewer.class, "tableViewer").get(field(SequenceMultipageEditor.class, "paramsTableViewer").get(editor));
		Parameter pw = ((ParameterSet) table.getInput()).getParameter("pw");
		try {
			// value column: opens with the value, takes 12, refuses abc for a real
			assertEquals("10", typeAndEnter(table, pw, 2, "12"));
			// The cell now shows the real as 12.0, while the parameter map keeps the text as
			// typed, "12".
			assertEquals("12.0", table.getTable().getItem(0).getText(2));
			typeAndEnter(table, pw, 2, "abc");
			// "abc" is not a real, so the value stays 12.0.
			assertEquals(12.0, pw.getValue());
			assertEquals("12", editor.getParameterMap().get("Params.en").get("pw").get("value"));
			// description column, an attribute pw lacks
			assertEquals("", typeAndEnter(table, pw, 1, ""));
		} finally {
			// The editor listens on the SequenceListener singleton; removing it keeps later tests'
			// changes from reaching this editor.
			SequenceListener.getInstance().removePropertyChangeListener(SequenceListener.parameter, editor);
		}
	}

	@Test
	void parametersPageEditsMarkTheEditorDirtyAndASaveOnThatPageWritesThem(@TempDir Path home) throws Exception {
		SequenceSourceEditor text = sourcePage(home);
		SequenceMultipageEditor editor = editorOnPage(text, 2);
		Method view = SequenceMultipageEditor.class.getDeclaredMethod("createParamTableView");
		view.setAccessible(true);
		view.invoke(editor);
		TableViewer table = (TableViewer) field(ParamsTableViewer.class, "tableViewer").get(field(SequenceMultipageEditor.class, "paramsTableViewer").get(editor));
		ParameterSet parameters = (ParameterSet) table.getInput();
		try {
			// d1's value is set to 0.125 through its value column, 2.
			typeAndEnter(table, parameters.getParameter("d1"), 2, "0.125");
			// opened with all its digits (shown as 2.05) and Enter pressed as it is
			assertEquals("2.048", typeAndEnter(table, parameters.getParameter("at"), 2, "2.048"));
			// max column
			assertEquals("63", typeAndEnter(table, parameters.getParameter("plvl1"), 8, "60"));
			// a real too large for a double, taken as infinite
			typeAndEnter(table, parameters.getParameter("pw"), 2, "1e400");
			// Edits on the parameters page reach the text page's document and mark it dirty.
			assertTrue(text.isDirty());
			// Saving with the parameters page shown writes the document to s2pul.ps, after which
			// the text page is clean.
			editor.doSave(null);
			assertFalse(text.isDirty());
			LinkedHashMap<String, java.util.HashMap<String, LinkedHashMap<String, String>>> saved = new LinkedHashMap<>();
			// The saved file is read back and its parameters taken into the map by section, name
			// and attribute.
			new SequenceXMLUtil().removeParameter(Files.readString(home.resolve("s2pul.ps")), "", saved);
			assertEquals("0.125", saved.get("Params.en").get("d1").get("value"));
			assertEquals("2.048", saved.get("Params.en").get("at").get("value"));
			assertEquals("60", saved.get("Params.en").get("plvl1").get("max"));
			// 1e400 is past the largest double (about 1.8e308), so it is kept as infinite and
			// written out as "Infinity".
			assertEquals("Infinity", saved.get("Params.en").get("pw").get("value"));
		} finally {
			SequenceListener.getInstance().removePropertyChangeListener(SequenceListener.parameter, editor);
		}
	}

	/** Opens the cell's editor as a click on its selected row does, types the text and presses Enter; gives the text it opened with. */
	private static String typeAndEnter(TableViewer table, Object element, int column, String typed) {
		// editElement opens the cell editor; its Text is the table's visible Text child, and get()
		// throws if none is shown.
		table.editElement(element, column);
		Text text = (Text) Arrays.stream(table.getTable().getChildren()).filter(c -> c instanceof Text && c.getVisible()).findFirst().get();
		String shown = text.getText();
		text.setText(typed);
		// DefaultSelection is what Enter sends, so the cell editor applies the typed text.
		text.notifyListeners(SWT.DefaultSelection, new Event());
		return shown;
	}

	/** The source page on a copy of the shipped sequence file; saving writes its document to the file, as its provider does. */
	private SequenceSourceEditor sourcePage(Path home) throws Exception {
		// The copy is named s2pul.ps, the name the save test reads back.
		URIEditorInput file = new URIEditorInput(URI.createFileURI(Files.writeString(home.resolve("s2pul.ps"), shippedSequence()).toString()));
		SequenceSourceEditor text = new SequenceSourceEditor(true, false) {
			// Gives the file without any site or init, so the editor's own code reads the same
			// input.
			public IEditorInput getEditorInput() {
				return file;
			}

			// Saves straight through the provider to the file with overwrite true; a CoreException
			// becomes unchecked, since doSave declares none.
			public void doSave(IProgressMonitor monitor) {
				try {
					getDocumentProvider().saveDocument(monitor, file, getDocumentProvider().getDocument(file), true);
				} catch (CoreException e) {
					throw new IllegalStateException(e);
				}
			}
		};
		// connect reads the file into the document before any test looks at it.
		text.getDocumentProvider().connect(file);
		return text;
	}

	/**
	 * The editor opened on the source page's file, showing the given page of its three; its diagram
	 * page is this test's diagram, which saves nothing.
	 */
	private SequenceMultipageEditor editorOnPage(SequenceSourceEditor text, int page) throws Exception {
		// Every call on these two services answers null.
		Object keys = proxy(INestableKeyBindingService.class, (method, args) -> null);
		Object parts = proxy(IPartService.class, (method, args) -> null);
		SequenceMultipageEditor editor = new SequenceMultipageEditor() {
			{
				setInput(text.getEditorInput());
				// The site answers getKeyBindingService with the key proxy, and every getService,
				// whatever its key, with the part service proxy.
				setSite((IEditorSite) proxy(IEditorSite.class, (method, args) -> "getKeyBindingService".equals(method) ? keys : "getService".equals(method) ? parts : null));
				// FormEditor's pages list gets one entry for each of the three tabs made below.
				pages.addAll(List.of(0, 1, 2));
			}
		};
		CTabFolder folder = new CTabFolder(shell, SWT.NONE);
		for (int i = 0; i < 3; i++) {
			// Only tab 1 carries an editor as its data, the source page; MultiPageEditorPart looks
			// up a page's editor in its item's data.
			new CTabItem(folder, SWT.NONE).setData(i == 1 ? text : null);
		}
		folder.setSelection(page);
		// The folder goes into the private container and the given page into currentPage, so the
		// editor reads its active page from them.
		field(MultiPageEditorPart.class, "container").set(editor, folder);
		field(FormEditor.class, "currentPage").set(editor, page);
		Method open = SequenceMultipageEditor.class.getDeclaredMethod("getSequenceEditorInput");
		open.setAccessible(true);
		// Runs the private getSequenceEditorInput on the file's input before the two page fields
		// are set.
		open.invoke(editor);
		field(SequenceMultipageEditor.class, "psTextEditor").set(editor, text);
		// Its provider and input are the ones openSequence connected.
		field(SequenceMultipageEditor.class, "psDiagramEditor").set(editor, new SequenceDiagramEditor() {
			public IDocumentProvider getDocumentProvider() {
				return provider;
			}

			public IEditorInput getEditorInput() {
				return input;
			}

			public void doSave(IProgressMonitor monitor) {
			}
		});
		return editor;
	}

	private static Field field(Class<?> type, String name) throws Exception {
		// getDeclaredField finds fields of that class only, not of its superclasses; a static
		// field is then set with a null target.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@Test
	void editorActionsAreBuiltWhenNoWindowIsActiveYet() throws Exception {
		// Unsafe.allocateInstance gives a Workbench whose constructor never ran, so it has no
		// window.
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		// a workbench still starting up, with no active window; GEF's zoom icons find no shared images in it
		field(Workbench.class, "instance").set(null, ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(Workbench.class));
		// A WorkbenchPlugin is constructed, and its static inst field is cleared again in finally.
		new WorkbenchPlugin();
		// An empty descriptor table, so image lookups find nothing.
		field(WorkbenchImages.class, "descriptors").set(null, new java.util.HashMap<>());
		List<String> built = new ArrayList<>();
		try {
			// the menu looks each of these up by its id
			new SequenceMultipageActionBarContributor() {
				// Records each id instead of registering, so no page is needed for the part
				// listener that addRetargetAction would add.
				protected void addRetargetAction(RetargetAction action) {
					built.add(action.getId());
				}
			}.buildActions();
		} finally {
			field(Workbench.class, "instance").set(null, null);
			field(WorkbenchPlugin.class, "inst").set(null, null);
			field(WorkbenchImages.class, "descriptors").set(null, null);
		}
		// Eight retarget actions, one id each.
		assertEquals(8, built.size());
	}

	@Test
	void newParameterDialogMakesTheParameterTyped() {
		// Opened without blocking from the initializer, so the fields can be filled and OK pressed
		// before the constructor returns.
		NewParaDialog dialog = new NewParaDialog(shell, null) {
			{
				setBlockOnOpen(false);
				open();
				List<Text> texts = new ArrayList<>();
				collectTexts(getShell(), texts);
				// name, digits, min, max, value, rule, trigger, description, probe
				texts.get(0).setText("tau");
				texts.get(1).setText("3");
				texts.get(4).setText("0.5");
				// Pressing OK builds the parameter from the typed fields.
				buttonPressed(IDialogConstants.OK_ID);
			}
		};
		Parameter parameter = dialog.getParameter();
		assertEquals("tau", parameter.getName());
		assertEquals("0.5", parameter.getStringValue());
		// The digits text becomes the parameter's digits attribute.
		assertEquals("3", parameter.getAttribute("digits"));
	}

	@Test
	void newParameterDialogOffersOkOnlyOnceANameIsTyped() {
		new NewParaDialog(shell, null) {
			{
				setBlockOnOpen(false);
				open();
				// With the name field empty, OK starts disabled.
				assertFalse(getButton(IDialogConstants.OK_ID).isEnabled());
				close();
			}
		};
	}

	/**
	 * Depth-first through composites, so the texts come in widget order, the order the dialog
	 * test's indexes rely on.
	 */
	private static void collectTexts(Control control, List<Text> texts) {
		if (control instanceof Text) {
			texts.add((Text) control);
		} else if (control instanceof org.eclipse.swt.widgets.Composite) {
			Arrays.stream(((org.eclipse.swt.widgets.Composite) control).getChildren()).forEach(c -> collectTexts(c, texts));
		}
	}
}
