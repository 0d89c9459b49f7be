/*
 * Builds one shared environment for the test classes: a fresh temporary folder set as user.dir,
 * the H2 connection manager and an H2Jdbc opened there, a proxied BundleContext whose service
 * registry is the static services map, and this bundle's Activator started on that context. init
 * runs the build once per JVM; later calls return at once or rethrow the first failure. After the
 * start, seed reads ids from the seeded rows and adds bob. The remaining methods are shared
 * helpers: loginAs fills NmrUser as a login would, sql writes to the Global database, and driveUi,
 * click, button and find operate SWT dialogs.
 */
package com.solrotra.nmr.usermanage;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.database.H2.H2ConnManager;
import com.solrotra.nmr.database.H2.H2Jdbc;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Test fixture: a temporary program folder (user.dir) whose H2 databases 039 creates, a minimal
 * service registry standing in for the OSGi framework, 128's Activator started on it, the seed
 * rows 039 gives a fresh database, and a General user bob written through 128's own UserUtils.
 */
public final class TestEnv {
	/**
	 * Keyed by interface class name; registerService through the context writes here, getService
	 * reads here, and tests put or remove entries directly.
	 */
	public static final Map<String, Object> services = new HashMap<>();
	/**
	 * The database service, also placed in services under INMRDataBase.
	 */
	public static INMRDataBase db;
	public static File base;
	/**
	 * Ids read by seed from the seeded rows; tests use them to create accounts in the Default
	 * group with the General role.
	 */
	public static String adminRoleId, generalRoleId, defaultGroupId;
	/** admin's and the instrument's seeded passwords, and bob's */
	public static final String ADMIN_PWD = "admin", USER_PWD = "User1234", INSTR_PWD = "admin";
	/**
	 * Set only after start completes; together with failure it makes init run the build at most
	 * once.
	 */
	private static boolean ready;

	/**
	 * The first start failure, kept so every later init fails the same way instead of building a
	 * half-ready environment again.
	 */
	private static Exception failure;

	/**
	 * synchronized so two callers cannot both start. Example: if start throws
	 * NoClassDefFoundError, it is wrapped in an IllegalStateException, stored, and thrown to this
	 * caller and every later one.
	 */
	public static synchronized void init() throws Exception {
		if (failure != null) {
			throw failure;
		}
		if (ready) {
			return;
		}
		try {
			start();
		} catch (Exception | LinkageError e) {
			// LinkageError is not an Exception, so it is wrapped to fit the field and the throws
			// clause.
			failure = e instanceof Exception ? (Exception) e : new IllegalStateException(e);
			throw failure;
		}
	}

	private static void start() throws Exception {
		base = Files.createTempDirectory("um128").toFile();
		// The hook closes the H2 connection before deleting the folder, because the database files
		// live under base.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			H2ConnManager.getInstance().closeConn();
			delete(base);
		}));
		// Set before the first H2ConnManager.getInstance, so the databases it creates land in the
		// temporary folder rather than the real working directory.
		System.setProperty("user.dir", base.getAbsolutePath());
		H2ConnManager.getInstance();
		db = new H2Jdbc();
		// Registered before the Activator starts, so a lookup of the database service during the
		// start finds it.
		services.put(INMRDataBase.class.getName(), db);
		BundleContext ctx = context();
		// The private static context fields of the common and consolecomm activators are set by
		// reflection, so their code uses the same registry.
		setStatic(com.solrotra.nmr.common.Activator.class, "context", ctx);
		setStatic(com.solrotra.nmr.consolecomm.Activator.class, "context", ctx);
		// Services this Activator registers reach the map through the proxy's registerService
		// case.
		new Activator().start(ctx);
		// Seeding reads rows the start makes available, so it must follow the start.
		seed();
		ready = true;
	}

	private static void seed() {
		// the group, roles, permissions, admin account and instrument password come from 039's seed
		defaultGroupId = UserUtils.getUserGroupByGroupName("Default").getId();
		adminRoleId = UserUtils.getRoleByRoleName("Administrator").getId();
		generalRoleId = UserUtils.getRoleByRoleName("General").getId();
		// Gives the General role permissions 1 and 2, which ServicesTest expects to include Tuning
		// Control.
		db.executeSql("update role set permissions='1,2' where id='" + generalRoleId + "'", "Global");
		UserUtils.createUser("Bob", "bob", USER_PWD, "", generalRoleId, "0", defaultGroupId, "Default");
	}

	/** Log in as the given account the way LoginDialog does on success (NmrUser + UserUtils). */
	public static void loginAs(String loginName, String pwd) {
		// Only login name and password are filled; on success checkUserLogin sets the current user
		// that UserUtils.getUser returns below.
		User u = new User();
		u.setLoginName(loginName);
		u.setPassword(pwd);
		if (!UserUtils.checkUserLogin(u)) {
			throw new IllegalStateException("login failed: " + loginName);
		}
		User cur = UserUtils.getUser();
		NmrUser.userId = cur.getId();
		NmrUser.username = cur.getLoginName();
		NmrUser.role = cur.getRoleid();
		NmrUser.userGroupId = cur.getGroupId();
		// The group name is fixed rather than looked up, matching the Default group the fixture
		// and tests create accounts in.
		NmrUser.userGroupName = "Default";
		NmrUser.rolePermissions = UserUtils.getRolePermissionsByRoleId(cur.getRoleid());
		// The stored data folder becomes the workspace root, which ServicesTest compares with the
		// Python workspace command's answer.
		NmrUser.wksRoot = cur.getDataDir();
	}

	public static void sql(String sql) {
		// Always the Global database; statements for another database call db.executeSql with that
		// name.
		db.executeSql(sql, "Global");
	}

	public static boolean hasDisplay() {
		// Only the variable's presence is checked, not whether a display can actually be opened.
		return System.getenv("DISPLAY") != null;
	}

	/**
	 * Runs action on the UI thread; each time a new shell whose title starts with a wanted title
	 * appears, the next inspector runs on it (inspectors close their shell). Fails on timeout.
	 */
	public static void driveUi(Runnable action, String title, Consumer<Shell> inspector) {
		drive(action, new Object[] { title, inspector });
	}

	public static void driveUi(Runnable action, String t1, Consumer<Shell> i1, String t2, Consumer<Shell> i2) {
		drive(action, new Object[] { t1, i1, t2, i2 });
	}

	public static void driveUi(Runnable action, String t1, Consumer<Shell> i1, String t2, Consumer<Shell> i2, String t3,
			Consumer<Shell> i3) {
		drive(action, new Object[] { t1, i1, t2, i2, t3, i3 });
	}

	/**
	 * titleAndInspector alternates title and inspector; next indexes the pending title and moves
	 * by 2 as each shell is found. Example with three pairs: next goes 0, 2, 4, 6 and waiting ends
	 * at length 6.
	 */
	private static void drive(Runnable action, Object[] titleAndInspector) {
		Display display = Display.getDefault();
		int[] next = { 0 };
		// One 20-second budget covers all pairs together, not each one.
		long end = System.currentTimeMillis() + 20000;
		// Holder so the lambda can reschedule itself.
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			// Once every inspector has been handed out the poll stops rescheduling.
			if (next[0] >= titleAndInspector.length) {
				return;
			}
			// On timeout every shell is closed so a modal loop inside action returns; the
			// AssertionError below then names the title not found.
			if (System.currentTimeMillis() > end) {
				for (Shell s : display.getShells()) {
					s.close();
				}
				return;
			}
			// Rescheduled before searching, so polling goes on while an inspector runs and a later
			// title in the chain can still be found.
			display.timerExec(100, poll[0]);
			String title = (String) titleAndInspector[next[0]];
			for (Shell s : display.getShells()) {
				if (s.isVisible() && s.getText() != null && s.getText().startsWith(title)) {
					@SuppressWarnings("unchecked")
					Consumer<Shell> c = (Consumer<Shell>) titleAndInspector[next[0] + 1];
					// Advanced before the inspector runs, so the next poll seeks the following
					// title and cannot match this shell again.
					next[0] += 2;
					// run outside the timer callback, so a nested modal loop still gets timer events
					display.asyncExec(() -> c.accept(s));
					break;
				}
			}
		};
		// Scheduled before action runs, because action may block in a dialog's own event loop,
		// which still fires timers.
		display.timerExec(100, poll[0]);
		action.run();
		// If action returned without blocking, events are dispatched here until every pair is
		// handled or time runs out.
		while (next[0] < titleAndInspector.length && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		if (next[0] < titleAndInspector.length) {
			throw new AssertionError("no shell titled " + titleAndInspector[next[0]]);
		}
	}

	/** Presses the button with this label (mnemonic '&' ignored), as a click would. */
	public static void click(Composite c, String text) {
		Button b = button(c, text);
		if (b == null) {
			throw new AssertionError("no button " + text);
		}
		// Sends a Selection event straight to the button's listeners instead of a real mouse
		// press.
		b.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	/**
	 * Depth-first through nested composites, returning the first match in child order or null.
	 * Example: a button labelled "&OK" matches text "OK".
	 */
	public static Button button(Composite c, String text) {
		for (Control ch : c.getChildren()) {
			if (ch instanceof Button && text.equals(((Button) ch).getText().replace("&", ""))) {
				return (Button) ch;
			}
			if (ch instanceof Composite) {
				Button b = button((Composite) ch, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/**
	 * index counts matches in depth-first child order across all levels: index 1 with Text returns
	 * the second Text met, even inside a nested composite.
	 */
	public static <T extends Control> T find(Composite c, Class<T> type, int index) {
		// One-element array so every level of the recursion shares one counter.
		int[] n = { index };
		return find(c, type, n);
	}

	private static <T extends Control> T find(Composite c, Class<T> type, int[] n) {
		for (Control ch : c.getChildren()) {
			// Post-decrement tests the count before lowering it, so the match that sees zero is
			// returned.
			if (type.isInstance(ch) && n[0]-- == 0) {
				return type.cast(ch);
			}
			if (ch instanceof Composite) {
				T t = find((Composite) ch, type, n);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Children first, since File.delete removes only empty directories; failed deletes are
	 * ignored.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/**
	 * Works on private fields; the null receiver writes the static field.
	 */
	static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** A BundleContext whose service registry is the services map. */
	private static BundleContext context() {
		ClassLoader cl = TestEnv.class.getClassLoader();
		// Answers symbolic name, ACTIVE state, id 1 and identity equality; every other method
		// returns null.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(cl, new Class<?>[] { Bundle.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getSymbolicName":
				return Activator.PLUGIN_ID;
			case "getState":
				return Bundle.ACTIVE;
			case "getBundleId":
				return 1L;
			case "hashCode":
				return 1;
			case "equals":
				return p == a[0];
			default:
				return null;
			}
		});
		Object[] self = new Object[1];
		self[0] = Proxy.newProxyInstance(cl, new Class<?>[] { BundleContext.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getBundle":
				return bundle;
			case "getServiceReference": {
				// Accepts both the String and the Class forms of getServiceReference.
				String name = a[0] instanceof Class ? ((Class<?>) a[0]).getName() : (String) a[0];
				if (!services.containsKey(name)) {
					return null;
				}
				// Each reference carries only its name under objectClass, which getService reads
				// back; a new reference is made per call, so equals holds only for the same
				// instance.
				return Proxy.newProxyInstance(cl, new Class<?>[] { ServiceReference.class }, (p2, m2, a2) -> {
					if (m2.getName().equals("getProperty")) {
						return "objectClass".equals(a2[0]) ? new String[] { name } : null;
					}
					if (m2.getName().equals("hashCode")) {
						return name.hashCode();
					}
					if (m2.getName().equals("equals")) {
						return p2 == a2[0];
					}
					if (m2.getName().equals("toString")) {
						return "ref:" + name;
					}
					return null;
				});
			}
			case "getService": {
				// The object is looked up by name at call time, so an entry replaced in services
				// after the lookup is the one returned.
				String[] names = (String[]) ((ServiceReference<?>) a[0]).getProperty("objectClass");
				return services.get(names[0]);
			}
			case "registerService": {
				// Takes the String, Class or String[] form; for an array only the first name is
				// stored, properties are ignored, and a second registration under a name replaces
				// the first.
				String name = a[0] instanceof String ? (String) a[0] : a[0] instanceof Class ? ((Class<?>) a[0]).getName() : ((String[]) a[0])[0];
				services.put(name, a[1]);
				// The returned registration does nothing, so unregistering leaves the map entry in
				// place.
				return Proxy.newProxyInstance(cl, new Class<?>[] { ServiceRegistration.class }, (p3, m3, a3) -> null);
			}
			case "ungetService":
				return Boolean.TRUE;
			case "getProperty":
				// Context properties read system properties, so the user.dir set in start is seen
				// here.
				return System.getProperty((String) a[0]);
			case "hashCode":
				return 7;
			case "equals":
				return p == a[0];
			case "toString":
				return "test context";
			default:
				return null;
			}
		});
		return (BundleContext) self[0];
	}

	private TestEnv() {
	}
}
