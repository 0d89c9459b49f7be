/*
 * Tests the sequence editor's element types, edit policies and viewer against an EMF model without
 * an OSGi framework. registryAndPlugin runs once for the class. It rewrites and defines the
 * transaction Lock classes, fills a private extension registry from two plugin.xml files, makes
 * that registry the default and starts the plug-ins on proxy bundle contexts. Before each test,
 * model() builds a fresh sequence and diagram in one resource of a new editing domain, so commands
 * change the model and its views together. Tests that need a screen open a shell through
 * showPulseDiagram, and assumeDisplay skips them when DISPLAY is unset.
 */
package com.solrotra.nmr.sequence.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.sequence.Channel;
import com.solrotra.nmr.sequence.ChannelType;
import com.solrotra.nmr.sequence.Channels;
import com.solrotra.nmr.sequence.Delay;
import com.solrotra.nmr.sequence.Pulse;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.SequenceFactory;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.Slice;
import com.solrotra.nmr.sequence.Slices;
import com.solrotra.nmr.sequence.core.edit.parts.AbstractElementEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ChannelsEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.DelayEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.PulseEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SequenceEditPartFactory;
import com.solrotra.nmr.sequence.core.edit.parts.SequenceRootEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SliceEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SlicesEditPart;
import com.solrotra.nmr.sequence.core.edit.policies.ChannelPaneCreationEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.ChannelPaneItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.CustomCreationEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.SequenceBaseItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.SliceCanonicalEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.SliceItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.edit.policies.SlicePaneItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.ChannelFigure;
import com.solrotra.nmr.sequence.core.part.SequenceDiagramGraphicalViewer;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;
import com.solrotra.nmr.sequence.impl.DelayImpl;
import com.solrotra.nmr.sequence.impl.PulseImpl;
import com.solrotra.nmr.sequence.preference.PreferencePlugin;

import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.internal.EMFTransactionPlugin;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.emf.validation.internal.EMFModelValidationPlugin;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.tools.AbstractTool;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequestFactory;
import org.eclipse.gmf.runtime.diagram.ui.requests.EditCommandRequestWrapper;
import org.eclipse.gmf.runtime.emf.type.core.ElementTypeRegistry;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.emf.type.core.commands.DestroyElementCommand;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyElementRequest;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.MeasurementUnit;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The element types come from 118's plugin.xml in a registry built outside OSGi (with the GMF
 * stand-in's extension point); a sequence model lives in a transactional editing domain with the
 * notation views of its slice pane, slice and channel pane. Requests go to the policies that 118's
 * edit parts install, and the commands they give are executed and undone.
 */
class SequenceElementTypesTest {

	/**
	 * Shorthand for the sequence model factory that builds the model objects in this class.
	 */
	private static final SequenceFactory F = SequenceFactory.eINSTANCE;

	/**
	 * Per-test state, replaced by model() before each test: the domain owning the resource set,
	 * the sequence with its single slice, and the three notation views that edit parts and
	 * policies are hosted on.
	 */
	private TransactionalEditingDomain domain;
	private Sequence sequence;
	private Slice slice;
	private View slicesView;
	private View sliceView;
	private View channelsView;

	@BeforeAll
	static void registryAndPlugin() throws Exception {
		// This must come first, because the rewritten Lock classes only take effect if they are
		// defined before anything loads the transaction plug-in's own.
		patchTransactionLock();
		Object token = new Object();
		// The token is the registry's master token, and each addContribution call below must pass
		// the same object to be allowed to contribute.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// This is the location of the jar or class directory that holds ElementTypeRegistry, whose
		// plugin.xml the registry also reads.
		String standIn = ElementTypeRegistry.class.getProtectionDomain().getCodeSource().getLocation().toString();
		// A jar location is opened through a jar: URL with !/plugin.xml appended, and a directory
		// location, ending in a slash, gets plugin.xml appended directly.
		add(registry, new URL(standIn.endsWith(".jar") ? "jar:" + standIn + "!/plugin.xml" : standIn + "plugin.xml").openStream(),
				"org.eclipse.gmf.runtime", token);
		// The element type declarations come from the plugin.xml on the test class path and are
		// contributed under the sequence plug-in's ID.
		add(registry, SequenceElementTypesTest.class.getResourceAsStream("/plugin.xml"), SequenceCorePlugin.ID, token);
		// From here on, RegistryFactory.getRegistry() hands this registry to later lookups.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// The plug-ins are started as the framework would, on a bundle context that answers little.
		new EMFTransactionPlugin.Implementation().start(context("org.eclipse.emf.transaction"));
		new EMFModelValidationPlugin.Implementation().start(context("org.eclipse.emf.validation"));
		new SequenceCorePlugin().start(context(SequenceCorePlugin.ID));
	}

	/**
	 * Builds a BundleContext whose getBundle returns a Bundle proxy; both proxies report the given
	 * symbolic name.
	 */
	private static BundleContext context(String symbolicName) {
		Object bundle = proxy(Bundle.class, symbolicName, null);
		return (BundleContext) proxy(BundleContext.class, symbolicName, bundle);
	}

	/**
	 * Dynamic proxy for one interface: getBundle returns the given bundle (null for the Bundle
	 * proxy itself) and getSymbolicName returns the given name. Any other method returns false, 0,
	 * 0L or null, chosen by its return type.
	 */
	private static Object proxy(Class<?> type, String symbolicName, Object bundle) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			switch (method.getName()) {
			case "getBundle":
				return bundle;
			case "getSymbolicName":
				return symbolicName;
			default:
				Class<?> r = method.getReturnType();
				// The casts to Object keep the nested conditional from being typed as long. Typed
				// as long, the trailing null would be unboxed and would throw.
				return r == boolean.class ? (Object) Boolean.FALSE : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
			}
		});
	}

	/**
	 * The 2007 EMF transaction jar's Lock calls Platform.getJobManager(), which core.runtime 3.31
	 * no longer has. Its two classes are defined here, before first use, with the call's owner
	 * renamed to jobs/Job (same name length, same descriptor of getJobManager).
	 */
	private static void patchTransactionLock() throws Exception {
		// A private lookup into TransactionUtil's package, so defineClass puts the rewritten
		// classes in that package and class loader; the class name is read from the bytes
		// themselves.
		MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(TransactionUtil.class, MethodHandles.lookup());
		byte[] from = "org/eclipse/core/runtime/Platform".getBytes(StandardCharsets.US_ASCII);
		byte[] to = "org/eclipse/core/runtime/jobs/Job".getBytes(StandardCharsets.US_ASCII);
		for (String name : new String[] { "Lock$1", "Lock" }) {
			byte[] bytes;
			// Reads the class file bytes from the package's resources before the class loader has
			// defined the class.
			try (InputStream in = TransactionUtil.class.getResourceAsStream(name + ".class")) {
				bytes = in.readAllBytes();
			}
			// Scans every offset where the whole name fits and overwrites each match in place, so
			// all occurrences are rewritten and the array length never changes.
			for (int i = 0; i + from.length <= bytes.length; i++) {
				if (Arrays.equals(bytes, i, i + from.length, from, 0, from.length)) {
					System.arraycopy(to, 0, bytes, i, to.length);
				}
			}
			lookup.defineClass(bytes);
		}
	}

	/**
	 * Adds one plugin.xml stream under the named contributor without persisting it; try (in)
	 * closes the stream even when the registry rejects it.
	 */
	private static void add(IExtensionRegistry registry, InputStream in, String contributor, Object token) throws Exception {
		try (in) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false, contributor, null, token);
		}
	}

	@BeforeEach
	void model() {
		// The model is a sequence with an empty channel list and a slice pane holding the one
		// slice that tests fill.
		sequence = F.createSequence();
		Channels channels = F.createChannels();
		sequence.setChannels(channels);
		Slices slices = F.createSlices();
		slice = F.createSlice();
		slices.getSlices().add(slice);
		sequence.setSlices(slices);

		// The diagram's nodes mirror the model's containment: the channel and slice panes sit
		// under the diagram, and the slice node sits under the slice pane node.
		Diagram diagram = NotationFactory.eINSTANCE.createDiagram();
		diagram.setType("Sequence");
		diagram.setElement(sequence);
		channelsView = node(diagram, channels, "2001");
		slicesView = node(diagram, slices, "3002");
		sliceView = node(slicesView, slice, "3004");

		// Both roots go into one resource of the new domain's resource set, so recording commands
		// and policy commands act on the model and its views alike.
		domain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
		Resource resource = new ResourceImpl(URI.createURI("memory:/test.ps"));
		resource.getContents().add(sequence);
		resource.getContents().add(diagram);
		domain.getResourceSet().getResources().add(resource);
	}

	/**
	 * Creates a Node of the given type for the element and appends it to the parent's persisted
	 * children.
	 */
	private static View node(View parent, org.eclipse.emf.ecore.EObject element, String type) {
		Node node = NotationFactory.eINSTANCE.createNode();
		node.setType(type);
		node.setElement(element);
		parent.getPersistedChildren().add(node);
		return node;
	}

	@Test
	void pulseCreatedInSliceThroughItsElementTypeAndUndone() {
		// The type table must map the Pulse type to its EClass and PulseImpl back to that type,
		// and it must give STAGE as the Decoupling type's element.
		assertSame(SequencePackage.Literals.PULSE, SequenceElementTypes.Pulse_3005.getEClass());
		assertSame(SequenceElementTypes.Pulse_3005, SequenceElementTypes.getElementType(PulseImpl.class));
		assertSame(SequencePackage.Literals.STAGE, SequenceElementTypes.getElement(SequenceElementTypes.Decoupling_3016));

		SliceItemSemanticEditPolicy policy = new SliceItemSemanticEditPolicy();
		policy.setHost(new SliceEditPart(sliceView));
		CreateElementRequest request = new CreateElementRequest(SequenceElementTypes.Pulse_3005);
		// The channel id travels as a request parameter and ends up on the created pulse.
		request.setParameter("channel id", "f1");
		Command command = policy.getCommand(new EditCommandRequestWrapper(request));

		// Besides creating the pulse, the command must set it as the request's new element.
		assertTrue(command.canExecute());
		command.execute();
		Pulse pulse = (Pulse) slice.getElements().get(0);
		assertEquals("f1", pulse.getChannel());
		assertSame(pulse, request.getNewElement());
		// Undo must remove the pulse again, leaving the slice as empty as model() built it.
		command.undo();
		assertTrue(slice.getElements().isEmpty());
	}

	@Test
	void elementDroppedOnSlicePaneGetsASliceOfItsOwnAtTheIndex() {
		SlicesEditPart slicesPart = new SlicesEditPart(slicesView);
		slicesPart.installEditPolicy("CreationPolicy", new CustomCreationEditPolicy());
		slicesPart.installEditPolicy("SemanticPolicy", new SlicePaneItemSemanticEditPolicy());
		CreateRequest request = CreateViewRequestFactory.getCreateShapeRequest(SequenceElementTypes.Delay_3006,
				PreferencesHint.USE_DEFAULTS);
		request.getExtendedData().put("channel id", "f2");
		// With index 0 the dropped delay goes into a new slice inserted before the existing one.
		// That gives two slices, with the original moved to index 1.
		request.getExtendedData().put("index", 0);

		slicesPart.getCommand(request).execute();

		assertEquals(2, sequence.getSlices().getSlices().size());
		Slice first = (Slice) sequence.getSlices().getSlices().get(0);
		assertEquals("f2", ((Delay) first.getElements().get(0)).getChannel());
		assertSame(slice, sequence.getSlices().getSlices().get(1));
	}

	@Test
	void channelNeedsAnIdFromTheTool() {
		ChannelsEditPart channelsPart = new ChannelsEditPart(channelsView);
		channelsPart.installEditPolicy("CreationPolicy", new ChannelPaneCreationEditPolicy());
		channelsPart.installEditPolicy("SemanticPolicy", new ChannelPaneItemSemanticEditPolicy());
		CreateRequest noId = CreateViewRequestFactory.getCreateShapeRequest(SequenceElementTypes.Channel_3001,
				PreferencesHint.USE_DEFAULTS);
		CreateRequest withId = CreateViewRequestFactory.getCreateShapeRequest(SequenceElementTypes.Channel_3001,
				PreferencesHint.USE_DEFAULTS);
		withId.getExtendedData().put("channel id", "F2");
		// Both id and type come from the tool's extended data, and the channel's name is taken
		// from the same id.
		withId.getExtendedData().put("channel type", ChannelType.F);

		assertFalse(channelsPart.getCommand(noId).canExecute());
		// The channel pane offers no target for a pulse creation request.
		EditPart target = channelsPart.getTargetEditPart(
				CreateViewRequestFactory.getCreateShapeRequest(SequenceElementTypes.Pulse_3005, PreferencesHint.USE_DEFAULTS));
		assertEquals(null, target);
		channelsPart.getCommand(withId).execute();

		Channel channel = sequence.getChannels().getChannel().get(0);
		assertEquals("F2", channel.getId());
		assertEquals("F2", channel.getName());
		assertSame(ChannelType.F, channel.getType());
	}

	@Test
	void destroyWithNoHookTakesTheEditHelpersCommandAndDeletesTheView() {
		// Element type proxy whose only non-null answer is getEditCommand, which returns a plain
		// DestroyElementCommand for the request.
		IElementType helperOnly = (IElementType) Proxy.newProxyInstance(IElementType.class.getClassLoader(),
				new Class<?>[] { IElementType.class }, (p, method, args) -> "getEditCommand".equals(method.getName())
						? new DestroyElementCommand((DestroyElementRequest) args[0]) : null);
		SequenceBaseItemSemanticEditPolicy policy = new SequenceBaseItemSemanticEditPolicy(helperOnly) {
		};
		policy.setHost(new SliceEditPart(sliceView));

		// The destroy request names no element, so what gets removed follows from the host's slice
		// view. Both the slice and its view must disappear from the slice pane.
		policy.getCommand(new EditCommandRequestWrapper(new DestroyElementRequest(domain, false))).execute();

		assertTrue(sequence.getSlices().getSlices().isEmpty());
		assertTrue(slicesView.getChildren().isEmpty());
	}

	@Test
	void nanosecondsConvertBackToSeconds() {
		// A value of 5 in unit n is 5 × 10⁻⁹ s, and the 1e-18 tolerance absorbs floating-point
		// error in the scaling.
		assertEquals(5e-9, new DelayEditPart(sliceView).convert2UnitValue(5, "n"), 1e-18);
	}

	@Test
	void secondsConvertToMillisecondsUnderACommaLocale() {
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma. 0.0123456 s is 12.3456 ms, which must
		// still come back as the number 12.35, rounded to two decimals.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(12.35, new DelayEditPart(sliceView).convert2ActualValue(0.0123456, "m"));
		} finally {
			// The old default is restored even on failure, so later tests keep their locale.
			Locale.setDefault(locale);
		}
	}

	@Test
	void sliceViewsFollowItsElements() {
		Pulse pulse = F.createPulse();
		// The pulse is in the model before the canonical policy runs, so activation alone must
		// create its view.
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			protected void doExecute() {
				slice.getElements().add(pulse);
			}
		});
		SliceCanonicalEditPolicy canonical = new SliceCanonicalEditPolicy();
		canonical.setHost(new SliceEditPart(sliceView));
		canonical.activate();
		assertEquals(1, sliceView.getChildren().size());
		assertEquals("3005", ((View) sliceView.getChildren().get(0)).getType());

		SliceItemSemanticEditPolicy policy = new SliceItemSemanticEditPolicy();
		policy.setHost(canonical.getHost());
		CreateElementRequest request = new CreateElementRequest(SequenceElementTypes.Delay_3006);
		// Index 0 puts the delay before the pulse, and the slice view's children must follow that
		// order. Undo must drop the delay's view again.
		request.setParameter("index", 0);
		Command command = policy.getCommand(new EditCommandRequestWrapper(request));
		command.execute();

		assertEquals("3006", ((View) sliceView.getChildren().get(0)).getType());
		assertSame(pulse, ((View) sliceView.getChildren().get(1)).getElement());
		command.undo();
		assertEquals(1, sliceView.getChildren().size());
		assertInstanceOf(Pulse.class, ((View) sliceView.getChildren().get(0)).getElement());
	}

	@Test
	void viewerShowsTheDiagramAndANewDelay() throws Exception {
		SequenceDiagramGraphicalViewer viewer = showPulseDiagram();
		try {
			EditPart contents = viewer.getContents();
			// The contents part holds the channel pane part first and the slice pane part second;
			// the single slice part is the slice pane's first child.
			assertEquals(List.of(ChannelsEditPart.class, SlicesEditPart.class), classes(contents));
			EditPart slicePart = (EditPart) ((EditPart) contents.getChildren().get(1)).getChildren().get(0);
			assertEquals(List.of(PulseEditPart.class), classes(slicePart));

			CreateRequest request = CreateViewRequestFactory.getCreateShapeRequest(SequenceElementTypes.Delay_3006,
					PreferencesHint.USE_DEFAULTS);
			request.getExtendedData().put("channel id", "f1");
			// Creating a delay through the slice part's command appends a DelayEditPart after the
			// pulse's part.
			slicePart.getCommand(request).execute();
			assertEquals(List.of(PulseEditPart.class, DelayEditPart.class), classes(slicePart));
		} finally {
			viewer.getControl().getShell().dispose();
		}
	}

	@Test
	void nucleusSetOffTheDisplayThreadIsDrawnOnTheChannel() throws Exception {
		SequenceDiagramGraphicalViewer viewer = showPulseDiagram();
		try {
			ChannelsEditPart channels = (ChannelsEditPart) viewer.getContents().getChildren().get(0);
			Parameter nuc = new ParameterString("nuc", "13C", null, null, null);
			Throwable[] failure = new Throwable[1];
			// propertyChange runs on a thread other than the display thread. A failure is kept in
			// the array because the lambda cannot assign a local.
			Thread script = new Thread(() -> {
				try {
					channels.propertyChange(new java.beans.PropertyChangeEvent(nuc, "value", "1H", "13C"));
				} catch (Throwable e) {
					failure[0] = e;
				}
			});
			script.start();
			script.join();
			// After join, runnables posted to the display are run until the queue is empty, so any
			// asynchronous figure update has happened before the check.
			while (Display.getDefault().readAndDispatch()) {
			}

			assertEquals(null, failure[0]);
			// The nucleus is read by reflection from ChannelFigure's private field, on the figure
			// of the first channel, f1.
			Field nucleus = ChannelFigure.class.getDeclaredField("nucleus");
			nucleus.setAccessible(true);
			assertEquals("13C", nucleus.get(((GraphicalEditPart) channels.getChildren().get(0)).getFigure()));
		} finally {
			viewer.getControl().getShell().dispose();
		}
	}

	@Test
	void nucleusReachesTheChannelListedAfterAGradientChannel() throws Exception {
		SequenceDiagramGraphicalViewer viewer = showPulseDiagram();
		try {
			domain.getCommandStack().execute(new RecordingCommand(domain) {
				protected void doExecute() {
					Channel gz = F.createChannel();
					gz.setId("gz");
					gz.setName("gz");
					gz.setType(ChannelType.GZ);
					// The gradient channel goes in at index 0, pushing f1 to index 1, where the
					// nucleus is expected.
					sequence.getChannels().getChannel().add(0, gz);
				}
			});
			// Draining the display lets the viewer catch up with the new channel before the
			// parameter change.
			while (Display.getDefault().readAndDispatch()) {
			}
			ChannelsEditPart channels = (ChannelsEditPart) viewer.getContents().getChildren().get(0);
			Parameter nuc = new ParameterString("nuc", "13C", null, null, null);
			channels.propertyChange(new java.beans.PropertyChangeEvent(nuc, "value", "1H", "13C"));

			Field nucleus = ChannelFigure.class.getDeclaredField("nucleus");
			nucleus.setAccessible(true);
			assertEquals("13C", nucleus.get(((GraphicalEditPart) channels.getChildren().get(1)).getFigure()));
		} finally {
			viewer.getControl().getShell().dispose();
		}
	}

	@Test
	void diagramSetAgainLeavesOnlyTheNewPartsWithTheParameterListener() throws Exception {
		SequenceDiagramGraphicalViewer viewer = showPulseDiagram();
		try {
			// Setting the same diagram again replaces the edit parts. The listener must then hold
			// exactly one part, and that part must belong to the new contents.
			viewer.setContents(viewer.getContents().getModel());

			List<AbstractElementEditPart> parts = viewer.getParameterListener().getEditPartList();
			assertEquals(1, parts.size());
			assertSame(viewer.getContents(), parts.get(0).getRoot().getContents());
		} finally {
			viewer.getControl().getShell().dispose();
		}
	}

	@Test
	void sliceDraggedOntoTheEndOfTheNextSliceMovesAfterIt() throws Exception {
		SequenceDiagramGraphicalViewer viewer = showPulseDiagram();
		try {
			// The delay slice goes in at index 1, after the pulse's slice, so the order is [slice,
			// second].
			Slice second = addDelaySlice(1);
			EditPart slicesPart = (EditPart) viewer.getContents().getChildren().get(1);
			GraphicalEditPart first = (GraphicalEditPart) slicesPart.getChildren().get(0);
			IFigure next = ((GraphicalEditPart) slicesPart.getChildren().get(1)).getFigure();
			Rectangle bounds = next.getBounds().getCopy();
			next.translateToAbsolute(bounds);
			ChangeBoundsRequest request = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
			request.setEditParts(first);
			// The drop point is two pixels inside the right edge of the next slice, at its
			// vertical centre, in absolute coordinates.
			request.setLocation(new Point(bounds.right() - 2, bounds.getCenter().y));

			// the target the drag tracker finds under the mouse, the dragged slice left out
			EditPart target = viewer.findObjectAtExcluding(request.getLocation(), List.of(first.getFigure()),
					part -> part.getTargetEditPart(request) != null).getTargetEditPart(request);
			// The slice pane, not the next slice, must take the drop.
			assertSame(slicesPart, target);
			// Feedback is shown and erased as during a drag, before the command is asked for.
			target.showTargetFeedback(request);
			target.eraseTargetFeedback(request);
			// Moving onto the end of the second slice puts the first one after it, giving [second,
			// slice].
			first.getCommand(request).execute();
			assertEquals(List.of(second, slice), sequence.getSlices().getSlices());
		} finally {
			viewer.getControl().getShell().dispose();
		}
	}

	@Test
	void pulseDraggedOntoTheDelaysSliceMovesIntoIt() throws Exception {
		SequenceDiagramGraphicalViewer viewer = showPulseDiagram();
		try {
			Slice first = addDelaySlice(0);
			EditPart slicesPart = (EditPart) viewer.getContents().getChildren().get(1);
			// Because the delay slice comes first, the pulse's slice is child 1 and the pulse part
			// is that slice's first child.
			GraphicalEditPart pulsePart = (GraphicalEditPart) ((EditPart) slicesPart.getChildren().get(1)).getChildren().get(0);
			Point from = center(pulsePart);
			Point to = center((GraphicalEditPart) slicesPart.getChildren().get(0));
			new DefaultEditDomain(null).addViewer(viewer);
			// Set before the drag tracker is created and reset in finally, so the flag never
			// outlives this test.
			platformInitialized(true);
			AbstractTool tracker = (AbstractTool) pulsePart.getDragTracker(null);
			// The tracker takes the edit domain the viewer was just added to.
			tracker.setEditDomain(viewer.getEditDomain());
			tracker.activate();

			// the select tool's drag: press on the pulse, move onto the delay's slice, release
			tracker.mouseDown(mouse(viewer, from, 0), viewer);
			// A first ten-pixel move from the press point starts the drag before the move to the
			// target slice's centre.
			tracker.mouseDrag(mouse(viewer, from.getTranslated(0, 10), SWT.BUTTON1), viewer);
			tracker.mouseDrag(mouse(viewer, to, SWT.BUTTON1), viewer);
			tracker.mouseUp(mouse(viewer, to, SWT.BUTTON1), viewer);

			// The pulse joins the delay's slice after the delay, and its old slice stays at index
			// 1, now empty.
			assertEquals(List.of(DelayImpl.class, PulseImpl.class), classes(first.getElements()));
			assertSame(first, sequence.getSlices().getSlices().get(0));
			assertTrue(((Slice) sequence.getSlices().getSlices().get(1)).getElements().isEmpty());
		} finally {
			platformInitialized(false);
			viewer.getControl().getShell().dispose();
		}
	}

	/** A slice holding a 1 ms Delay on f1, put into the shown sequence at the index, and drawn. */
	private Slice addDelaySlice(int index) {
		// The slice is filled while detached and only then attached inside a recording command,
		// since the domain admits changes to its model only within a write transaction.
		Slice slice = F.createSlice();
		Delay delay = F.createDelay();
		delay.setChannel("f1");
		delay.setDuration("0.001");
		slice.getElements().add(delay);
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			protected void doExecute() {
				sequence.getSlices().getSlices().add(index, slice);
			}
		});
		// Drains pending display work so the viewer catches up with the new slice before the
		// caller looks up its parts.
		while (Display.getDefault().readAndDispatch()) {
		}
		return slice;
	}

	/** The drag tracker asks its target for adapters through the platform, which is not started here. */
	private static void platformInitialized(boolean initialized) throws Exception {
		// Reflection sets InternalPlatform's private flag, making the platform look started
		// without starting it.
		Field field = InternalPlatform.class.getDeclaredField("initialized");
		field.setAccessible(true);
		field.set(InternalPlatform.getDefault(), initialized);
	}

	private static Point center(GraphicalEditPart part) {
		// The bounds are copied because translateToAbsolute changes the rectangle it is given,
		// which would otherwise alter the figure's own bounds.
		Rectangle bounds = part.getFigure().getBounds().getCopy();
		part.getFigure().translateToAbsolute(bounds);
		return bounds.getCenter();
	}

	private static MouseEvent mouse(SequenceDiagramGraphicalViewer viewer, Point at, int stateMask) {
		// The event always uses button 1 at the given absolute point. stateMask is 0 on the press
		// and SWT.BUTTON1 on the moves and release.
		Event event = new Event();
		event.widget = viewer.getControl();
		event.button = 1;
		event.x = at.x;
		event.y = at.y;
		event.stateMask = stateMask;
		return new MouseEvent(event);
	}

	@Test
	void resetZoomAfterZoomingIn() {
		assumeDisplay();
		ZoomManager zoom = new SequenceRootEditPart(MeasurementUnit.PIXEL_LITERAL).getZoomManager();
		zoom.zoomIn();
		// Zooming in and then setting 1.0 must land exactly on 1.0.
		zoom.setZoom(1.0);
		assertEquals(1.0, zoom.getZoom());
	}

	/** A shell with the viewer showing one slice with a pulse on channel f1. */
	private SequenceDiagramGraphicalViewer showPulseDiagram() throws Exception {
		assumeDisplay();
		// SequenceLayout reads the screen size through AWT.
		System.setProperty("java.awt.headless", "false");
		// An in-memory store takes the place of the preference plug-in's store, and the plug-in is
		// started on a proxy context like the others.
		PreferenceStore store = new PreferenceStore();
		new PreferencePlugin() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		}.start(context("com.solrotra.nmr.sequence.preference"));
		// The diagram is reached as the slice pane view's container.
		Diagram diagram = (Diagram) slicesView.eContainer();
		// One write transaction adds channel f1 and a 1 ms pulse on f1 in the slice. It also
		// empties the diagram of the nodes model() made, so the viewer starts from a diagram with
		// no persisted views.
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			protected void doExecute() {
				Channel f1 = F.createChannel();
				f1.setId("f1");
				f1.setName("f1");
				f1.setType(ChannelType.F);
				sequence.getChannels().getChannel().add(f1);
				Pulse pulse = F.createPulse();
				pulse.setChannel("f1");
				pulse.setDuration("0.001");
				slice.getElements().add(pulse);
				diagram.getPersistedChildren().clear();
			}
		});
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// FillLayout makes the viewer's control fill the fixed 1000 by 700 shell.
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 700);
		NmrDataID id = new NmrDataID("", "1");
		SequenceDiagramGraphicalViewer viewer = new SequenceDiagramGraphicalViewer(id);
		viewer.createControl(shell);
		viewer.setRootEditPart(new SequenceRootEditPart(MeasurementUnit.PIXEL_LITERAL));
		viewer.setEditPartFactory(new SequenceEditPartFactory(true, id));
		viewer.setContents(diagram);
		shell.open();
		// Runs pending display events until none remain, so the viewer has handled what opening
		// the shell caused before it is returned.
		while (display.readAndDispatch()) {
		}
		return viewer;
	}

	private static void assumeDisplay() {
		// Tests that need SWT are skipped, not failed, when DISPLAY is unset or empty.
		String screen = System.getenv("DISPLAY");
		Assumptions.assumeTrue(screen != null && !screen.isEmpty(), "no display");
	}

	private static List<Class<?>> classes(EditPart part) {
		return classes(part.getChildren());
	}

	/**
	 * Collects the runtime class of each object in list order, so a test can compare child kinds
	 * and their order in one assertion.
	 */
	private static List<Class<?>> classes(List<?> objects) {
		List<Class<?>> result = new ArrayList<>();
		for (Object child : objects) {
			result.add(child.getClass());
		}
		return result;
	}
}
