/*
 * Tests ExpCatalog against a real H2 catalog database reached through an INMRDataBase service,
 * with both bundle activators started on BundleContext proxies. The database activator runs first
 * with a capturing context, so the service it registers lands in the static db field. The UI
 * activator then gets a context that hands db out on lookup. Each test clears the item, category
 * and lastcategory tables and inserts rows with sql. It then calls init to reload the singleton
 * catalog and queries categories, item texts and items by folder, where each folder is an
 * IContainer proxy whose toString is its path.
 */
package com.solrotra.nmr.common.ui.expcatalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.ui.Activator;
import com.solrotra.nmr.database.H2.H2ConnManager;
import com.solrotra.nmr.database.H2.bean.expcatalog.Category;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The experiment catalog read through 039's database service, as the program starts both bundles:
 * 039's Activator opens the H2 databases under a temporary user.dir and registers INMRDataBase,
 * and this bundle's Activator gives ExpCatalog the context to look it up.
 */
class ExpCatalogTest {

	/**
	 * Static, so one folder serves the whole class and the H2 files stay in it until every test
	 * has run.
	 */
	@TempDir
	static Path home;

	/**
	 * Set only by the capturing context during startBundles; the UI activator and every helper
	 * read it, so it must be filled before they run.
	 */
	static INMRDataBase db;

	@BeforeAll
	static void startBundles() throws Exception {
		// Set before the database activator starts so the databases it opens land in the temporary
		// folder.
		System.setProperty("user.dir", home.toString());
		// capture is true and no service is offered, so registerService stores its second
		// argument, the INMRDataBase, into db.
		new com.solrotra.nmr.database.Activator().start(context(null, true));
		// Runs after the database start, when db is set, so this context offers it on
		// getServiceReference and getService.
		new Activator().start(context(db, false));
	}

	@AfterAll
	static void stop() {
		// Closes the shared H2 connection the database activator opened.
		H2ConnManager.getInstance().closeConn();
	}

	/** A bundle context offering service (or none), or capturing the one registered. */
	private static BundleContext context(INMRDataBase service, boolean capture) {
		// All its methods return null; it only has to be non-null to report that a service exists.
		ServiceReference<?> ref = (ServiceReference<?>) Proxy.newProxyInstance(ExpCatalogTest.class.getClassLoader(),
				new Class<?>[] { ServiceReference.class }, (p, m, a) -> null);
		return (BundleContext) Proxy.newProxyInstance(ExpCatalogTest.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> {
					// Dispatches on the method name alone, so every overload of registerService is
					// treated the same and a[1] is taken as the service.
					switch (m.getName()) {
					case "registerService":
						if (capture) {
							db = (INMRDataBase) a[1];
						}
						return null;
					case "getServiceReference":
						// A null reference is how the no-service case is made.
						return service == null ? null : ref;
					case "getService":
						return service;
					case "ungetService":
						return true;
					default:
						return null;
					}
				});
	}

	/**
	 * toString returns path and every other method returns null.
	 */
	private static IContainer folder(String path) {
		return (IContainer) Proxy.newProxyInstance(ExpCatalogTest.class.getClassLoader(),
				new Class<?>[] { IContainer.class }, (p, m, a) -> m.getName().equals("toString") ? path : null);
	}

	/**
	 * Stops at the first statement executeSql reports as failed and uses that statement as the
	 * message; later statements do not run.
	 */
	private static void sql(String... statements) {
		for (String statement : statements) {
			assertTrue(db.executeSql(statement, "ExpCatalog"), statement);
		}
	}

	private static List<String> categoryNames() {
		// Sorted so the comparison does not depend on the order getCategories returns.
		return ExpCatalog.getInstance().getCategories().stream().map(Category::getName).sorted().collect(Collectors.toList());
	}

	@BeforeEach
	void emptyCatalog() {
		// Results are not checked here; each test starts from an empty catalog whatever the
		// previous one inserted.
		db.executeSql("delete from item", "ExpCatalog");
		db.executeSql("delete from category", "ExpCatalog");
		db.executeSql("delete from lastcategory", "ExpCatalog");
	}

	@Test
	void catalogListsCategoriesAndTheItemsOfTheLastCategoryByFolderDepth() {
		// Category c1 is the last one and holds Project at level 1 and Sample at level 2; Course
		// is also level 2 but belongs to c2.
		sql("insert into lastcategory (id, categoryId) values (1, 'c1')",
				"insert into category values ('c1', 'Research', '')",
				"insert into category values ('c2', 'Teaching', '')",
				"insert into item values ('i1', 'c1', '1', '0', 'Project', '')",
				"insert into item values ('i2', 'c1', '2', '1', 'Sample', '')",
				"insert into item values ('i3', 'c2', '2', '1', 'Course', '')");
		// Reloads the singleton from the rows just inserted; the second test shows that the
		// catalog otherwise keeps what it loaded before.
		ExpCatalog.getInstance().init();

		assertEquals(List.of("Research", "Teaching"), categoryNames());
		// P/u1 has two segments and gives the level-1 item; F/u1/exp has three and gives the
		// level-2 item.
		assertEquals("Project", ExpCatalog.getInstance().getText(folder("P/u1")));
		assertEquals("Sample", ExpCatalog.getInstance().getItem(folder("F/u1/exp")).getText());
		// Four segments would need a level-3 item, and c1 has none.
		assertNull(ExpCatalog.getInstance().getItem(folder("F/u1/exp/day1")));
		assertEquals("/resource/icons/pulse_sequence.png", ExpCatalog.getImageFilePath("Pulse Sequence"));

		// Removing the category and switching to the other one, as the catalog configuration does.
		sql("delete from item where categoryid = 'c1'", "delete from category where id = 'c1'",
				"update lastcategory set categoryid = 'c2' where id = 1");
		// After the reload c1 is gone and depth lookups use c2's items.
		ExpCatalog.getInstance().init();
		assertEquals(List.of("Teaching"), categoryNames());
		assertEquals("Course", ExpCatalog.getInstance().getText(folder("F/u1/exp")));
	}

	@Test
	void withoutTheServiceTheCatalogKeepsWhatItHadAndUnknownFoldersFindNothing() throws Exception {
		// The last category is '1', so only Group is reachable; Course belongs to c2, which is why
		// F/u1/exp finds nothing.
		sql("insert into lastcategory (id, categoryId) values (1, '1')",
				"insert into category values ('1', 'Default', '')",
				"insert into category values ('c2', 'Teaching', '')",
				"insert into item values ('i3', 'c2', '2', '1', 'Course', '')",
				"insert into item values ('i4', '1', '1', '0', 'Group', '')");
		ExpCatalog.getInstance().init();
		assertEquals("Group", ExpCatalog.getInstance().getText(folder("P/u1")));
		assertNull(ExpCatalog.getInstance().getText(folder("F/u1/exp")));
		assertNull(ExpCatalog.getInstance().getItem("F/u1"));

		// With no database service the previous catalog stays.
		new Activator().start(context(null, false));
		try {
			// The tables are still emptied through db, which the test holds directly.
			sql("delete from item", "delete from category");
			ExpCatalog.getInstance().init();
			assertEquals(List.of("Default", "Teaching"), categoryNames());
		} finally {
			// Restored in finally so a failed assertion does not leave the later tests without the
			// service.
			new Activator().start(context(db, false));
		}
		ExpCatalog.getInstance().init();
		// With the service back, init reads the emptied tables and the catalog becomes empty.
		assertTrue(ExpCatalog.getInstance().getCategories().isEmpty());
		assertNull(ExpCatalog.getInstance().getItem(folder("P/u1")));
	}
}
