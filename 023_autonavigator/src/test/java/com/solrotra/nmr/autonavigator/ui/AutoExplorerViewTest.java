/*
 * Checks what the Auto Explorer shows, using files made in a per-test temporary folder and wrapped
 * in Fixture resources whose workspace paths differ from their disk paths. AutomationUser.username
 * is static and decides which project counts as the user's own, so each test that depends on it
 * sets it first. The filter, content providers, decorators and property testers are made directly
 * and called as the viewer would call them. Decorations are caught through an IDecoration proxy
 * that records the suffix.
 */
package com.solrotra.nmr.autonavigator.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.solrotra.nmr.autonavigator.Fixture;
import com.solrotra.nmr.autonavigator.ui.decorators.AutoWorkSpaceLabelDecorator;
import com.solrotra.nmr.autonavigator.ui.decorators.RootDecorator;
import com.solrotra.nmr.autonavigator.ui.filter.PathFilter;
import com.solrotra.nmr.autonavigator.ui.preference.util.NavigatorPreferencePageInitializer;
import com.solrotra.nmr.autonavigator.ui.preference.util.NavigatorPreferencePageUtil;
import com.solrotra.nmr.autonavigator.ui.propertytesters.NMRDataPropertyTester;
import com.solrotra.nmr.autonavigator.ui.propertytesters.NMRFilePropertyTester;
import com.solrotra.nmr.common.system.AutomationUser;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.PsData;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.navigator.common.util.AutoNavigatorParentNode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IDecoration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the Auto Explorer shows: the current user's project only, its data-folder tree, labels and decorations. */
class AutoExplorerViewTest {

	/**
	 * JUnit gives each test method its own empty folder.
	 */
	@TempDir
	File dir;

	@BeforeAll
	static void start() throws Exception {
		// The Activator and the preference defaults are set up once per class; the first decorate
		// check relies on the decorator style's default.
		Fixture.start();
		new NavigatorPreferencePageInitializer().initializeDefaultPreferences();
	}

	@Test
	void onlyTheLoggedInUsersAutomationProjectPassesThePathFilter() {
		// The project is matched against this static user name, so the test sets it before
		// filtering.
		AutomationUser.username = "Bob";
		PathFilter filter = new PathFilter();
		assertTrue(filter.select(null, null, Fixture.project(dir, "Automation-Bob")));
		// The file's path starts with the user's project in lower case and still passes.
		assertTrue(filter.select(null, null, Fixture.file(dir, "/automation-bob/exp/a.nmr")), "case is ignored");
		assertFalse(filter.select(null, null, Fixture.project(dir, "Automation-Alice")), "another user's project");
		assertFalse(filter.select(null, null, Fixture.project(dir, "NMRData")), "the NMR Explorer's projects");
		// Elements that are not workspace resources pass the filter whatever the user.
		assertTrue(filter.select(null, null, new PsData("zg30")), "data inside a .nmr file");
	}

	@Test
	void aProjectWhoseNameOnlyStartsWithTheUsersIsHidden() {
		AutomationUser.username = "Bob";
		// The whole project name must match; a longer name that begins with the user's project
		// name is hidden.
		assertFalse(new PathFilter().select(null, null, Fixture.project(dir, "Automation-Bobby")));
	}

	@Test
	void aDisposedProviderNoLongerListensToOpenDataSets() {
		NMRDataContentProvider cp = new NMRDataContentProvider();
		NmrDataSet data = new NmrDataSet("d.nmr");
		NmrDataID id = new NmrDataID(new File(dir, "d.nmr").getPath(), "");
		// The data set is registered in the shared data center, and the finally block removes it
		// again so other tests do not see it.
		NmrDataCenter.getInstance().addNmrDataSet(id, data);
		try {
			cp.dispose();
			// The provider's listener is looked up under the provider class as its key.
			assertFalse(data.getPropertyChangeListener(NMRDataContentProvider.class).contains(cp));
		} finally {
			NmrDataCenter.getInstance().removeNmrDataSet(id);
		}
	}

	@Test
	void dataFoldersBecomeNodesOneIconLevelDownAndNmrFilesBecomeDataSets() throws Exception {
		new File(dir, "teamA/study1").mkdirs();
		// .project sits next to the data, so the listing must leave it out.
		Files.writeString(new File(dir, ".project").toPath(), "");
		Files.writeString(new File(dir, "x.nmr").toPath(), "");
		AutoNavigatorParentNode root = new AutoNavigatorParentNode("Bob");
		root.setPath(dir.getAbsolutePath());
		root.setImgName("project16");
		AutoDataContentProvider cp = new AutoDataContentProvider();

		List<Object> children = new ArrayList<>(Arrays.asList(cp.getChildren(root)));
		// Sorting by toString keeps the order stable whatever order the disk lists the folder in.
		children.sort(Comparator.comparing(Object::toString));
		assertEquals(2, children.size(), ".project is not listed");
		AutoNavigatorParentNode team = (AutoNavigatorParentNode) children.stream()
				.filter(c -> c instanceof AutoNavigatorParentNode).findFirst().get();
		NmrDataSet data = (NmrDataSet) children.stream().filter(c -> !(c instanceof AutoNavigatorParentNode)).findFirst().get();
		// The icon moves one level down per folder depth: project16 for the root, research_team
		// for its folders, study one level below.
		assertEquals("research_team", team.getImgName());
		assertEquals("x.nmr", new AutoDataLabelProvider().getText(data));
		// The team node gets its path from the root's path plus its folder name, so it finds
		// study1 on disk.
		assertTrue(cp.hasChildren(team), "its path comes from the parent's");
		AutoNavigatorParentNode study = (AutoNavigatorParentNode) cp.getChildren(team)[0];
		assertEquals("study", study.getImgName());
		assertFalse(cp.hasChildren(study), "empty folder");
		// getParent answers with the root element set on the node.
		assertEquals(root, cp.getParent(withRoot(team, root)));
	}

	/**
	 * Sets the root element and returns the same node, so it can be used inside an assertion.
	 */
	private static AutoNavigatorParentNode withRoot(AutoNavigatorParentNode node, Object root) {
		node.setRootElement(root);
		return node;
	}

	@Test
	void nmrFilesOfTheAutomationProjectShowLockPulseSequenceAndTitle() throws Exception {
		File nmr = new File(dir, "exp/a.nmr");
		WnmrOut out = new WnmrOut();
		out.createHDF5File(nmr, "bob");
		out.writeAttr(nmr, "", "pulseseq", "zg30");
		// The title's line break is later shown as a single space.
		out.writeAttr(nmr, "", "title", "Sucrose\r\nin D2O");
		out.setNmrFileLock(nmr, true, "bob");
		IFile auto = Fixture.file(nmr, "/Automation-bob/exp/a.nmr");
		AutoWorkSpaceLabelDecorator decorator = new AutoWorkSpaceLabelDecorator();

		// With the default style the suffix joins the lock state, the pulse sequence and the
		// title; the CRLF in the title becomes one space.
		assertEquals(" [locked-zg30-Sucrose in D2O]", suffix(d -> decorator.decorate(auto, d)));
		NavigatorPreferencePageUtil.setValueOfDecoratorsStyle(false);
		try {
			// With the style turned off, the pulse sequence is left out.
			assertEquals(" [locked-Sucrose in D2O]", suffix(d -> decorator.decorate(auto, d)));
		} finally {
			// The preference store is shared by every test, so the default style is restored even
			// when the assertion fails.
			NavigatorPreferencePageUtil.setValueOfDecoratorsStyle(true);
		}
		// The same file on disk gets no suffix under an NMRData path, so the decision rests on the
		// workspace path.
		assertNull(suffix(d -> decorator.decorate(Fixture.file(nmr, "/NMRData/exp/a.nmr"), d)), "the NMR Explorer's files");

		RootDecorator root = new RootDecorator();
		// The root decorator adds the project's disk location in brackets, and only for the user's
		// automation project.
		assertEquals(" [" + dir.getAbsolutePath() + "]", suffix(d -> root.decorate(Fixture.project(dir, "Automation-bob"), d)));
		assertNull(suffix(d -> root.decorate(Fixture.project(dir, "NMRData"), d)));
	}

	@Test
	void contentTriggersAcceptRealNmrFilesAndListedParameterSets() throws Exception {
		File nmr = new File(dir, "a.nmr");
		new WnmrOut().createHDF5File(nmr, "bob");
		File fake = new File(dir, "b.nmr");
		Files.writeString(fake.toPath(), "text");
		NMRFilePropertyTester files = new NMRFilePropertyTester();
		assertTrue(files.test(Fixture.file(nmr, "/Automation-bob/a.nmr"), "name", null, null));
		// A file with a .nmr name whose content is plain text is rejected, so the tester checks
		// the content and not only the extension.
		assertFalse(files.test(Fixture.file(fake, "/Automation-bob/b.nmr"), "name", null, null), "not HDF5");

		NMRDataPropertyTester data = new NMRDataPropertyTester();
		// The expected value is a comma-separated list of names, and the parameter set's name must
		// be one of them.
		assertTrue(data.test(new ParameterSet("procpara"), "name", null, "acqupara,procpara"));
		assertFalse(data.test(new ParameterSet("fid"), "name", null, "acqupara,procpara"));
		// A PsData is rejected even when its name is in the list.
		assertFalse(data.test(new PsData("procpara"), "name", null, "procpara"), "only parameter sets");
	}

	/** The suffix the decorator adds, or null if it adds none. */
	static String suffix(java.util.function.Consumer<IDecoration> decorate) {
		// Holds the argument of addSuffix; when addSuffix is called more than once, the last call
		// wins.
		String[] suffix = new String[1];
		decorate.accept((IDecoration) Proxy.newProxyInstance(AutoExplorerViewTest.class.getClassLoader(),
				new Class<?>[] { IDecoration.class }, (p, m, a) -> {
					if (m.getName().equals("addSuffix")) {
						suffix[0] = (String) a[0];
					}
					return null;
				}));
		return suffix[0];
	}
}
