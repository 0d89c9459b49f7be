/*
 * Builds a standalone Eclipse extension registry from plugin.xml to check that the explorer is
 * wired into the workbench: the view and its class, the common viewer binding, decorators, the
 * marker, the tabbed properties contributor, and that commands, handlers and menu entries match
 * one to one. The remaining tests call the path filter, the .nmr property tester and the label
 * decorator directly. One registry and one temporary directory are shared by all tests, both set
 * up once, which is why they are static.
 */
package com.solrotra.nmr.navigator.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.navigator.Activator;
import com.solrotra.nmr.navigator.Env;
import com.solrotra.nmr.navigator.ui.decorators.RootDecorator;
import com.solrotra.nmr.navigator.ui.decorators.WorkSpaceLabelDecorator;
import com.solrotra.nmr.navigator.ui.filter.PathFilter;
import com.solrotra.nmr.navigator.ui.handlers.ToggleSortOrderHandler;
import com.solrotra.nmr.navigator.ui.propertytesters.NMRFilePropertyTester;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.ui.handlers.RegistryToggleState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The NMR Explorer as plugin.xml joins it to the workbench, and what it shows: the user's project
 * only, .nmr files as expandable data, and their lock, pulse sequence and title.
 */
class NMRExplorerTest {

	@TempDir
	static File root;

	private static IExtensionRegistry registry;

	/**
	 * The registry is made with a private token, and only contributions given that same token are
	 * accepted.
	 */
	@BeforeAll
	static void registry() throws Exception {
		Object token = new Object();
		registry = RegistryFactory.createRegistry(null, token, null);
		// The bundles that declare the extension points plugin.xml contributes to, then plugin.xml.
		Set<String> hosts = Set.of("org.eclipse.ui", "org.eclipse.ui.navigator", "org.eclipse.ui.views.properties.tabbed",
				"org.eclipse.core.resources", "org.eclipse.core.expressions", "org.eclipse.core.runtime",
				"org.eclipse.equinox.registry");
		// Each jar on the classpath may carry its own plugin.xml; the manifest beside it gives the
		// bundle name.
		for (URL url : Collections.list(NMRExplorerTest.class.getClassLoader().getResources("plugin.xml"))) {
			if (url.getProtocol().equals("jar")) {
				try (InputStream manifest = new URL(url, "META-INF/MANIFEST.MF").openStream()) {
					// Bundle-SymbolicName may carry directives after a ";", such as singleton, so
					// only the part before it is the name.
					String name = new Manifest(manifest).getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0];
					// Only bundles that declare the extension points used are added, and they are
					// added before the navigator's own file.
					if (hosts.contains(name.trim())) {
						add(url.openStream(), name.trim(), token);
					}
				}
			}
		}
		// The project's own plugin.xml, contributed under PLUGIN_ID so extensions() can tell it
		// apart from the hosts.
		add(NMRExplorerTest.class.getResourceAsStream("/plugin.xml"), Activator.PLUGIN_ID, token);
		// Code that asks RegistryFactory for the default registry now gets this one, so
		// createExecutableExtension and the tests see the same contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	/**
	 * Closes the stream once the contribution is read; it is not persisted and has no translation
	 * bundle.
	 */
	private static void add(InputStream in, String contributor, Object token) throws Exception {
		try (in) {
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false, contributor,
					null, token);
		}
	}

	/**
	 * Looks one level deep: a top-level element with the wanted name is taken itself, otherwise
	 * its children with that name, e.g. command children of a menuContribution.
	 */
	private static List<IConfigurationElement> elements(String point, String name) {
		return extensions(point).flatMap(e -> Arrays.stream(e.getConfigurationElements()))
				.flatMap(e -> name.equals(e.getName()) ? Stream.of(e) : Arrays.stream(e.getChildren(name)))
				.collect(Collectors.toList());
	}

	/**
	 * Drops the hosts' own extensions, keeping only what the navigator contributes.
	 */
	private static Stream<IExtension> extensions(String point) {
		return Arrays.stream(registry.getExtensionPoint(point).getExtensions())
				.filter(e -> Activator.PLUGIN_ID.equals(e.getContributor().getName()));
	}

	/**
	 * Collectors.toMap throws on a repeated id, so a duplicate id in plugin.xml fails the test.
	 */
	private static Map<String, IConfigurationElement> byId(String point, String name, String idAttribute) {
		return elements(point, name).stream()
				.collect(Collectors.toMap(e -> e.getAttribute(idAttribute), Function.identity()));
	}

	@Test
	void pluginXmlRegistersTheViewItsViewerAndWhatTheCodeLooksUp() throws Exception {
		String view = NMRExplorer.VIEW_ID;
		IConfigurationElement viewElement = byId("org.eclipse.ui.views", "view", "id").get(view);
		// Loading the class proves the declared class name exists and is the view.
		assertInstanceOf(NMRExplorer.class, viewElement.createExecutableExtension("class"));

		// The common viewer's id is the view id: its binding shows resources, the .nmr data and the link helper.
		IConfigurationElement binding = byId("org.eclipse.ui.navigator.viewer", "viewerContentBinding", "viewerId").get(view);
		List<String> bound = Arrays.stream(binding.getChildren("includes")[0].getChildren("contentExtension"))
				.map(e -> e.getAttribute("pattern")).collect(Collectors.toList());
		List<String> contents = new ArrayList<>(byId("org.eclipse.ui.navigator.navigatorContent", "navigatorContent", "id").keySet());
		contents.addAll(byId("org.eclipse.ui.navigator.linkHelper", "linkHelper", "id").keySet());
		// Equality both ways: every bound pattern is a declared content or link helper id, and
		// each of those is bound.
		assertTrue(bound.containsAll(contents) && contents.containsAll(bound), bound + " vs " + contents);

		// Ids the code looks up: decorators, the verified marker (079), tabbed properties, commands.
		Map<String, IConfigurationElement> decorators = byId("org.eclipse.ui.decorators", "decorator", "id");
		assertInstanceOf(RootDecorator.class, decorators.get("com.solrotra.nmr.navigator.decorators.root").createExecutableExtension("class"));
		assertInstanceOf(WorkSpaceLabelDecorator.class, decorators.get("com.solrotra.nmr.navigator.decorators.workspace").createExecutableExtension("class"));
		List<String> markers = extensions("org.eclipse.core.resources.markers").map(IExtension::getUniqueIdentifier)
				.collect(Collectors.toList());
		// Exactly one marker type is contributed, with this id.
		assertEquals(List.of("com.solrotra.nmr.navigator.markers.isVerified"), markers);
		assertEquals(view, elements("org.eclipse.ui.views.properties.tabbed.propertyContributor", "propertyContributor")
				.get(0).getAttribute("contributorId"));

		Map<String, IConfigurationElement> commands = byId("org.eclipse.ui.commands", "command", "id");
		IConfigurationElement sort = commands.get(ToggleSortOrderHandler.COMMAND_ID);
		// The sort command declares the toggle state the handler reads.
		assertEquals(RegistryToggleState.STATE_ID, sort.getChildren("state")[0].getAttribute("id"));
		assertTrue(commands.containsKey("com.solrotra.nmr.navigator.commands.Refresh"));
		assertTrue(commands.containsKey("com.solrotra.nmr.navigator.commands.HideNavigator"));
		// Every command has a handler that loads and an entry in a menu or toolbar.
		List<String> inMenus = elements("org.eclipse.ui.menus", "menuContribution").stream()
				.flatMap(c -> Arrays.stream(c.getChildren("command"))).map(c -> c.getAttribute("commandId"))
				.collect(Collectors.toList());
		// Each handler must name a declared command that also appears in some menu or toolbar, and
		// its class must load as an IHandler.
		for (IConfigurationElement handler : elements("org.eclipse.ui.handlers", "handler")) {
			String command = handler.getAttribute("commandId");
			assertTrue(commands.containsKey(command) && inMenus.contains(command), command);
			assertInstanceOf(IHandler.class, handler.createExecutableExtension("class"));
		}
		// Set equality also requires every declared command to have a handler.
		assertEquals(commands.keySet(), elements("org.eclipse.ui.handlers", "handler").stream()
				.map(h -> h.getAttribute("commandId")).collect(Collectors.toSet()));
	}

	@Test
	void showsTheUsersProjectOnlyAndNmrFilesAsData() throws Exception {
		NmrUser.username = Env.USER;
		// The filter is called with null viewer and parent; only the element matters here.
		PathFilter filter = new PathFilter();
		assertTrue(filter.select(null, null, Env.resource(root, root)));
		assertTrue(filter.select(null, null, Env.resource(root, new File(root, "exp"))));
		// at() builds resources from a path alone, for projects that do not exist on disk.
		assertFalse(filter.select(null, null, at("/Automation-" + Env.USER)), "automation projects are hidden");
		assertFalse(filter.select(null, null, at("/guest")), "other users' projects are hidden");

		// The navigator content for data inside files triggers on real .nmr files only.
		File nmr = Env.nmr(new File(root, "exp/a.nmr"));
		File fake = new File(root, "exp/b.nmr");
		// Named .nmr but holding plain text, so the tester must look at the content, not the name.
		Files.writeString(fake.toPath(), "text");
		NMRFilePropertyTester tester = new NMRFilePropertyTester();
		assertTrue(tester.test(Env.resource(root, nmr), "name", null, null));
		assertFalse(tester.test(Env.resource(root, fake), "name", null, null));
		// A folder is not data, even though it holds an .nmr file.
		assertFalse(tester.test(Env.resource(root, nmr.getParentFile()), "name", null, null));
	}

	@Test
	void aProjectWhoseNameOnlyStartsWithTheUsersIsHidden() {
		NmrUser.username = Env.USER;
		// The user's name followed by "x" must not pass as the user's project.
		assertFalse(new PathFilter().select(null, null, at("/" + Env.USER + "x")));
	}

	private static IResource at(String path) {
		// Only getFullPath answers; any other call returns null.
		return Env.proxy(IResource.class, (p, m, a) -> m.getName().equals("getFullPath") ? new Path(path) : null);
	}

	@Test
	void nmrFilesShowLockPulseSequenceAndOneLineTitle() throws Exception {
		// Loads the preferences with their defaults, so the pulse sequence shows.
		Env.navigatorPlugin();
		File nmr = Env.nmr(new File(root, "deco/c.nmr"));
		WnmrOut out = new WnmrOut();
		out.writeAttr(nmr, "", "pulseseq", "zg30");
		// A CRLF title, which must come out on one line.
		out.writeAttr(nmr, "", "title", "line1\r\nline2");
		out.setNmrFileLock(nmr, true, Env.USER);

		List<String> suffixes = new ArrayList<>();
		IDecoration decoration = Env.proxy(IDecoration.class, (p, m, a) -> {
			if (m.getName().equals("addSuffix")) {
				suffixes.add((String) a[0]);
			}
			return null;
		});
		IFile file = Env.resource(root, nmr);
		new WorkSpaceLabelDecorator().decorate(file, decoration);
		// Lock, pulse sequence and title joined by "-" in one suffix, the line break turned into a
		// space.
		assertEquals(List.of(" [locked-zg30-line1 line2]"), suffixes);
	}
}
