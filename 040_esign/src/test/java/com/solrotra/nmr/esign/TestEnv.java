/*
 * Builds, once per JVM, the program environment the e-sign tests run in, and supplies helpers to
 * log in, make data active, read esign rows and drive modal SWT dialogs. init calls start only on
 * the first call. A failure is kept and rethrown on every later call, so each test class sees the
 * same outcome. start runs its steps in order: the temporary folder and Display, the database, the
 * extension registry, the proxy bundle context, the activators, and last the test users. The
 * context resolves services through the shared services map, which is filled by start and by any
 * registerService call from an activator.
 */
package com.solrotra.nmr.esign;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.database.H2.H2ConnManager;
import com.solrotra.nmr.database.H2.H2Jdbc;
import com.solrotra.nmr.database.H2.bean.login.Esign;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ease.modules.BootStrapper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The program's start for 040 outside OSGi: a temporary program folder (user.dir) whose H2
 * databases 039 creates, one service registry for every bundle context, the extension registry
 * holding the EASE stand-in's, 036's and 040's plugin.xml, 036's engine made at preStartup, 128's
 * services, then 040's Activator (which loads its script module). The signing user is made
 * through 128's UserUtils with the signature meanings "review,approval".
 */
public final class TestEnv {
	/**
	 * Service registry shared by the proxy BundleContext, keyed by class name; filled by start and
	 * by registerService calls.
	 */
	public static final Map<String, Object> services = new HashMap<>();
	public static final String USER = "signer", PWD = "Sign1234";
	public static INMRDataBase db;
	public static File base;
	/**
	 * failure and ready make init run start at most once: later calls return at once or rethrow
	 * the same exception.
	 */
	private static Exception failure;
	private static boolean ready;

	public static synchronized void init() throws Exception {
		if (failure != null) {
			throw failure;
		}
		if (ready) {
			return;
		}
		try {
			start();
			ready = true;
		} catch (Exception | LinkageError e) {
			failure = e instanceof Exception ? (Exception) e : new IllegalStateException(e);
			throw failure;
		}
	}

	private static void start() throws Exception {
		base = Files.createTempDirectory("esign040").toFile();
		// On JVM exit the H2 connection is closed first, then the temporary folder is deleted
		// recursively.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			H2ConnManager.getInstance().closeConn();
			delete(base);
		}));
		// Set before H2ConnManager and the activators are first used below, so the program folder
		// they work in is base.
		System.setProperty("user.dir", base.getAbsolutePath());
		Display.getDefault(); // the UI thread is the test thread
		H2ConnManager.getInstance();
		db = new H2Jdbc();
		// Registered under the interface's class name, which is the key that reference and
		// getService look up.
		services.put(INMRDataBase.class.getName(), db);

		// The one token is both the master and the user token of the new registry, and add passes
		// it on to addContribution.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		add(registry, resource(BootStrapper.class), "org.eclipse.ease", token);
		add(registry, resource(com.solrotra.nmr.core.scriptengine.Activator.class),
				com.solrotra.nmr.core.scriptengine.Activator.PLUGIN_ID, token);
		add(registry, resource(Activator.class), Activator.PLUGIN_ID, token);
		// Made the default provider, so code that asks RegistryFactory for the registry gets these
		// three contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		BundleContext ctx = context();
		// Only the static context field of these two activators is set, by reflection; their start
		// methods are not run.
		setStatic(com.solrotra.nmr.common.Activator.class, "context", ctx);
		setStatic(com.solrotra.nmr.consolecomm.Activator.class, "context", ctx);
		// The start order is script engine activator, preStartup listeners, user management
		// activator, then this bundle's Activator.
		new com.solrotra.nmr.core.scriptengine.Activator().start(ctx);
		NmrListeners.getInstance().firePreStartup();
		new com.solrotra.nmr.usermanage.Activator().start(ctx);
		new Activator().start(ctx);

		// Both users join the Default group with the Administrator role; only signer gets
		// signature meanings, and EsignTest uses nomean for the missing-meaning warning.
		String groupId = UserUtils.getUserGroupByGroupName("Default").getId();
		String adminRole = UserUtils.getRoleByRoleName("Administrator").getId();
		UserUtils.createUser("Signer", USER, PWD, "", adminRole, "0", groupId, "Default");
		UserUtils.createUserEsignInfo(USER, groupId, "review,approval");
		UserUtils.createUser("Nomean", "nomean", PWD, "", adminRole, "0", groupId, "Default");
	}

	/** plugin.xml at the root of the jar or classes folder that holds cls. */
	private static URL resource(Class<?> cls) throws Exception {
		// The location is the jar or the classes folder; for a jar a jar: URL points at plugin.xml
		// inside it, otherwise plugin.xml is resolved against the folder URL, e.g. .../classes/
		// gives .../classes/plugin.xml.
		URL root = cls.getProtectionDomain().getCodeSource().getLocation();
		return root.getPath().endsWith(".jar") ? new URL("jar:" + root + "!/plugin.xml") : new URL(root, "plugin.xml");
	}

	private static void add(IExtensionRegistry registry, URL file, String contributor, Object token) throws Exception {
		try (InputStream in = file.openStream()) {
			// Added as a non-persistent contribution under the contributor name, with the URL text
			// as its name; the stream is closed after parsing.
			registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false,
					file.toString(), null, token);
		}
	}

	/** Log in as the given account the way 128's LoginDialog does on success. */
	public static void loginAs(String loginName, String pwd) {
		User u = new User();
		u.setLoginName(loginName);
		u.setPassword(pwd);
		// After a successful check, the current user from UserUtils fills the static NmrUser
		// session; the group name is fixed to Default, the group every user made in start belongs
		// to.
		if (!UserUtils.checkUserLogin(u)) {
			throw new IllegalStateException("login failed: " + loginName);
		}
		User cur = UserUtils.getUser();
		NmrUser.userId = cur.getId();
		NmrUser.username = cur.getLoginName();
		NmrUser.password = cur.getPassword();
		NmrUser.role = cur.getRoleid();
		NmrUser.userGroupId = cur.getGroupId();
		NmrUser.userGroupName = "Default";
		NmrUser.rolePermissions = UserUtils.getRolePermissionsByRoleId(cur.getRoleid());
	}

	/** A new .nmr file made active in the data center, as opening it in the program does. */
	public static File activeData(String name) throws Exception {
		File file = new File(base, name + ".nmr");
		// Creates the HDF5 data file with author tester; the WorkSpace gets four empty parameter
		// sets.
		new WnmrOut().createHDF5File(file, "tester");
		NmrDataID id = new NmrDataID(file.getAbsolutePath(), "");
		NmrDataCenter.getInstance().addNmrDataSet(id, new WorkSpace(name, new ParameterSet("acqupara"),
				new ParameterSet("acquparas"), new ParameterSet("procpara"), new ParameterSet("procparas")));
		// The active data set is the one the e-sign command works on; the returned File lets tests
		// match rows by absolute path.
		NmrDataCenter.getInstance().setActiveNmrDataSet(id);
		return file;
	}

	public static List<Esign> esignRows(String userId) {
		// Rows come from the Global database ordered by createtime, oldest first.
		return db.selectList("select * from esign where userid='" + userId + "' order by createtime",
				Esign.class.getName(), "Global");
	}

	/**
	 * Runs action; each time a visible shell whose title starts with the next wanted title
	 * appears, its inspector runs on it (inspectors close their shell). Fails on timeout.
	 */
	public static void driveUi(Runnable action, String title, Consumer<Shell> inspector) {
		drive(action, new Object[] { title, inspector });
	}

	public static void driveUi(Runnable action, String t1, Consumer<Shell> i1, String t2, Consumer<Shell> i2) {
		drive(action, new Object[] { t1, i1, t2, i2 });
	}

	/**
	 * titleAndInspector holds (title, inspector) pairs, and next indexes the title being waited
	 * for, stepping by 2: with two pairs next goes 0, 2, 4, and at 4 it equals the length, so
	 * polling and the loop below stop. A display timer polls the shells every 100 ms.
	 */
	private static void drive(Runnable action, Object[] titleAndInspector) {
		Display display = Display.getDefault();
		int[] next = { 0 };
		// One 20-second deadline covers the whole sequence, not each shell.
		long end = System.currentTimeMillis() + 20000;
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			if (next[0] >= titleAndInspector.length) {
				return;
			}
			// On timeout every shell is closed, so an action blocked in a modal dialog can return
			// and drive can report the missing title.
			if (System.currentTimeMillis() > end) {
				for (Shell s : display.getShells()) {
					s.close();
				}
				return;
			}
			// Rescheduled before scanning, so polling goes on while a found shell's inspector
			// runs.
			display.timerExec(100, poll[0]);
			String title = (String) titleAndInspector[next[0]];
			for (Shell s : display.getShells()) {
				// Matches a visible shell by title prefix; next advances at once, so the next poll
				// already waits for the following title.
				if (s.isVisible() && s.getText() != null && s.getText().startsWith(title)) {
					@SuppressWarnings("unchecked")
					Consumer<Shell> c = (Consumer<Shell>) titleAndInspector[next[0] + 1];
					next[0] += 2;
					// outside the timer callback, so a nested modal loop still gets timer events
					display.asyncExec(() -> c.accept(s));
					break;
				}
			}
		};
		display.timerExec(100, poll[0]);
		// When the action opens a modal dialog it blocks in that dialog's event loop, and the
		// polling timer fires inside it.
		action.run();
		// Pumps events when the action returns before all titles are found, until they are or the
		// deadline passes.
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
		Button b = find(c, Button.class, text);
		if (b == null) {
			throw new AssertionError("no button " + text);
		}
		// Sends a Selection event straight to the button's listeners; the call returns after them,
		// and so after any modal dialog they open has closed.
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** The first control of this type (with this button text when text is given). */
	public static <T extends Control> T find(Composite c, Class<T> type, String text) {
		for (Control ch : c.getChildren()) {
			// With text given, a Button's label is compared with '&' removed, e.g. "&OK" matches
			// "OK"; the first match in depth-first order wins.
			if (type.isInstance(ch) && (text == null || text.equals(((Button) ch).getText().replace("&", "")))) {
				return type.cast(ch);
			}
			if (ch instanceof Composite) {
				T t = find((Composite) ch, type, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		// Children are deleted first, because File.delete does not remove a non-empty folder.
		f.delete();
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** A BundleContext whose service registry is the services map (filters are not applied). */
	private static BundleContext context() {
		ClassLoader cl = TestEnv.class.getClassLoader();
		// The Bundle proxy answers only its symbolic name, the ACTIVE state, id 1 and identity
		// equality; every other method returns null.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(cl, new Class<?>[] { Bundle.class }, (p, m, a) -> switch (m.getName()) {
		case "getSymbolicName" -> Activator.PLUGIN_ID;
		case "getState" -> Bundle.ACTIVE;
		case "getBundleId" -> 1L;
		case "hashCode" -> 1;
		case "equals" -> p == a[0];
		default -> null;
		});
		// getServiceReference(s) builds a reference whose objectClass is the requested name,
		// getService reads the services map with that name, and registerService stores the service
		// under the first name of a String[] or under the given class or string.
		return (BundleContext) Proxy.newProxyInstance(cl, new Class<?>[] { BundleContext.class }, (p, m, a) -> switch (m.getName()) {
		case "getBundle" -> bundle;
		case "getServiceReference" -> reference(cl, name(a[0]));
		case "getServiceReferences" -> {
			ServiceReference<?> r = reference(cl, name(a[0]));
			// A missing service gives null, not an empty array.
			yield r == null ? null : new ServiceReference<?>[] { r };
		}
		case "getService" -> services.get(((ServiceReference<?>) a[0]).getProperty("objectClass"));
		case "registerService" -> {
			services.put(a[0] instanceof String[] ? ((String[]) a[0])[0] : name(a[0]), a[1]);
			yield null;
		}
		case "ungetService" -> Boolean.TRUE;
		// Framework properties are read from the system properties.
		case "getProperty" -> System.getProperty((String) a[0]);
		case "hashCode" -> 7;
		case "equals" -> p == a[0];
		case "toString" -> "test context";
		default -> null;
		});
	}

	/**
	 * A Class argument becomes its name; any other argument is cast to String.
	 */
	private static String name(Object o) {
		return o instanceof Class ? ((Class<?>) o).getName() : (String) o;
	}

	private static ServiceReference<?> reference(ClassLoader cl, String name) {
		// No reference is made for a name absent from services, so a caller sees that service as
		// unregistered.
		if (!services.containsKey(name)) {
			return null;
		}
		return (ServiceReference<?>) Proxy.newProxyInstance(cl, new Class<?>[] { ServiceReference.class }, (p, m, a) -> switch (m.getName()) {
		// objectClass holds the bare name, which getService above uses as the services key.
		case "getProperty" -> "objectClass".equals(a[0]) ? name : null;
		case "hashCode" -> name.hashCode();
		case "equals" -> p == a[0];
		case "toString" -> "ref:" + name;
		default -> null;
		});
	}

	private TestEnv() {
	}
}
